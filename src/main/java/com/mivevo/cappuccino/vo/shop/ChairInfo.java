package com.mivevo.cappuccino.vo.shop;

import com.mivevo.common.QtButton;

/**
 * A chair; status holds the Shop.CHAIR_* codes. foodRes, foodPrice and foodExp are the dish
 * served to the guest sitting on it.
 */
public class ChairInfo extends ItemInfo {
	public int		status;
	public QtButton	cleanBtn;
	public int		cleanFrame;
	public String	foodRes;
	public int		foodPrice;
	public int		foodExp;
}
