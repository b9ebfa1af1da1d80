/*
 * Holds one device address as four fixed 64-byte fields (facility, device, location, property)
 * plus protocol, host and file strings, and converts between that form and slash-separated text.
 * adr parses a string: isValidAdr screens it, doProtocolHost strips and records any protocol and
 * host prefix using getProtocol and getHost, file: and epics: addresses keep the rest as file
 * text, and any other address is split on '/' into the byte fields. The setters and set write
 * single fields, merge overlays a partial or pattern address onto the current fields, and show_adr
 * rebuilds the text.
 */
package ttf.doocs.clnt;

import de.desy.tine.dataUtils.TDataType;

public class EqAdr {

    /**
     * Each field is a zero-padded 64-byte array. The setters replace the whole array, so bytes
     * past the new text are zero; adr reuses the arrays and clears leftover bytes itself.
     */
    private EqNameString addr_;
    private String protocol = "";
    private String host = "";
    private String file = "";
    /**
     * ens_ is 0 after the default constructor and after any adr call that gets past its null
     * check. Parsing raises it to 1 or 2, as traced in adr, and set raises it too.
     */
    public int ens_;
    /**
     * tData and lastCallError are cleared by init, which runs on every adr that passes its checks,
     * on every merge and on every byte copy.
     */
    public TDataType tData = null;
    public long lastCallError = 0;


    /**
     * <code>toByteArray</code> method
     * Java-->C transformation
     * @param str a <code>String</code>
     * @param arr byte[]
     * @param len an <code>int</code>
     */
    public void toByteArray(String str, byte[] arr, int len) {
        // init runs on every copy, so each set_ call and each set call also clears tData and
        // lastCallError.
        init();
        // Precondition: len must not exceed str.length() or arr.length. Each char is cut to its
        // low 8 bits.
        for (int i = 0; i < len; i++) {
            arr[i] = (byte) str.charAt(i);
        }
    }

    /**
     * All four fields start as 64 zero bytes, so the instance isValidAdr returns false until a
     * facility and a device are set.
     */
    public EqAdr() {
        addr_ = new EqNameString();
        addr_.n_facility = new byte[64];
        addr_.n_object = new byte[64];
        addr_.n_location = new byte[64];
        addr_.n_property = new byte[64];
        ens_ = 0;
    }

    public EqAdr(String adr) {
        addr_ = new EqNameString();
        addr_.n_facility = new byte[64];
        addr_.n_object = new byte[64];
        addr_.n_location = new byte[64];
        addr_.n_property = new byte[64];
        // ens_ stays 1 only if adr returns at its null check; any other call resets it to 0 first.
        ens_ = 1;
        adr(adr);
    }


    /**
     * Returns the field object itself, so writes through it change this address.
     */
    public EqNameString EqName() {
        return addr_;
    }


    /**
     * <code>init</code> method
     */
    private void init() {
        tData = null;
        lastCallError = 0;
    }


    /**
     * <code>facility</code> method
     * @return a <code>String</code>
     */
    public String facility() {
        // The arrays are created with 64 bytes, so the null branch is reached only if an empty
        // array was put in through EqName. trim drops the zero padding, because it strips every
        // char up to a space.
        if (addr_.n_facility.length > 0) {
            return new String(addr_.n_facility).trim();
        } else {
            return null;
        }
    }


    /**
     * <code>device</code> method
     * @return a <code>String</code>
     */
    public String device() {
        if (addr_.n_object.length > 0) {
            return new String(addr_.n_object).trim();
        } else {
            return null;
        }
    }


    /**
     * <code>location</code> method
     * @return a <code>String</code>
     */
    public String location() {
        if (addr_.n_location.length > 0) {
            return new String(addr_.n_location).trim();
        } else {
            return null;
        }
    }


    /**
     * <code>property</code> method
     * @return a <code>String</code>
     */
    public String property() {
        if (addr_.n_property.length > 0) {
            return new String(addr_.n_property).trim();
        } else {
            return null;
        }
    }


    /**
     * <code>protocol</code> method
     * @return a <code>String</code>
     */
    public String protocol() {
        return protocol;
    }


    /**
     * <code>host</code> method
     * @return a <code>String</code>
     */
    public String host() {
        return host;
    }


    /**
     * <code>file</code> method
     * @return a <code>String</code>
     */
    public String file() {
        return file;
    }


