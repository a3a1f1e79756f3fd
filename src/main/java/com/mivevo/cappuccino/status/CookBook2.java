/*
 * Runs a full-screen cookbook for the chef at index m_idx in MyShop's chef list, in two states: a
 * list of recipe books and a list of dishes inside the chosen book. Init must run first because it
 * builds the buttons that drawing and touch handling use. UpdateGame draws the current state or
 * the open/close animation, and handleTouchEvent routes touches. Choosing a dish checks the
 * player's earned stars, charges gariby or gold, then cookConfirm starts the chef cooking. The
 * lists are built lazily, and FreeCookImage discards them and saves their scroll positions in
 * MyShop so reopening returns to the same place.
 */
package com.mivevo.cappuccino.status;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.Constants;
import com.mivevo.common.NumberManager;
import com.mivevo.cappuccino.PopupManager;
import com.mivevo.cappuccino.R;
import com.mivevo.cappuccino.vo.shop.ChefInfo;
import com.mivevo.cappuccino.vo.shop.FoodInfo;
import com.mivevo.common.IQtButton;
import com.mivevo.common.IWebViewPopup;
import com.mivevo.common.QtButton;
import com.mivevo.common.QtList;
import com.mivevo.common.QtList.QtItem;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;
import com.mivevo.notification.NotiManager;

import java.util.ArrayList;
import java.util.List;

public class CookBook2 implements IGameScreen
{
	Cappuccino 	m_seafood;
	QtButton   	m_closeBtn;
	QtButton	m_backBtn;
	QtButton  	m_coinBtn;
	QtButton	m_cashBtn;
	CSprite		m_charBackSpr;
	PopupManager m_popupMgr;	
	/**
	 * Progress of the popup animation, fed back into drawPopupAnimate every frame;
	 * drawBookAnimation treats 0.0f as the end of the animation.
	 */
	float		m_popupRatio;
	/**
	 * Direction of the animation: true while opening, set false by onCloseBtnClicked so the next
	 * animation closes and detaches the screen.
	 */
	boolean		m_isOpen;
	MyShop		m_myShop;
	NumberManager m_numMgr;
	
	QtButton	m_starBtn;
	
	String	m_tmpval;
	int		m_idx;
	int		m_nStatus;
	/**
	 * Book chosen in the book list (the cover button id); indexes the shop's food lists, the
	 * user's m_cookBookInfo and MyShop.m_foodListX.
	 */
	int		m_bookIdx;
	
	/**
	 * While true, the web view popup receives all touches and is drawn over the cookbook each
	 * frame.
	 */
	boolean m_bWebViewPopup;
	WebViewPopup	m_webviewPopup;
	
	FoodInfo	m_tempFood;
	
	final static int STATUS_BOOK_LIST = 0;	
	final static int STATUS_FOOD_LIST = 1;
	
	
	/**
	 * The chef index is kept for later lookups; no buttons exist until Init runs.
	 */
	public CookBook2(Cappuccino seafood, int idx)
	{
		m_seafood = seafood;
		m_myShop  = m_seafood.m_myShop;
		m_idx = idx;
		m_numMgr = NumberManager.getInstance(seafood, seafood.m_resource);
		m_popupMgr = PopupManager.getInstance(seafood, m_seafood.m_resource);
	}
	
	final static int COOK_CLOSE_BTN = 1;
	final static int COOK_BACK_BTN = 2;
	final static int COOK_INFO_BTN = 3;
	final static int COOK_STAR_BTN = 4;
	
	QtList m_bookList;
	QtList m_foodList;
	
	/**
	 * Minimum user level per book, parallel to COVER_LIST and indexed by the loop counter in
	 * drawBookList.
	 */
	final int[] BOOK_LV = { 15, 15 };
	final String[] COVER_LIST = {	
									"07COOK_COOK_10ICEDRINK", 
									"07COOK_COOK_11ICEDESSERT"
								};
	
	/**
	 * Costume type of the chef, used as the index into MyShop.m_bookListX so each type keeps its
	 * own book-list scroll position.
	 */
	int m_type;
	
