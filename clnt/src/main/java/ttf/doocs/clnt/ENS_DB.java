package ttf.doocs.clnt;

import java.net.InetAddress;
import java.util.Hashtable;

import com.sun.security.auth.module.UnixSystem;

/**
 * The local database of the name service: the server entries already found (by facility and
 * device), the TINE name lists, the ENS host and the Unix identity sent with every RPC call.
 * <br>
 * The ENS host comes from the setting ENSHOST (system property, else environment variable); it
 * may list several hosts separated by commas or blanks, and a failure moves on to the next one.
 */
public class ENS_DB {
    public static final Hashtable<String, ENSinfo> services_ = new Hashtable<String, ENSinfo>();
    private static final Hashtable<String, EqData> names_ = new Hashtable<String, EqData>();
    private static int ensIndex_ = 0;
    public static int uid_;
    public static int gid_;
    private static int[] groups_;
    private static String localhost_;

    public ENS_DB() {
        synchronized (services_) {
            if (localhost_ != null)
                return;
            UnixSystem us = new UnixSystem();
            uid_ = (int) us.getUid();
            gid_ = (int) us.getGid();
            long[] g = us.getGroups();
            groups_ = new int[g == null ? 0 : g.length];
            for (int i = 0; i < groups_.length; i++)
                groups_[i] = (int) g[i];
            try {
                localhost_ = InetAddress.getLocalHost().getHostName();
            } catch (java.io.IOException e) {
                localhost_ = "localhost";
            }
        }
    }

    /**
     * @param next
     *            true after a failure: take the next listed host
     * @return the ENS host
     */
    public String get_enshost(boolean next) {
        String setting = System.getProperty("ENSHOST", System.getenv("ENSHOST"));
        String[] hosts = (setting == null ? "localhost" : setting).trim().split("[\\s,]+");
        synchronized (services_) {
            if (next)
                ensIndex_++;
            return hosts[ensIndex_ % hosts.length];
        }
    }

    public String get_localhost() {
        return localhost_;
    }

    public int get_uid() {
        return uid_;
    }

    public int get_gid() {
        return gid_;
    }

    public int[] get_groups() {
        return groups_;
    }

    private static String key(EqAdr ea) {
        return ea.facility() + "/" + ea.device();
    }

    /**
     * @return the server entry of the address, or null when it was not found yet
     */
    public ENSinfo find(EqAdr ea) {
        return services_.get(key(ea));
    }

    public void append(EqAdr ea, ENSinfo info) {
        services_.put(key(ea), info);
    }

    /**
     * drops the entry of the address, so the next call asks the ENS again
     */
    public void remove(EqAdr ea, ENSinfo info) {
        ENSinfo old = services_.remove(key(ea));
        if (old != null && old.client_ != null) {
            synchronized (old) {
                try {
                    old.client_.close();
                } catch (Exception e) {
                }
                old.client_ = null;
            }
        }
    }

    /**
     * @return the name list kept under the key, or null
     */
    public EqData find(String key) {
        return names_.get(key);
    }

    public void append(String key, EqData names) {
        names_.put(key, names);
    }
}
