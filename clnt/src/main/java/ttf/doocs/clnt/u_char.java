/*
 * Wraps one byte as an XDR value for ONC RPC: the stream constructor decodes immediately, while
 * encoding and decoding move the single value field through the stream's byte methods.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

public class u_char implements XdrAble {
    public byte value;

    public u_char() {
    }

    public u_char(byte value) {
        this.value = value;
    }

    public u_char(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    public void xdrEncode(XdrEncodingStream xdr)
           throws OncRpcException, IOException {
        xdr.xdrEncodeByte(value);
    }

    public void xdrDecode(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        value = xdr.xdrDecodeByte();
    }
}