	//UI Button.... Main Status Screen
	IQtButton	m_iCookUI = new IQtButton() {

		@Override
		public boolean onButtonClicked(int nBtnId ) {
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
			
			switch( nBtnId )
			{
			case COOK_CLOSE_BTN:
				onCloseBtnClicked();
				break;
				
			case COOK_BACK_BTN:
				// Freeing nulls both lists, so drawBookList rebuilds the book list on the next
				// frame.
				FreeCookImage();
				m_nStatus = STATUS_BOOK_LIST;
				break;
							
			case COOK_INFO_BTN:
				m_bWebViewPopup = true;
				
				if( m_webviewPopup == null )
					m_webviewPopup = WebViewPopup.getInstance( m_seafood );
				
				m_webviewPopup.setType( 0 );
				String url;
				
				IWebViewPopup IWeb =	new IWebViewPopup()		{

					@Override
					public boolean onWebViewPopupClose()
					{
						m_bWebViewPopup = false;
						return true;
					}

					@Override
					public boolean onWebViewPopupBack() 
					{
						m_bWebViewPopup = false;
						return true;
					}							
				};
				
				// Index 0 of COOKBOOK_HELP_URL is used for Korean, index 1 for every other
				// language.
				if( m_seafood.m_lang.equals( "ko" ) )
					url = Constants.COOKBOOK_HELP_URL[0];
				else
					url = Constants.COOKBOOK_HELP_URL[1];
				
				m_webviewPopup.Init( m_seafood.m_res.getString( R.string.cookbook_02 ), url,
						false, IWeb );
				
				break;
				
			case COOK_STAR_BTN:
				m_seafood.showAlert( m_seafood.m_res.getString( R.string.cookbook_01 ) );
				break;			
			}
			return false;
		}		
	};
	
	//Main Cook....Cook Book...
	IQtButton	m_iBookList = new IQtButton() {

		@Override
		public boolean onButtonClicked(int nBtnId ) {
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
			// Freeing first saves the book list's scroll position and nulls m_foodList, so
			// drawFoodList builds a fresh list for the new m_bookIdx.
			FreeCookImage();
			m_nStatus = STATUS_FOOD_LIST;
			m_bookIdx = nBtnId;
			return false;			
		}		
	};
	
	/**
	 * The button id is the dish's index in the current book's m_foodInfoList, set when
	 * drawFoodList creates each dish button.
	 */
	IQtButton m_iCookOrder = new IQtButton() {

		@Override
		public boolean onButtonClicked(final int nBtnId) 
		{
			// Scroll position is saved before any outcome, since a successful order closes the
			// screen.
			m_seafood.m_myShop.m_foodListX[m_bookIdx] = m_foodList.m_posX;
			final ChefInfo chef = m_myShop.m_chefList.get( m_idx);
			final int id = nBtnId;
			chef.myFood = m_seafood.m_userMgr.m_shopMgr.m_foodList[m_bookIdx].m_foodInfoList.get( id).clone();
			int myStar = getMyStar(); 
			
			// Star gate: with need 12 and 9 earned stars the alert reports 3 more needed, and
			// chef.myFood is cleared so the chef stays idle.
			if( myStar < chef.myFood.need )
			{
				m_seafood.showAlert( m_seafood.m_res.getString( R.string.cookbook_12, chef.myFood.need - myStar ) );
				chef.myFood = null;
				return true;
			}
			else if( chef.myFood.isCash )
			{
				// The cost is kept and chef.myFood cleared while the yes/no dialog is open; the
				// dish is looked up again only if the player confirms and pays.
				final int cost = chef.myFood.cost;
				chef.myFood = null;
				m_seafood.showAlert( PopupManager.TYPE_YESNO, m_seafood.m_res.getString( R.string.cookbook_13, cost ), new IQtButton() {
					
					@Override
					public boolean onButtonClicked(int nBtnId) {
						switch( nBtnId )
						{
						case 0:		// Yes
							// If the spend fails, the second dialog shows the shortfall: a cost of
							// 30 with 12 gariby held reports 18.
							if( m_myShop.spendGariby(cost) )
							{
								chef.myFood = m_seafood.m_userMgr.m_shopMgr.m_foodList[m_bookIdx].m_foodInfoList.get( id).clone();
								cookConfirm( chef);
								onCloseBtnClicked();	
								return false;
							}
							else
							{
								m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
								m_seafood.showAlert( PopupManager.TYPE_YESNO, 
													m_seafood.m_res.getString( R.string.cookbook_14, 
															cost - m_seafood.m_userMgr.m_userInfo.getGariby() ), new IQtButton() {
									
									@Override
									public boolean onButtonClicked(int nBtnId) {
										m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
										// Choosing yes opens BuyGold with Init(1), creating it
										// once and reusing it afterwards.
										if( nBtnId == 0 )
										{
											m_myShop.m_bBuyGold = true;
											if( m_myShop.m_buyGold == null )
												m_myShop.m_buyGold = new BuyGold(m_seafood);
											m_myShop.m_buyGold.Init( 1 );									
										}										
										
										return true;
									}
								} );
							}
							return true;
						default:
							return false;
						}					
					}
				} );
			}
			else
			{
				// Gold path: on success cooking starts at once; on failure the shortfall in gold
				// is shown and the chef is left without a dish.
				if( m_myShop.spendGold( chef.myFood.cost ) )
				{
					cookConfirm( chef);
					onCloseBtnClicked();	
				}
				else
				{
					m_seafood.showAlert( m_seafood.m_res.getString( R.string.cookbook_06, chef.myFood.cost - m_seafood.m_userMgr.m_userInfo.getGold() ) );
					chef.myFood = null;
					return true;
				}
			}
			
			return false;
		}		
	};
	
