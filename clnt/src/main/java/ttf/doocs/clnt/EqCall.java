package ttf.doocs.clnt;

import com.cosylab.epics.caj.CAJContext;

import de.desy.tine.client.TLink;
import de.desy.tine.dataUtils.TDataType;
import de.desy.tine.definitions.TErrorList;
import de.desy.tine.histUtils.THistory;
import de.desy.tine.histUtils.THistorySource;
import de.desy.tine.queryUtils.TPropertyQuery;
import de.desy.tine.queryUtils.TQuery;
import de.desy.tine.types.ADDRESS;
import de.desy.tine.types.DBLINT;
import de.desy.tine.types.FLTINT;
import de.desy.tine.types.INTINT;
import de.desy.tine.types.LNGINT;
import de.desy.tine.types.NAME16I;
import de.desy.tine.types.NAME32I;
import de.desy.tine.types.NAME48;
import de.desy.tine.types.NAME8;
import de.desy.tine.types.TCompoundDataObject;
import de.desy.tine.types.USTRING;

import fr.esrf.Tango.DevFailed;
import fr.esrf.TangoApi.ApiUtil;
import fr.esrf.TangoApi.Database;
import fr.esrf.TangoApi.DeviceProxy;
import fr.esrf.TangoDs.Except;

import gov.aps.jca.CAException;
import gov.aps.jca.Channel;
import gov.aps.jca.TimeoutException;
import gov.aps.jca.configuration.ConfigurationException;
import gov.aps.jca.configuration.DefaultConfiguration;
import gov.aps.jca.configuration.DefaultConfigurationBuilder;
import gov.aps.jca.dbr.DBR;
import gov.aps.jca.dbr.DBRType;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.acplt.oncrpc.OncRpcClient;
import org.acplt.oncrpc.OncRpcClientAuth;
import org.acplt.oncrpc.OncRpcClientAuthUnix;
import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.OncRpcProgramNotRegisteredException;
import org.acplt.oncrpc.OncRpcTimeoutException;
import org.xml.sax.SAXException;

/**
 *
 *
 * This Class provides some methods to connect to Servers using different
 * control systems protocols (DOOCS, TINE, EPICS, TANGO). Usual it looks in the
 * local database for the address. If not found it calls the ENS server to ask
 * where the proper server runs.<br>
 * <br>
 * here some additional information: <br>
 * <br>
 * Doocs: for explicit addresses the host item may carry the ONC/RPC program
 * number as "host:number"<br>
 * <br>
 * Epics: the channel name is taken from the ENS entry or the file item of
 * EqAdr <br>
 * <br>
 */
public class EqCall {

    // keywords for connect type in Monitor
    public static final int MODE_NULL = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_DATACHANGE = 2;
    public static final int MODE_RATE = 3;
    private EqData result_;
    /**
     * Static. Every new EqCall rereads it, and an ENS failure in any instance switches it for all
     * instances.
     */
    private static String enshost_;
    private OncRpcClient ensClient_;
    private OncRpcClientAuth auth_;
    private Monitoring monitor;
    /**
     * Static, so a command reply stored by a set in one instance is what a later get returns in
     * any instance.
     */
    private static String tango_cmd_str_ = " No command executed ";// dummy tmp
    // entry for command reply
    private static long retryDelay = 30000; // retry after network errors in ms
    // for debug display
    private static final int debugENS = 2;
    private static final int debugGET = 1;
    /**
     * Bit mask; debugENS (2) prints ENS and name queries.
     */
    private static int debug = 0; // bit-mask int debug level
    // default connect timeout in ms
    private static int TIMEOUT = 1500;
    private static final String API_VERSION = "1.04.4";
    // actual connect timeout in ms
    private int timeOut = TIMEOUT;
    // context for new action
    public static CAJContext context = null;

    /**
     * Each instance rereads the ENS host into the static enshost_ and builds Unix credentials,
     * passing groups only when the database lists any.
     */
    public EqCall() {
        ENS_DB ei = new ENS_DB();
        enshost_ = ei.get_enshost(false);
        result_ = new EqData();
        if (ei.get_groups().length != 0) {
            auth_ = new OncRpcClientAuthUnix(ei.get_localhost(), ei.get_uid(),
                    ei.get_gid(), ei.get_groups());
        } else
            auth_ = new OncRpcClientAuthUnix(ei.get_localhost(), ei.get_uid(),
                    ei.get_gid());

        // Monitoring keeps a reference back to this instance.
        monitor = new Monitoring(this); // ini monitoring
    }

    // /////////////////////////////////////////////////////////////////
    // monitoring methods
    // /////////////////////////////////////////////////////////////////

    /**
     * this method request an initialization of a periodical connection. the
     * given callBack is used to return data, no data will be returned in the
     * dataOut object
     * 
     * @param adr
     *            Address object to get data from
     * @param dataIn
     *            defining type in witch the data should return
     * @param dataOut
     *            object to get error code in case of =!0
     * @param mode
     *            defines the way the connection should work ( 0 -> End, 1 -> 1
     *            time, 2 -> change, 3 -> rate(ms) )
     * @param rate
     *            time in ms for periodic event to read data
     */
    public int get_monitor(EqAdr adr, EqData dataIn, EqData dataOut, int mode,
            float rate) {
        return common_get_monitor(adr, dataIn, dataOut, mode, rate, null, null);
    }

    /**
     * this method request an initialization of a periodical connection. the
     * given callBack is used to return data, no data will be returned in the
     * dataOut object
     * 
     * @param adr
     *            Address object to get data from
     * @param dataIn
     *            defining type in witch the data should return
     * @param dataOut
     *            object to get error code in case of =!0
     * @param mode
     *            defines the way the connection should work ( 0 -> End, 1 -> 1
     *            time, 2 -> change, 3 -> rate(ms) )
     * @param rate
     *            time in ms for periodic event to read data
     * @param callBack
     *            user defined callback to get data periodical
     * @param userData
     *            additional data to identify in callback
     */
    public int get_monitor(EqAdr adr, EqData dataIn, EqData dataOut, int mode,
            float rate, EqCallback callBack, Object userData) {
        return common_get_monitor(adr, dataIn, dataOut, mode, rate, callBack,
                userData);

    }

    private int common_get_monitor(EqAdr adr, EqData dataIn, EqData dataOut,
            int mode, float rate, EqCallback callBack, Object userData) {
        // check the address
        if (adr == null || !adr.isValidAdr()) {
            // Unlike get, a monitor request does not wait out a pending retry delay.
            dataOut.error(103, "inv. address");
            return -1;
        }
        adr.show_adr();
        ENSinfo info = null;
        info = ENS_info(adr);
        if (info == null) {
            dataOut.error(603, "protocol or address not supported!!!!");
            adr.lastCallError = System.currentTimeMillis() + retryDelay;
            return -1;
        }
        if (info.error == 1) {
            dataOut.error(603, "address not in name server!!!!");
            adr.lastCallError = System.currentTimeMillis() + retryDelay;
            return -1;
        }
        if (info.error == 22) {
            result_ = new EqData();
            dataOut.error(103, "inv. address");
            adr.lastCallError = System.currentTimeMillis() + retryDelay;
            return -1;
        }

        switch (info.protocol) {
        case 1: {
            monitor.get_monitor(adr, dataIn, dataOut, info, mode, rate,
                    callBack, userData);
            // Error 1008 drops the cached ENS entry and retries once. The retry reuses the info
            // object already fetched, not a new lookup.
            if (dataOut.error() == 1008) { // table may be changed
                ENS_DB ei = new ENS_DB();
                ei.remove(adr, info);
                monitor.get_monitor(adr, dataIn, dataOut, info, mode, rate,
                        callBack, userData);
            }
            break;
        }
        case 2: {
            monitor.tine_get_monitor(adr, dataIn, dataOut, info, mode, rate,
                    callBack, userData);
            break;
        }
        case 3: {
            monitor.epics_get_monitor(adr, dataIn, dataOut, info, mode, rate,
                    callBack, userData);
            break;
        }
        case 4: {
            break;
        }
        default:
            dataOut.error(603, "protocol not supported!!!!");
            adr.lastCallError = System.currentTimeMillis() + retryDelay;
            return -1;
        }
        // check user error
        int err = dataOut.error();
        if (err != 0) {
            // Only 100, 101 and 113 start the retry delay. Other server errors leave lastCallError
            // as it was, so the next call goes out at once.
            if (err == 100 || err == 101 || err == 113)
                adr.lastCallError = System.currentTimeMillis() + retryDelay;
            return -1;
        }
        // Success clears any retry delay.
        adr.lastCallError = 0; // OK
        return 0;
    }

    /**
     * this method requests the removal of an adress from monitoring
     * 
     * @param adr
     *            adr to remove
     */
    public int clear_monitor(EqAdr adr) {
        monitor.clear_monitor(adr);
        return 0;
    }

    /**
     * force a reconnect to the address on next access
     * 
     * @param ea
     *            address for action
     */
    public void reconnect(EqAdr ea) {
        ENS_DB ei = new ENS_DB();
        ei.remove(ea, ENS_info(ea));
    }

    /**
     * return an EqData with the names from the server responsible for the given
     * address. Wildcards ('*') in the address select the level of names
     * returned.
     * 
     * @param ea
     *            Address object to 'look for names'
     * @return Eqdata with the required set of names
     */
    public EqData names(EqAdr ea) {
        EqDataBlock data = null;
        // specify the address
        ENSinfo info = null;
        // check the address
        ea.show_adr();
        // A wildcard facility skips the lookup, so the ENS itself is asked for the names.
        if (!ea.facility().startsWith("*"))
            info = ENS_info(ea);
        // A pending retry delay answers 603 without any server call.
        if (ea.lastCallError != 0) {
            long act = System.currentTimeMillis();
            if (ea.lastCallError > act) {
                result_ = new EqData();
                result_.error(603, "ill. service!!!!");
                return result_;
            }
        }
        // ask the global name server
        if (info == null) {
            data = ens_connect(ea);
            // A single answer of "@" caches an empty entry for the facility and routes the query
            // to TINE. A wildcard location or property also goes to TINE, with a null info.
            if (data.error == 0 && data.data_u.d_ustr_array.length == 1) {
                EqData tine = new EqData(data);
                if (tine.get_string_arg(0).trim().equals("@")) {
                    ENS_DB ei = new ENS_DB();
                    ei.append(ea.facility(), new EqData());
                }
                if (tine.get_string_arg(0).trim().equals("@")
                        || "*".equals(ea.location())
                        || "*".equals(ea.property()))
                    data = Tine_name_connect(ea, info);
            } else if (data.error == 101) {
            }
        } else {
            // ask the appropriate n/w server
            switch (info.protocol) {
            case 1: {
                data = name_connect(ea, info);
                if (data.error == 1008) { // table may be changed
                    ENS_DB ei = new ENS_DB();
                    ei.remove(ea, info);
                    data = name_connect(ea, info);
                }
                break;
            }
            case 2: {
                data = Tine_name_connect(ea, info);
                break;
            }
            case 3: {
                result_ = new EqData();
                ea.lastCallError = System.currentTimeMillis() + retryDelay;
                result_.error(603, "EPICS: no name server!!!!");
                return result_;
            }
            case 4: {
                data = Tango_name_connect(ea, info);
                break;
            }
            default:
                result_ = new EqData();
                ea.lastCallError = System.currentTimeMillis() + retryDelay;
                result_.error(603, "protocol not supported!!!!");
                return result_;
            }
        }
        result_ = new EqData(data);
        if (result_.error() != 0)
            ea.lastCallError = System.currentTimeMillis() + retryDelay;
        else
            ea.lastCallError = 0;
        return result_;
    }

