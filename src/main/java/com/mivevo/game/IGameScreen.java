/*
 * Contract for a game screen: touch handling, initialisation and per-frame update and processing,
 * each returning a boolean.
 */
package com.mivevo.game;

import android.view.MotionEvent;

public interface IGameScreen {
	boolean handleTouchEvent(MotionEvent event);
	boolean Init();
	boolean UpdateGame();
	boolean ProcessGame();
}
