package com.mivevo.cappuccino;

import com.mivevo.cappuccino.vo.costume.CostumeInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The costume catalogue of a floor for chefs and servers of each sex. Each map goes from the
 * costume-shop category (0 cap, 1 hair, 2 bust, 3 stove, 4 face) to its items, indexed by
 * costume id.
 */
public class InitCappuccino {
	public HashMap<Integer, ArrayList<CostumeInfo>>	m_chef_m_cosInfoMap = new HashMap<Integer, ArrayList<CostumeInfo>>();
	public HashMap<Integer, ArrayList<CostumeInfo>>	m_chef_w_cosInfoMap = new HashMap<Integer, ArrayList<CostumeInfo>>();
	public HashMap<Integer, ArrayList<CostumeInfo>>	m_server_m_cosInfoMap = new HashMap<Integer, ArrayList<CostumeInfo>>();
	public HashMap<Integer, ArrayList<CostumeInfo>>	m_server_w_cosInfoMap = new HashMap<Integer, ArrayList<CostumeInfo>>();

	Cappuccino	m_cappuccino;

	public InitCappuccino(Cappuccino cappuccino) {
		m_cappuccino = cappuccino;
	}

	/**
	 * Starts the catalogue of the given floor with what every new hire wears: in each category the
	 * basic costume, id 0, free from level 1, of the map's sex (gend 0 men, 1 women). The other
	 * costumes' prices and levels have no source here, so they are not listed.
	 */
	public void parseXml(int floor) {
		HashMap[] maps = {m_chef_m_cosInfoMap, m_chef_w_cosInfoMap, m_server_m_cosInfoMap, m_server_w_cosInfoMap};
		for (int i = 0; i < maps.length; i++) {
			maps[i].clear();
			for (int cat = 0; cat < 5; cat++) {
				ArrayList<CostumeInfo> list = new ArrayList<CostumeInfo>();
				list.add(new CostumeInfo(0, 0, i % 2, 0, 1, false));
				maps[i].put(cat, list);
			}
		}
	}
}
