package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Line counts of the bitmap fonts: wrapped with the font asked for, at least one glyph a line. */
public class BitmapFontTest {

    @Test(timeout = 5000)
    public void countsWrappedLinesWithTheGivenFontAndAtLeastOneGlyphALine() {
        // one glyph, 'a': 2 px wide in font 0, 10 px in font 1
        BitmapFont.loadFont("a\r\n3\r".getBytes(), new short[] {0, 0, 2, 8}, new byte[2], null, 0);
        BitmapFont.loadFont("a\r\n3\r".getBytes(), new short[] {0, 0, 10, 8}, new byte[2], null, 1);
        BitmapFont.setArea(0, 0, 25, 100);
        assertEquals(2, BitmapFont.countLinesWithFont(1, "aaa"));
        // narrower than a glyph, as the area before it is set
        assertEquals(3, BitmapFont.countWrappedLines(1, "aaa", 0));
    }
}
