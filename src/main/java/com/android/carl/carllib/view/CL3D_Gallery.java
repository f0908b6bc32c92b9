/*
 * A GLSurfaceView that draws a horizontal cover-flow of cards, each one textured either from a
 * path (a file, an asset, a network URL, or a kind picked per path) or from a child View rendered
 * to a bitmap, with an optional fading reflection under each card. Once the surface size is known,
 * layout runs on the UI thread and builds one PictureRect per item, spaced by itemWidth +
 * xSpacing. The shared pixel value scrollOffset is the scroll state: applyScroll turns it into a
 * GL translation and gives each rect a depth, so items far from the centre sit deeper. CLGuesture
 * callbacks drive onMove and onUp, which snap to a page through a ValueAnimator and notify the
 * page and touch listeners. Bitmaps are decoded on AsyncTask threads and uploaded through
 * queueEvent on the GL thread, then kept in the path-keyed LRU TextureCC, while glLock coordinates
 * when gl is available to the decode threads and to release.
 */
package com.android.carl.carllib.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import com.android.carl.carllib.opengl.CLTexture;
import com.android.carl.carllib.opengl.Colorf;
import com.android.carl.carllib.opengl.CordsParse;
import com.android.carl.carllib.opengl.GLTextView;
import com.android.carl.carllib.opengl.GLViewRect;
import com.android.carl.carllib.opengl.TextureData;
import com.android.carl.carllib.util.CLUtilLoader;
import com.android.carl.carllib.util.ImageUtils;
import com.android.carl.carllib.util.LL;
import com.java.carl.utils.CLQuickKeyTree;
import com.java.carl.utils.Rule;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Acts as its own Renderer, so the GL callbacks below run on the GL thread; the other public
 * methods are meant for the UI thread.
 */
public final class CL3D_Gallery extends GLSurfaceView implements GLSurfaceView.Renderer, GLViewRect.RenderRequest, CLGuesture.CLGuestureLis {
	/**
	 * Created in onSurfaceChanged; until then applyScroll returns early, so scrolling has no
	 * effect before the first surface size.
	 */
	CordsParse cordsParser;
	/**
	 * Depth lost per pixel of distance from the centre, set at layout to zAdjust / viewWidth.
	 */
	float zScale;
	
	String[] cardPaths;
	/**
	 * One rect per item, indexed by page. It is null after recycleImages or onDestroy and is read
	 * by the GL thread while drawing.
	 */
	PictureRect[] rects;
	public CL3D_Gallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public CL3D_Gallery( Context context) {
		super(context);
		initView();
	}
	
	/**
	 * Holder format and EGL config are set before setRenderer, as GLSurfaceView requires. RGBA8888
	 * with a translucent holder, a transparent clear colour and z-order on top let whatever is
	 * behind the view show through; the 16-bit depth buffer serves the depth test.
	 */
	private void initView(){
		CLUtilLoader.getInstance().asset();
		textureCache = new TextureCC();
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		setZOrderOnTop(true);
		setRenderer( this);
		// Frames are drawn only on requestRender, which the overridden invalidate calls.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		// gesture event flags
		registerTouchEvent( CLGuesture.AC_MOVE | CLGuesture.AC_SCROLL | CLGuesture.AC_PINCH | CLGuesture.AC_CLICK, getResources().getDisplayMetrics().density);
		viewBounds = new BaseRect();
		tmpBounds = new BaseRect();
		clickRange = new Point();
		rootView = new GLViewRoot( getContext());
	}
	
	CLGuesture gesture;
	/**
	 * A zero mask returns before any detector is created, so gesture stays as it was.
	 */
	public void registerTouchEvent( int actionMask, float displayDensity) {
		if( actionMask == 0)
			return;
		gesture = new CLGuesture( actionMask, displayDensity);
		gesture.setGuestureListener( this);
	}
	
	int viewWidth, viewHeight;
	/**
	 * centerX is half the view width; itemCenterX is the left edge at which an item is centred,
	 * and updateDepth measures distance from it.
	 */
	int centerX;
	int itemCenterX;
	/**
	 * Drops the current rects, marking them recycled so that decodes still in flight throw their
	 * bitmaps away. If the size is already known it lays out at once on the caller's thread;
	 * otherwise onSurfaceChanged posts the layout later.
	 */
	public void setCardsF( String[] cards_fs_, int dataMode_){		
		dataMode = dataMode_;
		recycleImages();
		cardPaths = cards_fs_;
		if(  cardPaths == null)
			return;
		if( viewWidth != 0 && viewHeight != 0 )
			layoutItems();
	}
	
