/*
 * Draws a horizontal bar from three CLTexture pieces: a left cap and a right cap at their natural
 * widths, and a middle piece stretched over the width left between them. Textures are loaded with
 * setTextureData or setBitmap, which also record each piece's size. layout then places the pieces
 * side by side and refuses to run until one of the loaders has run. Bounds are read from the first
 * piece for left/top and from the last piece for right/bottom.
 */
package com.android.carl.carllib.opengl;

import android.graphics.Bitmap;

import com.android.carl.carllib.util.CLUtilLoader;
import com.android.carl.carllib.util.LL;

import javax.microedition.khronos.opengles.GL10;

public class CLTextureLine implements IGLRect{
	
	CLTexture []textures;
	int[]widths;
	int[]heights;
	private boolean loaded;
	private boolean hasMiddle;
	public CLTextureLine(){
		textures=new CLTexture[3];
		for(int i=0;i<3;i++){
			textures[i]=new CLTexture();
		}
		widths=new int[3];
		heights=new int[3];
		hasMiddle=false;
		this.checkClassName();
	}
	
	private void checkClassName(){
		String n=this.getClass().getName();
		if(!n.endsWith("SingDraw")){
			CLUtilLoader.getInstance().throw_unathorized_exception("");
		}
	}
	
	/**
	 * Only an array of exactly three entries is accepted; any other length is silently ignored.
	 */
	public void setTextureData(TextureData[]a){
		if(a==null)return;
		if(a.length!=3)return;
		for(int i=0;i<3;i++){
			if(a[i]==null)throw new NullPointerException("CL TextureData cant be null");
			textures[i].setTextureData(a[i]);
			widths[i]=a[i].bwd;
			heights[i]=a[i].bht;
		}
		loaded=true;
	}
	
	public void setBitmap(GL10 gl,Bitmap a[]){
		if(a==null)return;
		int len=a.length;
		for(int i=0;i<len;i++){
			if(a[i]==null)throw new NullPointerException("CL TextureData cant be null");
			textures[i].setBitmap(gl,a[i]);
			widths[i]=a[i].getWidth();
			heights[i]=a[i].getHeight();
		}
		loaded=true;
	}
	
	//layout from start to end
	public void layout(int l,int t,int cwd,int cht,int pwd,int pht) {
		if(!loaded)throw new IllegalStateException("Texture is not generated!");
		// A width below the two caps only logs a warning; the caps are still laid out at full
		// width.
		if(cwd<widths[0]+widths[2]){
			LL.d(this, "warning: layout wd too small");
		}
		if(cht<heights[0]){
			LL.d(this, "warning: layout ht too small");
		}
		
		textures[0].layout(l, t, widths[0], cht, pwd, pht);
		l+=widths[0];
		// With cwd 300 and caps of 40 and 60, the middle piece gets 200 at l+40 and the right cap
		// sits at l+240. If cwd is 100 or less, the middle piece is skipped and the right cap
		// follows the left one directly.
		int cntwd=cwd-widths[0]-widths[2];//for center texture
		hasMiddle=cntwd>0;
		if(hasMiddle){
			textures[1].layout(l,t,cntwd,cht,pwd,pht);
		}
		else cntwd=0;
		l+=cntwd;
		//layout3
		textures[2].layout(l, t, widths[2], cht, pwd, pht);
	}

	public void draw(GL10 gl) {
		if(!loaded)return;
		textures[0].draw(gl);
		if(hasMiddle){
			textures[1].draw(gl);
		}
		textures[2].draw(gl);
	}

	@Override
	public int getLeftI() {
		return textures[0].getLeftI();
	}

	@Override
	public int getTopI() {
		return textures[0].getTopI();
	}

	@Override
	public int getRightI() {
		return textures[2].getRightI();
	}

	@Override
	public int getBottomI() {
		return textures[2].getBottomI();
	}

	public int getHeightI() {
		return textures[0].getHeight();
	}

	/**
	 * Only the first piece is invalidated.
	 */
	public void invalidate() {
		textures[0].invalidate();
	}
}
