/*
 * Plays small scenes on the shipped map through Host: placement, a path round a wall, walking by
 * keys, turning, who is shown, an enemy's shot and the player's fire. grid is static and shared by
 * every World, so Host.duel rebuilds it for each scene.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {

    @Test
    public void placementNeverLandsNearAWallNorInAnObject() {
        World world = Host.game();
        for (int n = 0; n < 100; n++) {
            Person p = new Person(world, -1, -1, false);
            for (int dx = -2; dx <= 2; dx++)
                for (int dy = -2; dy <= 2; dy++)
                    assertNotEquals(-80, world.tiles[p.getTileY() + dy][p.getTileX() + dx]);
            assertFalse(world.blocks(p.getTileX(), p.getTileY()));
        }
    }

    @Test
    public void pathTowardStepsAroundAWallAndLeavesTheGridAsItWas() {
        // A wall at x = 49 from y 45 to 51 stands between the player and (53, 48), so the first
        // step goes up or down rather than east, and only that step's tile changes in grid.
        World world = Host.duel(48, 48, 0, 70, 75, 2);
        for (int y = 45; y <= 51; y++)
            Host.wall(world, 49, y);
        short[][] before = new short[80][];
        for (int x = 0; x < 80; x++)
            before[x] = (short[]) World.grid[x].clone();
        Person p = world.player;
        p.pathToward(53, 48, 1);
        assertTrue(p.moveX <= 0 && p.moveY != 0);
        for (int x = 0; x < 80; x++)
            for (int y = 0; y < 80; y++)
                assertEquals(x == 48 + p.moveX && y == 48 + p.moveY ? 255 : before[x][y], World.grid[x][y]);
    }

    @Test
    public void arrowKeysWalkOneTileAndWallsStopThem() {
        World world = Host.duel(50, 48, 0, 70, 75, 2);
        Person p = world.player;
        world.latchedKey = world.getKeyCode(Canvas.UP);
        for (int i = 0; i < 10; i++)
            world.tick();
        assertEquals(47, p.getTileY());
        assertEquals(255, World.grid[50][47]);
        assertEquals(0, World.grid[50][48]);
        // With a wall at (50, 46) the exact check fails, so UP only turns the player, who already
        // faces up; RIGHT finds (51, 47) free and steps there.
        Host.wall(world, 50, 46);
        world.latchedKey = world.getKeyCode(Canvas.UP);
        for (int i = 0; i < 10; i++)
            world.tick();
        assertEquals(47, p.getTileY());
        world.latchedKey = world.getKeyCode(Canvas.RIGHT);
        for (int i = 0; i < 10; i++)
            world.tick();
        assertEquals(51, p.getTileX());
        assertEquals(2, p.facing);
    }

    @Test
    public void aimAtTurnsTheShortWayOneEighthEveryTwoTicks() {
        World world = Host.duel(50, 48, 0, 70, 75, 2);
        Person p = world.player;
        p.aimAt(56, 48);
        assertEquals(-4, p.turnStep);
        p.turnStep = 0;
        p.aimAt(44, 48);
        assertEquals(4, p.turnStep);
        // Turning west from facing 0 counts turnStep down from 4: the facing is 0 after one tick,
        // 7 after two and 6 after four.
        world.tick();
        assertEquals(0, p.facing);
        world.tick();
        assertEquals(7, p.facing);
        world.tick();
        world.tick();
        assertEquals(6, p.facing);
        assertEquals(0, p.turnStep);
        p.facing = 7;
        p.aimAt(54, 44);
        assertEquals(-4, p.turnStep);
    }

    @Test
    public void onlyAPersonOnScreenInASeenCellIsShown() {
        World world = Host.duel(50, 48, 0, 50, 40, 0);
        Person e = world.enemies[0];
        world.tick();
        assertTrue(e.visible);
        // Scrolling 300 pixels puts the enemy off screen, and facing down puts it behind the
        // player.
        world.viewX += 300;
        e.updateVisibility();
        assertFalse(e.visible);
        world.player.facing = 4;
        world.tick();
        assertFalse(e.visible);
    }

    @Test
    public void anEnemyThatSeesThePlayerShootsItAfterItsTurn() {
        // The enemy beside the player faces 5, away from it, so it turns first; a reload of 40
        // lets it fire only once in these ticks, leaving 100 - 5 = 95.
        World world = Host.duel(50, 48, 0, 49, 48, 5);
        Person e = world.enemies[0];
        world.tick();
        assertTrue(e.turnStep != 0);
        assertEquals(100, world.player.health);
        for (int i = 0; i < 10; i++)
            world.tick();
        assertEquals(2, e.facing);
        assertEquals(1, e.shots);
        assertEquals(95, world.player.health);
    }

    @Test
    public void fireHitsTheNearestEnemyInFrontAndFellsIt() {
        World world = Host.duel(50, 48, 0, 50, 44, 0);
        Person near = world.enemies[0];
        Person far = new Person(world, 50, 40, false);
        far.occupyCell();
        world.enemies = new Person[] { far, near };
        // far comes first in the array but near wins by distance; three presses spend 60 - 3 = 57
        // rounds and leave near at -2 health.
        for (int n = 0; n < 3; n++) {
            world.latchedKey = world.getKeyCode(Canvas.FIRE);
            world.tick();
        }
        assertEquals(57, world.player.ammo);
        assertEquals(3, world.player.shots);
        assertEquals(100, far.health);
        assertTrue(near.health <= 0);
        assertEquals(10, world.player.score);
        assertFalse(near.visible);
        assertEquals(World.PLAY, world.state);
        far.health = 0;
        world.tick();
        assertEquals(World.OVER, world.state);
    }
}
