/*
 * Boots the app through Host, then for floors 1 and 2 loads each catalogue into one
 * ShopInfoManager and checks it against the tables that read it: recipe counts per cookbook, the
 * default layout's deco ids, the image map's keys and the stove costume counts. Each mismatch is
 * added as text to one list, so a single run reports all of them.
 */
package com.mivevo.cappuccino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivevo.cappuccino.status.CharCostume;
import com.mivevo.cappuccino.vo.shop.FoodInfo;
import com.mivevo.cappuccino.vo.shop.ItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
	/**
	 * Each floor's catalogue passes its check and fits what its readers index: every book has its
	 * recipe count, every deco id of the default layout is listed, every stove has its art, and
	 * every image a catalogue names is in the image table.
	 */
	@Test
	public void catalogueFitsItsReaders() {
		Host host = new Host();
		host.frames(5);
		Cappuccino app = host.m_app;
		Map<String, Integer> images = app.m_resource.m_imagemap;
		List<String> bad = new ArrayList<String>();
		ShopInfoManager mgr = new ShopInfoManager(app);
		assertTrue(mgr.checkCostumeInfo() && mgr.checkDecoInfo() && mgr.checkFoodInfo());
		for (int floor = 1; floor <= 2; floor++) {
			mgr.InitFoodInfo(floor);
			for (int book = 0; book < mgr.m_foodList.length; book++) {
				if (mgr.m_foodList[book].m_foodInfoList.size() != Constants.COOKBOOK_RECIPE_CNT[floor - 1][book])
					bad.add("floor " + floor + " book " + book);
				for (FoodInfo food : mgr.m_foodList[book].m_foodInfoList)
					if (!images.containsKey(food.resName))
						bad.add(food.resName);
			}
			mgr.InitDecoInfo(floor);
			// getDefaultDeco reads the floor from the user manager, so it is set before that call.
			app.m_userMgr.m_floor = floor;
			// Each match gives one id and type pair from the default layout's XML; the type picks
			// the deco category through DECO_TYPES.
			Matcher m = Pattern.compile("<id>(\\d+)</id>\\s*<type>(\\w+)</type>").matcher(app.m_userMgr.getDefaultDeco());
			while (m.find()) {
				int cat = ShopInfoManager.DECO_TYPES.indexOf(m.group(2));
				// A type missing from DECO_TYPES (index -1) counts as found, so the loop below
				// never indexes m_decoList with -1.
				boolean found = cat < 0;
				for (int i = 0; cat >= 0 && i < mgr.m_decoList[cat].m_decoInfoList.size(); i++)
					found |= mgr.m_decoList[cat].m_decoInfoList.get(i).id == Integer.parseInt(m.group(1));
				if (!found)
					bad.add("floor " + floor + " default " + m.group(2) + " " + m.group(1));
			}
			for (ShopInfoManager.DecoList list : mgr.m_decoList)
				for (ItemInfo item : list.m_decoInfoList) {
					// SITC resource names drop their last three characters, so a res ending "_00"
					// becomes a base that the three keys below rebuild.
					String base = item.res.substring(0, item.res.length() - (item.type.equals("SITC") ? 3 : 0));
					String[] keys = item.type.equals("SITC") ? new String[] {"_00", "_01", "_02"}
							: item.type.equals("SITD") ? new String[] {"", "_B", "_C"}
							: item.type.equals("SITW") ? new String[] {"", "_D"} : new String[] {""};
					for (String key : keys)
						if (!images.containsKey(base + key))
							bad.add(base + key);
				}
			InitCappuccino init = new InitCappuccino(app);
			init.parseXml(floor);
			// Index 3 of both chef costume maps must hold as many entries as the floor's stove
			// deco table.
			if (init.m_chef_m_cosInfoMap.get(3).size() != CharCostume.m_stoveDeco[floor - 1].length
					|| init.m_chef_w_cosInfoMap.get(3).size() != CharCostume.m_stoveDeco[floor - 1].length)
				bad.add("floor " + floor + " stoves");
		}
		// Comparing the list's text puts every bad entry into the failure message.
		assertEquals("[]", bad.toString());
	}
}
