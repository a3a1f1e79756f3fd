package com.mivevo.cappuccino.status;

import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.game.IGameScreen;

/**
 * Carries a finished dish from chef chefIdx to a food table (bDrag: started by dragging).
 * Its screen is not written yet: it closes on its first frame.
 */
public class FoodMove implements IGameScreen {
	Cappuccino m_seafood;

	public FoodMove(Cappuccino seafood, int chefIdx, boolean bDrag) {
		m_seafood = seafood;
	}

	@Override
	public boolean Init() {
		return true;
	}

	@Override
	public boolean ProcessGame() {
		return false;
	}

	@Override
	public boolean UpdateGame() {
		m_seafood.m_myShop.m_bFoodMove = false;
		return true;
	}

	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		return false;
	}
}
