/*
 * A path callback that moves the texture vertically only, dropping x and keeping the left edge
 * that getLeftI reports.
 */
package com.android.carl.carllib.opengl;

import com.java.carl.utils.RadomPathGenerator;

public final class NDCLTexture extends CLTexture implements RadomPathGenerator.PathCallBack {
	@Override
	public void setMoveXY(int x, int y) {
		translateTo(getLeftI(), y, 0);
	}
}
