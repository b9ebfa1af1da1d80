/*
 * Shows one value read from a DOOCS address in a spinner and writes user changes back to that
 * address. In run mode, a background thread polls the address, formats the value according to its
 * data type and puts it into the model. It sets init first, so the change event this causes is not
 * sent back to the server. User steps from the arrow keys or the arrow buttons change the model.
 * stateChanged then rereads the server value and writes the new one only if it differs and passes
 * the min/max check. caretPosition and kommaPosition pick one digit, and calculateStepSize turns
 * that digit's decimal place into the model's step size. The remaining methods store editor
 * properties and write them out as XML.
 */
package JalveZo;

import editor.undo.SetProperty;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputListener;
import javax.swing.text.DefaultFormatter;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqData;
import ttf.doocs.clnt.IIII;

import xmlparser.IntegerParser;

public class DOOCSDial extends JSpinner implements Runnable, ChangeListener, DOOCSComponent, MouseListener {

    /**
     * The polling thread. run keeps looping only while this field still refers to the running
     * thread, so when startThreads replaces it, any older thread exits at its next check.
     */
    private transient volatile Thread th;
    /**
     * Set by stopThreads and checked once per loop cycle. Stopping therefore takes effect after
     * the current read and sleep finish, with no interrupt.
     */
    private volatile boolean stop = false;
    private JFormattedTextField tf;
    private DOOCSDialNumberModel model;
    /**
     * caretPosition is the position just after the selected digit, so that digit is the character
     * at caretPosition - 1; it stays -1 until the first server value arrives. kommaPosition is the
     * index of '.' in the shown value, or -1 when there is none.
     */
    private int caretPosition = -1, kommaPosition = -1;
    private MouseMotionAdapter listenerDrag;
    private String errorMessage = null;
    /**
     * When true, the next stateChanged call only clears the flag and returns. This keeps a value
     * that came from the server, and the first change, from being written back.
     */
    private boolean init = true;
    /**
     * Set by mouseEntered so that mouseClicked keeps the stored caretPosition instead of reading
     * the text field's own caret.
     */
    private boolean mouseEnteredInTextField = false;
    //
    // DOOCS parameter
    //
    private String doocsAddress = null; // DOOCS address link
    private String fullDoocsAddress = null; // full DOOCS address
    /**
     * The parsed address. It is null when unset or invalid, and then both polling in run and
     * writing in stateChanged are skipped.
     */
    private EqAdr ea = null;
    private String doocsToolTipText = null; // tool tip text for DOOCS components
    private int doocsIndex = 0;
    /**
     * Seconds between polls. The sleep at the end of the run loop treats 0 and very small values
     * specially.
     */
    private float doocsUpdateTime = 10.f;
    /**
     * stateChanged checks the range only when max is greater than min, so the default pair 0 and 0
     * allows any value.
     */
    private double doocsMin = 0.0;
    private double doocsMax = 0.0;
    private int doocsPrecision = 2;
    private boolean doocsScale = true;
    private String doocsLayer = "NONE";
    private boolean doocsRunMode = false; // DEVELOP_MODE
    private Rectangle m_initialBounds;

