/*
 * Parses typed arguments by moving a cursor through a single string, so successive parse_ calls on
 * one instance read successive arguments. next reads one item, list reads a flat array with or
 * without brackets, and image reads nested rows while recording width and height for the getters.
 * The typed helpers then convert each item with the matching Java parser. The unsigned names are
 * backed by wider signed types: ushort by int, ulong by long and uchar by short.
 */
package ttf.doocs.clnt;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads typed TANGO arguments from text, one after the other: a scalar ("1.5", "true", a string,
 * quoted or not), an array ("[1,2,3]", or without brackets the rest of the text) or an image
 * ("[[1,2],[3,4]]", rows of equal width). Items are separated by commas or blanks. Text that does
 * not fit the type throws NumberFormatException.
 */
public class ArgParser {
    /**
     * Never null: null input becomes empty, so a scalar call then fails with a missing-argument
     * error while an array call returns an empty array.
     */
    private final String text;
    /**
     * Cursor shared by all parse calls; it only moves forward.
     */
    private int pos = 0;
    /**
     * Shape of the last image parsed; both are reset at the start of each image and stay zero
     * until an image is read.
     */
    private int width = 0;
    private int height = 0;

    public ArgParser(String text) {
        this.text = text == null ? "" : text;
    }

    private void skip() {
        while (pos < text.length() && (Character.isWhitespace(text.charAt(pos)) || text.charAt(pos) == ','))
            pos++;
    }

    /**
     * Separators are skipped first, so the cursor moves even when the answer is false.
     */
    private boolean at(char c) {
        skip();
        return pos < text.length() && text.charAt(pos) == c;
    }

    /**
     * the next item: a quoted string, or the text up to a separator (a string item may hold blanks)
     */
    private String next(boolean string) {
        skip();
        // At the end of the text a scalar request fails instead of returning an empty string.
        if (pos >= text.length())
            throw new NumberFormatException("missing argument in \"" + text + "\"");
        char q = text.charAt(pos);
        // Single or double quotes both work but must match, and the content is taken verbatim with
        // no escapes; for example, 'a b', x yields a b and then x.
        if (q == '"' || q == '\'') {
            int end = text.indexOf(q, pos + 1);
            if (end < 0)
                throw new NumberFormatException("unterminated string in \"" + text + "\"");
            String s = text.substring(pos + 1, end);
            pos = end + 1;
            return s;
        }
        int start = pos;
        // An unquoted item stops at a comma or ], and for non-string items also at whitespace; a
        // string item runs across blanks, so hello world ,x gives hello world once trim removes
        // the trailing blank.
        while (pos < text.length() && ",]".indexOf(text.charAt(pos)) < 0
                && (string || !Character.isWhitespace(text.charAt(pos))))
            pos++;
        return text.substring(start, pos).trim();
    }

    private List<String> list(boolean string) {
        List<String> items = new ArrayList<String>();
        // With [ the list must end in ]; without it, the list runs to the first ] or to the end of
        // the text.
        boolean bracket = at('[');
        if (bracket)
            pos++;
        // at skips commas, so repeated or trailing commas add no empty items: [1,,2,] gives 1 and
        // 2.
        while (!at(']') && pos < text.length())
            items.add(next(string));
        if (bracket) {
            if (!at(']'))
                throw new NumberFormatException("missing ] in \"" + text + "\"");
            pos++;
        }
        return items;
    }

    private List<String> image(boolean string) {
        // The loop below only continues while a [ follows, so every row needs its own brackets,
        // and [] gives an empty image of width 0 and height 0.
        if (!at('['))
            throw new NumberFormatException("an image starts with [[ in \"" + text + "\"");
        pos++;
        List<String> items = new ArrayList<String>();
        width = 0;
        height = 0;
        while (at('[')) {
            List<String> row = list(string);
            // The first row fixes the width: [[1,2],[3,4]] gives width 2, height 2 and the items
            // 1,2,3,4 in row order, while [[1,2],[3,4,5]] fails at the second row.
            if (height > 0 && row.size() != width)
                throw new NumberFormatException("rows of unequal width in \"" + text + "\"");
            width = row.size();
            height++;
            items.addAll(row);
        }
        if (!at(']'))
            throw new NumberFormatException("missing ] in \"" + text + "\"");
        pos++;
        return items;
    }

