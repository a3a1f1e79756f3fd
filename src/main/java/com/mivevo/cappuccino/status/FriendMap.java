/*
 * Shows a horizontally scrolling map of the player's friends' shops, plus a list of pending friend
 * requests, and switches between them through m_nStatus. Each frame, UpdateGame draws the screen
 * for the current status. drawBackground also advances the fling and bounce animations, so the
 * scroll state in m_posX, m_accelIdx and m_reactionIdx is shared between touch handling and
 * drawing. Init sets STATUS_INIT; the first draw then starts getFriendIdListTask, which chains
 * into getFriendListTask, and only that task's completion moves the screen to STATUS_FRIEND_MAP.
 * Server calls run as AsyncTask subclasses whose onPostExecute updates the shared fields and
 * dismisses the spinner.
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
import android.view.VelocityTracker;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.Constants;
import com.mivevo.common.NumberManager;
import com.mivevo.cappuccino.R;
import com.mivevo.common.IQtButton;
import com.mivevo.common.IWebViewPopup;
import com.mivevo.common.QtButton;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;
import com.mivevo.network.FriendInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Cells are laid out in 190-pixel slots. Slot 1 holds the player's own building. Slot 2 holds an
 * extra building and a link button when m_caStatus is positive. Friend i takes slot i+2, or slot
 * i+3 in that case.
 */
public class FriendMap extends FriendList implements IGameScreen, IQtButton
{
	/**
	 * STATUS_INIT waits for the friend download, STATUS_FRIEND_MAP shows the scrolling map, and
	 * STATUS_REQUEST_FRIEND_LIST draws the request list over the map.
	 */
	final int STATUS_INIT = 0;
	final int STATUS_FRIEND_MAP = 1;
	final int STATUS_REQUEST_FRIEND_LIST = 2;
	
	/**
	 * Page size passed to friendList and used for the page counter.
	 */
	final int MAX_FRIEND_COUNT = 25;
	int m_nStatus;
	/**
	 * Scroll offset of the map in pixels; dragging left raises it, and 0 to m_maxPosX is the
	 * resting range.
	 */
	int m_posX;
	int m_maxPosX;
	float m_velocityX;
	/**
	 * Last two touch x positions, newest first; index 1 stays 0 until the first move after a
	 * touch-down.
	 */
	float[] m_hisX = new float[2];
	/**
	 * x of the touch-down, used on release when the map has been dragged past an end.
	 */
	float m_firX;
	boolean m_bFirst;
	boolean m_isTouched;
	/**
	 * Stays true while no single move step exceeds 5 pixels, so that the release is treated as a
	 * tap on a cell button.
	 */
	boolean m_bPressed;
	
	/**
	 * m_nTotalFriend counts all friend ids from the server; m_nFriend counts the cells loaded so
	 * far through paging.
	 */
	int m_nTotalFriend;
	int m_nFriend;
	int[][] m_nBuilding = new int[3][5];
	/**
	 * Building bitmaps cached by [floor index][grade], filled lazily in drawBuilding and cleared
	 * in freeImage.
	 */
	Bitmap[][] m_bmpBuilding = new Bitmap[2][7];	
	QtButton m_elevenBtn;
	
	WebViewPopup m_webviewPopup;
	boolean m_bWebViewPopup;
	
	Bitmap m_bmpMapTile;
	CSprite m_FriendDataBackSpr;
	Bitmap m_bmpTip;
	Bitmap m_bmpClean;
	Bitmap m_bmpFood;
	Bitmap m_bmpFriendNum;
	Bitmap m_bmpPage;
	Bitmap m_bmpSlash;
	Bitmap bmpNew;
	
	QtButton m_friendMapEditBtn;
	QtButton m_friendMapRequestsBtn;
	QtButton m_friendMapCloseBtn;
	QtButton m_friendMapMoreBtn;
	QtButton m_friendMapInviteFriendBtn;
	
	CSprite m_friendListBackSpr;

	int  m_nPage;
	int m_index;
	boolean m_bEdit;
	boolean m_bInvite;
	boolean m_bAccept;
	
	Invite m_invite;
	
	/**
	 * Per-cell button ids: a delete button gets 100 + index and a visit button gets -100 - index,
	 * so cell 3 uses 103 and -103.
	 */
	static final int BTN_FRIENDMAP_DELETE = 100;
	static final int BTN_FRIENDMAP_VISIT = -100;
	
	final int BTN_ELEVEN = 0;
	final int BTN_FRIENDMAP_EDIT = 1;
	final int BTN_FRIENDMAP_REQUESTS = 2;
	final int BTN_FRIENDMAP_CLOSE = 3;
	final int BTN_FRIENDMAP_MORE = 4;
	final int BTN_FRIENDMAP_INVITE_FRIEND = 5;
	final int BTN_INFO = 6;

	/**
	 * One cell per loaded friend, in slot order; button ids encode positions in this list, so a
	 * removal must renumber the later cells.
	 */
	List<FriendInfoCell> m_friendInfoCellList = new ArrayList<FriendInfoCell>();
	
	public FriendMap(Cappuccino seafood) {
		super(seafood);
		InitBuilding();
	}
	
	/**
	 * When m_bAccept is set, restarts loading through Init so the map is fetched again; otherwise
	 * it only returns to the map view.
	 */
	boolean Refresh() {
		if(m_bAccept)
			Init();
		else 
			m_nStatus = STATUS_FRIEND_MAP;
		return true;
	}
	
	public boolean Init() {
		// Setting STATUS_INIT with m_bFirst true makes the next drawInit start getFriendIdList
		// exactly once.
		m_seafood.m_sprite.FreeImage(m_seafood.m_resource);
		
		m_bFirst = true;
		m_posX = 0;
		m_maxPosX = 0;
		m_nStatus = STATUS_INIT;
		m_seafood.m_nGameState = Cappuccino.GAME_STATUS.FRIEND_MAP;
		return true;
	}

	void InitBuilding() {
	}
	
	/**
	 * Plays the click sound and routes the id by screen state; presses during STATUS_INIT return
	 * false.
	 */
	public boolean onButtonClicked(int nBtnId) {
		m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
		boolean bSuccess = false;
		switch(m_nStatus) {
		case STATUS_FRIEND_MAP:
			bSuccess = onButtonFriendMapClicked(nBtnId);
			break;
		case STATUS_REQUEST_FRIEND_LIST:
			bSuccess = onButtonFriendListClicked(nBtnId);
			break;
		}
		return bSuccess;
	}
	
