package com.mivevo.cappuccino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import com.mivevo.network.OpCode;
import com.mivevo.stubs.GameServer;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account jobs from the title screen, played through the app as the driver plays it: taps on
 * the screens' buttons, the stand-in server on loopback, and what the server received and the
 * screen shows afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends JobsTest {
	void assertOnTitleAs(String shopName, String nickname) {
		assertEquals(Cappuccino.GAME_STATUS.TITLE, m_host.m_app.m_nGameState);
		assertEquals("user: shop " + shopName + ", nickname " + nickname, m_host.describe().get(1));
		assertTrue(m_host.userFile("userinfo.enc").exists());
		assertTrue(m_host.userFile("crc.enc").exists());
	}

	/** Job 1: the alert page, the newest notice and the version check run; the notice shows once. */
	@Test
	public void startUpChecksAlertNoticeAndVersion() {
		waitFor(() -> m_host.webPage() != null);
		// While the notice is open, a tap on NEW GAME under it is not the title's.
		m_host.tap(title(), "m_newgameBtn");
		assertEquals(Cappuccino.GAME_STATUS.TITLE, m_host.m_app.m_nGameState);
		assertTrue(m_server.m_requests.get(0).m_path.endsWith("/CAServer/alert_en.jsp"));
		assertEquals("0", m_server.received(3004).get(0).m_fields.get("userId"));
		assertEquals(m_server.m_notices.get(0).m_content, m_host.webPage());
		assertEquals(0, m_server.received(3008).size());
		toTitle();
		assertEquals("[state: TITLE]", m_host.describe().toString());

		toNickname();
		register("Mina");
		m_host = new Host(m_server);
		waitFor(() -> m_server.received(3008).size() == 2);
		assertEquals(2, m_server.received(3004).size());
		assertNull(m_host.webPage());
		assertEquals("1", m_server.received(3008).get(1).m_fields.get("userId"));
		assertOnTitleAs("Italy No.1", "Mina");
		assertEquals("", m_host.m_frameErrors.toString());
	}

	@After
	public void clearSettings() {
		System.clearProperty("alert");
		System.clearProperty("app.version");
	}

	/** Job 1: the server's alert shows if it is newer than the app (ending the game), not else; an older app is offered the update. */
	@Test
	public void startUpAlertAndUpdateOffer() {
		System.setProperty("alert", "1.0,0,,Nothing new.");
		waitFor(() -> m_host.webPage() != null);
		assertNull(m_host.popup());

		System.setProperty("alert", "2.0,1,,This version is no longer supported.");
		m_host = new Host(m_server);
		waitFor(() -> m_host.popup() != null);
		assertEquals("This version is no longer supported.", m_host.popup());
		m_host.tap(popup(), "m_submitBtn");
		assertTrue(m_host.m_app.isFinishing());

		System.clearProperty("alert");
		System.setProperty("app.version", "2");
		restart();
		waitFor(() -> m_host.popup() != null);
		assertEquals("A new version is available. Update now?", m_host.popup());
		m_host.tap(popup(), "m_submitBtn");
		assertEquals(m_server.m_imgUrl + "download_en.jsp", shadowOf(m_host.m_app).getNextStartedActivity().getDataString());
		assertTrue(m_host.m_app.isFinishing());
	}

	/** Job 2: a new account; an empty nickname gets the code's own message first. */
	@Test
	public void newAccountIsRegisteredAndShownOnTheTitle() {
		toTitle();
		m_host.tap(title(), "m_newgameBtn");
		// Confirm does nothing before the terms are agreed to: no shop name choice comes up.
		m_host.tap(login(), "m_policyConfirmBtn");
		m_host.frames(3);
		assertNull(Host.field(login(), "m_shopname1Btn"));
		m_host.tap(login(), "m_policyCheckBtn");
		m_host.tap(login(), "m_policyConfirmBtn");
		m_host.tap(login(), "m_shopname1Btn");
		waitFor(() -> m_host.describe().contains("edit editShopname: Italy No.1"));
		assertEquals("Italy", m_server.received(1001).get(0).m_fields.get("shopName"));

		m_host.type("editNickname", "");
		m_host.tap(login(), "m_nicknameOkBtn");
		assertEquals("The nickname is too short.", m_host.popup());
		m_host.tap(popup(), "m_submitBtn");
		m_host.frames(1);
		assertTrue(m_host.describe().contains("edit editNickname: "));

		assertNull(register("Mina"));
		Map<String, String> sent = m_server.received(1002).get(0).m_fields;
		assertEquals("1", sent.get("register"));
		assertEquals("Mina", sent.get("nickName"));
		assertEquals("Italy No.1", sent.get("shopName"));
		assertOnTitleAs("Italy No.1", "Mina");
		assertEquals("Mina", m_server.m_accounts.get(1).m_data.get("nickName"));
	}

	/** Job 2: too long a nickname gets the code's message, a taken one the server's answer. */
	@Test
	public void nicknameTooLongOrTakenIsRefused() {
		account(50, "Mina", "Rome No.1");
		toTitle();
		toNickname();
		m_host.type("editNickname", "Seventeen letters");
		m_host.tap(login(), "m_nicknameOkBtn");
		assertEquals("The nickname is too long.", m_host.popup());
		m_host.tap(popup(), "m_submitBtn");
		assertEquals(0, m_server.received(1002).size());

		assertEquals(OpCode.MSG_REGISTERED_NICKNAME_ERROR, register("Mina"));
		assertEquals(Cappuccino.GAME_STATUS.LOGIN, m_host.m_app.m_nGameState);
		assertFalse(m_host.userFile("userinfo.enc").exists());
		assertEquals(1, m_server.m_accounts.size());
	}

	/** Job 3: restore by nickname; an unknown nickname gets the not-found message first. */
	@Test
	public void accountIsRestoredByNickname() {
		account(50, "Oldie", "Rome No.2");
		toTitle();
		m_host.tap(title(), "m_restoreBtn");
		assertTrue(m_host.describe().contains("edit editNickname: "));
		assertFalse(m_host.describe().toString().contains("editShopname"));

		assertEquals(OpCode.MSG_RESTORE_NOT_FOUND, register("Ghost"));
		assertEquals("0", m_server.received(1002).get(0).m_fields.get("register"));
		m_host.tap(popup(), "m_submitBtn");
		assertNull(register("Oldie"));
		assertEquals("Oldie", m_server.received(1002).get(1).m_fields.get("nickName"));
		assertOnTitleAs("Rome No.2", "Oldie");
		assertEquals(1, m_server.m_accounts.size());
	}

	/** Job 4: PLAY logs in and the café opens with the server's data; a deleted account is told so. */
	@Test
	public void playLogsInToTheCafe() {
		newAccount("Mina");
		m_server.m_accounts.get(1).m_data.put("gold", "2500");
		play();
		assertEquals("1", m_server.received(1003).get(0).m_fields.get("userId"));
		m_host.frames(5);
		List<String> seen = m_host.describe();
		assertEquals("state: MYSHOP", seen.get(0));
		assertEquals("user: shop Italy No.1, nickname Mina, level 1, gold 2500, coco 10", seen.get(1));
		assertEquals("", m_host.m_frameErrors.toString());

		m_server.m_accounts.get(1).m_deleted = true;
		m_host = new Host(m_server);
		toTitle();
		m_host.tap(title(), "m_playBtn");
		waitFor(() -> OpCode.MSG_DELETED_USER.equals(m_host.popup()));
		m_host.tap(popup(), "m_submitBtn");
		assertEquals(Cappuccino.GAME_STATUS.TITLE, m_host.m_app.m_nGameState);
	}

	/** Job 5: the account panel deletes the account; with no account, or a non-Facebook logout, nothing happens. */
	@Test
	public void accountPanelDeletesTheAccount() {
		toTitle();
		m_host.tap(title(), "m_dataAdminBtn");
		m_host.tap(title(), "m_AccountDeleteBtn");
		assertNull(m_host.popup());
		m_host.tap(title(), "m_AccountCloseBtn");

		toNickname();
		register("Mina");
		m_host.tap(title(), "m_dataAdminBtn");
		m_host.tap(title(), "m_AccountLogoutBtn");
		assertTrue(m_host.userFile("userinfo.enc").exists());
		m_host.tap(title(), "m_AccountDeleteBtn");
		assertEquals("Delete all your game data? / This cannot be undone.", m_host.popup());
		m_host.tap(popup(), "m_submitBtn");
		waitFor(() -> m_host.m_app.m_nGameState == Cappuccino.GAME_STATUS.LOGIN);
		assertEquals("1", m_server.received(1009).get(0).m_fields.get("userId"));
		assertTrue(m_server.m_accounts.get(1).m_deleted);
		assertFalse(m_host.userFile("userinfo.enc").exists());
		assertFalse(m_host.userFile("crc.enc").exists());

		// The deletion ends on the terms panel; closing it shows the empty title.
		m_host.tap(login(), "m_policyCloseBtn");
		assertEquals("[state: TITLE]", m_host.describe().toString());
	}

	/** Job 6: the quit dialog saves before the exit, pausing saves; Cancel keeps playing. */
	@Test
	public void quitAndPauseSave() {
		newAccount("Mina");
		play();
		m_host.back();
		assertTrue(m_host.describe().contains("dialog: Quit the game?"));
		m_host.dialog(false);
		assertNull(m_host.dialog());
		assertEquals(0, m_server.received(1005).size());

		m_host.pause();
		waitFor(() -> m_server.received(1005).size() == 1);
		assertEquals("1", m_server.received(1005).get(0).m_fields.get("userId"));
		m_host.resume();

		m_host.back();
		try {
			m_host.dialog(true);
			m_host.until(() -> false, 40);
			fail("no exit");
		} catch (Host.Exit e) {
		}
		assertEquals(2, m_server.received(1005).size());
		assertEquals("Mina", m_server.received(1005).get(1).m_fields.get("nickName"));
		assertEquals("1", m_server.received(1005).get(1).m_fields.get("floor"));
	}
}
