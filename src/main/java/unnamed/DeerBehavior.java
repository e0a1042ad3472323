package unnamed;

import com.ixvovio.game.GameMIDletDEER;

/**
 * Attraction-driven state machine for the current deer. update() runs the per-tick logic; hunter
 * actions only set flags, attraction or state between ticks.
 */
public class DeerBehavior {

	public HuntScreen world;
	public int maxWanderLevel;
	public int wanderMin;
	public int pauseMin;
	public int pauseMax;
	public int baitMin;
	public int sniffLimit;

	/**
	 * Both pairs are set in setThresholds: the lower pair stops downward drift and the upper pair
	 * stops upward drift.
	 */
	public int lowerBound;
	public int targetLevel;
	public int upperBound;
	public int upperLimit;

	public static final int IDLE = 0;
	public static final int ALERTED = 1;
	public static final int WANDERING = 2;
	public static final int INVESTIGATING = 3;
	public static final int STALKING = 4;
	public static final int ESCAPING = 5;
	public static final int GRAZING = 6;
	public static final int APPROACHING = 7;

	// FSM state
	public int state;
	// previous state
	public int prevState;
	public long stateStartTime;
	public long lastTickTime;
	public boolean hasSpawned;

	// current attraction level
	public int attraction;
	public boolean scentActive;
	public boolean scentBlockerActive;
	public long alertTimeout;
	public boolean lureTriggered;
	
	public long scentStartTime;
	public long scentBlockerStartTime;
	 
	// progress towards the next spawn
	public int feedProgress;
	// skill level (0-100)
	public int skillLevel;
	// feed progress added per tick
	public int feedRate;
	
	// how long an investigation lasts
	public long idleTimeout;  

	// time of the last wandering tick
	public long lastSeenTime;       
	public long stateTimeout;

	public long spawnTime;
	// timestamp of last posture change
	public long lastActionTime;      
	public long nextActionDelay;
	// food attractant in effect
	public boolean foodActive;
	public long foodStartTime;  
	// call in effect
	public boolean callActive;    
	public long lastCallTime;       
	public boolean callBlown;

	// time the last investigation started
	public long lastLureTime;        
	
	public DeerBehavior(HuntScreen world) {
		this.world = world;
	}

	public int getState() {
		return state;
	}

	/**
	 * Re-entering the current state does nothing, so rolled timers and delays are kept.
	 * stateStartTime is not set here; only update() restarts that clock, and only for changes made
	 * during its own tick.
	 */
	public void setState(int newState) {
		int elapsed = world.timer;
		int pose = world.hud.getPosture();
		if (newState == state)
			return;

		switch (newState) {
		case WANDERING:
			// WANDERING: roll how long to wander
			stateTimeout = wanderMin + RecordStoreUtil.randomInt(maxWanderLevel - wanderMin);
			// WANDERING: posture 0 becomes 1, 3 becomes 2
			if (pose == 0) {
				pose = 1;
			} else if (pose == 3) {
				pose = 2;
			}
			world.hud.setPosture(pose, 0);
			break;
		case STALKING:
			// STALKING: record action time, roll pause delay
			lastActionTime = elapsed;
			nextActionDelay = pauseMin + RecordStoreUtil.randomInt(pauseMax - pauseMin);
			// STALKING: roll alert timeout (10-25s)
			alertTimeout = 10000 + RecordStoreUtil.randomInt(15000);
			world.hud.setPosture(pose, 2);
			break;
		case INVESTIGATING:
			lureTriggered = false;
			lastLureTime = elapsed;
			// INVESTIGATING: roll idle timeout (1-3s)
			idleTimeout = 1000 + RecordStoreUtil.randomInt(2000);
			// INVESTIGATING: posture 0 becomes 1, 3 becomes 2
			if (pose == 0) {
				pose = 1;
			} else if (pose == 3) {
				pose = 2;
			}
			world.hud.setPosture(pose, 1);
			break;
		case APPROACHING:
			// APPROACHING: record action time, roll pause delay
			nextActionDelay = pauseMin + RecordStoreUtil.randomInt(pauseMax - pauseMin);
			lastActionTime = elapsed;
			world.hud.setPosture(pose, 2);
			break;
		case GRAZING:
			lastActionTime = elapsed;
			nextActionDelay = pauseMin + RecordStoreUtil.randomInt(pauseMax - pauseMin);
			world.hud.setPosture(pose, 2);
			break;
		case ESCAPING:
			// ESCAPING: posture 2 becomes 3, 1 becomes 0
			if (pose == 2) {
				pose = 3;
			}
			if (pose == 1) {
				pose = 0;
			}
			nextActionDelay = pauseMin + RecordStoreUtil.randomInt(pauseMax - pauseMin);
			world.hud.setPosture(pose, 3);
			lastActionTime = elapsed;
			break;
		case ALERTED:
			// ALERTED: cancel any feeding in progress
			feedProgress = 0;
			// ALERTED: keep current posture
			world.hud.setPosture(world.hud.getPosture(), 4);
			break;
		}

		// prevState lets investigate() return to the state it interrupted.
		prevState = state;
		state = newState;
	}

