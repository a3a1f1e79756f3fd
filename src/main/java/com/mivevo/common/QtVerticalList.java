/*
 * Draws a vertically scrolling list whose rows are lists of QtItem, and handles dragging, flinging
 * and bouncing at the ends. setLayout and setScrollLayout fix the geometry, and add and remove
 * call calculate so m_maxPosY and m_maxPage follow the row count. checkTouchEvent moves m_posY and
 * starts the inherited acceleration (fling) or reaction (bounce) sequences. Each draw call
 * advances those sequences by one step, works out the visible rows, draws each item according to
 * the runtime type of its m_obj, and then draws the scroll bar. Touch handling only reaches
 * buttons in rows from m_firstItemNo over m_itemCnt rows, and those two values are set by the most
 * recent draw.
 */
package com.mivevo.common;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.mivevo.common.NumberManager;
import com.mivevo.cappuccino.R;
import com.mivevo.cappuccino.vo.FriendListCell;
import com.mivevo.cappuccino.vo.NoteListCell;
import com.mivevo.cappuccino.vo.QuizListCell;
import com.mivevo.cappuccino.vo.shop.FoodInfo;
import com.mivevo.game.QtGame;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;
import com.mivevo.graphics.Canvas;
import com.mivevo.graphics.Resource;
import com.mivevo.network.FacebookProfile;
import com.mivevo.network.FriendInfo;
import com.mivevo.network.NoteInfo;
import com.mivevo.network.NoticeInfo;
import com.mivevo.network.QuizInfo;

import java.util.List;

/**
 * Each element of m_itemList is one row, and each QtItem in a row is drawn at its own
 * m_posX/m_posY offset inside that row. Rows are spaced by a pitch of m_itemSizeY + m_paddingGap.
 */
public class QtVerticalList extends QtList {
	/**
	 * Values passed as the type argument of draw(int, Canvas). This class tests only
	 * TYPE_NEIGHBOR, TYPE_REQUEST, TYPE_OPTION_SOUND and TYPE_OPTION_NOTI; any other value gets
	 * the default drawing.
	 */
	public static final int TYPE_NONE 				= 0;
	public static final int TYPE_SEARCH 			= 1;
	public static final int TYPE_FACEBOOK 			= 2;
	public static final int TYPE_NEIGHBOR 			= 3;
	public static final int TYPE_FRIEND 			= 4;
	public static final int TYPE_REQUEST 			= 5;
	public static final int TYPE_OPTION_SOUND 		= 6;
	public static final int TYPE_OPTION_NOTI 		= 7;
	public static final int TYPE_NOTE 				= 8;
	public static final int TYPE_GIFT				= 9;
	public static final int TYPE_QUIZ				= 10;
	public static final int TYPE_FRANCHISE_RNAKING	= 11;
	
	/**
	 * Index 0 holds the latest pointer Y and index 1 the one before it. Index 1 is 0 until a
	 * second sample arrives after ACTION_DOWN.
	 */
	private float m_hisY[] = new float[2];
	/**
	 * Pointer Y at ACTION_DOWN. It gives the whole drag distance when the finger lifts while the
	 * list is past an end.
	 */
	private float m_firY;
	
	/**
	 * Scroll offset in pixels from the top of the content. It goes below 0 or above m_maxPosY only
	 * while dragging or bouncing past an end.
	 */
	int m_posY;
	/**
	 * Content height minus view height. It is zero or negative when all rows fit, and then the
	 * list does not scroll.
	 */
	int m_maxPosY;
	/**
	 * When false, buttons whose item key is "delete" are positioned but not drawn.
	 */
	public boolean m_bEdit;
	
	/**
	 * Scroll bar position and track height come from setScrollLayout. Thumb size and offset are
	 * recomputed on every drawScrollBar.
	 */
	int m_scrollX;
	int m_scrollY;
	int m_scrollHeight;
	int m_thumbHeight;
	int m_thumbY;
	
	/**
	 * A value of 1 selects the second set of scroll bar images.
	 */
	public int m_scrollType;
	
	/**
	 * Pixels per millisecond, because the tracker is computed with units of 1.
	 */
	float m_velocityY;
	Resources m_res;
	
	public QtVerticalList(QtGame game, Resource resouce)
	{		
		super(game, resouce);
		m_res = game.getResources();
	}

	/**
	 * The visible row count is the ceiling of the list height over the row pitch. For example,
	 * height 400 and pitch 90 + 10 give (399)/100 + 1 = 4.
	 */
	@Override
	public void setLayout(int x, int y, int w, int h, int iw, int ih, int pg) {
		m_rc.left = x;
		m_rc.top = y;
		m_rc.right = x + w;
		m_rc.bottom = y + h;
		
		m_itemSizeX = iw;
		m_itemSizeY = ih;
		m_paddingGap = pg;
		
		m_listWidth = m_rc.right - m_rc.left;
		m_listHeight = m_rc.bottom - m_rc.top;
		m_maxItemCnt = (m_listHeight - 1) / (m_itemSizeY + m_paddingGap) + 1;
		
		// Loads the fade image only on the first layout, so a later layout keeps whatever image is
		// already set.
		if (m_fadeOut == null)
			setFadeColor(FADE_COLOR_BLUE);
	}


	
	/**
	 * Sets where the scroll bar is drawn and how tall its track is. The thumb is sized and placed
	 * inside this track.
	 */
	@Override
	public void setScrollLayout(int x, int y, int h)
	{
		m_scrollX = x;
		m_scrollY = y;
		m_scrollHeight = h;
	}
	
