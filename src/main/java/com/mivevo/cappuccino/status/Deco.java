package com.mivevo.cappuccino.status;

import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.CharSprites;
import com.mivevo.cappuccino.vo.shop.ChefInfo;
import com.mivevo.cappuccino.vo.shop.ItemInfo;
import com.mivevo.common.IQtButton;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.Bitmap;

/**
 * Decoration mode of MyShop (701 deco shop, 702 move; init_hire places a newly hired chef).
 * Its screen is not written yet: the mode ends on its first frame, as if finished with button 10.
 */
public class Deco implements IGameScreen {
	Cappuccino m_seafood;
	public ChefInfo m_onChef;
	public boolean m_isDragging;

	public Deco(Cappuccino seafood, int mode) {
		m_seafood = seafood;
	}

	@Override
	public boolean Init() {
		return true;
	}

	public void init_hire(CharSprites sprites, boolean bGirl, boolean bPost) {
	}

	// ChairInfo and FoodTableInfo are ItemInfo too
	public void sellPro(ItemInfo item, int sortIdx) {
	}

	public void chefPro(ChefInfo chef, int sortIdx) {
	}

	public void drawChef() {
	}

	public void drawDecoItem() {
	}

	@Override
	public boolean ProcessGame() {
		return false;
	}

	@Override
	public boolean UpdateGame() {
		m_iDeco.onButtonClicked(10);
		return true;
	}

	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		return false;
	}

	public IQtButton m_iDeco = new IQtButton() {
		@Override
		public boolean onButtonClicked(int nBtnId) {
			if (nBtnId == 10) {
				// guests and servers were cleared on entering the mode
				m_seafood.m_myShop.m_bDeco = false;
				m_seafood.m_myShop.initChars(0);
			}
			return false;
		}
	};

	/** A locked shop cell: lock image and the level that opens it. */
	public static class DecoLock {
		public Bitmap m_img;
		public int m_lv;
	}

	/** A buyable shop cell: name, special points, exp and price in gold or cash. */
	public static class DecoItem {
		public int m_sp;
		public Bitmap m_spImg;
		public Bitmap m_goldImg;
		public boolean m_isCash;
		public int m_gold;
		public Bitmap m_xpImg;
		public Bitmap m_xpImg2;
		public int m_xp;
		public String m_name;
	}
}
