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

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import xmlparser.DOOCSParser;

/**
 * The example panel: one of each widget on the properties of the DOOCS stand-in, in a pane whose
 * base address "TEST.DOOCS/PANEL/LOC1/" the widgets inherit, and a Run switch.
 */
public class PanelExample {
  final JFrame frame = new JFrame("DOOCS panel example");
  final EditorPanel editor = new EditorPanel();
  final DOOCSLayeredPane pane = new DOOCSLayeredPane();

  /**
   * adds a widget to the pane with its parameters as name/value pairs
   */
  private <T extends Component & DOOCSComponent> T add(T widget, String... parameters) {
    for (int i = 0; i < parameters.length; i += 2)
      widget.setDOOCSParameter(parameters[i], parameters[i + 1]);
    pane.add(widget);
    return widget;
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

    JCheckBoxMenuItem run = new JCheckBoxMenuItem("Run");
    run.addActionListener(e -> editor.setRunMode(run.isSelected()));
    JMenu mode = new JMenu("Mode");
    mode.add(run);
    JMenuBar bar = new JMenuBar();
    bar.add(mode);
    frame.setJMenuBar(bar);
    frame.getContentPane().add(editor, BorderLayout.CENTER);
    frame.setSize(740, 480);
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
