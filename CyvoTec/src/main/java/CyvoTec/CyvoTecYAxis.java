/*
 * Exposes a plot's vertical axis as a set of named, string-valued parameters and paints its ticks,
 * labels, grid and frame lines. getDOOCSParameterList advertises fourteen names, and
 * getDOOCSParameter and setDOOCSParameter map those same names, ignoring case, onto inherited
 * getters and setters, converting to and from strings. paintComponent reads scale and pixel fields
 * inherited from CyvoTecAxis (actMin, actMax, delMajor, p0X, p0Y, p1Y, p2XY, tick counts), so
 * these must be set before the axis is painted. When the owning plot is a CyvoTecHist in logic
 * mode, tick labels come from its bitNames instead of numbers.
 */
package CyvoTec;

import JalveZo.DOOCSParameter;
import JalveZo.DOOCSParameter.Levels;
import JalveZo.DOOCSParameter.ParameterTypes;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import xmlparser.IntegerParser;

/**
 * This class represents the Y-axis in the DOOCS Plot.
 */

public class CyvoTecYAxis extends CyvoTecAxis{

    /**
     * Leaves plot unset; painting still works because the instanceof test on a null plot is false.
     */
    public CyvoTecYAxis(){
    }

    /**
     * The plot is kept only so paintComponent can detect a logic-mode histogram.
     */
    public CyvoTecYAxis(CyvoTecPlot plot){
        this.plot = plot;
    }

    /**
     * Builds a new array on each call, so callers may change it freely.
     */
    public DOOCSParameter[] getDOOCSParameterList(){
        DOOCSParameter[] paramList =
        {
            new DOOCSParameter("yMin", ParameterTypes.DOUBLE, Levels.NORMAL),
            new DOOCSParameter("yMax", ParameterTypes.DOUBLE, Levels.NORMAL),
            new DOOCSParameter("yDefaultMin", ParameterTypes.DOUBLE, Levels.NORMAL),
            new DOOCSParameter("yDefaultMax", ParameterTypes.DOUBLE, Levels.NORMAL),
            new DOOCSParameter("yLimitMin", ParameterTypes.DOUBLE, Levels.NORMAL),
            new DOOCSParameter("yLimitMax", ParameterTypes.DOUBLE, Levels.NORMAL),
            new DOOCSParameter("yTextFont", ParameterTypes.FONT, Levels.NORMAL),
            new DOOCSParameter("yTextColor", ParameterTypes.COLOR, Levels.NORMAL),
            new DOOCSParameter("yIsLog", ParameterTypes.BOOLEAN, Levels.NORMAL),
            new DOOCSParameter("yHasGrid", ParameterTypes.BOOLEAN, Levels.NORMAL),
            new DOOCSParameter("yAutoScale", ParameterTypes.BOOLEAN, Levels.NORMAL),
            new DOOCSParameter("yShowText", ParameterTypes.BOOLEAN, Levels.NORMAL),
            new DOOCSParameter("yStrokeSize", ParameterTypes.INTEGER, Levels.NORMAL),
            new DOOCSParameter("yTickLength", ParameterTypes.INTEGER, Levels.NORMAL),
        };
        return paramList;
    }

    /**
     * Returns a boxed value for a known name and null for any other name.
     */
    public Object getDOOCSParameter(String param){
        if (param.equalsIgnoreCase("yMin")) return new Double(getMin());
        else if (param.equalsIgnoreCase("yMax")) return new Double(getMax());
        else if (param.equalsIgnoreCase("yDefaultMin")) return new Double(getDefaultMin());
        else if (param.equalsIgnoreCase("yDefaultMax")) return new Double(getDefaultMax());
        else if (param.equalsIgnoreCase("yLimitMin")) return new Double(getLimitMin());
        else if (param.equalsIgnoreCase("yLimitMax")) return new Double(getLimitMax());
        else if (param.equalsIgnoreCase("yTextFont")) return DOOCSParameter.getDoocsFont(getFont());
        else if (param.equalsIgnoreCase("yTextColor")) return DOOCSParameter.getDoocsColor(getForeground());
        else if (param.equalsIgnoreCase("yIsLog")) return Boolean.valueOf(getIsLog());
        else if (param.equalsIgnoreCase("yHasGrid")) return Boolean.valueOf(getHasGrid());
        else if (param.equalsIgnoreCase("yAutoScale")) return Boolean.valueOf(getAutoScale());
        else if (param.equalsIgnoreCase("yShowText")) return Boolean.valueOf(getShowText());
        else if (param.equalsIgnoreCase("yStrokeSize")) return new Integer(getStrokeSize());
        else if (param.equalsIgnoreCase("yTickLength")) return new Integer(getTickLength());
        return null;
    }

