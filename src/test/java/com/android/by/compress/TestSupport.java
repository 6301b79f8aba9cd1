package com.android.by.compress;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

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
		AppConnect.getInstance(null).finalize();
		ShadowProcess.clearKilledProcesses();
	}

	/** The user earns points, comes back to the app and presses the activation button. */
	static ActivityController<MainActivity> activatedMain(int points) {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		AppConnect.getInstance(controller.get()).awardPoints(points);
		controller.pause().resume();
		dialog.findViewById(R.id.button_yes).performClick();
		return controller;
	}

	static int pointsLeft() {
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

	/** Clicks the button, then runs the main looper until a toast says how it went. */
	static String clickForToast(View button) throws InterruptedException {
		ShadowToast.reset();
		button.performClick();
		for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return ShadowToast.getTextOfLatestToast();
	}
}
