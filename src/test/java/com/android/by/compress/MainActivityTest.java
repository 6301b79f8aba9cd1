/*
 * Checks MainActivity's launch screen, the points-paid activation and what back and teardown do.
 * Activation is kept in the static actFlag and in the actDate long stored in SETTING_Infos
 * preferences, while points live in the AppConnect singleton. freshProcess clears the static flag
 * and the singleton before each test, so one test's activation does not carry into the next.
 */
package com.android.by.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.TextView;

import com.waps.AppConnect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Start, activation and leaving (jobs 1, 2 and 7), driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void freshProcess() {
		TestSupport.freshProcess();
	}

	@Test
	public void startShowsScreenAndActivationDialog() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		for (int id : new int[] { R.id.unfilename, R.id.targetPath, R.id.btn_files, R.id.btn_call, R.id.btn_search, R.id.ListView01 }) {
			assertNotNull(activity.findViewById(id));
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The activation dialog names the price, 40 points.
		assertTrue(((TextView) dialog.findViewById(R.id.text)).getText().toString().contains("40"));
		assertEquals("激活", ((TextView) dialog.findViewById(R.id.button_yes)).getText().toString());
		assertFalse(MainActivity.actFlag);
	}

	@Test
	public void tooFewPointsRefuseActivationAndDisplayAsksAgain() {
		// 39 is one point below the price.
		ActivityController<MainActivity> controller = TestSupport.launchAndActivate(39);
		Dialog first = ShadowDialog.getLatestDialog();

		assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
		assertFalse(MainActivity.actFlag);
		assertTrue(first.isShowing());
		// A refused activation spends nothing and stores no actDate, which keeps its default of 0.
		assertEquals(39, TestSupport.pointsLeft());
		assertEquals(0, controller.get().getSharedPreferences("SETTING_Infos", 0).getLong("actDate", 0));

		// With actFlag still false, the list button opens a fresh activation dialog instead of
		// listing.
		controller.get().findViewById(R.id.btn_call).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		assertNotSame(first, again);
		assertTrue(again.isShowing());
	}

	@Test
	public void enoughPointsActivateAndLaterLaunchOpensNoDialog() {
		ActivityController<MainActivity> controller = TestSupport.launchAndActivate(45);
		Dialog dialog = ShadowDialog.getLatestDialog();

		assertEquals("激活成功", ShadowToast.getTextOfLatestToast());
		assertTrue(MainActivity.actFlag);
		assertFalse(dialog.isShowing());
		// 45 - 40 leaves 5 points.
		assertEquals(5, TestSupport.pointsLeft());
		long actDate = controller.get().getSharedPreferences("SETTING_Infos", 0).getLong("actDate", 0);
		// actDate holds the activation time in milliseconds, so it must lie within a minute of
		// now.
		assertTrue(Math.abs(System.currentTimeMillis() - actDate) < 60_000);

		// Clearing actFlag mimics a new process; the new launch restores it from the stored
		// actDate and opens no dialog, so the latest dialog is still the old one.
		MainActivity.actFlag = false;
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(MainActivity.actFlag);
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void activationOfAnEarlierYearAsksAgain() {
		SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0);
		// A date 366 days back always falls in an earlier calendar year, because no year is longer
		// than 366 days; an activation from then no longer counts.
		settings.edit().putLong("actDate", System.currentTimeMillis() - 366L * 24 * 3600 * 1000).commit();

		Robolectric.buildActivity(MainActivity.class).setup();

		assertFalse(MainActivity.actFlag);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void wakeLockIsHeldWhileVisibleBackKillsAndDestroyReleasesPoints() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The wake lock taken during setup is held while the activity is in front.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		AppConnect service = AppConnect.getInstance(controller.get());

		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Pressing back kills the app's own process; ShadowProcess only records the kill, so the
		// test goes on.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		controller.pause().stop();
		// Stopping the activity releases the lock.
		assertFalse(lock.isHeld());
		controller.destroy();
		// Destroy releases the AppConnect singleton, so getInstance afterwards builds a new one.
		assertNotSame(service, AppConnect.getInstance(controller.get()));
	}
}
