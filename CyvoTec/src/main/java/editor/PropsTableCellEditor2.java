package editor;

import JalveZo.DOOCSParameter;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * The narrow chooser column: opens the chooser that fits the type of the row (colour, font as
 * "family,style,size", file) or flips a boolean; the chosen value becomes the row's value.
 */
public class PropsTableCellEditor2 extends AbstractCellEditor implements TableCellEditor {
  private Object value;

  static boolean hasChooser(Object type) {
    return "COLOR".equals(type) || "FONT".equals(type) || "BOOLEAN".equals(type) || "FILE".equals(type);
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object type, boolean isSelected,
      int row, int column) {
    JButton button = new JButton("...");
    Object current = table.getValueAt(row, 1);
    SwingUtilities.invokeLater(() -> {
      value = choose(table, type, current);
      if (value == null)
        cancelCellEditing();
      else
        stopCellEditing();
    });
    return button;
  }

  /**
   * @return the chosen value, or null when there is none
   */
  private static Object choose(Component parent, Object type, Object current) {
    if ("BOOLEAN".equals(type))
      return String.valueOf(!Boolean.parseBoolean(String.valueOf(current)));
    if ("COLOR".equals(type)) {
      Color c = JColorChooser.showDialog(parent, "Colour",
          current == null ? Color.BLACK : DOOCSParameter.convertToColor(current.toString()));
      return c == null ? null : DOOCSParameter.getDoocsColor(c);
    }
    if ("FONT".equals(type))
      return JOptionPane.showInputDialog(parent, "Font (family,style,size)", current);
    if ("FILE".equals(type)) {
      JFileChooser chooser = new JFileChooser();
      if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
        return chooser.getSelectedFile().getPath();
    }
    return null;
  }

  @Override
  public Object getCellEditorValue() {
    return value;
  }
}
