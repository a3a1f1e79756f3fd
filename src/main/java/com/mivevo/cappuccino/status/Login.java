/*
 * Drives the game's login and sign-up screen. A registered user is logged in at once behind a
 * progress bar, while a new or restoring user goes through a terms screen, a shop-name choice and
 * a nickname entry before registering. m_nStatus selects what UpdateGame draws and which handler
 * onButtonClicked uses; the draw methods create their buttons lazily, and handleTouchEvent passes
 * touches to those buttons, which call back into onButtonClicked. Network calls run off the UI
 * thread in two AsyncTasks and a plain Thread, and their results are handled on the UI thread,
 * where they set m_nStatus or show alerts whose listeners pick the next step.
 */
package com.mivevo.cappuccino.status;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.Constants;
import com.mivevo.cappuccino.PopupManager;
import com.mivevo.cappuccino.R;
import com.mivevo.common.IQtButton;
import com.mivevo.common.IWebViewPopup;
import com.mivevo.common.QtButton;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;
import com.mivevo.network.MiveVoSpinner;
import com.mivevo.network.OpCode;

import java.io.UnsupportedEncodingException;

public class Login implements IGameScreen, IQtButton {

	/*** member variable ***/
	public boolean m_bRestore;
	/**
	 * Native input views for the nickname dialog, looked up once in Init and then reused; they are
	 * hidden before each alert and shown again when the user returns to the dialog.
	 */
	EditText m_editNickname;
	EditText m_editShopname;
	WebView m_webview;
	
	Cappuccino m_cappuccino;
	CSprite m_sprPolicy;
	CSprite m_sprPolicyDetail;
	CSprite m_sprRegister;
	QtButton m_nicknameOkBtn;
	QtButton m_nicknameCloseBtn;
	QtButton m_shopname1Btn;
	QtButton m_shopname2Btn;
	QtButton m_shopnameCloseBtn;
	QtButton m_policyConfirmBtn;
	QtButton m_policyCheckBtn;
	QtButton m_policyDetailBtn;
	QtButton m_policyDetailCloseBtn;
	QtButton m_policyCloseBtn;
	/**
	 * Obtained once from WebViewPopup.getInstance and kept, so later detail views reuse the same
	 * popup.
	 */
	WebViewPopup m_webviewPopup;
	
	/**
	 * Set true only when the login task succeeds; until then drawLogin holds the bar one step
	 * short of full.
	 */
	boolean m_bLogin;
	/**
	 * State of the terms checkbox. Init resets it to false, and the confirm button reacts to
	 * touches only while it is true.
	 */
	boolean m_bCheck;
	/**
	 * While true, UpdateGame and handleTouchEvent hand drawing and touches to the web view popup
	 * instead of the current state.
	 */
	boolean m_bWebViewPopup;
	Bitmap m_bmpLoginProgress01;
	Bitmap m_bmpLoginProgress02;
	/**
	 * Static, reassigned from the app_name string by every constructor call; shop names are
	 * compared against it to tell the default shop from a fetched one.
	 */
	public static String DEFAULT_SHOPNAME;
	
	/**
	 * Name delivered to onCompleteGetShopname; null until the first fetch, which makes getShopname
	 * ask the server.
	 */
	String m_shopname;
	/**
	 * These two cache the shop text for the default and the fetched choice, so picking the same
	 * choice again skips the network call; Init clears both and initGetNickname fills them.
	 */
	String m_defaultAddress;
	String m_shopAddress;
	MiveVoSpinner m_spinner;
	
	/**
	 * Holds one of the STATUS_ values and selects both drawing and button handling.
	 */
	int m_nStatus;
	/**
	 * One of the TYPE_ values, set before an alert so m_iPopupBtn knows what to do when it is
	 * dismissed.
	 */
	int m_nAlertType;
	/**
	 * m_dx and m_dy are the size of each edit box, and the offsets give the nickname box's
	 * top-left corner, all in 800x480 design pixels.
	 */
	int m_dx;
	int m_dy;
	int m_offset_x;
	int m_offset_y;
	/**
	 * Frame counter for the login bar, kept in the range 0 to MAX_LOGIN_CNT.
	 */
	int m_nProgress;
	
	/*** member variable (enum) ***/
	final int STATUS_POLICY =0;
	final int STATUS_SELECT_SHOPNAME =2;
	final int STATUS_GET_NICKNAME =3;
	final int STATUS_REGISTER =4;
	final int STATUS_LOGIN =5;
	final int STATUS_RESTORE =6;
	/**
	 * Button ids reuse small numbers on each screen (every close button is 0), so an id only has
	 * meaning together with m_nStatus; each matches the id passed to the QtButton constructor.
	 */
	final int BTN_POLICY_CLOSE = 0;
	final int BTN_POLICY_DETAIL = 1;
	final int BTN_POLICY_CHECK = 2;
	final int BTN_POLICY_CONFIRM = 3;
	final int BTN_SHOPNAME_CLOSE = 0;
	final int BTN_SHOPNAME_1 = 1;
	final int BTN_SHOPNAME_2 = 2;
	final int BTN_NICKNAME_CLOSE = 0;
	final int BTN_NICKNAME_OK = 1;
	/**
	 * Number of frames the login bar steps through before it is drawn full.
	 */
	int MAX_LOGIN_CNT = 20;
	/**
	 * Values for m_nAlertType.
	 */
	int TYPE_NONE = 0;
	int TYPE_GET_SHOPNAME_ERROR = 1;
	int TYPE_LOGIN_ERROR = 2;
	int TYPE_RECOVER_ERROR = 3;
	int TYPE_REGISTER_FAIL = 4;
	int TYPE_GET_SHOP_ADDRESS_ERROR = 5;
	
