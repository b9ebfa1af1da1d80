package CyvoTec;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * The user's selection in a plot: a rectangle in data coordinates (x a time in Unix s on a
 * history plot). While it is not active or not defined, every point counts as selected.
 */
public class CyvoTecSelection extends JComponent {
	public enum MathType {
		NONE, GAUSS
	}

	private final CyvoTecPlot plot;
	private boolean active = false;
	private boolean defined = false;
	private double xMin, xMax, yMin, yMax;
	public MathType mathType = MathType.NONE;

	public CyvoTecSelection(DOOCSAdrList list, CyvoTecPlot p) {
		plot = p;
	}

	public void setMathFct(MathType type) {
		mathType = type;
	}

	public void setActive(boolean a) {
		active = a;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * selects the rectangle between two corners; equal corners clear the selection
	 */
	public void set(double x0, double y0, double x1, double y1) {
		defined = x0 != x1 || y0 != y1;
		xMin = Math.min(x0, x1);
		xMax = Math.max(x0, x1);
		yMin = Math.min(y0, y1);
		yMax = Math.max(y0, y1);
	}

	private boolean on() {
		return active && defined;
	}

	public double getXMin() {
		return on() ? xMin : plot.cyvoTecAxisX.actMin;
	}

	public double getXMax() {
		return on() ? xMax : plot.cyvoTecAxisX.actMax;
	}

	public double getYMin() {
		return on() ? yMin : plot.cyvoTecAxisY.actMin;
	}

	public double getYMax() {
		return on() ? yMax : plot.cyvoTecAxisY.actMax;
	}

	public boolean isTimeRangeDefined() {
		return on();
	}

	public double getTimeRangeMin() {
		return xMin;
	}

	public double getTimeRangeMax() {
		return xMax;
	}

	/**
	 * @return whether the sample at time t lies in the selected time range
	 */
	public boolean isInTimeRange(double tPrev, double t) {
		return !on() || (t >= xMin && t <= xMax);
	}

	public boolean isInSpectRange(double a, double b) {
		return !on() || (b >= xMin && a <= xMax);
	}

	public boolean isIn(double x, double y) {
		return !on() || (x >= xMin && x <= xMax && y >= yMin && y <= yMax);
	}

	/**
	 * draws the selected rectangle, with the plot's transformer
	 */
	public void paintSelection(Graphics g) {
		if (!on() || !isVisible())
			return;
		Point2D a = plot.toPixel(xMin, yMax), b = plot.toPixel(xMax, yMin);
		g.setColor(new Color(0, 0, 255, 40));
		g.fillRect((int) a.getX(), (int) a.getY(), (int) (b.getX() - a.getX()), (int) (b.getY() - a.getY()));
	}
}
