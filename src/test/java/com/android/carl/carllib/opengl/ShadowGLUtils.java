package com.android.carl.carllib.opengl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Test stand-in for GLUtils' native upload: records the sizes of the bitmaps handed to GL. */
@Implements(GLUtils.class)
public class ShadowGLUtils {
	public static final List<int[]> uploaded = new ArrayList<>();

	@Implementation
	protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
		synchronized (uploaded) {
			uploaded.add(new int[]{bitmap.getWidth(), bitmap.getHeight()});
		}
	}
}
