/*
 * Converts a packed ARGB int into 0..1 float channels for glColor4f; for example, 0x80FF0000 gives
 * red 1 and alpha about 0.502.
 */
package com.android.carl.carllib.opengl;

import android.graphics.Color;

public class Colorf{
	float red;
	float green;
	float blue;
	float alpha;
	public Colorf(int color){
		unpack(color);
	}
	
	private void unpack(int color){
		red=Color.red(color)*1.0f/0xff;
		green=Color.green(color)*1.0f/0xff;
		blue=Color.blue(color)*1.0f/0xff;
		alpha=Color.alpha(color)*1.0f/0xff;
	}
	
	public void setColor(int color){
		unpack(color);
	}
}
