/*
 * Runs the profile popup: it shows the player's level, experience, likes, picture, shop name and
 * nickname, and offers three flows: editing the greeting, choosing a profile picture, and moving
 * to another shop. The single field m_nStatus is the state machine. UpdateGame picks what to draw
 * from it, handleTouchEvent picks which buttons see a touch, and onButtonClicked picks which
 * handler gets a button id. Shop moving goes through UserManager requests whose answers come back
 * in onCompleteGetShopname and onCompleteGetShopAddress. Photo upload runs pickFromPhoto or
 * pickFromCamera, then doCrop, then cropFromCamera, then uploadImageTask, which posts the image as
 * multipart and reads an XML result.
 */
package com.mivevo.cappuccino.status;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.Constants;
import com.mivevo.common.NumberManager;
import com.mivevo.cappuccino.PopupManager;
import com.mivevo.cappuccino.R;
import com.mivevo.cappuccino.vo.ProfileInfo;
import com.mivevo.common.IQtButton;
import com.mivevo.common.QtButton;
import com.mivevo.common.QtList;
import com.mivevo.common.QtList.QtItem;
import com.mivevo.game.IGameScreen;
import com.mivevo.game.QtGame;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;
import com.mivevo.network.MiveVoSpinner;
import com.mivevo.network.UserInfo;
import com.mivevo.network.UserManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Profile implements IGameScreen, IQtButton
{
	/**
	 * Number of picture slots in the lists for non-Facebook accounts; a Facebook account gets one
	 * more slot (46) for its account picture.
	 */
	final int MAX_CNT						= 45;
	Cappuccino m_seafood;
	CSprite m_profileSpr;
	/**
	 * Copy of userInfo.m_pictureId taken when a picture list is built; closing the picture popup
	 * compares against it so the server update is sent only when the choice changed.
	 */
	int m_pictureId;

	MiveVoSpinner m_spinner;
	NumberManager m_numMgr;
	PopupManager m_popupMgr;
	/**
	 * Holds one of the STATUS_* values below. The same button id can mean different things, for
	 * example 0 is a close button in both the profile and the picture popup, so dispatch always
	 * goes through this value first.
	 */
	int m_nStatus;
	final int BTN_PROFILE_CLOSE				= 0;
	final int BTN_PROFILE_CHANGE			= 1;
	final int BTN_PROFILE_MOVE				= 2;
	final int BTN_PROFILE_EDIT				= 5;
	QtButton m_profileCloseBtn;
	QtButton m_profileChangeBtn;
	QtButton m_profileMoveBtn;
	EditText m_editGreeting;
	/**
	 * Passed into and stored back from PopupManager.drawPopupAnimate each frame; when the returned
	 * value is 0 the open or close animation has finished.
	 */
	float m_popupRatio;

	/**
	 * Request codes given to startActivityForResult for the gallery pick and the crop activity.
	 */
	public static final int PICK_FROM_CAMERA = 100;
	public static final int PICK_FROM_PHOTO = 101;
	public static final int CROP_FROM_CAMERA = 102;

    /**
     * First holds the URI of the picked image; doCrop then replaces it with the FileProvider URI
     * of profile.jpg, which cropFromCamera reads the cropped bitmap from.
     */
    Uri m_imageCaptureUri;
	
	/**
	 * No state uses the value 3.
	 */
	static final int STATUS_POPUP_OPEN		= 0;
	static final int STATUS_PROFILE			= 1;
	static final int STATUS_SELECT_PHOTO	= 2;
	static final int STATUS_POPUP_CLOSE		= 4;
	static final int STATUS_SELECT_MOVING	= 5;
	static final int STATUS_CONFIRM_MOVING	= 6;
	
	//chooese photo from
	final int BTN_CHOOSE_PHOTO_FROM_CLOSE	= 6;
	final int BTN_TAKE_PHOTO				= 7;
	final int BTN_PHOTO_ALBUM				= 8;
	QtButton m_choosePhotoCloseBtn;
	QtButton m_takePhotoBtn;
	QtButton m_photoAlbumBtn;
	
	/**
	 * List buttons get ids BTN_SELECT_PHOTO_PICTURE + slot index, so slot 0 is 100 and slot 45 is
	 * 145; any id of 100 or more is read as a slot.
	 */
	final int BTN_SELECT_PHOTO_CLOSE		= 0;
	final int BTN_SELECT_PHOTO_PICTURE		= 100;
	
	QtList m_qtListPhoto;
	QtButton m_selectPhotoCloseBtn;
	/**
	 * Filled by m_default_handler from the upload response; uploadImage treats an error code of 0
	 * as success.
	 */
	int m_errorCode;
	String m_errorMsg;
	
	//move
	QtButton m_shopnameCloseBtn;
	final int BTN_POLICY_CLOSE				= 0;
	QtButton m_shopname1Btn;
	final int BTN_SHOPNAME_1				= 1;
	QtButton m_shopname2Btn;
	final int BTN_SHOPNAME_2				= 2;
	QtButton m_confirmMoveBtn;
	final int BTN_CONFIRM_MOVE				= 3;
	CSprite m_sprPolicy;
	/**
	 * First the chosen shop name; once an address is known it holds the full address text shown on
	 * the confirm screen and written to userInfo.m_shopName. It is set to null when the select
	 * popup is closed, which forces a new lookup next time.
	 */
	String m_shopname;	
	/**
	 * Shop name returned by onCompleteGetShopname, offered as the first choice.
	 */
	String m_localShopname;
	/**
	 * Cached address strings for the default shop and the local shop, so a second tap skips the
	 * network lookup.
	 */
	String m_defaultAddress;
	String m_shopAddress;
	CSprite m_sprConfirm;
	/**
	 * Set in Init from the app_name string resource; getShopAddress and onCompleteGetShopAddress
	 * test for it with contains to tell the default shop from the local one.
	 */
	public static String DEFAULT_SHOPNAME;
	
	/**
	 * Handles the yes/no alert raised by the confirm button: index 0 runs updateAddress, index 1
	 * leaves the confirm screen as it is.
	 */
	IQtButton m_confirmMoveHandler = new IQtButton()
	{
		@Override
		public boolean onButtonClicked(int nBtnId)
		{
            m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);

            switch(nBtnId) {
 			case 0:	//yes
 				updateAddress();
 				break;
 			case 1:	//no
 				break;
 			}
			return false;
		}
	};

	/**
	 * Shared by the close, two shop-name and confirm buttons of the moving popups. Close steps
	 * back one level: from confirm to select, and from select to the profile, which also clears
	 * m_shopname and shows the greeting editor again.
	 */
	IQtButton m_movingHandler = new IQtButton()
	{
		@Override
		public boolean onButtonClicked(int nBtnId)
		{
			switch(nBtnId) {
			case 0:	//close
				if( m_nStatus == STATUS_SELECT_MOVING ) {
					m_nStatus = STATUS_PROFILE;
					m_shopname = null;
					m_editGreeting.setVisibility(View.VISIBLE);
				} else if( m_nStatus == STATUS_CONFIRM_MOVING )
					m_nStatus = STATUS_SELECT_MOVING;
				break;
			case 1:
				getShopAddress(m_localShopname);
				break;
			case 2:
				getShopAddress(DEFAULT_SHOPNAME);
				break;
			case 3:
				{
					// Joins the cost line (formatted with 3, the amount updateAddress spends) and
					// the question line with a newline into one alert message.
					String content = m_seafood.m_res.getString(R.string.cookbook_13, 3) + "\n";
					content += m_seafood.m_res.getString(R.string.profile_12);
					m_seafood.showAlert(PopupManager.TYPE_YESNO, content, m_confirmMoveHandler);
				}
				break;
			}
			return false;
		}
	};

	/**
	 * Alerts raised during the moving flow pass this handler, so the greeting EditText that
	 * onButtonProfileClicked hid becomes visible again once the alert is dismissed.
	 */
	IQtButton m_showGreetingHandler = new IQtButton()
	{
		@Override
		public boolean onButtonClicked(int nBtnId)
		{
			m_editGreeting.setVisibility(View.VISIBLE);
			return false;
		}
	};
	
	//xml parser
    DefaultHandler m_default_handler = new DefaultHandler()
    {
        //=========================================================== 
        // Gets be called on opening tags like: 
        // <p> 
        // Can provide attribute(s), when xml was like: 
        // <p class="name"> 
        //=========================================================== 
    	String m_tmpval;
    	
        @Override 
        public void startElement(String namespaceURI, String localName, String qName, Attributes atts) 
        {
        	// Each opening tag resets the buffer, so only the text of the innermost element read
        	// so far is kept.
        	m_tmpval = "";
        }
        
        // ===========================================================     
        // Gets called on the following structure: 
        // <tag>characters</tag> 
        // ===========================================================     
        @Override 
        public void characters(char ch[], int start, int length) {
        	// The parser may deliver one element's text in several chunks, so the chunks are
        	// appended.
        	m_tmpval += new String(ch, start, length);
        }
        
        // ===========================================================     
        // Gets called on closing tags like: 
        // </tag> 
        // ===========================================================     
        @Override 
        public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        	// A non-numeric result makes parseInt throw; uploadImage's catch then turns that into
        	// a failed upload.
        	if( localName.equalsIgnoreCase("result") || qName.equalsIgnoreCase("result") ) {
        		m_errorCode = Integer.parseInt(m_tmpval);
        	} else if ( localName.equalsIgnoreCase("errMsg") || qName.equalsIgnoreCase("errMsg") ) {
        		m_errorMsg = m_tmpval;
        	}
        }
    };
	
	/**
	 * The screen only keeps the Cappuccino reference here; everything else is set up in Init or
	 * lazily while drawing.
	 */
	public Profile(Cappuccino seafood) {
		m_seafood = seafood;
	}
	
	/**
	 * Charges 3 gariby, writes the new shop name into userInfo and sends it with m_userMgr.update.
	 * The handler gets a Boolean in msg.obj. On success it calls encode, and an encode failure is
	 * rolled back without an alert. On server failure it shows an alert and rolls back. If
	 * spending fails, it steps back as if close was pressed and shows an alert.
	 */
	void updateAddress() {
		if( m_seafood.m_myShop.spendGariby(3) ) {
			m_spinner.showSpinner(m_seafood.m_res.getString(R.string.profile_04));
			// The old name must be kept before it is overwritten, because resetUpdate writes it
			// back when either the server or encode fails.
			final String tmpShopname = m_seafood.m_userMgr.m_userInfo.m_shopName;
			Handler handle = new Handler() {
				public void handleMessage(Message msg){
					m_spinner.dismiss();
					m_nStatus = STATUS_PROFILE;
					if( (Boolean)msg.obj ) {
						if( m_seafood.m_userMgr.encode(m_seafood.m_userMgr.getDirectoryPath()) ) {
							m_seafood.showAlert(m_seafood.m_res.getString(R.string.profile_01), m_showGreetingHandler);
						} else
							resetUpdate(tmpShopname);						
					} else {
						m_seafood.showAlert(m_seafood.m_res.getString(R.string.profile_02), m_showGreetingHandler);
						resetUpdate(tmpShopname);
					}
				}
			};
			// The name is set before update is called, so the update request carries the new name.
			m_seafood.m_userMgr.m_userInfo.m_shopName = m_shopname;
			m_seafood.m_userMgr.update(true, true, handle);
		} else {
			// This runs from the yes button, so the status is STATUS_CONFIRM_MOVING; close index 0
			// moves it back to STATUS_SELECT_MOVING before the alert.
			m_movingHandler.onButtonClicked(0);
			m_seafood.showAlert(m_seafood.m_res.getString(R.string.profile_03));
		}
	}
	
	/**
	 * Rolls back a failed move: restores the previous shop name and returns the 3 gariby spent in
	 * updateAddress.
	 */
	void resetUpdate(String shopname) {
		m_seafood.m_userMgr.m_userInfo.m_shopName = shopname;
		m_seafood.m_userMgr.addGariby(3);		
	}
	
	/**
	 * Uses a cached address when there is one and switches straight to the confirm screen.
	 * Otherwise it shows a spinner and asks UserManager on a background thread;
	 * onCompleteGetShopAddress dismisses the spinner and caches the answer.
	 */
	void getShopAddress(final String shopname) {
		m_shopname = shopname;
		// The contains test means any name that includes the default name's text uses the default
		// cache slot.
		if( shopname.contains(DEFAULT_SHOPNAME) && m_defaultAddress != null ) {
			m_shopname = m_defaultAddress;
			m_nStatus = STATUS_CONFIRM_MOVING;
		} else if( !shopname.contains(DEFAULT_SHOPNAME) && m_shopAddress != null ) {
			m_shopname = m_shopAddress;
			m_nStatus = STATUS_CONFIRM_MOVING;
		} else {
			m_spinner.showSpinner(m_seafood.m_res.getString(R.string.login_01));
			Thread task = new Thread() {
				public void run() {
					m_seafood.m_userMgr.getShopAddress(shopname);
				}
			};
			task.start();
		}
	}
	
	/**
	 * Switches to the UI thread before touching the spinner and state. On error code 0 it appends
	 * the shop number text to m_shopname. For example, a chosen name "A" becomes "A " followed by
	 * the string formatted with shopNumber. The result is cached by the same contains rule
	 * getShopAddress uses, and the status moves to confirm. On a non-zero code it shows
	 * UserManager's error message instead.
	 */
	public void onCompleteGetShopAddress(final int shopNumber) {
		m_seafood.runOnUiThread(new Runnable() {
			public void run() {
				m_spinner.dismiss();
				if( m_seafood.m_userMgr.m_errorCode == 0 ) {
					m_shopname += " " + m_seafood.m_res.getString(R.string.userManager_03, shopNumber);
					if( m_shopname.contains(DEFAULT_SHOPNAME) )
						m_defaultAddress = m_shopname;
					else
						m_shopAddress = m_shopname;
					m_nStatus = STATUS_CONFIRM_MOVING;
				} else
					m_seafood.showAlert(m_seafood.m_userMgr.m_errorMsg);
			}
		});

	}
			
	/**
	 * Rebuilds m_qtListPhoto with the same geometry as InitPhotoList, but slot 0 shows no face.
	 * For non-Facebook accounts slot i shows FACE i. For Facebook accounts slot 1 shows the
	 * account picture and slot i of 2 or more shows FACE i-1.
	 */
	void initMoving() {
		int dx = (Cappuccino.SCREEN_WIDTH - 641) / 2;
		int dy = (Cappuccino.SCREEN_HEIGHT - 253 ) / 2;
		
		m_qtListPhoto = null;
		m_pictureId = m_seafood.m_userMgr.m_userInfo.m_pictureId;

		if(m_qtListPhoto == null) {
			m_qtListPhoto = new QtList(m_seafood, m_seafood.m_resource);
			m_qtListPhoto.m_fadeOut = m_seafood.m_sprite.getImage(m_seafood.m_resource, "00COM_COM_PAGE03");
			m_qtListPhoto.setLayout(dx + 56, dy + 46, 536, 168, 125, 125, 9);			
			m_qtListPhoto.showPage(true);
			Bitmap bitmap;
			QtButton qtBtn;

			int nCnt = MAX_CNT;
			// One extra slot for Facebook accounts, which shifts every built-in face up by one.
			if( m_seafood.m_userMgr.m_nAccountLevel == UserManager.ACCOUNT_LEVEL_FACEBOOK )
				nCnt++;
			for(int i=0; i<nCnt; i++) {
				List<QtItem> itemList = new ArrayList<QtItem>();
				qtBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), "00COM_COM_PROFILE_PICBT", BTN_SELECT_PHOTO_PICTURE + i, this);
				itemList.add(new QtItem(0, 7, qtBtn));	
				if( i >= 1 ) {
					if( nCnt == MAX_CNT ) {
						// Keeps the index at two digits: i = 5 gives "00COM_COM_PROFILE_FACE05",
						// and i = 12 gives "00COM_COM_PROFILE_FACE12".
						if( i < 10 )
							bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "00COM_COM_PROFILE_FACE0" + i);
						else
							bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "00COM_COM_PROFILE_FACE" + i);						
					} else {
						if( i == 1 )
							bitmap = m_seafood.m_userMgr.m_userInfo.m_picture;
						else {
							if( i < 11 )
								bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "00COM_COM_PROFILE_FACE0" + (i - 1));
							else
								bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "00COM_COM_PROFILE_FACE" + (i - 1));
						}
					}
					// Centres the face inside an 80-pixel box that starts 29 pixels down; a
					// 60-pixel-high image gets y = (80 - 60) / 2 + 29 = 39.
					if( bitmap != null )
						itemList.add(new QtItem(22, (80 - bitmap.getHeight()) / 2 + 29, bitmap));
				}
				
				bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "00COM_COM_PROFILE_PICANGLE");
				itemList.add(new QtItem(16, 22, bitmap));	
			
				m_qtListPhoto.add(itemList);
			}
		}
	}
	
	/**
	 * Builds the picture chooser list. Slot 0 opens the gallery and shows FACE00 and a caption.
	 * Slot 1 shows the uploaded photo when the user has one loaded. Without Facebook, slot i of 2
	 * or more shows FACE i-1. With Facebook, slot 2 shows the account picture and slot i of 3 or
	 * more shows FACE i-2. This layout matches the id mapping in onButtonSelectPhotoClicked and
	 * drawProfile: for example, non-Facebook slot 2 and Facebook slot 3 both become pictureId 2,
	 * which drawProfile draws as FACE01.
	 */
	void InitPhotoList() {
		int dx = (Cappuccino.SCREEN_WIDTH - 641) / 2;
		int dy = (Cappuccino.SCREEN_HEIGHT - 253 ) / 2;
		
		m_qtListPhoto = null;
		m_pictureId = m_seafood.m_userMgr.m_userInfo.m_pictureId;

		if(m_qtListPhoto == null) {
			m_qtListPhoto = new QtList(m_seafood, m_seafood.m_resource);
			m_qtListPhoto.m_fadeOut = m_seafood.m_sprite.getImage(m_seafood.m_resource, "00COM_COM_PAGE03");
			m_qtListPhoto.setLayout(dx + 56, dy + 46, 536, 168, 125, 125, 9);			
			m_qtListPhoto.showPage(true);
			Bitmap bitmap;
			QtButton qtBtn;

			// The Facebook check must agree with the one in onButtonSelectPhotoClicked, or taps
			// would map to the wrong picture id.
			int nCnt = MAX_CNT;
			if( m_seafood.m_userMgr.m_nAccountLevel == UserManager.ACCOUNT_LEVEL_FACEBOOK )
				nCnt++;
			for(int i=0; i<nCnt; i++) {
				List<QtItem> itemList = new ArrayList<QtItem>();
				qtBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), "00COM_COM_PROFILE_PICBT", BTN_SELECT_PHOTO_PICTURE + i, this);
				itemList.add(new QtItem(0, 7, qtBtn));	
				if( i == 0 ) {
					bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "00COM_COM_PROFILE_FACE00");
					itemList.add(new QtItem(22, (80 - bitmap.getHeight()) / 2 + 29, bitmap));
				} else if( i == 1 ) {
					// Slot 1 keeps its button and corner overlay but has no image until a photo
					// exists; the upload task later replaces this slot.
					if( m_seafood.m_userMgr.m_userInfo.m_bPhoto ) {
						if( m_seafood.m_userMgr.m_userInfo.m_photo != null ) {
							ProfileInfo profileInfo = new ProfileInfo(m_seafood, m_seafood.m_userMgr.m_userInfo.m_photo);
							itemList.add(new QtItem(22, 29, profileInfo));
						}
					}
				} else {
					if( nCnt == MAX_CNT ) {
						// i = 2 gives FACE01 and i = 11 gives FACE10, so i < 11 is exactly the
						// range where i - 1 needs a leading zero.
						if( i < 11 )
							bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "00COM_COM_PROFILE_FACE0" + (i - 1));
						else
							bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "00COM_COM_PROFILE_FACE" + (i - 1));
						if( bitmap != null )
							itemList.add(new QtItem(22, (80 - bitmap.getHeight()) / 2 + 29, bitmap));
					} else {
						if( i == 2 ) {
							ProfileInfo profileInfo = new ProfileInfo(m_seafood, m_seafood.m_userMgr.m_userInfo.m_picture);
							itemList.add(new QtItem(22, 29, profileInfo));
						} else {
							// Same zero padding shifted by one more slot for the Facebook picture:
							// i = 3 gives FACE01 and i = 12 gives FACE10.
							if( i < 12 )
								bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "00COM_COM_PROFILE_FACE0" + (i - 2));
							else
								bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "00COM_COM_PROFILE_FACE" + (i - 2));
							itemList.add(new QtItem(22, 29, bitmap));
						}
					}
				}
				
				bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "00COM_COM_PROFILE_PICANGLE");
				itemList.add(new QtItem(16, 22, bitmap));
				
				// Only the gallery slot gets the extra caption image.
				if( i == 0 ) {
					bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "00COM_COM_PHOTO_TXT");
					itemList.add(new QtItem(15, 105, bitmap));					
				}
			
				m_qtListPhoto.add(itemList);
			}
		}
	}
	
	/**
	 * Advances the open or close animation one frame over the full screen. When the ratio reaches
	 * 0, an opening popup switches to STATUS_PROFILE and a closing one calls Exit.
	 */
	void drawPopupAnimate() {
		boolean bOpen = (m_nStatus == STATUS_POPUP_OPEN)?true:false;

		if( m_popupMgr == null )
			m_popupMgr = PopupManager.getInstance(m_seafood, m_seafood.m_resource);
		Rect rc = new Rect(0, 0, Cappuccino.SCREEN_WIDTH, Cappuccino.SCREEN_HEIGHT);
		Bitmap bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_HIRE_BACK02");
		m_popupRatio = m_popupMgr.drawPopupAnimate(bitmap, m_popupRatio, bOpen, PopupManager.POP_FROM_CENTER, rc, m_seafood.m_canvas, 5.f );
		if( m_popupRatio == 0 ) {
			if( bOpen ) 
				m_nStatus = STATUS_PROFILE;
			else {
				Exit();
			}
		}
	}
	
	/**
	 * Releases the profile sprite and drops the three profile buttons so the next drawProfile
	 * recreates them. It also frees every image index from the DATABACK entry to the TXT entry
	 * inclusive, which assumes those images have consecutive indices in m_imagemap. Finally it
	 * clears m_myShop.m_bProfile.
	 */
	boolean Exit() {
		m_seafood.m_sprite.DeleteSprite(m_seafood.m_resource, m_profileSpr);
		m_profileSpr = null;
		m_profileCloseBtn = null;
		m_profileChangeBtn = null;
		m_profileMoveBtn = null;
		
		int i1 = m_seafood.m_resource.m_imagemap.get("00COM_COM_PROFILE_DATABACK");
		int i2 = m_seafood.m_resource.m_imagemap.get("00COM_COM_PROFILE_TXT");
		for(int i=i1; i<=i2; i++)
			m_seafood.m_sprite.FreeImage(m_seafood.m_resource, i);
		m_seafood.m_myShop.m_bProfile = false;
		return true;
	}
	
	boolean handleChoosePhotoFrom(MotionEvent event) {
		// The chain of || stops at the first button that takes the touch, so at most one button
		// acts on each event.
		return m_choosePhotoCloseBtn.checkTouchEvent(event) || m_takePhotoBtn.checkTouchEvent(event) || m_photoAlbumBtn.checkTouchEvent(event);
	}
	
	boolean handleProfileTouchEvent(MotionEvent event) {
		// The move button is created last in drawProfile, so it is checked only once it exists.
		return m_profileCloseBtn.checkTouchEvent(event) || m_profileChangeBtn.checkTouchEvent(event) || (m_profileMoveBtn != null && m_profileMoveBtn.checkTouchEvent(event) );
	}
	
	boolean handleSelectPhotoTouchEvent(MotionEvent event) {
		return m_selectPhotoCloseBtn.checkTouchEvent(event) || m_qtListPhoto.checkTouchEvent(event);
	}

	/**
	 * Only the album id acts: it opens the system image picker with request code PICK_FROM_PHOTO;
	 * every id returns false.
	 */
	public boolean onButtonChoosePhotoFromClicked(int nBtnId) {
		switch(nBtnId) {
		case BTN_PHOTO_ALBUM:
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			m_seafood.startActivityForResult(Intent.createChooser(intent, "Select Photo"), PICK_FROM_PHOTO);
			break;
		}
		return false;
	}

	/**
	 * Hides the greeting EditText first so the native view does not cover the popups that follow;
	 * the close and select-photo paths show it again later. Close saves the typed greeting into
	 * userInfo, sets m_nGreeting to 1 and starts the close animation from ratio 0. Unknown ids
	 * return false.
	 */
	public boolean onButtonProfileClicked(int nBtnId) {
		boolean bRet = true;
		
		m_editGreeting.setVisibility(View.INVISIBLE);
		
		switch(nBtnId) {
		case BTN_PROFILE_CLOSE:	//close
			m_popupRatio = 0;
			m_nStatus = STATUS_POPUP_CLOSE;
			m_seafood.m_userMgr.m_nGreeting = 1;
			m_seafood.m_userMgr.m_userInfo.m_greeting = m_editGreeting.getText().toString();
			break;
		case BTN_PROFILE_CHANGE: //select photo
			InitPhotoList();
			m_nStatus = STATUS_SELECT_PHOTO;
			break;
		case BTN_PROFILE_MOVE:
			getShopname();
			break;
		default:
			bRet = false;
			break;
		}
		
		return bRet;
	}

	/**
	 * Close sends an update only if the picture id changed since the list was built. Slot 0 opens
	 * the gallery and leaves the list open. Any other slot sets pictureId and returns to the
	 * profile. Ids from 1 to 99 that are not close return false.
	 */
	public boolean onButtonSelectPhotoClicked(int nBtnId) {
		boolean bRet = true;
		
		switch(nBtnId) {
		case BTN_SELECT_PHOTO_CLOSE:
			if( m_pictureId != m_seafood.m_userMgr.m_userInfo.m_pictureId )
				m_seafood.m_userMgr.update(true, true);
			m_editGreeting.setVisibility(View.VISIBLE);
			m_nStatus = STATUS_PROFILE;
			break;
		default:
			if( nBtnId >= BTN_SELECT_PHOTO_PICTURE ) {
				nBtnId -= BTN_SELECT_PHOTO_PICTURE;
				int nTmp = nBtnId;
				if( nTmp == 0 ) {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					m_seafood.startActivityForResult(Intent.createChooser(intent, "Select Photo"), PICK_FROM_PHOTO);					 
				} else {
					// Facebook: slot 1 gives id 0 (photo), slot 2 gives id 1 (account picture) and
					// slot n gives n - 1. Otherwise slot 1 gives id 0 and slot n keeps id n,
					// because there is no account-picture slot.
					if( m_seafood.m_userMgr.m_nAccountLevel == UserManager.ACCOUNT_LEVEL_FACEBOOK )
						m_seafood.m_userMgr.m_userInfo.m_pictureId = nTmp - 1;
					else {
						if( nTmp == 1 )
							m_seafood.m_userMgr.m_userInfo.m_pictureId = 0;
						else						
							m_seafood.m_userMgr.m_userInfo.m_pictureId = nTmp;
					}
					m_editGreeting.setVisibility(View.VISIBLE);
					m_nStatus = STATUS_PROFILE;
				}
			} else
				bRet = false;
			break;			
		}
		return bRet;
	}

	/**
	 * Plays the click sound for every button, then hands the id to the handler for the current
	 * status; in any other status the id is ignored and false is returned.
	 */
	@Override
	public boolean onButtonClicked(int nBtnId) {
		boolean bRet = false;

        m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);

		switch(m_nStatus) {
		case STATUS_SELECT_PHOTO:
			bRet = onButtonSelectPhotoClicked(nBtnId);
			break;
		case STATUS_PROFILE:
			bRet = onButtonProfileClicked(nBtnId);
			break;			
		}
		
		return bRet;
	}
	
	/**
	 * Requests the Facebook picture and the uploaded photo when they apply, enters
	 * STATUS_POPUP_OPEN and places the greeting EditText over the popup. Returns false in every
	 * case.
	 */
	@Override
	public boolean Init() {
		if( m_seafood.m_userMgr.m_nAccountLevel == UserManager.ACCOUNT_LEVEL_FACEBOOK )
			m_seafood.m_userMgr.m_userInfo.getPicture(1);
		if( m_seafood.m_userMgr.m_userInfo.m_bPhoto )
			m_seafood.m_userMgr.m_userInfo.getPhoto();
		
		m_nStatus = STATUS_POPUP_OPEN;
		m_spinner = MiveVoSpinner.getInstance(m_seafood);
		m_numMgr = NumberManager.getInstance(m_seafood, m_seafood.m_resource);

		DEFAULT_SHOPNAME = m_seafood.m_res.getString(R.string.app_name);
		m_editGreeting = null;
		
		if( m_editGreeting == null )
			m_editGreeting = (EditText)m_seafood.findViewById(R.id.editGreeting);
		// Clears any greeting left from an earlier opening; a saved greeting is restored below
		// only when it is non-empty.
		m_editGreeting.setText(null);

		// Offsets that centre the 800x480 design area on the screen; with SCREEN_WIDTH 960, dx =
		// (960 - 800) / 2 = 80.
		int dx = (Cappuccino.SCREEN_WIDTH - 800) / 2;
		int dy = (Cappuccino.SCREEN_HEIGHT - 480) / 2;

		m_editGreeting.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams		lp;
		lp = new RelativeLayout.LayoutParams(
			(int)(260*Cappuccino.VIEWPORT_RATIO_X),
			(int)(140*Cappuccino.VIEWPORT_RATIO_Y)
		);
		// Converts design coordinates to view pixels with the viewport ratios. OFFSET_Y is added
		// after scaling, so it is already in view pixels.
		lp.leftMargin = (int)((dx + 420) * Cappuccino.VIEWPORT_RATIO_X);
		lp.topMargin = (int)((dy + 150) * Cappuccino.VIEWPORT_RATIO_Y) + Cappuccino.OFFSET_Y;
		m_editGreeting.setLayoutParams(lp);
		m_editGreeting.setTextColor(Color.rgb(77, 76, 73));
		m_editGreeting.setHint(m_seafood.getString(R.string.profile_10));
		m_editGreeting.setBackgroundColor(Color.TRANSPARENT);
		m_editGreeting.setEnabled(true);
		if( m_seafood.m_userMgr.m_userInfo.m_greeting != null && !m_seafood.m_userMgr.m_userInfo.m_greeting.equals("") )
			m_editGreeting.setText(m_seafood.m_userMgr.m_userInfo.m_greeting);
		return false;
	}

	@Override
	public boolean ProcessGame() {
		return false;
	}

	/**
	 * In the sub-states the profile is drawn first and then dimmed, so the overlay popup stands
	 * out. In STATUS_PROFILE the dim goes under the profile instead. Returns true for every
	 * status.
	 */
	@Override
	public boolean UpdateGame() {
		switch(m_nStatus) {
		case STATUS_POPUP_OPEN:
		case STATUS_POPUP_CLOSE:
			drawPopupAnimate();
			break;
		case STATUS_PROFILE:
			m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
			drawProfile();			
			break;
		case STATUS_SELECT_PHOTO:
			drawProfile();
			m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
			drawSelectPhoto();
			break;
		case STATUS_SELECT_MOVING:
			drawProfile();
			m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
			drawSelectMoving();
			break;
		case STATUS_CONFIRM_MOVING:
			drawProfile();
			m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
			drawConfirmMoving();
			break;
		}
		return true;
	}
	
	/**
	 * Goes straight to shop selection when m_shopname still holds a non-default name from an
	 * earlier attempt. Otherwise it asks UserManager, and onCompleteGetShopname dismisses the
	 * spinner.
	 */
	private void getShopname() {
		if( m_shopname != null && !m_shopname.equals(DEFAULT_SHOPNAME) )
			m_nStatus = STATUS_SELECT_MOVING;
		else {
			m_spinner.showSpinner(m_seafood.m_res.getString(R.string.login_02));
			m_seafood.m_userMgr.getShopname(1);
		}
	}
	
	/**
	 * If the answer equals the default name there is no other shop to offer, so only an alert is
	 * shown. Otherwise initMoving rebuilds m_qtListPhoto and the select screen opens with the
	 * returned name.
	 */
	public void onCompleteGetShopname(String shopname) {
		m_spinner.dismiss();
		if( shopname.equals(DEFAULT_SHOPNAME) )
			m_seafood.showAlert(m_seafood.m_res.getString(R.string.profile_05));
		else {
			initMoving();
			m_localShopname = shopname;
			m_nStatus = STATUS_SELECT_MOVING;
		}
	}
	
	/**
	 * Draws the profile page each frame, creating the sprite and buttons on first use after Init
	 * or Exit.
	 */
	void drawProfile() {
		int dx = (Cappuccino.SCREEN_WIDTH - 800) / 2;
		int dy = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
		if( m_profileSpr == null )
			m_profileSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "00COM_00COM_OPTION_04PROFILE" ,0 ,0);
		m_seafood.m_sprite.drawCharHireBack02();
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_profileSpr, 1, dx, dy, 0);
		m_numMgr.drawNumber(17, dx + 168, dy + 105, m_seafood.m_userMgr.m_userInfo.m_likeCnt, m_seafood.m_canvas);
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "01MD_MD_TOP_LVEXP00", dx + 62, dy + 150, 0);
		String gradeStr = m_seafood.m_util.getGradeStr(m_seafood.m_userMgr.m_floor, m_seafood.m_userMgr.m_userInfo.m_specialPoint);
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, gradeStr, dx + 66, dy + 149, 0);
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "01MD_MD_TOP_LVEXP01", dx + 109, dy + 160, 0);
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "01MD_MD_TOP_LVEXP02", dx + 128, dy + 185,
			m_seafood.m_userMgr.getExpWidth(m_seafood.m_userMgr.m_userInfo.getLevel(), m_seafood.m_userMgr.m_userInfo.getExp(), 120), 29, 0, 0, m_seafood.m_canvas);
		// At level 60 or above the MAX label replaces the XP number.
		if( m_seafood.m_userMgr.m_userInfo.getLevel() >= 60 )
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "00COM_COM_W_MAX", dx + 212, dy + 193, 0);
		else {
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "00COM_COM_W_XP", dx + 225, dy + 193, 0);
			m_numMgr.drawNumber(17, dx + 214, dy + 193, m_seafood.m_userMgr.m_userInfo.getExp(), m_seafood.m_canvas);
		}
		m_numMgr.drawNumber(33, dx + 233, dy + 163, m_seafood.m_userMgr.m_userInfo.getLevel(), m_seafood.m_canvas, 2);

		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "01MD_MD_SL_BACK", dx + 87, dy + 220, 0);
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "01MD_MD_SL_PRO", dx + 126, dy + 253,
			m_seafood.m_userMgr.getSocialExpWidth(m_seafood.m_userMgr.getSocialLevel(), m_seafood.m_userMgr.getSocialExp(), 125), 19, 0, 0, m_seafood.m_canvas);				
		m_numMgr.drawNumber(17, dx + 236, dy + 234, m_seafood.m_userMgr.getSocialLevel(), m_seafood.m_canvas);
		if(m_profileCloseBtn == null)
			m_profileCloseBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx + 713, dy + 17), "01MD_MD_00X", BTN_PROFILE_CLOSE, this);
		m_profileCloseBtn.draw();
		if(m_profileChangeBtn == null)
			m_profileChangeBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx + 267, dy + 154),
				"00COM_COM_PROFILE_PICBT", BTN_PROFILE_CHANGE, this);
		m_profileChangeBtn.draw();
		UserInfo userInfo = m_seafood.m_userMgr.m_userInfo;
		Rect src;
		Rect dst;
		// Id 0 draws the uploaded photo and id 1 the account picture, each scaled into an 80x80
		// box; nothing is drawn while that bitmap is null. Any other id draws a built-in face at
		// index id - 1, zero-padded below 11: id 5 draws FACE04 and id 12 draws FACE11.
		if( userInfo.m_pictureId == 0 ) {
			if( userInfo.m_photo != null ) {
				src = new Rect(0, 0, userInfo.m_photo.getWidth(), userInfo.m_photo.getHeight());
				dst = new Rect(dx + 289, dy + 176, dx + 289 + 80, dy + 176 + 80);
				m_seafood.m_canvas.drawBitmap(userInfo.m_photo, src, dst, 255);
			} 
		} else if( userInfo.m_pictureId == 1 ) {
			if( userInfo.m_picture != null ) {
				src = new Rect(0, 0, userInfo.m_picture.getWidth(), userInfo.m_picture.getHeight());
				dst = new Rect(dx + 289, dy + 176, dx + 289 + 80, dy + 176 + 80);
				m_seafood.m_canvas.drawBitmap(userInfo.m_picture, src, dst, 255);							
			}
		} else {
			String resourceName;
			if( userInfo.m_pictureId < 11 )
				resourceName = "00COM_COM_PROFILE_FACE0" + (userInfo.m_pictureId - 1);
			else
				resourceName = "00COM_COM_PROFILE_FACE" + (userInfo.m_pictureId - 1);
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, resourceName, dx + 289, dy + 176);
		}
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_profileSpr, 3, dx + 200, dy, 0);
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_profileSpr, 4, dx + 200, dy, 0);
		// Only the exact values "male" and "female" get an icon.
		if( userInfo.m_gender != null ) {
			if( userInfo.m_gender.equals("male") )
				m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "05SOC_SOC_ICON_MAN", dx + 361, dy + 248);
			else if( userInfo.m_gender.equals("female") )
				m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "05SOC_SOC_ICON_WOMAN", dx + 361, dy + 248);
		}

		// Sets text size, colour and alignment before each use because m_paint is shared with
		// other drawing code.
		m_seafood.m_paint.setTextSize(20f);
		m_seafood.m_paint.setColor(Color.rgb(117, 117, 117));
		m_seafood.m_paint.setTextAlign(Align.LEFT);
		m_seafood.m_graphics.drawText(userInfo.m_shopName, dx + 190, dy + 316, m_seafood.m_paint);
		m_seafood.m_graphics.drawText(userInfo.m_nickName, dx + 520, dy + 316, m_seafood.m_paint);
				
		if(m_profileMoveBtn == null)
			m_profileMoveBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx + 118, dy + 345), "00COM_COM_PROFILE_MOVE_RES", BTN_PROFILE_MOVE, this);
		m_profileMoveBtn.draw();
		// Centres the label 30 pixels right of the move button's middle and 45 pixels below its
		// top.
		m_seafood.m_graphics.drawBorderedString(dx + 118 + m_profileMoveBtn.getWidth() / 2 + 30, dy + 345 + 45, m_seafood.m_res.getString(R.string.profile_07),
			m_seafood.m_canvas, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0), 20, Align.CENTER);

		// Badge tiers by like count: 50 to 299 gives rank 0, 300 to 999 gives 1, and 1000 or more
		// gives 2. For example, 450 likes draws NICERANK01; below 50 no badge is drawn.
		if( userInfo.m_likeCnt >= 50 ) {
			int rank = 0;
			if( userInfo.m_likeCnt >= 1000 ) 
				rank = 2;
			else if( userInfo.m_likeCnt >= 300 )
				rank  =1;
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "05SOC_SOC_ICON_NICERANK0" + rank, dx + 135, dy + 287);
		}
	}
	
	/**
	 * Draws the shop choice popup. Its buttons report to m_movingHandler rather than this screen,
	 * so they bypass the status dispatch in onButtonClicked.
	 */
	void drawSelectMoving() {
		int dx = (Cappuccino.SCREEN_WIDTH - 800) / 2;
		int dy = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
		if( m_sprPolicy == null )
			m_sprPolicy = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "00COM_00COM_LOGIN_00CLAUSE", 0, 0);
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_sprPolicy, 1, dx, dy, 0);
		if( m_shopnameCloseBtn == null )
			m_shopnameCloseBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx + 620, dy + 53), "01MD_MD_00X", BTN_POLICY_CLOSE, m_movingHandler);
		if( m_shopname1Btn == null )
			m_shopname1Btn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx + 177, dy + 156), "00COM_COM_LOGIN_TXTBAR", BTN_SHOPNAME_1, m_movingHandler);
		if( m_shopname2Btn == null )
			m_shopname2Btn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx + 177, dy + 225), "00COM_COM_LOGIN_TXTBAR", BTN_SHOPNAME_2, m_movingHandler);

		m_seafood.m_paint.setTextSize(24f);
		m_seafood.m_paint.setColor(Color.rgb(117, 117, 117));
		m_seafood.m_paint.setTextAlign(Align.CENTER);
		m_seafood.m_paint.setFakeBoldText(true);
		m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.profile_06), Cappuccino.SCREEN_WIDTH / 2, dy + 119, m_seafood.m_paint);
		
		m_shopnameCloseBtn.draw();
		m_shopname1Btn.draw(m_seafood.m_res.getString(R.string.login_05, m_localShopname));
		m_shopname2Btn.draw(m_seafood.m_res.getString(R.string.login_05, DEFAULT_SHOPNAME));
		m_seafood.m_graphics.drawBorderedString(Cappuccino.SCREEN_WIDTH / 2, dy + 340,
			m_seafood.m_res.getString(R.string.login_06), m_seafood.m_canvas, Color.rgb(157, 100, 63), Color.rgb(255, 255, 255), 20, Align.CENTER);
		m_seafood.m_graphics.drawBorderedString(Cappuccino.SCREEN_WIDTH / 2, dy + 370,
			m_seafood.m_res.getString(R.string.login_07), m_seafood.m_canvas, Color.rgb(157, 100, 63), Color.rgb(255, 255, 255), 20, Align.CENTER);
	}
	
	/**
	 * Draws the confirm screen with the chosen address and nickname. It reuses the close button
	 * made in drawSelectMoving, which has always been drawn before this state is reached, because
	 * getShopAddress is only started from those buttons.
	 */
	void drawConfirmMoving() {
		int dx = (Cappuccino.SCREEN_WIDTH - 800) / 2;
		int dy = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
		
		if( m_confirmMoveBtn == null )
			m_confirmMoveBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx + 320, dy + 308),
					"00COM_COM_POPUP_OBACK", BTN_CONFIRM_MOVE, m_movingHandler);
		if( m_sprConfirm == null )
			m_sprConfirm = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "00COM_00COM_MOVE", 0, 0);
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_sprConfirm, 0, dx, dy, 0, m_seafood.m_canvas);
		m_shopnameCloseBtn.draw();
		m_confirmMoveBtn.draw();
		// The 3 shown on the button matches the amount updateAddress spends.
		m_seafood.m_sprite.drawGaribyBtnData(m_seafood.m_res.getString(R.string.profile_07), 3, m_confirmMoveBtn);
		m_seafood.m_graphics.drawBorderedString(Cappuccino.SCREEN_WIDTH / 2 + 80, dy + 200, m_shopname,
				m_seafood.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 24, Align.CENTER);
		m_seafood.m_graphics.drawBorderedString(Cappuccino.SCREEN_WIDTH / 2 + 80, dy + 265, m_seafood.m_userMgr.m_userInfo.m_nickName,
				m_seafood.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 24, Align.CENTER);
		m_seafood.m_paint.setTextSize(24f);
		m_seafood.m_paint.setColor(Color.rgb(117, 117, 117));
		m_seafood.m_paint.setTextAlign(Align.CENTER);
		m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.profile_08), Cappuccino.SCREEN_WIDTH / 2, dy + 119, m_seafood.m_paint);
	}
	
	/**
	 * Draws the camera/album chooser popup and creates its three buttons on first use, wired to
	 * this screen.
	 */
	void drawChoosePhotoFrom() {
		int dx = (Cappuccino.SCREEN_WIDTH - 409) / 2;
		int dy = (Cappuccino.SCREEN_HEIGHT - 253 ) / 2;
		
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "00COM_COM_POPUP_BACK02", dx, dy);
		if(m_choosePhotoCloseBtn == null)
			m_choosePhotoCloseBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx + 409 - 58, dy - 8),
					"01MD_MD_00X", BTN_CHOOSE_PHOTO_FROM_CLOSE, this);
		m_choosePhotoCloseBtn.draw();

		if(m_takePhotoBtn == null)
			m_takePhotoBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx + 79, dy + 78),
					"00COM_COM_PROFILE_PICBT03", BTN_TAKE_PHOTO, this);
		m_takePhotoBtn.draw();

		if(m_photoAlbumBtn == null)
			m_photoAlbumBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx + 223, dy + 78),
					"00COM_COM_PROFILE_PICBT04", BTN_PHOTO_ALBUM, this);
		m_photoAlbumBtn.draw();
	}
	
	/**
	 * Draws the picture chooser; m_qtListPhoto must have been built by InitPhotoList first.
	 */
	void drawSelectPhoto() {
		int dx = (Cappuccino.SCREEN_WIDTH - 641) / 2;
		int dy = (Cappuccino.SCREEN_HEIGHT - 253 ) / 2;
		
		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "00COM_COM_PROFILE_PICBACK", dx, dy);
		if(m_selectPhotoCloseBtn == null)
			m_selectPhotoCloseBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx + 594, dy - 19), "01MD_MD_00X", BTN_SELECT_PHOTO_CLOSE, this);
		m_selectPhotoCloseBtn.draw();
		m_qtListPhoto.draw(m_seafood.m_canvas);
	}

	/**
	 * In the two moving states the buttons act through m_movingHandler, and the empty branches
	 * only stop the chain at the first button that takes the touch. For those states the method
	 * returns false.
	 */
	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		boolean bRet = false;
		
		switch(m_nStatus)
		{
		case STATUS_PROFILE:
			bRet = handleProfileTouchEvent(event);
			break;
		case STATUS_SELECT_PHOTO:
			bRet = handleSelectPhotoTouchEvent(event);
			break;
		case STATUS_SELECT_MOVING:
			if( m_shopnameCloseBtn != null && m_shopnameCloseBtn.checkTouchEvent(event) )
				;
			else if( m_shopname1Btn != null && m_shopname1Btn.checkTouchEvent(event) )
				;
			else if( m_shopname2Btn != null && m_shopname2Btn.checkTouchEvent(event) ) 
				;
			else
				;
			break;		
		case STATUS_CONFIRM_MOVING:
			if( m_shopnameCloseBtn != null && m_shopnameCloseBtn.checkTouchEvent(event) )
				;
			else if( m_confirmMoveBtn != null && m_confirmMoveBtn.checkTouchEvent(event) )
				;
			else
				;
			break;
		}

		return bRet;
	}
	
	/**
	 * Waits one second on a background thread and then starts the crop; an interrupt skips the
	 * crop.
	 */
	public void pickFromCamera() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					sleep(1000);
					doCrop();
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	
	/**
	 * A cancelled pick gives null data, in which case nothing happens.
	 */
	public void pickFromPhoto(Intent data) {
        if(data != null) {
        	m_imageCaptureUri = data.getData();
        	doCrop();
        }
    }
    
    /**
     * Reads the cropped image from the FileProvider URI set in doCrop and uploads it off the UI
     * thread. Read failures are only logged. The status returns to the picture list either way.
     */
    public void cropFromCamera(Intent data) {
		try {
			android.graphics.Bitmap profileBitmap = MediaStore.Images.Media.getBitmap(m_seafood.getContentResolver(), m_imageCaptureUri);	
			uploadImageTask task = new uploadImageTask();
			task.execute(new android.graphics.Bitmap[]{profileBitmap});
		} catch(Exception e) {
			e.printStackTrace();
		}
		m_nStatus = STATUS_SELECT_PHOTO;
    }
    
    String imageFileName;
    /**
     * Always returns the same path, profile.jpg in a mivevo folder on external storage, deleting
     * any old copy first. It records the path in imageFileName so the upload task can delete the
     * file afterwards.
     */
    private File createImageFile() throws IOException {
        File storageDir = new File(Environment.getExternalStorageDirectory() + "/mivevo/");
        if( !storageDir.exists() )
        	storageDir.mkdirs();
        File image = new File(storageDir, "profile.jpg");

        imageFileName = image.getPath();
        if( image.exists() )
        	image.delete();
        return image;
    }
    
    /**
     * Finds activities that handle the camera crop action; if there are none it returns without
     * any message. It uses the first match explicitly and grants it read and write access to both
     * the source URI and the output URI.
     */
    private void doCrop() {
    	m_seafood.grantUriPermission("com.android.camera", m_imageCaptureUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
    			Intent.FLAG_GRANT_READ_URI_PERMISSION);
		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(m_imageCaptureUri, "image/*");
		
		List<ResolveInfo> list = m_seafood.getPackageManager().queryIntentActivities(intent, 0);
		int size = list.size();
		if( size == 0 )
			return;
		else {
			m_seafood.grantUriPermission(list.get(0).activityInfo.packageName, m_imageCaptureUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// Asks for an 80x80 square crop written to EXTRA_OUTPUT instead of returned in the
			// result Intent; 80 matches the box drawProfile uses.
			intent.putExtra("outputX", 80);
			intent.putExtra("outputY", 80);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
	        File tempFile = null;
			try {
				tempFile = createImageFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
	    	// Swaps the source URI for the output file's URI; from here on m_imageCaptureUri names
	    	// the crop result.
	    	m_imageCaptureUri = FileProvider.getUriForFile(m_seafood, "com.mivevo.cappuccino.provider", tempFile);
	    	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    	intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, m_imageCaptureUri);
			// The copy is aimed at the first resolved activity by ComponentName, so no chooser is
			// shown.
			final Intent i = new Intent(intent);
			ResolveInfo res = list.get(0);
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			m_seafood.grantUriPermission(res.activityInfo.packageName, m_imageCaptureUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
	    			Intent.FLAG_GRANT_READ_URI_PERMISSION);			
			i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			m_seafood.startActivityForResult(i, CROP_FROM_CAMERA);
		}
    }
	
	/**
	 * Uploads the bitmap in the background. On success it posts a UI-thread update that stores the
	 * photo, selects picture id 0 and rebuilds the list. The temporary crop file is deleted
	 * whether or not the upload worked, and the result is shown as a toast.
	 */
	private class uploadImageTask extends AsyncTask<android.graphics.Bitmap, Void, Boolean> {
		@Override
		protected Boolean doInBackground(android.graphics.Bitmap... params) {
			boolean bOK = uploadImage(params[0]);
			if( bOK ) {
				final android.graphics.Bitmap photo = params[0];
				m_seafood.runOnUiThread(new Runnable() {
					public void run() {
						m_seafood.m_userMgr.m_userInfo.m_photo = new com.mivevo.graphics.Bitmap(photo);
						m_seafood.m_userMgr.m_userInfo.m_bPhoto = true;
						m_seafood.m_userMgr.m_userInfo.m_pictureId = 0;
						Bitmap tmp = m_seafood.m_userMgr.m_userInfo.m_photo;
						// Replaces slot 1 with a button for the new photo; the listener is the
						// Profile held by m_myShop, and InitPhotoList below rebuilds the whole
						// list from userInfo anyway.
						m_qtListPhoto.remove(1);
						List<QtItem> itemList = new ArrayList<QtItem>();
						QtButton qtBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0),
								"00COM_COM_PROFILE_PICBT", BTN_SELECT_PHOTO_PICTURE + 1, m_seafood.m_myShop.m_profile);
						itemList.add(new QtItem(0, 7, qtBtn));	
						itemList.add(new QtItem(22, (80 - tmp.getHeight()) / 2 + 29, tmp));
						tmp = m_seafood.m_sprite.getImage(m_seafood.m_resource, "00COM_COM_PROFILE_PICANGLE");
						itemList.add(new QtItem(16, 22, tmp));				
						m_qtListPhoto.add(1, itemList);
						m_seafood.m_userMgr.m_userInfo.m_bPhoto = true;
						m_seafood.m_userMgr.m_userInfo.m_pictureId = 0;
						InitPhotoList();
						// Reports the photo step to the mission tracker when one exists.
						if( m_seafood.m_mission != null )
							m_seafood.m_mission.checkCafeGuideComplete(6);
					}
				});
			}
			File tempFile = new File(imageFileName);
			if( tempFile.exists() )
				tempFile.delete();
			return bOK;
		}
		
		@Override
		protected void onProgressUpdate(Void... progress) {
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if( result )
				Toast.makeText(m_seafood, m_seafood.m_res.getString(R.string.profile_13), Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(m_seafood, m_seafood.m_res.getString(R.string.profile_14), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns false for a recycled bitmap. Otherwise it encodes the bitmap as PNG and posts it
	 * with the user id as multipart to the upload URL, choosing index 0 for the "ko" language and
	 * index 1 for any other. A non-200 status or an exception gives false; a 200 is a success only
	 * if the parsed result code is 0.
	 */
	private boolean uploadImage(android.graphics.Bitmap bitmap) {
		if( bitmap.isRecycled() )
			return false;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, baos);
		byte[] imagedata = baos.toByteArray();
		HttpClient httpClient = new DefaultHttpClient();
		String url;
		if( m_seafood.m_lang.equals("ko") )
			url = Constants.UPLOAD_PHOTO_URL[0];
		else
			url = Constants.UPLOAD_PHOTO_URL[1];
		HttpPost post = new HttpPost(url);
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			entity.addPart("userid", new StringBody(String.valueOf(m_seafood.m_userMgr.m_userInfo.m_userId), "text/plain", Charset.forName("UTF-8")));
			entity.addPart("profile", new ByteArrayBody(imagedata, "profile"));
			post.setEntity(entity);
			HttpResponse response = httpClient.execute(post);
			if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
				Log.i(QtGame.TAG, "status code is " + response.getStatusLine().getStatusCode());
				return false;
			} else {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();  
				response.getEntity().writeTo(bos);
				String responseXml = bos.toString("utf-8");
				if( responseXml == null )
					return false;
				Log.i(QtGame.TAG, responseXml);
				// The response text is parsed through m_default_handler, which writes m_errorCode
				// and m_errorMsg on this Profile.
				InputStream input = new ByteArrayInputStream(responseXml.getBytes());
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				sp.parse(input, m_default_handler);
				input.close();
				if( m_errorCode == 0 )
					return true;
			}
		} catch(Exception e) {
			e.printStackTrace();
            Log.i(QtGame.TAG, e.getMessage());
		}
		return false;
	}

	public void onCompleteRequest(boolean bOK) {
	}
}
