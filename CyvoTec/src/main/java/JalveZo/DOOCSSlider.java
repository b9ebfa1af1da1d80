package JalveZo;

import editor.EditorPanel;
import editor.undo.SetProperty;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputListener;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqData;
import ttf.doocs.clnt.IIII;

import xmlparser.IntegerParser;

/**
 * A panel holding a JSlider whose integer positions stand for double values scaled by the
 * precision. In run mode a background thread polls a DOOCS property, and moving the knob writes
 * the value back.
 */
public class DOOCSSlider extends JPanel implements Runnable,ChangeListener,DOOCSComponent {
	private transient volatile Thread th;
	private volatile boolean stop = false;
 	private String errorMessage = null;
	private boolean init = true;

	private JSlider slider;
	private JLabel minimumLabel;
	private JLabel maximumLabel;
	
	// DOOCS extensions
	private String doocsTextFont = "Arial,1,12";
	private String doocsAddress = null;
	private String fullDoocsAddress = null;
	private EqAdr ea = null;
	private int doocsIndex = 0;
	private String doocsToolTipText = null;
	private float doocsUpdateTime = 10;
	private boolean doocsOrientation = false;
	private boolean doocsShowRange = false;
	private double doocsMinimum = 0;
	private double doocsMaximum = 100;
	private double doocsMinorTickSpacing = 10;
	private double doocsMajorTickSpacing = 20;
	private int doocsPrecision = 1;
	private boolean doocsScale = true;
	private String doocsLayer = "NONE";
	private boolean doocsRunMode = false;
	private Rectangle m_initialBounds;
	
	/**
	 * Create a new DOOCSSlider
	 */
	public DOOCSSlider() {
		super();

		setPreferredSize(new Dimension(250,50));
		setSize(new Dimension(250,50));
		
		slider = new JSlider();
		// Range and ticks are stored as doubles and scaled to integers by the precision, so with
		// the default precision of 1 the slider runs from 0 to 1000.
		slider.setMaximum(getIntegerValue(doocsMaximum));
		slider.setMinimum(getIntegerValue(doocsMinimum));
		slider.setMinorTickSpacing(getIntegerValue(doocsMinorTickSpacing));
		// Called through the setter so the tick labels are built and scaled with the same
		// precision.
		setDoocsMajorTickSpacing(doocsMajorTickSpacing);
		slider.setPaintTicks(true);
		slider.setPaintLabels(true);
		slider.addChangeListener(this);
		// The slider accepts no input until run mode is switched on.
		slider.setEnabled(this.doocsRunMode);
		
		minimumLabel = new JLabel("");
		maximumLabel = new JLabel("");
	
		setLayout(new BorderLayout());
		
		add(minimumLabel, BorderLayout.WEST);
		add(slider, BorderLayout.CENTER);
		add(maximumLabel, BorderLayout.EAST);
	}
	
	/**
	 * Set the tool tip text.
	 * @param ttt text to set
	 */
	public void setToolTipText(String ttt) {
		slider.setToolTipText(ttt);
	}

	/**
	 * Get the tool tip text.
	 * @return tool tip text
	 */
	public String getToolTipText() {
		return slider.getToolTipText();
	}
	
	/**
	 * Stop the update thread.
	 */
	public void stopThreads() {
		stop = true;
	}
	
	/**
	 * Start the update thread.
	 */
	public void startThreads() {
		stop = false;
		// Each call starts a new thread. stopThreads only sets the flag, so an old thread can
		// still be in its sleep when a new one starts; it ends after that sleep, as it is no
		// longer th.
		th = new Thread(this);
		th.start();
	}
	
	/**
	 * Not used at the moment.
	 * @param str the string to set
	 */
	public void setDnDText(String str) {
	}
	
	/**
	 * Not used at the moment.
	 * @return String to set
	 */
	public String getDnDText() {
		return null;
	}
	
	/**
	 * Get the Name of the object which is displayed in the EditorTree.
	 * @return the name of the object
	 */
	public String toString() {
		return this.getName();
	}

	/**
	 * set the DOOCS text font
	 * @param font text font
	 */
	public void setDoocsTextFont(String font) {
		// Only the entries of the slider's label table get the font. The minimum and maximum
		// labels keep their own font.
		doocsTextFont = font;
		
		// set font for all text elements
		Dictionary dict = slider.getLabelTable(); 
		Enumeration e = dict.elements();
		while (e.hasMoreElements() == true) {
			Object element = e.nextElement();
			if (element instanceof JComponent) {
				((JComponent)element).setFont(DOOCSParameter.convertToFont(font));
			}
		}
	}

