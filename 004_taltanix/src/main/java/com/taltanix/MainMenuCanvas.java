/*
 * Main menu showing one item at a time between two arrows. Keys 4 and 6 cycle through six entries;
 * 5, code 24 or SOFT1 act on the current one. A thread started in the constructor repaints about
 * every 100 ms while running is true, and the frame counter animates the arrows. Starting or
 * continuing a game clears running, which stops that thread. Help and about are Forms whose Back
 * command returns to this canvas.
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
 * 游戏主菜单界面
 */
public final class MainMenuCanvas extends Canvas implements Runnable
{
	
	/**
	 * 地图底图
	 */
	private Image mapImage;
	
	/**
	 * 箭头图片
	 */
	private Image[] arrowImages = new Image[2];
	
	/**
	 * 牌子图片
	 */
	private Image pieceImage;
	
	private MJ midlet;
	
	private Thread thread;
	
	private int frame;
	
	/**
	 * Written by the key-event thread and read by the refresh thread, hence volatile.
	 */
	volatile boolean running;
	
	// 菜单项
	String[] menuItems =
	{ "开始游戏", "继续游戏", "游戏设定", "游戏帮助", "游戏关于", "退出游戏" };
	int selectedItem = 0; // 记录选中的菜单项索引，默认选中第一项
	
	/**
	 * Must equal menuItems.length for the wrap-around in keyPressed to cover every entry.
	 */
	int itemCount = 6;
	
	/**
	 * Canvas默认构造方法
	 */
	public MainMenuCanvas()
	{
		
		/**
		 * 全屏显示
		 */
		this.setFullScreenMode(true);
		
	}
	
	/**
	 * @param midlet
	 *            主类
	 */
	public MainMenuCanvas(MJ midlet)
	{
		
		/**
		 * 加载地图底图
		 */
		this.mapImage = DrawUtil.loadImage("/imgs/map.png");
		
		/**
		 * 加载牌子图片
		 */
		this.pieceImage = DrawUtil.loadImage("/imgs/paizi.png");
		
		/**
		 * 加载箭头图片
		 */
		this.arrowImages[0] = DrawUtil.loadImage("/imgs/jt1.png");
		
		this.arrowImages[1] = DrawUtil.loadImage("/imgs/jt2.png");
		
		/**
		 * 初始化运行标志
		 */
		this.running = true;
		
		/**
		 * 保存主类引用
		 */
		this.midlet = midlet;
		
		/**
		 * 垃圾处理
		 */
		System.gc();
		
		/**
		 * 创建刷新线程并启动
		 */
		this.thread = new Thread(this);
		this.thread.start();
	}
	
	/**
	 * 显示帮助
	 */
	private void showHelp()
	{
		Form help = new Form("三国麻将2说明");
		help
				.append("选取角色画面时：\n数字键2：将选择框向上移动\n数字键4：将选择框向左移动\n数字键6：将选择框向右移动\n数字键8：将选择框向下移动\n数字键5：确定选取\n\n比赛开始后：\n数字键4：向左选取麻将牌\n数字键6：向右选取麻将牌\n数字键2：当可以吃、碰、杠时，进入「吃碰杠模式」\n数字键8：从「吃碰杠模式」中离开\n数字键5：确定");
		
		Command back = new Command("返回", Command.BACK, 0);
		help.addCommand(back);
		
		// Back restores this same canvas. The refresh thread keeps running meanwhile, since only
		// start and continue clear running.
		help.setCommandListener(new CommandListener()
		{
			
			public final void commandAction(Command c, Displayable d)
			{
				
				Display.getDisplay(MainMenuCanvas.this.midlet).setCurrent(
						MainMenuCanvas.this);
			}
		});
		
		Display.getDisplay(this.midlet).setCurrent(help);
	}
	
	private void showAbout()
	{
		Form help = new Form("关于三国麻将2");
		help.append("三国乱世，英雄尽出，\n谁才是真豪杰。\n厉兵秣马，驰骋疆场，\n方寸间尽显霸气。\n《三国麻将2》一款休闲的桌面游戏，你是否能一统中原。");
		
		Command back = new Command("返回", Command.BACK, 0);
		help.addCommand(back);
		
		help.setCommandListener(new CommandListener()
		{
			
			public final void commandAction(Command c, Displayable d)
			{
				
				Display.getDisplay(MainMenuCanvas.this.midlet).setCurrent(
						MainMenuCanvas.this);
			}
		});
		
		Display.getDisplay(this.midlet).setCurrent(help);
	}
	
	private void startGame()
	{
		
		this.midlet.startGame();
	}
	
	private void continueGame()
	{
		
		this.midlet.continueGame();
	}
	
	private void showSettings()
	{
		
		this.midlet.showSettings();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	public final void paint(Graphics g)
	{
		
		g.setColor(0x000000);
		g.fillRect(0, 0, 128, 160);
		
		// Keeps frame from growing without bound. Only frame % 3 is read, so the jump from 10001
		// to 501 only shifts the arrow phase.
		if (frame > 10000)
		{
			frame = 500;
		}
		frame++;
		
		DrawUtil.drawImage(g, mapImage, 0, 0);
		
		DrawUtil.drawImage(g, pieceImage, 8, 27);
		
		// Each arrow moves 0 to 2 pixels outward, the left one leftward and the right one
		// rightward, repeating every three frames.
		DrawUtil.drawImage(g, arrowImages[0], 23 - frame % 3, 95);
		DrawUtil.drawImage(g, arrowImages[1], 96 + frame % 3, 95);
		
		int wd = g.getFont().stringWidth(
				this.menuItems[this.selectedItem]);
		
		// Centres the item on the fixed 128-pixel width using the current font's width.
		g.drawString(this.menuItems[this.selectedItem], (128 - wd) / 2,
				94, 0);
		
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.Canvas#keyPressed(int)
	 */
	public final void keyPressed(int keyCode)
	{
		
		switch (keyCode)
		{
			case 17:
			case Canvas.KEY_NUM4:
			{
				if (this.selectedItem > 0)
				{
					this.selectedItem--;
				}
				else
				{
					this.selectedItem = this.itemCount - 1;
				}
			}
				break;
				
			case 18:
			case Canvas.KEY_NUM6:
			{
				if (this.selectedItem < this.itemCount - 1)
				{
					this.selectedItem++;
				}
				else
				{
					this.selectedItem = 0;
				}
			}
				break;
				
			case MJ.SOFT1:
			case 24:
			case Canvas.KEY_NUM5:
			{
				switch (this.selectedItem)
				{
					case 0:
					{
						// The running check makes repeated presses start the game only once.
						if (this.running)
						{
							this.running = false;
							this.startGame();
						}
					}
						break;
					
					case 1:
					{
						if (this.running)
						{
							this.running = false;
							this.continueGame();
						}
					}
						break;
					
					case 2:
					{
						this.showSettings();
					}
						break;
					
					case 3:
					{
						this.showHelp();
					}
						break;
					
					case 4:
						this.showAbout();
						break;
					
					case 5:
					{
						// 退出程序
						this.midlet.notifyDestroyed();
					}
						break;
				}
			}
				break;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public final void run()
	{
		// Busy-waits, yielding for 100 ms per frame instead of sleeping. It exits at the next
		// check after running turns false.
		while (this.running)
		{
			long begin = System.currentTimeMillis();
			
			while (System.currentTimeMillis() - begin < 100L)
			{
				
				Thread.yield();
			}
			
			this.repaint();
		}
	}
	
}
