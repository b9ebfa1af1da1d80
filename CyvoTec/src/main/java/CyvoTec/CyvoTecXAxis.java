package CyvoTec;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * The X axis of a plot: a horizontal line at p0Y from p0X to p1X with ticks and labels below it,
 * grid lines up to p2XY, and the unit (eguText) at its right end. Its parameters are the "x" ones
 * of CyvoTecAxis.
 */
public class CyvoTecXAxis extends CyvoTecAxis {

	public CyvoTecXAxis(CyvoTecPlot plot) {
		this.plot = plot;
		font = new Font("Dialog", Font.BOLD, 12);
		setForeground(new Color(50, 0, 150));
	}

	/**
	 * @return the label lines of the tick at value v
	 */
	String[] label(double v) {
		return new String[] { v == 0. ? "0" : numberToString(v, precision).trim(), "" };
	}

	/**
	 * @return the value of major tick i (0 .. nMajorTicks)
	 */
	double tick(int i) {
		return isLog ? actMin * Math.pow(10., i) : actMin + delMajor * i;
	}

	/**
	 * @return the pixel column of value v
	 */
	int pixel(double v) {
		double lo = isLog ? Math.log10(actMin) : actMin, hi = isLog ? Math.log10(actMax) : actMax;
		double x = isLog ? (v > 0 ? Math.log10(v) : -20) : v;
		return (int) Math.round(p0X + (x - lo) / (hi - lo) * (p1X - p0X));
	}

	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setColor(getForeground());
		g2d.setFont(getFont());
		g2d.setStroke(new BasicStroke(strokeSize));
		int ch = g2d.getFontMetrics().getHeight();
		g2d.drawLine(p0X, p0Y, p1X, p0Y);
		g2d.drawLine(p0X, p2XY, p1X, p2XY);
		int lastEnd = Integer.MIN_VALUE;
		for (int i = 0; i <= nMajorTicks; i++) {
			double v = tick(i);
			int x = pixel(v);
			if (x < p0X - 1 || x > p1X + 1)
				continue;
			if (hasGrid)
				g2d.drawLine(x, p0Y, x, p2XY);
			g2d.drawLine(x, p0Y, x, p0Y + tickLength);
			for (int j = 1; i < nMajorTicks && j < nMinorTicks; j++) {
				double m = isLog ? v * (j + 1) : v + delMajor * j / nMinorTicks;
				g2d.drawLine(pixel(m), p0Y, pixel(m), p0Y + tickLength / 2);
			}
			String[] text = label(v);
			int w = g2d.getFontMetrics().stringWidth(text[0]);
			// labels that would overlap the one before are left out
			if (showText && x - w / 2 > lastEnd + 4) {
				g2d.drawString(text[0], x - w / 2, p0Y + tickLength + ch - 2);
				g2d.drawString(text[1], x - g2d.getFontMetrics().stringWidth(text[1]) / 2, p0Y + tickLength + 2 * ch - 2);
				lastEnd = x + w / 2;
			}
		}
		if (eguText != null && !eguText.isEmpty())
			g2d.drawString(eguText, p1X - g2d.getFontMetrics().stringWidth(eguText), p0Y + tickLength + 2 * ch - 2);
	}
}
