/*
 * Mutable holder of four public string fields, with no behaviour of its own.
 */
package com.aldevo.appcontrol.bean;

public class User {
	public String username;
	public String phone;
	public String imei;
	public String carnum;
}
