/*
 * Draws one random decoration item for a decoration category and gives it to the player. Init
 * picks a chance table by the player's special-point bracket. runLottery first rolls a level band
 * from that table, then makes a second roll to choose between cash and non-cash items. It picks
 * one at random from the matching shop items and stores it through addToStorage. A true result
 * asks the caller to draw again; false means an item was awarded.
 */
package com.mivevo.cappuccino.status;

import android.util.Log;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.R;
import com.mivevo.cappuccino.vo.shop.ItemInfo;

import java.util.ArrayList;
import java.util.List;

public class DecoLottery 
{
	Cappuccino m_seafood;
	ItemInfo m_item;
	int m_decoIdx;
	/**
	 * Upper level bounds of the seven bands; row i of a chance table covers item levels above
	 * LEVEL_SECTION[i-1] (above 0 for row 0) up to LEVEL_SECTION[i].
	 */
	final int[] LEVEL_SECTION = { 4, 9, 19, 29, 39, 45, 60 };
	/**
	 * Each row is {weight, cash chance}. The weights in every table add up to 1000, the top of the
	 * first roll, so the band search always finds a row; the second value is compared with a
	 * second 1 to 1000 roll.
	 */
	final int[][] SP_30 = { { 350, 100 }, { 260, 80 }, { 179, 70 }, { 150, 60 }, { 50, 50 }, { 10, 40 }, { 1, 30 } };
	final int[][] SP_100 = { { 150, 100 }, { 330, 80 }, { 230, 70 }, { 195, 60 }, { 50, 50 }, { 40, 40 }, { 5, 30 } };
	final int[][] SP_300 = { { 150, 100 }, { 150, 80 }, { 200, 70 }, { 200, 60 }, { 170, 50 }, { 110, 40 }, { 20, 30 } };
	final int[][] SP_500 = { { 100, 100 }, { 120, 80 }, { 160, 70 }, { 210, 60 }, { 220, 50 }, { 140, 40 }, { 50, 30 } };
	final int[][] SP_1000 = { { 70, 100 }, { 100, 80 }, { 160, 70 }, { 220, 60 }, { 230, 50 }, { 150, 40 }, { 70, 30 } };
	int[][] m_myChance;
	
	public DecoLottery(Cappuccino seafood, int decoIdx)
	{
		int sp = seafood.m_userMgr.m_userInfo.m_specialPoint;
		Init(seafood, decoIdx, sp);
	}

	public DecoLottery(Cappuccino seafood, int decoIdx, int specialPoint)
	{
		Init(seafood, decoIdx, specialPoint);
	}
	
	void Init(Cappuccino seafood, int decoIdx, int specialPoint)
	{
		m_seafood = seafood;
		m_decoIdx = decoIdx;
		
		// Brackets: below 100 uses SP_30, below 300 SP_100, below 500 SP_300, below 1000 SP_500,
		// otherwise SP_1000; for example, 250 points selects SP_100.
		m_myChance = ( specialPoint < 100 ? SP_30.clone() :
			 ( specialPoint < 300 ? SP_100.clone() : 
				 (specialPoint < 500 ? SP_300.clone() :
					 (specialPoint < 1000 ? SP_500.clone() : SP_1000.clone())
				 ) 
			 ) 
		);
	}
	
	public boolean runLottery()
	{
		// Worked example with SP_30 and a roll of 400: 400-350=50 stays positive, 50-260 drops to
		// -210, so row 1 wins with levels 5 to 9 and a cash chance of 80.
		int lottery = m_seafood.m_util.MakeRand(1, 1000);
		int myHighLv = 0, myLowLv = 0, myPer = 0;
		
		for(int i=0;i<m_myChance.length; i++)
		{
			if( ( lottery -= m_myChance[i][0] ) <= 0 )
			{
				myLowLv = i == 0 ? 0 : LEVEL_SECTION[i-1];
				myHighLv = LEVEL_SECTION[i];
				myPer = m_myChance[i][1];
				break;
			}
		}
		
		// 일반 데코레이션(복주머니) 당첨
		if( m_seafood.m_util.MakeRand(1, 1000) > myPer )
		{
			// Reached when the second roll is above myPer, so about myPer in 1000 draws go to cash
			// items instead.
			List<ItemInfo> list = new ArrayList<ItemInfo>();
			for(ItemInfo item : m_seafood.m_userMgr.m_shopMgr.m_decoList[m_decoIdx].m_decoInfoList )
			{
				// Keeps items strictly above the band's lower bound and at or below its upper
				// bound.
				if( item.lv <= myHighLv && item.lv > myLowLv && item.isCash == false )
					list.add(item);
			}
			
			if( list.size() > 0 )
			{
				int shuffledIdx = m_seafood.m_util.MakeRand(0, list.size() - 1);
				ItemInfo won = list.get(shuffledIdx);
				
				// 이 데코 종류의 39번 아이템은 당첨되지 않고 다시 추첨
				if( m_decoIdx == 3 && won.id == 39 ) {
					// Returns before addToStorage, so nothing is awarded and the caller rolls
					// again.
					return true;
				}
				
				addToStorage(won.id);
				m_seafood.m_sound.PlayEffect(R.raw.lottery_gold);
				m_seafood.showAlert(won, null, false);
				// A positive return from addExpAndCheckLevelUp means the added experience caused a
				// level-up.
				if (m_seafood.m_userMgr.addExpAndCheckLevelUp(won.exp) > 0)
					m_seafood.m_myShop.InitLevelUpPopup();
			}
			else // 상품 중에 없는 부분 다시 추첨
			{
				Log.i("seafood","restart");
				// No item of this kind falls in the band; true signals a redraw.
				return true;
			}
		}
		// 캐쉬 당첨
		else
		{
			List<ItemInfo> list = new ArrayList<ItemInfo>();
			for(ItemInfo item : m_seafood.m_userMgr.m_shopMgr.m_decoList[m_decoIdx].m_decoInfoList )
			{
				if( item.lv <= myHighLv && item.lv > myLowLv && item.isCash == true )
					list.add(item);
			}
			
			if( list.size() > 0 )
			{
				int shuffledIdx = m_seafood.m_util.MakeRand(0, list.size() - 1);
				m_item = list.get(shuffledIdx);
				
				addToStorage(m_item.id);
				m_seafood.m_sound.PlayEffect(R.raw.lottery_cash);
				m_seafood.showAlert(m_item, null, true);
				if (m_seafood.m_userMgr.addExpAndCheckLevelUp(m_item.exp) > 0)
					m_seafood.m_myShop.InitLevelUpPopup();
			}
			else // 상품 중에 없는 부분 다시 추첨
			{
				Log.i("seafood","restart");
				return true;
			}
		}
		
		// An item was awarded.
		return false;
	}
	
	public void onCancel()
	{
		
	}
	
	void addToStorage(int id)
	{
		// Counts owned copies per item id: the first win stores 1, and each later win adds one.
		Integer b_cnt = m_seafood.m_myShop.m_myStorageData.m_decoStorage[m_decoIdx].m_decoStorageMap.get(id);
		if(b_cnt != null)
			m_seafood.m_myShop.m_myStorageData.m_decoStorage[m_decoIdx].m_decoStorageMap.put(id, ++b_cnt);
		else
			m_seafood.m_myShop.m_myStorageData.m_decoStorage[m_decoIdx].m_decoStorageMap.put(id, 1);
	}
}
