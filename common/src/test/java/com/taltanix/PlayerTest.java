/*
 * Tests Player's rules on fixed hands. hand adds thirteen tiles to seat 0 and sorts them; won then
 * draws the fourteenth and asserts a win. Each test reads Player's pattern checks, claim options,
 * kong melds, cursor and discard state, or scoring after these calls.
 */
package com.taltanix;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** The rules the match rests on: winning shapes, patterns, claims, kongs and the discard. */
public class PlayerTest {
    static Player hand(int[] tiles) {
        Player player = new Player((byte) 0);
        for (int i = 0; i < tiles.length; i++) {
            player.addTile((byte) tiles[i]);
        }
        // Sorting happens after all tiles are added and before any draw or claim check.
        player.sortHand();
        return player;
    }

    static Player won(int[] tiles, int last) {
        Player player = hand(tiles);
        // The test fails here if the last tile does not complete the hand.
        assertTrue(player.drawTile((byte) last));
        return player;
    }

    @Test
    public void winningShapesAreFourSetsAndAPairOrSevenPairs() {
        // The hand holds 1-2-3, three 11s, 25-26-27, three 31s and a lone 9, so 9 pairs it and 8
        // does not.
        int[] sets = { 1, 2, 3, 11, 11, 11, 25, 26, 27, 31, 31, 31, 9 };
        assertTrue(hand(sets).drawTile((byte) 9));
        // A new hand for each call, so each assertion starts from the same thirteen tiles.
        assertFalse(hand(sets).drawTile((byte) 8));
        assertTrue(hand(sets).canWinOn((byte) 9));
        // Pairs of 1, 5, 12, 19, 23 and 35; the drawn 37 makes the seventh.
        Player pairs = won(new int[] { 1, 1, 5, 5, 12, 12, 19, 19, 23, 23, 35, 35, 37 }, 37);
        assertTrue(pairs.isSevenPairs());
        // a run cannot wrap from 9 into the next suit
        assertFalse(hand(new int[] { 8, 9, 2, 3, 4, 5, 6, 7, 14, 14, 14, 33, 33 }).drawTile((byte) 11));
    }

