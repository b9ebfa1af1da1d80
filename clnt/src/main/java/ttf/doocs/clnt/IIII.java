/*
 * Holds four ints and moves them to and from XDR as four consecutive ints, 16 bytes in all, in
 * field order i1 to i4. The value constructor and the decoding constructor both fill every field;
 * the no-argument one leaves all four at zero.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Four integers (DOOCS type 14).
 */
public class IIII implements XdrAble {
    public int i1_data;
    public int i2_data;
    public int i3_data;
    public int i4_data;

    public IIII() {
    }

    public IIII(int i1, int i2, int i3, int i4) {
        i1_data = i1;
        i2_data = i2;
        i3_data = i3;
        i4_data = i4;
    }

    public IIII(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    public void xdrEncode(XdrEncodingStream xdr)
           throws OncRpcException, IOException {
        // Field order here is the wire order and must match the decode.
        xdr.xdrEncodeInt(i1_data);
        xdr.xdrEncodeInt(i2_data);
        xdr.xdrEncodeInt(i3_data);
        xdr.xdrEncodeInt(i4_data);
    }

    public void xdrDecode(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        i1_data = xdr.xdrDecodeInt();
        i2_data = xdr.xdrDecodeInt();
        i3_data = xdr.xdrDecodeInt();
        i4_data = xdr.xdrDecodeInt();
    }
}
