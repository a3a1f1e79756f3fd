/*
 * Wraps the OpenGL ES 1.x context of the shared QtGLManager to offer 2D drawing in top-left pixel
 * coordinates: bitmaps, filled rectangles, cached text and scissor clips. A canvas targets either
 * the screen, where y is flipped against m_height and scissor boxes are scaled by
 * m_ratioX/m_ratioY and shifted by QtGame.OFFSET_Y, or a bitmap's texture through a framebuffer
 * object built in the Bitmap constructor, where y is used as given. bindFrameBuffer sets the
 * projection and binds the target before drawing. Most draw calls set a modulating color, draw
 * through Bitmap.drawAtPoint, then reset the color to opaque white.
 */
package com.mivevo.graphics;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.mivevo.game.QtGame;
import com.mivevo.opengl.CGPoint;
import com.mivevo.opengl.CGSize;
import com.mivevo.opengl.QtGLManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class Canvas{
	
	QtGLManager glManager;

	/**
	 * Static, so one contrast value is shared by every canvas; the no-argument constructor and the
	 * framebuffer path of the Bitmap constructor reset it to 1 for all of them.
	 */
	static float m_contrast = 1.f;

	/**
	 * Records whether clipRect turned the scissor test on, so restore only switches off a clip
	 * that clipRect made.
	 */
	protected boolean CLIPRECT_GL_SCISSOR_TESTed = false;
	public static enum PaintAttribute {
		ALPHA, RED, GREEN, BLUE
	}
	double PI = 3.141592653589793;
	int m_width;
	int m_height;
	/**
	 * Zero binds the default framebuffer; only the Bitmap constructor stores a generated name
	 * here, and finalize deletes any nonzero one.
	 */
	int m_framebuffer;
	boolean m_contextSupportsFrameBufferObject;
	public Bitmap m_bitmap;
	int m_targetTexture;
	/**
	 * Ratios map canvas pixels to viewport pixels for scissor boxes: if VIEWPORT_WIDTH were 960
	 * and the width 480, m_ratioX would be 2 and x 100 would scissor at 200.
	 */
	float m_ratioX=1.0f;
	float m_ratioY=1.0f;
	/**
	 * Selects the coordinate convention: true keeps top-left y and raw-pixel scissors, false flips
	 * y against m_height and passes !m_useFbo as the flip flag to drawAtPoint.
	 */
	boolean m_useFbo=false;
	public Canvas() {
		glManager=QtGLManager.getInstance();
		m_width = glManager.getScreenWidth();
		m_height = glManager.getScreenHeight();
		init(glManager.getScreenWidth(), glManager.getScreenHeight(), false);
		m_framebuffer = 0;
		m_contrast=1.f;
	}

	public Canvas(int width, int height) {
		glManager=QtGLManager.getInstance();
		init(width, height, false);
	}

	public Canvas(int width, int height, boolean useFbo) {
		glManager=QtGLManager.getInstance();
		init(width, height,useFbo);
	}

	/**
	 * If the context lacks the framebuffer extension, nothing is set: size stays 0, m_useFbo false
	 * and both ratios 1, so drawing goes to whatever framebuffer is current.
	 */
	public Canvas(Bitmap bitmap) {
		glManager=QtGLManager.getInstance();
		m_contextSupportsFrameBufferObject = checkIfContextSupportsFrameBufferObject(glManager.m_gl);

		if (m_contextSupportsFrameBufferObject) {

			m_bitmap = bitmap;
			// The texture must exist before it can be attached, and name() supplies its GL id for
			// the attachment below.
			bitmap.loadTexture();
			m_targetTexture = bitmap.name();
			// set size
			m_width = bitmap.getWidth();
			m_height = bitmap.getHeight();
			// get the current frame buffer object. This must be saved and restored at the end of the function.
			int[] oldFBO = new int[1];

			// Generate a framebuffer.
			GL11ExtensionPack gl11ep = (GL11ExtensionPack) glManager.m_gl;
			// Saves the current binding so the constructor leaves the bound framebuffer as it
			// found it.
			gl11ep.glGetIntegerv(GL11ExtensionPack.GL_FRAMEBUFFER_BINDING_OES, oldFBO, 0);

			int[] framebuffers = new int[1];
			gl11ep.glGenFramebuffersOES(1, framebuffers, 0);
			m_framebuffer = framebuffers[0];
			gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, m_framebuffer);

			// Associate texture with FBO
			gl11ep.glFramebufferTexture2DOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES, GL10.GL_TEXTURE_2D, m_targetTexture, 0);

			// Check FBO status
			int status = gl11ep.glCheckFramebufferStatusOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES);
			if (status != GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES) {
				throw new RuntimeException("Framebuffer is not complete: " + Integer.toHexString(status));
			}

			// Unbind the FBO until it's actually used
			gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, oldFBO[0]);
			m_useFbo=true;
			// Restore the OpenGL state
			glManager.m_gl.glDisable(GL10.GL_TEXTURE_2D);
			m_contrast=1.f;
		}
	}

	/**
	 * A zero width or height makes the matching ratio Infinity, since this is float division.
	 */
	private void init(int width, int height, boolean useFbo) {
		m_width = width;
		m_height = height;
		m_ratioX = QtGame.VIEWPORT_WIDTH/(float)width;
		m_ratioY = QtGame.VIEWPORT_HEIGHT/(float)height;
		m_useFbo = useFbo;
	}

	/**
	 * Keeps m_ratioX in step with the width; an attached framebuffer texture is not resized.
	 */
	public void setWidth(int width) {
		m_width = width;
		m_ratioX = QtGame.VIEWPORT_WIDTH/(float)width;
	}

	public void setHeight(int height) {
		m_height = height;
		m_ratioY= QtGame.VIEWPORT_HEIGHT/(float)height;
	}

	public void blend(){
		blend(glManager.DEFAULT_BLEND_SRC,glManager.DEFAULT_BLEND_DEST);
	}
	public void blend(int src,int dest) {
		glManager.m_gl.glEnable(GL10.GL_BLEND);
		glManager.m_gl.glBlendFunc(src,dest);
	}

	/**
	 * Sets the projection before binding: an FBO canvas gets an ortho matching its own size,
	 * otherwise the screen setup is used.
	 */
	public void bindFrameBuffer() {
		// Bind the FBO
		int[] currentFBO = new int[1];
		GL11ExtensionPack gl11ep = (GL11ExtensionPack) glManager.m_gl;
		gl11ep.glGetIntegerv(GL11ExtensionPack.GL_FRAMEBUFFER_BINDING_OES, currentFBO, 0);
		// Both branches reset the projection the same way, so each call reloads projection and
		// modelview whether or not this framebuffer is already bound.
		if(currentFBO[0]!=m_framebuffer)
		{
			if(m_useFbo)fboCoordinate();
			else glManager.initScreenCoordinate();
		}
		else{
			if(m_useFbo)fboCoordinate();
			else glManager.initScreenCoordinate();
		}

		// With m_framebuffer 0 this binds the default framebuffer, that is, the screen.
		gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, m_framebuffer);
	}

	/**
	 * Canvas Color
	 * @param red 0.0 - 1.0
	 * @param green 0.0 - 1.0
	 * @param blue 0.0 - 1.0
	 */
	public void clear(float red,float green,float blue) {
		glManager.m_gl.glClearColor(red,green,blue,1.0f);
		glManager.m_gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	}
	/**
	 * Records no state; restore undoes only the scissor clip from clipRect, not rotations or
	 * colors.
	 */
	public int save(){
		return 1;
	}
	
	public boolean clipRect(Rect rect){
		glManager.m_gl.glEnable(GL10.GL_SCISSOR_TEST);
		CLIPRECT_GL_SCISSOR_TESTed=true;
		// Scissor boxes use a bottom-left origin, hence the flip: with m_height 480, top 10 and
		// height 100, yToGL gives 480-100-10 = 370, then scaled by m_ratioY and shifted by
		// OFFSET_Y.
		glManager.m_gl.glScissor((int) (xToGL(rect.left)*m_ratioX),(QtGame.OFFSET_Y+(int)(yToGL(rect.height(),rect.top)*m_ratioY)),(int)(rect.width() *m_ratioX), (int)(rect.height()*m_ratioY));
		return true;
	}
	public void unclipRect(){
		this.restore();
	}

	public void rotateCanvas(float angle){
		// Multiplies into the current modelview matrix, so rotations add up until fboCoordinate or
		// initScreenCoordinate reloads the identity.
		glManager.m_gl.glRotatef(angle, 0.0F, 0.0F, 1.0F); 
	}
	
	public void restore(){
		if(CLIPRECT_GL_SCISSOR_TESTed)glManager.m_gl.glDisable(GL10.GL_SCISSOR_TEST);
		CLIPRECT_GL_SCISSOR_TESTed=false;
	}

	public void drawBitmap(Bitmap bitmap, int x, int y,int alpha) {
		this.drawBitmap(bitmap,x,y,alpha,0,new float[]{1.f,1.f});
	}

	public void drawBitmap(Bitmap bitmap, int x, int y,int alpha,int rotation ,float[] scale,float red,float green,float blue) {
		// Alpha 0..255 becomes 0..1, and the tint is multiplied by it, giving premultiplied color:
		// alpha 128 with red 1 yields about 0.502 in both red and alpha.
		float alphaf = colorToGL(alpha);
		glManager.m_gl.glColor4f(alphaf*red,alphaf*green,alphaf*blue,alphaf);
		bitmap.drawAtPoint(CGPoint.make(xToGL(x), yToGL(bitmap.getHeight(),y)),rotation,scale,1.0f,!m_useFbo);
		glManager.m_gl.glColor4f(1.0f,1.0f,1.0f,1.0f);
	}
	public void drawBitmap(Bitmap bitmap, int x, int y,int alpha,int rotation ,float[] scale) {
		float alphaf = colorToGL(alpha);
		// Contrast scales only the color channels, not alpha, so it brightens or darkens without
		// changing opacity.
		glManager.m_gl.glColor4f(alphaf*this.m_contrast,alphaf*this.m_contrast,alphaf*this.m_contrast,alphaf);
		bitmap.drawAtPoint(CGPoint.make(xToGL(x), yToGL(bitmap.getHeight(),y)),rotation,scale,1.0f,!m_useFbo);
		// second pass brightening the image when the contrast is raised
		if(m_contrast==1.1f){
			glManager.m_gl.glColor4f(0.25f,0.25f,0.25f,1.0f);
			glManager.m_gl.glBlendFunc(GL10.GL_DST_COLOR,GL10.GL_ONE);
			bitmap.drawAtPoint(CGPoint.make(xToGL(x), yToGL(bitmap.getHeight(),y)),rotation,scale,1.0f,!m_useFbo);
		}
		if(m_contrast==1.1f){
			// After the extra pass the blend factors are set to ONE, ONE_MINUS_SRC_ALPHA rather
			// than back to any earlier custom factors.
			glManager.m_gl.glBlendFunc(GL10.GL_ONE	,GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		glManager.m_gl.glColor4f(1.0f,1.0f,1.0f,1.0f);
	}
	public void drawBitmap(Bitmap bitmap, int x, int y,int alpha,int rotation ,float[] scale,int[]order) {
		// An opaque draw leaves the current color untouched, so contrast and tint only apply when
		// alpha is below 255.
		if(alpha!=255){
			float alphaf = colorToGL(alpha);
			glManager.m_gl.glColor4f(alphaf*this.m_contrast,alphaf*this.m_contrast,alphaf*this.m_contrast,alphaf);
		}
		bitmap.drawAtPoint(CGPoint.make(xToGL(x), yToGL(bitmap.getHeight(),y)),rotation,scale,1.0f,!m_useFbo);
		if(alpha!=255){
			glManager.m_gl.glColor4f(1.0f,1.0f,1.0f,1.0f);
		}
	}
	
	public void drawBitmap(Bitmap bitmap, Rect src, Rect dst,int alpha) {
		this._drawBitmap(bitmap, src, CGSize.make(dst.width(), dst.height()),alpha,!m_useFbo,CGPoint.make(xToGL(dst.left), yToGL(dst.height(),dst.top)));
	}

	private void _drawBitmap(Bitmap bitmap, Rect src, CGSize dst,int alpha ,boolean flipY,CGPoint drawPos) {
		if(alpha!=255){
			float alphaf = colorToGL(alpha);
			// All four channels get alpha, which is premultiplied white, so the texture keeps its
			// colors and only fades.
			glManager.m_gl.glColor4f(alphaf,alphaf,alphaf,alphaf);
		}
		
		// Normalized by pixelsWide/pixelsHigh, the texture's own size: src left 32 and width 64 in
		// a 256-wide texture gives s from 0.125 to 0.375.
		float x = (float)src.left / (float)bitmap.pixelsWide();
		float y = (float)src.top / (float)bitmap.pixelsHigh();
		float maxS = (float)src.width() / (float)bitmap.pixelsWide() + x;
		float maxT = (float)src.height() / (float)bitmap.pixelsHigh() + y;
		// begin and end must bracket the drawAtPoint call so the sub-rectangle mapping applies to
		// that draw alone.
		bitmap.beginTextureInfoForTranslateAndScale(CGPoint.make(x, y),CGPoint.make(maxS, maxT),CGSize.make(dst.width, dst.height));
		bitmap.drawAtPoint(drawPos,0,new float[]{1.f,1.f},1.0f,flipY);		
		bitmap.endTextureInfoForTranslateAndScale();
		if(alpha!=255){
			glManager.m_gl.glColor4f(1.f,1.f,1.f,1.f);
		}
	}

	public void drawBitmap(Bitmap bitmap,int dx, int dy, int width, int height, int sx, int sy,int alpha) {
		this.drawBitmap(bitmap,dx,dy,width,height,sx,sy,1.f,alpha);
	}

	public void drawBitmap(Bitmap bitmap,int dx, int dy, int width, int height, int sx, int sy,float ratio,int alpha) {
		// The bitmap is drawn shifted by -sx,-sy so the source point lands at dx,dy, and the
		// scissor in _drawBitmap crops it to width by height, scaled by ratio.
		this._drawBitmap(bitmap, xToGL(dx),yToGL(height,dy),width,height,sx,sy,new float[]{ratio,ratio},alpha,!m_useFbo,CGPoint.make(xToGL(dx-sx), yToGL(bitmap.getHeight(),dy-sy)));
	}
	/**
	 * dx and dy arrive already in GL coordinates; the scissor uses the absolute y scale, so a
	 * negative scale that flips the image still yields a positive box height.
	 */
	public void _drawBitmap(Bitmap bitmap,
		int dx, int dy,int width,int height, int sx, int sy, float[] ratio, int alpha,boolean flipY,CGPoint drawPos) {

		if(alpha!=255){
			float alphaf = colorToGL(alpha);
			glManager.m_gl.glColor4f(alphaf,alphaf,alphaf,alphaf);
		}
		glManager.m_gl.glEnable(GL10.GL_SCISSOR_TEST);
		if(m_useFbo){
			// A framebuffer canvas scissors in its own pixels, with no viewport ratio and no
			// OFFSET_Y.
			glManager.m_gl.glScissor(dx,dy,(int) (width*ratio[0]), (int) (height*Math.abs(ratio[1])));
		}else{
			glManager.m_gl.glScissor((int) (dx*m_ratioX),(int) (QtGame.OFFSET_Y+dy*m_ratioY),(int)(width*ratio[0]*m_ratioX), (int)(height*Math.abs(ratio[1])*m_ratioY));
		}
		bitmap.drawAtPoint(drawPos,0,ratio,1.0f,flipY);
		// Turns the scissor test off unconditionally, which also ends an active clipRect clip
		// while CLIPRECT_GL_SCISSOR_TESTed keeps its value.
		glManager.m_gl.glDisable(GL10.GL_SCISSOR_TEST);
		if(alpha!=255){
			glManager.m_gl.glColor4f(1.f,1.f,1.f,1.f);
		}
		
	}

	public void drawBitmap(Bitmap bitmap, Matrix matrix,int alpha) {
		this._drawBitmap(bitmap, matrix, alpha,!m_useFbo);
	}
	

	/**
	 * Android Matrix values are row-major with translation at A[2] and A[5]; GL expects
	 * column-major, so scale and skew go into the first two columns and translation into slots 12
	 * and 13. Returns a direct native-order buffer rewound to 0 for GL to read.
	 */
	public FloatBuffer change3x3To4x4Matrix(float[] A)
	{
		float[] matrix=
		{
				1,0,0,0,
				0,1,0,0,
				0,0,1,0,
				0,0,0,1
		};
		matrix[0]=A[0];
		matrix[1]=A[3];
		matrix[2]=A[6];
		
		matrix[4]=A[1];
		matrix[5]=A[4];
		matrix[6]=A[6];
		
		matrix[12]=A[2];
		matrix[13]=A[5];
		ByteBuffer vfb = ByteBuffer.allocateDirect(matrix.length * 4);
		vfb.order(ByteOrder.nativeOrder());
		FloatBuffer matrixBuffer = vfb.asFloatBuffer();
		matrixBuffer.put(matrix);
		((Buffer) matrixBuffer).position(0);
		return matrixBuffer;
	}
	
	private void _drawBitmap(Bitmap bitmap, Matrix matrix,int alpha,boolean flipY) {
		if(alpha!=255){
			float alphaf = colorToGL(alpha);
			glManager.m_gl.glColor4f(alphaf,alphaf,alphaf,alphaf);
		}
		
		float[]matrix3x3={
				1,0,0,
				0,1,0,
				0,0,1
		};
		matrix.getValues(matrix3x3);
		// Moves the translation from the top-left corner to the bitmap centre in flipped y: with
		// m_height 480, height 100 and ty 50 the new ty is 480-150+50 = 380. Halves use integer
		// division, so odd sizes lose half a pixel, and the flip applies even on a framebuffer
		// canvas.
		matrix3x3[2]+=(bitmap.getWidth()/2);
		matrix3x3[5]=m_height-(bitmap.getHeight()+matrix3x3[5])+(bitmap.getHeight()/2);

		
		bitmap.drawAtPoint(CGPoint.make(0, 0), change3x3To4x4Matrix(matrix3x3),1.0f,flipY);
	
		if(alpha!=255){
			glManager.m_gl.glColor4f(1.f,1.f,1.f,1.f);
		}
	}
	
	public void drawRect(Rect rect, Paint paint) {
		this._drawRect(CGSize.make(rect.width(), rect.height()),paint, CGPoint.make(xToGL(rect.left), yToGL(rect.height(),rect.top)));
	}

	protected void _drawRect(CGSize size,Paint paint, CGPoint drawPos) {
		// An opaque paint is filled by a scissored clear, which skips blending and texturing; it
		// leaves the clear color set to the paint's color and turns the scissor off.
		if(paint.getAlpha()==255){
			glManager.m_gl.glEnable(GL10.GL_SCISSOR_TEST);
			glManager.m_gl.glScissor(
				(int)(drawPos.x*m_ratioX),(int)(QtGame.OFFSET_Y+drawPos.y*m_ratioY),(int)(size.width*m_ratioX),(int)(size.height*m_ratioY));
		
			glManager.m_gl.glClearColor(getColor(paint,PaintAttribute.RED),getColor(paint,PaintAttribute.GREEN),getColor(paint,PaintAttribute.BLUE),getColor(paint,PaintAttribute.ALPHA));
			glManager.m_gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			glManager.m_gl.glDisable(GL10.GL_SCISSOR_TEST);
		}
		else{
			// Triangle-strip order v1, v2, v3, v4 covers the quad with two triangles; color here
			// is not premultiplied, unlike the bitmap paths.
			float[] vertices =
				{
						drawPos.x,            drawPos.y,            //v1
						drawPos.x + size.width,     drawPos.y,            //v2
						drawPos.x,            drawPos.y + size.height,     //v3
						drawPos.x + size.width, drawPos.y + size.height     //v4 
				};
	
			
			// A new direct buffer is allocated on each translucent rectangle draw.
			ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(vertices.length*4);
			vertexByteBuffer.order(ByteOrder.nativeOrder());
			FloatBuffer vertexBuffer = vertexByteBuffer.asFloatBuffer();
			vertexBuffer.put(vertices);
			((Buffer) vertexBuffer).position(0);
			glManager.m_gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			glManager.m_gl.glColor4f(getColor(paint,PaintAttribute.RED),getColor(paint,PaintAttribute.GREEN),getColor(paint,PaintAttribute.BLUE),getColor(paint,PaintAttribute.ALPHA));
			glManager.m_gl.glVertexPointer(2, GL10.GL_FLOAT , 0, vertexBuffer);
			glManager.m_gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			glManager.m_gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			glManager.m_gl.glColor4f(1.f,1.f,1.f,1.f);
			}
	}
	
	public void drawText(String str, int x, int y,Paint paint){
		// Null or empty text draws nothing and leaves blend and color state unchanged.
		if(str==null || str.length()==0)return;
		blend(770,771);
		glManager.m_gl.glColor4f(getColor(paint,PaintAttribute.RED),getColor(paint,PaintAttribute.GREEN),getColor(paint,PaintAttribute.BLUE),getColor(paint,PaintAttribute.ALPHA));
		// The cache key combines only text, color and text size, so paints agreeing on those three
		// share one rendered bitmap.
		Bitmap bitmap = QtGLManager.getInstance().textCache.get("TEXT_"+str+paint.getColor()+paint.getTextSize());
		if(bitmap==null){ 
			bitmap = new Bitmap(str,paint);
			QtGLManager.getInstance().textCache.put("TEXT_"+str+paint.getColor()+paint.getTextSize(), bitmap);
		}
		// Center shifts left by half the width, truncated, and RIGHT by the full width; the
		// descent stands in as object height for the y flip.
		if(paint.getTextAlign()==Paint.Align.CENTER){
			bitmap.drawAtPoint(CGPoint.make(xToGL(x-(int)(bitmap.getWidth()*0.5)), yToGL(bitmap.getDescent(),y)),0,new float[]{1.f,1.f},1.0f,!m_useFbo);
		}
		else if(paint.getTextAlign()==Paint.Align.RIGHT){
			bitmap.drawAtPoint(CGPoint.make(xToGL(x-bitmap.getWidth()), yToGL(bitmap.getDescent(),y)),0,new float[]{1.f,1.f},1.0f,!m_useFbo);
		}
		else{
			bitmap.drawAtPoint(CGPoint.make(xToGL(x), yToGL(bitmap.getDescent(),y)),0,new float[]{1.f,1.f},1.0f,!m_useFbo);
		}
		// Puts back the manager's default blend factors and opaque white after the text's own
		// factors.
		blend();
		glManager.m_gl.glColor4f(1,1,1,1);
	}
	
	static void checkGLError(GL gl) {
		// Each glGetError call returns and clears one error flag, so this throws on the first
		// pending error only.
		int error = ((GL10) gl).glGetError();
		if (error != GL10.GL_NO_ERROR) {
			throw new RuntimeException("GLError 0x" + Integer.toHexString(error));
		}
	}

	private boolean checkIfContextSupportsFrameBufferObject(GL10 gl) {
		return checkIfContextSupportsExtension(gl, "GL_OES_framebuffer_object");
	}

	private boolean checkIfContextSupportsExtension(GL10 gl, String extension) {
		// Padding both sides with spaces lets only a whole space-separated token match, not a name
		// that merely starts with the wanted one.
		String extensions = " " + gl.glGetString(GL10.GL_EXTENSIONS) + " ";
		return extensions.indexOf(" " + extension + " ") >= 0;
	}
	protected float getColor(Paint paint,PaintAttribute paintAttribute){
		return argbToGL(paint, paintAttribute);
	}
	public static float colorToGL(int value){
		return ((float)value)/255.f;
	}
	
	protected float argbToGL(Paint paint,PaintAttribute paintAttribute){
		int value = paint.getColor();
		// The unsigned shift keeps alpha positive: 0x80FF0000 gives alpha 128/255 ≈ 0.502 and red
		// 1.0.
		return (float)(paintAttribute==PaintAttribute.ALPHA?(((value&0xff000000)>>>24)/255.f):
			(paintAttribute==PaintAttribute.RED?(((value&0x00ff0000)>>>16)/255.f):
				(paintAttribute==PaintAttribute.GREEN?(((value&0x0000ff00)>>>8)/255.f):((value&0x000000ff)/255.f))));
	}

	protected int xToGL(int pos) {
		return pos;
	}
	protected  int yToGL(int objectHeight,int pos) {
		// On screen, top-left y becomes bottom-left: with m_height 480, object height 32 and pos
		// 10 the result is 438.
		return m_useFbo?pos:this.m_height-objectHeight-pos;
	}
	public int getWidth() {
		return m_width;
	}
	
	public int getHeight() {
		return m_height;
	}
	/**
	 * The viewport and ortho match the canvas's own pixel size, and the modelview reset discards
	 * any rotateCanvas applied before.
	 */
	private void fboCoordinate() {
		glManager.m_gl.glViewport(0, 0, m_width, m_height);
		glManager.m_gl.glMatrixMode(GL10.GL_PROJECTION);
		glManager.m_gl.glLoadIdentity();
		glManager.m_gl.glOrthof(0.0f , m_width, 0 , m_height, -1.0f, 1.0f);
		glManager.m_gl.glMatrixMode(GL10.GL_MODELVIEW);
		glManager.m_gl.glLoadIdentity();
	}

	public void setContrast(float contrast) {
		this.m_contrast=contrast;
	}
	public float getContrast() {
		return this.m_contrast;
	}
	/**
	 * Deletes only the framebuffer object; the texture of m_bitmap is not released here.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (m_framebuffer != 0) {
			((GL11ExtensionPack) glManager.m_gl).glDeleteFramebuffersOES(1, new int[]{m_framebuffer}, 0);
			m_framebuffer = 0;
		}
		Log.d("Canvas","finalize");
		super.finalize();
	}
	
}
