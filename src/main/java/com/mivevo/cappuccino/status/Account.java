/*
 * Runs the account panel as a game screen: UpdateGame draws it once per frame, handleTouchEvent
 * routes touches to its buttons, and onButtonClicked acts on the button pressed. m_nStatus moves
 * the panel from an opening animation, to the live panel, to a closing animation that ends in
 * Exit. A help web view can cover the panel, and while it is open it takes all drawing and
 * touches. Facebook connect, logout and account deletion call the shared user and Facebook
 * managers. The slow server calls run in AsyncTasks behind a spinner, and each path that finishes
 * goes back to the title screen through Exit.
 */
package com.mivevo.cappuccino.status;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.Constants;
import com.mivevo.cappuccino.PopupManager;
import com.mivevo.cappuccino.R;
import com.mivevo.common.IQtButton;
import com.mivevo.common.IWebViewPopup;
import com.mivevo.common.QtButton;
import com.mivevo.facebook.IFacebookHandler;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;
import com.mivevo.network.MiveVoSpinner;
import com.mivevo.network.FacebookProfile;
import com.mivevo.network.UserInfo;
import com.mivevo.network.UserManager;
import com.mivevo.notification.NotiManager;

import java.util.List;

public class Account implements IGameScreen, IQtButton, IFacebookHandler  {
	
	Cappuccino m_seafood;
	CSprite m_sprAccount;
	
	float m_popupRatio;
	PopupManager m_popupMgr;

	/**
	 * Panel states: OPEN animates in, ACCOUNT draws the panel, and CLOSE animates out and then
	 * calls Exit. Init restarts at OPEN every time the panel is shown.
	 */
	final static int STATUS_POPUP_OPEN	= 0;
	final static int STATUS_ACCOUNT		= 1;
	final static int STATUS_POPUP_CLOSE	= 2;
	int m_nStatus;
	
	/**
	 * Ids handed to each QtButton and switched on in onButtonClicked.
	 */
	final int BTN_ACCOUNT_INFO		= 0;
	final int BTN_ACCOUNT_CLOSE		= 1;
	final int BTN_ACCOUNT_FACEBOOK	= 2;
	final int BTN_ACCOUNT_LOGOUT	= 3;
	final int BTN_ACCOUNT_NEWGAME	= 4;
	final int BTN_ACCOUNT_DELETE	= 5;
	/**
	 * drawAccount creates these lazily on the first draw. Exit sets them to null, and a successful
	 * profile fetch nulls three of them, so they are rebuilt with images that match the current
	 * account level.
	 */
	QtButton m_AccountCloseBtn;
	QtButton m_AccountFacebookBtn;
	QtButton m_AccountLogoutBtn;
	QtButton m_AccountDeleteBtn;
	
	/**
	 * Last button pressed; updateTask reads it after the background update to decide whether the
	 * Facebook session must be closed.
	 */
	int m_nBtnId;
	/**
	 * While this is true and a popup exists, drawing and touches go to the web view popup instead
	 * of the panel; the popup's close and back callbacks reset it to false.
	 */
	boolean m_bWebViewPopup;
	WebViewPopup m_webviewPopup;
	
	
	MiveVoSpinner m_spinner;
	
	public Account(Cappuccino p_seafood) {
		m_seafood = p_seafood;
		// Shared spinner, shown by deleteAccount and update and dismissed in the task and Facebook
		// callbacks.
		m_spinner = MiveVoSpinner.getInstance(m_seafood);
	}
	
	@Override
	public boolean Init() {
		m_nStatus = STATUS_POPUP_OPEN;
		
		m_bWebViewPopup = false;
		
		return false;
	}

	@Override
	public boolean ProcessGame() {
		return false;
	}

