/*
 * Holds the DOOCSChannel objects one plot draws for a single address, and forwards each drawing,
 * scaling, monitoring and data-tip call to them in list order. A location wildcard in the address
 * is expanded into one channel per matching location. init, called directly or by mergeBaseAdr
 * when the merged address changes, builds or re-aims the channels; before that, the list holds at
 * most the uninitialised channel made by the constructor. The lAdr, eq and lData fields are reused
 * across init calls, so lAdr's location is overwritten during wildcard expansion.
 */
package CyvoTec;

import CyvoTec.utils.PlotDataTable;

import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqData;

public class DOOCSChannelList {

    /**
     * Channel 0 alone paints the legend and EGU labels, and the lookups below return the first
     * channel's hit.
     */
    public List<DOOCSChannel> channels = new ArrayList<DOOCSChannel>();

    /**
     * Cleared at the start of each init and set when the address is invalid or the wildcard query
     * fails.
     */
    public boolean errorFlag;
    public CyvoTecPlot plot;
    public String doocsAddress;
    /**
     * Kept apart from doocsAddress so that mergeBaseAdr always merges a new base into this
     * unmerged form, not into the result of an earlier merge.
     */
    public String doocsOrigAddress;

    private EqAdr lAdr;
    private EqCall eq;
    private EqData lData;


    /**
     * With createList false the list starts empty, which lets clone add copies; otherwise one
     * uninitialised channel for adr is added.
     */
    public DOOCSChannelList(CyvoTecPlot p, String adr, boolean createList) {

        plot = p;
        doocsAddress = adr;
        doocsOrigAddress = adr;

        lAdr = new EqAdr();
        eq = new EqCall();
        lData = new EqData();

        errorFlag = false;

        if (createList)
            channels.add(new DOOCSChannel(plot, doocsAddress));

    }


    /**
     * Works on adr, or on the current doocsAddress when adr is null. Location plots always use a
     * single channel at index 0, which is created if missing and then re-inited in place.
     */
    void init(String adr) {

        if (adr != null)
            doocsAddress = adr;

        errorFlag = false;

        if (EqAdr.isValidAdr(doocsAddress)) {
            if (plot.plotType == CyvoTecPlot.PlotType.PLOTLOCATION) {
                if (channels.size() == 0)
                    channels.add(new DOOCSChannel(plot, doocsAddress));
                channels.get(0).doocsAdr = doocsAddress;
                channels.get(0).init();
            } else {
                lAdr.adr(doocsAddress);
                if (lAdr.location().indexOf("*") >= 0) {    // place for *
                    EqData ed = new EqData();
                    channels.clear();
                    // Turns the location into a regex: "BPM*" becomes "BPM.*", and Pattern.matches
                    // tests the whole name, so "BPM1A" matches but "XBPM1" does not. Other regex
                    // characters in the location are not escaped.
                    String oldLoc = lAdr.location().replace("*", ".*");
                    // The location is replaced by "*" so the query returns every location name;
                    // the user's pattern was saved in oldLoc first.
                    lAdr.set_location("*");
                    // A non-zero sysMask is sent as input data with the query; when it is zero, ed
                    // is sent as created.
                    if (plot.sysMask != 0)
                        ed.set(plot.sysMask);

                    // If get fails, names() is called instead, and its result replaces the lData
                    // field, so later uses of lData see that object.
                    eq.get(lAdr, ed, lData);
                    if (lData.error() != 0) {
                        // fall back to the name list
                        lData = eq.names(lAdr);
                    }
                    // A failed call or an empty result leaves exactly one error channel, so this
                    // branch never leaves the list empty. The message shows the address with
                    // location "*".
                    if ((lData.error() != 0) || (lData.length() <= 0)) {
                        errorFlag = true;
                        DOOCSChannel errChan = new DOOCSChannel(plot, doocsAddress);
                        errChan.chanErrorMsg = "Bad Adr: " + lAdr.show_adr();
                        System.out.println(errChan.chanErrorMsg);
                        channels.add(errChan);
                    } else {
                        for (int i = 0; i < lData.length(); i++) {
                            String tmp = lData.get_string_arg(i);
                            // Names containing "._" are skipped. Each kept name is set into lAdr
                            // so that show_adr gives the full address for that location, which
                            // means lAdr ends up holding the last match.
                            if ((tmp.indexOf("._") < 0) && (Pattern.matches(oldLoc, tmp))) {
                                lAdr.set_location(lData.get_string_arg(i));
                                DOOCSChannel ch = new DOOCSChannel(plot, lAdr.show_adr());
                                channels.add(ch);
                                ch.init();
                            }
                        }
                    }
                } else if ((lAdr.location().indexOf("[") >= 0) &&
                        (lAdr.location().indexOf("]") >= 0) &&
                        (lAdr.location().indexOf(";") >= 0)) {   // place for ;
                    channels.clear();
                    errorFlag = true;
                    DOOCSChannel errChan = new DOOCSChannel(plot, doocsAddress);
                    errChan.chanErrorMsg = "Not yet implemented: " + lAdr.show_adr();
                    System.out.println(errChan.chanErrorMsg);
                    channels.add(errChan);
                    errChan.init();
                } else {
                    // single doocs address, no * and no ;
                    if (channels.size() < 1) {
                        DOOCSChannel ch = new DOOCSChannel(plot, doocsAddress);
                        channels.add(ch);
                        ch.init();
                    } else {
                        channels.get(0).doocsAdr = doocsAddress;
                        channels.get(0).init();
                    }
                }
            }
        } else {
            // An invalid address leaves the channels untouched and only raises errorFlag.
            errorFlag = true;
        }

    }

