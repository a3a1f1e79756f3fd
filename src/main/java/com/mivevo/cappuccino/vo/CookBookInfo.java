/*
 * Tracks a recipe's use count and star rating. Each checkSkillUp adds one use, then raises the
 * star by at most one if the count reaches the threshold in a Constants table chosen by floor and
 * category and indexed by the current star.
 */
package com.mivevo.cappuccino.vo;

import com.mivevo.cappuccino.Constants;

public class CookBookInfo
{
	public int skillful;
	public int star;
	
	public void checkSkillUp(int need, int category, int id, int floor)
	{
		skillful++;
		
		// The count still grows at 5 stars, but the star stops at 5, which keeps table indexes at
		// 0–4.
		if(star >= 5) return;
		
		// On floor 2 only categories 0 and 1 can advance; other categories there keep their star.
		if(floor == 2)
		{
			if(category == 0)
			{
				if(skillful >= Constants.SKILL_UP_TERMS_ICEDRINK[star])
				{
					star += 1;
				}
			}
			else if(category == 1)
			{
				if(skillful >= Constants.SKILL_UP_TERMS_ICEDESSERT[star])
				{
					star += 1;
				}
			}
		}else {
			if(category == 3)
			{
				if(skillful >= Constants.SKILL_UP_TERMS_BAKERY[star])
				{
					star += 1;
				}
			}
			else if(category == 4)
			{
				if(skillful >= Constants.SKILL_UP_TERMS_CAKE[star])
				{
					star += 1;
				}
			}
			else if(category == 5)
			{
				// Categories 5, 6 and 7 use a row per recipe id, so id must be a valid row.
				if(skillful >= Constants.SKILL_UP_TERMS_VALENTINE[id][star])
				{
					star += 1;
				}
			}
			else if(category == 6 || category == 7)
			{
				if(skillful >= Constants.SKILL_UP_TERMS_WHITE[id][star])
				{
					star += 1;
				}
			}
			else
			{
				if(skillful >= Constants.SKILL_UP_TERMS[star])
				{
					star += 1;
				}
			}
		}
	}
}
