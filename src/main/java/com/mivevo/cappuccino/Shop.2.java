package com.mivevo.cappuccino;

import android.graphics.Point;

import com.mivevo.cappuccino.status.CharCostume;
import com.mivevo.cappuccino.vo.shop.ChairInfo;
import com.mivevo.cappuccino.vo.shop.CharInfo;
import com.mivevo.cappuccino.vo.shop.ChefInfo;
import com.mivevo.cappuccino.vo.shop.DoorInfo;
import com.mivevo.cappuccino.vo.shop.FoodInfo;
import com.mivevo.cappuccino.vo.shop.FoodTableInfo;
import com.mivevo.cappuccino.vo.shop.ItemInfo;
import com.mivevo.cappuccino.vo.shop.PetInfo;
import com.mivevo.cappuccino.vo.shop.ShopInfo;
import com.mivevo.graphics.CSprite;
import com.mivevo.graphics.Canvas;
import com.mivevo.graphics.Resource;
import com.mivevo.network.UserInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Shop {

	public Cappuccino m_cappuccino;

	public boolean m_bCharCostume;
	public CharCostume m_charCostume;
	public int[] m_viewCostume;

	int m_floor;

	public boolean m_isNight;
	CSprite bgSprite, bgWaveSprite, bgLightSprite;
	protected void setDayOrNight(){
		m_isNight=m_cappuccino.m_util.isNight();

		// Floor 2 uses its own background and music. It also loads a wave layer, and at night a
		// light layer. Sound is stopped first so the new loop replaces the old one.
		if(m_isNight==true){
			m_cappuccino.m_sound.stop();
			if(m_floor==2){
				bgSprite=m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "WK_BG_BG_N", -1, 0);
				bgWaveSprite=m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "WK_BG_BG_N_WAVE", -1, 0);
				bgLightSprite=m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "WK_BG_BG_N_LIGHT", -1, 0);
				m_cappuccino.m_sound.PlayBackground(R.raw.wk_main_night, true);
			}
			else{
				bgSprite=m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "BG_BG_N", -1, 0);
				m_cappuccino.m_sound.PlayBackground(R.raw.main_night, true); // main background sound
			}


		}else{
			m_cappuccino.m_sound.stop();
			if(m_floor==2){
				bgSprite=m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "WK_BG_BG_D", -1, 0);
				bgWaveSprite=m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "WK_BG_BG_D_WAVE", -1, 0);
				m_cappuccino.m_sound.PlayBackground(R.raw.wk_main_day, true);
			}
			else{
				bgSprite=m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "BG_BG_D", -1, 0);
				m_cappuccino.m_sound.PlayBackground(R.raw.main_day, true); // main background sound
			}
		}
	}

	public List<CharInfo> m_guestList;
	public List<CharInfo> m_serverList;
	public List<ChefInfo> m_chefList;
	public List<FoodTableInfo> m_foodTableList;
	public List<ChairInfo> m_chairList;
	public List<PetInfo> m_petList;
	public List<ItemInfo> m_itemList;
	public List<ItemInfo> m_interiorList;
	public List<DoorInfo> m_doorList;

	public int[][] m_map;   // floor cells
	public int[]  m_wallMap; // for INTERIOR

	public ShopInfo m_shopInfo;

	public void loadSprites(){
		for(int i=0; i<m_chefList.size(); i++)
		{
			for(int j=0; j< getCharActionSize("chef"); j++)
			{
				// Only empty slots are filled, so calling this again loads just the sprites that
				// are still missing.
				if(m_chefList.get(i).cSprites[j]==null)
				{
					ChefInfo chefInfo = m_chefList.get(i);
					int[] iResource = getCostumeInfoIdx("chef", chefInfo.id, null);
					m_chefList.get(i).cSprites[j] = new CharSprites(m_cappuccino);
					// An active costume preview replaces each chef's and server's own costume with
					// m_viewCostume. Guests always keep their own costume.
					if(m_bCharCostume==true&&m_charCostume!=null&&m_charCostume.m_cosStatus>0)
						m_chefList.get(i).cSprites[j].loadCharSpr(iResource[0], iResource[1], j, m_viewCostume);
					else m_chefList.get(i).cSprites[j].loadCharSpr(iResource[0], iResource[1], j, chefInfo.costumeInfo);
				}
			}
		}

		for(int i=0; i<m_serverList.size(); i++)
		{
			for(int j=0; j< getCharActionSize("server"); j++)
			{
				if(m_serverList.get(i).cSprites[j]==null)
				{
					CharInfo servInfo = m_serverList.get(i);
					int[] iResource = getCostumeInfoIdx("server", servInfo.id, null);
					m_serverList.get(i).cSprites[j] = new CharSprites(m_cappuccino);

					if(m_bCharCostume==true&&m_charCostume!=null&&m_charCostume.m_cosStatus>0)
						m_serverList.get(i).cSprites[j].loadCharSpr(iResource[0], iResource[1], j, m_viewCostume);
					else
						m_serverList.get(i).cSprites[j].loadCharSpr(iResource[0], iResource[1], j, servInfo.costumeInfo);
				}
			}
		}

		for(int i=0; i<m_guestList.size(); i++)
		{
			for(int j=0; j< getCharActionSize("guest"); j++)
			{
				if(m_guestList.get(i).cSprites[j]==null)
				{
					CharInfo guestInfo = m_guestList.get(i);
					int[] iResource = getCostumeInfoIdx("guest", guestInfo.id, null);
					m_guestList.get(i).cSprites[j] = new CharSprites(m_cappuccino);
					m_guestList.get(i).cSprites[j].loadCharSpr(iResource[0], iResource[1], j, guestInfo.costumeInfo);
				}
			}
		}

		for(int i=0; i<m_petList.size(); i++)
		{
			if(m_petList.get(i).isGot==true)
			{
				// Each pet that has been got has two actions, with front and back frames. Sprite
				// names depend on the pet's list position and take an extra WK_ prefix on floor 2.
				for(int j=0;j<2;j++){
					if(m_petList.get(i).sprites[j][0]==null)
					{
						String preResurce="";
						if(m_floor==2) preResurce="WK_";
						m_petList.get(i).sprites[j][0] = m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "PET0"+(i+1)+"_F_"+preResurce+"PET0"+(i+1)+"_F_ACT0"+j, -1, 0);
						m_petList.get(i).sprites[j][1] = m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "PET0"+(i+1)+"_B_"+preResurce+"PET0"+(i+1)+"_B_ACT0"+j, -1, 0);
					}
				}
			}
		}
	}


	public int getCharActionSize(String job)
	{
		// An unknown job is not in m_jobMap, and unboxing the null throws.
		int iRs = m_cappuccino.m_resource.m_jobMap.get(job);
		HashMap<String, Integer> actionMap = m_cappuccino.m_resource.m_actionMap.get(iRs);

		return actionMap.size();
	}

	public int getCharPartsIdx(String job, String kind)
	{
		int iRs = m_cappuccino.m_resource.m_jobMap.get(job);
		return 	m_cappuccino.m_resource.m_partsMap.get(iRs).get(kind);
	}

	public int[] getCostumeInfoIdx(String job, String modelID, String act){

		int iRs[] = new int[3];

		iRs[0]=m_cappuccino.m_resource.m_jobMap.get(job);

		// A null modelID or act leaves that slot at 0.
		if(modelID!=null)
			iRs[1]=m_cappuccino.m_resource.m_kindMap.get(iRs[0]).get(modelID);

		if(act!=null)
			iRs[2]=m_cappuccino.m_resource.m_actionMap.get(iRs[0]).get(act);

		return iRs;
	}

	public void cleaning(){
		if(m_serverList.size()<=0) return;

		boolean isConti=true;
		int iStartIdx=m_cappuccino.m_util.MakeRand(0, m_serverList.size()-1);
		int index=iStartIdx;
		boolean isOut=false;

		for(int i=0; i<m_chairList.size(); i++)
		{
			if((m_chairList.get(i).status==2 || m_chairList.get(i).status==20) && isOut==false)
			{
				isConti=true;
				while(isConti==true){
					// Only servers in status 201 take work. doClean sets the server to 0, so the
					// same server will not be picked twice in one call.
					if(m_serverList.get(index).status==201){
						doClean(i,index);
						isConti=false;
					}else{
						index++;
						// Scanning moves forward from a random server and wraps to 0. Reaching the
						// start again means no server is in status 201, so isOut stops cleaning
						// for the remaining chairs.
						if(index==m_serverList.size()) index=0;
						if(index==iStartIdx) {
							isConti=false;
							isOut=true;
						}
					}
				}
			}
		}
	}

	public void serving() {
		if (m_serverList.size() <= 0) return;

		int iStartIdx = m_cappuccino.m_util.MakeRand(0, m_serverList.size() - 1);
		boolean isConti;
		boolean isRestart = false;
		boolean isOut = false;

		for (int i = 0; i < m_guestList.size(); i++) {
			// A guest in status 102 is served only when their chair, found by myObjIdx, is in
			// status 5.
			if (m_guestList.get(i).status == 102 && isOut == false && m_chairList.get(m_guestList.get(i).myObjIdx).status == 5) {
				isConti = true;
				while (isConti == true) {
					if (m_serverList.get(iStartIdx).status == 201) {
						CharInfo guestInfo = m_guestList.get(i);
						CharInfo servInfo = m_serverList.get(iStartIdx);

						// If the idle server's own table is empty, any idle server whose table has
						// food serves instead. Otherwise the chosen server walks to a random
						// enabled table holding food.
						if (m_foodTableList.get(servInfo.myObjIdx).foodInfo == null) { // find food
							boolean isFind = false;
							for (int j = 0; j < m_serverList.size(); j++) {
								if (m_foodTableList.get(m_serverList.get(j).myObjIdx).foodInfo != null &&
										m_foodTableList.get(m_serverList.get(j).myObjIdx).foodInfo.resName != null &&
										m_serverList.get(j).status == 201) {
									servFood(i, j);
									isFind = true;
									break;
								}
							}

							if (!isFind) {
								List<Integer> noraml = new ArrayList<Integer>();

								for (int k = 0; k < m_foodTableList.size(); k++) {
									if (m_foodTableList.get(k).foodInfo != null && m_foodTableList.get(k).isEnable == true) {
										noraml.add(k);// normal
									}
								}

								int iTableIdx = 0;
								int iDoorCoordinate;

								if (noraml.size() > 0) {
									servInfo.status = 0;
									iTableIdx = noraml.get(m_cappuccino.m_util.MakeRand(0, noraml.size() - 1));
									iDoorCoordinate = getIndexFromPoint(new Point(m_foodTableList.get(iTableIdx).posH, m_foodTableList.get(iTableIdx).posV));
									servInfo.myObjIdx = iTableIdx;
									servInfo.myWorkIdx = i;
									guestInfo.status = 103;
									guestInfo.foodWaiting = 280;
									GetPath aPathfinder = new GetPath(iStartIdx, iDoorCoordinate, servInfo, (short) 202, "server");
									aPathfinder.getPath();
								} else {
									// No table holds food, so serving stops for every guest that
									// is still waiting.
									return;
								}
							}
						} else {
							servFood(i, iStartIdx);
						}
						isConti = false;
					} else {
						iStartIdx++;
						// The scan starts at a random server, runs to the end of the list,
						// restarts once from 0, and gives up on the second overrun. Servers before
						// the start index may therefore be checked twice.
						if (iStartIdx >= m_serverList.size()) {
							if (isRestart == false) {
								iStartIdx = 0;
								isRestart = true;
							} else {
								isOut = true;
								isConti = false;
							}
						}
					}
				}
			}
		}
	}

	public void doClean(int chairIdx, int servIdx){
		ChairInfo chairInfo = m_chairList.get(chairIdx);
		CharInfo servInfo = m_serverList.get(servIdx);
		servInfo.myWorkIdx=chairIdx;

		int targetDoor= getIndexFromPoint(new Point(chairInfo.posH, chairInfo.posV));
		int iTableCoordinate=0;

		// The table cell is the neighbour the chair faces: direction 0 is left, 1 is up, 2 is
		// right, and 3 is down. Any other value leaves index 0.
		switch(chairInfo.direction){
			case 0:
				iTableCoordinate=getIndexFromPoint(new Point(chairInfo.posH-1, chairInfo.posV));
				break;
			case 1:
				iTableCoordinate=getIndexFromPoint(new Point(chairInfo.posH, chairInfo.posV-1));
				break;
			case 2:
				iTableCoordinate=getIndexFromPoint(new Point(chairInfo.posH+1, chairInfo.posV));
				break;
			case 3:
				iTableCoordinate=getIndexFromPoint(new Point(chairInfo.posH, chairInfo.posV+1));
				break;
		}

		servInfo.status=0;
		// Chair status 2 becomes 1 and 20 becomes 10 before the path request, so the next cleaning
		// pass does not dispatch a second server.
		if(chairInfo.status==2) chairInfo.status=1;
		else if(chairInfo.status==20) chairInfo.status=10;

		GetPath apidx = new GetPath(servIdx, targetDoor, iTableCoordinate, servInfo, (short)206, "server");
		apidx.getPath();
	}

	public int getDoorIndex(int coordi){
		int posH;
		if(coordi < m_shopInfo.sizeH){
			posH = coordi;
		}else{
			// Beyond the top edge, each step past sizeH moves down one row and lands on its last
			// column: with sizeH 6, coordi 6 gives 5, coordi 7 gives 11, coordi 8 gives 17.
			posH = (coordi-m_shopInfo.sizeH+1)*m_shopInfo.sizeH-1;
		}
		return posH;
	}

	public int getSortIndex(int posH, int posV){
		int index=posV%(m_shopInfo.sizeV);
		// Cells are ordered column by column from the highest posH down, so a sort index is
		// formed; with sizeH 4 and sizeV 3, posH 3 posV 0 gives 0, and posH 0 posV 2 gives 11.
		index=m_shopInfo.sizeH*(m_shopInfo.sizeV)-(m_shopInfo.sizeV)*(posH+1)+index;
		return index;
	}

	public int getDoorCoordi(int coordi){
		int posH;
		if(coordi >= m_shopInfo.sizeH){
			// This is the same mapping as getDoorIndex; coordi 7 with sizeH 6 gives (7-6+1)*6-1 =
			// 11.
			posH = (coordi-m_shopInfo.sizeH+1)*m_shopInfo.sizeH-1;
		}else{
			posH = coordi;
		}
		return posH;
	}

	public Point getPointFromIndex(int coordi) {
		Point pt = new Point();
		// Cells are numbered row-major with a width of sizeH; with sizeH 5, index 12 is x 2, y 2.
		pt.x=coordi%m_shopInfo.sizeH;
		pt.y=coordi/m_shopInfo.sizeH;
		return pt;
	}

	public int getIndexFromPoint(Point pt) {
		// This is the inverse of getPointFromIndex. Out-of-range x or y are not checked, so posH-1
		// at column 0 wraps onto the previous row's last cell.
		int index=(pt.y*m_shopInfo.sizeH)+pt.x;
		return index;
	}

	public void servFood(int guestIdx, int servIdx){

		CharInfo servInfo = m_serverList.get(servIdx);

		// An out-of-range guest index returns the server to status 201 so it can be picked again.
		if(guestIdx>=m_guestList.size())
		{
			servInfo.status=201;
			return;
		}

		CharInfo guestInfo = m_guestList.get(guestIdx);
		servInfo.myWorkIdx=guestIdx;
		FoodInfo food = m_foodTableList.get(servInfo.myObjIdx).foodInfo;

		int iTableCoordinate=0;
		ChairInfo chairInfo = m_chairList.get(guestInfo.myObjIdx);
		chairInfo.foodRes=food.resName;
		chairInfo.foodPrice=food.price;
		chairInfo.foodExp=food.exp;

		switch(chairInfo.direction){
			case 0:
				iTableCoordinate=getIndexFromPoint(new Point(chairInfo.posH-1, chairInfo.posV));
				break;
			case 1:
				iTableCoordinate=getIndexFromPoint(new Point(chairInfo.posH, chairInfo.posV-1));
				break;
			case 2:
				iTableCoordinate=getIndexFromPoint(new Point(chairInfo.posH+1, chairInfo.posV));
				break;
			case 3:	iTableCoordinate=getIndexFromPoint(new Point(chairInfo.posH, chairInfo.posV+1));
				break;
		}

		servInfo.status=0;
		guestInfo.status=103;
		guestInfo.foodWaiting=280;

		// One portion is taken per serving. At zero or below the table's foodInfo is cleared,
		// which the serving checks treat as an empty table.
		food.addQuantity(-1);
		if(food.getQuantity()<=0){
			m_foodTableList.get(servInfo.myObjIdx).foodInfo=null;
		}
		GetPath apidx = new GetPath(servIdx, guestInfo.coordinate, iTableCoordinate, servInfo, (short)203, "server");
		apidx.getPath();
	}

	public void DrawFood(Resource res, int nImgId, int x, int y, int mode, Canvas cv, int tablWidth, int tablHeight){
		int iWidth = m_cappuccino.m_sprite.GetWidth(res, nImgId);
		int iHeight = m_cappuccino.m_sprite.GetHeight(res, nImgId);

		int DrawX=x+(tablWidth-iWidth)/2;
		m_cappuccino.m_sprite.DrawImage(res, nImgId, DrawX, y+(tablHeight-iHeight), mode, cv);
	}

	public void resetMap(){

		for(int i=0;i<m_interiorList.size(); i++){
			if(m_interiorList.get(i).type.equals("SIWA")) {
				m_wallMap[m_interiorList.get(i).posH] = 0;
			}
		}

		for(int i=0;i<m_doorList.size(); i++)
			m_wallMap[m_doorList.get(i).posH]=0;

		for(int i=0;i<m_itemList.size(); i++)
			if(m_itemList.get(i).type.equals("SITP"))
				m_map[m_itemList.get(i).posV][m_itemList.get(i).posH]=2;
			else
				m_map[m_itemList.get(i).posV][m_itemList.get(i).posH]=0;

		for(int i=0;i<m_foodTableList.size(); i++)
			m_map[m_foodTableList.get(i).posV][m_foodTableList.get(i).posH]=0;

		for(int i=0;i<m_chairList.size(); i++)
			m_map[m_chairList.get(i).posV][m_chairList.get(i).posH]=0;

		for(int i=0;i<m_chefList.size(); i++){
			// A chef occupies its own cell plus one more: the cell to the left for directions 0
			// and 2, and the cell below for 1 and 3. Both cells are cleared.
			switch (m_chefList.get(i).direction){
				case 0:
				case 2:
					m_map[m_chefList.get(i).posV][m_chefList.get(i).posH-1]=0;
					break;
				case 1:
				case 3:
					m_map[m_chefList.get(i).posV+1][m_chefList.get(i).posH]=0;
					break;
			}
			m_map[m_chefList.get(i).posV][m_chefList.get(i).posH]=0;
		}
	}

	int getCocoFromPet(PetInfo petInfo){
		int iCoco=1;
		// MakeRand gives 1 to 100, so the thresholds give these shares: level 1 is 79/15/6, level
		// 2 is 9/80/11, and level 3 is 9/10/81 percent for 1/2/3. Any other level always gives 1.
		int iRand=m_cappuccino.m_util.MakeRand(1, 100);

		switch(petInfo.lv){
			case 1:	// 79% x1
				if(iRand<80) iCoco=1;
				else if(iRand<95) iCoco=2; // 15% x2
				else iCoco=3; // 6% x3
				break;
			case 2:	// 9% x1
				if(iRand<10) iCoco=1;
				else if(iRand<90) iCoco=2; // 80% x2
				else iCoco=3; // 11% x3
				break;
			case 3:	// 9% x1
				if(iRand<10) iCoco=1;
				else if(iRand<20) iCoco=2; // 10% x2
				else iCoco=3; // 81% x3
				break;
		}
		return iCoco;
	}

	protected void initSocial(UserInfo userInfo) {

		for(int[] food:userInfo.m_socialFoodDataList){
			int iChefIdx=0;
			for(ChefInfo chef:m_chefList){
				if(chef.cid==food[0])
					break;
				iChefIdx++;
			}

			// If no chef has a matching cid, iChefIdx ends at the list size and the entry is
			// skipped. A negative touch value is ignored as well.
			if(iChefIdx<m_chefList.size()){
				ChefInfo chefInfo=m_chefList.get(iChefIdx);
				if(food[1]>=0&&chefInfo.myFood!=null){
					chefInfo.myFood.touch=food[1];

					// A food of category 9 puts its chef into status 301.
					if(chefInfo.myFood.category==9){
						chefInfo.status=301;
					}
				}
			}
		}
	}
}
