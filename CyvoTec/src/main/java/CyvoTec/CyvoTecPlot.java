/*
 * Reads DOOCS channels and draws them on two axes. The constructor builds the axes, the address
 * list, the reference list (only for the XY types), the legend, the selection and the mouse
 * handler. setRunMode(true) builds the channels through init and starts a thread on run, which
 * updates the lists, autoscales and repaints; setRunMode(false) sets stop and cancels the
 * channels. paintComponent calls layoutPlot whenever boundsNeedsUpdate is set or the size has
 * changed; layoutPlot builds the transformer in doocsAdrList that toPixel, toData and the
 * selection use. That thread and the mouse handler share boundsNeedsUpdate, isDragging and the
 * axis ranges.
 */
package CyvoTec;

import JalveZo.DOOCSComponent;
import JalveZo.DOOCSParameter;

import editor.undo.SetProperty;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

import ttf.doocs.clnt.EqCall;

/**
 * The plot component: axes, the channels of its address lists (parameter "adr", and "refAdr" for
 * the X source of the XY plots), their labels, a legend and a selection. In run mode a thread
 * reads the channels every update time and autoscales the axes that ask for it.
 * <br>
 * With the mouse: a drag on an axis scrolls it (with the right button it zooms, rightwards or
 * upwards in); a drag in the data area selects a rectangle; a click pins the value of the nearest
 * point as a data tip (a click on a tip removes it); the tool tip shows the nearest point.
 */
public class CyvoTecPlot extends JComponent implements Runnable, DOOCSComponent {
	/**
	 * The type picks the X axis (PLOTHIST gets the time axis), whether reference channels exist
	 * (the two XY types), whether autoScaleX starts from an empty range, and each channel's data
	 * container.
	 */
	public enum PlotType {
		PLOTSPECT, PLOTSPECTXY, PLOTHIST, PLOTHISTXY, PLOTLOCATION, PLOTHISTOGRAMREF, PLOTDFTREF
	}

	public PlotType plotType;
	public CyvoTecAxis cyvoTecAxisX;
	public CyvoTecAxis cyvoTecAxisY;
	public DOOCSAdrList doocsAdrList;
	/** the channels of the X values of an XY plot */
	public DOOCSChannelList doocsRefChannels;
	public CyvoTecLegend cyvoTecLegend;
	public CyvoTecSelection cyvoTecSelection;
	/**
	 * Set by setBounds, by range changes, by drags and by every parameter change; only layoutPlot
	 * clears it.
	 */
	public boolean boundsNeedsUpdate = true;
	/**
	 * run loops while this is false; setRunMode(true) clears it before starting the thread.
	 */
	public boolean stop = true;
	public boolean doocsRunMode = false;
	/**
	 * While true the run loop neither reads nor autoscales, so it cannot overwrite a range the
	 * user is dragging.
	 */
	public boolean isDragging = false;
	/** a reference plot reads its source again; with update time 0 only once */
	public boolean destinationPlotUpdate = true;
	/**
	 * Holds the result of the last Y autoscale, is set by axis drags, and is cleared after each
	 * paint of the data.
	 */
	public boolean doAll = false;
	public boolean recalcFlag = false;
	public EqCall eq;
	public Thread th;
	/** s between two reads; 0: every second */
	public double doocsUpdateTime = 1.0;
	public int defaultWidth = 400;
	public int defaultHeight = 250;
	public int sysMask = 0;
	/**
	 * Pixel bounds of the data area, set by layoutPlot: X0 and X1 are the left and right columns,
	 * Y0 is the top row and Y1 the bottom row.
	 */
	public int dataAreaX0, dataAreaX1, dataAreaY0, dataAreaY1;
	public int debug = 0;
	/**
	 * Each DOOCSChannel constructor takes this index and increments it, cycling through its eight
	 * colours.
	 */
	int colorIndex = 0;

	private boolean showLegend = false;
	private String refAddress = "";
	private String fullDoocsAddress;
	private String doocsToolTipText;
	private boolean doocsScale = true;
	private String doocsLayer = "NONE";
	private Rectangle m_initialBounds;
	/**
	 * The size at the last layout; starting at 0x0, it forces a layout on the first paint and
	 * after any resize that bypasses setBounds.
	 */
	private Dimension laidOut = new Dimension();

