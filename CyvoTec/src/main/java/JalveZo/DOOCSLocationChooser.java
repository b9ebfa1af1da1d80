/*
 * A combo box for choosing a location, which rewrites the address of the DOOCSLayeredPane that
 * holds it. In edit mode it is disabled and its arrow button's own mouse listener is detached, so
 * it sits as a passive element. setRunMode(true) fills the list with the names an EqCall names
 * query returns for the address's first two segments, optionally narrowed by a prefix filter. A
 * user's selection then calls actionPerformed, which puts the chosen name into the parent's
 * address as its third segment and calls DOOCSParser.inherit. setFullDoocsAddress must come before
 * setRunMode(true), or the list is not filled. Settings pass through the string-keyed
 * getDOOCSParameter and setDOOCSParameter, which getDOOCSXmlStructure also uses to write XML.
 */
package JalveZo;

import editor.undo.SetProperty;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.metal.MetalComboBoxButton;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqData;

import xmlparser.DOOCSParser;

/**
 * The selected item only reaches the parent while doocsRunMode is true and startup is false, so
 * repopulating the list never rewrites the parent address.
 */
public class DOOCSLocationChooser extends JComboBox implements DOOCSComponent, ActionListener {

    /**
     * A location prefix; null lists every name, and a trailing "*" is ignored when matching.
     */
    private String doocsLocationFilter = null;
    private String doocsToolTipText = null;
    private boolean doocsScale = true;
    private String doocsLayer = "NONE";
    private boolean doocsRunMode = false;
    private Rectangle m_initialBounds;
    /**
     * Parsed only in setRunMode(true); it needs at least two slashes, because substring(0, slash2)
     * fails when the second slash is missing.
     */
    private String fullDoocsAddress = null;
    /**
     * Set true only while setRunMode adds items and sets the selection.
     */
    private boolean startup = false;
    /**
     * The first mouse listener of the arrow button, kept so that setRunMode can attach and detach
     * the same instance.
     */
    private MouseListener buttonMouseListener;

    public DOOCSLocationChooser() {
        super();
        setPreferredSize(new Dimension(100, 20));
        // Starts disabled because run mode starts off.
        setEnabled(doocsRunMode);
        addActionListener(this);
        // the arrow button's own listener is detached until run mode is switched on
        buttonMouseListener = ((MetalComboBoxButton) getComponent(0)).getMouseListeners()[0];
        ((MetalComboBoxButton) getComponent(0)).removeMouseListener(buttonMouseListener);
    }

    /**
     * Drag-and-drop text is ignored, and getDnDText always returns null.
     */
    public void setDnDText(String str) {
    }

    public String getDnDText() {
        return null;
    }

    @Override
    public String toString() {
        // Lists of components show the component name, which is null until setName is called.
        return getName();
    }

    public void setDoocsLocationFilter(String filter) {
        doocsLocationFilter = filter;
    }

    public String getDoocsLocationFilter() {
        return doocsLocationFilter;
    }

    public void setFullDoocsAddress(String address) {
        fullDoocsAddress = address;
    }

    public String getFullDoocsAddress() {
        return fullDoocsAddress;
    }

    public void setDoocsToolTipText(String ttt) {
        doocsToolTipText = ttt;
    }

    public String getDoocsToolTipText() {
        return doocsToolTipText;
    }

    public void setDoocsLayer(String layer) {
        doocsLayer = layer;
    }

    public String getDoocsLayer() {
        return doocsLayer;
    }

    public void setDoocsScale(boolean scale) {
        doocsScale = scale;
    }

    public boolean getDoocsScale() {
        return doocsScale;
    }