	public Login(Cappuccino cappuccino) {
		m_cappuccino = cappuccino;
		// The spinner is a shared instance, so dismissing it in one callback also hides any
		// spinner shown by another step.
		m_spinner = MiveVoSpinner.getInstance(m_cappuccino);
		DEFAULT_SHOPNAME = m_cappuccino.m_res.getString(R.string.app_name);
		
		// Design-space placement of the edit boxes; initGetNickname scales these by the viewport
		// ratios.
		m_offset_x = 339;
		m_offset_y = 229; 
		m_dx = 290;
		m_dy = 60;
	}
	
	@Override
	public boolean Init() {
		m_bCheck = false;
		// Views are looked up only on the first Init and kept across later calls.
		if(m_editNickname == null)
			m_editNickname = (EditText)m_cappuccino.findViewById(R.id.editNickname);
		
		if(m_editShopname == null)
			m_editShopname = (EditText)m_cappuccino.findViewById(R.id.editShopname);
		
		if(m_webview == null) {
			m_webview = (WebView)m_cappuccino.findViewById(R.id.webview);
		}
		
		// Cached shop texts are dropped on every entry so a new session fetches them again.
		m_defaultAddress = null;
		m_shopAddress = null;
		
		// A registered user skips every dialog and logs in at once on floor 0; a restore goes
		// straight to the nickname dialog; anyone else starts at the terms screen.
		if(m_cappuccino.m_userMgr.isRegistered()) {
			m_cappuccino.m_userMgr.m_floor = 0;
			login();
		}
		else if(m_bRestore) {
			initGetNickname();
		}
		else {
			m_nStatus = STATUS_POLICY;
		}
		
		// Forces drawPolicy to rebuild the confirm button with the sprite that matches m_bCheck,
		// which was reset to false above.
		m_policyConfirmBtn = null;
		m_cappuccino.m_nGameState = Cappuccino.GAME_STATUS.LOGIN;
		return true;
	}

	@Override
	public boolean ProcessGame() {
		return false;
	}

	@Override
	public boolean UpdateGame() {
		/*** Background ***/
		// draw title
		m_cappuccino.m_graphicsUtil.drawTitle();
		
		// An open web view popup covers every state, so the state's own dialog is not drawn
		// beneath it.
		if(m_bWebViewPopup && m_webviewPopup != null) {
			m_cappuccino.m_graphics.fillScreen(Color.BLACK, 70);
			m_webviewPopup.UpdateGame();
		}
		else {
			switch(m_nStatus) {
			// Each dialog state first dims the screen with a black fill at alpha 70; the login bar
			// is drawn without dimming.
			case STATUS_POLICY: 
				m_cappuccino.m_graphics.fillScreen(Color.BLACK, 70); // dark screen
				drawPolicy(); 
				break;
			case STATUS_LOGIN: drawLogin(); break; //Loading!!!!!
			case STATUS_SELECT_SHOPNAME: 
				m_cappuccino.m_graphics.fillScreen(Color.BLACK, 70); // dark screen
				drawSelectShopname(); 
				break;
			case STATUS_GET_NICKNAME:
			case STATUS_REGISTER:
				m_cappuccino.m_graphics.fillScreen(Color.BLACK, 70); // dark screen
				drawGetNickname();
				break;
			}
		}		
		return true;
	}
	
	
	/**
	 * Frees the title images and the register sprite. Nulling m_sprRegister lets drawGetNickname
	 * load the restore or register variant afresh, and clearing m_bRestore means the next entry
	 * defaults to the normal flow.
	 */
	void Exit() {
		 // free image
	    m_cappuccino.m_sprite.FreeImage(m_cappuccino.m_resource, "TITLE_TITLE");
	    m_cappuccino.m_sprite.FreeImage(m_cappuccino.m_resource, "TITLE_COPYRIGHT");
	    
	    // delete sprite
	    m_cappuccino.m_sprite .DeleteSprite(m_cappuccino.m_resource, m_sprRegister); 
	    m_sprRegister = null;
	    m_bRestore = false;
	}

	/**
	 * Resets m_bLogin and the bar so drawLogin starts from zero, then runs the login task off the
	 * UI thread; its onPostExecute chooses the next step.
	 */
	public void login() {
		m_nStatus = STATUS_LOGIN;
		m_bLogin = false;
		m_nProgress = 0;
		loginTask task = new loginTask();
		task.execute(new Void[]{null});
	}
	
	/**
	 * Uses a cached shop text when one exists for the chosen kind (default or fetched) and moves
	 * straight to the nickname dialog. Otherwise it shows a spinner and asks the user manager for
	 * the address on a new thread; onCompleteGetShopAddress handles the result.
	 */
	void getShopAddress(final String  shopname)
	{		
		if(shopname.contains(DEFAULT_SHOPNAME) && m_defaultAddress != null)
		{
			m_cappuccino.m_userMgr.m_userInfo.m_shopName = m_defaultAddress;
			initGetNickname();
		}
		else if(!shopname.contains(DEFAULT_SHOPNAME) && m_shopAddress != null)
		{
			m_cappuccino.m_userMgr.m_userInfo.m_shopName = m_shopAddress;
			initGetNickname();
		}
		else {
			m_spinner.showSpinner(m_cappuccino.m_res.getString(R.string.login_01));
					
			Thread task = new Thread() {
				public void run() {
					m_cappuccino.m_userMgr.getShopAddress(shopname);
				}
			};
			task.start();
		}
	}
	
