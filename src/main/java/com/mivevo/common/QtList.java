/*
 * Lays out, draws and scrolls a horizontal strip of columns, where each column is a list of QtItem
 * entries placed relative to that column's slot. setLayout must run before columns are added,
 * because afterAdd and remove divide by the list width it sets. Adding or removing a column
 * recomputes the maximum scroll offset and the page-dot positions. Each draw call advances the
 * inherited fling (m_accelIdx over m_accelDistance) and bounce (m_reactionIdx over m_reaction) by
 * one step, then draws only the columns that overlap the window, choosing how by each item's
 * object type. checkTouchEvent turns press, move and release events into drags, taps on embedded
 * QtButtons, edge bounces through reactionPro and flings through accelerationPro, sharing m_posX
 * and the visible-column window with draw.
 */
package com.mivevo.common;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.CharSprites;
import com.mivevo.common.NumberManager;
import com.mivevo.cappuccino.R;
import com.mivevo.cappuccino.status.Deco;
import com.mivevo.cappuccino.vo.CharHireInfo;
import com.mivevo.cappuccino.vo.ExpandInfo;
import com.mivevo.cappuccino.vo.shop.FoodInfo;
import com.mivevo.game.QtGame;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;
import com.mivevo.graphics.Canvas;
import com.mivevo.graphics.Resource;
import com.mivevo.network.FacebookProfile;

import java.util.ArrayList;
import java.util.List;

public class QtList extends Acceleration {

	public static short FADE_COLOR_BLUE = 1;
	public static short FADE_COLOR_WHITE = 2;

	public Bitmap m_fadeOut;
	int m_paddingLeft;
	int m_paddingRight;
	int m_paddingTop;
	int m_paddingBottom;
	int m_paddingGap;

	/**
	 * Largest in-range scroll offset in pixels, content width minus window width. It is zero or
	 * negative when every column fits, and then draw shows all columns from offset 0.
	 */
	public int m_maxPosX;
	/**
	 * Current scroll offset in pixels. During a drag it may go below 0 or above m_maxPosX, and the
	 * release or the fling step pulls it back.
	 */
	public int m_posX;

	/**
	 * Column width. One column plus m_paddingGap is the stride, and column i starts at i * stride.
	 */
	public int m_itemSizeX;
	int m_itemSizeY;
	int m_listWidth;
	int m_listHeight;
	/**
	 * Number of strides needed to cover the window, rounded up (see setLayout).
	 */
	int m_maxItemCnt;

	/**
	 * Index 0 holds the latest touch x and index 1 the one before it. Index 1 stays 0 until a move
	 * event arrives.
	 */
	private float[] m_hisX = new float[2];
	/**
	 * Horizontal velocity in pixels per millisecond, read from the shared tracker on each move.
	 */
	private float m_velocityX;
	/**
	 * Touch x at the press, used on release when the list sits past an end.
	 */
	private float m_firX;
	int m_scrollX;
	int m_scrollY;
	int m_scrollWidth;
	int m_thumbWidth;
	int m_thumbX;

	/**
	 * True from a press inside the list until release; it gates dragging.
	 */
	public boolean m_isTouched;

	public Rect m_rc = new Rect();

	Resource m_resource;
	/**
	 * True while the gesture can still count as a tap. A move of more than 5 px in one event, or
	 * leaving the list, clears it.
	 */
	public boolean m_bPressed;

	/**
	 * One inner list per column. Inner items are drawn at their own offsets inside the column
	 * slot.
	 */
	public List<List<QtItem>> m_itemList = new ArrayList<List<QtItem>>();

	QtGame m_game;
	NumberManager m_numMgr;

	/**
	 * Column index of the last embedded button that accepted a press.
	 */
	int m_selectedItemNo;
	short m_fadeColor;

	/**
	 * Together with m_firstItemNo, the visible window that draw computes. Touch handling reuses
	 * it, so buttons only get events for columns drawn in the last frame.
	 */
	int m_itemCnt;
	int m_firstItemNo;

	/**
	 * X of each page dot, one entry per page, filled by afterAdd and remove.
	 */
	private int[] m_pagePointX;
	Bitmap m_inFocusImg;
	Bitmap m_unFocusImg;
	boolean m_showPage;
	int m_maxPage;

	/**
	 * Clamps the raw offset into 0..m_maxPosX. When m_maxPosX is negative, a negative offset gives
	 * 0 and any other offset gives m_maxPosX itself.
	 */
	public int getPosX() {

		int resultPosX = 0;

		if (m_posX < 0) {
			resultPosX = 0;
		} else if (m_posX > m_maxPosX) {
			resultPosX = m_maxPosX;
		} else {
			resultPosX = m_posX;
		}

		return resultPosX;
	}

	/**
	 * Stores the offset as given, with no clamping; getPosX returns it clamped.
	 */
	public void setPosX(int posX) {
		m_posX = posX;

		int vX = m_rc.left - m_rc.right;
		int vMaxX = Math.abs(m_maxPosX);
		if (vX > vMaxX)
			m_posX = 0;
	}

	/**
	 * Keeps the game and resource used for all drawing and fetches the shared NumberManager that
	 * draws digits.
	 */
	public QtList(QtGame game, Resource resource) {
		m_game = game;
		m_resource = resource;
		m_numMgr = NumberManager.getInstance(game, resource);
	}

	/**
	 * Sets the window rectangle and the column geometry. m_maxItemCnt is a ceiling division: a
	 * width of 230 with columns of 100 and a gap of 10 gives (229 / 110) + 1 = 3. A column width
	 * plus gap of zero divides by zero.
	 */
	public void setLayout(int x, int y, int cx, int cy, int itemSizeX, int itemSizeY, int paddingGap) {
		m_rc.left = x;
		m_rc.top = y;
		m_rc.right = x + cx;
		m_rc.bottom = y + cy;
		m_itemSizeX = itemSizeX;
		m_itemSizeY = itemSizeY;
		m_paddingGap = paddingGap;
		m_listWidth = m_rc.right - m_rc.left;
		m_listHeight = m_rc.bottom - m_rc.top;
		m_maxItemCnt = (m_listWidth - 1) / (m_itemSizeX + m_paddingGap) + 1;

		// A fade colour is applied only on the first layout, while m_fadeOut is still null.
		if (m_fadeOut == null) {
			setFadeColor(FADE_COLOR_BLUE);
		}
	}

