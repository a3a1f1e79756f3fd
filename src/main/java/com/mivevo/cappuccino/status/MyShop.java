/*
 * Runs the player's own café screen. Init pulls shop data from the shop manager into lists, builds
 * buttons and sprites, settles offline sales and picks the first popup. After that, the game loop
 * calls ProcessGame for the simulation step and UpdateGame for drawing, and handleTouchEvent
 * routes each touch. One-shot overlays are chosen by boolean flags that both UpdateGame and
 * handleTouchEvent test in a fixed priority chain, so only the first flag that is set gets drawn
 * and touched. The IQtButton callbacks set those flags and Init the matching overlay objects.
 * Store purchase results arrive through onCompleteTransaction, which credits gariby or a pet and
 * then saves through an AsyncTask.
 */
package com.mivevo.cappuccino.status;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.CharSprites;
import com.mivevo.cappuccino.IPurchaseHandler;
import com.mivevo.cappuccino.InAppPurchaseController;
import com.mivevo.cappuccino.MyStorageData;
import com.mivevo.common.NumberManager;
import com.mivevo.cappuccino.PopupManager;
import com.mivevo.cappuccino.R;
import com.mivevo.cappuccino.Shop;
import com.mivevo.cappuccino.vo.Gariby;
import com.mivevo.cappuccino.vo.MissionInfo;
import com.mivevo.cappuccino.vo.shop.ChairInfo;
import com.mivevo.cappuccino.vo.shop.ChefInfo;
import com.mivevo.cappuccino.vo.shop.DoorInfo;
import com.mivevo.cappuccino.vo.shop.FoodInfo;
import com.mivevo.cappuccino.vo.shop.FoodTableInfo;
import com.mivevo.cappuccino.vo.shop.ItemInfo;
import com.mivevo.cappuccino.vo.shop.PetInfo;
import com.mivevo.common.IQtButton;
import com.mivevo.common.QtButton;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;
import com.mivevo.network.MiveVoSpinner;
import com.mivevo.network.UserInfo;
import com.tapjoy.TapjoyConnect;
import com.tnkfactory.ad.ServiceCallback;
import com.tnkfactory.ad.TnkSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The screen for the player's own shop. It receives purchase results because Init registers it
 * with m_iapController.
 */
public class MyShop extends Shop implements IGameScreen, IPurchaseHandler {
	// Defines for MainMenu
	final short MAIN_OPENCLOSE_BTN = 3;
	/**
	 * Button ids given to each QtButton and handed back to onButtonClicked. i_mainBtn and m_iSetup
	 * switch on them, so ids must stay distinct within a handler. Main and top-bar ids sit below
	 * 30, and each sub-menu takes its own hundred block.
	 */
	final short MAIN_DECO_BTN = 4;
	final short MAIN_CHAR_BTN = 5;
	final short MAIN_EXPAND_BTN = 6;
	final short MAIN_FLOOR_BTN = 7;
	final short MAIN_SOCIAL_BTN = 8;
	final short MAIN_MSG_BTN = 9;
	final short MAIN_QUEST_BTN = 10;
	final short OPTION_SOUND_BTN = 12;
	final short OPTION_HELP_BTN = 13;
	final short OPTION_PROFILE_BTN = 14;
	final short OPTION_ACCOUNT_BTN = 15;
	final short OPTION_PUSH_BTN = 16;
	final short OPTION_SETUP_BTN = 17;
	final short OPTION_QSAVE_BTN = 18;
	public static final short TUTORIAL_BTN = 19;
	final short MISSION_BTN = 20;
	final short MISSION_BTN2 = 21;
	static final short OPTION_EXP_BTN = 22;
	static final short OPTION_GOLD_BTN = 23;
	static final short OPTION_GARIBY_BTN = 24;
	static final short OPTION_POP_BTN = 25;
	static final short OPTION_SP_BTN = 26;
	static final short EVENT_BTN = 27;
	static final short FREE_CASH_BTN = 28;
	// Defines for Deco Sub Menu
	final short SUB_DECO_SHOP_BTN = 701;
	/**
	 * The deco sub ids start at 701 and run on consecutively, because initButtons adds one per
	 * button in array order.
	 */
	final short SUB_DECO_MOVE_BTN = 702;
	// Defines for Expand Sub Menu
	final short SUB_EXPAND01_BTN = 201;
	final short SUB_EXPAND02_BTN = 202;
	// Defines for Floor Sub Menu
	final short SUB_FLOOR01_BTN = 301;
	final short SUB_FLOOR02_BTN = 302;
	final short SUB_FLOOR03_BTN = 303;
	final short SUB_FLOOR04_BTN = 304;
	// Defines for Social Sub Menu
	final short SUB_SOCIAL01_BTN = 401;
	final short SUB_SOCIAL02_BTN = 402;
	final short SUB_SOCIAL03_BTN = 403;
	// Defines for Message Sub Menu
	final short SUB_MSG01_BTN = 501;
	final short SUB_MSG02_BTN = 502;
	// Defines for Quest Sub Menu
	final short SUB_QUEST01_BTN = 601;
	final short SUB_QUEST02_BTN = 602;
	// Defines for CharCostume Sub Menu
	static final short SUB_CHAR_CHEF_BTN = 101;
	/**
	 * The character sub-menu ids run 101–103 in the same order as the m_subCharBtn names (chef,
	 * waiter, pet).
	 */
	static final short SUB_CHAR_WAITER_BTN = 102;
	static final short SUB_CHAR_PET_BTN = 103;
	/**
	 * These match the offsets clearSpr uses. For example, type 1002 resets chef 2, 10001 resets
	 * server 1, and negative values select whole groups.
	 */
	static final short CHAR_CHEF_FLAG = 1000;
	static final short CHAR_WAITER_FLAG = 10000;

	/**
	 * A single BuyGold instance is reused for both the gold and gariby shops.
	 * onCompleteTransaction also reads its m_garibyList to price a purchase, and creates it first
	 * if needed.
	 */
	public BuyGold m_buyGold;
	boolean m_bBuyGold;
	Opening m_opening;
	boolean m_bOpening = false;
	Welcome m_welcome;
	public boolean m_bWelcome = false;
	Spoiled m_spoiled;
	boolean m_bSpoiled = false;
	// the dishes checkSpoiled found spoiled, for the Spoiled list
	List<FoodInfo> m_spoiledList = new ArrayList<FoodInfo>();
	/**
	 * Overlay flags that other screens also set. UpdateGame checks these lower-priority ones only
	 * when no top-level overlay or deco mode is active, and only after the menus are drawn.
	 */
	public boolean m_bLevelUp = false;
	public boolean m_bMissionOpening = false;
	public MissionOpening m_missionOpening;
	public boolean m_bTutorialPopup = false;
	public boolean m_bMissionPopup = false;
	public boolean m_bMissionPopup2 = false;

	// For SuperQuick Menu
	QtButton m_mainOpenCloseBtn;
	/**
	 * The main menu column buttons, at x = slot × MAIN_BTN_GAP along the bottom. They are drawn
	 * and touchable only while m_isMainMenuOpen is set and no open/close animation runs.
	 */
	QtButton m_mainDecoBtn;
	QtButton m_mainCharBtn;
	QtButton m_mainExpandBtn;
	QtButton m_mainFloorBtn;
	QtButton m_mainSocialBtn;
	QtButton m_mainMsgBtn;
	QtButton m_mainQuestBtn;
	CSprite m_mainMenuCloseSpr;
	CSprite m_mainMenuOpenSpr;
	/**
	 * The per-sub-menu arrays share one index: 0 deco, 1 character, 2 expand, 3 floor, 4 social, 5
	 * message, 6 quest. drawMainMenu maps each index to its button array.
	 */
	QtButton[] m_subDecoBtn = new QtButton[2];
	/**
	 * The open and close animation sprites for each of the seven sub-menus, filled by
	 * loadCommonSprites in that same index order.
	 */
	CSprite[] m_mainSubOpenSpr = new CSprite[7];
	CSprite[] m_mainSubCloseSpr = new CSprite[7];
	QtButton[] m_subCharBtn = new QtButton[3];
	QtButton[] m_subExpandBtn = new QtButton[2];
	QtButton[] m_subFloorBtn = new QtButton[4];
	QtButton[] m_subSocialBtn = new QtButton[3];
	QtButton[] m_subMsgBtn = new QtButton[2];
	QtButton[] m_subQuestBtn = new QtButton[2];
	/**
	 * m_isSubOpen is the target state and m_isSubAnimate marks a running transition. drawMainMenu
	 * clears the animate flag once the sprite reports completion.
	 */
	boolean[] m_isSubOpen = new boolean[7];
	boolean[] m_isSubAnimate = new boolean[7];

	// For OptionMenu
	QtButton m_setupBtn;
	/**
	 * The setup menu open and close animation sprites. Their origin is shifted in
	 * loadCommonSprites to follow the screen width.
	 */
	CSprite m_setup_close_Spr;
	CSprite m_setup_open_Spr;
	QtButton m_qSaveBtn;
	QtButton m_soundBtn;
	QtButton m_helpBtn;
	QtButton m_accountBtn;
	QtButton m_profileBtn;
	QtButton m_pushBtn;
	QtButton m_expBtn;
	QtButton m_goldBtn;
	QtButton m_garibyBtn;
	QtButton m_popBtn;
	QtButton m_spBtn;
	QtButton m_eventBtn;
	QtButton m_freeCashBtn;
	Bitmap bmpFreeCash;
	Bitmap bmpNew;

	/**
	 * Pixel spacing and offsets of the bottom and right-hand menus. For example, with a 480-pixel
	 * screen the main row sits at 480 − 91 = 389 and the option column at 480 − 58 − 3 = 419.
	 */
	final int MAIN_BTN_GAP = 91;
	final int OPTION_BTN_H_GAP = 58;
	final int OPTION_BTN_W_GAP = 62;
	final int DECO_MENU_GAP = 72;
	final int DECO_MENU_H_GAP = 40;
	final int DECO_MENU_UPSIZE = 20;
	int m_mainBtnHeight;
	int m_optionBtnHeight;
	boolean m_bSetupOpen;
	/**
	 * Values passed to NumberManager.drawNumber with the matching figure in drawTopMenu. Each is
	 * decremented on every top-bar draw, and spendGold, earnGold, spendGariby and earnGariby set
	 * the gold and gariby ones to 2.
	 */
	public int m_garibyUp, m_goldUp, m_xpUp, m_popularityUp, m_specialUp;
	/**
	 * After initButtons this holds 7, the number of main buttons. drawMainMenu then parks the
	 * toggle button at 7 × 91 = 637 once the menu has opened.
	 */
	int m_mainBtnIdx = 0;
	/**
	 * Animation-in-progress and open-state flags for the setup menu, the main menu and the
	 * character sub-menu. While m_isMainMenuAnimate is set, mainUITouchEvent ignores touches.
	 */
	boolean m_isSetupAnimate, m_isMainMenuAnimate, m_isMainMenuOpen,
			m_isSubCharAnimate;
	/**
	 * Set when the main menu is closed while a sub-menu is open. drawMainMenu closes the main menu
	 * only after that sub-menu's closing sprite finishes.
	 */
	boolean m_isWaitSubClosing;
	/**
	 * Badge counts copied from user info by GetBadgeInfo on a background thread. drawMainMenu
	 * reads them to place the red counters.
	 */
	public int m_nNoteCnt, m_nReqCnt, m_nNewsCnt;
	/**
	 * Ensures the badge query runs once per MyShop instance, on the first opening of the main
	 * menu.
	 */
	boolean m_bGetBadge;
	/**
	 * Set only at the end of a successful Init. Until then UpdateGame returns false and draws
	 * nothing.
	 */
	boolean m_bInit;
	boolean m_bPopup;
	float m_popupRatio;
	/**
	 * m_duplicationCnt counts repeated items during one checkDuplication pass and is zeroed at its
	 * end.
	 */
	int m_charShopSelected;
	int m_duplicationCnt;

	/**
	 * Deco buttons keyed by getSortIndex of the tile they stand on. A second object on the same
	 * tile replaces the earlier entry.
	 */
	public HashMap<Integer, QtButton> m_decoBtnMap = new HashMap<Integer, QtButton>();
	/**
	 * Chair clean buttons keyed by the tile in front of each chair. Created in Init before
	 * resetDeco, which clears it.
	 */
	HashMap<Integer, QtButton> m_cleanBtnMap;

	public CookBook m_cookbook;
	public CookBook2 m_cookbook2;
	public CookPopup m_cookPopup;
	public boolean m_bCookPopup;
	boolean m_isCookAnimate;
	public boolean m_isCookPopAnimate;
	public boolean m_bTakePicture;
	boolean m_isDecoAnimate;
	public Deco m_deco;
	public PetPopup m_petPopup;
	public boolean m_bPetPopup;
	public boolean m_isPetPopAnimate;
	Event m_event;
	boolean m_bEvent;
	public Help m_help;
	boolean m_bHelp;
	public Account m_account;
	boolean m_bAccount;
	public OptionPopup m_optionPopup;
	boolean m_bOption;
	public Profile m_profile;
	boolean m_bProfile;
	public Invite m_invite;
	boolean m_bInvite;
	Expand m_expand;
	boolean m_bExpand;
	public Floor m_floor;
	boolean m_bFloor;
	public Neighbor m_neighbor;
	boolean m_bNeighbor;
	boolean m_bMission;
	/**
	 * The number of drawn frames between pet checks. UpdateGame raises m_nPetsCheck each frame and
	 * checkPetsStatus resets it after running.
	 */
	int CHECK_COUNT = 1000;
	LevelUp m_levelup;
	public MyStorageData m_myStorageData;
	MiveVoSpinner m_spinner;
	/**
	 * m_nUntouched counts frames since the last finger-up and drives the menu fade. m_nPetsCheck
	 * is the pet-check frame counter.
	 */
	public int m_nPetsCheck, m_nUntouched;
	/**
	 * Per-list horizontal offsets kept as public state, zeroed in the constructor.
	 */
	public int[] m_bookListX = new int[3];
	public int[] m_foodListX = new int[10];
	FoodMove m_foodMove;
	boolean m_bFoodMove;
	/**
	 * One flag per chef, sized in initChefs. It records that a finger went down on that chef's
	 * cook button, so cookTouchEvent can detect the finger leaving the button.
	 */
	boolean[] m_foodTouched;

	// For menu vanishing
	public final int VANISH_COUNT = 450;
	/**
	 * Menus stay fully drawn for VANISH_COUNT untouched frames, then fade over VANISH_FRAME frames
	 * with alpha 255 − 10 × (frames past 450). At 460 that gives 155, and at 475 it gives 5. Past
	 * 475 the menus are neither drawn nor touchable.
	 */
	public final int VANISH_FRAME = 25;
	QtButton m_tutorialBtn;
	/**
	 * Two mission-slot buttons, matching m_currentMission[0] and [1]. They are created only on
	 * floor 1.
	 */
	QtButton[] m_missionBtn = new QtButton[2];
	public Note m_note;
	Event11st m_event11st;
	boolean m_bEvent11st;
	public boolean m_bTutorial;

	/**
	 * Set by onCompleteTransaction from the product index to route the purchase.
	 */
	public CASH_TYPE m_cashType;
	/**
	 * The point count returned by the TnkSession query, kept as a field so the worker thread
	 * started in the callback can read it.
	 */
	int m_addTnkPoint;
	/**
	 * True when queryPublishState reports state 1 or 2.
	 */
	public boolean m_bTnkOpen;
	public boolean m_bTnkAdd;
	static public boolean m_bPurchase;
	/**
	 * The gariby amount credited by the last purchase, shown by BuyGaribyTask once the save
	 * succeeds.
	 */
	int m_gariby;
	/**
	 * The pet name chosen in onCompleteTransaction, shown by BuyPetTask.
	 */
	String m_petName;

	/**
	 * Hands the user's current floor to Shop, so the rest of the screen works on that floor's
	 * data.
	 */
	public MyShop(Cappuccino cafe) {
		super(cafe, cafe.m_userMgr.m_floor);
		for (int i = 0; i < 2; i++) {
			m_bookListX[i] = 0;
		}
		for (int i = 0; i < 10; i++) {
			m_foodListX[i] = 0;
		}
	}

	/**
	 * Reuses one MissionOpening instance. bFirst goes to its Init, and particles restart for the
	 * popup.
	 */
	public void InitMissionOpening(boolean bFirst) {
		m_bMissionOpening = true;
		if (m_missionOpening == null) {
			m_missionOpening = new MissionOpening(m_cappuccino);
		}
		m_missionOpening.Init(bFirst);
		m_cappuccino.m_particle.InitParticle();
	}

	/**
	 * Returns one above the highest chef cid in the shop info, or 0 with no chefs. For example,
	 * cids 0, 3, 1 raise the result to 1, then 4, then leave it at 4.
	 */
	int getCid() {
		int _cid = 0;
		for (int i = 0; i < m_cappuccino.m_myShop.m_shopInfo.chefListInfo.list
				.size(); i++) {
			ChefInfo chefInfo = (ChefInfo) m_cappuccino.m_myShop.m_shopInfo.chefListInfo.list
					.get(i);
			if (chefInfo.cid >= _cid) {
				_cid = chefInfo.cid + 1;
			}
		}
		return _cid;
	}

	/**
	 * Asks TnkSession for the number of available offers. The callback shows an alert when the
	 * first count is 0 and opens the offer list under the given title otherwise.
	 */
	void tnkConnect(String title) {
		TnkSession.queryAdvertiseCount(m_cappuccino, true,
				new ServiceCallback() {
					@Override
					public void onReturn(Context arg0, Object object) {
						int[] cnt = (int[]) object;
						if (cnt[0] == 0) {
							m_cappuccino.showAlert("무료 충전할 수 있는 리스트가 없습니다.");
						} else {
							TnkSession.showAdList(m_cappuccino, title);
						}
					}
				});
	}

	/**
	 * Registers the menu open/close, food-move and cleaning effects with the sound manager before
	 * any PlayEffect call on them.
	 */
	void initSounds() {
		m_cappuccino.m_sound.addSound(R.raw.main_menu_open,
				R.raw.main_menu_open);
		m_cappuccino.m_sound.addSound(R.raw.main_menu_close,
				R.raw.main_menu_close);
		m_cappuccino.m_sound.addSound(R.raw.food_move, R.raw.food_move);
		m_cappuccino.m_sound.addSound(R.raw.cleaning, R.raw.cleaning);
	}

