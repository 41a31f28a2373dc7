/*
 * Wraps MIDP image loading and drawing so every call anchors at the top-left corner, and a missing
 * image comes back as null instead of an exception.
 */
package com.util;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image loading and top-left anchored drawing for the canvases.
 */
public final class DrawUtil {
	/**
	 * One combined anchor shared by the image and string calls, so callers pass plain top-left
	 * coordinates.
	 */
	private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;

	/**
	 * Loads an image from the jar's resources; null, with the reason printed, when it cannot.
	 */
	public static final Image loadImage(String path) {
		try {
			// Only IOException is caught; the caller must handle a null result before drawing it.
			return Image.createImage(path);
		} catch (IOException e) {
			System.err.println("Cannot load " + path);
			return null;
		}
	}

	public static final void drawImage(Graphics g, Image image, int x, int y) {
		g.drawImage(image, x, y, TOP_LEFT);
	}

	public static final void drawString(Graphics g, String text, int x, int y) {
		g.drawString(text, x, y, TOP_LEFT);
	}

	/**
	 * Draws the text one pixel off in each of eight directions in the outline colour, then the
	 * text itself over it in the text colour. The graphics colour is left at the text colour.
	 */
	public static final void drawOutlinedString(Graphics g, String text, int x, int y,
			int outlineRed, int outlineGreen, int outlineBlue, int red, int green, int blue) {
		g.setColor(outlineRed, outlineGreen, outlineBlue);
		// The offsets -1..1 on each axis give nine positions; skipping the centre leaves the eight
		// outline passes, so one call draws the text nine times.
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				if (dx != 0 || dy != 0) {
					drawString(g, text, x + dx, y + dy);
				}
			}
		}
		g.setColor(red, green, blue);
		drawString(g, text, x, y);
	}
}
