/*
 * Places a bitmap quad on a GL surface, renders it and reacts to touch. Pixel rectangles are
 * turned into normalized GL coords, with x and y in -1..1 and y pointing up. The result is a
 * six-vertex buffer plus a center and half extents. Moves are kept twice over: left/top in pixels,
 * and offsetX/offsetY in GL units through cordsParse. draw applies the offset and the scale around
 * the center. GL calls such as setBitmap, draw and recycle must run on the GL thread.
 */
package com.android.carl.carllib.opengl;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLUtils;

import com.android.carl.carllib.util.CLUtilLoader;
import com.android.carl.carllib.util.LL;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * use this class to load bitmap, layout and manage transform, input event of the bitmap rectangle, use draw,
 * recycle to render on gl thread the bitmap, in func draw, glPushMatrix glPopMatrix are called,a quad is drawn.
 */
public class CLTexture extends GLViewRect{
	
	public interface OnClickListener{
		public void onClick(CLTexture texture);
	}
	
	protected int textureId=-1;
	protected float centerX;
	protected float centerY;
	protected float centerZ;
	
	protected float halfWidth;
	protected float halfHeight;
	
	Colorf bgColor;
	
	protected FloatBuffer vertexBuffer;
	
	protected FloatBuffer texCoordBuffer;
	
	protected float offsetX;
	protected float offsetY;
	protected float offsetZ;
	OnClickListener clickListener;
	
	public CLTexture(){
		CLUtilLoader.getInstance().asset();
		if(getClass().getName().equals("com.android.carl.carllib.opengl.CLTexture")){
			CLUtilLoader.assetNestClass(new String[]{"com.yiqiding.ktvbox.widget.KGDafengView","com.android.carl.carllib.opengl.CLTextureLine"});
		}
	}
	
	/**
	 * pre and ph are the parent's pixel size. With parent 800x600 and rect (200,150,400,300),
	 * bx1=-0.5, by1=0.5 and bw=bh=1, so the quad spans (-0.5,0.5) to (0.5,-0.5) around center
	 * (0,0).
	 */
	public void layout(int l,int t,int wd,int ht,int pre,int ph) 
	{
		width=wd;
		height=ht;
		left=l;
		top=t;
		
		int prew=pre>>1;
		int preh=ph>>1;
		
		//x1 y1
		float bx1=(l-prew)*1.0f/prew;
		float by1=(preh-t)*1.0f/preh;
		float bw=wd*1.0f/prew;
		float bh=ht*1.0f/preh;
		
		// Two triangles, top-left, top-right, bottom-right, then bottom-right, bottom-left,
		// top-left, in the same order as the texture coords from defaultTexCoords.
		float triangleCoords[] = { 
				bx1,by1,0,
				bx1+bw,by1,0,
				bx1+bw,by1-bh,0,
				
				bx1+bw,by1-bh,0,
				bx1,by1-bh,0,
				bx1,by1,0
		};

		LL.d(this,"layout: "+triangleCoords[0]+" "+triangleCoords[1]+" "+triangleCoords[3]+ " "+triangleCoords[7]);
		this.halfWidth=bw/2;
		this.halfHeight=bh/2;
		this.centerX=bx1+bw/2;
		this.centerY=by1-bh/2;
		
		vertexBuffer=toFloatBuffer(triangleCoords);
	}
	
	//a holds the four corners in gl coords: top left, top right, bottom left, bottom right
	private void layoutFromPoints(float a[]){
		float triangleCoords[] = { 
				a[0],a[1],0,
				a[2],a[3],0,
				a[6],a[7],0,
				
				a[6],a[7],0,
				a[4],a[5],0,
				a[0],a[1],0
		};

		LL.d(this,"layout: "+triangleCoords[0]+" "+triangleCoords[1]+" "+triangleCoords[3]+ " "+triangleCoords[7]);
		// Center and half sizes come from the top-left, top-right and bottom-left corners only, so
		// the points must form an axis-aligned rectangle.
		this.halfWidth=(a[2]-a[0])/2;
		this.halfHeight=(a[1]-a[5])/2;
		this.centerX=(a[2]+a[0])/2;
		this.centerY=(a[5]+a[1])/2;
		
		vertexBuffer=toFloatBuffer(triangleCoords);
	}
			
	public void layout(float a[],int l,int t,int wd,int ht) 
	{
		layoutFromPoints(a);
		left=l;
		top=t;
		width=wd;
		height=ht;
	}
	
	public void layoutf(float a[]){
		layoutFromPoints(a);
		Point pfi=cordsParse.parseInt(a[0],a[1]);
		left=pfi.x;
		top=pfi.y;
		// Width and height are taken from the pixel distance between the top-left and bottom-right
		// corners.
		pfi=cordsParse.parseInt(a[6],a[7]);
		width=pfi.x-left;
		height=pfi.y-top;
	}
	
