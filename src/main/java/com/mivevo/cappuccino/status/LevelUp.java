/*
 * Shows the level-up popup. UpdateGame dims the screen and draws the lazily built popup only while
 * no other popup is up. The cancel button, or button 0 of an alert wired to m_iPopupBtn, ends it
 * through Exit. Exit clears m_myShop's m_bLevelUp flag and releases the sprite and button, so the
 * next level-up builds them again. The only state is STATUS_LEVELUP, and m_nStatus is never
 * assigned here, so it keeps its default of 0.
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
import com.mivevo.network.MiveVoSpinner;

public class LevelUp implements IGameScreen, IQtButton {
	Cappuccino m_seafood;
	MiveVoSpinner m_spinner;

	IQtButton m_handler;

	CSprite m_levelupSpr;

	final int STATUS_LEVELUP		= 0;
	
	public static final int BTN_CANCEL				= 0x01;
	
	QtButton m_cancelBtn;
	
	int m_nStatus;
	
	public LevelUp(Cappuccino seafood) {
		m_seafood = seafood;
		m_spinner = MiveVoSpinner.getInstance(m_seafood);
	}
	
	@Override
	public boolean onButtonClicked(int nBtnId) {
		boolean ret = false;
		m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
		switch(m_nStatus) {
		case STATUS_LEVELUP:
			ret = onLevelUpButtonClicked(nBtnId);
			break;
		}
		return ret;
	}
	
	/**
	 * Returns false even after closing, so onButtonClicked also reports false for the cancel
	 * click.
	 */
	boolean onLevelUpButtonClicked(int nBtnId) {
		switch(nBtnId) {
		case BTN_CANCEL:
			Exit();
			break;
		}
		return false;
	}

	@Override
	public boolean Init() {
		return false;
	}
	
	void Exit() {
		m_seafood.m_myShop.m_bLevelUp = false;
		
		m_seafood.m_sprite.DeleteSprite(m_levelupSpr);
		m_levelupSpr = null;
		m_cancelBtn = null;
	}

	@Override
	public boolean ProcessGame() {
		return false;
	}

	@Override
	public boolean UpdateGame() {
		switch(m_nStatus) {
		case STATUS_LEVELUP:
			if(!m_seafood.m_bPopup) {
				m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
				drawLevelUp();
			}
			break;
		}
		return false;
	}
	
	void drawLevelUp() {
		int dx = (Cappuccino.SCREEN_WIDTH - 800)/2;
		int dy = (Cappuccino.SCREEN_HEIGHT - 480)/2;
		
		if(m_levelupSpr == null) {
			// Floor 2 gets its own popup art; every other floor uses the common one.
			if(m_seafood.m_userMgr.m_floor == 2) {
				m_levelupSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "00COM_00COM_POPUP_WKLEVELUP", 0, 0);
			}
			else {
				m_levelupSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "00COM_00COM_POPUP_LEVELUP", 0, 0);
			}
		}
		
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_levelupSpr, 1, dx, dy , 0);
		
		if(m_cancelBtn == null) {
			m_cancelBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx + 630/2, dy + 580/2), "00COM_COM_POPUP_OBACK", BTN_CANCEL, this);
		}
		m_cancelBtn.draw(m_seafood.m_res.getString(R.string.levelup_02), Color.rgb(0xff, 0xff, 0xff));
		
    	// Sets the shared paint to a 24-size, centred, bold grey caption, then formats the
    	// player's level into the levelup_03 string and draws it at the screen's horizontal
    	// centre.
    	m_seafood.m_paint.setTextSize(24);
    	m_seafood.m_paint.setColor(Color.rgb(0x75, 0x75, 0x75));
    	m_seafood.m_paint.setTextAlign(Paint.Align.CENTER);
    	m_seafood.m_paint.setFakeBoldText(true);
    	String str = m_seafood.m_res.getString(R.string.levelup_03, m_seafood.m_userMgr.m_userInfo.getLevel());
    	m_seafood.m_graphics.drawString(str, Cappuccino.SCREEN_WIDTH / 2, dy + 460/2, 24, 350,  m_seafood.m_paint);
		
		m_seafood.m_particle.drawParticle();
	}

	@Override
	public boolean handleTouchEvent(MotionEvent ev) {
		boolean ret = false;
		switch(m_nStatus) {
		case STATUS_LEVELUP:
			// m_cancelBtn exists only after drawLevelUp has run, and drawing is skipped while
			// m_bPopup is set.
			if(m_cancelBtn.checkTouchEvent(ev)) {
				ret = true;
			}
			break;
		}
		return ret;
	}
	
	IQtButton m_iPopupBtn = new IQtButton() {

		@Override
		public boolean onButtonClicked(int nBtnId) {
			// button 0 of the alert closes the level-up popup
			if(nBtnId == 0) {
				onLevelUpButtonClicked(BTN_CANCEL);
			}
			return true;
		}
		
	};

}