    /**
     * <code>set_facility</code> method
     * @param str a <code>String</code>
     */
    public void set_facility(String str) {
        // Text longer than 64 chars is cut to its first 64. The fresh array means no bytes of the
        // old value remain.
        int ln = str.length();
        if (ln > 64) {
            ln = 64;
        }
        addr_.n_facility = new byte[64];
        toByteArray(str, addr_.n_facility, ln);
    }


    /**
     * <code>set_device</code> method
     * @param str a <code>String</code>
     */
    public void set_device(String str) {
        int ln = str.length();
        if (ln > 64) {
            ln = 64;
        }
        addr_.n_object = new byte[64];
        toByteArray(str, addr_.n_object, ln);
    }


    /**
     * <code>set_location</code> method
     * @param str a <code>String</code>
     */
    public void set_location(String str) {
        int ln = str.length();
        if (ln > 64) {
            ln = 64;
        }
        addr_.n_location = new byte[64];
        toByteArray(str, addr_.n_location, ln);
    }


    /**
     * <code>set_property</code> method
     * @param str a <code>String</code>
     */
    public void set_property(String str) {
        int ln = str.length();
        if (ln > 64) {
            ln = 64;
        }
        addr_.n_property = new byte[64];
        toByteArray(str, addr_.n_property, ln);
    }


    /**
     * <code>set_protocol</code> method
     * @param str a <code>String</code>
     */
    public void set_protocol(String str) {
        protocol = str;
    }


    /**
     * <code>set_host</code> method
     * @param str a <code>String</code>
     */
    public void set_host(String str) {
        host = str;
    }