	/** Applies scent and scent blocker effects to attraction. */
	public void applyScent() {

		int elapsed = world.timer;
		Hud target = world.hud;
		// The baseline decay applies whenever the deer is upwind and within 6000, scent or not.
		// Season 1 with scent gives -10 + 20 = +10, doubled to +20 per tick; with nothing active
		// the change is -20.
		int delta = world.getSeason() == 2 ? -5 : -10;

		if (!world.hud.isUpwind())
			return;
		if (target.distance > 6000) {
			// scent has no effect at this value
			return;
		}
		// Expiry is only checked after the upwind and distance returns pass. The tick on which it
		// expires gets no bonus.
		if (scentActive) {
			if (elapsed - scentStartTime > 60000) {
				world.addMessage("Scent ran out", true, true, false);
				scentActive = false;
			} else {
				// season dependent scent effect
				switch (world.getSeason()) {
				case 0:
					delta += 10;
					break;
				case 1:
					delta += 20;
					break;
				case 2:
					delta += 5;
					break;
				default:
					break;
				}
			}
		}
		if (scentBlockerActive) {
			if (elapsed - scentBlockerStartTime > 60000) {
				world.addMessage("Scent blocker ran out", true, true, false);
				scentBlockerActive = false;
			} else {
				if (world.getSeason() == 2) {
					delta += 5;
				} else {
					delta += 10;
				}
			}
		}

		// These checks stop further drift once a bound is passed, but one step can still
		// overshoot: 149 + 20 gives 169.
		if (attraction < lowerBound && delta < 0)
			return;
		if (attraction > upperBound && delta > 0)
			return;
		attraction += delta * 2;
	}

	/** Applies food effects to attraction. */
	public void applyFood() {

		int elapsed = world.timer;
		Hud target = world.hud;
		int delta = 0;

		if (target.distance > 6000) {
			// food has no effect at this value
			return;
		}
		// This cap is fixed at 150, matching upperBound and upperLimit.
		if (attraction > 150) {
			// attraction already at its cap
			return;
		}
		if (foodActive) {
			if (elapsed - foodStartTime > 90000) {
				world.addMessage("Food wore off", true, true, false);
				foodActive = false;
			} else {
				// season dependent food effect
				switch (world.getSeason()) {
				case 0:
					delta += 20;
					break;
				case 1:
					delta += 5;
					break;
				case 2:
					delta += 10;
					break;
				default:
					break;
				}
				if (state == WANDERING) {
					// halved while wandering
					delta >>= 1;
				}
			}
		}
		attraction += delta * 2;
	}

	/** Applies call effects, or a blown call, to attraction. */
	public void applyCall() {

		int elapsed = world.timer;
		Hud target = world.hud;
		int delta = 0;
		int calling = world.getActivePlayer().getStat(3);

		if (target.distance > 11000) {
			// call has no effect at this value
			return;
		}
		if (callActive) {
			if (elapsed - lastCallTime > 5000) {
				callActive = false;
			} else {
				// season dependent call effect
				switch (world.getSeason()) {
				case 0:
					delta += 15;
					break;
				case 1:
					delta += 25;
					break;
				case 2:
					delta += 10;
					break;
				default:
					break;
				}
			}
			// scaled by the player's stat
			delta = delta * calling / 40000;
		} else if (callBlown) {
			// a blown call drops attraction to the target level
			delta = (targetLevel - attraction) / 2; // applied twice below
			// The flag is cleared, so the pull toward targetLevel happens once. Example:
			// targetLevel -150 and attraction 50 give delta -100, landing on -150. From below
			// targetLevel delta is positive and raises attraction.
			callBlown = false;
		}
		if (attraction < targetLevel && delta < 0)
			return;
		if (attraction > upperLimit && delta > 0)
			return;

		attraction += delta * 2;
	}

