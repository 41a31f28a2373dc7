/*
 * Shared tables of screen coordinates and character names.
 */
package com.taltanix;

public final class GameConstants {
	public static final String[] splashNames = {"sp"};                              
	public static final int[] timeouts = {400 * 10};                                      

	/**
	 * A 3x3 grid of screen positions, listed row by row; GameCanvas draws portraits and the cursor
	 * from the middle row, indices 3 to 5.
	 */
	public static final int[] xPositions = {
		24, 72, 120,
		17, 52,  85,
		24, 72, 120
	};                     
	public static final int[] yPositions = {
		34, 34, 34,
		71, 71, 71,
		116,116,116
	};                     
	public static final int[] handX={0, 119};
	public static final int[] handY={143, 1};
	public static final int[] discardX={11, 109};
	public static final int[] discardY={91, 38};
	public static final int[] meldX={119, 0};
	public static final int[] meldY={143, 1};
	public static final int[] readyX={107, 5};
	public static final int[] readyY={138, 17};
	public static final int[] bonusX={28,28};
	public static final int[] bonusY={104, 32};
	public static final int[] scoreX={35,35};
	public static final int[] scoreY={45,75};
	/**
	 * Nine names, one per character index 0..8, each row a single string; GameCanvas reads the
	 * rows for characters 0, 3 and 6.
	 */
	public static final String[][] characterNames={
		{"刘  备"},
		{"关  羽"},

		{"张  飞"},
		{"曹  操"},

		{"曹  仁"},
		{"夏侯惇"},

		{"孙  权"},
		{"周  瑜"},

		{"小  乔"},
		
	};
}
