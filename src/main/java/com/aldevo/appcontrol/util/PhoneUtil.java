/*
 * Static helpers for device details, app info and locally stored settings. Saved Bluetooth
 * accounts live in one preference string of "address#password|" entries. getAccountInfo splits
 * that string, and the address, password, add, delete and update helpers each read or rewrite the
 * whole of it. The identity, short-code and app-name helpers read values that InputDialog saves,
 * falling back to a value derived from the Android ID, to Constant.DEFAULT_CODE or to a string
 * resource. Methods without a Context parameter take one from ZuoDunCarApp.getInstance(), so the
 * application instance must already exist.
 */
package com.aldevo.appcontrol.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.aldevo.appcontrol.ZuoDunCarApp;
import com.aldevo.appcontrol.bean.User;
import com.aldevo.iremote.R;

import java.io.File;
import java.util.List;

public class PhoneUtil {
	private static final String TAG = PhoneUtil.class.getSimpleName();
	
	/**
	 * Maps 1–4 to 0xF1–0xF4 and 5 to 0xFF; any other input yields 0.
	 */
	public static byte getFn(int i){
		byte fn = 0;
		if(i==1){
			fn = (byte) 0xF1;
		}else if(i==2){
			fn = (byte) 0xF2;
		}else if(i==3){
			fn = (byte) 0xF3;
		}else if(i==4){
			fn = (byte) 0xF4;
		}else if(i==5){
			fn = (byte) 0xFF;
		}	
		return fn;
	}
	/***
	 * 判断当前机型是否是Note3手机
	 */
	public static boolean isSamsungNote3(){
		// Brand is matched as a lowercase substring and model as an uppercase prefix, so letter
		// case in the build strings does not change the result; the two checks below work the same
		// way.
		boolean samsung = Build.BRAND.toLowerCase().indexOf("samsung")!=-1;
		boolean isNote3 = samsung && Build.MODEL.toUpperCase().startsWith("SM-N9");
		return isNote3;
	}
	
	/*** 
	 * 判断当前手机是否是金立F5;
	 */
	public static boolean isGioneeF5(){
		boolean gionee = Build.BRAND.toLowerCase().indexOf("gionee")!=-1;//金立F5
		boolean isGioneeF5 = gionee && Build.MODEL.toUpperCase().startsWith("F5");
		return isGioneeF5;
	}
	/***
	 * 判断当前手机是否是荣耀CAM系列；
	 */
	public static boolean isHonorCAM(){
		boolean honor = Build.BRAND.toLowerCase().indexOf("honor")!=-1;//荣耀
		boolean isHonor = honor && Build.MODEL.toUpperCase().startsWith("CAM");
		return isHonor;
	}
	
	/**返回android_id作为设备标识*/
	public static String getPhoneIMEI(Context context){
		//android.provider.Settings.Secure类的getString获取到android_id字符串,可以做设备唯一id
		String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
		LogUtil.log("meRemote getImei androidId:"+androidId);
		return androidId;
	}
	
	/**
	 * 获取手机号码null(获取不到就返回null)
	 */
	public static String getPhoneNum1(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNum1 = tm.getLine1Number();
		return phoneNum1;
	}
	
	/**获取Apk版本号code,非法返回-1*/
	public static int getAppVersionCode(Context context){
		PackageManager pm = null;
		int verCode = -1;
		try {
			pm = context.getPackageManager();
			PackageInfo pi =pm.getPackageInfo(context.getPackageName(), 0);
			verCode = pi.versionCode;
		} catch (Exception e) {
			LogUtil.log(TAG+" getAppVersionCode err:"+e.getMessage());
		}
		return verCode;
	}

	/**获取Apk版本号name,非法返回空字符串*/
	public static String getAppVersionName(Context context){
		PackageManager pm = null;
		String versionName = "";
		try {
			pm = context.getPackageManager();
			PackageInfo pi =pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			LogUtil.log(TAG+" getAppVersionName err:"+e.getMessage());
		}
		return versionName;
	}
	