	/**
	 * Returns false in every case. Fixed ids 0 to 5 are the top buttons; other ids are the
	 * per-cell ids built in getFriendListTask.
	 */
	boolean onButtonFriendMapClicked(int nBtnId) {
		switch(nBtnId) {
		case BTN_ELEVEN:
			if(m_seafood.m_userMgr.m_userInfo.m_caStatus > 0) {
				m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
				try {
					// Builds the query from the user id, the UTF-8 URL-encoded nickname and the
					// phone number, then opens it with ACTION_VIEW. Any exception, such as having
					// no activity to handle the intent, is dropped.
					String strURL = m_seafood.m_userMgr.m_userInfo.m_caURL;
					strURL += "?userId=" + m_seafood.m_userMgr.m_userInfo.m_userId;
					strURL += "&nickname=" + URLEncoder.encode(m_seafood.m_userMgr.m_userInfo.m_nickName, "UTF-8");
					strURL += "&telephone=" + m_seafood.m_util.getTelephone();
					Uri uri = Uri.parse(strURL);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					m_seafood.startActivity(intent);
				}
				catch(Exception e) {
				}
			}
			break;
		case BTN_FRIENDMAP_EDIT:
			// Edit mode controls whether delete buttons are drawn and whether delete ids are acted
			// on.
			m_bEdit = !m_bEdit;
			break;
		case BTN_FRIENDMAP_REQUESTS:
			getRequestFriendList();
			break;
		case BTN_FRIENDMAP_CLOSE:
			// Exit frees images, nulls the cell list and clears m_seafood's reference to this
			// screen before control passes to the shop.
			Exit();
			m_seafood.m_nGameState = Cappuccino.GAME_STATUS.MYSHOP;
			m_seafood.m_myShop.initGestureDetector();
			break;
		case BTN_FRIENDMAP_MORE:
			// Advances the page; getFriendListTask appends the result because m_nPage is no longer
			// 0.
			m_nPage++;
			getFriendList();
			break;
		case BTN_FRIENDMAP_INVITE_FRIEND:
			m_bInvite = true;
			// The Invite screen is created once and reinitialised on each press; while m_bInvite
			// is set it receives touches and is drawn over the map.
			if(m_invite == null)
				m_invite = new Invite(m_seafood);
			m_invite.Init(m_seafood.m_nGameState);
			break;
		default:
			if(m_bEdit && nBtnId >= BTN_FRIENDMAP_DELETE) {
				// Delete ids are honoured only in edit mode. m_index is kept in a field because
				// deleteFriendTask removes that cell when the server replies.
				m_index = nBtnId - BTN_FRIENDMAP_DELETE;
				FriendInfoCell friendInfoCell = m_friendInfoCellList.get(m_index);
				FriendInfo friendInfo = friendInfoCell.m_friendInfo;
				int nUserId = friendInfo.m_userId;
				deleteFriend(nUserId);
			}
			else if(nBtnId <= BTN_FRIENDMAP_VISIT) {
				// Decodes the visit id, so -103 gives index 3. Then it marks the friend confirmed
				// and opens that friend's shop at their default floor, returning to FRIEND_MAP
				// afterwards.
				m_index = BTN_FRIENDMAP_VISIT - nBtnId;
				FriendInfoCell friendInfoCell = m_friendInfoCellList.get(m_index);
				FriendInfo friendInfo = friendInfoCell.m_friendInfo;
				friendInfo.m_confirm = 1;
				FriendShopInfo(String.valueOf(friendInfo.m_userId), String.valueOf(friendInfo.m_defaultFloor), Cappuccino.GAME_STATUS.FRIEND_MAP);
			}
			break;
		}
		return false;
	}

	@Override
	public boolean ProcessGame() {
		switch(m_nStatus) {
		}
		return false;
	}

	@Override
	public boolean UpdateGame() {
		// Drawing also advances the scroll animation, so this must run every frame for flings and
		// bounces to progress.
		switch(m_nStatus) {
		case STATUS_INIT:
			drawInit();
			break;
		case STATUS_FRIEND_MAP:
			drawFriendMap();
			break;
		case STATUS_REQUEST_FRIEND_LIST:
			drawFriendList();
			break;
		}
		return false;
	}
	
