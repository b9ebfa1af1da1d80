/*
 * Holds the data range, tick spacing, label format and pixel scale of one plot axis, while
 * painting nothing itself. Range changes arrive through setActMinMax, rescaleDrag or the
 * string-keyed DOOCS setter. roundUp widens a range to tick-friendly bounds through logRoundUp or
 * linRoundUp, and both end in setScale. setScale derives the tick counts, label precision and
 * width, and the data-to-pixel factor transformScale. Both rounding routines return at once when
 * no plot is attached, and setActMinMax and the "xMinMax" parameter dereference plot, so the axis
 * must be built with the plot constructor before those are used.
 */
package CyvoTec;

import JalveZo.DOOCSParameter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Calendar;
import java.util.IllegalFormatException;

import javax.swing.JComponent;

import xmlparser.IntegerParser;

public class CyvoTecAxis extends JComponent {

    /**
     * rescaleDrag jumps to defaultMin/defaultMax when a drag passes the current bounds but stays
     * inside them; limitMin/limitMax clamp the range in setActMinMax and rescaleDrag.
     */
    public double defaultMin = 0., defaultMax = 1000., limitMin = -1.E6, limitMax = 1.E6;
    /**
     * The current range; the rounding routines overwrite it with the rounded bounds.
     */
    public double actMin = 0.0, actMax = 10.0;
    //
    public double delMajor = 2.0;
    /**
     * delMajor is the major tick spacing in data units; in linear mode setScale resets delMinor to
     * a power of ten from delMajor's decade.
     */
    public double delMinor = 0.2;
    //
    public boolean isLog = false;
    public boolean hasGrid = false;
    public boolean autoScale = true;
    public boolean showText = true;
    public boolean isTimeScale = false;

    public boolean initDone = false;
    public String eguText;     /* eg. "mrad","deg",...     */
    public boolean spaceForText = true;

    /**
     * Recomputed by logRoundUp (one per decade) and by setScale in linear mode.
     */
    public int nMajorTicks = 5;
    public int nMinorTicks = 5;
    //
    public int strokeSize = 1;
    public int tickLength = 5;
    //
    public int precision = 1;
    public int tickStringLength = 6;
    //
    public Font font;
    //
    protected int p0X = 20, p0Y = 20, p1X = 80, p1Y = 80, p2XY;
    /**
     * setScale divides this by the data span to get transformScale, and in linear mode caps
     * nMajorTicks at one per 4 pixels.
     */
    public int pixelLength = 100;

    //
    protected double transformScale; // transformation factor: coord units -> pixel
    /**
     * Stays null with the no-argument constructor, which turns both rounding routines into no-ops.
     */
    protected CyvoTecPlot plot = null;

    /**
     * instantiate an axis object
     */
    public CyvoTecAxis() {
        font = new Font("Dialog", Font.BOLD, 12);
        setForeground(new Color(50, 0, 150));
    }

    public CyvoTecAxis(CyvoTecPlot p) {
        this();
        plot = p;
    }

    @Override
    public Font getFont() {
        // Rebuilds the constructor's default font when setFont(null) has cleared the field.
        if (font == null) {
            font = new Font("Dialog", Font.BOLD, 12);
        }
        return font;
    }

    @Override
    public void setFont(Font f) {
        font = f;
    }


    public double getMin() {
        return actMin;
    }

    public void setMin(double val) {
        actMin = val;
    }

    public double getMax() {
        return actMax;
    }

    public void setMax(double val) {
        actMax = val;
    }

    /**
     * Swaps reversed bounds and clamps them to the limits; e.g. (5, -2e6) becomes lo = -1e6 after
     * the swap and clamp, hi = 5.
     */
    public void setActMinMax(double lo, double hi) {  // call roundUp if minMax changed !!
        double aoldMin = actMin, aoldMax = actMax;
        if (hi < lo) {
            double z = lo;
            lo = hi;
            hi = z;
        }
        if (lo < limitMin) lo = limitMin;
        if (hi > limitMax) hi = limitMax;

        actMin = lo;
        actMax = hi;
        // Only a real change marks plot bounds stale, rounds and repaints; roundUp then replaces
        // actMin/actMax with wider rounded values, so the stored range can differ from the
        // requested one.
        if ((aoldMin != actMin) || (aoldMax != actMax)) {
            plot.boundsNeedsUpdate = true;
            this.roundUp(actMin, actMax);
            plot.repaint();
        }
    }

