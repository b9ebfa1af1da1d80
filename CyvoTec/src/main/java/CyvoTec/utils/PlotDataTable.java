package CyvoTec.utils;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * A table of the data points of a plot's channels: channel, X and Y.
 */
public class PlotDataTable extends JTable {
	public PlotDataTable() {
		super(new DefaultTableModel(new Object[] { "Channel", "X", "Y" }, 0));
	}
}
