package unnamed;

import com.ixvovio.game.GameMIDletDEER;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * the target deer: the one deer that can be lured, spotted and shot.
 */
public class Hud
{
    // weight in pounds [min, max] per species: Whitetail, Blacktail, Mule Deer
    public static int[][] weightRanges = {{100, 300}, {80, 200}, {150, 330}};
    /**
     * Indexed by species, in the same order as weightRanges.
     */
    public static final String[] speciesNames = {"Whitetail", "Blacktail", "Mule Deer"};

    public HuntScreen world;
    public DeerBehavior behavior;

    // species: 0 Whitetail, 1 Blacktail, 2 Mule Deer
    public int species;
    // weight in pounds
    public int weight;
    // distance in tenths of a foot, and the distance at spawn
    public int distance;
    public int spawnDistance;
    // angle on the 360 degree ring, and the angle a moving deer walks toward
    public int heading;
    public int targetHeading;
    public int posture;
    // depth for the draw order, in the units of DeerManager.deers[i][0]
    public int depth;

    public AnimatedSprite target = new AnimatedSprite();
    public boolean targetVisible;
    public int mode;
    private Image image;
    private int lastTick;

    public Hud(HuntScreen world) {
        this.world = world;
        behavior = new DeerBehavior(world);
    }

    /**
     * readies a new deer: species by locale, weight within its range.
     * @param away the deer starts out of range until it spawns
     * @param reset resets the deer's behavior
     */
    public void configure(boolean away, boolean reset) {
        species = world.scene.pickSpecies();
        // The range is inclusive at both ends if randomInt(n) yields 0..n-1. For a Whitetail this
        // is 100 + randomInt(201), so 100..300.
        weight = weightRanges[species][0] + RecordStoreUtil.randomInt(weightRanges[species][1] - weightRanges[species][0] + 1);
        if (away) {
            // One past the 11000 limit in isTargetVisible, so the deer stays unseen until it comes
            // in.
            distance = spawnDistance = 11001;
        }
        if (reset) {
            behavior.reset();
        }
        setMode(species);
    }

    /**
     * moves the deer each tick as its behavior state and posture say.
     */
    public void refresh() {
        int before = lastTick;
        int elapsed = world.timer - before;
        lastTick = world.timer;
        // A negative gap or one over a second moves nothing instead of jumping the deer. This
        // covers the first tick after lastTick starts at 0 and a timer that went back.
        if (elapsed < 0 || elapsed > 1000) {
            elapsed = 0;
        }

        switch (behavior.getState()) {
        case DeerBehavior.APPROACHING:
            // Speeds are in tenths of a foot per second: 100 is 10 ft/s. A 250 ms tick moves 25.
            // Integer division drops short ticks: at 20, a tick under 50 ms moves nothing.
            distance -= 100 * elapsed / 1000;
            break;
        case DeerBehavior.INVESTIGATING:
            distance -= 40 * elapsed / 1000;
            break;
        case DeerBehavior.STALKING:
            // creeps closer while walking (postures 0 and 3), stands otherwise
            if (posture == 0 || posture == 3) {
                distance -= 20 * elapsed / 1000;
            }
            break;
        case DeerBehavior.ESCAPING:
            // 60 ft/s. From 10990, three 250 ms ticks add 150 each and pass 11000.
            distance += 600 * elapsed / 1000;
            break;
        case DeerBehavior.WANDERING:
            // a degree each half second toward the angle it walks to
            if (world.timer / 500 != before / 500) {
                int turn = angleTo(targetHeading);
                heading += turn > 0 ? 1 : turn < 0 ? -1 : 0;
            }
            break;
        }
        // A deer in any state but IDLE never comes closer than 20 ft.
        if (distance < 200 && behavior.getState() != DeerBehavior.IDLE) {
            distance = 200;
        }
        // The step above can take heading below 0 or past 359.
        heading = RecordStoreUtil.normalizeAngle(heading);
        // For example, 11000 gives 1100.
        depth = distance / 10;
    }