    public double getDefaultMin() {
        return defaultMin;
    }

    public void setDefaultMin(double val) {
        defaultMin = val;
    }

    public double getDefaultMax() {
        return defaultMax;
    }

    public void setDefaultMax(double val) {
        defaultMax = val;
    }

    public double getLimitMin() {
        return limitMin;
    }

    public void setLimitMin(double val) {
        limitMin = val;
    }

    public double getLimitMax() {
        return limitMax;
    }

    public void setLimitMax(double val) {
        limitMax = val;
    }

    public boolean getIsLog() {
        return isLog;
    }

    public void setIsLog(boolean val) {
        isLog = val;
    }

    public boolean getHasGrid() {
        return hasGrid;
    }

    public void setHasGrid(boolean val) {
        hasGrid = val;
    }

    public boolean getAutoScale() {
        return autoScale;
    }

    public void setAutoScale(boolean val) {
        autoScale = val;
    }

    public boolean getShowText() {
        return showText;
    }

    public void setShowText(boolean val) {
        showText = val;
    }

    public String getEguText() {
        return eguText;
    }

    public void setEguText(String val) {
        eguText = val;
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public void setStrokeSize(int val) {
        strokeSize = val;
    }

    public int getTickLength() {
        return tickLength;
    }

    public void setTickLength(int val) {
        tickLength = val;
    }

    public int getP0X() {
        return p0X;
    }

    public void setP0X(int val) {
        p0X = val;
    }

    public int getP0Y() {
        return p0Y;
    }

    public void setP0Y(int val) {
        p0Y = val;
    }

    public int getP1X() {
        return p1X;
    }

    public void setP1X(int val) {
        p1X = val;
    }

    public int getP1Y() {
        return p1Y;
    }

    public void setP1Y(int val) {
        p1Y = val;
    }

    /**
     * utility routine - rounds the given range to tick-friendly limits,
     * using logarithmic or linear scaling
     */
    public void roundUp(double rmin, double rmax) {
        // Either routine ends in setScale, so after this call ticks, precision and transformScale
        // all match the new range.
        if (isLog) logRoundUp(rmin, rmax);else linRoundUp(rmin, rmax);

    }

    /**
     * Returns [label, date], with the label at the coarsest unit that is non-zero, using the
     * default time zone of Calendar.getInstance. At 14:30:00 the label is "14:30"; at 09:00:00 it
     * is " 9 h"; at exact midnight it is day and month, and [1] shrinks to the year alone.
     */
    public String[] time_to_str(long tMilli) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(tMilli);
        int tm_sec  = cal.get(Calendar.SECOND);    /* seconds after the minute - [0,59]  */
        int tm_min  = cal.get(Calendar.MINUTE);    /* minutes after the hour - [0,59]  */
        int tm_hour = cal.get(Calendar.HOUR_OF_DAY);    /* hours since midnight - [0,23] */

        int tm_day   = cal.get(Calendar.DATE);    /* day of the month - [1,31]  */
        // Calendar months start at 0, hence the +1.
        int tm_month = cal.get(Calendar.MONTH) + 1;    /* month - [1,12]  */
        int tm_year  = cal.get(Calendar.YEAR);    /* year  */
        String[] timerString = {"", ""};
        timerString[1] = String.format("%d.%d.%d", tm_day, tm_month, tm_year);
        if (tm_sec == 0) {
            if (tm_min == 0) {
                if (tm_hour == 0) {
                    timerString[0] = String.format("%2d.%2d.", tm_day, tm_month);
                    timerString[1] = String.format("%d", tm_year);
                } else {
                    timerString[0] = String.format("%2d h", tm_hour);
                }
            } else {
                timerString[0] = String.format("%2d:%02d", tm_hour, tm_min);
            }
        } else {
            timerString[0] = String.format("%2d:%02d.%02d", tm_hour, tm_min, tm_sec);
        }
        return timerString;
    }

