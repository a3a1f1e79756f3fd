package com.mivevo.cappuccino.status;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.CharSprites;
import com.mivevo.cappuccino.Constants;
import com.mivevo.cappuccino.PopupManager;
import com.mivevo.cappuccino.R;
import com.mivevo.cappuccino.Shop;
import com.mivevo.cappuccino.ShopInfoManager;
import com.mivevo.cappuccino.vo.shop.ChairInfo;
import com.mivevo.cappuccino.vo.shop.ChefInfo;
import com.mivevo.cappuccino.vo.shop.DoorInfo;
import com.mivevo.cappuccino.vo.shop.FoodTableInfo;
import com.mivevo.cappuccino.vo.shop.ItemInfo;
import com.mivevo.common.IQtButton;
import com.mivevo.common.QtButton;
import com.mivevo.common.QtList;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Decoration mode of MyShop: 701 opens the deco shop over the café, 702 starts with moving what is
 * placed, and init_hire places a newly hired chef with his stove. A placed object is picked up by
 * its deco button (MyShop hands it over through sellPro or chefPro, already out of its list), a
 * wall item or door by its wall slot; a bought item, or one taken out of the storage, is held the
 * same way. The held object follows the finger tile by tile (wall slot by wall slot) and is put
 * down (OK), turned, sold, stored, or put back (cancel). Walls and floors are not held: one bought
 * or taken out replaces the café's, which goes to the storage. Button 10 ends the mode and saves.
 */
public class Deco implements IGameScreen {
	Cappuccino m_seafood;
	MyShop m_myShop;
	int m_mode;

	public ChefInfo m_onChef;		// the chef held: moved, or being hired
	public boolean m_isDragging;	// an item is held
	ItemInfo m_onItem;
	boolean m_bPlaced;		// the held object came off the layout: cancel puts it back there
	int m_orgH, m_orgV, m_orgDir;
	boolean m_bHire;		// the chef held is being hired
	CharSprites m_hireSprites;	// his preview
	boolean m_bPost;
	boolean m_bBought;		// the held item was just bought: putting it down is a cafe guide step

	boolean m_bShopOpen;
	boolean m_bStorage;
	int m_cat;
	QtList m_qtList;
	List<Integer> m_storageIds = new ArrayList<Integer>();
	CSprite m_backSpr;

	QtButton m_finishBtn, m_shopBtn, m_placeBtn, m_rotateBtn, m_sellBtn, m_storeBtn, m_cancelBtn;
	QtButton m_closeBtn, m_shopTabBtn, m_storageTabBtn;
	QtButton[] m_catBtn = new QtButton[ShopInfoManager.DECO_CNT];

	static final int BTN_FINISH = 10;
	static final int BTN_SHOP = 11;
	static final int BTN_PLACE = 12;
	static final int BTN_ROTATE = 13;
	static final int BTN_SELL = 14;
	static final int BTN_STORE = 15;
	static final int BTN_CANCEL = 16;
	static final int BTN_CLOSE = 20;
	static final int BTN_TAB_SHOP = 21;
	static final int BTN_TAB_STORAGE = 22;
	static final int BTN_CATEGORY = 100;
	static final int BTN_LUCKY_BAG = 299;
	static final int BTN_CELL = 300;

	/** A draw of the lucky bag, from the category shown, costs this much coco. */
	static final int LUCKY_BAG_COST = 3;

	/** The cafe guide step of each deco type (DECO_TYPES' order): a table 2, a wall deco 5, a wallpaper 13, a floor 9, a door 11; 0 for the others. */
	static final int[] GUIDE_STEPS = { 0, 2, 5, 0, 13, 9, 0, 0, 11 };

	public Deco(Cappuccino seafood, int mode) {
		m_seafood = seafood;
		m_myShop = seafood.m_myShop;
		m_mode = mode;
	}