	@Override
	public void setFadeColor(short color)
	{
		// Loads a single fixed image by name; the color argument does not affect which image is
		// loaded.
		m_fadeOut = m_game.m_sprite.getImage(m_resource, "00COM_COM_PAGE02");
	}

	/**
	 * Appends one whole row and recomputes the scroll limits.
	 */
	@Override
	public void add(List<QtItem> item) {
		m_itemList.add(item);
		calculate();
	}

	/**
	 * Resets scrolling to the top, because removing a row shifts every later row index.
	 */
	@Override
	public void remove(int idx) {
		m_itemList.remove(idx);
		calculate();
		m_posY = 0;
		m_firstItemNo = 0;
	}
	
	/**
	 * Example with pitch 100 and height 400: 5 rows give listSizeY 500, m_maxPosY 100 and
	 * m_maxPage (499)/400 + 1 = 2. With 3 rows, m_maxPosY is -100 and there is 1 page. An empty
	 * list gives -1/400 = 0 in Java, so there is still 1 page.
	 */
	public void calculate()
	{
		int listSizeY = m_itemList.size() * (m_itemSizeY + m_paddingGap);
		int pageSizeY = m_listHeight;
		
		m_maxPosY = listSizeY - pageSizeY;
		m_maxPage = (listSizeY - 1) / m_listHeight + 1;
	}
	
	/**
	 * Draws a FacebookProfile row: the name, the picture, an overlay image and the number no on
	 * the left. It clips to the list's horizontal span, from the top of the canvas down to the
	 * list bottom.
	 */
	void drawProfile(QtItem item, int x, int y, int no)
	{
		FacebookProfile mProfile = (FacebookProfile) item.m_obj;
		
		// Returns without drawing when the row lies above the list's top edge by these fixed
		// margins.
		if ((y + 53) + 23 + 80 < m_rc.top)
			return;
		else if (y + m_listHeight < m_rc.top)
			return;
		
		Canvas canvas = m_game.m_canvas;
		
		canvas.save();
		Rect rc = new Rect(m_rc.left, 0, m_rc.right, m_rc.bottom);
		canvas.clipRect(rc);
		
		String name = mProfile.m_name;
		
		if (name != null)
		{
			// Names longer than 20 characters are cut to 18 characters plus "..". A 25-character
			// name, for example, becomes 20 characters.
			if (name.length() > 20)
				name = name.substring(0, 18) + "..";
			m_game.m_graphics.drawBorderedString(x + 325, y + 60, name, m_game.m_canvas,
					Color.rgb(205, 205, 205), Color.rgb(75, 75, 75),
					22, Align.CENTER);			
		}

		
		
		if (mProfile.m_picture != null)
		{
			// Centres the picture vertically in an 80-pixel slot. A 60-pixel-high picture is drawn
			// at y + 20.
			m_game.m_graphics.DrawBitmap(mProfile.m_picture, x + 82, 
					y + 10 + (80 - mProfile.m_picture.getHeight()) / 2);
		}
		else
		{
			// With no picture loaded, this frame only asks getPicture for one and draws no
			// picture.
			mProfile.getPicture();
		}
		
		m_game.m_sprite.DrawImage(m_resource, "06SOC_SOC_PIC_ANGLE_B", x + 73, y + 2);
		
		m_game.m_graphics.drawString(x + 43, y + 58, String.valueOf(no),
				m_game.m_canvas, Color.BLACK, 30, Align.CENTER);
		
		canvas.restore();		
	}
	
	/**
	 * Draws with type 0 (TYPE_NONE), so no type-specific decoration is drawn.
	 */
	@Override
	public void draw(Canvas canvas)
	{
		draw(0, canvas);
	}
	
