/*
 * Runs a modal shop screen where the player either exchanges gariby for gold or buys gariby
 * through an in-app store purchase. UpdateGame drives a small state machine: an open animation,
 * then a scrolling list built by InitGoldList or InitGaribyList, then a close animation that ends
 * in Exit. Button presses go through onButtonClicked to onGoldListButtonClicked, which shows
 * yes/no popups, and the popup listeners carry out the purchase. A gold exchange only changes
 * local balances and sets m_bModified so Exit uploads them. A gariby purchase is first recorded on
 * the server in a background task, which then starts the store transaction on the UI thread. Init
 * must be called before the first UpdateGame so the status and modified flag are reset.
 */
package com.mivevo.cappuccino.status;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.InAppPurchaseController;
import com.mivevo.common.NumberManager;
import com.mivevo.cappuccino.PopupManager;
import com.mivevo.cappuccino.R;
import com.mivevo.cappuccino.vo.Gariby;
import com.mivevo.cappuccino.vo.Gold;
import com.mivevo.common.IQtButton;
import com.mivevo.common.QtButton;
import com.mivevo.common.QtList;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;
import com.mivevo.network.MiveVoSpinner;
import com.mivevo.network.OpCode;
import com.mivevo.network.UserInfo;
import com.tapjoy.TapjoyConnect;
import com.tnkfactory.ad.ServiceCallback;
import com.tnkfactory.ad.TnkSession;

import java.util.ArrayList;
import java.util.List;

public class BuyGold implements IGameScreen, IQtButton {
	/**
	 * Screen states read by UpdateGame, onButtonClicked and handleTouchEvent; no state uses the
	 * value 2.
	 */
	static final int STATUS_POPUP_OPEN = 0;
	static final int STATUS_GOLD_LIST = 1;
	static final int STATUS_POPUP_CLOSE = 3;
    /**
     * Button ids given to QtButton and dispatched in onGoldListButtonClicked. List row i gets id
     * BTN_GOLD_LIST + i, so row 3 is id 103. BTN_TNK (1000) is tested before the >= BTN_GOLD_LIST
     * range, so it is never read as a row index.
     */
    static final int BTN_GOLD_LIST_CLOSE = 0;
	static final int BTN_GOLD = 1;
	static final int BTN_GARIBY = 2;
	static final int BTN_GOLD_LIST = 100;
	static final int BTN_SELECT_OK = 0;
	static final int BTN_SELECT_CANCEL = 1;
	static final int BTN_TNK = 1000;	

    /**
     * Selects which catalogue is listed and which purchase path the confirmation popup takes.
     */
    public static final int TYPE_GOLD = 0;
    public static final int TYPE_GARIBY = 1;

    /**
     * When set, the gariby header shows the level-up discount text and badge images instead of the
     * dated discount text; Exit clears it.
     */
    public boolean m_bLevelUpDiscount;

	/**
	 * Progress value passed to and returned by PopupManager.drawPopupAnimate; a returned 0 ends
	 * the current open or close phase.
	 */
	float m_popupRatio;
	int m_nStatus;
	int m_nType;
	
	Cappuccino m_seafood;
	List<Gold> m_goldList = new ArrayList<Gold>();
	List<Gariby> m_garibyList = new ArrayList<Gariby>();

	CSprite m_sprGoldList;
	CSprite m_sprPopupSelect;
	PopupManager m_popupMgr;
	MiveVoSpinner m_spinner;

	QtButton m_goldBtn;
	QtButton m_garibyBtn;
	QtButton m_goldListCloseBtn;
	QtButton m_selectOkBtn;
	QtButton m_selectCancelBtn;
	QtList m_qtListGold;
	int m_goldIdx;
	
    /**
     * Discount percent copied once in the constructor, so later changes to the user info are not
     * seen by this instance.
     */
    int m_discount;
	boolean m_bModified;
	boolean m_flagLGT;
	
