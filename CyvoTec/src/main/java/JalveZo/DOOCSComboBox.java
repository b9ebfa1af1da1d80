/*
 * A Swing combo box bound to one DOOCS address, whose items come from a semicolon-separated text
 * and which exchanges the selected value with the server while in run mode. A background poller
 * started by setRunMode(true) reads the address every update period and moves the selection to the
 * server value, adding that value as an item if it is missing. A user selection reaches
 * actionPerformed, which reads the address to learn its data type and then writes the selected
 * text back in that type. The init flag is shared by both paths, so selections made by code are
 * not written back.
 */
package JalveZo;

import editor.undo.SetProperty;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.metal.MetalComboBoxButton;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqData;

import xmlparser.IntegerParser;

/**
 *
 * This class implements a JComboBox with a DOOCS address.
 */

public class DOOCSComboBox extends JComboBox implements DOOCSComponent, ActionListener, Runnable
    {
  
    /**
     * Each startThreads call makes a new poller that runs until it sees stop set or a newer
     * poller started.
     */
    private transient volatile Thread th;
    /**
     * Set by stopThreads; the poller checks it once per cycle, so it exits only after its current
     * sleep ends.
     */
    private volatile boolean stop = false;
    
    /**
     * Holds the last read error so that a run of failing reads prints once; a successful read
     * clears it, so the next failure prints again.
     */
    private String errorMessage = null;
    
    /**
     * When true, the next actionPerformed only clears it and writes nothing; it is set before each
     * programmatic selection change.
     */
    private boolean init = true;
    private String doocsAddress = null;
    /**
     * Poll period in seconds; run() maps 0 to 10 s and anything below 0.1 to 100 ms.
     */
    private float doocsUpdateTime = 0 ;
    private String doocsText = null;
    private String doocsToolTipText = null;
    private boolean doocsScale = true;
    private String doocsLayer = "NONE";
    private boolean doocsRunMode = false;
    private Rectangle m_initialBounds;
    /**
     * The address that is actually read and written; it is set from outside, while doocsAddress is
     * only stored and saved.
     */
    private String fullDoocsAddress = null;
    /**
     * The arrow button's first mouse listener, kept so setRunMode can detach it outside run mode
     * and attach it again in run mode.
     */
    private MouseListener buttonMouseListener;
            
    public DOOCSComboBox()
    {
      super();
      setPreferredSize(new Dimension(100,20));
      // Starts disabled because doocsRunMode is false until setRunMode(true).
      setEnabled(doocsRunMode);
      addActionListener(this);
      // Component 0 is cast to the Metal arrow button, so this constructor needs the Metal look
      // and feel; detaching its listener stops clicks on the arrow from opening the popup in edit
      // mode.
      buttonMouseListener = ((MetalComboBoxButton)(this.getComponent(0))).getMouseListeners()[0];
      ((MetalComboBoxButton)(this.getComponent(0))).removeMouseListener(buttonMouseListener);
    }
    
    public void setDnDText(String str){}
    public String getDnDText(){return null;}
    
    
    public String toString() { 
      return getName();
    }
    

    public void stopThreads()
    {
        stop = true;
    }

    /**
     * Each call starts a new poller and stores it in th, so any older poller fails its th check
     * and exits after its current sleep.
     */
    public void startThreads()
    {
       stop = false;
       
       th = new Thread(this);
       th.start();
    }

    /**
     * Replaces all items with the tokens of the text, for example "a;b;c" gives three items and
     * "a;;b" gives two, because StringTokenizer skips empty tokens; a null text keeps the current
     * items.
     */
    public void setDoocsText(String text)
    {
       doocsText = text;
       if(doocsText != null)
       {
         removeAllItems();
         StringTokenizer st = new StringTokenizer(doocsText, ";");
         while(st.hasMoreTokens())
         {
           // only the first item of the empty box fires actionPerformed
           init = getItemCount() == 0;  // supress actionPerformed
           addItem(st.nextToken());
         }
       } 
    }
    
    public String getDoocsText()
    {
       return doocsText;
    }
  
    public void setDoocsAddress(String address)
    {
       doocsAddress = address;
    }
    
    public String getDoocsAddress()
    {
       return doocsAddress;
    }

    public void setFullDoocsAddress(String address)
    {
        fullDoocsAddress = address;
    }
    
    public String getFullDoocsAddress()
    {
        return fullDoocsAddress;
    }
    
    public void setDoocsUpdateTime(float time)
    {
       doocsUpdateTime = time;
    }

    public float getDoocsUpdateTime()
    {
       return doocsUpdateTime;
    }

    public void setDoocsToolTipText(String ttt) {
        doocsToolTipText = ttt;
    }

    public String getDoocsToolTipText() {
        return doocsToolTipText;
    }

    public void setDoocsLayer(String layer) {
        doocsLayer = layer;
    }

    public String getDoocsLayer() {
        return doocsLayer;
    }
    
    public void setDoocsScale(boolean scale) {
        doocsScale = scale;
    }

    public boolean getDoocsScale() {
        return doocsScale;
    }

    /**
     * Run mode couples three things: whether the box is enabled, whether the arrow button opens
     * the popup, and whether a poller runs.
     */
    public void setRunMode(boolean bRun)
    {
        doocsRunMode = bRun;
        setEnabled(doocsRunMode);
        
        if(doocsRunMode)
        {
            ((MetalComboBoxButton)(this.getComponent(0))).addMouseListener(buttonMouseListener);
            startThreads();
        }
        else
        {
            ((MetalComboBoxButton)(this.getComponent(0))).removeMouseListener(buttonMouseListener);
            stopThreads();
        }
    }
    
    public boolean isRunMode()
    {
        return doocsRunMode;
    }
    
    public void setInitialBounds(Rectangle bounds)
    {
        m_initialBounds = bounds;
    }
    
    public Rectangle getInitialBounds()
    {
        return m_initialBounds;
    }
    
    /**
     * Lists the properties that the editor shows and that getDOOCSXmlStructure saves; "text" has
     * the default "item1;item2;item3".
     */
    public DOOCSParameter[] getDOOCSParameterList()
    {
        DOOCSParameter p[] = { 
        new DOOCSParameter("name", DOOCSParameter.ParameterTypes.STRING, DOOCSParameter.Levels.NORMAL),
        new DOOCSParameter("adr", DOOCSParameter.ParameterTypes.DOOCSADDRESS, DOOCSParameter.Levels.NORMAL),
        new DOOCSParameter("updateTime", DOOCSParameter.ParameterTypes.FLOAT, DOOCSParameter.Levels.NORMAL),
        new DOOCSParameter("text", DOOCSParameter.ParameterTypes.STRING, DOOCSParameter.Levels.NORMAL, "item1;item2;item3"),
        new DOOCSParameter("toolTipText", DOOCSParameter.ParameterTypes.STRING, DOOCSParameter.Levels.NORMAL),
        new DOOCSParameter("layer", DOOCSParameter.ParameterTypes.LAYER,DOOCSParameter.Levels.NORMAL),
        new DOOCSParameter("scale", DOOCSParameter.ParameterTypes.BOOLEAN,DOOCSParameter.Levels.SCALE),
        new DOOCSParameter("bounds", DOOCSParameter.ParameterTypes.BOUNDS, DOOCSParameter.Levels.SCALE),
        }; 
        return p;
    }
    
    public String[] getDOOCSPropertyAllowedValues(String parameter)
    {
        return null;
    }
    
    /**
     * Builds a DOOCSComboBox element that has name and bounds as attributes and every other listed
     * parameter as a child element; a parameter with a null value gives an empty element such as
     * <adr></adr>.
     */
    public StringBuffer getDOOCSXmlStructure() {
      DOOCSParameter[] param;
      StringBuffer xmlStructure = new StringBuffer("<DOOCSComboBox "); 

      xmlStructure.append("name=\"" + DOOCSParameter.correct(getName()) + "\" ");
      xmlStructure.append("bounds=\"" + DOOCSParameter.getDoocsBounds(this.getBounds()) + "\">");


      param = getDOOCSParameterList();
      for (int i = 0; i < param.length; i++) {
        if (!param[i].parameter.equalsIgnoreCase("name") && !param[i].parameter.equalsIgnoreCase("bounds")) {
          xmlStructure.append("<" + param[i].parameter + ">");
          if (getDOOCSParameter(param[i].parameter) != null) {
            xmlStructure.append(DOOCSParameter.correct(getDOOCSParameter(param[i].parameter).toString()));
          }
          xmlStructure.append("</" + param[i].parameter + ">");
        }
      }

      xmlStructure.append("</DOOCSComboBox>\n");
      return xmlStructure;
    }

    /**
     * Accepts "size" and "runMode" as well as the listed parameters; unknown names are only
     * printed. A non-numeric updateTime throws NumberFormatException from parseFloat, and a scale
     * or runMode value other than "true" (any case) gives false.
     */
    public void setDOOCSParameter(String parameter, String value) {
      if (parameter.equalsIgnoreCase("name"))
        setName(value);
      else if (parameter.equalsIgnoreCase("adr"))
        setDoocsAddress(value);
      else if (parameter.equalsIgnoreCase("updateTime"))
        setDoocsUpdateTime(Float.parseFloat(value));
      else if (parameter.equalsIgnoreCase("text"))
        setDoocsText(value);
      else if (parameter.equalsIgnoreCase("toolTipText"))
        setDoocsToolTipText(value);
      else if (parameter.equalsIgnoreCase("layer"))
        setDoocsLayer(value);
      else if (parameter.equalsIgnoreCase("scale"))
        setDoocsScale(Boolean.parseBoolean(value));
      else if (parameter.equalsIgnoreCase("bounds"))
        setBounds(DOOCSParameter.convertToBounds(value));
      else if(parameter.equalsIgnoreCase("size"))
        setSize(DOOCSParameter.convertToSize(value));
      else if(parameter.equalsIgnoreCase("runMode"))
        setRunMode(Boolean.parseBoolean(value));
      else System.out.println("DOOCSComboBox.setDOOCSParameter: wrong parameter " + parameter);
      
      repaint();
    }

    /**
     * Mirrors setDOOCSParameter; bounds and size come back as strings through DOOCSParameter, and
     * an unknown name prints a message and returns null.
     */
    public Object getDOOCSParameter(String parameter) {
      if (parameter.equalsIgnoreCase("name"))
        return getName();
      else if (parameter.equalsIgnoreCase("adr"))
        return getDoocsAddress();
      else if (parameter.equalsIgnoreCase("updateTime"))
        return getDoocsUpdateTime();
      else if (parameter.equalsIgnoreCase("text"))
        return getDoocsText();
      else if (parameter.equalsIgnoreCase("toolTipText"))
        return getDoocsToolTipText();
      else if (parameter.equalsIgnoreCase("layer"))
        return getDoocsLayer();
      else if (parameter.equalsIgnoreCase("scale"))
        return getDoocsScale();
      else if (parameter.equalsIgnoreCase("bounds"))
        return DOOCSParameter.getDoocsBounds(getBounds());
      else if(parameter.equalsIgnoreCase("size"))
          return DOOCSParameter.getDoocsSize(getSize());
      else if(parameter.equalsIgnoreCase("runMode"))
          return isRunMode();
      else if (parameter.equalsIgnoreCase("adr"))
        return null;
        
      else System.out.println("DOOCSComboBox.getDOOCSParameter: wrong parameter " + parameter);
      return null;
    }
    
    /**
     * Adding the listener to the arrow button as well lets a click on the button select the whole
     * component in edit mode.
     */
    public void addDOOCSMouseListener(MouseInputListener ml) {
        addMouseListener(ml);
        addMouseMotionListener(ml);
        getComponent(0).addMouseListener(ml);   // for easy selection of button on edit mode
        getComponent(0).addMouseMotionListener(ml);

    }
    
    /**
     * The combo box does not change on flips or rotations, so each of these four methods returns
     * the change list as it was given.
     */
    public Vector<SetProperty> flipHorizontal(Vector<SetProperty> change)
    {
        return change;
    }
    
    public Vector<SetProperty> flipVertical(Vector<SetProperty> change)
    {
        return change;
    }
    
    public Vector<SetProperty> rotateLeft(Vector<SetProperty> change)
    {
        return change;
    }
    
    public Vector<SetProperty> rotateRight(Vector<SetProperty> change)
    {
        return change;
    }
    
    /**
     * Runs on every selection change, whether made by the user or by code; init filters out those
     * made by code.
     */
    public void actionPerformed(ActionEvent e)
    {
        if(init)
        {
          init = false;
          return;
        }

        // Does nothing outside run mode or when the full address is null or 5 characters or fewer.
        if(doocsRunMode && fullDoocsAddress != null && fullDoocsAddress.length() > 5)
        {
          EqCall eq = new EqCall();
          EqAdr  ea = new EqAdr(fullDoocsAddress);
          EqData ed = new EqData();
          EqData data = new EqData();
          data.init();
          
          String doocsValue;

          // The write is preceded by a read, so that the value is sent with the type the server
          // reports for this address.
          eq.get(ea, ed, data);
          if (data.error() == 0)
          {
            doocsValue = getSelectedItem().toString();

            try
            {
              // The type code from the read picks the conversion: one group is parsed as an int,
              // one as a float, and one copies the type into ed so ed parses the text itself; any
              // other code shows a message and nothing is written.
              switch(data.type())
              {
                case 1:
                case 105:
                   ed.set(IntegerParser.parseInt(doocsValue));
                   break;
                case 2:
                case 100:
                   ed.set(Float.parseFloat(doocsValue));
                   break;
                case 3:
                case 5:
                case 7:
                case 103:
                   ed.set_type(data.type());
                   ed.set_from_string(doocsValue);
                   break;
                   default: new ShowException(null, "DOOCSComboBox", "to Elke: insert new Data type " + data.type() + " in DOOCSComboBox.java");
                   return;
              }
              // The write status is placed in data again, so a rejected write is shown using the
              // server's error string.
              eq.set(ea, ed, data);

              if(data.error() != 0)
              {
                 new ShowException(null, getName(), data.get_string_arg());
              }

            }
            catch(NumberFormatException nfe)
            {
               // Reached when the selected text is not a number but the address has an int or
               // float type.
               new ShowException(null, DOOCSParameter.getFullName(this) + ": " + fullDoocsAddress, nfe);
            }
          }
          else
          {
            new ShowException(null, getName(), data.get_string_arg());
          }
        }
    }

    /**
     * Polling loop. The label follows the server value, compared without regard to case. A value
     * not in the list is appended as a new item and selected.
     */
    public void run()
    {
        // The call and data objects are made once and reused on every cycle of this thread.
        EqCall eq = new EqCall();
        EqData ed = new EqData();
        EqData data = new EqData();
        EqAdr ea = null;
        String oldAdr = "";
        
        // The poller ends when stop is set or when startThreads has replaced th with a newer
        // thread.
        while (!stop && th == Thread.currentThread())
        {
          if(doocsRunMode && fullDoocsAddress != null && fullDoocsAddress.length() > 5)
          {
            // The EqAdr is rebuilt only on the first pass or when the address text changes
            // (compared ignoring case).
            if(!oldAdr.equalsIgnoreCase(fullDoocsAddress) || ea == null)
            {
              oldAdr = fullDoocsAddress;
              ea = new EqAdr(fullDoocsAddress);
            }
            
            // data is reset before each read so that no error or value carries over from the last
            // cycle.
            data.init();

            eq.get(ea, ed, data);
            if (data.error() == 0)
            {
              errorMessage = null;
              String value;
              // For an array value only element 0 is shown.
              if(data.array_length() > 1)
              {
                value = data.get_string(0);
              }
              else
              {
                value = data.get_string();
              }
              // String.valueOf turns a null selection into "null", so an empty box always counts
              // as different from the server value.
              if(!value.equalsIgnoreCase(String.valueOf(getSelectedItem())))
              {
                 boolean containsValue = false;
                 for(int i = 0; i < getItemCount(); i++)
                 {
                      if(value.equalsIgnoreCase(getItemAt(i).toString()))
                      {
                          // Setting init first keeps the actionPerformed fired by this selection
                          // from writing the value back to the server.
                          init = true;  // supress actionPerformed
                          setSelectedIndex(i);
                          containsValue = true;
                      }
                 }
                 if(!containsValue)
                 {
                    // only the first item of the empty box fires actionPerformed
                    init = getItemCount() == 0;  // supress actionPerformed
                    addItem(value);
                    // Set again because addItem on an empty box has already used up the flag
                    // through its own action event.
                    init = true;  // supress actionPerformed
                    setSelectedItem(value);
                 }
              }
            }
            else
            {
              String value = data.get_string_arg();
              if(errorMessage == null)
              {
                errorMessage = value;
                System.out.println(DOOCSParameter.getFullName(this) + ": " + fullDoocsAddress + ": " + errorMessage);
              }
            }
          }
          try
          {
            // Example: an update time of 0.5 sleeps 500 ms, while 0.05 or a negative value sleeps
            // 100 ms.
            if(doocsUpdateTime == 0.0)
            {
              Thread.sleep(10000);
            }
            else if(doocsUpdateTime < 0.1)
            {
              Thread.sleep(100);
            }
            else 
            {
              Thread.sleep((long)(doocsUpdateTime * 1000));
            }

          }
          catch(InterruptedException e)
          {
            // An interrupt only cuts the sleep short; the loop keeps running until stop or th ends
            // it.
            System.out.println(e);
          }
        }
    }
        
}