    /**
     * get routine with return data.
     * 
     * @see #get(EqAdr, EqData, EqData)
     * 
     * @param ea
     *            given Address
     * @param data
     *            type of data we expect from the get
     * @return result data block
     */
    public EqData get(EqAdr ea, EqData data) {
        // A new EqData per call, so an object returned earlier is not overwritten by the next get.
        result_ = new EqData();
        get(ea, data, result_);
        return result_;
    }

    /**
     * get routine with return data
     * 
     * @param ea
     *            given address
     * @param dataIn
     *            type of data we expect from the get or array len of return
     * @param dataOut
     *            data object to get the returned data
     */
    public int get(EqAdr ea, EqData dataIn, EqData dataOut) {
        // check the address
        if (ea == null || !ea.isValidAdr()) {
            dataOut.error(103, "inv. address");
            return -1;
        }
        // A "file:" prefix bypasses every protocol and the retry delay. For example, "file:/tmp/a"
        // reads "/tmp/a" after the first five characters are dropped.
        String adr = ea.show_adr();
        // read data from a local file
        if (adr.startsWith("file:"))
            return dataOut.set_from_file(ea.show_adr().substring(5));
        // lastCallError holds the time in ms until which calls are refused. An error at time t
        // sets t + 30000, and until then get returns -1 without touching dataOut.
        if (ea.lastCallError != 0) {
            long act = System.currentTimeMillis();
            if (ea.lastCallError > act)
                return -1;
        }
        ENSinfo info = null;
        info = ENS_info(ea);
        if (info == null) {
            dataOut.error(603, "protocol or address not supported!!!!");
            ea.lastCallError = System.currentTimeMillis() + retryDelay;
            return -1;
        }
        if (info.error == 1) {
            dataOut.error(603, "address not in name server!!!!");
            ea.lastCallError = System.currentTimeMillis() + retryDelay;
            return -1;
        }
        // ENS error 22 is reported as 103 "inv. address" and starts the retry delay.
        if (info.error == 22) {
            result_ = new EqData();
            dataOut.error(103, "inv. address");
            ea.lastCallError = System.currentTimeMillis() + retryDelay;
            return -1;
        }

        // ask the appropriate n/w server
        switch (info.protocol) {
        case 1: {
            get_connect(ea, dataIn, info, dataOut);
            if (dataOut.error() == 1008) {// table may be changed
                ENS_DB ei = new ENS_DB();
                ei.remove(ea, info);
                get_connect(ea, dataIn, info, dataOut);
            }
            break;
        }
        case 2: {
            Tine_get_connect(ea, dataIn, dataOut);
            break;
        }
        case 3: {
            // An EPICS channel name from the ENS entry wins. Only a missing or empty one falls back
            // to the file item of the address.
            if (info.file_or_ch != null && info.file_or_ch.length > 0)
                Epics_get_connect(ea, new String(info.file_or_ch).trim(),
                        dataIn, dataOut);
            else
                Epics_get_connect(ea, ea.file(), dataIn, dataOut);
            break;
        }
        case 4: {
            Tango_get_connect(ea, dataIn, dataOut, info);
            break;
        }
        default:
            dataOut.error(603, "protocol not supported!!!!");
            ea.lastCallError = System.currentTimeMillis() + retryDelay;
            return -1;
        }
        // check user error
        int err = dataOut.error();
        if (err != 0) {
            if (err == 100 || err == 101 || err == 113)
                ea.lastCallError = System.currentTimeMillis() + retryDelay;
            return -1;
        }
        ea.lastCallError = 0; // OK
        return 0;
    }

    // /////////////////////////////////////////////////////////////////
    // Method set:
    // write Data - send it to EPICS, DOOCS, TINE or TANGO server
    // /////////////////////////////////////////////////////////////////
    /**
     * set routine with return data
     * 
     * @see #set(EqAdr, EqData, EqData)
     * 
     * @param ea
     *            given address
     * @param data
     *            data to write
     * @return EqData which contain the status
     */
    public EqData set(EqAdr ea, EqData data) {
        EqData dataOut = new EqData();
        set(ea, data, dataOut);
        return dataOut;
    }

    /**
     * write an EqData to the address. the return is in dataOut. The EqData.type
     * could be not 0, if the device deliver a return
     * 
     * @param ea
     *            given address
     * @param dataIn
     *            data to write
     * @param dataOut
     *            return for status information
     */
    public int set(EqAdr ea, EqData dataIn, EqData dataOut) {
        // check the address
        ENSinfo info = null;

        if (!ea.isValidAdr()) {
            dataOut.error(103, "inv. address");
            return -1;
        }
        info = ENS_info(ea);
        if (info == null) {
            dataOut.error(603, "protocol or address not supported!!!!");
            return -1;
        }
        if (info.error == 22) {
            result_ = new EqData();
            dataOut.error(103, "inv. address");
            return -1;
        }
        // In set, the retry delay is checked only after the ENS lookup, so every set still costs a
        // lookup.
        if (ea.lastCallError != 0) {
            long act = System.currentTimeMillis();
            if (ea.lastCallError > act)
                return -1;
        }
        // ask the appropriate n/w server
        if (info != null) {
            switch (info.protocol) {
            case 1: {
                set_connect(ea, dataIn, dataOut, info);
                if (dataOut.error() == 1008) { // table may be changed
                    ENS_DB ei = new ENS_DB();
                    ei.remove(ea, info);
                    set_connect(ea, dataIn, dataOut, info);
                }
                break;
            }
            case 2:
                // TINE writes are serialized on the singleton lock. The break inside leaves the
                // switch, releasing the lock on the way.
                synchronized (EqCallSingleton.getSingleton()) {
                    Tine_set_connect(ea, dataIn, dataOut);
                    break;
                }
            case 3: {
                if (info.file_or_ch != null && info.file_or_ch.length > 0)
                    Epics_set_connect(ea, new String(info.file_or_ch).trim(),
                            dataIn, dataOut);
                else
                    Epics_set_connect(ea, ea.file(), dataIn, dataOut);
                break;
            }
            case 4: {
                Tango_set_connect(ea, dataIn, dataOut, info);
                break;
            }
            default:
                dataOut.error(603, "protocol not supported!!!!");
                return -1;
            }
        }
        // Every error from a set starts the 30000 ms retry delay, not only 100, 101 or 113.
        if (dataOut.error() != 0) {
            ea.lastCallError = System.currentTimeMillis() + retryDelay;
            return -1;
        }
        ea.lastCallError = 0; // OK
        return 0;
    }

    /**
     * set I/O function general options like the timeout
     * 
     * @param ea
     *            given address
     * @param param
     *            what kind of option should be set
     * @param data
     *            para setting
     * @return 1, or the result of the monitor for monitoring options
     */
    public int set_option(EqAdr ea, int param, EqData data) {
        // check parameter
        switch (param) {
        case 14: { // timeout in s
            float f = data.get_float();
            // 0 restores the 1500 ms default. A value above 0 and below 1000000 s is converted to
            // ms, for example 2.5 becomes 2500. Any other value keeps the current timeout.
            if (f == 0) {
                timeOut = TIMEOUT;
                break;
            } else if (f > 0 && f < 1000000)
                timeOut = (int) Math.round(f * 1000.0);
            break;
        }
        // Options 16 and 17 belong to the monitor and return its result instead of 1.
        case 16:
        case 17:
            return monitor.set_option(ea, param, data);
        default:
            break;
        }
        return 1;
    }

    /**
     * get I/O function options like host name or protocol
     * 
     * @param ea
     *            given address
     * @param param
     *            what kind of option should be get
     * @return para strings
     */
    public String get_option(EqAdr ea, int param) {
        String opt = null;
        // found Server info
        ENS_DB ei = new ENS_DB();
        // Only the local database is consulted, so an address never resolved yet gives null for
        // the protocol options.
        ENSinfo info = ei.find(ea);

        if (info != null) {
            switch (param) {
            case 0:
                return new String(info.hostname);
            case 2: {
                switch (info.protocol) {
                case 1: {
                    return new String("DOOCS hosts= "
                            + new String(info.hostname).trim()
                            + " ( server_mask = " + String.valueOf(info.server_mask)
                            + " auth_mask = " + String.valueOf(info.auth_mask)
                            + " options = " + String.valueOf(info.options)
                            + " status = " + String.valueOf(info.status) + ")");
                }
                case 2: {
                    return new String("TINE hosts= "
                            + new String(info.hostname).trim()
                            + " ( server_mask = " + String.valueOf(info.server_mask)
                            + " auth_mask = " + String.valueOf(info.auth_mask)
                            + " options = " + String.valueOf(info.options)
                            + " status = " + String.valueOf(info.status) + ")");
                }
                case 3:
                    return new String("EPICS hosts= "
                            + new String(info.hostname).trim()
                            + " ( server_mask = " + String.valueOf(info.server_mask)
                            + " auth_mask = " + String.valueOf(info.auth_mask)
                            + " options = " + String.valueOf(info.options)
                            + " status = " + String.valueOf(info.status) + ")");
                default:
                    break;
                }
                // other protocols report the protocol name only
            }
            // param 2 falls through to here for protocols without a host line, so TANGO reports
            // just its name.
            case 1:
                switch (info.protocol) {
                case 1:
                    return new String("DOOCS");
                case 2:
                    return new String("TINE");
                case 3:
                    return new String("EPICS");
                case 4:
                    return new String("TANGO");
                default:
                    return new String("undefined");
                }
            case 8:
                return new String(String.valueOf(info.auth_mask));
            case 10:
                return new String(String.valueOf(info.server_mask));
            default:
                break;
            }
        }
        // Reached when no entry exists or when param has no per-protocol meaning.
        switch (param) {
        case 16:
        case 17:
            return monitor.get_option(ea, param);
        case 21:
            return new String("Uid:" + ENS_DB.uid_ + " GID:"
                    + ENS_DB.gid_ + " Groups:" + java.util.Arrays.toString(ei.get_groups()));
        default:
            return opt;
        }
    }

