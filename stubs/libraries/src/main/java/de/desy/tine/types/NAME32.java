/*
 * Stand-in for the TINE client library (de.desy.tine), which no registry serves: only the members
 * that ttf.doocs.clnt calls, acting on the in-memory device table of TineStandIn.
 */
package de.desy.tine.types;

/**
 * Stand-in: TINE structure NAME32.
 */
public class NAME32 extends TCompoundDataObject {
    public String name;

    public NAME32(String name) {
        this.name = name;
    }
}
