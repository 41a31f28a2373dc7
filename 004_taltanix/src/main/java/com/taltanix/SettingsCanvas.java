/*
 * Settings screen with a single animation on/off toggle. The value is read from Settings key
 * "ANI_SWITCH" at construction and written back only when the right soft key returns to the main
 * menu.
 */
package com.taltanix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.util.DrawUtil;
import com.util.Settings;

public final class SettingsCanvas extends Canvas
{
	
	private MJ midlet;
	
	private Settings saver;
	
	private boolean animationOn;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.Canvas#Canvas()
	 */
	public SettingsCanvas(MJ midlet)
	{
		/*
		 * 全屏显示
		 */
		this.setFullScreenMode(true);
		
		this.midlet = midlet;
		
		this.saver = this.midlet.getSettings();
		
		String aniEnabled = this.saver.get("ANI_SWITCH");
		// A missing value counts as on; any stored text other than "true" counts as off.
		this.animationOn = aniEnabled == null
				|| aniEnabled.equals("true");
		
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.Canvas#keyPressed(int)
	 */
	public final void keyPressed(int keyCode)
	{
		// Left or right (4, 6, codes 17, 18) or code 24 flips the flag on screen only; nothing is
		// saved until exit.
		if (18 == keyCode || Canvas.KEY_NUM6 == keyCode
				|| 17 == keyCode || Canvas.KEY_NUM4 == keyCode
				|| 24 == keyCode)
		{
			
			if (this.animationOn == false)
			{
				this.animationOn = true;
				this.repaint();
			}
			else
			{
				this.animationOn = false;
				this.repaint();
			}
			
		}
		
		if (MJ.SOFT2 == keyCode)
		{
			
			// Concatenation stores the text "true" or "false", which the constructor's equals
			// check reads back.
			this.saver.put("ANI_SWITCH", this.animationOn + "");
			this.saver.save();
			
			this.midlet.showMainMenu(null);
		}
		
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	public final void paint(Graphics g)
	{
		
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD | Font.STYLE_UNDERLINED,
				Font.SIZE_LARGE));
		DrawUtil.drawOutlinedString(g, "游戏设定", (128 - g.getFont().stringWidth("游戏设定")) / 2, 6, 0, 0,
				255, 255, 255, 255);
		
		g.setColor(100, 153, 111);
		
		g.fillRoundRect(10, 33, 108, 75, 10, 10);
		g.setColor(0, 102, 0);
		// Vertically centres the row in a 53-pixel band starting at y 48: (53 - font height) / 2 +
		// 48.
		DrawUtil.drawString(g, "动画", 40, (53 - g.getFont().getHeight()) / 2 + 33 + 15);
		DrawUtil.drawString(g, this.animationOn ? "开" : "关", 85, (53 - g.getFont().getHeight()) / 2
				+ 33 + 15);
		
		g.setColor(0, 102, 0);
		g.setFont( Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD | Font.STYLE_UNDERLINED,
				Font.SIZE_LARGE) );
		// Right-aligns "退出" against the 128-pixel edge.
		g.drawString("退出", 128 - g.getFont().stringWidth("退出"), 108,
				0);
		
	}
	
}