	/**
	 * Get the DOOCS text font
	 * @return text font
	 */
	public String getDoocsTextFont() {
		return doocsTextFont;
	}
	
	/**
	 * set the DOOCS address
	 * @param address DOOCS address in the format fac/loc/dev/sub_dev.property
	 */
	public void setDoocsAddress(String address) {
		doocsAddress = address;
	}
	
	/**
	 * Get the DOOCS address
	 * @return DOOCS address in the format fac/loc/dev/sub_dev.property
	 */
	public String getDoocsAddress() {
		return doocsAddress;
	}
	
	/**
	 * Set the full DOOCS address and create the EqAdr from it
	 */
	public void setFullDoocsAddress(String address) {
		// Only this setter creates ea; setDoocsAddress does not. An invalid address leaves ea
		// null, and then neither polling nor writing touches DOOCS.
		fullDoocsAddress = address;
		ea = new EqAdr(fullDoocsAddress);
		if (!ea.isValidAdr()) {
			ea = null;
		}
	}
	
	public String getFullDoocsAddress() {
		return fullDoocsAddress;
	}
	
	/**
	 * set DOOCS index
	 * @param index DOOCS index
	 */
	public void setDoocsIndex(int index) {
		doocsIndex = index;
	}
	
	/**
	 * get the DOOCS index
	 * @return the DOOCS index
	 */
	public int getDoocsIndex() {
		return doocsIndex;
	}
	
	/**
	 * set the DOOCS tool tip text
	 * @param ttt DOOCS tool tip text
	 */
	public void setDoocsToolTipText(String ttt) {
		doocsToolTipText = ttt;
	}
	
	/**
	 * Get the DOOCS tool tip text
	 * @return DOOCS tool tip text
	 */
	public String getDoocsToolTipText() {
		return doocsToolTipText;
	}
	
	/**
	 * Set the DOOCS update time in sec.
	 * @param time DOOCS update time in sec.
	 */
	public void setDoocsUpdateTime(float time) {
		doocsUpdateTime = time;
	}
	
	/**
	 * Get the DOOCS update time in sec.
	 * @return DOOCS update time in sec.
	 */
	public float getDoocsUpdateTime() {
		return doocsUpdateTime;
	}
	
	/**
	 * Set the slider orientation
	 * @param orientation true =>Orientation is vertical
	 */
	public void setDoocsOrientation(boolean orientation) {
		doocsOrientation = orientation;
		if (orientation == true) {
			slider.setOrientation(JSlider.VERTICAL);		
			remove(maximumLabel);
			remove(minimumLabel);
			maximumLabel.setHorizontalAlignment(SwingConstants.CENTER);
			minimumLabel.setHorizontalAlignment(SwingConstants.CENTER);
			// When vertical, the minimum is shown below the slider and the maximum above it.
			add(minimumLabel, BorderLayout.SOUTH);
			add(maximumLabel, BorderLayout.NORTH);
		} else {
			slider.setOrientation(JSlider.HORIZONTAL);
			remove(maximumLabel);
			remove(minimumLabel);
			maximumLabel.setHorizontalAlignment(SwingConstants.LEFT);
			minimumLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			add(minimumLabel, BorderLayout.WEST);
			add(maximumLabel, BorderLayout.EAST);
		}
		
		int width = getSize().width;
		int height = getSize().height;
		// Width and height are swapped so the panel's shape follows the new orientation. A 250x50
		// panel turned vertical becomes 50x250.
		if (orientation == true && width > height) {
			setSize(new Dimension(height, width));
		}
		if (orientation == false && height > width) {
			setSize(new Dimension(height, width));
		}
		
		Container parent = this.getParent();
		if (parent != null) {
			// The panel is moved back inside its parent's area. This is skipped when the parent is
			// an EditorPanel exactly 100 by 100 in size.
			if (!(parent instanceof EditorPanel) || parent.getWidth() != 100 || parent.getHeight() != 100) {
				if (getX() < 0) {
					setLocation(0, getY());
				}
				if (getY() < 0) {
					setLocation(getX(), 0);
				}
				if (getX() + getWidth() > parent.getWidth()) {
					setLocation(parent.getWidth() - getWidth(), getY());
				}
				if (getY() + getHeight() > parent.getHeight()) {
					setLocation(getX(), parent.getHeight() - getHeight());
				}
			}
		}
	}
	
	/**
	 * Get the orientation of the slider
	 * @return true =>Orientation is vertical
	 */
	public boolean getDoocsOrientation() {
		return doocsOrientation;
	}
	
