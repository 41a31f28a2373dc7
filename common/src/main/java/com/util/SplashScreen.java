/*
 * Runs a background thread that steps through the images, repainting each and sleeping for its
 * timeout, then hands control to owner.showMainMenu. timeouts needs at least as many entries as
 * images.
 */
package com.util;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.taltanix.MJ;

/**
 * The opening screen: each image in turn, full screen, for its timeout in milliseconds, then the
 * owner's menu.
 */
public final class SplashScreen extends Canvas implements Runnable {
	private Image[] images;
	private int[] timeouts;
	private int shown;
	private MJ owner;

	public SplashScreen(Image[] images, int[] timeouts) {
		this.setFullScreenMode(true);
		this.images = images;
		this.timeouts = timeouts;
	}

	/**
	 * The images start once the owner that takes over after them is known.
	 */
	public final void setOwner(MJ owner) {
		this.owner = owner;
		new Thread(this).start();
	}

	public final void run() {
		for (int i = 0; i < this.images.length; i++) {
			// Shared with paint, which runs on the display thread and draws whichever index is
			// current.
			this.shown = i;
			this.repaint();
			try {
				Thread.sleep(this.timeouts[i]);
			} catch (InterruptedException e) {
				// on to the next image
			}
		}
		this.owner.showMainMenu(this);
	}

	public final void paint(Graphics g) {
		// The black fill covers whatever the image does not reach.
		g.setColor(0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		DrawUtil.drawImage(g, this.images[this.shown], 0, 0);
	}
}
