/*
 * Shows the dishes in the shop's spoiled list as a popup with a scrolling list and a close button.
 * Init builds the list and button once from that list, UpdateGame draws a dimmed screen, the popup
 * back, the title, the list and the button each frame, and a touch goes to the close button first
 * and then to the list. Init(IQtButton) must run before drawing or touches, since those use the
 * list and button without null checks. Closing drops both and passes BTN_CLOSE on to the handler.
 */
package com.mivevo.cappuccino.status;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.R;
import com.mivevo.cappuccino.vo.shop.FoodInfo;
import com.mivevo.common.IQtButton;
import com.mivevo.common.QtButton;
import com.mivevo.common.QtList.QtItem;
import com.mivevo.common.QtVerticalList;
import com.mivevo.game.IGameScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * List of dishes that spoiled while the player was away (MyShop.m_spoiledList, found by
 * checkSpoiled), over a dimmed screen; reports BTN_CLOSE (100) to its handler on close.
 */
public class Spoiled implements IGameScreen, IQtButton {
	Cappuccino m_seafood;
	IQtButton m_handler;

	public static final int BTN_CLOSE = 100;

	QtButton m_closeBtn;
	QtVerticalList m_qtListSpoiled;

	int m_posX;
	int m_posY;

	public Spoiled(Cappuccino seafood) {
		m_seafood = seafood;
	}

	@Override
	public boolean onButtonClicked(int nBtnId) {
		m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
		// Only the close id acts; every other id is ignored, and the result is false in all cases.
		if (nBtnId == BTN_CLOSE) {
			m_qtListSpoiled = null;
			m_closeBtn = null;
			// The list and button are dropped before the handler is told, so whatever the handler
			// does next starts without them.
			m_handler.onButtonClicked(BTN_CLOSE);
		}
		return false;
	}

	public boolean Init(IQtButton handler) {
		m_handler = handler;
		return Init();
	}

	@Override
	public boolean Init() {
		// Centres the 420x290 popup; on an 800x480 screen this gives m_posX 190 and m_posY 95.
		m_posX = (Cappuccino.SCREEN_WIDTH - 420) / 2;
		m_posY = (Cappuccino.SCREEN_HEIGHT - 290) / 2;

		// one row a dish: its spoiled image, name and the servings lost (QtVerticalList.drawSpoiledInfo)
		m_qtListSpoiled = new QtVerticalList(m_seafood, m_seafood.m_resource);
		m_qtListSpoiled.setLayout(m_posX + 55, m_posY + 70, 310, 190, 310, 76, 4);
		m_qtListSpoiled.setScrollLayout(m_posX + 370, m_posY + 70, 190);
		for (FoodInfo food : m_seafood.m_myShop.m_spoiledList) {
			List<QtItem> item = new ArrayList<QtItem>();
			item.add(new QtItem(0, 0, food));
			m_qtListSpoiled.add(item);
		}

		// The close button sits near the popup's right edge, 10 pixels above its top.
		m_closeBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(m_posX + 375, m_posY - 10), "01MD_MD_00X", BTN_CLOSE, this);
		return true;
	}

	@Override
	public boolean ProcessGame() {
		return false;
	}

	@Override
	public boolean UpdateGame() {
		m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "00COM_COM_POPUP_BACK02", m_posX, m_posY);
		m_seafood.m_graphics.drawBorderedString(Cappuccino.SCREEN_WIDTH / 2, m_posY + 45, m_seafood.m_res.getString(R.string.spoiled_01),
				m_seafood.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 20, Paint.Align.CENTER);
		m_qtListSpoiled.draw(m_seafood.m_canvas);
		m_closeBtn.draw();
		return true;
	}

	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		if (m_closeBtn.checkTouchEvent(event))
			return true;
		// A touch the close button does not take goes to the list, and the list's answer is
		// returned.
		return m_qtListSpoiled.checkTouchEvent(event);
	}
}
