/*
 * Each run negates GameCanvas's highlight flag and repaints, so successive runs alternate the
 * drawn frame.
 */
package com.taltanix;

import java.util.TimerTask;

/**
 * GameCanvas的闪烁: 每400毫秒切换一次选择框的高亮并重绘, 选择框在红白之间闪烁
 */
public final class RedrawTask extends TimerTask {
	private GameCanvas canvas;

	public RedrawTask(GameCanvas canvas){
		this.canvas=canvas;
	}

	public final void run(){
		this.canvas.setHighlighted(!this.canvas.getHighlighted());
		this.canvas.repaint();
	}
}
