/*
 * Holds the value of one DOOCS data block, with one field per arm, and maps each DOOCS type code
 * to the arm that carries it. Every other method goes through the switch in arm(). array() and
 * allocate() use it to pick the array field of a type, and xdrEncode and xdrDecode use it to write
 * or read only that arm. The encoder and decoder must therefore be given the same type code. Array
 * arms go on the wire as a count followed by the elements, while scalars and the IIII and SPECTRUM
 * structures go bare. Fields not chosen by the current type keep whatever they last held.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The data of an EqDataBlock. The DOOCS type code of the block chooses the arm (see arm()); only
 * that arm is sent.
 */
public class EqDataUnion implements Cloneable {
    /**
     * The arms are internal numbers, not type codes. Array arms are numbered from A_INT upward, so
     * arm >= A_INT means an array, and A_INT to A_DOUBLE are the numeric arrays. EqData relies on
     * this order, so a new arm must keep it.
     */
    static final int NONE = 0, INT = 1, FLOAT = 2, DOUBLE = 3, STRING = 4, IIII_ = 5, SPECT = 6,
            A_INT = 7, A_FLOAT = 8, A_DOUBLE = 9, A_STRING = 10, A_TDS = 11, A_USTR = 12,
            A_FI = 13, A_II = 14, A_N16FI = 15, A_N16II = 16;

    public int d_int;
    public float d_float;
    public double d_double;
    public String d_char;
    public IIII d_iiii;
    public SPECTRUM d_spectrum;
    /** int, short, byte and bool arrays; TTII (type 18) as start, stop, i1, i2 */
    public int[] d_int_array;
    public float[] d_float_array;
    public double[] d_double_array;
    public String[] d_string_array;
    public TDS[] d_tds_array;
    public USTR[] d_ustr_array;
    public FI[] d_fi_array;
    public II[] d_ii_array;
    public NAME16FI[] d_name16fi_array;
    public NAME16II[] d_name16ii_array;

    /**
     * the arm that holds the data of a DOOCS type
     */
    static int arm(int type) {
        // Several type codes share an arm: 1, 4 and 8 all travel as a single int, and 18 travels
        // as an int array of four. A code not listed gives NONE, so its data is neither sent nor
        // read.
        switch (type) {
        case 1: case 4: case 8:
            return INT;
        case 2:
            return FLOAT;
        case 6:
            return DOUBLE;
        case 3: case 5: case 7: case 20:
            return STRING;
        case 14:
            return IIII_;
        case 19:
            return SPECT;
        case 18: case 105: case 106: case 115: case 119:
            return A_INT;
        case 100: case 109:
            return A_FLOAT;
        case 110:
            return A_DOUBLE;
        case 113: case 117: case 118:
            return A_STRING;
        case 12: case 101: case 107:
            return A_TDS;
        case 16: case 103:
            return A_USTR;
        case 114:
            return A_FI;
        case 116:
            return A_II;
        case 111:
            return A_N16FI;
        case 112:
            return A_N16II;
        default:
            return NONE;
        }
    }

    /**
     * the array of an array arm, or null
     */
    Object array(int type) {
        switch (arm(type)) {
        case A_INT: return d_int_array;
        case A_FLOAT: return d_float_array;
        case A_DOUBLE: return d_double_array;
        case A_STRING: return d_string_array;
        case A_TDS: return d_tds_array;
        case A_USTR: return d_ustr_array;
        case A_FI: return d_fi_array;
        case A_II: return d_ii_array;
        case A_N16FI: return d_name16fi_array;
        case A_N16II: return d_name16ii_array;
        default: return null;
        }
    }

    /**
     * a copy whose arrays are new, so the copy and this do not share their length
     */
    EqDataUnion copy() {
        // clone() copies every field, so the arrays would still be shared; each one is cloned
        // again below. An array clone is shallow, so the elements of the structure arrays are the
        // same objects in the copy and in this.
        try {
            EqDataUnion u = (EqDataUnion) clone();
            if (d_int_array != null) u.d_int_array = d_int_array.clone();
            if (d_float_array != null) u.d_float_array = d_float_array.clone();
            if (d_double_array != null) u.d_double_array = d_double_array.clone();
            if (d_string_array != null) u.d_string_array = d_string_array.clone();
            if (d_tds_array != null) u.d_tds_array = d_tds_array.clone();
            if (d_ustr_array != null) u.d_ustr_array = d_ustr_array.clone();
            if (d_fi_array != null) u.d_fi_array = d_fi_array.clone();
            if (d_ii_array != null) u.d_ii_array = d_ii_array.clone();
            if (d_name16fi_array != null) u.d_name16fi_array = d_name16fi_array.clone();
            if (d_name16ii_array != null) u.d_name16ii_array = d_name16ii_array.clone();
            return u;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new IllegalStateException(e);
        }
    }

