/*
 * Carries a four-part address as four byte arrays and moves it to and from XDR in n_facility,
 * n_object, n_location, n_property order. Each field travels as a fixed 64-byte opaque with no
 * length word, so one record is exactly 256 bytes, and encode and decode must keep the same order.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * An address on the wire: facility, device, location and property, 64 bytes each, zero padded.
 */
public class EqNameString implements XdrAble {
    public byte[] n_facility;
    public byte[] n_object;
    public byte[] n_location;
    public byte[] n_property;

    public EqNameString() {
    }

    public EqNameString(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    public void xdrEncode(XdrEncodingStream xdr)
           throws OncRpcException, IOException {
        xdr.xdrEncodeOpaque(n_facility, 64);
        xdr.xdrEncodeOpaque(n_object, 64);
        xdr.xdrEncodeOpaque(n_location, 64);
        xdr.xdrEncodeOpaque(n_property, 64);
    }

    public void xdrDecode(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        // Decoding replaces all four arrays with new 64-byte arrays read from the stream.
        n_facility = xdr.xdrDecodeOpaque(64);
        n_object = xdr.xdrDecodeOpaque(64);
        n_location = xdr.xdrDecodeOpaque(64);
        n_property = xdr.xdrDecodeOpaque(64);
    }
}
