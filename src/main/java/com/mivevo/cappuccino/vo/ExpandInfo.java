/*
 * Holds one expansion step: its level, gold and gariby costs, its vertical and horizontal sizes,
 * and a direction that EXPAND_V or EXPAND_H names.
 */
package com.mivevo.cappuccino.vo;

public class ExpandInfo
{
	public int m_level;
	public int m_gold;
	public int m_gariby;
	public int m_sizeV;
	public int m_sizeH;
	public int m_dir;
	
	public static final int EXPAND_V	= 0;
	public static final int EXPAND_H	= 1;
	
	public ExpandInfo(int level, int gold, int gariby, int sizeV, int sizeH, int dir)
	{
		m_level = level;
		m_gold = gold;
		m_gariby = gariby;
		m_sizeV = sizeV;
		m_sizeH = sizeH;
		m_dir = dir;
	}
}
