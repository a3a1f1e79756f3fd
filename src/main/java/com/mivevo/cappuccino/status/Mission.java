package com.mivevo.cappuccino.status;

import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.vo.MissionInfo;
import com.mivevo.game.IGameScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * Mission list: category 0 recipe missions, category 1 cafe guide.
 * Its screen and mission lists are not written yet: the screen closes on its first frame.
 */
public class Mission implements IGameScreen {
	Cappuccino m_seafood;
	/** 2: first opening, 1: opened on a level up */
	public int m_nNew;
	public int m_nCursor;
	public List<MissionInfo> m_cafeGuideMissionList = new ArrayList<MissionInfo>();

	public Mission(Cappuccino seafood) {
		m_seafood = seafood;
	}

	@Override
	public boolean Init() {
		return true;
	}

	public boolean Init(int category) {
		return Init();
	}

	public boolean Init(int category, boolean bComplete) {
		return Init();
	}

	/**
	 * Category 0 is done when all three ingredient bits (0x100, 0x10, 0x1) are set, category 1
	 * when its status is set.
	 */
	public boolean checkComplete(int category) {
		int status = m_seafood.m_userMgr.m_userInfo.m_missionStatus[category];
		return category == 0 ? status == 0x111 : status != 0;
	}

	public boolean checkComplete(int foodCategory, int foodId) {
		return false;
	}

	public boolean checkCafeGuideComplete(int guideId) {
		return false;
	}

	public void resetMissionIds(int[] ids) {
	}

	@Override
	public boolean ProcessGame() {
		return false;
	}

	@Override
	public boolean UpdateGame() {
		m_seafood.m_myShop.m_bMission = false;
		return true;
	}

	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		return false;
	}
}
