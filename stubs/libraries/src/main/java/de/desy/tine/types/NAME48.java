/*
 * Stand-in for the TINE client library (de.desy.tine), which no registry serves: only the members
 * that ttf.doocs.clnt calls, acting on the in-memory device table of TineStandIn.
 */
package de.desy.tine.types;

/**
 * Stand-in: TINE structure NAME48.
 */
public class NAME48 extends TCompoundDataObject {
    public String name;

    public NAME48(String name) {
        this.name = name;
    }

    /** Stand-in: cuts the name to 48 characters. */
    public void toName() {
        if (name.length() > 48)
            name = name.substring(0, 48);
    }
}
