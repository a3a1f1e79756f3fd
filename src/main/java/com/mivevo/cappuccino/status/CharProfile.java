/*
 * Draws a small name card above a shop button, optionally with a Facebook picture, as a popup that
 * animates open, stays shown, then animates closed. draw() must be called every frame. It places
 * the card from the button's current rectangle and advances m_status through OPEN, SHOW and CLOSE,
 * while close() starts the closing animation. When the closing animation ends, the card detaches
 * itself by clearing the owning Shop's m_bCharProfile and m_charProfile. The shared paint is
 * reconfigured before each text measurement or draw, because other screens change it too.
 */
package com.mivevo.cappuccino.status;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.PopupManager;
import com.mivevo.cappuccino.Shop;
import com.mivevo.common.QtButton;
import com.mivevo.graphics.Bitmap;
import com.mivevo.network.FacebookProfile;

public class CharProfile {
	Cappuccino m_seafood;
	Shop		m_shop;
	
	String		m_name;
	Bitmap		m_bitmap;
	Rect		m_rc;
	
	/**
	 * Stays null unless a non-empty id is passed; every picture and overlay step checks it.
	 */
	String 		m_facebookId;
	/**
	 * Counts frames spent waiting for the picture, which limits how often getPicture is retried.
	 */
	int 		m_getPictureCnt;
	FacebookProfile m_profile;
	
	/**
	 * Starts at 0, STATUS_OPEN, through default field initialization.
	 */
	int		m_status;
	public final int	STATUS_OPEN = 0;
	public final int	STATUS_SHOW = 1;
	public final int	STATUS_CLOSE = 2;

	float		m_popupRatio;
	
	PopupManager m_popupMgr;
	
	QtButton	m_profileBtn;
	
	/**
	 * Maximum name width in pixels, measured with the 18-pixel paint set up in setName.
	 */
	final float TXT_WIDTH = 90;
	
    public CharProfile(Cappuccino p_seafood, Shop shop, String p_name, String p_facebookId, QtButton btn) {
		m_seafood 		= p_seafood;
		// An empty id is treated the same as null, so no picture is fetched or drawn.
		if( p_facebookId != null ) {
			if( p_facebookId.length() > 0 )
				m_facebookId	= p_facebookId;
		}
		m_shop			= shop;
		
		m_popupMgr = PopupManager.getInstance(m_seafood, m_seafood.m_resource);
		m_bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "07COOK_COOK_CHA_NAME_BG03");
		m_rc = new Rect();
		
		m_profile = new FacebookProfile(m_seafood, m_facebookId);
		