	/** Check attraction for FLEE transition. Returns true if state changed. */
	public boolean shouldFlee() {
		// -1000 is the flee line; shouldApproach starts just above it, so the two checks never
		// both match.
		if (attraction <= -1000) {
			setState(ESCAPING);
			return true;
		}
		return false;
	}

	/** Check attraction for APPROACH transition. Returns true if state changed. */
	public boolean shouldApproach() {
		// The approach band is (-1000, sniffLimit], and sniffLimit runs from -100 at skill 0 to
		// -10 at skill 100.
		if (attraction > -1000 && attraction <= sniffLimit) {
			setState(APPROACHING);
			return true;
		}
		return false;
	}

	/** Check the lure flag for INVESTIGATE transition. Returns true if state changed. */
	public boolean shouldInvestigate() {
		if (lureTriggered) {
			setState(INVESTIGATING);
			return true;
		}
		return false;
	}

	/** Check attraction for GRAZING transition. Returns true if state changed. */
	public boolean shouldGraze() {
		if (attraction > 100) {
			setState(GRAZING);
			return true;
		}
		return false;
	}

	/** Check timeout + attraction for WANDER return transition. Returns true if state changed. */
	public boolean shouldWander() {
		// lastSeenTime is stamped on every wander tick and is -1 after reset. This test therefore
		// needs ten seconds away from WANDERING, or a timer above 9999 after reset.
		if (world.timer - (int) lastSeenTime > 10000
				&& attraction > baitMin
				&& attraction <= 100) {
			setState(WANDERING);
			return true;
		}
		return false;
	}

	/** Reset all deer state for a new session. */
	public void reset() {
		Hud target = world.hud;
		int tracking = world.getActivePlayer().getStat(1);

		state = IDLE;
		prevState = IDLE;
		stateStartTime = -1;
		lastTickTime = -1;
		stateTimeout = -1;
		lastSeenTime = -1;
		alertTimeout = -1;

		attraction = 0;
		feedProgress = 0;
		// Example: stat 0 gives 12 per tick, 20000 gives 56 and 40000 gives 100. At 12 it takes 84
		// ticks to pass 1000.
		feedRate = 12 + 88 * tracking / 40000;
		idleTimeout = -1;
		lastLureTime = -1;
		lureTriggered = false;
		lastActionTime = -1;
		nextActionDelay = -1;

		scentStartTime = -1;
		scentBlockerStartTime = -1;
		scentActive = false;
		scentBlockerActive = false;
		foodActive = false;
		foodStartTime = -1;
		callActive = false;
		lastCallTime = -1;
		callBlown = false;
		spawnTime = -1;
		hasSpawned = false;

		// Position of the weight inside the species range, 0..100 while the weight lies within it.
		// Example: range 100..300 and weight 200 give 50; species 0 then adds (100 - 50) / 5 to
		// reach 60. Min and max must differ or the division throws.
		skillLevel = 100 * (target.weight - Hud.weightRanges[target.species][0])
				/ (Hud.weightRanges[target.species][1] -
						Hud.weightRanges[target.species][0]);
		if (target.species == 0)
			skillLevel += (100 - skillLevel) / 5;

		setThresholds(skillLevel);

	}

	/** Return the minimum spawn distance by skill level (3000-6000, 100 in open season). */
	public int getMinSpawnDistance(int skillLevel) {
		// Example: skill 50 gives 4500.
		return world.openSeason ? 100 : 3000 + 3000 * (skillLevel - 0) / 100;
	}

	/** Return the maximum spawn distance (11000, 400 in open season). */
	public int getMaxSpawnDistance() {
		return world.openSeason ? 400 : 11000;
	}

