package com.mivevo.cappuccino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivevo.cappuccino.status.MyShop;
import com.mivevo.cappuccino.vo.shop.PetInfo;
import com.mivevo.network.OpCode;
import com.mivevo.stubs.GameServer;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The café jobs after PLAY: the guests, the pets, the welcome back and the saving, with the shop's
 * saved state as the stand-in server gives it back at login.
 */
@RunWith(RobolectricTestRunner.class)
public class CafeJobsTest extends JobsTest {
	/** A registered player who has seen the opening and the tutorial, with these blobs on floor 1. */
	GameServer.Account returningPlayer(String... blobs) {
		newAccount("Mina");
		GameServer.Account a = m_server.m_accounts.get(1);
		a.m_loginCnt = 1;
		a.m_data.put("tutorial", "7");
		for (int i = 0; i < blobs.length; i += 2)
			a.m_floors.get(1).put(blobs[i], new String(m_host.m_app.m_util.base64encoder(blobs[i + 1].getBytes(StandardCharsets.UTF_8))));
		return a;
	}

	MyShop shop() {
		return m_host.m_app.m_myShop;
	}

	String cafe() {
		return Host.cafe(shop());
	}

	/** Job 1: a guest is served the table's one dish, eats and pays; the next finds none and leaves angry. */
	@Test
	public void guestsAreServedAndPayOrLeaveAngry() {
		returningPlayer("foodInfo", "<foodInfo><item>0,0,0,1,0,0,0</item></foodInfo>");
		play();
		assertTrue(cafe(), cafe().contains("tables: [Espresso x1, empty]"));
		assertTrue(cafe(), m_host.until(() -> m_host.m_app.m_userMgr.m_userInfo.getGold() == 1005, 2000));
		assertTrue(cafe(), cafe().contains("tables: [empty, empty]"));
		assertEquals(1, m_host.m_app.m_userMgr.m_userInfo.getExp());
		int popularity = m_host.m_app.m_userMgr.m_userInfo.m_popularity;
		assertTrue(cafe(), m_host.until(() -> m_host.m_app.m_userMgr.m_userInfo.m_popularity < popularity, 2000));
		assertEquals(1005, m_host.m_app.m_userMgr.m_userInfo.getGold());
		assertEquals("", m_host.m_frameErrors.toString());
	}
}
