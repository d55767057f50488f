/*
 * Starts the whole MIDlet in headless MicroEmulator and checks three things: World becomes the
 * current 176-by-220 screen, its loop keeps ticking on the splash with the music started, and
 * quit() ends the MIDlet with both sound slots released.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import Container.Stalker_2;

public class GameTest {

    @Test
    public void theMidletShowsWorldRunsItsLoopAndQuits() throws Exception {
        Headless.main(new String[] { "--usesystemclassloader", "Container.Stalker_2" });
        Stalker_2 midlet = (Stalker_2) MIDletBridge.getCurrentMIDlet();
        World world = midlet.world;
        // MicroEmulator shows a Displayable through its event queue, after setCurrent returns
        for (int i = 0; i < 50 && midlet.display.getCurrent() == null; i++)
            Thread.sleep(100);
        assertSame(world, midlet.display.getCurrent());
        assertEquals(176, world.getWidth());
        assertEquals(220, world.getHeight());
        int ticks = world.ticks;
        Thread.sleep(500);
        assertTrue(world.ticks > ticks);
        assertEquals(World.SPLASH, world.state);
        assertEquals(Player.STARTED, world.sound.players[0].getState());

        midlet.quit();
        // The MIDlet goes away on the loop's thread, so the test polls for up to five seconds.
        for (int i = 0; i < 50 && MIDletBridge.getCurrentMIDlet() == midlet; i++)
            Thread.sleep(100);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertNull(world.sound.players[0]);
        assertNull(world.sound.players[1]);
    }
}
