package com.mivevo.cappuccino;

import com.mivevo.cappuccino.vo.costume.StorageItemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The own shop's storage: costumes kept for chefs and for waiters, and won decorations per deco
 * category. ShopInfoManager.storageInfoToObj fills it.
 */
public class MyStorageData {

	public static class DecoStorage {
		public HashMap<Integer, Integer> m_decoStorageMap = new HashMap<Integer, Integer>();	// deco id -> count
	}

	public List<StorageItemInfo> m_chefStorage = new ArrayList<StorageItemInfo>();
	public List<StorageItemInfo> m_waitStorage = new ArrayList<StorageItemInfo>();
	/**
	 * One storage per deco category, by DECO_TYPES index, all created here so none is null.
	 */
	public DecoStorage[] m_decoStorage = new DecoStorage[ShopInfoManager.DECO_CNT];

	public MyStorageData(Cappuccino seafood) {
		for (int i = 0; i < m_decoStorage.length; i++) {
			m_decoStorage[i] = new DecoStorage();
		}
	}

	/**
	 * jobIdx 0 searches the chef storage, any other value the waiter storage. Null when absent.
	 */
	public StorageItemInfo getItem(int jobIdx, int charType, int category, int id) {
		for (StorageItemInfo item : jobIdx == 0 ? m_chefStorage : m_waitStorage) {
			// The first match is returned; duplicate entries are not merged.
			if (item.m_charType == charType && item.m_category == category && item.m_id == id) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Only the first match is removed. When there is none, getItem gives null and the list is left
	 * unchanged.
	 */
	public void delItem(int jobIdx, int charType, int category, int id) {
		(jobIdx == 0 ? m_chefStorage : m_waitStorage).remove(getItem(jobIdx, charType, category, id));
	}
}
