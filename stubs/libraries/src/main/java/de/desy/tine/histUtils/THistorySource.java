/*
 * Stand-in for the TINE client library (de.desy.tine), which no registry serves: only the members
 * that ttf.doocs.clnt calls, acting on the in-memory device table of TineStandIn.
 */
package de.desy.tine.histUtils;

/**
 * Stand-in: where archived data comes from; the stand-in has one source, its device table.
 */
public class THistorySource {
}
