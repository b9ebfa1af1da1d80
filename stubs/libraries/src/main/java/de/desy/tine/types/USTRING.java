/*
 * Stand-in for the TINE client library (de.desy.tine), which no registry serves: only the members
 * that ttf.doocs.clnt calls, acting on the in-memory device table of TineStandIn.
 */
package de.desy.tine.types;

/**
 * Stand-in: TINE structure USTRING.
 */
public class USTRING extends TCompoundDataObject {
    public int ival;
    public float f1val, f2val;
    public int tm;
    public String str;

    public USTRING(int i, float f1, float f2, int tm, String str) {
        ival = i;
        f1val = f1;
        f2val = f2;
        this.tm = tm;
        this.str = str;
    }
}
