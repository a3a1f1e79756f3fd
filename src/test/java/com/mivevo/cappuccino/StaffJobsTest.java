package com.mivevo.cappuccino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.mivevo.cappuccino.status.MyShop;
import com.mivevo.cappuccino.vo.shop.ChefInfo;
import com.mivevo.common.QtButton;
import com.mivevo.common.QtList;
import com.mivevo.stubs.GameServer;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The staff jobs after PLAY: the costume shop and storage, hiring (a chef placed through the deco
 * mode) and dismissing, the name tags and the pets, played with taps on the CHARACTER screen's
 * buttons and cells, the café's tiles and the characters' tags.
 */
@RunWith(RobolectricTestRunner.class)
public class StaffJobsTest extends JobsTest {
	/** A registered player past the tutorial and the mission opening, level 12, with these saved fields. */
	GameServer.Account player(String... fields) {
		newAccount("Mina");
		GameServer.Account a = m_server.m_accounts.get(1);
		a.m_loginCnt = 1;
		a.m_data.put("tutorial", "7");
		a.m_data.put("missionOpening", "1");
		a.m_data.put("level", "12");
		// Fields come in name and value pairs, put after the defaults so a pair can override the
		// level; an odd count throws on the last name.
		for (int i = 0; i < fields.length; i += 2)
			a.m_data.put(fields[i], fields[i + 1]);
		return a;
	}

	@After
	public void signOut() {
		// Job 2 sets the signed-in Facebook user as a system property, and clearing it keeps the
		// next test from starting signed in.
		System.clearProperty("facebook.user");
	}

	MyShop shop() {
		return m_host.m_app.m_myShop;
	}

	Object costume() {
		return shop().m_charCostume;
	}

	long gold() {
		return m_host.m_app.m_userMgr.m_userInfo.getGold();
	}

	String seen() {
		return m_host.describe().toString();
	}

	void tap(QtButton btn) {
		Rect rc = btn.getRect();
		m_host.tap(rc.centerX(), rc.centerY());
	}

	/** The main menu's CHARACTER, then its chefs (0), waiters (1) or pets (2). */
	void staff(int sub) {
		// The main menu toggles, so it is tapped only while closed; a tap while it is open would
		// close it before CHARACTER can be reached.
		if (!(Boolean) Host.field(shop(), "m_isMainMenuOpen")) {
			m_host.tap(shop(), "m_mainOpenCloseBtn");
			m_host.frames(10);
		}
		m_host.tap(shop(), "m_mainCharBtn");
		m_host.frames(10);
		tap(((QtButton[]) Host.field(shop(), "m_subCharBtn"))[sub]);
		m_host.frames(20);
	}

	/** The button of a list's cell (a costume list holds two cells a row), as drawn last. */
	static QtButton cell(QtList list, int row, int slot) {
		int n = 0;
		// Only buttons count toward the slot, so the worn mark and badges in the same row are
		// skipped; a slot past the row's buttons gives null.
		for (QtList.QtItem item : list.get(row))
			if (item.m_obj instanceof QtButton && n++ == slot)
				return (QtButton) item.m_obj;
		return null;
	}

	QtList list(String name) {
		return (QtList) Host.field(costume(), name);
	}

	/** The costume list open (the shop's or the storage's) of a category. */
	QtList costumes(boolean storage, int cat) {
		return ((QtList[]) Host.field(costume(), storage ? "m_qtListStorage" : "m_qtListCharShop"))[cat];
	}

	/** A costume cell, then its popup's button: 0 buy or sell, 1 equip, 2 close. */
	void costume(boolean storage, int cat, int cell, int button) {
		// Cells run two a row, so cell 5 is row 2, slot 1.
		tap(cell(costumes(storage, cat), cell / 2, cell % 2));
		m_host.frames(10);
		tap(((QtButton[]) Host.field(costume(), "m_cosPopupBtn"))[button]);
		m_host.frames(3);
	}

	void yes() {
		tap(m_host.m_app.m_popupMgr.m_submitBtn);
		m_host.frames(2);
	}

