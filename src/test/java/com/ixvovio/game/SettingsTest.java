/*
 * Works the Settings screen by the keys. SOFT_LEFT keeps a change, as shown by the game flag and
 * byte 3 of record 3 in s.dat. SOFT_RIGHT drops the changes, as shown by the options, the
 * vibration flag of the SoundPlayer and the record all staying on.
 */
package com.ixvovio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import unnamed.RecordStoreUtil;
import unnamed.SoundPlayer;

public class SettingsTest extends GameDriver {

	@Test
	public void okKeepsTheTogglesInRecordThreeAndBackRestoresThem() throws Exception {
		choose("Settings");
		assertEquals("[Title Sound On, Vibration On, Hunting Tips On, Targeting: Beg.]", shown().toString());
		// Three DOWN presses reach Targeting, and RIGHT switches it to expert.
		press(DOWN, DOWN, DOWN, RIGHT);
		assertTrue(shown().contains("Targeting: Exp."));
		press(SOFT_LEFT);
		assertEquals(midlet.SCREEN_MAIN, midlet.currentScreen);
		assertTrue(midlet.game.expertTargeting);
		assertEquals(1, RecordStoreUtil.loadRecord("s.dat", 3)[3]);

		choose("Settings");
		// DOWN and LEFT turn vibration off, then DOWN and RIGHT turn tips off, on screen only.
		press(DOWN, LEFT, DOWN, RIGHT);
		assertEquals("[Title Sound On, Vibration Off, Hunting Tips Off, Targeting: Exp.]", shown().toString());
		press(SOFT_RIGHT);
		assertEquals(midlet.SCREEN_MAIN, midlet.currentScreen);
		assertTrue(midlet.options[1] && midlet.options[2]);
		// The flag is read by reflection through setAccessible.
		Field vibration = SoundPlayer.class.getDeclaredField("vibrationEnabled");
		vibration.setAccessible(true);
		assertTrue(vibration.getBoolean(GameMIDletDEER.soundManager));
		byte[] kept = RecordStoreUtil.loadRecord("s.dat", 3);
		assertEquals("[1, 1, 1, 1]", java.util.Arrays.toString(kept));
	}
}
