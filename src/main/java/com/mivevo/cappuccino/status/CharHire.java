/*
 * Runs the popup flow for hiring a chef or a server. A popup opens with an animation, the player
 * picks a computer-named hire or a Facebook friend, enters a name and gender, and pays in gold or
 * gariby. The single int m_nStatus decides what UpdateGame draws, which buttons handleTouchEvent
 * tests, and which handler onButtonClicked routes a click to. Facebook data arrives asynchronously
 * through the IFacebookHandler callbacks, which chain session, profile and friend requests before
 * the friend list is filled. Servers go straight into the shop through Hire, chefs are first
 * handed with their preview sprites to a Deco screen, and Exit deletes sprites and drops buttons
 * so the next opening rebuilds them.
 */
package com.mivevo.cappuccino.status;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.CharSprites;
import com.mivevo.common.NumberManager;
import com.mivevo.cappuccino.PopupManager;
import com.mivevo.cappuccino.R;
import com.mivevo.cappuccino.vo.CharHireInfo;
import com.mivevo.cappuccino.vo.shop.CharInfo;
import com.mivevo.cappuccino.vo.shop.ChefInfo;
import com.mivevo.common.IQtButton;
import com.mivevo.common.QtButton;
import com.mivevo.common.QtList;
import com.mivevo.facebook.IFacebookHandler;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;
import com.mivevo.network.MiveVoSpinner;
import com.mivevo.network.FacebookProfile;
import com.facebook.Session;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every QtButton created here gets this object as its listener, so all popup clicks come back
 * through onButtonClicked.
 */
public class CharHire implements IGameScreen, IQtButton, IFacebookHandler {
	
	Cappuccino m_seafood;
	CharHireInfo m_charHireInfo;
	
	QtButton m_selectTypeCloseBtn;
	QtButton m_selectTypeComputerBtn;
	QtButton m_selectTypeFacebookBtn;
	QtButton m_charHireCloseBtn;
	QtButton m_charHireGirlBtn;
	QtButton m_charHireBoyBtn;
	QtButton m_charHireGoldBtn;
	QtButton m_charHireGaribyBtn;
	QtButton m_friendListCloseBtn;
	QtButton m_publishOkBtn;
	QtButton m_publishSkipBtn;
	
	CSprite m_sprPopupSelect;
	
	/**
	 * Button IDs restart at 0 in each group, so the same number means a different button depending
	 * on m_nStatus, which onButtonClicked checks first.
	 */
	static final int BTN_SELECT_TYPE_CLOSE = 0;
	static final int BTN_SELECT_TYPE_COMPUTER = 1;
	static final int BTN_SELECT_TYPE_FACEBOOK = 2;
	
	static final int BTN_CHAR_HIRE_CLOSE = 0;
	static final int BTN_CHAR_HIRE_BOY = 1;
	static final int BTN_CHAR_HIRE_GIRL = 2;
	static final int BTN_CHAR_HIRE_GOLD = 3;
	static final int BTN_CHAR_HIRE_GARIBY = 4;
	
	/**
	 * Open and close share drawPopupAnimate, which tells them apart by this value.
	 */
	static final int STATUS_POPUP_OPEN = 0;
	static final int STATUS_SELECT_TYPE = 1;
	static final int STATUS_POPUP_CLOSE = 2;
	static final int STATUS_CHAR_HIRE = 3;
	static final int STATUS_FRIEND_LIST = 4;
	
	public static final int CHAR_TYPE_CHEF = 0;
	public static final int CHAR_TYPE_SERVER = 1;
	
	EditText m_editName;
	EditText m_editFacebookName;
	
	static final int BTN_FRIEND_LIST_CLOSE = 0;
	/**
	 * Friend row buttons use 100 plus the row index, e.g. row 3 gets 103, so they never collide
	 * with the list's close button 0.
	 */
	static final int BTN_FRIEND = 100;
	
	static final int BTN_PUBLISH_OK = 0;
	static final int BTN_PUBLISH_SKIP = 1;
	
	CSprite m_sprCharHire;
	CSprite m_sprFriendList;
	CSprite m_sprSelectType;
	PopupManager m_popupMgr;
	QtList m_qtListFriend;
	
	int m_nStatus;
	boolean m_bGirl;
	int m_nType;
	/**
	 * True when the picked Facebook friend has a known gender; drawCharHire and handleTouchEvent
	 * then skip the boy and girl buttons.
	 */
	boolean m_bFixed;
	boolean m_bWall;
	/**
	 * Preview sprite cache indexed [type][sex], filled lazily by drawCharacter and read by
	 * passToDeco.
	 */
	CharSprites[][] m_charSprites = new CharSprites[2][2];
	MiveVoSpinner m_spinner;
	
	List<FacebookProfile> m_facebookFriendList = new ArrayList<FacebookProfile>();
	
