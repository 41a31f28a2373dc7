/*
 * Timer task that flips the canvas's animating flag and then repaints, so each run toggles the
 * blink state of the selection box.
 */
package com.taltanix;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public final class AnimationTask extends TimerTask {	
	private GameCanvas screen;
	
	public AnimationTask(GameCanvas screen) {
		this.screen = screen;
	}		
	
	public final void run() {						
		this.screen.setAnimating(!this.screen.isAnimating());
		this.screen.repaint();
	}	
}
