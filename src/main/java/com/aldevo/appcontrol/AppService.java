/*
 * A foreground Android service that holds a partial wake lock and sends lock commands through
 * BleHelper in two ways: a periodic auto-unlock send that repeats every interval seconds while
 * taskRun is set, and a shake-triggered send driven by accelerometer readings. onCreate reads
 * preferences to decide whether to register the sensor and start the periodic task. It also
 * registers a receiver that releases or reinitialises advertising as Bluetooth turns off or on,
 * and posts an ongoing notification. onStartCommand handles action strings that switch auto-unlock
 * or shake on and off, pause and resume the periodic task, or push its next send back after a
 * manual user action. All scheduling goes through one Handler, and the flags taskRun, autoTaskRun,
 * shaking and shakeListening keep starts and registrations from being duplicated.
 */
package com.aldevo.appcontrol;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.aldevo.appcontrol.bluetooth.BleHelper;
import com.aldevo.appcontrol.bluetooth.CONNECTION_STATE;
import com.aldevo.appcontrol.bluetooth.CallbackData;
import com.aldevo.appcontrol.bluetooth.IBaseCallback;
import com.aldevo.appcontrol.util.Constant;
import com.aldevo.appcontrol.util.LogUtil;
import com.aldevo.appcontrol.util.PhoneUtil;
import com.aldevo.appcontrol.util.VibrateHelper;
import com.aldevo.iremote.R;

public class AppService extends Service {
	private static final String TAG = AppService.class.getSimpleName();
	public static final String ACTION_AUTO_LOCK = "action_auto_lock";
	public static final String ACTION_START_SEND = "action_start_send";
	public static final String ACTION_STOP_SEND = "action_stop_send";
	public static final String ACTION_SHAKE_LOCK = "action_shake_lock";
	public static final String ACTION_PAUSE_DOWN_AUTO_LOCK = "pause_down_auto_lock";
	public static final String ACTION_PAUSE_UP_AUTO_LOCK = "pause_up_auto_lock";
	public static final String ACTION_OPT_FROM_USER = "opt_from_user";// 用户手动开锁关锁，影响定时发送的广播时间间隔
	private static final short OPEN_LOCK_TIME = 2500;
	private static final int MAX_RSSI_NEAR = 85;
	private static final int MIN_RSSI_NEAR = 83;
	private static final int MAX_RSSI_MID = 88;
	private static final int MIN_RSSI_MID = 86;
	private static final int MAX_RSSI_FAR = 92;
	private static final int MIN_RSSI_FAR = 90;
	private static final int SHAKE_SPEED_MAX = 20;
	private static final int SHAKE_SPEED_MID = 15;
	private static final int SHAKE_SPEED_MIN = 10;
	private static final int SHAKE_LEVEL_MAX = 30;
	private static final int SHAKE_LEVEL_MID = 25;
	private static final int SHAKE_LEVEL_MIN = 20;
	/**
	 * Seconds between periodic sends, read from "send_cmd_interval" and multiplied by 1000
	 * wherever it is posted, so 3 gives a 3000 ms delay.
	 */
	private int interval;
	private final IBinder mBinder = new LocalBinder();
	private SharedPreferences mSetting;
	/**
	 * True while the autoUnlockTask chain is scheduled; startDetectorTask and stopDetectorTask
	 * test it so they act at most once per state change.
	 */
	private boolean taskRun;
	/**
	 * Set by a pause only when the periodic task was running, so a later resume restarts the task
	 * only if it was interrupted.
	 */
	private boolean autoTaskRun;
	/**
	 * Set when a shake fires a send and cleared by countTimeoutTask, so further readings inside
	 * the 1.5 s window send nothing more.
	 */
	private boolean shaking;
	private MediaPlayer mediaPlayer;
	private int maxRssi;
	private int minRssi;
	private int shakeLevel;
	private int shakeSpeed;
	private int shakeCount;
	private Handler handler = new Handler();
	private BleHelper bleHelper;
	/**
	 * Starts the periodic send once the BLE link reports CONNECTED, but only if the auto_unlock
	 * preference is on and no chain is already running.
	 */
	private IBaseCallback callback = new IBaseCallback() {

		@Override
		public void onDataCallback(CallbackData data) {
		}

		@Override
		public void onBleStateChanged(CONNECTION_STATE state) {
			if (state == CONNECTION_STATE.CONNECTED) {
				boolean autoUnlock = mSetting.getBoolean("auto_unlock", false);
				if (autoUnlock && !taskRun) {
					startDetectorTask();
				}
			}
		}
	};
	private PowerManager.WakeLock wakeLock;
	private long sTime = 0;