    /**
     * convert number to string
     */
    public String numberToString(double number, int precision) {
        // Both magnitude branches format alike: %g with tickStringLength as the minimum width and
        // the given significant digits, e.g. width 6 and precision 2 turn 3.14159 into "   3.1".
        double n = Math.abs(number);
        if ((n > 1.) && (n <= 1000.)) {
            String fmt = String.format("%%%d.%dg", tickStringLength, precision);
            return String.format(fmt, number);
        } else {
            String fmt = String.format("%%%d.%dg", tickStringLength, precision);
            return String.format(fmt, number);

        }
    }

    /**
     * Snaps to whole decades; e.g. 3..450 gives r1 = 0, r2 = 3, so the range becomes 1..1000 with
     * nMajorTicks 3.
     */
    public void logRoundUp(double rmin, double rmax) {
        if (plot == null) return;
        if (rmin > rmax) {
            double z = rmax;
            rmax = rmin;
            rmin = z;
        }
        // Logs need positive input, so a non-positive top becomes 10 and a non-positive bottom
        // sits two decades under the top.
        if (rmax <= 0.) rmax = 10.;
        if (rmin <= 0.) rmin = rmax * 0.01;
        double r1 = Math.floor(Math.log10(rmin));
        double r2 = Math.ceil(Math.log10(rmax));
        // Equal decades, as in 100..100, would give an empty range; adding one keeps at least one
        // decade (100..1000).
        if (r1 == r2) r2 += 1.;
        actMin = Math.pow(10.0, r1);
        actMax = Math.pow(10.0, r2);
        // Adding 0.5 rounds the decade count, so a float difference like 2.9999 still counts as 3.
        nMajorTicks = (int) (r2 - r1 + 0.5);
        nMinorTicks = 10;
        delMajor = 10.0;
        setScale(actMin, actMax);
    }

