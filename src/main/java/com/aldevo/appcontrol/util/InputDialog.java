/*
 * Shows a one-field edit dialog for one setting chosen by the type string. The field is prefilled
 * from default SharedPreferences or from PhoneUtil, and the trimmed entry is saved back under a
 * preference key when OK is pressed. showDialog builds the field per type, adding a label above it
 * for phone_identity. It then shows the dialog and replaces the OK handler, so empty or invalid
 * input leaves the dialog open with a toast. EditTask is a separate background job that posts user
 * details to a remote endpoint and only logs the reply.
 */
package com.aldevo.appcontrol.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevo.appcontrol.bluetooth.BleHelper;
import com.aldevo.iremote.R;

import java.util.HashMap;

public class InputDialog{
	private static final String TAG = InputDialog.class.getSimpleName();
	
	private Context context;
	/**
	 * Selects both the field setup and the save rule. Any value other than the four named ones is
	 * treated as a short-code key, which must also name a string resource and should have a
	 * DEFAULT_CODE entry.
	 */
	private String type;
	/**
	 * Set on every OK click, even when the value is then rejected, so getInputVal gives the last
	 * attempt rather than the last saved value.
	 */
	private String inputVal;
	private BleHelper bleHelper;
	private int changePwdStep;
	
	public InputDialog(Context context, String type){
		this.context = context;
		this.type = type;
		bleHelper = BleHelper.getInstance(context);
	}
	
	public void showDialog(){
		String title;
		final EditText et = new EditText(context);
		et.setMaxLines(1); //只允许单行，防止下面回车时弹框消失
		View v = et;
		if(type.equals("brand_logo")){
			String brandLogo = PhoneUtil.getAppName();
			et.setText(brandLogo);
			et.setHint(R.string.hint_brand_logo);
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
			et.setSelection(et.length());
			title = context.getString(R.string.brand_logo);
		}else if (type.equals("car_num")) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			String carNum = settings.getString("car_num", "");
			et.setText(carNum);
			et.setHint(R.string.hint_car_num);
			et.setInputType(InputType.TYPE_CLASS_TEXT);
			et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
			et.setSelection(et.length());
			title = context.getString(R.string.hint_car_num);
		}else if (type.equals("phone_identity")) {
			LinearLayout llInputDialog = new LinearLayout(context);
			llInputDialog.setOrientation(LinearLayout.VERTICAL);
			// The label always shows the identity derived from the device ID. The field below
			// starts with the saved identity when one exists, so the two can differ.
			String curPhoneIdentity = StringUtil.formatPhoneIdentity(PhoneUtil.getIdentifyId());
			TextView tv = new TextView(context);
			tv.setText(context.getString(R.string.cur_phone_identity, curPhoneIdentity));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setPadding(ActivityUtil.dip2px(context, 10), ActivityUtil.dip2px(context, 10), ActivityUtil.dip2px(context, 10), ActivityUtil.dip2px(context, 10));
			llInputDialog.addView(tv);
			
			String phoneIdentity = PhoneUtil.getPhoneIdentityStr();
			LogUtil.log(TAG+" phoneIdentity:"+phoneIdentity);
			et.setText(phoneIdentity);
			et.setSelection(et.length());
			title = context.getString(R.string.hint_phone_identity);
			llInputDialog.addView(et);
			v = llInputDialog;
		}else if(type.equals("send_code_duration")){
			// Looks up a string resource whose name equals the type, so each such type needs a
			// matching string resource. The stored value falls back to the Constant.DEFAULT_CODE
			// entry for the same key.
			int codeNameId = context.getResources().getIdentifier(type, "string", context.getPackageName());
			String codeName = context.getString(codeNameId);
			String defCode = Constant.DEFAULT_CODE.get(type);
			String code = PreferenceManager.getDefaultSharedPreferences(context).getString(type, defCode);
			et.setText(code);
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
			et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
			et.setSelection(et.length());
			title = context.getString(R.string.hint_, codeName);
		}else{
			int codeNameId = context.getResources().getIdentifier(type, "string", context.getPackageName());
			String codeName = context.getString(codeNameId);
			String defCode = Constant.DEFAULT_CODE.get(type);
			String code = PreferenceManager.getDefaultSharedPreferences(context).getString(type, defCode);
			et.setText(code);
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			// Short codes are at most four characters. PhoneUtil.getCmd later reads this same key
			// and turns the text into a single byte.
			et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
			et.setSelection(et.length());
			title = context.getString(R.string.hint_code_, codeName);
		}
		final AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle(title).setIcon(android.R.drawable.ic_dialog_info)
				.setView(v).setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(android.R.string.cancel, null).create();
		// getButton returns the button only after the dialog is shown, so show() must come before
		// the listener swap. Without the swap, the builder's null listener would close the dialog
		// on every OK.
		alertDialog.show();
		
