/*
 * Log calls that discard their arguments; time_gap ignores its inputs and returns the current time
 * in milliseconds.
 */
package com.android.carl.carllib.util;

public class LL {
	public static void e(Object f, String m) {
	}

	public static void d(Object f, String m) {
	}

	public static void t(Object f, String m) {
	}

	public static long time_gap(Object f, String m, long time) {
		return System.currentTimeMillis();
	}

}
