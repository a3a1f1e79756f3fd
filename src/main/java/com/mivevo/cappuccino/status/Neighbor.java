package com.mivevo.cappuccino.status;

import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.game.IGameScreen;

/**
 * Neighbour list.
 * Its screen is not written yet: it closes on its first frame.
 */
public class Neighbor extends FriendList implements IGameScreen {
	public Neighbor(Cappuccino seafood) {
		super(seafood);
	}

	@Override
	public boolean Init() {
		return true;
	}

	@Override
	boolean Exit() {
		m_seafood.m_myShop.m_bNeighbor = false;
		return true;
	}

	@Override
	public boolean ProcessGame() {
		return false;
	}

	@Override
	public boolean UpdateGame() {
		Exit();
		return true;
	}

	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		return false;
	}
}
