package JalveZo;

import javax.swing.JPanel;

/**
 * A table of properties: a leaf of the inspector tree.
 */
public class DOOCSPropertiesTable extends JPanel {
}
