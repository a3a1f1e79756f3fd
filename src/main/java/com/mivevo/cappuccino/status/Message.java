/*
 * Drives a message or quiz box screen. Init resets it to the opening phase. drawPopupAnimate then
 * grows or shrinks the backing popup each frame and changes phase when the animation ratio comes
 * back as zero, and drawMessageList paints the box and its buttons. m_nStatus is the shared phase.
 * The sprite and buttons are created lazily on first draw and dropped by Exit, which also frees a
 * run of loaded images so they are reloaded on the next open.
 */
package com.mivevo.cappuccino.status;

import android.graphics.Point;
import android.graphics.Rect;
import android.widget.EditText;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.PopupManager;
import com.mivevo.common.IQtButton;
import com.mivevo.common.QtButton;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;
import com.mivevo.network.MiveVoSpinner;

public class Message extends FriendList implements IQtButton {
	static final int	TYPE_NONE = 0;
	static final int	TYPE_NO_QUIZ = 1;
	static final int TYPE_QUIZ_RESULT = 2;
	
	static final int	STATUS_POPUP_OPEN = 0;
	static final int	STATUS_MESSAGE_LIST = 1;
	static final int	STATUS_MESSAGE_POPUP = 2;
	static final int	STATUS_POPUP_CLOSE = 3;
	
	static final int BTN_MESSAGE_CLOSE = 1;
	static final int BTN_MESSAGE_EDIT = 0;
	static final int BTN_MESSAGE_POST = 2;

	static final	int	BTN_MESSAGE_DELETE = -100;
	static final	int	BTN_MESSAGE_VISIT = 100;

	static final	int	BTN_QUIZ_OPEN = 100;
	
	static final	int	BTN_MESSAGE_MORE = 20000;

	Cappuccino m_seafood;
	int m_nType;
	int m_nStatus;
	/**
	 * Animation progress passed into PopupManager.drawPopupAnimate and replaced by its return
	 * value each frame; a returned zero marks the end of an open or close animation.
	 */
	float m_popupRatio;
	int m_nAlertType;
	
	boolean m_bMessage;
	
	PopupManager m_popupMgr;
	
	MiveVoSpinner m_spinner;
	QtButton m_messageEditBtn;
	QtButton m_messagePostBtn;
	QtButton m_messageCloseBtn;
	EditText m_editPost;
	CSprite  m_messageListSpr;
	
	public Message(Cappuccino seafood) {
		super(seafood);
		m_seafood = seafood;
	}

	/**
	 * Must run before the first drawPopupAnimate, so the screen starts in the opening phase with
	 * the ratio at zero.
	 */
	public boolean Init() {
		m_nStatus = STATUS_POPUP_OPEN;
		m_popupRatio = 0.0f;
		m_nAlertType = 0;
		
		m_spinner = MiveVoSpinner.getInstance(m_seafood);

		return true;
	}
	

	@Override
	public boolean onButtonClicked(int nBtnId) {
		
		return false;
	}

	@Override
	void drawPopupAnimate() {
		
		boolean bOpen;
		// Every phase other than STATUS_POPUP_OPEN plays the animation in the closing direction.
		if(m_nStatus == STATUS_POPUP_OPEN)
			bOpen = true;
		else
			bOpen = false;
		
		if(m_popupMgr == null)
			m_popupMgr = PopupManager.getInstance(m_seafood, m_seafood.m_resource);
		
		Rect rcPopup = new Rect(0, 0, Cappuccino.SCREEN_WIDTH, Cappuccino.SCREEN_HEIGHT);
		Bitmap popupBitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_HIRE_BACK02");
		m_popupRatio = m_popupMgr.drawPopupAnimate(popupBitmap, m_popupRatio, bOpen, 
				PopupManager.POP_FROM_CENTER, rcPopup, m_seafood.m_canvas, 5.0f);
		
		// A zero ratio means the animation finished: an opening moves on to the message list, and
		// a closing tears the screen down through Exit.
		if(m_popupRatio == 0) {
			if(bOpen) {
				m_nStatus = STATUS_MESSAGE_LIST;
				onCompletePopupOpen();
			} else { 
				Exit();
 			}
		}
		
	}
	
	void onCompletePopupOpen() {
		
	}
	
	// type 8: message note box, type 10: quiz box
	void drawMessageList(int type, boolean bEdit) {
		// These offsets center an 800x480 layout on the screen; for example, a 1280x720 screen
		// gives ex 240 and ey 120.
		int ex = (Cappuccino.SCREEN_WIDTH - 800)/2;
		int ey = (Cappuccino.SCREEN_HEIGHT - 480)/2;
		
		// The sprite is chosen by the type of the first call only; later calls with another type
		// reuse it until Exit clears it, and a type other than 8 or 10 leaves it null.
		if(m_messageListSpr == null) {
			if(type == 8)
				m_messageListSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "06MESS_06MESS_01NOTE", 0, 0);
			else if(type == 10)
				m_messageListSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "06MESS_06MESS_03QUIZ", 0, 0);
		}
		
		m_seafood.m_sprite.drawCharHireBack02();
		// Layer 1 is drawn for the quiz box or when m_bMessage is set, and layer 5 otherwise.
		if(type == 10 || m_bMessage)
			m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_messageListSpr, 1, ex, ey, 0, m_seafood.m_canvas);
		else
			m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_messageListSpr, 5, ex, ey, 0, m_seafood.m_canvas);
		
		// The edit button appears only on the note box with bEdit, the close button on every call,
		// and the post button only on the note box with m_bMessage.
		if(type == 8&&bEdit) {
			if(m_messageEditBtn == null) {
				m_messageEditBtn = new QtButton(m_seafood,  m_seafood.m_resource, new Point(20+ex, 17+ey),
						"03CHA_CHA_EDIT", BTN_MESSAGE_EDIT, this);
			}
			m_messageEditBtn.draw();
		}
		
		if(m_messageCloseBtn == null) {
			m_messageCloseBtn = new QtButton(m_seafood,  m_seafood.m_resource, new Point(713+ex, 17+ey),
					"01MD_MD_00X", BTN_MESSAGE_CLOSE, this);
		}
		m_messageCloseBtn.draw();
		
		if(type == 8&&m_bMessage) {
			if(m_messagePostBtn == null) {
				m_messagePostBtn = new QtButton(m_seafood,  m_seafood.m_resource, new Point(535+ex, 81+ey),
						"06MESS_MESS_POST_BUTTON", BTN_MESSAGE_POST, this);
			}
			m_messagePostBtn.draw();
		}
		
	}
	
	@Override
	boolean Exit() {
		// Nulling the sprite and buttons makes the next drawMessageList rebuild them.
		m_seafood.m_sprite.DeleteSprite(m_messageListSpr);
		m_messageListSpr = null;
		m_messageCloseBtn = null;
		m_messageEditBtn = null;
		m_messagePostBtn = null;
		
		// Both names must be in the image map; every index from start to end inclusive is freed,
		// so the range follows the map's numbering.
		int start = m_seafood.m_resource.m_imagemap.get("06MESS_MESS_GIFTS_COOK");
		int end = m_seafood.m_resource.m_imagemap.get("06MESS_MESS_VISIT_BUTTON_P");

		for(int i = start; i <= end; i++) {
			m_seafood.m_sprite.FreeImage(m_seafood.m_resource, i);
		}
		return true;
	}
}