	/**
	 * A fetched name other than the default goes straight to the selection screen; otherwise the
	 * user manager is asked for the name, and onCompleteGetShopname handles it.
	 */
	private void getShopname() {	
		if(m_shopname != null && !m_shopname.equals(DEFAULT_SHOPNAME)) {
			m_nStatus = STATUS_SELECT_SHOPNAME;
		}
		else {
			m_spinner.showSpinner(m_cappuccino.m_res.getString(R.string.login_02));
			
			m_cappuccino.m_userMgr.getShopname(0);
		}
	}

	/**
	 * m_shopname is set on the calling thread, but the spinner and the state change are posted to
	 * the UI thread. If only the default name came back there is nothing to choose, so the default
	 * address is fetched directly.
	 */
	public void onCompleteGetShopname(String shopname) {
		m_shopname = shopname;
		
		m_cappuccino.runOnUiThread( new Runnable() {
            public void run() {
            	m_spinner.dismiss();
            	
            	if(m_shopname.equals(DEFAULT_SHOPNAME)) {
            		getShopAddress(DEFAULT_SHOPNAME);
            	}
            	else
            		m_nStatus = STATUS_SELECT_SHOPNAME;
            }
        });
	}
	/**
	 * Sets the popup flag before Init so the next frame already draws the popup; both close and
	 * back callbacks clear it, which hands drawing and touches back to the terms screen.
	 */
	public void initPolicyDetail() {
		boolean bBackBtn;
		String urlStr;
		
		m_bWebViewPopup = true;
		
		if( m_webviewPopup == null ) {
			m_webviewPopup = WebViewPopup.getInstance(m_cappuccino);
		}
		
		m_webviewPopup.setType(0);
		
		bBackBtn = false;
		
		// The terms page is the first CONDITIONS_URL entry for Korean and the second for every
		// other language.
		if( m_cappuccino.m_lang.equals("ko") )
			urlStr = Constants.CONDITIONS_URL[0];
		else
			urlStr = Constants.CONDITIONS_URL[1];
		
		m_webviewPopup.Init(m_cappuccino.m_res.getString(R.string.help_07), urlStr, bBackBtn, new IWebViewPopup() {

			@Override
			public boolean onWebViewPopupClose() {
				m_bWebViewPopup = false;
				return true;
			} 

			@Override
			public boolean onWebViewPopupBack() {
				m_bWebViewPopup = false;
				return true;
			}

		});
	}
	