		m_profileBtn	= btn;
		// Must run after m_profileBtn is set; it measures with the shared paint, so p_name must be
		// non-null.
		setName(p_name);
	}
    
    void setName(String p_name) {
    	Paint paint = m_seafood.m_paint;
		float fontSize = 18;
		paint.setTextSize(fontSize);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setFakeBoldText(false);
		paint.setColor(Color.rgb(117,117,117));
		float fTxtWidth = paint.measureText(p_name, 0, p_name.length());
		if( fTxtWidth <= TXT_WIDTH ) {
			m_name = p_name;
		} else {
			// cut the name at the first character that reaches the width limit
			int nStart = 0;
			// Measures growing prefixes until one reaches TXT_WIDTH. For example, if the first 8
			// characters measure 91 pixels (i = 7), the name is cut to its first 7 characters.
			for( int i=nStart; i<p_name.length(); i++) {
				fTxtWidth = paint.measureText(p_name, 0, i+1);
				if( fTxtWidth >= TXT_WIDTH ) {
					m_name = p_name.substring(0, i);
					// A trailing space left by the cut is dropped, so with "Anna Lee" cut to "Anna
					// " the result is "Anna".
					if( m_name.charAt(i-1) == ' ' ) {
						m_name = p_name.substring(0, i-1);
					}
					break;
				}
			}
		}
    }
    
	public void close() {
		// Restarts the ratio so the closing animation begins at 0; exit() runs when it returns to
		// 0.
		m_status = STATUS_CLOSE;
		m_popupRatio = 0;
	}
	
	public void draw() {
		Rect rc = m_profileBtn.getRect();
		
		// Moves the button rectangle up by 117 scaled pixels, then divides by the scale. For
		// example, a ratio of 1.5 and a top of 300 give 300 - 175 = 125, then 125 / 1.5 = 83.
		m_rc.set(rc.left, rc.top-(int)(117*m_shop.m_scrRatio), rc.right, rc.bottom-(int)(117*m_shop.m_scrRatio));
		m_rc.set((int) (m_rc.left/m_shop.m_scrRatio), (int) (m_rc.top/m_shop.m_scrRatio), 
				(int) (m_rc.right/m_shop.m_scrRatio), (int) (m_rc.bottom/m_shop.m_scrRatio));
		
		switch( m_status ) {
		case STATUS_OPEN:
			drawAnimation(true);
			break;
		case STATUS_SHOW:
			drawProfilePopup();
			break;
		case STATUS_CLOSE:
			drawAnimation(false);
			break;
		}
	}
	
	void drawProfilePopup() {
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_CHA_NAME_BG03", 
				m_rc.left-9, m_rc.top-32, 0, m_seafood.m_canvas);
		
		if( m_facebookId != null ) {
			if( m_profile.m_picture != null ) {
				m_seafood.m_graphics.DrawBitmap(m_profile.m_picture, m_rc.left-Shop.m_shopBufferX, 
						m_rc.top-Shop.m_shopBufferY-10, 0, m_seafood.m_canvas);
			} else {
				// Until the picture arrives, getPicture is called on frame counts 0, 16, 32 and so
				// on up to 160, which is 11 attempts; the placeholder image is drawn meanwhile.
				if( m_getPictureCnt < 161 && m_getPictureCnt++%16 == 0 )	m_profile.getPicture();
				m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "06SOC_SOC_PIC00_B", 
						m_rc.left+14, m_rc.top, 0, m_seafood.m_canvas);
			}
		} 

		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_CHA_NAME02", 
				m_rc.left+1, m_rc.top-22, 0, m_seafood.m_canvas);
		
		// An extra frame layer is drawn only for Facebook-linked profiles.
		if( m_facebookId != null )
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "07COOK_COOK_CHA_NAME03", 
					m_rc.left-9, m_rc.top-32, 0, m_seafood.m_canvas);

		// The shared paint is reset here because other drawing may have changed it since setName.
		Paint paint = m_seafood.m_paint;
		float fontSize = 18;
		paint.setTextSize(fontSize);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setFakeBoldText(false);
		paint.setColor(Color.rgb(117,117,117));
		
		Rect rc = new Rect(m_rc.left-Shop.m_shopBufferX, m_rc.top-Shop.m_shopBufferY, 
				m_rc.right-Shop.m_shopBufferX, m_rc.bottom-Shop.m_shopBufferY);
		m_seafood.m_canvas.drawText(m_name, rc.left+46, rc.top+89, m_seafood.m_paint);
	}

	void drawAnimation(boolean bOpen) {
		Rect rc = new Rect(m_rc.left-Shop.m_shopBufferX, m_rc.top-Shop.m_shopBufferY, 
				m_rc.right-Shop.m_shopBufferX, m_rc.bottom-Shop.m_shopBufferY);
		
		if( bOpen ) {
			m_popupRatio = m_popupMgr.drawPopupAnimate(m_bitmap, m_popupRatio, bOpen,
					PopupManager.POP_FROM_BOTTOM, rc, m_seafood.m_canvas);
			// A returned ratio of 0 ends the opening animation and switches to the static card.
			if( m_popupRatio == 0 )	m_status = STATUS_SHOW;
		} else {
			m_popupRatio = m_popupMgr.drawPopupAnimate(m_bitmap, m_popupRatio, bOpen,
					PopupManager.POP_FROM_BOTTOM, rc, m_seafood.m_canvas);
			if( m_popupRatio == 0 ) {
				exit();
			}
		}
	}

	void exit() {
		// Detaches from the owning shop; nothing else holds a reference to the card here.
		m_shop.m_bCharProfile = 0;
		m_shop.m_charProfile = null;
	}
}