	/**
	 * Builds the whole screen in a fixed order and returns true only when the three shop-manager
	 * checks pass and checkHackingApp() returns true. On the first failure nothing is built. On
	 * the second, screenRefresh runs, m_bInit stays false and the state is not switched to MYSHOP.
	 */
	@Override
	public boolean Init() {
		boolean bRet = false;

		// All three costume, deco and food catalogues must be present. Otherwise Init returns
		// false without touching any state.
		if (m_cappuccino.m_userMgr.m_shopMgr.checkCostumeInfo()
				&& m_cappuccino.m_userMgr.m_shopMgr.checkDecoInfo()
				&& m_cappuccino.m_userMgr.m_shopMgr.checkFoodInfo()) {
			m_bInit = false;
			m_spinner = MiveVoSpinner.getInstance(m_cappuccino);
			// −1 keeps ProcessGame from running checkFoodTable until this index is set elsewhere.
			m_doorIdxForServer = -1;

			// 데코 정보 초기화
			m_cappuccino.m_userMgr.m_shopMgr.m_floor = m_cappuccino.m_userMgr.m_floor;
			// The shop manager's floor is assigned first because each Init*Info call and
			// getPetInfo take the floor directly.
			m_cappuccino.m_userMgr.m_shopMgr
					.InitDecoInfo(m_cappuccino.m_userMgr.m_floor);
			m_cappuccino.m_userMgr.m_shopMgr
					.InitFoodInfo(m_cappuccino.m_userMgr.m_floor);

			m_cappuccino.m_userMgr.m_shopMgr.getPetInfo(m_cappuccino.m_userMgr.m_floor);
			
			// The gesture detector and sounds are prepared before any frame can deliver touches or
			// play effects.
			initGestureDetector();
			initSounds();
			m_cappuccino.m_userMgr.m_shopMgr.m_bMyShop = true;

			// Creates PosCompare as an inner-class instance of the shop manager, so it needs that
			// instance.
			m_posCompare = m_cappuccino.m_userMgr.m_shopMgr.new PosCompare();
			m_cappuccino.m_userMgr.m_shopMgr.cookbookInfoToObj();

			// Missions exist only off floor 2. Later calls that touch m_mission are guarded by the
			// same floor test.
			if (m_cappuccino.m_userMgr.m_floor != 2)
				m_cappuccino.m_mission = new Mission(m_cappuccino);
			m_cappuccino.m_userMgr.m_shopMgr.decoInfoToObj();
			m_cappuccino.m_userMgr.m_shopMgr.cookingInfoToObj();
			m_cappuccino.m_userMgr.m_shopMgr.foodInfoToObj();
			m_myStorageData = new MyStorageData(m_cappuccino);
			m_cappuccino.m_userMgr.m_shopMgr.storageInfoToObj();

			// Rebuilds m_petList from the pet info just loaded by getPetInfo.
			initPetList();

			// 초기에 로딩한 resource가 free되도록
			m_cappuccino.m_sprite.FreeImage(m_cappuccino.m_resource);

			// The popup and number managers are singletons bound to the shared resource.
			m_popupMgr = PopupManager.getInstance(m_cappuccino,
					m_cappuccino.m_resource);
			m_numMgr = NumberManager.getInstance(m_cappuccino,
					m_cappuccino.m_resource);
			// The menu rows are measured from the screen bottom. For example, a 480-pixel screen
			// puts main buttons at y 389 and the lowest option button at 419.
			m_mainBtnHeight = Cappuccino.SCREEN_HEIGHT - MAIN_BTN_GAP;
			m_optionBtnHeight = Cappuccino.SCREEN_HEIGHT - OPTION_BTN_H_GAP - 3;
			// Centres the horizontal view on the shop. If SHOP_WIDTH were 1200 and SCREEN_WIDTH
			// 800, the buffer would be 200.
			m_shopBufferX = (m_cappuccino.SHOP_WIDTH - Cappuccino.SCREEN_WIDTH) / 2;
			m_shopBufferY = 0;
			resetShopPos();

			m_ptZoom = new Point();
			DEFAULT_SCR_RATIO = 1.f;
			m_scrRatio = DEFAULT_SCR_RATIO;
			// These fields point at the shop info's own lists, so deco sales and expandShop edit
			// the stored shop info directly.
			m_interiorList = m_shopInfo.interiorListInfo.list;
			m_doorList = m_shopInfo.doorListInfo.list;
			m_itemList = m_shopInfo.itemListInfo.list;
			m_chairList = m_shopInfo.chairListInfo.list;

			// m_cookBtnMap is created just before initChefs because initChefs clears it and then
			// fills it.
			initChars(0);
			m_cookBtnMap = new HashMap<Integer, QtButton>();
			initChefs();
			m_foodTableList = m_shopInfo.foodTableListInfo.list;
			initSocial(m_cappuccino.m_userMgr.m_userInfo);
			resetMap();

			// m_foodBtnMap and m_cleanBtnMap must exist before resetDeco, which clears and refills
			// them.
			initButtons();
			loadCommonSprites();
			m_foodBtnMap = new HashMap<Integer, QtButton>();
			m_cleanBtnMap = new HashMap<Integer, QtButton>();
			resetDeco();

			// Offline sales are credited before any popup is chosen, so m_earnGold is already
			// final when the Welcome test reads it.
			welcomeProcess();

			// Shows the Event11st popup when both user fields are positive. It takes precedence
			// over everything else in UpdateGame and handleTouchEvent.
			if (m_cappuccino.m_userMgr.m_userInfo.m_11stStatus > 0
					&& m_cappuccino.m_userMgr.m_userInfo.m_elevenPresent > 0)
				init11stPopup();

			// On the very first login the Opening plays. Its button handler then starts the
			// tutorial.
			if (m_cappuccino.m_userMgr.m_userInfo.m_loginCnt == 0) {
				m_bOpening = true;
				if (m_opening == null)
					m_opening = new Opening(m_cappuccino);
				m_opening.Init(i_openingBtn);
				m_cappuccino.m_particle.InitParticle();
			} else {
				// Finishing timed dishes first lets the later checkSpoiled call see dishes that
				// became done while the player was away.
				checkCookingDone();

				// A pending bonus shows a confirm popup first. Its handler m_iBonusGaribyBtn then
				// runs the same Welcome/Spoiled/MissionOpening choice as the branches below.
				if (m_cappuccino.m_userMgr.m_userInfo.m_addGariby > 0) {
					String str = "";
					if (m_cappuccino.m_userMgr.m_userInfo.m_addGariby > 0)
						str += m_cappuccino.m_res.getString(
								R.string.myshop_09,
								m_cappuccino.m_userMgr.m_userInfo.m_addGariby);
					m_cappuccino.showAlert(PopupManager.TYPE_CONFIRM, str,
							m_iBonusGaribyBtn);
				} else if (!(((UserInfo) m_cappuccino.m_userMgr.m_userInfo).m_tip > 0
						|| m_cappuccino.m_userMgr.m_userInfo.m_earnGold > 0 || m_cappuccino.m_userMgr.m_userInfo.m_addGold > 0)) {
					// With nothing earned the Welcome is skipped: spoiled dishes are reported, or
					// else the first mission opening shows if not yet seen and the tutorial is
					// done.
					if (checkSpoiled()) {
						InitSpoiled();
					} else if (m_cappuccino.m_userMgr.m_userInfo.m_missionOpening == 0) {
						if (m_cappuccino.m_tutorial.isFinished()) {
							InitMissionOpening(true);
							// The web view is started only on this path, not when the same opening
							// is reached through a popup handler.
							m_missionOpening.InitWebview();
						}
					}
				} else {
					// Something was earned, so the Welcome popup shows. Closing it runs the
					// spoiled/mission chain in i_welcomeBtn.
					m_bWelcome = true;
					if (m_welcome == null)
						m_welcome = new Welcome(m_cappuccino);
					m_welcome.Init(i_welcomeBtn);
				}
			}

			setDayOrNight();

			// Both idle counters start fresh so menus are visible and no save is due right after
			// entering.
			m_nUntouched = 0;
			m_cappuccino.m_userMgr.m_nUnsaved = 0;
			if (!m_cappuccino.checkHackingApp()) {
				m_cappuccino.screenRefresh();
			} else {
				// Pushing the counter past CHECK_COUNT makes checkPetsStatus run now instead of
				// after 1000 frames.
				m_nPetsCheck = CHECK_COUNT + 1;
				checkPetsStatus();

				m_cappuccino.m_shopMove = null;

				m_bInit = true;
				// Reports cafe-guide step 16 under the same floor guard used when the mission
				// object was created.
				if (m_cappuccino.m_userMgr.m_floor != 2)
					m_cappuccino.m_mission.checkCafeGuideComplete(16);
				m_cappuccino.m_nGameState = Cappuccino.GAME_STATUS.MYSHOP;
				m_cappuccino.m_login = null;
				m_bFirst = true;

				// Korean builds use TnkSession for free points. Others query Tapjoy points only
				// when that session is connected.
				if (m_cappuccino.m_lang.equals("ko")) {
					tnkInit();
				} else {
					if (Cappuccino.m_bTapjoyConnected) {
						Log.i(Cappuccino.TAG, "getTapPoints called.");
						TapjoyConnect.getTapjoyConnectInstance().getTapPoints(
								m_cappuccino);
					}
				}
				
				// Registers this screen as the purchase handler, so store results reach
				// onCompleteTransaction.
				m_cappuccino.m_iapController.Init(m_cappuccino, this);

				bRet = true;
			}
		}

		return bRet;
	}

	/**
	 * Tags the TnkSession with the user id, then runs two asynchronous queries: earned points,
	 * which are turned into gariby, and the publish state that sets m_bTnkOpen.
	 */
	void tnkInit() {
		TnkSession.setUserName(m_cappuccino,
				String.valueOf(m_cappuccino.m_userMgr.m_userInfo.m_userId));

		// Points are credited on a new thread because m_userMgr.update saves to the server and
		// would block the callback.
		TnkSession.queryPoint(m_cappuccino, false, new ServiceCallback() { // 포인트
																			// 조회
					public void onReturn(Context arg0, Object object) {
						m_addTnkPoint = (Integer) object;
						if (m_addTnkPoint > 0) {
							Thread thread = new Thread() {
								public void run() {
									m_cappuccino.m_userMgr
											.addGariby(m_addTnkPoint);
									// Withdrawal happens only after the server save succeeded. On
									// failure the same amount is subtracted again. For example, 30
									// points give +30 gariby, then −30 if the save fails, so the
									// local balance returns to where it was.
									boolean bDelay = false;
									boolean bRet = m_cappuccino.m_userMgr
											.update(true, bDelay);
									if (bRet) {
										// 포인트 정산
										TnkSession
												.withdrawPoints(
														m_cappuccino,
														"cappuccino withdraw points");
										m_cappuccino
												.showAlert(m_addTnkPoint
														+ " 코코가 충전 되었습니다.");
									} else {
										m_cappuccino.m_userMgr
												.addGariby(-m_addTnkPoint);
									}
								}
							};
							thread.start();
						}
					}
				});

		TnkSession.queryPublishState(m_cappuccino, false,
				new ServiceCallback() {
					public void onReturn(Context arg0, Object object) {
						int publishState = (Integer) object;
						// States 1 and 2 enable the offer feature, and any other value disables
						// it.
						if (publishState == 1 || publishState == 2) {
							m_bTnkOpen = true;
						} else {
							m_bTnkOpen = false;
						}
					}
				});
	}

	/**
	 * Replaces m_petList with clone() results of the shop manager's pet entries, in the same
	 * order. onCompleteTransaction calls this after changing that list so the shop sees the
	 * change.
	 */
	public void initPetList() {
		Log.i(Cappuccino.TAG, "initPetList 시작...");
		m_petList.clear();
		Log.i(Cappuccino.TAG, "펫 갯수는 " + m_cappuccino.m_userMgr.m_shopMgr.m_petInfoList.size());
		for (int i = 0; i < m_cappuccino.m_userMgr.m_shopMgr.m_petInfoList
				.size(); i++) {
			PetInfo pet = m_cappuccino.m_userMgr.m_shopMgr.m_petInfoList.get(i).clone();
			m_petList.add(pet);
		}

		Log.i(Cappuccino.TAG, "initPetList 끝...");
	}

	/**
	 * Dishes whose cooking time ended while the player was away are done (302), counted for the
	 * recipe's skill and the mission as when they are done in the café.
	 */
	void checkCookingDone() {
		long now = m_cappuccino.m_userMgr.getServerTimeMillis();
		for (int i = 0; i < m_chefList.size(); i++) {
			ChefInfo chef = m_chefList.get(i);
			FoodInfo food = chef.myFood;
			// touch dishes are done by taps, not by time
			if (chef.status == 301 && food != null && food.category != 9 && food.endTime <= now) {
				// The dish becomes done without any tap. Skill and the floor-1 mission are counted
				// here just as when cooking ends in the café.
				chef.status = 302;
				chef.cookBtn.m_addedList.clear();
				// The cookbook entry is indexed by the dish's category and id.
				m_cappuccino.m_userMgr.m_userInfo.m_cookBookInfo[food.category][food.id].checkSkillUp(
						food.need, food.category, food.id, m_cappuccino.m_userMgr.m_floor);
				if (m_cappuccino.m_userMgr.m_floor == 1)
					m_cappuccino.m_mission.checkComplete(food.category, food.id);
			}
		}
	}

	/**
	 * Simulates sales made while the player was away. When m_duration exceeds 60 or a tip exists,
	 * sales = (m_duration / 60) × min(food tiles, 2 × servers), each sale taking one unit from a
	 * random stocked table. For example, duration 600, 3 servers and 4 food tiles give 10 × 4 = 40
	 * sales. Otherwise only the pending m_addGold and m_addExp are credited.
	 */
	void welcomeProcess() {
		if (m_cappuccino.m_userMgr.m_userInfo.m_duration > 60
				|| ((UserInfo) m_cappuccino.m_userMgr.m_userInfo).m_tip > 0) {
			int foodCnt = 0, timeCnt;
			// Each server can handle two dishes per time unit, and this caps the sales rate when
			// there are many food tiles.
			int servingCnt = m_serverList.size() * 2;
			timeCnt = m_cappuccino.m_userMgr.m_userInfo.m_duration / 60;

			// Counts map tiles whose table-map value is 1. Tiles absent from the map are skipped.
			for (int i = 0; i < m_shopInfo.sizeH * m_shopInfo.sizeV; i++) {
				if (m_tableMap.get(i) != null) {
					if (m_tableMap.get(i) == 1)
						foodCnt++;
				}
			}

			// 음식 목록 구하고,
			List<Integer> remainFoodList = new ArrayList<Integer>();
			// Collects the indices of tables that still hold food. Tables leave this list as they
			// sell out.
			for (int i = 0; i < m_foodTableList.size(); i++) {
				if (m_foodTableList.get(i).foodInfo != null) {
					remainFoodList.add(i);
				}
			}

			int totCnt = 0;

			// Uses the smaller of the food-tile count and the serving capacity.
			if (foodCnt > servingCnt)
				totCnt = timeCnt * servingCnt;
			else
				totCnt = timeCnt * foodCnt;

			int addGold = 0;
			int addExp = 0;
			int earnExp = 0;
			int soldFood;

			soldFood = totCnt;
			// Stops at the sale count or when no stocked table remains, whichever comes first.
			while (soldFood > 0) {
				soldFood--;
				int rand = 0;

				if (remainFoodList.size() == 0)
					break;// 더 이상 판매할 음식이 없음...loop out

				// With one table left, rand stays 0, so MakeRand is never called with an empty
				// range.
				if (remainFoodList.size() > 1) {
					rand = m_cappuccino.m_util.MakeRand(0,
							remainFoodList.size() - 1);
				}
				// Price and exp of the chosen dish accumulate into the user's earn fields. earnExp
				// also keeps a local total that is added to exp below.
				addGold = m_cappuccino.m_userMgr.m_userInfo.m_earnGold;
				m_cappuccino.m_userMgr.m_userInfo.m_earnGold = addGold
						+ m_foodTableList.get(remainFoodList.get(rand)).foodInfo.price;// 음식 판매했으니,
				// 이익
				// 금액
				// 추가.
				addExp = m_cappuccino.m_userMgr.m_userInfo.m_earnExp;
				m_cappuccino.m_userMgr.m_userInfo.m_earnExp = addExp
						+ m_foodTableList.get(remainFoodList.get(rand)).foodInfo.exp;
				earnExp += m_foodTableList.get(remainFoodList.get(rand)).foodInfo.exp;
				// 음식 갯수 감소 처리...
				m_foodTableList.get(remainFoodList.get(rand)).foodInfo
						.addQuantity(-1);
				if (m_foodTableList.get(remainFoodList.get(rand)).foodInfo
						.getQuantity() <= 0) {
					// A sold-out table loses its food and its index leaves remainFoodList, so it
					// cannot be picked again.
					m_foodTableList.get(remainFoodList.get(rand)).foodInfo = null;
					remainFoodList.remove(rand);
				}
			}

			// Credits the accumulated earnings plus any pending gold in one call. A positive
			// return from addExpAndCheckLevelUp opens the level-up popup.
			m_cappuccino.m_userMgr
					.addGold(m_cappuccino.m_userMgr.m_userInfo.m_earnGold
							+ m_cappuccino.m_userMgr.m_userInfo.m_addGold);

			int level = m_cappuccino.m_userMgr
					.addExpAndCheckLevelUp(m_cappuccino.m_userMgr.m_userInfo.m_addExp
							+ earnExp);
			if (level > 0)
				InitLevelUpPopup();
		} else {
			// A short absence with no tip sells nothing, and only the pending gold and exp are
			// applied.
			m_cappuccino.m_userMgr
					.addGold(m_cappuccino.m_userMgr.m_userInfo.m_addGold);
			int level = m_cappuccino.m_userMgr
					.addExpAndCheckLevelUp(m_cappuccino.m_userMgr.m_userInfo.m_addExp);
			if (level > 0)
				InitLevelUpPopup();
		}
	}

