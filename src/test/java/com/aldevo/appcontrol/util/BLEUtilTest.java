/*
 * Captures what BLEUtil.main prints to System.out and compares it with a fixed comma-terminated
 * hex string.
 */
package com.aldevo.appcontrol.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class BLEUtilTest {

	@Test
	public void mainPrintsTheSamplePayload() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			BLEUtil.main(new String[0]);
		} finally {
			// Restoring in finally keeps later output going to the console even if main throws.
			System.setOut(out);
		}
		assertEquals("6D,B6,43,4F,9E,0F,87,91,F5,63,17,C7,39,EA,02,F3,", printed.toString());
	}
}
