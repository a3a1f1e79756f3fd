package com.mivevo.cappuccino.vo.shop;

import android.graphics.Rect;

import com.mivevo.common.QtButton;
import com.mivevo.graphics.CSprite;

/**
 * One decoration placed in the shop. type is SITW wall, SITF floor, SIWA wall accessory, SITT
 * table, SIFA floor accessory, SITP piece, SITC chair, SIFT food table, SITD door or SICT cooking
 * table (Constants).
 */
public class ItemInfo {
	public int		id;
	public String	res;		// image name, or spd name for an animated item
	public String	type;
	public String	name;
	public int		posH;
	public int		posV;
	public int		direction;	// 0..3
	public QtButton	btn;
	public CSprite	sprite;		// loaded when res is an spd
	public Rect		rc;
	public int		cost;
	public int		exp;
	public int		sp;
	public int		lv;
	public boolean	isCash;

	/**
	 * Every field keeps its default until the caller fills it in.
	 */
	public ItemInfo() {
	}

	/**
	 * a7 and a8 are always 1 in the callers and are neither stored nor written out.
	 */
	public ItemInfo(int id, String res, String type, String name, int posH, int posV, int a7, int a8, int direction) {
		// cost, exp, sp, lv, isCash, btn, sprite and rc are not set here. The numbers start at 0
		// and the objects at null.
		this.id = id;
		this.res = res;
		this.type = type;
		this.name = name;
		this.posH = posH;
		this.posV = posV;
		this.direction = direction;
	}
}
