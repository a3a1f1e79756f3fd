/*
 * Shows a modal popup over the shop for either one chef's dish or one serving table's dish, chosen
 * by the status and index given to the constructor. Init looks up the chef or table in the shop
 * lists, centers the background and builds three buttons that all report to one shared listener.
 * UpdateGame then picks a screen from the chef's status code or the table's food, and
 * handleTouchEvent routes touches to the buttons. The listener closes the popup, throws the dish
 * away after a yes/no alert, or spends gariby to finish cooking or to sell at once. Closing runs
 * through the shop's popup animation, which finally clears the shop's references to this popup.
 */
package com.mivevo.cappuccino.status;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.Constants;
import com.mivevo.common.NumberManager;
import com.mivevo.cappuccino.PopupManager;
import com.mivevo.cappuccino.R;
import com.mivevo.cappuccino.vo.shop.ChefInfo;
import com.mivevo.cappuccino.vo.shop.FoodInfo;
import com.mivevo.cappuccino.vo.shop.FoodTableInfo;
import com.mivevo.common.IQtButton;
import com.mivevo.common.QtButton;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.Bitmap;
import com.mivevo.kakaotalk.StoryLink;
import com.mivevo.notification.NotiManager;

import java.util.Hashtable;
import java.util.Map;

public class CookPopup implements IGameScreen {
	Cappuccino m_seafood;
	MyShop m_myShop;

	int m_posX;
	int m_posY;
	NumberManager m_numMgr;
	PopupManager m_popupMgr;
	Bitmap m_backImg;
	/**
	 * Starts true; popupClose sets it false so that the next animation pass closes the popup
	 * instead of opening it.
	 */
	boolean m_isOpen = true;
	/**
	 * Animation progress kept between frames; it starts at 0 and is passed into and returned from
	 * PopupManager.drawPopupAnimate.
	 */
	float m_popupRatio;

	/**
	 * Values for m_status: STATUS_ON_CHEF reads m_chefList at m_idx, and STATUS_ON_TABLE reads
	 * m_foodTableList at m_idx.
	 */
	static final int STATUS_ON_CHEF = 0;
	static final int STATUS_ON_TABLE = 1;
	int m_status;
	int m_idx;// 데이블, 쉐프 인덱스
	QtButton m_closeBtn;
	/**
	 * Button ids given to each QtButton and switched on in m_iQtButton.onButtonClicked.
	 */
	final int BTN_CLOSE = 1;
	final int BTN_TRASH = 2;
	final int BTN_CASH = 3;
	QtButton m_trashBtn;
	QtButton m_cashBtn;
	/**
	 * The dish on screen. It is assigned only in UpdateGame, so handleTouchEvent can read it only
	 * after at least one frame has run.
	 */
	FoodInfo m_food;
	FoodTableInfo m_table;
	ChefInfo m_chef;
	/**
	 * Seconds left before expiryTime; drawDone recomputes it every frame.
	 */
	int m_remainSec;

	/**
	 * Only stores references. The chef or table is looked up in Init, which must run before
	 * UpdateGame or any touch handling.
	 */
	public CookPopup(Cappuccino seafood, int idx, int status) {
		m_seafood = seafood;
		m_myShop = seafood.m_myShop;;
		m_idx = idx;
		m_numMgr = NumberManager.getInstance(seafood, seafood.m_resource);
		m_popupMgr = PopupManager.getInstance(seafood, m_seafood.m_resource);
		
		m_status = status;;
	}
	
