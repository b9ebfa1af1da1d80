package ttf.doocs.clnt;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import static ttf.doocs.clnt.EqDataUnion.*;

/**
 * The data of a call: a DOOCS type code, a time stamp, an error code and the value, held in an
 * EqDataBlock, which is its wire form. Indexed setters grow the array on demand; a setter keeps
 * the type set before when that type holds such values, and otherwise takes its own type.
 */
public class EqData {
    private EqDataBlock blk;

    public EqData() {
        blk = new EqDataBlock();
    }

    public EqData(EqDataBlock block) {
        blk = block;
    }

    public void init() {
        blk = new EqDataBlock();
    }

    public EqDataBlock get_Block() {
        return blk;
    }

    public void copy_from(EqData data) {
        EqDataBlock b = new EqDataBlock();
        b.type = data.blk.type;
        b.tm = data.blk.tm;
        b.error = data.blk.error;
        b.data_u = data.blk.data_u.copy();
        blk = b;
    }

    public void copy_from(EqDataBlock block) {
        blk = block;
    }

    // ///////////////////////////////////////////////////////////////// type, error, time

    public int error() {
        return blk.error;
    }

    public void error(int code) {
        blk.error = code;
    }

    /**
     * sets the code and the text, which get_string() then returns
     */
    public void error(int code, String text) {
        blk.error = code;
        blk.type = 3;
        blk.data_u.d_char = text;
    }

    public int type() {
        return blk.type;
    }

    /**
     * changes the type only; data already held stays
     */
    public void set_type(int type) {
        blk.type = type;
    }

    /**
     * @return the time stamp in ms
     */
    public long get_time() {
        return blk.tm * 1000L;
    }

    /**
     * @return the time of element i in ms for a history array, else the time stamp
     */
    public long get_time(int i) {
        TDS t = get_tds(i);
        if (t != null && t.tm != null)
            return t.tm.value * 1000L;
        return get_time();
    }

    /**
     * @param sec time stamp in s
     */
    public void set_time(int sec) {
        blk.tm = sec;
    }

    // ///////////////////////////////////////////////////////////////// length

    /**
     * @return the number of elements: 1 for a scalar, 0 without data
     */
    public int length() {
        int arm = arm(blk.type);
        if (arm == NONE)
            return 0;
        if (arm == SPECT || arm >= A_INT)
            return array_length();
        return 1;
    }

    /**
     * @return the length of the array, 0 when the type has none
     */
    public int array_length() {
        if (arm(blk.type) == SPECT)
            return blk.data_u.d_spectrum == null ? 0 : blk.data_u.d_spectrum.d_spect_array.length;
        Object a = blk.data_u.array(blk.type);
        return a == null ? 0 : java.lang.reflect.Array.getLength(a);
    }

    public void allocate_array(int type, int len, int unused) {
        blk.type = type;
        blk.data_u.allocate(type, len);
    }

    /**
     * takes the type def unless the type set now holds the same kind of values
     */
    private void take(int def) {
        int arm = arm(blk.type), want = arm(def);
        boolean numbers = want >= A_INT && want <= A_DOUBLE && arm >= A_INT && arm <= A_DOUBLE;
        if (arm != want && !numbers)
            blk.type = def;
    }

    /**
     * the array of the type, long enough for element i
     */
    private Object grow(int i) {
        if (array_length() <= i)
            blk.data_u.allocate(blk.type, i + 1);
        return blk.data_u.array(blk.type);
    }

    // ///////////////////////////////////////////////////////////////// scalar setters

    public void set(int v) {
        take(1);
        blk.data_u.d_int = v;
    }

    public void set(float v) {
        take(2);
        blk.data_u.d_float = v;
    }

    public void set(double v) {
        take(6);
        blk.data_u.d_double = v;
    }

    public void set(String v) {
        take(3);
        blk.data_u.d_char = v;
    }

    public void set_text(String v) {
        blk.type = 7;
        blk.data_u.d_char = v;
    }

    public void set_bool(int v) {
        blk.type = 4;
        blk.data_u.d_int = v != 0 ? 1 : 0;
    }

    public void set(int i1, int i2, int i3, int i4) {
        set(new IIII(i1, i2, i3, i4));
    }

    public void set(IIII v) {
        blk.type = 14;
        blk.data_u.d_iiii = v;
    }

    /**
     * a time range (TTII, type 18), as a history request
     */
    public void set(time_t from, time_t to, int i1, int i2) {
        blk.type = 18;
        blk.data_u.d_int_array = new int[] { from.value, to.value, i1, i2 };
    }

    public void set(String comment, time_t tm, float start, float inc, int status,
            float[] a, int len) {
        float[] v = new float[len];
        System.arraycopy(a, 0, v, 0, len);
        set(new SPECTRUM(comment, tm, start, inc, status, v));
    }

    public void set(SPECTRUM sp) {
        blk.type = 19;
        blk.data_u.d_spectrum = sp;
    }

    // ///////////////////////////////////////////////////////////////// array setters

    public void set(int v, int i) {
        set((double) v, i, 105);
    }

    public void set(float v, int i) {
        set((double) v, i, 100);
    }

