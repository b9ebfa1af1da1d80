/*
 * Stand-in for the TINE client library (de.desy.tine), which no registry serves: only the members
 * that ttf.doocs.clnt calls, acting on the in-memory device table of TineStandIn.
 */
package de.desy.tine.types;

/**
 * Stand-in: TINE structure NAME16.
 */
public class NAME16 extends TCompoundDataObject {
    public String name;

    public NAME16(String name) {
        this.name = name;
    }
}
