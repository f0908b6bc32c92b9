/*
 * Drives the GL texture classes against the FakeGL proxy and checks what reaches GL: draw
 * positions from glTranslatef, bound and deleted texture ids, draw counts and scale factors. setUp
 * grants the licence and builds a fresh proxy whose generated texture ids start at 1. It also
 * passes the 800 x 400 size that every layout call repeats, so the ids and coordinates in the
 * assertions are predictable. Helpers clear the recorded calls before each draw so only the latest
 * draw is read. Touch input arrives as synthetic MotionEvents with explicit event times.
 */
package com.android.carl.carllib.opengl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.android.carl.carllib.util.Licence;
import com.yiqiding.ktvbox.widget.KGDafengView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLUtils.class)
public class TextureTest {
	GL10 gl;
	FakeGL calls;

	@Before
	public void setUp() throws Exception {
		Licence.grant();
		GL10[] h = new GL10[1];
		// The proxy comes back through the one-element array, while the handler is kept so the
		// recorded calls can be read.
		calls = FakeGL.handler(h);
		gl = h[0];
		GLViewRect.iniCordsParse(800, 400);
	}

	static Bitmap bitmap(int w, int h) {
		return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	}

	/** x of the first translation of the last draw, in GL units. */
	float drawnX(CLTexture t) {
		calls.clear();
		t.draw(gl);
		// Argument 0 of glTranslatef is x; the clear above keeps an earlier draw's translation
		// from being read instead.
		return (Float) calls.of("glTranslatef").get(0)[0];
	}

	void send(CLTexture t, int action, int x, int y, long time) {
		// Down time stays 0 and only the event time changes, so each DOWN through UP sequence
		// reads as one gesture.
		t.OnTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
	}

