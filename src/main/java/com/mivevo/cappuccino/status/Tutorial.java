/*
 * Runs a chapter-by-chapter tutorial popup and tracks the player's progress through it. Progress
 * lives in two user-info fields: m_tutorial is the current chapter index, and m_tutorialStatus is
 * the goal progress for that chapter. Init opens the popup, and UpdateGame then draws each frame:
 * first the open animation through PopupManager, then the paged tutorial body, then the close
 * animation, after which Exit frees the graphics. Touches reach the buttons through
 * handleTouchEvent, and the buttons call back into onButtonClicked to turn pages or to complete a
 * chapter and pay its reward. checkComplete(int) records a game action against the current
 * chapter's goal.
 */
package com.mivevo.cappuccino.status;

import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.common.NumberManager;
import com.mivevo.cappuccino.PopupManager;
import com.mivevo.cappuccino.R;
import com.mivevo.common.IQtButton;
import com.mivevo.common.QtButton;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;

import java.util.ArrayList;
import java.util.List;

public class Tutorial implements IGameScreen, IQtButton{	
	
	/**
	 * Shared game object used for user data, sound, sprites, resources, paint and canvas; every
	 * method reaches the game state through it.
	 */
	Cappuccino m_seafood;
	
	/**
	 * Popup phase, one of STATUS_POPUP_OPEN, STATUS_TUTORIAL or STATUS_POPUP_CLOSE; UpdateGame
	 * dispatches on it.
	 */
	int m_nStatus;
	PopupManager m_popupMgr;
	/**
	 * Animation progress handed to PopupManager and replaced by its return value each frame; it is
	 * reset to 0 before opening and before closing.
	 */
	float m_popupRatio;
	CSprite m_sprTutorial;
	/**
	 * Zero-based page within the current chapter, kept in the range 0 to m_nMaxPage-1 by the prev
	 * and next buttons.
	 */
	int m_nPage;
	int m_nMaxPage;
	/**
	 * Page count per chapter, indexed by m_tutorial. It has eight entries, so index 7
	 * (MAX_CHAPTER, reached once all seven chapters are done) is the four-page epilogue. For
	 * example, chapter 0 has 3 pages: the prologue, an explanation page and the goal page.
	 */
	int[] MAX_PAGE = {3,2,2,2,2,2,2,4};
	/**
	 * Number of playable chapters; m_tutorial equal to this value means the tutorial is finished
	 * and the epilogue is shown.
	 */
	final int MAX_CHAPTER = 7;
	int m_nCursor;
	QtButton m_closeBtn;
	QtButton m_prevBtn;
	QtButton m_nextBtn;
	QtButton m_completeBtn;
	/**
	 * One reward per playable chapter, indexed by m_tutorial 0 to 6; there is no entry for index
	 * 7.
	 */
	List<Reward> m_rewardList = new ArrayList<Reward>();
	
	public Tutorial(Cappuccino seafood){
		m_seafood = seafood;
		initRewardList();
	}
	
	/**
	 * Builds the seven chapter rewards in chapter order, so list position must equal chapter
	 * index; later chapters pay more.
	 */
	void initRewardList(){
		m_rewardList = new ArrayList<Reward>();
		m_rewardList.add(new Reward(50,200,1));
		m_rewardList.add(new Reward(50,200,1));
		m_rewardList.add(new Reward(100,300,2));
		m_rewardList.add(new Reward(100,300,2));
		m_rewardList.add(new Reward(100,400,3));
		m_rewardList.add(new Reward(100,400,3));
		m_rewardList.add(new Reward(100,700,4));
	}
	
	/**
	 * True once the chapter counter has reached or passed MAX_CHAPTER.
	 */
	public boolean isFinished(){
		return m_seafood.m_userMgr.m_userInfo.m_tutorial >= MAX_CHAPTER ? true : false;
	}

	/**
	 * Button ids passed to each QtButton and received back in onButtonClicked.
	 */
	static final int BTN_TUTORIAL_CLOSE 	= 0;
	static final int BTN_TUTORIAL_PREV 		= 1;
	static final int BTN_TUTORIAL_NEXT 		= 2;
	static final int BTN_TUTORIAL_COMPLETE	= 3;	

