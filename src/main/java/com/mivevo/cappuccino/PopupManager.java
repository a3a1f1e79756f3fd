/*
 * Lays out and draws a shared game popup and separately animates other popup images in and out.
 * One lazily created instance holds a centred background, five buttons and lottery icons; setType
 * picks which buttons are drawn and hit-tested, setContent or the drawCommonPopup overloads supply
 * the text lines, and setItemInfo must come before a lottery popup is drawn. drawPopupAnimate is a
 * frame-by-frame scale animation whose returned value the caller passes back on the next frame. An
 * attached Particle effect is drawn on top of the common popup.
 */
package com.mivevo.cappuccino;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.mivevo.cappuccino.vo.shop.ItemInfo;
import com.mivevo.common.IQtButton;
import com.mivevo.common.NumberManager;
import com.mivevo.common.QtButton;
import com.mivevo.game.QtGame;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;
import com.mivevo.graphics.Canvas;
import com.mivevo.graphics.Resource;

import java.util.ArrayList;
import java.util.List;

public class PopupManager {
	static PopupManager popMgr;
	QtGame m_game;
	Resource m_resource;
	int m_type;
	/**
	 * Values for drawPopupAnimate's popType; any other value leaves the image drawn at 0, 0.
	 */
	public static int POP_FROM_CENTER = 0;
	public static int POP_FROM_BOTTOM = 1;
	/**
	 * Values for setType; TYPE_CONFIRM and TYPE_LOTTERY share the single-button layout, and
	 * TYPE_LOTTERY also draws item details.
	 */
	public static int TYPE_YESNO = 0;
	public static int TYPE_CONFIRM = 1;
	public static int TYPE_LOTTERY = 2;
	public static int TYPE_SNS = 3;
	
	Bitmap m_comBackImg;
	int m_comX;
	int m_comY;
	String[] m_contents;
	
	QtButton m_kakaoBtn;
	QtButton m_fbBtn;
	QtButton m_closeBtn;
	QtButton m_submitBtn;
	QtButton m_cancelBtn;
	
	/**
	 * Passed to the QtButton constructors; m_fbBtn and m_closeBtn are given SUBMIT and CANCEL as
	 * well.
	 */
	public static final int SUBMIT = 0;
	public static final int CANCEL = 1;
	public static final int KAKAO = 2;
	
	ItemInfo m_itemInfo;
	
	Bitmap m_lottery_xpImg;
	Bitmap m_lottery_spImg;
	Bitmap m_lottery_xpImg2;
	Bitmap m_lottery_cashImg;
	Bitmap m_lottery_goldImg;
	
	NumberManager m_numMgr;

	Particle m_particle;
	
	CSprite m_comBackSpr;
	
	/**
	 * Creates the single instance on first use; only the first call's game and resource are kept,
	 * and later arguments are ignored.
	 */
	public static PopupManager getInstance(Cappuccino game, Resource resource) {
		
		if (popMgr == null) {
			popMgr = new PopupManager(game, resource);
		}
		return popMgr;
	}

	private PopupManager(Cappuccino game, Resource resource) {
		m_game = game;
		m_resource = resource;
		
		m_comBackImg = m_game.m_sprite.getImage(resource, "00COM_COM_POPUP_BACK02");
		// Centres the background on the screen; every button and icon position below is an offset
		// from m_comX and m_comY.
		m_comX = Cappuccino.SCREEN_WIDTH / 2 - m_comBackImg.getWidth() / 2;
		m_comY = Cappuccino.SCREEN_HEIGHT / 2 - m_comBackImg.getHeight() / 2;
		
		// The social row shares the yes/no row's height, shifted left by 30 and 25 pixels; the
		// close button sits 8 pixels above the background's top.
		m_kakaoBtn = new QtButton(game, resource, new Point(m_comX + 58 - 30, m_comY + 202), "01MD_MD_CAM_B04", KAKAO, null);
		m_fbBtn = new QtButton(game, resource, new Point(m_comX + 236 - 25, m_comY + 202), "01MD_MD_CAM_B02", SUBMIT, null);
		m_closeBtn = new QtButton(game, resource, new Point(m_comX + 350, m_comY - 8), "01MD_MD_00X", CANCEL, null);
		
		m_submitBtn = new QtButton(game, resource, new Point(m_comX + 58, m_comY + 202), "00COM_COM_POPUP_YES", SUBMIT, null);
		m_cancelBtn = new QtButton(game, resource, new Point(m_comX + 236, m_comY + 202), "00COM_COM_POPUP_NO", CANCEL, null);
		
		m_lottery_cashImg = m_game.m_sprite.getImage(resource, "03CHA_CHA_ICON_CASHBAR");
		m_lottery_goldImg = m_game.m_sprite.getImage(resource, "03CHA_CHA_ICON_COINBAR");
		m_lottery_spImg = m_game.m_sprite.getImage(resource, "02DECO_DECO_SP");
		m_lottery_xpImg = m_game.m_sprite.getImage(resource, "02DECO_DECO_XP");
		m_lottery_xpImg2 = m_game.m_sprite.getImage(resource, "00COM_COM_W_XP");
		m_numMgr = NumberManager.getInstance(game, resource);
	}

