/*
 * Runs a help popup as a small state machine driven by the game loop: Init sets the opening state,
 * UpdateGame draws the current state each frame, handleTouchEvent routes touches to buttons and
 * lists, and onButtonClicked turns button ids into state changes. The popup animates open and then
 * shows a four-row menu whose rows open the notice list, the CS page, the conditions page or an
 * FAQ. Closing animates the popup shut, and Exit then frees sprites and buttons. Web pages go
 * through one shared WebViewPopup, which takes over all drawing and touches while m_bWebViewPopup
 * is set. Notices are fetched on an AsyncTask and, when the fetch succeeds, shown as their own
 * screen with a back button.
 */
package com.mivevo.cappuccino.status;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.Constants;
import com.mivevo.cappuccino.PopupManager;
import com.mivevo.cappuccino.R;
import com.mivevo.common.IQtButton;
import com.mivevo.common.IWebViewPopup;
import com.mivevo.common.QtButton;
import com.mivevo.common.QtList;
import com.mivevo.common.QtVerticalList;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;
import com.mivevo.network.MiveVoSpinner;
import com.mivevo.network.NoticeInfo;
import com.mivevo.network.NoticeManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the game screen and also as the click listener for every button it creates, so all
 * button ids come back through onButtonClicked.
 */
public class Help implements IGameScreen, IQtButton{
	
	/**
	 * Fetched on first use by any page-opening handler and dropped by Exit.
	 */
	WebViewPopup m_webviewPopup;
	/**
	 * When true and m_webviewPopup exists, UpdateGame and handleTouchEvent hand everything to the
	 * web view; every IWebViewPopup callback here only clears it.
	 */
	boolean		 m_bWebViewPopup;	
	
	/**
	 * Ids 0 to 3 belong to fixed buttons, 100 to 104 to menu rows and 1000 upward to notice rows;
	 * onNoticeListButtonClicked treats any id of 1000 or more as a notice, so fixed ids must stay
	 * below 1000.
	 */
	final int BTN_HELP_CLOSE			= 0;
	final int BTN_HELP_BACK				= 1;
	final int BTN_HELP_FACEBOOK			= 2;
	final int BTN_HELP_MIVEVO_FACEBOOK= 3;
	
	final int BTN_HELP_NOTICE			= 100;
	final int BTN_HELP_CONDITIONS		= 102;
	final int BTN_HELP_FAQ				= 103;
	final int BTN_HELP_CS				= 104;
	final int BTN_NOTICE				= 1000;
	
	final static int STATUS_POPUP_OPEN 			= 0;
	final static int STATUS_HELP 				= 1;
	final static int STATUS_CS 					= 2;
	final static int STATUS_NOTICE_LIST			= 3;
	final static int STATUS_POPUP_CLOSE 		= 4;

	
	Cappuccino m_seafood;	
	/**
	 * An int field defaults to zero, which equals STATUS_POPUP_OPEN even before Init runs.
	 */
	int				m_nStatus;
	float			m_popupRatio;	// 0.0f ~ 1.0f
	PopupManager	m_popupMgr;
	MiveVoSpinner m_spinner;
	NoticeManager	m_noticeManager;
	
	QtButton		m_helpCloseBtn;
	QtButton		m_helpFacebookBtn;
	QtButton		m_helpMiveVoBtn;
	QtButton		m_helpBackBtn;	
	CSprite			m_helpSpr;
	CSprite			m_csSpr;
	/**
	 * Built once by InitHelp and left alone by Exit, so each reopening reuses the same rows.
	 */
	QtVerticalList  m_qtListHelp;
	QtVerticalList  m_qtListNotice;
	
	CSprite			m_noticeListSpr;
	
	
	/**
	 * Only stores the host and the spinner; sprites, lists and buttons are created later, while
	 * drawing or on entering a state.
	 */
	public Help(Cappuccino seafood) {
		m_seafood = seafood;
		m_spinner	= MiveVoSpinner.getInstance(m_seafood); 
	}
	
