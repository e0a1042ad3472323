/*
 * Drives the menus and screen flow of a hunting game as a MIDlet and persists its high scores,
 * options and saved game in the record store "s.dat", using record 1 as a format marker, 2 for
 * high scores, 3 for options and 4 and 5 for game data. initialize builds the menu canvas and
 * store, and onInitResult later creates the game model and game canvas, so screens that touch game
 * or gameCanvas must not be shown before it succeeds. Every navigation goes through showScreen,
 * which turns a screen id into a menu, a dialog or the game canvas. User commands reach
 * commandAction, which picks the next screen from currentScreen and returnScreen and calls
 * showScreen again.
 */
package com.ixvovio.game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.AnimalSpecies;
import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.HudPanel;
import unnamed.HuntScreen;
import unnamed.MenuCanvas;
import unnamed.RecordStoreUtil;
import unnamed.ResourceLoader;
import unnamed.Scope;
import unnamed.SoundPlayer;

/**
 * The MIDlet is its own CommandListener for the menu canvas, the game canvas and the initials
 * TextBox, so every soft key of the game lands in commandAction.
 */
public final class GameMIDletDEER extends MIDlet implements CommandListener, Runnable
{
	/**
	 * Static and null until initialize; startApp uses the null value to tell the first start from
	 * a resume, and releaseResources clears it again.
	 */
	public static Display display;

	/**
	 * Static so that static code such as onSoundEvent can reach the loader and the sound player;
	 * soundManager is only created inside onInitResult.
	 */
	public static ResourceLoader resourceLoader;
	public static SoundPlayer soundManager;

	/**
	 * Built in initialize from the application properties; releaseResources calls update on it
	 * before dropping it.
	 */
	private AnimalSpecies saveStore;

	public MenuCanvas menuCanvas;

	public HuntScreen game;
	public GameScreen gameCanvas;

	public Font defaultFont;
	public Font titleFont;

	/**
	 * Negative ids are not drawable screens; commandAction ignores every command while
	 * currentScreen is INITIALIZING or UNINITIALIZED.
	 */
	public final int SCREEN_NULL = -1;
	public final int SCREEN_INITIALIZING = -3;
	public final int SCREEN_UNINITIALIZED = -4;

	public final int SCREEN_ENDHUNT = 0;
	public final int SCREEN_MAIN = 1;

	public final int SCREEN_SETTINGS = 4;
	public final int SCREEN_HELPTOPICS = 6;
	public final int SCREEN_SAVEMESSAGE1 = 7;
	public final int SCREEN_SAVEMESSAGE2 = 8;
	public final int SCREEN_ABOUT = 9;

	// setup
	public final int SCREEN_SETUP_MENU = 10;
	public final int SCREEN_WELCOME = 11;
	public final int SCREEN_TUTORIAL_WELCOME = 12;
	public final int SCREEN_HELP = 13;
	public final int SCREEN_TROPHY_ROOM = 14;
	/**
	 * LOCALE to WEAPONS must stay consecutive: commandAction computes SCREEN_LOCALE + pageIndex in
	 * the tutorial and uses currentScreen + 1 and currentScreen - 1 to step through the season
	 * setup, e.g. SKILLS 18 + 1 gives WEAPONS 19.
	 */
	public final int SCREEN_LOCALE = 15;
	public final int SCREEN_SEASON = 16;
	public final int SCREEN_GEAR = 17;
	public final int SCREEN_SKILLS = 18;
	public final int SCREEN_WEAPONS = 19;

	// setup tutorial
	public final int SCREEN_SETUP_TUTORIAL = 20;

	public final int SCREEN_SAVE_CONFIRM = 21;
	public final int SCREEN_QUICKGUIDE = 22;
	public final int SCREEN_LOADING = 24;
	public final int SCREEN_PAUSEMENU = 25;
	public final int SCREEN_TUTESCENARIO = 26;
	public final int SCREEN_WEAPONSELECT2 = 27;
	public final int SCREEN_STARTSEASON_MENU = 28;
	public final int SCREEN_ENTER_INITIALS = 29;
	public final int SCREEN_HIGHSCORE = 30;
	public final int SCREEN_SPLASH = 34;
	public final int SCREEN_MNAGER_FULL = 35;
	public final int SCREEN_UPGRADE_MENU = 36;
	public final int SCREEN_SEASON_MENU = 37;
	public final int SCREEN_REPLACE_SEASON = 38;
	public final int SCREEN_LOCALE_LOCKED = 39;
	public final int SCREEN_HELPONSCREEN = 44;
	public final int SCREEN_SOUNDOFF = 46;
	public final int SCREEN_CONFIRM_EXIT = 47;

	public int loadingStage = 0;

	public boolean loadingSkipped = false;

	/**
	 * Starting at UNINITIALIZED makes the first showScreen(SCREEN_MAIN) see that value as its
	 * return screen, which forces the menu canvas to be made current.
	 */
	public int currentScreen = SCREEN_UNINITIALIZED;

	/**
	 * Screen the Back command returns to; showScreen records the previous screen on every change
	 * of screen, and many cases then overwrite it with a fixed parent screen.
	 */
	private int returnScreen;

	// templates for commands/options of screens
	public final Command quitCommand = new Command("Quit", Command.CANCEL, 1);
	public final Command okCommand = new Command("Ok", Command.OK, 1);
	public final Command goCommand = new Command("Go", Command.OK, 1);
	public final Command pauseCommand = new Command("Pause", Command.BACK, 1000);
	public final Command backCommand = new Command("Back", Command.BACK, 1000);
	public final Command cancelCommand = new Command("Cancel", Command.CANCEL, 1000);
	/**
	 * Both adjust commands carry empty labels; they are distinguished only by reference and change
	 * settings, gear and skill points in place.
	 */
	public final Command decrementCommand = new Command("", Command.OK, 2000);
	public final Command incrementCommand = new Command("", Command.OK, 2000);
	public final Command yesCommand = new Command("Yes", Command.OK, 1);
	public final Command noCommand = new Command("No", Command.BACK, 2);

	/**
	 * shutdown polls this flag in a sleep loop until onInitResult clears it, and volatile makes
	 * the cleared value visible to that loop.
	 */
	private volatile boolean initPending = true;

	private TextBox initialsBox = null;
	/**
	 * Set when Season Hunt is chosen, from whether a saved game loads; decides whether Save Game
	 * asks before overwriting.
	 */
	private boolean hasSavedGame = false;

	private boolean seasonContinued;

	/**
	 * Text and heading for the SPLASH, MNAGER_FULL and HELPONSCREEN dialogs, set through
	 * showMessage or showMessageWithDetail before the screen is shown.
	 */
	public String messageText;
	public String messageDetail;

	/**
	 * Current page of the tutorial setup, used as an index into GameData.tips and
	 * GameData.setupMenuItems and kept between 0 and tips.length - 1.
	 */
	public int pageIndex = 0;

	/**
	 * Applies to the next HELPONSCREEN only; showScreen resets it to false at its end.
	 */
	public boolean showDetail = false;

	/**
	 * Set once Continue Hunt has advanced the hunt, so a second Continue goes straight to the
	 * scenario without advancing again; entering the hunt from the scenario clears it.
	 */
	public boolean huntResumed = false;

	/**
	 * Four persisted flags: index 0 is passed to setSoundEnabled, 1 to setVibrationEnabled, 2
	 * becomes game.showTips and 3 game.expertTargeting; they are stored as four booleans in record
	 * 3.
	 */
	public boolean[] options = new boolean[] {true, true, true, false};

	/**
	 * Copy of options taken when Settings is entered from the main menu; Back from Settings copies
	 * it back.
	 */
	public boolean[] savedOptions = new boolean[options.length];

	private String lastInitials;
	/**
	 * Five-entry table kept in descending score order with a parallel array of names, stored
	 * together with lastInitials in record 2.
	 */
	private String[] highScoreNames;
	private int[] highScores;

