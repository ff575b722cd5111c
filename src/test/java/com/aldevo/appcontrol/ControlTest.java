/*
 * Robolectric tests of the control screen's lock button and of the shake window. They drive the
 * app through Phone's helpers and read its broadcasts and its last advertisement. Each test turns
 * Bluetooth on and starts MainActivity. It then creates AppService from the start the app
 * requested and builds ControlActivity from the tab1 spec's intent.
 */
package com.aldevo.appcontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.aldevo.iremote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The control screen, opened from the main screen's Control tab. */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {

	@Test
	public void holdingLockAdvertisesTheLockCommandForAtLeastTheSendDuration() throws Exception {
		BluetoothAdapter adapter = Phone.setUp(true);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Phone.startService();
		Intent tab = shadowOf(shadowOf(main.tabHost).getSpecByTag("tab1")).getContentAsIntent();
		ControlActivity control = Robolectric.buildActivity(ControlActivity.class, tab).setup().get();
		View lock = control.findViewById(R.id.iv_lock);

		Phone.touch(lock, MotionEvent.ACTION_DOWN);
		// The press alone, with no looper time, is expected to give one start-send and to
		// advertise the payload for command 0x80.
		assertEquals(1, Phone.sent(AppService.ACTION_START_SEND));
		assertArrayEquals(Phone.payload(0x80), Phone.advertised(adapter));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Phone.touch(lock, MotionEvent.ACTION_UP);
		// The send lasts at least 300 ms from the press: 200 ms more after a 100 ms press.
		ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
		// At this point 100 + 150 = 250 ms have passed since the press, short of 300, so no
		// stop-send is expected yet.
		assertEquals(0, Phone.sent(AppService.ACTION_STOP_SEND));
		// Now 350 ms have passed since the press, past 300, so exactly one stop-send is expected.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(1, Phone.sent(AppService.ACTION_STOP_SEND));
	}

	/** Both on, as the service takes them at start: a control press or auto unlock off inside a shake window. */
	@Test
	public void aShakeWindowStillEndsAfterAControlPressOrAutoUnlockOff() throws Exception {
		BluetoothAdapter adapter = Phone.setUp(true);
		Context app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_unlock", true)
				.putBoolean("shake_lock", true).putInt("shake_level_index", 0).commit();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		AppService service = Phone.startService();
		Intent tab = shadowOf(shadowOf(main.tabHost).getSpecByTag("tab1")).getContentAsIntent();
		View lock = Robolectric.buildActivity(ControlActivity.class, tab).setup().get().findViewById(R.id.iv_lock);
		// 600 ms pass after setup before the first sample; each Phone.shake adds another 200 ms
		// before its sample.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		Phone.shake(25);
		Phone.shake(25);
		assertEquals(2, Phone.sent(AppService.ACTION_START_SEND));

		Phone.touch(lock, MotionEvent.ACTION_DOWN);
		// Delivered after each touch, so the service handles the press and then the release before
		// the 1600 ms wait.
		Phone.deliver(service);
		Phone.touch(lock, MotionEvent.ACTION_UP);
		Phone.deliver(service);
		// After a 1600 ms wait, the next pair is expected to raise the total to four start-sends
		// and to advertise command 0xD0's payload.
		ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
		Phone.shake(25);
		Phone.shake(25);
		assertEquals(4, Phone.sent(AppService.ACTION_START_SEND));
		assertArrayEquals(Phone.payload(0xD0), Phone.advertised(adapter));

		// Calls onStartCommand directly with an ACTION_AUTO_LOCK intent that turns auto unlock off
		// and keeps shake lock on.
		service.onStartCommand(new Intent(AppService.ACTION_AUTO_LOCK).putExtra("auto_unlock", false)
				.putExtra("shake_lock", true), 0, 1);
		ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
		Phone.shake(25);
		Phone.shake(25);
		// After another 1600 ms, this pair is expected to add exactly one start-send, going from 4
		// to 5.
		assertEquals(5, Phone.sent(AppService.ACTION_START_SEND));
	}
}
