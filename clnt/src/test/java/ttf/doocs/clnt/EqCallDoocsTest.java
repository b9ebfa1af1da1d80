/*
 * Runs EqCall against live ENS and DOOCS servers. It covers reads of each data type, error codes
 * for bad addresses, names and values, writes read back, the retry delay after an unreachable
 * server, name listings, monitors and their options. JUnit builds a new instance, and so a new
 * EqCall, for each test, but monitors sit in the static Monitoring.comp list, so one left
 * registered outlives its test.
 */
package ttf.doocs.clnt;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * EqCall on DOOCS addresses, against the ENS and DOOCS stand-in (scripts/standins.sh, ENSHOST).
 */
public class EqCallDoocsTest {
    private static final String LOC1 = "TEST.DOOCS/PANEL/LOC1/";
    private final EqCall ec = new EqCall();

    /**
     * The two-argument get returns the reply EqData itself, and failures show up as its error code
     * rather than as an exception.
     */
    private EqData get(String adr) {
        return ec.get(new EqAdr(adr), new EqData());
    }

    @Test
    public void readsEveryType() {
        assertEquals(42, get(LOC1 + "INT").get_int());
        assertEquals(1, get(LOC1 + "INT").type());
        assertEquals(1.5f, get(LOC1 + "FLOAT").get_float(), 0);
        assertEquals(3.25, get(LOC1 + "DOUBLE").get_double(), 0);
        assertEquals("hello panel", get(LOC1 + "STRING").get_string());
        IIII iiii = get(LOC1 + "IIII").get_iiii();
        assertEquals(4, iiii.i4_data);
        EqData a = get(LOC1 + "ARRAY");
        assertEquals(100, a.type());
        assertEquals(5, a.array_length());
        assertEquals(5f, a.get_float(4), 0);
        assertEquals(30, get(LOC1 + "INTS").get_int(2));

        EqData sp = get(LOC1 + "SPECTRUM");
        assertEquals(19, sp.type());
        // get_spectrum takes buffer sizes in len and writes back the filled count: room for 80
        // comment bytes and 20 values is offered, and 11 values come back.
        byte[] comment = new byte[80];
        int[] len = { 80, 20 };
        float[] startInc = new float[2];
        time_t[] tm = new time_t[1];
        float[] data = new float[20];
        sp.get_spectrum(comment, len, startInc, new int[1], tm, data);
        assertEquals(11, len[1]);
        assertEquals(25f, data[5], 0);
        assertEquals("mm", get(LOC1 + "SPECTRUM.EGU").get_string_arg());

        EqData hist = get(LOC1 + "INT.HIST");
        assertEquals(101, hist.type());
        assertEquals(42f, hist.get_tds(0).data, 0);
        // The value must exceed 10^12, more than a seconds count since 1970 reaches, so history
        // times come in a finer unit.
        assertTrue(hist.get_time(0) > 1000L * 1000 * 1000 * 1000);
    }

    @Test
    public void errorsOfAddressNameAndServer() {
        EqData out = new EqData();
        // Text without slashes fails with -1 and error 103; an unknown device gives 603, and an
        // unknown property gives 104 with its name in the message.
        assertEquals(-1, ec.get(new EqAdr("xy"), new EqData(), out));
        assertEquals(103, out.error());
        assertEquals(603, get("TEST.DOOCS/NO_DEVICE/LOC1/INT").error());
        EqData e = get(LOC1 + "NO_PROPERTY");
        assertEquals(104, e.error());
        assertTrue(e.get_string().contains("NO_PROPERTY"));
    }

    @Test
    public void unreachableServerStartsTheRetryDelay() {
        EqAdr notRegistered = new EqAdr("doocs://localhost:12345/F/D/L/P");
        EqData out = new EqData();
        // No server listens on this port, so the first call fails with 100 and pushes
        // lastCallError about 30 s ahead. A second call within that window returns -1 without
        // writing to out, whose error stays 0; an unresolvable host gives 101.
        assertEquals(-1, ec.get(notRegistered, new EqData(), out));
        assertEquals(100, out.error());
        assertTrue(notRegistered.lastCallError > System.currentTimeMillis() + 29000);
        EqData untouched = new EqData();
        assertEquals(-1, ec.get(notRegistered, new EqData(), untouched));
        assertEquals(0, untouched.error());

        assertEquals(101, get("doocs://no-such-host.invalid/F/D/L/P").error());
    }