    /**
     * Unknown names are ignored. A malformed number makes Double.parseDouble throw
     * NumberFormatException, and Boolean.parseBoolean yields false for anything but "true" in any
     * case.
     */
    public void setDOOCSParameter(String param, String value){
        if (param.equalsIgnoreCase("yMin")) setMin(Double.parseDouble(value));
        else if (param.equalsIgnoreCase("yMax")) setMax(Double.parseDouble(value));
        else if (param.equalsIgnoreCase("yDefaultMin")) setDefaultMin(Double.parseDouble(value));
        else if (param.equalsIgnoreCase("yDefaultMax")) setDefaultMax(Double.parseDouble(value));
        else if (param.equalsIgnoreCase("yLimitMin")) setLimitMin(Double.parseDouble(value));
        else if (param.equalsIgnoreCase("yLimitMax")) setLimitMax(Double.parseDouble(value));
        else if (param.equalsIgnoreCase("yTextFont")) setFont(DOOCSParameter.convertToFont(value));
        else if (param.equalsIgnoreCase("yTextColor")) setForeground(DOOCSParameter.convertToColor(value));
        else if (param.equalsIgnoreCase("yIsLog")) setIsLog(Boolean.parseBoolean(value));
        else if (param.equalsIgnoreCase("yHasGrid")) setHasGrid(Boolean.parseBoolean(value));
        else if (param.equalsIgnoreCase("yAutoScale")) setAutoScale(Boolean.parseBoolean(value));
        else if (param.equalsIgnoreCase("yShowText")) setShowText(Boolean.parseBoolean(value));
        else if (param.equalsIgnoreCase("yStrokeSize")) setStrokeSize(IntegerParser.parseInt(value));
        else if (param.equalsIgnoreCase("yTickLength")) setTickLength(IntegerParser.parseInt(value));
    }


