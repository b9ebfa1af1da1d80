package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Request of an ENS lookup (proc 1): the address whose server is wanted.
 */
public class ens_param implements XdrAble {
    public EqNameString eq_name;

    public void xdrEncode(XdrEncodingStream xdr)
           throws OncRpcException, IOException {
        eq_name.xdrEncode(xdr);
    }

    public void xdrDecode(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        eq_name = new EqNameString(xdr);
    }
}