    public void xdrEncode(XdrEncodingStream xdr, int type)
           throws OncRpcException, IOException {
        switch (arm(type)) {
        case INT: xdr.xdrEncodeInt(d_int); break;
        case FLOAT: xdr.xdrEncodeFloat(d_float); break;
        case DOUBLE: xdr.xdrEncodeDouble(d_double); break;
        // A null string or structure is sent as an empty or zero one, so the stream always holds
        // the field that the type announces.
        case STRING: xdr.xdrEncodeString(d_char == null ? "" : d_char); break;
        case IIII_: (d_iiii == null ? new IIII() : d_iiii).xdrEncode(xdr); break;
        case SPECT: (d_spectrum == null ? new SPECTRUM() : d_spectrum).xdrEncode(xdr); break;
        case A_INT: xdr.xdrEncodeIntVector(d_int_array == null ? new int[0] : d_int_array); break;
        case A_FLOAT:
            xdr.xdrEncodeFloatVector(d_float_array == null ? new float[0] : d_float_array);
            break;
        case A_DOUBLE:
            xdr.xdrEncodeDoubleVector(d_double_array == null ? new double[0] : d_double_array);
            break;
        case A_STRING: {
            String[] a = d_string_array == null ? new String[0] : d_string_array;
            // Strings go as a count followed by each string, with a null element sent as an empty
            // string; for example, {"a", null} sends 2, "a", "".
            xdr.xdrEncodeInt(a.length);
            for (String s : a)
                xdr.xdrEncodeString(s == null ? "" : s);
            break;
        }
        case NONE: break;
        // Only the structure arms A_TDS to A_N16II reach this branch, since every other arm is
        // handled above, and their arrays all fit the cast to Object[].
        default: {
            // arrays of structures; an element never set goes as a zero element
            Object[] a = (Object[]) array(type);
            int n = a == null ? 0 : a.length;
            xdr.xdrEncodeInt(n);
            for (int i = 0; i < n; i++)
                (a[i] != null ? (XdrAble) a[i] : element(type)).xdrEncode(xdr);
        }
        }
    }

    public void xdrDecode(XdrDecodingStream xdr, int type)
           throws OncRpcException, IOException {
        switch (arm(type)) {
        case INT: d_int = xdr.xdrDecodeInt(); break;
        case FLOAT: d_float = xdr.xdrDecodeFloat(); break;
        case DOUBLE: d_double = xdr.xdrDecodeDouble(); break;
        case STRING: d_char = xdr.xdrDecodeString(); break;
        case IIII_: d_iiii = new IIII(xdr); break;
        case SPECT: d_spectrum = new SPECTRUM(xdr); break;
        case A_INT: d_int_array = xdr.xdrDecodeIntVector(); break;
        case A_FLOAT: d_float_array = xdr.xdrDecodeFloatVector(); break;
        case A_DOUBLE: d_double_array = xdr.xdrDecodeDoubleVector(); break;
        case A_STRING: {
            // The count read from the stream sizes the array directly; a count of 0 gives an empty
            // array, not null.
            d_string_array = new String[xdr.xdrDecodeInt()];
            for (int i = 0; i < d_string_array.length; i++)
                d_string_array[i] = xdr.xdrDecodeString();
            break;
        }
        case NONE: break;
        default: {
            int n = xdr.xdrDecodeInt();
            // allocate installs a fresh array of n elements in the arm's field. Any old elements
            // it copies over are all replaced by the loop, since it fills every index below n.
            allocate(type, n);
            Object[] a = (Object[]) array(type);
            for (int i = 0; i < n; i++) {
                XdrAble e = element(type);
                e.xdrDecode(xdr);
                a[i] = e;
            }
        }
        }
    }

    /**
     * a new zero element of a structure array arm
     */
    static XdrAble element(int type) {
        switch (arm(type)) {
        case A_TDS: return new TDS(new time_t(), 0, new u_char());
        case A_USTR: return new USTR(0, 0, 0, new time_t(), "");
        case A_FI: return new FI();
        case A_II: return new II();
        case A_N16FI: return new NAME16FI();
        // Reached by A_N16II, the only structure arm not listed. Other arms would also land here,
        // so callers pass structure types only.
        default: return new NAME16II();
        }
    }

    /**
     * gives the arm of the type an array of len elements; a longer array keeps its elements
     */
    void allocate(int type, int len) {
        // The old length is read before the field is replaced. For example, an old array of 3 with
        // len 5 keeps elements 0 to 2 and leaves 3 and 4 zero or null; with len 2 it keeps
        // elements 0 and 1 and drops the third.
        Object old = array(type);
        int n = old == null ? 0 : java.lang.reflect.Array.getLength(old);
        Object a;
        switch (arm(type)) {
        case A_INT: a = d_int_array = new int[len]; break;
        case A_FLOAT: a = d_float_array = new float[len]; break;
        case A_DOUBLE: a = d_double_array = new double[len]; break;
        case A_STRING: a = d_string_array = new String[len]; break;
        case A_TDS: a = d_tds_array = new TDS[len]; break;
        case A_USTR: a = d_ustr_array = new USTR[len]; break;
        case A_FI: a = d_fi_array = new FI[len]; break;
        case A_II: a = d_ii_array = new II[len]; break;
        case A_N16FI: a = d_name16fi_array = new NAME16FI[len]; break;
        case A_N16II: a = d_name16ii_array = new NAME16II[len]; break;
        // A type without an array arm leaves every field as it was.
        default: return;
        }
        if (old != null)
            System.arraycopy(old, 0, a, 0, Math.min(n, len));
    }
}