	/**
	 * Direction comes from the state: STATUS_POPUP_OPEN animates open, and any other state
	 * (UpdateGame calls this only in the closing state otherwise) animates shut.
	 */
	void drawPopupAnimate() {
		boolean bOpen;
		if (m_nStatus == Help.STATUS_POPUP_OPEN)
			bOpen = true;
		else
			bOpen = false;

		if (m_popupMgr == null)
			m_popupMgr = PopupManager.getInstance(m_seafood, m_seafood.m_resource);

		// popup
		Rect rc = new Rect(0, 0, Cappuccino.SCREEN_WIDTH, Cappuccino.SCREEN_HEIGHT);
		Bitmap bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_HIRE_BACK02");
		// The returned ratio is stored so the next frame continues the animation from it.
		m_popupRatio = m_popupMgr.drawPopupAnimate(bitmap, m_popupRatio, bOpen,
				PopupManager.POP_FROM_CENTER, rc, m_seafood.m_canvas, 5.0f);
		// A returned ratio of exactly 0.0 ends the transition: when opening, InitHelp switches to
		// the menu; when closing, Exit tears the screen down.
		if (m_popupRatio == 0.0f) {
			if (bOpen)
				InitHelp();
			else
				Exit();			
		}
	}
	
	void InitHelp() {			
		// Centers an 800x480 layout; a 1280x720 screen, for example, gives mx = (1280-800)/2 = 240
		// and my = (720-480)/2 = 120.
		int mx = (Cappuccino.SCREEN_WIDTH-800)/2;
		int my = (Cappuccino.SCREEN_HEIGHT-480)/2;		

		// Four single-button rows in the order notice, CS, conditions, FAQ; the handler picks its
		// action by button id, not by row position.
		if (m_qtListHelp == null) {
			m_qtListHelp = new QtVerticalList(m_seafood, m_seafood.m_resource);
			m_qtListHelp.setLayout(mx+51, my+148, 500, 280, 444, 66, 6);			
			m_qtListHelp.setScrollLayout(mx+510, my+143, 288);		
			
			List<QtList.QtItem> itemList = new ArrayList<QtList.QtItem>();
			QtButton button = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), "00COM_COM_LOGIN_TXTBAR", BTN_HELP_NOTICE, this);
			button.setText(m_seafood.getString(R.string.help_01), 222, 40, 24);				
			itemList.add(new QtList.QtItem(0, 0, button));
			m_qtListHelp.add(itemList);		
			
