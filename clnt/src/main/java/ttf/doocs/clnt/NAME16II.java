/*
 * Holds a name with two ints and writes them to XDR as a string followed by i1_data and i2_data,
 * decoding them back in the same order.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * A name with two ints (element of DOOCS type 112).
 */
public class NAME16II implements XdrAble {
    public String name;
    public int i1_data;
    public int i2_data;

    public NAME16II() {
    }

    public NAME16II(String name, int i1, int i2) {
        this.name = name;
        i1_data = i1;
        i2_data = i2;
    }

    public NAME16II(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    public void xdrEncode(XdrEncodingStream xdr)
           throws OncRpcException, IOException {
        // A null name is written as an empty string, so decoding never yields null here; the
        // string takes a length word plus its bytes padded to a multiple of four.
        xdr.xdrEncodeString(name == null ? "" : name);
        xdr.xdrEncodeInt(i1_data);
        xdr.xdrEncodeInt(i2_data);
    }

    public void xdrDecode(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        name = xdr.xdrDecodeString();
        i1_data = xdr.xdrDecodeInt();
        i2_data = xdr.xdrDecodeInt();
    }
}