	public void layout(int l,int t,int pw,int ph){
		// Needs a size from measure, from an earlier layout or from a bitmap upload.
		if(width==0||height==0){
			throw new IllegalArgumentException("this wd or ht is 0, call meaure first or call layout(a,b,c,d,e,f) instead");
		}
		else{
			layout(l,t,width,height,pw,ph);
		}
	}
	
	public void measure(int wd,int ht) 
	{
		width=wd;
		height=ht;
	}			
	
	//!!!important, call from gl thread
	public void setBitmap(GL10 gl,Bitmap b)
	{
		int []texIds=new int[1];
		// If the view is still unmeasured, defaultTexCoords also adopts the bitmap's size as width
		// and height.
		genTexture(gl, b, texIds);
		textureId=texIds[0];
		float[] coords = defaultTexCoords(b.getWidth(), b.getHeight());
		if (coords != null) {
			texCoordBuffer = toFloatBuffer(coords);
		}
	}
	
	/**
	 * Uses b.img_raw as the texture coords, so it must already be filled, for example by
	 * getTextureMapping.
	 */
	public void setTexture(GLTextureBitmapBinder.Texture_Data b){
		textureId=b.texture_id;
		texCoordBuffer=toFloatBuffer(b.img_raw);
	}
	
	private int nextPowerOfTwo(int in){
		int shift=0;
		while(in>0){
			in>>=1;
			shift++;
		}
		return  1 << shift;
	}
	