	/**
	 * Stores where drawScrollBar places the bar; its position does not depend on m_rc.
	 */
	public void setScrollLayout(int x, int y, int cx) {
		m_scrollX = x;
		m_scrollY = y;
		m_scrollWidth = cx;
	}

	public void setFadeColor(short fadeColor) {
	}

	/**
	 * Turns the page dots on or off and loads the focused and unfocused dot images. Call it before
	 * draw, which draws with both images whenever dots are shown.
	 */
	public void showPage(boolean showPage) {
		m_showPage = showPage;
		m_inFocusImg = m_game.m_sprite.getImage(m_resource, "00COM_COM_PAGEDOT01");
		m_unFocusImg = m_game.m_sprite.getImage(m_resource, "00COM_COM_PAGEDOT02");
	}

	// 해당 아이템리스트 추출
	public List<QtItem> get(int listNo) {
		return m_itemList.get(listNo);
	}

	/**
	 * Inserts a column at listNo and shifts later columns right, then recomputes the scroll range
	 * and pages.
	 */
	public void add(int listNo, List<QtItem> itemList) {
		m_itemList.add(listNo, itemList);

		afterAdd();
	}

	/**
	 * Appends a column, then recomputes the scroll range and pages.
	 */
	public void add(List<QtItem> itemList) {
		m_itemList.add(itemList);

		afterAdd();
	}

	/**
	 * Content width is n strides minus the trailing gap. For example, 5 columns of 100 with a gap
	 * of 10 in a 230-wide window give 540, so m_maxPosX is 310 and there are 540 / 230 + 1 = 3
	 * pages; the page count drops by one only when the width is an exact multiple of the window.
	 * Dots are spaced 20 px apart around centerX.
	 */
	void afterAdd() {
		int listWidth = (m_itemList.size() * (m_itemSizeX + m_paddingGap)) - (m_paddingGap);
		m_maxPosX = listWidth - m_listWidth;

		// Throws ArithmeticException unless setLayout has set a non-zero width.
		m_maxPage = (listWidth / (m_listWidth)) + 1;
		m_maxPage = (listWidth % m_listWidth == 0 && m_maxPage > 1)? m_maxPage - 1 : m_maxPage;
		int centerX = m_rc.left + m_listWidth / 2 - 5;

		int count = 0;

		int plus = 20;
		m_pagePointX = new int[m_maxPage];

		int halfMaxPage = m_maxPage / 2;

		// Even count: no dot sits on centerX. Both halves shift 10 px inward, so 2 pages give
		// centerX - 10 and centerX + 10.
		if ((m_maxPage % 2) == 0)// 나머지가 0이면 짝수임
		{
			for (int i = 0, loop = halfMaxPage; i < m_maxPage; i++) {
				if (i < halfMaxPage) {
					m_pagePointX[count++] = centerX + 10 - (plus * loop--);
				} else
				{
					m_pagePointX[count++] = centerX - 10 + (plus * ++loop);
				}
			}

		} else {

			// Odd count: the middle dot sits on centerX, and loop counts down and then up to place
			// the others. With 3 pages the dots are at centerX - 20, centerX and centerX + 20.
			for (int i = 0, loop = halfMaxPage; i < m_maxPage; i++) {
				if (i < halfMaxPage) {
					m_pagePointX[count++] = centerX - (plus * loop--);
				} else if (i == ((m_maxPage / 2))) {
					m_pagePointX[count++] = centerX;
				} else
				{
					m_pagePointX[count++] = centerX + (plus * ++loop);
				}
			}
		}

	}

	/**
	 * Removes a column and recomputes the range with formulas that differ from afterAdd. Here the
	 * width keeps the trailing gap, the range subtracts m_maxItemCnt whole strides, and the page
	 * count uses a ceiling division. For example, 4 columns of stride 110 with m_maxItemCnt 3 and
	 * a 230 window give a width of 440, m_maxPosX 110 and (439 / 230) + 1 = 2 pages.
	 */
	public void remove(int listNo) {
		m_itemList.remove(listNo);

		int listWidth = (m_itemList.size() * (m_itemSizeX + m_paddingGap));
		m_maxPosX = listWidth - (m_maxItemCnt * (m_itemSizeX + m_paddingGap));
		m_maxPage = ((listWidth - 1) / m_listWidth) + 1;

		int centerX = m_rc.left + m_listWidth / 2 - 5;

		int count = 0;

		int plus = 20;
		m_pagePointX = new int[m_maxPage];

		int halfMaxPage = m_maxPage / 2;

		// Dot placement repeats the even and odd cases of afterAdd.
		if ((m_maxPage % 2) == 0)// 나머지가 0이면 짝수임
		{
			for (int i = 0, loop = halfMaxPage; i < m_maxPage; i++) {
				if (i < halfMaxPage) {
					m_pagePointX[count++] = centerX + 10 - (plus * loop--);
				} else
				{
					m_pagePointX[count++] = centerX - 10 + (plus * ++loop);
				}
			}

		} else {

			for (int i = 0, loop = halfMaxPage; i < m_maxPage; i++) {
				if (i < halfMaxPage) {
					m_pagePointX[count++] = centerX - (plus * loop--);
				} else if (i == ((m_maxPage / 2))) {
					m_pagePointX[count++] = centerX;
				} else
				{
					m_pagePointX[count++] = centerX + (plus * ++loop);
				}
			}
		}
	}

	/**
	 * Removes every item in one column whose key equals sKey. Decrementing i after a removal
	 * re-checks the item that shifted into that index. An item whose key was set to null throws
	 * NullPointerException here.
	 */
	public void delByKey(int listNo, String sKey) {
		List<QtItem> itemList = m_itemList.get(listNo);

		for (int i = 0; i < itemList.size(); i++) {
			if (itemList.get(i).m_key.equals(sKey)) {
				itemList.remove(i--);
			}
		}
	}

	/**
	 * Removes matching items from every column by the same rule. Columns left empty are kept.
	 */
	public void delByKey(String sKey) {
		for (int i2 = 0; i2 < m_itemList.size(); i2++) {

			List<QtItem> itemList = m_itemList.get(i2);

			for (int i = 0; i < itemList.size(); i++) {
				if (itemList.get(i).m_key.equals(sKey)) {
					itemList.remove(i--);
				}
			}
		}
	}

