/*
 * Holds a panel's widgets and its parameters: the editor sets and reads them by name through
 * setDOOCSParameter and getDOOCSParameter, getDOOCSXmlStructure writes them out with the XML of
 * every DOOCSComponent child, and setRunMode and switchToolTipText walk down into the children.
 * The pane's own adr is kept apart from the full address pushed in through setFullDoocsAddress;
 * nothing here combines the two. Flip and rotate leave the pane as it is and hand the change list
 * back.
 */
package JalveZo;

import editor.undo.SetProperty;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.event.MouseInputListener;

import xmlparser.IntegerParser;

/**
 * A panel that holds widgets and carries a base address: its full address (its own adr merged
 * into that of the enclosing pane) is what its children's addresses are merged into
 * (DOOCSParser.inherit). In edit mode it shows a grid of dots every grid pixels (0: none).
 */
public class DOOCSLayeredPane extends JLayeredPane implements DOOCSComponent {
  /** the tool tips of the children show their tool tip text or their address */
  public boolean showToolTip = false;
  /**
   * The adr parameter as written in the panel file, before any merging; getFullDoocsAddress
   * returns the other field, not this one.
   */
  private String doocsAddress = null;
  private String fullDoocsAddress = null;
  private String doocsToolTipText = null;
  private boolean doocsScale = true;
  private String doocsLayer = "NONE";
  private boolean doocsRunMode = false;
  private Rectangle m_initialBounds;
  /**
   * Dot spacing in pixels for edit mode; paintComponent draws nothing unless it is above zero.
   */
  private int grid = 0;

  public DOOCSLayeredPane() {
    // Opaque so the background set through bgColor is filled in behind the widgets.
    setOpaque(true);
  }

  @Override
  public String toString() {
    // Views that render the pane by toString show its name, which is null until name is set.
    return getName();
  }

  @Override
  public void setDnDText(String text) {
  }

  @Override
  public String getDnDText() {
    return null;
  }

