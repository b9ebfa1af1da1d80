/*
 * Drives each kind of DOOCS widget in run mode inside one layered pane and checks what it shows,
 * what it writes back and how it reacts to bad input. Every test builds its widget through run,
 * which sets the parameters, gives the pane the base address TEST.DOOCS/PANEL/LOC2/, adds the pane
 * to the editor once, lets DOOCSParser.inherit pass the address down and switches the widget on.
 * Values are preset and read back through the eq client at that same base address. Widgets update
 * asynchronously, so the tests poll with waitFor. After each test, editMode takes the editor back
 * out of run mode.
 */
package JalveZo;

import static org.junit.Assert.*;

import editor.DoocsCache;
import editor.EditorPanel;
import editor.undo.SetProperty;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqData;
import xmlparser.DOOCSParser;

/**
 * The widgets in run mode in a pane on "TEST.DOOCS/PANEL/LOC2/" of the DOOCS stand-in, under an X
 * display (Xvfb).
 */
public class WidgetsTest {
  /**
   * JUnit makes a fresh folder for each test, holding the files the text areas read, and deletes
   * it afterwards.
   */
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();
  /**
   * Root of the component tree; the pane joins it on the first run call, and editMode switches run
   * mode off through it.
   */
  private final EditorPanel editor = new EditorPanel();
  /**
   * One pane per test instance, so every widget created in a test method stays in it alongside the
   * earlier ones.
   */
  private final DOOCSLayeredPane pane = new DOOCSLayeredPane();
  /**
   * Reads and presets values independently of the widgets, so a test can check what a widget wrote
   * or change what it will see.
   */
  private final EqCall eq = new EqCall();

  /**
   * Tries up to 100 times, 50 ms apart (about five seconds), and returns as soon as the condition
   * holds; the final assert gives a failure message that names what was awaited.
   */
  static void waitFor(String what, BooleanSupplier ok) throws Exception {
    for (int i = 0; i < 100 && !ok.getAsBoolean(); i++)
      Thread.sleep(50);
    assertTrue(what, ok.getAsBoolean());
  }

  /**
   * invokeAndWait blocks until the block has run on the event thread, so the statements after it
   * see its effects; exceptions come back wrapped in InvocationTargetException.
   */
  static void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /**
   * For example, read("FLOAT") fetches TEST.DOOCS/PANEL/LOC2/FLOAT as a string.
   */
  private String read(String property) {
    return eq.get(new EqAdr("TEST.DOOCS/PANEL/LOC2/" + property), new EqData()).get_string();
  }

  /** the widget in the pane, with its parameters, the pane's address inherited, in run mode */
  private <T extends Component & DOOCSComponent> T run(T widget, String... parameters) throws Exception {
    onEdt(() -> {
      // Parameters come as name/value pairs; an odd count throws ArrayIndexOutOfBoundsException
      // when it reaches the last name.
      for (int i = 0; i < parameters.length; i += 2)
        widget.setDOOCSParameter(parameters[i], parameters[i + 1]);
      // The tests rely on a widget adr such as ///FLOAT resolving against this base to
      // TEST.DOOCS/PANEL/LOC2/FLOAT.
      pane.setDOOCSParameter("adr", "TEST.DOOCS/PANEL/LOC2/");
      pane.add(widget);
      // Only the first call adds the pane; later widgets just join the pane that is already in the
      // editor.
      if (pane.getParent() == null)
        editor.add(pane);
      // Inheritance runs after the widget has been added, so the widget has the pane's address
      // before run mode starts reading.
      DOOCSParser.inherit(editor);
      // Run mode is switched on this widget only, not on the whole editor.
      widget.setRunMode(true);
    });
    return widget;
  }

  @After
  public void editMode() throws Exception {
    // Turns run mode off for the whole tree after each test, so every widget of the test leaves
    // run mode.
    onEdt(() -> editor.setRunMode(false));
  }

