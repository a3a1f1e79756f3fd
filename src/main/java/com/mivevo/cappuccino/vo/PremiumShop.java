/*
 * Holds a special-point value and a floor number as plain integers.
 */
package com.mivevo.cappuccino.vo;

public class PremiumShop {
	public int m_specialPoint;
	
	public int m_floor;
}
