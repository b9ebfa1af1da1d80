/*
 * Checks EqCall on EPICS channels served on the local host: plain reads, writes confirmed by a
 * read back, a monitor that reports changes until cleared, and the error for an unknown channel.
 * All tests share one EqCall, and writes and reads of a channel reach the same server, so a value
 * written is the one read next.
 */
package ttf.doocs.clnt;

import static org.junit.Assert.*;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * EqCall on epics:// addresses, against the stand-in IOC (standin.EpicsIoc) on this machine.
 */
public class EqCallEpicsTest {
    private final EqCall ec = new EqCall();

    private EqData get(String channel) {
        return ec.get(new EqAdr("epics://localhost/" + channel), new EqData());
    }

    @Test
    public void getsScalarsAndArrays() {
        EqData d = get("STANDIN:INT");
        assertEquals(0, d.error());
        assertEquals(1, d.type());
        assertEquals(7, d.get_int());
        EqData a = get("STANDIN:ARRAY");
        assertEquals(100, a.type());
        assertEquals(4, a.array_length());
        assertEquals(6, get("STANDIN:DOUBLE").type());
    }

    @Test
    public void setIsReadBack() {
        EqData in = new EqData();
        // The loop sets four values 10, 11, 12 and 13 by index, so the read back at index 3 must
        // be 13.
        in.allocate_array(100, 0, 0);
        for (int i = 0; i < 4; i++)
            in.set(10f + i, i);
        assertEquals(0, ec.set(new EqAdr("epics://localhost/STANDIN:ARRAY"), in).error());
        assertEquals(13f, get("STANDIN:ARRAY").get_float(3), 0);
        // init resets the object so the same EqData can carry a string, and the short "epics:"
        // address form is accepted as well.
        in.init();
        in.set("world");
        assertEquals(0, ec.set(new EqAdr("epics:STANDIN:STRING"), in).error());
        assertEquals("world", ec.get(new EqAdr("epics:STANDIN:STRING"), new EqData()).get_string());
    }

    @Test
    public void monitorSeesChangesUntilCleared() throws Exception {
        final BlockingQueue<Double> seen = new ArrayBlockingQueue<Double>(100);
        EqAdr adr = new EqAdr("epics://localhost/STANDIN:DOUBLE");
        ec.get_monitor(adr, new EqData(), new EqData(), EqCall.MODE_DATACHANGE, 0.1f,
                (data, user) -> seen.offer(data.get_double()), null);
        // Waiting for the first callback, which arrives before any write, lets later values be
        // told apart from it.
        assertNotNull(seen.poll(10, TimeUnit.SECONDS));
        EqData in = new EqData();
        in.set(4.75);
        ec.set(new EqAdr("epics://localhost/STANDIN:DOUBLE"), in);
        Double v;
        // Callbacks carrying the old value are skipped; comparing the boxed Double with the
        // literal unboxes it, and a null after 10 s ends the loop so the assert fails.
        while ((v = seen.poll(10, TimeUnit.SECONDS)) != null && v != 4.75)
            ;
        assertEquals(Double.valueOf(4.75), v);

        ec.clear_monitor(adr);
        in.set(5.75);
        ec.set(new EqAdr("epics://localhost/STANDIN:DOUBLE"), in);
        // After clear_monitor, the write of 5.75 must bring no callback within one second.
        assertNull(seen.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void unknownChannelGives106() {
        EqData d = get("STANDIN:NO_SUCH_CHANNEL");
        assertEquals(106, d.error());
        assertTrue(d.get_string().startsWith("EPICS_ERROR"));
    }
}
