/*
 * Plays one Season Hunt through the keys from the setup screens to the start of the next season.
 * It walks the welcome, skills and gear screens, then the map, the panorama, the sight, the
 * results and the trophy room, then the season menu. It waits on the game states that the labels
 * in the waitFor calls name. At the end it checks how the first skill stat and the skill points
 * grow with the number of deer bagged.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import unnamed.HudPanel;
import unnamed.HuntScreen;
import unnamed.TrackingScene;

public class SeasonHuntTest extends GameDriver {

	/** on the map: moves the cursor with the D-pad onto a deer sign */
	private static void moveOntoSign(TrackingScene map, int sign) throws Exception {
		// The cursor moves at most 200 presses and stops as soon as the map reports a sign nearby.
		for (int i = 0; i < 200 && !map.signNearby; i++) {
			int dx = map.spotPositions[sign][0] - map.cursor[0];
			int dy = map.spotPositions[sign][1] - map.cursor[1];
			// The cursor closes in on x first and turns to y only once it is within 2 columns. For
			// example, dx = -5 gives LEFT, while dx = 1 and dy = 4 give DOWN.
			press(Math.abs(dx) > 2 ? (dx < 0 ? LEFT : RIGHT) : (dy < 0 ? UP : DOWN));
		}
	}

	@Test
	public void aSeasonFromSetupThroughTheMapToTheNextSeason() throws Exception {
		choose("Season Hunt");
		assertEquals(midlet.SCREEN_WELCOME, midlet.currentScreen);
		press(SOFT_LEFT, SOFT_LEFT);
		assertEquals(midlet.SCREEN_SKILLS, midlet.currentScreen);
		press(SOFT_RIGHT);
		assertEquals(midlet.SCREEN_GEAR, midlet.currentScreen);
		press(SOFT_LEFT, SOFT_LEFT, SOFT_LEFT);
		assertTrue(shownText().startsWith("It is 6am in a field in Kansas. During the pre-rut season"));
		press(SOFT_LEFT);
		waitFor("the map", () -> midlet.game.state == 2);

		HuntScreen game = midlet.game;
		TrackingScene map = game.scene;
		int x = map.cursor[0];
		press(RIGHT);
		assertTrue(map.cursor[0] > x);
		// FIRE at a sign: a deer comes where the signs held one, else the panorama says none is there
		for (int sign = 0; game.state != 3 || !map.trackFound; sign = (sign + 1) % 10) {
			if (game.state == 3) {
				assertTrue(Arrays.asList(game.messages).contains("Deer indicators found, but no deer is present."));
				press(SOFT_RIGHT);
				waitFor("the map", () -> game.state == 2);
			}
			moveOntoSign(map, sign);
			press(FIRE);
			waitFor("the panorama", () -> game.state == 3);
		}
		HudPanel player = game.getActivePlayer();
		assertEquals(5, player.shotsLeft);

		press(FIRE);
		waitFor("the sight", () -> game.state == 4);
		// The deer are called, aimed at and shot until the 5 shots are spent or 3 deer are bagged.
		while (player.shotsLeft > 0 && player.bagged < 3) {
			callDeer();
			aim();
			shoot();
		}
		waitFor("the results", () -> midlet.currentScreen == midlet.SCREEN_HELPONSCREEN);
		press(SOFT_LEFT);
		waitFor("the trophy room", () -> game.state == 13);
		press(FIRE);
		waitFor("the season menu", () -> midlet.currentScreen == midlet.SCREEN_SEASON_MENU);

		// skill points grow with the deer bagged
		int bagged = player.bagged;
		assertEquals(bagged, game.experience);
		// Integer division applies here. With 2 bagged, this is 40000 + 240000/270 - 20000 = 40000
		// + 888 - 20000 = 20888.
		assertEquals(40000 + bagged * 120000 / 270 - 20000, player.stats[0]);
		press(DOWN, DOWN, FIRE, DOWN, FIRE);
		assertEquals(midlet.SCREEN_SKILLS, midlet.currentScreen);
		// Points are the stat divided by 2000, so 20888 gives 10.
		assertEquals(player.stats[0] / 2000, game.skillPoints[0]);
		press(SOFT_RIGHT);
		assertEquals(midlet.SCREEN_UPGRADE_MENU, midlet.currentScreen);
		press(SOFT_RIGHT);
		assertEquals(midlet.SCREEN_SEASON_MENU, midlet.currentScreen);
		press(FIRE);
		// Leaving the season menu starts the rut season (season 1) with the shots refilled to 5.
		assertTrue(shownText().startsWith("It is 6am in a field in Kansas. During the rut season"));
		assertEquals(1, game.getSeason());
		assertEquals(5, player.shotsLeft);
		press(SOFT_LEFT);
		waitFor("the map", () -> game.state == 2);
	}
}
