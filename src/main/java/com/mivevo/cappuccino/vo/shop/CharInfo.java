package com.mivevo.cappuccino.vo.shop;

import android.graphics.Point;

import com.mivevo.cappuccino.CharSprites;
import com.mivevo.common.QtButton;
import com.mivevo.graphics.CSprite;

/**
 * A server, guest or pet walking on the shop floor. coordinate is the tile index y * sizeH + x,
 * or -1 while the character has not entered yet.
 */
public class CharInfo {
	public String		id;			// model id, e.g. "02server_w"
	public String		name;
	public String		m_facebookId;
	public int[]		costumeInfo;	// 7 part variants, 01leg .. 07acc2
	public CharSprites[]	cSprites;	// one per action
	public QtButton		profileBtn;
	public QtButton		tooltipBtn;
	public CSprite		m_sprTooltip;
	public int			status;
	public int			appear;
	public int			lookingTime;
	/**
	 * The coordinate stays -1 until the character has entered.
	 */
	public int			coordinate = -1;
	public boolean		isLooking = true;
	public int			splitIndex;
	public int			foodWaiting;
	public int			eatDuration;
	public int			effectNo;
	public int			myObjIdx;
	public int			myWorkIdx;
	public int			myDoorIdx;
	public Point		direction = new Point();
	public Point[]		path;
	public int			pathIdx;
	public int			m_tooltip;
	public int			m_responseTimer;
	public long			m_comeoutTime;
	public boolean		isQuizVIP;

	public CharInfo() {
	}

	public CharInfo(String id, String name, int[] costume) {
		this.id = id;
		this.name = name;
		costumeInfo = costume;
	}

	/**
	 * This takes the same fields with name and costume swapped in order.
	 */
	public CharInfo(String id, int[] costume, String name) {
		this(id, name, costume);
	}

	public CharInfo(String id, String name, int[] costume, String facebookId) {
		this(id, name, costume);
		m_facebookId = facebookId;
	}

	/**
	 * Copies the saved record (model, name and costume) into dst.
	 */
	public void copy(CharInfo dst) {
		// Only the saved fields are copied; sprites, buttons and walking state stay as they are in
		// dst.
		dst.id = id;
		dst.name = name;
		dst.m_facebookId = m_facebookId;
		// The array is shared, not copied, so a change through either object shows in both.
		// copyCostume gives an own copy.
		dst.costumeInfo = costumeInfo;
	}

	public int[] copyCostume() {
		// A separate int array, so changes to it leave this character's costume alone.
		return costumeInfo.clone();
	}
}
