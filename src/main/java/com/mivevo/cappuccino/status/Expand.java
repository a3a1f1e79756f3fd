/*
 * Runs the shop-expansion screen as a small state machine held in m_nStatus: a popup animates
 * open, a paged list of expansion tiers is shown, and a closing animation ends in Exit. UpdateGame
 * draws whatever the current state needs, while handleTouchEvent responds only in STATUS_EXPAND.
 * Picking a tier checks order and price, then shows a yes/no alert whose answer goes to
 * m_iPopupBtn, which enlarges the shop, charges the user and starts closing. The top gold and
 * gariby buttons open a shared BuyGold screen on m_myShop, which then takes over drawing on top
 * and receives every touch.
 */
package com.mivevo.cappuccino.status;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.common.NumberManager;
import com.mivevo.cappuccino.PopupManager;
import com.mivevo.cappuccino.R;
import com.mivevo.cappuccino.vo.ExpandInfo;
import com.mivevo.common.IQtButton;
import com.mivevo.common.QtButton;
import com.mivevo.common.QtList;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;

import java.util.ArrayList;
import java.util.List;

public class Expand implements IGameScreen, IQtButton {

	Cappuccino m_seafood;
	/**
	 * Holds one of the three STATUS_ constants; UpdateGame, handleTouchEvent and onButtonClicked
	 * all branch on it.
	 */
	int m_nStatus;	
		
	static final int STATUS_POPUP_OPEN	= 0;
	static final int STATUS_EXPAND	= 1;
	static final int STATUS_POPUP_CLOSE	= 2;
	
	CSprite m_expandSpr;
	
	QtButton m_closeBtn;	
	QtButton m_goldBtn;		
	QtButton m_garibyBtn;		

	/**
	 * Passed into PopupManager each frame and replaced by its result; drawPopupAnimate treats a
	 * returned 0f as the end of either animation.
	 */
	float m_popupRatio;
	PopupManager m_popupMgr;	
	NumberManager m_numMgr;
	
	QtList m_qtListExpand;

	final int BTN_CLOSE = 0;	
	/**
	 * List buttons get ids BTN_EXPAND + index, so onButtonClicked recovers the tier index by
	 * subtraction; ids 23 and 24 belong to m_iGoldBtn instead.
	 */
	final int BTN_EXPAND= 100;
	
	List<ExpandInfo> m_expandList;
	ExpandInfo m_expandInfo;	
	
	public Expand(Cappuccino seafood) 
	{
		m_expandList = new ArrayList<ExpandInfo>();
		m_seafood = seafood;
		
		m_numMgr = NumberManager.getInstance(m_seafood, m_seafood.m_resource);
		
		// Tiers must stay in ascending size order, because the click handler requires the entry
		// just before the chosen one to match the shop's current size.
		m_expandList.add(new ExpandInfo(2, 1000, 5, 7,8,0));
		m_expandList.add(new ExpandInfo(4, 2000, 7, 7,9,1));
		m_expandList.add(new ExpandInfo(6, 4000, 10,8,9,0));
		m_expandList.add(new ExpandInfo(8, 6000, 13,8,10,1));
		m_expandList.add(new ExpandInfo(10,9000, 16,9,10,0));
		m_expandList.add(new ExpandInfo(12,12000,20,9,11,1));
		m_expandList.add(new ExpandInfo(14,16000,80,10,11,0));
		m_expandList.add(new ExpandInfo(16,20000,130,10,12,1));
		m_expandList.add(new ExpandInfo(18,30000,180,11,12,0));
		m_expandList.add(new ExpandInfo(22,60000,250,11,13,1));
		m_expandList.add(new ExpandInfo(26,150000,300,12,13,0));
		m_expandList.add(new ExpandInfo(30,500000,350,12,14,1));
	}

	@Override
	public boolean Init() {
		m_nStatus = STATUS_POPUP_OPEN;
		
		return false;
	}
	
