/*
 * Runs the invite popup, which has two screens on top of its FriendList base: a search form with a
 * text box and a Facebook button, and a list of found friends. m_nStatus picks what drawing,
 * touches and clicks do: 0 is the search form, 1 is the list, and 2 and 3 are the popup animating
 * in or out. A nickname search runs on an AsyncTask and, if it finds anyone, fills the list and
 * moves to state 1. The Facebook button routes callbacks to this object and steps through opening
 * a session, loading the profile and loading friends, as needed. Buttons and sprites are built
 * lazily when drawn, so a state must be drawn once before its touches are checked, and Exit drops
 * them for the next opening.
 */
package com.mivevo.cappuccino.status;

import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.R;
import com.mivevo.common.IQtButton;
import com.mivevo.common.QtButton;
import com.mivevo.facebook.IFacebookHandler;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.CSprite;
import com.mivevo.network.FacebookProfile;
import com.mivevo.network.FriendInfo;
import com.facebook.Session;

public class Invite extends FriendList implements IGameScreen, IQtButton, IFacebookHandler {
	CSprite m_inviteSpr;
	CSprite m_facebookListBackSpr;
	CSprite m_friendListBackSpr;
	
	QtButton m_inviteCloseBtn;
	QtButton m_inviteSearchBtn;
	QtButton m_inviteFacebookBtn;
	
	/**
	 * Screen state passed to FriendShopInfo when a friend's shop is opened from the list.
	 */
	Cappuccino.GAME_STATUS m_nPrevGameState;
	
	/**
	 * Ids for the search-form buttons; the list state uses its own ids, handled in
	 * onButtonFriendListClicked.
	 */
	final int BTN_INVITE_CLOSE			= 0;
	final int BTN_INVITE_SEARCH			= 1;
	final int BTN_INVITE_FACEBOOK		= 2;
	
	public Invite(Cappuccino seafood) {
		super(seafood);
	}
	
	/**
	 * Stores the screen the popup was opened from, then runs the common setup.
	 */
	public boolean Init(Cappuccino.GAME_STATUS prev) {
		m_nPrevGameState = prev;
		return Init();
	}

	@Override
	public boolean Init() {
		// start with the popup slide-in animation
		m_nStatus = 2;
		m_popupRatio = 0.0f;
		m_nAlertType = 0;
		// The search box is a native EditText laid over the canvas, so it must be placed and shown
		// again each time the popup opens.
		InitEditSearch();
		return true;
	}
	
	void InitEditSearch() {
		if(m_editSearch == null) {
			m_editSearch = (EditText)m_seafood.findViewById(R.id.editSearch);
		}
		
		// Art is laid out on an 800x480 frame centred on the screen. On a 1280x720 screen, sx =
		// 240 and sy = 120, so the box sits at x = 580 and y = 287 in frame units before the
		// viewport ratios scale it; OFFSET_Y is added after scaling.
		int sx = (Cappuccino.SCREEN_WIDTH - 800)/2;
		int sy = (Cappuccino.SCREEN_HEIGHT - 480)/2;
		int w = 210;
		int h = 60;
		
		m_editSearch.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(w * Cappuccino.VIEWPORT_RATIO_X), (int)(h * Cappuccino.VIEWPORT_RATIO_Y));
		params.leftMargin = (int)((sx + 340) * Cappuccino.VIEWPORT_RATIO_X);
		params.topMargin = (int)((sy + 334/2) * Cappuccino.VIEWPORT_RATIO_Y) + Cappuccino.OFFSET_Y;
		m_editSearch.setLayoutParams(params);
		m_editSearch.setTextColor(Color.rgb(0x4d, 0x4c, 0x49));
		// Clearing the text means a new opening never shows the previous search.
		m_editSearch.setText(null);
		m_editSearch.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public boolean ProcessGame() {
		return false;
	}

	@Override
	public boolean UpdateGame() {
		if(!m_seafood.m_bPopup) {
			m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
		}
		
		switch(m_nStatus) {
		case 0:
			drawInitial();
			break;
		case 1:
			drawFriendList();
			break;
			
		// popup animating in / out
		case 2:
		case 3:
			drawPopupAnimate();
			break;
		}
		return true;
	}
	