	void no() {
		tap((QtButton) Host.field(m_host.m_app.m_popupMgr, "m_cancelBtn"));
		m_host.frames(2);
	}

	void close() {
		m_host.tap(costume(), "m_subCharCloseBtn");
		m_host.frames(30);
	}

	/** Job 1: the chef's caps for gold and coco (one too dear), equipped from the storage and sold; the waiter's; both drawn so in the café. */
	@Test
	public void dressTheChefAndTheWaiter() {
		player("gold", "1000");
		play();
		staff(0);
		tap(cell(list("m_qtListChef"), 0, 0));
		costume(false, 0, 1, 0);
		// 1000 - 300 for the Chef Hat.
		assertEquals(700, gold());
		costume(false, 0, 2, 0);
		assertTrue(seen(), seen().contains("costume shop: Henry, cap [No Cap free, Chef Hat 300 gold x1, Tall Toque 600 gold (worn)"));
		// After the Tall Toque, 700 - 600 leaves 100 gold, so this cap costs 1500.
		costume(false, 0, 4, 0);
		assertEquals("You need 1400 more gold. / Buy gold now?", m_host.popup());
		no();
		// Declining the purchase leaves the item popup open; its button 2 closes it.
		tap(((QtButton[]) Host.field(costume(), "m_cosPopupBtn"))[2]);
		m_host.frames(3);
		costume(false, 0, 5, 0);
		assertEquals("Buy this item for 5 Coco?", m_host.popup());
		yes();
		// 5 coco are left after the 5 coco cap, and the waiter's 5 coco item below spends the
		// rest.
		assertEquals(5, m_host.m_app.m_userMgr.m_userInfo.getGariby());
		m_host.tap(costume(), "m_subCharStorageBtn");
		m_host.frames(5);
		assertTrue(seen(), seen().contains("costume storage: Henry, cap [No Cap free, Baker Cap sells 250 (worn), Chef Hat sells 30 x1, Tall Toque sells 60 x1]"));
		costume(true, 0, 2, 1);
		// Equipping moved the Chef Hat to cell 1, so cell 2 now holds the Tall Toque: 100 + 60 =
		// 160.
		costume(true, 0, 2, 0);
		assertEquals(160, gold());
		assertTrue(seen(), seen().contains("costume storage: Henry, cap [No Cap free, Chef Hat sells 30 (worn), Baker Cap sells 250 x1]"));
		m_host.tap(costume(), "m_subCharBackBtn");
		m_host.frames(5);
		m_host.tap(costume(), "m_subCharWaiterBtn");
		m_host.frames(5);
		tap(cell(list("m_qtListWaiter"), 0, 0));
		m_host.frames(5);
		costume(false, 0, 5, 0);
		yes();
		close();
		assertTrue(seen(), seen().contains("staff: chefs [Henry [Chef Hat]], waiters [Amy [Straw Hat]]"));
		assertEquals(0, m_host.m_app.m_userMgr.m_userInfo.getGariby());
	}

	/** The app leaves the front (which saves), then a new start of it, through PLAY. */
	void restartAfterPause() {
		// Saves are counted before the pause, and the new host is built only once a later save has
		// arrived, so it loads what the pause saved.
		int saves = m_server.received(1005).size();
		m_host.pause();
		waitFor(() -> m_server.received(1005).size() > saves);
		m_host = new Host(m_server);
		toTitle();
		play();
	}

	/** A point in the upper half of a tile's diamond. */
	int[] tile(int h, int v) {
		Rect rc = shop().getFloorRc(h, v);
		// The floor rectangle is in the shop buffer's coordinates: the buffer offset is taken off
		// and the result scaled to the screen, and 10 pixels up keeps the point in the tile's
		// upper half.
		return new int[] { (int) ((rc.centerX() - MyShop.m_shopBufferX) * shop().m_scrRatio),
				(int) ((rc.centerY() - 10 - MyShop.m_shopBufferY) * shop().m_scrRatio) };
	}

