/*
 * Shows the remote-control screen, where five buttons each send one command byte through BleHelper
 * while held, with a sound and a short light flash, and two icons show Bluetooth power and send
 * state. Each press goes through touchListener. ACTION_DOWN cancels any pending stop, stops the
 * current send and starts the new one. ACTION_UP or ACTION_CANCEL either stops at once or
 * schedules stopSendTask on handler, so every send lasts at least the configured duration. The
 * receiver is registered in onResume and removed in onPause, and it updates the icons from system
 * Bluetooth broadcasts and from the action_start_send and action_stop_send broadcasts. playSound
 * and stopPlaySound share the cacheSound list and one MediaPlayer, which is created in onCreate
 * and released in onDestroy.
 */
package com.aldevo.appcontrol;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldevo.appcontrol.bluetooth.BleHelper;
import com.aldevo.appcontrol.util.ActivityUtil;
import com.aldevo.appcontrol.util.Constant;
import com.aldevo.appcontrol.util.LogUtil;
import com.aldevo.appcontrol.util.PhoneUtil;
import com.aldevo.iremote.R;

import java.util.ArrayList;

public class ControlActivity extends Activity {
	private static final String TAG = ControlActivity.class.getSimpleName();

	private ImageView ivSignal, ivBtState;// 信号图标和蓝牙状态图标
	private ImageView ivWeiXiang, ivFindCar, ivLock, ivUnlock, ivMute;
	private TextView tvTitle;
    private SharedPreferences mSetting;
    private MediaPlayer mediaPlayer;
	
	private View vLight;
	private View vCarBg;