	/**
	 * Shared listener for all three buttons. Each alert it opens gets its own one-off listener,
	 * where id 0 is the yes answer.
	 */
	IQtButton m_iQtButton = new IQtButton() {
		@Override
		public boolean onButtonClicked(int nBtnId) {
			switch (nBtnId) {
			case BTN_CLOSE:
				m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
				popupClose();
				break;
			case BTN_TRASH:
				m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
				if(m_status == STATUS_ON_CHEF) {
					// Both branches ask before calling throwAway; status 301 only changes which
					// message is shown.
					if(m_chef.status == 301) { //요리중
						m_seafood.showAlert(PopupManager.TYPE_YESNO, m_seafood.m_res.getString(R.string.cookPopup_01), new IQtButton() {
							@Override
							public boolean onButtonClicked(int nBtnId) {
								if(nBtnId == 0) { // 예
									throwAway();
								} else { // 아니오
									m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
								}
								return true;
							}
						});
					} else {
						m_seafood.showAlert(PopupManager.TYPE_YESNO, m_seafood.m_res.getString(R.string.cookPopup_02), new IQtButton() {
							@Override
							public boolean onButtonClicked(int nBtnId) {
								if(nBtnId == 0) { // 예
									throwAway();
								} else { // 아니오
									m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
								}
								return true;
							}
						});
					}
				} else {
					// On a table, throwing away just drops the table's food and then closes
					// through the BTN_CLOSE path, so the close animation plays.
					m_seafood.showAlert(PopupManager.TYPE_YESNO, m_seafood.m_res.getString(R.string.cookPopup_02), new IQtButton() {
						@Override
						public boolean onButtonClicked(int nBtnId) {
							if(nBtnId == 0) { // 예
								m_seafood.m_sound.PlayEffect(R.raw.cook_trash);//쓰레기통 넣는 소리
								m_table.foodInfo = null;
								m_iQtButton.onButtonClicked(BTN_CLOSE);
							}
							return true;
						}
					});
				}
				break;
			case BTN_CASH:
					if(m_status == STATUS_ON_CHEF) { //셰프 화면에서 들어온것
						final FoodInfo food = m_chef.myFood;
						if(m_chef.status == 302) { //음식이 이미 만들어진 상태
							// With status 302 the cash button charges nothing; it starts a new
							// FoodMove for the dish of chef m_idx.
							m_myShop.m_bFoodMove = true;
							m_myShop.m_foodMove = new FoodMove(m_seafood, m_idx, false);
							m_myShop.m_foodMove.Init();
						} else { //음식이 아직 덜만들어진 상태
							// Charges the instant price that drawCooking last wrote into the food,
							// so the player pays what the button showed.
							final int cost = food.instant;
							m_seafood.showAlert(PopupManager.TYPE_YESNO, m_seafood.m_res.getString(R.string.cookbook_13, cost), new IQtButton() {
								@Override
								public boolean onButtonClicked(int nBtnId) {
									switch(nBtnId) {
									case 0:
										if(m_myShop.spendGariby(cost)) {
											// Finishing now sets endTime to the server time and
											// derives expiryTime from it. A sec under 3600 gets a
											// one-hour window: sec 1800 gives endTime + 3,600,000
											// ms, while sec 7200 gives endTime + 7,200,000 ms.
											m_chef.myFood.endTime = m_seafood.m_userMgr.getServerTimeMillis();
											m_chef.myFood.expiryTime = m_chef.myFood.sec < 3600 ?
													m_chef.myFood.endTime + (1 * 60 * 60 * 1000) : //1시간 미만이면 1시간으로 계산
													m_chef.myFood.endTime + (m_chef.myFood.sec * 1000);
											m_chef.cookBtn.m_addedList.clear();
											// Status 302 makes UpdateGame draw the done screen and
											// makes the cash button start the move.
											m_chef.status = 302;
											
											int category = m_chef.myFood.category;
											// The cookbook entry is indexed first by category,
											// then by food id.
											m_seafood.m_userMgr.m_userInfo.m_cookBookInfo[category][m_chef.myFood.id].checkSkillUp(
													m_chef.myFood.need,m_chef.myFood.category, m_chef.myFood.id, m_seafood.m_userMgr.m_floor);
											// Missions are checked only on floor 1.
											if(m_seafood.m_userMgr.m_floor == 1) {
												m_seafood.m_mission.checkComplete(m_chef.myFood.category, m_chef.myFood.id);
											}
											m_seafood.m_userMgr.update(true, true);
											
									    	// Alarms for the current floor are reset because the
									    	// dish's end time has changed.
									    	NotiManager notiMgr=NotiManager.getInstance(m_seafood);
									    	notiMgr.resetAlarm(m_seafood.m_userMgr.m_floor);
										} else { //가리비가 충분치 않은 경우
											m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
											// The shortfall shown is cost minus the gariby held,
											// so a cost of 10 with 4 held shows 6. A yes opens the
											// shop's BuyGold screen, which is created once and
											// then reused.
											m_seafood.showAlert(PopupManager.TYPE_YESNO,
													m_seafood.m_res.getString(R.string.cookbook_14,
													cost - m_seafood.m_userMgr.m_userInfo.getGariby()),
													new IQtButton() {
														@Override
														public boolean onButtonClicked(int nBtnId) {
															m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
															if (nBtnId == 0) {
																m_myShop.m_bBuyGold = true;
																if (m_myShop.m_buyGold == null) {
																	m_myShop.m_buyGold = new BuyGold(m_seafood);
																}
																m_myShop.m_buyGold.Init(1);
															}
															return true;
														}
													});
											return true;
										}
										break;
									case 1:
									}
									return false;
								}
							}); //showAlert
						}
					} else if(m_status == STATUS_ON_TABLE) {
						final FoodInfo food = m_table.foodInfo;
						// The fast-sell price is the value drawFood last stored in fastsell, cast
						// to int.
						final int cost = (int)food.fastsell;
						m_seafood.showAlert(PopupManager.TYPE_YESNO, m_seafood.m_res.getString(R.string.cookbook_13, cost), new IQtButton() {
							@Override
							public boolean onButtonClicked(int nBtnId) {
								switch(nBtnId) {
								case 0:
									if(m_myShop.spendGariby(cost)) {
										// Selling pays quantity times unit price in gold and
										// quantity times unit exp. For example, quantity 3 at
										// price 50 earns 150 gold.
										int gold = m_table.foodInfo.getQuantity() * m_table.foodInfo.price;
										int exp = m_table.foodInfo.getQuantity() * m_table.foodInfo.exp;

										m_myShop.earnGold(gold);
										int nLevelUp = m_seafood.m_userMgr.addExpAndCheckLevelUp(exp);
										// A positive level-up count opens the shop's level-up
										// popup.
										if(nLevelUp > 0) {
											m_seafood.m_myShop.InitLevelUpPopup();
										}
										// Emptying the table makes the next UpdateGame close this
										// popup.
										m_table.foodInfo = null;
										m_seafood.m_userMgr.update(true, true);
									} else {
										m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
										m_seafood.showAlert(PopupManager.TYPE_YESNO,
												m_seafood.m_res.getString(R.string.cookbook_14, cost-m_seafood.m_userMgr.m_userInfo.getGariby()),
												new IQtButton() {
													@Override
													public boolean onButtonClicked(int nBtnId) {
														m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
														if(nBtnId == 0) {
															m_myShop.m_bBuyGold = true;
															if(m_myShop.m_buyGold == null) {
																m_myShop.m_buyGold = new BuyGold(m_seafood);
															}
															m_myShop.m_buyGold.Init(1);
														}
														return true;
													}
												});
										return true;
									}
									break;
								case 1:
								}
								return false;
							}
						});
					}
					// Runs right after the alert is shown, so the popup starts closing while the
					// alert waits. The alert callbacks still use m_chef and m_table, which this
					// object keeps.
					m_iQtButton.onButtonClicked(BTN_CLOSE);
					break;
				}
			return false;
		}
	};
	
