/*
 * Wraps one named command of a Tango device so that it can be run either with a number or with a
 * text argument. The constructor opens a DeviceProxy and looks the command up once, and the stored
 * CommandInfo's in_type and out_type then drive every conversion. On the numeric path, a float or
 * int input is cast to the command's input type, and the reply is cast back to a float or int. On
 * the text path, an ArgParser parses the argument string into the input type, and the reply is
 * rendered as newline-terminated text.
 */
package ttf.doocs.clnt;

import fr.esrf.Tango.DevFailed;
import fr.esrf.Tango.DevState;
import fr.esrf.Tango.DevVarDoubleStringArray;
import fr.esrf.Tango.DevVarLongStringArray;
import fr.esrf.TangoApi.CommandInfo;
import fr.esrf.TangoApi.DeviceData;
import fr.esrf.TangoApi.DeviceProxy;
import fr.esrf.TangoDs.TangoConst;

/**
 * <code>CommandData</code> is a class which manages a single command of a device.
 *
 */
public class CommandData implements TangoConst {
    /**
     * Created once in the constructor and reused for every later command_inout call.
     */
    private DeviceProxy device;

    //	to get information about the command
    CommandInfo cmdinfo;

    /**
     * Throws DevFailed, either from the proxy or the list query, or built with no arguments when
     * no command has the requested name.
     */
    public CommandData(String devName, String cmd_name) throws DevFailed {
        device = new DeviceProxy(devName);

        // get the command list from the device.
        CommandInfo[] lst = device.command_list_query();
        // fill the command info - want only the requested command
        int flag_command = 0;
        // The loop has no break, so if the list held the same name twice, the last entry would be
        // kept.
        for (int icmds = 0; icmds < lst.length; icmds++) {
            if (lst[icmds].cmd_name.equals(cmd_name)) {
                cmdinfo = lst[icmds];
                flag_command = 1;
            }
        }
        // if the command was not found, fail
        if (flag_command == 0) {
            throw new DevFailed();
        }

    }

    /**The general method to execute command with argin float or int
     * @param input the input parameter
     * @return the output of the command
     */
    private DeviceData generalExecuteCommandFloatInt(float input) throws DevFailed {
        // Converts the float to the command's declared input type, runs the command and returns
        // the raw reply for the caller to decode.
        try {
            DeviceData argin = new DeviceData();
            DeviceData argout = new DeviceData();

            switch (cmdinfo.in_type) {
                // Only exactly 0 or 1 are mapped; any other value, such as 0.5 or 2, is sent as
                // false.
                case TangoConst.Tango_DEV_BOOLEAN:
                    boolean value = false;
                    if (input == 0)
                        value = false;
                    if (input == 1)
                        value = true;
                    argin.insert(value);
                    break;
                case TangoConst.Tango_DEV_SHORT:
                    // Narrowing goes through int and then wraps. For example, 3.9f becomes 3, and
                    // 40000f becomes 40000 and then -25536.
                    short value2 = (short) input;
                    argin.insert(value2);
                    break;
                case TangoConst.Tango_DEV_LONG:
                    // A float cannot hold every int above 2^24, so an input meant as 16777217
                    // arrives here as 16777216.
                    int value3 = (int) input;
                    argin.insert(value3);
                    break;
                case TangoConst.Tango_DEV_FLOAT:
                    float value4 = input;
                    argin.insert(value4);
                    break;
                case TangoConst.Tango_DEV_DOUBLE:
                    double value5 = input;
                    argin.insert(value5);
                    break;
                case TangoConst.Tango_DEV_USHORT:
                    // insert_us takes the unsigned short value carried in an int.
                    int value6 = (int) input;
                    argin.insert_us(value6);
                    break;
                case TangoConst.Tango_DEV_ULONG:
                    // insert_ul takes the unsigned long value carried in a Java long.
                    long value7 = (long) input;
                    argin.insert_ul(value7);
                    break;
                case TangoConst.Tango_DEV_STATE:
                    // The number is treated as a state code and converted with DevState.from_int.
                    int value8 = (int) input;
                    argin.insert(DevState.from_int(value8));
                    break;

                default:
                    // Strings, arrays and void-input commands end up here. NumberFormatException
                    // is unchecked and is not caught below, so it reaches the caller instead of a
                    // DevFailed, and the device is never called.
                    throw new NumberFormatException(
                            "Input command type not supported code="
                                    + cmdinfo.in_type);
            }

            // execute the command
            argout = device.command_inout(cmdinfo.cmd_name, argin);
            return argout;
        } catch (DevFailed e) {
            // On DevFailed the message is printed and the error goes on to the caller.
            System.out.println("Error in executeCommand");
            // Only the short message is printed here; the original DevFailed with its error stack
            // goes to the caller.
            throw e;
        }
    }
    
