/*
 * Manages one MMAPI Player per sound id and plays at most one of them at a time, tracked by
 * currentIndex. loadSounds must run before play, stop, closePlayers or reload, because those index
 * players or soundIds, which start out null. Each player is loaded from a resource named after its
 * id, trying MIDI, then WAV, then MP3. As the player listener, the class rewinds stopped players
 * and rebuilds a player that reports an error. The sound and vibration flags gate play and
 * vibrate, and Nokia DeviceControl drives the vibration.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;
import com.ixvovio.game.GameMIDletDEER;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class SoundPlayer implements PlayerListener {
	/** Array of Player objects */
	private Player players[];
	
	/** Index of current playing sound (only one at a time), 
	 * or -1 if no sound is playing.
	 */
	private int currentIndex;
	
	/** Resource ids of the sounds */
	private int soundIds[];
	
	/** Loop counts, per sound */
	private int loops[];
	
	/** flag for sound playback */
	private boolean soundEnabled = true;
	
	/** flag for vibration */
	private boolean vibrationEnabled = true;
	
	/** whether stopped players are rewound to the start */
	private boolean restartOnEnd = true;
	
	/** Game object */
	private final GameMIDletDEER midlet;
	
	/**
	 * The loader argument is not stored.
	 */
	public SoundPlayer(GameMIDletDEER midlet, ResourceLoader loader) {
		this.midlet = midlet;
	}
	
	/** Initializes the soundIDs and loops fields and creates the players.
	 */
	public void loadSounds(int[] soundIds, int[] loops) {
		if (players != null) {
			closePlayers();
		}
		
		// The arrays are stored by reference. loops must be at least as long as soundIds, because
		// play reads loops[index].
		this.soundIds = soundIds;
		this.loops = loops;
		
		players = new Player[soundIds.length];
		for (int i = 0; i < soundIds.length; i++) {
			players[i] = null;
			players[i] = createPlayer(i);
		}
		currentIndex = -1;
	}
	
	private Player createPlayer(int index) {
		Player player = null;
		
		// The formats are tried in order. A missing resource gives a null stream, and
		// Manager.createPlayer throws on it, which moves on to the next extension. A slot whose
		// three attempts all fail stays null.
		try {
			player = Manager.createPlayer(getClass()
					.getResourceAsStream("/" + soundIds[index] + ".mid"),
					"audio/midi"
			);
		} catch (Exception e1) {
			try {
				player = Manager.createPlayer(getClass()
						.getResourceAsStream("/" + soundIds[index] + ".wav"),
						"audio/x-wav"
				);
			} catch (Exception e2) {
				try {
					player = Manager.createPlayer(getClass()
							.getResourceAsStream("/" + soundIds[index] + ".mp3"),
							"audio/mpeg"
					);
				} catch (Exception e3) {
					player = null;
				}
			}
		}
		if (player != null) {
			// If realize throws, the player is still returned, possibly without the listener
			// attached.
			try {
				player.realize();
				player.addPlayerListener(this);
			} catch (Exception e) {}
		}
		
		return player;
	}
	
	public void setSoundEnabled(boolean enabled) {
		this.soundEnabled = enabled;
	}
	
	public void setVibrationEnabled(boolean enabled) {
		this.vibrationEnabled = enabled;
	}
	
	public void closePlayers() {
		// Entries left null by createPlayer throw a NullPointerException here, which the catch
		// swallows. The array itself is kept, so its closed players are not reused unless
		// loadSounds replaces them.
		for (int i = 0; i < players.length; i++) {
			try { 
				players[i].close();
			} catch (Exception e) {}
		}
		this.currentIndex = -1;
	}

	public void play(int index, int loop) {
		if (this.soundEnabled) {
			if (players[index] != null) {
				synchronized (this) {
					try {
						// Starting a different sound first deallocates the one playing. Replaying
						// the same index just sets its loop count and starts it again.
						if (this.currentIndex != index
								&& this.currentIndex != -1) {
							players[currentIndex].deallocate();
						}
						// A loop argument of 0 means "use this sound's default count from loops".
						players[index].setLoopCount(loop != 0 ? loop : loops[index]);
						players[index].start();
						this.currentIndex = index;
					} catch (Exception e) {}
				}
			}
		}
	}
	
	/**
	 * Rewinds players that stopped and recreates players that report an error.
	 */
	public void playerUpdate(Player player, String event, Object data) {
		if (event == PlayerListener.STOPPED
				|| "stoppedAtTime".equals(event)
				|| event == PlayerListener.END_OF_MEDIA
		) {
			synchronized (this) {
				try {
					// After the first MediaException from setMediaTime, restartOnEnd is turned off
					// for good and later stops are no longer rewound.
					if (restartOnEnd) {
						player.setMediaTime(0L);
					}
				} catch (MediaException me) {
					restartOnEnd = false;
				} catch (Exception err) {}
				this.notifyAll();
			}
		} else if (event == PlayerListener.ERROR) {
			synchronized (this) {
				/* find the index of the failed player and recreate it */
				int index = this.currentIndex;
				// Checks the current player first, then falls back to a linear search. A player
				// not found in the array is ignored.
				if (index == -1 || player != players[index]) {
					index = -1;
					for (int i = 0; i < players.length; i++) {
						if (player == players[i]) {
							index = i;
							break;
						}
					}
				}
				if (index > -1) {
					player.close();
					players[index] = createPlayer(index);
				}
				this.notifyAll();
			}
		}
	}
	
	public void vibrate(int duration) {
		if (vibrationEnabled) {
			try {
				DeviceControl.startVibra(1, duration);
			} catch (Exception e) {}
		}
	}

	public void stop() {
		synchronized (this) {
			// Stops only the current player and leaves currentIndex set, so the next play of
			// another sound still deallocates it.
			if (currentIndex > -1) {
				try {
					players[currentIndex].stop();
				} catch (Exception err) {}
			}
		}
	}
	
	/**
	 * Rebuilds every player from the arrays given to the last loadSounds call.
	 */
	public void reload() {
		this.loadSounds(soundIds, loops);
	}
}
