/*
 * Builds the example window: an EditorPanel holding one layered pane of widgets, beside a split
 * pane with the inspector tree above the property table. Widgets enter through add, which sets
 * their parameters and attaches the one shared mouse listener; DOOCSParser.inherit then fills in
 * their full addresses. The property table's model drives the rest: each edit batch goes on the
 * undo stack, parameter changes re-run inheritance and repaint, structure changes rebuild the
 * inspector's model. The selection vector is shared by the mouse listener, the inspector's
 * selection listener and Undo.
 */
package example;

import CyvoTec.CyvoTecHist;
import CyvoTec.CyvoTecRefDFT;
import CyvoTec.CyvoTecRefHistgram;
import CyvoTec.CyvoTecPlot;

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
 * The example panel: one of each widget and plot on the properties of the DOOCS stand-in (and, in
 * windows of their own, the histogram and the DFT of the spectrum plot's data), in a pane whose
 * base address "TEST.DOOCS/PANEL/LOC1/" the widgets inherit; in edit mode a click (with Ctrl: one
 * more) selects widgets into the property table, and the inspector tree shows the panel.
 */
public class PanelExample {
  final JFrame frame = new JFrame("DOOCS panel example");
  final EditorPanel editor = new EditorPanel();
  final DOOCSLayeredPane pane = new DOOCSLayeredPane();
  CyvoTecPlot spectrum;
  final PropsTable props = new PropsTable();
  final JTree inspector = new JTree(new InspectorTreeModel(editor));
  /**
   * Kept in click order without duplicates; select hands it to the property table as a fresh array
   * each time.
   */
  final Vector<DOOCSComponent> selection = new Vector<DOOCSComponent>();
  /**
   * One entry per table edit; Undo pops only the newest batch and writes back each oldValue, so
   * edits are undone newest first.
   */
  final Stack<Vector<SetProperty>> undo = new Stack<Vector<SetProperty>>();
  private final MouseInputAdapter selector = new MouseInputAdapter() {
    @Override
    public void mousePressed(MouseEvent e) {
      // the widgets hand this listener on to their inner parts: select the enclosing widget
      Component source = (Component) e.getSource();
      if (!(source instanceof DOOCSComponent))
        source = SwingUtilities.getAncestorOfClass(DOOCSComponent.class, source);
      // In run mode the click goes on to the widget only and the selection stays as it was.
      if (!editor.isRunMode())
        select((DOOCSComponent) source, e.isControlDown());
    }
  };

  /**
   * adds a widget to the pane with its parameters as name/value pairs
   */
  private <T extends Component & DOOCSComponent> T add(T widget, String... parameters) {
    // Read two at a time, so ("min", "0", "max", "100") sets min to 0 and max to 100; an odd count
    // throws ArrayIndexOutOfBoundsException.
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
    // Without Ctrl the selection restarts; with Ctrl it grows, and clicking a widget already
    // selected leaves it in place rather than adding it twice.
    if (!more)
      selection.clear();
    if (!selection.contains(widget))
      selection.add(widget);
    props.DOOCSObjectSelected(selection.toArray(new DOOCSComponent[0]));
    // The tree shows only the last clicked widget; the cast holds because each model set on the
    // inspector here is an InspectorTreeModel.
    inspector.setSelectionPath(((InspectorTreeModel) inspector.getModel()).getPathForNode((Container) widget));
  }

  PanelExample() {
    editor.setDOOCSParameter("name", "editor");
    pane.setDOOCSParameter("name", "pane");
    // The pane's adr ends after the location, so a widget's "///FLOAT" merges to
    // TEST.DOOCS/PANEL/LOC1/FLOAT once inherit runs.
    pane.setDOOCSParameter("adr", "TEST.DOOCS/PANEL/LOC1/");
    pane.setDOOCSParameter("bounds", "0,0,1000,480");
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
    add(new DOOCSDeviceTree(), "name", "deviceTree", "bounds", "330,10,200,390");
    spectrum = add(new CyvoTecPlot(CyvoTecPlot.PlotType.PLOTSPECT), "name", "spectrum",
        "adr", "///SPECTRUM", "showLegend", "true", "bounds", "540,10,450,220");
    add(new CyvoTecHist(), "name", "history", "adr", "///FLOAT", "bounds", "540,240,450,220");
    // Must follow the last add: inherit walks the children present at the time, so a widget added
    // later gets no full address until it runs again.
    DOOCSParser.inherit(editor);

    PropsTableModel model = (PropsTableModel) props.getModel();
    model.addDOOCSUndoPropertyChangeListener(undo::push);
    // Re-running inheritance is needed because a changed adr on the pane changes the full address
    // of the widgets below it.
    model.addDOOCSUpdateEditorListener(() -> {
      DOOCSParser.inherit(editor);
      editor.repaint();
    });
    // The tree gets a fresh model rather than events; JTree.setModel clears the tree's selection
    // along with the old model.
    model.addDOOCSUpdateTreeListener(() -> inspector.setModel(new InspectorTreeModel(editor)));
    inspector.addTreeSelectionListener(e -> {
      Object node = e.getPath().getLastPathComponent();
      // The contains check keeps select, which sets the tree's selection and so fires this
      // listener again, from restarting a Ctrl-built selection.
      if (node instanceof DOOCSComponent && !selection.contains(node))
        select((DOOCSComponent) node, false);
    });
    JMenuItem undoItem = new JMenuItem("Undo");
    undoItem.addActionListener(e -> {
      // An empty stack skips the restore but still re-runs inheritance and reloads the table.
      if (!undo.isEmpty())
        for (SetProperty p : undo.pop())
          p.comp.setDOOCSParameter(p.parameter, p.oldValue);
      DOOCSParser.inherit(editor);
      props.DOOCSObjectSelected(selection.toArray(new DOOCSComponent[0]));
    });
    JMenuItem about = new JMenuItem("About");
    about.addActionListener(e -> new About(frame, false).setVisible(true));

    JCheckBoxMenuItem run = new JCheckBoxMenuItem("Run");
    run.addActionListener(e -> editor.setRunMode(run.isSelected()));
    JMenu mode = new JMenu("Mode");
    mode.add(run);
    mode.add(undoItem);
    JMenuItem histogram = new JMenuItem("Histogram of the spectrum");
    histogram.addActionListener(e -> show(new CyvoTecRefHistgram(spectrum)));
    JMenuItem dft = new JMenuItem("DFT of the spectrum");
    dft.addActionListener(e -> show(new CyvoTecRefDFT(spectrum)));
    JMenu plots = new JMenu("Plots");
    plots.add(histogram);
    plots.add(dft);
    JMenu help = new JMenu("Help");
    help.add(about);
    JMenuBar bar = new JMenuBar();
    bar.add(mode);
    bar.add(plots);
    bar.add(help);
    frame.setJMenuBar(bar);
    JSplitPane tools = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(inspector),
        new JScrollPane(props));
    // The inspector gets 200 pixels of height above the table, and the tools column 220 pixels of
    // width beside the editor.
    tools.setDividerLocation(200);
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tools, editor);
    split.setDividerLocation(220);
    frame.getContentPane().add(split, BorderLayout.CENTER);
    frame.setSize(1220, 560);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }

  /**
   * shows a reference plot in its own window, in run mode until the window closes
   */
  JFrame show(CyvoTecPlot plot) {
    JFrame window = new JFrame(plot.getClass().getSimpleName() + " of " + spectrum.getName());
    window.getContentPane().add(plot);
    // A JFrame's size includes its decorations, so the window is 30 pixels taller than the plot's
    // default height.
    window.setSize(plot.defaultWidth, plot.defaultHeight + 30);
    window.setVisible(true);
    plot.setRunMode(true);
    window.addWindowListener(new java.awt.event.WindowAdapter() {
      @Override
      public void windowClosed(java.awt.event.WindowEvent e) {
        // windowClosed fires only once the window is disposed, which the DISPOSE_ON_CLOSE setting
        // below makes closing do; the plot then leaves run mode.
        plot.setRunMode(false);
      }
    });
    window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    return window;
  }

  /**
   * With "run" as first argument the panel starts in run mode with both reference plots open at
   * screen y 570, 10 pixels more than the frame's height.
   */
  public static void main(String[] args) {
    SwingUtilities.invokeLater(() -> {
      PanelExample example = new PanelExample();
      example.frame.setVisible(true);
      if (args.length > 0 && args[0].equals("run")) {
        example.editor.setRunMode(true);
        example.show(new CyvoTecRefHistgram(example.spectrum)).setLocation(0, 570);
        example.show(new CyvoTecRefDFT(example.spectrum)).setLocation(420, 570);
      }
    });
  }
}
