/*
 * Holds costume id, cost, gend, sp, level, cash flag, optional type and name.
 */
package com.mivevo.cappuccino.vo.costume;

public class CostumeInfo {
	
	
	/**
	 * This constructor leaves m_type at 0, and m_name stays null until setName is called.
	 */
	public CostumeInfo(int id, int cost, int gend, int sp, int lv, boolean isCash){
		m_id = id;
		m_cost = cost;
		m_gend = gend;
		m_sp = sp;
		m_lv = lv;
		m_isCash = isCash;
	}
	public CostumeInfo(int id, int cost, int gend, int sp, int lv, boolean isCash, int type){
		m_id = id;
		m_cost = cost;
		m_gend = gend;
		m_sp = sp;
		m_lv = lv;
		m_isCash = isCash;
		m_type = type;
	}
	public void setName(String name){
		m_name = name;
	}
	public int m_id;
	public int m_cost;
	public int m_gend;
	public int m_sp;
	public int m_lv;
	public boolean m_isCash;
	public int m_type;
	public String m_name;
}