	public CyvoTecPlot(PlotType type) {
		plotType = type;
		// The history axis picks time steps in setScale, and its roundUp keeps the range as it is.
		cyvoTecAxisX = type == PlotType.PLOTHIST ? new CyvoTecXAxisHist(this) : new CyvoTecXAxis(this);
		cyvoTecAxisY = new CyvoTecYAxis(this);
		doocsAdrList = new DOOCSAdrList(this);
		// Other types leave doocsRefChannels null, and every use of it checks for that.
		if (type == PlotType.PLOTSPECTXY || type == PlotType.PLOTHISTXY)
			doocsRefChannels = new DOOCSChannelList(this, "", true);
		cyvoTecLegend = new CyvoTecLegend(doocsAdrList, this);
		cyvoTecSelection = new CyvoTecSelection(doocsAdrList, this);
		// Although active, the selection returns the axis range from its getters until a drag sets
		// unequal corners.
		cyvoTecSelection.setActive(true);
		setFont(cyvoTecAxisX.getFont());
		setBackground(Color.WHITE);
		setOpaque(true);
		setSize(defaultWidth, defaultHeight);
		MouseInputAdapter mouse = new Mouse();
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		// A non-null tool tip registers the component with Swing's ToolTipManager, which then asks
		// getToolTipText(MouseEvent).
		setToolTipText("");
	}

	// ////////////////////////////////////////////////////////// data

	/**
	 * builds the channels of the address lists
	 */
	public void init() {
		doocsAdrList.init();
		if (doocsRefChannels != null) {
			doocsRefChannels.init(null);
			// Marked reference channels are left out of the legend and of Y autoscaling (see
			// DOOCSChannel.setLegend and autoScaleY).
			for (DOOCSChannel c : doocsRefChannels.channels)
				c.isRefChannel = true;
		}
	}

	/**
	 * the update loop of run mode
	 */
	@Override
	public void run() {
		while (!stop) {
			if (doocsRunMode && !isDragging) {
				// flag collects whether any list reported new data or any range changed; only then
				// is the plot repainted.
				boolean flag = doocsRefChannels != null && doocsRefChannels.update();
				flag |= doocsAdrList.update();
				if (cyvoTecAxisX.autoScale)
					flag |= autoScaleX();
				if (cyvoTecAxisY.autoScale)
					flag |= doAll = autoScaleY();
				if (flag)
					repaint();
			}
			try {
				// The update time is given in seconds: 0.5 gives 500 ms, and 0 gives 1000 ms.
				Thread.sleep(doocsUpdateTime == 0. ? 1000 : (long) (1000 * doocsUpdateTime));
			} catch (InterruptedException e) {
				// An interrupt is only printed; the loop ends only through stop.
				System.out.println(e);
			}
		}
	}

	/**
	 * fits the X axis to the data (a history plot moves its window to now instead)
	 *
	 * @return whether the range changed
	 */
	public boolean autoScaleX() {
		// For PLOTHIST the range is not reset, so the containers adjust the current window instead
		// of fitting it from nothing.
		return autoScale(cyvoTecAxisX, plotType != PlotType.PLOTHIST);
	}

	public boolean autoScaleY() {
		return autoScale(cyvoTecAxisY, true);
	}

	/**
	 * Saves the range, optionally sets an inverted empty range (MAX, -MAX) that the first data
	 * point replaces, and lets the channels widen it.
	 */
	private boolean autoScale(CyvoTecAxis axis, boolean fromEmpty) {
		double min = axis.actMin, max = axis.actMax;
		if (fromEmpty) {
			axis.actMin = Double.MAX_VALUE;
			axis.actMax = -Double.MAX_VALUE;
		}
		// X also takes the reference channels, which supply the X values of the XY types; Y uses
		// only the main list.
		if (axis == cyvoTecAxisX) {
			doocsAdrList.autoScaleX(cyvoTecAxisX, cyvoTecAxisY);
			if (doocsRefChannels != null)
				doocsRefChannels.autoScaleX(cyvoTecAxisX, cyvoTecAxisY);
		} else
			doocsAdrList.autoScaleY(cyvoTecAxisX, cyvoTecAxisY);
		// A range still inverted means no channel contributed a point (for example, no data yet),
		// so the old range is restored and no change is reported.
		if (axis.actMin > axis.actMax) {
			axis.actMin = min;
			axis.actMax = max;
			return false;
		}
		// The change is measured after rounding, so new data that rounds to the same range causes
		// no relayout.
		axis.roundUp(axis.actMin, axis.actMax);
		boundsNeedsUpdate |= min != axis.actMin || max != axis.actMax;
		return min != axis.actMin || max != axis.actMax;
	}