    /**
     * Chooses a major spacing of the form 10^k, 10^k/2 or 10^k/5 from the span's decade and its
     * fractional part, then snaps both bounds outward to multiples of it.
     */
    public void linRoundUp(double rmin, double rmax) {
        if (plot == null) return;
        if (rmin > rmax) {
            double z = rmax;
            rmax = rmin;
            rmin = z;
        }
        double del = rmax - rmin;
        // A zero-width range is widened by 1% on each side, e.g. 5..5 becomes 4.95..5.05, or by ±1
        // when the value is zero.
        if (del == 0.0) {
            double offset = rmin * 0.01;
            if (offset == 0.0) offset = 1.0;
            rmin = rmin - offset;
            rmax = rmax + offset;
            del = rmax - rmin;
        }
        // Still zero when the 1% offset cannot change a double this large; the fallback is a fixed
        // one-unit range with two minor ticks.
        if (del == 0.0) {
            actMin = rmin;
            delMajor = 1.0;
            actMax = rmin + 1.0;
            nMajorTicks = 1;
            nMinorTicks = 2;
            delMinor = 0.5;
        } else {

            if (del < 0.0) {
                double z = rmin;
                rmin = rmax;
                rmax = z;
                del = Math.abs(del);
            }
            // A span more than 10^4 times smaller than the top is stretched, e.g. 1000..1000.01
            // becomes 1000..about 1000.2, with del near 0.2.
            if (Math.abs(rmax) / del > 10000.) {
                rmax = rmin + Math.abs(rmax + rmin) / 10000.;
                del = rmax - rmin;
            }

            // dl is the span's decade and logMag the decade of the larger-magnitude bound; a range
            // crossing zero uses logMag as its span decade.
            double dl = Math.log10(del);
            double logMag;
            if (Math.abs(rmin) > Math.abs(rmax)) logMag = Math.log10(Math.abs(rmin)); else logMag = Math.log10(Math.abs(rmax));
            if ((rmin < 0.0) & (rmax > 0.)) dl = logMag;   /*  range spans zero  */

            Math.rint(logMag);
            // The int cast truncates toward zero, so both -0.3 and 0.7 become decade 0.
            int iMag = (int) logMag;
            double dlm = iMag;              //  magnitude of range
            int iDl = (int) dl;
            double fdl = iDl;
            // frac is the fractional part of the span's decade and steers the 1/5/2 choice below.
            double frac = Math.abs(dl - fdl);        //  fractional part of dl
            // Keeps fdl within about two decades of the bound magnitude, dropping frac when it is
            // clamped.
            if (fdl >= 0.0) {
                if (fdl > (dlm + 2.)) {
                    fdl = dlm + 1.;
                    frac = 0.0;
                }
            } else {
                if (fdl < (dlm - 2.)) {
                    fdl = dlm - 3.;
                    frac = 0.0;
                }
            }

            // 10**fdl should now approximate del to within 2 orders of mag.
            delMajor = 1.0;

            // Example 0..37: del 37, fdl 1, frac 0.568 ≤ 0.71, so delMajor = 10/2 = 5 and the
            // range snaps to 0..40.
            if (del > 1.0) {
                if (frac <= 0.31) delMajor = Math.round(Math.pow(10.0, fdl)) / 5.;else
                if (frac <= 0.71) delMajor = Math.round(Math.pow(10.0, fdl)) / 2.;else
                    delMajor = Math.round(Math.pow(10.0, fdl));
            } else {
                // Spans up to 1 step one decade lower with reversed thresholds; e.g. 0..0.5 has
                // fdl 0 and frac 0.301, so fdl becomes -1 and delMajor 0.1/2 = 0.05.
                fdl = fdl - 1.;
                if (frac > 0.69) delMajor = Math.pow(10.0, fdl) / 5.;else
                if (frac > 0.29) delMajor = Math.pow(10.0, fdl) / 2.;else delMajor = Math.pow(10.0, fdl);
            }
            // When the plot is a CyvoTecHist with isLogicPlot set, the major spacing is forced to
            // 1.
            if ((plot instanceof CyvoTecHist) && (((CyvoTecHist) plot).isLogicPlot)) {
                delMajor = 1.;
            }

            // floor and ceil move the bounds outward, so the data always stays inside the rounded
            // range.
            actMin = Math.floor(rmin / delMajor) * delMajor;
            actMax = Math.ceil(rmax / delMajor) * delMajor;

        }
        setScale(actMin, actMax);

    }

