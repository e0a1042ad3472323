/*
 * Walks the Help and About screens from the main menu with key presses and compares what the menu
 * canvas shows against the game's data tables. Dialog text is compared with all whitespace
 * removed, because the canvas wraps it into lines. The trophy test writes records straight into
 * the game object while the help menu is open, then reopens the trophy room so that it reads them.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameData;

public class HelpTest extends GameDriver {

	/**
	 * Drops every whitespace run, so two texts match however the canvas split them into lines.
	 */
	private static String words(String text) {
		return text.replaceAll("\\s+", "");
	}

	@Test
	public void howToPlayShowsEachTopicsOwnText() throws Exception {
		choose("Help");
		press(FIRE);
		assertEquals(midlet.SCREEN_HELPTOPICS, midlet.currentScreen);
		for (int topic = 0; topic < GameData.helpTopics.length; topic++) {
			// The loop relies on the cursor being back on the first topic after each SOFT_LEFT, so
			// topic 2 takes two DOWN presses.
			for (int i = 0; i < topic; i++) {
				press(DOWN);
			}
			press(FIRE);
			assertEquals(midlet.SCREEN_HELPONSCREEN, midlet.currentScreen);
			assertEquals(words(GameData.helpTopicTexts[topic]), words(shownText()));
			press(SOFT_LEFT);
			assertEquals(midlet.SCREEN_HELPTOPICS, midlet.currentScreen);
		}
		press(SOFT_RIGHT, SOFT_RIGHT);
		assertEquals(midlet.SCREEN_MAIN, midlet.currentScreen);
	}

	@Test
	public void highScoresListFiveNamesAndScores() throws Exception {
		choose("Help");
		press(DOWN, FIRE);
		assertEquals(midlet.SCREEN_HIGHSCORE, midlet.currentScreen);
		// Five empty entries, each initials XXX, score 0 and a dash line, as an empty record store
		// gives.
		assertEquals(words("XXX 0 ---------- XXX 0 ---------- XXX 0 ---------- XXX 0 ---------- XXX 0 ----------"),
				words(shownText()));
		press(SOFT_LEFT, SOFT_RIGHT);
		assertEquals(midlet.SCREEN_MAIN, midlet.currentScreen);
	}

	@Test
	public void trophyRoomIsEmptyThenBrowsesItsTrophies() throws Exception {
		choose("Help");
		press(DOWN, DOWN, FIRE);
		assertEquals(midlet.SCREEN_TROPHY_ROOM, midlet.currentScreen);
		// Nothing has been bagged in this JVM's run yet, so the room lists no trophies.
		assertEquals(0, midlet.game.trophyListSize);
		press(FIRE);
		assertEquals(midlet.SCREEN_HELP, midlet.currentScreen);

		// two trophies in the records: a 300 lb Whitetail with the rifle, a 150 lb Mule Deer with the bow
		midlet.game.trophyEntries = 2;
		// These fields are set directly while the help menu shows, and the room picks them up when
		// DOWN, DOWN, FIRE opens it again.
		midlet.game.bestSpecies[1] = 2;
		midlet.game.bestWeights[0] = 300;
		midlet.game.bestWeights[1] = 150;
		midlet.game.bestAntlers[0] = 12;
		press(DOWN, DOWN, FIRE);
		waitFor("the trophies", () -> midlet.game.trophyListSize == 2);
		// RIGHT steps from trophy 0 to trophy 1.
		press(RIGHT);
		assertEquals(1, midlet.game.trophyIndex);
		assertEquals(2, midlet.game.trophySpecies[1]);
		assertEquals(150, midlet.game.trophyWeight[1]);
		// A RIGHT past the last trophy and then a LEFT end back on the first one.
		press(RIGHT, LEFT);
		assertEquals(0, midlet.game.trophyIndex);
		assertEquals(12, midlet.game.trophyAntlers[0]);
		press(FIRE, SOFT_RIGHT);
		assertEquals(midlet.SCREEN_MAIN, midlet.currentScreen);
	}

	@Test
	public void aboutShowsItsText() throws Exception {
		choose("About");
		assertTrue(shownText().contains("Deer Hunter Version 1.0"));
		press(SOFT_LEFT);
		assertEquals(midlet.SCREEN_MAIN, midlet.currentScreen);
	}
}