	/**
	 * Should we show the range
	 * @param range true, then show range
	 */
	public void setDoocsShowRange(boolean range) {
		doocsShowRange = range;
		if (doocsShowRange == true) {
			// When the slider is inverted, the maximum sits at the left or bottom end. The two
			// labels swap values so each one matches its end of the slider.
			if (slider.getInverted() == true) {
				minimumLabel.setText(getDisplayedValue(doocsMaximum));
				maximumLabel.setText(getDisplayedValue(doocsMinimum));
			} else {
				minimumLabel.setText(getDisplayedValue(doocsMinimum));
				maximumLabel.setText(getDisplayedValue(doocsMaximum));
			}
		} else {
			maximumLabel.setText("");
			minimumLabel.setText("");
		}
	}
	
	/**
	 * Are we showing the range
	 * @return true if we are
	 */
	public boolean getDoocsShowRange() {
		return doocsShowRange;
	}
	
	/**
	 * set the minimum value of the slider
	 * @param mini new minimum
	 */
	public void setDoocsMinimum(double mini) {
		doocsMinimum = mini;
		// The range labels and major ticks depend on the minimum, so both are rebuilt here.
		slider.setMinimum(getIntegerValue(mini));
		setDoocsShowRange(getDoocsShowRange());
		setDoocsMajorTickSpacing(getDoocsMajorTickSpacing());
	}
	
	/**
	 * Get the minimum value of the slider
	 * @return minimum value
	 */
	public double getDoocsMinimum() {
		return doocsMinimum;
	}
	
	/**
	 * set the maximum value of the slider
	 * @param maxi new maximum
	 */
	public void setDoocsMaximum(double maxi) {
		doocsMaximum = maxi;
		// The range labels and major ticks depend on the maximum, so both are rebuilt here.
		slider.setMaximum(getIntegerValue(maxi));
		setDoocsShowRange(getDoocsShowRange());
		setDoocsMajorTickSpacing(getDoocsMajorTickSpacing());
	}
	
	/**
	 * Get the maximum value of the slider
	 * @return maximum value
	 */
	public double getDoocsMaximum() {
		return doocsMaximum;
	}
	
	/**
	 * set the major tick spacing with repect to the minimum and maximum value
	 * @param major spacing between major ticks
	 */
	public void setDoocsMajorTickSpacing(double major) {
		doocsMajorTickSpacing = major;
		slider.setMajorTickSpacing(getIntegerValue(major));

		// The standard labels show raw slider integers, so each one is divided back by ten per
		// precision digit. With precision 1, the label "20" becomes 2.0 and then "2.0".
		slider.setLabelTable(slider.createStandardLabels(getIntegerValue(major)));

		Dictionary dict = slider.getLabelTable(); 
		Enumeration e = dict.elements();
		while (e.hasMoreElements() == true) {
			Object element = e.nextElement();
			if (element instanceof JLabel) {
				int oldValue = IntegerParser.parseInt(((JLabel)element).getText());
				double newValue = oldValue;
				for (int i = 0; i < getDoocsPrecision(); i++) {
					newValue /= 10.0;
				}
				((JLabel)element).setText(getDisplayedValue(newValue));
			}
		}
		// The label table is replaced by new label objects, so the font has to be applied again
		// below.
		slider.setLabelTable(dict);

		setDoocsTextFont(doocsTextFont);
	}
	
	/**
	 * get the major tick spacing with repect to the minimum and maximum value
	 * @return spacing between major ticks
	 */
	public double getDoocsMajorTickSpacing() {
		return doocsMajorTickSpacing;
	}
	
	/**
	 * set the minor tick spacing
	 * @param minor spacing between minor ticks
	 */
	public void setDoocsMinorTickSpacing(double minor) {
		doocsMinorTickSpacing = minor;
		slider.setMinorTickSpacing(getIntegerValue(minor));
	}
	
	/**
	 * get the minor tick spacing
	 * @return spacing between minor ticks
	 */
	public double getDoocsMinorTickSpacing() {
		return doocsMinorTickSpacing;
	}
	
	/**
	 * Set the precision which defines after how many digits after the comma you will see something
	 * @param precision the new precision
	 */
	public void setDoocsPrecision(int precision) {
		// Every slider setting that was scaled to integers must be recomputed when the precision
		// changes. The minimum and maximum setters also rebuild the range labels and the major
		// ticks. The minor ticks are refreshed separately.
		doocsPrecision = precision;
		setDoocsShowRange(getDoocsShowRange());
		setDoocsMaximum(getDoocsMaximum());
		setDoocsMinimum(getDoocsMinimum());
		setDoocsMinorTickSpacing(getDoocsMinorTickSpacing());
	}
	
