/*
 * Each run negates CharSelectCanvas's highlight flag and repaints, so successive runs alternate
 * the drawn frame.
 */
package com.taltanix;

import java.util.TimerTask;

/**
 * CharSelectCanvas的闪烁: 每400毫秒切换一次选择框的高亮并重绘
 */
public final class BlinkTask extends TimerTask
{
	
	private CharSelectCanvas canvas;
	
	public BlinkTask(CharSelectCanvas canvas)
	{
		this.canvas = canvas;
	}
	
	public final void run()
	{
		this.canvas.setHighlighted(!this.canvas.isHighlighted());
		this.canvas.repaint();
	}
	
}
