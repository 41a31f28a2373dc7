/*
 * Fills, shuffles and deals out the tile wall, with ordinary draws moving up from index 0 and kong
 * replacements moving down from 135. The bonus indicators sit at fixed indices just below the end.
 * reset must run before each round (the constructor runs it once), and the wind carries over.
 */
package com.taltanix;

import java.util.Random;
import java.util.Vector;

/**
 * The 136 tiles of a round, four of each of the 34 kinds (suits 1-9, 11-19, 21-29, honours 31-37),
 * and the round wind. The deal and the draws take tiles from the front; a kong's replacement comes
 * from the end, where the bonus indicators lie too.
 */
public final class TileWall {
	private byte[] tiles = new byte[136];
	private int front;
	private byte kongs;
	private byte wind = 31;
	private Random random = new Random();

	public TileWall() {
		reset();
	}

	/**
	 * A freshly shuffled wall with no kongs; the wind stays.
	 */
	public final void reset() {
		int n = 0;
		for (byte kind = 1; kind < 38; kind++) {
			// Skipping 10, 20 and 30 leaves 34 kinds out of 1..37, and 34 × 4 = 136 fills the
			// array exactly.
			if (kind % 10 != 0 && kind != 30) {
				for (int copy = 0; copy < 4; copy++) {
					tiles[n++] = kind;
				}
			}
		}
		// Fisher–Yates shuffle: position i swaps with a random j in 0..i, so every order is
		// equally likely.
		for (int i = tiles.length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			byte tile = tiles[i];
			tiles[i] = tiles[j];
			tiles[j] = tile;
		}
		front = 0;
		kongs = 0;
	}

	public final byte[] dealTiles() {
		byte[] batch = new byte[4];
		for (int i = 0; i < batch.length; i++) {
			batch[i] = drawTile();
		}
		return batch;
	}

	public final byte drawTile() {
		return tiles[front++];
	}

	/**
	 * A kong's replacement: the first kong takes position 135, the next 134, and so on.
	 */
	public final byte drawFromEnd() {
		// The post-increment reads with the old count, so after two kongs positions 135 and 134
		// are used and kongCount is 2.
		return tiles[135 - kongs++];
	}

	public final byte kongCount() {
		return kongs;
	}

	public final byte tileAt(short i) {
		return tiles[i];
	}

	/**
	 * The face-up indicators, tileAt(131 - 2k) for k = 0..kongCount, and for a ready winner also
	 * the ones below them, tileAt(130 - 2k).
	 */
	public final Vector bonusTiles(boolean ready) {
		Vector bonus = new Vector();
		// With one kong, k runs over 0 and 1, giving positions 131 and 129; ready adds 130 and
		// 128.
		for (int k = 0; k <= kongs; k++) {
			bonus.addElement(new Byte(tiles[131 - 2 * k]));
		}
		for (int k = 0; ready && k <= kongs; k++) {
			bonus.addElement(new Byte(tiles[130 - 2 * k]));
		}
		return bonus;
	}

	public final byte getWind() {
		return wind;
	}

	public final void setWind(byte wind) {
		this.wind = wind;
	}

	/**
	 * East, south, west, north (31 to 34), then east again.
	 */
	public final void nextWind() {
		wind = (byte) (wind == 34 ? 31 : wind + 1);
	}
}
