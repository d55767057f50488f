package unnamed;

import org.microemu.app.Headless;

/** MicroEmulator's device, started once, headless, in the tests' own JVM, with no game running. */
final class Host {
    private static boolean started;

    /**
     * Synchronized so the device is started only once.
     */
    static synchronized void device() {
        if (!started)
            Headless.main(new String[] { "--usesystemclassloader" });
        started = true;
    }

    /** a World of its own, loaded, in a new game, with no loop running */
    static World game() {
        device();
        // The midlet is null, so nothing here may call it: no loop and no exit key.
        World world = new World(null);
        world.newGame();
        return world;
    }

    /** the map with no one on it: one player and one enemy, at the given tiles and facings */
    static World duel(int px, int py, int pf, int ex, int ey, int ef) {
        World world = game();
        // grid is static and newGame marked all six enemies; rebuilding it leaves only the two
        // placed below.
        for (int x = 0; x < 80; x++)
            for (int y = 0; y < 80; y++)
                World.grid[x][y] = (short) (world.blocks(x, y) ? 255 : 0);
        world.enemies = new Person[] { world.enemies[0] };
        place(world.player, px, py, pf);
        place(world.enemies[0], ex, ey, ef);
        return world;
    }

    static void place(Person p, int x, int y, int facing) {
        p.setTilePosition(x, y);
        p.facing = facing;
        p.occupyCell();
    }

    static void wall(World world, int x, int y) {
        world.tiles[y][x] = -80;
        // grid is built from tiles only in newGame, so a wall is set in both.
        World.grid[x][y] = 255;
    }
}
