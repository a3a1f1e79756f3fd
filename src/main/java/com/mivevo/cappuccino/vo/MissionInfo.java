/*
 * Draws one mission cell in a QtList, two cells to a column, with the second one shifted 138
 * pixels down. The mission name is shown in every category. Category 0 shows its three food
 * images, and any other category shows a numbered start image plus a completion stamp when the
 * user has finished the mission. Markers for in-progress, new, locked and band status are then
 * drawn from the user's level and mission state, read through the game object.
 */
package com.mivevo.cappuccino.vo;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.common.NumberManager;
import com.mivevo.common.IQtItem;
import com.mivevo.common.QtList;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.Canvas;

public class MissionInfo extends IQtItem{
	/**
	 * 미션번호
	 */
	public int m_missionId;
	/**
	 * 미션이름
	 */
	public String m_name;
	/**
	 * 가격(파랑)
	 */
	public int m_gariby1;
	/**
	 * 가격(빨강)
	 */
	public int m_gariby2;
	/**
	 * 가격(골드)
	 */
	public int m_gold;
	/**
	 * 획득경험치
	 */
	public int m_exp;
	/**
	 * 미션 자체의 레벨
	 */
	public int m_level;
	
	/**
	 * The number a cafe guide step that tests a state asks for (chefs, waiters, social level,
	 * special points)
	 */
	public int m_goal;
	
	/**
	 * 1-UPGRADE 2-NEW
	 */
	public int m_band;
	
	/**
	 * 미션 설명
	 */
	public String m_description;
	
	/**
	 * 미션 카테고리
	 */
	public int m_missionCategory;
	
	/*
	 * 레시피 재료들
	 */
	public MissionFoodInfo[] m_foodInfo = new MissionFoodInfo[3];
	
	Cappuccino m_seafood;

	/**
	 * Category 0 needs all three m_foodInfo slots filled before drawing, because the array starts
	 * with three null entries.
	 */
	public MissionInfo(Cappuccino game, int nMissionCategory) {
		m_seafood = game;	
		m_missionCategory = nMissionCategory;
	}


	@Override
	public void drawQtItem(QtList.QtItem qti, int xOffset, int yOffset, Rect rcClip) {
		Canvas canvas = m_seafood.m_canvas;
		canvas.save();
		
		Rect rc = new Rect(rcClip.left, 0, rcClip.right, rcClip.bottom);
		canvas.clipRect(rc);
		
		// The list key must parse as an integer or this throws NumberFormatException. nPos%2*138
		// moves odd positions down, for example key "3" gives an offset of 138.
		int nPos = Integer.parseInt(qti.getKey());
		String strName = m_name;
		
		// Names longer than 9 characters (20 when the language is "en") are cut to nLength-1
		// characters plus "..". For example, a 12-character name becomes 8 characters plus "..",
		// 10 in all.
		int nLength = 9;	
		if( m_seafood.m_lang.equals("en"))nLength =20;	
		if( m_name.length() > nLength)
			strName =m_name.substring(0, nLength-1)+"..";
		
		//해당 레시피의 이름을 표시 해준다.	
		m_seafood.m_graphics.drawBorderedString(xOffset + 114, yOffset + 24 + (nPos%2*138), strName, m_seafood.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 20,Paint.Align.CENTER);
	
		boolean bComplete = false;
		if( m_missionCategory == 0){
			// 레시피에 필요한 식재료들을 표시 해준다. 
			for(int i =0; i<3 ; i++){
				MissionFoodInfo foodInfo = m_foodInfo[i];
				
				// The table image name comes from the food's resource name: "COOKBOOK" becomes
				// "COOKTABLE", then "_01" is appended.
				String strFoodName = foodInfo.m_resName.replace("COOKBOOK", "COOKTABLE");
				strFoodName +="_01";
				
				if( i== 0){
					m_seafood.m_sprite.DrawImage(m_seafood.m_resource,strFoodName,xOffset + 50 ,yOffset + 20+(nPos%2*138), 0);					
				}
				else if(i==1){
					m_seafood.m_sprite.DrawImage(m_seafood.m_resource,strFoodName,xOffset + 120,yOffset + 30+(nPos%2*138), 0);
				}else if( i== 2){		
					m_seafood.m_sprite.DrawImage(m_seafood.m_resource,strFoodName,xOffset + 85, yOffset + 50+(nPos%2*138), 0);
				}
			}
		}
		else{	
			String strImageName;
			Bitmap img;
			// The image number is one-based and padded to two digits. Id 3 gives "START04" and id
			// 9 gives "START10".
			if( m_missionId < 9)
				strImageName = "07QUE_QUE_MISSION_START0"+(m_missionId + 1);
			else
				strImageName = "07QUE_QUE_MISSION_START"+(m_missionId + 1);
			
			img =  m_seafood.m_sprite.getImage(m_seafood.m_resource, strImageName);
			m_seafood.m_graphics.DrawBitmap(img, xOffset+114,yOffset + 37 + (nPos%2*138), 128,m_seafood.m_canvas);
			
			// Each stored id string is parsed as an integer. A match draws the stamp and sets
			// bComplete, which hides the NEW marker below. bComplete stays false in category 0.
			for(String missionId : m_seafood.m_userMgr.m_userInfo.m_completeMissionList2){
				
				if(m_missionId == Integer.parseInt(missionId)){
					img = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07QUE_QUE_MISSION_COMPT");
					m_seafood.m_graphics.DrawBitmap(img, xOffset+114,yOffset + 67 + (nPos%2*138), 128,m_seafood.m_canvas);
					bComplete  =true;
					break;
				}
			}
		}
		
			
		
		
		// 현재 진행중인 미션 표시
		if(  m_seafood.m_userMgr.m_userInfo.m_currentMission[m_missionCategory] == m_missionId			
				){
			// m_currentMission holds one mission id per category and is indexed by this mission's
			// category.
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource,"07QUE_QUE_MISSION_ING",xOffset + 4, yOffset + 36 + 45 + (nPos%2*138), 0);
		}
		