	/**
	 * Job 2: a chef hired by the computer (an empty name refused) is carried with his stove to a
	 * tile and turned in the deco mode, then hired there; a Facebook friend is hired as a waiter
	 * (the signed-in user with no friends yet refused) under the friend's name; the first waiter
	 * is dismissed; all of it is there after a restart, the waiter still the friend.
	 */
	@Test
	public void hireAChefAndAWaiterAndDismissOne() {
		player("gold", "1000");
		play();
		staff(0);
		tap(cell(list("m_qtListChef"), 1, 0));
		m_host.frames(30);
		Object hire = shop().m_charCostume.m_charHire;
		m_host.tap(hire, "m_selectTypeComputerBtn");
		m_host.type("editName", "");
		m_host.tap(hire, "m_charHireGoldBtn");
		assertEquals("Please enter a name.", m_host.popup());
		yes();
		m_host.tap(hire, "m_charHireBoyBtn");
		m_host.type("editName", "Marco");
		m_host.tap(hire, "m_charHireGoldBtn");
		m_host.frames(5);
		assertTrue(seen(), seen().contains("deco: holding chef Marco"));
		// A drag that starts and ends on the tile puts the held chef there.
		m_host.drag(tile(2, 1)[0], tile(2, 1)[1], tile(2, 1)[0], tile(2, 1)[1]);
		m_host.tap(shop().m_deco, "m_rotateBtn");
		// Counted before placing, so the wait below sees the save the placement makes.
		int saves = m_server.received(1005).size();
		m_host.tap(shop().m_deco, "m_placeBtn");
		waitFor(() -> shop().m_deco == null && m_server.received(1005).size() > saves);
		assertEquals(700, gold());
		ChefInfo marco = shop().m_chefList.get(1);
		assertEquals("Marco 2,1,1 stove 2,2", marco.name + " " + marco.posH + "," + marco.posV + "," + marco.direction + " stove "
				+ marco.cookingTable.posH + "," + marco.cookingTable.posV);

		staff(1);
		tap(cell(list("m_qtListWaiter"), 1, 0));
		m_host.frames(30);
		hire = shop().m_charCostume.m_charHire;
		// The property is read as id, name and sex, then friends as id:name; with no friends the
		// hire is refused.
		System.setProperty("facebook.user", "100001,Mina Rossi,female");
		m_host.tap(hire, "m_selectTypeFacebookBtn");
		waitFor(() -> m_host.popup() != null);
		assertEquals("You have no Facebook friends to hire.", m_host.popup());
		yes();
		m_host.tap(hire, "m_friendListCloseBtn");
		System.setProperty("facebook.user", "100001,Mina Rossi,female,100002:Sara Neri");
		m_host.tap(hire, "m_selectTypeFacebookBtn");
		tap(cell((QtList) Host.field(hire, "m_qtListFriend"), 0, 0));
		assertTrue(seen(), seen().contains("edit editFacebookName: Sara Neri"));
		m_host.tap(hire, "m_charHireGoldBtn");
		// 700 - 200 for the waiter.
		assertEquals(500, gold());
		m_host.tap(costume(), "m_subCharEditBtn");
		tap(cell(list("m_qtListWaiter"), 0, 1));
		assertEquals("Dismiss Amy?", m_host.popup());
		yes();
		close();
		assertTrue(seen(), seen().contains("staff: chefs [Henry, Marco], waiters [Sara Neri]"));

		restartAfterPause();
		marco = shop().m_chefList.get(1);
		assertEquals("Marco 2,1,1", marco.name + " " + marco.posH + "," + marco.posV + "," + marco.direction);
		assertEquals(1, shop().m_serverList.size());
		m_host.tapStaff(false, 0);
		assertTrue(seen(), seen().contains("name tag: Sara Neri, Facebook friend 100002"));
		assertEquals(500, gold());
	}

	/**
	 * Job 3: a tap on the chef shows his name tag and plays his voice; a tap on the waiter then
	 * shows hers; a tap on her again while it shows only closes it.
	 */
	@Test
	public void nameTagsWithTheirVoices() {
		player();
		play();
		m_host.tapStaff(true, 0);
		String tag = seen();
		assertTrue(tag, tag.contains("name tag: Henry, sound: chef_m_ok"));
		m_host.tapStaff(false, 0);
		tag = seen();
		assertTrue(tag, tag.contains("name tag: Amy, sound: waiter_w_"));
		m_host.tapStaff(false, 0);
		// Closing the tag takes frames; up to 20 are run until the profile is gone.
		assertTrue(m_host.until(() -> shop().m_charProfile == null, 20));
		tag = seen();
		assertTrue(tag, !tag.contains("name tag") && !tag.contains("sound: waiter_"));
	}