	@Override
	public boolean UpdateGame() {
		// The web view overlay dims the screen and returns its own result; otherwise the current
		// state picks the animation or the full panel, and the method returns true.
		if( m_bWebViewPopup && m_webviewPopup!=null ) {
			m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
			return m_webviewPopup.UpdateGame();
		} else {
			switch( m_nStatus ) {
			case STATUS_POPUP_OPEN:
			case STATUS_POPUP_CLOSE:
				drawPopupAnimate();
				break;
			case STATUS_ACCOUNT:
				if (!m_seafood.m_bPopup)	m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
				drawAccount();
				break;
			}
		}
		return true;
	}
	
	@Override
	public boolean handleTouchEvent(MotionEvent p_event) {
		boolean bTouch = true;
		// The open web view takes every touch. Otherwise the buttons are tried in order, the first
		// one that claims the event ends the chain, and false is returned when none does.
		if( m_bWebViewPopup && m_webviewPopup!=null ) {
			return m_webviewPopup.handleTouchEvent(p_event);
		} else if (m_AccountCloseBtn.checkTouchEvent(p_event)) {
		} else if (m_AccountFacebookBtn.checkTouchEvent(p_event)) {
		} else if (m_AccountLogoutBtn.checkTouchEvent(p_event)) {
		} else if (m_AccountDeleteBtn.checkTouchEvent(p_event)) {
		} else
			bTouch = false;
		
		return bTouch;
	}

	@Override
	public boolean onButtonClicked(int nBtnId) {
		boolean bTouch = true;
		
		// Kept so that updateTask.onPostExecute can tell a logout from other callers.
		m_nBtnId = nBtnId;
		
		m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
		
		switch(nBtnId) {
		// Opens the help web view, creating the popup once and reusing it, then falls through to
		// default, so this case returns false.
		case BTN_ACCOUNT_INFO:
		{
			m_bWebViewPopup = true;
			if( m_webviewPopup == null ) {
				m_webviewPopup = WebViewPopup.getInstance(m_seafood);
			}
			m_webviewPopup.setType(0);
			String strUrl = "";
			// A "ko" language setting picks the first help URL; every other language picks the
			// second.
			if( m_seafood.m_lang.equals("ko") )	strUrl = Constants.DATA_HELP_URL[0];
			else	strUrl = Constants.DATA_HELP_URL[1];
			m_webviewPopup.Init(m_seafood.m_res.getString(R.string.account_01),
					strUrl, false, new IWebViewPopup() {
						
						@Override
						public boolean onWebViewPopupClose() {
							// Close and back both just drop the overlay flag, so the next frame
							// draws the panel again.
							m_bWebViewPopup = false;
							return true;
						}
						@Override
						public boolean onWebViewPopupBack() {
							m_bWebViewPopup = false;
							return true;
						}
					});
		}
			// falls through
		default:
			// Only the info and unknown ids return false; every other case leaves bTouch true.
			bTouch = false;
			break;
		case BTN_ACCOUNT_CLOSE:
			// Restarts the ratio so the closing animation runs from 0; drawPopupAnimate calls Exit
			// when the ratio comes back to 0.
			m_popupRatio = 0;
			m_nStatus = STATUS_POPUP_CLOSE;
			break;
		case BTN_ACCOUNT_FACEBOOK:
			// Acts only for default-level accounts. It registers this screen for callbacks and
			// closes any session before opening a new one, so the result arrives in
			// onCompleteOpenSession.
			if( m_seafood.m_userMgr.m_nAccountLevel == UserManager.ACCOUNT_LEVEL_DEFAULT ) {
				// attempt a logon
				m_seafood.m_facebookMgr.setHandler(this);
				m_seafood.m_facebookMgr.closeSession();
				m_seafood.m_facebookMgr.openSession();
			}
			break;
		case BTN_ACCOUNT_LOGOUT:
		{
			// A Facebook account deletes its Facebook save data and then runs update(). If that
			// deletion fails, an alert is shown and the panel stays open.
			if( m_seafood.m_userMgr.m_nAccountLevel == UserManager.ACCOUNT_LEVEL_FACEBOOK ) {
				// Delete xml
				if( m_seafood.m_userMgr.deleteXml(m_seafood.m_util.getFacebookDirectoryPath()) ) {
					update();
				}
				else {
					m_seafood.showAlert(m_seafood.m_res.getString(R.string.account_02));
					break;
				}
			} else {
				// Any other level leaves the panel at once for the title screen, creating Title on
				// first use, and cancels all notifications.
				Exit();
				if( m_seafood.m_title == null) {
					m_seafood.m_title = new Title(m_seafood);
				}
				
				m_seafood.m_title.InitTitle();
				
				// cancel all notification 
				NotiManager notiMgr = NotiManager.getInstance(m_seafood);
				notiMgr.cancel();
			}
		}
			break;
		case BTN_ACCOUNT_DELETE:
			{
				// Ignored when there is no account; otherwise a yes/no alert asks for
				// confirmation, and m_iPopupBtn handles the answer.
				if( m_seafood.m_userMgr.m_nAccountLevel == UserManager.ACCOUNT_LEVEL_NONE ) break;
				m_seafood.showAlert(PopupManager.TYPE_YESNO, 
						m_seafood.m_res.getString(R.string.account_03), m_iPopupBtn);
			}
			break;
		}
		
		return bTouch;
	}