	public double selectionXMin() {
		return cyvoTecSelection.getXMin();
	}

	public double selectionXMax() {
		return cyvoTecSelection.getXMax();
	}

	public double selectionYMin() {
		return cyvoTecSelection.getYMin();
	}

	public double selectionYMax() {
		return cyvoTecSelection.getYMax();
	}

	public void setShowLegend(boolean show) {
		showLegend = show;
		repaint();
	}

	public boolean getShowLegend() {
		return showLegend;
	}

	// ////////////////////////////////////////////////////////// layout and painting

	/**
	 * @return v as the axis maps it: log10 on a log axis, -20 for values not above 0
	 */
	static double scale(CyvoTecAxis axis, double v) {
		// For example, 100 maps to 2 and 0 maps to -20 on a log axis.
		return axis.isLog ? (v > 0 ? Math.log10(v) : -20) : v;
	}

	/**
	 * @return the pixel of a data point
	 */
	Point2D toPixel(double x, double y) {
		// Before the first layout the transformer is the identity set in DOOCSAdrList.
		return doocsAdrList.transformer.transform(new Point2D.Double(scale(cyvoTecAxisX, x), scale(cyvoTecAxisY, y)), null);
	}

	/**
	 * @return the data point of a pixel
	 */
	Point2D toData(int px, int py) {
		try {
			// A singular transformer makes this return (0,0); otherwise log10 is undone, so 2 on a
			// log axis gives 100.
			Point2D p = doocsAdrList.transformer.inverseTransform(new Point2D.Double(px, py), null);
			return new Point2D.Double(cyvoTecAxisX.isLog ? Math.pow(10, p.getX()) : p.getX(),
					cyvoTecAxisY.isLog ? Math.pow(10, p.getY()) : p.getY());
		} catch (java.awt.geom.NoninvertibleTransformException e) {
			return new Point2D.Double();
		}
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		boundsNeedsUpdate = true;
	}