	/**
	 * Both catalogues are fixed here. The order of m_garibyList must match
	 * InAppPurchaseController.m_item_code and m_item_id, because the same m_goldIdx indexes all
	 * three.
	 */
	public BuyGold(Cappuccino seafood) {
		m_seafood = seafood;
		m_discount = m_seafood.m_userMgr.m_userInfo.m_discount; 
		
		m_goldList.clear();
		m_goldList.add(new Gold(m_seafood, 5, 5000, 0));
		m_goldList.add(new Gold(m_seafood, 10, 10000, 500));
		m_goldList.add(new Gold(m_seafood, 50, 50000, 12500));
		m_goldList.add(new Gold(m_seafood, 200, 200000, 40000));
		m_goldList.add(new Gold(m_seafood, 500, 500000, 125000));

		m_garibyList.clear();
		m_garibyList.add(new Gariby(m_seafood, 20, 1100, 0.99, 2, m_discount));
		m_garibyList.add(new Gariby(m_seafood, 40, 2200, 1.99, 8, m_discount));
		m_garibyList.add(new Gariby(m_seafood, 100, 5500, 4.99, 35, m_discount));
		m_garibyList.add(new Gariby(m_seafood, 200, 11000, 9.99, 100, m_discount));
		m_garibyList.add(new Gariby(m_seafood, 600, 33000, 29.99, 400, m_discount));
	}
	
	/**
	 * Plays the click sound for every press, but buttons are only handled in STATUS_GOLD_LIST;
	 * every other state returns false.
	 */
	public boolean onButtonClicked(int nBtnId) {
		boolean bRet = false;
		
		m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
		
		switch(m_nStatus) {
		case STATUS_GOLD_LIST:
			bRet = onGoldListButtonClicked(nBtnId);
			break;
		}
		return bRet;
	}

	/**
	 * Listener for the popup shown when the player lacks gariby for a gold item. Yes (id 0)
	 * switches to the gariby catalogue, and it always returns false.
	 */
	IQtButton m_iPopup1Btn = new IQtButton() {
		@Override
		public boolean onButtonClicked(int nBtnId) {
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
			if (nBtnId == 0 ) { // 예
	    		m_nType = TYPE_GARIBY;
    			// Clearing the list is required because InitGaribyList only builds a new list
    			// while m_qtListGold is null.
    			m_qtListGold = null;
    			InitGaribyList();
			}
			return false;
		}
	};
		
	/**
	 * Listener for the purchase confirmation. For gold, yes performs the exchange at once. For
	 * gariby, it shows the spinner and starts the server pre-purchase task, but only when
	 * m_goldIdx is a valid index into the store item codes.
	 */
	IQtButton m_iPopup2Btn = new IQtButton() {
		@Override
		public boolean onButtonClicked(int nBtnId) {
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
			if (nBtnId == 0) { // 예
				if (m_nType == TYPE_GOLD) {
					buyGold();
				} else if (m_nType == TYPE_GARIBY){
					if (m_goldIdx >= 0 && m_goldIdx < InAppPurchaseController.m_item_code.length) {
						MyShop.m_bPurchase = true;
						
						if (m_spinner == null)
			       			m_spinner = MiveVoSpinner.getInstance(m_seafood);
						
			       		m_seafood.m_myShop.m_cashType = MyShop.CASH_TYPE.GARIBY;

			       		// The spinner is dismissed by preBuyGaribyTask in doInBackground, after
			       		// preBuyGariby returns.
			       		m_spinner.showSpinner(m_seafood.m_res.getString(R.string.myshop_04));
			
			       		preBuyGaribyTask task = new preBuyGaribyTask();
			       		task.execute((Void) null);						
					}
				}
			}
			return false;
		}	
	};

	/**
	 * Runs preBuyGariby on a worker thread. The transaction id is zeroed first, so a nonzero value
	 * afterwards shows the server update issued one. Only then is the store transaction started on
	 * the UI thread, with the item code at m_goldIdx and the id as a string. On failure the user
	 * manager's error message is shown.
	 */
	private class preBuyGaribyTask extends AsyncTask<Void,Void,Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			
			m_seafood.m_userMgr.m_transaction_id = 0;
			boolean bRet = preBuyGariby();
	       	m_spinner.dismiss();

      		// A successful update that produced no transaction id is still a failure and is
      		// reported as a save error.
      		if (m_seafood.m_userMgr.m_transaction_id == 0) {
      			bRet = false;	
            	m_seafood.m_userMgr.m_errorMsg = OpCode.MSG_SAVE_ERROR;
      		}
      			