	// sound
	public static boolean soundDisabled;
	public static boolean soundPending;
	private static boolean initFlag;

	/**
	 * Only flags and fonts are set here; the display and all game objects wait for startApp.
	 */
	public GameMIDletDEER()
	{
		soundDisabled = false;
		soundPending = false;
		initFlag = false;
		defaultFont = Font.getDefaultFont();
		titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	}

	/**
	 * A null display means first start; on later calls after pauseApp, a paused game shows the
	 * pause menu unless an in-game overlay screen such as help, settings, quick guide or gear is
	 * current, and a game left on the game canvas is resumed directly.
	 */
	public void startApp()
	{
		if (display == null)
		{
			initialize();
		}
		else if (gameCanvas != null && gameCanvas.isPaused() && currentScreen != SCREEN_HELPONSCREEN && currentScreen != SCREEN_SETTINGS
				&& currentScreen != SCREEN_QUICKGUIDE && currentScreen != SCREEN_WEAPONSELECT2)
		{
			showScreen(SCREEN_PAUSEMENU);
		}
		else if (gameCanvas != null && (display.getCurrent() == gameCanvas) && currentScreen == SCREEN_LOADING)
		{
			gameCanvas.resumeIfPaused();
			display.setCurrent(gameCanvas);
		}
	}

	/**
	 * Sets up the display, the save store, the resource loader and the menu canvas, then validates
	 * the record store and loads the high scores; game and gameCanvas stay null here.
	 */
	public void initialize()
	{
		display = Display.getDisplay(this);

		String url = getAppProperty("JAD_SERVER");
		if (url == null)
		{
			// Missing JAD properties fall back to fixed defaults so the MIDlet still starts
			// without them.
			url = "live";
		}

		String devPart = getAppProperty("JAD_DEVICE_ID");
		int devId = -1;
		if (devPart == null)
		{
			devPart = "34";
		}
		// Integer.parseInt throws NumberFormatException for a non-numeric JAD_DEVICE_ID, which
		// propagates out of startApp.
		devId = Integer.parseInt(devPart);
		saveStore = new AnimalSpecies(0x1, (byte)0x0, (byte)0x7, (byte)0x1, 45, (byte)1, devId, "sioux", url);
		resourceLoader = new ResourceLoader(this, saveStore);

		// initialize menu canvas
		menuCanvas = new MenuCanvas(this, resourceLoader);

		// set initialization text on menu canvas
		resourceLoader.showForm("Initializing...", null, null);

		// initialize high score arrays
		highScoreNames = new String[5];
		// The arrays must exist before checkSaveFile, because an invalid store makes it fill and
		// save them with default entries.
		highScores = new int[5];
		checkSaveFile();
		// Runs after checkSaveFile, so a freshly reset store yields the default entries just
		// written.
		loadHighScores();

		resourceLoader.start();
	}

	/**
	 * Clearing the key bitmasks stops a key that was held when the app was paused from still
	 * counting as pressed after resume.
	 */
	public void pauseApp()
	{
		if (game != null)
		{
			game.keys = 0;
			game.pressedKeys = 0;
			game.lastKeys = 0;
			menuCanvas.markHidden();
			// In game state 8 or 2, or on the trophy room or sound-off screens, the game is left
			// as it is and not paused.
			if (game.state == 8 || game.state == 2 || currentScreen == SCREEN_TROPHY_ROOM || currentScreen == SCREEN_SOUNDOFF)
			{
				return;
			}
		}

		// Without a game this check is also skipped, since gameCanvas is only created together
		// with game.
		if (gameCanvas != null && !gameCanvas.stopped && gameCanvas.mode == GameScreen.MODE_GAME && currentScreen != SCREEN_HELP)
		{
			gameCanvas.pauseGame();
		}
	}

	public void destroyApp(boolean unconditional)
	{
		releaseResources();
		notifyDestroyed();
	}

	/**
	 * The save store is updated before it is dropped, and display is nulled so a later startApp
	 * would run initialize again.
	 */
	public void releaseResources()
	{
		menuCanvas.overlay = null;
		if (saveStore != null)
		{
			saveStore.update();
			saveStore = null;
		}

		if (gameCanvas != null)
		{
			gameCanvas.reset();
			gameCanvas = null;
		}

		display = null;
	}

	/**
	 * Maps a main menu label to the next screen and primes the game for it; an unknown label
	 * returns SCREEN_NULL.
	 */
	private int mainMenuTarget(String selectedItem)
	{
		// map return screen for main menu items
		int targetScreen = SCREEN_NULL;

		if (selectedItem.equals("Quick Hunt") || selectedItem.equals("Tutorial"))
		{
			if (selectedItem.equals("Tutorial"))
			{
				game.tutorialMode = true;
				targetScreen = SCREEN_TUTORIAL_WELCOME;
			}
			else
			{
				targetScreen = SCREEN_TUTESCENARIO;
				game.tutorialMode = false;
				game.openSeason = false;
				// The free season is loaded with openSeason false, but openSeason is set back to
				// true below for both Quick Hunt and Tutorial.
				game.loadSeason(game.freeSeason);
			}
			seasonContinued = false;
			game.totalScore = 0;
			game.openSeason = true;
		}
		else if (selectedItem.equals("Quick Hunt Setting"))
		{
			targetScreen = SCREEN_SETUP_MENU;
			game.backupState(false);
		}
		else if (selectedItem.equals("Season Hunt"))
		{
			// The saved game decides between the continue menu and the welcome screen.
			hasSavedGame = loadGame(false);
			if (hasSavedGame)
			{
				targetScreen = SCREEN_STARTSEASON_MENU;
			}
			else
			{
				targetScreen = SCREEN_WELCOME;
			}
			seasonContinued = false;
			game.totalScore = 0;
			game.openSeason = true;
			// initSkills runs while openSeason is true and the flag is cleared right after,
			// leaving the game in season mode with fresh skills.
			game.initSkills();
			game.openSeason = false;
			game.backupState(true);
			game.tutorialMode = false;
		}
		else if (selectedItem.equals("Settings"))
		{
			targetScreen = SCREEN_SETTINGS;
		}
		else if (selectedItem.equals("Help"))
		{
			targetScreen = SCREEN_HELP;
		}
		else if (selectedItem.equals("About"))
		{
			targetScreen = SCREEN_ABOUT;
		}
		else if (selectedItem.equals("Exit"))
		{
			targetScreen = SCREEN_CONFIRM_EXIT;
		}

		return targetScreen;
	}

	/**
	 * The second help item is matched against GameData.helpMenuItems[1] instead of a literal, so
	 * its label must come from that array.
	 */
	private int helpMenuTarget(String selectedItem)
	{
		int targetScreen = SCREEN_NULL;

		if (selectedItem.equals("About"))
		{
			targetScreen = SCREEN_ABOUT;
		}
		else if (selectedItem.equals(GameData.helpMenuItems[1]))
		{
			targetScreen = SCREEN_HIGHSCORE;
		}
		else if (selectedItem.equals("Trophy Room"))
		{
			targetScreen = SCREEN_TROPHY_ROOM;
		}
		else if (selectedItem.equals("How to Play"))
		{
			targetScreen = SCREEN_HELPTOPICS;
		}

		return targetScreen;
	}

	/**
	 * Shared by the quick hunt setup menu and the upgrade menu, so both must use the same item
	 * labels.
	 */
	private int setupMenuTarget(String selectedItem)
	{
		// map return screen for setup menu items
		int targetScreen = SCREEN_NULL;
		if (selectedItem.equals("Gear"))
		{
			targetScreen = SCREEN_GEAR;
		}
		else if (selectedItem.equals("Locale"))
		{
			targetScreen = SCREEN_LOCALE;
		}
		else if (selectedItem.equals("Season"))
		{
			targetScreen = SCREEN_SEASON;
		}
		else if (selectedItem.equals("Skills"))
		{
			targetScreen = SCREEN_SKILLS;
		}
		else if (selectedItem.equals("Weapons"))
		{
			targetScreen = SCREEN_WEAPONS;
		}

		return targetScreen;
	}

