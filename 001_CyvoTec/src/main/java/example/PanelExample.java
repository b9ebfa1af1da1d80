package example;

import JalveZo.DOOCSComboBox;
import JalveZo.DOOCSComponent;
import JalveZo.DOOCSDeviceTree;
import JalveZo.DOOCSDial;
import JalveZo.DOOCSLayeredPane;
import JalveZo.DOOCSLocationChooser;
import JalveZo.DOOCSSlider;
import JalveZo.DOOCSTextArea;
import JalveZo.DOOCSTextField;

import editor.EditorPanel;
import editor.InspectorTreeModel;
import editor.PropsTable;
import editor.PropsTableModel;
import editor.about.About;
import editor.undo.SetProperty;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import xmlparser.DOOCSParser;

/**
 * The example panel: one of each widget on the properties of the DOOCS stand-in, in a pane whose
 * base address "TEST.DOOCS/PANEL/LOC1/" the widgets inherit; in edit mode a click (with Ctrl: one
 * more) selects widgets into the property table, and the inspector tree shows the panel.
 */
public class PanelExample {
  final JFrame frame = new JFrame("DOOCS panel example");
  final EditorPanel editor = new EditorPanel();
  final DOOCSLayeredPane pane = new DOOCSLayeredPane();
  final PropsTable props = new PropsTable();
  final JTree inspector = new JTree(new InspectorTreeModel(editor));
  final Vector<DOOCSComponent> selection = new Vector<DOOCSComponent>();
  final Stack<Vector<SetProperty>> undo = new Stack<Vector<SetProperty>>();
  private final MouseInputAdapter selector = new MouseInputAdapter() {
    @Override
    public void mousePressed(MouseEvent e) {
      if (!editor.isRunMode())
        select((DOOCSComponent) e.getSource(), e.isControlDown());
    }
  };

  /**
   * adds a widget to the pane with its parameters as name/value pairs
   */
  private <T extends Component & DOOCSComponent> T add(T widget, String... parameters) {
    for (int i = 0; i < parameters.length; i += 2)
      widget.setDOOCSParameter(parameters[i], parameters[i + 1]);
    pane.add(widget);
    widget.addDOOCSMouseListener(selector);
    return widget;
  }

  /**
   * selects a widget (or adds it to the selection) for the property table and the inspector tree
   */
  void select(DOOCSComponent widget, boolean more) {
    if (!more)
      selection.clear();
    if (!selection.contains(widget))
      selection.add(widget);
    props.DOOCSObjectSelected(selection.toArray(new DOOCSComponent[0]));
    inspector.setSelectionPath(((InspectorTreeModel) inspector.getModel()).getPathForNode((Container) widget));
  }

  PanelExample() {
    editor.setDOOCSParameter("name", "editor");
    pane.setDOOCSParameter("name", "pane");
    pane.setDOOCSParameter("adr", "TEST.DOOCS/PANEL/LOC1/");
    pane.setDOOCSParameter("bounds", "0,0,720,420");
    pane.setDOOCSParameter("grid", "10");
    editor.add(pane);
    add(new DOOCSLocationChooser(), "name", "location", "bounds", "10,10,150,24");
    add(new DOOCSTextField(), "name", "textField", "adr", "///FLOAT", "updateTime", "0.5",
        "bounds", "10,50,150,24");
    add(new DOOCSComboBox(), "name", "comboBox", "adr", "///MODE", "text", "ON;OFF;STANDBY",
        "updateTime", "0.5", "bounds", "10,90,150,24");
    add(new DOOCSDial(), "name", "dial", "adr", "///DOUBLE", "precision", "2", "min", "0",
        "max", "100", "updateTime", "0.5", "bounds", "10,130,150,24");
    add(new DOOCSSlider(), "name", "slider", "adr", "///INT", "minimum", "0", "maximum", "100",
        "majorTickSpacing", "25", "updateTime", "0.5", "bounds", "10,170,300,60");
    add(new DOOCSTextArea(), "name", "textArea", "adr", "///ARRAY", "updateTime", "1",
        "bounds", "10,250,300,150");
    add(new DOOCSDeviceTree(), "name", "deviceTree", "bounds", "330,10,370,390");
    DOOCSParser.inherit(editor);

    PropsTableModel model = (PropsTableModel) props.getModel();
    model.addDOOCSUndoPropertyChangeListener(undo::push);
    model.addDOOCSUpdateEditorListener(editor::repaint);
    model.addDOOCSUpdateTreeListener(() -> inspector.setModel(new InspectorTreeModel(editor)));
    inspector.addTreeSelectionListener(e -> {
      Object node = e.getPath().getLastPathComponent();
      if (node instanceof DOOCSComponent && !selection.contains(node))
        select((DOOCSComponent) node, false);
    });
    JMenuItem undoItem = new JMenuItem("Undo");
    undoItem.addActionListener(e -> {
      if (!undo.isEmpty())
        for (SetProperty p : undo.pop())
          p.comp.setDOOCSParameter(p.parameter, p.oldValue);
      props.DOOCSObjectSelected(selection.toArray(new DOOCSComponent[0]));
    });
    JMenuItem about = new JMenuItem("About");
    about.addActionListener(e -> new About(frame, false).setVisible(true));

    JCheckBoxMenuItem run = new JCheckBoxMenuItem("Run");
    run.addActionListener(e -> editor.setRunMode(run.isSelected()));
    JMenu mode = new JMenu("Mode");
    mode.add(run);
    mode.add(undoItem);
    JMenu help = new JMenu("Help");
    help.add(about);
    JMenuBar bar = new JMenuBar();
    bar.add(mode);
    bar.add(help);
    frame.setJMenuBar(bar);
    JSplitPane tools = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(inspector),
        new JScrollPane(props));
    tools.setDividerLocation(200);
    frame.getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tools, editor), BorderLayout.CENTER);
    frame.setSize(1020, 480);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }

  public static void main(String[] args) {
    SwingUtilities.invokeLater(() -> {
      PanelExample example = new PanelExample();
      example.frame.setVisible(true);
      if (args.length > 0 && args[0].equals("run"))
        example.editor.setRunMode(true);
    });
  }
}
