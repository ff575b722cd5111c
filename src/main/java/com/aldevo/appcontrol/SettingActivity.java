/*
 * Settings screen that drives a Bluetooth helper and a background AppService from preference
 * changes and presses. Holding the study-code or frequency-code entry sends a command through the
 * helper, and a shared delayed stop task keeps each send running for at least the configured send
 * duration. Toggling the auto-unlock or shake-lock checkbox opens a dialog, stores its value and
 * tells AppService the new state, and each of the two options switches the other off. Tapping the
 * version entry four times in quick succession opens a password dialog that adds extra code
 * entries, and these are removed again whenever the activity pauses.
 */
package com.aldevo.appcontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.ActivityCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.aldevo.appcontrol.bluetooth.BleHelper;
import com.aldevo.appcontrol.util.ActivityUtil;
import com.aldevo.appcontrol.util.Constant;
import com.aldevo.appcontrol.util.InputDialog;
import com.aldevo.appcontrol.util.LogUtil;
import com.aldevo.appcontrol.util.PhoneUtil;
import com.aldevo.appcontrol.view.MyPreference;
import com.aldevo.iremote.R;

public class SettingActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener,ActivityCompat.OnRequestPermissionsResultCallback {
	private static final String TAG = SettingActivity.class.getSimpleName();
	/**
	 * Main-thread handler that runs the delayed stop and counter-reset tasks; the same handler is
	 * used to cancel them, so removeCallbacks matches what was posted.
	 */
	private Handler handler = new Handler();
	private InputDialog inputDialog;
	private BleHelper bleHelper;
	/**
	 * Version taps counted since the last run of clearCounterTask; reaching 4 while the code menu
	 * is hidden opens the password dialog.
	 */
	private int appVerClickCount = 0;

	/**
	 * Extra code entries built by addCodeMenu and taken off the screen by removeCodeMenu; they
	 * stay null until the password is first accepted.
	 */
	private MyPreference prefLock, prefUnlock,
			prefMute, prefSendCodeDuration, prefFindCar, prefFreq,
			prefAutoCode, prefShakeCode, prefBrandLogo;
	/**
	 * Time of the last study-code press, used on release to work out how much of the minimum send
	 * time is left.
	 */
	private long studyCodeStartTouchTime = 0;
	private View.OnTouchListener studyCodeOnTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundResource(R.drawable.list_item_press);
				studyCodeStartTouchTime = System.currentTimeMillis();
				// Cancel a stop still pending from an earlier short press, or it would end this
				// new send early.
				handler.removeCallbacks(stopSendTask);
				byte cmd = PhoneUtil.getCmd("study_code");
				LogUtil.log(TAG + " studyCode down----------cmd:" + cmd);
				bleHelper.startSend(cmd, true);
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				LogUtil.log(TAG + " studyCode up--------");
				v.setBackgroundResource(R.drawable.transparent);

