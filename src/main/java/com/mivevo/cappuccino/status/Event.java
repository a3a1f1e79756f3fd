/*
 * Shows a panel of up to three daily events, each as a button built from an image downloaded in
 * the background, and opens the chosen event's page in a web popup. Init starts the opening
 * animation and the download thread. UpdateGame runs every frame: it plays the open or close
 * animation, creates the close button when opening ends, and then turns each downloaded image in
 * m_bmpEvent into a button. handleTouchEvent passes touches to the popup while it is open and
 * otherwise to the buttons, whose clicks reach onButtonClicked. The close button starts the
 * closing animation, at whose end Exit detaches the panel from the shop.
 */
package com.mivevo.cappuccino.status;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.R;
import com.mivevo.common.IQtButton;
import com.mivevo.common.IWebViewPopup;
import com.mivevo.common.QtButton;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;
import com.mivevo.network.DailyEvent;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Event implements IGameScreen, IQtButton 
{
    Cappuccino m_seafood;
    WebViewPopup m_webviewPopup;

    QtButton m_eventCloseBtn;
    QtButton m_event1Btn;
    QtButton m_event2Btn;
    QtButton m_event3Btn;

    List<QtButton> m_eventBtn = new ArrayList<QtButton>();
    
    public Event(Cappuccino seafood)
    {
        m_seafood = seafood;
    }

    
    /**
     * Button ids; event buttons 1 to 3 read entries 0 to 2 of the user's event list.
     */
    static final short EVNET_CLOSE_BTN	= 0;
    static final short EVNET_1_BTN		= 1;
    static final short EVNET_2_BTN		= 2;
    static final short EVNET_3_BTN		= 3;

    @Override
    public boolean onButtonClicked(int nBtnId)
    {
        m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
        
				// Stays empty if encoding throws, and the popup is then opened with an empty
				// address.
				String url = "";
				switch ( nBtnId )
        {
        // Starts the closing animation; UpdateGame plays the close sprite and then calls Exit.
        case EVNET_CLOSE_BTN:
            m_bAnimate  = true;
            m_bOpen = false;
            break;

        case EVNET_1_BTN:
	        // This button exists only after image 0 was downloaded, which needed an event at index
	        // 0, so get(0) finds an entry.
	        DailyEvent event01 = m_seafood.m_userMgr.m_userInfo.m_events.get(0);
					try
					{
						// The query carries the user id, the nickname URL-encoded as UTF-8, and
						// the device string from getTelephone, Base64-encoded and then URL-encoded
						// with the single-argument encode.
						url = event01.m_eventUrl + "?userId=" + m_seafood.m_userMgr.m_userInfo.m_userId 
								+ "&nickname=" + URLEncoder.encode(m_seafood.m_userMgr.m_userInfo.m_nickName, "UTF-8")
								+ "&device=" + URLEncoder.encode(new String(m_seafood.m_util.base64encoder(m_seafood.m_util.getTelephone().getBytes())));
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
					
        	Log.i("seafood","url is " + url);
        	webviewPopup(event01.m_title, url);
        	break;

        case EVNET_2_BTN:
	        // Same as button 1, but for event index 1.
	        DailyEvent event02 = m_seafood.m_userMgr.m_userInfo.m_events.get(1);
					try
					{
						url = event02.m_eventUrl + "?userId=" + m_seafood.m_userMgr.m_userInfo.m_userId 
								+ "&nickname=" + URLEncoder.encode(m_seafood.m_userMgr.m_userInfo.m_nickName, "UTF-8")
								+ "&device=" + URLEncoder.encode(new String(m_seafood.m_util.base64encoder(m_seafood.m_util.getTelephone().getBytes())));
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
					
        	Log.i("seafood","url is " + url);
        	webviewPopup(event02.m_title, url);
        	break;

        case EVNET_3_BTN:
	        // Same as button 1, but for event index 2.
	        DailyEvent event03 = m_seafood.m_userMgr.m_userInfo.m_events.get(2);
					try
					{
						url = event03.m_eventUrl + "?userId=" + m_seafood.m_userMgr.m_userInfo.m_userId 
								+ "&nickname=" + URLEncoder.encode(m_seafood.m_userMgr.m_userInfo.m_nickName, "UTF-8")
								+ "&device=" + URLEncoder.encode(new String(m_seafood.m_util.base64encoder(m_seafood.m_util.getTelephone().getBytes())));
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
					
        	Log.i("seafood","url is " + url);
        	webviewPopup(event03.m_title, url);
        	break;
        }

        // Always false, whichever button was pressed.
        return false;
    }
    
    /**
     * True while the web popup is open. It routes touches and drawing to the popup and is cleared
     * by the popup's close callback.
     */
    boolean m_bWebViewPopup = false;

    void webviewPopup(String title, String url)
    {
    	m_bWebViewPopup = true;
        // Fetched lazily from WebViewPopup.getInstance and kept until Exit clears it.
        if(m_webviewPopup==null) m_webviewPopup = WebViewPopup.getInstance(m_seafood);
        m_webviewPopup.setType(0);
        m_webviewPopup.Init(title, url, false, new IWebViewPopup(){

					@Override
					public boolean onWebViewPopupClose()
					{
						m_bWebViewPopup = false;
						return true;
					}

					@Override
					public boolean onWebViewPopupBack()
					{
						// The back action is not consumed here.
						return false;
					}
        	
        });
    }

    CSprite m_eventOpenSpr;
    CSprite m_eventCloseSpr;
    boolean m_bAnimate = false;
    boolean m_bOpen = false;
    Bitmap m_bmpReady;
    /**
     * One downloaded image per event slot. The getImage thread fills it and UpdateGame reads it,
     * turning each slot into a button once it is non-null.
     */
    Bitmap[] m_bmpEvent = new Bitmap[3];
    
    public boolean Init()
    {
        // Starts with the opening animation; the close button is created when it ends.
        m_bAnimate = true;

        m_bOpen = true;
        m_eventOpenSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "01MD_MD_09DGE_OPEN", 1, 0, true);
        m_eventCloseSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "01MD_MD_09DGE_CLOSE", 1, 0, true);

        // Images load on another thread, so the panel shows the loading image for each event until
        // its image arrives.
        getImage();

        return false;
    }
    
    public void getImage()
    {
        new Thread(){

					@Override
					public void run()
					{
						try {
							// Any exception, such as a failed connection, ends the loop, so later
							// events get no image and their slots keep showing the loading image.
							for(int i=0;i<m_seafood.m_userMgr.m_userInfo.m_events.size();i++) {
								DailyEvent event = m_seafood.m_userMgr.m_userInfo.m_events.get(i);
	
	                String urlImage = event.m_imgUrl;
	                URL imageUrl = new URL(urlImage);
	                HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
	                conn.setDoInput(true);
	                conn.connect();
	                
	                InputStream is = conn.getInputStream();
	                
	                BitmapFactory.Options options = new BitmapFactory.Options();
	                // RGB_565 uses two bytes per pixel and has no alpha channel.
	                options.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
	
	                android.graphics.Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
	                
	                // A slot filled earlier keeps its bitmap, so reopening the panel does not
	                // replace it.
	                if(m_bmpEvent[i] == null)
	                		m_bmpEvent[i] = new Bitmap(android.graphics.Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight()));
	                
	                is.close();
	                conn.disconnect();
	              }
						} catch (Exception e) {
			          Log.i(Cappuccino.TAG, e.getMessage());
						}
					}
        	
        }.start();

    }

    @Override
    public boolean ProcessGame()
    {
        
        return false;
    }

    @Override
    public boolean UpdateGame()
    {
    		// The panel is laid out for an 800x480 area anchored to the right edge and centred
    		// vertically; for example, a 1280x720 screen gives x=480 and y=120.
    		int x = Cappuccino.SCREEN_WIDTH - 800;
    		int y = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
    		
        if( m_bAnimate )
        {
            if( m_bOpen )
            {
                int frm = m_seafood.m_sprite.DrawSprite(m_seafood.m_resource, m_eventOpenSpr, x, y, 0, m_seafood.m_canvas);
                // A returned frame of 1 from DrawSprite is taken as the end of the animation.
                if( frm == 1 )
                {
                    m_bAnimate = false;
                    // 버튼 생성
                    if( m_eventCloseBtn == null )
                    {
                    		// Built only once and reused when the panel opens again.
                    		m_eventCloseBtn = new QtButton(m_seafood, m_seafood.m_resource,
		                        new Point(Cappuccino.SCREEN_WIDTH - 515, y+76), "01MD_MD_09DGE_OPEN", 0, this);
		                m_eventCloseBtn.setAlpha(100, 50);
                    }
                    // Show Button
                    m_eventCloseBtn.draw();
                }
            }
            else
            {
                int frm = m_seafood.m_sprite.DrawSprite(m_seafood.m_resource, m_eventCloseSpr, x, y, 0, m_seafood.m_canvas);
                if( frm == 1 )
                    {
                        // Ending this game
                        Exit();
                    }
            }
        }
        else
        {
            m_seafood.m_sprite.DrawSprite(m_seafood.m_resource, m_eventOpenSpr, x, y, 0, m_seafood.m_canvas);            
            // Never null here, because m_bAnimate becomes false only in the open branch, after
            // that branch has created the button.
            m_eventCloseBtn.draw();

            // Each event button is created on the first frame after its image arrives; the id
            // passed matches the EVNET_ constant for its slot.
            if( m_event1Btn == null && m_bmpEvent[0] != null )
            {
            		m_event1Btn = new QtButton(m_seafood, m_bmpEvent[0], 1, this);
	        			m_event1Btn.setAlpha(100, 50);
	        			m_event1Btn.setRect(Cappuccino.SCREEN_WIDTH - 423, y+112);
            }
            if( m_event2Btn == null && m_bmpEvent[1] != null )
            {
            		m_event2Btn = new QtButton(m_seafood, m_bmpEvent[1], 2, this);
	        			m_event2Btn.setAlpha(100, 50);
		        		m_event2Btn.setRect(Cappuccino.SCREEN_WIDTH - 423, y+223);
            }
            if( m_event3Btn == null && m_bmpEvent[2] != null )
            {
            		m_event3Btn = new QtButton(m_seafood, m_bmpEvent[2], 3, this);
	        			m_event3Btn.setAlpha(100, 50);
		        		m_event3Btn.setRect(Cappuccino.SCREEN_WIDTH - 423, y+334);
            }

            DailyEvent event01 = null;
            DailyEvent event02 = null;
            DailyEvent event03 = null;
            
            // get throws when fewer events exist. Entries read before the throw stay set and the
            // rest stay null; with two events, event03 stays null and its slot shows the ready
            // image.
            try
	        	{
            		event01 = m_seafood.m_userMgr.m_userInfo.m_events.get(0);
	            event02 = m_seafood.m_userMgr.m_userInfo.m_events.get(1);
	            event03 = m_seafood.m_userMgr.m_userInfo.m_events.get(2);
	        	}
	        	catch(Exception e){}
            
            // Each slot shows the ready image when there is no event, the loading image until its
            // button exists, and then the button.
            if( event01 == null )
        				m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "01MD_MD_09DGE_READY", Cappuccino.SCREEN_WIDTH - 265, y+152);
            else if( m_event1Btn == null )
            		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "01MD_MD_09DGE_LOADING", Cappuccino.SCREEN_WIDTH - 275, y+152);
            else
        				m_event1Btn.draw();
            
            if( event02 == null )
        				m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "01MD_MD_09DGE_READY", Cappuccino.SCREEN_WIDTH - 265, y+263);
            else if( m_event2Btn == null )
            		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "01MD_MD_09DGE_LOADING", Cappuccino.SCREEN_WIDTH - 275, y+263);
            else
        				m_event2Btn.draw();
            
            if( event03 == null )
        				m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "01MD_MD_09DGE_READY", Cappuccino.SCREEN_WIDTH - 265, y+374);
            else if( m_event3Btn == null )
            		m_seafood.m_sprite.DrawImage(m_seafood.m_resource, "01MD_MD_09DGE_LOADING", Cappuccino.SCREEN_WIDTH - 275, y+374);
            else
        				m_event3Btn.draw();
        }
        
        // Drawn last so the popup appears over the panel.
        if( m_bWebViewPopup && m_webviewPopup != null )
        		m_webviewPopup.UpdateGame();
        
        return false;
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event)
    {
    	boolean ret = false;
    	
        // Touches are ignored while the panel animates.
        if(!m_bAnimate)
        {
            // An open popup takes every touch, and the buttons behind it get none.
            if(m_bWebViewPopup&&m_webviewPopup!=null)
                ret = m_webviewPopup.handleTouchEvent(event);
            else
            {
                // The first button that consumes the touch ends the check.
                if( m_eventCloseBtn != null && m_eventCloseBtn.checkTouchEvent(event) )
                    return true;
                if( m_event1Btn != null && m_event1Btn.checkTouchEvent(event) )
                    return true;
                if( m_event2Btn != null && m_event2Btn.checkTouchEvent(event) )
                    return true;
                if( m_event3Btn != null && m_event3Btn.checkTouchEvent(event) )
                    return true;
            }
        }
        return ret;
    }

    public void Exit()
    {
        // Clears the shop's flag and its reference to this screen; dropping the popup reference
        // makes a later open fetch the instance again.
        m_seafood.m_myShop.m_bEvent = false;
        m_seafood.m_myShop.m_event = null;
        m_webviewPopup = null;
    }
}
