/*
 * Start-up screen that makes sure Bluetooth is on, then either opens MainActivity at once when
 * AppService is already running, or shows the splash layout, starts the service and opens
 * MainActivity two seconds later. When Bluetooth is off it asks the system to enable it and
 * continues only from onActivityResult.
 */
package com.aldevo.appcontrol;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.aldevo.appcontrol.bluetooth.BleHelper;
import com.aldevo.appcontrol.util.ActivityUtil;
import com.aldevo.appcontrol.util.LogUtil;
import com.aldevo.appcontrol.util.PhoneUtil;
import com.aldevo.iremote.R;

public class SplashActivity extends Activity {
	private static final String TAG = SplashActivity.class.getSimpleName();
	private static final int MSG_GO = 0x01;
	private MediaPlayer mediaPlayer;
	/**
	 * Handles the delayed message from welcome(); any message opens the main screen, but only
	 * while this activity is still alive, so a splash closed during the wait does not launch it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (ActivityUtil.isActivityAlive(SplashActivity.this)) {
				go2Main();
			}
		};
	};

	/**
	 * Finishing the splash takes it off the back stack, so Back from the main screen does not
	 * return here.
	 */
	private void go2Main() {
		Intent main = new Intent(this, MainActivity.class);
		startActivity(main);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BleHelper bleHelper = BleHelper.getInstance(this);
		boolean bleOn = bleHelper.isBluetoothOpen();
		if (!bleOn) {
			// Bluetooth must be on first; the result arrives in onActivityResult with request code
			// REQCODE_OPEN_BT, and the splash only continues from there.
			Intent btOpen = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(btOpen, BleHelper.REQCODE_OPEN_BT);
		} else {
			boolean serviceRunning = PhoneUtil.isServiceRunning(this,
					AppService.class.getName());
			String log = TAG + " serviceRunning:" + serviceRunning + ",brand:"
					+ Build.BRAND + ",model:" + Build.MODEL + ",sdkLevel:"
					+ Build.VERSION.SDK_INT + ",release:"
					+ Build.VERSION.RELEASE + ",appVerCode:"
					+ PhoneUtil.getAppVersionCode(this) + ",appVerName:"
					+ PhoneUtil.getAppVersionName(this);
			LogUtil.log(log);

			// A running service skips the splash delay and goes straight to the main screen.
			if (serviceRunning) {
				go2Main();
			} else {
				welcome();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for other request codes are ignored; a refusal to enable Bluetooth closes the
		// splash.
		if (requestCode == BleHelper.REQCODE_OPEN_BT) {
			if(PhoneUtil.isSamsungNote3() && resultCode == RESULT_CANCELED){
				// 三星note3：resultCode为0时也继续
				welcome();
			}else if(resultCode == RESULT_OK){
				welcome();
			}else{
				finish();
			}
		}
	}

	private void welcome() {
		setContentView(R.layout.activity_splash);
		Intent service = new Intent(this, AppService.class);
		startService(service);
		// The 2000 ms delay keeps the splash layout on screen for two seconds before the handler
		// opens MainActivity.
		handler.sendEmptyMessageDelayed(MSG_GO, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mediaPlayer != null){
			mediaPlayer.release();
		}
	}
}