	public void showMessage(int screen, String message)
	{
		messageText = message;
		showScreen(screen);
	}

	/**
	 * append controls only the background of the next HELPONSCREEN: true draws the menu
	 * background, false draws the text over the game canvas.
	 */
	public void showMessageWithDetail(int screen, String message, boolean append, String detail)
	{
		messageText = message;
		showDetail = append;
		messageDetail = detail;
		showScreen(screen);
	}

	/**
	 * Each case either fills menuItems or dialogText to be drawn on the shared menu canvas, or
	 * sets disp to another displayable, or shows its own displayable and sets shortCircuit; the
	 * second half then applies the content and commands, and makes the displayable current only
	 * when needed.
	 */
	public void showScreen(int screenType)
	{
		int update = 0; // non-zero hides the menu canvas before it is shown
		boolean shortCircuit = false; // screen is shown by its own code
		Displayable disp = null; // displayable

		String[] menuItems = null;
		String dialogText = null;

		String menuSubTitle = null;
		String menuTitle = null;
		boolean clearHeading = false;
		boolean[] itemFlags = null;
		boolean[] unlockedFlags = null;
		int[] skillValues = null;
		int highlightIndex = -1;

		boolean showPauseCommand = false;
		boolean showGoCommand = false;

		boolean showQuitCommand = false;
		boolean showCancelCommand = false;

		boolean showOkCommand = false;
		boolean showBackCommand = true;

		menuCanvas.overlay = null;

		// Re-showing the same screen keeps the earlier return target; e.g. going from MAIN (1) to
		// SETTINGS (4) sets returnScreen to 1.
		if (screenType != currentScreen)
		{
			returnScreen = currentScreen;
		}

		// Leaving the game canvas means the menu canvas is not current, so update forces it to be
		// hidden, refreshed and made current.
		if (returnScreen == SCREEN_LOADING)
		{
			update = 1;
		}

		switch (screenType)
		{
		case SCREEN_INITIALIZING:
			dialogText = "Initializing...";
			break;
		case SCREEN_ENDHUNT:
			menuItems = GameData.yesNoLabels;
			// The same yes/no screen asks about quitting the game when entered from the main menu
			// and about quitting the hunt otherwise.
			if (returnScreen == SCREEN_MAIN)
			{
				menuSubTitle = "Quit Game ?";
			}
			else
			{
				menuSubTitle = "Quit Hunt ?";
			}
			showOkCommand = true;
			break;
		case SCREEN_MAIN:
			menuSubTitle = "DEER HUNTER";
			menuTitle = "By Brightfield";
			menuItems = GameData.mainMenuItems;
			showQuitCommand = false;
			showOkCommand = true;
			showBackCommand = false;
			// The main menu resets the game to open season, no tutorial and state 8.
			game.openSeason = true;
			game.tutorialMode = false;
			game.state = 8;

			// update is set only on the first show after start-up; afterwards the menu canvas is
			// assumed to be current already.
			if (returnScreen == SCREEN_UNINITIALIZED)
			{
				update = 1;
			}
			menuCanvas.setBackgroundId(52);
			break;

		case SCREEN_SETTINGS:
			// The snapshot is taken only when coming from the main menu, not when Settings is
			// reopened or entered from the pause menu.
			if (currentScreen == SCREEN_MAIN)
			{
				for (int i = 0; i < 4; i++)
				{
					savedOptions[i] = options[i];
				}
			}

			menuSubTitle = "Settings";
			menuItems = new String[4];

			for (int i = 0; i < 4; i++)
			{
				// Each label is picked from the on or off label array by the current flag, so
				// toggling a flag and re-showing changes its text.
				menuItems[i] = options[i] ? GameData.optionsOnLabels[i] : GameData.optionsOffLabels[i];
			}
			showOkCommand = true;
			showBackCommand = true;
			break;
		case SCREEN_HELPTOPICS:
			menuItems = GameData.helpTopics;
			menuSubTitle = "How to Play";
			returnScreen = SCREEN_HELP;
			showOkCommand = true;
			break;
		case SCREEN_SAVEMESSAGE1:
		{
			dialogText = "Your game was saved successfully";
			menuSubTitle = "Game Saved";
			showOkCommand = true;
			showBackCommand = false;
			break;
		}
		case SCREEN_SAVEMESSAGE2:
		{
			dialogText = "There was an error saving your game. You may continue, but your saved game will not be preserved when you exit the application. Please delete some files from your phone to free up memory.";
			menuSubTitle = "Save Error";
			showOkCommand = true;
			showBackCommand = false;
			break;
		}
		case SCREEN_ABOUT:
			dialogText = "Developed and published by Brightfield, Inc.\nDeer Hunter Version 1.0\nwww.brightfield.example\n\nTerms of Use: By accessing Brightfield's services, you accept and agree to the terms of service and agree to be bound by them. For complete information on legal notices and terms of service, go to our web site www.brightfield.example from your PC browser.\n\nCopyrights and Trademarks:  All games and other services provided by Brightfield are copyrighted materials owned by Brightfield unless noted otherwise, and may not be used outside of Brightfield services for any purpose.\n\nLiabilities: Brightfield and its licensors advise against use of its services during activities, such as automobile driving, where distractions may produce a significant risk of accident.  You acknowledge that use of Brightfield's services or games during such activities is at your sole risk and Brightfield and its licensors will not be responsible for any direct, incidental, consequential, special or punitive damages resulting from your failure to comply with this warning.   Brightfield and its licensors will not be liable for Service Provider Charges incurred while accessing our content.\n\nWarranties:  Brightfield's service is provided on an \"as is\" and \"as available\" basis. Brightfield expressly disclaims all warranties of any kind, whether expressed or implied, including any implied warranty of merchantability.\n\nCopyright 2004 Brightfield.\nDeer Hunter(R) (c) 2004 Redpine, Inc. Background technology (c) 2004 Brightfield, Inc. All rights reserved.";
			menuSubTitle = "About";
			returnScreen = SCREEN_HELP;
			showOkCommand = true;
			showBackCommand = false;
			break;

		case SCREEN_SETUP_MENU:
			menuSubTitle = "Quick Hunt Setting";
			menuItems = GameData.setupMenuItems;
			returnScreen = SCREEN_MAIN;
			showOkCommand = true;
			break;

		case SCREEN_WELCOME:
		case SCREEN_TUTORIAL_WELCOME:
			dialogText = "Welcome to Deer Hunter.  In the next few screens you will be asked to make several choices affecting the challenge of the hunt and the chance of bagging the big buck!";
			returnScreen = SCREEN_MAIN;
			showOkCommand = true;
			break;

		case SCREEN_HELP:
			if (returnScreen == SCREEN_TROPHY_ROOM)
			{
				update = 1;
			}
			menuSubTitle = "Help";
			menuItems = GameData.helpMenuItems;
			returnScreen = SCREEN_MAIN;
			showOkCommand = true;
			break;

		case SCREEN_TROPHY_ROOM:
			// The trophy room draws on the game canvas; clearing rightCommand and hiding Back
			// leaves OK as its only soft key.
			disp = gameCanvas;
			gameCanvas.mode = GameScreen.MODE_GAME;
			gameCanvas.rightCommand = null;
			returnScreen = SCREEN_HELP;
			game.openSeason = false;
			game.paused = false;
			showOkCommand = true;
			showBackCommand = false;
			break;

		case SCREEN_LOCALE: // change location
			menuSubTitle = "Locale";
			menuTitle = "(pick 1)";
			// Locale 1 unlocks at rank 1 and locale 2 at rank 2; entry 0 is not touched here.
			game.unlocked[1] = game.rank > 0;
			game.unlocked[2] = game.rank > 1;
			menuItems = GameData.locations;
			unlockedFlags = game.unlocked;
			highlightIndex = game.selectedLocation;
			returnScreen = SCREEN_SETUP_MENU;
			showOkCommand = true;
			break;

		case SCREEN_SEASON: // change season
			menuSubTitle = "Season";
			menuTitle = "(pick 1)";
			highlightIndex = game.selectedSeason;
			menuItems = GameData.seasons;
			returnScreen = SCREEN_SETUP_MENU;
			showOkCommand = true;
			break;

		case SCREEN_GEAR:
			menuItems = GameData.attractantNames;
			menuSubTitle = "Gear";
			menuTitle = "(pick 3)";
			itemFlags = game.selectedGear;
			showOkCommand = true;
			break;

		case SCREEN_SKILLS:
			menuSubTitle = "Skills";
			skillValues = game.skillPoints;
			menuItems = GameData.skillNames;
			showBackCommand = true;
			showOkCommand = true;
			break;

		case SCREEN_WEAPONS: // change weapon
			menuItems = GameData.weaponNames;
			menuSubTitle = "Weapons";
			menuTitle = "(pick 1)";
			// the first two weapon types are listed in swapped order
			if (game.weaponType == 0)
			{
				highlightIndex = 1;
			}
			else if (game.weaponType == 1)
			{
				highlightIndex = 0;
			}
			else
			{
				highlightIndex = game.weaponType;
			}

			showOkCommand = true;
			break;

		case SCREEN_SETUP_TUTORIAL:
			// Heading and tip come from parallel arrays indexed by pageIndex.
			menuSubTitle = GameData.setupMenuItems[pageIndex];
			dialogText = GameData.tips[pageIndex];
			showOkCommand = true;
			break;

		case SCREEN_SAVE_CONFIRM:
			dialogText = "Overwrite currently saved game?";
			menuSubTitle = "Save Game";
			showOkCommand = true;
			break;

		case SCREEN_QUICKGUIDE:
			dialogText = "D-Pad: Rotate / Aim Weapon\nOK: Enter Shooting mode / Shoot\nBack: Exit Shooting mode\n0: Gear Menu\n1: Weapon\n2: Binoculars\n3: 1st Attractant\n4: 2nd Attractant\n5: 3rd Attractant";
			menuSubTitle = "Quick Guide";
			showOkCommand = true;
			showBackCommand = false;
			break;

		case SCREEN_LOADING:
			if (gameCanvas == null)
			{
				stopGame();
			}
			else if (!gameCanvas.isPaused())
			{
				stopGame();
			}
			else
			{
				gameCanvas.resumeIfPaused();
			}
			disp = gameCanvas;
			// In game state 2 the game installs its own soft keys through setCommands instead of
			// OK and Back.
			if (game.state == 2)
			{
				showGoCommand = true;
				showPauseCommand = true;
				break;
			}
			showOkCommand = true;
			// State 13 shows only OK.
			if (game.state == 13)
			{
				showBackCommand = false;
			}
			break;

		case SCREEN_PAUSEMENU:
			// The pause menu moves the game to state 6; Back returns it to game.previousState.
			game.setState(6);

			// These labels are matched as text in commandAction, so any change must be made in
			// both places; open-season hunts get no Save Game item.
			if (game.openSeason)
			{
				menuItems = new String[3];
				menuItems[0] = "Return to game";
				menuItems[1] = "Quick Guide";
				menuItems[2] = "Exit to menu";
			}
			else
			{
				menuItems = new String[4];
				menuItems[0] = "Return to game";
				menuItems[1] = "Quick Guide";
				menuItems[2] = "Save Game";
				menuItems[3] = "Exit to menu";
			}

			menuSubTitle = "Game Paused";
			update = 1;
			menuCanvas.setBackgroundId(52);
			returnScreen = SCREEN_LOADING;

			showOkCommand = true;
			break;

		case SCREEN_TUTESCENARIO:
			dialogText = game.getIntroText();
			menuSubTitle = "Scenario";
			showOkCommand = true;
			break;

		case SCREEN_WEAPONSELECT2:
			game.setState(5);
			menuItems = game.getGearMenu();
			menuSubTitle = "Gear";
			showOkCommand = true;
			break;

		case SCREEN_STARTSEASON_MENU:
			menuItems = GameData.continueMenuItems;
			returnScreen = SCREEN_MAIN;
			showOkCommand = true;
			break;

		case SCREEN_ENTER_INITIALS:
			// The initials box accepts at most 3 characters and has only OK; it is shown directly,
			// so the menu canvas code below is skipped.
			initialsBox = new TextBox("Enter Initials:", null, 3, TextField.ANY);
			initialsBox.addCommand(okCommand);
			initialsBox.setCommandListener(this);
			display.setCurrent(initialsBox);
			shortCircuit = true;
			break;

		case SCREEN_HIGHSCORE:
			// showHighScores draws and shows the table itself.
			menuCanvas.reset();
			showHighScores(true);
			shortCircuit = true;
			break;

		case SCREEN_SPLASH:
			returnScreen = SCREEN_MAIN;
			dialogText = messageText;
			break;
		// Error screen used for failed initialization; its only soft key is Quit, which exits the
		// app.
		case SCREEN_MNAGER_FULL:
			dialogText = messageText;
			showBackCommand = false;
			update = 1;
			showQuitCommand = true;
			menuCanvas.scrollHint = 0;
			break;
		case SCREEN_UPGRADE_MENU:
			menuItems = GameData.upgradeMenuItems;
			returnScreen = SCREEN_SEASON_MENU;
			showOkCommand = true;
			break;
		case SCREEN_SEASON_MENU:
			menuItems = GameData.seasonMenuItems;
			showOkCommand = true;
			showBackCommand = false;
			break;
		case SCREEN_REPLACE_SEASON:
			dialogText = "There is a season hunt already in progress.  Do you want to replace it?";
			showOkCommand = true;
			break;
		case SCREEN_LOCALE_LOCKED:
			// The locked message depends on which location the hunt is at: 0 or any other.
			if (game.huntLocation == 0)
			{
				dialogText = "You must bag at least 3 deer in order to advance to upstate New York hunting grounds.";
			}
			else
			{
				dialogText = "You must bag at least 6 deer in order to advance to Idaho hunting grounds.";
			}
			showOkCommand = true;
			returnScreen = SCREEN_MAIN;
			break;
		case SCREEN_HELPONSCREEN:
			dialogText = messageText;
			menuSubTitle = messageDetail;
			showOkCommand = true;
			showBackCommand = false;

			// Coming from the game canvas needs the menu canvas to be made current again.
			if (returnScreen == SCREEN_LOADING)
			{
				update = 1;
			}
			if (showDetail)
			{
				menuCanvas.setBackgroundId(52);
			}
			else
			{
				// overlay makes the menu canvas draw the dialog over the game canvas; it was
				// cleared at the top of this method.
				menuCanvas.overlay = gameCanvas;
			}
			break;
		case SCREEN_CONFIRM_EXIT:
			dialogText = "Are you sure you want to exit?";
			showBackCommand = false;
			break;
		default:
			break;
		}

		if (!shortCircuit)
		{
			// No menu or dialog content means a displayable such as the game canvas is shown, and
			// only the soft keys are set on it.
			if (menuItems == null && dialogText == null)
			{
				if (disp != null)
				{
					if (screenType == SCREEN_LOADING && game.state == 2)
					{
						game.setCommands(true);
					}
					else if (showOkCommand || showBackCommand || showQuitCommand || showGoCommand)
					{
						if (showOkCommand)
						{
							gameCanvas.addCommand(okCommand);
							gameCanvas.leftCommand = okCommand;
						}
						if (showBackCommand)
						{
							gameCanvas.addCommand(backCommand);
							gameCanvas.rightCommand = backCommand;
						}
						if (showQuitCommand)
						{
							gameCanvas.addCommand(quitCommand);
						}
						if (showGoCommand)
						{
							gameCanvas.addCommand(goCommand);
							gameCanvas.leftCommand = goCommand;
						}
						if (showPauseCommand)
						{
							// Pause is added after Go, so when both are shown Pause becomes the
							// left soft key.
							gameCanvas.addCommand(pauseCommand);
							gameCanvas.leftCommand = pauseCommand;
						}
					}
				}
			}
			else
			{
				// A change of screen rebuilds the menu canvas with showMenu or showDialog;
				// re-showing the same screen only swaps the items or text, e.g. toggling a setting
				// refreshes the labels in place. HELPONSCREEN is always rebuilt because each topic
				// has its own heading.
				if (screenType != currentScreen || currentScreen == SCREEN_HELPONSCREEN)
				{
					if (update != 0)
					{
						menuCanvas.markHidden();
					}

					if (clearHeading)
					{
						menuSubTitle = null;
						menuTitle = null;
					}

					if (menuItems != null || dialogText != null)
					{
						if (menuItems != null)
						{
							menuCanvas.setItemFlags(itemFlags, skillValues, unlockedFlags, highlightIndex);
							menuCanvas.showMenu(menuSubTitle, menuTitle, menuItems, false);
							menuCanvas.repaint();
						}
						else
						{
							menuCanvas.showDialog(menuSubTitle, menuTitle, dialogText);
						}
					}
				}
				else
				{
					if (menuItems != null)
					{
						menuCanvas.setItemFlags(itemFlags, skillValues, unlockedFlags, highlightIndex);
						menuCanvas.updateItems(menuItems);
					}
					else
					{
						menuCanvas.showText(dialogText);
					}
				}

				Command backCmd = null;

				// The right soft key prefers Back, then Quit, then Cancel.
				if (showBackCommand)
				{
					backCmd = backCommand;
				}
				else if (showQuitCommand)
				{
					backCmd = quitCommand;
				}
				else if (showCancelCommand)
				{
					backCmd = cancelCommand;
				}

				if (screenType == SCREEN_CONFIRM_EXIT)
				{
					menuCanvas.setCommands(yesCommand, noCommand);
				}
				else
				{
					menuCanvas.setCommands(backCmd, (showOkCommand) ? okCommand : null);
				}

				disp = menuCanvas;
			}

			// The menu canvas is made current only when update is set; any other displayable is
			// always made current.
			if ((disp == menuCanvas && update != 0) || (disp != menuCanvas))
			{
				currentScreen = screenType;
				display.setCurrent(disp);
			}

			// Only Screen subclasses such as List or TextBox get the listener here; the canvases
			// set up their own commands above.
			if (disp instanceof Screen)
			{
				disp.setCommandListener(this);
			}
		}

		// currentScreen is updated even when a case showed its screen by itself.
		currentScreen = screenType;
		showDetail = false;
	}

