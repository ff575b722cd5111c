package com.aldevo.appcontrol.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

public class ActivityUtil {

	/** False once the activity is finishing or destroyed. */
	public static boolean isActivityAlive(Activity activity) {
		// Activity.isDestroyed needs API 17 or later.
		return activity != null && !activity.isFinishing() && !activity.isDestroyed();
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dp at density
		// 1.5 is 4.5, which gives 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/** The platform's android:id of that name, 0 when there is none. */
	public static int getSystemId(String name) {
		return Resources.getSystem().getIdentifier(name, "id", "android");
	}
}
