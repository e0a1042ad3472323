/*
 * Keeps the record store in files under user.home and restarts the MIDlet through MicroEmulator
 * after Exit. The first test checks that options, a high score, trophy records, experience, rank
 * and a saved season all come back. The second writes a status record one byte short and expects
 * the restart to rebuild it with empty high scores. The setup deletes any earlier store, so each
 * run starts with no records.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import unnamed.GameData;
import unnamed.HuntScreen;
import unnamed.RecordStoreUtil;

/** the record store kept on disk (under user.home = target/home) across a restart of the MIDlet */
public class RestartTest extends GameDriver {

	// the resource table as a freshly started phone VM has it (a run marks its resources loaded)
	private static final byte[] RESOURCE_FLAGS = GameData.resourceFlags.clone();

	/**
	 * This hides GameDriver.startMidlet by name, so JUnit runs only this version, which sets the
	 * file store before starting.
	 */
	@BeforeClass
	public static void startMidlet() throws Exception {
		rms = "file";
		File store = new File(System.getProperty("user.home"), ".microemulator");
		if (store.exists()) {
			// Paths are sorted in reverse so that files come before their folders, since a folder
			// is deleted only when empty.
			try (Stream<java.nio.file.Path> files = Files.walk(store.toPath())) {
				files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
		}
		GameDriver.startMidlet();
	}

	/** Exit, Yes, and start the MIDlet again as the phone would */
	private static void restart() throws Exception {
		choose("Exit");
		press(SOFT_RIGHT);
		waitFor("the MIDlet ended", () -> GameMIDletDEER.display == null);
		// Static tables live on in the JVM across the restart, so the resource flags are reset to
		// their state at class load.
		System.arraycopy(RESOURCE_FLAGS, 0, GameData.resourceFlags, 0, RESOURCE_FLAGS.length);
		GameMIDletDEER previous = midlet;
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		reachMainMenu(previous);
	}

	@Test
	public void everythingKeptIsBackAfterARestart() throws Exception {
		choose("Settings");
		press(LEFT, DOWN, DOWN, DOWN, RIGHT, SOFT_LEFT);

		// initials entered for a high score, as at the end of a hunt
		midlet.game.totalScore = 321;
		midlet.showScreen(midlet.SCREEN_ENTER_INITIALS);
		waitFor("the initials", () -> GameMIDletDEER.display.getCurrent() instanceof TextBox);
		TextBox initials = (TextBox) GameMIDletDEER.display.getCurrent();
		initials.setString("XYZ");
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(midlet.okCommand, initials);
		waitFor("the high scores", () -> midlet.currentScreen == midlet.SCREEN_HIGHSCORE);
		press(SOFT_LEFT);

		// a trophy, experience and rank in the records
		HuntScreen game = midlet.game;
		game.trophyEntries = 1;
		game.trophyScores[0] = 321;
		game.bestSpecies[0] = 2;
		game.bestWeights[0] = 171;
		game.experience = 7;
		game.rank = 2;
		// Writes the fields set above to the store, and must report success.
		assertTrue(game.saveRecords(false));

		// a season saved from the pause menu
		choose("Season Hunt");
		press(SOFT_LEFT, SOFT_LEFT, SOFT_LEFT, SOFT_LEFT, SOFT_LEFT);
		waitFor("the map", () -> midlet.game.state == 2);
		press(SOFT_RIGHT, DOWN, DOWN, FIRE, SOFT_LEFT, DOWN, DOWN, DOWN, FIRE, DOWN, FIRE);
		assertEquals(midlet.SCREEN_MAIN, midlet.currentScreen);

		restart();
		assertArrayEquals(new boolean[] { false, true, true, true }, midlet.options);
		game = midlet.game;
		assertEquals(1, game.trophyEntries);
		assertEquals(171, game.bestWeights[0]);
		assertEquals(7, game.experience);
		assertEquals(2, game.rank);
		choose("Help");
		press(DOWN, FIRE);
		assertTrue(shownText().startsWith("XYZ 321 ----------"));
		press(SOFT_LEFT, SOFT_RIGHT);
		choose("Season Hunt");
		assertEquals(midlet.SCREEN_STARTSEASON_MENU, midlet.currentScreen);
		press(SOFT_RIGHT);
	}

	@Test
	public void aDamagedStatusRecordIsRebuiltWithEmptyHighScores() throws Exception {
		// A three-byte status record, which the restart is expected to replace with the four bytes
		// 1, 1, 1, 1.
		assertTrue(RecordStoreUtil.saveRecord("s.dat", 1, new byte[] { 1, 1, 0 }));
		restart();
		assertArrayEquals(new byte[] { 1, 1, 1, 1 }, RecordStoreUtil.loadRecord("s.dat", 1));
		choose("Help");
		press(DOWN, FIRE);
		assertEquals("XXX 0 ---------- XXX 0 ---------- XXX 0 ---------- XXX 0 ---------- XXX 0 ----------", shownText());
		press(SOFT_LEFT, SOFT_RIGHT);
	}
}
