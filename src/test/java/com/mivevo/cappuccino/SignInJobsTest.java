package com.mivevo.cappuccino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;

import com.google.android.gcm.GCMRegistrar;
import com.mivevo.cappuccino.status.WebViewPopup;
import com.mivevo.common.QtButton;
import com.mivevo.common.QtList;
import com.mivevo.common.QtVerticalList;
import com.mivevo.network.NoticeInfo;
import com.mivevo.network.OpCode;
import com.mivevo.stubs.GameServer;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sign-in, settings, push and help jobs, played through the app as the driver plays it: taps
 * on the screens' buttons, the Facebook user named by the stand-in's setting, the stand-in server on
 * loopback, and what the server received and the screen shows afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest extends JobsTest {
	@After
	public void signOut() {
		System.clearProperty("facebook.user");
	}

	Object shop() {
		return m_host.m_app.m_myShop;
	}

	/** PLAY, then the first visit's opening and tutorial closed when they show. */
	void toCafe() {
		m_host.tap(title(), "m_playBtn");
		waitFor(() -> m_host.m_app.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP);
		// A few frames of the café pass before m_bOpening is read.
		m_host.frames(2);
		// The opening shows on the first visit only. Closing it brings up the tutorial, which is
		// closed in turn.
		if ((Boolean) Host.field(shop(), "m_bOpening")) {
			m_host.tap(Host.field(shop(), "m_opening"), "m_nextBtn");
			m_host.tap(m_host.m_app.m_tutorial, "m_closeBtn");
			waitFor(() -> !(Boolean) Host.field(shop(), "m_bTutorial"));
		}
	}

	/** Opens the setup menu and taps one of its buttons. */
	void setup(String button) {
		// Taps only while the menu is closed, so a second call does not tap the setup button
		// again.
		if (!(Boolean) Host.field(shop(), "m_bSetupOpen"))
			m_host.tap(shop(), "m_setupBtn");
		// The buttons are tapped only once the menu's animation has ended.
		waitFor(() -> !(Boolean) Host.field(shop(), "m_isSetupAnimate"));
		m_host.tap(shop(), button);
		m_host.frames(10);
	}

	/**
	 * Taps the button drawn in a row of a screen's list, once the list has drawn it in its place (a
	 * row's button sits at 0,0 until the list's first draw moves it into the list).
	 */
	void tapRow(Object screen, String list, int row) {
		waitFor(() -> rowButton(screen, list, row) != null);
		Rect rc = rowButton(screen, list, row).getRect();
		m_host.tap(rc.centerX(), rc.centerY());
	}

	QtButton rowButton(Object screen, String list, int row) {
		QtVerticalList l = (QtVerticalList) Host.field(screen, list);
		// A button counts only when it is drawn and its centre lies inside the list's rect. Before
		// the first draw it sits at 0,0, outside.
		if (l != null)
			for (QtList.QtItem item : l.get(row))
				if (item.m_obj instanceof QtButton && ((QtButton) item.m_obj).getDraw()
						&& l.m_rc.contains(((QtButton) item.m_obj).getRect().centerX(), ((QtButton) item.m_obj).getRect().centerY()))
					return (QtButton) item.m_obj;
		return null;
	}

	/** The account panel's (or popup's) Facebook button with the given user, until the server answered. */
	void facebook(Object screen, String user, int opCode) {
		System.setProperty("facebook.user", user);
		// The count is taken before the tap, so the wait looks for a new request. No spinner means
		// the answer has been handled.
		int sent = m_server.received(opCode).size();
		m_host.tap(screen, "m_AccountFacebookBtn");
		waitFor(() -> m_server.received(opCode).size() > sent && m_host.spinner() == null);
		m_host.frames(2);
	}

	GameServer.Account linked(int userId, String nickname, String shopName, String facebookId) {
		GameServer.Account a = account(userId, nickname, shopName);
		a.m_data.put("facebookId", facebookId);
		return a;
	}

	File facebookFile() {
		return new File(m_host.m_app.m_util.getFacebookDirectoryPath() + "userinfo.enc");
	}

	/** Job 1: the title's Facebook sign-in gets a linked account back; an unknown user gets the code's message. */
	@Test
	public void titleFacebookSignInGetsTheLinkedAccountBack() {
		linked(50, "Oldie", "Rome No.2", "100001");
		toTitle();
		m_host.tap(title(), "m_dataAdminBtn");
		// The user is given as id, name and gender, optionally followed by a friend as id:name.
		facebook(title(), "100009,Ghost,male", 1008);
		assertEquals(OpCode.MSG_FACEBOOK_ID_NOT_FOUND_ERROR, m_host.popup());
		// A refused sign-in leaves no Facebook file behind.
		assertFalse(facebookFile().exists());
		m_host.tap(popup(), "m_submitBtn");

		facebook(title(), "100001,Mina Rossi,female,100002:Luca Bianchi", 1008);
		// Index 1 is the second 1008 request; the first was the unknown user's.
		assertEquals("100001", m_server.received(1008).get(1).m_fields.get("facebookId"));
		assertEquals("[state: TITLE, user: shop Rome No.2, nickname Oldie]", m_host.describe().toString());
		// A linked account has account level 2. Before linking, the popup test sees 1.
		assertEquals(2, m_host.m_app.m_userMgr.m_nAccountLevel);
		assertTrue(facebookFile().exists());

		// Logging out of the Facebook account removes its local files: the title offers NEW GAME again.
		m_host.tap(title(), "m_dataAdminBtn");
		m_host.tap(title(), "m_AccountLogoutBtn");
		// The logout removes the Facebook file at once and returns the title to NEW GAME.
		assertFalse(facebookFile().exists());
		assertEquals("[state: TITLE]", m_host.describe().toString());
		assertEquals("", m_host.m_frameErrors.toString());
	}

	/** Job 1: a deleted account of the server's own neighbours (Paolo, linked to Facebook) is told so at the title's sign-in. */
	@Test
	public void deletedNeighbourAccountIsToldSo() {
		GameServer.Account paolo = m_server.m_neighbours.get(9002);
		paolo.m_data.put("facebookId", "100005");
		paolo.m_deleted = true;
		toTitle();
		m_host.tap(title(), "m_dataAdminBtn");
		facebook(title(), "100005,Paolo Bruno,male", 1008);
		assertEquals(OpCode.MSG_DELETED_USER, m_host.popup());
		assertFalse(facebookFile().exists());
	}

	/** Job 2: the account popup links to Facebook (not to an id another account has), logs out and deletes. */
	@Test
	public void accountPopupLinksLogsOutAndDeletes() {
		linked(50, "Oldie", "Rome No.2", "100001");
		newAccount("Mina");
		toCafe();
		setup("m_accountBtn");
		Object account = Host.field(shop(), "m_account");
		facebook(account, "100001,Mina Rossi,female", 1007);
		// 100001 already belongs to account 50, so linking is refused and the account level stays
		// 1.
		assertEquals(OpCode.MSG_REGISTERED_FACEBOOK_ERROR, m_host.popup());
		assertEquals(1, m_host.m_app.m_userMgr.m_nAccountLevel);
		m_host.tap(popup(), "m_submitBtn");

		facebook(account, "100002,Mina Rossi,female", 1007);
		assertEquals("Connected to Facebook.", m_host.popup());
		assertEquals(2, m_host.m_app.m_userMgr.m_nAccountLevel);
		assertEquals("100002", m_server.m_accounts.get(1).m_data.get("facebookId"));
		assertTrue(facebookFile().exists());
		// After linking, the Facebook file exists and the plain user file is gone.
		assertFalse(m_host.userFile("userinfo.enc").exists());
		m_host.tap(popup(), "m_submitBtn");

		// Log out: the game is saved, the Facebook files go, the title offers NEW GAME.
		int saves = m_server.received(1005).size();
		m_host.tap(account, "m_AccountLogoutBtn");
		toTitle();
		assertEquals(saves + 1, m_server.received(1005).size());
		assertFalse(facebookFile().exists());
		assertEquals("[state: TITLE]", m_host.describe().toString());

		// Back in with the title's Facebook sign-in, then delete: the server's account and the files go.
		m_host.tap(title(), "m_dataAdminBtn");
		facebook(title(), "100002,Mina Rossi,female", 1008);
		toCafe();
		setup("m_accountBtn");
		m_host.tap(Host.field(shop(), "m_account"), "m_AccountDeleteBtn");
		m_host.tap(popup(), "m_submitBtn");
		waitFor(() -> m_host.m_app.m_nGameState == Cappuccino.GAME_STATUS.TITLE && m_host.spinner() == null);
		// The delete request carries the account's userId, 1.
		assertEquals("1", m_server.received(1009).get(0).m_fields.get("userId"));
		assertTrue(m_server.m_accounts.get(1).m_deleted);
		assertFalse(facebookFile().exists());
		// With the account deleted, the title has no PLAY button.
		assertNull(Host.field(title(), "m_playBtn"));
	}

	/** Job 3: sound and push toggles are kept across a restart, the push ones sent with 3009; a tap off the toggle changes nothing. */
	@Test
	public void settingsAreKeptAcrossARestart() {
		newAccount("Mina");
		toCafe();
		setup("m_soundBtn");
		Object option = m_host.m_app.m_myShop.m_optionPopup;
		// Item 1 of row 0 is the music toggle. The tap 100 px to its left must change nothing.
		Rect rc = ((QtButton) ((QtVerticalList) Host.field(option, "m_qtListOption")).get(0).get(1).m_obj).getRect();
		m_host.tap(rc.left - 100, rc.centerY());
		assertTrue(m_host.describe().contains("sound: music on, effects on"));
		tapRow(option, "m_qtListOption", 0);
		assertTrue(m_host.describe().contains("sound: music off, effects on"));
		m_host.tap(option, "m_closeBtn");

		setup("m_pushBtn");
		tapRow(option, "m_qtListOption", 1);
		waitFor(() -> m_server.received(3009).size() == 1);
		Map<String, String> sent = m_server.received(3009).get(0).m_fields;
		// Tapping row 1 turns off only pushNoti2: userId 1, then 1, 0, 1.
		assertEquals("[1, 1, 0, 1]", "[" + sent.get("userId") + ", " + sent.get("pushNoti") + ", " + sent.get("pushNoti2") + ", " + sent.get("pushNoti3") + "]");
		m_host.tap(option, "m_closeBtn");

		// A new Host on the same server acts as a restart. The settings must come back from what
		// was kept.
		m_host = new Host(m_server);
		toTitle();
		assertEquals(0, m_host.m_app.m_option.m_notiFriend);
		toCafe();
		setup("m_soundBtn");
		assertTrue(m_host.describe().contains("sound: music off, effects on"));
		m_host.tap(m_host.m_app.m_myShop.m_optionPopup, "m_closeBtn");
		setup("m_pushBtn");
		assertTrue(m_host.describe().contains("push: food on, friends off, notes on"));
	}

	/** Job 4: the registration id the push service gave goes with register and, after a restart, with login; a push message is shown, not taken for the id. */
	@Test
	public void pushRegistrationIdIsSentAtLogin() {
		newAccount("Mina");
		String id = GCMRegistrar.getRegistrationId(m_host.m_app);
		assertFalse(id.isEmpty());
		assertEquals(id, m_server.received(1002).get(0).m_fields.get("deviceToken"));

		// A push message arrives as this broadcast's "message" extra. It becomes a toast, and the
		// device token stays the registration id.
		m_host.m_app.sendBroadcast(new Intent("com.mivevo.cappuccino.DISPLAY_MESSAGE").putExtra("message", "Your pasta is ready."));
		m_host.frames(1);
		assertTrue(m_host.describe().contains("toast: Your pasta is ready."));
		assertEquals(id, m_host.m_app.m_deviceToken);

		m_host = new Host(m_server);
		// The token survives the restart and goes with the first login (1003).
		assertEquals(id, m_host.m_app.m_deviceToken);
		toTitle();
		toCafe();
		assertEquals(id, m_server.received(1003).get(0).m_fields.get("deviceToken"));
	}

	/** Job 5: the help centre with no notices says so; then the notice list, a notice and the pages. */
	@Test
	public void helpCentreShowsNoticesAndPages() {
		// With no notices, the first help row answers with a popup instead of a list.
		m_server.m_notices.clear();
		newAccount("Mina");
		toCafe();
		setup("m_helpBtn");
		Object help = m_host.m_app.m_myShop.m_help;
		tapRow(help, "m_qtListHelp", 0);
		waitFor(() -> m_host.popup() != null);
		assertEquals("There are no notices.", m_host.popup());
		m_host.tap(popup(), "m_submitBtn");

		NoticeInfo n = new NoticeInfo();
		n.m_noticeId = 2;
		n.m_subject = "Summer menu";
		n.m_content = "<html><body>Ice cream is back.</body></html>";
		n.m_credate = "2024-06-01 10:00";
		m_server.m_notices.add(n);
		tapRow(help, "m_qtListHelp", 0);
		waitFor(() -> m_host.describe().contains("notices: Summer menu (2024-06-01 10:00)"));
		tapRow(help, "m_qtListNotice", 0);
		waitFor(() -> m_host.webPage() != null);
		assertEquals(n.m_content, m_host.webPage());
		m_host.tap(WebViewPopup.getInstance(m_host.m_app), "m_closeBtn");
		m_host.tap(help, "m_helpBackBtn");

		// Help rows 1 to 3 open these pages, each under the server's image URL.
		String[] pages = { "cs_en.jsp", "conditions_en_new.html", "faq_en.html" };
		for (int i = 0; i < pages.length; i++) {
			tapRow(help, "m_qtListHelp", i + 1);
			waitFor(() -> m_host.webPage() != null);
			assertEquals(m_server.m_imgUrl + pages[i], m_host.webPage());
			m_host.tap(WebViewPopup.getInstance(m_host.m_app), "m_closeBtn");
		}
	}
}