	void drawAccount() {
		// Centers an 800x480 panel; for example, a screen width of 1024 gives nLeft = (1024-800)/2
		// = 112.
		int nLeft	= (Cappuccino.SCREEN_WIDTH-800)/2;
		int nTop	= (Cappuccino.SCREEN_HEIGHT-480)/2;
		
		// Loaded on first draw and freed in Exit, so each opening reloads it.
		if( m_sprAccount == null )
			m_sprAccount = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "00COM_00COM_LOGIN_02ACCOUNT", 0, 0);
		
		m_seafood.m_sprite.drawCharHireBack02();
		
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_sprAccount, 1, nLeft, nTop, 0);
		
		// Draw close button 
		if( m_AccountCloseBtn == null )
			m_AccountCloseBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(nLeft+714, nTop+16),
													"01MD_MD_00X", BTN_ACCOUNT_CLOSE, this);
		// Draw facebook button
		if( m_AccountFacebookBtn == null ) {
			// The image is picked once, when the button is created, from the account level;
			// onButtonClicked ignores this button unless the level is default.
			if( m_seafood.m_userMgr.m_nAccountLevel == UserManager.ACCOUNT_LEVEL_FACEBOOK ) {	// connect disable
				m_AccountFacebookBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(nLeft+70, nTop+162),
						"00COM_COM_ACCOUNT_CONNECT_N", BTN_ACCOUNT_FACEBOOK, this);
			} else {	// connect enable
				m_AccountFacebookBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(nLeft+70, nTop+162),
						"00COM_COM_ACCOUNT_CONNECT", BTN_ACCOUNT_FACEBOOK, this);
			}
		}
		
		// Draw facebook logout button
		if( m_AccountLogoutBtn == null )
			m_AccountLogoutBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(nLeft+412, nTop+162),
													"00COM_COM_ACCOUNT_LOGOUT", BTN_ACCOUNT_LOGOUT, this);
		
		// Draw delete data button
		if( m_AccountDeleteBtn == null ) {
			// Same pattern: with no account the _N image is used, and the click is ignored in
			// onButtonClicked.
			if( m_seafood.m_userMgr.m_nAccountLevel != UserManager.ACCOUNT_LEVEL_NONE ) {
				m_AccountDeleteBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(nLeft+70, nTop+299),
						"00COM_COM_ACCOUNT_DATADEL", BTN_ACCOUNT_DELETE, this);
			} else {
				m_AccountDeleteBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(nLeft+70, nTop+299),
						"00COM_COM_ACCOUNT_DATADEL_N", BTN_ACCOUNT_DELETE, this);
			}
		}
		
		// Draw Text
		m_seafood.m_graphics.drawBorderedString(nLeft+55, nTop+120, m_seafood.m_res.getString(R.string.account_07));
		
		// Draw buttons
		m_AccountCloseBtn.draw();
		m_AccountFacebookBtn.draw();
		m_AccountLogoutBtn.draw();
		m_AccountDeleteBtn.draw();
		
		// m_paint is shared, so these settings are applied after the buttons are drawn and before
		// the texts below that rely on them.
		m_seafood.m_paint.setFakeBoldText(false);
		m_seafood.m_paint.setTextSize(19);
		m_seafood.m_paint.setColor(Color.rgb(0, 0, 0));
		m_seafood.m_paint.setTextAlign(Paint.Align.LEFT);
		m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.account_08), nLeft+189, nTop+210, m_seafood.m_paint);
		m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.account_09), nLeft+189, nTop+240, m_seafood.m_paint);
		
		// The right-hand texts depend on whether the account is linked to Facebook.
		if( m_seafood.m_userMgr.m_nAccountLevel == UserManager.ACCOUNT_LEVEL_FACEBOOK ) {
			m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.account_10), nLeft+531, nTop+210, m_seafood.m_paint);
			m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.account_11), nLeft+531, nTop+240, m_seafood.m_paint);
		} else {
			m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.account_13), nLeft+531, nTop+210, m_seafood.m_paint);
			m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.account_14), nLeft+531, nTop+240, m_seafood.m_paint);
		}
		
		m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.account_18), nLeft+189, nTop+347, m_seafood.m_paint);
		m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.account_19), nLeft+189, nTop+377, m_seafood.m_paint);		
	}

	void drawPopupAnimate() {
		boolean bOpen = false;
		// The direction comes from the state: OPEN plays forward, and CLOSE plays in reverse.
		if( m_nStatus == STATUS_POPUP_OPEN )	bOpen = true;
		
		if( m_popupMgr == null )
			m_popupMgr = PopupManager.getInstance(m_seafood, m_seafood.m_resource);

		Rect rc = new Rect(0,0,Cappuccino.SCREEN_WIDTH, Cappuccino.SCREEN_HEIGHT);
		Bitmap bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_HIRE_BACK02");
		// drawPopupAnimate returns the next ratio; a returned 0 marks the end of the animation,
		// which triggers the state change below.
		m_popupRatio = m_popupMgr.drawPopupAnimate(bitmap, m_popupRatio, bOpen,
				PopupManager.POP_FROM_CENTER, rc, m_seafood.m_canvas, 5);
		
		if( m_popupRatio == 0 ) {
			if( bOpen ) {
				m_nStatus = STATUS_ACCOUNT;
			} else {
				Exit();
			}
		}
	}
	
	public void Exit() {
		// Frees the panel sprite and drops the buttons so the next opening builds them again, then
		// clears the shop's account flag.
		m_seafood.m_sprite.DeleteSprite(m_seafood.m_resource, m_sprAccount);
		m_sprAccount = null;
		
		m_AccountCloseBtn = null;
		m_AccountFacebookBtn = null;
		m_AccountLogoutBtn = null;
		m_AccountDeleteBtn = null;
		
		m_seafood.m_myShop.m_bAccount = false;
	}
	
	/**
	 * Answer handler for the delete confirmation: button 0 (yes) starts the deletion, and button 1
	 * (no) only plays the sound.
	 */
	IQtButton m_iPopupBtn = new IQtButton() {
		@Override
		public boolean onButtonClicked(int nBtnId) {
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
			switch(nBtnId) {
			case 0:		// yes
				deleteAccount();
				break;
			case 1:		// no
				break;
			}
			return false;
		}
	};
	
	void deleteAccount() {
		// Shows the spinner on the UI thread before the server call runs on a worker thread.
		m_spinner.showSpinner(m_seafood.m_res.getString(R.string.account_24));
		deleteTask task = new deleteTask();
		task.execute((Void)null);
	}
	
	private class deleteTask extends AsyncTask<Void, Void, Boolean> {

			@Override
			protected Boolean doInBackground(Void... params) {
				// Runs off the UI thread; only the user manager's state carries the outcome
				// forward.
				boolean bRtn = m_seafood.m_userMgr.deleteAccount();
				return bRtn;
			}
			
			@Override
			protected void onProgressUpdate(Void... values) {
				
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				m_spinner.dismiss();
				// Success is judged by m_errorCode == 0, not by the returned Boolean. On success,
				// Facebook data and the session are dropped, then the user info is replaced with a
				// fresh UserInfo and the default save data deleted, and the flow returns to the
				// title like a logout.
				if( m_seafood.m_userMgr.m_errorCode == 0 ) {
					// Remove facebook user 
					if( m_seafood.m_userMgr.m_nAccountLevel == UserManager.ACCOUNT_LEVEL_FACEBOOK ) {
						m_seafood.m_userMgr.deleteXml(m_seafood.m_util.getFacebookDirectoryPath());
						m_seafood.m_facebookMgr.closeSession();
					}
					
					m_seafood.m_userMgr.m_userInfo = null;
					m_seafood.m_userMgr.m_userInfo = new UserInfo(m_seafood);
					m_seafood.m_userMgr.deleteXml(m_seafood.m_util.getDefaultDirectoryPath());
					
					Exit();

					if( m_seafood.m_title == null) {
						m_seafood.m_title = new Title(m_seafood);
					}
					m_seafood.m_title.InitTitle();
					
					// cancel all notification 
					NotiManager notiMgr = NotiManager.getInstance(m_seafood);
					notiMgr.cancel();
				} else {
					m_seafood.showAlert(m_seafood.m_userMgr.m_errorMsg);
				}
			}
			
		}

	void update() {
		// Reached only from the Facebook logout path, after its save data is deleted.
		m_spinner.showSpinner(m_seafood.m_res.getString(R.string.account_04));
		updateTask task = new updateTask();
		task.execute((Void)null);
	}
	
	private class updateTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean bRtn = m_seafood.m_userMgr.update();
			return bRtn;
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			m_spinner.dismiss();
			// The session is closed only when the update came from the logout button; the title
			// screen then opens whatever update() returned.
			if( m_nBtnId == BTN_ACCOUNT_LOGOUT )
				m_seafood.m_facebookMgr.closeSession();
			
			Exit();
			if( m_seafood.m_title == null) {
				m_seafood.m_title = new Title(m_seafood);
			}
			m_seafood.m_title.InitTitle();
		}
		
	}

	@Override
	public void onCompleteOpenSession(boolean result, String errmsg) {
		m_spinner.dismiss();
		// On success the spinner goes away and the profile is requested, and its result comes back
		// in onCompleteGetProfile. On failure the handler is cleared and the error message is
		// shown.
		if( result ) {
			m_seafood.m_facebookMgr.getProfile(true);
		} else {
			m_seafood.m_facebookMgr.setHandler(null);
			m_seafood.showAlert(errmsg);
			return;
		}
	}

	@Override
	public void onCompleteFriens(boolean result, List<FacebookProfile> friends,
			String errmsg) {
		
	}

	@Override
	public void onCompleteGetProfile(boolean result, FacebookProfile profile,
			String errmsg) {
		m_spinner.dismiss();
		// The handler is cleared for both outcomes, so later Facebook results no longer reach this
		// screen.
		m_seafood.m_facebookMgr.setHandler(null);
		
		// Nulling three buttons makes drawAccount rebuild them with the images for the new
		// Facebook level on the next frame.
		if( result ) {
			// Enable all menu buttons
			m_AccountFacebookBtn = null;
			m_AccountLogoutBtn = null;
			m_AccountDeleteBtn = null;
			m_seafood.showAlert(m_seafood.m_res.getString(R.string.account_21));
		} else {
			m_seafood.showAlert(errmsg);
		}
	}

}
