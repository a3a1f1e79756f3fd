/*
 * Runs one shared popup that shows a title, a close button and an optional back button in a sprite
 * panel, with an Android WebView laid over the panel. Init stores the title, the URL or HTML
 * content, the back-button flag and the handler, then resets the two draw flags. Each UpdateGame
 * redraws the panel, and on the second frame after Init the WebView is placed and loaded on the UI
 * thread. A button click plays a sound, tells the handler, and then Exit frees the sprite and
 * buttons and hides the WebView.
 */
package com.mivevo.cappuccino.status;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.R;
import com.mivevo.common.IQtButton;
import com.mivevo.common.IWebViewPopup;
import com.mivevo.common.QtButton;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.CSprite;
import com.mivevo.network.MiveVoSpinner;

public class WebViewPopup implements IGameScreen, IQtButton
{
	/**
	 * Created lazily by getInstance and shared; the Cappuccino passed on later calls is ignored.
	 */
	static WebViewPopup webviewPopup = null;
	Cappuccino m_seafood;
	
	IWebViewPopup m_handler;
	
	CSprite m_webviewSpr;
	QtButton m_closeBtn;
	QtButton m_backBtn;

	String m_title;
	String m_url;
	String m_content;
	boolean m_bBackBtn;
	
	/**
	 * Ids given to each QtButton and handed back through onButtonClicked.
	 */
	final int BTN_CLOSE = 0;
	final int BTN_BACK = 1;
	
	public WebView m_webview;
	public final int TYPE_WEB = 0;
	public final int TYPE_INFO = 1;
	int m_nType;
	
	/**
	 * m_bFirst makes drawWebview skip the WebView on the first frame after Init, and m_bWebview
	 * keeps InitWebview to one call per Init.
	 */
	boolean m_bFirst;
	boolean m_bWebview;
	
    MiveVoSpinner m_spinner;
	
	private WebViewPopup(Cappuccino seafood)
	{
		m_seafood = seafood;
	}
	
	public static WebViewPopup getInstance(Cappuccino seafood)
	{
		if(webviewPopup == null)
			webviewPopup = new WebViewPopup(seafood);
		return webviewPopup;
	}
	
	/**
	 * Clearing the cached sprite makes the next drawWebview fetch the panel that matches the new
	 * type.
	 */
	public void setType(int nType)
	{
		m_nType = nType;
		m_webviewSpr = null;
	}
	
	public void clearWebview()
	{
		m_webview.clearView();
	}
	
	void InitWebview()
    {		
		// WebView calls must run on the Android UI thread, so layout and loading are posted there
		// and not run from the game loop.
		m_seafood.runOnUiThread(new Runnable() { public void run() {
		// dx and dy centre an 800x480 design area; on a 1280x720 screen, dx = 240 and dy = 120.
		int dx = (Cappuccino.SCREEN_WIDTH - 800) / 2;
		int dy = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
		
		if(m_webview == null)
			m_webview = (WebView)m_seafood.findViewById(R.id.webview);
		m_webview.setVisibility(View.VISIBLE);
		
		// A 680x310 design box at offset (60,115) inside the panel is scaled by the viewport
		// ratios, and OFFSET_Y is added after scaling.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(680 * Cappuccino.VIEWPORT_RATIO_X), (int)(310 * Cappuccino.VIEWPORT_RATIO_Y));	
			lp.leftMargin = (int)((dx + 60) * Cappuccino.VIEWPORT_RATIO_X);
			lp.topMargin = (int)((dy + 115) * Cappuccino.VIEWPORT_RATIO_Y) + Cappuccino.OFFSET_Y;

			m_webview.setLayoutParams(lp);
			WebSettings webSettings = m_webview.getSettings();
		    webSettings.setJavaScriptEnabled(true);
		    m_webview.clearView();
		    m_webview.clearCache(true);
		    // A non-empty URL wins; otherwise m_content is loaded as HTML, and the four-argument
		    // Init passes null content.
		    if(m_url != null && m_url.length() > 0)
		    	m_webview.loadUrl(m_url);
		    else
		    	m_webview.loadData(m_content, "text/html", "UTF-8");		    	
		    }  
		});
    }
	
