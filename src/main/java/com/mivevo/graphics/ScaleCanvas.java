/*
 * Draws onto GL from a virtual coordinate space. It subtracts a base offset, multiplies by a
 * ratio, and flips Y against the canvas height. initStartPositionAndRatio must run before drawing,
 * because a zero ratio gives zero-sized output. Bitmap and text draws both go through _drawBitmap,
 * which computes texture coordinates and, when scaling up, slightly enlarges large bitmaps.
 * Several drawBitmap overloads are unsupported and throw.
 */
package com.mivevo.graphics;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;

import javax.microedition.khronos.opengles.GL10;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.opengl.CGPoint;
import com.mivevo.opengl.CGSize;
import com.mivevo.opengl.QtGLManager;

public class ScaleCanvas extends Canvas {

	private int m_virtualWidth;
	private int m_virtualHeight;
	private int m_baseX;
	private int m_baseY;
	private float m_ratio;
	
	/**
	 * When the ratio is above 1, a bitmap wider than this width or taller than this height gets
	 * factor times ratio extra destination size on that axis.
	 */
	private int m_scaleAdjustmentThresholdWidth = 59;
	private int m_scaleAdjustmentThresholdHeight = 100;
	private float m_scaleAdjustmentFactor = 1.0f;
	
	public ScaleCanvas(int width, int height, int virtualWidth, int virtualHeight) {
		super(width, height);
		m_virtualWidth = virtualWidth;
		m_virtualHeight = virtualHeight;
	}
	
	public void initStartPositionAndRatio(int baseX, int baseY, float ratio) {
		m_baseX = baseX;
		m_baseY = baseY;
		m_ratio = ratio;
	}
	
	public void setScaleAdjustment(int scaleAdjustmentThresholdWidth,
			int scaleAdjustmentThresholdHeight, float scaleAdjustmentFactor) {
		m_scaleAdjustmentThresholdWidth = scaleAdjustmentThresholdWidth;
		m_scaleAdjustmentThresholdHeight = scaleAdjustmentThresholdHeight;
		m_scaleAdjustmentFactor = scaleAdjustmentFactor;
	}
	
	public int getVirtualWidth() {
		return m_virtualWidth;
	}
	
	public int getVirtualHeight() {
		return m_virtualHeight;
	}

	/**
	 * Sets the flag after enabling the scissor test. The box is converted to GL coordinates and
	 * then scaled by the viewport ratios. Always returns true.
	 */
	public boolean clipRect(Rect rect){
		glManager.m_gl.glEnable(GL10.GL_SCISSOR_TEST);
		CLIPRECT_GL_SCISSOR_TESTed = true;
		glManager.m_gl.glScissor((int)(xToGL(rect.left)*Cappuccino.VIEWPORT_RATIO_X),
				(int)(yToGL(rect.height(), rect.top)*Cappuccino.VIEWPORT_RATIO_Y),
				(int)(Math.round(rect.width()*m_ratio)*Cappuccino.VIEWPORT_RATIO_X),
				(int)(Math.round(rect.height()*m_ratio)*Cappuccino.VIEWPORT_RATIO_Y));
		return true;
	}
	
	@Override
	public void drawBitmap(Bitmap bmp, int x, int y, int alpha) {
		// Uses no rotation and unit scale.
		drawBitmap(bmp, x, y, alpha, 0, new float[] { 1.0f, 1.0f });
	}
	
	@Override
	public void drawBitmap(Bitmap bmp, int x, int y, int alpha, int rotate, float[] scale) {
		glManager.m_gl.glColor4f(1.f, 1.f, 1.f, colorToGL(alpha));

		Rect srcRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		// Projection is set only when not drawing into a framebuffer object.
		_drawBitmap(bmp, srcRect , CGSize.make(bmp.getWidth()*m_ratio,bmp.getHeight()*m_ratio), scale, alpha, !m_useFbo,
				CGPoint.make(xToGL(x), yToGL(bmp.getHeight(), y)), (float)rotate);

		glManager.m_gl.glColor4f(1.f, 1.f, 1.f, 1.f);
	}
	
	private void _drawBitmap(Bitmap bmp, Rect srcRect, CGSize dstRect, float[] vecScales, int alpha, boolean bSetProjection, CGPoint pos) {
		_drawBitmap(bmp, srcRect, dstRect, vecScales, alpha, bSetProjection, pos, 0.0f);
	}

