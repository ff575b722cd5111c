/*
 * The two states that IBaseCallback.onBleStateChanged reports to listeners.
 */
package com.aldevo.appcontrol.bluetooth;

public enum CONNECTION_STATE {
	CONNECTED, CONNECTING
}
