/*
 * Stand-in for the TINE client library (de.desy.tine), which no registry serves: only the members
 * that ttf.doocs.clnt calls, acting on the in-memory device table of TineStandIn.
 */
package de.desy.tine.types;

/**
 * Stand-in: TINE structure NAME16I.
 */
public class NAME16I extends TCompoundDataObject {
    public String name;
    public int ival;

    public NAME16I(String name, int i) {
        this.name = name;
        ival = i;
    }

    /** Stand-in: nothing to pack, the fields are the structure. */
    public void toStruct() {
    }
}
