package com.mivevo.cappuccino;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mivevo.stubs.StandInGL;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;

/**
 * Does the device's part for the app under Robolectric: builds Cappuccino from the manifest, calls the
 * renderer's surface callbacks and frames with the GL stand-in, and idles the main looper between frames.
 * The renderer prints and swallows what a frame throws; frames() keeps that text in m_frameErrors.
 */
public class Host {
	public final Cappuccino m_app;
	public final StringBuilder m_frameErrors = new StringBuilder();
	final GL10 m_gl = StandInGL.create();

	public Host() {
		m_app = Robolectric.buildActivity(Cappuccino.class).setup().get();
		m_app.m_rd.onSurfaceCreated(m_gl, null);
		m_app.m_rd.onSurfaceChanged(m_gl, Cappuccino.REAL_WIDTH, Cappuccino.REAL_HEIGHT);
	}

	public void frames(int n) {
		PrintStream err = System.err;
		ByteArrayOutputStream caught = new ByteArrayOutputStream();
		System.setErr(new PrintStream(caught, true));
		try {
			for (int i = 0; i < n; i++) {
				m_app.m_rd.onDrawFrame(m_gl);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			System.setErr(err);
		}
		err.print(caught);
		m_frameErrors.append(caught);
	}
}
