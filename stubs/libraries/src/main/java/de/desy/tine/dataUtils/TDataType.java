/*
 * Stand-in for the TINE client library (de.desy.tine), which no registry serves: only the members
 * that ttf.doocs.clnt calls, acting on the in-memory device table of TineStandIn.
 */
package de.desy.tine.dataUtils;

import java.lang.reflect.Array;

import de.desy.tine.types.SPECTRUM;
import de.desy.tine.types.TCompoundDataObject;

/**
 * Stand-in: a TINE data object, a format code and an array of values. Formats: 0x00 double,
 * 0x01 short, 0x02 byte, 0x03 int, 0x04 text, 0x05 float, 0xfe any (the server decides), 0xff none.
 */
public class TDataType {
    short format;
    int arrayLength;
    int completionLength;
    /** the values: an array of the format's Java type */
    Object data;

    public TDataType() {
        format = 0xff;
    }

    public TDataType(int len, short format) {
        this.format = format;
        arrayLength = len;
    }

    private TDataType(Object array, int format) {
        this.format = (short) format;
        data = array;
        arrayLength = completionLength = Array.getLength(array);
    }

    public TDataType(double[] a) { this(a, 0x00); }
    public TDataType(short[] a) { this(a, 0x01); }
    public TDataType(byte[] a) { this(a, 0x02); }
    public TDataType(int[] a) { this(a, 0x03); }
    public TDataType(char[] a) { this(a, 0x04); }
    public TDataType(float[] a) { this(a, 0x05); }
    /** Stand-in: structures are not held by the device table; a link refuses them. */
    public TDataType(TCompoundDataObject[] a) { this(a, 0x100); }
    public TDataType(SPECTRUM s) { this(new SPECTRUM[] { s }, 0x100); }

    public short getFormat() {
        return format;
    }

    public int getArrayLength() {
        return arrayLength;
    }

    public int getCompletionLength() {
        return completionLength;
    }

    public String toString() {
        return "TDataType format " + format + " length " + completionLength;
    }

    /**
     * copies the values received into the caller's array, as many as fit
     * 
     * @return the number of values copied
     */
    public int getData(Object dst) {
        if (data == null || !dst.getClass().isArray()
                || dst.getClass().getComponentType() != data.getClass().getComponentType())
            return 0;
        int n = Math.min(Array.getLength(dst), completionLength);
        System.arraycopy(data, 0, dst, 0, n);
        return n;
    }

    /** Stand-in: the values as numbers, or null for text and structures */
    public double[] numbers() {
        if (data == null || format == 0x04 || format > 0x05)
            return null;
        double[] v = new double[completionLength];
        for (int i = 0; i < v.length; i++)
            v[i] = ((Number) Array.get(data, i)).doubleValue();
        return v;
    }

    /** Stand-in: the text of a text object */
    public String text() {
        return data instanceof char[] ? new String((char[]) data).trim() : null;
    }

    /**
     * Stand-in: fills this object as a link's output: numbers in its format (or double/any as given),
     * cut to its array length
     */
    public void fill(short fmt, double[] values, String text) {
        if (format == 0xfe)
            format = fmt;
        if (format == 0x04 || text != null) {
            format = 0x04;
            data = (text == null ? "" : text).toCharArray();
            completionLength = ((char[]) data).length;
            return;
        }
        Class<?> c = format == 0x00 ? double.class : format == 0x01 ? short.class
                : format == 0x02 ? byte.class : format == 0x03 ? int.class : float.class;
        completionLength = Math.min(values.length, arrayLength);
        data = Array.newInstance(c, completionLength);
        for (int i = 0; i < completionLength; i++) {
            double v = values[i];
            if (c == double.class) Array.setDouble(data, i, v);
            else if (c == float.class) Array.setFloat(data, i, (float) v);
            else if (c == int.class) Array.setInt(data, i, (int) Math.round(v));
            else if (c == short.class) Array.setShort(data, i, (short) Math.round(v));
            else Array.setByte(data, i, (byte) Math.round(v));
        }
    }
}
