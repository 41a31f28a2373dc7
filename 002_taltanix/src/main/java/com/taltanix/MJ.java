/*
 * Acts as the MIDlet that switches the display between the menu, settings, hero selection and
 * match canvases, and owns the settings store that they read. Every return to the menu reopens the
 * store and drops the match canvas. Starting a new game or continuing drops the menu canvas, so a
 * later showMainMenu builds a fresh one. A match canvas is made current before its gameState is
 * set to 50, so it is already displayed when loading begins.
 */
package com.taltanix;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MJ extends MIDlet {
    // The handset's left and right soft keys, read by the match.
    static final int SOFT1 = -6, SOFT2 = -7;
    // Menu canvas.
    private MenuCanvas menuScreen;
    // Match canvas.
    private MahjongCanvas gameScreen;
    private com.util.Settings settings;

    public MJ() {
        // Opening the menu from the constructor also opens settings, so canvases can call
        // getSettings from the start.
        showMainMenu(null);
    }

    public final com.util.Settings getSettings() {
        return settings;
    }

    /**
     * Opens the settings store "MJ13" and shows the menu. SettingsCanvas and MahjongCanvas call it
     * with null to return to the menu; the caller is not read.
     */
    public final void showMainMenu(Displayable caller) {
        // Reopened on every return to the menu, so the store is read again after SettingsCanvas or
        // a match has written to it.
        settings = com.util.Settings.open("MJ13");
        Display.getDisplay(this).setCurrent(getMenuScreen());
    }

    /**
     * The match canvas is dropped before gc so its memory can be reclaimed. An existing menu
     * canvas is reused rather than rebuilt.
     */
    private MenuCanvas getMenuScreen() {
        gameScreen = null;
        System.gc();
        if (menuScreen == null) {
            menuScreen = new MenuCanvas(this);
        }
        return menuScreen;
    }

    /**
     * Hero, then opponent selection; it ends in startMatch.
     */
    public final void startNewGame() {
        // Clearing the reference makes the next showMainMenu build a new MenuCanvas.
        menuScreen = null;
        Display.getDisplay(this).setCurrent(new MatchCanvas(this));
    }

    /**
     * Without a saved "HUMAN" entry there is no hero to continue with, so this falls back to hero
     * selection.
     */
    public final void continueGame() {
        menuScreen = null;
        if (settings.get("HUMAN") == null) {
            startNewGame();
            return;
        }
        showMatch(new MahjongCanvas(this, true));
    }

    public final void showSettings() {
        Display.getDisplay(this).setCurrent(new SettingsCanvas(this));
    }

    public final void startMatch() {
        showMatch(new MahjongCanvas(this, false));
    }

    // gameState 50 starts the match's loading.
    private void showMatch(MahjongCanvas match) {
        gameScreen = match;
        Display.getDisplay(this).setCurrent(gameScreen);
        gameScreen.gameState = 50;
    }

    protected final void startApp() throws MIDletStateChangeException {
    }

    protected final void pauseApp() {}

    protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // Closes the store opened by the latest showMainMenu call.
        settings.close();
    }
}
