package editor.undo;

import JalveZo.DOOCSComponent;

/**
 * One undoable change of a parameter of a component; oldValue may be null.
 */
public class SetProperty {
  public final DOOCSComponent comp;
  public final String parameter;
  public final String oldValue;
  public final String newValue;

  public SetProperty(DOOCSComponent comp, String parameter, String oldValue, String newValue) {
    this.comp = comp;
    this.parameter = parameter;
    this.oldValue = oldValue;
    this.newValue = newValue;
  }
}