    /**
     * Enabling also reattaches the arrow button's listener; a non-null address then causes the
     * item list to be rebuilt from scratch on every switch to run mode.
     */
    public void setRunMode(boolean bRun) {
        doocsRunMode = bRun;
        setEnabled(bRun);
        if (bRun) {
            ((MetalComboBoxButton) getComponent(0)).addMouseListener(buttonMouseListener);
            if (fullDoocsAddress != null) {
                // Filling and selecting items below fires action events; while this flag is set,
                // actionPerformed ignores them, so the parent address is not rewritten during
                // repopulation.
                startup = true;
                removeAllItems();
                int slash1 = fullDoocsAddress.indexOf("/");
                int slash2 = fullDoocsAddress.indexOf("/", slash1 + 1);
                int slash3 = fullDoocsAddress.indexOf("/", slash2 + 1);
                String path = fullDoocsAddress.substring(0, slash2) + "/*/";
                String location = null;
                // With no third slash, indexOf returns -1, the location stays null and nothing is
                // preselected.
                if (slash3 > 0) {
                    location = fullDoocsAddress.substring(slash2 + 1, slash3);
                }
                // A trailing "*" is removed from a copy, so the stored filter and the saved XML keep
                // it.
                String filter = doocsLocationFilter;
                if (filter != null && filter.endsWith("*")) {
                    filter = filter.substring(0, filter.length() - 1);
                }
		EqCall ec=new EqCall();
		// The names query lists every entry under path; each string argument of the returned
		// EqData is one name.
		EqData data=ec.names(new EqAdr(path));
		for(int i=0; i<data.length(); i++){
		    String item=data.get_string_arg(i).trim();
                    // Names containing "._SVR" are never offered; with no filter every other name
                    // is listed, otherwise only those starting with the filter.
                    if (!item.contains("._SVR")) {
                        if (filter == null) {
                            addItem(item);
                        }
                        // For example, the filter "BPM*" becomes "BPM", which keeps "BPM1" but
                        // drops "XBPM"; a filter of just "*" becomes empty and keeps every name.
                        if (filter != null && item.startsWith(filter)) {
                            addItem(item);
                        }
                    }
                }
                // On a non-editable combo box, a location that is not among the listed items
                // leaves the selection unchanged.
                if (location != null) {
                    setSelectedItem(location);
                }
                startup = false;
            }
        } else {
            ((MetalComboBoxButton) getComponent(0)).removeMouseListener(buttonMouseListener);
        }
    }

    public boolean isRunMode() {
        return doocsRunMode;
    }

    public void setInitialBounds(Rectangle bounds) {
        m_initialBounds = bounds;
    }

    public Rectangle getInitialBounds() {
        return m_initialBounds;
    }

    /**
     * The order here sets the order of child elements in getDOOCSXmlStructure; "size" and
     * "runMode" are accepted by the setter but are not listed, so they are never saved.
     */
    public DOOCSParameter[] getDOOCSParameterList() {
        DOOCSParameter[] parameters = {new DOOCSParameter("name", DOOCSParameter.ParameterTypes.STRING, DOOCSParameter.Levels.NORMAL),
            new DOOCSParameter("locationFilter", DOOCSParameter.ParameterTypes.STRING, DOOCSParameter.Levels.NORMAL, "to display only locations starting with this String"),
            new DOOCSParameter("toolTipText", DOOCSParameter.ParameterTypes.STRING, DOOCSParameter.Levels.NORMAL),
            new DOOCSParameter("layer", DOOCSParameter.ParameterTypes.LAYER, DOOCSParameter.Levels.NORMAL),
            new DOOCSParameter("scale", DOOCSParameter.ParameterTypes.BOOLEAN, DOOCSParameter.Levels.SCALE),
            new DOOCSParameter("bounds", DOOCSParameter.ParameterTypes.BOUNDS, DOOCSParameter.Levels.SCALE)
        };
        return parameters;
    }

    public String[] getDOOCSPropertyAllowedValues(String parameter) {
        // No parameter has a fixed set of allowed values.
        return null;
    }

    public StringBuffer getDOOCSXmlStructure() {
        // For the name "loc" the output starts with <DOOCSLocationChooser name="loc" bounds="...">
        // and is followed by locationFilter, toolTipText, layer and scale elements.
        StringBuffer xmlStructure = new StringBuffer("<DOOCSLocationChooser ");
        xmlStructure.append("name=\"" + DOOCSParameter.correct(getName()) + "\" ");
        xmlStructure.append("bounds=\"" + DOOCSParameter.getDoocsBounds(getBounds()) + "\">");
        // Name and bounds are written as attributes; every other listed parameter becomes a child
        // element in list order, left empty when its value is null.
        DOOCSParameter[] param = getDOOCSParameterList();
        for (int i = 0; i < param.length; i++) {
            if (!param[i].parameter.equalsIgnoreCase("name") && !param[i].parameter.equalsIgnoreCase("bounds")) {
                xmlStructure.append("<" + param[i].parameter + ">");
                if (getDOOCSParameter(param[i].parameter) != null) {
                    // Values are passed through DOOCSParameter.correct before they are written;
                    // the scale value becomes "true" or "false".
                    xmlStructure.append(DOOCSParameter.correct(getDOOCSParameter(param[i].parameter).toString()));
                }
                xmlStructure.append("</" + param[i].parameter + ">");
            }
        }
        xmlStructure.append("</DOOCSLocationChooser>\n");
        return xmlStructure;
    }

