package com.mivevo.cappuccino;

import android.graphics.Point;

import com.mivevo.cappuccino.status.CharCostume;
import com.mivevo.cappuccino.status.CharProfile;
import com.mivevo.cappuccino.status.PetPopup;
import com.mivevo.cappuccino.status.Quiz;
import com.mivevo.cappuccino.status.VIPQuiz;
import com.mivevo.cappuccino.vo.shop.ChairInfo;
import com.mivevo.cappuccino.vo.shop.CharInfo;
import com.mivevo.cappuccino.vo.shop.ChefInfo;
import com.mivevo.cappuccino.vo.shop.DoorInfo;
import com.mivevo.cappuccino.vo.shop.FoodTableInfo;
import com.mivevo.cappuccino.vo.shop.ItemInfo;
import com.mivevo.cappuccino.vo.shop.PetInfo;
import com.mivevo.cappuccino.vo.shop.ShopInfo;
import com.mivevo.common.IQtButton;
import com.mivevo.common.QtButton;
import com.mivevo.graphics.CSprite;
import com.mivevo.path.PathWrapper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Shop
{	
	CSprite				bgWaveSprite;
	CSprite				bgSprite;
	CSprite				bgLightSprite;
	
	static public boolean		m_bShop;

	int 			m_floor;
	
	public float			m_scrRatio;
	
	static public int	m_shopBufferX;
	static public int	m_shopBufferY;

	public Point		m_ptZoom;
	
	public Cappuccino	m_cappuccino;
	public InitCappuccino	m_init;
	public ShopInfo		m_shopInfo;
	
	
	public List<ItemInfo>		m_interiorLeftList;
	public List<ItemInfo>		m_interiorRightList;
	public boolean			m_bNeedInteriorSort;
	public List<ItemInfo>		m_interiorList;
	
	public List<ItemInfo>		m_itemList;
	public List<DoorInfo>		m_doorList;
	public List<FoodTableInfo>	m_foodTableList;
	public List<ChefInfo>		m_chefList;
	public List<ChairInfo>		m_chairList;
	public List<CharInfo>	m_serverList;

	
	public List<PetInfo>	m_petList = new ArrayList<PetInfo>();
	
	protected IQtButton		m_iPetSound = new IQtButton()
					{
						@Override
						public boolean onButtonClicked(int nBtnId)
						{
							// Only the ids matched below get a sound. On floor 2 only button 0
							// matches, and any other id plays sound 0.
							int sound = 0;
							if(m_floor == 2)
							{
								switch(nBtnId)
								{
								case 0:
									sound = R.raw.wk_pet_01;
									break;
								}
							}
							else
							{
								switch(nBtnId)
								{
								case 0:
									sound = R.raw.pet_01;
									break;
								case 1:
									sound = R.raw.pet_02;
									break;
								case 2:
									sound = R.raw.pet_03;
									break;
								}
							}
							
							
							m_cappuccino.m_sound.PlayEffect(sound);
							
							if(m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP)
							{
								// The same index addresses both this pet list and the shop
								// manager's pet info list, so the two lists must stay in the same
								// order.
								PetInfo petInfo = m_cappuccino.m_myShop.m_petList.get(nBtnId);	
								// the pet reward can be collected again one day after the last collection
								if(petInfo.buyTime < m_cappuccino.m_userMgr.getServerTimeMillis())
								{
									// 86400000 ms is 24 hours. A reward collected at time T is
									// next allowed at T + 86400000.
									petInfo.buyTime = m_cappuccino.m_userMgr.getServerTimeMillis() + 86400000L;
									// Copy the new time into the manager's record as well, so the
									// next check there sees the same cooldown.
									m_cappuccino.m_userMgr.m_shopMgr.m_petInfoList.get(nBtnId).buyTime = petInfo.buyTime;
									
									// Every collected reward gives the pet 1000 exp, whatever its
									// id or floor.
									m_cappuccino.m_userMgr.m_shopMgr.petAddExpCheckLevelUp(1000, m_cappuccino.m_userMgr.m_shopMgr.m_petInfoList.get(nBtnId));
									
									
									
									// On floor 2 only a pet with id 0 pays a reward, and it pays
									// exp. On other floors id 0 pays gold, id 1 exp and id 2 coco.
									if(m_floor == 2)
									{
										if(petInfo.id == 0)
										{
											// Levels start at 1, so level 1 reads ability[0]. A
											// level of 0 would index out of range.
											int exp = petInfo.ability[petInfo.lv - 1];
											m_cappuccino.m_userMgr.addExpAndCheckLevelUp(exp);
											
											m_cappuccino.showAlert(m_cappuccino.getString(R.string.shop_13,
													 m_cappuccino.m_util.getDecimalFormat(exp)));
										}
									}
									else
									{
										if(petInfo.id == 0)
										{
											int gold = petInfo.ability[petInfo.lv - 1];
											
											m_cappuccino.m_userMgr.addGold(gold);
											
											m_cappuccino.showAlert(m_cappuccino.getString(R.string.shop_12,
													 m_cappuccino.m_util.getDecimalFormat(gold)));
										}
										else if(petInfo.id == 1)
										{
											int exp = petInfo.ability[petInfo.lv - 1];
											m_cappuccino.m_userMgr.addExpAndCheckLevelUp(exp);
											
											m_cappuccino.showAlert(m_cappuccino.getString(R.string.shop_13,
													 m_cappuccino.m_util.getDecimalFormat(exp)));
										}
										else if(petInfo.id == 2)
										{
											int gotCoco = getCocoFromPet(petInfo);
											m_cappuccino.m_userMgr.addGariby(gotCoco);
											
											m_cappuccino.showAlert(m_cappuccino.getString(R.string.shop_14, m_cappuccino.m_util.getDecimalFormat(gotCoco)));
										}
									}
								}
								else
								{
									m_cappuccino.m_myShop.m_bPetPopup = true;
									m_cappuccino.m_myShop.m_isPetPopAnimate = true;
									// The popup is built once and reused. Init() runs on every
									// open, so a later tap on another pet still gets the first
									// pet's index.
									if(m_cappuccino.m_myShop.m_petPopup == null)
										m_cappuccino.m_myShop.m_petPopup = new PetPopup(m_cappuccino, nBtnId);
									m_cappuccino.m_myShop.m_petPopup.Init();
									
								}
								// Clearing the tooltip and the response timer after any tap hides
								// the pet's bubble whether or not a reward was paid.
								petInfo.m_tooltip = 0;
								petInfo.m_responseTimer = 0;
								
							}
							return false;
						}
					};
	
	
	final int BTN_CHAR_PROFILE = 100;

	
	IQtButton		m_iServerProfile = new IQtButton()
	{
		@Override
		public boolean onButtonClicked(int nBtnId)
		{
			// m_bCharProfile stores BTN_CHAR_PROFILE plus the index, so tapping the character
			// whose profile is already open does nothing.
			if(m_bCharProfile - BTN_CHAR_PROFILE != nBtnId)
			{
				m_bCharProfile = BTN_CHAR_PROFILE + nBtnId;
				int rand;
				if(m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP)
				{
					CharInfo server = m_cappuccino.m_myShop.m_serverList.get(nBtnId);
					m_charProfile = new CharProfile(m_cappuccino, m_cappuccino.m_myShop, server.name, server.m_facebookId, server.profileBtn);
					// Only the id "02server_w" uses the female voice set. Every other server id
					// gets the male set.
					if(m_cappuccino.m_myShop.m_serverList.get(nBtnId).id.equals("02server_w"))
					{
						// The random index is requested in 0..length-1 so it stays inside the
						// effect array.
						rand = m_cappuccino.m_util.MakeRand(0, m_waiter_w_effect.length - 1);
						m_cappuccino.m_sound.PlayEffect(m_waiter_w_effect[rand]);
					}
					else
					{
						rand = m_cappuccino.m_util.MakeRand(0, m_waiter_m_effect.length - 1);
						m_cappuccino.m_sound.PlayEffect(m_waiter_m_effect[rand]);
					}
				}
				else
				{
					CharInfo server = m_cappuccino.m_friendShop.m_serverList.get(nBtnId);
					m_charProfile = new CharProfile(m_cappuccino, m_cappuccino.m_friendShop, server.name, server.m_facebookId, server.profileBtn);
					if(m_cappuccino.m_friendShop.m_serverList.get(nBtnId).id.equals("02server_w"))
					{
						rand = m_cappuccino.m_util.MakeRand(0, m_waiter_w_effect.length - 1);
						m_cappuccino.m_sound.PlayEffect(m_waiter_w_effect[rand]);
					}
					else
					{
						rand = m_cappuccino.m_util.MakeRand(0, m_waiter_m_effect.length - 1);
						m_cappuccino.m_sound.PlayEffect(m_waiter_m_effect[rand]);
					}
				}
			}
			
			return false;
		}
	};
	
	public IQtButton		m_iChefProfile = new IQtButton()
	{
		@Override
		public boolean onButtonClicked(int nBtnId)
		{
			// This shares m_bCharProfile with the server profile, so a chef and a server with the
			// same index count as the same open profile.
			if(m_bCharProfile - BTN_CHAR_PROFILE != nBtnId)
			{
				int rand;
				m_bCharProfile = BTN_CHAR_PROFILE + nBtnId;
				if(m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP)
				{
					ChefInfo chef = m_cappuccino.m_myShop.m_chefList.get(nBtnId);
					m_charProfile = new CharProfile(m_cappuccino, m_cappuccino.m_myShop, chef.name, chef.m_facebookId, chef.profileBtn);
					// Only the id "02chef_w" uses the female voice set. Every other chef id gets
					// the male set.
					if(m_cappuccino.m_myShop.m_chefList.get(nBtnId).id.equals("02chef_w"))
					{
						rand = m_cappuccino.m_util.MakeRand(0, m_chef_w_effect.length - 1);
						m_cappuccino.m_sound.PlayEffect(m_chef_w_effect[rand]);
					}
					else
					{
						rand = m_cappuccino.m_util.MakeRand(0, m_chef_m_effect.length - 1);
						m_cappuccino.m_sound.PlayEffect(m_chef_m_effect[rand]);
					}
				}
				else
				{
					ChefInfo chef = m_cappuccino.m_friendShop.m_chefList.get(nBtnId);
					m_charProfile = new CharProfile(m_cappuccino, m_cappuccino.m_friendShop, chef.name, chef.m_facebookId, chef.profileBtn);
					if(m_cappuccino.m_friendShop.m_chefList.get(nBtnId).id.equals("02chef_w"))
					{
						rand = m_cappuccino.m_util.MakeRand(0, m_chef_w_effect.length - 1);
						m_cappuccino.m_sound.PlayEffect(m_chef_w_effect[rand]);
					}
					else
					{
						rand = m_cappuccino.m_util.MakeRand(0, m_chef_m_effect.length - 1);
						m_cappuccino.m_sound.PlayEffect(m_chef_m_effect[rand]);
					}
				}
			}
			return false;
		}
	};
	
	IQtButton		m_iQuizVIP = new IQtButton()
	{
		@Override
		public boolean onButtonClicked(int nBtnId)
		{
			m_cappuccino.m_sound.PlayEffect(R.raw.quiz_vip);
			
			// the guest stops and waits while the VIP quiz is open
			CharInfo guestInfo = m_guestList.get(nBtnId);
			guestInfo.status = 0;
			// Snap the guest's tile to its current path node, so that after stopping it stands on
			// a whole tile.
			guestInfo.coordinate = getIndexFromPoint(guestInfo.path[guestInfo.pathIdx]);
			guestInfo.isLooking = true;
			guestInfo.foodWaiting = 999999;
			
			m_bVIPQuiz = true;
			m_vipQuiz = new VIPQuiz(m_cappuccino, nBtnId);
			m_vipQuiz.Init();
			
			// Dropping the tooltip button keeps the quiz from being opened twice for the same
			// guest.
			guestInfo.tooltipBtn = null;
			return false;
		}
	};
	
	protected IQtButton		m_iPet = new IQtButton()
	{
		@Override
		public boolean onButtonClicked(int nBtnId)
		{
			// This listener accepts clicks and never acts on them.
			return false;
		}
	};
	
	protected IQtButton		m_iClean = new IQtButton()
	{
		@Override
		public boolean onButtonClicked(int nBtnId)
		{
			ChairInfo chair = m_chairList.get(nBtnId);
			// Cleaning keeps the sitting and non-sitting groups apart, so a guest still in the
			// chair is not lost. Chairs in any other state only lose their clean button.
			if(chair.status == CHAIR_UNCLEAN || chair.status == CHAIR_CLEAN_ORDERED)
			{
				chair.status = CHAIR_CLEANING;
			}
			else if(chair.status == CHAIR_UNCLEAN_SIT || chair.status == CHAIR_CLEAN_ORDERED_SIT)
			{
				chair.status = CHAIR_CLEANING_SIT;
			}
			// Clearing the button's added list removes the clean prompt, so it is not tapped again
			// while cleaning.
			chair.cleanBtn.m_addedList.clear();
			m_cappuccino.m_sound.PlayEffect(R.raw.cleaning, false);
			return false;
		}
	};
	
	// BTN_CHAR_PROFILE + index of the character whose profile is open
	public int				m_bCharProfile;
	public boolean			m_bGift;
	public boolean			m_bNote;
	public boolean			m_bCookbook;
	public boolean			m_bDeco;
	public boolean			m_bCharCostume;
	public boolean			m_bQuiz;
	public boolean			m_bVIPQuiz;

	public boolean			m_bFirst;	
	

	
	public int				m_shop_startX;
	public int				m_shop_startY;
	
	public int				m_floorStartY;
	public int				m_floorEndY;
	

	public static float		DEFAULT_SCR_RATIO;

	
	protected String[]		m_backImgStr = new String[35];
	
	
	public int[]				m_serverOccupyList;
	
	
	public int[][]	m_map;
	public int[]	m_wallMap;
	
	public int		m_wallDivideY;
	/**
	 * The wall is 220 units tall, and the edge width of 12 is the strip along the wall's border.
	 */
	public final int	WALL_HEIGHT = 220;
	public final int	WALL_EDGE_WIDTH = 12;
	
	/**
	 * WIDE_X and WIDE_Y are 60 and 30, a 2:1 tile size. This is the usual isometric diamond.
	 */
	public final int	WIDE_X = 60;
	public final int	WIDE_Y = 30;
	
	public final byte	MOVE_NONE = 0;
	public final byte	MOVE_INCREASE = 1;
	public final byte	MOVE_DECREASE = 2;
	
	protected HashMap<Integer, Integer>	m_tableMap = new HashMap<Integer, Integer>();
	protected final int			TABLE_UNLINK = 0;
	protected final int			TABLE_LINKED = 1;
	
	public final int			PRIORITY_LOW = 1;
	public final int			PRIORITY_HIGH = 9;
	
	public HashMap<Integer, List<TileObject>>	m_sortMap = new HashMap<Integer, List<TileObject>>();	
	
	protected ShopInfoManager.PosCompare	m_posCompare;
	

	/**
	 * Pets move in 20 steps per tile and other characters in 10, so pets move at half speed.
	 */
	public final int			MOVE_SPLIT_CNT = 10;
	public final int			MOVE_SPLIT_PET_CNT = 20;
	
	
	public final short	DOOR_CLOSED = 0;
	public final short	DOOR_ENTRANCE = 1;
	

	public final short	LOOK_TIME_SHORT = 5;
	public final short	LOOK_TIME_LONG = 10;
	
	public boolean			m_isNight; 
	
	public Quiz				m_quiz;
	
	public VIPQuiz			m_vipQuiz;

	public CharProfile		m_charProfile;
	

	
	public CharCostume		m_charCostume;
	

	boolean					m_isDoubleTapAnimate;
	boolean					m_isDoubleTapZoomOriginal;
	float					m_tapX;
	float					m_tapY;
	int						m_zoomOutLeft, m_zoomOutTop;

	public boolean          m_isOnBtn;
	
	public PopupManager		m_popupMgr;
	
	public PathWrapper		m_pathWrapper = new PathWrapper();
	
	
	public int[]		m_viewCostume;
	
	public final short	CHAR_GUEST = 1;
	public final short	CHAR_SERVER = 2;
	
	
	protected boolean m_isDecoOpen;
	protected boolean m_checkFoodTable;
	protected boolean m_bFoundFoodPath;
	

	
	public NumberManager				m_numMgr;	
	
	public float						m_popupRatio;

	
	public class Trash
	{
		public boolean	m_anime;
		public int 		m_posV;
		public int		m_posH;
		public int 		m_id;
		public CSprite	m_spr;
		public int		m_sPoint;
		public QtButton	m_btn;
	}
	
	protected HashMap<Integer, Trash>		m_trashList;
	
	public HashMap<Integer, QtButton>	m_foodBtnMap;
	public HashMap<Integer, QtButton>	m_cookBtnMap;
	
	
	protected int[]		m_guest_m_effect = new int[]{
												R.raw.guest_m_thankyou,
												R.raw.guest_m_wow,
												R.raw.guest_m_delicious
												};	
	protected int[]		m_guest_w_effect = new int[]{
												R.raw.guest_w_thankyou1,
												R.raw.guest_w_thankyou2,
												R.raw.guest_w_wow1,
												R.raw.guest_w_wow2,
												R.raw.guest_w_amazing1,
												R.raw.guest_w_amazing2,
												R.raw.guest_w_oishi,
												R.raw.guest_w_delicious,
												R.raw.guest_w_delicious2,
												R.raw.guest_w_best,
												R.raw.guest_w_how,
												R.raw.guest_w_flavor
												};
	protected int[]		m_wk_guest_w_effect = new int[]{
												R.raw.wk_guest_w_amazing2,
												R.raw.wk_guest_w_best,
												R.raw.wk_guest_w_delicious2,
												R.raw.wk_guest_w_flavor,
												R.raw.wk_guest_w_how,
												R.raw.guest_w_amazing2               
			                                    };
	protected int[]		m_waiter_m_effect = new int[]{
												R.raw.waiter_m_yessir,
												R.raw.waiter_m_welcome
												};	
	protected int[]		m_waiter_w_effect = new int[]{
												R.raw.waiter_w_yessir,
												R.raw.waiter_w_welcome,
												R.raw.waiter_w_yes
												};	
	protected int[]		m_chef_m_effect = new int[]{
												R.raw.chef_m_ok,
												};
	protected int[]		m_chef_w_effect = new int[]{
												R.raw.chef_w_ok,
												R.raw.chef_w_ok2
												};
	
	
	/**
	 * Chef codes are 3xx, server codes 2xx and guest codes 1xx, so one status field can hold any
	 * of them without clashes.
	 */
	public static final short		CHEF_COOKING = 301;
	public static final short		CHEF_DONE = 302;
	public static final short		CHEF_EXPIRED = 303;
	

	
	
	protected int						m_doorIdxForServer;
	public static final short			CHAR_STAND = 0;
	public static final short			CHAR_MOVE = 1;
	public static final short			CHAR_ENTRANCE = 2;
	
	/**
	 * GUEST_SEARCH is 108, out of step with the others. Code that compares these values by order
	 * must allow for this.
	 */
	public static final short				GUEST_SEARCH = 108;
	public static final short				GUEST_SIT = 102;
	public static final short				GUEST_ORDER = 103;
	public static final short				GUEST_EATING = 104;
	public static final short				GUEST_LEAVE = 105;
	public static final short				GUEST_LEAVING = 106;
	public static final short				GUEST_GONE = 107;
	
	public static final short					SERVER_WAIT = 201;
	public static final short					SERVER_FINDFOOD = 202;
	public static final short					SERVER_SERVING = 203;
	public static final short					SERVER_RETURN = 204;
	public static final short					SERVER_RETURNING = 205;
	public static final short					SERVER_CLEAN = 206;
	public static final short					SERVER_CLEANING = 207;
	

	public static final short				CHAIR_ENABLE = 0;
	public static final short				CHAIR_CLEAN_ORDERED = 1;
	public static final short				CHAIR_UNCLEAN = 2;
	public static final short				CHAIR_CLEANING = 3;
	public static final short				CHAIR_DISABLE = 4;
	public static final short				CHAIR_READY = 5;
	
	
	// chair states while a guest is still sitting on it
	public static final short				CHAIR_CLEAN_ORDERED_SIT = 10;
	public static final short				CHAIR_UNCLEAN_SIT = 20;
	public static final short				CHAIR_CLEANING_SIT = 30;
	public static final short				CHAIR_DISABLE_SIT = 40;
	
	
	/**
	 * This guest-count table never decreases, from 2 up to 50 across 28 entries. Any index used on
	 * it must stay within 0..27.
	 */
	final int[] GUEST_CNT = new int[]
								{
										2, 2, 2,
										3, 4, 5	,						
										6, 7, 8, 9,						
										10, 12 ,14, 16, 18, 
										21, 24,	27, 30, 33,
										36, 38, 40, 42, 44, 46, 48, 50
								};
	
	
	public List<CharInfo>	m_guestList;

	
	/**
	 * The floor picks the XML data and the costume set. Floor 2 also switches the pet sounds and
	 * rewards above.
	 */
	public Shop(Cappuccino cappuccino, int floor)
	{
		m_cappuccino = cappuccino;
	
		m_floor = floor;
		
		m_interiorLeftList = new ArrayList<ItemInfo>();
		m_interiorRightList = new ArrayList<ItemInfo>();
		m_bNeedInteriorSort = true;
		m_interiorList = new ArrayList<ItemInfo>();
		m_itemList = new ArrayList<ItemInfo>();
		m_doorList = new ArrayList<DoorInfo>();
		m_foodTableList = new ArrayList<FoodTableInfo>();
		m_chefList = new ArrayList<ChefInfo>();
		m_chairList = new ArrayList<ChairInfo>();
		m_serverList = new ArrayList<CharInfo>();
		
		// ShopInfo receives these list objects themselves, so the lists must exist first and must
		// later be cleared rather than replaced, or ShopInfo keeps the old ones.
		m_shopInfo = new ShopInfo(m_cappuccino, m_interiorList, m_itemList, m_foodTableList, m_chefList, m_serverList, m_chairList, m_doorList);
		
		m_init = new InitCappuccino(m_cappuccino);
		// Parsing runs after ShopInfo exists, so data parsed for this floor can be added to the
		// shared lists.
		m_init.parseXml(floor);
		
		m_cappuccino.m_resource.initCostumeDrawInfo("spr/char", floor);
	}
}
