package editor;

import JalveZo.DOOCSLayeredPane;

/**
 * The top-level drawing surface of a panel in the editor: the pane that holds the others.
 */
public class EditorPanel extends DOOCSLayeredPane {
}