		// 미션 열리는 레벨 표시
		if( m_seafood.m_mission.m_nNew == 2){
			if( m_level <= m_seafood.m_userMgr.m_userInfo.getLevel() && !bComplete){
				m_seafood.m_sprite.DrawImage(m_seafood.m_resource,"07QUE_QUE_MISSION_NEW",xOffset + 4, yOffset + 4 + (nPos%2*138), 0);
			}
		}
		else if( m_seafood.m_mission.m_nNew == 1){
			if( m_level == m_seafood.m_userMgr.m_userInfo.getLevel() && !bComplete){
				m_seafood.m_sprite.DrawImage(m_seafood.m_resource,"07QUE_QUE_MISSION_NEW",xOffset + 4, yOffset + 4 + (nPos%2*138), 0);
			}
		}
		
		// A mission above the user's level gets a lock icon with its required level drawn as a
		// number.
		if( m_level >  m_seafood.m_userMgr.m_userInfo.getLevel() ){
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource,"03CHA_CHA_LOCK",xOffset + 13, yOffset + 43 + (nPos%2*138), 0);
			
			NumberManager numMgr = NumberManager.getInstance(m_seafood, m_seafood.m_resource);
			numMgr.drawNumber(34, xOffset + 43, yOffset + 86 + (nPos%2*138), m_level, canvas, 2);
		}
		
		// BAND 표시
		if( m_missionCategory == 0){
			// Band markers appear only in category 0. Band 2 reuses the NEW image at (2,2), and
			// other values draw nothing.
			switch (m_band) {
				case 1:	// 업그레이드
					m_seafood.m_sprite.DrawImage(m_seafood.m_resource,"07QUE_QUE_MISSION_UPGRADE",xOffset + 2, yOffset + 2+ (nPos%2*138), 0);
					break;
				case 2: 	// 신규	
					m_seafood.m_sprite.DrawImage(m_seafood.m_resource,"07QUE_QUE_MISSION_NEW",xOffset + 2, yOffset + 2+ (nPos%2*138), 0);
					break;	
				default:
					break;
			}
		}
		
		
		
		// This balances the save at the start of the method.
		canvas.restore();
	}
}
