/*
 * Wraps a CCTexture2D built from an Android bitmap or from rendered text, and forwards loading,
 * drawing, sizing and release calls to it. Each GL call passes the m_gl handle read from the
 * QtGLManager singleton at call time. The texture is released through releaseTexture, and again
 * when the object is finalized.
 */
package com.mivevo.graphics;

import android.graphics.Paint;

import com.mivevo.opengl.CCTexture2D;
import com.mivevo.opengl.CGPoint;
import com.mivevo.opengl.CGSize;
import com.mivevo.opengl.QtGLManager;

import java.nio.FloatBuffer;

public class Bitmap {

	public enum MatrixOrder {
		TRANSLATE,
		ROTATE,
		SCALE
	}
	
	public android.graphics.Bitmap m_srcBitmap = null;
	public String m_imageName;
	int bytePerPixel;
	CCTexture2D m_texture;
	
	public Bitmap( android.graphics.Bitmap image, String imageName) {
		this(image, imageName, false, true);
	}
	
	public Bitmap( android.graphics.Bitmap image )
	{
		// The name is the decimal text of the bitmap's hash code, so a hash code of 305419896
		// gives the name "305419896".
		this( image,  (new Integer(image.hashCode())).toString(), false, true);
	}

	public Bitmap( String text, Paint paint)
	{
		// Text bitmaps use the text itself as their name and leave m_srcBitmap null.
		m_imageName = text;
		m_texture = new CCTexture2D();
		m_texture.initWithText(text, paint);
	}

	public Bitmap( String text, String fontname , float fontSize , int fontStyle )
	{
		m_imageName = text;
		m_texture = new CCTexture2D();
		m_texture.initWithText(text, fontname , fontSize , fontStyle);
	}
	
	// When bitmapRecyclable is true, the source bitmap is kept and the texture is built from a copy of it.
	public Bitmap( android.graphics.Bitmap image, 
			String imageName, 
			boolean bitmapRecyclable, 
			boolean bDeleteSrcImg)
	{
		if(bitmapRecyclable)
		{
			m_srcBitmap = image;
			// copy with isMutable false makes an immutable duplicate in the same pixel config, so
			// the texture does not share pixels with the kept source.
			m_texture = new CCTexture2D(image.copy(image.getConfig(), false));
		}
		else
		{
			// Here the texture takes the caller's bitmap directly, and m_srcBitmap stays null.
			m_texture = new CCTexture2D(image);
		}
		m_imageName = imageName;
	}

	public void loadTexture()
	{
		
	   m_texture.loadTexture(QtGLManager.getInstance().m_gl);
	}
	
	public void beginTextureInfoForTranslateAndScale(CGPoint textureStart,CGPoint textureMax, CGSize texureSize)
	{
		m_texture.beginTextureInfoForTranslateAndScale(textureStart, textureMax, texureSize);
	}
	
	public void endTextureInfoForTranslateAndScale()
	{
		m_texture.endTextureInfoForTranslateAndScale();
	}
	
	public void drawAtPoint(CGPoint point)
	{
		m_texture.drawAtPoint(QtGLManager.getInstance().m_gl, point);
	}
	
	public void drawAtPoint(CGPoint point , float rotation ,float[] scale ,float alpha)
	{
		// Defaults flipY to true.
		drawAtPoint(point, rotation, scale , alpha , true);
	}
	public void drawAtPoint(CGPoint point , float rotation ,float[] scale ,float alpha, boolean flipY)
	{
		m_texture.drawAtPoint(QtGLManager.getInstance().m_gl, point, rotation, scale ,alpha, flipY);
	}
	
	/**
	 * Takes the transform as a prepared matrix buffer instead of separate rotation and scale
	 * values.
	 */
	public void drawAtPoint(CGPoint point , FloatBuffer matrixs ,float alpha, boolean flipY)
	{
		m_texture.drawAtPoint(QtGLManager.getInstance().m_gl, point, matrixs, alpha, flipY);
	}
	
	public int pixelsWide()
	{
		return m_texture.pixelsWide();
	}
	public int pixelsHigh()
	{
		return m_texture.pixelsHigh();
	}
	
	public int getBitmapByte()
	{
		return m_texture.bitmapByte;
	}
	
	public int getWidth()
	{
		return m_texture.getWidth();
	}
	
	public int getHeight()
	{
		return m_texture.getHeight();
	}
	
	public int getDescent()
	{
		return m_texture.m_descent;
	}
	
	public boolean hasPremultipliedAlpha() {
		return m_texture.hasPremultipliedAlpha();
	}
	
	public int name()
	{
		return m_texture.name();
	}
	
	public void releaseTexture()
	{
		// Only finalize sets m_texture to null, right after its own release, so this guard skips
		// any call made after that.
		if(m_texture != null)
		{
			m_texture.releaseTexture(QtGLManager.getInstance().m_gl);
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Releasing before the field is nulled lets the texture free its GL resource while it is
		// still reachable.
		releaseTexture();
		m_texture = null;
		super.finalize();
	}
}
