/*
 * Exposes a rectangle's four edges as integers, and GLViewRect derives right and bottom from its
 * size.
 */
package com.android.carl.carllib.opengl;

public interface IGLRect {
	int getLeftI();
	
	int getTopI();
	
	int getRightI();
	
	int getBottomI();
}
