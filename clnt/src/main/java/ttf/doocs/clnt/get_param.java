package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Request of a DOOCS get (proc 1): the address and the data that tells the server what to return.
 */
public class get_param implements XdrAble {
    public EqNameString eq_name;
    public EqDataBlock eq_data;

    public void xdrEncode(XdrEncodingStream xdr)
           throws OncRpcException, IOException {
        eq_name.xdrEncode(xdr);
        eq_data.xdrEncode(xdr);
    }

    public void xdrDecode(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        eq_name = new EqNameString(xdr);
        eq_data = new EqDataBlock(xdr);
    }
}
