/*
 * Stand-in for the TINE client library (de.desy.tine), which no registry serves: only the members
 * that ttf.doocs.clnt calls, acting on the in-memory device table of TineStandIn.
 */
package de.desy.tine.types;

/**
 * Stand-in: TINE structure LNGINT.
 */
public class LNGINT extends TCompoundDataObject {
    public int i1val, i2val;

    public LNGINT(int i1, int i2) {
        i1val = i1;
        i2val = i2;
    }
}