    @Test
    public void shapePatterns() {
        // 1 to 9 as three runs, plus 12-13-14 and an 18 paired by the draw.
        Player straight = won(new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 12, 13, 14, 18 }, 18);
        assertTrue(straight.hasPureStraight());
        assertTrue(straight.isAllChows());
        // Two suits are present (1-9 and 12-18), so it is not a full flush, and it holds no
        // honours.
        assertTrue(straight.isFullFlush() == false && straight.isNoHonors());
        assertTrue(straight.isSingleWait());
        // Three 35s, three 36s and a pair of 37, with 2-3-4 and the drawn 31 making three 31s: the
        // wind pung counts for 31 only.
        Player dragons = won(new int[] { 35, 35, 35, 36, 36, 36, 37, 37, 2, 3, 4, 31, 31 }, 31);
        assertTrue(dragons.isSmallDragons());
        assertFalse(dragons.isBigDragons());
        assertTrue(dragons.hasDragonPung());
        assertTrue(dragons.hasWindPung((byte) 31) && dragons.isHalfFlush());
        assertFalse(dragons.hasWindPung((byte) 32));
        // Three pungs of 35-37, a pair of 1, and the drawn 9 making three 9s: every set holds a 1,
        // 9 or honour.
        Player big = won(new int[] { 35, 35, 35, 36, 36, 36, 37, 37, 37, 1, 1, 9, 9 }, 9);
        assertTrue(big.isBigDragons() && big.isAllPungs() && big.isOutsideHand() && big.hasConcealedPungs());
        // Only tiles 2 to 8 of their suits, with no 1, 9 or honour.
        Player simples = won(new int[] { 2, 3, 4, 13, 14, 15, 25, 26, 27, 6, 6, 8, 8 }, 8);
        assertTrue(simples.isAllSimples());
        assertFalse(simples.isOutsideHand());
    }

    @Test
    public void aPungCompletedByADiscardIsNotConcealed() {
        // The hand holds three 1s and three 5s; the 9 makes a third pung only when drawn, and the
        // result flips when it comes from a discard.
        int[] tiles = { 1, 1, 1, 5, 5, 5, 9, 9, 23, 24, 25, 33, 33 };
        assertTrue(won(tiles, 9).hasConcealedPungs());
        Player onDiscard = hand(tiles);
        assertTrue(onDiscard.canWinOn((byte) 9));
        assertFalse(onDiscard.hasConcealedPungs());
    }

    @Test
    public void aPungHeldWholeStaysConcealedWhenTheDiscardCompletesAnotherSet() {
        // The discarded 3 is read as 3-4-5, leaving three 3s, three 11s and three 25s held whole.
        Player held = hand(new int[] { 3, 3, 3, 4, 5, 11, 11, 11, 25, 25, 25, 35, 35 });
        assertTrue(held.canWinOn((byte) 3));
        assertTrue(held.hasConcealedPungs());
    }

    @Test
    public void claimOptionsOnADiscard() {
        Player player = hand(new int[] { 13, 14, 15, 15, 15, 16, 17, 35, 35, 1, 3, 9, 11 });
        // The hand holds three 15s plus 13, 14, 16 and 17, so 15 offers five options, checked in
        // the order nextClaimOption steps through them.
        assertTrue(player.canClaim((byte) 15));
        int[] types = { 4, 5, 6, 7, 9 };
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], player.currentClaim().getType());
            player.nextClaimOption();
        }
        // The pair of 35 allows one option. 2 fits between the lone 1 and 3. 31 is not in the hand
        // at all.
        assertTrue(player.canClaim((byte) 35));
        assertEquals(1, player.claimOptionCount());
        assertTrue(player.canClaim((byte) 2));
        assertEquals(5, player.currentClaim().getType());
        assertFalse(player.canClaim((byte) 31));
    }

    @Test
    public void aClaimedChowSetsATileApartToDiscard() {
        Player player = hand(new int[] { 13, 14, 15, 15, 15, 16, 17, 35, 35, 1, 3, 9, 11 });
        // 12 joins 13 and 14; 13 − 2 = 11 tiles, and the 35 is set apart as the tile to discard,
        // leaving 10 with the cursor at index 10.
        player.canClaim((byte) 12);
        player.applyClaim(player.currentClaim());
        assertEquals(4, player.meldAt(0).getType());
        assertEquals(10, player.handSize());
        assertEquals(35, player.newTile());
        assertEquals(10, player.cursorIndex());
        assertTrue(player.isCursorShown());
    }

    @Test
    public void kongOptionsAfterADraw() {
        // Four 4s and three 7s in hand; claiming 21 on its second option makes the first meld, and
        // a later drawn 7 and 21 give the kong cases below.
        Player player = hand(new int[] { 4, 4, 4, 4, 7, 7, 7, 21, 21, 21, 22, 23, 31 });
        player.canClaim((byte) 21);
        player.nextClaimOption();
        player.applyClaim(player.currentClaim());
        assertEquals(7, player.meldAt(0).getType());
        player.discardSelected();
        player.drawTile((byte) 7);
        assertTrue(player.canKong());
        int[] types = { 0, 2, 3 };
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], player.currentClaim().getType());
            player.nextClaimOption();
        }
        player.applyClaim(player.currentClaim());
        assertEquals(8, player.meldAt(1).getType());
        assertEquals(7, player.meldAt(1).getValue());
        player.drawTile((byte) 21);
        assertTrue(player.canKong());
        assertEquals(1, player.currentClaim().getType());
        player.applyClaim(player.currentClaim());
        assertEquals(9, player.meldAt(0).getType());
        assertEquals(7, player.handSize());
    }

    @Test
    public void aKongReplacementWinIsAKongWin() {
        // The drawn 5 makes four; after the kong, the replacement 9 pairs the lone 9.
        Player player = hand(new int[] { 5, 5, 5, 11, 12, 13, 26, 27, 28, 33, 33, 33, 9 });
        player.drawTile((byte) 5);
        assertTrue(player.canKong());
        player.applyClaim(player.currentClaim());
        assertTrue(player.drawTile((byte) 9));
        assertTrue(player.isKongWin());
        assertTrue(player.isConcealed());
    }

    @Test
    public void discardingAHandTileSortsTheNewTileIn() {
        // No two tiles connect. After drawing 2, moving right lands on index 0, so the 1 goes and
        // the 2 sorts into the front.
        Player player = hand(new int[] { 1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25 });
        player.drawTile((byte) 2);
        player.moveCursorRight();
        assertEquals(0, player.cursorIndex());
        player.discardSelected();
        assertEquals(1, player.lastDiscard());
        assertEquals(2, player.handTile(0));
        assertEquals(13, player.handSize());
        assertFalse(player.isCursorShown());
    }

    @Test
    public void readyNeedsAWaitingHand() {
        // 2-3-4, three 6s, 12-13-14, a pair of 32 and 16-17 waiting on 15 or 18.
        Player player = hand(new int[] { 2, 3, 4, 6, 6, 6, 12, 13, 14, 16, 17, 32, 32 });
        assertTrue(player.isWaiting());
        player.drawTile((byte) 21);
        player.moveCursorLeft();
        player.discardSelected();
        assertFalse(player.isWaiting());
    }

    @Test
    public void computerDiscardsWhatItCannotUse() {
        Player player = new Player((byte) 1);
        // Seat 1 sorts and draws like seat 0, then chooses its own discard with chooseDiscard.
        int[] tiles = { 2, 3, 4, 6, 6, 6, 12, 13, 14, 16, 17, 32, 35 };
        for (int i = 0; i < tiles.length; i++) {
            player.addTile((byte) tiles[i]);
        }
        player.sortHand();
        player.drawTile((byte) 32);
        player.chooseDiscard();
        // keeps the pair of 32 and the wait: the lone dragon goes
        assertEquals(35, player.handTile(player.targetIndex()));
    }

    @Test
    public void lastTileWinsCountTwentyDiscards() {
        Player player = hand(new int[] { 2, 3, 4, 6, 6, 6, 12, 13, 14, 16, 17, 32, 32 });
        // 21 does not complete the hand, yet each of the twenty calls still counts.
        for (int i = 0; i < 20; i++) {
            player.canWinOn((byte) 21);
        }
        assertTrue(player.drawTile((byte) 15));
        assertTrue(player.isLastTileWin());
    }

    @Test
    public void baseFanCountsTilesEqualToABonusTile() {
        Player player = won(new int[] { 2, 3, 4, 6, 6, 6, 12, 13, 14, 16, 17, 32, 32 }, 15);
        Vector bonus = new Vector();
        bonus.addElement(new Byte((byte) 6));
        bonus.addElement(new Byte((byte) 6));
        bonus.addElement(new Byte((byte) 15));
        player.setBonusTiles(bonus);
        assertEquals(4, player.baseFan());
    }
}