	public void setConfirmText(String confirm) {
		m_submitBtn.setText(confirm, m_submitBtn.getWidth() / 2, m_submitBtn.getHeight() / 2 + 6, 26);
	}
	
	public void setCancelText(String cancel) {
		m_cancelBtn.setText(cancel, m_cancelBtn.getWidth() / 2, m_cancelBtn.getHeight() / 2 + 6, 26);
	}
	
	public void setText(String confirm, String cancel) {
		setConfirmText(confirm);
		setCancelText(cancel);
	}
	
	public void setType(int type) {
		m_type = type;
		
		// Only m_submitBtn moves and it stays where the last call left it, so the yes/no branch
		// must put it back in the left slot after a single-button type; SNS never draws it.
		if (m_type == TYPE_SNS) {
			// no process
		} else if (m_type == TYPE_YESNO) {
			m_submitBtn.setRect(m_comX + 58, m_comY + 202);
		} else {
			// Single-button types move the submit button to x = (SCREEN_WIDTH - 126) / 2.
			int dx = (Cappuccino.SCREEN_WIDTH - 126) / 2;
			m_submitBtn.setRect(dx, m_comY + 202);
		}
	}
	
	public void setItemInfo(ItemInfo itemInfo) {
		m_itemInfo = itemInfo;
	}
	
	public void checkTouchEvent(MotionEvent ev) {
		// Only the buttons drawn for the current type are tested, and testing stops at the first
		// one that reports the touch.
		if (m_type == TYPE_SNS) {
			if (m_fbBtn.checkTouchEvent(ev)) {
				
			} else if (m_kakaoBtn.checkTouchEvent(ev)) {
				
			} else if (m_closeBtn.checkTouchEvent(ev)) {
				
			}
		} else if (m_type == TYPE_YESNO) {
			if (m_submitBtn.checkTouchEvent(ev)) {
				
			} else if (m_cancelBtn.checkTouchEvent(ev)) {
				
			}
		} else {
			if (m_submitBtn.checkTouchEvent(ev)) {
				
			}
		}
	}
	
	/**
	 * These overloads wrap their strings as lines in a new array and draw that.
	 */
	public void drawCommonPopup(String title, String str1, String str2) {
		String[] contents = new String[]{str1, str2};
		drawCommonPopup(contents);
	}
	
	public void drawCommonPopup(String title, String content) {
		String[] contents = new String[]{content};
		drawCommonPopup(contents);
	}
	
	public void drawCommonPopup(String content) {
		String[] contents = new String[]{content};
		drawCommonPopup(contents);
	}
	
	public void drawCommonPopup() {
		// Draws nothing until setContent has stored lines.
		if (m_contents != null)
			drawCommonPopup(m_contents);
	}
	
