/*
 * Bitmap helpers for choosing sample sizes, building Matrix transforms that crop, fit or stretch a
 * bitmap into a view, decoding from files, streams, assets and HTTP, saving, and MediaStore
 * thumbnail lookup. Both getBitmap overloads decode bounds only, choose a sample size through the
 * seven-argument getInSampleSize, record it in an optional OPtion, then decode for real.
 * getThumbnailBitmap and saveScaled2Size build on the file overload.
 */
package com.android.carl.carllib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

public final class ImageUtils {
	/**
	 * Returns a power-of-two sample size. If the doubled size still leaves both sides above dimly
	 * of the view, it uses that. Example: view 100x100, bitmap 1200x900, autoCrop off, dimly 0.9.
	 * rw=12 and rh=9, ratio=12, power=3, des=16. dx = (1200/16)/100 = 0.75, which is not > 0.9, so
	 * it returns 8.
	 */
	public static int getInSampleSize(float dimly, int vw, int vh, int bw,
			int bh, boolean ifRotate, boolean autoCrop) {
		// Swapping makes a portrait bitmap shown on a landscape view compare its long side with
		// the view's long side.
		if (ifRotate) {
			boolean viewLandscape = vw > vh;
			boolean bitmapLandscape = bw > bh;
			if (viewLandscape != bitmapLandscape) {
				int tmp = bw;
				bw = bh;
				bh = tmp;
			}
		}
		// A zero view side is treated as 1 to avoid division by zero.
		if (vw == 0)
			vw = 1;
		if (vh == 0)
			vh = 1;
		int rw = bw / vw;
		int rh = bh / vh;
		if (rw == 0 && rh == 0) {
			return 1;
		} else {
			// autoCrop uses the smaller of the two integer ratios and otherwise the larger, so
			// cropping keeps more resolution.
			int ratio = autoCrop ? (rw < rh ? rw : rh) : (rw > rh ? rw : rh);
			if (ratio == 0)
				return 1;
			int power = (int) (Math.log(ratio) / Math.log(2));
			int des = (int) Math.pow(2, power + 1);
			// bw / des is integer division, done before the float conversion.
			float dx = bw / des * 1f / vw;
			float dy = bh / des * 1f / vh;
			if (dx > dimly && dy > dimly)
				return des;
			else
				return (int) Math.pow(2, power);
		}
	}

	/**
	 * Picks an integer sample size, not necessarily a power of two, for a wanted scale dimly.
	 * Example: dimly 0.35 gives scale 2.857 and floor 2; size 3 leaves 2.857/3 = 0.952, which is
	 * closer to 1 than 1.43 and above 0.9, so it returns 3. With dimly 0.4, size 3 leaves only
	 * 0.833, so it stays 2.
	 */
	public static int getInSampleSize(float dimly) {
		float scale = 1.0f / dimly;
		int inSampleSize = (int) (1.0f / dimly);// down sample
		// A dimly above 1 floors to 0, which is raised to 1.
		inSampleSize = inSampleSize == 0 ? 1 : inSampleSize;
		int tSize2 = inSampleSize + 1;
		if (scale - inSampleSize > 0) {
			float per1 = inSampleSize;
			float per2 = tSize2;
			float dx1 = Math.abs(scale / per1 - 1);
			float dx2 = Math.abs(scale / per2 - 1);
			if (dx2 < dx1 && scale / per2 > 0.9)
				inSampleSize = tSize2;
		}
		return inSampleSize;
	}