	/** Calculate all gameplay thresholds from current skill level (0-100). */
	public void setThresholds(int skillLevel) {
		// wander duration range
		maxWanderLevel = 10000 - 8000 * (skillLevel - 0) / 100;
		// Skill 0 gives wander bounds of 3000..10000 ms, and skill 100 gives 500..2000.
		wanderMin = 3000 - 2500 * (skillLevel - 0) / 100;
		// pause between posture changes
		pauseMin = 2000 - 1000 * (skillLevel - 0) / 100;
		pauseMax = 5000 - 3000 * (skillLevel - 0) / 100;
		// attraction needed to wander back (-100 at skill 0, -10 at 100)
		baitMin = -100 + 90 * (skillLevel - 0) / 100;
		sniffLimit = baitMin;
		// Integer division truncates toward zero: baitMin -100 gives -150, and skill 50 (baitMin
		// -55) gives -82.
		lowerBound = 3 * sniffLimit / 2;
		targetLevel = 3 * sniffLimit / 2;
		upperBound = 150;
		upperLimit = 150;
	}

	/** Spawn a new deer: roll its distance, heading and posture. */
	public void spawn() {
		Hud target = world.hud;
		int targetAngle = 0;
		int offset = 0;
		int side = 0;

		// distance and spawnDistance get the same roll; border holds that distance here and is
		// reused below as fov/4. Example at skill 0 outside open season: 3000 + randomInt(8000).
		int border = (target.spawnDistance = target.distance = this.getMinSpawnDistance(skillLevel)
						+ (RecordStoreUtil.randomInt(this
								.getMaxSpawnDistance()
								- this.getMinSpawnDistance(skillLevel))));

		if (border > 10000) {
			// random heading
			target.targetHeading = target.heading = RecordStoreUtil.randomInt(360);
			world.hud
					.setPosture(RecordStoreUtil.randomInt(2) == 1 ? 2 : 1, 2);
		} else {
			// heading within the field of view around the ring's heading, widened by 10 on each side
			targetAngle = world.deerField.getAngle();
			offset = 10;
			border = world.fieldOfView() >> 2;
			targetAngle -= border;
			side = targetAngle + world.fieldOfView();
			targetAngle -= offset;
			side += offset;
			// Subtracting and then re-adding 360 keeps side above targetAngle, so the random span
			// stays positive. With angle 350 and field of view 60 the span is 325 to 405, and
			// normalizeAngle folds the result back.
			if (side > 359) {
				side = side - 360;
			}
			if (side < targetAngle) {
				side += 360;
			}
			side = targetAngle + (RecordStoreUtil.randomInt(side - targetAngle));
			side = RecordStoreUtil.normalizeAngle(side);
			target.heading = side;
			target.targetHeading = target.heading;
		}
		GameMIDletDEER.onSoundEvent(7, 0);
		world.showTip("A deer has entered the hunting ground.");
		this.spawnTime = System.currentTimeMillis();
		this.hasSpawned = false;
	}

	/** Accumulate feed progress per tick; clear deer and spawn new one when full. */
	public void feed() {

		Hud target = world.hud;
		
		if (world.scene.trackFound) {
			// Progress stays at or above 1000 after a spawn and only ALERTED clears it. A later
			// return to IDLE through ESCAPING therefore spawns again on the first IDLE tick where
			// the track is found.
			if (this.feedProgress >= 1000) {
				// keep the progress across target.configure
				int feedProgress = this.feedProgress; 

				target.configure(false,true);
				this.feedProgress = feedProgress;
				this.spawn();
				
				
				// Far spawns go straight to GRAZING; otherwise the carried attraction picks the
				// state.
				if (target.distance > 10000) {
					setState(DeerBehavior.GRAZING);
					return;
				}
				if (this.shouldApproach())
					return;
				if (this.shouldInvestigate())
					return;
				if (this.shouldGraze())
					return;
				setState((RecordStoreUtil.randomInt(2) == 1) ? STALKING : WANDERING);
			}
			else {
				this.feedProgress += feedRate;
			}
		}				
	}

	/** ALERTED: return to IDLE once 4 seconds have passed since the last shot. */
	public void checkIdle() {
		if (world.timer - world.getActivePlayer().weapon.lastShotTime > 4000) {
			this.setState(IDLE);
		}
	}

