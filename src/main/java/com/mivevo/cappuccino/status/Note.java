package com.mivevo.cappuccino.status;

import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.Shop;
import com.mivevo.game.IGameScreen;

/**
 * Note box (bNote true) or news box (false) of user userId, opened from shop.
 * Its screen is not written yet: it closes on its first frame.
 */
public class Note extends Message implements IGameScreen {
	Shop m_shop;

	public Note(Cappuccino seafood) {
		super(seafood);
	}

	public boolean Init(Shop shop, int userId, Cappuccino.GAME_STATUS prev, boolean bNote) {
		m_shop = shop;
		return Init();
	}

	@Override
	public boolean ProcessGame() {
		return false;
	}

	@Override
	public boolean UpdateGame() {
		m_shop.m_bNote = false;
		return true;
	}

	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		return false;
	}
}
