/*
 * Holds one history point, a time_t, a float value and a u_char status, and writes them to XDR in
 * that order, handing the time and the status to their own encoders.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Time, data and status: one point of a history (element of DOOCS type 101).
 */
public class TDS implements XdrAble {
    public time_t tm;
    public float data;
    public u_char status;

    public TDS() {
    }

    public TDS(time_t tm, float data, u_char status) {
        this.tm = tm;
        this.data = data;
        this.status = status;
    }

    public TDS(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    public void xdrEncode(XdrEncodingStream xdr)
           throws OncRpcException, IOException {
        // tm and status must be set before encoding, since the no-argument constructor leaves both
        // null; decoding always builds fresh ones.
        tm.xdrEncode(xdr);
        xdr.xdrEncodeFloat(data);
        status.xdrEncode(xdr);
    }

    public void xdrDecode(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        tm = new time_t(xdr);
        data = xdr.xdrDecodeFloat();
        status = new u_char(xdr);
    }
}
