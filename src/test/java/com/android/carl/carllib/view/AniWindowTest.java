/*
 * Shows CLAniWindow popups in a Robolectric activity with real view animations, and through the
 * Window subclass records in heard every onAniEnd and onDismiss callback. Tests compare the order
 * of those callbacks, whether content views stay attached, and where the window layout params
 * place a popup relative to a 100 x 40 anchor centred in the activity. Timing comes from the Ui
 * idle and animate helpers.
 */
package com.android.carl.carllib.view;

import static com.android.carl.carllib.view.Ui.animate;
import static com.android.carl.carllib.view.Ui.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.carl.carllib.util.Licence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AniWindowTest {
	Activity activity;
	Button anchor;
	List<String> heard = new ArrayList<>();

	/**
	 * Appends each callback as text, so a test can compare the whole sequence in one equals.
	 */
	class Window extends CLAniWindow {
		Window(View content) {
			super(content);
		}

		public void onAniEnd(boolean completed) {
			heard.add("end " + completed);
		}

		public void onDismiss(boolean animated) {
			heard.add("dismiss " + animated);
		}
	}

	@Before
	public void setUp() throws Exception {
		Licence.grant();
		// Without real animations, Robolectric would not run the view animations whose end
		// callbacks are recorded.
		ShadowView.setUseRealViewAnimations(true);
		activity = Ui.activity();
		FrameLayout root = new FrameLayout(activity);
		anchor = new Button(activity);
		// Its 100 px width is used below to line up right edges.
		root.addView(anchor, new FrameLayout.LayoutParams(100, 40, Gravity.CENTER));
		activity.setContentView(root);
		idle(50);
	}

	TextView content() {
		TextView t = new TextView(activity);
		t.setText("popup");
		t.setLayoutParams(new ViewGroup.LayoutParams(120, 60));
		return t;
	}

	@Test
	public void showsAndDismissesWithAnimation() {
		TextView t = content();
		Window w = new Window(t);
		w.show(anchor);
		idle(100);
		animate(t, 500);
		assertTrue(t.isAttachedToWindow());
		// Showing reports one completed animation end and no dismiss.
		assertEquals("[end true]", heard.toString());
		w.dismiss();
		animate(t, 500);
		assertFalse(t.isAttachedToWindow());
		assertFalse(w.isShown());
		// One animated dismiss reports onDismiss twice, true then false, with no further animation
		// end.
		assertEquals("[end true, dismiss true, dismiss false]", heard.toString());
	}

	@Test
	public void dropsDownRisesUpAndScalesNextToTheAnchor() {
		int[] at = new int[2];
		// The anchor's position in the window, the reference for the expected x and y.
		anchor.getLocationInWindow(at);
		// 80 x 60, below the minimum size: the right edges still meet, and its views stay
		FrameLayout box = new FrameLayout(activity);
		box.addView(content());
		box.addView(content());
		box.setLayoutParams(new ViewGroup.LayoutParams(80, 60));
		Window w = new Window(box);
		w.showAsDropDown(anchor, CLAniWindow.RIGHT);
		idle(500);
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) box.getLayoutParams();
		// Right edges meet: the anchor's left plus its 100 px width, less the box's 80.
		assertEquals(at[0] + 100 - 80, p.x);
		w.dismiss();
		idle(500);
		assertFalse(box.isAttachedToWindow());
		// Dismissing leaves the box's own two children in place, so it can be shown again.
		assertEquals(2, box.getChildCount());

		// risen, its bottom meets the anchor's top
		w = new Window(box);
		w.showAsRizeUp(anchor, CLAniWindow.RIGHT);
		idle(500);
		assertTrue(box.isAttachedToWindow());
		p = (WindowManager.LayoutParams) box.getLayoutParams();
		assertEquals(at[0] + 100 - 80, p.x);
		// Risen, the popup's y plus its 60 px height equals the anchor's top.
		assertEquals(at[1], p.y + 60);
		w.dismiss();
		idle(500);
		assertFalse(box.isAttachedToWindow());
		assertEquals(2, box.getChildCount());

		TextView t = content();
		w = new Window(t);
		w.showScaleUP(anchor, CLAniWindow.LEFT);
		idle(100);
		animate(t, 500);
		assertTrue(t.isAttachedToWindow());
		// Each of the three shows adds end true, and each of the first two dismisses adds dismiss
		// true then dismiss false.
		assertEquals(List.of("end true", "dismiss true", "dismiss false", "end true", "dismiss true", "dismiss false", "end true"), heard);
	}

	@Test
	public void slidesOutAndAnOutsideTouchDismisses() {
		TextView t = content();
		Window w = new Window(t);
		w.slidOut(CLAniWindow.LEFT, CLAniWindow.CENTER);
		idle(50);
		animate(t, 500);
		assertTrue(t.isAttachedToWindow());
		assertEquals(List.of("end true"), heard);

		// two presses of the back key slide it out and dismiss it once; shown again, it slides in again
		ViewGroup container = (ViewGroup) t.getParent();
		for (int i = 0; i < 2; i++) {
			// A back key is a DOWN and an UP, and two such pairs check that the second press does
			// not dismiss a second time.
			container.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			container.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		animate(t, 500);
		assertFalse(t.isAttachedToWindow());
		w.setContent(t);
		w.slidOut(CLAniWindow.LEFT, CLAniWindow.CENTER);
		idle(50);
		animate(t, 500);
		// After the first end, the back press adds dismiss true, then end true for the slide out,
		// then dismiss false; the second show adds end true.
		assertEquals(List.of("end true", "dismiss true", "end true", "dismiss false", "end true"), heard);

		// slidOut_ places the panel at the right top and slides it in
		heard.clear();
		FrameLayout panel = new FrameLayout(activity);
		panel.addView(content());
		Window w2 = new Window(panel);
		w2.setOutsideTouchable(true);
		w2.slidOut_(CLAniWindow.RIGHT, CLAniWindow.TOP);
		idle(50);
		animate(panel, 500);
		// Placed at the right: the decor width less the content's 120 px, with top 0.
		assertEquals(activity.getWindow().getDecorView().getWidth() - 120, panel.getLeft());
		assertEquals(0, panel.getTop());
		assertEquals(List.of("end true"), heard);
		((View) panel.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
		animate(panel, 500);
		assertFalse(panel.isAttachedToWindow());
		assertFalse(w2.isShown());
	}

	@Test
	public void floatingBarsComeAndGoAndFlyToATarget() {
		TextView t = content();
		Window w = new Window(t);
		w.showFloatingBar(new FrameLayout.LayoutParams(100, 50));
		idle(50);
		assertTrue(t.isAttachedToWindow());
		// a panel by default: it is added with the activity's window token
		assertNotNull(((WindowManager.LayoutParams) t.getLayoutParams()).token);
		w.dismiss();
		idle(50);
		assertFalse(t.isAttachedToWindow());
		TextView t2 = content();
		// setContent lets one window be shown again with a new view.
		w.setContent(t2);
		w.showFloatingBar(new FrameLayout.LayoutParams(100, 50));
		idle(50);
		assertTrue(t2.isAttachedToWindow());
		w.dismiss();
		idle(50);
		assertFalse(t2.isAttachedToWindow());
		// Floating bars report only dismiss false each time, with no animation end.
		assertEquals(List.of("dismiss false", "dismiss false"), heard);

		heard.clear();
		Window fly = new Window(anchor);
		// The anchor, already in the layout, serves as content; fly2 targets the decor view, and
		// the flight ends with end true then dismiss false.
		fly.fly2(activity.getWindow().getDecorView());
		idle(500);
		assertEquals(List.of("end true", "dismiss false"), heard);
		assertFalse(fly.isShown());
	}
}