	/**
	 * Get the precision which defines after how many digits after the comma you will see something
	 * @return the precision
	 */
	public int getDoocsPrecision() {
		return doocsPrecision;
	}
	
	/**
	 * Set should the complete window scaled with with respect to the parent size of SynPrun
	 * @param scale true, then scale
	 */
	public void setDoocsScale(boolean scale) {
		doocsScale = scale;
	}
	
	/**
	 * Should the complete window scaled with respect to the size of the parent window of SynPrun
	 * @return true, then scale has to be done
	 */
	public boolean getDoocsScale() {
		return doocsScale;
	}	
	
	/**
	 * Set the layer
	 * @param layer the layer, default NONE
	 */
	public void setDoocsLayer(String layer) {
		doocsLayer = layer;
	}
	
	/**
	 * Get the layer
	 * @return the layer
	 */
	public String getDoocsLayer() {
		return doocsLayer;
	}
	
	/**
	 * set the RunMode
	 * @param bRun true, then update has to be done
	 */
	public void setRunMode(boolean bRun) {
		doocsRunMode = bRun;
		// Run mode enables input and starts polling. Leaving it disables input and stops the
		// thread.
		slider.setEnabled(bRun);
		if (bRun == true) {
			startThreads();
		} else {
			stopThreads();
		}
	}
	
	/**
	 * is the RunMode active
	 * @return true, then update has to be done
	 */
	public boolean isRunMode() {
		return doocsRunMode;
	}
	
	/**
	 * Set the initial bounds of this component
	 * @param bounds the bounds before the size change happened
	 */
	public void setInitialBounds(Rectangle bounds) {
		m_initialBounds = bounds;
	}
	
	/**
	 * Get the default bounds of this component
	 * @return the bounds before the size change happened
	 */
	public Rectangle getInitialBounds() {
		return m_initialBounds;
	}
	
	/**
	 * Get the list of all editable properties of this component.
	 * @return DOOCSParameter[]
	 */
	public DOOCSParameter[] getDOOCSParameterList() {
		DOOCSParameter[] parameters = {new DOOCSParameter("name", DOOCSParameter.ParameterTypes.STRING, DOOCSParameter.Levels.NORMAL),
									   new DOOCSParameter("adr", DOOCSParameter.ParameterTypes.DOOCSADDRESS, DOOCSParameter.Levels.NORMAL),
									   new DOOCSParameter("index", DOOCSParameter.ParameterTypes.INTEGER, DOOCSParameter.Levels.NORMAL),
									   new DOOCSParameter("updateTime", DOOCSParameter.ParameterTypes.FLOAT, DOOCSParameter.Levels.NORMAL),
									   new DOOCSParameter("orientation", DOOCSParameter.ParameterTypes.BOOLEAN, DOOCSParameter.Levels.NORMAL),
									   new DOOCSParameter("paintLabels", DOOCSParameter.ParameterTypes.BOOLEAN, DOOCSParameter.Levels.NORMAL),
									   new DOOCSParameter("paintTicks", DOOCSParameter.ParameterTypes.BOOLEAN, DOOCSParameter.Levels.NORMAL),
									   new DOOCSParameter("showRange", DOOCSParameter.ParameterTypes.BOOLEAN, DOOCSParameter.Levels.NORMAL),
									   new DOOCSParameter("snapToTicks", DOOCSParameter.ParameterTypes.BOOLEAN, DOOCSParameter.Levels.NORMAL),
									   new DOOCSParameter("textFont", DOOCSParameter.ParameterTypes.FONT, DOOCSParameter.Levels.NORMAL),
									   new DOOCSParameter("toolTipText", DOOCSParameter.ParameterTypes.STRING, DOOCSParameter.Levels.NORMAL),
									   new DOOCSParameter("maximum", DOOCSParameter.ParameterTypes.DOUBLE, DOOCSParameter.Levels.NORMAL),
									   new DOOCSParameter("minimum", DOOCSParameter.ParameterTypes.DOUBLE, DOOCSParameter.Levels.NORMAL),
									   new DOOCSParameter("majorTickSpacing", DOOCSParameter.ParameterTypes.DOUBLE, DOOCSParameter.Levels.NORMAL),
									   new DOOCSParameter("minorTickSpacing", DOOCSParameter.ParameterTypes.DOUBLE, DOOCSParameter.Levels.NORMAL),
									   new DOOCSParameter("precision", DOOCSParameter.ParameterTypes.INTEGER, DOOCSParameter.Levels.NORMAL),
									   new DOOCSParameter("inverted", DOOCSParameter.ParameterTypes.BOOLEAN, DOOCSParameter.Levels.NORMAL),
									   new DOOCSParameter("textColor", DOOCSParameter.ParameterTypes.COLOR, DOOCSParameter.Levels.NORMAL),
									   new DOOCSParameter("bgColor", DOOCSParameter.ParameterTypes.COLOR, DOOCSParameter.Levels.NORMAL),
									   new DOOCSParameter("layer", DOOCSParameter.ParameterTypes.LAYER, DOOCSParameter.Levels.NORMAL),
									   new DOOCSParameter("scale", DOOCSParameter.ParameterTypes.BOOLEAN, DOOCSParameter.Levels.SCALE),
									   new DOOCSParameter("bounds", DOOCSParameter.ParameterTypes.BOUNDS, DOOCSParameter.Levels.SCALE)
									  };
		return parameters;
	}
	
