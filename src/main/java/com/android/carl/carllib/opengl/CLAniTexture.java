/*
 * Runs a frame-by-frame animated texture that can also glide toward a target position. setBitmap
 * uploads one GL texture per bitmap into frames. play and stop switch the cycle on and off. draw
 * does the work on each call: it moves to the next frame once enough draws have passed, steps the
 * position by at most moveSpeed pixels per axis, then renders through CLTexture.
 */
package com.android.carl.carllib.opengl;

import android.graphics.Bitmap;

import com.android.carl.carllib.util.CLUtilLoader;
import com.android.carl.carllib.util.LL;

import javax.microedition.khronos.opengles.GL10;

public final class CLAniTexture extends CLTexture{

	TextureData[] frames;	
	int frameDuration=10;
	int frameIndex=0;
	boolean spare;	
	
	int remainingDx,remainingDy;
	int moveSpeed=2;
	boolean playing;
	
	public CLAniTexture(int[] in){
		CLUtilLoader.assetNestClass(new String[]{"com.yiqiding.ktvbox.widget.KGDafengView"});
	}
	
	public void setBitmap(GL10 gl,Bitmap[] bitmap){
		if(bitmap!=null){
			frames=new TextureData[bitmap.length];
			// Goes backwards so the last upload is bitmap 0, leaving frame 0's texture current
			// when the loop ends.
			for(int i=bitmap.length-1;i>-1;i--){
				super.setBitmap(gl,bitmap[i]);
				frames[i]=makeTextureData(getTexture(),bitmap[i]);
			}
		}
		frameIndex=0;
	}
	
	//play
	public void play(int duration){
		if(frames==null)return;
		// A second play while running keeps the current counter and duration.
		if(playing)return;
		playing=true;
		frameCounter=0;
		frameDuration=duration;
	}
	
	public void stop(){
		setTextureData(frames[0]);
		frameIndex=0;
		playing=false;
	}
	
	// each frame has a texture of its own
	@Override
	public void recycle(GL10 gl){
		if(frames==null)return;
		for(TextureData f:frames){
			gl.glDeleteTextures(1,new int[]{f.texture_id},0);
		}
		textureId=-1;
	}
	
	//move to x y relative to this frame
	public void move2(int destX,int destY){
		move2(destX,destY,frameDuration);
	}
	
	//move to x y relative to this frame
	public void move2(int destX,int destY,int dur){
		remainingDx=destX-getLeftI();
		remainingDy=destY-getTopI();
		LL.d(this, "mv 2 called  tdx dy"+remainingDx+"  "+remainingDy);
		moveSpeed=dur;
		if(moveSpeed<0)moveSpeed=0;
	}
	
	public void setDefaultDuration(int dur)
	{
		frameDuration=dur;
	}
	
	int frameCounter=0;
	@Override
	public void draw(GL10 gl) {
		//frame
		if(playing){
			frameCounter++;
			// The frame advances once the counter exceeds frameDuration, so a duration of 10 shows
			// each frame for 11 draws, and the index wraps to 0 after the last frame.
			if(frameCounter>frameDuration){
				frameIndex++;
				frameCounter=0;
				if(frameIndex>=frames.length){
					frameIndex=0;
				}
				setTextureData(frames[frameIndex]);
			}
		}
		//move
		int dx,dy;
		// The step is clamped to [-moveSpeed, moveSpeed]. With moveSpeed 2, a remainingDx of 5
		// moves 2, 2, then 1, and -5 moves -2, -2, then -1.
		if(remainingDx>moveSpeed){
			dx=moveSpeed;
		}
		else {
			dx=remainingDx>-moveSpeed?remainingDx:-moveSpeed;
		}
		if(remainingDy>moveSpeed){
			dy=moveSpeed;
		}
		else {
			dy=remainingDy>-moveSpeed?remainingDy:-moveSpeed;
		}
		remainingDy-=dy;
		remainingDx-=dx;
		LL.d(this, "translate dx dy"+dx+"  "+dy+"  my ps "+left+"   "+top);
		this.translate(dx,dy,0);
		LL.d(this, "translate dx dy"+dx+"  "+dy+"  my ps "+left+"   "+top);
		super.draw(gl);
	}
}
