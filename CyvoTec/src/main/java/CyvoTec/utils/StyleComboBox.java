/*
 * Offers the six line styles of a channel or histogram as a non-editable list of icons and reports
 * the chosen one as a DOOCSChannel.LineStyle. The constructor adds each icon and stores the
 * matching style at the same index, so getStyle can turn the selected index back into a style.
 */
package CyvoTec.utils;

import CyvoTec.DOOCSChannel;
import CyvoTec.CyvoTecAxis;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;

/**
 * Combobox for select mode for channel or histogram
 */

public class StyleComboBox extends JComboBox {
    int selectedItem = -1;
    /**
     * Index i holds the style shown by item i; the constructor keeps the two in step.
     */
    private DOOCSChannel.LineStyle[] styles = new DOOCSChannel.LineStyle[6];

    /**
     * Icons are looked up relative to the CyvoTecAxis class, so the paths resolve in that class's
     * package.
     */
    public StyleComboBox() {

        Class cl = CyvoTecAxis.class;
        ImageIcon styleNoLineIcon = new ImageIcon(cl.getResource("icons/StyleNoLine_icon.gif"));
        addItem(styleNoLineIcon);
        styles[0] = DOOCSChannel.LineStyle.None;
        ImageIcon styleLineIcon = new ImageIcon(cl.getResource("icons/StyleLine_icon.gif"));
        addItem(styleLineIcon);
        styles[1] = DOOCSChannel.LineStyle.Line;
        ImageIcon styleLineFilledIcon = new ImageIcon(cl.getResource("icons/StyleLineFilled_icon.gif"));
        addItem(styleLineFilledIcon);
        styles[2] = DOOCSChannel.LineStyle.LineFilled;
        ImageIcon styleBarIcon = new ImageIcon(cl.getResource("icons/StyleBar_icon.gif"));
        addItem(styleBarIcon);
        styles[3] = DOOCSChannel.LineStyle.Bar;
        ImageIcon styleBarFilledIcon = new ImageIcon(cl.getResource("icons/StyleBarFilled_icon.gif"));
        addItem(styleBarFilledIcon);
        styles[4] = DOOCSChannel.LineStyle.BarFilled;
        ImageIcon styleVarBarIcon = new ImageIcon(cl.getResource("icons/StyleVarBar_icon.gif"));
        addItem(styleVarBarIcon);
        styles[5] = DOOCSChannel.LineStyle.VarBar;
        setEditable(false);
    }

    /**
     * Returns None when nothing is selected (index -1).
     */
    public DOOCSChannel.LineStyle getStyle() {
        int i = getSelectedIndex();
        if (i >= 0)
            return styles[getSelectedIndex()];
        else
            return styles[0];
    }
}