	/**
	 * Get all allowed Property values.
	 * By default, any value is allowed. In special additional values are allowed.
	 * @param parameter the parameter to check
	 * @return String[] allowedValues
	 */
	public String[] getDOOCSPropertyAllowedValues(String parameter) {
		return null;
	}

	/**
	 * Get the xml structure of this component.
	 * @return StringBuffer xml structure
	 */
	public StringBuffer getDOOCSXmlStructure() {
		// Name and bounds are written as attributes. Every other listed parameter becomes a child
		// element, which is empty when its value is null.
		StringBuffer xmlStructure = new StringBuffer("<DOOCSSlider ");
		xmlStructure.append("name=\"" + DOOCSParameter.correct(this.getName()) + "\" ");
		xmlStructure.append("bounds=\"" + DOOCSParameter.getDoocsBounds(this.getBounds()) + "\">");

		DOOCSParameter[] param = this.getDOOCSParameterList();
		for (int i = 0 ; i < param.length ; i++) {
			if (!param[i].parameter.equalsIgnoreCase("name") && !param[i].parameter.equalsIgnoreCase("bounds")) {
				xmlStructure.append("<" + param[i].parameter + ">");
				if (this.getDOOCSParameter(param[i].parameter) != null) {
					xmlStructure.append(DOOCSParameter.correct(this.getDOOCSParameter(param[i].parameter).toString()));
				}
				xmlStructure.append("</" + param[i].parameter + ">");
			}
		}
		xmlStructure.append("</DOOCSSlider>\n");
		return xmlStructure;
	}

	/**
	 * Set a new property.
	 * @param parameter name of the parameter to set
	 * @param value value to set
	 */
	public void setDOOCSParameter(String parameter, String value) {
		if (parameter.equalsIgnoreCase("name")) {
			this.setName(value);
		} else if (parameter.equalsIgnoreCase("adr")) {
			this.setDoocsAddress(value);		
		} else if (parameter.equalsIgnoreCase("index")) {
			this.setDoocsIndex(IntegerParser.parseInt(value));
		} else if (parameter.equalsIgnoreCase("updateTime")) {
			this.setDoocsUpdateTime(Float.parseFloat(value));
		} else if (parameter.equalsIgnoreCase("orientation")) {
			setDoocsOrientation((Boolean.parseBoolean(value)));
			checkBounds(); // maybe change the position of the component
		} else if (parameter.equalsIgnoreCase("paintLabels")) {
			this.slider.setPaintLabels((Boolean.parseBoolean(value)));
		} else if (parameter.equalsIgnoreCase("paintTicks")) {
			this.slider.setPaintTicks((Boolean.parseBoolean(value)));
		} else if (parameter.equalsIgnoreCase("showRange")) {
			setDoocsShowRange(Boolean.parseBoolean(value));
		} else if (parameter.equalsIgnoreCase("snapToTicks")) {
			this.slider.setSnapToTicks((Boolean.parseBoolean(value)));
		} else if (parameter.equalsIgnoreCase("textFont")) {
			setDoocsTextFont(value);
		} else if (parameter.equalsIgnoreCase("toolTipText")) {
			setDoocsToolTipText(value);
		} else if (parameter.equalsIgnoreCase("maximum")) {
			// Range and spacing values are parsed as float, so they carry float precision before
			// being widened to double.
			setDoocsMaximum(Float.parseFloat(value));
		} else if (parameter.equalsIgnoreCase("minimum")) {
			setDoocsMinimum(Float.parseFloat(value));
		} else if (parameter.equalsIgnoreCase("majorTickSpacing")) {
			setDoocsMajorTickSpacing(Float.parseFloat(value));
		} else if (parameter.equalsIgnoreCase("minorTickSpacing")) {
			setDoocsMinorTickSpacing(Float.parseFloat(value));
		} else if (parameter.equalsIgnoreCase("precision")) {
			setDoocsPrecision(IntegerParser.parseInt(value));
		} else if (parameter.equalsIgnoreCase("inverted")) {
			slider.setInverted(Boolean.parseBoolean(value));
			// Inverting changes which end is the minimum, so the range labels are refreshed.
			setDoocsShowRange(getDoocsShowRange());
		} else if (parameter.equalsIgnoreCase("textColor")) {
			this.slider.setForeground(DOOCSParameter.convertToColor(value)); 
			// The panel's own foreground is set as well, because getDOOCSParameter reads textColor
			// from the panel.
			setForeground(DOOCSParameter.convertToColor(value));
			this.minimumLabel.setForeground(DOOCSParameter.convertToColor(value));
			this.maximumLabel.setForeground(DOOCSParameter.convertToColor(value));
		} else if (parameter.equalsIgnoreCase("bgColor")) {
			this.slider.setBackground(DOOCSParameter.convertToColor(value));
			// The panel's own background is set as well, because getDOOCSParameter reads bgColor
			// from the panel.
			setBackground(DOOCSParameter.convertToColor(value));
		} else if (parameter.equalsIgnoreCase("layer")) {
			setDoocsLayer(value);
		} else if (parameter.equalsIgnoreCase("scale")) {
			setDoocsScale((Boolean.parseBoolean(value)));
		} else if (parameter.equalsIgnoreCase("bounds")) {
			setBounds(DOOCSParameter.convertToBounds(value));
		} else if (parameter.equalsIgnoreCase("size")) {
			setSize(DOOCSParameter.convertToSize(value));
		} else if (parameter.equalsIgnoreCase("runMode")) {
			setRunMode(Boolean.parseBoolean(value));
		} else {
			// An unknown name is only printed, and the panel is still repainted.
			System.out.println("DOOCSSlider.setDOOCSParameter: wrong parameter " + parameter);
		}
		this.repaint();
	}

