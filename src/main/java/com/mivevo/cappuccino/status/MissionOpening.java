/*
 * Shows the mission opening panel over a darkened screen, or a web view popup in its place while
 * m_bWebViewPopup is set. Init(boolean) records whether this is the first opening, which decides
 * between a single start image and level-specific mission entries. UpdateGame draws whichever of
 * the two is active, and handleTouchEvent routes touches to it. Pressing next either starts the
 * mission screen or, on floor 2, shows an alert. Exit then marks the opening as seen and drops the
 * sprite and button.
 */
package com.mivevo.cappuccino.status;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.Constants;
import com.mivevo.cappuccino.R;
import com.mivevo.cappuccino.vo.MissionInfo;
import com.mivevo.common.IQtButton;
import com.mivevo.common.IWebViewPopup;
import com.mivevo.common.QtButton;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;

public class MissionOpening implements IGameScreen, IQtButton {
	public static final int BTN_NEXT = 0;
	/**
	 * While true, drawing and touches go to the web view popup instead of the panel; the popup's
	 * close and back callbacks clear it.
	 */
	boolean m_bWebViewPopup;
	boolean m_bFirst;
	Cappuccino m_seafood;
	CSprite m_openingSpr;
	QtButton m_nextBtn;
	
	WebViewPopup m_webviewPopup;
	public MissionOpening(Cappuccino seafood) {
		m_seafood = seafood;
	}

	@Override
	public boolean onButtonClicked(int nBtnId) {
		m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
		
		switch (nBtnId) {
		case BTN_NEXT:
			// The opening flag is cleared on both branches, before the floor check.
			m_seafood.m_myShop.m_bMissionOpening = false;
			// On floor 2 only an alert is shown, and no mission screen is started.
			if(m_seafood.m_userMgr.m_floor == 2) {
				m_seafood.showAlert(m_seafood.m_res.getString(R.string.mission_15));
			} else {
				m_seafood.m_myShop.m_bMission = true;
				if(m_seafood.m_mission == null)
					m_seafood.m_mission = new Mission(m_seafood);
				// m_nNew is set after Init(1) so Init cannot overwrite it: 2 on a first opening, 1
				// otherwise.
				m_seafood.m_mission.Init(1);
				if(m_bFirst)
					m_seafood.m_mission.m_nNew = 2;
				else
					m_seafood.m_mission.m_nNew = 1;
			}
			// Exit runs on both branches, so the opening is marked seen even when only the alert
			// was shown.
			Exit();
			break;
		default:
			break;
		}
		
		return false;
	}

	@Override
	public boolean Init() {
		
		return false;
	}

	public void InitWebview() {
		m_bWebViewPopup = true;
		
		// The popup instance is fetched once and reused on later calls.
		if(m_webviewPopup == null)
			m_webviewPopup = WebViewPopup.getInstance(m_seafood);
		m_webviewPopup.setType(0);
		
		String strUrl;
		boolean bBackBtn = false;
		// Index 0 of SOCIAL_INFO_URL is used when the language is "ko", and index 1 for any other
		// language.
		if(m_seafood.m_lang.equals("ko"))
			strUrl = Constants.SOCIAL_INFO_URL[0];
		else
			strUrl = Constants.SOCIAL_INFO_URL[1];
		
		// The page opens without a back button. Close returns true and back returns false, and
		// both clear m_bWebViewPopup so the panel is drawn again on the next frame.
		m_webviewPopup.Init(m_seafood.m_res.getString(R.string.help_14), strUrl, bBackBtn, new IWebViewPopup() {
			
			@Override
			public boolean onWebViewPopupClose() {
				m_bWebViewPopup = false;
				return true;
			}

			@Override
			public boolean onWebViewPopupBack() {
				m_bWebViewPopup = false;
				return false;
			}
		});
		
	}
	
	/**
	 * Must be called before the panel is drawn, since drawOpening branches on m_bFirst.
	 */
	public boolean Init(boolean bFirst) {
		m_bFirst = bFirst;
		
		return false;
	}
	
