/*
 * Implements a touchable game button that holds normal and pressed artwork, a hit rectangle,
 * optional overlay images and captions, and a click handler. Artwork can come from three sources,
 * and draw checks them in this order: a direct Bitmap, an image id looked up in a Resource, then a
 * sprite. An image id of 0 means no image. setRect builds the hit rectangle from position and size
 * plus any padding stored by addTouchRect. checkTouchEvent tests Android motion events against
 * that rectangle and updates the pressed state, which draw reads to pick the artwork and the text
 * offsets.
 */
package com.mivevo.common;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;
import com.mivevo.graphics.Canvas;
import com.mivevo.graphics.Resource;

import java.util.ArrayList;
import java.util.List;

public class QtButton {

	public final static int KEY_STOVE = 1;

	Rect m_rc = new Rect();
	Paint m_paint = new Paint();
	Bitmap m_bitmapNormal;
	Bitmap m_bitmapPressed;

	/**
	 * Cleared when a drag leaves the hit rectangle, so it can differ from m_isTouched, which only
	 * records that the gesture began inside.
	 */
	public boolean m_bPressed;
	boolean m_bReleased;
	public boolean m_isTouched;
	boolean m_bDraw;
	int m_x;
	int m_y;
	int m_w;
	int m_h;

	int m_nKey;
	/**
	 * Alpha percentages for the normal and pressed states; -1 means fully opaque. See setAlpha.
	 */
	int m_nAlpha = -1;
	int m_pAlpha = -1;

	IQtButton m_handler;
	int m_nButtonId;

	Cappuccino m_game;

	/**
	 * Passed through unchanged to every DrawBitmap call.
	 */
	int m_nFlag;

	CSprite m_spriteNormal;
	CSprite m_spritePressed;
	int m_normalId;
	int m_pressedId;
	Resource m_resource;

	public List<AddedImage> m_addedList = new ArrayList<AddedImage>();
	public List<BtnText> m_textList = new ArrayList<BtnText>();
	/**
	 * One flag for the whole button: each addImage call overwrites it, so it applies to all
	 * overlays, not just the one being added.
	 */
	boolean m_bInheritPaint;

	/**
	 * Number of pixels the artwork is lifted upward when draw(Canvas, true) is used.
	 */
	int m_nUpSize;

	/**
	 * Padding added to the hit rectangle, kept so that setRect can reapply it after the button
	 * moves.
	 */
	int m_nAddLeft;
	int m_nAddTop;
	int m_nAddRight;
	int m_nAddBottom;

	/**
	 * An overlay drawn on top of the button, positioned relative to the button's top-left corner.
	 */
	public static class AddedImage {

		public Bitmap m_image;
		public int m_posX;
		public int m_posY;
		public Paint m_paint;
		public String m_key;
	}

	class BtnText {

		public String m_txt;
		/**
		 * Boxed so that null can mean "no explicit position"; the one-argument constructor leaves
		 * it null, and draw then centres the text.
		 */
		public Integer m_x;
		public Integer m_y;
		public int m_size;
		public Align m_align;

		public BtnText(final String txt) {
			m_txt = txt;
			m_align = Align.CENTER;
		}

		public BtnText(final String txt, final int x, final int y, final int size, Align align) {
			m_txt = txt;
			m_x = x;
			m_y = y;
			m_size = size;
			m_align = align;
		}
	}

	public QtButton() {
	};

	/**
	 * Uses one bitmap for both states, takes its size, and places the rectangle at 0,0. If game is
	 * null, the artwork is not stored at all.
	 */
	public QtButton(Cappuccino game, Bitmap start, int id, IQtButton handler) {

		m_game = game;
		m_nButtonId = id;
		m_handler = handler;
		m_bDraw = true;

		if (m_game != null) {

			m_bitmapNormal = start;
			m_bitmapPressed = start;

			if (m_bitmapNormal != null) {

				m_w = m_bitmapNormal.getWidth();
				m_h = m_bitmapNormal.getHeight();
				setRect(0, 0);
			}
		}
	}

