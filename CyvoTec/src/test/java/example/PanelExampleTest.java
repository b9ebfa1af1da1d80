/*
 * Builds the example panel on the event thread and uses it as a user would: the first item of the
 * first menu toggles run mode, the second takes back the last edit, a mouse press selects a
 * widget, and the props table edits it. Each test creates its own PanelExample and reaches into
 * its pane, frame, editor, props and inspector fields. Live values are awaited by polling for up
 * to about five seconds.
 */
package example;

import static org.junit.Assert.*;

import JalveZo.DOOCSDial;
import JalveZo.DOOCSTextField;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The example as the README starts it: its widgets inherit the pane's address and show live values
 * once the Run switch is on.
 */
public class PanelExampleTest {
  @Test
  public void runSwitchShowsLiveValues() throws Exception {
    // A one-element array lets the lambda pass the instance out from the event thread.
    PanelExample[] example = new PanelExample[1];
    SwingUtilities.invokeAndWait(() -> example[0] = new PanelExample());
    // Component 1 of the pane is expected to be the text field, and its address to resolve to LOC1
    // in this example.
    DOOCSTextField tf = (DOOCSTextField) example[0].pane.getComponent(1);
    assertEquals("TEST.DOOCS/PANEL/LOC1/FLOAT", tf.getFullDoocsAddress());
    JCheckBoxMenuItem run = (JCheckBoxMenuItem) example[0].frame.getJMenuBar().getMenu(0).getItem(0);
    // Clicking the Run switch starts run mode; clicking it a second time below must end it.
    SwingUtilities.invokeAndWait(run::doClick);
    for (int i = 0; i < 100 && !"1.5".equals(tf.getText()); i++)
      Thread.sleep(50);
    assertEquals("1.5", tf.getText());
    SwingUtilities.invokeAndWait(run::doClick);
    assertFalse(example[0].editor.isRunMode());
  }

  @Test
  public void clickingAWidgetFillsThePropertyTableAndTheTree() throws Exception {
    PanelExample[] example = new PanelExample[1];
    SwingUtilities.invokeAndWait(() -> example[0] = new PanelExample());
    DOOCSTextField tf = (DOOCSTextField) example[0].pane.getComponent(1);
    press(tf);
    assertTrue(example[0].props.getRowCount() > 5);
    assertSame(tf, example[0].inspector.getSelectionPath().getLastPathComponent());
    // Row 7 is expected to be the tooltip row for a text field.
    SwingUtilities.invokeAndWait(() -> example[0].props.setValueAt("tip", 7, 1));
    assertEquals("tip", tf.getDoocsToolTipText());
    // The second item of the first menu must take back the tip edit, leaving the tooltip null
    // again.
    SwingUtilities.invokeAndWait(example[0].frame.getJMenuBar().getMenu(0).getItem(1)::doClick);
    assertNull(tf.getDoocsToolTipText());

    DOOCSDial dial = (DOOCSDial) example[0].pane.getComponent(3);
    // A press on the spinner's inner text field must select the dial itself, not the field.
    press(((JSpinner.DefaultEditor) dial.getEditor()).getTextField());
    assertSame(dial, example[0].inspector.getSelectionPath().getLastPathComponent());
  }

  private static void press(Component c) throws Exception {
    // Dispatches a MOUSE_PRESSED at (5,5) directly on the event thread, without a real mouse.
    SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED,
        0, 0, 5, 5, 1, false)));
  }

  @Test
  public void anEditedAdrIsReadInRunMode() throws Exception {
    PanelExample[] example = new PanelExample[1];
    SwingUtilities.invokeAndWait(() -> example[0] = new PanelExample());
    DOOCSTextField tf = (DOOCSTextField) example[0].pane.getComponent(1);
    press(tf);
    SwingUtilities.invokeAndWait(() -> {
      // The adr row is looked up by name rather than position; the edit and the start of run mode
      // happen in one event-thread step.
      for (int row = 0; row < example[0].props.getRowCount(); row++)
        if ("adr".equals(((List<?>) example[0].props.getValueAt(row, 0)).get(0)))
          example[0].props.setValueAt("///DOUBLE", row, 1);
      example[0].editor.setRunMode(true);
    });
    for (int i = 0; i < 100 && !"3.25".equals(tf.getText()); i++)
      Thread.sleep(50);
    // DOUBLE is expected to read 3.25; run mode is switched off again at the end.
    assertEquals("3.25", tf.getText());
    SwingUtilities.invokeAndWait(() -> example[0].editor.setRunMode(false));
  }
}
