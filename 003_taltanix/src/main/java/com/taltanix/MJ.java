/*
 * Acts as the MIDlet that first shows a splash sequence and then routes between the menu,
 * settings, hero selection (GameCanvas) and match screens, owning the Settings store that they
 * share. The splash is given this MIDlet as its owner. settings stays null until the first
 * showMainMenu, so getSettings and destroyApp can see null before then. Starting or continuing a
 * game drops the menu canvas, and each return to the menu reopens the store.
 */
package com.taltanix;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import com.util.DrawUtil;
import com.util.Settings;
import com.util.SplashScreen;

public class MJ extends MIDlet {
	/** 本机左右软键, 比赛画面读取 */
	static final int SOFT1=-16, SOFT2=-18;
	private MenuCanvas menuScreen;
	private MahjongCanvas gameScreen;
	/** 持久化读写对象, 在闪屏结束后打开 */
	private Settings settings;

	public MJ(){
		//每个GameConstants.splashNames一张闪屏图 /imgs/<name>.png, 显示GameConstants.timeouts毫秒
		Image[] images=new Image[GameConstants.splashNames.length];
		for(int i=0;i<images.length;i++){
			images[i]=DrawUtil.loadImage("/imgs/"+GameConstants.splashNames[i]+".png");
		}
		// SplashScreen receives the images in name order together with the timeouts array.
		SplashScreen splash=new SplashScreen(images,GameConstants.timeouts);
		splash.setOwner(this);
		Display.getDisplay(this).setCurrent(splash);
	}

	public final Settings getSettings(){
		return settings;
	}

	/**
	 * 闪屏结束, 或SettingsCanvas与MahjongCanvas以null返回主菜单: 重新打开"MJ13"并显示菜单
	 */
	public final void showMainMenu(Displayable caller){
		settings=Settings.open("MJ13");
		// The match is dropped before gc so its memory can be reclaimed; an existing menu canvas
		// is reused.
		gameScreen=null;
		System.gc();
		if(menuScreen==null){
			menuScreen=new MenuCanvas(this);
		}
		Display.getDisplay(this).setCurrent(menuScreen);
	}

	/**
	 * 选主角, 再选对手, 由startMatch开始比赛
	 */
	public final void startNewGame(){
		// Clearing the reference makes the next showMainMenu build a new MenuCanvas.
		menuScreen=null;
		Display.getDisplay(this).setCurrent(new GameCanvas(this));
	}

	/**
	 * 没有保存的"HUMAN"时无法继续, 改为选主角
	 */
	public final void continueGame(){
		menuScreen=null;
		if(settings.get("HUMAN")==null){
			startNewGame();
			return;
		}
		showMatch(new MahjongCanvas(this,true));
	}

	public final void showSettings(){
		Display.getDisplay(this).setCurrent(new SettingsCanvas(this));
	}

	public final void startMatch(){
		showMatch(new MahjongCanvas(this,false));
	}

	//gameState 50 开始载入比赛
	private void showMatch(MahjongCanvas match){
		gameScreen=match;
		Display.getDisplay(this).setCurrent(gameScreen);
		// Set only after the canvas is current, so the match is already displayed when loading
		// starts.
		gameScreen.gameState=50;
	}

	protected final void startApp() throws MIDletStateChangeException {
	}

	protected final void pauseApp(){
	}

	protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		//闪屏结束前settings尚未打开
		if(settings!=null){
			settings.close();
		}
	}
}