    // check version of API
    public static String versionString() {
        return API_VERSION;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // private helper here
    // ///////////////////////////////////////////////////////////////////////////////////////////
    /**
     * ask the ENS server for the names of the given address
     * 
     * @param ea
     *            given address
     */
    private EqDataBlock ens_connect(EqAdr ea) {
        ens_name_results result = null;
        // Serialized on the singleton because ensClient_ and the static enshost_ are reassigned
        // during the call.
        synchronized (EqCallSingleton.getSingleton()) {
            ens_name_param params = new ens_name_param();
            // set hte input e.g. the device name specified
            EqData ed = new EqData();
            params.eq_data = ed.get_Block();
            params.eq_name = ea.EqName();
            // result block
            result = new ens_name_results();
            if ((debug & debugENS) != 0) {
                String str = ea.show_adr();
                System.out.println("ENS read: " + str);
            }
            // A new client per ENS call, closed right after, with a fixed 3000 ms timeout
            // independent of timeOut.
            try {
                // ENS program number, version, TCP
                ensClient_ = OncRpcClient.newOncRpcClient(
                        InetAddress.getByName(enshost_), 541412947, 1, 6);
                ensClient_.setTimeout(3000);
                ensClient_.setAuth(auth_);
                ensClient_.call(2, params, result);
                ensClient_.close();
            } catch (org.acplt.oncrpc.OncRpcProgramNotRegisteredException e) {
                // A single retry. The ENS host is taken again from ENS_DB with true and the call
                // is repeated. A second failure returns an error block instead of throwing.
                System.out.println("ONC/RPC program server not found");
                ENS_DB ei = new ENS_DB();
                enshost_ = ei.get_enshost(true);

                try {
                    ensClient_ = OncRpcClient.newOncRpcClient(
                            InetAddress.getByName(enshost_), 541412947, 1, 6);
                    ensClient_.setTimeout(3000);
                    ensClient_.setAuth(auth_);
                    ensClient_.call(2, params, result);
                    ensClient_.close();
                } catch (org.acplt.oncrpc.OncRpcProgramNotRegisteredException ex) {
                    System.out
                            .println("OncRpcProgramNotRegisteredException "
                                    + ex.getMessage());
                    ed = new EqData();
                    ed.error(103, "ill.ENS request");
                    return ed.get_Block();
                } catch (OncRpcException ex) {
                    System.out.println("OncRpcException " + ex.getMessage());
                    ed = new EqData();
                    ed.error(101, "ill. service");
                    return ed.get_Block();
                } catch (IOException ex) {
                    System.out.println("IOException " + ex.getMessage());
                    ed = new EqData();
                    ed.error(101, "ill. service");
                    return ed.get_Block();
                }
                // Reached only when the retry succeeded.
                return result.eq_data;
            } catch (OncRpcException e) {
                System.out.println("OncRpcException " + e.getMessage());
                ed = new EqData();
                ed.error(101, "ill. service");
                return ed.get_Block();
            } catch (IOException e) {
                System.out.println("ENS connect: IOException " + e.getMessage());
                ed = new EqData();
                ed.error(101, "ill. service");
                return ed.get_Block();
            }
            return result.eq_data;
        }
    }

    /**
     * Enters the DOOCS Server and execute the get job
     * 
     * @param ea
     *            given address
     * @param ed
     *            input data
     * @param info
     *            information object to Device
     * @param dataOut
     *            data object to get the returned data
     */
    private void get_connect(EqAdr ea, EqData ed, ENSinfo info, EqData dataOut) {
        get_results result = null;
        String hostname = null;
        get_param params = new get_param();
        // A negative status marks an aliased entry. The location becomes "@" plus file_or_ch for
        // the RPC name, on a copy: the caller's EqAdr, which a monitor may be sending at the same
        // time, is never rewritten.
        if (info.status < 0) {
            // use the alias name as location
            String alias = new String("@" + new String(info.file_or_ch));
            ea = new EqAdr(ea.show_adr());
            ea.set_location(alias.trim());
        }
        params.eq_name = ea.EqName(); // format name with location
        params.eq_data = ed.get_Block(); // fill descriptor data
        // result buffer
        result = new get_results();
        // build full DOOCS name
        hostname = new String(info.hostname).trim();
        String adr = ea.show_adr();

        // call service
        synchronized (info) {
            // check if we have a client cached
            try {
                // create client if no client exist
                if (info.client_ == null) {
                    // RPC clients are cached per ENSinfo and used only while its lock is held, so
                    // at most one call runs at a time per server entry.
                    info.client_ = OncRpcClient.newOncRpcClient(
                            InetAddress.getByName(hostname), info.prog_no,
                            info.prog_vers, 6);
                    info.client_.setAuth(auth_);
                }
                // The timeout is applied before every get call, so a set_option change reaches the
                // next get even on a cached client.
                info.client_.setTimeout(timeOut);
                info.client_.call(1, 1, params, result);
            } catch (org.acplt.oncrpc.OncRpcProgramNotRegisteredException e) {
                System.out.println(adr
                        + ": OncRpcProgramNotRegisteredException (PortMapper)"
                        + e.getMessage());
                dataOut.error(100, "unavailable srv");
                return;
            } catch (org.acplt.oncrpc.OncRpcException e) {
                // drop the cached client if receiving or sending failed
                if (e.getReason() == 4 || e.getReason() == 3) {
                    // Reasons 3 and 4 close the cached client and null it in finally. The next
                    // call then builds a fresh connection even when close itself throws.
                    try {
                        info.client_.close();
                    } catch (org.acplt.oncrpc.OncRpcException ce) {
                        System.out.println(adr + ", close: OncRpcException "
                                + ce.getMessage());
                    } finally {
                        info.client_ = null;
                    }
                }
                // Reason 5 maps to 111. Every other RPC failure maps to 101, which, unlike 111,
                // starts the retry delay in get.
                if (e.getReason() == 5) // timed out
                    dataOut.error(111, "Timeout");
                else
                    dataOut.error(101, e.getMessage());

                return;
            } catch (java.io.IOException e) {
                System.out.println(adr + ": IOException " + e.getMessage()
                        + " ENS=" + new String(info.server_name).trim()
                        + ", Host= " + new String(info.hostname).trim());
                dataOut.error(101, "ill. service");
                return;
            }
        } // synchronized
        // do not close here the client: this would increase the load on client
        // and server before proceeding !
        // write back to user space
        dataOut.copy_from(result.eq_data);
        return;
    }

    /**
     * Enters the DOOCS Server and execute the set job
     * 
     * @param ea
     *            given address
     * @param dataIn
     *            Data to set
     * @param dataOut
     *            return for status information
     * @param info
     *            information object to Device
     */

    private void set_connect(EqAdr ea, EqData dataIn, EqData dataOut,
            ENSinfo info) {
        set_results result = null;
        String hostname = null;
        set_param params = new set_param();
        if (info.status < 0) {
            // use the alias name as location, on a copy as in get_connect
            String alias = new String("@" + new String(info.file_or_ch));
            ea = new EqAdr(ea.show_adr());
            ea.set_location(alias.trim());
        }
        params.eq_name = ea.EqName(); // format name with location
        params.eq_data = dataIn.get_Block(); // reference
        // result buffer
        result = new set_results();
        // build full DOOCS name
        hostname = new String(info.hostname).trim();
        String adr = ea.show_adr();

        synchronized (info) {
            // check if we have a client cached
            try {
                // create client if no client exist
                if (info.client_ == null) {
                    info.client_ = OncRpcClient.newOncRpcClient(
                            InetAddress.getByName(hostname), info.prog_no,
                            info.prog_vers, 6);
                    // Here the timeout is set only when the client is created. On a cached client,
                    // set calls keep the timeout that was current at its creation.
                    info.client_.setTimeout(timeOut);
                    info.client_.setAuth(auth_);
                }
                info.client_.call(2, 1, params, result);
                dataOut.copy_from(result.eq_data);
                if (dataOut.error() == 1006)
                    System.out.println("No permission! " + adr + "; AUTH="
                            + auth_);
                return;
            } catch (org.acplt.oncrpc.OncRpcProgramNotRegisteredException e) {
                dataOut.error(100, "unavailable srv");
                return;
            } catch (org.acplt.oncrpc.OncRpcException e) {
                dataOut.error(101, e.getMessage());
                return;
            } catch (java.io.IOException e) {
                dataOut.error(101, e.getMessage());
                return;
            }
        } // synchronized
    }

    /**
     * call a doocs server to get all property Names for this location
     * 
     * @param ea
     *            given address
     * @param info
     *            meta info to this address
     * @return EqDataBlock with property names in a Eq_string_arg entry
     */
    private EqDataBlock name_connect(EqAdr ea, ENSinfo info) {
        name_results result = null;
        String hostname = null;

        name_param params = new name_param();
        if (info.status < 0) {
            // use the alias name as location, on a copy as in get_connect
            String alias = new String("@" + new String(info.file_or_ch));
            ea = new EqAdr(ea.show_adr());
            ea.set_location(alias.trim());
        }
        params.eq_name = ea.EqName(); // format name with location
        // name needs no property
        EqData ed = new EqData();
        params.eq_data = ed.get_Block(); // array len = 0
        // result buffer
        result = new name_results();
        // build full DOOCS name
        hostname = new String(info.hostname).trim();

        // call service
        synchronized (info) {
            // check if we have a client cached
            try {
                // create client if no client exist
                if (info.client_ == null) {
                    info.client_ = OncRpcClient.newOncRpcClient(
                            InetAddress.getByName(hostname), info.prog_no,
                            info.prog_vers, 6);
                    info.client_.setAuth(auth_);
                }
                // Name calls use the class default TIMEOUT, not the per-instance timeOut.
                info.client_.setTimeout(TIMEOUT);
                info.client_.call(3, 1, params, result);
            } catch (org.acplt.oncrpc.OncRpcProgramNotRegisteredException e) {
                ed = new EqData();
                ed.error(100, "unavailable srv");
                return ed.get_Block();
            } catch (org.acplt.oncrpc.OncRpcException e) {
                ed = new EqData();
                ed.error(101, e.getMessage());
                return ed.get_Block();
            } catch (java.io.IOException e) {
                ed = new EqData();
                ed.error(101, e.getMessage());
                return ed.get_Block();
            }
        } // synchronized
        // do not close here the client: this would increase the load on client
        // and server before proceeding !
        return result.eq_data;
    }

    /***********************************************************************************
     * DOOCS name server helper functions
     ************************************************************************************/
    /**
     * send an access call to ENS asserver.
     * 
     * @return ENSinfo of the address, or null on error
     */
    private ENSinfo ENS_call(EqAdr ea) {

        // FIRST ask local database
        ENS_DB ei = new ENS_DB();
        // The check is repeated under the singleton lock. A thread that waited on the lock can
        // then use an entry cached by the thread before it instead of asking the ENS again.
        ENSinfo info = ei.find(ea);
        if (info != null) {
            return info;
        }
        ens_param prms = new ens_param();
        // set the input e.g. the device name specified
        prms.eq_name = ea.EqName(); // ENSoccd string

        // result block
        ens_results rslt = new ens_results();
        String adr = ea.show_adr();
        if ((debug & debugENS) != 0)
            System.out.println("ENS call: " + adr + ";entries: "
                    + ENS_DB.services_.size());
        // call service
        try {
            ensClient_ = OncRpcClient.newOncRpcClient(
                    InetAddress.getByName(enshost_), 541412947, 1, 6);
            ensClient_.setTimeout(3000);
            ensClient_.setAuth(auth_);
            ensClient_.call(1, 1, prms, rslt);
            ensClient_.close();
        } catch (org.acplt.oncrpc.OncRpcProgramNotRegisteredException e) {
            // Every failure asks ENS_DB for another ENS host for the following call and returns
            // null. Callers report that null as 603 with the retry delay.
            System.out.println(adr
                    + ": OncRpcProgramNotRegisteredException "
                    + e.getMessage());
            // check other ENS host
            enshost_ = ei.get_enshost(true);
            return null;
        } catch (org.acplt.oncrpc.OncRpcTimeoutException e) {
            System.out.println(adr + ": ENS Timeout " + e.getMessage());
            // check other ENS host
            enshost_ = ei.get_enshost(true);
            return null;
        } catch (org.acplt.oncrpc.OncRpcException e) {
            System.out.println(adr + ": ENS OncRpcException " + e.getMessage());
            // check other ENS host
            enshost_ = ei.get_enshost(true);
            return null;
        } catch (java.net.UnknownHostException e) {
            System.out.println(adr + ": ENS unknown host " + e.getMessage());
            // check other ENS host
            enshost_ = ei.get_enshost(true);
            return null;
        } catch (java.io.IOException e) {
            System.out.println(adr + ": ENS (" + enshost_ + ") IOException "
                    + e.getMessage());
            // check other ENS host
            enshost_ = ei.get_enshost(true);
            return null;
        }
        // fill out struct according answer
        switch (rslt.eq_data.error) {
        // Answers 0 and 1 are cached in the local database, so later lookups skip the ENS. A
        // cached error 1 is reported as "address not in name server" by get and
        // common_get_monitor.
        case 0:
        case 1: {
            // append answer to database
            ei.append(ea, rslt.eq_data);
            break;
        }
        case 2: { // Code OK for Tine and EPICS
            return rslt.eq_data;
        }
        default:
            return null;
        } // switch
        // Only answers 0 and 1 reach here; 2 returned above, everything else gave null.
        return rslt.eq_data;
    }

    /**
     * find the server information of an address, from the local database, the
     * explicit protocol of the address or the ENS server
     * 
     * @param ea
     *            given Device Address
     * @return ENSinfo of the address, or null if not supported
     */
    private ENSinfo ENS_info(EqAdr ea) {
        // check the address
        ENSinfo info = null;

        ENS_DB ei = new ENS_DB(); // for server specific data
        // try in database
        info = ei.find(ea);
        if (info != null)
            return info;
        // An explicit protocol builds the server info locally without the ENS. A protocol item of
        // one character or less goes to the ENS.
        if (ea.protocol().length() > 1) // check explicit address
        {
            boolean known = false;
            info = new ENSinfo();
            if (ea.protocol().startsWith("doocs")) {
                known = true;
                info.protocol = 1;
                // set program number and host name in info template
                String host;
                int idx = ea.host().indexOf(':');
                // The host item "name:number" gives the RPC program number. For example, "srv:42"
                // gives host "srv" with prog_no 42, while "srv:x" or no colon uses the default.
                if (idx > 0) {
                    host = ea.host().substring(0, idx);
                    String prog = ea.host().substring(idx + 1);
                    try {
                        info.prog_no = Integer.parseInt(prog); // try pure RPC
                        // number type
                    } catch (Exception e) {
                        info.prog_no = 610498009; // default program number
                    }
                } else {
                    host = ea.host();
                    info.prog_no = 610498009; // default program number
                }
                if (host.length() < 2) // too short host means localhost
                    host = "localhost";
                // Host bytes are copied one char per byte, so only single-byte characters keep
                // their value.
                int len = host.length();
                info.hostname = new byte[len];
                for (int i = 0; i < len; i++)
                    info.hostname[i] = (byte) host.charAt(i);
            } else if (ea.protocol().startsWith("tine")) {
                known = true;
                info.protocol = 2;
            }
            if (ea.protocol().startsWith("tango")) {
                known = true;
                // set file and host name in info template
                String host = ea.host(); // Tango host
                info.setHost(host);
                String svr = ea.facility(); // Tango server
                info.setServer(svr);
                info.protocol = 4;
            }
            if (ea.protocol().startsWith("epics")) {
                known = true;
                info.setHost(ea.host());
                info.protocol = 3;
            }

            // Locally built entries are returned uncached with server_mask 4, before the wildcard
            // checks below, so those checks never apply to them.
            if (known) {
                info.error = 0; // clear all errors
                info.server_mask = 0x4;// default channel type
                info.options = 0;
                info.status = 0;
                return info;
            }
        }

        synchronized (EqCallSingleton.getSingleton()) {
            // The ENS lookup and the TINE probe run under the singleton lock because ENS_call
            // reassigns ensClient_ and the static enshost_.
            info = ENS_call(ea);
            // check for Tine answer
            if (info != null && info.error == 2) {// fake entry for TINE need to
                // switch to TINE
                EqAdr tine = new EqAdr(ea.show_adr());
                // An ENS answer with error 2 is never cached by ENS_call. A copy of the address
                // with property "*" is used for the TINE probe, so the caller's address keeps its
                // property.
                tine.set_property("*");
                Tine_name_connect(tine, info);
                // Tine_name_connect with property "*" caches the property list under the key
                // "facility/device/location". Finding that key here is what confirms the address
                // exists on TINE, and only then is a TINE entry cached for the address.
                EqData ed_tine = ei.find(new String(ea.facility() + "/"
                        + ea.device() + "/" + ea.location()));
                if (ed_tine != null) {
                    info = new ENSinfo();
                    info.protocol = 2;
                    info.error = 0; // clear all errors
                    info.server_mask = 0x4;// default channel type
                    info.options = 0;
                    info.status = 0;
                    // Only this TINE entry is cached. Later lookups find it in the local database
                    // and skip both the ENS and the probe.
                    ei.append(ea, info);
                } else
                    info = null;
                // A null here is reported by the callers as error 603 together with the retry
                // delay.
                return info;
            }
        }
        /*
         * To prevent illegal DOOCS name requests // 0 no supported 1 is server
         * 2 is Device 4 is channel
         */
        if (info != null) {
            // A null return is reported as 603. Mask 2 refuses a wildcard device and mask 4 a
            // wildcard location.
            if (info.server_mask == 0)
                return null;
            if ((info.server_mask == 2) && ea.device().startsWith("*"))
                return null;
            if ((info.server_mask == 4) && ea.location().startsWith("*"))
                return null;
        }
        return info;
    }

    /***********************************************************************************
     * TINE get/set routines
     ***********************************************************************************/
    /**
     * Enters the TINE Server and get the data
     * 
     * @param ea
     *            given address
     * @param dataIn
     *            input data
     * @param dataOut
     *            data object to get the returned data
     */

    private void Tine_get_connect(EqAdr ea, EqData dataIn, EqData dataOut) {
        // change location to Channel name
        String cp = ea.property();
        String adr = null;
        // A property ending in ".HIST" reads archived data instead of the live value.
        if (cp.endsWith(".HIST")) { // Special request to get history data
            Tine_getHist(cp, dataIn, dataOut, ea);
        } else {
            adr = "/" + ea.facility() + "/" + ea.device() + "/" + ea.location();
            Tine_dout(adr, cp, dataIn, dataOut, ea);
        }
    }

    /**
     * get call for Tango protocol implementation.
     * 
     * @param EqAdr
     *            ea (DOOCS style)
     * @param EqData
     *            dataIn
     * @param EqData
     *            dataOut
     * @param ENSinfo
     *            info
     */
    private void Tango_get_connect(EqAdr ea, EqData dataIn, EqData dataOut,
            ENSinfo info) {
        // change location to Channel name
        String adr = "tango://" + new String(info.hostname).trim() + "/"
                + new String(info.server_name).trim() + "/" + ea.device() + "/"
                + ea.location();

        String cp = ea.property();
        // add command check before asking for data
        if (cp.endsWith("HIST")) {
            // Up to ten history points are read. dataOut becomes a type 101 array of them where
            // status 1 is kept and every other status becomes 0.
            try {
                cp = cp.replaceAll(".HIST", "");
                HistoryData hd = new HistoryData(adr, cp.toString(), 10);
                if (hd.fill_history() == 0) {
                    dataOut.error(101, "no history of " + cp);
                    return;
                }
                dataOut.set_type(101);
                dataOut.allocate_array(101, hd.hist_length, 0);
                u_char mystatus = new u_char((byte) 0);
                for (int j = 0; j < hd.hist_length; j++) {
                    time_t mytm = new time_t((int) (hd.time[j]));
                    if (hd.status[j] == 1)
                        mystatus.value = 1;
                    else
                        mystatus.value = 0;
                    dataOut.set(mytm, hd.value[j], mystatus, j);
                }
            } catch (DevFailed e3) {
                dataOut.error(101, e3.errors[0].desc);
                Except.print_exception(e3);
            }
        } else {
            try {
                AttributeData p = new AttributeData(adr, cp);
                // The branch is chosen by the type already set in dataOut. Type 0 or any unlisted
                // type falls back to the attribute's own type.
                switch (dataOut.type()) {
                case 1: {
                    int i = p.get_int();
                    dataOut.set(i);
                    break;
                }
                case 2: {
                    float f = p.get_float();
                    dataOut.set(f);
                    break;
                }
                case 3: {
                    String s = p.get_string_arg();
                    dataOut.set(s);
                    break;
                }
                case 4: {
                    int ib = p.get_int();
                    boolean b;
                    // Positive values become 1; zero and negatives become 0.
                    if (ib > 0)
                        b = true;
                    else
                        b = false;
                    dataOut.set(b ? 1 : 0);
                    break;
                }
                case 5:
                case 16: {
                    String us = p.get_string_arg();
                    dataOut.set(us);
                    break;
                }
                case 19: {
                    float[] fA = p.get_float_array();
                    dataOut.set("", new time_t(), (float) 0.0, (float) 1.0, 0,
                            fA, fA.length);
                    break;
                }
                case 100: {
                    float[] fa = p.get_float_array();
                    dataOut.allocate_array(100, fa.length, 0);
                    for (int j = 0; j < fa.length; j++) {
                        dataOut.set(fa[j], j);
                    }
                    break;
                }
                case 103: {
                    String sa = p.get_string_arg();
                    if (sa != null)
                        dataOut.set(sa);
                    break;
                }
                case 105: {
                    int[] ia = p.get_int_array();
                    dataOut.allocate_array(105, ia.length, 0);
                    for (int j = 0; j < ia.length; j++) {
                        dataOut.set(ia[j], j);
                    }
                    break;
                }
                default:
                    switch (p.devattr.getType()) {
                    case 4:
                    case 5: {
                        float[] farr = p.get_float_array();
                        int l = farr.length;
                        dataOut.allocate_array(100, l, 0);
                        for (int j = 0; j < l; j++) {
                            dataOut.set(farr[j], j);
                        }
                        break;
                    }
                    case 8: {
                        String ss = p.get_string_arg();
                        dataOut.set(ss);
                        break;
                    }
                    default: {
                        float ff = p.get_float();
                        dataOut.set(ff);
                        break;
                    }
                    }
                    break;
                }
            } catch (DevFailed e1) {
                // not an attribute: check for a command
                try {
                    // The command object is built only to prove the name is a command. The reply
                    // is the string left by the last command executed through set.
                    new CommandData(adr, cp);
                    dataOut.set(tango_cmd_str_);
                } catch (DevFailed e2) {
                    dataOut.error(101, e1.errors[0].desc);
                    Except.print_exception(e1);
                }
            }
        }
    }

    /**
     * Enters the TINE Server and get Information for names call
     * 
     * @param ea
     *            given address
     * @param info
     *            information object to Device
     * @return EqDataBlock with the names
     */
    private EqDataBlock Tine_name_connect(EqAdr ea, ENSinfo info) {
        EqData ed = new EqData();
        int i = 0;
        float f1 = 0, f2 = 0;
        time_t tm = new time_t(0);
        String cp = null;

        ENS_DB ei = new ENS_DB();
        if ("*".equals(ea.device())) { // facility/*: get all device servers
            String[] qds = TQuery.getDeviceServers(ea.facility().trim());
            if ((debug & debugENS) != 0)
                System.out.println("TQuery.getDeviceServers: " + ea.show_adr());
            if (qds != null) {
                for (int j = 0; j < qds.length; j++) {
                    ed.set(i, f1, f2, tm, qds[j], j);
                }
            } else
                ed.error(301, "no entries"); // no entries !
            return ed.get_Block(); // return matches
        }
        if ("*".equals(ea.location())) { // facility/device/*: get all device
            // names
            String[] qds = TQuery.getDeviceNames(ea.facility().trim(),
                    ea.device().trim());
            if ((debug & debugENS) != 0)
                System.out.println("TQuery.getDeviceNames: " + ea.show_adr());
            if (qds != null) {
                for (int j = 0; j < qds.length; j++) {
                    ed.set(i, f1, f2, tm, qds[j], j);
                }
            } else
                ed.error(301, "no entries"); // no entries !
            return ed.get_Block(); // return matches
        }
        if ("*".equals(ea.property())) {
            // return entries for location e.g. names
            cp = new String("/" + ea.facility() + "/" + ea.device() + "/"
                    + ea.location()); // address with property
            try {
                TPropertyQuery[] gdp = TQuery.getPropertyInformation(ea
                        .facility().trim(), ea.device().trim(),
                        ea.location().trim(), "*"); // get all Properties at
                // given device/ location
                if ((debug & debugENS) != 0)
                    System.out.println("TQuery.getPropertyInformation: "
                            + ea.show_adr());
                // Each entry is "name description", typed from format and size. The full list is
                // cached under "facility/device/location", which ENS_info uses to confirm a TINE
                // address.
                for (int j = 0; j < gdp.length; j++) {
                    cp = new String(gdp[j].prpName + " "
                            + gdp[j].prpDescription);
                    ed.set(Tine_Doocs_type(gdp[j].prpFormat, gdp[j].prpSize),
                            gdp[j].prpFormat, gdp[j].prpSize, tm, cp, j);
                }
                // append answer to database
                ei.append(ea.facility() + "/" + ea.device() + "/"
                        + ea.location(), ed);
            } catch (Exception e) {
                ed.error(301, "no entries" + e.toString()); // no entries !
                return ed.get_Block(); // return nothing
            }
            return ed.get_Block();
        }
        // Here for error
        ed.error(101, "ill. service");
        // Without a wildcard there is no name level to list.
        return ed.get_Block();
    }

    /**
     * Enters the TANGO Server and get Information for names call
     * 
     * @param ea
     *            given address
     * @param info
     *            information object to Device
     * @return EqDataBlock with the names
     */
    private EqDataBlock Tango_name_connect(EqAdr ea, ENSinfo info) {
        EqData ed = new EqData();
        int i1 = 0;
        float f1 = 0, f2 = 0;
        time_t tm = new time_t(0);
        String adr = ea.show_adr();

        String host = new String(info.hostname).trim();
        int i, j, n;
        // A "*" device lists server names. With server_name "sys", the exported "sys/tg_test/1"
        // yields "tg_test", listed once regardless of case.
        if ("*".startsWith(ea.device())) {
            // need to get the list of servers, which is called here location in
            // DOOCS
            String fac = new String(info.server_name).trim() + "/";
            try {
                Database dbase = ApiUtil.get_db_obj(host);
                // get list of all servers
                String[] locations = dbase.get_device_exported("*");
                n = 0;
                boolean isInList;
                List<String> inList = new ArrayList<String>();
                for (i = 0; i < locations.length; i++) {
                    if (locations[i].startsWith(fac)) {
                        String tmp = locations[i].substring(fac.length());
                        int end = tmp.indexOf("/");
                        if (end > 0)
                            tmp = tmp.substring(0, end);
                        isInList = false;
                        for (j = 0; j < inList.size(); j++)
                            if (inList.get(j).equalsIgnoreCase(tmp))
                                isInList = true;
                        if (!isInList) {
                            ed.set(i1, f1, f2, tm, tmp, n++);
                            inList.add(tmp);
                        }
                    }
                }
            } catch (DevFailed e) {
                ed.error(101, "TANGO location error: " + Except.str_exception(e));
                return ed.get_Block();
            }
        } else if ("*".startsWith(ea.location())) {// facility/device/*/#
            // device_adr (server) #
            String facDevice = new String(info.server_name).trim() + "/"
                    + ea.device() + "/";
            try {
                Database dbase = ApiUtil.get_db_obj(host);
                dbase.get_host_list();
                dbase.get_server_list();
                // get list of all servers
                String[] locations = dbase.get_device_exported("*");
                n = 0;
                for (i = 0; i < locations.length; i++) {
                    if (locations[i].startsWith(facDevice)) {
                        // The remainder after "server/device/" is listed. For example,
                        // "sys/tg_test/1" under "sys/tg_test/" gives "1".
                        String tmp = locations[i].substring(facDevice.length());
                        ed.set(i1, f1, f2, tm, tmp, n++);
                    }
                }
            } catch (DevFailed e) {
                ed.error(101, "TANGO location error: " + Except.str_exception(e));
            }
        } else if ("*".startsWith(ea.property())) {
            adr = "tango://" + new String(info.hostname).trim() + "/"
                    + new String(info.server_name).trim() + "/" + ea.device()
                    + "/" + ea.location();
            try {
                DeviceProxy device_tmp = new DeviceProxy(adr);
                final String[] dummy_attr = device_tmp.get_attribute_list();
                for (i = 0; i < dummy_attr.length; i++) {
                    ed.set(i1, f1, f2, tm, dummy_attr[i], i);
                }
            } catch (DevFailed e) {
                ed.error(101, "TANGO attr error: " + Except.str_exception(e));
            }
        } else
            ed.error(101, "TANGO names: No * in address");
        return ed.get_Block();
    }

    /**
     * try to get Tine history data points
     * 
     * @param cp
     * @param dataIn
     * @param dataOut
     * @param ea
     */
    private void Tine_getHist(String cp, EqData dataIn, EqData dataOut,
            EqAdr ea) {
        int length = dataOut.array_length();
        // A requested length below 10 reads up to 1000 points. hst is sized to that length and it
        // is also passed as the limit.
        if (length < 10)
            length = 1000; // get max 1000 points
        double start, stop;
        FLTINT[] hst = new FLTINT[length];
        // Type 18 input supplies start and stop as its two time values. Otherwise the range is the
        // last 24 h, so start is stop minus 86400 s.
        if (dataIn.type() == 18) { // time range given
            time_t[] tm = new time_t[2];
            int[] ii = new int[2];
            dataIn.get_ttii(tm, ii);
            start = tm[0].value;
            stop = tm[1].value;
        } else { // last day
            stop = System.currentTimeMillis() / 1000.;
            start = stop - 60 * 60 * 24;
        }
        THistorySource hsrc = new THistorySource();
        int cc = THistory.getArchivedData(ea.facility(), ea.device(),
                ea.property(), ea.location(), start, stop, hst, hsrc, length);
        if (cc == 0) {
            time_t t = new time_t();
            u_char s = new u_char();
            // An empty first slot means no data in the range. Code 100 then also starts the retry
            // delay in get.
            if (hst[0] != null) {
                for (int i = 0; i < length && hst[i] != null; i++) {
                    // Each point's int part becomes the time stamp and its float part the value;
                    // status is always 0.
                    t.value = hst[i].ival;
                    s.value = 0;
                    dataOut.set(t, hst[i].fval, s, i);
                }
            } else
                dataOut.error(100, "no data in time range");
        } else {
            // The TINE completion code itself becomes the error code, with TINE's error text.
            dataOut.error(cc, TErrorList.getErrorString(cc));
        }
    }

    private void Tine_dout(String adr, String cp, EqData dataIn,
            EqData dataOut, EqAdr ea) {
        TDataType din = new TDataType(); // Default initialization for device
        // link
        TDataType dout;
        TLink dev = null; // device link
        int cc = 0;
        boolean first;

        // The output TDataType is cached in the EqAdr, so the first get on an address fixes the
        // buffer size and format for every later get on that same address.
        if ((dout = ea.tData) == null) {
            if (dataOut.type() != 0) {
                int l = dataOut.array_length();
                // With no array length given, a wildcard location allows 1000 elements; otherwise
                // dataOut's own length is used.
                if (l < 1) {
                    if (ea.location().contains("*"))
                        l = 1000;
                    else
                        l = dataOut.length();
                }
                dout = new TDataType(l, convertDoocsToTineFormat(dataOut));
                first = false;
            } else { // unknown out type here -> get max possible array length
                // With no requested type, a 64000-element buffer in format 0xfe lets the server
                // choose. first tells Tine2Doocs to use the full array length when no completion
                // length comes back.
                dout = new TDataType(64000, (short) 0xfe);
                first = true;
            }
            ea.tData = dout;
        } else
            first = false;

        dev = new TLink(adr, cp, dout, din, (short) 1);
        // Waits at most 500 ms. The link is cancelled right after, so each get opens and closes
        // its own link.
        cc = dev.execute(500, true); // max expected result in 500msec
        String errStr = dev.getError(cc);
        dev.cancel();
        if (cc != 0) { // probably time out or inv. address
            dataOut.error(cc, errStr);
            return;
        } else
            Tine2Doocs(dout, dataOut, first);
    }

    /**
     * static routine for TineMonitoring class
     * 
     * @param TDataType
     * @param EqData
     * @param boolean
     */
    public static void Tine2Doocs(TDataType dout, EqData dataOut, boolean first) {
        time_t tm = new time_t(0);
        // The time stamp is the local receive time in seconds.
        dataOut.set_time((int) (System.currentTimeMillis() / 1000L));
        short type = dout.getFormat();
        int Size = dout.getArrayLength();
        int lArray = dout.getCompletionLength();
        if (first && lArray == 0)
            lArray = Size; // we requested a single data from API

        dout.toString(); // Hack to set correct data in dout
        // -> for completion length set
        switch (type) {
        case 0x00: { // double
            if (lArray <= 1) {
                dataOut.set_type(6);
                double[] fa = new double[1];
                dout.getData(fa);
                dataOut.set(fa[0]);
            } else {
                // dataOut is reallocated only when it is too small; a larger existing array keeps
                // its length.
                double[] fa = new double[lArray];
                dout.getData(fa);
                if (dataOut.array_length() < lArray)
                    dataOut.allocate_array(110, lArray, 0);
                dataOut.set_type(110);
                for (int i = 0; i < lArray; ++i) {
                    dataOut.set(fa[i], i);
                }
            }
            break;
        }
        case 0x01: { // short
            if (lArray <= 1) {
                dataOut.set_type(8);
                short[] fa = new short[1];
                dout.getData(fa);
                dataOut.set(fa[0]);
            } else {
                short[] fa = new short[lArray];
                dout.getData(fa);
                if (dataOut.array_length() < lArray)
                    dataOut.allocate_array(115, lArray, 0);
                for (int i = 0; i < lArray; ++i) {
                    dataOut.set(fa[i], i);
                }
            }
            break;
        }
        case 0x02: { // byte
            if (lArray <= 1) {
                dataOut.set_type(1);
                byte[] fa = new byte[1];
                dout.getData(fa);
                dataOut.set(fa[0]);
            } else {
                byte[] fa = new byte[lArray];
                dout.getData(fa);
                if (dataOut.array_length() < lArray)
                    dataOut.allocate_array(105, lArray, 0);
                for (int i = 0; i < lArray; ++i) {
                    dataOut.set(fa[i], i);
                }
            }
            break;
        }
        case 0x03: { // int
            if (lArray <= 1) {
                dataOut.set_type(1);
                int[] fa = new int[1];
                dout.getData(fa);
                dataOut.set(fa[0]);
            } else {
                int[] fa = new int[lArray];
                dout.getData(fa);
                if (dataOut.array_length() < lArray)
                    dataOut.allocate_array(105, lArray, 0);
                for (int i = 0; i < lArray; ++i) {
                    dataOut.set(fa[i], i);
                }
            }
            break;
        }
        case 0x04: { // text single str
            char[] fa = new char[lArray];
            dout.getData(fa);
            if (dataOut.array_length() < lArray)
                dataOut.allocate_array(7, lArray, 0);
            dataOut.set_text(new String(fa));
            break;
        }
        // A single float is still stored through the indexed setter at index 0.
        case 0x05: { // float
            if (lArray <= 1)
                lArray = 1;
            float[] fa = new float[lArray];
            dout.getData(fa);
            if (dataOut.array_length() < lArray)
                dataOut.allocate_array(100, lArray, 0);
            for (int i = 0; i < lArray; ++i) {
                dataOut.set(fa[i], i);
            }
            break;
        }
        case 0x08: { // NAME8
            char[] fa = new char[8 * lArray];
            char[] cha = new char[8];
            dout.getData(fa);
            // forward data to user space
            if (dataOut.array_length() < lArray)
                dataOut.allocate_array(103, lArray, 0);
            for (int i = 0; i < lArray; ++i) {
                // Fixed-width names sit back to back. Element i starts at i*8, so i = 2 covers
                // chars 16 to 23, and padding is trimmed.
                System.arraycopy(fa, i * 8, cha, 0, 8);
                // A single NAME8 is stored as a plain string. Arrays are stored as entries with
                // zero numbers and time.
                if (lArray > 1)
                    dataOut.set(0, 0.0F, 0.0F, tm, new String(cha).trim(), i);
                else
                    dataOut.set(new String(cha).trim());
            }
            break;
        }
        case 0x09: { // NAME16
            char[] fa = new char[16 * lArray];
            char[] cha = new char[16];
            dout.getData(fa);
            // forward data to user space
            if (dataOut.array_length() < lArray)
                dataOut.allocate_array(113, lArray, 0);
            for (int i = 0; i < lArray; ++i) {
                System.arraycopy(fa, i * 16, cha, 0, 16);
                dataOut.set(new String(cha).trim(), i);
            }
            break;
        }
        case 0x0a: { // NAME16FI
            de.desy.tine.types.NAME16FI[] fa = new de.desy.tine.types.NAME16FI[lArray];
            dout.getData((TCompoundDataObject[]) fa);
            // forward data to user space
            if (dataOut.array_length() < lArray)
                dataOut.allocate_array(111, lArray, 0);
            for (int i = 0; i < lArray; ++i) {
                dataOut.set(fa[i].name.trim(), fa[i].fval, fa[i].ival, i);
            }
            break;
        }
        case 0x0d: { // NAME32
            char[] fa = new char[32 * lArray];
            char[] cha = new char[32];
            dout.getData(fa);
            // forward data to user space
            if (dataOut.array_length() < lArray)
                dataOut.allocate_array(118, lArray, 0);
            for (int i = 0; i < lArray; ++i) {
                // Element i starts at i*32, so i = 1 covers chars 32 to 63.
                System.arraycopy(fa, i * 32, cha, 0, 32);
                dataOut.set(new String(cha).trim(), i);
            }
            break;
        }
        case 0x0e: { // FLTINT
            FLTINT[] fa = new FLTINT[lArray];
            dout.getData((TCompoundDataObject[]) fa);
            // forward data to user space
            if (dataOut.array_length() < lArray)
                dataOut.allocate_array(114, lArray, 0);
            for (int i = 0; i < lArray; ++i) {
                dataOut.set(fa[i].fval, fa[i].ival, i);
            }
            break;
        }
        case 0x0f: { // INTINT
            INTINT[] fa = new INTINT[lArray];
            dout.getData((TCompoundDataObject[]) fa);
            // forward data to user space
            if (dataOut.array_length() < lArray)
                dataOut.allocate_array(116, lArray, 0);
            for (int i = 0; i < lArray; ++i) {
                dataOut.set(fa[i].i1val, fa[i].i2val, i);
            }
            break;
        }
        case 0x10: {
            dataOut.error(101, "unspported type");
            break;
        }
        case 0x12: { // TDS
            TDS[] tdsa = new TDS[lArray];
            dout.getData(tdsa);
            // forward data to user space
            if (dataOut.array_length() < lArray)
                dataOut.allocate_array(101, lArray, 0);
            for (int i = 0; i < lArray; ++i) {
                dataOut.set(tdsa[i].tm, tdsa[i].data, tdsa[i].status, i);
            }
            break;
        }
        case 0x13: { // NAME48
            char[] fa = new char[48 * lArray];
            char[] cha = new char[48];
            dout.getData(fa);
            // forward data to user space
            if (dataOut.array_length() < lArray)
                dataOut.allocate_array(103, lArray, 0);
            for (int i = 0; i < lArray; ++i) {
                System.arraycopy(fa, i * 48, cha, 0, 48);
                dataOut.set(0, 0.0F, 0.0F, tm, new String(cha).trim(), i);
            }
            break;
        }
        case 0x15: {
            dataOut.error(101, "unspported type");
            break;
        }
        case 0x16: {
            dataOut.error(101, "unspported type");
            break;
        }
        case 0x18: { // USTRING
            USTRING[] ua = new USTRING[lArray];
            dout.getData((TCompoundDataObject[]) ua);
            // forward data to user space
            if (dataOut.array_length() < lArray)
                dataOut.allocate_array(103, lArray, 0);
            for (int i = 0; i < lArray; ++i) {
                if (ua[i].tm != 0)
                    dataOut.set(ua[i].ival, ua[i].f1val, ua[i].f2val,
                            new time_t(ua[i].tm), ua[i].str, i);
                else
                    dataOut.set(ua[i].ival, ua[i].f1val, ua[i].f2val,
                            new time_t(0), ua[i].str, i);
            }
            break;
        }
        case 0x1c: { // SPECTRUM
            SPECTRUM fa = new SPECTRUM();
            dout.getData(fa);
            // forward data to user space
            dataOut.set(fa); // EqData object include spectrum
            break;
        }
        case 0x1d: { // single bus address
            ADDRESS[] fa = new ADDRESS[lArray];
            dout.getData((TCompoundDataObject[]) fa);
            // forward data to user space
            dataOut.set(fa[0].i1val, fa[0].i2val, fa[0].i3val, fa[0].i4val);
            // Only the first address of the array is passed on.
            break;
        }
        case 0x21: { // boolean
            if (lArray <= 1) {
                dataOut.set_type(4);
                byte[] fa = new byte[1];
                dout.getData(fa);
                dataOut.set_bool(fa[0]);
            } else {
                byte[] fa = new byte[lArray];
                dout.getData(fa);
                if (dataOut.array_length() < lArray)
                    dataOut.allocate_array(119, lArray, 0);
                for (int i = 0; i < lArray; ++i) {
                    dataOut.set(fa[i], i);
                }
            }
            break;
        }
        case 0x24: { // NAME64
            char[] fa = new char[lArray * 64];
            char[] cha = new char[64];
            dout.getData(fa);
            if (dataOut.array_length() < lArray)
                dataOut.allocate_array(117, lArray, 0);
            for (int i = 0; i < lArray; ++i) {
                System.arraycopy(fa, i * 64, cha, 0, 64);
                dataOut.set(new String(cha).trim(), i);
            }
            break;
        }
        case 0x2a: { // NAME16II
            de.desy.tine.types.NAME16II[] fa = new de.desy.tine.types.NAME16II[lArray];
            dout.getData((TCompoundDataObject[]) fa);
            // forward data to user space
            if (dataOut.array_length() < lArray)
                dataOut.allocate_array(112, lArray, 0);
            for (int i = 0; i < lArray; ++i) {
                dataOut.set(fa[i].name.trim(), fa[i].i1val, fa[i].i2val, i);
            }
            break;
        }
        // Format 0xff yields type 0 with no data and no error.
        case 0xff: { // NULL
            dataOut.set_type(0);
            break;
        }
        default: {
            dataOut.error(101, "unspported type");
            break;
        }
        }
    }

    /**
     * convert config of EqData to TDataType
     * 
     * @param EqData
     *            dataOut
     * @return short tdt
     */
    public short convertDoocsToTineFormat(EqData dataOut) {
        // Scalar and array DOOCS types share one TINE format, for example 2 and 100 both give
        // 0x05. Unknown types give 0xff, which Tine_din sends as empty data.
        switch (dataOut.type()) {
        case 0:
            return (short) 0xff;
        case 1:
            return 0x03;
        case 2:
            return 0x05;
        case 3:
            return 0x04;
        case 4:
            return 0x21;
        case 5:
            return 0x09;
        case 6:
            return 0x00;
        case 7:
            return 0x04;
        case 8:
            return 0x01;
        case 12:
            return 0x12;
        case 13:
            return 0x1f;
        case 14:
            return 0x1d;
        case 15:
            return 0x1b;
        case 16:
            return 0x18;
        case 17:
            return 0x1a;
        case 18:
            return 0x1e;
        case 19:
            return 0x1c;
        case 20:
            return 0x2f;
        case 21:
            return 0x1b;
        case 100:
            return 0x05;
        case 101:
            return 0x12;
        case 102:
            return 0x1f;
        case 103:
            return 0x18;
        case 104:
            return 0x1a;
        case 105:
            return 0x03;
        case 106:
            return 0x04;
        case 107:
            return 0x20;
        case 108:
            return 0x1b;
        case 109:
            return 0x05;
        case 110:
            return 0x00;
        case 111:
            return 0x0a;
        case 112:
            return 0x2a;
        case 113:
            return 0x09;
        case 114:
            return 0x0e;
        case 115:
            return 0x01;
        case 116:
            return 0x0f;
        case 117:
            return 0x24;
        case 118:
            return 0x0d;
        case 119:
            return 0x21;
        default:
            return (short) 0xff;
        }
    }

    /**
     * write data to a TINE server
     * 
     * @param ea
     *            given address
     * @param dataIn
     *            data to write
     * @param dataOut
     *            return for status information
     */
    private void Tine_set_connect(EqAdr ea, EqData dataIn, EqData dataOut) {
        String cp = ea.property();
        String adr = "/" + ea.facility() + "/" + ea.device() + "/" + ea.location();
        Tine_din(adr, cp, dataIn, dataOut);
    }

    private void Tine_din(String adr, String cp, EqData dataIn, EqData dataOut) {
        TDataType dout = new TDataType();
        TDataType din = null;
        TLink dev = null; // device link
        int cc = 0;
        int len;
        String str;
        // convert the input data to the matching TINE format
        switch (convertDoocsToTineFormat(dataIn)) {
        case 0x00: { // double
            len = dataIn.length();
            double[] b = new double[len];
            if (len == 1)
                b[0] = dataIn.get_double();
            else
                for (int i = 0; i < len; i++)
                    b[i] = dataIn.get_double(i);
            din = new TDataType(b);
            break;
        }
        case 0x01: { // short
            len = dataIn.length();
            short[] b = new short[len];
            if (len == 1)
                b[0] = (short) dataIn.get_int();
            else
                for (int i = 0; i < len; i++)
                    b[i] = (short) dataIn.get_int(i);
            din = new TDataType(b);
            break;
        }
        case 0x02: { // byte
            len = dataIn.length();
            byte[] b = new byte[len];
            if (len == 1)
                b[0] = (byte) dataIn.get_int();
            else
                for (int i = 0; i < len; i++)
                    b[i] = (byte) dataIn.get_int(i);
            din = new TDataType(b);
            break;
        }
        case 0x03: { // int
            len = dataIn.length();
            int[] b = new int[len];
            if (len == 1)
                b[0] = dataIn.get_int();
            else
                for (int i = 0; i < len; i++)
                    b[i] = dataIn.get_int(i);
            din = new TDataType(b);
            break;
        }
        case 0x04: { // text
            str = dataIn.get_string_arg();
            len = str.length();
            char[] b;
            // An empty string is sent as a one-char buffer holding the default char.
            if (len > 0) {
                b = new char[len];
                for (int i = 0; i < len; i++)
                    b[i] = str.charAt(i);
            } else {
                len = 1;
                b = new char[1];
            }
            din = new TDataType(b);
            break;
        }
        case 0x05: { // float
            len = dataIn.length();
            float[] b = new float[len];
            if (len == 1)
                b[0] = dataIn.get_float();
            else
                for (int i = 0; i < len; i++)
                    b[i] = dataIn.get_float(i);
            din = new TDataType(b);
            break;
        }
        case 0x08: { // NAME8
            len = dataIn.length();
            NAME8[] b = new NAME8[len];
            if (len == 1) {
                b[0] = new NAME8(dataIn.get_string());
                b[0].toName();
            } else {
                for (int i = 0; i < len; i++) {
                    b[i] = new NAME8(dataIn.get_string_arg(i));
                    b[i].toName();
                }
            }
            din = new TDataType((TCompoundDataObject[]) b);
            break;
        }
        case 0x09: { // NAME16
            len = dataIn.array_length();
            de.desy.tine.types.NAME16[] b;
            // NAME16 uses array_length, not length. A value of 0 or 1 sends the single string from
            // get_string.
            if (len <= 1) {
                b = new de.desy.tine.types.NAME16[1];
                str = dataIn.get_string();
                b[0] = new de.desy.tine.types.NAME16(str);
            } else {
                b = new de.desy.tine.types.NAME16[len];
                for (int i = 0; i < len; i++) {
                    String str1 = dataIn.get_string_arg(i);
                    b[i] = new de.desy.tine.types.NAME16(str1);
                }
            }
            din = new TDataType((TCompoundDataObject[]) b);
            break;
        }
        case 0x0a: { // NAME16FI
            len = dataIn.length();
            de.desy.tine.types.NAME16FI[] b = new de.desy.tine.types.NAME16FI[len];
            NAME16FI[] n16fi = dataIn.get_name16fi();
            for (int i = 0; i < len; i++)
                b[i] = new de.desy.tine.types.NAME16FI(dataIn.get_string_arg(i),
                        n16fi[i].f_data, n16fi[i].i_data);
            din = new TDataType((TCompoundDataObject[]) b);
            break;
        }
        case 0x0d: { // NAME32
            len = dataIn.length();
            de.desy.tine.types.NAME32[] b = new de.desy.tine.types.NAME32[len];
            if (len == 1)
                b[0] = new de.desy.tine.types.NAME32(dataIn.get_string());
            else
                for (int i = 0; i < len; i++)
                    b[i] = new de.desy.tine.types.NAME32(dataIn.get_string_arg(i));
            din = new TDataType((TCompoundDataObject[]) b);
            break;
        }
        case 0x0e: { // FLTINT
            len = dataIn.length();
            FLTINT[] b = new FLTINT[len];
            for (int i = 0; i < len; i++) {
                FI fi = dataIn.get_fi(i);
                b[i] = new FLTINT(fi.f_data, fi.i_data);
            }
            din = new TDataType((TCompoundDataObject[]) b);
            break;
        }
        case 0x0f: { // LNGINT
            len = dataIn.length();
            LNGINT[] b = new LNGINT[len];
            for (int i = 0; i < len; i++) {
                II ii = dataIn.get_ii(i);
                b[i] = new LNGINT(ii.i1_data, ii.i2_data);
            }
            din = new TDataType((TCompoundDataObject[]) b);
            break;
        }
        case 0x10: { // DBLINT
            len = dataIn.length();
            DBLINT[] db = new DBLINT[len];
            if (len == 1) {
                FIS fis = dataIn.get_fis();
                db[0] = new DBLINT(fis.f_data, fis.i_data);
            } else {
                for (int i = 0; i < len; i++) {
                    FIS fis = dataIn.get_fis(i);
                    db[i] = new DBLINT(fis.f_data, fis.i_data);
                }
            }
            din = new TDataType((TCompoundDataObject[]) db);
            break;
        }
        case 0x12: { // TDS
            len = dataIn.length();
            de.desy.tine.types.TDS[] b = new de.desy.tine.types.TDS[len];
            if (len == 1) {
                TDS tds = dataIn.get_tds();
                b[0] = new de.desy.tine.types.TDS(tds.data, tds.tm.value,
                        tds.status.value);
                b[0].toStruct();
            } else {
                for (int i = 0; i < len; i++) {
                    TDS tds = dataIn.get_tds(i);
                    b[i] = new de.desy.tine.types.TDS(tds.data, tds.tm.value,
                            tds.status.value);
                    b[i].toStruct();
                }
            }
            din = new TDataType((TCompoundDataObject[]) b);
            break;
        }
        case 0x13: { // NAME48
            len = dataIn.length();
            NAME48[] b = new NAME48[len];
            if (len == 1) {
                b[0] = new NAME48(dataIn.get_string());
                b[0].toName();
            } else {
                for (int i = 0; i < len; i++) {
                    b[i] = new NAME48(dataIn.get_string_arg(i));
                    b[i].toName();
                }
            }
            din = new TDataType((TCompoundDataObject[]) b);
            break;
        }
        case 0x15: { // NAME16I
            len = dataIn.length();
            NAME16I[] b = new NAME16I[len];
            if (len == 1) {
                USTR us = dataIn.get_ustr(0);
                b[0] = new NAME16I(dataIn.get_string(), us.i1_data);
                b[0].toStruct();
            } else {
                for (int i = 0; i < len; i++) {
                    USTR us = dataIn.get_ustr(i);
                    b[i] = new NAME16I(dataIn.get_string_arg(i), us.i1_data);
                    b[i].toStruct();
                }
            }
            din = new TDataType((TCompoundDataObject[]) b);
            break;
        }
        case 0x16: { // NAME32I
            len = dataIn.length();
            NAME32I[] b = new NAME32I[len];
            if (len == 1) {
                USTR us = dataIn.get_ustr(0);
                b[0] = new NAME32I(dataIn.get_string(), us.i1_data);
            } else {
                for (int i = 0; i < len; i++) {
                    USTR us = dataIn.get_ustr(i);
                    b[i] = new NAME32I(dataIn.get_string_arg(i), us.i1_data);
                }
            }
            din = new TDataType((TCompoundDataObject[]) b);
            break;
        }
        case 0x18: { // USTRING
            len = dataIn.length();
            USTRING[] b = new USTRING[len];
            if (len == 1) {
                USTR us = dataIn.get_ustr(0);
                // A single USTRING without string data fails before any link is opened.
                if (us == null || us.str_data == null) {
                    dataOut.error(101, "set: Bad CF_USTRING in input data");
                    return;
                }
                b[0] = new USTRING(us.i1_data, us.f1_data, us.f2_data,
                        us.tm.value, dataIn.get_string_arg());
            } else {
                for (int i = 0; i < len; i++) {
                    USTR us = dataIn.get_ustr(i);
                    b[i] = new USTRING(us.i1_data, us.f1_data, us.f2_data,
                            us.tm.value, dataIn.get_string_arg(i));
                }
            }
            din = new TDataType((TCompoundDataObject[]) b);
            break;
        }
        case 0x1c: { // SPECTRUM
            SPECTRUM sp = dataIn.get_spectrum();
            de.desy.tine.types.SPECTRUM b = new de.desy.tine.types.SPECTRUM();
            b.comment = new String(sp.comment).trim();
            b.tm = sp.tm.value;
            b.s_start = sp.s_start;
            b.s_inc = sp.s_inc;
            b.status = sp.status;
            b.d_spect_array = sp.d_spect_array;
            // The spectrum length always follows the data array.
            b.length = sp.d_spect_array.length;
            b.toStruct();
            din = new TDataType(b);
            break;
        }
        case 0x21: { // boolean
            len = dataIn.length();
            int[] b = new int[len];
            if (len == 1)
                b[0] = dataIn.get_int();
            else
                for (int i = 0; i < len; i++)
                    b[i] = dataIn.get_int(i);
            din = new TDataType(b);
            break;
        }
        case 0x24: { // NAME64
            len = dataIn.array_length();
            de.desy.tine.types.NAME64[] b;
            if (len <= 1) {
                b = new de.desy.tine.types.NAME64[1];
                String str1 = dataIn.get_string();
                b[0] = new de.desy.tine.types.NAME64(str1);
            } else {
                b = new de.desy.tine.types.NAME64[len];
                for (int i = 0; i < len; i++) {
                    String str1 = dataIn.get_string_arg(i);
                    b[i] = new de.desy.tine.types.NAME64(str1);
                }
            }
            din = new TDataType((TCompoundDataObject[]) b);
            break;
        }
        case 0x2a: { // NAME16II
            len = dataIn.length();
            de.desy.tine.types.NAME16II[] b = new de.desy.tine.types.NAME16II[len];
            NAME16II[] n16ii = dataIn.get_name16ii();
            for (int i = 0; i < len; i++)
                b[i] = new de.desy.tine.types.NAME16II(dataIn.get_string_arg(i),
                        n16ii[i].i1_data, n16ii[i].i2_data);
            din = new TDataType((TCompoundDataObject[]) b);
            break;
        }
        case 0xff: { // NULL
            din = new TDataType();
            break;
        }
        default: {
            dataOut.error(101, "unspported data type");
            return;
        }
        }
        dev = new TLink(adr, cp, dout, din, (short) 2);
        // Writes wait up to 3000 ms; only completion codes 0 and -141 count as success.
        cc = dev.execute(3000);
        if (!error(cc, false)) {
            if (dev != null) {
                String errStr = dev.getError(cc);
                dataOut.error(cc, errStr);
            } else
                dataOut.error(101, "unspported type");
        }
        // The link is cancelled after every write, whether it succeeded or not.
        dev.cancel();
    }

    /**
     * set call for Tango protocol implementation.
     * 
     * @param EqAdr
     *            ea (DOOCS style)
     * @param EqData
     *            dataIn
     * @param EqData
     *            dataOut
     * @param ENSinfo
     *            info
     */
    private void Tango_set_connect(EqAdr ea, EqData dataIn, EqData dataOut,
            ENSinfo info) {
        String adr = "tango://" + new String(info.hostname).trim() + "/"
                + new String(info.server_name).trim() + "/" + ea.device() + "/"
                + ea.location();
        String cp = ea.property();
        try {
            AttributeData ad = new AttributeData(adr, cp);
            // data_format 1 writes a float array, and a scalar input is wrapped into a one-element
            // array.
            switch (ad.attrinfo.data_format.value()) {
            case 1: { // spectrum attribute
                float[] fdata;
                if (dataIn.array_length() > 0)
                    fdata = dataIn.get_float_array();
                else {
                    fdata = new float[1];
                    fdata[0] = dataIn.get_float();
                }
                ad.set(fdata);
                break;
            }
            default:
                // Types 3, 5 and 16 are written as text. Others are written by attribute type as
                // int or float. Unlisted attribute types print a note and leave dataOut unchanged.
                switch (dataIn.type()) {
                case 3:
                case 5:
                case 16: {
                    String s = dataIn.get_string_arg();
                    ad.set(s);
                    break;
                }
                default:
                    switch (ad.devattr.getType()) {
                    case 1:
                    case 2:
                    case 3:
                    case 6:
                    case 7:
                    case 23:
                    case 24:
                    case 27: {
                        int data = dataIn.get_int();
                        ad.set(data);
                        break;
                    }
                    case 4:
                    case 5: {
                        float data = dataIn.get_float();
                        ad.set(data);
                        break;
                    }
                    default:
                        System.out.println("Not Tango data type implemented");
                        break;
                    }
                    break;
                }
                break;
            }
        } catch (DevFailed e1) {
            // not an attribute: execute it as command
            try {
                CommandData cod = new CommandData(adr, cp);
                // The reply goes into the static tango_cmd_str_, shared by all instances, and is
                // handed out by the next get of a command name.
                tango_cmd_str_ = cod.executeCommand(dataIn.get_string_arg());
            } catch (DevFailed e2) {
                dataOut.error(101, e1.errors[0].desc);
                Except.print_exception(e1);
            }
        }
    }

    /**
     * check if a TINE completion code is accepted as success
     * 
     * @param cc
     *            completion code
     * @param get
     *            true for a get call, false for a set call
     * @return true if the code is accepted
     */
    private boolean error(int cc, boolean get) {
        // get accepts 0, 2, 36 and 38; set accepts 0 and -141.
        if (get) {
            if (cc == 0)
                return true;
            if (cc == 2)
                return true;
            if (cc == 36)
                return true;
            if (cc == 38)
                return true;
        } else {
            if (cc == 0)
                return true;
            if (cc == -141)
                return true;
        }
        return false;
    }

    /**
     * convert a TINE format and size to the DOOCS data type
     * 
     * @param type
     *            TINE format
     * @param Size
     *            number of elements
     * @return DOOCS data type
     */
    private int Tine_Doocs_type(int type, int Size) {
        // A size of 1 picks the scalar DOOCS type and anything else the array type. For example,
        // format 5 with 1 element gives 2, and with 20 elements gives 100.
        switch (type) {
        case 0:
            if (Size == 1)
                return 2;
            return 100;
        case 1:
            if (Size == 1)
                return 8;
            return 115;
        case 2:
            if (Size == 1)
                return 1;
            return 105;
        case 3:
            if (Size == 1)
                return 1;
            return 105;
        case 4:
            return 7;
        case 5:
            if (Size == 1)
                return 2;
            return 100;
        case 8:
        case 9:
            return 113;
        case 11:
            if (Size == 1)
                return 4;
            return 119;
        case 13:
            return 118;
        case 14:
            return 114;
        case 15:
            return 116;
        case 16:
            if (Size == 1)
                return 17;
            return 104;
        case 18:
            if (Size == 1)
                return 12;
            return 101;
        case 19:
            if (Size == 1)
                return 3;
            return 103;
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
            return 103;
        case 25:
            if (Size == 1)
                return 13;
            return 102;
        case 26:
            if (Size == 1)
                return 17;
            return 104;
        case 27:
            return 15;
        case 28:
            return 19;
        case 29:
            if (Size == 1)
                return 14;
            return 14;
        case 30:
            if (Size == 1)
                return 18;
            return 18;
        case 31:
            if (Size == 1)
                return 13;
            return 102;
        case 32:
            if (Size == 1)
                return 107;
            return 107;
        case 33:
            if (Size == 1)
                return 4;
            return 119;
        case 34:
            if (Size == 1)
                return 15;
            return 15;
        case 36:
            return 117;
        case 254:
            if (Size == 1)
                return 0;
            return 0;
        default:
            return 0;
        }
    }

    /**
     * send a Epics input call for given adress
     * 
     * @param adr
     *            given Address
     * @param channel_name
     *            channel name to read
     * @param dataIn
     * @param dataOut
     */
    private void Epics_get_connect(EqAdr adr, String channel_name,
            EqData dataIn, EqData dataOut) {
        Channel channel = null;
        String err_msg = new String();
        DBR dbr = null;

        // The CA context is static and built on first use from the first address's host; later
        // addresses share it.
        if (context == null)
            createContext(adr);

        // main try block
        try {
            // Create channel
            channel = context.createChannel(channel_name);
            // Each step waits up to 0.2 s. Failures of create, pend or get all end up in err_msg
            // through the three catches below.
            context.pendIO(0.2);
            dbr = channel.get(); // get action
            context.pendIO(0.2);

        } catch (CAException exp) {
            err_msg = exp.getMessage();
        } catch (TimeoutException exp) {
            err_msg = exp.getMessage();
        } catch (IllegalStateException exp) {
            err_msg = exp.getMessage();
        } finally {
            // An empty err_msg means success. The channel is destroyed either way, so every get
            // makes a new channel.
            if (!err_msg.isEmpty())
                dataOut.error(106, "EPICS_ERROR" + err_msg);
            // convert DBR to EqData
            else
                Epics2Doocs(dataOut, dbr);

            // destroy channel
            if (channel != null) {
                try {
                    channel.destroy();
                    context.flushIO();
                } catch (CAException ex) {
                    System.out.println(ex.getMessage());
                }
            }
        }
        return;
    }

    private void Epics_set_connect(EqAdr adr, String channel_name,
            EqData dataIn, EqData dataOut) {
        Channel channel = null;
        String err_msg = new String();

        if (context == null)
            createContext(adr);

        // main try block
        try {
            // Create channel
            channel = context.createChannel(channel_name);
            context.pendIO(0.2);
            switch (dataIn.type()) {
            case 1: // int
                channel.put(dataIn.get_int());
                break;
            case 2: // float
                channel.put(dataIn.get_float());
                break;
            case 6: // double
                channel.put(dataIn.get_double());
                break;
            case 8: // short
                channel.put((short) dataIn.get_int());
                break;
            case 3:
            case 5:
                channel.put(dataIn.get_string_arg());
                break;
            case 100: {
                float[] f_buf = new float[dataIn.array_length()];
                for (int i = 0; i < f_buf.length; i++)
                    f_buf[i] = dataIn.get_float(i);
                channel.put(f_buf);
                break;
            }
            case 105: {
                int[] i_buf = new int[dataIn.array_length()];
                for (int i = 0; i < i_buf.length; i++)
                    i_buf[i] = dataIn.get_int(i);
                channel.put(i_buf);
                break;
            }
            case 110: {
                double[] d_buf = new double[dataIn.array_length()];
                for (int i = 0; i < d_buf.length; i++)
                    d_buf[i] = dataIn.get_double(i);
                channel.put(d_buf);
                break;
            }
            case 115: {
                short[] sh_buf = new short[dataIn.array_length()];
                for (int i = 0; i < sh_buf.length; i++)
                    sh_buf[i] = (short) dataIn.get_int(i);
                channel.put(sh_buf);
                break;
            }
            default: {
                dataOut.error(101, "unspported data type");
                break;
            }
            }
            context.pendIO(0.2);
        } catch (CAException exp) {
            err_msg = exp.getMessage();
        } catch (TimeoutException exp) {
            err_msg = exp.getMessage();
        } catch (IllegalStateException exp) {
            err_msg = exp.getMessage();
        } finally {
            // An exception message overrides a type error already set in the switch; the channel
            // is destroyed either way.
            if (!err_msg.isEmpty())
                dataOut.error(106, "EPICS_ERROR: " + err_msg);
            // destroy channel
            if (channel != null) {
                try {
                    channel.destroy();
                    context.flushIO();
                } catch (CAException ex) {
                    System.out.println(ex.getMessage());
                }
            }
        }
        return;
    }

    /**
     * convert a DBR to type DOOCS EqData object
     * 
     * @param dataOut
     * @param dbr
     */
    public static void Epics2Doocs(EqData dataOut, DBR dbr) {
        DBRType type = dbr.getType();
        int size = dbr.getCount();
        Object obj = dbr.getValue();
        if (type.isDOUBLE()) {
            double[] data = (double[]) (obj);
            // A count of 1 gives a scalar type (6, 2, 1, 8); more gives the array type (110, 100,
            // 105, 115).
            if (size == 1) {
                dataOut.set_type(6);
                dataOut.set(data[0]);
            } else {
                dataOut.set_type(110);
                for (int i = 0; i < data.length; i++)
                    dataOut.set(data[i], i);
            }
        } else if (type.isFLOAT()) {
            float[] data = (float[]) (obj);
            if (size == 1) {
                dataOut.set_type(2);
                dataOut.set(data[0]);
            } else {
                dataOut.set_type(100);
                for (int i = 0; i < data.length; i++)
                    dataOut.set(data[i], i);
            }
        } else if (type.isSTRING()) {
            // Only the first string of a string array is kept.
            String[] str = (String[]) (obj);
            dataOut.set_type(3);
            dataOut.set(str[0]);
        } else if (type.isINT()) {
            int[] data = (int[]) (obj);
            if (size == 1) {
                dataOut.set_type(1);
                dataOut.set(data[0]);
            } else {
                dataOut.set_type(105);
                for (int i = 0; i < data.length; i++)
                    dataOut.set(data[i], i);
            }
        } else if (type.isSHORT() || type.isENUM()) {
            short[] data = (short[]) (obj);
            if (size == 1) {
                dataOut.set_type(8);
                dataOut.set(data[0]);
            } else {
                dataOut.set_type(115);
                for (int i = 0; i < data.length; i++)
                    dataOut.set(data[i], i);
            }
        } else if (type.isBYTE()) {
            // Bytes are always stored as an array of type 106, even for a single element.
            dataOut.set_type(106);
            byte[] data = (byte[]) (dbr.getValue());
            for (int i = 0; i < data.length; i++)
                dataOut.set(data[i], i);
        } else {
            dataOut.set_type(0);
            dataOut.error(101, "unspported type");
        }
    }

    /**
     * create a new JCA context for EPICS protocol
     * 
     * @param adr
     */
    public static void createContext(EqAdr adr) {
        DefaultConfigurationBuilder builder = new DefaultConfigurationBuilder();
        DefaultConfiguration conf = new DefaultConfiguration("myContext");
        context = new CAJContext();
        String epics_addr_list = System.getProperty("EPICS_CA_ADDR_LIST");
        // A host item longer than 3 characters replaces the EPICS_CA_ADDR_LIST property as the
        // address list.
        if (adr.host().length() > 3)
            epics_addr_list = adr.host();
        // With neither a host item nor the property, JCALibrary.properties from the class path
        // configures the context.
        if (epics_addr_list == null) {
            InputStream is = ClassLoader
                    .getSystemResourceAsStream("JCALibrary.properties");
            if (is == null) {
                System.out
                        .println("Unable to load default configuration "
                                + "located in 'JCALibrary.properties' resource: ");
            } else {
                try (is) {
                    // Configure context.
                    context.configure(builder.build(is));
                } catch (SAXException ex) {
                    System.out.println("configuration error");
                } catch (IOException ex) {
                    System.out.println("configuration error");
                } catch (ConfigurationException ex) {
                    System.out.println("configuration error");
                }
            }
        } else {
            // Configure context.
            conf.setAttribute("addr_list", epics_addr_list);
            try {
                context.configure(conf);
            } catch (ConfigurationException ex) {
                System.out.println("configuration error");
            }
        }
    }
} // EqCall-Class
