package xmlparser;

import JalveZo.DOOCSComponent;
import JalveZo.DOOCSLayeredPane;
import JalveZo.DOOCSParameter;

import java.awt.Component;
import java.awt.Container;

import ttf.doocs.clnt.EqAdr;

/**
 * Address inheritance of a panel: the full address of a widget is its own adr merged into the full
 * address of the pane that holds it (EqAdr.merge), so "///VALUE" in a pane of "F/D/L/" gives
 * "F/D/L/VALUE". A widget without an adr parameter (and a pane without adr) takes the pane's
 * address; a widget whose adr is not set gets none.
 */
public class DOOCSParser {
  /**
   * pushes the full address of a pane down to its widgets, and on into the panes within
   */
  public static void inherit(DOOCSComponent comp) {
    for (Component c : ((Container) comp).getComponents()) {
      if (!(c instanceof DOOCSComponent))
        continue;
      DOOCSComponent child = (DOOCSComponent) c;
      String adr = adr(child);
      if (adr == null || adr.isEmpty() && c instanceof DOOCSLayeredPane)
        child.setFullDoocsAddress(comp.getFullDoocsAddress());
      else if (!adr.isEmpty())
        child.setFullDoocsAddress(merge(comp.getFullDoocsAddress(), adr));
      if (c instanceof DOOCSLayeredPane)
        inherit(child);
    }
  }

  /**
   * @return the adr of the widget, "" when it has none set, null when it has no adr parameter
   */
  private static String adr(DOOCSComponent c) {
    for (DOOCSParameter p : c.getDOOCSParameterList())
      if (p.parameter.equals("adr")) {
        Object adr = c.getDOOCSParameter("adr");
        return adr == null ? "" : adr.toString();
      }
    return null;
  }

  private static String merge(String base, String adr) {
    if (base == null || base.isEmpty())
      return adr;
    EqAdr ea = new EqAdr(base);
    ea.merge(adr);
    return ea.show_adr();
  }
}
