/*
 * Describes one food item by category, id, display name and resource name.
 */
package com.mivevo.cappuccino.vo;

public class MissionFoodInfo {
	/**
	 * 카테고리
	 */
	public int m_category;
	public int m_id;
	/**
	 * 이름
	 */
	public String m_name;
	/**
	 * 리소스명
	 */
	public String m_resName;
}
