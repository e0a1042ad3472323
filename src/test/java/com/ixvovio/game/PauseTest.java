/*
 * Plays the pause menu of a Season Hunt from the map. Return to game must leave the map cursor
 * where it was, Quick Guide and Save Game show their text and come back, and Exit to menu asks No
 * or Yes. A second season then has a save on record, so Save Game must confirm the overwrite.
 * Last, the phone's pause and start calls during a running panorama must bring up the pause menu.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import unnamed.HuntScreen;

public class PauseTest extends GameDriver {

	@Test
	public void pauseMenuReturnsGuidesSavesAndExits() throws Exception {
		choose("Season Hunt");
		press(SOFT_LEFT, SOFT_LEFT, SOFT_LEFT, SOFT_LEFT, SOFT_LEFT);
		waitFor("the map", () -> midlet.game.state == 2);
		HuntScreen game = midlet.game;
		press(LEFT, LEFT, UP);
		// The array is cloned, so the later check compares against the cursor as it was before
		// pausing and not against the same array.
		int[] cursor = game.scene.cursor.clone();

		press(SOFT_RIGHT);
		assertEquals(midlet.SCREEN_PAUSEMENU, midlet.currentScreen);
		assertEquals("[Return to game, Quick Guide, Save Game, Exit to menu]", shown().toString());
		press(FIRE);
		waitFor("the map", () -> game.state == 2 && !game.loading);
		assertArrayEquals(cursor, game.scene.cursor);

		press(SOFT_RIGHT, DOWN, FIRE);
		assertEquals(midlet.SCREEN_QUICKGUIDE, midlet.currentScreen);
		assertTrue(shownText().startsWith("D-Pad: Rotate / Aim Weapon"));
		press(SOFT_LEFT);
		assertEquals(midlet.SCREEN_PAUSEMENU, midlet.currentScreen);
		press(DOWN, DOWN, FIRE);
		assertEquals("Your game was saved successfully", shownText());
		press(SOFT_LEFT);
		assertEquals(midlet.SCREEN_PAUSEMENU, midlet.currentScreen);
		press(DOWN, DOWN, DOWN, FIRE);
		assertEquals(midlet.SCREEN_ENDHUNT, midlet.currentScreen);
		assertEquals("[No, Yes]", shown().toString());
		press(DOWN, FIRE);
		assertEquals(midlet.SCREEN_MAIN, midlet.currentScreen);

		// a saved season: Save Game asks before it overwrites
		choose("Season Hunt");
		press(FIRE, SOFT_LEFT);
		waitFor("the map", () -> game.state == 2);
		press(SOFT_RIGHT, DOWN, DOWN, FIRE);
		assertEquals("Overwrite currently saved game?", shownText());
		press(SOFT_LEFT);
		assertEquals(midlet.SCREEN_SAVEMESSAGE1, midlet.currentScreen);
		press(SOFT_LEFT, FIRE);
		waitFor("the map", () -> game.state == 2 && !game.loading);

		// the phone pauses the hunt: it comes back to the pause menu
		press(FIRE);
		waitFor("the panorama", () -> game.state == 3);
		MIDletAccess phone = MIDletBridge.getMIDletAccess(midlet);
		// The phone's interruption is imitated through the MIDlet's own lifecycle calls, without
		// any key.
		phone.pauseApp();
		phone.startApp();
		assertEquals(midlet.SCREEN_PAUSEMENU, midlet.currentScreen);
		press(FIRE);
		waitFor("the panorama", () -> game.state == 3 && !game.loading);
	}
}
