package ttf.doocs.clnt;

/**
 * A float and an int, handed to TINE as a DBLINT.
 */
public class FIS {
    public float f_data;
    public int i_data;
}
