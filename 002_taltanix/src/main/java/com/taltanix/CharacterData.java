/*
 * Holds fixed tables for hero selection: the screen coordinates of nine slots and the name drawn
 * in each slot, all indexed by slot number 0 to 8.
 */
package com.taltanix;

public final class CharacterData {
    /**
     * Nine slots on the 128x128 screen, three rows of three; slots 3 to 5 hold the hero cards.
     */
    public static final int[] slotX = { 24, 72, 120, 17, 52, 85, 24, 72, 120 };
    public static final int[] slotY = { 18, 18, 18, 55, 55, 55, 100, 100, 100 };

    /**
     * Names by slot 0 to 8; hero selection reaches slots 0, 3 and 6.
     */
    public static final String[][] heroNames = { {"刘  备"}, {"关  羽"}, {"张  飞"}, {"曹  操"}, {"曹  仁"}, {"夏侯惇"}, {"孙  权"}, {"周  瑜"}, {"小  乔"} };
}