	/**
	 * Reads the selected index and label from a List or the MenuCanvas, acts on OK, Go or Select
	 * for the current screen, then on Yes/No and the adjust commands, then on Pause, Back and
	 * Quit; an OK handler can rewrite c to backCommand to reuse the Back path. nextScreen starts
	 * as currentScreen, so unhandled commands re-show the same screen unless suppressUpdate is
	 * set; any exception is swallowed and leaves the display unchanged.
	 */
	public synchronized void commandAction(Command c, Displayable d)
	{
		if (currentScreen == SCREEN_INITIALIZING || currentScreen == SCREEN_UNINITIALIZED)
		{
			return;
		}

		try
		{
			int selectedItem = -1;
			boolean suppressUpdate = false;
			int nextScreen = currentScreen;
			if (d instanceof List)
			{
				selectedItem = ((List) d).getSelectedIndex();
			}
			else if (d instanceof MenuCanvas)
			{
				selectedItem = ((MenuCanvas) d).getSelectedIndex();
			}

			String menuText = null;

			if (d instanceof List)
			{
				menuText = ((List) d).getString(selectedItem);
			}
			else if (d instanceof MenuCanvas)
			{
				menuText = ((MenuCanvas) d).getSelectedItem();
			}

			if ((c == okCommand) || (c == goCommand) || (c == List.SELECT_COMMAND))
			{
				switch (currentScreen)
				{
				case SCREEN_ENDHUNT:
					// Row 0 of the yes/no menu is handled exactly like Back.
					if (selectedItem == 0)
					{
						c = backCommand;
						break;
					}
					if (returnScreen == SCREEN_MAIN)
					{
						destroyApp(true);
						suppressUpdate = true;
						break;
					}
					// Quitting from the pause menu resets the game canvas and returns to the main
					// menu; other callers get game.setMenuChoice(0) and draw their own next
					// screen.
					if (returnScreen == SCREEN_PAUSEMENU)
					{
						gameCanvas.reset();
						nextScreen = SCREEN_MAIN;
						break;
					}
					game.setMenuChoice(0);
					suppressUpdate = true;
					break;
				case SCREEN_MAIN:
				{
					// Sound is stopped before any main menu choice is followed.
					soundManager.stop();
					nextScreen = mainMenuTarget(menuText);
				}
				break;

				case SCREEN_SETTINGS:
				{
					if (returnScreen == SCREEN_PAUSEMENU)
					{
						nextScreen = returnScreen;
					}
					else
					{
						nextScreen = SCREEN_MAIN;
					}
					// Confirming settings applies the tips and targeting flags to the game and
					// stores all four options.
					game.showTips = options[2];
					game.expertTargeting = options[3];
					saveSettings();
				}
				break;
				case SCREEN_HELPTOPICS:
					// returnScreen is preset so OK on the topic text comes back to the topic list;
					// the method returns because showMessageWithDetail already showed the screen,
					// and helpTopicTexts must be parallel to helpTopics.
					returnScreen = SCREEN_HELPTOPICS;
					showMessageWithDetail(SCREEN_HELPONSCREEN, GameData.helpTopicTexts[selectedItem], true, menuText);
					return;
				case SCREEN_SAVEMESSAGE1:
				case SCREEN_SAVEMESSAGE2:
					nextScreen = SCREEN_PAUSEMENU;
					break;
				case SCREEN_ABOUT:
					nextScreen = SCREEN_MAIN;
					break;
				case SCREEN_SETUP_MENU:
				case SCREEN_UPGRADE_MENU:
					nextScreen = setupMenuTarget(menuText);
					break;
				case SCREEN_WELCOME:
					nextScreen = SCREEN_GEAR;
					break;
				case SCREEN_TUTORIAL_WELCOME:
					if (game.tutorialMode)
					{
						nextScreen = SCREEN_SETUP_TUTORIAL;
						pageIndex = 0;
					}
					else
					{
						nextScreen = SCREEN_WELCOME;
					}
					break;
				case SCREEN_HELP:
					nextScreen = helpMenuTarget(menuText);
					break;
				case SCREEN_TROPHY_ROOM:
					nextScreen = SCREEN_HELP;
					break;
				case SCREEN_LOCALE:
				case SCREEN_SEASON:
				case SCREEN_GEAR:
				case SCREEN_SKILLS:
				case SCREEN_WEAPONS:
				{
					// Applies the reverse of the row swap in showScreen: row 0 stores weapon type
					// 1 and row 1 stores type 0.
					if (currentScreen == SCREEN_WEAPONS)
					{
						// menu order of the first two weapons is swapped
						if (selectedItem == 0)
						{
							selectedItem = 1;
						}
						else if (selectedItem == 1)
						{
							selectedItem = 0;
						}
						game.weaponType = selectedItem;
					}
					else if (currentScreen == SCREEN_LOCALE && game.unlocked[selectedItem])
					{
						game.selectedLocation = selectedItem;
					}
					else if (currentScreen == SCREEN_SEASON)
					{
						game.selectedSeason = selectedItem;
					}

					// Each pick stores the records and then calls restoreState on the game.
					game.saveRecords(false);
					game.restoreState();

					if (returnScreen == SCREEN_UPGRADE_MENU && currentScreen == SCREEN_WEAPONS)
					{
						game.applyItem("Weapon", false);
					}

					if (game.tutorialMode)
					{
						if (currentScreen == SCREEN_LOCALE && !game.unlocked[selectedItem])
						{
							suppressUpdate = true;
							break;
						}
						// Each tutorial pick moves to the next tip page; when pageIndex is
						// tips.length - 1 the next pick opens the scenario.
						if (pageIndex < GameData.tips.length - 1)
						{
							pageIndex++;
							nextScreen = SCREEN_SETUP_TUTORIAL;
						}
						else
						{
							nextScreen = SCREEN_TUTESCENARIO;
						}
					}
					else if (!game.openSeason)
					{
						// Season setup runs Gear, Skills, Weapons and then the scenario by
						// stepping the screen id, except that picks made from the upgrade menu go
						// back to it.
						if (returnScreen == SCREEN_UPGRADE_MENU)
						{
							nextScreen = returnScreen;
						}
						else if (currentScreen == SCREEN_WEAPONS)
						{
							nextScreen = SCREEN_TUTESCENARIO;
						}
						else
						{
							nextScreen = currentScreen + 1;
						}
					}
					else if (currentScreen == SCREEN_LOCALE)
					{
						// In quick hunt a locked locale keeps the list on screen.
						if (!game.unlocked[selectedItem])
						{
							suppressUpdate = true;
							break;
						}
						nextScreen = SCREEN_SETUP_MENU;
					}
					else
					{
						nextScreen = SCREEN_SETUP_MENU;
					}
					suppressUpdate = false;
				}
				break;
				case SCREEN_SETUP_TUTORIAL:
					// The tutorial page maps onto the setup screens in order, e.g. pageIndex 2
					// opens 15 + 2 = 17, GEAR.
					nextScreen = SCREEN_LOCALE + pageIndex;
					break;
				case SCREEN_SAVE_CONFIRM:
					if (saveGame())
					{
						nextScreen = SCREEN_SAVEMESSAGE1;
					}
					else
					{
						nextScreen = SCREEN_SAVEMESSAGE2;
					}
					break;
				case SCREEN_QUICKGUIDE:
					if (returnScreen != SCREEN_PAUSEMENU && returnScreen != SCREEN_HELP)
					{
						nextScreen = SCREEN_LOADING;
					}
					else
					{
						nextScreen = returnScreen;
					}
					break;
				case SCREEN_LOADING:
					nextScreen = SCREEN_NULL;
					// While loading, OK is ignored; otherwise the game decides, and SCREEN_NULL
					// (-1) means stay on the game canvas.
					if (!game.loading)
					{
						nextScreen = game.handleSoftKey(-1);
					}

					if (nextScreen == SCREEN_NULL)
					{
						suppressUpdate = true;
					}
					break;
				case SCREEN_PAUSEMENU:
					if (menuText.equals("Return to game"))
					{
						c = backCommand;
					}
					else if (menuText.equals("Exit to menu"))
					{
						nextScreen = SCREEN_ENDHUNT;
					}
					else if (menuText.equals("Quick Guide"))
					{
						nextScreen = SCREEN_QUICKGUIDE;
					}
					else if (menuText.equals("Save Game"))
					{
						// An existing save asks for confirmation first; otherwise the save is
						// written at once and its result picks the message.
						if (hasSavedGame)
						{
							nextScreen = SCREEN_SAVE_CONFIRM;
						}
						else
						{
							if (saveGame())
							{
								nextScreen = SCREEN_SAVEMESSAGE1;
							}
							else
							{
								nextScreen = SCREEN_SAVEMESSAGE2;
							}
						}
					}
					break;
				case SCREEN_TUTESCENARIO:
					// entry to shooting mode
					if (game.openSeason || !loadGame(false))
					{
						game.scene.setupScene(-1);
						game.getActivePlayer().reset();
					}
					nextScreen = SCREEN_LOADING;
					huntResumed = false;
					break;
				case SCREEN_WEAPONSELECT2:
					game.applyItem(menuText, true);
					nextScreen = SCREEN_LOADING;
					break;
				case SCREEN_STARTSEASON_MENU:
				{
					// Row 0 continues the stored season: it loads with create set, moves the free
					// location to the saved hunt location and advances the hunt; any other row
					// asks before replacing the season.
					if (selectedItem == 0)
					{
						nextScreen = SCREEN_TUTESCENARIO;
						seasonContinued = true;
						loadGame(true);
						game.freeLocation = game.huntLocation;
						game.advanceHunt();
						game.backupState(false);
					}
					else
					{
						seasonContinued = false;
						nextScreen = SCREEN_REPLACE_SEASON;
					}
				}
				break;
				case SCREEN_ENTER_INITIALS:
					String initials = initialsBox.getString();

					// If the table cannot be saved, the memory warning is shown instead, and
					// suppressUpdate stops showScreen from running a second time.
					if (addHighScore(initials, game.totalScore))
					{
						nextScreen = SCREEN_HIGHSCORE;
					}
					else
					{
						suppressUpdate = true; // show the memory warning message instead of the initials box again
						showMessage(SCREEN_SPLASH, GameData.memoryWarning);
					}
					initialsBox = null;
					break;

				case SCREEN_HIGHSCORE:
					if (returnScreen == SCREEN_HELP)
					{
						nextScreen = returnScreen;
					}
					else
					{
						nextScreen = SCREEN_MAIN;
					}
					break;
				case SCREEN_SEASON_MENU:
					if (menuText.equals("Continue Hunt"))
					{
						// The hunt is advanced only once per resume; if advanceHunt fails the
						// locked message is shown, and the game is saved either way.
						if (huntResumed)
						{
							nextScreen = SCREEN_TUTESCENARIO;
						}
						else if (game.advanceHunt())
						{
							huntResumed = true;
							saveGame();
							nextScreen = SCREEN_TUTESCENARIO;
						}
						else
						{
							saveGame();
							nextScreen = SCREEN_LOCALE_LOCKED;
						}
						game.setState(1);
					}
					else if (menuText.equals("Quit Hunt"))
					{
						nextScreen = SCREEN_ENDHUNT;
						saveGame();
					}
					else if (menuText.equals("Change Settings"))
					{
						nextScreen = SCREEN_UPGRADE_MENU;
					}
					break;
				case SCREEN_REPLACE_SEASON:
				{
					// openSeason is set to true only for initSkills and restored right after, and
					// experience is cleared before the season is wiped.
					boolean openSeason = game.openSeason;
					game.experience = 0;
					game.saveRecords(false);
					game.clearSeason();
					game.openSeason = true;
					game.initSkills();
					game.openSeason = openSeason;
					game.backupState(true);
					nextScreen = SCREEN_WELCOME;
				}
				break;
				case SCREEN_LOCALE_LOCKED:
					// After the locked message the hunt still goes on to the scenario.
					nextScreen = SCREEN_TUTESCENARIO;
					break;
				case SCREEN_HELPONSCREEN:
					if (returnScreen == SCREEN_HELPTOPICS)
					{
						nextScreen = returnScreen;
					}
					else
					{
						nextScreen = game.handleSoftKey(-1);
						if (nextScreen == SCREEN_NULL)
						{
							suppressUpdate = true;
						}
					}
					break;
				default:
					suppressUpdate = true;
					break;
				}
			}
			else if (c == yesCommand)
			{
				destroyApp(true);
				suppressUpdate = true;
			}
			else if (c == noCommand)
			{
				nextScreen = SCREEN_MAIN;
			}
			else if (c == decrementCommand || c == incrementCommand)
			{
				// Adjust commands redraw nothing by default; only the Settings branch asks for a
				// re-show.
				suppressUpdate = true;
				switch (currentScreen)
				{
				case SCREEN_GEAR:
					// Gear can always be dropped, but is added only while canSelectMoreGear allows
					// it.
					if (!game.canSelectMoreGear() && !game.selectedGear[selectedItem])
					{
						break;
					}

					game.selectedGear[selectedItem] = !game.selectedGear[selectedItem];
					break;
				}
				if (c == decrementCommand)
				{
					switch (currentScreen)
					{
					case SCREEN_SETTINGS:
						// The direction is ignored; toggleOption flips the flag either way.
						toggleOption(selectedItem, -1);
						suppressUpdate = false;
						break;
					case SCREEN_SKILLS:
						// skillPoints[0] is the pool of free points: e.g. with 3 points in skill 2
						// and 1 in the pool, increment gives 4 and 0, and a further increment does
						// nothing.
						if (game.skillPoints[selectedItem] > 0)
						{
							game.skillPoints[selectedItem]--;
							game.skillPoints[0]++;
						}
						break;
					}
				}
				else if (c == incrementCommand)
				{
					switch (currentScreen)
					{
					case SCREEN_SETTINGS:
						toggleOption(selectedItem, 1);
						suppressUpdate = false;
						break;
					case SCREEN_SKILLS:
						if (game.skillPoints[0] > 0)
						{
							game.skillPoints[selectedItem]++;
							game.skillPoints[0]--;
						}
						break;
					}
				}
			}

			if (c == pauseCommand)
			{
				// Pause is ignored while the game is still loading.
				if (!game.loading)
				{
					gameCanvas.pauseGame();
					nextScreen = SCREEN_PAUSEMENU;
				}
				else
				{
					suppressUpdate = true;
				}
			}
			else if (c == backCommand)
			{
				switch (currentScreen)
				{
				case SCREEN_LOCALE:
				case SCREEN_SEASON:
				case SCREEN_GEAR:
				case SCREEN_SKILLS:
				case SCREEN_WEAPONS:
				{
					// restore the values from the active player
					HudPanel player = game.getActivePlayer();
					int i;
					switch (currentScreen)
					{
					case SCREEN_LOCALE:
						game.selectedLocation = game.huntLocation;
						break;
					case SCREEN_SEASON:
						game.selectedSeason = game.getSeason();
						break;
					case SCREEN_GEAR:
						for (i = 0; i < 4; i++)
						{
							game.selectedGear[i] = player.gear[i];
						}
						break;
					case SCREEN_SKILLS:
						// stats are stored scaled by 2000 per skill point
						for (i = 0; i < 5; i++)
						{
							game.skillPoints[i] = player.stats[i] / 2000;
						}
						break;
					case SCREEN_WEAPONS:
						game.weaponType = player.weapon.weaponType;
						break;
					}
					if (game.tutorialMode)
					{
						returnScreen = SCREEN_SETUP_TUTORIAL;
					}
					else if (!game.openSeason)
					{
						// In the season flow Back steps to the previous setup screen, and Gear
						// goes back to the welcome screen; when the upgrade menu opened the
						// screen, returnScreen already points to it.
						if (returnScreen != SCREEN_UPGRADE_MENU)
						{
							if (currentScreen == SCREEN_GEAR)
							{
								returnScreen = SCREEN_WELCOME;
							}
							else
							{
								returnScreen = currentScreen - 1;
							}
						}
					}
					else
					{
						returnScreen = SCREEN_SETUP_MENU;
					}

					suppressUpdate = false;
				}
				break;
				case SCREEN_SETUP_TUTORIAL:
					// Tutorial Back steps to the setup screen of the previous page, e.g. page 1
					// goes to page 0 and shows LOCALE; page 0 goes back to the tutorial welcome.
					if (pageIndex > 0)
					{
						pageIndex--;
						returnScreen = SCREEN_LOCALE + pageIndex;
					}
					else
					{
						returnScreen = SCREEN_TUTORIAL_WELCOME;
					}
					break;
				case SCREEN_LOADING:
					if (game.loading)
					{
						suppressUpdate = true;
						break;
					}
					Scope scope = game.getActivePlayer().weapon;
					suppressUpdate = false;
					// In state 3, Back first closes a visible scope and otherwise cleans up the
					// deer field and goes to state 2; in state 4 it closes the scope and goes to
					// state 3. Both stay on the game canvas, while other states fall through to
					// returnScreen.
					switch (game.state)
					{
					case 3:
						returnScreen = SCREEN_LOADING;
						if (scope.isVisible())
						{
							scope.hide();
						}
						else
						{
							game.deerField.cleanup();
							game.setState(2);
						}
						suppressUpdate = true;
						break;
					case 4:
						returnScreen = SCREEN_LOADING;
						if (scope.isVisible())
						{
							scope.hide();
						}
						game.setState(3);
						suppressUpdate = true;
						break;
					}
					break;
				case SCREEN_PAUSEMENU:
				case SCREEN_WEAPONSELECT2:
					game.setState(game.previousState);
					break;
				}
				nextScreen = returnScreen;
				// Leaving Settings with Back copies the snapshot back, and the two toggle calls
				// store it and reapply sound and vibration.
				if (currentScreen == SCREEN_SETTINGS)
				{
					for (int i = 0; i < 4; i++)
					{
						options[i] = savedOptions[i];
					}
					toggleMusic(false);
					toggleVibration(false);
				}
			}
			else if (c == quitCommand)
			{
				// On the initialization error screen Quit ends the app; elsewhere it asks to end
				// the hunt.
				if (currentScreen == SCREEN_MNAGER_FULL)
				{
					suppressUpdate = true;
					destroyApp(true);
				}
				else
				{
					nextScreen = SCREEN_ENDHUNT;
				}
			}
			else if (c == cancelCommand)
			{
			}

			if (!suppressUpdate)
			{
				showScreen(nextScreen);
			}
		}
		catch (Exception ignore)
		{
		}
	}

