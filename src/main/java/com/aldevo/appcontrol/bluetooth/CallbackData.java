package com.aldevo.appcontrol.bluetooth;

/** The result of a command: its type (CallbackType) and its status. */
public class CallbackData {
	private int type;
	private int status;

	public void setType(int type) {
		this.type = type;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// Prints both fields, in the form CallbackData[type=1003,status=0].
		return "CallbackData[type=" + type + ",status=" + status + "]";
	}
}
