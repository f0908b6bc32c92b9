/*
 * Checks CLAdapterContainer and its looping form through the Ui helpers: which adapter positions
 * are bound to child views as the container scrolls, jumps and changes data. Child ids carry
 * adapter positions, and bound asserts that each child shows the item mapPosition gives for its
 * id. texts gets 100, 150 for rows and 150, 100 for columns, and the scroll expectations below
 * work out at 100 px per item along the scroll axis.
 */
package com.android.carl.carllib.view;

import static com.android.carl.carllib.view.Ui.attach;
import static com.android.carl.carllib.view.Ui.idle;
import static com.android.carl.carllib.view.Ui.settle;
import static com.android.carl.carllib.view.Ui.tap;
import static com.android.carl.carllib.view.Ui.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.carl.carllib.util.Licence;
import com.yiqiding.ktvbox.app.MainCenterFragmentH;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdapterContainerTest {
	Activity activity;
	List<String> items = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		Licence.grant();
		activity = Ui.activity();
		for (int i = 0; i < 50; i++) items.add("item " + i);
	}

	/** Child ids are item positions; each child must show its own item. Returns the bound ids. */
	static List<Integer> bound(CLAdapterContainer c, BaseAdapter a) {
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < c.getChildCount(); i++) {
			View v = c.getChildAt(i);
			// For the loop, ids outside 0 to count - 1 must still resolve to an item through
			// mapPosition.
			assertEquals(a.getItem(c.mapPosition(v.getId())), ((TextView) v).getText().toString());
			ids.add(v.getId());
		}
		return ids;
	}

	@Test
	public void bindsTheItemsNearTheViewport() {
		CLAdapterContainer c = attach(new CLAdapterContainer(activity), 800, 200);
		final int[] offset = new int[1];
		c.setScrollChangeLis(new CLAdapterContainer.ScrollRateChangeLis() {
			public void onScrollChanged(int x, int y) {
				offset[0] = x;
			}
		});
		final List<Integer> selected = new ArrayList<>();
		c.setOnSelectionChangedLis(new CLContainer.SelectionChangedLis() {
			public void onSelectionChanged(int index) {
				selected.add(index);
			}
		});
		BaseAdapter a = texts(items, 100, 150);
		c.setAdapter(a);
		idle(50);
		List<Integer> ids = bound(c, a);
		// Only positions near the 800 px viewport are bound: 0 and 7 are, 49 is not.
		assertTrue(ids.toString(), ids.contains(0) && ids.contains(7) && !ids.contains(49) && ids.size() < 50);

		// removing a view it never held recycles none of its own: each next item gets a view
		c.removeView(new TextView(activity));
		c.setSelection(12);
		settle(c);
		ids = bound(c, a);
		assertTrue(ids.toString(), ids.contains(24) && ids.contains(29));

		// a tap that stops a running scroll leaves each child showing its own item
		c.setSelection(40);
		idle(96);
		c.computeScroll();
		// The tap lands while the scroll toward 40 is still running, after 96 ms and one
		// computeScroll step, so it must stop short of 3300.
		tap(c, 400, 100);
		settle(c);
		assertTrue(c._gscx() < 3300);
		bound(c, a);

		c.setSelection(40);
		settle(c);
		// 3300 = 41 x 100 - 800, which puts item 40's right edge at the viewport's right edge.
		assertEquals(3300, c._gscx());
		assertEquals(3300, offset[0]);
		assertTrue(selected.toString(), selected.contains(40));
		ids = bound(c, a);
		assertTrue(ids.toString(), ids.contains(33) && ids.contains(40) && !ids.contains(0));

		// items added and removed relay out, each child still showing its own item
		// (item 0, before the viewport, moves the scroll back by its width)
		items.add("item 50");
		// remove(45) drops "item 45" before remove(0) shifts the rest, leaving 50 + 1 - 2 = 49
		// items.
		items.remove(45);
		items.remove(0);
		a.notifyDataSetChanged();
		idle(500);
		settle(c);
		assertEquals(49, c.positions.length);
		// 4100 = 49 x 100 - 800, and 3200 is 3300 less one 100 px item.
		assertEquals(4100, c.maxScroll);
		assertEquals(3200, c._gscx());
		assertEquals(3200, offset[0]);
		bound(c, a);
	}

	@Test
	public void anAdapterSetAfterAnEmptyLayoutShowsItsItems() {
		CLAdapterContainer c = attach(new CLAdapterContainer(activity), 800, 200);
		List<String> none = new ArrayList<>();
		BaseAdapter a = texts(none, 100, 150);
		c.setAdapter(a);
		idle(50);
		none.add("a");
		none.add("b");
		a.notifyDataSetChanged();
		idle(50);
		// Items added only after an empty layout still get children, both of them, once the data
		// change is posted.
		assertEquals(2, c.getChildCount());
		bound(c, a);
	}

	@Test
	public void verticalListKeepsItsScrollWhenAnItemIsAppended() {
		CLAdapterContainer c = new CLAdapterContainer(activity);
		c.setOrentaion(1);
		attach(c, 200, 400);
		BaseAdapter a = texts(items, 150, 100);
		c.setAdapter(a);
		idle(50);
		c.setSelection(11);
		settle(c);
		// 800 = 12 x 100 - 400, which puts item 11's bottom at the bottom of the 400 px column.
		assertEquals(800, c._gscy());
		items.add("item 50");
		a.notifyDataSetChanged();
		idle(50);
		// An item appended after the viewport leaves the offset as it was.
		assertEquals(800, c._gscy());
		assertTrue(bound(c, a).contains(11));
	}

	@Test
	public void loopRepeatsItsItemsAndStepsOneAtATime() {
		CLLoopAdapterContainer c = attach(MainCenterFragmentH.loop(activity), 800, 200);
		List<String> ten = items.subList(0, 10);
		BaseAdapter a = texts(ten, 200, 150);
		c.setAdapter(a);
		idle(50);
		int first = c.getCurrentSelection();
		c.showNext();
		settle(c);
		// showNext steps one item and wraps modulo the ten items.
		assertEquals((first + 1) % 10, c.getCurrentSelection());
		for (int i = 0; i < 4; i++) {
			c.showPrev();
			settle(c);
		}
		// One step forward and four back make three back, which modulo 10 is first + 7.
		assertEquals((first + 7) % 10, c.getCurrentSelection());
		// children before item 0 show the items of the previous round
		List<Integer> ids = bound(c, a);
		assertTrue(ids.toString(), ids.contains(-1));

		// the same spot a period later gives the same selection
		c.scrollTo(-2400, 0);
		int back = c.getCurrentSelection();
		// -2400 and 1600 are 4000 px apart, a whole multiple of the 10 x 200 px the items span.
		c.scrollTo(1600, 0);
		assertEquals(c.getCurrentSelection(), back);

		// emptied, it shows and selects nothing
		ten.clear();
		a.notifyDataSetChanged();
		idle(50);
		assertEquals(0, c.getChildCount());
		// -1 is the selection when there are no items.
		assertEquals(-1, c.getCurrentSelection());
	}

	@Test
	public void verticalLoopCopiesDoNotOverlap() {
		CLLoopAdapterContainer c = MainCenterFragmentH.loop(activity);
		c.setOrentaion(1);
		attach(c, 200, 400);
		BaseAdapter a = texts(items.subList(0, 10), 150, 100);
		c.setAdapter(a);
		idle(50);
		List<Integer> tops = new ArrayList<>();
		for (int i = 0; i < c.getChildCount(); i++) {
			View v = c.getChildAt(i);
			// Each child's top is 100 px per position, negative ids included, so the copies meet
			// without overlapping.
			assertEquals(v.getId() * 100, v.getTop());
		}
		bound(c, a);
		// More than ten children means at least one copy of the items is laid out.
		assertTrue(c.getChildCount() > 10);
	}
}