	/**
	 * Appends one item to the given column; the column count and scroll range do not change.
	 */
	public void addItemList(int itemList, QtItem item) {
		m_itemList.get(itemList).add(item);
	}

	/**
	 * Removes the last item of a column. On an empty column size - 1 is -1, and ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public void delItemList(int itemList) {
		int size = m_itemList.get(itemList).size();
		m_itemList.get(itemList).remove(size - 1);
	}

	public Rect getM_Rect() {
		return m_rc;
	}

	public int getM_itemListCnt() {
		return m_itemList.size();
	}

	public QtItem getQtItem(int position, int index) {
		return m_itemList.get(position).get(index);
	}

	public int getId(int position, int index) {

		List<QtItem> list = m_itemList.get(position);

		QtItem item = list.get(index);

		return item.m_id;
	}

	/**
	 * Returns the index of the first item at or after startIdx that holds a QtButton, or -1 if
	 * there is none. A startIdx past the end also gives -1.
	 */
	public int getBtnIdx(int position, int startIdx) {
		int result = -1;

		List<QtItem> list = m_itemList.get(position);

		for (int i = startIdx; i < list.size(); i++) {
			QtItem qtItem = list.get(i);
			if (qtItem.m_obj instanceof QtButton) {
				result = i;
				break;
			}
		}

		return result;
	}

	/**
	 * Changes the column size without recomputing m_maxPosX, m_maxItemCnt or the pages; only
	 * setLayout, add and remove do that.
	 */
	public void setItemSize(int width, int height) {
		this.m_itemSizeX = width;
		this.m_itemSizeY = height;
	}

	/**
	 * Set when a press hits a button, and keeps its last value until another button accepts a
	 * press.
	 */
	public int getSelectedIdx() {
		return m_selectedItemNo;
	}

	/**
	 * Number drawn by NumberManager in digit style m_type, at (m_dx, m_dy) from the item's draw
	 * position.
	 */
	public static class QtNumberItem {
		int m_type;
		int m_dx;
		int m_dy;
		int m_number;

		public QtNumberItem(int type, int dx, int dy, int number) {
			m_type = type;
			m_dx = dx;
			m_dy = dy;
			m_number = number;
		}
	}

	/**
	 * Text drawn at (m_posX, m_posY) from the item's draw position. The colours, size and
	 * alignment are used only when m_border is true.
	 */
	public static class QtStringItem {
		int m_posX;
		int m_posY;
		String m_text;
		int m_color;
		int m_color2;
		int m_size;
		Paint.Align m_align;
		boolean m_border;

		public QtStringItem(int x, int y, String text, int color, int color2, int size, Paint.Align align, boolean border) {
			m_posX = x;
			m_posY = y;
			m_text = text;
			m_color = color;
			m_color2 = color2;
			m_size = size;
			m_align = align;
			m_border = border;
		}
	}

	/**
	 * One drawable entry of a column. m_obj decides how draw renders it, and m_posX and m_posY
	 * offset it inside the column slot. When m_rc is set, it narrows the clip for Bitmap and
	 * CSprite objects.
	 */
	public static class QtItem {
		int m_id;
		public int m_posX;
		public int m_posY;
		public Rect m_rc;
		public Object m_obj;
		String m_key;
		public boolean m_bCheck;

		/**
		 * Every constructor goes through here. Those without a key pass an empty key, and those
		 * without a clip pass null.
		 */
		private void init(int id, int posX, int posY, Object obj, String key, Rect rc) {
			m_id = id;
			m_posX = posX;
			m_posY = posY;
			m_obj = obj;
			m_key = key;

			m_rc = rc;
		}

		public QtItem(int id, int x, int y, Object obj) {
			init(id, x, y, obj, "", null);
		}

		public QtItem(int x, int y, Object obj) {
			init(0, x, y, obj, "", null);
		}

		public QtItem(int x, int y, Object obj, String key) {
			init(0, x, y, obj, key, null);
		}

		public QtItem(int id, Object obj, String key) {
			init(id, 0, 0, obj, key, null);
		}

		public QtItem(int x, int y, Object obj, Rect rc) {
			init(0, x, y, obj, "", rc);
		}

		public void setKey(String key) {
			m_key = key;
		}

		public String getKey() {
			return m_key;
		}

		/**
		 * Returns the embedded button's rectangle, or null for any other object type. m_rc is not
		 * consulted.
		 */
		public Rect getRect() {
			Rect rc = null;

			if (m_obj instanceof QtButton) {
				QtButton btn = (QtButton) m_obj;
				rc = btn.getRect();
			}

			return rc;
		}
	}

