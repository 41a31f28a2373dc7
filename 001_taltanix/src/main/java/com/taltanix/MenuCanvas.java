/*
 * Main menu that shows one of six entries at a time, centred between two arrow images that wobble
 * as a frame counter advances. A background thread repaints about every 100 ms while running is
 * true; key presses only change selectedItem and rely on that repaint. Choosing start or continue
 * clears running, which ends the thread and blocks a second trigger, and hands control to the
 * MIDlet. Settings, help and about switch screens and leave the thread running.
 */
package com.taltanix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas implements Runnable {
	private Image mapImage, pieceImage;
	private Image[] arrowImages;
	private MJ midlet;
	private Thread animThread;
	private int frameCount;
	
	/**
	 * Read by the repaint thread, hence volatile; clearing it ends that thread's loop.
	 */
	volatile boolean running;
	String[] menuItems = { "开始游戏", "继续游戏", "游戏设定", "游戏帮助", "游戏关于", "退出游戏" };			
	/**
	 * itemCount matches the six menuItems and bounds the wrap-around in keyPressed.
	 */
	int selectedItem, itemCount;
	
	public MenuCanvas() {
		this.arrowImages = new Image[2];
		this.selectedItem = 0;
		this.itemCount = 6;
		
		this.setFullScreenMode(true);				
	}
	
	public MenuCanvas(MJ midlet) {
		this.arrowImages = new Image[2];
		this.selectedItem = 0;
		this.itemCount = 6;
		
		this.setFullScreenMode(true);
		
		this.mapImage = com.util.DrawUtil.loadImage("/imgs/map.png");
		this.pieceImage = com.util.DrawUtil.loadImage("/imgs/paizi.png");		
		this.arrowImages[0] = com.util.DrawUtil.loadImage("/imgs/jt1.png");
		this.arrowImages[1] = com.util.DrawUtil.loadImage("/imgs/jt2.png");
		
		this.running = true;
		this.midlet = midlet;
		
		System.gc();
		
		this.animThread = new Thread(this);
		this.animThread.start();
	}
	
	private void showInstructions() {			
		Form getHelpForm = new Form("麻将三国麻将2");
		getHelpForm.append("选取角色画面时：\n数字键2：将选择框向上移动\n数字键4：将选择框向左移动\n"
				+ "数字键6：将选择框向右移动\n数字键8：将选择框向下移动\n数字键5：确定选取\n\n比赛开始后：\n"
				+ "数字键4：向左选取麻将牌\n数字键6：向右选取麻将牌\n数字键2：当可以吃、碰、杠时，进入「吃碰杠模式」\n"
				+ "数字键8：从「吃碰杠模式」中离开\n数字键5：确定");
		getHelpForm.addCommand(new Command("返回", Command.BACK, 0));

		final MenuCanvas menu = this;
		getHelpForm.setCommandListener(new CommandListener() {
			public final void commandAction(Command cmd, Displayable disp) {
				// Back returns to this same menu instance, whose thread is still repainting.
				Display.getDisplay(midlet).setCurrent(menu);
			}
		});
									
		Display.getDisplay(this.midlet).setCurrent(getHelpForm);
	}
	
	private void showAbout() {			
		Form getAboutForm = new Form("关于三国麻将2");
		getAboutForm.append("三国乱世，英雄尽出，\n谁才是真豪杰。\n"
						 + "厉兵秣马，驰骋疆场，\n方寸间尽显霸气。\n"
						 + "《三国麻将2》一款休闲的桌面游戏，你是否能一统中原。");
		getAboutForm.addCommand(new Command("返回", Command.BACK, 0));

		final MenuCanvas menu = this;
		getAboutForm.setCommandListener(new CommandListener() {
			public final void commandAction(Command cmd, Displayable disp) {
				Display.getDisplay(midlet).setCurrent(menu);
			}
		});
									
		Display.getDisplay(this.midlet).setCurrent(getAboutForm);
	}
	
	private void startHeroSelect() {
		this.midlet.openHeroSelect();
	}
	
	private void resumeGame() {
		this.midlet.continueGame();
	}
	
	private void openSettings() {
		this.midlet.openSettings();
	}
	
	public final void paint(Graphics g) {
		int pos;
		
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
		// Keeps the counter small; only frameCount % 3 is used, so the reset just shifts the arrow
		// offset.
		if (this.frameCount > 10000) {
			this.frameCount = 500;
		}
		this.frameCount++;
		
		//draw map
		com.util.DrawUtil.drawImage(g, this.mapImage, 0, 0);
									
		//draw paizi
		com.util.DrawUtil.drawImage(g, this.pieceImage, 8, 27);		

		//draw arrows
		com.util.DrawUtil.drawImage(g, this.arrowImages[0], 23 - this.frameCount % 3, 95);
		// As frameCount % 3 runs 0, 1, 2, the left arrow sits at x 23, 22, 21 and the right one at
		// 96, 97, 98, so they spread and close.
		com.util.DrawUtil.drawImage(g, this.arrowImages[1], 96 + this.frameCount % 3, 95);
		
		// Centres the entry on the 128-pixel width, e.g. a 48-pixel string starts at x 40.
		pos = (128 - g.getFont().stringWidth(this.menuItems[this.selectedItem])) / 2;
		g.drawString(this.menuItems[this.selectedItem], pos, 94, 0);
	}

	public final void keyPressed(int k) {
		switch (k) {
    	case Canvas.KEY_NUM6: case -5:
    		// Right wraps from the last entry, 5, to 0; left wraps from 0 to 5.
    		if (this.selectedItem < this.itemCount - 1) {
    			this.selectedItem++;
    		} else {
    			this.selectedItem = 0;
    		}
    		break;
    	case Canvas.KEY_NUM4: case -2:
    		if (this.selectedItem > 0) {
    			this.selectedItem--;
    		} else {
    			this.selectedItem = this.itemCount - 1;
    		}
    		break;			    	    		
    	case Canvas.KEY_NUM5: case -20: case MJ.SOFT1:
			// selectedItem follows the menuItems order: 0 start, 1 continue, 2 settings, 3 help, 4
			// about, 5 exit.
			switch (this.selectedItem) {
			case 0:
				if (this.running) {
					this.running = false;
					this.startHeroSelect();
				}
				break;
			case 1:
				if (this.running) {
					this.running = false;
					this.resumeGame();
				}
				break;
			case 2:
				this.openSettings();
				break;
			case 5:
				this.midlet.notifyDestroyed();
				break;
			case 3:
				this.showInstructions();
				break;
			case 4:
				this.showAbout();
				break;
			}
			break;
		}
	}
	
	public final void run() {
		long startTime;
		int h = 100;
		
		while (this.running) {								
			startTime = System.currentTimeMillis();
			// Spins for about 100 ms, yielding to other threads, between repaints.
			while (System.currentTimeMillis() - startTime < h) {
				Thread.yield();
			}
			
			this.repaint();									
		}		
	}
}
