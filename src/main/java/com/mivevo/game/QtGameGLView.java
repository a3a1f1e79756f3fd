/*
 * GLSurfaceView that forwards touches to the game. Its timer methods have empty bodies, and
 * ProcessGame repeats the renderer's ProcessGame-then-UpdateGame pair.
 */
package com.mivevo.game;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class QtGameGLView extends GLSurfaceView {
	QtGame m_game;
	
	public QtGameGLView(Context context, AttributeSet attr) {
        super(context, attr);
    }    
    
	public QtGameGLView(Context context) {
        super(context);
        
        // Only this constructor turns on GL call logging and error checking; the attribute-set
        // constructor does not.
        setDebugFlags(DEBUG_LOG_GL_CALLS | DEBUG_CHECK_GL_ERROR);
    }
	
	
	/**
	 * Consumes every touch. setApplication must be called first, because m_game is dereferenced
	 * here.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		m_game.handleTouchEvent(event);
		return true;
	}
	
	void ProcessGame()
	{
		if (m_game != null)
		{			
			m_game.ProcessGame();
			m_game.UpdateGame();
		}
	}
	
	public void resetTimer() {
	}
	
	public void setTimer() {
	}
	
	public void setApplication(QtGame g) {
		m_game = g;
	}
	
	public void cancelTimer() {
	}
}
