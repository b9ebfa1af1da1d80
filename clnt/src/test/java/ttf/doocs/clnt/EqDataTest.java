/*
 * Checks the EqData rules the protocol tests rely on: indexed setters grow the array without
 * changing a type set before, text is parsed into the type already set, copy_from copies deeply,
 * and error stores both a code and a text.
 */
package ttf.doocs.clnt;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The rules of EqData that every protocol rests on.
 */
public class EqDataTest {
    @Test
    public void indexedSettersGrowAndKeepTheType() {
        EqData d = new EqData();
        d.set_type(110);
        // Setting index 2 grows the array to three elements.
        d.set(1.5, 2);
        assertEquals(110, d.type());
        assertEquals(3, d.array_length());
        d.set_type(100);
        d.set(2.5f, 0);
        assertEquals(100, d.type());
        assertEquals(2.5f, d.get_float(0), 0);

        EqData names = new EqData();
        // Setting index 1 gives two entries, the first left with a null string.
        names.set(0, 0f, 0f, new time_t(0), "B", 1);
        assertEquals(103, names.type());
        assertEquals(2, names.length());
        assertNull(names.get_ustr(0));
        assertEquals("B", names.get_string_arg(1));
    }

    @Test
    public void textIntoTheTypeSetBefore() {
        EqData d = new EqData();
        d.set_type(1);
        assertEquals(0, d.set_from_string(" 7 "));
        assertEquals(1, d.type());
        // Text that does not parse gives -1.
        assertEquals(-1, d.set_from_string("x"));
        d.set_type(14);
        assertEquals(0, d.set_from_string("1, 2, 3, 4"));
        assertEquals(3, d.get_iiii().i3_data);
        d.allocate_array(105, 1, 0);
        assertEquals(0, d.set_from_string("4 5 6"));
        assertEquals("4 5 6", d.get_string());
    }

    @Test
    public void copiesAreDeepAndErrorsCarryText() {
        EqData a = new EqData();
        a.set(1f, 0);
        a.set_time(100);
        EqData b = new EqData();
        b.copy_from(a);
        // Growing a after the copy leaves b at length one; set_time takes seconds and get_time
        // answers in milliseconds.
        a.set(2f, 1);
        assertEquals(1, b.array_length());
        assertEquals(100000L, b.get_time());
        b.error(111, "Timeout");
        assertEquals("Timeout", b.get_string());
        assertEquals(111, b.error());
    }
}