  @Test
  public void textFieldShowsWritesAndMarksErrors() throws Exception {
    DOOCSTextField tf = run(new DOOCSTextField(), "adr", "///FLOAT", "updateTime", "0.1");
    // The test expects FLOAT to hold 2.5 at the start.
    waitFor("shows the value", () -> "2.5".equals(tf.getText()));
    onEdt(() -> {
      tf.setText("3.75");
      // postActionEvent fires the field's action as Enter would; the read right after expects the
      // write to be done by the time invokeAndWait returns.
      tf.postActionEvent();
    });
    assertEquals("3.75", read("FLOAT"));
    // After a successful write the field is expected to show this pale yellow background.
    assertEquals(new Color(.99f, .99f, .5f), tf.getBackground());

    DOOCSTextField bad = run(new DOOCSTextField(), "adr", "///NO_SUCH", "updateTime", "0.1");
    // A nonexistent property is expected to turn the background this light red.
    waitFor("red on error", () -> new Color(1.0f, 0.5f, 0.5f).equals(bad.getBackground()));
    // The bgColor parameter must still report the default background, so the error colour does not
    // end up in the saved parameters.
    assertEquals("the colour to save", DOOCSParameter.getDoocsColor(new DOOCSTextField().getBackground()),
        bad.getDOOCSParameter("bgColor"));

    DOOCSTextField unit = run(new DOOCSTextField(), "adr", "///SPECTRUM", "updateTime", "0.1");
    // The test treats "..." as what the field shows before any value has arrived.
    waitFor("a value", () -> !"...".equals(unit.getText()));
    onEdt(() -> {
      // The address is changed while in run mode and inherited again; the field must then switch
      // to the unit, expected to be mm.
      unit.setDOOCSParameter("adr", "///SPECTRUM.EGU");
      DOOCSParser.inherit(editor);
    });
    waitFor("the unit of the spectrum", () -> "mm".equals(unit.getText()));
  }

  @Test
  public void textAreaShowsFileLinesAndValues() throws Exception {
    File f = dir.newFile("log.txt");
    // With maxLineNumbers 2, only the last two of the three lines remain, so the area is expected
    // to show b\nc with no trailing newline.
    Files.write(f.toPath(), "a\nb\nc\n".getBytes());
    DOOCSTextArea local = run(new DOOCSTextArea(), "file", f.getPath(), "maxLineNumbers", "2",
        "updateTime", "0.1");
    waitFor("last two lines", () -> text(local).equals("b\nc"));

    File svn = dir.newFolder("repo");
    Files.write(new File(svn, "notes.txt").toPath(), "from the repository\n".getBytes());
    // The test expects a file path under /svn/ to be looked up below the folder named by
    // JSVN_ROOT; the property stays set for the rest of the JVM.
    System.setProperty("JSVN_ROOT", svn.getPath());
    DOOCSTextArea repo = run(new DOOCSTextArea(), "file", "/svn/notes.txt", "updateTime", "0.1");
    waitFor("repository file", () -> text(repo).startsWith("from the repository"));
    // Reading the repository file is expected to leave an entry for its /svn path in DoocsCache.
    assertNotNull(DoocsCache.getInstance().getFileInfo("/svn/notes.txt"));

    DOOCSTextArea values = run(new DOOCSTextArea(), "adr", "///ARRAY", "updateTime", "0.1");
    // For an address the area lists the values one per line, each followed by a newline; ARRAY is
    // expected to hold 5 down to 1.
    waitFor("the values", () -> text(values).equals("5.0\n4.0\n3.0\n2.0\n1.0\n"));
  }

  private static String text(DOOCSTextArea ta) {
    // The widget holds its JTextArea somewhere among its children; find returns the first one
    // found.
    return find(ta, JTextArea.class).getText();
  }