	/**
	 * Resetting to the book state makes UpdateGame take the animation branch, which plays the
	 * closing animation because m_isOpen is false; images are freed immediately.
	 */
	void onCloseBtnClicked()
	{
		m_nStatus = STATUS_BOOK_LIST;
		m_myShop.m_isCookAnimate = true;
		m_isOpen = false;
		FreeCookImage();
	}
	
	/**
	 * Sums the stars of every recipe in the current book, capping each at 5: stars 3, 7 and 5 give
	 * 3 + 5 + 5 = 13, matching the per-recipe cap of 5 used for the total shown in drawFoodList.
	 */
	int getMyStar()
	{
		int my = 0;
		int bookIdx = m_bookIdx;
		for(int i = 0 ; i < m_seafood.m_userMgr.m_userInfo.m_cookBookInfo[bookIdx].length; i++ )
		{
			int star = m_seafood.m_userMgr.m_userInfo.m_cookBookInfo[bookIdx][i].star;
			if( star > 5 )
				star = 5;
			my += star;
		} 
		
		return my;
	}
	
	/**
	 * Expects chef.myFood to be set and m_bookIdx to be the dish's book; timestamps are based on
	 * the user manager's server time rather than the device clock.
	 */
	void cookConfirm( ChefInfo chef)
	{
		m_seafood.m_userMgr.update(true, true);
		
		m_seafood.m_sound.PlayEffect(R.raw.cook_dessert);
		
		// A dish taking under an hour stays available for one hour after it finishes; a longer
		// dish stays for its own cooking time. For example, sec 600 gives expiry endTime +
		// 3,600,000 ms, and sec 7200 gives endTime + 7,200,000 ms.
		chef.myFood.endTime = m_seafood.m_userMgr.getServerTimeMillis() + (chef.myFood.sec * 1000 );
		chef.myFood.expiryTime = (chef.myFood.sec < 3600) ?	chef.myFood.endTime + (1 * 60 * 60 * 1000) :	// under 1 hour
															chef.myFood.endTime + (chef.myFood.sec * 1000);	// over 1 hour
		chef.myFood.category = m_bookIdx;
		
		chef.status = 301;
		// The chef's cook button gets an empty added list, and the cached cook sprite is dropped
		// so it is looked up again.
		chef.cookBtn.m_addedList = new ArrayList<>();
		m_myShop.m_chefList.get(m_idx).cookSprite = null;
		// the alarms are set from the dish's times and the chef's status, so after both are set
		NotiManager.getInstance( m_seafood ).resetAlarm( m_seafood.m_userMgr.m_floor );
	}
		
	@Override
	public boolean Init() {
		m_nStatus = STATUS_BOOK_LIST;
		m_isOpen = true;
		initSounds();
		initButtons();
		return false;
	}