    public void setScale(double rmin, double rmax) {
        actMin = rmin;
        actMax = rmax;
        if (this.isLog) {
            double lmin, lmax;
            // Non-positive bounds map to log value -20 so that the divisor below stays finite.
            if (rmin <= 0.) lmin = -20.;else lmin = Math.log10(rmin);
            if (rmax <= 0.) lmax = -20.;else lmax = Math.log10(rmax);

            // Log labels use two significant digits, and the label width comes from formatting
            // both bounds.
            precision = 2;
            try {
                String fmt = String.format("%%2.%dg", precision);
                String t1 = String.format(fmt, actMin);
                String t2 = String.format(fmt, actMax);
                tickStringLength = Math.max(t1.length(), t2.length());
            } catch (IllegalFormatException e) {
                tickStringLength = 5;
            }


            // Pixels per decade, e.g. 300 pixels over 1..1000 gives 100.
            transformScale = pixelLength / (lmax - lmin);

        }

        else {
            // Example: 100 pixels over 0..1000 with delMajor 5 gives 200 steps; that exceeds 25,
            // so nMajorTicks becomes 25 and delMajor stretches to 40.
            nMajorTicks = (int) Math.round((actMax - actMin) / delMajor);
            if (nMajorTicks < 1) nMajorTicks = 1;
            if ((pixelLength > 0) && (nMajorTicks > (pixelLength / 4))) {
                nMajorTicks = pixelLength / 4;
                delMajor = (actMax - actMin) / nMajorTicks;
            }
            // delMinor is the power of ten of delMajor's decade, one lower below 1; delMajor 5
            // gives delMinor 1 and 5 minor ticks, and 40 gives 10 and 4.
            int ideca = (int) Math.log10(Math.abs(delMajor));
            if (ideca < 0) ideca--;
            delMinor = Math.pow(10., ideca);
            nMinorTicks = (int) (delMajor / delMinor);

            if (Math.abs(actMax) > Math.abs(actMin)) {
                precision = (int) (1.50 + Math.log10(Math.abs(actMax) / delMajor));
                ideca = (int) (1 + Math.log10(Math.abs(actMax)));
            } else {
                precision = (int) (1.50 + Math.log10(Math.abs(actMin) / delMajor));
                ideca = (int) (1 + Math.log10(Math.abs(actMin)));
            }

            double max = Math.max(Math.abs(actMin), Math.abs(actMax));
            // Digits before the point come from the larger bound, and plus adds digits after it
            // for spacing under 1; for 0..40 with step 5 this gives 2 + 0 = 2.
            precision = (int) (0.99 + Math.log10(max));    // main value - precision

            int plus = (int) (-0.99 + Math.log10(delMajor));// digits after comma
            if (plus < 0) precision -= plus;

            // More than ten ticks earn one more digit; precision is then clamped to 2..10 and
            // minor ticks to 1..100.
            if (nMajorTicks > 10) precision++;
            if (precision < 2) precision = 2;
            if (precision > 10) precision = 10;
            if (nMinorTicks < 1) nMinorTicks = 1;
            if (nMinorTicks > 100) nMinorTicks = 100;

            // Logic plots only raise the label width to at least 4; others measure both formatted
            // bounds, counting a zero bottom as "0.0".
            if ((plot instanceof CyvoTecHist) && (((CyvoTecHist) plot).isLogicPlot)) {
                if (tickStringLength < 4) tickStringLength = 4;
            } else {
                try {
                    String fmt = String.format("%%.%dg", precision);
                    String t1;
                    if (actMin == 0.) t1 = "0.0";else t1 = String.format(fmt, actMin);

                    String t2 = String.format(fmt, actMax);
                    tickStringLength = Math.max(t1.length(), t2.length());
                } catch (IllegalFormatException e) {
                    tickStringLength = 5;
                }
            }
            // Pixels per data unit, e.g. 100 pixels over 0..40 gives 2.5.
            transformScale = pixelLength / (actMax - actMin);     /*  transform data coord -> pixel */
        }
    }       /*  end SetScale  */

    /**
     * min and max are fractions of the current span (0 = actMin, 1 = actMax). Inside the range
     * they map directly; a bound dragged past the range snaps to its default if still inside it,
     * otherwise the range grows. Ticks and transformScale stay as they were until setScale or
     * roundUp runs again.
     */
    public void rescaleDrag(double min, double max) {
        if (isLog) {
            double lscale = Math.log10(actMax) - Math.log10(actMin);
            double lmin = Math.log10(actMin);
            double lmax = Math.log10(actMax);
            double ldmin = (defaultMin > 0.) ? Math.log10(defaultMin) : lmin;
            double ldmax = (defaultMax > 0.) ? Math.log10(defaultMax) : lmax;

            // In log mode the fractions act in log10 space, and overshoot past the defaults
            // divides or multiplies by 1000, i.e. three decades.
            min = min * lscale + lmin;
            max = max * lscale + lmin;
            if (min < lmin) {
                if (min > ldmin) actMin = defaultMin;else actMin /= 1000.;
                if (actMin < limitMin) actMin = limitMin;
            } else
                actMin = Math.pow(10.0, min);
            if (max > lmax) {
                if (max < ldmax) actMax = defaultMax;else actMax *= 1000.;
                if (actMax > limitMax) actMax = limitMax;
            } else
                actMax = Math.pow(10.0, max);
        } else {
            double scale = actMax - actMin;
            min = min * scale + actMin;
            max = max * scale + actMin;
            // actMin changes first, so an actMax widening below uses the new span. Example over
            // 0..10 with defaults 0..1000: min -0.5 gives -5, not above 0, so actMin = -30; max
            // 1.5 gives 15 < 1000, so actMax = 1000.
            if (min < actMin) {
                if (min > defaultMin) actMin = defaultMin;else {
                    actMin -= (actMax - actMin) * 3.;
                }
                if (actMin < limitMin) actMin = limitMin;
            } else
                actMin = min;
            if (max > actMax) {
                if (max < defaultMax) actMax = defaultMax;else {
                    actMax += (actMax - actMin) * 3.;
                }
                if (actMax > limitMax) actMax = limitMax;
            } else
                actMax = max;
        }
    }

