package com.mivevo.cappuccino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Rect;

import com.mivevo.cappuccino.status.MyShop;
import com.mivevo.cappuccino.vo.shop.ChefInfo;
import com.mivevo.cappuccino.vo.shop.FoodInfo;
import com.mivevo.cappuccino.vo.shop.FoodTableInfo;
import com.mivevo.common.QtButton;
import com.mivevo.common.QtList;
import com.mivevo.stubs.GameServer;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The cooking jobs in the own café: the cookbook, the cooking popup, moving a dish to a table,
 * the dishes spoiled while away and the cooking alarms, tapped as a player does.
 */
@RunWith(RobolectricTestRunner.class)
public class CookingJobsTest extends JobsTest {
	/**
	 * A registered player past the opening, the tutorial and the mission banner, with these
	 * fields and, on floor 1, these blobs (name, XML) as the server gives them at login.
	 */
	GameServer.Account player(String[] fields, String... blobs) {
		// The new account is the one the tests read back as account 1.
		newAccount("Mina");
		GameServer.Account a = m_server.m_accounts.get(1);
		a.m_loginCnt = 1;
		a.m_data.put("tutorial", "7");
		a.m_data.put("missionOpening", "1");
		// The fields come in name and value pairs; an odd count throws on the missing value.
		for (int i = 0; i < fields.length; i += 2)
			a.m_data.put(fields[i], fields[i + 1]);
		// Each blob is stored base64-encoded on floor 1, the form the server hands out at login.
		for (int i = 0; i < blobs.length; i += 2)
			a.m_floors.get(1).put(blobs[i], new String(m_host.m_app.m_util.base64encoder(blobs[i + 1].getBytes(StandardCharsets.UTF_8))));
		return a;
	}

	MyShop shop() {
		return m_host.m_app.m_myShop;
	}

	ChefInfo chef() {
		return shop().m_chefList.get(0);
	}

	String cafe() {
		return Host.cafe(shop());
	}

	int gold() {
		return (int) m_host.m_app.m_userMgr.m_userInfo.getGold();
	}

	int coco() {
		return m_host.m_app.m_userMgr.m_userInfo.getGariby();
	}

	/** The middle of a shop's button (a tip, a bubble) as it shows on the screen. */
	int[] onScreen(Rect rc) {
		// A shop button's rect is in the shop's buffer; the buffer offset, scaled by m_scrRatio,
		// is taken off to get screen pixels.
		return new int[] { rc.centerX() - (int) (MyShop.m_shopBufferX * shop().m_scrRatio), rc.centerY() - (int) (MyShop.m_shopBufferY * shop().m_scrRatio) };
	}

	void tapInShop(Rect rc) {
		m_host.tap(onScreen(rc)[0], onScreen(rc)[1]);
	}

	/** Taps the chef's stove tip once its screen is done opening or closing. */
	void tapChefTip() {
		// Two frames first and twelve after, so the tap never lands while a screen is still
		// opening or closing.
		m_host.frames(2);
		tapInShop(chef().cookBtn.getRect());
		m_host.frames(12);
	}

	/**
	 * Null when no button in the list has that id.
	 */
	QtButton listButton(Object list, int id) {
		for (List<QtList.QtItem> row : ((QtList) list).m_itemList)
			for (QtList.QtItem item : row)
				if (item.m_obj instanceof QtButton && ((QtButton) item.m_obj).getBtnId() == id)
					return (QtButton) item.m_obj;
		// Reached only when no button in the list has the id.
		return null;
	}

	/**
	 * Taps the button with that id in the cookbook's list once the list stands still, scrolling
	 * to it when it is off the page.
	 */
	void tapInCookbook(String list, int id) {
		Object book = shop().m_cookbook;
		// At most three pages are tried; each miss drags the list 150 px to the left.
		for (int i = 0; i < 3; i++) {
			Rect[] rc = new Rect[2];
			// The list has stopped moving once the button's rect is the same on two checks in a
			// row; rc[0] holds the previous check. A list not yet built keeps the wait going.
			waitFor(() -> {
				QtList l = (QtList) Host.field(book, list);
				rc[0] = rc[1];
				rc[1] = l == null ? null : new Rect(listButton(l, id).getRect());
				return rc[1] != null && rc[1].equals(rc[0]);
			});
			// The button is tapped only when its middle lies inside the list's own rect, since a
			// button scrolled off the page still has a rect.
			if (((QtList) Host.field(book, list)).m_rc.contains(rc[1].centerX(), rc[1].centerY())) {
				m_host.tap(rc[1].centerX(), rc[1].centerY());
				return;
			}
			// Drags from x 600 to 450 on one row to bring the next part of the list into view.
			m_host.drag(600, 350, 450, 350);
		}
		throw new AssertionError(list + " " + id + " is not on the screen");
	}

