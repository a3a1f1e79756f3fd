/*
 * Runs the character screen of the café game. It lists hired chefs, waiters and pets, lets the
 * player hire or discharge them and buy pets, and opens a costume shop and a storage view for one
 * chef or waiter. UpdateGame draws a frame and handleTouchEvent routes touches; both hand control
 * to the hire screen, help web view or gold purchase overlay while one is active. The IQtButton
 * callbacks change shared state: m_jobStatus picks the tab, m_cosStatus switches between menu,
 * shop and storage, and m_charShopSelected picks the costume category. The draw methods rebuild
 * any QtList that was set to null. Costume choices are staged in m_equipedCostume and written back
 * to the character in clearShopList, and a pet purchase runs through an AsyncTask before the store
 * transaction starts on the UI thread.
 */
package com.mivevo.cappuccino.status;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.Constants;
import com.mivevo.cappuccino.InAppPurchaseController;
import com.mivevo.cappuccino.MyStorageData;
import com.mivevo.common.NumberManager;
import com.mivevo.cappuccino.PopupManager;
import com.mivevo.cappuccino.R;
import com.mivevo.cappuccino.vo.CharHireInfo;
import com.mivevo.cappuccino.vo.costume.CostumeInfo;
import com.mivevo.cappuccino.vo.costume.StorageItemInfo;
import com.mivevo.cappuccino.vo.shop.CharInfo;
import com.mivevo.cappuccino.vo.shop.ChefInfo;
import com.mivevo.cappuccino.vo.shop.PetInfo;
import com.mivevo.common.IQtButton;
import com.mivevo.common.IQtItem;
import com.mivevo.common.IWebViewPopup;
import com.mivevo.common.QtButton;
import com.mivevo.common.QtList;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;
import com.mivevo.network.MiveVoSpinner;
import com.mivevo.network.OpCode;
import com.mivevo.notification.NotiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Call init(int) after the constructor and before the first frame. It fills m_equipAbleList and
 * creates the buttons, and the draw and touch code uses those without null checks.
 */
public class CharCostume implements IGameScreen {
	// Sprite
	CSprite m_charBackSpr;
	/**
	 * Both background sprites are fetched lazily on first draw and deleted, then set back to null,
	 * when the closing animation in drawCharMenu finishes.
	 */
	CSprite m_charCosBackSpr;

	// Integer
	int m_openCharIdx;		// ChefList or ServerList Idx
	/**
	 * Costume id of the item last tapped. In the shop it equals the tapped cell index; in storage
	 * it is read back from the list through getStorageItemId. Zero is the empty entry, which
	 * cannot be sold or equipped through the equip-able check.
	 */
	int m_selectedCosId;
	/**
	 * Zero while the character menu shows, CHAR_SHOP_BTN or CHAR_STORAGE_BTN while the costume
	 * screen of one character is open; UpdateGame and handleTouchEvent branch on it.
	 */
	public int m_cosStatus;
	/**
	 * Holds CHAR_CHEF_BTN, CHAR_WAITER_BTN or CHAR_PET_BTN for the open tab, and 0 after closing,
	 * which makes drawCharMenu play the closing animation.
	 */
	int m_jobStatus;
	/**
	 * Cell index in the costume list. Two cells share a column, so idx / 2 is the column and idx %
	 * 2 the row; for example, 5 is column 2, bottom row.
	 */
	int m_selectedCosIdx;
	/**
	 * Costume category 0 to 4 (SHOP_CAP to SHOP_FACE), used to index every per-category array and
	 * the category maps in m_myShop.m_init.
	 */
	int m_charShopSelected;
	int m_selectedPetId;
	/**
	 * Working copy of the open character's costume slots, taken with copyCostume when the shop
	 * opens. Slots 1, 2, 3, 4 and 6 are written by category; clearShopList copies it back to the
	 * character and shop info and then nulls it.
	 */
	int[] m_equipedCostume;
	/**
	 * Stove index shown in the chef preview for the ACC2 category; it indexes the m_floor - 1 row
	 * of m_stoveImg.
	 */
	int m_selectedStove;
	/**
	 * Per category, the costume id counted as currently equipped for storage bookkeeping, so equip
	 * and updateEquip know which stack gets the old item back.
	 */
	int[] m_equipId = new int[5];
	/**
	 * Keys set on overlay QtItems so delByKey can remove the equip marker or the count badges
	 * without touching the cell's other items.
	 */
	final String EQUIP_KEY = "equipImg";
	final String BADGE_KEY = "badgeImg";
	/**
	 * Progress value passed to and returned by drawPopupAnimate. It is set to 0 before each open
	 * or close, and the animation counts as finished when the call returns 0 again.
	 */
	float m_popupRatio;
	/**
	 * Cooking table resource names, one row per floor, read as m_stoveDeco[m_floor - 1][stove id]
	 * when a chef equips a stove. The floor 2 row has one entry, so only id 0 resolves there.
	 */
	public static final String[][] m_stoveDeco = { {"DECO_00_DECO_00_00","DECO_00_DECO_00_01","DECO_00_DECO_00_02",
											"DECO_00_DECO_00_03","DECO_00_DECO_00_04","DECO_00_DECO_00_05",
											"DECO_00_DECO_00_06","DECO_00_DECO_00_07","DECO_00_DECO_00_08",
											"DECO_00_DECO_00_09","DECO_00_DECO_00_10","DECO_00_DECO_00_11",
											"DECO_00_DECO_00_12","DECO_00_DECO_00_13","DECO_00_DECO_00_14",
											"DECO_00_DECO_00_15","DECO_00_DECO_00_16","DECO_00_DECO_00_17",
											"DECO_00_DECO_00_18","DECO_00_DECO_00_19","DECO_00_DECO_00_20"},
											
											{"DECO_00_WK_DECO_00_00"} };
	/**
	 * Ids of the three costume popup buttons. They equal the index into m_cosPopupBtn,
	 * m_cosShopPopStr and m_cosStoragePopStr.
	 */
	final int BUY_OR_SELL_BTN = 0;
	final int EQUIP_BTN = 1;
	final int CLOSE_BTN = 2;
	/**
	 * Offset added to a discharge button id so m_delCharIdx 0 means nothing is pending. For
	 * example, button 0 stores 100, and the list index is recovered as 100 - 100 = 0.
	 */
	final short DEL_CHAR_FLAG = 100;
	short m_delCharIdx;
	int m_nAlpha;

	// Boolean
	boolean m_isEquipAble;
	/**
	 * While true, handleTouchEvent sends every touch to the popup manager and nothing else on this
	 * screen reacts.
	 */
	boolean m_isEditPopup;
	boolean m_isEditPopAnimate;
	/**
	 * In edit mode each card carries a discharge button. The chef and waiter taps in m_iCharList
	 * and pet taps in m_iPetList are ignored while the matching flag is set.
	 */
	boolean m_isPetEditMode;
	boolean m_isChefEditMode;
	boolean m_isWaiterEditMode;
	/**
	 * m_isShopPopup shows the costume popup above the tapped cell; m_isShopPopAnimate plays its
	 * opening or closing animation before the static popup or nothing is drawn.
	 */
	boolean m_isShopPopup;
	boolean m_isShopPopAnimate;
	/**
	 * While set, UpdateGame and handleTouchEvent delegate to m_charHire.
	 */
	boolean m_bCharHire;
	boolean m_bWebViewPopup;

	// Object
	public CharHire m_charHire;
	/**
	 * Hire row picked in m_iCharList; checkGold reads its level, gariby and gold requirements.
	 */
	CharHireInfo m_charHireInfo;

	// Rect
	Rect m_selectedCosRect;

	// Array
	List<List<Integer>> m_equipAbleList = new ArrayList<List<Integer>>();
	/**
	 * Button images for the popup, indexed by BUY_OR_SELL_BTN, EQUIP_BTN and CLOSE_BTN. The shop
	 * and storage arrays differ only in the first entry.
	 */
	String[] m_cosShopPopStr = { "03CHA_CHA_COS_BUY", "03CHA_CHA_POPUP_EQUIP", "03CHA_CHA_POPUP_CLOSE" };
	String[] m_cosStoragePopStr = { "03CHA_CHA_COS_SELL", "03CHA_CHA_POPUP_EQUIP", "03CHA_CHA_POPUP_CLOSE" };
	// ------------------------------------------------------------------
	// Button
	public final short CHAR_CLOSE_BTN = 1101;
	/**
	 * The chef, waiter and pet ids (101 to 103) also serve as m_jobStatus values, which is why
	 * m_jobStatus > 0 means a tab is open. The other ids sit in the 1100 range so the two groups
	 * never clash in m_iCharUI.
	 */
	final short CHAR_EDIT_BTN = 1102;
	final short CHAR_CHEF_BTN = 101;
	final short CHAR_WAITER_BTN = 102;
	final short CHAR_PET_BTN = 103;
	final short CHAR_SHOP_BTN = 1105;
	final short CHAR_STORAGE_BTN = 1106;
	final short CHAR_BACK_BTN = 1107;
	final short CHAR_INFO_BTN = 1108;

	/**
	 * Fixed screen buttons, all handled by m_iCharUI. Their positions are set with setRect during
	 * drawing, so a button's rect is only valid after a frame has drawn it.
	 */
	QtButton m_subCharCloseBtn;
	QtButton m_subCharEditBtn;
	QtButton m_subCharChefBtn;
	QtButton m_subCharWaiterBtn;
	QtButton m_subCharPetBtn;
	QtButton m_subCharShopBtn;
	QtButton m_subCharStorageBtn;
	QtButton m_subCharBackBtn;
	/**
	 * Top bar buttons with ids 23 and 24, which m_iGoldBtn turns into BuyGold.Init(0) or Init(1).
	 */
	QtButton m_goldBtn;
	QtButton m_garibyBtn;

	/**
	 * Five costume categories. This sizes the category buttons, the per-category lists and every
	 * per-category flag array.
	 */
	final int TOTAL_COSTUME_CNT = 5;
	QtButton[] m_shopMenuBtn = new QtButton[TOTAL_COSTUME_CNT];
	QtButton[] m_cosPopupBtn = new QtButton[3];

	/**
	 * Lists for the character menu tabs, built by drawCharMenu whenever null. Setting one to null,
	 * as after a hire or discharge, forces a rebuild from current data on the next frame.
	 */
	QtList m_qtListChef;
	QtList m_qtListWaiter;
	QtList m_qtListPet;
	/**
	 * One lazily built list per category for the shop and the storage view; drawCharShop builds
	 * the missing one for m_charShopSelected.
	 */
	QtList[] m_qtListCharShop = new QtList[TOTAL_COSTUME_CNT];
	QtList[] m_qtListStorage = new QtList[TOTAL_COSTUME_CNT];
	/**
	 * Cell index of the equip marker in the shop list, kept so updateEquip can delete the old
	 * marker from its column. In storage it is 0 for the empty entry or 1 for the equipped item.
	 */
	int[] m_shop_equipIdx = new int[TOTAL_COSTUME_CNT];
	
	/**
	 * Per category: open marks the selected tab, animate draws the icon raised while pressed,
	 * move-up ends that on release, and wait marks the tab whose background turns highlighted.
	 */
	boolean[] m_isShopBtnOpen = new boolean[TOTAL_COSTUME_CNT];
	boolean[] m_isShopBtnMoveUp = new boolean[TOTAL_COSTUME_CNT];
	boolean[] m_isShopBtnAnimate = new boolean[TOTAL_COSTUME_CNT];
	boolean[] m_waitShopBtnAnimate = new boolean[TOTAL_COSTUME_CNT];

	/**
	 * Icon per category. The SHOP_CAP and SHOP_ACC2 entries are empty here and filled each frame
	 * in drawCharShop with the chef or waiter icon.
	 */
	String[] m_shopIconArr = { "", "03CHA_CHA_ICON_COS01_02", "03CHA_CHA_ICON_COS01_03", "",
								"03CHA_CHA_ICON_COS01_05" };
	/**
	 * Category indices. The code maps them to costume slots as cap 4, hair 3, bust 1, acc2 6 and
	 * face 2.
	 */
	final int SHOP_CAP = 0;
	final int SHOP_HAIR = 1;
	final int SHOP_BUST = 2;
	final int SHOP_ACC2 = 3;
	final int SHOP_FACE = 4;

	/**
	 * Eight hire offers per job. drawCharMenu numbers hire cards after the hired characters, so
	 * with three waiters hired the first hire card is index 3 and shows m_waiterHireList.get(3).
	 */
	List<CharHireInfo> m_waiterHireList = new ArrayList<CharHireInfo>();
	List<CharHireInfo> m_chefHireList = new ArrayList<CharHireInfo>();
	/**
	 * Fetched through MiveVoSpinner.getInstance on the first pet purchase and dismissed by
	 * preBuyPetTask.
	 */
	MiveVoSpinner m_spinner;

	// -= Resource
	String[][] m_stoveImg = { { "07ACC2_CHEF_ACC000_00", "07ACC2_CHEF_ACC001_00", "07ACC2_CHEF_ACC002_00",
								"07ACC2_CHEF_ACC003_00", "07ACC2_CHEF_ACC004_00", "07ACC2_CHEF_ACC005_00",
								"07ACC2_CHEF_ACC006_00", "07ACC2_CHEF_ACC007_00", "07ACC2_CHEF_ACC008_00",
								"07ACC2_CHEF_ACC009_00", "07ACC2_CHEF_ACC010_00", "07ACC2_CHEF_ACC011_00",
								"07ACC2_CHEF_ACC012_00", "07ACC2_CHEF_ACC013_00", "07ACC2_CHEF_ACC014_00",
								"07ACC2_CHEF_ACC015_00", "07ACC2_CHEF_ACC016_00", "07ACC2_CHEF_ACC017_00",
								"07ACC2_CHEF_ACC018_00", "07ACC2_CHEF_ACC019_00", "07ACC2_CHEF_ACC020_00"},
							{ "07ACC2_WK_CHEF_ACC000_00"} };
	// ------------------------------------------------------------------

	// ------------------------------------------------------------------
	// Core Element
	Cappuccino m_seafood;
	/**
	 * Floor number. Code reads rows of m_stoveImg and m_stoveDeco as m_floor - 1, and floor 2
	 * picks other name arrays and sprite prefixes.
	 */
	int m_floor;
	MyShop m_myShop;
	MyStorageData m_myStorageData;
	PopupManager m_popupMgr;
	NumberManager m_numMgr;
	// ------------------------------------------------------------------

	// ------------------------------------------------------------------
	// Constructor

	public CharCostume(Cappuccino seafood, int floor) {
		// MyShop and its storage data are read once here, so m_seafood.m_myShop must already exist
		// when this object is built.
		m_seafood = seafood;
		m_floor = floor;
		m_myShop = m_seafood.m_myShop;
		m_myStorageData = m_myShop.m_myStorageData;

		// Both managers come from getInstance, shared with the rest of the game.
		m_popupMgr = PopupManager.getInstance(m_seafood, m_seafood.m_resource);
		m_numMgr = NumberManager.getInstance(m_seafood, m_seafood.m_resource);

		// CharHire array init.
		String[] boyNames = null;
		String[] girlNames = null;
		String[] titles = null;
		
		// Floor 2 uses its own boy and girl name arrays, and both floors share the title array.
		if (floor == 2) {
			boyNames = m_seafood.m_res.getStringArray(R.array.charCostume_41);
			girlNames = m_seafood.m_res.getStringArray(R.array.charCostume_42);
			titles = m_seafood.m_res.getStringArray(R.array.charCostume_03);
		} else {
			boyNames = m_seafood.m_res.getStringArray(R.array.charCostume_01);
			girlNames = m_seafood.m_res.getStringArray(R.array.charCostume_02);
			titles = m_seafood.m_res.getStringArray(R.array.charCostume_03);
		}
		
		// Each array must hold at least eight names, because entries 0 to 7 are read
		// unconditionally for the eight waiter rows.
		m_waiterHireList.add(new CharHireInfo(1, 0, 0, boyNames[0], girlNames[0], titles[0]));
		m_waiterHireList.add(new CharHireInfo(2, 200, 5, boyNames[1], girlNames[1], titles[1]));
		m_waiterHireList.add(new CharHireInfo(8, 2000, 10, boyNames[2], girlNames[2], titles[2]));
		m_waiterHireList.add(new CharHireInfo(12, 3000, 15, boyNames[3], girlNames[3], titles[3]));
		m_waiterHireList.add(new CharHireInfo(16, 15000, 20, boyNames[4], girlNames[4], titles[4]));
		m_waiterHireList.add(new CharHireInfo(19, 20000, 50, boyNames[5], girlNames[5], titles[5]));
		m_waiterHireList.add(new CharHireInfo(24, 60000, 70, boyNames[6], girlNames[6], titles[6]));
		m_waiterHireList.add(new CharHireInfo(30, 300000, 100, boyNames[7], girlNames[7], titles[7]));
		
		if (floor == 2) {
			boyNames = m_seafood.m_res.getStringArray(R.array.charCostume_44);
			girlNames = m_seafood.m_res.getStringArray(R.array.charCostume_45);
			titles = m_seafood.m_res.getStringArray(R.array.charCostume_06);
		} else {
			boyNames = m_seafood.m_res.getStringArray(R.array.charCostume_04);
			girlNames = m_seafood.m_res.getStringArray(R.array.charCostume_05);
			titles = m_seafood.m_res.getStringArray(R.array.charCostume_06);
		}
		
		// The chef rows are filled the same way from the second set of arrays, again needing eight
		// names each.
		m_chefHireList.add(new CharHireInfo(1, 0, 0, boyNames[0], girlNames[0], titles[0]));
		m_chefHireList.add(new CharHireInfo(2, 300, 10, boyNames[1], girlNames[1], titles[1]));
		m_chefHireList.add(new CharHireInfo(9, 4000, 20, boyNames[2], girlNames[2], titles[2]));
		m_chefHireList.add(new CharHireInfo(13, 6000, 40, boyNames[3], girlNames[3], titles[3]));
		m_chefHireList.add(new CharHireInfo(17, 30000, 60, boyNames[4], girlNames[4], titles[4]));
		m_chefHireList.add(new CharHireInfo(21, 50000, 100, boyNames[5], girlNames[5], titles[5]));
		m_chefHireList.add(new CharHireInfo(28, 150000, 120, boyNames[6], girlNames[6], titles[6]));
		m_chefHireList.add(new CharHireInfo(40, 500000, 200, boyNames[7], girlNames[7], titles[7]));
	}