	/**
	 * Draws one frame in this order: page dots, one fling step, the visible columns, one bounce
	 * step. An empty list draws nothing and leaves both animations where they are.
	 */
	public void draw(Canvas canvas) {

		if (m_itemList.size() < 1) {
			return;
		}

		// 아이템 그리기
		int i = 0;
		int cnt = 0;

		if (m_showPage) {
			// Rounds the offset to the nearest window. With a width of 230, offset 130 gives 0,
			// and since 130 % 230 > 115 it becomes 1. Offsets below 0 give page 0, and offsets at
			// or past m_maxPosX give the last page.
			int c = m_posX / m_listWidth;
			c = (m_posX < 0) ? 0 : ((m_posX < m_maxPosX) ? (m_posX % m_listWidth > m_listWidth / 2) ? ++c : c
					: m_maxPage - 1);

			int y = m_rc.top + m_listHeight - 15;
			for (int i2 = 0; i2 < m_pagePointX.length; i2++) {
				if (i2 == c) {
					draw(m_pagePointX[i2], y, m_inFocusImg, canvas);
				} else {
					draw(m_pagePointX[i2], y, m_unFocusImg, canvas);
				}
			}

		}

		// One fling step per frame: move by the next precomputed distance. Hitting either end
		// stops the fling, clamps the offset and starts a bounce whose strength is this step's
		// size; true marks the far end.
		if (m_accelIdx > -1) {
			int dx = m_accelDistance[m_accelIdx++];

			m_posX += dx;

			dx = Math.abs(dx);

			if (m_posX < 0) {
				m_accelIdx = -1;
				m_posX = 0;

				reactionPro(dx, false);
			} else if (m_posX > m_maxPosX) {
				m_accelIdx = -1;

				if (m_maxPosX <= 0) {
					m_posX = 0;
				} else {
					m_posX = m_maxPosX;
				}

				reactionPro(dx, true);
			}

			// The fling ends once its distance table is used up.
			if (m_accelIdx >= m_accelDistance.length) {
				m_accelIdx = -1;
			}
		}

		m_itemCnt = 0;
		i = 0;
		cnt = 0;

		// With nothing to scroll, every column is drawn. Otherwise draw covers the window plus two
		// spare columns, starting at the first column that still reaches into view.
		if (m_maxPosX <= 0) {
			m_itemCnt = m_itemList.size();
			cnt = m_itemList.size();
		} else {
			// For example, window 230, gap 10 and stride 110 give 240 / 110 + 2 = 4 columns.
			m_itemCnt = (m_listWidth + m_paddingGap) / (m_itemSizeX + m_paddingGap) + 2;

			if (m_posX < 0)
				i = 0;
			else
				i = (m_posX + m_paddingGap) / (m_itemSizeX + m_paddingGap);

			if (i < 0) {
				m_firstItemNo = 0;
			} else {
				m_firstItemNo = i;
			}

			cnt = m_itemCnt + i;
		}

		if (cnt > m_itemList.size()) {
			cnt = m_itemList.size();
		}

		for (; i < cnt && i < m_itemList.size(); i++) {
			List<QtItem> itemList = m_itemList.get(i);

			for (int j = 0; j < itemList.size(); j++) {
				QtItem item = itemList.get(j);

				// Screen x is list left + item offset + column start - scroll offset. For column 1
				// at offset 130 with an item offset of 5 and a list left of 20: 20 + 5 + 110 - 130
				// = 5.
				int dx = m_rc.left + item.m_posX + (m_itemSizeX + m_paddingGap) * i - m_posX;
				int dy = m_rc.top + item.m_posY;

				// The bounce offset shifts every item of the frame by the same amount.
				if (m_reactionIdx > -1) {
					dx += m_reaction[m_reactionIdx];
				}

				// IQtItem objects draw themselves. The known data types have their own drawers,
				// and images, sprites and buttons are clipped to the list here.
				if (item.m_obj instanceof IQtItem) {
					IQtItem itm = (IQtItem) item.m_obj;
					itm.drawQtItem(item, dx, dy, m_rc);
				} else if (item.m_obj instanceof FoodInfo) {
					drawFoodInfo(item, dx, dy);
				} else if (item.m_obj instanceof CharHireInfo) {
					drawCharHireInfo(item, dx, dy);
				} else if (item.m_obj instanceof ExpandInfo) {
					drawExpandInfo(item, dx, dy);
				} else if (item.m_obj instanceof FacebookProfile) {
					drawProfile(item, dx, dy);
				} else if (item.m_obj instanceof CharSprites) {
					CharSprites sprites = (CharSprites) item.m_obj;

					// The clip runs from y 0 to the list bottom, so only the left, right and
					// bottom edges cut the sprites.
					Rect rc = new Rect(m_rc.left, 0, m_rc.right, m_rc.bottom);

					canvas.save();
					canvas.clipRect(rc);

					// Advances the character animation once, then draws each of its sprites at the
					// same position.
					sprites.proCharSpr();
					for (int j2 = 0; j2 < sprites.m_sprites.length; j2++) {
						m_game.m_sprite.DrawSprite(m_resource, sprites.m_sprites[j2], dx, dy, 0, canvas, 1, 0);
					}

					canvas.restore();

				} else if (item.m_obj instanceof Bitmap) {

					Bitmap b = (Bitmap) item.m_obj;
					Rect rc = null;

					// With an item clip, start from this column's slot, clamped to the list's left
					// and right edges and itemSizeY tall. Then treat item.m_rc as slot-local: left
					// and top are added, and right and bottom move in by how far they sit inside
					// the slot. For a 100-wide slot, m_rc left 10 and right 90 trims 10 px from
					// each side.
					if (item.m_rc != null) {
						rc = new Rect();
						rc.left = ((dx - item.m_posX) < m_rc.left) ? m_rc.left : dx - item.m_posX;
						rc.right = (dx - item.m_posX + m_itemSizeX > m_rc.right) ? m_rc.right : dx - item.m_posX
								+ m_itemSizeX;
						rc.top = m_rc.top;
						rc.bottom = m_rc.top + m_itemSizeY;

						rc.left += item.m_rc.left;
						rc.right += item.m_rc.right - m_itemSizeX;
						rc.top += item.m_rc.top;
						rc.bottom += item.m_rc.bottom - m_itemSizeY;

					}
					draw(dx, dy, b, canvas, rc);

				} else if (item.m_obj instanceof CSprite) {

					CSprite sprite = (CSprite) item.m_obj;

					Rect rc = null;

					// Without an item clip the sprite is clipped like a button; with one, it gets
					// the same slot-based clip as bitmaps.
					if (item.m_rc == null) {
						rc = new Rect(m_rc.left, 0, m_rc.right, m_rc.bottom);
					} else {
						rc = new Rect();
						rc.left = ((dx - item.m_posX) < m_rc.left) ? m_rc.left : dx - item.m_posX;
						rc.right = (dx - item.m_posX + m_itemSizeX > m_rc.right) ? m_rc.right : dx - item.m_posX
								+ m_itemSizeX;
						rc.top = m_rc.top;
						rc.bottom = m_rc.top + m_itemSizeY;

						rc.left += item.m_rc.left;
						rc.right += item.m_rc.right - m_itemSizeX;
						rc.top += item.m_rc.top;
						rc.bottom += item.m_rc.bottom - m_itemSizeY;
					}

					canvas.save();
					canvas.clipRect(rc);
					m_game.m_sprite.DrawSprite(m_resource, sprite, dx, dy, 0, canvas, 1, 0);
					canvas.restore();

				} else if (item.m_obj instanceof QtButton) {
					// 버튼이 리스트에서 그려질 때 클리핑 되도록 함

					Rect rc = new Rect(m_rc.left, 0, m_rc.right, m_rc.bottom);

					QtButton btn = (QtButton) item.m_obj;
					// The button position is refreshed every frame, so its touch rectangle follows
					// the scroll.
					btn.setRect(dx, dy);

					canvas.save();
					canvas.clipRect(rc);
					btn.draw(canvas, 0);
					canvas.restore();
				} else if (item.m_obj instanceof Deco.DecoLock) {

					canvas.save();
					canvas.clipRect(m_rc);

					Deco.DecoLock lockDeco = (Deco.DecoLock) item.m_obj;
					draw(dx + 1, dy + 58, lockDeco.m_img, canvas);

					canvas.save();
					canvas.clipRect(m_rc);

					m_numMgr.drawNumber(33, dx + 40 + 1, dy + 100 + 1, lockDeco.m_lv, canvas, 2);
					canvas.restore();

				} else if (item.m_obj instanceof Deco.DecoItem) {
					canvas.save();
					canvas.clipRect(m_rc);

					Deco.DecoItem deco = (Deco.DecoItem) item.m_obj;

					// The first image and its number appear only when m_sp is positive.
					if (deco.m_sp > 0) {
						draw(dx + 3 + 1, dy + 33, deco.m_spImg, canvas);

						canvas.save();
						canvas.clipRect(m_rc);

						m_numMgr.drawNumber(17, dx + 52, dy + 39, deco.m_sp, canvas);
					}

					draw(dx + 55, dy + 145 - 1, deco.m_goldImg, canvas);

					canvas.save();
					canvas.clipRect(m_rc);

					// Cash and non-cash prices place the number at different x offsets.
					if (deco.m_isCash) {
						m_numMgr.drawNumber(17, dx + 111, dy + 150, deco.m_gold, canvas);
					} else {
						m_numMgr.drawNumber(17, dx + 132, dy + 150, deco.m_gold, canvas);
					}

					draw(dx + 75, dy + 38, deco.m_xpImg, canvas);

					canvas.save();
					canvas.clipRect(m_rc);
					draw(dx + 120, dy + 41 - 1, deco.m_xpImg2, canvas);

					canvas.save();
					canvas.clipRect(m_rc);

					m_numMgr.drawNumber(17, dx + 110, dy + 40, deco.m_xp, canvas);

					m_game.m_graphics.drawBorderedString(dx + 75, dy + 23, deco.m_name,
							canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 18, Paint.Align.CENTER);

					canvas.restore();

				} else if (item.m_obj instanceof QtStringItem) {
					canvas.save();
					canvas.clipRect(m_rc);

					QtStringItem str = (QtStringItem) item.m_obj;

					// Only the bordered path uses the colours, size and alignment; plain text uses
					// the game's shared paint. Both draw onto the game's canvas rather than the
					// canvas passed in.
					if (str.m_border == true) {
						m_game.m_graphics.drawBorderedString(dx + str.m_posX, dy + str.m_posY, str.m_text,
								m_game.m_canvas, str.m_color, str.m_color2, str.m_size, str.m_align);
					} else {
						m_game.m_graphics.drawText(str.m_text, dx + str.m_posX, dy + str.m_posY, m_game.m_paint,
								m_game.m_canvas);
					}

					canvas.restore();

				} else if (item.m_obj instanceof QtNumberItem) {
					canvas.save();
					canvas.clipRect(m_rc);

					QtNumberItem b = (QtNumberItem) item.m_obj;

					// Draws on the game's canvas, with m_type as the digit style.
					m_numMgr.drawNumber(b.m_type, dx + b.m_dx, dy + b.m_dy, b.m_number, m_game.m_canvas);

					canvas.restore();
				}
			}
		}

		// The bounce advances only after all items are drawn, so every item in the frame gets the
		// same offset.
		if (m_reactionIdx > -1) {
			m_reactionIdx++;
			if (m_reactionIdx >= m_reaction.length) {
				m_reactionIdx = -1;
			}
		}

	}

