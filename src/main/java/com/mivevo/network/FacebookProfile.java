/*
 * Holds a friend's profile data along with the character sprites and the cropped profile picture
 * drawn for that friend. drawCharSprites renders the sprite set through the drawing objects of the
 * Cappuccino passed to the two-argument constructor. getPicture starts a background download that
 * fills m_picture once a picture decodes. m_bRequest gates that download so each profile starts at
 * most one download thread. m_picture stays null until the worker thread sets it.
 */
package com.mivevo.network;

import android.graphics.BitmapFactory;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.CharSprites;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class FacebookProfile {
	public String m_facebookId;
	public String m_name;
	public String m_gender;	
	public CharSprites m_charSprites;
	public Bitmap m_picture;	
	/**
	 * Set to true when getPicture starts its download; nothing in this class resets it, so later
	 * calls do nothing.
	 */
	public boolean m_bRequest;
	Cappuccino m_seafood;
	
	public FacebookProfile(){
		m_bRequest = false;
	}
	
	public FacebookProfile(Cappuccino seafood, String facebookId)
	{
		m_seafood = seafood;
		m_facebookId = facebookId;
	}
	
	
	
	public void drawCharSprites(int x, int y){
		if(m_charSprites==null) return;
		// proCharSpr runs before m_sprites is read; each sprite is then drawn at the same x, y.
		m_charSprites.proCharSpr();
		CSprite[] s = m_charSprites.m_sprites;	

		for(int i=0; i<s.length; i++){
			m_seafood.m_sprite.DrawSprite(m_seafood.m_resource, s[i], x, y, 0, m_seafood.m_canvas, 1, 0);
		}
	}
	
	
	public void getPicture()
	{
		if( m_facebookId != null && m_facebookId.length() != 0){
			
			if( m_bRequest == false )
			{
				m_bRequest = true;
				Thread t = new Thread()
				{
					public void run() {
						// The download runs on its own thread, so the HTTP wait never blocks the
						// caller.
						String strUrl = "http://graph.facebook.com/" + m_facebookId + "/picture?type=normal";
						DefaultHttpClient httpclient = new DefaultHttpClient();
				        HttpGet request = new HttpGet(strUrl);
				        
				        try{
				        	HttpResponse response = httpclient.execute(request);
				        	
				        	HttpEntity bufferedEntity = response.getEntity();
				        	BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(bufferedEntity);
				        	InputStream in = bufHttpEntity.getContent();
				        	
				        	android.graphics.Bitmap picture = BitmapFactory.decodeStream(in);
				        	
				        	// A stream that does not decode gives null and leaves m_picture
				        	// untouched.
				        	if( picture != null )
				        	{
				    			// crop an 80x80 area from the center, or the whole side if smaller
				    			int desSizeX = 80;
				    			int desSizeY = 80;
				    			// Example: a 100x60 picture gives tempX 10 and tempY -10, so Y
				    			// falls back to the full height and the crop is 80 wide from x 10
				    			// and 60 tall from y 0.
				    			int tempX = (picture.getWidth() - desSizeX)/2;
				    			int tempY = (picture.getHeight() - desSizeY)/2;
				    			
				    			if(tempX<=0){
				    				tempX = 0;
				    				desSizeX = picture.getWidth();
				    			}
				    			if(tempY<=0){
				    				tempY = 0;
				    				desSizeY = picture.getHeight();
				    			}
				    			
				        		// Only the first successful decode is kept; an existing m_picture
				        		// is not replaced.
				        		if( m_picture == null )
				    				m_picture = new Bitmap(android.graphics.Bitmap.createBitmap(picture, tempX, tempY, desSizeX, desSizeY));
				        	}
				        	in.close();
				        	
				        }catch(IOException e){
				        	
				        }
					}
				};
				
				t.start();		
			}
		}
		
	}
}
