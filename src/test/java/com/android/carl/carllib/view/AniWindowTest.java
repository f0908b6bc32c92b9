package com.android.carl.carllib.view;

import static com.android.carl.carllib.view.Ui.animate;
import static com.android.carl.carllib.view.Ui.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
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
		ShadowView.setUseRealViewAnimations(true);
		activity = Ui.activity();
		FrameLayout root = new FrameLayout(activity);
		anchor = new Button(activity);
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
		assertEquals("[end true]", heard.toString());
		w.dismiss();
		animate(t, 500);
		assertFalse(t.isAttachedToWindow());
		assertFalse(w.isShown());
		assertEquals("[end true, dismiss true, dismiss false]", heard.toString());
	}

	@Test
	public void dropsDownRisesUpAndScalesNextToTheAnchor() {
		int[] at = new int[2];
		anchor.getLocationInWindow(at);
		TextView t = content();
		Window w = new Window(t);
		w.showAsDropDown(anchor, CLAniWindow.RIGHT);
		idle(500);
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) t.getLayoutParams();
		assertEquals(at[0] + 100 - 120, p.x);
		w.dismiss();
		idle(500);
		assertFalse(t.isAttachedToWindow());

		t = content();
		w = new Window(t);
		w.showAsRizeUp(anchor, CLAniWindow.LEFT);
		idle(500);
		assertTrue(t.isAttachedToWindow());
		p = (WindowManager.LayoutParams) t.getLayoutParams();
		assertEquals(at[0], p.x);
		w.dismiss();
		idle(500);
		assertFalse(t.isAttachedToWindow());

		t = content();
		w = new Window(t);
		w.showScaleUP(anchor, CLAniWindow.LEFT);
		idle(100);
		animate(t, 500);
		assertTrue(t.isAttachedToWindow());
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

		FrameLayout panel = new FrameLayout(activity);
		TextView inner = content();
		panel.addView(inner);
		Window w2 = new Window(panel);
		w2.setOutsideTouchable(true);
		w2.slidOut_(CLAniWindow.RIGHT, CLAniWindow.TOP);
		animate(panel, 500);
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 400, 0));
		animate(inner, 500);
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
		w.dismiss();
		idle(50);
		assertFalse(t.isAttachedToWindow());
		TextView t2 = content();
		w.setContent(t2);
		w.showFloatingBar(new FrameLayout.LayoutParams(100, 50));
		idle(50);
		assertTrue(t2.isAttachedToWindow());
		w.dismiss();
		idle(50);
		assertFalse(t2.isAttachedToWindow());
		assertEquals(List.of("dismiss false", "dismiss false"), heard);

		heard.clear();
		Window fly = new Window(anchor);
		fly.fly2(activity.getWindow().getDecorView());
		idle(500);
		assertEquals(List.of("end true", "dismiss false"), heard);
		assertFalse(fly.isShown());
	}
}
