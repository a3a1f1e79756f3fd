package com.mivevo.cappuccino;

import android.media.MediaPlayer;

import com.mivevo.cappuccino.status.CharCostume;
import com.mivevo.cappuccino.status.CharHire;
import com.mivevo.cappuccino.status.MyShop;
import com.mivevo.cappuccino.status.PetPopup;
import com.mivevo.cappuccino.vo.CharHireInfo;
import com.mivevo.cappuccino.vo.costume.CostumeInfo;
import com.mivevo.cappuccino.vo.shop.CharInfo;
import com.mivevo.cappuccino.vo.shop.ChefInfo;
import com.mivevo.cappuccino.vo.shop.ItemInfo;
import com.mivevo.cappuccino.vo.shop.PetInfo;
import com.mivevo.common.QtButton;
import com.mivevo.common.QtList;
import com.mivevo.graphics.CSprite;
import com.mivevo.graphics.Resource;
import com.mivevo.network.FacebookProfile;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Shadows;

/**
 * What the driver prints of the staff: the CHARACTER screen (the chefs, waiters and pets with the
 * hire slots, the costume shop and storage of the character opened, the item popup, what the
 * character is drawn wearing), the hire popup, the staff in the café as drawn, a name tag, the
 * pet popup and the last voice or effect played.
 */
class StaffView {
	/** The costume-shop categories' body parts and names; a chef's category 3 is his stove. */
	static final String[] PARTS = { "05cap", "04hair", "02bust", "07acc2", "03face" };
	/**
	 * Parallel to PARTS, index for index.
	 */
	static final String[] CATEGORIES = { "cap", "hair", "bust", "accessory", "face" };

	static String category(String job, int cat) {
		// Only a chef's category 3 is a stove; a waiter's is an accessory.
		return cat == 3 && job.equals("chef") ? "stove" : CATEGORIES[cat];
	}

	/** The catalogue of a category for a character: by sex, but category 3 from the men's list. */
	static List<CostumeInfo> catalogue(MyShop shop, String job, String id, int cat) {
		// An id beginning "02" is read as a woman, but category 3 always comes from the men's
		// catalogue.
		boolean woman = id.startsWith("02") && cat != 3;
		InitCappuccino init = shop.m_init;
		return (job.equals("chef") ? (woman ? init.m_chef_w_cosInfoMap : init.m_chef_m_cosInfoMap)
				: (woman ? init.m_server_w_cosInfoMap : init.m_server_m_cosInfoMap)).get(cat);
	}

	/** The variant a part's sprite shows: the costume whose first image it draws, or -1. */
	static int variant(Resource r, Resource.CostumeDrawInfo part, CSprite spr) {
		// Searching from the last costume down, the highest-numbered costume whose first image is
		// in the sprite wins; an image missing from the map is skipped.
		for (int c = part.m_source.length - 1; c >= 0; c--) {
			Integer img = r.m_imagemap.get(part.m_source[c][0]);
			for (int i = 0; img != null && i < spr.nRow; i++)
				if (spr.sprData[i] != null && spr.sprData[i].nID == img)
					return c;
		}
		return -1;
	}

