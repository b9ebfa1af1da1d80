package ttf.doocs.clnt;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import fr.esrf.TangoApi.DeviceProxy;

/**
 * EqCall on tango:// addresses and the TANGO classes, against the TANGO host of scripts/hosts.sh
 * (device sys/tg_test/1 of TangoTest).
 */
public class EqCallTangoTest {
    private static final String DEV = "tango://localhost:10000/sys/tg_test/1";
    private final EqCall ec = new EqCall();

    @BeforeClass
    public static void pollAmpli() throws Exception {
        // Polling every 100 ms makes the server keep a history of ampli; history reads of an
        // attribute that is not polled fail, as historyAndReadsAtTheirLimits shows.
        new DeviceProxy(DEV).poll_attribute("ampli", 100);
    }

    private EqData get(String attr) {
        return ec.get(new EqAdr(DEV + "/" + attr), new EqData());
    }

    /**
     * Only the error code of the result is returned, 0 on success.
     */
    private int set(String attr, EqData in) {
        return ec.set(new EqAdr(DEV + "/" + attr), in).error();
    }

    @Test
    public void getsScalarAndSpectrum() {
        EqData d = get("double_scalar");
        assertEquals(0, d.error());
        assertEquals(1, d.length());
        EqData sp = get("double_spectrum_ro");
        assertEquals(100, sp.type());
        assertEquals(256, sp.array_length());
    }

    @Test
    public void setIsReadBack() {
        EqData in = new EqData();
        in.set(3.5);
        assertEquals(0, set("double_scalar_w", in));
        assertEquals(3.5f, get("double_scalar_w").get_float(), 0);
        in.init();
        in.set(1.5f, 0);
        in.set(2.5f, 1);
        assertEquals(0, set("float_spectrum", in));
        // The two values written come back as one text, separated by a space.
        assertEquals("1.5 2.5", get("float_spectrum").get_string());
    }

    @Test
    public void commandRunsThroughSetAndAnswersThroughGet() {
        EqData in = new EqData();
        in.set("echo me");
        // A set on a command name runs the command with the text as its argument, and a get
        // returns its answer; trim drops whitespace around it.
        assertEquals(0, set("DevString", in));
        assertEquals("echo me", get("DevString").get_string().trim());
    }

    @Test
    public void namesAtEachLevel() {
        // The position of the wildcard picks the level listed: families under sys, members under
        // sys/tg_test, and attributes under the device.
        assertTrue(ec.names(new EqAdr("tango://localhost:10000/sys/*/x/y")).get_string()
                .contains("tg_test"));
        assertEquals("1", ec.names(new EqAdr("tango://localhost:10000/sys/tg_test/*/y")).get_string());
        assertTrue(ec.names(new EqAdr(DEV + "/*")).get_string().contains("double_scalar"));
    }

    @Test
    public void attributeCommandAndHistoryDirectly() throws Exception {
        AttributeData ad = new AttributeData(DEV, "string_scalar");
        // AttributeData.set returns 1 on success, unlike EqData errors, where 0 means success.
        assertEquals(1, ad.set("direct text"));
        assertEquals("direct text", new AttributeData(DEV, "string_scalar").get_string_arg());
        assertEquals("2.5", new CommandData(DEV, "DevDouble").executeCommand("2.5").trim());

        EqData in = new EqData();
        in.set(4.25);
        set("ampli", in);
        // Waiting 1.5 s lets several 100 ms polls record 4.25, so the newest of the three points,
        // at index 2, holds it, and its time in seconds lies within the last minute.
        Thread.sleep(1500);
        HistoryData hd = new HistoryData(DEV, "ampli", 3);
        assertEquals(1, hd.fill_history());
        assertEquals(4.25f, hd.value[2], 0);
        assertTrue(hd.time[2] > System.currentTimeMillis() / 1000 - 60);
    }

    @Test
    public void historyAndReadsAtTheirLimits() throws Exception {
        assertEquals("not polled", 0, new HistoryData(DEV, "short_scalar", 3).fill_history());
        assertEquals(101, get("short_scalar.HIST").error());
        HistoryData longer = new HistoryData(DEV, "ampli", 50);
        assertEquals(1, longer.fill_history());
        // Asked for 50 points, the history fills fewer, and hist_length tells how many.
        assertTrue(longer.hist_length > 0 && longer.hist_length < 50);

        // An empty array written reads back as an empty text.
        new AttributeData(DEV, "float_spectrum").set(new float[0]);
        assertEquals("", new AttributeData(DEV, "float_spectrum").get_string_arg());
    }

    @Test
    public void unknownAttributeGives101WithTheTangoText() {
        EqData d = get("no_such_attr");
        assertEquals(101, d.error());
        assertTrue(d.get_string().contains("not found"));
    }
}
