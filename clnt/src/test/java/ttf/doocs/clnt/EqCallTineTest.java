/*
 * Checks EqCall on TINE addresses served by the in-memory device table of de.desy.tine: reads of a
 * float, an int array and text, the TINE error code and text, writes read back and kept in the
 * history, name lists per level, and a polled monitor. Each write is stored in the table under
 * "/FACILITY/SERVER/DEVICE/PROPERTY" and appended with its time in seconds to the property's
 * history, which .HIST reads filter by a time range. Addresses work with or without the "tine:"
 * prefix.
 */
package ttf.doocs.clnt;

import static org.junit.Assert.*;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * EqCall on TINE addresses, through the TINE stand-in (tine-standin.txt) and the ENS stand-in.
 */
public class EqCallTineTest {
    private static final String QUAD1 = "TEST.TINE/MAGNETS/QUAD1/";
    private final EqCall ec = new EqCall();

    private EqData get(String adr) {
        return ec.get(new EqAdr(adr), new EqData());
    }

    @Test
    public void getsFloatIntArrayAndText() {
        assertEquals(7.25f, get("tine:TEST.TINE/MAGNETS/QUAD2/CURRENT").get_float(), 0);
        EqData field = get(QUAD1 + "FIELD"); // found through the ENS, which answers "ask TINE"
        assertEquals(105, field.type());
        assertEquals(5, field.array_length());
        assertEquals(4, field.get_int(3));
        EqData name = get("tine:" + QUAD1 + "NAME");
        assertEquals(7, name.type());
        assertEquals("first quadrupole", name.get_string());
        // Option 1 of an address given without the prefix tells which protocol served it.
        assertEquals("TINE", ec.get_option(new EqAdr(QUAD1 + "FIELD"), 1));
    }

    @Test
    public void unknownPropertyGivesTheTineCode() {
        EqData d = get("tine:" + QUAD1 + "NO_SUCH");
        // The link reports a missing property rather than a missing device because QUAD1 has other
        // properties in the table, and the text comes from TErrorList.
        assertEquals(de.desy.tine.definitions.TErrorList.non_existent_property, d.error());
        assertEquals("non existent property", d.get_string());
    }

    @Test
    public void setIsReadBackAndKeptInTheHistory() {
        // One second before now, in seconds, so the write below falls inside the range from to
        // from + 60.
        int from = (int) (System.currentTimeMillis() / 1000) - 1;
        EqData in = new EqData();
        in.set(42.5f);
        assertEquals(0, ec.set(new EqAdr("tine:" + QUAD1 + "CURRENT"), in).error());
        assertEquals(42.5f, get("tine:" + QUAD1 + "CURRENT").get_float(), 0);

        EqData range = new EqData();
        range.set(new time_t(from), new time_t(from + 60), 0, 0);
        EqData hist = new EqData();
        assertEquals(0, ec.get(new EqAdr("tine:" + QUAD1 + "CURRENT.HIST"), range, hist));
        assertEquals(101, hist.type());
        // Each write is appended to the history, so the last point holds 42.5; get_time answers in
        // milliseconds, hence from * 1000L.
        assertEquals(42.5f, hist.get_tds(hist.array_length() - 1).data, 0);
        assertTrue(hist.get_time(0) >= from * 1000L);

        // A range of seconds 1 to 2 holds no point, so the archive leaves its first slot empty and
        // the result carries error 100.
        range.set(new time_t(1), new time_t(2), 0, 0);
        EqData none = new EqData();
        ec.get(new EqAdr("tine:" + QUAD1 + "CURRENT.HIST"), range, none);
        assertEquals(100, none.error());
    }

    @Test
    public void namesAtEachLevel() {
        // Names come space-separated in the order of the table's resource file.
        assertEquals("MAGNETS VACUUM", ec.names(new EqAdr("TEST.TINE/*/x/y")).get_string());
        assertEquals("QUAD1 QUAD2", ec.names(new EqAdr("TEST.TINE/MAGNETS/*/y")).get_string());
        EqData props = ec.names(new EqAdr(QUAD1 + "*"));
        assertEquals(0, props.error());
        assertEquals("CURRENT quadrupole current [A]", props.get_string_arg(0));
        // The list has one entry per property of QUAD1, each its name followed by its description.
        assertEquals(4, props.length());
    }

    @Test
    public void monitorWithCallbackUntilCleared() throws Exception {
        final BlockingQueue<Float> seen = new ArrayBlockingQueue<Float>(1000);
        EqAdr adr = new EqAdr("tine:TEST.TINE/VACUUM/PUMP1/PRESSURE");
        EqData type = new EqData();
        type.set_type(2);
        ec.get_monitor(adr, type, new EqData(), EqCall.MODE_RATE, 0.05f,
                (data, user) -> seen.offer(data.get_float()), null);
        assertNotNull(seen.poll(5, TimeUnit.SECONDS));
        EqData in = new EqData();
        in.set(2e-9f);
        ec.set(new EqAdr("tine:TEST.TINE/VACUUM/PUMP1/PRESSURE"), in);
        Float v;
        // Callbacks carrying the pressure from before the write are skipped until 2e-9f arrives; a
        // null after 5 s ends the loop so the assert fails.
        while ((v = seen.poll(5, TimeUnit.SECONDS)) != null && v != 2e-9f)
            ;
        assertEquals(Float.valueOf(2e-9f), v);
        ec.clear_monitor(adr);
        // The pause lets a poll already under way finish before the queue is emptied, so the next
        // 300 ms must stay silent.
        Thread.sleep(200);
        seen.clear();
        assertNull(seen.poll(300, TimeUnit.MILLISECONDS));

        ec.get_monitor(adr, type, new EqData(), EqCall.MODE_RATE, 0.5f,
                (data, user) -> seen.offer(data.get_float()), null);
        Thread.sleep(1200);
        ec.clear_monitor(adr);
        // Polling every 0.5 s for 1.2 s gives calls near 0, 0.5 and 1.0 s, and the bounds 1 to 4
        // leave room for timing.
        assertTrue(seen.size() + " calls at 0.5 s in 1.2 s", seen.size() >= 1 && seen.size() <= 4);
    }
}