	//!!!important, call from gl thread
	protected void genTexture(GL10 gl,Bitmap bitmap,int []texIds)
	{
		// Creates a texture with linear filtering and clamp-to-edge wrapping, uploads the bitmap
		// as level 0, and leaves the texture bound.
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		gl.glGenTextures(1, texIds, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texIds[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	}
	
	public void setBGColor(int color){
		// Reuses the existing Colorf instead of allocating a new one.
		if(bgColor==null){
			bgColor=new Colorf(color);
		}
		else bgColor.setColor(color);
	}
	
	public void draw(GL10 gl){
		gl.glPushMatrix();
		// Moves to the displaced center, scales there, then shifts back by -center, so scaling
		// happens around the quad's center. Push and pop keep this from leaking into later draws.
		gl.glTranslatef(centerX+offsetX,centerY+offsetY,centerZ+offsetZ);
		if(scale!=1.0f){
			gl.glScalef(scale, scale, 1);
		}
		gl.glTranslatef(-centerX,-centerY, -centerZ);
		drawQuad(gl,textureId,bgColor, vertexBuffer,texCoordBuffer);
		gl.glPopMatrix();
	}
	
	protected void drawQuad(GL10 gl,int texture_id,Colorf bg, FloatBuffer vb,FloatBuffer tb)
	{
		// Nothing is drawn without a texture or a background. When a texture is present it takes
		// precedence over the background color.
		if(bg==null&&texture_id==-1)return;
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
		if(texture_id!=-1){
			// White keeps the texture from being tinted by a color left over from an earlier
			// background draw.
			gl.glColor4f(1, 1, 1, 1f);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
		else if(bg!=null){
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glColor4f(bg.red, bg.green, bg.blue, bg.alpha);	
		}
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vb);
	
		if(texture_id!=-1){
			gl.glBindTexture(GL10.GL_TEXTURE_2D,texture_id);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, tb);
		}
		
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0,6);
		
		// Client states are turned off again so the next quad starts from a known GL state.
		if(texture_id!=-1){
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
	
	protected FloatBuffer toFloatBuffer(float[] a) {
		// GL pointer calls need a direct buffer in native byte order, 4 bytes per float. The
		// position is reset to 0 so GL reads from the first value.
		ByteBuffer vbb = ByteBuffer.allocateDirect(a.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = vbb.asFloatBuffer();
		fb.put(a);
		fb.position(0);
		return fb;
	}

	public boolean isMeasured() {
		if (width != 0 && height != 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isInside(float x,float y){
		PointF pf=cordsParse.parse(x, y);
		// The hit test uses the unscaled half extents around the displaced center, so a scaled
		// quad keeps its original touch area.
		if(Math.abs(pf.x-centerX-offsetX)<=halfWidth&&Math.abs(pf.y-centerY-offsetY)<=halfHeight){
			return true;
		}
		return false;
	}
	
	@Override
	public boolean down(float x, float y) {
		return true;
	}

	@Override
	public void onMove(float dx,float dy) {
		// dx, dy are the last point less the current one, so the quad moves by their negation.
		PointF pf=cordsParse.transLateDeta(dx, dy);			
		offsetX-=pf.x;
		offsetY-=pf.y;
		invalidate();
	}
	

	@Override
	public void onUp(float x,float y) 
	{
		// GL y points up, so the top edge is the center plus halfHeight. This turns the moved
		// quad's top-left corner back into pixel left/top.
		Point pfi=cordsParse.parseInt(centerX+offsetX-halfWidth,centerY+offsetY+halfHeight);
		left=pfi.x;
		top=pfi.y;
	}

	@Override
	public void onPinch(PointF centroid,float amount) {
		
	}

	@Override
	public void onFingures(int fn) {
	}


	@Override
	public void myDirection(int diect,int id) {
	
	}

	@Override
	public void onLongCLick(float downx,float downy) {
	
	}

	@Override
	public void onClick(float downx,float downy) {
		if(clickListener!=null){
			clickListener.onClick(this);
		}
	}

	public void setClickLis(OnClickListener lis){
		clickListener=lis;
	}

	
	public void reset(){
		offsetX=0;
		offsetY=0;
		offsetZ=0;
		// left/top follow the quad back to its laid-out place.
		onUp(0,0);
	}
	
	public void recycle(GL10 gl) {
		// deletes the texture that setBitmap generated
		if(textureId!=-1){
			gl.glDeleteTextures(1,new int[]{textureId},0);
			textureId=-1;
		}
	}
	
	//translate to a specific point relative to this frame
	public void translateTo(int x,int y,int z){
		if (cordsParse == null) {
			throw new RuntimeException(
					"not called CordsParse ini when frame change");
		}
		// The pixel delta becomes a GL delta with y flipped. With a 400px half width, moving 40px
		// right adds 0.1 to offsetX.
		PointF p=cordsParse.transLateDeta(x-left,y-top);
		left=x;
		top=y;
		offsetX+=p.x;
		offsetY+=p.y;
	}
	
	//translate dx,dy with sign
	public void translate(int dx,int dy,int dz) {
		if (cordsParse == null) {
			throw new RuntimeException(
					"not called CordsParse ini when frame change");
		}
		left += dx;
		top += dy;
		
		PointF p=  cordsParse.transLateDeta(dx, dy);
		offsetX+=p.x;
		offsetY+=p.y;
	}
	
	/**
	 * Changes only the GL offsets. left/top are not updated until onUp or reset recomputes them.
	 */
	public void translatef(float dx,float dy,float dz){
		offsetX+=dx;
		offsetY+=dy;
		offsetZ+=dz;
	}
	
	float scale=1;
	public void setScale(float s){
		// Scales multiply together: calling setScale(2) twice gives 4.
		scale*=s;
	}
	
	/**
	 * tmp needs 2 entries, or at least 4 to also receive right and bottom. left/top already hold
	 * the moves.
	 */
	public void getLocation(int []tmp){
		tmp[0]=left;
		tmp[1]=top;
		if(tmp.length>2){
			tmp[2]=tmp[0]+getWidth();
			tmp[3]=tmp[1]+getHeight();
		}
	}
	
	public float getCenterXf() {
		return centerX;
	}

	public float getCenterYf() {
		return centerY;
	}
	
	public int getTexture(){
		return textureId;
	}
	
	//not in gl thread
	public void setTextureData(TextureData data){
		if(data==null)return;
		// Negative ids are ignored, leaving the current texture in place.
		if(data.texture_id>=0){
			this.textureId=data.texture_id;
			float[] coords = defaultTexCoords(data.bwd, data.bht);
			texCoordBuffer = toFloatBuffer(coords);
		}
	}
	
	/**
	 * returns coords mapping the whole texture; takes the bitmap size as this view's size when not measured yet
	 */
	protected float []defaultTexCoords(int bwd,int bht) {
		float coords[];
		// These cover the whole image, in the vertex order built by layout.
		coords = new float[] { 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f,
				1.0f, 0.0f, 1.0f, 0.0f, 0.0f };
		if (width == 0 || height == 0) {
			width = bwd;
			height = bht;
		}
		return coords;
	}
	
	/**
	 * Records the bitmap size along with the id, so setTextureData can later size an unmeasured
	 * view.
	 */
	public static TextureData makeTextureData(int id,Bitmap b){
		TextureData txd=new TextureData();
		txd.texture_id=id;
		txd.bwd=b.getWidth();
		txd.bht=b.getHeight();
		return txd;
	}
	
	/**
	 * Converts a signed pixel delta to GL units, with y negated.
	 */
	public static PointF parseDeltaInt(int i, int j) {
		return cordsParse.transLateDeta(i, j);
	}
}
