package com.mivevo.cappuccino.status;

import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.common.IQtButton;
import com.mivevo.game.IGameScreen;

/**
 * List of dishes that spoiled while the player was away; reports 100 to its handler on close.
 * Its screen is not written yet: it closes on its first frame.
 */
public class Spoiled implements IGameScreen {
	Cappuccino m_seafood;
	IQtButton m_handler;

	public Spoiled(Cappuccino seafood) {
		m_seafood = seafood;
	}

	public boolean Init(IQtButton handler) {
		m_handler = handler;
		return Init();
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
		m_handler.onButtonClicked(100);
		return true;
	}

	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		return false;
	}
}
