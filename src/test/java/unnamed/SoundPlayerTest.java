/*
 * Loads the music into slot 0 and the shot into slot 1 from the pack. Checks that the music
 * starts, play() refuses at volume 0, playing the shot leaves slot 0 not started, and release()
 * empties a slot.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundPlayerTest {

    @Test
    public void playsTheShippedSoundsAndRefusesAtVolumeZero() {
        Host.device();
        PackReader pack = new PackReader();
        SoundPlayer sound = new SoundPlayer(2);
        sound.soundData = pack.readEntry(2, "/data.pak", (byte) 47, World.class);
        sound.load(0, false);
        sound.soundData = pack.readEntry(3, "/data.pak", (byte) 47, World.class);
        sound.load(1, true);

        assertTrue(sound.play(true, 0));
        assertEquals(Player.STARTED, sound.players[0].getState());
        sound.setVolume(0);
        assertFalse(sound.play(true, 0));
        sound.setVolume(100);
        assertTrue(sound.play(false, 1));
        assertNotEquals(Player.STARTED, sound.players[0].getState());
        sound.release(0);
        sound.release(1);
        assertNull(sound.players[0]);
    }
}