    /**
     * Paints nothing for this component.
     */
    @Override
    public void paintComponent(Graphics g) {}

    // begin  DOOCS-Routinen 

    public DOOCSParameter[] getDOOCSParameterList() {
        // Lists fifteen readable parameters with types; the setter also accepts "xMinMax", which
        // is not listed.
        DOOCSParameter[] l = {new DOOCSParameter("xMin", DOOCSParameter.ParameterTypes.DOUBLE, DOOCSParameter.Levels.NORMAL),
                new DOOCSParameter("xMax", DOOCSParameter.ParameterTypes.DOUBLE, DOOCSParameter.Levels.NORMAL),
                new DOOCSParameter("xDefaultMin", DOOCSParameter.ParameterTypes.DOUBLE, DOOCSParameter.Levels.NORMAL),
                new DOOCSParameter("xDefaultMax", DOOCSParameter.ParameterTypes.DOUBLE, DOOCSParameter.Levels.NORMAL),
                new DOOCSParameter("xLimitMin", DOOCSParameter.ParameterTypes.DOUBLE, DOOCSParameter.Levels.NORMAL),
                new DOOCSParameter("xLimitMax", DOOCSParameter.ParameterTypes.DOUBLE, DOOCSParameter.Levels.NORMAL),
                new DOOCSParameter("xTextFont", DOOCSParameter.ParameterTypes.FONT, DOOCSParameter.Levels.NORMAL),
                new DOOCSParameter("xTextColor", DOOCSParameter.ParameterTypes.COLOR, DOOCSParameter.Levels.NORMAL),
                new DOOCSParameter("xIsLog", DOOCSParameter.ParameterTypes.BOOLEAN, DOOCSParameter.Levels.NORMAL),
                new DOOCSParameter("xHasGrid", DOOCSParameter.ParameterTypes.BOOLEAN, DOOCSParameter.Levels.NORMAL),
                new DOOCSParameter("xAutoScale", DOOCSParameter.ParameterTypes.BOOLEAN, DOOCSParameter.Levels.NORMAL),
                new DOOCSParameter("xShowText", DOOCSParameter.ParameterTypes.BOOLEAN, DOOCSParameter.Levels.NORMAL),
                new DOOCSParameter("xEguText", DOOCSParameter.ParameterTypes.STRING, DOOCSParameter.Levels.NORMAL),
                new DOOCSParameter("xStrokeSize", DOOCSParameter.ParameterTypes.INTEGER, DOOCSParameter.Levels.NORMAL),
                new DOOCSParameter("xTickLength", DOOCSParameter.ParameterTypes.INTEGER, DOOCSParameter.Levels.NORMAL)
        };

        return l;
    }


