/*
 * Shows a popup over the game screen with the tip, the gold earned plus added gold, and the
 * experience earned plus added experience, together with a close button. The panel sprite is
 * chosen by floor and cached until the popup closes. Closing frees the sprite, zeroes the tip and
 * earned-gold counters, passes BTN_CLOSE to the optional handler, and clears the shop's m_welcome
 * reference.
 */
package com.mivevo.cappuccino.status;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.common.NumberManager;
import com.mivevo.cappuccino.R;
import com.mivevo.common.IQtButton;
import com.mivevo.common.QtButton;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.CSprite;
import com.mivevo.network.UserInfo;

public class Welcome implements IGameScreen, IQtButton
{
	Cappuccino m_seafood;
	
	CSprite m_welcomeSpr;
	QtButton m_closeBtn;
	
	/**
	 * Public so the handler can match the id it gets back from Exit.
	 */
	public static final int BTN_CLOSE = 0;
	
	/**
	 * Optional listener that Exit calls with BTN_CLOSE.
	 */
	IQtButton m_handler;
	
	public Welcome(Cappuccino seafood)
	{
		m_seafood = seafood;
	}

	@Override
	public boolean onButtonClicked(int nBtnId) 
	{
		m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
		switch(nBtnId)
		{
		case BTN_CLOSE:	
			Exit();
			break;
		default:
			return false;
		}
		// Both branches return false, so the caller gets no signal of a handled click.
		return false;
	}

	public boolean Init(IQtButton handler)
	{
		m_handler = handler;
		return Init();
	}

	@Override
	public boolean Init()
	{
		return false;
	}

	void Exit()
	{
		// The counters are zeroed before the handler runs, so the handler already sees the cleared
		// tip and earned gold.
		m_seafood.m_sprite.DeleteSprite(m_welcomeSpr);
		m_welcomeSpr = null;
		
		m_closeBtn = null;
		
		((UserInfo)m_seafood.m_userMgr.m_userInfo).m_tip = 0;
		m_seafood.m_userMgr.m_userInfo.m_earnGold = 0;
		if(m_handler != null)
			m_handler.onButtonClicked(BTN_CLOSE);
		
		// Dropping the shop's reference happens last, after the handler has been called.
		m_seafood.m_myShop.m_welcome = null;
	}

	@Override
	public boolean ProcessGame() 
	{
		return false;
	}

	@Override
	public boolean UpdateGame() 
	{
		// The screen fill is drawn first, so the popup shows on top of it.
		m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
		drawWelcome();
		return false;
	}
	
	void drawWelcome()
	{
		int dx = (Cappuccino.SCREEN_WIDTH - 800) / 2;
		int dy = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
		
		if(m_welcomeSpr == null)
		{
			// On floor 2 the popup uses a different panel sprite, picked once and reused until
			// Exit.
			if(m_seafood.m_userMgr.m_floor == 2)
				m_welcomeSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "00COM_00COM_POPUP_WKWB04", 0, 0);
			else
				m_welcomeSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "00COM_00COM_POPUP_WB04", 0, 0);
		}
		
		m_seafood.m_sprite.DrawSprite(m_seafood.m_resource, m_welcomeSpr, dx, dy, 0);

		m_seafood.m_graphics.drawBorderedString(Cappuccino.SCREEN_WIDTH/2 - 80, dy + 170, m_seafood.m_res.getString(R.string.welcome_01), m_seafood.m_canvas, Color.rgb(0xCD, 0xCD, 0xCD), Color.rgb(0x4B, 0x4B, 0x4B), 20, Paint.Align.CENTER);
		
		m_seafood.m_paint.setFakeBoldText(true);
		m_seafood.m_paint.setTextSize(20.0f);
		m_seafood.m_paint.setColor(Color.rgb(0xff, 0xff, 0xff));
		// Labels are right-aligned, so each ends near x = dx + 250 beside its number column.
		m_seafood.m_paint.setTextAlign(Paint.Align.RIGHT);
		
		m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.welcome_02), dx + 252, dy + 239, m_seafood.m_paint);
		m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.welcome_03), dx + 255, dy + 300, m_seafood.m_paint);
		m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.welcome_04), dx + 250, dy + 361, m_seafood.m_paint);

		m_seafood.m_paint.setTextSize(16.0f);
		NumberManager numberMgr = NumberManager.getInstance(m_seafood, m_seafood.m_resource);
		numberMgr.drawNumber(17, dx + 395, dy + 226, ((UserInfo)m_seafood.m_userMgr.m_userInfo).m_tip, m_seafood.m_canvas);
		
		// Gold is shown as m_earnGold + m_addGold, for example 300 + 50 shows 350; experience is
		// summed the same way.
		long l = m_seafood.m_userMgr.m_userInfo.m_earnGold;
		numberMgr.drawNumber(17, dx + 395, dy + 287, l+m_seafood.m_userMgr.m_userInfo.m_addGold, m_seafood.m_canvas);
		numberMgr.drawNumber(17, dx + 395, dy + 348, m_seafood.m_userMgr.m_userInfo.m_earnExp + m_seafood.m_userMgr.m_userInfo.m_addExp, m_seafood.m_canvas);
		
		if(m_closeBtn == null)
			m_closeBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx + 645, dy + 61), "01MD_MD_00X", BTN_CLOSE, this);
		m_closeBtn.draw();
	}
	
	@Override
	public boolean handleTouchEvent(MotionEvent ev)
	{
		// Only the close button takes touches.
		return (m_closeBtn.checkTouchEvent(ev));
	}

}
