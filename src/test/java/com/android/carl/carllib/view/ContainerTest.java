package com.android.carl.carllib.view;

import static com.android.carl.carllib.view.Ui.attach;
import static com.android.carl.carllib.view.Ui.drag;
import static com.android.carl.carllib.view.Ui.idle;
import static com.android.carl.carllib.view.Ui.settle;
import static com.android.carl.carllib.view.Ui.tap;
import static com.android.carl.carllib.view.Ui.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.carl.carllib.util.Licence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContainerTest {
	Activity activity;
	List<String> heard = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		Licence.grant();
		activity = Ui.activity();
	}

	CLContainer container(int orientation) {
		CLContainer c = new CLContainer(activity);
		c.setOrentaion(orientation);
		for (int i = 0; i < 10; i++) {
			TextView t = new TextView(activity);
			t.setText("child " + i);
			final int n = i;
			t.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					heard.add("click " + n);
				}
			});
			c.addView(t, new ViewGroup.LayoutParams(100, 50));
		}
		c.setTouchEventCallBack(new CLContainer.TouchEventCallBack() {
			public void onTouchDown() {
				heard.add("down");
			}

			public void onTouchUP() {
				heard.add("up");
			}
		});
		c.setOnSelectionChangedLis(new CLContainer.SelectionChangedLis() {
			public void onSelectionChanged(int index) {
				heard.add("selected " + index);
			}
		});
		return c;
	}

	@Test
	public void rowScrollsFlingsSelectsAndClicks() {
		CLContainer c = attach(container(0), 300, 100);
		assertEquals(200, c.getChildAt(2).getLeft());

		// a tap clicks the child under it, and the callbacks hear down and up
		tap(c, 150, 25);
		idle(500);
		assertTrue(heard.toString(), heard.contains("click 1"));
		assertTrue(heard.containsAll(List.of("down", "up")));

		// a drag held still before lifting ends without a fling and still moves the selection
		heard.clear();
		touch(c, MotionEvent.ACTION_DOWN, 250, 25);
		for (int x = 240; x >= 50; x -= 10) touch(c, MotionEvent.ACTION_MOVE, x, 25);
		idle(1000);
		touch(c, MotionEvent.ACTION_MOVE, 50, 25);
		touch(c, MotionEvent.ACTION_UP, 50, 25);
		assertEquals(200, c._gscx());
		assertTrue(heard.toString(), c.getCurrentSelection() > 0 && heard.contains("selected " + c.getCurrentSelection()));
		c.scrollTo(0, 0);

		// after the tap the container still drags: 100 px to the left
		drag(c, 250, 25, 150, 25);
		assertTrue(c._gscx() >= 100);
		settle(c);
		assertTrue(c._gscx() > 100 && c._gscx() <= 700);

		// a drag past the start flings back to 0, one past the end stops at maxScroll 700
		drag(c, 50, 25, 290, 25);
		settle(c);
		assertEquals(0, c._gscx());
		c.scrollTo(650, 0);
		drag(c, 290, 25, 50, 25);
		settle(c);
		assertEquals(700, c._gscx());

		// selecting child 1 scrolls back to reveal it, and the listener hears it
		heard.clear();
		c.setSelection(1);
		settle(c);
		assertEquals(100, c._gscx());
		assertEquals(1, c.getCurrentSelection());
		assertTrue(heard.toString(), heard.contains("selected 1"));
	}

	@Test
	public void rowPlacesCentredAddedAndRemovedChildren() {
		// content narrower than the row, centred from the first layout
		CLContainer c = new CLContainer(activity);
		c.setGravityHon(1);
		for (int i = 0; i < 3; i++) c.addView(new TextView(activity), new ViewGroup.LayoutParams(100, 50));
		attach(c, 500, 100);
		assertEquals(100, c.getChildAt(0).getLeft());

		// a child added after layout is placed after the others, and a removed one leaves no gap
		c = attach(container(0), 300, 100);
		TextView added = new TextView(activity);
		c.addView(added, new ViewGroup.LayoutParams(100, 50));
		idle(50);
		assertEquals(1000, added.getLeft());
		assertEquals(1100, added.getRight());
		c.removeView(c.getChildAt(0));
		idle(50);
		assertEquals(0, c.getChildAt(0).getLeft());
		assertEquals(900, added.getLeft());
	}

	@Test
	public void columnLaysOutAndScrollsVertically() {
		CLContainer c = attach(container(1), 100, 300);
		assertEquals(200, c.getChildAt(4).getTop());
		drag(c, 50, 240, 50, 140);
		assertEquals(100, c._gscy());
		assertEquals(0, c._gscx());

		// untouchable, it hands the event to its children and gives it back to the caller as it was
		c.setTouchable(false);
		MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0);
		c.dispatchTouchEvent(e);
		assertEquals(10, e.getY(), 0);
	}
}
