/*
 * Shared-preference keys and default values for command codes and settings, plus a map of defaults
 * keyed by preference key. Default command codes are hex text such as "0x80". getSendCodeDuration
 * reads the send-duration preference and falls back to the map's "300".
 */
package com.aldevo.appcontrol.util;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.util.HashMap;

public class Constant {
    /**
     * These strings are the keys values are saved under; changing one leaves values stored under
     * the old key unreadable.
     */
    public static final String KEY_LOCK_CODE = "lock_code";
    public static final String KEY_UNLOCK_CODE = "unlock_code";
    public static final String KEY_TAILBOX_CODE = "tailbox_code";
    public static final String KEY_MUTE_CODE = "mute_code";
    public static final String KEY_FIND_CAR_CODE = "find_car_code";
    public static final String KEY_SHAKE_LOCK = "shake_lock";
    public static final String KEY_SHAKE_CODE = "shake_code";
    public static final String KEY_AUTO_CODE = "auto_code";
    public static final String KEY_AUTO_UNLOCK = "auto_unlock";
    public static final String KEY_FREQ_CODE = "freq_code";
    public static final String KEY_STUDY_CODE = "study_code";
    public static final String KEY_APP_SPLASH = "app_splash";
    public static final String KEY_BRAND_LOGO = "brand_logo";
    public static final String KEY_APP_VER = "app_ver";
    public static final String KEY_CAR_NUM = "car_num";
    public  static final String KEY_APP_VIBRATE="app_viberate";
    public  static final String KEY_PHONE_IDENTITY="phone_identity";
    public  static final String KEY_SEND_CODE_DURATION="send_code_duration";

    public static final String KEY_AUTO_INDEX = "auto_index";
    public static final String KEY_SHAKE_LEVEL_INDEX = "shake_level_index";
    public static final String KEY_SEND_CMD_INTERVAL = "send_cmd_interval";



    /**
     * Stored as text with a 0x prefix, not as numbers.
     */
    public static final String DEFAULT_LOCK_CODE = "0x80";
    public static final String DEFAULT_UNLOCK_CODE = "0x40";
    public static final String DEFAULT_TAILBOX_CODE = "0x30";
    public static final String DEFAULT_MUTE_CODE = "0x20";
    public static final String DEFAULT_FIND_CAR_CODE = "0x10";
    public static final String DEFAULT_FREQ_CODE = "0x14";
    public static final String STUDY_CODE = "0x17";
    public static final String DEFAULT_AUTO_CODE = "0xE0";
    public static final String DEFAULT_SHAKE_CODE = "0xD0";
    public static final String ADMIN_PWD = "112233";
    /**
     * Defaults for integer settings; these are not in DEFAULT_CODE.
     */
    public static final int DEF_AUTO_DISTANCE_INDEX = 2;
    public static final int DEF_SHAKE_LEVEL_INDEX = 1;
    public static final int DEF_SEND_CMD_INTERVAL = 3;
    /**
     * Not final, so any code can change it at runtime.
     */
    public static boolean isTestVersion = false;

    /**
     * Default for KEY_SEND_CODE_DURATION, held in DEFAULT_CODE as the string "300".
     */
    private static final int MIN_DURATION_OF_SEND_CMD= 300;
    /**
     * Computed once when the class loads, under the external storage root.
     */
    public static final String DIR_DOWNLOAD = Environment
            .getExternalStorageDirectory() + "/meRemote/download";
    /**
     * Filled by the static block at class load; it is public and mutable, so a put anywhere
     * changes the defaults every caller sees.
     */
    public static final HashMap<String, String> DEFAULT_CODE = new HashMap<String, String>();

    static {
        DEFAULT_CODE.put(Constant.KEY_LOCK_CODE, DEFAULT_LOCK_CODE);
        DEFAULT_CODE.put(Constant.KEY_UNLOCK_CODE, DEFAULT_UNLOCK_CODE);
        DEFAULT_CODE.put(Constant.KEY_TAILBOX_CODE, DEFAULT_TAILBOX_CODE);
        DEFAULT_CODE.put(Constant.KEY_MUTE_CODE, DEFAULT_MUTE_CODE);
        DEFAULT_CODE.put(Constant.KEY_FIND_CAR_CODE, DEFAULT_FIND_CAR_CODE);
        DEFAULT_CODE.put(Constant.KEY_FREQ_CODE, DEFAULT_FREQ_CODE);
        DEFAULT_CODE.put(Constant.KEY_STUDY_CODE, STUDY_CODE);
        DEFAULT_CODE.put(Constant.KEY_AUTO_CODE, DEFAULT_AUTO_CODE);
        DEFAULT_CODE.put(Constant.KEY_SHAKE_CODE, DEFAULT_SHAKE_CODE);
        DEFAULT_CODE.put(Constant.KEY_SEND_CODE_DURATION, String.valueOf(MIN_DURATION_OF_SEND_CMD));
    }
    
    /**
     * Integer.valueOf throws NumberFormatException if the saved text is not a decimal integer,
     * e.g. "300ms".
     */
    public static int getSendCodeDuration(Context context){
    	String defDuration=DEFAULT_CODE.get(Constant.KEY_SEND_CODE_DURATION);
    	String duration = PreferenceManager.getDefaultSharedPreferences(context).
    				getString(Constant.KEY_SEND_CODE_DURATION, defDuration);
    	return Integer.valueOf(duration);
    }
}
