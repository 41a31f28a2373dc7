/*
 * Main menu: a background thread repaints about every 100 ms, and each paint advances a frame
 * counter that shifts two arrow images beside the current menu label. Left and right keys cycle
 * selectedItem over the six labels. 5 or OK runs the matching action: start or continue through
 * the midlet, settings, the help or about form, or exit. Starting or continuing clears running,
 * which ends the repaint thread.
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

import com.util.DrawUtil;

/**
 * 主界面Canvas对象
 */
public final class MenuCanvas extends Canvas implements Runnable {
	private static final int LEFT_6610=-13;
	private static final int RIGHT_6610=-14;
	private static final int OK_6610=-16;
	private static final int STOP_6610=-20;

	private Thread animThread;
	/** animation counter */
	private int frame;
	private Image pieceImage;
	private Image mapImage;
	private Image[] arrowImages=new Image[2];
	private MJ midlet;
	String menuItems[] = new String[]{
							"开始游戏",
							"继续游戏",
							"游戏设定",
							"游戏帮助",
							"游戏关于",
							"退出游戏"
		};
	/**
	 * volatile because keyPressed writes it on the UI thread while animThread reads it.
	 */
	volatile boolean running;
	int selectedItem = 0;
	/**
	 * Must equal menuItems.length; keyPressed wraps selectedItem with it.
	 */
	int menuCount = 6;
	
	public MenuCanvas(){
		super();
		this.setFullScreenMode(true);
	}
	/**
	 * Loads the images and starts the repaint thread right away.
	 */
	public MenuCanvas(MJ midlet) {
		super();
		
		this.mapImage=DrawUtil.loadImage("/imgs/map.png");
		this.pieceImage=DrawUtil.loadImage("/imgs/paizi.png");
		this.arrowImages[0]=DrawUtil.loadImage("/imgs/jt1.png");
		this.arrowImages[1]=DrawUtil.loadImage("/imgs/jt2.png");
		
		this.running = true;								
		this.midlet = midlet;
		System.gc();
		this.animThread=new Thread(this);
		this.animThread.start();
	}
	
	/**
	 * 显示游戏帮助
	 */
	private void showHelp(){
		Form popup = new Form("三国麻将2说明");
		popup.append(
"选取角色画面时：" +
"\n数字键2：将选择框向上移动"+

"\n数字键4：将选择框向左移动"+

"\n数字键6：将选择框向右移动"+

"\n数字键8：将选择框向下移动"+

"\n数字键5：确定选取" +

"\n\n比赛开始后：" +
"\n数字键4：向左选取麻将牌"+

"\n数字键6：向右选取麻将牌"+

"\n数字键2：当可以吃、碰、杠时，进入「吃碰杠模式」"+

"\n数字键8：从「吃碰杠模式」中离开"+

"\n数字键5：确定"
		);
		popup.addCommand(new Command("返回",Command.BACK,0));
		// Back returns the display to this same canvas instance.
		popup.setCommandListener(new CommandListener(){
			public final void commandAction(Command c,Displayable d){
				Display.getDisplay(midlet).setCurrent(MenuCanvas.this);
			}
		});
		Display.getDisplay(midlet).setCurrent(popup);
	}
	
	/**
	 * 显示关于窗口
	 */
	private void showAbout(){
		Form popup=new Form("关于三国麻将2");
		popup.append(
				"三国乱世，英雄尽出，"+
				"\n谁才是真豪杰。"+
				"\n厉兵秣马，驰骋疆场，"+
				"\n方寸间尽显霸气。"+
				"\n《三国麻将2》一款休闲的桌面游戏，你是否能一统中原。");
		popup.addCommand(new Command("返回",Command.BACK,0));
		popup.setCommandListener(new CommandListener(){
			public final void commandAction(Command c,Displayable d){
				Display.getDisplay(midlet).setCurrent(MenuCanvas.this);
			}
		});
		Display.getDisplay(midlet).setCurrent(popup);
	}
	
	/**
	 * 开始新游戏
	 */
	private void startNewGame(){
		midlet.startNewGame();
	}
	
	/**
	 * 继续游戏
	 */
	private void continueGame(){
		midlet.continueGame();
	}
	
	/**
	 * 显示游戏设定
	 */
	private void showSettings(){
		midlet.showSettings();
	}
	
	public final void paint(Graphics g){
		g.setColor(0,0,0);
		g.fillRect(0,0,128,160);
		
		// Resets frame to 500 long before int overflow so frame%3 keeps cycling; the arrows move 0
		// to 2 px in opposite directions.
		if(this.frame>10000){
			this.frame=500;
		}
		this.frame++;
		//画背景图
		DrawUtil.drawImage(g,this.mapImage,0,0);
		DrawUtil.drawImage(g,this.pieceImage,8,27);
		DrawUtil.drawImage(g,this.arrowImages[0],23-frame%3,95);
		DrawUtil.drawImage(g,this.arrowImages[1],96+frame%3,95);
		// Centres the label on the 128 px width; e.g. a 48 px label starts at x 40.
		g.drawString(this.menuItems[this.selectedItem],(128-g.getFont().stringWidth(this.menuItems[this.selectedItem]))/2,94,0);
	}
	public final void keyPressed(int i){
		switch(i){
		case LEFT_6610:
		case Canvas.KEY_NUM4:
			// No repaint here; the new label appears on the next repaint from animThread.
			if(this.selectedItem>0){
				selectedItem--;
			}else{
				this.selectedItem=this.menuCount-1;
			}
			break;
		case STOP_6610:
		case OK_6610:
		case Canvas.KEY_NUM5:
			switch(this.selectedItem){
			case 0:
				// The first press clears running and acts; once running is false, later presses on
				// items 0 and 1 do nothing, so neither action runs twice.
				if(this.running)
					this.running=false;
				else
					return;
				this.startNewGame();
				return;
			case 1:
				if(this.running)
					this.running=false;
				else
					return;
				this.continueGame();
				return;
			case 2:
				this.showSettings();
				return;
			case 3:
				this.showHelp();
				return;
			case 4:
				this.showAbout();
				return;
			case 5:
				midlet.notifyDestroyed();
				return;
			}
			break;
		case RIGHT_6610:
		case Canvas.KEY_NUM6:
			if(this.selectedItem<this.menuCount-1){
				selectedItem++;
			}else{
				this.selectedItem=0;
			}
			break;
		}
	}
	/**
	 * Spins with Thread.yield for 100 ms between repaints rather than sleeping, and exits once
	 * running is cleared.
	 */
	public final void run(){
		//每100毫秒重绘一次，直到离开菜单
		while(this.running){
			long t=System.currentTimeMillis();
			while(System.currentTimeMillis()-t<100){
				Thread.yield();
			}
			this.repaint();
		}
	}

}
