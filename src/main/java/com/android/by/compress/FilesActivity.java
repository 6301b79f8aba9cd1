/*
 * Lets the user browse external storage as a list and pick a file, returning its full path to the
 * calling activity as the "filename" extra. getFileList builds one row map per directory entry,
 * and as it does so it moves m_Path and the header text to that directory. setText then binds
 * those rows to the ListView and keeps them in m_Data. The back button, the go-to button and item
 * clicks all change directory by passing a new path back through getFileList and setText.
 */
package com.android.by.compress;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.by.compress.util.BYUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class FilesActivity extends Activity {

	/**
	 * Rows currently on screen; item clicks look up a row by its list position here, so it must
	 * always match the adapter's list.
	 */
	private ArrayList<Map<String, Object>> m_Data;
	/**
	 * Directory being shown, kept without a trailing slash; getFileList sets it as a side effect.
	 */
	private String m_Path = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filespage);
		setText(getFileList(Environment.getExternalStorageDirectory().getPath()));

		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File file = new File(m_Path);
				if(file.exists()){
					String sdPath = Environment.getExternalStorageDirectory().getPath();
					// Going up stops at the storage root, found by exact string comparison with
					// m_Path.
					if(!sdPath.equals(m_Path)){
						m_Path=file.getParent();
						setText(getFileList(m_Path));
					}
				}
			}
		});
		
		
		ImageButton btn_goto = (ImageButton) findViewById(R.id.btn_goto);
		btn_goto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tv_path = (TextView) findViewById(R.id.top_path);
				String p=tv_path.getText().toString();
				File file = new File(p);
				if(file.exists()){
					String sdPath = Environment.getExternalStorageDirectory().getPath();
					// Accepts any existing path that contains the storage root path anywhere in
					// it; an existing path outside it is silently ignored.
					if(p.indexOf(sdPath)>=0){
						m_Path=p;
						setText(getFileList(m_Path));
					}
				}else{
					Toast.makeText(FilesActivity.this, getTextFromXML(R.string.bad_path), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		
		
		

		ListView listview = (ListView) findViewById(R.id.ListView01);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// m_Path has no trailing slash (getFileList strips it), so this joins with exactly one
				// separator.
				String path = m_Path + "/" + m_Data.get(position).get("filename");
				File f = new File(path);

				if (f.isDirectory()) {
					setText(getFileList(path));
				} else if (f.isFile()) {
					Bundle bundle = new Bundle();
					bundle.putString("filename", path);
					// Hands the chosen path back in the "filename" extra with RESULT_CANCELED,
					// then closes the browser.
					setResult(RESULT_CANCELED, getIntent().putExtras(bundle));

					finish();
				} else {
					Toast.makeText(FilesActivity.this, getTextFromXML(R.string.not_know_type), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void setText(ArrayList<Map<String, Object>> items) {
		try {
			ListView list = (ListView) findViewById(R.id.ListView01);
			SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.listitem, new String[] { "filename", "filesize", "filetype", "filearr", "ItemImage" },
					new int[] { R.id.filename, R.id.filesize, R.id.filetype, R.id.filearr, R.id.ItemImage });
			list.setAdapter(adapter);
			// m_Data is only replaced once the adapter is set, so if binding throws, the old rows
			// stay in place.
			m_Data = items;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	
	/**
	 * Returns null for a null or missing path; otherwise it returns the rows for that directory,
	 * or for the file's parent when given a file.
	 */
	public ArrayList<Map<String, Object>> getFileList(String path) {
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (path == null) {
			return null;
		}

		File f = new File(path);
		if(!f.exists())
			return null;
		
		
		// Strips every trailing slash, e.g. "/mnt/sdcard//" becomes "/mnt/sdcard", so item clicks
		// can join names with one "/".
		while(path.endsWith("/")){
			path = path.substring(0, path.length()-1);
		}
		
		// When path names a file, m_Path and the header take its parent, which the list then shows.
		if (f.isFile()) {
			path = f.getParent();
		}
		m_Path=path;
		TextView tv_path = (TextView) findViewById(R.id.top_path);
		tv_path.setText(path);
		
		
		if (f.isDirectory()) {
			getFileInformation(f, list);	
		} else {
			getFileInformation(f.getParentFile(), list);	
		}
		
		return list;
	}

	private void getFileInformation(File f, ArrayList<Map<String, Object>> list) {
		if (f.isDirectory()) {
			File[] file = f.listFiles();
			// listFiles() gives null for directories that cannot be read
			if (file == null)
				return;
			for (File o : file) {
				// Entries named exactly "sdcard" are left out of every listing.
				if (o.getName().equals("sdcard"))
					continue;

				Map<String, Object> map = new HashMap<String, Object>();
				if (o.isFile()) {
					String fileName = o.getName() == null ? "" : o.getName();
					// The text after the last dot picks the icon: "a.tar.gz" gives "gz", while
					// "README" has no dot and yields the whole name, so it gets the default icon.
					String[] arrayfile = fileName.split("\\.");
					String filetype = arrayfile[arrayfile.length - 1];

					map.put("filename", fileName);
					map.put("filesize", getTextFromXML(R.string.str_size)+"："+BYUtils.FormetFileSize(o.length()));
					map.put("filetype", getTextFromXML(R.string.str_file));
					map.put("ItemImage", getFileIcon(filetype));
					// If the entry is neither writable nor readable, the row gets no "filearr" key
					// and that column stays empty.
					if(o.canWrite())
						map.put("filearr", getTextFromXML(R.string.str_can_write));
					else if(o.canRead())
						map.put("filearr", getTextFromXML(R.string.str_can_read));

				} else {
					map.put("filename", o.getName());
					map.put("filesize", "");
					map.put("filetype", getTextFromXML(R.string.str_folder));
					map.put("ItemImage", R.drawable.dir);
					if(o.canWrite())
						map.put("filearr", getTextFromXML(R.string.str_can_write));
					else if(o.canRead())
						map.put("filearr", getTextFromXML(R.string.str_can_read));
				}
				list.add(map);
			}

			// Puts folders before files, and orders each group by name without regard to case, by
			// matching the localized type strings stored in "filetype".
			Collections.sort(list, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> arg0, Map<String, Object> arg1) {
					String ft1 = String.valueOf(arg0.get("filetype"));
					String ft2 = String.valueOf(arg1.get("filetype"));

					String fn1 = String.valueOf(arg0.get("filename"));
					String fn2 = String.valueOf(arg1.get("filename"));
					if (ft1.equals(getTextFromXML(R.string.str_folder)) && ft2.equals(getTextFromXML(R.string.str_folder))) {
						return fn1.compareToIgnoreCase(fn2);
					} else if (ft1.equals(getTextFromXML(R.string.str_folder)) && ft2.equals(getTextFromXML(R.string.str_file))) {
						return -1;
					} else if (ft1.equals(getTextFromXML(R.string.str_file)) && ft2.equals(getTextFromXML(R.string.str_folder))) {
						return 1;
					} else if (ft1.equals(getTextFromXML(R.string.str_file)) && ft2.equals(getTextFromXML(R.string.str_file))) {
						return fn1.compareToIgnoreCase(fn2);
					}
					// Any other pairing of type strings counts as equal.
					return 0;
				}
			});
		}
	}

	/**
	 * Maps an extension to an icon, ignoring case; "gz" shares the tar icon, and any other
	 * extension gets the plain file icon.
	 */
	public int getFileIcon(String filetype) {
		int reInt = R.drawable.file;
		if ("rar".equalsIgnoreCase(filetype)) {
			reInt = R.drawable.rar;
		} else if ("zip".equalsIgnoreCase(filetype)) {
			reInt = R.drawable.zip;
		} else if ("tar".equalsIgnoreCase(filetype)) {
			reInt = R.drawable.tar;
		} else if ("gz".equalsIgnoreCase(filetype)) {
			reInt = R.drawable.tar;
		}
		return reInt;
	}
	
	/**
	 * read xml resource
	 */
	private CharSequence getTextFromXML(int id){
		return getResources().getText(id);
	}
}
