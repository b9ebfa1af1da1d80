package JalveZo;

import editor.undo.SetProperty;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.MouseInputListener;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqCallback;
import ttf.doocs.clnt.EqData;

/**
 * Represents a simple edit text field, displaying arbitrary strings. <br>
 * The parameters which can be changed in an *.jddg file are enclosed in <> and
 * separated by a |.
 * In the following each parameter is described briefly. <br> <adr> :
 * The DOOCS address of the TextField, which specifies the data it shows. This can
 * be either a simple String, a number, an array of string. If it is the
 * test.string of the testserver it looks like
 * rfx.tests.ttfperls/DBL/testserver/test.string. <br> <updateTime>
 * ( default : 0.0 )  : By default (0.0 or empty), the Textfield is updated by
 * monitors on the data specified with the address. Otherwise the data are
 * polled with the specified update time in seconds. <br> <layer> ( default: NONE
 * ) : This parameter identifies a layer in the java class DOOCSParameter
 * (getParentLayeredPaneForLayer(String layer)). This can be every layer which is listed in
 * DOOCSParameter.Layers. <br> <border> (default: true ) : Defines whether there
 * is a visible border or whether it is only visible while the field has the focus. <br>
 * <scale> ( default: true ) : This parameter defines whether you
 * can scale the shape, while you are in the run mode. <br> <name> :
 * This parameter is used to identify the TextField. <br>
 * <bounds> : This is the size and position of the
 * TextField. <br> <textColor> : The color of the Text is
 * specified here, just use java Colors. e.g. black. <br> <bgColor> :
 * The backgroundcolor of the TextField, just use java Colors. e.g. blue. <br>
 * <textFont> : This is the font of the Text. <br>
 */
public class DOOCSTextField extends JTextField implements DOOCSComponent, ActionListener, EqCallback {
  // for DOOCS
  private MouseAdapter listener;
  private FocusAdapter listener2;
  private String errorMessage = null;
  private long timeStamp = 0;
  private String doocsAddress = null;
  private String fullDoocsAddress = null;
  private String doocsToolTipText = null;
  private boolean doocsBorder = true;
  private float doocsUpdateTime = 0;
  private boolean doocsScale = true;
  private String doocsLayer = "NONE";
  private boolean doocsRunMode = false;
  private Rectangle m_initialBounds;
  // intern variables
  private final Border border;
  private Color bgColor;
  private Color colRed; // background color on errors
  private Color colYellow; // background color after a successful write
  private final int typingDelay = 10000;

  // DOOCS connection
  private EqCall eq = new EqCall();
  private EqData ed = new EqData();
  private EqData readData;
  private EqAdr adrData = null;
  //
  private String readValue = null;
  private int dataType;
  private boolean pauseUpdate;

  //monitor state variables, used as callback indicator
  private static final int isData = 1;        // So data from the original address
  private static final int isEGU = 2;         // EGU from the original address

