/*
 * Wraps an ENSinfo as the whole reply body: encoding hands off to eq_data, which must be set, and
 * decoding always replaces it with a new ENSinfo filled from the stream.
 */
package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Reply of an ENS lookup (proc 1): the server entry of the address.
 */
public class ens_results implements XdrAble {
    public ENSinfo eq_data;

    public void xdrEncode(XdrEncodingStream xdr)
           throws OncRpcException, IOException {
        eq_data.xdrEncode(xdr);
    }

    public void xdrDecode(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        eq_data = new ENSinfo();
        eq_data.xdrDecode(xdr);
    }
}
