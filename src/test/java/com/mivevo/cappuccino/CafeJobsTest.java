package com.mivevo.cappuccino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivevo.cappuccino.status.MyShop;
import com.mivevo.cappuccino.vo.shop.CharInfo;
import com.mivevo.cappuccino.vo.shop.PetInfo;
import com.mivevo.network.OpCode;
import com.mivevo.stubs.GameServer;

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

	/** A waiter sent to a table whose last portion is gone when she gets there waits again, and so does her guest. */
	@Test
	public void aWaiterReachingAnEmptiedTableWaitsAgain() {
		returningPlayer("foodInfo", "<foodInfo><item>1,0,0,5,0,0,0</item></foodInfo>");
		play();
		CharInfo amy = shop().m_serverList.get(0);
		assertTrue(cafe(), m_host.until(() -> amy.status == 202, 2000));
		CharInfo guest = shop().m_guestList.get(amy.myWorkIdx);
		shop().m_foodTableList.get(amy.myObjIdx).foodInfo = null;	// another waiter took it meanwhile
		assertTrue(cafe(), m_host.until(() -> amy.status == 201 && guest.status == 102, 400));
		assertEquals("", m_host.m_frameErrors.toString());
	}

	/** Job 2: an owned pet's reward on a tap; tapped again while it cools down, PetPopup shows instead. */
	@Test
	public void petGivesItsDailyRewardThenCoolsDown() {
		returningPlayer("storageInfo", "<storageInfo><pet><item>1,1,0,0,0,1,0,0,0,1,0,0,</item></pet></storageInfo>");
		play();
		assertTrue(cafe(), cafe().endsWith("pets: [Gold Puppy lv 1]"));
		m_host.tapPet(0);
		assertEquals("Your pet brought you 500 gold!", m_host.popup());
		assertEquals(1500, m_host.m_app.m_userMgr.m_userInfo.getGold());
		PetInfo pet = m_host.m_app.m_userMgr.m_shopMgr.m_petInfoList.get(0);
		assertEquals(1000, pet.exp);
		assertTrue(pet.buyTime > System.currentTimeMillis() + 86000000L);
		m_host.tap(popup(), "m_submitBtn");

		m_host.tapPet(0);
		assertNull(m_host.popup());
		assertTrue(cafe(), cafe().contains("screen PetPopup"));
		assertEquals(1500, m_host.m_app.m_userMgr.m_userInfo.getGold());
	}

	/**
	 * Job 3: the first visit opens with the opening; back after less than a minute only the tip is
	 * welcomed; back after ten minutes the dish on the table was sold, and its exp raises the level.
	 */
	@Test
	public void welcomeBackWithTipsAndSalesWhileAway() {
		newAccount("Mina");
		play();
		assertTrue(cafe(), cafe().contains("screen Opening"));

		GameServer.Account a = m_server.m_accounts.get(1);
		String dishes = new String(m_host.m_app.m_util.base64encoder("<foodInfo><item>0,0,0,5,0,0,0</item></foodInfo>".getBytes()));
		a.m_floors.get(1).put("foodInfo", dishes);
		a.m_tips = 1;
		a.m_tipGold = 100;
		a.m_lastSeen = System.currentTimeMillis() - 30000;
		restart();
		play();
		assertTrue(cafe(), cafe().contains("screen Welcome"));
		assertTrue(cafe(), cafe().contains("tables: [Espresso x5, empty]"));
		assertEquals(1100, m_host.m_app.m_userMgr.m_userInfo.getGold());

		a.m_floors.get(1).put("foodInfo", dishes);
		a.m_data.put("exp", "199");
		a.m_lastSeen = System.currentTimeMillis() - 600000;
		restart();
		play();
		assertTrue(cafe(), cafe().contains("screen Welcome") && cafe().contains("screen LevelUp"));
		assertTrue(cafe(), cafe().contains("tables: [empty, empty]"));
		assertEquals(2, m_host.m_app.m_userMgr.m_userInfo.getLevel());
		assertEquals(1025, m_host.m_app.m_userMgr.m_userInfo.getGold());
	}

	/**
	 * Job 4: the autosave and the quick save send the shop, which comes back after a restart: the
	 * layout, a dish on a table, a chef's cooking, the cookbook, the storage and the pets. A quick
	 * save with the server gone shows the connection error.
	 */
	@Test
	public void quickSaveKeepsTheShopAcrossARestart() {
		GameServer.Account a = returningPlayer();
		a.m_data.put("saveCount", "10");
		play();
		waitFor(() -> m_server.received(1005).size() > 0);
		assertTrue(m_server.received(1005).get(0).m_fields.containsKey("decoInfo"));
		a.m_data.put("saveCount", "100000");

		ShopInfoManager mgr = m_host.m_app.m_userMgr.m_shopMgr;
		shop().m_chefList.get(0).myFood = mgr.m_foodList[0].m_foodInfoList.get(1).clone();
		shop().m_chefList.get(0).myFood.endTime = System.currentTimeMillis() + 3600000;
		shop().m_chefList.get(0).status = 301;
		shop().m_foodTableList.get(1).foodInfo = mgr.m_foodList[3].m_foodInfoList.get(0).clone();
		shop().m_foodTableList.get(1).foodInfo.addQuantity(-2);
		shop().m_itemList.get(0).direction = 1;
		m_host.m_app.m_userMgr.m_userInfo.m_cookBookInfo[0][0].skillful = 3;
		shop().m_myStorageData.m_decoStorage[2].m_decoStorageMap.put(44, 2);
		shop().m_myStorageData.m_chefStorage.add(new com.mivevo.cappuccino.vo.costume.StorageItemInfo(3, 0, 0, 1));
		mgr.m_petInfoList.get(1).isGot = true;
		String before = cafe();
		int saves = m_server.received(1005).size();
		quickSave();
		assertEquals("Saved.", m_host.popup());
		assertEquals(saves + 1, m_server.received(1005).size());

		restart();
		play();
		mgr = m_host.m_app.m_userMgr.m_shopMgr;
		String after = cafe();
		assertEquals(before.substring(before.indexOf("tables: [")).replace("pets: []", "pets: [EXP Kitty lv 1]"), after.substring(after.indexOf("tables: [")));
		assertEquals(1, shop().m_itemList.get(0).direction);
		assertEquals(3, m_host.m_app.m_userMgr.m_userInfo.m_cookBookInfo[0][0].skillful);
		assertEquals(Integer.valueOf(2), shop().m_myStorageData.m_decoStorage[2].m_decoStorageMap.get(44));
		assertEquals(1, shop().m_myStorageData.getItem(0, 0, 0, 3).getCnt());

		m_server.stop();
		quickSave();
		assertEquals(OpCode.MSG_CONNECT_ERROR.replace("\n", " / "), m_host.popup());
	}

	void quickSave() {
		m_host.tap(shop(), "m_qSaveBtn");
		waitFor(() -> m_host.spinner() == null && m_host.popup() != null);
	}
}