	/**
	 * Same as the five-argument point constructor, but also sets how far the button is lifted when
	 * drawn in action mode.
	 */
	public QtButton(Cappuccino game, Resource resource, Point p, String strImage, int id, IQtButton handler, int upsize) {

		int normal = getImageNormal(resource, strImage);
		int pressed = getImagePressed(resource, strImage);
		initQtButton(game, resource, p, normal, pressed, id, 0, handler);
		m_nUpSize = upsize;
	}

	public QtButton(Cappuccino game, Resource resource, Point p, String strImage, int id, IQtButton handler) {

		int normal = getImageNormal(resource, strImage);
		int pressed = getImagePressed(resource, strImage);
		initQtButton(game, resource, p, normal, pressed, id, 0, handler);
	}

	public QtButton(Cappuccino game, Resource resource, String strImage, int id, IQtButton handler) {

		int normal = getImageNormal(resource, strImage);
		int pressed = getImagePressed(resource, strImage);
		initQtButton(game, resource, new Point(0, 0), normal, pressed, id, 0, handler);
	}

	/**
	 * Both names are resolved directly, so no "_P" suffix lookup happens for the pressed name.
	 */
	public QtButton(Cappuccino game, Resource resource, Point p, String strImageNormal, String strImagePressed, int id, IQtButton handler) {

		int normal = getImageNormal(resource, strImageNormal);
		int pressed = getImageNormal(resource, strImagePressed);
		initQtButton(game, resource, p, normal, pressed, id, 0, handler);
	}

	/**
	 * Sprite-based button; when strPressedSprite is null, the normal sprite name is used for both
	 * states. The size comes from the pressed sprite's header.
	 */
	public QtButton(Cappuccino game, Resource resource, Point p, String strSprite, String strPressedSprite, int id, IQtButton handler, int flag) {

		m_spriteNormal = game.m_sprite.GetSprite(resource, strSprite, -1, 0);
		if (strPressedSprite == null) {
			m_spritePressed = game.m_sprite.GetSprite(resource, strSprite, -1, 0);
		} else {
			m_spritePressed = game.m_sprite.GetSprite(resource, strPressedSprite, -1, 0);
		}

		m_game = game;
		m_resource = resource;
		m_nButtonId = id;
		m_handler = handler;
		m_bDraw = true;

		if (m_game != null) {
			if (m_spritePressed != null) {
				m_w = m_spritePressed.sprHeader.nWidth;
				m_h = m_spritePressed.sprHeader.nHeight;
				setRect(p.x, p.y);
			}
			m_addedList = new ArrayList<AddedImage>();
		}
	}

	/**
	 * The stored padding is zeroed, but m_rc keeps its current edges until setRect is called
	 * again.
	 */
	public void setDraw(boolean b) {
		m_bDraw = b;

		m_nAddLeft = 0;
		m_nAddTop = 0;
		m_nAddRight = 0;
		m_nAddBottom = 0;
	}

	public boolean getDraw() {
		return m_bDraw;
	}

	/**
	 * Sizes the button from the normal image, so the pressed image is assumed to have the same
	 * dimensions.
	 */
	private void initQtButton(Cappuccino game, Resource resource, Point p, int normal, int pressed, int id, int flag, IQtButton handler) {

		m_game = game;
		m_nButtonId = id;
		m_nFlag = flag;
		m_handler = handler;
		m_bDraw = true;
		m_resource = resource;
		if (m_game != null) {
			m_normalId = normal;
			m_pressedId = pressed;

			m_w = m_game.m_sprite.GetWidth(resource, m_normalId);
			m_h = m_game.m_sprite.GetHeight(resource, m_normalId);
			setRect(p.x, p.y);

			m_addedList = new ArrayList<AddedImage>();
		}
	}

	public void addImage(Resource resource, String imgName, int x, int y) {

		addImage(resource, imgName, x, y, false);
	}

	/**
	 * The overlay's m_paint is left unset here, so it is only used if the caller fills it in.
	 */
	public void addImage(Resource resource, String imgName, int x, int y, boolean b_inheritPaint) {

		AddedImage ai = new AddedImage();
		ai.m_image = m_game.m_sprite.getImage(resource, imgName);
		ai.m_posX = x;
		ai.m_posY = y;
		
		m_addedList.add(ai);
		m_bInheritPaint = b_inheritPaint;
	}

