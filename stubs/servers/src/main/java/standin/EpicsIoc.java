/*
 * Stand-in for an EPICS IOC, which cannot be had here: a channel access server on jca's
 * com.cosylab.epics.caj.cas with a few in-memory process variables.
 */
package standin;

import com.cosylab.epics.caj.cas.util.DefaultServerImpl;

import gov.aps.jca.JCALibrary;
import gov.aps.jca.cas.ServerContext;
import gov.aps.jca.dbr.DBRType;

/**
 * Serves STANDIN:DOUBLE, STANDIN:ARRAY (float array), STANDIN:INT and STANDIN:STRING on the
 * channel access port of this machine; values written are kept and pushed to monitors.
 */
public class EpicsIoc {
    public static void main(String[] args) throws Exception {
        DefaultServerImpl server = new DefaultServerImpl();
        server.createMemoryProcessVariable("STANDIN:DOUBLE", DBRType.DOUBLE, new double[] { 2.5 });
        server.createMemoryProcessVariable("STANDIN:ARRAY", DBRType.FLOAT, new float[] { 1, 2, 3, 4 });
        server.createMemoryProcessVariable("STANDIN:INT", DBRType.INT, new int[] { 7 });
        server.createMemoryProcessVariable("STANDIN:STRING", DBRType.STRING, new String[] { "hello" });
        ServerContext context = JCALibrary.getInstance()
                .createServerContext(JCALibrary.CHANNEL_ACCESS_SERVER_JAVA, server);
        System.out.println("EPICS stand-in registered STANDIN:DOUBLE, ARRAY, INT, STRING");
        context.run(0);
    }
}