	/** WANDERING: roaming, transition to other states based on attraction and wander time. */
	public void wander() {
		int elapsed = world.timer - (int) stateStartTime;
		lastSeenTime = world.timer;

		if (shouldFlee())
			return;
		if (shouldApproach())
			return;
		if (shouldInvestigate())
			return;
		if (shouldGraze())
			return;
		// stateTimeout was rolled on entry; elapsed counts from the tick the state was entered.
		if (elapsed > stateTimeout) {
			setState(STALKING);
		}
	}

	/** INVESTIGATING: lure test triggered, wait for flee/approach or idle timeout. */
	public void investigate() {
		int elapsed = world.timer - (int) stateStartTime;

		if (shouldFlee())
			return;
		if (shouldApproach())
			return;

		// stay at least a second
		if (elapsed < 1000)
			return;

		if (shouldGraze())
			return;
		if (elapsed > idleTimeout) {
			// The chance test is randomInt(100) < 70. After setState here, prevState becomes
			// INVESTIGATING.
			if ((prevState == WANDERING ||
					prevState == STALKING)
					&& RecordStoreUtil.randomInt(100) < 70) {
				setState(prevState);
			} else {
				setState((RecordStoreUtil.randomInt(2) == 1) ? (STALKING) : (WANDERING));
				attraction = 0;
			}
		}
	}

	/** STALKING: random posture changes, back to WANDERING after the alert timeout. */
	public void stalk() {
		Hud target = world.hud;
		int elapsed = world.timer;
		int time = elapsed - (int) stateStartTime;

		if (shouldFlee())
			return;

		// Inside the wander band (baitMin, 100] the deer keeps stalking, and the transition checks
		// at the end do not run. Beyond 10000 or within 200 the posture is re-rolled every tick.
		if (attraction > baitMin && attraction <= 100) {
			if (target.distance > 10000) {
				lastActionTime = elapsed;
				nextActionDelay = pauseMin
						+ RecordStoreUtil.randomInt(pauseMax - pauseMin);
				int pose = RecordStoreUtil.randomInt(2) == 1 ? 1 : 2;
				world.hud.setPosture(pose, 2);
			} else if (target.distance <= 200) {
				lastActionTime = elapsed;
				nextActionDelay = pauseMin
						+ RecordStoreUtil.randomInt(pauseMax - pauseMin);
				int pose = RecordStoreUtil.randomInt(2) == 1 ? 0 : 3;
				world.hud.setPosture(pose, 2);
			} else {

				if (this.shouldInvestigate()) {
					return;
				}

				// change posture once the pause has run out
				if (elapsed - lastActionTime > nextActionDelay) {
					lastActionTime = elapsed;
					nextActionDelay = pauseMin
							+ RecordStoreUtil.randomInt(pauseMax - pauseMin);
					int pose = world.hud.getPosture();
					// chance threshold, lowered by experience
					int neutralAction = 60 + (-10) * world.experience / 270;
					int randomVal = RecordStoreUtil.randomInt(100);
					switch (pose) {
					case 0:
						pose = (randomVal > neutralAction) ? 3 : 1;
						break;
					case 1:
						pose = (randomVal > neutralAction) ? 0 : 2;
						break;
					case 2:
						pose = (randomVal > neutralAction) ? 3 : 1;
						break;
					case 3:
						pose = (randomVal > neutralAction) ? 0 : 2;
						break;
					}

					world.hud.setPosture(pose, 2);
				} else if (elapsed == lastActionTime) {
					world.hud.setPosture(world.hud.getPosture(), 2);
				}
			}
			// alertTimeout is measured from entry into the state, not from the last posture
			// change.
			if (time > alertTimeout) {
				setState(WANDERING);
			}
			return;
		}

		if (this.shouldApproach()) {
			return;
		}

		if (this.shouldInvestigate()) {
			return;
		}

		if (this.shouldGraze()){
			return;
		}

	}

	/** ESCAPING: return to IDLE once its distance is above 11000. */
	public void escape() {
		if (world.hud.distance > 11000) {
			setState(IDLE);
		}
	}