	void drawFriendList() {
		drawBackground();
		
		// Dims the map behind a centred 800 by 480 panel; x and y are its top-left corner.
		m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
		int x = (Cappuccino.SCREEN_WIDTH - 800) / 2;
		int y = (Cappuccino.SCREEN_HEIGHT - 480) / 2;	
		if(m_friendListBackSpr == null)
			m_friendListBackSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "05SOC_05SOC_02NEIGHBOR_BACKGROUND", 0, 0);
		// Buttons and the sprite are created on first draw and released in freeImage, so they are
		// rebuilt after a reload.
		if(m_friendListCloseBtn == null)
			m_friendListCloseBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(x+713, y+17), "01MD_MD_00X", 0, this);
		if(m_friendListAllCheckBtn == null) {
			m_friendListAllCheckBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(x+669, y+102), "05SOC_SOC_CHECKBOX", 1, this);
			m_friendListAllCheckBtn.addTouchRect(10);
		}
		
		m_seafood.m_sprite.drawCharHireBack02();
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_friendListBackSpr, 0, x, y, 0, m_seafood.m_canvas);
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_friendListBackSpr, 2, x, y, 0, m_seafood.m_canvas);

		m_friendListCloseBtn.draw();
		m_friendListAllCheckBtn.draw();
		if(m_bAllCheck)
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "03CHA_CHA_HIRE_CHECK", x+666, y+78);
		m_qtListFriend.draw(5, m_seafood.m_canvas);
		
		m_seafood.m_graphics.drawBorderedString(x+55, y+120, m_seafood.m_res.getString(R.string.friendMap_01));
	}
	
	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		// A shown web popup takes every touch and its result is returned. Otherwise the invite
		// screen, or else the map, gets the event, and false is returned.
		switch(m_nStatus) {
		case STATUS_FRIEND_MAP:
			if(m_bWebViewPopup &&  m_webviewPopup != null)
				return m_webviewPopup.handleTouchEvent(event);
			else if(m_bInvite)
				m_invite.handleTouchEvent(event);
			else
				handleFriendMapEvent(event);
			break;
		case STATUS_REQUEST_FRIEND_LIST:
			handleFriendListTouchEvent(event);
			break;
		}
		return false;
	}

	/**
	 * Relies on drawFriendMap and drawBackground having created the top buttons. The first button
	 * that accepts the event ends handling before any scrolling happens.
	 */
	boolean handleFriendMapEvent(MotionEvent event) {
		if(m_friendMapEditBtn.checkTouchEvent(event))
			return true;
		else if(m_friendMapRequestsBtn.checkTouchEvent(event))
			return true;
		else if(m_seafood.m_userMgr.m_userInfo.m_caStatus > 0 && m_elevenBtn.checkTouchEvent(event))
			return true;
		else if(m_friendMapCloseBtn.checkTouchEvent(event))
			return true;
		else if(m_friendMapMoreBtn.checkTouchEvent(event))
			return true;
		else if(m_friendMapInviteFriendBtn.checkTouchEvent(event))
			return true;
		
		// The tracker lives on m_seafood and is created on first use; every event is added so that
		// the velocity at release reflects the gesture.
		if(m_seafood.m_velocityTracker == null)
			m_seafood.m_velocityTracker = VelocityTracker.obtain();
		m_seafood.m_velocityTracker.addMovement(event);

		// Snapshot of the offset, used to hit-test cells at the positions where drawFriendDataBack
		// drew them.
		int posX = m_posX;

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A new touch cancels any fling or bounce still running in drawBackground.
			m_accelIdx = -1;
			m_reactionIdx = -1;
			m_velocityX = 0;
			m_bPressed = true;
			m_isTouched = true;
			m_hisX[0] = event.getX();
			m_hisX[1] = 0;
			m_firX = event.getX();
			FriendInfoCell friendInfoCell;
			QtButton qtBtn;
			
			// Only cells within 130 pixels of the screen are tested. x grows with i, so the first
			// cell past the right edge ends the loop. Delete is tried before visit.
			for(int i = 0; i < m_nFriend; i++) {
				int x;
				if(m_seafood.m_userMgr.m_userInfo.m_caStatus > 0)
					x = (i+3)*190 - posX;
				else
					x = (i+2)*190 - posX;
				if(x < -130) continue;
				else if(x > Cappuccino.SCREEN_WIDTH+130) break;
				friendInfoCell = m_friendInfoCellList.get(i);
				qtBtn = friendInfoCell.m_deleteBtn;				
				if(!qtBtn.checkTouchEvent(event)) {
					qtBtn = friendInfoCell.m_visitBtn;
					qtBtn.checkTouchEvent(event);
				}
			}
			return true;	
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// A positive offset means the finger moved left, which scrolls the map forward.
			int offset = (int)(m_hisX[0] - event.getX());
			m_hisX[1] = m_hisX[0];
			m_hisX[0] = event.getX();
			
			// Units of 1 give the velocity in pixels per millisecond, which the release code
			// scales.
			m_seafood.m_velocityTracker.computeCurrentVelocity(1);
			m_velocityX = m_seafood.m_velocityTracker.getXVelocity();
			if(m_isTouched) {
				if(offset != 0) {
					m_posX += offset;
					// A step of more than 5 pixels turns the gesture into a drag and releases
					// every pressed cell button.
					if (offset > 5 || offset < -5) {
						m_bPressed = false;
						FriendInfoCell friendInfoCell;
						for(int i = 0; i < m_friendInfoCellList.size(); i++) {
							friendInfoCell = m_friendInfoCellList.get(i);
							friendInfoCell.m_deleteBtn.setPressed(false);
							friendInfoCell.m_visitBtn.setPressed(false);
						}
					}
					// Past either end only half of each step is applied, which gives resistance.
					// Starting from 0, a step of -10 leaves m_posX at -5.
					if(m_posX < 0) {
						m_posX -= offset;
						m_posX += offset / 2;
					} else if(m_posX > m_maxPosX) {
						m_posX -= offset;
						m_posX += offset / 2;
					}
				}
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float distance;
			// Beyond an end, the whole drag since touch-down sets the bounce size. Inside the
			// range, the last two samples give the flick distance, falling back to the newest
			// sample when only one exists.
			if(m_posX < 0 || m_posX > m_maxPosX) {
				distance = m_firX - event.getX();
			} else {
				distance = m_hisX[1] - event.getX();
				if(m_hisX[1] == 0)
					distance = m_hisX[0] - event.getX();
			}
			if(m_isTouched) {
				// No drag happened, so the release is delivered to the cell buttons as a tap.
				if(m_bPressed) {
					m_bPressed = false;
					m_isTouched = false;
					FriendInfoCell friendInfoCell;
					QtButton qtBtn;
					for(int i = 0; i < m_nFriend; i++) {
						int x;
						if(m_seafood.m_userMgr.m_userInfo.m_caStatus > 0)
							x = (i+3)*190 - posX;
						else
							x = (i+2)*190 - posX;
						if(x < -130) continue;
						else if(x > Cappuccino.SCREEN_WIDTH+130) break;
						friendInfoCell = m_friendInfoCellList.get(i);
						qtBtn = friendInfoCell.m_deleteBtn;
						if(!qtBtn.checkTouchEvent(event)) {
							qtBtn = friendInfoCell.m_visitBtn;
							qtBtn.checkTouchEvent(event);
						}
					}
					return true;
				}
				int offset = (int)Math.abs(distance);
				// Overscrolled: snap to the end and start a bounce sized by the drag distance; the
				// flag is true at the right end.
				if(m_posX < 0) {
					m_posX = 0;
					reactionPro(offset, false);
				}
				else if(m_posX > m_maxPosX) {
					// With two or fewer friends m_maxPosX can stay 0, and the right end is then
					// also 0.
					if(m_maxPosX <= 0)
						m_posX = 0;
					else
						m_posX = m_maxPosX;
					reactionPro(offset, true);
				} else {
					// Inside the range, the fling length is the distance times ten times the
					// speed, so a 12-pixel flick at 1.5 px/ms gives 180. The flag is true when the
					// finger moved right.
					float v = Math.abs(m_velocityX);
					offset = (int)(offset * ( 10 * v));
					accelerationPro(offset, distance < 0 ? true : false);
				}
			}
			m_bPressed = false;
			m_isTouched = false;
		}
		return false;
	}
	
	/**
	 * Sends one id through the same list used for requests; deleteFriendTask later removes the
	 * cell at m_index.
	 */
	void deleteFriend(int nUserId) {
		m_requestFriends = null;
		m_requestFriends = new ArrayList<String>();
		m_requestFriends.add(String.valueOf(nUserId));
		
		m_spinner.showSpinner(m_seafood.m_res.getString(R.string.friendMap_02));
		deleteFriendTask task = new deleteFriendTask();
		task.execute();	
	}
	
	void getFriendIdList() {
		m_spinner.showSpinner(m_seafood.m_res.getString(R.string.friendMap_05));
		getFriendIdListTask task = new getFriendIdListTask();
		task.execute();
	}
	
	void getRequestFriendList() {
		m_spinner.showSpinner(m_seafood.m_res.getString(R.string.friendMap_03));
		getRequestFriendListTask task = new getRequestFriendListTask();
		task.execute();
	}
	
	/**
	 * Does not show the spinner again when it is already up, as happens when getFriendIdListTask
	 * chains into this call.
	 */
	void getFriendList() {
		if(!m_spinner.m_spinner.isShowing())
			m_spinner.showSpinner(m_seafood.m_res.getString(R.string.friendMap_05));
		getFriendListTask task = new getFriendListTask();
		task.execute();	
	}
	
	void drawInit() {
		drawBackground();
		// m_bFirst makes the id download start once per Init, even though this method runs every
		// frame.
		if(m_bFirst) {
			m_bFirst = false;
			getFriendIdList();
		}
	}
	
	void drawFriendMap() {
		drawBackground();
		// Top buttons are created on first draw, with ids that match onButtonFriendMapClicked.
		if(m_friendMapEditBtn == null)
			m_friendMapEditBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(4, 4), "05SOC_SOC_FRIEND_EDIT", BTN_FRIENDMAP_EDIT, this);
		if(m_friendMapRequestsBtn == null)
			m_friendMapRequestsBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(76, 4), "05SOC_SOC_FRIEND_REQUESTS", BTN_FRIENDMAP_REQUESTS, this);
		if(m_friendMapCloseBtn == null)
			m_friendMapCloseBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(Cappuccino.SCREEN_WIDTH-72, 4), "01MD_MD_00X", BTN_FRIENDMAP_CLOSE, this);
		if(m_friendMapMoreBtn == null)
			m_friendMapMoreBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(Cappuccino.SCREEN_WIDTH-76, Cappuccino.SCREEN_HEIGHT-76), "05SOC_SOC_FRIEND_MORE", BTN_FRIENDMAP_MORE, this);

		m_friendMapEditBtn.draw();
		m_friendMapRequestsBtn.draw();
		m_friendMapCloseBtn.draw();
		
		NumberManager numberManager = NumberManager.getInstance(m_seafood, m_seafood.m_resource);
		// Shows a badge while friend requests are pending.
		if(m_seafood.m_myShop.m_nReqCnt  > 0) {
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "03CHA_CHA_ICON_ACCRUE", 115, 2);
			if(bmpNew == null)
				bmpNew = m_seafood.m_graphics.GetBitmap("ui/00COM/COM_w_01num_n.png");
			m_seafood.m_graphics.DrawBitmap(bmpNew, 125, 9);
		}
		if(m_bmpFriendNum == null)
			m_bmpFriendNum = m_seafood.m_sprite.getImage(m_seafood.m_resource, "05SOC_SOC_FRIEND_NUM");
		// Draws the friend-count backdrop at half alpha, then restores the shared paint's alpha.
		int alpha = m_seafood.m_paint.getAlpha();
		m_seafood.m_paint.setAlpha(128);
		m_seafood.m_graphics.DrawBitmap(m_bmpFriendNum, 148, 4); 
		m_seafood.m_paint.setAlpha(alpha);
		numberManager.drawNumber(17, 264, 41, m_nTotalFriend, m_seafood.m_canvas, 2);
		
		if(m_bmpPage == null)
			m_bmpPage = m_seafood.m_sprite.getImage(m_seafood.m_resource, "00COM_COM_BM_GARIBY_CASH");
		m_seafood.m_graphics.DrawBitmap(m_bmpPage, 
				(Cappuccino.SCREEN_WIDTH-m_bmpPage.getWidth())/2, 
				(Cappuccino.SCREEN_HEIGHT-m_bmpPage.getHeight() - 4));
		
		if(m_bmpSlash == null)
			m_bmpSlash = m_seafood.m_sprite.getImage(m_seafood.m_resource, "00COM_COM_W_01NUM_SLASH");
		m_seafood.m_graphics.DrawBitmap(m_bmpSlash, 
				(Cappuccino.SCREEN_WIDTH-m_bmpSlash.getWidth())/2, 
				(Cappuccino.SCREEN_HEIGHT-m_bmpSlash.getHeight() - 10));
		// The current page is m_posX divided by one page of slots, 190 times 25 = 4750 pixels, so
		// m_posX 5000 shows page 2.
		numberManager.drawNumber(17, (Cappuccino.SCREEN_WIDTH/2)-11-3, 
				(Cappuccino.SCREEN_HEIGHT-m_bmpSlash.getHeight() - 10),
				(m_posX/(190*MAX_FRIEND_COUNT))+1, 
				m_seafood.m_canvas ,1);
		// The page total rounds up: 60 friends give 59/25+1 = 3, and 0 friends give 1.
		numberManager.drawNumber(18, (Cappuccino.SCREEN_WIDTH/2)+3, 
				(Cappuccino.SCREEN_HEIGHT-m_bmpSlash.getHeight() - 10),
				((m_nTotalFriend-1)/MAX_FRIEND_COUNT)+1, 
				m_seafood.m_canvas, 1);
		
		// The more button appears only near the right end and only while unloaded friends remain.
		if(m_posX + 40 >= m_maxPosX && m_nFriend < m_nTotalFriend)
			m_friendMapMoreBtn.setDraw(true);
		else
			m_friendMapMoreBtn.setDraw(false);
		m_friendMapMoreBtn.draw();
		
		// Overlays are drawn last so that they sit over the map.
		if(m_bInvite)
			m_invite.UpdateGame();
		
		if(m_bWebViewPopup &&  m_webviewPopup != null) {
			m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
			m_webviewPopup.UpdateGame();
		}
	}

	void drawBackground() {
		int fX, fY;
		int x, y, w, h, sx, sy;
		
		// Each frame applies the next queued fling step. Reaching an end stops the fling and turns
		// the size of that step into a bounce.
		if(m_accelIdx > -1) {
			int distance = m_accelDistance[m_accelIdx++];
			m_posX += distance;
			int offset = Math.abs(distance);
			if(m_posX < 0) {
				m_accelIdx = -1;
				m_posX = 0;
				reactionPro(offset, false);
			} else if(m_posX > m_maxPosX) {
				m_accelIdx = -1;
				if(m_maxPosX <= 0)
					m_posX = 0;
				else
					m_posX = m_maxPosX ;
				reactionPro(offset, true);
			}
			// Ends the fling once all queued steps have been used.
			if(m_accelIdx >= m_accelDistance.length) m_accelIdx = -1;
		}
		
		int bmpIdx = m_posX;
		int sizeX = 190*2;
		int sizeY = 192;
		// A bounce shifts only the drawing position, not m_posX.
		if(m_reactionIdx > -1)
			bmpIdx -= m_reaction[m_reactionIdx];

		// The tile is 380 pixels wide, so fX is the source column where drawing starts. Java's
		// remainder keeps the sign, so bmpIdx -50 gives -50, which is wrapped to 330.
		fX = bmpIdx % sizeX;
		fY = sizeY - 30;
		if(Cappuccino.SCREEN_HEIGHT >= 720)
			fY += 96;
		if(fX < 0)
			fX += sizeX;
		
		// The tile image depends on the user's floor and is kept until freeImage.
		if(m_bmpMapTile == null)
			if(m_seafood.m_userMgr.m_floor == 2)
				m_bmpMapTile = m_seafood.m_graphics.GetBitmap("ui/05SOC/SOC_friend_WKmaptile.png");
			else
				m_bmpMapTile = m_seafood.m_graphics.GetBitmap("ui/05SOC/SOC_friend_maptile.png");
			
		// The first column and row draw only the part of the tile after fX and fY. The increment
		// then uses that reduced w or h, so later tiles line up on whole tile widths. Each tile is
		// drawn 2 pixels larger so neighbours overlap.
		for(x = 0, w = sizeX; x < Cappuccino.SCREEN_WIDTH; x += w, w = sizeX) {
			for(y = 0, h = sizeY; y < Cappuccino.SCREEN_HEIGHT; y += h, h = sizeY) {
				sx = 0; sy = 0; 
				w = sizeX; h = sizeY;
				if(x == 0) {
					sx = fX;
					w = sizeX - fX;
				}
				if(y == 0) {
					sy = fY;
					h = sizeY - fY;
				}
				m_seafood.m_graphics.DrawBitmap(m_bmpMapTile, x, y, w+2, h+2, sx, sy, m_seafood.m_canvas);
			}
		}

		// Finds the slots whose buildings may show. Integer division truncates toward zero, so
		// below -95 the start is lowered by one: bmpIdx -200 gives 0, then -1.
		int startIdx = (bmpIdx+95)/(190);
		if(bmpIdx < -95) startIdx--;
		int endIdx = (bmpIdx + 95 + Cappuccino.SCREEN_WIDTH)/(190);
		// The extra slot shifts friends one slot right, so one more slot is covered.
		if(m_seafood.m_userMgr.m_userInfo.m_caStatus > 0)
			endIdx++;

		// For each row, even slots are drawn before odd ones, so the lower odd-slot buildings from
		// drawBuilding lie over the even ones; only row 1 draws anything.
		for(int i = 0; i < 3; i++) {
			for(int j = startIdx; j < endIdx+1; j++) {
				if(j % 2 == 0) {
					if(!drawBuilding(i, j, sizeX, sizeY, bmpIdx))
						continue;
				}
			}
			for(int j = startIdx; j < endIdx+1; j++) {
				if(j % 2 == 1) {
					if(!drawBuilding(i, j, sizeX, sizeY, bmpIdx))
						continue;
				}
			}
		}
		
		drawFriendDataBack(sizeX, sizeY, bmpIdx);
		if(m_friendMapInviteFriendBtn == null) {
			m_friendMapInviteFriendBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), "05SOC_SOC_FRIEND_INVITE", BTN_FRIENDMAP_INVITE_FRIEND, this);
			m_friendMapInviteFriendBtn.setAlpha(100, 60);
		}
		// The invite button follows slot 1 as the map moves, and it is lowered by 96 on screens at
		// least 720 pixels high, like the other map content.
		y = 475-135;
		if(Cappuccino.SCREEN_HEIGHT >= 720)
			y += 96;
		m_friendMapInviteFriendBtn.setRect(190-bmpIdx-101, y);
		m_friendMapInviteFriendBtn.draw();
		
		if(m_seafood.m_userMgr.m_userInfo.m_caStatus > 0) {
			if(m_elevenBtn == null) {
				m_elevenBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), "05SOC_SOC_FRIEND_HSDATABACK", BTN_ELEVEN, this);
				m_elevenBtn.setAlpha(100, 50);
			}
			// The link button follows slot 2, which is 380 pixels from the map origin.
			x = sizeX-bmpIdx;
			y = 384-5;
			if(Cappuccino.SCREEN_HEIGHT >= 720)
				y += 96;
			m_elevenBtn.setRect(x-129, y-135);
			m_elevenBtn.draw();
		}
		// The bounce advances one step per frame, after the draw that used it, and ends after its
		// last entry.
		if(m_reactionIdx > -1) {
			m_reactionIdx++;
			if(m_reactionIdx >= m_reaction.length)
				m_reactionIdx = -1;
		}
	}
	
	/**
	 * Draws each visible friend's card in layers: visit button, names, profile image, card layer
	 * 3, delete button, gender, layer 4 with the level, activity icons, then the rank icon.
	 */
	void drawFriendDataBack(int sizeX, int sizeY, int bmpIdx) {
		if(m_FriendDataBackSpr == null)
			m_FriendDataBackSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "05SOC_05SOC_06MAP", 0, 0);
		int x = 0;
		int y = 0;
		for(int i = 0; i < m_nFriend; i++) {
			if(m_seafood.m_userMgr.m_userInfo.m_caStatus > 0)
				x = sizeX / 2 * (i+3) - bmpIdx;
			else
				x = sizeX / 2 * (i+2) - bmpIdx;
			if(x < -130) continue;
			else if(x > Cappuccino.SCREEN_WIDTH+130) break;
			// Cards alternate between two heights by slot parity, like the buildings. Without the
			// extra slot, friend 0 gets y = 384 - 5 - 15 = 364 and friend 1 gets 384 + 96 - 5 =
			// 475.
			if(m_seafood.m_userMgr.m_userInfo.m_caStatus > 0)
				y = sizeY*2 + (i+1)%2*sizeY/2-5;
			else
				y = sizeY*2 + i%2*sizeY/2-5;
			if(m_seafood.m_userMgr.m_userInfo.m_caStatus > 0) {
				if(i %2 == 1)
					y -= 15;
			}
			else {
				if(i %2 == 0)
					y -= 15;
			}
			if(Cappuccino.SCREEN_HEIGHT >= 720)
				y += sizeY/2;
			
			FriendInfoCell friendInfoCell = m_friendInfoCellList.get(i);
			FriendInfo friendInfo = friendInfoCell.m_friendInfo;
			
			QtButton qtBtn = friendInfoCell.m_visitBtn;
			qtBtn.setRect(x-129, y-135);
			qtBtn.draw();

			m_seafood.m_paint.setFakeBoldText(false);
			m_seafood.m_paint.setTextSize(20);
			m_seafood.m_paint.setColor(Color.rgb(77, 76, 73));
			m_seafood.m_paint.setTextAlign(Paint.Align.CENTER);
			String shopName = friendInfo.m_shopName;
			// For Korean, the shop name keeps its last two words, so "A B C" becomes "B C", and a
			// name over 11 characters is cut to 9 plus "..". Other languages cut names over 16
			// characters to 15 plus "..".
			if(m_seafood.m_lang.equals("ko")) {
				String[] names = shopName.split(" ");
				if(names.length >= 2)
					shopName = names[names.length-2] + " " + names[names.length-1];
				if(shopName.length() > 11)
					shopName = shopName.substring(0, 9) + "..";
			}
			else {
				if(shopName.length() > 16)
					shopName = shopName.substring(0, 15) + "..";
			}
			m_seafood.m_graphics.drawText(shopName, x+36, y-62, m_seafood.m_paint);
			m_seafood.m_graphics.drawText(friendInfo.m_nickName, x+36, y-27, m_seafood.m_paint);
			// pictureId 0 uses the photo and 1 the picture; each is scaled into a 50 by 50 box and
			// skipped while it is null. Other values pick a built-in face sprite.
			if(friendInfo.m_pictureId == 0) {
				if(friendInfo.m_photo != null) {
					Rect rectSrc = new Rect(0, 0, friendInfo.m_photo.getWidth(), friendInfo.m_photo.getHeight()); 
					Rect rectDest = new Rect(x-102, y-78, (x-102+50), (y-78+50)); 
					m_seafood.m_canvas.drawBitmap(friendInfo.m_photo, rectSrc, rectDest, 255);
				}
			}
			else if(friendInfo.m_pictureId == 1) {
				if(friendInfo.m_picture != null) {
					Rect rectSrc = new Rect(0, 0, friendInfo.m_picture.getWidth(), friendInfo.m_picture.getHeight()); 
					Rect rectDest = new Rect(x-102, y-78, (x-102+50), (y-78+50)); 
					m_seafood.m_canvas.drawBitmap(friendInfo.m_picture, rectSrc, rectDest, 255);
				}
			}
			else {
				// Builds a two-digit sprite number from pictureId - 1, so id 5 gives FACE04 and id
				// 12 gives FACE11.
				if(friendInfo.m_pictureId < 11) {
					m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "00COM_COM_PROFILE_FACE0" + (friendInfo.m_pictureId-1) + "_S", x-102, y-78, 0);
				}
				else {
					m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "00COM_COM_PROFILE_FACE" + (friendInfo.m_pictureId-1) + "_S", x-102, y-78, 0);
				}
			}
			
			m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_FriendDataBackSpr, 3, x, y, 0);

			// Delete buttons are placed and drawn only in edit mode, which matches the edit check
			// in onButtonFriendMapClicked.
			if(m_bEdit) {
				qtBtn = friendInfoCell.m_deleteBtn;
				qtBtn.setRect(x+95, y-114);
				qtBtn.addTouchRect(10);
				qtBtn.draw();
			}
			
			if(friendInfo.m_gender != null) {
				if(friendInfo.m_gender.equals("male"))
					m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "05SOC_SOC_ICON_MAN", x-70, y-47);
				else if(friendInfo.m_gender.equals("female"))
					m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "05SOC_SOC_ICON_WOMAN", x-70, y-47);
			}

			m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_FriendDataBackSpr, 4, x, y, 0);
			NumberManager numberManager = NumberManager.getInstance(m_seafood, m_seafood.m_resource);
			numberManager.drawNumber(18, x-104, y-96, friendInfo.getLevel(), m_seafood.m_canvas, 2);
				
			if(m_bmpTip == null)
				m_bmpTip = m_seafood.m_sprite.getImage(m_seafood.m_resource, "05SOC_SOC_FRIEND_SI01");
			if(m_bmpClean == null)
				m_bmpClean = m_seafood.m_sprite.getImage(m_seafood.m_resource, "05SOC_SOC_FRIEND_SI02");
			if(m_bmpFood == null)
				m_bmpFood = m_seafood.m_sprite.getImage(m_seafood.m_resource, "05SOC_SOC_FRIEND_SI03");
			
			// Each activity icon is drawn at alpha 96 when its value is 0, and the shared paint's
			// alpha is restored after each icon.
			int alpha = m_seafood.m_paint.getAlpha();
			if(friendInfo.m_tip == 0)
				m_seafood.m_paint.setAlpha(96);
			m_seafood.m_graphics.DrawBitmap(m_bmpTip, x-m_bmpTip.getWidth()/2, y-250, 0, m_seafood.m_canvas, m_seafood.m_paint);
			m_seafood.m_paint.setAlpha(alpha);
			
			if(friendInfo.m_clean == 0)
				m_seafood.m_paint.setAlpha(96);
			m_seafood.m_graphics.DrawBitmap(m_bmpClean, x-m_bmpClean.getWidth()/2, y-200, 0, m_seafood.m_canvas, m_seafood.m_paint);
			m_seafood.m_paint.setAlpha(alpha);
			
			if(friendInfo.m_socialCook == 0)
				m_seafood.m_paint.setAlpha(96);
			m_seafood.m_graphics.DrawBitmap(m_bmpFood, x-m_bmpFood.getWidth()/2, y-150, 0, m_seafood.m_canvas, m_seafood.m_paint);
			m_seafood.m_paint.setAlpha(alpha);
			
			// Rank tiers: 50 to 299 likes gives 00, 300 to 999 gives 01, and 1000 or more gives
			// 02.
			if(friendInfo.m_likeCnt >= 50) {
				int nIcon = 0;
				if(friendInfo.m_likeCnt >= 1000) nIcon = 2;
				else if(friendInfo.m_likeCnt >= 300) nIcon = 1;
				m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "05SOC_SOC_ICON_NICERANK0" + nIcon, x-148, y-44);
			}
		}
	}
	
	/**
	 * Only row 1 draws; other rows, and slots outside 1 to nEnd, return without drawing. Slot 1
	 * uses the user's own floor and special point, and slot 2 uses building 6 when m_caStatus is
	 * nonzero. Other slots use the matching friend cell.
	 */
	boolean drawBuilding(int i, int j, int sizeX, int sizeY, int bmpIdx) {
		int[] nId = new int[]{
				m_seafood.m_resource.m_imagemap.get("05SOC_SOC_MAP_BUILDING_D00"), 
				m_seafood.m_resource.m_imagemap.get("05SOC_SOC_MAP_BUILDING_WK00")
		};
		
		if(i == 1) {
			int nEnd = m_nFriend+1;
			if(m_seafood.m_userMgr.m_userInfo.m_caStatus > 0)
				nEnd++;
			if(j <= 0 || j > nEnd) return false;
			int nBuilding = 0;
			int nFloor = 0;
			if(m_seafood.m_userMgr.m_userInfo.m_caStatus != 0 && j == 2)
				nBuilding = 6;
			else {
				int specialPoint;
				if(j == 1) {
					nFloor = m_seafood.m_userMgr.m_defaultFloor - 1;
					specialPoint = m_seafood.m_userMgr.m_userInfo.m_premiumShopList.get(nFloor).m_specialPoint;
				}
				else {
					FriendInfoCell friendInfoCell;
					if(m_seafood.m_userMgr.m_userInfo.m_caStatus > 0)
						friendInfoCell = m_friendInfoCellList.get(j - 3);
					else
						friendInfoCell = m_friendInfoCellList.get(j - 2);
					FriendInfo friendInfo = friendInfoCell.m_friendInfo;
					specialPoint = friendInfo.m_specialPoint;
					nFloor = friendInfo.m_defaultFloor - 1;
				}
				nBuilding = m_seafood.m_util.getGrade(nFloor+1, specialPoint);
			}
			
			// Odd slots sit lower: with sizeY 192, odd j gives 389 and even j gives 293.
			int y = sizeY * i + (j%2+1) * sizeY/2 + 5;
			if(Cappuccino.SCREEN_HEIGHT >= 720)
				y += sizeY/2;
			// Image ids for a floor run on from the base id looked up above, so the grade is added
			// to that base.
			if(m_bmpBuilding[nFloor][nBuilding] == null)
				m_bmpBuilding[nFloor][nBuilding] = m_seafood.m_sprite.GetImage(m_seafood.m_resource, nId[nFloor] + nBuilding);
			m_seafood.m_graphics.DrawBitmap(m_bmpBuilding[nFloor][nBuilding], (sizeX*j/2) - bmpIdx, y, 160, m_seafood.m_canvas);
		}
		return true;
	}

	/**
	 * Drops cached bitmaps, sprites and buttons so the draw methods recreate them, and frees the
	 * shared resource's sprite images.
	 */
	public boolean freeImage() {
		for(int i = 0; i < m_bmpBuilding.length; i++)
			for(int j = 0; j < m_bmpBuilding[0].length; j++)
				m_bmpBuilding[i][j] = null;
		m_bmpMapTile = null;		
		m_seafood.m_sprite.DeleteSprite(m_FriendDataBackSpr);
		m_FriendDataBackSpr = null;
		m_bmpFriendNum = null;
		m_bmpPage = null;
		m_bmpSlash = null;
		m_friendMapEditBtn = null;
		m_friendMapRequestsBtn = null;
		m_friendMapCloseBtn = null;
		m_friendMapMoreBtn = null;
		m_friendMapInviteFriendBtn = null;
		m_friendListCloseBtn = null;
		m_friendListAllCheckBtn = null;
		m_friendListRefreshBtn = null;
		m_friendListSocialLevelBtn = null;
		m_friendListShopLevelBtn = null;
		m_seafood.m_sprite.DeleteSprite(m_friendListBackSpr);
		m_friendListBackSpr = null;
		if(m_friends != null)
			m_friends.clear();
		m_friends = null;
		
		m_seafood.m_sprite.FreeImage(m_seafood.m_resource);
		return true;
	}

	@Override
	public boolean Exit() {
		// After this the cell list is null, so methods that read it must not run on this instance
		// again.
		super.Exit();
		freeImage();
		m_friendInfoCellList.clear();
		m_friendInfoCellList = null;
		m_seafood.m_friendMap = null;
		return true;
	}
	/**
	 * Outer-instance reference that the AsyncTask inner classes pass as the button listener,
	 * because inside them this means the task.
	 */
	FriendMap m_friendMap = this;
	
	/**
	 * Close, select-all and the list are tried in that order; the first one that accepts the event
	 * ends the search.
	 */
	boolean handleFriendListTouchEvent(MotionEvent event) {
		if(m_friendListCloseBtn.checkTouchEvent(event))
			return true;
		else if(m_friendListAllCheckBtn.checkTouchEvent(event))
			return true;
		else if(m_qtListFriend.checkTouchEvent(event))
			return true;
		return false;
	}
	
	/**
	 * Collects the ids for list type 5 into m_requestFriends and shows only an alert when there
	 * are none. m_bAccept, set by the caller, picks the spinner text and the server action.
	 */
	void acceptFriend() {
		getRequestFriends(5);
		if(m_requestFriends.size() == 0)
			m_seafood.showAlert(m_seafood.m_res.getString(R.string.friendMap_06));
		else {
			if(m_bAccept)
				m_spinner.showSpinner(m_seafood.m_res.getString(R.string.friendMap_07));
			else
				m_spinner.showSpinner(m_seafood.m_res.getString(R.string.friendMap_08));
			acceptFriendTask task = new acceptFriendTask();
			task.execute(new Void[]{null});
		}
	}
	
	/**
	 * Ids 0, 1, 3 and 4 are the list's fixed buttons. An id of 100 + n opens requester n's shop,
	 * and -100 - n toggles that requester's check. Any other id returns false.
	 */
	boolean onButtonFriendListClicked(int nBtnId) {
		boolean bEnable = true;
		switch(nBtnId) {
		case 0:
			m_nStatus = STATUS_FRIEND_MAP;
			break;
		case 1:
			m_bAllCheck = !m_bAllCheck;
			setAllCheck(m_nType);
			break;
		case 3: // Accept
			m_bAccept = true;
			acceptFriend();
			break;
		case 4: // Refuse
			m_bAccept = false;
			acceptFriend();
			break;
		default:
			if(nBtnId >= 100) {
				int nIdx = nBtnId - 100;
				FriendInfo friendInfo = m_seafood.m_friendMgr.m_requestFriendList.get(nIdx);
				FriendShopInfo(String.valueOf(friendInfo.m_userId), String.valueOf(friendInfo.m_defaultFloor), m_seafood.m_nGameState);
			}
			else if(nBtnId <= -100) {
				int nIdx = -100 - nBtnId;
				setCheck(nIdx);
			}
			else
				bEnable = false;
			break;
		}
		return bEnable;
	}
	
	/**
	 * Runs the id query off the UI thread; onPostExecute runs on the UI thread and updates the
	 * screen fields.
	 */
	private class getFriendIdListTask extends AsyncTask<Void, Void, Boolean> {
		protected Boolean doInBackground(Void... values) {
			return m_seafood.m_friendMgr.getFriendIdList(2013);
		}
		
		protected void onProgressUpdate(Void... progress) {}
		
		protected void onPostExecute (Boolean nRet) {
			// On success the count becomes m_nTotalFriend and page 0 is loaded with the spinner
			// still up; with no friends the empty map is shown. On error the state stays
			// STATUS_INIT, and since m_bFirst is already false the fetch does not restart until
			// Init runs.
			if(m_seafood.m_friendMgr.m_errorCode == 0) {
				m_nTotalFriend = m_seafood.m_friendMgr.m_friendIds.size();
				m_nPage = 0;
				if(m_seafood.m_friendMgr.m_friendIds.size() > 0)
					getFriendList();
				else {
					m_spinner.dismiss();
					m_nStatus = STATUS_FRIEND_MAP;
				}
			}
			else {
				m_spinner.dismiss();
				m_seafood.showAlert(m_seafood.m_friendMgr.m_errorMsg);
			}
		}
	}
	
	private class getFriendListTask extends AsyncTask<Void, Void, Boolean> {
		protected Boolean doInBackground(Void... values) {
			// Reads m_nPage when the task runs, so the page must be set before execute.
			return m_seafood.m_friendMgr.friendList(m_nPage, MAX_FRIEND_COUNT);
		}
		
		protected void onProgressUpdate(Void... progress) {}
		
		protected void onPostExecute (Boolean nRet) {
			m_spinner.dismiss();
			if(m_seafood.m_friendMgr.m_errorCode == 0) {
				// Page 0 replaces the list and later pages append to it; offSet continues the
				// button ids after the cells already present.
				if(m_nPage == 0)
					m_friendInfoCellList.clear();
				FriendInfo friendInfo;
				int offSet = m_friendInfoCellList.size();
				for(int i = 0; i < m_seafood.m_friendMgr.m_friendList.size(); i++) {
					friendInfo = m_seafood.m_friendMgr.m_friendList.get(i);
					FriendInfoCell friendInfoCell = new FriendInfoCell();
					// Requests whichever profile image the card shows; drawFriendDataBack skips
					// the image while it is null.
					if(friendInfo.m_pictureId == 0 && friendInfo.m_nPhoto == 1)
						friendInfo.getPhoto();
					else if(friendInfo.m_pictureId == 1)
						friendInfo.getPicture();
						
					friendInfoCell.m_friendInfo = friendInfo;
					friendInfoCell.m_deleteBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), "03CHA_CHA_DISCHARGE", BTN_FRIENDMAP_DELETE+offSet+i, m_friendMap);
					friendInfoCell.m_visitBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), "05SOC_SOC_FRIEND_DATABACK", BTN_FRIENDMAP_VISIT-offSet-i, m_friendMap);
					friendInfoCell.m_visitBtn.setAlpha(100, 60);
					friendInfoCell.m_visitBtn.addTouchRect(0, 30, 0, 0);
					
					m_friendInfoCellList.add(friendInfoCell);
				}
				m_nFriend = m_friendInfoCellList.size();
				// Without the extra slot, 25 friends give a limit of (25-2)*190 = 4370. With two
				// or fewer friends the limit keeps its previous value.
				if(m_nFriend > 2) {
					if(m_seafood.m_userMgr.m_userInfo.m_caStatus > 0)
						m_maxPosX = (m_nFriend-1)*(190);
					else
						m_maxPosX = (m_nFriend-2)*(190);
				}
				
				m_nType = 4;
			}
			else
				m_seafood.showAlert(m_seafood.m_friendMgr.m_errorMsg);
			// The map is shown even after an error, with whatever cells were loaded before.
			m_nStatus = STATUS_FRIEND_MAP;
		}
	}
	
	private class deleteFriendTask extends AsyncTask<Void, Void, Boolean> {
		protected Boolean doInBackground(Void... values) {
			// Deletion goes through acceptFriend with false, the same call a refusal makes.
			return m_seafood.m_friendMgr.acceptFriend(m_requestFriends, false);
		}
		
		protected void onProgressUpdate(Void... progress) {}
		
		protected void onPostExecute (Boolean nRet) {
			m_spinner.dismiss();
			if(m_seafood.m_friendMgr.m_errorCode == 0) {
				// Removes the cell chosen in onButtonFriendMapClicked and renumbers the later
				// cells, so their ids again decode to their list positions.
				m_friendInfoCellList.remove(m_index);
				
				FriendInfoCell friendInfoCell;
				for(int i = m_index; i < m_friendInfoCellList.size(); i++) {
					friendInfoCell = m_friendInfoCellList.get(i);
					friendInfoCell.m_deleteBtn.setBtnId(BTN_FRIENDMAP_DELETE + i);
					friendInfoCell.m_visitBtn.setBtnId(BTN_FRIENDMAP_VISIT - i);
				}
				m_nFriend--;
				m_nTotalFriend--;
				// The limit shrinks by one slot. If the view is now past it, a 200-pixel backward
				// fling starts, and drawBackground clamps it to the new end.
				m_maxPosX -= 190;
				if(m_posX > m_maxPosX)
					accelerationPro(200, false);

			}
			else
				m_seafood.showAlert(m_seafood.m_friendMgr.m_errorMsg);
		}
	}
	
	private class getRequestFriendListTask extends AsyncTask<Void, Void, Boolean> {
		protected Boolean doInBackground(Void... values) {
			return m_seafood.m_friendMgr.requestFriendList();
		}
		
		protected void onProgressUpdate(Void... progress) {}
		
		protected void onPostExecute (Boolean nRet) {
			m_spinner.dismiss();
			// Clearing m_qtListFriend lets InitFriendList build a new list for type 5. With no
			// requests only an alert appears, and the map stays.
			m_qtListFriend = null;
			if(m_seafood.m_friendMgr.m_errorCode == 0) {
				if(m_seafood.m_friendMgr.m_requestFriendList.size() > 0) {
					m_nType = 5;
					InitFriendList(m_nType);
					m_nStatus = STATUS_REQUEST_FRIEND_LIST;
				}
				else
					m_seafood.showAlert(m_seafood.m_res.getString(R.string.friendMap_04));
			}
			else
				m_seafood.showAlert(m_seafood.m_friendMgr.m_errorMsg);
		}
	}
	
	private class acceptFriendTask extends AsyncTask<Void, Void, Boolean> {
		protected Boolean doInBackground(Void... values) {
			return m_seafood.m_friendMgr.acceptFriend(m_requestFriends, m_bAccept);
		}
		
		protected void onProgressUpdate(Void... progress) {}
		
		protected void onPostExecute (Boolean nRet) {
			m_spinner.dismiss();
			if(m_seafood.m_friendMgr.m_errorCode == 0) {
				m_nAlertType = 3;
				if(m_bAccept) {
					m_seafood.showAlert(m_seafood.m_res.getString(R.string.friendMap_09), m_iPopupBtn);
				} else {
					m_seafood.showAlert(m_seafood.m_res.getString(R.string.friendMap_10), m_iPopupBtn);
				}
				// The pending count drops by the number just handled; the request list is not
				// fetched again here.
				m_seafood.m_myShop.m_nReqCnt = m_seafood.m_friendMgr.m_requestFriendList.size() - m_requestFriends.size();
			}
			else {
				m_seafood.showAlert(m_seafood.m_friendMgr.m_errorMsg);
			}
		}
	}
	
	/**
	 * Listener that opens the info web popup. While m_bWebViewPopup is set, the popup is drawn
	 * over a dimmed map and gets every touch, and its close callback clears the flag. Korean uses
	 * the first info URL; other languages use the second.
	 */
	IQtButton m_iInfo = new IQtButton() {
		@Override
		public boolean onButtonClicked(int nBtnId) {
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
			m_bWebViewPopup = true;
			if(m_webviewPopup == null)
				m_webviewPopup = WebViewPopup.getInstance(m_seafood);
			m_webviewPopup.setType(0);
			IWebViewPopup iWeb = new IWebViewPopup() {
				@Override
				public boolean onWebViewPopupClose() {
					m_bWebViewPopup = false;
					return true;
				}

				@Override
				public boolean onWebViewPopupBack() {
					return false;
				}
			};
			String url;
			if(m_seafood.m_lang.equals("ko"))
				url = Constants.SOCIAL_INFO_URL[0];
			else
				url = Constants.SOCIAL_INFO_URL[1];
			m_webviewPopup.Init(m_seafood.m_res.getString(R.string.friendMap_11), url, false, iWeb);
			return true;
		}
	};
}
