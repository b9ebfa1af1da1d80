/*
 * Stand-in for the TINE client library (de.desy.tine), which no registry serves: only the members
 * that ttf.doocs.clnt calls, acting on the in-memory device table of TineStandIn.
 */
package de.desy.tine.types;

/**
 * Stand-in: TINE structure TDS.
 */
public class TDS extends TCompoundDataObject {
    public float dval;
    public int tm;
    public byte status;

    public TDS(float d, int tm, byte status) {
        dval = d;
        this.tm = tm;
        this.status = status;
    }

    /** Stand-in: nothing to pack, the fields are the structure. */
    public void toStruct() {
    }
}