	@Override
	public boolean ProcessGame() {
		return false;
	}

	@Override
	public boolean UpdateGame() {
		// The web view popup is drawn after the cookbook so it appears on top; the method always
		// returns true.
		switch( m_nStatus )
		{
		case STATUS_BOOK_LIST:
			if( m_myShop.m_isCookAnimate )
				drawBookAnimation();
			else
				drawBookList();
			break;
		
		case STATUS_FOOD_LIST:
			drawFoodList();
			break;
		}
		
		if( m_bWebViewPopup && m_webviewPopup != null )
			m_webviewPopup.UpdateGame();
		
		return true;
		
	}

	/**
	 * When the ratio reaches 0 after opening, the flag is cleared so drawBookList takes over;
	 * after closing, the screen also unregisters itself from MyShop and releases the backdrop
	 * image and sprite.
	 */
	private void drawBookAnimation()
	{
		Rect rc = new Rect( 0, 0, Cappuccino.SCREEN_WIDTH, Cappuccino.SCREEN_HEIGHT);
		Bitmap bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_BACK" );
		m_popupRatio = m_popupMgr.drawPopupAnimate(	bitmap, m_popupRatio, m_isOpen, 
													PopupManager.POP_FROM_CENTER, rc, m_seafood.m_canvas, 5.0f	);
		
		
		if( m_popupRatio == 0.0f )
		{
			m_myShop.m_isCookAnimate = false;
			
			if( m_isOpen == false )		// closed popup
			{
				m_myShop.m_bCookbook = false;
				m_myShop.m_cookbook2 = null;
				m_seafood.m_sprite.FreeImage( m_seafood.m_resource, "03CHA_CHA_BACK" );
				m_seafood.m_sprite.DeleteSprite(m_charBackSpr);
				m_charBackSpr = null;
			}
		}						
	}
	
