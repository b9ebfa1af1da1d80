/*
 * Builds a 100-bin histogram of the Y values of the reference container's points that lie inside
 * its plot selection, with the bin range taken from this plot's current X axis. update() refills
 * counts and writes the mean, sample standard deviation and RMS of the in-range values into
 * mathResult. autoScaleX widens this plot's X axis to the selected Y values, so a later update()
 * bins them. paintComponent draws the bins and, when the legend is shown, a normal curve scaled to
 * the same area.
 */
package CyvoTec;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class DOOCSDataContainerRefHISTOGRAM extends DOOCSDataContainer
{
    public float[] srcData;
    private int resultLength = 0;
    private DOOCSDataContainer refContainer;
    protected Point2D pt;
    /**
     * Per-bin counts, allocated once in the constructor, so getDataLength reports bins even before
     * update().
     */
    double counts[];
    int bins;
    double deltaX;
    /**
     * deltaX times the number of in-range values; scales the fitted normal curve to histogram
     * counts.
     */
    double area;
    double minX;
    double resSigma;
    double resMean;
    double srcXmin;
    double srcXmax;
    double srcYmin;
    double srcYmax;

    public DOOCSDataContainerRefHISTOGRAM(DOOCSChannel ch,DOOCSDataContainer ref)
    {
        super(ch);
        refContainer = ref;
        pt = new Point();
        bins = 100;
        resultLength = 0;
        counts = new double[bins];
        if (refContainer!=null) {
            refContainer.hasNewData = true;
        }

    }

    @Override
    public int getDataLength() {
        return bins;
    }

    @Override
    public double getDataInc() {return deltaX;  }

    @Override
    public double getYData(int idx) {
        return counts[idx];
    }

    @Override
    public double getXData(int idx) {
        return minX+deltaX*idx;
    }

    public boolean hasValidData(){ return resultLength>0; }

    @Override
    public boolean update() {
        double x,y;
        int count=0;
        int j;
        double res=0.0;
        double sxx=0.0;

        if(refContainer==null) {
            System.out.println("Ref Undefined!! in "+ channel.toString());
            return hasData;
        }
        // Bins follow the visible X range: an axis of 0..50 gives deltaX 0.5 with positions 0,
        // 0.5, 1, and so on. An empty or reversed range falls back to width 1.
        minX=channel.plot.cyvoTecAxisX.actMin;
        double xMax=channel.plot.cyvoTecAxisX.actMax;
        deltaX = (xMax-minX)/bins;
        if(deltaX<=0.0) deltaX=1.0;
        srcXmin= refContainer.channel.plot.selectionXMin();
        srcXmax= refContainer.channel.plot.selectionXMax();
        srcYmin= refContainer.channel.plot.selectionYMin();
        srcYmax= refContainer.channel.plot.selectionYMax();

        try {
            int len = refContainer.getDataLength();
            // Recounts only on new reference data or a recalculation request, and needs at least
            // 10 points; otherwise the previous counts and hasData stay.
            if(len>=10 && (refContainer.hasNewData || channel.plot.recalcFlag)) {
                refContainer.hasNewData=false;
                descriptionMsg="Histogram of "+ refContainer.descriptionMsg;
                for(int i=0;i<bins;i++) { counts[i]=0.0; }
                for(int i=0;i<len;i++) {
                    x = refContainer.getXData(i);
                    y = refContainer.getYData(i);
                    if (refContainer.channel.plot.cyvoTecSelection.isIn(x, y)) {
                        // Values outside the range are piled into the first or last bin but kept
                        // out of the statistics.
                        if (y < minX) {
                            counts[0] += 1.0;
                        }
                        else if (y > xMax) {
                            counts[bins-1] += 1.0;
                        }
                        else {
                            // Rounds to the nearest bin position: with minX 0 and deltaX 0.5, y
                            // 0.74 gives 1.48 and bin 1. y equal to xMax gives index bins, which
                            // is not counted but still enters the statistics.
                            j=Math.round((float)((y - minX) / deltaX));
                            if (j < bins) {
                                counts[j] += 1.0;
                            }
                            res += y;
                            sxx += y * y;
                            count++;
                        }
                    }
                }
                // Needs at least 3 values; the variance uses the n-1 denominator from the running
                // sum and sum of squares. Values 1, 2, 3 give sum 6 and squares 14, so
                // s=(42-36)/6=1, SD 1, mean 2 and RMS about 2.16.
                if(count >2) {
                    double rms = Math.sqrt(sxx / count);
                    double s = (count * sxx - res * res) / ((count - 1) * count);
                    resSigma = Math.sqrt(s);
                    resMean = res / count;
                    area = deltaX * count;
                    mathResult = String.format("Mean=%.4g, SD=%.4g, RMS=%.4g, N=%d", resMean, resSigma, rms, count);
                }
                else {
                    mathResult = "";
                }
                resultLength = bins;
                errorMsg = "";
                // Tells containers that use this histogram as their reference that new data is
                // ready.
                hasNewData = true;
                hasData = true;
            }
        }catch(Exception e)
        {
            resultLength = 0;
            hasData = false;
            errorMsg = String.format("Read ERROR!");
        }
        return hasData;
    }

    /**
     * Treats the reference's Y values as this plot's X values and widens the X axis to the
     * smallest and largest selected Y. It starts from the current limits, so it never narrows.
     */
    public void autoScaleX(CyvoTecAxis xaxis,CyvoTecAxis yaxis) {
        double xMin=xaxis.actMin;
        double xMax=xaxis.actMax;
        double x,y;

        if (refContainer == null) return;
        int len= refContainer.getDataLength();
        if(len>=10) {
            for (int i = 0; i < len; i++) {
                x = refContainer.getXData(i);
                y = refContainer.getYData(i);
                if (refContainer.channel.plot.cyvoTecSelection.isIn(x, y)) {
                    if (y < xMin) { xMin = y; }
                    else if (y > xMax) { xMax = y; }
                }
            }
            if (xaxis.actMin > xMin) xaxis.actMin = xMin;
            if (xaxis.actMax < xMax) xaxis.actMax = xMax;
        }
    }

    /**
     * Widens the y range to the counts of bins whose position lies in the visible x range,
     * skipping non-positive counts on a log axis.
     */
    public void autoScaleY(CyvoTecAxis xaxis,CyvoTecAxis yaxis) {

        double xMin=xaxis.actMin;
        double xMax=xaxis.actMax;
        double x;

        if(resultLength>0)
        {
            for(int i=0;i<resultLength;i++)
            {
                x=minX+deltaX*i;
                if (x<xMin) { }
                else if (x>xMax) {}
                else if (yaxis.isLog && (float)counts[i] <= 0.0f){}
                else
                {
                    if((float)counts[i]>yaxis.actMax)
                        yaxis.actMax = (float)counts[i];
                    if((float)counts[i]<yaxis.actMin)
                        yaxis.actMin = (float)counts[i];
                }
            }
        }
    }

    /**
     * Each pass hands drawDataPoint a count with the screen span from the previous bin position to
     * its own and the y=0 baseline; on a log axis the baseline is -20. If the legend is shown and
     * the SD is nonzero, thin segments overlay a normal curve with the fitted mean and SD,
     * starting at the baseline.
     */
    void paintComponent(Graphics g,CyvoTecAxis xaxis,CyvoTecAxis yaxis)
    {
        Point2D po=new Point2D.Double();
        Graphics2D g2d;
        g2d=(Graphics2D)g;
        if (refContainer == null) return;

        g2d.setColor(channel.lineColor);
        g2d.setStroke(channel.strokeSize);
        BasicStroke thin = new BasicStroke();

        g2d.getClipBounds();

        AffineTransform tr=channel.plot.doocsAdrList.transformer;

        int intColorFg;

        Color col = channel.lineColor;
        intColorFg = prepareDraw(g, col, tr, xaxis, yaxis);

        double x,y;
        int x0,y0,x1,y1;

        int len=resultLength;
        if (len >= 10) {
            y = 0;
            x=minX;
            if (xaxis.isLog) {
                if (x<=0.0) x =-20.0; else x = Math.log10(x);
            }
            if (yaxis.isLog) {
                if (y<=0.0) y =-20.0; else y = Math.log10(y);
            }
            po.setLocation(x,y);
            tr.transform(po, pt);
            x0=(int)pt.getX();
            y0 = (int) pt.getY();
            int iyg0=y0;
            for (int i = 1; i < len; i++) {
                y = counts[i];
                x = minX+deltaX*i;
                if (xaxis.isLog) {
                    if (x<=0.0) x =-20.0; else x = Math.log10(x);
                }
                if (yaxis.isLog) {
                    if (y<=0.0) y =-20.0; else y = Math.log10(y);
                }
                po.setLocation(x,y);
                tr.transform(po, pt);
                x1 = (int) pt.getX();
                y1 = (int) pt.getY();
                drawDataPoint(g2d, x0, y1, x1, y0, y0, intColorFg, false);
                // overlay the fitted Gaussian curve
                if(channel.plot.getShowLegend() && resSigma!=0.0) {
                    double z = (minX + deltaX * i - resMean) / resSigma;
                    // Normal density with factor 1/sqrt(2π); multiplying by area turns it into
                    // expected counts per bin.
                    double yg = 0.3989/resSigma*Math.exp(-0.5 * z * z)*area;
                    if (yaxis.isLog) {
                        if (yg<=0.0) yg =-20.0; else yg = Math.log10(yg);
                    }
                    po.setLocation(x,yg);
                    tr.transform(po, pt);
                    x1= (int)pt.getX();
                    int iyg = (int) pt.getY();
                    // Thin stroke for the curve only; the channel stroke is restored for the next
                    // bar.
                    g2d.setStroke(thin);
                    g2d.drawLine(x0, iyg0, x1, iyg);
                    iyg0=iyg;
                    g2d.setStroke(channel.strokeSize);
                }
                x0 = x1;
            }
        }
    }

}