	@Test
	public void textureDrawsDragsAndClicks() {
		final List<CLTexture> clicked = new ArrayList<>();
		CLTexture t = KGDafengView.texture();
		t.layout(200, 100, 200, 100, 800, 400);
		t.setBitmap(gl, bitmap(64, 32));
		float x0 = drawnX(t);
		// -0.25 is where a texture laid out at left 200, top 100, 200 x 100 on the 800 x 400
		// surface is drawn.
		assertEquals(-0.25f, x0, 0.001f);
		// Index 1 of glBindTexture is the texture name; 1 is the first id FakeGL generates, so the
		// bitmap went to a newly generated texture.
		assertEquals(1, calls.of("glBindTexture").get(0)[1]);
		assertEquals(1, calls.count("glDrawArrays"));

		t.registerTouchEvent(MOVE_AND_CLICK, 1);
		t.setClickLis(new CLTexture.OnClickListener() {
			public void onClick(CLTexture texture) {
				clicked.add(texture);
			}
		});
		// Each MOVE adds 20 px right and 10 px down, ending 80 px right and 40 px down of the DOWN
		// point, so left goes from 200 to 280 and top from 100 to 140.
		send(t, MotionEvent.ACTION_DOWN, 250, 150, 0);
		for (int i = 1; i <= 4; i++) send(t, MotionEvent.ACTION_MOVE, 250 + 20 * i, 150 + 10 * i, 16 * i);
		send(t, MotionEvent.ACTION_UP, 330, 190, 80);
		assertEquals(280, t.getLeftI());
		assertEquals(140, t.getTopI());
		int[] loc = new int[4];
		t.getLocation(loc);
		// Left, top, right, bottom: the 200 x 100 size added to the moved corner.
		assertArrayEquals(new int[]{280, 140, 480, 240}, loc);
		// 80 px of drag shifts the drawn x by 0.2, which is 80 over half of the 800 px width.
		assertEquals(x0 + 0.2f, drawnX(t), 0.001f);
		assertTrue(t.isInside(290, 150));
		// x 210 was inside before the drag but now lies left of the new left edge, 280.
		assertTrue(!t.isInside(210, 150));

		send(t, MotionEvent.ACTION_DOWN, 300, 160, 100);
		// A DOWN and an UP at one point, 10 ms apart, count as a click, and the list shows the
		// listener hears it once.
		send(t, MotionEvent.ACTION_UP, 300, 160, 110);
		assertEquals(List.of(t), clicked);

		// reset draws it where it was laid out, and its location follows
		t.reset();
		assertEquals(x0, drawnX(t), 0.001f);
		t.getLocation(loc);
		assertArrayEquals(new int[]{200, 100, 400, 200}, loc);
		// recycled, its texture is deleted
		calls.clear();
		t.recycle(gl);
		// Index 1 of glDeleteTextures is the id array; it holds the single id 1 made by setBitmap.
		assertArrayEquals(new int[]{1}, (int[]) calls.of("glDeleteTextures").get(0)[1]);

		try {
			// Built directly here instead of through KGDafengView.texture(), construction is
			// expected to throw.
			new CLTexture();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().startsWith("un athorized"));
		}
	}

	/**
	 * Bits 0 and 5 together, value 33, passed to registerTouchEvent for the drag and the click
	 * checked above.
	 */
	static final int MOVE_AND_CLICK = 1 | 1 << 5;

	@Test
	public void lineStretchesItsMiddlePiece() {
		CLTextureLine line = new LineSingDraw();
		// Left cap, middle and right cap, 10, 4 and 10 px wide.
		line.setBitmap(gl, new Bitmap[]{bitmap(10, 20), bitmap(4, 20), bitmap(10, 20)});
		line.layout(100, 50, 100, 20, 800, 400);
		assertEquals(100, line.getLeftI());
		assertEquals(200, line.getRightI());
		// The middle fills what the caps leave: 100 - 10 - 10 = 80 px, starting at 100 + 10 = 110.
		assertEquals(80, line.textures[1].getWidth());
		assertEquals(110, line.textures[1].getLeftI());
		calls.clear();
		line.draw(gl);
		// One glDrawArrays for each of the three pieces.
		assertEquals(3, calls.count("glDrawArrays"));
		// room for the caps only: the right cap follows the left one, and no middle is drawn
		line.layout(100, 50, 20, 20, 800, 400);
		// With a width of 20, the 10 px left cap ends at 110, where the right cap begins.
		assertEquals(110, line.textures[2].getLeftI());
		calls.clear();
		line.draw(gl);
		assertEquals(2, calls.count("glDrawArrays"));
		try {
			new CLTextureLine();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().startsWith("un athorized"));
		}
	}

	@Test
	public void animatedTextureCyclesFramesAndMoves() {
		CLAniTexture t = KGDafengView.aniTexture(new int[0]);
		t.layout(0, 0, 50, 50, 800, 400);
		// FakeGL gives the three frames ids 1, 2 and 3 in upload order.
		t.setBitmap(gl, new Bitmap[]{bitmap(8, 8), bitmap(8, 8), bitmap(8, 8)});
		t.play(1);
		// The six draws below bring left to 5, the first argument here.
		t.move2(5, 0, 2);
		// frame 0 is the texture made last; each frame lasts two draws
		assertEquals(List.of(3, 2, 2, 1, 1, 3), frames(t, 6));
		assertEquals(5, t.getLeftI());
		// stopped, it stays on frame 0 until played again
		t.stop();
		assertEquals(List.of(3, 3, 3), frames(t, 3));
		t.play(1);
		// Played again, the sequence opens with 3, 2, as it did after the first play.
		assertEquals(List.of(3, 2), frames(t, 2));
		// recycled, every frame's texture is deleted
		calls.clear();
		t.recycle(gl);
		List<Integer> deleted = new ArrayList<>();
		for (Object[] a : calls.of("glDeleteTextures")) deleted.add(((int[]) a[1])[0]);
		// Ids are deleted in frame order, 3, 2, 1, the reverse of their creation.
		assertEquals(List.of(3, 2, 1), deleted);
	}

	/** The texture bound by each of n draws. */
	List<Integer> frames(CLTexture t, int n) {
		List<Integer> bound = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			calls.clear();
			t.draw(gl);
			// Only the first bind of each draw is read; its argument 1 is the texture name.
			bound.add((Integer) calls.of("glBindTexture").get(0)[1]);
		}
		return bound;
	}

	@Test
	public void pathTargetsFollowSetMoveXYAndBindersMapTheBitmap() {
		NDCLTexture nd = new NDCLTexture();
		nd.layout(10, 20, 50, 50, 800, 400);
		// NDCLTexture is expected to take only the y from setMoveXY and keep left 10, while
		// RotateCLTexture below takes both.
		nd.setMoveXY(100, 200);
		assertEquals(10, nd.getLeftI());
		assertEquals(200, nd.getTopI());
		RotateCLTexture rot = new RotateCLTexture();
		rot.layout(10, 20, 50, 50, 800, 400);
		rot.setMoveXY(100, 200);
		assertEquals(100, rot.getLeftI());
		assertEquals(200, rot.getTopI());
		// it shrinks by 0.001 a step
		for (int i = 1; i < 100; i++) rot.setMoveXY(100, 200);
		calls.clear();
		rot.draw(gl);
		// One call above and 99 in the loop make 100 steps: 1 - 100 x 0.001 = 0.9, read from
		// glScalef's x factor.
		assertEquals(0.9f, (Float) calls.of("glScalef").get(0)[0], 0.0001f);

		// With the fresh FakeGL from setUp this is the first generated id, 1, and the shadow
		// records the 200 x 100 upload.
		GLTextureBitmapBinder.Texture_Data d = GLTextureBitmapBinder.bindBitap(gl, bitmap(200, 100));
		assertEquals(1, d.texture_id);
		assertArrayEquals(new int[]{200, 100}, ShadowGLUtils.uploaded.get(ShadowGLUtils.uploaded.size() - 1));
		// For the 200 x 100 texture in a 100 x 100 area, u stays 0 to 1 while v runs from -0.5 to
		// 1.5; img_raw holds six u,v pairs, two triangles that share a diagonal.
		GLTextureBitmapBinder.getTextureMapping(d, 200, 100, 100, 100);
		assertArrayEquals(new float[]{0, -0.5f, 1, -0.5f, 1, 1.5f, 1, 1.5f, 0, 1.5f, 0, -0.5f}, d.img_raw, 0.001f);
		// 8 is the smallest power of two that is not below 5.
		assertEquals(8, GLTextureBitmapBinder.getMinPower(5));
	}
}
