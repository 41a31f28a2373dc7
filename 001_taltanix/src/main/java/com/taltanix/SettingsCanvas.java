/*
 * Settings screen with one option, the animation switch, which is read from and written to the
 * shared settings store under ANI_SWITCH. Left, right and select toggle it in memory only. The
 * second soft key saves it and returns to the main menu.
 */
package com.taltanix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SettingsCanvas extends Canvas {
	private boolean animationOn;
	private MJ app;
	private com.util.Settings store;
	
	public SettingsCanvas(MJ app) {
		this.setFullScreenMode(true);
		this.app = app;		
		this.store = this.app.getSettings();
		
		String ani = this.store.get("ANI_SWITCH");
		// A missing value counts as on; any stored text other than "true" counts as off.
		this.animationOn = ani == null || ani.equals("true");
	}
	
	public final void keyPressed(int k) {
		if (-5 == k || Canvas.KEY_NUM6 == k || -2 == k || Canvas.KEY_NUM4 == k || -20 == k) {
			if (!this.animationOn) {
				this.animationOn = true;
				this.repaint();
			} else {
				this.animationOn = false;
				this.repaint();
			}
		}			
		// soft key: save and return to the menu
		if (MJ.SOFT2 == k) {						
			// Saved as "true" or "false", the same text the constructor checks.
			this.store.put("ANI_SWITCH", String.valueOf(this.animationOn));
			this.store.save();
			
			// showMainMenu reopens the settings store before it shows the menu.
			this.app.showMainMenu(null);
		}
	}
	
	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
			
		int rowOffset;		
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_LARGE));
		
		String menuTitle = "游戏设定";
		int pos = (128 - g.getFont().stringWidth(menuTitle)) / 2;
		
		com.util.DrawUtil.drawOutlinedString(g, menuTitle, pos, 6, 0, 0, 255, 255, 255, 255);															
			
		g.setColor(100, 153, 111);
		g.fillRoundRect(10, 33, 108, 75, 10, 10);									
			
		//draw menu
		g.setColor(0, 102, 0);
		
		rowOffset = 0;
		for(int i = 0; i < 1; i++) {
			// Rows start at 33 + (53 - font height) / 2 + 15; with a 16-pixel font that is 33 + 18
			// + 15 = 66.
			com.util.DrawUtil.drawString(g, "动画", 40, 33 + (53 - g.getFont().getHeight()) / 2 + 15 + rowOffset);			
			rowOffset += 20;			
		}
		
		rowOffset = 0;	
		String animState = this.animationOn ? "开" : "关";
		for(int i = 0; i < 1; i++) {
			com.util.DrawUtil.drawString(g, animState, 85, 33 + (53 - g.getFont().getHeight()) / 2 + 15 + rowOffset);			
			rowOffset += 20;			
		}
				
		g.setColor(0, 102, 0);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_LARGE));
		
		String exit = "退出";				
		// Right-aligns the exit label on the 128-pixel width.
		pos = 128 - g.getFont().stringWidth(exit);
		g.drawString(exit, pos, 108, 0);			
	}
}