    /** This is the method to execute a command with a float argin
    * @param input
    */
    public float executeCommandFloat(float input) throws DevFailed {
        // The command has already run on the device before the reply type is checked.
        DeviceData argout = generalExecuteCommandFloatInt(input);
        float value = (float) 0.0;
        switch (cmdinfo.out_type) {
            case TangoConst.Tango_DEV_VOID:
                // A void reply gives 1 so that callers still receive a number.
                value = 1;
                break;
            case TangoConst.Tango_DEV_BOOLEAN:
                boolean dummyboolean;
                // true gives 1 and false gives 0.
                dummyboolean = argout.extractBoolean();
                if (dummyboolean == true)
                    value = 1;
                if (dummyboolean == false)
                    value = 0;
                break;
            case TangoConst.Tango_DEV_SHORT:
                short dummyshort;
                dummyshort = argout.extractShort();
                value = dummyshort;
                break;
            case TangoConst.Tango_DEV_LONG:
                int dummylong;
                dummylong = argout.extractLong();
                value = dummylong;
                break;
            case TangoConst.Tango_DEV_FLOAT:
                float dummyfloat;
                dummyfloat = argout.extractFloat();
                value = dummyfloat;
                break;
            case TangoConst.Tango_DEV_DOUBLE:
                double dummydouble;
                dummydouble = argout.extractDouble();
                // Narrowing to float loses precision: 0.1 comes back as about 0.10000000149, and
                // doubles above Float.MAX_VALUE become Infinity.
                value = (float) dummydouble;
                break;
            case TangoConst.Tango_DEV_USHORT:
                int dummyushort;
                dummyushort = argout.extractUShort();
                value = dummyushort;
                break;
            case TangoConst.Tango_DEV_ULONG:
                long dummyulong;
                dummyulong = argout.extractULong();
                // Values above 2^24 are rounded to the nearest float.
                value = dummyulong;
                break;
            default:
                // Raised only after the command has executed, so any effect on the device has
                // already happened when this exception reaches the caller.
                throw new NumberFormatException("Output command type not supported code=" + cmdinfo.out_type);

        }
        return value;
    }
    
    /** This is the method to execute a command with an int argin
    * @param input
    */
    public float executeCommandFloat(int input) throws DevFailed {
       // The int is widened to float first, so its precision limit above 2^24 applies before the
       // input-type cast.
       return executeCommandFloat((float) input);
    }
    
    /** This is the method to execute a command with return an int
    * @param input withn float argin
    */
    public int executeCommandInt(float input) throws DevFailed {
       // The float result is truncated toward zero, for example 2.7 gives 2 and -2.7 gives -2.
       return (int) executeCommandFloat(input);
    }
    
    /** This is the method to execute a command with return an int
    * @param input with an int argin
    */
    public int executeCommandInt(int input) throws DevFailed {
       // The same truncation applies after the int input has been passed through as a float.
       return (int) executeCommandFloat(input);
    }

