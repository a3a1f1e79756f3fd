package com.mivevo.cappuccino;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import com.mivevo.cappuccino.status.CharProfile;
import com.mivevo.cappuccino.vo.shop.ChairInfo;
import com.mivevo.cappuccino.vo.shop.ChefInfo;
import com.mivevo.cappuccino.vo.shop.DoorInfo;
import com.mivevo.cappuccino.vo.shop.FoodInfo;
import com.mivevo.cappuccino.vo.shop.ItemInfo;
import com.mivevo.cappuccino.vo.shop.ShopInfo;
import com.mivevo.common.QtButton;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;
import com.mivevo.graphics.Canvas;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class Shop {

	public ShopInfo m_shopInfo;
	public boolean m_bDeco = false;

	public List<ItemInfo> m_interiorList;
	public List<ItemInfo> m_interiorLeftList;
	public List<ItemInfo> m_interiorRightList;
	public boolean m_bNeedInteriorSort = false;

	public List<DoorInfo> m_doorList;
	public List<ChefInfo> m_chefList;
	public List<ChairInfo> m_chairList;
	int m_floor;

	public int m_wallDivideY;

	protected HashMap<Integer, Trash> m_trashList;

	public static boolean m_bShop;
	public Cappuccino m_cappuccino;
	public HashMap<Integer, List<TileObject>> m_sortMap;
	CSprite bgSprite;
	CSprite bgWaveSprite;
	CSprite bgLightSprite;
	public boolean m_bFirst;
	public CharProfile m_charProfile;
	public int m_bCharProfile = 0;
	public boolean m_isNight;
	public NumberManager m_numMgr;
	public static int m_shopBufferX;
	public static int m_shopBufferY;

	public int m_shop_startX;
	public int m_shop_startY;
	public float m_scrRatio;
	public int m_floorStartY;
	protected ShopInfoManager.PosCompare m_posCompare;

	public class Trash {
		public int m_posH;
		public int m_posV;
		public int m_id;
		public CSprite m_spr;
		public QtButton m_btn;
		public int m_sPoint;
		public boolean m_anime;
	}

	// Draws the shop scene: background, walls, doors, wall items, sorted tile objects,
	// chef and chair overlays, trash animations, then clears the sort map.
	protected void drawShop() {
		int i, j;
		QtButton btn = null;
		if (m_bNeedInteriorSort) {
			m_bNeedInteriorSort = false;
			for (i = 0; i < m_interiorList.size(); i++) {
				ItemInfo item = m_interiorList.get(i);
				if (item.type.equals("SIWA")) {
					if (item.posH < m_shopInfo.sizeH) {
						m_interiorLeftList.add(item);
					} else {
						m_interiorRightList.add(item);
					}
				}
			}
			Collections.sort(m_interiorLeftList, m_posCompare);
			Collections.sort(m_interiorRightList, m_posCompare);
		}
		int idx1, idx2;
		// The shop canvas is only redrawn on the first frame or while decorating; otherwise the
		// cached frame buffer is reused.
		if (m_bFirst || m_bDeco) {
			Canvas canvas = m_cappuccino.m_shopCanvas;
			canvas.bindFrameBuffer();
			Rect rc = null;
			if (m_floor == 2) {
				if (m_isNight)
					m_cappuccino.m_paint.setColor(Color.rgb(136, 131, 109));
				else
					m_cappuccino.m_paint.setColor(Color.rgb(239, 226, 194));
			} else {
				if (m_isNight)
					m_cappuccino.m_paint.setColor(Color.rgb(47, 63, 48));
				else
					m_cappuccino.m_paint.setColor(Color.rgb(176, 208, 99));
			}
			m_cappuccino.m_paint.setAlpha(255);
			rc = new Rect(0, 0, 1680, 1080);
			m_cappuccino.m_paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(rc, m_cappuccino.m_paint);

			m_cappuccino.m_sprite.DrawSprite(m_cappuccino.m_resource, bgSprite, 0, 0, 0, canvas, 1);

			// Background sprite images are freed after the first draw because the result stays in
			// the shop canvas; a null row is skipped.
			if (m_bFirst) {
				for (i = 0; i < bgSprite.nRow; i++) {
					if (bgSprite.sprData[i] == null)
						continue;
					m_cappuccino.m_sprite.FreeImage(m_cappuccino.m_resource, bgSprite.sprData[i].nID);
				}
			}

			m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "DECO_WALLEND_L", m_shop_startX - 6, m_shop_startY + 30 + 1, 0, canvas);
			m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "DECO_WALLEND_R", m_shop_startX + 12 + (m_shopInfo.sizeV + m_shopInfo.sizeH) * 60 - 6,
					m_wallDivideY + 1, 0, canvas);

			for (i = 0; i < m_interiorList.size(); i++) {
				ItemInfo item = m_interiorList.get(i);
				if (item.type.equals("SITW")) {
					// Left wall runs sizeH tiles, each 60 px right and 30 px up, e.g. j = 2 gives
					// x = startX + 132, y = startY - 60.
					for (j = 0; j < m_shopInfo.sizeH; j++) {
						idx1 = j * 60 + 12 + m_shop_startX;
						idx2 = m_shop_startY - j * 30;
						m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, item.res, idx1, idx2, 0, canvas);
					}
					// j carries on from sizeH, so the right wall uses the "_D" image and goes 30
					// px down per tile starting at y = 20.
					for (; j < m_shopInfo.sizeH + m_shopInfo.sizeV; j++) {

						idx1 = j * 60 + 12 + m_shop_startX;
						idx2 = (j - m_shopInfo.sizeH) * 30 + 20;

						m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, item.res + "_D", idx1, idx2, 0, canvas);
					}
				}
			}

			drawFloor(canvas);
			drawPieces(canvas);

			m_bFirst = false;

		}
		m_bShop = true;
		Canvas canvas = m_cappuccino.m_canvas;
		canvas.bindFrameBuffer();
		drawBack();
		if (m_bDeco) {
			drawFloor(canvas);
			drawPieces(canvas);
		}

		if (m_floor == 2) {
			m_cappuccino.m_sprite.DrawSprite(m_cappuccino.m_resource, bgWaveSprite, 0, 0, 0, m_cappuccino.m_canvas, 2, 0);
			if (m_isNight)
				m_cappuccino.m_sprite.DrawSprite(m_cappuccino.m_resource, bgLightSprite, 0, 0, 0, m_cappuccino.m_canvas, 2, 0);
		}

		// Draw Doors
		for (i = 0; i < m_doorList.size(); i++) {
			DoorInfo door = m_doorList.get(i);
			int flip = 0;
			// A position below sizeH lies on the left wall; any other lies on the right wall and
			// is drawn mirrored with flip 0x80.
			if (door.posH < m_shopInfo.sizeH) {
				idx1 = door.posH * 60 + 12 + m_shop_startX;
				idx2 = m_shop_startY - door.posH * 30 + 60;

				m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, door.res + "_C", idx1, idx2, flip, m_cappuccino.m_canvas);
				// An open door (status 1) has its "_B" part queued in the sort map so tile objects
				// in front can cover it; a closed door (status 0) is drawn at once.
				if (door.status == 1) {
					Integer keyIdx = getSortIndex(door.posH, 0);
					List<TileObject> tol = m_sortMap.get(keyIdx);
					if (tol == null) {
						tol = new ArrayList<TileObject>();
						m_sortMap.put(keyIdx, tol);
					}
					tol.add(new TileObject(m_cappuccino.m_resource, door.res + "_B", idx1, idx2, flip, m_cappuccino.m_canvas));
				} else if (door.status == 0) {
					m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, door.res, idx1, idx2, flip, m_cappuccino.m_canvas);
				}
			} else {
				flip = 0x80;
				idx1 = door.posH * 60 + 12 + m_shop_startX;
				idx2 = (door.posH - m_shopInfo.sizeH) * 30 + 20 + 60;

				m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, door.res + "_C", idx1, idx2, flip, m_cappuccino.m_canvas);
				if (door.status == 1) {
					// A right-wall door is keyed to the last left column (sizeH - 1), with the row
					// being its offset along the right wall.
					Integer keyIdx = getSortIndex(m_shopInfo.sizeH - 1, door.posH - m_shopInfo.sizeH);
					List<TileObject> tol = m_sortMap.get(keyIdx);
					if (tol == null) {
						tol = new ArrayList<TileObject>();
						m_sortMap.put(keyIdx, tol);
					}
					tol.add(new TileObject(m_cappuccino.m_resource, door.res + "_B", idx1, idx2, flip, m_cappuccino.m_canvas));
				} else if (door.status == 0) {
					m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, door.res, idx1, idx2, flip, m_cappuccino.m_canvas);
				}
			}
		}

		// interior
		List<ItemInfo> interiorLeftList = new ArrayList<ItemInfo>();
		List<ItemInfo> interiorRightList = new ArrayList<ItemInfo>();
		for (i = 0; i < m_interiorList.size(); i++) {
			ItemInfo shopItem = m_interiorList.get(i);
			if (shopItem.type.equals("SIWA")) {
				if (shopItem.posH < m_shopInfo.sizeH) {
					interiorLeftList.add(shopItem);
				} else {
					interiorRightList.add(shopItem);
				}
			}
		}
		Collections.sort(interiorLeftList, m_posCompare);
		Collections.sort(interiorRightList, m_posCompare);
		for (j = 0; j < interiorLeftList.size(); j++) {
			ItemInfo shopItem = interiorLeftList.get(j);
			int flip = 0;
			Bitmap accImg = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, shopItem.res);
			// An item with no plain image falls back to a sprite, loaded once and kept on the
			// item; an image is centred on its tile by taking off half its width.
			if (accImg == null) {
				if (shopItem.sprite == null) {
					shopItem.sprite = m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, shopItem.res, -1, 0);
				}
				idx1 = shopItem.posH * 60 + 12 + m_shop_startX + 30;
				idx2 = m_shop_startY - shopItem.posH * 30;

				m_cappuccino.m_sprite.DrawSprite(m_cappuccino.m_resource, shopItem.sprite, idx1, idx2, flip, canvas);
			} else {
				idx1 = shopItem.posH * 60 + 12 + m_shop_startX + 30 - accImg.getWidth() / 2;
				idx2 = m_shop_startY - shopItem.posH * 30;

				m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, shopItem.res, idx1, idx2, flip, canvas);
			}
		}
		// Right-wall items are drawn in reverse sorted order so that nearer items overlap farther
		// ones.
		for (j = interiorRightList.size() - 1; j > -1; j--) {
			ItemInfo shopItem = interiorRightList.get(j);
			int flip = 0x80;
			Bitmap accImg = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, shopItem.res);
			if (accImg == null) {
				if (shopItem.sprite == null) {
					shopItem.sprite = m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, shopItem.res, -1, 0);
				}
				idx1 = shopItem.posH * 60 + 12 + m_shop_startX + 30;
				idx2 = (shopItem.posH - m_shopInfo.sizeH) * 30 + 20;

				m_cappuccino.m_sprite.DrawSprite(m_cappuccino.m_resource, shopItem.sprite, idx1, idx2, flip, canvas);
			} else {
				idx1 = shopItem.posH * 60 + 12 + m_shop_startX + 30 - accImg.getWidth() / 2;
				idx2 = (shopItem.posH - m_shopInfo.sizeH) * 30 + 20;

				m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, shopItem.res, idx1, idx2, flip, canvas);
			}
		}

		// Objects with priority above 1 are re-queued at the end of their tile list to draw later
		for (idx1 = 0; idx1 < m_shopInfo.sizeH * m_shopInfo.sizeV; idx1++) {
			List<TileObject> tol = m_sortMap.get(idx1);
			if (tol == null)
				continue;
			// The size is read on every pass, so an entry appended with priority 1 is drawn again
			// at the end of the same tile list; since its priority is now 1 it is appended at most
			// once.
			for (i = 0; i < tol.size(); i++) {
				TileObject to = tol.get(i);
				if (to.obj == null) {
					if (to.flag == 0) {
						// An entry with priority above 1 is lowered to 1 and pushed to the end of
						// its list, so it draws over everything else on the same tile.
						if (to.priority > 1) {
							to.priority = 1;
							tol.add(to);
						} else {
							m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, to.nImageId, to.posX, to.posY, to.flip, to.canvas);
						}
					} else if (to.flag != -1) {
						DrawFood(m_cappuccino.m_resource, to.nImageId, to.posX, to.posY, 0, to.canvas, 120, 75);
					}
				} else if (to.obj instanceof CSprite[]) {
					CSprite[] sprList = (CSprite[]) to.obj;
					if (to.priority > 1) {
						to.priority = 1;
						tol.add(to);
						continue;
					}
					for (j = 0; j < sprList.length; j++) {
						if (sprList[j] == null)
							continue;
						m_cappuccino.m_sprite.DrawSprite(m_cappuccino.m_resource, sprList[j], to.posX, to.posY, to.flip, to.canvas);
					}
				} else if (to.obj instanceof QtButton) {
					btn = (QtButton) to.obj;
					btn.draw(to.canvas, btn.getPressed());
				} else if (to.obj instanceof CSprite) {
					CSprite spr = (CSprite) to.obj;
					m_cappuccino.m_sprite.DrawSprite(m_cappuccino.m_resource, spr, to.posX, to.posY, to.flip, to.canvas);
				} else if (to.obj instanceof Bitmap) {
					Bitmap bitmap = (Bitmap) to.obj;
					m_cappuccino.m_graphics.DrawBitmap(bitmap, to.posX, to.posY, to.flip, to.canvas, null);
				}
			}
		}

		if (!m_bDeco) {
			if (m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.FRIENDSHOP) {
				for (i = 0; i < m_chefList.size(); i++) {
					ChefInfo chef = m_chefList.get(i);
					if (chef.cookBtn != null) {
						// Category 9 food is skipped in a friend's shop unless that friend has
						// m_socialCook set to 1.
						if (chef.myFood.category == 9 && m_cappuccino.m_friendShop.m_friendInfo.m_socialCook != 1) {
							continue;
						}
						chef.cookBtn.draw(m_cappuccino.m_canvas, chef.cookBtn.getPressed());

						FoodInfo food = chef.myFood;
						idx1 = chef.cookBtn.getRect().left;
						idx2 = chef.cookBtn.getRect().top;
						// Button rects are in scaled screen pixels; dividing by m_scrRatio brings
						// them back to drawing coordinates.
						idx1 = (int) (idx1 / m_scrRatio);
						idx2 = (int) (idx2 / m_scrRatio);
						// Counters show two digits, or three for food id 4.
						int nDrawCount = 2;
						if (chef.myFood.id == 4) {
							nDrawCount = 3;
						}
						m_numMgr.drawNumber(17, idx1 + 48, idx2 + 6, chef.myFood.touch, canvas, nDrawCount);
						m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "00COM_COM_W_01NUM_SLASH", idx1 + 60, idx2 + 6, 0, canvas);
						m_numMgr.drawNumber(18, idx1 + 69, idx2 + 6, chef.myFood.completeTouch, m_cappuccino.m_canvas, nDrawCount);
					}
				}
			} else {
				for (i = 0; i < m_chefList.size(); i++) {
					ChefInfo chef = m_chefList.get(i);
					// In this branch every chef is expected to have a cookBtn; it is read before
					// any null check.
					chef.cookBtn.draw(m_cappuccino.m_canvas, m_chefList.get(i).cookBtn.getPressed());

					idx1 = chef.cookBtn.getRect().left;
					idx2 = chef.cookBtn.getRect().top;
					idx1 = (int) (idx1 / m_scrRatio);
					idx2 = (int) (idx2 / m_scrRatio);
					switch (chef.status) {
					case 301:
						FoodInfo food = chef.myFood;
						if (food == null)
							break;

						if (chef.cookBtn != null && food.category == 9) {
							if (food.touch < food.completeTouch) {
								int nDrawCount = 2;
								if (chef.myFood.id == 4) {
									nDrawCount = 3;
								}
								m_numMgr.drawNumber(17, idx1 + 48, idx2 + 6, chef.myFood.touch, m_cappuccino.m_canvas, nDrawCount);
								m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "00COM_COM_W_01NUM_SLASH", idx1 + 60, idx2 + 6, 0, m_cappuccino.m_canvas);
								m_numMgr.drawNumber(18, idx1 + 69, idx2 + 6, chef.myFood.completeTouch, m_cappuccino.m_canvas, nDrawCount);
							}
						} else if (m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP && food.category != 9) {
							chef.cookBtn.setImage(m_cappuccino.m_resource, "07COOK_COOK_TIP02_B");
							// Remaining time is in whole seconds, shown as seconds under 60, whole
							// minutes under 3600, otherwise whole hours; e.g. 3725 s shows 1 with
							// the hour image. Nothing is drawn once the end time has passed.
							int nRemain = (int) ((food.endTime - m_cappuccino.m_userMgr.getServerTimeMillis()) / 1000);
							if (nRemain > 0) {
								int nMin;
								int nHour;
								if (nRemain < 60) {
									m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "07COOK_COOK_SEL08", idx1 + 27, idx2 + 9, 0, m_cappuccino.m_canvas);
									m_numMgr.drawNumber(17, idx1 + 15, idx2 + 9, nRemain, m_cappuccino.m_canvas, 2);
								} else if (nRemain < 60 * 60) {
									nMin = nRemain / 60;
									m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "07COOK_COOK_SEL07", idx1 + 27, idx2 + 9, 0, m_cappuccino.m_canvas);
									m_numMgr.drawNumber(17, idx1 + 15, idx2 + 9, nMin, m_cappuccino.m_canvas, 2);
								} else {
									nHour = nRemain / 60 / 60;
									m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "07COOK_COOK_SEL06", idx1 + 27, idx2 + 9, 0, m_cappuccino.m_canvas);
									m_numMgr.drawNumber(17, idx1 + 15, idx2 + 9, nHour, m_cappuccino.m_canvas, 2);
								}
							}
						}
					}
				}

				for (i = 0; i < m_chairList.size(); i++) {
					ChairInfo chair = m_chairList.get(i);
					if (m_chairList.get(i).status == 2 || m_chairList.get(i).status == 3
							|| m_chairList.get(i).status == 1 || m_chairList.get(i).status == 20
							|| m_chairList.get(i).status == 30 || m_chairList.get(i).status == 10) {
						m_chairList.get(i).cleanBtn.draw(m_cappuccino.m_canvas, m_chairList.get(i).cleanBtn.getPressed());
					}

					idx1 = chair.cleanBtn.getRect().left;
					idx2 = chair.cleanBtn.getRect().top;

					// The cleaning bar fills in 32 steps; e.g. a 320 px bar at frame 8 is clipped
					// to 80 px. The clip is undone with restore.
					if ((chair.status == 3 || chair.status == 30) && chair.cleanFrame < 32) {
						Bitmap cleanBg = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, "07COOK_COOK_TIP06_P");
						int nWidth = cleanBg.getWidth();
						nWidth = nWidth / 32;
						nWidth = nWidth * chair.cleanFrame;
						Rect drawRt = new Rect(idx1 + 9 - m_shopBufferX, idx2 + 0 - m_shopBufferY, idx1 + 9 + nWidth - m_shopBufferX, idx2 + chair.cleanBtn.getHeight() - m_shopBufferY);
						m_cappuccino.m_canvas.save();
						m_cappuccino.m_canvas.clipRect(drawRt);
						m_cappuccino.m_graphics.DrawBitmap(cleanBg, idx1 + 9, idx2 + 29);
						m_cappuccino.m_canvas.restore();
						Bitmap cleanStr = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, "07COOK_COOK_TIP05");
						m_cappuccino.m_graphics.DrawBitmap(cleanStr, idx1 + chair.cleanBtn.getWidth() / 2 - cleanStr.getWidth() / 2, idx2 + 4);
					}
				}
			}
		}

		if (m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP) {
			if (m_cappuccino.m_myShop.m_deco != null) {
				if (m_cappuccino.m_myShop.m_deco.m_onChef != null) {
					m_cappuccino.m_myShop.m_deco.drawChef();
					m_cappuccino.m_myShop.m_deco.drawDecoItem();
				} else if (m_cappuccino.m_myShop.m_deco.m_isDragging) {
					m_cappuccino.m_myShop.m_deco.drawDecoItem();
				}
			}
		} else if (m_cappuccino.m_nGameState == Cappuccino.GAME_STATUS.FRIENDSHOP) {

			Set<Integer> keyset = m_trashList.keySet();
			int delID = -1;
			int idx;
			for (Integer key : keyset) {
				Trash value = m_trashList.get(key);
				if (value.m_anime) {
					// Once the animation has reached its last frame the trash is marked for
					// removal; only one key is removed per frame, and it is removed after the loop
					// so the map is not changed while its key set is iterated.
					if (value.m_spr.sprData.length == value.m_spr.nFrame) {
						delID = key;
						continue;
					}
					idx1 = (value.m_posH + value.m_posV) * 60 + 12 + m_shop_startX + 60;
					idx2 = m_floorStartY + value.m_posV * 30 - value.m_posH * 30 - 12;
					m_cappuccino.m_sprite.DrawSprite(m_cappuccino.m_resource, value.m_spr, idx1, idx2, 0, m_cappuccino.m_canvas);
					if (value.m_spr.nFrame > 3) {
						// The points text fades along with the animation: opaque is a percentage,
						// e.g. 40 gives alpha 102, and the old alpha is put back afterwards.
						final int oldAlpha = m_cappuccino.m_paint.getAlpha();

						int alpha = value.m_spr.sprData[value.m_spr.nFrame - 2].opaque * 255 / 100;
						m_cappuccino.m_paint.setAlpha(alpha);

						idx = value.m_spr.sprData[value.m_spr.nFrame - 2].nPosY - 113;
						// Numbers under 10 are one digit, so they start 5 px further left to stay
						// centred.
						if (value.m_sPoint < 10) {
							m_numMgr.drawNumber(33, idx1 + 4, idx2 + idx, value.m_sPoint, m_cappuccino.m_canvas);
						} else {
							m_numMgr.drawNumber(33, idx1 + 9, idx2 + idx, value.m_sPoint, m_cappuccino.m_canvas);
						}
						m_cappuccino.m_paint.setAlpha(oldAlpha);
					}
				}
			}

			if (delID > -1) {
				m_trashList.remove(Integer.valueOf(delID));
			}
		}

		if (m_bCharProfile > 0 && m_charProfile != null) {
			m_charProfile.draw();
		}
		// The sort map is filled anew each frame (open doors are added earlier in this method), so
		// it must be emptied here or entries would pile up and draw twice.
		m_sortMap.clear();
		// m_bShop is only true while this method is drawing.
		m_bShop = false;
		restoreCanvas();
	}

}