	/**
	 * places the data area and the axes in the component and builds the transformer
	 */
	private void layoutPlot() {
		FontMetrics fm = getFontMetrics(cyvoTecAxisY.getFont());
		int line = fm.getHeight();
		// One label line is reserved above the data area for each address list, and at least one
		// when there are none.
		int labels = line * Math.max(1, doocsAdrList.list.size());
		// The left margin fits tickStringLength+1 digits plus the tick: with 7-pixel digits,
		// length 6 and tick 5, that is 49+5+6 = 60.
		dataAreaX0 = fm.charWidth('0') * (cyvoTecAxisY.tickStringLength + 1) + cyvoTecAxisY.tickLength + 6;
		dataAreaX1 = getWidth() - 12;
		dataAreaY0 = labels + 6;
		// Two text lines below the axis hold the tick labels and their second line or the unit.
		dataAreaY1 = getHeight() - 2 * line - cyvoTecAxisX.tickLength - 4;
		CyvoTecAxis x = cyvoTecAxisX, y = cyvoTecAxisY;
		x.p0X = dataAreaX0;
		x.p1X = dataAreaX1;
		x.p0Y = dataAreaY1;
		x.p2XY = dataAreaY0;
		// At least 1, so the drag fraction in Mouse never divides by zero.
		x.pixelLength = Math.max(1, dataAreaX1 - dataAreaX0);
		y.p0X = dataAreaX0;
		y.p0Y = dataAreaY0;
		y.p1Y = dataAreaY1;
		y.p2XY = dataAreaX1;
		y.pixelLength = Math.max(1, dataAreaY1 - dataAreaY0);
		// The axes rescale for the new pixel length before the transform is built; the history
		// axis, for example, uses it to choose its step.
		x.setScale(x.actMin, x.actMax);
		y.setScale(y.actMin, y.actMax);
		double x0 = scale(x, x.actMin), x1 = scale(x, x.actMax), y0 = scale(y, y.actMin), y1 = scale(y, y.actMax);
		// Pixels per scaled unit: X from 0 to 10 over columns 60..400 gives sx = 34, so 5 lands on
		// column 230.
		double sx = (dataAreaX1 - dataAreaX0) / (x1 - x0), sy = (dataAreaY1 - dataAreaY0) / (y1 - y0);
		// -sy flips Y so that larger values sit higher: y0 maps to dataAreaY1, and each unit above
		// it moves sy pixels up.
		doocsAdrList.transformer = new AffineTransform(sx, 0, 0, -sy, dataAreaX0 - x0 * sx, dataAreaY1 + y0 * sy);
		laidOut = getSize();
		boundsNeedsUpdate = false;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (boundsNeedsUpdate || !laidOut.equals(getSize()))
			layoutPlot();
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		// Each part gets its own Graphics copy, so clips, colours and fonts set by one do not leak
		// into the next.
		cyvoTecAxisX.paintComponent(g.create());
		cyvoTecAxisY.paintComponent(g.create());
		Graphics data = g.create();
		// The +1 keeps lines on the right and bottom edge pixels inside the clip.
		data.clipRect(dataAreaX0, dataAreaY0, dataAreaX1 - dataAreaX0 + 1, dataAreaY1 - dataAreaY0 + 1);
		doocsAdrList.paintComponent(data, cyvoTecAxisX, cyvoTecAxisY);
		cyvoTecSelection.paintSelection(data);
		doAll = false;
		Graphics labels = g.create();
		labels.setFont(getFont().deriveFont(java.awt.Font.PLAIN));
		doocsAdrList.paintLabels(labels, dataAreaX0, 2, dataAreaX1 - dataAreaX0, dataAreaY0);
		// Tips are drawn outside the data clip. Their positions are the pixels stored at the
		// click, so they stay put after a zoom or resize.
		for (DOOCSChannel c : doocsAdrList.channels())
			for (int i = 0; i < c.tipPositions.size(); i++) {
				Point p = c.tipPositions.get(i);
				labels.setColor(c.lineColor);
				// A 6-pixel dot centred on the point, with the text to its right and above, which
				// is roughly the box that isOnDataTip tests.
				labels.fillOval(p.x - 3, p.y - 3, 6, 6);
				labels.setColor(Color.BLACK);
				labels.drawString(c.tipTexts.get(i), p.x + 5, p.y - 3);
			}
		if (showLegend) {
			// The legend is rebuilt on each paint; every list adds only its non-reference
			// channels.
			List<DOOCSChannel> legend = new ArrayList<DOOCSChannel>();
			for (DOOCSChannelList cl : doocsAdrList.list)
				cl.setLegend(legend);
			cyvoTecLegend.setLegend(legend);
			// Placed at the top right of the data area, treating the legend as at least 20 pixels
			// wide.
			cyvoTecLegend.setLocation(dataAreaX1 - Math.max(cyvoTecLegend.getWidth(), 20) - 2, dataAreaY0 + 4);
			cyvoTecLegend.paintComponent(g.create());
		}
	}

	/**
	 * @return the nearest point to the pixel, or a finder without channel
	 */
	private DOOCSFindDataPoint nearest(int x, int y) {
		DOOCSFindDataPoint dp = new DOOCSFindDataPoint(x, y);
		doocsAdrList.findClosestDataPoint(dp, cyvoTecAxisX, cyvoTecAxisY);
		return dp;
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		// Outside the data area no tool tip is shown.
		if (e.getX() < dataAreaX0 || e.getX() > dataAreaX1 || e.getY() < dataAreaY0 || e.getY() > dataAreaY1)
			return null;
		return nearest(e.getX(), e.getY()).getToolTipText();
	}

	private class Mouse extends MouseInputAdapter {
		private Point start;
		private CyvoTecAxis axis;
		private double min, max;