	/**
	 * Errors from startGame are ignored, and the canvas is put in game mode in any case.
	 */
	public void stopGame()
	{
		try
		{
			gameCanvas.startGame();
		}
		catch (Exception ignore)
		{
		}
		gameCanvas.mode = GameScreen.MODE_GAME;
	}

	/**
	 * Builds one text block of name, score and a separator line per entry and shows it as a dialog
	 * with only OK; this class calls it only with true.
	 */
	private void showHighScores(boolean repaint)
	{
		String title = null;
		String subTitle = null;
		String[] names = null;
		int[] scores = null;
		if (repaint)
		{
			title = "High Scores";
			names = highScoreNames;
			scores = highScores;
		}

		int i;

		String items = "";

		for (i = 0; i < 5; i++)
		{
			items += names[i] + "\n";
			items += scores[i];
			items += "\n----------\n";
		}

		menuCanvas.showDialog(title, subTitle, items);
		menuCanvas.setCommands(null, okCommand);
		menuCanvas.setBackgroundId(52);
		// Coming from the game canvas or the initials box, the menu canvas is not current and has
		// to be set.
		if (returnScreen == SCREEN_LOADING || returnScreen == SCREEN_ENTER_INITIALS)
		{
			menuCanvas.markHidden();
			display.setCurrent(menuCanvas);
		}
	}

