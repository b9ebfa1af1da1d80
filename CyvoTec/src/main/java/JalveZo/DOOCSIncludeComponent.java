package JalveZo;

import javax.swing.JPanel;

/**
 * A panel included from another file: a leaf of the inspector tree.
 */
public class DOOCSIncludeComponent extends JPanel {
}
