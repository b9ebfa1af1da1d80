package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The wire form of an EqData: the DOOCS type code, which chooses the arm of data_u, the time stamp
 * in seconds, the error code and the data.
 */
public class EqDataBlock implements XdrAble {
    public int type;
    public int tm;
    public int error;
    public EqDataUnion data_u = new EqDataUnion();

    public EqDataBlock() {
    }

    public EqDataBlock(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        xdrDecode(xdr);
    }

    public void xdrEncode(XdrEncodingStream xdr)
           throws OncRpcException, IOException {
        xdr.xdrEncodeInt(type);
        xdr.xdrEncodeInt(tm);
        xdr.xdrEncodeInt(error);
        data_u.xdrEncode(xdr, type);
    }

    public void xdrDecode(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        type = xdr.xdrDecodeInt();
        tm = xdr.xdrDecodeInt();
        error = xdr.xdrDecodeInt();
        data_u = new EqDataUnion();
        data_u.xdrDecode(xdr, type);
    }
}