	/**
	 * With toggle true only the sound flag flips and nothing is stored; with false the current
	 * options are stored; both apply the flag to the sound player.
	 */
	public void toggleMusic(boolean toggle)
	{
		if (toggle)
		{
			options[0] = !options[0];
		}
		else
		{
			saveSettings();
		}

		GameMIDletDEER.soundManager.setSoundEnabled(options[0]);
	}

	public void toggleVibration(boolean toggle)
	{
		if (toggle)
		{
			options[1] = !options[1];
		}
		else
		{
			saveSettings();
		}

		GameMIDletDEER.soundManager.setVibrationEnabled(options[1]);
	}

	/**
	 * The store counts as valid when record 1 holds exactly four bytes that are all 1; otherwise
	 * it is deleted and rebuilt with default high scores (record 2), options (record 3) and 1024
	 * zero bytes in records 4 and 5, and the marker is written last. Even a valid store fails the
	 * check when less than 5 * 1024 bytes remain.
	 */
	private boolean checkSaveFile()
	{
		byte[] status = RecordStoreUtil.loadRecord("s.dat", 1);
		boolean valid = false;

		if (status == null || status.length != 4 || status[0] != 1 || status[1] != 1
				|| status[2] != 1 || status[3] != 1)
		{
			// delete record store
			RecordStoreUtil.deleteStore("s.dat");

			// initialize high scores to zero
			for (int i = 0; i < 5; i++)
			{
				highScoreNames[i] = new String("XXX");
				highScores[i] = 0;
			}
			lastInitials = "";

			// save high scores and options
			if (!saveHighScores())
			{
				return false;
			}
			else if (!saveSettings())
			{
				return false;
			}

			// initialize the saved game data
			byte[] savedGameData = new byte[1024];

			if (savedGameData == null || !RecordStoreUtil.saveRecord("s.dat", 4, savedGameData))
			{
				// buffer creation or record save failed
				return false;
			}

			if (RecordStoreUtil.saveRecord("s.dat", 5, savedGameData))
			{
				valid = true;
			}

			savedGameData = null;
			status = new byte[4];

			status[3] = 1;
			status[2] = 1;
			status[1] = 1;
			status[0] = 1;

			if (RecordStoreUtil.saveRecord("s.dat", 1, status))
			{
				valid = true;
			}
		}
		else
		{
			valid = true;
		}

		if (valid)
		{
			int storeSize = RecordStoreUtil.availableSpace("s.dat");
			if (storeSize < 5 * 1024)
			{
				valid = false;
			}
		}

		return valid;
	}

