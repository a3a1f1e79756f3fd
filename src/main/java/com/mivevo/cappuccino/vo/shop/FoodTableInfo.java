package com.mivevo.cappuccino.vo.shop;

import com.mivevo.common.QtButton;

/**
 * A table that dishes are put on for the servers; foodInfo is null while it is empty.
 */
public class FoodTableInfo extends ItemInfo {
	/**
	 * Null marks an empty table, so check it before reading the dish.
	 */
	public FoodInfo	foodInfo;
	public QtButton	foodBtn;
	public boolean	isEnable;	// a server can reach it
}
