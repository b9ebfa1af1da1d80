package editor;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * The value column: edits the value as text, or picks it from the allowed values of the row
 * (PropsTable.getOptionList) where the component gives some.
 */
public class PropsTableCellEditor extends AbstractCellEditor implements TableCellEditor {
  private Component editor;

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
      int row, int column) {
    Object[] options = ((PropsTable) table).getOptionList(row);
    if (options != null) {
      JComboBox<Object> box = new JComboBox<Object>(options);
      box.setSelectedItem(value);
      box.addActionListener(e -> stopCellEditing());
      editor = box;
    } else {
      JTextField text = new JTextField(value == null ? "" : value.toString());
      text.addActionListener(e -> stopCellEditing());
      editor = text;
    }
    return editor;
  }

  @Override
  public Object getCellEditorValue() {
    if (editor instanceof JComboBox)
      return ((JComboBox<?>) editor).getSelectedItem();
    return ((JTextField) editor).getText();
  }
}
