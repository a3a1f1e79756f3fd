/*
 * Runs one floor of an isometric café. It keeps the lists of furniture, doors, food tables, chefs,
 * chairs, servers, guests and pets, plus a walkability grid and a per-frame draw queue, and it
 * moves every character through numbered status codes. resetShopPos sizes the grid and screen
 * origins, resetMap blocks the tiles objects stand on, initChars builds servers, pets, guests and
 * chair-to-table links, and loadSprites fills the sprite slots these need before drawing. Each
 * frame processShop advances the state machines, starts walks through GetPath (which turns a
 * pathfinder's tile list into grid points and sets the next status), and files TileObjects into
 * m_sortMap by getSortIndex; drawShop then copies the static backdrop, paints doors, walls and the
 * queued objects in key order, adds overlays and clears the map, so processShop must run before
 * each drawShop. Touch and double-tap handlers pan and zoom by changing m_shopBufferX/Y and
 * m_scrRatio, which also scale every button's touch rectangle.
 */
package com.mivevo.cappuccino;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.mivevo.cappuccino.status.CharCostume;
import com.mivevo.cappuccino.status.CharProfile;
import com.mivevo.cappuccino.status.PetPopup;
import com.mivevo.cappuccino.status.Quiz;
import com.mivevo.cappuccino.status.Tutorial;
import com.mivevo.cappuccino.status.VIPQuiz;
import com.mivevo.cappuccino.vo.shop.ChairInfo;
import com.mivevo.cappuccino.vo.shop.CharInfo;
import com.mivevo.cappuccino.vo.shop.ChefInfo;
import com.mivevo.cappuccino.vo.shop.DoorInfo;
import com.mivevo.cappuccino.vo.shop.FoodInfo;
import com.mivevo.cappuccino.vo.shop.FoodTableInfo;
import com.mivevo.cappuccino.vo.shop.ItemInfo;
import com.mivevo.cappuccino.vo.shop.PetInfo;
import com.mivevo.cappuccino.vo.shop.ShopInfo;
import com.mivevo.common.IQtButton;
import com.mivevo.common.NumberManager;
import com.mivevo.common.QtButton;
import com.mivevo.common.QtMath;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;
import com.mivevo.graphics.Canvas;
import com.mivevo.graphics.Resource;
import com.mivevo.network.UserInfo;
import com.mivevo.opengl.QtGLManager;
import com.mivevo.path.PathWrapper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import javax.microedition.khronos.opengles.GL10;

public class Shop
{	
	/**
	 * Backdrop sprites picked by setDayOrNight. The wave sprite is set only on floor 2 and the
	 * light sprite only on floor 2 at night, which are the only cases where drawShop draws them.
	 */
	CSprite				bgWaveSprite;
	CSprite				bgSprite;
	CSprite				bgLightSprite;
	
	/**
	 * True only while drawShop is between its main-canvas bind and the final restoreCanvas. It is
	 * static, so every instance shares it.
	 */
	static public boolean		m_bShop;

	/**
	 * Floor number passed to the constructor. Floor 2 switches to the WK_ sprite and sound
	 * variants and to the floor-2 pet reward rules. Floor 1 enables the mission check when a timed
	 * dish finishes.
	 */
	int 			m_floor;
	
	/**
	 * Zoom factor, in screen pixels per shop pixel. Button rectangles are laid out in shop pixels
	 * and multiplied by it to get touch rectangles. drawBack shows SCREEN_WIDTH / m_scrRatio shop
	 * pixels across.
	 */
	public float			m_scrRatio;
	
	/**
	 * Top-left corner of the visible window inside the shop buffer, in shop pixels. Dragging,
	 * pinching and double-tap zoom change it, and adjustShopBuffer keeps it in range.
	 */
	static public int	m_shopBufferX;
	static public int	m_shopBufferY;

	/**
	 * Screen midpoint of the two fingers during a pinch. screenTouchEvent writes its fields, so it
	 * has to be assigned before a pinch.
	 */
	public Point		m_ptZoom;
	
	public Cappuccino	m_cappuccino;
	public InitCappuccino	m_init;
	/**
	 * Layout data, built over the same list objects the constructor creates.
	 */
	public ShopInfo		m_shopInfo;
	
	
	/**
	 * Wall decorations of type SIWA, split by wall: posH below sizeH goes to the left list,
	 * anything else to the right. drawShop fills and sorts them once while m_bNeedInteriorSort is
	 * true.
	 */
	public List<ItemInfo>		m_interiorLeftList;
	public List<ItemInfo>		m_interiorRightList;
	public boolean			m_bNeedInteriorSort;
	/**
	 * Structural pieces. SIWA wall items, SITW wall tiles and SITF floor tiles are all read from
	 * here.
	 */
	public List<ItemInfo>		m_interiorList;
	
	/**
	 * Placed furniture. processShop queues types SITT, SIFA and SITP, but SITP pieces only get a
	 * position there and are painted into the backdrop by drawPieces.
	 */
	public List<ItemInfo>		m_itemList;
	public List<DoorInfo>		m_doorList;
	public List<FoodTableInfo>	m_foodTableList;
	public List<ChefInfo>		m_chefList;
	public List<ChairInfo>		m_chairList;
	public List<CharInfo>	m_serverList;

	
	/**
	 * Pet index i is also the button id handed to m_iPetSound and the number in the pet's sprite
	 * names (PET0 followed by i+1).
	 */
	public List<PetInfo>	m_petList = new ArrayList<PetInfo>();
	
