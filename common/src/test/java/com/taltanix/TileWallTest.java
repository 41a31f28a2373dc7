/*
 * Exercises TileWall through its public calls only. It checks that 136 slots hold four tiles of
 * each kind from 1 to 37, with none for multiples of ten. It checks that deals and draws take from
 * the front, end draws take from the back, and reset rewinds both. It also checks how the wind
 * value steps and wraps.
 */
package com.taltanix;

import static org.junit.Assert.*;

import org.junit.Test;

public class TileWallTest {
    @Test
    public void holdsFourOfEachKind() {
        TileWall wall = new TileWall();
        // Sized 38 so kinds up to 37 index directly.
        int[] counts = new int[38];
        for (short i = 0; i < 136; i++) {
            counts[wall.tileAt(i)]++;
        }
        for (int kind = 1; kind < 38; kind++) {
            assertEquals(kind % 10 == 0 ? 0 : 4, counts[kind]);
        }
    }

    @Test
    public void dealsAndDrawsFromTheFrontAndKongsFromTheEnd() {
        TileWall wall = new TileWall();
        byte[] batch = wall.dealTiles();
        for (short i = 0; i < 4; i++) {
            assertEquals(wall.tileAt(i), batch[i]);
        }
        // Dealing four tiles moved the front position, so the next draw is slot 4.
        assertEquals(wall.tileAt((short) 4), wall.drawTile());
        assertEquals(wall.tileAt((short) 135), wall.drawFromEnd());
        assertEquals(wall.tileAt((short) 134), wall.drawFromEnd());
        assertEquals(2, wall.kongCount());
        assertEquals(3, wall.bonusTiles(false).size());
        // After two end draws, the third bonus entry equals slot 127.
        assertEquals(new Byte(wall.tileAt((short) 127)), wall.bonusTiles(false).elementAt(2));
        assertEquals(new Byte(wall.tileAt((short) 130)), wall.bonusTiles(true).elementAt(3));
        wall.reset();
        assertEquals(0, wall.kongCount());
        assertEquals(wall.tileAt((short) 0), wall.drawTile());
    }

    @Test
    public void windTurnsFromNorthBackToEast() {
        TileWall wall = new TileWall();
        assertEquals(31, wall.getWind());
        wall.setWind((byte) 34);
        // Stepping from 34 wraps back to 31.
        wall.nextWind();
        assertEquals(31, wall.getWind());
        wall.nextWind();
        // Reset keeps the advanced wind of 32 while clearing kongs and draw positions.
        wall.reset();
        assertEquals(32, wall.getWind());
    }
}
