/*
 * Draws shared background and title-screen pieces through the game object's sprite helper, canvas
 * and graphics helper. The background tile's image index is looked up once and kept in
 * nImageBgTile, then freed in finalize; the title bitmap is loaded lazily into the game's
 * m_bmpTitle field and reused afterwards.
 */
package com.mivevo.graphics;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.game.QtGame;

public class GraphicsUtil{
	
	Cappuccino m_game;
	Integer nImageBg;
	Integer nImageBgTile;
	public GraphicsUtil(Cappuccino game)
	{
		m_game=game;
	}
	public void drawBgTile(){
		if(nImageBgTile==null){
			nImageBgTile = m_game.m_resource.m_imagemap.get("00COM_COM_BG_TILE");
		}
		// Twelve tiles at 91-pixel steps from x 23, so the last starts at 11·91+23 = 1024.
		for(int i=0;i<12;i++)
			m_game.m_sprite.DrawImage(m_game.m_resource, (int)nImageBgTile, i*91+23,180,0, m_game.m_canvas,1,2.f,0);
	} 

	public void drawTitle() {
    	if(m_game.m_bmpTitle==null)m_game.m_bmpTitle = m_game.m_sprite.getImage(m_game.m_resource, "TITLE_TITLE");
		Rect src=new Rect(0,0,m_game.m_bmpTitle.getWidth(),m_game.m_bmpTitle.getHeight());
		// The whole title bitmap is stretched to the full screen size.
		Rect dst=new Rect(0,0,QtGame.SCREEN_WIDTH,QtGame.SCREEN_HEIGHT);
		m_game.m_canvas.drawBitmap(m_game.m_bmpTitle, src , dst ,m_game.m_paint.getAlpha());
		m_game.m_sprite.DrawImage(m_game.m_resource, "TITLE_COPYRIGHT", (QtGame.SCREEN_WIDTH-495)/2,QtGame.SCREEN_HEIGHT-46);
		m_game.m_graphics.drawBorderedString(10,QtGame.SCREEN_HEIGHT-10,"Ver."+Cappuccino.Version,m_game.m_canvas,Color.WHITE,Color.rgb(64,64,64),24,Paint.Align.LEFT);
	} 
		
	@Override
	protected void finalize() throws Throwable {
		m_game.m_sprite.FreeImage(m_game.m_resource, nImageBgTile);
		super.finalize();
	}	
	
}