	@Override
	public boolean onButtonClicked(int nBtnId) {
		switch(nBtnId){
		case BTN_TUTORIAL_CLOSE:
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
			// Resetting the ratio restarts the popup animation, now running in the closing
			// direction, and Exit runs when that animation ends.
			m_popupRatio = 0;
			m_nStatus = STATUS_POPUP_CLOSE;
			return true;
		case BTN_TUTORIAL_PREV:
			// Page turns are clamped, so a press at either end does nothing and plays no sound.
			if(m_nPage > 0){
				m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
				m_nPage--;
			}
			break;
		case BTN_TUTORIAL_NEXT:
			if(m_nPage < m_nMaxPage-1){
				m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
				m_nPage++;
			}
			break;
		case BTN_TUTORIAL_COMPLETE:
		{
			m_seafood.m_sound.PlayEffect(R.raw.mission_complete, false);
			m_rewardList = null;
			initRewardList();
			// The reward is read before m_tutorial is incremented, so completing chapter 2 pays
			// the third list entry and then moves the player to chapter 3.
			Reward reward = m_rewardList.get(m_seafood.m_userMgr.m_userInfo.m_tutorial);
			m_seafood.m_userMgr.m_userInfo.m_tutorial++;
			// Goal progress restarts at 0 for the next chapter, which disables its complete button
			// until checkComplete(int) records the new goal.
			m_seafood.m_userMgr.m_userInfo.m_tutorialStatus = 0;
			// reward
			m_seafood.m_userMgr.addGariby(reward.m_gariby);
			m_seafood.m_userMgr.addGold(reward.m_gold);
			int nLevelUp = m_seafood.m_userMgr.addExpAndCheckLevelUp(reward.m_exp);
			if(nLevelUp > 0){
				// Level Up Notice
				m_seafood.m_myShop.InitLevelUpPopup();
			}
			m_nPage = 0;
			// After the last chapter (6), m_tutorial becomes 7 and MAX_PAGE[7] = 4 opens the
			// epilogue pages in the same popup.
			m_nMaxPage = MAX_PAGE[m_seafood.m_userMgr.m_userInfo.m_tutorial];
			// Dropping the button makes drawTutorial rebuild it the next time a chapter's last
			// page is shown.
			m_completeBtn = null;
			break;
		}
		}
		return false;
	}
	
	/**
	 * Opens the popup for the current chapter; with bComplete true it starts on the last (goal)
	 * page, for example page 2 of chapter 0's three pages.
	 */
	public boolean Init(boolean bComplete){
		m_popupRatio = 0;
		m_nStatus = STATUS_POPUP_OPEN;
		m_nMaxPage = MAX_PAGE[m_seafood.m_userMgr.m_userInfo.m_tutorial];
		if(bComplete)
			m_nPage = m_nMaxPage -1;
		else m_nPage = 0;
		return false;
	}

	@Override
	public boolean Init() {
		m_popupRatio = 0;
		m_nStatus = STATUS_POPUP_OPEN;
		m_nPage = 0;
		m_nMaxPage = MAX_PAGE[m_seafood.m_userMgr.m_userInfo.m_tutorial];				
		m_nCursor = 0;
		return false;
	}	

	/**
	 * Runs when the close animation ends. It clears the shop's tutorial flag, deletes the sprite
	 * and nulls every button so the next opening recreates them.
	 */
	void Exit(){
		m_seafood.m_myShop.m_bTutorial = false;
		m_seafood.m_sprite.DeleteSprite(m_sprTutorial);
		m_sprTutorial = null;
		m_closeBtn = null;
		m_prevBtn = null;
		m_nextBtn = null;
		m_completeBtn = null;
		int idx1 = m_seafood.m_resource.m_imagemap.get("00COM_COM_TUTORIAL_IMG01");
		int idx2 = m_seafood.m_resource.m_imagemap.get("00COM_COM_TUTORIAL_TXT");
		// Frees every image whose index lies between the first tutorial image and the tutorial
		// text image, inclusive, so this relies on the tutorial images being numbered contiguously
		// in the image map.
		for(int i=idx1;i<=idx2;i++){
			m_seafood.m_sprite.FreeImage(m_seafood.m_resource, i);
		}
		// Once all chapters are done, closing the popup leads straight into the mission opening
		// and its web view.
		if(isFinished()){
			m_seafood.m_myShop.InitMissionOpening(false);
			m_seafood.m_myShop.m_missionOpening.InitWebview();
		}
	}
	
