/*
 * Stores the Application object in a static field during onCreate; getInstance returns null until
 * then.
 */
package com.aldevo.appcontrol;

import android.app.Application;

public class ZuoDunCarApp extends Application {
	private static ZuoDunCarApp instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static ZuoDunCarApp getInstance() {
		return instance;
	}
}
