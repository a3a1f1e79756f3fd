package com.mivevo.cappuccino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.mivevo.common.QtButton;
import com.mivevo.common.QtList;
import com.mivevo.common.QtList.QtItem;
import com.mivevo.stubs.GameServer;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The social jobs from the own café, against the stand-in server's neighbours (neighbours.xml):
 * Sara, the newcomer the others have invited, written to and liked, is restored and played.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest extends JobsTest {
	static final int LUCIA = 9001, PAOLO = 9002, MARCO = 9003, GIULIA = 9004, SARA = 9005;

	/** Restores Sara by her nickname on the title and plays her café. */
	void sara() {
		toTitle();
		m_host.tap(title(), "m_restoreBtn");
		// Sara already exists, so the restore by nickname must get null from register.
		assertNull(register("Sara"));
		play();
	}

	/** As JobsTest's, with 200 frames: a request with a screen's first load can take longer than 60. */
	@Override
	void waitFor(java.util.function.BooleanSupplier done) {
		assertTrue(seen(), m_host.until(done, 200));
	}

	Object shop() {
		return m_host.m_app.m_myShop;
	}

	String seen() {
		return String.join("\n", m_host.describe());
	}

	void tap(Rect rc) {
		m_host.tap(rc.centerX(), rc.centerY());
	}

	/** Taps a button field of the screen (or of a class it extends) once it is there. */
	void tap(Object screen, String button) {
		// Waits up to 20 frames for the button. On failure the message shows the screen.
		assertTrue(button + ": " + seen(), m_host.until(() -> Host.get(screen, button) != null, 20));
		tap(((QtButton) Host.get(screen, button)).getRect());
	}

	/** Opens the main menu's group (m_mainSocialBtn, m_mainMsgBtn) and taps its i-th entry. */
	void menu(String group, String entries, int i) {
		// Opens the main menu only when it is closed, then lets its animation run before each tap.
		if (!Host.flag(shop(), "m_isMainMenuOpen"))
			tap(shop(), "m_mainOpenCloseBtn");
		m_host.frames(8);
		tap(shop(), group);
		m_host.frames(8);
		tap(((QtButton[]) Host.get(shop(), entries))[i].getRect());
	}

	/** Taps the button with that id in a list, once drawn, scrolling the list to its row first. */
	void tapRow(Object list, int id) {
		QtList l = (QtList) list;
		QtButton button = null;
		int row = 0;
		// Scans every row for the id. With duplicate ids the last one found is used.
		for (int i = 0; i < l.m_itemList.size(); i++)
			for (QtItem item : l.m_itemList.get(i))
				if (item.m_obj instanceof QtButton && ((QtButton) item.m_obj).getBtnId() == id) {
					button = (QtButton) item.m_obj;
					row = i;
				}
		assertNotNull("no button " + id + ": " + seen(), button);
		m_host.frames(2);
		// At most four drags. A row at or after m_firstItemNo drags upward, from 10 px above the
		// bottom to the mirrored point: top 100 and bottom 500 drag from 490 to 110.
		for (int k = 0; k < 4 && !l.m_rc.contains(button.getRect().centerX(), button.getRect().centerY()); k++) {
			int from = row >= (Integer) Host.get(l, "m_firstItemNo") ? l.m_rc.bottom - 10 : l.m_rc.top + 10;
			m_host.drag(l.m_rc.centerX(), from, l.m_rc.centerX(), l.m_rc.bottom + l.m_rc.top - from);
			m_host.frames(8);
		}
		tap(button.getRect());
	}

	/** Taps the friend map's first shop, once drawn. */
	void visitFirstFriend() {
		m_host.frames(2);
		tap(((QtButton) Host.get(((List<?>) Host.get(m_host.m_app.m_friendMap, "m_friendInfoCellList")).get(0), "m_visitBtn")).getRect());
	}

	void ok() {
		tap(popup(), "m_submitBtn");
	}

	/** The popup with that text, and no spinner: the game takes no touch while its spinner shows. */
	void waitForPopup(String text) {
		waitFor(() -> text.equals(m_host.popup()) && m_host.spinner() == null);
	}

	/** The requests of an opcode with that field's value. */
	int sent(int op, String field, String value) {
		int n = 0;
		for (GameServer.Request r : m_server.received(op))
			if (value.equals(r.m_fields.get(field)))
				n++;
		return n;
	}

	/**
	 * Job 1: the friend map pages 25 shops at a time; of the invitations, two are accepted and one
	 * refused, and a friend is deleted. Accepting with none checked gets the code's message.
	 */
	@Test
	public void friendMapAcceptsRefusesAndDeletes() {
		// 24 extra friends, linked on both sides, so Sara's map starts at 24. Accepting two makes
		// 26, more than one page of 25.
		for (int i = 0; i < 24; i++) {
			account(50 + i, "Friend" + i, "Shop " + i);
			m_server.m_accounts.get(50 + i).m_friends.add(SARA);
			m_server.m_neighbours.get(SARA).m_friends.add(50 + i);
		}
		sara();
		menu("m_mainSocialBtn", "m_subSocialBtn", 1);
		waitFor(() -> m_host.m_app.m_friendMap != null && (Integer) Host.get(m_host.m_app.m_friendMap, "m_nStatus") == 1 && m_host.spinner() == null);
		Object map = m_host.m_app.m_friendMap;
		assertTrue(seen(), seen().contains("friend map: 24 friends: [Friend0 (Shop 0) level 3, tip, clean"));

		tap(map, "m_friendMapRequestsBtn");
		waitFor(() -> seen().contains("friend requests: [[x] Lucia (Caffe Lucia) level 12, social 3, likes 64, invited, [x] Paolo"));
		// The requests start checked. This tap unchecks them all, so accepting (id 3) with none
		// checked gets friendMap_06 and sends no 2004.
		tap(map, "m_friendListAllCheckBtn");
		tapRow(Host.get(map, "m_qtListFriend"), 3);
		waitForPopup(m_host.m_app.getString(R.string.friendMap_06));
		assertEquals(0, m_server.received(2004).size());
		ok();
		tap(map, "m_friendListAllCheckBtn");
		// All checked again, then -102 unchecks Marco: the accept sends Lucia and Paolo only.
		tapRow(Host.get(map, "m_qtListFriend"), -102);
		tapRow(Host.get(map, "m_qtListFriend"), 3);
		waitForPopup(m_host.m_app.getString(R.string.friendMap_09));
		assertEquals(1, sent(2004, "friendId", LUCIA + "," + PAOLO));
		ok();

		// 26 friends: a page of 25, the last one after MORE at the end of the street
		waitFor(() -> seen().contains("friend map: 26 friends: [") && m_host.spinner() == null);
		assertEquals(25, ((List<?>) Host.get(map, "m_friendInfoCellList")).size());
		// Six right-to-left drags reach the end of the street, where MORE shows.
		for (int i = 0; i < 6; i++)
			m_host.drag(900, 300, 100, 300);
		m_host.frames(20);
		tap(map, "m_friendMapMoreBtn");
		waitFor(() -> ((List<?>) Host.get(map, "m_friendInfoCellList")).size() == 26);
		// The last friend-list request asks for page "1", the one after the first 25 shops.
		assertEquals("1", m_server.received(2001).get(m_server.received(2001).size() - 1).m_fields.get("page"));

		tap(map, "m_friendMapRequestsBtn");
		waitFor(() -> seen().contains("friend requests: [[x] Marco (Bar Marco) level 5, social 1, likes 3, invited]"));
		// Id 4 refuses the checked invitation (Marco's), leaving the server with no requests.
		tapRow(Host.get(map, "m_qtListFriend"), 4);
		waitForPopup(m_host.m_app.getString(R.string.friendMap_10));
		ok();
		assertEquals(0, m_server.m_friendRequests.size());
		assertTrue(m_server.m_neighbours.get(SARA).m_friends.contains(LUCIA));

		// delete Paolo: edit, then his shop's delete button
		List<?> cells = (List<?>) Host.get(map, "m_friendInfoCellList");
		Object paolo = null;
		// Paolo's shop is found by userId, since the cell order is not asserted.
		for (Object cell : cells)
			if (((com.mivevo.network.FriendInfo) Host.get(cell, "m_friendInfo")).m_userId == PAOLO)
				paolo = cell;
		tap(map, "m_friendMapEditBtn");
		tap(((QtButton) Host.get(paolo, "m_deleteBtn")).getRect());
		waitFor(() -> seen().contains("friend map: 25 friends (edit)"));
		// The deletion must remove the friendship on both sides.
		assertTrue(!m_server.m_neighbours.get(SARA).m_friends.contains(PAOLO) && !m_server.m_neighbours.get(PAOLO).m_friends.contains(SARA));
		assertEquals("", m_host.m_frameErrors.toString());
	}

	/**
	 * Job 2: the neighbours near Sara's level, then by likes, social level and shop level; a shop
	 * that closed meanwhile gets the server's message, another one opens.
	 */
	@Test
	public void neighboursInEachOrderAndAVisit() {
		sara();
		menu("m_mainSocialBtn", "m_subSocialBtn", 0);
		waitFor(() -> seen().contains("neighbours: [Marco (Bar Marco) level 5, social 1, likes 3, invited, Paolo"));
		Object neighbor = Host.get(shop(), "m_neighbor");
		tap(neighbor, "m_friendListLikeBtn");
		waitFor(() -> seen().contains("neighbours by likes: [Giulia (Pasticceria Giulia) level 20, social 4, likes 320, neighbour, Lucia (Caffe Lucia) level 12, social 3, likes 64"));
		// Raising Paolo's social exp puts him first in the social-level order.
		m_server.m_neighbours.get(PAOLO).m_socialExp = 9000;
		tap(neighbor, "m_friendListSocialLevelBtn");
		waitFor(() -> seen().contains("neighbours by social level: [Paolo (Paolo's Espresso Bar) level 8, social 5, likes 12, invited, Giulia"));
		tap(neighbor, "m_friendListShopLevelBtn");
		waitFor(() -> seen().contains("neighbours by shop level: [Giulia (Pasticceria Giulia) level 20, social 4, likes 320, neighbour, Lucia (Caffe Lucia) level 12"));
		// Sorting sends orderBy 0 for the default order, then 3 for likes, 1 for social level and
		// 2 for shop level.
		assertEquals("[0, 3, 1, 2]", String.valueOf(m_server.received(2008).stream().map(r -> Integer.valueOf(r.m_fields.get("orderBy"))).toList()));

		// Giulia's café closes before the visit
		m_server.m_neighbours.get(GIULIA).m_deleted = true;
		// Giulia leads the shop-level order and Lucia follows; ids 100 and 101 are tapped for
		// them.
		tapRow(Host.get(neighbor, "m_qtListFriend"), 100);
		waitForPopup("This cafe is closed.");
		assertEquals(Cappuccino.GAME_STATUS.MYSHOP, m_host.m_app.m_nGameState);
		ok();
		tapRow(Host.get(neighbor, "m_qtListFriend"), 101);
		waitFor(() -> seen().contains("friend cafe: Caffe Lucia of Lucia, level 12, floor 1 of [1, 2], likes 64, invited"));
		assertTrue(seen(), seen().contains("tables: [Espresso x") && seen().contains("chefs: [Rosa cooking Americano, Dario cooking Party Punch"));
		assertEquals("", m_host.m_frameErrors.toString());
	}

	/**
	 * Job 3: a visit to Lucia's café, drawn from her layout: a tip (once: the spent button leaves
	 * no second one), a like, trash cleaned (its points reported on leaving), a social dish
	 * helped, a note on her wall; a second visit, to her 2nd floor, then back to the own café.
	 */
	@Test
	public void friendsCafeVisited() {
		m_server.m_neighbours.get(SARA).m_friends.add(LUCIA);
		m_server.m_neighbours.get(LUCIA).m_friends.add(SARA);
		m_server.m_friendRequests.clear();
		sara();
		menu("m_mainSocialBtn", "m_subSocialBtn", 1);
		waitFor(() -> seen().contains("friend map: 1 friends: [Lucia (Caffe Lucia) level 12, tip, clean, cook]"));
		visitFirstFriend();
		waitFor(() -> seen().contains("friend cafe: Caffe Lucia of Lucia, level 12, floor 1 of [1, 2], likes 64, friend; tip open, like open (0/5 today); tables: [Espresso x"));
		assertTrue(seen(), seen().contains("chefs: [Rosa cooking Americano, Dario cooking Party Punch (social 3/10, help open)]; pets: [Gold Puppy, Coco Bunny]; trash: "));
		Object cafe = m_host.m_app.m_friendShop;

		tap(cafe, "m_tipBtn");
		waitForPopup("You left a tip of 50 gold.");
		ok();
		// The spent tip button is tapped again, yet only one type 1 request may reach the server.
		tap(cafe, "m_tipBtn");
		m_host.frames(10);
		assertEquals(1, sent(3002, "type", "1"));
		tap(cafe, "m_likeBtn");
		waitForPopup("You recommended this cafe.");
		ok();
		assertEquals(65, m_server.m_neighbours.get(LUCIA).m_likeCnt);

		// all the trash, which could lie over the chef's help button
		while (m_host.tapTrash())
			;
		int points = m_host.m_app.m_userMgr.getSocialExp();
		assertTrue(seen(), points > 0 && seen().contains("trash: 0; my social exp " + points));
		for (com.mivevo.cappuccino.vo.shop.ChefInfo chef : m_host.m_app.m_friendShop.m_chefList)
			if (chef.cookBtn != null)
				m_host.tap(chef.cookBtn.getRect().centerX() - (int) ((Integer) Host.get(cafe, "m_shopBufferX") * (Float) Host.get(cafe, "m_scrRatio")), chef.cookBtn.getRect().centerY());
		waitForPopup("You helped cook Party Punch! / +1 friendship points.");
		ok();
		assertEquals(points + 1, m_host.m_app.m_userMgr.getSocialExp());

		tap(cafe, "m_noteBtn");
		waitFor(() -> seen().contains("notes of Lucia: [] no more"));
		m_host.type("editPost", "Your punch smells great!");
		tap(Host.get(cafe, "m_note"), "m_messagePostBtn");
		waitFor(() -> seen().contains("notes of Lucia: [Sara: Your punch smells great!] no more"));
		tap(Host.get(cafe, "m_note"), "m_messageCloseBtn");
		waitFor(() -> !m_host.m_app.m_friendShop.m_bNote);

		// leaving reports the cleaning points
		tap(cafe, "m_backBtn");
		waitFor(() -> m_host.m_app.m_nGameState == Cappuccino.GAME_STATUS.FRIEND_MAP && sent(3002, "type", "2") == 1);
		assertTrue(seen(), seen().contains("friend map: 1 friends: [Lucia (Caffe Lucia) level 12]"));
		// Leaving sends the cleaning points as one type 2 request. The server's total is those
		// points plus the one for helping.
		assertEquals(1, sent(3002, "socialPoint", String.valueOf(points)));
		assertEquals(points + 1, m_server.m_neighbours.get(SARA).m_socialExp);

		// again, her 2nd floor: what was done today stays done
		visitFirstFriend();
		// On the second visit the tip and like stay spent, and the day's like count reads 1/5.
		waitFor(() -> seen().contains("friend cafe: Caffe Lucia of Lucia, level 12, floor 1 of [1, 2], likes 65, friend; tip left, like given (1/5 today)"));
		assertTrue(seen(), seen().contains("(social 4/10)]; pets: [Gold Puppy, Coco Bunny]; trash: 0"));
		// Entry 1 of m_premiumShopBtn is the second floor.
		tap(((List<QtButton>) Host.get(m_host.m_app.m_friendShop, "m_premiumShopBtn")).get(1).getRect());
		waitFor(() -> seen().contains("friend cafe: Caffe Lucia of Lucia, level 12, floor 2 of [1, 2]"));
		tap(m_host.m_app.m_friendShop, "m_backBtn");
		waitFor(() -> m_host.m_app.m_nGameState == Cappuccino.GAME_STATUS.FRIEND_MAP);
		tap(m_host.m_app.m_friendMap, "m_friendMapCloseBtn");
		waitFor(() -> m_host.m_app.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP);
		assertEquals(1, m_server.m_neighbours.get(LUCIA).m_tips);
		// Lucia's wall is read, not Sara's: her own note stays new
		tap(shop(), "m_qSaveBtn");
		waitForPopup(m_host.m_app.getString(R.string.myshop_05));
		// Reading Lucia's wall must not mark Sara's own note read, so the saved recentWallID stays
		// "0".
		assertEquals("0", m_server.received(1005).get(m_server.received(1005).size() - 1).m_fields.get("recentWallID"));
		assertEquals("", m_host.m_frameErrors.toString());
	}

	/** Job 4: a nickname nobody has gets the code's message; Giulia is found and invited. */
	@Test
	public void friendFoundByNicknameAndInvited() {
		sara();
		menu("m_mainSocialBtn", "m_subSocialBtn", 2);
		Object invite = Host.get(shop(), "m_invite");
		m_host.type("editSearch", "Nobody");
		tap(invite, "m_inviteSearchBtn");
		waitForPopup(m_host.m_app.getString(R.string.invite_03));
		ok();
		m_host.type("editSearch", "Giulia");
		tap(invite, "m_inviteSearchBtn");
		waitFor(() -> seen().contains("invite search results: [[x] Giulia (Pasticceria Giulia) level 20, social 4, likes 320, neighbour]"));
		tapRow(Host.get(invite, "m_qtListFriend"), 2);
		waitForPopup(m_host.m_app.getString(R.string.friendList_05));
		assertEquals(1, sent(2003, "friendId", String.valueOf(GIULIA)));
		// A friend request is kept as [from, to].
		assertTrue(m_server.m_friendRequests.stream().anyMatch(q -> q[0] == SARA && q[1] == GIULIA));
		ok();
		waitFor(() -> seen().contains("invite: find friends by nickname"));
		assertEquals("", m_host.m_frameErrors.toString());
	}

	/**
	 * Job 5: the menu's badges count Lucia's note, Giulia's like and the three invitations; the
	 * wall lists, an empty post gets the code's message, a post is listed and a note deleted; the
	 * news lists; what was read goes with the next save.
	 */
	@Test
	public void notesAndNewsWithTheirBadges() {
		sara();
		tap(shop(), "m_mainOpenCloseBtn");
		// Opening the main menu shows the badges: one note, one news item and the three
		// invitations.
		waitFor(() -> seen().contains("badges: notes 1, news 1, requests 3"));
		menu("m_mainMsgBtn", "m_subMsgBtn", 0);
		waitFor(() -> seen().contains("notes: [Lucia: Welcome to the street! Come and see my cafe.] no more"));
		Object note = Host.get(shop(), "m_note");
		tap(note, "m_messagePostBtn");
		// An empty post is refused with note_03, and no type 0 note is sent.
		waitForPopup(m_host.m_app.getString(R.string.note_03));
		assertEquals(0, sent(3001, "type", "0"));
		ok();
		m_host.type("editPost", "Open till late today");
		tap(note, "m_messagePostBtn");
		waitFor(() -> seen().contains("notes: [Sara: Open till late today, Lucia: Welcome to the street! Come and see my cafe.] no more"));
		// The edit box is emptied after a post.
		assertTrue(seen(), seen().contains("edit editPost: \n"));
		tap(note, "m_messageEditBtn");
		// Deleting in edit mode leaves Sara's own note. On the server one wall note for Sara
		// remains.
		tapRow(Host.get(note, "m_qtListNote"), -101);
		waitFor(() -> seen().contains("notes (edit): [Sara: Open till late today] no more"));
		assertEquals(1, m_server.m_notes.stream().filter(n -> n.get("receiverId").equals(String.valueOf(SARA)) && n.get("type").equals("0")).count());
		tap(note, "m_messageCloseBtn");
		waitFor(() -> !((com.mivevo.cappuccino.status.MyShop) shop()).m_bNote);

		menu("m_mainMsgBtn", "m_subMsgBtn", 1);
		waitFor(() -> seen().contains("news: [Giulia: I recommended your cafe!] no more"));
		// Reading the wall and the news resets both badges; the invitations stay at 3.
		assertTrue(seen(), seen().contains("badges: notes 0, news 0, requests 3"));
		tap(Host.get(shop(), "m_note"), "m_messageCloseBtn");
		waitFor(() -> !((com.mivevo.cappuccino.status.MyShop) shop()).m_bNote);
		tap(shop(), "m_qSaveBtn");
		waitForPopup(m_host.m_app.getString(R.string.myshop_05));
		Map<String, String> saved = m_server.received(1005).get(m_server.received(1005).size() - 1).m_fields;
		String wall = null, news = null;
		// The last wall and news ids stored for Sara must go with the save as the read marks.
		for (Map<String, String> n : m_server.m_notes)
			if (n.get("receiverId").equals(String.valueOf(SARA)))
				if (n.get("type").equals("0"))
					wall = n.get("wallId");
				else
					news = n.get("wallId");
		assertEquals(wall, saved.get("recentWallID"));
		assertEquals(news, saved.get("recentNewsID"));
		assertEquals("", m_host.m_frameErrors.toString());
	}

	/**
	 * Job 6: the greeting and a face are saved; a gallery photo, cropped, is uploaded and shown
	 * again from the photo page; the shop moves for 3 coco, and a second move finds too little.
	 */
	@Test
	public void profileGreetingPictureAndMove() {
		sara();
		tap(shop(), "m_setupBtn");
		m_host.frames(8);
		tap(shop(), "m_profileBtn");
		Object profile = Host.get(shop(), "m_profile");
		waitFor(() -> seen().contains("profile: picture face 3"));
		m_host.type("editGreeting", "Come in, the coffee is on");
		tap(profile, "m_profileChangeBtn");
		waitFor(() -> seen().contains("choosing a picture"));
		tapRow(Host.get(profile, "m_qtListPhoto"), 102);
		waitFor(() -> seen().endsWith("profile: picture face 1"));

		// the gallery's photo, cropped by the crop app, goes to the photo page
		tap(profile, "m_profileChangeBtn");
		waitFor(() -> seen().contains("choosing a picture"));
		tapRow(Host.get(profile, "m_qtListPhoto"), 100);
		waitFor(() -> seen().contains("toast: " + m_host.m_app.getString(R.string.profile_13)));
		byte[] photo = m_server.m_neighbours.get(SARA).m_photo;
		// A PNG starts with one byte and then "PNG", so bytes 1 to 3 show the upload is a PNG.
		assertEquals("PNG", new String(photo, 1, 3));
		tap(profile, "m_selectPhotoCloseBtn");

		tap(profile, "m_profileMoveBtn");
		waitFor(() -> seen().contains("moving to Italy or Cappuccino"));
		tap(profile, "m_shopname1Btn");
		waitFor(() -> seen().contains("move to Italy No.1 for 3 coco?"));
		tap(profile, "m_confirmMoveBtn");
		tap(popup(), "m_submitBtn");
		waitForPopup(m_host.m_app.getString(R.string.profile_01));
		assertTrue(seen(), seen().contains("user: shop Italy No.1, nickname Sara, level 3, gold 3000, coco 1"));
		assertEquals("Italy No.1", m_server.m_neighbours.get(SARA).m_data.get("shopName"));
		ok();
		tap(profile, "m_profileMoveBtn");
		tap(profile, "m_shopname1Btn");
		tap(profile, "m_confirmMoveBtn");
		tap(popup(), "m_submitBtn");
		// With coco 1 left, the second move is refused and the balance stays.
		waitForPopup(m_host.m_app.getString(R.string.profile_03));
		assertTrue(seen(), seen().contains("coco 1"));
		ok();
		tap(profile, "m_shopnameCloseBtn");
		tap(profile, "m_profileCloseBtn");
		waitFor(() -> !Host.flag(shop(), "m_bProfile"));
		tap(shop(), "m_setupBtn");
		m_host.frames(12);
		tap(shop(), "m_qSaveBtn");
		waitForPopup(m_host.m_app.getString(R.string.myshop_05));
		Map<String, String> saved = m_server.m_neighbours.get(SARA).m_data;
		assertEquals("Come in, the coffee is on", saved.get("greeting"));
		// The uploaded photo leaves pictureId at "0" rather than the face chosen before.
		assertEquals("0", saved.get("pictureId"));
		ok();

		// open again: the photo comes from the photo page
		int downloads = (int) m_server.m_requests.stream().filter(r -> r.m_path.endsWith("photo_download.jsp")).count();
		// Clearing the held photo makes the profile download it again, exactly once.
		m_host.m_app.m_userMgr.m_userInfo.m_photo = null;
		tap(shop(), "m_setupBtn");
		m_host.frames(8);
		tap(shop(), "m_profileBtn");
		waitFor(() -> seen().contains("profile: picture photo "));
		assertEquals(downloads + 1, m_server.m_requests.stream().filter(r -> r.m_path.endsWith("photo_download.jsp")).count());
		assertEquals("", m_host.m_frameErrors.toString());
	}

	/**
	 * Job 3: friends' help reaches the owner's social dish at her login and in a save's reply; the
	 * help completing her Party Punch completes cafe guide 4, not the one before.
	 */
	@Test
	public void socialDishHelpReachesItsOwner() {
		// Both times in the cooking item lie an hour ahead.
		long later = System.currentTimeMillis() + 3600000L;
		GameServer.Account mina = returningPlayer("cookingInfo", "<cookingInfo><item>0,9,0,15," + later + "," + later + ",8</item></cookingInfo>");
		mina.m_data.put("level", "7");
		mina.m_data.put("currentMission2", "4");
		mina.m_data.put("missionStatus2", "0");
		// One help waits for the login (9/10), and another is put in place for the save's reply
		// (10/10).
		m_server.m_socialCook.put("1 0 0", 1);
		play();
		waitFor(() -> seen().contains("chefs: [Henry cooking Party Punch (social 9/10)]"));
		// The mission is not complete at 9/10.
		assertEquals(0, m_host.m_app.m_userMgr.m_userInfo.m_missionStatus[1]);

		m_server.m_socialCook.put("1 0 0", 1);
		tap(shop(), "m_qSaveBtn");
		waitFor(() -> seen().contains("chefs: [Henry done Party Punch (social 10/10)]"));
		assertTrue(sent(1005, "socialFood", "0 0 9") > 0);
		// Finishing Party Punch completes the current cafe guide, number 4, setting its status to
		// 1.
		assertEquals(1, m_host.m_app.m_userMgr.m_userInfo.m_missionStatus[1]);
		assertTrue(seen(), seen().contains("hud: cafe guide Party Punch (goal met)"));
	}
}