	/**
	 * Draws a thumb whose width is the visible share of the content and whose position follows the
	 * scroll offset. For a 200 px bar, a 230 window and 5 columns of stride 110 (550), the width
	 * is 200 * 230 / 550 = 83. Offset 130 with m_maxPosX 310 places it at 130 * 117 / 310 = 49.
	 */
	public void drawScrollBar() {

		int x = m_scrollX;
		int y = m_scrollY;
		int cx = m_scrollWidth;

		int listWidth = (m_itemList.size() * (m_itemSizeX + m_paddingGap));
		// 윈도우에 들어오는 비율로 thumbWidth 결정
		if (listWidth > 0) {
			m_thumbWidth = cx * m_listWidth / listWidth;
		} else {
			m_thumbWidth = cx;
		}

		// Keeps the thumb between 19 px and the full bar width.
		if (m_thumbWidth < 19) {
			m_thumbWidth = 19;
		} else if (m_thumbWidth > cx) {
			m_thumbWidth = cx;
		}

		// 위치 비율에 따라 thumbX 결정
		if (m_maxPosX > 0) {
			m_thumbX = m_posX * (cx - m_thumbWidth) / m_maxPosX;
		} else {
			m_thumbX = 0;
		}

		// Offsets past either end during a drag would push the thumb outside the bar; this pins it
		// inside.
		if (m_thumbX < 0) {
			m_thumbX = 0;
		} else if (m_thumbX > cx - m_thumbWidth) {
			m_thumbX = cx - m_thumbWidth;
		}

		int dy = y;
		int dx = 0;
		m_game.m_sprite.DrawImage(m_resource, "00COM_COM_SCROLL_BAR03A", x + m_thumbX, dy);

		// The body is tiled in 7 px steps after a 6 px left part. The last tile is pulled back so
		// it ends 6 px before the thumb end, leaving room for the right part. For a 19 px thumb,
		// one tile is drawn at 6 and the right part at 13.
		dx += 6;

		do {

			if (dx + 7 + 6 >= m_thumbWidth) {
				dx -= (dx + 7 + 6) - m_thumbWidth;
			}

			m_game.m_sprite.DrawImage(m_resource, "00COM_COM_SCROLL_BAR03B", x + dx + m_thumbX, dy);
			dx += 7;
		} while (dx + 6 < m_thumbWidth);

		m_game.m_sprite.DrawImage(m_resource, "00COM_COM_SCROLL_BAR03C", x + dx + m_thumbX, dy);
	}

