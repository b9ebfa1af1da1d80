/*
 * Supplies the rows of a property table for one or more selected components and writes edits back
 * to them. fillProps copies the selection, and updateProps rebuilds the row list from the first
 * component's parameters, narrowed to those every selected component shares. Rows hold no values:
 * getValueAt reads them live from the components. setValueAt applies an edit to every selected
 * component and records old and new text for undo. It then notifies the undo, editor and tree
 * listeners, and rebuilds the rows when the edited parameter can change which parameters exist.
 */
package editor;

import JalveZo.DOOCSComponent;
import JalveZo.DOOCSLayeredPane;
import JalveZo.DOOCSParameter;

import editor.events.DOOCSUpdateEditorEvent;
import editor.events.DOOCSUpdateTreeEvent;
import editor.events.UNDOPropertyChangeEvent;
import editor.undo.SetProperty;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class PropsTableModel extends AbstractTableModel {
	// --- Attributes ------------------------------------------------------------------------------

	public Vector<DOOCSUpdateEditorEvent> updateEditorListener = new Vector<DOOCSUpdateEditorEvent>();
	/**
	 * Filled by the add...Listener methods below and called from setValueAt in the order undo,
	 * editor, then tree.
	 */
	public Vector<DOOCSUpdateTreeEvent> updateListener = new Vector<DOOCSUpdateTreeEvent>();
	public Vector<UNDOPropertyChangeEvent> undoListener = new Vector<UNDOPropertyChangeEvent>();

	/**
	 * Current selection; element 0 is the reference component whose parameters, values and option
	 * lists drive the table.
	 */
	protected Vector<DOOCSComponent> m_Components = new Vector<DOOCSComponent>();
	/**
	 * Four headers, but getColumnCount reports 3, so the Level header is never requested through
	 * the model.
	 */
	private String[] columnNames = {"Property", "Value", "", "Level"};
	// each row: parameter name, value, type, level, tooltip
	Vector<String[]> props = new Vector<String[]>();

	// --- Constructor -----------------------------------------------------------------------------

	public PropsTableModel() {
	}

	// --- Methods ---------------------------------------------------------------------------------

	public void fillProps(DOOCSComponent[] dcomp) {

		// copy all selected dcomps to a Vector
		m_Components.clear();
		// A null array leaves the selection empty, and updateProps then produces zero rows.
		if (dcomp != null) {
			for (int i = 0; i < dcomp.length; i++) {
				m_Components.add(dcomp[i]);
			}
		}
		updateProps();
	}

	private void updateProps() {
        props.removeAllElements();
        
        if (!m_Components.isEmpty()) {
            DOOCSParameter[] paramList = m_Components.get(0).getDOOCSParameterList();
            
            for (int i = 0; i < paramList.length; i++) {
                String[] y = new String[5];
                y[0] = paramList[i].parameter;
                // The value slot stays null because getValueAt fetches the live value, so rows
                // need no refresh after an edit.
                y[1] = null;
                y[2] = paramList[i].type.toString();
                y[3] = paramList[i].level.toString();
                y[4] = paramList[i].tooltip;
                props.addElement(y);
            }
            // choose only equal parameters from all comps 
            for (int comp_count = 1; comp_count < m_Components.size(); comp_count++) {
                // Each further component narrows props: a row survives only if that component has
                // a parameter with the same name and the same type, ignoring case; name and bounds
                // rows are dropped. Example: the first has name, bounds and color, the second has
                // name and color, so the rows become color and size.
                DOOCSParameter[] actList = (m_Components.get(comp_count)).getDOOCSParameterList();
                Vector<String[]> tempProps = new Vector<String[]>();
                
                for (int prop_count = 0; prop_count < props.size(); prop_count++) {
                    for (int item_count = 0; item_count < actList.length; item_count++) {
                        if (props.get(prop_count)[0].equalsIgnoreCase(actList[item_count].parameter) && props.get(prop_count)[2].equalsIgnoreCase(actList[item_count].type.toString())) {
                            if (!actList[item_count].parameter.equalsIgnoreCase("name") && !actList[item_count].parameter.equalsIgnoreCase("bounds")) {
                                tempProps.add(props.get(prop_count));
                            }
                            // Stop at the first match so a row is kept at most once per pass.
                            break;
                        }
                    }
                }
                // add size as a common parameter when several comps are selected
                    String[] y = new String[5];
                    // A SIZE row is appended after every narrowing pass, so a multi-selection can
                    // still be resized together even though bounds was removed.
                    y[0] = "size";
                    y[1] = null;
                    y[2] = "SIZE";
                    y[3] = "SCALE";
                    y[4] = null;
                    tempProps.add(y);
                props = tempProps;
            }            
        }
        // Fired even for an empty selection, so the table clears.
        fireTableDataChanged();
	}

	public int getColumnCount() {
		return 3;
	}

	public int getRowCount() {
		return props.size();
	}

	public boolean isCellEditable(int row, int col) {
		// Column 0 holds the parameter name; the value and type columns accept edits.
		return (col != 0);
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	public Object getValueAt(int row, int col) {
		if (col == 0) {
			// The name column yields the name and tooltip together as a two-element vector; the
			// tooltip is null for the added size row.
			Vector<String> ret_val = new Vector<String>();
			ret_val.add(props.get(row)[0]);
			ret_val.add(props.get(row)[4]);
			return ret_val;
		}
		if (col == 1 || col == 4) {
			String ret_val = null;
			// A parameter missing from the reference component shows no value.
			if ( m_Components.get( 0 ).getDOOCSParameter( props.get( row )[0] ) == null )
				return null;
			ret_val = (( m_Components.get( 0 ).getDOOCSParameter( props.get( row )[0])).toString());

			// value is shown only if it is equal in all selected comps
			for (int i = 1; i < m_Components.size(); i++) {
				// Any component that lacks the parameter or holds different text blanks the cell.
				// For example, "10,20" and "10,30" give null.
				if (ret_val != null && m_Components.get(i).getDOOCSParameter(props.get(row)[0]) != null) {
					if (!ret_val.equals(m_Components.get(i).getDOOCSParameter(props.get(row)[0]).toString())) {
						ret_val = null;
					} 
				}
				else
					ret_val = null;
			}
			return ret_val;
		}
		else return props.get(row)[col];		
	}

	public void setValueAt(Object value, int row, int col) {
		// A null value is ignored entirely: no change, no undo record and no events.
		if (value != null) {
			Vector<SetProperty> change = new Vector<SetProperty>();
			// value is overwritten with clamped text inside the loop, so each iteration starts
			// again from the typed value.
			final Object entered = value;

			for (int i=0; i < m_Components.size(); i++) {
				// Each component is clamped from the value as entered.
				value = entered;
				// Bounds are clamped into the parent: a negative x or y becomes 0, and width and
				// height are cut to fit, never moved. Example: parent 200x100 with -5,10,250,50
				// entered gives x 0 and width 200; y and height are unchanged. EditorPanel
				// instances skip this and get the text as typed.
				if (props.get(row)[0].equals("bounds") && !(m_Components.get(i) instanceof EditorPanel)) {
					Rectangle rect = DOOCSParameter.convertToBounds(value.toString());
					Component parent = m_Components.get(i).getParent();
					int parentWidth = parent.getWidth();
					int parentHeight = parent.getHeight();
					if (rect.x < 0) rect.x = 0;
					if (rect.y < 0) rect.y = 0;
					if (rect.x + rect.width > parentWidth) rect.width = parentWidth - rect.x;
					if (rect.y + rect.height > parentHeight) rect.height = parentHeight - rect.y;
					m_Components.get(i).setInitialBounds(rect);
					// The clamped text replaces the value, so both the stored value and the undo
					// record show the clamp.
					value = DOOCSParameter.getDoocsBounds(rect);
				}
				// Size keeps the component's current position and only cuts width and height to
				// the parent. The stored text is then the resulting width,height.
				if (props.get(row)[0].equals("size") && !(m_Components.get(i) instanceof EditorPanel)) {
					Dimension dim = DOOCSParameter.convertToSize(value.toString());
					int x = m_Components.get(i).getX();
					int y = m_Components.get(i).getY(); 
					Rectangle rect = new Rectangle(x, y, dim.width, dim.height);
					Component parent = m_Components.get(i).getParent();
					int parentWidth = parent.getWidth();
					int parentHeight = parent.getHeight();
					if (rect.x + rect.width > parentWidth) rect.width = parentWidth - rect.x;
					if (rect.y + rect.height > parentHeight) rect.height = parentHeight - rect.y;
					m_Components.get(i).setInitialBounds(rect);
					value = rect.width + "," + rect.height;
				}
				
				// setInitialGrid runs before the grid parameter itself is set below.
				if (props.get(row)[0].equals("grid") && m_Components.get(i) instanceof DOOCSLayeredPane) {
					((DOOCSLayeredPane)m_Components.get(i)).setInitialGrid();
				}
				
				// The old value is read before setDOOCSParameter, so the undo record holds the
				// previous text, or null if the component lacked the parameter.
				String oldValue = null;
				if (m_Components.get(i).getDOOCSParameter(props.get( row )[0]) != null) {
					oldValue = m_Components.get(i).getDOOCSParameter(props.get( row )[0]).toString();
				}
				change.add(new SetProperty(m_Components.get(i), props.get(row)[0], oldValue, value.toString()));
				m_Components.get(i).setDOOCSParameter(props.get( row )[0], value.toString());
			
				// Address, value, file and tooltip parameters affect the component's tooltip, so
				// it is refreshed through the nearest enclosing EditorPanel using that panel's
				// current showToolTip setting.
				if(props.get(row)[0].startsWith("adr")
					|| props.get(row)[0].contains("Adr")
					|| props.get(row)[0].startsWith("value")
					|| props.get(row)[0].equalsIgnoreCase("xmlFile")
					|| props.get(row)[0].equalsIgnoreCase("toolTipText")
					|| props.get(row)[0].equalsIgnoreCase("file")) {
						// disable; enable tooltiptext
					Container dcomp = (Container)m_Components.get(i);
					// Walks up the parent chain; if no EditorPanel is found, no refresh happens.
					while (dcomp != null && !(dcomp instanceof EditorPanel)) {
						dcomp = dcomp.getParent();
					}
					if (dcomp != null) {
						boolean show = ((EditorPanel)dcomp).showToolTip;
						((EditorPanel)dcomp).switchToolTipText(m_Components.get(i), show);
					}
				}
			}			
				
			// fire all our undo events
			for (int j = 0; j < undoListener.size(); j++) {
				(undoListener.get(j)).DOOCSPropertyChanged(change);
			}
			// Undo listeners receive every component's change in a single call, before the table
			// and the other listeners are told; only the value column is repainted here.
			fireTableCellUpdated(row, 1);

			// send update only when value is changed
			for (int i = 0; i < updateEditorListener.size(); i++) {
				(updateEditorListener.get(i)).DOOCSComponentPropertiesChanged();
			}

			// parameter which changes the structure of the tree
			if (props.get(row)[0].equals("name")
				|| props.get(row)[0].equals("compareValue")
				|| props.get(row)[0].equals("comparator") 
				|| props.get(row)[0].contains("Case")
				|| props.get(row)[0].contains("Comparator")) {
				   
				// Tree listeners only hear about name and comparison-related parameters.
				for (int i = 0; i < updateListener.size(); i++) {
					(updateListener.get(i)).DOOCSPanelStructureChanged();
				}			
			}
			
			// parameter which added/substracted some from the grapic component
			if (props.get(row)[0].equals("function")
				|| props.get(row)[0].equals("borderType")
				|| props.get(row)[0].equals("representation")
				|| props.get(row)[0].equals("colorMap")
				|| props.get(row)[0].equals("gradient")
				|| props.get(row)[0].equals("file")
				|| (props.get(row)[0].startsWith("property") && !props.get(row)[0].startsWith("propertyValue"))
				|| props.get(row)[0].contains("component")
				|| props.get(row)[0].contains("adr")) {
				   
				// These parameters can add or remove parameters of a component, so the rows are
				// rebuilt from scratch.
				updateProps();
			}	
		}
	}
	
 	public Object[] getOptionList(int row) {
		// Allowed values come only from the first selected component.
		DOOCSComponent actComp = m_Components.get(0);
		if (actComp != null) return actComp.getDOOCSPropertyAllowedValues(props.get(row)[0]);
		else return new String[] {"ERROR!"};
 	}

	public void addDOOCSUpdateTreeListener(DOOCSUpdateTreeEvent due) {
		updateListener.add(due);
	}

	public void addDOOCSUpdateEditorListener(DOOCSUpdateEditorEvent due) {
		updateEditorListener.add(due);
	}

	public void addDOOCSUndoPropertyChangeListener(UNDOPropertyChangeEvent due) {
		undoListener.add(due);
	}
}