	/**
	 * Chooses which edit box holds the name, where the close button returns to, and whether Hire
	 * stores m_facebookId on the new character.
	 */
	boolean m_bFacebookFriend;
	String m_facebookId;
	boolean m_bFirst;
	int m_facebookIdx;
	/**
	 * Animation progress handed to PopupManager and written back each frame.
	 */
	float m_popupRatio;
	/**
	 * Set only by a successful checkName and read by Hire when it builds the character.
	 */
	String m_name;
	
	/**
	 * The same array instance is passed to every ChefInfo, CharInfo and sprite load in this class.
	 */
	int[] m_costume = new int[7];
	
	// button 0 hires and posts, button 1 hires without posting
	IQtButton m_iPopupBtn = new IQtButton() {
		@Override
		public boolean onButtonClicked(int nBtnId) {
			// For a chef the post flag is carried into passToDeco, for a server straight into
			// Hire; the handler always returns false.
			if(nBtnId == BTN_PUBLISH_OK) {
				if(m_nType == CHAR_TYPE_CHEF) {
					passToDeco(true);
				} else {
					Hire(true);
				}
			} else if(nBtnId == BTN_PUBLISH_SKIP) {
				if(m_nType == CHAR_TYPE_CHEF) {
					passToDeco(false);
				} else {
					Hire(false);
				}
			}
			return false;
		}
	};
	
	public CharHire(Cappuccino seafood){
		m_seafood = seafood;
	}
	
	void initCharHire()
	{
		initCharHire(null);
	}

	/**
	 * Shows and places one of two overlay EditText views, chosen by m_bFacebookFriend, pre-filled
	 * with name, then switches to the input state.
	 */
	void initCharHire(String name)
	{
		if(m_bFacebookFriend)
		{
			if(m_editFacebookName == null)
			{
				m_editFacebookName = (EditText)m_seafood.findViewById(R.id.editFacebookName);
			}
			
			// Centres an 800x480 layout: on a 1024x600 screen popupX is 112 and popupY is 60.
			int popupX = (Cappuccino.SCREEN_WIDTH - 800) / 2;
			int popupY = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
		
			m_editFacebookName.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(
					 (int)(210 * Cappuccino.VIEWPORT_RATIO_X), 
					 (int)(60 * Cappuccino.VIEWPORT_RATIO_Y));
			
			// Offsets are in layout units and scaled by the viewport ratio; OFFSET_Y is added
			// after scaling, so it is already in screen pixels.
			editParams.leftMargin = (int)(Cappuccino.VIEWPORT_RATIO_X * (popupX+350));
			editParams.topMargin = (int)(Cappuccino.VIEWPORT_RATIO_Y * (popupY+100)) + Cappuccino.OFFSET_Y;
			m_editFacebookName.setLayoutParams(editParams);
			m_editFacebookName.setTextColor(Color.rgb(0x4d, 0x4c, 0x49));
			m_editFacebookName.setText(name);
			// Colour 0 is fully transparent, so the text sits directly on the canvas-drawn popup
			// art.
			m_editFacebookName.setBackgroundColor(0);
		}
		else
		{
			if ( m_editName == null ){
				
				m_editName = (EditText)m_seafood.findViewById(R.id.editName);
			}
			
			int popupX = (Cappuccino.SCREEN_WIDTH - 800) / 2;
			int popupY = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
		
			m_editName.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(
					 (int)(210 * Cappuccino.VIEWPORT_RATIO_X), 
					 (int)(60 * Cappuccino.VIEWPORT_RATIO_Y));
			
			editParams.leftMargin = (int)(Cappuccino.VIEWPORT_RATIO_X * (popupX+350));
			editParams.topMargin = (int)(Cappuccino.VIEWPORT_RATIO_Y * (popupY+100)) + Cappuccino.OFFSET_Y;
			m_editName.setLayoutParams(editParams);
			m_editName.setTextColor(Color.rgb(0x4d, 0x4c, 0x49));
			m_editName.setText(name);
			// Places the cursor after the preset name.
			m_editName.setSelection(name.length());
			m_editName.setBackgroundColor(0);
		}
		
		
		// From the next frame UpdateGame draws the input popup and touches go to
		// onCharHireButtonClicked.
		m_nStatus = STATUS_CHAR_HIRE;
	}
	