	/**
	 * Get the value of a parameter.
	 * @param parameter name of the parameter to get
	 * @return Object value which the parameter has
	 */
	public Object getDOOCSParameter(String parameter) {
		if (parameter.equalsIgnoreCase("name")) {
			return this.getName();
		} else if (parameter.equalsIgnoreCase("adr")) {
			return getDoocsAddress();
		} else if (parameter.equalsIgnoreCase("index")) {
			return getDoocsIndex();
		} else if (parameter.equalsIgnoreCase("updateTime")) {
			return getDoocsUpdateTime();
		} else if (parameter.equalsIgnoreCase("orientation")) {
			return getDoocsOrientation();
		} else if (parameter.equalsIgnoreCase("paintLabels")) {
			return this.slider.getPaintLabels();
		} else if (parameter.equalsIgnoreCase("paintTicks")) {
			return this.slider.getPaintTicks();
		} else if (parameter.equalsIgnoreCase("showRange")) {
			return getDoocsShowRange();
		} else if (parameter.equalsIgnoreCase("snapToTicks")) {
			return this.slider.getSnapToTicks();
		} else if (parameter.equalsIgnoreCase("textFont")) {
			return getDoocsTextFont();
		} else if (parameter.equalsIgnoreCase("toolTipText")) {
			return getDoocsToolTipText();
		} else if (parameter.equalsIgnoreCase("maximum")) {
			return getDoocsMaximum();
		} else if (parameter.equalsIgnoreCase("minimum")) {
			return getDoocsMinimum();
		} else if (parameter.equalsIgnoreCase("majorTickSpacing")) {
			return getDoocsMajorTickSpacing();
		} else if (parameter.equalsIgnoreCase("minorTickSpacing")) {
			return getDoocsMinorTickSpacing();
		} else if (parameter.equalsIgnoreCase("precision")) {
			return getDoocsPrecision();
		} else if (parameter.equalsIgnoreCase("inverted")) {
			return slider.getInverted();
		} else if (parameter.equalsIgnoreCase("textColor")) {
			return DOOCSParameter.getDoocsColor(getForeground());
		} else if (parameter.equalsIgnoreCase("bgColor")) {
			return DOOCSParameter.getDoocsColor(getBackground());
		} else if (parameter.equalsIgnoreCase("layer")) {
			return getDoocsLayer();
		} else if (parameter.equalsIgnoreCase("scale")) {
			return getDoocsScale();
		} else if (parameter.equalsIgnoreCase("bounds")) {
			return DOOCSParameter.getDoocsBounds(getBounds());
		} else if (parameter.equalsIgnoreCase("size")) {
			return DOOCSParameter.getDoocsSize(getSize());
		} else if (parameter.equalsIgnoreCase("runMode")) {
			return isRunMode();
		} else {
			System.out.println("DOOCSSlider.getDOOCSParameter: wrong parameter " + parameter);
			return null;
		}
	}
	
