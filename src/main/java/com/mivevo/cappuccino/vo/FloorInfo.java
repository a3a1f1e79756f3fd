/*
 * Draws one floor as a QtList item: its theme image, grade badge and name, then its special points
 * if bought, or else a lock for low-level users, the gold and coco prices and a purchase prompt. A
 * check mark is added when m_bCheck is set. Price and required level are static, so all floors
 * share them.
 */
package com.mivevo.cappuccino.vo;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.common.NumberManager;
import com.mivevo.cappuccino.R;
import com.mivevo.common.IQtItem;
import com.mivevo.common.QtList;
import com.mivevo.graphics.Canvas;

public class FloorInfo extends IQtItem
{
	public int m_floor;
	public String m_name;
	public int m_specialPoint;
	public boolean m_bBought;
	public boolean m_bCheck;
	
	Cappuccino m_seafood;
	
	/**
	 * Static, so a change applies to every FloorInfo at once.
	 */
	public static int m_priceGold = 100000;
	public static int m_priceCoco = 20;
	public static int m_purchaseLevel = 15;
	
	public FloorInfo(Cappuccino seafood, int floor, String name, int specialPoint, boolean bBought)
	{
		m_seafood = seafood;
		m_floor = floor;
		m_name = name;
		m_specialPoint = specialPoint;
		m_bBought = bBought;
		m_bCheck = false;
	}

	@Override
	public void drawQtItem(QtList.QtItem item, int x, int y, Rect rect)
	{
		Canvas canvas = m_seafood.m_canvas;
		// save and restore enclose the clip; with top 0, only the item's left, right and bottom
		// edges cut the drawing.
		canvas.save();
		Rect rc = new Rect();
		rc.set(rect.left, 0, rect.right, rect.bottom);   
		canvas.clipRect(rc);
		
		// The image name ends in the floor number, so floor 2 gives "00COM_COM_THEME_STEELCUT02".
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "00COM_COM_THEME_STEELCUT0" + m_floor, x + 33, y + 56);

		// The grade badge image comes from the floor and its special points.
		String strGrade = m_seafood.m_util.getGradeStr(m_floor, m_specialPoint);
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, strGrade, x - 3, y - 10, 0);
		NumberManager numMgr = NumberManager.getInstance(m_seafood, m_seafood.m_resource);
		
		m_seafood.m_graphics.drawBorderedString(x + 60, y + 35, m_name, m_seafood.m_canvas, Color.rgb(0xCD, 0xCD, 0xCD), Color.rgb(0x4B, 0x4B, 0x4B), 20, Paint.Align.LEFT);
		
		if(m_bBought)
		{
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "01MD_MD_TOP_SP", x + 208, y + 34);
			numMgr.drawNumber(17, x + 294, y + 54, m_specialPoint, m_seafood.m_canvas);
			m_seafood.m_graphics.drawBorderedString(x + 168, y + 235, m_seafood.m_res.getString(R.string.floor_03), m_seafood.m_canvas, Color.rgb(0xCD, 0xCD, 0xCD), Color.rgb(0x4B, 0x4B, 0x4B), 20, Paint.Align.CENTER);
		}else{
			// Below m_purchaseLevel the lock and the required level are drawn, but the prices
			// still show.
			if(m_seafood.m_userMgr.m_userInfo.getLevel() < m_purchaseLevel)
			{
				m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "03CHA_CHA_LOCK", x + 21, y + 43);
				numMgr.drawNumber(33, x + 21 + 40, y + 43 + 44, m_purchaseLevel, m_seafood.m_canvas);
			}
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "03CHA_CHA_ICON_COINBAR", x + 135, y + 235);
			numMgr.drawNumber(17, x + 135 + 77, y + 235+6, m_priceGold, m_seafood.m_canvas);
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "03CHA_CHA_ICON_CASHBAR", x + 233, y + 235);
			numMgr.drawNumber(17, x + 233 + 60, y + 235+6, m_priceCoco, m_seafood.m_canvas);
			
			// Users at the level get prompt floor_06, formatted with floor_02; others get
			// floor_07.
			if(m_seafood.m_userMgr.m_userInfo.getLevel() >= m_purchaseLevel)
				m_seafood.m_graphics.drawBorderedString(x + 168, y + 220, m_seafood.m_res.getString(R.string.floor_06, m_seafood.m_res.getString(R.string.floor_02)), m_seafood.m_canvas, Color.rgb(0xCD, 0xCD, 0xCD), Color.rgb(0x4B, 0x4B, 0x4B), 20, Paint.Align.CENTER);
			else
				m_seafood.m_graphics.drawBorderedString(x + 168, y + 220, m_seafood.m_res.getString(R.string.floor_07), m_seafood.m_canvas, Color.rgb(0xCD, 0xCD, 0xCD), Color.rgb(0x4B, 0x4B, 0x4B), 20, Paint.Align.CENTER);
		}
		if(m_bCheck)
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "03CHA_CHA_HIRE_CHECK", x + 235, y + 190);
		
		// Removes the clip so later list items draw normally.
		canvas.restore();
	}

}
