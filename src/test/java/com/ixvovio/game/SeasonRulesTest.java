/*
 * Checks the season rules by putting the shared HuntScreen directly into an end-of-hunt state
 * instead of playing a hunt. The tests cover when advanceHunt moves to the next season or locale,
 * how a saved season is read back, what replacing a season resets, and which deer species each
 * locale gives. The hunted helper turns openSeason off, and each test that calls it sets it back
 * to true.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import unnamed.HudPanel;
import unnamed.HuntScreen;
import unnamed.RecordStoreUtil;

public class SeasonRulesTest extends GameDriver {

	/**
	 * This is static so that the static helper and the tests share it. It is set by hunted or by
	 * the species test.
	 */
	private static HuntScreen game;

	/** the season hunter at the end of a hunt in this locale and season */
	private static HudPanel hunted(int location, int season, int baggedHere) {
		game = midlet.game;
		game.openSeason = false;
		// Both locations are set to the same value so that the hunt and deer generation agree on
		// the locale.
		game.huntLocation = game.freeLocation = location;
		game.loadSeason(season);
		HudPanel player = game.getActivePlayer();
		// Zero shots left marks the hunt as over, which advanceHunt needs before it will move on.
		player.shotsLeft = 0;
		player.locationBagged = baggedHere;
		return player;
	}

	@Test
	public void afterPostRutTheNextLocaleOpensAtThreeThenSixDeer() throws Exception {
		hunted(0, 0, 0);
		// With no deer bagged, the first season still advances to season 1 and refills 5 shots.
		assertTrue(game.advanceHunt());
		assertEquals(1, game.getSeason());
		assertEquals(5, game.getActivePlayer().shotsLeft);

		hunted(0, 2, 2);
		// Two deer at locale 0 after post-rut are too few, so play goes back to season 0 in the
		// same locale.
		assertFalse(game.advanceHunt());
		assertEquals(0, game.huntLocation);
		assertEquals(0, game.getSeason());

		game.rank = 0;
		hunted(0, 2, 3);
		// Three deer at locale 0 open locale 1 and raise the rank to 1.
		assertTrue(game.advanceHunt());
		assertEquals(1, game.huntLocation);
		assertEquals(1, game.rank);

		// Locale 1 needs six deer. Five fail, while six open locale 2, raise the rank to 2 and
		// reset locationBagged.
		hunted(1, 2, 5);
		assertFalse(game.advanceHunt());
		assertEquals(1, game.huntLocation);
		hunted(1, 2, 6);
		assertTrue(game.advanceHunt());
		assertEquals(2, game.huntLocation);
		assertEquals(2, game.rank);
		assertEquals(0, game.getActivePlayer().locationBagged);
		// With 3 shots left the hunt is not over, so nothing advances.
		hunted(1, 1, 0).shotsLeft = 3;
		assertFalse(game.advanceHunt());
		assertEquals(1, game.getSeason());
		game.openSeason = true;
	}

	@Test
	public void aSavedSeasonIsReadBackAndContinued() throws Exception {
		HudPanel player = hunted(2, 1, 4);
		player.shotsLeft = 3;
		player.bagged = 1;
		player.baggedWeights[0] = 190;
		player.gear = new boolean[] { false, true, true, false };
		player.stats[4] = 8000;
		player.weapon.weaponType = 3;
		assertTrue(midlet.saveGame());
		game.openSeason = true;

		choose("Season Hunt");
		assertEquals(midlet.SCREEN_STARTSEASON_MENU, midlet.currentScreen);
		// The shots are cleared before loading, so reading 3 afterwards proves the value came from
		// the save.
		player.shotsLeft = 0;
		press(FIRE);
		assertTrue(shownText().startsWith("It is 7am in a clearing in Idaho. During the rut season"));
		assertEquals(2, game.huntLocation);
		assertEquals(1, game.getSeason());
		assertEquals(3, player.shotsLeft);
		assertEquals(1, player.bagged);
		assertEquals(190, player.baggedWeights[0]);
		assertEquals(4, player.locationBagged);
		assertArrayEquals(new boolean[] { false, true, true, false }, player.gear);
		assertEquals(8000, player.stats[4]);
		assertEquals(3, player.weapon.weaponType);
		press(FIRE);
		waitFor("the map", () -> game.state == 2);
		assertEquals(2, game.huntLocation);
		quitFromMap();
	}

	private static void quitFromMap() throws Exception {
		// These keys go from the map menu back to the main menu.
		press(SOFT_RIGHT, DOWN, DOWN, DOWN, FIRE, DOWN, FIRE);
		waitFor("the main menu", () -> midlet.currentScreen == midlet.SCREEN_MAIN);
	}

	@Test
	public void replacingASeasonStartsItFresh() throws Exception {
		hunted(1, 2, 1);
		game.experience = 9;
		assertTrue(midlet.saveGame());
		game.openSeason = true;
		choose("Season Hunt");
		// The second entry of the start-season menu asks to replace the season.
		press(DOWN, FIRE);
		assertEquals(midlet.SCREEN_REPLACE_SEASON, midlet.currentScreen);
		press(SOFT_LEFT);
		assertEquals(midlet.SCREEN_WELCOME, midlet.currentScreen);
		assertEquals(41, RecordStoreUtil.openStream("s.dat", 4).readInt());
		assertEquals(0, game.experience);
		// The stats return to their starting values and the experience to 0.
		assertArrayEquals(new int[] { 20000, 4000, 6000, 6000, 4000 }, game.getActivePlayer().stats);
		assertEquals(0, game.huntLocation);
		assertEquals(0, game.getSeason());
		press(SOFT_RIGHT);
		assertEquals(midlet.SCREEN_MAIN, midlet.currentScreen);
		choose("Season Hunt");
		// Unlike after a save, choosing Season Hunt now goes straight to the welcome screen.
		assertEquals(midlet.SCREEN_WELCOME, midlet.currentScreen);
		press(SOFT_RIGHT);
	}

	@Test
	public void aNewDeersSpeciesFollowsTheLocale() throws Exception {
		game = midlet.game;
		String[] found = new String[3];
		for (int location = 0; location < 3; location++) {
			game.freeLocation = location;
			Set<Integer> species = new TreeSet<Integer>();
			// 300 new deer per locale give every species the locale allows a chance to appear, and
			// each weight must fall inside its species range.
			for (int deer = 0; deer < 300; deer++) {
				game.hud.configure(false, false);
				species.add(game.hud.species);
				int[] weights = unnamed.Hud.weightRanges[game.hud.species];
				assertTrue(game.hud.weight >= weights[0] && game.hud.weight <= weights[1]);
			}
			found[location] = species.toString();
		}
		// A TreeSet sorts the species, so locale 0 gives [0, 2], locale 1 gives only [0] and
		// locale 2 gives all three.
		assertArrayEquals(new String[] { "[0, 2]", "[0]", "[0, 1, 2]" }, found);
		game.freeLocation = 0;
	}
}
