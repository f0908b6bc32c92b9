/*
 * Static helpers that create GL textures from bitmaps and hold their ids and texture coords in
 * Texture_Data, which CLTexture.setTexture later consumes.
 */
package com.android.carl.carllib.opengl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

public class GLTextureBitmapBinder {

	 public static class Texture_Data{
		public int texture_id;
		public float[] img_raw;
		int spare1, spare2;
	}

	/**
	 * Returns the smallest power of two not below a: 5 gives sh 3, low bits 5&3 = 1, so the result
	 * is 8, while 8 gives 8. Zero or a negative value gives 0.
	 */
	public static int getMinPower(int a){
		int sh=0;
		int in=a;
		while(in>0){
			in>>=1;
			sh++;
		}
		if(sh==0)return 0;
		in=((1<<(sh-1))-1)&a;
		if(in>0)return 1<<sh;
		return (1<<(sh-1));
	}
	
	public static Texture_Data bindBitap(GL10 gl,Bitmap bitmap){
		int []texIds=new int[1];
		genTexture(gl, bitmap, texIds);
		Texture_Data bmap=new Texture_Data();
		bmap.texture_id=texIds[0];
		// The coords stay null until getTextureMapping fills them.
		bmap.img_raw=null;
		return bmap;
	}
	
	//get the texture mapping coords texImgWd texImgHt is bitmap wd ht, layoutWd layoutHt is image view wd ht
	public static void getTextureMapping(Texture_Data texture,int texImgWd,
			int texImgHt,int layoutWd,int layoutHt){
		float xpp=layoutWd*1.0f/texImgWd;
		float ypp=layoutHt*1.0f/texImgHt;
		// Keeps the whole image visible. For a 200x100 image in a 100x100 view, x spans 0..1 and y
		// spans -0.5..1.5, so the image fills the middle half. With the clamp-to-edge wrap set in
		// genTexture, the margin repeats the edge texels.
		if(xpp<ypp){
			xpp=1.0f;
			ypp=(layoutHt*texImgWd*1.0f/texImgHt)/layoutWd;
		}
		else {
			xpp=(layoutWd*texImgHt*1.0f/texImgWd)/layoutHt;
			ypp=1.0f;
		}
		float xc=(1-xpp)/2;
		float yc=(1-ypp)/2;
		float []coords;
		coords = new float[] {    
				xc, yc,
				1.0f-xc, yc,
				1.0f-xc, 1.0f-yc,
				1.0f-xc, 1.0f-yc,
				xc, 1.0f-yc, 
				xc, yc
		};  
		texture.img_raw=coords;
	}
	
	protected static Texture_Data createTextureData(GL10 gl,Bitmap bitmap)
	{
		// A null bitmap returns null, and no texture is created.
		if(bitmap==null)return null;
		
		float []coords;
		int []texIds=new int[1];
		coords = new float[] {    
				0.0f, 0.0f,
				1.0f, 0.0f,
				1.0f, 1.0f,
				1.0f, 1.0f,
				0.0f, 1.0f, 
				0.0f, 0.0f
		};  
		genTexture(gl, bitmap, texIds);
		Texture_Data bmap=new Texture_Data();
		bmap.texture_id=texIds[0];
		bmap.img_raw=coords;
		return bmap;
	}

	//!!!important, call from gl thread
	protected static void genTexture(GL10 gl,Bitmap bitmap,int []texIds)
	{
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		gl.glGenTextures(1, texIds, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texIds[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	}
}