	void Exit() {
		// Storing 1 in the user info records that the opening was seen; nulling the sprite and
		// button makes a later drawOpening rebuild them.
		m_seafood.m_userMgr.m_userInfo.m_missionOpening = 1;
		m_seafood.m_sprite.DeleteSprite(m_openingSpr);
		m_openingSpr = null;
		m_nextBtn = null;
	}

	@Override
	public boolean ProcessGame() {
		return false;
	}

	@Override
	public boolean UpdateGame() {
		// Darkens whatever lies beneath with a black fill before the popup or panel is drawn on
		// top.
		m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
		
		if(m_bWebViewPopup && m_webviewPopup != null) {
			m_webviewPopup.UpdateGame();
		} else {
			
			drawOpening();
		}
		return false;
	}
	
	void drawOpening() {
		Bitmap bitmap;
		// These offsets center the 800x480 panel layout on the screen, the same way as the other
		// status screens.
		int ex = (Cappuccino.SCREEN_WIDTH - 800)/2;
		int ey = (Cappuccino.SCREEN_HEIGHT - 480)/2;
		
		if(m_openingSpr == null) {
			m_openingSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "00COM_00COM_MIS_OPEN", 0, 0);
		}
		
		// Layer 2 is drawn after layer 1, so it sits on top.
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_openingSpr, 1, ex, ey, 0);

		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_openingSpr, 2, ex, ey, 0);
		
		if(m_bFirst) {
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07QUE_QUE_MISSION_START", 300+ex, 163+ey);
		} else {
			
			// Text is drawn at size 20, black and centered, so each mission name is centered on x
			// = 400+ex, the same x its image is drawn at.
			m_seafood.m_paint.setFakeBoldText(false);
			m_seafood.m_paint.setTextSize(20);
			m_seafood.m_paint.setColor(Color.rgb(0, 0, 0));
			m_seafood.m_paint.setTextAlign(Paint.Align.CENTER);
			
			// This path needs m_seafood.m_mission to exist, with its guide list long enough for
			// the player's level.
			MissionInfo missionInfo;
			// Each level from 3 to 15 shows one or two guide missions, taking list entries in
			// order. Levels 3 to 6 use indices 0 to 3, levels 7 and 8 use 4-5 and 6-7, level 9
			// uses 8, and levels 10 to 12 use the pairs from 9 to 14. Level 13 uses 15, and levels
			// 14 and 15 use 16-17 and 18-19. Any other level draws no entry.
			switch(m_seafood.m_userMgr.m_userInfo.getLevel()) {
			case 3:
				bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07QUE_QUE_MISSION_START01");
				// A single entry is drawn at y 220+ey, with its name 105 pixels lower.
				m_seafood.m_graphics.DrawBitmap(bitmap, 400+ex, 220+ey, 128,m_seafood.m_canvas);
				missionInfo = m_seafood.m_mission.m_cafeGuideMissionList.get(0);
				m_seafood.m_graphics.drawText(missionInfo.m_name, 400+ex, 220+105+ey, m_seafood.m_paint);
				
				break;
			case 4:
				bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07QUE_QUE_MISSION_START02");
				m_seafood.m_graphics.DrawBitmap(bitmap, 400+ex, 220+ey, 128,m_seafood.m_canvas);
				missionInfo = m_seafood.m_mission.m_cafeGuideMissionList.get(1);
				m_seafood.m_graphics.drawText(missionInfo.m_name, 400+ex, 220+105+ey, m_seafood.m_paint);
				
				break;
			case 5:
				bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07QUE_QUE_MISSION_START03");
				m_seafood.m_graphics.DrawBitmap(bitmap, 400+ex, 220+ey, 128,m_seafood.m_canvas);
				missionInfo = m_seafood.m_mission.m_cafeGuideMissionList.get(2);
				m_seafood.m_graphics.drawText(missionInfo.m_name, 400+ex, 220+105+ey, m_seafood.m_paint);
				
				break;
			case 6:
				bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07QUE_QUE_MISSION_START04");
				m_seafood.m_graphics.DrawBitmap(bitmap, 400+ex, 220+ey, 128,m_seafood.m_canvas);
				missionInfo = m_seafood.m_mission.m_cafeGuideMissionList.get(3);
				m_seafood.m_graphics.drawText(missionInfo.m_name, 400+ex, 220+105+ey, m_seafood.m_paint);
				
				break;
			case 7:
				bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07QUE_QUE_MISSION_START05");
				// Two-entry levels use y 165 and 275. For example, level 7 draws START05 with
				// entry 4 at 165+ey and START06 with entry 5 at 275+ey, each name 105 pixels below
				// its image.
				m_seafood.m_graphics.DrawBitmap(bitmap, 400+ex, 165+ey,128, m_seafood.m_canvas);
				missionInfo = m_seafood.m_mission.m_cafeGuideMissionList.get(4);
				m_seafood.m_graphics.drawText(missionInfo.m_name, 400+ex, 165+105+ey, m_seafood.m_paint);
				
				bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07QUE_QUE_MISSION_START06");
				m_seafood.m_graphics.DrawBitmap(bitmap, 400+ex, 275+ey, 128,m_seafood.m_canvas);
				MissionInfo missionInfo1 = m_seafood.m_mission.m_cafeGuideMissionList.get(5);
				m_seafood.m_graphics.drawText(missionInfo1.m_name, 400+ex, 275+105+ey, m_seafood.m_paint);
				
				break;
			case 8:
				bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07QUE_QUE_MISSION_START07");
				m_seafood.m_graphics.DrawBitmap(bitmap, 400+ex, 165+ey,128, m_seafood.m_canvas);
				missionInfo = m_seafood.m_mission.m_cafeGuideMissionList.get(6);
				m_seafood.m_graphics.drawText(missionInfo.m_name, 400+ex, 165+105+ey, m_seafood.m_paint);
				
				bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07QUE_QUE_MISSION_START08");
				m_seafood.m_graphics.DrawBitmap(bitmap, 400+ex, 275+ey, 128,m_seafood.m_canvas);
				missionInfo1 = m_seafood.m_mission.m_cafeGuideMissionList.get(7);
				m_seafood.m_graphics.drawText(missionInfo1.m_name, 400+ex, 275+105+ey, m_seafood.m_paint);
				
				break;
			case 9:
				bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07QUE_QUE_MISSION_START09");
				m_seafood.m_graphics.DrawBitmap(bitmap, 400+ex, 220+ey, 128,m_seafood.m_canvas);
				missionInfo = m_seafood.m_mission.m_cafeGuideMissionList.get(8);
				m_seafood.m_graphics.drawText(missionInfo.m_name, 400+ex, 220+105+ey, m_seafood.m_paint);
				
				break;
			case 10:
				bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07QUE_QUE_MISSION_START10");
				m_seafood.m_graphics.DrawBitmap(bitmap, 400+ex, 165+ey,128, m_seafood.m_canvas);
				missionInfo = m_seafood.m_mission.m_cafeGuideMissionList.get(9);
				m_seafood.m_graphics.drawText(missionInfo.m_name, 400+ex, 165+105+ey, m_seafood.m_paint);
				
				bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07QUE_QUE_MISSION_START11");
				m_seafood.m_graphics.DrawBitmap(bitmap, 400+ex, 275+ey, 128,m_seafood.m_canvas);
				missionInfo1 = m_seafood.m_mission.m_cafeGuideMissionList.get(10);
				m_seafood.m_graphics.drawText(missionInfo1.m_name, 400+ex, 275+105+ey, m_seafood.m_paint);
				
				break;
			case 11:
				bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07QUE_QUE_MISSION_START12");
				m_seafood.m_graphics.DrawBitmap(bitmap, 400+ex, 165+ey,128, m_seafood.m_canvas);
				missionInfo = m_seafood.m_mission.m_cafeGuideMissionList.get(11);
				m_seafood.m_graphics.drawText(missionInfo.m_name, 400+ex, 165+105+ey, m_seafood.m_paint);
				
				bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07QUE_QUE_MISSION_START13");
				m_seafood.m_graphics.DrawBitmap(bitmap, 400+ex, 275+ey, 128,m_seafood.m_canvas);
				missionInfo1 = m_seafood.m_mission.m_cafeGuideMissionList.get(12);
				m_seafood.m_graphics.drawText(missionInfo1.m_name, 400+ex, 275+105+ey, m_seafood.m_paint);
				
				break;
			case 12:
				bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07QUE_QUE_MISSION_START14");
				m_seafood.m_graphics.DrawBitmap(bitmap, 400+ex, 165+ey,128, m_seafood.m_canvas);
				missionInfo = m_seafood.m_mission.m_cafeGuideMissionList.get(13);
				m_seafood.m_graphics.drawText(missionInfo.m_name, 400+ex, 165+105+ey, m_seafood.m_paint);
				
				bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07QUE_QUE_MISSION_START15");
				m_seafood.m_graphics.DrawBitmap(bitmap, 400+ex, 275+ey, 128,m_seafood.m_canvas);
				missionInfo1 = m_seafood.m_mission.m_cafeGuideMissionList.get(14);
				m_seafood.m_graphics.drawText(missionInfo1.m_name, 400+ex, 275+105+ey, m_seafood.m_paint);
				
				break;
			case 13:
				bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07QUE_QUE_MISSION_START16");
				m_seafood.m_graphics.DrawBitmap(bitmap, 400+ex, 220+ey, 128,m_seafood.m_canvas);
				missionInfo = m_seafood.m_mission.m_cafeGuideMissionList.get(15);
				m_seafood.m_graphics.drawText(missionInfo.m_name, 400+ex, 220+105+ey, m_seafood.m_paint);
				
				break;
			case 14:
				bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07QUE_QUE_MISSION_START17");
				m_seafood.m_graphics.DrawBitmap(bitmap, 400+ex, 165+ey,128, m_seafood.m_canvas);
				missionInfo = m_seafood.m_mission.m_cafeGuideMissionList.get(16);
				m_seafood.m_graphics.drawText(missionInfo.m_name, 400+ex, 165+105+ey, m_seafood.m_paint);
				
				bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07QUE_QUE_MISSION_START18");
				m_seafood.m_graphics.DrawBitmap(bitmap, 400+ex, 275+ey, 128,m_seafood.m_canvas);
				missionInfo1 = m_seafood.m_mission.m_cafeGuideMissionList.get(17);
				m_seafood.m_graphics.drawText(missionInfo1.m_name, 400+ex, 275+105+ey, m_seafood.m_paint);
				
				break;
			case 15:
				bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07QUE_QUE_MISSION_START19");
				m_seafood.m_graphics.DrawBitmap(bitmap, 400+ex, 165+ey,128, m_seafood.m_canvas);
				missionInfo = m_seafood.m_mission.m_cafeGuideMissionList.get(18);
				m_seafood.m_graphics.drawText(missionInfo.m_name, 400+ex, 165+105+ey, m_seafood.m_paint);
				
				bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07QUE_QUE_MISSION_START20");
				m_seafood.m_graphics.DrawBitmap(bitmap, 400+ex, 275+ey, 128,m_seafood.m_canvas);
				missionInfo1 = m_seafood.m_mission.m_cafeGuideMissionList.get(19);
				m_seafood.m_graphics.drawText(missionInfo1.m_name, 400+ex, 275+105+ey, m_seafood.m_paint);
				
				break;
			default:
				
				break;
			}
		}
		
		// The next button is created once per opening, at 552+ex, 368+ey, with this screen as its
		// click listener.
		if(m_nextBtn == null) {
			m_nextBtn = new QtButton(m_seafood,  m_seafood.m_resource, new Point(552+ex, 368+ey),
					"00COM_COM_TUTORIAL_NEXT", BTN_NEXT, this);
		}
		m_nextBtn.draw();
		
		// Particles are drawn last, so they appear over the panel and the button.
		m_seafood.m_particle.drawParticle();
	}
	
	@Override
	public boolean handleTouchEvent(MotionEvent motionEvent) {
		
		if(m_bWebViewPopup && m_webviewPopup != null) {
			return m_webviewPopup.handleTouchEvent(motionEvent);
		} else {
			// Relies on drawOpening having run at least once, because until then m_nextBtn is
			// still null.
			return m_nextBtn.checkTouchEvent(motionEvent);
		}
	}

}