    /**
     * <code>to_upper</code> method
     * @param addr a <code>String</code>
     * @return a <code>String</code>
     */
    private String to_upper(String addr) {
        // Upper-cases one char at a time with Character.toUpperCase, so the length of the result
        // always equals the input length.
        int len = addr.length();
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            chars[i] = Character.toUpperCase(addr.charAt(i));
        }
        return new String(chars);
    }


    /**
     * <code>doProtocolHost</code> method
     * @param adr a <code>String</code>
     * @return a <code>String</code>
     */
    private String doProtocolHost(String adr) {
        int i = 0;
        int j = 0;
        int cnt = 0;
        String pro = getProtocol(adr);
        String ho = getHost(adr);
        // protocol and host are overwritten even when empty, so an address without a prefix clears
        // those of an earlier address.
        protocol = pro;
        // the ':' is skipped too where a host follows it without a protocol ("://host/F/D/L/P")
        if ((j = pro.length()) > 0 || adr.startsWith(":")) {
            i += j + 1;
        }
        host = ho;
        if ((j = ho.length()) > 0) {
            i += j + 2;
        }
        j = 0;
        // Counts every '/' in the whole string, prefix slashes included; a plain "F/D/L/P" has
        // exactly three.
        while ((j = adr.indexOf("/", j)) >= 0) {
            j++;
            cnt++;
        }
        // With more than three '/' the one after the protocol or host is skipped too
        // ("tine:/F/D/L/P"); a file: path without a host keeps its leading '/'.
        if (cnt > 3 && (ho.length() > 0 || !pro.equals("file"))) {
            i++;
        } else {
            // epics:// case
            if (adr.startsWith("epics://")) {
                i++;
            }
        }
        return adr.substring(i);
    }


    /**
     * <code>getProtocol</code> method
     * @param adr a <code>String</code>
     * @return a <code>String</code>
     */
    private String getProtocol(String adr) {
        //  Be careful! can be "://" and epics://
        String pro = "";
        // A protocol is the text before the first ':' only when a '/' comes later, while "epics:"
        // is accepted without any slash. Example: "tine:/F/D/L/P" gives "tine", and "F/D/L/P" and
        // "://host/..." give "".
        int firstSlash = adr.indexOf("/");
        int firstColon = adr.indexOf(":");
        if (adr.startsWith("epics:")) {
            return "epics";
        }
        if (firstSlash >= 0 && firstColon >= 0) {
            if (firstColon < firstSlash) {
                return adr.substring(0, firstColon);
            }
        }
        return pro;
    }


    /**
     * <code>getHost</code> method
     * @param adr a <code>String</code>
     * @return a <code>String</code>
     */
    private String getHost(String adr) {
        //  Be careful! can be "://" and "//"
        String host = "";
        // Two forms are read: "//host/..." at the very start and "...://host/..." anywhere.
        // Example "//host/F/D/L/P": j is 6 and the next '/' is at 8, so "host" is returned. The
        // leading-// form needs a second '/' after the host, else no host is found.
        int k = adr.indexOf("//");
        int i = adr.indexOf("://");
        if (i < 0 && k == 0) {
            int j = adr.indexOf("/", k + 2);
            i = adr.indexOf("/", j + 1);
            if (i > 3) {
                return adr.substring(k + 2, j);
            }
        }
        // When no "://" exists, i is -1 here and the check below returns the empty string.
        int j = adr.indexOf("/", i + 3);
        if (i >= 0 && j > i) {
            return adr.substring(i + 3, j);
        }
        return host;
    }


    /**
     * <code>set_adr</code> method
     * @param adr a <code>String</code>
     */
    public void set_adr(String adr) {
        adr(adr);
    }


    /**
     * <code>adr</code> method
     * @param adr a <code>String</code>
     */
    public void adr(String adr) {
        int k;
        int j;
        int n = 0;
        int i;
        k = 0;
        char dlm = "/".charAt(0);
        char wild = "*".charAt(0);

        // Null leaves everything, ens_ included, unchanged. Any other input resets ens_ to 0
        // before the validity checks.
        if(adr == null) {
            return;
        }
        ens_ = 0;
        int ln = adr.length();
        if (ln < 3) {
            return;
        }
        if(!isValidAdr(adr))
            return;
        // init runs only once the address has passed the checks, so a rejected address keeps tData
        // and lastCallError.
        init();
        adr = doProtocolHost(adr);
        // file: and epics: addresses keep the stripped text in file and leave the four byte fields
        // as they were.
        if (protocol.startsWith("file")) {
            file = adr;
            return;
        }
        if (protocol.startsWith("epics")) {
            file = adr;
            return;
        }
        // The length is checked again after stripping: "tine:a/" passes the first test but leaves
        // "a/", which sets no field.
        ln = adr.length();
        if (ln < 3) {
            return;
        }
        try {
            // k is the field index (0 facility to 3 property) and n the write position within it.
            // Each '/' clears the current field from n to 64, so shorter text leaves no bytes of
            // an earlier address, then moves to the next field. A fourth '/' ends parsing and
            // drops the rest. A field over 64 chars throws on the array write; the catch below
            // prints it and leaves the fields partly written.
            for (i = 0; i < ln; i++) {
                if (adr.charAt(i) == dlm) {
                    if (k == 0) {
                        for (j = n; j < 64; j++) {
                            addr_.n_facility[j] = 0;
                        }
                    }
                    else if (k == 1) {
                        for (j = n; j < 64; j++) {
                            addr_.n_object[j] = 0;
                        }
                    }
                    else if (k == 2 && n < 64) {
                        for (j = n; j < 64; j++) {
                            addr_.n_location[j] = 0;
                        }
                    }
                    else if (k == 3) {
                        for (j = n; j < 64; j++) {
                            addr_.n_property[j] = 0;
                        }
                    }
                    n = 0;  k++;
                    if (k > 3) {
                        break;
                    }
                    else {
                        continue;
                    }
                }
                if (k == 0) {
                    addr_.n_facility[n++] = (byte)adr.charAt(i);
                }
                if (k == 1) {
                    addr_.n_object[n++] = (byte)adr.charAt(i);
                    if (adr.charAt(i) != wild) {
                        ens_ = 1;
                    }
                }
                if (k == 2) {
                    addr_.n_location[n++] = (byte)adr.charAt(i);
                    if (adr.charAt(i) != wild) {
                        ens_ = 2;
                    }
                    else {
                        ens_ = 1;
                    }
                }
                if (k == 3) {
                    addr_.n_property[n++] = (byte)adr.charAt(i);
                    ens_ = 2;
                }
            }
            // The last field has no '/' after it, so its leftover bytes are cleared here, after the
            // loop; a three-field address clears the property of an earlier address as well.
            if (k == 3) {
                for (j = n; j < 64; j++) {
                    addr_.n_property[j] = 0;
                }
            }
            else if (k == 2) {
                for (j = n; j < 64; j++) {
                    addr_.n_location[j] = 0;
                }
                for (j = 0; j < 64; j++) {
                    addr_.n_property[j] = 0;
                }
            }
        }
        catch (Exception exception) {
            // The exception is printed, not thrown, so the caller keeps whatever was written
            // before the failure.
            System.out.println("Exception in call 'adr': " + exception.toString() +
                               " ADR arg = " + adr);
        }
    }


    /**
     * <code>set</code> method
     * @param fac a <code>String</code>
     * @param loc a <code>String</code>
     * @param dev a <code>String</code>
     * @param prop a <code>String</code>
     */
    public void set(String fac, String loc, String dev, String prop) {
        // The parameter order is facility, location, device, property. An empty string leaves its
        // field as it was. Each non-empty string must be at most 64 chars, since the length is not
        // capped here and a longer one throws ArrayIndexOutOfBoundsException. ens_ becomes 1 with
        // a device and 2 with a location, and otherwise keeps its value.
        int ln;
        ln = fac.length();
        if (ln > 0) {
            addr_.n_facility = new byte[64];
            toByteArray(fac, addr_.n_facility, ln);
        }
        ln = dev.length();
        if (ln > 0) {
            addr_.n_object = new byte[64];
            toByteArray(dev, addr_.n_object, ln);
            ens_ = 1;
        }
        ln = loc.length();
        if (ln > 0) {
            addr_.n_location = new byte[64];
            toByteArray(loc, addr_.n_location, ln);
            ens_ = 2;
        }
        ln = prop.length();
        if (ln > 0) {
            addr_.n_property = new byte[64];
            toByteArray(prop, addr_.n_property, ln);
        }
    } //set


    /**
     * <code>merge</code> method
     * merge address in macro - EqAdr
     * @param mAdr a <code>String</code>
     */
    public void merge(String mAdr) {
        String adr;
        String f_adr = "";
        String d_adr = "";
        String l_adr = "";
        String p_adr = "";
        int i = 0;
        int j = 0;
        String pro = getProtocol(mAdr);
        String ho = getHost(mAdr);
        if ((j = pro.length()) > 0) {
            i += j + 1;
            protocol = pro;
        }
        if ((j = ho.length()) > 0) {
            i += j + 3;
            host = ho;
        }
        adr = mAdr.substring(i);
        // A part is taken only when a '/' follows it, and the property takes everything after the
        // third '/'. So "A/B" changes only the facility, and parts that are missing stay empty and
        // leave their fields alone.
        if (adr != null && adr.indexOf("/") >= 0) {
            f_adr = adr.substring(0, adr.indexOf("/"));
            adr = adr.substring(adr.indexOf("/") + 1);
            if (adr != null && adr.indexOf("/") >= 0) {
                d_adr = adr.substring(0, adr.indexOf("/"));
                adr = adr.substring(adr.indexOf("/") + 1);
                if (adr != null && adr.indexOf("/") >= 0) {
                    l_adr = adr.substring(0, adr.indexOf("/"));
                    p_adr = adr.substring(adr.indexOf("/") + 1);
                }
            }
        }

        init();
        // The old values are read before any change, so $f, $d, $l and $p always stand for the
        // fields as they were before this merge. For example, "$d/$f/" swaps the facility and the
        // device.
        String fac = this.facility();
        String dev = this.device();
        String loc = this.location();
        String prop = this.property();
        // For each field, non-empty text without a leading '.' replaces the field, text starting
        // with '.' is appended to it, and then any $ tokens are replaced. Example: with old device
        // "PUMP", the part ".2" gives "PUMP.2" and "$d_X" gives "PUMP_X".
        if (f_adr.length() > 0 && !f_adr.startsWith(".")) {
            this.set_facility(f_adr);
        }
        if (f_adr.startsWith(".")) {
            this.set_facility(this.facility() + f_adr);
        }
        if (f_adr.contains("$f")) {
            this.set_facility(this.facility().replace("$f", fac));
        }
        if (f_adr.contains("$d")) {
            this.set_facility(this.facility().replace("$d", dev));
        }
        if (f_adr.contains("$l")) {
            this.set_facility(this.facility().replace("$l", loc));
        }
        if (f_adr.contains("$p")) {
            this.set_facility(this.facility().replace("$p", prop));
        }
        if (d_adr.length() > 0 && !d_adr.startsWith(".")) {
            this.set_device(d_adr);
        }
        if (d_adr.startsWith(".")) {
            this.set_device(this.device() + d_adr);
        }
        if (d_adr.contains("$f")) {
            this.set_device(this.device().replace("$f", fac));
        }
        if (d_adr.contains("$d")) {
            this.set_device(this.device().replace("$d", dev));
        }
        if (d_adr.contains("$l")) {
            this.set_device(this.device().replace("$l", loc));
        }
        if (d_adr.contains("$p")) {
            this.set_device(this.device().replace("$p", prop));
        }
        if (l_adr.length() > 0 && !l_adr.startsWith(".")) {
            this.set_location(l_adr);
        }
        if (l_adr.startsWith(".")) {
            this.set_location(this.location() + l_adr);
        }
        if (l_adr.contains("$f")) {
            this.set_location(this.location().replace("$f", fac));
        }
        if (l_adr.contains("$d")) {
            this.set_location(this.location().replace("$d", dev));
        }
        if (l_adr.contains("$l")) {
            this.set_location(this.location().replace("$l", loc));
        }
        if (l_adr.contains("$p")) {
            this.set_location(this.location().replace("$p", prop));
        }
        if (p_adr.length() > 0 && !p_adr.startsWith(".")) {
            this.set_property(p_adr);
        }
        if (p_adr.startsWith(".")) {
            this.set_property(this.property() + p_adr);
        }
        if (p_adr.contains("$f")) {
            this.set_property(this.property().replace("$f", fac));
        }
        if (p_adr.contains("$d")) {
            this.set_property(this.property().replace("$d", dev));
        }
        if (p_adr.contains("$l")) {
            this.set_property(this.property().replace("$l", loc));
        }
        if (p_adr.contains("$p")) {
            this.set_property(this.property().replace("$p", prop));
        }
        if (protocol.startsWith("epics")) {
            file = adr;
        }
    }


    /**
     * <code>show_adr</code> method
     * includes protocol and host in the address string
     * @return a <code>String</code>
     */
    public String show_adr() {
        String tmp;
        int flag = 0;
        // Fields are trimmed of their zero padding, and empty ones still keep their '/', so four
        // empty fields give "///".
        tmp = new String(new String(addr_.n_facility).trim() + "/"
                         + new String(addr_.n_object).trim() + "/"
                         + new String(addr_.n_location).trim() + "/"
                         + new String(addr_.n_property).trim());
        if (protocol.startsWith("file")) {
            tmp = file;
        }
        if (protocol.startsWith("epics")) {
            tmp = file;
        }
        // flag is 1 for a protocol, 2 for a host and 3 for both. Example: protocol "tine" with no
        // host gives "tine:F/D/L/P", which adr parses back to the same fields.
        if (protocol.length() > 0) {
            flag = 1;
        }
        if (host.length() > 0) {
            flag += 2;
        }
        switch (flag) {
        case 1:
            return protocol + ":" + tmp;
        case 2:
            return "://" + host + "/" + tmp;
        case 3:
            return protocol + "://" + host + "/" + tmp;
        default:
            return tmp;
        }
    }


    /**
     * <code>isValidAdr</code> method
     * @param str a <code>String</code>
     * @return a <code>boolean</code>
     */
    public static boolean isValidAdr(String str) {
        // Checks only the shape of the string: any string of three or more chars that contains a
        // '/' passes, as do the file: and epics: prefixes. adr rejects everything else without
        // touching the byte fields.
        if(str == null)
            return false;
        if(str.length() <  3)
            return  false;
        if(str.contains("/") || str.startsWith("file:"))
            return true;
        if(str.startsWith("epics:"))
            return true;
        return false;
    }

    /**
    * <code>isValidAdr</code> method
    * @return a <code>boolean</code>
    */
    public boolean isValidAdr() {
        // A file address needs more than one char of path and an epics address at least one.
        // Otherwise the facility and device must each have a non-zero first byte; location and
        // property are not checked.
        if (protocol.startsWith("file") && file.length() > 1)
            return true;
        if (protocol.startsWith("epics") && file.length() > 0)
            return true;
        if (addr_.n_facility[0] == 0)
            return false;
        if (addr_.n_object[0] == 0)
            return false;

        return true;
    }


    /**
     * <code>matlab_int</code> method
     * @param len an <code>int</code>
     * @return an <code>int[]</code>
     */
    public int[] matlab_int(int len) {
        // Returns a new zero-filled array; a negative len throws NegativeArraySizeException, as in
        // the two methods below.
        return new int[len];
    }


    /**
     * <code>matlab_float</code> method
     * @param len an <code>int</code>
     * @return a <code>float[]</code>
     */
    public float[] matlab_float(int len) {
        return new float[len];
    }


    /**
     * <code>matlab_byte</code> method
     * @param len an <code>int</code>
     * @return a <code>byte[]</code>
     */
    public byte[] matlab_byte(int len) {
        return new byte[len];
    }

}
