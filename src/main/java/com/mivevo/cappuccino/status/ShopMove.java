/*
 * Shows a transition screen while moving to another shop floor. Init reads the target floor from
 * m_nextFloor, takes that floor's special point from the premium shop list, chooses night or day
 * from the current hour, sets the game state and starts a login. Each UpdateGame call draws the
 * floor background, a building image chosen by grade, a character, the floor name, and a gauge
 * that grows one step per frame up to 20 steps. Sprites and bitmaps are loaded on first draw and
 * kept, and touches are ignored.
 */
package com.mivevo.cappuccino.status;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.R;
import com.mivevo.cappuccino.vo.PremiumShop;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;

import java.util.Calendar;

public class ShopMove implements IGameScreen
{
	Cappuccino m_seafood;
	int m_floor;
	int m_nProgress;
	Bitmap m_bmpLoginProgress01;
	Bitmap m_bmpLoginProgress02;
	Bitmap m_bmpMapTile;
	Bitmap m_bmpBuilding;
	Bitmap m_bmpCharacter;
	
	boolean m_isNight;
	CSprite m_bgLightSprite;
	CSprite m_bgSprite;
	CSprite m_bgWaveSprite;
	
	int m_specialPoint;
	
	public ShopMove(Cappuccino seafood) {
		m_seafood = seafood;
	}

	public boolean Init()
	{
		// Clears the current shop; other screens, such as Quiz.Exit, check it for null before use.
		m_seafood.m_myShop = null;
		m_nProgress = 0;
		m_floor = m_seafood.m_nextFloor;
				
		// Floors are 1-based while the list is 0-based, so m_nextFloor must be at least 1 and
		// within the list size.
		PremiumShop premiumShop = m_seafood.m_userMgr.m_userInfo.m_premiumShopList.get( m_floor-1 );		 
		m_specialPoint = premiumShop.m_specialPoint;
		
		int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// The comparisons are strict, so daytime covers hours 7 to 17 and hours 6 and 18 count as
		// night.
		if( currentHour > 6 && currentHour < 18 )
		{
			m_isNight = false;
		}
		else
		{
			m_isNight = true;
		}
		
		m_seafood.m_nGameState = Cappuccino.GAME_STATUS.SHOP_MOVE;
		
		if( m_seafood.m_login == null )
			m_seafood.m_login = new Login(m_seafood); 		
		// The gauge below only counts frames; it does not read the login's progress.
		m_seafood.m_login.login();
		
		return false;
	}
	
	public boolean ProcessGame()
	{
		return false;
	}
	
