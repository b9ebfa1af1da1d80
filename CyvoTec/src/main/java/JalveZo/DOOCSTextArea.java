/*
 * Shows text in a read-only scroll pane and, in run mode, refreshes it from a background thread
 * that polls a file and a DOOCS address. Properties are set and read by string name through
 * setDOOCSParameter and getDOOCSParameter, and getDOOCSXmlStructure uses the getter to write each
 * listed parameter as an XML element. setRunMode starts or stops the polling thread. Each pass of
 * run() builds the complete text and hands it to the Swing event thread only when it differs from
 * what is shown. Setting a non-null file clears the address and vice versa, but polling reads
 * fullDoocsAddress, which neither setter touches.
 */
package JalveZo;

import editor.undo.SetProperty;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

import jsvnbrowser.JSVNFileInfo;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqData;

import xmlparser.IntegerParser;

public class DOOCSTextArea extends JScrollPane implements Runnable,
		DOOCSComponent {
	/**
	 * Identifies the one polling thread allowed to keep looping; run() exits once th refers to
	 * another thread, and volatile makes the change visible to the loop.
	 */
	private transient volatile Thread th;
	private volatile boolean stop = false;
	private JTextArea textArea;
	/**
	 * Holds the text of the last read error; while non-null, further failures are neither logged
	 * nor appended, and a successful read resets it to null.
	 */
	private String errorMessage = null;
	private String doocsFile;
	private String doocsAddress = null;
	private String fullDoocsAddress = null;
	/**
	 * Zero shows every line; a positive n shows only the last n lines of the file.
	 */
	private int doocsMaxLineNumbers = 0;
	private String doocsToolTipText = null;
	/**
	 * Seconds between polls; run() sleeps 10 s when this is 0 and 0.1 s when it is below 0.1.
	 */
	private float doocsUpdateTime = 10; // in seconds
	private boolean doocsScale = true;
	private String doocsLayer = "NONE";
	private boolean doocsRunMode = false;
	private Rectangle m_initialBounds;

	public DOOCSTextArea() {
		this.setPreferredSize(new Dimension(250, 150));
		this.setSize(new Dimension(250, 150));
		
		textArea = new JTextArea();

		textArea.setEditable(false);
		this.getViewport().add(textArea);
		// doocsRunMode is still false here, so the pane starts disabled until setRunMode(true).
		this.setEnabled(doocsRunMode);
	}

	public void stopThreads() {
		stop = true;
	}

	/**
	 * Replacing th makes a loop that is already running exit at its next check, though it may
	 * finish its current pass or sleep first.
	 */
	public void startThreads() {
		stop = false;
		th = new Thread(this);
		th.start();
	}

	public void setDnDText(String str) {

	}

	public String getDnDText() {
		return null;
	}

	public String toString() {
		return getName();
	}

	/**
	 * A null file leaves the address as it is; only a non-null value clears it.
	 */
	public void setDoocsFile(String file) {
		this.doocsFile = file;
		if (file != null)
			this.doocsAddress = null;
	}

	public String getDoocsFile() {
		return doocsFile;
	}

	public void setDoocsAddress(String address) {
		this.doocsAddress = address;
		if (address != null)
			this.doocsFile = null;
	}

	public String getDoocsAddress() {
		return this.doocsAddress;
	}

	public void setFullDoocsAddress(String address) {
		this.fullDoocsAddress = address;
	}

	public String getFullDoocsAddress() {
		return this.fullDoocsAddress;
	}

	public void setDoocsMaxLineNumbers(int lines) {
		this.doocsMaxLineNumbers = lines;
	}

	public int getDoocsMaxLineNumbers() {
		return this.doocsMaxLineNumbers;
	}

	public void setDoocsScale(boolean scale) {
		this.doocsScale = scale;
	}

	public boolean getDoocsScale() {
		return this.doocsScale;
	}

	public void setDoocsToolTipText(String ttt) {
		this.doocsToolTipText = ttt;
	}

	public String getDoocsToolTipText() {
		return this.doocsToolTipText;
	}

	public void setDoocsUpdateTime(float time) {
		this.doocsUpdateTime = time;
	}

	public float getDoocsUpdateTime() {
		return this.doocsUpdateTime;
	}

	public void setDoocsLayer(String layer) {
		this.doocsLayer = layer;
	}

	public String getDoocsLayer() {
		return this.doocsLayer;
	}

	/**
	 * Enabling also starts a fresh polling thread, so calling this twice with true leaves only the
	 * newest thread looping.
	 */
	public void setRunMode(boolean bRun) {
		this.doocsRunMode = bRun;
		this.setEnabled(bRun);
		if (bRun)
			startThreads();
		else
			stopThreads();
	}

	public boolean isRunMode() {
		return this.doocsRunMode;
	}

	public void setInitialBounds(Rectangle bounds) {
		m_initialBounds = bounds;
	}

	public Rectangle getInitialBounds() {
		return m_initialBounds;
	}

	/**
	 * The order of this array sets the order of the child elements in getDOOCSXmlStructure.
	 */
	public DOOCSParameter[] getDOOCSParameterList() {
		DOOCSParameter[] parameters = {
				new DOOCSParameter("name", DOOCSParameter.ParameterTypes.STRING,
						DOOCSParameter.Levels.NORMAL),
				new DOOCSParameter("file", DOOCSParameter.ParameterTypes.FILE,
						DOOCSParameter.Levels.NORMAL),
				new DOOCSParameter("adr",
						DOOCSParameter.ParameterTypes.DOOCSADDRESS,
						DOOCSParameter.Levels.NORMAL),
				new DOOCSParameter("maxLineNumbers",
						DOOCSParameter.ParameterTypes.INTEGER,
						DOOCSParameter.Levels.NORMAL,
						"Display all lines if maxLineNumbers = 0."),
				new DOOCSParameter("updateTime",
						DOOCSParameter.ParameterTypes.FLOAT,
						DOOCSParameter.Levels.NORMAL),
				new DOOCSParameter("textColor",
						DOOCSParameter.ParameterTypes.COLOR,
						DOOCSParameter.Levels.NORMAL),
				new DOOCSParameter("textFont",
						DOOCSParameter.ParameterTypes.FONT,
						DOOCSParameter.Levels.NORMAL),
				new DOOCSParameter("bgColor",
						DOOCSParameter.ParameterTypes.COLOR,
						DOOCSParameter.Levels.NORMAL),
				new DOOCSParameter("toolTipText",
						DOOCSParameter.ParameterTypes.STRING,
						DOOCSParameter.Levels.NORMAL),
				new DOOCSParameter("layer",
						DOOCSParameter.ParameterTypes.LAYER,
						DOOCSParameter.Levels.NORMAL),
				new DOOCSParameter("scale",
						DOOCSParameter.ParameterTypes.BOOLEAN,
						DOOCSParameter.Levels.SCALE),
				new DOOCSParameter("bounds",
						DOOCSParameter.ParameterTypes.BOUNDS, 
						DOOCSParameter.Levels.SCALE) };

		return parameters;
	}

	public String[] getDOOCSPropertyAllowedValues(String parameter) {

		return null;
	}

	public StringBuffer getDOOCSXmlStructure() {

		StringBuffer xmlStructure = new StringBuffer("<DOOCSTextArea ");
		xmlStructure.append("name=\""
				+ DOOCSParameter.correct(this.getName()) + "\" ");
		xmlStructure.append("bounds=\""
				+ DOOCSParameter.getDoocsBounds(this.getBounds()) + "\">");
		DOOCSParameter[] param = this.getDOOCSParameterList();
		for (int i = 0; i < param.length; i++){
			if (param[i].parameter.equalsIgnoreCase("name")) continue;
			if (param[i].parameter.equalsIgnoreCase("bounds")) continue;
			xmlStructure.append("<" + param[i].parameter + ">");
			if (this.getDOOCSParameter(param[i].parameter) != null)
				xmlStructure.append(DOOCSParameter.correct(this
						.getDOOCSParameter(param[i].parameter).toString()));
			xmlStructure.append("</" + param[i].parameter + ">");

		}

		xmlStructure.append("</DOOCSTextArea>\n");
		return xmlStructure;
	}

	/**
	 * The listener is added to the inner text area as well, because it covers the viewport and
	 * receives the mouse events over the text.
	 */
	public void addDOOCSMouseListener(MouseInputListener ml) {
		addMouseListener(ml);
		addMouseMotionListener(ml);
		textArea.addMouseListener(ml);
		textArea.addMouseMotionListener(ml);
	}

	/**
	 * Unknown names are printed and ignored; "size" and "runMode" are accepted although
	 * getDOOCSParameterList does not list them, and every call ends with a repaint.
	 */
	public void setDOOCSParameter(String parameter, String value) {
		if (parameter.equalsIgnoreCase("name")) {
			this.setName(value);
		} else if (parameter.equalsIgnoreCase("file")) {
			this.setDoocsFile(value);
		} else if (parameter.equalsIgnoreCase("adr")) {
			this.setDoocsAddress(value);
		} else if (parameter.equalsIgnoreCase("maxLineNumbers")) {
			this.setDoocsMaxLineNumbers(IntegerParser.parseInt(value));
		} else if (parameter.equalsIgnoreCase("updateTime")) {
			// Float.parseFloat throws NumberFormatException on text that is not a number, so the
			// repaint below is then skipped.
			this.setDoocsUpdateTime(Float.parseFloat(value));
		} else if (parameter.equalsIgnoreCase("textColor")) {
			this.textArea
					.setForeground(DOOCSParameter.convertToColor(value));
		} else if (parameter.equalsIgnoreCase("textFont")) {
			this.textArea.setFont(DOOCSParameter.convertToFont(value));
		} else if (parameter.equalsIgnoreCase("bgColor")) {
			this.textArea
					.setBackground(DOOCSParameter.convertToColor(value));
		} else if (parameter.equalsIgnoreCase("toolTipText")) {
			this.setDoocsToolTipText(value);
		} else if (parameter.equalsIgnoreCase("layer")) {
			this.setDoocsLayer(value);
		} else if (parameter.equalsIgnoreCase("scale")) {
			// Boolean.parseBoolean yields true only for "true" in any case; any other text, null
			// included, gives false.
			this.setDoocsScale(Boolean.parseBoolean(value));
		} else if (parameter.equalsIgnoreCase("bounds")) {
			this.setBounds(DOOCSParameter.convertToBounds(value));
		} else if (parameter.equalsIgnoreCase("size")) {
			this.setSize(DOOCSParameter.convertToSize(value));
		} else if (parameter.equalsIgnoreCase("runMode")) {
			this.setRunMode(Boolean.parseBoolean(value));
		} else
			System.out.println("DOOCSTextArea.setDOOCSParameter: wrong parameter "+parameter);

		this.repaint();
	}

	/**
	 * Numbers and booleans come back boxed, and colours, font, bounds and size come back in the
	 * string forms produced by DOOCSParameter.
	 */
	public Object getDOOCSParameter(String parameter) {
		if (parameter.equalsIgnoreCase("name")) {
			return this.getName();
		} else if (parameter.equalsIgnoreCase("file")) {
			return this.getDoocsFile();
		} else if (parameter.equalsIgnoreCase("adr")) {
			return this.getDoocsAddress();
		} else if (parameter.equalsIgnoreCase("maxLineNumbers")) {
			return this.getDoocsMaxLineNumbers();
		} else if (parameter.equalsIgnoreCase("updateTime")) {
			return this.getDoocsUpdateTime();
		} else if (parameter.equalsIgnoreCase("textColor")) {
			return DOOCSParameter.getDoocsColor(this.textArea.getForeground());
		} else if (parameter.equalsIgnoreCase("textFont")) {
			return DOOCSParameter.getDoocsFont(this.textArea.getFont());
		} else if (parameter.equalsIgnoreCase("bgColor")) {
			return DOOCSParameter.getDoocsColor(this.textArea.getBackground());
		} else if (parameter.equalsIgnoreCase("toolTipText")) {
			return this.getDoocsToolTipText();
		} else if (parameter.equalsIgnoreCase("layer")) {
			return this.getDoocsLayer();
		} else if (parameter.equalsIgnoreCase("scale")) {
			return this.getDoocsScale();
		} else if (parameter.equalsIgnoreCase("bounds")) {
			return DOOCSParameter.getDoocsBounds(this.getBounds());
		} else if (parameter.equalsIgnoreCase("size")) {
			return DOOCSParameter.getDoocsSize(this.getSize());
		} else if (parameter.equalsIgnoreCase("runMode")) {
			return this.isRunMode();
		}
		else if (parameter.equalsIgnoreCase("adr")) {
			return null;
		}
		System.out.println("DOOCSTextArea.getDOOCSParameter: wrong parameter "+parameter);
		return null;
	}

	/**
	 * Polling loop for the display. Each pass while in run mode rebuilds the whole text from the
	 * file, then appends the DOOCS address data. It ends when stop is seen or a newer thread
	 * started, at most one sleep after stopThreads() or startThreads().
	 */
	public void run() {
		// The call objects are created once per thread and reused on every pass.
		EqCall eq = new EqCall();
		EqData ed = new EqData();
		EqData data = new EqData();
		EqAdr ea = null;
		// Empty, so it can never match a real address; ea == null below also forces an EqAdr to be
		// built on the first pass.
		String oldAdr = "";

		while (!stop && th == Thread.currentThread()) {
			if (this.doocsRunMode) {
				// A new buffer is made on each pass, and it is final so the Runnable posted to the
				// event thread can capture it.
				final StringBuffer buffer = new StringBuffer("");
				if (this.doocsFile != null) {
					JSVNFileInfo fInfo = DOOCSParameter
							.getDoocsFilePath(doocsFile, this);
					if (fInfo != null) {
						// For "/svn/" paths the content already held in fInfo.buf is used instead
						// of reading the disk.
						if (fInfo.filepath.startsWith("/svn/")) {
							StringTokenizer tokenizer = new StringTokenizer(
									new String(fInfo.buf), "\n");
							// StringTokenizer merges consecutive newlines, so blank lines are
							// dropped and are not counted.
							int lineCounter = tokenizer.countTokens();
							for (int i = 0; i < lineCounter; i++) {
								String line = tokenizer.nextToken();
								if (this.doocsMaxLineNumbers == 0) { // display
																		// full
																		// length
									buffer.append(line);
									if (i + 1 < lineCounter)
										buffer.append("\n");
								} else {
									if (i >= lineCounter
											- this.doocsMaxLineNumbers) {
										buffer.append(line);
										if (i + 1 < lineCounter)
											buffer.append("\n");
									}
								}
							}
						} else {

							if (this.doocsMaxLineNumbers == 0) { // display
																	// full
																	// length
								try (BufferedReader in = new BufferedReader(
											new FileReader(DOOCSParameter
													.getDoocsFilePath(
															doocsFile, this).filepath))) {
									String str;
									while ((str = in.readLine()) != null) {
										// Each line gets a newline, and the last one is removed
										// after the loop.
										buffer.append(str + "\n");
									}
									// drop the trailing newline
									if (buffer.length() > 0)
										buffer.delete(buffer.length() - 1,
												buffer.length());
								} catch (FileNotFoundException ffe) {
									System.out.println("FileNotFoundException: "
											+ ffe);
								} catch (IOException ioe) {
									System.out.println("IOException: " + ioe);
								}
							} else { // Read reverse from end of file
								// Lines come back last first, so each one is inserted at the
								// front: for a file a, b, c and a maximum of 2, c gives "c", then
								// b gives "b\nc".
								ReverseFileReader fileReader = null;
								try {
									fileReader = new ReverseFileReader(
											DOOCSParameter
													.getDoocsFilePath(doocsFile,
															this).filepath);
								} catch (Exception e) {
									System.out.println("Exception: " + e);
								}
								// When the reader could not be opened fileReader stays null and
								// this loop is skipped, leaving the file part empty.
								for (int i = 0; fileReader != null && i < this.doocsMaxLineNumbers; i++) {

									try {
										String tmp = fileReader.readLine();
										if (tmp == null)
											break; // end of file
										if (i == 0) {
											buffer.insert(0, tmp);
										} else
											buffer.insert(0, tmp + "\n");
									} catch (Exception e) {
										System.out.println("Exception: " + e);
									}

								}
							}
						}
					}
				}

				// Addresses of 5 characters or fewer are not queried at all.
				if (this.fullDoocsAddress != null
						&& this.fullDoocsAddress.length() > 5) {

					// A new EqAdr is built only when the address changes, compared ignoring case,
					// so an unchanged address reuses the parsed one.
					if (!oldAdr.equalsIgnoreCase(fullDoocsAddress)
							|| ea == null) {
						oldAdr = fullDoocsAddress;
						ea = new EqAdr(fullDoocsAddress);
					}
					// data is reused across passes, so it is re-initialised before each get.
					data.init();
					eq.get(ea, ed, data);

					// Every element of a successful read is appended as its own line, each one
					// followed by a newline.
					if (data.error() == 0) {
						errorMessage = null;
						for (int i = 0; i < data.length(); i++) {
							buffer.append(data.get_string_arg(i));
							buffer.append("\n");
						}
					} else {
						if (errorMessage == null) {
							errorMessage = data.get_string_arg();
							System.out
									.println(DOOCSParameter.getFullName(this)
											+ ": " + fullDoocsAddress + ": "
											+ errorMessage);
							buffer.append(errorMessage);
						}
					}
				}
				// Comparing ignoring case means a change only in letter case does not update the
				// display.
				if (!(textArea.getText().equalsIgnoreCase(buffer.toString()))) {
					// The text is set on the event thread; moving the caret and selection to the
					// end keeps the newest lines in view.
					SwingUtilities.invokeLater(new Runnable() {

						public void run() {
							textArea.setText(buffer.toString());
							textArea.moveCaretPosition(buffer.length());
							textArea.setSelectionStart(buffer.length());
							textArea.setSelectionEnd(buffer.length());
						}
					});
				}
			}

			try {
				// For example 0.05 sleeps 100 ms and 2.5 sleeps 2500 ms.
				if (this.doocsUpdateTime == 0.)
					Thread.sleep(10000);
				else if (this.doocsUpdateTime < 0.1)
					Thread.sleep(100);
				else
					Thread.sleep((long) (this.doocsUpdateTime * 1000));
			} catch (InterruptedException e) {
				// An interrupt is only printed and the loop goes on; the stop flag or a newer
				// thread is what ends it.
				System.out.println(e);
			}
		}

	}

	/**
	 * Each of the four transforms returns the given list unchanged and adds no property changes.
	 */
	public Vector<SetProperty> flipHorizontal(Vector<SetProperty> change){
		return change;
	}
	public Vector<SetProperty> flipVertical(Vector<SetProperty> change){
		return change;
	}
	public Vector<SetProperty> rotateLeft(Vector<SetProperty> change){
		return change;
	}
	public Vector<SetProperty> rotateRight(Vector<SetProperty> change){
		return change;
	}
}
