package JalveZo;

import javax.swing.JScrollPane;

/**
 * A scrolled list of components: the inspector tree shows the children of the DOOCSLayeredPane
 * in its viewport.
 */
public class DOOCSDynamicList extends JScrollPane {
}