	void drawBackground()
	{
		int tileY = 192;
		// Centres the 192-pixel tile band and moves it 30 pixels down; at height 720 this gives
		// (720-192)/2+30 = 294.
		int extendY = (Cappuccino.SCREEN_HEIGHT - tileY) / 2 + 30;
		
		// Floor 2 has its own colours and sprites; every other floor uses the first set.
		if( m_floor == 2 )
		{
			if( m_isNight )
				m_seafood.m_paint.setColor( Color.rgb(136, 131, 109) );
			else
				m_seafood.m_paint.setColor( Color.rgb(239, 226, 194) );
		}
		else
		{
			if( m_isNight )
				m_seafood.m_paint.setColor( Color.rgb(47, 63, 48) );
			else
				m_seafood.m_paint.setColor( Color.rgb(176, 208, 99) );
		}
		// Fills a fixed 1680x1080 area whatever the screen size, with alpha reset because the
		// paint is shared.
		Rect bgRect = new Rect(0, 0, 1680, 1080);
		m_seafood.m_paint.setAlpha( 255 );
		m_seafood.m_canvas.drawRect( bgRect, m_seafood.m_paint );
	
		if( m_floor == 2 )
		{
			if( m_isNight )
			{
				if( m_bgSprite == null )
					m_bgSprite = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "WK_BG_BG_N", -1, 0);
				if( m_bgWaveSprite == null )
					m_bgWaveSprite = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "WK_BG_BG_N_WAVE", -1, 0);
				if( m_bgLightSprite == null )
					m_bgLightSprite = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "WK_BG_BG_N_LIGHT", -1, 0);
			}
			else
			{
				if( m_bgSprite == null )
					m_bgSprite = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "WK_BG_BG_D", -1, 0);
				if( m_bgWaveSprite == null )
					m_bgWaveSprite = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "WK_BG_BG_D_WAVE", -1, 0);
			}			

			m_seafood.m_sprite.DrawSprite(m_seafood.m_resource, m_bgSprite, 0, 0, 0, m_seafood.m_canvas, 1, 0);
			m_seafood.m_sprite.DrawSprite(m_seafood.m_resource, m_bgWaveSprite, 0, 0, 0, m_seafood.m_canvas, 1, 0);			
			// The light layer exists only at night and is drawn last, over the wave.
			if( m_isNight )
				m_seafood.m_sprite.DrawSprite(m_seafood.m_resource, m_bgLightSprite, 0, 0, 0, m_seafood.m_canvas, 1, 0);
		}
		else
		{
			if( m_bgSprite == null )
			{
				if( m_isNight )
					m_bgSprite = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "BG_BG_N", -1, 0);
				else
					m_bgSprite = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "BG_BG_D", -1, 0);
			}			

			m_seafood.m_sprite.DrawSprite(m_seafood.m_resource, m_bgSprite, 0, 0, 0, m_seafood.m_canvas, 1, 0);
		}
		
	

		// The row is floor-1 and the column is the grade from getGrade, so only floors 1 and 2 and
		// grades 0 to 5 are covered.
		String strBuilding[][] = {	
				{ 	
					"SOC_map_building_d00.png", "SOC_map_building_d01.png", 
					"SOC_map_building_d02.png", "SOC_map_building_d03.png",
					"SOC_map_building_d04.png", "SOC_map_building_d05.png"	
				}
			,	{
					"SOC_map_building_wk00.png", "SOC_map_building_wk01.png", 
					"SOC_map_building_wk02.png", "SOC_map_building_wk03.png",
					"SOC_map_building_wk04.png", "SOC_map_building_wk05.png"
				}	
		};
		
		int nBuilding = m_seafood.m_util.getGrade(m_floor, m_specialPoint);
		
		// The building bitmap is loaded once and reused every frame.
		if( m_bmpBuilding == null )
			m_bmpBuilding = m_seafood.m_graphics.GetBitmap("ui/05SOC/" + strBuilding[m_floor-1][nBuilding]);
		m_seafood.m_graphics.DrawBitmap(m_bmpBuilding, Cappuccino.SCREEN_WIDTH / 2, extendY +  tileY - 25, 160, m_seafood.m_canvas);
		
		if( m_bmpCharacter == null )
		{
			if( m_floor == 2 )
				m_bmpCharacter = m_seafood.m_graphics.GetBitmap("ui/00COM/COM_cha_WKw00.png");
			else
				m_bmpCharacter = m_seafood.m_graphics.GetBitmap("ui/00COM/COM_cha_w00.png");
		}

		m_seafood.m_graphics.DrawBitmap(m_bmpCharacter, Cappuccino.SCREEN_WIDTH / 2 + 100, (Cappuccino.SCREEN_HEIGHT - 317)/ 2 - 70);

	}
	
	public boolean UpdateGame()
	{
		drawBackground();
		// The floor name id is computed as floor_name_01 + floor - 1, which relies on consecutive
		// ids; floor 2 uses the id right after floor_name_01.
		m_seafood.m_graphics.drawBorderedString(Cappuccino.SCREEN_WIDTH / 2, Cappuccino.SCREEN_HEIGHT / 2 + 120, m_seafood.m_res.getString(R.string.floor_10, m_seafood.m_res.getString(R.string.floor_name_01 + m_floor-1)),	m_seafood.m_canvas, Color.rgb(255, 255, 255), Color.rgb(0, 138, 255), 30, Paint.Align.CENTER);		
		
		final int maxCnt = 20;
		if( m_nProgress > maxCnt )
			m_nProgress = maxCnt;
		
		if( m_bmpLoginProgress01 == null )
			m_bmpLoginProgress01 = m_seafood.m_graphics.GetBitmap("ui/00COM/COM_login_pro01.png");
		if( m_bmpLoginProgress02 == null )
			m_bmpLoginProgress02 = m_seafood.m_graphics.GetBitmap("ui/00COM/COM_login_pro02.png");
				
		int max_width = 552;
		int gauge_y = 150;
		// Centres the 552-pixel gauge; on a 1280-wide screen x = (1280-552)/2 = 364.
		int x = (Cappuccino.SCREEN_WIDTH - max_width ) / 2;
		int y = gauge_y+(Cappuccino.SCREEN_HEIGHT)/2;
		m_seafood.m_graphics.DrawBitmap(m_bmpLoginProgress01, x, y);
		// Each step shows 28 more pixels of the 42-pixel-tall fill, so 19 steps give 532; step 20
		// would give 560, which is wider than 552, so the full bitmap is drawn instead.
		if( m_nProgress == maxCnt )
			m_seafood.m_graphics.DrawBitmap(m_bmpLoginProgress02, x, y);
		else
			m_seafood.m_graphics.DrawBitmap(m_bmpLoginProgress02, x, y, 
				m_nProgress * 28, 42, 0, 0, m_seafood.m_canvas);

		// The counter keeps increasing after each frame, and the clamp above holds it at 20 for
		// drawing.
		m_nProgress++;
		
		return true;
	}
	
	public boolean handleTouchEvent(final MotionEvent event)
	{			
		
		return false;
	}
}
