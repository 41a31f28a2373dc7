/*
 * Plays matches between players[0] and players[1] through the Handset helpers. Each test stores
 * hero choices in settings and starts the match, then rewrites the loading wall's tiles so that
 * the deal and the draws are known in advance. Tests press keys, wait on private fields by name
 * with await, and read Player and TileWall state. This checks turns, claims, kongs, ready hands,
 * wins, scoring, the draw game and the pause menu.
 */
package com.taltanix;

import static com.taltanix.Handset.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The match's jobs in program 002, on stacked walls. */
public class MatchJobsTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    /** Tiles the computer's hand below has no use for: it discards each one it draws. */
    static final int[] FILLER = { 21, 22, 23, 24, 25, 26, 27, 28, 29, 34, 37 };
    static final int[] COMPUTER = { 1, 2, 4, 5, 7, 8, 9, 31, 31, 32, 32, 33, 33 };
    /** Waits on 15 and 18; no honour pung, so a self-drawn win has 2 fan. */
    static final int[] WAITING = { 2, 3, 4, 6, 6, 6, 12, 13, 14, 16, 17, 32, 32 };

    /**
     * Stacks the wall of a match that is loading: the deal of seat index 0 and 1 (4-4-4, then one
     * each), then the draws from the front; every other position holds a filler tile.
     */
    static MahjongCanvas stack(MahjongCanvas match, int[] first, int[] second, int[] draws) {
        byte[] tiles = (byte[]) get(get(match, "wall"), "tiles");
        for (int i = 0; i < tiles.length; i++) {
            // Filler goes in first, so every position not set below holds a tile that COMPUTER's
            // hand throws away.
            tiles[i] = (byte) FILLER[i % FILLER.length];
        }
        for (int i = 0; i < 13; i++) {
            // The deal goes in blocks of four. For i 0-3 the first hand's tiles go to positions
            // 0-3 and the second hand's to 4-7; for i 4-7 they go to 8-11 and 12-15; for i 8-11,
            // to 16-19 and 20-23. The thirteenth tiles go to 24 and 25, so the draws start at 26.
            int at = i < 12 ? i / 4 * 8 + i % 4 : 24;
            tiles[at] = (byte) first[i];
            tiles[at + (i < 12 ? 4 : 1)] = (byte) second[i];
        }
        for (int i = 0; i < draws.length; i++) {
            tiles[26 + i] = (byte) draws[i];
        }
        return match;
    }

    static MahjongCanvas match(int[] human, int[] draws) {
        MJ mj = start();
        // HUMAN and HANDHELD hold hero slot numbers and must be set before startMatch builds the
        // canvas.
        mj.getSettings().put("HUMAN", "0");
        mj.getSettings().put("HANDHELD", "1");
        mj.startMatch();
        // The human's hand is stacked first and COMPUTER's second.
        return stack((MahjongCanvas) await(MahjongCanvas.class), human, COMPUTER, draws);
    }

    static Player player(MahjongCanvas match, int index) {
        return ((Player[]) get(match, "players"))[index];
    }

    @Test
    public void loadsDealsAndTakesTurns() {
        MahjongCanvas match = match(WAITING, new int[] { 21, 22, 23 });
        // Loading has to reach screenState 50 and then loadStep 5 before the dealt hands are read.
        await(match, "screenState", "50");
        await(match, "loadStep", "5");
        Player human = player(match, 0), computer = player(match, 1);
        await(human, "cursorShown", "true");
        assertEquals(13, human.handSize());
        assertEquals(13, computer.handSize());
        // The first draw, 21, stands apart as the new tile, so the hand stays at 13.
        assertEquals(21, human.newTile());
        // The cursor starts on the new tile, so FIRE discards 21.
        press(FIRE);
        assertEquals(1, human.discardCount());
        assertEquals(21, human.lastDiscard());
        await(computer, "discardCount", "1");
        // The computer draws the filler 22 and discards it, and the human then draws 23.
        assertEquals(22, computer.lastDiscard());
        await(human, "cursorShown", "true");
        assertEquals(23, human.newTile());
    }

    /** Chow, pung or kong on 15: options 4, 5, 6, 7, 9. */
    static final int[] CLAIMING = { 13, 14, 15, 15, 15, 16, 17, 35, 36, 1, 3, 6, 9 };

    @Test
    public void claimPromptCyclesItsOptionsAndDeclines() {
        // The human discards 21. The computer draws 15, has no use for it and discards it, and the
        // human is offered that 15.
        MahjongCanvas match = match(CLAIMING, new int[] { 21, 15, 22 });
        Player human = player(match, 0);
        await(human, "cursorShown", "true");
        press(FIRE);
        await(match, "screenState", "17");
        // In state 17, UP opens the option list (state 19). DOWN goes back to 17, and FIRE there
        // declines.
        press(UP);
        assertEquals(19, ((Byte) get(match, "screenState")).intValue());
        assertEquals(5, human.claimOptionCount());
        // Options come in canClaim's order 4, 5, 6, 7, 9. RIGHT moves from index 0 to 1 (type 5),
        // and two LEFT presses wrap from index 1 past 0 to index 4, the kong 9.
        assertEquals(4, human.currentClaim().getType());
        press(RIGHT);
        assertEquals(5, human.currentClaim().getType());
        press(new int[] { LEFT, LEFT });
        assertEquals(9, human.currentClaim().getType());
        press(DOWN);
        assertEquals(17, ((Byte) get(match, "screenState")).intValue());
        press(FIRE);
        await(human, "cursorShown", "true");
        // Declining leaves the 15 on the computer's row, and the human draws the next wall tile,
        // 22.
        assertEquals(22, human.newTile());
        assertEquals(0, human.meldCount());
        assertEquals(1, player(match, 1).discardCount());
    }

    @Test
    public void claimedKongDrawsItsReplacement() {
        MahjongCanvas match = match(CLAIMING, new int[] { 21, 15 });
        Player human = player(match, 0);
        await(human, "cursorShown", "true");
        press(FIRE);
        await(match, "screenState", "17");
        // UP then LEFT wraps from the first option to the last one, the kong, and FIRE applies it.
        press(new int[] { UP, LEFT, FIRE });
        assertEquals(9, human.meldAt(0).getType());
        // Three 15s leave the hand, 13 - 3 = 10, and the claimed 15 leaves the computer's
        // discards.
        assertEquals(10, human.handSize());
        assertEquals(0, player(match, 1).discardCount());
        TileWall wall = (TileWall) get(match, "wall");
        assertEquals(1, wall.kongCount());
        // The replacement tile is read from wall position 135 and stands apart as the new tile.
        assertEquals(wall.tileAt((short) 135), human.newTile());
        assertEquals(3, match.effectType);
        // The test waits for effectType to return to 0 before pressing FIRE to discard.
        await(match, "effectType", "0");
        press(FIRE);
        assertEquals(2, human.discardCount());
    }

    @Test
    public void computerClaimsAPungAndDiscards() {
        MahjongCanvas match = match(WAITING, new int[] { 31 });
        Player human = player(match, 0), computer = player(match, 1);
        await(human, "cursorShown", "true");
        press(FIRE);
        await(computer, "discardCount", "1");
        // The human draws 31 and discards it. COMPUTER holds two 31s, so it pungs (type 7), which
        // leaves 13 - 2 = 11 tiles. applyClaim lifts the last of these out as the new tile, so 10
        // remain after its discard.
        assertEquals(7, computer.meldAt(0).getType());
        assertEquals(31, computer.meldAt(0).getValue());
        assertEquals(0, human.discardCount());
        assertEquals(10, computer.handSize());
    }

    @Test
    public void kongAfterADraw() {
        MahjongCanvas match = match(new int[] { 15, 15, 15, 1, 3, 5, 7, 9, 11, 13, 17, 19, 35 }, new int[] { 15 });
        Player human = player(match, 0);
        await(match, "screenState", "14");
        // The drawn 15 with three 15s in hand offers kong type 0. Applying it records meld type 8
        // and removes three 15s (13 - 3 = 10), and the tile at position 135 becomes the new tile.
        press(new int[] { UP, FIRE });
        assertEquals(8, human.meldAt(0).getType());
        assertEquals(10, human.handSize());
        assertEquals(((TileWall) get(match, "wall")).tileAt((short) 135), human.newTile());
        assertEquals(5, ((Byte) get(match, "screenState")).intValue());
    }

    @Test
    public void readyHandDiscardsItsDrawsItself() {
        MahjongCanvas match = match(WAITING, new int[] { 21, 22, 23 });
        Player human = player(match, 0);
        await(human, "cursorShown", "true");
        press(UP);
        // UP while a discard is due starts ready selection. FIRE discards the new tile, 21, and
        // declares ready; after that, the drawn 23 is discarded without a key press.
        assertTrue(human.isChoosingReady());
        press(FIRE);
        assertTrue(human.isReady());
        await(human, "discardCount", "2");
        assertEquals(23, human.lastDiscard());
    }

    @Test
    public void selfDrawnWinScoresThenTheNextRoundDeals() {
        MahjongCanvas match = match(WAITING, new int[] { 15 });
        Player human = player(match, 0);
        await(match, "screenState", "6");
        // Drawing 15 completes WAITING. FIRE in state 6 takes the win, and each later FIRE steps
        // through states 12 and 13.
        press(FIRE);
        await(match, "screenState", "12");
        press(FIRE);
        assertEquals(13, ((Byte) get(match, "screenState")).intValue());
        assertEquals(2500 + 1440, human.getPoints());
        assertEquals(2500 - 1440, player(match, 1).getPoints());
        // the result screen painted again after the pause menu scores no second time
        press(new int[] { SOFT1, SOFT2 });
        assertEquals(2500 + 1440, human.getPoints());
        // The computer's new total, 2500 - 1440 = 1060, is already written to the match's settings
        // as HANDHELD_POINT.
        assertEquals("1060", ((com.util.Settings) get(match, "settings")).get("HANDHELD_POINT"));
        press(FIRE);
        await(human, "cursorShown", "true");
        assertEquals(13, human.handSize());
        // The winner stays banker, and the next round deals 13 tiles again.
        assertTrue(human.isBanker());
    }

    @Test
    public void winOnTheComputersDiscard() {
        MahjongCanvas match = match(WAITING, new int[] { 21, 15 });
        Player human = player(match, 0);
        await(human, "cursorShown", "true");
        press(FIRE);
        // The computer discards the stacked 15, and the human waits on it, so state 20 offers the
        // win.
        await(match, "screenState", "20");
        press(FIRE);
        await(match, "screenState", "12");
        press(FIRE);
        // A win on the discard scores 720 here, half of the self-drawn 1440 above.
        assertEquals(2500 + 720, human.getPoints());
    }

    @Test
    public void drawGameAfterTwentyDiscards() {
        MahjongCanvas match = match(new int[] { 11, 12, 13, 14, 15, 16, 17, 18, 19, 11, 12, 13, 35 }, new int[0]);
        Player human = player(match, 0);
        // No draws are stacked, so both seats draw filler and discard it. The hand waits only on
        // 35, which FILLER lacks, so no draw completes it. After twenty discards each, the round
        // is drawn (state 10).
        for (int i = 0; i < 20; i++) {
            await(human, "cursorShown", "true");
            press(FIRE);
        }
        await(match, "screenState", "10");
        assertEquals(20, player(match, 1).discardCount());
        press(FIRE);
        await(human, "cursorShown", "true");
        // The next round starts with empty discard rows.
        assertEquals(0, human.discardCount());
    }

    @Test
    public void continuedMatchEndsInGameOverAndTheMenu() {
        MJ mj = start();
        String[] saved = { "HUMAN", "0", "HANDHELD", "1", "BANKER", "HANDHELD", "HANDHELD_POINT", "500", "HUMAN_POINT", "4500" };
        for (int i = 0; i < saved.length; i += 2) {
            mj.getSettings().put(saved[i], saved[i + 1]);
        }
        // Menu index 1 is continue; with HUMAN saved, it resumes the match.
        press(new int[] { RIGHT, FIRE });
        // COMPUTER is stacked first and WAITING second, and the test follows players[1] as the
        // human, with the saved BANKER set to HANDHELD.
        MahjongCanvas match = stack((MahjongCanvas) await(MahjongCanvas.class), COMPUTER, WAITING, new int[] { 21, 15 });
        Player human = player(match, 1);
        // players[0] draws 21 and discards it, and players[1] then draws 15 and wins by self-draw.
        await(match, "screenState", "6");
        press(FIRE);
        await(match, "screenState", "12");
        press(FIRE);
        assertEquals(4500 + 960, human.getPoints());
        // The handheld started this match with 500 and lost 960, and the FIRE after the result
        // screen leads back to MenuCanvas.
        press(FIRE);
        await(MenuCanvas.class);
    }

    @Test
    public void pauseMenuSavesAnimationShowsHelpAndExits() {
        MahjongCanvas match = match(WAITING, new int[] { 21 });
        await(player(match, 0), "cursorShown", "true");
        // SOFT1 opens the pause menu. In this sequence FIRE toggles the animation setting, and
        // DOWN then FIRE opens the help Form.
        press(new int[] { SOFT1, FIRE, DOWN, FIRE });
        await(javax.microedition.lcdui.Form.class);
        back();
        await(MahjongCanvas.class);
        // SOFT2 closes the pause menu and stores ANI_SWITCH in the match's settings.
        press(SOFT2);
        assertFalse(match.paused);
        assertEquals("false", ((com.util.Settings) get(match, "settings")).get("ANI_SWITCH"));
        // SOFT1, DOWN and FIRE choose exit this time, and after a short pause the display no
        // longer shows the match.
        press(new int[] { SOFT1, DOWN, FIRE });
        pause(300);
        assertFalse(current() instanceof MahjongCanvas);
    }
}