	private void _drawBitmap(Bitmap bmp, Rect srcRect, CGSize dstRect, float[] vecScales, int alpha, boolean bSetProjection, CGPoint pos, float rotation) {
		if (alpha != 255)
			glManager.m_gl.glColor4f(1.f, 1.f, 1.f, colorToGL(alpha));
		
		// Texture coordinates are fractions of the texture's pixel dimensions. A 50-pixel-wide
		// source in a 64-pixel texture spans s from 0 to 0.78125.
		float tS0 = (float)srcRect.left/(float)bmp.pixelsWide();
		float tT0 = (float)srcRect.top/(float)bmp.pixelsHigh();
		float tS1 = (float)srcRect.width()/(float)bmp.pixelsWide()+tS0;
		float tT1 = (float)srcRect.height()/(float)bmp.pixelsHigh()+tT0;
		
		// With ratio 2, factor 1 and an 80x40 bitmap, the destination is 160 by 80. The width
		// exceeds 59, so it becomes 162. The height does not exceed 100, so it stays 80.
		if (m_ratio > 1) {
			float adjustmentScaleWidth = 0.0f;
			float adjustmentScaleHeight = 0.0f;
			
			if (bmp.getWidth() > m_scaleAdjustmentThresholdWidth) {
				adjustmentScaleWidth = m_scaleAdjustmentFactor*m_ratio;
			}
			if (bmp.getHeight() > m_scaleAdjustmentThresholdHeight) {
				adjustmentScaleHeight = m_scaleAdjustmentFactor*m_ratio;
			}
			bmp.beginTextureInfoForTranslateAndScale(CGPoint.make(tS0, tT0), CGPoint.make(tS1, tT1), CGSize.make(dstRect.width + adjustmentScaleWidth, dstRect.height + adjustmentScaleHeight));
		} else {
			bmp.beginTextureInfoForTranslateAndScale(CGPoint.make(tS0, tT0), CGPoint.make(tS1, tT1), CGSize.make(dstRect.width, dstRect.height));
		}

		bmp.drawAtPoint(pos, rotation, vecScales, 1.0f, bSetProjection);
		
		bmp.endTextureInfoForTranslateAndScale();
		if (alpha != 255)
			glManager.m_gl.glColor4f(1.f, 1.f, 1.f, 1.f);

	}

	/**
	 * With base 10 and ratio 1.5, x=30 maps to 30. The cast truncates toward zero.
	 */
	protected int xToGL(int x) {
		return (int)((x - m_baseX) * m_ratio);	
	}

	/**
	 * Gives the GL y of the bottom edge. With m_height 960, height 40, y 100, base 0 and ratio 2,
	 * the result is 960 - 280 = 680.
	 */
	protected int yToGL(int height, int y) {
		return m_height - (int)((height + y - m_baseY) * m_ratio);
	}

	/**
	 * These overloads are not supported on this canvas, and callers must use a plain Canvas.
	 */
	@Override
	public void drawBitmap(Bitmap bmp, int x, int y, int alpha, int rotate, float[] scale, int[] vecSize) {
		throw new UnsupportedOperationException("Use Canvas class");
	}

	@Override
	public void drawBitmap(Bitmap bmp, int dstX, int dstY, int srcX, int srcY,
			int srcWidth, int srcHeight, int alpha) {
		throw new UnsupportedOperationException("Use Canvas class");
	}

	@Override
	public void drawBitmap(Bitmap bmp, int dstX, int dstY, int srcX, int srcY,
			int srcWidth, int srcHeight, float ratio, int alpha) {
		throw new UnsupportedOperationException("Use Canvas class");
	}

	@Override
	public void drawBitmap(Bitmap bmp, Matrix matrix, int alpha) {
		throw new UnsupportedOperationException("Use Canvas class");
	}

	@Override
	public void drawRect(Rect rect, Paint paint) {
		bindFrameBuffer();
		_drawRect(CGSize.make(rect.width(), rect.height()), paint, CGPoint.make(xToGL(rect.left),yToGL(rect.height(),rect.top)));
	}

	@Override
	public void drawText(String text, int x, int y, Paint paint) {
		blend(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		glManager.m_gl.glColor4f(getColor(paint , PaintAttribute.RED),getColor(paint , PaintAttribute.GREEN),getColor(paint , PaintAttribute.BLUE),getColor(paint , PaintAttribute.ALPHA));
		// Rendered text is cached under text, colour and size, so each combination is rasterised
		// once and then reused.
		Bitmap bmp = QtGLManager.getInstance().textCache.get("TEXT_"+text+paint.getColor()+paint.getTextSize());
		if(bmp == null)
		{
			bmp = new Bitmap(text,paint);
			QtGLManager.getInstance().textCache.put("TEXT_"+text+paint.getColor()+paint.getTextSize(),bmp);
		}
		Rect srcRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		// For CENTER or RIGHT alignment, x is moved left by half or the full bitmap width before
		// conversion. The descent is passed as the height, so the GL point sits at y plus the
		// descent.
		if (paint.getTextAlign() == Align.CENTER)
			_drawBitmap(bmp, srcRect , CGSize.make(bmp.getWidth()*m_ratio,bmp.getHeight()*m_ratio), new float[] { 1.0f, 1.0f },paint.getAlpha(), !m_useFbo,
					CGPoint.make(xToGL(x-(int)(bmp.getWidth()*0.5)), yToGL(bmp.getDescent(), y)));
		else if (paint.getTextAlign() == Align.RIGHT)
			_drawBitmap(bmp, srcRect , CGSize.make(bmp.getWidth()*m_ratio,bmp.getHeight()*m_ratio), new float[] { 1.0f, 1.0f },paint.getAlpha(), !m_useFbo,
					CGPoint.make(xToGL(x-bmp.getWidth()), yToGL(bmp.getDescent(), y)));
		else
			_drawBitmap(bmp, srcRect , CGSize.make(bmp.getWidth()*m_ratio,bmp.getHeight()*m_ratio), new float[] { 1.0f, 1.0f },paint.getAlpha(), !m_useFbo,
					CGPoint.make(xToGL(x), yToGL(bmp.getDescent(), y)));
		
		// Restores the default blend after the alpha blend set above, and the colour is reset
		// next.
		blend();
		
		glManager.m_gl.glColor4f(1.f, 1.f, 1.f, 1.f);
	}
	
}
