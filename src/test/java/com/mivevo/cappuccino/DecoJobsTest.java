package com.mivevo.cappuccino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.mivevo.cappuccino.status.MyShop;
import com.mivevo.cappuccino.vo.shop.ChairInfo;
import com.mivevo.common.QtButton;
import com.mivevo.common.QtList;
import com.mivevo.stubs.GameServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The decorating jobs after PLAY: the deco shop and the layout, the lucky bag, expanding the café
 * and the floors, each played with taps on the screens' buttons, the café's tiles and the lists'
 * cells.
 */
@RunWith(RobolectricTestRunner.class)
public class DecoJobsTest extends JobsTest {
	/** A registered player past the tutorial and the mission opening, with these saved fields. */
	GameServer.Account player(String... fields) {
		// A player already past the tutorial and the mission opening; the fields below overwrite
		// its saved data.
		GameServer.Account a = returningPlayer();
		for (int i = 0; i < fields.length; i += 2)
			a.m_data.put(fields[i], fields[i + 1]);
		return a;
	}

	/** A new start of the app, through the title's PLAY. */
	void restart() {
		// A new Host against the same server, so the saved account and layout come back at login.
		m_host = new Host(m_server);
		toTitle();
		play();
	}

	MyShop shop() {
		return m_host.m_app.m_myShop;
	}

	void tap(QtButton btn) {
		Rect rc = btn.getRect();
		m_host.tap(rc.centerX(), rc.centerY());
	}

	/** A point in the upper half of a tile's diamond, which the tile's own button takes. */
	int[] tile(int h, int v) {
		Rect rc = shop().getFloorRc(h, v);
		return new int[] { (int) ((rc.centerX() - MyShop.m_shopBufferX) * shop().m_scrRatio),
				(int) ((rc.centerY() - 10 - MyShop.m_shopBufferY) * shop().m_scrRatio) };
	}

	void tapTile(int h, int v) {
		m_host.tap(tile(h, v)[0], tile(h, v)[1]);
	}

	void dragTo(int h, int v) {
		// The finger goes down and up on the same tile, so the held item ends up there.
		m_host.drag(tile(h, v)[0], tile(h, v)[1], tile(h, v)[0], tile(h, v)[1]);
	}

	/** A button of the main menu, opening the menu first. */
	void menu(String button) {
		// The menu button is tapped only while the menu is closed; a tap on an open menu would
		// close it.
		if (!(Boolean) Host.field(shop(), "m_isMainMenuOpen")) {
			m_host.tap(shop(), "m_mainOpenCloseBtn");
			m_host.frames(10);
		}
		m_host.tap(shop(), button);
		m_host.frames(10);
	}

	Object deco() {
		return shop().m_deco;
	}

	void decoButton(String name) {
		tap((QtButton) Host.field(deco(), name));
	}

	/** The button of a list's cell, as drawn last. */
	static QtButton cell(Object screen, String list, int i) {
		// The first button among the cell's items, or null when the cell has none.
		for (QtList.QtItem item : ((QtList) Host.field(screen, list)).get(i))
			if (item.m_obj instanceof QtButton)
				return (QtButton) item.m_obj;
		return null;
	}

	/** The popup's yes (or OK). */
	void yes() {
		// The button is tapped where it is drawn, the way a player would tap it.
		tap(m_host.m_app.m_popupMgr.m_submitBtn);
		m_host.frames(2);
	}

	long gold() {
		return m_host.m_app.m_userMgr.m_userInfo.getGold();
	}

	List<String> chairs() {
		List<String> chairs = new ArrayList<String>();
		for (ChairInfo c : shop().m_chairList)
			chairs.add(c.name + " " + c.posH + "," + c.posV + "," + c.direction);
		return chairs;
	}

