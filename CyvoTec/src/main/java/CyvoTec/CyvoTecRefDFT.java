package CyvoTec;

import javax.swing.JCheckBox;

/**
 * The DFT of another plot's channels: the magnitude spectrum of their data (or of the data in the
 * source plot's selection), optionally through a Hann window.
 */
public class CyvoTecRefDFT extends CyvoTecRefHistgram {
	public JCheckBox checkBoxHanningWindow = new JCheckBox("Hann");

	public CyvoTecRefDFT(CyvoTecPlot src) {
		super(src);
		plotType = PlotType.PLOTDFTREF;
		checkBoxHanningWindow.setOpaque(false);
		checkBoxHanningWindow.setBounds(defaultWidth - 70, 0, 66, 16);
		checkBoxHanningWindow.addActionListener(e -> {
			recalcFlag = true;
			destinationPlotUpdate = true;
		});
		add(checkBoxHanningWindow);
	}

	@Override
	public StringBuffer getDOOCSXmlStructure() {
		return new StringBuffer(super.getDOOCSXmlStructure().toString().replace("CyvoTecHISTOGRAM", "CyvoTecDFT"));
	}
}
