package com.mivevo.cappuccino;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.Rect;

import com.mivevo.cappuccino.status.MyShop;
import com.mivevo.common.QtButton;
import com.mivevo.common.QtList;
import com.mivevo.network.UserInfo;
import com.mivevo.stubs.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tutorial, the missions, the VIP guest's quiz and the news quiz, played through the app as the
 * driver plays it, each with one mistake the game checks for.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestJobsTest extends JobsTest {
	/** A registered player at this level who has seen the opening and the tutorial, with these blobs on floor 1. */
	GameServer.Account returningPlayer(int level, String... blobs) {
		newAccount("Mina");
		GameServer.Account a = m_server.m_accounts.get(1);
		a.m_loginCnt = 1;
		a.m_data.put("tutorial", "7");
		a.m_data.put("missionOpening", "1");
		a.m_data.put("level", "" + level);
		for (int i = 0; i < blobs.length; i += 2)
			a.m_floors.get(1).put(blobs[i], new String(m_host.m_app.m_util.base64encoder(blobs[i + 1].getBytes(StandardCharsets.UTF_8))));
		return a;
	}

	MyShop shop() {
		return m_host.m_app.m_myShop;
	}

	UserInfo user() {
		return m_host.m_app.m_userMgr.m_userInfo;
	}

	Object mission() {
		return m_host.m_app.m_mission;
	}

	String seen() {
		return String.join("\n", m_host.describe());
	}

	/** The fields of the last save the server received. */
	Map<String, String> lastSave() {
		List<GameServer.Request> saves = m_server.received(1005);
		// The latest save's fields; earlier saves are ignored.
		return saves.get(saves.size() - 1).m_fields;
	}

	/** The popup's yes (or OK), and the frames of its closing. */
	void ok() {
		m_host.tap(popup(), "m_submitBtn");
		m_host.frames(3);
	}

	/** Taps the middle of a button once it is there (20 frames at most). */
	void tap(Supplier<QtButton> button) {
		// At most 20 frames; the failure message shows what the player saw.
		assertTrue(seen(), m_host.until(() -> button.get() != null, 20));
		Rect rc = button.get().getRect();
		m_host.tap(rc.centerX(), rc.centerY());
	}

	/**
	 * Taps a list's button with this id once the list has drawn it, scrolling it into view first by
	 * short swipes: the list flings on after the finger, so a swipe of half the list ran it to an end.
	 */
	void tapList(Supplier<Object> list, int id) {
		// Looked up again on each call, since the list's rows and rects change as it scrolls.
		Supplier<QtButton> button = () -> {
			QtList l = (QtList) list.get();
			for (int i = 0; l != null && i < l.m_itemList.size(); i++)
				for (QtList.QtItem item : l.m_itemList.get(i))
					if (item.m_obj instanceof QtButton && ((QtButton) item.m_obj).getBtnId() == id)
						return (QtButton) item.m_obj;
			return null;
		};
		assertTrue(seen(), m_host.until(() -> button.get() != null, 20));
		// One frame so the list places its rects before they are measured.
		m_host.frames(1);
		Rect view = ((QtList) list.get()).m_rc;
		// At most three swipes; the assert after fails if the button is still out of view.
		for (int i = 0; i < 3 && !view.contains(button.get().getRect().centerX(), button.get().getRect().centerY()); i++) {
			// Clamped to 75 pixels each way: a button 200 to the right gives a 150-pixel swipe
			// leftward, from centre +75 to centre -75.
			int dx = Math.max(-75, Math.min(75, button.get().getRect().centerX() - view.centerX()));
			m_host.drag(view.centerX() + dx, view.centerY(), view.centerX() - dx, view.centerY());
			// Frames for the fling to settle before the button's place is measured again.
			m_host.frames(20);
		}
		assertTrue(seen(), view.contains(button.get().getRect().centerX(), button.get().getRect().centerY()));
		tap(button);
	}

	/** Taps a button of the café, which MyShop gives the touches shifted by the shop's scroll. */
	void tapInShop(Supplier<QtButton> button) {
		// right > 0 waits for the button to be placed.
		assertTrue(seen(), m_host.until(() -> button.get() != null && button.get().getRect().right > 0, 20));
		Rect rc = button.get().getRect();
		// MyShop adds the scroll to touches, so the tap is moved back by buffer times scale to
		// land on the button's rect.
		m_host.tap(rc.centerX() - MyShop.m_shopBufferX * shop().m_scrRatio, rc.centerY() - MyShop.m_shopBufferY * shop().m_scrRatio);
	}

	/** Opens the main menu unless it is open. */
	void mainMenu() {
		// The button toggles the menu: a tap while it is open would close it.
		if (!(Boolean) Host.field(shop(), "m_isMainMenuOpen")) {
			tap(() -> (QtButton) Host.field(shop(), "m_mainOpenCloseBtn"));
			m_host.frames(10);
		}
	}

	/** The main menu's quest button, then its sub button i (0 missions, 1 news quiz). */
	void quest(int i) {
		mainMenu();
		tap(() -> (QtButton) Host.field(shop(), "m_mainQuestBtn"));
		m_host.frames(10);
		tap(() -> ((QtButton[]) Host.field(shop(), "m_subQuestBtn"))[i]);
		m_host.frames(15);
	}

	/** The main menu's expand button, then the tier, confirmed. */
	void expand(int tier) {
		mainMenu();
		tap(() -> (QtButton) Host.field(shop(), "m_mainExpandBtn"));
		m_host.frames(15);
		tapList(() -> Host.field(Host.field(shop(), "m_expand"), "m_qtListExpand"), 100 + tier);
		ok();
		m_host.frames(15);
	}

	/** Cooks a dish at the only chef and finishes it at once for a Coco; with bThrow, throws it away after. */
	void cook(int book, int recipe, boolean bThrow) {
		tapInShop(() -> shop().m_chefList.get(0).cookBtn);
		m_host.frames(10);
		tapList(() -> Host.field(shop().m_cookbook, "m_bookList"), book);
		m_host.frames(10);
		tapList(() -> Host.field(shop().m_cookbook, "m_foodList"), recipe);
		m_host.frames(10);
		tapInShop(() -> shop().m_chefList.get(0).cookBtn);
		m_host.frames(10);
		m_host.tap(shop().m_cookPopup, "m_cashBtn");
		ok();
		m_host.frames(5);
		if (bThrow) {
			tapInShop(() -> shop().m_chefList.get(0).cookBtn);
			m_host.frames(10);
			m_host.tap(shop().m_cookPopup, "m_trashBtn");
			ok();
			m_host.frames(5);
		}
	}

	/** Job 1: a guest served completes chapter 2 and its reward is paid; the grey button before pays nothing. */
	@Test
	public void tutorialChapterIsCompletedByServingAGuest() {
		// Tutorial set back to 1 so chapter 2 is the open one.
		returningPlayer(1, "foodInfo", "<foodInfo><item>0,0,0,1,0,0,0</item></foodInfo>").m_data.put("tutorial", "1");
		play();
		tap(() -> (QtButton) Host.field(shop(), "m_tutorialBtn"));
		m_host.frames(15);
		assertTrue(seen(), seen().contains("tutorial: chapter 2 Serve a guest, page 2/2, complete button grey"));
		// The complete button is grey while no guest was served: a tap on it pays nothing.
		int dx = (Cappuccino.SCREEN_WIDTH - 800) / 2, dy = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
		m_host.tap(dx + 656 + 60, dy + 347 + 30);
		assertEquals(1000, user().getGold());
		assertEquals(1, user().m_tutorial);
		m_host.tap(m_host.m_app.m_tutorial, "m_closeBtn");

		// Up to 2000 frames for a guest to come in and be served.
		assertTrue(seen(), m_host.until(() -> "Tutorial goal complete! / Open the tutorial?".equals(m_host.popup()), 2000));
		assertTrue(seen(), seen().contains("guests: [eating"));
		ok();
		m_host.frames(15);
		assertTrue(seen(), seen().contains("tutorial: chapter 2 Serve a guest, page 2/2, complete button"));
		m_host.tap(m_host.m_app.m_tutorial, "m_completeBtn");
		// 1000 + the chapter's 200 gold; Coco 10 + 1.
		assertEquals(1200, user().getGold());
		assertEquals(11, user().getGariby());
		assertEquals(50, user().getExp());
		assertTrue(seen(), seen().contains("tutorial: chapter 3 Place a table and a chair, page 1/2"));
		assertEquals("", m_host.m_frameErrors.toString());
	}

	/** Job 2: a recipe mission is started, refused before its dishes are cooked, then cooked, completed and paid. */
	@Test
	public void recipeMissionIsCookedCompletedAndPaid() {
		returningPlayer(5);
		play();
		quest(0);
		assertTrue(seen(), seen().contains("missions: Recipes tab: [Coffee and Croissant (lv 1), Bakery Basket (lv 3), Morning Drinks (lv 5), Coffee Break (lv 6, locked)"));
		tapList(() -> Host.field(mission(), "m_qtListMission"), 102);
		m_host.tap(mission(), "m_startBtn");
		// Index 0 holds the recipe mission, index 1 the guide mission.
		assertEquals(2, user().m_currentMission[0]);
		waitFor(() -> "2".equals(lastSave().get("currentMission")));

		// Completing before the three dishes are cooked is refused.
		tapList(() -> Host.field(mission(), "m_qtListMission"), 102);
		m_host.tap(mission(), "m_notYetBtn");
		assertEquals("The goal is not met yet.", m_host.popup());
		assertEquals(1000, user().getGold());
		ok();
		m_host.tap(mission(), "m_backBtn");
		m_host.tap(mission(), "m_closeBtn");
		m_host.frames(15);

		// The first two dishes are thrown away after cooking; they still count toward the mission,
		// 2 of 3.
		cook(0, 0, true);
		cook(0, 1, true);
		assertTrue(seen(), seen().contains("hud: recipe mission Morning Drinks 2/3"));
		cook(1, 0, false);
		waitFor(() -> "Mission complete! / Check it now?".equals(m_host.popup()));
		ok();
		m_host.frames(15);
		assertTrue(seen(), seen().contains("Dishes: Espresso (cooked), Americano (cooked), Orange Juice (cooked). Reward 500 gold, 50 exp, 1 Coco; complete button"));
		m_host.tap(mission(), "m_completeBtn");
		assertEquals("Mission complete! / You get 500 gold, 50 exp and 1 Coco.", m_host.popup());
		// 1000 gold less the three dishes (10, 20, 20), 10 Coco less three instant finishes
		assertEquals(1450, user().getGold());
		// 10 Coco less three finishes plus the 1 Coco reward: 8.
		assertEquals(8, user().getGariby());
		assertEquals(50, user().getExp());
		waitFor(() -> "2".equals(lastSave().get("completeMission")));
		assertEquals("-1", lastSave().get("currentMission"));
		assertTrue(seen(), seen().contains("missions: Recipes tab: [Coffee and Croissant (lv 1), Bakery Basket (lv 3), Coffee Break (lv 6, locked)"));
		assertEquals("", m_host.m_frameErrors.toString());
	}

	/** Job 2: after the banner, a locked guide mission is refused; Room to Grow completes when the cafe reaches 9 x 7. */
	@Test
	public void cafeGuideMissionCompletesWhenItsGoalIsMet() {
		GameServer.Account a = returningPlayer(4);
		// Opening not seen, so the banner and the guide list come after entering.
		a.m_data.put("missionOpening", "0");
		a.m_data.put("gold", "5000");
		play();
		// the banner after the tutorial: the social guide page, then the start banner, then the guide list
		waitFor(() -> m_host.webPage() != null);
		m_host.tap(com.mivevo.cappuccino.status.WebViewPopup.getInstance(m_host.m_app), "m_closeBtn");
		m_host.tap(shop().m_missionOpening, "m_nextBtn");
		m_host.frames(15);
		assertTrue(seen(), seen().contains("missions: Cafe Guide tab: [First Decoration (lv 3), Room to Grow (lv 4), Another Table (lv 5, locked)"));

		// A guide mission above the player's level cannot be started.
		tapList(() -> Host.field(mission(), "m_qtListMission"), 102);
		m_host.tap(mission(), "m_startBtn");
		assertEquals("Opens at level 5.", m_host.popup());
		assertEquals(-1, user().m_currentMission[1]);
		ok();
		m_host.tap(mission(), "m_backBtn");

		tapList(() -> Host.field(mission(), "m_qtListMission"), 101);
		m_host.tap(mission(), "m_startBtn");
		m_host.tap(mission(), "m_closeBtn");
		m_host.frames(15);
		expand(0);
		// 8 x 7 is not the goal yet
		assertEquals(0, user().m_missionStatus[1]);
		expand(1);
		waitFor(() -> "Mission complete! / Check it now?".equals(m_host.popup()));
		ok();
		m_host.frames(15);
		m_host.tap(mission(), "m_completeBtn");
		assertEquals("Mission complete! / You get 500 gold, 50 exp and 1 Coco.", m_host.popup());
		// 5000 less the two expansions, 1000 and 2000, plus the 500 reward: 2500.
		assertEquals(5000 - 1000 - 2000 + 500, user().getGold());
		waitFor(() -> "1".equals(lastSave().get("completeMission2")));
		assertTrue(seen(), seen().contains("Room to Grow (lv 4, done)"));
		assertEquals("", m_host.m_frameErrors.toString());
	}

	/** Job 3: the VIP guest's quiz answered wrong pays nothing and is reported; the next login's is answered right and pays. */
	@Test
	public void vipGuestsQuizPaysTheRightAnswer() {
		returningPlayer(5);
		play();
		assertTrue(seen(), m_host.until(() -> Quests.vipBubble(shop()) != null, 400));
		Point p = Quests.vipBubble(shop());
		m_host.tap(p.x, p.y);
		m_host.frames(15);
		assertTrue(seen(), seen().contains("vip quiz: What tops a cappuccino? [1 Milk foam | 2 Ice | 3 Cream cheese]"));
		// a wrong answer
		m_host.tap(shop().m_vipQuiz, "m_answer2Btn");
		assertEquals("Wrong answer.", m_host.popup());
		assertEquals(1000, user().getGold());
		assertNull(shop().m_vipQuiz);
		// The quiz answered is saved, even when wrong, and the guest is no longer the VIP.
		waitFor(() -> "101".equals(lastSave().get("vipQuizID")));
		assertFalse(shop().m_guestList.get(0).isQuizVIP);

		// A new start: the next login's VIP guest asks the next quiz.
		m_host = new Host(m_server);
		toTitle();
		play();
		assertTrue(seen(), m_host.until(() -> Quests.vipBubble(shop()) != null, 400));
		p = Quests.vipBubble(shop());
		m_host.tap(p.x, p.y);
		m_host.frames(15);
		assertTrue(seen(), seen().contains("vip quiz: Which of these has no coffee in it?"));
		m_host.tap(shop().m_vipQuiz, "m_answer2Btn");
		assertEquals("Correct! You get 300 gold.", m_host.popup());
		// 1000 + 300; the answer also gives 30 exp.
		assertEquals(1300, user().getGold());
		assertEquals(30, user().getExp());
		waitFor(() -> "102".equals(lastSave().get("vipQuizID")));
		assertEquals("", m_host.m_frameErrors.toString());
	}

	/** Job 4: quest 602 lists the server's quizzes; a wrong answer is reported without pay, a right one pays. */
	@Test
	public void newsQuizReportsResultsAndPaysTheRightAnswer() {
		returningPlayer(1);
		play();
		quest(1);
		assertTrue(seen(), seen().contains("quizzes: [Which country does espresso come from? (50 gold, 2 left), What is a cafe latte made with? (80 gold, 1 left), Which bean makes most of the world's coffee? (100 gold, 0 left)]"));
		// a tap beside the list, before any quiz was opened, is nobody's
		PrintStream err = System.err;
		ByteArrayOutputStream caught = new ByteArrayOutputStream();
		// Anything the touch handling prints to System.err is caught; the finally puts System.err
		// back even if the tap throws.
		System.setErr(new PrintStream(caught, true));
		try {
			m_host.tap(Cappuccino.SCREEN_WIDTH / 2, Cappuccino.SCREEN_HEIGHT - 20);
		} finally {
			System.setErr(err);
		}
		assertEquals("", caught.toString());

		tapList(() -> Host.field(shop().m_quiz, "m_qtListQuiz"), 100);
		m_host.frames(2);
		m_host.tap(shop().m_quiz, "m_answer3Btn");
		assertEquals("Wrong answer.", m_host.popup());
		waitFor(() -> m_server.answered(1, 1) != null);
		assertArrayEquals(new int[] { 1, 1, 2 }, m_server.answered(1, 1));
		ok();
		m_host.frames(2);
		// The answered quiz leaves the list, so id 100 is now the latte question.
		assertTrue(seen(), seen().contains("quizzes: [What is a cafe latte made with? (80 gold, 1 left)"));
		assertEquals(1000, user().getGold());

		tapList(() -> Host.field(shop().m_quiz, "m_qtListQuiz"), 100);
		m_host.frames(2);
		m_host.tap(shop().m_quiz, "m_answer2Btn");
		assertEquals("Correct! You get 80 gold.", m_host.popup());
		// The gold is waited for, not read at once.
		waitFor(() -> user().getGold() == 1080);
		assertArrayEquals(new int[] { 1, 2, 1 }, m_server.answered(1, 2));
		assertEquals("", m_host.m_frameErrors.toString());
	}
}
