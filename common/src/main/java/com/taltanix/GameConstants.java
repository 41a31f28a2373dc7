package com.taltanix;

public final class GameConstants {
	public static final String[] keywords = {"sp"};                              
	public static final int[] timeouts = {400 * 10};                                      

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
	public static final int[] offsetF={0, 119};
	public static final int[] offsetG={143, 1};
	public static final int[] offsetH={11, 109};
	public static final int[] offsetI={91, 38};
	public static final int[] offsetJ={119, 0};
	public static final int[] offsetK={143, 1};
	public static final int[] offsetL={107, 5};
	public static final int[] offsetM={138, 17};
	public static final int[] offsetN={28,28};
	public static final int[] offsetO={104, 32};
	public static final int[] offsetP={35,35};
	public static final int[] offsetQ={45,75};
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