	/**
	 * Frees every image whose index lies between the two named image-map entries, inclusive, so
	 * those images must be contiguous in the map; clearing m_bExpand on the shop is the last step.
	 */
	void Exit() {
		m_seafood.m_sprite.DeleteSprite(m_expandSpr);
		m_expandSpr = null;
		
		int nStart = m_seafood.m_resource.m_imagemap.get("04EXP_EXP_FLO_2F").intValue();
		int nEnd = m_seafood.m_resource.m_imagemap.get("04EXP_EXP_TITLE").intValue();
		for(int i = nStart ; i <= nEnd  ; i++) {
			m_seafood.m_sprite.FreeImage(m_seafood.m_resource, i);
		}
		
		m_seafood.m_myShop.m_bExpand = false;
	}

	@Override
	public boolean ProcessGame() {
		return false;
	}
	
	void InitExpand() {
		// Centres the 800x480 layout; for example, a 1280-wide screen gives offsetX = 240.
		int offsetX = (Cappuccino.SCREEN_WIDTH - 800) / 2;			
		int offsetY = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
		
		// The list is built once and reused across frames; m_iPopupBtn sets it to null after an
		// expansion so the next build picks up new sizes.
		if(m_qtListExpand == null) {
			m_qtListExpand = new QtList(m_seafood, m_seafood.m_resource);
			m_qtListExpand.setLayout(offsetX + 79 - 15, offsetY + 154 - 15, 675, 310, 223, 285, 3);
			m_qtListExpand.showPage(true);
			for(int i = 0 ; i < m_expandList.size() ; i++) {
				List<QtList.QtItem> itemList = new ArrayList<QtList.QtItem>();
				
				QtButton backBtn = new QtButton(m_seafood, m_seafood.m_resource,
						new Point(0,0), "03CHA_CHA_COS_BACK02", BTN_EXPAND + i, this);
				ExpandInfo expandInfo = m_expandList.get(i);
				
				// A tier is dimmed to alpha 60 only when its level exceeds the user's and it is
				// larger than the shop in some dimension; dimmed tiers still send clicks.
				if(expandInfo.m_level > m_seafood.m_userMgr.m_userInfo.getLevel() && 
						(expandInfo.m_sizeV > m_seafood.m_myShop.m_shopInfo.sizeV ||
						 expandInfo.m_sizeH > m_seafood.m_myShop.m_shopInfo.sizeH)) {
					backBtn.setAlpha(60, 80);
				} else {
					backBtn.setAlpha(100, 80);
				}
				
				// Each row pairs the tier's background button with its ExpandInfo.
				itemList.add(new QtList.QtItem(0,0,backBtn));
				itemList.add(new QtList.QtItem(0,0,expandInfo));
				
				m_qtListExpand.add(itemList);
				
			}
		}		
				
		m_nStatus = STATUS_EXPAND;
	}

	/**
	 * The direction of the animation comes from the state; a finished open leads to InitExpand,
	 * and a finished close leads to Exit.
	 */
	void drawPopupAnimate() {
		boolean bOpen;
		if(m_nStatus == STATUS_POPUP_OPEN) {
			bOpen = true;
		} else {
			bOpen = false;
		}
		
		if(m_popupMgr == null) {
			m_popupMgr = PopupManager.getInstance(m_seafood, m_seafood.m_resource);
		}
		
		Rect rc = new Rect(0,0,Cappuccino.SCREEN_WIDTH, Cappuccino.SCREEN_HEIGHT);
		
		Bitmap bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_BACK");		
		
		m_popupRatio = m_popupMgr.drawPopupAnimate(bitmap, m_popupRatio, bOpen, PopupManager.POP_FROM_CENTER,
				rc, m_seafood.m_canvas, 5f);
		
		if(m_popupRatio == 0f) {
			if(bOpen) {
				InitExpand();
			} else {
				Exit();
			}
		}
	}
	