	private void drawBookList()
	{
		if( m_charBackSpr == null )
			m_charBackSpr = m_seafood.m_sprite.GetSprite( m_seafood.m_resource, "03CHA_CHA_BACK", 0, 0 );
		
		// The 830x510 panel is centred and then inset by 15: on a 1280x720 screen x = 225 + 15 =
		// 240 and y = 105 + 15 = 120, and all other positions are offsets from there.
		int px = 15;
		int py = 15;
		int x = (Cappuccino.SCREEN_WIDTH - 830) / 2;
		int y = (Cappuccino.SCREEN_HEIGHT - 510) / 2;		
		m_seafood.m_sprite.DrawLayer( m_seafood.m_resource, m_charBackSpr, 1, x, y, 0 );
		x += px;
		y += py;
		
		m_seafood.m_sprite.DrawImage( m_seafood.m_resource, "07COOK_COOK_TITLE", x + 301, y + 25  );
		m_coinBtn.setRect( x + 76, y + 24 );
		m_coinBtn.draw();
		m_numMgr.drawNumber( 17, x + 193, y + 39, m_seafood.m_userMgr.m_userInfo.getGold(), m_seafood.m_canvas );
		
		m_cashBtn.setRect( x + 562, y + 24 );
		m_cashBtn.draw();
		m_numMgr.drawNumber( 17, x + 678, y + 39, m_seafood.m_userMgr.m_userInfo.getGariby(), m_seafood.m_canvas );
		
		m_closeBtn.setRect( x + 727, y + 2 );
		m_closeBtn.draw();												

		m_seafood.m_sprite.DrawImage( m_seafood.m_resource, "07COOK_COOK_LVBAR", x + 642, y + 84 );		
		m_numMgr.drawNumber( 17, x + 719, y + 100, m_seafood.m_userMgr.m_userInfo.getLevel(), m_seafood.m_canvas, 2 );			
		
		
		// The list is built once and reused each frame until FreeCookImage nulls it.
		if( m_bookList == null )
		{
			m_bookList = new QtList( m_seafood, m_seafood.m_resource );
			m_bookList.setLayout( x + 64, y + 139, 675, 305, 223, 285, 3 );
			m_bookList.showPage( true );
			m_bookList.setFadeColor( m_bookList.FADE_COLOR_BLUE );
			ChefInfo chef = m_myShop.m_chefList.get(m_idx);
			// The chef's costume slot 6 is looked up in costume map 3 to get the type whose saved
			// scroll position is restored.
			m_type =  m_myShop.m_init.m_chef_m_cosInfoMap.get(3).get(chef.costumeInfo[6]).m_type;
			m_bookList.setPosX( m_seafood.m_myShop.m_bookListX[m_type]);
			
			for( int i = 0 ; i < 2; i++ )
			{				
				// While m_iceDessertBook is 0 the second book is left out of the list entirely.
				if( i == 1 && m_seafood.m_userMgr.m_userInfo.m_iceDessertBook == 0 )	// disable closed category
					continue;					
				
				List<QtItem> item = new ArrayList<QtItem>();
				
				// Unlocked books are clickable covers whose id is the book index; locked books are
				// only an unknown cover plus a lock image, so nothing responds to a tap.
				if( m_seafood.m_userMgr.m_userInfo.getLevel() >= BOOK_LV[i] )
				{
					QtButton	backBtn = new QtButton( m_seafood, m_seafood.m_resource,
							new Point( 0, 0 ), COVER_LIST[i], i, m_iBookList );
					backBtn.setAlpha( 100, 80 );
					item.add( new QtItem( 0, 0, backBtn ) );
				}
				else
				{
					Bitmap  cover = m_seafood.m_sprite.getImage( m_seafood.m_resource, "07COOK_COOK_00UNKNOWN" );
					item.add( new QtItem( 0, 0, cover ) );
						
					Bitmap lock = m_seafood.m_sprite.getImage( m_seafood.m_resource, "03CHA_CHA_LOCK" );
					item.add( new QtItem( 130, 200, lock ) );
				}
				
				m_bookList.add(item );
			}						
		}
		
		m_bookList.draw(m_seafood.m_canvas );
		
		m_seafood.m_graphics.drawBorderedString( x + 55, y + 120, m_seafood.m_res.getString( R.string.cookbook_28 ) );
	}
	
	
	private void drawFoodList()
	{
		if( m_charBackSpr == null )
			m_charBackSpr = m_seafood.m_sprite.GetSprite( m_seafood.m_resource, "03CHA_CHA_BACK", 0, 0 );
		
		int px = 15;
		int py = 15;
		int x = (Cappuccino.SCREEN_WIDTH - 830) / 2;
		int y = (Cappuccino.SCREEN_HEIGHT - 510) / 2;		
		m_seafood.m_sprite.DrawLayer( m_seafood.m_resource, m_charBackSpr, 1, x, y, 0 );
		x += px;
		y += py;
		
		m_seafood.m_sprite.DrawImage( m_seafood.m_resource, "07COOK_COOK_TITLE", x + 301, y + 25  );
		m_coinBtn.setRect( x + 76, y + 24 );
		m_coinBtn.draw();
		m_numMgr.drawNumber( 17, x + 193, y + 39, m_seafood.m_userMgr.m_userInfo.getGold(), m_seafood.m_canvas );
		
		m_cashBtn.setRect( x + 562, y + 24 );
		m_cashBtn.draw();
		m_numMgr.drawNumber( 17, x + 678, y + 39, m_seafood.m_userMgr.m_userInfo.getGariby(), m_seafood.m_canvas );
		
		m_closeBtn.setRect( x + 727, y + 2 );
		m_closeBtn.draw();						
		
		m_backBtn.setRect( x + 2, y + 2 );
		m_backBtn.draw();
		int myStar;
		// For book index 9 the count comes from the social level instead of summed recipe stars.
		if( m_bookIdx == 9 )
			myStar = m_seafood.m_userMgr.getSocialLevel();
		else
			myStar = getMyStar();

		// Created once per list build, because FreeCookImage nulls it; tapping it shows the
		// cookbook_01 alert through m_iCookUI.
		int nStarbar = 2;
		if( m_starBtn == null )
			m_starBtn = new QtButton( m_seafood, m_seafood.m_resource, 
										new Point( x + 642, y + 83 ), "07COOK_COOK_STARBAR0" + nStarbar, COOK_STAR_BTN, m_iCookUI);
		m_starBtn.draw();
		m_numMgr.drawNumber( 17, x + 697, y + 100, myStar, m_seafood.m_canvas );			
		m_seafood.m_sprite.DrawImage( m_seafood.m_resource, "00COM_COM_W_01NUM_SLASH", x + 706, y + 99 );
		// The maximum is 5 stars for each recipe in the book.
		m_numMgr.drawNumber( 17, x + 723, y + 100, m_seafood.m_userMgr.m_shopMgr.m_foodList[m_bookIdx].m_foodInfoList.size() * 5, m_seafood.m_canvas );
		
		if( m_foodList == null )
		{
			m_foodList = new QtList( m_seafood, m_seafood.m_resource );
			m_foodList.setLayout( x + 64, y + 139, 675, 305, 223, 285, 3 );
			m_foodList.showPage( true );
			
			m_foodList.setFadeColor( m_foodList.FADE_COLOR_BLUE );
			
			m_foodList.setPosX( m_seafood.m_myShop.m_foodListX[m_bookIdx]);
			
			for( int i = 0 ; i < m_seafood.m_userMgr.m_shopMgr.m_foodList[m_bookIdx].m_foodInfoList.size(); i++ )
			{	
				int star = m_seafood.m_userMgr.m_userInfo.m_cookBookInfo[m_bookIdx][i].star;
				int myTouch = m_seafood.m_userMgr.m_userInfo.m_cookBookInfo[m_bookIdx][i].skillful;
				
				List<QtItem> item = new ArrayList<QtItem>();
				
				QtButton	backBtn;
				FoodInfo food = m_seafood.m_userMgr.m_shopMgr.m_foodList[m_bookIdx].m_foodInfoList.get(i);
				
				// Dishes the player lacks stars for still get a clickable button, only fainter;
				// m_iCookOrder rejects them with its own star check.
				if( myStar >= food.need )
				{
					backBtn = new QtButton( m_seafood, m_seafood.m_resource,
							"07COOK_COOK_BOOK_BACK", i, m_iCookOrder );
					backBtn.setAlpha( 100, 80 );
				}
				else
				{
					backBtn = new QtButton( m_seafood, m_seafood.m_resource,
							"07COOK_COOK_BOOK_BACK", i, m_iCookOrder );
					backBtn.setAlpha( 60, 80 );
				}
				
				item.add( new QtItem( 0, 0, backBtn ) );
				
				Bitmap foodImg = m_seafood.m_sprite.getImage(  m_seafood.m_resource, m_seafood.m_userMgr.m_shopMgr.m_foodList[m_bookIdx].m_foodInfoList.get(i).resName );
				// Centres the dish image on x = 95 and rests its bottom on y = 178: an 80x100
				// image goes at (55, 78).
				int fx = 95 - (foodImg.getWidth() / 2) ;
				int fy = 178 - (foodImg.getHeight() ) ;
				item.add( new QtItem( fx, fy, foodImg ) );
				
				// Recipes with 5 or more stars get the master badge.
				if( star > 4 )
				{
					Bitmap master = m_seafood.m_sprite.getImage( m_seafood.m_resource, "07COOK_COOK_BOOK_MASTER" );
					item.add( new QtItem( 3, 27, master ) );
				}
				
				if( myStar >= food.need )
				{
					backBtn.addImage(m_seafood.m_resource, "07COOK_COOK_BOOK_STAR", 26, 181, true );
					
					Bitmap starImg = m_seafood.m_sprite.getImage( m_seafood.m_resource, "07COOK_COOK_SEL03_01" );
					// one star image per earned star, filled from the right
					switch( star )
					{
					// The cases fall through, so 3 stars enters case 3 and adds images at x 105,
					// 86 and 67; counts of 0 or above 5 add none.
					case 5:
						item.add( new QtItem( 143, 183, starImg ) );
					case 4:
						item.add( new QtItem( 124, 183, starImg ) );
					case 3:
						item.add( new QtItem( 105, 183, starImg ) );
					case 2:
						item.add( new QtItem( 86, 183, starImg ) );
					case 1:
						item.add( new QtItem( 67, 183, starImg ) );
							break;
						default:
					}					
				}
				else
				{
					Bitmap rocker = m_seafood.m_sprite.getImage( m_seafood.m_resource, "07COOK_COOK_ROCK02" );
					item.add( new QtItem( 21, 39, rocker ) );			
				}
				
				
				item.add( new QtItem( 0, 0, food ) );
				
				m_foodList.add(item );
			}			
		}
		
		m_foodList.draw(m_seafood.m_canvas );
		m_seafood.m_graphics.drawBorderedString( x + 55, y + 120, m_seafood.m_res.getString( R.string.cookbook_17 ) );	
	}
	
	
	void initSounds()
	{
	}	
	
