package com.mivevo.cappuccino;

import android.graphics.Point;
import com.mivevo.cappuccino.vo.shop.ChairInfo;
import com.mivevo.cappuccino.vo.shop.CharInfo;
import com.mivevo.cappuccino.vo.shop.ItemInfo;
import com.mivevo.cappuccino.vo.shop.PetInfo;
import com.mivevo.cappuccino.vo.shop.ShopInfo;
import com.mivevo.common.IQtButton;
import com.mivevo.common.QtButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Shop {
	public Cappuccino m_cappuccino;

	public int m_floorEndY, m_floorStartY, m_wallDivideY;
	public List<ItemInfo> m_itemList;
	public List<ChairInfo>	m_chairList;
	public List<CharInfo> m_guestList;
	public int m_shop_startX, m_shop_startY;
	public int[][] m_map;
	public int[] m_wallMap;
	protected HashMap<Integer, Integer>		m_tableMap;
	public int[] m_serverOccupyList;
	public List<CharInfo> m_serverList;
	public List<PetInfo> m_petList;
	protected int m_doorIdxForServer;
	
	final int[] GUEST_CNT;
	
	protected IQtButton m_iClean;
	protected IQtButton m_iPetSound;
	IQtButton m_iServerProfile;

	public ShopInfo m_shopInfo;
	
	//Init
	public void initChars(int firstOpen) {
		//check servers, pets
		PetInfo tmp_petInfo;
		// Servers get appear 10, 20, 30 and so on. Owned pets are slotted in between them below,
		// and later servers are pushed back by 10 each time.
		this.m_doorIdxForServer = -1;
		this.m_serverList = new ArrayList<CharInfo>();
		int serverSize = m_shopInfo.serverListInfo.list.size();
		
		for(int i=0; i<serverSize; i++) {
			m_serverList.add(new CharInfo());
			m_shopInfo.serverListInfo.list.get(i).copy(this.m_serverList.get(i));
			m_serverList.get(i).appear = (1 + i) * 10;
			m_serverList.get(i).lookingTime = 5;
			m_serverList.get(i).cSprites = new CharSprites[this.getCharActionSize("server")];
			m_serverList.get(i).profileBtn = new QtButton(this.m_cappuccino, this.m_cappuccino.m_resource, "07COOK_COOK_TIP07_B", i, m_iServerProfile);
		}
		
		int pet_cnt = 1;
		int my_pet_cnt = 0;
		
		for(int i=0; i< this.m_petList.size(); i++) {
			tmp_petInfo = m_petList.get(i);
			
			if(!tmp_petInfo.isGot) {
				if(i==0) {
					tmp_petInfo.appear = m_serverList.get(i).appear;
				} else {
					tmp_petInfo.appear = m_petList.get(i - 1).appear + 10;
				}
			} else {
				my_pet_cnt++;
				tmp_petInfo.lookingTime = 5;
				tmp_petInfo.coordinate = -1;
				tmp_petInfo.isLooking = true;
				tmp_petInfo.splitIndex = 0;
				tmp_petInfo.foodWaiting = 0;
				
				// Each owned pet is placed right after server pet_cnt-1, and every following
				// server shifts by 10. With 3 servers at 10, 20, 30, the first owned pet gets 20
				// and the servers become 10, 30, 40. The second owned pet then gets 40 and the
				// servers become 10, 30, 50.
				if (pet_cnt <= serverSize) {
					//if server exists before
					tmp_petInfo.appear = m_serverList.get(pet_cnt - 1).appear + 10;
					
					for(int j=pet_cnt; j<serverSize; j++) {
						m_serverList.get(j).appear += 10;
					}
					pet_cnt++;
				} else {
					// Once owned pets outnumber servers, each extra pet follows the previous pet
					// in the list.
					tmp_petInfo.appear = m_petList.get(i-1).appear + 10;
				}
				tmp_petInfo.profileBtn = new QtButton(this.m_cappuccino, this.m_cappuccino.m_resource, "07COOK_COOK_TIP07_B", i, m_iPetSound);
			}
		}
		
		// -1 marks a server with nothing occupied. The array has one slot per server.
		this.m_serverOccupyList = new int[this.m_serverList.size()];
		for(int i=0; i<this.m_serverOccupyList.length; i++) {
			this.m_serverOccupyList[i] = -1;
		}
		
		// When firstOpen is positive, only servers and pets are rebuilt. Guests, tables and chairs
		// keep their existing state.
		if(firstOpen > 0)
			return;
		
		//guests init
		CharInfo tmp_charInfo = null;
		String tmp_guestId = "";
		int[] tmp_costumeIdx;
		int tmp_hair, tmp_bust, tmp_face;
		
		this.m_guestList = new ArrayList<CharInfo>();//list of guest structs
		this.m_tableMap.clear();
		
		// Each SITT item adds a table tile with value 0, meaning no chair has claimed it yet.
		for(int i=0; i<this.m_itemList.size(); i++) {
			ItemInfo item = this.m_itemList.get(i);
			if(item.type.equals("SITT")) {
				int idx = this.getIndexFromPoint(new Point(item.posH, item.posV));
				this.m_tableMap.put(idx, 0);
			}
		}

		int guestCnt = this.getGuestCnt();
		for(int i=0; i<guestCnt; i++) {
			int rand = this.m_cappuccino.m_util.MakeRand(0, this.m_cappuccino.m_resource.m_guestMap.size() - 1);
			
			tmp_guestId = this.m_cappuccino.m_resource.m_guestMap.get(rand);
			tmp_costumeIdx = this.getCostumeInfoIdx("guest", tmp_guestId, null);
			
			//hair
			int partIdx = this.getCharPartsIdx("guest", "04hair");
			tmp_hair	= this.m_cappuccino.m_util.MakeRand(0, this.m_cappuccino.m_resource.m_costumeDraw[tmp_costumeIdx[0]][tmp_costumeIdx[1]][0][partIdx].m_name.length - 1);
			
			//bust
			partIdx = this.getCharPartsIdx("guest", "02bust");
			tmp_bust	= this.m_cappuccino.m_util.MakeRand(0, this.m_cappuccino.m_resource.m_costumeDraw[tmp_costumeIdx[0]][tmp_costumeIdx[1]][0][partIdx].m_name.length - 1);
			
			//face
			partIdx = this.getCharPartsIdx("guest", "03face");
			tmp_face	= this.m_cappuccino.m_util.MakeRand(0, this.m_cappuccino.m_resource.m_costumeDraw[tmp_costumeIdx[0]][tmp_costumeIdx[1]][0][partIdx].m_name.length - 1);

			// Slot 0 and slots 4 to 6 stay 0. Only bust, face and hair are randomised.
			int[] tmp_serverCostumeIdx = new int[7];
			tmp_serverCostumeIdx[1] = tmp_bust;
			tmp_serverCostumeIdx[2] = tmp_face;
			tmp_serverCostumeIdx[3] = tmp_hair;
			tmp_charInfo = new CharInfo(tmp_guestId, tmp_serverCostumeIdx, "");
			tmp_charInfo.lookingTime = 10;
			// Guests come in steps of 50, after all servers and owned pets. With 2 servers and 1
			// owned pet, guest 0 appears at 50 + 30 = 80.
			tmp_charInfo.appear = (i + 1) * 50;
			
			// guests appear after all servers and owned pets
			tmp_charInfo.appear += this.m_serverList.size() * 10 + my_pet_cnt * 10;
			tmp_charInfo.cSprites = new CharSprites[this.getCharActionSize("guest")];
			tmp_charInfo.effectNo = this.getEffectNo(tmp_guestId);
			this.m_guestList.add(tmp_charInfo); 
		}
		
		//chairList
		for(int j=0; j<this.m_chairList.size(); j++) {
			ChairInfo item = this.m_chairList.get(j);
			
			int tmpIdx = 0;
			// The chair faces its table. Direction 0 looks at posH-1, 2 at posH+1, 1 at posV-1 and
			// 3 at posV+1. Any other value leaves tmpIdx at 0.
			switch(item.direction) {
				case 0:
					tmpIdx = this.getIndexFromPoint(new Point(item.posH - 1, item.posV));
					break;
				case 2:
					tmpIdx = this.getIndexFromPoint(new Point(item.posH + 1, item.posV));
					break;
				case 1:
					tmpIdx = this.getIndexFromPoint(new Point(item.posH, item.posV - 1));
					break;
				case 3:
					tmpIdx = this.getIndexFromPoint(new Point(item.posH, item.posV + 1));
					break;
			}
			
			// Only one chair can claim each table. A chair with no table, or whose table is
			// already taken, gets status 4.
			if(m_tableMap.get(tmpIdx) == null) {//if table doesn't exist under this chair
				item.status = 4;
			} else if(m_tableMap.get(tmpIdx) == 0) {//if chair is available
				m_tableMap.remove(tmpIdx);
				m_tableMap.put(tmpIdx, 1);
				item.status = 0;
			} else {
				item.status = 4;
			}
			
			item.cleanFrame = 0;
			item.cleanBtn = new QtButton(this.m_cappuccino, this.m_cappuccino.m_resource, new Point(0,0), "07COOK_COOK_TIP05_B", j, m_iClean, 5);
			item.cleanBtn.setAlpha(70, 100);
		}
	}
	
	protected void resetShopPos() {
		// A sizeH of 8 is the base layout: startX 410 and startY 230. Each extra column moves the
		// origin 60 left and 30 down, so sizeH 10 gives 290 and 290.
		this.m_shop_startX = 410 - (this.m_shopInfo.sizeH - 8) * 60;
		this.m_shop_startY = (this.m_shopInfo.sizeH - 8) * 30 + 230;
		this.m_wallDivideY = this.m_shopInfo.sizeV * 30 + 20;
		this.m_floorStartY = this.m_shop_startY + 220 - 30;
		this.m_floorEndY = (this.m_shopInfo.sizeV - 2) * 30 + 20 + 220 - 60;
		// The map is indexed [row = sizeV][column = sizeH]. Every cell and wall slot starts at 1.
		this.m_map = new int[this.m_shopInfo.sizeV][this.m_shopInfo.sizeH];
		// There is one wall slot per tile along both edges, so the length is sizeH + sizeV.
		this.m_wallMap = new int[m_shopInfo.sizeH + m_shopInfo.sizeV];
		for(int i=0; i<this.m_map.length; i++) {
			for(int j=0; j<this.m_map[0].length; j++) {
				this.m_map[i][j] = 1;
			}
		}
		for(int i=0; i<m_wallMap.length; i++) {
			this.m_wallMap[i] = 1;
		}
	}

	protected void doServed(CharInfo m_serverInfo, int serverIdx, int pathIdx) {
		CharInfo tmp_guest = this.m_guestList.get(m_serverInfo.myWorkIdx);
		tmp_guest.status = 104;
		tmp_guest.eatDuration = 322;
		
		m_serverInfo.coordinate = this.getIndexFromPoint(m_serverInfo.path[pathIdx]);
		
		// The search starts at the chair after this one and wraps past the end of the list. It
		// cleans the first chair with status 2 or 20, and gives up once it is back at chairIdx.
		int chairIdx = tmp_guest.myObjIdx;
		int tmpIdx = chairIdx;
		boolean noMoreChair = true;
		//if there is another chair to clean
		
		while(true) {
			tmpIdx++;
			if(tmpIdx == this.m_chairList.size()) {//if end of chairList
				tmpIdx = 0;
			}
			if(tmpIdx != chairIdx  && //if not chair pressed
					(this.m_chairList.get(tmpIdx).status == 2 || this.m_chairList.get(tmpIdx).status == 20)) {
				this.doClean(tmpIdx, serverIdx);
				noMoreChair = false;
				break;
			} else if(tmpIdx == chairIdx) {
				break;
			}
		}

		// The server goes idle and starts looking again only when no other chair needed cleaning.
		if(noMoreChair) { // if no more dirty chairs
			m_serverInfo.status = 0;
			m_serverInfo.isLooking = true;
		}
	}

	protected int getGuestCnt() {
		int popularity = this.m_cappuccino.m_userMgr.m_userInfo.m_popularity;
		// Popularity 0 to 4 maps to GUEST_CNT[0], 5 to 9 to GUEST_CNT[1], and so on. At 140 or
		// above it keeps the last entry, so GUEST_CNT needs at least 28 elements.
		int cnt = GUEST_CNT[GUEST_CNT.length - 1];
		// one step per 5 popularity points
		for(int i=0; i<28; i++) {
			if(popularity < (i + 1) * 5) {
				cnt = GUEST_CNT[i];
				break;
			}
		}
		return cnt;
	}
}; // end of class