    public void set(double v, int i) {
        set(v, i, 110);
    }

    private void set(double v, int i, int def) {
        take(def);
        Object a = grow(i);
        if (a instanceof int[])
            ((int[]) a)[i] = (int) v;
        else if (a instanceof float[])
            ((float[]) a)[i] = (float) v;
        else
            ((double[]) a)[i] = v;
    }

    public void set(String v, int i) {
        if (arm(blk.type) == A_USTR) {
            set(0, 0f, 0f, new time_t(), v, i);
            return;
        }
        take(113);
        ((String[]) grow(i))[i] = v;
    }

    public void set(int i1, float f1, float f2, time_t tm, String s, int i) {
        take(103);
        ((USTR[]) grow(i))[i] = new USTR(i1, f1, f2, tm, s);
    }

    public void set(time_t tm, float v, u_char status, int i) {
        take(101);
        ((TDS[]) grow(i))[i] = new TDS(new time_t(tm.value), v, new u_char(status.value));
    }

    public void set(String name, float f, int v, int i) {
        take(111);
        ((NAME16FI[]) grow(i))[i] = new NAME16FI(name, f, v);
    }

    public void set(String name, int i1, int i2, int i) {
        take(112);
        ((NAME16II[]) grow(i))[i] = new NAME16II(name, i1, i2);
    }

    public void set(float f, int v, int i) {
        take(114);
        ((FI[]) grow(i))[i] = new FI(f, v);
    }

    public void set(int i1, int i2, int i) {
        take(116);
        ((II[]) grow(i))[i] = new II(i1, i2);
    }

    // ///////////////////////////////////////////////////////////////// getters

