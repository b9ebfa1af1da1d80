/*
 * Checks that ArgParser turns text into scalars, arrays and images, that one parser reads several
 * arguments in sequence, and that text of the wrong shape raises NumberFormatException.
 */
package ttf.doocs.clnt;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The text forms that AttributeData and CommandData hand to ArgParser.
 */
public class ArgParserTest {
    @Test
    public void scalarsArraysAndImages() {
        assertEquals(2.5, new ArgParser(" 2.5 ").parse_double(), 0);
        assertTrue(new ArgParser("true").parse_boolean());
        assertEquals("a b", new ArgParser("a b").parse_string());
        assertArrayEquals(new int[] { 1, 2, 3 }, new ArgParser("[1, 2,3]").parse_long_array());
        assertArrayEquals(new float[] { 1, 2 }, new ArgParser("1 2").parse_float_array(), 0);

        ArgParser image = new ArgParser("[[1,2,3],[4,5,6]]");
        // An image comes back flattened row by row; the parser then reports width 3 as the row
        // length and height 2 as the row count.
        assertArrayEquals(new short[] { 1, 2, 3, 4, 5, 6 }, image.parse_short_image());
        assertEquals(3, image.get_image_width());
        assertEquals(2, image.get_image_height());
    }

    @Test
    public void argumentsAreReadOneAfterTheOther() {
        // The first call takes only the first bracketed list; quoting keeps "x, y" as one element
        // despite its comma.
        ArgParser p = new ArgParser("[1.5, 2.5] [\"x, y\", z]");
        assertArrayEquals(new double[] { 1.5, 2.5 }, p.parse_double_array(), 0);
        assertArrayEquals(new String[] { "x, y", "z" }, p.parse_string_array());
    }

    @Test
    public void textThatDoesNotFitThrows() {
        // Each case must throw: an unknown boolean word, an unclosed bracket, rows of unequal
        // length and empty text.
        for (Runnable r : new Runnable[] { () -> new ArgParser("maybe").parse_boolean(),
                () -> new ArgParser("[1,2").parse_long_array(),
                () -> new ArgParser("[[1,2],[3]]").parse_long_image(),
                () -> new ArgParser("").parse_float() }) {
            try {
                r.run();
                fail();
            } catch (NumberFormatException e) {
            }
        }
    }
}