	/**
	 * Converts a value in DOOCS units to the slider's integer scale by multiplying by ten once per
	 * digit of precision and rounding to the nearest integer. With precision 1, 12.37 becomes
	 * 123.7 and then 124, the float 2.3 (2.2999999523) becomes 23, and -0.55 becomes -5. Every
	 * integer handed to the JSlider goes through this method.
	 */
	private int getIntegerValue(double value) {
		for (int i = 0; i < getDoocsPrecision(); i++) {
			value *= 10.;
		}
		return (int)Math.round(value);
	}
	
	/**
	 * Formats a value with exactly doocsPrecision digits after the point. Precision 0 rounds to a
	 * whole number, so 2.5 shows as "3". Otherwise the value is rounded with rint and padded with
	 * zeros, so with precision 2, 1.5 becomes "1.50".
	 */
	private String getDisplayedValue(double value) {
		String displayedValue;
		if (doocsPrecision == 0) {
			displayedValue = Integer.toString(Math.round((float)value));
		} else {
			// rounding always at the same distance to the point
			double tmp = Math.pow(10, doocsPrecision);
			double dvalue = Math.rint(value*tmp)/tmp;
			String tmpValue = Double.toString(dvalue);
			int komma = tmpValue.indexOf(".");
			// Adds at most doocsPrecision zeros, one per pass, while the fraction is still shorter
			// than the precision.
			for (int i = 0; i < doocsPrecision; i++) {
				if (tmpValue.substring(komma+1).length() < doocsPrecision) {
					tmpValue += "0";
				}
			}
			displayedValue = tmpValue;
		}
		return displayedValue;
	}
	
	/**
	 * The parent sets the bounds by itself. This may have as a result that the Properties are not
	 * displayed correctly. So we have to check the bounds and sets the bounds correct.
	 */
	public void checkBounds() {
		Container parent = this.getParent();
		if (parent != null) {
			// Same clamping as after an orientation change, except that the right and bottom edges
			// end one pixel inside the parent.
			if (!(parent instanceof EditorPanel) || parent.getWidth() != 100 || parent.getHeight() != 100) {
				if (getX() < 0) {
					setLocation(0, getY());
				}
				if (getY() < 0) {
					setLocation(getX(), 0);
				}
				if (getX() + getWidth() > parent.getWidth()) {
					setLocation(parent.getWidth() - getWidth() - 1, getY());
				}
				if (getY() + getHeight() > parent.getHeight()) {
					setLocation(getX(), parent.getHeight() - getHeight() - 1);
				}
			}
		}
	}
	
	/**
	 * Add a MouseListener, MouseMotionListener to this object and all children
	 * @param ml MouseInputListener
	 */
	public void addDOOCSMouseListener(MouseInputListener ml) {
		this.addMouseListener(ml);
		this.addMouseMotionListener(ml);

		this.slider.addMouseListener(ml);
		this.slider.addMouseMotionListener(ml);
	}
	