	boolean Exit()
	{
		// After the sprite and buttons are dropped here, a later draw rebuilds them.
		m_seafood.m_sprite.DeleteSprite(m_seafood.m_resource, m_webviewSpr);
		m_webviewSpr = null;
		
		m_closeBtn = null;
		m_backBtn = null;
		m_webview.setVisibility(View.INVISIBLE);
		return true;
	}

	@Override
	public boolean onButtonClicked(int nBtnId)
	{
		m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
		// The handler is called before Exit hides the WebView; unknown ids return false without
		// calling Exit.
		switch(nBtnId)
		{
		case BTN_CLOSE:		
			m_handler.onWebViewPopupClose();
			Exit();
			break;
		case BTN_BACK:
			m_handler.onWebViewPopupBack();
			Exit();
			break;
		default:
			return false;
		}
		return true;
	}

	public boolean Init(String title, String url, boolean bBackBtn, IWebViewPopup handler)
	{
		// Overload without HTML content, for URL pages.
		return Init(title, url, null, bBackBtn, handler);
	}
	
	public boolean Init(String title, String url, String content, boolean bBackBtn, IWebViewPopup handler)
	{
		m_title = title;
		m_url = url;
		m_content = content;
		m_bBackBtn = bBackBtn;
		m_handler = handler;
		return Init();
	}
	
	@Override
	public boolean Init()
	{
		// Re-arms the two-frame delay before the WebView is shown again.
		m_bFirst = true;
		m_bWebview = false;
		return false;
	}

	@Override
	public boolean ProcessGame()
	{
		return false;
	}

	@Override
	public boolean UpdateGame()
	{
		drawWebview();
		return true;
	}
	
	void drawWebview()
	{
		int dx = (Cappuccino.SCREEN_WIDTH - 800) / 2;
		int dy = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
		
		if(m_webviewSpr == null)
		{
			if(m_nType == TYPE_INFO)
				m_webviewSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "00COM_00COM_INFORMATION", 0, 0);
			else
				m_webviewSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "00COM_00COM_CLAUSE", 0, 0);
		}
	
		// The background is drawn first, then the panel layer and the text above it.
		m_seafood.m_sprite.drawCharHireBack02();
		
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_webviewSpr, 1, dx, dy, 0);

		m_seafood.m_paint.setTextSize(24.0f);
		m_seafood.m_paint.setColor(Color.rgb(0x75, 0x75, 0x75));
		m_seafood.m_paint.setTextAlign(Paint.Align.CENTER);
		m_seafood.m_paint.setFakeBoldText(true);
		// The title is centred 10 px right of screen centre, 68 px below the design top.
		m_seafood.m_graphics.drawText(m_title, Cappuccino.SCREEN_WIDTH/2 + 10, dy + 68, m_seafood.m_paint);
		
		// Buttons are built on the first draw at positions relative to (dx,dy), and again after
		// Exit nulls them.
		if(m_closeBtn == null)
			m_closeBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx + 713, dy + 17), "01MD_MD_00X", BTN_CLOSE, this);
		m_closeBtn.draw();
		
		if(m_bBackBtn)
		{
			if(m_backBtn == null)
				m_backBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(dx + 17, dy + 17), "03CHA_CHA_ICON_BACK", BTN_BACK, this);
			m_backBtn.draw();
		}
	
		// Trace: frame 1 after Init clears m_bFirst, frame 2 sets m_bWebview and calls
		// InitWebview, and later frames skip both.
		if(m_bFirst) m_bFirst = false;
		// this part should be triggered only one time 
		else if(!m_bWebview)
		{
			m_bWebview = true;
			InitWebview();
		}
	}
	
	@Override
	public boolean handleTouchEvent(MotionEvent ev)
	{
		// The back button is tested only when enabled; true means a button took the touch.
		if((m_closeBtn != null && m_closeBtn.checkTouchEvent(ev))||
		   (m_bBackBtn && m_backBtn != null && m_backBtn.checkTouchEvent(ev)))
			return true;
		return false;
	}
}
