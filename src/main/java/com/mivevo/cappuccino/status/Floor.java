package com.mivevo.cappuccino.status;

import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.vo.FloorInfo;
import com.mivevo.game.IGameScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * Floor (premium shop) popup; m_floorList index 0 is floor 1.
 * Its screen is not written yet: it closes on its first frame.
 */
public class Floor implements IGameScreen {
	Cappuccino m_seafood;
	public List<FloorInfo> m_floorList = new ArrayList<FloorInfo>();

	public Floor(Cappuccino seafood) {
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
		m_seafood.m_myShop.m_bFloor = false;
		return true;
	}

	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		return false;
	}
}
