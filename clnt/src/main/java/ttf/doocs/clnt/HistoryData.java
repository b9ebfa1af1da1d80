/*
 * Reads the stored value history of one attribute of a Tango device into three parallel arrays:
 * value, time and status. The constructor opens a DeviceProxy and sizes the arrays. fill_history
 * then calls attribute_history once and fills entries 0 to hist_length - 1, overwriting the arrays
 * in place. The arrays stay zero until fill_history runs, and entries past hist_length keep
 * whatever an earlier call left there.
 */
package ttf.doocs.clnt;

import fr.esrf.Tango.AttrQuality;
import fr.esrf.Tango.DevFailed;
import fr.esrf.TangoApi.CommunicationFailed;
import fr.esrf.TangoApi.ConnectionFailed;
import fr.esrf.TangoApi.DeviceDataHistory;
import fr.esrf.TangoApi.DeviceProxy;
import fr.esrf.TangoApi.NonDbDevice;
import fr.esrf.TangoApi.NonSupportedFeature;
import fr.esrf.TangoApi.WrongData;
import fr.esrf.TangoApi.WrongNameSyntax;
import fr.esrf.TangoDs.Except;
import fr.esrf.TangoDs.TangoConst;

public class HistoryData implements TangoConst {

    /**
     * Created once in the constructor and reused by every fill_history call.
     */
    private DeviceProxy device;
    public String attr_name;
    /**
     * hist_length is the requested depth and, after fill_history, the count of valid entries.
     * fill_history only lowers it, so a later call asks for no more than the last result.
     */
    public int hist_length;
    /**
     * 1000 entries, or hist_length when the constructor is asked for more.
     */
    public float[] value = new float[1000];
    public int[] status = new int[1000];
    public long[] time = new long[1000];


    /**
     * <code>HistoryData</code> constructor
     * extract history data from Tango attribute
     * @param devName a <code>String</code>
     * @param attr a <code>String</code>
     * @param ilength an <code>int</code>
     * @exception DevFailed
     */
    public HistoryData(String devName, String attr, int ilength) throws DevFailed {
        device = new DeviceProxy(devName);
        attr_name = new String(attr);
        hist_length = ilength;
        // The arrays only grow: a request for 500 keeps the 1000-entry arrays, while 2000 replaces
        // all three with 2000 entries.
        if (ilength > value.length) {
            value = new float[ilength];
            status = new int[ilength];
            time = new long[ilength];
        }
    }


    /**
     * <code>fill_history</code> method
     * @return an <code>int</code>
     */
    public int fill_history() {
        // Returns 0 when an entry does not hold exactly one value, and then also sets hist_length
        // to 0, or on a Tango error, which is printed. A shorter history than asked for lowers
        // hist_length.
        int argout = 0;
        int i, datatype;
        // One-element scratch that holds the converted value of the current entry.
        float read_value[] = new float[1];
        try {
            DeviceDataHistory histo[] = device.attribute_history(attr_name, hist_length);
            if (histo.length < hist_length)
                hist_length = histo.length;
            // Only the first element of each entry is stored, as a float: booleans become 1.0 or
            // 0.0, unsigned values stay positive, and unlisted types become 0.0.
            for (i = 0; i < hist_length; i++) {
                // Entries before this one are already stored, but hist_length 0 marks none of them
                // as valid.
                if (histo[i].getNbRead() != 1) {
                    hist_length = 0;
                    argout = 0;
                    return argout;
                }
                datatype = histo[i].getType();
                switch (datatype) {
                case TangoConst.Tango_DEV_BOOLEAN:
                    boolean tmp_value[] = histo[i].extractBooleanArray();
                    if (tmp_value[0] == true)
                        read_value[0] = 1.0f;
                    if (tmp_value[0] == false)
                        read_value[0] = 0.0f;
                    break;
                case TangoConst.Tango_DEV_SHORT:
                    short tmp_short[] = histo[i].extractShortArray();
                    read_value[0] = tmp_short[0];
                    break;
                case TangoConst.Tango_DEV_LONG:
                    int tmp_long[] = histo[i].extractLongArray();
                    read_value[0] = tmp_long[0];
                    break;
                case TangoConst.Tango_DEV_FLOAT:
                    float tmp_float[] = histo[i].extractFloatArray();
                    read_value[0] = tmp_float[0];
                    break;
                case TangoConst.Tango_DEV_DOUBLE:
                    double tmp_double[] = histo[i].extractDoubleArray();
                    read_value[0] = (float) tmp_double[0];
                    break;
                case TangoConst.Tango_DEV_USHORT:
                    short tmp_ushort[] = histo[i].extractUShortArray();
                    // Masking turns a negative short into its unsigned value, so -1 becomes 65535.
                    // The ulong mask widens to long first, so -1 becomes 4294967295, though a
                    // float keeps only about 24 bits of it.
                    read_value[0] = tmp_ushort[0] & 0xFFFF;
                    break;
                case TangoConst.Tango_DEV_ULONG:
                    int tmp_ulong[] = histo[i].extractULongArray();
                    read_value[0] = tmp_ulong[0] & 0xFFFFFFFFL;
                    break;
                default:
                    read_value[0] = 0.0f;
                    break;
                }
                value[i] = read_value[0];
                long timeval = histo[i].getTime();
                // Stores getTime() divided by 1000, with the remainder dropped.
                time[i] = timeval / 1000;
                AttrQuality attrQuality = histo[i].getAttrQuality();
                status[i] = attrQuality.value();
                // Quality value 0 stays 0, and every other quality becomes 1.
                if (status[i] > 0) status[i] = 1;
            }
            argout = 1;
        } catch (NonSupportedFeature e) {
            // Each listed exception is a DevFailed subclass, so it must be caught before
            // DevFailed. These print their stack, while other DevFailed errors go through
            // Except.print_exception.
            System.out.println(e.getStack());
        } catch (NonDbDevice e) {
            System.out.println(e.getStack());
        } catch (WrongData e) {
            System.out.println(e.getStack());
        } catch (WrongNameSyntax e) {
            System.out.println(e.getStack());
        } catch (ConnectionFailed e) {
            System.out.println(e.getStack());
        } catch (CommunicationFailed e) {
            System.out.println(e.getStack());
        } catch (DevFailed e) {
            Except.print_exception(e);
        }
        return argout;
    }


}