	/**
	 * Offsets are written halved, so 1426/2 puts the close button 713 units from the frame's left
	 * edge.
	 */
	void drawFriendList() {
		int dx = (Cappuccino.SCREEN_WIDTH - 800)/2;
		int dy = (Cappuccino.SCREEN_HEIGHT - 480)/2;
		
		if(m_facebookListBackSpr == null) {
			m_facebookListBackSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "05SOC_05SOC_03FACEBOOK_BACKGROUND", 0, 0);
		}
		if(m_friendListBackSpr == null) {
			m_friendListBackSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "05SOC_05SOC_03FRIEND_BACKGROUND", 0, 0);
		}
		
		// Button ids 5, 0 and 1 match the back, close and check-all cases in
		// onButtonFriendListClicked.
		if(m_friendListBackBtn == null) {
			m_friendListBackBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx + 36/2, dy + 34/2), "03CHA_CHA_ICON_BACK", 5, this);
		}
		if(m_friendListCloseBtn == null) {
			m_friendListCloseBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx + 1426/2, dy + 34/2), "01MD_MD_00X", 0, this);	
		}
		if(m_friendListAllCheckBtn == null) {
			m_friendListAllCheckBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx + 1338/2, dy + 204/2), "05SOC_SOC_CHECKBOX", 1, this);
			m_friendListAllCheckBtn.addTouchRect(10);
		}
		
		m_seafood.m_sprite.drawCharHireBack02();
		
		// list type 2 is the Facebook friend list
		if(m_nType == 2) {
			m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_facebookListBackSpr, 0, dx, dy, 0, m_seafood.m_canvas);
		}
		else {
			m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_friendListBackSpr, 0, dx, dy, 0, m_seafood.m_canvas);
		}
		
		m_friendListBackBtn.draw();
		m_friendListCloseBtn.draw();
		m_friendListAllCheckBtn.draw();
		
		// The tick over the check-all box follows m_bAllCheck, which button 1 toggles.
		if(m_bAllCheck) {
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "03CHA_CHA_HIRE_CHECK", dx + 1332/2, dy + 156/2);
		}
		
		m_qtListFriend.draw(m_nType, m_seafood.m_canvas);
		
		if(m_nType == 2) {
			m_seafood.m_graphics.drawBorderedString(dx + 110/2, dy + 240/2, m_seafood.m_res.getString(R.string.invite_01));
		}
	}
	
	@Override
	boolean Exit() {
		// Nulling the buttons makes the draw methods build them again on the next opening. The
		// inviting flags on the shop and friend-map screens are cleared only if those screens
		// exist.
		m_inviteCloseBtn = null;
		m_inviteSearchBtn = null;
		m_inviteFacebookBtn = null;
		m_friendListBackBtn = null;
		m_friendListCloseBtn = null;
		m_friendListAllCheckBtn = null;
		
		m_seafood.m_sprite.DeleteSprite(m_seafood.m_resource, m_friendListBackSpr);
		m_friendListBackSpr = null;
		
		m_friends.clear();
		m_qtListFriend = null;
		
		if(m_seafood.m_myShop != null) {
			m_seafood.m_myShop.m_bInvite = false;
		}
		if(m_seafood.m_friendMap != null) {
			m_seafood.m_friendMap.m_bInvite = false;
		}
		
		return true;
	}
	
	void drawInitial() {
		int dx = (Cappuccino.SCREEN_WIDTH - 800)/2;
		int dy = (Cappuccino.SCREEN_HEIGHT - 480)/2;
		
		if(m_inviteSpr == null) {
			m_inviteSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "05SOC_05SOC_01INVITE", 0, 0);
		}
		if(m_inviteCloseBtn == null) {
			m_inviteCloseBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx + 1426/2, dy + 34/2), "01MD_MD_00X", BTN_INVITE_CLOSE, this);
		}
		if(m_inviteSearchBtn == null) {
			m_inviteSearchBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx + 1336/2, dy + 314/2), "05SOC_SOC_INVITE_SEARCH", BTN_INVITE_SEARCH, this);
		}
		
		m_seafood.m_sprite.drawCharHireBack02();
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_inviteSpr, 1, dx, dy, 0, m_seafood.m_canvas);
		m_inviteCloseBtn.draw();
		m_inviteSearchBtn.draw();
		
		if(m_inviteFacebookBtn == null) {
			m_inviteFacebookBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx + 680/2, dy + 536/2), "03CHA_CHA_HIRE_FACEB", BTN_INVITE_FACEBOOK, this);
		}
		m_inviteFacebookBtn.draw();
		
		m_seafood.m_graphics.drawBorderedString(dx + 110/2, dy + 240/2, m_seafood.m_res.getString(R.string.invite_02));
	}

	@Override
	public boolean handleTouchEvent(MotionEvent ev) {
		// In states 2 and 3 ret keeps its value true, so touches are swallowed while the popup
		// animates.
		boolean ret = true;
		
		switch(m_nStatus) {
		case 0:
			ret = handleInitialTouchEvent(ev);
			break;
		case 1:
			ret = handleFriendListTouchEvent(ev);
			break;
		}
		
		return ret;
	}
	
	boolean handleInitialTouchEvent(MotionEvent ev) {
		// The check short-circuits, so the first button that takes the event stops the others from
		// seeing it. These buttons are created in drawInitial, so that method must have run first.
		return m_inviteCloseBtn.checkTouchEvent(ev) ||
			   m_inviteSearchBtn.checkTouchEvent(ev) ||
			   m_inviteFacebookBtn.checkTouchEvent(ev);
	}
	
	@Override
	public boolean onButtonClicked(int nBtnId) {
		boolean ret = false;
		// The click sound plays on every click, even in the animating states, where no handler
		// runs and false is returned.
		m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
		
		switch(m_nStatus) {
		case 0:
			ret = onButtonInitialClicked(nBtnId);
			break;
		case 1:
			ret = onButtonFriendListClicked(nBtnId);
			break;
		}

		return ret;
	}
	
	boolean onButtonInitialClicked(int nBtnId) {
		boolean ret = true;
		
		switch(nBtnId) {
		case BTN_INVITE_CLOSE:
			// Hides the native text box at once, because it is not drawn with the canvas; state 3
			// then plays the closing animation from ratio 0.
			m_popupRatio = 0.0f;
			m_editSearch.setVisibility(View.INVISIBLE);
			m_nStatus = 3;
			break;
		case BTN_INVITE_SEARCH:
		{
			String search = m_editSearch.getText().toString();
			// Empty input and the player's own nickname are rejected with alerts before any
			// request is made.
			if(search == null || search.length()==0) {
				m_seafood.showAlert(m_seafood.m_res.getString(R.string.invite_04));
			}
			else if(search.equals(m_seafood.m_userMgr.m_userInfo.m_nickName)) {
				m_seafood.showAlert(m_seafood.m_res.getString(R.string.invite_05));
			}
			else {
				m_spinner.showSpinner(m_seafood.m_res.getString(R.string.invite_06));
				// The box stays hidden while the search runs; onPostExecute shows it again only if
				// the search fails.
				m_editSearch.setVisibility(View.INVISIBLE);
				searchFriendTask task = new searchFriendTask();
				task.execute(search);
			}
		}
			break;
		case BTN_INVITE_FACEBOOK:
			m_editSearch.setText(null);
			m_editSearch.setVisibility(View.INVISIBLE);
			
			// Registering this object sends the session and profile callbacks below to it. With an
			// open session it goes straight to the friends request; otherwise openSession starts
			// the chain of open, profile, then friends.
			m_seafood.m_facebookMgr.setHandler(this);
			Session session = m_seafood.m_facebookMgr.currentSession;
			if(session != null && session.isOpened()) {
				Log.i(Cappuccino.TAG, "session is opened.");
				m_seafood.m_facebookMgr.getFriends();
			}
			else {
				Log.i(Cappuccino.TAG, "openSession calling.");
				m_seafood.m_facebookMgr.openSession();
			}
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}
	
	boolean handleFriendListTouchEvent(MotionEvent ev) {
		// Same short-circuit order as the search form, and the list itself gets the event last.
		// The buttons come from drawFriendList, which must have run first.
		return m_friendListBackBtn.checkTouchEvent(ev) ||
			   m_friendListCloseBtn.checkTouchEvent(ev) ||
			   m_friendListAllCheckBtn.checkTouchEvent(ev) ||
			   m_qtListFriend.checkTouchEvent(ev);
	}
	
	boolean onButtonFriendListClicked(int nBtnId) {
		boolean ret = true;
		
		switch(nBtnId) {
		case 0:
			// Id 0 is the close button, with the same closing animation as on the search form.
			m_popupRatio = 0.0f;
			if(m_editSearch != null) {
				m_editSearch.setVisibility(View.INVISIBLE);
			}
			m_nStatus = 3;
			break;
		case 1:
			m_bAllCheck = !m_bAllCheck;
			setAllCheck(m_nType);
			break;
		case 2:
			requestFriend(m_nType);
			break;
		case 5:
		{
			// The back button drops the list and returns to the search form with the box shown
			// again.
			if(m_editSearch != null) {
				m_editSearch.setTextColor(Color.rgb(0x4d, 0x4c, 0x49));
				m_editSearch.setVisibility(View.VISIBLE);
			}
			m_qtListFriend = null;
			m_nStatus = 0;
			ret = false;
		}	
			break;
		default:
			// ids from 100 up open a friend's shop, ids from -100 down toggle a check
			if(nBtnId >= 100) {
				// For example, id 103 opens the shop of list entry 3, and id -103 toggles entry 3
				// because -100 - (-103) = 3. Ids from -99 to 99 that no case above matches return
				// false.
				int nIdx = nBtnId - 100;
				FriendInfo info = m_friendList.get(nIdx);
				FriendShopInfo(String.valueOf(info.m_userId), String.valueOf(info.m_defaultFloor), m_nPrevGameState);
			}
			else if(nBtnId <= -100) {
				int nIdx = -100 - nBtnId;
				setCheck(nIdx);
			}
			else {
				ret = false;
			}
			break;
		}
		return ret;
	}
	
	/**
	 * Runs the search request off the UI thread; onPostExecute then runs on the UI thread and
	 * reads the results and error state stored on m_friendMgr, not the returned flag.
	 */
	private class searchFriendTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
        	boolean result = m_seafood.m_friendMgr.searchFriend(params[0]);
            return result;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
        	m_spinner.dismiss();
        	m_qtListFriend = null;
        	// Error code 0 with no friends shows an alert of type 2 wired to m_iPopupBtn; a
        	// non-empty result builds list type 1 and switches to the list state.
        	if(m_seafood.m_friendMgr.m_errorCode == 0) {
        		if(m_seafood.m_friendMgr.m_friendList == null ||
        		   m_seafood.m_friendMgr.m_friendList.size() == 0) {
        			m_nAlertType = 2;
        			m_seafood.showAlert(m_seafood.m_res.getString(R.string.invite_03), m_iPopupBtn);
        		}
        		else {
        			m_nType = 1; 
        			InitFriendList(m_nType);
        			m_nStatus = 1;
        		}
        	}
        	else {
        		m_seafood.showAlert(m_seafood.m_friendMgr.m_errorMsg);
        		m_editSearch.setTextColor(Color.rgb(0x4d, 0x4c, 0x49));
				m_editSearch.setVisibility(View.VISIBLE);
        	}
        }
    }
	
	@Override
	public void onCompleteOpenSession(boolean result, String errmsg) {
		m_spinner.dismiss();
		if(result) {
			m_seafood.m_facebookMgr.getProfile(true);
		}
		else {
			m_seafood.m_facebookMgr.setHandler(null);
			m_seafood.showAlert(errmsg);
			m_editSearch.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCompleteGetProfile(boolean result, FacebookProfile profile, String errmsg) {
		m_spinner.dismiss();
		if(result) {
			m_seafood.m_facebookMgr.getFriends();
		}
		else {
			m_seafood.m_facebookMgr.setHandler(null);
			m_seafood.showAlert(errmsg);
			m_editSearch.setVisibility(View.VISIBLE);
		}
	}
	
}
