/*
 * Acts as the MIDlet that routes between the main menu, settings, character selection and match
 * canvases, and owns the shared Settings store. The constructor opens the menu at once, so
 * settings is open before any screen asks for it. Starting or continuing a game discards the menu
 * canvas, and each return to the menu reopens the store and drops the match.
 */
package com.taltanix;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import com.util.Settings;

public class MJ extends MIDlet
{
	
	/**
	 * 本机左右软键, 比赛画面读取
	 */
	static final int SOFT1 = 21, SOFT2 = 22;
	
	private MainMenuCanvas menuScreen;
	
	private MahjongCanvas gameScreen;
	
	/**
	 * 持久化读写对象
	 */
	private Settings settings;
	
	public MJ()
	{
		this.showMainMenu(null);
	}
	
	public final Settings getSettings()
	{
		return this.settings;
	}
	
	/**
	 * 重新打开"MJ13"并显示主菜单; SettingsCanvas与MahjongCanvas以null返回
	 */
	public final void showMainMenu(Displayable caller)
	{
		this.settings = Settings.open("MJ13");
		this.gameScreen = null;
		// The match reference is cleared before gc so its memory can be reclaimed.
		System.gc();
		
		if (this.menuScreen == null)
		{
			this.menuScreen = new MainMenuCanvas(this);
		}
		
		Display.getDisplay(this).setCurrent(this.menuScreen);
	}
	
	/**
	 * 选主角, 再选对手, 由startMatch开始比赛
	 */
	public final void startGame()
	{
		// Clearing the reference makes the next showMainMenu build a new MainMenuCanvas.
		this.menuScreen = null;
		Display.getDisplay(this).setCurrent(new CharSelectCanvas(this));
	}
	
	/**
	 * 没有保存的"HUMAN"时无法继续, 改为选主角
	 */
	public final void continueGame()
	{
		this.menuScreen = null;
		
		if (this.settings.get("HUMAN") == null)
		{
			this.startGame();
			return;
		}
		
		this.showMatch(new MahjongCanvas(this, true));
	}
	
	public final void showSettings()
	{
		Display.getDisplay(this).setCurrent(new SettingsCanvas(this));
	}
	
	public final void startMatch()
	{
		this.showMatch(new MahjongCanvas(this, false));
	}
	
	// gameState 50 开始载入比赛
	private void showMatch(MahjongCanvas match)
	{
		this.gameScreen = match;
		Display.getDisplay(this).setCurrent(this.gameScreen);
		// Set only after the canvas is current, so the match is displayed when loading starts.
		this.gameScreen.gameState = 50;
	}
	
	protected final void startApp() throws MIDletStateChangeException
	{
	}
	
	protected final void pauseApp()
	{
	}
	
	protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		// Closes the store opened by the latest showMainMenu.
		this.settings.close();
	}
	
}
