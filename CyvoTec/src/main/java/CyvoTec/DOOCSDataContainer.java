package CyvoTec;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqData;

/**
 * The data of one channel, read from DOOCS, and its drawing in the channel's line style. The
 * subclasses read and draw the kinds of data (spectrum, history, reference plots); the defaults
 * here are those of a container without data.
 */
public class DOOCSDataContainer {
	public DOOCSChannel channel;
	public Color color = Color.BLACK;
	public Point2D pt = new Point2D.Double();
	public Point2D pt_s = new Point2D.Double();
	public EqData data = new EqData();
	public EqCall eq;
	public boolean firstRead = true;
	public String descriptionMsg = "";
	public String errorMsg = "";
	public String mathResult = "";
	public String eguText = "";
	public boolean hasData = false;
	public boolean hasNewData = false;

	public DOOCSDataContainer(DOOCSChannel ch) {
		channel = ch;
	}

	/**
	 * reads the engineering unit of the channel from its .EGU property
	 */
	public void readEGU(EqAdr egu) {
		if (eq == null)
			eq = new EqCall();
		EqData d = new EqData();
		d.set_type(16);
		eguText = eq.get(egu, new EqData(), d) == 0 ? d.get_string_arg().trim() : "";
	}

	/**
	 * sets the colour and stroke of the channel
	 *
	 * @return the colour (RGB) that drawDataPoint fills with
	 */
	public int prepareDraw(Graphics g, Color col, AffineTransform tr, CyvoTecAxis x, CyvoTecAxis y) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setColor(col);
		g2d.setStroke(channel.strokeSize);
		return col.getRGB();
	}

	/**
	 * draws one step from (x1,y1) to (x2,y2) in the line style of the channel; y0 is the pixel
	 * row of the baseline that fills and bars reach down to
	 */
	public void drawDataPoint(Graphics2D g, int x1, int y1, int x2, int y2, int y0, int colorFg, boolean unused) {
		Composite c = g.getComposite();
		switch (channel.lineStyle) {
		case None:
			break;
		case Line:
			g.drawLine(x1, y1, x2, y2);
			break;
		case LineFilled:
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
			g.fillPolygon(new int[] { x1, x2, x2, x1 }, new int[] { y1, y2, y0, y0 }, 4);
			g.setComposite(c);
			g.drawLine(x1, y1, x2, y2);
			break;
		case Bar:
			g.drawRect(Math.min(x1, x2), Math.min(y1, y0), Math.abs(x2 - x1), Math.abs(y0 - y1));
			break;
		case BarFilled:
			g.fillRect(Math.min(x1, x2), Math.min(y1, y0), Math.max(1, Math.abs(x2 - x1)), Math.abs(y0 - y1));
			break;
		case VarBar:
			g.drawLine(x1, y0, x1, y1);
			break;
		}
	}

	/**
	 * @return the address of point i
	 */
	public String getLocationAdr(int i) {
		return channel.doocsAdr;
	}

	/**
	 * @return the description of point i
	 */
	public String getStatusMsg(int i) {
		return descriptionMsg;
	}

	public boolean update() {
		return false;
	}

	void cancel() {
	}

	void startMonitoring() {
	}

	void paintComponent(Graphics g, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
	}

	public void autoScaleX(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
		for (int i = 0; i < getDataLength(); i++) {
			xaxis.actMin = Math.min(xaxis.actMin, getXData(i));
			xaxis.actMax = Math.max(xaxis.actMax, getXData(i));
		}
	}

	public void autoScaleY(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
		for (int i = 0; i < getDataLength(); i++) {
			double y = getYData(i);
			if (yaxis.isLog && y <= 0)
				continue;
			yaxis.actMin = Math.min(yaxis.actMin, y);
			yaxis.actMax = Math.max(yaxis.actMax, y);
		}
	}

	public float[] getSelectedData() {
		return null;
	}

	public int getDataLength() {
		return 0;
	}

	public double getDataInc() {
		return 1;
	}

	public double getDataOffset() {
		return 0;
	}

	public double getXData(int idx) {
		return 0;
	}

	public double getYData(int idx) {
		return 0;
	}

	/**
	 * @return the value at x, from the nearest point at or before it
	 */
	public double getYofX(double x) {
		double y = 0;
		for (int i = 0; i < getDataLength() && getXData(i) <= x; i++)
			y = getYData(i);
		return y;
	}

	public boolean hasValidData() {
		return hasData;
	}

	/**
	 * @param x
	 *            data x (log10 on a log axis)
	 * @param y
	 *            data y (log10 on a log axis)
	 */
	public String getToolTipText(double x, double y, String adr) {
		if (channel.plot.cyvoTecAxisX.isLog)
			x = Math.pow(10.0, x);
		if (channel.plot.cyvoTecAxisY.isLog)
			y = Math.pow(10.0, y);
		return String.format("X=%g, Y=%g : %s", x, y, adr);
	}

	/**
	 * offers every visible point to dp
	 */
	public void findClosestDataPoint(DOOCSFindDataPoint dp, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
		AffineTransform tr = channel.plot.doocsAdrList.transformer;
		for (int i = 0; i < getDataLength(); i++) {
			double x = getXData(i), y = getYData(i);
			if (x < xaxis.actMin || x > xaxis.actMax || y < yaxis.actMin || y > yaxis.actMax)
				continue;
			Point2D p = tr.transform(new Point2D.Double(CyvoTecPlot.scale(xaxis, x), CyvoTecPlot.scale(yaxis, y)), null);
			dp.find((int) p.getX(), (int) p.getY(), CyvoTecPlot.scale(xaxis, x), CyvoTecPlot.scale(yaxis, y),
					getLocationAdr(i), getStatusMsg(i), channel);
		}
	}

	/**
	 * prints the points within the X range of the plot
	 */
	public void print(String fileName) {
		System.out.println("Data of " + channel.doocsAdr + "; Description=" + descriptionMsg);
		for (int i = 0; i < getDataLength(); i++)
			if (getXData(i) >= channel.plot.cyvoTecAxisX.actMin && getXData(i) <= channel.plot.cyvoTecAxisX.actMax)
				System.out.println(getXData(i) + " " + getYData(i));
	}
}
