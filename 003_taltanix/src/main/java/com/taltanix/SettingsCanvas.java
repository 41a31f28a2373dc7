/*
 * Settings screen for one on/off animation switch stored under ANI_SWITCH in the midlet's shared
 * Settings. The constructor reads the stored value, and the left, right, 4, 6 and stop keys flip
 * it in memory. Only the exit key saves the value and returns to the main menu.
 */
package com.taltanix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.util.DrawUtil;
import com.util.Settings;

public final class SettingsCanvas extends Canvas {
	private static final int LEFT_6610=-13;
	private static final int RIGHT_6610=-14;
	private static final int EXIT_6610=-18;
	private static final int STOP_6610=-20;

	private Settings settings;

	private MJ midlet;

	private boolean animationsOn;

	public SettingsCanvas(MJ midlet) {
		super();
		this.setFullScreenMode(true);
		this.midlet=midlet;
		settings=this.midlet.getSettings();
		String animations=settings.get("ANI_SWITCH");
		// No stored value means animations are on; any stored text other than "true" means off.
		if(animations==null){
			this.animationsOn=true;
		} else {
			this.animationsOn=animations.equals("true");
		}
	}

	public final void keyPressed(int keyCode){
		if(RIGHT_6610==keyCode ||
			Canvas.KEY_NUM6==keyCode || 
			LEFT_6610==keyCode || 
			Canvas.KEY_NUM4==keyCode || 
			STOP_6610==keyCode){
			if(!animationsOn){
				this.animationsOn=true;
				this.repaint();
			}else{
				this.animationsOn=false;
				this.repaint();
			}
		}
		if(EXIT_6610==keyCode){
			// ""+boolean writes "true" or "false", which matches the equals check in the
			// constructor.
			settings.put("ANI_SWITCH",""+this.animationsOn);
			settings.save();
			midlet.showMainMenu(null);
		}
	}

	public final void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0,0,this.getWidth(),this.getHeight());
		g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD|Font.STYLE_UNDERLINED,Font.SIZE_LARGE));
		DrawUtil.drawOutlinedString(g,"游戏设定",(128-g.getFont().stringWidth("游戏设定"))/2,6,0,0,255,255,255,255);
		g.setColor(100,153,111);
		g.fillRoundRect(10,33,108,75,10,10);
		g.setColor(0,102,0);
		// Centres the text vertically in a 53 px band starting at y 48; e.g. a font height of 13
		// gives 68.
		DrawUtil.drawString(g,"动画",40,(53-g.getFont().getHeight())/2+33+15);
		DrawUtil.drawString(g,this.animationsOn?"开":"关",85,(53-g.getFont().getHeight())/2+33+15);
		g.setColor(0,102,0);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD|Font.STYLE_UNDERLINED,Font.SIZE_LARGE));
		g.drawString("退出", 128-g.getFont().stringWidth("退出"), 108, Graphics.LEFT|Graphics.TOP);
	}
}
