/*
 * Stand-in for the TINE client library (de.desy.tine), which no registry serves: only the members
 * that ttf.doocs.clnt calls, acting on the in-memory device table of TineStandIn.
 */
package de.desy.tine.types;

/**
 * Stand-in: TINE structure FLTINT.
 */
public class FLTINT extends TCompoundDataObject {
    public float fval;
    public int ival;

    public FLTINT(float f, int i) {
        fval = f;
        ival = i;
    }
}
