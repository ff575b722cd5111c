package com.aldevo.iremote;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