	/**
	 * The costumes (not the basic ones) a character's standing sprite is drawn with, and a chef's
	 * stove; before his sprite is first loaded, the costume it will be loaded with.
	 */
	static List<String> wears(MyShop shop, String job, String id, CharSprites[] sprites, ItemInfo stove, int[] costume) {
		List<String> names = new ArrayList<String>();
		Resource r = shop.m_cappuccino.m_resource;
		int[] idx = shop.getCostumeInfoIdx(job, id, "stand_f");
		// idx[2] picks the sprite set of the standing pose; with no sprites loaded yet, the
		// costume array is used below.
		CharSprites drawn = sprites == null ? null : sprites[idx[2]];
		for (int cat = 0; cat < PARTS.length; cat++) {
			int c = -1;
			if (job.equals("chef") && cat == 3) {
				// Stoves are named per floor, and the last name matching the stove's resource
				// gives its index.
				String[] stoves = CharCostume.m_stoveDeco[shop.m_cappuccino.m_userMgr.m_floor - 1];
				for (int i = 0; stove != null && i < stoves.length; i++)
					if (stoves[i].equals(stove.res))
						c = i;
			} else {
				int part = shop.getCharPartsIdx(job, PARTS[cat]);
				if (drawn == null || drawn.m_sprites == null)
					c = costume[part];
				else if (drawn.m_sprites[part] != null)
					c = variant(r, r.m_costumeDraw[idx[0]][idx[1]][idx[2]][part], drawn.m_sprites[part]);
			}
			// 0 is the basic costume and -1 is none, so neither is listed.
			if (c > 0)
				names.add(catalogue(shop, job, id, cat).get(c).m_name);
		}
		return names;
	}

	/** The café's chefs and waiters with what they are drawn wearing. */
	static String cafeStaff(MyShop shop) {
		List<String> chefs = new ArrayList<String>();
		for (ChefInfo c : shop.m_chefList) {
			List<String> w = wears(shop, "chef", c.id, c.cSprites, c.cookingTable, c.costumeInfo);
			chefs.add(c.name + (w.isEmpty() ? "" : " " + w));
		}
		List<String> waiters = new ArrayList<String>();
		for (CharInfo s : shop.m_serverList) {
			List<String> w = wears(shop, "server", s.id, s.cSprites, null, s.costumeInfo);
			// Statuses 202 and 203 print as serving, 206 and 207 as cleaning; any other prints
			// nothing.
			String doing = s.status == 202 || s.status == 203 ? " (serving)" : s.status == 206 || s.status == 207 ? " (cleaning)" : "";
			waiters.add(s.name + (w.isEmpty() ? "" : " " + w) + doing);
		}
		return "staff: chefs " + chefs + ", waiters " + waiters;
	}

	static String hireSlot(CharHireInfo h, int level) {
		// A slot above the player's level is still offered, for coco: its gold price is shown
		// together with the coco price asked now.
		return h.m_title + " " + (h.m_level > level ? "from level " + h.m_level + " " + h.m_gold + " gold, now " + h.m_gariby + " coco"
				: h.m_gold + " gold");
	}