	// ------------------------------------------------------------------

	public boolean init(int status) {
		// The status given here selects the tab shown first.
		m_jobStatus = status;

		// Adds one empty equip-able list per category, so get(m_charShopSelected) never fails.
		// clearShopList later rebuilds them as exactly five.
		for (int i = 0; i < m_qtListCharShop.length; i++) {
			m_equipAbleList.add(new ArrayList<Integer>());
		}

		initButtons();

		// Starts with the help popup hidden even when the web view object survives from an earlier
		// use.
		m_bWebViewPopup = false;

		return true;
	}

	// ------------------------------------------------------------------
	// Game Process

	public boolean Init() {
		// Init and ProcessGame are IGameScreen members that do nothing here; setup lives in
		// init(int) and per-frame work in UpdateGame.
		return false;
	}

	public boolean ProcessGame() {
		return false;
	}

	public boolean UpdateGame() {
		// An open hire screen, and then the help popup, takes over the whole frame and returns its
		// own result.
		if (m_bCharHire) {
			return m_charHire.UpdateGame();
		}

		if (m_bWebViewPopup && m_webviewPopup != null) {
			return m_webviewPopup.UpdateGame();
		}
		
		// Shop and storage share one drawing routine. The gold purchase overlay is updated after
		// the screen so it draws on top.
		switch (m_cosStatus) {
			case CHAR_SHOP_BTN:
			case CHAR_STORAGE_BTN:
				drawCharShop();
				if (m_myShop.m_bBuyGold)
					m_myShop.m_buyGold.UpdateGame();
				break;
			default:
				drawCharMenu();
				if (m_myShop.m_bBuyGold)
					m_myShop.m_buyGold.UpdateGame();
				break;
		}

		return true;
	}

	/**
	 * Called from the close button. It rebuilds the shop's pets, characters, chefs and button
	 * maps, calls clearShopList to write any staged costume back, then drops the three menu lists
	 * and starts the closing animation.
	 */
	void onCloseBtnClicked() {
		m_myShop.clearSpr(-11000);

		m_myShop.initPetList();
		m_myShop.initChars(0);
		m_myShop.resetCleanBtnMap();
		m_myShop.initChefs();
		m_myShop.resetDecoBtnMap();
		clearShopList();

		m_qtListChef = null;
		m_qtListWaiter = null;
		m_qtListPet = null;

		// With m_jobStatus 0 and this flag set, drawCharMenu plays the closing animation and, when
		// it ends, frees sprites, saves and detaches this screen from MyShop.
		m_myShop.m_isSubCharAnimate = true;
		m_isChefEditMode = false;
		m_isWaiterEditMode = false;
		m_delCharIdx = 0;
		m_jobStatus = 0;
		// Frees every image whose resource index lies between the two names' indexes, inclusive,
		// so this relies on the order in m_imagemap.
		int idx1 = m_seafood.m_resource.m_imagemap.get("03CHA_CHA_BACK");
		int idx2 = m_seafood.m_resource.m_imagemap.get("03CHA_CHA_WAITER_SEL");
		for (int i = idx1; i <= idx2; i++) {
			m_seafood.m_sprite.FreeImage(m_seafood.m_resource, i);
		}

		m_seafood.m_userMgr.getSpecialPoint();
		// Sets the pet check value and rechecks pet status now that pets may have been bought or
		// discharged.
		m_myShop.m_nPetsCheck = 1001;
		m_myShop.checkPetsStatus();

		// Reports two guide steps to the mission tracker only when one exists.
		if (m_seafood.m_mission != null) {
			m_seafood.m_mission.checkCafeGuideComplete(7);
			m_seafood.m_mission.checkCafeGuideComplete(10);
		}
	}

	// ------------------------------------------------------------------

	void equipCheck() {
		// Sets m_isEquipAble when the selected id appears in the current category's equip-able
		// list. It never clears the flag for a nonzero id that is missing, so m_iCosList sets it
		// to false first. Id 0 always leaves the flag false.
		if (m_selectedCosId != 0) {
			for (int i = 0; i < m_equipAbleList.get(m_charShopSelected).size(); i++) {
				if (m_equipAbleList.get(m_charShopSelected).get(i) == m_selectedCosId) {
					m_isEquipAble = true;
					break;
				}
			}
		} else {
			m_isEquipAble = false;
		}
	}

	/**
	 * Called from preBuyPetTask on a background thread. The purchase table index is the pet id
	 * plus 5, plus 3 more on floor 2, so pet 1 on floor 2 uses index 9. It registers the pet's
	 * bonus and price and returns the result of the user manager update.
	 */
	public boolean preBuyPet() {
		int item_id = m_selectedPetId + 5;
		if( m_floor == 2 ) item_id += 3;
		
		m_seafood.m_userMgr.setPurchase(InAppPurchaseController.m_item_id[item_id], m_seafood.m_userMgr.m_shopMgr.m_petInfoList
				.get(m_selectedPetId).bonus, m_seafood.m_userMgr.m_shopMgr.m_petInfoList.get(m_selectedPetId).price, 0, false);

		return m_seafood.m_userMgr.update(false, false);
	}

	// ------------------------------------------------------------------
	// Button Input

	public void onCancel() {

	}

	/**
	 * Handles the fixed buttons. Every click plays the menu sound first, and the handler always
	 * returns false.
	 */
	public IQtButton m_iCharUI = new IQtButton() {
		public boolean onButtonClicked(int nBtnId) {
			// Sound
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);

			switch (nBtnId) {
			case CHAR_CLOSE_BTN: {
				onCloseBtnClicked();
				break;
			}
			case CHAR_EDIT_BTN: {
				// Offset of the discharge button inside each chef or waiter card.
				int x = 0 + 152;
				int y = 0 + 43;

				// The first press adds a discharge button to every chef card, using the list index
				// as the id; the second press removes them from the same items.
				if (m_jobStatus == CHAR_CHEF_BTN) { // if Chef
					if (!m_isChefEditMode) {
						m_isChefEditMode = true;
						for (int i = 0; i < m_myShop.m_chefList.size(); i++) {
							QtButton qtBtn = new QtButton(m_seafood,
									m_seafood.m_resource, new Point(0, 0),
									"03CHA_CHA_DISCHARGE", i, m_iEditmode);
							m_qtListChef.addItemList(i, new QtList.QtItem(x, y,
									qtBtn));
						}
					} else {
						m_isChefEditMode = false;
						for (int i = 0; i < m_myShop.m_chefList.size(); i++) {
							m_qtListChef.delItemList(i);
						}
					}
				} else if (m_jobStatus == CHAR_WAITER_BTN) { // if Waiter
					if (!m_isWaiterEditMode) {
						m_isWaiterEditMode = true;
						for (int i = 0; i < m_myShop.m_serverList.size(); i++) {
							QtButton qtBtn = new QtButton(m_seafood,
									m_seafood.m_resource, new Point(0, 0),
									"03CHA_CHA_DISCHARGE", i, m_iEditmode);
							m_qtListWaiter.addItemList(i, new QtList.QtItem(x,
									y, qtBtn));
						}
					} else {
						m_isWaiterEditMode = false;
						for (int i = 0; i < m_myShop.m_serverList.size(); i++) {
							m_qtListWaiter.delItemList(i);
						}
					}
				} else if (m_jobStatus == CHAR_PET_BTN) { // if Pet
					// Counts owned pets. Discharge buttons go on the first cnt cards because
					// drawCharMenu lists owned pets first, and each button takes the card's pet id
					// so the popups index m_petInfoList directly.
					int cnt = 0;
					for (PetInfo pet : m_seafood.m_userMgr.m_shopMgr.m_petInfoList) {
						if (pet.isGot)
							cnt++;
					}

					if (!m_isPetEditMode) {
						m_isPetEditMode = true;
						for (int i = 0; i < cnt; i++) {
							QtList.QtItem item = m_qtListPet.get(i).get(0);
							int id = ((QtButton) item.m_obj).getBtnId();
							QtButton qtBtn = new QtButton(m_seafood,
									m_seafood.m_resource, new Point(0, 0),
									"03CHA_CHA_DISCHARGE", id, m_iEditmode);
							m_qtListPet.addItemList(i, new QtList.QtItem(265, y, qtBtn));
						}
					} else {
						m_isPetEditMode = false;
						for (int i = 0; i < cnt; i++) {
							m_qtListPet.delItemList(i);
						}
					}

					// With no owned pets the mode is turned back off, so edit mode never sticks on
					// an empty list.
					if (cnt == 0)
						m_isPetEditMode = false;
				}
				break;
			}
			// Switching tabs drops all three lists and edit modes so the new tab's list is built
			// fresh.
			case CHAR_CHEF_BTN: {
				m_jobStatus = CHAR_CHEF_BTN;
				clearList();
				break;
			}
			case CHAR_WAITER_BTN: {
				m_jobStatus = CHAR_WAITER_BTN;
				clearList();
				break;
			}
			case CHAR_PET_BTN: {
				m_jobStatus = CHAR_PET_BTN;
				clearList();
				break;
			}
			case CHAR_SHOP_BTN: {
				// Entering the shop tab drops the storage lists and clears the category's
				// equip-able ids, which drawing refills. The shop list itself is kept.
				m_cosStatus = CHAR_SHOP_BTN;

				for (int i = 0; i < m_qtListStorage.length; i++) {
					m_qtListStorage[i] = null;
				}

				m_equipAbleList.get(m_charShopSelected).clear();

				break;
			}
			case CHAR_STORAGE_BTN: {
				// Entering storage drops the shop lists, so going back to the shop rebuilds them
				// with current badges and equip marker.
				m_cosStatus = CHAR_STORAGE_BTN;

				for (int i = 0; i < m_qtListCharShop.length; i++) {
					m_qtListCharShop[i] = null;
				}

				break;
			}
			case CHAR_BACK_BTN:
				// Back writes the staged costume to the character and returns to the menu through
				// clearShopList.
				clearShopList();
				break;
			case CHAR_INFO_BTN: {
				// The help popup object is created once and reused. Korean uses the first help URL
				// and every other language the second, and both close and back only hide it.
				m_bWebViewPopup = true;

				if (m_webviewPopup == null) {
					m_webviewPopup = WebViewPopup.getInstance(m_seafood);
				}

				m_webviewPopup.setType(0);

				String url = "";
				boolean bBackBtn = false;

				if (m_seafood.m_lang.equals("ko"))
					url = Constants.CHARACTER_HELP_URL[0];
				else
					url = Constants.CHARACTER_HELP_URL[1];

				m_webviewPopup.Init(m_seafood.m_res.getString(R.string.charCostume_48), url, bBackBtn,
						new IWebViewPopup() {
							@Override
							public boolean onWebViewPopupClose() {
								m_bWebViewPopup = false;
								return true;
							}
		
							@Override
							public boolean onWebViewPopupBack() {
								m_bWebViewPopup = false;
								return true;
							}
						});

				break;
			}
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Answer to the discharge question: button 0 is yes. It reads the index staged in m_delCharIdx
	 * by m_iEditmode, and every path closes the popup and clears that index.
	 */
	IQtButton m_iPopupBtn = new IQtButton() {
		public boolean onButtonClicked(int nBtnId) {
			// Sound
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);

			// Yes : 0, No : 1
			if (nBtnId == 0) {
				if (m_jobStatus == CHAR_CHEF_BTN) {
					// At least one chef must remain, so with fewer than two the request is refused
					// and the popup stays open.
					if (m_myShop.m_shopInfo.chefListInfo.list.size() < 2) {
						m_seafood.showAlert(PopupManager.TYPE_CONFIRM,
								m_seafood.m_res.getString(R.string.charCostume_07));
						return false;
					} else {
						ChefInfo chef = (ChefInfo) m_myShop.m_shopInfo.chefListInfo.list
								.get(m_delCharIdx - DEL_CHAR_FLAG);
	
						// A chef occupies two map cells. For directions 0 and 2 the second cell is
						// at posH - 1, otherwise at posV + 1, and both cells are reset before the
						// chef leaves the list.
						switch (chef.direction) {
						case 0:
						case 2:
							m_myShop.resetMap(chef.posH - 1, chef.posV, 1);
							break;
						default:
							m_myShop.resetMap(chef.posH, chef.posV + 1, 1);
							break;
						}
	
						m_myShop.resetMap(chef.posH, chef.posV, 1);
						// The chef is removed from the saved shop info, and the list is nulled so
						// it is rebuilt without that card.
						m_myShop.m_shopInfo.chefListInfo.list.remove(m_delCharIdx
								- DEL_CHAR_FLAG);
						m_qtListChef = null;
						m_isChefEditMode = false;
						m_myShop.clearSpr(-1000);
						// Resets notification alarms for the current floor after the chef count
						// changes.
						NotiManager.getInstance(m_seafood).resetAlarm(m_seafood.m_userMgr.m_floor);
					}
				} else if (m_jobStatus == CHAR_WAITER_BTN) {
					
					// At least one waiter must remain, checked the same way as for chefs.
					if (m_myShop.m_shopInfo.serverListInfo.list.size() < 2) {
						m_seafood.showAlert(PopupManager.TYPE_CONFIRM,
								m_seafood.m_res.getString(R.string.charCostume_07));
						return false;
					} else {
						// The waiter is removed from both the saved shop info and the live server
						// list by the same index.
						m_myShop.m_shopInfo.serverListInfo.list
								.remove(m_delCharIdx - DEL_CHAR_FLAG);
						m_myShop.m_serverList.remove(m_delCharIdx - DEL_CHAR_FLAG);
						m_qtListWaiter = null;
						m_isWaiterEditMode = false;
						m_myShop.clearSpr(-10000);
					}
				} else if (m_jobStatus == CHAR_PET_BTN) {
					// Discharging a pet resets it to not owned, level 1 and zero experience. On
					// floor 2 the shop manager's setMonkey is then called.
					m_seafood.m_userMgr.m_shopMgr.m_petInfoList.get(
							m_delCharIdx - DEL_CHAR_FLAG).isGot = false;
					m_seafood.m_userMgr.m_shopMgr.m_petInfoList.get(
							m_delCharIdx - DEL_CHAR_FLAG).lv = 1;
					m_seafood.m_userMgr.m_shopMgr.m_petInfoList.get(
							m_delCharIdx - DEL_CHAR_FLAG).exp = 0;
					m_qtListPet = null;
					m_isPetEditMode = false;

					if( m_seafood.m_userMgr.m_floor == 2 ) m_seafood.m_userMgr.m_shopMgr.setMonkey();
				}
			}

			// Reached for every answer not rejected above, so a "no" also closes the popup and
			// drops the pending index.
			m_isEditPopAnimate = true;
			m_isEditPopup = false;

			m_delCharIdx = 0;

			return false;
		}
	};

	/**
	 * Click on a discharge button: stores id + DEL_CHAR_FLAG and asks for confirmation through
	 * m_iPopupBtn.
	 */
	IQtButton m_iEditmode = new IQtButton() {
		public boolean onButtonClicked(int nBtnId) {
			// Sound
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);

			m_isEditPopAnimate = true;
			// For a non-negative button id the stored value is always above zero, so the branch
			// below runs.
			m_delCharIdx = (short) (nBtnId + DEL_CHAR_FLAG);

			if (m_delCharIdx > 0) {
				String str = "";

				// Chef and waiter names come from the list's selected index; the pet name comes
				// from the button id, which holds the pet id.
				if (m_jobStatus == CHAR_CHEF_BTN) {
					ChefInfo chefInfo = m_myShop.m_chefList.get(m_qtListChef
							.getSelectedIdx());
					str = m_seafood.m_res.getString(R.string.charCostume_08, chefInfo.name);
				} else if (m_jobStatus == CHAR_WAITER_BTN) {
					CharInfo serverInfo = m_myShop.m_serverList
							.get(m_qtListWaiter.getSelectedIdx());
					str = m_seafood.m_res.getString(R.string.charCostume_08, serverInfo.name);
				} else if (m_jobStatus == CHAR_PET_BTN) {
					PetInfo petInfo = m_seafood.m_userMgr.m_shopMgr.m_petInfoList.get(nBtnId);
					str = m_seafood.m_res.getString(R.string.charCostume_09, petInfo.name);
				}

				m_seafood.showAlert(PopupManager.TYPE_YESNO, str, m_iPopupBtn);
			}

			return true;
		}
	};

