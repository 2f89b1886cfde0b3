package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for Nokia's FullCanvas, which no registry serves: a Canvas that covers the whole
 * screen, so the game draws its own soft-key bar.
 */
public abstract class FullCanvas extends Canvas {
    public static final int KEY_SOFTKEY1 = -6;
    public static final int KEY_SOFTKEY2 = -7;

    /**
     * Nokia's FullCanvas rejects addCommand with IllegalStateException, but this stub still allows
     * it.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
