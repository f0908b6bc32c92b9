/*
 * Builds ValueAnimators that move a target along curves between pairs of points. The int array is
 * read in groups of four (x0, y0, x1, y1). make creates one animator per group, picking a straight
 * line, a parabola with its vertex at the start, or a three-point Lagrange curve at random; start
 * plays the last made set in sequence. Each animator runs x from x0 to x1, computes y, and on
 * every update calls a public setMoveXY(int, int) on its target by reflection, cancelling itself
 * if no target is set.
 */
package com.java.carl.utils;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import com.android.carl.carllib.util.CLUtilLoader;
import com.android.carl.carllib.util.LL;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RadomPathGenerator {
	/**
	 * The update listeners look setMoveXY up by name, so a target needs only a public
	 * setMoveXY(int,int) and need not implement this interface.
	 */
	public interface PathCallBack{
		void setMoveXY(int x1,int y2);
	}
	int[] points;
	int count;
	/**
	 * Keeps its own copy of the target passed to setTarget, so listeners can read it back through
	 * currentTarget.
	 */
	static class CLAnimator extends ValueAnimator{
		Object target;
		@Override
		public void setTarget(Object target) {
			super.setTarget(target);
			this.target=target;
		}
		public Object currentTarget(){
			return target;
		}
		public static CLAnimator create(int... values){
			CLAnimator anim=new CLAnimator();
			anim.setIntValues(values);
			return anim;
		}
		public static ValueAnimator createAnimator(int... is){
			return create(is);
		}
	}
	static class CLXAnimator extends CLAnimator{
		Object target;
		int startX,startY;
		int endX,endY;
		float slope;
		float intercept;
		
		/**
		 * Derives the line through the start and end points. For example, (0,10) to (10,30) gives
		 * slope 2 and intercept 10.
		 */
		public void setPoints(int[] v){
			startX=v[0];
			startY=v[1];
			endX=v[2];
			endY=v[3];
			slope=1f*(endY-startY)/(endX-startX);
			intercept=startY-slope*startX;
		}
		@Override
		public void setTarget(Object target) {
			super.setTarget(target);
			this.target=target;
		}
		@Override
		public Object currentTarget(){
			return target;
		}
		public static CLXAnimator createLinear(int... values){
			CLXAnimator anim=new CLXAnimator();
			anim.setIntValues(values);
			return anim;
		}
		public int valueAt(int inv){
			return (int) (slope*inv+intercept);
		}
		public static CLAnimator createLinearAnimator(int... is){
			return createLinear(is);
		}
	}
	// Lagrange interpolation through three points
	static class CLXXXAnimator extends CLAnimator{
		Object target;
		float weight0,weight1,weight2;
		int x0,y0;
		int x1,y1;
		int x2,y2;
		/**
		 * Precomputes each point's y divided by the product of its x distances to the other two
		 * points; the three x values must differ.
		 */
		public void setPoints(int[] v){
			x0=v[0];
			y0=v[1];
			x1=v[2];
			y1=v[3];
			x2=v[4];
			y2=v[5];
			weight0=1f*y0/((x0-x1)*(x0-x2));
			weight1=1f*y1/((x1-x0)*(x1-x2));
			weight2=1f*y2/((x2-x0)*(x2-x1));
		}
		@Override
		public void setTarget(Object target) {
			super.setTarget(target);
			this.target=target;
		}
		@Override
		public Object currentTarget(){
			return target;
		}
		public static CLAnimator createQuadratic(int... values){
			CLAnimator anim=new CLAnimator();
			anim.setIntValues(values);
			return anim;
		}
		/**
		 * Multiplies each weight by inv's distances to the other two x values and sums, giving the
		 * parabola through all three points. At inv=x1 only the weight1 term is nonzero, returning
		 * y1.
		 */
		public int valueAt(int inv){
			return (int) (weight0*(inv-x1)*(inv-x2)
					+weight1*(inv-x0)*(inv-x2)
					+weight2*(inv-x0)*(inv-x1));
		}
	}
	public RadomPathGenerator(int[] fts) {
		CLUtilLoader.getInstance().asset();
		this.count=fts.length;
		this.points=fts;
		String[] classNames = {
				"com.yiqiding.ktvbox.libutils.PictureDanmakuUtil",
				"com.yiqiding.ktvbox.widget.KGDafengView",
		};
		CLUtilLoader.assetNestClass(classNames);
	}
	public ValueAnimator[] make(){
		// The array length should be a multiple of four; count>>2 is the number of groups, so 8
		// ints give 2 animators.
		ValueAnimator[] ta=new ValueAnimator[this.count>>2];
		int c=0;
		for(int i=0;i<this.count;i+=4){
			ta[c++]=pickAnimator(i);
		}
		return made=ta;
	}
	private ValueAnimator pickAnimator(int i){
		LL.e(this, "get an i "+i);
		// Splits the pick roughly 35% linear, 32% parabolic and 33% Lagrange.
		double rd=Math.random();
		if(rd<0.35d)return linearAnimator(i);
		else if(rd<0.67d)return parabolicAnimator(i);
		else return quadraticAnimator(i);
	}
	private ValueAnimator linearAnimator(int i){
		// The animated value runs from x0 to x1, and setPoints fixes the line through (x0,y0) and
		// (x1,y1).
		final CLXAnimator vm=CLXAnimator.createLinear(points[i],points[i+2]);
		vm.setPoints(new int[]{points[i],points[i+1],points[i+2],points[i+3]});
		vm.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Object tar=vm.currentTarget();
				if(tar==null){
					animation.cancel();
					return;
				}
				Class<?> cls=tar.getClass();
				Method mtd;
				try {
					// Looks the method up on every frame; a target without a public
					// setMoveXY(int,int) only gets a printed stack trace.
					mtd=cls.getMethod("setMoveXY", int.class,int.class);
					try {
						int vl=(Integer) animation.getAnimatedValue();
						mtd.invoke(tar, vl,vm.valueAt(vl));
					} catch (IllegalAccessException e1) {
						e1.printStackTrace();
					} catch (IllegalArgumentException e1) {
						e1.printStackTrace();
					} catch (InvocationTargetException e1) {
						e1.printStackTrace();
					} 
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} 
			}
		});
		return vm;
	}
	private CLAnimator parabolicAnimator( int i){
		final CLAnimator vm=CLAnimator.create(points[i],points[i+2]);
		float dx=points[i+2]-points[i];
		float dy=points[i+3]-points[i+1];
		// Picks k in y = y0 + k(x-x0)² so the curve reaches the end point, with k = dy/dx². For
		// (0,0) to (10,50), k is 0.5, giving y=50 at x=10.
		final float curvature=dy/dx/dx;
		final int startX=points[i];
		final int startY=points[i+1];
		vm.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Object tar=vm.currentTarget();
				if(tar==null){
					animation.cancel();
					return;
				}
				Class<?> cls=tar.getClass();
				Method mtd;
				try {
					mtd=cls.getMethod("setMoveXY", int.class,int.class);
					try {
						int vl=(Integer) animation.getAnimatedValue();
						int vlx=vl-startX;
						// The curvature product is truncated to int before startY is added.
						int vly=(int) (curvature*vlx*vlx)+startY;
						mtd.invoke(tar, vl,vly);
					} catch (IllegalAccessException e1) {
						e1.printStackTrace();
					} catch (IllegalArgumentException e1) {
						e1.printStackTrace();
					} catch (InvocationTargetException e1) {
						e1.printStackTrace();
					} 
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} 
			}
		});
		return vm;
	}
	private CLAnimator quadraticAnimator( int i){
		final CLXXXAnimator vm=new CLXXXAnimator();
		// Adds a third point half a segment before the start. For (10,20) to (30,60), half-deltas
		// 10 and 20 give (0,0), so the curve fits (0,0), (10,20) and (30,60).
		vm.setIntValues(new int[]{points[i],points[i+2]});
		int tmp=points[i+2]-points[i];
		int tmp1=points[i+3]-points[i+1];
		tmp>>=1;
		tmp1>>=1;
		tmp=points[i+0]-tmp;
		tmp1=points[i+1]-tmp1;
		vm.setPoints(new int[]{tmp,tmp1,points[i],points[i+1],points[i+2],points[i+3]});
		vm.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Object tar=vm.currentTarget();
				if(tar==null){
					animation.cancel();
					return;
				}
				Class<?> cls=tar.getClass();
				Method mtd;
				try {
					mtd=cls.getMethod("setMoveXY", int.class,int.class);
					try {
						int vl=(Integer) animation.getAnimatedValue();
						// The cast holds because this listener is attached only to vm.
						int y=((CLXXXAnimator) animation).valueAt(vl);
						mtd.invoke(tar, vl,y);
					} catch (IllegalAccessException e1) {
						e1.printStackTrace();
					} catch (IllegalArgumentException e1) {
						e1.printStackTrace();
					} catch (InvocationTargetException e1) {
						e1.printStackTrace();
					} 
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} 
			}
		});
		return vm;
	}
	ValueAnimator[] made;
	// plays the animators of the last make() one after another
	public void start(){
		AnimatorSet set=new AnimatorSet();
		// make() must have been called first so that made holds the animators.
		set.playSequentially(made);
		set.start();
	}
	/**
	 * These getters build a single animator from the first group of four points, bypassing the
	 * random pick.
	 */
	public ValueAnimator getXPathAnimator(){
		return linearAnimator(0);
	}
	public ValueAnimator getXXPathAnimator(){
		return parabolicAnimator(0);
	}
	public ValueAnimator getXXXAnimator(){
		return quadraticAnimator(0);
	}
	
}