    @Test
    public void writeIsReadBack() {
        String adr = "TEST.DOOCS/MAGNET/Q1/CURRENT";
        EqData in = new EqData();
        in.set(12.25f);
        assertEquals(0, ec.set(new EqAdr(adr), in).error());
        assertEquals(12.25f, get(adr).get_float(), 0);
        // A string value is also accepted and converted for the float property, and the history's
        // last point then holds it.
        in.set("13.5");
        assertEquals(0, ec.set(new EqAdr(adr), in).error());
        assertEquals(13.5f, get(adr).get_float(), 0);
        EqData hist = get(adr + ".HIST");
        assertEquals(13.5f, hist.get_tds(hist.length() - 1).data, 0);

        EqAdr ea = new EqAdr(adr);
        in.set("not a number");
        EqData out = ec.set(ea, in);
        // Text that is not a number is refused with 105, and the address also gets a future
        // lastCallError.
        assertEquals(105, out.error());
        assertTrue(ea.lastCallError > System.currentTimeMillis());
    }

    @Test
    public void aCallLeavesItsAddressAlone() throws Exception {
        EqAdr adr = new EqAdr(LOC1 + "FLOAT");
        AtomicBoolean done = new AtomicBoolean();
        AtomicInteger empty = new AtomicInteger();
        // A second thread keeps reading location() while 2000 gets run on the same EqAdr; any
        // moment in which EqCall leaves that field empty is counted.
        Thread reader = new Thread(() -> {
            while (!done.get())
                if (adr.location().isEmpty())
                    empty.incrementAndGet();
        });
        reader.start();
        for (int i = 0; i < 2000; i++)
            ec.get(adr, new EqData());
        done.set(true);
        reader.join();
        assertEquals("another thread saw the location empty", 0, empty.get());
    }

    @Test
    public void namesAtEachLevel() {
        // A * in a part lists the names at that level: facilities, devices and locations come back
        // as space-separated strings, and properties as type 103 with INT first.
        assertTrue(ec.names(new EqAdr("*/x/y/z")).get_string().contains("TEST.DOOCS"));
        assertEquals("PANEL MAGNET", ec.names(new EqAdr("TEST.DOOCS/*/y/z")).get_string());
        assertEquals("LOC1 LOC2", ec.names(new EqAdr("TEST.DOOCS/PANEL/*/z")).get_string());
        EqData props = ec.names(new EqAdr(LOC1 + "*"));
        assertEquals(103, props.type());
        assertEquals("INT", props.get_string_arg(0));
    }

    @Test
    public void monitorsWithAndWithoutCallback() throws Exception {
        final CountDownLatch calls = new CountDownLatch(3);
        EqAdr adr = new EqAdr(LOC1 + "DOUBLE");
        EqData out = new EqData();
        EqCallback cb = new EqCallback() {
            public void dataCallback(EqData data, Object user) {
                if (data.get_double() == 3.25 && "me".equals(user))
                    calls.countDown();
            }
        };
        // A rate monitor every 0.05 s must deliver three callbacks carrying 3.25 and the user
        // object "me" within 10 s.
        assertEquals(0, ec.get_monitor(adr, new EqData(), out, EqCall.MODE_RATE, 0.05f, cb, "me"));
        assertTrue(calls.await(10, TimeUnit.SECONDS));
        ec.clear_monitor(adr);
        // The pause gives the polling thread time to drop the cleared item; items are matched by
        // EqAdr identity, not by text.
        Thread.sleep(300);
        MonitorItem item = null;
        for (Object o : Monitoring.comp)
            if (((MonitorItem) o).adr == adr)
                item = (MonitorItem) o;
        assertNull("a cleared monitor leaves the list", item);

        EqAdr once = new EqAdr(LOC1 + "INT");
        EqData first = new EqData();
        ec.get_monitor(once, new EqData(), first, EqCall.MODE_SINGLE, 0.05f);
        // Waits up to 100 × 50 ms = 5 s until the single read has filled in a type or an error.
        for (int i = 0; i < 100 && first.error() + first.type() == 0; i++)
            Thread.sleep(50);
        EqData cached = new EqData();
        // A second request with a new EqAdr of the same text must return 42 right away; option 16
        // on the first address then reports "Once".
        ec.get_monitor(new EqAdr(LOC1 + "INT"), new EqData(), cached, EqCall.MODE_SINGLE, 0.05f);
        assertEquals(42, cached.get_int());
        assertEquals("Once", ec.get_option(once, 16));
    }

