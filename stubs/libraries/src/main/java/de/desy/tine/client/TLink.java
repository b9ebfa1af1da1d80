/*
 * Stand-in for the TINE client library (de.desy.tine), which no registry serves: only the members
 * that ttf.doocs.clnt calls, acting on the in-memory device table of TineStandIn.
 */
package de.desy.tine.client;

import java.util.Timer;
import java.util.TimerTask;

import de.desy.tine.TineStandIn;
import de.desy.tine.dataUtils.TDataType;
import de.desy.tine.definitions.TErrorList;

/**
 * Stand-in: a link to a property of a device ("/FACILITY/SERVER/DEVICE"). Access 1 reads into
 * the output object, access 2 writes the input object.
 */
public class TLink {
    private final String key;
    private final TDataType dout;
    private final TDataType din;
    private final short access;
    private int status;
    private Timer timer;

    public TLink(String dev, String prop, TDataType dout, TDataType din, short access) {
        key = dev + "/" + prop;
        this.dout = dout;
        this.din = din;
        this.access = access;
    }

    public int execute(int ms, boolean wait) {
        return execute(ms);
    }

    /**
     * @return the completion code, 0 on success
     */
    public int execute(int ms) {
        TineStandIn.Property p;
        synchronized (TineStandIn.table) {
            p = TineStandIn.table.get(key);
            if (p == null)
                return status = TineStandIn.names(key.substring(0, key.lastIndexOf('/') + 1), 3)
                        .isEmpty() ? TErrorList.non_existent_device : TErrorList.non_existent_property;
            if (access == 2) {
                double[] v = din.numbers();
                String t = din.text();
                if (v == null && t == null || p.format == 0x04 && t == null)
                    return status = TErrorList.illegal_format;
                if (p.format == 0x04)
                    p.text = t;
                else if (v != null)
                    p.values = v;
                else
                    return status = TErrorList.illegal_format;
                p.record();
            } else
                dout.fill(p.format, p.values, p.text);
        }
        return status = 0;
    }

    /**
     * reads the property every pollMs and hands the link to the callback
     * 
     * @return 0, or a negative value when the link cannot be attached
     */
    public int attach(int mode, final TLinkCallback cb, int pollMs) {
        timer = new Timer(key, true);
        timer.schedule(new TimerTask() {
            public void run() {
                execute(0);
                cb.callback(TLink.this);
            }
        }, 0, Math.max(pollMs, 10));
        return 0;
    }

    public void cancel() {
        if (timer != null)
            timer.cancel();
    }

    public String getError(int cc) {
        return TErrorList.getErrorString(cc);
    }

    public TDataType getOutputDataObject() {
        return dout;
    }

    public int getLinkStatus() {
        return status;
    }

    public String getLastError() {
        return getError(status);
    }
}
