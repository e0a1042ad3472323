/*
 * Goes through the tutorial, where each tip page from GameData.tips comes before one choice
 * screen. Page 1 also checks that stepping back twice reaches the locale screen and stepping
 * forward twice returns to the season screen. After the last page comes the scenario and then the
 * map.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.GameData;

public class TutorialTest extends GameDriver {

	@Test
	public void aTipPageBeforeEachChoiceThenAHuntOnTheMap() throws Exception {
		choose("Tutorial");
		assertEquals(midlet.SCREEN_TUTORIAL_WELCOME, midlet.currentScreen);
		press(SOFT_LEFT);
		for (int page = 0; page < GameData.tips.length; page++) {
			assertEquals(midlet.SCREEN_SETUP_TUTORIAL, midlet.currentScreen);
			// Whitespace is stripped on both sides so that line wrapping on screen does not
			// matter.
			assertEquals(GameData.tips[page].replaceAll("\\s+", ""), shownText().replaceAll("\\s+", ""));
			press(SOFT_LEFT);
			// The choice screens follow SCREEN_LOCALE in page order.
			assertEquals(midlet.SCREEN_LOCALE + page, midlet.currentScreen);
			if (page == 1) {
				press(SOFT_RIGHT, SOFT_RIGHT);
				assertEquals(midlet.SCREEN_LOCALE, midlet.currentScreen);
				press(SOFT_LEFT, SOFT_LEFT);
				assertEquals(midlet.SCREEN_SEASON, midlet.currentScreen);
			}
			press(SOFT_LEFT);
		}
		assertEquals(midlet.SCREEN_TUTESCENARIO, midlet.currentScreen);
		press(SOFT_LEFT);
		waitFor("the map", () -> midlet.game.state == 2);
	}
}
