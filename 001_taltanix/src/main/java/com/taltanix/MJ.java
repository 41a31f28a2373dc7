package com.taltanix;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MJ extends MIDlet {
	// The handset's left and right soft keys, read by the match.
	static final int SOFT1 = -21, SOFT2 = -22;
	//	MainMenu canvas.
	private MenuCanvas menuScreen;
    // Match canvas.
    private MahjongCanvas gameScreen;		
	private com.util.Settings store;
		
	public MJ() {
		// Loads one splash image per entry in GameData.splashNames, from "/imgs/<name>.png". The
		// names array and GameData.timeouts are passed to the splash screen together.
		Image[] images = new Image[GameData.splashNames.length];				
		for(int i = 0; i < images.length; i++) {			
			StringBuffer path = new StringBuffer("/imgs/");				
			path.append(GameData.splashNames[i]);				
			path.append('.');
			path.append("png");				 
			images[i] = com.util.DrawUtil.loadImage(path.toString());
		}
		
		com.util.SplashScreen loadingCanvas = new com.util.SplashScreen(images, GameData.timeouts);
		loadingCanvas.setOwner(this);
		Display.getDisplay(this).setCurrent(loadingCanvas);
	}
	
	public final void openSettings() {
		Display.getDisplay(this).setCurrent(new SettingsCanvas(this));
	}
	
	public final com.util.Settings getSettings() {
		return store;
	}
	
	public final void openHeroSelect() {
		menuScreen = null;

		GameCanvas screen = new GameCanvas(this);
		Display.getDisplay(this).setCurrent(screen);
	}
	
	/**
	 * The splash screen calls this when loading ends, and SettingsCanvas calls it with null to
	 * return to the menu. The loader argument is not read, and the store is opened again on every
	 * call.
	 */
	public final void showMainMenu(com.util.SplashScreen loader) {
		store = com.util.Settings.open("MJ13");
		Display.getDisplay(this).setCurrent(getMenuScreen());
	}
	
	/**
	 * The match canvas is dropped before gc so its memory can be reclaimed. An existing menu
	 * canvas is reused rather than rebuilt.
	 */
	private MenuCanvas getMenuScreen() {	
		if (gameScreen != null) {			
			gameScreen = null;
		}
		
		System.gc();		
		if (menuScreen == null) {			
			menuScreen = new MenuCanvas(this);
		}

		return menuScreen;
	}
	
	/**
	 * Without a saved "HUMAN" entry there is no hero to continue with, so this falls back to hero
	 * selection.
	 */
	public final void continueGame() {		
		menuScreen = null;
		
		if (store.get("HUMAN") == null) {
			openHeroSelect();
			return;
		}
		
		gameScreen = new MahjongCanvas(this, true);	
		Display.getDisplay(this).setCurrent(gameScreen);							
		gameScreen.gameState = 50;
	}
	
	public final void startNewGame() {		
		menuScreen = null;
		
		gameScreen = new MahjongCanvas(this, false);		
		Display.getDisplay(this).setCurrent(gameScreen);							
		gameScreen.gameState = 50;
	}
		
	protected final void startApp() throws MIDletStateChangeException {
	}
	
	protected final void pauseApp() {}
	
	/**
	 * store is assigned only in showMainMenu, so it stays null until the splash screen has finished
	 * and there is nothing to close yet.
	 */
	protected final void destroyApp(boolean bool) throws MIDletStateChangeException {
		if (this.store != null) {
			this.store.close();
		}
	}
}