    /**
     * Handles addresses like init, but new channels are only created here and then all inited
     * together in the final loop. A location plot needs channel 0 to exist already.
     */
    void initOld() {

        errorFlag = false;

        if (EqAdr.isValidAdr(doocsAddress)) {
            if (plot.plotType == CyvoTecPlot.PlotType.PLOTLOCATION) {
                channels.get(0).doocsAdr = doocsAddress;
            } else {
                EqData ed = new EqData();
                lAdr.adr(doocsAddress);
                if (lAdr.location().indexOf("*") >= 0) {    // place for *
                    channels.clear();
                    String oldLoc = lAdr.location().replace("*", ".*");
                    lAdr.property();
                    lAdr.set_location("*");
                    if (plot.sysMask != 0)
                        ed.set(plot.sysMask);

                    eq.get(lAdr, ed, lData);
                    if (lData.error() != 0) {
                        // fall back to the name list
                        lData = eq.names(lAdr);
                    }
                    if ((lData.error() != 0) || (lData.length() <= 0)) {
                        errorFlag = true;
                        DOOCSChannel errChan = new DOOCSChannel(plot, doocsAddress);
                        errChan.chanErrorMsg = "Bad Adr: " + lAdr.show_adr();
                        System.out.println(errChan.chanErrorMsg);
                        channels.add(errChan);
                    } else {
                        for (int i = 0; i < lData.length(); i++) {
                            String tmp = lData.get_string_arg(i);
                            if ((tmp.indexOf("._") < 0) && (Pattern.matches(oldLoc, tmp))) {
                                lAdr.set_location(lData.get_string_arg(i));
                                DOOCSChannel ch = new DOOCSChannel(plot, lAdr.show_adr());
                                channels.add(ch);
                            }
                        }
                    }
                } else if ((lAdr.location().indexOf("[") >= 0) &&
                                (lAdr.location().indexOf("]") >= 0) &&
                                (lAdr.location().indexOf(";") >= 0)) {   // place for ;
                    channels.clear();
                    errorFlag = true;
                    DOOCSChannel errChan = new DOOCSChannel(plot, doocsAddress);
                    errChan.chanErrorMsg = "Not yet implemented: " + lAdr.show_adr();
                    System.out.println(errChan.chanErrorMsg);
                    channels.add(errChan);
                } else {
                    // single doocs address, no * and no ;
                    if (channels.size() < 1)
                        channels.add(new DOOCSChannel(plot, doocsAddress));
                    else channels.get(0).doocsAdr = doocsAddress;
                }
            }
            for (DOOCSChannel li : channels) {
                li.init();
            }
        } else {
            errorFlag = true;
        }

    }


    void setOrigAddress(String adr) {
        doocsOrigAddress = adr;
    }


    /**
     * Builds a list on plot p from the source's doocsAddress, which also becomes the copy's
     * doocsOrigAddress, and fills it with a DOOCSChannel.clone of each source channel.
     */
    static DOOCSChannelList clone(CyvoTecPlot plotSrc, CyvoTecPlot p, DOOCSChannelList chL,
                      CyvoTecPlot.PlotType plotT) {

        DOOCSChannelList cl = new DOOCSChannelList(p, chL.doocsAddress, false);
        for (DOOCSChannel li : chL.channels) {
            DOOCSChannel c = DOOCSChannel.clone(plotSrc, p, li, plotT);
            cl.channels.add(c);
        }
        return cl;
    }


