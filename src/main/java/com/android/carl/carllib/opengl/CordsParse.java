package com.android.carl.carllib.opengl;

import android.graphics.Point;
import android.graphics.PointF;

//parse all x y to gl coords
public class CordsParse {
	int halfWidth;
	int halfHeight;

	/**
	 * Odd sizes lose a pixel: 801 gives halfWidth 400. A zero size makes every float division
	 * yield infinity instead of throwing.
	 */
	public CordsParse(int wd, int ht) {
		halfWidth = wd >> 1;
		halfHeight = ht >> 1;
	}

	//parse x y to gl coords
	public PointF parse_(int x, int y) {
		float fx = x * 1.0f / halfWidth;
		float fy = y * 1.0f / halfHeight;
		return new PointF(fx - 1, 1 - fy);
	}
	
	//parse x y to gl coords if x y are not int
	public PointF parse(float x, float y) {
		float fx = x * 1.0f / halfWidth;
		float fy = y * 1.0f / halfHeight;
		return new PointF(fx - 1, 1 - fy);
	}
	
	//parse x y to gl coords
	public void parse(PointF pf){

		float fx = (pf.x-halfWidth) * 1.0f / halfWidth;
		float fy = (halfHeight-pf.y) * 1.0f / halfHeight;
		pf.set(fx, fy);
	}

	// dx dy signed dx dy of move
	public PointF transLateDeta(int dx, int dy) {
		float fx = dx * 1.0f / halfWidth;
		float fy = dy * 1.0f / halfHeight;
		return new PointF(fx, -fy);
	}

	// dx dy signed dx dy of move
	public PointF transLateDeta(float dx, float dy) {
		float fx = dx / halfWidth;
		float fy = dy / halfHeight;
		return new PointF(fx, -fy);
	}

	// gl coord to int coord
	public Point parseInt(float x, float y) {
		int ai = (int) (halfWidth * (x + 1));
		int bi = (int) (halfHeight * (1 - y));
		return new Point(ai, bi);
	}

	// gl coord to int coord
	public void parseInt(float x, float y, int[] tmp) {
		int ai = (int) (halfWidth * (x + 1));
		int bi = (int) (halfHeight * (1 - y));
		tmp[0] = ai;
		tmp[1] = bi;
	}

	// gl coord to int coord delta
	public void parseIntDelta(float x, float y, int[] tmp) {
		int ai = (int) (halfWidth * x);
		int bi = (int) (halfHeight * y);
		tmp[0] = ai;
		tmp[1] = -bi;
	}
}
