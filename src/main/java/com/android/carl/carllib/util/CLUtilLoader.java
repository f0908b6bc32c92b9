/*
 * Checks that the host app's package name equals one hard-coded value. init builds the single
 * shared instance from a Context, and asset throws when the check failed. The two static checks
 * inspect the current call stack and throw through that instance unless an allowed class name is
 * found.
 */
package com.android.carl.carllib.util;

import android.content.Context;

public final class CLUtilLoader {
	boolean valid;
	static CLUtilLoader instance;

	private CLUtilLoader(Context context) {
		String pkg = context.getPackageName();
		valid = checkPackage(pkg);
	}

	private boolean checkPackage(String pkg) {
		if (pkg.equals("com.yiqiding.ktvbox")) {
			return true;
		}
		return false;
	}

	public static CLUtilLoader getInstance() {
		return instance;
	}

	/**
	 * Only the first call builds the instance, and until then getInstance returns null, so a
	 * failing static check would throw NullPointerException instead.
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = new CLUtilLoader(context);
		}
	}

	public boolean isValid() {
		return valid;
	}

	public final void asset() {
		if (!valid) {
			throw new RuntimeException("un athorized to use this lib");
		}
	}
	public void throw_unathorized_exception(String msg) {
		throw new RuntimeException("un athorized to "+msg);
	}
	/**
	 * Passes if any frame anywhere in the stack matches, not just the direct caller.
	 */
	public static void assetNestClass_inflate(String[] potentialFrom) {
		Throwable t = new Throwable("");
		StackTraceElement[] trc = t.getStackTrace();
		if (trc == null)
			return;
		for (String cname : potentialFrom) {
			for (StackTraceElement ex : trc) {
				String from = ex.getClassName();
				if (from.equals(cname)) {
					return;
				}
			}
		}

		CLUtilLoader
				.getInstance()
				.throw_unathorized_exception(
						"only " + potentialFrom[0]
								+ " is authrized to use this class");

	}
	public static void assetNestClass(String[] potentialFrom) {
		Throwable t = new Throwable("");
		StackTraceElement[] trc = t.getStackTrace();
		int cc = trc.length;
		if (cc > 3) {
			// Frame 0 is assetNestClass, 1 is its caller and 2 is the caller's caller, which is
			// the class being checked; stacks of three frames or fewer pass.
			StackTraceElement ex = trc[2];
			String from = ex.getClassName();
			for (String cname : potentialFrom) {
				if (from.equals(cname)) {
					return;
				}
			}
		} else {
			return;
		}

		CLUtilLoader
				.getInstance()
				.throw_unathorized_exception(
						"only " + potentialFrom[0]
								+ " is authrized to use this class");

	}
}