	/** The CHARACTER screen and the hire popup over it. */
	static List<String> screen(MyShop shop) {
		List<String> lines = new ArrayList<String>();
		CharCostume cc = shop.m_charCostume;
		int job = (Integer) Host.field(cc, "m_jobStatus");
		int level = shop.m_cappuccino.m_userMgr.m_userInfo.getLevel();
		// The hire popup covers the screen, so it is all that is printed.
		if ((Boolean) Host.field(cc, "m_bCharHire")) {
			lines.add(hire(cc.m_charHire, level));
			return lines;
		}
		if (cc.m_cosStatus == 0) {
			// Status 0 is the list screen, where job 101 is chefs, 102 waiters and 103 pets.
			if (job == 101 || job == 102) {
				boolean chefs = job == 101;
				boolean edit = (Boolean) Host.field(cc, chefs ? "m_isChefEditMode" : "m_isWaiterEditMode");
				List<String> cells = new ArrayList<String>();
				int hired = chefs ? shop.m_chefList.size() : shop.m_serverList.size();
				for (int i = 0; i < hired; i++)
					cells.add((chefs ? shop.m_chefList.get(i).name : shop.m_serverList.get(i).name) + (edit ? " (dismiss)" : ""));
				@SuppressWarnings("unchecked")
				List<CharHireInfo> slots = (List<CharHireInfo>) Host.field(cc, chefs ? "m_chefHireList" : "m_waiterHireList");
				// Hired staff fill the first cells, and the hire cells come from the slot list
				// from the index after the last one hired.
				for (int i = hired; i < slots.size(); i++)
					cells.add("hire " + hireSlot(slots.get(i), level));
				lines.add("staff screen: " + (chefs ? "chefs " : "waiters ") + cells);
			} else if (job == 103) {
				lines.add("staff screen: pets " + pets(shop, cc));
			}
			return lines;
		}
		boolean chef = job == 101;
		String jobName = chef ? "chef" : "server";
		CharInfo ch = null;
		ChefInfo c = null;
		int open = (Integer) Host.field(cc, "m_openCharIdx");
		if (chef)
			c = shop.m_chefList.get(open);
		else
			ch = shop.m_serverList.get(open);
		String name = chef ? c.name : ch.name;
		String id = chef ? c.id : ch.id;
		int cat = (Integer) Host.field(cc, "m_charShopSelected");
		boolean storage = cc.m_cosStatus == 1106;
		QtList list = ((QtList[]) Host.field(cc, storage ? "m_qtListStorage" : "m_qtListCharShop"))[cat];
		List<CostumeInfo> costumes = catalogue(shop, jobName, id, cat);
		List<String> cells = new ArrayList<String>();
		for (int row = 0; list != null && row < list.getM_itemListCnt(); row++) {
			int first = cells.size();
			for (QtList.QtItem item : list.get(row)) {
				if (item.m_obj instanceof QtButton) {
					// A storage cell keeps the costume index in its item; a shop cell keeps it in
					// its button id.
					int cos = storage ? (Integer) Host.field(item, "m_id") : ((QtButton) item.m_obj).getBtnId();
					CostumeInfo info = costumes.get(cos);
					// Selling pays 50 gold per coco, or a tenth of a gold price rounded down: 5
					// coco sells for 250 and 300 gold for 30.
					String price = info.m_cost == 0 ? "free" : storage ? "sells " + (info.m_isCash ? info.m_cost * 50 : (int) (info.m_cost * 0.1))
							: info.m_cost + (info.m_isCash ? " coco" : " gold");
					cells.add(info.m_name + " " + price + (!storage && info.m_lv > level ? " (level " + info.m_lv + ")" : ""));
				}
			}
			// the worn mark and the count badges sit in the row's upper or lower cell
			for (QtList.QtItem item : list.get(row)) {
				// A y past 60 moves the mark to the row's second cell; a mark for a cell the row
				// lacks is dropped.
				int slot = first + (item.m_posY > 60 ? 1 : 0);
				if (slot >= cells.size())
					continue;
				if ("equipImg".equals(item.getKey()))
					cells.set(slot, cells.get(slot) + " (worn)");
				else if ("badgeImg".equals(item.getKey()) && item.m_obj instanceof QtList.QtNumberItem)
					cells.set(slot, cells.get(slot) + " x" + Host.field(item.m_obj, "m_number"));
			}
		}
		lines.add("costume " + (storage ? "storage" : "shop") + ": " + name + ", " + category(jobName, cat) + " " + cells);
		if ((Boolean) Host.field(cc, "m_isShopPopup")) {
			CostumeInfo info = costumes.get((Integer) Host.field(cc, "m_selectedCosId"));
			lines.add("costume popup: " + info.m_name + ": " + (storage ? "sell" : "buy") + ((Boolean) Host.field(cc, "m_isEquipAble") ? ", equip" : "") + ", close");
		}
		List<String> worn = wears(shop, jobName, id, chef ? c.cSprites : ch.cSprites, null, shop.m_viewCostume);
		if (chef && cat == 3)
			worn.add("stove " + costumes.get((Integer) Host.field(cc, "m_selectedStove")).m_name);
		lines.add(name + " is drawn wearing " + worn);
		return lines;
	}