	public void addImage(Bitmap image, int x, int y, boolean b_inheritPaint) {

		AddedImage ai = new AddedImage();
		ai.m_image = image;
		ai.m_posX = x;
		ai.m_posY = y;
		
		m_addedList.add(ai);
		m_bInheritPaint = b_inheritPaint;
	}

	public AddedImage getAddedImage(int idx) {

		return m_addedList.get(idx);
	}

	public void setHandler(IQtButton handler) {

		m_handler = handler;
	}

	public void setBtnId(int btnId) {

		m_nButtonId = btnId;
	}

	public int getBtnId() {

		return m_nButtonId;
	}

	/**
	 * 
	 * @param nAlpha nAlpha=-1은 알파처리 안함, nAlpha=0은 완전투명, nAlpha=100은 불투명)
	 * @param pAlpha pAlpha=-1은 알파처리 안함, pAlpha=0은 완전투명, pAlpha=100은 불투명)
	 */
	public void setAlpha(int nAlpha, int pAlpha) {

		m_nAlpha = nAlpha;
		m_pAlpha = pAlpha;
	}

	/**
	 * Re-reads the size from the current normal image id, so call this after setImage if the new
	 * image has a different size.
	 */
	public void setRect(Point p) {

		m_w = m_game.m_sprite.GetWidth(m_resource, m_normalId);
		m_h = m_game.m_sprite.GetHeight(m_resource, m_normalId);
		setRect(p.x, p.y);
	}

	/**
	 * Replaces all existing captions with one centred caption, whereas the five-argument overload
	 * appends.
	 */
	public void setText(String txt, int x, int y, int size) {

		m_textList.clear();
		m_textList.add(new BtnText(txt, x, y, size, Align.CENTER));
	}

	public void setText(String txt, int x, int y, int size, Align align) {

		m_textList.add(new BtnText(txt, x, y, size, align));
	}

	public void setImage(int normalId) {

		m_normalId = normalId;
		m_pressedId = normalId;
	}

	public void setImage(Resource resource, int normalId, int pressedId) {

		m_normalId = normalId;
		m_pressedId = pressedId;
	}

	public void setImage(Resource resource, String strImageNormal, String strImagePressed) {

		setImage(resource, getImageNormal(resource, strImageNormal), getImageNormal(resource, strImagePressed));
	}

	public void setImage(Resource resource, String strImage) {

		setImage(resource, getImageNormal(resource, strImage), getImagePressed(resource, strImage));
	}

	public void setSprite(Resource resource, String strImageNormal, String strImagePressed) {

		m_spriteNormal = m_game.m_sprite.GetSprite(resource, strImageNormal, -1, 0);
		m_spritePressed = m_game.m_sprite.GetSprite(resource, strImagePressed, -1, 0);
	}

	public boolean hasImage() {

		return m_normalId != 0;
	}

	/**
	 * Looks up the id registered for the exact name in the resource's image map.
	 */
	private int getImageNormal(Resource resource, String strImage) {

		int nId = resource.m_imagemap.get(strImage);
		return nId;
	}

	/**
	 * Looks up the pressed variant by appending "_P" to the name, e.g. "ok" becomes "ok_P".
	 */
	private int getImagePressed(Resource resource, String strImage) {

		int nId;
		String strTemp = strImage + "_P";
		try {
			nId = resource.m_imagemap.get(strTemp);
		} catch (NullPointerException e) {
			// no "_P" variant registered: fall back to the normal image
			nId = resource.m_imagemap.get(strImage);
		}

		return nId;
	}

	public boolean getPressed() {

		return m_bPressed;
	}

	public void setPressed(boolean bool) {

		m_bPressed = bool;
	}

	public Rect getRect() {
		return m_rc;
	}

	/**
	 * Example: at 100,200 with a 64x48 image and padding from addTouchRect(10), the rectangle is
	 * left 90, top 190, right 174, bottom 258.
	 */
	public void setRect(int x, int y) {

		m_x = x;
		m_y = y;

		m_rc.left = m_x;
		m_rc.top = m_y;
		m_rc.right = m_rc.left + m_w;
		m_rc.bottom = m_rc.top + m_h;
		m_rc.left += m_nAddLeft;
		m_rc.top += m_nAddTop;
		m_rc.right += m_nAddRight;
		m_rc.bottom += m_nAddBottom;
	}

