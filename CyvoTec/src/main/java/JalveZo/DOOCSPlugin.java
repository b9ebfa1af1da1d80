package JalveZo;

import javax.swing.JPanel;

/**
 * A plug-in component: a leaf of the inspector tree.
 */
public class DOOCSPlugin extends JPanel {
}
