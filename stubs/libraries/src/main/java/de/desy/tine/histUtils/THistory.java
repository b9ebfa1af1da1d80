/*
 * Stand-in for the TINE client library (de.desy.tine), which no registry serves: only the members
 * that ttf.doocs.clnt calls, acting on the in-memory device table of TineStandIn.
 */
package de.desy.tine.histUtils;

import de.desy.tine.TineStandIn;
import de.desy.tine.definitions.TErrorList;
import de.desy.tine.types.FLTINT;

/**
 * Stand-in: the archive of the device table, the value (first element) and time of each write.
 * The property may be given with its ".HIST" suffix.
 */
public class THistory {
    /**
     * fills buf with the points between start and stop (s), at most max of them; buf[0] stays
     * null when there is none
     * 
     * @return 0, or the completion code
     */
    public static int getArchivedData(String fac, String dev, String prop, String loc,
            double start, double stop, FLTINT[] buf, THistorySource src, int max) {
        TineStandIn.Property p = TineStandIn.table
                .get("/" + fac + "/" + dev + "/" + loc + "/" + prop.replaceAll("\\.HIST$", ""));
        if (p == null)
            return TErrorList.non_existent_property;
        int n = 0;
        synchronized (TineStandIn.table) {
            for (double[] h : p.history)
                if (h[1] >= start && h[1] <= stop && n < Math.min(max, buf.length))
                    buf[n++] = new FLTINT((float) h[0], (int) h[1]);
        }
        return 0;
    }
}
