/*
 * Drives the Exit item from the main menu. The left soft key must dismiss the confirmation and
 * return to the main menu. The right soft key must end the MIDlet, which the test sees as a null
 * display and a different current MIDlet in the bridge.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameDriver {

	@Test
	public void noReturnsToTheMenuAndYesEndsTheMidlet() throws Exception {
		choose("Exit");
		assertEquals("Are you sure you want to exit?", shownText());
		press(SOFT_LEFT);
		assertEquals(midlet.SCREEN_MAIN, midlet.currentScreen);
		choose("Exit");
		press(SOFT_RIGHT);
		assertNull(GameMIDletDEER.display);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
