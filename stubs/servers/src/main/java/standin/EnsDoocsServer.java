/*
 * Stand-in for the ENS name server and a DOOCS device server, which cannot be had here: one ONC RPC
 * server on remotetea's server classes and the XDR classes of ttf.doocs.clnt, registered with the
 * portmapper (rpcbind). It holds a table of properties read from doocs-standin.txt.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.XdrVoid;
import org.acplt.oncrpc.server.OncRpcCallInformation;
import org.acplt.oncrpc.server.OncRpcDispatchable;
import org.acplt.oncrpc.server.OncRpcServerTransportRegistrationInfo;
import org.acplt.oncrpc.server.OncRpcTcpServerTransport;

import de.desy.tine.TineStandIn;
import ttf.doocs.clnt.ENSinfo;
import ttf.doocs.clnt.EqData;
import ttf.doocs.clnt.EqNameString;
import ttf.doocs.clnt.TDS;
import ttf.doocs.clnt.ens_name_param;
import ttf.doocs.clnt.ens_name_results;
import ttf.doocs.clnt.ens_param;
import ttf.doocs.clnt.ens_results;
import ttf.doocs.clnt.get_param;
import ttf.doocs.clnt.get_results;
import ttf.doocs.clnt.name_param;
import ttf.doocs.clnt.name_results;
import ttf.doocs.clnt.set_param;
import ttf.doocs.clnt.set_results;
import ttf.doocs.clnt.time_t;
import ttf.doocs.clnt.u_char;

/**
 * ENS, program 541412947 version 1: proc 1 address to server entry, proc 2 names of facilities,
 * devices and locations. DOOCS server, program 610498009 version 1: proc 1 get, 2 set, 3 names of
 * locations and properties. A property "NAME.HIST" gives the values NAME had, with their times, as
 * a TDS array (type 101), limited to a time range when the request is a TTII (type 18). A get
 * on location "*" gives the value at every location as a USTR array (location, value in f1).
 * <br>
 * The data file has a line "FACILITY/DEVICE/LOCATION/PROPERTY TYPE VALUE" per property; TYPE is
 * the DOOCS type code, VALUE text as EqData.set_from_string reads it.
 */
public class EnsDoocsServer implements OncRpcDispatchable {
    public static final int ENS_PROG = 541412947;
    public static final int DOOCS_PROG = 610498009;
    /** the error of a name not served */
    public static final int ERR_NAME = 104;
    /** the error of a value that does not fit the property */
    public static final int ERR_DATA = 105;

    private final Map<String, EqData> props = new LinkedHashMap<String, EqData>();
    private final Map<String, List<TDS>> history = new LinkedHashMap<String, List<TDS>>();
    private OncRpcTcpServerTransport transport;

