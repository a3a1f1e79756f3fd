package com.mivevo.cappuccino.vo.shop;

import android.graphics.Point;

import com.mivevo.graphics.CSprite;

/**
 * A pet: its record (level, exp, reward table, next reward time, price) and, as a CharInfo, its
 * walk on the shop floor.
 */
public class PetInfo extends CharInfo implements Cloneable {
	public int		id;			// 0, 1, 2
	public int		lv;			// from 1
	public int		exp;
	public int[]	expTable;
	public int[]	ability;	// reward per level
	public long		buyTime;	// ms, next reward time
	public boolean	isGot;
	public int		price;
	public double	price2;		// USD
	public int		bonus;
	public int		sp;
	public boolean	isCash;
	public CSprite[][]	sprites = new CSprite[2][2];	// [stand, move][front, back]

	/**
	 * The copy gets its own sprites and direction, so the shop's walk leaves the record alone.
	 */
	@Override
	public PetInfo clone() {
		try {
			// super.clone shares every array and object with the original, including expTable and
			// ability, which stay shared.
			PetInfo pet = (PetInfo) super.clone();
			pet.sprites = new CSprite[2][2];
			// direction comes from CharInfo. Replacing it lets the copy turn without turning the
			// original.
			pet.direction = new Point();
			return pet;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