	public void draw(int type, Canvas canvas) {
		// An empty list returns here, before the fling step and before the scroll bar is drawn.
		if (m_itemList.size() < 1)
			return;
		
		int start_y = 0;
		int end_y = 0;
		
		// One fling step per frame: each frame adds the next entry of m_accelDistance to m_posY.
		// If that passes an end, the fling stops, m_posY is clamped, and a bounce starts with that
		// step's size. The boolean passed to reactionPro is true for the bottom end.
		if (m_accelIdx > -1)
		{			
			int distance = m_accelDistance[m_accelIdx++];
			
			m_posY += distance;
			distance = Math.abs(distance);
			
			if (m_posY < 0)
			{
				m_accelIdx = -1;
				m_posY = 0;
				
				reactionPro(distance, false);
			}
			else if (m_posY > m_maxPosY)
			{
				m_accelIdx = -1;

				// When all rows fit, m_maxPosY is not positive, so the list is pinned at 0 instead
				// of at a negative offset.
				if (m_maxPosY <= 0)
					m_posY = 0;
				else
					m_posY = m_maxPosY;
				
				reactionPro(distance, true);
			}

			// The fling also ends when its distance table runs out.
			if (m_accelIdx >= m_accelDistance.length)
			{							
				m_accelIdx = -1;
			}
		}
		
		m_itemCnt = 0;
		
		// Counts the rows that overlap the view. With pitch 100, height 400 and m_posY 250, the
		// offset is 50 and temp_h runs 50, 150, 250, 350, 450, giving 5 rows. The rows drawn are 2
		// to 6, with start 250/100 = 2 and end 7 exclusive.
		if (m_maxPosY > 0)
		{
			int offset_h = m_posY % (m_itemSizeY + m_paddingGap);
			
			m_itemCnt = 1;
			int temp_h = (m_itemSizeY + m_paddingGap) - offset_h;
			
			while (temp_h < m_listHeight)
			{
				temp_h += (m_itemSizeY + m_paddingGap);
				m_itemCnt++;
			}
			
			
			if (m_posY < 0)
			{
				start_y = 0;
				end_y = start_y + m_itemCnt;
			}
			else if (m_posY > m_maxPosY)
			{
				start_y = m_posY / (m_itemSizeY + m_paddingGap);
				end_y = start_y + m_itemCnt;					
			}
			else
			{
				start_y = m_posY / (m_itemSizeY + m_paddingGap);
				end_y = start_y + m_itemCnt;					
			}

			// m_firstItemNo tells checkTouchEvent which rows can receive button events.
			if (start_y < 0)
				m_firstItemNo = 0;
			else
				m_firstItemNo = start_y;
		} 
		else
		{
			// Everything fits, so all rows are drawn from row 0 without an offset window.
			end_y = m_itemList.size();
			m_itemCnt = end_y;
		}

		int i, j;
		
		QtItem item;
		
		int nCheck = 0;
		
		// Release profile pictures of rows outside the visible range
		for (i = 0; i < m_itemList.size(); i++)
		{
			if (i < start_y || i >= end_y)
			{
				List<QtItem> temp = m_itemList.get(i);
				
				for (j = 0; j < temp.size(); j++)
				{
					item = temp.get(j);
					
					if (item.m_obj instanceof FacebookProfile)
					{
						FacebookProfile mProfile = ((FacebookProfile) item.m_obj);
						mProfile.m_picture = null;
					}
				}
			}
		}

		// Counts checked items across every row, not only the visible ones. IQtItem objects use
		// their own m_bCheck, while FriendListCell rows use the QtItem's m_bCheck. The CSprite
		// header rows use this count to choose their text.
		for (i = 0; i < m_itemList.size(); i++)
		{
			List<QtItem> temp = m_itemList.get(i);
			
			for (j = 0; j < temp.size(); j++)
			{
				item = temp.get(j);
				
				if (item.m_obj instanceof IQtItem)
				{
					IQtItem iitem = ((IQtItem) item.m_obj);
					
					if (iitem.m_bCheck)
						nCheck++;
				}
				else if (item.m_obj instanceof FriendListCell)
				{
					if (item.m_bCheck)
						nCheck++;
				}
			}
		}		

		// The size check stops the loop when the computed end passes the last row.
		for (i = start_y; i < end_y && i < m_itemList.size(); i++)
		{
			List<QtItem> temp = m_itemList.get(i);
			
			for (j = 0; j < temp.size(); j++)
			{
				item = temp.get(j);
				
				int x = m_rc.left + item.m_posX;
				// Example: m_rc.top 100, item offset 0, pitch 100, row 3 and m_posY 250 give y =
				// 100 + 300 - 250 = 150.
				int y = m_rc.top + item.m_posY + (m_itemSizeY + m_paddingGap) * i - m_posY;
				
				// While a bounce runs, every item is shifted by the current reaction offset. The
				// index advances once per frame after this loop.
				if (m_reactionIdx > -1)
				{
					y = y + m_reaction[m_reactionIdx];
				}

				// Each item is clipped to the list rectangle separately, and restore undoes the
				// clip before the next item.
				canvas.save();
				canvas.clipRect(m_rc);
				
				// The first type check that matches decides how the item is drawn.
				if (item.m_obj instanceof IQtItem)
				{
					IQtItem iitem = ((IQtItem) item.m_obj);
					iitem.drawQtItem(item, x, y, m_rc);
				}
				else if (item.m_obj instanceof FoodInfo)
				{
					drawSpoiledInfo(item, x ,y);
				}
				else if (item.m_obj instanceof NoticeInfo)
				{
					drawNoticeInfo(item, x, y);
				}
				else if (item.m_obj instanceof CSprite)
				{					
					CSprite sprite = (CSprite) item.m_obj;
					
					m_game.m_sprite.DrawSprite(m_resource, sprite, x, y, 0);
					
					int tx = x + 530 + 57;
					// Items keyed "more" and "no more" show a fixed label to the left of the
					// sprite. Other keys show text that depends on the checked count.
					if (item.getKey().equals("more"))
					{
						String str = m_res.getString(R.string.note_01);
						m_game.m_graphics.drawBorderedString(tx, y + 55, str, m_game.m_canvas,
								Color.rgb(205, 205, 205), Color.rgb(75, 75, 75),
								20, Align.RIGHT);
					}
					else if (item.getKey().equals("no more"))
					{
						String str = m_res.getString(R.string.note_07);
						m_game.m_graphics.drawBorderedString(tx, y + 55, str, m_game.m_canvas,
								Color.rgb(205, 205, 205), Color.rgb(75, 75, 75),
								20, Align.RIGHT);
					}
					else if (nCheck == 0)
					{
						String str = m_res.getString(R.string.verticalList_01);
						
						if (item.getKey().equals("neighbor"))
							str = m_res.getString(R.string.verticalList_02);
						
						if (item.getKey().equals("request"))
						{
							tx -= 77;
						}
						
						m_game.m_graphics.drawBorderedString(tx, y + 55, str, m_game.m_canvas,
								Color.rgb(205, 205, 205), Color.rgb(75, 75, 75),
								20, Align.RIGHT);
					}
					else
					{
						// With nCheck above zero, the first line holds the count and the second
						// line is a fixed label. A key matching none of the three leaves the first
						// line empty, and the second line then moves to the centred y + 55.
						String str = "";
						if (item.getKey().equals("facebook"))
						{
							str = m_res.getString(R.string.verticalList_03, nCheck);
						}
						else if (item.getKey().equals("neighbor"))
						{
							str = m_res.getString(R.string.verticalList_04, nCheck);
						}
						else if (item.getKey().equals("request"))
						{
							str = m_res.getString(R.string.verticalList_05, nCheck);
							tx -= 77;
						}
						
						m_game.m_graphics.drawBorderedString(tx, y + 40, str, m_game.m_canvas,
								Color.rgb(205, 205, 205), Color.rgb(75, 75, 75),
								20, Align.RIGHT);
						
						int ty = y + 70;
						
						if (str.equals(""))
							ty = y + 55;
						
						if (item.getKey().equals("request"))
						{
							str = m_res.getString(R.string.verticalList_06);
						}
						else
							str = m_res.getString(R.string.verticalList_07);

						
						m_game.m_graphics.drawBorderedString(tx, ty, str, m_game.m_canvas,
								Color.rgb(205, 205, 205), Color.rgb(75, 75, 75),
								20, Align.RIGHT);
					}
				}
				else if (item.m_obj instanceof FriendListCell)
				{
					FriendListCell mCell = (FriendListCell) item.m_obj;
					CSprite sprite = mCell.m_sprite;
					
					// Layer 0 of the cell's sprite is the row background. Other layers are drawn
					// further down depending on type.
					m_game.m_sprite.DrawLayer(m_resource, sprite, 0, x, y, 0);
					FriendInfo info = mCell.m_friendInfo;
					
					m_game.m_paint.setTextSize(20);
					m_game.m_paint.setColor(Color.rgb(117, 117, 117));
					m_game.m_paint.setTextAlign(Align.LEFT);
					
					// "facebook" rows show only the account name. Other rows show the shop name,
					// levels, social level and special points.
					if (item.getKey().equals("facebook"))
					{
						m_game.m_graphics.drawText(info.m_name, x + 126, y + 35, m_game.m_paint);						
					}
					else
					{
						String name = info.m_shopName;

						float w = m_game.m_paint.measureText(name, 0, name.length());
						
						// Shortens only names over 10 characters that are wider than 190 pixels.
						// The loop finds the first prefix length from 10 upward that is wider than
						// 190, and the name is cut there and given "..". If that prefix is 14
						// characters, the name becomes 14 characters plus "..".
						if (name.length() > 10 && w > 190)
						{
							int no;
							
							for (no = 10; no < name.length(); no++)
							{
								w = m_game.m_paint.measureText(name, 0, no);
								
								if (w > 190)
									break;
							}
							
							name = name.substring(0, no) + "..";
						}
						
						m_game.m_graphics.drawText(name, x + 186, y + 35, m_game.m_paint);
						
						NumberManager number = NumberManager.getInstance(m_game, m_resource);
						
						number.drawNumber(18, x + 150, y + 21, info.getLevel(), m_game.m_canvas);
						number.drawNumber(17, x + 150 + 330, y + 24, info.getSocialLevel(), m_game.m_canvas);
						number.drawNumber(17, x + 150 + 330, y + 24 + 33, info.m_specialPoint, m_game.m_canvas);
					}
					
					m_game.m_graphics.drawText(info.m_nickName, x + 160, y + 76, m_game.m_paint);					
					
					// Picture id 1 draws m_picture and id 0 draws m_photo, each scaled into a 50
					// by 50 box. Any other id, or a missing bitmap, draws nothing here.
					if (mCell.m_friendInfo.m_pictureId == 1 && mCell.m_friendInfo.m_picture != null)
					{
						Rect src = new Rect(0, 0, mCell.m_friendInfo.m_picture.getWidth(), mCell.m_friendInfo.m_picture.getHeight());
						Rect dst = new Rect(x + 24, y + 22, x + 24 + 50, y + 22 + 50);
						m_game.m_canvas.drawBitmap(mCell.m_friendInfo.m_picture, src, dst, 255);
					}
					else if (mCell.m_friendInfo.m_pictureId == 0 && mCell.m_friendInfo.m_photo != null)
					{
						Rect src = new Rect(0, 0, mCell.m_friendInfo.m_photo.getWidth(), mCell.m_friendInfo.m_photo.getHeight());
						Rect dst = new Rect(x + 24, y + 22, x + 24 + 50, y + 22 + 50);
						m_game.m_canvas.drawBitmap(mCell.m_friendInfo.m_photo, src, dst, 255);						
					}
					
					if (info.m_gender != null)
					{
						if (info.m_gender.equals("male"))
							m_game.m_sprite.DrawImage(m_resource, "05SOC_SOC_ICON_MAN", x + 126, y + 53);
						else if (info.m_gender.equals("female"))
							m_game.m_sprite.DrawImage(m_resource, "05SOC_SOC_ICON_WOMAN", x + 126, y + 53);
					}
					
					// Neighbor lists show a like count for items keyed "like". Otherwise they show
					// one of three status images chosen by m_confirm: 1, 0, or any other value.
					if (type == TYPE_NEIGHBOR)
					{
						String key = item.getKey();

						if (key.equals("like"))
						{
							m_game.m_sprite.DrawImage(m_resource, "00COM_COM_PROFILE_LIKEDECO", x + 515, y + 18);
							
							int cnt = mCell.m_friendInfo.m_likeCnt;
							
							NumberManager number = NumberManager.getInstance(m_game, m_resource);
							number.drawNumber(17, x + 515 + 112, y + 18 + 32, cnt, m_game.m_canvas);
						}
						else if (info.m_confirm == 1)
						{
							m_game.m_sprite.DrawImage(m_resource, "05SOC_SOC_INVITE_FRIEND", x + 511, y + 15);
						}
						else if (info.m_confirm == 0)
						{
							m_game.m_sprite.DrawImage(m_resource, "05SOC_SOC_INVITE_INVITED", x + 511, y + 15);
						}
						else
							m_game.m_sprite.DrawImage(m_resource, "05SOC_SOC_INVITE_NEIGHBOR", x + 511, y + 15);
							
					}
					else if (type == TYPE_REQUEST || info.m_confirm == 2)
					{	
						// Request lists draw sprite layer 2 and rows with m_confirm 2 draw layer
						// 1. Both then add a check mark when the item is checked.
						if (type == TYPE_REQUEST)
						{
							m_game.m_sprite.DrawLayer(m_resource, sprite, 2, x, y, 0);
						}
						else
							m_game.m_sprite.DrawLayer(m_resource, sprite, 1, x, y, 0);
						
						if (item.m_bCheck)
							m_game.m_sprite.DrawImage(m_resource, "03CHA_CHA_HIRE_CHECK", x + 613, y + 7);
					}
					else
					{
						if (info.m_confirm == 1)
						{
							m_game.m_sprite.DrawImage(m_resource, "05SOC_SOC_INVITE_FRIEND", x + 511, y + 15);
						}
						else
							m_game.m_sprite.DrawImage(m_resource, "05SOC_SOC_INVITE_INVITED", x + 511, y + 15);
					}
					
					// Like badge: 50 to 299 likes uses index 0, 300 to 999 uses 1, and 1000 or
					// more uses 2, appended to the image name. For example, 450 likes selects
					// index 1.
					if (info.m_likeCnt >= 50)
					{
						int no = 0;

						if (info.m_likeCnt >= 1000)
							no = 2;
						else if (info.m_likeCnt >= 300)
							no = 1;
						
						m_game.m_sprite.DrawImage(m_resource, "05SOC_SOC_ICON_NICERANK0" + no, x + 73, y + 2);
					}
				}
				else if (item.m_obj instanceof NoteListCell)
				{
					drawNoteListCell(item, x, y);
				}	
				else if (item.m_obj instanceof QuizListCell)
				{
					drawQuizListCell(item, x, y, i);
				}
				else if (item.m_obj instanceof Bitmap)
				{
					// Option rows take their label from a string array indexed by the row number.
					// Only rows 0 to 3 get a label.
					Bitmap image = (Bitmap) item.m_obj;
					
					draw(x, y, image, canvas);
					
					m_game.m_paint.setTextSize(24);
					m_game.m_paint.setColor(Color.rgb(117, 117, 117));
					m_game.m_paint.setTextAlign(Align.CENTER);
					
					if (type == TYPE_OPTION_SOUND)
					{
						String []str = m_res.getStringArray(R.array.verticalList_08);
						
						if (i < 4)
							m_game.m_graphics.drawText(str[i], x + 90, y + 51, m_game.m_paint);						
					}
					else if (type == TYPE_OPTION_NOTI)
					{
						String []str = m_res.getStringArray(R.array.verticalList_09);
						
						if (i < 4)
							m_game.m_graphics.drawText(str[i], x + 90, y + 51, m_game.m_paint);	
					}					
				}
				else if (item.m_obj instanceof QtButton)
				{
					QtButton button = ((QtButton) item.m_obj);
					
					// Moves the button to its row's current on-screen position before drawing, so
					// the button follows scrolling and bouncing.
					button.setRect(x, y);
					
					if (!item.getKey().equals("delete") || m_bEdit)
						button.draw(canvas, 0);
				}

				canvas.restore();
			}
		}

		// Advances the bounce by one step per frame, and ends it when the reaction table runs out.
		if (m_reactionIdx > -1)
		{
			m_reactionIdx++;

			if (m_reactionIdx >= m_reaction.length)
			{
				m_reactionIdx = -1;
			}
		}		

		// The scroll bar is drawn last, on top of the rows.
		drawScrollBar();
	}
	