    public EnsDoocsServer() throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(
                EnsDoocsServer.class.getResourceAsStream("/doocs-standin.txt")));
        for (String line; (line = r.readLine()) != null;) {
            String[] f = line.trim().split("\\s+", 3);
            if (f.length < 2 || f[0].startsWith("#"))
                continue;
            EqData d = new EqData();
            d.set_type(Integer.parseInt(f[1]));
            if (d.set_from_string(f.length > 2 ? f[2] : "") != 0)
                throw new IOException("doocs-standin.txt: bad value in " + line);
            store(f[0], d);
        }
    }

    private void store(String key, EqData d) {
        d.set_time((int) (System.currentTimeMillis() / 1000));
        props.put(key, d);
        List<TDS> h = history.computeIfAbsent(key, k -> new ArrayList<TDS>());
        h.add(new TDS(new time_t(d.get_Block().tm), d.get_float(), new u_char()));
    }

    /**
     * registers both programs with the portmapper and serves them on their own threads
     */
    public void start() throws OncRpcException, IOException {
        transport = new OncRpcTcpServerTransport(this, 0, new OncRpcServerTransportRegistrationInfo[] {
                new OncRpcServerTransportRegistrationInfo(ENS_PROG, 1),
                new OncRpcServerTransportRegistrationInfo(DOOCS_PROG, 1) }, 65536);
        transport.unregister();
        transport.register();
        transport.listen();
    }

    public void stop() throws OncRpcException {
        transport.unregister();
        transport.close();
    }

    private static String name(byte[] b) {
        return new String(b).trim();
    }

    /**
     * @return the distinct names at a level (0 facility .. 3 property) of the keys under a prefix
     */
    private synchronized List<String> names(String prefix, int level) {
        List<String> l = new ArrayList<String>();
        for (String k : props.keySet()) {
            String n = k.split("/")[level];
            if (k.startsWith(prefix) && !l.contains(n))
                l.add(n);
        }
        return l;
    }

    private static EqData list(List<String> names) {
        EqData d = new EqData();
        if (names.isEmpty())
            d.error(ERR_NAME, "no such name");
        for (int i = 0; i < names.size(); i++)
            d.set(0, 0f, 0f, new time_t(0), names.get(i), i);
        return d;
    }

    public void dispatchOncRpcCall(OncRpcCallInformation call, int program, int version,
            int procedure) throws OncRpcException, IOException {
        if (procedure == 0) {
            call.retrieveCall(XdrVoid.XDR_VOID);
            call.reply(XdrVoid.XDR_VOID);
        } else if (program == ENS_PROG && procedure == 1) {
            ens_param p = new ens_param();
            call.retrieveCall(p);
            ens_results r = new ens_results();
            r.eq_data = lookup(p.eq_name);
            call.reply(r);
        } else if (program == ENS_PROG && procedure == 2 || program == DOOCS_PROG && procedure == 3) {
            get_param p = program == ENS_PROG ? new ens_name_param() : new name_param();
            call.retrieveCall(p);
            get_results r = program == ENS_PROG ? new ens_name_results() : new name_results();
            r.eq_data = names(p.eq_name).get_Block();
            call.reply(r);
        } else if (program == DOOCS_PROG && procedure == 1) {
            get_param p = new get_param();
            call.retrieveCall(p);
            get_results r = new get_results();
            r.eq_data = get(p.eq_name, new EqData(p.eq_data)).get_Block();
            call.reply(r);
        } else if (program == DOOCS_PROG && procedure == 2) {
            set_param p = new set_param();
            call.retrieveCall(p);
            set_results r = new set_results();
            r.eq_data = set(p.eq_name, new EqData(p.eq_data)).get_Block();
            call.reply(r);
        } else
            call.failProcedureUnavailable();
    }

    /**
     * the ENS answer: a DOOCS entry for a facility and device held, error 2 (ask TINE) for a
     * facility of the TINE stand-in, error 22 for a wildcard, else 1 (not in the name server)
     */
    private synchronized ENSinfo lookup(EqNameString n) {
        ENSinfo info = new ENSinfo();
        String fac = name(n.n_facility), dev = name(n.n_object);
        if (fac.contains("*") || dev.contains("*"))
            info.error = 22;
        else if (!names(fac + "/" + dev + "/", 2).isEmpty()) {
            info.protocol = 1;
            info.prog_no = DOOCS_PROG;
            info.setHost("localhost");
            info.setServer(fac + "/" + dev);
            info.server_mask = 1;
        } else if (!TineStandIn.names("/" + fac + "/", 1).isEmpty())
            info.error = 2;
        else
            info.error = 1;
        return info;
    }

    /**
     * the names at the level of the first wildcard; for a facility of TINE the answer is "@"
     */
    private synchronized EqData names(EqNameString n) {
        String fac = name(n.n_facility), dev = name(n.n_object), loc = name(n.n_location);
        if (fac.startsWith("*")) {
            List<String> l = names("", 0);
            for (String t : TineStandIn.names("/", 0))
                if (!l.contains(t))
                    l.add(t);
            return list(l);
        }
        if (names(fac + "/", 1).isEmpty() && !TineStandIn.names("/" + fac + "/", 1).isEmpty())
            return list(java.util.Arrays.asList("@"));
        if (dev.startsWith("*"))
            return list(names(fac + "/", 1));
        if (loc.startsWith("*"))
            return list(names(fac + "/" + dev + "/", 2));
        return list(names(fac + "/" + dev + "/" + loc + "/", 3));
    }

    private static String key(EqNameString n) {
        return name(n.n_facility) + "/" + name(n.n_object) + "/" + name(n.n_location) + "/"
                + name(n.n_property);
    }

    private synchronized EqData get(EqNameString n, EqData in) {
        String key = key(n);
        EqData out = new EqData();
        if (key.endsWith(".HIST") && history.containsKey(key.substring(0, key.length() - 5))) {
            int from = Integer.MIN_VALUE, to = Integer.MAX_VALUE;
            if (in.type() == 18) {
                time_t[] tm = new time_t[2];
                in.get_ttii(tm, new int[2]);
                from = tm[0].value;
                to = tm[1].value;
            }
            out.allocate_array(101, 0, 0);
            int i = 0;
            for (TDS t : history.get(key.substring(0, key.length() - 5)))
                if (t.tm.value >= from && t.tm.value <= to)
                    out.set(t.tm, t.data, t.status, i++);
            out.set_time((int) (System.currentTimeMillis() / 1000));
            return out;
        }
        if (name(n.n_location).equals("*")) {
            // the value of the property at every location, after the location's name
            String fac = name(n.n_facility) + "/" + name(n.n_object) + "/";
            for (String loc : names(fac, 2)) {
                EqData v = props.get(fac + loc + "/" + name(n.n_property));
                if (v != null)
                    out.set(0, v.get_float(), 0f, new time_t(v.get_Block().tm), loc, out.length());
            }
            if (out.length() > 0)
                return out;
        }
        EqData d = props.get(key);
        if (d == null)
            out.error(ERR_NAME, "no such property: " + key);
        else
            out.copy_from(d);
        return out;
    }

    /**
     * stores the value, converted to the type of the property
     */
    private synchronized EqData set(EqNameString n, EqData in) {
        String key = key(n);
        EqData out = new EqData();
        EqData d = props.get(key);
        if (d == null) {
            out.error(ERR_NAME, "no such property: " + key);
            return out;
        }
        EqData v = new EqData();
        if (in.type() == d.type())
            v.copy_from(in);
        else {
            v.set_type(d.type());
            if (v.set_from_string(in.get_string()) != 0) {
                out.error(ERR_DATA, "value does not fit type " + d.type() + ": " + in.get_string());
                return out;
            }
        }
        store(key, v);
        return out;
    }

    /**
     * starts the servers and keeps them until the process is stopped
     */
    public static void main(String[] args) throws Exception {
        new EnsDoocsServer().start();
        System.out.println("ENS and DOOCS stand-in registered (programs " + ENS_PROG + ", "
                + DOOCS_PROG + ")");
        Thread.currentThread().join();
    }
}
