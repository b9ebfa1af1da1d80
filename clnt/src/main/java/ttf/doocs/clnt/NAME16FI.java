/*
 * Holds a name with a float and an int and writes them to XDR as a string, a float and an int,
 * decoding them back in the same order.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * A name with a float and an int (element of DOOCS type 111).
 */
public class NAME16FI implements XdrAble {
    public String name;
    public float f_data;
    public int i_data;

    public NAME16FI() {
    }

    public NAME16FI(String name, float f, int i) {
        this.name = name;
        f_data = f;
        i_data = i;
    }

    public NAME16FI(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    public void xdrEncode(XdrEncodingStream xdr)
           throws OncRpcException, IOException {
        // A null name goes out as the empty string, so after a round trip it comes back as ""
        // rather than null; an XDR string is a length word plus its bytes padded to a multiple of
        // four.
        xdr.xdrEncodeString(name == null ? "" : name);
        xdr.xdrEncodeFloat(f_data);
        xdr.xdrEncodeInt(i_data);
    }

    public void xdrDecode(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        name = xdr.xdrDecodeString();
        f_data = xdr.xdrDecodeFloat();
        i_data = xdr.xdrDecodeInt();
    }
}