	/**
	 * The shared game paint is reset to size 20, right alignment and no fake bold. The
	 * remaining-count text of row index 0 is drawn in a red tone, and all other rows are grey.
	 */
	void drawQuizListCell(QtItem item, int x, int y, int index)
	{
		QuizListCell mCell = (QuizListCell) item.m_obj;
		CSprite sprite = mCell.m_sprite;
		
		m_game.m_sprite.DrawLayer(m_resource, sprite, 0, x, y, 0);
		
		m_game.m_graphics.drawBorderedString(x + 170, y + 57, m_res.getString(R.string.verticalList_10), 
				m_game.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 20, Align.LEFT);
		
		QuizInfo info = mCell.m_quizInfo;
		
		NumberManager number = NumberManager.getInstance(m_game, m_resource);
		
		number.drawNumber(17, x + 575, y + 43, info.m_gold, m_game.m_canvas);

		Paint paint = m_game.m_paint;
		paint.setTextSize(20);
		paint.setTextAlign(Align.RIGHT);
		paint.setFakeBoldText(false);
		
		if (index == 0)
		{
			paint.setColor(Color.rgb(117, 21, 21));
		}
		else
			paint.setColor(Color.rgb(117, 117, 117));
		
		m_game.m_graphics.drawText(m_res.getString(R.string.verticalList_18, info.m_remain), x + 650, y + 85, paint);
	}
	
	
	/**
	 * Draws a note row. The avatar is chosen by m_pictureId: 0 is the photo, 1 is the picture, and
	 * any other value is a bundled face image numbered m_pictureId - 1. Ids below 11 get a zero
	 * before that number, so id 5 selects "...FACE04_S" and id 12 selects "...FACE11_S".
	 */
	void drawNoteListCell(QtItem item, int x, int y)
	{
		NoteListCell mCell = (NoteListCell) item.m_obj;
		Bitmap bitmap = mCell.m_bitmap;
		
		m_game.m_graphics.DrawBitmap(bitmap, x, y);		

		NoteInfo info = mCell.m_noteInfo;
		
		if (info.m_pictureId == 0)
		{
			if (info.m_photo != null)
			{
				Rect src = new Rect(0, 0, info.m_photo.getWidth(), info.m_photo.getHeight());
				Rect dst = new Rect(x + 18, y + 22, (x + 18 + 50), (y + 22 + 50));
				m_game.m_canvas.drawBitmap(info.m_photo, src, dst, 255);
			}
		}
		else if (info.m_pictureId == 1)
		{
			if (info.m_picture != null)
			{
				Rect src = new Rect(0, 0, info.m_picture.getWidth(), info.m_picture.getHeight());
				Rect dst = new Rect(x + 18, y + 22, (x + 18 + 50), (y + 22 + 50));
				m_game.m_canvas.drawBitmap(info.m_picture, src, dst, 255);
			}
		}
		else
		{
			if (info.m_pictureId < 11)
				m_game.m_sprite.DrawImage(m_resource, "00COM_COM_PROFILE_FACE0" + (info.m_pictureId - 1) + "_S", x + 18, y + 22, 0);
			else
				m_game.m_sprite.DrawImage(m_resource, "00COM_COM_PROFILE_FACE" + (info.m_pictureId - 1) + "_S", x + 18, y + 22, 0);
		}

		m_game.m_sprite.DrawImage(m_resource, "05SOC_SOC_USER_PIC", x + 10, y + 14);
		
		if (info.m_gender != null && info.m_gender.equals("male"))
			m_game.m_sprite.DrawImage(m_resource, "05SOC_SOC_ICON_MAN", x + 227, y + 12);
		else if (info.m_gender != null && info.m_gender.equals("female"))
			m_game.m_sprite.DrawImage(m_resource, "05SOC_SOC_ICON_WOMAN", x + 227, y + 12);

		m_game.m_paint.setTextSize(20);
		m_game.m_paint.setColor(Color.rgb(117, 117, 117));
		m_game.m_paint.setTextAlign(Align.LEFT);
		
		m_game.m_graphics.drawText(info.m_nickName, x + 260, y + 35, m_game.m_paint);
		
		NumberManager number = NumberManager.getInstance(m_game, m_resource); 

		number.drawNumber(18, x + 150, y + 19, info.getLevel(),
				m_game.m_canvas, 2);

		// Shows elapsed time in the largest unit that is at least 1. For example, 200 minutes
		// gives 0 days and 3 hours, so the hours string is used with 3. Zero or negative minutes
		// use the string that takes no number.
		int minute = info.m_minute;
		int hour = info.m_minute / 60;
		int day = info.m_minute / (1440);
		
		m_game.m_paint.setTextAlign(Align.RIGHT);
		
		if (day > 0)
			m_game.m_graphics.drawText(m_res.getString(R.string.verticalList_14, day), x + 665, y + 35, m_game.m_paint);
		else if (hour > 0)
			m_game.m_graphics.drawText(m_res.getString(R.string.verticalList_15, hour), x + 665, y + 35, m_game.m_paint);
		else if (minute > 0)
			m_game.m_graphics.drawText(m_res.getString(R.string.verticalList_16, minute), x + 665, y + 35, m_game.m_paint);
		else
			m_game.m_graphics.drawText(m_res.getString(R.string.verticalList_17), x + 665, y + 35, m_game.m_paint);				
			
		// Type 1 adds an image and the tip number, and type 4 adds a different image. Type 3 and
		// any other type add nothing here.
		if (info.m_type == 1)
		{
			m_game.m_sprite.DrawImage(m_resource, "06MESS_MESS_NEWS_TIPS", x + 522, y + 48, 0);
			
			number.drawNumber(17, x + 599, y + 62, info.m_tip,
					m_game.m_canvas);
			
		}
		else if (info.m_type == 3)
		{	
			
		}
		else if (info.m_type == 4)
		{	
			m_game.m_sprite.DrawImage(m_resource, "06MESS_MESS_NEWS_NICE", x + 570, y + 48, 0);
		}

		m_game.m_graphics.drawMultiLineText(x + 125, y + 75, 545, 40, info.m_message,
				m_game.m_canvas);		
	}
	