	public void setTouchRect(int x, int y, int w, int h) {

		m_rc.left = x;
		m_rc.top = y;
		m_rc.right = m_rc.left + w;
		m_rc.bottom = m_rc.top + h;
	}

	public void setTouchRect(Rect rc) {
		m_rc.left = (int) rc.left;
		m_rc.top = (int) rc.top;
		m_rc.right = (int) rc.right;
		m_rc.bottom = (int) rc.bottom;
	}

	/**
	 * Scales each edge and truncates to int, e.g. left 101 at ratio 1.5 gives 151. m_x and m_y are
	 * not changed, and the next setRect overwrites the result.
	 */
	public void setTouchRect(float scrRatio) {

		m_rc.left = (int) ((float) m_rc.left * scrRatio);
		m_rc.top = (int) ((float) m_rc.top * scrRatio);
		m_rc.right = (int) ((float) m_rc.right * scrRatio);
		m_rc.bottom = (int) ((float) m_rc.bottom * scrRatio);
	}

	public Point getPoint() {
		return new Point(m_x, m_y);
	}

	public int getFlag() {
		return m_nFlag;
	}

	public void setFlag(int nFlag) {
		m_nFlag = nFlag;
	}

	public void setKey(int key) {

		m_nKey = key;
	}

	public int getKey() {

		return m_nKey;
	}

	public int getUpSize() {
		return m_nUpSize;
	}

	public void setUpSize(int upSize) {
		m_nUpSize = upSize;
	}

	/**
	 * When bAction is true, the artwork is drawn m_nUpSize pixels higher, e.g. y 200 with an
	 * upsize of 5 is drawn at 195.
	 */
	public void draw(Canvas c, boolean bAction) {

		if (bAction) {
			draw(c, m_nUpSize);
		} else {
			draw(c, 0);
		}
	}

	public void draw(boolean bAction) {

		draw(m_game.m_canvas, bAction);
	}

	public void draw() {
		draw(m_game.m_canvas, 0);
	}

	/**
	 * @param ignoreAlpha =0 또는=1 =1이면 setPaint(paint)를 쓰지 않는다 =0이면 image button용 알파처리
	 */
	public void draw(int ignoreAlpha) {
		draw(m_game.m_canvas, 0, ignoreAlpha);
	}

	/**
	 * Sets the colour and size of the game's shared Paint, which the caption loop in draw then
	 * uses.
	 */
	public void draw(String txt) {

		Paint paint = m_game.m_paint;
		paint.setColor(0xFF757575);
		paint.setTextSize(26);

		draw(m_game.m_canvas, 0, txt);
	}

	public void draw(String txt, int color) {
		draw(txt, color, 26);
	}

	public void draw(String txt, int color, int size) {

		Paint paint = m_game.m_paint;
		paint.setColor(color);
		paint.setTextSize(size);
		paint.setFakeBoldText(true);

		draw(m_game.m_canvas, 0, txt);
	}

	public void draw(Canvas c, int nUpSize) {
		draw(c, nUpSize, null);
	}

	public void draw(Canvas c, int nUpSize, String txt) {

		// The text is only added when no caption exists yet, so later calls with different text
		// keep showing the first caption.
		if (txt != null && m_textList.size() == 0) {
			m_textList.add(new BtnText(txt));
		}
		
		draw(c, nUpSize, 0);
	}