    @Test
    public void aThrowingCallbackLeavesTheOtherMonitorsPolled() throws Exception {
        EqAdr bad = new EqAdr(LOC1 + "FLOAT"), good = new EqAdr(LOC1 + "INT");
        CountDownLatch calls = new CountDownLatch(2);
        // The failing monitor has rate 0, so it is polled on every pass. Its exception must not
        // stop the other monitor from delivering two callbacks within 5 s; finally removes both
        // from the shared list.
        ec.get_monitor(bad, new EqData(), new EqData(), EqCall.MODE_RATE, 0f, (d, u) -> { // every pass
            throw new IllegalStateException("the callback fails");
        }, null);
        ec.get_monitor(good, new EqData(), new EqData(), EqCall.MODE_RATE, 0.05f,
                (d, u) -> calls.countDown(), null);
        try {
            assertTrue(calls.await(5, TimeUnit.SECONDS));
        } finally {
            ec.clear_monitor(bad);
            ec.clear_monitor(good);
        }
    }

    @Test
    public void failingMonitorStartsARetryThread() throws Exception {
        EqAdr bad = new EqAdr(LOC1 + "NO_PROPERTY_MON");
        ec.get_monitor(bad, new EqData(), new EqData(), EqCall.MODE_RATE, 0.05f,
                (d, u) -> { }, null);
        MonitorItem item = null;
        for (int i = 0; i < 100 && (item == null || item.Err == null); i++) {
            Thread.sleep(50);
            // Scans a toArray() copy each time, because the polling thread may change the list
            // meanwhile, for up to 5 s until the item has an Err thread.
            for (Object o : Monitoring.comp.toArray())
                if (((MonitorItem) o).adr == bad)
                    item = (MonitorItem) o;
        }
        // A failing address leaves its item with status false and a live retry thread until it is
        // cleared.
        assertFalse(item.status);
        assertTrue(item.Err.isAlive());
        ec.clear_monitor(bad);
    }

    @Test
    public void options() {
        EqAdr adr = new EqAdr(LOC1 + "FLOAT");
        // An address never called has no options. After one successful get, option 0 gives the
        // host, 1 "DOOCS", 2 a host list and 21 user and group ids, while 16 stays null because no
        // monitor exists.
        assertNull(ec.get_option(new EqAdr("TEST.DOOCS/NEVER/L/P"), 1));
        assertEquals(0, ec.get(adr, new EqData(), new EqData()));
        assertEquals("DOOCS", ec.get_option(adr, 1));
        assertEquals("localhost", ec.get_option(adr, 0));
        assertTrue(ec.get_option(adr, 2).startsWith("DOOCS hosts= localhost"));
        assertEquals("1", ec.get_option(adr, 10));
        assertTrue(ec.get_option(adr, 21).matches("Uid:\\d+ GID:\\d+ Groups:\\[.*\\]"));
        assertNull(ec.get_option(adr, 16));

        EqData t = new EqData();
        t.set(2.5f);
        // set_option 14 returns 1 for this value, and a reconnect afterwards still leaves the
        // address readable.
        assertEquals(1, ec.set_option(adr, 14, t));
        ec.reconnect(adr);
        assertEquals(0, ec.get(adr, new EqData(), new EqData()));
        assertEquals("1.04.4", EqCall.versionString());
    }

    @Test
    public void monitorOptions() {
        EqAdr adr = new EqAdr(LOC1 + "STRING");
        ec.get_monitor(adr, new EqData(), new EqData(), EqCall.MODE_RATE, 1f);
        EqData ms = new EqData();
        ms.set(5000);
        // Option 17 takes 5000, returns 0 and reads back as "5000", while a value of 1 is refused
        // with 1; a rate monitor reports "Fast" for option 16.
        assertEquals(0, ec.set_option(adr, 17, ms));
        assertEquals("5000", ec.get_option(adr, 17));
        assertEquals("Fast", ec.get_option(adr, 16));
        ms.set(1);
        assertEquals(1, ec.set_option(adr, 17, ms));
        ec.clear_monitor(adr);
    }
}
