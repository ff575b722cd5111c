/*
 * Singleton that encodes a command byte and the phone identity into a BLE advertisement, and keeps
 * lock-related flags for the rest of the app. initBleAdvertise must run first to obtain the
 * advertiser and its settings. startSend then builds the frame through BLEUtil.getRfPayload,
 * starts advertising and broadcasts action_start_send, and stopSend or release ends it. The
 * advertising flag allows only one advertisement at a time. Registered listeners receive
 * CallbackData through dataCallback, which is how a Bluetooth-off state is reported back to
 * callers of controlCar.
 */
package com.aldevo.appcontrol.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.aldevo.appcontrol.AppService;
import com.aldevo.appcontrol.util.BLEUtil;
import com.aldevo.appcontrol.util.Constant;
import com.aldevo.appcontrol.util.LogUtil;
import com.aldevo.appcontrol.util.PhoneUtil;
import com.aldevo.appcontrol.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class BleHelper {
    public static final int REQCODE_OPEN_BT = 0x100; // 打开蓝牙activity requestcode

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    private Context mContext;
    private SharedPreferences mSetting;
    private AdvertiseData myAdvertiseData;
    /**
     * Built once by initBleAdvertise and reused for every advertisement, while myAdvertiseData is
     * rebuilt on each startSend.
     */
    private AdvertiseSettings myAdvertiseSettings;
    /**
     * Null until initBleAdvertise gets an advertiser and again after release; startSend and
     * stopSend do nothing while it is null.
     */
    private BluetoothLeAdvertiser myAdvertiser;

    /**
     * Set true by startSend before advertising starts and cleared only by stopSend; onStartFailure
     * leaves it true, so after a failed start another startSend is ignored until stopSend runs.
     */
    private boolean advertising;

    private static final String TAG = BleHelper.class.getSimpleName();
    /**
     * Only logs the outcome; the same instance is passed to stopAdvertising, which is why it is
     * kept as a field.
     */
    private AdvertiseCallback myAdvertiseCallback = new AdvertiseCallback() {

        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            LogUtil.log(TAG + " Advertise start succeeds: " + settingsInEffect.toString());
        }

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            LogUtil.log(TAG + " Advertise start failed: " + errorCode);
        }

    };

    private static BleHelper instance;

    /**
     * Zero-length array used only as a monitor, for singleton creation and for the shake-flag
     * update in controlCar.
     */
    private static final byte[] mLock = new byte[0];

    /**
     * Starts at -1 and disconnect puts it back to -1; no other assignment appears in this class.
     */
    private byte lockStatus = -1;

    /**
     * Delivery order in dataCallback follows registration order; null entries are pruned there.
     */
    private ArrayList<IBaseCallback> mListeners = new ArrayList<IBaseCallback>();
    private boolean fromUser;

    /**
     * disconnect resets this to false and autoOpenLockValid to true.
     */
    private boolean isFromShake;
    private boolean autoOpenLockValid = true;

    public byte getLockStatus() {
        return lockStatus;
    }

    /**
     * Returns false without adding when an equal listener is already present; otherwise returns
     * the result of ArrayList.add, which is true.
     */
    public boolean registListener(IBaseCallback listener) {
        return !mListeners.contains(listener) ? mListeners.add(listener) : false;
    }

    public boolean unRegistListener(IBaseCallback listener) {
        return mListeners.remove(listener);
    }

    /**
     * Timeout 0 means Android advertises with no time limit. When Bluetooth is off the adapter can
     * return a null advertiser, so the field stays null and a later call retries, building the
     * settings again.
     */
    public void initBleAdvertise() {
        LogUtil.log(TAG + " initBleAdvertise myAdvertiser:" + myAdvertiser);

        if (myAdvertiser == null) {
            myAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
            myAdvertiseSettings = new AdvertiseSettings.Builder()
                    .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)// 设置广播模式
                    .setConnectable(true) // 设置蓝牙是否可连接
                    .setTimeout(0)// 设置蓝牙的广播时间
                    .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)// 设置蓝牙广播的发射功率
                    .build();
        }
    }

    /**
     * Does nothing unless initBleAdvertise has produced an advertiser and no advertisement is
     * running.
     */
    public void startSend(byte cmd, boolean fromUser) {

        if (myAdvertiser != null && myAdvertiseSettings != null && !advertising) {
            // Set before the asynchronous start so that a second call made meanwhile is rejected.
            advertising  = true;
            this.fromUser=fromUser;
            // The fixed address is written as hex text; spaces are stripped and each two-character
            // pair becomes one byte through StringUtil.str2Byte, so 10 characters give 5 bytes.
            String addressHex = "c0 c1 c2 c3 c4";
            addressHex = addressHex.replace(" ", "").toLowerCase();
            byte[] address = new byte[addressHex.length() / 2];
            for (int i = 0; i < address.length; i++) {
                address[i] = StringUtil.str2Byte(addressHex.substring(i * 2, (i + 1) * 2));
            }
            // ids is copied to the start of a 6-byte payload, and byte 5 is then set to cmd. With
            // more than 5 identity bytes the sixth is overwritten by cmd, and any further ones are
            // left out.
            byte[] ids = PhoneUtil.getPhoneIdentity();
            byte[] payload = new byte[6];
            // Fewer than 5 identity bytes leave the rest of the payload at zero, e.g. 3 identity
            // bytes leave payload[3] and payload[4] as 0.
            System.arraycopy(ids, 0, payload, 0, Math.min(ids.length, payload.length));
            payload[5] = cmd;
            LogUtil.log(TAG + " startSend address len:" + address.length + ",address:"
                    + Arrays.toString(address) + ",payload:" + Arrays.toString(payload));

            // Room for 3 preamble, 5 address, 6 payload and 2 CRC bytes: 5 + 6 + 5 = 16, exactly
            // the count getRfPayload writes out.
            byte[] rfPayload = new byte[address.length + payload.length + 5];
            BLEUtil.getRfPayload(address, address.length, payload, payload.length, rfPayload);

            LogUtil.log(TAG + " startSend PhoneIdentity len:" + ids.length + ",cmd:" + cmd
                    + ",data:" + Arrays.toString(rfPayload));

            // Advertise data
            myAdvertiseData = new AdvertiseData.Builder()
                    .addManufacturerData(0xFFF0, rfPayload)
                    .build();
            // The frame travels as manufacturer-specific data under identifier 0xFFF0; success or
            // failure arrives later on myAdvertiseCallback.
            myAdvertiser.startAdvertising(myAdvertiseSettings, myAdvertiseData, myAdvertiseCallback);

            // Sent as soon as startAdvertising is called, before its callback has reported success
            // or failure.
            Intent it = new Intent("action_start_send");
            mContext.sendBroadcast(it);

            // Sends started by the user also start AppService with action opt_from_user.
            if(fromUser){
                Intent service=new Intent(mContext,AppService.class);
                service.setAction("opt_from_user");
                mContext.startService(service);
            }
        }
    }

    /**
     * Acts only while advertising, so action_stop_send goes out at most once per started
     * advertisement.
     */
    public void stopSend() {

        if(advertising&&myAdvertiser != null){
            advertising=false;
            myAdvertiser.stopAdvertising(myAdvertiseCallback);

           Intent it=new Intent("action_stop_send");
            mContext.sendBroadcast(it);
        }
    }


    /**
     * Synchronized so deliveries happen one at a time; null listeners are removed through the
     * iterator, which avoids a ConcurrentModificationException during the loop.
     */
    protected synchronized void dataCallback(CallbackData cd) {
        LogUtil.log(TAG + " dataCallback:" + cd);
        if (mListeners.size() > 0) {
            for (Iterator<IBaseCallback> iterator = mListeners.iterator(); iterator.hasNext();) {
                IBaseCallback listener = iterator.next();
                if (listener != null) {
                    listener.onDataCallback(cd);
                } else {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Double-checked creation guarded by mLock, holding the application context so that no
     * activity outlives its screen. Later calls ignore their context argument.
     */
    public static BleHelper getInstance(Context context) {

        if (instance == null) {

            synchronized (mLock) {
                if (instance == null) {
                    instance = new BleHelper(context.getApplicationContext());
                }
            }

        }
        return instance;
    }

    /**
     * The context here is the application context passed by getInstance; getAdapter returns null
     * on a device without Bluetooth, which isBluetoothOpen allows for.
     */
    private BleHelper(Context context) {
        mContext = context;
        mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        mSetting = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public boolean isBluetoothOpen() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * Checks only for LE hardware, not whether Bluetooth is switched on.
     */
    public boolean isSupportBle() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Both arguments and both preference values are only logged; the effect is to reset lockStatus
     * to -1, clear the shake flag and set autoOpenLockValid back to true.
     */
    public synchronized void disconnect(boolean needCallback, boolean needReconnect) {
        boolean autoUnlock = mSetting.getBoolean(Constant.KEY_AUTO_UNLOCK, false);
        boolean isShakeEnabled = mSetting.getBoolean(Constant.KEY_SHAKE_LOCK, false);
        // The adapter term logs whether the adapter is null, not the adapter itself.
        LogUtil.log(TAG + " disconnect needCallback:" + needCallback + ",needReconnect:"
                + needReconnect + ",autoLock:" + autoUnlock + ",shakeLock:" + isShakeEnabled
                + ",mBluetoothAdapter:" + (mBluetoothAdapter == null));

        lockStatus = -1;
        setFromShake(false);
        setAutoOpenLockValid(true);
    }

    /**
     * After this, initBleAdvertise must run again before startSend can advertise.
     */
    public void release() {
        LogUtil.log(TAG + " release------------");
        stopSend();
        myAdvertiser = null;

    }


    public void setFromShake(boolean isFromShake) {
        this.isFromShake = isFromShake;
    }

    public boolean isFromShake() {
        return isFromShake;
    }

    public void setAutoOpenLockValid(boolean valid) {
        this.autoOpenLockValid = valid;
    }

    public boolean isAutoOpenLockValid() {
        return autoOpenLockValid;
    }

    public void controlCar(byte command) {
        controlCar(command, false);
    }

    /**
     * When Bluetooth is off, listeners get status 4 and nothing else happens; otherwise only the
     * shake flag is updated, and no advertisement is started here.
     */
    public void controlCar(byte command, boolean isFromShake) {
        Integer oper = CallbackType.getControlMethod(command);
        if (checkBluetoothState( oper)) {
            synchronized (mLock) {
                LogUtil.log(TAG + " controlCar command:" + command + ",isFromShake:" + isFromShake);
                // only lock and unlock keep the shake flag
                if (oper == CallbackType.LOCK || oper == CallbackType.UNLOCK) {
                    setFromShake(isFromShake);
                } else {
                    setFromShake(false);
                }
            }
        }
    }

    /**
     * Bluetooth off yields a CallbackData with the given type and status 4, delivered
     * synchronously through dataCallback before false is returned.
     */
    private boolean checkBluetoothOpen(int type) {
        boolean result = false;

        if (!isBluetoothOpen()) {
            CallbackData cd = new CallbackData();
            cd.setType(type);
            cd.setStatus(4);
            dataCallback(cd);
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Delegates entirely to checkBluetoothOpen.
     */
    private boolean checkBluetoothState( int oper) {
        return checkBluetoothOpen(oper);
    }


}