			itemList = new ArrayList<QtList.QtItem>();
			button = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), "00COM_COM_LOGIN_TXTBAR", BTN_HELP_CS, this);
			button.setText(m_seafood.getString(R.string.help_03), 222, 40, 24);				
			itemList.add(new QtList.QtItem(0, 0, button));
			m_qtListHelp.add(itemList);		
			
			itemList = new ArrayList<QtList.QtItem>();
			button = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), "00COM_COM_LOGIN_TXTBAR", BTN_HELP_CONDITIONS, this);
			button.setText(m_seafood.getString(R.string.help_04), 222, 40, 24);				
			itemList.add(new QtList.QtItem(0, 0, button));
			m_qtListHelp.add(itemList);		
			
			itemList = new ArrayList<QtList.QtItem>();
			button = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), "00COM_COM_LOGIN_TXTBAR", BTN_HELP_FAQ, this);
			button.setText("FAQ", 222, 40, 24);				
			itemList.add(new QtList.QtItem(0, 0, button));
			m_qtListHelp.add(itemList);		
		}
		
		m_nStatus = STATUS_HELP;
	}

	/**
	 * Frees the help and CS sprites and nulls the fixed buttons so the draw methods rebuild them
	 * on the next opening; both lists, the notice sprite and m_bWebViewPopup keep their values. It
	 * also clears the host shop's m_bHelp flag and always returns true.
	 */
	boolean Exit() {
		
		m_seafood.m_sprite.DeleteSprite(m_seafood.m_resource, m_helpSpr);
		m_helpSpr = null;
		
		m_seafood.m_sprite.DeleteSprite(m_seafood.m_resource, m_csSpr);
		m_csSpr = null;
		
		m_helpCloseBtn = null;
		m_helpFacebookBtn = null;
		m_helpMiveVoBtn = null;
		m_helpBackBtn = null;
		
		m_seafood.m_myShop.m_bHelp = false;		
		
		m_webviewPopup = null;			
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.mivevo.common.IQtButton#onButtonClicked(int)
	 */
	@Override
	public boolean onButtonClicked(int nBtnId) {
		// The click sound plays for every id, even in the opening and closing states, which have
		// no handler and leave the result false.
		boolean result = false;
		m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
		
		switch (m_nStatus) {
		case STATUS_HELP:
			result = onHelpButtonClicked(nBtnId);
			break;
			
		case STATUS_CS:
			result = onCsButtonClicked(nBtnId);
			break;
			
		case STATUS_NOTICE_LIST:
			result = onNoticeListButtonClicked(nBtnId);
			break;
		}
		
		return result;
	}
	
	/**
	 * 
	 * @param nBtnId
	 * @return
	 */
	boolean onNoticeListButtonClicked(int nBtnId) {
		boolean result = false;
		switch (nBtnId) {
		case BTN_HELP_CLOSE:	// close button
			// With the ratio at 0 and the closing state set, the next UpdateGame frame runs
			// drawPopupAnimate with bOpen false.
			m_popupRatio = 0.0f;
			m_nStatus = STATUS_POPUP_CLOSE;
			result = true;
			break;
			
		case BTN_HELP_BACK:		// back button
			// Back returns to the menu as it is; the notice rows stay in place until the next
			// fetch rebuilds them.
			m_nStatus = STATUS_HELP;
			result = true;
			break;
			
		default:
			// The index depends on the notice list as it was when m_qtListNotice was last built.
			// For example, id 1003 opens m_noticeList.get(3), the fourth notice.
			if (nBtnId >= BTN_NOTICE) {
				m_bWebViewPopup = true;
				if (m_webviewPopup == null)
					m_webviewPopup = WebViewPopup.getInstance(m_seafood);
				
				m_webviewPopup.setType(0);				
				
				boolean bBackBtn = false;
				int index = nBtnId - BTN_NOTICE;
				// Reads the m_noticeManager that the background task assigned.
				NoticeInfo noticeInfo = m_noticeManager.m_noticeList.get(index);
				m_webviewPopup.Init(m_seafood.m_res.getString(R.string.help_01), noticeInfo.m_url, noticeInfo.m_content, bBackBtn, new IWebViewPopup() {					
					@Override
					public boolean onWebViewPopupClose() {
						m_bWebViewPopup = false;
						return true;
					}
					@Override
					public boolean onWebViewPopupBack() {					
						m_bWebViewPopup = false;
						return true;
					}
				});
				result = true;
			}
			break;
		}
		
		return result;
	}
	
	/**
	 * 
	 * @param nBtnId
	 * @return
	 */
	boolean onCsButtonClicked(int nBtnId) {
		// Starts as true, so each matched case counts as handled, even a failed browser launch;
		// only unknown ids return false.
		boolean result = true;
		switch (nBtnId) {
		case BTN_HELP_CLOSE:	// close button
			m_popupRatio = 0.0f;
			m_nStatus = STATUS_POPUP_CLOSE;
			break;
			
		case BTN_HELP_BACK:		// back button
			m_nStatus = STATUS_HELP;
			break;
			
		case BTN_HELP_FACEBOOK:	// facebook button			
			try {
				// Only the nickname is URL-encoded, as UTF-8; the userId and telephone values are
				// appended unchanged.
				String url = Constants.COCO_RECOVER_URL + "?userId=" + m_seafood.m_userMgr.m_userInfo.m_userId +
						"&nickname=" + URLEncoder.encode(m_seafood.m_userMgr.m_userInfo.m_nickName, "UTF-8") +
						"&telephone=" + m_seafood.m_util.getTelephone();
				Uri webpage = Uri.parse(url);
				Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
				m_seafood.startActivity(myIntent);			
			}catch (Exception e) {}
			break;
			
		default:
			result = false;
			break;
		}
		
		return result;
	}	
	
	/**
	 * 
	 * @param nBtnId
	 * @return
	 */
	boolean onHelpButtonClicked(int nBtnId) {
		boolean result = true;
		boolean bBackBtn;
		
		switch (nBtnId) {
		case BTN_HELP_CLOSE:	// close button
			m_popupRatio = 0.0f;
			m_nStatus = STATUS_POPUP_CLOSE;
			break;
			
		case BTN_HELP_NOTICE:	// notice button			
			// Only starts the fetch and returns true at once; the screen changes later in
			// onPostExecute, and stays on this menu if the fetch fails or finds no notices.
			noticeList();
			break;
			
		case BTN_HELP_CS:	// Cs. button
			// The flag is set before Init so that the next frame already draws the web view
			// instead of the menu.
			m_bWebViewPopup = true;
			if (m_webviewPopup == null)
				m_webviewPopup = WebViewPopup.getInstance(m_seafood);
			
			m_webviewPopup.setType(0);				
			
			bBackBtn = false;
			String url;
			// Index 0 of each URL array is used only when m_lang equals "ko" exactly; every other
			// value, including a regional string such as "ko-KR", gets index 1.
			if (m_seafood.m_lang.equals("ko"))
				url = Constants.CS_URL[0];
			else
				url = Constants.CS_URL[1];
			
			// Both callbacks only clear the flag, so closing or going back from the page shows
			// this menu again in the same state.
			m_webviewPopup.Init(m_seafood.m_res.getString(R.string.help_03), url, bBackBtn, new IWebViewPopup() {					
				@Override
				public boolean onWebViewPopupClose() {
					m_bWebViewPopup = false;
					return true;
				}
				@Override
				public boolean onWebViewPopupBack() {					
					m_bWebViewPopup = false;
					return true;
				}
			});
			break;	
			
		case BTN_HELP_CONDITIONS:	// conditions button
			m_bWebViewPopup = true;
			if (m_webviewPopup == null)
				m_webviewPopup = WebViewPopup.getInstance(m_seafood);
			
			m_webviewPopup.setType(0);			
			
			bBackBtn = false;
			if (m_seafood.m_lang.equals("ko"))
				url = Constants.CONDITIONS_URL[0];
			else
				url = Constants.CONDITIONS_URL[1];
			m_webviewPopup.Init(m_seafood.m_res.getString(R.string.help_07), url, bBackBtn, new IWebViewPopup() {					
				@Override
				public boolean onWebViewPopupClose() {
					m_bWebViewPopup = false;
					return true;
				}
				@Override
				public boolean onWebViewPopupBack() {					
					m_bWebViewPopup = false;
					return true;
				}
			});
			break;	
		
		case BTN_HELP_FAQ:	// FAQ button			
			m_bWebViewPopup = true;
			if (m_webviewPopup == null)
				m_webviewPopup = WebViewPopup.getInstance(m_seafood);
			
			m_webviewPopup.setType(0);		
			
			bBackBtn = false;			
			if (m_seafood.m_lang.equals("ko"))
				url = Constants.FAQ_URL[0];
			else
				url = Constants.FAQ_URL[1];
			
			// The literal title "FAQ" matches the row label set in InitHelp.
			m_webviewPopup.Init("FAQ", url, bBackBtn, new IWebViewPopup() {					
				@Override
				public boolean onWebViewPopupClose() {
					m_bWebViewPopup = false;
					return true;
				}
				@Override
				public boolean onWebViewPopupBack() {					
					m_bWebViewPopup = false;
					return true;
				}
			});
			break;	
			
		default:
			result = false;
			break;
		}
		
		return result;
	}
	
	
	/**
	 * InitNoticeList
	 */
	void InitNoticeList() {
		int mx = (Cappuccino.SCREEN_WIDTH-800)/2;
		int my = (Cappuccino.SCREEN_HEIGHT-480)/2;		
				
		// Built from the notices present at that time; each fetch drops the rows first.
		if (m_qtListNotice == null) {
			
			m_qtListNotice = new QtVerticalList(m_seafood, m_seafood.m_resource);
			m_qtListNotice.setLayout(mx+53, my+106, 677, 323, 677, 76, 6);			
			m_qtListNotice.setScrollLayout(mx+738, my+104, 327);
			
			List<NoticeInfo> noticeList = m_noticeManager.m_noticeList;
			// Row i holds two items: a translucent background button with id BTN_NOTICE + i, and
			// the NoticeInfo itself; three notices give ids 1000, 1001 and 1002.
			for (int i=0; i<noticeList.size(); i++) {
				List<QtList.QtItem> itemList = new ArrayList<QtList.QtItem>();	
				NoticeInfo noticeInfo = noticeList.get(i);
				QtButton button = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), "00COM_COM_NOTICE_BACK", BTN_NOTICE + i, this);			
				button.setAlpha(100, 50);	
				itemList.add(new QtList.QtItem(0, 0, button));				

				itemList.add(new QtList.QtItem(0, 0, noticeInfo));				
				m_qtListNotice.add(itemList);
			}
		}
		
		// Reached only from a successful fetch, so the state switch happens on the UI thread after
		// the spinner is dismissed.
		m_nStatus = STATUS_NOTICE_LIST;			
	}
	
	/**
	 * notice List
	 */
	void noticeList() {
		// The spinner is dismissed in onPostExecute whatever the outcome, so each fetch shows it
		// once.
		m_spinner.showSpinner(m_seafood.m_res.getString(R.string.help_08));			
		// The task is created and executed from the UI thread, as AsyncTask expects, so
		// onPostExecute also runs there.
		m_seafood.runOnUiThread(new Runnable() {
			public void run() {			
				noticeListTask task = new noticeListTask();
				task.execute(new Void [] {null});
			}
		});
	}
	
	/**
	 * noticeListTask
	 */
	private class noticeListTask extends AsyncTask<Void, Void, Boolean> {			
		@Override
		protected Boolean doInBackground(Void... params) {		
			// Assigns m_noticeManager from the background thread; InitNoticeList and the notice
			// click handler read it afterwards.
			m_noticeManager = NoticeManager.getInstance(m_seafood);
			boolean result = m_noticeManager.noticeList();			
			// onPostExecute receives this boolean but does not read it; m_errorCode decides the
			// outcome there.
			return result;
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			m_spinner.dismiss();		
			NoticeManager noticeManager = NoticeManager.getInstance(m_seafood);			
			// Clearing the list first makes InitNoticeList rebuild the rows from the new notices
			// instead of keeping old ones.
			m_qtListNotice = null;
			// Error code 0 with a non-empty list opens the notice screen; code 0 with a null or
			// empty list shows the help_09 alert; any other code shows the manager's message. In
			// both alert cases the state stays STATUS_HELP.
			if (noticeManager.m_errorCode == 0 ) {
				if (noticeManager.m_noticeList != null && noticeManager.m_noticeList.size() != 0)
					InitNoticeList();
				else {
					m_seafood.showAlert(m_seafood.m_res.getString(R.string.help_09));
				}
			}
			else {
				m_seafood.showAlert(noticeManager.m_errorMsg);
			}
		}
	}

	
	// -------- game processing
	
	@Override
	public boolean Init() {
		// Only resets the state to opening; the first UpdateGame frame then starts the open
		// animation.
		m_nStatus = STATUS_POPUP_OPEN;		
		return false;
	}

	@Override
	public boolean ProcessGame() {
		return false;
	}

	@Override
	public boolean UpdateGame() {				
		// Each screen state dims the background unless the host's m_bPopup is set, then draws
		// either the web view or its own screen; the opening and closing states always dim and
		// animate.
		switch (m_nStatus) {
		case STATUS_POPUP_OPEN:
		case STATUS_POPUP_CLOSE:
			m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
			drawPopupAnimate();
			break;
		case STATUS_HELP:
			if (m_seafood.m_bPopup == false)
				m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
			
			if (m_bWebViewPopup && m_webviewPopup != null)
				m_webviewPopup.UpdateGame();
			else
				drawHelp();
			break;
		case STATUS_CS:
			if (m_seafood.m_bPopup == false)
				m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
			
			if (m_bWebViewPopup && m_webviewPopup != null)
				m_webviewPopup.UpdateGame();
			else
				drawCs();
			break;		
		case STATUS_NOTICE_LIST:
			if (m_seafood.m_bPopup == false)
				m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
			
			if (m_bWebViewPopup && m_webviewPopup != null)
				m_webviewPopup.UpdateGame();
			else
				drawNoticeList();
			break;
		}
		
		// Always returns false, whatever state was drawn.
		return false;
	}
	
	void drawNoticeList()
	{
		int mx = (Cappuccino.SCREEN_WIDTH-800)/2;
		int my = (Cappuccino.SCREEN_HEIGHT-480)/2;			

		// back ground
		if (m_noticeListSpr == null)
			m_noticeListSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "00COM_00COM_NOTICE", 0, 0);
		
		m_seafood.m_sprite.drawCharHireBack02();
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_noticeListSpr, 1, mx, my, 0, m_seafood.m_canvas);
		
		// title
		m_seafood.m_graphics.drawBorderedString(Cappuccino.SCREEN_WIDTH/2 + 10, my + 68, m_seafood.m_res.getString(R.string.help_01),
				m_seafood.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 20, Paint.Align.CENTER);
		
		// The close and back buttons are shared by all three screens and created by whichever
		// screen draws first, so all screens must use the same positions for them.
		if (m_helpCloseBtn == null)
			m_helpCloseBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(mx + 713, my + 17), "01MD_MD_00X", BTN_HELP_CLOSE, this);
		m_helpCloseBtn.draw();
		
		if (m_helpBackBtn == null)
			m_helpBackBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(mx + 17, my + 17), "03CHA_CHA_ICON_BACK", BTN_HELP_BACK, this);
		m_helpBackBtn.draw();
		
		// Stays null from the start of a fetch until a successful InitNoticeList.
		if (m_qtListNotice != null) {
			m_qtListNotice.draw(0, m_seafood.m_canvas);
			m_qtListNotice.drawScrollBar();			
		}	
	}
	
	void drawHelp()
	{
		int mx = (Cappuccino.SCREEN_WIDTH-800)/2;
		int my = (Cappuccino.SCREEN_HEIGHT-480)/2;			
		
		// Freed and nulled by Exit, so it is loaded again after each reopening.
		if (m_helpSpr == null)
			m_helpSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "00COM_00COM_OPTION_05HELP", 0, 0);

		m_seafood.m_sprite.drawCharHireBack02();
		
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_helpSpr, 1, mx, my, 0);
		m_seafood.m_graphics.drawBorderedString(mx+520, my+60, "Hello Cappuccino");
		m_seafood.m_graphics.drawBorderedString(mx+520, my+80, "Version " + Cappuccino.Version);
				
		if (m_helpCloseBtn == null)
			m_helpCloseBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(mx + 713, my + 17), "01MD_MD_00X", BTN_HELP_CLOSE, this);
		m_helpCloseBtn.draw();		
		
		if (m_qtListHelp != null) {
			m_qtListHelp.draw(8, m_seafood.m_canvas);
			m_qtListHelp.drawScrollBar();			
		}	
	}
	
	void drawCs()
	{
		int mx = (Cappuccino.SCREEN_WIDTH-800)/2;
		int my = (Cappuccino.SCREEN_HEIGHT-480)/2;			
		
		if (m_csSpr == null)
			m_csSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "00COM_00COM_OPTION_05HELP_CS", 0, 0);
		
		m_seafood.m_sprite.drawCharHireBack02();
		
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_csSpr, 1, mx, my, 0);
		m_seafood.m_graphics.drawBorderedString(mx+520, my+60, "Hello Cappuccino");
		m_seafood.m_graphics.drawBorderedString(mx+520, my+80, "Version " + Cappuccino.Version);

		if (m_helpCloseBtn == null)
			m_helpCloseBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(mx + 713, my + 17), "01MD_MD_00X", BTN_HELP_CLOSE, this);
		m_helpCloseBtn.draw();
		
		if (m_helpBackBtn == null)
			m_helpBackBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(mx + 17, my + 17), "03CHA_CHA_ICON_BACK", BTN_HELP_BACK, this);
		m_helpBackBtn.draw();
		
		// Created here but drawn only after the text below, so the button art sits above the
		// strings at those positions.
		if (m_helpFacebookBtn == null)
			m_helpFacebookBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(mx + 87, my + 339), "00COM_COM_LOGIN_TXTBAR", BTN_HELP_FACEBOOK, this);
		
		m_seafood.m_graphics.drawBorderedString(mx+55, my+120, m_seafood.m_res.getString(R.string.help_10));
				
		m_seafood.m_graphics.drawBorderedString(mx+330, my+180, m_seafood.m_res.getString(R.string.help_03),
				m_seafood.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 20, Paint.Align.CENTER);
				
		// drawText uses the host's shared paint directly, so it is set up here, and these settings
		// stay in place for later users of m_paint.
		m_seafood.m_paint.setTextSize(20);
		m_seafood.m_paint.setColor(Color.rgb(32, 32, 32));
		m_seafood.m_paint.setTextAlign(Paint.Align.CENTER);
		m_seafood.m_paint.setFakeBoldText(false);
		m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.help_11, Cappuccino.Version), mx + 320, my + 240, m_seafood.m_paint);
		m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.help_12), mx + 320, my + 280, m_seafood.m_paint);
		m_seafood.m_graphics.drawText("E-mail: support@studio.example", mx + 320, my + 320, m_seafood.m_paint);
		
		m_helpFacebookBtn.draw();			
		
		// While the button is pressed, the icon and label move down 2 pixels (351 against 349, 380
		// against 378) as press feedback.
		if (m_helpFacebookBtn.m_bPressed) {
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "00COM_COM_HELP_FBICON02", mx+101, my+351, 0);			
			m_seafood.m_graphics.drawBorderedString(mx + 300, my + 380, m_seafood.m_res.getString(R.string.help_13),
					m_seafood.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 20, Paint.Align.CENTER);
		}
		else {
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "00COM_COM_HELP_FBICON02", mx+101, my+349, 0);
			m_seafood.m_graphics.drawBorderedString(mx + 300, my + 378, m_seafood.m_res.getString(R.string.help_13),
					m_seafood.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 20, Paint.Align.CENTER);
		}		
	}

	@Override
	public boolean handleTouchEvent(MotionEvent CurEvent) {
		// Starts as consumed; each state checks its controls in order, and the first one that
		// takes the event ends the search.
		boolean consumed = true;

		// While a web page is shown, every touch goes to it, whatever the state.
		if (m_bWebViewPopup && m_webviewPopup != null)
			consumed = m_webviewPopup.handleTouchEvent(CurEvent);
		else {
			switch (m_nStatus) {
			case STATUS_HELP:
				// The buttons are created in the draw methods, so this relies on at least one
				// frame having been drawn in the current state.
				if (m_helpCloseBtn.checkTouchEvent(CurEvent))
					break;
				if (m_qtListHelp.checkTouchEvent(CurEvent))
					break;
				consumed = false;
				break;
			case STATUS_CS:
				if (m_helpCloseBtn.checkTouchEvent(CurEvent))
					break;
				if (m_helpBackBtn.checkTouchEvent(CurEvent))
					break;
				if (m_helpFacebookBtn.checkTouchEvent(CurEvent))
					break;			
				consumed = false;
				break;			
			case STATUS_NOTICE_LIST:
				if (m_helpCloseBtn.checkTouchEvent(CurEvent))
					break;
				if (m_helpBackBtn.checkTouchEvent(CurEvent))
					break;
				if (m_qtListNotice != null && m_qtListNotice.checkTouchEvent(CurEvent))
					break;
				consumed = false;
				break;
				
			// The opening and closing states consume nothing, so touches pass through while the
			// popup animates.
			default:			
				consumed = false;
				break;
			}
		}
		
		return consumed;
	}
	

}
