/*
 * Lets the user pick an archive, list its entries or extract it, but only after a points-based
 * activation. The picked path comes back through onActivityResult into the source and target
 * fields. The list and extract buttons check the static activation flag, show a spinner and start
 * ReadThread or UnCompressThread on a new thread. Each worker posts its outcome to its own
 * handler, which shows it on the main thread and dismisses the shared progressDialog. RAR
 * extraction can ask for a password through UnrarHandler, whose dialog writes back into the shared
 * unrar object, while point totals arrive asynchronously in displayText after onResume requests
 * them.
 */
package com.android.by.compress;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.by.compress.util.CustomAlertDialogUtils;
import com.android.by.compress.util.RARFileUtils;
import com.android.by.compress.util.TarFileUtils;
import com.android.by.compress.util.ZipFileUtils;
import com.brironor.unrarpro.UnrarNativeInterface;
import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity implements UpdatePointsNotifier{	
	/**
	 * Static, so it outlives this activity instance within the process; doActive sets it to true,
	 * and each button checks it before doing any work.
	 */
	public static boolean actFlag = false;
	/**
	 * Created by getFileInfo or doUnCompress just before a worker starts, and dismissed by
	 * whichever handler receives that worker's result.
	 */
	private ProgressDialog progressDialog = null;
	private PowerManager.WakeLock wl;
	/**
	 * Written by the extraction worker and read by the password dialog buttons on the main thread,
	 * which is how a typed password or a cancel reaches the running extraction.
	 */
	private UnrarNativeInterface unrar = null;
	boolean update_text = false;
	/**
	 * Latest point total as text, filled by the points callbacks; it starts at "0", so activation
	 * reports too few points until getUpdatePoints has delivered a value.
	 */
	private String displayText ="0";
	AlertDialog ad = null;
	
	private int activePoint = 40; //激活所需金币数
	
	/**
	 * Receives ReadThread's outcome: a String is a message to show, an ArrayList is the entry list
	 * to display.
	 */
	private Handler ReadHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if(msg.obj instanceof String){
				Toast.makeText(MainActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
			}else if(msg.obj instanceof ArrayList){
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> temp = (ArrayList<HashMap<String, Object>>) msg.obj;
				setText(temp);
			}
			// Dismissed on both outcomes so the spinner does not stay after the worker has
			// reported.
			if(progressDialog != null){
				progressDialog.dismiss();
			}
		}
	};
	private Handler UnCompressHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if(msg.obj instanceof String){
				Toast.makeText(MainActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
			}
			if(progressDialog != null){
				progressDialog.dismiss();
			}
		}
	};
	
	
	/**
	 * Runs on a worker thread started by getFileInfo and picks the lister from the text after the
	 * last dot of the file name; each run sends exactly one message to ReadHandler.
	 */
	private Runnable ReadThread = new Runnable(){
		@Override
		public void run() {
			TextView tvfilename = (TextView) findViewById(R.id.unfilename);
			String strRetValve = "";
			ArrayList<HashMap<String, Object>> lis = null;
			
			try{
				File f = new File(tvfilename.getText().toString());
				if(f.exists()){
					String[] fileinfo = f.getName().split("\\.");
					// The last dot segment decides the type, so "a.tar.gz" gives "gz", and a name
					// with no dot, such as "readme", gives the whole name and falls to the
					// unsupported branch.
					String filetype = fileinfo[fileinfo.length - 1];
					if("rar".equalsIgnoreCase(filetype)){
						lis = RARFileUtils.getRARFileNames(tvfilename.getText().toString());
					}else if("zip".equalsIgnoreCase(filetype)){
						lis = ZipFileUtils.getZipNames(tvfilename.getText().toString());					
					}else if("tar".equalsIgnoreCase(filetype)){
						lis = TarFileUtils.getTarFileNames(tvfilename.getText().toString());					
					}else if("gz".equalsIgnoreCase(filetype)){
						lis = TarFileUtils.getGzFileNames(tvfilename.getText().toString());					
					}else{
						strRetValve = getTextFromXML(R.string.notsuport).toString();
					}
					// A known type whose lister returned null, with no message set yet, is
					// reported as a bad file rather than as an empty list.
					if(lis == null && "".equals(strRetValve)){
						strRetValve = getTextFromXML(R.string.bad_file).toString();
					}
				}else{
					strRetValve = getTextFromXML(R.string.notfind).toString();
				}
			}catch(Exception e){
				strRetValve = getTextFromXML(R.string.bad_file).toString();
			}
			if(!"".equals(strRetValve)){
				Message msg = ReadHandler.obtainMessage(1,1,1,strRetValve);  
	            ReadHandler.sendMessage(msg);
			}else{
				Message msg = ReadHandler.obtainMessage(1,1,1,lis);  
	            ReadHandler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Worker started by doUnCompress; it sends a single String to UnCompressHandler, either the
	 * success text or the reason for failure.
	 */
	private Runnable UnCompressThread = new Runnable(){
		@Override
		public void run() {
			TextView tvfilename = (TextView) findViewById(R.id.unfilename);
			String strRetValve = "";
			try{
				File f = new File(tvfilename.getText().toString());
				if(f.exists()){
					TextView tvtargetPath = (TextView) findViewById(R.id.targetPath);
					String[] fileinfo = f.getName().split("\\.");
					String filetype = fileinfo[fileinfo.length - 1];
					if("rar".equalsIgnoreCase(filetype)){
						// Only the RAR branch creates the target folder here, and mkdir creates
						// just the last level of the path.
						File tarpath = new File(tvtargetPath.getText().toString());
						if(!tarpath.exists()){
							tarpath.mkdir();
						}
						// The handler is bound to the main looper so that a password request from
						// the native side can open a dialog even though this code runs on a worker
						// thread.
						unrar = new UnrarNativeInterface(new UnrarHandler(Looper.getMainLooper()));
						// Clears any error left by an earlier run, because the value read after
						// extraction decides the message.
						unrar.setError("");
						unrar.extractArchive(tvfilename.getText().toString(), true,tvtargetPath.getText().toString());
						if(!"".equals(unrar.getError())){
							strRetValve = getTextFromXML(R.string.faild_uncompress).toString();
							// "P" is the marker that the password dialog's cancel button stores,
							// so a cancelled prompt reports a password problem instead of a
							// generic failure.
							if("P".equals(unrar.getError())){
								strRetValve = getTextFromXML(R.string.bad_pws).toString();
							}
						}
						
					}else if("zip".equalsIgnoreCase(filetype)){
						ZipFileUtils.UnZipC(tvfilename.getText().toString(), tvtargetPath.getText().toString());
					}else if("tar".equalsIgnoreCase(filetype)){
						TarFileUtils.unTar(tvfilename.getText().toString(),tvtargetPath.getText().toString());
					}else if("gz".equalsIgnoreCase(filetype)){
						// A ".gz" name is extracted only when the part before it is "tar", as in
						// "a.tar.gz". A plain "b.gz" is not supported.
						if(fileinfo.length > 2){
							filetype = fileinfo[fileinfo.length - 2];
							if("tar".equalsIgnoreCase(filetype)){
								TarFileUtils.unTarGz(tvfilename.getText().toString(),tvtargetPath.getText().toString());
							}
						}
						if(!"tar".equalsIgnoreCase(filetype)){
							strRetValve = getTextFromXML(R.string.notsuport).toString();
						}
					}else{
						strRetValve = getTextFromXML(R.string.notsuport).toString();
					}
					// Any branch that set no message counts as success, so ZIP and TAR report
					// success whenever their calls return without throwing.
					if("".equals(strRetValve)){
						strRetValve = getTextFromXML(R.string.success).toString();
					}
				}else{
					strRetValve = getTextFromXML(R.string.notfind).toString();
				}
			}catch(Exception e){
				strRetValve = getTextFromXML(R.string.bad_file).toString();
				e.printStackTrace();
			}
			if("".equals(strRetValve)){
				strRetValve = getTextFromXML(R.string.any_error).toString();
			}
			Message msg = UnCompressHandler.obtainMessage(2,1,1,strRetValve);  
            UnCompressHandler.sendMessage(msg);
		}
	};
	/**
	 * Receives messages from the native RAR extractor; what code 8 opens the password prompt, and
	 * every other code is only logged.
	 */
	private class UnrarHandler extends Handler {
        public UnrarHandler(Looper looper) {
			super(looper);
		}
		@Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Log.d("d",message.what+"");
            if(message.what==8){
            	showPasswordDialog(MainActivity.this);
            }
        }
    }
	/**
	 * The dialog cannot be cancelled, so the user must pick a button: OK hands the typed text to
	 * the extractor, and Cancel sends an empty password plus the "P" error marker read back in
	 * UnCompressThread.
	 */
	private void showPasswordDialog(Context context) {
	    LayoutInflater factory = LayoutInflater.from(this);
	    final View textEntryView = factory.inflate(R.layout.inpudialog, null);
	    final EditText  edtInput = (EditText)textEntryView.findViewById(R.id.edtInput);
	    AlertDialog.Builder builder = new AlertDialog.Builder( context );
	    builder.setCancelable(false);
	    builder.setTitle(getTextFromXML(R.string.input_psw));
	    builder.setView(textEntryView);
	    builder.setPositiveButton(getTextFromXML(R.string.str_ok), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	if(unrar !=null){
					unrar.setPassword(edtInput.getText().toString());
	        	}
	        }
	    });
	    builder.setNegativeButton(getTextFromXML(R.string.str_cancel), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	if(unrar !=null){
					unrar.setPassword("");
					unrar.setError("P");
	        	}
	        }
	    });
	    builder.show();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchpage);
        Button btn_call = (Button) findViewById(R.id.btn_call);
	    btn_call.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(actFlag == false){
					doActive();
					return;
				}
				getFileInfo();
			}
	    });
	    // Both buttons share the same gate: without activation they reopen the activation dialog
	    // and return instead of acting.
	    Button btn_unCompress = (Button) findViewById(R.id.btn_search);
	    btn_unCompress.setOnClickListener(new View.OnClickListener(){
	    	@Override
	    	public void onClick(View v){
	    		if(actFlag == false){
					doActive();
					return;
				}
	    		doUnCompress();
	    	}
	    });
	    ImageButton btn_files = (ImageButton) findViewById(R.id.btn_files);
	    btn_files.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
		       Intent intent = new Intent(MainActivity.this, FilesActivity.class);
	           startActivityForResult(intent,0);
			}
	    });
	    
	    // Obtains the AppConnect instance for this activity before doActive, whose dialog buttons
	    // call the same instance.
	    AppConnect.getInstance(this);
	    doActive();
    }
    /** 激活程序 */
    private void doActive(){
    	// The activation time is stored in milliseconds under "actDate"; 0 means never activated.
    	SharedPreferences settings = getSharedPreferences("SETTING_Infos", 0);
	    Long actDate = settings.getLong("actDate", 0);
	    if(0 != actDate){
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTimeInMillis(actDate);
	    	int year = cal.get(Calendar.YEAR);
	    	cal.setTimeInMillis(System.currentTimeMillis());
	    	int year2 = cal.get(Calendar.YEAR);
	    	// Only the calendar year is compared, so an activation stored in one year counts as
	    	// expired from the first day of the next, however recent it was.
	    	if(year2-year>=1){
	    		actDate = (long) 0;
	    	}
	    }
	    //首先判断是否激活过，如果没有则提示激活
	    if(0 == actDate){
	    	ad=CustomAlertDialogUtils.createAlertDialogWithoutTitle(MainActivity.this, 
	    			"尚未激活，激活后才能使用。激活需要"+activePoint+"个积分。积分完全免费获得，谢谢支持！", "激活", "免费拿积分", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						SharedPreferences settings = getSharedPreferences("SETTING_Infos", 0);
						//激活的处理代码..
						if (Integer.parseInt(displayText) >= activePoint){
							// The stamp and flag are written right after the spend request,
							// without waiting for a result from it.
							AppConnect.getInstance(MainActivity.this).spendPoints(activePoint,MainActivity.this);	
							
							settings.edit().putLong("actDate", System.currentTimeMillis()).commit();
							actFlag = true;
							
							Toast.makeText(MainActivity.this , "激活成功", Toast.LENGTH_SHORT).show();
							ad.dismiss();
						}else{
							Toast.makeText(MainActivity.this , "积分不足", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {}
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppConnect.getInstance(MainActivity.this).showOffers(MainActivity.this);
				}
			});
	    }else{
	    	actFlag = true;
	    }
    }
    /**获取积分*/
    @Override
	public void onResume() {
		// Passes this activity as the notifier, so the total arrives later through getUpdatePoints
		// or getUpdatePointsFailed.
		AppConnect.getInstance(this).getPoints(this);
		super.onResume();
	}
	/**
     * 列表信息生成 
     */
    private void setText(ArrayList<HashMap<String, Object>> data) {
    	if(data !=null){
    		 Collections.sort(data, new Comparator<Map<String, Object>>() {
    			 @Override
    	         public int compare(Map<String, Object> arg0,
    	                 Map<String, Object> arg1) {
    	             // String.valueOf turns a missing name into "null", so such entries sort as
    	             // that text instead of throwing.
    	             String n1 = String.valueOf(arg0.get("filename"));
    	             String n2 = String.valueOf(arg1.get("filename"));
    	             return n1.compareToIgnoreCase(n2);
    			 }
    		 });  
    		try {
				ListView list = (ListView) findViewById(R.id.ListView01);
				
				SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.displaylist,
				                            new String[]{"filename", "filesize","filedate"},
				                            new int[]{R.id.filename, R.id.filesize,R.id.filedate});
				list.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Fills the source field with the picked path and proposes a target folder beside it,
		// named after the text before the first dot, so "/sdcard/a.tar.gz" gives "/sdcard/a".
		if(data !=null){
			Bundle bundle = data.getExtras();
	        if (bundle != null) {
	        	String filename = bundle.getString("filename");
				TextView tvfilename = (TextView) findViewById(R.id.unfilename);
				tvfilename.setText(filename);
				File f = new File(filename);
				TextView tvtargetpath = (TextView) findViewById(R.id.targetPath);
				tvtargetpath.setText(f.getParent()+"/"+f.getName().split("\\.")[0]);
			}
		}
	}
    
	/**
	 * Checks the source field on the main thread before starting ReadThread, which reads the same
	 * field again; a blank or missing file only shows a toast.
	 */
	private void getFileInfo(){
		TextView tvfilename = (TextView) findViewById(R.id.unfilename);
		if("".equals(tvfilename.getText().toString().trim())){
			Toast.makeText(MainActivity.this, getTextFromXML(R.string.choose_file), Toast.LENGTH_LONG).show();
		}else{
			try{
				File f = new File(tvfilename.getText().toString());
				if (f.exists()){
					progressDialog = new ProgressDialog(this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage(getText(R.string.waite_getfile));
					progressDialog.show();
					new Thread(ReadThread).start();
				}else{
					Toast.makeText(MainActivity.this, getTextFromXML(R.string.notfind), Toast.LENGTH_LONG).show();
				}
			}catch(Exception e){
				Toast.makeText(MainActivity.this, getTextFromXML(R.string.error_format_read), Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Needs both a source and a target path before starting UnCompressThread; the target folder
	 * itself is not checked here.
	 */
	private void doUnCompress() {
		// 执行解压缩操作
		TextView tvfilename = (TextView) findViewById(R.id.unfilename);
		if("".equals(tvfilename.getText().toString().trim())){
			Toast.makeText(MainActivity.this, getTextFromXML(R.string.choose_file), Toast.LENGTH_LONG).show();
		}else{
			TextView tvtargetPath = (TextView) findViewById(R.id.targetPath);
			if("".equals(tvtargetPath.getText().toString().trim())){
				Toast.makeText(MainActivity.this, getTextFromXML(R.string.nopath), Toast.LENGTH_LONG).show();
			}else{
				File f = new File(tvfilename.getText().toString());
				if (f.exists()){
					progressDialog = new ProgressDialog(this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage(getText(R.string.waite_unfile));
					progressDialog.show();
					new Thread(UnCompressThread).start();
				}else{
					Toast.makeText(MainActivity.this, getTextFromXML(R.string.notfind), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press ends the whole process at once, so the return below is reached only
        // for other keys or for repeats.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
	protected void onStart() {
		super.onStart();
		//程序将一直运行
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A new lock is taken on each start and released in onStop, keeping the screen on, at
		// least dimmed, while the activity is visible.
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.SCREEN_DIM_WAKE_LOCK,
				"MediaCenterApplication");
		wl.acquire();
		// Not reference counted, so the single release in onStop frees the lock.
		wl.setReferenceCounted(false);
	}
    @Override
	protected void onStop() {
		super.onStop();
		if(wl!=null){
			wl.release();
		}
	}
    @Override
    protected void onDestroy() {
        // Releases AppConnect before the process is killed, since nothing runs after killProcess.
        AppConnect.getInstance(this).finalize();//释放资源
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }
    /**按ID取得字符串*/
    private CharSequence getTextFromXML(int id){
    	return getResources().getText(id);
    }

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {	
		// Stores the total as text for the activation button, which parses it back to an int.
		update_text = true;
		displayText = "" + pointTotal;
	}

	@Override
	public void getUpdatePointsFailed(String arg0) {
		// A failed request resets the total to "0", so activation is refused until a later request
		// succeeds.
		update_text = true;
		displayText = "0";
	}
}