	/** The pet tab's cells, owned pets first. */
	static List<String> pets(MyShop shop, CharCostume cc) {
		List<String> cells = new ArrayList<String>();
		QtList list = (QtList) Host.field(cc, "m_qtListPet");
		boolean edit = (Boolean) Host.field(cc, "m_isPetEditMode");
		// Rewards are indexed by pet id, and floor 2 pays exp only.
		String[] rewards = shop.m_cappuccino.m_userMgr.m_floor == 2 ? new String[] { "exp", "exp" } : new String[] { "gold", "exp", "coco" };
		for (int row = 0; list != null && row < list.getM_itemListCnt(); row++) {
			QtButton btn = (QtButton) list.get(row).get(0).m_obj;
			PetInfo pet = shop.m_cappuccino.m_userMgr.m_shopMgr.m_petInfoList.get(btn.getBtnId());
			// An owned pet shows its own level's reward, ability[lv - 1]; one not owned shows
			// level 1's reward and its price, in won for Korean and in USD otherwise.
			if (pet.isGot)
				cells.add(pet.name + " level " + pet.lv + ", " + pet.ability[pet.lv - 1] + " " + rewards[pet.id] + " a day" + (edit ? " (release)" : ""));
			else
				cells.add(pet.name + " (not owned), " + pet.ability[0] + " " + rewards[pet.id] + " a day, "
						+ (shop.m_cappuccino.m_lang.equals("ko") ? pet.price + " won" : pet.price2 + " USD"));
		}
		return cells;
	}

	static String hire(CharHire hire, int level) {
		String who = (Integer) Host.field(hire, "m_nType") == CharHire.CHAR_TYPE_CHEF ? "chef" : "waiter";
		CharHireInfo info = (CharHireInfo) Host.field(hire, "m_charHireInfo");
		// Status 1 asks for computer or friend, 3 is the hire form and 4 the friend list; any
		// other status is printed as the popup moving.
		switch ((Integer) Host.field(hire, "m_nStatus")) {
		case 1:
			return "hire a " + who + ": computer or Facebook friend";
		case 3:
			return "hire a " + who + ": " + ((Boolean) Host.field(hire, "m_bGirl") ? "woman" : "man")
					+ ((Boolean) Host.field(hire, "m_bFixed") ? " (the friend's)" : ", man or woman") + ", hire for "
					+ (info.m_level > level ? info.m_gariby + " coco" : info.m_gold + " gold");
		case 4:
			List<String> friends = new ArrayList<String>();
			// Friends are printed only once their list widget exists.
			if (Host.field(hire, "m_qtListFriend") != null) {
				@SuppressWarnings("unchecked")
				List<FacebookProfile> all = (List<FacebookProfile>) Host.field(hire, "m_facebookFriendList");
				for (FacebookProfile f : all)
					friends.add(f.m_name);
			}
			return "hire a " + who + ": Facebook friends " + friends;
		default:
			return "hire a " + who + ": the popup moves";
		}
	}

	/** The pet popup: the time to the next reward as drawn (hours and minutes, or minutes and seconds), the stars and the exp. */
	static String petPopup(MyShop shop, PetPopup popup) {
		PetInfo pet = (PetInfo) Host.field(popup, "m_petInfo");
		// For example, 86,340,000 ms left is 86,340 s.
		int left = (int) (pet.buyTime - shop.m_cappuccino.m_userMgr.getServerTimeMillis()) / 1000;
		// 86,340 s prints 23 h 59 m; under an hour, 125 s prints 2 m 5 s.
		String timer = left >= 3600 ? left / 3600 + " h " + left % 3600 / 60 + " m" : left / 60 + " m " + left % 60 + " s";
		// Stars stop at 3 and the exp reads full past level 2; below that, the exp counts toward
		// expTable[lv].
		return "pet popup: " + pet.name + ", next reward in " + timer + ", " + Math.min(pet.lv, 3) + (pet.lv == 1 ? " star" : " stars") + ", exp "
				+ (pet.lv > 2 ? "full" : pet.exp + "/" + pet.expTable[pet.lv]);
	}

	/** The name of the raw sound a media player plays. */
	static String sound(Cappuccino app, MediaPlayer mp) {
		// Robolectric's shadow keeps the raw resource id the player was created from.
		return app.getResources().getResourceEntryName(Shadows.shadowOf(mp).getSourceResId());
	}
}
