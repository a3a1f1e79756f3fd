/*
 * Holds a shop's size in tiles and seven lists, each wrapped in a ListInfo that can total its
 * special points. ListInfo is an inner class, so getSpecialPoint reaches the costume tables
 * through the enclosing ShopInfo's m_cappuccino, which the constructor sets. costumeSp turns a
 * worn costume array into points by looking up the part worn for each costume-shop category.
 */
package com.mivevo.cappuccino.vo.shop;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.InitCappuccino;
import com.mivevo.cappuccino.vo.costume.CostumeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The shop layout: its size in tiles and the shop's own lists, each held in a ListInfo.
 */
public class ShopInfo {
	public int		sizeH;
	public int		sizeV;

	public ListInfo<ItemInfo>		interiorListInfo;
	public ListInfo<ItemInfo>		itemListInfo;
	public ListInfo<FoodTableInfo>	foodTableListInfo;
	public ListInfo<ChefInfo>		chefListInfo;
	public ListInfo<CharInfo>		serverListInfo;
	public ListInfo<ChairInfo>		chairListInfo;
	public ListInfo<DoorInfo>		doorListInfo;

	Cappuccino		m_cappuccino;

	// costume slot of each costume-shop category: 0 cap, 1 hair, 2 bust, 3 stove, 4 face
	static final int[]	CATEGORY_SLOT = {4, 3, 1, 6, 2};

	public class ListInfo<T> {
		public List<T>	list;

		ListInfo(List<T> list) {
			this.list = list;
		}

		/**
		 * Special points of the list: the sp of each item, or of each costume part a chef or
		 * server wears.
		 */
		public int getSpecialPoint() {
			// The costume tables are always read from m_myShop's init data, whichever shop this
			// ShopInfo holds.
			InitCappuccino init = m_cappuccino.m_myShop.m_init;
			int sp = 0;
			for (T o : list) {
				if (o instanceof ItemInfo) {
					sp += ((ItemInfo) o).sp;
				} else if (o instanceof ChefInfo) {
					ChefInfo chef = (ChefInfo) o;
					// An id of "02chef_w" picks the w chef table; any other id picks the m table.
					sp += costumeSp(chef.costumeInfo, chef.id.equals("02chef_w") ? init.m_chef_w_cosInfoMap : init.m_chef_m_cosInfoMap);
				} else if (o instanceof CharInfo) {
					CharInfo server = (CharInfo) o;
					sp += costumeSp(server.costumeInfo, server.id.equals("02server_w") ? init.m_server_w_cosInfoMap : init.m_server_m_cosInfoMap);
				}
			}
			return sp;
		}
	}

	public ShopInfo(Cappuccino cappuccino, List<ItemInfo> interior, List<ItemInfo> items, List<FoodTableInfo> foodTables,
			List<ChefInfo> chefs, List<CharInfo> servers, List<ChairInfo> chairs, List<DoorInfo> doors) {
		m_cappuccino = cappuccino;
		interiorListInfo = new ListInfo<ItemInfo>(interior);
		itemListInfo = new ListInfo<ItemInfo>(items);
		foodTableListInfo = new ListInfo<FoodTableInfo>(foodTables);
		chefListInfo = new ListInfo<ChefInfo>(chefs);
		serverListInfo = new ListInfo<CharInfo>(servers);
		chairListInfo = new ListInfo<ChairInfo>(chairs);
		doorListInfo = new ListInfo<DoorInfo>(doors);
	}

	static int costumeSp(int[] costume, HashMap<Integer, ArrayList<CostumeInfo>> cosInfoMap) {
		int sp = 0;
		for (int cat = 0; cat < CATEGORY_SLOT.length; cat++) {
			ArrayList<CostumeInfo> list = cosInfoMap.get(cat);
			// Example: for cat 1 the slot is CATEGORY_SLOT[1] = 3, so costume[3] is read; if it is
			// 2 and the list has 5 entries, list.get(2).m_sp is added.
			int id = costume[CATEGORY_SLOT[cat]];
			// A category missing from the map, or an id at or past the list's end, adds nothing;
			// costume needs at least 7 entries because slot 6 is read.
			if (list != null && id < list.size())
				sp += list.get(id).m_sp;
		}
		return sp;
	}
}
