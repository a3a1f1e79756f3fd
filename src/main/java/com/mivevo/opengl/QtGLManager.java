package com.mivevo.opengl;

import android.content.Context;

import com.mivevo.game.QtGame;
import com.mivevo.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Process-wide GL state: the render thread's GL handle and id, the logical screen size, the text
 * textures and the texture names released off the GL thread, deleted there by removeTexture.
 */
public class QtGLManager {
	static QtGLManager glMgr = new QtGLManager();
	public static final int DEFAULT_BLEND_SRC = GL10.GL_ONE;
	public static final int DEFAULT_BLEND_DEST = GL10.GL_ONE_MINUS_SRC_ALPHA;

	public GL10 m_gl;
	public QtGame m_app;
	public Context m_context;
	public long m_threadId;
	public Map<String, Bitmap> textCache = new HashMap<String, Bitmap>();
	int m_screenWidth;
	int m_screenHeight;
	final ArrayList<Integer> m_deleteQueue = new ArrayList<Integer>();

	public static QtGLManager getInstance() {
		return glMgr;
	}

	public void setScreenWidth(int width) {
		m_screenWidth = width;
	}

	public void setScreenHeight(int height) {
		m_screenHeight = height;
	}

	public int getScreenWidth() {
		return m_screenWidth;
	}

	public int getScreenHeight() {
		return m_screenHeight;
	}

	/**
	 * Viewport on the device pixels, and an ortho projection in logical screen pixels with y up.
	 */
	public void initScreenCoordinate() {
		m_gl.glViewport(0, QtGame.OFFSET_Y, QtGame.VIEWPORT_WIDTH, QtGame.VIEWPORT_HEIGHT);
		m_gl.glMatrixMode(GL10.GL_PROJECTION);
		m_gl.glLoadIdentity();
		m_gl.glOrthof(0.0f, m_screenWidth, 0.0f, m_screenHeight, -1.0f, 1.0f);
		m_gl.glMatrixMode(GL10.GL_MODELVIEW);
		m_gl.glLoadIdentity();
	}

	/**
	 * Called once a frame on the GL thread: deletes the textures queued by releaseTexture.
	 */
	public void removeTexture() {
		synchronized (m_deleteQueue) {
			for (int name : m_deleteQueue)
				m_gl.glDeleteTextures(1, new int[] { name }, 0);
			m_deleteQueue.clear();
		}
	}
}