	/**
	 * Draws a FoodInfo row: the centred name, an image looked up as resName + "_04", and the renew
	 * number.
	 */
	void drawSpoiledInfo(QtItem item, int x, int y)
	{
		FoodInfo info = (FoodInfo) item.m_obj;
		
		m_game.m_paint.setTextSize(20);
		m_game.m_paint.setColor(Color.rgb(0, 0, 0));
		m_game.m_paint.setTextAlign(Align.CENTER);
		m_game.m_paint.setFakeBoldText(false);
		
		m_game.m_graphics.drawText(info.name, x + 78 + 77, y + 29, m_game.m_paint);

		Bitmap bitmap = m_game.m_sprite.getImage(m_resource, info.resName + "_04");
		
		if (bitmap != null)
		{
			// Bottom-aligns the image in a 73-pixel slot. A 60-pixel-high image is drawn at y + 2
			// + 13.
			int ay = 73 - bitmap.getHeight();
			m_game.m_graphics.DrawBitmap(bitmap, x + 8, y + 2 + ay);
		}			
		
		NumberManager number = NumberManager.getInstance(m_game, m_resource);
		
		number.drawNumber(17, x + 208, y + 47, info.renew, m_game.m_canvas);		
	}

	void drawNoticeInfo(QtItem item, int x, int y)
	{
		NoticeInfo info = (NoticeInfo) item.m_obj;
		
		m_game.m_paint.setTextSize(24);
		m_game.m_paint.setColor(Color.rgb(155, 155, 155));
		m_game.m_paint.setTextAlign(Align.CENTER);
		m_game.m_paint.setFakeBoldText(true);
		
		// Assumes m_credate has at least 10 characters. For a "YYYY-MM-DD" prefix, characters 5 to
		// 9 become "MM/DD". A shorter string throws StringIndexOutOfBoundsException.
		String date = info.m_credate.substring(5, 10).replace('-', '/');
		
		m_game.m_graphics.drawText(date, x + 50, y + 48, m_game.m_paint);
		
		m_game.m_graphics.drawBorderedString(x + 130, y + 48, info.m_subject, m_game.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 20, Align.LEFT);		
	}	
	