	/**
	 * The coin and cash buttons report ids 23 and 24 to MyShop's main button handler; their points
	 * are replaced each frame by setRect.
	 */
	private void initButtons()
	{
		m_closeBtn = new QtButton( m_seafood, m_seafood.m_resource,
				new Point( 0, 0 ), "01MD_MD_00X", COOK_CLOSE_BTN, m_iCookUI );

		m_backBtn = new QtButton( m_seafood, m_seafood.m_resource,
				new Point( 0, 0 ), "03CHA_CHA_ICON_BACK", COOK_BACK_BTN, m_iCookUI );
		
		// top btn
		m_coinBtn = new QtButton( m_seafood, m_seafood.m_resource,
				new Point( 194, 4 ), "01MD_MD_TOP_COIN", 23, m_myShop.i_mainBtn );
		
		m_cashBtn = new QtButton( m_seafood, m_seafood.m_resource,
				new Point( 358, 4 ), "01MD_MD_TOP_CASH", 24, m_myShop.i_mainBtn );		
	}
	
	/**
	 * Frees every image index from the first to the last named entry inclusive, so it relies on
	 * the image map giving those ranges consecutive indices.
	 */
	void FreeCookImage()
	{
		int i;
		int idx1 = m_seafood.m_resource.m_imagemap.get( "10ICEDRINK_10ICEDRINK_01_01" );
		int idx2 = m_seafood.m_resource.m_imagemap.get( "11ICEDESSERT_11ICEDESSERT_05_04" );		
		for( i = idx1; i <= idx2; i++ )
			m_seafood.m_sprite.FreeImage( m_seafood.m_resource, i );
		
		idx1 = m_seafood.m_resource.m_imagemap.get( "07COOK_COOK_10ICEDRINK" );
		idx2 = m_seafood.m_resource.m_imagemap.get( "07COOK_COOK_11ICEDESSERT" );		
		for( i = idx1; i <= idx2; i++ )
			m_seafood.m_sprite.FreeImage( m_seafood.m_resource, i );		
					
		// Scroll positions are saved before the lists are dropped; the star button is nulled too,
		// so all three are rebuilt on the next draw.
		if( m_bookList != null )
			m_seafood.m_myShop.m_bookListX[m_type] = m_bookList.m_posX;
		m_bookList = null;
		
		if( m_foodList != null )
			m_seafood.m_myShop.m_foodListX[m_bookIdx] = m_foodList.m_posX;
		m_foodList = null;
		
		m_starBtn = null;
	}

	/**
	 * Priority order: web popup, then the animation (which swallows touches), then the top
	 * buttons, then the current state's controls. Apart from the popup's own result, the method
	 * returns true.
	 */
	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		
		if( m_bWebViewPopup && m_webviewPopup != null )
			return m_webviewPopup.handleTouchEvent(event );
		
		if( m_myShop.m_isCookAnimate )
			return true;
		
		if( m_closeBtn.checkTouchEvent(event) || 
			m_cashBtn.checkTouchEvent(event) ||
			m_coinBtn.checkTouchEvent(event)
		)
			return true;
		
		switch( m_nStatus )
		{
		case STATUS_BOOK_LIST:
			if( m_bookList.checkTouchEvent(event) )
				return true;
			
			break;
			
		case STATUS_FOOD_LIST:
			// In the dish list the star button is tried first, then the list, then the back
			// button.
			if( m_starBtn != null && m_starBtn.checkTouchEvent(event) )			
				return true;
						
			if( m_foodList.checkTouchEvent(event) )
				break;				
			
			if ( m_backBtn.checkTouchEvent(event) )
				break;
			
			break;
			
		}
		
		return true;
	}
}
