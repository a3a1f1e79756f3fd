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
	 * Starts the catalogue of the given floor. Loading the items is not written yet, so every
	 * category is left empty.
	 */
	public void parseXml(int floor) {
		for (HashMap<Integer, ArrayList<CostumeInfo>> map : new HashMap[] {m_chef_m_cosInfoMap, m_chef_w_cosInfoMap, m_server_m_cosInfoMap, m_server_w_cosInfoMap}) {
			map.clear();
			for (int cat = 0; cat < 5; cat++)
				map.put(cat, new ArrayList<CostumeInfo>());
		}
	}
}