    /**
     * Text counterpart of generalExecuteCommandFloatInt. It supports scalars, arrays and two mixed
     * array types, and it returns the raw reply.
     */
    private DeviceData generalExecuteCommand(String strin) throws DevFailed {
        try {
            DeviceData argin = new DeviceData();
            DeviceData argout = new DeviceData();

            // For a void input the string is ignored completely, even if it is null, and no parser
            // is built.
            if (cmdinfo.in_type == TangoConst.Tango_DEV_VOID) {
                // VOID argument . execute the command
                argout = device.command_inout(cmdinfo.cmd_name);
                return argout;
            }

            // transform the value of the argument into an ArgParser
            ArgParser arg = new ArgParser(strin);

            // transform the value accordingly to the value in the string
            switch (cmdinfo.in_type) {
                // Each case calls the ArgParser method that matches the declared type, and any
                // parse exception goes unchecked to the caller.
                case TangoConst.Tango_DEV_BOOLEAN:
                    argin.insert(arg.parse_boolean());
                    break;
                case TangoConst.Tango_DEV_SHORT:
                    argin.insert(arg.parse_short());
                    break;
                case TangoConst.Tango_DEV_FLOAT:
                    argin.insert(arg.parse_float());
                    break;
                case TangoConst.Tango_DEV_LONG:
                    argin.insert(arg.parse_long());
                    break;
                case TangoConst.Tango_DEV_DOUBLE:
                    argin.insert(arg.parse_double());
                    break;
                // The literal code 18 is handled by building a DevVarDoubleStringArray from a
                // double array and a string array, both read through the same ArgParser.
                case 18:
                    argin.insert(new DevVarDoubleStringArray(
                            arg.parse_double_array(), arg.parse_string_array()));
                    break;
                // The literal code 17 is handled the same way, with an int array paired with a
                // string array.
                case 17:
                    argin.insert(new DevVarLongStringArray(arg
                            .parse_long_array(), arg.parse_string_array()));
                    break;
                case TangoConst.Tango_DEV_USHORT:
                    // Unsigned types use insert_us and insert_ul, as on the numeric path.
                    argin.insert_us(arg.parse_ushort());
                    break;
                case TangoConst.Tango_DEV_ULONG:
                    argin.insert_ul(arg.parse_ulong());
                    break;
                case TangoConst.Tango_DEV_STRING:
                    argin.insert(arg.parse_string());
                    break;

                case TangoConst.Tango_DEVVAR_CHARARRAY:
                    argin.insert(arg.parse_char_array());
                    break;
                case TangoConst.Tango_DEVVAR_SHORTARRAY:
                    argin.insert(arg.parse_short_array());
                    break;
                case TangoConst.Tango_DEVVAR_LONGARRAY:
                    argin.insert(arg.parse_long_array());
                    break;
                case TangoConst.Tango_DEVVAR_FLOATARRAY:
                    argin.insert(arg.parse_float_array());
                    break;
                case TangoConst.Tango_DEVVAR_DOUBLEARRAY:
                    argin.insert(arg.parse_double_array());
                    break;
                case TangoConst.Tango_DEVVAR_USHORTARRAY:
                    argin.insert_us(arg.parse_ushort_array());
                    break;
                case TangoConst.Tango_DEVVAR_ULONGARRAY:
                    argin.insert_ul(arg.parse_ulong_array());
                    break;
                case TangoConst.Tango_DEVVAR_STRINGARRAY:
                    argin.insert(arg.parse_string_array());
                    break;

                default:
                    // Tango_DEV_STATE input is not listed here, unlike on the numeric path, so a
                    // state-input command only runs through executeCommandFloat.
                    throw new NumberFormatException(
                            "Input command type not supported code="
                                    + cmdinfo.in_type);
            }

            // execute the command
            argout = device.command_inout(cmdinfo.cmd_name, argin);
            return argout;
        } catch (DevFailed e) {
            // The message is printed and the DevFailed is rethrown unchanged.
            System.out.println("Error in executeCommand");
            throw e;
        }
    }

    /**
     * This is the method to execute a command
     *
     * @param	strin The argument string
     * @return	The output of the command
     */