	/**
	 * Builds the friend list only when m_qtListFriend is null; the Facebook button clears it
	 * first, so each fetch rebuilds the rows.
	 */
	void InitFriendList()
	{
		int popupX = (Cappuccino.SCREEN_WIDTH - 800) / 2;
		int popupY = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
		
		if(m_qtListFriend == null)
		{
			m_qtListFriend = new QtList(m_seafood, m_seafood.m_resource);
			m_qtListFriend.setLayout(popupX + 51, popupY + 142, 702, 292, 231, 272, 3 );
			m_qtListFriend.setScrollLayout(popupX + 53, popupY + 418, 695);
			
			
			
			for(int i=0; i<m_facebookFriendList.size(); i++) {
				List<QtList.QtItem> btnList = new ArrayList<QtList.QtItem>();
				
	            // Each row starts with a background button whose ID is the row index plus
	            // BTN_FRIEND, which onFriendListButtonClicked turns back into an index.
	            QtButton qtBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), "03CHA_CHA_HIRE_BACK03", i+BTN_FRIEND, this);
	            qtBtn.setAlpha(100, 80);
	            QtList.QtItem qtItem = new QtList.QtItem(0,0,qtBtn);
	            btnList.add(qtItem);
	            
	            FacebookProfile data = m_facebookFriendList.get(i);
	            qtItem = new QtList.QtItem(0,0,data);
	            
	            if(m_nType == CHAR_TYPE_CHEF){
	            	qtItem.setKey("chef");
	            }else{
	            	qtItem.setKey("server");
	            }
	            btnList.add(new QtList.QtItem(0,0,data));
	            
	            m_qtListFriend.add(btnList);
	        }
		}
	}	
	
	@Override
	public boolean ProcessGame() {
		return false;
	}
	
	@Override
	public boolean UpdateGame() {
		
		// Draws only; state changes happen in the button handlers and in drawPopupAnimate.
		switch(m_nStatus)
		{
		case STATUS_POPUP_OPEN:
		case STATUS_POPUP_CLOSE:
			
			drawPopupAnimate();
			break;
		case STATUS_SELECT_TYPE:
			drawSelectType();
			break;
		case STATUS_CHAR_HIRE:
			// The type-selection popup is drawn first so the input popup appears on top of it.
			drawSelectType();
			drawCharHire();
			break;
		case STATUS_FRIEND_LIST:
			drawFriendList();
			break;
		}
		
		return false;
	}
	
	/**
	 * Advances the open or close animation one step per frame.
	 */
	void drawPopupAnimate()
	{
		boolean bOpen = false;
		if ( m_nStatus == STATUS_POPUP_OPEN )
			bOpen = true;
			
		if ( m_popupMgr == null )
			m_popupMgr = PopupManager.getInstance(m_seafood, m_seafood.m_resource);
			
		Rect rcClip = new Rect(0, 0, Cappuccino.SCREEN_WIDTH, Cappuccino.SCREEN_HEIGHT);
		Bitmap backBmp = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_HIRE_BACK02");
		
		// The returned ratio is stored so the next frame continues from it.
		m_popupRatio = m_popupMgr.drawPopupAnimate(
			backBmp, m_popupRatio, bOpen, 
			PopupManager.POP_FROM_CENTER, rcClip, m_seafood.m_canvas, 5.0f);
	
		// A ratio of exactly 0 ends the animation: opening moves on to type selection, closing
		// calls Exit.
		if ( m_popupRatio == 0.0f ){
			
			if ( bOpen ){
				
				m_nStatus = STATUS_SELECT_TYPE;
			}
			else{
				Exit();
			}
		}
	}
	
	/**
	 * Sprites and buttons are created on first draw and kept until Exit, so their positions come
	 * from the screen size at that time.
	 */
	void drawSelectType() {
		
		int popupX = (Cappuccino.SCREEN_WIDTH - 800) / 2;
		int popupY = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
		
		if ( m_sprSelectType == null ){
			
			m_sprSelectType = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "03CHA_03CHA_SELECT_HIRE_TYPE", 0, 0);
		}
		
		m_seafood.m_sprite.drawCharHireBack02();
			
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_sprSelectType, 1, 
				popupX, popupY, 0);
		
		// The title image and its x offset differ between chef and server.
		if(m_nType == CHAR_TYPE_CHEF) {
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "03CHA_CHA_HIRE_TITLE01", popupX+348, popupY+46, 0);
		} else {
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "03CHA_CHA_HIRE_TITLE02", popupX+336, popupY+46, 0);
		}
		
		if ( m_selectTypeCloseBtn == null ){
			
			m_selectTypeCloseBtn = new QtButton(m_seafood, m_seafood.m_resource, 
					new Point(popupX + 713, popupY + 17), "01MD_MD_00X", BTN_SELECT_TYPE_CLOSE, this);
		}
		
		m_selectTypeCloseBtn.draw();
		
		if ( m_selectTypeComputerBtn == null ){
			
			m_selectTypeComputerBtn = new QtButton(m_seafood, m_seafood.m_resource, 
					new Point(popupX + 256, popupY + 216), "03CHA_CHA_HIRE_COM", BTN_SELECT_TYPE_COMPUTER, this);
		}
		
		m_selectTypeComputerBtn.draw();
		
		if ( m_selectTypeFacebookBtn == null ){
			
			m_selectTypeFacebookBtn = new QtButton(m_seafood, m_seafood.m_resource, 
					new Point(popupX + 417, popupY + 216), "03CHA_CHA_HIRE_FACEB", BTN_SELECT_TYPE_FACEBOOK, this);
		}
		
		m_selectTypeFacebookBtn.draw();
	}
	
	/**
	 * Until onCompleteFriens has built m_qtListFriend, only the frame, close button and caption
	 * are drawn.
	 */
	void drawFriendList() {
		
		int popupX = (Cappuccino.SCREEN_WIDTH - 800) / 2;
		int popupY = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
		
		if ( m_sprFriendList == null ){
			
			m_sprFriendList = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "03CHA_03CHA_FACEBOOK_HIRE", 0, 0);
		}
		
		m_seafood.m_sprite.drawCharHireBack02();
			
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_sprFriendList, 1, 
				popupX, popupY, 0);
		
		if ( m_friendListCloseBtn == null ){
			
			m_friendListCloseBtn = new QtButton(m_seafood, m_seafood.m_resource, 
					new Point(popupX + 713, popupY + 17), "01MD_MD_00X", BTN_FRIEND_LIST_CLOSE, this);
		}
		
		m_friendListCloseBtn.draw();
		
		if(m_qtListFriend != null) {
			m_qtListFriend.draw(m_seafood.m_canvas);
			m_qtListFriend.drawScrollBar();
		}
		
		m_seafood.m_graphics.drawBorderedString(popupX+50, popupY+122, m_seafood.m_res.getString(R.string.charHire_05));
		return;
	}
	
	/**
	 * Draws the name and gender form, the cost button, the check mark on the chosen gender and a
	 * live preview of the character.
	 */
	void drawCharHire() {
		
		int popupX = (Cappuccino.SCREEN_WIDTH - 800) / 2;
		int popupY = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
		
		if ( m_sprCharHire == null ){
			
			m_sprCharHire = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "03CHA_03CHA_INPUT_INFO", 0, 0);
		}
		
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_sprCharHire, 1, 
				popupX, popupY, 0);
		
		if(m_nType == CHAR_TYPE_CHEF) {
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "03CHA_CHA_HIRE_TITLE01", popupX+339, popupY+48, 0);
		} else {
			m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "03CHA_CHA_HIRE_TITLE02", popupX+323, popupY+48, 0);
		}
		
		if ( m_charHireCloseBtn == null ){
			
			m_charHireCloseBtn = new QtButton(m_seafood, m_seafood.m_resource, 
					new Point(popupX + 542, popupY + 19), "01MD_MD_00X", BTN_CHAR_HIRE_CLOSE, this);
		}
		
		// With a fixed gender the boy and girl buttons are not created here, which is why
		// handleTouchEvent guards them with m_bFixed.
		if ( !m_bFixed ){
			
			if ( m_charHireBoyBtn == null ){
		
				m_charHireBoyBtn = new QtButton(m_seafood, m_seafood.m_resource, 
						new Point(popupX+229, popupY+264), "03CHA_CHA_HIRE_MAN", BTN_CHAR_HIRE_BOY, this);
			}
			
			if ( m_charHireGirlBtn == null ){
				
				m_charHireGirlBtn = new QtButton(m_seafood, m_seafood.m_resource, 
						new Point(popupX+494, popupY+264), "03CHA_CHA_HIRE_WOMAN", BTN_CHAR_HIRE_GIRL, this);
			}
		}
		
		//now buttons...
		NumberManager.getInstance(m_seafood, m_seafood.m_resource);
		
		// When the hire needs a higher level than the player has, only the gariby button is
		// offered; otherwise only gold. Hire repeats the same test, so the charged currency
		// matches the button shown.
		if ( m_charHireInfo.m_level > m_seafood.m_userMgr.m_userInfo.getLevel() ){	//gariby only.
			
			if ( m_charHireGaribyBtn == null ){
				
				m_charHireGaribyBtn = new QtButton(m_seafood, m_seafood.m_resource, 
						new Point(popupX+313, popupY+363), "00COM_COM_POPUP_OBACK", BTN_CHAR_HIRE_GARIBY, this);
			}
			
			m_charHireGaribyBtn.draw();
			m_seafood.m_sprite.drawGaribyBtnData(m_seafood.m_res.getString(R.string.charHire_06), 
					m_charHireInfo.m_gariby, m_charHireGaribyBtn);
		}
		else{	//just gold
			
			if ( m_charHireGoldBtn == null ){
				
				m_charHireGoldBtn = new QtButton(m_seafood, m_seafood.m_resource, 
						new Point(popupX+313, popupY+363), "00COM_COM_POPUP_OBACK", BTN_CHAR_HIRE_GOLD, this);
			}
			
			m_charHireGoldBtn.draw();
			m_seafood.m_sprite.drawGoldBtnData(m_seafood.m_res.getString(R.string.charHire_07), 
					m_charHireInfo.m_gold, m_charHireGoldBtn);
		}
		
		Bitmap checkBmp = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_HIRE_CHECK");
		m_charHireCloseBtn.draw();
		
		if ( !m_bFixed ){
			
			m_charHireBoyBtn.draw();
			m_charHireGirlBtn.draw();
		}
		
		// The check mark marks the current gender: x+515 for girl, x+250 for boy.
		if ( m_bGirl ){
			
			m_seafood.m_graphics.DrawBitmap(checkBmp, popupX + 515, popupY + 232);
		}
		else{
			m_seafood.m_graphics.DrawBitmap(checkBmp, popupX + 250, popupY + 232);
		}
		
		// The preview is centred horizontally on the screen, not on popupX.
		drawCharacter(m_nType, m_bGirl, Cappuccino.SCREEN_WIDTH / 2, popupY + 320);

		return;
	}
	
	/**
	 * Builds sprites for a standing front-facing preview: a temporary ChefInfo or CharInfo is made
	 * only to supply its id for the costume index lookup.
	 */
	public CharSprites getCharSprites(int nType, boolean bGirl) {
		CharSprites cSprites = null;
   	
		int[] cIdx = null;
		if(nType == CHAR_TYPE_CHEF) {
			int cid = m_seafood.m_myShop.getCid();
			
			ChefInfo chef;
			
			if(bGirl) {
				chef = new ChefInfo(cid,"02chef_w","",7,5,0,m_costume,m_seafood.m_userMgr.m_floor);
			} else {
				chef = new ChefInfo(cid,"01chef_m","",7,5,0,m_costume,m_seafood.m_userMgr.m_floor);
			}
			
   		    cIdx = m_seafood.m_myShop.getCostumeInfoIdx("chef", chef.id, "stand_f");        	
		} else {
			CharInfo server;
			
			if(bGirl) {
				server = new CharInfo("02server_w","",m_costume);
			} else {
				server = new CharInfo("01server_m","",m_costume);
			}
   		    
   		    cIdx = m_seafood.m_myShop.getCostumeInfoIdx("server", server.id, "stand_f"); 
		     
		}
		
		cSprites = new CharSprites(m_seafood);
		// The three indexes from getCostumeInfoIdx pick the sprite set, together with the shared
		// costume array.
		cSprites.loadCharSpr(cIdx[0], cIdx[1], cIdx[2], m_costume);
		
		return cSprites;
	}
	
	/**
	 * Draws every layer of the cached preview at the same point.
	 */
	public void drawCharacter(int nType, boolean bGirl, int x, int y)
	{
		int nSex = 0;
		
		if(bGirl) {
			nSex = 1;
		}

		// nSex is 0 for boy and 1 for girl, so a female server uses slot [1][1]; each slot is
		// loaded once and reused.
		if(m_charSprites[nType][nSex] == null)
		{
			m_charSprites[nType][nSex] = getCharSprites(nType, bGirl);
		}
		
		// Steps the sprite animation before the layers are drawn.
		m_charSprites[nType][nSex].proCharSpr();
		
		CSprite[] charSprs = m_charSprites[nType][nSex].m_sprites;
		
		for(int i=0; i<charSprs.length; i++) {

			m_seafood.m_sprite.DrawSprite(m_seafood.m_resource, charSprs[i], 
					x, y, 
    				0,m_seafood.m_canvas, 1, 0);
		}
		
		return;
	}
	
	/**
	 * The edit boxes are Android views over the canvas, so they stay on screen until hidden here;
	 * either may still be null.
	 */
	void setVisibility(int visible)
	{
		if(m_editName != null) {
			m_editName.setVisibility(visible);
		}
		if(m_editFacebookName != null) {
			m_editFacebookName.setVisibility(visible);
		}
	}
	
	/**
	 * Validates the trimmed name from the active edit box, alerts on failure and stores it in
	 * m_name on success.
	 */
	boolean checkName()
	{
		boolean isOk = false;
		String s = null;
		
		if(m_bFacebookFriend)
		{
			s = m_editFacebookName.getText().toString().trim();
		}
		else
		{
			s = m_editName.getText().toString().trim();
		}
		
		
		byte[] arr = null;
		
		try {
			// Length is measured in EUC-KR bytes, where an ASCII letter is 1 byte and a Hangul
			// syllable 2.
			arr = s.getBytes("EUC-KR");
		} catch (UnsupportedEncodingException e) {
		}

		if (s == null || s.length() == 0) {
			m_seafood.showAlert(m_seafood.m_res.getString(R.string.charHire_03));
		} else if (arr.length > 16) {
			m_seafood.showAlert(m_seafood.m_res.getString(R.string.charHire_04));
		} else {
			isOk = true;
			m_name = s;
		}

		return isOk;
	}
	
	/**
	 * Handles the input form; only the close button returns true.
	 */
	boolean onCharHireButtonClicked(int nBtnId) {
		switch (nBtnId) {
		case BTN_CHAR_HIRE_CLOSE:
			
			setVisibility(View.INVISIBLE);
			
			// Close hides the edit boxes and goes back to the step that opened the form.
			if(m_bFacebookFriend) {
				m_nStatus = STATUS_FRIEND_LIST;
			} else {
				m_nStatus = STATUS_SELECT_TYPE;
			}
			return true;
		case BTN_CHAR_HIRE_BOY:
			
			m_bGirl = false;
			
			// For computer hires, switching gender also swaps in that gender's default name; a
			// Facebook friend's name is left alone.
			if(!m_bFacebookFriend) {
				m_editName.setText(m_charHireInfo.m_boy);
				m_editName.setSelection(m_charHireInfo.m_boy.length());
			}
			break;
		case BTN_CHAR_HIRE_GIRL:
			
			m_bGirl = true;
			if(!m_bFacebookFriend) {
				m_editName.setText(m_charHireInfo.m_girl);
				m_editName.setSelection(m_charHireInfo.m_girl.length());
			}
			break;
		case BTN_CHAR_HIRE_GOLD:	//hire cost gold.
			
			// Both cost buttons take the same path; which currency is charged is decided again
			// inside Hire from the level check.
			if ( checkName() ){	//only if name is ok...
			
				setVisibility(View.INVISIBLE);
				
				if ( m_nType == CHAR_TYPE_CHEF )	{ //cook->need decoration process.
				
					passToDeco(false);
				}
				else{
					
					Hire(false);
				}
				
			}
			break;
		case BTN_CHAR_HIRE_GARIBY:	//hire cost gariby.
				
			if ( checkName() ){	//only if name is ok...
				
				setVisibility(View.INVISIBLE);
				
				if ( m_nType == CHAR_TYPE_CHEF )	{ //cook->need decoration process.
				
					passToDeco(false);
				}
				else{
				
					Hire(false);
				}
				
			}
			break;
		}
		
		return false;
	}
	
	/**
	 * Handles the first choice; only close returns true.
	 */
	boolean onSelectTypeButtonClicked(int nBtnId) {
		
		switch(nBtnId) {
		case BTN_SELECT_TYPE_CLOSE:
			
			// The ratio is reset before entering the close state so drawPopupAnimate starts that
			// animation from 0.
			m_popupRatio = 0.0f;
			m_nStatus = STATUS_POPUP_CLOSE;
			return true;
			
		case BTN_SELECT_TYPE_COMPUTER:
			
			m_bFacebookFriend = false;
			m_bFixed = false;
			
			// Computer hires start as girl with the girl default name, matching the m_bGirl
			// default set in Init.
			initCharHire(m_charHireInfo.m_girl);
			
			break;
		case BTN_SELECT_TYPE_FACEBOOK:
			// Clearing the list makes InitFriendList rebuild it once new friends arrive.
			m_qtListFriend = null;
			
			m_spinner = MiveVoSpinner.getInstance(m_seafood);
			
			m_seafood.m_facebookMgr.setHandler(this);
			
			m_seafood.m_facebookMgr.setHandler(this);
			Session session = m_seafood.m_facebookMgr.currentSession;
			// With an open session friends are fetched directly; otherwise the session is opened
			// and the callbacks chain on to the friend fetch.
			if(session != null && session.isOpened())
			{
				Log.i(Cappuccino.TAG, "session is opened.");
				m_seafood.m_facebookMgr.getFriends();					
			}
			else
			{
				Log.i(Cappuccino.TAG, "openSession calling.");
				m_seafood.m_facebookMgr.openSession();
			}
			m_nStatus = STATUS_FRIEND_LIST;
			
			
			break;
		}
		
		return false;
	}
	
	/**
	 * Clicks during the open or close animation are ignored; otherwise m_nStatus decides which
	 * handler reads nBtnId.
	 */
	@Override
	public boolean onButtonClicked(int nBtnId) {
		
		boolean bExit = false;
		
		switch(m_nStatus)
		{
		case STATUS_POPUP_OPEN:
		case STATUS_POPUP_CLOSE:
			break;
		case STATUS_SELECT_TYPE:
			bExit = onSelectTypeButtonClicked(nBtnId);
			break;
		case STATUS_CHAR_HIRE:
			bExit = onCharHireButtonClicked(nBtnId);
			break;
		case STATUS_FRIEND_LIST:
			bExit = onFriendListButtonClicked(nBtnId);
			break;
		}
		
		return bExit;
	}
	
    /**
     * Chefs are not added here: the Deco screen takes the chef preview sprites for the chosen
     * gender along with the gender and post flag.
     */
    void passToDeco(boolean bPost)
    {
    	int nSex = 0;
    	
    	if(m_bGirl) {
    		nSex = 1;
    	}
    	
    	m_seafood.m_myShop.m_bCharCostume = false;
		
    	m_seafood.m_myShop.m_bDeco = true;
    	m_seafood.m_myShop.m_deco = new Deco(m_seafood, 701);
    	// The sprites come from the m_charSprites slot that drawCharacter filled while the form
    	// was shown.
    	m_seafood.m_myShop.m_deco.init_hire(m_charSprites[CHAR_TYPE_CHEF][nSex], m_bGirl, bPost);

    	m_seafood.m_myShop.clearChars(0);
    	
    	return;
    }
	
	/**
	 * Hires with position 0, 0 and direction 0.
	 */
	void Hire(boolean bPost) {
		
		Hire(0,0,0,bPost);
	}
	
	/**
	 * Charges the player, adds the new chef or server to the shop lists, refreshes shop
	 * characters, checks the tutorial step, saves and closes the popup.
	 */
	void Hire(int posH, int posV, int direction,boolean bPost) {
		
		// Same level test as drawCharHire: required level above the player's means gariby,
		// otherwise gold.
		if ( m_charHireInfo.m_level > m_seafood.m_userMgr.m_userInfo.getLevel() ){
			
			m_seafood.m_userMgr.minusGariby(m_charHireInfo.m_gariby);
		}
		else{
			m_seafood.m_userMgr.minusGold(m_charHireInfo.m_gold);
		}
		
		if(m_nType == CHAR_TYPE_CHEF) {
            
        	int cid = m_seafood.m_myShop.getCid();
        	
        	ChefInfo chef;
        	
        	if(m_bGirl) {
        		if(m_bFacebookFriend) {
        			chef = new ChefInfo(cid,"02chef_w",m_name,posH,posV,direction,m_costume,m_facebookId,m_seafood.m_userMgr.m_floor);
        		}
        		else
        		{
        			chef = new ChefInfo(cid,"02chef_w",m_name,posH,posV,direction,m_costume,m_seafood.m_userMgr.m_floor);
        		}
    		} else {
    			if(m_bFacebookFriend) {
    				chef = new ChefInfo(cid,"01chef_m",m_name,posH,posV,direction,m_costume,m_facebookId,m_seafood.m_userMgr.m_floor);
        		}
    			else
    			{
    				chef = new ChefInfo(cid,"01chef_m",m_name,posH,posV,direction,m_costume,m_seafood.m_userMgr.m_floor);
    			}
    		}
        	// The sprite array gets one slot per chef action, as reported by the shop.
        	chef.cSprites = new CharSprites[m_seafood.m_myShop.getCharActionSize("chef")];
            
            m_seafood.m_myShop.m_shopInfo.chefListInfo.list.add(chef);
            
            m_seafood.m_myShop.initChefs();
            // Chefs refresh both chef data and shop characters; the server branch below only
            // refreshes characters.
            m_seafood.m_myShop.initChars(1);
            
            m_seafood.m_tutorial.checkComplete(Tutorial.TYPE_CHEF_HIRE);
        } else {
        	CharInfo server;
        	
        	if(m_bGirl) {
        		if(m_bFacebookFriend) {
        			server = new CharInfo("02server_w",m_name,m_costume,m_facebookId);
        		}
        		else
        		{
        			server = new CharInfo("02server_w",m_name,m_costume);
        		}
    		} else {
    			if(m_bFacebookFriend) {
    				server = new CharInfo("01server_m",m_name,m_costume,m_facebookId);
        		}
    			else
    			{
    				server = new CharInfo("01server_m",m_name,m_costume);
    			}
    		}
        	server.cSprites = new CharSprites[m_seafood.m_myShop.getCharActionSize("server")];
            
            m_seafood.m_myShop.m_shopInfo.serverListInfo.list.add(server);
            
            m_seafood.m_myShop.initChars(1);
            
            m_seafood.m_tutorial.checkComplete(Tutorial.TYPE_WAITER_HIRE);
        }
		
        boolean bBackground = true;
        boolean bDelay = true;
        // Both flags are passed as true, named by the locals above.
        m_seafood.m_userMgr.update(bBackground, bDelay);
        Exit();
	}
	
	@Override
	public boolean Init() {
		
		m_nStatus = STATUS_POPUP_OPEN;
		
		return false;
	}
	
	/**
	 * Stores the hire data and type, defaults to girl, then starts the opening animation.
	 */
	public boolean Init(CharHireInfo charInfo, int nType) {
		
		m_charHireInfo = charInfo;
		m_nType = nType;
		m_bGirl = true;
		return Init();
	}
	
	/**
	 * Clears the shop's hire flag, deletes the popup sprites and drops every button so the next
	 * opening recreates them.
	 */
	void Exit()
	{
		m_seafood.m_myShop.m_charCostume.m_bCharHire = false;
		
		
		m_seafood.m_sprite.DeleteSprite(m_sprSelectType);
		m_sprSelectType = null;
		
		m_seafood.m_sprite.DeleteSprite(m_sprCharHire);
		m_sprCharHire = null;
		
		m_seafood.m_sprite.DeleteSprite(m_sprPopupSelect);
		m_sprPopupSelect = null;
		
		m_selectTypeCloseBtn = null;
		m_selectTypeComputerBtn = null;
		m_selectTypeFacebookBtn = null;
		
		m_charHireCloseBtn = null;
		m_charHireGirlBtn = null;
		m_charHireBoyBtn = null;
		m_charHireGoldBtn = null;
		m_charHireGaribyBtn = null;
		
		m_friendListCloseBtn = null;
		
		m_publishOkBtn = null;
		m_publishSkipBtn = null;
	}

	
	/**
	 * Only the buttons shown in the current state are tested; the first that takes the event ends
	 * the check and returns true.
	 */
	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		
		switch(m_nStatus)
		{
		case STATUS_POPUP_OPEN:
		case STATUS_POPUP_CLOSE:
			break;
		case STATUS_SELECT_TYPE:
			if ( m_selectTypeCloseBtn.checkTouchEvent(event) ||
					m_selectTypeComputerBtn.checkTouchEvent(event) ||
					m_selectTypeFacebookBtn.checkTouchEvent(event) ){
				
				return true;
			}
			break;
		case STATUS_CHAR_HIRE:
			if ( m_charHireCloseBtn.checkTouchEvent(event) ||
					( !m_bFixed ? ( m_charHireBoyBtn.checkTouchEvent(event) ||
					m_charHireGirlBtn.checkTouchEvent(event) ) : false ) ||
					( m_charHireGoldBtn != null ? m_charHireGoldBtn.checkTouchEvent(event) : false ) ||
					( m_charHireGaribyBtn != null ? m_charHireGaribyBtn.checkTouchEvent(event) : false )){
				
				return true;
			}
			break;
		case STATUS_FRIEND_LIST:
			if(m_friendListCloseBtn.checkTouchEvent(event) ||
					m_qtListFriend.checkTouchEvent(event)) {
				return true;
			}
			break;
		}
		
		return false;
	}
	
	/**
	 * Close returns to type selection; a friend row sets gender, fixed flag, Facebook ID and name,
	 * then opens the input form.
	 */
	boolean onFriendListButtonClicked(int nBtnId)
	{
		switch(nBtnId) {
		case BTN_FRIEND_LIST_CLOSE:
			m_nStatus = STATUS_SELECT_TYPE;
			return true;
		}
		
		if(nBtnId >= BTN_FRIEND) 
		{
			m_facebookIdx = nBtnId-BTN_FRIEND;
			FacebookProfile data = m_facebookFriendList.get(m_facebookIdx);
			
			// Gender "male" gives boy; any other value, including null, gives girl. Known gender
			// fixes the choice: "female" gives girl and fixed, null gives girl and not fixed.
			if(data.m_gender != null && data.m_gender.equals("male")) {
				m_bGirl = false;
			}
			else
			{
				m_bGirl = true;
			}
			
			if(data.m_gender == null) {
				m_bFixed = false;
			} else {
				m_bFixed = true;
			}
			
			m_bFacebookFriend = true;
			m_facebookId = data.m_facebookId;
			
			String tmp = data.m_name;
			// The friend's name is cut to 16 characters here; checkName still applies its 16-byte
			// limit when hiring.
			if (tmp.length() > 16) 
				tmp = tmp.substring(0,16);
			initCharHire(tmp);
		}
		
		return false;
	}

	/**
	 * First link of the chain: a successful session requests the profile, and a failure detaches
	 * this handler and shows the error.
	 */
	@Override
	public void onCompleteOpenSession(boolean result, String errmsg) {
		m_spinner.dismiss();
		if(result) {
			m_seafood.m_facebookMgr.getProfile(true);
		} else {
			m_seafood.m_facebookMgr.setHandler(null);
			m_seafood.showAlert(errmsg);
		}
	}

	/**
	 * Second link: a successful profile request starts the friend fetch.
	 */
	@Override
	public void onCompleteGetProfile(boolean result, FacebookProfile profile,
			String errmsg) {
		m_spinner.dismiss();
		if(result) {
			m_seafood.m_facebookMgr.getFriends();
		} else {
			m_seafood.m_facebookMgr.setHandler(null);
			m_seafood.showAlert(errmsg);
		}
	}

	@Override
	public void onCompleteFriens(boolean result, List<FacebookProfile> friends,
			String errmsg) {
		// Last link: the handler is detached whatever the outcome.
		m_spinner.dismiss();
		m_seafood.m_facebookMgr.setHandler(null);
		// Success is judged by a null errmsg, not by result.
		if(errmsg == null) {
			m_facebookFriendList.clear();
			for (FacebookProfile data : friends) {
				// Each friend is copied into a new profile with its picture request started, so
				// the list rows own their own profile objects.
				FacebookProfile u = new FacebookProfile(m_seafood,data.m_facebookId);
				u.m_name = data.m_name;
				u.getPicture();
				m_facebookFriendList.add(u);
			}
			
			// An empty result shows an alert and leaves m_qtListFriend null, so only the empty
			// frame is drawn.
			if(m_facebookFriendList.size() == 0) {
				m_seafood.showAlert(m_seafood.m_res.getString(R.string.facebookManager_14));
			} else {
				InitFriendList();
			}
		} else {
			m_seafood.showAlert(errmsg);
		}
	}
}
