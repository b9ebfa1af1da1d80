/*
 * A scroll pane that holds a DoocsTreeView, exposing the tree as a DOOCS editor component with
 * name, tooltip, layer, scale and bounds properties. In run mode the tree is enabled and drags on
 * it start a copy through the string transfer handler; in edit mode the tree is disabled and those
 * listeners are removed. The tree's address is exchanged only through setDnDText and getDnDText,
 * and the component has no address property of its own.
 */
package JalveZo;

import editor.DoocsTreeView;
import editor.undo.SetProperty;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.TransferHandler;
import javax.swing.event.MouseInputListener;

import ttf.doocs.clnt.EqAdr;

public class DOOCSDeviceTree extends JScrollPane implements DOOCSComponent
    {

  /**
   * The scrolled tree; it holds the selected DOOCS address and takes the drag and editor mouse
   * listeners.
   */
  private DoocsTreeView treeView;
  /**
   * Created once in the constructor so that setRunMode can add and remove the same instance.
   */
  private MouseMotionAdapter listenerDrag;
  private String doocsToolTipText = null;
  private boolean doocsScale = true;
  private String doocsLayer = "NONE";
  private boolean doocsRunMode = false;
  private Rectangle m_initialBounds;

  public DOOCSDeviceTree() {
    super();
    treeView = new DoocsTreeView();
    setViewportView(treeView);
    setPreferredSize(new Dimension(150, 300));
    setSize(new Dimension(150, 300));

    // Starts in edit mode, so the tree is disabled and carries no drag listener.
    setRunMode(false);

    // Drags export through this handler, and setDragString reads it back with getTransferHandler.
    setTransferHandler(new StringTransferHandler()); // DND

    listenerDrag = new MouseMotionAdapter() {
      // Start a drag operation
      public void mouseDragged(MouseEvent e) {
        setDragString(e);
      }
    };
  }
  
  /**
   * Starts a copy drag from the whole scroll pane; the exported text is supplied by the handler
   * installed in the constructor.
   */
  private void setDragString(MouseEvent e) {
    TransferHandler th = getTransferHandler();
    th.exportAsDrag(this, e, TransferHandler.COPY);
  }
  
@Override
public void setDnDText(String str) {
    // A dropped string is passed to the tree only if EqAdr accepts it as an address; anything else
    // is ignored.
    EqAdr ea = new EqAdr(str);
    if (ea.isValidAdr()) treeView.setDoocsAddr(str);
  }

@Override
  public String getDnDText() {
    return treeView.getDoocsAddr();
  }

@Override
  public String toString() {
    return getName();
  }

@Override
  public void setDoocsToolTipText(String ttt) {
    doocsToolTipText = ttt;
  }

@Override
  public String getDoocsToolTipText() {
    return doocsToolTipText;
  }

/**
 * The tree keeps no full address: the setter discards its argument and the getter returns null.
 */
@Override
  public void setFullDoocsAddress(String address) {
  }

@Override
  public String getFullDoocsAddress() {
    return null;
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
 * The drag listener and the tree's own listeners from addML are added in run mode and removed in
 * edit mode.
 */
@Override
  public void setRunMode(boolean bRun) {
    doocsRunMode = bRun;

    if (doocsRunMode) {
      treeView.setEnabled(true);
      treeView.addMouseMotionListener(listenerDrag);
      treeView.addML();
    } else {
      treeView.setEnabled(false);
      treeView.removeMouseMotionListener(listenerDrag);
      treeView.removeML();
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
 * Has no adr, updateTime or text entries, so the saved XML holds only tooltip, layer and scale as
 * child elements.
 */
@Override
  public DOOCSParameter[] getDOOCSParameterList() {
    DOOCSParameter p[] = {
        new DOOCSParameter("name", DOOCSParameter.ParameterTypes.STRING, DOOCSParameter.Levels.NORMAL),
        new DOOCSParameter("toolTipText", DOOCSParameter.ParameterTypes.STRING, DOOCSParameter.Levels.NORMAL),
        new DOOCSParameter("layer", DOOCSParameter.ParameterTypes.LAYER, DOOCSParameter.Levels.NORMAL),
        new DOOCSParameter("scale", DOOCSParameter.ParameterTypes.BOOLEAN, DOOCSParameter.Levels.SCALE),
        new DOOCSParameter("bounds", DOOCSParameter.ParameterTypes.BOUNDS, DOOCSParameter.Levels.SCALE),
    };
    return p;
  }

@Override
  public String[] getDOOCSPropertyAllowedValues(String parameter) {
    return null;
  }

@Override
  public StringBuffer getDOOCSXmlStructure() {
      DOOCSParameter[] param;
      StringBuffer xmlStructure = new StringBuffer("<DOOCSDeviceTree ");
    
      xmlStructure.append("name=\"" + DOOCSParameter.correct(getName()) + "\" ");
      xmlStructure.append("bounds=\"" + DOOCSParameter.getDoocsBounds(this.getBounds()) + "\">");
    
    
      param = getDOOCSParameterList();
      for (int i = 0; i < param.length; i++) {
        if (!param[i].parameter.equalsIgnoreCase("name") && !param[i].parameter.equalsIgnoreCase("bounds")) {
          xmlStructure.append("<" + param[i].parameter + ">");
          if (getDOOCSParameter(param[i].parameter) != null) {
            xmlStructure.append(DOOCSParameter.correct(getDOOCSParameter(param[i].parameter).toString()));
          }
          xmlStructure.append("</" + param[i].parameter + ">");
        }
      }
    
      xmlStructure.append("</DOOCSDeviceTree>\n");
    return xmlStructure;
  }

@Override
  public void setDOOCSParameter(String parameter, String value) {
    if (parameter.equalsIgnoreCase("name"))
      setName(value);
    else if (parameter.equalsIgnoreCase("toolTipText"))
      setDoocsToolTipText(value);
    else if (parameter.equalsIgnoreCase("layer"))
      setDoocsLayer(value);
    else if (parameter.equalsIgnoreCase("scale"))
      setDoocsScale(Boolean.parseBoolean(value));
    else if (parameter.equalsIgnoreCase("bounds"))
      setBounds(DOOCSParameter.convertToBounds(value));
    else if(parameter.equalsIgnoreCase("size"))
      setSize(DOOCSParameter.convertToSize(value));
    else if(parameter.equalsIgnoreCase("runMode"))
      setRunMode(Boolean.parseBoolean(value));
    else System.out.println("DOOCSDeviceTree.setDOOCSParameter: wrong parameter " + parameter);

    repaint();
  }

@Override
  public Object getDOOCSParameter(String parameter) {
    if (parameter.equalsIgnoreCase("name"))
      return getName();
    else if (parameter.equalsIgnoreCase("toolTipText"))
      return getDoocsToolTipText();
    else if (parameter.equalsIgnoreCase("layer"))
      return getDoocsLayer();
    else if (parameter.equalsIgnoreCase("scale"))
      return getDoocsScale();
    else if (parameter.equalsIgnoreCase("bounds"))
      return DOOCSParameter.getDoocsBounds(getBounds());
    else if(parameter.equalsIgnoreCase("size"))
        return DOOCSParameter.getDoocsSize(getSize());
    else if(parameter.equalsIgnoreCase("runMode"))
        return isRunMode();
    else if (parameter.equalsIgnoreCase("adr"))
      return null;

    else System.out.println("DOOCSDeviceTree.getDOOCSParameter: wrong parameter " + parameter);
    return null;
  }

@Override
  public void addDOOCSMouseListener(MouseInputListener ml) {
    addMouseListener(ml);
    addMouseMotionListener(ml);
    treeView.addMouseListener(ml);
    treeView.addMouseMotionListener(ml);

  }

@Override
  public Vector<SetProperty> flipHorizontal(Vector<SetProperty> change) {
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
