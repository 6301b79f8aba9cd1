/*
 * Calls the util classes directly with no screen in front: the zip, rar and tar directory helpers,
 * the titled dialog builder and the file-size formatter. Archives come from ArchiveTest's builders
 * and TestSupport's resource copies. Results are checked with the same assertExtracted and
 * assertRarExtracted that the screen tests use.
 */
package com.android.by.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.android.by.compress.util.BYUtils;
import com.android.by.compress.util.CustomAlertDialogUtils;
import com.android.by.compress.util.RARFileUtils;
import com.android.by.compress.util.TarFileUtils;
import com.android.by.compress.util.ZipFileUtils;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The public calls of util/ that no screen makes (job 8). */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void extractingCallsUnpackIntoTheGivenFolder() throws Exception {
		// The extra entry loose/file.txt has no directory entry of its own, so extraction must
		// create the loose folder itself.
		File zip = ArchiveTest.zip(tmp.newFile("a.zip"), "loose/file.txt");
		// The folder z does not exist beforehand.
		ZipFileUtils.zipFile(zip.getPath(), tmp.getRoot() + "/z/", null);
		ArchiveTest.assertExtracted(new File(tmp.getRoot(), "z"));
		// UnZipI takes the folder first and the archive second, the reverse of zipFile.
		ZipFileUtils.UnZipI(tmp.newFolder("i").getPath() + "/", zip.getPath());
		ArchiveTest.assertExtracted(new File(tmp.getRoot(), "i"));
		// assertExtracted does not cover extra entries, so the loose file is checked here.
		assertEquals("content of loose/file.txt", TestSupport.read(new File(tmp.getRoot(), "i/loose/file.txt")));

		File rar = TestSupport.copyResource("rar/plain.rar", new File(tmp.getRoot(), "p.rar"));
		File out = new File(tmp.getRoot(), "r");
		RARFileUtils.UnRAR(rar.getPath(), out.getPath());
		TestSupport.assertRarExtracted(out);
		File emptyFolder = TestSupport.copyResource("rar/empty-folder.rar", new File(tmp.getRoot(), "e.rar"));
		// The second archive goes into the same folder and holds only an empty folder, which must
		// still appear as a directory.
		RARFileUtils.UnRAR(emptyFolder.getPath(), out.getPath());
		assertTrue(new File(out, "empty").isDirectory());
	}

	@Test
	public void titledDialogShowsTitleTextAndButtons() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// One counter for each button; each must end at exactly 1, proving that each listener runs
		// once and only for its own button.
		final int[] clicked = new int[2];
		AlertDialog dialog = CustomAlertDialogUtils.createAlertDialogWithTitle(activity, "标题", "内容", "是", "否",
				new View.OnClickListener() {
					public void onClick(View v) {
						clicked[0]++;
					}
				}, new View.OnClickListener() {
					public void onClick(View v) {
						clicked[1]++;
					}
				});

		assertTrue(dialog.isShowing());
		TextView title = (TextView) dialog.findViewById(R.id.alertmeg);
		// With a title given, the title view is visible and shows it.
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals("标题", title.getText().toString());
		assertEquals("内容", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
		TextView no = (TextView) dialog.findViewById(R.id.button_no);
		assertEquals("否", no.getText().toString());
		dialog.findViewById(R.id.button_yes).performClick();
		no.performClick();
		assertEquals(1, clicked[0]);
		assertEquals(1, clicked[1]);
	}

	@Test
	public void fileSizeUsesBinaryUnits() {
		// 1023 stays in bytes; 1536 / 1024 gives 1.5 KB with one decimal; 3 × 1048576 gives 3.00
		// MB and 5 × 536870912 = 2684354560 gives 2.50 GB, both with two decimals.
		assertEquals("1023 B", BYUtils.FormetFileSize(1023));
		assertEquals("1.5 KB", BYUtils.FormetFileSize(1536));
		assertEquals("3.00 MB", BYUtils.FormetFileSize(3L * 1048576));
		assertEquals("2.50 GB", BYUtils.FormetFileSize(5L * 536870912));
	}

	@Test
	public void createDirectoryMakesTheSubfolderOrTheFolderItself() {
		// Both nested levels a and b are created under base.
		TarFileUtils.createDirectory(tmp.getRoot() + "/base", "a/b");
		assertTrue(new File(tmp.getRoot(), "base/a/b").isDirectory());
		// A name of a single space creates the base folder itself.
		TarFileUtils.createDirectory(tmp.getRoot() + "/alone", " ");
		assertTrue(new File(tmp.getRoot(), "alone").isDirectory());
	}
}
