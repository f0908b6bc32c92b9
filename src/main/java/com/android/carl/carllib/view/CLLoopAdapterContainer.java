/*
 * Lays out adapter items in an endless loop along one axis: item indices beyond the adapter count
 * map back by modulo, and each copy is shifted by whole content periods. onLayout turns looping on
 * only when the content is longer than the view, and without it range finding defers to the base
 * class and touch-downs are refused. The scroll position is scrollOffset plus the base class
 * offset, and the findRange methods fold it into one period, binary-search there, then walk
 * outward across periods to give unbounded start and end indices that layoutViewAt places.
 * Horizontal smooth scrolls snap an item to the view centre, and showNext/showPrev move by the
 * step set in recordSelectionBounds.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.android.carl.carllib.util.CLUtilLoader;
import com.android.carl.carllib.util.LL;

public final class CLLoopAdapterContainer extends CLAdapterContainer {

    /**
     * Set in onLayout, true only when the content period exceeds the measured extent on the scroll
     * axis.
     */
    private boolean looping;

    /**
     * Starts with no selection (-1) and zeroes padding on the scroll axis only, keeping the
     * cross-axis padding.
     */
    public CLLoopAdapterContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.forceFill = true;
        this.selectedIndex = -1;

        // orientation 0 is horizontal
        if (orientation == 0) {
            setPadding(0, getPaddingTop(), 0, getPaddingBottom());
        } else {
            setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
        }
        CLUtilLoader.assetNestClass_inflate(new String[]{"com.yiqiding.ktvbox.app.MainCenterFragmentH"});
    }

    public CLLoopAdapterContainer(Context context) {
        super(context);
        this.forceFill = true;
        this.selectedIndex = -1;
        if (orientation == 0) {
            setPadding(0, getPaddingTop(), 0, getPaddingBottom());
        } else {
            setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
        }
        CLUtilLoader.assetNestClass(new String[]{"com.yiqiding.ktvbox.app.MainCenterFragmentH"});
    }

    @Override
    protected int mapPosition(int position) {
        // Requires itemCount above zero; Java's % keeps the sign of the dividend, so with 5 items
        // -1 % 5 is -1 and adding 5 gives 4.
        position = position % itemCount;
        if (position < 0) position += itemCount;
        return position;
    }

    @Override
    protected void onDataChanged() {
        int nc = adapter != null ? adapter.getCount() : 0;
        // An empty adapter also empties the loop period.
        if (nc == 0) {
            itemCount = 0;
            maxScroll = 0;
            removeAllViews();
            return;
        }
        if (nc != itemCount) {
            itemCount = nc;
            countChanged = true;
        }

        // A negative scroll position is folded back into the first period: period 1000 and
        // position -300 give scrollOffset so that _gscx returns -300 + 1000 = 700.
        if (orientation == 0) {
            int scx = _gscx();
            if (scx < 0) {
                int tt = getContentSize();
                scrollOffset = (scx % tt) + tt - scrollOffsetX;
            }
        } else {
            int scx = _gscy();
            if (scx < 0) {
                int tt = getContentSize();
                scrollOffset = (scx % tt) + tt - scrollOffsetY;
            }
        }
        super.onDataChanged();
    }

    @Override
    protected void recordSelectionBounds() {
        // The step is three quarters of the first item's size, truncated to int: width 200 gives
        // 150; with no positions it stays as it was.
        if (positions != null && positions.length > 0) {
            if (orientation == 0) {
                scrollStep = positions[0].getWidth();
                scrollStep *= 0.75f;
            } else {
                scrollStep = positions[0].getHeight();
                scrollStep *= 0.75f;
            }
        }
        clearLayoutPositions();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int rg;
        if (orientation == 0) {
            rg = getMeasuredWidth();
        } else {
            rg = getMeasuredHeight();
        }

        if (getContentSize() > rg) {
            looping = true;
        } else {
            looping = false;
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean down(float x, float y) {
        // Returning false refuses the gesture, so nothing scrolls when there are no items or the
        // content fits.
        if (itemCount == 0) return false;
        if (!looping) return false;
        return super.down(x, y);
    }

    private void findRange(Point pn, int stt, int edd) {
        final int end = itemCount;
        int p;
        int range = this.positions[end - 1].bottom;
        for (p = end - 1; p > -1; p--) {
            LP clp = this.positions[p];
            if (clp.top < stt) {
                break;
            }
        }
        pn.x = p;

        edd = edd - range;
        for (p = 0; p < end; p++) {
            LP clp = this.positions[p];
            if (clp.bottom > edd) {
                break;
            }
        }
        pn.y = p + end;

        LL.e(this, " get vert loop is " + pn.x + "  " + pn.y);
    }

    @Override
    protected void findRangeHorizontal(int[] bounds, Point pn) {
        if (!looping) {
            super.findRangeHorizontal(bounds, pn);
            return;
        }

        int stt = bounds[0];
        int edd = bounds[1];
        final int rows = itemCount - 1;
        int range = getContentSize();
        final int rtx = _gscx();
        // Integer division truncates toward zero, so a negative offset between two multiples of the
        // range needs one round less: range 1000 and rtx -300 give round -1, and rtx -1000 too.
        int round = rtx / range;
        int p_round, tp_round;
        if (rtx % range < 0) round--;

        // round is the floor of rtx over range, so apd is the start of the period holding the
        // scroll position.
        final int apd = round * range;
        stt = stt - apd;
        edd = edd - apd;

        tp_round = round;

        int st, cs= binarySearchHorizontal(stt, edd);
        LL.e(this, "round : " + round + "  " + cs);

        //stt' moved right while  edd' moved left
        st = cs;
        int p = st, en;
        p_round = round;
        while (true) {
            // Stepping below item 0 wraps to the last item of the previous period, so stt grows by
            // one period to stay comparable with base-period bounds.
            if (st < 0) {
                st = rows;
                tp_round--;
                stt += range;
            }

            LP clp = this.positions[st];
            // Stops at the first item lying wholly left of the start; p and p_round still hold the
            // last item that reached it, turned into a global index such as item 3 in round -1
            // with 5 items giving -2.
            if (clp.right < stt) {
                st = p + p_round * itemCount;
                break;
            }
            p = st;
            p_round = tp_round;

            st--;
        }

        // Walks forward, wrapping to item 0 of the next period, until an item starts past the end;
        // that item's global index becomes pn.y.
        for (en = cs, tp_round = round, p_round = tp_round; ; en++) {
            if (en > rows) {
                en = 0;
                tp_round++;
                edd -= range ;
            }

            LP clp = this.positions[en];
            if (clp.left > edd) {
                en = en + tp_round * itemCount;
                break;
            }
        }

        if (en - st > 32) {
            LL.e(this, "err");
        }
        pn.set(st, en);
    }

    @Override
    protected void findRangeVertical(int[] bounds, Point pn) {
        if (!looping) {
            super.findRangeVertical(bounds, pn);
            return;
        }

        int stt = bounds[0];
        int edd = bounds[1];
        final int rows = itemCount - 1;
        int range = getContentSize();
        final int rtx = _gscy();
        int round = rtx / range;
        int p_round, tp_round;
        if (rtx % range < 0) round--;

        final int apd = round * range;
        stt = stt - apd;
        edd = edd - apd;

        tp_round = round;

        int st, cs= binarySearchVertical(stt, edd);
        LL.e(this, "round : " + round + "  " + cs);

        //stt' moved right while  edd' moved left
        st = cs;
        int p = st, en;
        p_round = round;
        while (true) {
            if (st < 0) {
                st = rows;
                tp_round--;
                stt += range;
            }

            LP clp = this.positions[st];
            if (clp.bottom < stt) {
                st = p + p_round * itemCount;
                break;
            }
            p = st;
            p_round = tp_round;

            st--;
        }

        for (en = cs, tp_round = round, p_round = tp_round; ; en++) {
            if (en > rows) {
                en = 0;
                tp_round++;
                edd -= range ;
            }

            LP clp = this.positions[en];
            if (clp.top > edd) {
                en = en + tp_round * itemCount;
                break;
            }
        }

        if (en - st > 32) {
            LL.e(this, "err");
        }
        pn.set(st, en);
        LL.e(this, " get hriz  render rct is " + pn.x + "  " + pn.y);
    }

    @Override
    protected void awakenScrollbars() {
    }

    @Override
    public int computeVerticalScrollExtent() {
        return 0;
    }

    @Override
    public int computeHorizontalScrollExtent() {
        return 0;
    }

    @Override
    public int computeHorizontalScrollRange() {
        return 0;
    }


    @Override
    protected void computeMaxScroll() {
        if (positions != null && positions.length > 0) {
            maxScroll = orientation == 0 ? positions[positions.length - 1].right : positions[positions.length - 1].bottom;
            if (itemLayoutParams != null) {
                if (orientation == 0) {
                    maxScroll += itemLayoutParams.rightMargin + getPaddingRight();
                } else {
                    maxScroll += itemLayoutParams.bottomMargin + getPaddingBottom();
                }
            }
        }
    }

    @Override
    protected void smoothScrollVertical(float vy) {
        int csx = _gscy();
        int nsx = (int) (csx + vy);

        scroller.startScroll(0, csx - scrollOffset, 0, nsx - csx, animationDuration);
        animating = true;
        if (!acceptTouchWhenScroll) {
            savedTouchable = touchable;
            setTouchable(false);
        }
    }

    /**
     * Start of the period found by the last centredItemAt call; snapOffset reads it straight after
     * that call.
     */
    int roundOffset;

    /**
     * Probes a 20 px window around the view centre, folded into the base period: rtx 2300,
     * lastWidth 400, period 1000 give centre 2500, round 2 and window 490 to 510.
     */
    private int centredItemAt(int rtx) {
        int dscx = rtx + (lastWidth >> 1);
        int stt = dscx - 10;
        int edd = stt + 20;

        int range = getContentSize();
        int round = dscx / range;
        if (dscx % range < 0) round--;
        int apd = round * range;
        roundOffset = apd;
        stt = stt - apd;
        edd = edd - apd;

        int cs = binarySearchHorizontal(stt, edd);
        LL.e(this, "round : " + round + "  " + cs);
        return cs;
    }


    /**
     * Gives the scroll position that centres the item nearest rtx + delta: an item centred at 520
     * in round 2 with lastWidth 400 gives 520 + 2000 - 200 = 2320.
     */
    private int snapOffset(int rtx, int delta) {
        int cs = centredItemAt(rtx + delta);
        rtx = positions[cs].centerX() + roundOffset - (lastWidth >> 1);
        return rtx;
    }

    @Override
    protected void smoothScrollHorizontal(float vx) {
        int csx = _gscx();
        int nsx = snapOffset(csx, (int) vx);
        // nsx becomes the distance to travel; zero means the item is already centred, so no scroll
        // starts.
        nsx = nsx - csx;
        if (nsx == 0) return;
        scroller.startScroll(csx - scrollOffset, 0, nsx, 0, animationDuration);
        animating = true;
        if (!acceptTouchWhenScroll) {
            savedTouchable = touchable;
            setTouchable(false);
        }
    }

    /**
     * Zero until recordSelectionBounds sees positions, and showNext and showPrev do nothing while
     * it is zero.
     */
    int scrollStep;

    public void showNext() {
        if (scrollStep != 0)  {
            if (orientation == 0) {
                smoothScrollHorizontal(scrollStep);
            } else {
                smoothScrollVertical(scrollStep);
            }
            invalidate();
        }
    }

    public void showPrev() {
        if (scrollStep != 0)  {
            if (orientation == 0) {
                smoothScrollHorizontal(-scrollStep);
            } else {
                smoothScrollVertical(-scrollStep);
            }
            invalidate();
        }
    }

    @Override
    public void checkScrollChangedX() {
        if (selectionListener == null) {
            return;
        }
        int sc = centredItemAt(_gscx());
        if (selectedIndex != sc) {
            selectionListener.onSelectionChanged(sc);
        }
        selectedIndex = sc;
    }

    @Override
    public void checkScrollChangedY() {
        if (selectionListener == null) {
            return;
        }
    }

    @Override
    public int getCurrentSelection() {
        // With no items nothing is selected, as selectedIndex starts.
        if (itemCount == 0) return -1;
        // Uses the horizontal centre probe whatever the orientation.
        return centredItemAt(_gscx());
    }

    /**
     * Added to the base class offsets in _gscx and _gscy and subtracted again in layoutViewAt, so
     * views sit relative to it.
     */
    int scrollOffset = 0;

    @Override
    protected void fillVisibleRange(int[] bounds) {
        if (useSuperScrollLimits) {
            super.fillVisibleRange(bounds);
            return;
        }
        int mwd = getMeasuredWidth();
        int rmt = getContentSize();
        int dtwd = rmt - mwd;
        if (dtwd < 0) {
            bounds[0] = _gscx();
            bounds[1] = bounds[0] + mwd;
            return;
        }

        int stt = _gscx();
        int edd = stt + mwd;
        mwd = (mwd << 2);
        if (dtwd < mwd) {
            mwd = dtwd;
        }
        mwd = mwd >> 1;

        bounds[0] = stt - mwd;
        bounds[1] = edd + mwd;
    }

    @Override
    public int _gscx() {
        return scrollOffset + scrollOffsetX;
    }

    @Override
    public int _gscy() {
        return scrollOffset + scrollOffsetY;
    }

    @Override
    protected int getContentSize() {
        if (maxScroll != 0) {
            return maxScroll;
        }
        return super.getContentSize();
    }

    @Override
    public int getMaxVilocity(float sdx, float sdy) {
        if (orientation == 0) {
            return getMeasuredWidth();
        }
        return getMeasuredHeight();
    }

    @Override
    protected void layoutViewAt(View view, int st) {
        int pid = mapPosition(st);
        int offset = 0, ap = 0;

        // Computes floor(st / itemCount): -2 with 5 items gives 0 then -1, and -5 gives -1, raised
        // to 0 then lowered back to -1.
        ap = st / itemCount;
        if (st < 0) {
            if (st % itemCount == 0) ap++;
            ap--;
        }
        // Each period is shifted by maxScroll, so item -2 with 5 items sits at position 3 one
        // period to the left, less scrollOffset.
        offset = ap * maxScroll;
        offset -= scrollOffset;

        LP clp = this.positions[pid];
        if (orientation == 0) {
            view.layout(offset + clp.left, clp.top, offset + clp.right, clp.bottom);
        } else {
            view.layout(clp.left, offset + clp.top, clp.right, offset + clp.bottom);
        }
    }
}