		//设置点击确定之后时弹框不消失
		Button btPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		btPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputVal = et.getText().toString().trim();
				if(!TextUtils.isEmpty(inputVal)){
					if (type.equals("car_num")) {
						alertDialog.dismiss();
						// Stored in upper case, e.g. "ab123" is saved as "AB123".
						String carNum = inputVal.toUpperCase();
						PreferenceManager.getDefaultSharedPreferences(context).edit().putString("car_num", carNum).commit();
					}else if (type.equals("send_code_duration")) {
						// The number input type and four-character limit keep this within 0–9999.
						// For example, "1200" fails the 50–1000 check, shows a toast and keeps the
						// dialog open, while "0050" parses to 50 and is saved as typed, leading
						// zeros included.
						int duration = Integer.valueOf(inputVal);
						if(duration>=50 && duration<=1000){
							alertDialog.dismiss();
							PreferenceManager.getDefaultSharedPreferences(context).edit().putString("send_code_duration", inputVal).commit();
						}else {
							Toast.makeText(context, context.getString(R.string.send_code_duration_err), Toast.LENGTH_SHORT).show();
						}
					}else if (type.equals("brand_logo")) {
						// The dialog stays open until StringUtil.checkAppName accepts the text;
						// the saved value is what PhoneUtil.getAppName returns.
						boolean isAppNameOk = StringUtil.checkAppName(inputVal);
						if(isAppNameOk){
							alertDialog.dismiss();
							PreferenceManager.getDefaultSharedPreferences(context).edit().putString("brand_logo", inputVal).commit();
						}else {
							Toast.makeText(context, context.getString(R.string.brand_logo_err), Toast.LENGTH_SHORT).show();
						}
					}else {
						// Covers phone_identity and every short-code type. The text is saved
						// unchanged with the type as key, which is where
						// PhoneUtil.getPhoneIdentityStr and getCmd read it back.
						alertDialog.dismiss();
						PreferenceManager.getDefaultSharedPreferences(context).edit().putString(type, inputVal).commit();
					}
				}else {
					if (type.equals("car_num")) {
						Toast.makeText(context, context.getString(R.string.tips_code_empty, context.getString(R.string.car_num)),Toast.LENGTH_SHORT).show();
					} else if (type.equals("phone_identity")) {
						Toast.makeText(context, context.getString(R.string.tips_code_empty, context.getString(R.string.phone_identity)),Toast.LENGTH_SHORT).show();
					} else if (type.equals("brand_logo")) {
						Toast.makeText(context, context.getString(R.string.tips_code_empty, context.getString(R.string.brand_logo)),Toast.LENGTH_SHORT).show();
					}else {// 短码
						int codeNameId = context.getResources().getIdentifier(type, "string", context.getPackageName());
						String hint = context.getString(codeNameId);
						Toast.makeText(context, context.getString(R.string.tips_code_empty, hint), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	public String getInputVal(){
		return inputVal;
	}
	
	//修改客户信息
	class EditTask extends AsyncTask<Void, Void, Void> {
		String username;
		String phone;
		String imei;
		String carnum;

		EditTask(String username, String phone, String imei, String carnum) {
			this.username = username;
			this.phone = phone;
			this.imei = imei;
			this.carnum = carnum;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... sParam) {
			// Sends the fields with action editUser through NetUtils.doPost. The reply is only
			// logged and the task returns nothing, so callers get no success or failure signal.
			HashMap<String, Object> args = new HashMap<String, Object>();
			args.put("action", "editUser");
			args.put("username", username);
			args.put("phone", phone);
			args.put("imei", imei);
			args.put("carnum", carnum);
			String res = NetUtils.doPost("http://203.0.113.8/remote/user", args);
			LogUtil.log(TAG + " edit user args:" + args + ",res:" + res);
			return null;
		}
	}
}
