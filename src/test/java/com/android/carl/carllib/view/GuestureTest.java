/*
 * Feeds synthetic MotionEvents straight into CLGuesture through addMovement, with no view
 * involved, and records each listener callback as a string or as a value for velocity or pinch
 * scale. The tests cover moves held back below a small threshold and a positive fling velocity, a
 * click versus a long click by hold time, and the pinch scale of two fingers. Event times advance
 * 10 ms per event, starting from the clock at construction.
 */
package com.android.carl.carllib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuestureTest {
	List<String> heard = new ArrayList<>();
	float velocityX, scale;
	long time = SystemClock.uptimeMillis();

	CLGuesture guesture(int mask) {
		// The listener returns true from down and a fixed 4000 from getMaxVilocity for any delta.
		CLGuesture g = new CLGuesture(mask, 1);
		g.setGuestureListener(new CLGuesture.CLGuestureLis() {
			public boolean down(float x, float y) {
				heard.add("down");
				return true;
			}

			public void onUp(float vx, float vy) {
				velocityX = vx;
				heard.add("up");
			}

			public void onMove(float x, float y) {
				heard.add("move " + (int) x + "," + (int) y);
			}

			public void onPinch(PointF mid, float s) {
				scale = s;
			}

			public void onFingures(int count) {
				heard.add("fingers " + count);
			}

			public void myDirection(int direction, int finger) {
				heard.add("direction " + direction);
			}

			public void onLongCLick(float x, float y) {
				heard.add("long");
			}

			public void onClick(float x, float y) {
				heard.add("click");
			}

			public int getMaxVilocity(float dx, float dy) {
				return 4000;
			}

			public int getVSUnit() {
				return 0;
			}
		});
		return g;
	}

	/**
	 * Builds one pointer per x,y pair, with ids 0 to n-1; for example, send(g, MOVE, 50, 100, 250,
	 * 100) gives two pointers at (50,100) and (250,100).
	 */
	void send(CLGuesture g, int action, float... xy) {
		time += 10;
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		g.addMovement(MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	static final int ALL = 0x7f;

	@Test
	public void movesPastTheSlopAndFlings() {
		CLGuesture g = guesture(ALL);
		send(g, MotionEvent.ACTION_DOWN, 0, 0);
		send(g, MotionEvent.ACTION_MOVE, 4, 0);
		for (int x = 20; x <= 200; x += 20) send(g, MotionEvent.ACTION_MOVE, x, 0);
		send(g, MotionEvent.ACTION_UP, 200, 0);
		assertEquals("down", heard.get(0));
		// The move to x 4 is not reported, but the detector still tracks it: the step to 20 is
		// heard as -16, the last point minus the new one, and each step after that as -20.
		assertEquals("move -16,0", heard.get(1));
		assertEquals("move -20,0", heard.get(2));
		assertTrue(heard.contains("direction " + CLGuesture.RIGHT));
		assertEquals("up", heard.get(heard.size() - 1));
		// A drag to the right gives a positive x velocity, and with no click.
		assertTrue(velocityX > 0);
		assertTrue(!heard.contains("click"));
	}

	@Test
	public void tapsClickAndHeldTapsLongClick() throws Exception {
		CLGuesture g = guesture(ALL);
		send(g, MotionEvent.ACTION_DOWN, 10, 10);
		send(g, MotionEvent.ACTION_UP, 12, 10);
		// A 2 px shift between down and up still counts as a click, heard between down and up.
		assertEquals(List.of("down", "click", "up"), heard);
		heard.clear();
		send(g, MotionEvent.ACTION_DOWN, 10, 10);
		// Event times differ by only 10 ms, so the long click depends on the real 300 ms sleep.
		Thread.sleep(300);
		send(g, MotionEvent.ACTION_UP, 10, 10);
		assertEquals(List.of("down", "long", "up"), heard);
	}

	@Test
	public void twoFingersPinch() {
		// with the second finger's own down and up taken as well
		CLGuesture g = guesture(ALL | CLGuesture.AC_MULTI_POINTERS);
		// Puts pointer index 1 into the action's index bits, marking the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		send(g, MotionEvent.ACTION_DOWN, 100, 100);
		send(g, MotionEvent.ACTION_POINTER_DOWN | second, 100, 100, 200, 100);
		send(g, MotionEvent.ACTION_MOVE, 100, 100, 200, 100);
		// The finger gap grows from 100 to 200 px, so the scale is 200 / 100 = 1.5; no
		// single-finger moves are reported while two fingers are down.
		send(g, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
		assertEquals(List.of("down", "fingers 2"), heard);
		assertEquals(1.5f, scale, 0.001f);
		heard.clear();
		send(g, MotionEvent.ACTION_POINTER_UP | second, 50, 100, 250, 100);
		send(g, MotionEvent.ACTION_UP, 50, 100);
		// Lifting the second finger and then the first gives only "up", with no click.
		assertEquals(List.of("up"), heard);
	}
}
