package com.mivevo.cappuccino.status;

import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.PopupManager;
import com.mivevo.cappuccino.R;
import com.mivevo.cappuccino.vo.MissionFoodInfo;
import com.mivevo.cappuccino.vo.MissionInfo;
import com.mivevo.cappuccino.vo.shop.FoodInfo;
import com.mivevo.common.IQtButton;
import com.mivevo.common.QtButton;
import com.mivevo.common.QtList;
import com.mivevo.common.QtList.QtItem;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.Bitmap;
import com.mivevo.network.UserInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Mission list: category 0 recipe missions (cook three given dishes), category 1 the cafe guide
 * (one or two steps a level from 3 to 15). The missions are the data file data/mission.xml. A
 * tab per category lists them; a mission's page starts it or, once its goal is met, completes it
 * and pays its reward. The current mission and its progress of each category are in the user
 * info (m_currentMission, m_missionStatus), the completed ones in m_completeMissionList(2).
 */
public class Mission implements IGameScreen, IQtButton {
	Cappuccino m_seafood;
	/** 2: first opening, 1: opened on a level up */
	public int m_nNew;
	public int m_nCursor;
	/** Recipe missions in the order of the data file. */
	List<MissionInfo> m_recipeMissionList = new ArrayList<MissionInfo>();
	/** The cafe guide: the index is the guide id (MissionOpening picks them by index). */
	public List<MissionInfo> m_cafeGuideMissionList = new ArrayList<MissionInfo>();

	static final String MISSION_FILE = "data/mission.xml";
	/** The progress bit of each of the three dishes of a recipe mission. */
	static final int[] FOOD_BITS = {0x100, 0x10, 0x1};

	int m_nStatus;
	int m_nCategory;
	/** The missions the list shows: recipe missions not done yet, or the whole cafe guide. */
	List<MissionInfo> m_shownList = new ArrayList<MissionInfo>();
	/** The mission whose page is open. */
	MissionInfo m_mission;
	PopupManager m_popupMgr;
	float m_popupRatio;
	QtList m_qtListMission;
	QtButton m_closeBtn;
	QtButton[] m_tabBtn = new QtButton[2];
	QtButton m_backBtn;
	QtButton m_startBtn;
	QtButton m_completeBtn;
	QtButton m_notYetBtn;

	public Mission(Cappuccino seafood) {
		m_seafood = seafood;
		// Runs in the constructor, so m_userMgr.m_shopMgr's food lists must already be loaded for
		// the recipe dishes.
		initMissionList();
	}

