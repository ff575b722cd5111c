package com.aldevo.appcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.aldevo.appcontrol.bluetooth.BleHelper;
import com.aldevo.appcontrol.util.BLEUtil;
import com.aldevo.appcontrol.util.PhoneUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** Gives the emulated phone what a phone has, for the start and the tests. */
public class Phone {
	/**
	 * Returned as this device's android_id. PhoneUtil derives the phone identity from it.
	 */
	public static final String ANDROID_ID = "9774d56d682e549c";

	/**
	 * An android_id in Settings.System, where a device answers it from Secure, an accelerometer,
	 * and Bluetooth on or off. BleHelper's singleton outlives Robolectric's application, so each
	 * run gets a new one.
	 */
	public static BluetoothAdapter setUp(boolean bluetoothOn) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Settings.System.putString(app.getContentResolver(), "android_id", ANDROID_ID);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Without a registered accelerometer, getDefaultSensor has no sensor for shake() to report
		// from.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(bluetoothOn);
		Field instance = BleHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return adapter;
	}

	/** Creates the service from the first start the app asked for, as the system would. */
	public static AppService startService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// create, then one startCommand with start id 1, as for a first start.
		return Robolectric.buildService(AppService.class, intent).create().startCommand(0, 1).get();
	}

	/** Hands the service the commands that the app has started since, as the system would. */
	public static void deliver(AppService service) {
		Intent intent;
		// Drains the queue. A start made while handling one is delivered in the same loop.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			service.onStartCommand(intent, 0, 1);
		}
	}

	/** How many broadcasts of that action the app has sent. */
	public static int sent(String action) {
		int count = 0;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				count++;
			}
		}
		return count;
	}

	/** The payload that the app advertises for this command with these identity bytes. */
	public static byte[] payload(byte[] ids, int cmd) {
		// A fixed five-byte address. The payload is five identity bytes followed by the command
		// byte, encoded into 16 bytes.
		byte[] address = { (byte) 0xC0, (byte) 0xC1, (byte) 0xC2, (byte) 0xC3, (byte) 0xC4 };
		// Only the first five identity bytes are used. Fewer than five throws
		// ArrayIndexOutOfBoundsException.
		byte[] payload = { ids[0], ids[1], ids[2], ids[3], ids[4], (byte) cmd };
		byte[] out = new byte[16];
		BLEUtil.getRfPayload(address, 5, payload, 6, out);
		return out;
	}

	/** The same with this phone's own identity, from its android_id. */
	public static byte[] payload(int cmd) {
		return payload(PhoneUtil.getIdentifyId(), cmd);
	}

	/** The manufacturer data 0xFFF0 of the last advertisement. */
	public static byte[] advertised(BluetoothAdapter adapter) {
		// Only the last advertisement counts. The result is null when it has no data under 0xFFF0.
		return shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData()
				.getManufacturerSpecificData().get(0xFFF0);
	}

	/** One accelerometer sample, 200 ms after the last one. */
	public static void shake(float x) {
		// The looper advances first, so consecutive shakes are 200 ms apart.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Only x is set; y and z stay 0.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { x, 0, 0 }).build());
	}

	public static void touch(View view, int action) {
		// Event time and position are all 0. The view's own listener decides what the event does.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/** Types the text into the latest dialog's field and presses OK. */
	public static AlertDialog enter(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View view = shadowOf(dialog).getView();
		// The dialog view is either the field itself or a group whose second child is the field.
		EditText field = (EditText) (view instanceof EditText ? view : ((ViewGroup) view).getChildAt(1));
		field.setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the OK click posted, so toasts and any following dialog are in place.
		ShadowLooper.idleMainLooper();
		return dialog;
	}
}
