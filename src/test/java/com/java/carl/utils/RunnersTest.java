/*
 * Robolectric tests for LatestRunnable and RadomPathGenerator, run on Robolectric's main looper or
 * on the runner's own looper thread. LatestRunnable is checked for which posts survive, for reset
 * after quit, and for a post made as a task finishes. RadomPathGenerator is checked to drive a
 * callback through successive segments.
 */
package com.java.carl.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;

import com.android.carl.carllib.util.Licence;
import com.yiqiding.ktvbox.widget.KGDafengView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RunnersTest {
	@Before
	public void grant() throws Exception {
		// Runs before every test so the licence-gated classes can be built.
		Licence.grant();
	}

	/**
	 * Each task records its name, so the list shows which posts ran and in what order.
	 */
	Runnable adds(final List<String> ran, final String name) {
		return new Runnable() {
			public void run() {
				ran.add(name);
			}
		};
	}

	@Test
	public void latestRunnableRunsOnlyTheLatestPost() throws Exception {
		List<String> ran = new ArrayList<>();
		LatestRunnable lr = new LatestRunnable(new Handler(Looper.getMainLooper()));
		lr.post(adds(ran, "a"));
		lr.post(adds(ran, "b"));
		lr.post(adds(ran, "c"));
		lr.postMust(adds(ran, "d"));
		lr.postMust(adds(ran, "e"));
		shadowOf(Looper.getMainLooper()).idle();
		// Of the three plain posts only the last one runs, and both postMust tasks run after it,
		// in order.
		assertEquals(Arrays.asList("c", "d", "e"), ran);

		// With a null handler the runner creates its own looper thread, reached here through
		// handler.
		LatestRunnable own = new LatestRunnable(null);
		Looper looper = own.handler.getLooper();
		own.quit();
		// A reset right after quit returns true and the thread outlives six idle seconds; a second
		// quit with no reset ends the thread, and reset then returns false.
		assertTrue(own.reset());
		shadowOf(looper).idleFor(Duration.ofSeconds(6));
		assertTrue(looper.getThread().isAlive());
		own.quit();
		shadowOf(looper).idleFor(Duration.ofSeconds(6));
		looper.getThread().join(2000);
		assertFalse(looper.getThread().isAlive());
		assertFalse(own.reset());
	}

	@Test
	public void aPostAsATaskEndsIsNotLost() throws Exception {
		// Synchronized because the worker thread adds to it while the test thread reads it.
		final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch started = new CountDownLatch(1), release = new CountDownLatch(1);
		LatestRunnable lr = new LatestRunnable(null);
		Thread worker = lr.handler.getLooper().getThread();
		lr.post(new Runnable() {
			public void run() {
				started.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
				}
				ran.add("a");
			}
		});
		assertTrue(started.await(5, TimeUnit.SECONDS));
		// another thread posts once the task is done, while the worker waits for runLock
		synchronized (lr.runLock) {
			release.countDown();
			while (worker.getState() != Thread.State.BLOCKED) Thread.sleep(1);
			// The worker is blocked on runLock at this point, so this post races the end of task
			// "a".
			lr.post(adds(ran, "f"));
		}
		// Polls for up to about two seconds, in 200 steps of 10 ms.
		for (int i = 0; i < 200 && ran.size() < 2; i++) Thread.sleep(10);
		assertEquals(Arrays.asList("a", "f"), ran);
	}

	public static class Target implements RadomPathGenerator.PathCallBack {
		public final List<int[]> points = new ArrayList<>();

		public void setMoveXY(int x, int y) {
			points.add(new int[]{x, y});
		}
	}

	@Test
	public void pathGeneratorMovesTheTargetAlongThePath() {
		Target target = new Target();
		// The twelve ints form six points, paired into three segments: (0,0)-(100,50),
		// (100,50)-(200,150) and (200,150)-(300,100).
		RadomPathGenerator g = KGDafengView.pathGenerator(new int[]{0, 0, 100, 50, 100, 50, 200, 150, 200, 150, 300, 100});
		ValueAnimator[] made = g.make();
		assertEquals(3, made.length);
		for (ValueAnimator a : made) a.setTarget(target);
		g.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// one segment after another: x never goes back, and each segment ends at its end point
		int x = 0, reached = 0;
		int[][] ends = {{100, 50}, {200, 150}, {300, 100}};
		for (int[] p : target.points) {
			assertTrue(p[0] >= x);
			x = p[0];
			if (reached < 3 && p[0] == ends[reached][0]) {
				// Allows a difference of 1 in y at each end x, for rounding.
				assertEquals(ends[reached][1], p[1], 1);
				reached++;
			}
		}
		assertEquals(3, reached);
	}
}