	@Override
	public boolean Init() {
		m_finishBtn = new QtButton(m_seafood, m_seafood.m_resource, "02DECO_DECO_OK", BTN_FINISH, m_iDeco);
		m_shopBtn = new QtButton(m_seafood, m_seafood.m_resource, "02DECO_DECO_SHOP", BTN_SHOP, m_iDeco);
		m_placeBtn = new QtButton(m_seafood, m_seafood.m_resource, "02DECO_DECO_OK", BTN_PLACE, m_iDeco);
		m_rotateBtn = new QtButton(m_seafood, m_seafood.m_resource, "02DECO_DECO_ROTATE", BTN_ROTATE, m_iDeco);
		m_sellBtn = new QtButton(m_seafood, m_seafood.m_resource, "03CHA_CHA_COS_SELL", BTN_SELL, m_iDeco);
		m_storeBtn = new QtButton(m_seafood, m_seafood.m_resource, "02DECO_DECO_STORE", BTN_STORE, m_iDeco);
		m_cancelBtn = new QtButton(m_seafood, m_seafood.m_resource, "02DECO_DECO_CANCEL", BTN_CANCEL, m_iDeco);

		// The 830 by 510 panel is centred and inset by 15. initList and drawShopPanel repeat this
		// and must agree. On a 1280 by 720 screen px is 240 and py is 120.
		int px = (Cappuccino.SCREEN_WIDTH - 830) / 2 + 15;
		int py = (Cappuccino.SCREEN_HEIGHT - 510) / 2 + 15;
		m_closeBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(px + 727, py + 2), "01MD_MD_00X", BTN_CLOSE, m_iDeco);
		m_shopTabBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(px + 20, py + 10), "03CHA_CHA_SHOP_DESEL",
				"03CHA_CHA_SHOP_SEL", BTN_TAB_SHOP, m_iDeco);
		m_storageTabBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(px + 115, py + 10), "03CHA_CHA_STORAGE_DESEL",
				"03CHA_CHA_STORAGE_SEL", BTN_TAB_STORAGE, m_iDeco);
		for (int i = 0; i < m_catBtn.length; i++) {
			m_catBtn[i] = new QtButton(m_seafood, m_seafood.m_resource, new Point(px + 10 + 78 * i, py + 80),
					"02DECO_DECO_ICONBACK", BTN_CATEGORY + i, m_iDeco);
		}

		// servers stay locked while decorating
		m_myShop.m_isDecoOpen = true;
		m_bShopOpen = m_mode == m_myShop.SUB_DECO_SHOP_BTN;
		return true;
	}

	/**
	 * A newly hired chef: his preview follows the finger with his stove until OK hires him there
	 * (CharHire.Hire charges, adds him and saves); cancel drops the hire.
	 */
	public void init_hire(CharSprites sprites, boolean bGirl, boolean bPost) {
		Init();
		m_bShopOpen = false;
		m_bHire = true;
		m_hireSprites = sprites;
		m_bPost = bPost;
		CharHire hire = m_myShop.m_charCostume.m_charHire;
		m_onChef = new ChefInfo(0, bGirl ? "02chef_w" : "01chef_m", hire.m_name, 0, 0, 0, hire.m_costume,
				m_seafood.m_userMgr.m_floor);
		for (int v = 0; v < m_myShop.m_shopInfo.sizeV; v++) {
			// Rows are scanned from the top, each from its last column down, and the first spot
			// where both the chef's and the stove's cells are free wins. If none is free he is
			// left at column 0 of the last row with his stove at column -1. That never fits, so OK
			// alerts until he is moved.
			for (int h = m_myShop.m_shopInfo.sizeH - 1; h >= 0; h--) {
				setChef(m_onChef, h, v, 0);
				if (chefFits(m_onChef))
					return;
			}
		}
	}

	// ChairInfo and FoodTableInfo are ItemInfo too
	public void sellPro(ItemInfo item, int sortIdx) {
		hold(item, true);
	}

	public void chefPro(ChefInfo chef, int sortIdx) {
		m_onChef = chef;
		m_bPlaced = true;
		m_orgH = chef.posH;
		m_orgV = chef.posV;
		m_orgDir = chef.direction;
		// MyShop has already taken him out of the chef list. His and his stove's cells are freed
		// so he can be moved across them, and the saved position lets cancel put him back.
		m_myShop.resetMap(chef.posH, chef.posV, 1);
		m_myShop.resetMap(chef.cookingTable.posH, chef.cookingTable.posV, 1);
	}

	void hold(ItemInfo item, boolean bPlaced) {
		m_onItem = item;
		m_isDragging = true;
		m_bPlaced = bPlaced;
		m_orgH = item.posH;
		m_orgV = item.posV;
		m_orgDir = item.direction;
		if (bPlaced) {
			mark(item, 1);
			return;
		}
		// a new one starts on the first free place
		int cnt = isWallItem(item) ? m_myShop.m_wallMap.length : m_myShop.m_shopInfo.sizeH * m_myShop.m_shopInfo.sizeV;
		// The item's current position is tested before the first move, and cell i is taken row by
		// row: with sizeH 5, i = 7 is column 2 of row 1. The loop can end on a taken cell, and
		// place checks again before putting it down.
		for (int i = 0; i < cnt && !fits(item); i++) {
			item.posH = isWallItem(item) ? i : i % m_myShop.m_shopInfo.sizeH;
			item.posV = isWallItem(item) ? 0 : i / m_myShop.m_shopInfo.sizeH;
		}
	}

	static boolean isWallItem(ItemInfo item) {
		return item.type.equals(Constants.SHOPITEM_TYPE_WALL_ACC) || item.type.equals(Constants.SHOPITEM_TYPE_DOOR);
	}

	/** Frees (1) or takes (0, a piece 2) the map cell of an item or the wall slot of a wall item. */
	void mark(ItemInfo item, int value) {
		if (isWallItem(item)) {
			m_myShop.resetWallMap(item.posH, value == 1 ? 1 : 0);
		} else {
			// On the map 1 means free. Taking a cell writes 0, or 2 for a piece. The wall map only
			// knows 1 and 0.
			m_myShop.resetMap(item.posH, item.posV, value == 0 && item.type.equals(Constants.SHOPITEM_TYPE_PIECE) ? 2 : value);
		}
	}

	boolean fits(ItemInfo item) {
		if (isWallItem(item)) {
			return item.posH >= 0 && item.posH < m_myShop.m_wallMap.length && m_myShop.m_wallMap[item.posH] == 1;
		}
		return free(item.posH, item.posV);
	}

	boolean free(int posH, int posV) {
		return posH >= 0 && posH < m_myShop.m_shopInfo.sizeH && posV >= 0 && posV < m_myShop.m_shopInfo.sizeV
				&& m_myShop.m_map[posV][posH] == 1;
	}

	boolean chefFits(ChefInfo chef) {
		return free(chef.posH, chef.posV) && free(chef.cookingTable.posH, chef.cookingTable.posV);
	}

	/** The stove stands behind the chef as ChefInfo puts it. */
	static void setChef(ChefInfo chef, int posH, int posV, int direction) {
		chef.posH = posH;
		chef.posV = posV;
		chef.direction = direction;
		// Even directions put the stove one column lower and odd ones one row higher. A chef at
		// (3, 2) has it at (2, 2) facing 0 and at (3, 3) facing 1. Turning therefore moves the
		// stove, and place checks both cells again.
		chef.cookingTable.posH = direction % 2 == 0 ? posH - 1 : posH;
		chef.cookingTable.posV = direction % 2 == 0 ? posV : posV + 1;
		chef.cookingTable.direction = direction;
	}

	/** Back into the layout's list of its kind. */
	void put(ItemInfo item) {
		mark(item, 0);
		if (item instanceof ChairInfo) {
			m_myShop.m_chairList.add((ChairInfo) item);
		} else if (item instanceof FoodTableInfo) {
			m_myShop.m_foodTableList.add((FoodTableInfo) item);
		} else if (item instanceof DoorInfo) {
			m_myShop.m_doorList.add((DoorInfo) item);
		} else if (isWallItem(item)) {
			m_myShop.m_interiorList.add(item);
		} else {
			m_myShop.m_itemList.add(item);
		}
	}

	void drop() {
		m_onItem = null;
		m_onChef = null;
		m_hireSprites = null;
		m_isDragging = false;
		m_bBought = false;
		m_myShop.resetDeco();
	}

	/** Moves the held object to the tile (or wall slot) under a point of the shop. */
	void move(int x, int y) {
		if (m_onItem != null && isWallItem(m_onItem)) {
			for (int i = 0; i < m_myShop.m_wallMap.length; i++) {
				if (m_myShop.getWallRc(i).contains(x, y))
					m_onItem.posH = i;
			}
			return;
		}
		for (int v = 0; v < m_myShop.m_shopInfo.sizeV; v++) {
			for (int h = 0; h < m_myShop.m_shopInfo.sizeH; h++) {
				Rect rc = m_myShop.getFloorRc(h, v);
				// inside the tile's diamond
				if (Math.abs(x - rc.centerX()) * rc.height() + Math.abs(y - rc.centerY()) * rc.width() <= rc.width() * rc.height() / 2) {
					if (m_onChef != null) {
						setChef(m_onChef, h, v, m_onChef.direction);
					} else {
						m_onItem.posH = h;
						m_onItem.posV = v;
					}
				}
			}
		}
	}

	void place() {
		if (m_onChef != null) {
			if (!chefFits(m_onChef)) {
				m_seafood.showAlert(m_seafood.m_res.getString(R.string.deco_02));
			} else if (m_bHire) {
				m_bHire = false;
				// m_onChef is cleared before finishing, otherwise BTN_FINISH would cancel the hire
				// just made.
				m_myShop.m_charCostume.m_charHire.Hire(m_onChef.posH, m_onChef.posV, m_onChef.direction, m_bPost);
				m_onChef = null;
				m_iDeco.onButtonClicked(BTN_FINISH);
			} else {
				// Both cells are taken again before he rejoins the chef list.
				m_myShop.resetMap(m_onChef.posH, m_onChef.posV, 0);
				m_myShop.resetMap(m_onChef.cookingTable.posH, m_onChef.cookingTable.posV, 0);
				m_myShop.m_chefList.add(m_onChef);
				drop();
			}
			return;
		}
		if (!fits(m_onItem)) {
			m_seafood.showAlert(m_seafood.m_res.getString(R.string.deco_02));
			return;
		}
		put(m_onItem);
		// Only a bought item counts for the guide, while the tutorial counts any table or chair
		// put down, moved ones too.
		if (m_bBought)
			guideSteps(m_onItem);
		if (m_onItem.type.equals(Constants.SHOPITEM_TYPE_TABLE)) {
			m_seafood.m_tutorial.checkComplete(Tutorial.TYPE_TABLE_DECO);
		} else if (m_onItem.type.equals(Constants.SHOPITEM_TYPE_CHAIR)) {
			m_seafood.m_tutorial.checkComplete(Tutorial.TYPE_CHAIR_DECO);
		}
		drop();
	}

	void cancel() {
		if (m_onChef != null) {
			if (m_bHire) {
				m_bHire = false;
				// The new chef's cells were never taken, so there is nothing to free.
				m_myShop.m_charCostume.m_charHire.Exit();
			} else {
				// setChef rather than the bare fields, so the stove goes back with him.
				setChef(m_onChef, m_orgH, m_orgV, m_orgDir);
				m_myShop.resetMap(m_onChef.posH, m_onChef.posV, 0);
				m_myShop.resetMap(m_onChef.cookingTable.posH, m_onChef.cookingTable.posV, 0);
				m_myShop.m_chefList.add(m_onChef);
			}
		} else if (m_bPlaced) {
			m_onItem.posH = m_orgH;
			m_onItem.posV = m_orgV;
			m_onItem.direction = m_orgDir;
			put(m_onItem);
		} else {
			// An item that was not taken off the layout (bought, or taken out of the storage) goes
			// to the storage. A bought one is not refunded.
			addStorage(m_onItem, 1);
		}
		drop();
	}

	void addStorage(ItemInfo item, int cnt) {
		// A type's storage slot is its index in DECO_TYPES, the same index initList reads as
		// m_cat. A type not in that list gives -1 and the array access throws.
		Map<Integer, Integer> map = m_myShop.m_myStorageData.m_decoStorage[ShopInfoManager.DECO_TYPES.indexOf(item.type)].m_decoStorageMap;
		Integer old = map.get(item.id);
		int now = (old == null ? 0 : old) + cnt;
		// A count that drops to 0 or below removes the id, so the storage tab shows no empty
		// cells. One stored item taken out with -1 is gone.
		if (now > 0)
			map.put(item.id, now);
		else
			map.remove(item.id);
	}

	/** A new object of the catalogue item, of the class its list holds. */
	static ItemInfo newItem(ItemInfo deco) {
		ItemInfo item = deco.type.equals(Constants.SHOPITEM_TYPE_CHAIR) ? new ChairInfo()
				: deco.type.equals(Constants.SHOPITEM_TYPE_FOODTABLE) ? new FoodTableInfo()
				: deco.type.equals(Constants.SHOPITEM_TYPE_DOOR) ? new DoorInfo() : new ItemInfo();
		item.id = deco.id;
		item.res = deco.res;
		item.type = deco.type;
		item.name = deco.name;
		item.cost = deco.cost;
		item.exp = deco.exp;
		item.sp = deco.sp;
		item.lv = deco.lv;
		item.isCash = deco.isCash;
		return item;
	}

	/** A bought (or stored) item: a wall or floor replaces the café's at once, anything else is held. */
	void take(ItemInfo deco) {
		ItemInfo item = newItem(deco);
		if (item.type.equals(Constants.SHOPITEM_TYPE_WALL) || item.type.equals(Constants.SHOPITEM_TYPE_FLOOR)) {
			// Only the first wall or floor of the same type goes to the storage, and with none the
			// new one is simply added. The list is rebuilt so its cells follow, and the shop stays
			// open.
			for (int i = 0; i < m_myShop.m_interiorList.size(); i++) {
				if (m_myShop.m_interiorList.get(i).type.equals(item.type)) {
					addStorage(m_myShop.m_interiorList.remove(i), 1);
					break;
				}
			}
			m_myShop.m_interiorList.add(item);
			m_qtList = null;
			return;
		}
		// The shop closes so the held item shows on the café.
		m_bShopOpen = false;
		hold(item, false);
	}

	List<ItemInfo> catalogue() {
		return m_seafood.m_userMgr.m_shopMgr.m_decoList[m_cat].m_decoInfoList;
	}

	ItemInfo catalogueItem(int id) {
		for (ItemInfo deco : catalogue()) {
			if (deco.id == id)
				return deco;
		}
		return null;
	}

	void buy(final ItemInfo deco) {
		if (deco.lv > m_seafood.m_userMgr.m_userInfo.getLevel()) {
			m_seafood.showAlert(m_seafood.m_res.getString(R.string.deco_01, deco.lv));
		} else if (deco.isCash) {
			m_seafood.showAlert(PopupManager.TYPE_YESNO, m_seafood.m_res.getString(R.string.charCostume_22, deco.cost), new IQtButton() {
				public boolean onButtonClicked(int nBtnId) {
					if (nBtnId == 0) {
						if (m_myShop.spendGariby(deco.cost)) {
							bought(deco);
						} else {
							// What is missing is the price less the balance: a price of 10 with 4
							// in hand asks for 6.
							shortfall(R.string.charCostume_23, deco.cost - m_seafood.m_userMgr.m_userInfo.getGariby(), 1);
						}
					}
					return false;
				}
			});
		} else if (m_myShop.spendGold(deco.cost)) {
			bought(deco);
		} else {
			shortfall(R.string.charCostume_24, (int) (deco.cost - m_seafood.m_userMgr.m_userInfo.getGold()), 0);
		}
	}

	void bought(ItemInfo deco) {
		// Exp is granted at purchase, so it stays even if the item is later stored, sold or
		// cancelled.
		if (m_seafood.m_userMgr.addExpAndCheckLevelUp(deco.exp) > 0)
			m_myShop.InitLevelUpPopup();
		take(deco);
		// a wall or floor is in at once, anything else once it is put down
		m_bBought = m_isDragging;
		if (!m_bBought)
			guideSteps(deco);
	}

	/** A bought item is in the café: First Decoration (0), its kind's step, and Luxury Touch (18) when it cost coco. */
	void guideSteps(ItemInfo item) {
		if (m_seafood.m_mission == null)
			return;
		m_seafood.m_mission.checkCafeGuideComplete(0);
		// Types without a step of their own repeat step 0.
		m_seafood.m_mission.checkCafeGuideComplete(GUIDE_STEPS[ShopInfoManager.DECO_TYPES.indexOf(item.type)]);
		if (item.isCash)
			m_seafood.m_mission.checkCafeGuideComplete(18);
	}

	/** Tells what is missing; yes opens the gold (0) or coco (1) shop. */
	void shortfall(int strId, int missing, final int buyGold) {
		m_seafood.showAlert(PopupManager.TYPE_YESNO, m_seafood.m_res.getString(strId, missing), new IQtButton() {
			public boolean onButtonClicked(int nBtnId) {
				m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
				if (nBtnId == 0) {
					m_myShop.m_bBuyGold = true;
					if (m_myShop.m_buyGold == null)
						m_myShop.m_buyGold = new BuyGold(m_seafood);
					m_myShop.m_buyGold.Init(buyGold);
				}
				return true;
			}
		});
	}

	void luckyBag() {
		m_seafood.showAlert(PopupManager.TYPE_YESNO, m_seafood.m_res.getString(R.string.charCostume_22, LUCKY_BAG_COST), new IQtButton() {
			public boolean onButtonClicked(int nBtnId) {
				if (nBtnId == 0) {
					if (m_myShop.spendGariby(LUCKY_BAG_COST)) {
						DecoLottery lottery = new DecoLottery(m_seafood, m_cat);
						while (lottery.runLottery());
						m_qtList = null;
						if (m_seafood.m_mission != null)
							m_seafood.m_mission.checkCafeGuideComplete(19);
					} else {
						shortfall(R.string.charCostume_23, LUCKY_BAG_COST - m_seafood.m_userMgr.m_userInfo.getGariby(), 1);
					}
				}
				return false;
			}
		});
	}

	public IQtButton m_iDeco = new IQtButton() {
		@Override
		public boolean onButtonClicked(int nBtnId) {
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
			switch (nBtnId) {
			case BTN_FINISH:
				// Whatever is held goes back first: to its old place, to the storage, or the hire
				// is dropped. Only then do the map, chefs and characters rebuilt next, and the
				// save at the end, see the full layout.
				if (m_onItem != null || m_onChef != null)
					cancel();
				m_myShop.checkDuplication();
				m_myShop.resetMap();
				m_myShop.initChefs();
				m_myShop.initChars(0);
				m_myShop.resetDeco();
				m_myShop.m_isDecoOpen = false;
				m_myShop.m_bDeco = false;
				m_myShop.m_deco = null;
				m_seafood.m_userMgr.update(true, false);
				break;
			case BTN_SHOP:
			case BTN_TAB_SHOP:
				m_bShopOpen = true;
				m_bStorage = false;
				m_qtList = null;
				break;
			case BTN_TAB_STORAGE:
				m_bStorage = true;
				m_qtList = null;
				break;
			case BTN_CLOSE:
				m_bShopOpen = false;
				break;
			case BTN_PLACE:
				place();
				break;
			case BTN_ROTATE:
				if (m_onChef != null) {
					setChef(m_onChef, m_onChef.posH, m_onChef.posV, (m_onChef.direction + 1) % 4);
				} else {
					m_onItem.direction = (m_onItem.direction + 1) % 4;
				}
				break;
			case BTN_SELL:
				// A cash item sells for 50 times its price in gold and a gold one for a tenth of
				// its price, truncated. Cash cost 3 gives 150, gold cost 250 gives 25, gold cost 9
				// gives 0. The item is already out of its list, so dropping it is all that is
				// left.
				m_myShop.earnGold(m_onItem.isCash ? m_onItem.cost * 50 : (int) (m_onItem.cost * 0.1));
				drop();
				break;
			case BTN_STORE:
				addStorage(m_onItem, 1);
				drop();
				break;
			case BTN_CANCEL:
				cancel();
				break;
			case BTN_LUCKY_BAG:
				luckyBag();
				break;
			default:
				// On the storage tab, cell k stands for m_storageIds[k], kept in the order
				// initList added the cells. On the shop tab it stands for catalogue index k. The
				// lucky bag's 299 sits just below BTN_CELL so it is never read as a cell.
				if (nBtnId >= BTN_CELL && m_bStorage) {
					ItemInfo deco = catalogueItem(m_storageIds.get(nBtnId - BTN_CELL));
					addStorage(deco, -1);
					take(deco);
				} else if (nBtnId >= BTN_CELL) {
					buy(catalogue().get(nBtnId - BTN_CELL));
				} else if (nBtnId >= BTN_CATEGORY) {
					m_cat = nBtnId - BTN_CATEGORY;
					m_qtList = null;
				}
				break;
			}
			return false;
		}
	};

	/** The buttons beside the café: what can be done with the object held, or finish and shop. */
	QtButton[] menu() {
		// A chef can only be placed, turned or put back, and a wall item cannot be turned.
		if (m_onChef != null)
			return new QtButton[] { m_placeBtn, m_rotateBtn, m_cancelBtn };
		if (m_onItem != null && isWallItem(m_onItem))
			return new QtButton[] { m_placeBtn, m_sellBtn, m_storeBtn, m_cancelBtn };
		if (m_onItem != null)
			return new QtButton[] { m_placeBtn, m_rotateBtn, m_sellBtn, m_storeBtn, m_cancelBtn };
		return new QtButton[] { m_finishBtn, m_shopBtn };
	}

	void initList() {
		int px = (Cappuccino.SCREEN_WIDTH - 830) / 2 + 15;
		int py = (Cappuccino.SCREEN_HEIGHT - 510) / 2 + 15;
		m_qtList = new QtList(m_seafood, m_seafood.m_resource);
		m_qtList.setLayout(px + 10, py + 200, 760, 270, 150, 230, 5);
		m_qtList.showPage(true);
		m_storageIds.clear();
		if (m_bStorage) {
			// The stored ids are listed in map order, and that order is recorded for the clicks.
			for (Map.Entry<Integer, Integer> e : m_myShop.m_myStorageData.m_decoStorage[m_cat].m_decoStorageMap.entrySet()) {
				addCell(catalogueItem(e.getKey()), BTN_CELL + m_storageIds.size(), e.getValue());
				m_storageIds.add(e.getKey());
			}
			return;
		}
		ItemInfo bag = new ItemInfo();
		bag.name = m_seafood.m_res.getString(R.string.deco_03);
		bag.res = "02DECO_DECO_LUCKYBAG";
		bag.cost = LUCKY_BAG_COST;
		bag.isCash = true;
		addCell(bag, BTN_LUCKY_BAG, 0);
		for (int i = 0; i < catalogue().size(); i++) {
			addCell(catalogue().get(i), BTN_CELL + i, 0);
		}
	}

	/** A shop cell (a stored one shows its count instead of the price; a locked one its level). */
	void addCell(ItemInfo deco, int btnId, int cnt) {
		List<QtList.QtItem> cell = new ArrayList<QtList.QtItem>();
		cell.add(new QtList.QtItem(0, 0, new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), "02DECO_DECO_CELL", btnId, m_iDeco)));
		Bitmap img = m_seafood.m_sprite.getImage(m_seafood.m_resource, deco.res);
		if (img != null)
			cell.add(new QtList.QtItem(75 - img.getWidth() / 2, 140 - img.getHeight(), img));
		if (cnt > 0) {
			cell.add(new QtList.QtItem(75, 23, new QtList.QtStringItem(0, 0, deco.name, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 18,
					Paint.Align.CENTER, true)));
			cell.add(new QtList.QtItem(0, 0, new QtList.QtNumberItem(17, 110, 150, cnt)));
		} else if (deco.lv > m_seafood.m_userMgr.m_userInfo.getLevel()) {
			DecoLock lock = new DecoLock();
			lock.m_img = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_LOCK");
			lock.m_lv = deco.lv;
			cell.add(new QtList.QtItem(0, 0, lock));
		} else {
			DecoItem item = new DecoItem();
			item.m_name = deco.name;
			item.m_sp = deco.sp;
			item.m_xp = deco.exp;
			item.m_gold = deco.cost;
			item.m_isCash = deco.isCash;
			item.m_spImg = m_seafood.m_sprite.getImage(m_seafood.m_resource, "02DECO_DECO_SP");
			item.m_xpImg = m_seafood.m_sprite.getImage(m_seafood.m_resource, "02DECO_DECO_XP");
			item.m_xpImg2 = m_seafood.m_sprite.getImage(m_seafood.m_resource, "00COM_COM_W_XP");
			item.m_goldImg = m_seafood.m_sprite.getImage(m_seafood.m_resource, deco.isCash ? "03CHA_CHA_ICON_CASHBAR" : "03CHA_CHA_ICON_COINBAR");
			cell.add(new QtList.QtItem(0, 0, item));
		}
		m_qtList.add(cell);
	}

	void drawShopPanel() {
		int px = (Cappuccino.SCREEN_WIDTH - 830) / 2 + 15;
		int py = (Cappuccino.SCREEN_HEIGHT - 510) / 2 + 15;
		m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
		if (m_backSpr == null)
			m_backSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "03CHA_CHA_BACK", 0, 0);
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_backSpr, 1, px - 15, py - 15, 0);
		m_closeBtn.draw();
		m_shopTabBtn.setImage(m_seafood.m_resource, m_bStorage ? "03CHA_CHA_SHOP_DESEL" : "03CHA_CHA_SHOP_SEL", "03CHA_CHA_SHOP_SEL");
		m_storageTabBtn.setImage(m_seafood.m_resource, m_bStorage ? "03CHA_CHA_STORAGE_SEL" : "03CHA_CHA_STORAGE_DESEL", "03CHA_CHA_STORAGE_SEL");
		m_shopTabBtn.draw();
		m_storageTabBtn.draw();
		for (int i = 0; i < m_catBtn.length; i++) {
			m_catBtn[i].setImage(m_seafood.m_resource, i == m_cat ? "02DECO_DECO_ICONBACK02" : "02DECO_DECO_ICONBACK");
			m_catBtn[i].draw();
			// the category's first item on its tab
			List<ItemInfo> list = m_seafood.m_userMgr.m_shopMgr.m_decoList[i].m_decoInfoList;
			Bitmap img = list.isEmpty() ? null : m_seafood.m_sprite.getImage(m_seafood.m_resource, list.get(0).res);
			if (img != null)
				m_seafood.m_graphics.DrawBitmap(img, m_catBtn[i].getRect().centerX() - img.getWidth() / 2, m_catBtn[i].getRect().centerY() - img.getHeight() / 2);
		}
		if (m_qtList == null)
			initList();
		m_qtList.draw(m_seafood.m_canvas);
	}

	@Override
	public boolean ProcessGame() {
		return false;
	}

	@Override
	public boolean UpdateGame() {
		if (m_bShopOpen) {
			drawShopPanel();
		} else {
			QtButton[] menu = menu();
			for (int i = 0; i < menu.length; i++) {
				// Buttons stack 94 apart from y 80, so the third sits at 268.
				menu[i].setRect(4, 80 + 94 * i);
				menu[i].draw();
			}
		}
		return true;
	}

	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		if (m_bShopOpen) {
			if (!m_closeBtn.checkTouchEvent(event) && !m_shopTabBtn.checkTouchEvent(event) && !m_storageTabBtn.checkTouchEvent(event)) {
				boolean bOnBtn = false;
				for (int i = 0; i < m_catBtn.length && !bOnBtn; i++)
					bOnBtn = m_catBtn[i].checkTouchEvent(event);
				if (!bOnBtn && m_qtList != null)
					m_qtList.checkTouchEvent(event);
			}
			return true;
		}
		for (QtButton btn : menu()) {
			if (btn.checkTouchEvent(event))
				return true;
		}
		// the point in the shop's coordinates, and the event as the placed objects' buttons take it
		int x = (int) (event.getX() / m_myShop.m_scrRatio) + Shop.m_shopBufferX;
		int y = (int) (event.getY() / m_myShop.m_scrRatio) + Shop.m_shopBufferY;
		if (m_onItem != null || m_onChef != null) {
			move(x, y);
			return true;
		}
		// The floor buttons take screen scale, so the scroll is added multiplied by the ratio.
		// With the numbers above, x becomes 300 + 150 = 450.
		MotionEvent btnEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(),
				event.getX() + Shop.m_shopBufferX * m_myShop.m_scrRatio, event.getY() + Shop.m_shopBufferY * m_myShop.m_scrRatio,
				event.getMetaState());
		// Highest key first, and the first button that takes the event ends the scan.
		for (int i = m_myShop.m_shopInfo.sizeH * m_myShop.m_shopInfo.sizeV - 1; i > -1; i--) {
			QtButton btn = m_myShop.m_decoBtnMap.get(i);
			if (btn != null && btn.checkTouchEvent(btnEvent))
				return true;
		}
		// wall items and doors by their slot on the wall
		List<ItemInfo> walls = new ArrayList<ItemInfo>(m_myShop.m_doorList);
		for (ItemInfo item : m_myShop.m_interiorList) {
			if (item.type.equals(Constants.SHOPITEM_TYPE_WALL_ACC))
				walls.add(item);
		}
		for (ItemInfo item : walls) {
			if (item.rc != null && item.rc.contains(x, y)) {
				// Only the lift picks it up, but every touch on the slot is consumed.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					(item instanceof DoorInfo ? m_myShop.m_doorList : m_myShop.m_interiorList).remove(item);
					hold(item, true);
				}
				return true;
			}
		}
		return false;
	}

	/** The held chef and his stove (or the new chef's preview), in the shop's coordinates. */
	public void drawChef() {
		// Tiles are laid isometrically: each step in h or v moves 60 right, while v moves 30 down
		// and h 30 up. At h 2, v 1, x is 192 past m_shop_startX and y is 30 above m_floorStartY.
		// The stove is drawn 60 higher than its tile.
		int posX = (m_onChef.posH + m_onChef.posV) * 60 + 12 + m_myShop.m_shop_startX;
		int posY = m_myShop.m_floorStartY + m_onChef.posV * 30 - m_onChef.posH * 30;
		int flip = m_onChef.direction % 2 == 1 ? 128 : 0;
		ItemInfo stove = m_onChef.cookingTable;
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, stove.res, (stove.posH + stove.posV) * 60 + 12 + m_myShop.m_shop_startX,
				m_myShop.m_floorStartY + stove.posV * 30 - stove.posH * 30 - 60, flip, m_seafood.m_canvas);
		CharSprites sprites = m_hireSprites;
		if (sprites == null && m_onChef.cSprites != null)
			sprites = m_onChef.cSprites[m_myShop.getCostumeInfoIdx("chef", m_onChef.id, "stand_f")[2]];
		if (sprites == null)
			return;
		for (CSprite spr : sprites.m_sprites) {
			if (spr != null)
				m_seafood.m_sprite.DrawSprite(m_seafood.m_resource, spr, posX + 60, posY + 30, flip, m_seafood.m_canvas);
		}
	}

	/** The held item at its tile or wall slot, in the shop's coordinates. */
	public void drawDecoItem() {
		if (m_onItem == null)
			return;
		Bitmap img = m_seafood.m_sprite.getImage(m_seafood.m_resource, m_onItem.res);
		if (img == null)
			return;
		int x, y, flip;
		if (isWallItem(m_onItem)) {
			// Slots below sizeH are on the left wall, each 30 higher than the one before. The rest
			// are on the right wall, each 30 lower starting from 20, and drawn with flip 0x80.
			// With sizeH 6, slot 8 is at y 80.
			boolean bLeft = m_onItem.posH < m_myShop.m_shopInfo.sizeH;
			x = m_onItem.posH * 60 + 12 + m_myShop.m_shop_startX + 30 - img.getWidth() / 2;
			y = bLeft ? m_myShop.m_shop_startY - m_onItem.posH * 30 : (m_onItem.posH - m_myShop.m_shopInfo.sizeH) * 30 + 20;
			flip = bLeft ? 0 : 0x80;
		} else {
			x = 12 + (m_onItem.posH + m_onItem.posV) * 60 + m_myShop.m_shop_startX + 60 - img.getWidth() / 2;
			y = m_myShop.m_floorStartY + m_onItem.posV * 30 - m_onItem.posH * 30 + 60 - img.getHeight();
			flip = m_onItem.direction % 2 == 1 ? 128 : 0;
		}
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, m_onItem.res, x, y, flip, m_seafood.m_canvas);
	}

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