	/** Job 4: the pet tab lists the owned pet and the others with their prices; a tap on the owned one buys nothing; its popup while it cools down. */
	@Test
	public void thePetTabAndThePetPopup() {
		GameServer.Account a = player();
		a.m_floors.get(1).put("storageInfo", new String(m_host.m_app.m_util.base64encoder(
				"<storageInfo><pet><item>1,1,0,0,0,1,0,0,0,1,0,0,</item></pet></storageInfo>".getBytes(StandardCharsets.UTF_8))));
		play();
		staff(2);
		assertTrue(seen(), seen().contains("staff screen: pets [Gold Puppy level 1, 500 gold a day, EXP Kitty (not owned), 50 exp a day, 2.99 USD, "
				+ "Coco Bunny (not owned), 1 coco a day, 4.99 USD]"));
		tap(cell(list("m_qtListPet"), 0, 0));
		assertNull(m_host.popup());
		close();
		m_host.tapPet(0);
		// The first tap and its yes leave the pet cooling down, which the second tap's popup
		// shows.
		yes();
		m_host.tapPet(0);
		assertTrue(seen(), seen().contains("pet popup: Gold Puppy, next reward in 23 h 59 m, 1 star, exp 1000/5000"));
	}

	/** Two chefs dismissed in one visit: the list drops each at once, so the same row then holds the next one. */
	@Test
	public void twoChefsAreDismissedInOneVisit() {
		GameServer.Account a = player();
		play();
		String deco = m_host.m_app.m_userMgr.getDefaultDeco();
		String henry = deco.substring(deco.indexOf("<cookInfo>"), deco.indexOf("</cookList>"));
		// Two renamed copies of Henry's cookInfo are saved into the floor's decoInfo, and the
		// restart loads them.
		deco = deco.replace("</cookList>", henry.replace("Henry", "Marco") + henry.replace("Henry", "Luca") + "</cookList>");
		a.m_floors.get(1).put("decoInfo", new String(m_host.m_app.m_util.base64encoder(deco.getBytes(StandardCharsets.UTF_8))));
		restart();
		play();
		staff(0);
		for (String name : new String[] { "Marco", "Luca" }) {
			m_host.tap(costume(), "m_subCharEditBtn");
			// Both times this is row 1, slot 1: dismissing Marco drops him from the list, so Luca
			// takes his cell.
			tap(cell(list("m_qtListChef"), 1, 1));
			assertEquals("Dismiss " + name + "?", m_host.popup());
			yes();
			// The list is rebuilt after each dismissal, so the next tap waits for edit mode to end
			// and the new list to exist.
			waitFor(() -> !(Boolean) Host.field(costume(), "m_isChefEditMode") && list("m_qtListChef") != null);
		}
		close();
		assertTrue(seen(), seen().contains("staff: chefs [Henry], "));
	}

	/** The stove bought for a chef is the one his café shows after a restart. */
	@Test
	public void aNewStoveIsKeptAfterARestart() {
		player("gold", "1000");
		play();
		staff(0);
		tap(cell(list("m_qtListChef"), 0, 0));
		m_host.frames(5);
		// Menu button 3 opens category 3, the chef's stove.
		tap(((QtButton[]) Host.field(costume(), "m_shopMenuBtn"))[3]);
		m_host.frames(5);
		costume(false, 3, 1, 0);
		close();
		assertTrue(seen(), seen().contains("staff: chefs [Henry [Small Oven]]"));

		restartAfterPause();
		m_host.frames(2);
		assertTrue(seen(), seen().contains("staff: chefs [Henry [Small Oven]]"));
		// 1000 - 500 for the Small Oven, kept across the restart.
		assertEquals(500, gold());
	}
}
