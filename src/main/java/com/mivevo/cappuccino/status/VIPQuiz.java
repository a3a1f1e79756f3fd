package com.mivevo.cappuccino.status;

import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.game.IGameScreen;

/**
 * Quiz asked by a VIP guest (guestIdx) in the own shop.
 * Its screen is not written yet: it closes on its first frame.
 */
public class VIPQuiz implements IGameScreen {
	Cappuccino m_seafood;

	public VIPQuiz(Cappuccino seafood, int guestIdx) {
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
		m_seafood.m_myShop.m_bVIPQuiz = false;
		return true;
	}

	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		return false;
	}
}
