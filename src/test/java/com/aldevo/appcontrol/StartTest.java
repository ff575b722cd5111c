/*
 * Robolectric tests of the start-up path. The splash starts the service and hands over to the main
 * screen after a delay. When Phone.setUp gets false, the splash instead asks for Bluetooth to be
 * enabled, and a refusal ends it. On the main screen, the back key asks for confirmation before
 * stopping the service. Each test calls Phone.setUp before building its activity.
 */
package com.aldevo.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The splash and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashStartsTheServiceThenMainAfterTwoSeconds() throws Exception {
		Phone.setUp(true);
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		ShadowActivity shadow = shadowOf(splash);
		assertEquals(AppService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
		// Idling 1900 ms and then another 100 ms pins the hand-off to the 2000 ms mark: nothing is
		// launched just before it, and the main screen is launched exactly at it.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertNull(shadow.getNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashAsksToEnableBluetoothAndARefusalFinishesIt() throws Exception {
		Phone.setUp(false);
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// With the flag false, the splash launches the system enable request for a result instead
		// of carrying on.
		ShadowActivity.IntentForResult request = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		assertEquals(256, request.requestCode);
		assertFalse(splash.isFinishing());
		// Returning RESULT_CANCELED for that same intent stands for the user declining. The splash
		// must then finish, and the application shadow must show no started service.
		shadowOf(splash).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void backAsksToExitAndOkStopsTheService() throws Exception {
		Phone.setUp(true);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// A single ACTION_DOWN back press must show the dialog rather than finish the activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(main.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the button click posted before the stopped service and finishing
		// are checked.
		ShadowLooper.idleMainLooper();
		Intent stopped = shadowOf(main).getNextStoppedService();
		assertEquals(AppService.class.getName(), stopped.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