	/**
	 * @param ignoreAlpha =0 또는=1 =1이면 setPaint(paint)를 쓰지 않는다 =0이면 image button용 알파처리
	 */
	public void draw(Canvas c, int nUpSize, int ignoreAlpha) {

		// The pressed branch always uses the button's own Paint. Only the normal image-id path
		// honours ignoreAlpha.
		if (m_bDraw) {
			if (m_bPressed) {

				if (m_pAlpha > -1) {

					// Maps the 0..100 percentage onto Paint's 0..255 alpha range, e.g. 50 -> 127
					// (integer division). With -1 the image is drawn opaque.
					m_paint.setAlpha(255 * m_pAlpha / 100);
				} else {
					m_paint.setAlpha(255);
				}

				// Fallback order is bitmap, then resource image id, then sprite. The sprite path
				// applies neither the upsize lift nor the alpha Paint.
				if (m_bitmapPressed != null) {

					m_game.m_graphics.DrawBitmap(m_bitmapPressed, m_x, m_y - nUpSize, m_nFlag, c, m_paint);

				} else {

					if (m_pressedId != 0) {
						Bitmap bm_pressed = m_game.m_sprite.GetImage(m_resource, m_pressedId);
						m_game.m_graphics.DrawBitmap(bm_pressed, m_x, m_y - nUpSize, m_nFlag, c, m_paint);
					} else {

						if (m_spritePressed != null)
							m_game.m_sprite.DrawSprite(m_resource, m_spritePressed, m_x, m_y, 0, c);
					}

				}

			} else {

				if (m_nAlpha > -1) {

					m_paint.setAlpha(255 * m_nAlpha / 100);
				} else {
					m_paint.setAlpha(255);
				}

				if (m_bitmapNormal != null) {

					m_game.m_graphics.DrawBitmap(m_bitmapNormal, m_x, m_y - nUpSize, m_nFlag, c, m_paint);

				} else {

					if (m_normalId != 0) {
						Bitmap bitmap = m_game.m_sprite.GetImage(m_resource, m_normalId);
						if (ignoreAlpha == 1) {
							m_game.m_graphics.DrawBitmap(bitmap, m_x, m_y - nUpSize, m_nFlag, c, m_game.m_paint);
						} else {
							m_game.m_graphics.DrawBitmap(bitmap, m_x, m_y - nUpSize, m_nFlag, c, m_paint);
						}
					} else {

						if (m_spriteNormal != null) {
							m_game.m_sprite.DrawSprite(m_resource, m_spriteNormal, m_x, m_y, 0, c);
						}
					}

				}
			}

			int i;

			// Overlays are drawn after the base artwork, so they appear on top of it, and they are
			// lifted by the same nUpSize.
			for (i = 0; i < m_addedList.size(); i++) {
				AddedImage ai = m_addedList.get(i);
				if (m_bInheritPaint) {
					if (ai.m_image != null) {
						m_game.m_graphics.DrawBitmap(ai.m_image, m_x + ai.m_posX, m_y + ai.m_posY - nUpSize, m_nFlag, c, m_paint);
					}
				} else {
					if (ai.m_image != null) {
						m_game.m_graphics.DrawBitmap(ai.m_image, m_x + ai.m_posX, m_y + ai.m_posY - nUpSize, m_nFlag, c, ai.m_paint);
					}
				}
			}

			if (m_textList.size() > 0) {

				for (i = 0; i < m_textList.size(); i++) {
					BtnText t = m_textList.get(i);
					// Text is drawn with the game's shared Paint, which holds its colour and size;
					// the button's own Paint keeps its alpha for the images.
					Paint paint = m_game.m_paint;
					paint.setTextAlign(t.m_align);

					// 줄바꿈 지원 \\n

					paint.setFakeBoldText(false);

					boolean bFound = false;

					String txt = t.m_txt;
					// A backslash followed by one more character (the literal "\n") splits the
					// caption into two lines. For example, "OK\nGO" gives idx 2 and the lines "OK"
					// and "GO".
					int idx = txt.indexOf('\\');
					// The split is skipped when the two-character marker ends the string, which
					// would leave an empty second line. A split caption ignores any explicit
					// position.
					if (idx != -1 && idx + 2 != txt.length()) {

						if (m_bPressed) {
							// When pressed, both lines shift 2 pixels lower than in the normal
							// state (-5/+20 instead of -7/+18 from the centre).
							m_game.m_graphics.drawText(txt.substring(0, idx), m_x + m_w / 2, m_y + m_h / 2 - 5, paint);
							m_game.m_graphics.drawText(txt.substring(idx + 2), m_x + m_w / 2, m_y + m_h / 2 + 20, paint);
						} else {
							m_game.m_graphics.drawText(txt.substring(0, idx), m_x + m_w / 2, m_y + m_h / 2 - 7, paint);
							m_game.m_graphics.drawText(txt.substring(idx + 2), m_x + m_w / 2, m_y + m_h / 2 + 18, paint);
						}
						bFound = true;
					}

					if (!bFound) {

						// Unpositioned captions are centred horizontally and drawn 8 pixels below
						// the vertical centre, or 10 when pressed.
						if (t.m_x == null) {

							if (m_bPressed) {
								m_game.m_graphics.drawText(t.m_txt, m_x + m_w / 2, m_y + m_h / 2 + 10, paint);
							} else {
								m_game.m_graphics.drawText(t.m_txt, m_x + m_w / 2, m_y + m_h / 2 + 8, paint);
							}

						} else {

							// Positioned captions use fixed fill and border colours, the caption's
							// own size, and the game canvas rather than c.
							m_game.m_graphics.drawBorderedString(m_x + t.m_x, m_y + t.m_y, t.m_txt, m_game.m_canvas, Color.rgb(157, 100, 63), Color.rgb(255, 255, 255), t.m_size,
									Align.CENTER);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true when this button consumes the event: a down inside the rectangle, a move inside
	 * while still pressed, or a completed click.
	 */
	public boolean checkTouchEvent(MotionEvent event) {

		boolean bRet = false;

		if (m_bDraw) {

			int x = (int) event.getX();
			int y = (int) event.getY();

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (m_rc.contains(x, y)) {
					m_bPressed = true;
					m_isTouched = true;
					bRet = true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Dragging outside cancels the press. Moving back inside does not restore it, so
				// the later up event will not fire a click.
				if (!m_rc.contains(x, y)) {
					m_bPressed = false;
				} else if (m_bPressed) {
					bRet = true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// A click requires the gesture to have started inside (m_isTouched), never to have
				// left (m_bPressed), and to end inside.
				if ((m_rc.contains(x, y) && m_isTouched && m_bPressed)) {
					if (m_handler != null) {
						m_handler.onButtonClicked(m_nButtonId);
					}
					m_bPressed = false;
					m_isTouched = false;
					bRet = true;
				} else {
					m_bPressed = false;
					m_isTouched = false;
				}
			}
		}
		return bRet;
	}

	/**
	 * Applies the padding to the current rectangle and stores it for setRect. A second call adds
	 * to the current edges, but only the latest padding is stored.
	 */
	public void addTouchRect(int iLeft, int iTop, int iRight, int iBottom) {
		m_nAddLeft = iLeft;
		m_nAddTop = iTop;
		m_nAddRight = iRight;
		m_nAddBottom = iBottom;

		m_rc.left += iLeft;
		m_rc.top += iTop;
		m_rc.right += iRight;
		m_rc.bottom += iBottom;
	}

	/**
	 * Grows the rectangle by iW on every side, e.g. iW 10 turns 100,100,164,164 into
	 * 90,90,174,174.
	 */
	public void addTouchRect(int iW) {
		m_nAddLeft = -iW;
		m_nAddTop = -iW;
		m_nAddRight = iW;
		m_nAddBottom = iW;

		m_rc.left += m_nAddLeft;
		m_rc.top += m_nAddTop;
		m_rc.right += m_nAddRight;
		m_rc.bottom += m_nAddBottom;
	}

	/**
	 * Reads the size from the current normal artwork rather than m_w, and returns 0 when there is
	 * neither an image id nor a sprite.
	 */
	public int getWidth() {
		int nWidth;
		if (m_normalId != 0) {
			nWidth = m_game.m_sprite.GetWidth(m_resource, m_normalId);
		} else {
			if (m_spriteNormal != null)
				nWidth = m_spriteNormal.sprHeader.nWidth;
			else
				nWidth = 0;
		}

		return nWidth;
	}

	public int getHeight() {
		int nHeight;
		if (m_normalId != 0) {
			nHeight = m_game.m_sprite.GetHeight(m_resource, m_normalId);
		} else {
			if (m_spriteNormal != null)
				nHeight = m_spriteNormal.sprHeader.nHeight;
			else
				nHeight = 0;
		}

		return nHeight;
	}

}