    public DOOCSDial() {
        // setModel replaces the spinner's editor, so the text field is fetched only after the
        // model is set. The change listener is added afterwards, so setting the model fires
        // nothing to this class.
        model = new DOOCSDialNumberModel();
        setModel(model);
        addChangeListener(this);
        //
        // changes in textField
        //
        tf = ((JSpinner.DefaultEditor) this.getEditor()).getTextField();
        tf.setHorizontalAlignment(JTextField.RIGHT);
        tf.setSelectedTextColor(Color.YELLOW);
        tf.setEditable(true);
        ((DefaultFormatter) tf.getFormatter()).setOverwriteMode(false);
        // Starts disabled because doocsRunMode is false until setRunMode(true) is called.
        setEnabled(doocsRunMode);
        // Drops the UI's default listeners on the two arrow buttons. A click then steps only
        // through the listeners that setRunMode adds, which go through upActionPerformed and
        // downActionPerformed.
        removeOldMouseListeners(getComponent(0));
        removeOldMouseListeners(getComponent(1));
        addKeyStrokes();
        setPreferredSize(new Dimension(80, 20));
        setSize(new Dimension(80, 20));
        // Drag support: the drag listener below hands each drag to this handler as a copy. The
        // listener is attached only while running, by startThreads, and removed by stopThreads.
        setTransferHandler(new StringTransferHandler());
        listenerDrag = new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                JComponent c = (JComponent) e.getSource();
                TransferHandler th = c.getTransferHandler();
                th.exportAsDrag(c, e, TransferHandler.COPY);
            }
        };
    }

    /**
     * Removes every mouse listener whose string form contains "Button" (with the default toString,
     * that is the class name), and the step listeners that setRunMode added.
     */
    private void removeOldMouseListeners(Component comp) {
        MouseListener[] mls = comp.getListeners(MouseListener.class);
        for (int i = 0; i < mls.length; i++) {
            // Anonymous listener classes declared inside this class report DOOCSDial as their
            // enclosing class, which is how the step listeners added by setRunMode are recognised
            // and removed.
            if (mls[i].toString().contains("Button") || mls[i].getClass().getEnclosingClass() == DOOCSDial.class) {
                comp.removeMouseListener(mls[i]);
            }
        }
    }

    /**
     * Stops polling by flag only; the thread is neither joined nor interrupted and ends after its
     * current sleep.
     */
    public void stopThreads() {
        stop = true;
        removeMouseMotionListener(listenerDrag);
    }

    /**
     * Each call starts a fresh thread. Because run compares th with the current thread, a thread
     * from an earlier call stops at its next check.
     */
    public void startThreads() {
        stop = false;
        addMouseMotionListener(listenerDrag);
        th = new Thread(this);
        th.start();
    }

    @Override
    public void setDnDText(String str) {
        // nothing to do here
    }

    @Override
    public String getDnDText() {
        // The drag-and-drop text is the full address, not the shown value; dropped text is ignored
        // by setDnDText.
        return fullDoocsAddress;
    }

    //
    // react on mouse events
    //
    @Override
    public void mouseClicked(MouseEvent e) {
        // A real click takes the caret from the text field. A call from mouseEntered keeps the
        // last stored position instead.
        if (!mouseEnteredInTextField) {
            caretPosition = tf.getCaretPosition();
        }
        // If the caret sits just after '.', the selection would cover the point, so it moves back
        // onto the digit before it. Example: in 12.34 a caret at 3 becomes 2, selecting '2'.
        if ((kommaPosition != -1) && (kommaPosition == caretPosition - 1)) {
            caretPosition--;
        }
        // A caret at 0 would select nothing, so the first character is chosen.
        if (caretPosition == 0) {
            caretPosition++;
        }
        // The minus sign is not a digit: in -12 a caret at 1 becomes 2, selecting '1'.
        if (tf.getText().startsWith("-") && (caretPosition == 1)) {
            caretPosition++;
        }
        calculateStepSize();
        // The selection is applied again through invokeLater. It then runs after every listener of
        // this mouse event, including the text field's own caret handling, has finished.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                tf.select(caretPosition - 1, caretPosition);
            }
        });
        // Reset so that the next plain click reads the caret from the field again.
        mouseEnteredInTextField = false;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        //nothing
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        //nothing
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // Hovering focuses the field and reselects the stored digit, so the arrow keys work
        // without a click first.
        tf.requestFocusInWindow();
        mouseEnteredInTextField = true;
        mouseClicked(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        //nothing
    }

    public void mouseMoved(MouseEvent e) {
        //nothing
    }

    /**
     * react on arrow keys
     */
    private void addKeyStrokes() {
        // LEFT and RIGHT are rebound so they move the selected digit rather than the text caret.
        // Only caretPosition changes before calculateStepSize reselects and sets the new step.
        tf.getInputMap().put(KeyStroke.getKeyStroke("LEFT"), "leftActionName");
        tf.getActionMap().put("leftActionName", new AbstractAction("leftActionName") {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Stops at 1, the first character, and skips both the point and a leading minus
                // sign. In 12.34, moving left from 4 gives 3, which lies just after '.', so it
                // becomes 2.
                if ((tf.getText().length() > 0) && (caretPosition > 1)) {
                    caretPosition--;
                    if (kommaPosition == caretPosition - 1) {
                        caretPosition--;
                    }
                    if (tf.getText().startsWith("-") && (caretPosition == 1)) {
                        caretPosition++;
                    }
                    calculateStepSize();
                }
            }
        });
        tf.getInputMap().put(KeyStroke.getKeyStroke("RIGHT"), "rightActionName");
        tf.getActionMap().put("rightActionName", new AbstractAction("rightActionName") {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Stops at the last character. Moving right onto the point jumps past it: in 12.34
                // a caret at 2 goes to 3, then straight on to 4.
                if ((tf.getText().length() > 0) && (caretPosition < tf.getText().length())) {
                    caretPosition++;
                    if (kommaPosition == caretPosition - 1) {
                        caretPosition++;
                    }
                    calculateStepSize();
                }
            }
        });
        // UP and DOWN step the value by the current step size, the same as clicking the arrow
        // buttons.
        tf.getInputMap().put(KeyStroke.getKeyStroke("UP"), "upActionName");
        tf.getActionMap().put("upActionName", new AbstractAction("upActionName") {
            @Override
            public void actionPerformed(ActionEvent evt) {
                upActionPerformed();
            }
        });
        tf.getInputMap().put(KeyStroke.getKeyStroke("DOWN"), "downActionName");
        tf.getActionMap().put("downActionName", new AbstractAction("downActionName") {
            @Override
            public void actionPerformed(ActionEvent evt) {
                downActionPerformed();
            }
        });
    }

    /**
     * Does nothing unless the dial is running with a valid address. If the next value is one
     * character longer, the caret moves right so the same place stays selected: 99 with caret 2
     * becoming 100 leaves caret 3 on the last digit. Setting the model fires stateChanged, which
     * writes the value to the server.
     */
    private void upActionPerformed() {
        if (doocsRunMode && (ea != null)) {
            if (model.getValue().toString().length() < model.getNextValue().toString().length()) {
                caretPosition++;
            }
            model.setValue(model.getNextValue());
            // The caret is then kept off the point and within the new text length before the step
            // size is recomputed.
            if (kommaPosition == caretPosition - 1) {
                caretPosition--;
            }
            if (caretPosition > model.getValue().toString().length()) {
                caretPosition = model.getValue().toString().length();
            }
            calculateStepSize();
        }
    }

    private void downActionPerformed() {
        if (doocsRunMode && (ea != null)) {
            // If the previous value is shorter, for example 100 becoming 99, the caret moves left
            // so the same place stays selected, but never below 1.
            if ((model.getValue().toString().length() > model.getPreviousValue().toString().length()) && (caretPosition > 1)) {
                caretPosition--;
            }
            model.setValue(model.getPreviousValue());
            if (kommaPosition == caretPosition - 1) {
                caretPosition--;
            }
            if (caretPosition > model.getValue().toString().length()) {
                caretPosition = model.getValue().toString().length();
            }
            // Keeps the minus sign of a value that became negative from being the selected
            // character.
            if (tf.getText().startsWith("-") && (caretPosition == 1)) {
                caretPosition++;
            }
            calculateStepSize();
        }
    }

    @Override
    public String toString() {
        // The component prints as its name.
        return getName();
    }

    public void setDoocsAddress(String newLink) {
        // Only stores the link; ea is set by setFullDoocsAddress, not here.
        doocsAddress = newLink;
    }

    public String getDoocsAddress() {
        return doocsAddress;
    }

    @Override
    public void setFullDoocsAddress(String doocsAdr) {
        fullDoocsAddress = doocsAdr;
        // The address is parsed on every call. One that EqAdr reports as invalid leaves ea null,
        // so polling and writing stay off until a valid address is set.
        ea = new EqAdr(fullDoocsAddress);
        if (!ea.isValidAdr()) {
            ea = null;
        }
    }

    @Override
    public String getFullDoocsAddress() {
        return fullDoocsAddress;
    }

    public void setDoocsIndex(int index) {
        doocsIndex = index;
    }

    public int getDoocsIndex() {
        return doocsIndex;
    }

    @Override
    public void setDoocsToolTipText(String ttt) {
        doocsToolTipText = ttt;
    }

    @Override
    public String getDoocsToolTipText() {
        return doocsToolTipText;
    }

    public void setDoocsUpdateTime(float time) {
        doocsUpdateTime = time;

    }

    public float getDoocsUpdateTime() {
        return doocsUpdateTime;
    }

    public void setDoocsMin(double min) {
        doocsMin = min;
    }

    public double getDoocsMin() {
        return doocsMin;
    }

    public void setDoocsMax(double max) {
        doocsMax = max;
    }

    public double getDoocsMax() {
        return doocsMax;
    }

    public void setDoocsPrecision(int precision) {
        doocsPrecision = precision;
        // The precision is kept both here, where run uses it for formatting, and in the model.
        model.setPrecision(precision);

    }

    public int getDoocsPrecision() {
        return doocsPrecision;
    }

    @Override
    public void setDoocsScale(boolean scale) {
        doocsScale = scale;
    }

    @Override
    public boolean getDoocsScale() {
        return doocsScale;
    }

    @Override
    public void setDoocsLayer(String doocsLayer) {
        this.doocsLayer = doocsLayer;
    }

    @Override
    public String getDoocsLayer() {
        return doocsLayer;
    }

    @Override
    public void setRunMode(boolean run) {
        // Each call with true starts one more polling thread and adds one more pair of button
        // listeners. A call with false stops polling, drops the drag listener and removes this
        // class's listeners from the field and from both buttons.
        doocsRunMode = run;
        setEnabled(run);
        if (run) {
            startThreads();
            tf.addMouseListener(this);
            ((JButton) getComponent(0)).addMouseListener(new MouseListener() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    upActionPerformed();
                }

                @Override
                public void mousePressed(MouseEvent e) {
                    //nothing
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    //nothing
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    //nothing
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    //nothing
                }
            });
            ((JButton) getComponent(1)).addMouseListener(new MouseListener() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    downActionPerformed();
                }

                @Override
                public void mousePressed(MouseEvent e) {
                    //nothing
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    //nothing
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    //nothing
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    //nothing
                }
            });
        } else {
            stopThreads();
            tf.removeMouseListener(this);
            // Removes the step listeners by their enclosing class; the text field listener has
            // already been removed just above.
            removeOldMouseListeners(getComponent(0));
            removeOldMouseListeners(getComponent(1));
        }
    }

    @Override
    public boolean isRunMode() {
        return doocsRunMode;
    }

    @Override
    public void setInitialBounds(Rectangle bounds) {
        m_initialBounds = bounds;
    }

    @Override
    public Rectangle getInitialBounds() {
        return m_initialBounds;
    }

    //
    // DOOCS parameter interface
    //
    @Override
    public DOOCSParameter[] getDOOCSParameterList() {
        // This order is the order in which getDOOCSXmlStructure writes child elements. scale and
        // bounds are at SCALE level and all others at NORMAL level. size and runMode are handled
        // by the setter and getter but are not listed here.
        DOOCSParameter parameters[] = {
            new DOOCSParameter("name", DOOCSParameter.ParameterTypes.STRING, DOOCSParameter.Levels.NORMAL),
            new DOOCSParameter("adr", DOOCSParameter.ParameterTypes.DOOCSADDRESS, DOOCSParameter.Levels.NORMAL),
            new DOOCSParameter("index", DOOCSParameter.ParameterTypes.INTEGER, DOOCSParameter.Levels.NORMAL),
            new DOOCSParameter("updateTime", DOOCSParameter.ParameterTypes.FLOAT, DOOCSParameter.Levels.NORMAL),
            new DOOCSParameter("min", DOOCSParameter.ParameterTypes.DOUBLE, DOOCSParameter.Levels.NORMAL),
            new DOOCSParameter("max", DOOCSParameter.ParameterTypes.DOUBLE, DOOCSParameter.Levels.NORMAL),
            new DOOCSParameter("precision", DOOCSParameter.ParameterTypes.INTEGER, DOOCSParameter.Levels.NORMAL),
            new DOOCSParameter("textFont", DOOCSParameter.ParameterTypes.FONT, DOOCSParameter.Levels.NORMAL),
            new DOOCSParameter("textColor", DOOCSParameter.ParameterTypes.COLOR, DOOCSParameter.Levels.NORMAL),
            new DOOCSParameter("bgColor", DOOCSParameter.ParameterTypes.COLOR, DOOCSParameter.Levels.NORMAL),
            new DOOCSParameter("toolTipText", DOOCSParameter.ParameterTypes.STRING, DOOCSParameter.Levels.NORMAL),
            new DOOCSParameter("layer", DOOCSParameter.ParameterTypes.LAYER, DOOCSParameter.Levels.NORMAL),
            new DOOCSParameter("scale", DOOCSParameter.ParameterTypes.BOOLEAN, DOOCSParameter.Levels.SCALE),
            new DOOCSParameter("bounds", DOOCSParameter.ParameterTypes.BOUNDS, DOOCSParameter.Levels.SCALE)
        };
        return parameters;
    }
    
    @Override
    public String[] getDOOCSPropertyAllowedValues(String parameter) {
        // No parameter has a fixed list of choices.
        return null;
    }

    @Override
    public StringBuffer getDOOCSXmlStructure() {
        // name and bounds become attributes of the root element. Every other listed parameter
        // becomes a child element holding its getDOOCSParameter value passed through
        // DOOCSParameter.correct, or an empty element when that value is null. Example: <DOOCSDial
        // name="d" bounds="..."><adr>A</adr>...</DOOCSDial>.
        StringBuffer xmlStructure = new StringBuffer("<DOOCSDial ");
        xmlStructure.append("name=\"" + DOOCSParameter.correct(getName()) + "\" ");
        xmlStructure.append("bounds=\"" + DOOCSParameter.getDoocsBounds(this.getBounds()) + "\">");
        DOOCSParameter[] param = getDOOCSParameterList();
        for (int i = 0; i < param.length; i++) {
            if (param[i].parameter.equalsIgnoreCase("name") || param[i].parameter.equalsIgnoreCase("bounds")) {
                continue;
            }
            xmlStructure.append("<" + param[i].parameter + ">");
            if (getDOOCSParameter(param[i].parameter) != null) {
                xmlStructure.append(DOOCSParameter.correct(getDOOCSParameter(param[i].parameter).toString()));
            }
            xmlStructure.append("</" + param[i].parameter + ">");
        }
        xmlStructure.append("</DOOCSDial>\n");
        return xmlStructure;
    }

    @Override
    public void setDOOCSParameter(String parameter, String str) {
        // Names match regardless of case. Float and Double parsing throw on malformed text instead
        // of reporting it, while an unknown name is only printed. Every call ends with a repaint.
        if (parameter.equalsIgnoreCase("name")) {
            setName(str);
        } else if (parameter.equalsIgnoreCase("adr")) {
            setDoocsAddress(str);
        } else if (parameter.equalsIgnoreCase("index")) {
            setDoocsIndex(IntegerParser.parseInt(str));
        } else if (parameter.equalsIgnoreCase("updateTime")) {
            setDoocsUpdateTime(Float.parseFloat(str));
        } else if (parameter.equalsIgnoreCase("min")) {
            setDoocsMin(Double.parseDouble(str));
        } else if (parameter.equalsIgnoreCase("max")) {
            setDoocsMax(Double.parseDouble(str));
        } else if (parameter.equalsIgnoreCase("precision")) {
            setDoocsPrecision(IntegerParser.parseInt(str));
        } else if (parameter.equalsIgnoreCase("textFont")) {
            this.setFont(DOOCSParameter.convertToFont(str));
            // A larger font may need a taller component; checkBoundsForNewFont grows the height
            // when needed.
            checkBoundsForNewFont();
        } else if (parameter.equalsIgnoreCase("textColor")) {
            // The colours go to the text field, not the spinner, so the arrow buttons are not
            // recoloured here.
            tf.setForeground(DOOCSParameter.convertToColor(str));
        } else if (parameter.equalsIgnoreCase("bgColor")) {
            tf.setBackground(DOOCSParameter.convertToColor(str));
        } else if (parameter.equalsIgnoreCase("toolTipText")) {
            setDoocsToolTipText(str);
        } else if (parameter.equalsIgnoreCase("layer")) {
            setDoocsLayer(str);
        } else if (parameter.equalsIgnoreCase("scale")) {
            setDoocsScale(Boolean.parseBoolean(str));
        } else if (parameter.equalsIgnoreCase("bounds")) {
            setBounds(DOOCSParameter.convertToBounds(str));
        } else if (parameter.equalsIgnoreCase("size")) {
            // size and runMode can be set here even though getDOOCSParameterList does not list
            // them.
            setSize(DOOCSParameter.convertToSize(str));
        } else if (parameter.equalsIgnoreCase("runMode")) {
            setRunMode(Boolean.parseBoolean(str));
        } else {
            System.out.println("DOOCSDial.setDOOCSParameter: wrong parameter " + parameter);
        }
        this.repaint();
    }

    @Override
    public Object getDOOCSParameter(String para) {
        Object obj;
        // Mirrors setDOOCSParameter. Numbers come back boxed, while font, colours, bounds and size
        // are converted through DOOCSParameter helpers. An unknown name is printed and yields
        // null, which getDOOCSXmlStructure writes as an empty element.
        if (para.equalsIgnoreCase("name")) {
            obj = getName();
        } else if (para.equalsIgnoreCase("adr")) {
            obj = getDoocsAddress();
        } else if (para.equalsIgnoreCase("index")) {
            obj = getDoocsIndex();
        } else if (para.equalsIgnoreCase("updateTime")) {
            obj = getDoocsUpdateTime();
        } else if (para.equalsIgnoreCase("min")) {
            obj = getDoocsMin();
        } else if (para.equalsIgnoreCase("max")) {
            obj = getDoocsMax();
        } else if (para.equalsIgnoreCase("precision")) {
            obj = getDoocsPrecision();
        } else if (para.equalsIgnoreCase("textFont")) {
            obj = DOOCSParameter.getDoocsFont(getFont());
        } else if (para.equalsIgnoreCase("textColor")) {
            obj = DOOCSParameter.getDoocsColor(tf.getForeground());
        } else if (para.equalsIgnoreCase("bgColor")) {
            obj = DOOCSParameter.getDoocsColor(tf.getBackground());
        } else if (para.equalsIgnoreCase("toolTipText")) {
            obj = getDoocsToolTipText();
        } else if (para.equalsIgnoreCase("layer")) {
            obj = getDoocsLayer();
        } else if (para.equalsIgnoreCase("scale")) {
            obj = getDoocsScale();
        } else if (para.equalsIgnoreCase("bounds")) {
            obj = DOOCSParameter.getDoocsBounds(getBounds());
        } else if (para.equalsIgnoreCase("size")) {
            obj = DOOCSParameter.getDoocsSize(getSize());
        } else if (para.equalsIgnoreCase("runMode")) {
            obj = isRunMode();
        } else {
            System.out.println("DOOCSDial.getDOOCSParameter: wrong parameter " + para);
            obj = null;
        }
        return obj;
    }

    @Override
    public void addDOOCSMouseListener(MouseInputListener ml) {
        // Indices 0 and 1 are the arrow buttons and tf is the text field. The listener is attached
        // to each of them so that mouse events over any part of the dial reach it.
        this.getComponent(0).addMouseListener(ml);
        this.getComponent(0).addMouseMotionListener(ml);
        this.getComponent(1).addMouseListener(ml);
        this.getComponent(1).addMouseMotionListener(ml);
        tf.addMouseListener(ml);
        tf.addMouseMotionListener(ml);
    }

    /**
     * calculate step size (model.setStepSize)
     */
    private void calculateStepSize() {
        // The step is 10 raised to the decimal place of the selected digit. Without a point, the
        // last character is the units digit: for 1234 with caret 2, the selected '2' gives
        // 10^(4-2) = 100.
        if (kommaPosition == -1) {
            model.setKomma(false);
            model.setStepSize(Math.pow(10.0, (tf.getText().length() - caretPosition)));
        } else {
            model.setKomma(true);
            // After the point the exponent is negative. For 12.34, with the point at index 2,
            // caret 4 selects '3' and gives 10^(2-4+1) = 0.1; caret 2 selects '2' and gives
            // 10^(2-2) = 1.
            if (kommaPosition < caretPosition) {
                model.setStepSize(Math.pow(10.0, (kommaPosition - caretPosition + 1)));
            }
            if (kommaPosition >= caretPosition) {
                model.setStepSize(Math.pow(10.0, (kommaPosition - caretPosition)));
            }
        }
        // Highlights the digit the step applies to. This runs on whichever thread calls it,
        // including the polling thread when the first value arrives.
        tf.select(caretPosition - 1, caretPosition);
    }

    //
    // ************* EqCall ***************
    //
    @Override
    public void run() {
        // ed is the empty input for each read and data receives the result. Both are reused across
        // cycles, and data.init() clears data before every read.
        EqCall eq = new EqCall();
        EqData ed = new EqData();
        EqData data = new EqData();

        // The loop ends when stop is set or another thread has replaced th. With run mode off or
        // no valid address, each cycle only sleeps.
        while (!stop && th == Thread.currentThread()) {
            //
            // get data from server
            //
            if (doocsRunMode && (ea != null)) {
                data.init();
                eq.get(ea, ed, data);
                // errorMessage is cleared on success so that the next failure gets printed again.
                if (data.error() == 0) {
                    errorMessage = null;
                    //
                    // set data to textfield
                    //
                    String value;
                    // Types 2, 6, 100 and 110 are read as double and formatted with doocsPrecision
                    // decimals: precision 2 and 3.14159 give 3.14. Locale.ENGLISH keeps '.' as the
                    // separator, which kommaPosition and the caret rules depend on.
                    if ((data.type() == 2)
                            || (data.type() == 6)
                            || (data.type() == 100)
                            || (data.type() == 110)) {
                        double val = data.get_double(doocsIndex);
                        // The %% produces a literal percent sign, so precision 3 yields the
                        // pattern %2.3f.
                        String fmt = String.format("%%2.%df", doocsPrecision);
                        value = String.format(Locale.ENGLISH, fmt, val);
                        if (!value.contains("E")) { // if not exponent, pad decimals with zeros
                            while (value.substring(value.indexOf(".") + 1).length() < doocsPrecision) {
                                value = value + "0";
                            }
                        }
                        // For example, 2.5 becomes 3 and 3.0 becomes 3 instead of the padded " 3"
                        // that the width-2 pattern would give.
                        if (doocsPrecision == 0) { // no decimals: show rounded integer
                            value = Integer.toString(Math.round((float) val));
                        }
                    } else if ((data.type() == 1)
                            || (data.type() == 14)
                            || (data.type() == 105)
                            || (data.type() == 8)
                            || (data.type() == 115)) {
                        // Types 1, 14, 105, 8 and 115 show the integer at doocsIndex. Every other
                        // type is shown as the string at doocsIndex.
                        value = Integer.toString(data.get_int(doocsIndex));
                    } else {
                        value = data.get_string(doocsIndex);
                    }
                    // Only a changed value is pushed. init is set first so that the change event
                    // fired by setValue does not write the value back, and kommaPosition is
                    // recomputed from the new text.
                    if (!value.equals(model.getValue())) {
                        init = true;
                        model.setValue(value);
                        kommaPosition = value.indexOf('.');
                        // A shorter value pulls the caret back inside the text. The very first
                        // value selects the first character and sets the step from it; later
                        // values keep the current step.
                        if ((caretPosition != -1) && (caretPosition > value.length())) {
                            caretPosition = value.length();
                        }
                        if (caretPosition == -1) {
                            caretPosition = 1;
                            calculateStepSize();
                        }
                    }
                } else {
                    //
                    // DOOCS server error message
                    //
                    if (errorMessage == null) {
                        errorMessage = data.get_string_arg();
                        System.out.println(DOOCSParameter.getFullName(this) + ": " + fullDoocsAddress + ": " + errorMessage);
                    }
                }
            }
            try {
                // 0 means polling every 10 s; anything below 0.1, negatives included, means every
                // 100 ms; otherwise the value is taken in seconds, so 0.5 gives 500 ms.
                if (doocsUpdateTime == 0) {
                    Thread.sleep(10000); // update time once every 10 seconds
                } else if (doocsUpdateTime < 0.1) {
                    Thread.sleep(100); // update time once every 0.1 seconds
                } else {
                    Thread.sleep(((long) (doocsUpdateTime * 1000)));
                }
            } catch (InterruptedException e) {
                // An interrupt is only printed and the loop continues; only stop or a replaced th
                // ends it.
                System.out.println(e);
            }
        } //while
    }

    //
    // ************* EqSet ***************
    //
    @Override
    public void stateChanged(ChangeEvent e) {

        // Skips the event caused by a server update; see init.
        if (init) {
            init = false;
            return;
        }
        // Each user change rereads the address before writing. The type returned decides the
        // conversion, and a value equal to the server's causes no write.
        if (doocsRunMode && (ea != null)) {
            EqCall eq = new EqCall();
            EqData ed = new EqData();
            EqData data = new EqData();
            data.init();
            eq.get(ea, ed, data);

            if (data.error() == 0) {
                // Type 1: the shown text is parsed as an int and written only if it differs from
                // the server value at doocsIndex. A value outside min..max is refused with a
                // message and nothing is written.
                if (data.type() == 1) {

                    int doocsValue = IntegerParser.parseInt(getValue().toString());
                    int value = data.get_int(doocsIndex);
                    if (value != doocsValue) {
                        if ((doocsMax > doocsMin) && ((doocsValue < doocsMin) || (doocsValue > doocsMax))) {
                            new ShowException(null, getName(), "Int value outside allowed range");
                            return;
                        }
                        ed.set(doocsValue);
                        eq.set(ea, ed, data);
                        if (data.error() != 0) {
                            new ShowException(null, getName(), data.get_string_arg());
                        }
                    }
                    // Integer types have no point, so no digit selection is tied to one.
                    kommaPosition = -1;
                } else if ((data.type() == 2) || (data.type() == 100)) {
                    // Types 2 and 100 compare and write as float. The point position is taken from
                    // the new text afterwards unless the range check returned early.
                    float doocsValue = Float.parseFloat(getValue().toString());
                    float value = data.get_float(doocsIndex);
                    if (value != doocsValue) {
                        if ((doocsMax > doocsMin) && ((doocsValue < doocsMin) || (doocsValue > doocsMax))) {
                            new ShowException(null, getName(), "Float value outside allowed range");
                            return;
                        }
                        ed.set(doocsValue);
                        eq.set(ea, ed, data);
                        if (data.error() != 0) {
                            new ShowException(null, getName(), data.get_string_arg());
                        }
                    }
                    kommaPosition = getValue().toString().indexOf('.');
                } else if ((data.type() == 6) || (data.type() == 110)) {
                    // Types 6 and 110 follow the same steps as the float branch but use double
                    // precision.
                    double doocsValueD = Double.parseDouble(getValue().toString());
                    double valueD = data.get_double(doocsIndex);
                    if (valueD != doocsValueD) {
                        if ((doocsMax > doocsMin) && ((doocsValueD < doocsMin) || (doocsValueD > doocsMax))) {
                            new ShowException(null, getName(), "Doiuble value outside allowed range");
                            return;
                        }
                        ed.set(doocsValueD);
                        eq.set(ea, ed, data);
                        if (data.error() != 0) {
                            new ShowException(null, getName(), data.get_string_arg());
                        }
                    }
                    kommaPosition = getValue().toString().indexOf('.');
                } else if (data.type() == 105) {
                    // Type 105 is handled like type 1: parsed as an int, compared, range-checked
                    // and written as an int.
                    int doocsValue = IntegerParser.parseInt(getValue().toString());
                    int value = data.get_int(doocsIndex);
                    if (value != doocsValue) {
                        if ((doocsMax > doocsMin) && ((doocsValue < doocsMin) || (doocsValue > doocsMax))) {
                            new ShowException(null, getName(), "Int value outside allowed range");
                            return;
                        }
                        ed.set(doocsValue);
                        eq.set(ea, ed, data);
                        if (data.error() != 0) {
                            new ShowException(null, getName(), data.get_string_arg());
                        }
                    }
                    kommaPosition = -1;
                } else if ((data.type() == 8) || (data.type() == 115)) {
                    int doocsValue = IntegerParser.parseInt(getValue().toString());
                    int value = data.get_int(doocsIndex);
                    if (value != doocsValue) {
                        if ((doocsMax > doocsMin) && ((doocsValue < doocsMin) || (doocsValue > doocsMax))) {
                            new ShowException(null, getName(), "Int value outside allowed range");
                            return;
                        }
                        // Types 8 and 115 are compared as int but narrowed to short before
                        // sending.
                        ed.set((short) doocsValue);
                        eq.set(ea, ed, data);
                        if (data.error() != 0) {
                            new ShowException(null, getName(), data.get_string_arg());
                        }
                    }
                    kommaPosition = -1;
                } else if (data.type() == 14) {
                    // Type 14 holds four ints. doocsIndex 0 to 3 picks i1_data to i4_data, and
                    // only that field is replaced before the whole group is written back.
                    IIII iiiivalue = data.get_iiii();
                    int value = 0;
                    if (doocsIndex == 0) {
                        value = iiiivalue.i1_data;
                    }
                    if (doocsIndex == 1) {
                        value = iiiivalue.i2_data;
                    }
                    if (doocsIndex == 2) {
                        value = iiiivalue.i3_data;
                    }
                    if (doocsIndex == 3) {
                        value = iiiivalue.i4_data;
                    }
                    int doocsValue = IntegerParser.parseInt(getValue().toString());
                    if (value != doocsValue) {
                        if ((doocsMax > doocsMin) && ((doocsValue < doocsMin) || (doocsValue > doocsMax))) {
                            new ShowException(null, getName(), "IIII value outside allowed range");
                            return;
                        }
                        if (doocsIndex == 0) {
                            iiiivalue.i1_data = doocsValue;
                        }
                        if (doocsIndex == 1) {
                            iiiivalue.i2_data = doocsValue;
                        }
                        if (doocsIndex == 2) {
                            iiiivalue.i3_data = doocsValue;
                        }
                        if (doocsIndex == 3) {
                            iiiivalue.i4_data = doocsValue;
                        }
                        ed.set(iiiivalue);
                        eq.set(ea, ed, data);
                        if (data.error() != 0) {
                            new ShowException(null, getName(), data.get_string_arg());
                        }
                    }
                } else if (data.type() == 103) {
                    // Type 103 is a string compared without regard to case; no range check
                    // applies.
                    String doocsValue = getValue().toString();
                    String value = data.get_string(doocsIndex);
                    if (!value.equalsIgnoreCase(doocsValue)) {
                        ed.set(doocsValue);
                        eq.set(ea, ed, data);
                        if (data.error() != 0) {
                            new ShowException(null, getName(), data.get_string_arg());
                        }
                    }
                } else if (data.type() == 5) {
                    // Type 5 is treated the same as type 103.
                    String doocsValue = getValue().toString();
                    String value = data.get_string(doocsIndex);
                    if (!value.equalsIgnoreCase(doocsValue)) {
                        ed.set(doocsValue);
                        eq.set(ea, ed, data);
                        if (data.error() != 0) {
                            new ShowException(null, getName(), data.get_string_arg());
                        }
                    }
                } else {
                    // Any other type only shows a message; nothing is written.
                    new ShowException(null, "DOOCSButton", "to Robin: insert new Data type " + data.type() + " in DOOCSDial.java");
                }
            } else {
                // A failed read shows the server's message and writes nothing.
                new ShowException(null, getName(), data.get_string_arg());
            }
        }
    }

    /**
     * check height of bounds for new font, make sure bounds are big enough so
     * the font wouldn't be cut
     */
    private void checkBoundsForNewFont() {
        Font f = getFont();
        // Measures the height of a sample string in the new font. Only the height grows; width and
        // position stay. For example, height 20 with a 24-pixel font becomes 24, while a taller
        // component is left as it is.
        int fontHeight = (int) f.getStringBounds("ABCT", this.getFontMetrics(f).getFontRenderContext()).getHeight();
        if (getBounds().getHeight() < fontHeight) {
            Rectangle rbounds = getBounds();
            rbounds.setSize(rbounds.width, fontHeight);
            setBounds(rbounds);
        }
    }

    @Override
    public Vector<SetProperty> flipHorizontal(Vector<SetProperty> change) {
        // Flips and rotations leave the dial unchanged and add nothing to the given undo list.
        return change;
    }

    @Override
    public Vector<SetProperty> flipVertical(Vector<SetProperty> change) {
        return change;
    }

    @Override
    public Vector<SetProperty> rotateLeft(Vector<SetProperty> change) {
        return change;
    }

    @Override
    public Vector<SetProperty> rotateRight(Vector<SetProperty> change) {
        return change;
    }
}