    /**
     * element i as a number; 0 where it has none
     */
    private double number(int i) {
        EqDataUnion u = blk.data_u;
        try {
            switch (arm(blk.type)) {
            case INT: return u.d_int;
            case FLOAT: return u.d_float;
            case DOUBLE: return u.d_double;
            case STRING: return Double.parseDouble(u.d_char.trim());
            case IIII_: {
                IIII v = u.d_iiii;
                return i == 0 ? v.i1_data : i == 1 ? v.i2_data : i == 2 ? v.i3_data : v.i4_data;
            }
            case SPECT: return u.d_spectrum.d_spect_array[i];
            case A_INT: return u.d_int_array[i];
            case A_FLOAT: return u.d_float_array[i];
            case A_DOUBLE: return u.d_double_array[i];
            case A_STRING: return Double.parseDouble(u.d_string_array[i].trim());
            case A_TDS: return u.d_tds_array[i].data;
            case A_USTR: return u.d_ustr_array[i].f1_data;
            case A_FI: return u.d_fi_array[i].f_data;
            case A_II: return u.d_ii_array[i].i1_data;
            case A_N16FI: return u.d_name16fi_array[i].f_data;
            case A_N16II: return u.d_name16ii_array[i].i1_data;
            default: return 0;
            }
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public int get_int() {
        return get_int(0);
    }

    public int get_int(int i) {
        return (int) Math.round(number(i));
    }

    public float get_float() {
        return (float) number(0);
    }

    public float get_float(int i) {
        return (float) number(i);
    }

    public double get_double() {
        return number(0);
    }

    public double get_double(int i) {
        return number(i);
    }

    /**
     * @return the whole value as text (array elements separated by a space), or the error text
     */
    public String get_string() {
        int arm = arm(blk.type);
        if (arm == STRING || arm == NONE)
            return blk.data_u.d_char == null ? "" : blk.data_u.d_char;
        int n = arm == IIII_ ? 4 : length();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++)
            sb.append(i > 0 ? " " : "").append(get_string(i));
        return sb.toString();
    }

    /**
     * @return element i as text
     */
    public String get_string(int i) {
        String s = text(i);
        if (s != null)
            return s;
        switch (arm(blk.type)) {
        case INT: case IIII_: case A_INT: case A_II: case A_N16II:
            return String.valueOf(get_int(i));
        case DOUBLE: case A_DOUBLE:
            return String.valueOf(get_double(i));
        default:
            return String.valueOf(get_float(i));
        }
    }

    /**
     * the text part of element i, or null where it has none
     */
    private String text(int i) {
        EqDataUnion u = blk.data_u;
        try {
            switch (arm(blk.type)) {
            case STRING: return u.d_char;
            case A_STRING: return u.d_string_array[i];
            case A_USTR: return u.d_ustr_array[i].str_data;
            case A_N16FI: return u.d_name16fi_array[i].name;
            case A_N16II: return u.d_name16ii_array[i].name;
            default: return null;
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String get_string_arg() {
        return get_string_arg(0);
    }

    /**
     * @return the string of element i: a string value, the name of a name list entry
     */
    public String get_string_arg(int i) {
        String s = text(i);
        return s != null ? s : get_string(i);
    }

    public float[] get_float_array() {
        int n = length();
        float[] a = new float[n];
        for (int i = 0; i < n; i++)
            a[i] = get_float(i);
        return a;
    }

    public IIII get_iiii() {
        if (blk.data_u.d_iiii == null)
            blk.data_u.d_iiii = new IIII();
        return blk.data_u.d_iiii;
    }

    public void get_ttii(time_t[] tm, int[] ii) {
        int[] a = blk.data_u.d_int_array;
        tm[0] = new time_t(a[0]);
        tm[1] = new time_t(a[1]);
        ii[0] = a[2];
        ii[1] = a[3];
    }

    public SPECTRUM get_spectrum() {
        return blk.data_u.d_spectrum;
    }

    /**
     * copies the spectrum into the caller's buffers: comment (as much as fits), len[1] the number
     * of values copied into data, startInc the start and increment, status and tm. An array gives
     * its values as a spectrum with start 0 and increment 1, other data a spectrum of no values.
     */
    public void get_spectrum(byte[] comment, int[] len, float[] startInc, int[] status,
            time_t[] tm, float[] data) {
        SPECTRUM sp = arm(blk.type) == SPECT ? blk.data_u.d_spectrum : new SPECTRUM("",
                new time_t(blk.tm), 0, 1, 0, arm(blk.type) >= A_INT ? get_float_array() : new float[0]);
        java.util.Arrays.fill(comment, (byte) 0);
        System.arraycopy(sp.comment, 0, comment, 0, Math.min(sp.comment.length, comment.length));
        len[1] = Math.min(sp.d_spect_array.length, data.length);
        System.arraycopy(sp.d_spect_array, 0, data, 0, len[1]);
        startInc[0] = sp.s_start;
        startInc[1] = sp.s_inc;
        status[0] = sp.status;
        tm[0] = new time_t(sp.tm.value);
    }

    public TDS get_tds() {
        return get_tds(0);
    }

    /**
     * @return element i of a history array, or null
     */
    public TDS get_tds(int i) {
        TDS[] a = arm(blk.type) == A_TDS ? blk.data_u.d_tds_array : null;
        return a != null && i >= 0 && i < a.length ? a[i] : null;
    }

    /**
     * @return element i of a USTR array, or null
     */
    public USTR get_ustr(int i) {
        USTR[] a = arm(blk.type) == A_USTR ? blk.data_u.d_ustr_array : null;
        return a != null && i >= 0 && i < a.length ? a[i] : null;
    }

    public FI get_fi(int i) {
        return blk.data_u.d_fi_array[i];
    }

    public II get_ii(int i) {
        return blk.data_u.d_ii_array[i];
    }

    public FIS get_fis() {
        return get_fis(0);
    }

    public FIS get_fis(int i) {
        FIS f = new FIS();
        f.f_data = get_float(i);
        f.i_data = blk.data_u.d_fi_array != null ? blk.data_u.d_fi_array[i].i_data : 0;
        return f;
    }

    public NAME16FI[] get_name16fi() {
        return blk.data_u.d_name16fi_array;
    }

    public NAME16II[] get_name16ii() {
        return blk.data_u.d_name16ii_array;
    }

    // ///////////////////////////////////////////////////////////////// text input

    /**
     * parses text into the type set before: a number, a string, or numbers separated by blanks or
     * commas for IIII and arrays
     * 
     * @return 0, or -1 when the text does not fit the type
     */
    public int set_from_string(String s) {
        int type = blk.type;
        try {
            switch (arm(type)) {
            case NONE:
            case STRING:
                set(s);
                return 0;
            case INT:
                set((int) Math.round(Double.parseDouble(s.trim())));
                return 0;
            case FLOAT:
                set(Float.parseFloat(s.trim()));
                return 0;
            case DOUBLE:
                set(Double.parseDouble(s.trim()));
                return 0;
            default:
            }
            String[] w = s.trim().split("[\\s,]+");
            if (arm(type) == IIII_) {
                set(Integer.parseInt(w[0]), Integer.parseInt(w[1]), Integer.parseInt(w[2]),
                        Integer.parseInt(w[3]));
            } else if (arm(type) == SPECT) {
                float[] v = new float[w.length];
                for (int i = 0; i < w.length; i++)
                    v[i] = Float.parseFloat(w[i]);
                SPECTRUM sp = get_spectrum();
                set(sp == null ? "" : new String(sp.comment), new time_t(blk.tm),
                        sp == null ? 0 : sp.s_start, sp == null ? 1 : sp.s_inc, 0, v, v.length);
            } else {
                blk.data_u.allocate(type, w.length);
                for (int i = 0; i < w.length; i++) {
                    if (arm(type) == A_STRING || arm(type) == A_USTR)
                        set(w[i], i);
                    else
                        set(Double.parseDouble(w[i]), i, type);
                }
            }
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * reads a local file: as text (type 7), or parsed into the type set before
     * 
     * @return 0, or -1 when the file cannot be read or parsed
     */
    public int set_from_file(String path) {
        String s;
        try {
            s = new String(Files.readAllBytes(Paths.get(path)));
        } catch (IOException e) {
            error(100, "file: " + e.getMessage());
            return -1;
        }
        blk.error = 0;
        blk.tm = (int) (new java.io.File(path).lastModified() / 1000);
        if (blk.type == 0) {
            set_text(s);
            return 0;
        }
        return set_from_string(s);
    }
}
