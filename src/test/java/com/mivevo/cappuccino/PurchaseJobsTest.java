package com.mivevo.cappuccino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivevo.cappuccino.status.MyShop;
import com.mivevo.common.QtButton;
import com.mivevo.common.QtList;
import com.mivevo.stubs.GameServer;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The purchase and event jobs in the café: the gold exchange, coco packs and pets bought through
 * the stand-in store, the offer wall, the daily events and the partner reward.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest extends JobsTest {
	/**
	 * m_bTestPays is static and outlives a test, so it is reset after each one and the next test
	 * meets the unpaid store again.
	 */
	@After
	public void storeUnpaid() {
		IabHelper.m_bTestPays = false;
	}

	/** A registered player past the opening and the tutorial, in the café, with these blobs on floor 1. */
	void inCafe(String... blobs) {
		returningPlayer(blobs);
		play();
	}

	MyShop shop() {
		return m_host.m_app.m_myShop;
	}

	/** Taps the list's button with that id, once the list has drawn it in its place. */
	void tapRow(java.util.function.Supplier<Object> list, int id) {
		// A button whose rect still has left 0 has not been placed by the list yet; a tap at its
		// centre then would miss it.
		waitFor(() -> list.get() != null && button((QtList) list.get(), id) != null && button((QtList) list.get(), id).getRect().left > 0);
		android.graphics.Rect rc = button((QtList) list.get(), id).getRect();
		m_host.tap(rc.centerX(), rc.centerY());
	}

	/**
	 * The first button with the id in row order; null when none, which keeps tapRow waiting.
	 */
	static QtButton button(QtList list, int id) {
		for (List<QtList.QtItem> row : list.m_itemList)
			for (QtList.QtItem item : row)
				if (item.m_obj instanceof QtButton && ((QtButton) item.m_obj).getBtnId() == id)
					return (QtButton) item.m_obj;
		return null;
	}

	/** Answers the game's yes/no popup. */
	void answer(boolean yes) {
		m_host.tap(popup(), yes ? "m_submitBtn" : "m_cancelBtn");
	}

	/** The main menu's staff button, then its pet tab. */
	void petTab() {
		m_host.tap(shop(), "m_mainOpenCloseBtn");
		// A few frames for the menu to open before its buttons are tapped.
		m_host.frames(5);
		m_host.tap(shop(), "m_mainCharBtn");
		m_host.frames(5);
		android.graphics.Rect rc = ((QtButton[]) Host.field(shop(), "m_subCharBtn"))[2].getRect();
		m_host.tap(rc.centerX(), rc.centerY());
	}

	Object petList() {
		// Null while the panel is closed, so a wait on it polls instead of failing.
		return shop().m_charCostume == null ? null : Host.field(shop().m_charCostume, "m_qtListPet");
	}

	Object buyGoldList() {
		return shop().m_buyGold == null ? null : Host.field(shop().m_buyGold, "m_qtListGold");
	}

	/** Waits for the store's answer (a popup once the spinner is gone) and gives it. */
	String storeAnswer() {
		waitFor(() -> m_host.spinner() == null && m_host.popup() != null);
		return m_host.popup();
	}

	int coco() {
		return m_host.m_app.m_userMgr.m_userInfo.getGariby();
	}

	/** Job 1: coco for gold and its bonus from the top bar; short of coco, the code says how much. */
	@Test
	public void goldExchangeTradesCocoForGold() {
		inCafe();
		m_host.tap(shop(), "m_goldBtn");
		tapRow(this::buyGoldList, 102);
		// 10 Coco owned and 40 short: this row costs 50.
		assertEquals("You need 40 more Coco. / Buy Coco now?", m_host.popup());
		answer(false);
		assertEquals(10, coco());
		tapRow(this::buyGoldList, 101);
		assertEquals("Exchange 10 Coco for 10,000 gold (+500 bonus)?", m_host.popup());
		answer(true);
		assertEquals(0, coco());
		// 1000 starting gold + 10,000 + the 500 bonus = 11,500.
		assertEquals(11500, m_host.m_app.m_userMgr.m_userInfo.getGold());
		m_host.tap(shop().m_buyGold, "m_goldListCloseBtn");
		// Saved with the next save: leaving the game makes one.
		int saves = m_server.received(1005).size();
		m_host.pause();
		waitFor(() -> m_server.received(1005).size() > saves);
		assertEquals("11500", m_server.m_accounts.get(1).m_data.get("gold"));
		assertEquals("", m_host.m_frameErrors.toString());
	}

	/** Job 2: a coco pack starts a purchase the server numbers; the store answers unpaid and nothing is credited. */
	@Test
	public void cocoPackPurchaseEndsUnpaid() {
		inCafe();
		m_host.tap(shop(), "m_garibyBtn");
		tapRow(this::buyGoldList, 100);
		assertEquals("Buy 20 Coco (+2 bonus) for 0.99?", m_host.popup());
		answer(true);
		assertEquals("Payment canceled or failed. / (Billing unavailable)", storeAnswer());
		assertEquals(10, coco());
		// One record only: the start the server numbered. An unpaid store sends no end.
		assertEquals(1, m_server.m_purchases.size());
		assertEquals("coco_20", m_server.m_purchases.get(0).get("itemCode"));
		assertEquals("1", m_server.m_purchases.get(0).get("transaction_start"));
		assertEquals("", m_host.m_frameErrors.toString());
	}

	/** Job 3: an owned pet starts no purchase; another one goes to the store, which answers unpaid. */
	@Test
	public void petPurchaseEndsUnpaid() {
		inCafe("storageInfo", "<storageInfo><pet><item>1,1,0,0,0,1,0,0,0,1,0,0,</item></pet></storageInfo>");
		petTab();
		tapRow(this::petList, 0);
		// Frames enough for a popup to show if the tap had started a purchase.
		m_host.frames(3);
		assertNull(m_host.popup());
		tapRow(this::petList, 1);
		assertEquals("Buy EXP Kitty for 2.99?", m_host.popup());
		answer(true);
		assertEquals("Payment canceled or failed. / (Billing unavailable)", storeAnswer());
		assertFalse(m_host.m_app.m_userMgr.m_shopMgr.m_petInfoList.get(1).isGot);
		assertEquals("pet1_02", m_server.m_purchases.get(0).get("itemCode"));
		assertEquals(1, m_server.m_purchases.size());
		assertEquals("", m_host.m_frameErrors.toString());
	}

	/** Job 4, in Korean: the free coco button asks the offer wall, which has no offers; no points arrive. */
	@Test
	@Config(qualifiers = "+ko")
	public void freeCocoOfferWallHasNoOffers() {
		inCafe();
		m_host.frames(5);
		// The point sync on entering found no points: nothing was credited or saved for them.
		assertEquals(0, m_server.received(1005).size());
		m_host.tap(shop(), "m_freeCashBtn");
		assertEquals("무료 충전할 수 있는 리스트가 없습니다.", m_host.popup());
		assertNull(m_host.dialog());
		assertEquals(10, coco());
		assertEquals("", m_host.m_frameErrors.toString());
	}

	/** Job 5, in Korean: the EVENT panel shows the server's events; an empty place opens nothing, a banner its page. */
	@Test
	@Config(qualifiers = "+ko")
	public void eventPanelShowsTheServersEvents() {
		inCafe();
		m_host.tap(shop(), "m_eventBtn");
		waitFor(() -> m_host.describe().contains("event panel: [Coffee week, Double tips, ready]"));
		assertTrue(m_server.m_requests.stream().anyMatch(r -> r.m_path.equals("/CAServer/image/event02.png")));
		// The third place has no event: a tap there opens nothing.
		m_host.tap(Cappuccino.SCREEN_WIDTH - 265 + 20, (Cappuccino.SCREEN_HEIGHT - 480) / 2 + 374 + 20);
		m_host.frames(5);
		assertNull(m_host.webPage());
		m_host.tap(Host.field(shop(), "m_event"), "m_event2Btn");
		waitFor(() -> m_host.webPage() != null);
		assertTrue(m_host.webPage(), m_host.webPage().startsWith(m_server.m_imgUrl + "event/event02.jsp?userId=1&nickname=Mina&device="));
		assertEquals("", m_host.m_frameErrors.toString());
	}

	/** Job 6: the partner popup on entering the café gives its lottery deco once, saved with the claim. */
	@Test
	public void partnerRewardIsGivenOnceAndSaved() {
		// Set before entering: the partner popup shows on entering the café.
		m_server.m_partnerPresent = 1;
		inCafe();
		Object event = Host.field(shop(), "m_event11st");
		m_host.tap(event, "m_rewardBtn");
		assertTrue(m_host.popup(), m_host.popup().startsWith("You won "));
		int exp = m_host.m_app.m_userMgr.m_userInfo.getExp();
		m_host.tap(popup(), "m_submitBtn");
		// The reward's place again: the button is gone and nothing more is given.
		android.graphics.Rect rc = ((QtButton) Host.field(event, "m_rewardBtn")).getRect();
		m_host.tap(rc.centerX(), rc.centerY());
		assertNull(m_host.popup());
		assertEquals(exp, m_host.m_app.m_userMgr.m_userInfo.getExp());
		// The claim reaches the server with a save, so it is waited for.
		waitFor(() -> "1".equals(m_server.m_accounts.get(1).m_data.get("partnerClaimed")));
		String storage = new String(m_host.m_app.m_util.base64decoder(m_server.m_accounts.get(1).m_floors.get(1).get("storageInfo").getBytes()));
		assertTrue(storage, storage.matches("(?s).*<deco>\\s*<item>[0-9]+,[0-9]+,1</item>\\s*</deco>.*"));
		m_host.tap(event, "m_closeBtn");
		assertNull(Host.field(shop(), "m_event11st"));

		// A new start on the same server: the saved claim must keep the popup away.
		m_host = new Host(m_server);
		toTitle();
		play();
		m_host.frames(3);
		assertNull(Host.field(shop(), "m_event11st"));
		assertEquals("", m_host.m_frameErrors.toString());
	}

	/** The credit path, the store set to pay: the pack's coco, the receipt to the server, and the pack can be bought again. */
	@Test
	public void paidCocoPackIsCreditedAndCanBeBoughtAgain() {
		inCafe();
		IabHelper.m_bTestPays = true;
		m_host.tap(shop(), "m_garibyBtn");
		for (int i = 1; i <= 2; i++) {
			tapRow(this::buyGoldList, 100);
			answer(true);
			assertEquals("22 Gariby purchase completed.", storeAnswer());
			// Each pack gives 20 + 2 bonus: 32 after one, 54 after two, matching the saved gariby
			// below.
			assertEquals(10 + 22 * i, coco());
			m_host.tap(popup(), "m_submitBtn");
		}
		// A start and an end for each of the two buys; indexes 2 and 3 are the second buy.
		assertEquals(4, m_server.m_purchases.size());
		java.util.Map<String, String> start = m_server.m_purchases.get(2), end = m_server.m_purchases.get(3);
		assertEquals("1", end.get("transaction_end"));
		assertEquals(start.get("transaction_id"), end.get("transaction_id"));
		// The store's receipt carries the started transaction's id as its payload, tying the end
		// to the start.
		assertTrue(end.get("json"), end.get("json").contains("\"developerPayload\":\"" + start.get("transaction_id") + "\""));
		assertTrue(end.get("json"), end.get("json").contains("\"productId\":\"coco_20\""));
		assertFalse(end.get("signature").isEmpty());
		assertEquals("54", m_server.m_accounts.get(1).m_data.get("gariby"));
		assertEquals("", m_host.m_frameErrors.toString());
	}

	/** The credit path for a pet, the store set to pay: the pet is owned, in the café and in the saved storage. */
	@Test
	public void paidPetIsOwnedAndSaved() {
		inCafe();
		IabHelper.m_bTestPays = true;
		petTab();
		tapRow(this::petList, 1);
		answer(true);
		assertEquals("EXP Kitty purchase completed.", storeAnswer());
		m_host.tap(popup(), "m_submitBtn");
		m_host.tap(shop().m_charCostume, "m_subCharCloseBtn");
		waitFor(() -> Host.cafe(shop()).contains("pets: [EXP Kitty lv 1]"));
		String storage = new String(m_host.m_app.m_util.base64decoder(m_server.m_accounts.get(1).m_floors.get(1).get("storageInfo").getBytes()));
		assertTrue(storage, storage.contains("<item>0,1,0,0,1,1,0,0,0,1,0,0,</item>"));
		assertEquals("", m_host.m_frameErrors.toString());
	}
}
