/*
 * Draws one coco pack as a QtList item. When gariby, price, bonus and discount are all zero it
 * draws a free-coco entry. Otherwise it shows the amount, with extra pieces when a discount is
 * set, the bonus, and the price in won for Korean or USD for other languages. It changes the
 * shared m_paint, so each text style is set before use.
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

public class Gariby extends IQtItem
{
	Cappuccino m_seafood;
	public int m_gariby;
	public int m_price;
	public double m_price2;
	public int m_bonus;
	public int m_discount;
	
	public Gariby(Cappuccino seafood, int gariby, int price, double price2, int bonus, int discount)
	{
		m_seafood = seafood;
		m_gariby = gariby;
		m_price = price;
		m_price2 = price2;
		m_bonus = bonus;
		m_discount = discount;
	}

	@Override
	public void drawQtItem(QtList.QtItem item, int x, int y, Rect rect)
	{
		Canvas canvas = m_seafood.m_canvas;
		canvas.save();
		Rect rc = new Rect();
		// The same sides-and-bottom clip as the floor list, undone by restore at the end.
		rc.set(rect.left, 0, rect.right, rect.bottom);   
		canvas.clipRect(rc);

		QtUtil util = m_seafood.m_util;
		Paint paint = m_seafood.m_paint;
		
		// m_paint is shared with other drawing, so alignment, bold, size and colour are set again
		// before use.
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setFakeBoldText(false);
		paint.setTextSize(18.0f);
		paint.setColor(Color.rgb(0xff, 0xff, 0xff));
		
		// All four values at zero mark the free-coco entry, not a zero-sized pack.
		if(m_gariby == 0 && m_price == 0 && m_bonus == 0 && m_discount == 0)
		{
			// Korean text is used when m_lang is "ko", English text otherwise.
			if(m_seafood.m_lang.equals("ko"))
				m_seafood.m_graphics.drawBorderedString(x + 115, y + 28, "무료 충전하기", m_seafood.m_canvas, Color.rgb(0xCD, 0xCD, 0xCD), Color.rgb(0x4B, 0x4B, 0x4B), 22, Paint.Align.CENTER);
			else
				m_seafood.m_graphics.drawBorderedString(x + 115, y + 28, "Free Coco", m_seafood.m_canvas, Color.rgb(0xCD, 0xCD, 0xCD), Color.rgb(0x4B, 0x4B, 0x4B), 22, Paint.Align.CENTER);

			paint.setTextSize(18.0f);
			paint.setTextAlign(Paint.Align.CENTER);
			if(m_seafood.m_lang.equals("ko"))
			{
				m_seafood.m_graphics.drawText("무료 충전한 코코는", x + 115, y + 190, paint);
				m_seafood.m_graphics.drawText("재접속 시 증정됩니다", x + 115, y + 216, paint);
			}else
				m_seafood.m_graphics.drawText("Get free Coco", x + 115, y + 190, paint);
			
			paint.setTextSize(18.0f);
			paint.setColor(Color.rgb(0xff, 0xff, 0xff));
			paint.setTextAlign(Paint.Align.RIGHT);
			m_seafood.m_graphics.drawText("FREE", x + 198, y + 243, paint);
		}else
		{
			if(m_discount > 0)
			{
				// Extra pieces use integer maths with the multiply first: gariby 150 and discount
				// 15 give 2250/100 = 22, so the label is the formatted 150, then "+22 PIECE".
				m_seafood.m_graphics.drawBorderedString(x + 115, y + 28, util.getDecimalFormat(m_gariby) + "+" + m_gariby * m_discount/100 + " PIECE", m_seafood.m_canvas, Color.rgb(255, 255, 255), Color.rgb(0xFF, 0x6A, 0x65), 22, Paint.Align.CENTER);
			}else
				m_seafood.m_graphics.drawBorderedString(x + 115, y + 28, util.getDecimalFormat(m_gariby) + " PIECE", m_seafood.m_canvas, Color.rgb(0xCD, 0xCD, 0xCD), Color.rgb(0x4B, 0x4B, 0x4B), 22, Paint.Align.CENTER);
			
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "00COM_COM_BM_BONUS", x + 35, y + 160, 0);
			// Right-aligned so the bonus label ends at x + 196, over the bonus image.
			m_seafood.m_graphics.drawBorderedString(x + 35 + 161, y + 215, "+" + util.getDecimalFormat(m_bonus) + " PIECE", m_seafood.m_canvas, Color.rgb(0xCD, 0xCD, 0xCD), Color.rgb(0x4B, 0x4B, 0x4B), 22, Paint.Align.RIGHT);
				
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setFakeBoldText(false);
			paint.setTextSize(18.0f);
			paint.setColor(Color.rgb(0xff, 0xff, 0xff));
			// Korean shows the int m_price formatted with a won suffix; others show the double
			// m_price2 joined as text, so 4.99 prints "4.99 USD".
			if(m_seafood.m_lang.equals("ko"))
				m_seafood.m_graphics.drawText(util.getDecimalFormat(m_price) + "원", x + 198, y + 243, paint);
			else
				m_seafood.m_graphics.drawText(m_price2 + " USD", x + 198, y + 243, paint);
		}
		canvas.restore();
	}

}
