/*
 * Holds one player's hunting HUD state (weapon mode, shots, sprays, food, bag counts and stats)
 * and draws its mode icon, ammo counter and bagged counter. Most methods act on
 * game.getActivePlayer() rather than on this, so any panel can drive the active player's state.
 * setMode swaps the icon images held in the deer field's shared images array (slot 8 for the mode
 * icon, slots 9 and 10 for the mode 4 sight images), and reset and clearWeaponIcons clear those
 * same slots. stats[4] is read on a 0..40000 scale that reduces both aim sway and recoil.
 */
package unnamed;

import com.ixvovio.game.GameMIDletDEER;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * per-player HUD state: weapon mode, ammo counters and stats.
 */
public class HudPanel
{

    /**
     * Owning screen; supplies the active player, the deer field image slots, the game state and
     * the bagged-counter sprite.
     */
    public HuntScreen game;
    // weapon tracking:
    public int mode;
    
    /**
     * True for the shooting modes 1 to 4; drawCounter then draws one sprite per remaining shot
     * instead of a count string.
     */
    public boolean armed;

    /**
     * Mode icon sprite, placed at (3,3); setMode gives it the icon image or null.
     */
    public AnimatedSprite sprite = new AnimatedSprite();
    public Image icon;
    /**
     * Ammo counter sprite, redrawn at a new x position for each remaining shot.
     */
    public AnimatedSprite counterSprite = new AnimatedSprite();
    public int shotsLeft;
    public int misses, bagged, locationBagged;
    /**
     * Each array holds 10 entries.
     */
    public int[] baggedWeapons = new int[10], baggedWeights = new int[10], baggedBonuses = new int[10], baggedSpecies = new int[10];

    // misc data for global retrieval
    public Scope weapon;
    public int selectedMode;
    public boolean[] gear = new boolean[4];
    public int scentSprays;
    public int blockerSprays;
    public int foodPieces;
    /**
     * Only index 4 is read here; computeSway and getRecoil treat it as a value from 0 to 40000.
     */
    public int[] stats = new int[5];

    public HudPanel( HuntScreen game )
    {
        this.game = game;
        weapon = new Scope( this.game );

        // initialize sprites
        sprite.setPosition( 3, 3 );
        sprite.setVisible( true );
        // The same loaded image serves as the counter sprite's image below.
        icon = GameMIDletDEER.resourceLoader.getImage( 38 );
        counterSprite.setImage( icon, 3 );
        // Stays hidden until drawCounter makes it visible.
        counterSprite.setVisible( false );
    }

    /**
     * Static, so this vertical nudge applies to the counters of every panel.
     */
    public static int offsetY = 2;

    /**
     * full level reset
     */
    public void reset()
    {
        // The reset goes to the active player, which need not be this panel.
        HudPanel d = game.getActivePlayer();
        d.clearWeaponIcons();

        // Each supply starts full: shots from the game's maximum, and 10 each of the two sprays
        // and the food.
        d.shotsLeft = game.maxShots();
        d.scentSprays = 10;
        d.blockerSprays = 10;
        d.foodPieces = 10;
        d.misses = d.bagged = d.locationBagged = d.selectedMode = 0;

        // Weapon types 0 to 3 map to modes 1 to 4; any other type leaves mode 0, yet armed is
        // still set true below.
        d.mode = 0;
        switch ( d.weapon.weaponType )
        {
            case 0:
                d.mode = 1;
                break;
            case 1:
                d.mode = 2;
                break;
            case 2:
                d.mode = 3;
                break;
            case 3:
                d.mode = 4;
                break;
        }
        d.armed = true;
        d.weapon.reset();
    }

    public void setMode( int mode )
    {
        HudPanel d = game.getActivePlayer();
        // Slot 8 of this array holds the current mode icon, and slots 9 and 10 hold the two mode 4
        // sight images.
        DeerManager deerField = game.deerField;
        // The old mode's images are released before the mode changes, so the sight slots are
        // cleared only when leaving mode 4.
        if ( d.mode != 0 )
        { // clear old icon
            deerField.images[8] = null;
            d.sprite.setImage( null, 0 );
            if ( d.mode == 4 )
            {
                for ( int i = 0 ; i < 2 ; i++ )
                {
                    deerField.images[i + 9] = null;
                }
            }
        }
        d.mode = mode;
        // Modes 1 to 4 fire shots; modes such as 5, 6 and 8 (sprays and food in drawCounter) are
        // unarmed.
        if ( mode == 1 || mode == 2 || mode == 3 || mode == 4 )
        {
            d.armed = true;
        }
        else
        {
            d.armed = false;
        }

        // Icons load only while game.state is 3; in any other state the mode changes but the icon
        // stays null.
        if ( game.state == 3 && d.mode != 0 )
        { // load the new mode's icon
            deerField.images[8] = GameMIDletDEER.resourceLoader.getImage( HuntScreen.modeIconId( d.mode ) );
            d.sprite.setImage( deerField.images[8], 1 );
            if ( d.mode == 4 )
            {
                for ( int i = 0 ; i < 2 ; i++ )
                {
                    // The two sight images are indexed by position in HuntScreen.bowSightIds.
                    deerField.images[i + 9] = GameMIDletDEER.resourceLoader.getImage( HuntScreen.bowSightIds[i] );
                }
            }
        }
    }