	/** The chef's tip, the coffee book, that recipe: the chef cooks it (when the player can pay). */
	void cookCoffee(int recipe) {
		tapChefTip();
		tapInCookbook("m_bookList", 0);
		tapInCookbook("m_foodList", recipe);
		// Fifteen frames let the cookbook close and the chef start the dish.
		m_host.frames(15);
	}

	/** The cooking popup of the chef or of a table, its button tapped; answered yes when it asks. */
	void popupButton(Rect bubble, String button, boolean yes) {
		tapInShop(bubble);
		m_host.frames(10);
		m_host.tap(shop().m_cookPopup, button);
		// The popup's question is answered only when asked for; otherwise the second tap is left
		// to the caller.
		if (yes)
			m_host.tap(popup(), "m_submitBtn");
		m_host.frames(10);
	}

	/** Taps a food table where FoodMove shows it. */
	void tapTable(int idx) {
		Rect rc = tableOnScreen(idx);
		m_host.tap(rc.centerX(), rc.centerY() + 10);
		m_host.frames(2);
	}

	Rect tableOnScreen(int idx) {
		FoodTableInfo t = shop().m_foodTableList.get(idx);
		com.mivevo.graphics.Bitmap img = m_host.m_app.m_sprite.getImage(m_host.m_app.m_resource, t.res);
		// Tiles are laid out as diamonds: each step of posH or posV moves 60 px right; posV moves
		// 30 down and posH 30 up. With posH 1 and posV 2, x is 180 + 12 + m_shop_startX -
		// m_shopBufferX.
		int x = (t.posH + t.posV) * 60 + 12 + shop().m_shop_startX - MyShop.m_shopBufferX;
		// The image's bottom sits 60 px below the tile's floor line, so its height is taken off.
		int y = shop().m_floorStartY + t.posV * 30 - t.posH * 30 - img.getHeight() + 60 - MyShop.m_shopBufferY;
		float r = shop().m_scrRatio;
		// Buffer pixels times m_scrRatio give the screen rect the finger taps.
		return new Rect((int) (x * r), (int) (y * r), (int) ((x + img.getWidth()) * r), (int) ((y + img.getHeight()) * r));
	}

	/** Job 1: the cocktail book bought for coco after gold falls short, then one of its recipes cooks on a timer. */
	@Test
	public void dishIsStartedFromTheCookbook() {
		player(new String[] { "gold", "60", "gariby", "60" });
		play();
		tapChefTip();
		tapInCookbook("m_bookList", 8);
		m_host.tap(shop().m_cookbook, "m_popGoldBtn");
		// The book costs 500000 gold: 500000 less the 60 the player has is 499940.
		assertEquals("Not enough gold. / You need 499940 more gold.", m_host.popup());
		m_host.tap(popup(), "m_submitBtn");
		// Refusing the gold price leaves the gold and the book as they were.
		assertEquals(60, gold());
		assertEquals(0, m_host.m_app.m_userMgr.m_userInfo.m_cocktailBook);

		// The save count is taken before the purchase, so the wait sees only the save this
		// purchase makes.
		int saves = m_server.received(1005).size();
		m_host.tap(shop().m_cookbook, "m_popCashBtn");
		waitFor(() -> m_server.received(1005).size() > saves && m_host.spinner() == null);
		assertEquals("Purchase complete!", m_host.popup());
		// Coco goes from 60 to 10: the book costs 50 coco.
		assertEquals(10, coco());
		assertEquals("1", m_server.received(1005).get(saves).m_fields.get("dessertBook"));
		m_host.tap(popup(), "m_submitBtn");

		tapInCookbook("m_bookList", 8);
		tapInCookbook("m_foodList", 0);
		m_host.frames(15);
		// Gold goes from 60 to 10: the recipe costs 50 gold.
		assertEquals(10, gold());
		assertEquals(301, chef().status);
		long left = chef().myFood.endTime - m_host.m_app.m_userMgr.getServerTimeMillis();
		// The dish takes 300000 ms (five minutes); some time has passed since it started, so what
		// is left lies in (290000, 300000].
		assertTrue(left > 290000 && left <= 300000);
		// The dish expires one hour (3600000 ms) after it is done.
		assertEquals(chef().myFood.endTime + 3600000, chef().myFood.expiryTime);
		// About 299 s are left, which timeLeft shows as 4 whole minutes, not 5.
		assertTrue(cafe(), cafe().contains("chefs: [Henry cooking Virgin Mojito (4 min left)]"));
		assertEquals("", m_host.m_frameErrors.toString());
	}