	/**
	 * Pet tap handler; nBtnId is the pet index. It always plays a voice. Only in the player's own
	 * shop does it go further: it pays the pet's daily reward or, while the next collection time
	 * is still ahead, opens the pet popup.
	 */
	protected IQtButton		m_iPetSound = new IQtButton()
					{
						@Override
						public boolean onButtonClicked(int nBtnId)
						{
							// Stays 0 when nBtnId has no case, for example pet 1 on floor 2.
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
							
							// In a friend's shop a tap only plays the sound.
							if(m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP)
							{
								// Reads the owned shop's pet list, not this instance's, using the
								// tapped index.
								PetInfo petInfo = m_cappuccino.m_myShop.m_petList.get(nBtnId);	
								// the pet reward can be collected again one day after the last collection
								if(petInfo.buyTime < m_cappuccino.m_userMgr.getServerTimeMillis())
								{
									// 86400000 ms is 24 hours, so the reward unlocks again one day
									// after this tap's server time.
									petInfo.buyTime = m_cappuccino.m_userMgr.getServerTimeMillis() + 86400000L;
									// Writes the same next time into the manager's pet list so
									// both copies agree.
									m_cappuccino.m_userMgr.m_shopMgr.m_petInfoList.get(nBtnId).buyTime = petInfo.buyTime;
									
									// Each collection also gives the pet 1000 experience.
									m_cappuccino.m_userMgr.m_shopMgr.petAddExpCheckLevelUp(1000, m_cappuccino.m_userMgr.m_shopMgr.m_petInfoList.get(nBtnId));
									
									
									
									// ability is indexed by level minus one, so a level 2 pet pays
									// ability[1]. On floor 2 only pet 0 pays, in player
									// experience. On other floors pet 0 pays gold, pet 1
									// experience, and pet 2 a roll from getCocoFromPet.
									if(m_floor == 2)
									{
										if(petInfo.id == 0)
										{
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
									// The popup is created on the first such tap and
									// re-initialised on every later one.
									m_cappuccino.m_myShop.m_bPetPopup = true;
									m_cappuccino.m_myShop.m_isPetPopAnimate = true;
									if(m_cappuccino.m_myShop.m_petPopup == null)
										m_cappuccino.m_myShop.m_petPopup = new PetPopup(m_cappuccino, nBtnId);
									m_cappuccino.m_myShop.m_petPopup.Init();
									
								}
								// Clearing the bubble code and its timer hides any response bubble
								// above the pet.
								petInfo.m_tooltip = 0;
								petInfo.m_responseTimer = 0;
								
							}
							return false;
						}
					};
	
	
	/**
	 * m_bCharProfile stores one of these offsets plus a list index, so chef 2 is 102 and server 2
	 * is 1002. drawShop draws m_charProfile while the value is above 0.
	 */
	final int BTN_CHAR_PROFILE = 100;
	final int BTN_SERVER_PROFILE = 1000;

	
	/**
	 * Server tap handler; nBtnId is the server index given to its profile button in initChars. The
	 * profile is built for whichever shop the game state shows. A random voice line then plays,
	 * from the female list for id 02server_w and from the male list otherwise.
	 */
	IQtButton		m_iServerProfile = new IQtButton()
	{
		@Override
		public boolean onButtonClicked(int nBtnId)
		{
			// m_bCharProfile stores BTN_SERVER_PROFILE plus the index, so tapping the server
			// whose profile is already open does nothing.
			if(m_bCharProfile - BTN_SERVER_PROFILE != nBtnId)
			{
				m_bCharProfile = BTN_SERVER_PROFILE + nBtnId;
				int rand;
				if(m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP)
				{
					CharInfo server = m_cappuccino.m_myShop.m_serverList.get(nBtnId);
					m_charProfile = new CharProfile(m_cappuccino, m_cappuccino.m_myShop, server.name, server.m_facebookId, server.profileBtn);
					if(m_cappuccino.m_myShop.m_serverList.get(nBtnId).id.equals("02server_w"))
					{
						// MakeRand is called with 0 and length - 1 and its result indexes the
						// list, so any entry can be chosen.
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
	
	/**
	 * Chef tap handler, same shape as the server one. It opens a CharProfile for the chef at
	 * nBtnId in the shown shop and plays a random line: female for id 02chef_w, male otherwise.
	 */
	public IQtButton		m_iChefProfile = new IQtButton()
	{
		@Override
		public boolean onButtonClicked(int nBtnId)
		{
			// m_bCharProfile stores BTN_CHAR_PROFILE plus the index, apart from the servers'.
			if(m_bCharProfile - BTN_CHAR_PROFILE != nBtnId)
			{
				int rand;
				m_bCharProfile = BTN_CHAR_PROFILE + nBtnId;
				if(m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP)
				{
					ChefInfo chef = m_cappuccino.m_myShop.m_chefList.get(nBtnId);
					m_charProfile = new CharProfile(m_cappuccino, m_cappuccino.m_myShop, chef.name, chef.m_facebookId, chef.profileBtn);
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
	
	/**
	 * Handles a tap on the quiz guest's bubble; nBtnId is the guest index, 0 for the button made
	 * in initChars. It reads the guest's current path cell, so the guest must already have a path.
	 */
	IQtButton		m_iQuizVIP = new IQtButton()
	{
		@Override
		public boolean onButtonClicked(int nBtnId)
		{
			m_cappuccino.m_sound.PlayEffect(R.raw.quiz_vip);
			
			// the guest stops and waits while the VIP quiz is open
			CharInfo guestInfo = m_guestList.get(nBtnId);
			// Status 0 with isLooking makes processShop treat the guest as standing. The huge
			// foodWaiting keeps the quiz guest's wander timer from running out, since it only
			// counts down once per frame.
			guestInfo.status = 0;
			guestInfo.coordinate = getIndexFromPoint(guestInfo.path[guestInfo.pathIdx]);
			guestInfo.isLooking = true;
			guestInfo.foodWaiting = 999999;
			
			m_bVIPQuiz = true;
			// A new VIPQuiz is built on every tap.
			m_vipQuiz = new VIPQuiz(m_cappuccino, nBtnId);
			m_vipQuiz.Init();
			
			// Dropping the button removes the bubble's touch area, so the quiz cannot be opened
			// from it again.
			guestInfo.tooltipBtn = null;
			return false;
		}
	};
	
	protected IQtButton		m_iPet = new IQtButton()
	{
		@Override
		public boolean onButtonClicked(int nBtnId)
		{
			return false;
		}
	};
	
	/**
	 * Clean button handler; nBtnId is the chair index given to the button in initChars.
	 * processShop also calls it directly when a server reaches a chair it was sent to clean.
	 * Ordered or dirty chairs move to the matching cleaning state, keeping the guest-sitting
	 * variant; other states are left as they are.
	 */
	protected IQtButton		m_iClean = new IQtButton()
	{
		@Override
		public boolean onButtonClicked(int nBtnId)
		{
			ChairInfo chair = m_chairList.get(nBtnId);
			if(chair.status == CHAIR_UNCLEAN || chair.status == CHAIR_CLEAN_ORDERED)
			{
				chair.status = CHAIR_CLEANING;
			}
			else if(chair.status == CHAIR_UNCLEAN_SIT || chair.status == CHAIR_CLEAN_ORDERED_SIT)
			{
				chair.status = CHAIR_CLEANING_SIT;
			}
			// Removes the label images so the chair loop in processShop can show the cleaning look
			// instead.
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
	/**
	 * Layout mode. processShop places object buttons instead of chef tips, and drawShop repaints
	 * the backdrop every frame.
	 */
	public boolean			m_bDeco;
	/**
	 * While true, processShop hides servers and pets and skips chefs outside layout mode.
	 * loadSprites then dresses chefs and servers in m_viewCostume.
	 */
	public boolean			m_bCharCostume;
	public boolean			m_bQuiz;
	public boolean			m_bVIPQuiz;

	/**
	 * When true, the next drawShop repaints the backdrop into m_shopCanvas, frees the background
	 * sprite's images and clears the flag.
	 */
	public boolean			m_bFirst;	
	

	
	/**
	 * Screen origin of the grid, set by resetShopPos from the shop width.
	 */
	public int				m_shop_startX;
	public int				m_shop_startY;
	
	/**
	 * m_floorStartY is the base y for floor tiles and placed objects. resetShopPos sets both
	 * values.
	 */
	public int				m_floorStartY;
	public int				m_floorEndY;
	

	/**
	 * Zoom level a double tap returns to when the view is zoomed away from it.
	 */
	public static float		DEFAULT_SCR_RATIO;

	
	protected String[]		m_backImgStr = new String[35];
	
	
	/**
	 * One slot per server, holding the tile index it waits on at a food table, or -1. A server
	 * arriving at a tile already held by another one goes looking for a different table. GetPath
	 * clears the slot when the server sets off to serve or clean.
	 */
	public int[]				m_serverOccupyList;
	
	
	/**
	 * Walkability grid [posV][posH] handed to the pathfinder. resetShopPos fills it with 1.
	 * resetMap writes 0 under tables, chairs, chefs and stoves, and 2 under SITP floor pieces.
	 * Random walks only pick cells above 0.
	 */
	public int[][]	m_map;
	/**
	 * One slot per wall position: sizeH top-wall positions, then sizeV right-wall ones. 1 means
	 * free; resetMap writes 0 where a wall item or door stands.
	 */
	public int[]	m_wallMap;
	
	/**
	 * y where the right wall starts, sizeV * 30 + 20. drawShop places the right wall end there.
	 */
	public int		m_wallDivideY;
	public final int	WALL_HEIGHT = 220;
	public final int	WALL_EDGE_WIDTH = 12;
	
	/**
	 * Tile step in shop pixels: one step in posH or posV moves 60 across and 30 up or down. The
	 * layout code below writes these as the literals 60 and 30.
	 */
	public final int	WIDE_X = 60;
	public final int	WIDE_Y = 30;
	
	public final byte	MOVE_NONE = 0;
	public final byte	MOVE_INCREASE = 1;
	public final byte	MOVE_DECREASE = 2;
	
	/**
	 * Key is the tile index of a SITT table. The value is TABLE_UNLINK until one chair claims the
	 * table in initChars, then TABLE_LINKED.
	 */
	protected HashMap<Integer, Integer>	m_tableMap = new HashMap<Integer, Integer>();
	protected final int			TABLE_UNLINK = 0;
	protected final int			TABLE_LINKED = 1;
	
	/**
	 * A TileObject with priority above 1 is put back at the end of its tile list once, so it draws
	 * after everything else on that tile. processShop uses 9 for moving servers and chair back
	 * parts.
	 */
	public final int			PRIORITY_LOW = 1;
	public final int			PRIORITY_HIGH = 9;
	
	/**
	 * Per-frame draw queue keyed by getSortIndex. drawShop walks keys 0 to sizeH*sizeV-1 in
	 * increasing order, so lower keys paint first and later ones on top. processShop and
	 * setTooltip fill it, and drawShop clears it.
	 */
	public HashMap<Integer, List<TileObject>>	m_sortMap = new HashMap<Integer, List<TileObject>>();	
	
	/**
	 * Orders wall decorations before they are drawn.
	 */
	protected ShopInfoManager.PosCompare	m_posCompare;
	

	/**
	 * Frames per tile step. The walk code divides by the literals 10 for people and 20 for pets.
	 */
	public final int			MOVE_SPLIT_CNT = 10;
	public final int			MOVE_SPLIT_PET_CNT = 20;
	
	
	/**
	 * Door status. 1 draws the open door through the sort map; 0 draws the closed image directly.
	 * GetPath sets a door it was given back to 0 when it handles the request.
	 */
	public final short	DOOR_CLOSED = 0;
	public final short	DOOR_ENTRANCE = 1;
	

	/**
	 * lookingTime values: servers and pets get 5 frames and guests 10, written as literals.
	 */
	public final short	LOOK_TIME_SHORT = 5;
	public final short	LOOK_TIME_LONG = 10;
	
	/**
	 * Set by setDayOrNight; picks the fill colour and the light overlay in drawShop.
	 */
	public boolean			m_isNight; 
	
	public Quiz				m_quiz;
	
	public VIPQuiz			m_vipQuiz;

	public CharProfile		m_charProfile;
	

	
	public CharCostume		m_charCostume;
	

	/**
	 * Double-tap zoom state. The flag runs doubleTapAnimation and the tap point is the zoom
	 * anchor. The second flag chooses between returning to DEFAULT_SCR_RATIO and zooming toward
	 * MIN_SCR_RATIO.
	 */
	boolean					m_isDoubleTapAnimate;
	boolean					m_isDoubleTapZoomOriginal;
	float					m_tapX;
	float					m_tapY;
	int						m_zoomOutLeft, m_zoomOutTop;

	public boolean          m_isOnBtn;
	
	public PopupManager		m_popupMgr;
	
	/**
	 * Pathfinder shared by every GetPath request.
	 */
	public PathWrapper		m_pathWrapper = new PathWrapper();
	
	
	/**
	 * Costume array used for all chefs and servers while the costume screen is open with
	 * m_cosStatus above 0.
	 */
	public int[]		m_viewCostume;
	
	public final short	CHAR_GUEST = 1;
	public final short	CHAR_SERVER = 2;
	
	
	/**
	 * While true, processShop skips the server loop.
	 */
	public boolean m_isDecoOpen;
	/**
	 * m_checkFoodTable marks that checkFoodTable has run. m_bFoundFoodPath records whether server
	 * 0 could reach any food table; GetPath uses it to decide on the stuck-server bubble.
	 */
	protected boolean m_checkFoodTable;
	protected boolean m_bFoundFoodPath;
	

	
	public NumberManager				m_numMgr;	
	
	public float						m_popupRatio;

	
	/**
	 * Animated pick-up shown in a friend's shop. The sprite plays at (m_posH, m_posV), and from
	 * the fourth frame on m_sPoint is drawn above it.
	 */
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
	
	/**
	 * Keyed by trash id. drawShop removes a finished entry, at most one per frame.
	 */
	protected HashMap<Integer, Trash>		m_trashList;
	
	public HashMap<Integer, QtButton>	m_foodBtnMap;
	public HashMap<Integer, QtButton>	m_cookBtnMap;
	
	
	/**
	 * Voice lines for guests and staff; getEffectNo and the profile handlers pick one at random.
	 */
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
	 * Chef status codes, used by processShop and initSocial as the literals 301, 302 and 303
	 * (cooking, dish ready, dish expired), with 0 for idle.
	 */
	public static final short		CHEF_COOKING = 301;
	public static final short		CHEF_DONE = 302;
	public static final short		CHEF_EXPIRED = 303;
	

	
	
	/**
	 * Door shared by all servers and pets. It is chosen at random among several doors when the
	 * first of them appears, stays -1 until then, and is reset by initChars.
	 */
	protected int						m_doorIdxForServer;
	/**
	 * Basic character statuses, written as literals below: 0 standing, 1 walking, 2 just entered
	 * at a door.
	 */
	public static final short			CHAR_STAND = 0;
	public static final short			CHAR_MOVE = 1;
	public static final short			CHAR_ENTRANCE = 2;
	
	/**
	 * Guest status codes, used as literals. After entering (2) and walking (1), a guest sits
	 * waiting (102), waits for a server already on the way (103), eats (104), leaves the chair
	 * (105), walks to the door (106) and stands there (107) until setExit recycles it.
	 */
	public static final short				GUEST_SEARCH = 108;
	public static final short				GUEST_SIT = 102;
	public static final short				GUEST_ORDER = 103;
	public static final short				GUEST_EATING = 104;
	public static final short				GUEST_LEAVE = 105;
	public static final short				GUEST_LEAVING = 106;
	public static final short				GUEST_GONE = 107;
	
	/**
	 * Server status codes: 201 waits at a food table, 202 fetches food, 203 carries it to a guest,
	 * 205 walks back, 206 walks to a dirty chair, 207 cleans it.
	 */
	public static final short					SERVER_WAIT = 201;
	public static final short					SERVER_FINDFOOD = 202;
	public static final short					SERVER_SERVING = 203;
	public static final short					SERVER_RETURN = 204;
	public static final short					SERVER_RETURNING = 205;
	public static final short					SERVER_CLEAN = 206;
	public static final short					SERVER_CLEANING = 207;
	

	/**
	 * Chair status codes: 0 free, 1 cleaning ordered, 2 dirty, 3 being cleaned, 4 no table in
	 * front, 5 taken by a guest.
	 */
	public static final short				CHAIR_ENABLE = 0;
	public static final short				CHAIR_CLEAN_ORDERED = 1;
	public static final short				CHAIR_UNCLEAN = 2;
	public static final short				CHAIR_CLEANING = 3;
	public static final short				CHAIR_DISABLE = 4;
	public static final short				CHAIR_READY = 5;
	
	
	// chair states while a guest is still sitting on it
	public static final short				CHAIR_CLEAN_ORDERED_SIT = 10;
	/**
	 * Each sitting code is its base code times 10, so dirty 2 becomes 20; chairEnableCheck maps
	 * free 0 to 5 instead.
	 */
	public static final short				CHAIR_UNCLEAN_SIT = 20;
	public static final short				CHAIR_CLEANING_SIT = 30;
	public static final short				CHAIR_DISABLE_SIT = 40;
	
	
	/**
	 * Guest count for each popularity step of 5 points, 28 steps in all.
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
	
	
	/**
	 * Created in initChars. setExit may shrink or grow it toward getGuestCnt.
	 */
	public List<CharInfo>	m_guestList;

	
	/**
	 * Creates the empty lists and hands these same list objects to ShopInfo. It then parses the
	 * floor's XML and has the resource set up costume draw information from spr/char for the
	 * floor. initChars later replaces m_serverList with a new list of copies, so after that this
	 * field no longer refers to the list passed here.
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
		
		m_shopInfo = new ShopInfo(m_cappuccino, m_interiorList, m_itemList, m_foodTableList, m_chefList, m_serverList, m_chairList, m_doorList);
		
		m_init = new InitCappuccino(m_cappuccino);
		m_init.parseXml(floor);
		
		m_cappuccino.m_resource.initCostumeDrawInfo("spr/char", floor);
	}

	/**
	 * Stops the current track before choosing day or night sprites and a looping track, so only
	 * one background track plays. On floor 1 the wave and light sprites are left as they were.
	 */
	protected void setDayOrNight(){
		m_isNight=m_cappuccino.m_util.isNight();

		if(m_isNight==true){
			m_cappuccino.m_sound.stop();
			if(m_floor==2){
				bgSprite=m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "WK_BG_BG_N", -1, 0);
				bgWaveSprite=m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "WK_BG_BG_N_WAVE", -1, 0);
				bgLightSprite=m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "WK_BG_BG_N_LIGHT", -1, 0);
				m_cappuccino.m_sound.PlayBackground(R.raw.wk_main_night, true);
			}
			else{
				bgSprite=m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "BG_BG_N", -1, 0);
				m_cappuccino.m_sound.PlayBackground(R.raw.main_night, true); // main background sound
			}


		}else{
			m_cappuccino.m_sound.stop();
			if(m_floor==2){
				bgSprite=m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "WK_BG_BG_D", -1, 0);
				bgWaveSprite=m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "WK_BG_BG_D_WAVE", -1, 0);
				m_cappuccino.m_sound.PlayBackground(R.raw.wk_main_day, true);
			}
			else{
				bgSprite=m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "BG_BG_D", -1, 0);
				m_cappuccino.m_sound.PlayBackground(R.raw.main_day, true); // main background sound
			}
		}
	}

	/**
	 * Creates each missing CharSprites slot, one per action of the job, for every chef, server and
	 * guest. Repeated calls only fill slots that are still null, such as those setExit clears.
	 * Chefs and servers wear m_viewCostume while the costume screen shows; guests always wear
	 * their own costume.
	 */
	public void loadSprites(){
		for(int i=0; i<m_chefList.size(); i++)
		{
			for(int j=0; j< getCharActionSize("chef"); j++)
			{
				if(m_chefList.get(i).cSprites[j]==null)
				{
					ChefInfo chefInfo = m_chefList.get(i);
					int[] iResource = getCostumeInfoIdx("chef", chefInfo.id, null);
					m_chefList.get(i).cSprites[j] = new CharSprites(m_cappuccino);
					if(m_bCharCostume==true&&m_charCostume!=null&&m_charCostume.m_cosStatus>0)
						m_chefList.get(i).cSprites[j].loadCharSpr(iResource[0], iResource[1], j, m_viewCostume);
					else m_chefList.get(i).cSprites[j].loadCharSpr(iResource[0], iResource[1], j, chefInfo.costumeInfo);
				}
			}
		}

		for(int i=0; i<m_serverList.size(); i++)
		{
			for(int j=0; j< getCharActionSize("server"); j++)
			{
				if(m_serverList.get(i).cSprites[j]==null)
				{
					CharInfo servInfo = m_serverList.get(i);
					int[] iResource = getCostumeInfoIdx("server", servInfo.id, null);
					m_serverList.get(i).cSprites[j] = new CharSprites(m_cappuccino);

					if(m_bCharCostume==true&&m_charCostume!=null&&m_charCostume.m_cosStatus>0)
						m_serverList.get(i).cSprites[j].loadCharSpr(iResource[0], iResource[1], j, m_viewCostume);
					else
						m_serverList.get(i).cSprites[j].loadCharSpr(iResource[0], iResource[1], j, servInfo.costumeInfo);
				}
			}
		}

		for(int i=0; i<m_guestList.size(); i++)
		{
			for(int j=0; j< getCharActionSize("guest"); j++)
			{
				if(m_guestList.get(i).cSprites[j]==null)
				{
					CharInfo guestInfo = m_guestList.get(i);
					int[] iResource = getCostumeInfoIdx("guest", guestInfo.id, null);
					m_guestList.get(i).cSprites[j] = new CharSprites(m_cappuccino);
					m_guestList.get(i).cSprites[j].loadCharSpr(iResource[0], iResource[1], j, guestInfo.costumeInfo);
				}
			}
		}

		// Only owned pets get sprites. The first index is the ACT number in the name (processShop
		// uses 0 for standing, 1 for walking); the second is front 0 or back 1. Pet 0 on floor 1,
		// act 1, front gives PET01_F_PET01_F_ACT01; floor 2 inserts WK_ before the second PET.
		for(int i=0; i<m_petList.size(); i++)
		{
			if(m_petList.get(i).isGot==true)
			{
				for(int j=0;j<2;j++){
					if(m_petList.get(i).sprites[j][0]==null)
					{
						String preResurce="";
						if(m_floor==2) preResurce="WK_";
						m_petList.get(i).sprites[j][0] = m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "PET0"+(i+1)+"_F_"+preResurce+"PET0"+(i+1)+"_F_ACT0"+j, -1, 0);
						m_petList.get(i).sprites[j][1] = m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "PET0"+(i+1)+"_B_"+preResurce+"PET0"+(i+1)+"_B_ACT0"+j, -1, 0);
					}
				}
			}
		}
	}

	/**
	 * Number of actions for a job, looked up through the job's resource index. It sizes each
	 * character's cSprites array.
	 */
	public int getCharActionSize(String job)
	{
		int iRs = m_cappuccino.m_resource.m_jobMap.get(job);
		HashMap<String, Integer> actionMap = m_cappuccino.m_resource.m_actionMap.get(iRs);

		return actionMap.size();
	}

	/**
	 * Index of a body part such as 04hair for the job, used as the part index into m_costumeDraw.
	 */
	public int getCharPartsIdx(String job, String kind)
	{
		int iRs = m_cappuccino.m_resource.m_jobMap.get(job);
		return 	m_cappuccino.m_resource.m_partsMap.get(iRs).get(kind);
	}

	/**
	 * Returns {job, model, action} indices into m_costumeDraw; a null model or action leaves that
	 * slot 0. processShop uses slot 2 to pick the cSprites entry for a pose.
	 */
	public int[] getCostumeInfoIdx(String job, String modelID, String act){

		int iRs[] = new int[3];

		iRs[0]=m_cappuccino.m_resource.m_jobMap.get(job);

		if(modelID!=null)
			iRs[1]=m_cappuccino.m_resource.m_kindMap.get(iRs[0]).get(modelID);

		if(act!=null)
			iRs[2]=m_cappuccino.m_resource.m_actionMap.get(iRs[0]).get(act);

		return iRs;
	}

	/**
	 * Sends waiting servers (201) to dirty chairs (2 or 20). The server search starts at a random
	 * index and wraps around. doClean sets the chosen server's status to 0, so the next chair's
	 * search passes it by. Once a full turn finds nobody waiting, isOut skips every later chair.
	 */
	public void cleaning(){
		if(m_serverList.size()<=0) return;

		boolean isConti=true;
		int iStartIdx=m_cappuccino.m_util.MakeRand(0, m_serverList.size()-1);
		int index=iStartIdx;
		boolean isOut=false;

		for(int i=0; i<m_chairList.size(); i++)
		{
			if((m_chairList.get(i).status==2 || m_chairList.get(i).status==20) && isOut==false)
			{
				isConti=true;
				while(isConti==true){
					if(m_serverList.get(index).status==201){
						doClean(i,index);
						isConti=false;
					}else{
						// With servers 0 to 2, start 1 and only server 0 waiting, the search
						// checks 1, then 2, then 0.
						index++;
						if(index==m_serverList.size()) index=0;
						if(index==iStartIdx) {
							isConti=false;
							isOut=true;
						}
					}
				}
			}
		}
	}

	/**
	 * Assigns waiting servers to seated guests (102) whose chair is taken (5). A server standing
	 * at an empty table hands the job to another waiting server whose table has food. If there is
	 * none, it walks to a random reachable table with food (202). With no food anywhere, the whole
	 * pass ends.
	 */
	public void serving() {
		if (m_serverList.size() <= 0) return;

		// The server scan starts at a random index and, across all guests, may wrap to 0 only
		// once. After its second run past the end, every later guest is skipped.
		int iStartIdx = m_cappuccino.m_util.MakeRand(0, m_serverList.size() - 1);
		boolean isConti;
		boolean isRestart = false;
		boolean isOut = false;

		for (int i = 0; i < m_guestList.size(); i++) {
			if (m_guestList.get(i).status == 102 && isOut == false && m_chairList.get(m_guestList.get(i).myObjIdx).status == 5) {
				isConti = true;
				while (isConti == true) {
					if (m_serverList.get(iStartIdx).status == 201) {
						CharInfo guestInfo = m_guestList.get(i);
						CharInfo servInfo = m_serverList.get(iStartIdx);

						// myObjIdx of a waiting server is the food table it stands at.
						if (m_foodTableList.get(servInfo.myObjIdx).foodInfo == null) { // find food
							boolean isFind = false;
							for (int j = 0; j < m_serverList.size(); j++) {
								if (m_foodTableList.get(m_serverList.get(j).myObjIdx).foodInfo != null &&
										m_foodTableList.get(m_serverList.get(j).myObjIdx).foodInfo.resName != null &&
										m_serverList.get(j).status == 201) {
									servFood(i, j);
									isFind = true;
									break;
								}
							}

							if (!isFind) {
								List<Integer> tablesWithFood = new ArrayList<Integer>();

								for (int k = 0; k < m_foodTableList.size(); k++) {
									if (m_foodTableList.get(k).foodInfo != null && m_foodTableList.get(k).isEnable == true) {
										tablesWithFood.add(k);// normal
									}
								}

								int iTableIdx = 0;
								int iDoorCoordinate;

								if (tablesWithFood.size() > 0) {
									// Status 0 stops the server counting as waiting until GetPath
									// sets 202.
									servInfo.status = 0;
									iTableIdx = tablesWithFood.get(m_cappuccino.m_util.MakeRand(0, tablesWithFood.size() - 1));
									iDoorCoordinate = getIndexFromPoint(new Point(m_foodTableList.get(iTableIdx).posH, m_foodTableList.get(iTableIdx).posV));
									// The server now owns the chosen table and the guest's index;
									// when the walk ends, processShop calls servFood with them.
									servInfo.myObjIdx = iTableIdx;
									servInfo.myWorkIdx = i;
									// The guest counts as ordered and gets 280 frames of patience.
									guestInfo.status = 103;
									guestInfo.foodWaiting = 280;
									GetPath aPathfinder = new GetPath(iStartIdx, iDoorCoordinate, servInfo, (short) 202, "server");
									aPathfinder.getPath();
								} else {
									// return rather than break: no later guest can be served
									// either while no table has food.
									return;
								}
							}
						} else {
							servFood(i, iStartIdx);
						}
						isConti = false;
					} else {
						iStartIdx++;
						if (iStartIdx >= m_serverList.size()) {
							if (isRestart == false) {
								iStartIdx = 0;
								isRestart = true;
							} else {
								isOut = true;
								isConti = false;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sends a server to clean a chair. targetDoor is the chair's tile and iTableCoordinate is the
	 * tile it faces (direction 0: posH-1, 1: posV-1, 2: posH+1, 3: posV+1). Both go to the
	 * two-target path search.
	 */
	public void doClean(int chairIdx, int servIdx){
		ChairInfo chairInfo = m_chairList.get(chairIdx);
		CharInfo servInfo = m_serverList.get(servIdx);
		servInfo.myWorkIdx=chairIdx;

		int targetDoor= getIndexFromPoint(new Point(chairInfo.posH, chairInfo.posV));
		int iTableCoordinate=0;

		switch(chairInfo.direction){
			case 0:
				iTableCoordinate=getIndexFromPoint(new Point(chairInfo.posH-1, chairInfo.posV));
				break;
			case 1:
				iTableCoordinate=getIndexFromPoint(new Point(chairInfo.posH, chairInfo.posV-1));
				break;
			case 2:
				iTableCoordinate=getIndexFromPoint(new Point(chairInfo.posH+1, chairInfo.posV));
				break;
			case 3:
				iTableCoordinate=getIndexFromPoint(new Point(chairInfo.posH, chairInfo.posV+1));
				break;
		}

		// Marks the chair ordered (2 to 1, 20 to 10) so cleaning() and the other scans stop
		// choosing it. Status 0 takes the server out of the waiting pool.
		servInfo.status=0;
		if(chairInfo.status==2) chairInfo.status=1;
		else if(chairInfo.status==20) chairInfo.status=10;

		// On arrival processShop checks that the chair is still ordered and starts cleaning.
		GetPath aPathfinder = new GetPath(servIdx, targetDoor, iTableCoordinate, servInfo, (short)206, "server");
		aPathfinder.getPath();
	}

	/**
	 * Door positions run along the top wall first (posH below sizeH, index = posH), then down the
	 * right wall, where the door sits in the last column of row posH - sizeH. With sizeH 8, posH
	 * 10 gives 3*8-1 = 23, which is row 2, column 7.
	 */
	public int getDoorIndex(int coordi){
		int index;
		if(coordi < m_shopInfo.sizeH){
			index = coordi;
		}else{
			index = (coordi-m_shopInfo.sizeH+1)*m_shopInfo.sizeH-1;
		}
		return index;
	}

	/**
	 * Draw-order key: sizeH*sizeV - sizeV*(posH+1) + posV. With sizeH 8 and sizeV 6, tile (posH 7,
	 * posV 0) gives 0 and (0, 5) gives 47. So tiles further along posH draw first and, within one
	 * posH column, larger posV draws later.
	 */
	public int getSortIndex(int posH, int posV){
		int index=posV%(m_shopInfo.sizeV);
		index=m_shopInfo.sizeH*(m_shopInfo.sizeV)-(m_shopInfo.sizeV)*(posH+1)+index;
		return index;
	}

	/**
	 * Same result as getDoorIndex: the grid index of the tile inside a door, used as a character's
	 * start cell.
	 */
	public int getDoorCoordi(int coordi){
		int coordinate;
		if(coordi >= m_shopInfo.sizeH){
			coordinate = (coordi-m_shopInfo.sizeH+1)*m_shopInfo.sizeH-1;
		}else{
			coordinate = coordi;
		}
		return coordinate;
	}

	/**
	 * Grid index to (x = posH column, y = posV row); with sizeH 8, index 19 gives (3, 2).
	 */
	public Point getPointFromIndex(int coordi) {
		Point pt = new Point();
		pt.x=coordi%m_shopInfo.sizeH;
		pt.y=coordi/m_shopInfo.sizeH;
		return pt;
	}

	/**
	 * Inverse of getPointFromIndex: (3, 2) with sizeH 8 gives 19.
	 */
	public int getIndexFromPoint(Point pt) {
		return (pt.y*m_shopInfo.sizeH)+pt.x;
	}

	/**
	 * Sends server servIdx from its table to guest guestIdx with one portion. The dish's resource,
	 * price and experience are copied to the guest's chair, which is where the meal's drawing and
	 * payment read them.
	 */
	public void servFood(int guestIdx, int servIdx){

		CharInfo servInfo = m_serverList.get(servIdx);

		// The guest may have been removed by setExit while the server was on its way; the server
		// then just waits again.
		if(guestIdx>=m_guestList.size())
		{
			servInfo.status=201;
			return;
		}

		CharInfo guestInfo = m_guestList.get(guestIdx);
		servInfo.myWorkIdx=guestIdx;
		FoodInfo food = m_foodTableList.get(servInfo.myObjIdx).foodInfo;
		// Another server emptied this table meanwhile, so the server goes back to waiting and the
		// guest back to seated.
		if(food==null)
		{
			servInfo.status=201;
			guestInfo.status=102;
			return;
		}

		int iTableCoordinate=0;
		ChairInfo chairInfo = m_chairList.get(guestInfo.myObjIdx);
		chairInfo.foodRes=food.resName;
		chairInfo.foodPrice=food.price;
		chairInfo.foodExp=food.exp;

		switch(chairInfo.direction){
			case 0:
				iTableCoordinate=getIndexFromPoint(new Point(chairInfo.posH-1, chairInfo.posV));
				break;
			case 1:
				iTableCoordinate=getIndexFromPoint(new Point(chairInfo.posH, chairInfo.posV-1));
				break;
			case 2:
				iTableCoordinate=getIndexFromPoint(new Point(chairInfo.posH+1, chairInfo.posV));
				break;
			case 3:	iTableCoordinate=getIndexFromPoint(new Point(chairInfo.posH, chairInfo.posV+1));
				break;
		}

		servInfo.status=0;
		guestInfo.status=103;
		guestInfo.foodWaiting=280;

		// Takes one portion; the table is emptied when none are left.
		food.addQuantity(-1);
		if(food.getQuantity()<=0){
			m_foodTableList.get(servInfo.myObjIdx).foodInfo=null;
		}
		// The walk aims at the guest's tile, with the table in front of the chair as second
		// target. Status 203 also frees the server's table slot in GetPath.
		GetPath aPathfinder = new GetPath(servIdx, guestInfo.coordinate, iTableCoordinate, servInfo, (short)203, "server");
		aPathfinder.getPath();
	}

	/**
	 * Centres the image in a tablWidth-wide box and aligns its bottom with the box bottom.
	 * drawShop passes 120 by 75, so a 40-px-wide image at x 100 is drawn at 140.
	 */
	public void DrawFood(Resource res, int nImgId, int x, int y, int mode, Canvas cv, int tablWidth, int tablHeight){
		int iWidth = m_cappuccino.m_sprite.GetWidth(res, nImgId);
		int iHeight = m_cappuccino.m_sprite.GetHeight(res, nImgId);

		int DrawX=x+(tablWidth-iWidth)/2;
		m_cappuccino.m_sprite.DrawImage(res, nImgId, DrawX, y+(tablHeight-iHeight), mode, cv);
	}

	/**
	 * Writes occupancy into m_map and m_wallMap, which resetShopPos must have filled with 1 first.
	 * Chefs block their own tile and their stove tile: posH-1 for directions 0 and 2, posV+1 for 1
	 * and 3. These are the same tiles processShop draws the stove on.
	 */
	public void resetMap(){

		for(int i=0;i<m_interiorList.size(); i++){
			if(m_interiorList.get(i).type.equals("SIWA")) {
				m_wallMap[m_interiorList.get(i).posH] = 0;
			}
		}

		for(int i=0;i<m_doorList.size(); i++)
			m_wallMap[m_doorList.get(i).posH]=0;

		// SITP floor pieces get 2, so they stay walkable for random walks; every other item blocks
		// its tile.
		for(int i=0;i<m_itemList.size(); i++)
			if(m_itemList.get(i).type.equals("SITP"))
				m_map[m_itemList.get(i).posV][m_itemList.get(i).posH]=2;
			else
				m_map[m_itemList.get(i).posV][m_itemList.get(i).posH]=0;

		for(int i=0;i<m_foodTableList.size(); i++)
			m_map[m_foodTableList.get(i).posV][m_foodTableList.get(i).posH]=0;

		for(int i=0;i<m_chairList.size(); i++)
			m_map[m_chairList.get(i).posV][m_chairList.get(i).posH]=0;

		for(int i=0;i<m_chefList.size(); i++){
			switch (m_chefList.get(i).direction){
				case 0:
				case 2:
					m_map[m_chefList.get(i).posV][m_chefList.get(i).posH-1]=0;
					break;
				case 1:
				case 3:
					m_map[m_chefList.get(i).posV+1][m_chefList.get(i).posH]=0;
					break;
			}
			m_map[m_chefList.get(i).posV][m_chefList.get(i).posH]=0;
		}
	}

	/**
	 * Number of coco a level 1-3 pet gives, from a roll of 1 to 100; any other level gives 1. A
	 * level 2 pet rolling 55 gives 2.
	 */
	int getCocoFromPet(PetInfo petInfo){
		int iCoco=1;
		int iRand=m_cappuccino.m_util.MakeRand(1, 100);

		switch(petInfo.lv){
			case 1:	// 79% x1
				if(iRand<80) iCoco=1;
				else if(iRand<95) iCoco=2; // 15% x2
				else iCoco=3; // 6% x3
				break;
			case 2:	// 9% x1
				if(iRand<10) iCoco=1;
				else if(iRand<90) iCoco=2; // 80% x2
				else iCoco=3; // 11% x3
				break;
			case 3:	// 9% x1
				if(iRand<10) iCoco=1;
				else if(iRand<20) iCoco=2; // 10% x2
				else iCoco=3; // 81% x3
				break;
		}
		return iCoco;
	}

	/**
	 * Applies friends' cooking help; each entry is {chef cid, touch count}. A cid with no matching
	 * chef ends the scan at m_chefList.size() and is skipped, as is a negative count. Tap-cooked
	 * dishes (category 9) set the chef back to cooking, and processShop keeps it cooking until
	 * touch reaches completeTouch.
	 */
	protected void initSocial(UserInfo userInfo) {

		for(int[] food:userInfo.m_socialFoodDataList){
			int iChefIdx=0;
			for(ChefInfo chef:m_chefList){
				if(chef.cid==food[0])
					break;
				iChefIdx++;
			}

			if(iChefIdx<m_chefList.size()){
				ChefInfo chefInfo=m_chefList.get(iChefIdx);
				if(food[1]>=0&&chefInfo.myFood!=null){
					chefInfo.myFood.touch=food[1];

					if(chefInfo.myFood.category==9){
						chefInfo.status=301;
					}
				}
			}
		}
	}

	//Init
	public void initChars(int firstOpen) {
		//check servers, pets
		PetInfo tmp_petInfo;
		// Builds servers and pets and, unless firstOpen is above 0, guests, table links and chair
		// states. Setting -1 lets the first server or pet to appear choose the door again.
		this.m_doorIdxForServer = -1;
		this.m_serverList = new ArrayList<CharInfo>();
		int serverSize = m_shopInfo.serverListInfo.list.size();
		
		for(int i=0; i<serverSize; i++) {
			m_serverList.add(new CharInfo());
			m_shopInfo.serverListInfo.list.get(i).copy(this.m_serverList.get(i));
			// Servers enter one after another, 10, 20, 30 frames after the start.
			m_serverList.get(i).appear = (1 + i) * 10;
			m_serverList.get(i).lookingTime = 5;
			m_serverList.get(i).cSprites = new CharSprites[this.getCharActionSize("server")];
			m_serverList.get(i).profileBtn = new QtButton(this.m_cappuccino, this.m_cappuccino.m_resource, "07COOK_COOK_TIP07_B", i, m_iServerProfile);
		}
		
		// Owned pets are slotted between servers: with two servers at 10 and 20 and one owned pet,
		// the pet gets 20 and server 1 moves to 30. Pets beyond the server count follow the
		// previous pet by 10. An unowned first pet copies server 0's time, which needs at least
		// one server.
		int pet_cnt = 1;
		int my_pet_cnt = 0;
		
		for(int i=0; i< this.m_petList.size(); i++) {
			tmp_petInfo = m_petList.get(i);
			
			if(!tmp_petInfo.isGot) {
				if(i==0) {
					tmp_petInfo.appear = m_serverList.get(i).appear;
				} else {
					tmp_petInfo.appear = m_petList.get(i - 1).appear + 10;
				}
			} else {
				my_pet_cnt++;
				tmp_petInfo.lookingTime = 5;
				tmp_petInfo.coordinate = -1;
				tmp_petInfo.isLooking = true;
				tmp_petInfo.splitIndex = 0;
				tmp_petInfo.foodWaiting = 0;
				
				if (pet_cnt <= serverSize) {
					//if server exists before
					tmp_petInfo.appear = m_serverList.get(pet_cnt - 1).appear + 10;
					
					for(int j=pet_cnt; j<serverSize; j++) {
						m_serverList.get(j).appear += 10;
					}
					pet_cnt++;
				} else {
					tmp_petInfo.appear = m_petList.get(i-1).appear + 10;
				}
				// Button id i is the pet index that m_iPetSound receives.
				tmp_petInfo.profileBtn = new QtButton(this.m_cappuccino, this.m_cappuccino.m_resource, "07COOK_COOK_TIP07_B", i, m_iPetSound);
			}
		}
		
		// All servers start with no table tile held.
		this.m_serverOccupyList = new int[this.m_serverList.size()];
		for(int i=0; i<this.m_serverOccupyList.length; i++) {
			this.m_serverOccupyList[i] = -1;
		}
		
		// A first opening stops here, leaving guests, table links and chairs as they are.
		if(firstOpen > 0)
			return;
		
		//guests init
		CharInfo tmp_charInfo = null;
		String tmp_guestId = "";
		int[] tmp_costumeIdx;
		int tmp_hair, tmp_bust, tmp_face;
		
		this.m_guestList = new ArrayList<CharInfo>();//list of guest structs
		this.m_tableMap.clear();
		
		// Every SITT table starts unlinked.
		for(int i=0; i<this.m_itemList.size(); i++) {
			ItemInfo item = this.m_itemList.get(i);
			if(item.type.equals("SITT")) {
				int idx = this.getIndexFromPoint(new Point(item.posH, item.posV));
				this.m_tableMap.put(idx, 0);
			}
		}

		// Each guest gets a random model and random hair, bust and face variants. The variant
		// ranges come from the part's name list in action 0 of m_costumeDraw.
		int guestCnt = this.getGuestCnt();
		for(int i=0; i<guestCnt; i++) {
			int rand = this.m_cappuccino.m_util.MakeRand(0, this.m_cappuccino.m_resource.m_guestMap.size() - 1);
			
			tmp_guestId = this.m_cappuccino.m_resource.m_guestMap.get(rand);
			tmp_costumeIdx = this.getCostumeInfoIdx("guest", tmp_guestId, null);
			
			//hair
			int partIdx = this.getCharPartsIdx("guest", "04hair");
			tmp_hair	= this.m_cappuccino.m_util.MakeRand(0, this.m_cappuccino.m_resource.m_costumeDraw[tmp_costumeIdx[0]][tmp_costumeIdx[1]][0][partIdx].m_name.length - 1);
			
			//bust
			partIdx = this.getCharPartsIdx("guest", "02bust");
			tmp_bust	= this.m_cappuccino.m_util.MakeRand(0, this.m_cappuccino.m_resource.m_costumeDraw[tmp_costumeIdx[0]][tmp_costumeIdx[1]][0][partIdx].m_name.length - 1);
			
			//face
			partIdx = this.getCharPartsIdx("guest", "03face");
			tmp_face	= this.m_cappuccino.m_util.MakeRand(0, this.m_cappuccino.m_resource.m_costumeDraw[tmp_costumeIdx[0]][tmp_costumeIdx[1]][0][partIdx].m_name.length - 1);

			// Costume array of 7 slots where only 1 (bust), 2 (face) and 3 (hair) are set; the
			// rest stay 0.
			int[] tmp_serverCostumeIdx = new int[7];
			tmp_serverCostumeIdx[1] = tmp_bust;
			tmp_serverCostumeIdx[2] = tmp_face;
			tmp_serverCostumeIdx[3] = tmp_hair;
			tmp_charInfo = new CharInfo(tmp_guestId, tmp_serverCostumeIdx, "");
			tmp_charInfo.lookingTime = 10;
			// Guests come 50 frames apart; with 3 servers and 1 owned pet, guest 0 appears at 50 +
			// 30 + 10 = 90.
			tmp_charInfo.appear = (i + 1) * 50;
			
			// guests appear after all servers and owned pets
			tmp_charInfo.appear += this.m_serverList.size() * 10 + my_pet_cnt * 10;
			tmp_charInfo.cSprites = new CharSprites[this.getCharActionSize("guest")];
			tmp_charInfo.effectNo = this.getEffectNo(tmp_guestId);
			// The first guest brings the login's quiz: its bubble opens VIPQuiz.
			if(i == 0 && this.m_cappuccino.m_userMgr.m_userInfo.m_bQuizVIP) {
				tmp_charInfo.isQuizVIP = true;
				tmp_charInfo.tooltipBtn = new QtButton(this.m_cappuccino, this.m_cappuccino.m_resource, "01MD_MD_00SETUP", i, m_iQuizVIP);
			}
			this.m_guestList.add(tmp_charInfo); 
		}
		
		//chairList
		for(int j=0; j<this.m_chairList.size(); j++) {
			ChairInfo item = this.m_chairList.get(j);
			
			int tmpIdx = 0;
			switch(item.direction) {
				case 0:
					tmpIdx = this.getIndexFromPoint(new Point(item.posH - 1, item.posV));
					break;
				case 2:
					tmpIdx = this.getIndexFromPoint(new Point(item.posH + 1, item.posV));
					break;
				case 1:
					tmpIdx = this.getIndexFromPoint(new Point(item.posH, item.posV - 1));
					break;
				case 3:
					tmpIdx = this.getIndexFromPoint(new Point(item.posH, item.posV + 1));
					break;
			}
			
			if(m_tableMap.get(tmpIdx) == null) {//if table doesn't exist under this chair
				item.status = 4;
			} else if(m_tableMap.get(tmpIdx) == 0) {//if chair is available
				m_tableMap.remove(tmpIdx);
				m_tableMap.put(tmpIdx, 1);
				item.status = 0;
			} else {
				item.status = 4;
			}
			
			item.cleanFrame = 0;
			// The clean button id j is the chair index that m_iClean receives.
			item.cleanBtn = new QtButton(this.m_cappuccino, this.m_cappuccino.m_resource, new Point(0,0), "07COOK_COOK_TIP05_B", j, m_iClean, 5);
			item.cleanBtn.setAlpha(70, 100);
		}
	}
	
	/**
	 * Each column beyond 8 moves the grid origin 60 left and 30 down, so sizeH 10 gives startX 290
	 * and startY 290. It reallocates m_map and m_wallMap with every cell free (1), so resetMap has
	 * to run after it.
	 */
	protected void resetShopPos() {
		this.m_shop_startX = 410 - (this.m_shopInfo.sizeH - 8) * 60;
		this.m_shop_startY = (this.m_shopInfo.sizeH - 8) * 30 + 230;
		this.m_wallDivideY = this.m_shopInfo.sizeV * 30 + 20;
		// The floor base lies 190 below the grid origin.
		this.m_floorStartY = this.m_shop_startY + 220 - 30;
		this.m_floorEndY = (this.m_shopInfo.sizeV - 2) * 30 + 20 + 220 - 60;
		this.m_map = new int[this.m_shopInfo.sizeV][this.m_shopInfo.sizeH];
		this.m_wallMap = new int[m_shopInfo.sizeH + m_shopInfo.sizeV];
		for(int i=0; i<this.m_map.length; i++) {
			for(int j=0; j<this.m_map[0].length; j++) {
				this.m_map[i][j] = 1;
			}
		}
		for(int i=0; i<m_wallMap.length; i++) {
			this.m_wallMap[i] = 1;
		}
	}

	/**
	 * A server has reached the guest. The guest starts eating for 322 frames, the tutorial's
	 * serving step is checked in the player's own shop, and the server looks for another dirty
	 * chair.
	 */
	protected void doServed(CharInfo m_serverInfo, int serverIdx, int pathIdx) {
		CharInfo tmp_guest = this.m_guestList.get(m_serverInfo.myWorkIdx);
		tmp_guest.status = 104;
		tmp_guest.eatDuration = 322;
		if(m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP) {
			m_cappuccino.m_tutorial.checkComplete(Tutorial.TYPE_SERVING);
		}
		
		m_serverInfo.coordinate = this.getIndexFromPoint(m_serverInfo.path[pathIdx]);
		
		// Scans the chairs after the guest's chair, wrapping, and stops when back at it. With 4
		// chairs and the guest on chair 2 it checks 3, 0 and 1.
		int chairIdx = tmp_guest.myObjIdx;
		int tmpIdx = chairIdx;
		boolean noMoreChair = true;
		//if there is another chair to clean
		
		while(true) {
			tmpIdx++;
			if(tmpIdx == this.m_chairList.size()) {//if end of chairList
				tmpIdx = 0;
			}
			if(tmpIdx != chairIdx  && //if not chair pressed
					(this.m_chairList.get(tmpIdx).status == 2 || this.m_chairList.get(tmpIdx).status == 20)) {
				this.doClean(tmpIdx, serverIdx);
				noMoreChair = false;
				break;
			} else if(tmpIdx == chairIdx) {
				break;
			}
		}

		// No chair to clean: status 0 with isLooking lets processShop send the server to a random
		// food table.
		if(noMoreChair) { // if no more dirty chairs
			m_serverInfo.status = 0;
			m_serverInfo.isLooking = true;
		}
	}

	protected int getGuestCnt() {
		int popularity = this.m_cappuccino.m_userMgr.m_userInfo.m_popularity;
		// Popularity 140 and up matches no step and keeps the last entry, 50.
		int cnt = GUEST_CNT[GUEST_CNT.length - 1];
		// one step per 5 popularity points
		for(int i=0; i<28; i++) {
			// Popularity below 5(i+1) selects entry i: popularity 12 gives entry 2 (2 guests), and
			// 23 gives entry 4 (4 guests).
			if(popularity < (i + 1) * 5) {
				cnt = GUEST_CNT[i];
				break;
			}
		}
		return cnt;
	}

	//-----------------------------------------------------------------------------------------------
	
	protected void processShop(){
		// Runs once per frame. It advances chefs, servers, guests and pets, starts walks through
		// GetPath, and adds everything to draw into m_sortMap. drawShop consumes and clears that
		// map, so this runs before it. resetShopPos, initChars and loadSprites must already have
		// run.
		int posX = 0, posY = 0;
		// [AREA] item
		for(int i = 0; i < m_itemList.size(); i++){			
			ItemInfo shopItem = m_itemList.get(i);
			
			// get sort card
			Integer sortIndex = getSortIndex(shopItem.posH, shopItem.posV);			
			List<TileObject> tol = m_sortMap.get(sortIndex);
			
			if(tol == null){
				tol = new ArrayList<TileObject>();
				m_sortMap.put(sortIndex, tol);
			}
			
			Bitmap img = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, shopItem.res);
			// Only sit types are queued; directions 1 and 3 set the mirror flag 128.
			if(shopItem.type.equals("SITT") || shopItem.type.equals("SIFA") || shopItem.type.equals("SITP")){ // sit 
				int flip = 0;
				
				switch(shopItem.direction){
					case 1: case 3: flip = 128; break;
					default: break;
				}
				
				// When there is no plain image, the name is a sprite: it is created once and
				// aligned by its height. A plain image is centred by half its width instead. A
				// piece at posH 1, posV 2 with startX 410 and a 100-px image gets posX 12 + 180 -
				// 50 + 410 + 60 = 612.
				if(img == null){ // pre-defined sprite
					if(shopItem.sprite == null){
						shopItem.sprite = m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, shopItem.res, -1, 0);
					}
					
					posX = 12 + (shopItem.posH + shopItem.posV) * 60 + m_shop_startX + 10 * 6;
					posY = m_floorStartY + shopItem.posV * 30 - shopItem.posH * 30 - shopItem.sprite.sprHeader.nHeight + 10 * 6;
					
					// SITP pieces are painted into the backdrop by drawPieces, so they get a
					// position but no tile entry.
					if(!shopItem.type.equals("SITP")){
						tol.add(new TileObject(shopItem.sprite, posX, posY, flip, m_cappuccino.m_canvas, 0));
					}
				}else{
					posX = 12 + 
							(shopItem.posH + shopItem.posV) * 60 - 
							img.getWidth() / 2 + 
							m_shop_startX + 10 * 6;
					posY = m_floorStartY + shopItem.posV * 30 - shopItem.posH * 30 - img.getHeight() + 10 * 6;
					
					if(!shopItem.type.equals("SITP")){
						tol.add(new TileObject(m_cappuccino.m_resource, shopItem.res, posX, posY, flip, m_cappuccino.m_canvas));
					}
				}
			}
			
			// In layout mode each object's button sits at its drawing position minus the 60
			// offset. Its touch rectangle is that rectangle times m_scrRatio, so left 200 at ratio
			// 1.5 becomes 300.
			if(m_bDeco){			
				if(img == null){
					shopItem.btn.setRect(posX - 10 * 6, 
							shopItem.sprite.sprHeader.nHeight + posY - 10 * 6);
				}else{
					shopItem.btn.setRect( 
							img.getWidth() / 2 + posX - 10 * 6, 
							img.getHeight() + posY - 10 * 6);
				}
				
				Rect rc = shopItem.btn.getRect();
				
				rc.left = (int) (rc.left * m_scrRatio);
				rc.right = (int) (rc.right * m_scrRatio);
				rc.top = (int) (rc.top * m_scrRatio);
				rc.bottom = (int) (rc.bottom * m_scrRatio);
				
				shopItem.btn.setTouchRect(rc);
			}
		}
		
		// [AREA] chair
		for(int i = 0; i < m_chairList.size(); i++){
			ChairInfo chair = m_chairList.get(i);
			Bitmap chairImg = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, chair.res);
			
			// get sort card
			Integer sortIndex = getSortIndex(chair.posH, chair.posV);			
			List<TileObject> tol = m_sortMap.get(sortIndex);
			
			if(tol == null){
				tol = new ArrayList<TileObject>();
				m_sortMap.put(sortIndex, tol);
			}
									
			// Chairs are centred in the 120-px tile box and bottom-aligned.
			posX = (chair.posH + chair.posV) * 60 + 12 + m_shop_startX;			
			posX += (120 - chairImg.getWidth()) / 2;
			posY = m_floorStartY + chair.posV * 30 - chair.posH * 30 - 60;		
			posY += 120 - chairImg.getHeight();			
			
			int flip = 0;
			
			// Cases fall through. Direction 3 mirrors and shares the single image of 0. Direction
			// 1 mirrors and shares the two-part drawing of 2: an 01 part and an 02 part, named by
			// replacing the last two characters of res. The 02 part gets priority 9, so it paints
			// after everything else on the tile.
			switch(chair.direction){
				case 3: flip = 128;
				case 0: 
					tol.add(new TileObject(
							m_cappuccino.m_resource, chair.res, posX, posY, flip, m_cappuccino.m_canvas));
					break;
				case 1: flip = 128;
				case 2: // for sort card
					String res = chair.res.substring(0, chair.res.length() - 2);
					
					tol.add(new TileObject(
							m_cappuccino.m_resource, res + "01", posX, posY, flip, m_cappuccino.m_canvas));
					
					TileObject chairBack = new TileObject(
							m_cappuccino.m_resource, res + "02", posX, posY, flip, m_cappuccino.m_canvas);
					chairBack.priority = 9;
					tol.add(chairBack);
					break;
			}			
			
			if(m_bDeco){
				Bitmap img = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, chair.res);
				
				chair.btn.setRect(
						img.getWidth() / 2 + posX - 10 * 6, 
						img.getHeight() + posY - 10 * 6);
				
				Rect rc = chair.btn.getRect();
				rc.left = (int) (rc.left * m_scrRatio);
				rc.right = (int) (rc.right * m_scrRatio);
				rc.top = (int) (rc.top * m_scrRatio);
				rc.bottom = (int) (rc.bottom * m_scrRatio);
				
				chair.btn.setTouchRect(rc);
			}
		}
		
		// [AREA] foodTable
		for(int i = 0; i < m_foodTableList.size(); i++){
			FoodTableInfo foodTable = m_foodTableList.get(i);
			
			// get sort card
			Integer sortIndex = getSortIndex(foodTable.posH, foodTable.posV);			
			List<TileObject> tol = m_sortMap.get(sortIndex);
			
			if(tol == null){
				tol = new ArrayList<TileObject>();				
				m_sortMap.put(sortIndex, tol);
			}
			
			Bitmap img = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, foodTable.res);
			
			posX = (foodTable.posH + foodTable.posV) * 60 + 12 + m_shop_startX;
			// The table image is bottom-aligned. The dish then uses posY reset to the tile base
			// and flag 1, so drawShop centres it with DrawFood.
			posY = m_floorStartY + foodTable.posV * 30 - foodTable.posH * 30 - img.getHeight() + 60;
						
			int flip = 0;
			if(foodTable.direction == 1 || foodTable.direction == 3) flip = 128;
			
			tol.add(new TileObject(
					m_cappuccino.m_resource, foodTable.res, posX, posY, flip, m_cappuccino.m_canvas));			
			
			posY = m_floorStartY + foodTable.posV * 30 - foodTable.posH * 30 - 60;			
			
			if(!(foodTable.foodInfo == null || foodTable.foodInfo.resName == null)){
				String foodName = foodTable.foodInfo.resName + "_01";
				
				tol.add(new TileObject(
						m_cappuccino.m_resource, foodName, posX, posY, 0, m_cappuccino.m_canvas, 1));
			}				
			
			if(m_bDeco){
				img = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, foodTable.res);
				
				foodTable.btn.setRect(
						img.getWidth() / 2 + posX - 10 * 6, 
						img.getHeight() + posY  - 10 * 6);
				
				Rect rc = foodTable.btn.getRect();
				rc.left = (int) (rc.left * m_scrRatio);
				rc.right = (int) (rc.right * m_scrRatio);
				rc.top = (int) (rc.top * m_scrRatio);
				rc.bottom = (int) (rc.bottom * m_scrRatio);
				
				foodTable.btn.setTouchRect(rc);
			}else if(m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP){
				if(foodTable.foodInfo != null){
					foodTable.foodBtn.setRect(posX + 33, posY);
					
					Rect rc = foodTable.foodBtn.getRect();
					
					rc.bottom += 40;
					rc.top += 20;
					
					rc.left = (int) (rc.left * m_scrRatio);
					rc.right = (int) (rc.right * m_scrRatio);
					rc.top = (int) (rc.top * m_scrRatio);
					rc.bottom = (int) (rc.bottom * m_scrRatio);
														
					foodTable.foodBtn.setTouchRect(rc);
				}
			}
		}
		
		// [AREA] chef
		for(int i = 0; i < m_chefList.size() && ((m_bDeco|| !m_bCharCostume)); i++){
			ChefInfo chef = m_chefList.get(i);
			String action = "";
			int tip_bx = 0, tip_by = 0;
			
			// get sort card
			Integer sortIndex = getSortIndex(chef.posH, chef.posV);			
			List<TileObject> tol = m_sortMap.get(sortIndex);					
			
			if(tol == null){
				tol = new ArrayList<TileObject>();
				m_sortMap.put(sortIndex, tol);
			}
			
			posX = (chef.posH + chef.posV) * 60 + 12 + m_shop_startX;
			posY = m_floorStartY + chef.posV * 30 - chef.posH * 30;
			
			tol.add(new TileObject(
					m_cappuccino.m_resource, "CHAR_SHADOW00", posX + 10 * 3 + 7, 
					posY + 10 * 1 + 6, 0, m_cappuccino.m_canvas));
			
			// Outside layout mode the chef's cook button follows the status: idle 0, cooking 301,
			// ready 302, expired 303. Button images are set only in the player's own shop.
			if(!m_bDeco){
				switch(chef.status){
					case 0:
						action = "stand_f";						
						
						if(m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP){
							chef.cookBtn.setImage(m_cappuccino.m_resource, "07COOK_COOK_TIP01_B");
							
							tip_bx = 17;
							
							// Labels are added once. The list is cleared whenever the status
							// changes, so the next state adds its own.
							if(chef.cookBtn.m_addedList.size() < 1)
								chef.cookBtn.addImage(m_cappuccino.m_resource, "07COOK_COOK_TIP01", 4, 6);
						}						
						break;
						
					case 301:
						action = "cooking_f";
						FoodInfo food = chef.myFood;
						
						if(food == null){
							// no food: back to waiting
							chef.status = 0;
							break;
						}
						
						// Tap-cooked dishes (category 9) stay cooking until touch reaches
						// completeTouch. Timed dishes finish once endTime passes by server time.
						if(chef.cookBtn != null && 
								food.category == 9 && 
								food.touch < food.completeTouch){
							chef.cookBtn.setImage(m_cappuccino.m_resource, "07COOK_COOK_TIP09");							
							tip_bx = 10;
							tip_by = -20;
							
						}else{
							if(m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP){
								if(food.category == 9){
									chef.status = 302;
									chef.cookBtn.m_addedList.clear();
									
									m_cappuccino.m_userMgr.update(true, true);
									
									if(chef.myFood.id == 0 && m_cappuccino.m_mission != null){
										m_cappuccino.m_mission.checkCafeGuideComplete(4);
									}
									
									m_cappuccino.m_sound.PlayEffect(R.raw.cook_done, false);									
								}else{
									chef.cookBtn.setImage(m_cappuccino.m_resource, "07COOK_COOK_TIP02_B");
									tip_bx = 30;
									tip_by = -20;
									
									// Seconds left: an endTime 4500 ms ahead gives 4, and 0 or
									// less finishes the dish.
									int remainToDone = (int) ((food.endTime - 
											m_cappuccino.m_userMgr.getServerTimeMillis()) / 1000);
									
									if(remainToDone <= 0){
										chef.status = 302;
										chef.cookBtn.m_addedList.clear();
										
										int category = food.category;
										
										// The cookbook entry is indexed by category, then food id.
										m_cappuccino.m_userMgr.m_userInfo.m_cookBookInfo[category][food.id].checkSkillUp(
												food.need, food.category, food.id, m_cappuccino.m_userMgr.m_floor);
										
										if(m_floor == 1){
											m_cappuccino.m_mission.checkComplete(food.category, food.id);
										}
										
										m_cappuccino.m_userMgr.update(true, true);
										
										m_cappuccino.m_sound.PlayEffect(R.raw.cook_done, false);
									}
								}
							}
						}							
						
						break;
					case 302:
						action = "stand_f";
						FoodInfo food2 = chef.myFood;
						
						if(food2 == null){
							// no food: back to waiting
							chef.status = 0;
							chef.cookBtn.m_addedList.clear();
							break;
						}
						
						if(m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP){						
							chef.cookBtn.setImage(m_cappuccino.m_resource, "07COOK_COOK_TIP03_B");
							
							if(chef.cookBtn.m_addedList.size() < 1){
								String foodRes = food2.resName + "_01";
								
								Bitmap foodImg = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, foodRes);
								
								if(foodImg != null)
									chef.cookBtn.addImage(m_cappuccino.m_resource, foodRes, 6, 40 - foodImg.getHeight());
								
								chef.cookBtn.addImage(m_cappuccino.m_resource, "07COOK_COOK_TIP03", 12, 29);
							}
						}
						
						tip_bx = 18;
						tip_by = -20;
						
						break;
					case 303:
						action = "stand_f";
						
						FoodInfo food3 = chef.myFood;
						if(food3 == null){
							// no food: back to waiting
							chef.status = 0;
							chef.cookBtn.m_addedList.clear();
							break;
						}
						
						if(m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP){
							chef.cookBtn.setImage(m_cappuccino.m_resource, "07COOK_COOK_TIP04_B");
							
							if(chef.cookBtn.m_addedList.size() < 1){								
								String foodRes = food3.resName + "_04";
								Bitmap foodImg = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, foodRes);
								
								if(foodImg != null)									
									chef.cookBtn.addImage(m_cappuccino.m_resource, foodRes, 6, 40 - foodImg.getHeight());
								
								chef.cookBtn.addImage(m_cappuccino.m_resource, "07COOK_COOK_TIP04", 8, 29);
							}
						}
						
						tip_bx = 18;
						tip_by = -20;
						
						break;
				}
			}else{
				// In layout mode only the pose matters.
				switch(chef.status){
					case 301: action = "cooking_f"; break;
					default: action = "stand_f"; break;
				}
			}
			
			// Slot 2 of the costume indices picks the action's CharSprites, which loadSprites must
			// have created.
			int[] cIdx = getCostumeInfoIdx("chef", chef.id, action);			
			
			m_chefList.get(i).cSprites[cIdx[2]].proCharSpr();
			
			int flip = 0;
			
			// Cases fall through: 1 and 3 set the mirror flag and share the add with 0 and 2;
			// other directions draw no chef.
			switch(chef.direction){
				case 1: case 3:
					flip = 128;
				case 0: case 2:
					tol.add(new TileObject(
							m_chefList.get(i).cSprites[cIdx[2]].m_sprites, 
							posX + 60, 
							posY + 30, flip, m_cappuccino.m_canvas));
					break;
			}
			
			// Profile tap area sits 47 left of and 117 above the chef's drawing point.
			if(chef.profileBtn != null){
				chef.profileBtn.setRect(posX + 60 - 47, posY + 30 - 117);
				Rect c_rc = chef.profileBtn.getRect();
				
				c_rc.left = (int) (c_rc.left * m_scrRatio);
				c_rc.right = (int) (c_rc.right * m_scrRatio);
				c_rc.top = (int) (c_rc.top * m_scrRatio);
				c_rc.bottom = (int) (c_rc.bottom * m_scrRatio);
				
				chef.profileBtn.setTouchRect(c_rc);
			}
			
			int stovePosX = 0;
			int stovePosY = 0;
									
			// for stove z-indexing
			switch(chef.direction){
				case 0: case 2:
					sortIndex = getSortIndex(chef.posH - 1, chef.posV);					
					tol = m_sortMap.get(sortIndex);	
					
					stovePosX = posX - 60;
					stovePosY = posY - 30;
					
					break;				
				case 1: case 3: // flip
					sortIndex = getSortIndex(chef.posH, chef.posV + 1);
					
					tol = m_sortMap.get(sortIndex);		
					
					stovePosX = posX + 60;
					stovePosY = posY - 30;
					
					break;	
			}			
						
			if(tol == null){
				tol = new ArrayList<TileObject>();
				m_sortMap.put(sortIndex, tol);						
			}					
			
			Bitmap stoveImg = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, chef.cookingTable.res);
			// Centres the stove in the 120-px box and lifts it by however much its height exceeds
			// 120.
			stovePosX += (120 - stoveImg.getWidth()) / 2;
			stovePosY -= stoveImg.getHeight() - 120;
			
			tol.add(new TileObject(m_cappuccino.m_resource, chef.cookingTable.res, stovePosX, stovePosY, flip, m_cappuccino.m_canvas));
			
			if(!m_bDeco){
				if(chef.cookBtn != null){
					// The tip offsets chosen by the status switch above place the button on the
					// stove; its tap area reaches 50 further down.
					chef.cookBtn.setRect(stovePosX + tip_bx, stovePosY + tip_by);
					Rect rc = chef.cookBtn.getRect();
					
					rc.bottom += 50;
					
					rc.left = (int) (rc.left * m_scrRatio);
					rc.right = (int) (rc.right * m_scrRatio);
					rc.top = (int) (rc.top * m_scrRatio);
					rc.bottom = (int) (rc.bottom * m_scrRatio);
					
					chef.cookBtn.setTouchRect(rc);
				}
			}			
			
			// While cooking, a cooking sprite chosen by the dish's how value sits on the stove.
			// Values 1 to 9 map to the named sprites, and 5 and any other value use the cake one.
			// It is created once with a random start frame, so stoves started together do not
			// animate in step.
			switch(chef.status){				
				case 301: // cooking sprite
					FoodInfo food = chef.myFood;
					
					if(m_chefList.get(i).cookSprite == null){
						String cookSprStr = "";						
						
						switch(food.how - 1){
							case 0: cookSprStr = "COOK_COOKING01_COFFEE";	break;
							case 1: cookSprStr = "COOK_COOKING02_JUICE";	break;
							case 2: cookSprStr = "COOK_COOKING03_TEA";		break;
							case 3: cookSprStr = "COOK_COOKING04_BAKERY";	break;							
							case 5: cookSprStr = "COOK_COOKING06_VALENTINE";	break;
							case 6: cookSprStr = "COOK_COOKING07_WHITE";	break;
							case 7: cookSprStr = "COOK_COOKING08_ICEDRINK";	break;
							case 8: cookSprStr = "COOK_COOKING09_ICEDESSERT";	break;							
							default: cookSprStr = "COOK_COOKING05_CAKE";	break;
						}
						
						m_chefList.get(i).cookSprite = 
							m_cappuccino.m_sprite.GetSprite(
									m_cappuccino.m_resource, cookSprStr, -1, 0);
						
						m_chefList.get(i).cookSprite.nFrame = m_cappuccino.m_util.MakeRand(
								0, 
								m_chefList.get(i).cookSprite.sprHeader.nFrame - 1);
					}
					
					int ty = 0;
					
					// The bakery and cake sprites (how 4 and 5) are drawn 20 higher.
					if(food.how - 1 == 3 || food.how - 1 == 4)
						ty = 20;					
					
					tol.add(new TileObject(
							m_chefList.get(i).cookSprite, 
							stovePosX + 60, 
							stovePosY - 15 + (stoveImg.getHeight() - 150) + 150 - ty, flip, m_cappuccino.m_canvas, 0));
					break;
			}
			
			// Looks up the chef's costume slot 6 in m_init's map entry 3. When that entry's type
			// is 1, an extra _01 stove layer is queued after the stove and the cooking sprite, so
			// it paints over them.
			int type = m_init.m_chef_m_cosInfoMap.get(3).get(chef.costumeInfo[6]).m_type;
			if(type == 1){
				tol.add(new TileObject(
						m_cappuccino.m_resource, chef.cookingTable.res + "_01",
						stovePosX, stovePosY, flip, m_cappuccino.m_canvas));
			}
			
			// The button labels showing the dish are built only in the player's own shop. In a
			// friend's shop a ready or expired dish is drawn on the stove instead, centred on the
			// stove's middle with its bottom 40 below the stove top.
			if(m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.FRIENDSHOP){
				if(chef.status == 302){
					FoodInfo food2 = chef.myFood;
					if(food2 != null && food2.resName != null){
						String foodRes = food2.resName + "_01";
						Bitmap foodImg = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, foodRes);
						
						if(foodImg != null){
							stovePosX = stovePosX + 60 - foodImg.getWidth() / 2;
							stovePosY = stovePosY + 40 - foodImg.getHeight();
							
							tol.add(new TileObject(foodImg, stovePosX, stovePosY, 0, m_cappuccino.m_canvas, 0));
						}
					}
				}else if(chef.status == 303){
					FoodInfo food2 = chef.myFood;
					
					if(food2 != null && food2.resName != null){
						String foodRes = food2.resName + "_04";
						Bitmap foodImg = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, foodRes);
						
						if(foodImg != null){
							stovePosX = stovePosX + 60 - foodImg.getWidth() / 2;
							stovePosY = stovePosY + 40 - foodImg.getHeight();
							
							tol.add(new TileObject(foodImg, stovePosX, stovePosY, 0, m_cappuccino.m_canvas, 0));
						}
					}
				}
			}
			
			// Layout mode: chefBtn[0] covers the chef and chefBtn[1] the stove, whose tap area
			// moves down by the stove height less 60.
			if(m_bDeco){
				chef.chefBtn[0].setRect(posX, posY);
				Rect rc = chef.chefBtn[0].getRect();
				
				rc.left = (int) (rc.left * m_scrRatio);
				rc.right = (int) (rc.right * m_scrRatio);
				rc.top = (int) (rc.top * m_scrRatio);
				rc.bottom = (int) (rc.bottom * m_scrRatio);
				
				chef.chefBtn[0].setTouchRect(rc);
				
				chef.chefBtn[1].setRect(stovePosX, stovePosY);
				rc = chef.chefBtn[1].getRect();				
				rc.left = (int) (rc.left * m_scrRatio);
				rc.right = (int) (rc.right * m_scrRatio);
				rc.top = (int) ((rc.top - 60 + stoveImg.getHeight()) * m_scrRatio);
				rc.bottom = (int) ((rc.bottom - 60 + stoveImg.getHeight()) * m_scrRatio);
											
				chef.chefBtn[1].setTouchRect(rc);
			}
		}
		
		// [AREA] server
		for(int j = 0; j < m_serverList.size() && 
			!m_bCharCostume && !m_isDecoOpen && m_foodTableList.size() >= 1; j++){
			CharInfo serverInfo = m_serverList.get(j);
			
			// appear counts down once per frame, so a server with appear 10 becomes active on the
			// eleventh frame.
			if(serverInfo.appear >= 0) 
				serverInfo.appear--;
			
			if(serverInfo.appear < 0){				
				if(serverInfo.isLooking){ // decide server behavior
					// On first activation the server is put on the tile inside the shared door and
					// the door opens. A top-wall door faces the server along +posV (direction y
					// 1); a right-wall door faces it along -posH (direction x 2).
					if(serverInfo.coordinate < 0){ // new server occur at door						
						if(m_doorIdxForServer == -1)
							m_doorIdxForServer = m_doorList.size() > 1 ? m_cappuccino.m_util.MakeRand(0, m_doorList.size() - 1) : 0;
						
						serverInfo.myDoorIdx = m_doorIdxForServer;
						serverInfo.status = 2;
						serverInfo.coordinate = getDoorCoordi(m_doorList.get(serverInfo.myDoorIdx).posH);
						
						m_doorList.get(serverInfo.myDoorIdx).status = 1;
						
						if(m_doorList.get(serverInfo.myDoorIdx).posH < m_shopInfo.sizeH){
							serverInfo.direction.x = 0; serverInfo.direction.y = 1;
						}else{
							serverInfo.direction.x = 2; serverInfo.direction.y = 0;
						}						
					}
					
					// A new server holds the door open for lookingTime frames, then walks to a
					// random food table. The door passed to GetPath is closed when the walk is set
					// up.
					if(serverInfo.status == 2){ // new server behaviors
						if(--serverInfo.lookingTime < 0){ // pick a food table							
							serverInfo.lookingTime = -1;
							
							int rand = m_cappuccino.m_util.MakeRand(0, m_foodTableList.size() - 1);						
							
							Point foodTableCoordi = new Point(m_foodTableList.get(rand).posH, m_foodTableList.get(rand).posV);
							int foodTableIdx = getIndexFromPoint(foodTableCoordi);
							
							serverInfo.isLooking = false;
							serverInfo.myObjIdx = rand;
							
							new GetPath(j, foodTableIdx, serverInfo, 
									(short) 1, "server", m_doorList.get(serverInfo.myDoorIdx)).getPath();
						}else{
							m_doorList.get(serverInfo.myDoorIdx).status = 1;
						}
					}else{
						serverInfo.status = 0;
						
						int rand = m_cappuccino.m_util.MakeRand(0, m_foodTableList.size() - 1);						
						
						Point foodTableCoordi = new Point(m_foodTableList.get(rand).posH, m_foodTableList.get(rand).posV);
						int foodTableIdx = getIndexFromPoint(foodTableCoordi);
						
						serverInfo.isLooking = false;
						serverInfo.myObjIdx = rand;
						
						new GetPath(j, foodTableIdx, serverInfo, 
								(short) 1, "server").getPath();
					}
				}
				
				// Standing statuses are 0, 201, 2 and 207. The tile's screen point is (startX + 72
				// + 60(x + y), startY + 210 + 30(y - x)), so tile (2, 1) with origin (410, 230)
				// gives (662, 410).
				if(serverInfo.status == 0 || serverInfo.status == 201 || 
						serverInfo.status == 2 || serverInfo.status == 207){ // stand status
					Point pathPoint = getPointFromIndex(serverInfo.coordinate);
					
					posX = m_shop_startX + 12 + 60 + pathPoint.x * 60 + pathPoint.y * 60;							
					posY = m_shop_startY + pathPoint.y * 30 + 210 - pathPoint.x * 30;							
					
					serverInfo.profileBtn.setRect(posX - 47, posY - 117);
					
					Rect rc = serverInfo.profileBtn.getRect();
					
					rc.left = (int) (rc.left * m_scrRatio);
					rc.right = (int) (rc.right * m_scrRatio);
					rc.top = (int) (rc.top * m_scrRatio);
					rc.bottom = (int) (rc.bottom * m_scrRatio);
					
					serverInfo.profileBtn.setTouchRect(rc);
					
					// get sort card
					Integer sortIndex = getSortIndex(pathPoint.x, pathPoint.y);					
					List<TileObject> tol = m_sortMap.get(sortIndex);
					
					if(tol == null){
						tol = new ArrayList<TileObject>();
						m_sortMap.put(sortIndex, tol);
					}
					
					int flip = 0;
					
					// Characters are mirrored when facing along posV.
					if(serverInfo.direction.y != 0) 
						flip = 128;
					
					String action;
					
					int[] cIdx;
					
					// The front pose is used when facing -posH or +posV, or while waiting at a
					// table.
					if( 
							serverInfo.direction.x == 2 || 
							serverInfo.direction.y == 1 ||
							serverInfo.status == 201
					){
						action = "stand_f";	
					}else{
						action = "stand_b";						
					}
					
					cIdx = getCostumeInfoIdx("server", serverInfo.id, action);
					
					m_serverList.get(j).cSprites[cIdx[2]].proCharSpr();
					
					CSprite[] sprites;
					
					// Front poses leave out the last costume layer; back poses use them all.
					if(action.equals("stand_f")){
						sprites = new CSprite[
						                      m_cappuccino.m_resource.m_costumeDraw[cIdx[0]][cIdx[1]][cIdx[2]].length - 1
						                      ];
					}else{
						sprites = new CSprite[
						                      m_cappuccino.m_resource.m_costumeDraw[cIdx[0]][cIdx[1]][cIdx[2]].length
						                      ];
					}					
					
					for(int i = 0; i < sprites.length; i++){
						sprites[i] = m_serverList.get(j).cSprites[cIdx[2]].m_sprites[i];
					}
					
					tol.add(new TileObject(
							m_cappuccino.m_resource, "CHAR_SHADOW00", posX + 37 - 60, 
							posY + 16 - 30, 0, m_cappuccino.m_canvas));
					
					tol.add(new TileObject(
							sprites, posX, posY, 
							flip, m_cappuccino.m_canvas));
					
					// The chair loop below advances cleanFrame once per frame. At 31 the server
					// looks for another dirty chair, circling from the next chair and stopping
					// back at this one; if there is none, it goes back to looking for a table.
					if(serverInfo.status == 207 && 
						m_chairList.get(serverInfo.myWorkIdx).cleanFrame == 31){
						// check whether it has next jobs
						boolean isNotClean = true;
						
						int idx = serverInfo.myWorkIdx;
						int startIdx = idx;
						
						while(true){
							idx++;
							
							if(idx == m_chairList.size()) idx = 0;
							
							if(idx != startIdx){
								if(
										m_chairList.get(idx).status == 2 || 
										m_chairList.get(idx).status == 20){
									doClean(idx, j);
									isNotClean = false;						
								}
							}													
							
							if(!isNotClean){
								break;
							}else{
								if(idx == startIdx) break;
							}
						}
						
						if(isNotClean){
							serverInfo.status = 0;
							serverInfo.isLooking = true;
						}
					}
					
					setTooltip(serverInfo, posX, posY);				
				}else{ // move status
					// A moving server without a usable path cell is neither moved nor drawn this
					// frame.
					if(serverInfo == null || serverInfo.path == null || serverInfo.pathIdx >= serverInfo.path.length){						
						continue;
					}
					Point[] pathPoint = serverInfo.path;
				
					posX = m_shop_startX + 12 + 60 + pathPoint[serverInfo.pathIdx].x * 60 + pathPoint[serverInfo.pathIdx].y * 60;							
					posY = m_shop_startY + pathPoint[serverInfo.pathIdx].y * 30 + 210 - pathPoint[serverInfo.pathIdx].x * 30;											
					
					// Facing is decided at the start of each step (splitIndex 0) from the next
					// cell. Falling x gives x 2 and rising x gives x 1; otherwise the change in y
					// gives y 2 or 1, with x set to 0.
					if(serverInfo.pathIdx < serverInfo.path.length - 1){
						if(serverInfo.splitIndex == 0){
							if(pathPoint[serverInfo.pathIdx].x > pathPoint[serverInfo.pathIdx + 1].x){
								serverInfo.direction.x = 2; serverInfo.direction.y = 0;
							}else if(pathPoint[serverInfo.pathIdx].x < pathPoint[serverInfo.pathIdx + 1].x){
								serverInfo.direction.x = 1; serverInfo.direction.y = 0;
							}else{
								if(pathPoint[serverInfo.pathIdx].y > pathPoint[serverInfo.pathIdx + 1].y){
									serverInfo.direction.y = 2;
								}else if(pathPoint[serverInfo.pathIdx].y < pathPoint[serverInfo.pathIdx + 1].y){
									serverInfo.direction.y = 1;
								}	
								
								serverInfo.direction.x = 0;
							}								
						}
						
					}
					
					Integer sortIndex = 0;
					
					// Mid-step, the sort key comes from the cell being entered, so the server
					// layers with that tile; two-cell paths keep the current cell.
					if(serverInfo.splitIndex != 0){
						int x, y;
						
						x = pathPoint[serverInfo.pathIdx].x;
						y = pathPoint[serverInfo.pathIdx].y;
						
						if(serverInfo.path.length > 2){						
							if(serverInfo.direction.x == 2) x-=1;
							else if(serverInfo.direction.x == 1) x+=1;
							else if(serverInfo.direction.y == 1) y+=1;
							else if(serverInfo.direction.y == 2) y-=1;
						}
					
						sortIndex = getSortIndex(x, y);
					}else{
						sortIndex = getSortIndex(pathPoint[serverInfo.pathIdx].x, pathPoint[serverInfo.pathIdx].y);
					}
					
					List<TileObject> tol = m_sortMap.get(sortIndex);
					
					if(tol == null){
						tol = new ArrayList<TileObject>();
						m_sortMap.put(sortIndex, tol);
					}
					
					// splitIndex counts the frames within a step. The offset is splitIndex*60/10
					// across and splitIndex*30/10 up or down, so frame 5 of a step toward +posH
					// adds 30 right and 15 up.
					serverInfo.splitIndex++;
					
					// The profile button follows the server only while it is actually walking.
					if(serverInfo.status == 1 || serverInfo.status == 203 || 
							serverInfo.status == 205 || serverInfo.status == 202 || 
							serverInfo.status == 206){
						if(serverInfo.path.length > 2){						
							if(serverInfo.direction.x == 2){ posX -= serverInfo.splitIndex * 60 / 10; posY += serverInfo.splitIndex * 30 / 10;
							}else if(serverInfo.direction.x == 1){ posX += serverInfo.splitIndex * 60 / 10; posY -= serverInfo.splitIndex * 30 / 10; 
							}else if(serverInfo.direction.y == 2){ posX -= serverInfo.splitIndex * 60 / 10; posY -= serverInfo.splitIndex * 30 / 10; 
							}else if(serverInfo.direction.y == 1){ posX += serverInfo.splitIndex * 60 / 10; posY += serverInfo.splitIndex * 30 / 10; }							
						}
						
						serverInfo.profileBtn.setRect(posX - 47, posY - 117);
						
						Rect rc = serverInfo.profileBtn.getRect();

						rc.left = (int) (rc.left * m_scrRatio);
						rc.right = (int) (rc.right * m_scrRatio);
						rc.top = (int) (rc.top * m_scrRatio);
						rc.bottom = (int) (rc.bottom * m_scrRatio);
						
						serverInfo.profileBtn.setTouchRect(rc);
					}
					
					// After 10 frames the step ends. Walks to a table, guest, food or chair arrive
					// at the second-to-last cell, and a two-cell path arrives at once. The return
					// walk (205) arrives at the last cell.
					if(serverInfo.splitIndex > 9){
						serverInfo.splitIndex = 0;
						
						if(serverInfo.status == 1){
							// On arriving at a table: if another server already holds the tile in
							// m_serverOccupyList, this one stays looking and picks another table
							// next frame. Otherwise it holds the tile and waits (201).
							if(serverInfo.path.length == 2 || ++serverInfo.pathIdx == serverInfo.path.length - 2){
								serverInfo.status = 0;
								serverInfo.coordinate = getIndexFromPoint(serverInfo.path[serverInfo.pathIdx]);
								
								// check whether another server occupies this spot
								for(int n = 0; n < m_serverOccupyList.length; n++){
									if(m_serverOccupyList[n] == serverInfo.coordinate){
										serverInfo.isLooking = true;
										break;
									}
								}
								
								if(!serverInfo.isLooking){
									m_serverOccupyList[j] = serverInfo.coordinate;
									serverInfo.status = 201;
								}
							}
						}else if(serverInfo.status == 203){
							if(serverInfo.path.length == 2 || ++serverInfo.pathIdx == serverInfo.path.length - 2){
								doServed(serverInfo, j, serverInfo.pathIdx);
							}
						}else if(serverInfo.status == 205){
							if(++serverInfo.pathIdx == serverInfo.path.length - 1){
								serverInfo.status = 0;								
								serverInfo.direction.y = 2;
							}
						}else if(serverInfo.status == 202){
							// Arrived at the food; the server continues to the guest stored in
							// myWorkIdx.
							if(serverInfo.path.length == 2 || ++serverInfo.pathIdx == serverInfo.path.length - 2){
								serverInfo.coordinate = getIndexFromPoint(serverInfo.path[serverInfo.pathIdx]);
								servFood(serverInfo.myWorkIdx, j);
							}
						}else if(serverInfo.status == 206){
							if(serverInfo.path.length == 2 || ++serverInfo.pathIdx == serverInfo.path.length - 2){
								ChairInfo chair = m_chairList.get(serverInfo.myWorkIdx);																
								
								// If the chair is still ordered, cleaning starts through the clean
								// button handler, which moves the chair to 3 or 30. Otherwise the
								// chair was already dealt with, and the server looks for the next
								// dirty chair or goes back to looking.
								if(chair.status == 1 || chair.status == 10){
									serverInfo.status = 207;
									
									m_iClean.onButtonClicked(serverInfo.myWorkIdx);		
									
									serverInfo.coordinate = getIndexFromPoint(serverInfo.path[serverInfo.pathIdx]);
								}else{
									// check whether it has next jobs
									boolean isNotClean = true;
									
									int idx = serverInfo.myWorkIdx;
									int startIdx = idx;
									
									while(true){										
										idx++;
										
										if(idx == m_chairList.size()) idx = 0;
										
										if(idx == startIdx) break;
										
										if(m_chairList.get(idx).status == 2 || m_chairList.get(idx).status == 20){
											doClean(idx, j);
											isNotClean = false;
											break;
										}										
									}
									
									if(isNotClean){
										serverInfo.status = 0;
										serverInfo.isLooking = true;
																				
										serverInfo.coordinate = getIndexFromPoint(serverInfo.path[serverInfo.pathIdx]);
									}
								}								
							}
						}
					}	
					
					int flip = 0;
					
					if(serverInfo.direction.y != 0) 
						flip = 128;
					
					String action;
					int[] cIdx;
					
					if( 
							serverInfo.direction.x == 1 ||
							serverInfo.direction.y == 2
					){
						// A two-cell path has no real step, so a standing pose is used.
						if(serverInfo.path.length == 2){
							action = "stand_b";	
						}else{
							action = "move_b";	
						}						
					}else{ 
						if(serverInfo.path.length == 2){
							action = "stand_f";
						}else{
							action = "move_f";							
						}						
					}
					
					cIdx = getCostumeInfoIdx("server", serverInfo.id, action);
					
					m_serverList.get(j).cSprites[cIdx[2]].proCharSpr();
					
					CSprite[] sprites;
					
					// Servers not carrying food drop the last costume layer. While serving (203)
					// all layers show, and for back poses that last layer moves to the front of
					// the array so it paints first, under the body.
					if(serverInfo.status != 203){
						sprites = new CSprite[
		                      m_cappuccino.m_resource.m_costumeDraw[cIdx[0]][cIdx[1]][cIdx[2]].length - 1
		                      ];
						
						for(int i = 0; i < sprites.length; i++){
							sprites[i] = m_serverList.get(j).cSprites[cIdx[2]].m_sprites[i];
						}
					}else{ 
						sprites = new CSprite[
		                      m_cappuccino.m_resource.m_costumeDraw[cIdx[0]][cIdx[1]][cIdx[2]].length
		                      ];
						
						if(action.equals("move_b")){
							sprites[0] = 
									m_serverList.get(j).cSprites[cIdx[2]].m_sprites[
									    m_cappuccino.m_resource.m_costumeDraw[cIdx[0]][cIdx[1]][cIdx[2]].length - 1];	
							
							for(int i = 1; i < sprites.length; i++){
								sprites[i] = m_serverList.get(j).cSprites[cIdx[2]].m_sprites[i - 1];
							}
						}else{
							for(int i = 0; i < sprites.length; i++){
								sprites[i] = m_serverList.get(j).cSprites[cIdx[2]].m_sprites[i];
							}
						}						
					}
					
					TileObject to = new TileObject(
							sprites, posX, posY, 
							flip, m_cappuccino.m_canvas); 
					
					// Priority 9 defers the server to the end of its tile list, so it paints over
					// objects already there.
					to.priority = 9;
					
					tol.add(new TileObject(
							m_cappuccino.m_resource, "CHAR_SHADOW00", posX + 37 - 60,
							posY + 16 - 30, 0, m_cappuccino.m_canvas));
					tol.add(to);
				}
			}
		}
		
		// [AREA] guest
		for(int j = 0; j < m_guestList.size(); j++){
			CharInfo guestInfo = m_guestList.get(j);

			// The frame on which appear drops below 0 is recorded in m_comeoutTime. If such a
			// guest later finds no path more than 10 s after that, GetPath sends it toward the
			// door.
			if(guestInfo.appear >= 0){
				 guestInfo.appear--;
				 
				 if(guestInfo.appear < 0){
					 guestInfo.m_comeoutTime = System.currentTimeMillis();
				 }
			}
			
			if(guestInfo.appear < 0){
				guestInfo.appear = -1;

				if(guestInfo.isLooking){ // decide guest behavior
					// Unlike servers and pets, each guest picks its own random door.
					if(guestInfo.coordinate < 0){ // new guest occur at door
						guestInfo.myDoorIdx = m_doorList.size() > 1 ? m_cappuccino.m_util.MakeRand(0, m_doorList.size() - 1) : 0;
						guestInfo.status = 2;
						guestInfo.coordinate = getDoorCoordi(m_doorList.get(guestInfo.myDoorIdx).posH);
						
						m_doorList.get(guestInfo.myDoorIdx).status = 1;
						
						if(m_doorList.get(guestInfo.myDoorIdx).posH < m_shopInfo.sizeH){
							guestInfo.direction.x = 0; guestInfo.direction.y = 1;
						}else{
							guestInfo.direction.x = 2; guestInfo.direction.y = 0;
						}						
					}
					
					// The quiz guest wanders. Once lookingTime is negative, foodWaiting counts
					// down too; when it runs out, a random walkable cell other than the guest's
					// own is tried. A blocked cell just means another try next frame.
					if(guestInfo.isQuizVIP){ // guest with quiz
						if(--guestInfo.lookingTime < 0 && --guestInfo.foodWaiting < 0){
							guestInfo.lookingTime = -1;
							
							boolean isFound = false;	
							int guest_to = 0;
							int map_v = m_cappuccino.m_util.MakeRand(0, m_map.length - 1);
							int map_h = m_cappuccino.m_util.MakeRand(0, m_map[0].length - 1);
							
							// Not its own cell: a path to it repeats the cell, and the walk would
							// pass the path's end.
							if(m_map[map_v][map_h] > 0 && getIndexFromPoint(new Point(map_h, map_v)) != guestInfo.coordinate){
								isFound = true;
								guest_to = getIndexFromPoint(new Point(map_h, map_v));
							}
							
							if(isFound){
								guestInfo.isLooking = false;
								
								new GetPath(j, guest_to, 
										guestInfo, (short) 1, m_doorList.get(guestInfo.myDoorIdx)).getPath();							
							}
						}else{
							// Pinning the response timer at 55 keeps the bubble up: setTooltip
							// raises it to 56 each frame, shows it from 10, and clears it only at
							// 60.
							guestInfo.m_responseTimer = 55;
							
							if(guestInfo.lookingTime > -1)
								m_doorList.get(guestInfo.myDoorIdx).status = 1;
						}
					}else if(guestInfo.status == 105){
						// Leaving the chair: the last two path cells become the first two, so one
						// step leads from the chair back to the cell before it.
						guestInfo.path[0] = guestInfo.path[guestInfo.path.length - 1];
						guestInfo.path[1] = guestInfo.path[guestInfo.path.length - 2];
						guestInfo.pathIdx = 0;
						guestInfo.isLooking = false;
					}else if(guestInfo.status == 106){
						// Walking to the door: a new path from the current cell, with status 106
						// once it is set.
						guestInfo.status = 0;
						
						int doorCoordi = getDoorCoordi(m_doorList.get(guestInfo.myDoorIdx).posH);
						
						guestInfo.isLooking = false;
						
						new GetPath(j, doorCoordi, guestInfo, (short) 106, "guest").getPath();
					}else if(guestInfo.status != 2 && guestInfo.status != 0){
						if(guestInfo.status == 107){
							if(--guestInfo.lookingTime < 0){
								setExit(guestInfo, j);
								continue;
							}
							
							m_doorList.get(guestInfo.myDoorIdx).status = 1;
							
							if(m_doorList.get(guestInfo.myDoorIdx).posH < m_shopInfo.sizeH){
								guestInfo.direction.y = 2; guestInfo.direction.x = 0;
							}else{
								guestInfo.direction.y = 0; guestInfo.direction.x = 1;
							}
						}else{
							int chairCoordi = getIndexFromPoint(new Point(m_chairList.get(guestInfo.myObjIdx).posH, m_chairList.get(guestInfo.myObjIdx).posV));
							
							guestInfo.isLooking = false;
							
							new GetPath(j, chairCoordi, guestInfo, (short) 1, "guest").getPath();
						}
					}else if(--guestInfo.lookingTime < 0){ // find free chair
						guestInfo.lookingTime = -1;
						
						if(m_chairList.size() < 1){
							guestInfo.status = 107;
							guestInfo.lookingTime = 20;
							guestInfo.isLooking = true;
							guestInfo.m_responseTimer = 10;
							guestInfo.m_tooltip = 3;
						}
						
						if(guestInfo.status != 107){											
							// Circular search from a random chair. The accepted statuses 0, 1, 2,
							// 3 and 4 are the ones without a sitting guest, so a guest may also
							// pick a chair facing no table.
							int rand = m_cappuccino.m_util.MakeRand(0, m_chairList.size() - 1), 
								checker = rand, chairCoordi = 0;
							
							boolean isFound = false;
							
							while(true){
								ChairInfo chair = m_chairList.get(rand);
																	
								if(chair.status == 0 || chair.status == 4 || chair.status == 2 || chair.status == 3 || chair.status == 1){
									Point chairPoint = new Point(chair.posH, chair.posV);
									chairCoordi = getIndexFromPoint(chairPoint);
									isFound = true;
									break;
								}						
								
								rand++;
								
								if(rand == m_chairList.size()){ // circulating array
									rand = 0;
								}									
								
								if(rand == checker){
									break;
								}
							}
							
							if(isFound){
								guestInfo.isLooking = false;
								guestInfo.myObjIdx = rand;
								
								// Reserves the chair by moving it to its sitting code.
								chairEnableCheck(m_chairList.get(rand), guestInfo, 0);
								
								// A guest still at the door hands the door to GetPath, which
								// closes it.
								if(guestInfo.status == 2){
									guestInfo.status = 0;
								
									new GetPath(j, chairCoordi, guestInfo, (short) 1, "guest", m_doorList.get(guestInfo.myDoorIdx)).getPath();
								}else{
									new GetPath(j, chairCoordi, guestInfo, (short) 1, "guest").getPath();
								}
							}else{
								// No free chair: a guest that never walked waits at the door, and
								// one that did walks back to it; both get bubble 3.
								if(guestInfo.path == null){
									guestInfo.status = 107;
									guestInfo.lookingTime = 20;
								}else{
									guestInfo.status = 0;
									guestInfo.coordinate = getIndexFromPoint(guestInfo.path[guestInfo.pathIdx]);			
									
									new GetPath(j, getDoorCoordi(m_doorList.get(guestInfo.myDoorIdx).posH), 
											guestInfo, (short) 106, "guest").getPath();
								}
								
								guestInfo.isLooking = true;
								guestInfo.m_responseTimer = 10;
								guestInfo.m_tooltip = 3;
							}
						}								
					}else{
						 // Holds the door open while the new guest waits.
						 m_doorList.get(guestInfo.myDoorIdx).status = 1;
					}
				}
				
				if(guestInfo.status == 0 || guestInfo.status == 2 || guestInfo.status == 107){ // stand status
					Point pathPoint = getPointFromIndex(guestInfo.coordinate);					
					
					posX = m_shop_startX + 12 + 60 + pathPoint.x * 60 + pathPoint.y * 60;							
					posY = m_shop_startY + pathPoint.y * 30 + 210 - pathPoint.x * 30;					
										
					// get sort card
					Integer sortIndex = getSortIndex(pathPoint.x, pathPoint.y);					
					List<TileObject> tol = m_sortMap.get(sortIndex);
					
					if(tol == null){
						tol = new ArrayList<TileObject>();
						m_sortMap.put(sortIndex, tol);
					}					
					
					int flip = 0;
					
					if(guestInfo.direction.y != 0) flip = 128;
					
					String action;					
					
					if(guestInfo.direction.x != 2 && guestInfo.direction.y != 1){
						action = "stand_b";
					}else{
						action = "stand_f";					
					}
					
					int[] cIdx = getCostumeInfoIdx("guest", guestInfo.id, action);
					TileObject to = new TileObject();
					
					// With sprites not loaded yet, an empty entry with flag -1 is queued, and
					// drawShop skips it.
					if(m_guestList.get(j).cSprites[0] == null)
						to.flag = -1;
					else{					
						m_guestList.get(j).cSprites[cIdx[2]].proCharSpr();
						
						to = new TileObject(
								m_guestList.get(j).cSprites[cIdx[2]].m_sprites, posX, posY, 
								flip, m_cappuccino.m_canvas);
					}
					
					tol.add(new TileObject(
							m_cappuccino.m_resource, "CHAR_SHADOW00", posX + 37 - 60, 
							posY + 16 - 30, 0, m_cappuccino.m_canvas));
					
					tol.add(to);
					
					setTooltip(guestInfo, posX, posY);						
				}else{ // move status
					// Covers walking (1), seated (102, 103), eating (104) and leaving (105, 106);
					// only the quiz guest has no chair.
					if(guestInfo.pathIdx < guestInfo.path.length){
						ChairInfo chair = null;								
						
						if(!guestInfo.isQuizVIP)
							chair = m_chairList.get(guestInfo.myObjIdx);
						
						Point[] pathPoint = guestInfo.path;
					
						posX = m_shop_startX + 12 + 60 + pathPoint[guestInfo.pathIdx].x * 60 + pathPoint[guestInfo.pathIdx].y * 60;							
						posY = m_shop_startY + pathPoint[guestInfo.pathIdx].y * 30 + 210 - pathPoint[guestInfo.pathIdx].x * 30;											
						
						if(guestInfo.pathIdx < guestInfo.path.length - 1){				
							if(guestInfo.path[guestInfo.pathIdx] != guestInfo.path[guestInfo.pathIdx + 1] &&
									guestInfo.splitIndex == 0){
								
								if(pathPoint[guestInfo.pathIdx].x > pathPoint[guestInfo.pathIdx + 1].x){
									guestInfo.direction.x = 2; guestInfo.direction.y = 0;
								}else if(pathPoint[guestInfo.pathIdx].x < pathPoint[guestInfo.pathIdx + 1].x){
									guestInfo.direction.x = 1; guestInfo.direction.y = 0;
								}else{
									if(pathPoint[guestInfo.pathIdx].y > pathPoint[guestInfo.pathIdx + 1].y){
										guestInfo.direction.y = 2;
									}else if(pathPoint[guestInfo.pathIdx].y < pathPoint[guestInfo.pathIdx + 1].y){
										guestInfo.direction.y = 1;
									}	
									
									guestInfo.direction.x = 0;
								}								
							}					
						}
						
						Integer sortIndex = 0;
						
						// Mid-step, the sort key comes from the cell being entered, except within
						// the last two cells of the path.
						if(guestInfo.splitIndex != 0 && guestInfo.pathIdx < guestInfo.path.length - 2){
							int x, y;
							
							x = pathPoint[guestInfo.pathIdx].x;
							y = pathPoint[guestInfo.pathIdx].y;
													
							if(guestInfo.direction.x == 2) x-=1;
							else if(guestInfo.direction.x == 1) x+=1;
							else if(guestInfo.direction.y == 1) y+=1;
							else if(guestInfo.direction.y == 2) y-=1;						
						
							sortIndex = getSortIndex(x, y);
						}else{
							sortIndex = getSortIndex(pathPoint[guestInfo.pathIdx].x, pathPoint[guestInfo.pathIdx].y);
						}
						
						List<TileObject> tol = m_sortMap.get(sortIndex);
						
						if(tol == null){
							tol = new ArrayList<TileObject>();
							m_sortMap.put(sortIndex, tol);
						}
						
						// Seated and eating guests do not advance a step.
						if(guestInfo.status != 102 && 
								guestInfo.status != 103 && guestInfo.status != 104) guestInfo.splitIndex++;
						
						boolean guestException = false;
						
						if((guestInfo.status == 1 || guestInfo.status == 106 || guestInfo.status == 105) && !guestException){
							if(guestInfo.direction.x == 2){ posX -= guestInfo.splitIndex * 60 / 10; posY += guestInfo.splitIndex * 30 / 10;
							}else if(guestInfo.direction.x == 1){ posX += guestInfo.splitIndex * 60 / 10; posY -= guestInfo.splitIndex * 30 / 10; 
							}else if(guestInfo.direction.y == 2){ posX -= guestInfo.splitIndex * 60 / 10; posY -= guestInfo.splitIndex * 30 / 10; 
							}else if(guestInfo.direction.y == 1){ posX += guestInfo.splitIndex * 60 / 10; posY += guestInfo.splitIndex * 30 / 10; }
						}
						
						if(guestInfo.splitIndex > 9){
							guestInfo.splitIndex = 0;
							
							if(guestInfo.status == 1){
								// A walking guest arrives at the last cell. The quiz guest stands
								// and idles 80 to 240 frames; any other guest sits with 280 frames
								// of patience.
								if(++guestInfo.pathIdx != guestInfo.path.length - 2 &&
									guestInfo.pathIdx == guestInfo.path.length - 1){
									if(guestInfo.isQuizVIP){
										guestInfo.status = 0;
										guestInfo.coordinate = getIndexFromPoint(guestInfo.path[guestInfo.pathIdx]);
										guestInfo.isLooking = true;
										guestInfo.foodWaiting = m_cappuccino.m_util.MakeRand(80, 240);
									}else{
										guestInfo.status = 102;
										guestInfo.coordinate = getIndexFromPoint(guestInfo.path[guestInfo.pathIdx]);	
										guestInfo.foodWaiting = 280;
									}
								}
							}else if(guestInfo.status == 106){
								if(++guestInfo.pathIdx == guestInfo.path.length - 1){
									guestInfo.status = 107;
								}	
							}else if(guestInfo.status == 105){
								// One step back from the chair ends the leave, and the guest then
								// looks for a path to the door.
								if(++guestInfo.pathIdx == 1){
									guestInfo.status = 106;
									guestInfo.isLooking = true;
									guestInfo.coordinate = getIndexFromPoint(guestInfo.path[guestInfo.pathIdx]);
								}
							}						
						}					
						
						int flip = 0;
					
						// Walking guests mirror by their facing; seated guests mirror by chair
						// direction 1 or 3.
						if(guestInfo.status == 1 || guestInfo.status == 105 || guestInfo.status == 106 || guestInfo.status == 107){
							if(guestInfo.direction.y != 0) 
								flip = 128;
						}else{		
							if(!guestInfo.isQuizVIP){
								switch(chair.direction){
									case 1: case 3: flip = 128; break;
								}
							}
						}
						
						String action = "";
						// Waiting covers both seated statuses, and foodWaiting was reset to 280
						// when the order was taken. When it runs out, the guest leaves unserved:
						// the chair is freed (40 to 4, else 0), bubble 2 shows and popularity
						// drops.
						if(guestInfo.status == 102 || guestInfo.status == 103){				
							switch(chair.direction){
								case 0: case 3: action = "sit_f"; break;
								case 1: case 2: action = "sit_b"; break;
							}		
							
							guestInfo.foodWaiting--;
							
							if(guestInfo.foodWaiting <= 0){
								guestInfo.isLooking = true;
								guestInfo.status = 105;
								
								guestInfo.splitIndex = 0;
								
								if(chair.status == 40){
									chair.status = 4;
								}else{
									chair.status = 0;
								}								
								
								guestInfo.m_responseTimer = 0;
								guestInfo.m_tooltip = 2;
								
								m_cappuccino.m_userMgr.decreasePopularity();							
							}
						}else if(guestInfo.status == 104){				
							switch(chair.direction){
								case 0: case 3: action = "eat_f"; break;
								case 1: case 2: action = "eat_b"; break;
							}					
						}else if(guestInfo.direction.x != 2 && guestInfo.direction.y != 1){
							if(guestException)
								action = "stand_b";
							else
								action = "move_b";
						}else{ 
							if(guestException)
								action = "stand_f";
							else
								action = "move_f";		
						}
						
						int[] cIdx = getCostumeInfoIdx("guest", guestInfo.id, action);					
						
						m_guestList.get(j).cSprites[cIdx[2]].proCharSpr();
						
						TileObject to = new TileObject(
								m_guestList.get(j).cSprites[cIdx[2]].m_sprites, posX, posY, 
								flip, m_cappuccino.m_canvas);
						
						if(guestInfo.status == 1 || guestInfo.status == 105 || guestInfo.status == 106){						
							tol.add(new TileObject(
									m_cappuccino.m_resource, "CHAR_SHADOW00", posX + 37 - 60, 
									posY + 16 - 30, 0, m_cappuccino.m_canvas));
							
							if(guestInfo.isQuizVIP){
								guestInfo.m_responseTimer = 55;
								guestInfo.m_tooltip = 4;
							}
						}
						
						// Eating: the dish is queued on the table tile in front of the chair,
						// offset by the chair's direction.
						if(guestInfo.status == 104){											
							int ix = 0;
							int iy = 0;
							
							ix = pathPoint[guestInfo.pathIdx].x;
							iy = pathPoint[guestInfo.pathIdx].y;
							
							int iPosX = 0;
							int iPosY = 0;						
							
							switch(chair.direction){
								case 0: iPosX = posX - 120; iPosY = (posY - 45) - 5; ix--; break;
								case 1: iPosX = posX - 120; iPosY = (posY - 105) - 5; iy--; break;
								case 2: iPosX = posX; iPosY = (posY - 105) - 5; ix++; break;
								case 3: iPosX = posX; iPosY = (posY - 45) - 5; iy++; break;
							}	
							
							// get sort card
							Integer newIndex = getSortIndex(ix, iy);						
							List<TileObject> n_tol = m_sortMap.get(newIndex);		
							
							if(n_tol == null){
								n_tol = new ArrayList<TileObject>();												
								m_sortMap.put(newIndex, n_tol);
							}						
							
							// Dish stages follow eatDuration counting down from 322: above 240 the
							// full _01 image (and the guest's voice line plays once), above 160
							// _02, above 80 _03, then the plate with the last two characters of
							// foodRes replaced by 00. At 200 the _02 image shows.
							if(guestInfo.eatDuration > 240){ // food sprite
								if(guestInfo.effectNo != -1){
									m_cappuccino.m_sound.PlayEffect(guestInfo.effectNo);
									guestInfo.effectNo = -1;
								}
								
								n_tol.add(new TileObject(
										m_cappuccino.m_resource, chair.foodRes + "_01", 
										iPosX, iPosY, 0, m_cappuccino.m_canvas, 1));
							}else if(guestInfo.eatDuration > 160){						
								n_tol.add(new TileObject(
										m_cappuccino.m_resource, chair.foodRes + "_02", 
										iPosX, iPosY, 0, m_cappuccino.m_canvas, 1));
							}else if(guestInfo.eatDuration > 80){						
								n_tol.add(new TileObject(
										m_cappuccino.m_resource, chair.foodRes + "_03", 
										iPosX, iPosY, 0, m_cappuccino.m_canvas, 1));							
							}else{
								String temp = chair.foodRes.substring(0, chair.foodRes.length() - 2);								
								
								n_tol.add(new TileObject(
										m_cappuccino.m_resource, temp + "00", 
										iPosX, iPosY, 0, m_cappuccino.m_canvas, 1));
							}	
							
							tol = m_sortMap.get(sortIndex);
							
							guestInfo.eatDuration--;					
							
							// Meal done: the chair becomes dirty, bubble 1 shows and popularity
							// rises. In the player's own shop the price and experience that
							// servFood copied to the chair are paid.
							if(guestInfo.eatDuration <= 0){
								guestInfo.isLooking = true;
								guestInfo.status = 105;
								guestInfo.splitIndex = 0;
								m_chairList.get(guestInfo.myObjIdx).status = 2;
								
								guestInfo.m_responseTimer = 0;
								guestInfo.m_tooltip = 1;
								
								m_cappuccino.m_userMgr.increasePopularity();
								if(m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP){
									m_cappuccino.m_myShop.earnGold(chair.foodPrice);
									if(m_cappuccino.m_userMgr.addExpAndCheckLevelUp(chair.foodExp) > 0){
										m_cappuccino.m_myShop.InitLevelUpPopup();
									}
								}
								
								m_cappuccino.m_sound.PlayEffect(R.raw.guest_payment, false);								
							}
						}else if(guestInfo.status == 107){
							guestInfo.lookingTime = 5;						
							guestInfo.isLooking = true;						
							guestInfo.coordinate = getIndexFromPoint(guestInfo.path[guestInfo.path.length - 1]);
						}		
						
						tol.add(to);
					}
				
					setTooltip(guestInfo, posX, posY);	
				}
			}
		}
		
		// [AREA] pet
		for(int i = 0; i < m_petList.size() && !m_bDeco && !m_bCharCostume; i++){
			if(m_petList.get(i).isGot){
				PetInfo petInfo = m_petList.get(i);

				if(petInfo.appear >= 0) petInfo.appear--;

				if(petInfo.appear < 0){
					petInfo.appear = -1;

					if(petInfo.isLooking){ // decide petInfo behavior
						if(petInfo.coordinate < 0){ // new petInfo occur at door						
							if(m_doorIdxForServer == -1)
								m_doorIdxForServer = m_doorList.size() > 1 ? m_cappuccino.m_util.MakeRand(0, m_doorList.size() - 1) : 0;

							petInfo.myDoorIdx = m_doorIdxForServer;
							petInfo.status = 2;
							petInfo.coordinate = getDoorCoordi(m_doorList.get(petInfo.myDoorIdx).posH);

							m_doorList.get(petInfo.myDoorIdx).status = 1;

							if(m_doorList.get(petInfo.myDoorIdx).posH < m_shopInfo.sizeH){
								petInfo.direction.x = 0; petInfo.direction.y = 1;
							}else{
								petInfo.direction.x = 2; petInfo.direction.y = 0;
							}						
						}

						// Pets idle for lookingTime frames, then foodWaiting frames, then try a
						// random walkable cell other than their own.
						if(--petInfo.lookingTime < 0){
							if(--petInfo.foodWaiting < 0){
								petInfo.lookingTime = -1;

								boolean isFound = false;	
								int pet_to = 0;
								int map_v = m_cappuccino.m_util.MakeRand(0, m_map.length - 1);
								int map_h = m_cappuccino.m_util.MakeRand(0, m_map[0].length - 1);

								if(m_map[map_v][map_h] > 0 && getIndexFromPoint(new Point(map_h, map_v)) != petInfo.coordinate){
									isFound = true;
									pet_to = getIndexFromPoint(new Point(map_h, map_v));
								}

								if(isFound){
									petInfo.isLooking = false;
																			
									new GetPath(i, pet_to, 
											petInfo, (short) 1, m_doorList.get(petInfo.myDoorIdx)).getPath();
								}
							}
						}else{
							if(petInfo.lookingTime > -1){
								m_doorList.get(petInfo.myDoorIdx).status = 1;			
							}						
						}
					}
					
					// A running pet bubble is pinned at 55, so setTooltip keeps showing it.
					if(petInfo.m_responseTimer > 0){
						petInfo.m_responseTimer = 55;
					}

					if(petInfo.status == 0 || petInfo.status == 2){ // stand status
						Point pathPoint = getPointFromIndex(petInfo.coordinate);

						posX = m_shop_startX + 12 + 60 + pathPoint.x * 60 + pathPoint.y * 60;							
						posY = m_shop_startY + pathPoint.y * 30 + 210 - pathPoint.x * 30;					

						// get sort card
						Integer sortIndex = getSortIndex(pathPoint.x, pathPoint.y);					
						List<TileObject> tol = m_sortMap.get(sortIndex);

						if(tol == null){
							tol = new ArrayList<TileObject>();
							m_sortMap.put(sortIndex, tol);
						}					

						int flip = 0;

						if(petInfo.direction.y != 0) flip = 128;

						int action;					

						// Action 1 selects the back sprite and 0 the front; the first index picks
						// standing (0) or walking (1).
						if(petInfo.direction.x != 2 && petInfo.direction.y != 1){
							action = 1;
						}else{
							action = 0;					
						}
						
						petInfo.profileBtn.setRect(posX - 47, posY - 117);

						Rect c_rc = petInfo.profileBtn.getRect();

						c_rc.left = (int) (c_rc.left * m_scrRatio);
						c_rc.right = (int) (c_rc.right * m_scrRatio);
						c_rc.top = (int) (c_rc.top * m_scrRatio);
						c_rc.bottom = (int) (c_rc.bottom * m_scrRatio);

						petInfo.profileBtn.setTouchRect(c_rc);
						
						TileObject to = new TileObject(
								petInfo.sprites[0][action], 
								posX, posY, flip, 
								m_cappuccino.m_canvas, 0);
						
						tol.add(to);
						
						setTooltip(petInfo, posX, posY);						
					}else{ // move status
						// Pets move only in status 1.
						if(petInfo.status == 1 && petInfo.pathIdx < petInfo.path.length){							
							Point[] pathPoint = petInfo.path;

							posX = m_shop_startX + 12 + 60 + pathPoint[petInfo.pathIdx].x * 60 + pathPoint[petInfo.pathIdx].y * 60;							
							posY = m_shop_startY + pathPoint[petInfo.pathIdx].y * 30 + 210 - pathPoint[petInfo.pathIdx].x * 30;											

							if(petInfo.pathIdx < petInfo.path.length - 1){						
								if(petInfo.path[petInfo.pathIdx] != petInfo.path[petInfo.pathIdx + 1] &&
										petInfo.splitIndex == 0){
									if(pathPoint[petInfo.pathIdx].x > pathPoint[petInfo.pathIdx + 1].x){
										petInfo.direction.x = 2; petInfo.direction.y = 0;
									}else if(pathPoint[petInfo.pathIdx].x < pathPoint[petInfo.pathIdx + 1].x){
										petInfo.direction.x = 1; petInfo.direction.y = 0;
									}else{
										if(pathPoint[petInfo.pathIdx].y > pathPoint[petInfo.pathIdx + 1].y){
											petInfo.direction.y = 2;
										}else if(pathPoint[petInfo.pathIdx].y < pathPoint[petInfo.pathIdx + 1].y){
											petInfo.direction.y = 1;
										}	

										petInfo.direction.x = 0;
									}								
								}					
							}

							Integer sortIndex = 0;

							if(petInfo.splitIndex != 0 && petInfo.pathIdx < petInfo.path.length - 2){
								int x, y;

								x = pathPoint[petInfo.pathIdx].x;
								y = pathPoint[petInfo.pathIdx].y;

								if(petInfo.direction.x == 2) x-=1;
								else if(petInfo.direction.x == 1) x+=1;
								else if(petInfo.direction.y == 1) y+=1;
								else if(petInfo.direction.y == 2) y-=1;						

								sortIndex = getSortIndex(x, y);
							}else{
								sortIndex = getSortIndex(pathPoint[petInfo.pathIdx].x, pathPoint[petInfo.pathIdx].y);
							}

							List<TileObject> tol = m_sortMap.get(sortIndex);

							if(tol == null){
								tol = new ArrayList<TileObject>();
								m_sortMap.put(sortIndex, tol);
							}						

							// Pets take 20 frames per step; at splitIndex 10 the offset is 30
							// across and 15 vertically.
							petInfo.splitIndex++;

							if(petInfo.direction.x == 2){ posX -= petInfo.splitIndex * 60 / 20; posY += petInfo.splitIndex * 30 / 20;
							}else if(petInfo.direction.x == 1){ posX += petInfo.splitIndex * 60 / 20; posY -= petInfo.splitIndex * 30 / 20; 
							}else if(petInfo.direction.y == 2){ posX -= petInfo.splitIndex * 60 / 20; posY -= petInfo.splitIndex * 30 / 20; 
							}else if(petInfo.direction.y == 1){ posX += petInfo.splitIndex * 60 / 20; posY += petInfo.splitIndex * 30 / 20; }

							if(petInfo.splitIndex > 19){
								petInfo.splitIndex = 0;
								petInfo.pathIdx++;

								// At the last cell the pet stands and idles 80 to 240 frames.
								if(petInfo.pathIdx == petInfo.path.length - 1){
									petInfo.status = 0;
									petInfo.coordinate = getIndexFromPoint(petInfo.path[petInfo.pathIdx]);
									petInfo.isLooking = true;
									petInfo.foodWaiting = m_cappuccino.m_util.MakeRand(80, 240);
								}								
							}							

							int flip = 0;
							
							if(petInfo.direction.y != 0) flip = 128;

							int	action;
							
							if(petInfo.direction.x != 2 && petInfo.direction.y != 1){
								action = 1;
							}else{
								action = 0;					
							}								
							
							petInfo.profileBtn.setRect(posX - 47, posY - 117);
							
							Rect c_rc = petInfo.profileBtn.getRect();
							c_rc.left = (int) (c_rc.left * m_scrRatio);
							c_rc.right = (int) (c_rc.right * m_scrRatio);
							c_rc.top = (int) (c_rc.top * m_scrRatio);
							c_rc.bottom = (int) (c_rc.bottom * m_scrRatio);
															
							petInfo.profileBtn.setTouchRect(c_rc);
							
							TileObject to = new TileObject(
									petInfo.sprites[1][action], 
									posX, posY, flip, 
									m_cappuccino.m_canvas, 0);							
							
							tol.add(to);
							
							setTooltip(petInfo, posX, posY);
						}
					}
				}			
			}
		}
		
		// [AREA] chair upper foods
		if(!m_bDeco){
			for(int i = 0; i < m_chairList.size(); i++){
				ChairInfo chair = m_chairList.get(i);
				
				if(chair.status == 2 || chair.status == 3 || chair.status == 1 || chair.status == 20 || chair.status == 30 || chair.status == 10){
					posX = m_shop_startX + 12 + chair.posH * 60 + chair.posV * 60;							
					posY = m_shop_startY + chair.posV * 30 + 210 - (chair.posH + 1) * 30;			
					
					int posH = 0, posV = 0;
					
					switch(chair.direction){
						case 0: 
							posX -= 37; posY -= 17;
							posH = -1;
							break;
						case 1: 
							posX -= 37; posY -= 77;
							posV = -1;
							break;
						case 2: posX += 83; posY -= 77; 
							posH = 1;
							break;	
						case 3: posX += 83; posY -= 17; 
							posV = 1;
							break;
					}				
					
					// get sort card
					Integer newIndex = getSortIndex(chair.posH + posH, chair.posV + posV);						
					List<TileObject> n_tol = m_sortMap.get(newIndex);		
					
					if(n_tol == null){
						n_tol = new ArrayList<TileObject>();												
						m_sortMap.put(newIndex, n_tol);
					}					
					
					String temp = chair.foodRes.substring(0, chair.foodRes.length() - 2);
					
					n_tol.add(new TileObject(
							m_cappuccino.m_resource, temp + "00", 
							posX - 30 + 7, posY - 3, 0, m_cappuccino.m_canvas, 1));
				}				
				
				// Dirty or ordered chairs show the clean button above the plate, with a tap area
				// 40 taller at the bottom.
				if(chair.status == 2 || chair.status == 1 || chair.status == 20 || chair.status == 10){				
					chair.cleanBtn.setImage(m_cappuccino.m_resource, "07COOK_COOK_TIP05_B");
					
					if(chair.cleanBtn.m_addedList.size() < 1){
						chair.cleanBtn.addImage(m_cappuccino.m_resource, "07COOK_COOK_TIP05", 15, 6);						
					}
					
					chair.cleanBtn.setRect(posX - 5, posY - 20);
					Rect rc = chair.cleanBtn.getRect();
					
					rc.bottom += 40;
					
					rc.left = (int) (rc.left * m_scrRatio);
					rc.right = (int) (rc.right * m_scrRatio);
					rc.top = (int) (rc.top * m_scrRatio);
					rc.bottom = (int) (rc.bottom * m_scrRatio);
															
					chair.cleanBtn.setTouchRect(rc);
				}else if(chair.status == 3 || chair.status == 30){
					chair.cleanBtn.setImage(m_cappuccino.m_resource, "07COOK_COOK_TIP06_B");
					
					if(chair.cleanFrame++ >= 32){
						chair.cleanFrame = 0;
						
						if(chair.status == 3){
							chair.status = 0;
						}else if(chair.status == 30){
							chair.status = 5;
						}
						
						chair.cleanBtn.m_addedList.clear();
					}
																
					chair.cleanBtn.setRect(posX - 5 - 18, posY - 20 - 16);								
				}
			}		
		}
	}

