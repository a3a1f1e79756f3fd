/*
 * Shows one chef's cookbook as a full-screen page. It first lists book covers; picking a cover
 * lists that book's dishes, and picking a dish charges gold or cash and sets the chef cooking it.
 * UpdateGame draws each frame according to m_nStatus and m_popStatus. handleTouchEvent passes
 * touches to buttons, and their listeners change those two fields. The book and dish lists are
 * built on their first draw and set to null to force a rebuild. Their scroll positions are kept in
 * MyShop's m_bookListX and m_foodListX across rebuilds. Two purchase popups (unlocking the
 * cocktail book, and an upgrade) share one sprite and one set of buttons, and each runs through
 * open animation, stop, close animation and gone.
 */
package com.mivevo.cappuccino.status;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.Constants;
import com.mivevo.common.NumberManager;
import com.mivevo.cappuccino.PopupManager;
import com.mivevo.cappuccino.R;
import com.mivevo.cappuccino.vo.shop.ChefInfo;
import com.mivevo.cappuccino.vo.shop.FoodInfo;
import com.mivevo.common.IQtButton;
import com.mivevo.common.IQtItem;
import com.mivevo.common.IWebViewPopup;
import com.mivevo.common.QtButton;
import com.mivevo.common.QtList;
import com.mivevo.common.QtList.QtItem;
import com.mivevo.common.QtList.QtNumberItem;
import com.mivevo.common.QtList.QtStringItem;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;
import com.mivevo.kakaotalk.StoryLink;
import com.mivevo.network.MiveVoSpinner;
import com.mivevo.notification.NotiManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class CookBook implements IGameScreen {
	
	/**
	 * Values of m_nStatus. They decide which page UpdateGame draws and which list handleTouchEvent
	 * feeds.
	 */
	static final int STATUS_BOOK_LIST = 0;
	static final int STATUS_FOOD_LIST = 1;

	/**
	 * Values of m_popStatus. A popup goes from *_POP_OPEN (animating in) to *_POP_STOP when
	 * drawDessertAnimate finishes. POP_CLOSE animates it out and ends at POP_GONE. The top-bar
	 * buttons and the book list take touches only in POP_GONE.
	 */
	static final int POP_GONE = 0;
	static final int DESSERT_POP_STOP= 1;
	static final int DESSERT_POP_OPEN = 2;
	static final int POP_CLOSE = 3;
	static final int UPGRADE_POP_STOP = 4;
	static final int UPGRADE_POP_OPEN = 5;

	/**
	 * Button ids handled by the switch in m_iCookUI.
	 */
	static final int COOK_CLOSE_BTN = 1;
	static final int COOK_BACK_BTN = 2;
	static final int COOK_INFO_BTN = 3;
	static final int COOK_STAR_BTN = 4;
	
	/**
	 * Prices for unlocking the cocktail book (book index 8). They are charged by m_iDessertPop,
	 * drawn on the locked cover in drawBookList, and shown in drawDessertPopup.
	 */
	final int COCKTAIL_GOLD = 500000;
	final int COCKTAIL_CASH = 50;
	
	/**
	 * Prices of the upgrade popup. upgradeFail refunds the same amount when the server update
	 * reports failure.
	 */
	final int SUSHI_UPGRADE_GOLD = 900000;
	final int SUSHI_UPGRADE_CASH = 50;
	
	/**
	 * While true, UpdateGame draws the web view popup and handleTouchEvent sends every touch to
	 * it. The popup's close and back callbacks set it back to false.
	 */
	boolean m_bWebViewPopup;
	
	Cappuccino m_seafood;
	String m_tmpval;

	// My Shop
	MyShop m_myShop;

	// index
	int m_idx;

	// Popup Status
	int m_popStatus;
	
	// Current Status
	int m_nStatus;

	/**
	 * Background sprite, loaded by drawBookList or drawFoodList when null. It is deleted only when
	 * the closing animation in drawBookAnimation finishes.
	 */
	CSprite m_charBackSpr;
	
	/**
	 * Index of the opened book, from 0 to 9. It indexes COVER_LIST, BOOK_LV, the shop's m_foodList
	 * and the user's m_cookBookInfo. Book 8 must be bought before it opens. Book 9 rates the
	 * player by social level instead of summed stars.
	 */
	int m_bookIdx;
	
	// 음식
	FoodInfo m_tempFood;
	
	/**
	 * Created on the first help click and reused after that.
	 */
	WebViewPopup m_webviewPopup;

	// 닫기 버튼
	QtButton m_closeBtn;
	/**
	 * Drawn and touched only on the dish page.
	 */
	QtButton m_backBtn;

	// Animate
	boolean m_isOpen;

	// 코인 버튼
	QtButton m_coinBtn;

	// 캐시 버튼
	QtButton m_cashBtn;

	// 숫자 관리자
	NumberManager m_numMgr;

	// Popup 관리자
	PopupManager m_popupMgr;
	
	// 타입
	int m_type;

	/**
	 * A null value means the list is rebuilt on the next draw. Purchase handlers set m_bookList to
	 * null so that lock and price overlays reflect the new state.
	 */
	QtList m_bookList;
	QtList m_foodList;

	// 팝업
	CSprite m_popSpr;
	/**
	 * Shared by both popups. Each button keeps the listener of the popup that created it. The gold
	 * and cash buttons are set to null when a close animation ends, so the next popup creates them
	 * again with its own listener.
	 */
	QtButton m_popGoldBtn;
	QtButton m_popCashBtn;
	QtButton m_popCloseBtn;
	/**
	 * Animation progress returned by PopupManager.drawPopupAnimate. The book open/close animation
	 * and the popup animation both use it, and 0.0 marks a finished animation.
	 */
	float m_popupRatio;

	// 별 버튼
	QtButton m_starBtn;

	// help: the book list's or the recipes' page (COOK_INFO_BTN)
	QtButton m_infoBtn;
	
	/**
	 * Minimum player level for each book index. A player at level 10, for example, sees book 2
	 * (level 15) as a locked cover showing the number 15.
	 */
	final int[] BOOK_LV = { 1, 5, 15, 1, 21, 1, 1, 1, 1, 1 };
	/**
	 * Cover image for each book index. The same index is the button id that m_iBookList receives.
	 */
	final String[] COVER_LIST = { "07COOK_COOK_01COFFEE", "07COOK_COOK_02JUICE", "07COOK_COOK_03TEA", 
									"07COOK_COOK_04BAKERY", "07COOK_COOK_05CAKE", "07COOK_COOK_06VALENTINE", "07COOK_COOK_07WHITE", 
									"07COOK_COOK_08OS", "07COOK_COOK_09COCKTAIL", "07COOK_COOK_12SOCIAL"};
	
	// 아이콘 버튼 프로세스용
	IQtButton m_iCookUI = new IQtButton() {

		// Plays the click sound, then handles close, back, help and star. It always returns false.
		@Override
		public boolean onButtonClicked(int nBtnId) {
			m_seafood.m_sound.PlayEffect(R.raw.main_sub,false);
			
			switch (nBtnId) {
			case COOK_CLOSE_BTN:
				onCloseBtnClicked();
				break;
			case COOK_BACK_BTN:
				// FreeCookImage saves the dish list's scroll position and drops the lists before
				// the page switches, so the book list is built fresh.
				FreeCookImage();
				m_nStatus = STATUS_BOOK_LIST;
				break;
			case COOK_INFO_BTN: {

				// Set before Init so that the next frame draws the popup and routes touches to it.
				m_bWebViewPopup = true;
				if(m_webviewPopup == null)
					m_webviewPopup = WebViewPopup.getInstance(m_seafood);
				m_webviewPopup.setType(0);
				IWebViewPopup iWeb = new IWebViewPopup() {
					@Override
					public boolean onWebViewPopupClose() {
						m_bWebViewPopup = false;;
						return true;
					}
					@Override
					public boolean onWebViewPopupBack() {
						m_bWebViewPopup = false;;
						return true;
					}
				};
				boolean bBackBtn = false;
				// The help page depends on the current page and the language: "ko" takes entry 0
				// of the URL array, and any other language takes entry 1.
				if(m_nStatus == STATUS_BOOK_LIST){
					String url = "";
					if(m_seafood.m_lang.equals("ko")){
						url = Constants.COOKBOOK_LIST_HELP_URL[0];
					}
					else{
						url = Constants.COOKBOOK_LIST_HELP_URL[1];
					}
					m_webviewPopup.Init(m_seafood.m_res.getString(R.string.cookbook_25), url, bBackBtn, iWeb);
				}
				else{
					String url = "";
					if(m_seafood.m_lang.equals("ko")){
						url = Constants.COOKBOOK_HELP_URL[0];
					}
					else{
						url = Constants.COOKBOOK_HELP_URL[1];
					}
					m_webviewPopup.Init(m_seafood.m_res.getString(R.string.cookbook_02), url, bBackBtn, iWeb);
				}
				
			} break;
			// The star button only shows a message.
			case COOK_STAR_BTN:
				m_seafood.showAlert(m_seafood.m_res.getString(R.string.cookbook_01));
				break;
			}
			return false;
		}
	};
	
	
	// 요리책 고르는 버튼..
	IQtButton m_iBookList = new IQtButton() {
		// The button id is the book index. If the cocktail book (8) has not been bought, the
		// purchase popup opens instead of the book.
		@Override
		public boolean onButtonClicked(int nBtnId) {
			m_seafood.m_sound.PlayEffect(R.raw.main_sub,false);
			
			if(nBtnId == 8 && m_seafood.m_userMgr.m_userInfo.m_cocktailBook < 1){
				m_popStatus = DESSERT_POP_OPEN;
			}
			else{
				// Called while m_bookIdx still holds the old value, so the book list's scroll
				// position is saved under m_type before the new book index is set.
				FreeCookImage();
				m_nStatus = STATUS_FOOD_LIST;
				m_bookIdx = nBtnId;
			}

			return false;
		}
	};
	
	/**
	 * Only moves the popup into its opening animation. UpdateGame and drawDessertAnimate do the
	 * rest.
	 */
	IQtButton m_iUpgradeBtn = new IQtButton() {
		@Override
		public boolean onButtonClicked(int nBtnId) {
			
			m_popStatus = UPGRADE_POP_OPEN;
			return false;
		}
	};
	
	/**
	 * Upgrade popup buttons: 0 pays gold, 1 pays cash, 2 closes. The price is deducted locally
	 * first, and then the user data is sent with a Handler. The Handler expects a Boolean success
	 * flag in msg.obj and refunds through upgradeFail when it is false.
	 */
	IQtButton m_iUpgradeSushiPop = new IQtButton() {
		@Override
		public boolean onButtonClicked( int nBtnId) {
			switch(nBtnId) {
				case 0: {	// 골드 구매
					int gold = SUSHI_UPGRADE_GOLD;

					// spendGold returns false when the balance is too low. In that case nothing is
					// charged and the shortfall is shown instead. For example, 900000 minus a
					// balance of 850000 reports 50000.
					if(m_seafood.m_myShop.spendGold(gold)){
						readyToUpgrade(1);
						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if((Boolean)msg.obj) {
									upgradeSuccess();
									m_seafood.m_mission.resetMissionIds(Constants.UPGRADE_LIST_1);
								}
								else
									upgradeFail(SUSHI_UPGRADE_GOLD, 0);
							}
						};
						m_seafood.m_userMgr.update(true, true, handler);
					}
					else{
						// Shortfall shown to the player, computed the same way as in the example
						// above.
						long value = gold - m_seafood.m_userMgr.m_userInfo.getGold();
						m_seafood.showAlert(PopupManager.TYPE_CONFIRM, m_seafood.m_res.getString(R.string.cookbook_06, value));
					}
					break;
				}
					
				case 1: {	// 캐시
					int gold = SUSHI_UPGRADE_CASH;

					if(m_seafood.m_myShop.spendGariby(gold))
					{
						readyToUpgrade(1);
						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if((Boolean)msg.obj) {
									upgradeSuccess();
									m_seafood.m_mission.resetMissionIds(Constants.UPGRADE_LIST_1);
								}
								else
									upgradeFail(SUSHI_UPGRADE_CASH, 1);
							}
						};
						m_seafood.m_userMgr.update(true, true, handler);
					}
					else{
						int temp = SUSHI_UPGRADE_CASH - m_seafood.m_userMgr.m_userInfo.getGariby();
						m_seafood.showAlert(PopupManager.TYPE_CONFIRM, m_seafood.m_res.getString(R.string.cookbook_07, temp));
					}
					break;

				}
				case 2:	// 닫기
					m_popStatus = POP_CLOSE;
					break;
			}
			
			return false;
		}
	};
	
	/**
	 * Cocktail book popup: 0 pays gold, 1 pays cash, 2 closes. m_cocktailBook is set to 1 before
	 * the server update, so the update carries the unlock. On failure the price is refunded and
	 * the flag goes back to 0. Both outcomes close the popup and set m_bookList to null, so the
	 * cover is rebuilt with or without its lock overlay.
	 */
	IQtButton m_iDessertPop = new IQtButton() {
		@Override
		public boolean onButtonClicked( int nBtnId) {
			
			switch(nBtnId){
			case 0: // 골드 결재
				
				if(m_seafood.m_myShop.spendGold(COCKTAIL_GOLD)){
					
					// Set before update() so the saved user data includes the unlock.
					m_seafood.m_userMgr.m_userInfo.m_cocktailBook = 1;
					MiveVoSpinner.getInstance(m_seafood).showSpinner(m_seafood.m_res.getString(R.string.cookbook_03));
					Handler handler = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							MiveVoSpinner.getInstance(m_seafood).dismiss();
							if((Boolean)msg.obj){
								m_seafood.showAlert(PopupManager.TYPE_CONFIRM, m_seafood.m_res.getString(R.string.cookbook_04));
							}
							else{
								// Refund: undoes spendGold and the unlock flag because the server
								// did not accept the update.
								m_seafood.m_userMgr.addGold(COCKTAIL_GOLD);
								m_seafood.m_userMgr.m_userInfo.m_cocktailBook = 0;
								m_seafood.showAlert(PopupManager.TYPE_CONFIRM, m_seafood.m_res.getString(R.string.cookbook_05));
							}
							
							m_popStatus =POP_CLOSE;
							// Forces drawBookList to rebuild the covers from the new unlock state.
							m_bookList = null;
						}
					};
					m_seafood.m_userMgr.update(true,true, handler);						
				}
				else{
					// Shortfall: with 320000 gold held, this reports 180000.
					long value = COCKTAIL_GOLD - m_seafood.m_userMgr.m_userInfo.getGold();
					m_seafood.showAlert(PopupManager.TYPE_CONFIRM, m_seafood.m_res.getString(R.string.cookbook_06, value));
				}
				
				break;
			case 1:	// 캐시
			{
				// Same sequence as the gold branch, but paid and refunded in cash.
				if(m_seafood.m_myShop.spendGariby(COCKTAIL_CASH)){
					m_seafood.m_userMgr.m_userInfo.m_cocktailBook =1;
					MiveVoSpinner.getInstance(m_seafood).showSpinner(m_seafood.m_res.getString(R.string.cookbook_03));
					Handler handler = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							MiveVoSpinner.getInstance(m_seafood).dismiss();
							if((Boolean)msg.obj){
								m_seafood.showAlert(PopupManager.TYPE_CONFIRM, m_seafood.m_res.getString(R.string.cookbook_04));
							}
							else{
								m_seafood.m_userMgr.addGariby(COCKTAIL_CASH);
								m_seafood.m_userMgr.m_userInfo.m_cocktailBook = 0;
								m_seafood.showAlert(PopupManager.TYPE_CONFIRM, m_seafood.m_res.getString(R.string.cookbook_05));
							}
							m_popStatus = POP_CLOSE;
							m_bookList = null;
						}
					};
					m_seafood.m_userMgr.update(true,true, handler);
				}
				else{
					// Shortfall in cash: with 20 held, this reports 30.
					int temp = COCKTAIL_CASH - m_seafood.m_userMgr.m_userInfo.getGariby();
					m_seafood.showAlert(PopupManager.TYPE_CONFIRM, m_seafood.m_res.getString(R.string.cookbook_07, temp));
					
				}
			}
				break;
				
			case 2: // 닫기
				m_popStatus = POP_CLOSE;
				break;
			}
			return false;
		}
	};
	
	// 만드는 버튼...
	IQtButton m_iCookOrder = new IQtButton() {

		// nBtnId is the dish index within the open book. The scroll position is saved first,
		// because onCloseBtnClicked later drops the list. The chef receives a clone of the shop's
		// dish entry, and later steps fill in that clone's timing fields.
		@Override
		public boolean onButtonClicked( final int nBtnId) {
			m_seafood.m_myShop.m_foodListX[m_bookIdx] = m_foodList.m_posX;
			final ChefInfo chef = m_myShop.m_chefList.get(m_idx);
			final int id = nBtnId;
			chef.myFood = m_seafood.m_userMgr.m_shopMgr.m_foodList[m_bookIdx].m_foodInfoList.get(nBtnId).clone();
			
			// Book 9 compares the social level with the dish's need. Every other book compares the
			// summed stars from getMyStar.
			int myStar = 0;
			if(m_bookIdx == 9) myStar = m_seafood.m_userMgr.getSocialLevel();
			else myStar = getMyStar();
			
			// If the rating is too low, nothing is charged, the chef's dish is cleared and the
			// missing amount is shown. For example, need 12 with 9 stars reports 3.
			if(myStar < chef.myFood.need){		// 별갯수 확인
				if(m_bookIdx == 9) m_seafood.showAlert(m_seafood.m_res.getString(R.string.cookbook_27));
				else m_seafood.showAlert(m_seafood.m_res.getString(R.string.cookbook_12, chef.myFood.need - myStar));
				chef.myFood = null;
				return true;
			}
			
			// Cash dishes ask for confirmation first. chef.myFood is cleared here and cloned again
			// only after the cash is spent, so cancelling leaves the chef with no dish.
			if(chef.myFood.isCash)
			{
				final int cost = chef.myFood.cost;
				chef.myFood = null;
				m_seafood.showAlert(PopupManager.TYPE_YESNO, m_seafood.m_res.getString(R.string.cookbook_13, cost), new IQtButton() {
					@Override
					public boolean onButtonClicked(int nBtnId) {
						switch (nBtnId) {
							case 0:
								// Button 0 is the yes answer. Any other answer falls through and
								// returns false without charging.
								if (m_myShop.spendGariby(cost)) {
									chef.myFood = m_seafood.m_userMgr.m_shopMgr.m_foodList[m_bookIdx].m_foodInfoList.get(id).clone();
									cookConfirm(chef);
									onCloseBtnClicked();					// 모든 팝업 닫기
								} else {
									m_seafood.m_sound.PlayEffect(R.raw.main_sub,false);

									// Not enough cash: the shortfall is shown, and a yes answer
									// opens the BuyGold screen through MyShop.
									m_seafood.showAlert(PopupManager.TYPE_YESNO, m_seafood.m_res.getString(R.string.cookbook_14, cost - m_seafood.m_userMgr.m_userInfo.getGariby()),
										new IQtButton() {
											@Override
											public boolean onButtonClicked( int nBtnId) {
												m_seafood.m_sound.PlayEffect(R.raw.main_sub,false);

												if(nBtnId == 0){
													//결재창 구매하기 호출
													m_myShop.m_bBuyGold = true;
													if(m_myShop.m_buyGold == null) m_myShop.m_buyGold = new BuyGold(m_seafood);
													m_myShop.m_buyGold.Init(1);
												}
												return true;
											}
									});
									return true;
								}
							break;
						}
						return false;
					}
				});
			}
			else{
				// Gold dishes are charged at once, with no confirmation. If spendGold fails, the
				// dish is cleared and the shortfall is shown.
				if(!m_myShop.spendGold(chef.myFood.cost)){
					m_seafood.showAlert(m_seafood.m_res.getString(R.string.cookbook_06, chef.myFood.cost - m_seafood.m_userMgr.m_userInfo.getGold()));
					chef.myFood = null;
					return true;
				}
				
				cookConfirm(chef);

				onCloseBtnClicked();
			}

			return false;
		}
	};

	// open
	public CookBook(Cappuccino seafood, int idx){
		// idx is the chef's position in m_myShop.m_chefList. The chosen dish is assigned to that
		// chef, and the chef's costume decides which books appear.
		m_seafood = seafood;
		m_myShop = seafood.m_myShop;
		m_idx = idx;
		m_numMgr = NumberManager.getInstance(seafood, seafood.m_resource);
		m_popupMgr = PopupManager.getInstance(seafood, m_seafood.m_resource);
	}
	
	/**
	 * Starts the closing animation: m_isCookAnimate makes UpdateGame draw drawBookAnimation, and
	 * m_isOpen false runs it backwards. When it ends, drawBookAnimation releases this screen from
	 * MyShop.
	 */
	void onCloseBtnClicked(){
		m_nStatus = STATUS_BOOK_LIST;
		m_myShop.m_isCookAnimate = true;
		m_isOpen = false;
		FreeCookImage();
	}
	
	/**
	 * Builds a title, description and image for food ids 0 to 4 and opens a StoryLink post with
	 * them. Any other id keeps the empty strings.
	 */
	void postToKakaoStory(FoodInfo food){
		 String title = "";		// 제목
		 String imgUrl = "";					// 메인 이미지 한장임.
		 String desc = "";
		 
		 switch(food.id){
		 case 0:
			 title = m_seafood.m_res.getString(R.string.facebookManager_17);
			 imgUrl = Constants.SOCIAL_FOOD1_IMG_URL[0];
			 desc = m_seafood.getString(R.string.cookPopup_16,m_seafood.m_userMgr.m_userInfo.m_shopName, m_seafood.m_userMgr.m_userInfo.m_nickName, m_seafood.m_util.getDecimalFormat(food.getQuantity()));
			 break;
		 case 1:
			 title = m_seafood.m_res.getString(R.string.facebookManager_18);
			 imgUrl = Constants.SOCIAL_FOOD2_IMG_URL[0];
			 desc = m_seafood.getString(R.string.cookPopup_17,m_seafood.m_userMgr.m_userInfo.m_shopName, m_seafood.m_userMgr.m_userInfo.m_nickName,  m_seafood.m_util.getDecimalFormat(food.getQuantity()));
			 break;
		 case 2:
			 title = m_seafood.m_res.getString(R.string.facebookManager_19);
			 imgUrl = Constants.SOCIAL_FOOD3_IMG_URL[0];
			 desc = m_seafood.getString(R.string.cookPopup_18,m_seafood.m_userMgr.m_userInfo.m_shopName, m_seafood.m_userMgr.m_userInfo.m_nickName,  m_seafood.m_util.getDecimalFormat(food.getQuantity()));
			 break;
		 case 3:
			 title = m_seafood.m_res.getString(R.string.facebookManager_20);
			 imgUrl = Constants.SOCIAL_FOOD4_IMG_URL[0];
			 desc = m_seafood.getString(R.string.cookPopup_19,m_seafood.m_userMgr.m_userInfo.m_shopName, m_seafood.m_userMgr.m_userInfo.m_nickName,  m_seafood.m_util.getDecimalFormat(food.getQuantity()));
			 break;
		 case 4:
			 title = m_seafood.m_res.getString(R.string.facebookManager_21);
			 imgUrl = Constants.SOCIAL_FOOD5_IMG_URL[0];
			 desc = m_seafood.getString(R.string.cookPopup_20,m_seafood.m_userMgr.m_userInfo.m_shopName, m_seafood.m_userMgr.m_userInfo.m_nickName,  m_seafood.m_util.getDecimalFormat(food.getQuantity()));
			 break;
		 }
		 
		 
		// Keys and value types passed to StoryLink.openKakaoLink. The image value is a one-element
		// String array.
		Map<String, Object> urlInfoAndroid = new Hashtable<String, Object>(1);
		urlInfoAndroid.put("title", title);
		urlInfoAndroid.put("desc", desc);
		urlInfoAndroid.put("imageurl", new String[] { imgUrl });
		urlInfoAndroid.put("type", "article");
		
		// If the device cannot handle the link intent, an alert is shown and nothing is posted.
		StoryLink storyLink = StoryLink.getLink(m_seafood);
		
		// 카카오스토리를 사용할수 없다면 생성요청을 보낼 수 없음
		if (!storyLink.isAvailableIntent())
		{
			m_seafood.showAlert(m_seafood.m_res.getString(R.string.takePicture_07));
			return;
		}
		
		storyLink.openKakaoLink(m_seafood, Constants.DOWNLOAD_URL[0],
				m_seafood.getPackageName(),
				Cappuccino.Version, m_seafood.getString(R.string.app_name),
				"UTF-8", urlInfoAndroid);
	}
	
	/**
	 * Called from the upgrade Handler on success. It clears the first mission slot and creates a
	 * new Mission, then dismisses the spinner that readyToUpgrade showed. It also sets the mission
	 * list and the book list to null so they are rebuilt.
	 */
	void upgradeSuccess()
	{
		m_seafood.m_userMgr.m_userInfo.m_currentMission[0] = -1;
		m_seafood.m_userMgr.m_userInfo.m_missionStatus[0] = 0;
		m_seafood.m_mission = new Mission(m_seafood);
		
		MiveVoSpinner.getInstance(m_seafood).dismiss();
		m_seafood.showAlert(PopupManager.TYPE_CONFIRM, m_seafood.m_res.getString(R.string.cookbook_04));
		
		m_seafood.m_userMgr.m_missionList = null;
		m_popStatus = POP_CLOSE;
		m_bookList = null;
	}
	
	/**
	 * Refunds the price paid: flag 0 returns gold, and any other flag returns cash. It then
	 * dismisses the spinner and closes the popup, as upgradeSuccess does.
	 */
	void upgradeFail(int gold, int flag)
	{
		switch(flag) {
			case 0: // 0:gold / 1:cash
				m_seafood.m_userMgr.addGold(gold);
				break;

			default:
				m_seafood.m_userMgr.addGariby(gold);
				break;
		}

		MiveVoSpinner.getInstance(m_seafood).dismiss();
		m_seafood.showAlert(PopupManager.TYPE_CONFIRM, m_seafood.m_res.getString(R.string.cookbook_05));
		
		m_seafood.m_userMgr.m_missionList = null;
		m_popStatus = POP_CLOSE;
		m_bookList = null;
	}
	
	/**
	 * Records the upgrade level before the server update, so the update sends it. Level 1 also
	 * installs UPGRADE_LIST_1 as the cookbook upgrade. The spinner stays up until upgradeSuccess
	 * or upgradeFail dismisses it.
	 */
	void readyToUpgrade(int level)
	{
		m_seafood.m_userMgr.m_userInfo.m_upgrade = level ;
		if(level == 1) m_seafood.m_userMgr.setCookbookUpgrade(Constants.UPGRADE_LIST_1);
		MiveVoSpinner.getInstance(m_seafood).showSpinner(m_seafood.m_res.getString(R.string.cookbook_03));
	}

	/**
	 * Drawn every frame while m_popStatus is UPGRADE_POP_STOP. The 800x480 popup is centred on
	 * screen: on a 1280-wide screen, px = (1280 - 800) / 2 = 240. The sprite and buttons are
	 * created only when null.
	 */
	void drawUpgardePopup() {
		m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
		
		// costType maps each button to its price: index 0 is gold and index 1 is cash.
		int[] costType = {0, 1};
		int[] cost = { SUSHI_UPGRADE_GOLD, SUSHI_UPGRADE_CASH};
		
		int px = (Cappuccino.SCREEN_WIDTH - 800)/2;
		int py = (Cappuccino.SCREEN_HEIGHT - 480)/2;
		
		if(m_popSpr == null){
			m_popSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource,"COOK_07COOK_DESSERT_POP",0,0);
		}
		
		if(m_popGoldBtn == null) m_popGoldBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(141 + px, 308 + py), "00COM_COM_POPUP_OBACK", 0, m_iUpgradeSushiPop);
		
		if(m_popCashBtn == null) m_popCashBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(315 + px, 308 + py), "00COM_COM_POPUP_OBACK", 1, m_iUpgradeSushiPop);
		
		if(m_popCloseBtn == null){
			m_popCloseBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(488 + px, 308 + py), "00COM_COM_POPUP_XBACK", 2, m_iUpgradeSushiPop);
			// Places the X icon near the centre of the close button's background.
			m_popCloseBtn.addImage(m_seafood.m_resource, "00COM_COM_POPUP_X", m_popCloseBtn.getWidth()/2 - 21, m_popCloseBtn.getHeight()/2 - 23);
			
		}
		
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_popSpr, 1, px, py, 0, m_seafood.m_canvas);
		
		m_popGoldBtn.draw();
		m_seafood.m_sprite.drawGoldBtnData(m_seafood.m_res.getString(R.string.cookbook_08),cost[costType[0]],m_popGoldBtn);
		
		m_popCashBtn.draw();
		m_seafood.m_sprite.drawGaribyBtnData(m_seafood.m_res.getString(R.string.cookbook_09),cost[costType[1]],m_popCashBtn);
		
		m_popCloseBtn.draw();
		
		// The shared Paint is reconfigured here, and later text drawn with m_seafood.m_paint
		// inherits these settings.
		m_seafood.m_paint.setTextSize(24);
		m_seafood.m_paint.setColor(Color.rgb(117, 117, 117));
		m_seafood.m_paint.setTextAlign(Paint.Align.CENTER);
		m_seafood.m_paint.setFakeBoldText(true);
		
		final int startY = py;
		
		m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.cookbook_20), Cappuccino.SCREEN_WIDTH / 2, py + 120, m_seafood.m_paint);
		
		m_seafood.m_paint.setTextSize(20);
		m_seafood.m_paint.setFakeBoldText(false);
		m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.cookbook_21), Cappuccino.SCREEN_WIDTH / 2, startY + 180, m_seafood.m_paint);
		m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.cookbook_22), Cappuccino.SCREEN_WIDTH / 2, startY + 210, m_seafood.m_paint);
		m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.cookbook_23), Cappuccino.SCREEN_WIDTH / 2, startY + 240, m_seafood.m_paint);
		m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.cookbook_24), Cappuccino.SCREEN_WIDTH / 2, startY + 270, m_seafood.m_paint);
		

	}

	/**
	 * The cocktail book version of drawUpgardePopup, with the same layout and COCKTAIL prices. Its
	 * buttons use m_iDessertPop only if this popup created them first.
	 */
	void drawDessertPopup(){
		m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
		
		int[] costType = {0, 1};
		int[] cost = { COCKTAIL_GOLD, COCKTAIL_CASH};
		
		int px = (Cappuccino.SCREEN_WIDTH - 800)/2;
		int py = (Cappuccino.SCREEN_HEIGHT - 480)/2;
		
		if(m_popSpr == null){
			m_popSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource,"COOK_07COOK_DESSERT_POP",0,0);
		}
		
		if(m_popGoldBtn == null){
			m_popGoldBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(141 + px, 308 + py), "00COM_COM_POPUP_OBACK", 0, m_iDessertPop);
		}
		if(m_popCashBtn == null){
			m_popCashBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(315 + px, 308 + py), "00COM_COM_POPUP_OBACK", 1, m_iDessertPop);
		}
		
		if(m_popCloseBtn == null){
			m_popCloseBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(488 + px, 308 + py), "00COM_COM_POPUP_XBACK", 2, m_iDessertPop);
			m_popCloseBtn.addImage(m_seafood.m_resource, "00COM_COM_POPUP_X", m_popCloseBtn.getWidth()/2 - 21, m_popCloseBtn.getHeight()/2 - 23);
			
		}
		
		
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_popSpr, 1, px, py, 0, m_seafood.m_canvas);
		m_popGoldBtn.draw();
		m_seafood.m_sprite.drawGoldBtnData(m_seafood.m_res.getString(R.string.cookbook_08),cost[costType[0]],m_popGoldBtn);
		
		m_popCashBtn.draw();
		m_seafood.m_sprite.drawGaribyBtnData(m_seafood.m_res.getString(R.string.cookbook_09),cost[costType[1]],m_popCashBtn);
		m_popCloseBtn.draw();
		
		m_seafood.m_paint.setTextSize(24);
		m_seafood.m_paint.setColor(Color.rgb(117, 117, 117));
		m_seafood.m_paint.setTextAlign(Paint.Align.CENTER);
		m_seafood.m_paint.setFakeBoldText(true);
		
		final int startY = py;
		
		m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.cookbook_10), Cappuccino.SCREEN_WIDTH / 2, startY + 120, m_seafood.m_paint);
		
		m_seafood.m_paint.setFakeBoldText(false);
		m_seafood.m_paint.setTextSize(20);
		
		m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.cookbook_11), Cappuccino.SCREEN_WIDTH / 2, startY + 230, m_seafood.m_paint);
	}
	
	/**
	 * Animates either popup in or out. When an opening finishes (ratio 0.0), the matching STOP
	 * state is chosen. When a closing finishes, m_popStatus becomes POP_GONE and the gold and cash
	 * buttons are dropped.
	 */
	void drawDessertAnimate(boolean isOpen){
		m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
		
		if(m_popupMgr == null)	m_popupMgr = PopupManager.getInstance(m_seafood, m_seafood.m_resource);
		
		Rect rc = new Rect(0,0,Cappuccino.SCREEN_WIDTH,Cappuccino.SCREEN_HEIGHT);
		Bitmap bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource,"00COM_COM_POPUP_BACK_S");
		m_popupRatio = m_popupMgr.drawPopupAnimate(bitmap, m_popupRatio, isOpen, PopupManager.POP_FROM_CENTER, rc, m_seafood.m_canvas, 3.5f);
		
		if(m_popupRatio == 0.0f){
			if(isOpen){
				// DESSERT_POP_OPEN becomes DESSERT_POP_STOP. Every other state that reaches here
				// opening, which is UPGRADE_POP_OPEN, becomes UPGRADE_POP_STOP.
				if(m_popStatus == DESSERT_POP_OPEN) m_popStatus = DESSERT_POP_STOP;
				else m_popStatus = UPGRADE_POP_STOP;
			}else{
				m_popStatus = POP_GONE;
				m_popCashBtn =  null;
				m_popGoldBtn =  null;
			}
		}
	
	}
	
	/**
	 * Sums the star counts of the open book's dishes, capping each dish at 5. For example, stars
	 * 3, 7 and 0 give 3 + 5 + 0 = 8. The maximum is the dish count times 5, which drawFoodList
	 * shows as the total.
	 */
	int getMyStar(){
		int myStar = 0;
		// 요리별 별 개수 합산 (최대 5개)
		for (int i = 0; i < m_seafood.m_userMgr.m_userInfo.m_cookBookInfo[m_bookIdx].length; i++) {
			int star = m_seafood.m_userMgr.m_userInfo.m_cookBookInfo[m_bookIdx][i].star;
			if(star > 5) star = 5;
			myStar += star;
		}
		return myStar;
	}
	
	/**
	 * Runs only after payment has succeeded. It saves user data without a result handler,
	 * completes the espresso tutorial step for book 0, dish 0, plays a sound chosen by the dish's
	 * how value, and sets the cooking times and the chef's status.
	 */
	void cookConfirm(ChefInfo chef){
		m_seafood.m_userMgr.update(true, true);
		
		if(m_bookIdx == 0 && chef.myFood.id == 0)
			m_seafood.m_tutorial.checkComplete(Tutorial.TYPE_ESPRESSO);

		/////////////////////////////////////////////////////////////////////////////
		// Custom Sound - 요리하기 버튼	.기본 사운드 재생..
		int resourceId = 0;
		// Cases 4 and 5 fall through to default, so every value other than 1, 2 and 3 plays the
		// bakery/cake sound.
		switch(chef.myFood.how){
			case 1: // 커피
				resourceId = R.raw.cook_coffee;
				break;
				
			case 2: // 쥬스..
			case 3: // 홍차..
				resourceId = R.raw.cook_juice_tea;
				break;
				
			case 4: // 빵
			case 5: // 케잌..
			
			default: // 기타 음식 기본..
				resourceId = R.raw.cook_bakery_cake;
				break;
		}

		// 사운드 재생..
		if (resourceId != 0)
			m_seafood.m_sound.PlayEffect(resourceId);
		
		// sec is in seconds. For sec = 600, endTime is now + 600000 ms, and because 600 < 3600 the
		// expiry is endTime + 3600000. For sec = 7200, the expiry is endTime + 7200000.
		chef.myFood.endTime = m_seafood.m_userMgr.getServerTimeMillis() + chef.myFood.sec * 1000;
		chef.myFood.expiryTime = chef.myFood.sec < 3600 ? chef.myFood.endTime + 1000 * 60 * 60 : chef.myFood.endTime + chef.myFood.sec * 1000;
		// The book index is stored on the dish.
		chef.myFood.category = m_bookIdx;								// 푸드 감각별로 체크하기 
		chef.status = 301;			// 상태를 요리 시작 상태
		chef.cookBtn.m_addedList = new ArrayList<>();
		m_myShop.m_chefList.get(m_idx).cookSprite = null;
		// the alarms are set from the dish's times and the chef's status, so after both are set
		NotiManager.getInstance(m_seafood).resetAlarm(m_seafood.m_userMgr.m_floor);
	}

	@Override
	public boolean Init() {
		m_nStatus = STATUS_BOOK_LIST;
		m_isOpen = true;
		
		//init sound...
		initSounds();
		initButtons();
		return false;
	}

	@Override
	public boolean ProcessGame() {
		return false;
	}

	@Override
	public boolean UpdateGame() {
		switch (m_nStatus) {
		case STATUS_BOOK_LIST:
			
			// While the open or close animation runs, only the animated background is drawn.
			if(m_myShop.m_isCookAnimate) drawBookAnimation();
			else drawBookList();
			
			// Popups are layered only over the book page, because they open from book covers.
			if(m_popStatus == DESSERT_POP_STOP) drawDessertPopup();
			else if(m_popStatus == DESSERT_POP_OPEN) drawDessertAnimate(true);
			else if(m_popStatus == POP_CLOSE) drawDessertAnimate(false);
			else if(m_popStatus == UPGRADE_POP_OPEN) drawDessertAnimate(true);
			else if(m_popStatus == UPGRADE_POP_STOP) drawUpgardePopup();

			break;
			
		case STATUS_FOOD_LIST:
			drawFoodList();
			break;

		}
		
		if(m_bWebViewPopup && m_webviewPopup != null){
			m_webviewPopup.UpdateGame();
		}

		return true;
	}


	/**
	 * Draws the background scaling in or out. When the ratio reaches 0.0 the animation flag is
	 * cleared. After a closing animation, MyShop's cookbook flag and reference are cleared and the
	 * background image and sprite are freed.
	 */
	private void drawBookAnimation() {
		Rect rc = new Rect(0,0,Cappuccino.SCREEN_WIDTH,Cappuccino.SCREEN_HEIGHT);
		Bitmap bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource,"03CHA_CHA_BACK");
		m_popupRatio = m_popupMgr.drawPopupAnimate(bitmap, m_popupRatio, m_isOpen, PopupManager.POP_FROM_CENTER, rc, m_seafood.m_canvas, 5.0f);
		
		if(m_popupRatio == 0.0f){
			m_myShop.m_isCookAnimate = false;
			if(!m_isOpen){
				m_myShop.m_bCookbook = false;
				m_myShop.m_cookbook = null;
				m_seafood.m_sprite.FreeImage(m_seafood.m_resource,"03CHA_CHA_BACK");
				
				m_seafood.m_sprite.DeleteSprite(m_charBackSpr);
				m_charBackSpr = null;
			}
		}
	}

	/**
	 * Lays out a panel 830x510 plus a 15-pixel margin. On a 1280-wide screen, px = (1280 - 830) /
	 * 2 + 15 = 240. The coin and cash buttons are moved each frame with setRect.
	 */
	private void drawBookList() {
		if(m_charBackSpr == null)
			m_charBackSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource,"03CHA_CHA_BACK",0,0);
		
		int bx = 15;
		int by = 15;
		
		int px = (Cappuccino.SCREEN_WIDTH - 830)/2;
		int py = (Cappuccino.SCREEN_HEIGHT - 510)/2;
		
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_charBackSpr, 1, px, py, 0);
		px+=bx;
		py+=by;
		
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_TITLE", px + 301, py + 25);		// 타이틀
		
		m_coinBtn.setRect(px + 76, py + 24);		// 코인
		m_coinBtn.draw();
		m_numMgr.drawNumber(17, px + 193, py + 39, m_seafood.m_userMgr.m_userInfo.getGold(), m_seafood.m_canvas);

		m_cashBtn.setRect( px + 562, py + 24);	// 캐시
		m_cashBtn.draw();
		m_numMgr.drawNumber(17, px + 678, py + 39, m_seafood.m_userMgr.m_userInfo.getGariby(), m_seafood.m_canvas);

		m_closeBtn.setRect(px + 727, py + 2);
		m_closeBtn.draw();

		m_infoBtn.setRect(px + 505, py + 78);
		m_infoBtn.draw();

		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_LVBAR", px + 642, py + 84);
		
		m_numMgr.drawNumber(17, px + 719, py + 100, m_seafood.m_userMgr.m_userInfo.getLevel(), m_seafood.m_canvas, 2);
		
		// The covers are built once and reused until something sets m_bookList to null.
		if(m_bookList == null){
			m_bookList = new QtList(m_seafood, m_seafood.m_resource);
			m_bookList.setLayout(px + 64, py + 139, 675, 305, 223, 285, 3);
			m_bookList.showPage(true);
			
			m_bookList.setFadeColor(QtList.FADE_COLOR_BLUE);

			ChefInfo chef = m_myShop.m_chefList.get(m_idx);
			// m_type is read from the chef's costume slot 6 in the map stored under key 3. It
			// selects which books are listed and which saved scroll position is used.
			m_type = m_myShop.m_init.m_chef_m_cosInfoMap.get(3).get(chef.costumeInfo[6]).m_type;
			
			m_bookList.setPosX(m_seafood.m_myShop.m_bookListX[m_type]);

			// When m_type > 0, books 0, 1, 2, 8 and 9 are listed, plus 6 only when m_whiteBook <=
			// 0 and 7 only when m_osBook <= 0. Otherwise books 3 and 4 are listed, plus 5 only
			// when m_valentineBook <= 0.
			for (int i = 0; i < 10; i++) {
				// 타입에 따른 음식 표기
				if( (m_type > 0 && i != 3 && i != 4 && i != 5 && (i != 6 || m_seafood.m_userMgr.m_userInfo.m_whiteBook <= 0) && (i != 7 || m_seafood.m_userMgr.m_userInfo.m_osBook <= 0)) ||
					(m_type <= 0 && i != 0 && i != 1 && i != 2 && i != 6 && i != 7 && i != 8 && i != 9 && (i != 5 || m_seafood.m_userMgr.m_userInfo.m_valentineBook <= 0)) ) {
					
					List<QtItem> item = new ArrayList<QtList.QtItem>();

					// At or above BOOK_LV the cover is a clickable button. Below it, a blank
					// cover, a lock and the required level are shown.
					if (m_seafood.m_userMgr.m_userInfo.getLevel() >= BOOK_LV[i]) {
						QtButton backBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0),COVER_LIST[i], i, m_iBookList);
						backBtn.setAlpha(100, 80);
						
						item.add(new QtItem(0, 0, backBtn));
						
						// The unbought cocktail book gets a fog overlay, a caption and both prices
						// drawn over its cover. The cover still opens the purchase popup through
						// m_iBookList.
						if(i == 8 && m_seafood.m_userMgr.m_userInfo.m_cocktailBook < 1){
							Bitmap dessertImg = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07COOK_COOK_05DESSERT_BOX");
							item.add(new QtItem(11, 235 - dessertImg.getHeight(), dessertImg));		//블러 처리된 안개 이미지
							item.add(new QtItem(11, 234, dessertImg));
							
							QtStringItem qt = new QtStringItem(dessertImg.getWidth()/2, 35, m_seafood.m_res.getString(R.string.cookbook_15), Color.rgb(205, 205, 205),  Color.rgb(75, 75, 75), 23, Paint.Align.CENTER, true); //double lined text
							item.add(new QtItem(11,  234 -  dessertImg.getHeight(), qt)) ;
							
							Bitmap cashIconImg = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_ICON_CASHBAR");								//캐시
							item.add(new QtItem(126, 244, cashIconImg));
							
							Bitmap coinIconImg = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_ICON_COINBAR");								//코인
							item.add(new QtItem(21, 244, coinIconImg));
							
							QtNumberItem cashBagImg = new QtNumberItem(17, 170, 16, COCKTAIL_CASH);
							item.add(new QtItem(11, 234, cashBagImg)) ;
							
							
							QtNumberItem coinBagImg = new QtNumberItem(17, 87, 16, COCKTAIL_GOLD);
							item.add(new QtItem(11, 234, coinBagImg)) ;
						}
					} else {
						Bitmap bitmap;
						bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07COOK_COOK_00UNKNOWN");
						item.add(new QtItem(0, 0, bitmap));
						
						bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_LOCK");
						item.add(new QtItem(130, 200, bitmap));		//자물쇠
						
						QtNumberItem qt = new QtNumberItem(33, 10, 0, BOOK_LV[i]);
						item.add(new QtItem(159, 243, qt)) ;
					}
					// Insert order: books 5, 6 and 7 go to the front, book 8 goes to the front
					// when m_osBook > 0 and to position 1 otherwise, and the rest are appended.
					// For example, with m_type > 0 and both flags <= 0 the order becomes 7, 8, 6,
					// 0, 1, 2, 9.
					if(i == 5 || i == 6 || i == 7){	// 나열순서가 넘버링된 순서가 아니므로 특정 코드 이후부터 앞에 나오도록 처리
						m_bookList.add(0, item);
					}
					else if(i == 8){
						if(m_seafood.m_userMgr.m_userInfo.m_osBook > 0) m_bookList.add(0, item);
						else m_bookList.add(1, item);
					}
					else{
						m_bookList.add(item);
					}
				}
			}
		}
		
		m_bookList.draw(m_seafood.m_canvas);
		m_seafood.m_graphics.drawBorderedString(px + 55, py + 120, m_seafood.m_res.getString(R.string.cookbook_16));
	}
	
	/**
	 * Draws the dish page for m_bookIdx using the same frame as drawBookList, plus a back button
	 * and the book's rating.
	 */
	private void drawFoodList() {
		if(m_charBackSpr == null)
			m_charBackSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource,"03CHA_CHA_BACK",0,0);
		
		int bx = 15;
		int by = 15;
		
		int px = (Cappuccino.SCREEN_WIDTH - 830)/2;
		int py = (Cappuccino.SCREEN_HEIGHT - 510)/2;
		
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_charBackSpr, 1, px, py, 0);
		px+=bx;
		py+=by;
		
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_TITLE", px + 301, py + 25);		// 타이틀
		
		m_coinBtn.setRect(px + 76, py + 24);		// 코인
		m_coinBtn.draw();
		m_numMgr.drawNumber(17, px + 193, py + 39, m_seafood.m_userMgr.m_userInfo.getGold(), m_seafood.m_canvas);

		m_cashBtn.setRect( px + 562, py + 24);	// 캐시
		m_cashBtn.draw();
		m_numMgr.drawNumber(17, px + 678, py + 39, m_seafood.m_userMgr.m_userInfo.getGariby(), m_seafood.m_canvas);

		m_closeBtn.setRect(px + 727, py + 2);
		m_closeBtn.draw();

		m_infoBtn.setRect(px + 505, py + 78);
		m_infoBtn.draw();

		// back 버튼
		m_backBtn.setRect(px + 2, py + 2);
		m_backBtn.draw();
		
		// The rating is recomputed every frame, so the header stays current. The list items are
		// not rebuilt.
		int myStar = 0;
		if(m_bookIdx == 9) myStar = m_seafood.m_userMgr.getSocialLevel();
		else myStar = getMyStar();
		
		// 별바 이미지 번호
		int nStarbar = m_bookIdx + 1;
		if(m_bookIdx == 7 || m_bookIdx == 8) nStarbar = 6;
		
		// Star Button
		int dx = 0;
		int dy = 0;
		// Created once per opened book, because FreeCookImage sets m_starBtn to null. Book 9 uses
		// a social level bar instead of a star bar.
		if(m_bookIdx == 9){
			dx = px + 575;
			dy = py + 70;
			if(m_starBtn == null)	m_starBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx, dy), "01MD_MD_SL_BACK", COOK_STAR_BTN, m_iCookUI);
		}else{
			if(m_starBtn == null) 	m_starBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(px + 642, py + 83), "07COOK_COOK_STARBAR0"+nStarbar, COOK_STAR_BTN, m_iCookUI);
		}
		m_starBtn.draw();
		
		if(m_bookIdx == 9){
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "01MD_MD_SL_PRO", dx + 39 ,dy +33, m_seafood.m_userMgr.getSocialExpWidth(m_seafood.m_userMgr.getSocialLevel(), m_seafood.m_userMgr.getSocialExp(), 125), 19, 0, 0 ,m_seafood.m_canvas);
			m_numMgr.drawNumber(17, dx + 149,dy + 14, m_seafood.m_userMgr.getSocialLevel(), m_seafood.m_canvas);
		}
		else{
			m_numMgr.drawNumber(17, px + 697, py + 100, myStar, m_seafood.m_canvas);
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "00COM_COM_W_01NUM_SLASH", px + 706, py + 99);
			// The maximum stars are the dish count times 5, matching the cap in getMyStar.
			m_numMgr.drawNumber(17, px + 723, py + 100, m_seafood.m_userMgr.m_shopMgr.m_foodList[m_bookIdx].m_foodInfoList.size() * 5, m_seafood.m_canvas);
		}
			
		if(m_foodList == null){
			m_foodList = new QtList(m_seafood, m_seafood.m_resource);
			m_foodList.setLayout(px + 64, py + 139, 675, 305, 223, 285, 3);
			m_foodList.showPage(true);
			m_foodList.setFadeColor(QtList.FADE_COLOR_BLUE);
			m_foodList.setPosX(m_seafood.m_myShop.m_foodListX[m_bookIdx]);
			
			for (int i = 0; i < m_seafood.m_userMgr.m_shopMgr.m_foodList[m_bookIdx].m_foodInfoList.size(); i++) {
				int star = m_seafood.m_userMgr.m_userInfo.m_cookBookInfo[m_bookIdx][i].star;
				int skillful = m_seafood.m_userMgr.m_userInfo.m_cookBookInfo[m_bookIdx][i].skillful;

				List<QtItem> item = new ArrayList<QtList.QtItem>();
				FoodInfo food = m_seafood.m_userMgr.m_shopMgr.m_foodList[m_bookIdx].m_foodInfoList.get(i);

				QtButton backBtn;
				// Dishes above the player's rating are only dimmed (alpha 60 instead of 100) and
				// can still be tapped. m_iCookOrder checks the requirement again and refuses them.
				if (myStar >= food.need) {
					backBtn = new QtButton(m_seafood, m_seafood.m_resource, "07COOK_COOK_BOOK_BACK", i, m_iCookOrder);
					backBtn.setAlpha(100, 80);
				} else {
					backBtn = new QtButton(m_seafood, m_seafood.m_resource, "07COOK_COOK_BOOK_BACK", i, m_iCookOrder);
					backBtn.setAlpha(60, 80);
				}

				item.add(new QtItem(0, 0, backBtn));

				Bitmap bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, m_seafood.m_userMgr.m_shopMgr.m_foodList[m_bookIdx].m_foodInfoList.get(i).resName);
				
				// Centres the dish image horizontally on x = 95 and rests its bottom on y = 178.
				int xx = 95 - bitmap.getWidth() / 2;
				int yy = 178 - bitmap.getHeight();
				item.add(new QtItem(xx, yy, bitmap));

				// A master badge is added once a dish passes 4 stars, except in the social book.
				if(m_bookIdx != 9 && star > 4){
					bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07COOK_COOK_BOOK_MASTER");
					item.add(new QtItem(3, 27, bitmap));
				}
				
				// 여기서 별개수 만큼 돌면서 이미지 그리기
				if (myStar >= food.need) {
					
					if(m_bookIdx == 9)	backBtn.addImage(m_seafood.m_resource,"07COOK_COOK_BOOK_SOCIAL", 26, 181, true);
					else{
						backBtn.addImage(m_seafood.m_resource,"07COOK_COOK_BOOK_STAR", 26, 181, true);
						
						Bitmap sel03;
						switch (m_bookIdx) {
							case 0:
								sel03 = m_seafood.m_sprite.getImage(m_seafood.m_resource,"07COOK_COOK_SEL03_01");
								break;
							case 1:
								sel03 = m_seafood.m_sprite.getImage(m_seafood.m_resource,"07COOK_COOK_SEL03_02");
								break;
							case 2:
								sel03 = m_seafood.m_sprite.getImage(m_seafood.m_resource,"07COOK_COOK_SEL03_03");
								break;
							case 3:
								sel03 = m_seafood.m_sprite.getImage(m_seafood.m_resource,"07COOK_COOK_SEL03_04");
								break;
							case 4:
								sel03 = m_seafood.m_sprite.getImage(m_seafood.m_resource,"07COOK_COOK_SEL03_05");
								break;
							case 5:
							case 6:
							case 7:
							case 8:
								sel03 = m_seafood.m_sprite.getImage(m_seafood.m_resource,"07COOK_COOK_SEL03_06");
								break;
							default:
								sel03 = m_seafood.m_sprite.getImage(m_seafood.m_resource,"07COOK_COOK_SEL03_01");
								break;
						}
						
						// The cases fall through, so star n adds n icons from x = 143 down to 67,
						// 19 pixels apart. Star 3, for example, adds icons at 105, 86 and 67.
						// Values outside 1 to 5 add none.
						switch(star){
							case 5:
								item.add(new QtItem(143, 183, sel03));
							case 4:
								item.add(new QtItem(124, 183, sel03));
							case 3:
								item.add(new QtItem(105, 183, sel03));
							case 2:
								item.add(new QtItem(86, 183, sel03));
							case 1:
								item.add(new QtItem(67, 183, sel03));
						}
						
						// Draws the progress bar toward the next star. The tables hold cumulative
						// skill thresholds, and the bar shows progress within the current step. If
						// a table held 10 then 30, a dish at 1 star with skillful 18 would get
						// total 20 and achieve 8, filling 40% of the bar.
						SkillfulItem skillfulItem = new SkillfulItem() {
							@Override
							public void drawQtItem(QtItem qtItem, int x, int y, Rect rc) {
								Bitmap bitmap2 = m_seafood.m_sprite.getImage(m_seafood.m_resource,"07COOK_COOK_SEL04");
								
								int total;
								int achieve;
								
								// Book 3, book 4, book 5, and books 6 and 7 each use their own
								// table. The last two are indexed by dish id as well as star.
								// Every other book uses SKILL_UP_TERMS.
								if(m_bookIdx == 3) {
									if(m_star < 1){			// 0 star
										total = Constants.SKILL_UP_TERMS_BAKERY[m_star];
										achieve = m_skillful;
									}
									else if(m_star < 5){	// 1~4 star
										total = Constants.SKILL_UP_TERMS_BAKERY[m_star] - Constants.SKILL_UP_TERMS_BAKERY[m_star-1];
										achieve = m_skillful - Constants.SKILL_UP_TERMS_BAKERY[m_star-1];
									}
									else{					// 5 star
										// At 5 stars or more the bar is drawn full.
										total = 1;
										achieve = 1;
									}
								}
								else if(m_bookIdx == 4) {
									if(m_star < 1){			// 0 star
										total = Constants.SKILL_UP_TERMS_CAKE[m_star];
										achieve = m_skillful;
									}
									else if(m_star < 5){	// 1~4 star
										total = Constants.SKILL_UP_TERMS_CAKE[m_star] - Constants.SKILL_UP_TERMS_CAKE[m_star-1];
										achieve = m_skillful - Constants.SKILL_UP_TERMS_CAKE[m_star-1];
									}
									else{					// 5 star
										total = 1;
										achieve = 1;
									}
								}
								else if(m_bookIdx == 5) {
									if(m_star < 1){			// 0 star
										total = Constants.SKILL_UP_TERMS_VALENTINE[m_food.id][m_star];
										achieve = m_skillful;
									}
									else if(m_star < 5){	// 1~4 star
										total = Constants.SKILL_UP_TERMS_VALENTINE[m_food.id][m_star] - Constants.SKILL_UP_TERMS_VALENTINE[m_food.id][m_star-1];
										achieve = m_skillful - Constants.SKILL_UP_TERMS_VALENTINE[m_food.id][m_star-1];
									}
									else{					// 5 star
										total = 1;
										achieve = 1;
									}
								}
								else if(m_bookIdx == 6 || m_bookIdx == 7) {
									if(m_star < 1){			// 0 star
										total = Constants.SKILL_UP_TERMS_WHITE[m_food.id][m_star];
										achieve = m_skillful;
									}
									else if(m_star < 5){	// 1~4 star
										total = Constants.SKILL_UP_TERMS_WHITE[m_food.id][m_star] - Constants.SKILL_UP_TERMS_WHITE[m_food.id][m_star-1];
										achieve = m_skillful - Constants.SKILL_UP_TERMS_WHITE[m_food.id][m_star-1];
									}
									else{					// 5 star
										total = 1;
										achieve = 1;
									}
								}
								else {
									if(m_star < 1){			// 0 star
										total = Constants.SKILL_UP_TERMS[m_star];
										achieve = m_skillful;
									}
									else if(m_star < 5){	// 1~4 star
										total = Constants.SKILL_UP_TERMS[m_star] - Constants.SKILL_UP_TERMS[m_star-1];
										achieve = m_skillful - Constants.SKILL_UP_TERMS[m_star-1];
									}
									else{					// 5 star
										total = 1;
										achieve = 1;
									}
								}

								// Float division keeps fractional progress before truncating to
								// pixels. For example, a 100-pixel bar with total 20 and achieve 8
								// gives a width of 40.
								int width = (int)((float)bitmap2.getWidth() / total * achieve);
								Rect rc2 = new Rect(x + 31, y + 206, x + 31 + width, y + 206 + bitmap2.getHeight());

								// Keeps the bar's rectangle inside rc, the visible area passed to
								// drawQtItem, so a dish that is partly scrolled out does not paint
								// outside it.
								if (rc2.left < rc.left) {
									rc2.left = rc.left;
									if (rc2.right < rc.left)
										rc2.right = rc.left;
								}
								if (rc2.right > rc.right) {
									rc2.right = rc.right;
									if (rc2.left > rc.right)
										rc2.left = rc.right;
								}

								// Clipping to rc2 shows only the first width pixels of the full
								// bar image drawn below.
								m_seafood.m_canvas.clipRect(rc2);
								m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_SEL04", x + 31, y + 206);
								m_seafood.m_canvas.restore();

							}
						};
						skillfulItem.m_star = star;
						skillfulItem.m_skillful = skillful;
						skillfulItem.m_food = food;
						item.add(new QtItem(0, 0, skillfulItem));  
					}
				} else {
					// 잠긴 요리: 필요한 별 개수 표시
					Bitmap bitmap2;
					// Dishes the player cannot yet cook show a lock image for the book and the
					// number of stars they need.
					switch (m_bookIdx) {
						case 0:
							bitmap2 = m_seafood.m_sprite.getImage(m_seafood.m_resource,"07COOK_COOK_ROCK01");
							break;
						case 1:
							bitmap2 = m_seafood.m_sprite.getImage(m_seafood.m_resource,"07COOK_COOK_ROCK02");
							break;
						case 2:
							bitmap2 = m_seafood.m_sprite.getImage(m_seafood.m_resource,"07COOK_COOK_ROCK03");
							break;
						case 3:
							bitmap2 = m_seafood.m_sprite.getImage(m_seafood.m_resource,"07COOK_COOK_ROCK04");
							break;
						case 4:
							bitmap2 = m_seafood.m_sprite.getImage(m_seafood.m_resource,"07COOK_COOK_ROCK05");
							break;
						case 5:
						case 6:
						case 7:
						case 8:
							bitmap2 = m_seafood.m_sprite.getImage(m_seafood.m_resource,"07COOK_COOK_ROCK06");
							break;
						case 9:
							bitmap2 = m_seafood.m_sprite.getImage(m_seafood.m_resource,"07COOK_COOK_ROCK08");
							break;
						default:
							bitmap2 = m_seafood.m_sprite.getImage(m_seafood.m_resource,"07COOK_COOK_ROCK01");
							break;
					}
					
					item.add(new QtItem(21, 39, bitmap2)) ;
					QtNumberItem qt3 = new QtNumberItem(33, 39, 43, food.need);
					item.add(new QtItem(21, 39, qt3)) ;
				}

				item.add(new QtItem(0, 0, food));

				m_foodList.add(item);
			}
		}
		
		m_foodList.draw(m_seafood.m_canvas);
		
		m_seafood.m_graphics.drawBorderedString(px + 55, py + 120, m_seafood.m_res.getString(R.string.cookbook_17));
	}
	
	/**
	 * Carries one dish's star count, skill value and FoodInfo into the anonymous drawQtItem. These
	 * fields are assigned right after the object is created in drawFoodList.
	 */
	class SkillfulItem extends IQtItem {
		public int m_star;
		public int m_skillful;
		public FoodInfo m_food;
	}

	void initSounds() {
	}

	/**
	 * The coin and cash buttons report to MyShop's i_mainBtn with ids 23 and 24. All these
	 * positions are placeholders that the draw methods replace with setRect every frame.
	 */
	private void initButtons() {
		m_closeBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), "01MD_MD_00X", COOK_CLOSE_BTN, m_iCookUI);
		
		m_backBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), "03CHA_CHA_ICON_BACK", COOK_BACK_BTN, m_iCookUI);
		
		m_coinBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(194, 4), "01MD_MD_TOP_COIN", 23, m_myShop.i_mainBtn);
		
		m_cashBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(358, 4), "01MD_MD_TOP_CASH", 24, m_myShop.i_mainBtn);

		m_infoBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), "01MD_MD_00HELP", COOK_INFO_BTN, m_iCookUI);
	}

	/**
	 * Frees every image id between the two keys in each range, so it covers whatever ids lie
	 * between them in m_imagemap. It then saves both lists' scroll positions and sets the lists
	 * and the star button to null so they are rebuilt. m_bookIdx and m_type must still describe
	 * the list being left when this runs.
	 */
	void FreeCookImage(){
		int start,last;
		start = m_seafood.m_resource.m_imagemap.get("01COFFEE_01COFFEE_01_01");
		last = m_seafood.m_resource.m_imagemap.get("12SOCIAL_12SOCIAL_05_04");
		
		for(int cnt = start; cnt <= last; cnt++)	m_seafood.m_sprite.FreeImage(m_seafood.m_resource,cnt);

		start = m_seafood.m_resource.m_imagemap.get("07COOK_COOK_00UNKNOWN");
		last = m_seafood.m_resource.m_imagemap.get("07COOK_COOK_12SOCIAL");

		for(int cnt = start; cnt <= last; cnt++)	m_seafood.m_sprite.FreeImage(m_seafood.m_resource,cnt);	
		
		if(m_bookList != null) m_seafood.m_myShop.m_bookListX[m_type] = m_bookList.m_posX; // 리스트 위치 저장
		m_bookList =  null;
		
		if(m_foodList != null) m_seafood.m_myShop.m_foodListX[m_bookIdx] = m_foodList.m_posX; // 리스트 위치 저장
		m_foodList = null;
		m_starBtn = null;
	}
	
	/**
	 * The web view popup takes every touch while it is open. Otherwise touches are ignored during
	 * the open or close animation. The result is true unless the web view returns otherwise.
	 */
	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		boolean bResult = true;
		
		if(m_bWebViewPopup && m_webviewPopup != null){
			bResult = m_webviewPopup.handleTouchEvent(event);
		}
		else if(!m_myShop.m_isCookAnimate) {
			// The top-bar buttons are live only when no popup is showing.
			if(m_popStatus == POP_GONE){
				m_closeBtn.checkTouchEvent(event);
				m_cashBtn.checkTouchEvent(event);
				m_coinBtn.checkTouchEvent(event);
				m_infoBtn.checkTouchEvent(event);
			}
			
			switch (m_nStatus) {
			case STATUS_BOOK_LIST:

				if(m_popStatus == POP_GONE){
					if(m_bookList != null)
						m_bookList.checkTouchEvent(event);
				} else if(m_popStatus == DESSERT_POP_STOP || m_popStatus == UPGRADE_POP_STOP){
					// The popup's buttons respond only in the STOP states, not while the popup is
					// animating.
					m_popCashBtn.checkTouchEvent(event);
					m_popGoldBtn.checkTouchEvent(event);
					m_popCloseBtn.checkTouchEvent(event);
				}
					break;
			case  STATUS_FOOD_LIST:
				// 앞의 버튼이 터치를 처리하면 뒤의 버튼은 검사하지 않음
				if(!(m_bookIdx != 9 && m_starBtn.checkTouchEvent(event)) && !m_foodList.checkTouchEvent(event))
					m_backBtn.checkTouchEvent(event);
				break;
			}
		}
		return bResult;
	}

}