	/**
	 * Reports whether the current chapter's goal is met without changing anything. Chapters 2 and
	 * 3 need both goal bits (0x01 | 0x10 = 17); every other chapter needs status exactly 1.
	 */
	public boolean checkComplete(){
		
		boolean bresult = false;
		if(m_seafood.m_userMgr.m_userInfo.m_tutorial == 2 || m_seafood.m_userMgr.m_userInfo.m_tutorial == 3){
			if(m_seafood.m_userMgr.m_userInfo.m_tutorialStatus == 17)
				bresult = true;
		}else{
			if(m_seafood.m_userMgr.m_userInfo.m_tutorialStatus == 1)
				bresult = true;
		}		
		
		return bresult;
	}
	
	/**
	 * Records a game action of type nType. Only the chapter that owns that action type advances,
	 * and the result is true when that chapter's goal is met after recording. A true result also
	 * raises the shop's tutorial popup flag.
	 */
	public boolean checkComplete(int nType){
		boolean bresult = false;
		
		switch(nType){
		// Single-action chapters (0, 1, 4, 5 and 6) complete on the first matching action by
		// setting the status to 1; repeating the action returns true again.
		case TYPE_ESPRESSO:
			if(m_seafood.m_userMgr.m_userInfo.m_tutorial == 0){
				bresult = true;
				m_seafood.m_userMgr.m_userInfo.m_tutorialStatus = 1;
			}				
			break;
		case TYPE_SERVING:
			if(m_seafood.m_userMgr.m_userInfo.m_tutorial == 1){
				bresult = true;
				m_seafood.m_userMgr.m_userInfo.m_tutorialStatus = 1;
			}
			break;
		// Chapters 2 and 3 need two separate actions that set bit 0x01 and bit 0x10, in either
		// order. For example, a table action sets 1 and a chair action then sets 0x10, making 17,
		// and only then does the method return true.
		case TYPE_TABLE_DECO:
			if(m_seafood.m_userMgr.m_userInfo.m_tutorial == 2){
				if(0 == (m_seafood.m_userMgr.m_userInfo.m_tutorialStatus & 1)){
					m_seafood.m_userMgr.m_userInfo.m_tutorialStatus |= 1;
				}
				if(17 == (m_seafood.m_userMgr.m_userInfo.m_tutorialStatus & 17))
					bresult = true;
			}
			break;
		case TYPE_CHAIR_DECO:
			if(m_seafood.m_userMgr.m_userInfo.m_tutorial == 2){
				if(0 == (m_seafood.m_userMgr.m_userInfo.m_tutorialStatus & 0x10)){
					m_seafood.m_userMgr.m_userInfo.m_tutorialStatus |= 0x10;
				}
				if(17 == (m_seafood.m_userMgr.m_userInfo.m_tutorialStatus & 17))
					bresult = true;
			}
			break;
		case TYPE_CHEF_HIRE:
			if(m_seafood.m_userMgr.m_userInfo.m_tutorial == 3){
				if(0 == (m_seafood.m_userMgr.m_userInfo.m_tutorialStatus & 1)){
					m_seafood.m_userMgr.m_userInfo.m_tutorialStatus |= 1;
				}
				if(17 == (m_seafood.m_userMgr.m_userInfo.m_tutorialStatus & 17))
					bresult = true;
			}
			break;
		case TYPE_WAITER_HIRE:
			if(m_seafood.m_userMgr.m_userInfo.m_tutorial == 3){
				if(0 == (m_seafood.m_userMgr.m_userInfo.m_tutorialStatus & 0x10)){
					m_seafood.m_userMgr.m_userInfo.m_tutorialStatus |= 0x10;
				}
				if(17 == (m_seafood.m_userMgr.m_userInfo.m_tutorialStatus & 17))
					bresult = true;
			}
			break;
		case TYPE_CHEF_HAT:
			if(m_seafood.m_userMgr.m_userInfo.m_tutorial == 4){
				bresult = true;
				m_seafood.m_userMgr.m_userInfo.m_tutorialStatus = 1;		
			}
			break;
		case TYPE_TIP:
			if(m_seafood.m_userMgr.m_userInfo.m_tutorial == 5){
				bresult = true;
				m_seafood.m_userMgr.m_userInfo.m_tutorialStatus = 1;		
			}
			break;
		case TYPE_INVITE:
			if(m_seafood.m_userMgr.m_userInfo.m_tutorial == 6){
				bresult = true;
				m_seafood.m_userMgr.m_userInfo.m_tutorialStatus = 1;		
			}
			break;
		}	
		
		if(bresult)
			m_seafood.m_myShop.m_bTutorialPopup = true;		
		
		return bresult;
	}
	
