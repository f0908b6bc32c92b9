/*
 * Turns a stream of MotionEvents into callbacks on a CLGuestureLis, with the AC_* bits of the
 * constructor mask choosing which gestures are detected. addMovement must receive every event of a
 * gesture in order. ACTION_DOWN resets per-gesture state and asks the listener whether to track
 * the gesture. ACTION_MOVE reports drags past the touch slop or two-finger pinch scales, and
 * ACTION_UP reports direction, click or long click, and the final velocity. Nothing is reported
 * until setGuestureListener is called.
 */
package com.android.carl.carllib.view;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.VelocityTracker;

public class CLGuesture {
	static public final int AC_MOVE = 1;
	static public final int AC_SCROLL = 1 << 1; // velocity
	static public final int AC_DERECTION = 1 << 2;
	static public final int AC_FINGURES = 1 << 3; // 2 finger
	static public final int AC_PINCH = 1 << 4; // scale
	static public final int AC_CLICK = 1 << 5;
	static public final int AC_LONG = 1 << 6;
	static public final int AC_MULTI_POINTERS = 1 << 7; // multi pointers

	static public final int LEFT = 1;
	static public final int RIGHT = 2;
	static public final int UP = 3;
	static public final int DOWN = 4;

	PointF downPoint;
	int actionMask;

	/**
	 * Updated at the end of each handled event, so onMove gets previous minus current: a finger
	 * moving right by 5 gives dx -5.
	 */
	PointF lastPoint;

	int pointerCount; // finger counts
	PointF midPoint;
	float startSpan;
	boolean trackVelocity;
	VelocityTracker velocityTracker;
	CLGuestureLis listener;
	/**
	 * Passed to myDirection. It is set to 1 on down only when AC_FINGURES or AC_PINCH is enabled,
	 * and to 2 once a second finger appears.
	 */
	int fingerMode; // 1 or 2 fingers

	long downTime;

	/**
	 * time suitable to seen as long
	 */
	int longPressTimeout = 250;

	/**
	 * notify user some thing happen
	 * 
	 */
	public interface CLGuestureLis {
		boolean down(float x, float y); // start state

		void onUp(float velX, float vely); // velocity (velX,velY)

		void onMove(float x, float y); // (x,y) distance

		void onPinch(PointF mid, float scale); // scaleFactor

		void onFingures(int count); // finger counts

		void myDirection(int direction, int finger); // direction,1--finger1

		void onLongCLick(float x, float y);

		void onClick(float x, float y);

		int getMaxVilocity(float dx, float dy);

		int getVSUnit();

	}

	/**
	 * mask holds AC_* flags. A VelocityTracker is obtained only with AC_SCROLL.
	 * touchSlop scales 6 by density, so density 2 gives 12.
	 */
	public CLGuesture(int mask, float displayDensity) {
		actionMask = mask;
		this.downPoint = new PointF();
		this.midPoint = new PointF();
		this.lastPoint = new PointF();

		this.trackVelocity = isActionEnabled(AC_SCROLL);
		if (trackVelocity)
			this.velocityTracker = VelocityTracker.obtain();

		this.touchSlop = (int) (_touchSlop * displayDensity);
		// The field initializer for velocityUnit (100) runs before this body, so density 2 gives
		// 200.
		this.velocityUnit = (int) (velocityUnit * displayDensity);
	}

	boolean moved;

	int touchSlop;
	final static int _touchSlop = 6;

