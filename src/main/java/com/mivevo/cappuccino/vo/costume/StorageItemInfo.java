/*
 * Records a stored item's id, character type, category and count. The count can grow later through
 * incCnt.
 */
package com.mivevo.cappuccino.vo.costume;

public class StorageItemInfo {

	public StorageItemInfo( int id, int charType, int category) {
		// Without a count argument the stored count starts at 0.
		init(id, charType, category, 0, -1);
	}
	
	public StorageItemInfo( int id, int charType, int category, int cnt) {
		init(id, charType, category, cnt, -1);
	}
	
	public StorageItemInfo( int id, int charType, int category, int cnt, int charIndex) {
		init(id, charType, category, cnt, charIndex);
	}
	
	private void init( int id, int charType, int category, int cnt, int charIndex) {
		m_id = id;
		m_charType = charType;
		m_category = category;
		m_cnt = cnt;
	}
	
	public int m_id; // 아이디 값
	public int m_charType;
	public int m_category;
	
	public int m_cnt;
	
	/**
	 * The amount is added as given, so a negative cnt lowers the count. A sum past the int limit
	 * wraps around.
	 */
	public void incCnt( int cnt) {
		m_cnt = m_cnt+cnt;
	}
	
	public int getCnt() {
		return m_cnt;
	}
}
