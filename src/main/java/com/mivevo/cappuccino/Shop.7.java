package com.mivevo.cappuccino;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import com.mivevo.cappuccino.status.CharProfile;
import com.mivevo.cappuccino.status.Quiz;
import com.mivevo.cappuccino.status.VIPQuiz;
import com.mivevo.cappuccino.vo.shop.ChairInfo;
import com.mivevo.cappuccino.vo.shop.CharInfo;
import com.mivevo.cappuccino.vo.shop.ChefInfo;
import com.mivevo.cappuccino.vo.shop.DoorInfo;
import com.mivevo.cappuccino.vo.shop.FoodTableInfo;
import com.mivevo.cappuccino.vo.shop.ItemInfo;
import com.mivevo.cappuccino.vo.shop.PetInfo;
import com.mivevo.cappuccino.vo.shop.ShopInfo;
import com.mivevo.common.QtButton;
import com.mivevo.common.QtMath;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.Canvas;
import com.mivevo.opengl.QtGLManager;
import java.util.HashMap;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;

public class Shop
{
	// ===========================================================
	// Fields
	// ===========================================================

	int m_floor;
	
	protected HashMap<Integer, Trash> m_trashList;	
	
	protected int[] m_guest_w_effect;
	protected int[] m_guest_m_effect;
	
	protected int[] m_wk_guest_w_effect;
	

	
	public ShopInfo m_shopInfo;


	public Cappuccino m_cappuccino;
	public CharProfile m_charProfile;
	public Quiz m_quiz;
	public VIPQuiz m_vipQuiz;
	public InitCappuccino m_init;

	public HashMap<Integer, List<TileObject>> m_sortMap;
	
	public HashMap<Integer, QtButton> m_foodBtnMap;
	
	public List<PetInfo> m_petList;
	public List<CharInfo> m_serverList;
	public List<ChefInfo> m_chefList;
	public List<ChairInfo> m_chairList;
	public List<ItemInfo> m_itemList;
	public List<FoodTableInfo> m_foodTableList;
	public List<ItemInfo> m_interiorList;
	public List<DoorInfo> m_doorList;
	
	public Point m_ptZoom;
	public float m_scrRatio;

	public int m_floorStartY;
	
	public static float DEFAULT_SCR_RATIO;

	public static int m_shopBufferX;
	public static int m_shopBufferY;
	
	public int m_shop_startX;
	
	

	
	float m_tapX, m_tapY;
	boolean m_isDoubleTapAnimate = false;
	boolean m_isDoubleTapZoomOriginal = false;
	
	/**
	 * Puts the canvas, GL screen size and projection back to the unscaled screen after drawBack
	 * changed them for the zoomed view.
	 */
	public void restoreCanvas()
	{
		QtGLManager glInstance = QtGLManager.getInstance();
		m_cappuccino.m_canvas.setWidth(Cappuccino.SCREEN_WIDTH);
		m_cappuccino.m_canvas.setHeight(Cappuccino.SCREEN_HEIGHT);
		glInstance.setScreenWidth(Cappuccino.SCREEN_WIDTH);
		glInstance.setScreenHeight(Cappuccino.SCREEN_HEIGHT);
	
		glInstance.m_gl.glViewport(0, Cappuccino.OFFSET_Y, Cappuccino.VIEWPORT_WIDTH, Cappuccino.VIEWPORT_HEIGHT);
	
		glInstance.m_gl.glMatrixMode(GL10.GL_PROJECTION);
		glInstance.m_gl.glLoadIdentity();
	
		glInstance.m_gl.glOrthof(0.0f, (float)Cappuccino.SCREEN_WIDTH,
							 0.0f, (float)Cappuccino.SCREEN_HEIGHT,
							-1.0f, 1.0f);
	
		glInstance.m_gl.glMatrixMode(GL10.GL_MODELVIEW);
		glInstance.m_gl.glLoadIdentity();
	}	

