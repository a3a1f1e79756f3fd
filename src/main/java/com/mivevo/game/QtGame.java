/*
 * Abstract game activity holding static screen geometry, server addresses and flags, plus
 * per-instance graphics, sound and utility objects. QtGameView and QtGameGLRenderer drive it each
 * frame by calling ProcessGame then UpdateGame while holding m_semaphore. QtGameView also paces
 * its loop with getInterval and copies m_screenBuffer to the screen. Subclasses therefore need
 * m_semaphore and m_screenBuffer in place before a loop starts.
 */
package com.mivevo.game;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.mivevo.cappuccino.Option;
import com.mivevo.common.QtUtil;
import com.mivevo.graphics.Canvas;
import com.mivevo.graphics.GraphicsUtil;
import com.mivevo.graphics.QtGraphics;
import com.mivevo.graphics.QtSprite;
import com.mivevo.sound.QtSound;

import java.util.concurrent.Semaphore;

public abstract class QtGame extends GoogleActivity {
	public static float VIEWPORT_RATIO_X;
	public static float VIEWPORT_RATIO_Y;
	
	public static int REAL_WIDTH;
	public static int REAL_HEIGHT;
	
	public static int VIEWPORT_WIDTH;
	public static int VIEWPORT_HEIGHT;

	public static int OFFSET_X;
	public static int OFFSET_Y;
	
	public static String SF_SERVER_URL[] = {"http://server1.example:8796/CAServer/request.jsp", "http://server2.example:8796/CAServer/request.jsp"};
		
	public static boolean m_bDownload = false;
	
	public static String TAG = "cappuccino";
	
	/**
	 * The bitmap QtGameView draws at (0,0) onto its surface after every frame.
	 */
	public Bitmap m_screenBuffer;
	public Canvas m_canvas;	// dummy
	public QtGraphics m_graphics;
	public Paint m_paint;
	public QtSprite m_sprite;
	public Option m_option;
	public QtSound m_sound;
	public GraphicsUtil m_graphicsUtil;
	public QtUtil m_util;
	public long m_maxMemory;
	
	public static boolean LGU_AIP_METHOD = true;
	public static boolean LGU_AIP_SERVER = true;
	
	public Rect rcScreen = null;

	public static int SCREEN_WIDTH = 960;
	public static int SCREEN_HEIGHT = 640;
	
	public int m_nOverWidth;
	public int m_nOverHeight;
	/**
	 * Both render loops hold this around ProcessGame and UpdateGame, and QtGameView also holds it
	 * while it draws.
	 */
	public Semaphore m_semaphore;
	
	public VelocityTracker m_velocityTracker;
	
	public abstract void handleTouchEvent(MotionEvent event);
	public abstract void CheckMemory();
	public abstract void ProcessGame();
	public abstract void UpdateGame();
	
	/**
	 * Target frame duration in milliseconds for QtGameView. It is 0 until setInterval is called,
	 * and the loop then sleeps its 5 ms minimum each frame.
	 */
	public long getInterval() {
		return m_nInterval;
	}
	
	public void setInterval(int delay) {
		m_nInterval = delay;
		
		Log.i("shopping", "interval is " + m_nInterval);
	}
	
	private int m_nInterval;
}
