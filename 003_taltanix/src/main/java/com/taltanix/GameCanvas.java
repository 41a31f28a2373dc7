/*
 * Character-select screen: the player moves a cursor over three portraits and presses 5 to lock in
 * a character, then cycles through opponents and presses 5 again to save both choices and start a
 * match. Each character has a RecordStore that holds an unlock byte. Picking a locked character
 * switches to a purchase prompt, where * sends an SMS and, if the send succeeds, writes the unlock
 * record. keyPressed changes cursorColumn, selectedOpponent, pickingOpponent and trialExpired, and
 * paint redraws from those fields into an off-screen image before copying it to the screen. Both
 * choices are stored in the midlet's shared Settings under HUMAN and HANDHELD.
 */
package com.taltanix;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import com.util.DrawUtil;
import com.util.Settings;

public final class GameCanvas extends Canvas{
	/**
	 * Raw key codes for one handset's joystick, handled alongside the numeric keypad codes.
	 */
	private static final int UP_6610=-11;
	private static final int DOWN_6610=-12;
	private static final int LEFT_6610=-13;
	private static final int RIGHT_6610=-14;
	private static final int STOP_6610=-20;

	/**
	 * Index 0..8 into characterImages; keyPressed keeps it different from getCharacterIndex().
	 */
	private int selectedOpponent;
	/**
	 * Cursor column 0..2; multiplied by 3 it gives the chosen character index 0, 3 or 6.
	 */
	private int cursorColumn;
	private int cursorRow;
	private boolean pickingOpponent;
	private boolean highlighted;
	/**
	 * True while the purchase prompt is shown; keyPressed then handles only * and treats every
	 * other key as exit.
	 */
	private boolean trialExpired;
	/**
	 * Off-screen image the size of the canvas; paint composes each frame here and copies it to the
	 * screen in one draw.
	 */
	private Image backBuffer;
	private Image mapImage;
	private Image versusImage;
	private Image[] characterImages=new Image[9];
	private Timer redrawTimer;
	private MJ midlet;
	/** 持久化读写对象 */
	private Settings progressStore;
	
	public GameCanvas(){
		super();
		this.setFullScreenMode(true);
	}
	
	/**
	 * Loads char0.png to char8.png into characterImages and starts a RedrawTask every 400 ms after
	 * a 400 ms delay; the cursor starts on the first column and the opponent on 0.
	 */
	public GameCanvas(MJ midlet){
		super();
		this.setFullScreenMode(true);
		this.trialExpired=false;
		this.highlighted=false;
		this.pickingOpponent=false;
		this.cursorColumn=0;
		this.cursorRow=0;
		this.selectedOpponent=0;
		this.mapImage=DrawUtil.loadImage("/imgs/map.png");//参数是图片路径（相对于项目根路径）
		this.versusImage=DrawUtil.loadImage("/imgs/vs.png");
		this.redrawTimer=new Timer();
		
		this.midlet=midlet;
		progressStore=midlet.getSettings();
		for(int i=0;i<characterImages.length;i++){
			StringBuffer sb=new StringBuffer("/imgs/char");
			sb.append(i);
			sb.append(".png");
			this.characterImages[i]=DrawUtil.loadImage(sb.toString());
		}
		this.backBuffer=Image.createImage(this.getWidth(),this.getHeight());
		redrawTimer.schedule(new RedrawTask(this),400,400);
	}
	
	public final void setHighlighted(boolean highlighted){
		this.highlighted=highlighted;
	}
	