	private BleHelper bleHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_control);
		
		// One player serves every sound. playSound resets it before each new source, so a new
		// sound cuts off the one before it.
		mediaPlayer = new MediaPlayer();
        mSetting = PreferenceManager.getDefaultSharedPreferences(this);
		bleHelper = BleHelper.getInstance(this);
		

		tvTitle = findViewById(R.id.tv_title);
		ivSignal = findViewById(R.id.iv_signal);
		ivBtState = findViewById(R.id.iv_bt);
		vLight = findViewById(R.id.iv_light);
		vCarBg  = findViewById(R.id.iv_car_bg);

		ivWeiXiang = findViewById(R.id.iv_weix);
		ivFindCar = findViewById(R.id.iv_find_car);
		ivLock = findViewById(R.id.iv_lock);
		ivUnlock = findViewById(R.id.iv_unlock);
		ivMute = findViewById(R.id.iv_mute);

		ivWeiXiang.setOnClickListener(onClickListener);
		ivFindCar.setOnClickListener(onClickListener);
		ivLock.setOnClickListener(onClickListener);
		ivUnlock.setOnClickListener(onClickListener);
		ivMute.setOnClickListener(onClickListener);
		
		// All five buttons share one touch listener, which picks the command by comparing the view
		// it receives against each button field.
		ivWeiXiang.setOnTouchListener(touchListener);
		ivFindCar.setOnTouchListener(touchListener);
		ivLock.setOnTouchListener(touchListener);
		ivUnlock.setOnTouchListener(touchListener);
		ivMute.setOnTouchListener(touchListener);

		LogUtil.log(TAG + " onCreate----------");
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// When Bluetooth is off, the icon is set to the off state and the system enable dialog is
		// started; its answer comes back in onActivityResult under REQCODE_OPEN_BT. onResume runs
		// again after that dialog closes, so this check repeats.
		if (!bleHelper.isBluetoothOpen()) {
			initBtState(false);
			Intent intent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(intent, BleHelper.REQCODE_OPEN_BT);
		} else {
			initBtState(true);
		}
		String appName = PhoneUtil.getAppName();
		tvTitle.setText(appName);

		LogUtil.log(TAG + " onResume-----------");
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction("action_start_send");
		filter.addAction("action_stop_send");
		// This must stay paired with unregisterReceiver in onPause, because unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BleHelper.REQCODE_OPEN_BT) {
			// On that device RESULT_CANCELED is ignored, so the activity stays open. On any other
			// device a result other than RESULT_OK finishes the activity.
			if (PhoneUtil.isSamsungNote3() && resultCode == Activity.RESULT_CANCELED) {
				return;
			}
			if (resultCode == Activity.RESULT_OK) {
				return;
			}
			finish();
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// A missing extra reads as 0, which matches no state and falls to default. Only
				// STATE_ON and STATE_OFF change the icon; the turning states leave it as it is.
				int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				switch (blueState) {
					case BluetoothAdapter.STATE_TURNING_ON:// 蓝牙正在打开
						break;
					case BluetoothAdapter.STATE_ON:// 蓝牙已打开
						initBtState(true);
						LogUtil.log(TAG + " onReceive bluetooth on---------------");
						break;
					case BluetoothAdapter.STATE_TURNING_OFF:// 蓝牙正在关闭
						break;
					case BluetoothAdapter.STATE_OFF:// 蓝牙已关闭
						initBtState(false);
						LogUtil.log(TAG + " onReceive bluetooth off-------------");
						break;
					default:
						break;
				}
			}else if("action_start_send".equals(action)){
				initSignalView(R.drawable.iv_signal2);
			}else if("action_stop_send".equals(action)){
				initSignalView(R.drawable.iv_signal1);
			}
		}
	};

	
	/**
	 * Set on each ACTION_DOWN and read on the next ACTION_UP. One field serves all five buttons,
	 * so pressing a second button before releasing the first replaces the start time.
	 */
	private long startTouchTime = 0;
	
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				
				Intent downIntent = new Intent(ControlActivity.this,AppService.class);
				downIntent.setAction("pause_down_auto_lock");
				// Tells AppService a button is down; the matching pause_up_auto_lock action is
				// sent on release or cancel.
				startService(downIntent);
				
				// Removing stopSendTask first keeps a delayed stop left over from the last release
				// from cutting off the send started below, and stopSend ends any send still
				// running before the new command begins.
				startTouchTime = System.currentTimeMillis();
				handler.removeCallbacks(stopSendTask);
				bleHelper.stopSend();
				
				// Each button reads its command byte from PhoneUtil.getCmd under its own key, and
				// all five pass true as the second startSend argument.
				if (v == ivLock) {
					// 锁车
					byte cmd = PhoneUtil.getCmd("lock_code");
					bleHelper.startSend(cmd,true);
					playSound(R.raw.bi_lock, 1, 1);
					flashLight();
				}else if (v == ivUnlock) {
					// 解锁
					byte cmd = PhoneUtil.getCmd("unlock_code");
					bleHelper.startSend(cmd,true);
					playSound(R.raw.bibi_unlock, 1, 1);
					flashLight();
				}else if (v == ivWeiXiang) {
					// 尾箱
					byte cmd = PhoneUtil.getCmd("tailbox_code");
					bleHelper.startSend(cmd,true);
					flashLight();
					// The trunk sound is queued 2500 ms ahead and removed again on release, so it
					// plays only if the trunk button is held for at least 2.5 s.
					handler.removeCallbacks(playWeiXiangSoundTask);
					handler.postDelayed(playWeiXiangSoundTask, 2500);
				}else if (v == ivFindCar) {
					// 找车
					byte cmd = PhoneUtil.getCmd("find_car_code");
					bleHelper.startSend(cmd,true);
					flashLight();
				}else if (v == ivMute) {
					// 静音
					byte cmd = PhoneUtil.getCmd("mute_code");
					bleHelper.startSend(cmd,true);
					flashLight();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				Intent upIntent= new Intent(ControlActivity.this,AppService.class);
				upIntent.setAction("pause_up_auto_lock");
				startService(upIntent);
				
				LogUtil.log(TAG + " onTouch up------");
				if(v == ivWeiXiang){
					handler.removeCallbacks(playWeiXiangSoundTask);
				}
				// This enforces a minimum send time. For example, with a 1000 ms duration and a
				// 300 ms touch, stopSendTask is posted to run 700 ms later; a touch of 1000 ms or
				// more stops the send at once.
				long defaultDuration = Constant.getSendCodeDuration(ControlActivity.this);
				long endTouchTime = System.currentTimeMillis();
				long touchDuration = endTouchTime - startTouchTime;
				if(touchDuration < defaultDuration){
					handler.postDelayed(stopSendTask, defaultDuration - touchDuration);
				}else{
					bleHelper.stopSend();
				}
				break;
			}
			// Returning false leaves the event unconsumed, so the view's own touch handling,
			// including its click listener, still runs.
			return false;
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
		}
	};

	/**
	 * The no-argument Handler binds to the looper of the creating thread, which is the main thread
	 * for an activity field. handleMessage adds nothing, and the handler is used only for
	 * postDelayed and removeCallbacks.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * Posted from ACTION_UP when the touch was shorter than the send duration, and removed again
	 * on the next ACTION_DOWN.
	 */
	private Runnable stopSendTask = new Runnable() {
		@Override
		public void run() {
			bleHelper.stopSend();
		}
	};

	private Runnable playWeiXiangSoundTask = new Runnable() {
		@Override
		public void run() {
			playSound(R.raw.trunk, 1, 1);
		}
	};
	
		

	private void startAnim() {
	}
	
	/**
	 * Shows the light and car background overlays for 200 ms. The hide step is skipped if the
	 * activity is no longer alive by then.
	 */
	private void flashLight(){
		vLight.setVisibility(View.VISIBLE);
		vCarBg.setVisibility(View.VISIBLE);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (ActivityUtil.isActivityAlive(ControlActivity.this)) {
					vLight.setVisibility(View.GONE);
					vCarBg.setVisibility(View.GONE);
				}
			}
		}, 200);
	}

	private void initBtState(boolean open) {
		if (open) {
			ivBtState.setImageResource(R.drawable.iv_bt2);
		} else {
			ivBtState.setImageResource(R.drawable.iv_bt1);
		}
	}
	
	private void initSignalView(int iconSignal){
		ivSignal.setImageResource(iconSignal);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);

		LogUtil.log(TAG + " onPause-----------");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		mediaPlayer.release();
		mediaPlayer = null;

		LogUtil.log(TAG + " onDestroy-----------");
	}
	
	/**
	 * count is the current play number and repeatCount is the total. For playSound(id, 1, 3), the
	 * completion listener replays with count 2 and then 3, and at count 4 it clears cacheSound.
	 * The calls in this class pass 1 and 1, so each sound plays once and then the list is cleared.
	 */
	private void playSound(final int resId, final int count, final int repeatCount){
		try {
			// A first play of an id not in cacheSound stops whatever is playing and records the
			// id. A first play of an id already in cacheSound skips that and restarts through
			// reset. A repeat whose id has left cacheSound, because stopPlaySound cleared it,
			// returns without playing.
			if(count == 1 && !cacheSound.contains(resId)){
				stopPlaySound();
				cacheSound.add(resId);
			}else if(count > 1 && !cacheSound.contains(resId)){
				return;
			}
			LogUtil.log(TAG + " playSound resId:" + resId + ",count:" + count + ",repeat:" + repeatCount);
			// reset() returns the player to the idle state so setDataSource can be called again.
			// prepare() then loads the raw resource synchronously on the calling thread.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(ControlActivity.this, Uri.parse("android.resource://"
	                + getPackageName() + "/" + resId));
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            @Override
	            public void onCompletion(MediaPlayer mp) {
	            	if(cacheSound.contains(resId)){
	            		int tmpCount = count+1;
		            	if(tmpCount <= repeatCount){
		            		playSound(resId, tmpCount, repeatCount);
		            	}else{
		            		cacheSound.clear();
		            	}
	            	}
	            }
			});
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.log(TAG + " playSound err-------------:" + e.getMessage());
		}
	}
	
	/**
	 * Holds the id of the sound sequence now playing. A completion only starts a repeat while its
	 * id is still in the list.
	 */
	private ArrayList<Integer> cacheSound = new ArrayList<Integer>();
	private void stopPlaySound(){
		LogUtil.log(TAG + " stopPlaySound-------------");
		// The list is cleared only when something is actually playing, so a stop while idle leaves
		// it as it is.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			cacheSound.clear();
        }
	}
}
