/*
 * Holds one spectrum and moves it to and from XDR in this order: a counted byte comment, a time_t,
 * two floats, an int status and a counted float array. Defaults are an empty comment, a zero time
 * and an empty array, so a fresh object encodes as is.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * A spectrum: comment, time, start and increment of the x axis, status and the values (DOOCS type 19).
 */
public class SPECTRUM implements XdrAble {
    public byte[] comment = new byte[0];
    public time_t tm = new time_t();
    public float s_start;
    public float s_inc;
    public int status;
    public float[] d_spect_array = new float[0];

    public SPECTRUM() {
    }

    /**
     * The comment is turned into bytes with the platform default charset; tm and values are kept
     * as the given references.
     */
    public SPECTRUM(String comment, time_t tm, float start, float inc, int status, float[] values) {
        this.comment = comment.getBytes();
        this.tm = tm;
        s_start = start;
        s_inc = inc;
        this.status = status;
        d_spect_array = values;
    }

    public SPECTRUM(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    public void xdrEncode(XdrEncodingStream xdr)
           throws OncRpcException, IOException {
        // Example: the comment "ab" with three values takes 4+4 bytes for the comment (length
        // word, bytes padded to four), 4 for the time, 12 for start, increment and status, and
        // 4+12 for the array, 40 bytes in all.
        xdr.xdrEncodeDynamicOpaque(comment);
        tm.xdrEncode(xdr);
        xdr.xdrEncodeFloat(s_start);
        xdr.xdrEncodeFloat(s_inc);
        xdr.xdrEncodeInt(status);
        xdr.xdrEncodeFloatVector(d_spect_array);
    }

    public void xdrDecode(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        comment = xdr.xdrDecodeDynamicOpaque();
        tm = new time_t(xdr);
        s_start = xdr.xdrDecodeFloat();
        s_inc = xdr.xdrDecodeFloat();
        status = xdr.xdrDecodeInt();
        d_spect_array = xdr.xdrDecodeFloatVector();
    }
}