				// Keep the send going for at least the configured duration: with a duration of
				// 1500 ms and a 400 ms press, the stop is posted 1100 ms later; a press of 1500 ms
				// or more stops at once.
				long sendDuration = Constant.getSendCodeDuration(SettingActivity.this);
				long touchDuration = System.currentTimeMillis() - studyCodeStartTouchTime;
				if (touchDuration < sendDuration) {
					handler.postDelayed(stopSendTask, sendDuration - touchDuration);
				}else{
					bleHelper.stopSend();
				}
				break;
			}
			// Consuming every event keeps this listener receiving the UP or CANCEL that ends the
			// send.
			return true;
		}
	};
	
	/**
	 * Checkboxes for the two modes that exclude each other; calling setChecked on one writes its
	 * shared preference and re-enters onSharedPreferenceChanged.
	 */
	private CheckBoxPreference autoUnlockPre;
	private CheckBoxPreference shakePre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bleHelper = BleHelper.getInstance(this);
		addPreferencesFromResource(R.layout.activity_setting);

		PreferenceScreen pScreen = getPreferenceScreen();
		// Every write to this screen's preference store, including the setChecked calls made in
		// code below, is routed through onSharedPreferenceChanged.
		pScreen.getSharedPreferences().registerOnSharedPreferenceChangeListener(
						this);
		autoUnlockPre = (CheckBoxPreference) findPreference("auto_unlock");
		shakePre = (CheckBoxPreference) findPreference("shake_lock");
		MyPreference prefStudy = (MyPreference) findPreference("study_code");
		// The study-code entry reacts to press and release rather than to clicks, so it sends
		// while held.
		prefStudy.setOnTouchListener(studyCodeOnTouch);
		prefStudy.setTitleColor(Color.RED);
		MyPreference prefPhoneIden = (MyPreference) findPreference("phone_identity");
		// Phone identity and car number taps go to onPreferenceClick, which opens an InputDialog
		// keyed by the preference key.
		prefPhoneIden.setOnPreferenceClickListener(this);
		Preference prefCarNum = findPreference("car_num");
		prefCarNum.setOnPreferenceClickListener(this);

		Preference prefAppver = findPreference("app_ver");
		// The summary is the version name followed by the beta or release label, chosen by
		// Constant.isTestVersion.
		prefAppver.setSummary(PhoneUtil.getAppVersionName(this) + " " + (Constant.isTestVersion ? getString(R.string.app_ver_beat):getString(R.string.app_ver_release)));
		prefAppver.setOnPreferenceClickListener(this);
		int dividerHeight = getResources().getDimensionPixelSize(
				R.dimen.divider_height);
		Drawable divider = getResources().getDrawable(R.color.white_30);
		getListView().setBackgroundResource(R.drawable.setting_bg);
		getListView().setDivider(divider);
		getListView().setDividerHeight(dividerHeight);
		LogUtil.log(TAG + " onCreate----------pScreen:" + pScreen);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.log(TAG + " onResume----------");
	}

	/**
	 * Appends the nine extra entries to the end of the screen, all with the same layout; every one
	 * except the frequency entry opens an InputDialog on click. Called only after the password is
	 * accepted.
	 */
	private void addCodeMenu() {
		PreferenceScreen pScreen = getPreferenceScreen();
		prefSendCodeDuration = new MyPreference(this);
		prefSendCodeDuration.setKey("send_code_duration");
		prefSendCodeDuration.setTitle(R.string.send_code_duration);
		prefSendCodeDuration.setSummary(R.string.send_code_duration_desc);
		prefSendCodeDuration.setOnPreferenceClickListener(this);
		prefSendCodeDuration.setLayoutResource(R.layout.layout_pre_pre);
		pScreen.addPreference(prefSendCodeDuration);

		prefLock = new MyPreference(this);
		prefLock.setKey("lock_code");
		prefLock.setTitle(R.string.lock_code);
		String closeCodeSumm = getString(R.string.click_set_code_,
				getString(R.string.lock_code));
		prefLock.setSummary(closeCodeSumm);
		prefLock.setOnPreferenceClickListener(this);
		prefLock.setLayoutResource(R.layout.layout_pre_pre);
		pScreen.addPreference(prefLock);

		prefUnlock = new MyPreference(this);
		prefUnlock.setKey("unlock_code");
		prefUnlock.setTitle(R.string.unlock_code);
		String openCodeSumm = getString(R.string.click_set_code_,
				getString(R.string.unlock_code));
		prefUnlock.setSummary(openCodeSumm);
		prefUnlock.setOnPreferenceClickListener(this);
		prefUnlock.setLayoutResource(R.layout.layout_pre_pre);
		pScreen.addPreference(prefUnlock);

		prefMute = new MyPreference(this);
		prefMute.setKey("mute_code");
		prefMute.setTitle(R.string.mute_code);
		prefMute.setSummary(R.string.mute_code_desc);
		prefMute.setOnPreferenceClickListener(this);
		prefMute.setLayoutResource(R.layout.layout_pre_pre);
		pScreen.addPreference(prefMute);

		prefFindCar = new MyPreference(this);
		prefFindCar.setKey("find_car_code");
		prefFindCar.setTitle(R.string.find_car_code);
		String upCodeSumm = getString(R.string.click_set_code_,
				getString(R.string.find_car_code));
		prefFindCar.setSummary(upCodeSumm);
		prefFindCar.setOnPreferenceClickListener(this);
		prefFindCar.setLayoutResource(R.layout.layout_pre_pre);
		pScreen.addPreference(prefFindCar);
		
		prefFreq = new MyPreference(this);
		prefFreq.setKey("freq_code");
		prefFreq.setTitle(R.string.freq_code);
		prefFreq.setSummary(R.string.freq_code_desc);
		// Touch instead of click, so a short press sends the frequency command and four quick
		// presses open its dialog.
		prefFreq.setOnTouchListener(freqCodeOnTouch);
		prefFreq.setLayoutResource(R.layout.layout_pre_pre);
		pScreen.addPreference(prefFreq);
		
		prefAutoCode = new MyPreference(this);
		prefAutoCode.setKey("auto_code");
		prefAutoCode.setTitle(R.string.auto_code);
		prefAutoCode.setSummary(R.string.auto_code_desc);
		prefAutoCode.setOnPreferenceClickListener(this);
		prefAutoCode.setLayoutResource(R.layout.layout_pre_pre);
		pScreen.addPreference(prefAutoCode);
		
		prefShakeCode = new MyPreference(this);
		prefShakeCode.setKey("shake_code");
		prefShakeCode.setTitle(R.string.shake_code);
		prefShakeCode.setSummary(R.string.shake_code_desc);
		prefShakeCode.setOnPreferenceClickListener(this);
		prefShakeCode.setLayoutResource(R.layout.layout_pre_pre);
		pScreen.addPreference(prefShakeCode);
		
		prefBrandLogo = new MyPreference(this);
		prefBrandLogo.setKey("brand_logo");
		prefBrandLogo.setTitle(R.string.brand_logo);
		prefBrandLogo.setSummary(R.string.summ_brand_logo);
		prefBrandLogo.setOnPreferenceClickListener(this);
		prefBrandLogo.setLayoutResource(R.layout.layout_pre_pre);
		pScreen.addPreference(prefBrandLogo);
	}

	/**
	 * Runs from onPause, so the entries added after the password vanish whenever the screen leaves
	 * the foreground and the version taps must be repeated.
	 */
	private void removeCodeMenu() {
		// The flag is also true while the admin dialog is open, before addCodeMenu() has run, so
		// the entries are removed only when they are on the screen.
		if (showCodeMenu && findPreference("lock_code") != null) {
			showCodeMenu = false;
			PreferenceScreen pScreen = getPreferenceScreen();
			pScreen.removePreference(prefSendCodeDuration);
			pScreen.removePreference(prefLock);
			pScreen.removePreference(prefUnlock);
			pScreen.removePreference(prefMute);
			pScreen.removePreference(prefFindCar);
			pScreen.removePreference(prefFreq);
			pScreen.removePreference(prefAutoCode);
			pScreen.removePreference(prefShakeCode);
			pScreen.removePreference(prefBrandLogo);
		}
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences pref,
			final String param) {
		LogUtil.log(TAG + " onSharedPreferenceChanged param:" + param);
		if ("auto_unlock".equals(param)) {
			boolean autoUnlock = pref.getBoolean(param, false);
			LogUtil.log(TAG + " onSharedPreferenceChanged autoLock:" + autoUnlock + ",param:" + param);
			// Keep the checkbox in step with the stored value.
			autoUnlockPre.setChecked(autoUnlock);
			if (autoUnlock) {
				// The interval dialog is shown only while the activity is alive.
				if(ActivityUtil.isActivityAlive(this)){
					int defVal = PreferenceManager.getDefaultSharedPreferences(this).getInt("send_cmd_interval", Constant.DEF_SEND_CMD_INTERVAL);
					final EditText et = new EditText(SettingActivity.this);
					et.setText(String.valueOf(defVal));
					et.setMaxLines(1);
					et.setInputType(InputType.TYPE_CLASS_NUMBER);
					// The length filter caps the interval at two characters, so the numeric entry
					// holds at most 99.
					et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
					et.setSelection(et.length());
					final AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this)
					.setTitle(R.string.summ_auto_unlock)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(et)
					.setPositiveButton(android.R.string.ok, null)
					.setNegativeButton(android.R.string.cancel, null)
					.create();
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					// The buttons are fetched after show() because getButton returns null before
					// then; replacing their listeners keeps the dialog open when the input is
					// empty.
					dialog.show();
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String inputVal = et.getText().toString();
							if(!TextUtils.isEmpty(inputVal)){
								dialog.dismiss();
								// Unchecking shake-lock writes its preference and re-enters this
								// listener, which tells AppService shake-lock is off before
								// auto-lock is started below.
								shakePre.setChecked(false);
								int val = Integer.valueOf(inputVal);
								PreferenceManager.getDefaultSharedPreferences(SettingActivity.this).edit().putInt("send_cmd_interval", val).commit();
								Intent autoLock = new Intent(SettingActivity.this, AppService.class);
								autoLock.setAction("action_auto_lock");
								autoLock.putExtra("auto_unlock", autoUnlockPre.isChecked());
								startService(autoLock);
							}else{
								Toast.makeText(SettingActivity.this, getString(R.string.send_cmd_interval_err), Toast.LENGTH_SHORT).show();
							}
						}
					});
					dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Unchecking writes false, which re-enters this method and takes the
							// else branch, so AppService is told auto-unlock is off.
							autoUnlockPre.setChecked(false);
						}
					});
				}
			} else {
				Intent autoLock = new Intent(this, AppService.class);
				autoLock.setAction("action_auto_lock");
				autoLock.putExtra("auto_unlock", autoUnlockPre.isChecked());
				startService(autoLock);
			}
		} else if("shake_lock".equals(param)){
			boolean shakeLock = pref.getBoolean(param, false);
			if(shakeLock){
				// Switches auto-unlock off; that write re-enters this method, which tells
				// AppService auto-unlock is off.
				autoUnlockPre.setChecked(false);
				if(ActivityUtil.isActivityAlive(this)){
					// The stored level index preselects the matching item of the shake_level
					// array.
					int defPos = pref.getInt("shake_level_index", Constant.DEF_SHAKE_LEVEL_INDEX);
					String [] items = getResources().getStringArray(R.array.shake_level);
					final AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this).setTitle(R.string.title_shake_dialog)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(items, defPos, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Picking an item is the only way out, as the dialog cannot be
							// cancelled; the index is saved before AppService gets the shake
							// state.
							pref.edit().putInt("shake_level_index", which).commit();
							dialog.dismiss();
							Intent shakeLock = new Intent(SettingActivity.this, AppService.class);
							shakeLock.setAction("action_shake_lock");
							shakeLock.putExtra("shake_lock", shakePre.isChecked());
							startService(shakeLock);
						}
					}).create();
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			}else{
				Intent service = new Intent(this, AppService.class);
				service.setAction("action_shake_lock");
				service.putExtra("shake_lock", shakePre.isChecked());
				startService(service);
			}
		}
	}

	/**
	 * Set from the fourth version tap while the password dialog is open and while the extra
	 * entries are shown, which stops further taps from opening another dialog; a cancel or wrong
	 * password clears it.
	 */
	private boolean showCodeMenu;

	@Override
	public boolean onPreferenceClick(Preference preference) {
		final String prefKey = preference.getKey();
		if ("app_ver".equals(prefKey)) {
			// Each tap cancels the pending reset and reposts it below, so taps count together only
			// while each comes within 3000 ms of the one before.
			handler.removeCallbacks(clearCounterTask);
			appVerClickCount++;
			LogUtil.log(TAG + " onPreferenceClick appver count:"
					+ appVerClickCount + ",showCodeMenu:" + showCodeMenu);
			// Four taps each under 3 s apart reach 4 and open the dialog; a pause of 3 s between
			// taps resets the count to 0 first.
			if (appVerClickCount >= 4 && !showCodeMenu) {
				showCodeMenu = true;
				appVerClickCount = 0;
				final EditText et = new EditText(SettingActivity.this);
				et.setText("");
				et.setHint(R.string.hint_pwd);
				et.setMaxLines(1);
				et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				et.setTransformationMethod(new PasswordTransformationMethod());
				et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
				et.setSelection(et.length());
				final AlertDialog dialog = new AlertDialog.Builder(
						SettingActivity.this)
						.setTitle(R.string.admin_dialog_title)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(et)
						.setPositiveButton(android.R.string.ok, null)
						.setNegativeButton(android.R.string.cancel, null)
						.create();
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				// Overriding the button after show() keeps the dialog open on a wrong entry so the
				// user can retry.
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String pwd = et.getText().toString();
								// Only the exact expected string adds the entries; any other input
								// leaves the dialog open and shows an error toast.
								if ("112233".equals(pwd)) {
									showCodeMenu = true;
									dialog.dismiss();
									addCodeMenu();
								} else {
									showCodeMenu = false;
									Toast.makeText(
											SettingActivity.this,
											getString(R.string.tips_pwd_err),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showCodeMenu = false;
					}
				});
			} 
			handler.postDelayed(clearCounterTask, 3000);
		} else{
			// Every other key, including those of the extra entries, opens an InputDialog for that
			// key; the field holds only the latest dialog.
			inputDialog = new InputDialog(this, prefKey);
			inputDialog.showDialog();
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.log(TAG + " onPause----------");
		// Removing here ends access to the extra entries each time the screen is paused.
		removeCodeMenu();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.log(TAG + " onDestroy----------");
	}

	/**
	 * Shared by both touch listeners, so a press on either entry cancels a stop pending from the
	 * other.
	 */
	private Runnable stopSendTask = new Runnable() {

		@Override
		public void run() {
			bleHelper.stopSend();
		}
	};
	/**
	 * Resets both tap counters together, so a pending reset posted by one entry also clears the
	 * other's count.
	 */
	private Runnable clearCounterTask = new Runnable() {
		
		@Override
		public void run() {
			appVerClickCount = 0;
			freqCodeClickCount = 0;
		}
	};
	
	/**
	 * Presses on the frequency entry since the last reset; each must follow the previous within
	 * 1000 ms to keep counting.
	 */
	private int freqCodeClickCount = 0;
	private long freqCodeStartTouchTime = 0;
	private View.OnTouchListener freqCodeOnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				LogUtil.log(TAG + " freqCode down----------");
				v.setBackgroundResource(R.drawable.list_item_press);
				freqCodeStartTouchTime = System.currentTimeMillis();
				handler.removeCallbacks(stopSendTask);
				handler.removeCallbacks(clearCounterTask);
				freqCodeClickCount ++;
				// The fourth quick press opens the frequency dialog instead of sending; presses at
				// 0, 600, 1200 and 1800 ms reach 4, while a gap of 1000 ms or more resets the
				// count.
				if(freqCodeClickCount >= 4){
					freqCodeClickCount = 0;
					inputDialog = new InputDialog(SettingActivity.this,
							"freq_code");
					inputDialog.showDialog();
				}else{
					byte cmd = PhoneUtil.getCmd("freq_code");
					bleHelper.startSend(cmd, true);
				}
				handler.postDelayed(clearCounterTask, 1000);
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				LogUtil.log(TAG + " freqCode up--------");
				v.setBackgroundResource(R.drawable.transparent);
				// Same minimum-duration rule as the study-code release; after a press that opened
				// the dialog nothing was sent, yet the stop is still scheduled or run.
				long sendDuration = Constant.getSendCodeDuration(SettingActivity.this);
				long touchDuration = System.currentTimeMillis() - freqCodeStartTouchTime;
				if (touchDuration < sendDuration) {
					handler.postDelayed(stopSendTask, sendDuration - touchDuration);
				}else{
					bleHelper.stopSend();
				}
				break;
			}
			return true;
		}
	};
}
