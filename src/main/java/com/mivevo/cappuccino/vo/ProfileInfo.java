/*
 * Draws a profile bitmap as a list item, scaled to an 80 by 80 square at the list's offsets and
 * clipped to the item rectangle.
 */
package com.mivevo.cappuccino.vo;

import android.graphics.Rect;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.common.IQtItem;
import com.mivevo.common.QtList;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.Canvas;

public class ProfileInfo extends IQtItem{
	Bitmap m_bitmap;
	
	Cappuccino m_game;
	
	public ProfileInfo(Cappuccino game, Bitmap bitmap){
		m_game = game;
		m_bitmap = bitmap;
	}
	
	@Override
	public void drawQtItem(QtList.QtItem qti, int xOffset, int yOffset, Rect rcClip) {
		// With no bitmap the method returns before save, so the canvas stack stays balanced.
		if( m_bitmap == null ) 
			return;
		
		Canvas canvas = m_game.m_canvas;
		canvas.save();
		canvas.clipRect(rcClip);
		
		Rect rcSrc = new Rect(0, 0, m_bitmap.getWidth(), m_bitmap.getHeight());
		// The whole source bitmap is scaled into this fixed square at full alpha 255.
		Rect rcDest = new Rect(xOffset, yOffset, xOffset+80, yOffset+80);
		m_game.m_canvas.drawBitmap(m_bitmap, rcSrc, rcDest, 255); 
		
		canvas.restore();
	}


	
}
