/*
 * Holds two ints and writes them to XDR as i1_data, then i2_data, four bytes each; decoding reads
 * them in the same order into the same fields.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Two ints (element of DOOCS type 116).
 */
public class II implements XdrAble {
    public int i1_data;
    public int i2_data;

    public II() {
    }

    public II(int i1, int i2) {
        i1_data = i1;
        i2_data = i2;
    }

    public II(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    public void xdrEncode(XdrEncodingStream xdr)
           throws OncRpcException, IOException {
        // The order i1, then i2, is the wire order; the decode must mirror it, or the two values
        // swap.
        xdr.xdrEncodeInt(i1_data);
        xdr.xdrEncodeInt(i2_data);
    }

    public void xdrDecode(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        i1_data = xdr.xdrDecodeInt();
        i2_data = xdr.xdrDecodeInt();
    }
}
