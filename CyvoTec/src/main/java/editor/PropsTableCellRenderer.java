package editor;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * The value column: the value as text, empty where the selected components differ.
 */
public class PropsTableCellRenderer extends DefaultTableCellRenderer {
}
