package JalveZo;

import editor.undo.SetProperty;

import java.awt.Container;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.event.MouseInputListener;

/**
 * The contract between the editor and a widget bound to a DOOCS address: run and edit mode, the
 * full address pushed in from the enclosing pane, the parameters by name with their XML form, drag
 * and drop text, undoable flip and rotate, and the editor's mouse listeners.
 */
public interface DOOCSComponent {
  void setDnDText(String text);

  String getDnDText();

  void setFullDoocsAddress(String address);

  String getFullDoocsAddress();

  void setDoocsToolTipText(String ttt);

  String getDoocsToolTipText();

  void setDoocsScale(boolean scale);

  boolean getDoocsScale();

  void setDoocsLayer(String layer);

  String getDoocsLayer();

  void setRunMode(boolean bRun);

  boolean isRunMode();

  void setInitialBounds(Rectangle bounds);

  Rectangle getInitialBounds();

  DOOCSParameter[] getDOOCSParameterList();

  String[] getDOOCSPropertyAllowedValues(String parameter);

  StringBuffer getDOOCSXmlStructure();

  void setDOOCSParameter(String parameter, String value);

  Object getDOOCSParameter(String parameter);

  void addDOOCSMouseListener(MouseInputListener ml);

  Vector<SetProperty> flipHorizontal(Vector<SetProperty> change);

  Vector<SetProperty> flipVertical(Vector<SetProperty> change);

  Vector<SetProperty> rotateLeft(Vector<SetProperty> change);

  Vector<SetProperty> rotateRight(Vector<SetProperty> change);

  // from java.awt.Component
  Container getParent();

  int getX();

  int getY();
}
