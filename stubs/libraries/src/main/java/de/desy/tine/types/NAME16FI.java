/*
 * Stand-in for the TINE client library (de.desy.tine), which no registry serves: only the members
 * that ttf.doocs.clnt calls, acting on the in-memory device table of TineStandIn.
 */
package de.desy.tine.types;

/**
 * Stand-in: TINE structure NAME16FI.
 */
public class NAME16FI extends TCompoundDataObject {
    public String name;
    public float fval;
    public int ival;

    public NAME16FI(String name, float f, int i) {
        this.name = name;
        fval = f;
        ival = i;
    }
}
