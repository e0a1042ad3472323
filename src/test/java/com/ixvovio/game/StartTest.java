/*
 * Checks that the midlet starts on the main menu canvas. It then presses DOWN once per entry in
 * GameData.mainMenuItems and collects each selected item, which must match that array in order.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import unnamed.GameData;

public class StartTest extends GameDriver {

	@Test
	public void startReachesTheMainMenu() throws Exception {
		assertEquals(midlet.SCREEN_MAIN, midlet.currentScreen);
		assertSame(midlet.menuCanvas, GameMIDletDEER.display.getCurrent());
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < GameData.mainMenuItems.length; i++) {
			items.add(midlet.menuCanvas.getSelectedItem());
			press(DOWN);
		}
		assertEquals(java.util.Arrays.asList(GameData.mainMenuItems), items);
	}
}