  @Override
  public void setFullDoocsAddress(String address) {
    fullDoocsAddress = address;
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
   * switches this pane and every widget in it
   */
  @Override
  public void setRunMode(boolean bRun) {
    doocsRunMode = bRun;
    // Only direct children are switched here; nested panes pass the call on to their own children
    // through this same method.
    for (Component c : getComponents())
      if (c instanceof DOOCSComponent)
        ((DOOCSComponent) c).setRunMode(bRun);
    repaint();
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
   * shows the grid as the grid parameter now gives it
   */
  public void setInitialGrid() {
    repaint();
  }

  /**
   * sets the tool tip of every widget in comp (and in the panes within) to its tool tip text, or
   * to its full address when it has none; with show false removes them
   */
  public void switchToolTipText(DOOCSComponent comp, boolean show) {
    // comp must be a Container and each DOOCSComponent child a JComponent, or the casts fail;
    // children that are not DOOCSComponents are skipped along with anything inside them.
    for (Component c : ((Container) comp).getComponents()) {
      if (!(c instanceof DOOCSComponent))
        continue;
      DOOCSComponent d = (DOOCSComponent) c;
      String text = d.getDoocsToolTipText();
      if (text == null || text.isEmpty())
        text = d.getFullDoocsAddress();
      ((JComponent) c).setToolTipText(show ? text : null);
      // Recursion goes only into nested panes, so widgets inside other kinds of container keep
      // their tool tips.
      if (c instanceof DOOCSLayeredPane)
        switchToolTipText(d, show);
    }
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    // The grid > 0 test also keeps the loops finite, since a step of 0 would never advance; with
    // grid 10 on a 100 by 50 pane, dots go at x 0 to 90 and y 0 to 40, 50 dots in all.
    if (!doocsRunMode && grid > 0) {
      g.setColor(Color.GRAY);
      for (int x = 0; x < getWidth(); x += grid)
        for (int y = 0; y < getHeight(); y += grid)
          g.drawLine(x, y, x, y);
    }
  }

  @Override
  public DOOCSParameter[] getDOOCSParameterList() {
    // size and runMode are accepted by the setter and getter but are not listed here, so
    // getDOOCSXmlStructure never writes them.
    DOOCSParameter[] parameters =
        {new DOOCSParameter("name", DOOCSParameter.ParameterTypes.STRING, DOOCSParameter.Levels.NORMAL),
         new DOOCSParameter("adr", DOOCSParameter.ParameterTypes.DOOCSADDRESS, DOOCSParameter.Levels.NORMAL),
         new DOOCSParameter("bgColor", DOOCSParameter.ParameterTypes.COLOR, DOOCSParameter.Levels.NORMAL),
         new DOOCSParameter("grid", DOOCSParameter.ParameterTypes.INTEGER, DOOCSParameter.Levels.NORMAL),
         new DOOCSParameter("toolTipText", DOOCSParameter.ParameterTypes.STRING, DOOCSParameter.Levels.NORMAL),
         new DOOCSParameter("layer", DOOCSParameter.ParameterTypes.LAYER, DOOCSParameter.Levels.NORMAL),
         new DOOCSParameter("scale", DOOCSParameter.ParameterTypes.BOOLEAN, DOOCSParameter.Levels.SCALE),
         new DOOCSParameter("bounds", DOOCSParameter.ParameterTypes.BOUNDS, DOOCSParameter.Levels.SCALE)};
    return parameters;
  }

  @Override
  public String[] getDOOCSPropertyAllowedValues(String parameter) {
    return null;
  }

  /**
   * the pane's element, with the elements of its widgets inside
   */
  @Override
  public StringBuffer getDOOCSXmlStructure() {
    String tag = getClass().getSimpleName();
    StringBuffer xml = new StringBuffer("<" + tag + " ");
    // name and bounds go in as attributes of the opening tag; the loop below skips them so they
    // are not written twice.
    xml.append("name=\"" + DOOCSParameter.correct(getName()) + "\" ");
    xml.append("bounds=\"" + DOOCSParameter.getDoocsBounds(getBounds()) + "\">");
    for (DOOCSParameter p : getDOOCSParameterList()) {
      if (p.parameter.equals("name") || p.parameter.equals("bounds"))
        continue;
      // Each other parameter becomes a child element, for example grid 10 gives <grid>10</grid>; a
      // null value, such as an unset adr, gives an empty element.
      Object value = getDOOCSParameter(p.parameter);
      xml.append("<" + p.parameter + ">" + (value == null ? "" : DOOCSParameter.correct(value.toString()))
          + "</" + p.parameter + ">");
    }
    xml.append("\n");
    // Widgets follow the pane's own parameters, each adding its whole element, so nested panes
    // produce nested elements.
    for (Component c : getComponents())
      if (c instanceof DOOCSComponent)
        xml.append(((DOOCSComponent) c).getDOOCSXmlStructure());
    xml.append("</" + tag + ">\n");
    return xml;
  }

  @Override
  public void setDOOCSParameter(String parameter, String value) {
    // Names match ignoring case; an unknown name is only printed, and the pane still repaints.
    if (parameter.equalsIgnoreCase("name"))
      setName(value);
    else if (parameter.equalsIgnoreCase("adr"))
      doocsAddress = value;
    else if (parameter.equalsIgnoreCase("bgColor"))
      setBackground(DOOCSParameter.convertToColor(value));
    else if (parameter.equalsIgnoreCase("grid"))
      grid = IntegerParser.parseInt(value);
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
    else
      System.out.println(getClass().getSimpleName() + ".setDOOCSParameter: wrong parameter " + parameter);
    // Repainting after every change shows a new grid, colour or bounds at once.
    repaint();
  }

  @Override
  public Object getDOOCSParameter(String parameter) {
    if (parameter.equalsIgnoreCase("name"))
      return getName();
    else if (parameter.equalsIgnoreCase("adr"))
      return doocsAddress;
    else if (parameter.equalsIgnoreCase("bgColor"))
      return DOOCSParameter.getDoocsColor(getBackground());
    else if (parameter.equalsIgnoreCase("grid"))
      return grid;
    else if (parameter.equalsIgnoreCase("toolTipText"))
      return getDoocsToolTipText();
    else if (parameter.equalsIgnoreCase("layer"))
      return getDoocsLayer();
    else if (parameter.equalsIgnoreCase("scale"))
      return getDoocsScale();
    else if (parameter.equalsIgnoreCase("bounds"))
      return DOOCSParameter.getDoocsBounds(getBounds());
    else if (parameter.equalsIgnoreCase("size"))
      return DOOCSParameter.getDoocsSize(getSize());
    else if (parameter.equalsIgnoreCase("runMode"))
      return isRunMode();
    // Reached only when no name matched; callers get null, the same as for an unset adr.
    System.out.println(getClass().getSimpleName() + ".getDOOCSParameter: wrong parameter " + parameter);
    return null;
  }

  @Override
  public void addDOOCSMouseListener(MouseInputListener ml) {
    // The editor's listener gets both click and drag events on the pane.
    addMouseListener(ml);
    addMouseMotionListener(ml);
  }

  @Override
  public Vector<SetProperty> flipHorizontal(Vector<SetProperty> change) {
    // Nothing in the pane is flipped or rotated: the undo change list is returned as given.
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
