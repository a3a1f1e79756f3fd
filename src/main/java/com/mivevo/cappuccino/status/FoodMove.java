package com.mivevo.cappuccino.status;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.R;
import com.mivevo.cappuccino.Shop;
import com.mivevo.cappuccino.vo.shop.ChefInfo;
import com.mivevo.cappuccino.vo.shop.FoodInfo;
import com.mivevo.cappuccino.vo.shop.FoodTableInfo;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.Bitmap;
import com.mivevo.notification.NotiManager;

/**
 * Carries the finished dish of chef chefIdx to a food table. Dragged from the chef's done tip
 * (bDrag), the dish follows the finger and is put on the empty table it is let go over; from
 * CookPopup's move button, the dish shows over each empty table and a tap on one puts it there,
 * while a drag pans the shop. Let go or tapped anywhere else, the dish stays with the chef. On a
 * table, the chef is free again, the alarms are reset and the shop is saved.
 */
public class FoodMove implements IGameScreen {
	Cappuccino m_seafood;
	MyShop m_myShop;

	int m_chefIdx;
	boolean m_bDrag;
	ChefInfo m_chef;
	FoodInfo m_food;

	// the finger, in screen pixels (the dish is drawn there while it is dragged)
	int m_x = -1;
	int m_y = -1;
	// where a tap started: a finger moved further than TAP_SLOP pans the shop instead
	int m_downX;
	int m_downY;
	boolean m_bTap;
	static final int TAP_SLOP = 20;

	public FoodMove(Cappuccino seafood, int chefIdx, boolean bDrag) {
		m_seafood = seafood;
		m_myShop = seafood.m_myShop;
		m_chefIdx = chefIdx;
		m_bDrag = bDrag;
	}

	@Override
	public boolean Init() {
		m_chef = m_myShop.m_chefList.get(m_chefIdx);
		m_food = m_chef.myFood;
		m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
		return true;
	}

	@Override
	public boolean ProcessGame() {
		return false;
	}

	@Override
	public boolean UpdateGame() {
		Bitmap foodImg = m_seafood.m_sprite.getImage(m_seafood.m_resource, m_food.resName + "_01");
		if (m_bDrag) {
			// m_x stays -1 until the first touch, so nothing is drawn before the finger moves.
			if (m_x >= 0)
				m_seafood.m_graphics.DrawBitmap(foodImg, m_x - foodImg.getWidth() / 2, m_y - foodImg.getHeight());
		} else {
			for (int i = 0; i < m_myShop.m_foodTableList.size(); i++) {
				// Only empty tables show the dish, matching what putOn accepts.
				if (m_myShop.m_foodTableList.get(i).foodInfo == null) {
					Rect rc = getTableRect(i);
					m_seafood.m_graphics.DrawBitmap(foodImg, rc.centerX() - foodImg.getWidth() / 2, rc.top - foodImg.getHeight());
				}
			}
		}
		return true;
	}

	/**
	 * A table's image on the screen: drawShop places it in the shop's pixels, shown from
	 * m_shopBufferX/Y at m_scrRatio.
	 */
	Rect getTableRect(int idx) {
		FoodTableInfo table = m_myShop.m_foodTableList.get(idx);
		Bitmap img = m_seafood.m_sprite.getImage(m_seafood.m_resource, table.res);
		// Isometric placement. For posH 1 and posV 2, x = (1 + 2) * 60 + 12 = 192 plus
		// m_shop_startX, and y shifts by 2 * 30 - 1 * 30 = 30.
		int posX = (table.posH + table.posV) * 60 + 12 + m_myShop.m_shop_startX;
		int posY = m_myShop.m_floorStartY + table.posV * 30 - table.posH * 30 - img.getHeight() + 60;
		float ratio = m_myShop.m_scrRatio;
		// Screen = (shop pixel - buffer offset) * m_scrRatio, which must match drawShop or taps
		// miss the tables.
		return new Rect((int) ((posX - Shop.m_shopBufferX) * ratio), (int) ((posY - Shop.m_shopBufferY) * ratio),
				(int) ((posX + img.getWidth() - Shop.m_shopBufferX) * ratio),
				(int) ((posY + img.getHeight() - Shop.m_shopBufferY) * ratio));
	}

	/** The table under a point of the screen (the nearest one when they overlap), or -1. */
	int getTableAt(int x, int y) {
		int found = -1;
		int distance = 0;
		for (int i = 0; i < m_myShop.m_foodTableList.size(); i++) {
			Rect rc = getTableRect(i);
			// Manhattan distance from the table's centre; on a tie the earlier table is kept.
			int d = Math.abs(rc.centerX() - x) + Math.abs(rc.centerY() - y);
			if (rc.contains(x, y) && (found < 0 || d < distance)) {
				found = i;
				distance = d;
			}
		}
		return found;
	}

	/** Puts the dish on the table if it is empty; the move ends either way. */
	void putOn(int tableIdx) {
		// A -1 index or an occupied table leaves the chef and the dish as they were.
		if (tableIdx >= 0 && m_myShop.m_foodTableList.get(tableIdx).foodInfo == null) {
			m_myShop.m_foodTableList.get(tableIdx).foodInfo = m_food;
			m_chef.myFood = null;
			m_chef.status = 0;
			m_chef.cookBtn.m_addedList.clear();
			m_seafood.m_sound.PlayEffect(R.raw.food_move, false);

			// the dish left the stove: its done and spoil alarms go
			NotiManager.getInstance(m_seafood).resetAlarm(m_seafood.m_userMgr.m_floor);
			m_seafood.m_userMgr.update(true, true);
		}
		// Cleared in every case, so one release or tap always ends the move.
		m_myShop.m_bFoodMove = false;
		m_myShop.m_foodMove = null;
	}

	/**
	 * False lets the shop pan: never while the dish is dragged.
	 */
	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		if (m_bDrag) {
			m_x = x;
			m_y = y;
			// A cancelled gesture drops the dish like a release.
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				putOn(getTableAt(x, y));
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_downX = x;
			m_downY = y;
			m_bTap = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once past the slop, the gesture stays a pan until the next ACTION_DOWN.
			if (Math.abs(x - m_downX) > TAP_SLOP || Math.abs(y - m_downY) > TAP_SLOP)
				m_bTap = false;
			break;
		case MotionEvent.ACTION_UP:
			if (m_bTap)
				putOn(getTableAt(x, y));
			break;
		}
		// Always false here, so the shop can pan while the dish waits over the tables.
		return false;
	}
}