	/** Job 2: finished at once for coco, moved by the popup (a taken table refused), sold at once, thrown away. */
	@Test
	public void cookingPopupFinishesMovesSellsAndDiscards() {
		player(new String[] { "gariby", "2" }, "foodInfo", "<foodInfo><item>0,0,0,10,0,0,0</item></foodInfo>");
		play();
		cookCoffee(0);
		assertEquals(990, gold());
		popupButton(chef().cookBtn.getRect(), "m_cashBtn", true);
		// Coco goes from 2 to 1: finishing at once costs 1 coco.
		assertEquals(1, coco());
		assertEquals(302, chef().status);
		// One finished dish raises this recipe's skill to 1.
		assertEquals(1, m_host.m_app.m_userMgr.m_userInfo.m_cookBookInfo[0][0].skillful);

		// the move button, then a tap on the table that has a dish: the dish stays with the chef
		popupButton(chef().cookBtn.getRect(), "m_cashBtn", false);
		assertTrue(cafe(), cafe().contains("screen FoodMove"));
		tapTable(0);
		assertTrue(cafe(), cafe().contains("chefs: [Henry done Espresso]"));
		assertFalse(cafe(), cafe().contains("screen FoodMove"));
		popupButton(chef().cookBtn.getRect(), "m_cashBtn", false);
		tapTable(1);
		// Only a tap on an empty table takes the dish from the chef.
		assertTrue(cafe(), cafe().contains("chefs: [Henry idle]"));
		// The counts are not fixed, since guests may already be eating from the tables.
		assertTrue(cafe(), cafe().matches(".*tables: \\[Espresso x\\d+, Espresso x\\d+\\].*"));

		// sold at once: 5 gold and 1 exp a serving left (guests may pay for theirs meanwhile)
		FoodInfo first = shop().m_foodTableList.get(0).foodInfo;
		// Exp and gold are taken before the sale, to compare against afterwards.
		int exp = m_host.m_app.m_userMgr.m_userInfo.getExp(), gold = gold();
		popupButton(shop().m_foodTableList.get(0).foodBtn.getRect(), "m_cashBtn", true);
		assertNull(shop().m_foodTableList.get(0).foodInfo);
		assertEquals(0, coco());
		assertTrue(first.getQuantity() > 0);
		// At least 5 gold a serving left; at least, because guests paying meanwhile add more.
		assertTrue(gold() >= gold + first.getQuantity() * 5);
		assertTrue(m_host.m_app.m_userMgr.m_userInfo.getExp() >= exp + first.getQuantity());

		// The trash button asks first, so the question is read before it is answered.
		popupButton(shop().m_foodTableList.get(1).foodBtn.getRect(), "m_trashBtn", false);
		assertEquals("Throw this dish away?", m_host.popup());
		m_host.tap(popup(), "m_submitBtn");
		m_host.frames(10);
		assertTrue(cafe(), cafe().contains("tables: [empty, empty]"));
		assertEquals("", m_host.m_frameErrors.toString());
	}

	/** Job 3: a dish still cooking does not come off the tip; done, it is dragged to a table and served. */
	@Test
	public void doneDishIsDraggedToATable() {
		player(new String[] { "gariby", "1" });
		play();
		cookCoffee(0);
		// A drag while the dish is still cooking; the table must stay empty and the chef keep
		// cooking.
		int[] tip = onScreen(chef().cookBtn.getRect());
		Rect table = tableOnScreen(0);
		m_host.drag(tip[0], tip[1], table.centerX(), table.centerY() + 10);
		m_host.frames(2);
		assertTrue(cafe(), cafe().contains("tables: [empty, empty]"));
		assertEquals(301, chef().status);

		// Finished for coco so the dish can be dragged.
		popupButton(chef().cookBtn.getRect(), "m_cashBtn", true);
		m_host.frames(2);
		// the drag above panned the shop
		tip = onScreen(chef().cookBtn.getRect());
		table = tableOnScreen(0);
		m_host.drag(tip[0], tip[1], table.centerX(), table.centerY() + 10);
		m_host.frames(2);
		assertTrue(cafe(), cafe().contains("chefs: [Henry idle]"));
		FoodInfo dish = shop().m_foodTableList.get(0).foodInfo;
		assertEquals("Espresso", dish.name);
		// Waits up to 600 frames for a guest to take a serving.
		assertTrue(cafe(), m_host.until(() -> dish.getQuantity() < 10, 600));
		assertEquals("", m_host.m_frameErrors.toString());
	}

