package ttf.doocs.clnt;

/**
 * One registered monitor: what to read, how often, and where the last data went.
 */
public class MonitorItem {
    public EqAdr adr;
    public EqData id = new EqData();
    public EqData result;
    public ENSinfo info;
    public EqCallback callBackFct;
    public Object userDataObj;
    /** refresh period in s */
    public float rate;
    public boolean once;
    public int count;
    public int counter;
    /** false stops the refresh */
    public boolean update = true;
    /** false while a BadItem thread re-tries a failing address */
    public boolean status = true;
    public boolean markRemove;
    /** TINE: the buffer was built without a known type */
    public boolean first;
    /** last registration or access in ms */
    public long time;
    public long tLastRead;
    /** ms a monitor without callback lives after its last access */
    public int live_time = 10000;
    public BadItem Err;
}