	/**
	 * Thumb height is listHeight * h / listSizeY, clamped to between 19 and h. For example, 400 *
	 * 300 / 1000 = 120. The thumb offset is m_posY * (h - thumb) / m_maxPosY, so 300 * 180 / 600 =
	 * 90. It is clamped during overscroll.
	 */
	@Override
	public void drawScrollBar() {
		int x = m_scrollX;
		int y = m_scrollY;
		int h = m_scrollHeight;
		
		int listSizeY = m_itemList.size() * (m_itemSizeY + m_paddingGap);
		
		if (listSizeY > 0)
			m_thumbHeight = (int) (m_listHeight * h / listSizeY);
		else
			m_thumbHeight = h;
		
		if (m_thumbHeight < 19)
			m_thumbHeight = 19;
		else if (m_thumbHeight > h)
			m_thumbHeight = h;
		
		if (m_maxPosY > 0)
			m_thumbY = m_posY * (h - m_thumbHeight) / m_maxPosY;
		else
			m_thumbY = 0;
		
		if (m_thumbY < 0)
			m_thumbY = 0;
		else if (m_thumbY > h - m_thumbHeight)
			m_thumbY = h - m_thumbHeight;

		int blankH = 0;
		
		if (m_scrollType == 1)
			m_game.m_sprite.DrawImage(m_resource, "01MD_MD_SCROLL_BAR01A", x, y + m_thumbY);
		else
			m_game.m_sprite.DrawImage(m_resource, "00COM_COM_SCROLL_BAR01A", x, y + m_thumbY);			
		
		// The thumb is built from a top cap, 7-pixel middle blocks starting 6 pixels down, and a
		// 6-pixel bottom cap. When a block would run into the bottom cap, it is pulled up so it
		// ends exactly there. Trace for a thumb of 40: blocks at 6, 13, 20 and 27, then the cap at
		// 34, which ends at 40. A thumb of 19 gets one block at 6 and the cap at 13.
		int blockH = 7;
		int capH = 6;
		
		blankH += capH;
		
		while (true)
		{
			if (blankH + blockH + capH >= m_thumbHeight)
				blankH = blankH - (blankH + blockH + capH - m_thumbHeight);
			
			if (m_scrollType == 1)
				m_game.m_sprite.DrawImage(m_resource, "01MD_MD_SCROLL_BAR01B", x, y + blankH + m_thumbY);				
			else
				m_game.m_sprite.DrawImage(m_resource, "00COM_COM_SCROLL_BAR01B", x, y + blankH + m_thumbY);				
			blankH += blockH;
			
			if (blankH + capH < m_thumbHeight)
				continue;
			
			break;
		}
		
		if (m_scrollType == 1)
			m_game.m_sprite.DrawImage(m_resource, "01MD_MD_SCROLL_BAR01C", x, y + blankH + m_thumbY);
		else
			m_game.m_sprite.DrawImage(m_resource, "00COM_COM_SCROLL_BAR01C", x, y + blankH + m_thumbY);
	}	

