/*
 * Stand-in for the TINE client library (de.desy.tine), which no registry serves: only the members
 * that ttf.doocs.clnt calls, acting on the in-memory device table of TineStandIn.
 */
package de.desy.tine.queryUtils;

import java.util.List;

import de.desy.tine.TineStandIn;

/**
 * Stand-in: the name queries, answered from the device table.
 */
public class TQuery {
    private static String[] array(List<String> l) {
        return l.isEmpty() ? null : l.toArray(new String[0]);
    }

    /** @return the servers of a facility, or null */
    public static String[] getDeviceServers(String fac) {
        return array(TineStandIn.names("/" + fac + "/", 1));
    }

    /** @return the devices of a server, or null */
    public static String[] getDeviceNames(String fac, String srv) {
        return array(TineStandIn.names("/" + fac + "/" + srv + "/", 2));
    }

    /** @return the properties of a device (pattern "*"), or an empty array */
    public static TPropertyQuery[] getPropertyInformation(String fac, String srv, String dev,
            String pattern) {
        String prefix = "/" + fac + "/" + srv + "/" + dev + "/";
        List<String> names = TineStandIn.names(prefix, 3);
        TPropertyQuery[] q = new TPropertyQuery[names.size()];
        for (int i = 0; i < q.length; i++) {
            TineStandIn.Property p = TineStandIn.table.get(prefix + names.get(i));
            q[i] = new TPropertyQuery();
            q[i].prpName = p.name;
            q[i].prpDescription = p.description;
            q[i].prpFormat = p.format;
            q[i].prpSize = p.format == 0x04 ? p.text.length() : p.values.length;
        }
        return q;
    }
}
