/*
 * Stand-in for the TINE client library (de.desy.tine), which no registry serves: only the members
 * that ttf.doocs.clnt calls, acting on the in-memory device table of TineStandIn.
 */
package de.desy.tine.types;

/**
 * Stand-in: TINE structure INTINT.
 */
public class INTINT extends TCompoundDataObject {
    public int i1val, i2val;

    public INTINT() {

    }
}
