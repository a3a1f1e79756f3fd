/*
 * Shows a centred popup for one pet from the shop manager's pet list: its name, face, animated
 * sprite, time left, level stars and a clipped experience bar. While m_myShop.m_isPetPopAnimate is
 * set, UpdateGame draws the open or close animation through PopupManager; otherwise it draws the
 * static popup. Closing, either by the close button or when the time runs out, clears m_isOpen and
 * restarts the animation, and when the ratio reaches zero during a close the popup removes itself
 * from m_myShop. Init must run before the first frame, because it sets the position, the pet info
 * and the close button.
 */
package com.mivevo.cappuccino.status;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.common.NumberManager;
import com.mivevo.cappuccino.PopupManager;
import com.mivevo.cappuccino.R;
import com.mivevo.cappuccino.vo.shop.PetInfo;
import com.mivevo.common.IQtButton;
import com.mivevo.common.QtButton;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;

public class PetPopup implements IGameScreen
{
	Cappuccino m_seafood;
	NumberManager m_numMgr;
	CSprite m_sprite;
	PopupManager m_popupMgr;
	
	Bitmap m_backImg;
	Bitmap m_labelImg;
	/**
	 * True while the popup is opening or shown; popupClose sets it false, so the next animation
	 * that finishes removes the popup.
	 */
	boolean m_isOpen = true;	
	/**
	 * Animation progress that drawPopupAnimate returns each frame and takes back on the next; a
	 * value of exactly 0 ends the current animation.
	 */
	float m_popupRatio;

	final int BTN_CLOSE = 1;
	QtButton m_closeBtn;	
		
	int m_posX, m_posY;
	PetInfo m_petInfo;
	
	MyShop m_myShop;
	int m_idx;
	int m_remainSec;
	
	
	public PetPopup(Cappuccino seafood, int idx)
	{
		m_seafood = seafood;
		m_myShop = seafood.m_myShop;
		m_idx = idx;
		m_numMgr = NumberManager.getInstance(seafood, seafood.m_resource);
		m_popupMgr = PopupManager.getInstance(seafood, m_seafood.m_resource);
	}
	
	
	void popupClose()
	{
		m_isOpen = false;
		m_myShop.m_isPetPopAnimate = true;		
	}	
	
	@Override
	public boolean Init()
	{
		m_backImg = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07COOK_COOK_POP_BACK03");
		// Centres the background image, so an 800x480 screen with a 400x300 image gives (200, 90).
		m_posX = Cappuccino.SCREEN_WIDTH/2 - m_backImg.getWidth()/2;
		m_posY = Cappuccino.SCREEN_HEIGHT/2 - m_backImg.getHeight()/2;
		
		m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
		m_petInfo = m_seafood.m_userMgr.m_shopMgr.m_petInfoList.get(m_idx);
		
		initButtons();
		
		return false;
	}	

	@Override
	public boolean ProcessGame()
	{
		return false;
	}

	@Override
	public boolean UpdateGame()
	{
		if( !m_seafood.m_bPopup )
			m_seafood.m_graphics.fillScreen(Color.BLACK, 70);

		if(m_myShop.m_isPetPopAnimate)
			drawCookAnimation();
		else
			drawPopup();
		return false;
	}