	// -------------------------------------------------------------------
	// private method that loads high scores from the record store
	private void loadHighScores()
	{
		try
		{
			DataInputStream input = RecordStoreUtil.openStream("s.dat", 2);

			for (int i = 0; i < 5; i++)
			{
				highScoreNames[i] = new String(input.readUTF());
				highScores[i] = input.readInt();
			}

			lastInitials = input.readUTF();

			input.close();
		}
		catch (Exception ignore)
		{
			// doesn't warrant a message
		}
	}

	// -------------------------------------------------------------------
	// public method that determines if 'score' is a new high score
	public boolean isHighScore(int score)
	{
		// return true if high score
		if (score > highScores[4])
		{
			return true;
		}

		return false;
	}

	// -------------------------------------------------------------------
	// private method that adds a new high score into the list
	private boolean addHighScore(String name, int score)
	{
		// find out where score goes
		int breakPoint = 0;
		while (breakPoint < 5 && score <= highScores[breakPoint])
		{
			breakPoint++;
		}

		// shift everything down one...for high score entry
		// NOTE: if breakpoint is 5, lowest score is dropped, no exception will occur
		for (int i = 4; i > breakPoint; i--)
		{
			highScoreNames[i] = highScoreNames[i - 1];
			highScores[i] = highScores[i - 1];
		}

		// add in new score
		highScoreNames[breakPoint] = lastInitials = name;
		highScores[breakPoint] = score;

		// send success
		return saveHighScores();
	}

