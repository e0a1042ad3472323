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
    public static int[][] statRanges = {{100, 300}, {80, 200}, {150, 330}};
    public static final String[] speciesNames = {"Whitetail", "Blacktail", "Mule Deer"};

    public HuntScreen world;
    public DeerBehavior behavior;

    // species: 0 Whitetail, 1 Blacktail, 2 Mule Deer
    public int level;
    // weight in pounds
    public int shotY;
    // distance in tenths of a foot, and the distance at spawn
    public int attention;
    public int lastAttention;
    // angle on the 360 degree ring, and the angle a moving deer walks toward
    public int heading;
    public int targetHeading;
    public int posture;
    public int action;
    // depth for the draw order, in the units of DeerManager.deers[i][0]
    public int[] ranges = new int[1];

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
        level = world.menu.pickSignType();
        shotY = statRanges[level][0] + RecordStoreUtil.randomInt(statRanges[level][1] - statRanges[level][0] + 1);
        if (away) {
            attention = lastAttention = 11001;
        }
        if (reset) {
            behavior.reset();
        }
        setMode(level);
    }

    /**
     * moves the deer each tick as its behavior state says.
     */
    public void refresh() {
        int elapsed = world.timer - lastTick;
        lastTick = world.timer;
        if (elapsed < 0 || elapsed > 1000) {
            elapsed = 0;
        }

        switch (behavior.getState()) {
        case DeerBehavior.APPROACHING:
            attention -= 100 * elapsed / 1000;
            break;
        case DeerBehavior.INVESTIGATING:
            attention -= 40 * elapsed / 1000;
            break;
        case DeerBehavior.ESCAPING:
            attention += 600 * elapsed / 1000;
            break;
        case DeerBehavior.WANDERING:
            int turn = angleTo(targetHeading);
            int step = 6 * elapsed / 1000 + 1;
            if (Math.abs(turn) <= step) {
                heading = targetHeading;
                targetHeading = heading - 30 + RecordStoreUtil.randomInt(61);
            } else {
                heading += turn > 0 ? step : -step;
            }
            break;
        }
        if (attention < 200 && behavior.getState() != DeerBehavior.IDLE) {
            attention = 200;
        }
        heading = ((heading % 360) + 360) % 360;
        targetHeading = ((targetHeading % 360) + 360) % 360;
        ranges[0] = attention / 20;
        target.setFrame(posture);
    }

    // signed difference from the deer's heading to an angle, -180..179
    private int angleTo(int angle) {
        return ((angle - heading) % 360 + 540) % 360 - 180;
    }

    public int getPosture() {
        return posture;
    }

    public void setPosture(int posture, int action) {
        this.posture = posture;
        this.action = action;
        target.setFrame(posture);
    }

    /**
     * the hunter is upwind of the deer: the wind blows from the hunter toward it.
     */
    public boolean isUpwind() {
        return Math.abs(angleTo(world.menu.variant * 45 + 180)) <= 45;
    }

    public boolean isTargetVisible() {
        return behavior.getState() != DeerBehavior.IDLE && attention <= 11000;
    }

    /**
     * draws the deer at its angle and distance relative to the view heading.
     */
    public void drawSight(Graphics g, int viewHeading) {
        int[][] clip = new int[2][2];
        int span = world.targetWidth();
        int w = target.getDisplayWidth();
        int h = target.getDisplayHeight();

        targetVisible = false;
        if (image == null || !isTargetVisible()) {
            return;
        }
        int offset = -angleTo(viewHeading);
        int x = HuntScreen.mapWidth * (offset + span / 2) / span - w / 2;
        int distance = Math.max(51, world.state == 4 ? ranges[0] : 2 * ranges[0]);
        int lift = 50 * (distance - 50) / distance * HuntScreen.scaleFactor / 50;
        int y = HuntScreen.huntAreaHeight - lift - h - 5;

        target.setPosition(x, y);
        clip[1][0] = HuntScreen.mapWidth;
        clip[1][1] = world.visibleHeight();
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
        image = GameMIDletDEER.resourceLoader.getImage(56 + 2 * mode + (world.state == 4 ? 1 : 0));
        target.setImage(image, 4);
        target.setFrame(posture);
        target.setVisible(true);
    }

    /**
     * the binoculars' read-out while hovering on the deer: species and distance.
     */
    public void drawHud(Graphics g) {
        HudPanel player = world.getActivePlayer();

        if (player.mode == 9 && player.weapon.hovering && targetVisible) {
            MenuCanvas.drawOutlinedText(g, speciesNames[level] + "  " + attention / 10 + " ft", HuntScreen.mapWidth >> 1, 2, 0xFFFFFF, 0, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public void clear() {
        image = null;
        target.setImage(null, 0);
        target.setVisible(false);
        targetVisible = false;
    }
}
