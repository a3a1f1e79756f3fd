/*
 * Shows a welcome popup centred on an 800x480 layout over a dimmed screen, with the shop name, the
 * nickname, fixed lines of text and one next button. The sprite and the button are created on the
 * first UpdateGame call and reused on each later frame, and touches go only to that button. A
 * click plays a sound, deletes the sprite, clears both fields and passes BTN_NEXT to the handler
 * given to Init(IQtButton), so the caller can move on.
 */
package com.mivevo.cappuccino.status;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.R;
import com.mivevo.common.IQtButton;
import com.mivevo.common.QtButton;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.CSprite;

public class Opening implements IGameScreen, IQtButton
{
	Cappuccino m_seafood;
	CSprite m_openingSpr;
	/**
	 * Gets BTN_NEXT after the popup has cleaned itself up; it stays null when only the no-argument
	 * Init is used, and then Exit does only the cleanup.
	 */
	IQtButton m_handler;
	
	public static final int BTN_NEXT = 0;
	QtButton m_nextBtn;	
	
	public Opening(Cappuccino seafood)
	{
		m_seafood = seafood;
	}
	
	@Override
	public boolean onButtonClicked(int nBtnId)
	{
		m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
		switch(nBtnId)
		{
			case BTN_NEXT:
				Exit();
				break;
		}
		return false;
	}

	public boolean Init(IQtButton handler)
	{
		m_handler  = handler;
		return this.Init();
	}
	@Override
	public boolean Init()
	{
		return false;
	}

	void Exit()
	{
		m_seafood.m_sprite.DeleteSprite(m_openingSpr);
		// Exit clears both fields, so a later UpdateGame call would rebuild the sprite and the
		// button from scratch.
		m_openingSpr = null;
		m_nextBtn = null;
		if( m_handler != null )
			m_handler.onButtonClicked(BTN_NEXT);
	}

	@Override
	public boolean ProcessGame()
	{
		return false;
	}

	@Override
	public boolean UpdateGame()
	{
		m_seafood.m_graphics.fillScreen( Color.BLACK , 70);
		drawWelcome();
		return false;
	}
	

	void drawWelcome()
	{
		int dx, dy;
		// These offsets centre an 800x480 layout, so a 1280x720 screen gives dx = 240 and dy =
		// 120; all text and the button are placed relative to them.
		dx = (Cappuccino.SCREEN_WIDTH - 800)/2;
		dy = (Cappuccino.SCREEN_HEIGHT - 480)/2;
		if( m_openingSpr == null )
			m_openingSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "00COM_00COM_POPUP_RESTOPEN", 0, 0);
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_openingSpr, 1, dx, dy, 0);
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_openingSpr, 2, dx, dy, 0);
		
		m_seafood.m_graphics.drawBorderedString(Cappuccino.SCREEN_WIDTH/2, dy+200, m_seafood.m_res.getString(R.string.opening_01, m_seafood.m_userMgr.m_userInfo.m_shopName),
														m_seafood.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 20, Paint.Align.CENTER);
		
		// The Paint is shared through m_seafood, so its bold, size, colour and alignment are set
		// here for the five drawText calls below.
		m_seafood.m_paint.setFakeBoldText(false);
		m_seafood.m_paint.setTextSize(20);
		m_seafood.m_paint.setColor(Color.rgb(0, 0, 0));
		m_seafood.m_paint.setTextAlign(Paint.Align.CENTER);
		
		m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.opening_02, m_seafood.m_userMgr.m_userInfo.m_nickName)	, Cappuccino.SCREEN_WIDTH/2, dy+240,       m_seafood.m_paint);
		m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.opening_03)										    	, Cappuccino.SCREEN_WIDTH/2, dy+240+24,    m_seafood.m_paint);
		m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.opening_04)										    	, Cappuccino.SCREEN_WIDTH/2, dy+240+48,    m_seafood.m_paint);
		m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.opening_05)										    	, Cappuccino.SCREEN_WIDTH/2, dy+240+72,    m_seafood.m_paint);
		// This line sits 48 pixels below the one before it instead of 24, which leaves a blank
		// gap.
		m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.opening_06)										    	, Cappuccino.SCREEN_WIDTH/2, dy+240+120,   m_seafood.m_paint);
		
		if( m_nextBtn == null )
			m_nextBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx+552, dy+368), "00COM_COM_TUTORIAL_NEXT", BTN_NEXT, this);
		m_nextBtn.draw();
		
		m_seafood.m_particle.drawParticle();
	}
	
	
	@Override
	public boolean handleTouchEvent(MotionEvent event)
	{
		// Needs drawWelcome to have created m_nextBtn, so touches must not arrive before the first
		// UpdateGame call or after Exit.
		return m_nextBtn.checkTouchEvent(event);
	}
	
}
