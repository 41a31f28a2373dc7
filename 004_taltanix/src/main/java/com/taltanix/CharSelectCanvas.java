/*
 * Full-screen character selection before a match. The player first moves a blinking cursor over
 * three playable characters, then confirms and chooses an opponent from nine character images. On
 * confirmation, a record store named after the character is checked. If no unlock record is found,
 * a purchase screen replaces the selection: the star key sends an SMS through SmsSender, and on
 * success writes the unlock record and the choice. The player choice is kept in Settings under
 * "HUMAN" and the opponent under "HANDHELD" before the midlet starts the match. Painting always
 * goes through an off-screen buffer.
 */
package com.taltanix;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import com.util.DrawUtil;
import com.util.Settings;

public final class CharSelectCanvas extends Canvas
{
	
	private MJ midlet;
	
	private Settings saver;
	
	private boolean showPurchase;
	
	private Image mapImage;
	
	private Image vsImage;
	
	/**
	 * Loaded from /imgs/char0.png to char8.png. Only indices 0, 3 and 6 can be played, because
	 * selectedIndex * 3 maps the three cursor slots onto them.
	 */
	private Image[] charImages = new Image[9];

	// 当前选择的角色索引(0 1 2)
	private int selectedIndex;
	// 当前角色闪烁与否标志
	private boolean highlighted;
	
	/**
	 * Canvas-sized off-screen image. paint composes each frame here and copies it to the screen in
	 * one draw.
	 */
	private Image buffer ;
	
	/**
	 * False while the player's own character is being chosen, true once 5 or key code 24 confirms
	 * it. keyPressed and paint branch on it, and nothing sets it back to false.
	 */
	private boolean pickingOpponent;
	
	private Timer timer;
	
	private int cursorRow;
	
	/**
	 * Image index 0..8, kept apart from getHumanIndex() by the adjustments in keyPressed.
	 */
	private int opponent;
	
	/**
	 * Only sets full screen. Images, buffer, midlet and settings stay unset, so only the MJ
	 * constructor prepares the canvas for paint and keyPressed.
	 */
	public CharSelectCanvas()
	{
		
		/**
		 * 全屏显示
		 */
		this.setFullScreenMode(true);
		
	}
	
	
	public CharSelectCanvas(MJ midlet)
	{
		
		/**
		 * 全屏显示
		 */
		this.setFullScreenMode(true);
		
		this.showPurchase = false;
		
		this.highlighted = false;
		
		this.pickingOpponent = false;
		
		this.selectedIndex = 0;
		
		this.cursorRow = 0;
		
		this.opponent = 0;
		
		this.mapImage = DrawUtil.loadImage("/imgs/map.png");
		
		this.vsImage = DrawUtil.loadImage("/imgs/vs.png");
		
		this.timer = new Timer();
		
		this.midlet = midlet;
		
		saver = this.midlet.getSettings();
		
		for (int i = 0; i < this.charImages.length; i++)
		{
			StringBuffer imgFileNameBuilder = new StringBuffer( "/imgs/char" );
			
			imgFileNameBuilder.append(i);
			imgFileNameBuilder.append(".png");
			
			this.charImages[i] = DrawUtil.loadImage(imgFileNameBuilder.toString());
		}
		
		// Created after setFullScreenMode so getWidth and getHeight give the full-screen size.
		this.buffer = Image.createImage(this.getWidth(), this.getHeight());
		
		// BlinkTask first runs after 400 ms and then every 400 ms. Confirming a character cancels
		// this Timer for good.
		timer.schedule(new BlinkTask(this), 400, 400);
	}
	
	public final void setHighlighted(boolean highlighted)
	{
		this.highlighted = highlighted;
	}
	
