/*
 * A Robolectric test shows a SearchDeviceDialog over a bare activity and feeds its BleAdapter
 * directly. A second device with the same name and address is refused, and clicking the only row
 * hands the first instance to the listener and dismisses the dialog.
 */
package com.aldevo.appcontrol.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.aldevo.appcontrol.Phone;
import com.aldevo.appcontrol.bean.BleDevice;
import com.aldevo.iremote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The device-list dialog. */
@RunWith(RobolectricTestRunner.class)
public class SearchDeviceDialogTest {

	@Test
	public void aDeviceIsListedOnceAndThePickedOneReachesTheListener() throws Exception {
		Phone.setUp(true);
		Activity activity = Robolectric.setupActivity(Activity.class);
		// This is a one-slot array because the lambda can only capture effectively final locals,
		// yet it must store the pick.
		final BleDevice[] picked = new BleDevice[1];
		SearchDeviceDialog dialog = new SearchDeviceDialog(activity, device -> picked[0] = device);
		dialog.show();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.button_scan).getVisibility());
		ListView list = dialog.findViewById(R.id.list);
		SearchDeviceDialog.BleAdapter adapter = (SearchDeviceDialog.BleAdapter) list.getAdapter();
		BleDevice device = new BleDevice();
		device.deviceName = "Car";
		device.address = "00:11:22:33:44:55";
		BleDevice again = new BleDevice();
		again.deviceName = "Car";
		again.address = "00:11:22:33:44:55";
		adapter.addBleDevice(device);
		assertFalse(adapter.addBleDevice(again));
		// Notifying the adapter makes the ListView pick up its item count before getCount is
		// checked.
		adapter.notifyDataSetChanged();
		assertEquals(1, list.getCount());

		list.performItemClick(null, 0, 0);
		// assertSame proves the listener receives the instance added first, not the rejected
		// duplicate.
		assertSame(device, picked[0]);
		assertFalse(dialog.isShowing());
	}
}