	private void setMaterial( GL10 gl) {
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK , GL11.GL_AMBIENT, new float[]{0.0f, 0.0f, 0.0f, 1.0f}, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL11.GL_DIFFUSE, new float[]{0.0f, 0.0f, 0.0f, 1.0f}, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL11.GL_SPECULAR, new float[]{1.0f, 1.0f, 1.0f, 1.0f}, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL11.GL_SHININESS, new float[]{1.5f}, 0);
	}
	
	/**
	 * Runs on the GL thread. The row is shifted by translateX, taken from applyScroll, and pushed
	 * to z = -1 so it lies inside the frustum set in onSurfaceChanged (near plane 0.1).
	 */
	public void onDrawFrame( GL10 gl) {
		 gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		 gl.glLoadIdentity();
		 gl.glTranslatef(translateX, 0, -1f);
		 drawItems( gl);	
	}
	
	public void iniCordsParse( int pwd, int pht) {
		cordsParser = new CordsParse( pwd, pht);
	}
	
	/**
	 * gl is published under glLock and notifyAll wakes decode threads blocked in decodeBitmap.
	 * dm_changed is computed before the size fields are overwritten, and layout is posted to the
	 * UI thread only when the size changed and there is content; removeCallbacks keeps it from
	 * running twice.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		synchronized (glLock) {
			this.gl =gl;
			glLock.notifyAll();
		}
		iniCordsParse( width, height);
		CLTexture.iniCordsParse( width, height);
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glFrustumf(-1f, 1f, -1f, 1f, 0.1f, 100.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		boolean dm_changed = viewWidth != width || viewHeight != height;
		synchronized (layoutLock) {
			viewWidth = width;
			viewHeight = height;
			centerX = viewWidth >> 1;
			itemCenterX = centerX - ( itemWidth >> 1);
			if( (cardPaths != null || childCount != 0)  &&  dm_changed ){
				removeCallbacks( layoutRunnable);
				post( layoutRunnable);
			}
		}
		viewBounds.set( 0, 0, viewWidth, viewHeight);
	}
	
	/**
	 * showListener is called here on the GL thread, not on the UI thread.
	 */
	public void onSurfaceCreated( GL10 gl, EGLConfig config) {
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glClearColor( 0, 0, 0, 0);
		gl.glClearDepthf(1.0f);
		gl.glEnable( GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		this.gl = gl;
		if( showListener != null)
			showListener.onShow();
	}
	
	/**
	 * One card: a picture quad plus a reflection quad, which exists only if reflectionEnabled was
	 * set when the card was built. The texture loads lazily the first time the card becomes
	 * visible, and path doubles as its cache key.
	 */
	class PictureRect {
		PageTexCoordRect picRect;
		ReflectionRect reflectRect;
		int gap = 2;
		public int reflectHeight;
		public PictureRect( String p) {
			picRect = new PageTexCoordRect();
			picRect.initDepth();
			path = p;
			gap = (int)( getResources().getDisplayMetrics().density * 2 );
			if( reflectionEnabled) {
				reflectRect = new ReflectionRect();
				reflectRect.initDepth();
			}
		}
		
		View view;
		public PictureRect( View p) {
			// Building a view card also switches the outer dataMode to MD_VIEWS, so decodeBitmap
			// renders the view.
			dataMode = MD_VIEWS;
			picRect = new PageTexCoordRect();
			picRect.initDepth();
			// toString shows the view's state flags, so the cache key is its identity alone.
			path = String.valueOf( System.identityHashCode( p));
			view = p;
			gap = (int)( getResources().getDisplayMetrics().density * 2 );
			if( reflectionEnabled) {
				reflectRect = new ReflectionRect();
				reflectRect.initDepth();
			}
		}
		
		/**
		 * cht is the full height, reflection included. Example: cht 400, reflectHeight 90, gap 4
		 * gives a 310 px picture at y and an 86 px reflection at y + 314. With reflectHeight 0 the
		 * reflection quad is dropped.
		 */
		public void layoutRect( int x, int y, int cwd, int cht, int pwd, int pht) {
			if( reflectHeight > 0) {
				reflectRect.layout( x, y + cht - reflectHeight + gap, cwd, reflectHeight - gap, pwd, pht);
			}
			else
				reflectRect = null;
			picRect.layout( x, y, cwd, cht - reflectHeight, pwd, pht);
		}
		
		public int getCenterX() {
			return picRect.getLeftI() + ( picRect.getWidth() >> 1);
		}
		
		public void setPath( String p) {
			path = p;
		}
		
		/**
		 * dx_ is ignored. The on-screen left is the laid-out left plus the outer scrollOffset, and
		 * that left sets the depth of both quads.
		 */
		public void applyScrollOffset( int dx_) {
			int mleft = picRect.getLeftI();
			mleft += scrollOffset;
			setVisible( true);
			picRect.updateDepth( mleft);
			if( reflectRect != null)
				reflectRect.updateDepth( mleft);
		}
		
		/**
		 * A texture loads only on the hidden-to-shown change, so a card hidden by cache eviction
		 * loads again the next time it is shown.
		 */
		private void setVisible( boolean show) {
			if( show != visible) {
				if( show) {
					loadTexture();
				}
				visible = show;
			}
		}
		
		public void drawRect( GL10 gl) {
			if( visible) {
				picRect.draw(gl);
				if( reflectRect != null)
					reflectRect.draw( gl);
			}
		}
		
		public void deleteTexture( GL10 gl) {
			gl.glDeleteTextures( 1, new int[]{ picRect.getTexture()}, 0);
		}
		
		/**
		 * A cache hit reuses the stored GL texture id without decoding anything; a miss decodes on
		 * an AsyncTask thread.
		 */
		private void loadTexture() {
			TextureData td = textureCache.get( path);
			if( td != null) {
				picRect.setTextureData( td);
				if( reflectRect != null)
					reflectRect.setTextureData(td);
				return;
			}
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground( Void... params) {
					decodeBitmap();
					return null;
				}
			}.execute();
		}
		private void recycleEmpty() {
			
		}
		public String path;
		boolean visible;
		public boolean recycled;
		/**
		 * Checks run in order: an existing file, then the "http:" or "HTTP:" prefix, then an asset
		 * that can be opened; -1 means none matched. Only MD_MERGE uses this check.
		 */
		private int sourceType( String url) {
			if( url == null)
				return -1;
			File fl = new File( url);
			if( fl.exists())
				return MD_FILE;
			if( url.startsWith( "http:"))
				return MD_NET;
			if( url.startsWith( "HTTP:"))
				return MD_NET;
			try {
				InputStream inp =getContext().getAssets().open( url);
				if( inp == null)
					return -1;
				inp.close();
				return MD_ASSETS;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return -1;
		}
		/**
		 * Runs off the UI and GL threads. It waits on glLock while gl is null, so no upload is
		 * queued before onSurfaceChanged has published gl.
		 */
		private void decodeBitmap() {
			LL.e( this, "run decodeing...");
			synchronized (glLock) {
				if( gl == null) {
					try {
						glLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			Bitmap bim = null;
			switch ( dataMode) {
			case MD_FILE:{
				// File sources are decoded with itemWidth and itemHeight passed in, so the bitmap
				// is sized against the item rather than taken at full size.
				bim = ImageUtils.getBitmap(path, itemWidth, itemHeight, 0.8f, false, false, null);
				break;
			}
			case MD_ASSETS:{
				bim = ImageUtils.getBitmapFromAssets(getContext(), path);
				break;
			}
			case MD_NET:{
				bim = ImageUtils.getBitmapFromServer(path);
				break;
			}
			case MD_MERGE:{
				int type = sourceType( path);
				switch ( type) {
				case MD_FILE:{
					bim = ImageUtils.getBitmap(path, itemWidth, itemHeight, 0.8f, false, false, null);
					break;
				}
				case MD_ASSETS:{
					bim = ImageUtils.getBitmapFromAssets(getContext(), path);
					break;
				}
				case MD_NET:{
					bim = ImageUtils.getBitmapFromServer(path);
					break;
				}
				}
				break;
			}
			case MD_VIEWS:{
				if( view == null)
					throw new IllegalStateException( "content view is null, while in state views");
				Canvas can = null;
				// Draws the child into an item-sized bitmap; layoutFromViews has measured and laid
				// the child out at exactly this size beforehand.
				bim = Bitmap.createBitmap(itemWidth, itemHeight, Bitmap.Config.ARGB_8888);
				can = new Canvas( bim);
				view.draw(can);
				break;
			}
			}
			// The cards were replaced while this decode ran, so the bitmap is freed and nothing is
			// uploaded.
			if( recycled && bim != null) {
				bim.recycle();
				return;
			}
			final Bitmap bp = bim;
			if( bp == null)
				return;
			
			// GL calls are only valid on the GL thread, so the upload is queued there.
			runOnGLThread( new Runnable() {
				@Override
				public void run() {
					// The surface may have been destroyed after the decode started.
					if( gl == null)
						return;
					picRect.setBitmap( gl, bp);
					TextureData td = new TextureData();
					td.texture_id = picRect.getTexture();
					td.bwd = bp.getWidth();
					td.bht = bp.getHeight();
					// The put may evict older textures and hide their cards; the reflection reuses
					// the same texture id.
					textureCache.put( path, td, PictureRect.this);
					if( reflectionEnabled)
						reflectRect.setTextureData( td);
					// The pixels are now in the GL texture, so the bitmap is freed and a frame is
					// requested.
					bp.recycle();
					invalidate();
					LL.e( this, "call inavlidate after picture loaded "+ path);
				}
			});
		}
	}
	public void runOnGLThread( Runnable run) {
		queueEvent( run);
	}
	private void drawItems(GL10 gl) {
		// read once: the UI thread may drop the cards while this frame draws
		PictureRect[] rs = rects;
		if(  rs != null) {
			for( PictureRect r : rs) {
				if( r == null)
					continue;
				r.drawRect( gl);
			}
		}
	}
	
	/**
	 * Cards take precedence over child views, matching itemCount.
	 */
	private void layoutItems() {
		 synchronized ( this) {
			if( cardPaths != null && cardPaths.length != 0)
				 layoutFromCards();
			else {
				if( childViews != null)
					layoutFromViews();
			}
			contentReady = true;
		}
	}
	
	/**
	 * Default item size: half the view width, and a height that leaves reflectionRate of it for
	 * the reflection. Example: a padded height of 520 at rate 0.3 gives itemHeight 400, leaving
	 * 120 for the reflection.
	 */
	private void layoutFromViews() {
		if( itemWidth == 0) {
			itemWidth = viewWidth >> 1;
		}
		itemCenterX = centerX - ( itemWidth >> 1);
		if( itemHeight == 0) {
			int ht = viewHeight - getPaddingTop() - getPaddingBottom();
			if( reflectionEnabled)
				itemHeight = (int)(ht / ( 1f + reflectionRate));
			else
				itemHeight = ht;
		}
		int n = childCount;
		int left = 0, top=0, bottom=0;
		int rftop=0;
		int rct_ht=0, rf_ht=0;
		// Children are measured EXACTLY to the item size and laid out at 0,0, so view.draw in
		// decodeBitmap fills the whole bitmap.
		int mcwd = MeasureSpec.makeMeasureSpec( itemWidth, MeasureSpec.EXACTLY);
		int mcht = MeasureSpec.makeMeasureSpec( itemHeight, MeasureSpec.EXACTLY);
		for( int p=0; p<childCount; ++p) {
			View v = childViews[ p];
			if( v == null)
				continue;
			v.setLayoutParams( getLayoutParams());
			v.measure( mcwd, mcht);
			v.layout( 0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			inspectChild( v);
		}
		// An existing array is reused; recycleImages nulls it, so new content always gets new
		// rects.
		if( rects == null)
			rects = new PictureRect[n];
		zScale = zAdjust / viewWidth;
		// Each rect spans the full padded height and lefts advance by one stride. Example:
		// itemWidth 540, xSpacing 20 gives lefts 0, 560, 1120.
		for( int i=0; i<n; ++i) {
			top = getPaddingTop();
			bottom = viewHeight - getPaddingBottom();
			if( reflectionEnabled) {
				rftop = top + itemHeight;
				rf_ht = bottom - rftop;
			}
			rct_ht = bottom - top;
			if( rects[i] == null)
				rects[i] = new PictureRect( childViews[ i]);
			if( reflectionEnabled)
				rects[i].reflectHeight = rf_ht;
			rects[i].layoutRect(left, top, itemWidth, rct_ht, viewWidth, viewHeight);
			left = ( i+1)*( itemWidth + xSpacing);
		}
		// The start offset puts the chosen item's centre at centerX. Example: width 1080, item
		// 540, stride 560: item 0's centre is 270, so the offset is 270; CENTER with 5 items picks
		// item 2, centred at 1390, so the offset is -850. Any other mode leaves scrollOffset
		// unchanged.
		switch ( preDisplayMode) {
		case PRE: {
			scrollOffset = centerX - rects[0].getCenterX();
			currentPage = 0;
			break;
		}	
		case CENTER:{
			int cn = n >> 1;
			scrollOffset = centerX - rects[cn].getCenterX();
			currentPage = cn;
			break;
		}
		case LAST:{
			scrollOffset = centerX - rects[n-1].getCenterX();
			currentPage = n-1;
			break;
		}
		}
		// The listener hears the start page on the UI thread after layout.
		post( new Runnable() {
			@Override
			public void run() {
				if( pageListener != null)
					pageListener.onPageChanged( currentPage);
			}
		});
		// The neighbour walk in applyScroll and the LRU floor in TextureCC both use this count.
		cacheCount = rects.length;
		// scrollMax is the offset that shows the first item, scrollMin the one that shows the
		// last. Example: 5 items give 270 and -1970.
		scrollMax = centerX - rects[0].getCenterX();
		scrollMin = centerX - rects[n-1].getCenterX();
		applyScroll();
		vsUnit = viewWidth >> 2;
		int hlf_itwd = itemWidth >> 1;
		// x and y hold the left and right bounds of the centred item, e.g. 270 and 810, and are
		// used for hit tests.
		clickRange.set( centerX - hlf_itwd, centerX + hlf_itwd);
	}
	
	/**
	 * Same steps as layoutFromViews, but the rects are built from cardPaths.
	 */
	private void layoutFromCards() {
		if( itemWidth == 0) {
			itemWidth = viewWidth >> 1;
		}
		itemCenterX = centerX - ( itemWidth >> 1);
		if( itemHeight == 0) {
			int ht = viewHeight - getPaddingTop() - getPaddingBottom();
			if( reflectionEnabled)
				itemHeight = (int)(ht / ( 1f + reflectionRate));
			else
				itemHeight = ht;
		}
		int n = cardPaths.length;
		int left = 0, top=0, bottom=0;
		int rftop=0;
		int rct_ht=0, rf_ht=0;
		if( rects == null)
			rects = new PictureRect[n];
		zScale = zAdjust / viewWidth;
		for( int i=0; i<n; ++i) {
			top = getPaddingTop();
			bottom = viewHeight - getPaddingBottom();
			if( reflectionEnabled) {
				rftop = top + itemHeight;
				rf_ht = bottom - rftop;
			}
			rct_ht = bottom - top;
			if( rects[i] == null)
				rects[i] = new PictureRect( cardPaths[ i]);
			if( reflectionEnabled)
				rects[i].reflectHeight = rf_ht;
			rects[i].layoutRect(left, top, itemWidth, rct_ht, viewWidth, viewHeight);
			left = ( i+1)*( itemWidth + xSpacing);
		}
		switch ( preDisplayMode) {
		case PRE: {
			scrollOffset = centerX - rects[0].getCenterX();
			currentPage = 0;
			break;
		}	
		case CENTER:{
			int cn = n >> 1;
			scrollOffset = centerX - rects[cn].getCenterX();
			currentPage = cn;
			break;
		}
		case LAST:{
			scrollOffset = centerX - rects[n-1].getCenterX();
			currentPage = n-1;
			break;
		}
		}
		post( new Runnable() {
			@Override
			public void run() {
				if( pageListener != null)
					pageListener.onPageChanged( currentPage);
			}
		});
		cacheCount = rects.length;
		scrollMax = centerX - rects[0].getCenterX();
		scrollMin = centerX - rects[n-1].getCenterX();
		applyScroll();
		vsUnit = viewWidth >> 2;
		int hlf_itwd = itemWidth >> 1;
		clickRange.set( centerX - hlf_itwd, centerX + hlf_itwd);
	}
	
	/**
	 * Cached textures stay keyed by path and can be reused; only the rect links are dropped, so
	 * eviction no longer hides old cards.
	 */
	public void recycleImages() {
		if( rects == null)
			return;
		for( PictureRect rect : rects) {
			rect.recycled = true;
		}
		textureCache.clearRects();
		rects = null;
	}
	 Object lock = new Object();
	int itemWidth, itemHeight;
	/**
	 * Zero values let layout derive a size; a nonzero height also fixes the measured height.
	 */
	public void setItemWD( int itwd, int itht) {
		itemWidth = itwd;
		itemHeight = itht;
	}
	float reflectionRate = 0.3f;
	/**
	 * Set on the GL thread and read by decode threads; surfaceDestroyed sets it back to null.
	 */
	GL10 gl;
	public void setReflectionHTRate( float f) {
		reflectionRate = f;
	}
	
	/**
	 * With a fixed itemHeight the height is forced. Example: 400 at rate 0.3 with 10 px padding
	 * top and bottom gives 400 + 120 + 20 = 540 EXACTLY.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if( itemHeight != 0) {
			int mht = itemHeight;
			if( reflectionEnabled)
				mht += itemHeight * reflectionRate;
			mht += getPaddingBottom() + getPaddingTop();
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(mht, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Every invalidate in this class schedules onDrawFrame instead of a View redraw; super is not
	 * called.
	 */
	public void invalidate() {
		requestRender();
    }
	
	boolean touchConsumed;
	/**
	 * On DOWN the gesture sees the event first, which lets down() pick touchedView. The event is
	 * then shifted by clickRange.x into the child's coordinates. If the child consumed DOWN, the
	 * rest of the stream goes only to that child, with a redraw each time; otherwise it goes to
	 * the gesture detector.
	 */
	public boolean onTouchEvent( MotionEvent event) {
		if( event.getAction() == MotionEvent.ACTION_DOWN ) {
			boolean b = gesture.addMovement( event);
			if( touchedView != null) {
				event.setLocation( event.getX() - clickRange.x, event.getY() );
				touchConsumed = touchedView.dispatchTouchEvent( event);
			}
			return b;
		}
		else {
			if( touchConsumed && touchedView != null) {
				event.setLocation( event.getX() - clickRange.x, event.getY() );
				touchedView.dispatchTouchEvent( event);
				invalidate();
				return true;
			}
			else {
				return gesture.addMovement( event);
			}
		}
	}

	BaseRect viewBounds, tmpBounds;
	int xSpacing;
	public void setXSpacing( int x) {
		xSpacing = x;
	}
	/**
	 * Snap animation length in milliseconds.
	 */
	int animDuration = 500;
	public void setAnimationDuration( int d) {
		animDuration = d;
	}
	
	/**
	 * scrollOffset converted to GL units by cordsParser.
	 */
	float translateX;
	// apply scroll by scrollOffset
	private void applyScroll( ) {
		// currentPage is refreshed first so the walk is centred on it. Because cacheCount equals
		// the item count after layout, the walk reaches every rect.
		if( cordsParser == null)
			return;
		updateCurrentPage();
		PointF pf = cordsParser.transLateDeta(scrollOffset, 0);
		translateX = pf.x;
		int i = 1;
		int len = rects.length;
		if( currentPage >= 0 && currentPage < len) {
			rects[ currentPage].applyScrollOffset(0);
		}
		for( ; i< cacheCount; ++i) {
			int c = currentPage - i;
			if( c > -1) {
				rects[ c].applyScrollOffset( 0);
			}
			c = currentPage + i;
			if( c < len ) {
				rects[ c].applyScrollOffset( 0);
			}
		}
		invalidate();
	}
	
	private void refreshVisible( ) {
		int i = 0;
		rects[ currentPage].applyScrollOffset( 0);
		int len = rects.length;
		for( i=1; i<cacheCount; ++i) {
			int c = currentPage - i;
			if( c > -1) {
				rects[ c].applyScrollOffset( 0);
			}
			c = currentPage + i;
			if( c < len) {
				rects[ c].applyScrollOffset( 0);
			}
		}
	}
	
	boolean contentReady;
	/**
	 * Source kinds for dataMode; in MD_MERGE, sourceType picks one of the first three for each
	 * path.
	 */
	public static final int MD_FILE = 1;
	public static final int MD_ASSETS = 2;
	public static final int MD_NET = 3;
	public static final int MD_MERGE = 4;
	public static final int MD_VIEWS = 5;
	int dataMode;
	/**
	 * Pixel shift of the whole row; onMove and onUp keep it between scrollMin and scrollMax.
	 * downOffset is its value at DOWN, compared in onUp.
	 */
	int scrollOffset;
	int downOffset;
	/**
	 * Distance between the left edges of neighbouring items.
	 */
	private int itemStride() {
		return itemWidth + xSpacing; 
	}
	
	/**
	 * Depth dropped over one view width; the setter accepts only 0 to 1.
	 */
	float zAdjust = 0.2f;
	int vsUnit;
	Point clickRange;
	int scrollMax, scrollMin;
	OnPageChangedListener pageListener;
	OnShowListener showListener;
	OnItemClickListener itemClickListener;
	/**
	 * Usually derived from scrollOffset by updateCurrentPage, but onUp and onClick also set it
	 * directly.
	 */
	int currentPage;
	int preDisplayMode;
	public static final int PRE = 0;
	public static final int CENTER = 1;
	public static final int LAST = 2;
	
	public void setZAdjustPamas( float ps) {
		if( ps < 0 || ps > 1)
			return;
		zAdjust = ps;
	}
	
	@Override
	public void myDirection(int dirc, int fingure) {
	}

	/**
	 * The gesture detector gets the view width whatever the deltas are.
	 */
	@Override
	public int getMaxVilocity(float sdx, float sdy) {
		return viewWidth;
	}

	@Override
	public int getVSUnit() {
		return viewWidth >> 2;
	}

	@Override
	public void onFingures(int fins) {
	}

	@Override
	public void onPinch(PointF cen, float scale) {
	}

	public void setOnPageChangeLis( OnPageChangedListener l) {
		pageListener = l;
	}
	
	public void setOnShowListener( OnShowListener l) {
		showListener = l;
	}
	
	public void setOnItemClickListener( OnItemClickListener l) {
		itemClickListener =l;
	}
	
	public interface OnShowListener{
		void onShow( );
	}
	
	public interface OnPageChangedListener {
		void onPageChangeBegin( );
		void onPageChangeEnd( int dir);
		void onPageChanged( int destPage);
	}
	
	public interface OnItemClickListener {
		void onItemClick( int pos);
	}
	
	/**
	 * Returns false when already at the target, so onUp can report the no-animation case itself.
	 * The old animator is cancelled before the new one is assigned, so its cancel callback
	 * clearing scrollAnimator does not clear the new one. Example: moving from 270 to -290 (page 0
	 * to 1) gives dir 1.
	 */
	private boolean animateTo(int end) {
		if( end == scrollOffset)
			return false;
		if( scrollAnimator != null)
			scrollAnimator.cancel();
		// 1 towards later pages, -1 towards earlier ones.
		final int dir = end < scrollOffset ? 1 : -1;
		scrollAnimator = ValueAnimator.ofInt(scrollOffset, end);
		scrollAnimator.setDuration( animDuration);
		scrollAnimator.setInterpolator(new DecelerateInterpolator());
		scrollAnimator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
			// Each animation step writes scrollOffset and reapplies the scroll, which re-derives
			// currentPage.
			@Override
			public void onAnimationUpdate( ValueAnimator animation) {
				scrollOffset = ((Integer)animation.getAnimatedValue()).intValue();
				applyScroll( );
			}
		});
		scrollAnimator.addListener( new Animator.AnimatorListener() {
			public void onAnimationStart( Animator animation) {
				if( pageListener != null)
					pageListener.onPageChangeBegin();
			}
			@Override
			public void onAnimationRepeat( Animator animation) {
			}
			// A finished snap reports the final page, the direction, and then the UP state.
			@Override
			public void onAnimationEnd( Animator animation) {
				scrollAnimator = null;
				updateCurrentPage();
				if( pageListener != null) {
					pageListener.onPageChanged( currentPage);
					pageListener.onPageChangeEnd( dir);
				}
				reportTouchUp();
			}
			// A cancel reports only the page; the animation that replaces it reports the end.
			@Override
			public void onAnimationCancel( Animator animation) {
				scrollAnimator = null;
				updateCurrentPage();
				if( pageListener != null)
					pageListener.onPageChanged( currentPage);
			}
		});
		scrollAnimator.start();
		invalidate();
		return true;
	}
	
	/**
	 * Rounds the pages scrolled past from the first item. Example: scrollMax 270, stride 560,
	 * offset -20 gives 290 / 560 = 0.518, so page 1; at offset 0, 0.48 gives page 0.
	 */
	private void updateCurrentPage() {
		int stride = itemStride();
		int distance = scrollMax - scrollOffset;
		float pages = distance * 1f / stride;
		int page = (int)pages;
		if( pages - page > 0.5)
			++page;
		if( currentPage != page)
			currentPage = page;
	}
	
	public void setPreDisplayMode( int pre) {
		preDisplayMode = pre;
	}
	
	/**
	 * Blocks until the GL thread has deleted the cached textures, while attached to a window: a
	 * detached view's GL thread has ended.
	 */
	public void onDestroy() {
		// After release, the nulled references leave drawItems nothing to draw.
		textureCache.release();
		cardPaths = null;
		rects = null;
		if( childCount > 0) {
			for( int i=0; i<childCount; ++i)
				childViews[ i] = null;
		}
		childViews = null;
	}
	
	/**
	 * Default until layout sets it to the item count.
	 */
	int cacheCount = 10;
	ValueAnimator scrollAnimator;
	
	TextureCC textureCache;
	/**
	 * Budget compared with the sum of TextureData.getSize over all cached entries.
	 */
	int maxMemory = 1024*1024*64;
	public void setMaxMemorry( int size) {
		maxMemory = size;
	}
	
	class Node {
		public String key;
		public TextureData texture;
		public Node( String k, TextureData v) {
			key = k;
			texture = v;
		}
		
		@Override
		public boolean equals( Object o)  {
			return key.equals( (String) o); 
		}
	}
	
	/**
	 * Path-keyed texture cache: one tree maps paths to textures, one to the cards showing them,
	 * and lruKeys orders paths with the most recent at the head.
	 */
	private class TextureCC {
		CLQuickKeyTree<String, TextureData> dataTree;
		CLQuickKeyTree<String, PictureRect> rectTree;
		int totalSize = 0;
		public TextureCC() {
			 // Keys are ordered by String.compareTo.
			 dataTree = new CLQuickKeyTree() {
				public int compareKeys(String key, String rule) {
					return key.compareTo(rule);
				}

				@Override
				public int compare(Object o, Object o1) {
					return compareKeys((String) o, (String) o1);
				}
			};
			rectTree = new CLQuickKeyTree() {
				public int compareKeys(String key, String rule) {
					return key.compareTo(rule);
				}

				@Override
				public int compare(Object o, Object o1) {
					return compareKeys((String) o, (String) o1);
				}
			};
			totalSize = 0;
		}
		
		LinkedList<String> lruKeys = new LinkedList<String>();
		/**
		 * Each put adds the key at the head and its size to totalSize. Eviction runs only while
		 * totalSize exceeds maxMemory and more than cacheCount keys remain. An evicted rect is
		 * hidden, so it loads its texture again the next time it is scrolled to.
		 */
		public synchronized void put( String token, TextureData td, PictureRect pr) {
			td.in_use = true;
			lruKeys.addFirst( token);
			dataTree.put( token, td);
			rectTree.put(token, pr);
			int csz = td.getSize();
			totalSize +=	 csz;
			while( totalSize > maxMemory && lruKeys.size() > cacheCount) {
				String k = lruKeys.pollLast();
				TextureData nd = dataTree.remove(k);
				PictureRect prt = rectTree.remove(k);
				// A card dropped by recycleImages has no rect left to hide.
				if( prt != null)
					prt.setVisible(false);
				deleteTextureById(nd.texture_id);
				totalSize -= nd.getSize();
			}
		}

		/**
		 * A hit moves the key to the head, so recently shown cards are evicted last; a miss
		 * returns null.
		 */
		public synchronized TextureData get( String token) {
			boolean found = lruKeys.remove( token);
			if( found) {
				lruKeys.addFirst( token);
				TextureData td = dataTree.getValue( token);
				return td;
			}
			dataTree.getValue( token);
			return null;
		}
		
		public void clearRects() {
			rectTree.clear();
		}

		/**
		 * Collects every cached id, clears the maps, then deletes the textures on the GL thread
		 * and, while the view is attached, blocks the caller until that runnable signals glLock.
		 * If gl is already gone, no textures are deleted, but the signal is still sent.
		 */
		public void release() {
			// ids is sized to the tree before iterating; null values are skipped, which can leave
			// zeros at the end.
			final int size = dataTree.getSize();
			final int[] ids = new int[ size];
			final int[] pos = new int[ 1];
			dataTree.iterator(new Rule() {
				@Override
				public int rule(Object key, Object value) {
					TextureData td = (TextureData) value;
					if( td != null) {
						ids[ pos[0]] = td.texture_id;
						pos[ 0] ++;
					}
					return 0;
				}
			});
			dataTree.clear();
			lruKeys.clear();
			rectTree.clear();
			totalSize = 0;
			texturesReleased = false;
			queueEvent( new Runnable() {
				@Override
				public void run() {
					if( gl != null)
						gl.glDeleteTextures( size, ids, 0);
					synchronized (glLock) {
						texturesReleased = true;
						glLock.notifyAll();
					}
				}
			});
			// checked under glLock, so a release that runs first is not waited for
			synchronized (glLock) {
				if( !texturesReleased && getWindowToken() != null) {
					try {
						glLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
						texturesReleased = false;
					}
				}
			}
		}
	}
	/**
	 * Negative ids, or a surface that is already gone, queue nothing.
	 */
	private void deleteTextureById( final int id) {
		if( gl == null || id <0)
			return;
		queueEvent( new Runnable() {
			@Override
			public void run() {
				// gl is gone if the surface was destroyed since
				if( gl != null)
					gl.glDeleteTextures( 1, new int[]{ id}, 0);
			}
		});
	}
	/**
	 * Guards publishing gl and the texturesReleased handshake; decodeBitmap and release wait on
	 * it.
	 */
	Object glLock = new Object();
	boolean texturesReleased;
	/**
	 * Grows six slots at a time in addView; childCount counts the used prefix.
	 */
	View[] childViews;
	int childCount;
	
	/**
	 * The inverse of updateCurrentPage. Example: p = 2 with scrollMax 270 and stride 560 targets
	 * -850.
	 */
	public void turn2page( int p) {
		if( isEmpty() || p < 0 || p >= itemCount())
			return;
		int stride = itemStride();
		int end = scrollMax - p*stride;
		animateTo(end);
	}
	
	public void showPrevious() {
		if( isEmpty() || currentPage == 0)
			return;
		int stride = itemStride();
		int end = scrollMax - ( currentPage - 1)*stride;
		animateTo(end);
	}

	public void showNext() {
		if( isEmpty())
			return;
		if( currentPage == itemCount() -1)
			return;
		int stride = itemStride();
		int end = scrollMax - ( currentPage + 1)*stride;
		animateTo(end);
	}

	View touchedView;
	/**
	 * Touches are refused while a snap animation runs. touchedView is set only for view content
	 * and only inside the centred item's bounds.
	 */
	@Override
	public boolean down( float x, float y) {
		if( isEmpty())
			return false;
		if( scrollAnimator != null && scrollAnimator.isRunning())
			return false;
		if( childCount > 0) {
			if( x > clickRange.x && x < clickRange.y)
				touchedView = childViews[ currentPage];
			else
				touchedView = null;
		}
		else
			touchedView = null;
		downOffset = scrollOffset;
		if( touchStateListener != null && touchState != TouchStateLis.STATE_DOWN) {
			touchState = TouchStateLis.STATE_DOWN;
			touchStateListener.onTouchState( TouchStateLis.STATE_DOWN);
		}
		return true;
	}

	/**
	 * A tap on the centred item reports a click; a tap to its left or right moves one page that
	 * way. currentPage changes before the animation starts.
	 */
	@Override
	public void onClick(float x, float y) {
		if( x > clickRange.x && x < clickRange.y) {
			if( itemClickListener != null)
				itemClickListener.onItemClick( currentPage);
		}
		else if( x < centerX) {
			if( currentPage > 0) {
				currentPage--;
				int stride = itemStride();
				int end = scrollMax - currentPage*stride;
				animateTo(end);
			}
		}
		else if( currentPage < itemCount() - 1) {
			currentPage++;
			int stride = itemStride();
			int end = scrollMax - currentPage*stride;
			animateTo(end);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LL.e( this, "GL paused");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LL.e( this, "GL onResume");
	}
	
	public void onStop() {
		LL.e( this, "onStop is called");
		
	}
	
	/**
	 * gl is cleared under glLock before the surface goes, so queued uploads and deletes see null
	 * and skip their GL calls.
	 */
	@Override
	public void surfaceDestroyed( SurfaceHolder holder) {
		synchronized ( glLock) {
			gl = null;
		}
		super.surfaceDestroyed(holder);
	}
	/**
	 * The finger delta moves the offset in the opposite direction and is clamped to the ends, e.g.
	 * at scrollMax a further rightward drag does nothing.
	 */
	@Override
	public void onMove(float dx, float dy) {
		if( rects != null) {
			scrollOffset -= dx;
			if( scrollOffset > scrollMax)
				scrollOffset = scrollMax;
			else if( scrollOffset < scrollMin)
				scrollOffset = scrollMin;
			applyScroll();
			if( touchStateListener != null && touchState != TouchStateLis.STATE_MOVE) {
				touchState = TouchStateLis.STATE_MOVE;
				touchStateListener.onTouchState( TouchStateLis.STATE_MOVE);
			}
		}
	}

	@Override
	public void onLongCLick(float x, float y) {
		
	}

	/**
	 * vx projects the end point. Outside the range it clamps to an end page; inside, it snaps to
	 * the nearest stride counted from scrollMin. Example: scrollMin -1970, stride 560, end -500
	 * gives 1470 / 560 = 2.625, so 3 strides and -290, which is page 1.
	 */
	@Override
	public void onUp(float vx, float vy) {
		int total = itemCount();
		int end = (int)( vx + scrollOffset);
		if( end > scrollMax) {
			end = scrollMax;
			currentPage = 0;
		}
		else if( end < scrollMin) {
			end = scrollMin;
			currentPage = total-1;
		}
		else {
			int stride = itemStride();
			int distance = end - scrollMin;
			float pages = distance * 1f / stride;
			int page = (int)pages;
			if( pages - page > 0.5)
				++page;
			end = page*stride + scrollMin;
		}
		// When no animation is started, the UP state, and the page change of a drag that ended on
		// another page, are reported here, because there is no animation end to report them.
		if( !animateTo( end)) {
			if( end != downOffset && pageListener != null) {
				pageListener.onPageChanged( currentPage);
				pageListener.onPageChangeEnd( end < downOffset ? 1 : -1);
			}
			reportTouchUp();
		}
	}

	/**
	 * The listener is notified only when the state changes.
	 */
	private void reportTouchUp() {
		if( touchStateListener != null && touchState != TouchStateLis.STATE_UP) {
			touchState = TouchStateLis.STATE_UP;
			touchStateListener.onTouchState( TouchStateLis.STATE_UP);
		}
	}
	
	/**
	 * Current rects are recycled so the next layout rebuilds from every view. When the array is
	 * full it grows by six, e.g. the first view gives a 6-slot array with childCount 1. Layout is
	 * posted only once a size is known; otherwise onSurfaceChanged triggers it.
	 */
	public void addView( View nv) {
		recycleImages();
		if( childViews == null || childViews.length == childCount) {
			int len = 0;
			if( childViews != null)
				len = childViews.length;
			View[] vs = new View[ len + 6];
			int i = 0;
			if( childViews != null) {
				for( View v : childViews)
					vs[ i++] = v;
			}
			vs[ i++] = nv;
			childCount = i;
			childViews = vs;
		}
		else
			childViews[ childCount++] = nv;
		synchronized (layoutLock) {
			if( viewWidth != 0 && viewHeight != 0) {
				removeCallbacks( layoutRunnable);
				post( layoutRunnable);
			}
		}
	}
	
	/**
	 * Guards posting layoutRunnable against the size update in onSurfaceChanged.
	 */
	Object layoutLock = new Object();
	Runnable layoutRunnable = new Runnable() {
		@Override
		public void run() {
			layoutItems( );
		}
	};
	
	class GLViewRoot extends ViewGroup {

		public GLViewRoot( Context context) {
			super( context);
		}

		@Override
		protected void onLayout( boolean changed, int l, int t, int r,
				int b) {
		}
		
		/**
		 * Returning null stops the invalidate walk at this group.
		 */
		@Override
		public ViewParent invalidateChildInParent( int[] location, Rect r) {
			LL.e( this, "called invalidate children");
			return null;
		}
	}
	
	GLViewRoot rootView;
	/**
	 * The index refers to the views added by addView.
	 */
	public View getChildAt( int i) {
		if( childViews == null || childCount ==0)
			return null;
		return childViews[ i];
	}
	
	/**
	 * Based on rects, so it is true until the first layout even if content has been set.
	 */
	private boolean isEmpty() {
		if( rects == null || rects.length == 0)
			return true;
		return false;
	}
	
	private int itemCount() {
		if( cardPaths != null && cardPaths.length != 0)
			return cardPaths.length;
		return childCount;
	}
	
	private ViewGroup.LayoutParams createLayoutParams( int width, int height) {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams( width, height);
		return lp;
	}
	/**
	 * Read when cards are built and at layout, so it only affects cards built afterwards.
	 */
	public void setReflectionEnabled( boolean enableReflection) {
		reflectionEnabled = enableReflection;
	}
	boolean reflectionEnabled;
	
	/**
	 * Adds the depth (offsetZ) used for the cover-flow effect to CLTexture.
	 */
	class PageRect extends CLTexture {
		float baseDepth;
		int srcWidth, srcHeight;
		public void initDepth() {
			baseDepth = 0.9f;
			offsetZ = baseDepth;
		}

		@Override
		public void draw(GL10 gl) {
			super.draw(gl);
		}
		
		/**
		 * Sets offsetZ to baseDepth minus zScale for each pixel the left edge lies from
		 * itemCenterX. Example: zAdjust 0.2 and width 1080 give zScale about 0.000185, so an item
		 * 540 px away gets 0.9 - 0.1 = 0.8.
		 */
		public void updateDepth( int curx) {
			offsetZ = baseDepth - Math.abs( curx - itemCenterX) * zScale;
		}
	}
	
	class PageTexCoordRect extends PageRect {
		/**
		 * Builds texture coordinates for six vertices that crop the bitmap to the quad's aspect
		 * ratio. Example: an 800x600 bitmap on a 400x400 quad gives sx 2, sy 1.5, so the else
		 * branch gives u from 0.125 to 0.875 over the full v range, cropping the sides. srcWidth
		 * and srcHeight keep the first bitmap's size.
		 */
		@Override
		protected float[] defaultTexCoords( int bwd, int bht) {
			float[] cdvx = new float[ 12];
			float sx = bwd * 1f / getWidth();
			float sy = bht * 1f / getHeight();
			float svc = 0;
			if( sx < sy) { // h
				svc = sx / sy;
				float st = (1 - svc) / 2;
				svc += st;
				cdvx[0] = 0;
				cdvx[1] = st;
				
				cdvx[2] = 1;
				cdvx[3] = st;
				
				cdvx[4] = 1;
				cdvx[5] = svc;
				
				cdvx[6] = 1;
				cdvx[7] = svc;
				
				cdvx[8] = 0;
				cdvx[9] = svc;
				
				cdvx[10] = 0;
				cdvx[11] = st;
			}
			else { // v
				svc = sy / sx;
				float st = (1 - svc) / 2;
				svc += st;
				
				cdvx[0] = st;
				cdvx[1] = 0;
				
				cdvx[2] = svc;
				cdvx[3] = 0;
				
				cdvx[4] = svc;
				cdvx[5] = 1;
				
				cdvx[6] = svc;
				cdvx[7] = 1;
				
				cdvx[8] = st;
				cdvx[9] = 1;
				
				cdvx[10] = st;
				cdvx[11] = 0;
			}
			if( srcWidth == 0 || srcHeight == 0) {
				srcWidth = bwd;
				srcHeight = bht;
			}
			return cdvx;
		}
	}
	
	/**
	 * Reflection quad: alpha 0.6 at vertices 0, 1 and 5 and 0 at vertices 2 to 4, so the copy
	 * fades out.
	 */
	class ReflectionRect extends PageRect {
		// per-vertex colors: alpha fades out over the reflection
		float[] vertexColors = {
	        1f, 1f, 1f, .6f,
	        1f, 1f, 1f, .6f,
	        1f, 1f, 1f, 0f,
	        1f, 1f, 1f, 0f,
	        1f, 1f, 1f, 0f,
			1f, 1f, 1f, .6f,
		};
		/**
		 * GL reads the colour array from native memory, so a direct buffer in native order is
		 * used, 4 bytes per float.
		 */
		public ReflectionRect() {
			ByteBuffer vbb = ByteBuffer.allocateDirect( vertexColors.length * 4);
	        vbb.order( ByteOrder.nativeOrder());
	        colorBuffer = vbb.asFloatBuffer();
	        colorBuffer.put( vertexColors);
	        colorBuffer.position( 0);
		}
		FloatBuffer colorBuffer;
		
		/**
		 * The reflection samples a reflectionRate strip of the bitmap, with v = 1 at the 0.6-alpha
		 * vertices. Example: at rate 0.3 the else branch runs v from 1 to 0.7.
		 */
		@Override
		public float[] defaultTexCoords( int bwd, int bht) {
			float[] cdvx = new float[ 12];
			float sx = bwd * 1f / getWidth();
			float sy = bht / (getHeight() / reflectionRate);
			float svc = 0;
			if( sx < sy) { // h
				svc = sx / sy;
				float svy = svc * reflectionRate; // center y
				float st = (1 - svc) / 2;// center start y
				svc += st;
				svy = svc - svy;
				
				cdvx[0] = 0;	// 0 x
				cdvx[1] = svc;	// 0 y
				
				cdvx[2] = 1;	// 1 x
				cdvx[3] = svc;	// 1 y
				
				cdvx[4] = 1;	// 2 x
				cdvx[5] = svy;	// 2 y
				
				cdvx[6] = 1;	// 3 x
				cdvx[7] = svy;

				cdvx[8] = 0;	// 4 x
				cdvx[9] = svy;	// 4 y
				
				cdvx[10] = 0;	// 5 x
				cdvx[11] = svc;
			}
			else { // v
				svc = sy / sx;
				float st = (1 - svc) / 2;
				svc += st;

				cdvx[0] = st;			// 0x
				cdvx[1] = 1;	// 0y
				
				cdvx[2] = svc;	// 1x
				cdvx[3] = 1;	// 1y
				
				cdvx[4] = svc;	// 2x
				cdvx[5] = 1 - reflectionRate;	// 2y
				
				cdvx[6] = svc;	// 3x
				cdvx[7] = 1 - reflectionRate;
				
				cdvx[8] = st;	// 4x
				cdvx[9] = 1 - reflectionRate;	// 4y
				
				cdvx[10] = st;	// 5x
				cdvx[11] = 1;	// 5y
			}
			if( srcWidth == 0 || srcHeight == 0) {
				srcWidth = bwd;
				srcHeight = bht;
			}
			return cdvx;
		}
		/**
		 * Turns on the colour array and blending so the per-vertex alpha fades the texture, then
		 * disables both so later quads draw unaffected.
		 */
		@Override
		protected void drawQuad(GL10 gl, int texture_id, Colorf bgColor, FloatBuffer verts, FloatBuffer tex) {
			 if( bgColor == null && texture_id == -1)
		        	return;
		        gl.glEnableClientState( GL10.GL_COLOR_ARRAY);
		        gl.glEnable(GL10.GL_BLEND);
		        gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA); 
		        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY); 
		        if( texture_id != -1) {
			        gl.glColor4f( 1f, 1f, 1f, 1f);
			        gl.glEnable(GL10.GL_TEXTURE_2D);
			        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		        }		        
		        gl.glVertexPointer( 3, GL10.GL_FLOAT, 0, verts);
		        gl.glColorPointer( 4, GL10.GL_FLOAT, 0, colorBuffer);
		        if( texture_id != -1) {
			        gl.glBindTexture( GL10.GL_TEXTURE_2D, texture_id);
			        gl.glTexCoordPointer( 2, GL10.GL_FLOAT, 0, tex);
		        }
		        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
		        if( texture_id != -1)
		        	gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		        gl.glDisableClientState( GL10.GL_COLOR_ARRAY);
		        gl.glDisableClientState( GL10.GL_VERTEX_ARRAY);
		        gl.glDisable( GL10.GL_BLEND);
		}
	}
	
	/**
	 * Last state reported, so repeated DOWN, MOVE or UP events notify only once.
	 */
	int touchState = TouchStateLis.STATE_NULL;
	TouchStateLis touchStateListener;
	public void setTouchStateChangeLis( TouchStateLis ls) {
		touchStateListener = ls;
	}
	public interface TouchStateLis{
		int STATE_NULL = -1;
		int STATE_DOWN = 0;
		int STATE_MOVE = 1;
		int STATE_UP = 2;
		void onTouchState( int state);
	}
	
	private void inspectChild( View root) {
		if( root instanceof ViewGroup) {
			((ViewGroup) root).getChildCount();
		}
		else {
			boolean isTextView = root instanceof GLTextView;
		}
	}
	
	public int getCurrentSelection() {
		return currentPage;
	}
}