    public void paintComponent(Graphics g){
        Graphics2D g2d = (Graphics2D)g;
        int i,j;
        // Starts one decade below actMin so that the first multiplication by 10 in log mode gives
        // actMin itself, e.g. actMin 0.01 gives labels 0.01, 0.1, 1.
        double d = actMin/10.;
        float x = 0,  y = 0;
        int markTick = 0;

        g2d.setColor(getForeground());
        g2d.setFont(getFont());

        Stroke myStroke = new BasicStroke(strokeSize);
        g2d.setStroke(myStroke);

        // p1Y is the bottom pixel, so dely is negative and ticks move upward; e.g. p1Y 200, p0Y 0,
        // 4 major and 5 minor ticks give dely -50 and dely2 -10. From here on, space holds the
        // pixel distance since the last drawn label.
        float space = p1Y - p0Y;
        float dely = -space / nMajorTicks;
        float dely2 = dely / nMinorTicks;

        int ch = g2d.getFontMetrics().getHeight();
        // Labels are right-aligned to this x, 3 pixels left of the outer end of the tick.
        int ixr = p0X - tickLength - 3;
        int iy;
        String tickText;
        int ixp;
        boolean isLogicFlag = false;

        if (plot instanceof CyvoTecHist)
            if (((CyvoTecHist) plot).isLogicPlot)
                isLogicFlag = true;

        for (i = 0; i < nMajorTicks; i++) {
            y = p1Y + dely * i;
            iy = (int)(y + .5);
            // Cuts the gap to three quarters at the last major tick, so a label there needs more
            // room and is less likely to crowd the actMax label drawn after the loop.
            if (i == nMajorTicks - 1)
                space = space / 4.f * 3.f;
            // In log mode each major step is one decade; otherwise values rise linearly by
            // delMajor.
            if (isLog)
                d *= 10.;
            else
                d = actMin + delMajor * i;


            // Draws a full-width line at value zero, and at every major tick in logic mode.
            if ((d == 0.) || isLogicFlag)
                g2d.drawLine(p0X, iy, p2XY, iy);
            // Draws a label only when the gap exceeds the text height plus 2; the gap then resets
            // to one step, otherwise it grows by one. With text height 14 and steps of 10 pixels,
            // labels appear on every other tick after the first.
            if (ch + 2 < space) {
                if (isLogicFlag) {
                        // The value is truncated to a bit index; only indices 0 to 23 with
                        // bitNames present get a name, all others an empty label.
                        int idx = (int)d;
                        if ((idx < 24) && (idx >= 0) && (((CyvoTecHist)plot).bitNames != null)) {
                            tickText = ((CyvoTecHist)plot).bitNames[idx];
                        }
                        else
                        tickText = "";
                }
                else
                if (d == 0.)
                    tickText = "0";
                else
                    tickText = numberToString(d,precision);
                // A null entry in bitNames leaves the text null; it is then neither measured nor
                // drawn.
                if (tickText != null)
                    ixp = ixr - g2d.getFontMetrics().stringWidth(tickText);
                else
                    ixp = ixr;
                // Keeps long labels from starting left of the component.
                if (ixp < 0)
                    ixp = 0;
                // Logic labels sit 6 pixels higher than numeric ones. markTick shortens the tick
                // by 2 pixels whenever a label is drawn.
                if (showText && spaceForText && tickText != null) {
                    if (isLogicFlag)
                        g2d.drawString(tickText, ixp, iy + ch / 2 - 8);
                    else
                        g2d.drawString(tickText, ixp, iy + ch / 2 - 2);
                    markTick = 2;
                }
                else
                    markTick = 0;
                space =  -dely;
            }
            else
                space -= dely;
            if (hasGrid) //draw the grid
                g2d.drawLine(p0X - tickLength + markTick, iy, p2XY, iy);
            else //draw small tick mark
                g2d.drawLine(p0X, iy, p0X - tickLength + markTick, iy);
            // Log minor ticks sit at log10(j) of a decade; when minor spacing is under 15 pixels
            // only odd j are used, i.e. 1, 3, 5, 7, 9. j = 1 falls on the major tick itself.
            if (isLog) {
                int istep = 1;
                if (dely2 > - 15.f)
                    istep = 2;
                for (j = 1; j < 10; j += istep) {
                    int iy2 = (int)(Math.log10(j)*dely+ y + .5);
                    g2d.drawLine(p0X, iy2, p0X - tickLength / 2, iy2);  //small ticks
                }
            }
            else {
                // Draws nMinorTicks - 1 half-length ticks between each pair of major ticks.
                for (j = 1; j < nMinorTicks; j++) {
                    x = y + dely2 * j;
                    int iy2 = (int)(x + .5);
                    g2d.drawLine(p0X, iy2, p0X - tickLength / 2, iy2);  //small ticks
                }
            }

        }
        // The top tick is labelled with actMax directly rather than a value computed in the loop,
        // and gets no label in logic mode.
        y = p1Y + dely * nMajorTicks;
        iy = (int)(y + .5);
        tickText = numberToString(actMax,precision);
        ixp = ixr - g2d.getFontMetrics().stringWidth(tickText);
        if (ixp < 0)
            ixp = 0;
        if ((showText) && spaceForText && (!isLogicFlag)) {
            g2d.drawString(tickText, ixp, iy + ch / 2 - 2);
            markTick = 2;
        }
        else
            markTick = 0;

        g2d.drawLine(p0X, iy, p0X - tickLength + markTick, iy);
        // Both frame lines run from the bottom p1Y to the top tick position.
        g2d.drawLine(p0X, p1Y, p0X, iy);  //left side line
        g2d.drawLine(p2XY, p1Y, p2XY, iy);  //right side line
    }

} //CyvoTecYAxis
