/*
 * GLSurfaceView renderer that runs the game on the GL thread. Each frame it clears the buffers,
 * runs ProcessGame then UpdateGame under the game's semaphore, lets QtGLManager remove textures
 * and then sleeps to cap the frame rate. onSurfaceCreated passes the GL handle, game, context and
 * GL thread id to the QtGLManager singleton and sets fixed 2D blending state. setApplication must
 * be called before drawing starts, because onDrawFrame dereferences m_game.
 */
package com.mivevo.game;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.Log;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.opengl.QtGLManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class QtGameGLRenderer implements GLSurfaceView.Renderer {
	private QtGame m_game;
	/**
	 * A minimum frame duration in milliseconds, not a rate. At 50 ms the cap is about 20 frames
	 * per second.
	 */
	private float FPS = 50;
	private long m_lastUpdateTime = 0;
	private Context context;
	public int m_fps;
	
	public QtGameGLRenderer(Context c) {
		context = c;
	}
	
    @Override
    public void onDrawFrame(GL10 gl) {
    	try {
    		m_game.m_semaphore.acquire();
    		
            // 백그라운드 칼라를 설정한다음 렌더링버퍼를 채운다.
    		gl.glClearColor(0, 0, 0, 1); // 렌더링버퍼를 지울 색상 설정
    		gl.glClear(GL10.GL_COLOR_BUFFER_BIT|GL10.GL_DEPTH_BUFFER_BIT); // 칼라, 뎁스 버퍼 클리어
    		
    		ProcessGame();
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    	 	// Released in finally, so a throwing frame does not leave the semaphore held.
    	 	m_game.m_semaphore.release();
    	}
    	    		
    	// Runs after the semaphore is released, still on the GL thread.
    	QtGLManager.getInstance().removeTexture();
    	
    	waitForFPS();
    }    
	private void waitForFPS()
	{
		long now = System.currentTimeMillis();
		long interval = now - m_lastUpdateTime;

		// Example: 30 ms elapsed since the last frame gives a 20 ms sleep. At 50 ms or more it
		// does not sleep.
		if(interval < FPS) {
			SystemClock.sleep((long) (FPS - interval)); // 슬립함수
		}
		
		now = System.currentTimeMillis();
		// Measured over the real time between frame ends, so 50 ms gives 20. On the first frame
		// m_lastUpdateTime is 0, so the result truncates to 0.
		m_fps = (int)(1000.0f/(now - m_lastUpdateTime));
		m_lastUpdateTime = now;
	}
	
	void ProcessGame()
	{
		if (m_game != null)
		{			
			m_game.ProcessGame();
			m_game.UpdateGame();
		}
	}
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    	// Ignores the surface's real width and height and configures QtGLManager with the fixed
    	// logical screen size.
    	QtGLManager.getInstance().setScreenWidth(Cappuccino.SCREEN_WIDTH);
    	QtGLManager.getInstance().setScreenHeight(Cappuccino.SCREEN_HEIGHT);
    	QtGLManager.getInstance().initScreenCoordinate();
    }
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) 
    {
		Log.e("QtGameGLRender", "gl recreated" );
    	QtGLManager.getInstance().m_gl = gl;
    	QtGLManager.getInstance().m_app = m_game;
    	QtGLManager.getInstance().m_context = context;
		QtGLManager.getInstance().m_threadId = Thread.currentThread().getId();
		
		gl.glHint (GL10.GL_PERSPECTIVE_CORRECTION_HINT , GL10.GL_FASTEST);
	
		gl.glDisable( GL10.GL_DITHER ) ;
		gl.glDisable(GL10.GL_LIGHTING) ;
		// With depth testing off, draw order alone decides what appears on top, and blending uses
		// QtGLManager's default factors.
		gl.glDisable( GL10.GL_DEPTH_TEST ) ;	

		gl.glEnable( GL10.GL_BLEND ) ;
	
		gl.glBlendFunc( QtGLManager.getInstance().DEFAULT_BLEND_SRC , QtGLManager.getInstance().DEFAULT_BLEND_DEST) ;
    }
    
    public void setApplication(QtGame g) {
    	m_game = g;
    }
}
