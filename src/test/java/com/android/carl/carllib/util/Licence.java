package com.android.carl.carllib.util;

import android.content.ContextWrapper;

import org.robolectric.RuntimeEnvironment;


import java.lang.reflect.Field;

/** Starts CLUtilLoader anew for a test, with a context that answers the given package name. */
public class Licence {
	public static final String LICENSED = "com.yiqiding.ktvbox";

	public static void init(final String pkg) throws Exception {
		Field f = CLUtilLoader.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		CLUtilLoader.init(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public String getPackageName() {
				return pkg;
			}
		});
	}

	public static void grant() throws Exception {
		init(LICENSED);
	}
}
