/*
 * Runs the first-person hunt view. start() picks image variants for the location and season and
 * loads the panorama ring. It also scatters 15 deer at random distances and bearings and sorts
 * them farthest first. render() draws the ring, the deer, the sight, the scope and the HUD.
 * updateAim(), turnSight(), selectByHotkey() and handleAction() read the key bitmasks on the game
 * to move the scope, rotate the ring, switch modes and use gear. Heading changes made here go
 * through setHeading(), which keeps the ring and the eight-frame wind indicator in step, and
 * cleanup() releases the images when the view is left.
 */
package unnamed;

import com.ixvovio.game.GameMIDletDEER;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DeerManager
{
  public HuntScreen game;
  /**
   * Slots 0-5 hold the location images, 6 holds image 35 and 7 holds the wind indicator strip;
   * start() fills them and cleanup() clears all 11.
   */
  public Image[] images = new Image[11];
  public Image[] fillImages = new Image[1];
  /**
   * Palette indices chosen by start(): [0] for images 0-4, [1] for image 5, [2] for image 35.
   */
  public int[] paletteVariants = new int[4];
  public int[] fillVariants = new int[1];
  public PanoramaRing ring;
  
  // per deer: [distance][angle][kind][half icon width][icon index]
  public int[][] deers = new int[15][5];
  
  // deer indices in drawing order, farthest first
  public int[] deerOrder = new int[15];
    
  public AnimatedSprite windIndicator = new AnimatedSprite();
  public AnimatedSprite hudIndicator = new AnimatedSprite();  
  public long lastTime;
  public boolean idle;
  
  /**
   * Matched by position with the action list built in selectByHotkey(), so the first mask selects
   * the weapon mode, the second mode 9, and the rest the owned gear.
   */
  public final static int[] hotkeyMasks = {0x20, 0x40, 0x80, 0x100, 0x200};
  
  public DeerManager(HuntScreen game) {
    this.game = game;
    
    this.ring = new PanoramaRing(this.game);
  }

  public void start() {
    int angle;
    int index;
    
    TrackingScene scene = this.game.scene;
    HudPanel player = this.game.getActivePlayer();
    int startIndex;
    // Any location other than 0, 1 or 2 returns at once, leaving images, ring and deer untouched.
    switch (this.game.openSeason ? this.game.freeLocation : this.game.huntLocation) {
      case 0: {
        startIndex = 4;
        switch (this.game.getSeason()) {
          case 0: {
            this.paletteVariants[0] = 0;
            this.paletteVariants[1] = 0;
            this.paletteVariants[2] = 0;
            break;
          }
          case 1: {
            this.paletteVariants[0] = 5;
            this.paletteVariants[1] = 8;
            this.paletteVariants[2] = 5;
            break;
          }
          case 2: {
            this.paletteVariants[0] = 6;
            this.paletteVariants[1] = 9;
            this.paletteVariants[2] = 6;
          }
        }
        break;
      }
      case 1: {
        startIndex = 28;
        switch (this.game.getSeason()) {
          case 0: {
            this.paletteVariants[0] = 0;
            this.paletteVariants[1] = 0;
            this.paletteVariants[2] = 0;
            break;
          }
          case 1: {
            this.paletteVariants[0] = 17;
            this.paletteVariants[1] = 20;
            this.paletteVariants[2] = 5;
            break;
          }
          case 2: {
            this.paletteVariants[0] = 18;
            this.paletteVariants[1] = 21;
            this.paletteVariants[2] = 6;
          }
        }
        break;
      }
      case 2: {
        startIndex = 21;
        switch (this.game.getSeason()) {
          case 0: {
            this.paletteVariants[0] = 0;
            this.paletteVariants[1] = 13;
            this.paletteVariants[2] = 0;
            break;
          }
          case 1: {
            this.paletteVariants[0] = 11;
            this.paletteVariants[1] = 0;
            this.paletteVariants[2] = 5;
            break;
          }
          case 2: {
            this.paletteVariants[0] = 12;
            this.paletteVariants[1] = 15;
            this.paletteVariants[2] = 6;
          }
        }
        break;
      }
      default: {
        return;
      }
    }
    
    // Each location owns six consecutive images from startIndex; with location 1 that is images
    // 28-33, the first five tinted with paletteVariants[0] and the sixth with paletteVariants[1].
    for (int i = 0; i < 6; i++) {
      index = i < 5 ? 0 : 1;
      this.images[i] = GameMIDletDEER.resourceLoader.getImageVariant(startIndex + i, this.paletteVariants[index]);
    }
    this.images[6] = GameMIDletDEER.resourceLoader.getImageVariant(35, this.paletteVariants[2]);
    
    if (scene.signNearby && !scene.trackFound) {
      this.game.addMessage("Deer indicators found, but no deer is present.", true, true, false);
    }
    
    this.game.setExtraMessage(null);
    
    // The old heading is read before the ring is reset and reloaded, then reapplied below; after
    // state 2 the view starts at heading 0 instead.
    angle = 0;
    if (this.game.previousState != 2) {
      angle = ring.getHeading();
    }
    ring.reset();

    // Packs the cursor's 26-unit grid cell into one number, column times 1000 plus row; a cursor
    // at (60, 130) gives 2 * 1000 + 5 = 2005.
    long originWorldIndex = scene.cursor[0] / 26 * 1000 + scene.cursor[1] / 26;
    ring.loadRing(this.images, originWorldIndex);
    
    this.windIndicator.setPosition(HuntScreen.indicatorX, 3);    
    this.windIndicator.setVisible(true);
    
    this.images[7] = GameMIDletDEER.resourceLoader.getImage(39);
    this.windIndicator.setImage(this.images[7], 8);
    
    if (this.game.previousState == 2) {
      this.setHeading(0);
    }
    else {
      this.setHeading(angle);
    }
    
    for (int i = 0; i < 15; i++) {      
      // Two times in three the kind is 3 or 4, otherwise 0, 1 or 2, since randomInt(n) returns 0
      // to n-1.
      int bucks = RecordStoreUtil.randomInt(3) >= 1 ? 3 + RecordStoreUtil.randomInt(2) : RecordStoreUtil.randomInt(3);
      this.deers[i][2] = bucks;
      this.deers[i][4] = bucks;
      this.deers[i][1] = RecordStoreUtil.randomInt(360);
      
      // Kinds 3 and 4 are placed 300-599 away, kinds 0-2 only 50-349 away.
      if (bucks > 2) {
        this.deers[i][0] = 300 + RecordStoreUtil.randomInt(300);
      }
      else {
        this.deers[i][0] = 50 + RecordStoreUtil.randomInt(300);
      }
      
      // Half the antler icon width for this kind, kept so drawing can centre the icon without
      // recomputing it.
      this.deers[i][3] = this.game.antlerIcons[this.deers[i][4]].getWidth() / 2;
    }
    
    for (int i = 0; i < 15; i++) {
      this.deerOrder[i] = i;
    }
    
    // sort by distance, farthest first
    for (int i = 0; i < 15; i++) {
      // Descending sort by distance: when a farther deer is found, it swaps into slot i and
      // setting j = i restarts the scan so the new occupant is compared against every later deer.
      int[] deer = this.deers[this.deerOrder[i]];
      for (int j = i + 1; j < 15; j++) {
        if (this.deers[this.deerOrder[j]][0] > deer[0]) {
          int temp = this.deerOrder[i];
          this.deerOrder[i] = this.deerOrder[j];
          this.deerOrder[j] = temp;
          deer = this.deers[this.deerOrder[i]];
          j = i;
        }
      }
    }
    
    player.setMode(player.mode);
    
    if (this.game.previousState == 2) {
      this.game.hud.configure(true, true);
    }
    else {
      this.game.hud.setMode(this.game.hud.mode);
    }
    
    // Reseeds from the clock after the deer are placed, so later random draws do not follow the
    // placement sequence.
    RecordStoreUtil.seedRandom(System.currentTimeMillis());
    this.lastTime = System.currentTimeMillis();
    this.idle = false;
    
    // Coming from state 1, a deer is placed directly in stalking state somewhere inside the
    // current field of view; with heading 100 and a 60-degree view the heading falls in 70-129 and
    // the distance in 200-1999.
    if (this.game.previousState == 1) {
      Hud hud = this.game.hud;
      
      scene.trackFound = true;

      this.game.hud.configure(false, true);
      this.game.hud.behavior.reset();
      
      hud.heading = ring.getHeading() - this.game.fieldOfView() /2;
      hud.heading = hud.heading + RecordStoreUtil.randomInt(this.game.fieldOfView());
      hud.distance = 200 + RecordStoreUtil.randomInt(1800);
      
      this.game.hud.behavior.setState(DeerBehavior.STALKING);
      
    }
  }

  
  public void render(Graphics graphics) {
    HudPanel player = this.game.getActivePlayer();
    Scope scope = player.weapon;
    boolean horizontalDrawn = false;
    Hud hud = this.game.hud;
    boolean huntTipDrawn = false;

    // Draw order gives the layering: ring behind everything, deer farthest first so nearer ones
    // overlap, then the sight, indicator, scope and HUD.
    ring.draw(graphics);
    
    for (int i = 0; i < 15; i++) {
      int[] deer = this.deers[this.deerOrder[i]];
      
      // The sight is drawn once, just before the first deer nearer than hud.depth, so nearer deer
      // cover it; if every deer is farther it is drawn after them.
      if (!horizontalDrawn && deer[0] < hud.depth) {        
        horizontalDrawn = true;
        hud.drawSight(graphics, ring.getHeading());
      }
      this.game.drawDeer(deer, graphics, ring.getHeading(), this.game.state, this.game.messageShown, this.game.getSeason());
    }
    
    if (!horizontalDrawn) {
      hud.drawSight(graphics, ring.getHeading());
    }

    this.windIndicator.draw(graphics);
    
    if (scope.isVisible()) {
      scope.paint(graphics);
      huntTipDrawn = this.game.showTip("The movement of your target sight is caused by your breathing. As your WEAPONS skill increases your scope will become more stable.");
    }
    
    player.drawBanner(graphics);
    
    graphics.drawImage(this.game.mapImage, 0, HuntScreen.mapY, Graphics.TOP | Graphics.LEFT);
    
    // The extra message only shows when the scope tip did not take the message bar this frame.
    if (!huntTipDrawn && this.game.extraMessage != null) {
      this.game.drawMessageBar(graphics, this.game.extraMessage, true);
    }
    
    player.drawCounter(graphics);
    player.drawBaggedCounter(graphics);
    
    scope.updateHover();
    
    if (this.game.showTips) {    
    	long time = System.currentTimeMillis() / 1000;
      // The gear menu hint is queued when waitingForAction is false, and again during any
      // wall-clock second that is a multiple of 90.
      if (time % 90 <= 0 || !this.game.waitingForAction) {
        this.game.waitingForAction = true;
        this.game.addMessage("Press '0' for gear menu.", false,false,true);
      }
    }
    
    if (!huntTipDrawn) {
      this.game.showTip("Deer are most often found in locations where DEER SIGNS are present on the map.");
    }

  }

  /**
   * Returns true whenever a direction key is held, even if the sight could not move, and false for
   * other weapons, a hidden scope or no direction key.
   */
  public boolean updateAim() {
    boolean borderSide = true;
    int[][] bounds = new int[2][2];
    int angle = ring.getHeading();
    Scope scope = this.game.getActivePlayer().weapon;

    if (scope.weaponType != 3) {
      return false;
    }
    
    if (!scope.isVisible()) {
      return false;
    }
      
    // move the sight until it touches a border, then turn the ring
    scope.getBounds(bounds);
    
    if ((this.game.pressedKeys & 4) != 0 ||
        (this.game.keys & 4) != 0)
    {
      // bounds[0] is the sight's top-left corner and bounds[1] its bottom-right; left and right
      // move the sight until it reaches the map edge, and only then turn the ring 3 degrees.
      if (bounds[0][0] != 0) {
        scope.moveLeft();
      }
      else {        
        angle -= 3;
        if (angle < 0) {
          angle += 360;
        }
        this.setHeading( angle);
      }
      
    }
    else if ((this.game.pressedKeys & 8) != 0 ||
             (this.game.keys & 8) != 0)
    {
      if (bounds[1][0] < HuntScreen.mapWidth) {
        scope.moveRight();
      }
      else {        
        angle += 3;
        if (angle > 360) {
          angle -= 360;
        }
        this.setHeading(angle);
      }
      
      
    }
    else if ((this.game.pressedKeys & 1) != 0 ||
             (this.game.keys & 1) != 0) {
    	// Up and down only move the sight inside the hunt area and never turn the ring.
    	if (bounds[0][1] != 0) {
          scope.moveUp();
    	} 
    	
    }
    else if ((this.game.pressedKeys & 2) != 0 ||
             (this.game.keys & 2) != 0)
    {
      if (bounds[1][1] < HuntScreen.huntAreaHeight) {
        scope.moveDown();
      }
      
    }
    else
    {
      borderSide = false;
    }
    
    return borderSide;
  }

  public boolean selectByHotkey() {
    int lastMask = 0;
    HudPanel player = this.game.getActivePlayer();
    int[] actions = new int[5];
    
    // Weapon types 0-3 map to modes 1-4 and always come first, followed by mode 9 and then owned
    // gear in the order 5, 6, 8, 7. For weapon type 3 with only gear[1] and gear[3], the list is
    // [4, 9, 6, 7].
    switch (player.weapon.weaponType) {
      case 0: {
        actions[lastMask++] = 1;
        break;
      }
      case 1: {
        actions[lastMask++] = 2;
        break;
      }
      case 2: {
        actions[lastMask++] = 3;
        break;
      }
      case 3: {
        actions[lastMask++] = 4;
        break;
      }
    }
    actions[lastMask++] = 9;
    
    if (player.gear[0]) {
      actions[lastMask++] = 5;
    }
    if (player.gear[1]) {
      actions[lastMask++] = 6;
    }
    if (player.gear[2]) {
      actions[lastMask++] = 8;
    }
    if (player.gear[3]) {
      actions[lastMask++] = 7;
    }
    
    // Only the first held key among the listed masks counts; masks beyond the list length are
    // ignored.
    for (int i = 0; i < lastMask; i++) {
      if ((this.game.keys & hotkeyMasks[i]) != 0) {
        player.setMode(actions[i]);
        return true;
      }
    }
    
    return false;
  }

  /**
   * Same 3-degree wrapping turn as updateAim, but every turn is also reported to the deer
   * behaviour as hunt event 2.
   */
  public boolean turnSight() {
    boolean turned = true;
    int angle = this.ring.getHeading();
    
    if ((this.game.pressedKeys & 4) != 0 ||
        (this.game.keys & 4) != 0)
    {
      angle -= 3;
      if (angle < 0) {
        angle += 360;
      }
      this.setHeading( angle);
      this.game.hud.behavior.applyHuntEvent(2);      
      
    }
    else if ((this.game.pressedKeys & 8) != 0 ||
             (this.game.keys & 8) != 0)
    {
      angle += 3;
      if (angle > 360) {
        angle -= 360;
      }
      
      this.setHeading(angle);
      this.game.hud.behavior.applyHuntEvent(2);
      
    }
    else
    {
      turned = false;
    }
    
    
    return turned;
  }
  
  
  public boolean handleAction() {
    HudPanel player = this.game.getActivePlayer();
    Scope scope = player.weapon;
    int fx = -1;
    boolean handled = false;
    
    // Nothing happens unless bit 0x10 is set in keys; modes without a case also return false.
    if ((this.game.keys & 0x10) == 0) {
      return handled;
    }
      
    switch (player.mode) {
      case 4: {
        if (player.shotsLeft < 1) {
          return false;
        }
        if (player.bagged == this.game.maxKills()) {
          return false;
        }
        if (!scope.isVisible()) {
          return false;
        }
        // still in firing animation
        if (this.game.timer -  scope.lastShotTime < 3000) {
          return false;
        }
        
        this.game.hud.behavior.reactToHunter(scope.fire());
        handled = true;
        break;
      }
      // Sprays and food each consume one item and play a sound; the call has no stock limit, and
      // firing leaves fx at -1 so no sound is played here.
      case 5: {
        if (player.scentSprays < 1) {
          return false;
        }
        this.game.hud.behavior.applyScentLure();
        fx = 3;
        player.scentSprays--;
        handled = true;
        break;
      }
      case 6: {
        if (player.blockerSprays < 1) {
          return false;
        }
        this.game.hud.behavior.applyScentBlocker();
        fx = 3;
        player.blockerSprays--;
        handled = true;
        break;
      }
      case 8: {
        if (player.foodPieces < 1) {
          return false;
        }
        this.game.hud.behavior.applyFoodLure();
        fx = 4;
        player.foodPieces--;
        handled = true;
        break;
      }
      case 7: {
        this.game.addMessage("Call blown", true, true, false);
        this.game.hud.behavior.blowCall();
        fx = 5;
        handled = true;
        break;
      }
    }
    
    if (fx != -1) {
      GameMIDletDEER.onSoundEvent(fx, 0);
    }
    
    return handled;
  }

  public int getWindHeading() {
    TrackingScene scene = this.game.scene;
    int windAngle = HuntScreen.directionToDegrees(scene.windDirection);
    
    // The result is not normalised; updateIndicator brings it back into 0-359.
    return ring.getHeading() - windAngle + 180;
  }


  public void updateIndicator() {
    int heading = getWindHeading();
    
    // Adding 22 centres eight 45-degree sectors on their directions, so frame 0 covers about -22
    // to 22 degrees. With heading 90 and wind at 0 degrees, 270 + 22 = 292 gives frame 6.
    heading = RecordStoreUtil.normalizeAngle(heading + 22) / 45;
    
    this.windIndicator.setFrame(heading);
  }

  /**
   * Routing heading changes through here keeps the wind indicator frame consistent with the ring.
   */
  public void setHeading(int heading) {
    this.ring.setHeading(heading);
    this.updateIndicator();
  }

  public int getAngle() {
    return this.ring.getHeading();
  }

  public void cleanup() {
    this.game.resetMessages();
    
    
    for (int i = 0; i < 11; i++) {
      this.images[i] = null;
    }
    
    this.game.hud.clear();
  }
}
