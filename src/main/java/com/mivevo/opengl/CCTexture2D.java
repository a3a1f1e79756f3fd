package com.mivevo.opengl;

import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One GL texture made from an android Bitmap or from a line of text. Textures are built on any
 * thread, so the image is kept and uploaded on the GL thread at first use (loadTexture), padded to
 * power-of-two sizes with the image's top row at t=0. Draws leave the colour and blending to the
 * caller and turn off the texture and array states they enable.
 */
public class CCTexture2D {
	public int bitmapByte;
	public int m_descent;
	android.graphics.Bitmap m_image;
	int m_format = GL10.GL_RGBA;
	int m_name;
	int m_width, m_height, m_pixelsWide, m_pixelsHigh;
	CGPoint m_texStart, m_texMax;
	CGSize m_size;

	public CCTexture2D() {
	}

	public CCTexture2D(android.graphics.Bitmap image) {
		init(image);
	}

	void init(android.graphics.Bitmap image) {
		m_image = image;
		m_width = image.getWidth();
		m_height = image.getHeight();
		m_pixelsWide = Integer.highestOneBit(m_width * 2 - 1);
		m_pixelsHigh = Integer.highestOneBit(m_height * 2 - 1);
		endTextureInfoForTranslateAndScale();
	}

	/**
	 * The text is drawn left-aligned in white and kept as an alpha texture, so the GL colour set by
	 * the caller gives its colour. The texture's bottom lies m_descent below the baseline.
	 */
	public void initWithText(String text, Paint paint) {
		Paint p = new Paint(paint);
		p.setTextAlign(Paint.Align.LEFT);
		p.setColor(Color.WHITE);
		Paint.FontMetricsInt fm = p.getFontMetricsInt();
		android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(Math.max(1, (int) Math.ceil(p.measureText(text))), fm.descent - fm.ascent, Config.ARGB_8888);
		new android.graphics.Canvas(image).drawText(text, 0, -fm.ascent, p);
		m_descent = fm.descent;
		m_format = GL10.GL_ALPHA;
		init(image);
	}

	public void initWithText(String text, String fontName, float size, int style) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setTypeface(Typeface.create(fontName, style));
		p.setTextSize(size);
		initWithText(text, p);
	}

	/**
	 * Uploads the image once; must run on the GL thread.
	 */
	public void loadTexture(GL10 gl) {
		if (m_name != 0) return;
		android.graphics.Bitmap pot = android.graphics.Bitmap.createBitmap(m_pixelsWide, m_pixelsHigh, Config.ARGB_8888);
		new android.graphics.Canvas(pot).drawBitmap(m_image, 0, 0, null);
		ByteBuffer data = ByteBuffer.allocateDirect(pot.getByteCount());
		pot.copyPixelsToBuffer(data);
		pot.recycle();
		if (m_format == GL10.GL_ALPHA) {
			// ARGB_8888 pixels are stored as R, G, B, A bytes.
			ByteBuffer alpha = ByteBuffer.allocateDirect(m_pixelsWide * m_pixelsHigh);
			for (int i = 0; i < alpha.capacity(); i++)
				alpha.put(i, data.get(i * 4 + 3));
			data = alpha;
		}
		((Buffer) data).position(0);
		bitmapByte = data.capacity();
		int[] names = new int[1];
		gl.glGenTextures(1, names, 0);
		m_name = names[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, m_name);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, m_format, m_pixelsWide, m_pixelsHigh, 0, m_format, GL10.GL_UNSIGNED_BYTE, data);
		m_image = null;
	}

	/**
	 * The next draw shows texture window texStart..texMax as a quad of the given size.
	 */
	public void beginTextureInfoForTranslateAndScale(CGPoint texStart, CGPoint texMax, CGSize size) {
		m_texStart = texStart;
		m_texMax = texMax;
		m_size = size;
	}

	public void endTextureInfoForTranslateAndScale() {
		m_texStart = CGPoint.make(0, 0);
		m_texMax = CGPoint.make((float) m_width / m_pixelsWide, (float) m_height / m_pixelsHigh);
		m_size = CGSize.make(m_width, m_height);
	}

	public void drawAtPoint(GL10 gl, CGPoint point) {
		drawAtPoint(gl, point, 0, new float[] { 1.f, 1.f }, 1.0f, true);
	}

	/**
	 * point is the quad's bottom-left corner; rotation and scale act about the quad's centre.
	 * flipY puts the image's top row at the top edge (screen); otherwise at the bottom edge (FBO).
	 */
	public void drawAtPoint(GL10 gl, CGPoint point, float rotation, float[] scale, float alpha, boolean flipY) {
		gl.glPushMatrix();
		gl.glTranslatef(point.x + m_size.width / 2, point.y + m_size.height / 2, 0);
		gl.glRotatef(rotation, 0, 0, 1);
		gl.glScalef(scale[0], scale[1], 1);
		draw(gl, flipY);
		gl.glPopMatrix();
	}

	/**
	 * matrix is a column-major 4x4 placing the quad's centre.
	 */
	public void drawAtPoint(GL10 gl, CGPoint point, FloatBuffer matrix, float alpha, boolean flipY) {
		gl.glPushMatrix();
		gl.glTranslatef(point.x, point.y, 0);
		gl.glMultMatrixf(matrix);
		draw(gl, flipY);
		gl.glPopMatrix();
	}

	void draw(GL10 gl, boolean flipY) {
		loadTexture(gl);
		float w = m_size.width / 2, h = m_size.height / 2;
		float s0 = m_texStart.x, s1 = m_texMax.x;
		float tBottom = flipY ? m_texMax.y : m_texStart.y, tTop = flipY ? m_texStart.y : m_texMax.y;
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, m_name);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, floats(-w, -h, w, -h, -w, h, w, h));
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, floats(s0, tBottom, s1, tBottom, s0, tTop, s1, tTop));
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	static FloatBuffer floats(float... values) {
		FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(values);
		((Buffer) fb).position(0);
		return fb;
	}

	public int pixelsWide() {
		return m_pixelsWide;
	}

	public int pixelsHigh() {
		return m_pixelsHigh;
	}

	public int getWidth() {
		return m_width;
	}

	public int getHeight() {
		return m_height;
	}

	public boolean hasPremultipliedAlpha() {
		return true;
	}

	public int name() {
		return m_name;
	}

	/**
	 * Deletes the texture now on the GL thread; from any other thread (the finalizer) it is queued
	 * for QtGLManager.removeTexture.
	 */
	public void releaseTexture(GL10 gl) {
		if (m_name == 0) return;
		QtGLManager mgr = QtGLManager.getInstance();
		if (Thread.currentThread().getId() == mgr.m_threadId) {
			gl.glDeleteTextures(1, new int[] { m_name }, 0);
		} else {
			synchronized (mgr.m_deleteQueue) {
				mgr.m_deleteQueue.add(m_name);
			}
		}
		m_name = 0;
	}
}