	/**
	 * Done dishes left on the stove past their expiry spoil (303); true when any did, with them in
	 * m_spoiledList.
	 */
	boolean checkSpoiled() {
		long now = m_cappuccino.m_userMgr.getServerTimeMillis();
		m_spoiledList.clear();
		for (int i = 0; i < m_chefList.size(); i++) {
			ChefInfo chef = m_chefList.get(i);
			// Only done dishes (302) can spoil. Expiry is compared against server time, not device
			// time.
			if (chef.status == 302 && chef.myFood != null && chef.myFood.expiryTime <= now) {
				chef.status = 303;
				chef.cookBtn.m_addedList.clear();
				chef.myFood.renew = chef.myFood.getQuantity();
				m_spoiledList.add(chef.myFood);
			}
		}
		return m_spoiledList.size() > 0;
	}

	/**
	 * Reuses the Spoiled popup. Its handler goes on to the mission opening when appropriate.
	 */
	void InitSpoiled() {
		m_bSpoiled = true;
		if (m_spoiled == null)
			m_spoiled = new Spoiled(m_cappuccino);
		m_spoiled.Init(i_spoiledBtn);
	}

	/**
	 * Creates every menu button with its id and handler. Main buttons sit along the bottom, option
	 * buttons stack up the right edge, the top bar holds the counters, and sub-menu buttons stack
	 * above their main button. Each sub-menu uses the column of its main button at slot × 91, with
	 * y = screen height − 91 × k for k from 2 upward.
	 */
	private void initButtons() {
		String name;
		// The toggle is placed at slot 0 before any increment, and the deco button also takes slot
		// 0 by post-increment. Deco lands at x 0, character at 91, and so on up to quest at 546.
		m_mainBtnIdx = 0;
		// Main Menu Open Button
		m_mainOpenCloseBtn = new QtButton(m_cappuccino,
				m_cappuccino.m_resource, new Point(m_mainBtnIdx * MAIN_BTN_GAP,
						m_mainBtnHeight + 3), "01MD_MD_00OPEN", MAIN_OPENCLOSE_BTN,
				i_mainBtn);

		// Main Menu Sub Buttons
		name = "01MD_MD_01DECO";
		m_mainDecoBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource,
				new Point(m_mainBtnIdx++ * MAIN_BTN_GAP, m_mainBtnHeight), name,
				MAIN_DECO_BTN, i_mainBtn);
		name = "01MD_MD_02CHA";
		m_mainCharBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource,
				new Point(m_mainBtnIdx++ * MAIN_BTN_GAP, m_mainBtnHeight), name,
				MAIN_CHAR_BTN, i_mainBtn);
		name = "01MD_MD_03EXP";
		m_mainExpandBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource,
				new Point(m_mainBtnIdx++ * MAIN_BTN_GAP, m_mainBtnHeight), name,
				MAIN_EXPAND_BTN, i_mainBtn);
		name = "01MD_MD_04FLOOR";
		m_mainFloorBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource,
				new Point(m_mainBtnIdx++ * MAIN_BTN_GAP, m_mainBtnHeight), name,
				MAIN_FLOOR_BTN, i_mainBtn);
		name = "01MD_MD_05SOCIAL";
		m_mainSocialBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource,
				new Point(m_mainBtnIdx++ * MAIN_BTN_GAP, m_mainBtnHeight), name,
				MAIN_SOCIAL_BTN, i_mainBtn);
		name = "01MD_MD_06MESSAGE";
		m_mainMsgBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource,
				new Point(m_mainBtnIdx++ * MAIN_BTN_GAP, m_mainBtnHeight), name,
				MAIN_MSG_BTN, i_mainBtn);
		name = "01MD_MD_07QUESTS";
		m_mainQuestBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource,
				new Point(m_mainBtnIdx++ * MAIN_BTN_GAP, m_mainBtnHeight), name,
				MAIN_QUEST_BTN, i_mainBtn);

		// Option Button
		int optionBtnIdx = 0;
		// The setup button is the bottom option slot. The multiplier there is zero, so it sits at
		// m_optionBtnHeight.
		m_setupBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource,
				new Point(Cappuccino.SCREEN_WIDTH - OPTION_BTN_W_GAP,
						m_optionBtnHeight + optionBtnIdx * 0), "01MD_MD_00SETUP",
				OPTION_SETUP_BTN, m_iSetup);
		optionBtnIdx++;
		// Quick save and sound share slot 1. drawSetupMenu and mainUITouchEvent show quick save
		// only while the menu is closed and sound only while it is open.
		m_qSaveBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource,
				new Point(Cappuccino.SCREEN_WIDTH - OPTION_BTN_W_GAP,
						m_optionBtnHeight - OPTION_BTN_H_GAP * optionBtnIdx),
				"01MD_MD_QUICK_SAVE", OPTION_QSAVE_BTN, m_iSetup);
		// Each further open-menu button moves up by 58 pixels. With a 480-pixel screen the help
		// button, at slot 5, lands at 419 − 290 = 129.
		m_soundBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource,
				new Point(Cappuccino.SCREEN_WIDTH - OPTION_BTN_W_GAP,
						m_optionBtnHeight - OPTION_BTN_H_GAP * optionBtnIdx),
				"01MD_MD_00SOUND_ON", OPTION_SOUND_BTN, m_iSetup);
		optionBtnIdx++;
		m_pushBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource,
				new Point(Cappuccino.SCREEN_WIDTH - OPTION_BTN_W_GAP,
						m_optionBtnHeight - OPTION_BTN_H_GAP * optionBtnIdx),
				"01MD_MD_00PUSH", OPTION_PUSH_BTN, m_iSetup);
		optionBtnIdx++;
		m_accountBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource,
				new Point(Cappuccino.SCREEN_WIDTH - OPTION_BTN_W_GAP,
						m_optionBtnHeight - OPTION_BTN_H_GAP * optionBtnIdx),
				"01MD_MD_00ACCOUNT", OPTION_ACCOUNT_BTN, m_iSetup);
		optionBtnIdx++;
		m_profileBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource,
				new Point(Cappuccino.SCREEN_WIDTH - OPTION_BTN_W_GAP,
						m_optionBtnHeight - OPTION_BTN_H_GAP * optionBtnIdx),
				"01MD_MD_00PROFILE", OPTION_PROFILE_BTN, m_iSetup);
		optionBtnIdx++;
		m_helpBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource,
				new Point(Cappuccino.SCREEN_WIDTH - OPTION_BTN_W_GAP,
						m_optionBtnHeight - OPTION_BTN_H_GAP * optionBtnIdx),
				"01MD_MD_00HELP", OPTION_HELP_BTN, m_iSetup);

		// The top bar. Exp and profile go to m_iSetup, while gold, gariby, popularity and
		// special-point go to i_mainBtn.
		m_expBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource,
				new Point(0, 1), "01MD_MD_TOP_LVEXP00", OPTION_EXP_BTN,
				m_iSetup);
		m_expBtn.setAlpha(100, 70);
		m_goldBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource,
				new Point(206, 4), "01MD_MD_TOP_COIN", OPTION_GOLD_BTN,
				i_mainBtn);
		m_goldBtn.addTouchRect(10);
		// A positive discount swaps in the event image for the gariby button. Its id and handler
		// are unchanged.
		if (m_cappuccino.m_userMgr.m_userInfo.m_discount > 0) {
			m_garibyBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource,
					new Point(376, 4), "01MD_MD_TOP_CASH_EVENT",
					OPTION_GARIBY_BTN, i_mainBtn);
		} else {
			m_garibyBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource,
					new Point(376, 4), "01MD_MD_TOP_CASH", OPTION_GARIBY_BTN,
					i_mainBtn);
		}
		m_garibyBtn.addTouchRect(10);
		m_popBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource,
				new Point(Cappuccino.SCREEN_WIDTH - 251, -1),
				"01MD_MD_TOP_POP", OPTION_POP_BTN, i_mainBtn);
		m_popBtn.addTouchRect(10);
		m_spBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource,
				new Point((Cappuccino.SCREEN_WIDTH - 106), -1), "01MD_MD_TOP_SP",
				OPTION_SP_BTN, i_mainBtn);
		m_spBtn.addTouchRect(10);

		int subBtnIdx;
		// Deco Sub Buttons
		subBtnIdx = 2;
		// For example, on a 480-pixel screen the first deco sub button is at y 480 − 182 = 298 and
		// the second at 207.
		String[] names = { "01MD_MD_01DECO_SUB01", "01MD_MD_01DECO_SUB02" };
		int subBtnId = SUB_DECO_SHOP_BTN;
		for (int i = 0; i < m_subDecoBtn.length; i++) {
			m_subDecoBtn[i] = new QtButton(m_cappuccino,
					m_cappuccino.m_resource, new Point(0,
							Cappuccino.SCREEN_HEIGHT - MAIN_BTN_GAP
									* subBtnIdx++), names[i], subBtnId++,
					i_mainBtn);
		}

		// Char Sub Buttons
		subBtnIdx = 2;
		// The character sub-menu uses the second column, x 91, with ids 101–103 in chef, waiter,
		// pet order.
		names = new String[3];
		names[0] = "01MD_MD_02CHA_SUB01";// chef
		names[1] = "01MD_MD_02CHA_SUB02";// waiter
		names[2] = "01MD_MD_02CHA_SUB03";// pet
		subBtnId = SUB_CHAR_CHEF_BTN;
		for (int i = 0; i < m_subCharBtn.length; i++) {
			m_subCharBtn[i] = new QtButton(
					m_cappuccino,
					m_cappuccino.m_resource,
					new Point(MAIN_BTN_GAP, Cappuccino.SCREEN_HEIGHT
							- MAIN_BTN_GAP * subBtnIdx++), names[i],
					subBtnId++, i_mainBtn);
		}

		// Expand Sub Buttons
		subBtnIdx = 2;
		names = new String[2];
		names[0] = "01MD_MD_03EXP_SUB01";
		names[1] = "01MD_MD_03EXP_SUB02";
		subBtnId = SUB_EXPAND01_BTN;
		for (int i = 0; i < m_subExpandBtn.length; i++) {
			m_subExpandBtn[i] = new QtButton(
					m_cappuccino,
					m_cappuccino.m_resource,
					new Point(MAIN_BTN_GAP * 2, Cappuccino.SCREEN_HEIGHT
							- MAIN_BTN_GAP * subBtnIdx++), names[i],
					subBtnId++, i_mainBtn);
		}

		// Floor Sub Buttons
		subBtnIdx = 2;
		names = new String[4];
		names[0] = "01MD_MD_04FLOOR_SUB01";
		names[1] = "01MD_MD_04FLOOR_SUB02";
		names[2] = "01MD_MD_04FLOOR_SUB03";
		names[3] = "01MD_MD_04FLOOR_SUB04";
		subBtnId = SUB_FLOOR01_BTN;
		for (int i = 0; i < m_subFloorBtn.length; i++) {
			m_subFloorBtn[i] = new QtButton(
					m_cappuccino,
					m_cappuccino.m_resource,
					new Point(MAIN_BTN_GAP * 3, Cappuccino.SCREEN_HEIGHT
							- MAIN_BTN_GAP * subBtnIdx++), names[i],
					subBtnId++, i_mainBtn);
		}

		// Social Sub Buttons
		subBtnIdx = 2;
		names = new String[3];
		names[0] = "01MD_MD_05SOCIAL_SUB01";
		names[1] = "01MD_MD_05SOCIAL_SUB02";
		names[2] = "01MD_MD_05SOCIAL_SUB03";
		subBtnId = SUB_SOCIAL01_BTN;
		for (int i = 0; i < m_subSocialBtn.length; i++) {
			m_subSocialBtn[i] = new QtButton(
					m_cappuccino,
					m_cappuccino.m_resource,
					new Point(MAIN_BTN_GAP * 4, Cappuccino.SCREEN_HEIGHT
							- MAIN_BTN_GAP * subBtnIdx++), names[i],
					subBtnId++, i_mainBtn);
		}

		// Message Sub Buttons
		subBtnIdx = 2;
		names = new String[2];
		names[0] = "01MD_MD_06MESSAGE_SUB01";
		names[1] = "01MD_MD_06MESSAGE_SUB02";
		subBtnId = SUB_MSG01_BTN;
		for (int i = 0; i < m_subMsgBtn.length; i++) {
			m_subMsgBtn[i] = new QtButton(
					m_cappuccino,
					m_cappuccino.m_resource,
					new Point(MAIN_BTN_GAP * 5, Cappuccino.SCREEN_HEIGHT
							- MAIN_BTN_GAP * subBtnIdx++), names[i],
					subBtnId++, i_mainBtn);
		}

		// Quest Sub Buttons
		subBtnIdx = 2;
		names = new String[2];
		names[0] = "01MD_MD_07QUESTS_SUB01";
		names[1] = "01MD_MD_07QUESTS_SUB03";
		subBtnId = SUB_QUEST01_BTN;
		for (int i = 0; i < m_subQuestBtn.length; i++) {
			m_subQuestBtn[i] = new QtButton(
					m_cappuccino,
					m_cappuccino.m_resource,
					new Point(MAIN_BTN_GAP * 6, Cappuccino.SCREEN_HEIGHT
							- MAIN_BTN_GAP * subBtnIdx++), names[i],
					subBtnId++, i_mainBtn);
		}

		// Tutorial and mission buttons exist only on floor 1 and are created once per instance.
		// The tutorial button and mission slot 0 share (4, 80), while slot 1 sits lower at (4,
		// 194).
		if (m_cappuccino.m_userMgr.m_floor == 1) {
			if (m_tutorialBtn == null) {
				m_tutorialBtn = new QtButton(m_cappuccino,
						m_cappuccino.m_resource, new Point(4, 80),
						"01MD_MD_MISSION_BACK", TUTORIAL_BTN, i_mainBtn);
			}

			if (m_missionBtn[0] == null) {
				m_missionBtn[0] = new QtButton(m_cappuccino,
						m_cappuccino.m_resource, new Point(4, 80),
						"01MD_MD_MISSION_BACK", MISSION_BTN, i_mainBtn);
			}

			if (m_missionBtn[1] == null) {
				m_missionBtn[1] = new QtButton(m_cappuccino,
						m_cappuccino.m_resource, new Point(4, 194),
						"01MD_MD_MISSION_BACK", MISSION_BTN2, i_mainBtn);
			}
		}
	}

	/**
	 * Runs at most once per CHECK_COUNT drawn frames. It flags owned pets whose buyTime is already
	 * past with a tooltip and response timer, then resets the counter. On Korean builds it also
	 * creates the event and free-cash buttons once.
	 */
	public void checkPetsStatus() {
		if (m_nPetsCheck < CHECK_COUNT) {
			return;
		}

		// 1) 펫시간 체크
		for (int i = 0; i < m_petList.size(); i++) {
			PetInfo petInfo = m_petList.get(i);
			if (petInfo.isGot && (petInfo.buyTime < m_cappuccino.m_userMgr.getServerTimeMillis())) {
				// The tooltip is 12 on floor 2. Otherwise it depends on the pet's index: index 0
				// gets 11, index 1 gets 12.
				if (m_cappuccino.m_userMgr.m_floor == 2)
					petInfo.m_tooltip = 12;
				else
					petInfo.m_tooltip = i + 11;
				petInfo.m_responseTimer = 10;
				// The tooltip button is made once per pet, with the pet's index as its id for
				// m_iPetSound.
				if (petInfo.tooltipBtn == null) {
					petInfo.tooltipBtn = new QtButton(m_cappuccino,
							m_cappuccino.m_resource, "01MD_MD_00SETUP", i,
							m_iPetSound);
				}
			}
		}

		// Resetting here keeps the next pet check CHECK_COUNT frames away.
		m_nPetsCheck = 0;
		// 2) 이벤트 버튼을 등장시켜줌. 한국 버젼에서만.
		int offset = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
		// The offset centres the buttons on screens taller than 480. For example, height 600 gives
		// offset 60, putting the event button at y 136 and the free-cash button at 236.
		if (m_eventBtn == null && m_cappuccino.m_lang.equals("ko")) {
			m_eventBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource,
					new Point(Cappuccino.SCREEN_WIDTH - 64, offset + 76),
					"01MD_MD_09DGE_OPEN", EVENT_BTN, i_mainBtn);
			m_eventBtn.setAlpha(100, 50);
		}

		// 3) 코코 무료 충전 버튼을 생성해 줌. 한국 버젼에서만.
		if (m_cappuccino.m_lang.equals("ko")) {
			// The bitmap is loaded on first use and kept, so a rebuilt button reuses it.
			if (m_freeCashBtn == null) {
				if (bmpFreeCash == null) {
					bmpFreeCash = m_cappuccino.m_graphics.GetBitmap("ui/01MD/MD_free_cash.png");
				}
				m_freeCashBtn = new QtButton(m_cappuccino, bmpFreeCash, FREE_CASH_BTN, i_mainBtn);
				m_freeCashBtn.setAlpha(100, 50);
				m_freeCashBtn.setRect(Cappuccino.SCREEN_WIDTH - 64, offset + 76 + 100);
			}
		}
	}

	/**
	 * Requests a background, delayed save each frame, except while gold buying, costume, deco or
	 * floor editing is open.
	 */
	void updateToServer() {

		if (!m_bBuyGold && !m_bCharCostume && !m_bDeco && !m_bFloor) {
			boolean bBackground = true;
			boolean bDelay = true;
			m_cappuccino.m_userMgr.update(bBackground, bDelay);
		}
	}

	/**
	 * One simulation step, skipped while a friend's shop is being viewed. The food-table check
	 * waits until a door index is set and deco mode is off.
	 */
	@Override
	public boolean ProcessGame() {
		if (!m_cappuccino.m_bFriendShop) {
			if (m_doorIdxForServer != -1 && !m_checkFoodTable && !m_bDeco) {
				checkFoodTable();
			}

			doubleTapAnimation();
			loadSprites();

			// A coin flip decides whether cleaning or serving runs first this tick, so neither
			// always gets first claim on shared state.
			int rand = m_cappuccino.m_util.MakeRand(0, 1);
			if (rand == 0) {
				cleaning();
				serving();
			} else {
				serving();
				cleaning();
			}

			processShop();

			// A delayed Tapjoy points query. A value of 3 calls getTapPoints on the fourth tick,
			// then stops at −1.
			if (Cappuccino.m_bTapjoyConnected && m_cappuccino.m_delayCallTapPoints >= 0) {
				if (m_cappuccino.m_delayCallTapPoints == 0) {
					Log.i(Cappuccino.TAG, "ProcessGame. getTapPoints called.");
					TapjoyConnect.getTapjoyConnectInstance().getTapPoints(
							m_cappuccino);
				}
				m_cappuccino.m_delayCallTapPoints--;
			}
		}
		return true;
	}

	/**
	 * Draws one frame and returns false until Init has completed. Each frame advances the idle,
	 * unsaved and pet counters, draws the shop, then draws the first active overlay in the chain.
	 * When none is active, the menus are drawn with fading and a lower-priority popup chain
	 * follows. The frame ends with a save request and a pet check.
	 */
	@Override
	public boolean UpdateGame() {
		boolean bRet = true;

		if (!m_cappuccino.m_bFriendShop) {
			// Returning false tells the caller that the screen is not ready, so no counters
			// advance before Init has succeeded.
			if (!m_bInit) {
				bRet = false;
			} else {
				// 터치가 없으면 메뉴를 사라지게 만드는 timer
				m_nUntouched++;
				// 한 번의 Touch Event가 발생되지 않으면 데이터를 서버에 저장한다.
				m_cappuccino.m_userMgr.m_nUnsaved++;
				// 펫 상태 체크 주기
				m_nPetsCheck++;

				// The shop is drawn first so every overlay and menu lands on top of it.
				drawShop();

				if (m_bEvent11st) {
					m_event11st.UpdateGame();
				} else if (m_bAccount) {
					m_account.UpdateGame();
				} else if (m_bOption) {
					m_optionPopup.UpdateGame();
				} else if (m_bProfile) {
					m_profile.UpdateGame();
				} else if (m_bHelp) {
					m_help.UpdateGame();
				} else if (m_bInvite) {
					m_invite.UpdateGame();
				} else if (m_bMission) {
					m_cappuccino.m_mission.UpdateGame();
				} else if (m_bPopup) {
					// Dims the whole screen before the common popup is drawn over it.
					m_cappuccino.m_graphics.fillScreen(0xff000000, 70);
					m_popupMgr.drawCommonPopup();
				} else if (m_bTutorial) {
					m_cappuccino.m_tutorial.UpdateGame();
				} else if (m_bWelcome) {
					m_welcome.UpdateGame();
				} else if (m_bOpening) {
					m_opening.UpdateGame();
				} else if (m_bSpoiled) {
					m_spoiled.UpdateGame();
				} else if (m_bBuyGold) {
					m_buyGold.UpdateGame();
				} else if (m_bExpand) {
					m_expand.UpdateGame();
				} else if (m_bFloor) {
					m_floor.UpdateGame();
				} else if (m_bNote) {
					m_note.UpdateGame();
				} else if (m_bQuiz) {
					m_quiz.UpdateGame();
				} else if (m_bNeighbor) {
					m_neighbor.UpdateGame();
				} else if (m_bCharCostume) {
					m_cappuccino.m_graphics.fillScreen(0xff000000, 70);
					m_charCostume.UpdateGame();
				} else if (m_bCookbook) {
					m_cappuccino.m_graphics.fillScreen(0xff000000, 70);

					if (m_cappuccino.m_userMgr.m_floor == 1)
					{
						m_cookbook.UpdateGame();
					} else
					{
						m_cookbook2.UpdateGame();
					}
				} else if (m_bVIPQuiz) {
					m_vipQuiz.UpdateGame();
				} else if (m_bEvent) {
					m_event.UpdateGame();
				} else {
					// 터치가 없으면 top메뉴가 서서히 없어지도록 함.
					if (m_nUntouched < VANISH_COUNT) {
						// During the fade the paint's current alpha is saved, replaced and
						// restored, so later drawing in the frame keeps its own alpha.
						drawTopMenu(0);
					} else if (m_nUntouched <= (VANISH_COUNT + VANISH_FRAME)) {
						int alpha = m_cappuccino.m_paint.getAlpha();
						// For example, frame 460 gives alpha 255 − (10 × 10) = 155.
						m_cappuccino.m_paint.setAlpha(255
								- ((m_nUntouched - VANISH_COUNT) * 10));
						drawTopMenu(1);
						m_cappuccino.m_paint.setAlpha(alpha);
					}

					// Deco mode replaces the bottom and side menus. The top bar stays visible.
					if (m_bDeco) {
						m_deco.UpdateGame();
					} else {
						// 터치가 없으면 setup menu가 서서히 없어지도록 함.
						if (m_nUntouched < VANISH_COUNT) {
							// The same fade as the top bar applies to the setup, tutorial, mission
							// and main menus.
							drawSetupMenu(0);
							drawTutorialMenu(0);
							drawMissionMenu(0);
							drawMissionMenu2(0);
							drawMainMenu(0);
						} else if (m_nUntouched <= (VANISH_COUNT + VANISH_FRAME)) {
							int alpha = m_cappuccino.m_paint.getAlpha();
							m_cappuccino.m_paint
									.setAlpha(255 - ((m_nUntouched - VANISH_COUNT) * 10));
							drawSetupMenu(1);
							drawTutorialMenu(1);
							drawMissionMenu(1);
							drawMissionMenu2(1);
							drawMainMenu(1);
							m_cappuccino.m_paint.setAlpha(alpha);
						}
						// After the menus, at most one of these popups runs per frame, in this
						// priority order.
						if (m_bCookPopup) {// 요리 팝업창.
							m_cookPopup.UpdateGame();
						} else if (m_bPetPopup) {
							m_petPopup.UpdateGame();
						} else if (m_bFoodMove) {
							m_foodMove.UpdateGame();
						} else if (m_bLevelUp) {
							m_levelup.UpdateGame();
						} else if (m_bMissionOpening) {
							m_missionOpening.UpdateGame();
						} else if (m_bTutorialPopup) {
							// The tutorial and mission prompt flags are one-shot: cleared before
							// the alert is shown, so the alert is raised once.
							m_bTutorialPopup = false;
							m_cappuccino.showAlert(PopupManager.TYPE_YESNO,
									m_cappuccino.m_res
											.getString(R.string.myshop_07),
									m_iPopupBtn);
						} else if (m_bMissionPopup) {
							m_bMissionPopup = false;
							// The prompt shows only while that mission slot holds a mission.
							// Otherwise the request is dropped.
							if (m_cappuccino.m_userMgr.m_userInfo.m_currentMission[0] >= 0) {
								m_cappuccino.showAlert(PopupManager.TYPE_YESNO,
										m_cappuccino.m_res
												.getString(R.string.myshop_08),
										m_iPopupMissionBtn);
							}
						} else if (m_bMissionPopup2) {
							m_bMissionPopup2 = false;
							if (m_cappuccino.m_userMgr.m_userInfo.m_currentMission[1] >= 0) {
								m_cappuccino.showAlert(PopupManager.TYPE_YESNO,
										m_cappuccino.m_res
												.getString(R.string.myshop_08),
										m_iPopupMissionBtn2);
							}
						}
					}
				}

				// Runs after drawing whichever branch was taken, including overlays.
				updateToServer();
				checkPetsStatus();
			}
		}

		return bRet;
	}

	// 손님과 문 상태를 초기화하고, all <= 0이면 서버도 초기화
	public void clearChars(int all) {
		// Removes every guest and resets each door's status to 0. Servers and their occupancy
		// slots are kept unless all is zero or negative. The costume path passes 102, so servers
		// survive there.
		m_guestList.clear();// 손님 다 없애기

		// 문도 초기화
		for (int i = 0; i < m_doorList.size(); i++) {
			m_doorList.get(i).status = 0;
		}

		// service 다시시작...
		if (all <= 0) {
			m_serverList.clear();

			// −1 marks each serving slot as unoccupied.
			for (int i = 0; i < m_serverOccupyList.length; i++) {
				m_serverOccupyList[i] = -1;
			}
		}
	}

	/**
	 * Drops sprite arrays so they are rebuilt. −11000 covers servers and chefs, −10000 servers
	 * only and −1000 chefs only. Other values pick one character: below 10000 it is chef type −
	 * 1000 (1002 → chef 2), otherwise server type − 10000 (10001 → server 1).
	 */
	public void clearSpr(int type) {
		if (type == -11000) { // 모든 캐릭터의 costume을 바꾸는 작업
			for (int i = 0; i < m_serverList.size(); i++) {
				m_serverList.get(i).cSprites = new CharSprites[getCharActionSize("server")];
			}
			for (int i = 0; i < m_chefList.size(); i++) {
				m_chefList.get(i).cSprites = new CharSprites[getCharActionSize("chef")];
			}
		} else if (type == -10000) {
			for (int i = 0; i < m_serverList.size(); i++) {
				m_serverList.get(i).cSprites = new CharSprites[getCharActionSize("server")];
			}
		} else if (type == -1000) {
			for (int i = 0; i < m_chefList.size(); i++) {
				m_chefList.get(i).cSprites = new CharSprites[getCharActionSize("chef")];
			}
		} else if (type < 10000) {
			int chefIdx = type - 1000;
			m_chefList.get(chefIdx).cSprites = new CharSprites[getCharActionSize("chef")];
		} else {
			int serverIdx = type - 10000;
			m_serverList.get(serverIdx).cSprites = new CharSprites[getCharActionSize("server")];
		}
	}

	/**
	 * Rebuilds m_decoBtnMap from the current lists. Each item, chair, food table and chef gets a
	 * new button whose id equals its list index, keyed by its tile's sort index. The wall objects'
	 * rects are recomputed and the interior sides are marked for re-sorting.
	 */
	public void resetDecoBtnMap() {

		int idx;

		m_decoBtnMap.clear();

		idx = 0;
		for (ItemInfo item : m_itemList) {
			item.btn = new QtButton(m_cappuccino, m_cappuccino.m_resource,
					"DECO_06_DECO_06_00", idx++, m_iDecoItem);
			int sort_idx = getSortIndex(item.posH, item.posV);
			m_decoBtnMap.put(sort_idx, item.btn);
		}

		idx = 0;
		for (ChairInfo chair : m_chairList) {
			chair.btn = new QtButton(m_cappuccino, m_cappuccino.m_resource,
					"DECO_06_DECO_06_00", idx++, m_iDecoChair);
			int sort_idx = getSortIndex(chair.posH, chair.posV);
			m_decoBtnMap.put(sort_idx, chair.btn);
		}

		idx = 0;
		for (FoodTableInfo foodTable : m_foodTableList) {
			foodTable.btn = new QtButton(m_cappuccino,
					m_cappuccino.m_resource, "DECO_06_DECO_06_00", idx++,
					m_iDecoFoodTable);
			int sort_idx = getSortIndex(foodTable.posH, foodTable.posV);
			m_decoBtnMap.put(sort_idx, foodTable.btn);
		}

		idx = 0;
		for (ChefInfo chef : m_chefList) {
			// Each chef gets two buttons with the same id. The second, keyed 1, covers the
			// neighbouring tile: posH − 1 for directions 0 and 2, posV + 1 for directions 1 and 3.
			// Any other direction reuses the chef's own tile key.
			chef.chefBtn[0] = new QtButton(m_cappuccino,
					m_cappuccino.m_resource, "DECO_06_DECO_06_00", idx,
					m_iDecoChef);
			chef.chefBtn[1] = new QtButton(m_cappuccino,
					m_cappuccino.m_resource, "DECO_06_DECO_06_00", idx++,
					m_iDecoChef);
			chef.chefBtn[1].setKey(1);

			int sort_idx = 0;

			sort_idx = getSortIndex(chef.posH, chef.posV);
			m_decoBtnMap.put(sort_idx, chef.chefBtn[0]);
			Log.i("seafood", "sortIndex : " + sort_idx);

			switch (chef.direction) {
			case 0:
			case 2:
				sort_idx = getSortIndex(chef.posH - 1, chef.posV);
				break;
			case 1:
			case 3:
				sort_idx = getSortIndex(chef.posH, chef.posV + 1);
				break;
			}

			m_decoBtnMap.put(sort_idx, chef.chefBtn[1]);
		}

		// Wall objects are placed by horizontal position only, through getWallRc.
		for (ItemInfo interior : m_interiorList) {
			interior.rc = getWallRc(interior.posH);
		}
		for (DoorInfo door : m_doorList) {
			door.rc = getWallRc(door.posH);
		}

		// Setting the flag and emptying both side lists makes the interior order rebuild on the
		// next sort.
		m_bNeedInteriorSort = true;
		m_interiorLeftList.clear();
		m_interiorRightList.clear();
	}

	/**
	 * Keys each chair's existing clean button by the tile the chair faces: direction 0 gives posH
	 * − 1, 1 gives posV − 1, 2 gives posH + 1, 3 gives posV + 1. For example, a chair at (3, 2)
	 * facing direction 2 is keyed by getSortIndex(4, 2). Any other direction leaves the key at 0.
	 */
	public void resetCleanBtnMap() {
		m_cleanBtnMap.clear();

		int sort_idx = 0;

		for (int i = 0; i < m_chairList.size(); i++) {
			ChairInfo chair = m_chairList.get(i);
			sort_idx = 0;

			switch (chair.direction) {
			case 0:
				sort_idx = getSortIndex(chair.posH - 1, chair.posV);
				break;
			case 1:
				sort_idx = getSortIndex(chair.posH, chair.posV - 1);
				break;
			case 2:
				sort_idx = getSortIndex(chair.posH + 1, chair.posV);
				break;
			case 3:
				sort_idx = getSortIndex(chair.posH, chair.posV + 1);
				break;
			}

			m_cleanBtnMap.put(sort_idx, chair.cleanBtn);
		}
	}

	/**
	 * Rebuilds the deco, clean and food button maps, then clears the food-table check and all
	 * paths, so serving restarts from the new layout. Called after Init and after expandShop.
	 */
	public void resetDeco() {
		resetDecoBtnMap();
		resetCleanBtnMap();

		m_foodBtnMap.clear();

		// Each food button's id is its table index, which foodTouchEvent and m_iFood use to find
		// the table.
		for (int i = 0; i < m_foodTableList.size(); i++) {
			FoodTableInfo table = m_foodTableList.get(i);
			table.foodBtn = new QtButton(m_cappuccino,
					m_cappuccino.m_resource, new Point(0, 0),
					"07COOK_COOK_TIP02_B", i, m_iFood, 5);
			table.foodBtn.setAlpha(70, 100);

			int sort_idx = 0;
			sort_idx = getSortIndex(table.posH, table.posV);
			m_foodBtnMap.put(sort_idx, table.foodBtn);
		}

		// Clearing this lets ProcessGame run checkFoodTable again once a door index is known.
		m_checkFoodTable = false;
		m_pathWrapper.Init();// 모든 path 정보 reset

		m_cappuccino.m_userMgr.getSpecialPoint();
	}

	/**
	 * Writes one map value per item tile: SITP items mark 2, ordinary items mark 0. Of the SIFA
	 * items with id 39, the first is kept and every later one is removed, its tile set to 1, with
	 * 10000 gold refunded each. For example, three such items remove two and refund 20000.
	 */
	void checkDuplication() {
		for (int i = 0; i < m_itemList.size(); i++) {
			if (m_itemList.get(i).type.equals("SITP")) {
				m_map[m_itemList.get(i).posV][m_itemList.get(i).posH] = 2; // tp
																			// object
			} else if (m_itemList.get(i).type.equals("SIFA")
					&& m_itemList.get(i).id == 39) {
				m_duplicationCnt++;

				if (m_duplicationCnt > 1) {
					m_map[m_itemList.get(i).posV][m_itemList.get(i).posH] = 1;
					m_itemList.remove(i);
					// Stepping the index back after a removal keeps the item that slid into this
					// slot from being skipped.
					i--;
				}
			} else {
				m_map[m_itemList.get(i).posV][m_itemList.get(i).posH] = 0;
			}
		}

		if (m_duplicationCnt > 1) {
			m_cappuccino.m_userMgr.addGold((m_duplicationCnt - 1) * 10000);
			m_cappuccino
					.showAlert("이벤트 아이템은 매장내에\n1개만 설치할 수 있습니다.\n구입가 10,000골드는 돌려드렸습니다.");
		}
		// Zeroed so the next pass starts counting from scratch.
		m_duplicationCnt = 0;
	}

	/**
	 * Converts a grid tile into a 120×60 isometric diamond rect. Each step in posH + posV moves 60
	 * right, posV moves 30 down and posH moves 30 up. For example, H 2 and V 1 give x = start +
	 * 192 and y = floorStartY − 30.
	 */
	public Rect getFloorRc(int posH, int posV) {
		int posX = m_shop_startX + 12 + (posH + posV) * 60;
		int posY = m_floorStartY + posV * 30 - posH * 30;
		Rect rc = new Rect(posX, posY, posX + 120, posY + 60);
		return rc;
	}

	/**
	 * Returns a 60×150 wall slot. Positions below sizeH climb 30 pixels per step from
	 * m_wallDivideY + 30, and positions from sizeH on descend from 0. For example, with sizeH 8, H
	 * 10 gives y 60.
	 */
	public Rect getWallRc(int posH) {
		int posY, posX;

		posX = m_shop_startX + 12 + posH * 60;
		if (posH < m_shopInfo.sizeH) {
			posY = m_wallDivideY - posH * 30 + 30;
		} else {
			posY = (posH - m_shopInfo.sizeH) * 30;
		}
		Rect rc = new Rect(posX, posY, posX + 60, posY + 150);
		return rc;
	}

	/**
	 * The map is indexed row first, by posV and then posH.
	 */
	public void resetMap(int posH, int posV, int type) {
		m_map[posV][posH] = type;
	}

	/**
	 * Changing a wall cell invalidates the interior ordering, so both side lists are emptied and
	 * re-sort is requested.
	 */
	public void resetWallMap(int posH, int type) {
		m_wallMap[posH] = type;
		m_bNeedInteriorSort = true;
		m_interiorLeftList.clear();
		m_interiorRightList.clear();
	}

	/**
	 * Loads the setup menu, sub-menu and main-menu animation sprites. The sub-menu arrays are
	 * filled in the same 0–6 order as m_isSubOpen.
	 */
	private void loadCommonSprites() {
		m_setup_open_Spr = m_cappuccino.m_sprite.GetSprite(
				m_cappuccino.m_resource, "01MD_01MD_SETUP_OPEN", -1, 0, false,
				1);
		m_setup_close_Spr = m_cappuccino.m_sprite.GetSprite(
				m_cappuccino.m_resource, "01MD_01MD_SETUP_CLOSE", -1, 0, false,
				2);
		// The setup sprites' origins are shifted against the screen width relative to 800 pixels.
		// For example, a width of 854 subtracts 54 from nOrgX.
		int rePosition = Cappuccino.SCREEN_WIDTH - 800;
		m_setup_open_Spr.sprHeader.nOrgX -= rePosition;
		m_setup_close_Spr.sprHeader.nOrgX -= rePosition;

		String[] mainSubSpr_open = { "01MD_01MD_SUB00_OPEN",
				"01MD_01MD_SUB01_OPEN", "01MD_01MD_SUB02_OPEN",
				"01MD_01MD_SUB03_OPEN", "01MD_01MD_SUB04_OPEN",
				"01MD_01MD_SUB05_OPEN", "01MD_01MD_SUB06_OPEN" };
		String[] mainSubSpr_close = { "01MD_01MD_SUB00_CLOSE",
				"01MD_01MD_SUB01_CLOSE", "01MD_01MD_SUB02_CLOSE",
				"01MD_01MD_SUB03_CLOSE", "01MD_01MD_SUB04_CLOSE",
				"01MD_01MD_SUB05_CLOSE", "01MD_01MD_SUB06_CLOSE" };
		for (int i = 0; i < m_mainSubOpenSpr.length; i++) {
			m_mainSubOpenSpr[i] = m_cappuccino.m_sprite.GetSprite(
					m_cappuccino.m_resource, mainSubSpr_open[i], -1, 0, false,
					1);
			m_mainSubCloseSpr[i] = m_cappuccino.m_sprite.GetSprite(
					m_cappuccino.m_resource, mainSubSpr_close[i], -1, 0);
		}
		m_mainMenuOpenSpr = m_cappuccino.m_sprite.GetSprite(
				m_cappuccino.m_resource, "01MD_01MD_MENU_OPEN", -1, 0, false,
				4);
		m_mainMenuCloseSpr = m_cappuccino.m_sprite.GetSprite(
				m_cappuccino.m_resource, "01MD_01MD_MENU_CLOSE", -1, 0, false,
				3);

	}

	/**
	 * A new Event11st is built every time. Its handler clears the flag when resId 0 is clicked.
	 */
	void init11stPopup() {
		m_bEvent11st = true;
		m_event11st = new Event11st(m_cappuccino);
		m_event11st.setHandler(m_iEvent11st);
		m_event11st.Init();
	}

	/**
	 * Raises the level-up overlay and saves in the background. On floor 1 with the tutorial
	 * finished, a cafe-guide mission whose level equals the new level also raises the mission
	 * opening.
	 */
	public void InitLevelUpPopup() {
		m_bLevelUp = true;
		if (m_cappuccino.m_tutorial.isFinished() && m_cappuccino.m_userMgr.m_floor == 1) {
			for (MissionInfo missionInfo : m_cappuccino.m_mission.m_cafeGuideMissionList) {
				if (missionInfo.m_level == m_cappuccino.m_userMgr.m_userInfo.getLevel()) {
					InitMissionOpening(false);
					break;
				}
			}
		}
		
		if (m_levelup == null)
			m_levelup = new LevelUp(m_cappuccino);

		boolean bBackground = true;
		boolean bDelay = true;
		m_cappuccino.m_userMgr.update(bBackground, bDelay);
		m_levelup.Init();

		m_cappuccino.m_particle.InitParticle();
	}

	/**
	 * Replaces the chef list with copies of the shop info's chefs, each with its cook, deco and
	 * profile buttons, sized m_foodTouched to match, and stores the new list back into the shop
	 * info. The cook button is keyed by the same neighbouring tile as a chef's second deco button.
	 */
	public void initChefs() {
		int i;
		m_chefList = new ArrayList<ChefInfo>();
		m_cookBtnMap.clear();

		int size = m_shopInfo.chefListInfo.list.size();
		// One touch flag per chef, indexed by the cook button id, which is the chef's index.
		m_foodTouched = new boolean[size];
		for (i = 0; i < size; i++) {
			m_chefList.add(new ChefInfo());
			((ChefInfo) m_shopInfo.chefListInfo.list.get(i)).copy(m_chefList.get(i));
			// Every cook button id equals the chef's index, which m_iCook and cookTouchEvent use
			// to look up the chef.
			ChefInfo chef = m_chefList.get(i);
			chef.cookBtn = new QtButton(m_cappuccino,
					m_cappuccino.m_resource, new Point(0, 0),
					"07COOK_COOK_TIP02_B", i, m_iCook, 5);
			chef.cookBtn.setAlpha(70, 100);
			chef.chefBtn[0] = new QtButton(m_cappuccino,
					m_cappuccino.m_resource, "DECO_06_DECO_06_00", i,
					m_cappuccino.m_myShop.m_iDecoChef);
			chef.chefBtn[1] = new QtButton(m_cappuccino,
					m_cappuccino.m_resource, "DECO_06_DECO_06_00", i,
					m_cappuccino.m_myShop.m_iDecoChef);
			chef.chefBtn[1].setKey(1);
			int sort_idx = 0;
			switch (chef.direction) {
			case 0:
			case 2:
				sort_idx = getSortIndex(chef.posH - 1, chef.posV);
				break;
			case 1:
			case 3:
				sort_idx = getSortIndex(chef.posH, chef.posV + 1);
				break;
			}

			m_cookBtnMap.put(sort_idx, chef.cookBtn);

			m_chefList.get(i).cSprites = new CharSprites[getCharActionSize("chef")];
			chef.profileBtn = new QtButton(m_cappuccino,
					m_cappuccino.m_resource, "07COOK_COOK_TIP07_B", i,
					m_iChefProfile);
		}
		// From here on the shop info and m_chefList hold the same list object.
		m_shopInfo.chefListInfo.list = m_chefList;
	}

	/**
	 * Draws mission slot 1 on floors other than 2, creating the mission object if needed. The
	 * button is faint until the mission completes.
	 */
	void drawMissionMenu2(int nAlpha) {
		if (m_cappuccino.m_userMgr.m_floor == 2)
			return;

		if (m_cappuccino.m_mission == null)
			m_cappuccino.m_mission = new Mission(m_cappuccino);

		// A negative value in the slot means no mission, and nothing is drawn.
		if (m_cappuccino.m_userMgr.m_userInfo.m_currentMission[1] >= 0) {
			if (!m_cappuccino.m_mission.checkComplete(1)) {
				m_missionBtn[1].setAlpha(20, 50);
			} else {
				m_missionBtn[1].setAlpha(100, 50);
			}
			m_missionBtn[1].draw();

			Point pt = m_missionBtn[1].getPoint();

			String my_sprite_name = "01MD_MD_MISSION02";
			m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource,
					my_sprite_name, pt.x, pt.y, 0);

			if (m_cappuccino.m_mission.checkComplete(1)) {
				if (m_cappuccino.m_mission.m_nCursor < 8) {
					my_sprite_name = "01MD_MD_TUTORIAL_COMPTXT";
					m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource,
							my_sprite_name, pt.x + 10, pt.y + 94,
							0);
				}
				// The completion text blinks. The cursor runs 0–16 and the text shows while it is
				// below 8, about 8 of every 17 frames. Both mission menus advance this same
				// cursor.
				if (m_cappuccino.m_mission.m_nCursor++ == 16)
					m_cappuccino.m_mission.m_nCursor = 0;
			}
		}
	}

	/**
	 * Draws mission slot 0 the same way as slot 1, plus up to three stars taken from bits of
	 * m_missionStatus[0].
	 */
	void drawMissionMenu(int nAlpha) {
		if (m_cappuccino.m_userMgr.m_floor == 2)
			return;

		if (m_cappuccino.m_mission == null)
			m_cappuccino.m_mission = new Mission(m_cappuccino);

		if (m_cappuccino.m_userMgr.m_userInfo.m_currentMission[0] >= 0) {
			if (!m_cappuccino.m_mission.checkComplete(0)) {
				m_missionBtn[0].setAlpha(20, 50);
			} else {
				m_missionBtn[0].setAlpha(100, 50);
			}
			m_missionBtn[0].draw();

			Point pt = m_missionBtn[0].getPoint();

			String my_sprite_name = "01MD_MD_MISSION01";
			m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource,
					my_sprite_name, pt.x, pt.y, 0);

			// Bit 0x100 gives the first star, 0x10 the second and 0x1 the third, at x offsets 19,
			// 41 and 63.
			if ((m_cappuccino.m_userMgr.m_userInfo.m_missionStatus[0] & 0x100) == 0x100) {
				my_sprite_name = "01MD_MD_MISSION_STAR";
				m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource,
						my_sprite_name, pt.x + 19, pt.y + 88, 0);
			}
			if ((m_cappuccino.m_userMgr.m_userInfo.m_missionStatus[0] & 0x10) == 0x10) {
				my_sprite_name = "01MD_MD_MISSION_STAR";
				m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource,
						my_sprite_name, pt.x + 41, pt.y + 88, 0);
			}
			if ((m_cappuccino.m_userMgr.m_userInfo.m_missionStatus[0] & 0x1) == 0x1) {
				my_sprite_name = "01MD_MD_MISSION_STAR";
				m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource,
						my_sprite_name, pt.x + 63, pt.y + 88, 0);
			}

			if (m_cappuccino.m_mission.checkComplete(0)) {
				if (m_cappuccino.m_mission.m_nCursor < 8) {
					my_sprite_name = "01MD_MD_TUTORIAL_COMPTXT";
					m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource,
							my_sprite_name, pt.x + 10, pt.y + 94,
							0);
				}
				if (m_cappuccino.m_mission.m_nCursor++ == 16)
					m_cappuccino.m_mission.m_nCursor = 0;
			}
		}
	}

	/**
	 * Draws the tutorial entry on floors other than 2 while the tutorial is unfinished. It shows
	 * the chapter number, or the blinking completion text once the current chapter is complete.
	 */
	void drawTutorialMenu(int nAlpha) {
		if (m_cappuccino.m_userMgr.m_floor == 2)
			return;

		if (m_cappuccino.m_tutorial == null)
			m_cappuccino.m_tutorial = new Tutorial(m_cappuccino);

		if (!m_cappuccino.m_tutorial.isFinished()) {
			if (!m_cappuccino.m_tutorial.checkComplete()) {
				m_tutorialBtn.setAlpha(20, 50);
			} else {
				m_tutorialBtn.setAlpha(100, 50);
			}
			m_tutorialBtn.draw(nAlpha);

			Point pt = m_tutorialBtn.getPoint();

			String my_sprite_name = "01MD_MD_TUTORIAL";
			m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource,
					my_sprite_name, pt.x, pt.y, 0);

			if (!m_cappuccino.m_tutorial.checkComplete()) {
				my_sprite_name = "01MD_MD_TUTORIAL_CHAPTXT";
				m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource,
						my_sprite_name, pt.x + 10, pt.y + 94, 0);
				NumberManager numMgr = NumberManager.getInstance(m_cappuccino,
						m_cappuccino.m_resource);
				// The stored tutorial value is shown plus one, so value 0 displays as chapter 1.
				numMgr.drawNumber(34, pt.x + 80, pt.y + 92,
						m_cappuccino.m_userMgr.m_userInfo.m_tutorial + 1,
						m_cappuccino.m_canvas);
			} else {
				if (m_cappuccino.m_tutorial.m_nCursor < 8) {
					my_sprite_name = "01MD_MD_TUTORIAL_COMPTXT";
					m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource,
							my_sprite_name, pt.x + 10, pt.y + 94,
							0);
				}
				// Same 17-frame blink as the mission menus, using the tutorial's own cursor.
				if (m_cappuccino.m_tutorial.m_nCursor++ == 16)
					m_cappuccino.m_tutorial.m_nCursor = 0;
			}
		}
	}

	/**
	 * While the main menu is not animating, draws the open menu's buttons, each sub-menu's
	 * animation or buttons, and the badge icons, then the toggle. While it animates, only the open
	 * or close sprite is drawn. When it finishes, the toggle is moved and given its new image.
	 */
	private void drawMainMenu(int nAlpha) {
		if (!m_isMainMenuAnimate) {
			if (m_isMainMenuOpen) {
				m_mainDecoBtn.draw(nAlpha);
				m_mainCharBtn.draw(nAlpha);
				m_mainExpandBtn.draw(nAlpha);
				m_mainFloorBtn.draw(nAlpha);
				m_mainSocialBtn.draw(nAlpha);
				m_mainMsgBtn.draw(nAlpha);
				m_mainQuestBtn.draw(nAlpha);

				// Each sub-menu plays its sprite until DrawSprite returns 1, then shows its
				// buttons if it ended open.
				for (int i = 0; i < m_isSubAnimate.length; i++) {
					if (m_isSubAnimate[i]) {
						int result;
						if (m_isSubOpen[i]) {
							result = m_cappuccino.m_sprite.DrawSprite(
									m_cappuccino.m_resource,
									m_mainSubOpenSpr[i], 0,
									m_cappuccino.m_nOverHeight, 0,
									m_cappuccino.m_canvas);
						} else {
							result = m_cappuccino.m_sprite.DrawSprite(
									m_cappuccino.m_resource,
									m_mainSubCloseSpr[i], 0,
									m_cappuccino.m_nOverHeight, 0,
									m_cappuccino.m_canvas);
						}
						if (result == 1) {
							m_isSubAnimate[i] = false;
							// 서브 메뉴가 닫힌 후 메인 메뉴를 닫음
							if (m_isWaitSubClosing) {
								m_isMainMenuOpen = false;
								m_isMainMenuAnimate = true;
								m_isWaitSubClosing = false;
							}
						}
					} else {
						// Expand and floor open their own overlays from i_mainBtn and never set
						// their sub-menu open, so indexes 2 and 3 never reach this lookup.
						if (m_isSubOpen[i]) {
							QtButton[] subBtns = null;
							if (i == 0) {
								subBtns = m_subDecoBtn;
							} else if (i == 1) {
								subBtns = m_subCharBtn;
							} else if (i == 2) {
								subBtns = m_subExpandBtn;
							} else if (i == 3) {
								subBtns = m_subFloorBtn;
							} else if (i == 4) {
								subBtns = m_subSocialBtn;
							} else if (i == 5) {
								subBtns = m_subMsgBtn;
							} else if (i == 6) {
								subBtns = m_subQuestBtn;
							}
							for (int j = 0; j < subBtns.length; j++) {
								subBtns[j].draw(nAlpha);
							}
						}
					}
				}

				// Badges sit over the social column (x 424) for requests and the message column (x
				// 515) for notes plus news. When that sub-menu is open, a badge is also drawn
				// beside the matching sub button: requests at the second social button, notes one
				// gap up and news two gaps up.
				final int offset = MAIN_BTN_GAP;
				if (m_nReqCnt > 0) {// 부탁
					m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource,
							"03CHA_CHA_ICON_ACCRUE", 424, m_mainBtnHeight - 3);
					if (bmpNew == null) {
						bmpNew = m_cappuccino.m_graphics
								.GetBitmap("ui/00COM/COM_w_01num_n.png");
					}
					m_cappuccino.m_graphics.DrawBitmap(bmpNew, 434,
							m_mainBtnHeight + 4);

					if (!m_isSubAnimate[4] && m_isSubOpen[4]) {
						m_cappuccino.m_sprite.DrawImage(
								m_cappuccino.m_resource,
								"03CHA_CHA_ICON_ACCRUE", 424, m_mainBtnHeight
										- (MAIN_BTN_GAP * 2) - 3);
						m_cappuccino.m_graphics.DrawBitmap(bmpNew, 434,
								m_mainBtnHeight - (MAIN_BTN_GAP * 2) + 4);
					}
				}

				int allNoteCnt = m_nNoteCnt + m_nNewsCnt;
				if (allNoteCnt > 0) {
					m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource,
							"03CHA_CHA_ICON_ACCRUE", 515, m_mainBtnHeight - 3);
					if (bmpNew == null) {
						bmpNew = m_cappuccino.m_graphics
								.GetBitmap("ui/00COM/COM_w_01num_n.png");
					}
					m_cappuccino.m_graphics.DrawBitmap(bmpNew, 525,
							m_mainBtnHeight + 4);

					if (!m_isSubAnimate[5] && m_isSubOpen[5]) {
						if (m_nNoteCnt > 0) {
							m_cappuccino.m_sprite.DrawImage(
									m_cappuccino.m_resource,
									"03CHA_CHA_ICON_ACCRUE", 515,
									m_mainBtnHeight - offset - 3);
							m_cappuccino.m_graphics.DrawBitmap(bmpNew, 525,
									m_mainBtnHeight - offset + 4);
						}
						if (m_nNewsCnt > 0) {
							m_cappuccino.m_sprite.DrawImage(
									m_cappuccino.m_resource,
									"03CHA_CHA_ICON_ACCRUE", 515,
									m_mainBtnHeight - 182 - 3);
							m_cappuccino.m_graphics.DrawBitmap(bmpNew, 525,
									m_mainBtnHeight - 182 + 4);
						}
					}
				}

				// 미션 메세지
				if (m_cappuccino.m_userMgr.m_floor == 1)
					if (m_cappuccino.m_mission.m_nNew >= 1) {
						// A new-mission icon over the quest column on floor 1, repeated beside the
						// first quest sub button when that sub-menu is open.
						m_cappuccino.m_sprite.DrawImage(
								m_cappuccino.m_resource, "00COM_COM_NEW_ICON",
								606, m_mainBtnHeight - 3);
						if (!m_isSubAnimate[6] && m_isSubOpen[6]) {
							m_cappuccino.m_sprite.DrawImage(
									m_cappuccino.m_resource,
									"00COM_COM_NEW_ICON", 606, m_mainBtnHeight
											- offset - 3);
						}
					}
			}
			// The toggle is drawn whether the menu is open or closed.
			m_mainOpenCloseBtn.draw(nAlpha);
		} else {
			if (m_isMainMenuOpen) {
				int result = m_cappuccino.m_sprite.DrawSprite(
						m_cappuccino.m_resource, m_mainMenuOpenSpr, 0,
						m_cappuccino.m_nOverHeight, 0, m_cappuccino.m_canvas);
				// The open animation ends with the toggle moved to slot 7 (x 637) and shown as
				// CLOSE. The close animation ends with it back at x 0 as OPEN.
				if (result == 1) {
					m_isMainMenuAnimate = false;
					m_mainOpenCloseBtn.setRect(new Point(m_mainBtnIdx
							* MAIN_BTN_GAP, m_mainBtnHeight + 3));
					m_mainOpenCloseBtn.setImage(m_cappuccino.m_resource,
							"01MD_MD_00CLOSE");
				}
			} else {
				int result = m_cappuccino.m_sprite.DrawSprite(
						m_cappuccino.m_resource, m_mainMenuCloseSpr, 0,
						m_cappuccino.m_nOverHeight, 0, m_cappuccino.m_canvas);
				if (result == 1) {
					m_isMainMenuAnimate = false;
					m_mainOpenCloseBtn.setRect(new Point(0, m_mainBtnHeight + 3));
					m_mainOpenCloseBtn.setImage(m_cappuccino.m_resource,
							"01MD_MD_00OPEN");
				}
			}
		}
	}

	/**
	 * Draws the top status bar and decrements every *Up counter once per call.
	 */
	private void drawTopMenu(int nAlpha) {
		m_expBtn.draw(nAlpha);
		// 등급 표시
		String grade = m_cappuccino.m_util.getGradeStr(
				m_cappuccino.m_userMgr.m_floor,
				m_cappuccino.m_userMgr.m_userInfo.m_specialPoint);
		// The grade image is chosen from the floor and the special point.
		m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, grade, 4, 0,
				0);
		// exp bar draw
		m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource,
				"01MD_MD_TOP_LVEXP01", 47, 11, 0);
		// The exp bar fill width comes from getExpWidth for the current level and exp, with 120 as
		// the full length.
		m_cappuccino.m_sprite.DrawImage(
				m_cappuccino.m_resource,
				"01MD_MD_TOP_LVEXP02",
				66,
				36,
				m_cappuccino.m_userMgr.getExpWidth(
						m_cappuccino.m_userMgr.m_userInfo.getLevel(),
						m_cappuccino.m_userMgr.m_userInfo.getExp(), 120), 29,
				0, 0, m_cappuccino.m_canvas);

		m_goldBtn.draw(nAlpha);
		m_garibyBtn.draw(nAlpha);
		m_popBtn.draw(nAlpha);
		m_spBtn.draw(nAlpha);

		if (!m_bEvent && m_eventBtn != null) {
			m_eventBtn.draw(nAlpha);
		}
		if (m_freeCashBtn != null) {
			m_freeCashBtn.draw(nAlpha);
		}

		// From level 60 the exp number is replaced by the MAX image, and m_xpUp stops being
		// decremented.
		if (m_cappuccino.m_userMgr.m_userInfo.getLevel() >= 60) {
			m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource,
					"00COM_COM_W_MAX", 150, 44, 0);
		} else {
			m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource,
					"00COM_COM_W_XP", 163, 44, 0);
			m_numMgr.drawNumber(17, 152, 44,
					m_cappuccino.m_userMgr.m_userInfo.getExp(),
					m_cappuccino.m_canvas, m_xpUp, false);
			m_xpUp -= 1;
		}
		m_numMgr.drawNumber(33, 171, 14,
				m_cappuccino.m_userMgr.m_userInfo.getLevel(),
				m_cappuccino.m_canvas, 2);
		m_numMgr.drawNumber(17, 322, 19,
				m_cappuccino.m_userMgr.m_userInfo.getGold(),
				m_cappuccino.m_canvas, m_goldUp, false);
		m_goldUp -= 1;
		m_numMgr.drawNumber(17, 490, 19,
				m_cappuccino.m_userMgr.m_userInfo.getGariby(),
				m_cappuccino.m_canvas, m_garibyUp, false);
		m_garibyUp -= 1;
		m_numMgr.drawNumber(17, Cappuccino.SCREEN_WIDTH - 175, 19,
				m_cappuccino.m_userMgr.m_userInfo.m_popularity,
				m_cappuccino.m_canvas, m_popularityUp, false);
		m_popularityUp -= 1;
		m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource,
				"00COM_COM_W_01NUM_SLASH", Cappuccino.SCREEN_WIDTH - 162, 18,
				0);
		m_numMgr.drawNumber(18, Cappuccino.SCREEN_WIDTH - 150, 19,
				m_cappuccino.m_userMgr.getMaxPopularity(),
				m_cappuccino.m_canvas);
		m_numMgr.drawNumber(17, Cappuccino.SCREEN_WIDTH - 20, 19,
				m_cappuccino.m_userMgr.m_userInfo.m_specialPoint, m_cappuccino.m_canvas,
				m_specialUp, false);
		m_specialUp -= 1;
	}

	/**
	 * While the setup sprite animates, only the sprite is drawn, until DrawSprite returns 1. After
	 * that, the open menu shows its five buttons and the closed menu shows the quick-save button,
	 * both with the setup button.
	 */
	private void drawSetupMenu(int nAlpha) {
		if (m_isSetupAnimate) {
			int result;
			if (m_bSetupOpen) {
				result = m_cappuccino.m_sprite.DrawSprite(
						m_cappuccino.m_resource, m_setup_open_Spr, 0,
						m_cappuccino.m_nOverHeight, 0, m_cappuccino.m_canvas);
			} else {
				result = m_cappuccino.m_sprite.DrawSprite(
						m_cappuccino.m_resource, m_setup_close_Spr, 0,
						m_cappuccino.m_nOverHeight, 0, m_cappuccino.m_canvas);
			}
			if (result == 1) {
				m_isSetupAnimate = false;
			}
		} else {
			if (m_bSetupOpen) {
				m_setupBtn.draw(nAlpha);
				m_soundBtn.draw(nAlpha);
				m_pushBtn.draw(nAlpha);
				m_accountBtn.draw(nAlpha);
				m_profileBtn.draw(nAlpha);
				m_helpBtn.draw(nAlpha);
			} else {
				m_setupBtn.draw(nAlpha);
				m_qSaveBtn.draw(nAlpha);
			}
		}

	}

	/**
	 * Refuses when gold would fall below zero, leaving it unchanged. For example, gold 500 allows
	 * spending 500 (leaving 0) but not 600.
	 */
	boolean spendGold(int iVal) {
		boolean bEnough = false;
		if ((m_cappuccino.m_userMgr.m_userInfo.getGold() - iVal) < 0) {
			return bEnough;
		} else {
			bEnough = true;
			m_cappuccino.m_userMgr.minusGold(iVal);
			m_goldUp = 2;
		}
		return bEnough;
	}

	public void earnGold(int iVal) {
		m_cappuccino.m_userMgr.addGold(iVal);
		m_goldUp = 2;
	}

	/**
	 * Same rule as spendGold, applied to gariby.
	 */
	boolean spendGariby(int iVal) {
		boolean bEnough = false;
		if ((m_cappuccino.m_userMgr.m_userInfo.getGariby() - iVal) < 0) {
			return bEnough;
		} else {
			bEnough = true;
			m_cappuccino.m_userMgr.minusGariby(iVal);
			m_garibyUp = 2;
		}
		return bEnough;
	}

	void earnGariby(int iVal) {
		m_cappuccino.m_userMgr.addGariby(iVal);
		m_garibyUp = 2;
	}

	// 확장시켰을 때, 새로운 shopInfo.static 값을 설정한다. 그리고, 이미 존재하던 데코레이션들과 테이블등의
	// 위치값도 변경해준다.
	//
	// 주의. 서버에는 이 정보를 바로 업데이트해주지 않는다.
	void expandShop(int shop_sizeH, int shop_sizeV) {
		// 1. update shopInfo
		m_shopInfo.sizeH += shop_sizeH;
		// Every object moves one column in posH whenever shop_sizeH is positive, whatever its
		// size. A purely vertical expansion moves nothing.
		m_shopInfo.sizeV += shop_sizeV;

		if (shop_sizeH > 0) {
			for (int i = 0; i < m_interiorList.size(); i++) {
				m_interiorList.get(i).posH++;
			}

			for (int i = 0; i < m_itemList.size(); i++) {
				m_itemList.get(i).posH++;
			}

			for (int i = 0; i < m_foodTableList.size(); i++) {
				m_foodTableList.get(i).posH++;
			}

			for (int i = 0; i < m_chefList.size(); i++) {
				m_chefList.get(i).posH++;
				m_chefList.get(i).cookingTable.posH++;
			}

			for (int i = 0; i < m_doorList.size(); i++) {
				m_doorList.get(i).posH++;
			}

			for (int i = 0; i < m_chairList.size(); i++) {
				m_chairList.get(i).posH++;
			}
		}
		// 2. 매장 다시 구성
		resetShopPos();
		// After the positions shift, all characters, servers, maps and deco buttons are rebuilt
		// from the new layout.
		clearChars(0);
		initChars(0);
		resetMap();
		resetDeco();
	}

	/**
	 * Tests the bottom and side menu buttons and returns true when a setup, top-bar, tutorial or
	 * mission button took the event. Main menu and sub-menu hits are reported through the
	 * m_isOnBtn field instead, which handleTouchEvent reads. Touches are ignored while the main
	 * menu animates.
	 */
	private boolean mainUITouchEvent(MotionEvent event) {
		boolean isOnBtn = false;

		if (m_isMainMenuAnimate) {

		} else {
			// Setup buttons accept touches only after their animation ends, and only the set
			// matching the menu's state.
			if (!m_isSetupAnimate) {
				if (m_setupBtn.checkTouchEvent(event))
					isOnBtn = true;

				if (m_bSetupOpen) {
					if (m_soundBtn.checkTouchEvent(event))
						isOnBtn = true;
					if (m_pushBtn.checkTouchEvent(event))
						isOnBtn = true;
					if (m_accountBtn.checkTouchEvent(event))
						isOnBtn = true;
					if (m_profileBtn.checkTouchEvent(event))
						isOnBtn = true;
					if (m_helpBtn.checkTouchEvent(event))
						isOnBtn = true;
				} else {
					if (m_qSaveBtn.checkTouchEvent(event))
						isOnBtn = true;
				}
			}

			// The top bar, event, free-cash, tutorial and mission-slot-0 buttons form an else-if
			// chain, so at most one of them is tested past the first hit. Free cash is skipped
			// while the event popup is open.
			if (!isOnBtn && m_expBtn.checkTouchEvent(event))
				isOnBtn = true;
			else if (!isOnBtn && m_goldBtn.checkTouchEvent(event))
				isOnBtn = true;
			else if (!isOnBtn && m_garibyBtn.checkTouchEvent(event))
				isOnBtn = true;
			else if (!isOnBtn && m_popBtn.checkTouchEvent(event))
				isOnBtn = true;
			else if (!isOnBtn && m_spBtn.checkTouchEvent(event))
				isOnBtn = true;
			else if (!isOnBtn && m_eventBtn != null
					&& m_eventBtn.checkTouchEvent(event)) {
				isOnBtn = true;
			} else if (!isOnBtn && !m_bEvent && m_freeCashBtn != null
					&& m_freeCashBtn.checkTouchEvent(event)) {
				isOnBtn = true;
			} else if (!isOnBtn && m_cappuccino.m_tutorial != null
					&& !m_cappuccino.m_tutorial.isFinished()) {
				if (m_tutorialBtn != null && m_tutorialBtn.checkTouchEvent(event)) {
					isOnBtn = true;
				}
			} else if (!isOnBtn && (m_cappuccino.m_userMgr.m_userInfo.m_currentMission[0] > -1)
					&& m_missionBtn[0] != null) {
				if (m_missionBtn[0].checkTouchEvent(event)) {
					isOnBtn = true;
				}
			}

			if (m_mainOpenCloseBtn.checkTouchEvent(event))
				m_isOnBtn = true;

			if (m_isMainMenuOpen) {
				if (m_mainDecoBtn.checkTouchEvent(event))
					m_isOnBtn = true;
				if (m_mainCharBtn.checkTouchEvent(event))
					m_isOnBtn = true;
				if (m_mainExpandBtn.checkTouchEvent(event))
					m_isOnBtn = true;
				if (m_mainFloorBtn.checkTouchEvent(event))
					m_isOnBtn = true;
				if (m_mainSocialBtn.checkTouchEvent(event))
					m_isOnBtn = true;
				if (m_mainQuestBtn.checkTouchEvent(event))
					m_isOnBtn = true;
				if (m_mainMsgBtn.checkTouchEvent(event))
					m_isOnBtn = true;

				// Only one open sub-menu is tested, in the order deco, character, social, message,
				// quest.
				if (m_isSubOpen[0]) {
					for (int i = 0; i < m_subDecoBtn.length; i++) {
						if (m_subDecoBtn[i].checkTouchEvent(event))
							m_isOnBtn = true;
					}
				} else if (m_isSubOpen[1]) {
					for (int i = 0; i < m_subCharBtn.length; i++) {
						if (m_subCharBtn[i].checkTouchEvent(event))
							m_isOnBtn = true;
					}
				} else if (m_isSubOpen[4]) {
					for (int i = 0; i < m_subSocialBtn.length; i++) {
						if (m_subSocialBtn[i].checkTouchEvent(event))
							m_isOnBtn = true;
					}
				} else if (m_isSubOpen[5]) {
					for (int i = 0; i < m_subMsgBtn.length; i++) {
						if (m_subMsgBtn[i].checkTouchEvent(event))
							m_isOnBtn = true;
					}
				} else if (m_isSubOpen[6]) {
					for (int i = 0; i < m_subQuestBtn.length; i++) {
						if (m_subQuestBtn[i].checkTouchEvent(event))
							m_isOnBtn = true;
					}
				}
			}

			// Mission slot 1 gets the event only when nothing above took it.
			if (!isOnBtn && !m_isOnBtn && (m_cappuccino.m_userMgr.m_userInfo.m_currentMission[1] > -1)
					&& m_missionBtn[1] != null) {
				if (m_missionBtn[1].checkTouchEvent(event)) {
					isOnBtn = true;
				}
			}
		}
		return isOnBtn;
	}

	/**
	 * Returns true on the first server tooltip that takes the event.
	 */
	boolean serverTouchEvent(MotionEvent event) {
		boolean isOnBtn = false;

		for (int i = 0; i < m_serverList.size(); i++) {
			if (m_serverList.get(i).tooltipBtn != null) {
				if (m_serverList.get(i).tooltipBtn.checkTouchEvent(event)) {
					isOnBtn = true;
					break;
				}
			}
		}

		return isOnBtn;
	}

	/**
	 * Tests pet tooltips first, then VIP guest tooltips, then server tooltips, stopping at the
	 * first hit.
	 */
	boolean tooltipTouchEvent(MotionEvent event) {
		boolean isOnBtn = false;
		for (int i = 0; i < m_petList.size(); i++) {
			PetInfo petInfo = m_petList.get(i);
			if (petInfo.tooltipBtn != null) {
				if (petInfo.tooltipBtn.checkTouchEvent(event)) {
					isOnBtn = true;
					break;
				}
			}
		}

		if (!isOnBtn) {
			isOnBtn = vipTouchEvent(event);
		}

		if (!isOnBtn) {
			isOnBtn = serverTouchEvent(event);
		}

		return isOnBtn;

	}

	boolean vipTouchEvent(MotionEvent event) {
		boolean isOnBtn = false;
		// VIP tooltips are touchable only while the user's VIP quiz flag is set.
		if (m_cappuccino.m_userMgr.m_userInfo.m_bQuizVIP) {
			for (int i = 0; i < m_guestList.size(); i++) {
				if (m_guestList.get(i).tooltipBtn != null) {
					if (m_guestList.get(i).tooltipBtn.checkTouchEvent(event)) {
						isOnBtn = true;
						break;
					}
				}
			}
		}
		return isOnBtn;
	}

	/**
	 * Scans the cook buttons from the highest sort index down and stops at the first button
	 * involved. A press on a button marks that chef. A later event outside the button, with that
	 * chef still marked, counts as a drag. If that chef's dish is done (302), the FoodMove overlay
	 * starts for that chef.
	 */
	private boolean cookTouchEvent(MotionEvent event) {
		boolean isOnBtn = false;
		for (int i = m_shopInfo.sizeH * m_shopInfo.sizeV - 1; i > -1; i--) {
			if (m_cookBtnMap.get(i) != null) {
				int btnId = m_cookBtnMap.get(i).getBtnId();
				if (m_cookBtnMap.get(i).checkTouchEvent(event)) {
					// ACTION_DOWN records the press, while ACTION_UP and ACTION_CANCEL clear it,
					// so lifting on the button never starts a drag.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						m_foodTouched[btnId] = true;
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						m_foodTouched[btnId] = false;
					}
					return true;
				} else if (m_foodTouched[btnId]) {
					// The mark is cleared before FoodMove starts, so one drag opens one FoodMove.
					m_foodTouched[btnId] = false;
					if (m_chefList.get(btnId).status == 302) {
						m_bFoodMove = true;
						m_foodMove = new FoodMove(m_cappuccino, btnId, true);
						m_foodMove.Init();
						// 메뉴에 들어갈 때 CANCEL event로 m_bPressed값이
						// 변경되는 것을 방지
						m_cookBtnMap.get(i).m_isTouched = false;
						m_cookBtnMap.get(i).m_bPressed = false;
					}

					// A drag that leaves a chef whose dish is not done still consumes the event.
					return true;
				}
			}
		}
		return isOnBtn;
	}

	/**
	 * Only tables that currently hold food respond, scanning from the highest sort index.
	 */
	private boolean foodTouchEvent(MotionEvent event) {
		boolean isOnBtn = false;
		for (int i = m_shopInfo.sizeH * m_shopInfo.sizeV - 1; i > -1; i--) {
			if (m_foodBtnMap.get(i) != null) {
				int idx = m_foodBtnMap.get(i).getBtnId();
				if (m_foodTableList.get(idx).foodInfo != null) {
					if (m_foodBtnMap.get(i).checkTouchEvent(event)) {
						return true;
					}
				}
			}
		}
		return isOnBtn;
	}

	private boolean cleanTouchEvent(MotionEvent event) {
		boolean isOnBtn = false;
		for (int i = m_shopInfo.sizeH * m_shopInfo.sizeV - 1; i > -1; i--) {
			QtButton btn = m_cleanBtnMap.get(i);
			if (btn != null) {
				int idx = m_cleanBtnMap.get(i).getBtnId();
				ChairInfo chair = m_chairList.get(idx);

				// Only chairs in status 1, 2, 10 or 20 expose their clean button to touches.
				if (chair.status == 2 || chair.status == 20
						|| chair.status == 1 || chair.status == 10) {
					if (btn.checkTouchEvent(event)) {
						return true;
					}
				}
			}
		}
		return isOnBtn;

	}

	/**
	 * Routes one touch. Finger-down records the coordinates, and finger-up resets the idle counter
	 * and closes an open character profile. The first active overlay in the chain then gets the
	 * event. Without one, menu buttons get raw coordinates and shop buttons get shifted ones.
	 * Whatever no button took goes to screenTouchEvent.
	 */
	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		if (!m_cappuccino.m_bFriendShop) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				m_cappuccino.m_xHistory = event.getX();
				m_cappuccino.m_yHistory = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				m_nUntouched = 0;
				if (m_bCharProfile > 0 && m_charProfile != null)
					m_charProfile.close();
			}

			if (m_bEvent11st) {
				m_event11st.handleTouchEvent(event);
				m_isOnBtn = true;
			} else if (m_bTutorial) {
				m_cappuccino.m_tutorial.handleTouchEvent(event);
				m_isOnBtn = true;
			} else if (m_bCharCostume) {
				m_charCostume.handleTouchEvent(event);
				m_isOnBtn = true;
			} else if (m_bAccount) {
				m_account.handleTouchEvent(event);
				m_isOnBtn = true;
			} else if (m_bOption) {
				m_optionPopup.handleTouchEvent(event);
				m_isOnBtn = true;
			} else if (m_bProfile) {
				m_profile.handleTouchEvent(event);
				m_isOnBtn = true;
			} else if (m_bHelp) {
				m_help.handleTouchEvent(event);
				m_isOnBtn = true;
			} else if (m_bInvite) {
				m_invite.handleTouchEvent(event);
				m_isOnBtn = true;
			} else if (m_bMission) {
				m_cappuccino.m_mission.handleTouchEvent(event);
				m_isOnBtn = true;
			} else if (m_bWelcome) {
				m_welcome.handleTouchEvent(event);
				m_isOnBtn = true;
			} else if (m_bOpening) {
				m_opening.handleTouchEvent(event);
				m_isOnBtn = true;
			} else if (m_bSpoiled) {
				m_spoiled.handleTouchEvent(event);
				m_isOnBtn = true;
			} else if (m_bPopup) {
				m_popupMgr.checkTouchEvent(event);
				m_isOnBtn = true;
			} else if (m_bBuyGold) {
				m_buyGold.handleTouchEvent(event);
				m_isOnBtn = true;
			} else if (m_bExpand) {
				m_expand.handleTouchEvent(event);
				m_isOnBtn = true;
			} else if (m_bFloor) {
				m_floor.handleTouchEvent(event);
				m_isOnBtn = true;
			} else if (m_bNote) {
				m_note.handleTouchEvent(event);
				m_isOnBtn = true;
			} else if (m_bQuiz) {
				m_quiz.handleTouchEvent(event);
				m_isOnBtn = true;
			} else if (m_bNeighbor) {
				m_neighbor.handleTouchEvent(event);
				m_isOnBtn = true;
			} else if (m_bCookbook) {
				if (m_cappuccino.m_userMgr.m_floor == 1)
				{
					m_cookbook.handleTouchEvent(event);
				} else
				{
					m_cookbook2.handleTouchEvent(event);
				}
				m_isOnBtn = true;
			} else if (m_bCookPopup) {
				m_cookPopup.handleTouchEvent(event);
				m_isOnBtn = true;
			} else if (m_bPetPopup) {
				m_petPopup.handleTouchEvent(event);
				m_isOnBtn = true;
			} else if (m_bFoodMove) {
				// FoodMove and Deco report whether they used the event, so unused touches still
				// reach the screen.
				m_isOnBtn = m_foodMove.handleTouchEvent(event);
				if (!m_isOnBtn) {
					screenTouchEvent(event);
				}
			} else if (m_bDeco) {
				m_isOnBtn = m_deco.handleTouchEvent(event);
			} else if (m_bLevelUp) {
				m_levelup.handleTouchEvent(event);
				m_isOnBtn = true;
			} else if (m_bVIPQuiz) {
				m_vipQuiz.handleTouchEvent(event);
				m_isOnBtn = true;
			} else if (m_bEvent) {
				m_event.handleTouchEvent(event);
				m_isOnBtn = true;
			} else if (m_bMissionOpening) {
				m_missionOpening.handleTouchEvent(event);
				m_isOnBtn = true;
			} else {
				// Shop buttons live in shop coordinates, so the scaled scroll buffer is added. For
				// example, buffer 200 at ratio 1.0 turns a tap at x 50 into 250.
				int x = (int) (m_shopBufferX * m_scrRatio);
				int y = (int) (m_shopBufferY * m_scrRatio);
				MotionEvent btnEvent = MotionEvent.obtain(event.getDownTime(),
						event.getEventTime(), event.getAction(), event.getX()
								+ x, event.getY() + y, event.getMetaState());

				// 메뉴가 완전히 사라진 상태에서는 메뉴 터치가 되지 않도록 함.
				if (m_nUntouched <= (VANISH_COUNT + VANISH_FRAME)) {
					// Once the fade has fully ended, after frame 475, menus no longer take
					// touches.
					if (mainUITouchEvent(event))
						m_isOnBtn = true;
				}

				// The world buttons are tried in a fixed order: cook, clean, food, tooltips,
				// character profile.
				if (!m_isOnBtn && cookTouchEvent(btnEvent))
					m_isOnBtn = true;
				if (!m_isOnBtn && cleanTouchEvent(btnEvent))
					m_isOnBtn = true;
				if (!m_isOnBtn && foodTouchEvent(btnEvent))
					m_isOnBtn = true;
				if (!m_isOnBtn && tooltipTouchEvent(btnEvent))
					m_isOnBtn = true;
				if (!m_isOnBtn && charProfileTouchEvent(btnEvent)) {
					m_isOnBtn = true;
				}
			}
			if (!m_isOnBtn) {
				screenTouchEvent(event);
			}
			// Cleared so the next event starts without a stale hit.
			m_isOnBtn = false;
		}
		return true;
	}

	/**
	 * Handles every main-menu, sub-menu, top-bar, tutorial, mission, event and free-cash button.
	 * Most cases raise an overlay flag and Init its reusable object.
	 */
	public IQtButton i_mainBtn = new IQtButton() {

		@Override
		public boolean onButtonClicked(int resId) {
			boolean bRet = false;
			switch (resId) {
			case MAIN_OPENCLOSE_BTN:
				// Closing while a sub-menu is open clears m_isMainMenuAnimate again and sets
				// m_isWaitSubClosing, so the sub-menu closes first and drawMainMenu closes the
				// main menu afterwards.
				m_isMainMenuAnimate = true;
				if (m_isMainMenuOpen) {
					m_cappuccino.m_sound.PlayEffect(R.raw.main_menu_close,
							false);
					for (int i = 0; i < m_isSubOpen.length; i++) {
						if (m_isSubOpen[i]) {
							m_isSubOpen[i] = false;
							m_isSubAnimate[i] = true;
							m_isMainMenuAnimate = false;
							m_isWaitSubClosing = true;
						}
					}
					if (m_isMainMenuAnimate) {
						m_isMainMenuOpen = false;
					}
				} else {
					m_isMainMenuOpen = true;
					
					m_cappuccino.m_sound.PlayEffect(R.raw.main_menu_open, false);

					// Badge counts are fetched on a background task the first time the menu opens.
					if (!m_bGetBadge) {
						GetBadgeInfo badgeInfo = new GetBadgeInfo(); // 배지 정보
																		// 가져옴.
						badgeInfo.execute();
						m_bGetBadge = true;
					}
				}
				break;
			case MAIN_DECO_BTN:
			case MAIN_CHAR_BTN:
			case MAIN_EXPAND_BTN:
			case MAIN_FLOOR_BTN:
			case MAIN_SOCIAL_BTN:
			case MAIN_MSG_BTN:
			case MAIN_QUEST_BTN: {
				// The sound plays for every column button. Expand and floor then open their
				// overlays and return, while the other columns toggle a sub-menu by index.
				m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);
				int idx = 0;
				switch (resId) {
				case MAIN_DECO_BTN:
					idx = 0;
					break;
				case MAIN_CHAR_BTN:
					idx = 1;
					break;
				case MAIN_EXPAND_BTN:
					m_bExpand = true;
					if (m_expand == null) {
						m_expand = new Expand(m_cappuccino);
					}
					m_expand.Init();
					m_bSetupOpen = false;
					return true;
				case MAIN_FLOOR_BTN:
					m_bFloor = true;
					m_floor = null;
					if (m_floor == null) {
						m_floor = new Floor(m_cappuccino);
					}
					m_floor.Init();
					m_bSetupOpen = false;
					return true;
				case MAIN_SOCIAL_BTN:
					idx = 4;
					break;
				case MAIN_MSG_BTN:
					idx = 5;
					break;
				case MAIN_QUEST_BTN:
					idx = 6;
					break;
				}

				// Pressing an open sub-menu closes it. Opening another first closes every open one
				// with its animation, so at most one is open.
				m_isSubAnimate[idx] = true;

				if (m_isSubOpen[idx]) {
					m_isSubOpen[idx] = false;
				} else {
					for (int i = 0; i < m_isSubOpen.length; i++) {
						if (m_isSubOpen[i]) {
							m_isSubOpen[i] = false;
							m_isSubAnimate[i] = true;
						}
					}
					m_isSubOpen[idx] = true;
				}
				break;
			}

			case TUTORIAL_BTN:
				m_bTutorial = true;
				if (m_cappuccino.m_tutorial == null)
					m_cappuccino.m_tutorial = new Tutorial(m_cappuccino);
				m_cappuccino.m_tutorial.Init(true);
				break;

			case MISSION_BTN:
				m_bMission = true;
				if (m_cappuccino.m_mission == null)
					m_cappuccino.m_mission = new Mission(m_cappuccino);
				m_cappuccino.m_mission.Init(0, true);
				break;

			case MISSION_BTN2:
				m_bMission = true;
				if (m_cappuccino.m_mission == null)
					m_cappuccino.m_mission = new Mission(m_cappuccino);
				m_cappuccino.m_mission.Init(1, true);
				break;

			// The gold and gariby buttons share one BuyGold object. Init(0) opens the gold page
			// and Init(1) the gariby page.
			case OPTION_GOLD_BTN: {
				m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);
				m_bBuyGold = true;
				if (m_buyGold == null) {
					m_buyGold = new BuyGold(m_cappuccino);
				}
				m_buyGold.Init(0);
				break;
			}
			case OPTION_GARIBY_BTN: {
				m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);
				m_bBuyGold = true;
				if (m_buyGold == null) {
					m_buyGold = new BuyGold(m_cappuccino);
				}
				m_buyGold.Init(1);// 코코샵으로 진입
				break;
			}

			case OPTION_POP_BTN:
				m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);
				m_cappuccino.showAlert(m_cappuccino.m_res
						.getString(R.string.myshop_01));
				break;

			case OPTION_SP_BTN:
				m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);
				m_cappuccino.showAlert(m_cappuccino.m_res
						.getString(R.string.myshop_02));
				break;

			case EVENT_BTN: {
				m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);

				// 이벤트 팝업 창 생성..
				m_bEvent = true;
				if (m_event == null) {
					m_event = new Event(m_cappuccino);
				}
				m_event.Init();
				break;
			}

			// Korean builds open the TnkSession offer list. Others open Tapjoy offers only when
			// connected, after setting m_bTapjoy.
			case FREE_CASH_BTN: {
				if (m_cappuccino.m_lang.equals("ko")) {
					tnkConnect("무료 충전하기");
				} else {
					if (Cappuccino.m_bTapjoyConnected) {
						Cappuccino.m_bTapjoy = true;
						TapjoyConnect.getTapjoyConnectInstance()
								.showOffers();
					}
				}

				break;
			}
			case SUB_DECO_SHOP_BTN:
			case SUB_DECO_MOVE_BTN: {
				m_bDeco = true;
				// Each entry into deco mode builds a new Deco with the pressed id, clears
				// characters and servers, and closes the setup menu.
				m_deco = new Deco(m_cappuccino, resId);
				m_deco.Init();
				clearChars(0);
				if (m_bSetupOpen) {
					m_bSetupOpen = false;
					m_isSetupAnimate = true;
				}
				break;
			}
			case SUB_CHAR_CHEF_BTN:
			case SUB_CHAR_WAITER_BTN:
			case SUB_CHAR_PET_BTN: {
				m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);
				m_bCharCostume = true;
				if (m_charCostume == null)
					m_charCostume = new CharCostume(m_cappuccino,
							m_cappuccino.m_userMgr.m_floor);
				m_charCostume.init(resId);
				// Passing 102 keeps servers while guests and doors are reset, and clearSpr(−11000)
				// drops every server and chef sprite so new costumes are loaded.
				clearChars(SUB_CHAR_WAITER_BTN);
				clearSpr(-11000);
				m_isSubOpen[1] = false;
				m_isSubCharAnimate = true;
				m_bSetupOpen = false;
				break;
			}

			case SUB_SOCIAL02_BTN:
				m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);
				m_cappuccino.ChangeState(Cappuccino.GAME_STATUS.FRIEND_MAP);
				m_isSubOpen[4] = false;
				m_bSetupOpen = false;
				break;

			case SUB_QUEST02_BTN:
				m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);
				m_bQuiz = true;
				if (m_quiz == null) {
					m_quiz = new Quiz(m_cappuccino);
				}
				m_quiz.Init();
				m_isSubOpen[6] = false;
				m_bSetupOpen = false;
				break;
			case SUB_QUEST01_BTN: {
				m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);
				// On floor 2 the mission list is refused with an alert. Until the tutorial
				// finishes, a confirm popup shows instead.
				if (m_cappuccino.m_userMgr.m_floor == 2) {
					m_cappuccino.showAlert(m_cappuccino.m_res.getString(
							R.string.floor_12,
							m_cappuccino.m_res.getString(R.string.floor_02)));
					return false;
				}
				if (m_cappuccino.m_tutorial.isFinished()) {
					m_bMission = true;
					if (m_cappuccino.m_mission == null)
						m_cappuccino.m_mission = new Mission(m_cappuccino);
					m_cappuccino.m_mission.Init();
					m_isSubOpen[6] = false;
					m_bSetupOpen = false;
				} else {
					m_cappuccino.showAlert(PopupManager.TYPE_CONFIRM,
							m_cappuccino.m_res.getString(R.string.myshop_03));
				}
				break;
			}
			case SUB_SOCIAL01_BTN:
				m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);
				m_bNeighbor = true;
				if (m_neighbor == null)
					m_neighbor = new Neighbor(m_cappuccino);
				m_neighbor.Init();
				m_isSubOpen[4] = false;
				m_bSetupOpen = false;
				break;

			case SUB_SOCIAL03_BTN:
				m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);
				m_bInvite = true;
				if (m_invite == null)
					m_invite = new Invite(m_cappuccino);
				m_invite.Init(m_cappuccino.m_nGameState);
				m_isSubOpen[4] = false;
				m_bSetupOpen = false;
				break;
			case SUB_MSG01_BTN:
				m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);
				m_bNote = true;
				if (m_note == null) {
					m_note = new Note(m_cappuccino);
				}
				m_note.Init(m_cappuccino.m_myShop,
						m_cappuccino.m_userMgr.m_userInfo.m_userId,
						Cappuccino.GAME_STATUS.MYSHOP, true);
				m_isSubOpen[5] = false;
				m_bSetupOpen = false;
				break;
			case SUB_MSG02_BTN:
				m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);
				m_bNote = true;
				if (m_note == null) {
					m_note = new Note(m_cappuccino);
				}
				m_note.Init(m_cappuccino.m_myShop,
						m_cappuccino.m_userMgr.m_userInfo.m_userId,
						Cappuccino.GAME_STATUS.MYSHOP, false);
				m_isSubOpen[5] = false;
				m_bSetupOpen = false;
				break;
			} // switch ends.
			return bRet;
		}
	};

	/**
	 * resId is the chef index. An idle chef (status 0) opens the cookbook for the floor, CookBook
	 * on floor 1 and CookBook2 otherwise. Any other status opens the cooking popup in mode 0. Each
	 * book or popup object is created once and then reused.
	 */
	IQtButton m_iCook = new IQtButton() {

		@Override
		public boolean onButtonClicked(int resId) {
			boolean bRet = false;
			ChefInfo chef = m_chefList.get(resId);
			switch (chef.status) {
			case 0:
				m_bCookbook = true;
				if (m_cappuccino.m_userMgr.m_floor == 1) {
					if (m_cookbook == null)
						m_cookbook = new CookBook(m_cappuccino, resId);
					m_cookbook.Init();
				} else {
					if (m_cookbook2 == null)
						m_cookbook2 = new CookBook2(m_cappuccino, resId);
					m_cookbook2.Init();
				}
				m_isCookAnimate = true;
				m_bSetupOpen = false;
				m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);
				break;
			default:
				m_bCookPopup = true;
				m_isCookPopAnimate = true;
				if (m_cookPopup == null)
					m_cookPopup = new CookPopup(m_cappuccino, resId, 0);
				m_cookPopup.Init();
				break;
			}
			return bRet;
		}
	};

	/**
	 * resId is the food table index. Opens the shared cooking popup in mode 1.
	 */
	IQtButton m_iFood = new IQtButton() {

		@Override
		public boolean onButtonClicked(int resId) {
			boolean bRet = false;
			m_bCookPopup = true;
			m_isCookPopAnimate = true;
			if (m_cookPopup == null)
				m_cookPopup = new CookPopup(m_cappuccino, resId, 1);
			m_cookPopup.Init();
			return bRet;
		}
	};

	/**
	 * Sells the tapped item through Deco, removes it, and renumbers the following buttons so each
	 * id equals its list index again. For example, removing 2 of 5 makes items 3 and 4 become 2
	 * and 3.
	 */
	public IQtButton m_iDecoItem = new IQtButton() {

		@Override
		public boolean onButtonClicked(int resId) {
			boolean bRet = false;
			int sort_idx = getSortIndex(m_itemList.get(resId).posH,
					m_itemList.get(resId).posV);
			m_deco.sellPro(m_itemList.get(resId), sort_idx);
			m_itemList.remove(resId);
			// 뒤의 버튼 id를 다시 매김
			for (int i = resId; i < m_itemList.size(); i++) {
				m_itemList.get(i).btn.setBtnId(i);
			}
			return bRet;
		}
	};

	/**
	 * Same sell-and-renumber steps for chairs.
	 */
	public IQtButton m_iDecoChair = new IQtButton() {

		@Override
		public boolean onButtonClicked(int resId) {
			boolean bRet = false;
			int sort_idx = getSortIndex(m_chairList.get(resId).posH,
					m_chairList.get(resId).posV);
			m_deco.sellPro(m_chairList.get(resId), sort_idx);
			m_chairList.remove(resId);
			for (int i = resId; i < m_chairList.size(); i++) {
				m_chairList.get(i).btn.setBtnId(i);
			}
			return bRet;
		}
	};

	/**
	 * Same sell-and-renumber steps for food tables.
	 */
	public IQtButton m_iDecoFoodTable = new IQtButton() {

		@Override
		public boolean onButtonClicked(int resId) {
			boolean bRet = false;
			int sort_idx = getSortIndex(m_foodTableList.get(resId).posH,
					m_foodTableList.get(resId).posV);
			m_deco.sellPro(m_foodTableList.get(resId), sort_idx);
			m_foodTableList.remove(resId);
			for (int i = resId; i < m_foodTableList.size(); i++) {
				m_foodTableList.get(i).btn.setBtnId(i);
			}
			return bRet;
		}
	};

	/**
	 * Hands the chef to Deco.chefPro, removes it, and renumbers both deco buttons of each later
	 * chef.
	 */
	public IQtButton m_iDecoChef = new IQtButton() {

		@Override
		public boolean onButtonClicked(int resId) {
			boolean bRet = false;
			int sort_idx = getSortIndex(m_chefList.get(resId).posH,
					m_chefList.get(resId).posV);
			m_deco.chefPro(m_chefList.get(resId), sort_idx);
			m_chefList.remove(resId);
			for (int i = resId; i < m_chefList.size(); i++) {
				m_chefList.get(i).chefBtn[0].setBtnId(i);
				m_chefList.get(i).chefBtn[1].setBtnId(i);
			}
			return bRet;
		}
	};

	/**
	 * Button 100 closes the spoiled list. The first mission opening follows if unseen and the
	 * tutorial is done.
	 */
	IQtButton i_spoiledBtn = new IQtButton() {

		@Override
		public boolean onButtonClicked(int resId) {
			boolean bRet = false;
			if (resId == 100) {
				m_bSpoiled = false;
				if (m_cappuccino.m_userMgr.m_userInfo.m_missionOpening == 0) {
					if (m_cappuccino.m_tutorial.isFinished()) {
						InitMissionOpening(true);
					}
				}
			}
			return bRet;
		}
	};

	/**
	 * Button 0 ends the Opening and starts the tutorial in its first-run mode.
	 */
	IQtButton i_openingBtn = new IQtButton() {

		@Override
		public boolean onButtonClicked(int resId) {
			boolean bRet = false;
			if (resId == 0) {
				m_bOpening = false;
				InitTutorial();
			}
			return bRet;
		}
	};

	/**
	 * Closing the Welcome runs the same next step as Init: spoiled dishes first, otherwise the
	 * unseen mission opening.
	 */
	IQtButton i_welcomeBtn = new IQtButton() {

		@Override
		public boolean onButtonClicked(int resId) {
			boolean bRet = false;
			if (resId == 0) {
				m_bWelcome = false;
				if (checkSpoiled()) {
					InitSpoiled();
				} else if (m_cappuccino.m_userMgr.m_userInfo.m_missionOpening == 0) {
					if (m_cappuccino.m_tutorial.isFinished()) {
						InitMissionOpening(true);
					}
				}
			}
			return bRet;
		}
	};

	/**
	 * A resId of 0 on the tutorial prompt reuses the TUTORIAL_BTN path.
	 */
	IQtButton m_iPopupBtn = new IQtButton() {

		@Override
		public boolean onButtonClicked(int resId) {
			boolean bRet = false;
			if (resId == 0) {
				i_mainBtn.onButtonClicked(TUTORIAL_BTN);
			}
			return bRet;
		}
	};

	/**
	 * After the bonus confirm, the same choice as Init is made: Welcome when anything was earned,
	 * otherwise spoiled dishes or the mission opening.
	 */
	IQtButton m_iBonusGaribyBtn = new IQtButton() {

		@Override
		public boolean onButtonClicked(int resId) {
			boolean bRet = false;
			if (resId == 0) {
				if (!(((UserInfo) m_cappuccino.m_userMgr.m_userInfo).m_tip > 0
						|| m_cappuccino.m_userMgr.m_userInfo.m_earnGold > 0 || m_cappuccino.m_userMgr.m_userInfo.m_addGold > 0)) {
					if (checkSpoiled()) {
						InitSpoiled();
					} else if (m_cappuccino.m_userMgr.m_userInfo.m_missionOpening == 0) {
						if (m_cappuccino.m_tutorial.isFinished()) {
							InitMissionOpening(true);
						}
					}
				} else {
					m_bWelcome = true;
					if (m_welcome == null)
						m_welcome = new Welcome(m_cappuccino);
					m_welcome.Init(i_welcomeBtn);
				}
			}
			return bRet;
		}
	};

	/**
	 * A resId of 0 on the prompt for mission slot 1 reuses the MISSION_BTN2 path.
	 */
	IQtButton m_iPopupMissionBtn2 = new IQtButton() {

		@Override
		public boolean onButtonClicked(int resId) {
			boolean bRet = false;
			if (resId == 0) {
				i_mainBtn.onButtonClicked(MISSION_BTN2);
			}
			return bRet;
		}
	};

	/**
	 * A resId of 0 on the prompt for mission slot 0 reuses the MISSION_BTN path.
	 */
	IQtButton m_iPopupMissionBtn = new IQtButton() {

		@Override
		public boolean onButtonClicked(int resId) {
			boolean bRet = false;
			if (resId == 0) {
				i_mainBtn.onButtonClicked(MISSION_BTN);
			}
			return bRet;
		}
	};

	IQtButton m_iEvent11st = new IQtButton() {

		@Override
		public boolean onButtonClicked(int resId) {
			boolean bRet = false;
			if (resId == 0) {
				m_bEvent11st = false;
			}
			return bRet;
		}
	};

	/**
	 * Starts the tutorial with Init(false), unlike the tutorial button, which passes true.
	 */
	public void InitTutorial() {
		m_bTutorial = true;
		if (m_cappuccino.m_tutorial == null)
			m_cappuccino.m_tutorial = new Tutorial(m_cappuccino);
		m_cappuccino.m_tutorial.Init(false);
	}

	/**
	 * Handles the setup column and the exp bar. Sound and push share one OptionPopup, opened on
	 * page 1 and page 0 respectively. Profile and exp both open the profile.
	 */
	IQtButton m_iSetup = new IQtButton() {

		@Override
		public boolean onButtonClicked(int resId) {
			boolean bRet = false;
			switch (resId) {

			case OPTION_SETUP_BTN:
				m_isSetupAnimate = true;
				if (m_bSetupOpen) {
					m_bSetupOpen = false;
					m_cappuccino.m_sound.PlayEffect(R.raw.main_menu_close, false);
				} else {
					m_bSetupOpen = true;
					m_cappuccino.m_sound.PlayEffect(R.raw.main_menu_open, false);
				}
				break;

			case OPTION_SOUND_BTN:
				m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);
				m_bOption = true;
				if (m_optionPopup == null) {
					m_optionPopup = new OptionPopup(m_cappuccino);
				}
				m_optionPopup.Init(1);
				break;

			case OPTION_HELP_BTN:
				m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);
				m_bHelp = true;
				if (m_help == null)
					m_help = new Help(m_cappuccino);
				m_help.Init();
				break;

			case OPTION_PROFILE_BTN:
			case OPTION_EXP_BTN: {
				m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);
				m_bProfile = true;
				if (m_profile == null)
					m_profile = new Profile(m_cappuccino);
				m_profile.Init();
				break;
			}

			case OPTION_PUSH_BTN:
				m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);
				m_bOption = true;
				if (m_optionPopup == null) {
					m_optionPopup = new OptionPopup(m_cappuccino);
				}
				m_optionPopup.Init(0);
				break;
			case OPTION_ACCOUNT_BTN:
				m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);
				m_bAccount = true;
				if (m_account == null)
					m_account = new Account(m_cappuccino);
				m_account.Init();

				break;

			case OPTION_QSAVE_BTN: {
				String msg = m_cappuccino.m_res.getString(R.string.myshop_04);
				m_spinner.showSpinner(msg);
				// A Handler created without a Looper binds to the current thread's looper, so the
				// result is shown on the thread that ran this callback.
				Handler handler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						m_spinner.dismiss();
						boolean bRet = (Boolean) msg.obj;
						if (bRet) {
							m_cappuccino.showAlert(m_cappuccino.m_res
									.getString(R.string.myshop_05));
						} else {
							m_cappuccino.showError(
									m_cappuccino.m_userMgr.m_errorCode,
									m_cappuccino.m_userMgr.m_errorMsg);
						}
					}
				};

				// The save result comes back as a Boolean in msg.obj. Success shows a message, and
				// failure shows the user manager's error code and message.
				m_cappuccino.m_userMgr.update(true, true, handler);
				break;
			}

			} // switch end.
			return bRet;
		}

	};

	/**
	 * Saves the user after a gariby purchase. The store transaction is finished only when the save
	 * succeeds, and otherwise the error is shown.
	 */
	class BuyGaribyTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String msg = m_cappuccino.m_res.getString(R.string.myshop_04);
			m_spinner.showSpinner(msg);
			boolean bRet = m_cappuccino.m_userMgr.update();
			m_spinner.dismiss();
			return bRet;
		}

		@Override
		protected void onPostExecute(Boolean bRet) {
			if (bRet) {
				m_cappuccino.m_iapController.finishTransaction();

				if (m_cappuccino.m_lang.equals("ko")) {
					// +10000 가리비를 구매하였습니다.
					m_cappuccino.showAlert(""
							+ m_cappuccino.m_util
									.getDecimalFormat(m_gariby)
							+ " 가리비를 구매하였습니다.");
				} else {
					// +10000 gariby purchase completed.
					m_cappuccino.showAlert(""
							+ m_cappuccino.m_util
									.getDecimalFormat(m_gariby)
							+ " Gariby purchase completed.");
				}

			} else {
				m_cappuccino.showError(m_cappuccino.m_userMgr.m_errorCode,
						m_cappuccino.m_userMgr.m_errorMsg);
			}
		}
	}

	/**
	 * Saves the user after a pet purchase. It finishes the transaction and names the pet on
	 * success, and shows the error otherwise.
	 */
	class BuyPetTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String msg = m_cappuccino.m_res.getString(R.string.myshop_04);
			m_spinner.showSpinner(msg);
			boolean bRet = m_cappuccino.m_userMgr.update();
			m_spinner.dismiss();
			return bRet;
		}

		@Override
		protected void onPostExecute(Boolean bRet) {
			if (bRet) {
				m_cappuccino.m_iapController.finishTransaction();

				if (m_cappuccino.m_lang.equals("ko")) {
					// OOO 구매하였습니다.
					m_cappuccino.showAlert(m_petName
							+ m_cappuccino.m_util
									.getPostPosition(m_petName)
							+ " 구매하였습니다.");
				} else {
					// OOO purchase completed.
					m_cappuccino.showAlert(m_petName
							+ " purchase completed.");
				}
			} else {
				m_cappuccino.showError(m_cappuccino.m_userMgr.m_errorCode,
						m_cappuccino.m_userMgr.m_errorMsg);
			}
		}
	}

	/**
	 * Receives the store result. A failure shows the error and stops. On success the receipt json
	 * and signature are stored on the user manager for the save. The product index then picks
	 * gariby (indexes 0–4) or a pet (5 and up), the reward is applied locally, and an AsyncTask
	 * saves it.
	 */
	@Override
	public void onCompleteTransaction(boolean result, String transactionId,
			String json, String signature, String orderId, String productId,
			String errCode, String errMsg) {
		Log.i(Cappuccino.TAG, "onCompleteTransaction called.");
		Log.i(Cappuccino.TAG, "result is " + result + ", transactionId is " + transactionId
				+ ", orderId is " + orderId + ", productId is " + productId
				+ ", errMsg1 is " + errCode + ", errMsg2 is " + errMsg);

		if (result) {
			m_cappuccino.m_userMgr.m_json = json;
			m_cappuccino.m_userMgr.m_signature = signature;
		} else {
			if (m_cappuccino.m_lang.equals("ko")) {
				m_cappuccino
						.showAlert("결제가 취소되었거나 실패하였습니다.\n(" + errCode + ")");
			} else {
				m_cappuccino
						.showAlert("Payment canceled or failed.\n(" + errMsg + ")");
	        }
					
			return;
		}
		
		int index = 0;

		// The index is the position of productId in InAppPurchaseController.m_item_code, and the
		// same index selects the gariby entry and m_item_id.
		for (int i = 0; i < InAppPurchaseController.m_item_code.length; i++) {
			if (productId.equals(InAppPurchaseController.m_item_code[i])) {
				index = i;
				break;
			}
		}

		if (index <= 4) {
			m_cashType = CASH_TYPE.GARIBY;
		} else {
			m_cashType = CASH_TYPE.PET;
		}

		if (m_cashType == CASH_TYPE.GARIBY) {

			if (m_buyGold == null)
				m_buyGold = new BuyGold(m_cappuccino);

			Gariby addGariby = m_buyGold.m_garibyList.get(index);

			int discount = 0;
			int goldEventRate = m_cappuccino.m_userMgr.m_userInfo.m_discount;

			// The event rate applies to the base gariby only, with integer division. For example,
			// 5000 at 15% gives 5000 × 15 / 100 = 750.
			if (goldEventRate > 0) {
				// 할인율은 기본 가리비에만 적용한다.
				discount = addGariby.m_gariby * goldEventRate / 100;
			}

			// 이벤트일 경우 추가되는 가리비는 기본가리비 + 보너스가리비 + 가리비*이벤트퍼센트.
			// 예를 들어 5000가리비에 100가리비 보너스에 20% 이벤트 가리비면 6100가리비가 추가됨.

			m_gariby = addGariby.m_gariby + addGariby.m_bonus + discount;
			// Credited before the save task runs because the save sends the updated user info.
			m_cappuccino.m_userMgr.addGariby(m_gariby);

			// productId, purchase gariby, purchase cash, discount, result.
			m_cappuccino.m_userMgr.setPurchase(
					InAppPurchaseController.m_item_id[index],
					addGariby.m_gariby + addGariby.m_bonus + discount,
					addGariby.m_price, goldEventRate, true);

			// 결과를 전송할 때 userInfo에 가리비가 업데이트 되어야 하므로 업데이트 후 처리.
			BuyGaribyTask task = new BuyGaribyTask();
			task.execute();
		} else if (m_cashType == CASH_TYPE.PET) {

			// Indexes 5–7 are floor-1 pets and 8 and up are floor-2 pets. A purchase for the other
			// floor is only logged, with no credit and no save.
			if (m_cappuccino.m_userMgr.m_floor == 1 && index >= 8) {
				Log.i(Cappuccino.TAG, "몽키 들어왔음.");
				return;
			}

			if (m_cappuccino.m_userMgr.m_floor == 2 && index < 8) {
				Log.i(Cappuccino.TAG, "몽키 아닌게 들어왔음.");
				return;
			}

			// Converts the product index to a pet list position. For example, index 6 gives 1 and
			// index 8 gives 0.
			int selId = index - 5;

			if (index >= 8) {
				selId = index - 8;
			}

			Log.i(Cappuccino.TAG, "index is " + index + ", selectedPetId is " + selId);

			m_petName = "";

			// On floor 1 the name comes from one of three strings by selId. Every floor-2 purchase
			// uses a single name.
			if (m_cappuccino.m_userMgr.m_floor == 1) {
				if (selId == 0) {
					m_petName = m_cappuccino.m_res
							.getString(R.string.shopInfoManager_03);
				} else if (selId == 1) {
					m_petName = m_cappuccino.m_res
							.getString(R.string.shopInfoManager_04);
				} else if (selId == 2) {
					m_petName = m_cappuccino.m_res
							.getString(R.string.shopInfoManager_05);
				}
			} else {
				m_petName = m_cappuccino.m_res
						.getString(R.string.shopInfoManager_06);
			}

			Log.i(Cappuccino.TAG, "m_petName is " + m_petName);

			m_cappuccino.m_userMgr.setPurchase(InAppPurchaseController.m_item_id[index],
					m_cappuccino.m_userMgr.m_shopMgr.m_petInfoList.get(selId).bonus,
					m_cappuccino.m_userMgr.m_shopMgr.m_petInfoList.get(selId).price, 0,
					true);

			// The pet's bonus is also paid out as gariby.
			m_cappuccino.m_myShop.earnGariby(m_cappuccino.m_userMgr.m_shopMgr.m_petInfoList
					.get(selId).bonus);

			// On floor 2 the list's second entry is removed and the purchase goes to entry 0.
			if (m_cappuccino.m_userMgr.m_floor == 2) {
				Log.i(Cappuccino.TAG, "두번째 몽키 없앰");
				m_cappuccino.m_userMgr.m_shopMgr.m_petInfoList.remove(1);
				selId = 0;
			}

			// The bought pet is marked owned, set to level 1, and its buyTime is zeroed.
			m_cappuccino.m_userMgr.m_shopMgr.m_petInfoList.get(selId).isGot = true;
			m_cappuccino.m_userMgr.m_shopMgr.m_petInfoList.get(selId).lv = 1;// 레벨초기화
			m_cappuccino.m_userMgr.m_shopMgr.m_petInfoList.get(selId).buyTime = 0;

			// Without a costume screen the pet list and characters are rebuilt at once. Otherwise
			// the costume screen's pet button list is set to null.
			if (m_charCostume == null) {
				initPetList();
				initChars(0);
			} else
				m_charCostume.m_qtListPet = null;

			Log.i(Cappuccino.TAG, "저장하러 감.");

			BuyPetTask task = new BuyPetTask();
			task.execute();
		}
	}

	/**
	 * Chooses how onCompleteTransaction applies a purchase.
	 */
	public enum CASH_TYPE {
		GARIBY, PET
	}

	// 뱃지 정보 갱신
	private class GetBadgeInfo extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Fetches recent counts on a background thread and copies the note, news and request
		 * counts that drawMainMenu reads. Nothing is done when it finishes.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean bRet = false;
			bRet = m_cappuccino.m_userMgr.getRecentCnt();
			m_nNoteCnt = m_cappuccino.m_userMgr.m_userInfo.m_nNoteCnt;
			m_nNewsCnt = m_cappuccino.m_userMgr.m_userInfo.m_nNewsCnt;
			m_nReqCnt = m_cappuccino.m_userMgr.m_userInfo.m_nReqCnt;
			return bRet;
		}

		@Override
		protected void onPostExecute(Boolean bRet) {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
}
