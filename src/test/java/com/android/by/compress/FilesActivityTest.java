/*
 * Exercises the file picker on a storage tree built before each test: folders Bin and docs/inner,
 * archives of several sizes and a file with no extension. The picker is reached by clicking
 * MainActivity's picker button and building FilesActivity from the very intent that click
 * recorded. A chosen file is handed back through receiveResult, so MainActivity's fields can be
 * checked. Rows are read from the list adapter as maps keyed by filename, ItemImage, filetype,
 * filesize and filearr.
 */
package com.android.by.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The file picker (job 3), opened from MainActivity's picker button as the app does. */
@RunWith(RobolectricTestRunner.class)
public class FilesActivityTest {
	/**
	 * The directory Robolectric returns for external storage; every expected path is built from
	 * it.
	 */
	private File root;
	private MainActivity main;
	/**
	 * Kept so that choosingAFileFillsSourceAndProposesTarget can pass the same request back to
	 * receiveResult.
	 */
	private Intent request;

	@Before
	public void setUp() throws IOException {
		TestSupport.freshProcess();
		root = Environment.getExternalStorageDirectory();
		new File(root, "docs/inner").mkdirs();
		new File(root, "Bin").mkdirs();
		// The files hold only zero bytes, because the picker is checked only on names, icons and
		// sizes: b.zip's 2048 bytes should show as 2.0 KB, and readme is empty.
		write(new File(root, "b.zip"), 2048);
		write(new File(root, "a.tar.gz"), 10);
		write(new File(root, "c.rar"), 1);
		write(new File(root, "readme"), 0);
		write(new File(root, "docs/d.tar"), 5);
		// No activation is done here; the picker button starts FilesActivity without it.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void write(File f, int size) throws IOException {
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[size]);
		}
	}

	private FilesActivity openPicker() {
		main.findViewById(R.id.btn_files).performClick();
		// Under Robolectric the click only records the intent, and getNextStartedActivity takes it
		// off the queue, so each call to openPicker sees its own click.
		request = shadowOf(main).getNextStartedActivity();
		assertEquals(FilesActivity.class.getName(), request.getComponent().getClassName());
		return Robolectric.buildActivity(FilesActivity.class, request).setup().get();
	}

	private static List<Map<String, Object>> rows(FilesActivity picker) {
		return TestSupport.rows((ListView) picker.findViewById(R.id.ListView01));
	}

	private static String names(FilesActivity picker) {
		StringBuilder names = new StringBuilder();
		for (Map<String, Object> row : rows(picker)) {
			names.append(row.get("filename")).append(' ');
		}
		return names.toString().trim();
	}

	private static String path(FilesActivity picker) {
		return ((TextView) picker.findViewById(R.id.top_path)).getText().toString();
	}

	private static void tap(FilesActivity picker, String name) {
		List<Map<String, Object>> rows = rows(picker);
		for (int i = 0; i < rows.size(); i++) {
			if (name.equals(rows.get(i).get("filename"))) {
				// performItemClick uses the row's position, so the name is first mapped to its
				// index in the adapter.
				shadowOf((ListView) picker.findViewById(R.id.ListView01)).performItemClick(i);
				return;
			}
		}
		// A name with no row fails the test at once instead of silently clicking nothing.
		throw new AssertionError("no row " + name);
	}

	@Test
	public void listsFoldersFirstWithIconsSizesAndLabels() {
		FilesActivity picker = openPicker();

		assertEquals(root.getPath(), path(picker));
		// Folders come first, then files, and each group is in name order: Bin, docs, then
		// a.tar.gz, b.zip, c.rar, readme.
		assertEquals("Bin docs a.tar.gz b.zip c.rar readme", names(picker));
		List<Map<String, Object>> rows = rows(picker);
		// The icons follow that row order: tar for a.tar.gz, and the plain file icon for readme,
		// which has no extension.
		int[] icons = { R.drawable.dir, R.drawable.dir, R.drawable.tar, R.drawable.zip, R.drawable.rar, R.drawable.file };
		for (int i = 0; i < icons.length; i++) {
			assertEquals(icons[i], rows.get(i).get("ItemImage"));
			assertEquals("可读写", rows.get(i).get("filearr"));
		}
		assertEquals("文件夹", rows.get(0).get("filetype"));
		assertEquals("文件", rows.get(3).get("filetype"));
		// b.zip is row 3 after the two folders and a.tar.gz; 2048 / 1024 gives "2.0 KB".
		assertEquals("大小：2.0 KB", rows.get(3).get("filesize"));
	}

	@Test
	public void entersFolderAndBackStopsAtStorageRoot() {
		FilesActivity picker = openPicker();

		tap(picker, "docs");
		assertEquals(root.getPath() + "/docs", path(picker));
		assertEquals("inner d.tar", names(picker));

		picker.findViewById(R.id.btn_back).performClick();
		assertEquals(root.getPath(), path(picker));
		// A second back at the storage root stays there, and the root listing is rebuilt
		// unchanged.
		picker.findViewById(R.id.btn_back).performClick();
		assertEquals(root.getPath(), path(picker));
		assertEquals("Bin docs a.tar.gz b.zip c.rar readme", names(picker));
	}

	@Test
	public void typedPathJumpsThereAndAMissingOneSaysBadPath() {
		FilesActivity picker = openPicker();
		TextView typed = (TextView) picker.findViewById(R.id.top_path);

		// The trailing slash is dropped in the shown path, and inner is empty, so the name list is
		// "".
		typed.setText(root.getPath() + "/docs/inner/");
		picker.findViewById(R.id.btn_goto).performClick();
		assertEquals(root.getPath() + "/docs/inner", path(picker));
		assertEquals("", names(picker));

		typed.setText(root.getPath() + "/docs/d.tar");
		picker.findViewById(R.id.btn_goto).performClick();
		// After typing the path of the file d.tar, the list shows its folder docs, which is why
		// tapping inner works.
		tap(picker, "inner");
		assertEquals(root.getPath() + "/docs/inner", path(picker));

		typed.setText(root.getPath() + "/nowhere");
		picker.findViewById(R.id.btn_goto).performClick();
		// A path that does not exist only raises a toast.
		assertEquals("路径不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void choosingAFileFillsSourceAndProposesTarget() {
		FilesActivity picker = openPicker();

		tap(picker, "a.tar.gz");

		// Picking a file ends the picker with a result instead of descending into it.
		assertTrue(picker.isFinishing());
		ShadowActivity shadowPicker = shadowOf(picker);
		shadowOf(main).receiveResult(request, shadowPicker.getResultCode(), shadowPicker.getResultIntent());
		assertEquals(root.getPath() + "/a.tar.gz", ((TextView) main.findViewById(R.id.unfilename)).getText().toString());
		// The proposed target is the source with its archive extension removed: .../a.tar.gz
		// becomes .../a.
		assertEquals(root.getPath() + "/a", ((TextView) main.findViewById(R.id.targetPath)).getText().toString());
	}
}
