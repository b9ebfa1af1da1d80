/*
 * Renders the name column: the cell value's first element becomes the label text, its second the
 * label's tool tip.
 */
package editor;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The name column: its value is [name, tool tip].
 */
public class PropsTableToolTipRenderer extends DefaultTableCellRenderer {
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
    Vector<?> nameTip = (Vector<?>) value;
    super.getTableCellRendererComponent(table, nameTip.get(0), isSelected, hasFocus, row, column);
    // Set on every call because this one label draws all rows.
    setToolTipText((String) nameTip.get(1));
    return this;
  }
}