	/** GRAZING: posture changes while attraction stays above 100, else pick a new state. */
	public void graze() {
		Hud target = world.hud;
		int elapsed = world.timer;

		int[] states = {WANDERING, STALKING,};
		int newState = 0;

		if (this.shouldFlee())
			return;

		// On leaving, WANDERING is taken only when shouldWander agrees; otherwise the deer goes to
		// STALKING.
		if (target.distance < 200 || !(attraction > 100)) {
			if (this.shouldApproach()){
				return;
			}
			if (this.shouldInvestigate()){
				return;
			}

			int probability = RecordStoreUtil.randomInt(2);
			newState = states[probability];

			switch (newState) {
			case WANDERING:
				if (this.shouldWander())
					return;
				else
					setState(STALKING);
				break;
			default:
				setState(newState);
			}
			return;

		}

		// change posture once the pause has run out
		if (elapsed - lastActionTime > nextActionDelay) {
			lastActionTime = elapsed;
			nextActionDelay = pauseMin
					+ RecordStoreUtil.randomInt(pauseMax - pauseMin);

			int posture = world.hud.getPosture();

			switch (posture) {
			case 0:
				posture = 1;
				break;
			case 1:
				posture = 2;
				break;
			case 2:
				posture = 1;
				break;
			case 3:
				posture = 2;
				break;
			}

			world.hud.setPosture(posture, 2);
		} else if (elapsed == lastActionTime) {
			int posture = world.hud.getPosture();

			if (posture == 0) {
				posture = 1;
			} else if (posture == 3) {
				posture = 2;
			}

			world.hud.setPosture(posture, 2);
		}

		// Grazing wears itself out: from 150, with no modifiers, ten ticks bring attraction down
		// to 100.
		attraction -= 5;
		// Exactly 200 gets past the < 200 exit above and costs 100 more.
		if (target.distance == 200) {
			attraction -= 100;
		}

	}

	/** APPROACHING: posture changes while attraction stays in the approach range. */
	public void approach() {
		int elapsed = world.timer;

		int[] states = {WANDERING, STALKING};
		int newState = 0;

		if (this.shouldFlee())
			return;

		// Inside the band attraction climbs 5 per tick, so getting from -500 to a sniffLimit of
		// -100 takes 80 ticks.
		if (world.hud.distance < 10000 && (attraction > -1000)
				&& attraction <= sniffLimit) {

			// change posture once the pause has run out
			if (elapsed - lastActionTime > nextActionDelay) {
				lastActionTime = elapsed;
				nextActionDelay = pauseMin
						+ RecordStoreUtil.randomInt(pauseMax - pauseMin);

				int posture = world.hud.getPosture();

				switch (posture) {
				case 0:
					posture = 3;
					break;
				case 1:
					posture = 0;
					break;
				case 2:
					posture = 3;
					break;
				case 3:
					posture = 0;
					break;
				}

				world.hud.setPosture(posture, 2);
			} else if (elapsed == lastActionTime) {
				int posture = world.hud.getPosture();

				if (posture == 1) {
					posture = 0;
				} else if (posture == 2) {
					posture = 3;
				}

				world.hud.setPosture(posture, 2);
			}

			attraction += 5;
			return;
		}
		if (this.shouldGraze()){
			return;
		}

		int probability = RecordStoreUtil.randomInt(2);
		newState = states[probability];

		switch (newState) {
		case WANDERING:
			if (this.shouldWander())
				return;
			else
				setState(STALKING);
			break;
		default:
			setState(newState);
		}

	}

	public void update() {

		// lastTickTime is -1 after reset, so the first tick runs once the timer reaches 249. Ticks
		// are at least 250 ms apart, and every per-tick amount in this class scales with that.
		int elapsed = world.timer -  (int) lastTickTime;
		int oldState = state;

		if (elapsed < 250)
			return;
		lastTickTime = world.timer;

		
		// Modifiers run before the state handler, so the handler sees this tick's attraction.
		applyScent();
		applyFood();
		applyCall();
		
		switch (state) {
		case IDLE:
			feed();
			break;
		case ALERTED:
			checkIdle();
			break;
		case WANDERING:
			wander();
			break;
		case INVESTIGATING:
			investigate();
			break;
		case STALKING:
			stalk();
			break;
		case ESCAPING:
			escape();
			break;
		case GRAZING:
			graze();
			break;
		case APPROACHING:
			approach();
			break;
		}

		// Only changes made during this call restart the state clock; setState from outside
		// update() leaves it alone.
		if (oldState != state)
			stateStartTime = world.timer;

		world.showTip("Attract deer by using DEER CALLS and ATTRACTANTS.");
	}
	