	// -------------------------------------------------------------------
	// private helper that saves high scores to the record store
	private boolean saveHighScores()
	{
		boolean success = false;
		try
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream();

			DataOutputStream output = new DataOutputStream(stream);

			// write name and score of each entry
			for (int i = 0; i < 5; i++)
			{
				output.writeUTF(highScoreNames[i]);
				output.writeInt(highScores[i]);
			}

			output.writeUTF(lastInitials);

			// write to record store
			return RecordStoreUtil.replaceRecord("s.dat", 2, stream.toByteArray());
		}
		catch (Exception exception)
		{
			return success;
		}
	}

	// -------------------------------------------------------------------
	// public method that saves preferences to the record store
	public boolean saveSettings()
	{
		// save option flags
		boolean success = false;
		try
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(stream);

			for (int i = 0; i < options.length; i++)
			{
				output.writeBoolean(options[i]);
			}

			return RecordStoreUtil.saveRecord("s.dat", 3, stream.toByteArray());
		}
		catch (Exception exception)
		{
			// failed to build buffer
			return success;
		}
	}

	// -------------------------------------------------------------------
	// private method that loads preferences from the record store
	private void loadSettings()
	{
		try
		{
			DataInputStream input = RecordStoreUtil.openStream("s.dat", 3);

			if (input != null)
			{
				for (int i = 0; i < options.length; i++)
				{
					options[i] = input.readBoolean();
				}
				input.close();
			}

			game.setFlags(options[2], options[3]);
		}
		catch (Exception exception)
		{
		}
	}

	/**
	 * Passes the record 4 stream and the create flag to the game, which reports whether a saved
	 * state was loaded.
	 */
	private boolean loadGame(boolean create)
	{
		return game.loadState(RecordStoreUtil.openStream("s.dat", 4), create);
	}

	/**
	 * Stores the serialized game in record 4 and returns whether the store accepted it.
	 */
	public boolean saveGame()
	{
		return RecordStoreUtil.replaceRecord("s.dat", 4, game.serializeState(false));
	}

	public void run()
	{
	}

	/**
	 * dir is ignored and any valid index just flips its flag; indexes 0 and 1 also reapply sound
	 * or vibration, and an index past the end flips nothing but still stores the options.
	 */
	private void toggleOption(int select, int dir)
	{
		if (select < options.length)
		{
			options[select] = !options[select];
		}
		if (select == 0)
		{
			toggleMusic(false);
		}
		if (select == 1)
		{
			toggleVibration(false);
		}
		saveSettings();
	}

	/**
	 * Result 0 finishes start-up: it creates the game and a game canvas sized from the menu
	 * canvas, loads records and options (which needs game), sets up sound from the options, shows
	 * the loading screen and clears initPending. Any other result shows the error screen: results
	 * 1, 3 and 4 with empty text, 2 with a network message and the rest with a generic one.
	 */
	public void onInitResult(final int result, final String description)
	{
		if (result == 0)
		{
			resourceLoader.releaseResource(1, 1);
			resourceLoader.loadResource(1, 2);

			game = new HuntScreen(this);
			gameCanvas = new GameScreen(game, this, menuCanvas.width, menuCanvas.barY);
			game.computeLayout();
			game.loadRecords();
			loadSettings();
			soundManager = new SoundPlayer(this, resourceLoader);
			soundManager.loadSounds(GameData.soundIds, GameData.soundLoops);
			soundManager.setSoundEnabled(options[0]);
			soundManager.setVibrationEnabled(options[1]);

			gameCanvas.loadingImage = resourceLoader.getImage(53);
			gameCanvas.showLoadingScreen(0, 4000);
			initPending = false;
		}
		else
		{
			String errorMessage;

			switch (result)
			{
			case 1:
			case 3:
			case 4:
				errorMessage = "";
				break;
			case 2:
				errorMessage = "Network access error. Please check the network settings or try again.";
				break;
			default:
				errorMessage = "Initialization Error";
				break;
			}

			showMessage(SCREEN_MNAGER_FULL, errorMessage);
		}
	}

	/**
	 * Only event 0 is handled; a pending reload runs before the sound is played, and nothing plays
	 * while sound is disabled or the player does not exist yet.
	 */
	public static void onSoundEvent(int event, int sound)
	{
		switch (event)
		{
		case 0:
			if (soundPending)
			{
				soundPending = false;
				GameMIDletDEER.soundManager.reload();
			}
			if (soundManager != null && !soundDisabled)
			{
				soundManager.play(event, sound);
			}
			break;
		}
	}

	/**
	 * Frees the loading resources, waits in 100 ms steps until onInitResult has cleared
	 * initPending, then opens the main menu and asks the runtime for garbage collection.
	 */
	public void shutdown()
	{
		resourceLoader.releaseResource(1, 2);
		resourceLoader.releaseResource(1, 53);
		// wait until initialization has finished
		while (initPending)
		{
			try
			{
				Thread.sleep(100);
			}
			catch (Exception ignore)
			{
			}
		}
		menuCanvas.markHidden();
		showScreen(SCREEN_MAIN);
		Runtime r = Runtime.getRuntime();
		r.gc();
	}
}
