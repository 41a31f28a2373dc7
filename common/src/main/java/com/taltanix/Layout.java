/*
 * Supplies fixed pixel coordinates as two-element arrays indexed by seat, so every array needs one
 * entry per seat.
 */
package com.taltanix;

/**
 * Where the match draws each seat's rows on the 128x128 table, indexed by Player.seat(): seat 0
 * at the bottom, seat 1 at the top. The hand and the melds share a row, growing from opposite
 * edges; bonus and score positions lie in the result panel.
 */
public final class Layout {
	/**
	 * Seat 1's hand starts at x 119 and its melds at x 0, the mirror of seat 0.
	 */
	public static final int[] handX = { 0, 119 }, handY = { 111, 1 };
	public static final int[] discardX = { 11, 109 }, discardY = { 75, 38 };
	public static final int[] meldX = { 119, 0 }, meldY = { 111, 1 };
	public static final int[] readyX = { 107, 5 }, readyY = { 106, 17 };
	public static final int[] bonusX = { 28, 28 }, bonusY = { 88, 16 };
	public static final int[] scoreX = { 35, 35 }, scoreY = { 29, 59 };
}