	public void applyHuntEvent(int eventType) {

		int elapsed = world.timer;
		int stealth = world.getActivePlayer().getStat(2);

		// Events 0, 1 and 2 spook the deer below stealth 6000, 6000 and 4000, and may lure it
		// below 10000, 8000 and 6000.
		switch (eventType) {
		case 0:
			if (stealth < 6000) {
				// -500 and -600 are above the flee line but below every sniffLimit, so the roaming
				// states next choose APPROACHING, not ESCAPING.
				attraction = -500;
			} else if (stealth < 10000) {
				// A lure needs more than 3000 ms since the last investigation began and a
				// randomInt(3) roll of 0.
				if (elapsed - lastLureTime > 3000 && RecordStoreUtil.randomInt(3) == 0) {
					lureTriggered = true;
				}
			}
			break;
		case 1:
			if (stealth < 6000) {
				attraction = -500;
			} else if (stealth < 8000) {
				if (elapsed - lastLureTime > 3000 && RecordStoreUtil.randomInt(3) == 0) {
					lureTriggered = true;
				}
			}
			break;
		case 2:
			boolean highSpeed = false;
			if (stealth < 4000) {
				if (getState() != DeerBehavior.APPROACHING || attraction > -500) {
					GameMIDletDEER.onSoundEvent(7, 0);
				}
				attraction = -600;
			} else if (stealth < 6000) {
				if (elapsed - lastLureTime > 3000 && RecordStoreUtil.randomInt(3) == 0) {
					lureTriggered = true;
				}
			}
			if (!highSpeed) {
				GameMIDletDEER.onSoundEvent(8, 0);
			}
			break;
		}
	}

	/** Blow a deer call with jam check. Starts the call effect if it isn't blown. */
	public void blowCall() {
		Hud target = world.hud;
		int elapsed = world.timer;

		// at least one second between calls, and a distance of at least 1500
		if (elapsed - lastCallTime >= 1000 && target.distance >= 1500) {
			// Between 1500 and 2999, or beyond 11000, the call is not blown but has no effect.
			callBlown = false;
			if (target.distance >= 3000 && target.distance <= 11000) {
				callActive = true;
			}
		} else {
			world.addMessage("Blown call, wait a second between calls", true, true, false);
			callBlown = true;
			callActive = false;
		}
		// This is stamped even for a blown call, so calls repeated within a second keep blowing.
		lastCallTime = elapsed;
	}

	/** Apply scent lure with upwind warning if not upwind. */
	public void applyScentLure() {

		if (!world.hud.isUpwind()) {
			String form = "Must be upwind of deer for scent to be effective";
			world.addMessage(form, true, true, false);
		}
		// The scent lure activates even when not upwind, but applyScent only uses it while upwind.
		scentActive = true;
		scentStartTime = world.timer;
	}

	/** Apply scent blocker with upwind warning if not upwind. */
	public void applyScentBlocker() {
		if (!world.hud.isUpwind()) {
			world.addMessage("Must be upwind of deer for scent to be effective", true, true, false);
		}
		scentBlockerActive = true;
		scentBlockerStartTime = world.timer;
	}

	/** Apply food lure. */
	public void applyFoodLure() {
		foodActive = true;
		foodStartTime = world.timer;
	}

	/** Trigger deer reaction to hunter state change. */
	public void reactToHunter(boolean hit) {
		Scope weapon = world.getActivePlayer().weapon;

		// no reaction while idle or already alerted
		if (state == ALERTED || state == IDLE) return;

		spawnTime = -1;
		switch (hit ? 1 : 0) {
		case 1:
			setState(ALERTED);
			break;
		case 0:
			if (weapon.weaponType == 2) {
				setState(APPROACHING);
			} else if (weapon.weaponType == 3) {
				if (state == WANDERING ||
					state == STALKING ||
					state == GRAZING) {
					setState(INVESTIGATING);
				}
			} else {
				setState(ESCAPING);
			}
			break;
		}
	}

}
