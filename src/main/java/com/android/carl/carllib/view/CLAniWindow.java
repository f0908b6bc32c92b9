/*
 * Shows a caller-supplied view in its own WindowManager window, with several entrance and exit
 * animations: a scale-and-translate from an anchor's center, a vertical grow below or above an
 * anchor, a slide in from a screen edge, a floating bar, and a snapshot that shrinks toward a
 * target point. Each show path measures the content with measureContent, fills window params
 * through applyWindowFlags, adds the window and then starts an animation. dismiss chooses the exit
 * from showMode, and resetAndRemove posts the final removal and resets the shared flags. The scale
 * and slide paths replace contentView with a full-window RelativeLayout holding the caller's view
 * as child 0, so later code reaches that view through getChildAt(0). After removal contentView is
 * null, so setContent must supply a view again before the next show.
 */
package com.android.carl.carllib.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.carl.carllib.util.CLUtilLoader;
import com.android.carl.carllib.util.LL;

/**
 * Subclasses receive onAniEnd when a show animation finishes or is cancelled, and onDismiss when a
 * dismissal starts animating or the window is gone.
 */
public abstract class CLAniWindow {
	/**
	 * Holds the caller's view before showing. The scale and slide paths replace it with the
	 * container, and fly2 replaces it with a snapshot view. It is null once the window has been
	 * removed.
	 */
	View contentView;
	/**
	 * Scale-mode dismiss shrinks toward this view's center, and computePosition places the window
	 * relative to it.
	 */
	View anchorView;
	WindowManager windowManager;
	/**
	 * Created without a Looper argument, so it binds to the constructing thread's Looper; posted
	 * removals and delayed opens run on that thread.
	 */
	Handler handler;

	/**
	 * The WindowManager comes from the content's own context, which the show paths also cast to an
	 * Activity.
	 */
	public CLAniWindow(View v) {

		contentView = v;
		CLUtilLoader.getInstance().asset();
		CLUtilLoader.getInstance().asset();
		windowManager = (WindowManager) v.getContext().getSystemService(
				Context.WINDOW_SERVICE);
		handler = new Handler();
	}

	/**
	 * Leaves contentView and windowManager null, so setContent has to be called before any show
	 * method.
	 */
	public CLAniWindow() {
		CLUtilLoader.getInstance().asset();
		handler = new Handler();
	}

	/**
	 * Called with true after the open, grow and slide animations and after fly2 ends, and with
	 * false when a grow or fly2 animator is cancelled.
	 */
	public abstract void onAniEnd(boolean completed);

	/**
	 * Returns silently when there is no content, and falls back to show() when the anchor is null.
	 * The open animation starts at the anchor's center in window coordinates. For example, an
	 * anchor at (40,100) measuring 80x60 gives a start point of (80,130).
	 */
	public void show(View anchor) {
		if (contentView == null)
			return;
		if (anchor == null) {
			show();
			return;
		}
		anchorView = anchor;

		// Animate from the center of the anchor view
		int coords[] = new int[4];
		anchor.getLocationInWindow(coords);
		int fcx = coords[0] + (anchor.getMeasuredWidth() >> 1);
		int fcy = coords[1] + (anchor.getMeasuredHeight() >> 1);
		// The caller's width and height are copied into RelativeLayout params so they still apply
		// inside the container. CENTER_IN_PARENT then centers the view in the full-window
		// container.
		ViewGroup.LayoutParams cvlp = contentView.getLayoutParams();
		RelativeLayout.LayoutParams rlp = null;
		if (cvlp == null)
			rlp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		else
			rlp = new RelativeLayout.LayoutParams(cvlp);

		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addAndAnimateFrom(fcx, fcy, rlp);

	}

	/**
	 * Zero for a bound means unset. measureContent replaces it with a default and keeps that
	 * default. measuredWidth and measuredHeight hold its result after the minimum floor is
	 * applied.
	 */
	int maxWidth;
	int maxHeight;
	int minWidth;
	int minHeight;
	int measuredWidth;
	int measuredHeight;