	/**
	 * Empties the chef: status 0, no food, a cleared cookBtn list and reset alarms for the current
	 * floor. It drops the shop's references to this popup directly, with no close animation.
	 */
	void throwAway() {
		m_seafood.m_sound.PlayEffect(R.raw.cook_trash);//쓰레기통 넣는 소리
		m_chef.status = 0;
		m_chef.myFood = null;
		m_chef.cookBtn.m_addedList.clear();

   	 	NotiManager notiMgr=NotiManager.getInstance(m_seafood);
   	 	notiMgr.resetAlarm(m_seafood.m_userMgr.m_floor);
		m_myShop.m_bCookPopup = false;
		m_myShop.m_cookPopup = null;
	}
	
	@Override
	public boolean UpdateGame() {
		// The screen is dimmed only when no other popup is flagged on the main object.
		if (!m_seafood.m_bPopup)
			m_seafood.m_graphics.fillScreen(Color.BLACK, 70);

		// While the shop's animation flag is set, only the background animation is drawn; the
		// content and buttons wait until it ends.
		if (m_myShop.m_isCookPopAnimate) {
			drawCookAnimation();
		} else {
			if (m_status == STATUS_ON_CHEF) { //셰프 팝업
				m_food = m_chef.myFood;//chefInfo에서 myFood를 가져옴
				if(m_food == null)
					m_iQtButton.onButtonClicked(BTN_CLOSE);
				
				// Chef status 301 shows the cooking screen, and 302 or 303 shows the done screen.
				// Any other value draws only the dim layer.
				if(m_chef.status == 301) { //요리중 팝업
					drawCooking();
				} else if(m_chef.status == 302 || m_chef.status == 303) { //이동중임
					drawDone();
				}
			} else if (m_status == STATUS_ON_TABLE) { //만들어져 있는 음식 (FoodTable)
				// A null table food closes the popup and skips drawing for this frame.
				m_food = m_table.foodInfo;
				if(m_food == null) {
					m_iQtButton.onButtonClicked(BTN_CLOSE);
					return false;
				}
				
				drawFood();
			}
		}
		return false;
	}
	
