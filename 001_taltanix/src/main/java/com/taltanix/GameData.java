/*
 * Fixed screen coordinates and names. boardX and boardY give nine positions in three rows of
 * three, and the hero screen uses entries 3..5. heroNames is indexed by card slot, with one name
 * per card.
 */
package com.taltanix;

public final class GameData {    	
	public static final String[] splashNames = { "sp" };
	public static final int[] timeouts = { 4000 };
			
	public static final int[] boardX = { 24, 72, 120, 17, 52, 85, 24, 72, 120 };
	public static final int[] boardY = { 18, 18, 18, 55, 55, 55, 100, 100, 100 };
	
	public static final String[][] heroNames = { {"刘  备"}, {"关  羽"}, {"张  飞"}, {"曹  操"}, {"曹  仁"}, {"夏侯惇"}, {"孙  权"}, {"周  瑜"}, {"小  乔"} };	
	public static final int[] handX = { 0, 119 }, handY = { 111, 1 }, discardX = { 11, 109 }, discardY = { 75, 38 }, meldX = { 119, 0 }, meldY = { 111, 1 }, readyX = { 107, 5 };			
	public static final int[] readyY = { 106, 17 }, bonusX = { 28, 28 }, bonusY = { 88, 16 }, scoreX = { 35, 35 }, scoreY = { 29, 59 };							
}
