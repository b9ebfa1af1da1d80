/*
 * Stand-in for the TINE client library (de.desy.tine), which no registry serves: only the members
 * that ttf.doocs.clnt calls, acting on the in-memory device table of TineStandIn.
 */
package de.desy.tine.types;

/**
 * Stand-in: TINE structure DBLINT.
 */
public class DBLINT extends TCompoundDataObject {
    public double dval;
    public int ival;

    public DBLINT(double d, int i) {
        dval = d;
        ival = i;
    }
}