    /**
     * Merges baseAddress into doocsOrigAddress with EqAdr.merge. init runs only when the merged
     * address differs from the current one, so repeating the same base does not rebuild the
     * channels.
     */
    public void mergeBaseAdr(String baseAddress) {

        String adr = doocsOrigAddress;

        if (EqAdr.isValidAdr(doocsOrigAddress) && EqAdr.isValidAdr(baseAddress)) {

            EqAdr ea = new EqAdr(baseAddress);
            ea.merge(adr);
            adr = ea.show_adr();

            if (EqAdr.isValidAdr(adr)) {
                if (doocsAddress.compareTo(adr) != 0) {
                    init(adr);
                }
            }

            // Stored even when the merged address fails the validity check, after init has already
            // run for a valid change.
            doocsAddress = adr;
        }
    }


    public void findClosestDataPoint(
                    DOOCSFindDataPoint dp, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {

        for (DOOCSChannel li : channels) {
            li.findClosestDataPoint(dp, xaxis, yaxis);
        }

    }


    /**
     * Returns the first non-negative index found across the channels in order, or -1 if there is
     * none.
     */
    public int isOnDataTip(int x, int y) {
        int rtn = -1;
        for (DOOCSChannel li : channels) {
            if ((rtn = li.isOnDataTip(x, y)) >= 0)
                return rtn;
        }
        return -1;
    }




    /**
     * The index is the one isOnDataTip returned; the first channel giving non-null text wins,
     * otherwise the result is null.
     */
    public String getDataTipText(int idx) {
        String rtn = null;
        for (DOOCSChannel li : channels) {
            if ((rtn = li.getDataTipText(idx)) != null)
                return rtn;
        }
        return null;
    }


    /**
     * Searched like getDataTipText: the first channel with a non-null position decides, otherwise
     * the result is null.
     */
    public Point getDataTipPosition(int idx) {
        Point rtn = null;
        for (DOOCSChannel li : channels) {
            if ((rtn = li.getDataTipPosition(idx)) != null)
                return rtn;
        }
        return null;
    }


    public void setLegend(List<DOOCSChannel> listChan) {
        for (DOOCSChannel li : channels) {
            li.setLegend(listChan);
        }
    }


    void setDataParameter(int index, String parameter, Object obj) {
        for (DOOCSChannel li : channels) {
            li.setDataParameter(index, parameter, obj);
        }
    }

    void setDataTable(PlotDataTable table) {
        for (DOOCSChannel li : channels) {
            li.setDataTable(table);
        }
    }


    public void autoScaleX(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        for (DOOCSChannel li : channels) {
            li.autoScaleX(xaxis, yaxis);
        }
    }


    public void autoScaleY(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        for (DOOCSChannel li : channels) {
            li.autoScaleY(xaxis, yaxis);
        }
    }


    void cancel() {
        for (DOOCSChannel li : channels) {
            li.cancel();
        }
    }


    void startMonitoring() {
        for (DOOCSChannel li : channels) {
            li.startMonitoring();
        }
    }


    /**
     * Uses |= rather than || so that every channel's update runs even after one has returned true;
     * the result is true if any did.
     */
    boolean update() {
        boolean flag = false;
        for (DOOCSChannel li : channels) {
            flag |= li.update();
        }
        return flag;
    }


    public void createMathFct(CyvoTecMath fct, CyvoTecSelection sel) {
        for (DOOCSChannel li : channels) {
            li.createMathFct(fct, sel);
        }
    }


    public void paintMathFct(Graphics g, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        for (DOOCSChannel li : channels) {
            li.paintMathFct(g, xaxis, yaxis);
        }
    }


    void paintComponent(Graphics g, CyvoTecAxis xaxis,
                        CyvoTecAxis yaxis) {

        for (DOOCSChannel li : channels) {
            li.paintComponent(g, xaxis, yaxis);
        }
    }


    /**
     * Only channel 0 paints the legend; an empty list paints nothing.
     */
    void paintLegendLabels(Graphics g, int x0, int y0, int width, int height) {
        if (channels.size() > 0 && channels.get(0) != null) {
            channels.get(0).paintLegend(g, x0, y0, width, height);
        }
    }


    /**
     * Returns channel 0's paintEGU result, or 0 for an empty list.
     */
    int paintEGULabels(Graphics g, int x0, int y0, int width, int height) {
        if (channels.size() > 0) {
            return channels.get(0).paintEGU(g, x0, y0, width, height);
        }
        return 0;
    }

}
