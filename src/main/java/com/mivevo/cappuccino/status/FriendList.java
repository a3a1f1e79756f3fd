/*
 * Builds and drives a scrollable list of friends, neighbours or pending requests, with a check box
 * per row and one trailing row of action buttons. InitFriendList fills a QtVerticalList from the
 * friend manager's lists. setCheck and setAllCheck change row checks, and getRequestFriends turns
 * checked rows into user ids that requestFriend sends. Each network call runs off the UI thread
 * between showing and dismissing m_spinner, and reads its outcome from the friend manager's
 * m_errorCode, m_errorMsg and m_friendList. m_nStatus, m_nType and m_nAlertType carry state
 * between drawPopupAnimate, the task callbacks and the alert button handlers. A list is rebuilt
 * only after m_qtListFriend is set to null.
 */
package com.mivevo.cappuccino.status;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.Constants;
import com.mivevo.cappuccino.PopupManager;
import com.mivevo.cappuccino.R;
import com.mivevo.cappuccino.vo.FriendListCell;
import com.mivevo.common.Acceleration;
import com.mivevo.common.IQtButton;
import com.mivevo.common.QtButton;
import com.mivevo.common.QtList.QtItem;
import com.mivevo.common.QtVerticalList;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;
import com.mivevo.network.MiveVoSpinner;
import com.mivevo.network.FacebookProfile;
import com.mivevo.network.FriendInfo;
import com.mivevo.network.OpCode;

import java.util.ArrayList;
import java.util.List;

public class FriendList extends Acceleration implements IQtButton {
	
	/**
	 * User ids of checked rows, refilled by getRequestFriends and sent by requestFriendTask.
	 */
	List<String> m_requestFriends = new ArrayList<String>();
	/**
	 * Facebook ids gathered in onCompleteFriens and passed to findFacebookFriend.
	 */
	List<String> m_friends = new ArrayList<String>();
	MiveVoSpinner m_spinner;
	/**
	 * Snapshot of the manager's list, in row order: row i of m_qtListFriend shows
	 * m_friendList.get(i), which getRequestFriends relies on.
	 */
	List<FriendInfo> m_friendList = new ArrayList<FriendInfo>();
	QtButton	 m_friendListCloseBtn;
	QtButton     m_friendListAllCheckBtn;
	QtButton     m_friendListRefreshBtn;
	QtButton     m_friendListBackBtn;
	QtButton     m_friendListLikeBtn;
	QtButton	 m_friendListSocialLevelBtn;
	QtButton	 m_friendListShopLevelBtn;
	QtVerticalList m_qtListFriend;
	int 		m_nStatus;
	PopupManager m_popupMgr;
	EditText	 m_editSearch;
	float        m_popupRatio;
	int			 m_nType;
	Cappuccino	m_seafood;
	boolean      m_bAllCheck;
	int          m_nAlertType;
	int			 m_nOrderBy;
	boolean 		m_bButtonPressed = false;
	Cappuccino.GAME_STATUS	m_nPrevGameState;
	static final int TYPE_NONE            = 0;
	static final int TYPE_INVITE_SUCCESS  = 1;	
	static final int TYPE_NO_FRIEND       = 2;	
	static final int TYPE_ACCEPT_SUCCESS  = 3;
	static final int BTN_FRIENDLIST_CLOSE = 0;
	static final int BTN_FRIENDLIST_ALL_CHECK   = 1;
	static final int BTN_FRIENDLIST_INVITE = 2;
	static final int BTN_FRIENDLIST_ACCEPT = 3;	
	static final int BTN_FRIENDLIST_DECLINE = 4;
	static final int BTN_FRIENDLIST_BACK = 5;
	static final int BTN_FRIENDLIST_REFRESH = 6;
	static final int BTN_FRIENDLIST_SOCIAL_LEVEL = 7;
	static final int BTN_FRIENDLIST_SHOP_LEVEL  = 8;
	static final int BTN_FRIENDLIST_LIKE      = 9;
	static final int BTN_FRIENDLIST_VISIT     = 100;
	static final int BTN_FRIENDLIST_CHECK     = -100;	
	static final int STATUS_INITIAL = 0;
	static final int STATUS_FRIEND_LIST = 1;
	static final int STATUS_POPUP_OPEN = 2;
	static final int STATUS_POPUP_CLOSE = 3;	
	