	/** Job 1: buy a stool, place, move and turn it, sell a chair, store the stool and place it again; it is there after a restart. */
	@Test
	public void decorateAndKeepTheLayout() {
		player();
		play();
		menu("m_mainDecoBtn");
		tap(((QtButton[]) Host.field(shop(), "m_subDecoBtn"))[0]);
		// the Cushioned Chair needs level 2
		tap(cell(deco(), "m_qtList", 3));
		assertEquals("Unlocks at level 2.", m_host.popup());
		yes();
		tap(cell(deco(), "m_qtList", 1));
		// 1000 gold less the stool's 100.
		assertEquals(900, gold());
		dragTo(0, 5);
		decoButton("m_placeBtn");
		assertTrue(chairs().toString(), chairs().contains("Wooden Stool 0,5,0"));
		tapTile(0, 5);
		dragTo(0, 4);
		decoButton("m_rotateBtn");
		decoButton("m_placeBtn");
		assertTrue(chairs().toString(), chairs().contains("Wooden Stool 0,4,1"));
		// the stool at 4,2 of the first layout sells for a tenth of its 100 gold
		tapTile(4, 2);
		decoButton("m_sellBtn");
		// 900 plus the tenth of 100.
		assertEquals(910, gold());
		tapTile(0, 4);
		decoButton("m_storeBtn");
		// The stored stool has left the floor; only the two chairs are still standing.
		assertEquals("[Cafe Chair 4,4,2, Cushioned Chair 6,3,3]", chairs().toString());
		decoButton("m_shopBtn");
		decoButton("m_storageTabBtn");
		tap(cell(deco(), "m_qtList", 0));
		dragTo(0, 3);
		decoButton("m_placeBtn");
		// The save count is taken first; the restart comes only once the layout is saved and deco
		// mode has closed, or it would come back without the new layout.
		int saves = m_server.received(1005).size();
		decoButton("m_finishBtn");
		waitFor(() -> m_server.received(1005).size() > saves && shop().m_deco == null);
		restart();
		assertEquals("[Cafe Chair 4,4,2, Cushioned Chair 6,3,3, Wooden Stool 0,3,0]", chairs().toString());
		// The gold from the sale was saved too.
		assertEquals(910, gold());
		assertEquals("", m_host.m_frameErrors.toString());
	}

	/** Job 2: the lucky bag puts a drawn item into the storage (its exp levels the player up); the next costs coco the player lacks. */
	@Test
	public void luckyBagDrawsIntoTheStorage() {
		// 4 coco covers one draw at 3; exp 199 sets up the level-up that the drawn item's exp
		// causes.
		player("gariby", "4", "exp", "199");
		play();
		menu("m_mainDecoBtn");
		tap(((QtButton[]) Host.field(shop(), "m_subDecoBtn"))[0]);
		tap(cell(deco(), "m_qtList", 0));
		assertEquals("Buy this item for 3 Coco?", m_host.popup());
		yes();
		assertTrue(m_host.popup(), m_host.popup().startsWith("You won "));
		// One kind of item is in storage category 0.
		assertEquals(1, shop().m_myStorageData.m_decoStorage[0].m_decoStorageMap.size());
		assertEquals(2, m_host.m_app.m_userMgr.m_userInfo.getLevel());
		assertTrue((Boolean) Host.field(shop(), "m_bLevelUp"));
		// 4 - 3, and 1 for the new level
		assertEquals(2, m_host.m_app.m_userMgr.m_userInfo.getGariby());
		yes();
		tap(cell(deco(), "m_qtList", 0));
		yes();
		// 2 coco against a price of 3: 1 more is needed.
		assertEquals("You need 1 more Coco. / Buy Coco now?", m_host.popup());
		// Refused for coco, the draw adds nothing to storage.
		assertEquals(1, shop().m_myStorageData.m_decoStorage[0].m_decoStorageMap.size());
	}

	/** Job 3: the third size before the second is refused; the next size costs coco below its level and is saved. */
	@Test
	public void expandToTheNextSize() {
		player();
		play();
		menu("m_mainExpandBtn");
		Object expand = Host.field(shop(), "m_expand");
		// The size list is built a few frames after the screen opens.
		waitFor(() -> Host.field(expand, "m_qtListExpand") != null);
		// Cell 2 is the third size; cell 0 the next one.
		tap(cell(expand, "m_qtListExpand", 2));
		assertEquals("Expand to the previous size first.", m_host.popup());
		yes();
		tap(cell(expand, "m_qtListExpand", 0));
		assertEquals("Use 5 Coco? / Expand your cafe?", m_host.popup());
		yes();
		assertEquals(7, shop().m_shopInfo.sizeV);
		// The expansion cost 5 coco, leaving 5.
		assertEquals(5, m_host.m_app.m_userMgr.m_userInfo.getGariby());
		// leaving the app saves
		int saves = m_server.received(1005).size();
		m_host.pause();
		waitFor(() -> m_server.received(1005).size() > saves);
		restart();
		// Both the width and the depth of the new size came back after the restart.
		assertEquals(8 + "x" + 7, shop().m_shopInfo.sizeH + "x" + shop().m_shopInfo.sizeV);
	}

