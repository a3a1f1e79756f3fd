/*
 * Draws one gold entry inside a QtList: the gold amount, a bonus image with the bonus amount, and
 * the m_gariby count, all placed relative to the offsets the list passes in. The game object
 * supplies the canvas, number formatter, sprites, graphics helper and paint. The canvas is saved
 * before clipping and restored at the end.
 */
package com.mivevo.cappuccino.vo;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.common.IQtItem;
import com.mivevo.common.QtList;
import com.mivevo.common.QtUtil;
import com.mivevo.graphics.Canvas;

public class Gold  extends IQtItem {
	public int m_gariby;
	public int m_gold;
	public int m_bonus;
	
	Cappuccino m_seafood;
	
	public Gold(Cappuccino game, int nGariby,int gold, int bonus) {
		m_gariby = nGariby;
		m_gold = gold;
		m_bonus= bonus;
		m_seafood = game;
	}
	
	@Override
	public void drawQtItem(QtList.QtItem qti, int xOffset, int yOffset, Rect rcClip) {
		Canvas canvas = m_seafood.m_canvas;
		canvas.save();
		
		// The clip keeps rcClip's left, right and bottom edges but starts at y 0 instead of
		// rcClip.top.
		Rect rc = new Rect(rcClip.left, 0, rcClip.right, rcClip.bottom);
		canvas.clipRect(rc);
		
		QtUtil qtUtil = m_seafood.m_util;
		m_seafood.m_graphics.drawBorderedString(xOffset + 115, yOffset + 28,  qtUtil.getDecimalFormat(m_gold)+" GOLD", m_seafood.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 22,Paint.Align.CENTER);
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "00COM_COM_BM_BONUS", xOffset + 35, yOffset + 160, 0);
		m_seafood.m_graphics.drawBorderedString(xOffset + 35+161, yOffset + 215,  "+"+qtUtil.getDecimalFormat(m_bonus)+" GOLD", m_seafood.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 22,Paint.Align.RIGHT);
		
		// This paint is shared through the game object, so the alignment, bold, size and color set
		// here stay on it for later callers.
		Paint paint = m_seafood.m_paint;
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setFakeBoldText(false);
		paint.setTextSize(18);
		paint.setColor(Color.rgb(255, 255, 255));
		m_seafood.m_graphics.drawText(m_gariby+"", xOffset +  200-2, yOffset + 255-12, paint);
		
		canvas.restore();
	}
}
