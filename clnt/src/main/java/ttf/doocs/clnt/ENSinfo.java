package ttf.doocs.clnt;

import java.io.IOException;

import org.acplt.oncrpc.OncRpcClient;
import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrAble;
import org.acplt.oncrpc.XdrDecodingStream;
import org.acplt.oncrpc.XdrEncodingStream;

/**
 * The ENS answer for an address: which protocol, host and program serve it. protocol: 1 DOOCS,
 * 2 TINE, 3 EPICS, 4 TANGO. error: 0 ok, 1 not in the name server, 2 ask TINE or EPICS, 22
 * invalid address. A negative status marks an alias: the location becomes "@" + file_or_ch.
 */
public class ENSinfo implements XdrAble {
    public int error;
    public int protocol;
    public int prog_no;
    public int prog_vers = 1;
    public byte[] hostname = new byte[0];
    /** TANGO: the domain */
    public byte[] server_name = new byte[0];
    /** EPICS channel name or DOOCS alias */
    public byte[] file_or_ch;
    public int server_mask;
    public int auth_mask;
    public int options;
    public int status;
    /** cached RPC client of this server, not on the wire */
    public OncRpcClient client_;

    public void setHost(String host) {
        hostname = host.getBytes();
    }

    public void setServer(String server) {
        server_name = server.getBytes();
    }

    public void xdrEncode(XdrEncodingStream xdr)
           throws OncRpcException, IOException {
        xdr.xdrEncodeInt(error);
        xdr.xdrEncodeInt(protocol);
        xdr.xdrEncodeInt(prog_no);
        xdr.xdrEncodeInt(prog_vers);
        xdr.xdrEncodeDynamicOpaque(hostname);
        xdr.xdrEncodeDynamicOpaque(server_name);
        xdr.xdrEncodeDynamicOpaque(file_or_ch == null ? new byte[0] : file_or_ch);
        xdr.xdrEncodeInt(server_mask);
        xdr.xdrEncodeInt(auth_mask);
        xdr.xdrEncodeInt(options);
        xdr.xdrEncodeInt(status);
    }

    public void xdrDecode(XdrDecodingStream xdr)
           throws OncRpcException, IOException {
        error = xdr.xdrDecodeInt();
        protocol = xdr.xdrDecodeInt();
        prog_no = xdr.xdrDecodeInt();
        prog_vers = xdr.xdrDecodeInt();
        hostname = xdr.xdrDecodeDynamicOpaque();
        server_name = xdr.xdrDecodeDynamicOpaque();
        file_or_ch = xdr.xdrDecodeDynamicOpaque();
        server_mask = xdr.xdrDecodeInt();
        auth_mask = xdr.xdrDecodeInt();
        options = xdr.xdrDecodeInt();
        status = xdr.xdrDecodeInt();
    }
}
