package com.ixvovio.game;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.AnimatedSprite;
import unnamed.Scope;

/**
 * Starts the real MIDlet in MicroEmulator (one per JVM: surefire forks per test class),
 * skips the loading screens to the main menu and plays it with the phone's keys.
 */
public abstract class GameDriver {

	/**
	 * The negative codes the MIDlet gets for the arrow, fire and soft keys.
	 */
	protected static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	protected static GameMIDletDEER midlet;

	/** the record stores: in memory, or "file" under user.home (target/home) to survive a restart */
	protected static String rms = "memory";

	@BeforeClass
	public static void startMidlet() throws Exception {
		// Kept so reachMainMenu waits for a new MIDlet, not one left from an earlier start in this
		// JVM.
		GameMIDletDEER previous = midlet;
		Headless.main(new String[] { "--usesystemclassloader", "--rms", rms, GameMIDletDEER.class.getName() });
		reachMainMenu(previous);
	}

	/** waits for a new MIDlet and skips its loading screens to the main menu */
	protected static void reachMainMenu(GameMIDletDEER previous) throws Exception {
		waitFor("the MIDlet started", () -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDletDEER
				&& MIDletBridge.getCurrentMIDlet() != previous);
		midlet = (GameMIDletDEER) MIDletBridge.getCurrentMIDlet();
		waitFor("the first loading screen", () -> midlet.gameCanvas != null && midlet.loadingStage == 0
				&& GameMIDletDEER.display.getCurrent() == midlet.gameCanvas);
		// '5' leaves each loading screen.
		press('5');
		waitFor("the second loading screen", () -> midlet.loadingStage == 1);
		press('5');
		waitFor("the main menu", () -> midlet.currentScreen == midlet.SCREEN_MAIN);
	}

	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms and fails with the name of what it waited for after 15 s.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** presses and releases each key, waiting until the phone has handled it and the game loop has seen it */
	protected static void press(int... keys) throws Exception {
		DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		for (int key : keys) {
			access.keyPressed(key);
			access.keyReleased(key);
			// Each serial call runs after the events queued before it. The second pass also lets
			// work queued by the first finish. A latch that times out after 2 s does not fail the
			// test.
			for (int pass = 0; pass < 2; pass++) {
				CountDownLatch handled = new CountDownLatch(1);
				access.getDisplay().callSerially(handled::countDown);
				handled.await(2, TimeUnit.SECONDS);
			}
			// Time for the game loop to see the key state.
			Thread.sleep(60);
		}
	}

	/** the lines the menu canvas shows now: menu items or the wrapped dialog text */
	protected static List<String> shown() throws Exception {
		// Reads the private items array by reflection, so renaming that field breaks every screen
		// check.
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

	/** from the panorama: Back to the map, Pause, Exit to menu, Yes */
	protected static void quitHunt() throws Exception {
		press(SOFT_RIGHT);
		waitFor("the map", () -> midlet.game.state == 2);
		// SOFT_RIGHT opens the pause menu, two DOWNs reach Exit to menu, and DOWN, FIRE answers
		// Yes.
		press(SOFT_RIGHT, DOWN, DOWN, FIRE, DOWN, FIRE);
		waitFor("the main menu", () -> midlet.currentScreen == midlet.SCREEN_MAIN);
	}

	/** in a sight or the binoculars (state 4): steers the sight onto the deer */
	protected static void aim() throws Exception {
		Scope sight = midlet.game.getActivePlayer().weapon;
		AnimatedSprite deer = midlet.game.hud.target;
		for (int i = 0; i < 60; i++) {
			int dx = deer.getX() + deer.getDisplayWidth() / 2 - sight.originX;
			// Aims a third down the deer, but no lower than the sight can go (bottomLimit less
			// half its height).
			int dy = Math.min(deer.getY() + deer.getDisplayHeight() / 3, midlet.game.bottomLimit() - sight.height / 2)
					- sight.originY;
			if (Math.abs(dx) < 6 && Math.abs(dy) < 6) {
				return;
			}
			// One step per press, horizontal first. After 60 presses it returns without failing.
			press(Math.abs(dx) >= 6 ? (dx < 0 ? LEFT : RIGHT) : (dy < 0 ? UP : DOWN));
		}
	}

	/** in the weapon sight: waits until the weapon is ready again and fires */
	protected static void shoot() throws Exception {
		Scope sight = midlet.game.getActivePlayer().weapon;
		// The weapon needs 3000 ms between shots.
		waitFor("the weapon ready", () -> midlet.game.timer - sight.lastShotTime >= 3000);
		press(FIRE);
	}

	/** the deer call code: calls a deer to 20 ft in front of the hunter */
	protected static void callDeer() throws Exception {
		press('*', '3', '3', '3', '7');
	}

	/** from the main menu, selects the item with this label */
	protected static void choose(String item) throws Exception {
		// If the label is not found within 20 rows, FIRE still picks whatever is selected.
		for (int i = 0; i < 20 && !item.equals(midlet.menuCanvas.getSelectedItem()); i++) {
			press(DOWN);
		}
		press(FIRE);
	}
}