	public final boolean getHighlighted(){
		return this.highlighted;
	}
	
	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#keyPressed(int)
	 */
	public final void keyPressed(int keyCode){
		// In purchase mode * sends the SMS; any other key, or a failed send, ends the MIDlet.
		if(trialExpired){
			switch(keyCode){
			case Canvas.KEY_STAR:
				if(SmsSender.sendActivationSms("321321321")){
					// A successful purchase repeats the unlocked-pick steps and writes a record
					// byte of 1, so readRecordFlag returns true for this character from then on.
					progressStore.put("HUMAN", ""+this.cursorColumn*3);
					progressStore.save();
					this.saveRecord(String.valueOf(this.getCharacterIndex()),1,1);
					if(this.getCharacterIndex()==this.getSelectedOpponent()){
						// Moves the opponent off the player's own character: (index+10)%9 is
						// index+1, e.g. 3 gives 13%9=4.
						this.setSelectedOpponent((this.getCharacterIndex()+10)%9);
					}
					this.trialExpired=false;
					this.repaint();
				}else{
					midlet.notifyDestroyed();
				}

				break;
			default:
				midlet.notifyDestroyed();
				break;
			}
			// After a successful purchase the same * press falls through to the opponent handler,
			// where it matches no case.
			if(this.trialExpired)
				return;
		}
		
		if(pickingOpponent){
			
			//选对手状态：菜单动作响应
			switch(keyCode){
			
			case UP_6610:
			case Canvas.KEY_NUM8:
				// Steps back one opponent, wrapping -1 to 8 and skipping the player's character;
				// e.g. character 0 with opponent 1 gives 0, decremented to -1, and (-1+9)%9 gives
				// 8.
				int previousOpponent=this.getSelectedOpponent()-1;
				if(previousOpponent==-1)
					previousOpponent=8;
				if(this.getCharacterIndex()==previousOpponent)
					previousOpponent--;
				this.setSelectedOpponent((previousOpponent+9)%9);
				this.repaint();
				break;
			case DOWN_6610:
			case Canvas.KEY_NUM2:
				// Steps forward, wrapping 9 to 0 and skipping the player's character; e.g.
				// character 3 with opponent 2 gives 3, bumped to 4. The final %9 turns a bump past
				// 8 into 0.
				int nextOpponent=this.getSelectedOpponent()+1;
				if(nextOpponent==9)
					nextOpponent=0;
				if(this.getCharacterIndex()==nextOpponent)
					nextOpponent++;
				this.setSelectedOpponent((nextOpponent+9)%9);
				this.repaint();
				break;
			case STOP_6610:
			case Canvas.KEY_NUM5:
				this.quitToHandheld();
				break;
			}
			return;
		}
		
		//没选对手状态：菜单动作响应
		switch(keyCode){

		case DOWN_6610:
		case Canvas.KEY_NUM2:
			// Keeps the row in 0..2: from 2 it is set to -1 so the increment lands on 0.
			if(this.cursorRow==2){
				this.cursorRow=-1;
			}
			this.cursorRow++;
			this.repaint();
			return;
		case UP_6610:
		case Canvas.KEY_NUM8:
			if(this.cursorRow==0){
				this.cursorRow=3;
			}
			this.cursorRow--;
			this.repaint();
			return;
		case LEFT_6610:
		case Canvas.KEY_NUM4:
			// Same wrap for columns: from 0 it is set to 3 so the decrement lands on 2.
			if(this.cursorColumn==0){
				this.cursorColumn=3;
			}
			this.cursorColumn--;
			this.repaint();
			return;
		case RIGHT_6610:
		case Canvas.KEY_NUM6:
			if(this.cursorColumn==2){
				this.cursorColumn=-1;
			}
			this.cursorColumn++;
			this.repaint();
			return;
		case STOP_6610:
		case Canvas.KEY_NUM5:
			if(this.pickingOpponent){
				break;
			}else{
				this.pickingOpponent=true;
				this.highlighted=true;
				// Stops the periodic redraw task; a cancelled java.util.Timer accepts no new
				// tasks, so it stays stopped for this canvas.
				this.redrawTimer.cancel();
				// A missing store or a negative first byte counts as locked.
				boolean bkcheck=this.readRecordFlag(cursorColumn*3,12);
				
				if(bkcheck){//该角色已解锁
					progressStore.put("HUMAN", ""+this.cursorColumn*3);
					progressStore.save();
					if(this.getCharacterIndex()==this.getSelectedOpponent()){
						this.setSelectedOpponent((this.getCharacterIndex()+10)%9);
					}
				}else{
					// pickingOpponent is already true, so once the purchase succeeds the opponent
					// list appears directly.
					this.trialExpired=true;
				}
				this.repaint();
			}
		}
	}
	
