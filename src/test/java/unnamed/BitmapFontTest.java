/*
 * Checks BitmapFont against the shipped font: letter widths add up, text wraps inside a box,
 * drawing lights pixels only where it should, an escaped line break splits a line, and single
 * bytes map to Windows-1251 letters. Host.device() runs before any Image is made.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BitmapFontTest {

    /**
     * Counts the pixels in the region whose colour, alpha aside, is not black; on a black image
     * these are the drawn ones.
     */
    private static int lit(Image image, int x, int y, int w, int h) {
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, x, y, w, h);
        int n = 0;
        for (int i = 0; i < rgb.length; i++)
            if ((rgb[i] & 0xFFFFFF) != 0)
                n++;
        return n;
    }

    private static int[] pixels(Image image) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    @Test
    public void measuresWrapsAndDrawsTheShippedFont() throws Exception {
        Host.device();
        BitmapFont.loadFont("/font.dat", Image.createImage("/font.png"), 0, World.class);
        BitmapFont.setCurrentFont(0);
        BitmapFont.setSpacing(1);
        BitmapFont.setLineGap(1);
        assertEquals(11, BitmapFont.cellHeight[0]);
        assertEquals(BitmapFont.measureWidth("H") + BitmapFont.measureWidth("P"), BitmapFont.measureWidth("HP"));
        assertTrue(BitmapFont.measureWidth("W") > BitmapFont.measureWidth("i"));

        // The box is exactly as wide as "one two", so "three" wraps. With the backslash-n break,
        // "three four" does not fit either, giving one two / three / four.
        BitmapFont.setBox(0, 0, BitmapFont.measureWidth("one two"), 36);
        assertEquals(2, BitmapFont.lineCount("one two three"));
        assertEquals(3, BitmapFont.lineCount("one two\\nthree four"));

        // On a black image, "A" stays within its 8-by-11 corner; the second wrapped line lands in
        // rows 12 to 23, and nothing is drawn from row 24 on or right of the box.
        Image image = Image.createImage(80, 40);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 80, 40);
        BitmapFont.setGraphics(g);
        BitmapFont.drawText("A", 0, 0, 0);
        assertTrue(lit(image, 0, 0, 8, 11) > 5);
        assertEquals(0, lit(image, 8, 0, 72, 40));
        BitmapFont.drawWrapped("one two three", 0, 0, true, true);
        assertTrue(lit(image, 0, 12, 40, 12) > 5);
        assertEquals(0, lit(image, 0, 24, 80, 16));
        assertEquals(0, lit(image, BitmapFont.boxWidth, 0, 80 - BitmapFont.boxWidth, 40));

        // words split with a hyphen: the escaped newline still breaks the line, drawn as two lines and no hyphen
        Image broken = Image.createImage(80, 40);
        BitmapFont.setGraphics(broken.getGraphics());
        BitmapFont.drawWrapped("one\\ntwo", 0, 0, true, false);
        Image lines = Image.createImage(80, 40);
        BitmapFont.setGraphics(lines.getGraphics());
        BitmapFont.drawText("one", 0, 0, 0);
        BitmapFont.drawText("two", 0, BitmapFont.getLineHeight(), 0);
        assertArrayEquals(pixels(lines), pixels(broken));
    }

    @Test
    public void mapsWindows1251Letters() throws Exception {
        // ASCII passes through unchanged; 0xC0 to 0xFF run from А to я, with Ё, ё and № at 0xA8,
        // 0xB8 and 0xB9. Loaded into slot 1, the font holds 161 characters, with Ж past index 95.
        assertEquals('A', BitmapFont.toChar((byte) 'A'));
        assertEquals('\u0410', BitmapFont.toChar((byte) 0xC0));
        assertEquals('\u044F', BitmapFont.toChar((byte) 0xFF));
        assertEquals('\u0401', BitmapFont.toChar((byte) 0xA8));
        assertEquals('\u0451', BitmapFont.toChar((byte) 0xB8));
        assertEquals('\u2116', BitmapFont.toChar((byte) 0xB9));
        Host.device();
        BitmapFont.loadFont("/font.dat", Image.createImage("/font.png"), 1, World.class);
        assertEquals(161, BitmapFont.charCount[1]);
        assertTrue(BitmapFont.charSets[1].indexOf('\u0416') > 95);
    }
}