    /**
     * Marks each food table reachable or not by asking for a path from server 0 to it. It needs at
     * least one server, and it leaves server 0 holding the last probe's path and status.
     */
    protected void checkFoodTable() {
        m_bFoundFoodPath = false;

        for(int i=0; i<m_foodTableList.size();i++) {
            FoodTableInfo fti = m_foodTableList.get(i);

            CharInfo server = m_serverList.get(0);
            server.path = null;
            int serverIdx = 0;
            int coordi = getIndexFromPoint(new Point(fti.posH, fti.posV));
            GetPath getPath = new GetPath(serverIdx, coordi, m_serverList.get(0), (short) 2);
            getPath.getPath();
            //server.path == null일때 길이 없는것.
            if(server.path == null){
                fti.isEnable = false;
            }else{
                fti.isEnable = true;
                m_bFoundFoodPath = true;
            }
        }
        m_checkFoodTable = true;
    }

    /* 의자가 비어 있으면 사용 상태로 바꾸고, 아니면 손님이 다시 자리를 찾게 한다 */
    boolean chairEnableCheck(ChairInfo chairInfo, CharInfo ci, int indexturn) {
        // 0 becomes 5, and the other listed codes become their sitting code (4 to 40, 1 to 10, 3
        // to 30, 2 to 20). A chair already sat on sends the guest back to standing at its current
        // path cell (one cell back when indexturn is 1), which needs the guest's path.
        if(chairInfo.status == 0) {
            chairInfo.status = 5;
            return true;
        }else if(chairInfo.status == 4) {
            chairInfo.status = 40;
            return true;
        }else if(chairInfo.status == 1) {
            chairInfo.status = 10;
            return true;
        }else if(chairInfo.status == 3) {
            chairInfo.status = 30;
            return true;
        }else if(chairInfo.status == 2) {
            chairInfo.status = 20;
            return true;
        }else {
            if(indexturn==1) {
                ci.pathIdx--;
            }
            ci.coordinate = getIndexFromPoint(ci.path[ci.pathIdx]);
            ci.status = 0;
            ci.isLooking = true;
            return false;
        }
    }
    /**
     * Recycles a guest that stood at the door. If it is the last in the list, the list moves one
     * guest toward getGuestCnt: a surplus guest is removed and the method returns, or, if short,
     * one new guest is added, due in 100 frames. Otherwise the guest returns in 50 frames as a new
     * random model and costume, with its sprite slots cleared for loadSprites and its door closed.
     */
    void setExit(CharInfo ci, int idx) {
        int max;


        int rand;
        String id;
        int[] idx_arr;
        int bust;
        int hair;
        int face;
        int[] cos ;
        if(idx == (m_guestList.size()-1) ) {
            max = getGuestCnt();
            if(m_guestList.size()>max) {
                m_guestList.remove(idx);
                return;
            }else if(m_guestList.size()<max) {
                rand = m_cappuccino.m_util.MakeRand(0, (m_cappuccino.m_resource.m_guestMap.size()-1));
                id = m_cappuccino.m_resource.m_guestMap.get(rand);
                idx_arr = getCostumeInfoIdx("guest", id, null);

                int parts_idx = getCharPartsIdx("guest","04hair");
                hair = m_cappuccino.m_util.MakeRand(0, (m_cappuccino.m_resource.m_costumeDraw[idx_arr[0]][idx_arr[1]][0][parts_idx].m_name.length-1));

                parts_idx = getCharPartsIdx("guest","02bust");
                bust = m_cappuccino.m_util.MakeRand(0, (m_cappuccino.m_resource.m_costumeDraw[idx_arr[0]][idx_arr[1]][0][parts_idx].m_name.length-1));
                parts_idx = getCharPartsIdx("guest","03face");
                face = m_cappuccino.m_util.MakeRand(0, (m_cappuccino.m_resource.m_costumeDraw[idx_arr[0]][idx_arr[1]][0][parts_idx].m_name.length-1));

                cos = new int[7];
                cos[1] = bust;
                cos[2] = face;
                cos[3] = hair;

                CharInfo new_ci = new CharInfo(id,cos,"");
                new_ci.lookingTime = 10;
                new_ci.appear = 100;
                new_ci.cSprites = new CharSprites[getCharActionSize("guest")];
                new_ci.effectNo = getEffectNo(id);
                m_guestList.add(new_ci);
            }
        }

        ci.m_responseTimer = 0;
        ci.m_tooltip = 0;
        m_cappuccino.m_sprite.DeleteSprite(ci.m_sprTooltip);
        ci.m_sprTooltip = null;

        ci.appear = 50;
        ci.lookingTime = 10;
        ci.status = 0;
        ci.coordinate = -1;
        ci.path = null;

        for(int i=0; i<m_guestList.get(idx).cSprites.length; i++)
            m_guestList.get(idx).cSprites[i] = null;

        rand = m_cappuccino.m_util.MakeRand(0, (m_cappuccino.m_resource.m_guestMap.size()-1));
        id = m_cappuccino.m_resource.m_guestMap.get(rand);
        idx_arr = getCostumeInfoIdx("guest", id, null);

        int parts_idx = getCharPartsIdx("guest","04hair");
        hair = m_cappuccino.m_util.MakeRand(0, (m_cappuccino.m_resource.m_costumeDraw[idx_arr[0]][idx_arr[1]][0][parts_idx].m_name.length-1));

        parts_idx = getCharPartsIdx("guest","02bust");
        bust = m_cappuccino.m_util.MakeRand(0, (m_cappuccino.m_resource.m_costumeDraw[idx_arr[0]][idx_arr[1]][0][parts_idx].m_name.length-1));
        parts_idx = getCharPartsIdx("guest","03face");
        face = m_cappuccino.m_util.MakeRand(0, (m_cappuccino.m_resource.m_costumeDraw[idx_arr[0]][idx_arr[1]][0][parts_idx].m_name.length-1));

        cos = new int[7];
        cos[1] = bust;
        cos[2] = face;
        cos[3] = hair;

        ci.id = id;
        ci.costumeInfo = cos;

        m_doorList.get(ci.myDoorIdx).status = 0;

        ci.effectNo = getEffectNo(id);
    }