  @SuppressWarnings("unchecked")
  static <T> T find(Container c, Class<T> type) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child))
        return (T) child;
      if (child instanceof Container && find((Container) child, type) != null)
        return find((Container) child, type);
    }
    return null;
  }

  @Test
  public void comboBoxSelectsTheValueAndWritesAPick() throws Exception {
    EqData on = new EqData();
    on.set("ON");
    // Presetting MODE to ON lets the first poll select ON before the user pick.
    eq.set(new EqAdr("TEST.DOOCS/PANEL/LOC2/MODE"), on);
    // The text parameter lists the items, separated by semicolons.
    DOOCSComboBox cb = run(new DOOCSComboBox(), "adr", "///MODE", "text", "ON;OFF;STANDBY",
        "updateTime", "1");
    Thread.sleep(300); // after the first poll, before the next one
    // The pick falls between the first and second poll, so no poll replaces the selection before
    // it is written.
    onEdt(() -> cb.setSelectedItem("STANDBY"));
    waitFor("the first pick writes STANDBY", () -> "STANDBY".equals(read("MODE")));
    // Setting MODE back on the server side must be picked up by a later poll, which selects ON
    // again.
    eq.set(new EqAdr("TEST.DOOCS/PANEL/LOC2/MODE"), on);
    waitFor("selects ON", () -> "ON".equals(cb.getSelectedItem()));

    // Without a text parameter the box is expected to fill itself from the value it reads and
    // select it.
    DOOCSComboBox empty = run(new DOOCSComboBox(), "adr", "///MODE", "updateTime", "0.1");
    waitFor("an empty box lists the value", () -> "ON".equals(empty.getSelectedItem()));
  }

  @Test
  public void sliderFollowsAndAReleaseWrites() throws Exception {
    // With precision 0 the knob counts whole units, so INT's value 7 puts the knob at 7.
    DOOCSSlider sl = run(new DOOCSSlider(), "adr", "///INT", "minimum", "0", "maximum", "100",
        "precision", "0", "updateTime", "0.1");
    JSlider knob = find(sl, JSlider.class);
    waitFor("follows 7", () -> knob.getValue() == 7);
    onEdt(() -> {
      // Setting the adjusting flag and then clearing it mimics a drag that ends in a release; the
      // write is expected on the release and is checked right after.
      knob.setValueIsAdjusting(true);
      knob.setValue(30);
      knob.setValueIsAdjusting(false);
    });
    assertEquals("30", read("INT"));

    // Without a precision given, the maximum 9.7 must become a knob maximum of 97, so the knob
    // counts tenths.
    DOOCSSlider four = run(new DOOCSSlider(), "adr", "///IIII", "maximum", "9.7", "updateTime", "0.1");
    JSlider tenths = find(four, JSlider.class);
    assertEquals(97, tenths.getMaximum());
    // A value of 5 is therefore expected as knob position 50.
    waitFor("follows 5 in tenths", () -> tenths.getValue() == 50);
    // A plain setValue, with no adjusting flag, must write at once; IIII is then expected to read
    // 6 6 7 8.
    onEdt(() -> tenths.setValue(60));
    assertEquals("6 6 7 8", read("IIII"));
  }

  @Test
  public void dialStepsAndRefusesOutOfRange() throws Exception {
    // The name is matched against the title of the error dialog below; an updateTime of 1 keeps
    // the polls far enough apart for the timed steps.
    DOOCSDial dial = run(new DOOCSDial(), "name", "dial", "adr", "///DOUBLE", "precision", "2", "min", "0",
        "max", "10", "updateTime", "1");
    waitFor("shows 6.50", () -> "6.50".equals(dial.getValue()));
    // Runs the editor field's increment action directly instead of sending a key event.
    onEdt(() -> ((javax.swing.JSpinner.DefaultEditor) dial.getEditor()).getTextField().getActionMap()
        .get("upActionName").actionPerformed(null));
    // One step up from 6.5 is expected to write 7.5, a step of 1 at precision 2.
    waitFor("a step writes 7.5", () -> "7.5".equals(read("DOUBLE")));
    Thread.sleep(2100); // a poll that read 6.5 before the write has shown it, and the next 7.5
    waitFor("shows 7.50", () -> "7.50".equals(dial.getValue()));
    onEdt(() -> {
      // Off and on again; the down-click below checks that a pick still writes after a restart.
      dial.setRunMode(false);
      dial.setRunMode(true);
    });
    Thread.sleep(300); // after the first poll, before the next one
    // A synthetic click at (5,5) on the dial's second child must step down once, from 7.5 to 6.5.
    onEdt(() -> dial.getComponent(1).dispatchEvent(new java.awt.event.MouseEvent(dial.getComponent(1),
        java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
    waitFor("one step down after run mode again", () -> "6.5".equals(read("DOUBLE")));
    // Reading again after another 300 ms checks that exactly one step was written, not a repeated
    // one.
    Thread.sleep(300);
    assertEquals("6.5", read("DOUBLE"));

    // 12.00 lies above max 10, so the change must not be written: DOUBLE stays 6.5 and a dialog
    // titled with the widget name appears.
    onEdt(() -> dial.getModel().setValue("12.00"));
    assertEquals("6.5", read("DOUBLE"));
    waitFor("a message", () -> {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isVisible() && "dial".equals(((JDialog) w).getTitle()))
          return true;
      return false;
    });

    DOOCSDial fine = run(new DOOCSDial(), "adr", "///DOUBLE", "precision", "3", "max", "2000000",
        "updateTime", "0.1");
    EqData big = new EqData();
    big.set(1234567.891);
    eq.set(new EqAdr("TEST.DOOCS/PANEL/LOC2/DOUBLE"), big);
    // At precision 3 the value must show with exactly three decimals, 1234567.891, within the max
    // of 2000000.
    waitFor("a double at its precision", () -> "1234567.891".equals(fine.getValue()));
  }

  private static long newestThread() {
    // Thread ids are handed out in increasing order, so a thread started later has a larger id
    // than this maximum.
    return Thread.getAllStackTraces().keySet().stream().mapToLong(Thread::getId).max().getAsLong();
  }

  /** the threads started after the thread since that are in the run method of the widget's class */
  private static long pollers(Class<?> widget, long since) {
    // Only a frame whose class is exactly the widget class counts; frames of inner or lambda
    // classes carry other class names and are not matched.
    return Thread.getAllStackTraces().entrySet().stream().filter(e -> e.getKey().getId() > since
        && java.util.Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().equals(widget.getName())
            && f.getMethodName().equals("run"))).count();
  }

  @Test
  public void aWidgetSwitchedOffAndOnPollsOnOneThread() throws Exception {
    // Marks the id boundary before any of the three widgets starts.
    long since = newestThread();
    Component[] widgets = { run(new DOOCSTextArea(), "adr", "///INT", "updateTime", "0.2"),
        run(new DOOCSComboBox(), "adr", "///STRING", "updateTime", "0.2"),
        run(new DOOCSDial(), "adr", "///INT", "updateTime", "0.2") };
    onEdt(() -> {
      // Each widget is switched off and straight on again; if the old reader kept going, it would
      // show up as a second thread.
      for (Component w : widgets) {
        ((DOOCSComponent) w).setRunMode(false);
        ((DOOCSComponent) w).setRunMode(true);
      }
    });
    // Leaves time for the old readers to end and for the new ones to start running.
    Thread.sleep(700);
    for (Component w : widgets)
      assertEquals(w.getClass().getSimpleName(), 1, pollers(w.getClass(), since));
  }

  @Test
  public void locationChooserMovesThePane() throws Exception {
    DOOCSTextField tf = run(new DOOCSTextField(), "adr", "///INT");
    DOOCSLocationChooser lc = run(new DOOCSLocationChooser());
    // The chooser is expected to list two locations and to preselect LOC2 from the pane address.
    assertEquals(2, lc.getItemCount());
    assertEquals("LOC2", lc.getSelectedItem());
    // Choosing LOC1 changes the pane's address; the field must resolve ///INT against it with no
    // further inherit call from the test.
    onEdt(() -> lc.setSelectedItem("LOC1"));
    assertEquals("TEST.DOOCS/PANEL/LOC1/INT", tf.getFullDoocsAddress());
  }

  @Test
  public void deviceTreeBrowsesAndOpensADroppedAddress() throws Exception {
    DOOCSDeviceTree dt = run(new DOOCSDeviceTree());
    TransferHandler th = dt.getTransferHandler();
    // Imports a string as a drop would, setting the tree's text to the address.
    onEdt(() -> th.importData(new TransferHandler.TransferSupport(dt,
        new StringSelection("TEST.DOOCS/PANEL/LOC1/SPECTRUM"))));
    assertEquals("TEST.DOOCS/PANEL/LOC1/SPECTRUM", dt.getDnDText());
    // A private clipboard takes the export, so the system clipboard is left alone.
    Clipboard board = new Clipboard("drag");
    th.exportToClipboard(dt, board, TransferHandler.COPY);
    assertEquals("TEST.DOOCS/PANEL/LOC1/SPECTRUM", board.getData(DataFlavor.stringFlavor));

    // Text that is not an address must be refused, keeping the last address.
    onEdt(() -> dt.setDnDText("not an address"));
    assertEquals("TEST.DOOCS/PANEL/LOC1/SPECTRUM", dt.getDnDText());
  }

  @Test
  public void parametersRoundTripThroughXml() throws Exception {
    // One of each of the seven widget kinds; none is added to a pane or run.
    DOOCSComponent[] widgets = { new DOOCSTextField(), new DOOCSTextArea(), new DOOCSComboBox(),
        new DOOCSSlider(), new DOOCSDial(), new DOOCSLocationChooser(), new DOOCSDeviceTree() };
    for (DOOCSComponent w : widgets) {
      w.setDOOCSParameter("name", "w1");
      w.setDOOCSParameter("bounds", "5,6,120,40");
      // The tip holds <, > and &, so the XML must escape them for the parse to succeed.
      w.setDOOCSParameter("toolTipText", "a <tip> & more");
      String xml = w.getDOOCSXmlStructure().toString();
      // A fresh instance from the no-argument constructor receives the values read back from the
      // XML.
      DOOCSComponent copy = w.getClass().getDeclaredConstructor().newInstance();
      org.w3c.dom.Element e = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new org.xml.sax.InputSource(new java.io.StringReader(xml))).getDocumentElement();
      // The root element is expected to be named after the simple class name.
      assertEquals(w.getClass().getSimpleName(), e.getTagName());
      // name and bounds come back from attributes, and every other parameter from child elements.
      copy.setDOOCSParameter("name", e.getAttribute("name"));
      copy.setDOOCSParameter("bounds", e.getAttribute("bounds"));
      // Children with empty text are skipped, so for those the copy keeps its constructor default,
      // which must then match the original.
      for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
        if (!n.getTextContent().isEmpty())
          copy.setDOOCSParameter(n.getNodeName(), n.getTextContent());
      // Every listed parameter must match in string form; String.valueOf turns null into "null",
      // so two nulls compare equal.
      for (DOOCSParameter p : w.getDOOCSParameterList())
        assertEquals(w + "." + p.parameter, String.valueOf(w.getDOOCSParameter(p.parameter)),
            String.valueOf(copy.getDOOCSParameter(p.parameter)));
    }
    DOOCSSlider sl = new DOOCSSlider();
    // rotateLeft returns the undo entries; the first must name orientation and already match the
    // slider's new value.
    Vector<SetProperty> change = sl.rotateLeft(new Vector<SetProperty>());
    assertEquals("orientation", change.get(0).parameter);
    assertEquals(change.get(0).newValue, String.valueOf(sl.getDOOCSParameter("orientation")));
    // A text field has nothing to flip, so no change is recorded.
    assertTrue(new DOOCSTextField().flipHorizontal(new Vector<SetProperty>()).isEmpty());
  }
}
