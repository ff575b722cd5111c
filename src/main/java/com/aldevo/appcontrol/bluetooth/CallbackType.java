package com.aldevo.appcontrol.bluetooth;

import com.aldevo.appcontrol.util.PhoneUtil;

public class CallbackType {
	public static final int CONTROL = 1000;
	public static final int LOCK = 1003;
	public static final int UNLOCK = 1004;

	/** LOCK for the configured lock code, UNLOCK for the unlock code, CONTROL for any other. */
	public static Integer getControlMethod(byte command) {
		// The lock code is checked first, so if both configured codes are equal the result is
		// LOCK.
		if (command == PhoneUtil.getCmd("lock_code")) {
			return LOCK;
		} else if (command == PhoneUtil.getCmd("unlock_code")) {
			return UNLOCK;
		}
		return CONTROL;
	}
}