	public class LocalBinder extends Binder {
		public AppService getService() {
			return AppService.this;
		}
	}

	private Runnable autoUnlockTask = new Runnable() {
		@Override
		public void run() {
			autoUnlock();
			// Each periodic send is stopped 500 ms after it starts, so with the default interval
			// of 3 s the advertiser is on about 0.5 s out of every 3 s. The stop carries this task
			// as its token, so pausing or stopping the task drops it and nothing else.
			handler.postAtTime(new Runnable() {

				@Override
				public void run() {
					bleHelper.stopSend();
				}
			}, this, SystemClock.uptimeMillis() + 500);
			// The task reposts itself, so the chain runs until a removeCallbacks call drops it.
			handler.postDelayed(this, interval * 1000);
		}
	};

	/**
	 * Only Bluetooth on/off changes act here: off releases the helper and on sets advertising up
	 * again, while the screen and connectivity branches only log or do nothing.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// The fallback 0 matches no case, so an intent without the extra is ignored.
				final int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				LogUtil.log(TAG + " onReceive ble sate changed-------------" + blueState);
				switch (blueState) {
				case BluetoothAdapter.STATE_OFF:
					bleHelper.release();
					LogUtil.log(TAG + " onReceive bluetooth off-------------");
					break;
				case BluetoothAdapter.STATE_ON:
					bleHelper.initBleAdvertise();
					break;
				}
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {// 亮屏幕
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {// 黑屏幕
				LogUtil.log(TAG + " onReceive screen off-------------");
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			}
		};
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The listener is registered before any task can start, so a later CONNECTED event reaches
		// the callback.
		bleHelper = BleHelper.getInstance(this);
		LogUtil.log(TAG + " onCreate ble open:" + bleHelper.isBluetoothOpen());
		if (bleHelper.isBluetoothOpen()) {
			bleHelper.initBleAdvertise();
		}
		bleHelper.registListener(callback);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSetting = PreferenceManager.getDefaultSharedPreferences(this);
		mediaPlayer = new MediaPlayer();
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// Acquired here and released only in onDestroy, so the CPU keeps running the handler's
		// timed sends while the screen is off.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
		wakeLock.acquire();
		// 应用初启动，注册摇一摇感应器
		boolean autoUnlock = mSetting.getBoolean("auto_unlock", false);
		boolean shakeLock = mSetting.getBoolean("shake_lock", false);
		// The accelerometer is needed if either feature is on, since onSensorChanged itself checks
		// shake_lock before acting.
		if (!autoUnlock && !shakeLock) {
			unregistSensorIfNeed();
		} else {
			registSensorIfNeed();
			if (autoUnlock) {// 启动时如果需要开启自动解锁，就直接启动定时发送，若不需要开启自动解锁，就不启动定时发送
				interval = mSetting.getInt("send_cmd_interval", Constant.DEF_SEND_CMD_INTERVAL);
				startDetectorTask();
			}
		}
		IntentFilter filter = new IntentFilter();
		// 监听蓝牙开关、屏幕和网络状态改变
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, filter);
		// 创建使界面常驻后台的notification
		Notification.Builder builder = new Notification.Builder(this);
		builder.setContentTitle(getString(R.string.app_name));
		builder.setContentText(getString(R.string.title_ZuoDunCarBTRunning, getString(R.string.app_name)));
		builder.setSmallIcon(R.drawable.ic_lancher);
		builder.setWhen(System.currentTimeMillis());
		builder.setPriority(Notification.PRIORITY_MAX);
		Notification tipsNotifi = builder.build();

		tipsNotifi.flags = Notification.FLAG_ONGOING_EVENT;// 设置不能被滑动删除
		tipsNotifi.flags |= Notification.FLAG_NO_CLEAR;// 设置不能被删除
		tipsNotifi.flags |= Notification.FLAG_FOREGROUND_SERVICE; // 设置前台的
																	// Notification
		// 启动该service作为前台服务
		startForeground(100, tipsNotifi);
		// The stored indices 0 to 2 pick the RSSI bounds and the shake threshold; for example, the
		// medium shake index 1 gives a threshold of 25.
		int distanceIndex = mSetting.getInt("auto_index", Constant.DEF_AUTO_DISTANCE_INDEX);
		getRssiRangeFromIndex(distanceIndex);
		int shakeLevelIndex = mSetting.getInt("shake_level_index", Constant.DEF_SHAKE_LEVEL_INDEX);// 摇一摇默认配置中等
		getShakeLevelFromIndex(shakeLevelIndex);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_AUTO_LOCK.equals(action)) {
				// The new switch values come in as extras, not from preferences, so the caller
				// must pass both auto_unlock and shake_lock.
				boolean autoLock = intent.getBooleanExtra("auto_unlock", false);
				interval = mSetting.getInt("send_cmd_interval", Constant.DEF_SEND_CMD_INTERVAL);
				LogUtil.log(TAG + " onStartCommand autoLock:" + autoLock + ",taskRun:" + taskRun + ",interval:"
						+ interval);
				// 打开自动解锁时立即发送，关闭时停止发送
				if (autoLock) {
					registSensorIfNeed();
					startDetectorTask();
				} else {
					bleHelper.stopSend();
					// The sensor stays registered when shake unlock is still on, because the same
					// listener serves both features.
					boolean shakeLock = intent.getBooleanExtra("shake_lock", false);
					if (!shakeLock) {
						unregistSensorIfNeed();
					}
					stopDetectorTask();
				}
			} else if (ACTION_PAUSE_DOWN_AUTO_LOCK.equals(action)) {
				// Pausing records whether the task was running, so a later resume restarts only
				// what the pause stopped.
				if (taskRun) {
					autoTaskRun = true;
					taskRun = false;
					// Drops the periodic send and its queued delayed stopSend; a pending shake
					// countTimeoutTask stays, so the shake window still ends.
					handler.removeCallbacks(autoUnlockTask);
					handler.removeCallbacksAndMessages(autoUnlockTask);
				} else {
					autoTaskRun = false;
				}
			} else if (ACTION_PAUSE_UP_AUTO_LOCK.equals(action)) {
				// autoTaskRun is not cleared here, but startDetectorTask's taskRun check still
				// keeps a second resume from posting a duplicate chain.
				if (autoTaskRun) {
					startDetectorTask();
				}
			} else if (ACTION_SHAKE_LOCK.equals(action)) {
				boolean shakeLock = intent.getBooleanExtra("shake_lock", false);
				LogUtil.log(TAG + " onStartCommand shakeLock:" + shakeLock + ",shakeListening:" + shakeListening);
				if (shakeLock) {
					int shakeLevelIndex = mSetting.getInt("shake_level_index", Constant.DEF_SHAKE_LEVEL_INDEX);
					getShakeLevelFromIndex(shakeLevelIndex);
					LogUtil.log(TAG
							+ " onStartCommand shakeLevelIndex:" + shakeLevelIndex + ",level:" + shakeLevel);
					registSensorIfNeed();
				} else {
					boolean autoUnlock = intent.getBooleanExtra("auto_unlock", false);
					if (!autoUnlock) {
						unregistSensorIfNeed();
					}
				}
			} else if (ACTION_OPT_FROM_USER.equals(action)) {
				// A manual user action resets the countdown, so the next periodic send comes a
				// full interval later.
				restartDetectorTaskIfNeed();
			}
		}
		return START_STICKY;
	}

	private SensorManager sensorManager;
	private boolean shakeListening;
	private static final int SPEED_THRESHOLD = 30;
	private static final int INTERVAL_TIME = 100;
	private float mLastX;
	private float mLastY;
	private float mLastZ;
	private long lastUpdateTime;

	private SensorEventListener sensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			long currentUpdateTime = System.currentTimeMillis();
			long timeInterval = currentUpdateTime - lastUpdateTime;
			// Readings closer than 100 ms to the last handled one are dropped entirely, including
			// for the stored last values.
			if (timeInterval > INTERVAL_TIME) {
				lastUpdateTime = currentUpdateTime;
				float[] values = event.values;
				float x = values[0]; // x轴方向的重力加速度，向右为正
				float y = values[1]; // y轴方向的重力加速度，向前为正
				float z = values[2]; // z轴方向的重力加速度，向上为正

				float deltaX = x - mLastX;
				float deltaY = y - mLastY;
				float deltaZ = z - mLastZ;

				mLastX = x;
				mLastY = y;
				mLastZ = z;
				// This is the length of the change vector per millisecond, times 100; a change of
				// length 3 over 150 ms gives 3 / 150 * 100 = 2.0.
				float speed = (float) (Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 100);
				boolean shakeLock = mSetting.getBoolean("shake_lock", false);
				if (shakeLock) {
					// Any one axis at or above shakeLevel counts; with level 25, an x reading of
					// 26 counts, while a phone lying still shows about 9.8 on one axis and does
					// not.
					if (Math.abs(x) >= shakeLevel || Math.abs(y) >= shakeLevel || Math.abs(z) >= shakeLevel) {
						shakeCount++;
						LogUtil.log(TAG
								+ " shake isLock:" + bleHelper.getLockStatus() + ",shakeLevel:" + shakeLevel
								+ ",shaking:" + shaking + ",count:" + shakeCount + ",x:" + Math.abs(x) + ",y:"
								+ Math.abs(y) + ",z:" + Math.abs(z) + ",delta:" + speed);
						// The first qualifying reading only arms or restarts the 1.5 s timeout, so
						// two readings must arrive before it fires to trigger a send. Once
						// shaking, later readings raise the count but do not reschedule, so the
						// window closes 1.5 s after the trigger.
						if (shakeCount >= 2) {
							if (!shaking) {
								shaking = true;
								VibrateHelper.vSimple(AppService.this, 300);
								playSound(R.raw.yaoyiyao);
								shakeUnLock();
								handler.removeCallbacks(countTimeoutTask);
								handler.postDelayed(countTimeoutTask, 1500);
							}
						} else {
							handler.removeCallbacks(countTimeoutTask);
							handler.postDelayed(countTimeoutTask, 1500);
						}
					} else {
						LogUtil.log(TAG
								+ " shake isLock:" + bleHelper.getLockStatus() + ",shakeLevel:" + shakeLevel
								+ ",shaking:" + shaking + ",count:" + shakeCount + ",x:" + Math.abs(x) + ",y:"
								+ Math.abs(y) + ",z:" + Math.abs(z) + ",delta:" + speed);
					}
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * The shakeListening flag keeps the listener from being registered twice, and it is set only
	 * when a SensorManager exists.
	 */
	private void registSensorIfNeed() {
		// 注册监听器
		if (!shakeListening && sensorManager != null) {
			shakeListening = true;
			sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * Any exception from unregistering is swallowed, and the flag is already cleared, so a later
	 * registSensorIfNeed can register again.
	 */
	private void unregistSensorIfNeed() {
		if (shakeListening) {
			shakeListening = false;
			if (sensorManager != null) {
				try {
					sensorManager.unregisterListener(sensorEventListener);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Index 2 gives 85/83, 1 gives 88/86 and 0 gives 92/90; any other index leaves the previous
	 * bounds, which start at zero.
	 */
	private void getRssiRangeFromIndex(int index) {
		switch (index) {
		case 2:
			maxRssi = MAX_RSSI_NEAR;
			minRssi = MIN_RSSI_NEAR;
			break;
		case 1:
			maxRssi = MAX_RSSI_MID;
			minRssi = MIN_RSSI_MID;
			break;
		case 0:
			maxRssi = MAX_RSSI_FAR;
			minRssi = MIN_RSSI_FAR;
			break;
		}
	}

	/**
	 * On the two models PhoneUtil singles out, only shakeLevel changes (18, 15 or 10) and
	 * shakeSpeed keeps its earlier value; any other index changes neither.
	 */
	private void getShakeLevelFromIndex(int index) {
		switch (index) {
		case 2:// 大
			if (PhoneUtil.isGioneeF5() || PhoneUtil.isHonorCAM()) {// 金立F5、荣耀CAM机型单独设置阈值
				shakeLevel = 18;
			} else {
				shakeLevel = SHAKE_LEVEL_MAX;
				shakeSpeed = SHAKE_SPEED_MAX;
			}
			break;
		case 1:// 中
			if (PhoneUtil.isGioneeF5() || PhoneUtil.isHonorCAM()) {// 金立F5、荣耀CAM机型单独设置阈值
				shakeLevel = SHAKE_LEVEL_MID - 10;
			} else {
				shakeLevel = SHAKE_LEVEL_MID;
				shakeSpeed = SHAKE_SPEED_MID;
			}
			break;
		case 0:// 小
			if (PhoneUtil.isGioneeF5() || PhoneUtil.isHonorCAM()) {// 金立F5、荣耀CAM机型单独设置阈值
				shakeLevel = SHAKE_LEVEL_MIN - 10;
			} else {
				shakeLevel = SHAKE_LEVEL_MIN;
				shakeSpeed = SHAKE_SPEED_MIN;
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(true);
		bleHelper.release();
		unregisterReceiver(mReceiver);
		wakeLock.release();
		mediaPlayer.release();
		stopDetectorTask();
		unregistSensorIfNeed();
		LogUtil.log(TAG + " onDestroy-----------");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Ends a shake window: it clears the count and the shaking flag and stops the shake send that
	 * shakeUnLock started.
	 */
	private Runnable countTimeoutTask = new Runnable() {
		@Override
		public void run() {
			shakeCount = 0;
			shaking = false;
			bleHelper.stopSend();
			LogUtil.log(TAG + " countTimeoutTask----------------");
		}
	};

	/**
	 * Unlike the periodic send, which is stopped after 500 ms, this send stays on until
	 * countTimeoutTask stops it 1.5 s later.
	 */
	private void shakeUnLock() {
		byte cmd = PhoneUtil.getCmd("shake_code");
		LogUtil.log(TAG + " shakeUnLock----------cmd:" + cmd);
		bleHelper.startSend(cmd, true);
	}

	private void startDetectorTask() {
		if (!taskRun) {
			taskRun = true;
			// The first send happens immediately and, like each later one, is stopped after
			// 500 ms; the task then repeats every interval seconds. The taskRun check keeps a
			// second start from posting a duplicate chain.
			autoUnlockTask.run();
		}
	}

	/**
	 * Only the next autoUnlockTask post is moved; a stopSend already queued with the task as its
	 * token still fires on time.
	 */
	private void restartDetectorTaskIfNeed() {
		if (taskRun) {
			handler.removeCallbacks(autoUnlockTask);
			handler.postDelayed(autoUnlockTask, interval * 1000);
		}
	}

	/**
	 * Uses the "auto_code" command, which differs from the shake path's "shake_code"; the 500 ms
	 * stop is scheduled by the caller, autoUnlockTask.
	 */
	private void autoUnlock() {
		byte cmd = PhoneUtil.getCmd("auto_code");
		bleHelper.startSend(cmd, false);
	}

	private void stopDetectorTask() {
		if (taskRun) {
			taskRun = false;
			bleHelper.stopSend();
			// Removes the periodic send and its pending stop; a shake window's countTimeoutTask
			// stays, so it still resets shaking and the count.
			handler.removeCallbacks(autoUnlockTask);
			handler.removeCallbacksAndMessages(autoUnlockTask);
		}
	}

	/**
	 * The single player is reset before each use and prepared synchronously. Any failure is only
	 * printed, so shakeUnLock still runs after a sound error.
	 */
	private void playSound(int resid) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + resid));
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