	/**
	 * Cover-scales the bitmap, rotating it 90 degrees only when allowRotate is set and rotating needs
	 * the smaller scale. Scale is capped at 1, so the image is never enlarged. Returns (degrees,
	 * scale).
	 */
	public static PointF makeMatrixAuoCrop_Rotate(Matrix matrix, int bw, int bh,
			int vw, int vh, boolean allowRotate) {
		float scale1 = computeFitScale(vw, vh, bw, bh);
		float scale2 = computeFitScale(vh, vw, bw, bh);
		// The rotated layout is used only when it needs the strictly smaller scale.
		boolean withoutRotate = scale1 <= scale2 || !allowRotate;
		if (!withoutRotate) {
			if (scale2 > 1) {
				scale2 = 1;
			}
			if (matrix != null) {
				matrix.setScale(scale2, scale2);
				matrix.postRotate(90);
				// The sides swap because the image is turned, and rotating about the origin puts
				// it at x from -sw to 0, so adding sw to the x shift centres it.
				int sw = (int) (scale2 * bh);
				int sh = (int) (scale2 * bw);
				matrix.postTranslate((vw + sw) >> 1, (vh - sh) >> 1);
			}
			return new PointF(90, scale2);
		} else {
			if (scale1 > 1) {
				scale1 = 1;
			}
			if (matrix != null) {
				matrix.setScale(scale1, scale1);
				int sw = (int) (scale1 * bw);
				int sh = (int) (scale1 * bh);
				matrix.postTranslate((vw - sw) >> 1, (vh - sh) >> 1);
			}
			return new PointF(0, scale1);
		}

	}

	/**
	 * Same as the unrotated branch above. Example: view 100x100 and bitmap 200x400 give scale
	 * max(0.5, 0.25) = 0.5, scaled size 100x200 and offset (0, -50), which crops 50 from the top
	 * and from the bottom.
	 */
	public static PointF makeMatrixAuoCrop(Matrix matrix, int bw, int bh,
			int vw, int vh) {
		float scale1 = computeFitScale(vw, vh, bw, bh);
		if (scale1 > 1) {
			scale1 = 1;
		}
		if (matrix != null) {
			matrix.setScale(scale1, scale1);
			int sw = (int) (scale1 * bw);
			int sh = (int) (scale1 * bh);
			matrix.postTranslate((vw - sw) >> 1, (vh - sh) >> 1);
		}
		return new PointF(0, scale1);
	}

	/**
	 * Takes the larger ratio so the scaled bitmap covers the view on both axes.
	 */
	private static float computeFitScale(int vw, int vh, int bw, int bh) {
		float dx = vw * 1f / bw;
		float dy = vh * 1f / bh;
		dx = dx > dy ? dx : dy;
		return dx;
	}

	/**
	 * Fits the bitmap inside the view, keeping its aspect ratio. Enlarges only if enlarge is set.
	 * Example: view 1080x1920, bitmap 4000x3000 at 90 degrees. After the swap the bitmap is
	 * 3000x4000, dx = 0.36, sw = 1080, sh = 1440, and oy = 240.
	 */
	public static PointF getMatrixFitCenter(Matrix matrix, int vw, int vh,
			int bw, int bh, int orientation, boolean enlarge) {
		if (bw == 0 || bh == 0) {
			return null;
		}
		if (orientation == 90 || orientation == 270) {
			int tmp = bw;
			bw = bh;
			bh = tmp;
		}
		float dx = vw * 1f / bw;
		float dy = vh * 1f / bh;
		dx = dx < dy ? dx : dy;
		if (dx > 1 && !enlarge) {
			dx = 1;
		}
		if (matrix == null)
			return new PointF(orientation, dx);
		// Pre-concatenation keeps any transform already in matrix, which then acts after the scale
		// and rotation but before the translation.
		matrix.preScale(dx, dx);
		int sw = (int) (bw * dx);// scaled
		int sh = (int) (bh * dx);
		int ox = (vw - sw) >> 1;// origin
		int oy = (vh - sh) >> 1;
		// Each rotation moves the image into negative coordinates, so sw or sh is added back to
		// land its corner at (ox, oy); any other angle gets only the scale.
		switch (orientation) {
		case 0:
			matrix.postTranslate(ox, oy);
			break;
		case 90:
			matrix.preRotate(90);
			matrix.postTranslate(ox + sw, oy);
			break;
		case 180:
			matrix.preRotate(180);
			matrix.postTranslate(ox + sw, oy + sh);
			break;
		case 270:
			matrix.preRotate(270);
			matrix.postTranslate(ox, oy + sh);
			break;
		}
		return new PointF(orientation, dx);
	}

