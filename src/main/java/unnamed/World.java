/*
 * Runs the game on a full-screen Canvas whose run() loop, on its own thread, calls tick() and
 * repaints about every 60 ms until quitRequested is set. tick() handles the # sound toggle and
 * moves between SPLASH, PLAY and OVER. In PLAY, play() turns keys into the player's moves, lets
 * each standing enemy think() and update(), scrolls the view and marks which 4-by-4 cells the
 * player sees. The static grid of blocked and occupied tiles is shared with Person's occupyCell
 * and clearCells, and newGame() rebuilds it from the tiles and objects that load() reads in the
 * constructor. Keys reach the loop from the UI thread through the volatile heldKey and latchedKey.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Container.Stalker_2;

public final class World extends Canvas implements Runnable {

    /**
     * SPLASH goes to PLAY on any key through newGame(); PLAY goes to OVER when the player falls or
     * no enemy stands; OVER goes back to SPLASH on any key.
     */
    public static final int SPLASH = 0;
    public static final int PLAY = 1;
    public static final int OVER = 2;

    public Stalker_2 midlet;
    /**
     * Read by the loop thread at the top of each pass; once it is true, run() releases the sound
     * slots and destroys the MIDlet.
     */
    public volatile boolean quitRequested = false;
    public int state = SPLASH;
    /**
     * Counts tick() calls; update() uses (ticks >> 1) & 1 to lift the body on every other pair of
     * ticks.
     */
    public int ticks;
    /**
     * Raised by each newGame(); together with ticks it forms the stamp that play() puts in
     * targetX/targetY.
     */
    public int games;

    // [tileY][tileX]; -80 blocks
    public byte[][] tiles = new byte[80][80];
    // [tileX][tileY]: 0 free, 255 blocked or occupied
    public static short[][] grid = new short[80][80];
    public byte[] pathX = new byte[301];
    public byte[] pathY = new byte[301];
    public short[] pathCost = new short[301];
    public short[] pathG = new short[301];

    /**
     * Objects from the pack, each a centre tile and half sizes; blocks() and paint() both treat
     * one as 2*half-1 tiles across, centred on that tile.
     */
    public int otherCount;
    public int[] otherX;
    public int[] otherY;
    public int[] otherHalfW;
    public int[] otherHalfH;
    public int startX;
    public int startY;

    // map cells of 4 by 4 tiles that the player sees
    public boolean[] visible = new boolean[400];
    /**
     * Top-left screen pixel of the map, set in play() to centre the player and clamped to the
     * 960-by-480-pixel map (80 tiles of 12 by 6 pixels).
     */
    public int viewX;
    public int viewY;
    // the stamp of the tick being laid out (its number and the game's): each standing person takes it
    // into lastX/lastY as the loop updates it, so hasMoved() is false for those and a fallen one is not shown
    public int targetX;
    public int targetY;

    /**
     * load() fills slot 0 with the music and slot 1 with the shot.
     */
    public SoundPlayer sound = new SoundPlayer(2);
    public Person player;
    public Person[] enemies = new Person[0];
    /**
     * heldKey is the key down now and drops to 0 on release; latchedKey keeps the last press until
     * the loop consumes it, so a press and release between two ticks still counts.
     */
    public volatile int heldKey;
    public volatile int latchedKey;

    /**
     * Facing d counts eighths clockwise from up: 0 up, 2 right, 4 down, 6 left, so (d + 4) & 7 is
     * the opposite facing.
     */
    private static final int[] DX = { 0, 1, 1, 1, 0, -1, -1, -1 };
    private static final int[] DY = { -1, -1, 0, 1, 1, 1, 0, -1 };
    private static Random random = new Random();

    /**
     * One [low, high] dx range per row, filled once by the static block: view rows cover d from
     * -20 to 20, shot rows from -15 to 15.
     */
    public static int[][] viewStraight = new int[41][2];
    public static int[][] viewDiagonal = new int[41][2];
    public static int[][] viewSide = new int[41][2];
    public static int[][] shotStraight = new int[31][2];
    public static int[][] shotDiagonal = new int[31][2];
    public static int[][] shotSide = new int[31][2];

    static {
        // View sectors reach 20 rows ahead and cap the diagonal and side cones at 12 columns; shot
        // sectors reach 15 rows and cap them at 8. The straight cone has no cap and widens as d/2.
        fillSectors(viewStraight, viewDiagonal, viewSide, 20, 12);
        fillSectors(shotStraight, shotDiagonal, shotSide, 15, 8);
    }

    // row offset+d holds the lowest and highest dx at d rows ahead; the rows behind stay empty (low above high).
    // The three cones meet at dx = d/2 and dx = 2d, so the eight facings cover all around.
    private static void fillSectors(int[][] straight, int[][] diagonal, int[][] side, int offset, int reach) {
        // Worked row with reach 12 and d = 3: straight -1..1, diagonal 2..6, side 6..12. At d = 0
        // straight is 0..0, side 1..12 and diagonal stays empty.
        for (int row = 0; row < straight.length; row++) {
            int d = row - offset;
            // Every row starts empty, with low 1 above high 0, and rows behind (d < 0) keep it
            // that way.
            straight[row][0] = diagonal[row][0] = side[row][0] = 1;
            straight[row][1] = diagonal[row][1] = side[row][1] = 0;
            if (d >= 0) {
                straight[row][0] = -(d / 2);
                straight[row][1] = d / 2;
                // max(1, ...) keeps dx 0 on row 0 out of the side cone, so only the straight cone
                // holds it.
                side[row][0] = Math.max(1, 2 * d);
                side[row][1] = reach;
            }
            if (d > 0) {
                // (d + 1) / 2 rounds up, so for odd d the diagonal starts just past the straight
                // cone: at d = 5, straight ends at 2 and diagonal starts at 3.
                diagonal[row][0] = (d + 1) / 2;
                diagonal[row][1] = Math.min(2 * d, reach);
            }
        }
    }

    /**
     * Assets load on the calling thread; no game exists until newGame().
     */
    public World(Stalker_2 midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        load();
    }

    public void start() {
        new Thread(this).start();
    }

    // the right soft key is Exit
    protected void keyPressed(int keyCode) {
        if (keyCode == -7)
            midlet.quit();
        else
            heldKey = latchedKey = keyCode;
    }

    /**
     * Only heldKey clears, so a latched press outlives its own release until the next tick.
     */
    protected void keyReleased(int keyCode) {
        heldKey = 0;
    }

    public void run() {
        sound.play(true, 0);
        while (!quitRequested) {
            long time = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            try {
                // Sleeps what is left of a 60 ms frame, but at least 10 ms: a pass that took 20 ms
                // sleeps 40, and one that took 55 ms sleeps 10.
                Thread.sleep(Math.max(10, 60 - (System.currentTimeMillis() - time)));
            } catch (InterruptedException ex) {
            }
        }
        for (int i = 0; i < sound.players.length; i++)
            sound.release(i);
        midlet.notifyDestroyed();
    }

    /**
     * A font that fails to load is only printed and the rest still loads. The pack, opened with
     * key 47, is read in its order: map, objects, music, shot.
     */
    public void load() {
        try {
            BitmapFont.loadFont("/font.dat", Image.createImage("/font.png"), 0, getClass());
        } catch (Exception ex) {
            System.out.println("Load font: " + ex);
        }
        BitmapFont.setSpacing(1);
        BitmapFont.setLineGap(1);
        PackReader pack = new PackReader();
        pack.open("/data.pak", (byte) 47, getClass());
        byte[] map = pack.readItem();
        // The map item is 6400 bytes, with row y at offset y * 80.
        for (int y = 0; y < 80; y++)
            System.arraycopy(map, y * 80, tiles[y], 0, 80);
        // start tile, object count, then centre and half sizes of each object
        byte[] objects = pack.readItem();
        startX = objects[0];
        startY = objects[1];
        otherCount = objects[2];
        otherX = new int[otherCount];
        otherY = new int[otherCount];
        otherHalfW = new int[otherCount];
        otherHalfH = new int[otherCount];
        // Object i's four bytes start at 3 + 4i: i = 0 reads bytes 3 to 6, and i = 1 reads bytes 7
        // to 10.
        for (int i = 0; i < otherCount; i++) {
            otherX[i] = objects[3 + i * 4];
            otherY[i] = objects[4 + i * 4];
            otherHalfW[i] = objects[5 + i * 4];
            otherHalfH[i] = objects[6 + i * 4];
        }
        // the music (MIDI), then the shot (WAV)
        for (int i = 0; i < 2; i++) {
            // Each item goes into soundData before it is loaded into slot i; only slot 1 is loaded
            // with true.
            sound.soundData = pack.readItem();
            sound.load(i, i == 1);
        }
        pack.close();
    }

    /**
     * Rebuilds grid from walls and objects alone, dropping the last game's marks before anyone is
     * placed.
     */
    public void newGame() {
        for (int x = 0; x < 80; x++)
            for (int y = 0; y < 80; y++)
                grid[x][y] = (short) (blocks(x, y) ? 255 : 0);
        games++;
        player = new Person(this, startX, startY, true);
        player.occupyCell();
        enemies = new Person[6];
        // Each enemy is built at (-1, -1), where the constructor picks its tile (PlayTest checks
        // that it lands clear of walls and objects). It is rebuilt while distanceSquaredTo(player)
        // is under 100, and occupyCell then marks its tile.
        for (int i = 0; i < enemies.length; i++) {
            do {
                enemies[i] = new Person(this, -1, -1, false);
            } while (enemies[i].distanceSquaredTo(player) < 100);
            enemies[i].occupyCell();
        }
        state = PLAY;
    }

    /**
     * The # key is handled first in every state and cleared, so it never also starts or ends a
     * game. Turning sound on restarts the music only on the splash screen, and turning it off
     * stops whatever is playing.
     */
    public void tick() {
        ticks++;
        if (latchedKey == KEY_POUND) {
            latchedKey = 0;
            if (sound.volume == 0) {
                sound.setVolume(100);
                if (state == SPLASH)
                    sound.play(true, 0);
            } else {
                sound.setVolume(0);
                sound.stop();
            }
        }
        if (state == PLAY) {
            play();
        } else if (latchedKey != 0) {
            latchedKey = 0;
            if (state == SPLASH) {
                sound.stop();
                newGame();
            } else {
                state = SPLASH;
                sound.play(true, 0);
            }
        }
    }

    /**
     * Stamps this tick first, so each update() below copies the same stamp into its person's
     * lastX/lastY.
     */
    private void play() {
        targetX = ticks;
        targetY = games;
        // A latched press wins over a held key, so a tap shorter than a tick still acts, while a
        // held arrow keeps walking tile after tile.
        int key = latchedKey != 0 ? latchedKey : heldKey;
        int action = key == 0 ? 0 : getGameAction(key);
        // FIRE shoots only on a fresh press, never while merely held.
        if (action == FIRE) {
            if (latchedKey != 0)
                fire();
            latchedKey = 0;
        } else if (player.moveX == 0 && player.moveY == 0 && player.turnStep == 0) {
            latchedKey = 0;
            int d = action == UP ? 0 : action == RIGHT ? 2 : action == DOWN ? 4 : action == LEFT ? 6 : -1;
            if (d >= 0) {
                int tx = player.getTileX() + DX[d];
                int ty = player.getTileY() + DY[d];
                // Exact mode succeeds only if that tile is free in grid and lies within 1..78.
                // Then the player steps there; otherwise it only turns to face d.
                if (pickPosition(tx, ty, true) >= 0)
                    player.pathToward(tx, ty, 1);
                else
                    player.computeTurn(d);
            }
        }
        update(player);
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].health > 0) {
                think(enemies[i]);
                update(enemies[i]);
            }
        }
        // posX / 100 is in pixels, + 6 reaches the tile's middle and - 88 is half the 176-pixel
        // screen. A player on tile 50 (posX 60000) gives 600 + 6 - 88 = 518, and the clamp keeps
        // the value within 0..784.
        viewX = Math.max(0, Math.min(960 - 176, player.posX / 100 + 6 - 88));
        viewY = Math.max(0, Math.min(480 - 220, player.posY / 100 - 110));
        // Clears every cell, then marks a cell seen when any of its tiles within 20 rows and 12
        // columns of the player passes canSeeAt.
        for (int i = 0; i < visible.length; i++)
            visible[i] = false;
        for (int ty = player.getTileY() - 20; ty <= player.getTileY() + 20; ty++)
            for (int tx = player.getTileX() - 12; tx <= player.getTileX() + 12; tx++)
                if (cellIndexOf(tx, ty) >= 0 && player.canSeeAt(tx, ty, true))
                    visible[cellIndexOf(tx, ty)] = true;
        // Every person, fallen ones too, gets updateVisibility(); only enemies with health left
        // count as standing.
        int standing = 0;
        player.updateVisibility();
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].updateVisibility();
            if (enemies[i].health > 0)
                standing++;
        }
        // This check runs after all moves, so an enemy felled this tick ends the game now.
        if (player.health <= 0 || standing == 0)
            state = OVER;
    }

    /**
     * An enemy that sees the player heads for its tile and counts reload down only while it keeps
     * seeing it. It shoots once its turn is done, reload is 0 and ammo is left: 5 damage, then 40
     * ticks before the next shot.
     */
    private void think(Person e) {
        int px = player.getTileX();
        int py = player.getTileY();
        if (e.canSeeAt(px, py, true)) {
            e.destX = px;
            e.destY = py;
            if (e.reload > 0)
                e.reload--;
            if (e.canShootAt(px, py)) {
                if (e.turnStep == 0 && e.reload == 0 && e.ammo > 0) {
                    shoot(e, player, 5);
                    e.reload = 40;
                }
            } else if (e.distanceSquaredTo(player) <= 2) {
                // beside it but out of its sector: turn to it (aimAt finds no facing for a target out of shot range)
                e.aimAt(px, py);
            } else {
                e.pathToward(px, py, 9);
            }
        } else if (e.moveX == 0 && e.moveY == 0) {
            // Standing still without sight of the player, within squared distance 3 of its
            // destination, it picks a free tile near a random point up to 15 tiles away on each
            // axis; pos 44050 gives destX 50 and destY 44.
            if (e.distanceSquaredToPoint(e.destX, e.destY) < 3) {
                int pos = pickPosition(e.getTileX() + randomInRange(-15, 15), e.getTileY() + randomInRange(-15, 15), false);
                e.destX = pos % 1000;
                e.destY = pos / 1000;
            }
            e.pathToward(e.destX, e.destY, 3);
            // no way there: choose another place next time
            if (e.moveX == 0 && e.moveY == 0) {
                e.destX = e.getTileX();
                e.destY = e.getTileY();
            }
        }
    }

    /**
     * The facing changes each time turnStep reaches an even value. From 4 it turns on the 2nd and
     * 4th ticks, two eighths in four ticks.
     */
    private void update(Person p) {
        // one eighth every two ticks; a negative turnStep turns clockwise
        if (p.turnStep < 0) {
            if (++p.turnStep % 2 == 0)
                p.turnFacing(false);
        } else if (p.turnStep > 0) {
            if (--p.turnStep % 2 == 0)
                p.turnFacing(true);
        }
        // a step starts once the turn is done
        if ((p.moveX != 0 || p.moveY != 0) && (p.turnStep == 0 || p.posX % 1200 != 0 || p.posY % 600 != 0)) {
            int tx = p.getTargetX();
            int ty = p.getTargetY();
            int d = People.directionOf(p.moveX, p.moveY);
            // Arrival is within one tick's move of the target, speed across and stepLimit down.
            // The old cells are cleared, the position snaps to the tile and that tile is occupied.
            if (Math.abs(tx * 1200 - p.posX) <= p.speed && Math.abs(ty * 600 - p.posY) <= p.stepLimit) {
                p.clearCells();
                p.setTilePosition(tx, ty);
                p.moveX = p.moveY = 0;
                p.moving = true;
                p.occupyCell();
                // Both feet come down with no lift; mid-step, the lift alternates 0 and 1 every
                // two ticks. (d + 4) & 7 is the facing behind, so d = 6 gives 2.
                p.onMove(d, (d + 4) & 7, 0);
            } else {
                p.posX += p.moveX * p.speed;
                p.posY += p.moveY * p.stepLimit;
                if (p.getTileX() != tx - p.moveX || p.getTileY() != ty - p.moveY)
                    p.moving = false;
                p.onMove(d, (d + 4) & 7, (ticks >> 1) & 1);
            }
        }
        p.lastX = targetX;
        p.lastY = targetY;
    }

    // FIRE: the nearest enemy that the player can shoot at is hit
    public void fire() {
        // Strict < keeps the earlier enemy when two are equally near. With no target the shot is
        // still spent and heard.
        Person target = null;
        for (int i = 0; i < enemies.length; i++) {
            Person e = enemies[i];
            if (e.health > 0 && player.canShootAt(e.getTileX(), e.getTileY())
                    && (target == null || player.distanceSquaredTo(e) < player.distanceSquaredTo(target)))
                target = e;
        }
        // From 100 health, three hits of 34 leave -2, so the third hit fells an enemy.
        if (player.ammo > 0)
            shoot(player, target, 34);
    }

    /**
     * Every shot spends ammo, counts in shots and plays slot 1, whether it hits or not.
     */
    private void shoot(Person from, Person to, int damage) {
        from.ammo--;
        from.shots++;
        sound.play(false, 1);
        // On a kill the shooter scores 10 and the fallen person's tiles are freed: clearCells() if
        // it is mid-step, otherwise its own grid tile. Its move is then zeroed.
        if (to != null && (to.health -= damage) <= 0) {
            from.score += 10;
            if (to.moveX != 0 || to.moveY != 0)
                to.clearCells();
            else
                grid[to.getTileX()][to.getTileY()] = 0;
            to.moveX = to.moveY = 0;
        }
    }

    /**
     * A tile blocks when it is a wall or lies inside any object's footprint.
     */
    public boolean blocks(int x, int y) {
        if (tiles[y][x] == -80)
            return true;
        for (int i = 0; i < otherCount; i++)
            if (overlapsOther(x, y, otherX[i], otherY[i], otherHalfW[i] * 2 - 1, otherHalfH[i] * 2 - 1))
                return true;
        return false;
    }

    // 0 when the line between the two tiles crosses no wall and no object (its ends aside)
    public int obstructionAt(int tx, int ty, int fromX, int fromY) {
        int dx = Math.abs(tx - fromX);
        int dy = Math.abs(ty - fromY);
        int sx = fromX < tx ? 1 : -1;
        int sy = fromY < ty ? 1 : -1;
        int err = dx - dy;
        int x = fromX;
        int y = fromY;
        while (true) {
            int e2 = 2 * err;
            if (e2 > -dy) {
                err -= dy;
                x += sx;
            }
            if (e2 < dx) {
                err += dx;
                y += sy;
            }
            if (x == tx && y == ty)
                return 0;
            if (blocks(x, y))
                return 1;
        }
    }

    /**
     * With w = 2*half-1, the test holds for |x - ox| up to half-1: half 3 gives w 5 and covers
     * ox-2 to ox+2.
     */
    public static boolean overlapsOther(int x, int y, int ox, int oy, int w, int h) {
        return Math.abs(x - ox) * 2 < w && Math.abs(y - oy) * 2 < h;
    }

    // a free tile at or near (x, y) as tileY*1000 + tileX, -1 if none; exact: (x, y) itself or none
    public int pickPosition(int x, int y, boolean exact) {
        for (int r = 0; r < (exact ? 1 : 80); r++)
            for (int j = y - r; j <= y + r; j++)
                for (int i = x - r; i <= x + r; i++)
                    if ((Math.abs(i - x) == r || Math.abs(j - y) == r) && i > 0 && j > 0 && i < 79 && j < 79
                            && grid[i][j] == 0)
                        return j * 1000 + i;
        return -1;
    }

    /**
     * Both ends are included: (-15, 15) draws nextInt(31), which gives -15 to 15.
     */
    public static int randomInRange(int a, int b) {
        return a + random.nextInt(b - a + 1);
    }

    /**
     * Each row has 20 cells of 4 tiles: (5, 9) gives 2*20 + 1 = 41, and (79, 79) gives 399, the
     * last index of visible.
     */
    public int cellIndexOf(int tx, int ty) {
        if (tx < 0 || ty < 0 || tx >= 80 || ty >= 80)
            return -1;
        return ty / 4 * 20 + tx / 4;
    }

    /**
     * newGame() writes 255 for blocked tiles and 0 for free ones.
     */
    public static void markCell(int x, int y, int v) {
        grid[x][y] = (short) v;
    }

    public static int dirDx(int d) {
        return DX[d];
    }

    public static int dirDy(int d) {
        return DY[d];
    }

    protected void paint(Graphics g) {
        BitmapFont.setGraphics(g);
        g.setColor(0x101010);
        g.fillRect(0, 0, 176, 220);
        if (state == SPLASH) {
            BitmapFont.drawText("STALKER 2", 88, 12, Graphics.HCENTER);
            g.setColor(0x807050);
            g.drawRect(6, 32, 163, 126);
            BitmapFont.setBox(10, 36, 156, 120);
            BitmapFont.drawWrapped("The Zone. You go in alone. Bandits hold it and see only what is in front of them, as you do. "
                    + "Arrows walk, FIRE shoots the nearest one you face. Walls and wrecks stop eyes and bullets.",
                    0, 0, true, true);
            BitmapFont.drawText("ANY KEY - PLAY", 88, 168, Graphics.HCENTER);
            BitmapFont.drawText(sound.volume == 0 ? "# - SOUND ON" : "# - SOUND OFF", 88, 182, Graphics.HCENTER);
            BitmapFont.drawText("RIGHT SOFT KEY - EXIT", 88, 196, Graphics.HCENTER);
            return;
        }
        // Only tiles on the 176-by-220 screen are drawn: up to 16 columns of 12 pixels and 38 rows
        // of 6.
        for (int ty = viewY / 6; ty <= viewY / 6 + 37 && ty < 80; ty++)
            for (int tx = viewX / 12; tx <= viewX / 12 + 15 && tx < 80; tx++) {
                int c = tiles[ty][tx] == -80 ? 0x8C8070 : tiles[ty][tx] == 1 ? 0x5A5A55 : tiles[ty][tx] == 2 ? 0x4A3C30 : 0x3E5228;
                // Unseen cells are drawn at half brightness: the shift halves each channel and the
                // mask drops the bit that slid in from the next channel, so 0x8C8070 becomes
                // 0x464038.
                g.setColor(visible[cellIndexOf(tx, ty)] ? c : c >> 1 & 0x7F7F7F);
                g.fillRect(tx * 12 - viewX, ty * 6 - viewY, 12, 6);
            }
        // Objects are drawn from their top-left tile (centre minus half plus 1) at full
        // brightness, seen or not.
        for (int i = 0; i < otherCount; i++) {
            int x = (otherX[i] - otherHalfW[i] + 1) * 12 - viewX;
            int y = (otherY[i] - otherHalfH[i] + 1) * 6 - viewY;
            g.setColor(0x6B4A2A);
            g.fillRect(x, y, (otherHalfW[i] * 2 - 1) * 12, (otherHalfH[i] * 2 - 1) * 6);
            g.setColor(0x2A1A0A);
            g.drawRect(x, y, (otherHalfW[i] * 2 - 1) * 12 - 1, (otherHalfH[i] * 2 - 1) * 6 - 1);
        }
        // The feet go at the tile's middle across and 5 of its 6 pixels down; the player is drawn
        // last, on top.
        for (int i = 0; i < enemies.length; i++)
            if (enemies[i].visible)
                enemies[i].draw(g, enemies[i].posX / 100 + 6 - viewX, enemies[i].posY / 100 + 5 - viewY);
        if (player.visible)
            player.draw(g, player.posX / 100 + 6 - viewX, player.posY / 100 + 5 - viewY);
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 13);
        BitmapFont.drawText("HP " + player.health + " AMMO " + player.ammo + " SCORE " + player.score, 2, 1, 0);
        // The banner checks the player's health first to tell which way the game ended.
        if (state == OVER) {
            g.fillRect(0, 96, 176, 28);
            BitmapFont.drawText(player.health <= 0 ? "YOU HAVE FALLEN" : "NO ENEMY STANDS", 88, 98, Graphics.HCENTER);
            BitmapFont.drawText("ANY KEY - TITLE", 88, 111, Graphics.HCENTER);
        }
    }
}
