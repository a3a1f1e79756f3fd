package com.mivevo.cappuccino.vo.shop;

import com.mivevo.cappuccino.CharSprites;
import com.mivevo.cappuccino.status.CharCostume;
import com.mivevo.common.QtButton;
import com.mivevo.graphics.CSprite;

/**
 * A hired chef and the stove (cookingTable) beside it. status is 0 idle, 301 cooking, 302 done or
 * 303 expired.
 */
public class ChefInfo {
	public int			cid;
	public String		id;			// "01chef_m" or "02chef_w"
	public String		name;
	public String		m_facebookId;
	public int			posH;
	public int			posV;
	public int			direction;
	public int			status;
	public int[]		costumeInfo;	// 7 part variants; [6] is the stove
	public CharSprites[]	cSprites;
	/**
	 * Two chef buttons are held here.
	 */
	public QtButton[]	chefBtn = new QtButton[2];
	public QtButton		cookBtn;
	public QtButton		profileBtn;
	public CSprite		cookSprite;
	public ItemInfo		cookingTable;
	public FoodInfo		myFood;

	public ChefInfo() {
	}

	public ChefInfo(int cid, String id, String name, int posH, int posV, int direction, int[] costume, int floor) {
		this.cid = cid;
		this.id = id;
		this.name = name;
		this.posH = posH;
		this.posV = posV;
		this.direction = direction;
		costumeInfo = costume;
		// the stove stands on the next tile: behind along H when facing 0/2, along V when facing 1/3
		cookingTable = new ItemInfo(costume[6], CharCostume.m_stoveDeco[floor - 1][costume[6]], "SICT", "",
				direction % 2 == 0 ? posH - 1 : posH, direction % 2 == 0 ? posV : posV + 1, 1, 1, direction);
	}

	public ChefInfo(int cid, String id, String name, int posH, int posV, int direction, int[] costume, String facebookId, int floor) {
		this(cid, id, name, posH, posV, direction, costume, floor);
		m_facebookId = facebookId;
	}

	/**
	 * Copies the saved record (chef, place, costume, stove and dish) into dst.
	 */
	public void copy(ChefInfo dst) {
		dst.cid = cid;
		dst.id = id;
		dst.name = name;
		dst.m_facebookId = m_facebookId;
		dst.posH = posH;
		dst.posV = posV;
		dst.direction = direction;
		dst.status = status;
		dst.costumeInfo = costumeInfo;
		// The stove, dish and costume array are shared with dst, not copied; sprites and buttons
		// are not copied at all.
		dst.cookingTable = cookingTable;
		dst.myFood = myFood;
	}

	public int[] copyCostume() {
		return costumeInfo.clone();
	}
}