	public final int getCharacterIndex(){
		return this.cursorColumn*3;
	}
	
	public final void setSelectedOpponent(int opponent){
		this.selectedOpponent=opponent;
	}
	
	public final int getSelectedOpponent(){
		return this.selectedOpponent;
	}
	
	/**
	 * Portrait shown above the selected opponent, using the same wrap-and-skip rule as the 8/up
	 * key so it matches where that key would move.
	 */
	public final int getPreviousOpponent(){
		int previousOpponent=this.getSelectedOpponent()-1;
		if(previousOpponent==-1)
			previousOpponent=8;
		if(previousOpponent==this.getCharacterIndex())
			previousOpponent--;
		previousOpponent=(previousOpponent+9)%9;
		return previousOpponent;
	}
	
	/**
	 * Portrait shown below the selected opponent, using the same rule as the 2/down key; >8 and
	 * ==9 agree because selectedOpponent stays in 0..8.
	 */
	public final int getNextOpponent(){
		int nextOpponent=this.getSelectedOpponent()+1;
		if(nextOpponent>8)
			nextOpponent=0;
		if(nextOpponent==this.getCharacterIndex())
			nextOpponent++;
		nextOpponent=(nextOpponent+9)%9;
		return nextOpponent;
	}
	
	/**
	 * Stores the chosen opponent under HANDHELD before passing control to the midlet's startMatch.
	 */
	public final void quitToHandheld(){
		progressStore.put("HANDHELD", ""+this.selectedOpponent);
		progressStore.save();
		midlet.startMatch();
	}
	
	public final void paint(Graphics g){
		Graphics backBufferGraphics=backBuffer.getGraphics();
		// The purchase prompt replaces the whole frame and is copied out of the back buffer like a
		// normal frame.
		if(this.trialExpired){
			System.out.println("-----------------------------------<");
			this.drawTrialMessage(backBufferGraphics);
			DrawUtil.drawImage(g,backBuffer,0,0);
			return;
		}
		DrawUtil.drawImage(backBufferGraphics,mapImage,0,0);
		this.drawPanel(backBufferGraphics,6,0,116,30);
		if(!pickingOpponent){
			this.drawPanel(backBufferGraphics,0,60,128,48);
			backBufferGraphics.setColor(0,0,0);
			backBufferGraphics.drawString("选  择  主  角",27, 6, Graphics.LEFT|Graphics.TOP);
			// Portraits 0, 3 and 6 sit on the middle row of the GameConstants grid (indices 3 to
			// 5); the 24x28 cursor rectangle uses the same cell for the current column.
			for(int i=0;i<3;i++){
				DrawUtil.drawImage(backBufferGraphics, this.characterImages[i*3],
					GameConstants.xPositions[3+i],
					GameConstants.yPositions[3+i]+1);
			}
			// Red or white outline; the constructor starts highlighted at false and pressing 5
			// sets it true.
			if(highlighted){
				backBufferGraphics.setColor(255,0,0);
			}else{
				backBufferGraphics.setColor(255,255,255);
			}
			backBufferGraphics.drawRect(GameConstants.xPositions[3+this.cursorColumn],
				GameConstants.yPositions[3+this.cursorColumn], 24,
				28);
			this.drawPanel(backBufferGraphics,0,117,128,27);
			backBufferGraphics.setColor(0,0,0);
			backBufferGraphics.drawString(GameConstants.characterNames[this.cursorColumn*3][0],17,122,Graphics.LEFT|Graphics.TOP);
		}else{
			//画选择条
			backBufferGraphics.setColor(0,0,0);
			backBufferGraphics.drawString("选  择  对  手",27, 6, Graphics.LEFT|Graphics.TOP);
			// Opponent screen: a yellow band with the player's portrait and the vs image, and on
			// the right the selected opponent with its previous and next neighbours.
			backBufferGraphics.setColor(255,255,0);
			backBufferGraphics.fillRect(0,76,128,34);
			//画头贴
			DrawUtil.drawImage(backBufferGraphics,this.characterImages[this.cursorColumn*3],17,79);
			DrawUtil.drawImage(backBufferGraphics,this.characterImages[this.getSelectedOpponent()],92,46);
			DrawUtil.drawImage(backBufferGraphics,this.characterImages[this.getPreviousOpponent()],92,79);
			DrawUtil.drawImage(backBufferGraphics,this.characterImages[this.getNextOpponent()],92,113);
			
			DrawUtil.drawImage(backBufferGraphics,this.versusImage,49,82);
		}
		DrawUtil.drawImage(g,backBuffer,0,0);
	}
	