	boolean Refresh(){ 
		return true;
	}
	boolean Exit(){
		return true;
	}
	@Override
	public boolean onButtonClicked(int nBtnId) {
		return false;
	
	}
	
	public FriendList(Cappuccino seafood){
		m_seafood = seafood;
		m_spinner = MiveVoSpinner.getInstance(m_seafood);
	}
	
	/**
	 * Does nothing unless m_qtListFriend is null, so callers clear it first to force a rebuild.
	 * The type is matched against literals 1, 2 and 3 and against BTN_FRIENDLIST_BACK (5), which
	 * selects the pending request list. Type 3 is what neighborTask uses, and 2 is what
	 * onCompleteFriens passes.
	 */
	void InitFriendList(int type){
		CSprite spr;
		Bitmap bitmap;
		// Offsets that centre an 800x480 layout, e.g. a 1280-wide screen gives (1280-800)/2 = 240.
		int width = (Cappuccino.SCREEN_WIDTH-800)/2;
		int height = (Cappuccino.SCREEN_HEIGHT-480)/2;
				
		if(m_qtListFriend == null){
			// Starts with every checkable row checked.
			m_bAllCheck = true;
			m_qtListFriend = new QtVerticalList(m_seafood, m_seafood.m_resource);
			m_qtListFriend.setLayout(width + 47, height + 139, 708, 294, 673, 93, 5);
			m_qtListFriend.setScrollLayout(width + 735, height + 143, 288);	
			m_friendList.clear();
			if(type == BTN_FRIENDLIST_BACK){
				for(FriendInfo friendInfo: m_seafood.m_friendMgr.m_requestFriendList){
					m_friendList.add(friendInfo);
				}
			} else {	
				for(FriendInfo friendInfo: m_seafood.m_friendMgr.m_friendList){
					m_friendList.add(friendInfo);
				}
			}
					
			for(int i = 0;i < m_friendList.size();i++){
				FriendInfo friendInfo = m_friendList.get(i);
				if (type == 2) {
					spr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "05SOC_05SOC_03FACEBOOK_FRIEND_CELL", 0, 0);
					friendInfo.getPicture();
				}
				// Neighbours from Facebook get the Facebook cell, others the plain invite cell
				else if(type == BTN_FRIENDLIST_BACK){
					if(friendInfo.m_facebookFriend == 0){
						spr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "05SOC_05SOC_03INVITE_FRIEND_CELL", 0,0);
					}
					else{
						spr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "05SOC_05SOC_03FACEBOOK_FRIEND_CELL", 0, 0);
						friendInfo.getPicture();
					}
				}
				else {
					spr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "05SOC_05SOC_03INVITE_FRIEND_CELL", 0, 0);
				}
				FriendListCell friendListCell = new FriendListCell();
				friendListCell.m_friendInfo = friendInfo;
				friendListCell.m_sprite = spr;
				QtItem item;
				List<QtItem> itemList = new ArrayList<QtItem>();
				
				item = new QtItem(6, 6,  friendListCell);										
				
				// Only request-list rows and friends with m_confirm == 2 take the all-check state;
				// other rows start unchecked.
				if((type == BTN_FRIENDLIST_BACK)||(friendListCell.m_friendInfo.m_confirm == 2)){		
					item.m_bCheck = m_bAllCheck; 
				}
				else 
					item.m_bCheck = false;
				
				if ((type == 2)||
						((type == BTN_FRIENDLIST_BACK)&&(friendInfo.m_facebookFriend == 1)))
					item.setKey("facebook");
				else if (type == 3){
					if(m_nOrderBy == 3) 	item.setKey("like");
					else item.setKey("neighbor"); 		
				}
				else 
					if (type == 1) 
						item.setKey("friend");

				itemList.add(item);
				
				QtButton qtBtn;
				// The player's own row gets a static image, with no visit button and no check box.
				if (friendInfo.m_userId == m_seafood.m_userMgr.m_userInfo.m_userId){
					bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "05SOC_SOC_INVITE_VISIT_N");
					itemList.add(new QtItem(13, 17, bitmap));
				}
				else{
					// The row index is encoded in the button id: row 2 gets visit id 102, and its
					// check box below gets -102.
					qtBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), "05SOC_SOC_INVITE_VISIT", BTN_FRIENDLIST_VISIT + i, this);		
					if (type == 2)
						itemList.add(new QtItem(417, 17, qtBtn));
					else if(type == BTN_FRIENDLIST_BACK){
						if(friendInfo.m_facebookFriend == 0)
							itemList.add(new QtItem(13, 17, qtBtn));
						else
							itemList.add(new QtItem(417, 17, qtBtn));
					}
					else			
						itemList.add(new QtItem(13, 17, qtBtn));
				
					// Check boxes appear only outside the neighbour list, and only on the same
					// rows that can start checked.
					if ( (type != 3) && ((type == BTN_FRIENDLIST_BACK) || (friendListCell.m_friendInfo.m_confirm == 2)) ){
						qtBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), "05SOC_SOC_CHECKBOX_TZ", BTN_FRIENDLIST_CHECK - i, this);
						qtBtn.addTouchRect(20);
						itemList.add(new QtItem(622, 37, qtBtn));
					}
				}
				m_qtListFriend.add(itemList);
			}
			// The trailing action row holds a blank cell and no FriendListCell, so check handling
			// and getRequestFriends pass over it. Request lists get accept and decline buttons,
			// and other lists get invite.
			if (type != 3){
				spr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "05SOC_05SOC_03FACEBOOK_BLANK_CELL", 0, 0);
				List<QtItem> itemList = new ArrayList<QtItem>();
				QtItem item = new QtItem(6, 6,  spr);
				if (type == 2)
					item.setKey("facebook");
				else if (type == 3) 
					item.setKey("neighbor");
				else if (type == BTN_FRIENDLIST_BACK)
					item.setKey("request");
				QtButton qtBtn;
				itemList.add(item);
				if (type == BTN_FRIENDLIST_BACK)
					qtBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), "05SOC_SOC_INVITE_ACCEPT", BTN_FRIENDLIST_ACCEPT, this);
				else 
					qtBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), "05SOC_SOC_INVITE_INVITE", BTN_FRIENDLIST_INVITE, this);
				qtBtn.addTouchRect(5);
				itemList.add(new QtItem(597, 20, qtBtn));
				
				if (type == BTN_FRIENDLIST_BACK){
					QtButton qtBtn1 = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), "05SOC_SOC_INVITE_DECLINE", BTN_FRIENDLIST_DECLINE, this);
					qtBtn1.addTouchRect(5);
					itemList.add(new QtItem(520, 20, qtBtn1));
				}
				m_qtListFriend.add(itemList);
			}
		} //if(m_qtListFriend == null) END
	} //InitFriendList END

	/**
	 * Called once per frame. PopupManager returns the updated ratio, which is stored back in
	 * m_popupRatio for the next frame.
	 */
	void drawPopupAnimate(){
		boolean bOpen;	
		Rect rc;
		
		if(m_nStatus == STATUS_POPUP_OPEN) bOpen = true;
		else							   bOpen = false;
		
		if(m_popupMgr == null)
			m_popupMgr = PopupManager.getInstance(m_seafood, m_seafood.m_resource);
	
		rc = new Rect(0, 0, Cappuccino.SCREEN_WIDTH, Cappuccino.SCREEN_HEIGHT);
		Bitmap bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_HIRE_BACK02");
		m_popupRatio = m_popupMgr.drawPopupAnimate(bitmap, m_popupRatio, bOpen, PopupManager.POP_FROM_CENTER, rc, m_seafood.m_canvas, 5.0f);
		// When the ratio reaches 0.0f the animation is done. An opening popup after an accept
		// success reloads the neighbour list, and a closing one calls Exit.
		if(m_popupRatio == 0.0f){
			if(bOpen){
				if(m_nType == TYPE_ACCEPT_SUCCESS) { 
					neighborList(0);
					m_nStatus = STATUS_FRIEND_LIST;
				}
				else
					m_nStatus = STATUS_INITIAL;
			} else {
				Exit();
			}
		}
	}
	
	/**
	 * Stores the sort order in m_nOrderBy before starting the task. The background call reads it,
	 * and InitFriendList(3) uses it to key rows "like" when it is 3.
	 */
	void neighborList(int nOrderBy){
		m_nOrderBy = nOrderBy;
		m_spinner.showSpinner(m_seafood.m_res.getString(R.string.friendList_01));
		neighborTask task = new neighborTask();
		task.execute();
	}

	class neighborTask extends AsyncTask<Void, Void, Boolean>{
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean bResult = false;
            // Runs on a worker thread, and leaves its outcome in the friend manager's fields.
            bResult = m_seafood.m_friendMgr.neighborList(m_nOrderBy);
            return bResult;
        }
        @Override
        protected void onProgressUpdate(Void... values) {
   
        }
        @Override
        protected void onPostExecute(Boolean result) {
   	     	// Runs on the UI thread. It dismisses the spinner and rebuilds the list with type 3,
   	     	// then decides on an alert from m_errorCode rather than from the returned boolean.
   	     	m_spinner.dismiss();
        	m_qtListFriend = null;
        	InitFriendList(3);
        	if(m_seafood.m_friendMgr.m_errorCode != 0){
        		m_seafood.showAlert(m_seafood.m_friendMgr.m_errorMsg);
        	}
        }
    }
	
	/**
	 * Floor must be a numeric string, or parseInt throws. The label resource is chosen by offset,
	 * e.g. Floor "3" picks floor_name_01 + 2, which requires the floor name ids to be consecutive.
	 */
	void FriendShopInfo(String FriendId, String Floor, Cappuccino.GAME_STATUS nPrevGameState){
		m_nPrevGameState = nPrevGameState;
		m_spinner.showSpinner(m_seafood.m_res.getString(R.string.floor_10, 
				m_seafood.m_res.getString(R.string.floor_name_01 + (Integer.parseInt(Floor)-1))));
		FriendShopInfoTask task = new FriendShopInfoTask();
		task.execute(FriendId, Floor);
	}
	
	private class FriendShopInfoTask extends AsyncTask<String, Void, Boolean>{
        @Override
        protected Boolean doInBackground(String... params) {
            boolean bResult = false;
            bResult = m_seafood.m_friendMgr.friendInfo(params[0],params[1]);
            return bResult;
        }
        @Override
        protected void onProgressUpdate(Void... values) {
   
        }
        @Override
        protected void onPostExecute(Boolean result) {
            m_spinner.dismiss();
            // m_bFriendShop stays true while this callback runs and is cleared at its end on every
            // branch.
            m_seafood.m_bFriendShop = true;
			if(m_seafood.m_friendMgr.m_errorCode == 0) {
				try {
					// m_semaphore is held while m_friendShop is replaced and the game state
					// switches to FRIENDSHOP, so code holding the same semaphore sees both changes
					// together.
					m_seafood.m_semaphore.acquire();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				m_seafood.m_friendShop = null;
				m_seafood.m_friendShop = new FriendShop(m_seafood);
				m_seafood.m_friendShop.Init(m_seafood.m_friendMgr.m_friendInfo, m_nPrevGameState);
           	    m_seafood.m_nGameState = Cappuccino.GAME_STATUS.FRIENDSHOP;
				m_seafood.m_semaphore.release();
			}
    		else if(m_seafood.m_friendMgr.m_errorCode == 7011)
    			m_seafood.showAlert(m_seafood.m_friendMgr.m_errorMsg);
    		else if(m_seafood.m_friendMgr.m_errorCode == 7014){
    			m_seafood.showAlert(PopupManager.TYPE_CONFIRM, OpCode.MSG_VERSION_ERROR);
    		}
    		else if(m_seafood.m_friendMgr.m_errorCode == 7017){    			
    			// This branch passes m_iAlertBtn, whose first button opens the download page.
    			m_seafood.showAlert(PopupManager.TYPE_YESNO, OpCode.MSG_VERSION_UPDATE, m_iAlertBtn);
    		}
    		else
   			 	m_seafood.showAlert(m_seafood.m_friendMgr.m_errorMsg);
			// Re-enables button handling whether the visit succeeded or failed.
			m_bButtonPressed = false;
			m_seafood.m_bFriendShop = false;
        }
    }
	
	/**
	 * Nothing is sent when no row is checked; only the alert is shown.
	 */
	void requestFriend(int type){
		getRequestFriends(type);
		if(m_requestFriends.size() == 0){
			m_seafood.showAlert(m_seafood.m_res.getString(R.string.friendList_03));
		} else {
			m_spinner.showSpinner(m_seafood.m_res.getString(R.string.friendList_04));
			requestFriendTask task = new requestFriendTask();
			task.execute(new Void[]{null});			
		}
	}
	private class requestFriendTask extends AsyncTask<Void, Void, Boolean>{
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean bResult = false;
            boolean bFacebook = false;
            // m_nType 2 marks the Facebook list, so the request is sent with the Facebook flag.
            if(m_nType == 2)
            	bFacebook = true;
            bResult = m_seafood.m_friendMgr.requestFriend(m_requestFriends, bFacebook);
            return bResult;
        }
        @Override
        protected void onProgressUpdate(Void... values) {
   
        }
        @Override
        protected void onPostExecute(Boolean result) {
        	m_spinner.dismiss();
        	if(m_seafood.m_friendMgr.m_errorCode == 0){
        		m_seafood.m_tutorial.checkComplete(Tutorial.TYPE_INVITE);
        		// Chooses how m_iPopupBtn reacts when the confirmation is dismissed: type 1 resets
        		// to the initial state (case 2), and other types reload (case 1).
        		if(m_nType == 1)
        			m_nAlertType = 2;
        		else
        			m_nAlertType = 1;
        		m_seafood.showAlert(m_seafood.m_res.getString(R.string.friendList_05), m_iPopupBtn);
    		} else {
    			m_seafood.showAlert(m_seafood.m_friendMgr.m_errorMsg);
    		}
        }
    }
	
	/**
	 * Set all check
	 * @param type list type
	 */
	void setAllCheck(int type){
		// Stops before the last row, which for non-neighbour lists is the action row. A row's
		// check follows m_bAllCheck only under the same rule InitFriendList uses.
		for(int i = 0;i < m_qtListFriend.getSize() - 1;i++){
			List<QtItem> item = m_qtListFriend.get(i);
			for(int j = 0;j < item.size();j++){
				QtItem qtItem = item.get(j);
				if(qtItem.m_obj instanceof FriendListCell){
					FriendListCell friendListCell = (FriendListCell)qtItem.m_obj;
					if( (type == BTN_FRIENDLIST_BACK)||(friendListCell.m_friendInfo.m_confirm == 2)){		
						qtItem.m_bCheck = m_bAllCheck; 
					}
					else 
						qtItem.m_bCheck = false;					
				}
			}
		}
	}
	
	/**
	 * Set Check BOX
	 * @param nIdx
	 */
	void setCheck(int nIdx){
		// Indices at or beyond the last row are ignored. Any single toggle clears m_bAllCheck, so
		// a later setAllCheck unchecks every eligible row.
		if(nIdx < m_qtListFriend.getSize() - 1){
			m_bAllCheck = false;
			List<QtItem> item = m_qtListFriend.get(nIdx);
			for(int j = 0;j < item.size();j++){
				QtItem qtItem = item.get(j);
				if(qtItem.m_obj instanceof FriendListCell){
					qtItem.m_bCheck = !qtItem.m_bCheck; 
				}
			}
		}
	}

	
	/**
	 * Get requested friend
	 * @param type
	 */
	void getRequestFriends(int type){
		QtItem item;
		
		m_requestFriends.clear();
		
		// Only FriendListCell items are checked, so the action row adds nothing. For example,
		// checked rows 0 and 2 yield the ids of m_friendList entries 0 and 2.
		for(int i = 0;i < m_qtListFriend.getSize();i++){
			List<QtItem> itemList = m_qtListFriend.get(i);
			for(int j = 0;j < itemList.size();j++){
				item = itemList.get(j);
				if(item.m_obj instanceof FriendListCell){
					if(item.m_bCheck)
						m_requestFriends.add(String.valueOf(m_friendList.get(i).m_userId));
				}
			}
		}
	}
	
	/**
	 * Called when the Facebook friend request completes
	 */
	public void onCompleteFriens(boolean result, List<FacebookProfile> friends, String errmsg){
		Log.i(Cappuccino.TAG, "onCompleteFriends starts...");
		m_spinner.dismiss();
		// Detaches the Facebook handler and clears the list so that InitFriendList can rebuild it.
		m_seafood.m_facebookMgr.setHandler(null);
		m_qtListFriend = null;

		m_friends.clear();
		for(FacebookProfile profile: friends){
			m_friends.add(profile.m_facebookId);
		}
		if(m_friends.size() == 0){
			m_seafood.showAlert(m_seafood.m_res.getString(R.string.friendList_07));
		} else {
			// findFacebookFriend runs on a plain Thread, and on success the list is built and
			// m_nStatus is set from that thread.
			new Thread(){
				@Override
				public void run() {
            		boolean bResult = m_seafood.m_friendMgr.findFacebookFriend(m_friends);
            		
            		if(bResult){
                    	// No matched friends leads to the alert that resets the screen (alert type
                    	// 2). Otherwise the list is built as type 2 with Facebook cells.
                    	if(m_seafood.m_friendMgr.m_friendList == null || m_seafood.m_friendMgr.m_friendList.size() == 0){
                    		m_nAlertType = 2;
                    		m_seafood.showAlert(m_seafood.m_res.getString(R.string.friendList_08), m_iPopupBtn);
			            	} else {
			            		m_nType = TYPE_NO_FRIEND;
			            		InitFriendList(m_nType);
			            		m_nStatus = STATUS_FRIEND_LIST;
        					}
            		} else {
            			m_seafood.showAlert(m_seafood.m_friendMgr.m_errorMsg + "(" + m_seafood.m_friendMgr.m_errorCode + ")");
            		}
				}
			}.start();
		}
	}
	
	IQtButton m_iAlertBtn = new IQtButton(){
		@Override
		public boolean onButtonClicked(int nBtnId) {
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
			if(nBtnId == 0){
				Uri downUri;
				// Chooses DOWNLOAD_URL[0] for the "ko" language and [1] for any other. The
				// download page opens and then the process is ended.
				if(m_seafood.m_lang.equals("ko")) downUri = Uri.parse(Constants.DOWNLOAD_URL[0]);
				else							  downUri = Uri.parse(Constants.DOWNLOAD_URL[1]);
				Intent goDwn = new Intent(Intent.ACTION_VIEW, downUri);
				m_seafood.startActivity(goDwn);
				m_seafood.requestKillProcess(m_seafood);
			}
			return true;
		}
	};	
	
	IQtButton m_iPopupBtn = new IQtButton(){
		@Override
		public boolean onButtonClicked(int nBtnId) {
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
			if(nBtnId == 0){
				// Each case resets m_nAlertType to 0 first, so a repeated click falls to the
				// default case. Case 1 reloads neighbours after an accept, or otherwise asks
				// Facebook for friends again. Case 2 shows the search field and returns to the
				// initial state with no list.
				switch(m_nAlertType){
				
				case 1: m_nAlertType = 0;
					if(m_nType == TYPE_ACCEPT_SUCCESS){
						m_spinner.showSpinner(m_seafood.m_res.getString(R.string.friendList_01));
						neighborTask task = new neighborTask();
						task.execute();
					} else {
						m_spinner.showSpinner(m_seafood.m_res.getString(R.string.friendList_06));
						m_seafood.m_facebookMgr.getFriends();		
					}
					break;
				case 2: m_nAlertType = 0;
					if(m_editSearch != null) m_editSearch.setVisibility(View.VISIBLE);
					m_qtListFriend = null;
					m_nStatus = STATUS_INITIAL;
					break;
				case 3: m_nAlertType = 0;
					Refresh();
					break;
				default:
					break;
				}
			}
			return true;
		}
	};
	
}
