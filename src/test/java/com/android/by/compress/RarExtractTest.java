package com.android.by.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** "extract" on a rar through UnrarNativeInterface, with the password dialog (jobs 5 and 6). */
@RunWith(RobolectricTestRunner.class)
public class RarExtractTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private MainActivity main;
	private File target;

	@Before
	public void activate() {
		TestSupport.freshProcess();
		main = TestSupport.launchAndActivate(40).get();
		target = new File(tmp.getRoot(), "out");
	}

	/** Clicks "extract" on the rar and waits for the password dialog. */
	private AlertDialog askedForPassword(String rar) throws Exception {
		File archive = TestSupport.copyResource(rar, new File(tmp.newFolder(), "a.rar"));
		TestSupport.fill(main, archive.getPath(), target.getPath());
		TestSupport.clickAndIdleUntil(main.findViewById(R.id.btn_search),
				() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edtInput) != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String answer(AlertDialog dialog, String password, int button) throws Exception {
		((EditText) dialog.findViewById(R.id.edtInput)).setText(password);
		return TestSupport.clickForToast(dialog.getButton(button));
	}

	@Test
	public void plainRarIsExtracted() throws Exception {
		File archive = TestSupport.copyResource("rar/plain.rar", new File(tmp.getRoot(), "p.rar"));
		TestSupport.fill(main, archive.getPath(), target.getPath());

		assertEquals("解压成功", TestSupport.clickForToast(main.findViewById(R.id.btn_search)));
		TestSupport.assertRarExtracted(target);
	}

	@Test
	public void damagedRarSaysExtractionFailed() throws Exception {
		File archive = tmp.newFile("damaged.rar");
		Files.write(archive.toPath(), "Rar!\u001a\u0007\u0000 not a rar".getBytes(StandardCharsets.ISO_8859_1));
		TestSupport.fill(main, archive.getPath(), target.getPath());

		assertEquals("解压失败", TestSupport.clickForToast(main.findViewById(R.id.btn_search)));
	}

	@Test
	public void rightPasswordExtracts() throws Exception {
		AlertDialog dialog = askedForPassword("rar/secret.rar");

		assertEquals("解压成功", answer(dialog, "s3cret", DialogInterface.BUTTON_POSITIVE));
		TestSupport.assertRarExtracted(target);
	}

	@Test
	public void cancelOrWrongPasswordSaysBadPassword() throws Exception {
		assertEquals("密码错误", answer(askedForPassword("rar/secret.rar"), "s3cret", DialogInterface.BUTTON_NEGATIVE));
		assertFalse(new File(target, "top.txt").exists());

		assertEquals("密码错误", answer(askedForPassword("rar/secret.rar"), "guess", DialogInterface.BUTTON_POSITIVE));
		assertFalse(new File(target, "top.txt").exists());
	}
}
