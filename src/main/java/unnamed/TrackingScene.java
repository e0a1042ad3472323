/*
 * Runs the deer-sign search screen. setupScene loads a background tile for the hunting location;
 * unless the game is returning from states 3–6, it also recentres the cursor, picks a wind
 * direction and scatters ten random signs of three kinds. moveCursor steps the cursor with the
 * D-pad inside a margin. draw tiles the background, marks the cursor, names the kind of sign
 * within 10 pixels and rolls a season-and-kind chance into trackFound. pickSpecies draws a species
 * index from location weights.
 */
package unnamed;

import com.ixvovio.game.GameMIDletDEER;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TrackingScene {

    public HuntScreen world;
    
    public Image[] mapTiles = new Image[1];
    public int[] cursor = new int[2];
    public int[][] cursorBounds = new int[2][2];
    public int[] spotTypes = new int[10];
    public int[][] spotPositions = new int[10][2];
    public boolean hintShown;
    public int windDirection;
    public boolean trackFound;
    public boolean signNearby;
    
    /**
     * Indexed [season][sign type], giving the percent chance that a nearby sign sets trackFound;
     * season must be 0–2.
     */
    public static final int[][] signChances = {{70, 100, 80}, {100, 70, 80}, {70, 80, 100}};
    /**
     * Indexed [location][species], giving percent weights that sum to 100 in each row and are used
     * by pickSpecies.
     */
    public static final int[][] speciesWeights = {{90, 0, 10}, {100, 0, 0}, {60, 30, 10}};

    public TrackingScene(HuntScreen world) {
        this.world = world;
    }


    public void setupScene(int location) {
        int sheet = 0;
        int lightingVariant = 0;
        
        hintShown = false;
        releaseMapTiles();
        
        // Locations 0–2 share sheet 3 and differ only by variant. Any other value keeps sheet 0
        // variant 0, except -1, which loads nothing.
        switch (location) {
            case 0:
                sheet = 3;
                lightingVariant = 0;
                break;
            case 1:
                sheet = 3;
                lightingVariant = 3;
                break;
            case 2:
                sheet = 3;
                lightingVariant = 2;
        }
        
        if (location != -1) {
            mapTiles[0] = GameMIDletDEER.resourceLoader.getImageVariant(sheet, lightingVariant);
        }
        
        // Coming back from states 3–6 keeps the cursor, wind and sign layout, so the same search
        // resumes.
        if (world.previousState != 3 && world.previousState != 4 && world.previousState != 5 && world.previousState != 6) {
            cursor[0] = HuntScreen.viewWidth / 2;
            cursor[1] = HuntScreen.viewHeight / 2;
            windDirection = RecordStoreUtil.randomInt(8);
        }
        
        if (world.previousState != 3 && world.previousState != 4 && world.previousState != 5 && world.previousState != 6) {
            for (int i = 0; i < 10; ++i) {
                spotPositions[i][0] = RecordStoreUtil.randomInt(GameScreen.viewWidth);
                spotPositions[i][1] = RecordStoreUtil.randomInt(HuntScreen.viewHeight);
                spotTypes[i] = RecordStoreUtil.randomInt(3);
            }
        }
        
        trackFound = false;
        // huntLocation is set last because releaseMapTiles has just reset it to -1.
        world.huntLocation = location;
    }
    
    /**
     * Does nothing when no location is loaded (-1); otherwise it drops the tile references and
     * marks no location loaded.
     */
    public void releaseMapTiles() {
        if (world.huntLocation == -1) {
            return;
        }
        
        for (int i = 0; i < mapTiles.length; ++i) {
            mapTiles[i] = null;
        }
        

        
        world.huntLocation = -1;
    }
    
    public void draw(Graphics g) {
        int typeNear = -1;
        int dirX = 0;
        int dirY = 0;
        int[][] clipRegion = new int[2][2];
        Image background = mapTiles[0];
        
        // The cursor keeps a 13-pixel margin on every side; a 176x190 view allows x from 13 to 163
        // and y from 13 to 177.
        cursorBounds[0][0] = 13;
        cursorBounds[0][1] = 13;
        cursorBounds[1][0] = cursorBounds[0][0] + HuntScreen.viewWidth - 26;
        cursorBounds[1][1] = HuntScreen.viewHeight - 13;
        
        int imgWidth = background.getWidth();
        int imgHeight = background.getHeight();
        
        clipRegion[0][1] = 0;
        clipRegion[0][0] = 0;
        clipRegion[1][0] = HuntScreen.viewWidth;
        clipRegion[1][1] = HuntScreen.viewHeight;

        // заполняем экран плиткой фона
        for (int row = 0; row < HuntScreen.viewHeight; row += imgHeight) {
            for (int col = 0; col < HuntScreen.viewWidth; col += imgWidth) {
                HuntScreen.drawClipped(g, background, clipRegion, col, row, imgWidth, imgHeight, 0, 0);
            }
        }

        world.drawTarget(g, cursor[0], cursor[1], 10, 8388608);
        
        // Distance is compared squared, so 100 means a 10-pixel radius; when several signs are in
        // range, the one latest in the array wins.
        for (int i = 0; i < 10; ++i) {
            dirX = spotPositions[i][0] - cursor[0];
            dirY = spotPositions[i][1] - cursor[1];
            if (dirX * dirX + dirY * dirY <= 100) {
                typeNear = spotTypes[i];
            }
        }
        
        trackFound = false;
        signNearby = false;
        if (typeNear != -1) {
            signNearby = true;
            // The chance is rolled again on every draw, so trackFound can change between frames
            // while the cursor rests on a sign.
            trackFound = RecordStoreUtil.randomInt(100) < signChances[world.getSeason()][typeNear];
        }
        
        String msg = null;
        switch (typeNear) {
            case -1:
                msg = "No signs of deer";
                break;
            case 0:
                msg = "Deer scrapings";
                break;
            case 1:
                msg = "Deer tracks";
                break;
            case 2:
                msg = "Deer droppings";
        }
        
        world.drawMessageBar(g, msg, false);
        
        // The hint is added on each draw until moveCursor sets hintShown.
        if (!hintShown) {
            world.addMessage("Use the D-Pad to look for deer signs", true, false, true);
        }
    }
    
    /**
     * Handles one direction per call, checked in the order up, down, left, right, using both the
     * held and accumulated masks. It moves 3 pixels and clamps at the bounds. It returns true
     * whenever a D-pad bit was set, even if clamping kept the cursor in place.
     */
    public boolean moveCursor() {
        boolean changed = true;
        int[] cur = this.cursor;
        int[][] bounds = this.cursorBounds;
        int speed = 3;
        
        if ((this.world.pressedKeys & 1) != 0 || (this.world.keys & 1) != 0) {
            // Вверх
            if (cur[1] - speed > bounds[0][1]) {
                cur[1] -= speed;
            } else {
                cur[1] = bounds[0][1];
            }
        } else if ((this.world.pressedKeys & 2) != 0 || (this.world.keys & 2) != 0) {
            // Вниз
            if (cur[1] + speed < bounds[1][1]) {
                cur[1] += speed;
            } else {
                cur[1] = bounds[1][1];
            }
        } else if ((this.world.pressedKeys & 4) != 0 || (this.world.keys & 4) != 0) {
            // Влево
            if (cur[0] - speed > bounds[0][0]) {
                cur[0] -= speed;
            } else {
                cur[0] = bounds[0][0];
            }
        } else if ((this.world.pressedKeys & 8) != 0 || (this.world.keys & 8) != 0) {
            // Вправо
            if (cur[0] + speed < bounds[1][0]) {
                cur[0] += speed;
            } else {
                cur[0] = bounds[1][0];
            }
        } else {
            changed = false;
        }
        
        if (changed) {
            hintShown = true;
            world.removeMessage("Use the D-Pad to look for deer signs");
        }
        
        return changed;
    }
    
    /**
     * Walks cumulative weights and returns i when roll lies in [chance, chance+weight). With row
     * {60,30,10}, roll 75 passes 0–59 and returns 1. Zero weights are skipped, and 0 is the
     * fallback. In open season the row comes from freeLocation rather than huntLocation.
     */
    public int pickSpecies() {
        int roll = RecordStoreUtil.randomInt(100);
        int chance = 0;
        int location = world.openSeason ? world.freeLocation : world.huntLocation;
        
        for (int i = 0; i < 3; ++i) {
            int weight = speciesWeights[location][i];
            if (weight != 0) {
                if (roll < chance || roll >= chance + weight) {
                    chance += weight;
                } else {
                    return i;
                }
            }
        }
        
        return 0;
    }

}