	/**
	 * Draws a food card at the column position, clipped to the list: three value rows, a time or
	 * touch-count row, a cost bar and the name.
	 */
	void drawFoodInfo(QtItem item, int x, int y) {

		Canvas canvas = m_game.m_canvas;

		canvas.save();

		Rect rc = new Rect(m_rc.left, 0, m_rc.right, m_rc.bottom);

		canvas.clipRect(rc);

		FoodInfo f = (FoodInfo) item.m_obj;

		Bitmap plusImg = m_game.m_sprite.getImage(m_resource, "00COM_COM_W_01NUM_PLUS");
		Bitmap exImg = m_game.m_sprite.getImage(m_resource, "00COM_COM_W_01NUM_X");

		m_game.m_sprite.DrawImage(m_resource, "07COOK_COOK_SEL00", x + 102, y + 105);

		m_game.m_graphics.DrawBitmap(plusImg, x + 161, y + 112);
		m_numMgr.drawNumber(17, x + 183, y + 111, f.exp, m_game.m_canvas);

		m_game.m_graphics.DrawBitmap(plusImg, x + 144, y + 137);
		m_numMgr.drawNumber(17, x + 183, y + 136, f.price, m_game.m_canvas);

		m_game.m_graphics.DrawBitmap(exImg, x + 144, y + 161);
		m_numMgr.drawNumber(17, x + 183, y + 161, f.getQuantity(),
				m_game.m_canvas);

		String takeTime = null;
		int time = 0;

		// Category 9 shows f.completeTouch in place of a time.
		if (f.category == 9) {
			m_game.m_sprite.DrawImage(m_resource, "07COOK_COOK_SEL05_CARE", x + 27, y + 237);
			m_numMgr.drawNumber(17, x + 66 + 8, y + 243, f.completeTouch,
					m_game.m_canvas);

		} else {
			m_game.m_sprite.DrawImage(m_resource, "07COOK_COOK_SEL05", x + 27, y + 237);

			// Picks the largest unit that fits, with its own label image, using integer division.
			// So 45 s shows 45, 150 s shows 2, and 7200 s shows 2.
			if (f.sec < 60) {
				takeTime = "07COOK_COOK_SEL08";
				time = f.sec;
			} else if (f.sec < 3600) {
				takeTime = "07COOK_COOK_SEL07";
				time = f.sec / 60;
			} else {
				takeTime = "07COOK_COOK_SEL06";
				time = f.sec / 3600;
			}

			m_game.m_sprite.DrawImage(m_resource, takeTime, x + 77, y + 243);
			m_numMgr.drawNumber(17, x + 66, y + 243, time,
					m_game.m_canvas);

		}

		// 비용
		String coinBar;
		int icPt = 0;
		int nuPt = 0;

		// Cash and coin costs use different bar images and number offsets.
		if (f.isCash) {
			icPt = 119;
			nuPt = 58;
			coinBar = "03CHA_CHA_ICON_CASHBAR";
		} else {
			icPt = 110;
			nuPt = 75;
			coinBar = "03CHA_CHA_ICON_COINBAR";
		}

		m_game.m_sprite.DrawImage(m_resource, coinBar, x + icPt, y + 238 - 1);
		m_numMgr.drawNumber(17, x + icPt + nuPt, y + 238 - 1 + 6, f.cost, m_game.m_canvas);

		// 이름
		m_game.m_graphics.drawBorderedString(x + 111, y + 35 - 5, f.name, m_game.m_canvas,
				Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 22, Paint.Align.CENTER);

		canvas.restore();

	}

	/**
	 * Skips the card when its 80 px picture column, from x + 76 to x + 156, lies fully outside the
	 * list's left or right edge.
	 */
	void drawProfile(QtItem item, int x, int y) {

		// 좌우 클리핑 처리...
		FacebookProfile prof = (FacebookProfile) item.m_obj;

		if (x + 53 + 23 + 80 < m_rc.left || x + 53 + 23 > m_rc.right) {
			return;
		}

		Canvas c = m_game.m_canvas;

		c.save();

		Rect rect = new Rect(m_rc.left, 0, m_rc.right, m_rc.bottom);

		c.clipRect(rect);

		Cappuccino game = (Cappuccino) m_game;

		m_game.m_sprite.DrawImage(m_resource, "00COM_COM_PROFILE_PICBT", x + 53, y + 65 + 21);

		String name = prof.m_name;

		if (name != null) {
			// Names longer than 16 characters are cut to 14 characters plus two dots, so they stay
			// 16 long.
			if (name.length() > 16) {
				name = name.substring(0, 14) + "..";
			}

			m_game.m_graphics.drawBorderedString(x + 114 + 1, y + 27 + 1, name, m_game.m_canvas,
					Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 22, Paint.Align.CENTER);
		}

		// The picture is centred vertically in an 80 px box, so a 60 px high picture moves down
		// (80 - 60) / 2 = 10 px.
		if (prof.m_picture != null) {
			// 사진은 80px 칸 안에서 세로 가운데 정렬
			m_game.m_graphics.DrawBitmap(prof.m_picture, x + 53 + 23,
					y + 65 + 21 + 23 + (80 - prof.m_picture.getHeight()) / 2);
		} else {
			// Without a picture, getPicture is called and only the frame images are drawn this
			// time.
			prof.getPicture();
		}

		m_game.m_sprite.DrawImage(m_resource, "00COM_COM_PROFILE_PICANGLE", x + 53 + 17, y + 65 + 21 + 80 - 63);

		c.restore();

	}