      		if (bRet) {
           		m_seafood.m_myShop.m_cashType = MyShop.CASH_TYPE.GARIBY;
           		
           		m_seafood.runOnUiThread(new Runnable() {
            		 @Override
            		 public void run() {		 
            			m_seafood.m_iapController.startTransaction(InAppPurchaseController.m_item_code[m_goldIdx], m_seafood.m_userMgr.m_transaction_id + "");
            		 }
            	 });			
      		} else {
      			m_seafood.showAlert(m_seafood.m_userMgr.m_errorMsg);    		
      		}			
       		
			return bRet;
		}

		/**
		 * The progress and post-execute callbacks are empty because doInBackground already handles
		 * both the outcome and the UI handoff.
		 */
		@Override
        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected void onPostExecute(final Boolean result) {
        }
	}
	

	/**
	 * Deducts the item's gariby cost and credits its gold plus bonus. There is no balance check
	 * here; onGoldListButtonClicked only opens the confirmation after checking that the balance
	 * covers m_gariby.
	 */
	void buyGold() {
		Gold gold = m_goldList.get(m_goldIdx);
		m_seafood.m_userMgr.minusGariby(gold.m_gariby);
		m_seafood.m_userMgr.addGold(gold.m_gold + gold.m_bonus);
		
		m_bModified = true;
	}
	
	/**
	 * The total sent to setPurchase is base + bonus + discount bonus, using integer division: base
	 * 20 at 7% gives 140 / 100 = 1 extra. update(false, false) then runs in the foreground with no
	 * delay, and its result is returned to the task.
	 */
	public boolean preBuyGariby() {
		Gariby gariby = m_garibyList.get(m_goldIdx);
		
		int nBonusGariby = 0;
		if (m_discount > 0) {
			nBonusGariby = gariby.m_gariby * m_discount / 100;
		}
		
		m_seafood.m_userMgr.setPurchase(InAppPurchaseController.m_item_id[m_goldIdx], gariby.m_gariby + gariby.m_bonus + nBonusGariby, gariby.m_price, m_discount, false);
		
		boolean bBackGroundUpload = false;
		boolean bUploadDelay = false;
		boolean bRet = m_seafood.m_userMgr.update(bBackGroundUpload, bUploadDelay);
		return bRet;
	}
	
	
	/**
	 * Returns true when a press is consumed. Close resets m_popupRatio to 0 and enters
	 * STATUS_POPUP_CLOSE, so UpdateGame plays the close animation and then Exit runs.
	 */
	boolean onGoldListButtonClicked(int nBtnId) {
		boolean bRet = true; 
		switch (nBtnId) {
		case BTN_GOLD_LIST_CLOSE:
			m_popupRatio = 0;
			m_nStatus = STATUS_POPUP_CLOSE;
			return bRet;
		// A tab only rebuilds the list when it changes the type; pressing the active tab breaks
		// out and returns false.
		case BTN_GOLD:
			if (m_nType == TYPE_GARIBY) {
				m_nType = TYPE_GOLD;
				m_qtListGold = null;
				InitGoldList();
			}
			break;
		case BTN_GARIBY:
			if (m_nType == TYPE_GOLD) {
				m_nType = TYPE_GARIBY;
				m_qtListGold = null;
				InitGaribyList();
			}
			break;
		default:
			// The free-charge row asks the Tnk SDK for an offer count when the language is "ko".
			// Otherwise it opens Tapjoy offers only if Cappuccino.m_bTapjoyConnected is set, and
			// it raises the shared m_bTapjoy flag first.
			if (nBtnId == BTN_TNK) {
				if (m_seafood.m_lang.equals("ko")) {
					tnkConnect("무료 충전하기");
				} else {
					if (Cappuccino.m_bTapjoyConnected) {
						Cappuccino.m_bTapjoy = true;
						TapjoyConnect.getTapjoyConnectInstance().showOffers();
					}
				}
			} else if (nBtnId >= BTN_GOLD_LIST) {
				// Recovers the row index from the button id, e.g. id 102 gives index 2.
				// addFreeCoco inserts its row at position 0, but ids are assigned when rows are
				// built, so this mapping still holds.
				m_goldIdx = nBtnId - BTN_GOLD_LIST;
				if (m_nType == TYPE_GOLD) {
					Gold gold = m_goldList.get(m_goldIdx);
					
		    		// If the balance is short, the popup shows the shortfall and offers the gariby
		    		// list instead of a purchase. For example, a cost of 50 with a balance of 20
		    		// shows 30.
		    		if (m_seafood.m_userMgr.m_userInfo.getGariby() < gold.m_gariby) {
		    			int nGaribyDif = gold.m_gariby - m_seafood.m_userMgr.m_userInfo.getGariby();
		    			String strMsg = m_seafood.m_res.getString(R.string.buyGold_03, m_seafood.m_util.getDecimalFormat(nGaribyDif));
		    			m_seafood.showAlert(PopupManager.TYPE_YESNO, strMsg, m_iPopup1Btn);
		    			return bRet;
		    		}					
		    		
		    		String strMsg = m_seafood.m_res.getString(R.string.buyGold_04, 
		    				m_seafood.m_util.getDecimalFormat(gold.m_gariby), 
		    				m_seafood.m_util.getDecimalFormat(gold.m_gold),
		    				m_seafood.m_util.getDecimalFormat(gold.m_bonus));
					m_seafood.showAlert(PopupManager.TYPE_YESNO, strMsg, m_iPopup2Btn);
				} else {
					Gariby gariby = m_garibyList.get(m_goldIdx);
					
					// The displayed count includes the discount bonus computed as in preBuyGariby,
					// e.g. 100 at 35% shows 135.
					int nGariby = gariby.m_gariby;
					if (m_discount > 0) {
						nGariby += m_discount * nGariby / 100;
					}
					
					String strMsg = "";
					
					// When Cappuccino.CARRIER is 3, a hard-coded Korean message is used. Otherwise
					// the buyGold_05 resource is used, with the formatted m_price for "ko" and
					// m_price2 for other languages.
					if (Cappuccino.CARRIER == 3)
						strMsg = "코코 " + nGariby + "개(보너스 " + gariby.m_bonus + "개) 구입에\n" + m_seafood.m_util.getDecimalFormat(gariby.m_price) + "원의 정보이용료\n(통화료 별도)가 부과 됩니다.\n구매하시겠습니까?";
					else {
						if (m_seafood.m_lang.equals("ko")) {
							strMsg = m_seafood.m_res.getString(R.string.buyGold_05, 
									nGariby, gariby.m_bonus, m_seafood.m_util.getDecimalFormat(gariby.m_price) );
						} else {
							strMsg = m_seafood.m_res.getString(R.string.buyGold_05, 
									nGariby, gariby.m_bonus, gariby.m_price2 );
						}
					}
					
					m_seafood.showAlert(PopupManager.TYPE_YESNO, strMsg, m_iPopup2Btn);
				}
				return bRet;
			}
			break;
		}
		
		return false;
	}
	
	/**
	 * The callback result is cast to int[], and element 0 is the offer count. Zero shows an alert;
	 * otherwise the ad list opens with the given title.
	 */
	void tnkConnect(String title) {
		TnkSession.queryAdvertiseCount(m_seafood, true, new ServiceCallback() {

			@Override
			public void onReturn(Context ctx, Object result) {
				int[] p_count = (int []) result;
				if (p_count[0] == 0) {
					m_seafood.showAlert("무료 충전할 수 있는 리스트가 없습니다.");
				} else {
					TnkSession.showAdList(m_seafood, title);
				}
			}
		});
	}
	
	/**
	 * Sets the catalogue, then resets the state. Init() on its own keeps whatever m_nType already
	 * holds.
	 */
	public boolean Init(int nType) {
		m_nType = nType;
		return Init();
	}
	
	public boolean Init() {
		m_nStatus = STATUS_POPUP_OPEN;

		m_bModified = false;

		return false;
	}

    
	/**
	 * The layout is centred for an 800x480 design, e.g. a 1280x720 screen gives left 240 and top
	 * 120. The list is built only while m_qtListGold is null. Each row holds a background button,
	 * the numbered item image, an event badge when a discount applies, a cash icon and the Gariby
	 * data. The status becomes STATUS_GOLD_LIST either way.
	 */
	void InitGaribyList() {
		int left = (Cappuccino.SCREEN_WIDTH - 800) / 2;
		int top = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
		
		if (m_qtListGold == null) {
			m_qtListGold = new QtList(m_seafood, m_seafood.m_resource);
			m_qtListGold.setLayout(51 + left, 142 + top, 702, 292, 231, 272, 3);
			m_qtListGold.showPage(true);
			
			for (int i=0; i<m_garibyList.size(); i++) {
				List<QtList.QtItem> itemList = new ArrayList<QtList.QtItem>();
				
				QtButton qtBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), 
						"00COM_COM_BM_LISTBACK", i+BTN_GOLD_LIST, this);
				qtBtn.setAlpha(100, 80);
				
				itemList.add(new QtList.QtItem(0, 0, qtBtn));
				
				Bitmap bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "00COM_COM_BM_GARIBY0" + (i+1));
				itemList.add(new QtList.QtItem(35, 58, bitmap));
								
				if (m_discount > 0) {
					bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "00COM_COM_BM_EVENT");
					itemList.add(new QtList.QtItem(14, 36, bitmap));
				}
				
				bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "00COM_COM_BM_GARIBY_CASH");
				itemList.add(new QtList.QtItem(101, 224, bitmap));
				
				Gariby gariby = m_garibyList.get(i);
				itemList.add(new QtList.QtItem(0, 0, gariby));
				
				m_qtListGold.add(itemList);
			}
			
			addFreeCoco();	
		}
		
		m_nStatus = STATUS_GOLD_LIST;
	}
	
	/**
	 * Adds the free-charge row only for the "ko" language when MyShop.m_bTnkOpen is set. The row
	 * goes at position 0 and uses BTN_TNK, so pressing it never selects a catalogue entry.
	 */
	void addFreeCoco() {
		if (m_seafood.m_lang.equals("ko") && m_seafood.m_myShop.m_bTnkOpen) {
			List<QtList.QtItem> itemList = new ArrayList<QtList.QtItem>();
			
			QtButton qtBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), 
				"00COM_COM_BM_LISTBACK", BTN_TNK, this);
			qtBtn.setAlpha(100, 80);
			
			itemList.add(new QtList.QtItem(0, 0, qtBtn));
			
			Bitmap bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "00COM_COM_BM_GARIBY01");
			itemList.add(new QtList.QtItem(35, 58, bitmap));
						
			bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "00COM_COM_BM_FREEGARIBY");
			itemList.add(new QtList.QtItem(14, 36, bitmap));
							
			bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "00COM_COM_BM_GARIBY_CASH");
			itemList.add(new QtList.QtItem(101, 224, bitmap));
							
			Gariby gariby = new Gariby(m_seafood, 0, 0, 0.0, 0, 0);
			itemList.add(new QtList.QtItem(0, 0, gariby));
							
			m_qtListGold.add(0, itemList);
		}
	}
	
	/**
	 * Mirrors InitGaribyList for gold items, without the discount badge or the free-charge row,
	 * and with a different cash icon position.
	 */
	void InitGoldList() {
		int left = (Cappuccino.SCREEN_WIDTH - 800) / 2;
		int top = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
		
		if (m_qtListGold == null) {
			m_qtListGold = new QtList(m_seafood, m_seafood.m_resource);
			m_qtListGold.setLayout(51 + left, 142 + top, 702, 292, 231, 272, 3);
			m_qtListGold.showPage(true);
			
			for (int i=0; i<m_goldList.size(); i++) {
				List<QtList.QtItem> itemList = new ArrayList<QtList.QtItem>();
				
				QtButton qtBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), 
						"00COM_COM_BM_LISTBACK", i+BTN_GOLD_LIST, this);
				qtBtn.setAlpha(100, 80);
				
				itemList.add(new QtList.QtItem(0, 0, qtBtn));
				
				Bitmap bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "00COM_COM_BM_GOLD0" + (i+1));
				itemList.add(new QtList.QtItem(35, 58, bitmap));
								
				bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_ICON_CASHBAR");
				itemList.add(new QtList.QtItem(131, 224, bitmap));
								
				Gold gold = m_goldList.get(i);
				itemList.add(new QtList.QtItem(0, 0, gold));
				
				m_qtListGold.add(itemList);
			}
				
		}
		
		m_nStatus = STATUS_GOLD_LIST;
	}
	
	/**
	 * Tears the screen down after the close animation. It frees the sprites, the background image
	 * and every image whose index lies from the COINBACK key to the LISTBACK key inclusive, and it
	 * detaches itself from MyShop. Pending gold changes are uploaded once in the background with a
	 * delay.
	 */
	void Exit() {
		m_bLevelUpDiscount = false;
		m_seafood.m_myShop.m_bBuyGold = false;
		
		m_seafood.m_sprite.DeleteSprite(m_sprGoldList);
		m_sprGoldList = null;
		m_seafood.m_sprite.DeleteSprite(m_sprPopupSelect);
		m_sprPopupSelect = null;
		
		m_seafood.m_sprite.FreeImage(m_seafood.m_resource, "03CHA_CHA_HIRE_BACK02");
		
		int start = m_seafood.m_resource.m_imagemap.get("00COM_COM_BM_COINBACK");
		int end = m_seafood.m_resource.m_imagemap.get("00COM_COM_BM_LISTBACK");
		
		for (int i=start; i<=end; i++) {
			m_seafood.m_sprite.FreeImage(m_seafood.m_resource, i);
		}
		
		m_goldListCloseBtn = null;
		m_qtListGold = null;
		
		m_seafood.m_myShop.m_buyGold = null;
		
		if (m_bModified) {
        	boolean bBackGroundUpload = true;
            boolean bUploadDelay = true;
            m_seafood.m_userMgr.update(bBackGroundUpload, bUploadDelay);
            
            m_bModified = false;
		}
	}

	public boolean ProcessGame() {
		return false;
	}
	
	/**
	 * Sprites and header buttons are created on first draw and then reused. Both balances are
	 * redrawn every frame, and the header text depends on the type and the discount state.
	 */
	void drawGoldList() {
		int left = (Cappuccino.SCREEN_WIDTH - 800) / 2;
		int top = (Cappuccino.SCREEN_HEIGHT - 480) / 2;

		m_seafood.m_sprite.drawCharHireBack02();
		
		if (m_sprGoldList == null) {
			m_sprGoldList = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "00COM_00COM_BM_GOLD", 0, 0);
		}
		
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_sprGoldList, 1, left, top, 0);
		
		if (m_nType == TYPE_GOLD) {
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "00COM_COM_BM_GOLD_TXT", left + 378, top + 44, 0);
		} else {
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "00COM_COM_BM_GARIBY_TXT", left + 367, top + 43, 0);
			
		}
		
		if (m_goldBtn == null) {
			m_goldBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(left + 130, top + 40), 
					"01MD_MD_TOP_COIN", BTN_GOLD, this);
			m_goldBtn.addTouchRect(10);
		}
		m_goldBtn.draw();
		if (m_garibyBtn == null) {
			m_garibyBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(left + 535, top + 40), 
					"01MD_MD_TOP_CASH", BTN_GARIBY, this);
			m_garibyBtn.addTouchRect(10);
		}
		m_garibyBtn.draw();
		
        NumberManager numberMgr = NumberManager.getInstance(m_seafood, m_seafood.m_resource);
		numberMgr.drawNumber(17, left + 248, top + 57, m_seafood.m_userMgr.m_userInfo.getGold(), m_seafood.m_canvas);
		numberMgr.drawNumber(17, left + 652, top + 57, m_seafood.m_userMgr.m_userInfo.getGariby(), m_seafood.m_canvas);
		
		if (m_goldListCloseBtn == null) {
			m_goldListCloseBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(left + 713, top + 17), 
					"01MD_MD_00X", BTN_GOLD_LIST_CLOSE, this);
		}
		m_goldListCloseBtn.draw();
		
		if (m_qtListGold != null) {
			m_qtListGold.draw(m_seafood.m_canvas);
		}
		
		if (m_nType == TYPE_GOLD) {
			m_seafood.m_graphics.drawBorderedString(left + 50, top + 122, m_seafood.m_res.getString(R.string.buyGold_06));
		} else {
			UserInfo userInfo = m_seafood.m_userMgr.m_userInfo;
		
			if (m_bLevelUpDiscount) {
				m_seafood.m_graphics.drawBorderedString(left + 50, top + 122 + 8, m_seafood.m_res.getString(R.string.buyGold_10, m_discount));
				
				m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "00COM_COM_BM_BC02", left + 26+2, top + 21);
				m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "00COM_COM_BM_BC01", (Cappuccino.SCREEN_WIDTH-331)/2, top);
				m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "00COM_COM_BM_BC03", left + 800 - 213, top + 480 - 200);
				
			} else {
				if (m_discount > 0 && userInfo.m_discountStart != null && userInfo.m_discountStart.length() == 10
						&& userInfo.m_discountEnd != null && userInfo.m_discountEnd.length() == 10) {
					
					// Strip leading zeros from the month and day parts of the dates
					String start = userInfo.m_discountStart;
					String end = userInfo.m_discountEnd;
					// The day digit at index 8 is stripped before the month digit at index 5,
					// because removing the month zero first would move the day to index 7. For
					// example "YYYY-0M-0D" becomes "YYYY-M-D".
					if (start.charAt(8) == '0')
						start = start.substring(0, 8) + start.charAt(9);
					if (start.charAt(5) == '0')
						start = start.substring(0, 5) + start.substring(6);
					
					if (end.charAt(8) == '0')
						end = end.substring(0, 8) + end.charAt(9);
					if (end.charAt(5) == '0')
						end = end.substring(0, 5) + end.substring(6);
					
					m_seafood.m_graphics.drawBorderedString(left + 50, top + 122, m_seafood.m_res.getString(R.string.buyGold_09, m_discount, start, end));	
				} else {
					m_seafood.m_graphics.drawBorderedString(left + 50, top + 122, m_seafood.m_res.getString(R.string.buyGold_07));
				}
			}
			
		}
	}

	/**
	 * The open and close states always dim the screen and animate. The list state dims only while
	 * m_seafood.m_bPopup is false, then draws the list. The method always returns false.
	 */
	public boolean UpdateGame() {
		switch (m_nStatus) {
		case STATUS_POPUP_OPEN:
		case STATUS_POPUP_CLOSE:
			m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
			drawPopupAnimate();
			break;
		case STATUS_GOLD_LIST:
			if (!m_seafood.m_bPopup) m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
			drawGoldList();
			break;
		}
		return false;
	}

	
	/**
	 * Direction is true while opening. When the ratio returns to 0 after opening, the background
	 * image is freed and the list for m_nType is built; after closing, Exit runs.
	 */
	void drawPopupAnimate() {
		boolean bDirec;
		
		if (m_nStatus == STATUS_POPUP_OPEN)
			bDirec = true;
		else
			bDirec = false;
		
		if (m_popupMgr == null) {
			m_popupMgr = PopupManager.getInstance(m_seafood, m_seafood.m_resource);
		}
		
		Rect scrRect = new Rect(0, 0, Cappuccino.SCREEN_WIDTH, Cappuccino.SCREEN_HEIGHT);
		
		Bitmap bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_HIRE_BACK02");
		m_popupRatio = m_popupMgr.drawPopupAnimate(bitmap, m_popupRatio, bDirec, PopupManager.POP_FROM_CENTER, scrRect, m_seafood.m_canvas, 5);
		if (m_popupRatio == 0) {
			if (bDirec) {
				m_seafood.m_sprite.FreeImage(m_seafood.m_resource, "03CHA_CHA_HIRE_BACK02");
				if (m_nType == TYPE_GOLD)
					InitGoldList();
				else 
					InitGaribyList();
			} else {
				Exit();
			}
		}
	}
	
	/**
	 * Touches are handled only in the list state. The || chain stops at the first control that
	 * claims the event, and false is returned when none does.
	 */
	public boolean handleTouchEvent(MotionEvent event) {
		boolean bRet = true;
		
		switch (m_nStatus) {
		case STATUS_GOLD_LIST:
			if (m_goldListCloseBtn.checkTouchEvent(event) || 
					m_goldBtn.checkTouchEvent(event) ||
					m_garibyBtn.checkTouchEvent(event) ||
					m_qtListGold.checkTouchEvent(event) ) {
			} else
				bRet = false;
			break;
		default :
			return false;
		}
		
		return bRet;
	}
}
