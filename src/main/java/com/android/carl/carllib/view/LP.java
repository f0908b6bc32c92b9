/*
 * Holds one item's layout slot as a mutable rectangle plus index, slot, selection flag, scale,
 * alpha and tag. setBounds and setOrigin treat -1 as leave unchanged, equals compares index alone,
 * and setDelta then applyDelta write a partly displaced copy into another LP.
 */
package com.android.carl.carllib.view;

import android.graphics.PointF;
import android.util.Log;

class LP {
    public int index, slot;
    public boolean selected;
    public int reserved;

    public int left, top, right, bottom;
    public float scale = 1, alpha;
    public Object tag;

    public LP() {

    }

    public LP(int wd, int ht) {
        this.left = 0;
        this.top = 0;
        this.right = wd;
        this.bottom = ht;
    }

    public LP(int left, int top, int right, int bottom) {
        setBounds(left, top, right, bottom);
    }

    /**
     * Each argument of -1 keeps its edge, so no edge can be set to -1 through this method.
     */
    public void setBounds(int left, int top, int right, int bottom) {
        if (left != -1) this.left = left;
        if (top != -1) this.top = top;
        if (right != -1) this.right = right;
        if (bottom != -1) this.bottom = bottom;
    }

    public int centerX() {
        // The shift halves the sum toward negative infinity: 3 and 6 give 4, -3 and 0 give -2.
        return (left + right) >> 1;
    }

    public int centerY() {
        return (top + bottom) >> 1;
    }

    /**
     * Moves the rectangle keeping its size; -1 leaves that axis alone.
     */
    public void setOrigin(int left, int top) {
        if (left != -1) {
            int wd = getWidth();
            this.left = left;
            this.right = this.left + wd;
        }

        if (top != -1) {
            int ht = getHeight();
            this.top = top;
            this.bottom = this.top + ht;
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getWidth() {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }

    public void offsetX(int dx) {
        left += dx;
        right += dx;
    }

    public void offsetY(int dy) {
        top += dy;
        bottom += dy;
    }

    public void offset(int dx, int dy) {
        offsetX(dx);
        offsetY(dy);
    }

    public boolean contains(PointF pf) {
        float x = pf.x;
        float y = pf.y;
        // points on an edge are outside
        if (left < x && right > x
                && top < y && bottom > y) {
            return true;
        }
        return false;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public boolean equals(Object o) {
        LP lp = (LP) o;
        if (index == lp.index) {
            return true;
        }
        return false;
    }

    /**
     * Copies bounds, scale and alpha but not index, slot or tag; null zeroes the bounds and keeps
     * scale and alpha.
     */
    public void copyFrom(LP lp) {
        if (lp == null) {
            setBounds(0, 0, 0, 0);
            return;
        }
        this.left = lp.left;
        this.right = lp.right;
        this.top = lp.top;
        this.bottom = lp.bottom;

        this.scale = lp.scale;
        this.alpha = lp.alpha;
    }

    /**
     * Scales mlp about center: left 100, width 200, scale 0.5, centre x 200 give left 150 and
     * right 250; scale multiplies mlp's own.
     */
    public void setScaledFrom(LP mlp, float scale, PointF center) {
        int wd = mlp.getWidth();
        int ht = mlp.getHeight();
        float sx = 1 - scale, ap, bp, cp, dp;
        ap = sx * center.x;
        bp = sx * center.y;
        cp = scale * mlp.left;
        dp = scale * mlp.top;

        float le = ap + cp, to = bp + dp, ri = le + scale * wd, bt = to + scale * ht;
        // Set directly, as setBounds would skip an edge that lands on -1.
        this.left = (int) le;
        this.top = (int) to;
        this.right = (int) ri;
        this.bottom = (int) bt;
        this.scale = scale * mlp.scale;
    }

    /**
     * Swaps so mwd is the longer side, then fits it to wd: a 100×200 rect into 50×80 gives
     * min(0.25, 0.8) = 0.25.
     */
    public float computeFitScale(int wd, int ht) {
        int mwd, mht;
        mwd = getWidth();
        mht = getHeight();
        int cc;
        if (mwd < mht) {
            cc = mht;
            mht = mwd;
            mwd = cc;
        }

        float sx = 1.0f * wd / mwd, sy = 1.0f * ht / mht;
        sx = sx < sy ? sx : sy;
        return sx;
    }

    public void logDebug() {
        Log.d("LP:", left + "  " + top + "  " + right + "  " + bottom + " " + scale + "   " + alpha);
    }

    int deltaX, deltaY;

    /**
     * Returns whether any displacement was stored.
     */
    public boolean setDelta(int dx, int dy) {
        deltaX = dx;
        deltaY = dy;
        return deltaX != 0 || deltaY != 0;
    }

    /**
     * fp is the fraction of the stored delta to apply, truncated toward zero: deltaX 100 and fp
     * 0.3 give 30.
     */
    public void applyDelta(LP lp, float fp) {
        int dx = (int) (deltaX * fp);
        int dy = (int) (deltaY * fp);
        lp.copyFrom(this);
        lp.offset(dx, dy);
    }
}
