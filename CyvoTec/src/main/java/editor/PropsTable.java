/*
 * Shows the properties of the selected DOOCS components in a three-column table backed by
 * PropsTableModel. Column 0 holds names with tooltips, column 1 the values with a shared custom
 * editor, and column 2 a narrow extra editor. On each selection event, any edit in progress is
 * ended before the model is refilled.
 */
package editor;

import JalveZo.DOOCSComponent;

import editor.events.DOOCSSelectEvent;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Class for Properties Table
 */

public class PropsTable extends JTable implements DOOCSSelectEvent {
    PropsTableModel propsDataModel;
    PropsTableCellEditor propsCellEditor;

    public PropsTable() {
        propsDataModel = new PropsTableModel();
        propsCellEditor = new PropsTableCellEditor();

        setModel(propsDataModel);
        setColumnSelectionAllowed(true);
        setRowSelectionAllowed(true);
        getTableHeader().setBackground(new Color(204, 204, 204));
        getTableHeader().setFont(new Font("arial", Font.BOLD, 12));

        // Column 0 is kept narrow and shows tooltips for the property names.
        int vColIndex = 0;
        TableColumn col = getColumnModel().getColumn(vColIndex);
        int width = 20;
        col.setPreferredWidth(width);
        col.setCellRenderer(new PropsTableToolTipRenderer());

        // Values are edited through the shared propsCellEditor, which DOOCSObjectSelected also
        // stops.
        vColIndex = 1;
        col = getColumnModel().getColumn(vColIndex);
        col.setCellRenderer(new PropsTableCellRenderer());
        col.setCellEditor(propsCellEditor);

        // Column 2 is capped at 14 pixels wide.
        vColIndex = 2;
        col = getColumnModel().getColumn(vColIndex);
        col.setCellRenderer(new PropsTableCellRenderer2());
        col.setMaxWidth(14);
        col.setCellEditor(new PropsTableCellEditor2());
    }

    /**
     * Ends the current edit before the rows are replaced, so the editor is not left open on a row
     * whose content changes.
     */
    public void DOOCSObjectSelected(DOOCSComponent[] comp) {
        propsCellEditor.stopCellEditing();
        propsDataModel.fillProps(comp);
    }

    /**
     * Delegates to the model for the choices offered in the given row.
     */
    public Object[] getOptionList(int row) {
        return propsDataModel.getOptionList(row);
    }
}
