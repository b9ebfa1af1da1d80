/*
 * Wraps one int and moves it to and from XDR as a single four-byte signed int; SPECTRUM and TDS
 * nest it, and USTR writes its value directly.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * A time stamp in seconds since 1970, one XDR int on the wire.
 */
public class time_t implements XdrAble {
    public int value;

    public time_t() {
    }

    public time_t(int value) {
        this.value = value;
    }

    public time_t(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    public void xdrEncode(XdrEncodingStream xdr)
           throws OncRpcException, IOException {
        // Values outside the signed 32-bit range cannot be held, since the field is an int.
        xdr.xdrEncodeInt(value);
    }

    public void xdrDecode(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        value = xdr.xdrDecodeInt();
    }
}
