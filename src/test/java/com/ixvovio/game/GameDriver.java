package com.ixvovio.game;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator (one per JVM: surefire forks per test class),
 * skips the loading screens to the main menu and plays it with the phone's keys.
 */
public abstract class GameDriver {

	protected static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	protected static GameMIDletDEER midlet;

	@BeforeClass
	public static void startMidlet() throws Exception {
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", GameMIDletDEER.class.getName() });
		waitFor("the MIDlet started", () -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDletDEER);
		midlet = (GameMIDletDEER) MIDletBridge.getCurrentMIDlet();
		waitFor("the first loading screen", () -> midlet.gameCanvas != null && midlet.lastState == 0
				&& GameMIDletDEER.display.getCurrent() == midlet.gameCanvas);
		press('5');
		waitFor("the second loading screen", () -> midlet.lastState == 1);
		press('5');
		waitFor("the main menu", () -> midlet.currentScreen == midlet.SCREEN_MAIN);
	}

	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** presses and releases each key, giving the game loop a tick to see it */
	protected static void press(int... keys) throws Exception {
		DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		for (int key : keys) {
			access.keyPressed(key);
			access.keyReleased(key);
			Thread.sleep(150);
		}
	}

	/** the lines the menu canvas shows now: menu items or the wrapped dialog text */
	protected static List<String> shown() throws Exception {
		Field field = midlet.menuCanvas.getClass().getDeclaredField("items");
		field.setAccessible(true);
		List<String> lines = new ArrayList<String>();
		for (String line : (String[]) field.get(midlet.menuCanvas)) {
			lines.add(line);
		}
		return lines;
	}

	protected static String shownText() throws Exception {
		return String.join(" ", shown());
	}

	/** from the main menu, selects the item with this label */
	protected static void choose(String item) throws Exception {
		for (int i = 0; i < 20 && !item.equals(midlet.menuCanvas.getSelectedItem()); i++) {
			press(DOWN);
		}
		press(FIRE);
	}
}
