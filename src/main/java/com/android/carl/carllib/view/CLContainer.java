/*
 * Lines its children up in one row when orientation is 0, or one column for any other value, and
 * scrolls them with its own offset fields instead of the View scroll position. onMeasure sums the
 * children along that axis into contentSize, and computeMaxScroll turns contentSize and the
 * measured size into maxScroll and alignOffset. onLayout places each non-GONE child, keeps an LP
 * entry per placed child in childPositions and copies them into positions, which the range
 * searches and dispatchDraw read. When touchable, touches go to the gesture object; the callbacks
 * implemented here drag the offset in onMove and start a Scroller animation in onUp, and
 * computeScroll steps it until onScrollEnd. After layout and after each animation,
 * checkScrollChanged moves the selected index toward the child that fills more of the viewport and
 * tells the SelectionChangedLis.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Scroller;

import com.android.carl.carllib.R;
import com.android.carl.carllib.util.CLUtilLoader;
import com.android.carl.carllib.util.LL;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.LinkedList;

public class CLContainer extends ViewGroup implements CLGuesture.CLGuestureLis {
	/**
	 * Margin params that children's params are turned into by toLayoutParams, so measuring and
	 * layout can read leftMargin, rightMargin, topMargin and bottomMargin.
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		int horizontalOffset;
		int verticalOffset;

		public LayoutParams(ViewGroup.MarginLayoutParams source) {
			super(source);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public LayoutParams(int w, int h) {
			super(w, h);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}
	}

	/**
	 * Receives the selected index from setSelection and from the selection updates in
	 * checkScrollChangedX and checkScrollChangedY.
	 */
	public interface SelectionChangedLis {
		public void onSelectionChanged(int index);
	}

	/**
	 * Runs fling and smooth-scroll animations; computeScroll reads its current position each frame
	 * and copies it into the offset fields.
	 */
	Scroller scroller;
	/**
	 * Cross-axis placement in layoutHorizontal: 0 puts children at the top padding, 2 at the
	 * bottom, and any other value centers them.
	 */
	protected int gravity;
	/**
	 * 0 selects horizontal measuring, layout, scrolling and selection tracking; any other value
	 * selects the vertical ones.
	 */
	protected int orientation;
	protected int direction;
	protected float density;
	/**
	 * Array copy of childPositions in child order, rebuilt in onLayout; layout places entries one
	 * after another, so they are in increasing order along the scroll axis, which the binary
	 * searches rely on.
	 */
	protected LP positions[];
	/**
	 * Set by setGravityHon; picks cross-axis placement in layoutVertical and, in either
	 * orientation, how computeMaxScroll aligns content shorter than the view (1 center, 2 end,
	 * else start).
	 */
	int horizontalGravity;
	LinkedList<LP> childPositions = new LinkedList<LP>();
	/**
	 * Largest allowed scroll offset; computeMaxScroll never leaves it negative, and 0 makes
	 * scrollable false after layout.
	 */
	protected int maxScroll;
	/**
	 * Zero or negative; layout subtracts it from the start position, so short content is pushed
	 * toward the center or end.
	 */
	protected int alignOffset;
	ImageView imageViews[];
	CLGuesture gesture;
	/**
	 * The selected child's index, plus its start and end edges along the scroll axis in content
	 * coordinates; Integer.MIN_VALUE means the edges are not yet recorded.
	 */
	protected int selectedIndex = 0;
	int selectedStart = Integer.MIN_VALUE;
	int selectedEnd = Integer.MIN_VALUE;
	/**
	 * Length of the content along the scroll axis, written during measuring and compared with the
	 * view size in computeMaxScroll.
	 */
	int contentSize;
	/**
	 * The scroll position in content pixels, changed only by scrollTo and scrollBy here and read
	 * through _gscx and _gscy by drawing, hit testing and touch forwarding.
	 */
	int scrollOffsetX;
	int scrollOffsetY;

	/**
	 * Reused by dispatchDraw: x is the first index to draw, y the end index (exclusive).
	 */
	Point visibleRange = new Point();
	boolean pendingFlag;
	/**
	 * Duration multiplier per pixel of scroll distance in the smooth-scroll methods; with 0.002,
	 * distances up to 500 px keep the base duration and 1000 px doubles it.
	 */
	float durationFactor = 0.002f;
	protected SelectionChangedLis selectionListener;
	int lastWidth;
	int lastHeight;
	int animationDuration = 300;
	/**
	 * True only when the last rebuilding layout found maxScroll above 0; onMove and onUp do
	 * nothing while it is false.
	 */
	boolean scrollable;
	/**
	 * Set when a Scroller animation starts and cleared by onScrollEnd, which then runs the
	 * selection check.
	 */
	boolean animating;
	/**
	 * When false, dispatchTouchEvent skips the gesture and hands events to the normal child
	 * dispatch, shifted by the scroll offset.
	 */
	boolean touchable = true;
	/**
	 * Holds touchable from before a smooth scroll switched touch off, so onScrollEnd can put it
	 * back.
	 */
	boolean savedTouchable = true;
	/**
	 * When false, smooth scrolls turn touch off until they end and down refuses touches while the
	 * Scroller still runs.
	 */
	boolean acceptTouchWhenScroll;
	private TouchEventCallBack touchCallBack;

	public CLContainer(Context con) {
		super(con);
		initialize(con);
	}

	public CLContainer(Context con, AttributeSet attrs) {
		super(con, attrs);
		// Styleable ids are looked up by name in this library's R class at runtime.
		TypedArray ta = con.obtainStyledAttributes(attrs,
				getArrayByName(con, "styleable", "CLContainer"));
		int in_oren = getIdByName(con, "styleable", "CLContainer_orientation");
		int in_gra = getIdByName(con, "styleable", "CLContainer_clgravity");
		int in_touch = getIdByName(con, "styleable", "CLContainer_touchable");
		// Only attributes actually set in the XML appear in the index list, so absent ones keep
		// the field defaults (orientation 0, gravity 0, touchable true).
		int count = ta.getIndexCount();
		for (int i = 0; i < count; i++) {
			int attr = ta.getIndex(i);
			if (attr == in_oren) {
				orientation = ta.getInt(attr, 0);
			} else if (attr == in_gra) {
				gravity = ta.getInt(attr, 1);
			} else if (attr == in_touch) {
				touchable = ta.getBoolean(attr, true);
			}
		}
		// The TypedArray is recycled after all reads and before initialize, which reads nothing
		// from it.
		ta.recycle();
		initialize(con);
	}

	/**
	 * Both constructors end here; the Scroller and gesture must exist before any touch or scroll
	 * call, and the gesture is built with the screen density and reports back to this container.
	 */
	private void initialize(Context con) {
		CLUtilLoader.getInstance().asset();
		scroller = new Scroller(getContext());
		density = con.getResources().getDisplayMetrics().density;
		gesture = new CLGuesture(CLGuesture.AC_MOVE | CLGuesture.AC_SCROLL | CLGuesture.AC_CLICK, density);
		gesture.setGuestureListener(this);
		this.setDrawingCacheEnabled(false);
	}

	public void setOrentaion(int o) {
		orientation = o;
	}

	/**
	 * Seeds the selection edges from child 0 the first time, when both constructors left them at
	 * Integer.MIN_VALUE, then lets checkScrollChanged correct the selection for the current
	 * offset; an empty container returns with nothing changed.
	 */
	protected void recordSelectionBounds() {
		View v = this.getChildAt(0);
		if (v == null) {
			return;
		}
		if ((selectedStart == Integer.MIN_VALUE)
				|| (selectedEnd == Integer.MIN_VALUE)) {
			if (orientation == 0) {
				selectedStart = v.getLeft();
				selectedEnd = v.getRight();
			} else {
				selectedStart = v.getTop();
				selectedEnd = v.getBottom();
			}
		}
		checkScrollChanged();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed || (childPositions.size() == 0) || (this.positions == null)
				|| (childPositions.size() != this.positions.length)) {
			childPositions.clear();
			if (orientation == 0) {
				layoutHorizontal();
			} else {
				layoutVertical();
			}
			// The array is a snapshot; the list is cleared again by addView and
			// removeLayoutPosition to force the next rebuild.
			int sz = childPositions.size();
			this.positions = new LP[sz];
			childPositions.toArray(this.positions);
			computeMaxScroll();
			// A rebuild decides whether dragging and flinging are allowed; the else branch leaves
			// scrollable as it was.
			if (maxScroll <= 0) {
				scrollable = false;
			} else {
				scrollable = true;
			}
		} else {
			if ((this.positions != null) && (this.positions.length > 0)) {
				int n = this.positions.length;
				for (LP clp : this.positions) {
					if (clp.tag != null) {
						View v = (View) clp.tag;
						if (v.isLayoutRequested()) {
							// Measuring with EXACTLY at the stored size keeps a child that
							// requested layout inside its old slot, so neighbours need not move.
							int cmsw = MeasureSpec.makeMeasureSpec(clp.getWidth(),
									MeasureSpec.EXACTLY);
							int cmsh = MeasureSpec.makeMeasureSpec(clp.getHeight(),
									MeasureSpec.EXACTLY);
							v.measure(cmsw, cmsh);
							v.layout(clp.left, clp.top, clp.right, clp.bottom);
						}
					}
				}
			}
		}
		// Runs after either branch so the selection matches the final child bounds and the current
		// offset.
		recordSelectionBounds();
		lastWidth = getMeasuredWidth();
		lastHeight = getMeasuredHeight();
	}

	@Override
	public void onMeasure(int swd, int sht) {
		// Each branch measures the children and sets contentSize as well as this view's measured
		// size.
		if (orientation == 0) {
			measureHorizontal(swd, sht);
		} else {
			measureVertical(swd, sht);
		}
		// The alignment of short content follows this measure, so the layout after it uses it.
		computeMaxScroll();
	}

	/**
	 * Example, horizontal: contentSize 300 (padding included) and width 500 give -200;
	 * horizontalGravity 1 makes alignOffset -100, so layout starts 100 px further right and the
	 * content is centered; 2 gives -200 for end alignment; maxScroll then becomes 0.
	 */
	protected void computeMaxScroll() {
		if (orientation == 0) {
			maxScroll = contentSize - this.getMeasuredWidth();
		} else {
			maxScroll = contentSize - this.getMeasuredHeight();
		}
		if (maxScroll < 0) {
			if (horizontalGravity == 1) {
				// The arithmetic shift rounds toward negative infinity, so -201 gives -101.
				alignOffset = maxScroll >> 1;
			} else if (horizontalGravity == 2) {
				alignOffset = maxScroll;
			} else {
				alignOffset = 0;
			}
			maxScroll = 0;
		} else {
			alignOffset = 0;
		}
	}

	/**
	 * Measures children with an unspecified width and the parent's height spec, then sums each
	 * non-GONE child's width and margins into contentSize without padding; the tallest child sets
	 * the height before the height spec caps it.
	 */
	private void measureHorizontalChildren(int swd, int sht) {
		int pwd = MeasureSpec.getSize(swd);
		int pht = MeasureSpec.getSize(sht);
		pwd = pwd - getPaddingLeft() - getPaddingRight();
		pht = pht - getPaddingBottom() - getPaddingTop();
		int wmd = MeasureSpec.getMode(swd);
		int hmd = MeasureSpec.getMode(sht);
		int mwd = pwd;
		int mht = 0;

		swd = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measureChildren(swd, sht);
		boolean mmd = true;
		// Only a width that is not EXACTLY may shrink to the content.
		if (wmd == MeasureSpec.EXACTLY) {
			mmd = false;
		}

		int n = getChildCount();
		int tcwd = 0;
		for (int i = 0; i < n; i++) {
			View v = getChildAt(i);
			if (v.getVisibility() != GONE) {
				tcwd += v.getMeasuredWidth();
				LayoutParams lp = toLayoutParams(v.getLayoutParams());
				tcwd += lp.leftMargin + lp.rightMargin;
			}
			if (mht < v.getMeasuredHeight()) {
				mht = v.getMeasuredHeight();
			}
		}
		mht += getPaddingTop() + getPaddingBottom();
		contentSize = tcwd;
		tcwd = tcwd + getPaddingLeft() + getPaddingRight();
		// Example: AT_MOST 500 with 10 px padding each side gives pwd 480; children totalling 200
		// make tcwd 220, which is below 480, so the width becomes 220.
		if (mmd && (tcwd < pwd)) {
			mwd = tcwd;
		}
		switch (hmd) {
		case MeasureSpec.EXACTLY: {
			mht = pht;
			break;
		}
		case MeasureSpec.AT_MOST: {
			if (mht > pht) {
				mht = pht;
			}
			break;
		}
		default: {
			break;
		}
		}
		setMeasuredDimension(mwd, mht);
		return;
	}

	/**
	 * Mirror of measureHorizontalChildren for a column: unspecified height for children, heights
	 * and margins summed into contentSize, widest child capped by the width spec.
	 */
	private void measureVerticalChildren(int swd, int sht) {
		int pwd = MeasureSpec.getSize(swd);
		int pht = MeasureSpec.getSize(sht);
		pht = pht - getPaddingBottom() - getPaddingTop();
		int wmd = MeasureSpec.getMode(swd);
		int hmd = MeasureSpec.getMode(sht);
		int mwd = 0;
		int mht = pht;
		sht = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		measureChildren(swd, sht);
		boolean mmd = true;

		if (hmd == MeasureSpec.EXACTLY) {
			mmd = false;
		}

		int n = getChildCount();
		int tcht = 0;
		for (int i = 0; i < n; i++) {
			View v = getChildAt(i);

			if (v.getVisibility() != GONE) {
				tcht += v.getMeasuredHeight();
				LayoutParams lp = toLayoutParams(v.getLayoutParams());
				tcht += lp.topMargin + lp.bottomMargin;
			}
			if (mwd < v.getMeasuredWidth()) {
				mwd = v.getMeasuredWidth();
			}
		}
		mwd = mwd + getPaddingLeft() + getPaddingRight();
		contentSize = tcht;
		tcht = tcht + getPaddingTop() + getPaddingBottom();
		if (mmd && (tcht < pht)) {
			mht = tcht;
		}
		switch (wmd) {
		case MeasureSpec.EXACTLY: {
			mwd = pwd;
			break;
		}
		case MeasureSpec.AT_MOST: {
			if (mwd > pwd) {
				mwd = pwd;
			}
			break;
		}
		default: {
			break;
		}
		}
		setMeasuredDimension(mwd, mht);
		return;
	}

	/**
	 * measure the size of container itself
	 * 
	 * @param swd
	 *            specified width,from parent container
	 * @param sht
	 *            specified height, from parent container
	 */
	private void measureVertical(int swd, int sht) {
		int pwd = MeasureSpec.getSize(swd);
		int pht = MeasureSpec.getSize(sht);
		int wmd = MeasureSpec.getMode(swd);
		int hmd = MeasureSpec.getMode(sht);
		// A size of 0 is handled as unspecified, so the container wraps its content instead of
		// measuring to zero.
		if (pwd == 0) {
			wmd = MeasureSpec.UNSPECIFIED;
		}
		if (pht == 0) {
			hmd = MeasureSpec.UNSPECIFIED;
		}

		int mwd = 0;
		int mht = 0;
		int mcwd;
		int mcht;
		int[] vs = new int[2];
		// Children always get an unspecified height so each keeps its full length along the scroll
		// axis; their width is limited to the inner width unless the parent's width is
		// unspecified.
		if (wmd == MeasureSpec.UNSPECIFIED) {
			mcwd = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mcht = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			measureChildren(mcwd, mcht);
			getVerticalExtent(vs);
			mwd = vs[0] + getPaddingLeft() + getPaddingRight();
		} else if (wmd == MeasureSpec.EXACTLY) {
            int  pcwd = pwd - getPaddingLeft() - getPaddingRight();
			mcwd = MeasureSpec.makeMeasureSpec(pcwd, MeasureSpec.AT_MOST);
			mcht = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			measureChildren(mcwd, mcht);
			getVerticalExtent(vs);
			mwd = pwd;
		} else {
            int  pcwd = pwd - getPaddingLeft() - getPaddingRight();
			mcwd = MeasureSpec.makeMeasureSpec(pcwd, MeasureSpec.AT_MOST);
			mcht = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			measureChildren(mcwd, mcht);
			getVerticalExtent(vs);
			mwd = vs[0] + getPaddingLeft() + getPaddingRight();
			if (mwd > pwd) {
				mwd = pwd;
			}
		}
		// contentSize here includes the vertical padding, which computeMaxScroll compares with the
		// full measured height.
		contentSize = vs[1] + getPaddingTop() + getPaddingBottom();
		// Example: AT_MOST 800 with content 1200 measures 800 tall, leaving maxScroll 400; with
		// content 600 it measures 600 and maxScroll becomes 0.
		switch (hmd) {
		case MeasureSpec.UNSPECIFIED: {
			mht = contentSize;
			break;
		}
		case MeasureSpec.EXACTLY: {
			mht = pht;
			break;
		}
		case MeasureSpec.AT_MOST: {
			mht = contentSize;
			if (mht > pht) {
				mht = pht;
			}
			break;
		}
		default: {
			mht = pht;
		}
		}
		setMeasuredDimension(mwd, mht);
	}

	/**
	 * Mirror of measureVertical for a row: children get an unspecified width and at most the inner
	 * height, and contentSize is the summed widths, margins and horizontal padding.
	 */
	private void measureHorizontal(int swd, int sht) {
		int pwd = MeasureSpec.getSize(swd);
		int pht = MeasureSpec.getSize(sht);
		int wmd = MeasureSpec.getMode(swd);
		int hmd = MeasureSpec.getMode(sht);
		if (pwd == 0) {
			wmd = MeasureSpec.UNSPECIFIED;
		}
		if (pht == 0) {
			hmd = MeasureSpec.UNSPECIFIED;
		}

		int mwd = 0;
		int mht = 0;
		int mcwd;
		int mcht;
		int[] vs = new int[2];
		if (hmd == MeasureSpec.UNSPECIFIED) {
			mcwd = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mcht = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			measureChildren(mcwd, mcht);
			getHorizontalExtent(vs);
			mht = vs[1] + getPaddingTop() + getPaddingBottom();
		} else if (hmd == MeasureSpec.EXACTLY) {
            int pcht = pht - getPaddingTop() - getPaddingBottom();
			mcht = MeasureSpec.makeMeasureSpec(pcht, MeasureSpec.AT_MOST);
			mcwd = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			measureChildren(mcwd, mcht);
			getHorizontalExtent(vs);
			mht = pht;
		} else {
            int pcht = pht - getPaddingTop() - getPaddingBottom();
			mcht = MeasureSpec.makeMeasureSpec(pcht, MeasureSpec.AT_MOST);
			mcwd = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			measureChildren(mcwd, mcht);
			getHorizontalExtent(vs);
			mht = vs[1] + getPaddingTop() + getPaddingBottom();
			if (mht > pht) {
				mht = pht;
			}
		}
		contentSize = vs[0] + getPaddingLeft() + getPaddingRight();
		switch (wmd) {
		case MeasureSpec.UNSPECIFIED: {
			mwd = contentSize;
			break;
		}
		case MeasureSpec.EXACTLY: {
			mwd = pwd;
			break;
		}
		case MeasureSpec.AT_MOST: {
			mwd = contentSize;
			if (mwd > pwd) {
				mwd = pwd;
			}
			break;
		}
		default: {
			mwd = pwd;
		}
		}
		setMeasuredDimension(mwd, mht);
		return;
	}

	/**
	 * Fills vs[0] with the widest child plus its side margins and vs[1] with the sum of every
	 * child's height plus top and bottom margins; children without params count with the 5 px
	 * default margins.
	 */
	private void getVerticalExtent(int[] vs) {
		int mwd = 0;
		int mht = 0;
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			View v = getChildAt(i);
			LayoutParams lp = null;
			ViewGroup.LayoutParams clp = v.getLayoutParams();
			if (clp == null) {
				lp = defaultLayoutParams();
			} else {
				lp = toLayoutParams(clp);
			}
			int cwd = v.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			if (cwd > mwd) {
				mwd = cwd;
			}
			mht += v.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
		}
		vs[0] = mwd;
		vs[1] = mht;
	}

	/**
	 * Fills vs[0] with the sum of each child's width plus side margins and vs[1] with the tallest
	 * child plus its top and bottom margins.
	 */
	private void getHorizontalExtent(int[] vs) {
		int mwd = 0;
		int mht = 0;
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			View v = getChildAt(i);
			LayoutParams lp = null;
			ViewGroup.LayoutParams clp = v.getLayoutParams();
			if (clp == null) {
				lp = defaultLayoutParams();
			} else {
				lp = toLayoutParams(clp);
			}
			mwd += v.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int cht = v.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (cht > mht) {
				mht = cht;
			}
		}
		vs[0] = mwd;
		vs[1] = mht;
	}

	/**
	 * Places children left to right from the left padding minus alignOffset, each at the running
	 * start plus its left margin, then advances by width and both margins. Example: padding 10,
	 * alignOffset -100 and margin 5 put the first child's left at 115. Bounds are in content
	 * coordinates; drawing and touch apply the scroll offset.
	 */
	protected void layoutHorizontal() {
		int stt = -alignOffset + this.getPaddingLeft();
		int pht = this.getMeasuredHeight();
		int tp = getPaddingTop();
		int bt = pht - this.getPaddingBottom();
		int rms = bt - tp;
		int n=getChildCount();
		for (int i=0;i< n;i++) {
			View v=this.getChildAt(i);
			if (v.getVisibility() == View.GONE){
				continue;
			}
			int cwd=v.getMeasuredWidth();
			int cht=v.getMeasuredHeight();
			LayoutParams lp=toLayoutParams(v.getLayoutParams());
			LP clp=new LP(cwd,cht);
				// Center case: inner height 100 and child height 40 give a top of tp + 30.
				switch (gravity) {
				case 0:
					clp.setOrigin(stt+lp.leftMargin, tp);
					break;
				case 2:
					clp.setOrigin(stt+lp.leftMargin,  bt- cht);
					break;
				default:
					clp.setOrigin(stt+lp.leftMargin, tp + ((rms - cht) >> 1));
				}
				stt=stt+cwd+lp.leftMargin+lp.rightMargin;
				v.layout(clp.left, clp.top, clp.right, clp.bottom);
				// Tagging the entry with its view lets onLayout re-lay the child and
				// removeLayoutPosition find its entry.
				clp.setTag(v);
				childPositions.addLast(clp);
			}
	}

	/**
	 * Places children top to bottom from the top padding minus alignOffset, capping each width at
	 * the inner width and placing it across by horizontalGravity; the running start advances by
	 * height and both vertical margins.
	 */
	protected void layoutVertical() {
		int stt = getPaddingTop() - alignOffset;
		int pwd = this.getMeasuredWidth();
		int n = getChildCount();
		int pdl = getPaddingLeft();
		int pdr = pwd - getPaddingRight();
		int maxwd = pdr - pdl;
		int rms = pdr - pdl;
		for (int i = 0; i < n; i++) {
			View v = getChildAt(i);
			if (v.getVisibility() == View.GONE) {
				continue;
			}
			int cwd = v.getMeasuredWidth();
			int cht = v.getMeasuredHeight();
			cwd = cwd < maxwd ? cwd : maxwd;
			LP clp = new LP(cwd, cht);
			LayoutParams lp = toLayoutParams(v.getLayoutParams());
			switch (horizontalGravity) {
			case 0: {
				clp.setOrigin(pdl, stt + lp.topMargin);
				break;
			}
			case 2: {
				clp.setOrigin(pdr - cwd, stt + lp.topMargin);
				break;
			}
			default: {
				clp.setOrigin(pdl + ((rms - cwd) >> 1), stt + lp.topMargin);
				break;
			}
			}
			stt = stt + cht + lp.topMargin + lp.bottomMargin;
			v.layout(clp.left, clp.top, clp.right, clp.bottom);
			clp.setTag(v);
			childPositions.addLast(clp);
		}
	}

	/**
	 * get visible range of children
	 * 
	 * @param range
	 *            receives the first visible index and the end index (exclusive)
	 */
	protected void computeVisibleRange(Point range) {
		int[] bounds = new int[2];
		if (orientation == 0) {
			fillVisibleRange(bounds);
			findRangeHorizontal(bounds, range);
		} else {
			fillVisibleRangeVertical(bounds);
			findRangeVertical(bounds, range);
		}
	}

	/**
	 * Uses the viewport exactly as it is now; dispatchDraw relies on this one. When no entry
	 * overlaps, range keeps its previous value.
	 */
	private void computeViewportRange(Point range) {
		int[] bounds = new int[2];
		if (orientation == 0) {
			fillHorizontalRange(bounds);
			findRangeHorizontal(bounds, range);
		} else {
			fillVerticalRange(bounds);
			findRangeVertical(bounds, range);
		}
	}

	/**
	 * Starts at an entry from the binary search, walks back while the previous entry's right edge
	 * is not before the window start and forward while the next entry's left edge is not past the
	 * window end. Example: entries 100 wide at 0, 100, 200... and window 150..650 give range (1,
	 * 7); touching edges count as inside.
	 */
	protected void findRangeHorizontal(int[] bounds, Point range) {
		int stt = bounds[0];
		int edd = bounds[1];
		int st = 0;
		int en = 0;
		int cs = findItemIndex(stt, edd);
		if (cs == -1) {
			return;
		}
		st = cs;
		int prev;
		int rows = positions.length - 1;
		while (st > 0) {
			prev = st;
			st--;
			LP clp = positions[st];
			if (clp.right < stt) {
				st = prev;
				break;
			}
		}
		en = cs;
		while (en < rows) {
			prev = en;
			en++;
			LP clp = positions[en];
			if (clp.left > edd) {
				en = prev;
				break;
			}
		}
		// Converts the last included index to the exclusive end used by dispatchDraw.
		en = en + 1;
		range.set(st, en);
	}

	/**
	 * Same walk as findRangeHorizontal, comparing top and bottom edges.
	 */
	protected void findRangeVertical(int[] bounds, Point range) {
		int stt = bounds[0];
		int edd = bounds[1];
		int st = 0;
		int en = 0;
		int cs = findItemIndex(stt, edd);
		if (cs == -1) {
			return;
		}
		st = cs;
		int prev;
		int rows = positions.length - 1;
		while (st > 0) {
			prev = st;
			st--;
			LP clp = positions[st];
			if (clp.bottom < stt) {
				st = prev;
				break;
			}
		}
		en = cs;
		while (en < rows) {
			prev = en;
			en++;
			LP clp = positions[en];
			if (clp.top > edd) {
				en = prev;
				break;
			}
		}
		en = en + 1;
		range.set(st, en);
	}

	/**
	 * Returns -1 when there are no entries or the window is empty or inverted, which makes the
	 * range finders leave their Point unchanged.
	 */
	protected int findItemIndex(int mtp, int mbt) {
		if ((positions == null) || (positions.length == 0)) {
			return -1;
		}
		if (mtp >= mbt) {
			return -1;
		}
		if (orientation == 0) {
			return binarySearchHorizontal(mtp, mbt);
		} else {
			return binarySearchVertical(mtp, mbt);
		}
	}

	/**
	 * Returns the first probed entry that overlaps mtp..mbt, edges included. Example: eight 100 px
	 * entries and window 150..650 probe index 3 (300..400) and return it. If the bounds meet
	 * without a hit, st is returned unchecked and callers walk from there.
	 */
	protected int binarySearchHorizontal(int mtp, int mbt) {
		int st = 0;
		int en = positions.length-1;
		while (st < en) {
			int mid = (st + en) >> 1;
			LP clp = positions[mid];
			if (clp.right < mtp) {
				st = mid + 1;
			} else if (clp.left > mbt) {
				en = mid - 1;
			} else {
				return mid;
			}	
		}
		return st;
	}

	protected int binarySearchVertical(int mtp, int mbt) {
		int st = 0;
		int en = positions.length - 1;
		while (st < en) {
			int mid = (st + en) >> 1;
			LP clp = positions[mid];
			if (clp.bottom < mtp) {
				st = mid + 1;
			} else if (clp.top > mbt) {
				en = mid - 1;
			} else {
				return mid;
			}
		}
		return st;
	}

	/**
	 * Aims at the current offset plus vx. A target below 0, or maxScroll of 0, animates back to 0;
	 * one past maxScroll animates to maxScroll; otherwise it animates to the target. The duration
	 * is animationDuration times |distance| times durationFactor, at least 1x. Example: offset
	 * 300, vx 900, maxScroll 1000 gives distance 700, rate 1.4 and 420 ms at the 300 ms default.
	 */
	protected void smoothScrollHorizontal(float vx) {
		int csx = this._gscx();
		int nsx = (int) (csx + vx);
		int dur = animationDuration;
		int dt = 0;
		float rate = 1;
		if ((nsx < 0) || (maxScroll == 0)) {
			dt = -csx;  
			// No Scroller is started for zero distance, so animating stays false and startFling
			// finishes the scroll itself.
			if (dt == 0) {
				return;
			}
			rate = (durationFactor * dt);
			if (rate < 0) {
				rate = -rate;
			}
			if (rate < 1) {
				rate = 1;
			}
			dur = (int) (dur * rate);
			LL.d(this, "ani horix started dt is" + dt);
			scroller.startScroll(csx, 0, dt, 0, dur);
			animating = true;
			// The old touchable value is kept so onScrollEnd can restore it when the animation
			// ends.
			if (!acceptTouchWhenScroll) {
				savedTouchable = touchable;
				setTouchable(false);
				LL.d(this, "set touchable false");
			}
		} else if (nsx > maxScroll) {
			dt = maxScroll - csx;
			if (dt == 0) {
				return;
			}
			rate = (durationFactor * dt);
			if (rate < 0) {
				rate = -rate;
			}
			if (rate < 1) {
				rate = 1;
			}
			dur = (int) (dur * rate);
			LL.d(this, "ani horix started dt is" + dt);
			scroller.startScroll(csx, 0, dt, 0, dur);
			animating = true;
			if (!acceptTouchWhenScroll) {
				savedTouchable = touchable;
				setTouchable(false);
				LL.d(this, "set touchable false");
			}
		} else {
			if (nsx == csx) {
				return;
			}
			dt = nsx - csx;
			if (dt == 0) {
				return;
			}
			rate = (durationFactor * dt);
			if (rate < 0) {
				rate = -rate;
			}
			if (rate < 1) {
				rate = 1;
			}
			dur = (int) (dur * rate);
			LL.d(this, "ani horix started dt is" + dt);
			scroller.startScroll(csx, 0, dt, 0, dur);
			animating = true;
			if (!acceptTouchWhenScroll) {
				savedTouchable = touchable;
				setTouchable(false);
				LL.d(this, "set touchable false");
			}
		}
	}

	/**
	 * Vertical form of smoothScrollHorizontal with the same clamping and duration rule; it starts
	 * the Scroller even for a zero distance, so animating is set and computeScroll later calls
	 * onScrollEnd.
	 */
	protected void smoothScrollVertical(float vy) {
		int csx = this._gscy();
		int nsx = (int) (csx + vy);
		int dt = 0;
		int dur = animationDuration;
		float rate = 1;
		if ((nsx < 0) || (maxScroll == 0)) {
			dt = -csx;
			rate = (durationFactor * dt);
			if (rate < 0) {
				rate = -rate;
			}
			if (rate < 1) {
				rate = 1;
			}
			dur = (int) (dur * rate);
			scroller.startScroll(0, csx, 0, dt, dur);
			animating = true;
			if (!acceptTouchWhenScroll) {
				savedTouchable = touchable;
				setTouchable(false);
			}
		} else if (nsx > maxScroll) {
			dt = maxScroll - csx;
			rate = (durationFactor * dt);
			if (rate < 0) {
				rate = -rate;
			}
			if (rate < 1) {
				rate = 1;
			}
			dur = (int) (dur * rate);
			scroller.startScroll(0, csx, 0, dt, dur);
			animating = true;
			if (!acceptTouchWhenScroll) {
				savedTouchable = touchable;
				setTouchable(false);
			}
		} else {
			dt = nsx - csx;
			rate = (durationFactor * dt);
			if (rate < 0) {
				rate = -rate;
			}
			if (rate < 1) {
				rate = 1;
			}
			dur = (int) (dur * rate);
			scroller.startScroll(0, csx, 0, dt, dur);
			animating = true;
			if (!acceptTouchWhenScroll) {
				savedTouchable = touchable;
				setTouchable(false);
			}
		}
	}

	/**
	 * Each frame while the Scroller runs, copies its position into the offset along the scroll
	 * axis; computeScrollOffset also returns true on the finishing frame, so onScrollEnd runs once
	 * there. invalidate keeps frames coming.
	 */
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (orientation == 0) {
				scrollTo(scroller.getCurrX(), 0);
				if (scroller.isFinished()) {
					onScrollEnd();
				}
			} else {
				scrollTo(0, scroller.getCurrY());
				if (scroller.isFinished()) {
					onScrollEnd();
				}
			}
			invalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (touchable) {
			boolean bl = gesture.addMovement(ev);
			if (bl && (touchedChild != null)) {
				if (!gesture.isMoving()) {
					ev.setLocation(ev.getX() - touchedChild.getLeft()
							+ _gscx(),
							ev.getY() - touchedChild.getTop()
									+ _gscy());
				}
				touchedChild.dispatchTouchEvent(ev);
			}
			return bl;
		} else {
			// Framework hit testing knows nothing of scrollOffsetX, so the event is shifted into
			// content coordinates for the call and shifted back afterwards.
			ev.offsetLocation(_gscx(), _gscy());
			super.dispatchTouchEvent(ev);
			ev.offsetLocation(-_gscx(), -_gscy());
			return true;
		}
	}

	/**
	 * Values other than 0, 1 and 2 are ignored; existing slots change only when onLayout next
	 * rebuilds its entries.
	 */
	public void setGravity(int md) {
		switch (md) {
		case 0:
			gravity = 0;
			break;
		case 1:
			gravity = 1;
			break;
		case 2:
			gravity = 2;
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces all children with one fresh view per adapter item; removeAllViews clears the stored
	 * entries, so the next onLayout rebuilds them. An adapter with no items leaves the container
	 * empty.
	 */
	public void setAdapter(BaseAdapter ad) {
		int cn = this.getChildCount();
		if (cn > 0) {
			this.removeAllViews();
		}
		int n = ad.getCount();
		if (n <= 0) {
			return;
		}
		for (int i = 0; i < n; i++) {
			View v = ad.getView(i, null, this);
			LayoutParams lp = toLayoutParams(v.getLayoutParams());
			// addViewInLayout does not request layout by itself, so layout is requested below, but
			// only once the container has been measured; before that its first layout pass places
			// the new views.
			addViewInLayout(v, -1, lp);
		}
		if ((getMeasuredWidth() != 0) && (getMeasuredHeight() != 0)) {
			requestLayout();
		}
	}

	/**
	 * Read by layoutVertical and computeMaxScroll; values as in horizontalGravity.
	 */
	public void setGravityHon(int i) {
		horizontalGravity = i;
	}

	public void setAnimationDuration(int d) {
		animationDuration = d;
	}

	/**
	 * Records the new selection, scrolls just enough to reveal it and tells the listener. A child
	 * at least as large as the viewport is aligned to its start. For example, viewport 0..500 and
	 * child 450..600 scroll by 100. An out-of-range index does nothing.
	 */
	public void setSelection(int id) {
		View v = this.getChildAt(id);
		if (v == null) {
			return;
		}
		if (orientation == 0) {
			int nle = v.getLeft();
			int nri = v.getRight();
			// The new edges are stored before scrolling so later selection checks start from this
			// child.
			selectedIndex = id;
			selectedStart = nle;
			selectedEnd = nri;
			int pwd = this.getMeasuredWidth();
			int mle = this._gscx();
			int mri = mle + pwd;
			int vwd = v.getWidth();
			// A child at least as long as the viewport is always start-aligned, before the
			// off-screen and partly visible cases are checked.
			if (vwd >= pwd) {
				this.smoothScrollBy(nle - mle, 0);
			} else if (nle > mri) {
				this.smoothScrollBy(nri - mri, 0);
			} else if (nri < mle) {
				this.smoothScrollBy(nle - mle, 0);
			} else if (nle < mle) {
				this.smoothScrollBy(nle - mle, 0);
			} else if (nri > mri) {
				this.smoothScrollBy(nri - mri, 0);
			}
		} else {
			int nle = v.getTop();
			int nri = v.getBottom();
			selectedIndex = id;
			selectedStart = nle;
			selectedEnd = nri;
			int pwd = this.getMeasuredHeight();
			int mle = this._gscy();
			int mri = mle + pwd;
			int vwd = v.getHeight();
			if (vwd >= pwd) {
				this.smoothScrollBy(0, nle - mle);
			} else if (nle > mri) {
				this.smoothScrollBy(0, nri - mri);
			} else if (nri < mle) {
				this.smoothScrollBy(0, nle - mle);
			} else if (nle < mle) {
				this.smoothScrollBy(0, nle - mle);
			} else if (nri > mri) {
				this.smoothScrollBy(0, nri - mri);
			}
		}
		// The listener hears the new index even when no scroll was needed.
		if (selectionListener != null) {
			selectionListener.onSelectionChanged(id);
		}
	}

	/**
	 * Uses animationDuration without distance scaling and leaves touch on; setting animating makes
	 * onScrollEnd re-check the selection when it finishes, and invalidate starts the computeScroll
	 * frames.
	 */
	protected void smoothScrollBy(int dx, int dy) {
		scroller.startScroll(_gscx(), _gscy(), dx, dy,
				animationDuration);
		animating = true;
		this.invalidate();
	}

	/**
	 * The viewport is ple..pri in content x. If the selected child lies wholly left of it, the
	 * first later child whose right edge passes ple is chosen, and the child after that replaces
	 * it if pri minus its left edge exceeds the first one's visible width. Example: viewport
	 * 1000..1500, child 900..1100 shows 100, the next at 1100 gives 400, so the next wins.
	 */
	protected void checkScrollChangedX() {
		int ple = this._gscx();
		int pri = ple + getMeasuredWidth();
		boolean try_next = false;
		int ocupation = 0;
		if (selectedEnd < ple) {
			int n = this.getChildCount();
			for (int i = selectedIndex + 1; i < n; i++) {
				View v = this.getChildAt(i);
				if (v != null) {
					if (try_next) {
						int delta = pri - v.getLeft();
						if (delta > ocupation) {
							selectedStart = v.getLeft();
							selectedEnd = v.getRight();
							selectedIndex = i;
						}
						break;
					}
					// the saved selected index is no longer visible,
					// so search for the first view inside the viewport;
					// if more than one view meets the condition,
					// the one with more visible area is chosen
					if (v.getRight() > ple) {
						selectedStart = v.getLeft();
						selectedEnd = v.getRight();
						selectedIndex = i;
						// try to find next view and use it if it has more
						// area
						ocupation = v.getRight() - ple;
						try_next = true;
					}
				}
			}
			// In this case the listener is called even if no later child reached the viewport and
			// the index stayed the same.
			if (selectionListener != null) {
				this.selectionListener.onSelectionChanged(selectedIndex);
			}
		} else if (selectedStart > pri) {
			for (int i = selectedIndex - 1; i >= 0; i--) {
				View v = this.getChildAt(i);
				if (v != null) {
					if (try_next) {
						int delta = v.getRight() - ple;
						if (delta > ocupation) {
							selectedStart = v.getLeft();
							selectedEnd = v.getRight();
							selectedIndex = i;
						}
						break;
					}
					if (v.getLeft() < pri) {
						selectedStart = v.getLeft();
						selectedEnd = v.getRight();
						selectedIndex = i;
						ocupation = pri - v.getLeft();
						try_next = true;
					}
				}
			}
			if (selectionListener != null) {
				this.selectionListener.onSelectionChanged(selectedIndex);
			}
		} else if ((ple > selectedStart) || (pri < selectedEnd)) {
			if (ple > selectedStart) {
				ocupation = selectedEnd - ple;
				View v = getChildAt(selectedIndex + 1);
				if (v != null) {
					int delta = pri - v.getLeft();
					if (delta > ocupation) {
						selectedStart = v.getLeft();
						selectedEnd = v.getRight();
						selectedIndex++;
						if (selectionListener != null) {
							this.selectionListener.onSelectionChanged(selectedIndex);
						}
					}
				}
			} else if (pri < selectedEnd) {
				ocupation = pri - selectedStart;
				View v = getChildAt(selectedIndex - 1);
				if (v != null) {
					int delta = v.getRight() - ple;
					if (delta > ocupation) {
						selectedStart = v.getLeft();
						selectedEnd = v.getRight();
						selectedIndex--;
						if (selectionListener != null) {
							this.selectionListener.onSelectionChanged(selectedIndex);
						}
					}
				}
			}
		}
	}

	/**
	 * Vertical form of checkScrollChangedX, comparing tops and bottoms against the viewport from
	 * _gscy down by the measured height.
	 */
	protected void checkScrollChangedY() {
		int ple = this._gscy();
		int pri = ple + getMeasuredHeight();
		boolean try_next = false;
		int ocupation = 0;
		if (selectedEnd < ple) {
			int n = this.getChildCount();
			for (int i = selectedIndex + 1; i < n; i++) {
				View v = this.getChildAt(i);
				if (v != null) {
					if (try_next) {
						int delta = pri - v.getTop();
						if (delta > ocupation) {
							selectedStart = v.getTop();
							selectedEnd = v.getBottom();
							selectedIndex = i;
						}
						break;
					}
					if (v.getBottom() > ple) {
						selectedStart = v.getTop();
						selectedEnd = v.getBottom();
						selectedIndex = i;
						ocupation = v.getBottom() - ple;
						try_next = true;
					}
				}
			}
			if (selectionListener != null) {
				this.selectionListener.onSelectionChanged(selectedIndex);
			}
		} else if (selectedStart > pri) {
			for (int i = selectedIndex - 1; i >= 0; i--) {
				View v = this.getChildAt(i);
				if (v != null) {
					if (try_next) {
						int delta = v.getBottom() - ple;
						if (delta > ocupation) {
							selectedStart = v.getTop();
							selectedEnd = v.getBottom();
							selectedIndex = i;
						}
						break;
					}
					if (v.getTop() < pri) {
						selectedStart = v.getTop();
						selectedEnd = v.getBottom();
						selectedIndex = i;
						ocupation = pri - v.getTop();
						try_next = true;
					}
				}
			}
			if (selectionListener != null) {
				this.selectionListener.onSelectionChanged(selectedIndex);
			}
		} else if ((ple > selectedStart) || (pri < selectedEnd)) {
			if (ple > selectedStart) {
				ocupation = selectedEnd - ple;
				View v = getChildAt(selectedIndex + 1);
				if (v != null) {
					int delta = pri - v.getTop();
					if (delta > ocupation) {
						selectedStart = v.getTop();
						selectedEnd = v.getBottom();
						selectedIndex++;
						if (selectionListener != null) {
							this.selectionListener.onSelectionChanged(selectedIndex);
						}
					}
				}
			} else if (pri < selectedEnd) {
				ocupation = pri - selectedStart;
				View v = getChildAt(selectedIndex - 1);
				if (v != null) {
					int delta = v.getBottom() - ple;
					if (delta > ocupation) {
						selectedStart = v.getTop();
						selectedEnd = v.getBottom();
						selectedIndex--;
						if (selectionListener!= null) {
							selectionListener.onSelectionChanged(selectedIndex);
						}
					}
				}
			}
		}
	}

	/**
	 * Called after layout and when scrolling ends; the axis follows orientation.
	 */
	protected void checkScrollChanged() {
		if (orientation == 0) {
			checkScrollChangedX();
		} else {
			checkScrollChangedY();
		}
	}

	public void setOnSelectionChangedLis(SelectionChangedLis l) {
		this.selectionListener = l;
	}

	/**
	 * Adds to the custom offsets without clamping, so dragging can go past 0 or maxScroll; the
	 * fling in onUp then animates back into range. A redraw is posted only when awakenScrollBars
	 * did not schedule one.
	 */
	public void scrollBy(int x, int y) {
		int oldX = scrollOffsetX;
		int oldY = scrollOffsetY;
		scrollOffsetX += x;
		scrollOffsetY += y;
		onScrollChanged(scrollOffsetX, scrollOffsetY, oldX, oldY);
		if (!awakenScrollBars()) {
			postInvalidate();
		}
	}

	/**
	 * Finds the nested class of the library's R whose name after '$' equals className and reads
	 * the int[] field named name by reflection; any reflection failure is printed and null is
	 * returned.
	 */
	public int[] getArrayByName(Context context, String className, String name) {
		// This library's own R, whose package need not be the application's.
		String packageName = R.class.getPackage().getName();
		Class r = null;
		try {
			r = Class.forName(packageName + ".R");
			Class[] classes = r.getClasses();
			Class desireClass = null;
			for (int i = 0; i < classes.length; ++i) {
				if (classes[i].getName().split("\\$")[1].equals(className)) {
					desireClass = classes[i];
					break;
				}
			}
			if (desireClass != null) {
				Field arField = desireClass.getDeclaredField(name);
				int[] ids = (int[]) arField.get(r);
				Log.e("cl cc", "ids ==null?" + (ids == null));
				return ids;
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same nested-class search as getArrayByName but reads an int field; returns 0 when the class
	 * or field is not found.
	 */
	public int getIdByName(Context context, String className, String name) {
		String packageName = R.class.getPackage().getName();
		Class r = null;
		int id = 0;
		try {
			r = Class.forName(packageName + ".R");
			Class[] classes = r.getClasses();
			Class desireClass = null;
			for (int i = 0; i < classes.length; ++i) {
				if (classes[i].getName().split("\\$")[1].equals(className)) {
					desireClass = classes[i];
					break;
				}
			}
			if (desireClass != null)
				id = desireClass.getField(name).getInt(desireClass);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return id;
	}

	/**
	 * Puts touch back to its value from before the scroll started unless touch stayed on during
	 * scrolling; the selection is re-checked only after an animation, and the flag is cleared so a
	 * second call does not repeat it.
	 */
	protected void onScrollEnd() {
		LL.d(this, "on scroll end set touchable "+acceptTouchWhenScroll+"   "+savedTouchable);
		if (!acceptTouchWhenScroll) {
			setTouchable(savedTouchable);
		}
		if (animating) {
			checkScrollChanged();
			animating = false;
		}
		LL.e(this, "scr erd cd" + touchable);
	}

	/**
	 * Hook run by down after it stops a running animation; here it only logs.
	 */
	protected void onScrollCanceled() {
		LL.d(this, "on scroll canceled called");
	}

	public void setTouchable(boolean isTouchable) {
		touchable = isTouchable;
	}

	public void setAcceptTouchWhenScroll(boolean b) {
		acceptTouchWhenScroll = b;
	}

	@Override
	public boolean down(float x, float y) {
		if (scroller.computeScrollOffset()) {
			if (!acceptTouchWhenScroll) {
				return false;
			}
			scroller.abortAnimation();
			LL.d(this, "i call cancel animation in cl container");
			onScrollCanceled();
		}
		touchedChild = findTouchedChild(x, y);
		if (touchCallBack != null) {
			touchCallBack.onTouchDown();
		}
		if (touchedChild != null) {
			return true;
		}
		return false;
	}

	@Override
	public void onPinch(PointF cen, float scale) {

	}

	@Override
	public void onMove(float dx, float dy) {
		if (scrollable) {
			if (orientation == 0) {
				scrollBy((int) dx, 0);
			} else {
				scrollBy(0, (int) dy);
			}	
		}
	}

	@Override
	public void onUp(float vx, float vy) {
		LL.d(this, "on up is called  cl container");
		if (scrollable) {
			startFling(vx, vy);
		}
		if (touchCallBack != null) {
			touchCallBack.onTouchUP();
		}
	}

	@Override
	public void onFingures(int fins) {

	}

	@Override
	public void myDirection(int dirc, int fingure) {
		direction = dirc;
	}

	@Override
	public void onLongCLick(float x, float y) {
	}

	@Override
	public void onClick(float x, float y) {
		performClick();
	}

	@Override
	public int getMaxVilocity(float sdx, float sdy) {
		if(orientation==0){
			return this.getMeasuredWidth();
		}
		return this.getMeasuredHeight();
	}

	@Override
	public int getVSUnit() {
		if (orientation == 0) {
			return this.getMeasuredWidth() >> 2;
		} else {
			return this.getMeasuredHeight() >> 2;
		}
	}

	/**
	 * Viewport in content coordinates: from the scroll offset to the offset plus the measured
	 * width.
	 */
	private void fillHorizontalRange(int[] bounds) {
		int stt = _gscx();
		int edd = stt + this.getMeasuredWidth();
		bounds[0] = stt;
		bounds[1] = edd;
	}

	private void fillVerticalRange(int[] bounds) {
		int stt = _gscy();
		int edd = stt + this.getMeasuredHeight();
		bounds[0] = stt;
		bounds[1] = edd;
	}

	/**
	 * Overridable window for computeVisibleRange; by default the viewport.
	 */
	protected void fillVisibleRange(int[] bounds) {
		this.fillHorizontalRange(bounds);
	}

	protected void fillVisibleRangeVertical(int[] bounds) {
		this.fillVerticalRange(bounds);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	/**
	 * Null gives the 5 px default. Overload choice is static, so any other type, even a plain
	 * MarginLayoutParams, goes through the ViewGroup.LayoutParams constructor, which copies width
	 * and height and leaves the margins at zero.
	 */
	protected LayoutParams toLayoutParams(ViewGroup.LayoutParams params) {
		if (params == null) {
			return defaultLayoutParams();
		} else if (params instanceof LayoutParams) {
			return (LayoutParams) params;
		} else {
			return new LayoutParams(params);
		}
	}

	/**
	 * WRAP_CONTENT both ways with 5 px margins on every side, in raw pixels not scaled by density.
	 */
	protected LayoutParams defaultLayoutParams() {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		lp.topMargin = 5;
		lp.bottomMargin = 5;
		return lp;
	}

	public int getCurrentSelection() {
		return selectedIndex;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	/**
	 * Shifts the point into content coordinates and returns the first child, in index order, whose
	 * bounds strictly contain it; a point exactly on an edge hits nothing.
	 */
	private View findTouchedChild(float x, float y) {
		x += _gscx();
		y += _gscy();
		int cnt = this.getChildCount();
		for (int i = 0; i < cnt; i++) {
			View v = this.getChildAt(i);
			if (v != null) {
				if ((v.getLeft() < x) && (v.getRight() > x)
						&& (v.getTop() < y) && (v.getBottom() > y)) {
					return v;
				}
			}
		}
		return null;
	}

	public static interface TouchEventCallBack {
		public void onTouchDown();

		public void onTouchUP();
	}

	/**
	 * The custom horizontal offset, not getScrollX, which these scroll methods never change.
	 */
	public int _gscx() {
		return scrollOffsetX;
	}

	public int _gscy() {
		return scrollOffsetY;
	}

	View touchedChild;

	/**
	 * The velocity is negated because the content moves opposite to the offset: a leftward fling
	 * of -800 aims 800 px further right. When no animation was started, the selection check and
	 * onScrollEnd run here at once instead of from computeScroll.
	 */
	protected void startFling(float vx, float vy) {
		LL.d(this, "try animation is called " + vx + "  " + vy);
		if (orientation == 0) {
			smoothScrollHorizontal(-vx);
		} else {
			smoothScrollVertical(-vy);
		}
		invalidate();
		if (!animating) {
			checkScrollChanged();
			onScrollEnd();
		}
	}

	public void setTouchEventCallBack(TouchEventCallBack cb) {
		touchCallBack = cb;
	}

	/**
	 * Sets both offsets outright; the redraw is scheduled for the next animation frame unless
	 * awakenScrollBars already scheduled one.
	 */
	public void scrollTo(int x, int y) {
		int oldX = scrollOffsetX;
		int oldY = scrollOffsetY;
		scrollOffsetX = x;
		scrollOffsetY = y;
		onScrollChanged(scrollOffsetX, scrollOffsetY, oldX, oldY);
		if (!awakenScrollBars()) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/**
	 * Translates the canvas by the offset so children laid out in content coordinates appear
	 * scrolled, and draws only children whose draw index lies in the viewport range; save and
	 * restore keep the translation from leaking to later drawing.
	 */
	public void dispatchDraw(Canvas can) {
		long drawingTime = getDrawingTime();
		can.save();
		can.translate(-scrollOffsetX, -scrollOffsetY);
		this.computeViewportRange(visibleRange);
		int n = this.getChildCount();
		int tid = -1;
		for (int i = 0; i < n; i++) {
			// only children inside the visible range are drawn
			View v = this.getChildAt(i);
			tid = getChildDrawIndex(v, i);
			if (tid >= visibleRange.x && tid < visibleRange.y) {
				drawChild(can, v, drawingTime);
			}
		}
		can.restore();
	}

	/**
	 * Maps a child's index to the index compared with visibleRange; by default the same number,
	 * and subclasses may override it.
	 */
	protected int getChildDrawIndex(View v, int index_inside) {
		return index_inside;
	}

	/**
	 * Children delay their pressed state only while the gesture handles touches, as the first move
	 * may become a scroll.
	 */
	public boolean shouldDelayChildPressedState() {
		if (touchable) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
		dirty.offset(-_gscx(), -_gscy());
		return super.invalidateChildInParent(location, dirty);
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		childPositions.clear();
		clearLayoutPositions();
	}

	/**
	 * The array itself stays, but onLayout's re-layout branch skips entries whose tag is null.
	 */
	private void clearLayoutPositions() {
		if (this.positions != null) {
			for (LP clp : this.positions) {
				clp.tag = null;
			}
		}
	}

	/**
	 * The array is rebuilt from the list without the view's entry.
	 */
	private void removeLayoutPosition(View v) {
		Iterator<LP> it = childPositions.iterator();
		boolean rm = false;
		while (it.hasNext()) {
			LP clp = it.next();
			// Entries are matched by identity through the tag, and only the first match is
			// removed.
			if (clp.tag == v) {
				it.remove();
				rm = true;
				break;
			}
		}
		if (rm) {
			int sz = childPositions.size();
			this.positions = new LP[sz];
			childPositions.toArray(this.positions);
			// The remaining children keep their tags, and the next layout places them again.
			childPositions.clear();
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// the next layout places every child, the new one too
		childPositions.clear();
	}

	@Override
	public void removeView(View v) {
		super.removeView(v);
		removeLayoutPosition(v);
	}

	/**
	 * Routed through removeView so the stored entry goes too; an index with no child does nothing.
	 */
	public void removeViewAt(int at) {
		View v = getChildAt(at);
		if (v != null) {
			removeView(v);
		}
	}

	@Override
	public void removeViewInLayout(View v) {
		super.removeViewInLayout(v);
		removeLayoutPosition(v);
	}

	/**
	 * Children added without params get the 5 px margin default.
	 */
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return defaultLayoutParams();
	}

	/**
	 * Foreign params are converted by toLayoutParams, with the margin rule described there.
	 */
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
		return toLayoutParams(params);
	}
}
