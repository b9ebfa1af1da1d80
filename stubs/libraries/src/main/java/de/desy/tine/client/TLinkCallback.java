/*
 * Stand-in for the TINE client library (de.desy.tine), which no registry serves: only the members
 * that ttf.doocs.clnt calls, acting on the in-memory device table of TineStandIn.
 */
package de.desy.tine.client;

/**
 * Stand-in: receives a link after each refresh of an attached link.
 */
public interface TLinkCallback {
    void callback(TLink link);
}
