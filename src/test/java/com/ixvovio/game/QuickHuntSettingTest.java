/*
 * Works through the Quick Hunt Setting menu: locale, season, gear, skill points and weapon. One
 * test makes and confirms choices, then starts a hunt and checks the player got them. Another
 * backs out of two screens and checks nothing changed. The remaining tests check the gear limit,
 * the skill point bounds and which locales each rank unlocks. The helper open() assumes the cursor
 * is on the first item whenever the setting menu shows again.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.HudPanel;

public class QuickHuntSettingTest extends GameDriver {

	/** from the Quick Hunt Setting menu, opens one of its screens */
	private static void open(int item) throws Exception {
		for (int i = 0; i < item; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** on the Gear screen: clears every check, then checks these items */
	private static void check(int... items) throws Exception {
		// Walks the four gear rows, pressing RIGHT on each checked one to clear it. The last step
		// presses UP and stops on row 2, so the two UP presses after the loop bring the cursor
		// back to row 0.
		for (int i = 0; i < 4; i++) {
			if (midlet.game.selectedGear[i]) {
				press(RIGHT);
			}
			press(i < 3 ? DOWN : UP);
		}
		press(UP, UP);
		// Each item is reached from row 0 and the cursor is walked back afterwards, so items can
		// be given in any order.
		for (int item : items) {
			for (int i = 0; i < item; i++) {
				press(DOWN);
			}
			press(RIGHT);
			for (int i = 0; i < item; i++) {
				press(UP);
			}
		}
	}

	@Test
	public void okKeepsEachChoiceForTheNextQuickHunt() throws Exception {
		choose("Quick Hunt Setting");
		open(1);
		press(UP, UP, DOWN, DOWN, FIRE);
		open(2);
		check(0, 2);
		press(SOFT_LEFT);
		open(3);
		int[] skills = midlet.game.skillPoints.clone();
		// LEFT returns a point from the first skill row to the pool, and two RIGHT presses three
		// rows down spend two. The pool ends one lower, index 1 one lower and index 4 two higher,
		// and the stats check this at 2000 per point.
		press(LEFT, DOWN, DOWN, DOWN, RIGHT, RIGHT, SOFT_LEFT);
		open(4);
		press(UP, UP, UP, DOWN, DOWN, FIRE);
		press(SOFT_RIGHT);
		choose("Quick Hunt");
		press(FIRE);
		waitFor("the hunt", () -> midlet.game.state == 3);

		HudPanel player = midlet.game.getActivePlayer();
		assertEquals(2, midlet.game.getSeason());
		// Gear rows 0 and 2 were the ones checked.
		assertArrayEquals(new boolean[] { true, false, true, false }, player.gear);
		assertEquals((skills[1] - 1) * 2000, player.stats[1]);
		assertEquals((skills[4] + 2) * 2000, player.stats[4]);
		assertEquals((skills[0] - 1) * 2000, player.stats[0]);
		assertEquals(2, player.weapon.weaponType);
		assertEquals(3, player.mode);
		quitHunt();
	}

	@Test
	public void backDropsTheChoice() throws Exception {
		choose("Quick Hunt Setting");
		int season = midlet.game.getSeason();
		int weapon = midlet.game.getActivePlayer().weapon.weaponType;
		open(1);
		// The cursor moves off the current season in a direction that exists, and SOFT_RIGHT then
		// leaves without keeping the change.
		press(season == 0 ? DOWN : UP, SOFT_RIGHT);
		assertEquals(midlet.SCREEN_SETUP_MENU, midlet.currentScreen);
		open(4);
		press(weapon == 3 ? UP : DOWN, SOFT_RIGHT);
		press(SOFT_RIGHT);
		assertEquals(season, midlet.game.getSeason());
		assertEquals(weapon, midlet.game.getActivePlayer().weapon.weaponType);
		assertEquals(midlet.SCREEN_MAIN, midlet.currentScreen);
	}

	@Test
	public void gearTakesAtMostThreeAndSkillPointsNeverDropBelowZero() throws Exception {
		choose("Quick Hunt Setting");
		open(2);
		// Checking rows 0, 1, 3 and then 2 leaves row 2 unchecked, because at most three items can
		// be checked.
		check(0, 1, 3, 2);
		assertArrayEquals(new boolean[] { true, true, false, true }, midlet.game.selectedGear);
		press(SOFT_RIGHT);

		open(3);
		int left = midlet.game.skillPoints[0];
		int calling = midlet.game.skillPoints[3];
		press(DOWN, DOWN);
		// This presses LEFT once more than the skill holds. The extra press must stop at zero, and
		// the pool gains exactly what the skill lost.
		for (int i = 0; i <= calling; i++) {
			press(LEFT);
		}
		assertEquals(0, midlet.game.skillPoints[3]);
		assertEquals(left + calling, midlet.game.skillPoints[0]);
		// Likewise, spending one point more than the pool holds must leave the pool at 0.
		for (int i = 0; i <= left + calling; i++) {
			press(RIGHT);
		}
		assertEquals(0, midlet.game.skillPoints[0]);
		assertEquals(left + calling, midlet.game.skillPoints[3]);
		press(SOFT_RIGHT, SOFT_RIGHT);
		assertEquals(midlet.SCREEN_MAIN, midlet.currentScreen);
	}

	@Test
	public void lockedLocalesOpenWithTheSeasonRank() throws Exception {
		// At rank 0 only the first locale is unlocked, so choosing the second one keeps locale 0.
		// Rank 1 opens the second locale and rank 2 the third.
		midlet.game.rank = 0;
		choose("Quick Hunt Setting");
		open(0);
		assertArrayEquals(new boolean[] { true, false, false }, midlet.game.unlocked);
		press(DOWN, FIRE);
		assertEquals(midlet.SCREEN_SETUP_MENU, midlet.currentScreen);
		assertEquals(0, midlet.game.freeLocation);

		midlet.game.rank = 1;
		open(0);
		assertFalse(midlet.game.unlocked[2]);
		press(DOWN, FIRE);
		assertEquals(1, midlet.game.freeLocation);
		midlet.game.rank = 2;
		open(0);
		press(DOWN, FIRE);
		assertTrue(midlet.game.unlocked[2]);
		assertEquals(2, midlet.game.freeLocation);
		press(SOFT_RIGHT);
	}
}
