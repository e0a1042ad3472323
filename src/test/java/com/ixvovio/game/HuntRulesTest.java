/*
 * Checks hunt rules inside one running Quick Hunt that is started once for the whole class. The
 * setup changes the Quick Hunt settings, starts the hunt and keeps the game, player, deer HUD and
 * deer behavior in static fields. Most tests hold the game loop, set fields directly and call the
 * game's methods step by step, so the loop cannot move the deer in between. After each test the
 * loop is resumed. All tests share the one hunt, so states, distances and bag counts left by one
 * test carry into the next.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.DeerBehavior;
import unnamed.Hud;
import unnamed.HudPanel;
import unnamed.HuntScreen;
import unnamed.Scope;

/** the rules a Quick Hunt rests on, checked in a running hunt (its loop held still where a rule is checked) */
public class HuntRulesTest extends GameDriver {

	private static HuntScreen game;
	private static HudPanel player;
	private static Hud hud;
	private static DeerBehavior deer;

	@BeforeClass
	public static void startQuickHuntWithTheCall() throws Exception {
		choose("Quick Hunt Setting");
		press(DOWN, DOWN, FIRE, DOWN, DOWN, DOWN, RIGHT, SOFT_LEFT, SOFT_RIGHT);
		choose("Quick Hunt");
		press(FIRE);
		waitFor("the panorama", () -> midlet.game.state == 3);
		game = midlet.game;
		player = game.getActivePlayer();
		hud = game.hud;
		deer = hud.behavior;
	}

	/** holds the game loop still so that a rule can be checked step by step */
	private static void hold() throws Exception {
		midlet.gameCanvas.pauseGame();
		// The sleep gives the loop time to finish any tick already under way before fields are
		// changed.
		Thread.sleep(200);
	}

	@After
	public void resume() {
		// JUnit runs this after every test, also after a failed one, so a held loop never stalls
		// the next test.
		midlet.gameCanvas.resumeIfPaused();
	}

	@Test
	public void gearMenuAttractantsAndTheBlownCall() throws Exception {
		// '0' opens the gear menu, and '3' picks Scent, which returns to the panorama in player
		// mode 5.
		press('0');
		assertEquals(midlet.SCREEN_WEAPONSELECT2, midlet.currentScreen);
		assertEquals("[1 Weapon, 2 Binoculars, 3 Scent, 4 Scent Blocker, 5 Deer Call]", shown().toString());
		press('3');
		waitFor("the panorama", () -> game.state == 3 && player.mode == 5);
		// One FIRE sprays scent: the test expects 9 sprays left and the deer's scent flag set.
		press(FIRE);
		assertEquals(9, player.scentSprays);
		assertTrue(deer.scentActive);

		press('5');
		assertEquals(7, player.mode);
		// Two FIRE presses in quick succession count as a blown call and post this message.
		press(FIRE, FIRE);
		assertTrue(java.util.Arrays.asList(game.messages).contains("Blown call, wait a second between calls"));

		// '#' flips both sound options together, and the second '#' puts them back as they were.
		boolean sound = midlet.options[0];
		press('#');
		assertEquals(!sound, midlet.options[0]);
		assertEquals(!sound, midlet.options[1]);
		press('#', '1');
	}

	@Test
	public void aShotHitsOnlyWithinTheWeaponsRange() throws Exception {
		hold();
		game.expertTargeting = false;
		player.weapon.weaponType = 0;
		deer.setState(DeerBehavior.STALKING);
		hud.target.setPosition(40, 40);
		Scope sight = player.weapon;
		// The sight is centered across the deer and a third of the way down it, the same spot
		// aim() steers to.
		sight.x = 40 + hud.target.getDisplayWidth() / 2;
		sight.y = 40 + hud.target.getDisplayHeight() / 3;
		// Distances are in tenths of a foot: 4600 is 460 ft and must miss with weapon 0, while
		// 4400 is 440 ft and must hit.
		hud.distance = 4600;
		assertFalse(sight.fire());
		hud.distance = 4400;
		int bagged = player.bagged;
		assertTrue(sight.fire());
		assertEquals(bagged + 1, player.bagged);
		// The bag records 150 for this weapon, along with the deer's weight and species.
		assertEquals(150, player.baggedWeapons[bagged]);
		assertEquals(hud.weight, player.baggedWeights[bagged]);
		assertEquals(hud.species, player.baggedSpecies[bagged]);
		// Nine tenths of the way down the sprite is too low on the deer, so the shot misses.
		sight.y = 40 + hud.target.getDisplayHeight() * 9 / 10;
		assertFalse(sight.fire());
	}

