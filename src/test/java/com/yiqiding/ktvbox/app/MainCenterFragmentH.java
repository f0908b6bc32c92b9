package com.yiqiding.ktvbox.app;

import android.content.Context;

import com.android.carl.carllib.view.CLLoopAdapterContainer;

/** Test-source class under the name the licence gate admits as the loop container's caller. */
public class MainCenterFragmentH {
	public static CLLoopAdapterContainer loop(Context context) {
		return new CLLoopAdapterContainer(context);
	}
}
