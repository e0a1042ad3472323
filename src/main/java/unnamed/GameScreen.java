/*
 * Full-screen canvas that shows either a loading splash or the hunt, depending on mode. In loading
 * mode, run waits waitMillis on a worker thread and then steps the midlet's loadingStage. In game
 * mode, run ticks the HuntScreen, pads each frame to at least 30 ms and requeues itself through
 * Display.callSerially until stopped. Key events turn D-pad actions and keypad keys into bit flags
 * in the world's keys, pressedKeys and lastKeys masks. Soft keys go to two stored commands whose
 * labels are drawn in a black bar under the view.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;
import com.ixvovio.game.GameMIDletDEER;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {

    private GameMIDletDEER midlet;
    public boolean stopped;
    
    public HuntScreen world;
    
    /**
     * Static view geometry set by the constructor and read by other classes such as TrackingScene;
     * building another GameScreen overwrites it.
     */
    public static int viewWidth;
    public static int viewHeight;
    public static int viewX;
    public static int viewY;
    public static int centerY;
    public static int centerX;
    public static int fullWidth;
    public static int gameAreaHeight;
    
    /**
     * 0 means idle: paint draws nothing, keyPressed acts only on the loading check, and the game
     * loop stops requeueing. 1 is the loading splash and 2 is the game.
     */
    public int mode = 0;
    
    public static final int MODE_LOADING = 1;
    public static final int MODE_GAME = 2;
    
    public boolean active = true;
    
    // шрифт для отрисовки кнопок
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    
    public Command leftCommand;
    public Command rightCommand;

    
    /**
     * Commands are not handed to the platform. An OK-type command fills the left soft-key slot and
     * any other type fills the right one, replacing the previous occupant; drawCommandBar paints
     * their labels.
     */
    @Override
    public void addCommand(Command cmd) {
        if (this instanceof FullCanvas) {
            if (cmd.getCommandType() == Command.OK) {
                leftCommand = cmd;
            } else {
                rightCommand = cmd;
            }
        } else {
            super.addCommand(cmd);
        }
    }
    
    /**
     * The listener is not stored; soft-key presses reach the midlet directly through commandAction
     * in keyPressed.
     */
    @Override
    public void setCommandListener(CommandListener l) {
        if (this instanceof FullCanvas) {
            try {
                throw new IllegalStateException("Cannot add \"" + l + "\" CommandListener to FullCanvas, do pi4i!");
            } catch (IllegalStateException e) {
            }
        }
    }
    
    /**
     * A slot is cleared only when the given command is the very object stored there.
     */
    @Override
    public void removeCommand(Command cmd) {
        if (this instanceof FullCanvas) {
            if (cmd == leftCommand) leftCommand = null;
            if (cmd == rightCommand) rightCommand = null;
        } else {
            super.removeCommand(cmd);
        }
    }

    
    /**
     * gameAreaHeight reserves 18 pixels at the bottom for the command bar. The view size comes
     * from the arguments and the centre is half of it by shifting; a 176x190 view gives centre
     * 88,95.
     */
    public GameScreen(HuntScreen world, GameMIDletDEER midlet, int width, int height) {
        fullWidth = getWidth();
        gameAreaHeight = getHeight() - 18;
        viewWidth = width;
        viewHeight = height;
        viewX = 0;
        viewY = 0;
        centerX = viewWidth >> 1;
        centerY = viewHeight >> 1;
        this.midlet = midlet;
        
        if (world != null) {
            this.world = world;
        }
    }
    
    /**
     * The world must receive this canvas and state 1 before the loop is queued, so that the first
     * tick already sees them.
     */
    public void startGame() {
        world.setCanvas(this);
        world.setState(1);
        startLoop();
    }
    
    public int nextState;
    public int waitMillis;
    public Image loadingImage = null;

    /**
     * Two-step splash sequence. Stage 0 moves to 1, loads image 2 and shows it for 4000 ms with no
     * state sound (-1). Any later stage other than -1 marks the sequence done with -1, wakes a
     * thread waiting in run, and shuts the midlet down. At -1 nothing happens, so later calls
     * change nothing.
     */
    public void advanceLoading() {
        if (midlet.loadingStage == 0) {
            midlet.loadingStage++;
            loadingImage = GameMIDletDEER.resourceLoader.getImage(2);
            showLoadingScreen(-1, 4000);
        } else if (midlet.loadingStage != -1) {
            midlet.loadingStage = -1;
            try {
                // notifyAll needs this object's monitor, hence the synchronized block; it ends the
                // loading thread's timed wait early.
                synchronized (this) {
                    notifyAll();
                }
            } catch (Exception e) {
            }
            midlet.shutdown();
        }
    }

    /**
     * Runs two ways: on a new thread started by showLoadingScreen in loading mode, and through
     * callSerially on the UI thread for each game frame.
     */
    public void run() {
        if (mode == MODE_LOADING) {
            try {
                if (nextState >= 0) {
                    GameMIDletDEER.onSoundEvent(nextState, 0);
                }
                repaint();
                serviceRepaints();
                
                // The wait can end before waitMillis if advanceLoading's notifyAll fires after a
                // key press.
                synchronized (this) {
                    this.wait(waitMillis);
                }
                
                // A key press has already called advanceLoading and set loadingSkipped, so here
                // the flag is only cleared, which keeps the stage from advancing twice for one
                // wait.
                if (midlet.loadingSkipped) {
                    midlet.loadingSkipped = false;
                } else {
                    advanceLoading();
                }
            } catch (Exception e) {
            }
        } else {
            try {
                try {
                    // A tick that takes under 30 ms is padded by sleeping for the rest: 12 ms of
                    // work sleeps 18 ms, which holds the loop near 33 frames a second. Slower
                    // ticks run back to back.
                    world.frameStartTime = System.currentTimeMillis();
                    world.frameCount++;
                    world.tick();
                    world.frameEndTime = System.currentTimeMillis();
                    world.frameDelta = world.frameEndTime - world.frameStartTime;
                    
                    if (world.frameDelta < 30L) {
                        try {
                            Thread.sleep(30L - world.frameDelta);
                        } catch (InterruptedException e) {
                        }
                    }
                    
                    // The next frame is queued only while not stopped and a mode is set, so
                    // pauseGame or reset's mode 0 ends the loop after the current frame.
                    if (!stopped && mode != 0) {
                        GameMIDletDEER.display.callSerially(this);
                    }
                } catch (Exception e) {
                    // An exception thrown in a tick is swallowed, and the loop keeps going unless
                    // stopped, so one failing frame does not end the game.
                    if (!stopped) {
                        GameMIDletDEER.display.callSerially(this);
                    }
                }
            } finally {
            }
        }
    }

    /**
     * All three key masks are cleared so that no key stays held across the pause. Setting stopped
     * makes keyPressed ignore input and keeps run from requeueing.
     */
    public void pauseGame() {
        if (world != null) {
            world.keys = 0;
            world.pressedKeys = 0;
            world.lastKeys = 0;
        }
        stopped = true;
    }

    /**
     * The loop is restarted only when stopped is set, so a running loop is not queued a second
     * time.
     */
    public void resumeIfPaused() {
        if (stopped) {
            startLoop();
        }
    }
    
    public boolean isPaused() {
        return stopped;
    }

    public void startLoop() {
        stopped = false;
        GameMIDletDEER.display.callSerially(this);
    }

    /**
     * The splash has a black background at stage 0 and white afterwards, with loadingImage centred
     * on it. Game mode clips to the view, draws the world and its message, and draws the command
     * bar only while not paused.
     */
    public void paint(Graphics g) {
        if (mode == MODE_LOADING) {
            if (midlet.loadingStage == 0) {
                g.setColor(0x000000);
            } else {
                g.setColor(0xFFFFFF);
            }
            
            g.setClip(0, 0, getWidth(), getHeight());
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(loadingImage, getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
        } else if (mode == MODE_GAME) {
            g.setClip(viewX, viewY, viewWidth, viewHeight);
            world.paint(g);
            world.drawMessage(g);
            if (!isPaused())
                drawCommandBar(g);
        }
    }
    
    
    /**
     * The bar is an 18-pixel black strip directly under the view, with labels resting on its
     * bottom line (viewHeight + 17) at the left and right edges. The clip is widened to 640x480
     * first because paint had clipped to the view, which would hide the bar.
     */
    private void drawCommandBar(Graphics g) {
        int lx = 1, rx = viewWidth, cy = viewHeight + 18 - 1;
        String s1 = leftCommand == null ? "" : leftCommand.getLabel();
        String s2 = rightCommand == null ? "" : rightCommand.getLabel();
        
        g.setClip(0, 0, 640, 480);
        g.setColor(0x000000);
        g.fillRect(0, viewHeight, viewWidth, 18);
        
        g.setFont(font);
        g.setColor(0xFFFFFF);
        
        if (leftCommand != null) {
            g.drawString(s1, lx, cy, Graphics.LEFT | Graphics.BOTTOM);
        }
        
        if (rightCommand != null) {
            g.drawString(s2, rx, cy, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }




    /**
     * Mode 0 ends both the loop's requeueing and key handling. Because stopped is cleared, a later
     * resumeIfPaused will not restart the loop; only startLoop or startGame will.
     */
    public void reset() {
        world.loading = false;
        stopped = false;
        mode = 0;
        System.gc();
    }
    
    public void hideNotify() {
        if (midlet.currentScreen == midlet.SCREEN_LOADING) {
        }
    }

    /**
     * While stopped, every key is ignored. In loading mode any key skips to the next splash step.
     * In game mode a key sets its bit both in keys, where presses accumulate, and in pressedKeys,
     * which tracks held keys and is cleared in keyReleased.
     */
    public void keyPressed(int keyCode) {
        if (stopped) return;
        
        if (mode == MODE_LOADING) {
            midlet.loadingSkipped = true;
            advanceLoading();
        }
        
        if (mode != MODE_LOADING && mode != 0) {
            int gameAction = getGameAction(keyCode);
            
            // # stops the sound and toggles music and vibration; the switch below also records its
            // 0x8000 bit.
            if (keyCode == KEY_POUND) {
                GameMIDletDEER.soundManager.stop();
                midlet.toggleMusic(true);
                midlet.toggleVibration(true);
            }
            
            // левая софт-клавиша
            if (keyCode == -6 && leftCommand != null) {
                midlet.commandAction(leftCommand, this);
                return;
            }
            
            // правая софт-клавиша
            if (keyCode == -7 && rightCommand != null) {
                midlet.commandAction(rightCommand, this);
                return;
            }
            
            // Digits are kept out of game-action mapping because getGameAction may map keypad keys
            // to directions or FIRE; each digit gets only its own bit. Bit layout: UP 1, DOWN 2,
            // LEFT 4, RIGHT 8, FIRE 0x10; keys 1–9 take 0x20 through 0x2000 in order, 0 takes
            // 0x4000, # 0x8000 and * 0x10000.
            if (keyCode < KEY_NUM0 || keyCode > KEY_NUM9) {
                switch (gameAction) {
                    case Canvas.DOWN:
                        world.keys |= 2;
                        world.pressedKeys |= 2;
                        break;
                        
                    case Canvas.FIRE:
                        world.keys |= 0x10;
                        world.pressedKeys |= 0x10;
                        break;
                        
                    case Canvas.LEFT:
                        world.keys |= 4;
                        world.pressedKeys |= 4;
                        break;
                        
                    case Canvas.RIGHT:
                        world.keys |= 8;
                        world.pressedKeys |= 8;
                        break;
                        
                    case Canvas.UP:
                        world.keys |= 1;
                        world.pressedKeys |= 1;
                        break;
                }
            }
            
            switch (keyCode) {
                case KEY_NUM0:
                    world.keys |= 0x4000;
                    world.pressedKeys |= 0x4000;
                    break;
                case KEY_NUM1:
                    world.keys |= 0x20;
                    world.pressedKeys |= 0x20;
                    break;
                case KEY_NUM2:
                    world.keys |= 0x40;
                    world.pressedKeys |= 0x40;
                    break;
                case KEY_NUM3:
                    world.keys |= 0x80;
                    world.pressedKeys |= 0x80;
                    break;
                case KEY_NUM4:
                    world.keys |= 0x100;
                    world.pressedKeys |= 0x100;
                    break;
                case KEY_NUM5:
                    world.keys |= 0x200;
                    world.pressedKeys |= 0x200;
                    break;
                case KEY_NUM6:
                    world.keys |= 0x400;
                    world.pressedKeys |= 0x400;
                    break;
                case KEY_NUM7:
                    world.keys |= 0x800;
                    world.pressedKeys |= 0x800;
                    break;
                case KEY_NUM8:
                    world.keys |= 0x1000;
                    world.pressedKeys |= 0x1000;
                    break;
                case KEY_NUM9:
                    world.keys |= 0x2000;
                    world.pressedKeys |= 0x2000;
                    break;
                case KEY_POUND:
                    world.keys |= 0x8000;
                    world.pressedKeys |= 0x8000;
                    break;
                case KEY_STAR:
                    world.keys |= 0x10000;
                    world.pressedKeys |= 0x10000;
                    break;
            }
            
            // In state 13 or the trophy-room screen, LEFT and RIGHT step trophyIndex within
            // 0..trophyListSize-1 and redraw at once. FIRE without the key-5 bit either lets the
            // world handle the soft key (open season), shows the screen that call returns, or
            // leaves the trophy room for help. Because keys only accumulate, zeroing them
            // afterwards stops an old LEFT bit from overriding the next RIGHT press.
            if (world.state == 13 || midlet.currentScreen == midlet.SCREEN_TROPHY_ROOM) {
                if ((world.keys & 4) != 0 && world.trophyIndex > 0) {
                    world.trophyIndex--;
                    world.paused = true;
                    repaint();
                    serviceRepaints();
                } else if ((world.keys & 8) != 0 && world.trophyIndex < world.trophyListSize - 1) {
                    world.trophyIndex++;
                    world.paused = true;
                    repaint();
                    serviceRepaints();
                } else if ((world.keys & 0x10) != 0 && (world.keys & 0x200) == 0) {
                    if (world.state == 13) {
                        if (world.openSeason) {
                            world.handleSoftKey(-1);
                        } else {
                            midlet.showScreen(world.handleSoftKey(-1));
                        }
                    } else {
                        mode = 0;
                        midlet.showScreen(midlet.SCREEN_HELP);
                    }
                }
                
                world.keys = 0;
                world.lastKeys = 0;
            }
        }
    }

    /**
     * Each released key sets its bit in lastKeys and clears it from pressedKeys, under world.lock,
     * using the same bit layout as keyPressed. The negative masks are complements: -3 is ~2, -17
     * is ~0x10. Unlike keyPressed, digits also pass through the game-action switch, so a digit the
     * device maps to a direction releases both bits. This is not gated by stopped.
     */
    public void keyReleased(int keyCode) {
        if (mode != MODE_LOADING && mode != 0) {
            int gameAction = getGameAction(keyCode);
            synchronized (world.lock) {
                switch (gameAction) {
                    case Canvas.DOWN:
                        world.lastKeys |= 2;
                        world.pressedKeys &= -3;
                        break;
                        
                    case Canvas.FIRE:
                        world.lastKeys |= 0x10;
                        world.pressedKeys &= -17;
                        break;
                        
                    case Canvas.LEFT:
                        world.lastKeys |= 4;
                        world.pressedKeys &= -5;
                        break;
                        
                    case Canvas.RIGHT:
                        world.lastKeys |= 8;
                        world.pressedKeys &= -9;
                        break;
                        
                    case Canvas.UP:
                        world.lastKeys |= 1;
                        world.pressedKeys &= -2;
                        break;
                }
                
                switch (keyCode) {
                    case KEY_NUM0:
                        world.lastKeys |= 0x4000;
                        world.pressedKeys &= ~0x4000;
                        break;
                    case KEY_NUM1:
                        world.lastKeys |= 0x20;
                        world.pressedKeys &= ~0x20;
                        break;
                    case KEY_NUM2:
                        world.lastKeys |= 0x40;
                        world.pressedKeys &= ~0x40;
                        break;
                    case KEY_NUM3:
                        world.lastKeys |= 0x80;
                        world.pressedKeys &= ~0x80;
                        break;
                    case KEY_NUM4:
                        world.lastKeys |= 0x100;
                        world.pressedKeys &= ~0x100;
                        break;
                    case KEY_NUM5:
                        world.lastKeys |= 0x200;
                        world.pressedKeys &= ~0x200;
                        break;
                    case KEY_NUM6:
                        world.lastKeys |= 0x400;
                        world.pressedKeys &= ~0x400;
                        break;
                    case KEY_NUM7:
                        world.lastKeys |= 0x800;
                        world.pressedKeys &= ~0x800;
                        break;
                    case KEY_NUM8:
                        world.lastKeys |= 0x1000;
                        world.pressedKeys &= ~0x1000;
                        break;
                    case KEY_NUM9:
                        world.lastKeys |= 0x2000;
                        world.pressedKeys &= ~0x2000;
                        break;
                    case KEY_POUND:
                        world.lastKeys |= 0x8000;
                        world.pressedKeys &= ~0x8000;
                        break;
                    case KEY_STAR:
                        world.lastKeys |= 0x10000;
                        world.pressedKeys &= ~0x10000;
                }
            }
        }
    }

    /**
     * Makes this canvas current and enters loading mode. Only a positive wait starts a worker
     * thread to run the timed step, so a wait of zero or less leaves the splash until a key press
     * advances it.
     */
    public void showLoadingScreen(int nextState, int wait) {
        Display.getDisplay(midlet).setCurrent(this);
        this.nextState = nextState;
        waitMillis = wait;
        mode = MODE_LOADING;
        if (wait > 0) {
            (new Thread(this)).start();
        }
    }

}
