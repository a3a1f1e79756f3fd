package com.mivevo.cappuccino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startsToTheTitleAndRunsFrames() {
		Host host = new Host();
		// Runs five frames before anything is checked, so the state below is the one reached after
		// start-up.
		host.frames(5);
		assertEquals(Cappuccino.GAME_STATUS.TITLE, host.m_app.m_nGameState);
		assertNotNull(host.m_app.m_canvas);
		assertNotNull(host.m_app.m_shopCanvas);
		// Compared as text, so a failure prints what the frames recorded.
		assertEquals("", host.m_frameErrors.toString());
	}
}