	/**
	 * Places both edit boxes over the nickname dialog. dx and dy centre the 800x480 design area,
	 * so on an 800-wide screen dx is 0 and the left margin is 339 times VIEWPORT_RATIO_X.
	 */
	void initGetNickname() {
		m_nStatus = STATUS_GET_NICKNAME;
		int dx = (Cappuccino.SCREEN_WIDTH-800)/2;
		int dy = (Cappuccino.SCREEN_HEIGHT-480)/2;
		
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int)(m_dx*Cappuccino.VIEWPORT_RATIO_X), (int)(m_dy*Cappuccino.VIEWPORT_RATIO_Y));
		
		// shopname box sits one row above the nickname box
	    param.leftMargin = (int) ((m_offset_x+dx)*Cappuccino.VIEWPORT_RATIO_X);
		// The shop box sits 60 design pixels above the nickname box, which equals m_dy, so the two
		// boxes touch without overlapping.
		param.topMargin = (int) ((m_offset_y+dy-60)*Cappuccino.VIEWPORT_RATIO_Y)+Cappuccino.OFFSET_Y;
		
		m_editShopname.setLayoutParams(param);
		m_editShopname.setText(m_cappuccino.m_userMgr.m_userInfo.m_shopName);
		
		// In a restore the shop box keeps its layout and text but is not made visible here, and
		// the address caches are left unchanged.
		if(m_bRestore == false) {
			m_editShopname.setVisibility(View.VISIBLE);
			
			// The current shop text is cached under the kind it belongs to, which lets
			// getShopAddress skip the fetch when the user comes back and picks the same option.
			if (m_cappuccino.m_userMgr.m_userInfo.m_shopName.contains(DEFAULT_SHOPNAME))
				m_defaultAddress = m_cappuccino.m_userMgr.m_userInfo.m_shopName;
			else
				m_shopAddress = m_cappuccino.m_userMgr.m_userInfo.m_shopName;
		}
		
		m_editShopname.setTextColor(Color.rgb(67, 42, 26));
		m_editShopname.setBackgroundColor(Color.TRANSPARENT);
		
		
		m_editNickname.setVisibility(View.VISIBLE);
			
		param = new RelativeLayout.LayoutParams((int) (m_dx*Cappuccino.VIEWPORT_RATIO_X), (int) (m_dy*Cappuccino.VIEWPORT_RATIO_Y));
		param.leftMargin = (int) ((m_offset_x+dx)*Cappuccino.VIEWPORT_RATIO_X);
		param.topMargin = (int) ((m_offset_y+dy)*Cappuccino.VIEWPORT_RATIO_Y)+Cappuccino.OFFSET_Y;
		
		m_editNickname.setLayoutParams(param);
		m_editNickname.setTextColor(Color.rgb(67, 42, 26));
		m_editNickname.setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * Runs its work on the UI thread. An error code of 0 opens the nickname dialog; otherwise the
	 * server message is shown with TYPE_GET_SHOP_ADDRESS_ERROR, which m_iPopupBtn simply closes.
	 */
	public void onCompleteGetShopAddress() {
		m_cappuccino.runOnUiThread( new Runnable() {
            public void run() {
            	m_spinner.dismiss();
        		
        		if(m_cappuccino.m_userMgr.m_errorCode == 0)
        			initGetNickname();
        		else {
        			m_nAlertType = TYPE_GET_SHOP_ADDRESS_ERROR;
        			m_cappuccino.showAlert(m_cappuccino.m_userMgr.m_errorMsg, m_iPopupBtn);
        		}
            }
        });
	}
	
	/**
	 * Draws the terms text screen from a lazily loaded sprite, with its own close button at id 0.
	 */
	void drawPolicyDetail() {
		int dx = (Cappuccino.SCREEN_WIDTH-800)/2;	
		int dy = (Cappuccino.SCREEN_HEIGHT-480)/2;
		
		m_cappuccino.m_sprite.drawCharHireBack02();
		
		if(m_sprPolicyDetail == null)
			m_sprPolicyDetail = m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "00COM_00COM_CLAUSE", 0, 0);
		m_cappuccino.m_sprite.DrawLayer(m_cappuccino.m_resource, m_sprPolicyDetail, 1, dx, dy, 0);
		
		m_cappuccino.m_paint.setTextSize(24);
		m_cappuccino.m_paint.setColor(Color.rgb(117, 117, 117));
		m_cappuccino.m_paint.setTextAlign(Paint.Align.CENTER);
		m_cappuccino.m_paint.setFakeBoldText(true);
		m_cappuccino.m_graphics.drawText(m_cappuccino.m_res.getString(R.string.login_03), Cappuccino.SCREEN_WIDTH/2+10, dy+68, m_cappuccino.m_paint);
		
		if(m_policyDetailCloseBtn == null)
			m_policyDetailCloseBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(dx+713, dy+17), "01MD_MD_00X", 0, this);	
		m_policyDetailCloseBtn.draw();
	}
	
	/**
	 * Shares m_sprPolicy with drawPolicy because both screens use the same background sprite.
	 * Button ids 0, 1 and 2 map to close, the fetched name and the default name.
	 */
	void drawSelectShopname() {
		int dx = (Cappuccino.SCREEN_WIDTH-800)/2;	
		int dy = (Cappuccino.SCREEN_HEIGHT-480)/2;
		
		if(m_sprPolicy == null)
			m_sprPolicy = m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "00COM_00COM_LOGIN_00CLAUSE", 0, 0);
		m_cappuccino.m_sprite.DrawLayer(m_cappuccino.m_resource, m_sprPolicy, 1, dx, dy, 0);
		
		if(m_shopnameCloseBtn == null)
			m_shopnameCloseBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(dx+620, dy+53), "01MD_MD_00X", 0, this);	
		if(m_shopname1Btn == null)
			m_shopname1Btn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(dx+177, dy+156), "00COM_COM_LOGIN_TXTBAR", 1, this);	
		if(m_shopname2Btn == null)
			m_shopname2Btn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(dx+177, dy+225), "00COM_COM_LOGIN_TXTBAR", 2, this);	
		
		m_cappuccino.m_paint.setTextSize(24);
		m_cappuccino.m_paint.setColor(Color.rgb(117, 117, 117));
		m_cappuccino.m_paint.setTextAlign(Paint.Align.CENTER);
		m_cappuccino.m_paint.setFakeBoldText(true);
		m_cappuccino.m_graphics.drawText(m_cappuccino.m_res.getString(R.string.login_04), Cappuccino.SCREEN_WIDTH/2, dy+119, m_cappuccino.m_paint);
		
		m_shopnameCloseBtn.draw();
		// The first bar shows the fetched shop name formatted into the login_05 string.
		m_shopname1Btn.draw(m_cappuccino.m_res.getString(R.string.login_05, m_shopname));
		m_shopname2Btn.draw(m_cappuccino.m_res.getString(R.string.login_24));

		m_cappuccino.m_graphics.drawBorderedString(Cappuccino.SCREEN_WIDTH/2, dy+340, m_cappuccino.m_res.getString(R.string.login_06), m_cappuccino.m_canvas, Color.rgb(157, 100, 63), Color.rgb(255, 255, 255), 20, Paint.Align.CENTER);
		m_cappuccino.m_graphics.drawBorderedString(Cappuccino.SCREEN_WIDTH/2, dy+370, m_cappuccino.m_res.getString(R.string.login_07), m_cappuccino.m_canvas, Color.rgb(157, 100, 63), Color.rgb(255, 255, 255), 20, Paint.Align.CENTER);
	}
	
	/**
	 * Buttons are created on first draw and kept. The confirm button is recreated whenever it has
	 * been nulled, taking the enabled or the _N sprite according to m_bCheck.
	 */
	void drawPolicy() {		
		int dx = (Cappuccino.SCREEN_WIDTH-800)/2;	
		int dy = (Cappuccino.SCREEN_HEIGHT-480)/2;

		if(m_sprPolicy == null)
			m_sprPolicy = m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "00COM_00COM_LOGIN_00CLAUSE", 0, 0);
		m_cappuccino.m_sprite.DrawLayer(m_cappuccino.m_resource, m_sprPolicy, 1, dx, dy, 0);
		
		if(m_policyCloseBtn == null)
			m_policyCloseBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(dx+620, dy+55), "01MD_MD_00X", 0, this);	
		if(m_policyDetailBtn == null)
			m_policyDetailBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(dx+177, dy+161), "00COM_COM_LOGIN_TXTBAR", 1, this);	
		if(m_policyCheckBtn == null)
		{
			m_policyCheckBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(dx+327, dy+333), "05SOC_SOC_CHECKBOX", 2, this);
			// Widens the checkbox's touch area by 10 so the small box is easier to hit.
			m_policyCheckBtn.addTouchRect(10);
		}
		if(m_policyConfirmBtn == null) {
			if(m_bCheck)
				m_policyConfirmBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(dx+464, dy+308), "00COM_COM_POPUP_OBACK", 3, this);	
			else
				m_policyConfirmBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(dx+464, dy+308), "00COM_COM_POPUP_OBACK_N", 3, this);	
		}
		
		m_cappuccino.m_paint.setTextSize(24);
		m_cappuccino.m_paint.setColor(Color.rgb(117, 117, 117));
		m_cappuccino.m_paint.setTextAlign(Paint.Align.CENTER);
		m_cappuccino.m_paint.setFakeBoldText(true);
		m_cappuccino.m_graphics.drawText(m_cappuccino.m_res.getString(R.string.login_08), Cappuccino.SCREEN_WIDTH/2, dy+119, m_cappuccino.m_paint);
		
		
		m_cappuccino.m_paint.setFakeBoldText(false);
		m_cappuccino.m_paint.setTextSize(17);
		m_cappuccino.m_graphics.drawText(m_cappuccino.m_res.getString(R.string.login_09), Cappuccino.SCREEN_WIDTH/2, dy+255, m_cappuccino.m_paint);
		
		m_cappuccino.m_graphics.drawBorderedString(dx+250, dy+355, m_cappuccino.m_res.getString(R.string.login_11), m_cappuccino.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 21, Paint.Align.LEFT);
		
		m_policyCloseBtn.draw();
		m_policyDetailBtn.draw(m_cappuccino.m_res.getString(R.string.login_12));
		m_policyCheckBtn.draw();
		m_policyConfirmBtn.draw(m_cappuccino.m_res.getString(R.string.login_13), Color.rgb(117, 117, 117));
		
		// The check mark is drawn after the buttons so it sits on top of the checkbox.
		if(m_bCheck)
			m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "03CHA_CHA_HIRE_CHECK", dx+324, dy+309, 0);
	}

	/**
	 * Advances one step per frame up to MAX_LOGIN_CNT but stays at 19 until m_bLogin is set. Each
	 * step is 551/20+1 = 28 pixels wide, so step 19 shows 532 of the 552-pixel bar, and only a
	 * completed login draws it full.
	 */
	void drawLogin() {
		m_nProgress++;
		if(m_nProgress > MAX_LOGIN_CNT) m_nProgress = MAX_LOGIN_CNT;
		
		if(!m_bLogin && m_nProgress == MAX_LOGIN_CNT)
			m_nProgress = MAX_LOGIN_CNT-1;
		
		// Both bar images are loaded on first use and kept.
		if(m_bmpLoginProgress01 == null)
			m_bmpLoginProgress01 = m_cappuccino.m_graphics.GetBitmap("ui/00COM/COM_login_pro01.png");
		if(m_bmpLoginProgress02 == null)
			m_bmpLoginProgress02 = m_cappuccino.m_graphics.GetBitmap("ui/00COM/COM_login_pro02.png");
		
		int max_width = 552;
		int width = (551/MAX_LOGIN_CNT)+1;
		
		int x = (Cappuccino.SCREEN_WIDTH-max_width)/2;
		int y = (Cappuccino.SCREEN_HEIGHT-480)/2 + 400;
		
		m_cappuccino.m_graphics.DrawBitmap(m_bmpLoginProgress01, x, y);
		if(m_nProgress == MAX_LOGIN_CNT) {
			
			m_cappuccino.m_graphics.DrawBitmap(m_bmpLoginProgress02, x, y);
		}
		else {
			m_cappuccino.m_graphics.DrawBitmap(m_bmpLoginProgress02, x, y, m_nProgress*width, 42, 0, 0, m_cappuccino.m_canvas);
		}
	}

	/**
	 * Builds the register or restore dialog. The sprite variant depends on m_bRestore and stays
	 * cached until Exit clears it; only in restore mode does the OK button carry the login_16
	 * label and two extra lines of text.
	 */
	void drawGetNickname() {
		int dx = (Cappuccino.SCREEN_WIDTH-800)/2;	
		int dy = (Cappuccino.SCREEN_HEIGHT-480)/2;
		
		if(m_nicknameCloseBtn == null)
			m_nicknameCloseBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(dx+620, dy+55), "01MD_MD_00X", 0, this);
		if(m_nicknameOkBtn == null) {
			if(m_bRestore)
				m_nicknameOkBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(dx+313, dy+308), "00COM_COM_POPUP_OBACK", 1, this);
			else
				m_nicknameOkBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(dx+313, dy+308), "00COM_COM_POPUP_OBACK", 1, this);
		}
		
		if(m_sprRegister == null) {
			if(m_bRestore)
				m_sprRegister = m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "00COM_00COM_RESTORE", 0, 0);
			else
				m_sprRegister = m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "00COM_00COM_REGISTER", 0, 0);
		}
		
		m_nicknameCloseBtn.draw();
		// Layers 0 and 2 of the sprite are drawn with the buttons in between, so the buttons
		// appear between those two layers.
		m_cappuccino.m_sprite.DrawLayer(m_cappuccino.m_resource, m_sprRegister, 0, dx, dy, 0, m_cappuccino.m_canvas);
		
		if(m_bRestore) {
			m_cappuccino.m_graphics.drawBorderedString(Cappuccino.SCREEN_WIDTH/2, dy+180, m_cappuccino.m_res.getString(R.string.login_14), m_cappuccino.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 20, Paint.Align.CENTER);
			m_cappuccino.m_graphics.drawBorderedString(Cappuccino.SCREEN_WIDTH/2, dy+210, m_cappuccino.m_res.getString(R.string.login_15), m_cappuccino.m_canvas, Color.rgb(205, 205, 205), Color.rgb(75, 75, 75), 20, Paint.Align.CENTER);
			
			m_nicknameOkBtn.draw(m_cappuccino.m_res.getString(R.string.login_16), Color.rgb(255, 255, 255));
		}
		else {
			m_nicknameOkBtn.draw();
		}
		
		m_cappuccino.m_sprite.DrawLayer(m_cappuccino.m_resource, m_sprRegister, 2, dx, dy, 0, m_cappuccino.m_canvas);
		
		m_cappuccino.m_paint.setTextSize(24);
		m_cappuccino.m_paint.setColor(Color.rgb(117, 117, 117));
		m_cappuccino.m_paint.setTextAlign(Paint.Align.CENTER);
		m_cappuccino.m_graphics.drawText(m_cappuccino.m_res.getString(R.string.login_17), Cappuccino.SCREEN_WIDTH/2, dy+119, m_cappuccino.m_paint);
	}	

	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		// The buttons below are created by the draw methods, so a frame must have been drawn in a
		// state before touches in that state arrive.
		if(m_bWebViewPopup && m_webviewPopup != null)
			return m_webviewPopup.handleTouchEvent(event);
		
		// buttons are checked in order; the first one that takes the event stops the chain
		switch(m_nStatus) {
		// The detail button has no explicit break, but every branch reaches the final break, so
		// the result is the same. The confirm button only receives touches while the box is
		// checked.
		case STATUS_POLICY: 
			if(m_policyCloseBtn.checkTouchEvent(event))
				break;
			else if(m_policyDetailBtn.checkTouchEvent(event)) {
			}
			else if(m_policyCheckBtn.checkTouchEvent(event)) 
				break;
			else if(m_bCheck && m_policyConfirmBtn.checkTouchEvent(event))
				break; 
			break;
		case STATUS_SELECT_SHOPNAME: 
			if(m_shopnameCloseBtn.checkTouchEvent(event))
					break;
			else if(m_shopname1Btn.checkTouchEvent(event))
				break;
			else if(m_shopname2Btn.checkTouchEvent(event))
				break;
			break;
		case STATUS_GET_NICKNAME:
			if(m_nicknameCloseBtn.checkTouchEvent(event))
				break;
			if(m_nicknameOkBtn.checkTouchEvent(event)) {
				break;
			}
			break;
		}
		// Always reports the event as consumed, whether or not a button took it.
		return true;
	}
	
	@Override
	public boolean onButtonClicked(int nBtnId) {
		// The click sound plays for every button before dispatch. States without a handler, such
		// as login and register, return false.
		m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);
		
		boolean bResult = false;
		switch(m_nStatus) {
		case STATUS_POLICY: bResult = onButtonPolicyClicked(nBtnId); break;
		case STATUS_SELECT_SHOPNAME: bResult = onButtonSelectShopnameClicked(nBtnId); break;
		case STATUS_GET_NICKNAME:	bResult = onButtonGetNicknameClicked(nBtnId); break;
		}
		return bResult;
	}
	
	boolean onButtonPolicyClicked(int nBtnId) {
		switch(nBtnId) {
		case BTN_POLICY_CLOSE:
			// Closing the terms returns to the title screen, creating the Title object on first
			// use.
			Exit();		
			if(m_cappuccino.m_title == null)
				m_cappuccino.m_title = new Title(m_cappuccino);
			m_cappuccino.m_title.InitTitle();
			break;
		case BTN_POLICY_DETAIL:
			initPolicyDetail();
			break;
		case BTN_POLICY_CHECK:
			//checkbox
			m_bCheck = !m_bCheck;
			m_policyConfirmBtn = null;
			break;
		case BTN_POLICY_CONFIRM:
			// Confirm is only reachable while m_bCheck is true, because handleTouchEvent ignores
			// it otherwise.
			getShopname();
			break;
		default:
			return false;
		}	
		return true;
	}

	boolean onButtonSelectShopnameClicked(int nBtnId) { 
		switch(nBtnId) {
        case 0:
        	// Id 0 is the close button, which returns to the terms screen.
        	m_nStatus = STATUS_POLICY;
			break;
		case BTN_SHOPNAME_1:
			getShopAddress(m_shopname);
			break;
		case BTN_SHOPNAME_2:
			getShopAddress(DEFAULT_SHOPNAME);
			break;
		default:
			return false;
		}
		return true;
    }
    
    private class loginTask extends AsyncTask<Void, Void, Boolean> {
    	@Override
    	protected Boolean doInBackground(Void... params) {
    		// Runs on a background thread; onPostExecute decides from the user manager's error
    		// code rather than from this return value.
    		boolean bSuccess = m_cappuccino.m_userMgr.login();
    		return bSuccess;
    	}
    	
    	protected void onProgressUpdate (Void... params) {
    		
    	}
    	
    	@Override
    	protected void onPostExecute(Boolean bResult) {
    		m_spinner.dismiss();
    		
    		// Success marks the login done and leaves for the shop at once through nextState.
    		if(m_cappuccino.m_userMgr.m_errorCode == 0) {
    			m_bLogin = true;
    			nextState();
    		}
    		else if(m_cappuccino.m_userMgr.m_errorCode == 7014) {
    			m_nAlertType = TYPE_LOGIN_ERROR;
    			m_cappuccino.showAlert(PopupManager.TYPE_CONFIRM, OpCode.MSG_VERSION_ERROR, m_iPopupBtn);
    		}
    		else if(m_cappuccino.m_userMgr.m_errorCode == 7017) {
    			m_cappuccino.showAlert(PopupManager.TYPE_YESNO, m_cappuccino.m_res.getString(R.string.opCode_15), m_iAlertBtn);
    		}
    		else {
    			m_nAlertType = TYPE_LOGIN_ERROR;
    			m_cappuccino.showAlert(m_cappuccino.m_userMgr.m_errorMsg, m_iPopupBtn);
    		}
    	}
    }
    
    /**
     * Yes (id 0) opens the language-specific download page and then asks the activity to end the
     * process; any other answer returns to the title screen.
     */
    IQtButton m_iAlertBtn = new IQtButton() {

		@Override
		public boolean onButtonClicked(int nBtnId) {
			m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);
			if(nBtnId == 0) {
				Uri uri = null;
				if(m_cappuccino.m_lang.equals("ko"))
					uri = Uri.parse(Constants.DOWNLOAD_URL[0]);
				else
					uri = Uri.parse(Constants.DOWNLOAD_URL[1]);
				
				Intent goToMarket = null;
				goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				m_cappuccino.startActivity(goToMarket);
				
				m_cappuccino.requestKillProcess(m_cappuccino);
			}
			else {
				Exit();
				if(m_cappuccino.m_title == null)
					m_cappuccino.m_title = new Title(m_cappuccino);
				m_cappuccino.m_title.InitTitle();
			}
			return true;
		}
    };
    
    
    /**
     * Used for the nickname-length alerts: OK brings back both edit boxes so the user can correct
     * the name, and returning false leaves the click as not handled.
     */
    IQtButton m_iPopupBtn2 = new IQtButton() {

		@Override
		public boolean onButtonClicked(int nBtnId) {
			if(nBtnId == 0) {
				m_editShopname.setVisibility(View.VISIBLE);
				m_editNickname.setVisibility(View.VISIBLE);
			}
			return false;
		}
    	
    };
	
	/**
	 * Only id 0 acts. A login error returns to the title, a register failure shows the edit boxes
	 * again, and the remaining alert types just close.
	 */
	IQtButton m_iPopupBtn = new IQtButton() {

		@Override
		public boolean onButtonClicked(int nBtnId) {
			if(nBtnId == 0) {
				if(m_nAlertType == TYPE_LOGIN_ERROR) {
					Exit();
					if(m_cappuccino.m_title == null)
						m_cappuccino.m_title = new Title(m_cappuccino);
					m_cappuccino.m_title.InitTitle();
				}
				else if(m_nAlertType == TYPE_REGISTER_FAIL) {
					if(m_editShopname != null) m_editShopname.setVisibility(View.VISIBLE);
					if(m_editNickname != null) m_editNickname.setVisibility(View.VISIBLE);
				}
			}
			return true;
		}
		
	};
	
    boolean onButtonGetNicknameClicked(int nBtnId) {
		// Closing hides the native boxes first, since they are separate views that would otherwise
		// stay on screen. A restore ends at the title screen, while normal sign-up steps back to
		// the terms screen if only the default name exists, or to the shop-name choice otherwise.
		if(nBtnId == BTN_NICKNAME_CLOSE) {
			if(m_editShopname != null) m_editShopname.setVisibility(View.INVISIBLE);
			if(m_editNickname != null) m_editNickname.setVisibility(View.INVISIBLE);
			
			if(m_bRestore) {							
				Exit();		
				
				if(m_cappuccino.m_title == null)
					m_cappuccino.m_title = new Title(m_cappuccino);
				m_cappuccino.m_title.InitTitle();
			}
			else {							
				if(m_shopname.equals(DEFAULT_SHOPNAME))
					m_nStatus = STATUS_POLICY;
				else
					m_nStatus = STATUS_SELECT_SHOPNAME;
			}
			return false;
		}
		else if(nBtnId == BTN_NICKNAME_OK) {
			// Leading and trailing spaces are not counted and are not stored.
			String nickname = m_editNickname.getText().toString().trim();
			
			// nickname length is measured in EUC-KR bytes
			byte[] tmp = null;
        	try {
        		// Length is counted in EUC-KR bytes, so an ASCII letter counts 1 and a Hangul
        		// syllable counts 2: "abc" (3) is too short, two syllables (4) pass, and nine
        		// syllables (18) are too long.
        		tmp = nickname.getBytes("EUC-KR");
        	}
        	catch(UnsupportedEncodingException x) {}
        	
        	if(nickname == null || tmp.length < 4) {
        		m_editShopname.setVisibility(View.INVISIBLE);
        		m_editNickname.setVisibility(View.INVISIBLE);
        						
        		m_cappuccino.showAlert(m_cappuccino.m_res.getString(R.string.login_19), m_iPopupBtn2);
        	}
        	else if(tmp.length > 16) {	
				m_editShopname.setVisibility(View.INVISIBLE);
				m_editNickname.setVisibility(View.INVISIBLE);
						
        		m_cappuccino.showAlert(m_cappuccino.m_res.getString(R.string.login_20), m_iPopupBtn2);
        	}
        	else {			
				// The name is stored before confirmation, and the yes/no alert lets the user check
				// it; yes registers, while no shows the boxes again for editing.
				m_cappuccino.m_userMgr.m_userInfo.m_nickName = nickname;
						
				if(m_editShopname != null) m_editShopname.setVisibility(View.INVISIBLE);						
				if(m_editNickname != null) m_editNickname.setVisibility(View.INVISIBLE);
				
				String nicknameStr;
				if(m_bRestore)
					nicknameStr = m_cappuccino.m_res.getString(R.string.login_21, m_cappuccino.m_userMgr.m_userInfo.m_nickName);
				else {
					nicknameStr = m_cappuccino.m_res.getString(R.string.login_22, m_cappuccino.m_userMgr.m_userInfo.m_nickName);
				}
				
				m_cappuccino.showAlert(PopupManager.TYPE_YESNO, nicknameStr, new IQtButton() {

					@Override
					public boolean onButtonClicked(int nBtnId) {
						if(nBtnId == 0) {
							register();							
						}
						else if(nBtnId == 1) {
							if(m_editShopname != null) m_editShopname.setVisibility(View.VISIBLE);							
							if(m_editNickname != null) m_editNickname.setVisibility(View.VISIBLE);
						}
						return false;
					}
				});				
        	}
		}
		else {
			return false;
		}
		return true;
	}
    

	/**
	 * Switches to STATUS_REGISTER, which keeps drawing the dialog but ignores its buttons, shows a
	 * spinner worded for restore or sign-up, and runs the register task off the UI thread.
	 */
	private void register() {
		m_nStatus = STATUS_REGISTER;
		
		if(m_bRestore)
			m_spinner.showSpinner(m_cappuccino.m_res.getString(R.string.login_23));
		else
			m_spinner.showSpinner(m_cappuccino.m_res.getString(R.string.login_18));
		registerTask task = new registerTask();
		task.execute(new Void[]{null});
	}

    /**
     * Hides the input views, frees this screen's images and then every loaded image, and nulls the
     * shop and title objects so they are built fresh after the state change to MYSHOP.
     */
    void nextState() {
    	if(m_editShopname != null) m_editShopname.setVisibility(View.INVISIBLE);
		if(m_editNickname != null) m_editNickname.setVisibility(View.INVISIBLE);
		
		Exit();
		m_cappuccino.m_sprite.FreeImage(m_cappuccino.m_resource);

		m_cappuccino.m_myShop = null;
		m_cappuccino.m_title = null;
		m_cappuccino.ChangeState(Cappuccino.GAME_STATUS.MYSHOP);
	}
    
    private class registerTask extends AsyncTask<Void, Void, Boolean> {
    	@Override
    	protected Boolean doInBackground(Void... params) {
    		// m_bRestore tells the user manager whether to register a new user or restore an
    		// existing one with the given nickname.
    		boolean bSuccess = m_cappuccino.m_userMgr.register(m_bRestore);
    		return bSuccess;
    	}
    	
    	protected void onProgressUpdate (Void... params) {
    		
    	}
    	
    	@Override
    	protected void onPostExecute(Boolean bResult) {
    		m_spinner.dismiss();
    		
    		// Success goes back to the title screen rather than straight to the shop. Failure
    		// returns to the nickname state and tags the alert TYPE_REGISTER_FAIL, so its OK
    		// button shows the edit boxes again for another try.
    		if(m_cappuccino.m_userMgr.m_errorCode == 0) {
    			Exit();
				
    			if(m_cappuccino.m_title == null)
    				m_cappuccino.m_title = new Title(m_cappuccino);
    			m_cappuccino.m_title.InitTitle();
			}
			else {
    			m_nStatus = STATUS_GET_NICKNAME;
    			m_nAlertType = TYPE_REGISTER_FAIL;					
				m_cappuccino.showAlert(m_cappuccino.m_userMgr.m_errorMsg, m_iPopupBtn);
			}
    	}
    }
}