	/**
	 * Stretches each axis separately to the view size, so the aspect ratio is not kept, then
	 * rotates by orientation degrees about (cx, cy) in view coordinates; returns the two scales
	 * rather than angle and scale.
	 */
	public static PointF getMatrixFillOver(Matrix matrix, int vw, int vh,
			int bw, int bh, int orientation, int cx, int cy) {
		if (bw == 0 || bh == 0) {
			return null;
		}
		float dx = vw * 1f / bw;
		float dy = vh * 1f / bh;
		if (matrix == null)
			return new PointF(dx, dy);
		matrix.reset();
		matrix.preScale(dx, dy);
		int sw = (int) (bw * dx);
		int sh = (int) (bh * dy);
		int ox = (vw - sw) >> 1;// origin
		int oy = (vh - sh) >> 1;
		// preTranslate applies the offset before the scale, so it is in bitmap units.
		matrix.preTranslate(ox, oy);
		matrix.postRotate(orientation, cx, cy);
		return new PointF(dx, dy);
	}

	public static Bitmap getBitmapFromAssets(Context con, String localpath) {
		AssetManager assets = con.getResources().getAssets();
		InputStream input;
		try {
			input = assets.open(localpath);
			Bitmap bm = BitmapFactory.decodeStream(input);
			input.close();
			return bm;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Blocks until the image is read; on Android's main thread this throws
	 * NetworkOnMainThreadException, which is not caught here.
	 */
	public static Bitmap getBitmapFromServer(String url) {
		try {
			URL url2;
			url2 = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
			InputStream ip = conn.getInputStream();
			Bitmap bm = BitmapFactory.decodeStream(ip);
			ip.close();
			conn.disconnect();
			return bm;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Filled by getBitmap: inSZ is the chosen sample size and outWD, outHT the source size divided
	 * by it; justBounds makes getBitmap return null right after filling these.
	 */
	public static class OPtion {
		public int inSZ;
		public int outWD;
		public int outHT;
		public Config config;
		public boolean justBounds;
	}

	public static Bitmap getBitmap(String path, int viewWidth, int viewHeight,
			float dimly, boolean ifRotate, boolean autoCrop, OPtion op) {
		BitmapFactory.Options option2 = new BitmapFactory.Options();
		option2.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, option2);
		int bw = option2.outWidth;
		int bh = option2.outHeight;
		int inSampleSize = getInSampleSize(dimly, viewWidth, viewHeight, bw, bh,
				ifRotate, autoCrop);
		option2.inSampleSize = inSampleSize;
		if (op != null) {
			op.inSZ = inSampleSize;
			op.outWD = bw / inSampleSize;
			op.outHT = bh / inSampleSize;
			if (op.justBounds) {
				return null;
			}
		}
		option2.inJustDecodeBounds = false;
		// Here config only switches the choice: with any non-null value, JPEG paths get RGB_565
		// and others ARGB_8888, whereas the stream overload passes the value itself.
		if (op != null && op.config != null) {
			if (path.toLowerCase().endsWith(".jpg")
					|| path.toLowerCase().endsWith(".jpeg")) {
				option2.inPreferredConfig = Config.RGB_565;
			} else {
				option2.inPreferredConfig = Config.ARGB_8888;
			}
		}
		return BitmapFactory.decodeFile(path, option2);

	}

	/**
	 * Writes at quality 100 and creates missing parent folders; dest needs a parent path since
	 * getParentFile is dereferenced. Returns false for null or recycled input, a file that still
	 * does not exist, or an IOException.
	 */
	public static boolean saveBitmap(String dest, Bitmap bm, CompressFormat fut) {
		if (dest == null || bm == null || bm.isRecycled()) {
			return false;
		}
		FileOutputStream output = null;
		File file = new File(dest);
		file.getParentFile().mkdirs();
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!file.exists())
			return false;
		try {
			output = new FileOutputStream(file);
			boolean saved = bm.compress(fut, 100, output);
			output.close();
			return saved;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static Bitmap getBitmap(InputStream is, int viewWidth,
			int viewHeight, float dimly, boolean ifRotate, boolean autoCrop,
			OPtion op) {
		BitmapFactory.Options option2 = new BitmapFactory.Options();
		option2.inJustDecodeBounds = true;
		// The stream is read twice, so the bounds pass is undone by reset.
		is = new BufferedInputStream(is);
		// The mark limit lets the buffer grow to hold everything the bounds pass reads, so reset
		// returns to the start.
		is.mark(Integer.MAX_VALUE);
		Rect outPadding = new Rect();
		BitmapFactory.decodeStream(is, outPadding, option2);
		int bw = option2.outWidth;
		int bh = option2.outHeight;
		int inSampleSize = getInSampleSize(dimly, viewWidth, viewHeight, bw, bh,
				ifRotate, autoCrop);
		option2.inSampleSize = inSampleSize;
		if (op != null) {
			op.inSZ = inSampleSize;
			op.outWD = bw / inSampleSize;
			op.outHT = bh / inSampleSize;
			if (op.justBounds) {
				return null;
			}
		}
		option2.inJustDecodeBounds = false;
		// A null config lets the decoder pick one.
		if (op != null)
			option2.inPreferredConfig = op.config;
		try {
			is.reset();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return BitmapFactory.decodeStream(is, outPadding, option2);
	}

	/**
	 * Writes raw pixels with no header, so width and height must be known to read the file back; a
	 * 100x50 bitmap gives 20000 bytes. The bitmap is recycled here, so callers must not use it
	 * afterwards.
	 */
	public static void save2Bytes(Bitmap bm, String dest) {
		if (bm == null || bm.isRecycled()) {
			return;
		}
		if (dest == null)
			return;
		File file = new File(dest);
		if (file == null)
			return;
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
		int bw = bm.getWidth();
		int bh = bm.getHeight();
		int[] pix = new int[bw * bh];
		bm.getPixels(pix, 0, bw, 0, 0, bw, bh);
		bm.recycle();
		bm = null;
		FileOutputStream output;
		try {
			output = new FileOutputStream(file);
			// Four bytes a pixel, ARGB, high byte first.
			ByteBuffer bytes = ByteBuffer.allocate(pix.length * 4);
			bytes.asIntBuffer().put(pix);
			output.write(bytes.array());
			output.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null when srcpath is not indexed under that exact path or has no thumbnail row; only
	 * the first row of each query is read.
	 */
	public static String getThumbnailPath(Context context, String srcpath) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, new String[] {
				BaseColumns._ID, Media.DATA }, Media.DATA + "=?",
				new String[] { String.valueOf(srcpath) }, null);
		// 1.先查询到 image_id
		int thumbid = -1;
		String path = null;
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToNext();
			thumbid = cursor.getInt(0);
		}
		if (cursor != null)
			cursor.close();
		// 2.再查询缩略图路径
		if (thumbid != -1) {
			cursor = cr.query(Thumbnails.EXTERNAL_CONTENT_URI,
					new String[] { Media.DATA },
					Thumbnails.IMAGE_ID + "=" + thumbid, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToNext();
				path = cursor.getString(0);
			}
			if (cursor != null)
				cursor.close();
		}
		return path;
	}

	/**
	 * Falls back to the full image when no thumbnail exists, and the sample size is based on
	 * whichever file is decoded.
	 */
	public static Bitmap getThumbnailBitmap(Context context, String srcpath,
			int viewWidth, int viewHeight, float dimly, boolean ifRotate,
			boolean autoCrop, OPtion op) {
		String thumbnail = getThumbnailPath(context, srcpath);
		if (thumbnail != null)
			srcpath = thumbnail;
		return getBitmap(srcpath, viewWidth, viewHeight, dimly, ifRotate,
				autoCrop, op);
	}

	/**
	 * Decodes with dimly 0.9, then draws the result fit-centred, enlarging it if needed, onto a
	 * transparent targetW x targetH canvas and saves it as PNG. Example: target 200x200 and a
	 * decoded 400x300 bitmap give scale 0.5, a 200x150 image, and 25 transparent pixels above and
	 * below.
	 */
	public static boolean saveScaled2Size(String src, String des, int targetW,
			int targetH) {

		Bitmap bm = getBitmap(src, targetW, targetH, 0.90f, false, false, null);
		if (bm == null)
			return false;
		Bitmap bitmap = Bitmap.createBitmap(targetW, targetH, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setFilterBitmap(true);
		Matrix matrix = new Matrix();
		getMatrixFitCenter(matrix, targetW, targetH, bm.getWidth(),
				bm.getHeight(), 0, true);
		canvas.drawBitmap(bm, matrix, p);
		bm.recycle();
		bm = null;
		matrix = null;
		p = null;
		return saveBitmap(des, bitmap, CompressFormat.PNG);

	}

	public void restoreLayer(String path2) {
	}
}