	/** 判断服务Service是否开启 */  
    public static boolean isServiceRunning(Context context, String serviceName) {  
        if(TextUtils.isEmpty(serviceName)){  
            return false;  
        }  
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        // At most 100 running services are checked, and serviceName must be the fully qualified
        // class name to match.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(100);  
        int size = runningService == null ? 0 : runningService.size();  
        for (int i = 0; i < size; i++) {  
            if (runningService.get(i).service.getClassName().equals(serviceName)) {  
                return true;  
            }  
        }  
        return false;  
    } 

    public static String[] getAccountInfo(Context context){
    	SharedPreferences mSetting = PreferenceManager.getDefaultSharedPreferences(context);
		String accs = mSetting.getString("", "");
    	String[] accounts;
    	// The pipe is escaped because split takes a regex. The trailing "|" leaves no empty last
    	// element because split drops trailing empty strings, e.g. "aa#1|bb#2|" gives two entries.
    	if(!TextUtils.isEmpty(accs)){
    		accounts = accs.split("\\|");
    	}else{
    		accounts = new String[]{};
    	}
    	return accounts;
    }
    //获取历史设备的地址
    public static String[] getAddress(Context context){
    	String[] accounts = getAccountInfo(context);
    	String[] addresses;
    	if(accounts.length>0){
    		addresses = new String[accounts.length];
    		for (int i = 0; i < addresses.length; i++) {
    			// The address is the text before the first "#" of each entry.
    			addresses[i] = accounts[i].split("#")[0];
			}
    	}else{
    		addresses = new String[]{};
    	}
    	return addresses;
    }
    
    public static String getPassword(Context context,String address){
    	String[] accounts = getAccountInfo(context);
    	String password = "";
    	for (int i = 0; i < accounts.length; i++) {
			// The password comes from the first entry whose address matches exactly; with no match
			// the method returns an empty string.
			if(accounts[i].split("#")[0].equals(address)){
				password = accounts[i].split("#")[1];
				break;
			}
		}
    	return password;
    }
    
    public static void addAccount(Context context,String address,String password){
    	//判断该账号是否存在
    	String[] addresses = getAddress(context);
    	// An address already saved is left as is, so adding it again with a new password changes
    	// nothing; updateAccount handles that case.
    	for (String addr : addresses) {
			if(addr.equals(address)){
				return;
			}
		}
    	SharedPreferences mSetting = PreferenceManager.getDefaultSharedPreferences(context);
		String accs = mSetting.getString("", "");
		// New entries are appended, so getAddress lists addresses in the order they were added.
		accs+=buildAccount(address, password);
		mSetting.edit().putString("", accs).commit();
    }
    
    private static String buildAccount(String address,String password){
    	return address+"#"+password+"|";
    }
    
    public static void delAccount(Context context,String address){
    	// Rebuilds the exact stored entry text from the saved password so that replace can cut it
    	// out of the string.
    	String password = PhoneUtil.getPassword(context, address);
		String acc = PhoneUtil.buildAccount(address, password);
    	SharedPreferences mSetting = PreferenceManager.getDefaultSharedPreferences(context);
		String accs = mSetting.getString("", "");
		accs = accs.replace(acc, "");
		mSetting.edit().putString("", accs).commit();
    }
    
