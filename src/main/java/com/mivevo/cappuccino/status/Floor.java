/*
 * Runs the floor popup as a small state machine. Init builds one FloorInfo for floor 1 and one for
 * floor 2 from the user's premium shops, and the popup animates open. InitFloor then builds the
 * list, and UpdateGame draws it until the close button animates the popup shut and Exit clears the
 * shop's floor flag. Each button id packs an action base with the floor's list index. Purchases
 * and default changes run in FloorTask behind a spinner; a move saves first and changes state only
 * when the save succeeds.
 */
package com.mivevo.cappuccino.status;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.PopupManager;
import com.mivevo.cappuccino.R;
import com.mivevo.cappuccino.vo.FloorInfo;
import com.mivevo.cappuccino.vo.PremiumShop;
import com.mivevo.common.IQtButton;
import com.mivevo.common.QtButton;
import com.mivevo.common.QtList;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.Bitmap;
import com.mivevo.network.MiveVoSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Floor (premium shop) popup; m_floorList index 0 is floor 1. A floor not owned yet is bought with
 * its gold or coco bar (from FloorInfo.m_purchaseLevel, request 1010); an owned floor's cell moves
 * the café there (saved first, then ShopMove logs in on it); an owned floor's box makes it the
 * default floor, the one a login opens (request 1011).
 */
public class Floor implements IGameScreen, IQtButton {
	Cappuccino m_seafood;
	public List<FloorInfo> m_floorList = new ArrayList<FloorInfo>();

	/**
	 * One of the STATUS_ values; both popup states send UpdateGame to drawPopupAnimate, which
	 * tells them apart.
	 */
	int m_nStatus;
	static final int STATUS_POPUP_OPEN = 0;
	static final int STATUS_FLOOR = 1;
	static final int STATUS_POPUP_CLOSE = 2;

	float m_popupRatio;
	PopupManager m_popupMgr;
	QtButton m_closeBtn;
	QtList m_qtListFloor;

	/**
	 * Ids are base plus the floor's index in m_floorList, so 301 is the coco bar of floor 2; this
	 * keeps working only while there are fewer than 100 floors.
	 */
	static final int BTN_CLOSE = 0;
	static final int BTN_FLOOR = 100;
	static final int BTN_GOLD = 200;
	static final int BTN_COCO = 300;
	static final int BTN_DEFAULT = 400;

	public Floor(Cappuccino seafood) {
		m_seafood = seafood;
	}

	@Override
	public boolean Init() {
		m_floorList.clear();
		for (int floor = 1; floor <= 2; floor++) {
			PremiumShop owned = null;
			// The loop does not break, so if two premium shops share a floor the last one in the
			// list is used.
			for (PremiumShop shop : m_seafood.m_userMgr.m_userInfo.m_premiumShopList) {
				if (shop.m_floor == floor)
					owned = shop;
			}
			FloorInfo info = new FloorInfo(m_seafood, floor, m_seafood.m_res.getString(floor == 1 ? R.string.floor_name_01
					: R.string.floor_name_02), owned == null ? 0 : owned.m_specialPoint, owned != null);
			// Only the default floor gets the check mark.
			info.m_bCheck = floor == m_seafood.m_userMgr.m_defaultFloor;
			m_floorList.add(info);
		}
		// With the list null, handleTouchEvent ignores touches until InitFloor runs at the end of
		// the opening animation.
		m_qtListFloor = null;
		m_popupRatio = 0f;
		m_nStatus = STATUS_POPUP_OPEN;
		return false;
	}

	/**
	 * Only the shop's flag is cleared; the list and buttons stay until the next Init replaces
	 * them.
	 */
	void Exit() {
		m_seafood.m_myShop.m_bFloor = false;
	}

	@Override
	public boolean ProcessGame() {
		return false;
	}

