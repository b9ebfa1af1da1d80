/*
 * Stand-in for the TINE client library (de.desy.tine), which no registry serves: only the members
 * that ttf.doocs.clnt calls, acting on the in-memory device table of TineStandIn.
 */
package de.desy.tine.types;

/**
 * Stand-in: TINE structure NAME16II.
 */
public class NAME16II extends TCompoundDataObject {
    public String name;
    public int i1val, i2val;

    public NAME16II(String name, int i1, int i2) {
        this.name = name;
        i1val = i1;
        i2val = i2;
    }
}
