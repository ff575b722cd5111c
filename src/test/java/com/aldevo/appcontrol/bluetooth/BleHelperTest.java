/*
 * One Robolectric test covers BleHelper.controlCar with Phone.setUp(false). Every call, whatever
 * its form, must reach the registered listener through onDataCallback with status 4, and each call
 * carries its own type value.
 */
package com.aldevo.appcontrol.bluetooth;

import static org.junit.Assert.assertEquals;

import com.aldevo.appcontrol.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** controlCar with Bluetooth off. */
@RunWith(RobolectricTestRunner.class)
public class BleHelperTest {

	@Test
	public void withBluetoothOffListenersGetStatus4ForEachCommandType() throws Exception {
		Phone.setUp(false);
		// Collects the toString of each callback. It is final so the anonymous listener can add to
		// it.
		final List<String> told = new ArrayList<String>();
		BleHelper helper = BleHelper.getInstance(RuntimeEnvironment.getApplication());
		helper.registListener(new IBaseCallback() {
			@Override
			public void onDataCallback(CallbackData cd) {
				told.add(cd.toString());
			}

			@Override
			public void onBleStateChanged(CONNECTION_STATE state) {
			}
		});
		// Each call must produce exactly one callback, in call order. So the expected string pins
		// 1003, 1004 and 1000 to these three calls respectively.
		helper.controlCar((byte) 0x80);
		helper.controlCar((byte) 0x40, true);
		helper.controlCar((byte) 0x20);
		assertEquals("[CallbackData[type=1003,status=4], CallbackData[type=1004,status=4],"
				+ " CallbackData[type=1000,status=4]]", told.toString());
	}
}
