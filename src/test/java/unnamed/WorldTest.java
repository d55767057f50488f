/*
 * Checks World's geometry on the shipped map and on an emptied one: what stops sight and shots,
 * the eight facings' sectors, the free-tile search and the 4-by-4 cell index.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class WorldTest {

    @Test
    public void sightAndShotsStopAtWallsAndObjectsButNotAtTheirEnds() {
        World world = Host.duel(50, 48, 0, 70, 75, 2);
        Person p = world.player;
        // The line's ends don't count: a wall at (50, 46) cuts the line from 48 to 44 but not a
        // line that ends on it.
        assertEquals(0, world.obstructionAt(50, 44, 50, 48));
        assertTrue(p.canSeeAt(50, 44, false) && p.canShootAt(50, 44));
        Host.wall(world, 50, 46);
        assertNotEquals(0, world.obstructionAt(50, 44, 50, 48));
        assertEquals(0, world.obstructionAt(50, 46, 50, 48));
        assertFalse(p.canSeeAt(50, 44, false) || p.canShootAt(50, 44));
        // the object at (46, 33), 5 by 3 tiles
        assertNotEquals(0, world.obstructionAt(46, 30, 46, 37));
        assertEquals(0, world.obstructionAt(42, 30, 42, 37));
    }

    @Test
    public void eachFacingSeesAndShootsAlongItsLineNothingBehindAndAllAroundTogether() {
        World world = Host.game();
        // Zeroed tiles and no objects leave nothing blocking. Each tile within 20 rows and 12
        // columns must be seen by some facing, and never from behind, where the offset's dot
        // product with the facing is negative.
        world.tiles = new byte[80][80];
        world.otherCount = 0;
        Person p = world.player;
        p.setTilePosition(40, 40);
        for (int d = 0; d < 8; d++) {
            p.facing = d;
            int dx = World.dirDx(d), dy = World.dirDy(d);
            assertTrue(p.canSeeAt(40 + dx * 6, 40 + dy * 6, false) && p.canShootAt(40 + dx * 6, 40 + dy * 6));
            assertFalse(p.canSeeAt(40 - dx, 40 - dy, false) || p.canShootAt(40 - dx, 40 - dy));
        }
        for (int ty = 20; ty <= 60; ty++)
            for (int tx = 28; tx <= 52; tx++) {
                boolean seen = false;
                for (int d = 0; d < 8; d++) {
                    p.facing = d;
                    if (p.canSeeAt(tx, ty, false)) {
                        seen = true;
                        assertTrue((tx - 40) * World.dirDx(d) + (ty - 40) * World.dirDy(d) >= 0);
                    }
                }
                assertTrue(seen);
            }
    }

    @Test
    public void pickPositionFindsAFreeTileAtOrNearTheOneAsked() {
        World world = Host.duel(50, 48, 0, 70, 75, 2);
        // The player's own tile is occupied, so exact mode gives -1 and the loose search lands in
        // the ring around it.
        assertEquals(44 * 1000 + 50, world.pickPosition(50, 44, false));
        assertEquals(-1, world.pickPosition(50, 48, true));
        int pos = world.pickPosition(50, 48, false);
        assertTrue(Math.abs(pos % 1000 - 50) <= 1 && Math.abs(pos / 1000 - 48) <= 1);
        assertEquals(0, World.grid[pos % 1000][pos / 1000]);
    }

    @Test
    public void cellIndexOfGroupsTilesByFourAndIsNegativeOffTheMap() {
        World world = Host.game();
        assertTrue(world.cellIndexOf(-1, 5) < 0);
        assertTrue(world.cellIndexOf(5, 80) < 0);
        assertEquals(world.cellIndexOf(0, 0), world.cellIndexOf(3, 3));
        assertNotEquals(world.cellIndexOf(3, 3), world.cellIndexOf(4, 3));
        assertNotEquals(world.cellIndexOf(3, 3), world.cellIndexOf(3, 4));
        assertEquals(world.visible.length - 1, world.cellIndexOf(79, 79));
    }
}
