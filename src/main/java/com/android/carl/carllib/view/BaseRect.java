/*
 * Holds an integer rectangle with public edges and uses it to move and fit a box inside a parent
 * box. Callers shift it with the move methods, ask tryMoveX or tryMoveY how far a shift may go
 * before it leaves a parent, or call adjustBoudns to shrink it about its center and then push it
 * back inside the parent. getRect, getRectF and parseRect copy the edges into Android rectangle
 * types.
 */
package com.android.carl.carllib.view;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

public class BaseRect {
	public int left;
	public int right;
	public int top;
	public int bottom;

	public BaseRect() {

	}

	public BaseRect(int le, int tp, int ri, int bt) {
		this.set(le, tp, ri, bt);
	}

	/**
	 * Width and height are plain differences with no reordering of edges, so a rectangle whose
	 * left is past its right reports a negative width.
	 */
	public int getWidth() {
		return right - left;
	}

	public int getHeight() {
		return bottom - top;
	}

	public Rect parseRect() {
		Rect rect = new Rect(left, top, right, bottom);
		return rect;
	}

	public void moveX(int dx) {
		this.left += dx;
		this.right += dx;
	}

	public void moveY(int dy) {
		this.top += dy;
		this.bottom += dy;
	}

	public void moveXY(int dx, int dy) {
		this.left += dx;
		this.right += dx;
		this.top += dy;
		this.bottom += dy;
	}

	public void set(int le, int tp, int ri, int bt) {
		left = le;
		right = ri;
		top = tp;
		bottom = bt;
	}

	/**
	 * The int casts truncate toward zero, so 10.9 becomes 10 and -0.5 becomes 0.
	 */
	public void set(float le, float tp, float ri, float bt) {
		left = (int) le;
		right = (int) ri;
		top = (int) tp;
		bottom = (int) bt;
	}

	public void print() {
		Log.d("Baserect", left + " " + top + "   " + right + "  " + bottom);
	}

	/**
	 * Moves nothing and only returns the allowed step. With left 10, right 50 and parent 0..100,
	 * dx -20 would put left at -10, so it returns 0-10 = -10. When both edges overflow, the
	 * right-edge check runs last and its value is returned.
	 */
	public int tryMoveX(int dx, BaseRect parentRec) {
		if (dx == 0)
			return 0;
		int le = left + dx;
		int ri = right + dx;
		if (le < parentRec.left)
			dx = parentRec.left - left;
		if (ri > parentRec.right)
			dx = parentRec.right - right;
		return dx;
	}

	/**
	 * Same clamping as tryMoveX on the vertical edges, with the bottom check taking precedence.
	 */
	public int tryMoveY(int dy, BaseRect parentRec) {
		if (dy == 0)
			return 0;
		int tp = top + dy;
		int bt = bottom + dy;
		if (tp < parentRec.top)
			dy = parentRec.top - top;
		if (bt > parentRec.bottom)
			dy = parentRec.bottom - bottom;
		return dy;
	}

	/**
	 * The arithmetic shift halves with flooring, so (3+6)>>1 is 4 and -3>>1 is -2.
	 */
	public int getCenterX() {
		return (left + right) >> 1;
	}

	public int getCenterY() {
		return (top + bottom) >> 1;
	}

	public Rect getRect() {
		Rect rec = new Rect();
		rec.set(left, top, right, bottom);
		return rec;
	}

	public RectF getRectF() {
		RectF rec = new RectF();
		rec.left = left;
		rec.top = top;
		rec.right = right;
		rec.bottom = bottom;
		return rec;
	}

	/**
	 * A rectangle larger than the parent on either axis is scaled by the smaller ratio about its
	 * own center. For example, 200x100 inside 100x100 gives sx 0.5 and sy 1.0, so scale 0.5 yields
	 * 100x50, which keepInside then shifts into place. A null parent leaves the rectangle
	 * unchanged.
	 */
	public void adjustBoudns(BaseRect parentRec) {
		if (parentRec == null)
			return;
		int mwd = this.getWidth();
		int mht = this.getHeight();
		int pwd = parentRec.getWidth();
		int pht = parentRec.getHeight();
		if (mwd > pwd || mht > pht) {
			float scale = 1.0f;
			float sx = pwd * 1.0f / mwd;
			float sy = pht * 1.0f / mht;
			scale = sx < sy ? sx : sy;
			Matrix ma = new Matrix();
			ma.setScale(scale, scale, this.getCenterX(), this.getCenterY());
			float[] src = new float[] { left, top, right, bottom };
			float[] des = new float[4];
			// mapPoints reads the array as the two points (left,top) and (right,bottom), and the
			// float set then truncates the scaled edges.
			ma.mapPoints(des, src);
			this.set(des[0], des[1], des[2], des[3]);
			this.keepInside(parentRec);

		} else {
			keepInside(parentRec);
		}

	}

	/**
	 * Shifts the rectangle without resizing it. Left is checked before right and top before
	 * bottom, so a box still wider or taller than the parent ends up aligned to the right or
	 * bottom edge.
	 */
	private void keepInside(BaseRect parentRec) {
		if (this.left < parentRec.left) {
			int dx = parentRec.left - this.left;
			this.moveX(dx);
		}
		if (this.right > parentRec.right) {
			int dx = parentRec.right - this.right;
			this.moveX(dx);
		}
		if (this.top < parentRec.top) {
			int dy = parentRec.top - this.top;
			this.moveY(dy);
		}
		if (this.bottom > parentRec.bottom) {
			int dy = parentRec.bottom - this.bottom;
			this.moveY(dy);
		}
	}

	public void set(BaseRect rec) {
		set(rec.left, rec.top, rec.right, rec.bottom);
	}

	public BaseRect copy() {
		return new BaseRect(this.left, this.top, this.right, this.bottom);
	}

	@Override
	public String toString() {
		return left + " " + top + "  " + right + " " + bottom;
	}

	/**
	 * The comparisons are strict, so a point lying exactly on an edge is outside.
	 */
	public boolean isWithBounds(float x, float y) {
		if (x < right && x > left && y < bottom && y > top)
			return true;
		return false;
	}

}
