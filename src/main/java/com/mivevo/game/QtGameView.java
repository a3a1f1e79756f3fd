/*
 * SurfaceView that runs the game loop on its own thread. setTimer starts a QtTimerTask, and each
 * pass holds the game's semaphore while running ProcessGame and UpdateGame and copying
 * m_screenBuffer onto the surface. It then sleeps out the rest of the game's interval. cancelTimer
 * stops the loop by setting a flag, and surfaceDestroyed calls it.
 */
package com.mivevo.game;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class QtGameView extends SurfaceView implements SurfaceHolder.Callback {

	private QtGame m_game;
	public QtTimerTask m_timerTask;
	
	public SurfaceHolder m_surfaceHolder = getHolder();
	
	public QtGameView(Context context, AttributeSet attr) {
        super(context, attr);

        m_surfaceHolder.addCallback(this);

        // 맨처음 활성화 되는 패널의 포커스 설정
        setFocusable(true);
    }


	public boolean onTouchEvent(MotionEvent event) {
		m_game.handleTouchEvent(event);

		return true;
	}
	
	public void resetTimer() {
	}
	
	/**
	 * Keeps at most one loop thread: a second call while one is running does nothing.
	 */
	public void setTimer() {
		if (m_timerTask == null) {
			m_timerTask = new QtTimerTask();
			m_timerTask.start();
		}
	}
	
	public void setApplication(QtGame g) {
		m_game = g;
	}
	
	/**
	 * Only sets the stop flag and does not wait, so the thread may finish its current pass after
	 * this returns.
	 */
	public void cancelTimer() {
		if (m_timerTask != null) {
			m_timerTask.cancel();
		}
		
		m_timerTask = null;
	}
	
	class QtTimerTask extends Thread {
		boolean m_bStop = false;
		
		public void cancel() {
			m_bStop = true;
		}
		
		public void run() {
			while(!m_bStop) {
				// 패널의 자식이 호출되어 화면 갱신하는 부분
				
				long sTime = System.currentTimeMillis();
				try {
					m_game.m_semaphore.acquire();
					
					ProcessGame();
										
					Canvas c = null;
					// lockCanvas returns null when the surface is unavailable, and then the frame
					// is computed but not shown.
					c = m_surfaceHolder.lockCanvas(null);
					
					synchronized (m_surfaceHolder) {
						if (c!= null)
							c.drawBitmap(m_game.m_screenBuffer, 0, 0, null);
					}
					
					if (c != null)
						m_surfaceHolder.unlockCanvasAndPost(c);
					
					m_game.m_semaphore.release();
					
					long eTime = System.currentTimeMillis();
					long RunningTime = eTime - sTime;
					long interval = m_game.getInterval();
					
					// Example: with a 33 ms interval, a 20 ms frame sleeps 13 ms, while a 30 ms
					// frame leaves 3 ms and so sleeps the 5 ms minimum instead.
					if ((interval - RunningTime) < 5)
						sleep(5);
					else
						sleep(interval - RunningTime);
				}
				catch (Exception e) {
					e.printStackTrace();
					m_game.m_semaphore.release();		
				}				
			}
		}
		
		void ProcessGame()
		{
			if (m_game != null) {			
				m_game.ProcessGame();
				m_game.UpdateGame();				
			}
		}
	} 
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
	
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the loop once the surface is gone, so it no longer tries to draw to it.
		cancelTimer();
	}
}