	void drawFloor(Canvas pBuffer)
	{
		for(int i = 0; i < m_interiorList.size(); i++)
		{
			ItemInfo shopItem = m_interiorList.get(i);
		
			if(shopItem.type.equals("SITF"))
			{
				for(int y = 0; y < m_shopInfo.sizeH; y++)
				{
					for(int x = 0; x < m_shopInfo.sizeV; x++)
					{
						// Isometric tile placement: each step in either axis moves 60 pixels
						// right, and x and y move 30 pixels in opposite vertical directions.
						int screenX = (y + x) * 60 + 12 + m_shop_startX;
						int screenY = m_floorStartY + x * 30 - y * 30;
					
						m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, shopItem.res, screenX, screenY, 0, pBuffer);
					}
				}
			}
		}
	}
	
	void drawPieces(Canvas pBuffer)
	{
		for(int i = 0; i < m_itemList.size(); i++)
		{
			ItemInfo item = m_itemList.get(i);
			
			if(item.type.equals("SITP"))
			{
				Bitmap pImg = m_cappuccino.m_sprite.getImage(m_cappuccino.m_resource, item.res);
				
				// The last character of the resource name selects the facing variant
				switch(item.direction)
				{
					case 1:
						// Directions 1 and 3 use the B facing, all others the A facing; the
						// resource name must be at least one character long.
						item.res = item.res.substring(0, item.res.length() - 1) + "B";
						break;
					case 3:
						item.res = item.res.substring(0, item.res.length() - 1) + "B";
						break;
						
					default:
						item.res = item.res.substring(0, item.res.length() - 1) + "A";
						break;
				}		
			
				// Centres the image horizontally on the tile and aligns its bottom with the tile
				// base, using the loaded image size.
				int screenX = (item.posH + item.posV) * 60 + 12 + m_shop_startX - pImg.getWidth()/2 + 60;
				int screenY = m_floorStartY + item.posV * 30 - item.posH * 30 - pImg.getHeight() + 60;
				m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, item.res, screenX, screenY, 0, pBuffer);
			}
		}

	}

	
	public void drawBack()
	{
		QtGLManager glInstance = QtGLManager.getInstance();
		// Dividing by the ratio enlarges the logical screen, so a ratio below 1 shows more of the
		// shop and above 1 shows less.
		float screenWidth = Cappuccino.SCREEN_WIDTH / m_scrRatio;
		float screenHeight = Cappuccino.SCREEN_HEIGHT / m_scrRatio;
		glInstance.setScreenWidth((int)(screenWidth));
		glInstance.setScreenHeight((int)(screenHeight));
		m_cappuccino.m_canvas.setWidth((int)screenWidth);
		m_cappuccino.m_canvas.setHeight((int)screenHeight);
		
		glInstance.m_gl.glViewport(0, Cappuccino.OFFSET_Y, Cappuccino.VIEWPORT_WIDTH, Cappuccino.VIEWPORT_HEIGHT);
	
		glInstance.m_gl.glMatrixMode(GL10.GL_PROJECTION);
		glInstance.m_gl.glLoadIdentity();
	
		glInstance.m_gl.glOrthof(0.0f, (float)Cappuccino.SCREEN_WIDTH / m_scrRatio,
							 0.0f, (float)Cappuccino.SCREEN_HEIGHT / m_scrRatio,
							-1.0f, 1.0f);
	
		glInstance.m_gl.glMatrixMode(GL10.GL_MODELVIEW);
		glInstance.m_gl.glLoadIdentity();
		
		// Copies the visible window of the shop buffer, starting at the current pan origin, onto
		// the whole logical screen.
		Rect src = new Rect(m_shopBufferX, m_shopBufferY, m_shopBufferX + (int)screenWidth, m_shopBufferY + (int)screenHeight);
		Rect dst = new Rect(0, 0, (int)screenWidth, (int)screenHeight);
		m_cappuccino.m_canvas.drawBitmap(m_cappuccino.m_shopBuffer, src, dst, 255);
	}

	public void initGestureDetector()
	{
		m_cappuccino.m_gestureDetector = new GestureDetector(m_cappuccino, new GestureListener());
	}
	
	public class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			// Acting only on ACTION_UP starts the animation once per double tap rather than on
			// every event in the gesture.
			if(e.getAction() == MotionEvent.ACTION_UP)
			{				
				m_tapX = e.getX();
				m_tapY = e.getY();
				m_isDoubleTapAnimate = true;
				
				// A double tap while zoomed away from the default returns to it; at the default it
				// zooms out toward MIN_SCR_RATIO instead.
				if(m_scrRatio != DEFAULT_SCR_RATIO)
				{
					m_isDoubleTapZoomOriginal = true;
				}
				else
				{
					m_isDoubleTapZoomOriginal = false;
				}
			}
			
			return super.onDoubleTapEvent(e);
		}
	}
	
	
	
	/**
	 * Checks pet, server and chef profile buttons in that order and stops at the first that
	 * consumes the touch.
	 */
	protected boolean charProfileTouchEvent(MotionEvent event)
	{		
		for(int i = 0; i < m_petList.size(); i++)
		{	
			if(m_petList.get(i).profileBtn != null)
			{
				if(m_petList.get(i).profileBtn.checkTouchEvent(event))
					return true;
			}	
		}
		
		for(int i = 0; i < m_serverList.size(); i++)
		{	
			if(m_serverList.get(i).profileBtn != null)
			{
				if(m_serverList.get(i).profileBtn.checkTouchEvent(event))
					return true;
			}	
		}
		
		for(int i = 0; i < m_chefList.size(); i++)
		{	
			if(m_chefList.get(i).profileBtn != null)
			{
				if(m_chefList.get(i).profileBtn.checkTouchEvent(event))
					return true;
			}	
		}
		
		return false;
	}
	
	public void screenTouchEvent(MotionEvent event)
	{
		// The gesture detector sees every event first so double taps are detected even during drag
		// or pinch handling.
		m_cappuccino.m_gestureDetector.onTouchEvent(event);
		
		// 터치 트랙킹
    	if (m_cappuccino.m_velocityTracker == null)
    	{
    		m_cappuccino.m_velocityTracker = VelocityTracker.obtain();
    	}
		
	   	m_cappuccino.m_velocityTracker.addMovement(event);
	   	
	   	if (event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN)
		{
			m_cappuccino.isZoom = true;				
		}
		else if (event.getAction() == 262)
		{			
			if (m_cappuccino.isZoom == true)
			{
				// Reset the pan origin to the finger still on screen so the next single-finger
				// move does not jump by the distance between fingers.
				m_cappuccino.m_xHistory = event.getX(0);
				m_cappuccino.m_yHistory = event.getY(0);
				
				m_cappuccino.isZoom = false;
				// Clearing the distance history makes the next pinch start fresh instead of
				// comparing against a stale spread.
				m_cappuccino.m_distanceHistory = 0.0f;
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_POINTER_UP)
		{
			if (m_cappuccino.isZoom == true)
			{
				m_cappuccino.m_xHistory = event.getX(1);
				m_cappuccino.m_yHistory = event.getY(1);
				
				m_cappuccino.isZoom = false;
				m_cappuccino.m_distanceHistory = 0;
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// Units of 1 give velocity in pixels per millisecond; it is only tested for being
			// above zero, so the scale does not matter here.
			m_cappuccino.m_velocityTracker.computeCurrentVelocity(1);

			float xVelocity = m_cappuccino.m_velocityTracker.getXVelocity();
			float yVelocity = m_cappuccino.m_velocityTracker.getYVelocity();			
			float velocity = Math.abs(xVelocity) + Math.abs(yVelocity);
			
			if(m_cappuccino.isZoom == true)
			{
				double v1x = event.getX(0);
				double v1y = event.getY(0);
				double v2x = event.getX(1);
				double v2y = event.getY(1);
				
				m_cappuccino.m_distance = (float)QtMath.getDistance(v1x, v1y, v2x, v2y);

				// A zero history means this is the first move of a pinch, so there is no previous
				// distance to compare and only the history is recorded below.
				if (m_cappuccino.m_distanceHistory != 0)
				{					
					// Positive gap means the fingers moved closer; the sign is passed to getRatio
					// together with the lower bound MIN_SCR_RATIO.
					float gap = m_cappuccino.m_distanceHistory - m_cappuccino.m_distance;

					if (m_cappuccino.m_distance > 1 && velocity > 0 && gap != 0)
					{				
						// Zoom anchor is the midpoint between the two fingers, in screen pixels,
						// so the point under the pinch stays fixed while the ratio changes.
						m_ptZoom.x = ((int)(event.getX(0) + event.getX(1)))/2;
						m_ptZoom.y = ((int)(event.getY(0) + event.getY(1)))/2;
						
						float ratio = m_cappuccino.m_util.getRatio(m_scrRatio, gap, m_cappuccino.MIN_SCR_RATIO);
						
						// Shifting the buffer origin by anchor/oldRatio - anchor/newRatio keeps
						// the same shop pixel under the anchor; e.g. anchor 400, ratio 1.0 to 2.0
						// adds 400 - 200 = 200.
						m_shopBufferX += (m_ptZoom.x / m_scrRatio - m_ptZoom.x / ratio);
						m_shopBufferY += (m_ptZoom.y / m_scrRatio - m_ptZoom.y / ratio);
						
						m_scrRatio = ratio;
					}
				}		
				
				m_cappuccino.m_distanceHistory = m_cappuccino.m_distance;
			}
			else
			{
				// Single-finger drag pans the shop view
				int xGap = (int)(event.getX() - m_cappuccino.m_xHistory);
				int yGap = (int)(event.getY() - m_cappuccino.m_yHistory);
				
				m_shopBufferX -= (xGap / m_scrRatio);
				m_shopBufferY -= (yGap / m_scrRatio);
				
				m_cappuccino.m_xHistory = event.getX();
				m_cappuccino.m_yHistory = event.getY();
			}
			
			adjustShopBuffer();
		}
	   	else if (event.getAction() == MotionEvent.ACTION_UP ||
	   			event.getAction() == MotionEvent.ACTION_CANCEL)
	   	{
	   		m_cappuccino.isZoom = false;
			
	   		m_cappuccino.m_xHistory = 0.0f;
	   		m_cappuccino.m_yHistory = 0.0f;
	   		
	   		m_cappuccino.m_xGap = 0.0f;
	   		m_cappuccino.m_yGap = 0.0f;	   		
	   				 
	   		// The tracker is recycled and cleared at gesture end; a new one is obtained on the
	   		// next touch.
	   		if (m_cappuccino.m_velocityTracker != null)
	   		{
	   			m_cappuccino.m_velocityTracker.recycle();
	   		}	    
	   		
	   		// 메모리 해제
	   		m_cappuccino.m_velocityTracker = null;
	   	}
	}

	
	void adjustShopBuffer()
	{
		// Visible area in buffer pixels shrinks as the ratio grows; e.g. width 800 at ratio 2.0
		// shows 400 pixels.
		int screenWidth = (int)(m_cappuccino.m_canvas.getWidth() / m_scrRatio);
		int screenHeight = (int)(m_cappuccino.m_canvas.getHeight() / m_scrRatio);
		
		if (m_shopBufferX < 0)
		{
			m_shopBufferX = 0;
		}
		else if (m_shopBufferX > 1680 - screenWidth)
		{
			m_shopBufferX = 1680 - screenWidth;
		}
		
		if (m_shopBufferY < 0)
		{
			m_shopBufferY = 0;
		}
		else if (m_shopBufferY > 1080 - screenHeight)
		{
			m_shopBufferY = 1080 - screenHeight;
		}
	}

	public void doubleTapAnimation()
	{
		if(m_isDoubleTapAnimate)
		{
			float ratio = m_scrRatio;
			
			if(m_isDoubleTapZoomOriginal)					
			{
				if(ratio == DEFAULT_SCR_RATIO)
				{
					m_isDoubleTapAnimate = false;
					return;
				}
				else if (ratio > DEFAULT_SCR_RATIO)
				{
					// Each frame changes the ratio by 10 percent and snaps to the default once it
					// would overshoot, which also stops the animation.
					ratio = (float)(ratio - ratio * 0.1);
					
					if(ratio < DEFAULT_SCR_RATIO)
					{
						ratio = DEFAULT_SCR_RATIO;
						m_isDoubleTapAnimate = false;
					}		
				}
				else
				{
					ratio = (float)(ratio + ratio * 0.1);
					
					if(ratio > DEFAULT_SCR_RATIO)
					{
						ratio = DEFAULT_SCR_RATIO;
						m_isDoubleTapAnimate = false;
					}
				}
			}
			else
			{
				// Zooming out from the default stops once MIN_SCR_RATIO is reached; the ratio is
				// clamped so it never drops below it.
				if(ratio == m_cappuccino.MIN_SCR_RATIO)
				{
					m_isDoubleTapAnimate = false;
					return;
				}
				
				ratio = (float)(ratio - ratio * 0.1);
				if(ratio < m_cappuccino.MIN_SCR_RATIO)
					ratio = m_cappuccino.MIN_SCR_RATIO;
			}
			
			
			// Same anchor-preserving shift as in pinch zoom, using the double-tap point as the
			// anchor.
			m_shopBufferX += (m_tapX / m_scrRatio - m_tapX / ratio);
			m_shopBufferY += (m_tapY / m_scrRatio - m_tapY / ratio);
			
			m_scrRatio = ratio;
			
			adjustShopBuffer();
		}
	}
	
	int getEffectNo(String id)
	{
		int effectNo = 0;
		
		// Floor 2 uses a separate effect table for guests who are not 01guest_m or 03guest_b.
		if(m_floor == 2)
		{
			if (id.equals("01guest_m") || id.equals("03guest_b"))
			{
				// MakeRand is given 0 and length - 1 as inclusive bounds, so each effect array
				// must be non-empty.
				effectNo = m_guest_m_effect[m_cappuccino.m_util.MakeRand(0, m_guest_m_effect.length - 1)];
			}
			else
			{
				effectNo = m_wk_guest_w_effect[m_cappuccino.m_util.MakeRand(0, m_wk_guest_w_effect.length - 1)];
			}
		}
		else
		{
			if (id.equals("01guest_m") || id.equals("03guest_b"))
			{
				effectNo = m_guest_m_effect[m_cappuccino.m_util.MakeRand(0, m_guest_m_effect.length - 1)];
			}
			else
			{
				effectNo = m_guest_w_effect[m_cappuccino.m_util.MakeRand(0, m_guest_w_effect.length - 1)];
			}
		}
		
		return effectNo;
	}

	
	/**
	 * Frees sprite images and drops list references; the shop cannot draw or handle touches after
	 * this.
	 */
	protected void Exit()
	{
		m_cappuccino.m_sprite.FreeImage(m_cappuccino.m_resource);	
		
		m_interiorList = null;
		m_itemList = null;
		m_foodTableList = null;
		m_chefList = null;
		m_chairList = null;
		m_doorList = null;
		
		m_sortMap = null;
		
		m_quiz = null;
		m_vipQuiz = null;
		m_charProfile = null;
		
		m_petList = null;
		m_foodBtnMap = null;
		
		m_trashList = null;
		m_shopInfo = null;
		
		m_init = null;
	}
}