	private void initButtons()
	{
		m_closeBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(m_posX+305, m_posY-8), "01MD_MD_00X", BTN_CLOSE, new IQtButton()
		{
			@Override
			public boolean onButtonClicked(int nBtnId)
			{
				m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
				popupClose();
				return false;
			}
		});
	}	
	
	private void drawCookAnimation()
	{
		Rect rc = new Rect(0, 0, Cappuccino.SCREEN_WIDTH, Cappuccino.SCREEN_HEIGHT);
		Bitmap bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07COOK_COOK_POP_BACK03");
		m_popupRatio = m_popupMgr.drawPopupAnimate(bitmap, m_popupRatio, m_isOpen, PopupManager.POP_FROM_CENTER, rc, m_seafood.m_canvas);
		
		// A ratio of 0 means the animation has finished: after an open, the static popup is drawn
		// from the next frame on; after a close, the owner's flag and reference are cleared.
		if(m_popupRatio == 0.f)
		{
			m_myShop.m_isPetPopAnimate = false;
			if( m_isOpen==false )
			{
				m_myShop.m_bPetPopup = false;
				m_myShop.m_petPopup = null;
			}
		}
	}
	
	private void drawPopup()
	{
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_POP_BACK03", m_posX, m_posY);
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_BOOK_STAR02", m_posX+95, m_posY+213);
		m_closeBtn.draw();
		
		//팝업 라벨
		if(m_seafood.m_userMgr.m_floor == 2)
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "03CHA_CHA_PET_TXT02", m_posX+20, m_posY-23);
		else
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "03CHA_CHA_PET_TXT0"+(m_petInfo.id+1), m_posX+20, m_posY-23);
		
		//팻 애니메이션
		String prefix = "";
		// Floor 2 uses the WK_ variants of the pet sprite and the face image.
		if(m_seafood.m_userMgr.m_floor == 2)
			prefix = "WK_";
		// The sprite is loaded once and then kept for as long as the popup lives.
		if(m_sprite==null)
			m_sprite = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "PET0"+(m_petInfo.id+1)+"_F_"+prefix+"PET0"+(m_petInfo.id+1)+"_F_ACT00", -1, 0);
		
		// Centres the sprite horizontally on m_posX + 195 using the width of its frame.
		m_seafood.m_sprite.DrawSprite(m_seafood.m_resource, m_sprite, m_posX+195-m_sprite.sprHeader.nWidth/2, m_posY+143, 0);
		
		//팻 아이콘
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "03CHA_"+prefix+"CHA_PET_FACE0"+(m_petInfo.id+1), m_posX+79, m_posY+18);
		
		
		//팻 이름
		m_seafood.m_graphics.drawBorderedString(m_posX+m_backImg.getWidth()/2+10, m_posY+52, m_petInfo.name, m_seafood.m_canvas,
				 					Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 22, Paint.Align.CENTER);
		
		//타이머
		int remainSec = (int)(m_petInfo.buyTime - m_seafood.m_userMgr.getServerTimeMillis())/1000;
		// remainSec is the whole number of seconds left until buyTime on server time, and at zero
		// or below the popup starts closing itself.
		if(remainSec<=0)
			popupClose();
		else if(remainSec<3600)
		{
			// Under an hour it shows minutes and seconds, so 754 s gives 12 min 34 s.
			int min = remainSec/60;
			int sec = remainSec - min*60;
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_POP_TEXTM", m_posX+216+12, m_posY+113-10, 0, m_seafood.m_canvas);
			m_numMgr.drawNumber(65, m_posX+190+12, m_posY+99-10, min, m_seafood.m_canvas, 2);
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_POP_TEXTS", m_posX+298+12, m_posY+113-10, 0, m_seafood.m_canvas);
			m_numMgr.drawNumber(65, m_posX+272+12, m_posY+99-10, sec, m_seafood.m_canvas, 2);
		}
		else
		{
			// From one hour up it shows hours and minutes without seconds, so 7384 s gives 2 h 3
			// min.
			int hour = remainSec/3600;
			int min = (remainSec - hour*3600)/60;			
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_POP_TEXTH", m_posX+216+12, m_posY+113-10, 0, m_seafood.m_canvas);
			m_numMgr.drawNumber(65, m_posX+190+12, m_posY+99-10, hour, m_seafood.m_canvas, 2);
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_POP_TEXTM", m_posX+298+12, m_posY+113-10, 0, m_seafood.m_canvas);
			m_numMgr.drawNumber(65, m_posX+272+12, m_posY+99-10, min, m_seafood.m_canvas, 2);
		}
		
		//스킬
		m_seafood.m_graphics.drawBorderedString(m_posX+260, m_posY+150, m_seafood.m_res.getString(R.string.cookPopup_21), m_seafood.m_canvas,
				 					Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 22, Paint.Align.CENTER);
		
		
		Bitmap starImg = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07COOK_COOK_SEL03_04");
		Bitmap skillfulBar = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07COOK_COOK_SEL04");
		
		//별
		switch(m_petInfo.lv)
		{
		// The cases fall through, so level 3 draws three stars, level 2 draws two, level 1 draws
		// one and any other level draws none.
		case 3:
			m_seafood.m_graphics.DrawBitmap(starImg, m_posX+174, m_posY+216);
		case 2:
			m_seafood.m_graphics.DrawBitmap(starImg, m_posX+155, m_posY+216);
		case 1:
			m_seafood.m_graphics.DrawBitmap(starImg, m_posX+136, m_posY+216);
		}
		
		//스킬바
		int splitWidth;
		// Above level 2 the bar is full; otherwise its width is exp as a share of expTable[lv]
		// over 164 pixels, so exp 30 of 120 gives 41.
		if(m_petInfo.lv>2)	//3레벨일때
			splitWidth = 164;
		else
			splitWidth = (int) (164/(float)m_petInfo.expTable[m_petInfo.lv]*m_petInfo.exp);
		
		// save and restore bracket the clip, so only this bar is cut to splitWidth and drawing
		// after it is not clipped.
		m_seafood.m_canvas.save();
		m_seafood.m_canvas.clipRect(new Rect(m_posX+100, m_posY+238, m_posX+100+splitWidth, m_posY+238+skillfulBar.getHeight()));
 		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_SEL04", m_posX+100, m_posY+238);
 		m_seafood.m_canvas.restore();
 		
		//닫기 버튼
 		m_closeBtn.draw();
 		
	}	
	
	@Override
	public boolean handleTouchEvent(MotionEvent event)
	{
		// The close button ignores touches during the animation, and the event is never reported
		// as consumed.
		if(!m_myShop.m_isPetPopAnimate)
			m_closeBtn.checkTouchEvent(event);
		
		return false;
	}

}