	public void drawCommonPopup(String[] contents) {
		m_game.m_graphics.DrawBitmap(m_comBackImg, m_comX, m_comY);
		if (m_type == TYPE_SNS) {
			m_fbBtn.draw();
			m_kakaoBtn.draw();
			m_closeBtn.draw();
		} else if (m_type == TYPE_YESNO) {
			m_submitBtn.draw();
			m_cancelBtn.draw();
		} else {
			m_submitBtn.draw();
		}

		// Changes the shared paint's text style without restoring it, so later text drawn with
		// m_game.m_paint inherits it.
		m_game.m_paint.setColor(Color.rgb(75, 75, 75));
		m_game.m_paint.setTextSize(20);
		m_game.m_paint.setTextAlign(Paint.Align.CENTER);
		m_game.m_paint.setFakeBoldText(false);
		
		// Lifts the block 15 pixels per line, 30 pixels apart: two lines land at m_comY + 120 and
		// m_comY + 150, one line at m_comY + 135.
		int dy = m_comY + 150 - contents.length * 15;

		for (String str : contents) {
			m_game.m_graphics.drawString(str, m_game.m_canvas.getWidth() / 2, dy, 30, 480,
					m_game.m_paint);
			dy += 30;
		}
		
		// Requires setItemInfo beforehand, since the item's fields are read directly.
		if (m_type == TYPE_LOTTERY) {
			m_game.m_graphics.DrawBitmap(m_lottery_xpImg, m_comX + 242, m_comY + 80);
			m_game.m_graphics.DrawBitmap(m_lottery_xpImg2, m_comX + 290, m_comY + 82);
			m_game.m_graphics.DrawBitmap(m_lottery_spImg, m_comX + 245, m_comY + 102);
			// isCash picks the cash or coin bar that sits beside the cost number drawn below.
			if (m_itemInfo.isCash) {
				m_game.m_graphics.DrawBitmap(m_lottery_cashImg, m_comX + 236, m_comY + 131);
			} else {
				m_game.m_graphics.DrawBitmap(m_lottery_goldImg, m_comX + 219, m_comY + 131);
			}
			
			m_numMgr.drawNumber(17, m_comX + 279, m_comY + 82, m_itemInfo.exp, m_game.m_canvas);
			m_numMgr.drawNumber(17, m_comX + 297, m_comY + 108, m_itemInfo.sp, m_game.m_canvas);
			m_numMgr.drawNumber(17, m_comX + 297, m_comY + 137, m_itemInfo.cost, m_game.m_canvas);
			
			// After the loop dy already points one line below the last content line, so the item
			// name sits one further step down.
			m_game.m_graphics.drawString(m_game.getResources().getString(R.string.popup_01, m_itemInfo.name), m_game.m_canvas.getWidth() / 2, dy + 30, 30, 480,
					m_game.m_paint);
			
			// Items without a plain image are drawn as a sprite instead; either way the item is
			// centred on m_comX + 155 with its bottom at m_comY + 168.
			Bitmap itemImg = m_game.m_sprite.getImage(m_resource, m_itemInfo.res);
			
			if (itemImg == null) {
				CSprite sprite = m_game.m_sprite.GetSprite(m_resource, m_itemInfo.res, -1, 0);
				m_game.m_sprite.DrawSprite(m_resource, sprite, m_comX + 155 - sprite.sprHeader.nWidth / 2, m_comY + 168 - sprite.sprHeader.nHeight, 0);
			} else {
				m_game.m_graphics.DrawBitmap(itemImg, m_comX + 155 - itemImg.getWidth() / 2,
						m_comY + 168 - itemImg.getHeight());
			}
		}

		// Drawn last so the stars sit above the popup; it stops drawing by itself once the effect
		// has ended.
		if (m_particle != null)
			m_particle.drawParticle();
	}
	
	public void setParticle(Particle particle) {
		m_particle = particle;
	}
	
	/**
	 * One handler serves all five buttons.
	 */
	public void setPopupHandler(IQtButton btnHandler) {
		m_submitBtn.setHandler(btnHandler);
		m_cancelBtn.setHandler(btnHandler);
		m_fbBtn.setHandler(btnHandler);
		m_kakaoBtn.setHandler(btnHandler);
		m_closeBtn.setHandler(btnHandler);
	}
	
	int m_addPosY;
	
	public float drawPopupAnimate(Bitmap popupImage, float curValue, boolean bOpen, int popType,
			Rect rect, int addPosY, Canvas canvas) {
		// m_addPosY is read only for POP_FROM_BOTTOM; these overloads set it first, so calling the
		// zoom overload directly reuses the last value set.
		m_addPosY = addPosY;
		
		return drawPopupAnimate(popupImage, curValue, bOpen, popType, rect, canvas, 1.0f);
	}
	