		@Override
		public void mousePressed(MouseEvent e) {
			start = e.getPoint();
			// A press below the data area picks the X axis and one left of it the Y axis; in the
			// bottom-left corner X wins. Anywhere else the drag selects.
			axis = e.getY() > dataAreaY1 ? cyvoTecAxisX : e.getX() < dataAreaX0 ? cyvoTecAxisY : null;
			if (axis != null) {
				// The range at the press is kept, so each drag event recomputes from it instead of
				// accumulating changes.
				min = axis.actMin;
				max = axis.actMax;
			}
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			// Drags count only between a press and its release.
			if (start == null)
				return;
			isDragging = true;
			if (axis == null) {
				// Corners are stored in data coordinates, so the selection follows later zooms.
				Point2D a = toData(start.x, start.y), b = toData(e.getX(), e.getY());
				cyvoTecSelection.set(a.getX(), a.getY(), b.getX(), b.getY());
				cyvoTecSelection.setVisible(true);
				recalcFlag = true;
			} else {
				boolean isX = axis == cyvoTecAxisX;
				// f is the drag as a fraction of the axis, positive rightwards or upwards: 34
				// pixels on a 340-pixel X axis gives 0.1.
				double f = isX ? (double) (e.getX() - start.x) / axis.pixelLength
						: (double) (start.y - e.getY()) / axis.pixelLength;
				axis.actMin = min;
				axis.actMax = max;
				// For f = 0.1 the right button passes (0.05, 0.95), a symmetric pair that narrows
				// the interval by f; the left button passes (-0.1, 0.9), keeping the width at 1.
				if (SwingUtilities.isRightMouseButton(e))
					axis.rescaleDrag(f / 2, 1 - f / 2);
				else
					axis.rescaleDrag(-f, 1 - f);
				// Autoscaling is turned off so the run loop does not undo the drag.
				axis.autoScale = false;
				axis.setScale(axis.actMin, axis.actMax);
				boundsNeedsUpdate = true;
				doAll = true;
			}
			repaint();
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			// Releasing lets the run loop read again and forces a relayout.
			isDragging = false;
			start = null;
			boundsNeedsUpdate = true;
			repaint();
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			if (!doocsRunMode)
				return;
			// A click on an existing tip removes only that tip and pins nothing.
			for (DOOCSChannel c : doocsAdrList.channels()) {
				int i = c.isOnDataTip(e.getX(), e.getY());
				if (i >= 0) {
					c.tipPositions.remove(i);
					c.tipTexts.remove(i);
					repaint();
					return;
				}
			}
			DOOCSFindDataPoint dp = nearest(e.getX(), e.getY());
			// A finder without a channel means no point was found, so nothing is pinned.
			if (dp.channel != null) {
				dp.channel.tipPositions.add(new Point(dp.px, dp.py));
				dp.channel.tipTexts.add(dp.getToolTipText());
				repaint();
			}
		}
	}

	// ////////////////////////////////////////////////////////// DOOCSComponent

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public void setDnDText(String text) {
	}

	@Override
	public String getDnDText() {
		return null;
	}

	/**
	 * merges the base address into the addresses of the plot
	 */
	@Override
	public void setFullDoocsAddress(String address) {
		// The address is stored even when null, but only a non-null one is merged.
		fullDoocsAddress = address;
		if (address == null)
			return;
		doocsAdrList.mergeBaseAdr(address);
		if (doocsRefChannels != null)
			doocsRefChannels.mergeBaseAdr(address);
	}

	@Override
	public String getFullDoocsAddress() {
		return fullDoocsAddress;
	}

	@Override
	public void setDoocsToolTipText(String ttt) {
		doocsToolTipText = ttt;
	}

	@Override
	public String getDoocsToolTipText() {
		return doocsToolTipText;
	}

	@Override
	public void setDoocsScale(boolean scale) {
		doocsScale = scale;
	}

	@Override
	public boolean getDoocsScale() {
		return doocsScale;
	}

	@Override
	public void setDoocsLayer(String layer) {
		doocsLayer = layer;
	}

	@Override
	public String getDoocsLayer() {
		return doocsLayer;
	}

	/**
	 * run mode builds the channels (which start their monitors) and the update thread
	 */
	@Override
	public void setRunMode(boolean bRun) {
		// Repeating the current mode does nothing, so the same mode never starts a second thread.
		if (bRun == doocsRunMode)
			return;
		doocsRunMode = bRun;
		if (bRun) {
			// each channel's container starts its monitors as init builds it in run mode
			init();
			stop = false;
			th = new Thread(this);
			th.start();
		} else {
			stop = true;
			// Cancelling the channels stops their monitors; the thread ends after its current
			// sleep.
			doocsAdrList.cancel();
			if (doocsRefChannels != null)
				doocsRefChannels.cancel();
		}
	}