    /**
     * Drives a character's bubble. While m_tooltip holds a code, each call raises m_responseTimer;
     * the bubble shows from 10 and is removed at 60, except for code 5. A timer set to 10 shows
     * the bubble on the next call and clears on the fiftieth.
     */
    void setTooltip(CharInfo ci, int x, int y) {

        if(ci.m_tooltip != 0) {
            if(++ci.m_responseTimer==60 && ci.m_tooltip != 5) {
                ci.m_responseTimer = 0;
                ci.m_tooltip = 0;
                m_cappuccino.m_sprite.DeleteSprite(ci.m_sprTooltip);
                ci.m_sprTooltip = null;
            }
            else if(ci.m_responseTimer >= 10) {
                int nSubY = 0;
                if(ci.m_sprTooltip == null) {

                    // Codes 11 to 13 are pet responses, 4 is the quiz bubble, and the others are
                    // the numbered guest responses.
                    switch(ci.m_tooltip) {
                        case 11:
                        case 12:
                        case 13:
                            ci.m_sprTooltip = m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "07COOK_IS_07PET_RESPONSE" + (ci.m_tooltip-10), -1, 0, false);
                            break;
                        case 4:
                            ci.m_sprTooltip = m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "07COOK_IS_07GUEST_RESPONSE4_QUIZ", -1, 0, false);
                            break;
                        default:
                            ci.m_sprTooltip = m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "07COOK_IS_07GUEST_RESPONSE" + ci.m_tooltip, 1, 0, true);
                    }
                }

