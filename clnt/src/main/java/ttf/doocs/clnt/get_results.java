package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * Reply of a DOOCS get (proc 1): the data, or the error in it.
 */
public class get_results implements XdrAble {
    public EqDataBlock eq_data;

    public void xdrEncode(XdrEncodingStream xdr)
           throws OncRpcException, IOException {
        eq_data.xdrEncode(xdr);
    }

    public void xdrDecode(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        eq_data = new EqDataBlock(xdr);
    }
}