	@Override
	public boolean Init() {
		initSounds();

		m_backImg = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07COOK_COOK_POP_BACK01");
		// Centers the background. For example, a 360-wide image on an 800-wide screen puts m_posX
		// at 400 - 180 = 220.
		m_posX = Cappuccino.SCREEN_WIDTH / 2 - m_backImg.getWidth() / 2;
		m_posY = Cappuccino.SCREEN_HEIGHT / 2 - m_backImg.getHeight() / 2;

		if(m_status == STATUS_ON_CHEF) {
			m_chef = m_myShop.m_chefList.get(m_idx);
			// A cooking chef plays a sound picked by the cooking method how: 1 picks cook_coffee,
			// 2 and 3 pick cook_juice_tea, and any other value keeps cook_bakery_cake.
			if(m_chef.status == 301) {
				int effect = R.raw.cook_bakery_cake;
				switch(m_chef.myFood.how){//조리 방식별 효과음
				case 1:
					effect = R.raw.cook_coffee;
					break;
				case 2:
					effect = R.raw.cook_juice_tea;
					break;
				case 3:
					effect = R.raw.cook_juice_tea;
					break;
				case 4:
					effect = R.raw.cook_bakery_cake;
					break;
				}
				if(effect != 0)
					m_seafood.m_sound.PlayEffect(effect, false);
			} else {
				m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
			}
		} else if(m_status == STATUS_ON_TABLE) {
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
			m_table = m_myShop.m_foodTableList.get(m_idx);
		}

		// Buttons are built after m_posX and m_posY are set, because their positions are offsets
		// from those values.
		initButtons();
		return false;
	}

	void initSounds() {}

	private void initButtons() {
		m_closeBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(
				m_posX + 305, m_posY - 8), "01MD_MD_00X", BTN_CLOSE,
				m_iQtButton);