    public String executeCommand(String strin) throws DevFailed {
        // Runs the command, then formats the reply as text. A scalar becomes one line, and an
        // array becomes one "[index]\t value" line per element.
        DeviceData data = generalExecuteCommand(strin);

        StringBuffer ret_string = new StringBuffer();

        switch (cmdinfo.out_type) {
            case TangoConst.Tango_DEV_VOID:
                // A void reply gives a single newline, so the caller always gets a string that
                // ends in a newline.
                ret_string.append("\n");
                break;
            case TangoConst.Tango_DEV_BOOLEAN:
                ret_string.append(Boolean.toString(data.extractBoolean()));
                ret_string.append("\n");
                break;
            case TangoConst.Tango_DEV_SHORT:
                ret_string.append(Short.toString(data.extractShort()));
                ret_string.append("\n");
                break;
            case TangoConst.Tango_DEV_LONG:
                ret_string.append(Integer.toString(data.extractLong()));
                ret_string.append("\n");
                break;
            case TangoConst.Tango_DEV_FLOAT:
                ret_string.append(Float.toString(data.extractFloat()));
                ret_string.append("\n");
                break;
            case TangoConst.Tango_DEV_DOUBLE:
                ret_string.append(Double.toString(data.extractDouble()));
                ret_string.append("\n");
                break;
            case TangoConst.Tango_DEV_USHORT:
                ret_string.append(Integer.toString(data.extractUShort()));
                ret_string.append("\n");
                break;
            case TangoConst.Tango_DEV_ULONG:
                ret_string.append(Long.toString(data.extractULong()));
                ret_string.append("\n");
                break;
            case TangoConst.Tango_DEV_STRING:
                ret_string.append(data.extractString());
                ret_string.append("\n");
                break;
            case TangoConst.Tango_DEVVAR_CHARARRAY:
                int i, nb;
                byte[] dummy;
                // Each byte is shown as its signed value and, when it is 0x20 or more, as a
                // character; otherwise it is shown as '.'. Bytes of 0x80 and up are negative in
                // Java, so 0xC3 prints as -61 '.'.
                dummy = data.extractByteArray();
                nb = dummy.length;
                for (i = 0; i < nb; i++) {
                    ret_string.append("[" + i + "]\t "
                            + Integer.toString(dummy[i]));
                    // The comparison uses the signed byte, which is why high bytes fall into the
                    // '.' branch.
                    if (dummy[i] >= 0x20)
                        ret_string.append(" '" + (new Character((char) dummy[i])).toString() + "'");
                    else
                        ret_string.append(" '.'");
                    ret_string.append("\n");
                }
                break;
            case TangoConst.Tango_DEVVAR_SHORTARRAY:
                short[] dummy2;
                dummy2 = data.extractShortArray();
                nb = dummy2.length;
                for (i = 0; i < nb; i++) {
                    ret_string.append("[" + i + "]\t "
                            + Short.toString(dummy2[i]) + "\n");
                }
                break;
            case TangoConst.Tango_DEVVAR_LONGARRAY:
                int[] dummy3;
                dummy3 = data.extractLongArray();
                nb = dummy3.length;
                for (i = 0; i < nb; i++) {
                    ret_string.append("[" + i + "]\t "
                            + Integer.toString(dummy3[i]) + "\n");
                }
                break;
            case TangoConst.Tango_DEVVAR_FLOATARRAY:
                float[] dummy4;
                dummy4 = data.extractFloatArray();
                nb = dummy4.length;
                for (i = 0; i < nb; i++) {
                    ret_string.append("[" + i + "]\t " 
                            + Float.toString(dummy4[i]) + "\n");
                }
                break;
            case TangoConst.Tango_DEVVAR_DOUBLEARRAY:
                double[] dummy5;
                dummy5 = data.extractDoubleArray();
                nb = dummy5.length;
                for (i = 0; i < nb; i++) {
                    ret_string.append("[" + i + "]\t"
                            + Double.toString(dummy5[i]) + "\n");
                }
                break;
            case TangoConst.Tango_DEVVAR_USHORTARRAY:
                int[] dummy6;
                dummy6 = data.extractUShortArray();
                nb = dummy6.length;
                for (i = 0; i < nb; i++) {
                    ret_string.append("[" + i + "]\t "
                            + Integer.toString(dummy6[i]) + "\n");
                }
                break;
            case TangoConst.Tango_DEVVAR_ULONGARRAY:
                long[] dummy7;
                dummy7 = data.extractULongArray();
                nb = dummy7.length;
                for (i = 0; i < nb; i++) {
                    ret_string.append("[" + i + "]\t "
                            + Long.toString(dummy7[i]) + "\n");
                }
                break;
            case TangoConst.Tango_DEVVAR_STRINGARRAY:
                String[] dummy8;
                dummy8 = data.extractStringArray();
                nb = dummy8.length;
                for (i = 0; i < nb; i++) {
                    ret_string.append("[" + i + "]\t " + dummy8[i] + "\n");
                }
                break;
            // The reply for code 17 is printed as an "lvalue:" section with the ints, followed by
            // an "svalue:" section with the strings, each numbered from 0.
            case 17:
                DevVarLongStringArray dummy9;
                dummy9 = data.extractLongStringArray();
                nb = dummy9.lvalue.length;
                ret_string.append("lvalue:\n");
                for (i = 0; i < nb; i++) {
                    ret_string.append("[" + i + "]\t "
                            + Integer.toString(dummy9.lvalue[i]) + "\n");
                }
                // nb is reused for the string part, whose length can differ from the length of the
                // int array.
                nb = dummy9.svalue.length;
                ret_string.append("svalue:\n");
                for (i = 0; i < nb; i++) {
                    ret_string.append("[" + i + "]\t " + dummy9.svalue[i]
                            + "\n");
                }
                break;

            // The reply for code 18 uses the same layout, with a "dvalue:" section for the
            // doubles.
            case 18:
                DevVarDoubleStringArray dummy10;
                dummy10 = data.extractDoubleStringArray();
                nb = dummy10.dvalue.length;
                ret_string.append("dvalue:\n");
                for (i = 0; i < nb; i++) {
                    ret_string.append("[" + i + "]\t "
                            + Double.toString(dummy10.dvalue[i]) + "\n");
                }
                nb = dummy10.svalue.length;
                ret_string.append("svalue:\n");
                for (i = 0; i < nb; i++) {
                    ret_string.append("[" + i + "]\t " + dummy10.svalue[i]
                            + "\n");
                }
                break;
            case TangoConst.Tango_DEV_STATE:
                // The state code is also echoed to standard output, and the reply is extracted a
                // second time for the name lookup below.
                System.out.println("Tango_DEV_STATE "
                        + data.extractDevState().value() + "\n");
                // The state's integer value indexes the Tango_DevStateName table, which gives the
                // readable state name.
                ret_string.append(Tango_DevStateName[data.extractDevState()
                        .value()]);
                ret_string.append("\n");

                break;
            default:
                // Unlike executeCommandFloat, an unsupported reply type does not throw; it returns
                // a message after the command has already run.
                ret_string.append("Unsupported command type code="
                        + cmdinfo.out_type);
                ret_string.append("\n");
        }
        // Every branch leaves the result ending in a newline.
        return ret_string.toString();
    }
}

// Local Variables: 
// mode: java
// c-basic-offset: 8
// End:
