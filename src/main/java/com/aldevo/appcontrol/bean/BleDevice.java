/*
 * Mutable holder pairing a device name with an address; it has no behaviour.
 */
package com.aldevo.appcontrol.bean;

public class BleDevice {
	public String deviceName;
	public String address;
}