	void InitFloor() {
		// Centres an 800x480 layout, e.g. a 1280x720 screen gives offsets 240 and 120.
		int offsetX = (Cappuccino.SCREEN_WIDTH - 800) / 2;
		int offsetY = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
		m_closeBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(offsetX + 727, offsetY + 2), "01MD_MD_00X", BTN_CLOSE, this);
		m_qtListFloor = new QtList(m_seafood, m_seafood.m_resource);
		m_qtListFloor.setLayout(offsetX + 64, offsetY + 124, 690, 300, 340, 285, 5);
		for (int i = 0; i < m_floorList.size(); i++) {
			FloorInfo info = m_floorList.get(i);
			List<QtList.QtItem> item = new ArrayList<QtList.QtItem>();
			item.add(new QtList.QtItem(0, 0, new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), "04EXP_EXP_FLOOR_BACK",
					BTN_FLOOR + i, this)));
			// drawn under FloorInfo's bars and check mark; their id stops the list at them
			if (info.m_bBought) {
				// A bought floor gets only the default checkbox, an unbought one only the two
				// price bars.
				item.add(new QtList.QtItem(1, 235, 190, new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0),
						"05SOC_SOC_CHECKBOX", BTN_DEFAULT + i, this)));
			} else {
				item.add(new QtList.QtItem(1, 135, 235, new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0),
						"03CHA_CHA_ICON_COINBAR", BTN_GOLD + i, this)));
				item.add(new QtList.QtItem(1, 233, 235, new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0),
						"03CHA_CHA_ICON_CASHBAR", BTN_COCO + i, this)));
			}
			// The FloorInfo is added last so it is drawn over its buttons.
			item.add(new QtList.QtItem(0, 0, info));
			m_qtListFloor.add(item);
		}
		// Set only after the list exists, because UpdateGame and handleTouchEvent use the list in
		// this state.
		m_nStatus = STATUS_FLOOR;
	}

	void drawPopupAnimate() {
		boolean bOpen = m_nStatus == STATUS_POPUP_OPEN;
		if (m_popupMgr == null) {
			m_popupMgr = PopupManager.getInstance(m_seafood, m_seafood.m_resource);
		}
		Rect rc = new Rect(0, 0, Cappuccino.SCREEN_WIDTH, Cappuccino.SCREEN_HEIGHT);
		Bitmap bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_BACK");
		// Both opening and closing start from ratio 0 (Init and the close button reset it), and a
		// returned 0 means that animation has finished.
		m_popupRatio = m_popupMgr.drawPopupAnimate(bitmap, m_popupRatio, bOpen, PopupManager.POP_FROM_CENTER, rc, m_seafood.m_canvas, 5f);
		if (m_popupRatio == 0f) {
			if (bOpen) {
				InitFloor();
			} else {
				Exit();
			}
		}
	}

	@Override
	public boolean UpdateGame() {
		m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
		if (m_nStatus == STATUS_FLOOR) {
			int offsetX = (Cappuccino.SCREEN_WIDTH - 800) / 2;
			int offsetY = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "03CHA_CHA_BACK", offsetX - 15, offsetY - 15);
			m_closeBtn.draw();
			// FloorTask nulls the list after a purchase; rebuilding it here swaps the bought
			// floor's price bars for the checkbox.
			if (m_qtListFloor == null)
				InitFloor();
			m_qtListFloor.draw(m_seafood.m_canvas);
		} else {
			drawPopupAnimate();
		}
		return false;
	}

	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		if (m_nStatus == STATUS_FLOOR && m_qtListFloor != null) {
			// The close button gets the touch first, the list only when the close button did not
			// take it; touches are consumed only while the list is shown.
			if (!m_closeBtn.checkTouchEvent(event))
				m_qtListFloor.checkTouchEvent(event);
			return true;
		}
		return false;
	}

	@Override
	public boolean onButtonClicked(int nBtnId) {
		m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
		if (nBtnId == BTN_CLOSE) {
			m_popupRatio = 0f;
			m_nStatus = STATUS_POPUP_CLOSE;
			return true;
		}
		// Close is handled above because its id 0 would also give index 0; e.g. 201 gives index 1,
		// the second floor.
		final FloorInfo info = m_floorList.get(nBtnId % 100);
		// The ranges are tested from the highest base down, so this order decides the action.
		if (nBtnId >= BTN_DEFAULT) {
			// Tapping the floor that is already default sends no request.
			if (!info.m_bCheck)
				new FloorTask(info, false, false).execute();
		} else if (nBtnId >= BTN_GOLD) {
			final boolean bGold = nBtnId < BTN_COCO;
			// The level is checked before any price is shown or spent.
			if (m_seafood.m_userMgr.m_userInfo.getLevel() < FloorInfo.m_purchaseLevel) {
				m_seafood.showAlert(m_seafood.m_res.getString(R.string.floor_04, info.m_name, FloorInfo.m_purchaseLevel));
				return true;
			}
			m_seafood.showAlert(PopupManager.TYPE_YESNO, m_seafood.m_res.getString(bGold ? R.string.floor_05 : R.string.floor_08,
					info.m_name, bGold ? FloorInfo.m_priceGold : FloorInfo.m_priceCoco), new IQtButton() {
				public boolean onButtonClicked(int nBtnId) {
					// Only button 0 of the yes/no alert goes on to pay.
					if (nBtnId != 0)
						return false;
					// The price is taken locally before the request; FloorTask gives it back if
					// the server refuses. When short, the alert shows price minus balance, e.g.
					// 5000 against 3200 gold shows 1800.
					if (bGold ? m_seafood.m_myShop.spendGold(FloorInfo.m_priceGold) : m_seafood.m_myShop.spendGariby(FloorInfo.m_priceCoco)) {
						new FloorTask(info, true, bGold).execute();
					} else if (bGold) {
						m_seafood.showAlert(m_seafood.m_res.getString(R.string.cookbook_06,
								FloorInfo.m_priceGold - m_seafood.m_userMgr.m_userInfo.getGold()));
					} else {
						m_seafood.showAlert(m_seafood.m_res.getString(R.string.cookbook_07,
								FloorInfo.m_priceCoco - m_seafood.m_userMgr.m_userInfo.getGariby()));
					}
					return false;
				}
			});
		} else if (info.m_bBought && info.m_floor != m_seafood.m_userMgr.m_floor) {
			m_seafood.showAlert(PopupManager.TYPE_YESNO, m_seafood.m_res.getString(R.string.floor_09, info.m_name), new IQtButton() {
				public boolean onButtonClicked(int nBtnId) {
					if (nBtnId == 0)
						move(info.m_floor);
					return false;
				}
			});
		}
		return true;
	}

	/** Saves this floor, then ShopMove logs in on the other. */
	void move(final int floor) {
		MiveVoSpinner.getInstance(m_seafood).showSpinner(m_seafood.m_res.getString(R.string.myshop_04));
		// The save's success arrives as a Boolean in msg.obj.
		m_seafood.m_userMgr.update(true, true, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				MiveVoSpinner.getInstance(m_seafood).dismiss();
				if ((Boolean) msg.obj) {
					// m_nextFloor is set before ChangeState so the move state can read the target
					// floor.
					Exit();
					m_seafood.m_nextFloor = floor;
					m_seafood.ChangeState(Cappuccino.GAME_STATUS.SHOP_MOVE);
				} else {
					m_seafood.showAlert(m_seafood.m_userMgr.m_errorMsg);
				}
			}
		});
	}

	/** Buys a floor (its price already paid, given back when the server refuses) or makes it the default. */
	private class FloorTask extends AsyncTask<Void, Void, Boolean> {
		FloorInfo m_info;
		boolean m_bBuy;
		boolean m_bGold;

		FloorTask(FloorInfo info, boolean bBuy, boolean bGold) {
			m_info = info;
			m_bBuy = bBuy;
			m_bGold = bGold;
			// The spinner is shown here, on the thread that creates the task, and dismissed in
			// onPostExecute.
			MiveVoSpinner.getInstance(m_seafood).showSpinner(m_seafood.m_res.getString(R.string.myshop_04));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs off the UI thread; the user manager call returns the server's answer.
			return m_bBuy ? m_seafood.m_userMgr.buyPremiumShop(m_info.m_floor) : m_seafood.m_userMgr.changeDefaultFloor(m_info.m_floor);
		}

		@Override
		protected void onPostExecute(Boolean bResult) {
			MiveVoSpinner.getInstance(m_seafood).dismiss();
			if (!bResult) {
				// Only a purchase is refunded, in the currency it was paid in.
				if (m_bBuy && m_bGold)
					m_seafood.m_myShop.earnGold(FloorInfo.m_priceGold);
				else if (m_bBuy)
					m_seafood.m_myShop.earnGariby(FloorInfo.m_priceCoco);
				m_seafood.showAlert(m_seafood.m_userMgr.m_errorMsg);
			} else if (m_bBuy) {
				m_info.m_bBought = true;
				// Nulling the list makes the next UpdateGame rebuild it with the new state.
				m_qtListFloor = null;
				m_seafood.m_userMgr.update(true, false);
				m_seafood.showAlert(m_seafood.m_res.getString(R.string.floor_01, m_info.m_name));
			} else {
				for (FloorInfo info : m_floorList)
					info.m_bCheck = info == m_info;
				m_seafood.showAlert(m_seafood.m_res.getString(R.string.floor_11, m_info.m_name));
			}
		}
	}
}
