package editor;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The narrow chooser column: "..." on the rows whose type has a chooser (PropsTableCellEditor2).
 */
public class PropsTableCellRenderer2 extends DefaultTableCellRenderer {
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
    return super.getTableCellRendererComponent(table,
        PropsTableCellEditor2.hasChooser(value) ? "..." : "", isSelected, hasFocus, row, column);
  }
}
