/*
 * Stand-in for the TINE client library (de.desy.tine), which no registry serves: only the members
 * that ttf.doocs.clnt calls, acting on the in-memory device table of TineStandIn.
 */
package de.desy.tine;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in: the TINE devices and properties that the links act on, read from the resource
 * tine-standin.txt (lines "FACILITY/SERVER/DEVICE/PROPERTY|format|values|description", values
 * separated by commas, format as in TDataType). Each value written is stored with its time in the
 * property's history.
 */
public class TineStandIn {
    public static class Property {
        public String name;
        public String description;
        public short format;
        public double[] values;
        public String text;
        /** value and time in s of each write, the first from loading */
        public final List<double[]> history = new ArrayList<double[]>();

        public void record() {
            history.add(new double[] { values == null ? 0 : values.length > 0 ? values[0] : 0,
                    System.currentTimeMillis() / 1000 });
        }
    }

    /** key "/FACILITY/SERVER/DEVICE/PROPERTY" */
    public static final Map<String, Property> table = new LinkedHashMap<String, Property>();

    static {
        try (InputStream in = TineStandIn.class.getResourceAsStream("/tine-standin.txt")) {
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            for (String line; (line = r.readLine()) != null;) {
                String[] f = line.split("\\|", -1);
                if (line.startsWith("#") || f.length < 4)
                    continue;
                Property p = new Property();
                p.name = f[0].substring(f[0].lastIndexOf('/') + 1);
                p.format = (short) Integer.decode(f[1].trim()).intValue();
                p.description = f[3].trim();
                if (p.format == 0x04) {
                    p.text = f[2];
                } else {
                    String[] v = f[2].split(",");
                    p.values = new double[v.length];
                    for (int i = 0; i < v.length; i++)
                        p.values[i] = Double.parseDouble(v[i].trim());
                }
                p.record();
                table.put("/" + f[0], p);
            }
        } catch (Exception e) {
            throw new IllegalStateException("tine-standin.txt: " + e, e);
        }
    }

    /**
     * @return the distinct names at one level (1 server, 2 device, 3 property) below the prefix
     */
    public static List<String> names(String prefix, int level) {
        List<String> l = new ArrayList<String>();
        synchronized (table) {
            for (String k : table.keySet()) {
                String[] f = k.split("/");
                if (k.startsWith(prefix) && !l.contains(f[level + 1]))
                    l.add(f[level + 1]);
            }
        }
        return l;
    }
}
