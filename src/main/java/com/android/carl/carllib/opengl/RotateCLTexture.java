package com.android.carl.carllib.opengl;

import com.java.carl.utils.RadomPathGenerator;

public final class RotateCLTexture extends CLTexture implements RadomPathGenerator.PathCallBack {
	/**
	 * Each step shrinks the scale by 0.001. After 1000 calls it reaches 0, and after that it goes
	 * negative.
	 */
	@Override
	public void setMoveXY(int x, int y) {
		this.translateTo(x, y, 0);
		scale2 = (float) (scale2 - 0.001);
		// setScale multiplies, so the running scale is set directly.
		scale = scale2;
	}

	float scale2 = 1;
}