    public void setDOOCSParameter(String parameter, String value) {
        // Names match in any letter case.
        if (parameter.equalsIgnoreCase("name")) {
            setName(value);
        } else if (parameter.equalsIgnoreCase("locationFilter")) {
            setDoocsLocationFilter(value);
        } else if (parameter.equalsIgnoreCase("toolTipText")) {
            setDoocsToolTipText(value);
        } else if (parameter.equalsIgnoreCase("layer")) {
            setDoocsLayer(value);
        } else if (parameter.equalsIgnoreCase("scale")) {
            // Boolean.parseBoolean gives true only for "true" in any case; every other value, null
            // included, gives false.
            setDoocsScale(Boolean.parseBoolean(value));
        } else if (parameter.equalsIgnoreCase("bounds")) {
            setBounds(DOOCSParameter.convertToBounds(value));
        } else if (parameter.equalsIgnoreCase("size")) {
            setSize(DOOCSParameter.convertToSize(value));
        } else if (parameter.equalsIgnoreCase("runMode")) {
            // Turning run mode on through this path also starts the names query when an address is
            // set.
            setRunMode(Boolean.parseBoolean(value));
        } else {
            // Unknown names are only logged, and repaint still runs.
            System.out.println("DOOCSLocationChooser.setDOOCSParameter: wrong parameter " + parameter);
        }
        repaint();
    }

    public Object getDOOCSParameter(String parameter) {
        if (parameter.equalsIgnoreCase("name")) {
            return getName();
        } else if (parameter.equalsIgnoreCase("locationFilter")) {
            return getDoocsLocationFilter();
        } else if (parameter.equalsIgnoreCase("toolTipText")) {
            return getDoocsToolTipText();
        } else if (parameter.equalsIgnoreCase("layer")) {
            return getDoocsLayer();
        } else if (parameter.equalsIgnoreCase("scale")) {
            // scale and runMode come back as boxed Booleans; bounds and size come back in the
            // string form used by setDOOCSParameter.
            return getDoocsScale();
        } else if (parameter.equalsIgnoreCase("bounds")) {
            return DOOCSParameter.getDoocsBounds(getBounds());
        } else if (parameter.equalsIgnoreCase("size")) {
            return DOOCSParameter.getDoocsSize(getSize());
        } else if (parameter.equalsIgnoreCase("runMode")) {
            return isRunMode();
        } else if (parameter.equalsIgnoreCase("adr")) {
            // "adr" is answered with null and, unlike unknown names, is not logged.
            return null;
        } else {
            System.out.println("DOOCSLocationChooser.getDOOCSParameter: wrong parameter " + parameter);
            return null;
        }
    }

    public void addDOOCSMouseListener(MouseInputListener ml) {
        // The same listener receives both click and motion events.
        addMouseListener(ml);
        addMouseMotionListener(ml);
        // Listeners are also put on the arrow button so that mouse events over it reach them.
        getComponent(0).addMouseListener(ml);
        getComponent(0).addMouseMotionListener(ml);
    }

    public void actionPerformed(ActionEvent e) {
        if (doocsRunMode) {
            if (!startup) {
                // replace the location part of the parent's address with the selected one
                String parentAddress = ((DOOCSLayeredPane) getParent()).getFullDoocsAddress();
                int slash1 = parentAddress.indexOf("/");
                int slash2 = parentAddress.indexOf("/", slash1 + 1);
                int slash3 = parentAddress.indexOf("/", slash2 + 1);
                // The third path segment is replaced by the selection, e.g. "A/B/C/D" with "X"
                // selected gives "A/B/X/D"; the parent must be a DOOCSLayeredPane.
                String newAddress = parentAddress.substring(0, slash2 + 1)
                        + getSelectedItem()
                        + parentAddress.substring(slash3);
                ((DOOCSLayeredPane) getParent()).setFullDoocsAddress(newAddress);
                // Pushes the parent's new address down to its children.
                DOOCSParser.inherit((DOOCSComponent) getParent());
                // The tooltips are refreshed only when the parent shows them, so that they reflect
                // the new address.
                if (((DOOCSLayeredPane) getParent()).showToolTip) {
                    ((DOOCSLayeredPane) getParent()).switchToolTipText((DOOCSLayeredPane) getParent(), true);
                }
            }
        }
    }

    /**
     * Flipping and rotating leave this component unchanged, so the change list is returned as
     * given.
     */
    public Vector<SetProperty> flipHorizontal(Vector<SetProperty> change) {
        return change;
    }

    public Vector<SetProperty> flipVertical(Vector<SetProperty> change) {
        return change;
    }

    public Vector<SetProperty> rotateLeft(Vector<SetProperty> change) {
        return change;
    }

    public Vector<SetProperty> rotateRight(Vector<SetProperty> change) {
        return change;
    }
}
