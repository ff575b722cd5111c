package com.aldevo.appcontrol.bluetooth;

/** What BleHelper's listeners are told. */
public interface IBaseCallback {
	/**
	 * Carries a command's result; its type is one of the CallbackType values.
	 */
	void onDataCallback(CallbackData cd);

	void onBleStateChanged(CONNECTION_STATE state);
}
