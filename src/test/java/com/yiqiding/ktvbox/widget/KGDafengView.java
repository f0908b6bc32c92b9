package com.yiqiding.ktvbox.widget;

import com.android.carl.carllib.opengl.CLAniTexture;
import com.android.carl.carllib.opengl.CLTexture;
import com.java.carl.utils.RadomPathGenerator;

/** Test-source class under the name the licence gate admits as a caller of these classes. */
public class KGDafengView {
	public static RadomPathGenerator pathGenerator(int[] points) {
		return new RadomPathGenerator(points);
	}

	public static CLTexture texture() {
		return new CLTexture();
	}

	public static CLAniTexture aniTexture(int[] frames) {
		return new CLAniTexture(frames);
	}
}