	/**
	 * Reads the missions; a recipe mission's dishes come from the floor's food catalogue.
	 */
	void initMissionList() {
		m_recipeMissionList = new ArrayList<MissionInfo>();
		m_cafeGuideMissionList = new ArrayList<MissionInfo>();
		try {
			InputStream is = m_seafood.m_util.getInputStream(MISSION_FILE);
			SAXParserFactory.newInstance().newSAXParser().parse(is, new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes atts) {
					int category;
					// Only recipe and guide elements make missions; other elements are skipped.
					if (localName.equals("recipe"))
						category = 0;
					else if (localName.equals("guide"))
						category = 1;
					else
						return;
					MissionInfo mission = new MissionInfo(m_seafood, category);
					// A missing attribute reads as 0.
					mission.m_missionId = getInt(atts, "id");
					mission.m_name = atts.getValue("name");
					mission.m_description = atts.getValue("desc");
					mission.m_level = getInt(atts, "level");
					mission.m_gold = getInt(atts, "gold");
					mission.m_exp = getInt(atts, "exp");
					mission.m_gariby1 = getInt(atts, "gariby");
					mission.m_band = getInt(atts, "band");
					mission.m_goal = getInt(atts, "goal");
					if (category == 0) {
						// The format is "category,index" three times, separated by ";". For
						// example, "2,5;0,1;3,0" makes the third dish item 0 of food list 3. Fewer
						// than three entries throws and stops the parse.
						String[] foods = atts.getValue("food").split(";");
						for (int i = 0; i < 3; i++) {
							String[] f = foods[i].split(",");
							FoodInfo food = m_seafood.m_userMgr.m_shopMgr.m_foodList[Integer.parseInt(f[0])].m_foodInfoList.get(Integer.parseInt(f[1]));
							MissionFoodInfo foodInfo = new MissionFoodInfo();
							foodInfo.m_category = food.category;
							foodInfo.m_id = food.id;
							foodInfo.m_name = food.name;
							foodInfo.m_resName = food.resName;
							mission.m_foodInfo[i] = foodInfo;
						}
						m_recipeMissionList.add(mission);
					} else {
						m_cafeGuideMissionList.add(mission);
					}
				}
			});
			is.close();
		} catch (Exception e) {
			Log.i(Cappuccino.TAG, MISSION_FILE + ": " + e.toString());
		}
	}

	static int getInt(Attributes atts, String name) {
		String value = atts.getValue(name);
		// A non-numeric value throws, which ends the whole parse.
		return value == null ? 0 : Integer.parseInt(value);
	}

	List<MissionInfo> getList(int category) {
		return category == 0 ? m_recipeMissionList : m_cafeGuideMissionList;
	}

	List<String> getCompleteList(int category) {
		UserInfo userInfo = m_seafood.m_userMgr.m_userInfo;
		return category == 0 ? userInfo.m_completeMissionList : userInfo.m_completeMissionList2;
	}

	/**
	 * Returns null for an id not in the file, such as -1 after a mission is completed.
	 */
	MissionInfo getMission(int category, int missionId) {
		for (MissionInfo mission : getList(category)) {
			if (mission.m_missionId == missionId)
				return mission;
		}
		return null;
	}

	boolean isDone(MissionInfo mission) {
		// The complete lists hold ids as strings.
		return getCompleteList(mission.m_missionCategory).contains(String.valueOf(mission.m_missionId));
	}

	/** Opens the list on the recipe tab. */
	@Override
	public boolean Init() {
		return Init(0, false);
	}

	/** Opens the list on the tab of the category. */
	public boolean Init(int category) {
		return Init(category, false);
	}

	/**
	 * With bComplete, opens directly on the page of the category's current mission, where its
	 * complete button is.
	 */
	public boolean Init(int category, boolean bComplete) {
		m_popupRatio = 0;
		m_nStatus = STATUS_POPUP_OPEN;
		m_nCategory = category;
		m_qtListMission = null;
		m_mission = null;
		// Stays null when the category has no current mission, and the list opens instead.
		if (bComplete)
			m_mission = getMission(category, m_seafood.m_userMgr.m_userInfo.m_currentMission[category]);
		return false;
	}

	void Exit() {
		m_seafood.m_myShop.m_bMission = false;
		// the new marks have been seen
		m_nNew = 0;
		m_qtListMission = null;
		m_closeBtn = null;
		m_tabBtn = new QtButton[2];
		m_backBtn = null;
		m_startBtn = null;
		m_completeBtn = null;
		m_notYetBtn = null;
	}

	/**
	 * Category 0 is done when all three ingredient bits (0x100, 0x10, 0x1) are set, category 1
	 * when its status is set.
	 */
	public boolean checkComplete(int category) {
		int status = m_seafood.m_userMgr.m_userInfo.m_missionStatus[category];
		// For the guide, any non-zero status counts as done.
		return category == 0 ? status == 0x111 : status != 0;
	}

	/**
	 * A dish was cooked: sets the bit of each of the current recipe mission's dishes it is, and
	 * raises the shop's mission popup when this completes the mission.
	 */
	public boolean checkComplete(int foodCategory, int foodId) {
		UserInfo userInfo = m_seafood.m_userMgr.m_userInfo;
		MissionInfo mission = getMission(0, userInfo.m_currentMission[0]);
		// With no current recipe mission, or one already complete, no bits change.
		if (mission == null || checkComplete(0))
			return false;
		for (int i = 0; i < 3; i++) {
			// A dish listed twice in the mission sets both of its bits.
			if (mission.m_foodInfo[i].m_category == foodCategory && mission.m_foodInfo[i].m_id == foodId)
				userInfo.m_missionStatus[0] |= FOOD_BITS[i];
		}
		if (!checkComplete(0))
			return false;
		// Cooking may be reported with no shop shown; only the status is kept then.
		if (m_seafood.m_myShop != null)
			m_seafood.m_myShop.m_bMissionPopup = true;
		return true;
	}

	/**
	 * A cafe guide step happened. When it is the current guide mission, not done yet, and the
	 * state it asks for holds (steps 7, 10, 16 and 17 are reported on every change and test a
	 * state; the others are the event itself), the mission is done and the shop's popup raised.
	 */
	public boolean checkCafeGuideComplete(int guideId) {
		UserInfo userInfo = m_seafood.m_userMgr.m_userInfo;
		// Only the current guide mission, while its status is still 0, can complete; later reports
		// are ignored.
		if (userInfo.m_currentMission[1] != guideId || userInfo.m_missionStatus[1] != 0)
			return false;
		MissionInfo mission = getMission(1, guideId);
		MyShop shop = m_seafood.m_myShop;
		boolean bMet;
		switch (guideId) {
		case 7:
			bMet = shop != null && shop.m_chefList != null && shop.m_chefList.size() >= mission.m_goal;
			break;
		case 10:
			bMet = shop != null && shop.m_serverList != null && shop.m_serverList.size() >= mission.m_goal;
			break;
		case 16:
			bMet = m_seafood.m_userMgr.getSocialLevel() >= mission.m_goal;
			break;
		case 17:
			bMet = userInfo.m_specialPoint >= mission.m_goal;
			break;
		default:
			bMet = true;
			break;
		}
		if (!bMet)
			return false;
		userInfo.m_missionStatus[1] = 1;
		if (shop != null)
			shop.m_bMissionPopup2 = true;
		return true;
	}

	/**
	 * The local side of the deleteMissionId list the next save sends after a cookbook upgrade:
	 * those recipe missions are no longer done, so the list shows them again.
	 */
	public void resetMissionIds(int[] ids) {
		for (int id : ids) {
			// Removed by string value, the form the ids are stored in.
			m_seafood.m_userMgr.m_userInfo.m_completeMissionList.remove(String.valueOf(id));
		}
		m_qtListMission = null;
	}

	void startMission(MissionInfo mission) {
		UserInfo userInfo = m_seafood.m_userMgr.m_userInfo;
		// The level check comes before anything changes.
		if (mission.m_level > userInfo.getLevel()) {
			m_seafood.showAlert(m_seafood.m_res.getString(R.string.mission_07, mission.m_level));
			return;
		}
		m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
		// Starting a mission replaces the category's current one and drops its progress.
		userInfo.m_currentMission[mission.m_missionCategory] = mission.m_missionId;
		userInfo.m_missionStatus[mission.m_missionCategory] = 0;
		m_seafood.m_userMgr.update(true, false);
		m_nStatus = STATUS_LIST;
		m_qtListMission = null;
	}

	/**
	 * Pays the reward of the current mission of the page's category, reports it to the next save
	 * and saves.
	 */
	void completeMission() {
		int category = m_mission.m_missionCategory;
		if (!checkComplete(category)) {
			m_seafood.showAlert(m_seafood.m_res.getString(R.string.mission_08));
			return;
		}
		m_seafood.m_sound.PlayEffect(R.raw.mission_complete, false);
		UserInfo userInfo = m_seafood.m_userMgr.m_userInfo;
		m_seafood.m_userMgr.addGold(m_mission.m_gold);
		m_seafood.m_userMgr.addGariby(m_mission.m_gariby1);
		int nLevelUp = m_seafood.m_userMgr.addExpAndCheckLevelUp(m_mission.m_exp);
		// Reported before the local list and the current mission change, and saved after both.
		m_seafood.m_userMgr.setMissionComplete(category, m_mission.m_missionId);
		getCompleteList(category).add(String.valueOf(m_mission.m_missionId));
		// -1 means no current mission; getMission finds none for it.
		userInfo.m_currentMission[category] = -1;
		userInfo.m_missionStatus[category] = 0;
		m_seafood.m_userMgr.update(true, false);
		m_seafood.showAlert(m_seafood.m_res.getString(R.string.mission_09, m_mission.m_gold, m_mission.m_exp, m_mission.m_gariby1));
		if (nLevelUp > 0)
			m_seafood.m_myShop.InitLevelUpPopup();
		m_nStatus = STATUS_LIST;
		m_qtListMission = null;
	}

	@Override
	public boolean onButtonClicked(int nBtnId) {
		switch (nBtnId) {
		case BTN_MISSION_CLOSE:
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
			m_popupRatio = 0;
			m_nStatus = STATUS_POPUP_CLOSE;
			break;
		case BTN_MISSION_TAB:
		case BTN_MISSION_TAB + 1:
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
			// Tab ids 1 and 2 give categories 0 and 1.
			m_nCategory = nBtnId - BTN_MISSION_TAB;
			m_qtListMission = null;
			break;
		case BTN_MISSION_BACK:
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
			m_nStatus = STATUS_LIST;
			break;
		case BTN_MISSION_START:
			startMission(m_mission);
			break;
		case BTN_MISSION_COMPLETE:
			completeMission();
			break;
		default:
			if (nBtnId >= BTN_MISSION_CELL) {
				m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
				// Cell ids are 100 plus the position in m_shownList, which must be the list the
				// cells were built from.
				m_mission = m_shownList.get(nBtnId - BTN_MISSION_CELL);
				m_nStatus = STATUS_MISSION;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean ProcessGame() {
		return false;
	}

	void drawPopupAnimate() {
		boolean bOpen = m_nStatus == STATUS_POPUP_OPEN;
		if (m_popupMgr == null)
			m_popupMgr = PopupManager.getInstance(m_seafood, m_seafood.m_resource);
		Rect rc = new Rect(0, 0, Cappuccino.SCREEN_WIDTH, Cappuccino.SCREEN_HEIGHT);
		Bitmap bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_HIRE_BACK02");
		m_popupRatio = m_popupMgr.drawPopupAnimate(bitmap, m_popupRatio, bOpen,
				PopupManager.POP_FROM_CENTER, rc, m_seafood.m_canvas, 5.0f);
		// opened: the page of the mission asked for, or the list; closed: released
		if (m_popupRatio == 0) {
			if (bOpen)
				m_nStatus = m_mission != null ? STATUS_MISSION : STATUS_LIST;
			else
				Exit();
		}
	}

	/**
	 * Two rows of cells, a column holding the missions at positions 2n and 2n+1 (MissionInfo
	 * draws the odd ones 138 pixels lower).
	 */
	void InitMissionList() {
		int dx = (Cappuccino.SCREEN_WIDTH - 800) / 2;
		int dy = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
		m_qtListMission = new QtList(m_seafood, m_seafood.m_resource);
		m_qtListMission.setLayout(dx + 40, dy + 130, 720, 290, 228, 276, 18);
		m_qtListMission.setFadeColor(QtList.FADE_COLOR_BLUE);

		m_shownList = new ArrayList<MissionInfo>();
		for (MissionInfo mission : getList(m_nCategory)) {
			// Done recipe missions are hidden; the guide always shows every step.
			if (m_nCategory == 1 || !isDone(mission))
				m_shownList.add(mission);
		}
		List<QtItem> column = null;
		for (int i = 0; i < m_shownList.size(); i++) {
			// A new column starts every two missions: 5 missions make 3 columns, the last holding
			// one cell.
			if (i % 2 == 0) {
				column = new ArrayList<QtItem>();
				m_qtListMission.add(column);
			}
			QtButton cellBtn = new QtButton(m_seafood, m_seafood.m_resource, "05SOC_SOC_FRIEND_DATABACK", BTN_MISSION_CELL + i, this);
			// The odd position sits 138 pixels lower, matching MissionInfo's offset.
			column.add(new QtItem(14, 3 + i % 2 * 138, cellBtn));
			column.add(new QtItem(0, 0, m_shownList.get(i), String.valueOf(i)));
		}
	}

	void drawList() {
		int dx = (Cappuccino.SCREEN_WIDTH - 800) / 2;
		int dy = (Cappuccino.SCREEN_HEIGHT - 480) / 2;

		m_seafood.m_sprite.drawCharHireBack02();
		m_seafood.m_graphics.drawBorderedString(dx + 400, dy + 50, m_seafood.m_res.getString(R.string.mission_01), m_seafood.m_canvas,
				Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 26, Align.CENTER);

		if (m_closeBtn == null)
			m_closeBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx + 713, dy + 17), "01MD_MD_00X", BTN_MISSION_CLOSE, this);
		m_closeBtn.draw();

		int[] tabName = {R.string.mission_02, R.string.mission_03};
		for (int i = 0; i < 2; i++) {
			if (m_tabBtn[i] == null)
				m_tabBtn[i] = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx + 40 + i * 170, dy + 66), "03CHA_CHA_TAP_DESEL", BTN_MISSION_TAB + i, this);
			m_tabBtn[i].setImage(m_seafood.m_resource, i == m_nCategory ? "03CHA_CHA_TAP_SEL" : "03CHA_CHA_TAP_DESEL");
			m_tabBtn[i].draw();
			m_seafood.m_graphics.drawBorderedString(dx + 85 + i * 170, dy + 104, m_seafood.m_res.getString(tabName[i]), m_seafood.m_canvas,
					Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 20, Align.CENTER);
		}

		if (m_qtListMission == null)
			InitMissionList();
		m_qtListMission.draw(m_seafood.m_canvas);
		if (m_shownList.size() == 0) {
			m_seafood.m_graphics.drawBorderedString(dx + 400, dy + 270, m_seafood.m_res.getString(R.string.mission_10), m_seafood.m_canvas,
					Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 20, Align.CENTER);
		}
	}

	/**
	 * The mission's page: its name, what to do, the dishes with those cooked marked, the reward,
	 * and the start button, or for the current mission the complete button (grey until the goal
	 * is met).
	 */
	void drawMission() {
		drawList();
		// The list is drawn first, then dimmed under the page.
		m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
		int px = (Cappuccino.SCREEN_WIDTH - 420) / 2;
		int py = (Cappuccino.SCREEN_HEIGHT - 300) / 2;
		UserInfo userInfo = m_seafood.m_userMgr.m_userInfo;
		int category = m_mission.m_missionCategory;

		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "03CHA_CHA_POPUP_BACK", px, py, 0);
		if (m_backBtn == null)
			m_backBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(px + 8, py + 8), "03CHA_CHA_ICON_BACK", BTN_MISSION_BACK, this);
		m_backBtn.draw();
		m_seafood.m_graphics.drawBorderedString(px + 210, py + 40, m_mission.m_name, m_seafood.m_canvas,
				Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 22, Align.CENTER);

		m_seafood.m_paint.setTextSize(18);
		m_seafood.m_paint.setColor(Color.rgb(75, 75, 75));
		m_seafood.m_paint.setTextAlign(Align.LEFT);
		m_seafood.m_paint.setFakeBoldText(false);
		m_seafood.m_graphics.drawString(m_mission.m_description, px + 30, py + 80, 22, 360, m_seafood.m_paint);

		boolean bCurrent = userInfo.m_currentMission[category] == m_mission.m_missionId;
		if (category == 0) {
			m_seafood.m_graphics.drawBorderedString(px + 30, py + 140, m_seafood.m_res.getString(R.string.mission_06), m_seafood.m_canvas,
					Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 18, Align.LEFT);
			for (int i = 0; i < 3; i++) {
				int x = px + 30 + i * 125;
				m_seafood.m_graphics.drawBorderedString(x, py + 165, m_mission.m_foodInfo[i].m_name, m_seafood.m_canvas,
						Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 16, Align.LEFT);
				// Stars only show the current mission's progress; other missions share no status.
				if (bCurrent && (userInfo.m_missionStatus[0] & FOOD_BITS[i]) != 0)
					m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "01MD_MD_MISSION_STAR", x, py + 172, 0);
			}
		} else if (isDone(m_mission)) {
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07QUE_QUE_MISSION_COMPT", px + 135, py + 120, 0);
		}
		m_seafood.m_graphics.drawBorderedString(px + 210, py + 220, m_seafood.m_res.getString(R.string.mission_05,
				m_mission.m_gold, m_mission.m_exp, m_mission.m_gariby1), m_seafood.m_canvas,
				Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 18, Align.CENTER);

		if (bCurrent) {
			if (checkComplete(category)) {
				if (m_completeBtn == null)
					m_completeBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(px + 150, py + 232), "07QUE_QUE_MISSION_COMPTBT", BTN_MISSION_COMPLETE, this);
				m_completeBtn.draw();
			} else {
				if (m_notYetBtn == null)
					m_notYetBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(px + 150, py + 232), "07QUE_QUE_MISSION_COMPTBT_N", BTN_MISSION_COMPLETE, this);
				m_notYetBtn.draw();
			}
		} else if (!isDone(m_mission)) {
			if (m_startBtn == null)
				m_startBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(px + 125, py + 232), "00COM_COM_POPUP_OBACK", BTN_MISSION_START, this);
			m_startBtn.draw(m_seafood.m_res.getString(R.string.mission_04));
		}
	}

	@Override
	public boolean UpdateGame() {
		switch (m_nStatus) {
		case STATUS_POPUP_OPEN:
		case STATUS_POPUP_CLOSE:
			m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
			drawPopupAnimate();
			break;
		case STATUS_LIST:
			m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
			drawList();
			break;
		case STATUS_MISSION:
			m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
			drawMission();
			break;
		}
		return false;
	}

	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		boolean bresult = false;
		if (m_nStatus == STATUS_LIST) {
			// Short-circuit: the first control that takes the touch stops the rest.
			bresult = (m_closeBtn != null && m_closeBtn.checkTouchEvent(event))
					|| (m_tabBtn[0] != null && m_tabBtn[0].checkTouchEvent(event))
					|| (m_tabBtn[1] != null && m_tabBtn[1].checkTouchEvent(event))
					|| (m_qtListMission != null && m_qtListMission.checkTouchEvent(event));
		} else if (m_nStatus == STATUS_MISSION) {
			boolean bCurrent = m_seafood.m_userMgr.m_userInfo.m_currentMission[m_mission.m_missionCategory] == m_mission.m_missionId;
			if (m_backBtn != null && m_backBtn.checkTouchEvent(event)) {
				bresult = true;
			} else if (bCurrent) {
				// Only the button that is drawn gets the touch.
				bresult = checkComplete(m_mission.m_missionCategory) ? m_completeBtn != null && m_completeBtn.checkTouchEvent(event)
						: m_notYetBtn != null && m_notYetBtn.checkTouchEvent(event);
			} else if (!isDone(m_mission) && m_startBtn != null) {
				bresult = m_startBtn.checkTouchEvent(event);
			}
		}
		return bresult;
	}

	static final int STATUS_POPUP_OPEN = 0;
	static final int STATUS_LIST = 1;
	static final int STATUS_MISSION = 2;
	static final int STATUS_POPUP_CLOSE = 3;

	static final int BTN_MISSION_CLOSE = 0;
	static final int BTN_MISSION_TAB = 1;	// 1 recipes, 2 cafe guide
	static final int BTN_MISSION_BACK = 3;
	static final int BTN_MISSION_START = 4;
	static final int BTN_MISSION_COMPLETE = 5;
	static final int BTN_MISSION_CELL = 100;	// + position in the list
}
