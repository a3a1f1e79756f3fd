/*
 * Starts the game through Host in Robolectric, runs frames, and checks the startup state, then
 * checks that a pressed QtButton's alpha does not stay on its own paint or on the app's shared
 * paint. Host supplies the app and the frame loop for both tests.
 */
package com.mivevo.cappuccino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Paint;
import android.graphics.Point;

import com.mivevo.common.QtButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startsToTheTitleAndRunsFrames() {
		Host host = new Host();
		host.frames(5);
		assertEquals(Cappuccino.GAME_STATUS.TITLE, host.m_app.m_nGameState);
		assertNotNull(host.m_app.m_canvas);
		assertNotNull(host.m_app.m_shopCanvas);
		// Comparing the error text with an empty string means no frame recorded an error.
		assertEquals("", host.m_frameErrors.toString());
	}

	/** A button's pressed alpha stays its own: released it is opaque again, and its text keeps the shared paint opaque. */
	@Test
	public void aPressedButtonsAlphaStaysOnItsImage() {
		Host host = new Host();
		host.frames(1);
		QtButton plain = new QtButton(host.m_app, host.m_app.m_resource, new Point(0, 0), "00COM_COM_BM_LISTBACK", 0, null);
		plain.setAlpha(-1, 50);
		plain.m_bPressed = true;
		plain.draw();
		plain.m_bPressed = false;
		plain.draw();
		// After the released draw, the button's m_paint must be opaque again.
		assertEquals(255, ((Paint) Host.field(plain, "m_paint")).getAlpha());

		QtButton text = new QtButton(host.m_app, host.m_app.m_resource, new Point(0, 0), "00COM_COM_BM_LISTBACK", 1, null);
		text.setAlpha(100, 50);
		// The shared alpha is recorded before drawing, so the assertion compares against the value
		// the test started with.
		int shared = host.m_app.m_paint.getAlpha();
		text.draw("OK");
		text.m_bPressed = true;
		text.draw("OK");
		assertEquals(shared, host.m_app.m_paint.getAlpha());
	}
}