	/**
	 * Category tab click. Only the clicked tab is marked open and awaiting its highlight, then the
	 * category's equip-able ids are rebuilt from storage items of the open character's type.
	 */
	IQtButton m_iCosCategory = new IQtButton() {
		public boolean onButtonClicked(int nBtnId) {
			// Sound
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);

			m_charShopSelected = nBtnId;

			for (int i = 0; i < m_isShopBtnOpen.length; i++) {
				m_isShopBtnOpen[i] = false;
				m_waitShopBtnAnimate[i] = false;
			}

			m_isShopBtnOpen[nBtnId] = true;
			m_waitShopBtnAnimate[nBtnId] = true;
			
			int jobIdx = getCharJob();
			int charType = getCharType();

			// Update Equip Able
			m_equipAbleList.get(m_charShopSelected).clear();
			// Chefs read the chef storage and waiters the waiter storage; updateEquipAble then
			// keeps only items of the current category.
			if (jobIdx == 0) {
				for (int i = 0; i < m_myStorageData.m_chefStorage.size(); i++) {
					StorageItemInfo sItem = m_myStorageData.m_chefStorage
							.get(i);
					if (sItem.m_charType == charType)
						updateEquipAble(sItem);
				}
			} else {
				for (int i = 0; i < m_myStorageData.m_waitStorage.size(); i++) {
					StorageItemInfo sItem = m_myStorageData.m_waitStorage.get(i);
					if (sItem.m_charType == charType)
						updateEquipAble(sItem);
				}
			}
			return false;
		}
	};

	/**
	 * Routes the three popup buttons to buyOrSell, equip and close; close(true) also plays the
	 * closing animation.
	 */
	IQtButton m_iPopup = new IQtButton() {
		public boolean onButtonClicked(int nBtnId) {
			// Sound
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);

			switch (nBtnId) {
			case BUY_OR_SELL_BTN: {
				buyOrSell();
				break;
			}
			case EQUIP_BTN: {
				equip();
				break;
			}
			case CLOSE_BTN: {
				close(true);
				break;
			}
			default:
				break;
			}

			return false;
		}
	};

	/**
	 * Tap on a costume locked by level. It only previews the item on the character by writing the
	 * matching m_viewCostume slot (or the stove index for chefs), and no popup opens.
	 */
	IQtButton m_iCosUnable = new IQtButton() {
		public boolean onButtonClicked(int nBtnId) {
			// Sound
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);

			switch (m_charShopSelected) {
			case SHOP_CAP:
				m_myShop.m_viewCostume[4] = nBtnId;
				break;
			case SHOP_HAIR:
				m_myShop.m_viewCostume[3] = nBtnId;
				break;
			case SHOP_BUST:
				m_myShop.m_viewCostume[1] = nBtnId;
				break;
			case SHOP_ACC2:
				if (m_jobStatus == CHAR_CHEF_BTN)
					m_selectedStove = nBtnId;
				else
					m_myShop.m_viewCostume[6] = nBtnId;
				break;
			case SHOP_FACE:
				m_myShop.m_viewCostume[2] = nBtnId;
				break;
			default:
				break;
			}

			// Clearing the open character's sprite, offset by 1000 for chefs and 10000 for
			// waiters, makes the preview redraw with the new view costume.
			if (m_jobStatus == CHAR_CHEF_BTN) {
				m_myShop.clearSpr(m_openCharIdx + 1000);
			} else if (m_jobStatus == CHAR_WAITER_BTN) {
				m_myShop.clearSpr(m_openCharIdx + 10000);
			}

			return false;
		}
	};

	// Item Click
	IQtButton m_iCosList = new IQtButton() {
		// Tap on a costume cell. It previews the item, records the cell and id, checks whether it
		// can be equipped, and opens the popup anchored above the cell.
		public boolean onButtonClicked(int nBtnId) {
			// Sound
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);

			int id = 0;

			// In the shop the cell index is the costume id; storage cells hold their id in the
			// list item.
			if (m_cosStatus == CHAR_SHOP_BTN)
				id = nBtnId;
			else
				id = getStorageItemId(nBtnId);

			switch (m_charShopSelected) {
			case SHOP_CAP:
				m_myShop.m_viewCostume[4] = id;
				break;
			case SHOP_HAIR:
				m_myShop.m_viewCostume[3] = id;
				break;
			case SHOP_BUST:
				m_myShop.m_viewCostume[1] = id;
				break;
			case SHOP_ACC2:
				if (m_jobStatus == CHAR_CHEF_BTN)
					m_selectedStove = id;
				else
					m_myShop.m_viewCostume[6] = id;
				break;
			case SHOP_FACE:
				m_myShop.m_viewCostume[2] = id;
				break;
			default:
				break;
			}

			if (m_jobStatus == CHAR_CHEF_BTN) {
				m_myShop.clearSpr(m_openCharIdx + 1000);
			} else if (m_jobStatus == CHAR_WAITER_BTN) {
				m_myShop.clearSpr(m_openCharIdx + 10000);
			}

			// Resetting the ratio before setting both flags starts the opening animation from the
			// beginning.
			m_popupRatio = 0;
			m_isShopPopAnimate = true;
			m_isShopPopup = true;
			m_selectedCosIdx = nBtnId;
			m_selectedCosId = id;
			m_isEquipAble = false;
			equipCheck();

			Rect rc = null;
			int btnIdx = 0;
			
			// Finds the tapped cell's rect. For a bottom-row cell it asks the column for its
			// second button; for example, index 5 reads column 2 and calls getBtnIdx(2, 1).
			int rest	 = m_selectedCosIdx % 2;
			int listIdx	 = m_selectedCosIdx / 2;
			
			if (m_cosStatus == CHAR_SHOP_BTN) {
				if( rest == 1 ) btnIdx = m_qtListCharShop[m_charShopSelected].getBtnIdx(listIdx,1);
				rc = m_qtListCharShop[m_charShopSelected].getQtItem(listIdx, btnIdx).getRect();
			} else {
				if( rest == 1 ) btnIdx = m_qtListStorage[m_charShopSelected].getBtnIdx(listIdx,1);
				rc = m_qtListStorage[m_charShopSelected].getQtItem(listIdx, btnIdx).getRect();
			}

			// The anchor rect loses 75 pixels at the bottom; the popup is drawn relative to its
			// left and top edges.
			m_selectedCosRect = new Rect(rc.left, rc.top, rc.right, rc.bottom - 75);

			return false;
		}
	};

	// Char Click
	IQtButton m_iCharList = new IQtButton() {
		// Tap on a character card. Chef ids are list indices and waiter ids are offset by 10000.
		// An index below the list size opens that character's shop, an index equal to it hires the
		// next character, and a larger index shows a message.
		public boolean onButtonClicked(int nBtnId) {
			// Sound
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);

			if (nBtnId < 10000) {
				if (!m_isChefEditMode) {
					if (nBtnId < m_myShop.m_chefList.size()) {
						m_popupMgr.setPopupHandler(this);
						m_myShop.clearSpr(nBtnId + 1000);
						shopOpenPro(nBtnId);
						// The staged costume and the preview costume start as separate copies, so
						// previews do not change what equip records.
						m_equipedCostume = m_myShop.m_chefList.get(m_openCharIdx)
								.copyCostume();
						m_myShop.m_viewCostume = m_equipedCostume.clone();
					} else {
						int idx = nBtnId;
						// Characters can only be hired in order; a card beyond the next free slot
						// gives an alert instead of opening the hire screen.
						if (idx > m_myShop.m_chefList.size()) {
							m_seafood.showAlert(PopupManager.TYPE_CONFIRM,
									m_seafood.m_res.getString(R.string.charCostume_10));
						} else {
							m_charHireInfo = m_chefHireList.get(idx);
							// checkGold only checks and shows the shortfall; it does not spend.
							// Hiring then nulls the list and hands control to CharHire.
							if (checkGold()) {
								m_qtListChef = null;
								m_bCharHire = true;
								if (m_charHire == null)
									m_charHire = new CharHire(m_seafood);
	
								m_charHire.Init(m_charHireInfo, CharHire.CHAR_TYPE_CHEF);
							}
						}
					}
				}
			} else {
				// Waiter card ids carry the 10000 offset, removed here before indexing the server
				// and hire lists.
				int idx = nBtnId - 10000;
				if (!m_isWaiterEditMode) {
					if (idx < m_myShop.m_serverList.size()) {
						m_myShop.clearSpr(idx + 10000);
						shopOpenPro(idx);
						m_equipedCostume = m_myShop.m_serverList.get(m_openCharIdx ).copyCostume();
						m_myShop.m_viewCostume = m_equipedCostume.clone();
					} else {
						if (idx > m_myShop.m_serverList.size()) {
							m_seafood.showAlert(
									PopupManager.TYPE_CONFIRM,
									m_seafood.m_res.getString(R.string.charCostume_10));
						} else {
							m_charHireInfo = m_waiterHireList.get(idx);
							if (checkGold()) {
								m_qtListWaiter = null;
								m_bCharHire = true;
								if (m_charHire == null)
									m_charHire = new CharHire(m_seafood);

								m_charHire.Init(m_charHireInfo, CharHire.CHAR_TYPE_SERVER);
							}
						}
					}
				}
			}
			return false;
		}
	};

	// Pet
	IQtButton m_iPetList = new IQtButton() {
		// Tap on a pet card outside edit mode. An owned pet does nothing; an unowned pet asks for
		// confirmation through m_iPopup2Btn.
		public boolean onButtonClicked(int nBtnId) {
			// Sound
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);

			if (!m_isPetEditMode) {
				PetInfo pet = m_seafood.m_userMgr.m_shopMgr.m_petInfoList.get(nBtnId);
				if (!pet.isGot) {
					m_selectedPetId = nBtnId;
					
					String str;
					// Floor 2 text also carries the bonus. Korean shows the formatted price, and
					// other languages show price2.
					if( m_seafood.m_userMgr.m_floor == 2 ) {
						if (m_seafood.m_lang.equals("ko")) {
							str = m_seafood.m_res.getString(R.string.charCostume_46, pet.name,
													pet.bonus, m_seafood.m_util.getDecimalFormat(pet.price));	
						}
						else {
							str = m_seafood.m_res.getString(R.string.charCostume_46, pet.name,
													pet.bonus, pet.price2);
						}
					}
					else {
						if (m_seafood.m_lang.equals("ko")) {
							str = m_seafood.m_res.getString(R.string.charCostume_11, pet.name,
													m_seafood.m_util.getDecimalFormat(pet.price));	
						}
						else {
							str = m_seafood.m_res.getString(R.string.charCostume_11, pet.name,
													pet.price2);
						}
					}
					
					m_seafood.showAlert(PopupManager.TYPE_YESNO, str, m_iPopup2Btn);
				}
			}

			return false;
		}
	};

	/**
	 * Confirmation of a pet purchase: button 0 sets the purchase flag, shows the spinner and
	 * starts preBuyPetTask with no argument.
	 */
	IQtButton m_iPopup2Btn = new IQtButton() {
		public boolean onButtonClicked(int nBtnId) {
			// Sound
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);

			if (nBtnId == 0) {
				MyShop.m_bPurchase = true;
				if (m_spinner == null)
					m_spinner = MiveVoSpinner.getInstance(m_seafood);
				m_spinner.showSpinner(m_seafood.m_res.getString(R.string.myshop_04));
				preBuyPetTask task = new preBuyPetTask();
				task.execute(new Void[] { null });
			}

			return false;
		}
	};
	
	/**
	 * Top bar currency buttons. Id 23 opens BuyGold with 0 and id 24 with 1, creating the BuyGold
	 * object once and reusing it.
	 */
	IQtButton m_iGoldBtn = new IQtButton() {
		public boolean onButtonClicked(int nBtnId) {
			// Sound
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);

			if (nBtnId == 23) {
				m_myShop.m_bBuyGold = true;
				if (m_myShop.m_buyGold == null)
					m_myShop.m_buyGold = new BuyGold(m_seafood);
				m_myShop.m_buyGold.Init(0);
			} else if (nBtnId == 24) {
				m_myShop.m_bBuyGold = true;
				if (m_myShop.m_buyGold == null)
					m_myShop.m_buyGold = new BuyGold(m_seafood);
				m_myShop.m_buyGold.Init(1);
			}

			return false;
		}
	};

	/**
	 * List item type that carries its pet, so the anonymous drawQtItem override in drawCharMenu
	 * can size the experience bar.
	 */
	class PetExpItem extends IQtItem {
		PetInfo m_pet;
	}

	// ------------------------------------------------------------------
	// Util

	void clearList() {
		// Drops all three menu lists and leaves every edit mode, so the next frame rebuilds the
		// visible tab.
		m_qtListPet = null;
		m_qtListWaiter = null;
		m_qtListChef = null;
		m_isChefEditMode = false;
		m_isWaiterEditMode = false;
		m_isPetEditMode = false;
	}

	/**
	 * Buys the selected costume in the shop or sells it from storage. The costume is looked up in
	 * one of four maps chosen by job and character type, then by category and id.
	 */
	void buyOrSell() {
		int jobIdx = getCharJob();
		int charType = getCharType();

		CostumeInfo cosItem = null;
		if (jobIdx == 0) {
			if (charType == 0) {
				cosItem = m_myShop.m_init.m_chef_m_cosInfoMap.get(m_charShopSelected).get(m_selectedCosId);
			} else {
				cosItem = m_myShop.m_init.m_chef_w_cosInfoMap.get(m_charShopSelected).get(m_selectedCosId);
			}
		} else {
			if (charType == 0) {
				cosItem = m_myShop.m_init.m_server_m_cosInfoMap.get(
						m_charShopSelected).get(m_selectedCosId);
			} else {
				cosItem = m_myShop.m_init.m_server_w_cosInfoMap.get(
						m_charShopSelected).get(m_selectedCosId);
			}
		}

		// Shop category -> costume slot
		int cosIdx = 0;
		// Category to costume slot; for example, SHOP_HAIR gives slot 3 and SHOP_ACC2 slot 6.
		switch (m_charShopSelected) {
		case SHOP_CAP:
			cosIdx = 4;
			break;
		case SHOP_HAIR:
			cosIdx = 3;
			break;
		case SHOP_BUST:
			cosIdx = 1;
			break;
		case SHOP_ACC2:
			cosIdx = 6;
			break;
		case SHOP_FACE:
			cosIdx = 2;
			break;
		default:
			break;
		}

		if (m_cosStatus == CHAR_SHOP_BTN) {
			// When the chef has myFood set, a stove must have the same type as the current cooking
			// table, whose type is found in category 3 by the table id. On a mismatch one of two
			// alerts is shown and nothing is bought.
			if (jobIdx == 0 && cosIdx == 6) {
				ChefInfo chef = m_myShop.m_chefList.get(m_openCharIdx);
				
				if( chef.myFood != null ) {
					int type;
					
					if (charType == 0) {
						type = m_myShop.m_init.m_chef_m_cosInfoMap.get(3).get(chef.cookingTable.id).m_type;
					} else {
						type = m_myShop.m_init.m_chef_w_cosInfoMap.get(3).get(chef.cookingTable.id).m_type;
					}
					
					if (cosItem.m_type != type) {
						if( type == 1 ) {
							m_seafood.showAlert(m_seafood.getString(R.string.charCostume_36));
						}
						else {
							m_seafood.showAlert(m_seafood.getString(R.string.charCostume_37));
						}
						
						return;
					}
				}
			}

			// Cash costumes cost gariby and ask for confirmation first; gold costumes are bought
			// at once.
			if (cosItem.m_isCash) {
				// Copied to a final local so the nested callback can read it.
				final int cost = cosItem.m_cost;
				m_seafood.showAlert(PopupManager.TYPE_YESNO, m_seafood.m_res.getString(
										R.string.charCostume_22, cost), new IQtButton() {
					public boolean onButtonClicked(int nBtnId) {
						switch (nBtnId) {
						case 0: { // Yes
							// If spending fails, the alert shows the shortfall, the cost minus
							// current gariby, and "yes" opens BuyGold with 1.
							if (m_myShop.spendGariby(cost)) {
								purchaseCostume(jobIdx, charType);
							} else {
								m_seafood.showAlert(
										PopupManager.TYPE_YESNO,
										m_seafood.m_res.getString(R.string.charCostume_23,
												cost - m_seafood.m_userMgr.m_userInfo.getGariby()),
										new IQtButton() {
											public boolean onButtonClicked(
													int nBtnId) {
												// Sound
												m_seafood.m_sound
														.PlayEffect(
																R.raw.main_sub,
																false);

												if (nBtnId == 0) {
													m_myShop.m_bBuyGold = true;
													if (m_myShop.m_buyGold == null)
														m_myShop.m_buyGold = new BuyGold(
																m_seafood);
													m_myShop.m_buyGold
															.Init(1);
												}

												return true;
											}
										});
							}
							break;
						}
						default:
							break;
						}

						return false;
					}
				});
			} else {
				// On a gold shortfall the alert shows the cost minus current gold, and "yes" opens
				// BuyGold with 0.
				if (m_myShop.spendGold(cosItem.m_cost)) {
					purchaseCostume(jobIdx, charType);
				} else {
					m_seafood.showAlert(PopupManager.TYPE_YESNO, m_seafood.m_res.getString(
												R.string.charCostume_24, cosItem.m_cost
												- m_seafood.m_userMgr.m_userInfo.getGold()),
												new IQtButton() {
										public boolean onButtonClicked(int nBtnId) {
											// Sound
											m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
	
											if (nBtnId == 0) {
												m_myShop.m_bBuyGold = true;
												if (m_myShop.m_buyGold == null)
													m_myShop.m_buyGold = new BuyGold(m_seafood);
												m_myShop.m_buyGold.Init(0);
											}
	
											return true;
										}
									});
				}
			}
		} else {
			// Selling: id 0, the empty entry, cannot be sold. addStorage with -1 lowers the
			// matching stack, removes it at zero, and returns true only if the item was found.
			if (m_selectedCosId != 0) {
				if (addStorage(jobIdx, charType, m_selectedCosId, -1, cosIdx)) {
					// Cash items sell for 50 gold per cost unit and gold items for a tenth,
					// truncated; for example, gold cost 250 pays 25 and cash cost 3 pays 150.
					if (cosItem.m_isCash) {
						m_myShop.earnGold(cosItem.m_cost * 50);
					} else {
						m_myShop.earnGold((int) (cosItem.m_cost * 0.1));
					}
					
					// Nulled so the storage list is rebuilt with the new counts on the next frame.
					m_qtListStorage[m_charShopSelected] = null;
				} else {
					m_seafood.showAlert(m_seafood.m_res.getString(R.string.charCostume_25));
				}
			} else {
				m_seafood.showAlert(m_seafood.m_res.getString(R.string.charCostume_26));
			}

			// Storage always closes the popup with animation, whether or not the sale went
			// through.
			close(true);
		}
	}

	/**
	 * Adds one copy to storage and then equips it, so equip's bookkeeping moves that copy from
	 * storage to the character before the badges are redrawn.
	 */
	void purchaseCostume(int jobIdx, int charType) {
		addStorage(jobIdx, charType, m_selectedCosId, 1);
		equip();
		updateBadge();
	}

	/**
	 * Equips the selected costume on the staged costume array, after the same stove type check as
	 * buyOrSell, then updates storage counts and closes the popup.
	 */
	void equip() {
		int jobIdx = getCharJob();
		int charType = getCharType();

		// Shop category -> costume slot
		int cosIdx = 0;
		switch (m_charShopSelected) {
		case SHOP_CAP:
			cosIdx = 4;
			break;
		case SHOP_HAIR:
			cosIdx = 3;
			break;
		case SHOP_BUST:
			cosIdx = 1;
			break;
		case SHOP_ACC2:
			cosIdx = 6;
			break;
		case SHOP_FACE:
			cosIdx = 2;
			break;
		default:
			break;
		}

		if (jobIdx == 0 && cosIdx == 6) {
			ChefInfo chef = m_myShop.m_chefList.get(m_openCharIdx);

			CostumeInfo cosItem = null;
			
			if (charType == 0) {
				cosItem = m_myShop.m_init.m_chef_m_cosInfoMap.get(m_charShopSelected).get(m_selectedCosId);
			} else {
				cosItem = m_myShop.m_init.m_chef_w_cosInfoMap.get(m_charShopSelected).get(m_selectedCosId);
			}

			// Here the table's type map is chosen from the chef's id, and the costume map from
			// getCharType.
			if( chef.myFood != null ) {
				int type0;
				
				if( chef.id.equals("01chef_m") ) {
					type0 = m_myShop.m_init.m_chef_m_cosInfoMap.get(3).get(chef.cookingTable.id).m_type;
				} else {
					type0 = m_myShop.m_init.m_chef_w_cosInfoMap.get(3).get(chef.cookingTable.id).m_type;
				}
				
				if( cosItem.m_type != type0 ) {
					if( type0 == 1 ) {
						m_seafood.showAlert(m_seafood.getString(R.string.charCostume_36));
					}
					else {
						m_seafood.showAlert(m_seafood.getString(R.string.charCostume_37));
					}
					
					return;
				}
			}
		}

		switch (m_charShopSelected) {
		case SHOP_CAP:
			m_equipedCostume[4] = m_selectedCosId;
			// Equipping cap id 1 completes the chef hat tutorial step.
			if( m_selectedCosId == 1 ) {
				m_seafood.m_tutorial.checkComplete(Tutorial.TYPE_CHEF_HAT);
			}
			break;
		case SHOP_HAIR:
			m_equipedCostume[3] = m_selectedCosId;
			break;
		case SHOP_BUST:
			m_equipedCostume[1] = m_selectedCosId;
			break;
		case SHOP_ACC2:
			// A chef stove also changes the cooking table's resource at once, using the
			// m_stoveDeco row for this floor.
			if (m_jobStatus == CHAR_CHEF_BTN)
				m_myShop.m_chefList.get(m_openCharIdx).cookingTable.res = m_stoveDeco[m_floor - 1][m_selectedCosId];
			m_equipedCostume[6] = m_selectedCosId;
			break;
		case SHOP_FACE:
			m_equipedCostume[2] = m_selectedCosId;
			break;
		default:
			break;
		}

		// In the shop, updateEquip does the storage bookkeeping and moves the marker. In storage,
		// the previously equipped item goes back to storage, and the new one leaves it and is
		// deleted at zero.
		if (m_cosStatus == CHAR_SHOP_BTN) {
			updateEquip();
			updateBadge();
		} else {
			m_qtListStorage[m_charShopSelected] = null;
			
			StorageItemInfo e_sItem = m_myStorageData.getItem(jobIdx, charType, m_charShopSelected, m_equipId[m_charShopSelected]);
			StorageItemInfo n_sItem = m_myStorageData.getItem(jobIdx, charType, m_charShopSelected, m_selectedCosId);

			// The old equipped id may have no storage entry yet, so one is created to receive it;
			// id 0 is never counted.
			if (e_sItem == null) {
				e_sItem = new StorageItemInfo(m_equipId[m_charShopSelected], charType, m_charShopSelected);
				if (jobIdx == 0)
					m_myStorageData.m_chefStorage.add(e_sItem);
				else
					m_myStorageData.m_waitStorage.add(e_sItem);
			}

			// Example: with id 3 equipped and id 5 held twice, id 3 gains one, id 5 keeps one, and
			// m_equipId becomes 5.
			if (e_sItem.m_id != 0)
				e_sItem.incCnt(1);

			if (n_sItem != null) {
				if (n_sItem.m_id != 0)
					n_sItem.incCnt(-1);
				if (n_sItem.m_id != 0 && n_sItem.getCnt() < 1)
					m_myStorageData.delItem(jobIdx, charType, m_charShopSelected, m_selectedCosId);
			}

			m_equipId[m_charShopSelected] = m_selectedCosId;
		}

		close(true);
	}

	/**
	 * Rebuilds the current category's equip-able ids from storage and hides the popup. popAnimate
	 * picks whether the closing animation plays; initListStorage passes false.
	 */
	void close(boolean popAnimate) {
		int jobIdx = getCharJob();
		int charType = getCharType();

		m_equipAbleList.get(m_charShopSelected).clear();

		// Update EquipAble
		if (jobIdx == 0) {
			for (int i = 0; i < m_myStorageData.m_chefStorage.size(); i++) {
				StorageItemInfo sItem = m_myStorageData.m_chefStorage.get(i);
				if (sItem.m_charType == charType)
					updateEquipAble(sItem);
			}
		} else {
			for (int i = 0; i < m_myStorageData.m_waitStorage.size(); i++) {
				StorageItemInfo sItem = m_myStorageData.m_waitStorage.get(i);
				if (sItem.m_charType == charType)
					updateEquipAble(sItem);
			}
		}

		m_popupRatio = 0;
		m_isShopPopAnimate = popAnimate;
		m_isShopPopup = false;
	}

	/**
	 * Checks that the player can pay for m_charHireInfo without spending. Below the hire's level
	 * the gariby requirement is checked, otherwise the gold requirement; on a shortfall it offers
	 * BuyGold and returns false.
	 */
	boolean checkGold() {
		boolean bresult = true;
		
		if (m_charHireInfo.m_level > m_seafood.m_userMgr.m_userInfo.getLevel()) {
			if (m_charHireInfo.m_gariby > m_seafood.m_userMgr.m_userInfo.getGariby()) {
				m_seafood.showAlert(PopupManager.TYPE_YESNO, m_seafood.m_res.getString(
										R.string.charCostume_23,
										m_charHireInfo.m_gariby
												- m_seafood.m_userMgr.m_userInfo
														.getGariby()),
										new IQtButton() {
											public boolean onButtonClicked(
													int nBtnId) {
												// Sound
												m_seafood.m_sound
														.PlayEffect(
																R.raw.main_sub,
																false);

												if (nBtnId == 0) {
													m_myShop.m_bBuyGold = true;
													if (m_myShop.m_buyGold == null)
														m_myShop.m_buyGold = new BuyGold(
																m_seafood);
													m_myShop.m_buyGold
															.Init(1);
												}

												return true;
											}
										});
				bresult = false;
			}
		} else {
			if (m_charHireInfo.m_gold > m_seafood.m_userMgr.m_userInfo.getGold()) {
				m_seafood.showAlert(PopupManager.TYPE_YESNO, m_seafood.m_res.getString(
										R.string.charCostume_24,
										m_charHireInfo.m_gold
												- m_seafood.m_userMgr.m_userInfo.getGold()),
										new IQtButton() {
											public boolean onButtonClicked(int nBtnId) {
												// Sound
												m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);

												if (nBtnId == 0) {
													m_myShop.m_bBuyGold = true;
													if (m_myShop.m_buyGold == null)
														m_myShop.m_buyGold = new BuyGold(m_seafood);
													m_myShop.m_buyGold.Init(0);
												}

												return true;
											}
										});
				bresult = false;
			}
		}
		
		return bresult;
	}

	// ------------------------------------------------------------------
	// Draw Component

	private void initButtons() {
		// ---------------------------------------
		// Common Button

		m_subCharCloseBtn = new QtButton(m_seafood, m_seafood.m_resource,
				new Point(0, 0), "01MD_MD_00X", CHAR_CLOSE_BTN, m_iCharUI);
		// Buttons are created at the origin; drawing sets their real positions each frame.
		m_subCharEditBtn = new QtButton(m_seafood, m_seafood.m_resource,
				new Point(0, 0), "03CHA_CHA_EDIT", CHAR_EDIT_BTN, m_iCharUI);

		// ---------------------------------------
		// Chef Button

		m_subCharChefBtn = new QtButton(m_seafood, m_seafood.m_resource,
				new Point(0, 0), "03CHA_CHA_TAP_DESEL", "03CHA_CHA_TAP_SEL",
				CHAR_CHEF_BTN, m_iCharUI);
		m_subCharWaiterBtn = new QtButton(m_seafood, m_seafood.m_resource,
				new Point(0, 0), "03CHA_CHA_TAP_DESEL", "03CHA_CHA_TAP_SEL",
				CHAR_WAITER_BTN, m_iCharUI);
		m_subCharPetBtn = new QtButton(m_seafood, m_seafood.m_resource,
				new Point(0, 0), "03CHA_CHA_TAP_DESEL", "03CHA_CHA_TAP_SEL",
				CHAR_PET_BTN, m_iCharUI);

		// ---------------------------------------
		// Char Button

		m_subCharShopBtn = new QtButton(m_seafood, m_seafood.m_resource,
				new Point(0, 0), "03CHA_CHA_TAP_DESEL", "03CHA_CHA_TAP_SEL",
				CHAR_SHOP_BTN, m_iCharUI);
		m_subCharStorageBtn = new QtButton(m_seafood, m_seafood.m_resource,
				new Point(0, 0), "03CHA_CHA_TAP_DESEL", "03CHA_CHA_TAP_SEL",
				CHAR_STORAGE_BTN, m_iCharUI);
		m_subCharBackBtn = new QtButton(m_seafood, m_seafood.m_resource,
				new Point(0, 0), "03CHA_CHA_ICON_BACK", CHAR_BACK_BTN,
				m_iCharUI);

		// ---------------------------------------
		// Shop Button

		for (int i = 0; i < m_shopMenuBtn.length; i++) {
			// Category buttons use the category index as id, so m_iCosCategory receives the
			// category directly.
			m_shopMenuBtn[i] = new QtButton(
					m_seafood,
					m_seafood.m_resource,
					new Point(0, 0),
					"02DECO_DECO_ICONBACK",
					i,
					m_iCosCategory,
					20);
		}

		for (int i = 0; i < m_cosPopupBtn.length; i++) {
			// Popup button ids 0 to 2 match BUY_OR_SELL_BTN, EQUIP_BTN and CLOSE_BTN; their images
			// are set each frame from the shop or storage array.
			m_cosPopupBtn[i] = new QtButton(m_seafood, m_seafood.m_resource,
					"03CHA_CHA_ICON_BACK", i, m_iPopup);
		}

		// ---------------------------------------
		// Buy Gold Button

		m_goldBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(
				194, 4), "01MD_MD_TOP_COIN", 23, m_iGoldBtn);
		// Both currency buttons get addTouchRect(10) on top of their image rect.
		m_goldBtn.addTouchRect(10);

		m_garibyBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(
				358, 4), "01MD_MD_TOP_CASH", 24, m_iGoldBtn);
		m_garibyBtn.addTouchRect(10);
	}

	/**
	 * Draws the costume screen: frame, currency bar, tabs, category buttons, character preview,
	 * the current category list, the stove preview and the popup.
	 */
	private void drawCharShop() {
		if (m_cosStatus > 0) {
			if (m_charBackSpr == null)
				m_charBackSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "03CHA_CHA_BACK", 0, 0);

			int px = 15;
			int py = 15;

			// The 830 by 510 frame is centered; on a 1280 by 720 screen it starts at (225, 105),
			// and contents are inset a further 15 pixels.
			int x = (Cappuccino.SCREEN_WIDTH - 830) / 2;
			int y = (Cappuccino.SCREEN_HEIGHT - 510) / 2;

			m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_charBackSpr, 1, x, y, 0);

			x += px;
			y += py;

			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "03CHA_CHA_TITLE", x + 309, y + 26);

			// Gold, gariby and close buttons are not repositioned here; they keep the rects last
			// set by drawCharMenu.
			m_goldBtn.draw();
			m_numMgr.drawNumber(17, x + 193, y + 39, m_seafood.m_userMgr.m_userInfo.getGold(), m_seafood.m_canvas);

			m_garibyBtn.draw();
			m_numMgr.drawNumber(17, x + 678, y + 39, m_seafood.m_userMgr.m_userInfo.getGariby(), m_seafood.m_canvas);

			m_subCharCloseBtn.draw();

			m_subCharBackBtn.setRect(x + 2, y + 2);
			m_subCharBackBtn.draw();
			// //////------------------------------------------------------

			m_subCharShopBtn.setRect(x + 90, y + 83);
			m_subCharShopBtn.draw();

			m_subCharStorageBtn.setRect(x + 181, y + 83);
			m_subCharStorageBtn.draw();

			if (m_cosStatus == CHAR_SHOP_BTN) {
				m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "03CHA_CHA_TAP_SEL", x + 90, y + 83);
				m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "03CHA_CHA_SHOP_SEL", x + 96, y + 96);
				m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "03CHA_CHA_STORAGE_DESEL", x + 183, y + 99);
			} else if (m_cosStatus == CHAR_STORAGE_BTN) {
				m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "03CHA_CHA_TAP_SEL", x + 181, y + 83);
				m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "03CHA_CHA_SHOP_DESEL", x + 96, y + 96);
				m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "03CHA_CHA_STORAGE_SEL", x + 183, y + 99);
			}

			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "03CHA_CHA_COS_BACK02", x + 64, y + 139);

			if (m_charCosBackSpr == null)
				m_charCosBackSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "03CHA_CHA_COS_BACK", 0, 0);
			m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_charCosBackSpr,
					1, x + 289, y + 139, 0, m_seafood.m_canvas);

			// shopMenuBtn draw
			int gap = 73;
			// A tab awaiting its highlight switches to the selected background once its press
			// animation has ended; every other tab shows the plain background.
			for (int i = 0; i < m_shopMenuBtn.length; i++) {
				if (m_waitShopBtnAnimate[i]) {
					if (!m_isShopBtnAnimate[i]) {
						m_shopMenuBtn[i].setImage(m_seafood.m_resource, "02DECO_DECO_ICONBACK02");
					}
				} else {
					m_shopMenuBtn[i].setImage(m_seafood.m_resource, "02DECO_DECO_ICONBACK");
				}
			}

			// Cap and ACC2 icons depend on whether a chef or a waiter is open.
			if (m_jobStatus == CHAR_CHEF_BTN) {
				m_shopIconArr[SHOP_CAP] = "03CHA_CHA_ICON_COS01_01";
				m_shopIconArr[SHOP_ACC2] = "03CHA_CHA_ICON_COS01_04";
			} else if (m_jobStatus == CHAR_WAITER_BTN) {
				m_shopIconArr[SHOP_CAP] = "03CHA_CHA_ICON_COS02_01";
				m_shopIconArr[SHOP_ACC2] = "03CHA_CHA_ICON_COS02_03";
			}

			// Category buttons are 73 pixels apart, so button 2 sits at x + 447.
			int dx[] = new int[TOTAL_COSTUME_CNT];
			for (int i = 0; i < dx.length; i++) {
				dx[i] = x + 301 + gap * i;
			}
			int dy = y + 97;

			for (int i = 0; i < m_shopMenuBtn.length; i++) {
				m_shopMenuBtn[i].setRect(dx[i], dy);
				// A pressed tab draws its icon 20 pixels higher until the release sets its move-up
				// flag, which ends the animation.
				m_shopMenuBtn[i].draw(m_isShopBtnAnimate[i]);
				if (m_isShopBtnAnimate[i]) {
					m_seafood.m_sprite.DrawImage(m_seafood.m_resource,
							m_shopIconArr[i], dx[i], dy - 20, 0);
					if (m_isShopBtnMoveUp[i]) {
						m_isShopBtnAnimate[i] = false;
					}
				} else {
					m_seafood.m_sprite.DrawImage(m_seafood.m_resource, m_shopIconArr[i], dx[i], dy, 0);
				}
			}

			// Char
			CSprite[] sprites = null;
			// Job and type of the previewed character; the popup uses them to look up the costume
			// name.
			int selectedJob = 0;
			int selectedType = 0;
			Bitmap backImg = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_COS_BACK02");
			
			// The preview processes and draws the open character's stand_f sprite layers, with the
			// name centered over the portrait panel.
			if (m_jobStatus == CHAR_CHEF_BTN) {
				ChefInfo chefInfo = m_myShop.m_chefList.get(m_openCharIdx);
				int[] cIdx = m_myShop.getCostumeInfoIdx("chef", chefInfo.id, "stand_f");
				m_myShop.m_chefList.get(m_openCharIdx).cSprites[cIdx[2]]
						.proCharSpr();
				sprites = m_myShop.m_chefList.get(m_openCharIdx).cSprites[cIdx[2]].m_sprites;

				if (chefInfo.id.equals("02chef_w")) {
					selectedType = 1;
				}

				m_seafood.m_graphics.drawBorderedString(x + 64 + backImg.getWidth() / 2, y + 169,
						chefInfo.name, m_seafood.m_canvas, Color.rgb(205, 205,205),
						Color.rgb(75, 75, 75), 22, Paint.Align.CENTER);
			} else if (m_jobStatus == CHAR_WAITER_BTN) {
				selectedJob = 1;

				CharInfo serverInfo = m_myShop.m_serverList.get(m_openCharIdx);
				int[] cIdx = m_myShop.getCostumeInfoIdx("server", serverInfo.id, "stand_f");
				m_myShop.m_serverList.get(m_openCharIdx).cSprites[cIdx[2]]
						.proCharSpr();
				CSprite[] tempSpr = m_myShop.m_serverList.get(m_openCharIdx).cSprites[cIdx[2]].m_sprites;
				if (serverInfo.id.equals("02server_w")) {
					selectedType = 1;
				}

				// cSprite array remove end sprite
				if (m_charShopSelected == 3) {
					// Example: five waiter layers give four drawn sprites in every category but 3.
					sprites = new CSprite[tempSpr.length];
				} else {
					sprites = new CSprite[tempSpr.length - 1];
				}
				for (int i = 0; i < sprites.length; i++) {
					sprites[i] = tempSpr[i];
				}

				m_seafood.m_graphics.drawBorderedString(x + 64 + backImg.getWidth() / 2, y + 169,
						serverInfo.name, m_seafood.m_canvas, Color.rgb(205, 205, 205), 
						Color.rgb(75, 75, 75), 22, Paint.Align.CENTER);
			}
			// sprites is only set for the chef and waiter tabs, which are the only tabs that open
			// the shop.
			for (int i = 0; i < sprites.length; i++) {
				m_seafood.m_sprite.DrawSprite(m_seafood.m_resource, sprites[i], x + 64 + 110, y + 139 + 211,
						0, m_seafood.m_canvas, 1, 0);
			}
			// /////------------------------------------------------------------------

			if (m_cosStatus == CHAR_SHOP_BTN) {
				// The list for the current category is built on first use with that category's
				// body part name and then kept until something nulls it.
				switch (m_charShopSelected) {
				case SHOP_CAP:
					if (m_qtListCharShop[m_charShopSelected] == null)
						initListCharShop(x, y, "05cap");
					break;

				case SHOP_HAIR:
					if (m_qtListCharShop[m_charShopSelected] == null)
						initListCharShop(x, y, "04hair");
					break;

				case SHOP_BUST:
					if (m_qtListCharShop[m_charShopSelected] == null)
						initListCharShop(x, y, "02bust");
					break;

				case SHOP_ACC2:
					if (m_qtListCharShop[m_charShopSelected] == null)
						initListCharShop(x, y, "07acc2");
					break;

				case SHOP_FACE:
					if (m_qtListCharShop[m_charShopSelected] == null)
						initListCharShop(x, y, "03face");
					break;
				default:
					break;
				}

				m_qtListCharShop[m_charShopSelected].draw(m_seafood.m_canvas);
			} else {
				switch (m_charShopSelected) {
				case SHOP_CAP:
					if (m_qtListStorage[m_charShopSelected] == null)
						initListStorage(x, y, "05cap");
					break;

				case SHOP_HAIR:
					if (m_qtListStorage[m_charShopSelected] == null)
						initListStorage(x, y, "04hair");
					break;

				case SHOP_BUST:
					if (m_qtListStorage[m_charShopSelected] == null)
						initListStorage(x, y, "02bust");
					break;

				case SHOP_ACC2:
					if (m_qtListStorage[m_charShopSelected] == null)
						initListStorage(x, y, "07acc2");
					break;

				case SHOP_FACE:
					if (m_qtListStorage[m_charShopSelected] == null)
						initListStorage(x, y, "03face");
					break;
				default:
					break;
				}

				m_qtListStorage[m_charShopSelected].draw(m_seafood.m_canvas);
			}

			// For a chef in the ACC2 category the chosen stove is drawn over the preview.
			if (m_jobStatus == CHAR_CHEF_BTN && m_charShopSelected == SHOP_ACC2) {
				m_seafood.m_sprite.DrawImage(m_seafood.m_resource, m_stoveImg[m_floor - 1][m_selectedStove], x + 84, y + 310);
			}

			// The popup first animates up from the selected cell, then draws its background, the
			// three buttons and the costume name at fixed offsets from the anchor rect.
			if (m_isShopPopup) {
				Bitmap bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_POPUP_BACK");

				if (m_isShopPopAnimate) {
					m_popupRatio = m_popupMgr.drawPopupAnimate(bitmap, m_popupRatio, true,
									PopupManager.POP_FROM_BOTTOM, m_selectedCosRect, m_seafood.m_canvas);

					if (m_popupRatio == 0)
						m_isShopPopAnimate = false;
				} else {
					// Buttons are 74 pixels apart from left - 60; with an anchor left of 400 they
					// sit at 340, 414 and 488.
					int posX = m_selectedCosRect.left - 60;
					m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "03CHA_CHA_POPUP_BACK", 
												m_selectedCosRect.left - 80,
												m_selectedCosRect.top - 159);

					String name = "";

					if (selectedJob == 0) {
						if (selectedType == 0)
							name = m_myShop.m_init.m_chef_m_cosInfoMap
									.get(m_charShopSelected).get(m_selectedCosId).m_name;
						else
							name = m_myShop.m_init.m_chef_w_cosInfoMap
									.get(m_charShopSelected).get(m_selectedCosId).m_name;
					} else {
						if (selectedType == 0)
							name = m_myShop.m_init.m_server_m_cosInfoMap
									.get(m_charShopSelected).get(m_selectedCosId).m_name;
						else
							name = m_myShop.m_init.m_server_w_cosInfoMap
									.get(m_charShopSelected).get(m_selectedCosId).m_name;
					}

					for (int i = 0; i < m_cosPopupBtn.length; i++) {

						// When the costume cannot be equipped, a disabled image is drawn instead
						// of the equip button, and handleTouchEvent skips that button too.
						if (i == EQUIP_BTN && !m_isEquipAble) {
							m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "03CHA_CHA_POPUP_EQUIP_N", 
														 posX + 74 * i,
														 m_selectedCosRect.top - 96);
						} else {
							m_cosPopupBtn[i].setRect(posX + 74 * i,
													 m_selectedCosRect.top - 96);

							if (m_cosStatus == CHAR_SHOP_BTN) {
								m_cosPopupBtn[i].setImage(m_seafood.m_resource,
										m_cosShopPopStr[i]);
							} else {
								m_cosPopupBtn[i].setImage(m_seafood.m_resource,
										m_cosStoragePopStr[i]);
							}

							m_cosPopupBtn[i].draw();
						}
					}

					m_seafood.m_graphics.drawBorderedString(m_selectedCosRect.left + 50,
								m_selectedCosRect.top - 111, name,m_seafood.m_canvas,
								Color.rgb(205, 205, 205),Color.rgb(75, 75, 75),
								22, Paint.Align.CENTER);
				}
			} else {
				// After the popup closes, its closing animation runs here until the ratio returns
				// to 0.
				if (m_isShopPopAnimate) {
					Bitmap bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource,
							"03CHA_CHA_POPUP_BACK");
					m_popupRatio = m_popupMgr.drawPopupAnimate(bitmap, m_popupRatio,
							false, PopupManager.POP_FROM_BOTTOM,
							m_selectedCosRect, m_seafood.m_canvas);

					if (m_popupRatio == 0) {
						m_isShopPopAnimate = false;
					}
				}
			}
		}
	}

	// ------------------------------------------------------------------------

	private void initListStorage(int x, int y, String body) {
		// Builds the storage list for the current category. Cells are, in order, the empty entry,
		// the equipped item if any, and then the other stored items of this type and category. It
		// then places the equip marker and refreshes the equip-able ids.
		boolean isHair = body.equals("04hair");
		m_qtListStorage[m_charShopSelected] = new QtList(m_seafood, m_seafood.m_resource);
		// Same layout as the shop list, so cell coordinates and the 115-pixel row offset match.
		m_qtListStorage[m_charShopSelected].setLayout(x + 308, y + 183, 412, 264, 99, 224, 5);
		m_qtListStorage[m_charShopSelected].showPage(true);
		m_qtListStorage[m_charShopSelected].setFadeColor(QtList.FADE_COLOR_WHITE);

		int cnt = 0;
		int[] idx = null;
		int bodyPart = 0;
		int ax = 0;
		int ay = 0;
		int jobIdx = 0;
		int charType = 0;

		Bitmap equipImg = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_ICON_EQUIP");

		if (m_jobStatus == CHAR_CHEF_BTN) {
			ChefInfo chefInfo = m_myShop.m_chefList.get(m_openCharIdx);
			idx = m_myShop.getCostumeInfoIdx("chef", chefInfo.id,"stand_f");
			bodyPart = m_myShop.getCharPartsIdx("chef", body);
			// For chefs, the stove list starts on the equipped stove.
			if (m_charShopSelected == SHOP_ACC2)
				m_selectedStove = m_equipedCostume[bodyPart];

			// Offsets per character id, used only to place hair images over the face picture.
			if (chefInfo.id.equals("01chef_m")) {
				ax = 12;
				ay = 1;
			} else if (chefInfo.id.equals("02chef_w")) {
				ax = 17;
				ay = 14;
				charType = 1;
			}
		} else if (m_jobStatus == CHAR_WAITER_BTN) {
			jobIdx = 1;

			CharInfo serverInfo = m_myShop.m_serverList.get(m_openCharIdx);
			idx = m_myShop.getCostumeInfoIdx("server", serverInfo.id, "stand_f");
			bodyPart = m_myShop.getCharPartsIdx("server", body);
			if (serverInfo.id.equals("01server_m")) {
				ax = 17;
				ay = 8;
			} else if (serverInfo.id.equals("02server_w")) {
				ax = 16;
				ay = 15;
				charType = 1;
			}
		}
		
		// Stove items are stored with type 0 for every character, matching getCharType.
		if (m_charShopSelected == SHOP_ACC2) charType = 0;
		
		StorageItemInfo dItem = new StorageItemInfo(
								0, charType, m_selectedCosIdx);

		addStorageItem(idx, bodyPart, ax, ay, isHair,
				jobIdx, charType, dItem, cnt);
		cnt++;

		// The equipped item gets cell 1. A temporary entry is made when it is not in storage, and
		// its badge only shows when its count is at least 1.
		if (m_equipedCostume[bodyPart] != 0) {
			StorageItemInfo sItem = m_myStorageData.getItem(
					jobIdx, charType, m_charShopSelected, m_equipedCostume[bodyPart]);
	
			if (sItem == null)
				sItem = new StorageItemInfo(m_equipedCostume[bodyPart], charType, m_charShopSelected);
			addStorageItem(idx, bodyPart, ax, ay, isHair,
					jobIdx, charType, sItem, cnt);
			addBadge(sItem, cnt);
			cnt++;
			m_equipId[m_charShopSelected] = sItem.m_id;
		} else {
			m_equipId[m_charShopSelected] = 0;
		}

		if (jobIdx == 0) {
			for (int i = 0; i < m_myStorageData.m_chefStorage.size(); i++) {
				StorageItemInfo sItem = m_myStorageData.m_chefStorage.get(i);
				// The empty entry and the equipped id are excluded here because they were already
				// added above.
				if (sItem.m_charType == charType && sItem.m_category == m_charShopSelected && sItem.m_id != 0 && sItem.m_id != m_equipedCostume[bodyPart]) {
					addStorageItem(idx, bodyPart, ax, ay, isHair,
							jobIdx, charType, sItem, cnt);
					if (sItem.getCnt() > 0) {
						addBadge(sItem, cnt);
					}
					cnt++;
				}
			}
		} else {
			for (int i = 0; i < m_myStorageData.m_waitStorage.size(); i++) {
				StorageItemInfo sItem = m_myStorageData.m_waitStorage.get(i);
				if (sItem.m_charType == charType && sItem.m_category == m_charShopSelected && sItem.m_id != 0 && sItem.m_id != m_equipedCostume[bodyPart]) {
					addStorageItem(idx, bodyPart, ax, ay, isHair,
							jobIdx, charType, sItem, cnt);
					if (sItem.getCnt() > 0) {
						addBadge(sItem, cnt);
					}
					cnt++;
				}
			}
		}

		// The marker goes on cell 0 when nothing is equipped and on cell 1 otherwise; m_equipId is
		// then reset to the equipped costume id.
		m_shop_equipIdx[m_charShopSelected] = m_equipId[m_charShopSelected] == 0 ? 0 : 1;
		m_equipId[m_charShopSelected] = m_equipedCostume[bodyPart];
		QtList.QtItem qtItem = null;
		// An even cell puts the marker in the top row at y 51 and an odd cell in the bottom row at
		// y 166, always in column index / 2.
		if (m_shop_equipIdx[m_charShopSelected] % 2 == 0) {
			qtItem = new QtList.QtItem(65, 51, equipImg);
		} else {
			qtItem = new QtList.QtItem(65, 166, equipImg);
		}

		qtItem.setKey(EQUIP_KEY);
		m_qtListStorage[m_charShopSelected].addItemList(
				m_shop_equipIdx[m_charShopSelected] / 2, qtItem);
		
		// Refreshes the equip-able ids without playing the popup's closing animation.
		close(false);
	}

	/**
	 * Adds a count badge over storage cell cnt only when the item's count is at least 1. Odd cells
	 * sit 115 pixels lower, and two-digit counts shift the number to x 15 instead of 10.
	 */
	private void addBadge(StorageItemInfo sItem, int cnt) {
		if (sItem.getCnt() >= 1) {
			int dy = 0;
			if (cnt % 2 == 1) {
				dy = 115;
			}
			Bitmap badgeImg = m_seafood.m_sprite.getImage(m_seafood.m_resource,
					"03CHA_CHA_ICON_ACCRUE");
			QtList.QtItem badgeItem = new QtList.QtItem(73,dy - 4, badgeImg);
			badgeItem.setKey(BADGE_KEY);

			m_qtListStorage[m_charShopSelected].addItemList(cnt / 2, badgeItem);
			
			QtList.QtNumberItem numberItem = null;
			if (sItem.getCnt() > 9) {
				numberItem = new QtList.QtNumberItem(17, 15, 8,
						sItem.getCnt());
			} else {
				numberItem = new QtList.QtNumberItem(17, 10, 8,
						sItem.getCnt());
			}
			QtList.QtItem badgeItem1 = new QtList.QtItem(73, dy - 4, numberItem);
			badgeItem1.setKey(BADGE_KEY);
			m_qtListStorage[m_charShopSelected].addItemList(cnt / 2, badgeItem1);
		}
	}
	
	/**
	 * Adds one storage cell. An even cnt starts a new column and an odd cnt joins the previous
	 * column 115 pixels lower, so cnt 3 is column 1, bottom row. The button id is the cell index,
	 * while the item stores the costume id read back by getStorageItemId.
	 */
	private void addStorageItem(int[] idx, int bodyPart, int ax, int ay, boolean isHair,
			int jobIdx, int charType, StorageItemInfo sItem, int cnt) {
		int dy = 0;
		List<QtList.QtItem> item = null;
		if (cnt % 2 == 0) {
			item = new ArrayList<QtList.QtItem>();
			m_qtListStorage[m_charShopSelected].add(item);
		} else {
			item = m_qtListStorage[m_charShopSelected].get(cnt / 2);
			dy = 115;
		}

		CostumeInfo cosItem = null;

		if (jobIdx == 0) {
			if (charType == 0) {
				cosItem = m_myShop.m_init.m_chef_m_cosInfoMap.get(m_charShopSelected).get(sItem.m_id);
			} else {
				cosItem = m_myShop.m_init.m_chef_w_cosInfoMap.get(m_charShopSelected).get(sItem.m_id);
			}
		} else {
			if (charType == 0) {
				cosItem = m_myShop.m_init.m_server_m_cosInfoMap.get(
						m_charShopSelected).get(sItem.m_id);
			} else {
				cosItem = m_myShop.m_init.m_server_w_cosInfoMap.get(
						m_charShopSelected).get(sItem.m_id);
			}
		}

		QtButton backBtn = null;
		if (cosItem.m_gend == 0) {
			backBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0),
					"03CHA_CHA_COS_BACK03", cnt, m_iCosList);
		} else if (cosItem.m_gend == 1) {
			backBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0),
					"03CHA_CHA_COS_BACK04", cnt, m_iCosList);
		} else {
			backBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0),
					"03CHA_CHA_COS_BACK05", cnt, m_iCosList);
		}

		item.add(new QtList.QtItem(sItem.m_id, 0, dy, backBtn));

		int mx = 0;
		int my = 0;
		Bitmap image = null;

		// Chef stoves use the stove image; other parts use the costume draw table for this
		// character and body part, indexed by costume id.
		if (jobIdx == 0 && m_charShopSelected == SHOP_ACC2) {
			image = m_seafood.m_sprite.getImage(m_seafood.m_resource, m_stoveImg[m_floor - 1][sItem.m_id]);
		} else {
			mx = m_seafood.m_resource.m_costumeDraw[idx[0]][idx[1]][idx[2]][bodyPart].m_x[sItem.m_id];
			my = m_seafood.m_resource.m_costumeDraw[idx[0]][idx[1]][idx[2]][bodyPart].m_y[sItem.m_id];

			String source = m_seafood.m_resource.m_costumeDraw[idx[0]][idx[1]][idx[2]][bodyPart].m_source[sItem.m_id][0];
			image = m_seafood.m_sprite.getImage(m_seafood.m_resource, source);
		}

		Rect rc = null;

		// Hair is drawn over a face picture at its table offsets and clipped to the button inset
		// by 2 pixels. Other parts are centered in the button with offsets ignored; a 40-pixel
		// image in a 99-pixel button starts at x 29.
		if (isHair) {
			Bitmap faceImg = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_COS_FACE");
			item.add(new QtList.QtItem(0, dy, faceImg));
			rc = new Rect(2, dy + 2, backBtn.getWidth() - 2, backBtn.getHeight()
					- 2 + dy);
		} else {
			int backWidth = backBtn.getRect().right - backBtn.getRect().left;
			int backHeight = backBtn.getRect().bottom - backBtn.getRect().top;
			ax = backWidth / 2 - image.getWidth() / 2;
			ay = backHeight / 2 - image.getHeight() / 2;
			mx = 0;
			my = 0;
		}

		item.add(new QtList.QtItem(ax + mx, ay + my + dy, image, rc));

		// Priced items show their sell value, computed the same way as in buyOrSell.
		if (cosItem.m_cost > 0) {

			int sell_gold = (int) (cosItem.m_isCash ? 
									cosItem.m_cost * 50 : 
									cosItem.m_cost * 0.1);

			Bitmap goldBar = m_seafood.m_sprite.getImage(m_seafood.m_resource,
					"03CHA_CHA_ICON_COINBAR");

			item.add(new QtList.QtItem(3, dy + 77, goldBar));
			QtList.QtNumberItem numberItem = 
					new QtList.QtNumberItem(17,
							goldBar.getWidth() - 17,
							6, sell_gold);
			item.add(new QtList.QtItem(3, dy + 77, numberItem));
		} else {
			Bitmap goldBar;
			// The first cell of category 0 shows the remove image instead of the free label.
			if (m_charShopSelected == 0 && cnt == 0) {
				goldBar = m_seafood.m_sprite.getImage(m_seafood.m_resource,
						"03CHA_CHA_COS_REMOVE");
				item.add(new QtList.QtItem(0, 0, goldBar));
			} else {
				goldBar = m_seafood.m_sprite.getImage(m_seafood.m_resource,
						"03CHA_CHA_ICON_FREE");
				item.add(new QtList.QtItem(29, dy + 79, goldBar));
			}
		}

		// Costumes with an SP value show it in the cell's top left corner.
		if (cosItem.m_sp > 0) {
			Bitmap spImg = m_seafood.m_sprite.getImage(m_seafood.m_resource, "02DECO_DECO_SP");
			item.add(new QtList.QtItem(2, dy + 2, spImg));
			QtList.QtNumberItem numberItem = new QtList.QtNumberItem(17,
					spImg.getWidth() - 17, 6, cosItem.m_sp);
			item.add(new QtList.QtItem(2, dy + 2, numberItem));
		}
	}

	// ------------------------------------------------------------------------

	private void initListCharShop(int x, int y, String body) {
		// Builds the shop list for the current category with one cell per costume id, so a cell
		// index always equals the costume id. It then places the equip marker and count badges.
		boolean isHair = body.equals("04hair");

		m_qtListCharShop[m_charShopSelected] = new QtList(m_seafood,
				m_seafood.m_resource);
		m_qtListCharShop[m_charShopSelected].setLayout(x + 308, y + 183, 412, 264, 99, 224, 5);
		m_qtListCharShop[m_charShopSelected].showPage(true);
		m_qtListCharShop[m_charShopSelected].setFadeColor(QtList.FADE_COLOR_WHITE);

		int itemCnt = 0;
		int[] idx = null;
		int bodyPart = 0;
		int ax = 0;
		int ay = 0;
		int jobIdx = 0;
		int charType = 0;

		if (m_jobStatus == CHAR_CHEF_BTN) {
			ChefInfo chefInfo = m_myShop.m_chefList.get(m_openCharIdx);
			idx = m_myShop.getCostumeInfoIdx("chef", chefInfo.id, "stand_f");
			bodyPart = m_myShop.getCharPartsIdx("chef", body);
			if (m_charShopSelected == SHOP_ACC2)
				m_selectedStove = m_equipedCostume[bodyPart];
			
			// Chef stoves take their count from category 3 of the male chef map. Otherwise idx[1]
			// == 0 picks the m map and any other value the w map.
			if (m_charShopSelected == SHOP_ACC2)
				itemCnt = m_myShop.m_init.m_chef_m_cosInfoMap.get(3).size();
			else if (idx[1] == 0)
				itemCnt = m_myShop.m_init.m_chef_m_cosInfoMap.get(m_charShopSelected).size();
			else
				itemCnt = m_myShop.m_init.m_chef_w_cosInfoMap.get(m_charShopSelected).size();

			if (chefInfo.id.equals("01chef_m")) {
				ax = 12;
				ay = 1;
			} else if (chefInfo.id.equals("02chef_w")) {
				ax = 17;
				ay = 14;
				charType = 1;
			}
		} else if (m_jobStatus == CHAR_WAITER_BTN) {
			jobIdx = 1;

			CharInfo serverInfo = m_myShop.m_serverList.get(m_openCharIdx);
			idx = m_myShop.getCostumeInfoIdx("server", serverInfo.id, "stand_f");
			bodyPart = m_myShop.getCharPartsIdx("server", body);

			if (m_charShopSelected == SHOP_ACC2) {
				itemCnt = m_myShop.m_init.m_server_m_cosInfoMap.get(3).size();
			} else if (idx[1] == 0) {
				itemCnt = m_myShop.m_init.m_server_m_cosInfoMap.get(m_charShopSelected).size();
			} else {
				itemCnt = m_myShop.m_init.m_server_w_cosInfoMap.get(m_charShopSelected).size();
			}

			if (serverInfo.id.equals("01server_m")) {
				ax = 17;
				ay = 8;
			} else if (serverInfo.id.equals("02server_w")) {
				ax = 16;
				ay = 15;
				charType = 1;
			}
		}

		// Because ids equal cells, the marker cell is simply the equipped costume id.
		m_shop_equipIdx[m_charShopSelected] = m_equipedCostume[bodyPart];
		m_equipId[m_charShopSelected] = m_equipedCostume[bodyPart];
		if (m_charShopSelected == SHOP_ACC2) charType = 0;
		// Each call adds one cell; cells 0 and 1 share column 0, and so on.
		for (int i = 0; i < itemCnt; i++) {
			addShopItem(idx, bodyPart, ax, ay, isHair, jobIdx, charType, i);
		}

		Bitmap equipImg = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_ICON_EQUIP");
		
		// An even id puts the marker in the top row and an odd id in the bottom row of column id /
		// 2.
		int rest = m_shop_equipIdx[m_charShopSelected] % 2;
		QtList.QtItem qtItem = null;
		if (rest == 0) {
			qtItem = new QtList.QtItem(65, 51, equipImg);
		} else {
			qtItem = new QtList.QtItem(65, 166, equipImg);
		}

		qtItem.setKey(EQUIP_KEY);
		m_qtListCharShop[m_charShopSelected].addItemList(
				m_shop_equipIdx[m_charShopSelected] / 2, qtItem);

		// Badges and the equip-able ids for this category come from updateBadge.
		updateBadge();
	}

	/**
	 * Adds shop cell cnt for the costume with id cnt. When its level is above the player's, the
	 * cell uses the _P background, the m_iCosUnable handler and a lock overlay showing the
	 * required level.
	 */
	private void addShopItem(int[] idx, int bodyPart, int ax, int ay, boolean isHair,
			int jobIdx, int charType, int cnt) {
		int dy = 0;
		List<QtList.QtItem> item = null;
		if (cnt % 2 == 0) {
			item = new ArrayList<QtList.QtItem>();
			m_qtListCharShop[m_charShopSelected].add(item);
		} else {
			item = m_qtListCharShop[m_charShopSelected].get(cnt / 2);
			dy = 115;
		}

		CostumeInfo cosItem = null;

		if (jobIdx == 0) {
			if (charType == 0) {
				cosItem = m_myShop.m_init.m_chef_m_cosInfoMap.get(m_charShopSelected).get(cnt);
			} else {
				cosItem = m_myShop.m_init.m_chef_w_cosInfoMap.get(m_charShopSelected).get(cnt);
			}
		} else {
			if (charType == 0) {
				cosItem = m_myShop.m_init.m_server_m_cosInfoMap.get(m_charShopSelected).get(cnt);
			} else {
				cosItem = m_myShop.m_init.m_server_w_cosInfoMap.get(m_charShopSelected).get(cnt);
			}
		}

		QtButton backBtn = null;
		if (cosItem.m_lv > m_seafood.m_userMgr.m_userInfo.getLevel()) {
			if (cosItem.m_gend == 0) {
				backBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0),
						"03CHA_CHA_COS_BACK03_P", cnt, m_iCosUnable);
			} else if (cosItem.m_gend == 1) {
				backBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0),
						"03CHA_CHA_COS_BACK04_P", cnt, m_iCosUnable);
			} else {
				backBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0),
						"03CHA_CHA_COS_BACK05_P", cnt, m_iCosUnable);
			}
		} else {
			if (cosItem.m_gend == 0) {
				backBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0),
						"03CHA_CHA_COS_BACK03", cnt, m_iCosList);
			} else if (cosItem.m_gend == 1) {
				backBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0),
						"03CHA_CHA_COS_BACK04", cnt, m_iCosList);
			} else {
				backBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0),
						"03CHA_CHA_COS_BACK05", cnt, m_iCosList);
			}
		}

		// The background button is always the cell's first item, which the tap handlers rely on
		// when they look up buttons by column.
		item.add(new QtList.QtItem(0, dy, backBtn));

		int mx = 0;
		int my = 0;
		Bitmap image = null;

		if (jobIdx == 0 && m_charShopSelected == SHOP_ACC2) {
			image = m_seafood.m_sprite.getImage(m_seafood.m_resource, m_stoveImg[m_floor - 1][cnt]);
		} else {
			mx = m_seafood.m_resource.m_costumeDraw[idx[0]][idx[1]][idx[2]][bodyPart].m_x[cnt];
			my = m_seafood.m_resource.m_costumeDraw[idx[0]][idx[1]][idx[2]][bodyPart].m_y[cnt];

			String source = m_seafood.m_resource.m_costumeDraw[idx[0]][idx[1]][idx[2]][bodyPart].m_source[cnt][0];
			image = m_seafood.m_sprite.getImage(m_seafood.m_resource, source);
		}

		Rect rc = null;

		if (isHair) {
			Bitmap faceImg = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_COS_FACE");
			item.add(new QtList.QtItem(0, dy, faceImg));
			rc = new Rect(2, dy + 2, backBtn.getWidth() - 2, backBtn.getHeight() - 2 + dy);
		} else {
			int backWidth = backBtn.getRect().right - backBtn.getRect().left;
			int backHeight = backBtn.getRect().bottom - backBtn.getRect().top;
			ax = backWidth / 2 - image.getWidth() / 2;
			ay = backHeight / 2 - image.getHeight() / 2;
			mx = 0;
			my = 0;
		}

		item.add(new QtList.QtItem(ax + mx, ay + my + dy, image, rc));

		Bitmap goldBar;
		// Cash costumes show a cash bar at x 11, gold costumes a coin bar at x 3, both with the
		// cost on top.
		if (cosItem.m_cost > 0) {
			int gx;

			if (cosItem.m_isCash) {
				gx = 11;
				goldBar = m_seafood.m_sprite.getImage(m_seafood.m_resource,
						"03CHA_CHA_ICON_CASHBAR");
			} else {
				gx = 3;
				goldBar = m_seafood.m_sprite.getImage(m_seafood.m_resource,
						"03CHA_CHA_ICON_COINBAR");
			}

			item.add(new QtList.QtItem(gx, dy + 77, goldBar));
			QtList.QtNumberItem numberItem = new QtList.QtNumberItem(17,
					goldBar.getWidth() - 17, 6, cosItem.m_cost);
			item.add(new QtList.QtItem(gx, dy + 77, numberItem));
		} else {
			// The first cell of category 0 shows the remove image and every other free costume the
			// free label.
			if (m_charShopSelected == 0 && cnt == 0) {
				goldBar = m_seafood.m_sprite.getImage(m_seafood.m_resource,
						"03CHA_CHA_COS_REMOVE");
				item.add(new QtList.QtItem(0, 0, goldBar));
			} else {
				goldBar = m_seafood.m_sprite.getImage(m_seafood.m_resource,
						"03CHA_CHA_ICON_FREE");
				item.add(new QtList.QtItem(29, dy + 79, goldBar));
			}
		}

		if (cosItem.m_sp > 0) {
			Bitmap spImg = m_seafood.m_sprite.getImage(m_seafood.m_resource,
					"02DECO_DECO_SP");
			item.add(new QtList.QtItem(2, dy + 2, spImg));
			QtList.QtNumberItem numberItem = new QtList.QtNumberItem(17,
					spImg.getWidth() - 17, 6, cosItem.m_sp);
			item.add(new QtList.QtItem(2, dy + 2, numberItem));
		}

		if (cosItem.m_lv > m_seafood.m_userMgr.m_userInfo.getLevel()) {
			Bitmap lockImg = m_seafood.m_sprite.getImage(m_seafood.m_resource,
					"03CHA_CHA_LOCK02");
			item.add(new QtList.QtItem(5, dy + 40, lockImg));
			QtList.QtNumberItem numberItem = new QtList.QtNumberItem(33, 11, 0,
					cosItem.m_lv);
			item.add(new QtList.QtItem(27, dy + 59, numberItem));
		}
	}

	// ------------------------------------------------------------------

	private void drawCharMenu() {

		// The tab is drawn only when a tab is open and the costume screen is not; otherwise the
		// else branch runs the closing animation.
		if (m_jobStatus > 0 && m_cosStatus == 0) {
			if (m_myShop.m_isSubCharAnimate) {
				// The first frames grow the background from the screen center at speed 5.0 until
				// the ratio returns to 0.
				Rect rc = new Rect(0, 0, Cappuccino.SCREEN_WIDTH,Cappuccino.SCREEN_HEIGHT);
				Bitmap bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource,"03CHA_CHA_BACK");
				m_popupRatio = m_popupMgr.drawPopupAnimate(bitmap, m_popupRatio,true,
						PopupManager.POP_FROM_CENTER, rc,m_seafood.m_canvas, 5.0F);

				if (m_popupRatio == 0) {
					m_myShop.m_isSubCharAnimate = false;
				}
			} else {
				if (m_charBackSpr == null)
					m_charBackSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource,"03CHA_CHA_BACK", 0, 0);

				int px = 15;
				int py = 15;
				int x = (Cappuccino.SCREEN_WIDTH - 830) / 2;
				int y = (Cappuccino.SCREEN_HEIGHT - 510) / 2;

				m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_charBackSpr, 1,x, y, 0);
				// ----------------------------------------------------------------------

				x += px;
				y += py;
				m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "03CHA_CHA_TITLE", x + 309, y + 26);

				// Repositions the currency and close buttons; drawCharShop keeps these rects.
				m_goldBtn.setRect(x + 76, y + 24);
				m_goldBtn.draw();
				m_numMgr.drawNumber(17, x + 193, y + 39, m_seafood.m_userMgr.m_userInfo.getGold(), m_seafood.m_canvas);

				m_garibyBtn.setRect(x + 562, y + 24);
				m_garibyBtn.draw();
				m_numMgr.drawNumber(17, x + 678, y + 39, m_seafood.m_userMgr.m_userInfo.getGariby(),m_seafood.m_canvas);

				m_subCharCloseBtn.setRect(x + 727, y + 2);
				m_subCharCloseBtn.draw();
				m_subCharEditBtn.setRect(x + 2, y + 2);
				m_subCharEditBtn.draw();
				// //////------------------------------------------------------

				m_subCharChefBtn.setRect(x + 90, y + 83);
				m_subCharChefBtn.draw();
				m_subCharWaiterBtn.setRect(x + 181, y + 83);
				m_subCharWaiterBtn.draw();
				m_subCharPetBtn.setRect(x + 272, y + 83);
				m_subCharPetBtn.draw();

				// The selected tab gets its highlighted background and icon, and the other two
				// show deselected icons.
				if (m_jobStatus == CHAR_CHEF_BTN) {			// 요리사
					m_seafood.m_sprite.DrawImage(m_seafood.m_resource, 
												 "03CHA_CHA_TAP_SEL", x + 90, y + 83);
					m_seafood.m_sprite.DrawImage(m_seafood.m_resource, 
												 "03CHA_CHA_CHEF_SEL", x + 96, y + 96);
					m_seafood.m_sprite.DrawImage(m_seafood.m_resource, 
												 "03CHA_CHA_WAITER_DESEL", x + 183, y + 99);
					m_seafood.m_sprite.DrawImage(m_seafood.m_resource, 
												 "03CHA_CHA_PET_DESEL", x + 288, y + 98);

					// Chef cards come first, with ids equal to list indices. Hire cards follow
					// from the same counter up to eight, dimmed when the player's level is below
					// the hire level.
					if (m_qtListChef == null) {			// 요리사 리스트 생성
						m_qtListChef = new QtList(m_seafood, m_seafood.m_resource);
						m_qtListChef.setLayout(x + 64, y + 139, 675, 305, 223, 285, 3);
						m_qtListChef.showPage(true);

						int cnt = 0;
						for (cnt = 0; cnt < m_myShop.m_chefList.size(); cnt++) {
							List<QtList.QtItem> item = new ArrayList<QtList.QtItem>();

							ChefInfo chefInfo = m_myShop.m_chefList.get(cnt);
							QtButton backBtn = new QtButton(m_seafood,
									m_seafood.m_resource, new Point(0, 0),
									"03CHA_CHA_COS_BACK02", cnt, m_iCharList);
							backBtn.setAlpha(100, 80);
							item.add(new QtList.QtItem(0, 0, backBtn));

							int[] cIdx = m_myShop.getCostumeInfoIdx("chef",chefInfo.id, "stand_f");
							QtList.QtItem sprItem = new QtList.QtItem(110,211,
								m_myShop.m_chefList.get(cnt).cSprites[cIdx[2]]);
							item.add(sprItem);

							QtList.QtStringItem stringItem = 
									new QtList.QtStringItem(
											backBtn.getWidth() / 2, 30,
											chefInfo.name, 
											Color.rgb(205, 205, 205), 
											Color.rgb(75, 75, 75), 22,
											Paint.Align.CENTER, true);
							item.add(new QtList.QtItem(0, 0, stringItem));

							// Each chef card also shows its stove from costume slot 6, taken from
							// this floor's stove row.
							int stoveIdx = chefInfo.costumeInfo[6];
							Bitmap stoveImg = m_seafood.m_sprite.getImage(m_seafood.m_resource, m_stoveImg[m_floor - 1][stoveIdx]);
							item.add(new QtList.QtItem(19, 170, stoveImg));

							m_qtListChef.add(item);
						}

						// CharHire Init.

						for (; cnt < m_chefHireList.size(); cnt++) {
							List<QtList.QtItem> item = new ArrayList<QtList.QtItem>();
							QtButton backBtn = new QtButton(m_seafood,
									m_seafood.m_resource, new Point(0, 0),
									"03CHA_CHA_COS_BACK02", cnt, m_iCharList);
							CharHireInfo chefHireInfo = m_chefHireList.get(cnt);

							if (chefHireInfo.m_level > m_seafood.m_userMgr.m_userInfo.getLevel())
								backBtn.setAlpha(60, 80);
							else
								backBtn.setAlpha(100, 80);
							item.add(new QtList.QtItem(0, 0, backBtn));

							Bitmap shadow = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_COS_CHAR");
							item.add(new QtList.QtItem(74, 77, shadow));
							// The hire info object is added as a list item and draws its own card
							// content.
							item.add(new QtList.QtItem(0, 0, chefHireInfo));

							m_qtListChef.add(item);
						}
					}

					m_qtListChef.draw(m_seafood.m_canvas);
				} else if (m_jobStatus == CHAR_WAITER_BTN) {	// 웨이터
					m_seafood.m_sprite.DrawImage(m_seafood.m_resource,
							"03CHA_CHA_TAP_SEL", x + 181, y + 83);
					m_seafood.m_sprite.DrawImage(m_seafood.m_resource,
							"03CHA_CHA_CHEF_DESEL", x + 96, y + 96);
					m_seafood.m_sprite.DrawImage(m_seafood.m_resource,
							"03CHA_CHA_WAITER_SEL", x + 183, y + 99);
					m_seafood.m_sprite.DrawImage(m_seafood.m_resource,
							"03CHA_CHA_PET_DESEL", x + 288, y + 98);

					if (m_qtListWaiter == null) {
						m_qtListWaiter = new QtList(m_seafood,
								m_seafood.m_resource);
						m_qtListWaiter.setLayout(x + 64, y + 139, 675, 305,
								223, 285, 3);
						m_qtListWaiter.showPage(true);

						int cnt = 0;
						for (cnt = 0; cnt < m_myShop.m_serverList.size(); cnt++) {
							List<QtList.QtItem> item = new ArrayList<QtList.QtItem>();

							CharInfo serverInfo = m_myShop.m_serverList.get(cnt);
							// Waiter card ids are offset by 10000 so m_iCharList can tell them
							// from chef ids.
							QtButton backBtn = new QtButton(m_seafood,
									m_seafood.m_resource, new Point(0, 0),
									"03CHA_CHA_COS_BACK02", cnt + 10000,
									m_iCharList);
							backBtn.setAlpha(100, 80);
							item.add(new QtList.QtItem(0, 0, backBtn));

							int[] cIdx = m_myShop.getCostumeInfoIdx("server",
									serverInfo.id, "stand_f");
							QtList.QtItem sprItem = new QtList.QtItem(110,211,
									m_myShop.m_serverList.get(cnt).cSprites[cIdx[2]]);
							item.add(sprItem);

							QtList.QtStringItem stringItem = 
									new QtList.QtStringItem(
											backBtn.getWidth() / 2, 30,
											serverInfo.name,
											Color.rgb(205, 205, 205),
											Color.rgb(75, 75, 75), 22,
											Paint.Align.CENTER, true);
							item.add(new QtList.QtItem(0, 0, stringItem));

							m_qtListWaiter.add(item);
						}

						// CharHire Init.

						for (; cnt < m_waiterHireList.size(); cnt++) {
							List<QtList.QtItem> item = new ArrayList<QtList.QtItem>();
							QtButton backBtn = new QtButton(m_seafood,
									m_seafood.m_resource, new Point(0, 0),
									"03CHA_CHA_COS_BACK02", cnt + 10000,
									m_iCharList);
							CharHireInfo waiterHireInfo = m_waiterHireList
									.get(cnt);

							if (waiterHireInfo.m_level > m_seafood.m_userMgr.m_userInfo.getLevel())
								backBtn.setAlpha(60, 80);
							else
								backBtn.setAlpha(100, 80);
							item.add(new QtList.QtItem(0, 0, backBtn));

							Bitmap shadow = m_seafood.m_sprite.getImage(
									m_seafood.m_resource, "03CHA_CHA_COS_CHAR");
							item.add(new QtList.QtItem(74, 77, shadow));
							item.add(new QtList.QtItem(0, 0, waiterHireInfo));

							m_qtListWaiter.add(item);
						}
					}

					m_qtListWaiter.draw(m_seafood.m_canvas);
				} else if (m_jobStatus == CHAR_PET_BTN) {	// 펫
					m_seafood.m_sprite.DrawImage(m_seafood.m_resource,
							"03CHA_CHA_TAP_SEL", x + 272, y + 83);
					m_seafood.m_sprite.DrawImage(m_seafood.m_resource,
							"03CHA_CHA_CHEF_DESEL", x + 96, y + 96);
					m_seafood.m_sprite.DrawImage(m_seafood.m_resource,
							"03CHA_CHA_WAITER_DESEL", x + 183, y + 99);
					m_seafood.m_sprite.DrawImage(m_seafood.m_resource,
							"03CHA_CHA_PET_SEL", x + 288, y + 98);
					// Owned pets are listed before unowned ones. On floor 2 the scan stops at the
					// first owned pet, so later pets are not listed.
					if (m_qtListPet == null) {
						m_qtListPet = new QtList(m_seafood,
								m_seafood.m_resource);
						m_qtListPet.setLayout(x + 64, y + 139, 675, 305, 336,
								285, 3);
						m_qtListPet.showPage(true);
						// 구매 펫 or 배치/ 미구매 순으로
						List<PetInfo> boughtPetList = new ArrayList<PetInfo>();
						List<PetInfo> unBoughtPetList = new ArrayList<PetInfo>();

						for (int i = 0; i < m_seafood.m_userMgr.m_shopMgr.m_petInfoList.size(); i++) {
							if (m_seafood.m_userMgr.m_shopMgr.m_petInfoList.get(i).isGot) {
								boughtPetList.add(m_seafood.m_userMgr.m_shopMgr.m_petInfoList.get(i));
								
								if( m_seafood.m_userMgr.m_floor == 2 ) break;
							} else {
								unBoughtPetList.add(m_seafood.m_userMgr.m_shopMgr.m_petInfoList.get(i));
							}
						}

						for (int i = 0; i < boughtPetList.size(); i++) {
							PetInfo petInfo = boughtPetList.get(i);
							List<QtList.QtItem> item = new ArrayList<QtList.QtItem>();
							QtButton backBtn = new QtButton(m_seafood, m_seafood.m_resource, 
															new Point(0, 0),
															"03CHA_CHA_PET_BACK01", petInfo.id,
															m_iPetList);

							Bitmap xpImg = m_seafood.m_sprite.getImage(
									m_seafood.m_resource,
									"03CHA_CHA_PET_BACK01_XP");
							// Owned cards add the experience frame and star bar images to the
							// button.
							backBtn.addImage(xpImg, 77, 191, true);
							Bitmap starBarImg = m_seafood.m_sprite.getImage(
									m_seafood.m_resource,
									"07COOK_COOK_BOOK_STAR02");
							backBtn.addImage(starBarImg, 80, 220, true);

							backBtn.setAlpha(100, 80);
							item.add(new QtList.QtItem(0, 0, backBtn));
							
							String prefix = "";
							if( m_floor == 2 ) prefix = "WK_";
							
							// The sprite name is built from id + 1 and a floor prefix; pet id 1 on
							// floor 1 gives PET02_F_PET02_F_ACT00.
							CSprite sprite = m_seafood.m_sprite.GetSprite( m_seafood.m_resource,
									 "PET0"+(petInfo.id+1)+"_F_"+prefix+"PET0"+(petInfo.id+1)+"_F_ACT00", -1, 0);
							item.add(new QtList.QtItem(112, 150, sprite));

							QtList.QtStringItem stringItem = 
									new QtList.QtStringItem(
											80, 33,
											petInfo.name,
											Color.rgb(205, 205, 205),
											Color.rgb(75, 75, 75), 22,
											Paint.Align.CENTER, true);
							item.add(new QtList.QtItem(40, 2, stringItem));

							Bitmap spImg = m_seafood.m_sprite.getImage(
									m_seafood.m_resource, "02DECO_DECO_SP");
							item.add(new QtList.QtItem(24, 50, spImg));
							QtList.QtNumberItem numberItem = 
									new QtList.QtNumberItem(17, 50, 6, petInfo.sp);
							item.add(new QtList.QtItem(24, 50, numberItem));

							initPetAbility(petInfo, item);
							Bitmap starImg = m_seafood.m_sprite.getImage(
									m_seafood.m_resource,
									"07COOK_COOK_SEL03_04");
							// Cases fall through, so level 3 adds stars at x 159, 140 and 121,
							// level 2 the last two, and level 1 only x 121.
							switch (petInfo.lv) {
							case 3:
								item.add(new QtList.QtItem(159, 223, starImg));
							case 2:
								item.add(new QtList.QtItem(140, 223, starImg));
							case 1:
								item.add(new QtList.QtItem(121, 223, starImg));
								break;
							}

							// The experience bar is drawn per frame, clipped to its fill width and
							// to the list's visible rect rc.
							PetExpItem petExpItem = new PetExpItem() {
								@Override
								public void drawQtItem(QtList.QtItem qtItem, int x, int y, Rect rc) {
									Bitmap skillfulBar = m_seafood.m_sprite
											.getImage(m_seafood.m_resource,
													"07COOK_COOK_SEL04");
									int splitWidth;
									if (m_pet.lv > 2) { // progress bar full
										splitWidth = 164;
									} else {
										// The fill is 164 pixels times exp over expTable[lv]; with
										// expTable 200 and exp 50 it is 41 pixels. Above level 2
										// the bar is full.
										splitWidth = (int) (164.f
												/ m_pet.expTable[m_pet.lv]
												* m_pet.exp);
									}
									Rect rc2 = new Rect(
											x + 85,
											y + 245,
											x + 85 + splitWidth,
											y + 245 + skillfulBar
													.getHeight());
									// Clamps the fill rect into rc so a card scrolled partly out
									// of view draws only its visible part.
									if (rc2.left < rc.left) {
										rc2.left = rc.left;
										if (rc2.right < rc.left) {
											rc2.right = rc.left;
										}
									}
									if (rc2.right > rc.right) {
										rc2.right = rc.right;
										if (rc2.left > rc.right) {
											rc2.left = rc.right;
										}
									}

									m_seafood.m_canvas.save();
									m_seafood.m_canvas.clipRect(rc2);

									m_seafood.m_sprite.DrawImage(
											m_seafood.m_resource,
											"07COOK_COOK_SEL04", x + 85, y + 245);
									m_seafood.m_canvas.restore();
								}
							};
							petExpItem.m_pet = petInfo;
							item.add(new QtList.QtItem(0, 0, petExpItem));

							m_qtListPet.add(item);
						}
						for (int i = 0; i < unBoughtPetList.size(); i++) {
							List<QtList.QtItem> item = new ArrayList<QtList.QtItem>();
							PetInfo petInfo = unBoughtPetList.get(i);
							QtButton backBtn = new QtButton(m_seafood,
									m_seafood.m_resource, new Point(0, 0),
									"03CHA_CHA_PET_BACK01", petInfo.id,
									m_iPetList);
							backBtn.setAlpha(100, 80);
							item.add(new QtList.QtItem(0, 0, backBtn));
							
							String prefix = "";
							int nId = petInfo.id;
							// On floor 2 every unowned pet uses pet 0's sprite with the floor
							// prefix.
							if( m_floor == 2 ) {
								prefix = "WK_";
								nId = 0;
							}
							
							CSprite sprite = m_seafood.m_sprite.GetSprite( m_seafood.m_resource,
									 "PET0"+(nId+1)+"_F_"+prefix+"PET0"+(nId+1)+"_F_ACT00", -1, 0);
							item.add(new QtList.QtItem(112, 150, sprite));

							QtList.QtStringItem stringItem;
							// On floor 2 pet id 1 shows its plain name; other unowned pets use the
							// formatted name string.
							if( m_floor == 2 && petInfo.id == 1 ) {
								stringItem = new QtList.QtStringItem(
										80, 33,
										petInfo.name,
										Color.rgb(205, 205, 205),
										Color.rgb(75, 75, 75), 22,
										Paint.Align.CENTER, true);
							}
							else {
								stringItem = new QtList.QtStringItem(
										80, 33,
										m_seafood.m_res.getString(R.string.charCostume_32, petInfo.name),
										Color.rgb(205, 205, 205),
										Color.rgb(75, 75, 75), 22,
										Paint.Align.CENTER, true);
							}
							item.add(new QtList.QtItem(40, 2, stringItem));

							Bitmap spImg = m_seafood.m_sprite.getImage(
									m_seafood.m_resource, "02DECO_DECO_SP");
							item.add(new QtList.QtItem(24, 50, spImg));
							QtList.QtNumberItem numberItem = 
									new QtList.QtNumberItem(17, 50, 6,
											petInfo.sp);
							item.add(new QtList.QtItem(24, 50, numberItem));
							
							initPetAbility(petInfo, item);
							
							// The bonus banner and its amount only appear for pets with a nonzero
							// bonus.
							if (petInfo.bonus != 0) {
								Bitmap bonusImg = m_seafood.m_sprite.getImage(
										m_seafood.m_resource,
										"00COM_COM_BM_BONUS");
								item.add(new QtList.QtItem(33, 194, bonusImg));

								Bitmap bonusCoco = m_seafood.m_sprite
										.getImage(m_seafood.m_resource,
												"03CHA_CHA_PET_GARIBY");
								item.add(new QtList.QtItem(120, 197, bonusCoco));
								
								QtList.QtStringItem stringItem1;
								stringItem1 = new QtList.QtStringItem(
										70, 20,
										"+" + m_seafood.m_util.getDecimalFormat(petInfo.bonus) + " COCO",
										Color.rgb(205, 205, 205),
										Color.rgb(75, 75, 75), 22, 
										Paint.Align.CENTER, true);
								item.add(new QtList.QtItem(33, 230, stringItem1));
							}

							int fixX = 0;
							Bitmap cashBarImg;
							
							// The non-cash price bar is shifted 13 pixels right to line up with
							// the cash bar.
							if (petInfo.isCash) {
								cashBarImg = m_seafood.m_sprite.getImage(
										m_seafood.m_resource,
										"00COM_COM_BM_GARIBY_CASH");
							} else {
								cashBarImg = m_seafood.m_sprite.getImage(
										m_seafood.m_resource,
										"03CHA_CHA_ICON_COINBAR");
								fixX = 13;
							}
							item.add(new QtList.QtItem(207 + fixX, 230, cashBarImg));
							
							QtList.QtStringItem stringItem1;
							// Korean shows price with a won suffix, other languages price2 with
							// USD.
							if (m_seafood.m_lang.equals("ko")) {								
								stringItem1 = new QtList.QtStringItem(cashBarImg.getWidth() - 10, 19,
												petInfo.price+" 원", Color.BLACK, 
												Color.WHITE, 16, Paint.Align.RIGHT, true);								
							}
							else {
								stringItem1 = new QtList.QtStringItem(cashBarImg.getWidth() - 10, 19,
										petInfo.price2+" USD", Color.BLACK, 
										Color.WHITE, 16, Paint.Align.RIGHT, true);
							}
							
							item.add(new QtList.QtItem(207 + fixX, 230, stringItem1));

							m_qtListPet.add(item);
						}
					}

					m_qtListPet.draw(m_seafood.m_canvas);
				}

				// The hint line in the top right differs for the pet tab.
				if (m_jobStatus == CHAR_PET_BTN) {
					m_seafood.m_graphics.drawBorderedString(x + 739,
							y + 120,
							m_seafood.m_res.getString(R.string.charCostume_34),
							m_seafood.m_canvas, Color.rgb(157, 100, 63), Color.WHITE, 20, Paint.Align.RIGHT);
				} else {
					m_seafood.m_graphics.drawBorderedString(x + 739,
							y + 120,
							m_seafood.m_res.getString(R.string.charCostume_35),
							m_seafood.m_canvas, Color.rgb(157, 100, 63), Color.WHITE, 20, Paint.Align.RIGHT);
				}
			}
		} else {
			// Closing animation. When it finishes, this screen is detached: flags are cleared, its
			// sprites and images freed, user data saved, and MyShop's reference to it set to null.
			if (m_myShop.m_isSubCharAnimate) {
				
				Rect rc = new Rect(0, 0, Cappuccino.SCREEN_WIDTH,
						Cappuccino.SCREEN_HEIGHT);
				Bitmap bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource,
						"03CHA_CHA_BACK");
				m_popupRatio = m_popupMgr.drawPopupAnimate(bitmap,
						m_popupRatio, false, PopupManager.POP_FROM_CENTER, rc,
						m_seafood.m_canvas, 5.0F);

				if (m_popupRatio == 0) {
					m_myShop.m_isSubCharAnimate = false;
					m_myShop.m_bCharCostume = false;
					m_seafood.m_sprite.DeleteSprite(m_charBackSpr);
					m_charBackSpr = null;
					m_seafood.m_sprite.DeleteSprite(m_charCosBackSpr);
					m_charCosBackSpr = null;
					m_seafood.m_sprite.FreeImage(m_seafood.m_resource, "03CHA_CHA_COS_BACK02");
					m_seafood.m_sprite.FreeImage(m_seafood.m_resource, "03CHA_CHA_COS_BACK03");
					m_seafood.m_sprite.FreeImage(m_seafood.m_resource, "03CHA_CHA_COS_BACK04");
					m_seafood.m_sprite.FreeImage(m_seafood.m_resource, "03CHA_CHA_COS_BACK05");
					m_seafood.m_userMgr.update(true, true);
					m_myShop.m_charCostume = null;
				}
			}
		}
	}
	
	/**
	 * Adds the pet's face, ability image and numbers to a card. Owned pets show the ability of
	 * their current level, lv - 1, and unowned pets the first entry. Fixed numbers follow, with
	 * one more for pet id 2.
	 */
	void initPetAbility(PetInfo petInfo, List<QtList.QtItem> item) {
		Bitmap ability = null;
		
		// On floor 2, id 0 falls through into case 1; on both floors, an id without a case leaves
		// ability null.
		if( m_floor == 2 ) {
			switch( petInfo.id ) {
				case 0:
					item.add(new QtList.QtItem(3, 2, 
							 m_seafood.m_sprite.getImage(m_seafood.m_resource,"03CHA_WK_CHA_PET_FACE01")));
					m_seafood.m_sprite.getImage(m_seafood.m_resource,"03CHA_CHA_PET_ABILITY02");
					// falls through: the face is added once more below
				case 1:
					item.add(new QtList.QtItem(3, 2, 
							 m_seafood.m_sprite.getImage(m_seafood.m_resource,"03CHA_WK_CHA_PET_FACE01")));
					ability = m_seafood.m_sprite.getImage(m_seafood.m_resource,"03CHA_CHA_PET_ABILITY02");
					break;
			}
		}
		else {
			switch( petInfo.id ) {
				case 0:
					item.add(new QtList.QtItem(3, 2, 
							 m_seafood.m_sprite.getImage(m_seafood.m_resource,"03CHA_CHA_PET_FACE01")));
					ability = m_seafood.m_sprite.getImage(m_seafood.m_resource,"03CHA_CHA_PET_ABILITY01");
					break;
				case 1:
					item.add(new QtList.QtItem(3, 2, 
							 m_seafood.m_sprite.getImage(m_seafood.m_resource,"03CHA_CHA_PET_FACE02")));
					ability = m_seafood.m_sprite.getImage(m_seafood.m_resource,"03CHA_CHA_PET_ABILITY02");
					break;
				case 2:
					item.add(new QtList.QtItem(3, 2, 
							 m_seafood.m_sprite.getImage(m_seafood.m_resource,"03CHA_CHA_PET_FACE03")));
					ability = m_seafood.m_sprite.getImage(m_seafood.m_resource,"03CHA_CHA_PET_ABILITY03");
					break;
			}
		}
		
		// Ability image and numbers share the anchor (160, 90) and are offset by the number items'
		// own values.
		item.add(new QtList.QtItem(160, 90, ability));

		QtList.QtNumberItem numberItem;
		
		if( petInfo.isGot )
			numberItem = new QtList.QtNumberItem(17, 76, 16, petInfo.ability[petInfo.lv-1]);
		else
			numberItem = new QtList.QtNumberItem(17, 76, 16, petInfo.ability[0]);
		
		item.add(new QtList.QtItem(160, 90, numberItem));

		QtList.QtNumberItem numberItem1 = new QtList.QtNumberItem(17, 104, 16, 24);
		item.add(new QtList.QtItem(160, 90, numberItem1));
		
		if( petInfo.id == 2 ) {
			QtList.QtNumberItem numberItem2 = new QtList.QtNumberItem(17, 55, 16, 1);
			item.add(new QtList.QtItem(160, 90, numberItem2));
		}
	}

	/**
	 * Opens the costume shop for the given character index.
	 */
	private void shopOpenPro(int nBtnId) {
		// Opens the shop for the given index: it drops the menu lists and every shop list, then
		// selects category 0.
		m_cosStatus = CHAR_SHOP_BTN;
		m_openCharIdx = nBtnId;

		m_qtListWaiter = null;
		m_qtListChef = null;

		for (int i = 0; i < m_shopMenuBtn.length; i++) {
			m_waitShopBtnAnimate[i] = false;
			m_isShopBtnOpen[i] = false;
			m_isShopBtnAnimate[i] = false;
			m_qtListCharShop[i] = null;
		}

		// Category 0 is marked open and awaiting its highlight so its tab shows as selected at
		// once.
		m_isShopBtnOpen[0] = true;
		m_waitShopBtnAnimate[0] = true;
	}

	/**
	 * Leaves the costume screen. It returns to the menu with category 0, rebuilds the five
	 * equip-able lists, and writes the staged costume to the live character and to the saved shop
	 * info.
	 */
	private void clearShopList() {
		m_cosStatus = 0;
		m_charShopSelected = 0;

		Log.i("seafood", "m_equipAbleList Clear in clearShopList");
		m_equipAbleList.clear();

		for (int i = 0; i < m_qtListCharShop.length; i++) {
			m_qtListCharShop[i] = null;
			m_qtListStorage[i] = null;
			m_equipAbleList.add(new ArrayList<Integer>());
		}

		if (m_jobStatus == CHAR_CHEF_BTN) {
			m_myShop.clearSpr(-1000);
			if (m_equipedCostume != null) {
				// The character and the shop info each get their own clone, so later edits to one
				// do not reach the other.
				m_myShop.m_chefList.get(m_openCharIdx).costumeInfo = m_equipedCostume.clone();
				// The stove slot, costumeInfo[6], is the cooking table's id, which the shop saves.
				m_myShop.m_chefList.get(m_openCharIdx).cookingTable.id = m_equipedCostume[6];
				
				// Shop Info Update
				((ChefInfo) m_myShop.m_shopInfo.chefListInfo.list.get(m_openCharIdx)).costumeInfo = m_equipedCostume.clone();
				
				// Nulled so a second call does not write the same costume again.
				m_equipedCostume = null;
			}
		} else if (m_jobStatus == CHAR_WAITER_BTN) {
			m_myShop.clearSpr(-10000);
			if (m_equipedCostume != null) {
				m_myShop.m_serverList.get(m_openCharIdx).costumeInfo = m_equipedCostume.clone();

				// Shop Info Update
				((CharInfo) m_myShop.m_shopInfo.serverListInfo.list.get(m_openCharIdx)).costumeInfo = m_equipedCostume.clone();
				m_equipedCostume = null;
			}
		}
	}

	/**
	 * Storage bookkeeping after equipping in the shop. It only acts when the new item has a
	 * storage entry, which purchaseCostume guarantees by adding one first. It then moves the equip
	 * marker.
	 */
	private void updateEquip() {
		int jobIdx = getCharJob();
		int charType = getCharType();
		
		StorageItemInfo e_sItem = m_myStorageData.getItem(jobIdx, charType, m_charShopSelected, m_equipId[m_charShopSelected]);
		StorageItemInfo n_sItem = m_myStorageData.getItem(jobIdx, charType, m_charShopSelected, m_selectedCosId);

		// An entry for the old equipped id is created if missing, even when nothing further
		// changes.
		if (e_sItem == null) {
			e_sItem = new StorageItemInfo(m_equipId[m_charShopSelected], charType, m_charShopSelected);
			if (jobIdx == 0)
				m_myStorageData.m_chefStorage.add(e_sItem);
			else
				m_myStorageData.m_waitStorage.add(e_sItem);
		}

		// The old item gains one and the new one loses one, removed at zero; id 0 is skipped in
		// both.
		if (n_sItem != null) {
			if (e_sItem.m_id != 0)
				e_sItem.incCnt(1);
			if (n_sItem.m_id != 0)
				n_sItem.incCnt(-1);
			if (n_sItem.m_id != 0 && n_sItem.getCnt() < 1)
				m_myStorageData.delItem(jobIdx, charType, m_charShopSelected, m_selectedCosId);

			m_equipId[m_charShopSelected] = m_selectedCosId;

			Bitmap equipImg = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_ICON_EQUIP");
			// The marker is deleted from the old column by key and added at the tapped cell's
			// column and row.
			if (m_qtListCharShop[m_charShopSelected] != null) {
				m_qtListCharShop[m_charShopSelected].delByKey(m_shop_equipIdx[m_charShopSelected] / 2, EQUIP_KEY);

				int rest = m_selectedCosIdx % 2;
				QtList.QtItem qtItem = null;
				if (rest == 0) {
					qtItem = new QtList.QtItem(65, 51, equipImg);
				} else {
					qtItem = new QtList.QtItem(65, 166, equipImg);
				}

				qtItem.setKey(EQUIP_KEY);
				m_qtListCharShop[m_charShopSelected].addItemList(m_selectedCosIdx / 2, qtItem);

				m_shop_equipIdx[m_charShopSelected] = m_selectedCosIdx;
			}
		}
	}

	/**
	 * Adds the item's id to the current category's equip-able list only when it belongs to that
	 * category, and reports whether it did.
	 */
	boolean updateEquipAble(StorageItemInfo sItem) {
		boolean check = false;
		if (sItem.m_category == m_charShopSelected) {
			m_equipAbleList.get(m_charShopSelected).add(sItem.m_id);
			check = true;
		}
		
		return check;
	}

	/**
	 * Rebuilds the count badges of the shop list and the category's equip-able ids together. All
	 * badges are deleted, and each stored item with a positive count gets one at the cell equal to
	 * its id; id 7 goes to column 3, bottom row.
	 */
	private void updateBadge() {
		int jobIdx = getCharJob();
		int charType = getCharType();

		Bitmap badgeImg = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_ICON_ACCRUE");
		
		if (m_qtListCharShop[m_charShopSelected] != null) {
			m_qtListCharShop[m_charShopSelected].delByKey(BADGE_KEY);
			Log.i("seafood", "m_equipAbleList Clear in updateBadge");
			m_equipAbleList.get(m_charShopSelected).clear();

			if (jobIdx == 0) {
				for (int i = 0; i < m_myStorageData.m_chefStorage.size(); i++) {
					StorageItemInfo sItem = m_myStorageData.m_chefStorage.get(i);
					if (sItem.m_charType == charType && updateEquipAble(sItem)) {
						if (sItem.getCnt() > 0 && sItem.m_id != 0) {
							int ay = 0;
							if (sItem.m_id % 2 == 1) {
								ay = 115;
							}
							QtList.QtItem badgeItem = new QtList.QtItem(73, ay - 4, badgeImg);
							badgeItem.setKey(BADGE_KEY);
							m_qtListCharShop[m_charShopSelected].addItemList(sItem.m_id / 2, badgeItem);
							
							QtList.QtNumberItem numberItem;
							if (sItem.getCnt() > 9) {
								numberItem = new QtList.QtNumberItem(17, 15, 8, sItem.getCnt());
							} else {
								numberItem = new QtList.QtNumberItem(17, 10, 8,sItem.getCnt());
							}
							QtList.QtItem badgeItem1 = new QtList.QtItem(73, ay - 4, numberItem);
							badgeItem1.setKey(BADGE_KEY);
							m_qtListCharShop[m_charShopSelected].addItemList(sItem.m_id / 2, badgeItem1);
						}
					}
				}
			} else {
				for (int i = 0; i < m_myStorageData.m_waitStorage.size(); i++) {
					StorageItemInfo sItem = m_myStorageData.m_waitStorage.get(i);
					if (sItem.m_charType == charType && updateEquipAble(sItem)) {
						if (sItem.getCnt() > 0 && sItem.m_id != 0) {
							int ay = 0;
							if (sItem.m_id % 2 == 1) {
								ay = 115;
							}
							QtList.QtItem badgeItem = new QtList.QtItem(73,
									ay - 4, badgeImg);
							badgeItem.setKey(BADGE_KEY);
							m_qtListCharShop[m_charShopSelected].addItemList(sItem.m_id / 2, badgeItem);

							QtList.QtNumberItem numberItem;
							if (sItem.getCnt() > 9) {
								numberItem = new QtList.QtNumberItem(17, 15, 8, sItem.getCnt());
							} else {
								numberItem = new QtList.QtNumberItem(17, 10, 8, sItem.getCnt());
							}
							QtList.QtItem badgeItem1 = new QtList.QtItem(73, ay - 4, numberItem);
							badgeItem1.setKey(BADGE_KEY);
							m_qtListCharShop[m_charShopSelected].addItemList(sItem.m_id / 2, badgeItem1);
						}
					}
				}
			}
		}
	}

	// ------------------------------------------------------------------
	// Touch Event

	public boolean handleTouchEvent(MotionEvent event) {
		// Touch priority: gold purchase, then hire screen, then help popup, then edit popup, then
		// costume popup, and only then this screen's buttons and lists.
		if (m_myShop.m_bBuyGold)
			return m_myShop.m_buyGold.handleTouchEvent(event);
		if( m_bCharHire ) return m_charHire.handleTouchEvent(event);
		
		if (m_bWebViewPopup && m_webviewPopup != null) {
			return m_webviewPopup.handleTouchEvent(event);
		}

		// Edit popup
		if (m_isEditPopup) {
			m_popupMgr.checkTouchEvent(event);
			return true;
		}

		// Shop Popup
		if (m_isShopPopup) {
			// The costume popup is modal. Any touch event that no enabled popup button accepts
			// closes it through the close button handler.
			boolean checker = false;
			for (int i = 0; i < m_cosPopupBtn.length; i++) {
				if (i == EQUIP_BTN && !m_isEquipAble)
					continue;

				if (m_cosPopupBtn[i].checkTouchEvent(event)) {
					checker = true;
				}
			}
			if (!checker)
				m_iPopup.onButtonClicked(CLOSE_BTN);

			return true;
		}

		boolean touched = false;

		// Touches only reach buttons when a tab is open; otherwise the method returns false.
		if (m_jobStatus > 0) {
			
			if (m_goldBtn.checkTouchEvent(event)) {
				touched = true;
			}

			if (m_garibyBtn.checkTouchEvent(event)) {
				touched = true;
			}

			if (m_subCharCloseBtn.checkTouchEvent(event)) {
				touched = true;
			}

			if (m_cosStatus > 0) {
				if (m_subCharShopBtn.checkTouchEvent(event)) {
					touched = true;
				}
				if (m_subCharStorageBtn.checkTouchEvent(event)) {
					touched = true;
				}
				// Only closed category tabs are checked. A release on a pressed tab marks its
				// animation to end and stops the loop; a press starts the raised-icon animation.
				for (int i = 0; i < m_shopMenuBtn.length; i++) {
					boolean isExist = false;
					if (!m_isShopBtnOpen[i]) {
						if (m_shopMenuBtn[i].m_isTouched
								&& event.getAction() == MotionEvent.ACTION_UP) {
							m_isShopBtnMoveUp[i] = true;
							isExist = true;
						} else {
							m_isShopBtnMoveUp[i] = false;
						}

						boolean temp = m_shopMenuBtn[i].checkTouchEvent(event);
						if (temp) {
							touched = true;
						}
						if (temp && event.getAction() == MotionEvent.ACTION_DOWN) {
							m_isShopBtnAnimate[i] = true;
						}
					}

					if (isExist)
						break;
				}

				// Only the list of the current mode and category receives touches, and only once
				// it has been built.
				if (m_cosStatus == CHAR_SHOP_BTN) {
					if (m_qtListCharShop[m_charShopSelected] != null) {
						if (m_qtListCharShop[m_charShopSelected].checkTouchEvent(event))
							touched = true;
					}
				} else {
					if (m_qtListStorage[m_charShopSelected] != null) {
						if (m_qtListStorage[m_charShopSelected].checkTouchEvent(event))
							touched = true;
					}
				}

				if (m_subCharBackBtn.checkTouchEvent(event)) {
					touched = true;
				}
			} else {
				// Menu mode checks the edit and tab buttons, then the list of the open tab only.
				if (m_subCharEditBtn.checkTouchEvent(event)) {
					touched = true;
				}

				if (m_subCharChefBtn.checkTouchEvent(event)) {
					touched = true;
				}

				if (m_subCharWaiterBtn.checkTouchEvent(event)) {
					touched = true;
				}

				if (m_subCharPetBtn.checkTouchEvent(event)) {
					touched = true;
				}

				if (m_qtListChef != null && m_jobStatus == CHAR_CHEF_BTN) {
					if (m_qtListChef.checkTouchEvent(event))
						touched = true;
				} else if (m_qtListWaiter != null && m_jobStatus == CHAR_WAITER_BTN) {
					if (m_qtListWaiter.checkTouchEvent(event))
						touched = true;
				} else if (m_qtListPet != null && m_jobStatus == CHAR_PET_BTN) {
					if (m_qtListPet.checkTouchEvent(event))
						touched = true;
				}
			}
		}

		return touched;
	}
	
	
	/**
	 * Returns 1 for the waiter tab and 0 for every other value of m_jobStatus.
	 */
	private int getCharJob() {
		int jobIdx = 0;
		if (m_jobStatus == CHAR_WAITER_BTN) {
			jobIdx = 1;
		}
		
		return jobIdx;
	}

	/**
	 * Returns 1 for the female chef or waiter ids and 0 otherwise. ACC2 always gives 0, so stoves
	 * and waiter accessories share one type.
	 */
	private int getCharType() {
		int charType = 0;
		if (m_charShopSelected != SHOP_ACC2) {
			if (m_jobStatus == CHAR_CHEF_BTN) {
				ChefInfo chefInfo = m_myShop.m_chefList.get(m_openCharIdx);
				if (chefInfo.id.equals("02chef_w")) {
					charType = 1;
				}
			} else {
				CharInfo serverInfo = m_myShop.m_serverList.get(m_openCharIdx);
				if (serverInfo.id.equals("02server_w")) {
					charType = 1;
				}
			}
		}
		
		return charType;
	}
	
	/**
	 * Reads a storage cell's costume id. The top row takes the column's first button; the bottom
	 * row searches from the button after it. The id is the one stored on the QtItem by
	 * addStorageItem.
	 */
	private int getStorageItemId(int idx) {
		int btnIdx = m_qtListStorage[m_charShopSelected].getBtnIdx(idx / 2, 0);
		if( idx % 2 == 1 ) btnIdx = m_qtListStorage[m_charShopSelected].getBtnIdx(idx / 2, btnIdx+1);
		
		return 	m_qtListStorage[m_charShopSelected].getId(idx / 2,btnIdx);
	}
	
	/**
	 * Overload used by purchaseCostume; it delegates with cosIdx 0.
	 */
	private boolean addStorage(int jobIdx, int charType, int addIdx, int amount) {
		return addStorage(jobIdx, charType, addIdx, amount, 0);
	}

	/**
	 * Adds amount to the stack matching type, current category and id, and removes it when the
	 * count drops below 1. A new stack is created only for a positive amount. Returns true only
	 * when a stack already existed; for example, selling the last copy removes it and returns
	 * true.
	 */
	private boolean addStorage(int jobIdx, int charType, int addIdx, int amount, int cosIdx) {
		boolean isExist = false;
		boolean isNew = true;

		if (jobIdx == 0) {
			for (int i = 0; i < m_myStorageData.m_chefStorage.size(); i++) {
				StorageItemInfo sItem = m_myStorageData.m_chefStorage.get(i);
				if (sItem.m_charType == charType && sItem.m_category == m_charShopSelected && sItem.m_id == addIdx) {
					sItem.incCnt(amount);
					if (sItem.getCnt() < 1) {
						m_myStorageData.m_chefStorage.remove(i);
					}
					isExist = true;
					isNew = false;
					break;
				}
			}

			if (isNew && amount > 0) {
				m_myStorageData.m_chefStorage.add(new StorageItemInfo(addIdx,
						charType, m_charShopSelected, amount));
			}
		} else {
			for (int i = 0; i < m_myStorageData.m_waitStorage.size(); i++) {
				StorageItemInfo sItem = m_myStorageData.m_waitStorage.get(i);

				if (sItem.m_charType == charType
						&& sItem.m_category == m_charShopSelected
						&& sItem.m_id == addIdx) {
					sItem.incCnt(amount);
					if (sItem.getCnt() < 1) {
						m_myStorageData.m_waitStorage.remove(i);
					}
					isExist = true;
					isNew = false;
					break;
				}
			}

			if (isNew && amount > 0) {
				m_myStorageData.m_waitStorage.add(new StorageItemInfo(addIdx,
						charType, m_charShopSelected, amount));
			}
		}

		return isExist;
	}

	
	/**
	 * Prepares a pet purchase off the UI thread and then starts the store transaction. The
	 * transaction id is reset to 0 first, so a call that leaves it at 0 counts as a failure with
	 * MSG_SAVE_ERROR.
	 */
	private class preBuyPetTask  extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			m_seafood.m_userMgr.m_transaction_id = 0;
			boolean result = preBuyPet();
			
			m_spinner.dismiss();
			// A zero transaction id overrides a true result from preBuyPet.
			if( m_seafood.m_userMgr.m_transaction_id == 0 ) {
				result = false;
				m_seafood.m_userMgr.m_errorMsg = OpCode.MSG_SAVE_ERROR;
			}
			
			if (result) {
				m_seafood.m_myShop.m_cashType = MyShop.CASH_TYPE.PET;
				
				// The store transaction starts on the UI thread, with the item code index computed
				// by the same pet id, +5 and floor 2 +3 rule as preBuyPet.
				m_seafood.runOnUiThread(new Runnable() {
					public void run() {
						int item_id = m_selectedPetId + 5;
						if( m_floor == 2 ) item_id += 3;
						
						m_seafood.m_iapController.startTransaction(
								InAppPurchaseController.m_item_code[item_id], "" + m_seafood.m_userMgr.m_transaction_id);
					}
				});
			} else {
				// On failure the user manager's error message is shown.
				m_seafood.showAlert(m_seafood.m_userMgr.m_errorMsg);
			}
			
			return result;
		}
		
		protected void onPostExecute(Boolean result) {
		}
		
		protected void onProgressUpdate(Void... params) {
			
		}
		
	}
	
	/**
	 * Created on the first help tap and reused; UpdateGame and handleTouchEvent check it for null
	 * before use.
	 */
	WebViewPopup m_webviewPopup;
}
