/*
 * Checks EqAdr on its text forms and its validity rule, then the merge and set calls that change
 * parts of an address. It also reads a local file through EqCall with no server involved.
 */
package ttf.doocs.clnt;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Address parsing, and the file: addresses that EqCall reads without a server.
 */
public class EqAdrTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void parsesEveryForm() {
        EqAdr a = new EqAdr("FAC/DEV/LOC/PROP");
        assertEquals("DEV", a.device());
        assertEquals(2, a.ens_);
        assertEquals("FAC/DEV/LOC/PROP", a.show_adr());

        // A protocol and host:port prefix is split off into protocol() and host(), and show_adr()
        // puts it back.
        EqAdr d = new EqAdr("doocs://srv:42/F/D/L/P");
        assertEquals("doocs", d.protocol());
        assertEquals("srv:42", d.host());
        assertEquals("F", d.facility());
        assertEquals("doocs://srv:42/F/D/L/P", d.show_adr());

        EqAdr t = new EqAdr("tango://localhost:10000/sys/tg_test/1/double_scalar");
        assertEquals("localhost:10000", t.host());
        assertEquals("double_scalar", t.property());
        // With no slashes after the colon the protocol is still recognized, and a single slash
        // after it is dropped when the address is shown again.
        assertEquals("tine", new EqAdr("tine:F/D/L/P").protocol());
        assertEquals("tine:F/D/L/P", new EqAdr("tine:/F/D/L/P").show_adr());
        // For epics addresses file() returns the channel name, with or without a host part.
        assertEquals("CH:1", new EqAdr("epics:CH:1").file());
        assertEquals("CH:1", new EqAdr("epics://ioc/CH:1").file());
        assertEquals("/a/b/c/d.txt", new EqAdr("file:/a/b/c/d.txt").file());
        // An empty protocol before :// still yields the host and keeps that prefix in show_adr().
        EqAdr h = new EqAdr("://srv/F/D/L/P");
        assertEquals("F", h.facility());
        assertEquals("://srv/F/D/L/P", h.show_adr());
    }

    @Test
    public void validity() {
        assertTrue(EqAdr.isValidAdr("F/D/L/P"));
        assertTrue(EqAdr.isValidAdr("epics:X"));
        assertFalse(EqAdr.isValidAdr("FDLP"));
        // Slashes are required and the facility may not be empty, but empty location and property
        // parts are accepted.
        assertFalse(EqAdr.isValidAdr("/"));
        assertFalse(new EqAdr("/D/L/P").isValidAdr());
        assertTrue(new EqAdr("F/D//").isValidAdr());
    }

    @Test
    public void settersAndMerge() {
        EqAdr a = new EqAdr("A/B/C/D");
        // merge replaces the parts given and keeps those left empty; $d expands to the current
        // device B, and _2 is appended.
        a.merge("x/$d_2//P2");
        assertEquals("x/B_2/C/P2", a.show_adr());
        // A part that starts with a dot is appended to the current property instead of replacing
        // it.
        a.merge("///.HIST");
        assertEquals("P2.HIST", a.property());
        // Empty strings leave their parts alone; here F replaces the facility and L the location.
        a.set("F", "L", "", "");
        assertEquals("F/B_2/L/P2.HIST", a.show_adr());
        // The 68-character name is cut to 64, the width of a field on the wire.
        a.set_property("ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOP");
        assertEquals(64, a.property().length());
    }

    @Test
    public void readsALocalFile() throws Exception {
        File f = new File(dir.newFolder("x", "y"), "values.txt");
        Files.write(f.toPath(), "1.5 2.5 3.5".getBytes());
        EqCall ec = new EqCall();
        EqAdr adr = new EqAdr("file:" + f.getPath());
        // A file: address is read directly. With no type requested the text comes back whole;
        // after set_type(100) the same text is parsed into three floats.
        assertEquals("1.5 2.5 3.5", ec.get(adr, new EqData()).get_string());
        EqData floats = new EqData();
        floats.set_type(100);
        assertEquals(0, ec.get(adr, new EqData(), floats));
        assertEquals(3.5f, floats.get_float(2), 0);
        EqData missing = new EqData();
        // A missing file makes the three-argument get return -1 and leaves error 100 in the
        // output.
        assertEquals(-1, ec.get(new EqAdr("file:" + f.getPath() + ".none"), new EqData(), missing));
        assertEquals(100, missing.error());
    }
}
