/*
 * Checks how CLLinearGridView lays out adapter items in columns and rows, reports clicks by
 * position, rebinds views after data changes, sizes MATCH_PARENT cells after a resize, and reads
 * cols and lingravity from attributes. Each test builds a grid over Ui.texts views for seven items
 * and then runs assertGrid on the laid-out children.
 */
package com.android.carl.carllib.view;

import static com.android.carl.carllib.view.Ui.attach;
import static com.android.carl.carllib.view.Ui.idle;
import static com.android.carl.carllib.view.Ui.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.BaseAdapter;

import com.android.carl.carllib.R;
import com.android.carl.carllib.util.Licence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GridTest {
	Activity activity;
	List<String> items = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		Licence.grant();
		activity = Ui.activity();
		for (int i = 0; i < 7; i++) items.add("item " + i);
	}

	/**
	 * For each child past the first row, the child cols positions earlier must share its left edge
	 * and end at or above its top; with 7 children and 3 cols it compares 3 with 0, 4 with 1, 5
	 * with 2 and 6 with 3.
	 */
	static void assertGrid(CLLinearGridView g, int cols) {
		for (int i = cols; i < g.getChildCount(); i++) {
			View above = g.getChildAt(i - cols);
			assertEquals(above.getLeft(), g.getChildAt(i).getLeft());
			assertTrue(above.getBottom() <= g.getChildAt(i).getTop());
		}
	}

	@Test
	public void laysRowsAndReportsClickedPositions() {
		final List<Integer> clicked = new ArrayList<>();
		CLLinearGridView g = new CLLinearGridView(activity);
		g.setCols(3);
		g.setOnItemClickListener(new CLLinearGridView.ItemClickLis() {
			public void onItemClick(View v, int pos) {
				clicked.add(pos);
			}
		});
		final BaseAdapter t = texts(items, 80, 40);
		// position 1 always gets a new view; the others reuse theirs, given plain params again
		BaseAdapter a = new BaseAdapter() {
			public int getCount() {
				return t.getCount();
			}

			public Object getItem(int i) {
				return t.getItem(i);
			}

			public long getItemId(int i) {
				return i;
			}

			public View getView(int i, View v, ViewGroup parent) {
				// Passing null for position 1 makes texts build a fresh TextView, while the others
				// are rebound with new layout params.
				return t.getView(i, i == 1 ? null : v, parent);
			}
		};
		g.setAdapter(a);
		attach(g, 300, 400);
		// One child per item, all seven, before any scrolling.
		assertEquals(7, g.getChildCount());
		assertGrid(g, 3);
		// Child 6 opens a third row below child 3's row, and child 1 sits to the right of child 0
		// within the first row.
		assertTrue(g.getChildAt(6).getTop() > g.getChildAt(3).getTop());
		assertTrue(g.getChildAt(1).getLeft() > g.getChildAt(0).getLeft());
		// Clicking the child at position 4 reports 4 to the listener.
		g.getChildAt(4).performClick();
		assertEquals(List.of(4), clicked);

		items.set(1, "renamed");
		a.notifyDataSetChanged();
		idle(50);
		assertGrid(g, 3);
		// After the data change, position 1 holds the new view with the renamed text, still in its
		// grid cell.
		assertEquals("renamed", ((TextView) g.getChildAt(1)).getText().toString());
		g.getChildAt(1).performClick();
		// The replacement view at position 1 reports its clicks as well.
		assertEquals(List.of(4, 1), clicked);
	}

	@Test
	public void matchParentItemsFillTheirCellsAgainAfterAResize() {
		CLLinearGridView g = new CLLinearGridView(activity);
		g.setAdapter(texts(items, ViewGroup.LayoutParams.MATCH_PARENT, 40));
		attach(g, 300, 400);
		// In a 300 px grid each MATCH_PARENT cell is 100 px, a third of the width; after widening
		// to 600 px it must become 200.
		assertEquals(100, g.getChildAt(0).getWidth());
		g.setLayoutParams(new FrameLayout.LayoutParams(600, 400));
		idle(50);
		assertEquals(200, g.getChildAt(0).getWidth());
	}

	@Test
	public void centredRowsOfAnAtMostWidthDoNotOverlap() {
		CLLinearGridView g = new CLLinearGridView(activity,
				Robolectric.buildAttributeSet().addAttribute(R.attr.lingravity, "1").build());
		g.setAdapter(texts(items, 80, 40));
		// Under AT_MOST 300, three 80 px items fill 240 px per row, so a centred row has room and
		// must keep the column alignment checked by assertGrid.
		g.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
		g.layout(0, 0, g.getMeasuredWidth(), g.getMeasuredHeight());
		assertGrid(g, 3);
	}

	@Test
	public void wrappedGridTakesColsFromXmlAndGrowsWithItsAdapter() {
		// an application whose package is not the one its R classes live in
		ContextWrapper app = new ContextWrapper(activity) {
			public String getPackageName() {
				return "com.android.carl.carllib.debug";
			}
		};
		// The cols attribute of 2 must be read even though the context reports a package name
		// other than the library's.
		CLLinearGridView g = new CLLinearGridView(app,
				Robolectric.buildAttributeSet().addAttribute(R.attr.cols, "2").build());
		// item views without layout params
		BaseAdapter a = texts(items, 0, 0);
		g.setAdapter(a);
		items.add("item 7");
		a.notifyDataSetChanged();
		// The new item appears as a child right after notifyDataSetChanged, with no idle in
		// between.
		assertEquals(8, g.getChildCount());
		// a tall first item makes only its own row tall
		((TextView) g.getChildAt(0)).setMinHeight(100);
		// Both dimensions are UNSPECIFIED, so the grid's size comes only from its children.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		g.measure(unspecified, unspecified);
		g.layout(0, 0, g.getMeasuredWidth(), g.getMeasuredHeight());
		assertGrid(g, 2);
		View last = g.getChildAt(7);
		// With 2 columns, child 7 is the second cell of the fourth row, so it must be below and
		// right of the origin and end inside the measured height.
		assertTrue(last.getTop() > 0 && last.getLeft() > 0);
		assertTrue(last.getBottom() <= g.getMeasuredHeight());
		assertEquals(last.getMeasuredHeight(), last.getHeight());
		// Child 2 ends row two and child 4 starts row three, so rows after the tall first one are
		// spaced 10 px apart.
		assertEquals(g.getChildAt(2).getBottom() + 10, g.getChildAt(4).getTop());
	}
}
