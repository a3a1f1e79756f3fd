package com.mivevo.cappuccino.status;

import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.R;
import com.mivevo.common.IQtButton;
import com.mivevo.common.QtButton;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.CSprite;
import com.mivevo.network.FriendInfo;

/**
 * Neighbour list popup over the own shop: players to meet, in the order the player picks (near
 * the player's level, social level, shop level or likes), each with its invite state (friend,
 * invited, neighbour) or its likes, and a visit button.
 * The list is FriendList's type 3: opening the popup (m_nType TYPE_ACCEPT_SUCCESS) loads it.
 */
public class Neighbor extends FriendList implements IGameScreen, IQtButton {
	CSprite m_neighborBackSpr;

	public Neighbor(Cappuccino seafood) {
		super(seafood);
	}

	@Override
	public boolean Init() {
		// Each opening starts in order 0 with no list, so an old list or order from an earlier
		// opening never shows.
		m_nType = TYPE_ACCEPT_SUCCESS;
		m_nStatus = STATUS_POPUP_OPEN;
		m_popupRatio = 0.0f;
		m_nOrderBy = 0;
		m_qtListFriend = null;
		return true;
	}

	@Override
	boolean Exit() {
		m_friendListCloseBtn = null;
		m_friendListRefreshBtn = null;
		m_friendListSocialLevelBtn = null;
		m_friendListShopLevelBtn = null;
		m_friendListLikeBtn = null;
		// The sprite is freed and nulled here so the next opening loads it again in
		// drawNeighborList.
		m_seafood.m_sprite.DeleteSprite(m_seafood.m_resource, m_neighborBackSpr);
		m_neighborBackSpr = null;
		m_qtListFriend = null;
		// This clears the own shop's neighbour flag. Exit leaves every lazily built part null, so
		// a later opening starts from scratch.
		m_seafood.m_myShop.m_bNeighbor = false;
		return true;
	}

	@Override
	public boolean ProcessGame() {
		return false;
	}

	@Override
	public boolean UpdateGame() {
		// Dims the shop only while no alert is up, so an alert's own dimming is not stacked.
		if(!m_seafood.m_bPopup) {
			m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
		}

		switch(m_nStatus) {
		case STATUS_POPUP_OPEN:
		case STATUS_POPUP_CLOSE:
			drawPopupAnimate();
			break;
		case STATUS_FRIEND_LIST:
			drawNeighborList();
			break;
		}
		return true;
	}

	/**
	 * The list shows once neighborTask has built it; until then the frame and its buttons.
	 */
	void drawNeighborList() {
		// This centres the 800x480 layout. For example, an 854x480 screen gives x 27 and y 0.
		int x = (Cappuccino.SCREEN_WIDTH - 800) / 2;
		int y = (Cappuccino.SCREEN_HEIGHT - 480) / 2;

		// Each part is built on first draw and rebuilt after Exit has nulled it.
		if(m_neighborBackSpr == null)
			m_neighborBackSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "05SOC_05SOC_02NEIGHBOR_BACKGROUND", 0, 0);
		if(m_friendListCloseBtn == null)
			m_friendListCloseBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(x + 713, y + 17), "01MD_MD_00X", BTN_FRIENDLIST_CLOSE, this);
		if(m_friendListRefreshBtn == null)
			m_friendListRefreshBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(x + 47, y + 80), "05SOC_SOC_NEIGHBOR_REFRESH", BTN_FRIENDLIST_REFRESH, this);
		if(m_friendListSocialLevelBtn == null)
			m_friendListSocialLevelBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(x + 409, y + 80), "05SOC_SOC_NEIGHBOR_SOCIAL", BTN_FRIENDLIST_SOCIAL_LEVEL, this);
		if(m_friendListShopLevelBtn == null)
			m_friendListShopLevelBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(x + 519, y + 80), "05SOC_SOC_NEIGHBOR_LEVEL", BTN_FRIENDLIST_SHOP_LEVEL, this);
		if(m_friendListLikeBtn == null)
			m_friendListLikeBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(x + 629, y + 80), "05SOC_SOC_NEIGHBOR_LIKE", BTN_FRIENDLIST_LIKE, this);

		m_seafood.m_sprite.drawCharHireBack02();
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_neighborBackSpr, 0, x, y, 0, m_seafood.m_canvas);

		m_friendListCloseBtn.draw();
		m_friendListRefreshBtn.draw();
		m_friendListSocialLevelBtn.draw();
		m_friendListShopLevelBtn.draw();
		m_friendListLikeBtn.draw();

		if(m_qtListFriend != null)
			m_qtListFriend.draw(3, m_seafood.m_canvas);
	}

	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		// Touches are swallowed, not passed on, while the popup animates or before the first list
		// frame has built the buttons.
		if(m_nStatus != STATUS_FRIEND_LIST || m_friendListCloseBtn == null)
			return true;
		// The first button that takes the touch ends the search; the list gets the touch only if
		// no button took it.
		if(m_friendListCloseBtn.checkTouchEvent(event))
			return true;
		else if(m_friendListRefreshBtn.checkTouchEvent(event))
			return true;
		else if(m_friendListSocialLevelBtn.checkTouchEvent(event))
			return true;
		else if(m_friendListShopLevelBtn.checkTouchEvent(event))
			return true;
		else if(m_friendListLikeBtn.checkTouchEvent(event))
			return true;
		else if(m_qtListFriend != null)
			m_qtListFriend.checkTouchEvent(event);
		return true;
	}

	/**
	 * Ordering buttons 7, 8 and 9 load the list by social level (orderBy 1), shop level (2) and
	 * likes (3); refresh loads the order shown again. Visit ids are 100 + row.
	 */
	@Override
	public boolean onButtonClicked(int nBtnId) {
		// The click sound plays for every id, even ones that fall through to false.
		m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
		switch(nBtnId) {
		case BTN_FRIENDLIST_CLOSE:
			m_popupRatio = 0.0f;
			m_nStatus = STATUS_POPUP_CLOSE;
			break;
		case BTN_FRIENDLIST_REFRESH:
			// Refresh reloads whatever order was last requested.
			neighborList(m_nOrderBy);
			break;
		case BTN_FRIENDLIST_SOCIAL_LEVEL:
		case BTN_FRIENDLIST_SHOP_LEVEL:
		case BTN_FRIENDLIST_LIKE:
			// These ids must follow refresh in order, because the offset is the orderBy. For
			// example, social level 7 minus refresh 6 gives orderBy 1.
			neighborList(nBtnId - BTN_FRIENDLIST_REFRESH);
			break;
		default:
			// A visit id is 100 plus a row of m_friendList, so the row must still be in the list.
			if(nBtnId >= BTN_FRIENDLIST_VISIT) {
				FriendInfo info = m_friendList.get(nBtnId - BTN_FRIENDLIST_VISIT);
				// The current game state is passed on as the state to return to after the visit.
				FriendShopInfo(String.valueOf(info.m_userId), String.valueOf(info.m_defaultFloor), m_seafood.m_nGameState);
			}
			else
				return false;
			break;
		}
		return true;
	}
}