    // draws the active player's mode icon sprite
    public void drawBanner( Graphics g )
    {
        HudPanel d = game.getActivePlayer();
        d.sprite.draw( g );
    }

    /**
     * draws the ammo counter: one sprite per shot, or a count string for the other modes
     */
    public void drawCounter( Graphics g )
    {
        HudPanel d = game.getActivePlayer();
        // Made visible on each call, because the default case below hides it again for unarmed
        // modes.
        d.counterSprite.setVisible( true );
        if ( d.armed )
        {
            switch ( d.mode )
            {
                case 1:
                    d.counterSprite.setFrame( 0 );
                    break;
                case 2:
                    d.counterSprite.setFrame( 1 );
                    break;
                case 3:
                // Modes 3 and 4 share frame 2.
                case 4:
                    d.counterSprite.setFrame( 2 );
                    break;
                default:
                    d.counterSprite.setVisible( false );
                    break;
            }
            // One sprite per shot, 6 pixels apart starting at x = 15: with 3 shots left they sit
            // at x = 15, 21 and 27. A count of zero or less draws nothing.
            for ( int i = 0 ; i < d.shotsLeft ; i++ )
            {
                d.counterSprite.setPosition( 15 + ( i * 6 ), HuntScreen.bottomY + offsetY );
                d.counterSprite.draw( g );
            }
        }
        else
        { // draw ammo count string
            int value = 0;
            String label = null;
            switch ( d.mode )
            {
                case 5:
                    value = d.scentSprays;
                    label = "sprays";
                    break;
                case 6:
                    value = d.blockerSprays;
                    label = "sprays";
                    break;
                case 8:
                    value = d.foodPieces;
                    label = "pieces";
                    break;
                // Any other unarmed mode shows no counter.
                default:
                    return;
            }
            String s = value + " " + label;
            g.setColor( 0 );
            g.drawString( s, 15, HuntScreen.hudTop + offsetY, Graphics.TOP|Graphics.LEFT );
        }
    }

    /**
     * draws the bagged counter: its frame is the number of deer bagged.
     * @param g
     */
    public void drawBaggedCounter( Graphics g )
    {
        HudPanel d = game.getActivePlayer();
        // A count of 0 draws nothing.
        if ( d.bagged > 0 )
        {
            game.baggedCounter.setPosition( HuntScreen.screenWidth - 29, HuntScreen.mapY );
            game.baggedCounter.setVisible( true );
            // Frames start at zero, so 1 bagged deer shows frame 0 and 3 show frame 2.
            game.baggedCounter.setFrame( ( d.bagged - 1 ) );
            game.baggedCounter.draw( g );
        }
    }

    /**
     * remove weapon reference images, should be called when resetting weapon slot field.
     */
    public void clearWeaponIcons()
    {
        game.getActivePlayer();
        for ( int unit = 0 ; unit < 2 ; unit++ )
        {
            // Only the two sight-image slots are cleared; slot 8 (mode icon) is left to setMode.
            game.deerField.images[unit + 9] = null;
        }
    }

    /**
     * Writes the horizontal and vertical aim sway into dest[0] and dest[1], so dest needs at least
     * two elements. The base sway of 4 and 10 shrinks linearly as stats[4] rises toward 40000:
     * with stats[4] = 20000 that gives 4*20000/40000 = 2 and 10*20000/40000 = 5, and weapon type 2
     * then halves them to 1 and 2 by integer division. Type 3 quarters them, and other types keep
     * them as they are.
     */
    public void computeSway( int[] dest )
    {
        HudPanel d = game.getActivePlayer();
        Scope s = d.weapon;
        int swayX= 4;
        int swayY = 10;

        swayX = swayX * ( 40000 - d.stats[4] ) / 40000;
        swayY = swayY * ( 40000 - d.stats[4] ) / 40000;

        if ( s.weaponType == 2 )
        {
            swayX /= 2;
            swayY /= 2;
        }
        else if ( s.weaponType == 3 )
        {
            swayX /= 4;
            swayY /= 4;
        }

        dest[0] = swayX;
        dest[1] = swayY;
    }

    public int getRecoil()
    {
        int r = 0;
        HudPanel d = game.getActivePlayer();
        switch ( d.weapon.weaponType )
        {
            case 0:
                r = 50;
                break;
            case 1:
                r = 35;
                break;
            case 2:
                r = 20;
                break;
            case 3:
                r = 20;
                break;
            default:
                break;
        }
        // Base recoil drops linearly toward 5 as stats[4] goes to 40000. For type 0 with stats[4]
        // = 20000: 50 - 45*20000/40000 = 50 - 22 = 28. At 40000 it is exactly 5, and unknown types
        // give 0 - (-5*stats[4]/40000), which is zero or slightly positive.
        return r - ( ( r - 5 ) * d.stats[4] / 40000 );
    }

    /**
     * Reads from the active player's stats; an index outside 0..4 throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getStat( int i )
    {
        HudPanel d = game.getActivePlayer();
        return d.stats[i];
    }
}