	/**
	 * Draws a hire card. m_game must be a Cappuccino, or the cast below throws ClassCastException.
	 */
	void drawCharHireInfo(QtItem item, int x, int y) {

		Canvas canvasC = m_game.m_canvas;

		canvasC.save();

		Rect rect = new Rect(m_rc.left, 0, m_rc.right, m_rc.bottom);

		canvasC.clipRect(rect);

		CharHireInfo m = (CharHireInfo) item.m_obj;

		// 타이틀
		m_game.m_graphics.drawBorderedString(x + 114, y + 27 + 1, m.m_title, m_game.m_canvas,
				Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 22, Paint.Align.CENTER);

		Cappuccino game = (Cappuccino) m_game;

		NumberManager numMgr = NumberManager.getInstance(m_game, m_resource);

		// The card is locked when the required level is above the player's. A locked card shows
		// the lock with the level, both prices and two text lines; an unlocked one shows only the
		// gold price.
		if (m.m_level > game.m_userMgr.m_userInfo.getLevel()) {
			m_game.m_sprite.DrawImage(m_resource, "03CHA_CHA_LOCK", x + 19, y + 43 - 3, 0);
			numMgr.drawNumber(34, x + 40 + 3 + 6, y + 78 + 6, m.m_level, canvasC);

			// Paint alpha is lowered to 80 around the coin bar and then restored, so later drawing
			// keeps the previous value.
			int alpha = game.m_paint.getAlpha();
			game.m_paint.setAlpha(80);
			m_game.m_sprite.DrawImage(m_resource, "03CHA_CHA_ICON_COINBAR", x + 13 + 12, y + 238, 0);
			game.m_paint.setAlpha(alpha);
			numMgr.drawNumber(17, x + 102, y + 244, m.m_gold, canvasC);

			m_game.m_sprite.DrawImage(m_resource, "03CHA_CHA_ICON_CASHBAR", x + 105 + 15, y + 238, 0);
			numMgr.drawNumber(17, x + 180, y + 244, m.m_gariby, canvasC);

			m_game.m_graphics.drawBorderedString(x + 114, y + 139 + 1, m_game.getString(R.string.qtList_01),
					m_game.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 22, Paint.Align.CENTER);

			m_game.m_graphics.drawBorderedString(x + 114, y + 169 + 1, m_game.getString(R.string.qtList_02),
					m_game.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 22, Paint.Align.CENTER);

		} else {
			m_game.m_sprite.DrawImage(m_resource, "03CHA_CHA_ICON_COINBAR", x + 103, y + 238, 0);
			numMgr.drawNumber(17, x + 155 + 25, y + 244, m.m_gold, canvasC);

		}

		canvasC.restore();

	}

	void drawMoveInfo(QtItem item, int x, int y) {

	}

	void drawDeliveryInfo(QtItem item, int x, int y) {

	}

	/**
	 * Draws an expansion card: a size title, a direction image, and then either a text line or
	 * lock and price rows as in drawCharHireInfo.
	 */
	void drawExpandInfo(QtItem item, int x, int y) {

		Canvas canvas = m_game.m_canvas;

		canvas.save();

		Rect rc = new Rect(m_rc.left, 0, m_rc.right, m_rc.bottom);

		canvas.clipRect(rc);

		String str = "";

		ExpandInfo e = (ExpandInfo) item.m_obj;

		if (e.m_dir == 0) {
			str = e.m_sizeV + "x" + e.m_sizeH + " " + m_game.getString(R.string.qtList_03);
		} else {
			str = e.m_sizeV + "x" + e.m_sizeH + " " + m_game.getString(R.string.qtList_03);
		}

		m_game.m_graphics.drawBorderedString(x + 114, y + 27 + 1, str, m_game.m_canvas, Color.rgb(205, 205, 205),
				Color.rgb(75, 75, 75), 22, Paint.Align.CENTER);

		// m_dir 0 selects one growth image; any other value selects the other.
		if (e.m_dir == 0) {
			m_game.m_sprite.DrawImage(m_resource, "04EXP_EXP_GRO_R", x + 52, y + 58 + 43, 0);
		} else {
			m_game.m_sprite.DrawImage(m_resource, "04EXP_EXP_GRO_L", x + 52, y + 58 + 43, 0);
		}

		Cappuccino game = (Cappuccino) m_game;

		NumberManager numMgr = NumberManager.getInstance(m_game, m_resource);

		// The text line replaces the prices only when both dimensions are already within the
		// shop's current size.
		if (e.m_sizeV <= game.m_myShop.m_shopInfo.sizeV && e.m_sizeH <= game.m_myShop.m_shopInfo.sizeH) {

			m_game.m_graphics.drawBorderedString(x + 114, y + 250, m_game.getString(R.string.qtList_04),
					m_game.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 22, Paint.Align.CENTER);

		} else {

			if (e.m_level > game.m_userMgr.m_userInfo.getLevel()) {
				m_game.m_sprite.DrawImage(m_resource, "03CHA_CHA_LOCK", x + 13, y + 43, 0);
				numMgr.drawNumber(34, x + 40 + 3, y + 78 + 8, e.m_level, canvas, 2);

				int alpha = game.m_paint.getAlpha();
				game.m_paint.setAlpha(80);
				m_game.m_sprite.DrawImage(m_resource, "03CHA_CHA_ICON_COINBAR", x + 13 + 12, y + 238, 0);
				game.m_paint.setAlpha(alpha);
				numMgr.drawNumber(17, x + 102, y + 244, e.m_gold, canvas);

				m_game.m_sprite.DrawImage(m_resource, "03CHA_CHA_ICON_CASHBAR", x + 105 + 15, y + 238, 0);
				numMgr.drawNumber(17, x + 180, y + 244, e.m_gariby, canvas);
			} else {
				m_game.m_sprite.DrawImage(m_resource, "03CHA_CHA_ICON_COINBAR", x + 103, y + 238, 0);
				numMgr.drawNumber(17, x + 155 + 25, y + 244, e.m_gold, canvas);
			}
		}

		canvas.restore();

	}

	protected void draw(int x, int y, Bitmap b, Canvas canvas, Rect rect) {
		draw(x, y, b, 0, canvas, rect);
	}

	protected void draw(int x, int y, Bitmap b, Canvas canvas) {
		draw(x, y, b, 0, canvas, null);
	}

	protected void draw(int x, int y, Bitmap b, int dir, Canvas canvas) {
		draw(x, y, b, dir, canvas, null);
	}

	/**
	 * Every bitmap draw saves the canvas, clips, draws and restores, so the clip does not leak
	 * into later drawing. A null rect clips to the list's horizontal span, from y 0 to the list
	 * bottom.
	 */
	protected void draw(int x, int y, Bitmap b, int dir, Canvas canvas, Rect rect) {

		Rect clipRect = (rect == null) ? new Rect(m_rc.left, 0, m_rc.right, m_rc.bottom) : rect;

		canvas.save();
		canvas.clipRect(clipRect);
		m_game.m_graphics.DrawBitmap(b, x, y, dir, canvas, null);
		canvas.restore();
	}

	public void setM_paddingLeft(int mPaddingLeft) {
		this.m_paddingLeft = mPaddingLeft;
	}

	public void setM_paddingRight(int mPaddingRight) {
		this.m_paddingRight = mPaddingRight;
	}

	public void setM_paddingTop(int mPaddingTop) {
		this.m_paddingTop = mPaddingTop;
	}

	public void setM_paddingBottom(int mPaddingBottom) {
		this.m_paddingBottom = mPaddingBottom;
	}

