/*
 * Models the aiming sight drawn over the hunt area. updateSway moves the sight along a sine path
 * around an origin (originX, originY), driven by game.timer. isRecoiling takes over the vertical
 * position for 400 timer units after a shot. The d-pad moves shift both the sight and its origin,
 * so the sway keeps circling the new aim point. fire reads the sight centre and hud data to decide
 * a hit, then writes bagged deer, misses and experience into the active HudPanel and game. paint
 * draws the sight only in mode 4, and updateHover records when the sight bounds overlap the
 * visible target.
 */
package unnamed;

import com.ixvovio.game.GameMIDletDEER;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Scope {
	public HuntScreen game;

	public int weaponType;
	public int lastShotTime;
	public int x;
	public int y;
	public int width;
	public int height;
	public int originX;
	public int originY;
	public boolean visible;
	public boolean hovering;
	public long hoverStartTime;

	public static final int[] maxRanges = {0x2F26, 0x9664, 0x7D0, 0xA50 };
	public static final int[] swayRates = {4, 2, 40, 52 };

	public Scope(HuntScreen game) {
		this.game = game;
	}

	/**
	 * Returns early if the player is unarmed or recoil is active; recoil has already set y for
	 * that frame. Only x and y move; originX and originY stay put, so the sight keeps swaying
	 * around the same point.
	 */
	public void updateSway() {
		int[] sway = new int[2];
		HudPanel p = game.getActivePlayer();
		if (!p.armed) {
			return;
		}
		if (isRecoiling()) {
			return;
		}
		// The x and y cycles use different periods (3000 and 3500), so the sway path does not
		// retrace a simple loop.
		int timerX = game.timer % 3000;
		int timerY = game.timer % 3500;

		p.computeSway(sway);

		// Multiplication happens before the shift, giving (sway*sine)>>10. For example, at timerX
		// 750 the angle is 360*750/3000 = 90 degrees, the peak of the x swing.
		this.x = originX + (sway[0] * HuntScreen.sine((360 * timerX) / 3000) >> 10);

		// Keeps the whole sight image inside the map: its centre stays within [width/2,
		// mapClipWidth - width/2].
		if (this.x < this.width / 2) {
			this.x = this.width / 2;
		}
		if (this.x > HuntScreen.mapClipWidth - this.width / 2) {
			this.x = HuntScreen.mapClipWidth - this.width / 2;
		}

		this.y = originY + (sway[1] * HuntScreen.sine((360 * timerY) / 3500) >> 10);

		if (this.y < this.height / 2) {
			this.y = this.height / 2;
		}
		if (this.y > game.bottomLimit() - this.height / 2) {
			this.y = game.bottomLimit() - this.height / 2;
		}
	}

	/**
	 * Has a side effect: while recoiling it rewrites y, so callers should not treat it as a pure
	 * query.
	 */
	public boolean isRecoiling() {
		HudPanel p = game.getActivePlayer();
		int elapsed;
		// the sight kicks up during the first 400 ms after a shot
		if ((elapsed = game.timer - lastShotTime) > 400) {
			return false;
		}
		int recoil = p.getRecoil();
		// The angle runs from 0 to 180 degrees over 400 units, so the sight rises and falls back
		// to originY. At elapsed 200 the angle is 90 and the kick is largest, recoil*sine(90)>>10.
		this.y = originY - (recoil * HuntScreen.sine((180 * elapsed) / 400) >> 10);

		return true;
	}

	public boolean fire() {
		HudPanel p = game.getActivePlayer();
		Hud hud = game.hud;
		DeerBehavior deer = hud.behavior;
		int LETHAL_RANGE = 0;
		int VERTICAL_DRIFT_SETTING = 0;
		int HORIZONTAL_DRIFT_SETTING = 0;
		boolean isHitSuccess = false;
		boolean isRecoilShot = true;
		int soundEvent = -1;

		// A weaponType outside 0..3 leaves LETHAL_RANGE at 0, so the range check below fails for
		// any non-negative distance.
		switch (weaponType) {
		case 0: /* rifle */
			LETHAL_RANGE = 4500;
			VERTICAL_DRIFT_SETTING = 3;
			HORIZONTAL_DRIFT_SETTING = 0;
			// Only the firearms (0 and 1) set a sound event, so the bows fire without a sound.
			soundEvent = 2;
			break;
		case 1: /* shotgun */
			LETHAL_RANGE = 12000;
			VERTICAL_DRIFT_SETTING = 3;
			HORIZONTAL_DRIFT_SETTING = 0;
			soundEvent = 2;
			break;
		case 2: /* crossbow */
			LETHAL_RANGE = 2000;
			VERTICAL_DRIFT_SETTING = 5;
			HORIZONTAL_DRIFT_SETTING = 4;
			break;
		case 3: /* compound bow */
			LETHAL_RANGE = 1500;
			VERTICAL_DRIFT_SETTING = 4;
			HORIZONTAL_DRIFT_SETTING = 5;
			break;
		}

		// A shot is spent before the hit test, so hits and misses both cost a round.
		p.shotsLeft--;

		if (isRecoilShot) {
			GameMIDletDEER.soundManager.vibrate(500);
		}

		if (soundEvent != -1) {
			GameMIDletDEER.onSoundEvent(soundEvent, 0);
		}

		if (hud.distance < LETHAL_RANGE) {
			// vertical hit zone, in percent of the target height
			int dz1;
			int dz2;
			// A wandering deer is hit only from 35% to 95% of its drawn height; in any other state
			// the band is 5% to 65%.
			if (deer.getState() == DeerBehavior.WANDERING) {
				dz1 = 35;
				dz2 = 95;
			} else {
				dz1 = 5;
				dz2 = 65;
			}

			// Integer division drops fractions. For example, a rifle at distance 3000 drops the
			// shot by 3*3000/4500 = 2 pixels. Rifle and shotgun have a horizontal setting of 0, so
			// they never get wind drift.
			int shotDriftDown = VERTICAL_DRIFT_SETTING * hud.distance / LETHAL_RANGE;
			int shotDriftX = HORIZONTAL_DRIFT_SETTING * hud.distance / LETHAL_RANGE * HuntScreen.sine(game.deerField.getWindHeading()) >> 10;

			// Computed as -5*stats[4] first, then divided by 40000. A stats[4] of 0 gives 10, and
			// 40000 gives 10-5 = 5.
			int EXPERIENCE_PENALTY = 10 + -5 * p.stats[4] / 40000;
			int recoil = p.getRecoil();

			if (game.expertTargeting == false) {
				// In beginner targeting the drop, wind drift and penalty are all zeroed, so the
				// hit point is exactly the sight centre.
				shotDriftX = (EXPERIENCE_PENALTY = shotDriftDown = 0);
			}

			// Subtracted from hitY, so a larger penalty or recoil moves the shot upward on screen.
			int ACCURACY_SKILL_PENALTY = EXPERIENCE_PENALTY * recoil / 100;

			int hitX = this.x + shotDriftX;
			int hitY = this.y - ACCURACY_SKILL_PENALTY + shotDriftDown;

			isHitSuccess = (hitX > hud.target.getX()) && (hitY > hud.target.getY() + hud.target.getDisplayHeight() * dz1 / 100) && (hitX < hud.target.getX() + hud.target.getDisplayWidth()) && (hitY < hud.target.getY() + hud.target.getDisplayHeight() * dz2 / 100);

			// An alerted or idle deer is always a miss, whatever the aim.
			if (deer.state == DeerBehavior.ALERTED || deer.state == DeerBehavior.IDLE) {
				isHitSuccess = false;
			}

			if (isHitSuccess) {
				// The bagged* arrays are written at index p.bagged before it is incremented, so
				// they stay index-aligned per deer.
				p.baggedWeapons[p.bagged] = HuntScreen.weaponIds[weaponType];
				p.baggedWeights[p.bagged] = hud.weight;
				if (game.expertTargeting) {
					p.baggedBonuses[p.bagged] = 50;
				} else {
					p.baggedBonuses[p.bagged] = 0;
				}
				p.baggedSpecies[p.bagged] = hud.species;

				p.misses = 0;
				p.bagged++;
				p.locationBagged++;
				if (game.experience < 270) {
					game.experience++;
					// Total skill points grow linearly from 40000 up to 160000 at experience 270;
					// at 135 the total is 40000+60000 = 100000. Subtracting the points spent in
					// stats[1..4] leaves stats[0] as the points still unassigned.
					p.stats[0] = 40000 + (game.experience * 120000 / 270);

					p.stats[0] -= p.stats[1] + p.stats[2] + p.stats[3] + p.stats[4];

					game.backupState(false);
				}
				game.saveRecords(false);
			} else {
				boolean f = false;

				p.misses++;

				// f starts false, so the first test only matters for the expert-wind tip on the
				// second miss. The binocular tip is shown whenever that tip's showTip returns
				// false.
				if (!f && p.misses == 2 && game.expertTargeting) {
					f = game.showTip("If Targeting is set to Exp. in the Options menu, you will have to adjust your aim for both DISTANCE and WIND DIRECTION.");
				}
				if (!f) {
					game.showTip("Check the DISTANCE and SPECIES of a deer with the BINOCULARS.");
				}
			}
		} else {
			boolean f = false;

			p.misses++;

			if (!f && p.misses == 2 && game.expertTargeting) {
				f = game.showTip("If Targeting is set to Exp. in the Options menu, you will have to adjust your aim for both DISTANCE and WIND DIRECTION.");
			}
			if (!f) {
				game.showTip("Check the DISTANCE and SPECIES of a deer with the BINOCULARS.");
			}
			// An out-of-range shot also always requests the range tip after the other tips.
			game.showTip("Each weapon has a maximum effective range.  Lure deer in closer by using DEER CALLS and ATTRACTANTS.");
		}

		// Marks the start of the 400-unit recoil window read by isRecoiling.
		lastShotTime = game.timer;

		return isHitSuccess;
	}

	public void reset() {
		this.lastShotTime = -1;
		this.originX = (this.x = HuntScreen.mapWidth / 2);
		this.originY = (this.y = HuntScreen.huntAreaHeight / 2);
		this.visible = false;
		this.hovering = false;
		this.hoverStartTime = -1L;
	}

	/**
	 * b must be at least 2x2. b[0] receives the top-left corner and b[1] the bottom-right corner
	 * of the sight image.
	 */
	public void getBounds(int[][] b) {
		b[0][0] = this.x - this.width / 2;
		b[0][1] = this.y - this.height / 2;

		b[1][0] = (b[0][0] + this.width);
		b[1][1] = (b[0][1] + this.height);
	}

	/**
	 * The origin moves by the distance actually travelled, so when the clamp stops the sight at an
	 * edge, dx is 0 and the sway centre does not drift off-screen. For example, from width/2+2, x
	 * moves by -2 rather than -6.
	 */
	public void moveLeft() {
		int oldX = this.x;

		this.x -= 6;

		if (this.x < this.width / 2) {
			this.x = (this.width / 2);
		}
		int dx = this.x - oldX;

		this.originX += dx;
	}

	public void moveRight() {
		int oldX = this.x;

		this.x += 6;

		if (this.x > HuntScreen.mapClipWidth - this.width / 2) {
			this.x = (HuntScreen.mapClipWidth - this.width / 2);
		}
		int dx = this.x - oldX;

		this.originX += dx;
	}

	public void moveUp() {
		int oldY = this.y;

		this.y -= 6;

		if (this.y < this.height / 2) {
			this.y = (this.height / 2);
		}
		int dy = this.y - oldY;

		this.originY += dy;
	}

	public void moveDown() {
		int oldY = this.y;

		this.y += 6;

		if (this.y > game.bottomLimit() - this.height / 2) {
			this.y = (game.bottomLimit() - this.height / 2);
		}
		int dy = this.y - oldY;

		this.originY += dy;
	}

	public void show() {
		HudPanel p = game.getActivePlayer();
		DeerManager deers = game.deerField;

		// The image only sets the sight's width and height for clamping and bounds: mode 4 uses
		// deer image 9, mode 9 the binocular image, and any other mode the plain sight image.
		Image img;
		if (p.mode == 4)
			img = deers.images[9];
		else if (p.mode == 9)
			img = game.binocularImage;
		else {
			img = game.sightImage;
		}
		this.width = img.getWidth();
		this.height = img.getHeight();

		this.lastShotTime = -1;
		this.originX = (this.x = HuntScreen.mapWidth / 2);
		this.originY = (this.y = HuntScreen.huntAreaHeight / 2);
		// In mode 9 the sight stays invisible; updateHover still tracks overlap through its
		// state-4/mode-9 exception.
		if (p.mode != 9)
			this.visible = true;
		GameMIDletDEER.onSoundEvent(6, 0);
	}

	public void hide() {
		this.visible = false;
		GameMIDletDEER.onSoundEvent(6, 0);
	}

	public boolean isVisible() {
		return this.visible;
	}

	public void paint(Graphics g) {
		HudPanel p = game.getActivePlayer();
		DeerManager deers = game.deerField;

		Image img = deers.images[9];
		Image imgSmall = deers.images[10];

		int[][] bounds = new int[2][2];
		int dx;
		int dy;
		int w;
		int h;

		// Only mode 4 draws anything; the clip rectangle then limits drawing to the map width and
		// the visible height.
		if (p.mode != 4) {
			return;
		}
		bounds[0][0] = 0;
		bounds[0][1] = 0;

		bounds[1][0] = HuntScreen.mapWidth;
		bounds[1][1] = game.visibleHeight();

		dx = this.x - img.getWidth() / 2;
		dy = this.y - img.getHeight() / 2;
		w = img.getWidth();
		h = img.getHeight();

		HuntScreen.drawClipped(g, img, bounds, dx, dy, w, h, 0, 0);

		int PART_HEIGHT = imgSmall.getHeight();
		// A column of small strips is tiled at 13 pixels right of the sight's left edge. It runs
		// upward from the top edge until a strip lies wholly above 0, and downward from the bottom
		// edge to huntAreaHeight.
		int curX = 13 + dx;
		for (int curY = dy - PART_HEIGHT; curY > -PART_HEIGHT; curY -= PART_HEIGHT) {
			HuntScreen.drawClipped(g, imgSmall, bounds, curX, curY, imgSmall.getWidth(), imgSmall.getHeight(), 0, 0);
		}
		for (int curY = this.y + img.getHeight() / 2; curY < HuntScreen.huntAreaHeight; curY += PART_HEIGHT) {
			HuntScreen.drawClipped(g, imgSmall, bounds, curX, curY, imgSmall.getWidth(), imgSmall.getHeight(), 0, 0);
		}
	}

	public void updateHover() {
		Hud hud = game.hud;
		HudPanel p = game.getActivePlayer();

		int[][] b = new int[2][2];

		// Hovering is cleared unless the sight is visible, or the game is in state 4 with the
		// player in mode 9.
		if ((!isVisible()) && ((game.state != 4) || (p.mode != 9))) {
			this.hovering = false;
			return;
		}
		getBounds(b);
		// The overlap test uses inclusive edges, so touching bounds count as hovering.
		// hoverStartTime is set only on the transition into hovering, so it records when the
		// current overlap began.
		if ((hud.isTargetVisible()) && (hud.targetVisible) && (hud.target.getX() + hud.target.getDisplayWidth() >= b[0][0]) && (hud.target.getX() <= b[1][0]) && (hud.target.getY() + hud.target.getDisplayHeight() >= b[0][1]) && (hud.target.getY() <= b[1][1])) {
			if (!this.hovering) {
				this.hoverStartTime = System.currentTimeMillis();
			}
			this.hovering = true;
		} else
			this.hovering = false;
	}
}
