/*
 * Stand-in for the TINE client library (de.desy.tine), which no registry serves: only the members
 * that ttf.doocs.clnt calls, acting on the in-memory device table of TineStandIn.
 */
package de.desy.tine.queryUtils;

/**
 * Stand-in: what a server tells of one property.
 */
public class TPropertyQuery {
    public String prpName;
    public String prpDescription;
    public int prpFormat;
    public int prpSize;
}
