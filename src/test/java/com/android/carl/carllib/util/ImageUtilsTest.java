package com.android.carl.carllib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Context context = RuntimeEnvironment.getApplication();
	String photo;

	@Before
	public void setUp() throws Exception {
		Licence.grant();
		photo = write("photo.png", 400, 300);
	}

	String write(String name, int w, int h) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		File f = new File(folder.getRoot(), name);
		try (OutputStream o = new FileOutputStream(f)) {
			// PNG bytes every time, whatever extension name has.
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return f.getPath();
	}

	static void assertMaps(Matrix m, float x, float y, float tx, float ty) {
		float[] p = {x, y};
		m.mapPoints(p);
		// Half a pixel of tolerance absorbs float rounding in the mapped points.
		assertArrayEquals(new float[]{tx, ty}, p, 0.5f);
	}

	@Test
	public void sampleSizesAndMatrices() {
		assertEquals(8, ImageUtils.getInSampleSize(0.9f, 100, 100, 1200, 900, false, false));
		assertEquals(16, ImageUtils.getInSampleSize(0.5f, 100, 100, 1200, 900, false, false));
		// A 90 x 90 image is already smaller than the 100 x 100 target, so it is not down-sampled.
		assertEquals(1, ImageUtils.getInSampleSize(0.9f, 100, 100, 90, 90, false, false));
		assertEquals(3, ImageUtils.getInSampleSize(0.3f));
		// Both expectations equal 1/scale rounded to the nearest whole number: 3.33 gives 3 and
		// 3.70 gives 4.
		assertEquals(4, ImageUtils.getInSampleSize(0.27f));

		Matrix m = new Matrix();
		// Turned 90 degrees, the 4000 x 3000 image is 3000 x 4000; min(1080/3000, 1920/4000) =
		// 0.36 is the scale returned in r.y.
		PointF r = ImageUtils.getMatrixFitCenter(m, 1080, 1920, 4000, 3000, 90, false);
		assertEquals(0.36f, r.y, 0.001f);
		// The scaled height, 4000 x 0.36 = 1440, leaves (1920 - 1440) / 2 = 240 above it, and the
		// rotation carries the source origin to the right edge at x 1080.
		assertMaps(m, 0, 0, 1080, 240);
		// The opposite corner lands at x 0 and y 240 + 1440 = 1680.
		assertMaps(m, 4000, 3000, 0, 1680);

		m = new Matrix();
		// The expectations fit a 400 x 200 image filling 100 x 100: scale max(100/400, 100/200) =
		// 0.5 gives 200 x 100, centred at x (100 - 200) / 2 = -50.
		r = ImageUtils.makeMatrixAuoCrop(m, 400, 200, 100, 100);
		assertEquals(0.5f, r.y, 0.001f);
		assertMaps(m, 0, 0, -50, 0);

		// A null matrix is accepted here, and only the 90 degree angle in r.x is checked.
		r = ImageUtils.makeMatrixAuoCrop_Rotate(null, 400, 200, 100, 300, true);
		assertEquals(90f, r.x, 0f);
		// Each axis gets its own scale: 100/400 = 0.25 in x and 100/200 = 0.5 in y.
		r = ImageUtils.getMatrixFillOver(m, 100, 100, 400, 200, 0, 0, 0);
		assertEquals(0.25f, r.x, 0.001f);
		assertEquals(0.5f, r.y, 0.001f);
	}

	@Test
	public void decodesDownSampledFromFilesStreamsAndAssets() throws Exception {
		ImageUtils.OPtion op = new ImageUtils.OPtion();
		Bitmap b = ImageUtils.getBitmap(photo, 100, 100, 0.9f, false, false, op);
		// 400 x 300 sampled by 4 gives 100 x 75, keeping the aspect ratio.
		assertEquals(4, op.inSZ);
		assertEquals(100, b.getWidth());
		assertEquals(75, b.getHeight());
		op.justBounds = true;
		// With justBounds set, no bitmap is returned.
		assertNull(ImageUtils.getBitmap(photo, 100, 100, 0.9f, false, false, op));

		// A null option is accepted for streams, and the size matches the file path route.
		b = ImageUtils.getBitmap(new FileInputStream(photo), 100, 100, 0.9f, false, false, null);
		assertEquals(100, b.getWidth());
		assertEquals(75, b.getHeight());

		// with a config, a .jpeg decodes as RGB_565, as .jpg does
		op = new ImageUtils.OPtion();
		op.config = Bitmap.Config.ARGB_8888;
		// write still stores PNG bytes, so only the .jpeg name differs from the PNG case.
		b = ImageUtils.getBitmap(write("photo.jpeg", 40, 30), 100, 100, 0.9f, false, false, op);
		assertEquals(Bitmap.Config.RGB_565, b.getConfig());

		// red.png comes from the test assets, expected 8 px wide with that colour at (3, 3).
		b = ImageUtils.getBitmapFromAssets(context, "red.png");
		assertEquals(8, b.getWidth());
		assertEquals(Color.rgb(200, 30, 30), b.getPixel(3, 3));
	}

	@Test
	public void downloadsFromAServer() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 lets the system choose a free port, read back below through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/img.png", ex -> {
			ex.sendResponseHeaders(200, png.size());
			ex.getResponseBody().write(png.toByteArray());
			ex.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			Bitmap b = ImageUtils.getBitmapFromServer(base + "/img.png");
			assertEquals(20, b.getWidth());
			// No context matches /missing.png, so the server answers 404, and null is expected
			// back.
			assertNull(ImageUtils.getBitmapFromServer(base + "/missing.png"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	/** MediaStore stand-in: one image row and its thumbnail. */
	public static class Media extends ContentProvider {
		/**
		 * Static, because Robolectric creates the provider instance; the test sets both before
		 * registering it.
		 */
		static String image, thumbnail;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Image lookup answers id 7 only for a path equal to image; the row has two values, so
			// the caller's projection needs two columns or MatrixCursor.addRow throws.
			if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(projection);
				if (args[0].equals(image)) c.addRow(new Object[]{7, image});
				return c;
			}
			MatrixCursor c = new MatrixCursor(projection);
			// Thumbnail lookup matches the exact selection text for image id 7 and returns a
			// one-column row with the thumbnail path.
			if (selection.equals(MediaStore.Images.Thumbnails.IMAGE_ID + "=7")) c.addRow(new Object[]{thumbnail});
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void readsThumbnailsAndSavesFiles() throws Exception {
		Media.image = photo;
		Media.thumbnail = write("thumb.png", 40, 30);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		assertEquals(Media.thumbnail, ImageUtils.getThumbnailPath(context, photo));
		// A path with no image row yields null, not a thumbnail.
		assertNull(ImageUtils.getThumbnailPath(context, "/nowhere.png"));
		Bitmap b = ImageUtils.getThumbnailBitmap(context, photo, 40, 30, 0.9f, false, false, null);
		assertEquals(40, b.getWidth());

		String saved = new File(folder.getRoot(), "out/saved.png").getPath();
		// The out folder doesn't exist yet, so saving must create it; the 30 px height is read
		// back from the file.
		assertTrue(ImageUtils.saveBitmap(saved, b, Bitmap.CompressFormat.PNG));
		assertEquals(30, BitmapFactory.decodeFile(saved).getHeight());
		String scaled = new File(folder.getRoot(), "scaled.png").getPath();
		// The 400 x 300 photo must come out at exactly 64 x 64, so both sides take the requested
		// size.
		assertTrue(ImageUtils.saveScaled2Size(photo, scaled, 64, 64));
		Bitmap s = BitmapFactory.decodeFile(scaled);
		assertEquals(64, s.getWidth());
		assertEquals(64, s.getHeight());

		// raw pixels: four bytes each, in rows
		Bitmap px = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		px.setPixel(3, 2, Color.RED);
		String raw = new File(folder.getRoot(), "raw/pixels").getPath();
		ImageUtils.save2Bytes(px, raw);
		ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(Paths.get(raw)));
		// 4 x 3 pixels at 4 bytes each make 48 bytes.
		assertEquals(48, bytes.capacity());
		// Pixel (3, 2) is index 2 x 4 + 3 = 11, at byte 44; read big-endian it must equal
		// Color.RED, while the untouched pixel at byte 40 stays 0.
		assertEquals(Color.RED, bytes.getInt(44));
		assertEquals(0, bytes.getInt(40));
	}
}
