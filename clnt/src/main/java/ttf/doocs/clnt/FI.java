/*
 * Holds a float and an int and writes them to XDR as one float, then one int, eight bytes in all;
 * decoding reads them back in the same order.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * A float and an int (element of DOOCS type 114).
 */
public class FI implements XdrAble {
    public float f_data;
    public int i_data;

    public FI() {
    }

    public FI(float f, int i) {
        f_data = f;
        i_data = i;
    }

    public FI(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    public void xdrEncode(XdrEncodingStream xdr)
           throws OncRpcException, IOException {
        // The float goes first, and the decode below must read in the same order.
        xdr.xdrEncodeFloat(f_data);
        xdr.xdrEncodeInt(i_data);
    }

    public void xdrDecode(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        f_data = xdr.xdrDecodeFloat();
        i_data = xdr.xdrDecodeInt();
    }
}
