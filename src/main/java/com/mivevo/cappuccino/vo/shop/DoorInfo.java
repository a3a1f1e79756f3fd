package com.mivevo.cappuccino.vo.shop;

/**
 * A door; status is 0 closed or 1 open.
 */
public class DoorInfo extends ItemInfo {
	/**
	 * Inherits the ItemInfo fields, so a door is placed and listed like any other item.
	 */
	public int	status;
}