  public DOOCSTextField() {
    setPreferredSize(new Dimension(100, 20));
    setSize(new Dimension(100, 20));
    // in write-modus
    setEnabled(doocsRunMode);
    addActionListener(this);
    // Captured before any border change, so setDefaultBorder can restore the look-and-feel border.
    border = this.getBorder();
    bgColor = this.getBackground();
    colRed = new Color(1.0f, 0.5f, 0.5f);
    colYellow = new Color(.99f, .99f, .5f);
    readData = new EqData();
    pauseUpdate = false;
    dataType = 0;        // don't already know datatype of property

    listener = new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // A click or keystroke sets pauseUpdate, after which callbacks still update readValue but
        // no longer overwrite the text being edited, until typingDelay ms have passed.
        pauseUpdate = true;
        timeStamp = System.currentTimeMillis();
      }
    };

    // show borders if not disabled
    listener2 = new FocusAdapter() {
      // With doocsBorder false, the border is visible only while the field has focus.
      public void focusGained(FocusEvent e) {
        if (!getDoocsBorder())
          setDefaultBorder();
      }

      public void focusLost(FocusEvent e) {
        if (!getDoocsBorder())
          setEmptyBorder();
      }
    };
    addFocusListener(listener2);

    addKeyListener(new KeyListener() {
      public void keyTyped(KeyEvent e) {
        timeStamp = System.currentTimeMillis();
        pauseUpdate = true;
      }

      public void keyPressed(KeyEvent e) {
      }

      public void keyReleased(KeyEvent e) {
      }
    });
  }

  /**
   * Restores the default border and background color
   */
  private void setDefaultBorder() {
    setBorder(border);
    setBackground(bgColor);
  }

  /**
   * deletes the border
   */
  private void setEmptyBorder() {
    setBorder(BorderFactory.createEmptyBorder());
    // The background is matched to the enclosing layered pane, so a field without a border blends
    // in.
    setBackground(DOOCSParameter.getParentLayeredPane(this).getBackground());
  }

  /**
   * Write the value of the TextField in run-modus to the given DOOCS-Propertyaddress
   */
  @Override
  public void actionPerformed(ActionEvent evt) {

    if (!doocsRunMode)
      return;
    if (fullDoocsAddress == null)
      return;
    if (fullDoocsAddress.length() <= 5)
      return;
    // This local shadows the field ed, so the request data handed to the monitor is left untouched
    // by the write.
    EqData ed = new EqData();    // data to write to DOOCS
    EqData data = new EqData();
    if (readData.error() == 0) {    // no error while searching the data
      String doocsValue = this.getText();
      // The type is taken from the last read only while still unknown; dataCallback overwrites
      // dataType on every successful read, so after that the monitor's type wins.
      if (dataType == 0)  // read out the datatype once
        dataType = readData.type();
      // Always a single element, so only the whole text is written, even when the property is an
      // array.
      ed.allocate_array(dataType, 1, 0);
      ed.set_from_string(doocsValue);
      eq.set(adrData, ed, data);
      if (data.error() != 0) {        // writing failed
        setBackground(colRed);
        new ShowException(null, this.getName(), data.get_string_arg());
      } else {      // Writing successful
        setBackground(colYellow);
        // Backdates the stamp by typingDelay minus one second: 10000 - 1000 = 9000 ms earlier, so
        // a 10 s delay counted from this stamp runs out one second after the write.
        timeStamp = (System.currentTimeMillis() - typingDelay + 1000);
      }
    } else { // error while specifying address
      // The error text from the read replaces the field's content and the background turns red.
      readValue = readData.get_string();
      errorMessage = readValue;
      setBackground(colRed);
      setText(errorMessage);
    }
  }

  /**
   * Starts the monitor on the address. An update time of 0.0 uses
   * MODE_SINGLE, any other update time MODE_DATACHANGE, with the update time in seconds.
   */
  private void startMonitors() {
    int state = isData;      // callback indicator
    if (doocsUpdateTime == 0) {
      // MODE_SINGLE is used for an update time of exactly 0 and MODE_DATACHANGE for any other
      // value. isData travels as userData and selects the branch in dataCallback.
      eq.get_monitor(this.adrData, this.ed, this.readData, EqCall.MODE_SINGLE, doocsUpdateTime, this, state);
    } else {
      eq.get_monitor(this.adrData, this.ed, this.readData, EqCall.MODE_DATACHANGE, doocsUpdateTime, this, state);
    }
    if (readData.error() != 0) {
      readValue = readData.get_string();
      errorMessage = readValue;
      setBackground(colRed);
    }
  }


  /**
   * Does nothing, because you can't add text by Drag and Drop
   *
   * @param text
   */
  @Override
  public void setDnDText(String text) {
  }

  /**
   * No text can be dropped on another component.
   *
   * @return null
   */
  public String getDnDText() {
    return null;
  }

  /**
   * Returns the name of this TextField by toString().
   *
   * @return the name
   */
  @Override
  public String toString() {
    return this.getName();
  }

  /**
   * Set the DOOCS address, which specifies the data, shown by the TextField.
   *
   * @param address The DOOCS address, without a doocs-server.
   */
  public void setDoocsAddress(String address) {
    this.doocsAddress = address;
  }

  /**
   * Get the DOOCS address, which specifies the data, shown by the TextField.
   *
   * @return The DOOCS address, without a doocs-server.
   */
  public String getDoocsAddress() {
    return this.doocsAddress;
  }

  /**
   * If the new full address differs from the already existing fullDoocsAddress, the
   * monitor to the old full address is stopped and, in run mode, a new monitor is started to the
   * given new full address.
   *
   * @param address the full address, with the DOOCS server
   */
  @Override
  public void setFullDoocsAddress(String address) {
    if (address == null)
      return;
    // The current address again keeps the old monitor, and the text is not reset.
    if ((fullDoocsAddress == null) || (!address.equals(fullDoocsAddress))) {
      this.fullDoocsAddress = address;
      // Shown until the first callback replaces it.
      this.setText("...");    // Entering waiting-mode
      if (adrData != null) {
        // The old monitor is cleared before adrData is replaced, since clear_monitor needs the old
        // address object.
        eq.clear_monitor(adrData);        // delete old monitor
      }

      adrData = new EqAdr(fullDoocsAddress);
      if ((adrData == null) || (!adrData.isValidAdr()))
        adrData = null;
      else {
        // Outside run mode only the address is stored; setRunMode(true) starts the monitor later.
        if (doocsRunMode) {
          startMonitors();
        }
      }
    }
  }

  /**
   * Get the full DOOCS address of the TextField.
   *
   * @return full DOOCS address of the TextField
   */
  @Override
  public String getFullDoocsAddress() {
    return this.fullDoocsAddress;
  }

  /**
   * Set the ToolTipText
   *
   * @param ttt ToolTipText
   */
  @Override
  public void setDoocsToolTipText(String ttt) {
    this.doocsToolTipText = ttt;
  }

  /**
   * Get the ToolTipText
   *
   * @return ToolTipText
   */
  @Override
  public String getDoocsToolTipText() {
    return this.doocsToolTipText;
  }

  /**
   * Sets the update time in Seconds for updating the TextField
   * (0.0 if you want to use event driven data). Other values below 0.1 are raised to 0.1.
   *
   * @param time
   */
  public void setDoocsUpdateTime(float time) {
    // Negative values are raised as well: both -1 and 0.05 become 0.1, while 0 stays 0.
    if (time != 0.0 && time < 0.1)
      time = (float) 0.1;
    this.doocsUpdateTime = time;
  }

  /**
   * Get the time of update intervall for the TextField.
   *
   * @return Time in Seconds.
   */
  public float getDoocsUpdateTime() {
    return this.doocsUpdateTime;
  }

  /**
   * Sets the scale during Runtime
   *
   * @param scale true or false
   */
  @Override
  public void setDoocsScale(boolean scale) {
    this.doocsScale = scale;
  }

  /**
   * Get the scale
   *
   * @return scale
   */

  @Override
  public boolean getDoocsScale() {
    return this.doocsScale;
  }

  @Override
  public void setDoocsLayer(String layer) {
    this.doocsLayer = layer;
  }

  @Override
  public String getDoocsLayer() {
    return doocsLayer;
  }

  /**
   * Set the border of the TextField
   *
   * @param b
   */
  public void setDoocsBorder(boolean b) {
    this.doocsBorder = b;
  }

  /**
   * Get the doocsBorder
   *
   * @return doocsBorder
   */
  public boolean getDoocsBorder() {
    return this.doocsBorder;
  }

  /**
   * Switches between run mode, with monitors to DOOCS, and edit mode.
   *
   * @param bRun
   */
  @Override
  public void setRunMode(boolean bRun) {

    this.doocsRunMode = bRun;
    // The enabled state follows run mode, so the field can only be edited while running.
    setEnabled(bRun);

    if (bRun) {
      // delete border if possible
      if (!getDoocsBorder())
        setEmptyBorder();

      addMouseListener(listener);

      // Monitors to DOOCS
      startMonitors();

    } else {
      removeMouseListener(listener);

      if (adrData != null) {
        // adrData is kept, so a later switch back to run mode monitors the same address again.
        eq.clear_monitor(adrData);        // delete all monitors
      }
    }
  }

  /**
   * Get the status, if DOOCS-Editor is working, or in edit-mode
   *
   * @return true, if DOOCS-Editor is working in Run-Mode, otherwise false
   */
  @Override
  public boolean isRunMode() {
    return this.doocsRunMode;
  }

  @Override
  public void setInitialBounds(Rectangle bounds) {
    m_initialBounds = bounds;
  }

  @Override
  public Rectangle getInitialBounds() {
    return m_initialBounds;
  }

  //############# Persistence Delegate #####################
  @Override
  public DOOCSParameter[] getDOOCSParameterList() {
    DOOCSParameter[] parameters =
        {new DOOCSParameter("name", DOOCSParameter.ParameterTypes.STRING, DOOCSParameter.Levels.NORMAL),
         new DOOCSParameter("adr", DOOCSParameter.ParameterTypes.DOOCSADDRESS, DOOCSParameter.Levels.NORMAL),
         new DOOCSParameter("updateTime", DOOCSParameter.ParameterTypes.FLOAT, DOOCSParameter.Levels.NORMAL),
         new DOOCSParameter("border", DOOCSParameter.ParameterTypes.BOOLEAN, DOOCSParameter.Levels.NORMAL),
         new DOOCSParameter("textFont", DOOCSParameter.ParameterTypes.FONT, DOOCSParameter.Levels.NORMAL),
         new DOOCSParameter("textColor", DOOCSParameter.ParameterTypes.COLOR, DOOCSParameter.Levels.NORMAL),
         new DOOCSParameter("bgColor", DOOCSParameter.ParameterTypes.COLOR, DOOCSParameter.Levels.NORMAL),
         new DOOCSParameter("toolTipText", DOOCSParameter.ParameterTypes.STRING, DOOCSParameter.Levels.NORMAL),
         new DOOCSParameter("layer", DOOCSParameter.ParameterTypes.LAYER, DOOCSParameter.Levels.NORMAL),
         new DOOCSParameter("scale", DOOCSParameter.ParameterTypes.BOOLEAN, DOOCSParameter.Levels.SCALE),
         new DOOCSParameter("bounds", DOOCSParameter.ParameterTypes.BOUNDS, DOOCSParameter.Levels.SCALE)};
    return parameters;
  }

    @Override
    public String[] getDOOCSPropertyAllowedValues(String parameter) {
        return null;
    }

    @Override
  public StringBuffer getDOOCSXmlStructure() {
    StringBuffer xmlStructure = new StringBuffer("<DOOCSTextField ");
    // name and bounds are written as attributes; every other listed parameter becomes a child
    // element, empty when its value is null. size and runMode are not in the list, so they are
    // never saved.
    xmlStructure.append("name=\"" + DOOCSParameter.correct(getName()) + "\" ");
    xmlStructure.append("bounds=\"" + DOOCSParameter.getDoocsBounds(getBounds()) + "\">");
    DOOCSParameter[] param = getDOOCSParameterList();
    for (int i = 0; i < param.length; i++) {
      if (!(param[i].parameter.equalsIgnoreCase("name") || param[i].parameter.equalsIgnoreCase("bounds"))) {
        xmlStructure.append("<" + param[i].parameter + ">");
        if (getDOOCSParameter(param[i].parameter) != null)
          xmlStructure.append(DOOCSParameter.correct(getDOOCSParameter(param[i].parameter).toString()));
        xmlStructure.append("</" + param[i].parameter + ">");
      }
    }
    xmlStructure.append("</DOOCSTextField>\n");
    return xmlStructure;
  }

  @Override
  public void setDOOCSParameter(String parameter, String value) {
    if (parameter.equalsIgnoreCase("name"))
      setName(value);
    else if (parameter.equalsIgnoreCase("adr"))
      setDoocsAddress(value);
    else if (parameter.equalsIgnoreCase("updateTime"))
      setDoocsUpdateTime(Float.parseFloat(value));
    else if (parameter.equalsIgnoreCase("textFont")) {
      setFont(DOOCSParameter.convertToFont(value));
      // A larger font may need a taller field, so the height is checked after setFont.
      checkBoundsForNewFont();
    } else if (parameter.equalsIgnoreCase("textColor"))
      setForeground(DOOCSParameter.convertToColor(value));
    else if (parameter.equalsIgnoreCase("bgColor")) {
      setBackground(DOOCSParameter.convertToColor(value));
      // bgColor is kept in step, so restoring after an error or a write goes back to the
      // configured color and not the default.
      bgColor = getBackground();
    } else if (parameter.equalsIgnoreCase("toolTipText"))
      setDoocsToolTipText(value);
    else if (parameter.equalsIgnoreCase("layer"))
      setDoocsLayer(value);
    else if (parameter.equalsIgnoreCase("scale"))
      setDoocsScale(Boolean.parseBoolean(value));
    else if (parameter.equalsIgnoreCase("bounds"))
      setBounds(DOOCSParameter.convertToBounds(value));
    else if (parameter.equalsIgnoreCase("size"))
      setSize(DOOCSParameter.convertToSize(value));
    else if (parameter.equalsIgnoreCase("runMode"))
      setRunMode(Boolean.parseBoolean(value));
    else if (parameter.equalsIgnoreCase("border"))
      setDoocsBorder(Boolean.parseBoolean(value));
    else
      System.out.println("DOOCSTextField.setDOOCSParameter: wrong parameter " + parameter);
    // Also runs for an unknown parameter, after the message is printed.
    repaint();
  }

  @Override
  public Object getDOOCSParameter(String parameter) {
    if (parameter.equalsIgnoreCase("name"))
      return getName();
    else if (parameter.equalsIgnoreCase("adr"))
      return getDoocsAddress();
    else if (parameter.equalsIgnoreCase("updateTime"))
      return getDoocsUpdateTime();
    else if (parameter.equalsIgnoreCase("textFont"))
        return DOOCSParameter.getDoocsFont(getFont());
    else if (parameter.equalsIgnoreCase("textColor"))
        return DOOCSParameter.getDoocsColor(getForeground());
    else if (parameter.equalsIgnoreCase("bgColor"))
        return DOOCSParameter.getDoocsColor(bgColor);
    else if (parameter.equalsIgnoreCase("toolTipText"))
            return getDoocsToolTipText();
    else if (parameter.equalsIgnoreCase("layer"))
      return getDoocsLayer();
    else if (parameter.equalsIgnoreCase("scale"))
      return getDoocsScale();
    else if (parameter.equalsIgnoreCase("bounds"))
      return DOOCSParameter.getDoocsBounds(getBounds());
    else if (parameter.equalsIgnoreCase("size"))
      return DOOCSParameter.getDoocsSize(getSize());
    else if (parameter.equalsIgnoreCase("border"))
      return getDoocsBorder();
    else if (parameter.equalsIgnoreCase("runMode"))
      return isRunMode();
    System.out.println("DOOCSTextField.getDOOCSParameter: wrong parameter " + parameter);
    return null;
  }

  @Override
  public void addDOOCSMouseListener(MouseInputListener ml) {
    addMouseListener(ml);
    addMouseMotionListener(ml);
  }

  private void checkBoundsForNewFont() {
    Font f = getFont();
    int fontHeight = (int) f.getStringBounds("ABCT", getFontMetrics(f).getFontRenderContext()).getHeight();
    // Grows only, never shrinks, and keeps x, y and width: height 20 with a 24-pixel font becomes
    // height 24.
    if (getBounds().getHeight() < fontHeight) {
      Rectangle rbounds = getBounds();
      rbounds.setSize(rbounds.width, fontHeight);
      setBounds(rbounds);
    }
  }

  //#### Operations ################################

  @Override
  public Vector<SetProperty> flipHorizontal(Vector<SetProperty> change) {
    // implements what to do when flipping horizontally;
    return change;
  }

  @Override
  public Vector<SetProperty> flipVertical(Vector<SetProperty> change) {
    // implements what to do when flipping vertically;
    return change;
  }

  @Override
  public Vector<SetProperty> rotateLeft(Vector<SetProperty> change) {
    // implements what to do when rotating to the left (every 90°);
    return change;
  }

  @Override
  public Vector<SetProperty> rotateRight(Vector<SetProperty> change) {
    // implements what to do when rotating to the right (every 90°)
    return change;
  }

  //################ DOOCS stuff ##################################
  public void dataCallback(EqData dataOut, Object userData) {
    // The cast throws on null or on anything other than an Integer. Unknown states fall through,
    // and the current readValue is still shown.
    switch ((Integer) userData) {
      case isData: {
        if (dataOut.error() == 0) { // no error while searching the property
          errorMessage = null;
          // For .EGU addresses get_string is used; for all other addresses get_string_arg is used.
          // For arrays only the first element is shown.
          if (fullDoocsAddress.endsWith(".EGU")) {
            if (dataOut.array_length() > 1) {

              String ar_name = dataOut.get_string(0);
              readValue = ar_name;

            } else {
              readValue = dataOut.get_string();
            }
          } else {
            if (dataOut.array_length() > 1) {

              String ar_name = dataOut.get_string_arg(0);
              readValue = ar_name;

            } else {
              String ar_name = dataOut.get_string_arg();
              readValue = ar_name;
            }
          }
          // The type is refreshed on every successful read, so later writes use the current type.
          dataType = dataOut.type();

          // A successful read clears the red or yellow marking left by an error or a write.
          setBackground(bgColor);
        } else {
          this.readValue = dataOut.get_string();
          // errorMessage is reset only by a successful read, so a run of errors prints once and
          // the next failure after a recovery prints again.
          if (errorMessage == null) { // report only the first error in the Console
            errorMessage = readValue;
            this.setBackground(colRed);
            System.out.println(DOOCSParameter.getFullName(this) + ": " + fullDoocsAddress + ": " + this.errorMessage);
          }
        }
        break;
      }
      default:
        break;
    }
    //	show data in TextField
    if (pauseUpdate && System.currentTimeMillis() - timeStamp > typingDelay)
      pauseUpdate = false;
    if (!pauseUpdate) {
      if (readValue != null && !readValue.equals(getText())) { // check for valid and new data
        String setValue = readValue;
        setText(setValue);
      }
    }
  }
}
