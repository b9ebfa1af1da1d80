/*
 * Tests the property table, the inspector tree model and the About dialog against one fixed panel
 * built in the constructor: a 400×300 editor holding a pane of the same size with a text field, a
 * combo box and a slider. JUnit makes a new instance for each test, so every test starts from this
 * layout. The table test edits through setValueAt and then checks the components, the collected
 * undo vectors and the update counters.
 */
package editor;

import static org.junit.Assert.*;

import JalveZo.DOOCSComboBox;
import JalveZo.DOOCSComponent;
import JalveZo.DOOCSLayeredPane;
import JalveZo.DOOCSSlider;
import JalveZo.DOOCSTextField;

import editor.about.About;
import editor.undo.SetProperty;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.Test;

import ttf.doocs.clnt.EqCall;

/**
 * The property table, the inspector tree and the About dialog on a small panel.
 */
public class EditorPartsTest {
  private final EditorPanel editor = new EditorPanel();
  private final DOOCSLayeredPane pane = new DOOCSLayeredPane();
  private final DOOCSTextField tf = new DOOCSTextField();
  private final DOOCSComboBox cb = new DOOCSComboBox();
  private final DOOCSSlider sl = new DOOCSSlider();

  public EditorPartsTest() {
    tf.setName("tf");
    cb.setName("cb");
    editor.setSize(400, 300);
    // The pane's 400×300 bounds are the limits that the table test's clamping is measured against.
    pane.setBounds(0, 0, 400, 300);
    editor.add(pane);
    pane.add(tf);
    pane.add(cb);
    pane.add(sl);
  }

  private static int row(PropsTable table, String parameter) {
    // Column 0 holds a vector whose first entry is the parameter name; -1 means the parameter is
    // not shown.
    for (int i = 0; i < table.getRowCount(); i++)
      if (((Vector<?>) table.getValueAt(i, 0)).get(0).equals(parameter))
        return i;
    return -1;
  }

  @Test
  public void propertyTableEditsEverySelectedComponent() {
    PropsTable table = new PropsTable();
    PropsTableModel model = (PropsTableModel) table.getModel();
    List<Vector<SetProperty>> undo = new ArrayList<Vector<SetProperty>>();
    // events[0] counts editor updates, events[1] tree updates.
    int[] events = new int[2];
    model.addDOOCSUndoPropertyChangeListener(undo::add);
    model.addDOOCSUpdateEditorListener(() -> events[0]++);
    model.addDOOCSUpdateTreeListener(() -> events[1]++);

    table.DOOCSObjectSelected(new DOOCSComponent[] { tf, cb });
    // With two components selected, border and name are expected to be hidden and size to be
    // shown.
    assertEquals(-1, row(table, "border"));
    assertEquals(-1, row(table, "name"));
    assertTrue(row(table, "size") >= 0);
    int tip = row(table, "toolTipText");
    // One edit sets the tip on both components and yields a single undo vector with one entry per
    // component; cb had no tip before, so its old value is null.
    table.setValueAt("shared tip", tip, 1);
    assertEquals("shared tip", tf.getDoocsToolTipText());
    assertEquals("shared tip", cb.getDoocsToolTipText());
    assertEquals("shared tip", table.getValueAt(tip, 1));
    assertEquals(2, undo.get(0).size());
    assertSame(cb, undo.get(0).get(1).comp);
    assertNull(undo.get(0).get(1).oldValue);
    // A tooltip change updates the editor once and leaves the tree alone.
    assertEquals(1, events[0]);
    assertEquals(0, events[1]);

    table.DOOCSObjectSelected(new DOOCSComponent[] { tf });
    // Bounds are clamped into the 400-wide pane: x -10 becomes 0 and width 500 becomes 400, giving
    // 0,20,400,30.
    table.setValueAt("-10,20,500,30", row(table, "bounds"), 1);
    assertEquals("0,20,400,30", undo.get(1).get(0).newValue);
    // A rename counts as the third undo vector and is the first change that updates the tree.
    table.setValueAt("renamed", row(table, "name"), 1);
    assertEquals("renamed", tf.getName());
    assertEquals(1, events[1]);

    tf.setLocation(350, 20);
    table.DOOCSObjectSelected(new DOOCSComponent[] { tf, cb });
    // tf sits at x 350, so only 50 pixels remain and its width 100 becomes 50; cb at x 0 keeps
    // 100,20.
    table.setValueAt("100,20", row(table, "size"), 1);
    assertEquals("50,20", undo.get(3).get(0).newValue);
    assertEquals("clamped for the first only", "100,20", undo.get(3).get(1).newValue);
  }

  @Test
  public void inspectorTreeShowsThePanel() {
    InspectorTreeModel model = new InspectorTreeModel(editor);
    // The model mirrors the containers: editor, then pane, then the three widgets.
    assertSame(pane, model.getChild(editor, 0));
    assertEquals(3, model.getChildCount(pane));
    assertTrue(model.isLeaf(sl));
    // The combo box counts as having no children here, even though it holds Swing components of
    // its own.
    assertEquals(0, model.getChildCount(cb));
    Object[] path = model.getPathForNode(tf).getPath();
    assertArrayEquals(new Object[] { editor, pane, tf }, path);
    // A component outside the editor has no path.
    assertNull(model.getPathForNode(new DOOCSTextField()));
  }

  @Test
  public void aboutShowsTheVersions() {
    About about = new About(null, false);
    StringBuilder text = new StringBuilder();
    // Collects the text of every label and text area in the dialog, depth first.
    collect(about.getContentPane(), text);
    assertTrue(text.toString().contains("jdoocs Version: " + EqCall.versionString()));
    assertTrue(text.toString().contains("jddd Version: " + jddd.versionString));
    assertTrue(text.toString().contains("licence"));
    about.dispose();
  }

  /**
   * Texts are joined with no separator, so each contains-check only succeeds when the phrase lies
   * within a single component's text.
   */
  private static void collect(Container c, StringBuilder text) {
    for (Component child : c.getComponents()) {
      if (child instanceof JLabel)
        text.append(((JLabel) child).getText());
      if (child instanceof JTextArea)
        text.append(((JTextArea) child).getText());
      if (child instanceof Container)
        collect((Container) child, text);
    }
  }
}
