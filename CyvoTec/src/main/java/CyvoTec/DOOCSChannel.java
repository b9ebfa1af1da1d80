package CyvoTec;

import CyvoTec.utils.PlotDataTable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

/**
 * One plotted signal: an address, its colour and line style, and the data container that the plot
 * type asks for. It also keeps the data tips pinned on it.
 */
public class DOOCSChannel {
	public enum LineStyle {
		None, Line, LineFilled, Bar, BarFilled, VarBar
	}

	private static final Color[] COLORS = { Color.BLUE, Color.RED, new Color(0, 150, 0), Color.MAGENTA,
			Color.ORANGE, Color.CYAN.darker(), Color.GRAY, Color.BLACK };

	public CyvoTecPlot plot;
	public String doocsAdr;
	public String chanErrorMsg;
	public Color lineColor;
	public Stroke strokeSize = new BasicStroke(1f);
	public LineStyle lineStyle = LineStyle.Line;
	public boolean isRefChannel = false;
	public boolean doocsReadEGU = true;
	public DOOCSDataContainer dataContainer;
	/** pinned data tips: pixel position and text */
	final List<Point> tipPositions = new ArrayList<Point>();
	final List<String> tipTexts = new ArrayList<String>();

	public DOOCSChannel(CyvoTecPlot plot, String adr) {
		this.plot = plot;
		doocsAdr = adr;
		lineColor = COLORS[plot.colorIndex++ % COLORS.length];
	}

	/**
	 * a copy of src on plot p; on a reference plot its container works on the data of src
	 */
	static DOOCSChannel clone(CyvoTecPlot plotSrc, CyvoTecPlot p, DOOCSChannel src, CyvoTecPlot.PlotType t) {
		DOOCSChannel c = new DOOCSChannel(p, src.doocsAdr);
		c.lineColor = src.lineColor;
		c.strokeSize = src.strokeSize;
		c.lineStyle = t == CyvoTecPlot.PlotType.PLOTHISTOGRAMREF ? LineStyle.BarFilled : src.lineStyle;
		if (t == CyvoTecPlot.PlotType.PLOTHISTOGRAMREF)
			c.dataContainer = new DOOCSDataContainerRefHISTOGRAM(c, src.dataContainer);
		else if (t == CyvoTecPlot.PlotType.PLOTDFTREF)
			c.dataContainer = new DOOCSDataContainerRefDFT(c, src.dataContainer);
		else
			c.init();
		return c;
	}

	/**
	 * (re)creates the container of the address for the plot type, and starts it in run mode
	 */
	void init() {
		if (dataContainer != null)
			dataContainer.cancel();
		switch (plot.plotType) {
		case PLOTHIST:
			dataContainer = new DOOCSDataContainerHist(this);
			break;
		case PLOTHISTXY:
			dataContainer = new DOOCSDataContainerHistXY(this);
			break;
		case PLOTSPECTXY:
			dataContainer = new DOOCSDataContainerSpectXY(this);
			break;
		default:
			dataContainer = new DOOCSDataContainerSpect(this);
		}
		if (plot.doocsRunMode)
			dataContainer.startMonitoring();
	}

	public void findClosestDataPoint(DOOCSFindDataPoint dp, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
		if (dataContainer != null)
			dataContainer.findClosestDataPoint(dp, xaxis, yaxis);
	}

	/**
	 * @return the index of the data tip whose label contains (x,y), or -1
	 */
	public int isOnDataTip(int x, int y) {
		for (int i = 0; i < tipPositions.size(); i++) {
			Point p = tipPositions.get(i);
			if (x >= p.x - 3 && x <= p.x + 8 * tipTexts.get(i).length() && y >= p.y - 15 && y <= p.y + 3)
				return i;
		}
		return -1;
	}

	public String getDataTipText(int idx) {
		return idx < tipTexts.size() ? tipTexts.get(idx) : null;
	}

	public Point getDataTipPosition(int idx) {
		return idx < tipPositions.size() ? tipPositions.get(idx) : null;
	}

	public void setLegend(List<DOOCSChannel> listChan) {
		if (!isRefChannel)
			listChan.add(this);
	}

	/**
	 * sets the line colour ("lineColor", a Color) or the line style ("lineStyle", a LineStyle)
	 */
	public void setDataParameter(int index, String parameter, Object obj) {
		if (parameter.equals("lineColor"))
			lineColor = (Color) obj;
		else if (parameter.equals("lineStyle"))
			lineStyle = (LineStyle) obj;
	}

	/**
	 * adds the points of this channel to the table
	 */
	public void setDataTable(PlotDataTable table) {
		if (dataContainer == null)
			return;
		for (int i = 0; i < dataContainer.getDataLength(); i++)
			((DefaultTableModel) table.getModel())
					.addRow(new Object[] { doocsAdr, dataContainer.getXData(i), dataContainer.getYData(i) });
	}

	public void autoScaleX(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
		if (dataContainer != null)
			dataContainer.autoScaleX(xaxis, yaxis);
	}

	public void autoScaleY(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
		if (dataContainer != null && !isRefChannel)
			dataContainer.autoScaleY(xaxis, yaxis);
	}

	public void cancel() {
		if (dataContainer != null)
			dataContainer.cancel();
	}

	public void startMonitoring() {
		if (dataContainer != null)
			dataContainer.startMonitoring();
	}

	public boolean update() {
		return dataContainer != null && chanErrorMsg == null && dataContainer.update();
	}

	/**
	 * the plot's math functions work on the containers themselves (their mathResult)
	 */
	public void createMathFct(CyvoTecMath fct, CyvoTecSelection sel) {
	}

	public void paintMathFct(Graphics g, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
	}

	public void paintComponent(Graphics g, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
		if (dataContainer != null && chanErrorMsg == null)
			dataContainer.paintComponent(g, xaxis, yaxis);
	}

	/**
	 * writes the description, the math result and the error of the channel at the top of the data
	 * area
	 */
	public void paintLegend(Graphics g, int x0, int y0, int width, int height) {
		String text = chanErrorMsg;
		if (text == null && dataContainer != null)
			text = dataContainer.errorMsg != null && !dataContainer.errorMsg.isEmpty() ? dataContainer.errorMsg
					: dataContainer.descriptionMsg + "  " + dataContainer.mathResult;
		g.setColor(getLegendError() ? Color.RED : Color.BLACK);
		g.drawString(text == null ? "" : text.trim(), x0 + 4, y0 + g.getFontMetrics().getAscent() + 2);
	}

	/**
	 * writes the engineering unit of the channel above the Y axis
	 *
	 * @return the height it took
	 */
	public int paintEGU(Graphics g, int x0, int y0, int width, int height) {
		if (dataContainer == null || dataContainer.eguText == null || dataContainer.eguText.isEmpty())
			return 0;
		g.setColor(plot.cyvoTecAxisY.getForeground());
		g.drawString("[" + dataContainer.eguText + "]", x0, y0 + g.getFontMetrics().getAscent());
		return g.getFontMetrics().getHeight();
	}

	public String getLegendString() {
		return doocsAdr;
	}

	public boolean getLegendError() {
		return chanErrorMsg != null
				|| (dataContainer != null && dataContainer.errorMsg != null && !dataContainer.errorMsg.isEmpty());
	}

	/**
	 * @return the colour of a point with this status: the line colour for 0, else red
	 */
	public Color getErrorColor(byte status) {
		return status == 0 ? lineColor : Color.RED;
	}

	public String toString() {
		return doocsAdr;
	}
}