	/**
	 * Does not recompute m_maxPosX or the pages; add or remove does that.
	 */
	public void setM_paddingGap(int mPaddingGap) {
		this.m_paddingGap = mPaddingGap;
	}

	public int getSize() {
		return m_itemList.size();
	}

	/**
	 * Feeds each event into the game's shared VelocityTracker, created on first use, then handles
	 * press, drag and release. Returns true for a press inside the list, a move while the list is
	 * touched, or a tap release. Drag releases and events for an untouched list return false.
	 */
	public boolean checkTouchEvent(MotionEvent event) {

		int x = (int) event.getX();
		int y = (int) event.getY();

		if (m_game.m_velocityTracker == null) {
			m_game.m_velocityTracker = VelocityTracker.obtain();
		}

		m_game.m_velocityTracker.addMovement(event);

		if (event.getAction() == MotionEvent.ACTION_DOWN)// down
		{
			// A new press stops any fling or bounce and clears the old velocity.
			m_accelIdx = -1;
			m_reactionIdx = -1;
			m_velocityX = 0;

			if (m_rc.contains(x, y)) {
				m_bPressed = true;
				m_isTouched = true;
				m_hisX[0] = event.getX();
				m_hisX[1] = 0;
				m_firX = event.getX();

				// Only columns drawn in the last frame get the press. Within a column, buttons are
				// tried from last to first. The inner loop stops at the first accepting button
				// with a positive id, so when ids are 0 or less, other buttons in the column also
				// see the press.
				for (int i = m_firstItemNo; i < m_firstItemNo + m_itemCnt && i < m_itemList.size()
						&& i < m_itemList.size(); i++) {
					for (int j = m_itemList.get(i).size() - 1; j > -1; j--) {
						if (m_itemList.get(i).get(j).m_obj instanceof QtButton) {
							QtButton btn = (QtButton) m_itemList.get(i).get(j).m_obj;
							if (btn.checkTouchEvent(event)) {
								m_selectedItemNo = i;

								if (m_itemList.get(i).get(j).m_id > 0) {
									break;
								}
							}

						}
					}
				}

				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE)// move
		{
			// Positive when the finger moves left, which scrolls the content forward.
			int dx = (int) (m_hisX[0] - event.getX());

			m_hisX[1] = m_hisX[0];
			m_hisX[0] = event.getX();

			// Unit 1 gives the velocity in pixels per millisecond.
			m_game.m_velocityTracker.computeCurrentVelocity(1);
			m_velocityX = m_game.m_velocityTracker.getXVelocity();

			if (!m_rc.contains(x, y))// 버튼이 눌리는거 막기 위함
			{
				m_bPressed = false;
			}

			if (m_isTouched) {
				if (dx != 0) {

					m_posX += dx;

					int itemCnt = m_itemCnt;
					int i = m_firstItemNo;

					// A move of more than 5 px in one event turns the gesture into a drag and
					// unpresses every visible button.
					if (dx > 5 || dx < -5) {
						m_bPressed = false;

						for (; i < m_firstItemNo + itemCnt && i < m_itemList.size() && i < m_itemList.size(); i++) {
							for (int j = 0; j < m_itemList.get(i).size(); j++) {
								if (m_itemList.get(i).get(j).m_obj instanceof QtButton) {
									QtButton btn = (QtButton) m_itemList.get(i).get(j).m_obj;
									btn.setPressed(false);
								}
							}
						}

					}

					// Past an end, or with nothing to scroll, the step is halved: a 9 px move adds
					// only 4. The check runs after the step is added, so the step that crosses the
					// end is halved as a whole.
					if (m_posX < 0 || m_maxPosX <= 0) {
						m_posX -= dx;
						m_posX += dx / 2;
					} else if (m_posX > m_maxPosX) {
						int c = m_maxPosX / (m_itemSizeX + m_paddingGap);

						m_posX -= dx;
						m_posX += dx / 2;
					}
				}

				return true;
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP)// up
		{
			float dx;
			// Past an end, the release distance is the whole drag since the press. In range, it is
			// the last move step, or the distance from the press position when no move was
			// recorded.
			if (m_posX < 0 || m_posX > m_maxPosX) {
				dx = m_firX - event.getX();
			} else {
				dx = m_hisX[1] - event.getX();

				if (m_hisX[1] == 0) {
					dx = m_hisX[0] - event.getX();
				}
			}

			// A release inside the list that still counts as a tap snaps back into range and
			// passes the release to visible buttons the same way as the press. The event is then
			// consumed.
			if (m_rc.contains(x, y) && m_isTouched && m_bPressed) {
				// Slow moves past an end leave the list there; it goes back within its range.
				if (m_posX < 0 || m_maxPosX <= 0) {
					m_posX = 0;
				} else if (m_posX > m_maxPosX) {
					m_posX = m_maxPosX;
				}

				for (int i = m_firstItemNo; i < m_firstItemNo + m_itemCnt && i < m_itemList.size(); i++) {
					for (int j = m_itemList.get(i).size() - 1; j > -1; j--) {
						if (m_itemList.get(i).get(j).m_obj instanceof QtButton) {
							QtButton btn = (QtButton) m_itemList.get(i).get(j).m_obj;
							if (btn.checkTouchEvent(event)) {
								if (m_itemList.get(i).get(j).m_id > 0) {
									break;
								}
							}

						}
					}
				}

				m_bPressed = false;
				m_isTouched = false;

				return true;
			}

			// On a drag release past an end, the offset is clamped and a bounce starts with the
			// release distance; true marks the far end. In range, the release starts a fling of
			// strength |dx| * |velocity| * 10, so 12 px at 1.5 px/ms gives 180. Its direction is
			// true when the finger moved right.
			if (m_isTouched) {
				int absDx = (int) Math.abs(dx);
				if (m_posX < 0) {
					m_posX = 0;

					reactionPro(absDx, false);
				} else if (m_posX > m_maxPosX) {
					if (m_maxPosX <= 0) {
						m_posX = 0;
					} else {
						m_posX = m_maxPosX;
					}

					reactionPro(absDx, true);
				} else {
					float sp = Math.abs(m_velocityX);
					int sp2 = 10;
					int velocity = (int) (absDx * (sp * sp2));
					accelerationPro(velocity, (dx < 0));
				}

			}

			// Both flags are cleared on every release that is not taken as a tap, including
			// releases for an untouched list.
			m_bPressed = false;
			m_isTouched = false;
		}

		return false;
	}
}
