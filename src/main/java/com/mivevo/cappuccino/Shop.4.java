package com.mivevo.cappuccino;

import android.graphics.Point;
import android.graphics.Rect;
import com.mivevo.cappuccino.vo.shop.ChairInfo;
import com.mivevo.cappuccino.vo.shop.CharInfo;
import com.mivevo.cappuccino.vo.shop.ChefInfo;
import com.mivevo.cappuccino.vo.shop.DoorInfo;
import com.mivevo.cappuccino.vo.shop.FoodInfo;
import com.mivevo.cappuccino.vo.shop.FoodTableInfo;
import com.mivevo.cappuccino.vo.shop.ItemInfo;
import com.mivevo.cappuccino.vo.shop.PetInfo;
import com.mivevo.cappuccino.vo.shop.ShopInfo;
import com.mivevo.common.IQtButton;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Shop {
	// position idx for servers
	public int[] m_serverOccupyList;
	
	// sort cards
	public HashMap<Integer, List<TileObject>> m_sortMap;
	
	public Cappuccino m_cappuccino;
	
	// shop data
	int m_floor;
	public ShopInfo m_shopInfo;
	public List<ItemInfo> m_itemList;			// generals
	public List<ChairInfo> m_chairList; 		// chair, sofa
	public List<FoodTableInfo> m_foodTableList; // tables
	public List<DoorInfo> m_doorList; 			// doors
	public List<ChefInfo> m_chefList; 			// chefs	
	public List<CharInfo> m_serverList;			// servers
	public List<CharInfo> m_guestList; 			// guests
	public int[][] m_map;						// auto-made-map
	public List<PetInfo> m_petList;
	
	// display attributes
	public int m_shop_startX;
	public int m_shop_startY;		
	public int m_floorStartY;
	public float m_scrRatio;	
	public boolean m_bCharCostume, m_bDeco;
	
	public InitCappuccino m_init;
	
	// Shop status
	protected int m_doorIdxForServer;					// for next servers
	protected IQtButton m_iClean;
	protected boolean m_isDecoOpen;		// for lock server		
	
	//-----------------------------------------------------------------------------------------------
	
	protected void processShop(){
		int posX = 0, posY = 0;
		// [AREA] item
		for(int i = 0; i < m_itemList.size(); i++){			
			ItemInfo shopItem = m_itemList.get(i);
			
			// get sort card
			Integer sortIndex = getSortIndex(shopItem.posH, shopItem.posV);			
			List<TileObject> tol = m_sortMap.get(sortIndex);
			
			if(tol == null){
				tol = new ArrayList<TileObject>();
				m_sortMap.put(sortIndex, tol);
			}
			
			Bitmap img = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, shopItem.res);
			// Only SITT, SIFA and SITP items are queued for drawing. SITP items are positioned and
			// get a button rect but are never added to a sort card. Items of other types keep posX
			// and posY from the previous loop pass for their button.
			if(shopItem.type.equals("SITT") || shopItem.type.equals("SIFA") || shopItem.type.equals("SITP")){ // sit 
				int flip = 0;
				
				switch(shopItem.direction){
					case 1: case 3: flip = 128; break;
					default: break;
				}
				
				if(img == null){ // pre-defined sprite
					if(shopItem.sprite == null){
						shopItem.sprite = m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, shopItem.res, -1, 0);
					}
					
					// For pre-defined sprites the sprite header height supplies the image height,
					// and no half-width centring is applied. The constant 10*6 (60) is subtracted
					// again when the button rect is set below.
					posX = 12 + (shopItem.posH + shopItem.posV) * 60 + m_shop_startX + 10 * 6;
					posY = m_floorStartY + shopItem.posV * 30 - shopItem.posH * 30 - shopItem.sprite.sprHeader.nHeight + 10 * 6;
					
					if(!shopItem.type.equals("SITP")){
						tol.add(new TileObject(shopItem.sprite, posX, posY, flip, m_cappuccino.m_canvas, 0));
					}
				}else{
					posX = 12 + 
							(shopItem.posH + shopItem.posV) * 60 - 
							img.getWidth() / 2 + 
							m_shop_startX + 10 * 6;
					posY = m_floorStartY + shopItem.posV * 30 - shopItem.posH * 30 - img.getHeight() + 10 * 6;
					
					if(!shopItem.type.equals("SITP")){
						tol.add(new TileObject(m_cappuccino.m_resource, shopItem.res, posX, posY, flip, m_cappuccino.m_canvas));
					}
				}
			}
			
			if(m_bDeco){			
				if(img == null){
					shopItem.btn.setRect(posX - 10 * 6, 
							shopItem.sprite.sprHeader.nHeight + posY - 10 * 6);
				}else{
					shopItem.btn.setRect( 
							img.getWidth() / 2 + posX - 10 * 6, 
							img.getHeight() + posY - 10 * 6);
				}
				
				Rect rc = shopItem.btn.getRect();
				
				// Button rects are in layout pixels, and the touch rect is scaled by m_scrRatio,
				// truncated toward zero, to screen pixels.
				rc.left = (int) (rc.left * m_scrRatio);
				rc.right = (int) (rc.right * m_scrRatio);
				rc.top = (int) (rc.top * m_scrRatio);
				rc.bottom = (int) (rc.bottom * m_scrRatio);
				
				shopItem.btn.setTouchRect(rc);
			}
		}
		
		// [AREA] chair
		for(int i = 0; i < m_chairList.size(); i++){
			ChairInfo chair = m_chairList.get(i);
			Bitmap chairImg = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, chair.res);
			
			// get sort card
			Integer sortIndex = getSortIndex(chair.posH, chair.posV);			
			List<TileObject> tol = m_sortMap.get(sortIndex);
			
			if(tol == null){
				tol = new ArrayList<TileObject>();
				m_sortMap.put(sortIndex, tol);
			}
									
			// A chair is centred in its 120 px tile and bottom-aligned. For example, a 100x80
			// image gets posX +10 and posY +40 after the base offset of -60.
			posX = (chair.posH + chair.posV) * 60 + 12 + m_shop_startX;			
			posX += (120 - chairImg.getWidth()) / 2;
			posY = m_floorStartY + chair.posV * 30 - chair.posH * 30 - 60;		
			posY += 120 - chairImg.getHeight();			
			
			int flip = 0;
			
			// Directions 3 and 1 fall through on purpose after setting flip. Directions 1 and 2
			// split the chair into a _01 front and a _02 back (priority 9), so the back can sort
			// over a seated guest. The resource name must end in two replaceable characters.
			switch(chair.direction){
				case 3: flip = 128;
				case 0: 
					tol.add(new TileObject(
							m_cappuccino.m_resource, chair.res, posX, posY, flip, m_cappuccino.m_canvas));
					break;
				case 1: flip = 128;
				case 2: // for sort card
					String res = chair.res.substring(0, chair.res.length() - 2);
					
					tol.add(new TileObject(
							m_cappuccino.m_resource, res + "01", posX, posY, flip, m_cappuccino.m_canvas));
					
					TileObject chairBack = new TileObject(
							m_cappuccino.m_resource, res + "02", posX, posY, flip, m_cappuccino.m_canvas);
					chairBack.priority = 9;
					tol.add(chairBack);
					break;
			}			
			
			if(m_bDeco){
				Bitmap img = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, chair.res);
				
				chair.btn.setRect(
						img.getWidth() / 2 + posX - 10 * 6, 
						img.getHeight() + posY - 10 * 6);
				
				Rect rc = chair.btn.getRect();
				rc.left = (int) (rc.left * m_scrRatio);
				rc.right = (int) (rc.right * m_scrRatio);
				rc.top = (int) (rc.top * m_scrRatio);
				rc.bottom = (int) (rc.bottom * m_scrRatio);
				
				chair.btn.setTouchRect(rc);
			}
		}
		
		// [AREA] foodTable
		for(int i = 0; i < m_foodTableList.size(); i++){
			FoodTableInfo foodTable = m_foodTableList.get(i);
			
			// get sort card
			Integer sortIndex = getSortIndex(foodTable.posH, foodTable.posV);			
			List<TileObject> tol = m_sortMap.get(sortIndex);
			
			if(tol == null){
				tol = new ArrayList<TileObject>();				
				m_sortMap.put(sortIndex, tol);
			}
			
			Bitmap img = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, foodTable.res);
			
			posX = (foodTable.posH + foodTable.posV) * 60 + 12 + m_shop_startX;
			posY = m_floorStartY + foodTable.posV * 30 - foodTable.posH * 30 - img.getHeight() + 60;
						
			int flip = 0;
			if(foodTable.direction == 1 || foodTable.direction == 3) flip = 128;
			
			tol.add(new TileObject(
					m_cappuccino.m_resource, foodTable.res, posX, posY, flip, m_cappuccino.m_canvas));			
			
			// posY is reset to the tile baseline, so the food and both button rects below use it
			// rather than the image-adjusted top.
			posY = m_floorStartY + foodTable.posV * 30 - foodTable.posH * 30 - 60;			
			
			if(!(foodTable.foodInfo == null || foodTable.foodInfo.resName == null)){
				String foodName = foodTable.foodInfo.resName + "_01";
				
				tol.add(new TileObject(
						m_cappuccino.m_resource, foodName, posX, posY, 0, m_cappuccino.m_canvas, 1));
			}				
			
			if(m_bDeco){
				img = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, foodTable.res);
				
				foodTable.btn.setRect(
						img.getWidth() / 2 + posX - 10 * 6, 
						img.getHeight() + posY  - 10 * 6);
				
				Rect rc = foodTable.btn.getRect();
				rc.left = (int) (rc.left * m_scrRatio);
				rc.right = (int) (rc.right * m_scrRatio);
				rc.top = (int) (rc.top * m_scrRatio);
				rc.bottom = (int) (rc.bottom * m_scrRatio);
				
				foodTable.btn.setTouchRect(rc);
			}else if(m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP){
				if(foodTable.foodInfo != null){
					foodTable.foodBtn.setRect(posX + 33, posY);
					
					Rect rc = foodTable.foodBtn.getRect();
					
					// The food tap area is grown by 20 px on the bottom before scaling (top +20,
					// bottom +40).
					rc.bottom += 40;
					rc.top += 20;
					
					rc.left = (int) (rc.left * m_scrRatio);
					rc.right = (int) (rc.right * m_scrRatio);
					rc.top = (int) (rc.top * m_scrRatio);
					rc.bottom = (int) (rc.bottom * m_scrRatio);
														
					foodTable.foodBtn.setTouchRect(rc);
				}
			}
		}
		
		// [AREA] chef
		for(int i = 0; i < m_chefList.size() && ((m_bDeco|| !m_bCharCostume)); i++){
			ChefInfo chef = m_chefList.get(i);
			String action = "";
			int tip_bx = 0, tip_by = 0;
			
			// get sort card
			Integer sortIndex = getSortIndex(chef.posH, chef.posV);			
			List<TileObject> tol = m_sortMap.get(sortIndex);					
			
			if(tol == null){
				tol = new ArrayList<TileObject>();
				m_sortMap.put(sortIndex, tol);
			}
			
			posX = (chef.posH + chef.posV) * 60 + 12 + m_shop_startX;
			posY = m_floorStartY + chef.posV * 30 - chef.posH * 30;
			
			tol.add(new TileObject(
					m_cappuccino.m_resource, "CHAR_SHADOW00", posX + 10 * 3 + 7, 
					posY + 10 * 1 + 6, 0, m_cappuccino.m_canvas));
			
			if(!m_bDeco){
				switch(chef.status){
					case 0:
						action = "stand_f";						
						
						if(m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP){
							chef.cookBtn.setImage(m_cappuccino.m_resource, "07COOK_COOK_TIP01_B");
							
							tip_bx = 17;
							
							if(chef.cookBtn.m_addedList.size() < 1)
								chef.cookBtn.addImage(m_cappuccino.m_resource, "07COOK_COOK_TIP01", 4, 6);
						}						
						break;
						
					case 301:
						action = "cooking_f";
						FoodInfo food = chef.myFood;
						
						// A missing food sends the chef back to waiting. For 301, cookBtn extras
						// are not cleared here, unlike 302 and 303.
						if(food == null){
							// no food: back to waiting
							chef.status = 0;
							break;
						}
						
						// Category 9 food is finished by taps (touch reaching completeTouch)
						// instead of by time. Until then the tap tip is shown.
						if(chef.cookBtn != null && 
								food.category == 9 && 
								food.touch < food.completeTouch){
							chef.cookBtn.setImage(m_cappuccino.m_resource, "07COOK_COOK_TIP09");							
							tip_bx = 10;
							tip_by = -20;
							
						}else{
							if(m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP){
								if(food.category == 9){
									chef.status = 302;
									chef.cookBtn.m_addedList.clear();
									
									m_cappuccino.m_userMgr.update(true, true);
									
									if(chef.myFood.id == 0){
										m_cappuccino.m_mission.checkCafeGuideComplete(4);
									}
									
									m_cappuccino.m_sound.PlayEffect(R.raw.cook_done, false);									
								}else{
									chef.cookBtn.setImage(m_cappuccino.m_resource, "07COOK_COOK_TIP02_B");
									tip_bx = 30;
									tip_by = -20;
									
									// Remaining cook time in whole seconds, based on server time.
									// When it reaches 0 or less, the food is ready (302), the
									// skill is checked and the user data is saved.
									int remainToDone = (int) ((food.endTime - 
											m_cappuccino.m_userMgr.getServerTimeMillis()) / 1000);
									
									if(remainToDone <= 0){
										chef.status = 302;
										chef.cookBtn.m_addedList.clear();
										
										int category = food.category;
										
										m_cappuccino.m_userMgr.m_userInfo.m_cookBookInfo[category][food.id].checkSkillUp(
												food.need, food.category, food.id, m_cappuccino.m_userMgr.m_floor);
										
										// Here m_floor is the shop's floor, while checkSkillUp
										// above receives the user manager's floor.
										if(m_floor == 1){
											m_cappuccino.m_mission.checkComplete(food.category, food.id);
										}
										
										m_cappuccino.m_userMgr.update(true, true);
										
										m_cappuccino.m_sound.PlayEffect(R.raw.cook_done, false);
									}
								}
							}
						}							
						
						break;
					case 302:
						action = "stand_f";
						FoodInfo food2 = chef.myFood;
						
						if(food2 == null){
							// no food: back to waiting
							chef.status = 0;
							chef.cookBtn.m_addedList.clear();
							break;
						}
						
						if(m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP){						
							chef.cookBtn.setImage(m_cappuccino.m_resource, "07COOK_COOK_TIP03_B");
							
							if(chef.cookBtn.m_addedList.size() < 1){
								String foodRes = food2.resName + "_01";
								
								Bitmap foodImg = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, foodRes);
								
								if(foodImg != null)
									chef.cookBtn.addImage(m_cappuccino.m_resource, foodRes, 6, 40 - foodImg.getHeight());
								
								chef.cookBtn.addImage(m_cappuccino.m_resource, "07COOK_COOK_TIP03", 12, 29);
							}
						}
						
						tip_bx = 18;
						tip_by = -20;
						
						break;
					case 303:
						action = "stand_f";
						
						FoodInfo food3 = chef.myFood;
						if(food3 == null){
							// no food: back to waiting
							chef.status = 0;
							chef.cookBtn.m_addedList.clear();
							break;
						}
						
						if(m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP){
							chef.cookBtn.setImage(m_cappuccino.m_resource, "07COOK_COOK_TIP04_B");
							
							if(chef.cookBtn.m_addedList.size() < 1){								
								String foodRes = food3.resName + "_04";
								Bitmap foodImg = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, foodRes);
								
								if(foodImg != null)									
									chef.cookBtn.addImage(m_cappuccino.m_resource, foodRes, 6, 40 - foodImg.getHeight());
								
								chef.cookBtn.addImage(m_cappuccino.m_resource, "07COOK_COOK_TIP04", 8, 29);
							}
						}
						
						tip_bx = 18;
						tip_by = -20;
						
						break;
				}
			}else{
				switch(chef.status){
					case 301: action = "cooking_f"; break;
					default: action = "stand_f"; break;
				}
			}
			
			int[] cIdx = getCostumeInfoIdx("chef", chef.id, action);			
			
			m_chefList.get(i).cSprites[cIdx[2]].proCharSpr();
			
			int flip = 0;
			
			switch(chef.direction){
				// Directions 1 and 3 set flip and fall through so both pairs share one draw call.
				case 1: case 3:
					flip = 128;
				case 0: case 2:
					tol.add(new TileObject(
							m_chefList.get(i).cSprites[cIdx[2]].m_sprites, 
							posX + 60, 
							posY + 30, flip, m_cappuccino.m_canvas));
					break;
			}
			
			if(chef.profileBtn != null){
				chef.profileBtn.setRect(posX + 60 - 47, posY + 30 - 117);
				Rect c_rc = chef.profileBtn.getRect();
				
				c_rc.left = (int) (c_rc.left * m_scrRatio);
				c_rc.right = (int) (c_rc.right * m_scrRatio);
				c_rc.top = (int) (c_rc.top * m_scrRatio);
				c_rc.bottom = (int) (c_rc.bottom * m_scrRatio);
				
				chef.profileBtn.setTouchRect(c_rc);
			}
			
			int stovePosX = 0;
			int stovePosY = 0;
									
			// for stove z-indexing
			switch(chef.direction){
				case 0: case 2:
					sortIndex = getSortIndex(chef.posH - 1, chef.posV);					
					tol = m_sortMap.get(sortIndex);	
					
					stovePosX = posX - 60;
					stovePosY = posY - 30;
					
					break;				
				case 1: case 3: // flip
					sortIndex = getSortIndex(chef.posH, chef.posV + 1);
					
					tol = m_sortMap.get(sortIndex);		
					
					stovePosX = posX + 60;
					stovePosY = posY - 30;
					
					break;	
			}			
						
			if(tol == null){
				tol = new ArrayList<TileObject>();
				m_sortMap.put(sortIndex, tol);						
			}					
			
			Bitmap stoveImg = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, chef.cookingTable.res);
			stovePosX += (120 - stoveImg.getWidth()) / 2;
			// Bottom-aligns the stove to 120 px. For example, a 150 px tall stove moves up 30.
			stovePosY -= stoveImg.getHeight() - 120;
			
			tol.add(new TileObject(m_cappuccino.m_resource, chef.cookingTable.res, stovePosX, stovePosY, flip, m_cappuccino.m_canvas));
			
			if(!m_bDeco){
				if(chef.cookBtn != null){
					chef.cookBtn.setRect(stovePosX + tip_bx, stovePosY + tip_by);
					Rect rc = chef.cookBtn.getRect();
					
					rc.bottom += 50;
					
					rc.left = (int) (rc.left * m_scrRatio);
					rc.right = (int) (rc.right * m_scrRatio);
					rc.top = (int) (rc.top * m_scrRatio);
					rc.bottom = (int) (rc.bottom * m_scrRatio);
					
					chef.cookBtn.setTouchRect(rc);
				}
			}			
			
			switch(chef.status){				
				case 301: // cooking sprite
					FoodInfo food = chef.myFood;
					
					if(m_chefList.get(i).cookSprite == null){
						String cookSprStr = "";						
						
						// how is 1-based. Index 4 and any unknown value both use the cake sprite.
						// The starting frame is random so several chefs do not animate in step.
						switch(food.how - 1){
							case 0: cookSprStr = "COOK_COOKING01_COFFEE";	break;
							case 1: cookSprStr = "COOK_COOKING02_JUICE";	break;
							case 2: cookSprStr = "COOK_COOKING03_TEA";		break;
							case 3: cookSprStr = "COOK_COOKING04_BAKERY";	break;							
							case 5: cookSprStr = "COOK_COOKING06_VALENTINE";	break;
							case 6: cookSprStr = "COOK_COOKING07_WHITE";	break;
							case 7: cookSprStr = "COOK_COOKING08_ICEDRINK";	break;
							case 8: cookSprStr = "COOK_COOKING09_ICEDESSERT";	break;							
							default: cookSprStr = "COOK_COOKING05_CAKE";	break;
						}
						
						m_chefList.get(i).cookSprite = 
							m_cappuccino.m_sprite.GetSprite(
									m_cappuccino.m_resource, cookSprStr, -1, 0);
						
						m_chefList.get(i).cookSprite.nFrame = m_cappuccino.m_util.MakeRand(
								0, 
								m_chefList.get(i).cookSprite.sprHeader.nFrame - 1);
					}
					
					int ty = 0;
					
					// Bakery (3) and cake (4) effects are drawn 20 px higher.
					if(food.how - 1 == 3 || food.how - 1 == 4)
						ty = 20;					
					
					tol.add(new TileObject(
							m_chefList.get(i).cookSprite, 
							stovePosX + 60, 
							stovePosY - 15 + (stoveImg.getHeight() - 150) + 150 - ty, flip, m_cappuccino.m_canvas, 0));
					break;
			}
			
			// Costume category 3, slot 6, of type 1 adds an overlay layer (_01) on the stove.
			int type = m_init.m_chef_m_cosInfoMap.get(3).get(chef.costumeInfo[6]).m_type;
			if(type == 1){
				tol.add(new TileObject(
						m_cappuccino.m_resource, chef.cookingTable.res + "_01",
						stovePosX, stovePosY, flip, m_cappuccino.m_canvas));
			}
			
			if(m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.FRIENDSHOP){
				if(chef.status == 302){
					FoodInfo food2 = chef.myFood;
					if(food2 != null && food2.resName != null){
						String foodRes = food2.resName + "_01";
						Bitmap foodImg = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, foodRes);
						
						if(foodImg != null){
							// For friend shops, finished food is drawn on the stove instead of in
							// a tip button. stovePosX and stovePosY are changed here, and the
							// chefBtn[1] rect below reads them afterwards.
							stovePosX = stovePosX + 60 - foodImg.getWidth() / 2;
							stovePosY = stovePosY + 40 - foodImg.getHeight();
							
							tol.add(new TileObject(foodImg, stovePosX, stovePosY, 0, m_cappuccino.m_canvas, 0));
						}
					}
				}else if(chef.status == 303){
					FoodInfo food2 = chef.myFood;
					
					if(food2 != null && food2.resName != null){
						String foodRes = food2.resName + "_04";
						Bitmap foodImg = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, foodRes);
						
						if(foodImg != null){
							stovePosX = stovePosX + 60 - foodImg.getWidth() / 2;
							stovePosY = stovePosY + 40 - foodImg.getHeight();
							
							tol.add(new TileObject(foodImg, stovePosX, stovePosY, 0, m_cappuccino.m_canvas, 0));
						}
					}
				}
			}
			
			if(m_bDeco){
				chef.chefBtn[0].setRect(posX, posY);
				Rect rc = chef.chefBtn[0].getRect();
				
				rc.left = (int) (rc.left * m_scrRatio);
				rc.right = (int) (rc.right * m_scrRatio);
				rc.top = (int) (rc.top * m_scrRatio);
				rc.bottom = (int) (rc.bottom * m_scrRatio);
				
				chef.chefBtn[0].setTouchRect(rc);
				
				chef.chefBtn[1].setRect(stovePosX, stovePosY);
				rc = chef.chefBtn[1].getRect();				
				rc.left = (int) (rc.left * m_scrRatio);
				rc.right = (int) (rc.right * m_scrRatio);
				// The stove button is moved down by (stove height - 60) before scaling, to match
				// the bottom-aligned stove image.
				rc.top = (int) ((rc.top - 60 + stoveImg.getHeight()) * m_scrRatio);
				rc.bottom = (int) ((rc.bottom - 60 + stoveImg.getHeight()) * m_scrRatio);
											
				chef.chefBtn[1].setTouchRect(rc);
			}
		}
		
		// [AREA] server
		for(int j = 0; j < m_serverList.size() && 
			!m_bCharCostume && !m_isDecoOpen && m_foodTableList.size() >= 1; j++){
			CharInfo serverInfo = m_serverList.get(j);
			
			// appear is a spawn delay in frames. The server acts once it drops below 0.
			if(serverInfo.appear >= 0) 
				serverInfo.appear--;
			
			if(serverInfo.appear < 0){				
				if(serverInfo.isLooking){ // decide server behavior
					if(serverInfo.coordinate < 0){ // new server occur at door						
						// One door index is shared by all servers and pets, picked once at random
						// and kept while it is not -1.
						if(m_doorIdxForServer == -1)
							m_doorIdxForServer = m_doorList.size() > 1 ? m_cappuccino.m_util.MakeRand(0, m_doorList.size() - 1) : 0;
						
						serverInfo.myDoorIdx = m_doorIdxForServer;
						serverInfo.status = 2;
						serverInfo.coordinate = getDoorCoordi(m_doorList.get(serverInfo.myDoorIdx).posH);
						
						m_doorList.get(serverInfo.myDoorIdx).status = 1;
						
						// A door in the first sizeH columns faces the servers down the V axis;
						// otherwise they face along H.
						if(m_doorList.get(serverInfo.myDoorIdx).posH < m_shopInfo.sizeH){
							serverInfo.direction.x = 0; serverInfo.direction.y = 1;
						}else{
							serverInfo.direction.x = 2; serverInfo.direction.y = 0;
						}						
					}
					
					if(serverInfo.status == 2){ // new server behaviors
						// New arrivals wait at the door for lookingTime frames, keeping it open,
						// and then walk to a random table.
						if(--serverInfo.lookingTime < 0){ // pick a food table							
							serverInfo.lookingTime = -1;
							
							int rand = m_cappuccino.m_util.MakeRand(0, m_foodTableList.size() - 1);						
							
							Point foodTableCoordi = new Point(m_foodTableList.get(rand).posH, m_foodTableList.get(rand).posV);
							int foodTableIdx = getIndexFromPoint(foodTableCoordi);
							
							serverInfo.isLooking = false;
							serverInfo.myObjIdx = rand;
							
							new GetPath(j, foodTableIdx, serverInfo, 
									(short) 1, "server", m_doorList.get(serverInfo.myDoorIdx)).getPath();
						}else{
							m_doorList.get(serverInfo.myDoorIdx).status = 1;
						}
					}else{
						serverInfo.status = 0;
						
						int rand = m_cappuccino.m_util.MakeRand(0, m_foodTableList.size() - 1);						
						
						Point foodTableCoordi = new Point(m_foodTableList.get(rand).posH, m_foodTableList.get(rand).posV);
						int foodTableIdx = getIndexFromPoint(foodTableCoordi);
						
						serverInfo.isLooking = false;
						serverInfo.myObjIdx = rand;
						
						new GetPath(j, foodTableIdx, serverInfo, 
								(short) 1, "server").getPath();
					}
				}
				
				if(serverInfo.status == 0 || serverInfo.status == 201 || 
						serverInfo.status == 2 || serverInfo.status == 207){ // stand status
					Point pathPoint = getPointFromIndex(serverInfo.coordinate);
					
					posX = m_shop_startX + 12 + 60 + pathPoint.x * 60 + pathPoint.y * 60;							
					posY = m_shop_startY + pathPoint.y * 30 + 210 - pathPoint.x * 30;							
					
					serverInfo.profileBtn.setRect(posX - 47, posY - 117);
					
					Rect rc = serverInfo.profileBtn.getRect();
					
					rc.left = (int) (rc.left * m_scrRatio);
					rc.right = (int) (rc.right * m_scrRatio);
					rc.top = (int) (rc.top * m_scrRatio);
					rc.bottom = (int) (rc.bottom * m_scrRatio);
					
					serverInfo.profileBtn.setTouchRect(rc);
					
					// get sort card
					Integer sortIndex = getSortIndex(pathPoint.x, pathPoint.y);					
					List<TileObject> tol = m_sortMap.get(sortIndex);
					
					if(tol == null){
						tol = new ArrayList<TileObject>();
						m_sortMap.put(sortIndex, tol);
					}
					
					int flip = 0;
					
					if(serverInfo.direction.y != 0) 
						flip = 128;
					
					String action;
					
					int[] cIdx;
					
					if( 
							serverInfo.direction.x == 2 || 
							serverInfo.direction.y == 1 ||
							serverInfo.status == 201
					){
						action = "stand_f";	
					}else{
						action = "stand_b";						
					}
					
					cIdx = getCostumeInfoIdx("server", serverInfo.id, action);
					
					m_serverList.get(j).cSprites[cIdx[2]].proCharSpr();
					
					CSprite[] sprites;
					
					// The front standing pose leaves out the last costume layer.
					if(action.equals("stand_f")){
						sprites = new CSprite[
						                      m_cappuccino.m_resource.m_costumeDraw[cIdx[0]][cIdx[1]][cIdx[2]].length - 1
						                      ];
					}else{
						sprites = new CSprite[
						                      m_cappuccino.m_resource.m_costumeDraw[cIdx[0]][cIdx[1]][cIdx[2]].length
						                      ];
					}					
					
					for(int i = 0; i < sprites.length; i++){
						sprites[i] = m_serverList.get(j).cSprites[cIdx[2]].m_sprites[i];
					}
					
					tol.add(new TileObject(
							m_cappuccino.m_resource, "CHAR_SHADOW00", posX + 37 - 60, 
							posY + 16 - 30, 0, m_cappuccino.m_canvas));
					
					tol.add(new TileObject(
							sprites, posX, posY, 
							flip, m_cappuccino.m_canvas));
					
					// This check reads the chair's cleanFrame, which the chair pass at the end of
					// this method increments. A server in status 207 therefore waits here until
					// that counter reaches 31, one frame before the chair pass resets it at 32.
					if(serverInfo.status == 207 && 
						m_chairList.get(serverInfo.myWorkIdx).cleanFrame == 31){
						// check whether it has next jobs
						boolean isNotClean = true;
						
						int idx = serverInfo.myWorkIdx;
						int startIdx = idx;
						
						// Scans the chairs after myWorkIdx, wrapping to 0, for one in status 2 or
						// 20. The loop ends after one full lap, so a chair list of size 1 makes a
						// single pass and finds nothing. Only the first match is handed to
						// doClean.
						while(true){
							idx++;
							
							if(idx == m_chairList.size()) idx = 0;
							
							if(idx != startIdx){
								if(
										m_chairList.get(idx).status == 2 || 
										m_chairList.get(idx).status == 20){
									doClean(idx, j);
									isNotClean = false;						
								}
							}													
							
							if(!isNotClean){
								break;
							}else{
								if(idx == startIdx) break;
							}
						}
						
						if(isNotClean){
							serverInfo.status = 0;
							serverInfo.isLooking = true;
						}
					}
					
					setTooltip(serverInfo, posX, posY);				
				}else{ // move status
					// The null check comes after serverInfo has already been used above, so it
					// only guards path and pathIdx.
					if(serverInfo == null || serverInfo.path == null || serverInfo.pathIdx >= serverInfo.path.length){						
						continue;
					}
					Point[] pathPoint = serverInfo.path;
				
					posX = m_shop_startX + 12 + 60 + pathPoint[serverInfo.pathIdx].x * 60 + pathPoint[serverInfo.pathIdx].y * 60;							
					posY = m_shop_startY + pathPoint[serverInfo.pathIdx].y * 30 + 210 - pathPoint[serverInfo.pathIdx].x * 30;											
					
					if(serverInfo.pathIdx < serverInfo.path.length - 1){
						if(serverInfo.splitIndex == 0){
							if(pathPoint[serverInfo.pathIdx].x > pathPoint[serverInfo.pathIdx + 1].x){
								serverInfo.direction.x = 2; serverInfo.direction.y = 0;
							}else if(pathPoint[serverInfo.pathIdx].x < pathPoint[serverInfo.pathIdx + 1].x){
								serverInfo.direction.x = 1; serverInfo.direction.y = 0;
							}else{
								if(pathPoint[serverInfo.pathIdx].y > pathPoint[serverInfo.pathIdx + 1].y){
									serverInfo.direction.y = 2;
								}else if(pathPoint[serverInfo.pathIdx].y < pathPoint[serverInfo.pathIdx + 1].y){
									serverInfo.direction.y = 1;
								}	
								
								serverInfo.direction.x = 0;
							}								
						}
						
					}
					
					Integer sortIndex = 0;
					
					// Mid-step sorting as for guests, but the tile is pushed ahead only on paths
					// longer than two points. A two-point path has no movement to show.
					if(serverInfo.splitIndex != 0){
						int x, y;
						
						x = pathPoint[serverInfo.pathIdx].x;
						y = pathPoint[serverInfo.pathIdx].y;
						
						if(serverInfo.path.length > 2){						
							if(serverInfo.direction.x == 2) x-=1;
							else if(serverInfo.direction.x == 1) x+=1;
							else if(serverInfo.direction.y == 1) y+=1;
							else if(serverInfo.direction.y == 2) y-=1;
						}
					
						sortIndex = getSortIndex(x, y);
					}else{
						sortIndex = getSortIndex(pathPoint[serverInfo.pathIdx].x, pathPoint[serverInfo.pathIdx].y);
					}
					
					List<TileObject> tol = m_sortMap.get(sortIndex);
					
					if(tol == null){
						tol = new ArrayList<TileObject>();
						m_sortMap.put(sortIndex, tol);
					}
					
					serverInfo.splitIndex++;
					
					if(serverInfo.status == 1 || serverInfo.status == 203 || 
							serverInfo.status == 205 || serverInfo.status == 202 || 
							serverInfo.status == 206){
						if(serverInfo.path.length > 2){						
							// Each step spans one tile (60 by 30 px) over 10 frames. For example,
							// splitIndex 5 moving with direction.x 2 gives posX -30 and posY +15,
							// half a tile.
							if(serverInfo.direction.x == 2){ posX -= serverInfo.splitIndex * 60 / 10; posY += serverInfo.splitIndex * 30 / 10;
							}else if(serverInfo.direction.x == 1){ posX += serverInfo.splitIndex * 60 / 10; posY -= serverInfo.splitIndex * 30 / 10; 
							}else if(serverInfo.direction.y == 2){ posX -= serverInfo.splitIndex * 60 / 10; posY -= serverInfo.splitIndex * 30 / 10; 
							}else if(serverInfo.direction.y == 1){ posX += serverInfo.splitIndex * 60 / 10; posY += serverInfo.splitIndex * 30 / 10; }							
						}
						
						serverInfo.profileBtn.setRect(posX - 47, posY - 117);
						
						Rect rc = serverInfo.profileBtn.getRect();

						rc.left = (int) (rc.left * m_scrRatio);
						rc.right = (int) (rc.right * m_scrRatio);
						rc.top = (int) (rc.top * m_scrRatio);
						rc.bottom = (int) (rc.bottom * m_scrRatio);
						
						serverInfo.profileBtn.setTouchRect(rc);
					}
					
					if(serverInfo.splitIndex > 9){
						serverInfo.splitIndex = 0;
						
						if(serverInfo.status == 1){
							// Servers stop one tile short of the path end (length-2), which keeps
							// them in front of the target table rather than on it. A two-point
							// path stops at once, without advancing pathIdx.
							if(serverInfo.path.length == 2 || ++serverInfo.pathIdx == serverInfo.path.length - 2){
								serverInfo.status = 0;
								serverInfo.coordinate = getIndexFromPoint(serverInfo.path[serverInfo.pathIdx]);
								
								// check whether another server occupies this spot
								for(int n = 0; n < m_serverOccupyList.length; n++){
									if(m_serverOccupyList[n] == serverInfo.coordinate){
										serverInfo.isLooking = true;
										break;
									}
								}
								
								if(!serverInfo.isLooking){
									m_serverOccupyList[j] = serverInfo.coordinate;
									serverInfo.status = 201;
								}
							}
						}else if(serverInfo.status == 203){
							if(serverInfo.path.length == 2 || ++serverInfo.pathIdx == serverInfo.path.length - 2){
								doServed(serverInfo, j, serverInfo.pathIdx);
							}
						}else if(serverInfo.status == 205){
							if(++serverInfo.pathIdx == serverInfo.path.length - 1){
								serverInfo.status = 0;								
								serverInfo.direction.y = 2;
							}
						}else if(serverInfo.status == 202){
							if(serverInfo.path.length == 2 || ++serverInfo.pathIdx == serverInfo.path.length - 2){
								serverInfo.coordinate = getIndexFromPoint(serverInfo.path[serverInfo.pathIdx]);
								servFood(serverInfo.myWorkIdx, j);
							}
						}else if(serverInfo.status == 206){
							if(serverInfo.path.length == 2 || ++serverInfo.pathIdx == serverInfo.path.length - 2){
								ChairInfo chair = m_chairList.get(serverInfo.myWorkIdx);																
								
								if(chair.status == 1 || chair.status == 10){
									serverInfo.status = 207;
									
									m_iClean.onButtonClicked(serverInfo.myWorkIdx);		
									
									serverInfo.coordinate = getIndexFromPoint(serverInfo.path[serverInfo.pathIdx]);
								}else{
									// check whether it has next jobs
									boolean isNotClean = true;
									
									int idx = serverInfo.myWorkIdx;
									int startIdx = idx;
									
									// Same wrap-around scan as the status-207 branch, but it stops
									// before re-testing the start chair, so the chair just found
									// not dirty is never picked again.
									while(true){										
										idx++;
										
										if(idx == m_chairList.size()) idx = 0;
										
										if(idx == startIdx) break;
										
										if(m_chairList.get(idx).status == 2 || m_chairList.get(idx).status == 20){
											doClean(idx, j);
											isNotClean = false;
											break;
										}										
									}
									
									if(isNotClean){
										serverInfo.status = 0;
										serverInfo.isLooking = true;
																				
										serverInfo.coordinate = getIndexFromPoint(serverInfo.path[serverInfo.pathIdx]);
									}
								}								
							}
						}
					}	
					
					int flip = 0;
					
					if(serverInfo.direction.y != 0) 
						flip = 128;
					
					String action;
					int[] cIdx;
					
					if( 
							serverInfo.direction.x == 1 ||
							serverInfo.direction.y == 2
					){
						if(serverInfo.path.length == 2){
							action = "stand_b";	
						}else{
							action = "move_b";	
						}						
					}else{ 
						if(serverInfo.path.length == 2){
							action = "stand_f";
						}else{
							action = "move_f";							
						}						
					}
					
					cIdx = getCostumeInfoIdx("server", serverInfo.id, action);
					
					m_serverList.get(j).cSprites[cIdx[2]].proCharSpr();
					
					CSprite[] sprites;
					
					// Only status 203 (carrying) uses every layer. In move_b the last layer is
					// drawn first, behind the body.
					if(serverInfo.status != 203){
						sprites = new CSprite[
		                      m_cappuccino.m_resource.m_costumeDraw[cIdx[0]][cIdx[1]][cIdx[2]].length - 1
		                      ];
						
						for(int i = 0; i < sprites.length; i++){
							sprites[i] = m_serverList.get(j).cSprites[cIdx[2]].m_sprites[i];
						}
					}else{ 
						sprites = new CSprite[
		                      m_cappuccino.m_resource.m_costumeDraw[cIdx[0]][cIdx[1]][cIdx[2]].length
		                      ];
						
						if(action.equals("move_b")){
							sprites[0] = 
									m_serverList.get(j).cSprites[cIdx[2]].m_sprites[
									    m_cappuccino.m_resource.m_costumeDraw[cIdx[0]][cIdx[1]][cIdx[2]].length - 1];	
							
							for(int i = 1; i < sprites.length; i++){
								sprites[i] = m_serverList.get(j).cSprites[cIdx[2]].m_sprites[i - 1];
							}
						}else{
							for(int i = 0; i < sprites.length; i++){
								sprites[i] = m_serverList.get(j).cSprites[cIdx[2]].m_sprites[i];
							}
						}						
					}
					
					TileObject to = new TileObject(
							sprites, posX, posY, 
							flip, m_cappuccino.m_canvas); 
					
					to.priority = 9;
					
					tol.add(new TileObject(
							m_cappuccino.m_resource, "CHAR_SHADOW00", posX + 37 - 60,
							posY + 16 - 30, 0, m_cappuccino.m_canvas));
					tol.add(to);
				}
			}
		}
		
		// [AREA] guest
		for(int j = 0; j < m_guestList.size(); j++){
			CharInfo guestInfo = m_guestList.get(j);

			if(guestInfo.appear >= 0){
				 guestInfo.appear--;
				 
				 if(guestInfo.appear < 0){
					 guestInfo.m_comeoutTime = System.currentTimeMillis();
				 }
			}
			
			if(guestInfo.appear < 0){
				guestInfo.appear = -1;

				if(guestInfo.isLooking){ // decide guest behavior
					if(guestInfo.coordinate < 0){ // new guest occur at door
						// Each guest picks its own random door, unlike servers and pets, which
						// share one.
						guestInfo.myDoorIdx = m_doorList.size() > 1 ? m_cappuccino.m_util.MakeRand(0, m_doorList.size() - 1) : 0;
						guestInfo.status = 2;
						guestInfo.coordinate = getDoorCoordi(m_doorList.get(guestInfo.myDoorIdx).posH);
						
						m_doorList.get(guestInfo.myDoorIdx).status = 1;
						
						if(m_doorList.get(guestInfo.myDoorIdx).posH < m_shopInfo.sizeH){
							guestInfo.direction.x = 0; guestInfo.direction.y = 1;
						}else{
							guestInfo.direction.x = 2; guestInfo.direction.y = 0;
						}						
					}
					
					if(guestInfo.isQuizVIP){ // guest with quiz
						// Because of short-circuit evaluation, foodWaiting is counted down only
						// after lookingTime has run out. A target is a random map cell with a
						// positive value, and a miss simply tries again next frame.
						if(--guestInfo.lookingTime < 0 && --guestInfo.foodWaiting < 0){
							guestInfo.lookingTime = -1;
							
							boolean isFound = false;	
							int pet_to = 0;
							int map_v = m_cappuccino.m_util.MakeRand(0, m_map.length - 1);
							int map_h = m_cappuccino.m_util.MakeRand(0, m_map[0].length - 1);
							
							if(m_map[map_v][map_h] > 0){
								isFound = true;
								pet_to = getIndexFromPoint(new Point(map_h, map_v));
							}
							
							if(isFound){
								guestInfo.isLooking = false;
								
								new GetPath(j, pet_to, 
										guestInfo, (short) 1, m_doorList.get(guestInfo.myDoorIdx)).getPath();							
							}
						}else{
							guestInfo.m_responseTimer = 55;
							
							if(guestInfo.lookingTime > -1)
								m_doorList.get(guestInfo.myDoorIdx).status = 1;
						}
					}else if(guestInfo.status == 105){
						// A leaving guest reuses its own path backwards: the last two points
						// become the first two and pathIdx restarts at 0. The 105 step branch then
						// turns to 106 once pathIdx reaches 1.
						guestInfo.path[0] = guestInfo.path[guestInfo.path.length - 1];
						guestInfo.path[1] = guestInfo.path[guestInfo.path.length - 2];
						guestInfo.pathIdx = 0;
						guestInfo.isLooking = false;
					}else if(guestInfo.status == 106){
						guestInfo.status = 0;
						
						int doorCoordi = getDoorCoordi(m_doorList.get(guestInfo.myDoorIdx).posH);
						
						guestInfo.isLooking = false;
						
						new GetPath(j, doorCoordi, guestInfo, (short) 106, "guest").getPath();
					}else if(guestInfo.status != 2 && guestInfo.status != 0){
						if(guestInfo.status == 107){
							if(--guestInfo.lookingTime < 0){
								setExit(guestInfo, j);
								continue;
							}
							
							m_doorList.get(guestInfo.myDoorIdx).status = 1;
							
							if(m_doorList.get(guestInfo.myDoorIdx).posH < m_shopInfo.sizeH){
								guestInfo.direction.y = 2; guestInfo.direction.x = 0;
							}else{
								guestInfo.direction.y = 0; guestInfo.direction.x = 1;
							}
						}else{
							// This indexes m_chairList by the guest index j, not by myObjIdx, so
							// it assumes there are at least as many chairs as guests.
							int chairIdx = getIndexFromPoint(new Point(m_chairList.get(j).posH, m_chairList.get(j).posV));
							
							guestInfo.isLooking = false;
							
							new GetPath(j, chairIdx, guestInfo, (short) 1, "guest").getPath();
						}
					}else if(--guestInfo.lookingTime < 0){ // find free chair
						guestInfo.lookingTime = -1;
						
						// With no chairs the guest goes to status 107 (leave) and skips the search
						// below, because MakeRand(0, -1) would be called with an empty range.
						if(m_chairList.size() < 1){
							guestInfo.status = 107;
							guestInfo.lookingTime = 20;
							guestInfo.isLooking = true;
							guestInfo.m_responseTimer = 10;
							guestInfo.m_tooltip = 3;
						}
						
						if(guestInfo.status != 107){											
							int rand = m_cappuccino.m_util.MakeRand(0, m_chairList.size() - 1), 
								checker = rand, chairIdx = 0;
							
							boolean isFound = false;
							
							// Round-robin from a random start so every chair is tried once. rand
							// ends on the found chair and is stored as myObjIdx, so it must not
							// move after the break.
							while(true){
								ChairInfo chair = m_chairList.get(rand);
																	
								if(chair.status == 0 || chair.status == 4 || chair.status == 2 || chair.status == 3 || chair.status == 1){
									Point chairPoint = new Point(chair.posH, chair.posV);
									chairIdx = getIndexFromPoint(chairPoint);
									isFound = true;
									break;
								}						
								
								rand++;
								
								if(rand == m_chairList.size()){ // circulating array
									rand = 0;
								}									
								
								if(rand == checker){
									break;
								}
							}
							
							if(isFound){
								guestInfo.isLooking = false;
								guestInfo.myObjIdx = rand;
								
								chairEnableCheck(m_chairList.get(rand), guestInfo, 0);
								
								if(guestInfo.status == 2){
									guestInfo.status = 0;
								
									new GetPath(j, chairIdx, guestInfo, (short) 1, "guest", m_doorList.get(guestInfo.myDoorIdx)).getPath();
								}else{
									new GetPath(j, chairIdx, guestInfo, (short) 1, "guest").getPath();
								}
							}else{
								if(guestInfo.path == null){
									guestInfo.status = 107;
									guestInfo.lookingTime = 20;
								}else{
									guestInfo.status = 0;
									guestInfo.coordinate = getIndexFromPoint(guestInfo.path[guestInfo.pathIdx]);			
									
									new GetPath(j, guestInfo.myDoorIdx, 
											guestInfo, (short) 106, "guest").getPath();
								}
								
								guestInfo.isLooking = true;
								guestInfo.m_responseTimer = 10;
								guestInfo.m_tooltip = 3;
							}
						}								
					}else{
						 m_doorList.get(guestInfo.myDoorIdx).status = 1;
					}
				}
				
				if(guestInfo.status == 0 || guestInfo.status == 2 || guestInfo.status == 107){ // stand status
					Point pathPoint = getPointFromIndex(guestInfo.coordinate);					
					
					posX = m_shop_startX + 12 + 60 + pathPoint.x * 60 + pathPoint.y * 60;							
					posY = m_shop_startY + pathPoint.y * 30 + 210 - pathPoint.x * 30;					
										
					// get sort card
					Integer sortIndex = getSortIndex(pathPoint.x, pathPoint.y);					
					List<TileObject> tol = m_sortMap.get(sortIndex);
					
					if(tol == null){
						tol = new ArrayList<TileObject>();
						m_sortMap.put(sortIndex, tol);
					}					
					
					int flip = 0;
					
					if(guestInfo.direction.y != 0) flip = 128;
					
					String action;					
					
					if(guestInfo.direction.x != 2 && guestInfo.direction.y != 1){
						action = "stand_b";
					}else{
						action = "stand_f";					
					}
					
					int[] cIdx = getCostumeInfoIdx("guest", guestInfo.id, action);
					TileObject to = new TileObject();
					
					if(m_guestList.get(j).cSprites[0] == null)
						to.flag = -1;
					else{					
						m_guestList.get(j).cSprites[cIdx[2]].proCharSpr();
						
						to = new TileObject(
								m_guestList.get(j).cSprites[cIdx[2]].m_sprites, posX, posY, 
								flip, m_cappuccino.m_canvas);
					}
					
					tol.add(new TileObject(
							m_cappuccino.m_resource, "CHAR_SHADOW00", posX + 37 - 60, 
							posY + 16 - 30, 0, m_cappuccino.m_canvas));
					
					tol.add(to);
					
					setTooltip(guestInfo, posX, posY);						
				}else{ // move status
					if(guestInfo.pathIdx < guestInfo.path.length){
						ChairInfo chair = null;								
						
						if(!guestInfo.isQuizVIP)
							chair = m_chairList.get(guestInfo.myObjIdx);
						
						Point[] pathPoint = guestInfo.path;
					
						posX = m_shop_startX + 12 + 60 + pathPoint[guestInfo.pathIdx].x * 60 + pathPoint[guestInfo.pathIdx].y * 60;							
						posY = m_shop_startY + pathPoint[guestInfo.pathIdx].y * 30 + 210 - pathPoint[guestInfo.pathIdx].x * 30;											
						
						if(guestInfo.pathIdx < guestInfo.path.length - 1){				
							if(guestInfo.path[guestInfo.pathIdx] != guestInfo.path[guestInfo.pathIdx + 1] &&
									guestInfo.splitIndex == 0){
								
								if(pathPoint[guestInfo.pathIdx].x > pathPoint[guestInfo.pathIdx + 1].x){
									guestInfo.direction.x = 2; guestInfo.direction.y = 0;
								}else if(pathPoint[guestInfo.pathIdx].x < pathPoint[guestInfo.pathIdx + 1].x){
									guestInfo.direction.x = 1; guestInfo.direction.y = 0;
								}else{
									if(pathPoint[guestInfo.pathIdx].y > pathPoint[guestInfo.pathIdx + 1].y){
										guestInfo.direction.y = 2;
									}else if(pathPoint[guestInfo.pathIdx].y < pathPoint[guestInfo.pathIdx + 1].y){
										guestInfo.direction.y = 1;
									}	
									
									guestInfo.direction.x = 0;
								}								
							}					
						}
						
						Integer sortIndex = 0;
						
						// While a guest is between two tiles, it is drawn in the next tile's sort
						// card so it is layered with what it is walking into. Near the path end
						// (the last two points) it stays in the current tile's card.
						if(guestInfo.splitIndex != 0 && guestInfo.pathIdx < guestInfo.path.length - 2){
							int x, y;
							
							x = pathPoint[guestInfo.pathIdx].x;
							y = pathPoint[guestInfo.pathIdx].y;
													
							if(guestInfo.direction.x == 2) x-=1;
							else if(guestInfo.direction.x == 1) x+=1;
							else if(guestInfo.direction.y == 1) y+=1;
							else if(guestInfo.direction.y == 2) y-=1;						
						
							sortIndex = getSortIndex(x, y);
						}else{
							sortIndex = getSortIndex(pathPoint[guestInfo.pathIdx].x, pathPoint[guestInfo.pathIdx].y);
						}
						
						List<TileObject> tol = m_sortMap.get(sortIndex);
						
						if(tol == null){
							tol = new ArrayList<TileObject>();
							m_sortMap.put(sortIndex, tol);
						}
						
						// A seated or eating guest (102 to 104) does not advance splitIndex, so
						// the step counter stays frozen while seated.
						if(guestInfo.status != 102 && 
								guestInfo.status != 103 && guestInfo.status != 104) guestInfo.splitIndex++;
						
						boolean guestException = false;
						
						// guestException is always false here, so the position is offset and the
						// move_* actions are always chosen.
						if((guestInfo.status == 1 || guestInfo.status == 106 || guestInfo.status == 105) && !guestException){
							if(guestInfo.direction.x == 2){ posX -= guestInfo.splitIndex * 60 / 10; posY += guestInfo.splitIndex * 30 / 10;
							}else if(guestInfo.direction.x == 1){ posX += guestInfo.splitIndex * 60 / 10; posY -= guestInfo.splitIndex * 30 / 10; 
							}else if(guestInfo.direction.y == 2){ posX -= guestInfo.splitIndex * 60 / 10; posY -= guestInfo.splitIndex * 30 / 10; 
							}else if(guestInfo.direction.y == 1){ posX += guestInfo.splitIndex * 60 / 10; posY += guestInfo.splitIndex * 30 / 10; }
						}
						
						if(guestInfo.splitIndex > 9){
							guestInfo.splitIndex = 0;
							
							if(guestInfo.status == 1){
								// Reaching the last path point ends the walk. When the path length
								// is 2, the first step lands on length-2 == pathIdx, so the first
								// clause is false and the guest keeps walking until pathIdx passes
								// the end; the outer pathIdx check then stops drawing.
								if(++guestInfo.pathIdx != guestInfo.path.length - 2 &&
									guestInfo.pathIdx == guestInfo.path.length - 1){
									if(guestInfo.isQuizVIP){
										guestInfo.status = 0;
										guestInfo.coordinate = getIndexFromPoint(guestInfo.path[guestInfo.pathIdx]);
										guestInfo.isLooking = true;
										guestInfo.foodWaiting = m_cappuccino.m_util.MakeRand(80, 240);
									}else{
										guestInfo.status = 102;
										guestInfo.coordinate = getIndexFromPoint(guestInfo.path[guestInfo.pathIdx]);	
										guestInfo.foodWaiting = 280;
									}
								}
							}else if(guestInfo.status == 106){
								if(++guestInfo.pathIdx == guestInfo.path.length - 1){
									guestInfo.status = 107;
								}	
							}else if(guestInfo.status == 105){
								if(++guestInfo.pathIdx == 1){
									guestInfo.status = 106;
									guestInfo.isLooking = true;
									guestInfo.coordinate = getIndexFromPoint(guestInfo.path[guestInfo.pathIdx]);
								}
							}						
						}					
						
						int flip = 0;
					
						if(guestInfo.status == 1 || guestInfo.status == 105 || guestInfo.status == 106 || guestInfo.status == 107){
							if(guestInfo.direction.y != 0) 
								flip = 128;
						}else{		
							if(!guestInfo.isQuizVIP){
								// Seated states take their flip from the chair. Quiz VIP guests
								// have no chair (chair is null), so they must never reach the
								// chair-direction switches below.
								switch(chair.direction){
									case 1: case 3: flip = 128; break;
								}
							}
						}
						
						String action = "";
						if(guestInfo.status == 102 || guestInfo.status == 103){				
							switch(chair.direction){
								case 0: case 3: action = "sit_f"; break;
								case 1: case 2: action = "sit_b"; break;
							}		
							
							guestInfo.foodWaiting--;
							
							// If the wait runs out, the guest leaves unserved and popularity
							// drops. A chair in status 40 goes back to 4 instead of 0.
							if(guestInfo.foodWaiting <= 0){
								guestInfo.isLooking = true;
								guestInfo.status = 105;
								
								guestInfo.splitIndex = 0;
								
								if(chair.status == 40){
									chair.status = 4;
								}else{
									chair.status = 0;
								}								
								
								guestInfo.m_responseTimer = 0;
								guestInfo.m_tooltip = 2;
								
								m_cappuccino.m_userMgr.decreasePopularity();							
							}
						}else if(guestInfo.status == 104){				
							switch(chair.direction){
								case 0: case 3: action = "eat_f"; break;
								case 1: case 2: action = "eat_b"; break;
							}					
						}else if(guestInfo.direction.x != 2 && guestInfo.direction.y != 1){
							if(guestException)
								action = "stand_b";
							else
								action = "move_b";
						}else{ 
							if(guestException)
								action = "stand_f";
							else
								action = "move_f";		
						}
						
						int[] cIdx = getCostumeInfoIdx("guest", guestInfo.id, action);					
						
						m_guestList.get(j).cSprites[cIdx[2]].proCharSpr();
						
						TileObject to = new TileObject(
								m_guestList.get(j).cSprites[cIdx[2]].m_sprites, posX, posY, 
								flip, m_cappuccino.m_canvas);
						
						if(guestInfo.status == 1 || guestInfo.status == 105 || guestInfo.status == 106){						
							tol.add(new TileObject(
									m_cappuccino.m_resource, "CHAR_SHADOW00", posX + 37 - 60, 
									posY + 16 - 30, 0, m_cappuccino.m_canvas));
							
							if(guestInfo.isQuizVIP){
								guestInfo.m_responseTimer = 55;
								guestInfo.m_tooltip = 4;
							}
						}
						
						if(guestInfo.status == 104){											
							int ix = 0;
							int iy = 0;
							
							ix = pathPoint[guestInfo.pathIdx].x;
							iy = pathPoint[guestInfo.pathIdx].y;
							
							int iPosX = 0;
							int iPosY = 0;						
							
							switch(chair.direction){
								case 0: iPosX = posX - 120; iPosY = (int)(posY - 45) - 5; ix--; break;
								case 1: iPosX = posX - 120; iPosY = (int)(posY - 105) - 5; iy--; break;
								case 2: iPosX = posX; iPosY = (int)(posY - 105) - 5; ix++; break;
								case 3: iPosX = posX; iPosY = (int)(posY - 45) - 5; iy++; break;
							}	
							
							// get sort card
							Integer newIndex = getSortIndex(ix, iy);						
							List<TileObject> n_tol = m_sortMap.get(newIndex);		
							
							if(n_tol == null){
								n_tol = new ArrayList<TileObject>();												
								m_sortMap.put(newIndex, n_tol);
							}						
							
							// eatDuration counts down one per frame. Above 240 the full food image
							// is shown, and the queued sound effect plays once before effectNo is
							// cleared to -1. After that the image steps through _02 and _03, and
							// at 80 or below the base name with 00 is shown. foodRes must be at
							// least two characters long.
							if(guestInfo.eatDuration > 240){ // food sprite
								if(guestInfo.effectNo != -1){
									m_cappuccino.m_sound.PlayEffect(guestInfo.effectNo);
									guestInfo.effectNo = -1;
								}
								
								n_tol.add(new TileObject(
										m_cappuccino.m_resource, chair.foodRes + "_01", 
										iPosX, iPosY, 0, m_cappuccino.m_canvas, 1));
							}else if(guestInfo.eatDuration > 160){						
								n_tol.add(new TileObject(
										m_cappuccino.m_resource, chair.foodRes + "_02", 
										iPosX, iPosY, 0, m_cappuccino.m_canvas, 1));
							}else if(guestInfo.eatDuration > 80){						
								n_tol.add(new TileObject(
										m_cappuccino.m_resource, chair.foodRes + "_03", 
										iPosX, iPosY, 0, m_cappuccino.m_canvas, 1));							
							}else{
								String temp = chair.foodRes.substring(0, chair.foodRes.length() - 2);								
								
								n_tol.add(new TileObject(
										m_cappuccino.m_resource, temp + "00", 
										iPosX, iPosY, 0, m_cappuccino.m_canvas, 1));
							}	
							
							// tol is reassigned to the guest's own sort card so the guest sprite
							// is added there, while the food goes into the adjacent n_tol card.
							tol = m_sortMap.get(sortIndex);
							
							guestInfo.eatDuration--;					
							
							// When eating finishes, the chair becomes status 2 (needs cleaning)
							// and the guest starts leaving. Gold and experience are granted only
							// in MYSHOP state. The payment sound plays in any state.
							if(guestInfo.eatDuration <= 0){
								guestInfo.isLooking = true;
								guestInfo.status = 105;
								guestInfo.splitIndex = 0;
								m_chairList.get(guestInfo.myObjIdx).status = 2;
								
								guestInfo.m_responseTimer = 0;
								guestInfo.m_tooltip = 1;
								
								m_cappuccino.m_userMgr.increasePopularity();
								if(m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP){
									m_cappuccino.m_myShop.earnGold(chair.foodPrice);
									if(m_cappuccino.m_userMgr.addExpAndCheckLevelUp(chair.foodExp) > 0){
										m_cappuccino.m_myShop.InitLevelUpPopup();
									}
								}
								
								m_cappuccino.m_sound.PlayEffect(R.raw.guest_payment, false);								
							}
						}else if(guestInfo.status == 107){
							guestInfo.lookingTime = 5;						
							guestInfo.isLooking = true;						
							guestInfo.coordinate = getIndexFromPoint(guestInfo.path[guestInfo.path.length - 1]);
						}		
						
						tol.add(to);
					}
				
					setTooltip(guestInfo, posX, posY);	
				}
			}
		}
		
		// [AREA] pet
		for(int i = 0; i < m_petList.size() && !m_bDeco && !m_bCharCostume; i++){
			if(m_petList.get(i).isGot){
				PetInfo petInfo = m_petList.get(i);

				if(petInfo.appear >= 0) petInfo.appear--;

				if(petInfo.appear < 0){
					petInfo.appear = -1;

					if(petInfo.isLooking){ // decide petInfo behavior
						if(petInfo.coordinate < 0){ // new petInfo occur at door						
							if(m_doorIdxForServer == -1)
								m_doorIdxForServer = m_doorList.size() > 1 ? m_cappuccino.m_util.MakeRand(0, m_doorList.size() - 1) : 0;

							petInfo.myDoorIdx = m_doorIdxForServer;
							petInfo.status = 2;
							petInfo.coordinate = getDoorCoordi(m_doorList.get(petInfo.myDoorIdx).posH);

							m_doorList.get(petInfo.myDoorIdx).status = 1;

							if(m_doorList.get(petInfo.myDoorIdx).posH < m_shopInfo.sizeH){
								petInfo.direction.x = 0; petInfo.direction.y = 1;
							}else{
								petInfo.direction.x = 2; petInfo.direction.y = 0;
							}						
						}

						if(--petInfo.lookingTime < 0){
							// As with quiz guests, a random walkable cell is tried once per frame
							// until one is found.
							if(--petInfo.foodWaiting < 0){
								petInfo.lookingTime = -1;

								boolean isFound = false;	
								int pet_to = 0;
								int map_v = m_cappuccino.m_util.MakeRand(0, m_map.length - 1);
								int map_h = m_cappuccino.m_util.MakeRand(0, m_map[0].length - 1);

								if(m_map[map_v][map_h] > 0){
									isFound = true;
									pet_to = getIndexFromPoint(new Point(map_h, map_v));
								}

								if(isFound){
									petInfo.isLooking = false;
																			
									new GetPath(i, pet_to, 
											petInfo, (short) 1, m_doorList.get(petInfo.myDoorIdx)).getPath();
								}
							}
						}else{
							if(petInfo.lookingTime > -1){
								m_doorList.get(petInfo.myDoorIdx).status = 1;			
							}						
						}
					}
					
					// Any pending pet tooltip is held at 55 each frame while it stays positive.
					if(petInfo.m_responseTimer > 0){
						petInfo.m_responseTimer = 55;
					}

					if(petInfo.status == 0 || petInfo.status == 2){ // stand status
						Point pathPoint = getPointFromIndex(petInfo.coordinate);

						posX = m_shop_startX + 12 + 60 + pathPoint.x * 60 + pathPoint.y * 60;							
						posY = m_shop_startY + pathPoint.y * 30 + 210 - pathPoint.x * 30;					

						// get sort card
						Integer sortIndex = getSortIndex(pathPoint.x, pathPoint.y);					
						List<TileObject> tol = m_sortMap.get(sortIndex);

						if(tol == null){
							tol = new ArrayList<TileObject>();
							m_sortMap.put(sortIndex, tol);
						}					

						int flip = 0;

						if(petInfo.direction.y != 0) flip = 128;

						int action;					

						if(petInfo.direction.x != 2 && petInfo.direction.y != 1){
							action = 1;
						}else{
							action = 0;					
						}
						
						petInfo.profileBtn.setRect(posX - 47, posY - 117);

						Rect c_rc = petInfo.profileBtn.getRect();

						c_rc.left = (int) (c_rc.left * m_scrRatio);
						c_rc.right = (int) (c_rc.right * m_scrRatio);
						c_rc.top = (int) (c_rc.top * m_scrRatio);
						c_rc.bottom = (int) (c_rc.bottom * m_scrRatio);

						petInfo.profileBtn.setTouchRect(c_rc);
						
						TileObject to = new TileObject(
								petInfo.sprites[0][action], 
								posX, posY, flip, 
								m_cappuccino.m_canvas, 0);
						
						tol.add(to);
						
						setTooltip(petInfo, posX, posY);						
					}else{ // move status
						if(petInfo.status == 1 && petInfo.pathIdx < petInfo.path.length){							
							Point[] pathPoint = petInfo.path;

							posX = m_shop_startX + 12 + 60 + pathPoint[petInfo.pathIdx].x * 60 + pathPoint[petInfo.pathIdx].y * 60;							
							posY = m_shop_startY + pathPoint[petInfo.pathIdx].y * 30 + 210 - pathPoint[petInfo.pathIdx].x * 30;											

							if(petInfo.pathIdx < petInfo.path.length - 1){						
								if(petInfo.path[petInfo.pathIdx] != petInfo.path[petInfo.pathIdx + 1] &&
										petInfo.splitIndex == 0){
									if(pathPoint[petInfo.pathIdx].x > pathPoint[petInfo.pathIdx + 1].x){
										petInfo.direction.x = 2; petInfo.direction.y = 0;
									}else if(pathPoint[petInfo.pathIdx].x < pathPoint[petInfo.pathIdx + 1].x){
										petInfo.direction.x = 1; petInfo.direction.y = 0;
									}else{
										if(pathPoint[petInfo.pathIdx].y > pathPoint[petInfo.pathIdx + 1].y){
											petInfo.direction.y = 2;
										}else if(pathPoint[petInfo.pathIdx].y < pathPoint[petInfo.pathIdx + 1].y){
											petInfo.direction.y = 1;
										}	

										petInfo.direction.x = 0;
									}								
								}					
							}

							Integer sortIndex = 0;

							if(petInfo.splitIndex != 0 && petInfo.pathIdx < petInfo.path.length - 2){
								int x, y;

								x = pathPoint[petInfo.pathIdx].x;
								y = pathPoint[petInfo.pathIdx].y;

								if(petInfo.direction.x == 2) x-=1;
								else if(petInfo.direction.x == 1) x+=1;
								else if(petInfo.direction.y == 1) y+=1;
								else if(petInfo.direction.y == 2) y-=1;						

								sortIndex = getSortIndex(x, y);
							}else{
								sortIndex = getSortIndex(pathPoint[petInfo.pathIdx].x, pathPoint[petInfo.pathIdx].y);
							}

							List<TileObject> tol = m_sortMap.get(sortIndex);

							if(tol == null){
								tol = new ArrayList<TileObject>();
								m_sortMap.put(sortIndex, tol);
							}						

							petInfo.splitIndex++;

							// Pets move at half server speed: 20 frames per tile, 3 px by 1.5 px
							// per frame (integer division gives 0,1,1,2,...).
							if(petInfo.direction.x == 2){ posX -= petInfo.splitIndex * 60 / 20; posY += petInfo.splitIndex * 30 / 20;
							}else if(petInfo.direction.x == 1){ posX += petInfo.splitIndex * 60 / 20; posY -= petInfo.splitIndex * 30 / 20; 
							}else if(petInfo.direction.y == 2){ posX -= petInfo.splitIndex * 60 / 20; posY -= petInfo.splitIndex * 30 / 20; 
							}else if(petInfo.direction.y == 1){ posX += petInfo.splitIndex * 60 / 20; posY += petInfo.splitIndex * 30 / 20; }

							if(petInfo.splitIndex > 19){
								petInfo.splitIndex = 0;
								petInfo.pathIdx++;

								if(petInfo.pathIdx == petInfo.path.length - 1){
									petInfo.status = 0;
									petInfo.coordinate = getIndexFromPoint(petInfo.path[petInfo.pathIdx]);
									petInfo.isLooking = true;
									petInfo.foodWaiting = m_cappuccino.m_util.MakeRand(80, 240);
								}								
							}							

							int flip = 0;
							
							if(petInfo.direction.y != 0) flip = 128;

							int	action;
							
							if(petInfo.direction.x != 2 && petInfo.direction.y != 1){
								action = 1;
							}else{
								action = 0;					
							}								
							
							petInfo.profileBtn.setRect(posX - 47, posY - 117);
							
							Rect c_rc = petInfo.profileBtn.getRect();
							c_rc.left = (int) (c_rc.left * m_scrRatio);
							c_rc.right = (int) (c_rc.right * m_scrRatio);
							c_rc.top = (int) (c_rc.top * m_scrRatio);
							c_rc.bottom = (int) (c_rc.bottom * m_scrRatio);
															
							petInfo.profileBtn.setTouchRect(c_rc);
							
							TileObject to = new TileObject(
									petInfo.sprites[1][action], 
									posX, posY, flip, 
									m_cappuccino.m_canvas, 0);							
							
							tol.add(to);
							
							setTooltip(petInfo, posX, posY);
						}
					}
				}			
			}
		}
		
		// [AREA] chair upper foods
		if(!m_bDeco){
			for(int i = 0; i < m_chairList.size(); i++){
				ChairInfo chair = m_chairList.get(i);
				
				if(chair.status == 2 || chair.status == 3 || chair.status == 1 || chair.status == 20 || chair.status == 30 || chair.status == 10){
					posX = m_shop_startX + 12 + chair.posH * 60 + chair.posV * 60;							
					// Uses (posH+1), i.e. one tile up on the H axis, to locate the leftover food.
					// It is sorted into the tile the chair faces.
					posY = m_shop_startY + chair.posV * 30 + 210 - (chair.posH + 1) * 30;			
					
					int posH = 0, posV = 0;
					
					switch(chair.direction){
						case 0: 
							posX -= 37; posY -= 17;
							posH = -1;
							break;
						case 1: 
							posX -= 37; posY -= 77;
							posV = -1;
							break;
						case 2: posX += 83; posY -= 77; 
							posH = 1;
							break;	
						case 3: posX += 83; posY -= 17; 
							posV = 1;
							break;
					}				
					
					// get sort card
					Integer newIndex = getSortIndex(chair.posH + posH, chair.posV + posV);						
					List<TileObject> n_tol = m_sortMap.get(newIndex);		
					
					if(n_tol == null){
						n_tol = new ArrayList<TileObject>();												
						m_sortMap.put(newIndex, n_tol);
					}					
					
					String temp = chair.foodRes.substring(0, chair.foodRes.length() - 2);
					
					n_tol.add(new TileObject(
							m_cappuccino.m_resource, temp + "00", 
							posX - 30 + 7, posY - 3, 0, m_cappuccino.m_canvas, 1));
				}				
				
				// Statuses 2, 1, 20 and 10 show the clean tip. 3 and 30 are being cleaned, and
				// posX and posY come from the block above, which covers all of these statuses.
				if(chair.status == 2 || chair.status == 1 || chair.status == 20 || chair.status == 10){				
					chair.cleanBtn.setImage(m_cappuccino.m_resource, "07COOK_COOK_TIP05_B");
					
					if(chair.cleanBtn.m_addedList.size() < 1){
						chair.cleanBtn.addImage(m_cappuccino.m_resource, "07COOK_COOK_TIP05", 15, 6);						
					}
					
					chair.cleanBtn.setRect(posX - 5, posY - 20);
					Rect rc = chair.cleanBtn.getRect();
					
					rc.bottom += 40;
					
					rc.left = (int) (rc.left * m_scrRatio);
					rc.right = (int) (rc.right * m_scrRatio);
					rc.top = (int) (rc.top * m_scrRatio);
					rc.bottom = (int) (rc.bottom * m_scrRatio);
															
					chair.cleanBtn.setTouchRect(rc);
				}else if(chair.status == 3 || chair.status == 30){
					chair.cleanBtn.setImage(m_cappuccino.m_resource, "07COOK_COOK_TIP06_B");
					
					// The post-increment compares the old value, so the clean animation runs 33
					// frames (0 to 32) before the chair is freed; status 3 returns to 0 and status
					// 30 to 5, and the clean button's extra images are dropped so the next tip
					// starts empty.
					if(chair.cleanFrame++ >= 32){
						chair.cleanFrame = 0;
						
						if(chair.status == 3){
							chair.status = 0;
						}else if(chair.status == 30){
							chair.status = 5;
						}
						
						chair.cleanBtn.m_addedList.clear();
					}
																
					chair.cleanBtn.setRect(posX - 5 - 18, posY - 20 - 16);								
				}
			}		
		}
	}
}
