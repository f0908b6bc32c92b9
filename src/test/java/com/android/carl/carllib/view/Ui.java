package com.android.carl.carllib.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

/** Test helpers: an activity to attach views to, touch streams, and time that passes. */
public class Ui {
	public static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Puts the view in a w x h frame of a new activity and lets it lay out. */
	public static <V extends View> V attach(V v, int w, int h) {
		FrameLayout frame = new FrameLayout(v.getContext());
		((Activity) v.getContext()).setContentView(frame);
		frame.addView(v, new FrameLayout.LayoutParams(w, h));
		idle(50);
		return v;
	}

	/** Lets the given time pass on the main looper (frames, animators, posted work). */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets the time pass in frames and steps the view's animation each frame, as drawing would. */
	public static void animate(View v, long ms) {
		for (long t = 0; t < ms; t += 16) {
			idle(16);
			Animation a = v.getAnimation();
			if (a != null) a.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
		}
	}

	static long time;

	public static boolean touch(View v, int action, float x, float y) {
		time = Math.max(time + 16, SystemClock.uptimeMillis());
		MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
		return v.dispatchTouchEvent(e);
	}

	/** A drag in steps of 10 px from (x0,y0) to (x1,y1), 16 ms apart. */
	public static void drag(View v, float x0, float y0, float x1, float y1) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		int n = (int) Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 10;
		for (int i = 1; i <= n; i++) {
			touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / n, y0 + (y1 - y0) * i / n);
		}
		touch(v, MotionEvent.ACTION_UP, x1, y1);
	}

	public static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	/** Runs a container's scroll animation to its end, as drawing would. */
	public static void settle(CLContainer c) {
		idle(3000);
		c.computeScroll();
	}

	/** An adapter of text items, each view w x h and showing its item. */
	public static BaseAdapter texts(final List<String> items, final int w, final int h) {
		return new BaseAdapter() {
			public int getCount() {
				return items.size();
			}

			public Object getItem(int i) {
				return items.get(i);
			}

			public long getItemId(int i) {
				return i;
			}

			public View getView(int i, View v, ViewGroup parent) {
				TextView t = v instanceof TextView ? (TextView) v : new TextView(parent.getContext());
				if (w != 0) t.setLayoutParams(new ViewGroup.LayoutParams(w, h));
				t.setText(items.get(i));
				return t;
			}
		};
	}
}
