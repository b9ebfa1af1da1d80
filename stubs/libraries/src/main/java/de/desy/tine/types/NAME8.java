/*
 * Stand-in for the TINE client library (de.desy.tine), which no registry serves: only the members
 * that ttf.doocs.clnt calls, acting on the in-memory device table of TineStandIn.
 */
package de.desy.tine.types;

/**
 * Stand-in: TINE structure NAME8.
 */
public class NAME8 extends TCompoundDataObject {
    public String name;

    public NAME8(String name) {
        this.name = name;
    }

    /** Stand-in: cuts the name to 8 characters. */
    public void toName() {
        if (name.length() > 8)
            name = name.substring(0, 8);
    }
}