	/**
	 * Polling loop for the update thread. It reads the property every update period and moves the
	 * slider to match. It runs until stop is set or a newer thread started, and it notices either
	 * only after the current sleep has ended.
	 */
	public void run() {
		EqCall eq = new EqCall();
		EqData ed = new EqData();
		EqData data = new EqData();
		
		while (!stop && th == Thread.currentThread()) {
			// No reads happen while the user is dragging the knob, so the knob does not jump under
			// the mouse. No reads happen while the address is invalid either.
			if (doocsRunMode == true && ea != null && this.slider.getValueIsAdjusting() == false) {
				data.init();
				eq.get(ea, ed, data);
				if (data.error() == 0) {
					errorMessage = null;
					double value = data.get_double(doocsIndex);
					final int intValue = getIntegerValue(value); 
					if (intValue != slider.getValue()) {
						// The slider is changed only on the event dispatch thread. The setValue
						// call is skipped when the scaled value already matches.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								init = true;
								slider.setValue(intValue);
								// A value the range clamps to the current one fires no event.
								init = false;
							}
						});
					}
				} else {
					// Only the first error in a run of failures is printed. A successful read
					// clears errorMessage, so the next failure is reported again.
					if (errorMessage == null) {
						errorMessage = data.get_string_arg();
						System.out.println(DOOCSParameter.getFullName(this) + ": " + fullDoocsAddress + ": " + errorMessage);
					}
				}
			}
			try {
				// An update time of 0 polls every 10 s. Any time below 0.1, negatives included,
				// polls every 100 ms. Otherwise the time is in seconds, so 2.5 sleeps 2500 ms.
				if (doocsUpdateTime == 0) {
					Thread.sleep(10000);
				} else if (doocsUpdateTime < 0.1) {
					Thread.sleep(100);
				} else {
					Thread.sleep((long)(doocsUpdateTime*1000));
				}
			} catch (InterruptedException e) {System.out.println(e);}
		}
	}
	
	/**
	 * Writes the slider value to DOOCS once the user stops dragging. The first event after init is
	 * set to true is swallowed. The update thread sets that flag before its own setValue, so a
	 * value read from DOOCS is not written straight back.
	 */
	public void stateChanged(ChangeEvent e) {
		if (init == true) {
			init = false;
		} else {
			JSlider source = (JSlider)e.getSource();
			if (!source.getValueIsAdjusting()) { //done adjusting
				// Undoes the precision scaling. With precision 1, slider value 123 gives 12.3.
				float doocsValue = source.getValue();
				for (int i = 0; i < getDoocsPrecision(); i++) {
					doocsValue /= 10.;
				}
				
				if (doocsRunMode == true && ea != null) {
					EqCall eq = new EqCall();
					EqData ed = new EqData();
					EqData data = new EqData();
					// The property is read first so that its data type decides how the new value
					// is encoded for the set call.
					eq.get(ea, ed, data);
					switch (data.type()) {
					// integer values
						case 1:
						case 105:
							// Integer properties receive the scaled value rounded to the nearest
							// whole number.
							ed.set(Math.round(doocsValue));
							break;					
						// floating point values
						case 2:
						case 100:
							ed.set(doocsValue);
							break;
						// IIII variable
						case 14:
							// The four-integer type takes the scaled value rounded like an integer
							// property. doocsIndex 0 to 3 picks the field. Any other index writes
							// the read value back unchanged.
							IIII iiiivalue = data.get_iiii();
							if (doocsIndex == 0) {
								iiiivalue.i1_data = Math.round(doocsValue);
							}
							if (doocsIndex == 1) {
								iiiivalue.i2_data = Math.round(doocsValue);
							}
							if (doocsIndex == 2) {
								iiiivalue.i3_data = Math.round(doocsValue);
							}
							if (doocsIndex == 3) {
								iiiivalue.i4_data = Math.round(doocsValue);
							}
							ed.set(iiiivalue);
							break;
						default: System.out.println("to Greta: add new DataType " + data.type() + " to DOOCSSlider!");
							break;
					} // of switch
					eq.set(ea, ed, data);
					if (data.error() != 0) {
						new ShowException(null, DOOCSParameter.getFullName(this), data.get_string());
					}
				}
			} // of end adjust
		}
	}

	/**
	 * Will be called be the PropertyPanel to flip horizontal
	 * @param change all proboerty changes in one flip action
	 * @return all proboerty changes in one flip action
	 */
	public Vector<SetProperty> flipHorizontal(Vector<SetProperty> change) {
		// not done for HMI components
		return change;
	}
	
	/**
	 * Will be called be the PropertyPanel to flip vertical
	 * @param change all proboerty changes in one flip action
	 * @return all proboerty changes in one flip action
	 */
	public Vector<SetProperty> flipVertical(Vector<SetProperty> change) {
		// not done for HMI components
		return change;
	}
	
	/**
	 * Will be called be the PropertyPanel to rotate left
	 * @param change all proboerty changes in one flip action
	 * @return all proboerty changes in one flip action
	 */
	public Vector<SetProperty> rotateLeft(Vector<SetProperty> change) {
		// Rotating either way toggles the orientation. The old and new values are recorded so the
		// change can be undone.
		String oldValue = String.valueOf(getDoocsOrientation());
		if (getDoocsOrientation() == true) {
			setDoocsOrientation(false);
		} else {
			setDoocsOrientation(true);
		}
		change.add(new SetProperty(this, "orientation", oldValue, String.valueOf(getDoocsOrientation())));
		return change;
	}
	
	/**
	 * Will be called be the PropertyPanel to rotate right
	 * @param change all proboerty changes in one flip action
	 * @return all proboerty changes in one flip action
	 */
	public Vector<SetProperty> rotateRight(Vector<SetProperty> change) {
		String oldValue = String.valueOf(getDoocsOrientation());
		if (getDoocsOrientation() == true) {
			setDoocsOrientation(false);
		} else {
			setDoocsOrientation(true);
		}
		change.add(new SetProperty(this, "orientation", oldValue, String.valueOf(getDoocsOrientation())));
		return change;
	}
}
