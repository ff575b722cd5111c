/*
 * Hosts two tabs that run ControlActivity and SettingActivity as their content, and starts
 * AppService when created. The selected tab comes from the tabIndex extra in onCreate and
 * onNewIntent, and onTabChanged keeps tabIndex in step by parsing the tab tag. onCreate registers
 * a BleHelper callback and a broadcast receiver, and onDestroy removes both, so these calls must
 * stay paired. Pressing back asks for confirmation, then stops AppService and finishes. A granted
 * write-storage permission triggers BleHelper.initBleAdvertise, and a registration dialog requires
 * three filled fields before it closes.
 */
package com.aldevo.appcontrol;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevo.appcontrol.bluetooth.BleHelper;
import com.aldevo.appcontrol.bluetooth.CONNECTION_STATE;
import com.aldevo.appcontrol.bluetooth.CallbackData;
import com.aldevo.appcontrol.bluetooth.IBaseCallback;
import com.aldevo.appcontrol.util.ActivityUtil;
import com.aldevo.appcontrol.util.LogUtil;
import com.aldevo.appcontrol.util.PhoneUtil;
import com.aldevo.iremote.R;

import java.util.Arrays;

public class MainActivity extends TabActivity implements
        TabHost.OnTabChangeListener, ActivityCompat.OnRequestPermissionsResultCallback {
	private static final String TAG = MainActivity.class.getSimpleName();
	public static final String ACTION_UPDATE_CARNUM = "action_update_carnum";
	public static final String ACTION_RECEIVE_NEWS = "action_receive_news";

	/**
	 * These positions match the order of tabTitleRes and clazzs in onCreate.
	 */
	public static final int TAB_CONTROL = 0;
	public static final int TAB_SETTING = 1;
	/**
	 * The tab currently selected, 0 or 1, set from incoming intents and from onTabChanged.
	 */
	private int tabIndex;
	
	public TabHost tabHost;

	private SharedPreferences mSetting;
	private BleHelper bleHelper;
	private AlertDialog newsTipsDialog;

    /**
     * 6.0 权限获取
     */
    private static final int REQUEST_CODE_WRITE_PERMISSION = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		// AppService is started before the UI is built. In this class it is stopped only from the
		// back-key confirmation.
		Intent intent = new Intent(MainActivity.this,AppService.class);
		startService(intent);

		// A missing extra opens the control tab.
		tabIndex = getIntent().getIntExtra("tabIndex", TAB_CONTROL);
		LogUtil.log(TAG + " onCreate-------------tabIndex:" + tabIndex);
		
		mSetting = PreferenceManager.getDefaultSharedPreferences(this);
		bleHelper = BleHelper.getInstance(this);
		// Paired with unRegistListener in onDestroy.
		bleHelper.registListener(callback);
		
		// Stays false until the back-key dialog is confirmed. onDestroy logs it, which tells a
		// confirmed exit apart from any other destroy.
		fromUser = false;

		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_RECEIVE_NEWS);
		registerReceiver(receiver, filter);
		
		tabHost = findViewById(android.R.id.tabhost);
		tabHost.setup();
		tabHost.setOnTabChangedListener(this);

		int[] tabTitleRes = { R.string.controller, R.string.setting };
		Class<?>[] clazzs = { ControlActivity.class, SettingActivity.class };

		for (int i = 0; i < tabTitleRes.length; i++) {
			View tab = LayoutInflater.from(this).inflate(R.layout.tab_item,null);
			TextView text = tab.findViewById(R.id.tv_tab);
			text.setText(tabTitleRes[i]);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.t1));
			// Tags are tab1 and tab2, and onTabChanged strips the prefix and subtracts one, so
			// this tag format and that parser must change together. Each tab's content is an
			// Intent, so its activity runs inside this host.
			TabHost.TabSpec spec = tabHost.newTabSpec("tab" + (i + 1))
					.setIndicator(tab).setContent(new Intent(this, clazzs[i]));
			tabHost.addTab(spec);
		}
		// Runs after both tabs are added, because it selects a tab by position.
		tabHost.setCurrentTab(tabIndex);
		
		
		if (bleHelper.isBluetoothOpen()) {
		}

	}


	@Override
	protected void onResume() {
		super.onResume();

		LogUtil.log(TAG + " onResume-------------");
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		LogUtil.log(TAG + " onPause-------------");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new launch of the running activity can switch tabs this way; without the extra it
		// returns to the control tab.
		tabIndex = intent.getIntExtra("tabIndex", TAB_CONTROL);
		LogUtil.log(TAG + " onNewIntent-------------tabIndex:" + tabIndex);
		tabHost.setCurrentTab(tabIndex);

	}

	/**
	 * The permission is requested with REQUEST_CODE_WRITE_PERMISSION. The method returns false on
	 * every path, so a caller cannot use the result to learn that the permission is granted.
	 */
	private boolean checkPermission() {
		boolean grant = false;
		// Below API 23, permissions are granted at install time, so no runtime check is made.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permission = ContextCompat.checkSelfPermission(MainActivity.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permission != PackageManager.PERMISSION_GRANTED) {
				grant = false;
				LogUtil.log(TAG + " checkPermission not grant-------------");
				// The outcome of this request arrives in onRequestPermissionsResult. The rationale
				// check after it only logs.
				ActivityCompat.requestPermissions(MainActivity.this,
						new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_CODE_WRITE_PERMISSION);
				
				if(ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
					LogUtil.log(TAG + " checkPermission tips-------------");
					
				}
			} else {
				LogUtil.log(TAG + " checkPermission ok-------------");
			}
		}else{
			LogUtil.log(TAG + " checkPermission low system-------------");
		}
		return grant;
	}

	@SuppressLint("NewApi")
    @Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		LogUtil.log(TAG + " onRequestPermissionsResult permissions:" + Arrays.toString(permissions) + ",grantResults:" + Arrays.toString(grantResults));
		// Only the first permission and the first result are checked, which fits the single-entry
		// request in checkPermission. A grant calls initBleAdvertise; on a denial, the result of
		// the rationale call is discarded.
		if(requestCode == REQUEST_CODE_WRITE_PERMISSION){
			if(permissions != null && permissions.length>0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED){
				bleHelper.initBleAdvertise();
			}else{
				ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of back is intercepted and consumed, so the activity does not close
		// without confirmation. Every other key goes to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			dialog.setTitle(R.string.tips);
			dialog.setMessage(R.string.tips_exist);
			dialog.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Marks this as a user exit before the service is stopped and the
							// activity finishes.
							fromUser = true;
							Intent intent = new Intent(MainActivity.this,
									AppService.class);
							stopService(intent);
							finish();
						}
					});
			dialog.setNegativeButton(android.R.string.cancel, null);
			dialog.show();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// Turns the tag back into a position: "tab2" gives 2, and minus one gives TAB_SETTING. A
		// tag with no number after "tab" would throw NumberFormatException.
		tabIndex = Integer.valueOf(tabId.replace("tab", "")) - 1;
	}

	private boolean fromUser = false;


	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		LogUtil.log(TAG + " onDestroy------fromUser:" + fromUser + ",serviceRunning:"
				+ PhoneUtil.isServiceRunning(this, AppService.class.getName()));
		// Removes the callback and receiver registered in onCreate. unregisterReceiver throws
		// IllegalArgumentException if the receiver is no longer registered.
		bleHelper.unRegistListener(callback);
		unregisterReceiver(receiver);
	}
	
	/**
	 * Builds a three-field form in code: name, phone with a phone keypad, and car number. The last
	 * two fields get a top margin equal to the padding.
	 */
	private void showRegistDialog() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = getResources().getDimensionPixelSize(R.dimen.dp15);
		layout.setPadding(padding, padding, padding, padding);
		
		final EditText etName = new EditText(this);
		etName.setHint(R.string.username);
		etName.setLines(1);
		layout.addView(etName);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = padding;
		final EditText etPhone = new EditText(this);
		etPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		etPhone.setHint(R.string.phone);
		etPhone.setLines(1);
		layout.addView(etPhone, params);
		
		final EditText etCarNum = new EditText(this);
		etCarNum.setHint(R.string.car_num);
		etCarNum.setLines(1);
		layout.addView(etCarNum, params);
		
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, null)
				.create();
		// Back and outside touches cannot cancel the dialog, so it closes only through the checks
		// below.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The positive button was built with a null listener, and the real one is attached only
		// after show(), because getButton returns null until the dialog is shown. This listener
		// does not dismiss on its own, so the dialog stays open when a check fails.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = etName.getText().toString().trim();
				String phone = etPhone.getText().toString().trim();
				String carnum = etCarNum.getText().toString().trim();
				// Fields are checked in order after trimming, and the first empty one shows its
				// toast and stops. For example, with the name filled and the phone blank, only the
				// phone message appears.
				if (TextUtils.isEmpty(username)) {
					Toast.makeText(MainActivity.this, R.string.tips_name_empty,Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(MainActivity.this, R.string.tips_phone_empty,Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(carnum)) {
					Toast.makeText(MainActivity.this, R.string.tips_carnum_empty,Toast.LENGTH_SHORT).show();
					return;
				}
				
				dialog.dismiss();
				if (bleHelper.isBluetoothOpen()) {
				}
			}
		});
	}


	private IBaseCallback callback = new IBaseCallback() {
		@Override
		public void onDataCallback(CallbackData cd) {
		}

		@Override
		public void onBleStateChanged(final CONNECTION_STATE state) {
			// The activity-alive check runs before anything is posted, and runOnUiThread moves the
			// state handling onto the main thread.
			LogUtil.log(TAG + " onBleStateChanged-------------state:" + state + ",alive:" + ActivityUtil.isActivityAlive(MainActivity.this));
			if (ActivityUtil.isActivityAlive(MainActivity.this)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (state == CONNECTION_STATE.CONNECTED) {
							// On CONNECTED, the stored unlock_code value, or an empty string if it
							// is unset, is only logged.
							String dName = mSetting.getString("unlock_code", "");
							LogUtil.log(TAG + " connect dname:" + dName);
						} else if (state == CONNECTION_STATE.CONNECTING) {
						}
					}
				});
			}
		}
	};

}
