package CyvoTec;

import JalveZo.DOOCSParameter;

import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

/**
 * All address lists of a plot (parameter "adr": addresses separated by ","), and the transformer
 * from data coordinates (log10 on a log axis) to the pixels of the plot.
 */
public class DOOCSAdrList {
	public List<DOOCSChannelList> list = new ArrayList<DOOCSChannelList>();
	public AffineTransform transformer = new AffineTransform();
	private final CyvoTecPlot plot;
	private String addresses = "";

	public DOOCSAdrList(CyvoTecPlot p) {
		plot = p;
	}

	/**
	 * the address lists of srcPlot, with their channels cloned onto p for a plot of type t
	 */
	static DOOCSAdrList clone(CyvoTecPlot p, CyvoTecPlot srcPlot, CyvoTecPlot.PlotType t) {
		DOOCSAdrList l = new DOOCSAdrList(p);
		l.addresses = srcPlot.doocsAdrList.addresses;
		for (DOOCSChannelList cl : srcPlot.doocsAdrList.list)
			l.list.add(DOOCSChannelList.clone(srcPlot, p, cl, t));
		return l;
	}

	void init() {
		for (DOOCSChannelList cl : list)
			cl.init(null);
	}

	void mergeBaseAdr(String base) {
		for (DOOCSChannelList cl : list)
			cl.mergeBaseAdr(base);
	}

	boolean update() {
		boolean flag = false;
		for (DOOCSChannelList cl : list)
			flag |= cl.update();
		return flag;
	}

	void cancel() {
		for (DOOCSChannelList cl : list)
			cl.cancel();
	}

	void autoScaleX(CyvoTecAxis x, CyvoTecAxis y) {
		for (DOOCSChannelList cl : list)
			cl.autoScaleX(x, y);
	}

	void autoScaleY(CyvoTecAxis x, CyvoTecAxis y) {
		for (DOOCSChannelList cl : list)
			cl.autoScaleY(x, y);
	}

	void findClosestDataPoint(DOOCSFindDataPoint dp, CyvoTecAxis x, CyvoTecAxis y) {
		for (DOOCSChannelList cl : list)
			cl.findClosestDataPoint(dp, x, y);
	}

	/**
	 * @return every channel of every list
	 */
	List<DOOCSChannel> channels() {
		List<DOOCSChannel> all = new ArrayList<DOOCSChannel>();
		for (DOOCSChannelList cl : list)
			all.addAll(cl.channels);
		return all;
	}

	/**
	 * draws the channels, and their descriptions and units above the data area, one line a list
	 */
	void paintComponent(Graphics g, CyvoTecAxis x, CyvoTecAxis y) {
		for (DOOCSChannelList cl : list)
			cl.paintComponent(g, x, y);
	}

	void paintLabels(Graphics g, int x0, int y0, int width, int height) {
		int line = g.getFontMetrics().getHeight();
		for (int i = 0; i < list.size(); i++) {
			list.get(i).paintLegendLabels(g, x0, y0 + i * line, width, height);
			list.get(i).paintEGULabels(g, 2, y0 + i * line, width, height);
		}
	}

	public DOOCSParameter[] getDOOCSParameterList() {
		return new DOOCSParameter[] {
				new DOOCSParameter("adr", DOOCSParameter.ParameterTypes.DOOCSADDRESS, DOOCSParameter.Levels.NORMAL) };
	}

	public Object getDOOCSParameter(String parameter) {
		return parameter.equalsIgnoreCase("adr") ? addresses : null;
	}

	/**
	 * "adr" makes one address list for each address given; the plot's base address is merged in
	 */
	public void setDOOCSParameter(String parameter, String value) {
		if (!parameter.equalsIgnoreCase("adr"))
			return;
		cancel();
		addresses = value;
		list.clear();
		for (String a : value.split(","))
			if (!a.trim().isEmpty())
				list.add(new DOOCSChannelList(plot, a.trim(), false));
		if (plot.getFullDoocsAddress() != null)
			mergeBaseAdr(plot.getFullDoocsAddress());
		if (plot.doocsRunMode)
			init();
	}
}
