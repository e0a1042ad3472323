/*
 * Holds the game's static tables: resource counts and flag bytes, menu, option and help label
 * arrays, help texts and tips, and the sound id and loop-count arrays. Several arrays are read as
 * index-aligned pairs, so an index valid in one is meant for the other: the on/off option labels,
 * the help topics and their texts, and the sound ids and loop counts. Most arrays are final, but
 * resourceCounts, resourceFlags and mainMenuItems are not. Those three act as shared mutable
 * state, and any code in the package can replace them or write their elements.
 */
package unnamed;

public class GameData {
	/**
	 * Non-final and public, so this array is shared state that other classes may overwrite rather
	 * than a constant table.
	 */
	public static int[] resourceCounts = { 0, 77, 11, 0, 0, 0, 33 };

	/**
	 * Each value must fit a signed byte (-128..127), since the array is declared as byte.
	 */
	public static byte[] resourceFlags = { 0, 6, 6, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 34, 38, 38, 38,
			38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
			6, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 38, 2, 2, 2, 0, 6, 6, 6, 6, 6, 6, 6,
			6, 6, 6, 0, 0, 6, 6, 0, 6, 6, 0, 6, 6, 0, 6, 6, 6, 0, 6, 0, 6, 6, 0, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6 };

	/**
	 * Read in parallel with optionsOffLabels: index i holds the "on" text here and the "off" text
	 * there. Both arrays have four entries, so a setting index picks its label from whichever
	 * array matches the current state.
	 */
	public static final String[] optionsOnLabels = { "Title Sound On", "Vibration On", "Hunting Tips On", "Targeting: Exp." };
	public static final String[] optionsOffLabels = { "Title Sound Off", "Vibration Off", "Hunting Tips Off", "Targeting: Beg." };
	/**
	 * Unlike the other menu arrays this one is not final, so its reference or entries can be
	 * changed while the game runs.
	 */
	public static String[] mainMenuItems = { "Quick Hunt", "Quick Hunt Setting", "Season Hunt", "Tutorial", "Settings", "Help", "About", "Exit" };
	public static final String[] setupMenuItems = { "Locale", "Season", "Gear", "Skills", "Weapons" };
	public static final String[] upgradeMenuItems = { "Gear", "Skills", "Weapons" };
	public static final String[] locations = { "Kansas", "Upstate NY", "Idaho" };
	public static final String[] seasons = { "Pre-rut", "Rut", "Post-rut" };
	/**
	 * The order matches the weaponType cases in Scope.fire: 0 rifle, 1 "12 Gauge" (shotgun), 2
	 * crossbow, 3 compound bow.
	 */
	public static final String[] weaponNames = { ".264 Bolt Rifle", "12 Gauge", "Crossbow", "Compound Bow" };
	public static final String[] attractantNames = { "Scent", "Scent Blocker", "Food", "Call" };
	/**
	 * Index 0, "Points Left", lines up with stats[0] in Scope.fire, which is recomputed as the
	 * total earned minus what is spent in stats[1..4].
	 */
	public static final String[] skillNames = { "Points Left", "Tracking", "Stealth", "Calling", "Weapons" };
	public static final String[] helpMenuItems = { "How to Play", "High Scores", "Trophy Room" };

	/**
	 * Index-aligned with helpTopicTexts (eight entries each). The "Tracking" text embeds \n line
	 * breaks that the display is expected to honour.
	 */
	public static final String[] helpTopics = { "Quick Hunt", "Season Hunt", "Tutorial", "Skills", "Gear", "Tracking", "Shooting", "Trophy Room" };
	public static final String[] helpTopicTexts = {
			"In this mode, you will be taken directly to the hunting ground. The location, season, weapon, attractants and skills are chosen in the Quick Hunt Setting in the Main Menu.",
			"In this mode, you will advance through hunting seasons in locations around the country. Additionally, you'll earn skill points that can be used to increase your skills as a hunter. Varying these settings will create differing hunting experiences that may lead to finding and bagging bigger trophies.",
			"This mode is especially helpful for first-time hunters. Each selection screen is prefaced with an explanation of the possible advantages or disadvantages of the choices that follow.",
			"Use the LEFT / RIGHT d-pad to distribute available skill points between Tracking (the ability to find deer), Stealth (the ability to remain hidden from deer), Calling (the ability to use the deer call attractant), and Weapons (your ability to aim and hit a target).",
			"Gear consists of the attractants chosen, the weapon used to hunt and the binoculars used to identify deer. The gear menu can be viewed from the main game screen by pressing the 0 key. From the gear menu, select the gear to use based on the situation. Gear may also be selected by pressing the hotkey listed next to each item in the gear menu.",
			"Tracking consists of 3 steps - \n1. Locate areas of possible deer activity using the map\n2. Use attractants such as spray or deer calls to attract deer to your location\n3. Spot deer using binoculars to determine the species and distance of the target",
			"Press the Right Softkey or OK Key to aim your weapon. The movement of your sight due to breathing varies with your Weapons skill. When you are ready, press OK to fire your weapon. When Targeting is set to Exp., if the target is far away, you may have to take the wind and distance into account. Accuracy and range also vary with your choice of weapon.",
			"After each hunt, view the status of your hunt in the trophy room. Deer are scored according to their size and the difficulty of the weapon you used. A bonus is added if Targeting is set to Exp. You are allowed three deer per hunt, so choose your targets wisely to maximize your score." };
	public static final String[] tips = { "Different locales contain various species of deer.  Bonus points will be awarded for bagging larger more challenging deer.",
			"Deer activity and feeding habits vary greatly with the season - especially during the rut (mating season).",
			"Just as deer feeding and mating habits vary with the season, so does the effectiveness of the attractants commonly used by hunters.",
			"Your ability to track, attract, and shoot is related to the application of skill points.",
			"Firearms make hunting easier, but sometimes hunters prefer the challenge of bow hunting.  Bonus points will be added to your score based on your choice of weapon." };
	/**
	 * Six gear names, one more than the attractant names, because "Weapon" and "Binoculars" come
	 * before the four attractants.
	 */
	public static final String[] gearNames = { "Weapon", "Binoculars", "Scent", "Scent Blocker", "Deer Food", "Deer Call" };

	public static final String[] continueMenuItems = { "Continue Hunt", "New Hunt" };
	public static final String[] seasonMenuItems = { "Continue Hunt", "Quit Hunt", "Change Settings" };

	/**
	 * Index 0 is "No" and 1 is "Yes", so a 0/1 flag selects its label directly.
	 */
	public static final String[] yesNoLabels = { "No", "Yes" };

	public static final String memoryWarning = "High score requires 5k minimum of memory.";

	/**
	 * Shaped for SoundPlayer.loadSounds. Each id becomes a resource name such as "/5.mid", with
	 * ".wav" and ".mp3" tried in turn. soundLoops must be at least as long, because
	 * SoundPlayer.play reads loops[index] whenever it is called with loop 0.
	 */
	public static final int[] soundIds = { 1, 2, 3, 5, 6, 7, 8, 9, 10 };

	public static final int[] soundLoops = { 1, 1, 1, 1, 1, 1, 1, 1, 1 };

	/**
	 * Two prompt variants; each starts with "\n", so the text begins one line down.
	 */
	public static final String[] initialsPrompts = { "\nPress the OK button\non the D-pad to\nenter your initials.", "\nEnter your initials." };

}