	@Test
	public void aMissedDeerEscapesApproachesOrInvestigatesByWeapon() throws Exception {
		hold();
		int[] after = new int[4];
		// Each weapon is tried on a wandering deer after a miss. Types 0 and 1 make it flee, type
		// 2 makes it approach and type 3 makes it investigate.
		for (int weapon = 0; weapon < 4; weapon++) {
			player.weapon.weaponType = weapon;
			deer.setState(DeerBehavior.WANDERING);
			deer.reactToHunter(false);
			after[weapon] = deer.getState();
		}
		assertArrayEquals(new int[] { DeerBehavior.ESCAPING, DeerBehavior.ESCAPING, DeerBehavior.APPROACHING,
				DeerBehavior.INVESTIGATING }, after);
		// With true the reaction becomes ALERTED, but an IDLE deer stays IDLE.
		deer.reactToHunter(true);
		assertEquals(DeerBehavior.ALERTED, deer.getState());
		deer.setState(DeerBehavior.IDLE);
		deer.reactToHunter(true);
		assertEquals(DeerBehavior.IDLE, deer.getState());
	}

	@Test
	public void scentWorksUpwindByTheSeasonAndFoodBySeason() throws Exception {
		hold();
		// The deer is put at 100 ft. In each season it is turned to the wind index times 45 plus
		// 180 degrees, and only season 1 gives the expected 20 attraction. The fourth run, in
		// season 1 but facing the plain wind angle, gives none.
		hud.distance = 1000;
		deer.setState(DeerBehavior.STALKING);
		deer.scentActive = true;
		deer.scentBlockerActive = false;
		deer.scentStartTime = game.timer;
		int[] change = new int[4];
		for (int season = 0; season < 3; season++) {
			game.freeSeason = season;
			hud.heading = game.scene.windDirection * 45 + 180;
			deer.attraction = 0;
			deer.applyScent();
			change[season] = deer.attraction;
		}
		game.freeSeason = 1;
		hud.heading = game.scene.windDirection * 45;
		deer.attraction = 0;
		deer.applyScent();
		change[3] = deer.attraction;
		assertArrayEquals(new int[] { 0, 20, 0, 0 }, change);

		// Food is expected to give 40, 10 and 20 attraction in seasons 0, 1 and 2. Both
		// attractants are switched off afterwards so that later tests start without them.
		deer.foodActive = true;
		deer.foodStartTime = game.timer;
		int[] food = new int[3];
		for (int season = 0; season < 3; season++) {
			game.freeSeason = season;
			deer.attraction = 0;
			deer.applyFood();
			food[season] = deer.attraction;
		}
		assertArrayEquals(new int[] { 40, 10, 20 }, food);
		deer.foodActive = false;
		deer.scentActive = false;
	}

	@Test
	public void anEscapingDeerIsGoneOnceOutOfRange() throws Exception {
		hold();
		// Hud.refresh moves an escaping deer 600 × elapsed / 1000: a 250 ms tick adds 150, so from
		// 10990 two ticks reach 11290, past the 11000 visibility limit. The third tick's update
		// then finds the deer out of range.
		deer.setState(DeerBehavior.ESCAPING);
		hud.distance = 10990;
		for (int tick = 0; tick < 3; tick++) {
			game.timer += 250;
			deer.update();
			hud.refresh();
		}
		assertTrue(hud.distance > 11000);
		assertEquals(DeerBehavior.IDLE, deer.getState());
		assertFalse(hud.isTargetVisible());
	}

	@Test
	public void antlerPointsGrowWithTheTrophysWeight() throws Exception {
		hold();
		// The three bagged deer are the lightest Whitetail, the heaviest Mule Deer and a Blacktail
		// at mid-range, (80 + 200) / 2 = 140. Drawing the trophy room on an offscreen 176×220
		// image fills trophyAntlers, and the test expects 4, 12 and 8 points.
		int[][] weights = Hud.weightRanges;
		player.bagged = 3;
		player.baggedSpecies[0] = 0;
		player.baggedWeights[0] = weights[0][0];
		player.baggedSpecies[1] = 2;
		player.baggedWeights[1] = weights[2][1];
		player.baggedSpecies[2] = 1;
		player.baggedWeights[2] = (weights[1][0] + weights[1][1]) / 2;
		game.drawTrophyRoom(Image.createImage(176, 220).getGraphics(), true, true);
		assertArrayEquals(new int[] { 4, 12, 8 }, java.util.Arrays.copyOf(game.trophyAntlers, 3));
	}
}