	/**
	 * Returns false when no listener is set or the listener rejects the down. Pointer down and up
	 * events return whether AC_MULTI_POINTERS is set.
	 */
	public boolean addMovement(MotionEvent ev) {
		if (listener == null)
			return false;

		if (trackVelocity)
			velocityTracker.addMovement(ev);

		int pointer_index = ev.getActionIndex();
		float x = ev.getX(pointer_index);
		float y = ev.getY(pointer_index);

		switch (ev.getActionMasked()) {
		// With AC_MULTI_POINTERS set, another finger's down and up are taken: the next move counts
		// the fingers, and the gesture still starts at the first down and ends at the last up.
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			return isActionEnabled(AC_MULTI_POINTERS);
		case MotionEvent.ACTION_DOWN:
			clickState = 0;
			moved = false;
			
			boolean handled = listener.down(x, y);
			downTime = System.currentTimeMillis();
			if (!handled)
				return false;
			
			if (isActionEnabled(AC_FINGURES)
					|| isActionEnabled(AC_PINCH)) {
				pointerCount = ev.getPointerCount();
				if (pointerCount >= 2)
					pointerCount = 2;
				fingerMode = 1;
				startSpan = -1;

			}
			downPoint.set(x, y);
			break;

		case MotionEvent.ACTION_MOVE:
			float span = -1;
			boolean fingerAction = isActionEnabled(AC_FINGURES);
			boolean pinchAction = isActionEnabled(AC_PINCH);

			if (fingerAction || pinchAction) {
				int pc = ev.getPointerCount();
				if (pc >= 2)
					pc = 2;

				if (pc == 2) {
					// check finger counts
					if (this.pointerCount != pc) {
						listener.onFingures(pc);
						this.fingerMode = 2;
						setMidPoint(midPoint, ev);
						if (pinchAction)
							startSpan = getFingerSpan(ev);
					} else if (pinchAction) {
						span = getFingerSpan(ev);
						// Halves the relative span change: start 100 and span 150 gives 50/2/100 +
						// 1 = 1.25, and span 50 gives 0.75. clickState 3 then blocks the click and
						// the long click on up.
						float scale = (span - startSpan) / 2 / startSpan;
						scale += 1;
						listener.onPinch(midPoint, scale);
						clickState = 3;

					}

				}
				// Storing the count each frame means that lifting one finger and putting it back
				// fires onFingures again with a new midpoint.
				this.pointerCount = pc;
			}

			// span stays -1 unless a pinch frame was computed, so moves are not reported while
			// pinching.
			if (isActionEnabled(AC_MOVE) && span == -1) {
				float dx = lastPoint.x - x;
				float dy = lastPoint.y - y;

				// The first report needs the finger to leave the touch slop on either axis from
				// downPoint; later moves are reported without a slop check.
				if (!moved)// start move
				{
					if (Math.abs(downPoint.x - x) < touchSlop
							&& Math.abs(downPoint.y - y) < touchSlop) {
						break;
					}
					moved = true;
				}

				listener.onMove(dx, dy);
			}

			break;

		case MotionEvent.ACTION_UP:
			float sdx = x - downPoint.x;
			float sdy = y - downPoint.y;

			// velocity limits
			if (isActionEnabled(AC_SCROLL)) {
				maxVelocity = listener.getMaxVilocity(sdx, sdy);
				// The quarter of the listener's maximum becomes the units argument of
				// computeCurrentVelocity, where 1000 means pixels per second; a maximum of 4000
				// gives 1000.
				velocityUnit = maxVelocity >>2;
			}

			// dispatch direction
			if (isActionEnabled(AC_DERECTION))
				dispatchDirection(sdx, sdy);

			// check click state
			boolean clickAction = isActionEnabled(AC_CLICK);
			boolean longAction = isActionEnabled(AC_LONG);

			if (clickAction || longAction) {
				clickValid = isWithinClickSlop(sdx, sdy);
				if (clickValid) {
					// clickState at most 2 excludes pinches. downTime is reused as the elapsed
					// hold time, so a hold over 250 ms inside the slop fires a long click and
					// returns without updating lastPoint.
					if (longAction && clickState <= 2) {
						downTime = System.currentTimeMillis() - downTime;
						if (downTime > longPressTimeout) {

							clickState = 2;
							clickValid = false;
							listener.onLongCLick(downPoint.x, downPoint.y);
							listener.onUp(0, 0);
							return true;
						}
					}

					if (clickState <= 1) {
						listener.onClick(downPoint.x, downPoint.y);
						listener.onUp(0, 0);
						break;
					}
				}

			}

			// Reached for drags, pinches, and presses that did not click, and reports the fling
			// velocity.
			if (trackVelocity) {
				velocityTracker.computeCurrentVelocity(this.velocityUnit,
						maxVelocity);
				float vx = velocityTracker.getXVelocity();
				float vy = velocityTracker.getYVelocity();
				listener.onUp(vx, vy);
			} else
				listener.onUp(0, 0);
			break;
		}
		lastPoint.set(x, y);
		return true;
	}

	public void setGuestureListener(CLGuestureLis l) {
		listener = l;
	}

	/**
	 * Maps a single flag to its bit index; any other value, including a combination of flags,
	 * counts as disabled.
	 */
	private boolean isActionEnabled(int ac) {
		int bit = 0;
		switch (ac) {
		case AC_MOVE:
			bit = 0;
			break;
		case AC_SCROLL:
			bit = 1;
			break;
		case AC_DERECTION:
			bit = 2;
			break;
		case AC_FINGURES:
			bit = 3;
			break;
		case AC_PINCH:
			bit = 4;
			break;
		case AC_CLICK:
			bit = 5;
			break;
		case AC_LONG:
			bit = 6;
			break;
		case AC_MULTI_POINTERS:
			bit = 7;
			break;
		default:
			return false;
		}
		bit = actionMask >> bit;
		bit &= 1;
		if (bit == 1)
			return true;
		else
			return false;
	}

	// get centers of two fingers
	private void setMidPoint(PointF mid, MotionEvent ev) {
		// Uses pointer indices 0 and 1, the first two pointers in the event.
		float x = (ev.getX(0) + ev.getX(1)) / 2;
		float y = (ev.getY(0) + ev.getY(1)) / 2;
		mid.set(x, y);
	}

	// distance of two fingures
	private float getFingerSpan(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	int directionThreshold = 100;

	/**
	 * Ignores gestures under 100 raw pixels on both axes. When both axes exceed 100, the larger
	 * axis wins and a tie counts as vertical: dx 150, dy -120 gives RIGHT.
	 */
	private void dispatchDirection(float dx, float dy) {

		float absx = Math.abs(dx);
		float absy = Math.abs(dy);
		if (!(absx >= directionThreshold || absy >= directionThreshold)) {
			return;
		}
		boolean vertical = false;
		if (absx > directionThreshold && absy > directionThreshold) {
			if (absx / absy > 1)
				vertical = false;
			else
				vertical = true;
		}

		else if (absx < directionThreshold)
			vertical = true;
		else
			vertical = false;

		if (vertical) {
			if (dy < 0)
				listener.myDirection(UP, fingerMode);
			else
				listener.myDirection(DOWN, fingerMode);
		} else {
			if (dx < 0)
				listener.myDirection(LEFT, fingerMode);
			else
				listener.myDirection(RIGHT, fingerMode);
		}
	}

	/**
	 * Set to 0 on down, 3 after a pinch frame and 2 after a long click.
	 */
	int clickState;

	private boolean isWithinClickSlop(float dx, float dy) {
		float adx = Math.abs(dx);
		float ady = Math.abs(dy);
		if (adx < touchSlop && ady < touchSlop)
			return true;
		else
			return false;
	}

	boolean clickValid;
	int maxVelocity;
	int velocityUnit = 100;

	/**
	 * Reflects the slop check of the last up and is cleared when a long click fires.
	 */
	public boolean isCLickValid() {
		return clickValid;
	}

	public boolean isMoving() {
		return moved;
	}
}
