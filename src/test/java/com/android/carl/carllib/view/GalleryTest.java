/*
 * Runs a 3D card gallery under Robolectric, with a recording fake GL and shadowed GL utilities,
 * and checks texture loading, the depth order of cards, paging by calls, taps and drags, and
 * teardown when GL work arrives late. setUp puts the gallery in an 800 x 400 frame and takes a
 * GL10 proxy from FakeGL. It also turns every listener callback into a string in `heard`, which
 * the tests compare with expected sequences. Tests call surface() to create and size the GL
 * surface before loaded(), which polls until each card has a texture, or depths(), which draws one
 * frame and reads back the z translations.
 */
package com.android.carl.carllib.view;

import static com.android.carl.carllib.view.Ui.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.carl.carllib.opengl.FakeGL;
import com.android.carl.carllib.opengl.ShadowGLUtils;
import com.android.carl.carllib.util.Licence;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLUtils.class)
public class GalleryTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Activity activity;
	CL3D_Gallery g;
	GL10 gl;
	FakeGL calls;
	List<String> heard = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		Licence.grant();
		// `uploaded` is static and outlives each test, so it is emptied here; the upload counts
		// asserted later then cover only this test.
		ShadowGLUtils.uploaded.clear();
		activity = Ui.activity();
		g = new CL3D_Gallery(activity);
		FrameLayout root = new FrameLayout(activity);
		// The 800 px width matches the size given to onSurfaceChanged in surface(), and it puts
		// the tap positions 100, 400 and 700 left of, at, and right of the centre.
		root.addView(g, new FrameLayout.LayoutParams(800, 400));
		activity.setContentView(root);
		// FakeGL.handler fills this one-slot array with the GL10 it builds and returns the
		// recorder that later answers of, count and clear.
		GL10[] h = new GL10[1];
		calls = FakeGL.handler(h);
		gl = h[0];
		// Each callback becomes a string such as "page 1", "end 1" or "touch 2", so a whole
		// sequence of events can be asserted with one list comparison.
		g.setOnPageChangeLis(new CL3D_Gallery.OnPageChangedListener() {
			public void onPageChangeBegin() {
				heard.add("begin");
			}

			public void onPageChangeEnd(int dir) {
				heard.add("end " + dir);
			}

			public void onPageChanged(int page) {
				heard.add("page " + page);
			}
		});
		g.setOnItemClickListener(new CL3D_Gallery.OnItemClickListener() {
			public void onItemClick(int pos) {
				heard.add("click " + pos);
			}
		});
		g.setTouchStateChangeLis(new CL3D_Gallery.TouchStateLis() {
			public void onTouchState(int state) {
				heard.add("touch " + state);
			}
		});
	}

	/**
	 * Writes n green PNGs named prefix plus index into the per-test temporary folder and returns
	 * their paths; widths grow by one per card (cards("a", 2) gives a0.png at 100 x 80 and a1.png
	 * at 101 x 80), and distinct prefixes keep a second set from overwriting the first.
	 */
	String[] cards(String prefix, int n) throws Exception {
		String[] paths = new String[n];
		for (int i = 0; i < n; i++) {
			Bitmap b = Bitmap.createBitmap(100 + i, 80, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.GREEN);
			File f = new File(folder.getRoot(), prefix + i + ".png");
			try (OutputStream o = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, o);
			}
			paths[i] = f.getPath();
		}
		return paths;
	}

	/**
	 * Calls the renderer callbacks on the test thread with the fake GL and no EGL config, then
	 * lets 50 ms of main-looper time run any work they posted.
	 */
	void surface() {
		g.onSurfaceCreated(gl, null);
		g.onSurfaceChanged(gl, 800, 400);
		idle(50);
	}

	/** Waits for the decoding threads and the GL thread to give every card a texture. */
	void loaded() throws Exception {
		// Up to 500 rounds of a 10 ms sleep plus 10 ms of looper time give background decoding
		// time to finish; -1 is taken as "no texture yet".
		for (int t = 0; t < 500; t++) {
			boolean all = true;
			// The &= makes a single card still at -1 fail the round; with no rects at all the loop
			// returns at once.
			for (CL3D_Gallery.PictureRect r : g.rects) all &= r.picRect.getTexture() != -1;
			if (all) return;
			Thread.sleep(10);
			idle(10);
		}
		throw new AssertionError("cards were not loaded");
	}

	/** The depth each drawn card is translated to, in drawing order. */
	List<Float> depths() {
		// Cleared first so only this frame's calls are read.
		calls.clear();
		g.onDrawFrame(gl);
		List<Float> z = new ArrayList<>();
		List<Object[]> t = calls.of("glTranslatef");
		// Takes glTranslatef calls 1, 3, 5, … and their third argument, z; this treats each card
		// as drawn with two translations, the second carrying depth, so five cards are expected to
		// yield five values.
		for (int i = 1; i < t.size(); i += 2) z.add((Float) t.get(i)[2]);
		return z;
	}

	/**
	 * Down and up at the same x, 10 ms apart, then a second of looper time so any page animation
	 * ends before the caller asserts.
	 */
	void tap(float x) {
		g.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
		g.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 100, 0));
		idle(1000);
	}

	@Test
	public void cardsFromFilesGetTexturesAndTheCentredOneIsInFront() throws Exception {
		g.setPreDisplayMode(CL3D_Gallery.CENTER);
		g.setCardsF(cards("a", 5), CL3D_Gallery.MD_FILE);
		surface();
		loaded();
		// CENTER starts five cards on the middle one, index 2, and the initial page is reported as
		// "page 2".
		assertEquals(2, g.getCurrentSelection());
		assertTrue(heard.contains("page 2"));
		// One generated texture and one upload per card file.
		assertEquals(5, calls.count("glGenTextures"));
		assertEquals(5, ShadowGLUtils.uploaded.size());
		List<Float> z = depths();
		assertEquals(5, z.size());
		// The z list carries the message, so a failure shows every depth; the centred card must
		// have a larger z than each of the others.
		for (int i = 0; i < 5; i++) if (i != 2) assertTrue(z.toString(), z.get(2) > z.get(i));
	}

	@Test
	public void pagesByCallsTapsAndDrags() throws Exception {
		g.setItemWD(200, 300);
		g.setCardsF(cards("a", 8), CL3D_Gallery.MD_FILE);
		surface();
		// With no pre-display mode set, the selection starts at the first card.
		assertEquals(0, g.getCurrentSelection());
		g.showNext();
		idle(1000);
		assertEquals(1, g.getCurrentSelection());
		// Loading reports page 0; showNext then gives begin, the new page, an end with direction
		// 1, and finally touch state 2.
		assertEquals(List.of("page 0", "begin", "page 1", "end 1", "touch 2"), heard);
		// Page 4 then one step back leaves the selection on 3.
		g.turn2page(4);
		idle(1000);
		g.showPrevious();
		idle(1000);
		assertEquals(3, g.getCurrentSelection());
		// Cleared so the click is found at a fixed position: it is expected as the second event
		// heard after the tap.
		heard.clear();
		// x 400 is the centre of the 800 px gallery, so the tap clicks the current card 3; taps at
		// 100 and 700 step to the previous and next card.
		tap(400);
		assertEquals("click 3", heard.get(1));
		tap(100);
		assertEquals(2, g.getCurrentSelection());
		tap(700);
		assertEquals(3, g.getCurrentSelection());
		// a drag of 300 px to the left settles one or two pages on
		g.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 100, 0));
		// Moves every 20 px from 580 to 300, with event times of 600 - x, so the finger travels 1
		// px per ms.
		for (int x = 580; x >= 300; x -= 20) g.onTouchEvent(MotionEvent.obtain(0, 600 - x, MotionEvent.ACTION_MOVE, x, 100, 0));
		g.onTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_UP, 300, 100, 0));
		idle(1000);
		assertTrue(g.getCurrentSelection() > 3);
		// Touch state 1 must appear during the drag, and the last event heard must be state 2 once
		// it settles.
		assertTrue(heard.toString(), heard.contains("touch 1") && heard.get(heard.size() - 1).equals("touch 2"));

		// a drag past the last card ends there with no animation, and the page change is heard
		g.turn2page(6);
		idle(1000);
		heard.clear();
		// From page 6 of 8, a 760 px drag to the left runs past the last card, index 7; no idle
		// follows the up, so the selection must already be 7 when onTouchEvent returns.
		g.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 780, 100, 0));
		for (int x = 760; x >= 20; x -= 20) g.onTouchEvent(MotionEvent.obtain(0, 780 - x, MotionEvent.ACTION_MOVE, x, 100, 0));
		g.onTouchEvent(MotionEvent.obtain(0, 780, MotionEvent.ACTION_UP, 20, 100, 0));
		assertEquals(7, g.getCurrentSelection());
		assertTrue(heard.toString(), heard.containsAll(List.of("page 7", "end 1")));

		// recycled, or given no cards, paging does nothing
		g.recycleImages();
		g.showNext();
		g.showPrevious();
		g.turn2page(1);
		// None of these calls is followed by an assertion, so they pass as long as none of them
		// throws.
		g.setCardsF(new String[0], CL3D_Gallery.MD_FILE);
		g.showNext();
	}

	@Test
	public void viewsAreDrawnAsCards() throws Exception {
		// The surface exists before any view is added, so each added view is turned into a card on
		// a live renderer.
		surface();
		for (int i = 0; i < 3; i++) {
			TextView t = new TextView(activity);
			t.setText("view " + i);
			g.addView(t);
		}
		idle(50);
		loaded();
		calls.clear();
		g.onDrawFrame(gl);
		// One glDrawArrays per view card in a single frame.
		assertEquals(3, calls.count("glDrawArrays"));
		assertEquals(3, ShadowGLUtils.uploaded.size());
		assertEquals(400, ShadowGLUtils.uploaded.get(0)[0]);

		// a new view lays the cards out again: the drawn ones keep their textures
		g.addView(new TextView(activity));
		idle(50);
		loaded();
		// The fourth view adds exactly one upload, so the three drawn cards are not uploaded
		// again.
		assertEquals(4, ShadowGLUtils.uploaded.size());

		// once it has left its window, destroying it returns
		g.surfaceDestroyed(g.getHolder());
		((FrameLayout) g.getParent()).removeView(g);
		// onDestroy runs on its own thread so that a hang shows up as a live thread after 3 s
		// rather than a blocked test.
		Thread destroy = new Thread(g::onDestroy);
		destroy.start();
		destroy.join(3000);
		assertFalse(destroy.isAlive());
	}

	/** Holds the GL thread in a queued event until the returned latch is counted down. */
	CountDownLatch holdGLThread() throws Exception {
		// `running` tells the test the event has started on the GL thread; `gate` keeps it there,
		// and the caller must count it down or the GL thread stays blocked.
		CountDownLatch running = new CountDownLatch(1), gate = new CountDownLatch(1);
		g.queueEvent(() -> {
			running.countDown();
			try {
				gate.await();
			} catch (InterruptedException e) {
			}
		});
		// Fails if the GL thread does not pick up the event within 3 s.
		assertTrue(running.await(3, TimeUnit.SECONDS));
		return gate;
	}

	@Test
	public void releasesThatMeetTheGLThreadLate() throws Exception {
		surface();
		// a texture delete queued before the surface went is skipped, and the GL thread lives on
		CountDownLatch gate = holdGLThread();
		// The private delete is reached by reflection and queued behind the held event, so it can
		// only run after the surface has gone.
		Method delete = CL3D_Gallery.class.getDeclaredMethod("deleteTextureById", int.class);
		delete.setAccessible(true);
		delete.invoke(g, 1);
		// surfaceDestroyed runs off the test thread because it may wait for the GL thread, which
		// is held.
		Thread gone = new Thread(() -> g.surfaceDestroyed(g.getHolder()));
		gone.start();
		while (g.gl != null) Thread.sleep(1);
		// Released only once gl is null, so the queued delete runs with no GL context.
		gate.countDown();
		gone.join(3000);
		// A later event still running within 3 s shows the GL thread survived the skipped delete.
		CountDownLatch ran = new CountDownLatch(1);
		g.queueEvent(ran::countDown);
		assertTrue(ran.await(3, TimeUnit.SECONDS));

		// destroy does not wait for a release that signalled before destroy took glLock
		gate = holdGLThread();
		Thread destroy = new Thread(g::onDestroy);
		// Holding glLock makes onDestroy block on it; the flag is set only once the thread is
		// BLOCKED, so the release is signalled before destroy takes the lock.
		synchronized (g.glLock) {
			destroy.start();
			while (destroy.getState() != Thread.State.BLOCKED) Thread.sleep(1);
			g.texturesReleased = true;
		}
		// The GL thread is still held by the gate, so nothing else can signal a release; a thread
		// still alive after 500 ms means destroy waited.
		destroy.join(500);
		boolean waited = destroy.isAlive();
		// The gate opens before the final join so the destroy thread ends either way.
		gate.countDown();
		destroy.join(3000);
		assertFalse(waited);
	}

	@Test
	public void aSecondSetOfCardsKeepsItsTextures() throws Exception {
		g.setMaxMemorry(1);
		g.setCardsF(cards("a", 3), CL3D_Gallery.MD_FILE);
		surface();
		loaded();
		// The b prefix gives new files, so the second set is loaded as fresh cards.
		g.setCardsF(cards("b", 3), CL3D_Gallery.MD_FILE);
		loaded();
		// Looper time and a real sleep let any pending texture deletes and uploads run before the
		// checks.
		idle(100);
		Thread.sleep(100);
		for (CL3D_Gallery.PictureRect r : g.rects) assertTrue(r.visible);
		List<Integer> deleted = new ArrayList<>();
		// Argument 1 of glDeleteTextures is the id array, and only its first id is taken from each
		// call.
		for (Object[] a : calls.of("glDeleteTextures")) deleted.add(((int[]) a[1])[0]);
		for (CL3D_Gallery.PictureRect r : g.rects) assertTrue(!deleted.contains(r.picRect.getTexture()));
		// Exactly three deletes, one per card of the first set, none of which is a texture now in
		// use.
		assertEquals(3, deleted.size());
		assertNotEquals(0, depths().size());
	}
}
