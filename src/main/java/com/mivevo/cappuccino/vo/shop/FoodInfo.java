package com.mivevo.cappuccino.vo.shop;

/**
 * A dish: a cookbook entry, the dish a chef is cooking, or the dish on a food table. Category 9
 * dishes are finished by taps (touch up to completeTouch) instead of by time.
 */
public class FoodInfo implements Cloneable {
	public int		category;
	public int		id;
	public String	name;
	public String	resName;	// base image name
	public int		price;
	public int		exp;
	public int		need;
	public int		how;		// cooking animation, from 1
	public long		endTime;	// ms, server time
	public long		expiryTime;
	public int		sec;		// cooking time
	public int		touch;
	public int		completeTouch;
	public int		socialPoint;
	public int		cost;
	public boolean	isCash;
	public int		instant;
	public float	fastsell;
	public int		renew;		// servings lost when it spoiled (the Spoiled list)

	// the quantity is kept twice; checkQuantity finds a change made to one copy only
	private int		m_quantity;
	private int		m_quantityCheck;

	/**
	 * The only way to change the quantity. Both copies move by the same n, and a negative n takes
	 * servings away. Writing m_quantity any other way makes checkQuantity fail.
	 */
	public void addQuantity(int n) {
		m_quantity += n;
		m_quantityCheck += n;
	}

	public int getQuantity() {
		return m_quantity;
	}

	public boolean checkQuantity() {
		return m_quantity == m_quantityCheck;
	}

	@Override
	public FoodInfo clone() {
		try {
			// The class is Cloneable, so the catch is never reached. The copy holds its own
			// quantity pair, still equal.
			return (FoodInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