    public static void updateAccount(Context context,String address,String password){
    	SharedPreferences mSetting = PreferenceManager.getDefaultSharedPreferences(context);
		String oldPwd = getPassword(context, address);
		String oldAcc = buildAccount(address, oldPwd);
		String newAcc = PhoneUtil.buildAccount(address, password);
		String accs = mSetting.getString("", "");
		// Swaps the old entry text in place: "aa#1|bb#2|" updated for bb with 3 becomes
		// "aa#1|bb#3|". For an address not yet saved, the old entry is "addr#|", which is not
		// found, so nothing is added.
		accs = accs.replace(oldAcc,newAcc);
		mSetting.edit().putString("", accs).commit();
    }
    /**安装Apk*/
	public static void installApk(Activity mContext,File apkFile){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
	
	public static User getUser(Context context){
		SharedPreferences mSetting = PreferenceManager.getDefaultSharedPreferences(context);
		String usersJson = mSetting.getString("", "");
		User user = null;
		// With nothing stored the result is null rather than a User, so callers must handle null.
		if(!TextUtils.isEmpty(usersJson)){
			user = new Gson().fromJson(usersJson, User.class);
		}
		return user;
	}
	
	public static String getProcessName(Context cxt) {
	    // Finds the running process whose pid is this one; returns null when the list is
	    // unavailable or has no such entry.
	    int pid = android.os.Process.myPid();
	    ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
	    if (runningApps == null) {
	        return null;
	    }
	    for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
	        if (procInfo.pid == pid && procInfo.processName != null) {
	            return procInfo.processName;
	        }
	    }
	    return null;
	}
	
	public static byte[] getIdentifyId() {
		Context context = ZuoDunCarApp.getInstance();
		String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		byte[] buf = androidId.getBytes();
		byte data[] = new byte[5];
		// Folds every byte of the Android ID into five bytes that wrap at byte range: sum, running
		// product reduced modulo 127, sum of bitwise complements, OR and XOR. For an ID "ab" (97,
		// 98) this gives -61, 108, 59, 99, 3.
		byte sum = 0, product = 1, notSum = 0, orSum = 0, xorSum = 0;
		for (int i = 0; i < buf.length; i++) {
			sum += buf[i]; // 累计
			product = (byte) (product * buf[i] % 127); // 连乘
			notSum = (byte) (notSum + ~buf[i]); // 取反后累计
			orSum = (byte) (orSum | buf[i]); // 或运算
			xorSum = (byte) (xorSum ^ buf[i]); // 异或运算
		}
		data[0] = sum;
		data[1] = product;
		data[2] = notSum;
		data[3] = orSum;
		data[4] = xorSum;
		return data;
	}
	
	//手机授权码格式化为字符串
	public static String getPhoneIdentityStr(){
		Context context = ZuoDunCarApp.getInstance();
		String identity = PreferenceManager.getDefaultSharedPreferences(context).getString("phone_identity", "");
		// An identity saved through InputDialog takes precedence. Otherwise one is derived from
		// the device ID on each call and not stored.
		if(TextUtils.isEmpty(identity)){
			byte[] data = PhoneUtil.getIdentifyId();
			identity = StringUtil.formatPhoneIdentity(data);
		}
		return identity;
	}
	public static byte[] getPhoneIdentity(){
		String identity = PhoneUtil.getPhoneIdentityStr();
		// Full-width commas are normalised so either comma separates values. Each part becomes one
		// byte, so the array has as many bytes as there are comma-separated parts.
		identity = identity.replace("，", ",");
		String[] identitys = identity.split(",");
		byte[] data = new byte[identitys.length];
		for (int i = 0; i < data.length; i++) {
			data[i] = StringUtil.str2Byte(identitys[i]);
		}
		return data;
	}
	
	//获取短码
	public static byte getCmd(String key){
		Context context = ZuoDunCarApp.getInstance();
		// 取进入设置界面的数据
		String str = PreferenceManager.getDefaultSharedPreferences(context).getString(key, Constant.DEFAULT_CODE.get(key));
		// Uses the same key and default as InputDialog's short-code branch, so a code never edited
		// comes from Constant.DEFAULT_CODE before being reduced to one byte.
		LogUtil.log(TAG+" getCmd key:"+key+",str:"+str);
		byte cmd = StringUtil.str2Byte(str);
		return cmd;
	}
	
	//获取软件的命名
	public static String getAppName(){
		Context context = ZuoDunCarApp.getInstance();
		// Returns the name saved by InputDialog's brand_logo branch, or the app_name string when
		// none is saved.
		String brandLogo = PreferenceManager.getDefaultSharedPreferences(context).getString("brand_logo", context.getString(R.string.app_name));
		return brandLogo;
	}
}