	/** Job 4: a dish done while away is only done; left on past its expiry, it is in the spoiled list. */
	@Test
	public void dishLeftPastItsExpirySpoils() {
		player(new String[0]);
		play();
		cookCoffee(0);

		// After 30 minutes the five-minute dish is done but still within its hour before expiry.
		m_host = m_host.away(30);
		toTitle();
		play();
		m_host.frames(2);
		assertTrue(cafe(), cafe().contains("chefs: [Henry done Espresso]"));
		assertFalse(m_host.describe().toString(), m_host.describe().toString().contains("spoiled"));

		// 120 more minutes make 150 in all, past the dish's 5 minutes plus its 60 before it
		// spoils.
		m_host = m_host.away(120);
		toTitle();
		play();
		m_host.frames(2);
		// The count shown is the dish's renew field: a full dish of 10.
		assertTrue(m_host.describe().toString(), m_host.describe().contains("spoiled while away: [Espresso x10]"));
		assertTrue(cafe(), cafe().contains("screen Spoiled"));
		assertTrue(cafe(), cafe().contains("chefs: [Henry spoiled Espresso]"));
		// The spoiled screen closes from its own close button.
		m_host.tap(Host.field(shop(), "m_spoiled"), "m_closeBtn");
		assertFalse(cafe(), cafe().contains("screen Spoiled"));
		assertEquals("", m_host.m_frameErrors.toString());
	}

	/**
	 * Job 5: with the food notice off a dish sets no alarm; on, it sets the done and spoil alarms,
	 * the done one posts its notification, and logging out cancels them.
	 */
	@Test
	public void cookingSetsAlarmsThatLogoutCancels() {
		// pushNoti 0 starts the player with the food notice off.
		player(new String[] { "pushNoti", "0" });
		// the server's clock an hour ahead of the phone's: the alarms go off at the phone's times
		m_server.m_clockAhead = 3600000;
		play();
		// m_timeDiff is in seconds: the server's hour ahead is 3600.
		assertEquals(3600, m_host.m_app.m_userMgr.m_userInfo.m_timeDiff);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) m_host.m_app.getSystemService(Context.ALARM_SERVICE));
		cookCoffee(0);
		assertEquals(301, chef().status);
		// With the food notice off, cooking sets no alarm.
		assertEquals(0, alarms.getScheduledAlarms().size());

		// the food notice on (setup, push), the dish thrown away and cooked again
		m_host.tap(shop(), "m_setupBtn");
		m_host.frames(10);
		m_host.tap(shop(), "m_pushBtn");
		Object option = Host.field(shop(), "m_optionPopup");
		m_host.frames(2);
		// Only the first row of the option list is used; the break leaves after it, and tapping
		// its drawn button turns the food notice on.
		for (List<QtList.QtItem> row : ((com.mivevo.common.QtVerticalList) Host.field(option, "m_qtListOption")).m_itemList) {
			for (QtList.QtItem item : row)
				if (item.m_obj instanceof QtButton && (Boolean) Host.field(item.m_obj, "m_bDraw"))
					m_host.tap(((QtButton) item.m_obj).getRect().centerX(), ((QtButton) item.m_obj).getRect().centerY());
			break;
		}
		assertEquals(1, m_host.m_app.m_option.m_notiFood);
		m_host.tap(option, "m_closeBtn");
		m_host.frames(15);
		// The dish cooking now is thrown away, so the chef is idle and the next cook sets the
		// alarms.
		popupButton(chef().cookBtn.getRect(), "m_trashBtn", true);
		cookCoffee(0);

		List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
		assertEquals(2, set.size());
		// m_timeDiff is in seconds; times 1000 it gives ms. The alarms go off at the phone's time,
		// server time less this: a dish done at server time T rings at T - 3600000.
		long timeDiff = m_host.m_app.m_userMgr.m_userInfo.m_timeDiff * 1000;
		FoodInfo dish = chef().myFood;
		ShadowAlarmManager.ScheduledAlarm done = null;
		for (ShadowAlarmManager.ScheduledAlarm a : set) {
			if (a.getTriggerAtMs() == dish.endTime - timeDiff)
				done = a;
			else
				assertEquals(dish.expiryTime - 600000 - timeDiff, a.getTriggerAtMs());
		}
		// One of the two must be the done alarm.
		assertNotNull(done);
		alarms.fireAlarm(done);
		// A frame lets the broadcast post its notification.
		m_host.frames(1);
		NotificationManager notis = (NotificationManager) m_host.m_app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(notis).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Your Espresso is ready. Put it on a table!", shadowOf(shown.get(0)).getContentText());
		assertEquals("cooking", shown.get(0).getChannelId());

		m_host.tap(shop(), "m_setupBtn");
		m_host.frames(10);
		m_host.tap(shop(), "m_accountBtn");
		m_host.frames(10);
		m_host.tap(Host.field(shop(), "m_account"), "m_AccountLogoutBtn");
		m_host.frames(10);
		assertEquals(Cappuccino.GAME_STATUS.TITLE, m_host.m_app.m_nGameState);
		// Logging out cancels every alarm and clears the notification it posted.
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals(0, shadowOf(notis).getAllNotifications().size());
		assertEquals("", m_host.m_frameErrors.toString());
	}
}
