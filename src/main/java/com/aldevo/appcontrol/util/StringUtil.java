package com.aldevo.appcontrol.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class StringUtil {
	public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm", Locale.getDefault());

	/** Reads one hex byte, with or without 0x: "c0" and "0x80" both work. */
	public static byte str2Byte(String str) {
		String hex = str.trim();
		if (hex.startsWith("0x") || hex.startsWith("0X")) {
			hex = hex.substring(2);
		}
		// Values from 0x80 to 0xFF wrap to negative bytes, so "c0" gives -64. Longer hex keeps
		// only its low byte, and non-hex text throws NumberFormatException.
		return (byte) Integer.parseInt(hex, 16);
	}

	/** Writes the bytes comma-separated as 0x.. so that str2Byte reads each back. */
	public static String formatPhoneIdentity(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			// The mask lifts the byte into 0 to 255, so -64 prints as 0xC0. An empty array gives
			// "".
			sb.append(String.format("0x%02X", data[i] & 0xFF));
		}
		return sb.toString();
	}

	/** A brand name holds letters of any script, digits, spaces, '-', '_' and '.' only. */
	public static boolean checkAppName(String name) {
		// Null and empty names fail. \p{M} admits combining marks, so accented letters pass.
		return name != null && name.matches("[\\p{L}\\p{M}\\p{Nd} ._-]+");
	}
}