	@Override
	public boolean isRunMode() {
		return doocsRunMode;
	}

	@Override
	public void setInitialBounds(Rectangle bounds) {
		m_initialBounds = bounds;
	}

	@Override
	public Rectangle getInitialBounds() {
		return m_initialBounds;
	}

	/**
	 * this plot's own parameters; a plot of this class itself adds those of its address list and
	 * axes, which the plots that extend it add themselves
	 */
	@Override
	public DOOCSParameter[] getDOOCSParameterList() {
		List<DOOCSParameter> l = new ArrayList<DOOCSParameter>(Arrays.asList(
				new DOOCSParameter("name", DOOCSParameter.ParameterTypes.STRING, DOOCSParameter.Levels.NORMAL),
				new DOOCSParameter("updateTime", DOOCSParameter.ParameterTypes.DOUBLE, DOOCSParameter.Levels.NORMAL),
				new DOOCSParameter("showLegend", DOOCSParameter.ParameterTypes.BOOLEAN, DOOCSParameter.Levels.NORMAL),
				new DOOCSParameter("sysMask", DOOCSParameter.ParameterTypes.INTEGER, DOOCSParameter.Levels.NORMAL),
				new DOOCSParameter("toolTipText", DOOCSParameter.ParameterTypes.STRING, DOOCSParameter.Levels.NORMAL),
				new DOOCSParameter("layer", DOOCSParameter.ParameterTypes.LAYER, DOOCSParameter.Levels.NORMAL),
				new DOOCSParameter("scale", DOOCSParameter.ParameterTypes.BOOLEAN, DOOCSParameter.Levels.SCALE),
				new DOOCSParameter("bounds", DOOCSParameter.ParameterTypes.BOUNDS, DOOCSParameter.Levels.SCALE)));
		if (doocsRefChannels != null)
			l.add(new DOOCSParameter("refAdr", DOOCSParameter.ParameterTypes.DOOCSADDRESS, DOOCSParameter.Levels.NORMAL));
		// The exact-class test keeps subclasses from listing the address-list and axis parameters
		// twice.
		if (getClass() == CyvoTecPlot.class) {
			l.addAll(Arrays.asList(doocsAdrList.getDOOCSParameterList()));
			l.addAll(Arrays.asList(cyvoTecAxisX.getDOOCSParameterList()));
			l.addAll(Arrays.asList(cyvoTecAxisY.getDOOCSParameterList()));
		}
		return l.toArray(new DOOCSParameter[0]);
	}

	@Override
	public String[] getDOOCSPropertyAllowedValues(String parameter) {
		return null;
	}

	@Override
	public StringBuffer getDOOCSXmlStructure() {
		String tag = getClass().getSimpleName();
		// Name, bounds and the plot type are written as attributes, so the loop skips name and
		// bounds.
		StringBuffer xml = new StringBuffer("<" + tag + " name=\"" + DOOCSParameter.correct(getName()) + "\" bounds=\""
				+ DOOCSParameter.getDoocsBounds(getBounds()) + "\" type=\"" + plotType + "\">\n");
		for (DOOCSParameter p : getDOOCSParameterList()) {
			if (p.parameter.equals("name") || p.parameter.equals("bounds"))
				continue;
			Object value = getDOOCSParameter(p.parameter);
			// A null value is written as an empty element.
			xml.append("<" + p.parameter + ">" + (value == null ? "" : DOOCSParameter.correct(value.toString())) + "</"
					+ p.parameter + ">\n");
		}
		return xml.append("</" + tag + ">\n");
	}