	void drawExpand() {		
		int offsetX = (Cappuccino.SCREEN_WIDTH - 800) / 2;			
		int offsetY = (Cappuccino.SCREEN_HEIGHT - 480) / 2;		
		
		if(m_expandSpr == null) {
			m_expandSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "04EXP_04EXP_01EXP", 0, 0);
		}
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_expandSpr, 1, 
				offsetX - 15, offsetY - 15, 0);
		// The gold and gariby figures are drawn again after their buttons below, so the digits
		// stay on top of the coin images.
		m_numMgr.drawNumber(17, offsetX + 193, offsetY + 39, 
				m_seafood.m_userMgr.m_userInfo.getGold(), m_seafood.m_canvas);
		m_numMgr.drawNumber(17, offsetX + 678, offsetY + 39, 
				m_seafood.m_userMgr.m_userInfo.getGariby(), m_seafood.m_canvas);
		
		// Buttons are created lazily on the first frame drawn in STATUS_EXPAND, using the same
		// centring offsets.
		if(m_closeBtn == null) {
			m_closeBtn = new QtButton(m_seafood, m_seafood.m_resource,
					new Point(offsetX + 727,offsetY + 2), "01MD_MD_00X", BTN_CLOSE, this);
		}		
		m_closeBtn.draw();
		if(m_goldBtn == null) {
			m_goldBtn = new QtButton(m_seafood, m_seafood.m_resource,
					new Point(offsetX + 91 - 15,offsetY + 39 - 15), "01MD_MD_TOP_COIN", 23, m_iGoldBtn);	
			m_goldBtn.addTouchRect(10);
		}
		m_goldBtn.draw();
		
		m_numMgr.drawNumber(17, offsetX + 193, offsetY + 39, 
				m_seafood.m_userMgr.m_userInfo.getGold(), m_seafood.m_canvas);
		
		if(m_garibyBtn == null) {
			m_garibyBtn = new QtButton(m_seafood, m_seafood.m_resource,
					new Point(offsetX + 577 - 15,offsetY + 39 - 15), "01MD_MD_TOP_CASH", 24, m_iGoldBtn);	
			m_garibyBtn.addTouchRect(10);
		}
		m_garibyBtn.draw();
		
		m_numMgr.drawNumber(17, offsetX + 678, offsetY + 39, 
				m_seafood.m_userMgr.m_userInfo.getGariby(), m_seafood.m_canvas);
		
		if(m_qtListExpand != null) {
			m_qtListExpand.draw(m_seafood.m_canvas);
		}
	}
	
	
	@Override
	public boolean UpdateGame() {
		switch(m_nStatus) {
		case STATUS_POPUP_OPEN : 
		case STATUS_POPUP_CLOSE : 
			// Dims the screen with black at level 70 behind the animating popup.
			m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
			drawPopupAnimate();
			break;
		case STATUS_EXPAND : 
		{
			// Skips the dimming while m_seafood.m_bPopup is set.
			if(!m_seafood.m_bPopup) {
				m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
			}
				
			drawExpand();			
			
			// While m_bBuyGold is set, BuyGold is drawn over the expansion screen each frame.
			if(m_seafood.m_myShop.m_bBuyGold) {
				m_seafood.m_myShop.m_buyGold.UpdateGame();
			}
			
			break;
		}
		}
		
		return false;
	}

	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		switch(m_nStatus) {
		case STATUS_EXPAND : 
		{
			// While BuyGold is open it receives every touch; otherwise the first control to
			// consume the event wins, checked in the order close, gold, gariby, list.
			if(m_seafood.m_myShop.m_bBuyGold) {
				return m_seafood.m_myShop.m_buyGold.handleTouchEvent(event);
			}
			
			if(m_closeBtn.checkTouchEvent(event)) {
				return true;
			}
			
			if(m_goldBtn.checkTouchEvent(event)) {
				return true;
			}			
			
			if(m_garibyBtn.checkTouchEvent(event)) {
				return true;
			}
			
			if(m_qtListExpand.checkTouchEvent(event)) {
				return true;
			}
			
			break;	
		}
		}
		return false;
	}
	
	/**
	 * Opens the shared BuyGold screen, creating it only once: id 23 calls Init(0) and id 24 calls
	 * Init(1), the same values the shortfall dialogs below use for gold and gariby.
	 */
	IQtButton m_iGoldBtn = new IQtButton(){
		@Override
		public boolean onButtonClicked(int nBtnId) {
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
			
			if(nBtnId == 23) {
				m_seafood.m_myShop.m_bBuyGold = true;
				if(m_seafood.m_myShop.m_buyGold == null) {
					m_seafood.m_myShop.m_buyGold = new BuyGold(m_seafood);
				} 
				m_seafood.m_myShop.m_buyGold.Init(0);
			} else if(nBtnId == 24) {
				m_seafood.m_myShop.m_bBuyGold = true;
				if(m_seafood.m_myShop.m_buyGold == null) {
					m_seafood.m_myShop.m_buyGold = new BuyGold(m_seafood);
				} 
				m_seafood.m_myShop.m_buyGold.Init(1);
			}
			return false;
		}		
	};
	
	/**
	 * Receives the answer to the purchase confirmation; only button 0 acts, applying the expansion
	 * to m_expandInfo, the tier stored by onButtonClicked.
	 */
	IQtButton m_iPopupBtn = new IQtButton(){
		@Override
		public boolean onButtonClicked(int nBtnId) {
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
			
			if(nBtnId == 0) {
				// update info
				int sizeH = m_expandInfo.m_sizeH - m_seafood.m_myShop.m_shopInfo.sizeH;
				int sizeV = m_expandInfo.m_sizeV - m_seafood.m_myShop.m_shopInfo.sizeV;
				
				m_seafood.m_myShop.expandShop(sizeH, sizeV);
				
				// Uses the same currency rule as the price check: gariby when the tier's level is
				// above the user's, gold otherwise.
				if(m_expandInfo.m_level > m_seafood.m_userMgr.m_userInfo.getLevel()) {
					m_seafood.m_userMgr.minusGariby(m_expandInfo.m_gariby);
				} else {
					m_seafood.m_userMgr.minusGold(m_expandInfo.m_gold);
				}
				
				// Reaching 7x9, 8x9 or 9x10 (sizeV by sizeH) completes cafe-guide steps 1, 3 and
				// 14.
				if(m_seafood.m_myShop.m_shopInfo.sizeV == 7 && 
						m_seafood.m_myShop.m_shopInfo.sizeH==9){
		    		m_seafood.m_mission.checkCafeGuideComplete(1);
		    	} else if(m_seafood.m_myShop.m_shopInfo.sizeV == 8 && 
						m_seafood.m_myShop.m_shopInfo.sizeH==9){
		    		m_seafood.m_mission.checkCafeGuideComplete(3);
		    	} else if(m_seafood.m_myShop.m_shopInfo.sizeV == 9 && 
						m_seafood.m_myShop.m_shopInfo.sizeH==10){
		    		m_seafood.m_mission.checkCafeGuideComplete(14);
		    	}
		    	
		    	m_seafood.m_userMgr.update(true, true);
		    	
		    	// Dropping the list forces a rebuild on the next opening; resetting the ratio to
		    	// 0f and setting STATUS_POPUP_CLOSE starts the closing animation.
		    	m_qtListExpand = null;
		    	m_popupRatio = 0f;
		    	m_nStatus = STATUS_POPUP_CLOSE;
			}

			return false;
		}		
	};

	/**
	 * Handles the close button and the list buttons, and only while in STATUS_EXPAND.
	 */
	@Override
	public boolean onButtonClicked(int nBtnId) {
		m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
		
		switch(m_nStatus) {
		case STATUS_EXPAND : 
		{
			if(nBtnId == BTN_CLOSE) {
				m_popupRatio = 0f;
				m_nStatus = STATUS_POPUP_CLOSE;
			} else if(nBtnId >= BTN_EXPAND) {
				int nIndex = nBtnId - BTN_EXPAND;
	    		m_expandInfo = m_expandList.get(nIndex);
	    		
	    		// A tier no larger than the shop in either dimension falls through with nothing
	    		// shown.
	    		if(m_expandInfo.m_sizeV <= m_seafood.m_myShop.m_shopInfo.sizeV &&
	    				m_expandInfo.m_sizeH <= m_seafood.m_myShop.m_shopInfo.sizeH) {
	    			// already expanded to this size
	    		} else {
	    			// Tiers must be bought in order: unless the choice is the first entry, the
	    			// previous entry must equal the shop's size exactly, otherwise the expand_01
	    			// alert is shown.
	    			if(nIndex > 0) {
	    				ExpandInfo expandInfo = m_expandList.get(nIndex - 1);
	    				if(expandInfo.m_sizeV != m_seafood.m_myShop.m_shopInfo.sizeV ||
	    		    				expandInfo.m_sizeH != m_seafood.m_myShop.m_shopInfo.sizeH) {
	    					m_seafood.showAlert(PopupManager.TYPE_CONFIRM, 
	    							m_seafood.m_res.getString(R.string.expand_01));
	    					return true;
	    				}
	    			}
	    			
	    			// Prices are in gariby when the tier's level is above the user's. The alert
	    			// states the shortfall; for example, a price of 20 with 5 held shows 15.
	    			// Answering with button 0 opens BuyGold on the matching tab.
	    			if(m_expandInfo.m_level > m_seafood.m_userMgr.m_userInfo.getLevel()) {
	    				if(m_expandInfo.m_gariby > m_seafood.m_userMgr.m_userInfo.getGariby()) {
	    					m_seafood.showAlert(PopupManager.TYPE_YESNO, 
	    							m_seafood.m_res.getString(R.string.cookbook_14, 
	    									m_expandInfo.m_gariby - m_seafood.m_userMgr.m_userInfo.getGariby()), 
	    				    		new IQtButton(){
										@Override
										public boolean onButtonClicked(int nBtnId) {
											m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
											if(nBtnId == 0) {
												m_seafood.m_myShop.m_bBuyGold = true;
												if(m_seafood.m_myShop.m_buyGold == null) {
													m_seafood.m_myShop.m_buyGold = new BuyGold(m_seafood);
												} 
												m_seafood.m_myShop.m_buyGold.Init(1);
											}
											return true;
										}
	    			
	    			});
	    					
	    					return true;
	    				}
	    			} else {
	    				if(m_expandInfo.m_gold > m_seafood.m_userMgr.m_userInfo.getGold()) {
	    					m_seafood.showAlert(PopupManager.TYPE_YESNO, 
	    							m_seafood.m_res.getString(R.string.cookbook_18, 
	    									m_expandInfo.m_gold - m_seafood.m_userMgr.m_userInfo.getGold()),new IQtButton(){
										public boolean onButtonClicked(int nBtnId) {
											m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
											
											if(nBtnId == 0) {
												m_seafood.m_myShop.m_bBuyGold = true;
												if(m_seafood.m_myShop.m_buyGold == null) {
													m_seafood.m_myShop.m_buyGold = new BuyGold(m_seafood);
												} 
												m_seafood.m_myShop.m_buyGold.Init(0);
											}
											return true;
										}
	    							
	    					});
	    					return true;
	    					
	    				}
	    			}
	    			
	    			// Builds the confirmation from the price line plus expand_02; the purchase
	    			// itself happens only in m_iPopupBtn.
	    			String msg = "";
	    			if(m_expandInfo.m_level > m_seafood.m_userMgr.m_userInfo.getLevel()) {
	    				msg = m_seafood.m_res.getString(R.string.cookbook_13, 
								m_expandInfo.m_gariby) + "\n";
	    			} else {
	    				msg = m_seafood.m_res.getString(R.string.cookbook_19,
	    						m_expandInfo.m_gold) + "\n";
	    			}
	    			
	    			msg += m_seafood.m_res.getString(R.string.expand_02);
	    			
					m_seafood.showAlert(PopupManager.TYPE_YESNO, msg
	    					, m_iPopupBtn);
	    			
	    			
				
	    		}
			}
			break;		
		}
		}
		return false;
	}
	

	
}