	public final boolean isHighlighted()
	{
		return highlighted;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.Canvas#keyPressed(int)
	 */
	public final void keyPressed(int keyCode)
	{
		
		// While the purchase screen is shown, every key ends it: star attempts the SMS, and any
		// other key or a failed send closes the midlet.
		if (this.showPurchase)
		{
			if (Canvas.KEY_STAR == keyCode)
			{
				
				if (SmsSender.sendUnlockSms("321321321"))
				{
					// Stores the player choice and writes byte 1 into the store named by
					// getHumanIndex(), so isUnlocked passes on later confirmations.
					this.saver.put("HUMAN", selectedIndex * 3 + "");
					this.saver.save();
					
					saveRecord(String.valueOf(this.getHumanIndex()), 1, 1);
					// Moves the opponent one past the player when they collide. For example, human
					// 6 gives (6+10)%9 = 7.
					if( this.getHumanIndex() == this.getOpponent() )
					{
						this.setOpponent( (this.getHumanIndex()+10) % 9);
					}
					this.showPurchase = false;
					this.repaint();
				}
				else
				{
					this.midlet.notifyDestroyed();
				}
			}
			else
			{
				this.midlet.notifyDestroyed();
			}
			
			// After a successful purchase the flag is already false, so the same star key falls
			// through to the opponent switch, where it matches no case.
			if (this.showPurchase)
			{
				return;
			}
		}
		
		if (pickingOpponent)
		{
			
			switch (keyCode)
			{
				// 切换到前一个对手
				case 15:
				case Canvas.KEY_NUM8:
				{
					// Steps back, wrapping -1 to 8. If that lands on the player it steps once
					// more, and (x+9)%9 turns a resulting -1 into 8. For example, human 0 and
					// opponent 1 give 0, then -1, then 8.
					int newOpponent = this.getOpponent() - 1;
					if( newOpponent == -1 )
					{
						newOpponent = 8;
					}
					
					if( this.getHumanIndex() == newOpponent )
					{
						newOpponent--;
					}
					
					this.setOpponent((newOpponent + 9) % 9);
					
					this.repaint();
				}
					break;
				
				// 切换到后一个对手
				case 16:
				case Canvas.KEY_NUM2:
				{
					// Steps forward, wrapping 9 to 0, and skips the player. For example, human 6
					// and opponent 5 give 6, then 7; human 8 and opponent 7 give 8, then 9, which
					// %9 turns into 0.
					int newOpponent = this.getOpponent() + 1;
					if( newOpponent == 9 )
					{
						newOpponent = 0;
					}
					
					if( this.getHumanIndex() == newOpponent )
					{
						newOpponent++;
					}
					
					this.setOpponent((newOpponent + 9) % 9);
					this.repaint();
				}
					break;
				
				case 24:
				case Canvas.KEY_NUM5:
				{
					this.quit();
				}
					break;
					
				default:
					break;
			}
			
		}
		else
		{
			
			switch (keyCode)
			{
				case 24:
				case Canvas.KEY_NUM5:
				{
					if (pickingOpponent)
					{
						
					}
					else
					{
						
						pickingOpponent = true;
						highlighted = true;
						
						// highlighted is forced true first; once the timer is cancelled nothing
						// toggles it again.
						timer.cancel();
						
						if (this.isUnlocked(this.selectedIndex * 3, 12))
						{
							this.saver.put("HUMAN", this.selectedIndex * 3 + "");
							this.saver.save();
							
							if( this.getHumanIndex() == this.getOpponent() )
							{
								this.setOpponent( (this.getHumanIndex()+10) % 9);
							}
						}
						else
						{
							this.showPurchase = true;
						}
						
						this.repaint();
					}
				}
					break;
				
				case 15:
				case Canvas.KEY_NUM8:
					// cursorRow and selectedIndex both wrap within 0..2. At 0, subtracting -2
					// gives 2; at 2, adding -2 gives 0; otherwise they step by one.
					cursorRow -= cursorRow == 0 ? -2 : 1;
					repaint();
					break;
				
				case 16:
				case Canvas.KEY_NUM2:
					cursorRow += cursorRow == 2 ? -2 : 1;
					repaint();
					break;
				
				case 17:
				case Canvas.KEY_NUM4:
					selectedIndex -= selectedIndex == 0 ? -2 : 1;
					repaint();
					break;
				
				case 18:
				case Canvas.KEY_NUM6:
					selectedIndex += selectedIndex == 2 ? -2 : 1;
					repaint();
					break;
					
				default:
					break;
			}
			
		}
	}
	
	/**
	 * 返回当前角色
	 * 
	 * @return
	 */
	public final int getHumanIndex()
	{
		// Maps cursor slot 0, 1, 2 to character image 0, 3, 6.
		return selectedIndex * 3;
	}
	
	/**
	 * 设置当前对手索引
	 * 
	 * @param index
	 */
	public final void setOpponent( int index )
	{
		this.opponent = index;
	}
	
	/**
	 * 返回当前对手
	 * 
	 * @return
	 */
	public final int getOpponent()
	{
		return this.opponent;
	}
	
	/**
	 * 返回之前一个对手
	 * 
	 * @return
	 */
	public final int previousOpponent()
	{
		// Computes, without changing state, the opponent that key 8 would select, using the same
		// wrap and skip steps as keyPressed. paint shows it in the middle of the right-hand
		// column.
		int o = this.getOpponent();
		o -= 1;
		if ( o == -1 )
		{
			o = 8;
		}
		
		if( o == this.getHumanIndex() )
		{
			o -= 1;
		}
		
		o = (o + 9) % 9;
		
		return o;
	}
	
	/**
	 * 返回后一个对手
	 * 
	 * @return
	 */
	public final int nextOpponent()
	{
		// Mirror of previousOpponent for key 2. With human 8 and opponent 7, o becomes 8, is
		// skipped to 9, and %9 gives 0.
		int o = this.getOpponent();
		o += 1;
		if ( o > 8 )
		{
			o = 0;
		}
		
		if( o == this.getHumanIndex() )
		{
			o += 1;
		}
		
		o = (o + 9) % 9;
		
		return o;
	}
	
	public final void quit()
	{
		// The opponent index is saved before startMatch so the match can read it back from
		// Settings.
		this.saver.put("HANDHELD", this.opponent + "");
		this.saver.save();
		this.midlet.startMatch();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	public final void paint(Graphics screenGraphics)
	{
		
		Graphics g = this.buffer.getGraphics();
		
		if (showPurchase)
		{
			System.out.println("-----------------------------------<");
			
			this.drawPurchaseScreen(g);
			
			DrawUtil.drawImage(screenGraphics, this.buffer, 0, 0);
			return;
		}
		
		DrawUtil.drawImage(g, mapImage, 0, 0);
		
		this.drawPanel(g, 6, 0, 116, 30);
		
		if (pickingOpponent == false)
		{
			
			this.drawPanel(g, 0, 60, 128, 48);
			
			g.setColor(0x000000);
			g.drawString("\u9009  \u62e9  \u4e3b  \u89d2", 27, 6, 0);
			
			for (int i = 0; i < 3; i++)
			{
				int pieceCardIndex = 3 + i;
				
				// Card slots 3..5 in GameConstants hold the three playable portraits, char0, char3
				// and char6.
				DrawUtil.drawImage(g, this.charImages[i * 3], GameConstants.xPositions[pieceCardIndex], GameConstants.yPositions[pieceCardIndex] + 1);
			}
			
			if (highlighted)
				g.setColor(0xff0000);
			else
				g.setColor(0xffffff);
			
			// The 24x28 cursor outline sits on the selected slot. Its colour alternates between
			// red and white with the blink flag.
			g.drawRect(GameConstants.xPositions[3 + selectedIndex], GameConstants.yPositions[3 + selectedIndex], 24, 28);
			
			this.drawPanel(g, 0, 117, 128, 27);
			
			g.setColor(0x000000);
			g.drawString(GameConstants.characterNames[selectedIndex * 3][0], 17, 122, 0);
			
		}
		else
		{
			g.setColor(0x000000);
			g.drawString("\u9009  \u62e9  \u5bf9  \u624b", 27, 6, 0);
			
			g.setColor(0xFFFF00);
			g.fillRect(0, 76, 128, 34);
			
			// 显示选定角色以及相关的对手
			DrawUtil.drawImage(g, this.charImages[ selectedIndex * 3 ], 17, 79);
			
			// The right-hand column shows the current opponent at y 46, previousOpponent at 79 and
			// nextOpponent at 113, with the player's portrait on the left and the vs image between
			// them.
			DrawUtil.drawImage(g, this.charImages[ this.getOpponent() ], 92, 46);
			
			DrawUtil.drawImage(g, this.charImages[ this.previousOpponent() ], 92, 79);
			
			DrawUtil.drawImage(g, this.charImages[ this.nextOpponent() ], 92, 113);
			
			DrawUtil.drawImage(g, this.vsImage, 49, 82);
			
		}
		
		DrawUtil.drawImage(screenGraphics, this.buffer, 0, 0);
	}
	
	public final void drawPanel(Graphics g, int x, int y, int w, int h)
	{
		// Draws a framed panel: dark 4-pixel posts at both ends, a fill inset 2 pixels top and
		// bottom, a shade line inside each post, and an inner fill inset 7 pixels sideways and 4
		// pixels vertically. It needs w of at least 14 and h of at least 8 for the inner fill to
		// have positive size.
		g.setColor(149, 51, 28);
		g.fillRect(x, y, 4, h);
		g.fillRect(x + w - 4, y, 4, h);
		
		g.setColor(209, 213, 96);
		g.fillRect(x, y + 2, w, h - 4);
		
		g.setColor(151, 154, 71);
		
		g.drawLine(x + 4, y + 2, x + 4, y + h - 3);
		g.drawLine(x + w - 5, y + 2, x + w - 5, y + h - 3);
		
		g.setColor(217, 218, 179);
		g.fillRect(x + 7, y + 4, w - 14, h - 8);
	}
	
	private void drawPurchaseScreen(Graphics g)
	{
		g.setColor( 0x78bad8 );
		g.fillRect( 0, 0, 128, 160 );
		
		g.setColor(0xff0000);
		g.drawString( "按*键可发送短信", 64, 40, Graphics.HCENTER | Graphics.BOTTOM );
		g.drawString( "来购买此角色.", 64, 60, Graphics.HCENTER | Graphics.BOTTOM );
		g.drawString( "资费: 2元人民币/条.", 64, 80, Graphics.HCENTER | Graphics.BOTTOM );
		g.drawString( "按其他键退出游戏", 64, 100, Graphics.HCENTER | Graphics.BOTTOM );
		
		g.drawString( "加qq群12345678", 64, 120, Graphics.HCENTER | Graphics.BOTTOM );
		g.drawString( "获取更多游戏", 64, 140, Graphics.HCENTER | Graphics.BOTTOM );
	}
	
	/**
	 * Opens the store named by id without creating it. The result is true only when the store
	 * exists, has a record, and record 1 begins with a non-negative byte. A missing store or any
	 * exception gives false.
	 */
	public final boolean isUnlocked(int id, int id2)
	{
		byte[] bytes = new byte[1];
		boolean re = false;
		try
		{
			
			RecordStore rs = RecordStore.openRecordStore(String.valueOf(id), false);
			
			int size = rs.getNumRecords();
			
			if (size > 0)
			{
				rs.getRecord(1, bytes, 0);
				if (bytes[0] >= 0)
				{
					re = true;
				}
				else
				{
					re = false;
				}
			}
			
			rs.closeRecordStore();
			
		}
		catch (Exception e)
		{
			return false;
		}
		
		System.gc();
		return re;
	}
	
	/**
	 * Creates the store if needed and writes the single byte 1. It uses setRecord when exactly one
	 * record exists and addRecord otherwise. Errors are printed, and true is returned regardless.
	 */
	public static final boolean saveRecord(String id, int ap, int ds)
	{
		byte[] dataToSave = new byte[1];
		try
		{
			RecordStore rs = RecordStore.openRecordStore(id, true);
			int size = rs.getNumRecords();
			// 强制写入, 标志为已经购买
			dataToSave[0] = (byte) 1;
			
			if (size == 1)
			{
				rs.setRecord(1, dataToSave, 0, 1);
			}
			else
			{
				rs.addRecord(dataToSave, 0, 1);
			}
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
			System.err.println("Exception caught while saving record");
			e.printStackTrace();
		}
		System.gc();
		return true;
	}
	
}
