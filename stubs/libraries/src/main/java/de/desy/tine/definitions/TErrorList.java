/*
 * Stand-in for the TINE client library (de.desy.tine), which no registry serves: only the members
 * that ttf.doocs.clnt calls, acting on the in-memory device table of TineStandIn.
 */
package de.desy.tine.definitions;

/**
 * Stand-in: the completion codes of the stand-in links and their texts.
 */
public class TErrorList {
    public static final int non_existent_device = 86;
    public static final int non_existent_property = 87;
    public static final int illegal_format = 88;
    public static final int no_history = 89;

    public static String getErrorString(int cc) {
        switch (cc) {
        case 0: return "success";
        case non_existent_device: return "non existent device";
        case non_existent_property: return "non existent property";
        case illegal_format: return "illegal format";
        case no_history: return "no history";
        default: return "error " + cc;
        }
    }
}
