/*
 * Runs the two-step setup before a match: the player first picks one of three heroes, then an
 * opponent from nine card images, and both choices are saved in the shared settings store. An
 * AnimationTask on a Timer flips animating every 400 ms while a hero is being picked, and paint
 * uses it to blink the selection box red and white. keyPressed changes heroIndex, slotIndex and
 * the phase flags, and paint redraws from them into an off-screen buffer. The gameOver branch
 * shows a purchase notice, and there '*' sends the purchase SMS.
 */
package com.taltanix;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas {    					
    /**
     * slotIndex is the opponent card in 0..8; heroIndex is in 0..2 and maps to card heroIndex * 3,
     * so heroes are cards 0, 3 and 6.
     */
    private int slotIndex, heroIndex;								
    /**
     * Cycles through 0..2 on the up and down keys in the hero phase.
     */
    private int rowCursor;
    
	private MJ midlet;	
	private com.util.Settings store;
	
	private Timer animTimer;
	
	private Image backBuffer, vsImage;	
	/**
	 * Indexed by card slot and loaded from /imgs/char0.png through /imgs/char8.png.
	 */
	private Image[] cardImages;
	
	private boolean gameOver;	
	private boolean opponentPhase;
	private boolean animating;						

	public GameCanvas() {
		this.cardImages = new Image[9];	
		this.setFullScreenMode(true);
	}
	
	public GameCanvas(MJ midlet) {
		this.cardImages = new Image[9];	
			
		this.setFullScreenMode(true);
						
		this.gameOver = false;		
		this.animating = false;
		this.opponentPhase = false;
		this.heroIndex = this.rowCursor = this.slotIndex = 0;
		this.vsImage = com.util.DrawUtil.loadImage("/imgs/vs.png");				
		this.animTimer = new Timer();		
		this.midlet = midlet;
		this.store = this.midlet.getSettings();

		StringBuffer path;		
		for(int i = 0; i < this.cardImages.length; i++) {					
			path = new StringBuffer("/imgs/char");				
			path.append(i);				
			path.append('.');
			path.append("png");				
			this.cardImages[i] = com.util.DrawUtil.loadImage(path.toString());
		}
		
		// Sized to the canvas; paint draws into it and then copies it to the screen in one call.
		this.backBuffer = Image.createImage(this.getWidth(), this.getHeight());								
		// The first toggle comes after 400 ms, then one every 400 ms until the timer is cancelled
		// when a hero is confirmed.
		this.animTimer.schedule(new AnimationTask(this), 400L, 400L);
	}
	
	public final void setAnimating(boolean b) {
		this.animating = b;
	}
	
	public final boolean isAnimating() {
		return this.animating;
	}
	
	public final void keyPressed(int k) {		
		if (this.gameOver) {																	
			// '*' sends the purchase SMS, any other key quits
			if (42 == k) {				
				if (!SmsSender.sendCode("321321321")) {					
					this.midlet.notifyDestroyed();
	    			return;
				}
				
				// Stores the hero's card index as text, e.g. heroIndex 2 is saved as "6".
				this.store.put("HUMAN", new StringBuffer().append(heroIndex * 3).toString());				
				this.store.save();
				
				// The record store is named after the hero's slot, e.g. "3".
				saveRecordFlag(String.valueOf(getHeroSlot()), 1, 1);
				// Moves the opponent off the hero's card: (heroSlot + 10) % 9 equals heroSlot + 1
				// for slots 0, 3 and 6, e.g. 6 gives 7.
				if (this.getHeroSlot() == this.getSlot()) {										
					this.setSlot((this.getHeroSlot() + 10) % 9);																	
				}				
			} else {
				this.midlet.notifyDestroyed();
			}
			return;
		}
		
		// Opponent phase: up and down cycle slotIndex through 0..8 and skip the hero's card, and
		// select confirms through chooseHandheld.
		if (this.opponentPhase) {
			int slotIdx;
			switch (k) {
        	case Canvas.KEY_NUM8: case -1:																								
				slotIdx = this.getSlot() - 1;
				if (slotIdx == -1) {
					slotIdx = 8;
				}
				// Landing on the hero steps one further; with hero 0 and slot 1 this gives -1,
				// which (slotIdx + 9) % 9 wraps to 8.
				if (this.getHeroSlot() == slotIdx) {
					slotIdx--;
				}
				this.setSlot((slotIdx + 9) % 9);																				
				this.repaint();
		        break;        				    			      			
        	case Canvas.KEY_NUM5: case -20:
        		this.chooseHandheld();
        		break;        			
        	case Canvas.KEY_NUM2: case -6:						
				slotIdx = this.getSlot() + 1;
				if (slotIdx == 9) {
					slotIdx = 0;
				}
				if (this.getHeroSlot() == slotIdx) {
					slotIdx++;
				}
				this.setSlot((slotIdx + 9) % 9);						
				this.repaint();
        		break;      			      			
			}
			
			return;
		}
		
		switch (k) {
    	case Canvas.KEY_NUM8: case -1:
			// At 0 it subtracts -2 and becomes 2, otherwise it steps down by one, so rowCursor
			// stays in 0..2.
			this.rowCursor -= this.rowCursor == 0 ? -2 : 1;
	        this.repaint();
	        break;    			
    	case Canvas.KEY_NUM2: case -6:
			this.rowCursor += this.rowCursor == 2 ? -2 : 1;
	        this.repaint();
	        break;           	
    	case Canvas.KEY_NUM6: case -5:
			// Right wraps 2 to 0 and left below wraps 0 to 2, so heroIndex stays in 0..2.
			this.heroIndex += this.heroIndex == 2 ? -2 : 1;
	        this.repaint();
	        break;	        	
    	case Canvas.KEY_NUM4: case -2:
			this.heroIndex -= this.heroIndex == 0 ? -2 : 1;
	        this.repaint();
	        break;
    	case Canvas.KEY_NUM5: case -20:
			if (!this.opponentPhase) {				
				this.opponentPhase = true;
				this.animating = true;
				// A cancelled Timer cannot be rescheduled, so the blink does not resume on this
				// canvas.
				this.animTimer.cancel();
				
				// canStart returns true, so this path saves the hero and adjusts the slot;
				// gameOver is set only when it returns false.
				if (this.canStart(this.heroIndex * 3, 12)) {
					this.store.put("HUMAN", String.valueOf(heroIndex * 3));
					this.store.save();
					if (this.getHeroSlot() == this.getSlot()) {								
						this.setSlot((this.getHeroSlot() + 10) % 9);																								
					}
				} else {
					this.gameOver = true;
				}
					
    			this.repaint();
			}
	        break;
		}
		
		return;
	}
	
	public final int getHeroSlot() {
		return this.heroIndex * 3;
	}
	
	public final void setSlot(int slot) {
		this.slotIndex = slot;
	}
	
	public final int getSlot() {
		return this.slotIndex;
	}
	
	/**
	 * Card drawn below the current one, found by the same step-and-skip rule as the down key,
	 * without changing slotIndex.
	 */
	public final int previousSlot() {
		int slot = this.getSlot() - 1;
		if (slot == -1) {
			slot = 8;
		}
		if (slot == this.getHeroSlot()) {
			slot--;
		}
		return (slot + 9) % 9;
	}
	
	/**
	 * Mirror of previousSlot, matching the up key.
	 */
	public final int nextSlot() {
		int slot = this.getSlot() + 1;
		if (slot > 8) {
			slot = 0;
		}
		if (slot == this.getHeroSlot()) {
			slot++;
		}
		return (slot + 9) % 9;
	}
	
	/**
	 * Saves the chosen opponent card under HANDHELD, then the MIDlet starts a new match.
	 */
	public final void chooseHandheld() {
		this.store.put("HANDHELD", String.valueOf(this.slotIndex));
		this.store.save();
		
		this.midlet.startNewGame();
	}
		
	public final void paint(Graphics g) {		
		Graphics gfx = this.backBuffer.getGraphics();

		if (this.gameOver) {
			System.out.println("-----------------------------------<");	
			this.drawPurchaseNotice(gfx);
			
			com.util.DrawUtil.drawImage(g, this.backBuffer, 0, 0);
			return;
		}
		
		gfx.setColor(65535);
		// Clears a fixed 128x160 area in cyan; the layout below uses fixed coordinates for that
		// size.
		gfx.fillRect(0, 0, 128, 160);
		this.drawFrame(gfx, 6, 0, 116, 30);
		
		if (!this.opponentPhase) {
			this.drawFrame(gfx, 0, 44, 128, 48);
			gfx.setColor(0);
			gfx.drawString("选  择  主  角", 27, 6, 0);
										
			for (int i = 0; i < 3; i++) {
				// The hero cards 0, 3 and 6 go to board positions 3..5, the middle row in
				// GameData.
				com.util.DrawUtil.drawImage(gfx, this.cardImages[(i * 3)], GameData.boardX[3 + i], GameData.boardY[3 + i] + 1);											
			}
			
			if (this.animating) {									
				gfx.setColor(255, 0, 0);
			} else {
				gfx.setColor(255, 255, 255);
			}
			gfx.drawRect(GameData.boardX[3 + this.heroIndex], GameData.boardY[3 + this.heroIndex], 24, 28);
		
			this.drawFrame(gfx, 0, 101, 128, 27);			
			gfx.setColor(0);
			gfx.drawString(GameData.heroNames[heroIndex * 3][0], 17, 106, 0);
		} else {
			gfx.setColor(0);
			gfx.drawString("选  择  对  手", 27, 6, 0);
											
			gfx.setColor(16776960);
			gfx.fillRect(0, 60, 128, 34);			
			// Hero on the left; the current opponent top right, its previous and next neighbours
			// below it, and the vs image between them.
			com.util.DrawUtil.drawImage(gfx, this.cardImages[(this.heroIndex * 3)], 17, 63);												
			
			com.util.DrawUtil.drawImage(gfx, this.cardImages[this.getSlot()], 92, 30);
			com.util.DrawUtil.drawImage(gfx, this.cardImages[this.previousSlot()], 92, 63);	
			com.util.DrawUtil.drawImage(gfx, this.cardImages[this.nextSlot()], 92, 97);						
			com.util.DrawUtil.drawImage(gfx, this.vsImage, 49, 66);										
		}
							
		com.util.DrawUtil.drawImage(g, this.backBuffer, 0, 0);
	}
	
	/**
	 * Draws a panel: 4-pixel dark side bars, a band inset 2 pixels at top and bottom, a shaded
	 * line inside each bar, and a lighter inner box inset 7 by 4 pixels.
	 */
	public final void drawFrame(Graphics g, int x, int y, int width, int height) {
		g.setColor(149, 51, 28);
		g.fillRect(x, y, 4, height);
		g.fillRect(x + width - 4, y, 4, height);
											
		g.setColor(209, 213, 96);
		g.fillRect(x, y + 2, width, height - 4);
		
		g.setColor(151, 154, 71);
		g.drawLine(x + 4, y + 2, x + 4, y + height - 3);
		g.drawLine(x + width - 5, y + 2, x + width - 5, y + height - 3);
		
		g.setColor(217, 218, 179);
		g.fillRect(x + 7, y + 4, width - 14, height - 8);
	}
			
	private void drawPurchaseNotice(Graphics g) {
		g.setColor(7912152);
		g.fillRect(0, 0, 128, 128);
				
		g.setColor(16711680);
		// Each line is centred on x 64 and rests on its y value.
		g.drawString("按*键可发送短信", 64, 24, Graphics.HCENTER | Graphics.BOTTOM);
		g.drawString("来购买此角色.", 64, 44, Graphics.HCENTER | Graphics.BOTTOM);				
		g.drawString("资费: 2元人民币/条.", 64, 64, Graphics.HCENTER | Graphics.BOTTOM);
		g.drawString("按其他键退出游戏", 64, 84, Graphics.HCENTER | Graphics.BOTTOM);				
		g.drawString("加qq群12345678", 64, 104, Graphics.HCENTER | Graphics.BOTTOM);
		g.drawString("获取更多游戏", 64, 124, Graphics.HCENTER | Graphics.BOTTOM);		
	}
			
	public final boolean canStart(int heroIndex, int type) {
		return true;
	}
	
	// Writes a single flag byte as the first record of the named record store.
	public static final boolean saveRecordFlag(String rmsStoreName, int recordID, int flag) {    	    	    	
    	RecordStore rmsRecStore;    	
    	byte[] recData = new byte[1];
        
        try {             
            rmsRecStore = RecordStore.openRecordStore(rmsStoreName, true);
            
            recData[0] = 1;
            // Overwrites record 1 when the store already holds exactly one record, otherwise
            // appends one, so the first call creates it.
            if (rmsRecStore.getNumRecords() == 1) {                            
                rmsRecStore.setRecord(1, recData, 0, 1);    
            } else {
                rmsRecStore.addRecord(recData, 0, 1);    
            }            
            
            rmsRecStore.closeRecordStore();
        } catch (Exception e) {
            System.err.println("Exception caught while saving record");
            e.printStackTrace();
        }
       
        System.gc();
        
        return true;
    }
}
