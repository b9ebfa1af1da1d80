/*
 * Computes the amplitude spectrum of another container's samples and exposes it as this
 * container's X/Y data. The samples can be limited to the plot selection and can be Hann-windowed.
 * update() pulls the reference samples and uses the in-place radix-2 FFT when the sample count is
 * exactly a power of two, otherwise the direct DFT. It stores magnitude, phase, lowF, delta and
 * resultLength, which getXData, autoScaleX/Y and paintComponent all read. They therefore show
 * nothing until an update() succeeds, and any exception during update() resets resultLength to 0.
 */
package CyvoTec;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class DOOCSDataContainerRefDFT extends DOOCSDataContainer
{
    /**
     * Samples last fetched from the reference container; with an active selection the used range
     * starts at dataStart.
     */
    public float[] srcData;
    /**
     * Number of valid spectrum points; 0 means no result, and getDataLength, hasValidData and
     * painting all depend on it.
     */
    private int resultLength = 0;
    private DOOCSDataContainer refContainer;
    /**
     * Reused as the output point of the affine transform while painting, so no point is allocated
     * per sample.
     */
    protected Point2D pt;
    /**
     * Phase in degrees and magnitude per output point, reallocated to the current length on each
     * recomputation.
     */
    double angleOut[];
    double magnitude[];

    /**
     * Frequency axis: point i lies at lowF + delta*i, in units of 1/inc of the reference data.
     */
    double lowF;
    double highF;
    double delta;
    /**
     * Sample index taken as time origin by the direct DFT; update() sets it to 0.
     */
    int zero;
    public DOOCSDataContainerRefDFT(DOOCSChannel ch,DOOCSDataContainer ref)
    {
        super(ch);
        refContainer = ref;
        pt = new Point();
        resultLength = 0;
        if (refContainer!=null) {
            // Raising the reference's flag makes the first update() compute a spectrum even
            // without fresh data.
            refContainer.hasNewData = true;
        }
    }

    @Override
    public int getDataLength() {
        return resultLength;
    }

    @Override
    public double getDataInc() {
        return 1.0;
    }

    @Override
    public double getYData(int idx) {
        // magnitude is null until the first successful update(), so calling this earlier throws.
        return magnitude[idx];
    }
    @Override
    public double getXData(int idx) {
        return lowF+delta*idx;
    }

    public boolean hasValidData(){ return resultLength>0; }

    /**
     * Copies dataLen samples from offset into a buffer with zero imaginary part, runs the in-place
     * FFT, and converts each bin to magnitude divided by dataLen and phase in degrees. dataLen
     * must be a power of two, which update() checks before calling.
     */
    public void FFTtransform(float[] data,int dataLen,int offset,double angleOut[],double magnitude[]) {
        double pi = 3.141592653589793;
        double[] realOut = new double[dataLen];
        double[] imagOut = new double[dataLen];
        for (int i = 0; i < dataLen; i++) {
            realOut[i] = data[i+offset];
        }
        complexToComplex(1, dataLen, realOut, imagOut);
        for (int cnt = 0; cnt < dataLen; cnt++) {
            magnitude[cnt] = Math.sqrt(realOut[cnt] * realOut[cnt] + imagOut[cnt] * imagOut[cnt]) / dataLen;
            // atan only yields -90..90 degrees, so the branches below shift results with a
            // negative real part into the other half-plane; the all-zero bin gets phase 0 instead
            // of atan(0/0).
            if (imagOut[cnt] == 0.0 && realOut[cnt] == 0.0) {
                angleOut[cnt] = 0.0;
            } else {
                angleOut[cnt] = Math.atan(imagOut[cnt] / realOut[cnt]) * 180.0 / pi;
            }
            if (realOut[cnt] < 0.0 && imagOut[cnt] == 0.0) {
                angleOut[cnt] = 180.0;
            } else if (realOut[cnt] < 0.0 && imagOut[cnt] == -0.0) {
                angleOut[cnt] = -180.0;
            } else if (realOut[cnt] < 0.0 && imagOut[cnt] > 0.0) {
                angleOut[cnt] += 180.0;
            } else if (realOut[cnt] < 0.0 && imagOut[cnt] < 0.0) {
                angleOut[cnt] += -180.0;
            }
        }
    }
    /**
     * Iterative radix-2 FFT that overwrites real and imag with the unscaled transform. len must be
     * a power of two for the index arithmetic to reach every element; sign sets the sign of the
     * twiddle angle.
     */
    public static void complexToComplex(int sign, int len,
                                    double real[], double imag[]) {
        int i, j, m, n, nf, delta;
        double scale, temp_realC, temp_imagC, angle, deltaAngle;
        double realCorrection, imagCorrection;
        scale = 1.;
        j = 0;
        // bit-reversal reordering
        for (i = 0; i < len; i++) {
            // j holds the bit-reversed value of i, and swapping only when j >= i exchanges each
            // pair once; with len 8, i=1 pairs with j=4 and i=3 with j=6.
            if (j >= i) {
                temp_realC = real[j] * scale;
                temp_imagC = imag[j] * scale;
                real[j] = real[i] * scale;
                imag[j] = imag[i] * scale;
                real[i] = temp_realC;
                imag[i] = temp_imagC;
            }
            // Advances j as a reversed binary counter by clearing the carrying high bits and then
            // setting the next one.
            m = len / 2;
            while (m >= 1 && j >= m) {
                j -= m;
                m /= 2;
            }
            j += m;
        }
        n = 1;
        delta = 2 * n;
        // butterfly stages
        while (n < len) {
            deltaAngle = sign * Math.PI / n;
            for (nf = 0; nf < n; nf++) {
                angle = nf * deltaAngle;
                realCorrection = Math.cos(angle);
                imagCorrection = Math.sin(angle);
                j = 0;
                // Butterfly: element j=i+n is rotated by the twiddle, then i receives the sum and
                // j the difference.
                for (i = nf; i < len; i += delta) {
                    j = i + n;
                    temp_realC = realCorrection * real[j] -
                            imagCorrection * imag[j];
                    temp_imagC = realCorrection * imag[j] +
                            imagCorrection * real[j];
                    real[j] = real[i] - temp_realC;
                    imag[j] = imag[i] - temp_imagC;
                    real[i] += temp_realC;
                    imag[i] += temp_imagC;
                }
            }
            n = delta;   // 2*n
            delta = 2 * n;
        }
    }

    /**
     * Direct O(n²) DFT at dataLen evenly spaced frequencies from lowF up to, but not including,
     * highF, in cycles per sample. The (j - zero) term makes sample zero the time origin.
     * Magnitude and phase are normalised and folded as in FFTtransform; for example lowF 0, highF
     * 0.5 and dataLen 1000 give delF 0.0005.
     */
    public void transform(float[] data, int dataLen, int offset, double angleOut[], double magnitude[], int zero, double lowF, double highF)
    {
        double pi = 3.141592653589793;

        double delF = (highF-lowF)/dataLen;
        double freq;
        for(int i=0;i<dataLen;i++)
        {
            freq=lowF+i*delF;
            double real=0.;
            double imag=0.;
            double ang=0.0;
            for(int j=0;j<dataLen;j++)
            {
                real+=data[j+offset]*Math.cos(2*pi*freq*(j-zero));
                imag+=data[j+offset]*Math.sin(2*pi*freq*(j-zero));
            }
            magnitude[i]=Math.sqrt(real*real+imag*imag)/dataLen;
            if (imag==0.0 && real==0.0){ ang=0.0; }
            else{ ang=Math.atan(imag/real)*180.0/pi; }
            if (real<0.0 && imag== 0.0){ ang=180.0;}
            else if(real<0.0 && imag==-0.0){ ang = -180.0;}
            else if(real<0.0 && imag > 0.0){ ang+=180.0;}
            else if(real<0.0 && imag < 0.0){ ang += -180.0;}
            angleOut[i]=ang;
        }
    }

    /**
     * Recomputes only when the reference has new data or the plot asks for recalculation, and only
     * with at least 10 samples. Returns true just when a new spectrum was stored; without a
     * reference it prints a message and returns false.
     */
    public boolean update() {

        boolean flag = false;
        double inc = 1.0;
        int dataStart = 0;
        if (refContainer == null) {
            System.out.println("Ref Undefined!! in " + channel.toString());
            return flag;
        }
        try {
            srcData = refContainer.getSelectedData();
            int len = refContainer.getDataLength();
            inc = refContainer.getDataInc();
            if (refContainer.channel.plot.cyvoTecSelection.isActive()) {
                // Turns the selection into sample indices, not before the first or after the
                // last sample. Example: offset 0, inc 1, selection 100.4..300.7, len 1000 gives
                // dataStart=100, stop=300, len=201; with inc 0.5 the same selection gives
                // dataStart=200, stop=601, len=402.
                double dStart = (refContainer.channel.plot.cyvoTecSelection.getXMin() - refContainer.getDataOffset()) / inc;
                if (dStart < 0) {
                    dStart = 0;
                }
                dataStart = (int)dStart;
                double stop = (int)((refContainer.channel.plot.cyvoTecSelection.getXMax() - refContainer.getDataOffset()) / inc);
                double m = len - 1.0;
                if (stop > m)
                    stop = m;
                len = (int)(stop - dataStart + 1.0);
            }
            if (srcData != null && len >= 10) {
                if (refContainer.hasNewData || channel.plot.recalcFlag) {
                    refContainer.hasNewData = false;
                    angleOut = new double[len];
                    magnitude = new double[len];
                    descriptionMsg = "Spectrum of " + refContainer.descriptionMsg;
                    lowF = 0.0;
                    // highF is the Nyquist frequency for the reference sampling step; a zero step
                    // takes a fixed fallback so nothing is divided by zero.
                    if (inc != 0.0) {
                        highF = 0.5 / inc;
                    } else {
                        highF = 4.88e2;
                    }
                    // Spacing for the FFT path, whose len bins span the full sampling rate
                    // 2*highF; inc 0.001 and len 1024 give highF 500 and delta about 0.977.
                    delta = 2.0 * (highF - lowF) / len;
                    zero = 0;
                    // p is len rounded to the nearest power of two, so p == len exactly for powers
                    // of two; len 1000 gives f about 9.97 and p 1024, which selects the direct
                    // DFT.
                    double f = Math.log(len) / Math.log(2);
                    double p = (Math.pow(2.0, Math.rint(f)));
                    if ((channel.plot instanceof CyvoTecRefDFT) && ((CyvoTecRefDFT)channel.plot).checkBoxHanningWindow.isSelected()) {
                        // Sized len+dataStart so windowed samples keep the indices they have in
                        // srcData and the same offset can be passed on; the slots before dataStart
                        // are not read.
                        float[] dataFilt = new float[len+dataStart];
                        for (int i = 0; i < len; i++) {
                            // Hann weight that is 0 at the first and last used sample and 1 in the
                            // middle.
                            double arg = 2.*Math.PI*i / (len - 1);
                            float scale = (float) (0.5 - 0.5 * Math.cos(arg));
                            dataFilt[i+dataStart] = srcData[i+dataStart] * scale;
                        }
                        if (p == len) {
                            FFTtransform(dataFilt, len,dataStart, angleOut, magnitude);
                        } else {
                            // The direct DFT wants cycles per sample, hence the multiplication by
                            // inc. It covers only 0..highF, so the spacing is halved; inc 0.001
                            // and len 1000 give 0 to 0.5 cycles per sample and delta 0.5.
                            transform(dataFilt, len, dataStart, angleOut, magnitude, zero, lowF * inc, highF * inc);
                            delta = delta/2;
                        }
                    } else {
                        if (p == len) {
                            FFTtransform(srcData, len, dataStart, angleOut, magnitude);
                        } else {
                            transform(srcData, len,dataStart, angleOut, magnitude, zero, lowF * inc, highF * inc);
                            delta = delta/2;
                        }
                    }
                    resultLength = len;
                    flag = true;
                    errorMsg = "";
                    hasData = true;
                }
            }
        }catch(Exception e)
        {
            // With resultLength at 0 the stale spectrum is neither painted nor reported by
            // getDataLength.
            resultLength = 0;
            errorMsg = String.format("Read ERROR! "+e.toString());
            hasData = false;
        }
        return flag;
    }

    /**
     * Only widens the axis to include lowF..highF and never narrows it.
     */
    public void autoScaleX(CyvoTecAxis xaxis,CyvoTecAxis yaxis) {

        if (xaxis.actMin > lowF) xaxis.actMin = lowF;
        if (xaxis.actMax < highF) xaxis.actMax = highF;

    }

    /**
     * Widens the y range to the magnitudes whose frequency lies in the current x range, stepping x
     * by delta to match getXData; on a log axis non-positive magnitudes are skipped.
     */
    public void autoScaleY(CyvoTecAxis xaxis,CyvoTecAxis yaxis) {

        double xMin=xaxis.actMin;
        double xMax=xaxis.actMax;
        double x;

        x=lowF;
        if(resultLength>0)
        {
            for(int i=0;i<resultLength;i++)
            {
                if (x<xMin) { }
                else if (x>xMax) {}
                else if (yaxis.isLog && (float)magnitude[i] <= 0.0f){}
                else
                {
                    if((float)magnitude[i]>yaxis.actMax)
                        yaxis.actMax = (float)magnitude[i];
                    if((float)magnitude[i]<yaxis.actMin)
                        yaxis.actMin = (float)magnitude[i];
                }
                x+=delta;
            }
        }
    }

    /**
     * Draws the spectrum as a polyline through the plot's data-to-screen transform, joining each
     * point to the previous one and skipping segments outside the clip; fewer than 10 points draws
     * nothing.
     */
    void paintComponent(Graphics g,CyvoTecAxis xaxis,CyvoTecAxis yaxis)
    {
        Point2D po=new Point2D.Double();
        Graphics2D g2d;
        g2d=(Graphics2D)g;
        g2d.setColor(channel.lineColor);
        g2d.setStroke(channel.strokeSize);

        Rectangle clip = g2d.getClipBounds();

        AffineTransform tr=channel.plot.doocsAdrList.transformer;

        double x,y;
        int x1,y1,x2,y2;

        if (refContainer == null) return;

        int len=resultLength;

        if (len >= 10) {
            y = magnitude[0];
            x=lowF;
            if (xaxis.isLog) {
                // Non-positive values have no logarithm and are pinned to -20.
                if (x<=0) x =-20.0; else x = Math.log10(x);
            }
            if (yaxis.isLog) {
                if (y<=0) y =-20.0; else y = Math.log10(y);
            }
            po.setLocation(x,y);
            tr.transform(po, pt);
            x1 = (int) pt.getX();
            y1 = (int) pt.getY();
            for (int i = 1; i < len; i++) {
                y = magnitude[i];
                x = lowF + delta * i;
                if (xaxis.isLog) {
                    if (x<=0) x =-20.0; else x = Math.log10(x);
                }
                if (yaxis.isLog) {
                    if (y<=0) y =-20.0; else y = Math.log10(y);
                }
                po.setLocation(x,y);
                tr.transform(po, pt);
                x2 = (int) pt.getX();
                y2 = (int) pt.getY();
                if (xaxis.isLog) {
                    if (clip.intersectsLine(x1, y1,  x2, y2)) {
                        g2d.drawLine(x1, y1, x2, y2);
                    }
                }
                else {
                    if (clip.intersectsLine(x1, y1,  x2, y2)) {
                        g2d.drawLine(x1, y1, x2, y2);
                    }
                }
                // The current screen point becomes the start of the next segment.
                x1 = x2;
                y1 = y2;
            }
        }
    }
}
