package com.aldevo.appcontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.aldevo.iremote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Job 3: the control screen, opened from the main screen's Control tab. */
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
		assertEquals(1, Phone.sent(AppService.ACTION_START_SEND));
		assertArrayEquals(Phone.payload(0x80), Phone.advertised(adapter));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Phone.touch(lock, MotionEvent.ACTION_UP);
		// The send lasts at least 300 ms from the press: 200 ms more after a 100 ms press.
		ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
		assertEquals(0, Phone.sent(AppService.ACTION_STOP_SEND));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(1, Phone.sent(AppService.ACTION_STOP_SEND));
	}
}
