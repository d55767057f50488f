/*
 * Reads the shipped pack with key 47: four items in order, an 80-by-80 map that starts with a
 * wall, the objects, MIDI music and a WAV shot. After reopening, skipItems and skipTo reach the
 * same bytes as reading in order; readEntry fetches one item, and with key 0 it returns different
 * bytes.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class PackReaderTest {

    @Test
    public void readsItemsSkipsAndSingleEntriesWithTheKey() {
        PackReader pack = new PackReader();
        pack.open("/data.pak", (byte) 47, World.class);
        assertEquals(4, pack.itemSizes.length);
        byte[] map = pack.readItem();
        assertEquals(6400, map.length);
        assertEquals(-80, map[0]);
        byte[] objects = pack.readItem();
        byte[] music = pack.readItem();
        assertEquals("MThd", new String(music, 0, 4));
        byte[] shot = pack.readItem();
        assertEquals("RIFF", new String(shot, 0, 4));
        pack.close();

        pack.open("/data.pak", (byte) 47, World.class);
        pack.skipItems(1);
        assertArrayEquals(objects, pack.readItem());
        pack.skipTo(3);
        assertArrayEquals(shot, pack.readItem());
        pack.close();

        assertArrayEquals(music, pack.readEntry(2, "/data.pak", (byte) 47, World.class));
        assertFalse(Arrays.equals(music, pack.readEntry(2, "/data.pak", (byte) 0, World.class)));
    }
}