	/**
	 * Clamps the max bounds to the parent, measures the content from its layout params, then
	 * floors the result at the min bounds. Example with null params, a 1080x1920 parent and
	 * density 3: the spec is AT_MOST 1080; a content measuring 200x150 is raised to the 300x300
	 * default minimum (100 dp each way).
	 */
	private void measureContent(int parentWidth, int parentHeight) {

		if (maxWidth == 0 || maxWidth > parentWidth)
			maxWidth = parentWidth;
		if (maxHeight == 0 || maxHeight > parentHeight)
			maxHeight = parentHeight;

		int maxWidthMeasureSpec = 0;
		ViewGroup.LayoutParams params = contentView.getLayoutParams();
		if (params != null) {
			// A positive width is exact and MATCH_PARENT is exactly maxWidth. Zero or WRAP_CONTENT
			// use UNSPECIFIED mode, which imposes no limit, so maxWidth caps a wrap-content view
			// only in the AT_MOST branch used when there are no params.
			if (params.width > 0)
				maxWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(params.width,
						View.MeasureSpec.EXACTLY);
			else if (params.width == 0)
				maxWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
			else if (params.width == ViewGroup.LayoutParams.MATCH_PARENT)
				maxWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth,
						View.MeasureSpec.EXACTLY);
			else
				maxWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth,
						View.MeasureSpec.UNSPECIFIED);
		} else {
			maxWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth,
					View.MeasureSpec.AT_MOST);
		}

		int measuredWD = 0, measuredHT = 0;
		// Density turns the 100 dp default minimums below into pixels.
		float scale = contentView.getResources().getDisplayMetrics().density;
		int maxHeightMeasureSpec = 0;
		if (params != null) {
			if (params.height > 0) {
				maxHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
						params.height, View.MeasureSpec.EXACTLY);
			} else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT)
				maxHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight,
						View.MeasureSpec.EXACTLY);
			else if (params.height == 0)
				maxHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
			else
				maxHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight,
						View.MeasureSpec.UNSPECIFIED);
		} else {
			maxHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight,
					View.MeasureSpec.AT_MOST);
		}

		contentView.measure(maxWidthMeasureSpec, maxHeightMeasureSpec);
		measuredWD = contentView.getMeasuredWidth();
		measuredHT = contentView.getMeasuredHeight();

		// Each minimum is clamped to its maximum, so the floor applied below never pushes a size
		// past the max bound.
		if (minWidth == 0)
			minWidth = (int) (100 * scale);
		if (minWidth > maxWidth)
			minWidth = maxWidth;

		if (minHeight == 0)
			minHeight = (int) (100 * scale);

		if (minHeight > maxHeight)
			minHeight = maxHeight;

		// The floor changes only the stored fields; contentView.getMeasuredWidth still returns the
		// raw measure, and the drop-down and computePosition paths use that raw value.
		if (measuredWD < minWidth)
			measuredWD = minWidth;
		if (measuredHT < minHeight)
			measuredHT = minHeight;

		measuredWidth = measuredWD;
		measuredHeight = measuredHT;
	}

	private WindowManager.LayoutParams createCenteredParams() {
		Activity activity = (Activity) contentView.getContext();
		View rootView = activity.getWindow().getDecorView();
		int parentWidth = rootView.getWidth();
		int parentHeight = rootView.getHeight();

		measureContent(parentWidth, parentHeight);

		WindowManager.LayoutParams bgparams = new WindowManager.LayoutParams();
		bgparams.width = measuredWidth;
		bgparams.height = measuredHeight;
		offsetX = (parentWidth - measuredWidth) >> 1;
		offsetY = (parentHeight - measuredHeight) >> 1;
		return bgparams;
	}

	/**
	 * windowFlags is the base. NOT_TOUCH_MODAL and LAYOUT_NO_LIMITS are then added and clearFlags
	 * removed, in that order, so clearFlags can remove even the two added flags. TOP|LEFT gravity
	 * makes x and y offsets from the top-left corner.
	 */
	private void applyWindowFlags(WindowManager.LayoutParams bgparams) {
		bgparams.flags = windowFlags;
		bgparams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		if (clearFlags != 0)
			bgparams.flags &= ~clearFlags;
		if (blurBehind) {
			bgparams.dimAmount = blurAlpha;
			bgparams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		}
		bgparams.type = windowType;
		bgparams.format = PixelFormat.RGBA_8888;
		bgparams.gravity = Gravity.TOP | Gravity.LEFT;
	}

	/**
	 * Centers the content in the decor view and opens from the decor's center. The decor view also
	 * becomes the anchor, so a scale dismissal shrinks back to the screen center.
	 */
	public void show() {
		Activity activity = (Activity) contentView.getContext();
		View rootView = activity.getWindow().getDecorView();
		anchorView = rootView;

		ViewGroup.LayoutParams cvlp = contentView.getLayoutParams();
		RelativeLayout.LayoutParams rlp = null;
		if (cvlp == null)
			rlp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		else
			rlp = new RelativeLayout.LayoutParams(cvlp);

		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);

		addAndAnimateFrom(rootView.getWidth() >> 1, rootView.getHeight() >> 1,
				rlp);

	}

	/**
	 * A value of zero means measureContent uses the parent size. This setter and the three below
	 * take pixels.
	 */
	public void setMaxWD(int mx) {
		maxWidth = mx;
	}

	public void setMaxHT(int my) {
		maxHeight = my;
	}

	public void setMinWD(int mx) {
		minWidth = mx;
	}

	public void setMinHT(int my) {
		minHeight = my;
	}

	WindowManager.LayoutParams cachedLayoutParams;
	/**
	 * Origin shared by the animations; its meaning depends on the mode. For scale it is the
	 * content's left and top in the container, for slide the content's final position, for fly2
	 * the target point, and for rise-up the anchor's top.
	 */
	int offsetX, offsetY;

	/**
	 * The shown flag blocks a second show until removal resets it. The caller's view goes into a
	 * MATCH_PARENT container, contentView then points at the container, and content keeps the
	 * caller's view for the animation.
	 */
	private void addAndAnimateFrom(final int fcx, final int fcy,
			final RelativeLayout.LayoutParams rlp) {
		if (shown)
			return;
		shown = true;
		cancelled = false;
		final WindowManager.LayoutParams bgparams = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		applyWindowFlags(bgparams);
		// hide the content until the open animation starts
		contentView.setAlpha(0);
		RelativeLayout rel = createContainer();
		rel.addView(contentView, rlp);
		final View content = contentView;
		contentView = rel;

		// Create and show the background
		windowManager.addView(rel, bgparams);
		// animateOpen reads the laid-out left and top of the content, so it runs after this delay
		// rather than right away. A dismiss during the delay sets cancelled, and the open
		// animation is then skipped.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (cancelled)
					return;
				animateOpen(content, fcx, fcy);

			}
		}, 50);
	}

	boolean shown;

	/**
	 * True from the start of a show call until the posted removal finishes, not only once the open
	 * animation has ended.
	 */
	public boolean isShown() {
		return shown;
	}

	boolean dismissing, instantDismiss;
	/**
	 * Set by dismiss and cleared by each show. Posted open and slide runnables check it so that an
	 * animation queued before a dismiss does not start.
	 */
	boolean cancelled;

	/**
	 * Removes the window without an exit animation, except in floating mode, whose dismissal is
	 * immediate in any case.
	 */
	public void dismissInstantly() {

		instantDismiss = true;
		dismiss();
	}

	/**
	 * The exit is chosen by showMode: grow modes reverse through animateHide, slide reverses the
	 * slide, floating removes the window at once, and anything else takes the scale path below.
	 */
	public void dismiss() {
		if (!shown)
			return;
		cancelled = true;
		if (dismissing) {
			// A repeated call while a dismissal runs is ignored, so the running dismissal still
			// removes the window when it ends.
			return;
		}
		dismissing = true;
		// Instant removal still goes through the posted resetAndRemove, so the window disappears
		// on the next handler turn.
		if (instantDismiss&&showMode!=stateFloating) {
			resetAndRemove();
			return;
		}
		if (showMode == stateDropDown || showMode == stateRiseUp) {

			// Without saved params the grow animation cannot be reversed, so the window is removed
			// directly.
			if (dropDownParams != null)
				animateHide(dropDownParams, showMode);
			else
				resetAndRemove();
			return;
		} else if (showMode == stateSlide) {
			// Slides back to the start offset saved by slidOut. finishAnimation removes the window
			// because dismissing is already true.
			animateSlide(false, 0, slideX, 0, slideY);
			return;
		}else if(showMode==stateFloating){
			// Unlike the other modes, floating removal and the state reset happen synchronously
			// here, and onDismiss is reported as not animated.
			windowManager.removeViewImmediate(contentView);
			onDismiss(false);
			contentView=null;
			shown=false;
			dismissing=false;
			showMode=stateNone;
			return;
		}

		// Scale exit, used by stateScale and by stateNone from show. The content's top-left corner
		// moves to the anchor center while it scales to zero about that corner. Example: offsetX
		// 200 and an anchor center x of 80 give gx = -120.
		View content = contentView;
		View dest = anchorView;
		int coords[] = new int[4];
		dest.getLocationInWindow(coords);
		int fcx = coords[0] + (dest.getWidth() >> 1);
		int fcy = coords[1] + (dest.getHeight() >> 1);
		WindowManager.LayoutParams bparams = (WindowManager.LayoutParams) content
				.getLayoutParams();
		int gx = fcx - offsetX;
		int gy = fcy - offsetY;
		AnimationSet anis = new AnimationSet(true);

		Animation translateAnimation = new TranslateAnimation(0, gx, // toXValue
				0, gy);
		Animation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		anis.addAnimation(scaleAnimation);
		anis.addAnimation(translateAnimation);
		anis.setDuration(duration);
		anis.setInterpolator(new DecelerateInterpolator());
		anis.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// onDismiss(true) is reported at the start. onDismiss(false) follows later from
				// resetAndRemove once the window is gone.
				onDismiss(true);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				resetAndRemove();

			}
		});
		ViewGroup parent = (ViewGroup) contentView;
		// The animation goes on the caller's view (child 0), not the container, so the full-window
		// container stays in place until removal.
		content = parent.getChildAt(0);
		content.setAnimation(anis);
		anis.setFillAfter(false);
		anis.startNow();

		// setAnimation with startNow only takes effect on the next draw, so the container is
		// invalidated to trigger one.
		contentView.invalidate();

	}

	/**
	 * Enables dismissal on outside touches, both in the container's intercept and in the grow-mode
	 * touch listener.
	 */
	boolean outsideTouchable;

	public void setOutsideTouchable(boolean touchable) {
		outsideTouchable = touchable;

	}

	/**
	 * Length in milliseconds of every animation in this class.
	 */
	int duration = 300;
	boolean blurBehind;

	public void setDuration(int t) {
		duration = t;

	}

	/**
	 * Used as the window dimAmount when setBehindBlurred(true) adds FLAG_DIM_BEHIND.
	 */
	float blurAlpha = .6f;

	public void setBehindBlurred(boolean blrd) {
		blurBehind = blrd;

	}

	public void setBlurAlpha(float alf) {
		blurAlpha = alf;

	}

	/**
	 * animated is true at the start of an exit animation and false once the window has been
	 * removed or was removed without animation.
	 */
	public abstract void onDismiss(boolean animated);

	/**
	 * Guards contentView between setContent and the paths that clear it after removal.
	 */
	Object lock = new Object();

	/**
	 * Takes effect only when no content is held. While a window is shown, or until its posted
	 * removal runs, the call is ignored. It also refreshes windowManager from the new view's
	 * context.
	 */
	public void setContent(View content) {
		synchronized (lock) {
			if (contentView == null) {
				contentView = content;
				windowManager = (WindowManager) content.getContext()
						.getSystemService(Context.WINDOW_SERVICE);
			}
		}
	}

	/**
	 * Unwraps the container that the scale and slide paths put around the caller's view.
	 */
	public View getContent() {
		if (contentView != null && contentView instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) contentView;
			return vg.getChildAt(0);
		}
		return contentView;
	}

	/**
	 * Makes one outside touch trigger at most one dismiss. It is cleared by resetAndRemove and
	 * finishAnimation.
	 */
	boolean outsideTouchHandled;

	/**
	 * Posted rather than run inline, so the window is removed after the current animation callback
	 * has returned. removeAllViews detaches the caller's view from the container so it can be
	 * added to a parent again; drop-down and rise-up windows hold the caller's view itself.
	 * onDismiss(false) runs here even after an animated hide has already reported onDismiss(true).
	 */
	private void resetAndRemove() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (contentView != null) {
					if (contentView instanceof ViewGroup && showMode != stateDropDown
							&& showMode != stateRiseUp) {
						((ViewGroup) contentView).removeAllViews();
					}
					windowManager.removeViewImmediate(contentView);
				}
				// The reset below lets a new show pass its shown guard, and stateNone sends the
				// next dismiss down the scale path unless a show sets a mode.
				synchronized (lock) {
					contentView = null;
				}

				anchorView = null;
				dismissing = false;
				shown = false;
				showMode = stateNone;
				onDismiss(false);
				outsideTouchHandled = false;
			}
		});
	}

	/**
	 * Plays the reverse of the scale exit. The content starts at scale 0 with its top-left at the
	 * anchor center and grows about that corner to its laid-out place. Example: content at left
	 * 300, top 800 and an anchor center (80,130) start translated by (-220,-670).
	 */
	private void animateOpen(final View cnt, final int fcx, final int fcy) {
		offsetX = cnt.getLeft();
		offsetY = cnt.getTop();
		int gx = fcx - offsetX;
		int gy = fcy - offsetY;
		final AnimationSet anis = new AnimationSet(true);

		Animation translateAnimation = new TranslateAnimation(gx, 0, // toXValue
				gy, 0);
		Animation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		anis.addAnimation(scaleAnimation);
		anis.addAnimation(translateAnimation);
		anis.setDuration(duration);
		anis.setInterpolator(new AccelerateInterpolator());
		anis.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Undoes the setAlpha(0) from addAndAnimateFrom, so the view appears only once
				// scaling begins.
				cnt.setAlpha(1);
				animating = true;

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				shown = true;
				animating = false;
				onAniEnd(true);
			}
		});
		anis.setFillAfter(false);

		// A second cancelled check, because a dismiss can land between the delayed open and this
		// post.
		cnt.post(new Runnable() {
			@Override
			public void run() {
				if (cancelled)
					return;
				cnt.startAnimation(anis);

			}
		});
	}

	/**
	 * The target is the view's center in window coordinates.
	 */
	public void fly2(View to) {
		int coords[] = new int[4];
		to.getLocationInWindow(coords);
		int cx = coords[0] + (to.getMeasuredWidth() >> 1);
		int cy = coords[1] + (to.getMeasuredHeight() >> 1);
		fly2(cx, cy);
	}

	/**
	 * Draws a bitmap copy of a source view at the source's size. A zero-size source leaves the
	 * snapshot null, so it draws nothing. onMeasure ignores the specs and reports the captured
	 * size.
	 */
	class AniView extends View {
		public AniView(Context context) {
			super(context);

		}

		public AniView(View source) {
			super(source.getContext());
			width = source.getWidth();
			height = source.getHeight();
			if (width == 0 || height == 0)
				return;
			snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(snapshot);
			source.draw(canvas);
			paint = new Paint();
		}

		int width, height;
		Bitmap snapshot;
		Paint paint;

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

			setMeasuredDimension(width, height);

		}

		@Override
		public void draw(Canvas canvas) {
			if (snapshot != null)
				canvas.drawBitmap(snapshot, 0, 0, paint);
		}

		/**
		 * draw checks for null, so frames drawn after recycling and before the window is removed
		 * draw nothing.
		 */
		public void recycleSnapshot() {
			if (snapshot != null)
				snapshot.recycle();
			snapshot = null;
		}

	}

	/**
	 * Needs the content already laid out, since its size and position are read. A snapshot window
	 * is added at the content's position and shrinks its top-left toward (cx, cy), with y measured
	 * below the display frame's top. The caller's view is left where it is; only the snapshot
	 * window is removed.
	 */
	public void fly2(int cx, int cy) {
		if (shown)
			return;
		shown = true;
		// replace the content with a snapshot and shrink it towards the target
		AniView av = new AniView(contentView);
		int coords[] = new int[2];
		contentView.getLocationInWindow(coords);
		Rect displayRectangle = new Rect();
		contentView.getWindowVisibleDisplayFrame(displayRectangle);
		int sts_ht = displayRectangle.top;
		cy = cy - sts_ht;
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.width = contentView.getWidth();
		lp.height = contentView.getHeight();
		lp.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		lp.type = windowType;
		lp.format = PixelFormat.RGBA_8888;
		lp.gravity = Gravity.TOP|Gravity.LEFT;
		coords[1] -= sts_ht;
		lp.x=coords[0];
		lp.y=coords[1];
		offsetX = cx;
		offsetY = cy;
		int xx = coords[0];
		int yy = coords[1];
		
		contentView = av;
		windowManager.addView(contentView, lp);
		final int gx = xx-offsetX;
		final int gy = yy-offsetY;
		// 1024 works as a fixed-point unit: zoomPerT runs from 1 to 0. The window is at its start
		// when t is 1 and at the target when t is 0. Example: start (100,500) and target (400,50)
		// give (250,275) at t = 0.5.
		ValueAnimator animator = ValueAnimator.ofInt(1024, 0);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int zoom = (Integer) animation.getAnimatedValue();
				float zoomPerT = (zoom * 1.0f) / 1024.0f;
				int x = (int) (offsetX + gx * zoomPerT);
				int y = (int) (offsetY + gy * zoomPerT);
				lp.x = x;
				lp.y = y;
				contentView.setPivotX(0);
				contentView.setPivotY(0);
				contentView.setScaleX(zoomPerT);
				contentView.setScaleY(zoomPerT);
				windowManager.updateViewLayout(contentView, lp);

			}
		});
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The removal is posted, so onAniEnd runs before the snapshot window has actually
				// gone.
				if(contentView instanceof AniView)
					((AniView)contentView).recycleSnapshot();
				resetAndRemove();
				onAniEnd(true);

			}

			@Override
			public void onAnimationCancel(Animator animation) {
				if(contentView instanceof AniView)
					((AniView)contentView).recycleSnapshot();
				resetAndRemove();
				onAniEnd(false);

			}
		});
		animator.start();

	}

	/**
	 * Negative values, so computePosition can treat any other value as a pixel offset from the
	 * anchor's left.
	 */
	public static final int LEFT = -1;
	public static final int RIGHT = -2;
	public static final int CENTER = -3;
	public static final int TOP = -4;
	public static final int BOTTOM = -5;

	// direction flags for showWithAnimation
	final int directionUp = 0;
	final int directionDown = 1;

	/**
	 * Set by each show path and read by dismiss to pick the matching exit.
	 */
	int showMode;

	final int stateNone = 0;
	final int stateDropDown = 0x1;
	final int stateRiseUp = 0x2;
	final int stateScale = 0x3;
	final int stateSlide = 0x4;
	final int stateFloating= 0x5;

	/**
	 * Kept so animateHide can animate the same params the grow animation used.
	 */
	WindowManager.LayoutParams dropDownParams;

	/**
	 * The caller's view is added directly, with no container, so outside touches are handled by
	 * the listener in showWithAnimation. The window sits just below the anchor. Example: an anchor
	 * top of 300 and height of 100 with a 72 px display-frame top give y = 328.
	 */
	public void showAsDropDown(View anchor, int position) {
		if (contentView == null)
			return;

		Activity activity = (Activity) contentView.getContext();
		View rootView = activity.getWindow().getDecorView();
		final int parentWidth = rootView.getWidth();
		int parentHeight = rootView.getHeight();
		Rect displayRectangle = new Rect();
		rootView.getWindowVisibleDisplayFrame(displayRectangle);
		int sts_ht = displayRectangle.top;

		measureContent(parentWidth, parentHeight);
		anchorView = anchor;

		WindowManager.LayoutParams bgparams = new WindowManager.LayoutParams();
		dropDownParams = bgparams;
		int coords[] = new int[2];
		anchor.getLocationInWindow(coords);
		// The window size comes from the view's own measure, and right alignment uses it too.
		if (position == RIGHT)
			bgparams.x = coords[0] + anchor.getWidth() - contentView.getMeasuredWidth();
		else
			bgparams.x = coords[0];
		bgparams.width = contentView.getMeasuredWidth();
		bgparams.height = contentView.getMeasuredHeight();
		bgparams.y = coords[1] + anchor.getHeight() - sts_ht;
		showWithAnimation(bgparams, directionDown);
		// showMode is set after the show, so dismiss sees stateDropDown only once this call
		// returns.
		showMode = stateDropDown;
	}

	/**
	 * computePosition places the window above the anchor and sets offsetY to the anchor's top. The
	 * window grows upward while its bottom edge stays at that top edge.
	 */
	public void showAsRizeUp(View anchor, int position) {
		if (contentView == null)
			return;

		anchorView = anchor;
		RelativeLayout.LayoutParams ps = computePosition(true, position);

		WindowManager.LayoutParams bgparams = new WindowManager.LayoutParams();
		dropDownParams = bgparams;

		bgparams.width = ps.width;
		bgparams.height = ps.height;
		bgparams.x = ps.leftMargin;
		bgparams.y = ps.topMargin;
		showWithAnimation(bgparams, directionUp);
		showMode = stateRiseUp;
	}

	/**
	 * While true, the container ignores outside touches rather than starting a dismiss.
	 */
	boolean animating;

	/**
	 * The view is added invisible and made visible on the first frame, so it never shows at full
	 * size before the grow. Only scaleY changes about the top edge. In the up direction y moves
	 * from offsetY to the final y.
	 */
	private void showWithAnimation(final WindowManager.LayoutParams bgparams,
			final int up) {
		if (shown)
			return;
		shown = true;
		cancelled = false;
		applyWindowFlags(bgparams);
		contentView.setVisibility(View.INVISIBLE);
		windowManager.addView(contentView, bgparams);

		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View vm, MotionEvent event) {
				if (!outsideTouchable)
					return false;

				float vx = event.getX();
				float vy = event.getY();

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (vx < 0 || vx >= vm.getWidth() || vy < 0
							|| vy >= vm.getHeight()) {
						dismiss();
						return true;
					}
				} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismiss();
					return true;
				}
				return false;
			}
		});

		// Taken before the update listener overwrites bgparams.y. Example: final y 528 and offsetY
		// 828 give gy = -300; at t = 0.5 y is 678 and the visible height 150, so the bottom stays
		// at 828.
		final int gy = (bgparams.y - offsetY);
		ValueAnimator animator = ValueAnimator.ofInt(0, 1024);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (contentView.getVisibility() != View.VISIBLE)
					contentView.setVisibility(View.VISIBLE);
				int zoom = (Integer) animation.getAnimatedValue();
				float zoomPerT = (zoom * 1.0f) / 1024.0f;
				contentView.setPivotX(0);
				contentView.setPivotY(0);
				contentView.setScaleY(zoomPerT);

				if (up == directionUp)
					bgparams.y = (int) (offsetY + gy * zoomPerT);
				windowManager.updateViewLayout(contentView, bgparams);
			}

		});
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				shown = true;
				onAniEnd(true);

			}

			// On cancel the window is removed at once rather than posted, and shown is cleared so
			// the next show can run.
			@Override
			public void onAnimationCancel(Animator animation) {
				windowManager.removeViewImmediate(contentView);
				synchronized (lock) {
					contentView = null;
				}
				shown = false;
				onAniEnd(false);
			}
		});
		animator.start();
	}

	/**
	 * Reverses the grow, shrinking scaleY from 1 to 0. Here up receives showMode, so it is
	 * compared with stateRiseUp rather than directionUp. A rise-up window's top slides back to
	 * offsetY as it collapses. Both end and cancel remove the window.
	 */
	private void animateHide(final WindowManager.LayoutParams bgparams,
			final int up) {
		if (!shown)
			return;

		final int gy = (bgparams.y - offsetY);
		ValueAnimator animator = ValueAnimator.ofInt(1024, 0);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int zoom = (Integer) animation.getAnimatedValue();
				float zoomPerT = (zoom * 1.0f) / 1024.0f;

				if (stateRiseUp == up)
					bgparams.y = (int) (offsetY + gy * zoomPerT);
				contentView.setPivotX(0);
				contentView.setPivotY(0);
				contentView.setScaleY(zoomPerT);
				windowManager.updateViewLayout(contentView, bgparams);

			}
		});
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				onDismiss(true);

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				resetAndRemove();

			}

			@Override
			public void onAnimationCancel(Animator animation) {
				resetAndRemove();

			}
		});
		animator.start();
	}

	/**
	 * Shared end of slide animations. After a show it only reports. After a dismissal it also
	 * posts removal, so onAniEnd(true) is reported on the way out as well.
	 */
	private void finishAnimation() {
		if (dismissing)
			resetAndRemove();
		LL.e(this, "on ani end is called");
		animating = false;
		outsideTouchHandled = false;
		onAniEnd(true);
	}

	/**
	 * Translates the caller's view relative to its laid-out place. In floating mode contentView is
	 * the view itself; otherwise it is the container's child 0.
	 */
	private void animateSlide(final boolean toshow, int fromX, int toX, int fromY,
			int toY) {
		final View cnt;
		if(showMode==stateFloating)
			cnt=contentView;
		else{
		final ViewGroup parent = (ViewGroup) contentView;
		cnt = parent.getChildAt(0);}
		final Animation anit = new TranslateAnimation(fromX, toX, fromY, toY);
	
		anit.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				if (dismissing)
					onDismiss(true);
				cnt.setVisibility(View.VISIBLE);
				animating = true;

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				finishAnimation();

			}
		});
		anit.setDuration(duration);
		anit.setInterpolator(new AccelerateInterpolator());
		anit.setFillAfter(false);

		cnt.post(new Runnable() {
			@Override
			public void run() {
				// dismiss sets cancelled before starting the hide, so the check applies only to
				// showing; without the !toshow part a slide-out could never start.
				if (!toshow || !cancelled)
					cnt.startAnimation(anit);
			}
		});
	}

	/**
	 * The start offset of the show, reused as the end offset of the hide so the content leaves the
	 * way it came.
	 */
	int slideX, slideY;

	public void slidOut(int anchor_position, int position) {
		slidOut(anchor_position, position, 0, 0);
	}

	/**
	 * Delegates with a 10 px peek.
	 */
	public void slidOut(int anchor_position, int position, int dx, int dy) {
		// the slide starts with 10 pixels of the content still visible
		slidOut(anchor_position, position, dx, dy, 10);
	}

	/**
	 * anchor_position picks the edge and position the alignment along it. Example: LEFT with a
	 * 1080x1848 parent, 600x400 content and CENTER gives x 0, y 724, and a start 590 px left,
	 * leaving 10 px visible. dx and dy shift the final place.
	 */
	private void slidOut(int anchor_position, int position, int dx, int dy, int peek) {
		if (shown)
			return;
		shown = true;
		cancelled = false;

		Activity activity = (Activity) contentView.getContext();
		View rootView = activity.getWindow().getDecorView();
		Rect displayRectangle = new Rect();
		contentView.getWindowVisibleDisplayFrame(displayRectangle);
		int sts_ht = displayRectangle.top;
		int parentWidth = rootView.getWidth();
		int parentHeight = rootView.getHeight() - sts_ht;

		measureContent(parentWidth, parentHeight);

		WindowManager.LayoutParams bgparams = new WindowManager.LayoutParams();
		bgparams.width = measuredWidth;
		bgparams.height = measuredHeight;
		int x = 0, y = 0;
		int sx = 0, sy = 0;
		switch (anchor_position) {
		case RIGHT:
		case LEFT:
			sy = 0;
			if (anchor_position == LEFT) {
				x = 0;
				sx = -measuredWidth + peek;
			} else {
				sx = measuredWidth - peek;
				x = parentWidth - measuredWidth;
			}
			switch (position) {
			case BOTTOM:
			case RIGHT:
				y = parentHeight - measuredHeight;
				break;
			case TOP:
			case LEFT:
				y = 0;
				break;
			default:
				y = (parentHeight - measuredHeight) >> 1;
			}
			break;
		// Any value other than LEFT or RIGHT lands here, and anything but TOP slides in from the
		// bottom edge.
		default:
			sx = 0;
			if (anchor_position == TOP) {
				y = 0;
				sy = -measuredHeight + peek;
			} else {
				sy = measuredHeight - peek;
				y = parentHeight - measuredHeight;
			}
			switch (position) {
			case BOTTOM:
			case RIGHT:
				x = parentWidth - measuredWidth;
				break;
			case TOP:
			case LEFT:
				x = 0;
				break;
			default:
				x = (parentWidth - measuredWidth) >> 1;
			}

		}
		offsetX = x + dx;
		offsetY = y + dy;
		RelativeLayout rel = createContainer();
		RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(
				measuredWidth, measuredHeight);
		ps.leftMargin = offsetX;
		ps.topMargin = offsetY;
		applyWindowFlags(bgparams);
		// The window covers the whole parent below the display-frame top, so the container
		// receives outside touches and the back key while the content sits at its margins.
		bgparams.width = parentWidth;
		bgparams.height = parentHeight;
		bgparams.x = 0;
		bgparams.y = 0;

		View cnt = contentView;
		contentView = rel;
		rel.addView(cnt, ps);

		windowManager.addView(rel, bgparams);
		slideX = sx;
		slideY = sy;
		animateSlide(true, sx, 0, sy, 0);
		showMode = stateSlide;
	}

	/**
	 * Same placement and slide as slidOut, with no 10 px peek.
	 */
	public void slidOut_(int anchor_position, int position) {
		slidOut(anchor_position, position, 0, 0, 0);
	}

	/**
	 * Uses the view's raw measure rather than the floored fields. RIGHT aligns right edges, LEFT
	 * aligns left edges, and any other value offsets from the anchor's left. Placement is above
	 * the anchor when top is true, otherwise below; offsetY is the anchor's top either way.
	 * Example below: top 300, height 100, frame top 72 give 328.
	 */
	private RelativeLayout.LayoutParams computePosition(boolean top,
			int position) {

		Activity activity = (Activity) contentView.getContext();
		View rootView = activity.getWindow().getDecorView();
		int parentWidth = rootView.getWidth();
		int parentHeight = rootView.getHeight();
		Rect displayRectangle = new Rect();
		rootView.getWindowVisibleDisplayFrame(displayRectangle);

		measureContent(parentWidth, parentHeight);
		int sts_ht = displayRectangle.top;
		ViewGroup.LayoutParams cvlp = contentView.getLayoutParams();
		RelativeLayout.LayoutParams rlp = null;
		if (cvlp == null)
			rlp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		else
			rlp = new RelativeLayout.LayoutParams(cvlp);

		int coords[] = new int[2];
		anchorView.getLocationInWindow(coords);
		rlp.width = contentView.getMeasuredWidth();
		rlp.height = contentView.getMeasuredHeight();
		if (position == RIGHT)
			rlp.leftMargin = coords[0] + anchorView.getWidth() - rlp.width;
		else if (position == LEFT)
			rlp.leftMargin = coords[0];
		else
			rlp.leftMargin = coords[0] + position;

		if (top) {
			rlp.topMargin = coords[1] - rlp.height - sts_ht;
			offsetY = coords[1] - sts_ht;
		} else {
			rlp.topMargin = coords[1] + anchorView.getHeight() - sts_ht;
			offsetY = coords[1] - sts_ht;
		}
		return rlp;
	}

	/**
	 * Places the content above the anchor inside the full-window container and opens from the
	 * anchor's center.
	 */
	public void showScaleUP(View anchor, int position) {
		synchronized (lock) {
			if (contentView == null)
				return;
		}

		anchorView = anchor;
		RelativeLayout.LayoutParams ps = computePosition(true, position);
		offsetX = ps.leftMargin;
		offsetY = ps.topMargin;
		int coords[] = new int[4];
		anchor.getLocationInWindow(coords);
		int fcx = coords[0] + (anchor.getMeasuredWidth() >> 1);
		int fcy = coords[1] + (anchor.getMeasuredHeight() >> 1);

		// animateOpen later reads the laid-out left and top back into offsetX and offsetY.
		addAndAnimateFrom(fcx, fcy, ps);

		showMode = stateScale;
	}

	public void showScaleDown(View anchor, int position) {
		if (contentView == null)
			return;

		anchorView = anchor;
		RelativeLayout.LayoutParams ps = computePosition(false, position);
		offsetX = ps.leftMargin;
		offsetY = ps.topMargin;
		int coords[] = new int[4];
		anchor.getLocationInWindow(coords);
		int fcx = coords[0] + (anchor.getMeasuredWidth() >> 1);
		int fcy = coords[1] + (anchor.getMeasuredHeight() >> 1);

		addAndAnimateFrom(fcx, fcy, ps);

		showMode = stateScale;

	}

	/**
	 * Applied by applyWindowFlags and fly2. The floating bar falls back to TYPE_PHONE only after
	 * setWindowType(0).
	 */
	int windowType = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;

	public void setWindowType(int wint) {
		windowType = wint;

	}

	/**
	 * windowFlags is the base flag set for new windows; clearFlags is removed after the forced
	 * flags are added.
	 */
	int windowFlags;
	int clearFlags;

	public void setFlags(int f) {
		windowFlags = f;

	}

	/**
	 * The back key is consumed on both down and up but dismisses only on up. An outside touch is
	 * judged against the bounds of child 0, the caller's view.
	 */
	private RelativeLayout createContainer() {
		RelativeLayout rel = new RelativeLayout(contentView.getContext()) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					// a press is a down and an up: it dismisses once
					if (event.getAction() == KeyEvent.ACTION_UP)
						dismiss();
					return true;
				}
				return super.dispatchKeyEvent(event);
			}

			@Override
			public boolean onInterceptTouchEvent(MotionEvent event) {
				if (!outsideTouchable)
					return false;

				float vx = event.getX();
				float vy = event.getY();

				View vm;

				if (contentView instanceof ViewGroup) {
					vm = getChildAt(0);
				} else
					vm = contentView;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (vx < vm.getLeft() || vx >= vm.getRight()
							|| vy < vm.getTop() || vy >= vm.getBottom()) {
						
						LL.e(this, " down "+animating);
						// The down is consumed even when no dismiss starts, so a touch during an
						// animation or after one dismiss does not reach the views below.
						if(!animating&&!outsideTouchHandled){
							outsideTouchHandled=true;
							dismiss();
							return true;
						}
						return true;
	
					}
				} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					LL.e(this, " touch out side "+animating);
					if(!outsideTouchHandled&&!animating){
						outsideTouchHandled=true;
						dismiss();
						return true;
					}
					return true;
				}
				return false;
			}

		};
		return rel;
	}

	/**
	 * Adds the caller's view directly, turning the FrameLayout params into window params: gravity
	 * is kept and the margins become x and y. It uses NOT_TOUCH_MODAL when no flags were set.
	 */
	public void showFloatingBar(FrameLayout.LayoutParams lpf) {
		if (shown)
			return;
		shown = true;
		showMode = stateFloating;
		
		Context con = contentView.getContext().getApplicationContext();
		final WindowManager wim = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
		
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.width = lpf.width;
		lp.height = lpf.height;
		if(windowFlags!=0)
			lp.flags = windowFlags;
		else 
			lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		if (clearFlags != 0)
			lp.flags &= ~clearFlags;
		if (windowType != 0)
			lp.type = windowType;
		else 
			lp.type = WindowManager.LayoutParams.TYPE_PHONE;
		lp.format = PixelFormat.RGBA_8888;
		lp.gravity = lpf.gravity;
		lp.x = lpf.leftMargin;
		lp.y = lpf.topMargin;
		
		// An application or sub-window needs the activity's token, which the activity's own window
		// manager gives; a system window goes through the application's.
		(lp.type < WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW ? windowManager : wim).addView(contentView, lp);
		

	}

	/**
	 * Replaces any earlier value rather than adding to it; the bits are cleared after the forced
	 * flags are set.
	 */
	public void unSetFlag(int un) {

		clearFlags = un;

	}
	

}
