package com.ixvovio.game;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import unnamed.GameData;

/** the record store kept on disk (under user.home = target/home) across a restart of the MIDlet */
public class RestartTest extends GameDriver {

	// the resource table as a freshly started phone VM has it (a run marks its resources loaded)
	private static final byte[] RESOURCE_FLAGS = GameData.terrainTypes.clone();

	@BeforeClass
	public static void startMidlet() throws Exception {
		rms = "file";
		File store = new File(System.getProperty("user.home"), ".microemulator");
		if (store.exists()) {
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
		System.arraycopy(RESOURCE_FLAGS, 0, GameData.terrainTypes, 0, RESOURCE_FLAGS.length);
		GameMIDletDEER previous = midlet;
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		reachMainMenu(previous);
	}

	@Test
	public void settingsAreBackAfterARestart() throws Exception {
		choose("Settings");
		press(LEFT, DOWN, DOWN, DOWN, RIGHT, SOFT_LEFT);
		restart();
		assertArrayEquals(new boolean[] { false, true, true, true }, midlet.soundOptions);
	}
}