    /**
     *
     * @param parameter name of DOOCS parameter
     * @return value as appropriate datatype
     */
    public Object getDOOCSParameter(String parameter) {

        // Names match case-insensitively; primitives are returned boxed, and unknown names return
        // null.
        if (parameter.equalsIgnoreCase("xMin")) {
            return getMin();
        } else if (parameter.equalsIgnoreCase("xMax")) {
            return getMax();
        } else if (parameter.equalsIgnoreCase("xDefaultMin")) {
            return getDefaultMin();
        } else if (parameter.equalsIgnoreCase("xDefaultMax")) {
            return getDefaultMax();
        } else if (parameter.equalsIgnoreCase("xLimitMin")) {
            return getLimitMin();
        } else if (parameter.equalsIgnoreCase("xLimitMax")) {
            return getLimitMax();
        } else if (parameter.equalsIgnoreCase("xTextFont")) {
            return (DOOCSParameter.getDoocsFont(getFont()));
        } else if (parameter.equalsIgnoreCase("xTextColor")) {
            return (DOOCSParameter.getDoocsColor(getForeground()));
        } else if (parameter.equalsIgnoreCase("xIsLog")) {
            return getIsLog();
        } else if (parameter.equalsIgnoreCase("xHasGrid")) {
            return getHasGrid();
        } else if (parameter.equalsIgnoreCase("xAutoScale")) {
            return getAutoScale();
        } else if (parameter.equalsIgnoreCase("xShowText")) {
            return getShowText();
        } else if (parameter.equalsIgnoreCase("xEguText")) {
            return getEguText();
        } else if (parameter.equalsIgnoreCase("xStrokeSize")) {
            return getStrokeSize();
        } else if (parameter.equalsIgnoreCase("xTickLength")) {
            return getTickLength();
        } else {
            return null;
        }
    }

    /**
     * Sets a DOOCS parameter from its string value.
     *
     * @param parameter name of DOOCS parameter
     * @param value as string
     */
    public void setDOOCSParameter(String parameter, String value) {

        // Parse failures escape as exceptions. xMin alone does not round, while xMax rounds only
        // when the stored range is in order.
        if (parameter.equalsIgnoreCase("xMin")) {
            setMin(Double.parseDouble(value));
        } else if (parameter.equalsIgnoreCase("xMax")) {
            setMax(Double.parseDouble(value));
            if (actMin < actMax) roundUp(actMin, actMax);
        } else if (parameter.equalsIgnoreCase("xMinMax")) {
            // The value is "lo hi", split at the first whitespace character; a single token leaves
            // parts[1] missing and throws. Autoscale turns off, and the pair is rounded and
            // repainted, so plot must be set.
            String[] parts = value.split("\\s", 2);
            setMin(Double.parseDouble(parts[0]));
            setMax(Double.parseDouble(parts[1]));
            setAutoScale(false);
            roundUp(actMin, actMax);
            plot.repaint();
        } else if (parameter.equalsIgnoreCase("xDefaultMin")) {
            setDefaultMin(Double.parseDouble(value));
        } else if (parameter.equalsIgnoreCase("xDefaultMax")) {
            setDefaultMax(Double.parseDouble(value));
        } else if (parameter.equalsIgnoreCase("xLimitMin")) {
            setLimitMin(Double.parseDouble(value));
        } else if (parameter.equalsIgnoreCase("xLimitMax")) {
            setLimitMax(Double.parseDouble(value));
        } else if (parameter.equalsIgnoreCase("xTextFont")) {
            setFont(
                    DOOCSParameter.convertToFont(value));
        } else if (parameter.equalsIgnoreCase("xTextColor")) {
            setForeground(
                    DOOCSParameter.convertToColor(value));
        } else if (parameter.equalsIgnoreCase("xIsLog")) {
            setIsLog(Boolean.parseBoolean(value));
            // Re-rounds the current range in the new mode, since log and linear rounding give
            // different bounds and ticks.
            roundUp(actMin, actMax);
        } else if (parameter.equalsIgnoreCase("xHasGrid")) {
            setHasGrid(Boolean.parseBoolean(value));
        } else if (parameter.equalsIgnoreCase("xAutoScale")) {
            setAutoScale(Boolean.parseBoolean(value));
        } else if (parameter.equalsIgnoreCase("xShowText")) {
            setShowText(Boolean.parseBoolean(value));
        } else if (parameter.equalsIgnoreCase("xEguText")) {
            setEguText(value);
        } else if (parameter.equalsIgnoreCase("xStrokeSize")) {
            setStrokeSize(IntegerParser.parseInt(value));
        } else if (parameter.equalsIgnoreCase("xTickLength")) {
            setTickLength(IntegerParser.parseInt(value));
        }
    }
}
