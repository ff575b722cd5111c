/*
 * Runs one vibration of the given length in milliseconds through the system vibrator service.
 */
package com.aldevo.appcontrol.util;

import android.content.Context;
import android.os.Vibrator;

public class VibrateHelper {

	/** One vibration of ms milliseconds. */
	public static void vSimple(Context context, int ms) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(ms);
	}
}
