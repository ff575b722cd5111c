/*
 * Robolectric tests of the Setting tab and the AppService it drives. Each test starts with
 * Bluetooth on, the main screen, the started service, and SettingActivity built from the tab2
 * spec. Preferences are found by key through the list adapter. click uses performItemClick and
 * drains the looper; press sends a touch down and up, then hands over the service starts it
 * caused. Assertions read toasts, dialogs, default shared preferences, counted broadcasts and the
 * last advertisement.
 */
package com.aldevo.appcontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.aldevo.iremote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The Setting tab, opened from the main screen, and the service it drives. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private Context app;
	private BluetoothAdapter adapter;
	private MainActivity main;
	private AppService service;
	/**
	 * Kept so tests can pause and resume the same SettingActivity.
	 */
	private ActivityController<SettingActivity> controller;
	private SettingActivity setting;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		adapter = Phone.setUp(true);
		main = Robolectric.setupActivity(MainActivity.class);
		service = Phone.startService();
		controller = Robolectric.buildActivity(SettingActivity.class, tab("tab2")).setup();
		setting = controller.get();
	}

	private Intent tab(String tag) {
		return shadowOf(shadowOf(main.tabHost).getSpecByTag(tag)).getContentAsIntent();
	}

	/**
	 * Linear search of the list adapter's items by preference key. A key that is not shown fails
	 * the test, with the key as the message.
	 */
	private int position(String key) {
		ListAdapter rows = setting.getListView().getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (key.equals(((Preference) rows.getItem(i)).getKey())) {
				return i;
			}
		}
		throw new AssertionError(key);
	}

	private void click(String key) {
		// Clicks by position with a null view, then runs pending looper work so dialogs are ready.
		setting.getListView().performItemClick(null, position(key), 0);
		ShadowLooper.idleMainLooper();
	}

	private View row(String key) {
		// Builds a fresh row view from the adapter, so no layout of the list is needed.
		return setting.getListView().getAdapter().getView(position(key), null, setting.getListView());
	}

	private void press(View row) {
		Phone.touch(row, MotionEvent.ACTION_DOWN);
		Phone.touch(row, MotionEvent.ACTION_UP);
		// Forwards the service starts made by the touches, so their effect shows before the next
		// assertion.
		Phone.deliver(service);
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	@Test
	public void autoUnlockSendsTheAutoCodeEveryIntervalUntilUnticked() {
		click("auto_unlock");
		// An empty interval is expected to be refused with a toast and to leave the dialog open.
		AlertDialog dialog = Phone.enter("");
		assertEquals(app.getString(R.string.send_cmd_interval_err), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		// With 5 entered, the first send uses command 0xE0 and is stopped by 500 ms. At 500 + 4500
		// = 5000 ms a second start-send follows.
		Phone.enter("5");
		Phone.deliver(service);
		assertEquals(1, Phone.sent(AppService.ACTION_START_SEND));
		assertArrayEquals(Phone.payload(0xE0), Phone.advertised(adapter));
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(1, Phone.sent(AppService.ACTION_STOP_SEND));
		ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
		assertEquals(2, Phone.sent(AppService.ACTION_START_SEND));

		// The second send, started at 5000 ms, is still running, so unticking gives the second
		// stop-send. Ten more seconds bring no new start-send.
		click("auto_unlock");
		Phone.deliver(service);
		assertEquals(2, Phone.sent(AppService.ACTION_STOP_SEND));
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(2, Phone.sent(AppService.ACTION_START_SEND));
	}

	@Test
	public void twoShakesAtTheLevelWithinTheWindowSendTheShakeCode() {
		click("shake_lock");
		// Item 0 is expected to store shake_level_index 0; getInt's default of 1 makes the check
		// fail if nothing was stored.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Phone.deliver(service);
		assertEquals(0, prefs().getInt("shake_level_index", 1));

		// Samples come 200 ms apart, except for 1600 ms of extra idle time, so the two 25s are
		// 1800 ms apart. No send is expected up to the 5. The 20, 400 ms after the second 25, is
		// expected to send once.
		Phone.shake(25);
		ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
		Phone.shake(25);
		Phone.shake(5);
		assertEquals(0, Phone.sent(AppService.ACTION_START_SEND));
		Phone.shake(20);
		assertEquals(1, Phone.sent(AppService.ACTION_START_SEND));
		assertArrayEquals(Phone.payload(0xD0), Phone.advertised(adapter));
		// The shake send is expected to vibrate once for 300 ms.
		assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void holdingStudyCodeSendsItWithTheEnteredPhoneIdentity() {
		click("phone_identity");
		// The five entered bytes replace the phone's own identity in the payload for 0x17, which
		// is seen at the press itself.
		Phone.enter("0x01,0x02,0x03,0x04,0x05");
		View row = row("study_code");
		Phone.touch(row, MotionEvent.ACTION_DOWN);
		assertArrayEquals(Phone.payload(new byte[] { 1, 2, 3, 4, 5 }, 0x17), Phone.advertised(adapter));
		Phone.touch(row, MotionEvent.ACTION_UP);
		// The release does not stop the send at once; 300 ms of looper time later, one stop-send
		// has gone out.
		assertEquals(0, Phone.sent(AppService.ACTION_STOP_SEND));
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(1, Phone.sent(AppService.ACTION_STOP_SEND));

		click("phone_identity");
		// With seven bytes entered, the payload still carries bytes 1 to 5, as before.
		Phone.enter("0x01,0x02,0x03,0x04,0x05,0x06,0x07");
		Phone.touch(row, MotionEvent.ACTION_DOWN);
		assertArrayEquals(Phone.payload(new byte[] { 1, 2, 3, 4, 5 }, 0x17), Phone.advertised(adapter));
	}

	@Test
	public void carNumberIsSavedUpperCasedAndMayNotBeEmpty() {
		click("car_num");
		// ab123 is stored as AB123. An empty entry keeps the dialog open, with the empty-value
		// toast naming the car number.
		Phone.enter("ab123");
		assertEquals("AB123", prefs().getString("car_num", null));
		click("car_num");
		assertTrue(Phone.enter("").isShowing());
		assertEquals(app.getString(R.string.tips_code_empty, app.getString(R.string.car_num)),
				ShadowToast.getTextOfLatestToast());
	}

	private void clickVersion(int times) {
		for (int i = 0; i < times; i++) {
			click("app_ver");
		}
	}

	@Test
	public void theAdminPasswordOpensTheCodeMenuUntilPause() {
		// The summary is expected to be 1.0 followed by the release label.
		assertEquals("1.0 " + app.getString(R.string.app_ver_release),
				setting.findPreference("app_ver").getSummary());
		// Four quick taps open the password dialog, as the frequency test shows. Here a 3 s gap
		// splits the taps into 3 + 3, and no dialog appears until the fourth tap after the gap.
		clickVersion(3);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		clickVersion(3);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		clickVersion(1);
		// The password dialog is expected to stay usable across a pause and resume.
		controller.pause().resume();
		// A wrong password gives the error toast and keeps lock_code hidden; the accepted one adds
		// lock_code to the screen.
		Phone.enter("123456");
		assertEquals(app.getString(R.string.tips_pwd_err), ShadowToast.getTextOfLatestToast());
		assertNull(setting.findPreference("lock_code"));
		Phone.enter("112233");
		assertNotNull(setting.findPreference("lock_code"));

		// A duration of 40 is refused with a toast and keeps the dialog open. 1000 closes it and
		// is stored as the string "1000".
		click("send_code_duration");
		assertTrue(Phone.enter("40").isShowing());
		assertEquals(app.getString(R.string.send_code_duration_err), ShadowToast.getTextOfLatestToast());
		assertFalse(Phone.enter("1000").isShowing());
		assertEquals("1000", prefs().getString("send_code_duration", null));

		// A name containing '/' is refused. A name with a space and '-' is accepted and becomes
		// the title of a newly built control screen.
		click("brand_logo");
		assertTrue(Phone.enter("My/Car").isShowing());
		assertEquals(app.getString(R.string.brand_logo_err), ShadowToast.getTextOfLatestToast());
		Phone.enter("Mon Auto-2");
		ControlActivity control = Robolectric.buildActivity(ControlActivity.class, tab("tab1")).setup().get();
		assertEquals("Mon Auto-2", ((TextView) control.findViewById(R.id.tv_title)).getText().toString());

		// Pausing the screen is expected to hide the admin rows again.
		controller.pause();
		assertNull(setting.findPreference("lock_code"));
	}

	@Test
	public void theFourthQuickFrequencyPressOpensItsDialogInsteadOfSending() {
		clickVersion(4);
		AlertDialog admin = Phone.enter("112233");
		View row = row("freq_code");
		// Three presses, 400 ms apart, each send 0x14 and open no dialog, so the admin dialog
		// stays the latest.
		for (int i = 0; i < 3; i++) {
			press(row);
			ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		}
		assertEquals(3, Phone.sent(AppService.ACTION_START_SEND));
		assertArrayEquals(Phone.payload(0x14), Phone.advertised(adapter));
		assertSame(admin, ShadowAlertDialog.getLatestAlertDialog());
		// A fourth press 400 ms after the third sends nothing and opens the frequency code dialog.
		press(row);
		assertEquals(3, Phone.sent(AppService.ACTION_START_SEND));
		assertEquals(app.getString(R.string.hint_code_, app.getString(R.string.freq_code)),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void bluetoothOffReleasesAdvertisingAndOnBringsItBack() {
		// Once started, the service is expected to run in the foreground and hold a wake lock.
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		ShadowLooper.idleMainLooper();
		// After a STATE_OFF broadcast, a study-code press is expected to send nothing.
		press(row("study_code"));
		assertEquals(0, Phone.sent(AppService.ACTION_START_SEND));
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		ShadowLooper.idleMainLooper();
		// After a STATE_ON broadcast, the next press is expected to send once.
		press(row("study_code"));
		assertEquals(1, Phone.sent(AppService.ACTION_START_SEND));
	}
}
