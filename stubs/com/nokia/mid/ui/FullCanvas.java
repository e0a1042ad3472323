/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves:
 * a FullCanvas is a Canvas shown in full-screen mode. Only the members the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands can still be added here; Nokia's FullCanvas throws.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
