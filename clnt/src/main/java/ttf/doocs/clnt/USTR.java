/*
 * Holds an int, two floats, a time and a string and moves them to and from XDR in that order: int,
 * float, float, one int for the time, then a counted string.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The universal structure: int, two floats, a time and a string (DOOCS types 16 and 103, the name lists).
 */
public class USTR implements XdrAble {
    public int i1_data;
    public float f1_data;
    public float f2_data;
    public time_t tm;
    public String str_data;

    public USTR() {
    }

    public USTR(int i1, float f1, float f2, time_t tm, String str) {
        i1_data = i1;
        f1_data = f1;
        f2_data = f2;
        this.tm = tm;
        str_data = str;
    }

    public USTR(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    public void xdrEncode(XdrEncodingStream xdr)
           throws OncRpcException, IOException {
        xdr.xdrEncodeInt(i1_data);
        xdr.xdrEncodeFloat(f1_data);
        xdr.xdrEncodeFloat(f2_data);
        // The time goes out as its raw int, or 0 when tm is null; that is the same single int that
        // the time_t decoder reads back below.
        xdr.xdrEncodeInt(tm == null ? 0 : tm.value);
        // A null string is sent as an empty one.
        xdr.xdrEncodeString(str_data == null ? "" : str_data);
    }

    public void xdrDecode(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        i1_data = xdr.xdrDecodeInt();
        f1_data = xdr.xdrDecodeFloat();
        f2_data = xdr.xdrDecodeFloat();
        tm = new time_t(xdr);
        str_data = xdr.xdrDecodeString();
    }
}