    public int get_image_width() {
        return width;
    }

    public int get_image_height() {
        return height;
    }

    private static boolean bool(String s) {
        // Accepts true and false in any case, plus 1 and 0; anything else, such as yes, throws.
        if (s.equalsIgnoreCase("true") || s.equals("1"))
            return true;
        if (s.equalsIgnoreCase("false") || s.equals("0"))
            return false;
        throw new NumberFormatException("not a boolean: " + s);
    }

    private static boolean[] bools(List<String> l) {
        boolean[] a = new boolean[l.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = bool(l.get(i));
        return a;
    }

    private static short[] shorts(List<String> l) {
        short[] a = new short[l.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = Short.parseShort(l.get(i));
        return a;
    }

    private static int[] ints(List<String> l) {
        int[] a = new int[l.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = Integer.parseInt(l.get(i));
        return a;
    }

    private static long[] longs(List<String> l) {
        long[] a = new long[l.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = Long.parseLong(l.get(i));
        return a;
    }

    private static float[] floats(List<String> l) {
        float[] a = new float[l.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = Float.parseFloat(l.get(i));
        return a;
    }

    private static double[] doubles(List<String> l) {
        double[] a = new double[l.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = Double.parseDouble(l.get(i));
        return a;
    }

    public boolean parse_boolean() { return bool(next(false)); }
    public boolean[] parse_boolean_array() { return bools(list(false)); }
    public boolean[] parse_boolean_image() { return bools(image(false)); }

    public short parse_short() { return Short.parseShort(next(false)); }
    public short[] parse_short_array() { return shorts(list(false)); }
    public short[] parse_short_image() { return shorts(image(false)); }

    /**
     * The long variants parse to Java int, so values outside the int range throw.
     */
    public int parse_long() { return Integer.parseInt(next(false)); }
    public int[] parse_long_array() { return ints(list(false)); }
    public int[] parse_long_image() { return ints(image(false)); }

    public float parse_float() { return Float.parseFloat(next(false)); }
    public float[] parse_float_array() { return floats(list(false)); }
    public float[] parse_float_image() { return floats(image(false)); }

    public double parse_double() { return Double.parseDouble(next(false)); }
    public double[] parse_double_array() { return doubles(list(false)); }
    public double[] parse_double_image() { return doubles(image(false)); }

    /**
     * ushort values go through Integer.parseInt, so the accepted range is that of int.
     */
    public int parse_ushort() { return Integer.parseInt(next(false)); }
    public int[] parse_ushort_array() { return ints(list(false)); }
    public int[] parse_ushort_image() { return ints(image(false)); }

    public long parse_ulong() { return Long.parseLong(next(false)); }
    public long[] parse_ulong_array() { return longs(list(false)); }
    public long[] parse_ulong_image() { return longs(image(false)); }

    public short parse_uchar() { return Short.parseShort(next(false)); }
    public short[] parse_uchar_array() { return shorts(list(false)); }
    public short[] parse_uchar_image() { return shorts(image(false)); }

    public String parse_string() { return next(true); }
    public String[] parse_string_array() { return list(true).toArray(new String[0]); }
    public String[] parse_string_image() { return image(true).toArray(new String[0]); }

    public byte[] parse_char_array() {
        // Each item is parsed as a short and narrowed to its low eight bits: 200 becomes -56 and
        // 300 becomes 44.
        short[] s = shorts(list(false));
        byte[] a = new byte[s.length];
        for (int i = 0; i < a.length; i++)
            a[i] = (byte) s[i];
        return a;
    }
}