	public float drawPopupAnimate(Bitmap popupImage, float curValue, boolean bOpen, int popType, Rect rect, Canvas canvas) {
		m_addPosY = 0;
		
		return drawPopupAnimate(popupImage, curValue, bOpen, popType, rect, canvas, 1.0f);
	}

	public float drawPopupAnimate(Bitmap popupImage, float curValue, boolean bOpen, int popType, Rect rect, Canvas canvas, float zoom) {
		Paint paint = new Paint();

		// Advances one step of a fixed sequence per call: opening runs 0, 0.2, 0.5, 1.1, 0.95, 1.0
		// with a small overshoot, closing runs 0, 1.0, 0.5, 0.2. Exact float comparisons hold
		// because the caller passes back the very values returned; any other value is drawn
		// unchanged.
		if (bOpen == true) {
			if (curValue == 0f) curValue = 0.2f;
			else if (curValue == 0.2f) curValue = 0.5f;
			else if (curValue == 0.5f) curValue = 1.1f;
			else if (curValue == 1.1f) curValue = 0.95f;
			else if (curValue == 0.95f) curValue = 1.0f;
		} else {
			if (curValue == 0f) curValue = 1.0f;
			else if (curValue == 1.0f) curValue = 0.5f;
			else if (curValue == 0.5f) curValue = 0.2f;
		}

		int value = 100;
		if (curValue == 0.2f) value = 50;
		else if (curValue == 0.5f) value = 60;
		else if (curValue == 1.1f) value = 70;
		else if (curValue == 0.95f) value = 80;
		else if (curValue == 1.0f) value = 90;
		
		paint.setAlpha(value * 255 / 100);

		int sw = popupImage.getWidth();
		int sh = popupImage.getHeight();
		int dx = 0;
		int dy = 0;
		int w_center = (rect.right - rect.left) / 2 + rect.left;
		int h_center = (rect.bottom - rect.top) / 2 + rect.top;
		
		// Size scales by curValue and then zoom: a 200-pixel-wide image at step 0.5 with zoom 1 is
		// drawn 100 wide, starting at w_center - 50.
		int img_width = (int)(popupImage.getWidth() * curValue);
		int img_height = (int)(popupImage.getHeight() * curValue);

		if (popType == POP_FROM_CENTER) {
			dx = (int) (w_center - img_width * zoom / 2);
			dy = (int) (h_center - img_height * zoom / 2);
		} else if (popType == POP_FROM_BOTTOM) {
			dx = (int) (w_center - img_width * zoom / 2);
			// A bottom-anchored pop grows upward from rect.bottom, then shifts by m_addPosY.
			dy = (int) (rect.bottom - img_height * zoom);
			
			dy += m_addPosY;
		}

		int dw = (int) (dx + img_width * zoom);
		int dh = (int) (dy + img_height * zoom);

		Rect src = new Rect(0, 0, sw, sh);
		Rect dst = new Rect(dx, dy, dw, dh);

		canvas.drawBitmap(popupImage, src, dst, 255);

		// Once the final frame (1.0 opening, 0.2 closing) has been drawn, 0 is returned, the same
		// value that starts either sequence.
		if (bOpen == true) {
			if (curValue == 1.0f) curValue = 0f;
		} else {
			if (curValue == 0.2f) curValue = 0f;
		}
		
		return curValue;
	}
	
	/**
	 * Keeps the caller's array itself rather than a copy.
	 */
	public void setContent(String[] contents) {
		m_contents = null;
		m_contents = contents;
	}
	
	public void setContent(String content) {
		int index = 0;
		List<String> contents = new ArrayList<String>();

		// Splits on newline characters: a trailing newline adds no empty last line, while blank
		// middle lines stay, so "a\n\nb" gives a, an empty line and b, and "a\n" gives just a.
		while (true) {
			index = content.indexOf('\n');
			
			if (index == -1) {
				contents.add(content);
				break;
			}
			
			String str = content.substring(0, index);
			contents.add(str);
			if (index + 1 == content.length())
				break;
			
			content = content.substring(index + 1);
		}
		
		m_contents = null;
		m_contents = new String[contents.size()];
		
		for (int i = 0; i < contents.size(); i++) {
			m_contents[i] = contents.get(i);
		}
	}
}