	/**
	 * Asks the user manager to update, with both the background and the delay flags set.
	 */
	void update(){
		final boolean bBackground = true;
		final boolean bDelay = true;
		m_seafood.m_userMgr.update(bBackground, bDelay);
	}
	@Override
	public boolean ProcessGame() {
		return false;
	}

	/**
	 * Drives both the open and the close animation from the m_nStatus direction. The PopupManager
	 * is fetched lazily on first use.
	 */
	void drawPopupAnimate(){
		boolean bOpen = m_nStatus == STATUS_POPUP_OPEN ? true : false;

		if(m_popupMgr == null)
			m_popupMgr = PopupManager.getInstance(m_seafood, m_seafood.m_resource);
		Rect rc = new Rect(0, 0, Cappuccino.SCREEN_WIDTH, Cappuccino.SCREEN_HEIGHT);
		Bitmap bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_HIRE_BACK02");
		m_popupRatio = m_popupMgr.drawPopupAnimate(bitmap, m_popupRatio, bOpen, 
				PopupManager.POP_FROM_CENTER, rc, m_seafood.m_canvas, 5.0f);
		// A ratio of exactly 0 coming back from the manager ends the animation: opening switches
		// to the tutorial body, and closing calls Exit.
		if(m_popupRatio == 0) {
			if(bOpen){
				m_nStatus = STATUS_TUTORIAL;
			}else Exit();				
        }    
	}
	