		m_cashBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(
				m_posX + 11, m_posY + 182), "00COM_COM_POPUP_OBACK", BTN_CASH,
				m_iQtButton);
		
		m_trashBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(
				m_posX + 181, m_posY + 182), "00COM_COM_POPUP_XBACK", BTN_TRASH,
				m_iQtButton);
	}

	/**
	 * Only flags the close; drawCookAnimation finishes it once the ratio comes back as 0.
	 */
	void popupClose() {
		m_isOpen = false;
		m_myShop.m_isCookPopAnimate = true;
	}

	//카카오스토리에 음식 글 올리기
	void postToKakaoStory(FoodInfo food) {
		String title = "";
		String imgUrl = "";
		String desc = "";
		// Food ids 0 to 4 each get their own title, their first image URL and a description filled
		// with the shop name, the nickname and the formatted quantity. Any other id posts empty
		// strings.
		switch(food.id) {
		case 0:
			title = m_seafood.m_res.getString(R.string.facebookManager_17);
			imgUrl = Constants.SOCIAL_FOOD1_IMG_URL[0];
			desc = m_seafood.getString(R.string.cookPopup_16, m_seafood.m_userMgr.m_userInfo.m_shopName, m_seafood.m_userMgr.m_userInfo.m_nickName, m_seafood.m_util.getDecimalFormat(food.getQuantity()));
			break;
		case 1:
			title = m_seafood.m_res.getString(R.string.facebookManager_18);
			imgUrl = Constants.SOCIAL_FOOD2_IMG_URL[0];
			desc = m_seafood.getString(R.string.cookPopup_17, m_seafood.m_userMgr.m_userInfo.m_shopName, m_seafood.m_userMgr.m_userInfo.m_nickName, m_seafood.m_util.getDecimalFormat(food.getQuantity()));
			break;
		case 2:
			title = m_seafood.m_res.getString(R.string.facebookManager_19);
			imgUrl = Constants.SOCIAL_FOOD3_IMG_URL[0];
			desc = m_seafood.getString(R.string.cookPopup_18, m_seafood.m_userMgr.m_userInfo.m_shopName, m_seafood.m_userMgr.m_userInfo.m_nickName, m_seafood.m_util.getDecimalFormat(food.getQuantity()));
			break;
		case 3:
			title = m_seafood.m_res.getString(R.string.facebookManager_20);
			imgUrl = Constants.SOCIAL_FOOD4_IMG_URL[0];
			desc = m_seafood.getString(R.string.cookPopup_19, m_seafood.m_userMgr.m_userInfo.m_shopName, m_seafood.m_userMgr.m_userInfo.m_nickName, m_seafood.m_util.getDecimalFormat(food.getQuantity()));
			break;
		case 4:
			title = m_seafood.m_res.getString(R.string.facebookManager_21);
			imgUrl = Constants.SOCIAL_FOOD5_IMG_URL[0];
			desc = m_seafood.getString(R.string.cookPopup_20, m_seafood.m_userMgr.m_userInfo.m_shopName, m_seafood.m_userMgr.m_userInfo.m_nickName, m_seafood.m_util.getDecimalFormat(food.getQuantity()));
			break;
		default:
			break;
		}
		// The Hashtable grows past its initial capacity of 1 to hold all four keys.
		Map<String, Object> urlInfoAndroid = new Hashtable<String, Object>(1);
		urlInfoAndroid.put("title", title);
		urlInfoAndroid.put("desc", desc);
		urlInfoAndroid.put("imageurl", new String[] { imgUrl });
		urlInfoAndroid.put("type", "article");

		// If the link intent is not available, an alert is shown instead of opening the link.
		StoryLink storyLink = StoryLink.getLink(m_seafood);
		if(!storyLink.isAvailableIntent()) {
			m_seafood.showAlert(m_seafood.m_res.getString(R.string.takePicture_07));
		} else {
			storyLink.openKakaoLink(m_seafood, Constants.DOWNLOAD_URL[0], m_seafood.getPackageName(), Cappuccino.Version, m_seafood.getString(R.string.app_name), "UTF-8", urlInfoAndroid);
		}
	}

	private void drawCookAnimation() {
		Rect rc = new Rect(0, 0, Cappuccino.SCREEN_WIDTH, Cappuccino.SCREEN_HEIGHT);
		Bitmap bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07COOK_COOK_POP_BACK01");
		
		// drawPopupAnimate takes the previous ratio and the open flag and returns the next ratio.
		// A returned 0 ends the animation; when the popup is closing, it also releases the popup
		// from the shop.
		m_popupRatio = m_popupMgr.drawPopupAnimate(bitmap, m_popupRatio, m_isOpen, PopupManager.POP_FROM_CENTER, rc, m_seafood.m_canvas);
		if (m_popupRatio == 0) {
			m_myShop.m_isCookPopAnimate = false;
			if (!m_isOpen) {
				m_myShop.m_bCookPopup = false;
				m_myShop.m_cookPopup = null;
			}
		}
	}
	
	private void drawFood() {//음식 준비됨
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_POP_BACK01", m_posX, m_posY);
		m_closeBtn.draw();//close btn

		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_POP_SERV", m_posX + 20, m_posY - 23);
		// The food image is centered on m_posX + 88, with its bottom edge at m_posY + 174.
		Bitmap foodImg = m_seafood.m_sprite.getImage(m_seafood.m_resource, m_food.resName);
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, m_food.resName, m_posX + 88 - foodImg.getWidth() / 2, m_posY + 174 - foodImg.getHeight());
		
		m_seafood.m_graphics.drawBorderedString(m_posX + m_backImg.getWidth() /2, m_posY + 52, m_food.name, m_seafood.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 22, Paint.Align.CENTER);

		m_seafood.m_graphics.drawBorderedString(m_posX + 205, m_posY  + 119, m_seafood.m_res.getString(R.string.cookPopup_03), m_seafood.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 22, Paint.Align.CENTER);
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_SEL02", m_posX + 248, m_posY + 98);
		m_numMgr.drawNumber(17, m_posX + 312, m_posY + 106, m_food.getQuantity(), m_seafood.m_canvas);

		m_seafood.m_graphics.drawBorderedString(m_posX + 205, m_posY + 156, m_seafood.m_res.getString(R.string.cookPopup_04), m_seafood.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 22, Paint.Align.CENTER);
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_SEL01", m_posX + 251, m_posY + 135);
		m_numMgr.drawNumber(17, m_posX + 302, m_posY + 141, m_food.price, m_seafood.m_canvas);

		// The fast-sell price is recomputed every frame and stored in the food, where the cash
		// handler reads it.
		m_food.fastsell = m_seafood.m_userMgr.m_shopMgr.getFoodFastsell(m_food);
		m_cashBtn.draw();
		m_seafood.m_sprite.drawGaribyBtnData(m_seafood.m_res.getString(R.string.cookPopup_05), (int)m_food.fastsell, m_cashBtn);
		
		m_trashBtn.draw();
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_DEL", m_posX + 247, m_posY + 197);
		m_closeBtn.draw();
	}
	
	private void drawCooking() {
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_POP_BACK01", m_posX, m_posY);
		m_closeBtn.draw();
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_POP_COOK", m_posX+15, m_posY - 23);
		Bitmap foodImg = m_seafood.m_sprite.getImage(m_seafood.m_resource, m_food.resName);
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, m_food.resName, m_posX + 88 - foodImg.getWidth() / 2, m_posY + 174 - foodImg.getHeight());
		m_seafood.m_graphics.drawBorderedString(m_posX + m_backImg.getWidth() /2, m_posY + 52, m_food.name, m_seafood.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 22, Paint.Align.CENTER);
		// Category 9 dishes show touches done over touches needed instead of a timer; id 4 uses
		// three digits instead of two.
		if(m_food.category == 9) { //터치
			int remain = m_food.completeTouch - m_food.touch;
			int figure = 2;
			if(m_food.id == 4) //요리력4는 단수가 세자리임.
				figure = 3;
			m_numMgr.drawNumber(65, m_posX + 208, m_posY + 99,
					m_food.touch, m_seafood.m_canvas, figure);
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "00COM_COM_W_03NUM_SLASH", m_posX + 240, m_posY + 99, 0, m_seafood.m_canvas);

			m_numMgr.drawNumber(66, m_posX + 260, m_posY + 99, m_food.completeTouch, m_seafood.m_canvas, figure);
			// The Korean layout centers the remaining-touch text at x + 245; other languages
			// right-align it at x + 350.
			if(m_seafood.m_lang.equals("ko"))
				m_seafood.m_graphics.drawBorderedString(m_posX + 245, m_posY + 158, m_seafood.m_res.getString(R.string.cookPopup_22, remain), m_seafood.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 22, Paint.Align.CENTER);
			else
				m_seafood.m_graphics.drawBorderedString(m_posX + 350, m_posY + 158, m_seafood.m_res.getString(R.string.cookPopup_22, remain), m_seafood.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 22, Paint.Align.RIGHT);
		} else {
			m_seafood.m_graphics.drawBorderedString(m_posX + 250, m_posY + 158, m_seafood.m_res.getString(R.string.cookPopup_06), m_seafood.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 22, Paint.Align.CENTER);

			// Seconds left until endTime by server time. Integer division truncates, so 1999 ms
			// shows as 1 s, and anything at or below 0 shows 00m 00s.
			int remainSec =(int) ((m_food.endTime - m_seafood.m_userMgr.getServerTimeMillis())/1000);
			if(remainSec <= 0) {//잔여시간 0
				m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_POP_TEXTM", m_posX+216, m_posY+113, 0, m_seafood.m_canvas);//"m'
				m_numMgr.drawNumber(65, m_posX + 190, m_posY + 99, 0, m_seafood.m_canvas, 2);//"00"
				m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_POP_TEXTS", m_posX+298, m_posY+113, 0, m_seafood.m_canvas );//"s'
				m_numMgr.drawNumber(65, m_posX + 272, m_posY + 99, 0, m_seafood.m_canvas, 2);//"00"
			} else if(remainSec < 60) { //50sec잔여시간 (60초이내)
				m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_POP_TEXTM", m_posX+216, m_posY+113, 0, m_seafood.m_canvas);//"m'
				m_numMgr.drawNumber(65, m_posX + 190, m_posY + 99, 0, m_seafood.m_canvas, 2);//"00"
				
				m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_POP_TEXTS", m_posX+298, m_posY+113, 0, m_seafood.m_canvas );//"s'
				m_numMgr.drawNumber(65, m_posX + 272, m_posY + 99, remainSec, m_seafood.m_canvas, 2);//"50"
			} else if(remainSec < 3600){ //12min14sec잔여시간 (1시간 이내)
				int min = remainSec / 60;
				int sec = remainSec - min * 60;
				
				m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_POP_TEXTM", m_posX+216, m_posY+113, 0, m_seafood.m_canvas);//"m'
				m_numMgr.drawNumber(65, m_posX + 190, m_posY + 99, min, m_seafood.m_canvas, 2);//"12"
				
				m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_POP_TEXTS", m_posX+298, m_posY+113, 0, m_seafood.m_canvas );//"s'
				m_numMgr.drawNumber(65, m_posX + 272, m_posY + 99, sec, m_seafood.m_canvas, 2);//"14"
			} else { //0h14min잔여시간 (1시간이상)
				// From an hour up it shows hours and minutes, and the seconds are dropped. For
				// example, 3700 s gives 1 h and (3700 - 3600) / 60 = 1 min.
				int hour = remainSec / 3600;
				int min = (remainSec - hour * 3600) / 60;

				m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_POP_TEXTH", m_posX + 216, m_posY + 113, 0, m_seafood.m_canvas);//"h'
				m_numMgr.drawNumber(65, m_posX + 190, m_posY + 99, hour, m_seafood.m_canvas, 2);//"00"
				m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_POP_TEXTM", m_posX + 298, m_posY + 113, 0, m_seafood.m_canvas);//"m'
				m_numMgr.drawNumber(65, m_posX + 272, m_posY + 99, min, m_seafood.m_canvas, 2);//"14"
			}
		}
		
		if(m_food.category != 9) {//터치 요리는 즉시완료 버튼 없음
			m_cashBtn.draw();
			// The instant price is recomputed every frame and stored in the food, where the cash
			// handler reads it.
			m_food.instant = m_seafood.m_userMgr.m_shopMgr.getFoodInstant(m_food);
			m_seafood.m_sprite.drawGaribyBtnData(m_seafood.m_res.getString(R.string.cookPopup_07), m_food.instant, m_cashBtn);
		}

		m_trashBtn.draw();
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_DEL", m_posX + 247, m_posY + 197);
		m_closeBtn.draw();
	}
	
	private void drawDone() {//move[이동중]
		// Seconds until expiryTime, stored in m_remainSec.
		m_remainSec =(int) ((m_food.expiryTime - m_seafood.m_userMgr.getServerTimeMillis())/1000);
		
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_POP_BACK01", m_posX, m_posY);
		m_closeBtn.draw();
		Bitmap foodImg = m_seafood.m_sprite.getImage(m_seafood.m_resource, m_food.resName);
		// Unlike the other screens, this one skips the dish picture when its image is missing.
		if(foodImg != null)
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, m_food.resName, m_posX + 88 - foodImg.getWidth() / 2, m_posY + 174 - foodImg.getHeight());
		m_seafood.m_graphics.drawBorderedString(m_posX + m_backImg.getWidth() /2, m_posY + 52, m_food.name, m_seafood.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 22, Paint.Align.CENTER);
		
		if(m_food.category == 9) { //touch based
			int figure = 2;
			if(m_food.id == 4) //요리력4는 단수가 세자리임.
				figure = 3;
			m_numMgr.drawNumber(65, m_posX + 208, m_posY + 99, m_food.touch, m_seafood.m_canvas, figure);
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "00COM_COM_W_03NUM_SLASH", m_posX + 240, m_posY + 99, 0, m_seafood.m_canvas);
			m_numMgr.drawNumber(66, m_posX + 260, m_posY + 99, m_food.completeTouch, m_seafood.m_canvas, figure);
			m_seafood.m_graphics.drawBorderedString(m_posX + 350, m_posY + 158, m_seafood.m_res.getString(R.string.cookPopup_23), m_seafood.m_canvas, Color.rgb(231, 211, 164), Color.rgb(142, 97, 0), 22, Paint.Align.RIGHT);
			// Both branches add the move image to the cash button, which becomes the move action
			// that BTN_CASH runs for status 302.
			m_cashBtn.addImage(m_seafood.m_resource, "07COOK_COOK_POP_MOVE", 28, 18);
			m_cashBtn.draw();
		} else {//time based
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_POP_REA", m_posX + 32, m_posY - 22);
			m_cashBtn.addImage(m_seafood.m_resource, "07COOK_COOK_POP_MOVE", 28, 18);
			m_cashBtn.draw();
		}
		m_trashBtn.draw();
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_DEL", m_posX + 247, m_posY + 197);
	}

	@Override
	public boolean ProcessGame() {
		return false;
	}

	public void onCancel() {
		
	}

	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		// Touches are ignored while the popup animates. Close and trash are tested first, and they
		// are the only touches reported as handled.
		if (m_myShop.m_isCookPopAnimate)
			return false;
		if (m_closeBtn.checkTouchEvent(event))//Close button
			return true;
		if (m_trashBtn.checkTouchEvent(event))//Trash btn 
			return true;
		
		if (m_status == STATUS_ON_CHEF) {
			// Touch dishes (category 9) get no working cash button while cooking, matching
			// drawCooking, which draws none for them.
			if(m_food.category == 9) {//터치 요리
				if(m_chef.status != 301) {//요리 중에는 이동 버튼 동작 안함
					m_cashBtn.checkTouchEvent(event);
				}
			} else {
				m_cashBtn.checkTouchEvent(event);
			}
		} else if (m_status == STATUS_ON_TABLE) {
			m_cashBtn.checkTouchEvent(event);
		}
		return false;
	}
}