	@Override
	public void setDOOCSParameter(String parameter, String value) {
		// Names compare ignoring case; an unknown name matches no branch here.
		if (parameter.equalsIgnoreCase("name"))
			setName(value);
		else if (parameter.equalsIgnoreCase("updateTime"))
			doocsUpdateTime = Double.parseDouble(value);
		else if (parameter.equalsIgnoreCase("showLegend"))
			setShowLegend(Boolean.parseBoolean(value));
		else if (parameter.equalsIgnoreCase("sysMask"))
			sysMask = xmlparser.IntegerParser.parseInt(value);
		else if (parameter.equalsIgnoreCase("toolTipText"))
			setDoocsToolTipText(value);
		else if (parameter.equalsIgnoreCase("layer"))
			setDoocsLayer(value);
		else if (parameter.equalsIgnoreCase("scale"))
			setDoocsScale(Boolean.parseBoolean(value));
		else if (parameter.equalsIgnoreCase("bounds"))
			setBounds(DOOCSParameter.convertToBounds(value));
		else if (parameter.equalsIgnoreCase("size"))
			setSize(DOOCSParameter.convertToSize(value));
		else if (parameter.equalsIgnoreCase("runMode"))
			setRunMode(Boolean.parseBoolean(value));
		else if (parameter.equalsIgnoreCase("refAdr") && doocsRefChannels != null) {
			// The old reference channels are cancelled and replaced by a list for the new address,
			// with its first channel marked as a reference channel and the base address merged in.
			refAddress = value;
			doocsRefChannels.cancel();
			doocsRefChannels = new DOOCSChannelList(this, value, true);
			doocsRefChannels.channels.get(0).isRefChannel = true;
			if (fullDoocsAddress != null)
				doocsRefChannels.mergeBaseAdr(fullDoocsAddress);
		}
		// Every parameter is also offered to the address list and the axes; the address list
		// ignores anything but "adr".
		if (getClass() == CyvoTecPlot.class) {
			doocsAdrList.setDOOCSParameter(parameter, value);
			cyvoTecAxisX.setDOOCSParameter(parameter, value);
			cyvoTecAxisY.setDOOCSParameter(parameter, value);
		}
		// Any parameter, known or not, forces a relayout and a repaint.
		boundsNeedsUpdate = true;
		repaint();
	}

	@Override
	public Object getDOOCSParameter(String parameter) {
		if (parameter.equalsIgnoreCase("name"))
			return getName();
		else if (parameter.equalsIgnoreCase("updateTime"))
			return doocsUpdateTime;
		else if (parameter.equalsIgnoreCase("showLegend"))
			return showLegend;
		else if (parameter.equalsIgnoreCase("sysMask"))
			return sysMask;
		else if (parameter.equalsIgnoreCase("toolTipText"))
			return doocsToolTipText;
		else if (parameter.equalsIgnoreCase("layer"))
			return doocsLayer;
		else if (parameter.equalsIgnoreCase("scale"))
			return doocsScale;
		else if (parameter.equalsIgnoreCase("bounds"))
			return DOOCSParameter.getDoocsBounds(getBounds());
		else if (parameter.equalsIgnoreCase("size"))
			return DOOCSParameter.getDoocsSize(getSize());
		else if (parameter.equalsIgnoreCase("runMode"))
			return doocsRunMode;
		else if (parameter.equalsIgnoreCase("refAdr") && doocsRefChannels != null)
			return refAddress;
		// Subclasses get null for names not handled above.
		if (getClass() != CyvoTecPlot.class)
			return null;
		// Lookup order is address list, X axis, Y axis; the first non-null value wins, so a name
		// both axes know returns the X value.
		Object ret = doocsAdrList.getDOOCSParameter(parameter);
		if (ret == null)
			ret = cyvoTecAxisX.getDOOCSParameter(parameter);
		return ret != null ? ret : cyvoTecAxisY.getDOOCSParameter(parameter);
	}

	@Override
	public void addDOOCSMouseListener(MouseInputListener ml) {
		// Editor listeners are added alongside the plot's own Mouse handler, which stays active.
		addMouseListener(ml);
		addMouseMotionListener(ml);
	}

	@Override
	public Vector<SetProperty> flipHorizontal(Vector<SetProperty> change) {
		// The change list is returned as given; the plot adds no property changes when flipped or
		// rotated.
		return change;
	}

	@Override
	public Vector<SetProperty> flipVertical(Vector<SetProperty> change) {
		return change;
	}

	@Override
	public Vector<SetProperty> rotateLeft(Vector<SetProperty> change) {
		return change;
	}

	@Override
	public Vector<SetProperty> rotateRight(Vector<SetProperty> change) {
		return change;
	}
}
