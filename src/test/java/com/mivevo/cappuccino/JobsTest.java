package com.mivevo.cappuccino;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivevo.stubs.GameServer;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Before;

/**
 * The flows the job tests share, played through the app as the driver plays it: taps on the
 * screens' buttons, the stand-in server on loopback.
 */
public abstract class JobsTest {
	Host m_host;
	GameServer m_server;

	@Before
	public void start() {
		m_host = new Host();
		m_server = m_host.m_server;
	}

	Object title() {
		return m_host.m_app.m_title;
	}

	Object login() {
		return m_host.m_app.m_login;
	}

	Object popup() {
		return m_host.m_app.m_popupMgr;
	}

	void waitFor(java.util.function.BooleanSupplier done) {
		assertTrue(m_host.describe().toString(), m_host.until(done, 60));
	}

	/** Start-up until the version check has answered, closing the notice if it shows. */
	void toTitle() {
		// The server keeps every request it ever got, so only a count above the one taken now is
		// this start's version check; after a restart against the same server the old checks would
		// otherwise pass the wait at once.
		int checks = m_server.received(3008).size();
		waitFor(() -> m_host.webPage() != null || m_server.received(3008).size() > checks);
		// The notice page can come up before the check answers; it is closed so the title screen
		// takes the next taps.
		if (m_host.webPage() != null)
			m_host.tap(com.mivevo.cappuccino.status.WebViewPopup.getInstance(m_host.m_app), "m_closeBtn");
		// The spinner must be gone too, or the first tap on the title could land while it still
		// covers the screen.
		waitFor(() -> m_server.received(3008).size() > checks && m_host.spinner() == null);
	}

	/** NEW GAME, the terms, the shop name from the phone's address, up to the nickname panel. */
	void toNickname() {
		m_host.tap(title(), "m_newgameBtn");
		m_host.tap(login(), "m_policyCheckBtn");
		m_host.tap(login(), "m_policyConfirmBtn");
		m_host.tap(login(), "m_shopname1Btn");
		waitFor(() -> m_host.describe().toString().contains("No.1"));
	}

	/** Types the nickname, taps OK and yes; returns the popup shown after the server answered. */
	String register(String nickname) {
		// Same counting as in toTitle: only a registration request (1002) sent after this point
		// ends the wait.
		int sent = m_server.received(1002).size();
		m_host.type("editNickname", nickname);
		m_host.tap(login(), "m_nicknameOkBtn");
		m_host.tap(popup(), "m_submitBtn");
		waitFor(() -> m_server.received(1002).size() > sent && m_host.spinner() == null);
		// One more frame so a popup raised by the server's answer is shown before it is read.
		m_host.frames(1);
		return m_host.popup();
	}

	void newAccount(String nickname) {
		toTitle();
		toNickname();
		assertNull(register(nickname));
	}

	/** A registered player past the opening, the tutorial and the mission opening, with these blobs on floor 1. */
	GameServer.Account returningPlayer(String... blobs) {
		newAccount("Mina");
		GameServer.Account a = m_server.m_accounts.get(1);
		a.m_loginCnt = 1;
		a.m_data.put("tutorial", "7");
		a.m_data.put("missionOpening", "1");
		// Blobs come in pairs, name then XML; an odd count fails on the missing XML. Each is kept
		// as base64 of its UTF-8 bytes, as the server stores a floor blob.
		for (int i = 0; i < blobs.length; i += 2)
			a.m_floors.get(1).put(blobs[i], new String(m_host.m_app.m_util.base64encoder(blobs[i + 1].getBytes(StandardCharsets.UTF_8))));
		return a;
	}

	/** A new start of the app against the same server, up to the title. */
	void restart() {
		// The new host shares the server, so accounts and received requests carry over to the new
		// start.
		m_host = new Host(m_server);
		toTitle();
	}

	void play() {
		m_host.tap(title(), "m_playBtn");
		waitFor(() -> m_host.m_app.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP);
	}

	GameServer.Account account(int userId, String nickname, String shopName) {
		GameServer.Account a = new GameServer.Account();
		a.m_userId = userId;
		a.m_data.put("nickName", nickname);
		a.m_data.put("shopName", shopName);
		a.m_data.put("level", "3");
		// Floor 1 gets an empty map so blob puts and saves for this account find it.
		a.m_floors.put(1, new HashMap<String, String>());
		m_server.m_accounts.put(userId, a);
		return a;
	}

}