	/** Job 5: First Decoration is refused before its act; a placed chair moved is not it, a stool bought and put down is, and its reward is paid. */
	@Test
	public void firstDecorationIsCompletedByABoughtItemPutDown() {
		// Level 3 with currentMission2 at 0 opens the First Decoration mission.
		player("level", "3", "currentMission2", "0");
		play();
		Object mission = m_host.m_app.m_mission;
		tap(((QtButton[]) Host.field(shop(), "m_missionBtn"))[1]);
		// The mission screen builds its buttons a few frames after it opens.
		waitFor(() -> Host.field(mission, "m_notYetBtn") != null);
		m_host.tap(mission, "m_notYetBtn");
		assertEquals("The goal is not met yet.", m_host.popup());
		yes();
		m_host.tap(mission, "m_backBtn");
		m_host.tap(mission, "m_closeBtn");
		// The mission screen must be shut before the main menu takes a tap.
		waitFor(() -> !(Boolean) Host.field(shop(), "m_bMission"));
		menu("m_mainDecoBtn");
		// Sub button 1 enters decorating without the shop, so a stool already placed can be picked
		// up.
		tap(((QtButton[]) Host.field(shop(), "m_subDecoBtn"))[1]);
		// The stool of the first layout at 4,2, picked up and put back.
		tapTile(4, 2);
		decoButton("m_placeBtn");
		// Moving a chair already placed does not complete the mission.
		assertEquals(0, m_host.m_app.m_userMgr.m_userInfo.m_missionStatus[1]);
		decoButton("m_shopBtn");
		tap(cell(deco(), "m_qtList", 1));
		decoButton("m_placeBtn");
		decoButton("m_finishBtn");
		waitFor(() -> "Mission complete! / Check it now?".equals(m_host.popup()));
		yes();
		waitFor(() -> Host.field(mission, "m_completeBtn") != null);
		m_host.tap(mission, "m_completeBtn");
		assertEquals("Mission complete! / You get 300 gold, 30 exp and 1 Coco.", m_host.popup());
		// 1000 gold less 100 for the stool, plus the 300 reward.
		assertEquals(1000 - 100 + 300, gold());
		assertEquals("", m_host.m_frameErrors.toString());
	}

	void openFloors() {
		menu("m_mainFloorBtn");
		waitFor(() -> shop().m_floor != null && Host.field(shop().m_floor, "m_qtListFloor") != null);
	}

	QtButton floorCell(int floor, int button) {
		// Row floor - 1 of the list; in the cells tapped here, button 1 buys a floor or makes it
		// the default, and button 0 moves there.
		return (QtButton) ((QtList) Host.field(shop().m_floor, "m_qtListFloor")).get(floor - 1).get(button).m_obj;
	}

	/** Job 4: floor 2 is refused below level 15; at 15 it is bought, the café moves there and back, and it becomes the floor a login opens. */
	@Test
	public void buyMoveAndChooseTheDefaultFloor() {
		GameServer.Account a = player("level", "14", "gold", "150000");
		play();
		openFloors();
		tap(floorCell(2, 1));
		assertEquals("The 2nd floor opens at level 15.", m_host.popup());
		// A refused purchase sends no 1010 message to the server.
		assertEquals(0, m_server.received(1010).size());
		// The level is raised on the server; the restart's login reads it.
		a.m_data.put("level", "15");
		restart();
		openFloors();
		tap(floorCell(2, 1));
		assertEquals("Open the 2nd floor for 100000 gold?", m_host.popup());
		yes();
		waitFor(() -> "The 2nd floor is open!".equals(m_host.popup()));
		// 150000 gold less the 100000 for the floor.
		assertEquals(50000, gold());
		yes();
		tap(floorCell(2, 0));
		yes();
		// The café reloads on floor 2; shop() is null while it loads.
		waitFor(() -> m_host.m_app.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP && m_host.m_app.m_userMgr.m_floor == 2 && shop() != null);
		openFloors();
		tap(floorCell(2, 1));
		waitFor(() -> "The 2nd floor is now your default floor.".equals(m_host.popup()));
		yes();
		tap(floorCell(1, 0));
		yes();
		waitFor(() -> m_host.m_app.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP && m_host.m_app.m_userMgr.m_floor == 1 && shop() != null);
		// A new start: the login must open the default floor, 2, not floor 1 where the café was
		// left.
		restart();
		assertEquals(2, m_host.m_app.m_userMgr.m_floor);
		assertEquals(50000, gold());
		assertEquals("", m_host.m_frameErrors.toString());
	}
}