	/**
	 * Draws the four epilogue pages shown when m_tutorial equals MAX_CHAPTER. dx and dy centre an
	 * 800x480 layout, for example dx = 80 and dy = 30 on a 960x540 screen.
	 */
	void drawEpilogue(){
		int dx = (Cappuccino.SCREEN_WIDTH-800)/2;
		int dy = (Cappuccino.SCREEN_HEIGHT-480)/2;
		
		if(m_nPage == 0){
			m_seafood.m_graphics.drawBorderedString(dx+343, dy+180, m_seafood.m_res.getString(R.string.tutorial_58), m_seafood.m_canvas, 
					Color.rgb(205,205,205), Color.rgb(75, 75, 75), 20, Align.CENTER);
			
			m_seafood.m_paint.setTextSize(20);
			m_seafood.m_paint.setColor(Color.rgb(75, 75, 75));
			m_seafood.m_paint.setTextAlign(Align.LEFT);
			m_seafood.m_paint.setFakeBoldText(false);
			StringBuffer str = new StringBuffer();
			str.append(m_seafood.m_res.getString(R.string.tutorial_59)); str.append(m_seafood.m_res.getString(R.string.tutorial_60)); str.append(m_seafood.m_res.getString(R.string.tutorial_61));
			str.append(m_seafood.m_res.getString(R.string.tutorial_62)); str.append(m_seafood.m_res.getString(R.string.tutorial_63)); 
			m_seafood.m_paint.setTextSize(20);
			m_seafood.m_paint.setColor(Color.rgb(75, 75, 75));
			m_seafood.m_paint.setTextAlign(Align.LEFT);
			m_seafood.m_paint.setFakeBoldText(false);
			m_seafood.m_graphics.drawString(str.toString(), dx+90, dy+220+24, 24, 490, m_seafood.m_paint);
			
			// Buttons are created once and reused. drawTutorial runs first each frame and usually
			// has already created them, in which case the positions given here are not used.
			if(m_nextBtn == null)
				m_nextBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx+715, dy+401), "00COM_COM_TUTORIAL_NEXT", BTN_TUTORIAL_NEXT, this);
			m_nextBtn.draw();
		}else if(m_nPage < 3){
			m_seafood.m_graphics.drawBorderedString(dx+343, dy+180, m_seafood.m_res.getString(R.string.tutorial_58), m_seafood.m_canvas, 
					Color.rgb(205,205,205), Color.rgb(75, 75, 75), 20, Align.CENTER);
			
			// Epilogue pages 1 and 2 show images 08 and 09 (page+7), which follow the chapter
			// images 01 to 07 that drawTutorial uses.
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "00COM_COM_TUTORIAL_IMG0"+(m_nPage+7), dx+81, dy+216, 0);
			
			if(m_prevBtn == null)
				m_prevBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx+715, dy+401), "00COM_COM_TUTORIAL_PREV", BTN_TUTORIAL_PREV, this);
			m_prevBtn.draw();
			if(m_nextBtn == null)
				m_nextBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx+715, dy+401), "00COM_COM_TUTORIAL_NEXT", BTN_TUTORIAL_NEXT, this);
			m_nextBtn.draw();
			
			String str;
			// Page 1 uses one caption and page 2 uses another.
			if(m_nPage == 1){
				str = m_seafood.getString(R.string.tutorial_65);
			}else{
				str = m_seafood.getString(R.string.tutorial_66);	
			}
			m_seafood.m_graphics.drawBorderedString(dx+343, dy+405, str, m_seafood.m_canvas, 
					Color.rgb(205,205,205), Color.rgb(75, 75, 75), 20, Align.CENTER);
			
		}else{		
			// Last epilogue page (3): it has a different title and text and only a prev button,
			// because there is no further page.
			m_seafood.m_graphics.drawBorderedString(dx+343, dy+180, m_seafood.m_res.getString(R.string.tutorial_01), m_seafood.m_canvas, 
					Color.rgb(205,205,205), Color.rgb(75, 75, 75), 20, Align.CENTER);
			
			m_seafood.m_paint.setTextSize(20);
			m_seafood.m_paint.setColor(Color.rgb(75, 75, 75));
			m_seafood.m_paint.setTextAlign(Align.LEFT);
			m_seafood.m_paint.setFakeBoldText(false);
			StringBuffer str = new StringBuffer();
			str.append(m_seafood.m_res.getString(R.string.tutorial_02)); str.append(m_seafood.m_res.getString(R.string.tutorial_03)); str.append(m_seafood.m_res.getString(R.string.tutorial_04));
			str.append(m_seafood.m_res.getString(R.string.tutorial_05)); str.append(m_seafood.m_res.getString(R.string.tutorial_06)); str.append(m_seafood.m_res.getString(R.string.tutorial_07));
			m_seafood.m_paint.setTextSize(20);
			m_seafood.m_paint.setColor(Color.rgb(75, 75, 75));
			m_seafood.m_paint.setTextAlign(Align.LEFT);
			m_seafood.m_paint.setFakeBoldText(false);
			m_seafood.m_graphics.drawString(str.toString(), dx+90, dy+220+24, 24, 490, m_seafood.m_paint);
			
			if(m_prevBtn == null)
				m_prevBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx+715, dy+401), "00COM_COM_TUTORIAL_PREV", BTN_TUTORIAL_PREV, this);
			m_prevBtn.draw();
		}
	}
	
	/**
	 * Introduction shown only on page 0 of chapter 0; the title is formatted with the player's
	 * shop name.
	 */
	void drawPrologue(){
		int dx = (Cappuccino.SCREEN_WIDTH-800)/2;
		int dy = (Cappuccino.SCREEN_HEIGHT-480)/2;
		
		String title = m_seafood.m_res.getString(R.string.tutorial_08, m_seafood.m_userMgr.m_userInfo.m_shopName);
		m_seafood.m_graphics.drawBorderedString(dx+90, dy+180, title, m_seafood.m_canvas, 
				Color.rgb(205,205,205), Color.rgb(75, 75, 75), 20, Align.LEFT);
		
		m_seafood.m_paint.setTextSize(20);
		m_seafood.m_paint.setColor(Color.rgb(75, 75, 75));
		m_seafood.m_paint.setTextAlign(Align.LEFT);
		m_seafood.m_paint.setFakeBoldText(false);
		StringBuffer str = new StringBuffer();
		str.append(m_seafood.m_res.getString(R.string.tutorial_09)); str.append(m_seafood.m_res.getString(R.string.tutorial_10)); str.append(m_seafood.m_res.getString(R.string.tutorial_11));
		str.append(m_seafood.m_res.getString(R.string.tutorial_12)); str.append(m_seafood.m_res.getString(R.string.tutorial_13)); str.append(m_seafood.m_res.getString(R.string.tutorial_14));
		str.append(m_seafood.m_res.getString(R.string.tutorial_14_2)); 
		m_seafood.m_graphics.drawString(str.toString(), dx+90, dy+200+36, 24, 480, m_seafood.m_paint);
	}
	
	
	/**
	 * Chapter numbers are shown 1-based, while the subject array is indexed by the 0-based
	 * chapter.
	 */
	void drawTitle(){
		int dx = (Cappuccino.SCREEN_WIDTH-800)/2;
		int dy = (Cappuccino.SCREEN_HEIGHT-480)/2;		
		
		String[] subject = m_seafood.m_res.getStringArray(R.array.tutorial_15);
		String title = "Chapter "+(m_seafood.m_userMgr.m_userInfo.m_tutorial+1)+". "+subject[m_seafood.m_userMgr.m_userInfo.m_tutorial];
		m_seafood.m_graphics.drawBorderedString(dx+343, dy+180, title, m_seafood.m_canvas, 
				Color.rgb(205,205,205), Color.rgb(75, 75, 75), 20, Align.CENTER);		
	}
	
	/**
	 * Draws the explanation text for chapters 0 to 6. line is the hand-counted number of wrapped
	 * lines in that text, and it must be updated if the strings change.
	 */
	void drawExplain(){
		drawTitle();
		int dx = (Cappuccino.SCREEN_WIDTH-800)/2;
		int dy = (Cappuccino.SCREEN_HEIGHT-480)/2;			
		
		StringBuffer str = new StringBuffer(); 
		int line = 0;
		if(m_seafood.m_userMgr.m_userInfo.m_tutorial == 0){
			str.append(m_seafood.m_res.getString(R.string.tutorial_16)); str.append(m_seafood.m_res.getString(R.string.tutorial_17)); str.append(m_seafood.m_res.getString(R.string.tutorial_18));
			str.append(m_seafood.m_res.getString(R.string.tutorial_19)); str.append(m_seafood.m_res.getString(R.string.tutorial_20)); 
			line = 6;
		}else if(m_seafood.m_userMgr.m_userInfo.m_tutorial == 1){
			str.append(m_seafood.m_res.getString(R.string.tutorial_21)); str.append(m_seafood.m_res.getString(R.string.tutorial_22)); str.append(m_seafood.m_res.getString(R.string.tutorial_23)); 
			str.append(m_seafood.m_res.getString(R.string.tutorial_24)); str.append(m_seafood.m_res.getString(R.string.tutorial_25));
			line = 6;
		}else if(m_seafood.m_userMgr.m_userInfo.m_tutorial == 2){
			str.append(m_seafood.m_res.getString(R.string.tutorial_26)); str.append(m_seafood.m_res.getString(R.string.tutorial_27)); 
			str.append(m_seafood.m_res.getString(R.string.tutorial_30)); str.append(m_seafood.m_res.getString(R.string.tutorial_31)); str.append(m_seafood.m_res.getString(R.string.tutorial_32));
			line = 8;
		}else if(m_seafood.m_userMgr.m_userInfo.m_tutorial == 3){
			str.append(m_seafood.m_res.getString(R.string.tutorial_33)); str.append(m_seafood.m_res.getString(R.string.tutorial_34)); 
			str.append(m_seafood.m_res.getString(R.string.tutorial_35)); str.append(m_seafood.m_res.getString(R.string.tutorial_36)); str.append(m_seafood.m_res.getString(R.string.tutorial_37));
			line = 8;
		}else if(m_seafood.m_userMgr.m_userInfo.m_tutorial == 4){
			str.append(m_seafood.m_res.getString(R.string.tutorial_38)); str.append(m_seafood.m_res.getString(R.string.tutorial_39)); 
			str.append(m_seafood.m_res.getString(R.string.tutorial_40)); str.append(m_seafood.m_res.getString(R.string.tutorial_41)); 
			str.append(m_seafood.m_res.getString(R.string.tutorial_42)); str.append(m_seafood.m_res.getString(R.string.tutorial_43)); 
			line = 7;
		}else if(m_seafood.m_userMgr.m_userInfo.m_tutorial == 5){
			str.append(m_seafood.m_res.getString(R.string.tutorial_44)); str.append(m_seafood.m_res.getString(R.string.tutorial_45)); 
			str.append(m_seafood.m_res.getString(R.string.tutorial_46)); 
			str.append(m_seafood.m_res.getString(R.string.tutorial_47)); 
			line = 6;
		}else if(m_seafood.m_userMgr.m_userInfo.m_tutorial == 6){
			str.append(m_seafood.m_res.getString(R.string.tutorial_49)); str.append(m_seafood.m_res.getString(R.string.tutorial_50)); 
			str.append(m_seafood.m_res.getString(R.string.tutorial_51)); 
			str.append(m_seafood.m_res.getString(R.string.tutorial_52));
			str.append(m_seafood.m_res.getString(R.string.tutorial_53));
			line = 7;
		}
		// With a 24-pixel line height, each line fewer than 9 moves the block down 12 pixels: for
		// example, 6 lines start at dy+256 and 8 lines at dy+232.
		if(str.length() > 0){
			m_seafood.m_paint.setTextSize(20);
			m_seafood.m_paint.setColor(Color.rgb(75, 75, 75));
			m_seafood.m_paint.setTextAlign(Align.LEFT);
			m_seafood.m_paint.setFakeBoldText(false);
			// vertically center the text block by its line count
			m_seafood.m_graphics.drawString(str.toString(), dx+90, dy+220+(9-line)*12, 24, 490, m_seafood.m_paint);
		}
	}
	
	/**
	 * Goal page body: the chapter reward figures in a side panel and a progress line at the
	 * bottom.
	 */
	void drawComplete(){
		drawTitle();
		int dx = (Cappuccino.SCREEN_WIDTH-800)/2;
		int dy = (Cappuccino.SCREEN_HEIGHT-480)/2;			
		
		String[] goal = m_seafood.m_res.getStringArray(R.array.tutorial_54);
		// Indexed by the current chapter, so this must not be called in the epilogue (chapter 7),
		// where the list has no entry; drawTutorial avoids that case.
		Reward reward = m_rewardList.get(m_seafood.m_userMgr.m_userInfo.m_tutorial);
		m_seafood.m_graphics.drawBorderedString(dx+684, dy+210, m_seafood.m_res.getString(R.string.tutorial_55), m_seafood.m_canvas, 
				Color.rgb(205,205,205), Color.rgb(75, 75, 75), 20, Align.CENTER);
		NumberManager numberMgr = NumberManager.getInstance(m_seafood, m_seafood.m_resource);
		numberMgr.drawNumber(33, dx+696, dy+243, reward.m_exp, m_seafood.m_canvas);
		numberMgr.drawNumber(33, dx+718, dy+275, reward.m_gold, m_seafood.m_canvas);
		numberMgr.drawNumber(33, dx+696, dy+306, reward.m_gariby, m_seafood.m_canvas);
		
		String str;
		// Two-goal chapters show each goal bit as 0 or 1. For example, status 0x10 in chapter 2
		// formats as 0 and 1.
		if(m_seafood.m_userMgr.m_userInfo.m_tutorial == 2 || m_seafood.m_userMgr.m_userInfo.m_tutorial == 3){
			int[] status = new int[2];
			if((m_seafood.m_userMgr.m_userInfo.m_tutorialStatus & 1) != 0)
				status[0] = 1;
			if((m_seafood.m_userMgr.m_userInfo.m_tutorialStatus & 0x10) != 0)
				status[1] = 1;
			if(m_seafood.m_userMgr.m_userInfo.m_tutorial == 2)
				str = m_seafood.m_res.getString(R.string.tutorial_56, status[0], status[1]);
			else
				str = m_seafood.m_res.getString(R.string.tutorial_57, status[0], status[1]);
		}
		else
			str = goal[m_seafood.m_userMgr.m_userInfo.m_tutorial]+" "+m_seafood.m_userMgr.m_userInfo.m_tutorialStatus+"/1";
		m_seafood.m_graphics.drawBorderedString(dx+343, dy+405, str, m_seafood.m_canvas, 
				Color.rgb(205,205,205), Color.rgb(75, 75, 75), 20, Align.CENTER);
	}
	
	/**
	 * Draws the popup body for the current page. It picks the frame layer, the page content, the
	 * navigation buttons and, on a chapter's last page, the complete button.
	 */
	void drawTutorial(){
		int dx = (Cappuccino.SCREEN_WIDTH-800)/2;
		int dy = (Cappuccino.SCREEN_HEIGHT-480)/2;	
		
		if(m_sprTutorial == null){
			m_sprTutorial = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "00COM_00COM_TUTORIAL", 0, 0);
		}
		m_seafood.m_sprite.drawCharHireBack02();
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_sprTutorial, 1, dx, dy, 0);
		// A chapter's last page uses layer 3 with that chapter's image (chapter 0 shows IMG01
		// through chapter 6 showing IMG07); all other pages and the epilogue use layer 2.
		if(m_nPage == m_nMaxPage -1 && m_seafood.m_userMgr.m_userInfo.m_tutorial != MAX_CHAPTER){
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "00COM_COM_TUTORIAL_IMG0"+(m_seafood.m_userMgr.m_userInfo.m_tutorial+1), dx+81, dy+216, 0);
			m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_sprTutorial, 3, dx, dy, 0);
		}else{
			m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_sprTutorial, 2, dx, dy, 0);			
		}
		
		if(m_closeBtn == null)
			m_closeBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx+713, dy+17), "01MD_MD_00X", BTN_TUTORIAL_CLOSE, this);
		m_closeBtn.draw();		
		
		// Prev is shown from page 1 on and next on every page except the last; the explanation
		// text shares the pages that have a next button.
		if(m_nPage > 0){
			if(m_prevBtn == null)
				m_prevBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx+17, dy+401), "00COM_COM_TUTORIAL_PREV", BTN_TUTORIAL_PREV, this);
			m_prevBtn.draw();
		}
		
		if(m_nPage < m_nMaxPage-1){
			if(m_nextBtn == null)
				m_nextBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx+715, dy+401), "00COM_COM_TUTORIAL_NEXT", BTN_TUTORIAL_NEXT, this);
			m_nextBtn.draw();
			if(m_seafood.m_userMgr.m_userInfo.m_tutorial == 0 && m_nPage == 0){
				// prologue
				drawPrologue();
			}else if(m_seafood.m_userMgr.m_userInfo.m_tutorial != MAX_CHAPTER){
				//explain
				drawExplain();					
			}
		}
		
		// The epilogue takes precedence over the goal page, so the reward lookup in drawComplete
		// never runs at chapter 7.
		if(m_seafood.m_userMgr.m_userInfo.m_tutorial == MAX_CHAPTER){
			drawEpilogue();
		}else if(m_nPage == m_nMaxPage - 1){
			// The complete button is active only when the goal is met; otherwise a greyed image is
			// drawn in its place with no touch target. For single-goal chapters any non-zero
			// status counts.
			if(m_seafood.m_userMgr.m_userInfo.m_tutorial == 2 || m_seafood.m_userMgr.m_userInfo.m_tutorial == 3){
				if(m_seafood.m_userMgr.m_userInfo.m_tutorialStatus == 17){
					if(m_completeBtn == null)
						m_completeBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx+656, dy+347), "07QUE_QUE_MISSION_COMPTBT", BTN_TUTORIAL_COMPLETE, this);
					m_completeBtn.draw();				
				}else{
					m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07QUE_QUE_MISSION_COMPTBT_N", dx+656, dy+347, 0);
				}
			}else{
				if(m_seafood.m_userMgr.m_userInfo.m_tutorialStatus == 0){
					m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07QUE_QUE_MISSION_COMPTBT_N", dx+656, dy+347, 0);
				}else{
					if(m_completeBtn == null)
						m_completeBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx+656, dy+347), "07QUE_QUE_MISSION_COMPTBT", BTN_TUTORIAL_COMPLETE, this);
					m_completeBtn.draw();
				}
			}			
			drawComplete();
		}		
	}
	
	@Override
	public boolean UpdateGame() {
		switch(m_nStatus){
		case STATUS_POPUP_OPEN:
		case STATUS_POPUP_CLOSE:
			m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
			drawPopupAnimate();
			break;
		case STATUS_TUTORIAL:
			m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
			drawTutorial();
			break;
		}
		return false;
	}

	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		boolean bresult = false;
		if(		(m_closeBtn != null && m_closeBtn.checkTouchEvent(event))
				|| (m_prevBtn != null && m_prevBtn.checkTouchEvent(event))
				|| (m_nextBtn != null && m_nextBtn.checkTouchEvent(event))
				|| (m_completeBtn != null && m_completeBtn.checkTouchEvent(event))
				){
			bresult = true;
		}
		return bresult;
	}

	
	/**
	 * Popup phases: opening animation, tutorial pages, closing animation.
	 */
	static final int STATUS_POPUP_OPEN		= 0;
	static final int STATUS_TUTORIAL		= 1;
	static final int STATUS_POPUP_CLOSE		= 2;

	/**
	 * Action types for checkComplete(int). Each type belongs to one chapter: espresso 0, serving
	 * 1, table and chair 2, chef and waiter hire 3, chef hat 4, tip 5 and invite 6.
	 */
	public static final int TYPE_ESPRESSO	= 0;
	public static final int TYPE_SERVING	= 1;
	public static final int TYPE_TABLE_DECO	= 2;
	public static final int TYPE_CHAIR_DECO	= 3;
	public static final int TYPE_CHEF_HIRE	= 4;
	public static final int TYPE_WAITER_HIRE= 5;
	public static final int TYPE_CHEF_HAT	= 6;
	public static final int TYPE_TIP		= 7;
	public static final int TYPE_INVITE		= 8;
	
}
