/*
 * Plays a whole Quick Hunt with keys: turning the view, reading a called deer through the
 * binoculars, shooting one through the weapon sight and spending the rest of the shots. It then
 * goes through the results, the trophy room, entering initials and the high score list. The score
 * must be the sum of the trophy's weight, weapon and bonus points. Repainting must not count it
 * twice, and it must be stored as initials then score in record 2 of s.dat.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.HudPanel;
import unnamed.HuntScreen;
import unnamed.RecordStoreUtil;

public class QuickHuntTest extends GameDriver {

	@Test
	public void aWholeQuickHuntEndsWithItsTrophyAndHighScore() throws Exception {
		choose("Quick Hunt");
		assertTrue(shownText().startsWith("Welcome to open season in Kansas."));
		press(FIRE);
		waitFor("the panorama", () -> midlet.game.state == 3);
		HuntScreen game = midlet.game;
		HudPanel player = game.getActivePlayer();

		int heading = game.deerField.getAngle();
		press(RIGHT);
		// One RIGHT turns the view 3 degrees; both sides are taken modulo 360, so 358 becomes 1.
		assertEquals((heading + 3) % 360, game.deerField.getAngle() % 360);

		// the binoculars show the called deer's species and distance
		press('2', FIRE);
		waitFor("the binoculars", () -> game.state == 4 && player.mode == 9);
		callDeer();
		aim();
		waitFor("the binoculars on the deer", () -> player.weapon.hovering);
		// 200 is 20 ft, the closest Hud.refresh lets a deer that is not idle come.
		assertEquals(200, game.hud.distance);
		press(FIRE);
		waitFor("the panorama", () -> game.state == 3);

		// the weapon sight: shoot until a deer is bagged, then spend the shots
		press('1', FIRE);
		waitFor("the sight", () -> game.state == 4 && player.weapon.isVisible());
		// Calls and shoots until one deer is bagged; the shotsLeft bound ends the loop if every
		// shot misses.
		while (player.bagged == 0 && player.shotsLeft > 0) {
			callDeer();
			aim();
			shoot();
		}
		assertEquals(1, player.bagged);
		while (player.shotsLeft > 0) {
			shoot();
		}
		waitFor("the results", () -> midlet.currentScreen == midlet.SCREEN_HELPONSCREEN);
		assertTrue(shownText().startsWith("You've bagged 1 deer."));
		press(SOFT_LEFT);
		waitFor("the trophy room", () -> game.state == 13);
		assertEquals(1, game.trophyListSize);
		int score = game.trophyWeight[0] + game.trophyWeapon[0] + game.trophyBonus[0];
		assertEquals(100, game.trophyWeapon[0]);
		assertEquals(score, game.totalScore);
		// painted again (as after a covering screen), the room does not record the kill twice
		midlet.gameCanvas.repaint();
		midlet.gameCanvas.serviceRepaints();
		assertEquals(1, game.trophyEntries);
		assertEquals(score, game.totalScore);

		press(FIRE);
		waitFor("the initials", () -> GameMIDletDEER.display.getCurrent() instanceof TextBox);
		TextBox initials = (TextBox) GameMIDletDEER.display.getCurrent();
		initials.setString("ABC");
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(midlet.okCommand, initials);
		waitFor("the high scores", () -> midlet.currentScreen == midlet.SCREEN_HIGHSCORE);
		assertTrue(shownText().startsWith("ABC " + score));
		// Record 2 begins with the top entry, as a UTF string followed by an int.
		DataInputStream record = RecordStoreUtil.openStream("s.dat", 2);
		assertEquals("ABC", record.readUTF());
		assertEquals(score, record.readInt());
	}
}