                // The bubble's tap button sits 30 left of and 190 above the character.
                if(ci.tooltipBtn != null)  {

                    ci.tooltipBtn.setRect(x-30, y-190);
                    Rect rc = ci.tooltipBtn.getRect();

                    rc.left = (int) (rc.left * m_scrRatio);
                    rc.right = (int) (rc.right * m_scrRatio);
                    rc.top = (int) (rc.top * m_scrRatio);
                    rc.bottom = (int) (rc.bottom * m_scrRatio);

                    ci.tooltipBtn.setTouchRect(rc);
                }

                if(ci.m_sprTooltip != null) {
                    // Queued as a CSprite entry; the last argument is the flag, which drawShop
                    // ignores for sprites.
                    TileObject to = new TileObject(ci.m_sprTooltip, x, (y), 0, m_cappuccino.m_canvas, nSubY);
                    if(to != null) {
                        int sortIndex;
                        if(ci.path == null || ci.path.length == 0)
                            sortIndex = getSortIndex(ci.coordinate % m_shopInfo.sizeH, ci.coordinate / m_shopInfo.sizeH);
                        else {
                            /* 이동 중이면 다음 경로 칸 기준으로 정렬, 경로 끝이면 현재 칸 기준 */
                            Point[] tmpPp = ci.path;
                            int size = tmpPp.length;
                            // A walk that is over leaves pathIdx at size: the last cell is where it stands.
                            int pos = Math.min(ci.pathIdx, size - 1);
                            // The test pre-increments pos unless the direction alone passes; the
                            // else branch decrements pos back to the current cell.
                            if(ci.direction.x == 1 || ci.direction.y==2 || size > ++pos) {
                                sortIndex = getSortIndex(tmpPp[pos].x, tmpPp[pos].y);
                            }else {
                                sortIndex = getSortIndex(tmpPp[--pos].x, tmpPp[pos].y);
                            }
                        }
                        List<TileObject> tol = m_sortMap.get(sortIndex);
                        if(tol == null){
                            tol = new ArrayList<TileObject>();
                            m_sortMap.put(sortIndex, tol);
                        }
                        tol.add(to);
                        m_sortMap.put(sortIndex, tol);
                    }
                }
            }
        }
    }

	// Draws the shop scene: background, walls, doors, wall items, sorted tile objects,
	// chef and chair overlays, trash animations, then clears the sort map.
	protected void drawShop() {
		int i, j;
		QtButton btn = null;
		// Wall decorations are split and sorted into the member lists only once; the loop further
		// down builds its own lists every frame.
		if (m_bNeedInteriorSort) {
			m_bNeedInteriorSort = false;
			for (i = 0; i < m_interiorList.size(); i++) {
				ItemInfo item = m_interiorList.get(i);
				if (item.type.equals("SIWA")) {
					if (item.posH < m_shopInfo.sizeH) {
						m_interiorLeftList.add(item);
					} else {
						m_interiorRightList.add(item);
					}
				}
			}
			Collections.sort(m_interiorLeftList, m_posCompare);
			Collections.sort(m_interiorRightList, m_posCompare);
		}
		int idx1, idx2;
		// The backdrop buffer is repainted on the first frame and on every frame in layout mode: a
		// fill colour by floor and by day or night, the background sprite, wall ends, wall tiles,
		// floor tiles and floor pieces.
		if (m_bFirst || m_bDeco) {
			Canvas canvas = m_cappuccino.m_shopCanvas;
			canvas.bindFrameBuffer();
			Rect rc = null;
			if (m_floor == 2) {
				if (m_isNight)
					m_cappuccino.m_paint.setColor(Color.rgb(136, 131, 109));
				else
					m_cappuccino.m_paint.setColor(Color.rgb(239, 226, 194));
			} else {
				if (m_isNight)
					m_cappuccino.m_paint.setColor(Color.rgb(47, 63, 48));
				else
					m_cappuccino.m_paint.setColor(Color.rgb(176, 208, 99));
			}
			m_cappuccino.m_paint.setAlpha(255);
			rc = new Rect(0, 0, m_cappuccino.SHOP_WIDTH, m_cappuccino.SHOP_HEIGHT);
			m_cappuccino.m_paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(rc, m_cappuccino.m_paint);

			m_cappuccino.m_sprite.DrawSprite(m_cappuccino.m_resource, bgSprite, 0, 0, 0, canvas, 1);

			// After the first paint the background sprite's images are freed.
			if (m_bFirst) {
				for (i = 0; i < bgSprite.nRow; i++) {
					if (bgSprite.sprData[i] == null)
						continue;
					m_cappuccino.m_sprite.FreeImage(m_cappuccino.m_resource, bgSprite.sprData[i].nID);
				}
			}

			m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "DECO_WALLEND_L", m_shop_startX - 6, m_shop_startY + 30 + 1, 0, canvas);
			m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "DECO_WALLEND_R", m_shop_startX + 12 + (m_shopInfo.sizeV + m_shopInfo.sizeH) * 60 - 6,
					m_wallDivideY + 1, 0, canvas);

			for (i = 0; i < m_interiorList.size(); i++) {
				ItemInfo item = m_interiorList.get(i);
				if (item.type.equals("SITW")) {
					// Top-wall tiles rise 30 per column. The same j then continues down the right
					// wall from y 20 with the _D image; with sizeH 8, j 8 is the first right-wall
					// tile, at y 20.
					for (j = 0; j < m_shopInfo.sizeH; j++) {
						idx1 = j * 60 + 12 + m_shop_startX;
						idx2 = m_shop_startY - j * 30;
						m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, item.res, idx1, idx2, 0, canvas);
					}
					for (; j < m_shopInfo.sizeH + m_shopInfo.sizeV; j++) {

						idx1 = j * 60 + 12 + m_shop_startX;
						idx2 = (j - m_shopInfo.sizeH) * 30 + 20;

						m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, item.res + "_D", idx1, idx2, 0, canvas);
					}
				}
			}

			drawFloor(canvas);
			drawPieces(canvas);

			m_bFirst = false;

		}
		// m_bShop marks the main-canvas pass.
		m_bShop = true;
		Canvas canvas = m_cappuccino.m_canvas;
		canvas.bindFrameBuffer();
		// Copies the visible window of the backdrop buffer at the current zoom.
		drawBack();
		// In layout mode the floor and pieces are painted again directly on the main canvas.
		if (m_bDeco) {
			drawFloor(canvas);
			drawPieces(canvas);
		}

		if (m_floor == 2) {
			m_cappuccino.m_sprite.DrawSprite(m_cappuccino.m_resource, bgWaveSprite, 0, 0, 0, m_cappuccino.m_canvas, 2, 0);
			if (m_isNight)
				m_cappuccino.m_sprite.DrawSprite(m_cappuccino.m_resource, bgLightSprite, 0, 0, 0, m_cappuccino.m_canvas, 2, 0);
		}

		// Draw Doors
		for (i = 0; i < m_doorList.size(); i++) {
			DoorInfo door = m_doorList.get(i);
			int flip = 0;
			if (door.posH < m_shopInfo.sizeH) {
				idx1 = door.posH * 60 + 12 + m_shop_startX;
				idx2 = m_shop_startY - door.posH * 30 + 60;

				m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, door.res + "_C", idx1, idx2, flip, m_cappuccino.m_canvas);
				if (door.status == 1) {
					Integer keyIdx = getSortIndex(door.posH, 0);
					List<TileObject> tol = m_sortMap.get(keyIdx);
					if (tol == null) {
						tol = new ArrayList<TileObject>();
						m_sortMap.put(keyIdx, tol);
					}
					tol.add(new TileObject(m_cappuccino.m_resource, door.res + "_B", idx1, idx2, flip, m_cappuccino.m_canvas));
				} else if (door.status == 0) {
					m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, door.res, idx1, idx2, flip, m_cappuccino.m_canvas);
				}
			} else {
				flip = 0x80;
				idx1 = door.posH * 60 + 12 + m_shop_startX;
				idx2 = (door.posH - m_shopInfo.sizeH) * 30 + 20 + 60;

				m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, door.res + "_C", idx1, idx2, flip, m_cappuccino.m_canvas);
				if (door.status == 1) {
					Integer keyIdx = getSortIndex(m_shopInfo.sizeH - 1, door.posH - m_shopInfo.sizeH);
					List<TileObject> tol = m_sortMap.get(keyIdx);
					if (tol == null) {
						tol = new ArrayList<TileObject>();
						m_sortMap.put(keyIdx, tol);
					}
					tol.add(new TileObject(m_cappuccino.m_resource, door.res + "_B", idx1, idx2, flip, m_cappuccino.m_canvas));
				} else if (door.status == 0) {
					m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, door.res, idx1, idx2, flip, m_cappuccino.m_canvas);
				}
			}
		}

		// interior
		List<ItemInfo> interiorLeftList = new ArrayList<ItemInfo>();
		List<ItemInfo> interiorRightList = new ArrayList<ItemInfo>();
		for (i = 0; i < m_interiorList.size(); i++) {
			ItemInfo shopItem = m_interiorList.get(i);
			if (shopItem.type.equals("SIWA")) {
				if (shopItem.posH < m_shopInfo.sizeH) {
					interiorLeftList.add(shopItem);
				} else {
					interiorRightList.add(shopItem);
				}
			}
		}
		Collections.sort(interiorLeftList, m_posCompare);
		Collections.sort(interiorRightList, m_posCompare);
		for (j = 0; j < interiorLeftList.size(); j++) {
			ItemInfo shopItem = interiorLeftList.get(j);
			int flip = 0;
			Bitmap accImg = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, shopItem.res);
			if (accImg == null) {
				if (shopItem.sprite == null) {
					shopItem.sprite = m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, shopItem.res, -1, 0);
				}
				idx1 = shopItem.posH * 60 + 12 + m_shop_startX + 30;
				idx2 = m_shop_startY - shopItem.posH * 30;

				m_cappuccino.m_sprite.DrawSprite(m_cappuccino.m_resource, shopItem.sprite, idx1, idx2, flip, canvas);
			} else {
				idx1 = shopItem.posH * 60 + 12 + m_shop_startX + 30 - accImg.getWidth() / 2;
				idx2 = m_shop_startY - shopItem.posH * 30;

				m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, shopItem.res, idx1, idx2, flip, canvas);
			}
		}
		for (j = interiorRightList.size() - 1; j > -1; j--) {
			ItemInfo shopItem = interiorRightList.get(j);
			int flip = 0x80;
			Bitmap accImg = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, shopItem.res);
			if (accImg == null) {
				if (shopItem.sprite == null) {
					shopItem.sprite = m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, shopItem.res, -1, 0);
				}
				idx1 = shopItem.posH * 60 + 12 + m_shop_startX + 30;
				idx2 = (shopItem.posH - m_shopInfo.sizeH) * 30 + 20;

				m_cappuccino.m_sprite.DrawSprite(m_cappuccino.m_resource, shopItem.sprite, idx1, idx2, flip, canvas);
			} else {
				idx1 = shopItem.posH * 60 + 12 + m_shop_startX + 30 - accImg.getWidth() / 2;
				idx2 = (shopItem.posH - m_shopInfo.sizeH) * 30 + 20;

				m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, shopItem.res, idx1, idx2, flip, canvas);
			}
		}

		// Objects with priority above 1 are re-queued at the end of their tile list to draw later
		for (idx1 = 0; idx1 < m_shopInfo.sizeH * m_shopInfo.sizeV; idx1++) {
			List<TileObject> tol = m_sortMap.get(idx1);
			if (tol == null)
				continue;
			for (i = 0; i < tol.size(); i++) {
				TileObject to = tol.get(i);
				if (to.obj == null) {
					if (to.flag == 0) {
						if (to.priority > 1) {
							to.priority = 1;
							tol.add(to);
						} else {
							m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, to.nImageId, to.posX, to.posY, to.flip, to.canvas);
						}
					} else if (to.flag != -1) {
						DrawFood(m_cappuccino.m_resource, to.nImageId, to.posX, to.posY, 0, to.canvas, 120, 75);
					}
				} else if (to.obj instanceof CSprite[]) {
					CSprite[] sprList = (CSprite[]) to.obj;
					if (to.priority > 1) {
						to.priority = 1;
						tol.add(to);
						continue;
					}
					for (j = 0; j < sprList.length; j++) {
						if (sprList[j] == null)
							continue;
						m_cappuccino.m_sprite.DrawSprite(m_cappuccino.m_resource, sprList[j], to.posX, to.posY, to.flip, to.canvas);
					}
				} else if (to.obj instanceof QtButton) {
					btn = (QtButton) to.obj;
					btn.draw(to.canvas, btn.getPressed());
				} else if (to.obj instanceof CSprite) {
					CSprite spr = (CSprite) to.obj;
					m_cappuccino.m_sprite.DrawSprite(m_cappuccino.m_resource, spr, to.posX, to.posY, to.flip, to.canvas);
				} else if (to.obj instanceof Bitmap) {
					Bitmap bitmap = (Bitmap) to.obj;
					m_cappuccino.m_graphics.DrawBitmap(bitmap, to.posX, to.posY, to.flip, to.canvas, null);
				}
			}
		}

		// Overlays on top of the scene, skipped in layout mode.
		if (!m_bDeco) {
			if (m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.FRIENDSHOP) {
				for (i = 0; i < m_chefList.size(); i++) {
					ChefInfo chef = m_chefList.get(i);
					if (chef.cookBtn != null) {
						// In a friend's shop, a tap-cooked dish's button shows only when that
						// friend's m_socialCook is 1. Counts draw as touch / completeTouch, with
						// three digits for dish id 4.
						if (chef.myFood.category == 9 && m_cappuccino.m_friendShop.m_friendInfo.m_socialCook != 1) {
							continue;
						}
						chef.cookBtn.draw(m_cappuccino.m_canvas, chef.cookBtn.getPressed());

						FoodInfo food = chef.myFood;
						idx1 = chef.cookBtn.getRect().left;
						idx2 = chef.cookBtn.getRect().top;
						// Touch rectangles are in screen pixels; dividing by m_scrRatio returns to
						// shop pixels, so left 300 at ratio 1.5 draws at 200.
						idx1 = (int) (idx1 / m_scrRatio);
						idx2 = (int) (idx2 / m_scrRatio);
						int nDrawCount = 2;
						if (chef.myFood.id == 4) {
							nDrawCount = 3;
						}
						m_numMgr.drawNumber(17, idx1 + 48, idx2 + 6, chef.myFood.touch, canvas, nDrawCount);
						m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "00COM_COM_W_01NUM_SLASH", idx1 + 60, idx2 + 6, 0, canvas);
						m_numMgr.drawNumber(18, idx1 + 69, idx2 + 6, chef.myFood.completeTouch, m_cappuccino.m_canvas, nDrawCount);
					}
				}
			} else {
				for (i = 0; i < m_chefList.size(); i++) {
					ChefInfo chef = m_chefList.get(i);
					chef.cookBtn.draw(m_cappuccino.m_canvas, m_chefList.get(i).cookBtn.getPressed());

					idx1 = chef.cookBtn.getRect().left;
					idx2 = chef.cookBtn.getRect().top;
					idx1 = (int) (idx1 / m_scrRatio);
					idx2 = (int) (idx2 / m_scrRatio);
					switch (chef.status) {
					case 301:
						FoodInfo food = chef.myFood;
						if (food == null)
							break;

						if (chef.cookBtn != null && food.category == 9) {
							if (food.touch < food.completeTouch) {
								int nDrawCount = 2;
								if (chef.myFood.id == 4) {
									nDrawCount = 3;
								}
								m_numMgr.drawNumber(17, idx1 + 48, idx2 + 6, chef.myFood.touch, m_cappuccino.m_canvas, nDrawCount);
								m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "00COM_COM_W_01NUM_SLASH", idx1 + 60, idx2 + 6, 0, m_cappuccino.m_canvas);
								m_numMgr.drawNumber(18, idx1 + 69, idx2 + 6, chef.myFood.completeTouch, m_cappuccino.m_canvas, nDrawCount);
							}
						} else if (m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP && food.category != 9) {
							chef.cookBtn.setImage(m_cappuccino.m_resource, "07COOK_COOK_TIP02_B");
							// Remaining time shows as one number with the image for its unit: 45 s
							// shows 45, 125 s shows 2 in minutes, and 7300 s shows 2 in hours.
							int nRemain = (int) ((food.endTime - m_cappuccino.m_userMgr.getServerTimeMillis()) / 1000);
							if (nRemain > 0) {
								int nMin;
								int nHour;
								if (nRemain < 60) {
									m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "07COOK_COOK_SEL08", idx1 + 27, idx2 + 9, 0, m_cappuccino.m_canvas);
									m_numMgr.drawNumber(17, idx1 + 15, idx2 + 9, nRemain, m_cappuccino.m_canvas, 2);
								} else if (nRemain < 60 * 60) {
									nMin = nRemain / 60;
									m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "07COOK_COOK_SEL07", idx1 + 27, idx2 + 9, 0, m_cappuccino.m_canvas);
									m_numMgr.drawNumber(17, idx1 + 15, idx2 + 9, nMin, m_cappuccino.m_canvas, 2);
								} else {
									nHour = nRemain / 60 / 60;
									m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "07COOK_COOK_SEL06", idx1 + 27, idx2 + 9, 0, m_cappuccino.m_canvas);
									m_numMgr.drawNumber(17, idx1 + 15, idx2 + 9, nHour, m_cappuccino.m_canvas, 2);
								}
							}
						}
					}
				}

				for (i = 0; i < m_chairList.size(); i++) {
					ChairInfo chair = m_chairList.get(i);
					if (m_chairList.get(i).status == 2 || m_chairList.get(i).status == 3
							|| m_chairList.get(i).status == 1 || m_chairList.get(i).status == 20
							|| m_chairList.get(i).status == 30 || m_chairList.get(i).status == 10) {
						m_chairList.get(i).cleanBtn.draw(m_cappuccino.m_canvas, m_chairList.get(i).cleanBtn.getPressed());
					}

					idx1 = chair.cleanBtn.getRect().left;
					idx2 = chair.cleanBtn.getRect().top;

					// While cleaning, a progress bar grows by a 32nd of its image width per frame,
					// clipped to the button. Width 64 at cleanFrame 16 shows 32 px.
					if ((chair.status == 3 || chair.status == 30) && chair.cleanFrame < 32) {
						Bitmap cleanBg = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, "07COOK_COOK_TIP06_P");
						int nWidth = cleanBg.getWidth();
						nWidth = nWidth / 32;
						nWidth = nWidth * chair.cleanFrame;
						Rect drawRt = new Rect(idx1 + 9 - m_shopBufferX, idx2 + 0 - m_shopBufferY, idx1 + 9 + nWidth - m_shopBufferX, idx2 + chair.cleanBtn.getHeight() - m_shopBufferY);
						m_cappuccino.m_canvas.save();
						m_cappuccino.m_canvas.clipRect(drawRt);
						m_cappuccino.m_graphics.DrawBitmap(cleanBg, idx1 + 9, idx2 + 29);
						m_cappuccino.m_canvas.restore();
						Bitmap cleanStr = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, "07COOK_COOK_TIP05");
						m_cappuccino.m_graphics.DrawBitmap(cleanStr, idx1 + chair.cleanBtn.getWidth() / 2 - cleanStr.getWidth() / 2, idx2 + 4);
					}
				}
			}
		}

		// Own shop: the decoration tool draws whatever it is moving on top.
		if (m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP) {
			if (m_cappuccino.m_myShop.m_deco != null) {
				if (m_cappuccino.m_myShop.m_deco.m_onChef != null) {
					m_cappuccino.m_myShop.m_deco.drawChef();
					m_cappuccino.m_myShop.m_deco.drawDecoItem();
				} else if (m_cappuccino.m_myShop.m_deco.m_isDragging) {
					m_cappuccino.m_myShop.m_deco.drawDecoItem();
				}
			}
		} else if (m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.FRIENDSHOP) {

			// Friend shop: plays each trash animation, and removes one whose frame counter equals
			// its frame count.
			Set<Integer> keyset = m_trashList.keySet();
			int delID = -1;
			int idx;
			for (Integer key : keyset) {
				Trash value = m_trashList.get(key);
				if (value.m_anime) {
					if (value.m_spr.sprData.length == value.m_spr.nFrame) {
						delID = key;
						continue;
					}
					idx1 = (value.m_posH + value.m_posV) * 60 + 12 + m_shop_startX + 60;
					idx2 = m_floorStartY + value.m_posV * 30 - value.m_posH * 30 - 12;
					m_cappuccino.m_sprite.DrawSprite(m_cappuccino.m_resource, value.m_spr, idx1, idx2, 0, m_cappuccino.m_canvas);
					if (value.m_spr.nFrame > 3) {
						final int oldAlpha = m_cappuccino.m_paint.getAlpha();

						// The number fades with the frame, so opaque 50 gives alpha 127; the
						// paint's alpha is restored afterwards.
						int alpha = value.m_spr.sprData[value.m_spr.nFrame - 2].opaque * 255 / 100;
						m_cappuccino.m_paint.setAlpha(alpha);

						idx = value.m_spr.sprData[value.m_spr.nFrame - 2].nPosY - 113;
						// Single-digit points start at +4 instead of +9.
						if (value.m_sPoint < 10) {
							m_numMgr.drawNumber(33, idx1 + 4, idx2 + idx, value.m_sPoint, m_cappuccino.m_canvas);
						} else {
							m_numMgr.drawNumber(33, idx1 + 9, idx2 + idx, value.m_sPoint, m_cappuccino.m_canvas);
						}
						m_cappuccino.m_paint.setAlpha(oldAlpha);
					}
				}
			}

			if (delID > -1) {
				m_trashList.remove(Integer.valueOf(delID));
			}
		}

		if (m_bCharProfile > 0 && m_charProfile != null) {
			m_charProfile.draw();
		}
		// Empties the queue for the next processShop and returns the GL setup to full-screen
		// coordinates.
		m_sortMap.clear();
		m_bShop = false;
		restoreCanvas();
	}

	/**
	 * Resets the canvas and GL to the full screen size with an orthographic projection, undoing
	 * drawBack's zoomed setup.
	 */
	public void restoreCanvas()
	{
		QtGLManager glInstance = QtGLManager.getInstance();
		m_cappuccino.m_canvas.setWidth(Cappuccino.SCREEN_WIDTH);
		m_cappuccino.m_canvas.setHeight(Cappuccino.SCREEN_HEIGHT);
		glInstance.setScreenWidth(Cappuccino.SCREEN_WIDTH);
		glInstance.setScreenHeight(Cappuccino.SCREEN_HEIGHT);
	
		glInstance.m_gl.glViewport(0, Cappuccino.OFFSET_Y, Cappuccino.VIEWPORT_WIDTH, Cappuccino.VIEWPORT_HEIGHT);
	
		glInstance.m_gl.glMatrixMode(GL10.GL_PROJECTION);
		glInstance.m_gl.glLoadIdentity();
	
		glInstance.m_gl.glOrthof(0.0f, (float)Cappuccino.SCREEN_WIDTH,
							 0.0f, (float)Cappuccino.SCREEN_HEIGHT,
							-1.0f, 1.0f);
	
		glInstance.m_gl.glMatrixMode(GL10.GL_MODELVIEW);
		glInstance.m_gl.glLoadIdentity();
	}	

	/**
	 * Tiles the whole grid with each SITF item, using the same tile maths as placed objects.
	 */
	void drawFloor(Canvas pBuffer)
	{
		for(int i = 0; i < m_interiorList.size(); i++)
		{
			ItemInfo shopItem = m_interiorList.get(i);
		
			if(shopItem.type.equals("SITF"))
			{
				for(int y = 0; y < m_shopInfo.sizeH; y++)
				{
					for(int x = 0; x < m_shopInfo.sizeV; x++)
					{
						int screenX = (y + x) * 60 + 12 + m_shop_startX;
						int screenY = m_floorStartY + x * 30 - y * 30;
					
						m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, shopItem.res, screenX, screenY, 0, pBuffer);
					}
				}
			}
		}
	}
	
	/**
	 * Draws SITP floor pieces into the given buffer, centred on their tile. Each item's res is
	 * renamed in place to its facing variant.
	 */
	void drawPieces(Canvas pBuffer)
	{
		for(int i = 0; i < m_itemList.size(); i++)
		{
			ItemInfo item = m_itemList.get(i);
			
			if(item.type.equals("SITP"))
			{
				Bitmap pImg = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, item.res);
				
				// The last character of the resource name selects the facing variant
				switch(item.direction)
				{
					case 1:
						item.res = item.res.substring(0, item.res.length() - 1) + "B";
						break;
					case 3:
						item.res = item.res.substring(0, item.res.length() - 1) + "B";
						break;
						
					default:
						item.res = item.res.substring(0, item.res.length() - 1) + "A";
						break;
				}		
			
				int screenX = (item.posH + item.posV) * 60 + 12 + m_shop_startX - pImg.getWidth()/2 + 60;
				int screenY = m_floorStartY + item.posV * 30 - item.posH * 30 - pImg.getHeight() + 60;
				m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, item.res, screenX, screenY, 0, pBuffer);
			}
		}

	}

	
	/**
	 * Sets GL and the canvas to SCREEN_WIDTH / m_scrRatio by SCREEN_HEIGHT / m_scrRatio, so one
	 * shop pixel covers m_scrRatio screen pixels. It then copies that window of m_shopBuffer
	 * starting at (m_shopBufferX, m_shopBufferY). At ratio 2 an 800-px screen shows 400 shop
	 * pixels.
	 */
	public void drawBack()
	{
		QtGLManager glInstance = QtGLManager.getInstance();
		float screenWidth = Cappuccino.SCREEN_WIDTH / m_scrRatio;
		float screenHeight = Cappuccino.SCREEN_HEIGHT / m_scrRatio;
		glInstance.setScreenWidth((int)(screenWidth));
		glInstance.setScreenHeight((int)(screenHeight));
		m_cappuccino.m_canvas.setWidth((int)screenWidth);
		m_cappuccino.m_canvas.setHeight((int)screenHeight);
		
		glInstance.m_gl.glViewport(0, Cappuccino.OFFSET_Y, Cappuccino.VIEWPORT_WIDTH, Cappuccino.VIEWPORT_HEIGHT);
	
		glInstance.m_gl.glMatrixMode(GL10.GL_PROJECTION);
		glInstance.m_gl.glLoadIdentity();
	
		glInstance.m_gl.glOrthof(0.0f, (float)Cappuccino.SCREEN_WIDTH / m_scrRatio,
							 0.0f, (float)Cappuccino.SCREEN_HEIGHT / m_scrRatio,
							-1.0f, 1.0f);
	
		glInstance.m_gl.glMatrixMode(GL10.GL_MODELVIEW);
		glInstance.m_gl.glLoadIdentity();
		
		Rect src = new Rect(m_shopBufferX, m_shopBufferY, m_shopBufferX + (int)screenWidth, m_shopBufferY + (int)screenHeight);
		Rect dst = new Rect(0, 0, (int)screenWidth, (int)screenHeight);
		m_cappuccino.m_canvas.drawBitmap(m_cappuccino.m_shopBuffer, src, dst, 255);
	}

	/**
	 * Attaches a GestureListener to the shared detector that screenTouchEvent feeds.
	 */
	public void initGestureDetector()
	{
		m_cappuccino.m_gestureDetector = new GestureDetector(m_cappuccino, new GestureListener());
	}
	
	/**
	 * Only the release of a double tap counts; doubleTapAnimation then zooms each frame around the
	 * tap point.
	 */
	public class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			if(e.getAction() == MotionEvent.ACTION_UP)
			{				
				m_tapX = e.getX();
				m_tapY = e.getY();
				m_isDoubleTapAnimate = true;
				
				if(m_scrRatio != DEFAULT_SCR_RATIO)
				{
					m_isDoubleTapZoomOriginal = true;
				}
				else
				{
					m_isDoubleTapZoomOriginal = false;
				}
			}
			
			return super.onDoubleTapEvent(e);
		}
	}
	
	
	
	/**
	 * Offers the event to pet, server and chef profile buttons in that order; the first one to
	 * accept it ends the search with true.
	 */
	protected boolean charProfileTouchEvent(MotionEvent event)
	{		
		for(int i = 0; i < m_petList.size(); i++)
		{	
			if(m_petList.get(i).profileBtn != null)
			{
				if(m_petList.get(i).profileBtn.checkTouchEvent(event))
					return true;
			}	
		}
		
		for(int i = 0; i < m_serverList.size(); i++)
		{	
			if(m_serverList.get(i).profileBtn != null)
			{
				if(m_serverList.get(i).profileBtn.checkTouchEvent(event))
					return true;
			}	
		}
		
		for(int i = 0; i < m_chefList.size(); i++)
		{	
			if(m_chefList.get(i).profileBtn != null)
			{
				if(m_chefList.get(i).profileBtn.checkTouchEvent(event))
					return true;
			}	
		}
		
		return false;
	}
	
	/**
	 * Feeds the gesture detector and tracks velocity. Two-finger moves become zoom and one-finger
	 * moves become panning.
	 */
	public void screenTouchEvent(MotionEvent event)
	{
		m_cappuccino.m_gestureDetector.onTouchEvent(event);
		
		// 터치 트랙킹
    	if (m_cappuccino.m_velocityTracker == null)
    	{
    		m_cappuccino.m_velocityTracker = VelocityTracker.obtain();
    	}
		
	   	m_cappuccino.m_velocityTracker.addMovement(event);
	   	
	   	// A second finger down starts a pinch.
	   	if (event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN)
		{
			m_cappuccino.isZoom = true;				
		}
		else if (event.getAction() == 262)
		{			
			// Ending a pinch restarts the drag history from the finger read here and clears the
			// distance, so the next pinch starts fresh.
			if (m_cappuccino.isZoom == true)
			{
				m_cappuccino.m_xHistory = event.getX(0);
				m_cappuccino.m_yHistory = event.getY(0);
				
				m_cappuccino.isZoom = false;
				m_cappuccino.m_distanceHistory = 0.0f;
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_POINTER_UP)
		{
			if (m_cappuccino.isZoom == true)
			{
				m_cappuccino.m_xHistory = event.getX(1);
				m_cappuccino.m_yHistory = event.getY(1);
				
				m_cappuccino.isZoom = false;
				m_cappuccino.m_distanceHistory = 0;
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// Velocity is measured in pixels per millisecond; a pinch needs some movement to zoom.
			m_cappuccino.m_velocityTracker.computeCurrentVelocity(1);

			float xVelocity = m_cappuccino.m_velocityTracker.getXVelocity();
			float yVelocity = m_cappuccino.m_velocityTracker.getYVelocity();			
			float velocity = Math.abs(xVelocity) + Math.abs(yVelocity);
			
			if(m_cappuccino.isZoom == true)
			{
				double v1x = event.getX(0);
				double v1y = event.getY(0);
				double v2x = event.getX(1);
				double v2y = event.getY(1);
				
				m_cappuccino.m_distance = (float)QtMath.getDistance(v1x, v1y, v2x, v2y);

				// The first move of a pinch only records the distance.
				if (m_cappuccino.m_distanceHistory != 0)
				{					
					// gap is positive when the fingers close.
					float gap = m_cappuccino.m_distanceHistory - m_cappuccino.m_distance;

					if (m_cappuccino.m_distance > 1 && velocity > 0 && gap != 0)
					{				
						m_ptZoom.x = ((int)(event.getX(0) + event.getX(1)))/2;
						m_ptZoom.y = ((int)(event.getY(0) + event.getY(1)))/2;
						
						float ratio = m_cappuccino.m_util.getRatio(m_scrRatio, gap, m_cappuccino.MIN_SCR_RATIO);
						
						// Keeps the shop point under the finger midpoint fixed: buffer += p/old -
						// p/new. A midpoint x of 400 going from ratio 1 to 2 adds 200.
						m_shopBufferX += (m_ptZoom.x / m_scrRatio - m_ptZoom.x / ratio);
						m_shopBufferY += (m_ptZoom.y / m_scrRatio - m_ptZoom.y / ratio);
						
						m_scrRatio = ratio;
					}
				}		
				
				m_cappuccino.m_distanceHistory = m_cappuccino.m_distance;
			}
			else
			{
				// Single-finger drag pans the shop view
				int xGap = (int)(event.getX() - m_cappuccino.m_xHistory);
				int yGap = (int)(event.getY() - m_cappuccino.m_yHistory);
				
				// Panning moves the window against the drag, scaled to shop pixels: a 100-px drag
				// at ratio 2 moves it 50.
				m_shopBufferX -= (xGap / m_scrRatio);
				m_shopBufferY -= (yGap / m_scrRatio);
				
				m_cappuccino.m_xHistory = event.getX();
				m_cappuccino.m_yHistory = event.getY();
			}
			
			adjustShopBuffer();
		}
	   	else if (event.getAction() == MotionEvent.ACTION_UP ||
	   			event.getAction() == MotionEvent.ACTION_CANCEL)
	   	{
	   		m_cappuccino.isZoom = false;
			
	   		m_cappuccino.m_xHistory = 0.0f;
	   		m_cappuccino.m_yHistory = 0.0f;
	   		
	   		m_cappuccino.m_xGap = 0.0f;
	   		m_cappuccino.m_yGap = 0.0f;	   		
	   				 
	   		// The tracker is recycled and dropped at the end of each gesture; the next event
	   		// obtains a new one.
	   		if (m_cappuccino.m_velocityTracker != null)
	   		{
	   			m_cappuccino.m_velocityTracker.recycle();
	   		}	    
	   		
	   		// 메모리 해제
	   		m_cappuccino.m_velocityTracker = null;
	   	}
	}

	
	/**
	 * Clamps the window to the shop: from 0 up to SHOP_WIDTH minus the visible width, where the
	 * visible width is canvas width / m_scrRatio. SHOP_WIDTH 1600 with an 800-px canvas at ratio 1
	 * allows 0 to 800.
	 */
	void adjustShopBuffer()
	{
		int screenWidth = (int)(m_cappuccino.m_canvas.getWidth() / m_scrRatio);
		int screenHeight = (int)(m_cappuccino.m_canvas.getHeight() / m_scrRatio);
		
		if (m_shopBufferX < 0)
		{
			m_shopBufferX = 0;
		}
		else if (m_shopBufferX > m_cappuccino.SHOP_WIDTH - screenWidth)
		{
			m_shopBufferX = m_cappuccino.SHOP_WIDTH - screenWidth;
		}
		
		if (m_shopBufferY < 0)
		{
			m_shopBufferY = 0;
		}
		else if (m_shopBufferY > m_cappuccino.SHOP_HEIGHT - screenHeight)
		{
			m_shopBufferY = m_cappuccino.SHOP_HEIGHT - screenHeight;
		}
	}

	/**
	 * Each frame, moves the ratio 10% toward its goal around the tap point. Returning to a default
	 * of 1 from 2 goes 1.8, 1.62, 1.458 and so on until it passes 1, then snaps to it. Zooming
	 * from the default shrinks the ratio toward MIN_SCR_RATIO, showing more of the shop.
	 */
	public void doubleTapAnimation()
	{
		if(m_isDoubleTapAnimate)
		{
			float ratio = m_scrRatio;
			
			if(m_isDoubleTapZoomOriginal)					
			{
				if(ratio == DEFAULT_SCR_RATIO)
				{
					m_isDoubleTapAnimate = false;
					return;
				}
				else if (ratio > DEFAULT_SCR_RATIO)
				{
					ratio = (float)(ratio - ratio * 0.1);
					
					if(ratio < DEFAULT_SCR_RATIO)
					{
						ratio = DEFAULT_SCR_RATIO;
						m_isDoubleTapAnimate = false;
					}		
				}
				else
				{
					ratio = (float)(ratio + ratio * 0.1);
					
					if(ratio > DEFAULT_SCR_RATIO)
					{
						ratio = DEFAULT_SCR_RATIO;
						m_isDoubleTapAnimate = false;
					}
				}
			}
			else
			{
				if(ratio == m_cappuccino.MIN_SCR_RATIO)
				{
					m_isDoubleTapAnimate = false;
					return;
				}
				
				ratio = (float)(ratio - ratio * 0.1);
				if(ratio < m_cappuccino.MIN_SCR_RATIO)
					ratio = m_cappuccino.MIN_SCR_RATIO;
			}
			
			
			// Same fixed-point formula as pinching, anchored at the tap.
			m_shopBufferX += (m_tapX / m_scrRatio - m_tapX / ratio);
			m_shopBufferY += (m_tapY / m_scrRatio - m_tapY / ratio);
			
			m_scrRatio = ratio;
			
			adjustShopBuffer();
		}
	}
	
	/**
	 * Picks the guest's voice line once per visit. Ids 01guest_m and 03guest_b get the male list;
	 * others get the female list, or the WK set on floor 2.
	 */
	int getEffectNo(String id)
	{
		int effectNo = 0;
		
		if(m_floor == 2)
		{
			if (id.equals("01guest_m") || id.equals("03guest_b"))
			{
				effectNo = m_guest_m_effect[m_cappuccino.m_util.MakeRand(0, m_guest_m_effect.length - 1)];
			}
			else
			{
				effectNo = m_wk_guest_w_effect[m_cappuccino.m_util.MakeRand(0, m_wk_guest_w_effect.length - 1)];
			}
		}
		else
		{
			if (id.equals("01guest_m") || id.equals("03guest_b"))
			{
				effectNo = m_guest_m_effect[m_cappuccino.m_util.MakeRand(0, m_guest_m_effect.length - 1)];
			}
			else
			{
				effectNo = m_guest_w_effect[m_cappuccino.m_util.MakeRand(0, m_guest_w_effect.length - 1)];
			}
		}
		
		return effectNo;
	}

	
	/**
	 * Frees images and drops the lists, maps, popups and layout data.
	 */
	protected void Exit()
	{
		m_cappuccino.m_sprite.FreeImage(m_cappuccino.m_resource);	
		
		m_interiorList = null;
		m_itemList = null;
		m_foodTableList = null;
		m_chefList = null;
		m_chairList = null;
		m_doorList = null;
		
		m_sortMap = null;
		
		m_quiz = null;
		m_vipQuiz = null;
		m_charProfile = null;
		
		m_petList = null;
		m_foodBtnMap = null;
		
		m_trashList = null;
		m_shopInfo = null;
		
		m_init = null;
	}

	/**
	 * One path request. The start cell is the character's coordinate, the targets are to and the
	 * optional to2, and status is what the character takes once a path is set. idx is the
	 * character's list index, used for m_serverOccupyList and the stuck-server bubble.
	 */
	public class GetPath {
		int idx;
		int to;
		Integer to2;
		CharInfo charInfo;
		DoorInfo doorInfo;
		short status;
		String job;
		List<Integer> listPath;

		public GetPath(int idx, int to, CharInfo charInfo, short status, String job, DoorInfo doorInfo) {
			init(idx, to, null, charInfo, status, job, doorInfo);
		}

		public GetPath(int idx, int to, CharInfo charInfo, short status, DoorInfo doorInfo) {
			init(idx, to, null, charInfo, status, "", doorInfo);
		}

		public GetPath(int idx, int to, CharInfo charInfo, short status, String job) {
			init(idx, to, null, charInfo, status, job, null);
		}

		public GetPath(int idx, int to, int to2, CharInfo charInfo, short status, String job) {
			init(idx, to, to2, charInfo, status, job, null);
		}

		public GetPath(int idx, int to, CharInfo charInfo, short status) {
			init(idx, to, null, charInfo, status, "", null);
		}

		private void init(int idx, int to, Integer to2, CharInfo charInfo, short status, String job, DoorInfo doorInfo) {
			this.idx = idx;
			this.to = to;
			this.charInfo = charInfo;
			this.status = status;
			this.job = job;
			this.doorInfo = doorInfo;
			this.to2 = to2;
		}

		/**
		 * Servers use the shortest path (two-target when to2 is set, except for fetches with 202),
		 * guests a guest random path, and other callers a random path. A random 0 or 1 is passed
		 * to each.
		 */
		public void getPath() {
			int rand = m_cappuccino.m_util.MakeRand(0, 1);
			if (job.equals("server")) {
				if (status == 202) {
					listPath = m_pathWrapper.getShortestPath(m_map, charInfo.coordinate, rand, to);
				} else {
					if (to2 == null) {
						listPath = m_pathWrapper.getShortestPath(m_map, charInfo.coordinate, rand, to);
					} else {
						listPath = m_pathWrapper.getShortestPath2(m_map, charInfo.coordinate, rand, to, to2);
					}
				}
			} else if (job.equals("guest")) {
				listPath = m_pathWrapper.getRandomPathForGuest(m_map, charInfo.coordinate, rand, to);
			} else {
				listPath = m_pathWrapper.getRandomPath(m_map, charInfo.coordinate, rand, to);
			}

			if (listPath != null) {
				if (listPath.size() != 0) {
					// When the first two cells are equal, the walk starts at index 1.
					if (listPath.size() == 1) {
						charInfo.pathIdx = 0;
					} else if (listPath.get(0).equals(listPath.get(1))) {
						charInfo.pathIdx = 1;
					} else {
						charInfo.pathIdx = 0;
					}

					// Each tile index becomes a row/column point. With sizeH 10, index 7 gives
					// y=0, x=7, and index 15 gives y=1, x=15%10=5. An index at or beyond
					// sizeH*sizeV matches no row and keeps the default point (0,0).
					charInfo.path = new Point[listPath.size()];
					for (int j = 0; j < listPath.size(); j++) {
						charInfo.path[j] = new Point();
						int path = listPath.get(j);
						// convert the tile index into a row/column position
						for(int i = 0; i < m_shopInfo.sizeV; i++){
							if(path < (m_shopInfo.sizeH*(i+1))) {
								charInfo.path[j].y = i;
								if(i > 0) {
									charInfo.path[j].x = path%(m_shopInfo.sizeH*i);
								}else {
									charInfo.path[j].x = path;
								}
								break;
							}
						}
					}
				} else {
					// Empty path: server 0, still at the door while no table is reachable, gets
					// the persistent bubble 5 with a tap alert. Other servers take the new status
					// and look again, and job-less requests just look again; guests continue
					// below.
					if (job.equals("server")) {
						if (idx == 0 && charInfo.status == 2
								&& m_bFoundFoodPath == false) {
							charInfo.m_tooltip = 5;
							charInfo.m_responseTimer = 10;
							if (charInfo.tooltipBtn == null) {
								charInfo.tooltipBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, "01MD_MD_00SETUP",
										0, new IQtButton() {
									@Override
									public boolean onButtonClicked(int nBtnId) {
										m_cappuccino.showAlert(m_cappuccino.getString(R.string.shop_11));
										return false;
									}
								});
							}
							return;
						}else {
							charInfo.m_tooltip = 0;
							charInfo.status = status;
							charInfo.isLooking = true;
							return;
						}
					} else if (job.equals("")) {
						charInfo.isLooking = true;
						return;
					}
				}
			}
			// A found path, or a guest's empty one, applies the new status.
			charInfo.status = status;

			// Setting off to serve or clean releases the server's table tile.
			if (status == 203 || status == 206) {
				m_serverOccupyList[idx] = -1;
			}

			// No path at all: a door walk gives up and waits at the door with bubble 3, and a
			// non-server out for over 10 s heads for the door. Anyone else stands and retries.
			if(charInfo.path == null) {
				if(status == 106) {
					charInfo.status = 107;
					charInfo.lookingTime = 20;
					charInfo.isLooking = true;
					charInfo.m_responseTimer = 10;
					charInfo.m_tooltip = 3;
				}else if(!job.equals("server") && (System.currentTimeMillis()-charInfo.m_comeoutTime) > 10000){
					charInfo.status = 106;
					charInfo.isLooking = true;
					charInfo.m_responseTimer = 10;
					charInfo.m_tooltip = 3;
				}else {
					charInfo.status = 0;
					charInfo.isLooking = true;
				}
			}

			// A door passed in is closed here; the early returns above leave it as it was.
			if(doorInfo != null) {
				doorInfo.status = 0;
			}
		}
	}

	/**
	 * A drawable queued in m_sortMap. A null obj means nImageId is an image id; flag -1 skips it
	 * and other nonzero flags draw it as food. Priority above 1 defers it once within its tile
	 * list, and flip 128 mirrors it.
	 */
	public static class TileObject {
		public static final short NO_IMAGE = -1;
		public Object obj;
		public int nImageId;
		public int posX;
		public int posY;
		public int flip;
		public int flag;
		public int priority;
		public Canvas canvas;

		public TileObject() {
		}

		/**
		 * Also moves the button to the given position.
		 */
		public TileObject(QtButton btn, int px, int py, Canvas canvas) {
			btn.setRect(px, py);
			init(btn, (short) 0, 0, px, py, 0, canvas, 0);
		}

		public TileObject(short imageId, CSprite[] arr, int px, int py, int flip, Canvas canvas) {
			init(arr, imageId, 0, px, py, flip, canvas, 0);
		}

		public TileObject(CSprite[] arr, int px, int py, int flip, Canvas canvas) {
			init(arr, 0, px, py, flip, canvas, 0);
		}

		public TileObject(int nImageId, int px, int py, int flip, Canvas canvas) {
			init(nImageId, px, py, flip, canvas, 0);
		}

		public TileObject(int nImageId, int px, int py, int flip, Canvas canvas, int flag) {
			init(nImageId, px, py, flip, canvas, flag);
		}

		public TileObject(Resource resource, String imgName, int px, int py, int flip, Canvas canvas) {
			init(resource, imgName, px, py, flip, canvas, 0);
		}

		public TileObject(CSprite spr, int px, int py, int flip, Canvas canvas, int flag) {
			init(spr, (short) 0, 0, px, py, flip, canvas, flag);
		}

		public TileObject(Resource resource, String imgName, int px, int py, int flip, Canvas canvas, int flag) {
			init(resource, imgName, px, py, flip, canvas, flag);
		}

		public TileObject(Bitmap bmp, int px, int py, int flip, Canvas canvas, int flag) {
			init(bmp, (short) 0, 0, px, py, flip, canvas, flag);
		}

		/**
		 * Resolves the image name through m_imagemap. Any exception is caught and logged, leaving
		 * the object's fields at their defaults.
		 */
		void init(Resource resource, String imgName, int px, int py, int flip, Canvas canvas, int flag) {
			try {
				int nImageId = resource.m_imagemap.get(imgName);
				init(nImageId, px, py, flip, canvas, flag);
			} catch (Exception x) {
				Log.i("seafood", "imgName : " + imgName);
			}
		}

		void init(int nImageId, int px, int py, int flip, Canvas canvas, int flag) {
			init(null, nImageId, px, py, flip, canvas, flag);
		}

		void init(CSprite[] arr, int nImageId, int px, int py, int flip, Canvas canvas, int flag) {
			init(arr, (short) 0, nImageId, px, py, flip, canvas, flag);
		}

		void init(Object obj, short imageId, int nImageId, int px, int py, int flip, Canvas canvas, int flag) {
			this.obj = obj;
			this.nImageId = nImageId;
			posX = px;
			posY = py;
			this.flip = flip;
			this.canvas = canvas;
			this.flag = flag;
		}
	}
}
