package com.android.by.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: a fresh process, activation through the points stand-in, waiting. */
final class TestSupport {
	private TestSupport() {
	}

	/** Static state lives as long as the process; a test starts as a new launch would. */
	static void freshProcess() {
		MainActivity.actFlag = false;
		// This drops the points singleton, so each test starts again from 0 points.
		AppConnect.getInstance(null).finalize();
		// Kill records from a back-key test would otherwise be seen by later ones.
		ShadowProcess.clearKilledProcesses();
	}

	/** The user earns points, comes back to the app and presses the activation button. */
	static ActivityController<MainActivity> launchAndActivate(int points) {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Points go in before pause and resume, as they would be earned while away from the app.
		AppConnect.getInstance(controller.get()).awardPoints(points);
		controller.pause().resume();
		dialog.findViewById(R.id.button_yes).performClick();
		return controller;
	}

	static int pointsLeft() {
		// -1 remains if the callback never comes.
		final int[] total = { -1 };
		AppConnect.getInstance(null).getPoints(new UpdatePointsNotifier() {
			public void getUpdatePoints(String currencyName, int pointTotal) {
				total[0] = pointTotal;
			}

			public void getUpdatePointsFailed(String error) {
			}
		});
		return total[0];
	}

	/** Clicks the button, then runs the main looper until the worker's result has arrived. */
	static void clickAndIdleUntil(View button, BooleanSupplier done) throws InterruptedException {
		button.performClick();
		// This allows up to 3000 rounds of 10 ms, about 30 s, for the worker; idling delivers
		// results it posted to the main looper.
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("no result in time", done.getAsBoolean());
	}

	/** Clicks the button and gives the toast that says how it went. */
	static String clickForToast(View button) throws InterruptedException {
		// The reset keeps a toast from an earlier click from ending the wait at once.
		ShadowToast.reset();
		clickAndIdleUntil(button, () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The rows that the list's adapter holds. */
	static List<Map<String, Object>> rows(ListView list) {
		Adapter adapter = list.getAdapter();
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			@SuppressWarnings("unchecked")
			Map<String, Object> row = (Map<String, Object>) adapter.getItem(i);
			rows.add(row);
		}
		return rows;
	}

	/** Checks the files of rar/plain.rar and rar/secret.rar under target. */
	static void assertRarExtracted(File target) throws IOException {
		assertEquals("inside the folder\n", read(new File(target, "folder/inner.txt")));
		assertEquals("at the top\n", read(new File(target, "top.txt")));
	}

	/** Fills MainActivity's source and target fields. */
	static void fill(MainActivity main, String source, String target) {
		((TextView) main.findViewById(R.id.unfilename)).setText(source);
		((TextView) main.findViewById(R.id.targetPath)).setText(target);
	}

	/** Copies a committed test archive to a file. */
	static File copyResource(String name, File to) throws IOException {
		// The leading slash looks the name up from the classpath root, not from this package.
		try (InputStream in = TestSupport.class.getResourceAsStream("/" + name)) {
			Files.copy(in, to.toPath());
		}
		return to;
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