	/**
	 * Returns true when the event was consumed. The velocity tracker lives on the game object, is
	 * created on first use and is fed every event.
	 */
	@Override
	public boolean checkTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		if (m_game.m_velocityTracker == null) 
			m_game.m_velocityTracker = VelocityTracker.obtain();
		
		m_game.m_velocityTracker.addMovement(event);
		
		// A touch down always stops any fling or bounce. Inside the list, it records the start
		// point and forwards the down event to buttons in the rows drawn last frame. Outside the
		// list, it returns false.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			m_accelIdx = -1;
			m_reactionIdx = -1;
			m_velocityY = 0;
			
			if (m_rc.contains(x, y))
			{				
				m_bPressed = true;
				m_isTouched = true;
				m_hisY[0] = event.getY();
				m_hisY[1] = 0;
				
				m_firY = event.getY();
				
				int i, j;
				QtButton button;
				
				for (i = m_firstItemNo; i < m_firstItemNo + m_itemCnt; i++)
				{
					if (i >= m_itemList.size())
						break;
					
					for (j = 0; j < m_itemList.get(i).size(); j++)
					{
						if (m_itemList.get(i).get(j).m_obj instanceof QtButton)
						{
							button = (QtButton) (m_itemList.get(i).get(j).m_obj);
							button.checkTouchEvent(event);
						}
					}
				}				
				
				return true;
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// A positive distance means the finger moved up, so m_posY grows and the content
			// scrolls up.
			int distance = (int) (m_hisY[0] - event.getY());
			
			m_hisY[1] = m_hisY[0];
			m_hisY[0] = event.getY();
			
			m_game.m_velocityTracker.computeCurrentVelocity(1);
			m_velocityY = m_game.m_velocityTracker.getYVelocity();			
			
			if (!m_rc.contains(x, y))
				m_bPressed = false;
			
			if (m_isTouched)
			{
				if (distance != 0)
				{
					m_posY = m_posY + distance;
					
					int i, j, k;
					
					k = m_itemCnt;							
					i = m_firstItemNo;
					
					// A step of more than 5 pixels turns the touch into a drag. This clears
					// m_bPressed and un-presses the visible buttons, so no tap fires on release.
					if (distance > 5 || distance < -5)
					{
						m_bPressed = false;				
						
						for (; i < m_firstItemNo + k; i++)
						{
							if (i >= m_itemList.size())
								break;
							
							for (j = 0; j < m_itemList.get(i).size(); j++)
							{
								if (m_itemList.get(i).get(j).m_obj instanceof QtButton)
								{
									QtButton button = ((QtButton) m_itemList.get(i).get(j).m_obj);
									button.setPressed(false);
								}
							}
						}
					}
					
					// Dragging past either end only moves half the distance
					if (m_posY < 0 || m_maxPosY <= 0)
					{
						// Example: m_posY -4 and a step of -20 first give -24, then are reset and
						// given -10, ending at -14. Integer division means a 1-pixel step past an
						// end does not move the list.
						m_posY = m_posY - distance;
						m_posY = m_posY + (distance / (2));
					}
					else if (m_posY > m_maxPosY)
					{					
						int start_y = m_posY / (m_itemSizeY + m_paddingGap);
						
						m_posY = m_posY - distance;
						m_posY = m_posY + (distance / (2));						
					}						
					
				}					
				return true;
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			float distance;
			
			// Past an end, the bounce uses the whole drag from m_firY. Within range, the fling
			// uses the last step, measured from the earlier sample when one exists.
			if (m_posY < 0 || m_posY > m_maxPosY)
			{
				distance = m_firY - event.getY();
			}
			else
			{
				distance = m_hisY[1] - event.getY();
				
				if (m_hisY[1] == 0)
					distance = m_hisY[0] - event.getY();				
			}

			// A release that is still a press inside the list counts as a tap: m_posY is clamped
			// and the up event goes to the visible buttons.
			if (m_rc.contains(x, y) && m_isTouched && m_bPressed)
			{
				// Slow moves past an end leave the list there; it goes back within its range.
				if (m_posY < 0 || m_maxPosY <= 0)
					m_posY = 0;
				else if (m_posY > m_maxPosY)
					m_posY = m_maxPosY;
				
				int i, j, k;
				k = m_itemCnt;				
				
				for (i = m_firstItemNo; i < m_firstItemNo + k && i < m_itemList.size(); i++)
				{
					for (j = 0; j < m_itemList.get(i).size(); j++)
					{
						if (m_itemList.get(i).get(j).m_obj instanceof QtButton)
						{
							QtButton button = (QtButton) m_itemList.get(i).get(j).m_obj;
							button.checkTouchEvent(event);
						}
					}
				}				
				
				m_bPressed = false;
				m_isTouched = false;				
				return true;
			}
			else if (m_isTouched)
			{
				// A release after a drag either bounces back from an end or starts a fling.
				// bReverse is true when the finger last moved down.
				boolean bReverse = distance < 0;
				
				int absDistance = (int) Math.abs(distance);				
				
				if (m_posY < 0)
				{
					m_posY = 0;
					reactionPro(absDistance, false);
				}
				else if (m_posY > m_maxPosY)
				{
					if (m_maxPosY <= 0)
						m_posY = 0;
					else
						m_posY = m_maxPosY;
					
					reactionPro(absDistance, true);
				}
				else
				{
					// Fling strength is the distance times 10 times the speed in pixels per
					// millisecond. For example, 30 pixels at 1.5 px/ms gives 30 * 15 = 450.
					float scalar = 10.0f * Math.abs(m_velocityY);
					accelerationPro((int) (absDistance * scalar), bReverse);	
				}
			}
			
			// Every release ends the touch, whether or not it started a fling or bounce.
			m_bPressed = false;
			m_isTouched = false;
		}	
		
		return false;
	}

}