    // signed difference from the deer's heading to an angle, -180..179
    private int angleTo(int angle) {
        // The +540 keeps the % operand positive. Heading 350 to angle 10: (-340 % 360 + 540) % 360
        // - 180 = 20.
        return ((angle - heading) % 360 + 540) % 360 - 180;
    }

    public int getPosture() {
        return posture;
    }

    /**
     * @param action the movement asked for: 0 wander (a new leg, within 30 degrees), 1 investigate,
     * 2 stand, stalk, graze or approach, 3 escape, 4 alerted by a shot
     */
    public void setPosture(int posture, int action) {
        this.posture = posture;
        if (action == 0) {
            // heading - 30 + 0..60, so the new leg is within 30 degrees either side.
            targetHeading = heading - 30 + RecordStoreUtil.randomInt(61);
        }
    }

    /**
     * the hunter is upwind of the deer: the wind blows from the hunter toward it.
     */
    public boolean isUpwind() {
        // windDirection is turned into degrees, then flipped 180. The deer must face within 45
        // degrees of that.
        return Math.abs(angleTo(HuntScreen.directionToDegrees(world.scene.windDirection) + 180)) <= 45;
    }

    public boolean isTargetVisible() {
        return behavior.getState() != DeerBehavior.IDLE && distance <= 11000;
    }

    /**
     * draws the deer at its angle and distance relative to the view heading.
     */
    public void drawSight(Graphics g, int viewHeading) {
        int[][] clip = new int[2][2];
        int span = world.fieldOfView();
        int w = target.getDisplayWidth();
        int h = target.getDisplayHeight();

        targetVisible = false;
        // On this return targetVisible stays false, so drawHud shows nothing.
        if (image == null || !isTargetVisible()) {
            return;
        }
        int offset = -angleTo(viewHeading);
        // An offset of 0 centres the sprite. An offset of -span/2 puts its centre on the left
        // edge.
        int x = HuntScreen.mapWidth * (offset + span / 2) / span - w / 2;
        // The floor of 51 keeps range - 50 at 1 or more and the divisor non-zero. The panorama
        // doubles depth, so deer sit higher there than in a sight.
        int range = Math.max(51, world.state == 4 ? depth : 2 * depth);
        // Lift rises toward scaleFactor with range. Range 51 gives 0; range 100 gives scaleFactor
        // / 2.
        int lift = 50 * (range - 50) / range * HuntScreen.scaleFactor / 50;
        int y = HuntScreen.huntAreaHeight - lift - h - 5;

        target.setPosition(x, y);
        clip[1][0] = HuntScreen.mapWidth;
        clip[1][1] = world.visibleHeight();
        // Drawn only if some column overlaps the screen. The source frame is posture * w.
        if (x + w > 0 && x < HuntScreen.mapWidth) {
            HuntScreen.drawClipped(g, image, clip, x, y, w, h, posture * w, 0);
            targetVisible = true;
        }
    }

    /**
     * loads the deer's sprite for the current view: small on the panorama, large in a sight.
     */
    public void setMode(int mode) {
        this.mode = mode;
        // Index 56 + 2 * mode, plus 1 in a sight (state 4). Whitetail uses 56/57 and Mule Deer
        // 60/61. It must be called again when state changes.
        image = GameMIDletDEER.resourceLoader.getImage(56 + 2 * mode + (world.state == 4 ? 1 : 0));
        target.setImage(image, 4);
    }

    /**
     * the binoculars' read-out while hovering on the deer: species and distance.
     */
    public void drawHud(Graphics g) {
        HudPanel player = world.getActivePlayer();

        if (player.mode == 9 && player.weapon.hovering && targetVisible) {
            // distance is in tenths of a foot, so /10 gives feet.
            MenuCanvas.drawOutlinedText(g, speciesNames[species] + "  " + distance / 10 + " ft", HuntScreen.mapWidth >> 1, 2, 0xFFFFFF, 0, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public void clear() {
        image = null;
        targetVisible = false;
    }
}
