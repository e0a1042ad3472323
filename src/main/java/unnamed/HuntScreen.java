/*
 * Runs one screen of a deer-hunting game on MIDP. It is a state machine that tick() steps: input
 * goes through update() and handleKeys(), and drawing goes through paint() to the tracking scene,
 * the deer field, the scope view or the trophy room. setState() only records the new state and
 * raises loading, and the next tick() runs enterState() once to set that state up before any
 * update. The static layout fields are filled by computeLayout() from the canvas size and are read
 * by the drawing helpers. Progress goes to two record-store slots: per-hunt state through
 * serializeState()/loadState() and career records through saveRecords()/loadRecords(), while a
 * small queue of tips scrolls through the message bar.
 */
package unnamed;

import com.ixvovio.game.GameMIDletDEER;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HuntScreen
{
    /**
     * Scratch stream pair that serializeState and saveRecords both replace on every call, so its
     * contents are only meaningful until the next of those calls.
     */
    private DataOutputStream outStream;
    private ByteArrayOutputStream byteBuffer;
    // Quarter-wave sine table for 0..89 degrees, read as unsigned bytes (256 = 1.0)
    public static final byte[] sineTable = {
        0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44,
        48, 53, 57, 61, 66, 70, 74, 79, 83, 87,
        91, 95, 100, 104, 108, 112, 116, 120, 124, -128, -125,
        -121, -117, -113, -110, -106, -102, -99, -95, -92, -89,
        -85, -82, -79, -75, -72, -69, -66, -63, -60,
        -58, -55, -52, -49, -47, -44, -42, -39, -37,
        -35, -33, -30, -28, -26, -24, -23, -21, -19,
        -18, -16, -14, -13, -12, -10, -9, -8, -7, -6,
        -5, -4, -4, -3, -2, -2, -1, -1, -1, -1,
        -1
    };

    public Object lock = new Object();

    /**
     * Maps mode numbers that start at 1 onto consecutive resource ids, so mode 1 gives 40 and mode
     * 4 gives 43.
     */
    public static final int modeIconId(int mode) {
        return 40 + mode - 1;
    }

    /**
     * Degrees of panorama shown across the screen; state 4 narrows it to 45, the same span
     * drawDeer uses when it projects deer in that state.
     */
    public int fieldOfView() {
        return state == 4 ? 45 : 90;
    }

    /**
     * Y where the 19-pixel message bar starts. In states 3 and 4 it is raised by 38 pixels plus
     * the 4-pixel margin, so a 208-pixel screen gives 166; in other states it gives 189, with the
     * bar on the bottom row.
     */
    public int huntAreaBottom() {
        int margin = 4;

        return state == 3 || state == 4 ? screenHeight - 38 - margin : screenHeight - 19;
    }

    public int bottomLimit() {
        return huntAreaBottom();
    }

    /**
     * Height left for the scene when the message bar covers its bottom; drawHunt uses it as the
     * lower edge of the black frame around the sight.
     */
    public int visibleHeight() {
        return huntAreaHeight - (messageShown ? 19 : 0);
    }

    /**
     * Bag limit: checkHuntOver and handleKeys end the hunt when the active player's bagged count
     * reaches it.
     */
    public int maxKills() {
        return openSeason ? 10 : 3;
    }

    /**
     * Turns a step count into degrees in 45-degree steps, so 2 gives 90 and 7 gives 315.
     */
    public static int directionToDegrees(int direction) {
        return direction * 45;
    }

    /**
     * Shot count that advanceHunt refills shotsLeft to when a new hunt starts.
     */
    public int maxShots() {
        return openSeason ? 10 : 5;
    }

    /**
     * frameDelta is read by tick, which clamps it to 100..250 ms before using it as the step
     * length.
     */
    public long frameStartTime;
    public long frameDelta;
    public long frameEndTime;
    public int frameCount;

    /**
     * setState updates previousState only on a real change, and enterState and applyItem choose
     * their set-up path from it.
     */
    public int previousState;
    public int state;
    /**
     * Raised by setState and cleared by the next tick after enterState has run; while it is
     * raised, paint shows only the loading text.
     */
    public boolean loading;
    /**
     * In the trophy room this is false on the first draw after the results alert, meaning this
     * hunt's kills are not yet merged into the records; drawTrophyRoom sets it once they are.
     */
    public boolean paused = false;

    /**
     * timer gains each clamped frame step in update and is compared with the weapon's last shot
     * time to enforce 3000 ms between shots.
     */
    public int elapsedMs;
    public int timer;

    /**
     * drawMessage holds back sticky messages until 2000 ms after this time, and it stamps the time
     * again whenever a message finishes scrolling.
     */
    public long lastInputTime;
    /**
     * Key bitmask for the current tick only: tick clears it after update, and handleSoftKey ORs in
     * 16 to imitate the action key.
     */
    public int keys;
    public int pressedKeys;
    public int lastKeys;
    public int menuChoice;

    /**
     * Editable copy of the five player stats in units of 2000: backupState divides and
     * restoreState multiplies, so a stat of 9000 comes back as 8000.
     */
    public int[] skillPoints = new int[5];
    public boolean[] unlocked = new boolean[3];
    public int selectedLocation;
    public int selectedSeason;
    public int weaponType;

    /**
     * The free pair is used in open season and the hunt pair otherwise; getSeason and startHunt
     * choose between them with openSeason.
     */
    public int trophyCount;
    public int freeLocation;
    public int freeSeason;
    public int huntLocation;
    public int huntSeason;

    public TrackingScene scene;
    public DeerManager deerField;
    /**
     * Index 0 is the open-season player and index 1 the season-hunt player (see getActivePlayer);
     * serializeState always writes index 1 and saveRecords always writes index 0.
     */
    public HudPanel[] hunters = new HudPanel[2];

    public int[] distances;
    /**
     * Screen rectangle as [[x, y], [width, height]], set by setCanvas; drawHunt uses it to clip
     * the map and drawMessageBar uses it to clip its text.
     */
    public int[][] bounds;
    public Hud hud;

    /**
     * trophyIndex is the page shown in the trophy room and trophyListSize the number of pages; the
     * trophy arrays hold the list being paged, either this hunt's kills or a copy of the best
     * records.
     */
    public int trophyIndex;
    public int trophyListSize;
    public int[] trophySpecies = new int[10];
    public int[] trophyAntlers = new int[10];
    public int[] trophyWeight = new int[10];
    public int[] trophyWeapon = new int[10];
    public int[] trophyBonus = new int[10];

    /**
     * Indexed by a deer's slot 4; loadSeason fills the images with the variant for the current
     * season.
     */
    public int[] antlerIconIds = new int[5];
    public int[] animalIconIds = new int[5];
    public Image[] antlerIcons = new Image[5];
    public Image[] animalIcons = new Image[5];

    /**
     * Filled by recordInput in a fixed key order; handleCallSequence acts once the length reaches
     * 5 and then clears it.
     */
    public int callSequenceLength;
    public int[] callSequence = new int[5];

    public boolean tutorialMode;
    public boolean openSeason = true;
    public boolean waitingForAction;
    public int totalScore;
    public long messageStartTime;
    public boolean messageShown;
    public boolean messageSticky;
    public boolean messageFresh;
    /**
     * Message queue scrolled by drawMessage from slot 0; addMessage keeps at most 9 entries and no
     * duplicates.
     */
    public String[] messages = new String[10];
    public int messageCount;
    public String extraMessage = null;

    public Image mapImage = null;
    public Image baggedImage = null;
    /**
     * Counter sprite set up with 10 frames in loadImages; the arrow sprite has 4 frames, and the
     * trophy room draws frame 0 at the left edge and frame 1 at the right.
     */
    public AnimatedSprite baggedCounter = new AnimatedSprite();
    public Image sightImage = null;
    public Image binocularImage = null;
    public Image arrowsImage;
    public AnimatedSprite arrowSprite = new AnimatedSprite();

    public boolean showTips;
    public boolean expertTargeting;

    /**
     * experience sets the skill pool in initSkills; rank is the highest location index reached by
     * advanceHunt; trophyEntries counts the filled slots of the best-score lists, which are kept
     * in descending score order.
     */
    public int experience;
    public int rank;
    public int trophyEntries;
    public int[] trophyScores = new int[10];
    public int[] bestSpecies = new int[10];
    public int[] bestAntlers = new int[10];
    public int[] bestWeights = new int[10];
    public int[] bestWeapons = new int[10];
    public int[] bestBonuses = new int[10];

    /**
     * These values line up with the weapon names in drawTrophyRoom's switch, and by index with the
     * weapon types in showTip: index 0 is the 12 Gauge and index 1 the bolt rifle.
     */
    public static final int[] weaponIds = {150, 100, 200, 300};

    /**
     * Kills at the current location that advanceHunt requires before moving to location i;
     * location 0 needs none, so wrapping back to it always succeeds.
     */
    public static final int[] unlockThresholds = {0, 3, 6};

    /**
     * Copied into the active player's gear by resetGear.
     */
    public static final boolean[] defaultGear = {true, true, false, false};

    /**
     * Editable gear selection; canSelectMoreGear allows at most three entries to be true.
     */
    public boolean[] selectedGear = new boolean[4];
    public static final int[] bowSightIds = {50, 51};

    /**
     * Image variant used by loadSeason: 0, 25 or 26 by season. iconsLoaded makes the first
     * loadSeason load the icons even if the season matches.
     */
    public int iconSet;
    public boolean iconsLoaded;

    /**
     * Layout values written by computeLayout; being static, they are shared by every instance and
     * stay stale until computeLayout runs again.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int hudWidth;
    public static int mapWidth;
    public static int huntAreaHeight;
    public static int viewWidth;
    public static int viewHeight;
    public static int scaleFactor;
    public static int indicatorX;
    public static int mapY;
    public static int centerX;
    public static int bottomY;
    public static int hudTop;
    public static int halfWidth;
    public static int leftEdge;
    public static int rightEdge;
    public static int mapClipWidth;
    public static int sightLimit;
    public static int defaultHorizonY;

    public GameScreen canvas;
    public GameMIDletDEER midlet;

    /**
     * Builds the sub-objects and then resets the game. The hunters must exist before reset(false),
     * because reset goes through backupState and resetGame, which read getActivePlayer() and its
     * weapon, and loadImages must run before the first draw.
     */
    public HuntScreen(GameMIDletDEER midlet) {
        this.midlet = midlet;
        // Static, so each construction overwrites it with this instance's runtime class.
        ownerClass = getClass();
        distances = new int[2];
        bounds = new int[2][2];

        scene = new TrackingScene(this);
        deerField = new DeerManager(this);

        for (int id = 0; id < 2; ++id) {
            hunters[id] = new HudPanel(this);
        }

        hud = new Hud(this);

        loadImages();
        reset(false);
    }

    /**
     * The frame counts passed to setImage split each strip into equal frames: 10 for the bagged
     * counter and 4 for the arrows.
     */
    public void loadImages() {
        mapImage = GameMIDletDEER.resourceLoader.getImage(37);
        baggedImage = GameMIDletDEER.resourceLoader.getImage(36);
        baggedCounter.setImage(baggedImage, 10);
        sightImage = GameMIDletDEER.resourceLoader.getImage(49);
        binocularImage = GameMIDletDEER.resourceLoader.getImage(54);
        arrowsImage = GameMIDletDEER.resourceLoader.getImage(55);
        arrowSprite.setImage(arrowsImage, 4);
    }

    /**
     * Must run before any drawing that clips to bounds: drawHunt's map and drawMessageBar both use
     * this rectangle, which spans the whole canvas view.
     */
    public void setCanvas(GameScreen canvas) {
        this.canvas = canvas;
        bounds[0][0] = 0;
        bounds[0][1] = 0;
        bounds[1][0] = GameScreen.viewWidth;
        bounds[1][1] = GameScreen.viewHeight;
    }

    /**
     * Derives the layout from the canvas size. On a 176x208 view, huntAreaHeight is 189,
     * scaleFactor is 60*189/130 = 87, mapY is 188, indicatorX is 143, sightLimit is 136 and
     * defaultHorizonY is 189-87-5 = 97.
     */
    public void computeLayout() {
        screenWidth = GameScreen.viewWidth;
        screenHeight = GameScreen.viewHeight;
        hudWidth = screenWidth;
        mapWidth = screenWidth;
        huntAreaHeight = screenHeight - 19;
        viewWidth = screenWidth;
        viewHeight = screenHeight - 19;
        scaleFactor = 60 * huntAreaHeight / 130;
        indicatorX = screenWidth - 30 - 3;
        mapY = screenHeight - 20;
        centerX = screenWidth;
        bottomY = mapY + 1;
        hudTop = bottomY;
        halfWidth = centerX;
        leftEdge = 0 + centerX - 1;
        rightEdge = mapY + 1;
        mapClipWidth = mapWidth;
        sightLimit = screenWidth - 40;
        // the farthest deer stand here (drawDeer lifts them at most scaleFactor px)
        defaultHorizonY = huntAreaHeight - scaleFactor - 5;
    }

    /**
     * Restarts game progress through backupState(true), which covers location, score, gear, skills
     * and unlocks, and then zeroes the timing, key and trophy-page counters.
     */
    public void reset(boolean fresh) {
        backupState(true);
        frameCount = 0;
        elapsedMs = 0;
        timer = 0;
        lastInputTime = 0;
        frameDelta = 0;
        frameEndTime = 0;
        keys = 0;
        pressedKeys = 0;
        lastKeys = 0;
        trophyIndex = 0;
        trophyListSize = 0;
        waitingForAction = false;
    }

    /**
     * Per-tick logic for states 2 to 4. Each handler returns true when it used the tick, and that
     * skips every later handler and handleKeys, so the order sets priority: in state 3 the
     * end-of-hunt check comes first, then aiming, turning, actions, the call sequence and hotkeys.
     */
    public void update(int elapsed) {
        timer += elapsed;
        // Runs before any handler can return, so this tick's keys always count toward the call
        // sequence.
        recordInput(keys);

        HudPanel player = getActivePlayer();

        switch (state) {
        case 1: 
            break;
        case 2: 
            if (scene.moveCursor()) return;
            break;
        case 3: 
            if (checkHuntOver()) return;

            hud.behavior.update();
            hud.refresh();

            // Sway only runs while the weapon overlay is visible in this state; in state 4 it runs
            // every tick.
            if (player.weapon.isVisible()) player.weapon.updateSway();

            if (deerField.updateAim()) return;

            if (deerField.turnSight()) return;

            if (deerField.handleAction()) return;

            if (handleCallSequence()) return;

            if (deerField.selectByHotkey()) return;

            break;
        case 4: 
            if (checkHuntOver()) return;

            hud.behavior.update();
            hud.refresh();
            player.weapon.updateSway();

            // checkScoring always returns false, so a shot in the same tick still lets steerSight
            // and the call check run.
            if (checkScoring()) return;

            if (steerSight()) return;

            if (handleCallSequence()) return;

            break;
        case 5: 
            break;
        case 6: 
            break;
        case 7: 
            break;
        case 8: 
            break;
        case 9: 
            break;
        case 10: 
            break;
        case 11: 
            break;
        case 12: 
            break;
        case 13: 
            break;
        }

        if (handleKeys()) return;
    }

    /**
     * In open season the rank follows the bag count: 2 gives Achiever, 5 gives Sharpshooter, 9
     * gives Expert and 10 or more gives Master. Otherwise the text is the completion message when
     * the limit is reached, and the out-of-ammo message for any lower count.
     */
    public String getResultText() {
        HudPanel player = getActivePlayer();
        String text = "";

        if (openSeason) {
            text += "You've bagged ";
            text += "" + player.bagged;
            text += " deer.";

            if (player.bagged < 3) {
                text += "\n\nRank: Achiever\n\n";
            }
            else if (player.bagged < 7) {
                text += "\n\nRank: Sharpshooter\n\n";
            }
            else if (player.bagged < 10) {
                text += "\n\nRank: Expert\n\n";
            }
            else if (player.bagged >= 10) {
                text += "\n\nRank: Master\n\n";
            }
        }
        else if (player.bagged == maxKills()) {
            text += "Hunt Complete\n\n";
            text += "Congratulations!\n\n";
            text += "You've bagged your limit. Be sure to check your settings to see if you have more skill points.";
        }
        else {
            text += "Game Over\n\n";
            text += "You're out of ammo!\n\n";
        }

        return text;
    }

    /**
     * With recompute set (state 13) it pages through this hunt's kills taken from the active
     * player; without it, it pages through the saved best list. The paused parameter shadows the
     * field: false means the kills still have to be merged into the records, the total score and
     * the save.
     */
    public void drawTrophyRoom(Graphics g, boolean paused, boolean recompute) {
        HudPanel player = getActivePlayer();
        AnimatedSprite sprite = null;
        String[] names = null;
        int y = 1;
        int scoreSum = 0;

        // A first draw always starts on the first page; later repaints keep the page the player
        // turned to.
        if (!paused) trophyIndex = 0;

        if (recompute) {
            trophyListSize = player.bagged;

            for (int score = 0; score < player.bagged; ++score) {
                trophySpecies[score] = player.baggedSpecies[score];
                trophyWeight[score] = player.baggedWeights[score];
                trophyWeapon[score] = player.baggedWeapons[score];
                trophyBonus[score] = player.baggedBonuses[score];
                // Maps the weight linearly onto 4..13 antler points within the species' weight
                // range. For a range of 100 to 200, a weight of 150 gives 4 + 9*50/100 = 8, and
                // the top weight gives 13, which is then capped to 12.
                trophyAntlers[score] = 4 + 9 * (player.baggedWeights[score] - Hud.weightRanges[player.baggedSpecies[score]][0]) / (Hud.weightRanges[player.baggedSpecies[score]][1] - Hud.weightRanges[player.baggedSpecies[score]][0]);

                if (trophyAntlers[score] == 13) {
                    trophyAntlers[score] = 12;
                }

                // Score is weight plus the weapon value plus the bonus, so a 150 weight taken with
                // weapon value 100 and no bonus scores 250.
                int total = trophyWeight[score] + trophyWeapon[score] + trophyBonus[score];
                scoreSum += total;

                if (!paused) {
                    int entry;

                    // Finds the first saved score strictly lower than this one and shifts the
                    // later slots down one place; when all 10 slots are full the shift starts at
                    // slot 9, so the lowest entry drops off. Equal scores go after the existing
                    // ones.
                    for (entry = 0; entry < trophyEntries; ++entry) {
                        if (total > trophyScores[entry]) {
                            for (int i = trophyEntries; i > entry; --i) {
                                if (i != 10) {
                                    trophyScores[i] = trophyScores[i - 1];
                                    bestSpecies[i] = bestSpecies[i - 1];
                                    bestAntlers[i] = bestAntlers[i - 1];
                                    bestWeights[i] = bestWeights[i - 1];
                                    bestWeapons[i] = bestWeapons[i - 1];
                                    bestBonuses[i] = bestBonuses[i - 1];
                                }
                            }

                            trophyScores[entry] = total;
                            bestSpecies[entry] = trophySpecies[score];
                            bestAntlers[entry] = trophyAntlers[score];
                            bestWeights[entry] = trophyWeight[score];
                            bestWeapons[entry] = trophyWeapon[score];
                            bestBonuses[entry] = trophyBonus[score];

                            if (trophyEntries < 10) ++trophyEntries;

                            break;
                        }
                    }

                    // No lower score was found, so the kill is appended at the end, and only while
                    // fewer than 10 entries exist.
                    if (entry == trophyEntries && trophyEntries < 10) {
                        trophyScores[entry] = total;
                        bestSpecies[entry] = trophySpecies[score];
                        bestAntlers[entry] = trophyAntlers[score];
                        bestWeights[entry] = trophyWeight[score];
                        bestWeapons[entry] = trophyWeapon[score];
                        bestBonuses[entry] = trophyBonus[score];
                        ++trophyEntries;
                    }

                    totalScore += total;
                }
            }

            if (!paused) {
                saveRecords(false);
                this.paused = true; // recorded: a repaint neither adds the kills again nor turns the page back
            }
        } else {
            // Shows the saved best list, which is already sorted by score.
            trophyListSize = trophyEntries;

            for (int i = 0; i < trophyEntries; ++i) {
                trophySpecies[i] = bestSpecies[i];
                trophyWeight[i] = bestWeights[i];
                trophyWeapon[i] = bestWeapons[i];
                trophyBonus[i] = bestBonuses[i];
                trophyAntlers[i] = bestAntlers[i];
            }
        }

        drawBackground(g, 0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.drawString("Trophy Room", screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
        int top = y + 16;

        if (trophyListSize == 0) {
            y += 32;
            g.drawString("The trophy room", screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
            y += 16;
            g.drawString("is currently empty", screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER);
        }

        // Puts the total on the last full 16-pixel row: a 208-pixel screen gives 1 + 12*16 = 193.
        int totalY = 1 + (screenHeight / 16 - 1) * 16;

        if (recompute) {
            g.drawString("Total Score: " + scoreSum, screenWidth >> 1, totalY, Graphics.TOP | Graphics.HCENTER);
        }

        if (trophyListSize != 0) {
            sprite = new AnimatedSprite();
            names = new String[3];
            names[0] = "Whitetail";
            names[1] = "Blacktail";
            names[2] = "Mule Deer";
            sprite.setImage(GameMIDletDEER.resourceLoader.getImage(74), 3);
            int x = GameScreen.viewWidth / 2 - sprite.getDisplayWidth() / 2;
            int spriteY = top;
            // The species value picks both the sprite frame and the name, so it must be 0, 1 or 2.
            sprite.setFrame(trophySpecies[trophyIndex]);
            sprite.setPosition(x, spriteY);
            sprite.setVisible(true);
            sprite.draw(g);
            int fontHeight = g.getFont().getHeight();
            int textX = GameScreen.viewWidth / 2;
            int textY = top + sprite.getDisplayHeight();
            g.drawString(names[trophySpecies[trophyIndex]], textX, textY, Graphics.TOP | Graphics.HCENTER);
            textY += fontHeight;
            g.drawString("Weight: " + trophyWeight[trophyIndex], textX, textY, Graphics.TOP | Graphics.HCENTER);
            textY += fontHeight;
            g.drawString("Antler Points: " + trophyAntlers[trophyIndex], textX, textY, Graphics.TOP | Graphics.HCENTER);
            textY += fontHeight;
            String weaponText = null;

            // Maps the stored weapon value back to its name; the values match weaponIds.
            switch (trophyWeapon[trophyIndex]) {
            case 150: 
                weaponText = "12 Gauge";
                break;
            case 100: 
                weaponText = ".264 Bolt Rifle";
                break;
            case 200: 
                weaponText = "Crossbow";
                break;
            case 300: 
                weaponText = "Comp. Bow";
            }

            g.drawString(weaponText, textX, textY, Graphics.TOP | Graphics.HCENTER);
            int finalY = textY + fontHeight;
            int total = trophyWeight[trophyIndex] + trophyWeapon[trophyIndex] + trophyBonus[trophyIndex];
            g.drawString("Score: " + total, textX, finalY, Graphics.TOP | Graphics.HCENTER);

            // A left arrow appears when an earlier page exists and a right arrow when a later one
            // does; each is hidden again after drawing so the sprite is not left visible.
            if (trophyIndex != 0) {
                arrowSprite.setFrame(0);
                arrowSprite.setVisible(true);
                arrowSprite.setPosition(0, screenHeight / 2 + arrowSprite.getDisplayHeight() / 2);
                arrowSprite.draw(g);
                arrowSprite.setVisible(false);
            }

            if (trophyIndex < trophyListSize - 1) {
                arrowSprite.setFrame(1);
                arrowSprite.setVisible(true);
                arrowSprite.setPosition(screenWidth - arrowSprite.getDisplayWidth(), screenHeight / 2 + arrowSprite.getDisplayHeight() / 2);
                arrowSprite.draw(g);
                arrowSprite.setVisible(false);
            }
        }
    }

    /**
     * Clears only the scene above the message bar while a message scrolls, so the bar drawn by
     * drawMessage is kept; otherwise it clears the whole game area. Any exception is swallowed, so
     * a failed draw leaves a partial frame and does not stop the loop.
     */
    public void paint(Graphics g) {
        try {
            g.setColor(0);

            if (messageShown && !loading) {
                g.fillRect(0, 0, screenWidth, huntAreaBottom());
            } else {
                g.fillRect(0, 0, GameScreen.fullWidth, GameScreen.gameAreaHeight);
            }

            if (loading) {
                g.setColor(16711680);
                g.drawString("Loading.....", GameScreen.viewWidth >> 1, GameScreen.viewHeight >> 1, Graphics.TOP | Graphics.HCENTER);
            }
            else if (state == 2) scene.draw(g);
            else if (state == 3) deerField.render(g);
            else if (state == 4) drawHunt(g);
            else if (state == 13) drawTrophyRoom(g, paused, true);
            else if (midlet.currentScreen == midlet.SCREEN_TROPHY_ROOM) drawTrophyRoom(g, paused, false);
        } catch (Exception e) {}
    }

    /**
     * Builds a five-step key pattern: mask 65536 starts it at length 1, up to three presses of 128
     * fill slots 1 to 3, and 2048 completes it only at length 4. So 65536, 128, 128, 128, 2048
     * reaches length 5, while 2048 pressed early is ignored and another 65536 restarts the
     * pattern.
     */
    public void recordInput(int keys) {
        if ((keys & 65536) != 0) {
            callSequence[0] = keys;
            callSequenceLength = 1;
        } else if ((keys & 128) != 0) {
            if (callSequenceLength > 0 && callSequenceLength < 4) {
                callSequence[callSequenceLength++] = keys;
            }
        } else if ((keys & 2048) != 0) {
            if (callSequenceLength == 4) callSequence[callSequenceLength++] = keys;
        }
    }

    /**
     * When the pattern is complete it clears the length so it fires once, marks a track as found,
     * and sets the HUD to the current heading at distance 200 with the behavior investigating; it
     * returns true so the rest of the tick is skipped.
     */
    public boolean handleCallSequence() {
        if (callSequenceLength == 5) {
            callSequenceLength = 0;
            scene.trackFound = true;
            hud.configure(false, true);
            hud.behavior.reset();
            hud.heading = deerField.ring.getHeading();
            hud.distance = 200;
            hud.behavior.setState(DeerBehavior.INVESTIGATING);
            return true;
        }

        return false;
    }

    /**
     * Once the bag limit is reached or the shots are gone, it waits until the behavior is ALERTED
     * and the action key (16) is pressed. It then tears down the current view, saves the game only
     * for a season hunt outside the tutorial, and moves to the results state 12; it returns true
     * only when it switched.
     */
    public boolean checkHuntOver() {
        HudPanel player = getActivePlayer();

        if (player.bagged == maxKills() || player.shotsLeft < 1) {
            if (hud.behavior.getState() == DeerBehavior.ALERTED && (keys & 16) != 0) {
                if (state == 4) {
                    clearHunt();
                } else if (state == 3) {
                    deerField.cleanup();
                }

                resetMessages();

                if (!openSeason && !tutorialMode) {
                    midlet.saveGame();
                }

                player.weapon.hide();
                setState(12);
                return true;
            }

            return false;
        }
        return false;
    }

    /**
     * While the hunt can go on, or while the behavior is ALERTED, it handles keys for the current
     * state. Otherwise it ends the hunt straight away, with the same teardown as checkHuntOver but
     * without waiting for a key. The && binds tighter than ||, so ALERTED alone keeps the hunt
     * open.
     */
    public boolean handleKeys() {
        HudPanel player = getActivePlayer();

        if (player.bagged != maxKills() && player.shotsLeft >= 1 || hud.behavior.getState() == DeerBehavior.ALERTED) {
            switch (state) {
            case 2: 
                if ((keys & 16) != 0) {
                    resetMessages();
                    waitingForAction = false;
                    setCommands(false);
                    setState(3);
                    return true;
                }

                break;
            case 3: 
                if ((keys & 16) != 0) {
                    // The action key works in state 3 only when armed or in binocular mode 9. Mode
                    // 4 shows the weapon overlay in place, and a second press while it is visible
                    // returns false; every other mode switches to the scope view.
                    if (player.armed || player.mode == 9) {
                        if (player.mode == 4) {
                            if (player.weapon.isVisible()) return false;
                            player.weapon.show();
                        } else {
                            setState(4);
                        }
                    }

                    return true;
                }

                // Mask 16384 pauses and opens weapon selection, hiding the mode 4 overlay first so
                // it is not left on screen.
                if ((keys & 16384) != 0) {
                    if (player.mode == 4) player.weapon.hide();
                    canvas.pauseGame();
                    midlet.showScreen(midlet.SCREEN_WEAPONSELECT2);
                    return true;
                }

                break;
            case 4: 
                if ((keys & 16) != 0) {
                    // In the scope view the action key leaves only in binocular mode; for weapons
                    // it breaks out and returns false, because the shot was already handled by
                    // checkScoring in update.
                    if (player.mode != 9) break;
                    setState(3);
                    return true;
                }

                if ((keys & 16384) != 0) {
                    canvas.pauseGame();
                    midlet.showScreen(midlet.SCREEN_WEAPONSELECT2);
                    return true;
                }

                break;
            case 5: 
                return true;
            case 6: 
                break;
            case 7: 
                break;
            case 8: 
                break;
            case 9: 
                break;
            case 10: 
                break;
            case 11: 
                break;
            case 12: 
                break;
            case 13: 
                break;
            default: 
                break;
            }

            return false;
        }

        if (state == 4) {
            clearHunt();
        } else if (state == 3) {
            deerField.cleanup();
        }

        resetMessages();

        if (!openSeason && !tutorialMode) {
            midlet.saveGame();
        }

        player.weapon.hide();
        setState(12);
        return true;
    }

    /**
     * The canvas is paused before the midlet shows its help screen, so the game does not advance
     * behind the alert.
     */
    public void showAlert(String message, boolean paused, String heading) {
        canvas.pauseGame();
        midlet.showMessageWithDetail(midlet.SCREEN_HELPONSCREEN, message, paused, heading);
    }

    /**
     * Synchronized because handleSoftKey also calls it directly, outside the game loop.
     */
    public synchronized void tick() {
        // Clamps the frame step to 100..250 ms: 40 ms counts as 100 and 400 ms as 250, so one slow
        // or fast frame cannot make timers jump or stall.
        frameDelta = Math.max(frameDelta, 100L);
        frameDelta = Math.min(frameDelta, 250L);
        int ms = (int) frameDelta;
        elapsedMs += ms;

        // The new state is set up before its first update in this same tick.
        if (loading) {
            enterState();
            loading = false;
        }

        switch (state) {
        case 1: 
            resetMessages();

            // A season hunt or the tutorial starts in the tracking scene (2); open season skips
            // straight to state 3.
            if (!openSeason || tutorialMode) {
                setState(2);
            } else {
                setState(3);
            }

            break;
        case 2: 
        case 3: 
        case 4: 
            update(ms);
            // Keys are cleared after each update, so one press acts in one tick only.
            keys = 0;
            lastKeys = 0;
            canvas.repaint();
            break;
        case 5: 
            break;
        case 6: 
            break;
        case 7: 
            break;
        case 8: 
            setMenuChoice(0);
            break;
        case 9: 
            break;
        case 10: 
            break;
        case 11: 
            break;
        case 12: 
            break;
        case 13: 
            break;
        }
    }

    /**
     * Choice 1 returns to the main menu; any other value goes to initials entry when totalScore
     * qualifies as a high score, or to the high-score list otherwise.
     */
    public void setMenuChoice(int choice) {
        menuChoice = choice;
        canvas.reset();

        switch (menuChoice) {
        case 1: 
            midlet.showScreen(midlet.SCREEN_MAIN);
            break;
        default: 
            if (midlet.isHighScore(totalScore)) {
                midlet.showScreen(midlet.SCREEN_ENTER_INITIALS);
            } else {
                midlet.showScreen(midlet.SCREEN_HIGHSCORE);
            }
        }
    }

    /**
     * Returns the screen id the caller should show, or SCREEN_NULL. In hunt states the soft key
     * ORs in the action mask 16 and runs a tick at once, so it acts as the action key.
     */
    public int handleSoftKey(int keyType) {
        int result = midlet.SCREEN_NULL;

        switch (state) {
        case 2: 
        case 3: 
        case 4: 
            keys |= 16;
            tick();
            break;
        case 5: 
            break;
        case 6: 
            break;
        case 7: 
            break;
        case 8: 
            break;
        case 9: 
            break;
        case 10: 
            break;
        case 11: 
            break;
        case 12: 
            // Clearing paused here makes the next drawTrophyRoom merge this hunt's kills into the
            // records, and the tick runs enterState for state 13 at once.
            paused = false;
            setState(13);
            tick();
            result = midlet.SCREEN_LOADING;
            break;
        case 13: 
            // Leaving the trophy room resets the page; open season moves on to state 8, whose tick
            // hands off to the score screens.
            trophyIndex = 0;
            if (openSeason) {
                setState(8);
            } else {
                canvas.reset();
                result = midlet.SCREEN_SEASON_MENU;
            }

            break;
        }

        return result;
    }

    /**
     * Swaps the command pairs, so the map shows go/pause and other views show ok/back, and points
     * leftCommand at the first of the pair. Setting the canvas current again makes the display
     * show it.
     */
    public void setCommands(boolean onMap) {
        if (onMap) {
            canvas.removeCommand(midlet.okCommand);
            canvas.removeCommand(midlet.backCommand);
            canvas.addCommand(midlet.goCommand);
            canvas.addCommand(midlet.pauseCommand);
            canvas.leftCommand = midlet.goCommand;
        } else {
            canvas.removeCommand(midlet.goCommand);
            canvas.removeCommand(midlet.pauseCommand);
            canvas.addCommand(midlet.okCommand);
            canvas.addCommand(midlet.backCommand);
            canvas.leftCommand = midlet.okCommand;
        }

        GameMIDletDEER.display.setCurrent(canvas);
    }

    /**
     * Asking for the state that is still loading is ignored, so its set-up cannot run twice.
     * Asking for the current state after loading has finished re-runs enterState with
     * previousState left as it was.
     */
    public void setState(int newState) {
        if (loading && newState == state) return;

        if (state != newState) {
            previousState = state;
        }

        state = newState;
        loading = true;
    }

    /**
     * Sets up the state just entered, based on where it came from. Coming back from state 6 skips
     * set-up for states 2 to 4, so the existing scene is kept. Each hunt state clears the key
     * masks, so keys pressed during the switch are not carried in.
     */
    public void enterState() {
        boolean changed = state != previousState;

        switch (state) {
        case 2: 
            if (previousState == 6) return;

            // Leaving the deer field releases it before the scene is rebuilt for freeLocation.
            if (previousState == 3) {
                deerField.cleanup();
            }

            scene.setupScene(freeLocation);
            keys = 0;
            pressedKeys = 0;
            lastKeys = 0;
            setCommands(true);
            break;
        case 3: 
            if (previousState == 6) return;

            deerField.start();

            if (previousState == 4) {
                // Tells the behavior which view the player came from: event 0 after the scope view
                // and 1 after state 5.
                hud.behavior.applyHuntEvent(0);
            }
            else if (previousState == 5) {
                hud.behavior.applyHuntEvent(1);
            }

            keys = 0;
            pressedKeys = 0;
            lastKeys = 0;
            break;
        case 4: 
            if (previousState == 6) return;

            // Coming from the deer field releases it before startHunt builds the panorama; event 0
            // is then applied in the same way as on the way back.
            if (previousState == 3) {
                deerField.cleanup();
            }

            startHunt();

            if (previousState == 3) {
                hud.behavior.applyHuntEvent(0);
            }

            keys = 0;
            pressedKeys = 0;
            lastKeys = 0;
            break;
        case 5: 
            break;
        case 6: 
            break;
        case 7: 
            break;
        case 8: 
            break;
        case 9: 
            break;
        case 10: 
            break;
        case 11: 
            break;
        case 12: 
            // The results alert only appears on a real change of state, so re-entering state 12
            // does not show it twice.
            if (changed) showAlert(getResultText(), true, null);
            break;
        case 13: 
            break;
        }
    }

    /**
     * Overwrites the hunt slot (record 4) with the empty marker, which loadState then reads as
     * having no saved hunt.
     */
    public void clearSeason() {
        RecordStoreUtil.replaceRecord("s.dat", 4, serializeState(true));
    }

    /**
     * Serializes hunters[1] in a fixed order: the marker 42, location, score, weapon, season, 4
     * gear flags, 5 stats, stats[0] again, misses, bagged, locationBagged, one
     * weapon/weight/species triple per kill, then shots, sprays, food, mode and armed. loadState
     * must read the same order. With empty set, only the marker 41 is written.
     */
    public byte[] serializeState(boolean empty) {
        HudPanel player = hunters[1];

        try {
            byteBuffer = new ByteArrayOutputStream();
            outStream = new DataOutputStream(byteBuffer);

            if (!empty) {
                outStream.writeInt(42);
                outStream.writeInt(huntLocation);
                outStream.writeInt(totalScore);
                outStream.writeInt(player.weapon.weaponType);
                outStream.writeInt(getSeason());

                for (int i = 0; i < 4; ++i) {
                    outStream.writeInt(player.gear[i] ? 1 : 0);
                }

                for (int i = 0; i < 5; ++i) {
                    outStream.writeInt(player.stats[i]);
                }

                // loadState reads this second copy back into stats[0], so both writes must stay
                // for the two sides to line up.
                outStream.writeInt(player.stats[0]);
                outStream.writeInt(player.misses);
                outStream.writeInt(player.bagged);
                outStream.writeInt(player.locationBagged);

                for (int i = 0; i < player.bagged; ++i) {
                    outStream.writeInt(player.baggedWeapons[i]);
                    outStream.writeInt(player.baggedWeights[i]);
                    outStream.writeInt(player.baggedSpecies[i]);
                }

                outStream.writeInt(player.shotsLeft);
                outStream.writeInt(player.scentSprays);
                outStream.writeInt(player.blockerSprays);
                outStream.writeInt(player.foodPieces);
                outStream.writeInt(player.mode);
                outStream.writeInt(player.armed ? 1 : 0);
            } else {
                outStream.writeInt(41);
            }
        } catch (IOException e) {}

        // An IOException is swallowed, and whatever was written before it is returned.
        return byteBuffer.toByteArray();
    }

    /**
     * Returns true whenever the marker is 42, including when apply is false and nothing is read
     * past the marker. The bagged count is read before the kill loop and sets how many triples
     * follow.
     */
    public boolean loadState(DataInputStream in, boolean apply) {
        boolean loaded = false;
        HudPanel player = hunters[1];

        try {
            if (in.readInt() == 42) {
                if (apply) {
                    huntLocation = in.readInt();
                    totalScore = in.readInt();
                    player.weapon.weaponType = in.readInt();
                    huntSeason = in.readInt();

                    for (int i = 0; i < 4; ++i) {
                        player.gear[i] = in.readInt() == 1;
                    }

                    for (int i = 0; i < 5; ++i) {
                        player.stats[i] = in.readInt();
                    }

                    player.stats[0] = in.readInt();
                    player.misses = in.readInt();
                    player.bagged = in.readInt();
                    player.locationBagged = in.readInt();

                    for (int i = 0; i < player.bagged; ++i) {
                        player.baggedWeapons[i] = in.readInt();
                        player.baggedWeights[i] = in.readInt();
                        player.baggedSpecies[i] = in.readInt();
                    }

                    player.shotsLeft = in.readInt();
                    player.scentSprays = in.readInt();
                    player.blockerSprays = in.readInt();
                    player.foodPieces = in.readInt();
                    player.mode = in.readInt();
                    player.armed = in.readInt() == 1;
                }

                loaded = true;
            }
        } catch (IOException e) {}

        return loaded;
    }

    /**
     * True while fewer than three gear items are selected; the default gear has two, so one more
     * can be picked.
     */
    public boolean canSelectMoreGear() {
        int count = 0;

        for (int i = 0; i < 4; ++i) {
            if (selectedGear[i]) ++count;
        }

        return count < 3;
    }

    /**
     * Returns the sine of an angle in whole degrees, scaled so 1.0 is 1024. Negative angles are
     * folded by odd symmetry, 181..359 maps to 360 minus the angle with the sign flipped, and
     * 91..180 is mirrored to 180 minus the angle. For example, 210 becomes 150 and then 30 with a
     * minus sign, and -90 gives -1024.
     */
    public static final int sine(int angle) {
        int i = 0;
        int negative = 0;

        if (angle < 0) {
            angle = -angle;
            negative = 1;
        }

        // 360 and its multiples wrap to 0 here, so they read table entry 0.
        if (angle >= 360) angle %= 360;

        if (angle > 180) {
            angle = 360 - angle;
            i = 1;
        }

        if (angle > 90 && angle <= 180) {
            angle = 180 - angle;
        }

        int sin = angle * 90 / 90;

        // The table only covers 0..89, so 90 uses the fixed 256 (1.0), and the + 256 % 256 step
        // reads the signed bytes as unsigned.
        if (sin < 90) {
            sin = (sineTable[sin] + 256) % 256;
        } else {
            sin = 256;
        }

        if (i != 0) sin *= -1;

        if (negative != 0) sin *= -1;

        return sin << 2;
    }

    /**
     * Draws the window (srcX, srcY, width, height) of the image at (x, y), relative to the origin
     * in bounds, trimmed to the bounds size and to the image edges. It then clips to that window
     * and draws the whole image offset, so only the window shows. For example, x = -5 with width
     * 20 becomes x 0, width 15 and srcX 5. The caller's clip is always restored, even for a null
     * image.
     */
    public static void drawClipped(Graphics g, Image image, int[][] bounds, int x, int y, int width, int height, int srcX, int srcY) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        if (image != null) {
            if (x < 0) {
                width += x;
                srcX -= x;
                x = 0;
            }

            if (y < 0) {
                height += y;
                srcY -= y;
                y = 0;
            }

            if (x + width > bounds[1][0]) {
                width = bounds[1][0] - x;
            }

            if (y + height > bounds[1][1]) {
                height = bounds[1][1] - y;
            }

            if (srcX + width > image.getWidth()) {
                width = image.getWidth() - srcX;
            }

            if (srcY + height > image.getHeight()) {
                height = image.getHeight() - srcY;
            }

            if (width > 0 && height > 0) {
                g.setClip(bounds[0][0] + x, bounds[0][1] + y, width, height);
                g.drawImage(image, bounds[0][0] + x - srcX, bounds[0][1] + y - srcY, Graphics.TOP | Graphics.LEFT);
            }
        }

        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Builds the scope view for the current location: it clears the old hunt, picks the season
     * variant of that location's panorama image, rebuilds the ring and refreshes the deer icons. A
     * location outside 0..2 returns after clearHunt with no panorama.
     */
    public void startHunt() {
        PanoramaRing ring = deerField.ring;
        int previousHeading = 0;
        int location;
        int fillImageId;

        if (openSeason) {
            location = freeLocation;
        } else {
            location = huntLocation;
        }

        clearHunt();

        int idx = 0;

        switch (location) {
        case 0: 
            if (getSeason() == 2) idx = 28;
            else if (getSeason() == 1) idx = 27;
            fillImageId = 10;
            break;
        case 1: 
            if (getSeason() == 2) idx = 30;
            else if (getSeason() == 1) idx = 29;
            fillImageId = 34;
            break;
        case 2: 
            if (getSeason() == 2) idx = 32;
            else if (getSeason() == 1) idx = 31;
            fillImageId = 27;
            break;
        default: 
            return;
        }

        // Season 0 uses the base image; seasons 1 and 2 load the variant chosen above and record
        // it in fillVariants.
        if (getSeason() != 0) {
            deerField.fillVariants[0] = idx;
            deerField.fillImages[0] = GameMIDletDEER.resourceLoader.getImageVariant(fillImageId, deerField.fillVariants[0]);
        } else {
            deerField.fillImages[0] = GameMIDletDEER.resourceLoader.getImage(fillImageId);
        }

        setExtraMessage(null);

        // ring.reset() loses the heading, so it is saved first and put back, except when coming
        // from the tracking scene, which starts from the reset heading.
        if (previousState != 2) previousHeading = ring.getHeading();

        ring.reset();
        ring.fillRing(deerField.fillImages[0]);

        if (previousState != 2) ring.setHeading(previousHeading);

        for (int d = 0; d < 15; ++d) {
            int[] deer = deerField.deers[d];
            // Slot 4 is the icon index that drawDeer reads, restored here from slot 2 for each of
            // the 15 deer.
            deer[4] = deer[2];
        }

        hud.setMode(hud.mode);
        getActivePlayer().weapon.show();

        if (getActivePlayer().mode == 9) {
            // In binocular mode the targeting tip is offered only when randomInt(4) returns 0.
            if (RecordStoreUtil.randomInt(4) < 1) showTip("If Targeting is set to Exp. in the Options menu, you will have to adjust your aim for both DISTANCE and WIND DIRECTION.");
        }
    }

    /**
     * Only the first panorama image slot is released; the HUD is cleared after the messages are
     * reset.
     */
    public void clearHunt() {
        resetMessages();

        for (int i = 0; i < 1; ++i) {
            deerField.fillImages[i] = null;
        }

        hud.clear();
    }

    /**
     * Draws the scope view back to front: the panorama, then the deer in deerOrder, then the sight
     * overlay, a black frame around it, the map strip, tips or the extra message, and the counters
     * and HUD last.
     */
    public void drawHunt(Graphics g) {
        boolean drawnAfterSight = false;
        PanoramaRing ring = deerField.ring;
        int[][] bounds = new int[2][2];
        int[][] clipBounds = new int[2][2];
        HudPanel player = getActivePlayer();
        Scope weapon = player.weapon;
        boolean messageDrawn = false;

        ring.draw(g);

        clipBounds[0][0] = 0;
        clipBounds[0][1] = 0;
        clipBounds[1][0] = mapWidth;
        int viewBottom = clipBounds[1][1] = visibleHeight();
        weapon.getBounds(bounds);

        for (int pass = 0; pass < 15; ++pass) {
            int[] deer = deerField.deers[deerField.deerOrder[pass]];
            drawDeer(deer, g, ring.getHeading(), state, messageShown, getSeason());

            // The sight is drawn right after the first deer in order whose slot 0 is below
            // hud.depth, so deer drawn later cover it.
            if (!drawnAfterSight && deer[0] < hud.depth) {
                drawnAfterSight = true;
                hud.drawSight(g, ring.getHeading());
            }
        }

        // If no deer met that test, the sight goes on top of all of them.
        if (!drawnAfterSight) hud.drawSight(g, ring.getHeading());

        Image weaponImage;

        if (player.mode == 9) weaponImage = binocularImage;
        else weaponImage = sightImage;

        drawClipped(g, weaponImage, clipBounds, bounds[0][0], bounds[0][1], weaponImage.getWidth(), weaponImage.getHeight(), 0, 0);
        g.setColor(0);

        // Blacks out the parts of the visible area outside the overlay rectangle: above it, to its
        // left, below it down to viewBottom, and to its right. The side strips only cover the
        // overlay's height, starting at its top.
        if (bounds[0][1] > 0) {
            clipBounds[1][1] = bounds[0][1];
            g.fillRect(clipBounds[0][0], clipBounds[0][1], clipBounds[1][0], clipBounds[1][1]);
        }

        if (bounds[0][0] > 0) {
            clipBounds[1][0] = bounds[0][0];
            clipBounds[1][1] = weapon.height;
            clipBounds[0][1] = bounds[0][1];
            g.fillRect(clipBounds[0][0], clipBounds[0][1], clipBounds[1][0], clipBounds[1][1]);
        }

        if (bounds[1][1] < viewBottom) {
            clipBounds[0][1] = bounds[1][1];
            clipBounds[1][1] = viewBottom - clipBounds[0][1];
            clipBounds[1][0] = mapWidth;
            g.fillRect(clipBounds[0][0], clipBounds[0][1], clipBounds[1][0], clipBounds[1][1]);
        }

        if (bounds[1][0] < mapWidth) {
            clipBounds[0][0] = bounds[1][0];
            clipBounds[1][0] = mapWidth - clipBounds[0][0];
            clipBounds[0][1] = bounds[0][1];
            clipBounds[1][1] = weapon.height;
            g.fillRect(clipBounds[0][0], clipBounds[0][1], clipBounds[1][0], clipBounds[1][1]);
        }

        // The map is clipped to the screen rectangle from setCanvas instead of the scene area, so
        // it can be drawn in the strip below.
        drawClipped(g, mapImage, this.bounds, 0, mapY, mapImage.getWidth(), mapImage.getHeight(), 0, 0);

        // The first tip that shows stops the later ones, and the extra message appears only when
        // no tip was queued in this frame.
        if (!messageDrawn) messageDrawn = showTip("Deer are most often found in locations where DEER SIGNS are present on the map.");

        if (!messageDrawn) messageDrawn = showTip("The movement of your target sight is caused by your breathing. As your WEAPONS skill increases your scope will become more stable.");

        if (!messageDrawn && extraMessage != null) {
            drawMessageBar(g, extraMessage, true);
        }

        player.drawCounter(g);
        player.drawBaggedCounter(g);
        player.weapon.updateHover();
        hud.drawHud(g);
    }

    /**
     * Handles one direction per tick, in the order left, right, up, down, taking both held and
     * newly pressed keys. Horizontal input moves the sight until it touches the screen edge and
     * then pans the panorama by 3 degrees, so a heading of 1 turning left becomes 358. It returns
     * true whenever a direction key is down, even if an edge stopped vertical movement.
     */
    public boolean steerSight() {
        boolean moved = true;
        PanoramaRing ring = deerField.ring;
        int step = 3;
        int[][] bounds = new int[2][2];
        int heading = ring.getHeading();
        HudPanel player = getActivePlayer();
        player.weapon.getBounds(bounds);

        if ((pressedKeys & 4) != 0 || (keys & 4) != 0) {
            if (bounds[0][0] > 0) {
                player.weapon.moveLeft();
            } else {
                heading -= step;
                if (heading < 0) heading += 360;
                deerField.setHeading(heading);
            }
        } else if ((pressedKeys & 8) != 0 || (keys & 8) != 0) {
            if (bounds[1][0] < mapWidth) {
                player.weapon.moveRight();
            } else {
                heading += step;
                if (heading > 360) heading -= 360;
                deerField.setHeading(heading);
            }
        } else if ((pressedKeys & 1) != 0 || (keys & 1) != 0) {
            if (bounds[0][1] > 0) player.weapon.moveUp();
        } else if ((pressedKeys & 2) != 0 || (keys & 2) != 0) {
            if (bounds[1][1] < huntAreaHeight) player.weapon.moveDown();
        } else {
            moved = false;
        }

        return moved;
    }

    /**
     * Fires only on the action key when armed, with shots left, below the bag limit and at least
     * 3000 ms of timer since the last shot. A last shot at 5000 and a timer of 7900 is still too
     * early. The weapon's result goes to the behavior. It always returns false, so the rest of the
     * tick continues.
     */
    public boolean checkScoring() {
        HudPanel player = getActivePlayer();

        if ((keys & 16) == 0) {
            return false;
        }

        if (player.armed) {
            if (player.shotsLeft < 1) {
                return false;
            } else if (player.bagged == maxKills()) {
                return false;
            } else if (timer - player.weapon.lastShotTime < 3000) {
                return false;
            } else {
                hud.behavior.reactToHunter(player.weapon.fire());
            }
        }

        return false;
    }

    /**
     * Open season plays with hunters[0] and a season hunt with hunters[1], so gear, stats and
     * kills are kept apart for the two modes.
     */
    public HudPanel getActivePlayer() {
        return openSeason ? hunters[0] : hunters[1];
    }

    /**
     * Queues a tip when its own condition holds and returns whether it did. The deer-sign and
     * attractant tips set a one-shot flag, so each shows only once. The targeting and new-deer
     * tips are always shown. A tip text not listed here is never shown, and addMessage drops
     * duplicates.
     */
    public boolean showTip(String tip) {
        long now = System.currentTimeMillis();
        boolean shown = false;

        if (!showTips) return false;

        if (tip.equals("Deer are most often found in locations where DEER SIGNS are present on the map.")) {
            if (!scene.trackFound && !scene.signNearby && now - deerField.lastTime > 5000L && !deerField.idle) {
                deerField.idle = true;
                shown = true;
            }
        } else if (!tip.equals("If Targeting is set to Exp. in the Options menu, you will have to adjust your aim for both DISTANCE and WIND DIRECTION.") && !tip.equals("A deer has entered the hunting ground.")) {
            if (tip.equals("Each weapon has a maximum effective range.  Lure deer in closer by using DEER CALLS and ATTRACTANTS.")) {
                // Half the time the general range tip is replaced by the range of the current
                // weapon type.
                if (RecordStoreUtil.randomInt(2) == 1) {
                    switch (getActivePlayer().weapon.weaponType) {
                    case 0: 
                        tip = "The effective range of your 12 Gauge shotgun is 450 feet.";
                        break;
                    case 1: 
                        tip = "The effective range of your bolt rifle is 1,200 feet.";
                        break;
                    case 2: 
                        tip = "The effective range of your crossbow is 200 feet.";
                        break;
                    case 3: 
                        tip = "The effective range of your compound bow is 150 feet.";
                    }
                }

                shown = true;
            } else if (tip.equals("Check the DISTANCE and SPECIES of a deer with the BINOCULARS.")) {
                HudPanel player = getActivePlayer();
                // Shows only when exactly four shots have been used and nothing is bagged: in open
                // season that means 6 shots left.
                if (player.shotsLeft == maxShots() - 4 && player.bagged == 0) shown = true;
            } else if (tip.equals("Attract deer by using DEER CALLS and ATTRACTANTS.")) {
                DeerBehavior behavior = hud.behavior;

                if (!behavior.hasSpawned && behavior.spawnTime != -1L && now - behavior.spawnTime > 10000L) {
                    behavior.hasSpawned = true;
                    shown = true;
                }
            } else if (tip.equals("The movement of your target sight is caused by your breathing. As your WEAPONS skill increases your scope will become more stable.")) {
                HudPanel player = getActivePlayer();
                Scope weapon = player.weapon;

                if (player.mode == 9) return false;

                if (!weapon.hovering) return false;

                // The breathing tip needs the sight to have hovered for 5000 ms and a stat 4 of at
                // most 10000; binocular mode never gets it.
                if (System.currentTimeMillis() - weapon.hoverStartTime < 5000L) {
                    return false;
                }

                if (player.getStat(4) > 10000) return false;

                shown = true;
            }
        } else {
            shown = true;
        }

        if (shown) addMessage(tip, true, true, false);

        return shown;
    }

    /**
     * Open season gets a fixed welcome for the free location. A season hunt gets a time-and-place
     * line for the hunt location followed by one line for the season. A location outside 0..2 adds
     * no place name.
     */
    public String getIntroText() {
        int level;
        String introText = "";

        if (openSeason) level = freeLocation;
        else level = huntLocation;

        if (openSeason) {
            introText = introText + "Welcome to open season in ";

            switch (level) {
            case 0: 
                introText = introText + "Kansas";
                break;
            case 1: 
                introText = introText + "Upstate NY";
                break;
            case 2: 
                introText = introText + "Idaho";
            }

            introText = introText + ". You have 10 shots and there is no limit to the number of deer you can bag. Can you attain the rank of Master Hunter?";
        } else {
            switch (level) {
            case 0: 
                introText = introText + "It is 6am in a field in Kansas. ";
                break;
            case 1: 
                introText = introText + "It is 5am in a meadow upstate New York. ";
                break;
            case 2: 
                introText = introText + "It is 7am in a clearing in Idaho. ";
            }

            switch (getSeason()) {
            case 0: 
                introText = introText + "During the pre-rut season deer are looking for food. ";
                break;
            case 1: 
                introText = introText + "During the rut season the big bucks are less interested in food than they are in finding a doe. ";
                break;
            case 2: 
                introText = introText + "During the post-rut season deer are looking for food. ";
                break;
            }

            introText = introText + "Check your map for signs and happy hunting!";
        }

        return introText;
    }

    /**
     * Builds numbered menu lines: the first two gear names always, then one line per owned gear
     * slot, numbered on from 3. With gear {true, true, false, false} the menu has 4 lines, the
     * last two using gearNames[2] and gearNames[3]. The length only matches when gearNames holds
     * two fixed entries followed by one per gear slot.
     */
    public String[] getGearMenu() {
        int length = GameData.gearNames.length;
        HudPanel player = getActivePlayer();

        for (int item = 0; item < player.gear.length; ++item) {
            if (!player.gear[item]) --length;
        }

        String[] menu = new String[length];
        menu[0] = "1 " + GameData.gearNames[0];
        menu[1] = "2 " + GameData.gearNames[1];
        int index = 2;

        for (int item = 0; item < player.gear.length; ++item) {
            if (player.gear[item]) {
                menu[index] = "" + (index + 1) + " " + GameData.gearNames[2 + item];
                ++index;
            }
        }

        return menu;
    }

    public int getSeason() {
        return openSeason ? freeSeason : huntSeason;
    }

    /**
     * Reloads the ten icons only when none are loaded yet or the season differs from the current
     * one, and then stores the season in the free or hunt slot, depending on the mode. Because the
     * comparison runs before that store, the first call with a new season loads it.
     */
    public void loadSeason(int season) {
        int[] previousAntlerIds = new int[5];
        int[] previousAnimalIds = new int[5];

        if (!iconsLoaded || season != getSeason()) {
            antlerIconIds[0] = 11;
            antlerIconIds[1] = 12;
            antlerIconIds[2] = 13;
            antlerIconIds[3] = 14;
            antlerIconIds[4] = 15;
            animalIconIds[0] = 16;
            animalIconIds[1] = 17;
            animalIconIds[2] = 18;
            animalIconIds[3] = 19;
            animalIconIds[4] = 20;

            if (season == 2) iconSet = 26;
            else if (season == 1) iconSet = 25;
            else iconSet = 0;

            for (int icon = 0; icon < 5; ++icon) {
                antlerIcons[icon] = GameMIDletDEER.resourceLoader.getImageVariant(antlerIconIds[icon], iconSet);
                animalIcons[icon] = GameMIDletDEER.resourceLoader.getImageVariant(animalIconIds[icon], iconSet);
            }

            if (openSeason) freeSeason = season;
            else huntSeason = season;
        }

        iconsLoaded = true;
    }

    /**
     * Sets both locations to 0, the score to 0 and the weapon type to 1. loadSeason and resetGear
     * both read openSeason to pick the player, and initSkills reads experience.
     */
    public void resetGame() {
        int startingLevel = 0;
        int startingSeason = 0;
        totalScore = 0;
        huntLocation = freeLocation = startingLevel;
        trophyCount = 0;
        loadSeason(startingSeason);
        getActivePlayer().weapon.weaponType = 1;
        resetGear();
        initSkills();
    }

    public void resetGear() {
        for (int item = 0; item < 4; ++item) {
            getActivePlayer().gear[item] = defaultGear[item];
        }
    }

    /**
     * Copies the active player into the editable selection fields. With full set, it first resets
     * the game and locks every location except the first.
     */
    public void backupState(boolean full) {
        if (full) {
            resetGame();
            unlocked[0] = true;
            unlocked[1] = false;
            unlocked[2] = false;
        }

        HudPanel player = getActivePlayer();

        for (int item = 0; item < 4; ++item) {
            selectedGear[item] = player.gear[item];
        }

        for (int stat = 0; stat < 5; ++stat) {
            skillPoints[stat] = player.stats[stat] / 2000;
        }

        selectedLocation = huntLocation;
        // This later assignment decides the value, so open season edits freeLocation and a season
        // hunt edits huntLocation.
        selectedLocation = openSeason ? freeLocation : huntLocation;
        weaponType = player.weapon.weaponType;
    }

    /**
     * Writes the editable selection back to the active player. Both location fields get the chosen
     * location, and the season is only reloaded in open season.
     */
    public void restoreState() {
        HudPanel player = getActivePlayer();

        for (int item = 0; item < 4; ++item) {
            player.gear[item] = selectedGear[item];
        }

        for (int stat = 0; stat < 5; ++stat) {
            player.stats[stat] = skillPoints[stat] * 2000;
        }

        huntLocation = freeLocation = selectedLocation;
        if (openSeason) loadSeason(selectedSeason);
        player.weapon.weaponType = weaponType;
    }

    /**
     * Gives stats 1 to 4 fixed starting values and gives stat 0 the rest of a pool of 40000 +
     * 120000*experience/270. Experience 27 gives 52000, minus 20000 for the other four, so stat 0
     * is 32000; experience 0 leaves it 20000.
     */
    public void initSkills() {
        HudPanel player = getActivePlayer();
        int distribution = 120000;
        int minimum = 4000;
        player.stats[1] = minimum;
        player.stats[2] = minimum + 2000;
        player.stats[3] = minimum + 2000;
        player.stats[4] = minimum;
        player.stats[0] = minimum * 10 + distribution * experience / 270;
        player.stats[0] -= player.stats[1] + player.stats[2] + player.stats[3] + player.stats[4];
    }

    /**
     * Does nothing and returns false while shots remain and exactly 3 are not bagged. Otherwise it
     * refills the player for the next hunt and moves the season on (0, 1, 2, then 0).
     */
    public boolean advanceHunt() {
        HudPanel player = getActivePlayer();
        boolean advanced = true;

        if (player.shotsLeft >= 1 && player.bagged != 3) {
            return false;
        }

        player.shotsLeft = maxShots();
        player.bagged = 0;
        player.misses = 0;
        player.scentSprays = 10;
        player.blockerSprays = 10;
        player.foodPieces = 10;

        // After the last season it tries the next location. With 4 kills at location 0, location 1
        // (threshold 3) opens and raises rank, which saves the records. If too few kills were
        // made, it returns false but still wraps the season, and the kill count at the location is
        // cleared either way.
        if (huntSeason == 2) {
            int location = (huntLocation + 1) % 3;

            if (player.locationBagged >= unlockThresholds[location]) {
                if (location > rank) {
                    rank = location;
                    saveRecords(false);
                }

                huntLocation = freeLocation = location;
            } else {
                advanced = false;
            }

            player.locationBagged = 0;
        }

        int season = (huntSeason + 1) % 3;
        loadSeason(season);

        return advanced;
    }

    /**
     * Writes the career slot (record 5): the marker 42, hunters[0] gear and stats, experience,
     * rank, the entry count and all 10 best-score slots whether filled or not. loadRecords must
     * read the same order. With clear set, only marker 41 is written. Returns false only on an
     * IOException.
     */
    public boolean saveRecords(boolean clear) {
        boolean saved = false;

        try {
            byteBuffer = new ByteArrayOutputStream();
            outStream = new DataOutputStream(byteBuffer);

            if (!clear) {
                outStream.writeInt(42);

                for (int item = 0; item < 4; ++item) {
                    outStream.writeInt(hunters[0].gear[item] ? 1 : 0);
                }

                for (int stat = 0; stat < 5; ++stat) {
                    outStream.writeInt(hunters[0].stats[stat]);
                }

                outStream.writeInt(experience);
                outStream.writeInt(rank);
                outStream.writeInt(trophyEntries);

                for (int entry = 0; entry < 10; ++entry) {
                    outStream.writeInt(trophyScores[entry]);
                    outStream.writeInt(bestSpecies[entry]);
                    outStream.writeInt(bestAntlers[entry]);
                    outStream.writeInt(bestWeights[entry]);
                    outStream.writeInt(bestWeapons[entry]);
                    outStream.writeInt(bestBonuses[entry]);
                }
            } else {
                outStream.writeInt(41);
            }

            RecordStoreUtil.saveRecord("s.dat", 5, byteBuffer.toByteArray());
            saved = true;
        } catch (IOException e) {}

        return saved;
    }

    /**
     * Any marker other than 42 resets the career counters. An IOException is swallowed and keeps
     * whatever was read before it.
     */
    public void loadRecords() {
        try {
            DataInputStream in = RecordStoreUtil.openStream("s.dat", 5);

            if (in.readInt() == 42) {
                for (int item = 0; item < 4; ++item) {
                    hunters[0].gear[item] = in.readInt() == 1;
                }

                for (int stat = 0; stat < 5; ++stat) {
                    hunters[0].stats[stat] = in.readInt();
                }

                experience = in.readInt();
                rank = in.readInt();
                trophyEntries = in.readInt();

                for (int entry = 0; entry < 10; ++entry) {
                    trophyScores[entry] = in.readInt();
                    bestSpecies[entry] = in.readInt();
                    bestAntlers[entry] = in.readInt();
                    bestWeights[entry] = in.readInt();
                    bestWeapons[entry] = in.readInt();
                    bestBonuses[entry] = in.readInt();
                }
            } else {
                clearRecords();
            }
        } catch (IOException e) {}
    }

    public void setFlags(boolean tips, boolean targeting) {
        showTips = tips;
        expertTargeting = targeting;
    }

    /**
     * Only the counters are zeroed; the slot arrays keep their values, but a zero trophyEntries
     * keeps them out of the trophy list and the ranking.
     */
    public void clearRecords() {
        experience = 0;
        rank = 0;
        trophyEntries = 0;
    }

    /**
     * Circle of radius size centred on (x, y), with cross lines reaching 3 pixels past the circle
     * on each side.
     */
    public void drawTarget(Graphics g, int x, int y, int size, int color) {
        g.setColor(color);
        g.drawArc(x - size, y - size, size * 2, size * 2, 0, 360);
        g.drawLine(x, y - size - 3, x, y + size + 3);
        g.drawLine(x - size - 3, y, x + size + 3, y);
    }

    /**
     * Empties the queue and hides the bar; the start time is stamped now, so a message queued
     * later waits its delay from this point.
     */
    public void resetMessages() {
        messageStartTime = System.currentTimeMillis();
        messageShown = false;
        messageFresh = false;
        messageSticky = false;
        messageCount = 0;
    }

    /**
     * An entry already in the queue is ignored. A null message empties the queue and clears its
     * timing. A new entry is only added while fewer than 9 are queued. With show set the message
     * is marked fresh, and the timer restarts only if the bar is not already scrolling, so the
     * current message keeps its place.
     */
    public void addMessage(String msg, boolean show, boolean unused, boolean sticky) {
        int i;

        for (i = 0; i < messageCount; ++i) {
            if (messages[i].equals(msg)) break;
        }

        if (i < messageCount) return;

        if (msg != null) {
            if (messageCount < 9) {
                int k;

                for (k = 0; k < messageCount; ++k) {
                    if (messages[k].equals(msg)) break;
                }

                if (k == messageCount) messages[messageCount++] = msg;
            }
        } else {
            messageCount = 0;
        }

        messageSticky = sticky;

        if (msg == null) {
            messageStartTime = 0L;
            messageFresh = false;
        }

        if (show) {
            messageFresh = true;

            if (!messageShown) messageStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Removes the first match and closes the gap; nothing changes if the text is not queued.
     */
    public void removeMessage(String msg) {
        for (int i = 0; i < messageCount; ++i) {
            if (messages[i].equals(msg)) {
                for (int j = i + 1; j < messageCount; ++j) {
                    messages[j - 1] = messages[j];
                }

                if (messageCount > 0) --messageCount;

                return;
            }
        }
    }

    /**
     * Scrolls the head of the queue through the bar at 60 pixels per second, from the right edge
     * leftwards. Outside states 2 to 5 the queue is cleared. A sticky message waits until 2000 ms
     * pass without input, and a message that is not fresh waits 5000 ms before it shows.
     */
    public void drawMessage(Graphics g) {
        long now = System.currentTimeMillis();
        int elapsed = (int) (now - messageStartTime);

        if (state != 2 && state != 3 && state != 5 && state != 4) {
            resetMessages();
            return;
        }

        if (messageCount <= 0) return;

        if (!messageShown && messageSticky && now - lastInputTime < 2000L) {
            messageStartTime = now;
            return;
        }

        String message = messages[0];
        int textEnd = hudWidth + g.getFont().stringWidth(message);

        if (!messageShown && !messageFresh) {
            if ((int) (now - messageStartTime) > 5000) {
                messageShown = true;
                messageStartTime = now;
            }

            return;
        }

        messageShown = true;
        messageFresh = false;
        g.setColor(0);
        g.fillRect(0, huntAreaBottom(), hudWidth, 19);

        if (elapsed <= 0) return;

        String partialMessage = "";
        int speed = 60;
        // The message is done once it has moved the bar width plus its own width: with a 176-pixel
        // bar and 200-pixel text that is 376 pixels, about 6267 ms. Then the queue shifts and the
        // next message starts timing.
        int scrollDistance = elapsed * speed / 1000;
        int offsetX = 0 + hudWidth - scrollDistance;

        if (scrollDistance >= textEnd) {
            if (messageCount > 0) {
                for (int i = 1; i < messageCount; ++i) {
                    messages[i - 1] = messages[i];
                }

                --messageCount;
                messageStartTime = now;
            }

            if (messageCount <= 0) messageShown = false;

            lastInputTime = now;
            return;
        }

        int[][] bounds = new int[2][2];
        bounds[0][1] = huntAreaBottom();
        bounds[1][1] = 19;

        // While the text is entering, the clip is the scrolled part of the bar on the right. After
        // that the string is cut from the front in proportion to the scroll: 200-pixel,
        // 40-character text scrolled 276 pixels drops (276-176)*40/200 = 20 characters and draws
        // the rest at x 0.
        if (scrollDistance < hudWidth) {
            bounds[0][0] = offsetX;
            bounds[1][0] = scrollDistance;
            partialMessage = message;
        } else {
            int overflow = textEnd - hudWidth;
            bounds[0][0] = 0;
            bounds[1][0] = hudWidth;
            partialMessage = message.substring((scrollDistance - hudWidth) * message.length() / overflow, message.length());
        }

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        g.setColor(16711680);
        g.setClip(bounds[0][0], bounds[0][1], bounds[1][0], bounds[1][1]);
        g.drawString(partialMessage, bounds[0][0], huntAreaBottom() + 3, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Draws fixed text in the bar only when no message is queued, or when a sticky message is
     * still held back (recent input within 2000 ms and not yet shown). suppressFill skips the
     * black background so the scene stays visible behind the text.
     */
    public void drawMessageBar(Graphics g, String text, boolean suppressFill) {
        long now = System.currentTimeMillis();

        if (messageCount > 0 && (!messageSticky || now - lastInputTime >= 2000L || messageShown)) {
            return;
        }

        int[][] bounds = new int[2][2];
        bounds[0][0] = 0;
        bounds[0][1] = huntAreaBottom();
        bounds[1][0] = hudWidth;
        bounds[1][1] = 19;

        if (!suppressFill) {
            g.setColor(0);
            g.fillRect(bounds[0][0], bounds[0][1], bounds[1][0], bounds[1][1]);
        }

        if (text == null) return;

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        g.setColor(16711680);
        g.setClip(this.bounds[0][0], this.bounds[0][1], this.bounds[1][0], this.bounds[1][1]);
        g.drawString(text, 0, huntAreaBottom() + 3, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public void setExtraMessage(String message) {
        extraMessage = message;
    }

    /**
     * Picks the player mode from the end of the item name: a weapon maps weapon types 0 to 3 onto
     * modes 1 to 4, and the other items have fixed modes. An unknown name keeps the previous
     * selected mode. With makeVisible set, it returns to the view it came from; the scope view is
     * re-entered only when armed or using binoculars and the weapon type is not 3.
     */
    public void applyItem(String itemName, boolean makeVisible) {
        HudPanel player = getActivePlayer();

        if (itemName.endsWith("Weapon")) {
            switch (player.weapon.weaponType) {
            case 0: 
                player.selectedMode = 1;
                break;
            case 1: 
                player.selectedMode = 2;
                break;
            case 2: 
                player.selectedMode = 3;
                break;
            case 3: 
                player.selectedMode = 4;
                break;
            }
        } else if (itemName.endsWith("Binoculars")) {
            player.selectedMode = 9;
        } else if (itemName.endsWith("Scent")) {
            player.selectedMode = 5;
        } else if (itemName.endsWith("Scent Blocker")) {
            player.selectedMode = 6;
        } else if (itemName.endsWith("Deer Food")) {
            player.selectedMode = 8;
        } else if (itemName.endsWith("Deer Call")) {
            player.selectedMode = 7;
        }

        player.setMode(player.selectedMode);

        if (makeVisible) {
            if (previousState == 3) {
                setState(3);
            } else if (previousState == 4) {
                if (player.armed || player.mode == 9) {
                    if (player.weapon.weaponType != 3) {
                        setState(4);
                        return;
                    }
                }

                setState(3);
            }
        }
    }

    /**
     * Fills the rectangle with tiles of one image in columns 12 plus randomInt(12) pixels wide.
     * About one tile in four takes its slice from the right edge of the image, so the rows do not
     * repeat visibly. Each tile is clipped to the view.
     */
    public static void drawBackground(Graphics g, int sx, int sy, int ex, int ey) {
        int[][] bounds = new int[2][2];
        bounds[0][0] = GameScreen.viewX;
        bounds[0][1] = GameScreen.viewY;
        bounds[1][0] = GameScreen.viewWidth;
        bounds[1][1] = GameScreen.viewHeight;
        Image image = GameMIDletDEER.resourceLoader.getImage(52);
        int h = image.getHeight();
        // fixed seed so the tile pattern is the same on every repaint
        RecordStoreUtil.seedRandom(4454L);

        for (int ty = sy; ty < ey; ty += h) {
            int w;

            for (int tx = sx; tx < ex; tx += w) {
                w = 12 + RecordStoreUtil.randomInt(12);

                if (RecordStoreUtil.randomInt(4) == 0) {
                    drawClipped(g, image, bounds, tx, ty, w, h, image.getWidth() - w, 0);
                } else {
                    drawClipped(g, image, bounds, tx, ty, w, h, 0, 0);
                }
            }
        }
    }

    /**
     * Projects one deer into the panorama. Slot 1 is its heading in degrees, slot 3 its size,
     * scaled by span/screenWidth into a half-width in degrees, slot 0 its distance and slot 4 its
     * icon. State 4 uses the animal icons over a 45-degree span; other states use the antler icons
     * over 90 degrees.
     */
    public void drawDeer(int[] deer, Graphics g, int heading, int mode, boolean barShown, int season) {
        Image image;

        if (mode == 4) image = animalIcons[deer[4]];
        else image = antlerIcons[deer[4]];

        int span = mode == 4 ? 45 : 90;
        int viewBottom = huntAreaHeight - (barShown ? 19 : 0);
        int viewLeft = heading - span / 2;
        int viewRight = heading + span / 2;
        int halfSize = deer[3] * span / screenWidth;
        int deerLeft = deer[1] - halfSize;
        int deerRight = deer[1] + halfSize;
        int[][] clipBounds = new int[2][2];
        clipBounds[0][0] = 0;
        clipBounds[0][1] = 0;
        clipBounds[1][0] = mapWidth;
        clipBounds[1][1] = viewBottom;

        // shift by a full turn when the view or the deer wraps past 0/360 degrees
        if (deerLeft < span / 2 && viewRight > 360 - span) {
            viewLeft -= 360;
            viewRight -= 360;
        }

        if (viewLeft < span && deerRight > 360 - span) {
            deerLeft -= 360;
            deerRight -= 360;
        }

        // With a heading of 350 and a span of 90, the view is 305 to 395; a deer at 10 with
        // half-width 5 triggers the first shift, so the view becomes -55 to 35, and the deer is
        // drawn at x = mapWidth*60/90.
        if (deerLeft <= viewRight && deerRight >= viewLeft) {
            int x = mapWidth * (deerLeft - viewLeft) / span;
            // Outside the scope view the distance is doubled, so deer stand higher. At distance
            // 100 that gives 200, a lift of 50*150/200 = 37 and then 37*87/50 = 64 pixels when
            // scaleFactor is 87.
            int distance = mode == 4 ? deer[0] : 2 * deer[0];
            int lift = 50 * (distance - 50) / distance * scaleFactor / 50;
            drawClipped(g, image, clipBounds, x, huntAreaHeight - lift - image.getHeight() - 5, image.getWidth(), image.getHeight(), 0, 0);
        }
    }

    /**
     * Set to this object's runtime class by the constructor.
     */
    public static Class ownerClass;
}