	public final void drawPanel(Graphics backBufferGraphics, int x, int y, int width,
			int height) {
		backBufferGraphics.setColor(149,51,28);
		backBufferGraphics.fillRect(x,y, 4, height);
		backBufferGraphics.fillRect(x+width-4,y, 4, height);
		backBufferGraphics.setColor(209,213,96);
		backBufferGraphics.fillRect(x,y+2, width, height-4);
		backBufferGraphics.setColor(151,154,71);
		backBufferGraphics.drawLine(x+4,y+2, x+4, y+height-3);
		backBufferGraphics.drawLine(x+width-5, y+2, x+width-5, y+height-3);
		backBufferGraphics.setColor(217, 218, 179);
		backBufferGraphics.fillRect(x+7, y+4, width - 14, height-8);
		
	}
	private void drawTrialMessage(Graphics g){
		// Packed 0xRRGGBB colour built from the components 120, 186 and 216.
		g.setColor(120*65536+186*256+216);
		g.fillRect(0,0,128,160);
		g.setColor(0xff0000);
		g.drawString("按*键可发送短信", 64, 40, Graphics.BOTTOM|Graphics.HCENTER);
		g.drawString("来购买此角色.", 64, 60, Graphics.BOTTOM|Graphics.HCENTER);
		g.drawString("资费: 2元人民币/条.", 64, 80, Graphics.BOTTOM|Graphics.HCENTER);
		g.drawString("按其他键退出游戏", 64, 100, Graphics.BOTTOM|Graphics.HCENTER);
		g.drawString("加qq群12345678", 64, 120, Graphics.BOTTOM|Graphics.HCENTER);
		g.drawString("获取更多游戏", 64, 140, Graphics.BOTTOM|Graphics.HCENTER);
	}
	
	/**
	 * Returns true only if the store named by recordName exists, holds a record, and the first
	 * byte of record 1 is 0 or more. Opening with createIfNecessary false throws when the store is
	 * absent, and any exception returns false.
	 */
	public final boolean readRecordFlag(int recordName,int recordSize){
    	RecordStore rs=null;
		byte[] buffer = new byte[1];
		boolean result=false;
    	//打开记录薄
		try{
			rs=RecordStore.openRecordStore(String.valueOf(recordName),false);
			if(rs.getNumRecords()>0){
				rs.getRecord(1, buffer, 0);
				byte filerec=buffer[0];
				if(filerec>=0){
					result=true;
				}else{
					result=false;
				}
			}
			rs.closeRecordStore();
		}catch(Exception exc){
			return false;
		}
    	System.gc();
    	return result;
	}


	/**
	 * Writes a one-byte record of value 1 into the named store, creating the store if needed. It
	 * overwrites record 1 when the store holds exactly one record and appends otherwise. Errors
	 * are printed, and the method returns true either way.
	 */
	public static final boolean saveRecord(String recordStoreName,int recordName,int recordSize){
		RecordStore rs=null;
		byte[] buffer=new byte[1];
		//创建或者打开纪录薄
		try{
			rs = RecordStore.openRecordStore(recordStoreName, true);
			buffer[0]=(byte)(1&255);
			if(rs.getNumRecords()==1){
				rs.setRecord(1, buffer,0,1);
			}else{
				rs.addRecord(buffer,0,1);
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
