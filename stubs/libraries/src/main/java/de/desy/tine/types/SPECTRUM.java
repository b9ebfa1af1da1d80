/*
 * Stand-in for the TINE client library (de.desy.tine), which no registry serves: only the members
 * that ttf.doocs.clnt calls, acting on the in-memory device table of TineStandIn.
 */
package de.desy.tine.types;

/**
 * Stand-in: TINE structure SPECTRUM.
 */
public class SPECTRUM extends TCompoundDataObject {
    public String comment;
    public int tm;
    public float s_start, s_inc;
    public int status;
    public float[] d_spect_array;
    public int length;

    public SPECTRUM() {

    }

    /** Stand-in: nothing to pack, the fields are the structure. */
    public void toStruct() {
    }
}
