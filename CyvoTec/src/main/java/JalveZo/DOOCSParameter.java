package JalveZo;

import editor.DoocsCache;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.File;

import jsvnbrowser.JSVNBrowser;
import jsvnbrowser.JSVNFileInfo;

/**
 * One parameter of a DOOCSComponent: its name, type, level and tool tip; and the text forms of
 * parameter values as a panel file stores them: bounds "x,y,w,h", size "w,h", colour "r,g,b" (a
 * Java colour name is read too), font "family,style,size".
 */
public class DOOCSParameter {
  public enum ParameterTypes {
    STRING, DOOCSADDRESS, FLOAT, DOUBLE, INTEGER, BOOLEAN, FONT, COLOR, LAYER, BOUNDS, FILE
  }

  public enum Levels {
    NORMAL, SCALE
  }

  public String parameter;
  public ParameterTypes type;
  public Levels level;
  public String tooltip;

  public DOOCSParameter(String parameter, ParameterTypes type, Levels level) {
    this(parameter, type, level, null);
  }

  public DOOCSParameter(String parameter, ParameterTypes type, Levels level, String tooltip) {
    this.parameter = parameter;
    this.type = type;
    this.level = level;
    this.tooltip = tooltip;
  }

  /**
   * @return the text escaped for an XML element or attribute
   */
  public static String correct(String s) {
    if (s == null)
      return "";
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
        .replace("'", "&apos;");
  }

  private static int[] ints(String s, int n) {
    String[] f = s.split(",");
    int[] v = new int[n];
    for (int i = 0; i < n; i++)
      v[i] = Integer.parseInt(f[i].trim());
    return v;
  }

  public static String getDoocsBounds(Rectangle r) {
    return r.x + "," + r.y + "," + r.width + "," + r.height;
  }

  public static Rectangle convertToBounds(String s) {
    int[] v = ints(s, 4);
    return new Rectangle(v[0], v[1], v[2], v[3]);
  }

  public static String getDoocsSize(Dimension d) {
    return d.width + "," + d.height;
  }

  public static Dimension convertToSize(String s) {
    int[] v = ints(s, 2);
    return new Dimension(v[0], v[1]);
  }

  public static String getDoocsColor(Color c) {
    return c.getRed() + "," + c.getGreen() + "," + c.getBlue();
  }

  /**
   * @param s "r,g,b" or the name of a colour of java.awt.Color, such as "black"
   */
  public static Color convertToColor(String s) {
    if (s.contains(",")) {
      int[] v = ints(s, 3);
      return new Color(v[0], v[1], v[2]);
    }
    try {
      return (Color) Color.class.getField(s.trim()).get(null);
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("not a colour: " + s);
    }
  }

  public static String getDoocsFont(Font f) {
    return f.getFamily() + "," + f.getStyle() + "," + f.getSize();
  }

  public static Font convertToFont(String s) {
    String[] f = s.split(",");
    return new Font(f[0].trim(), Integer.parseInt(f[1].trim()), Integer.parseInt(f[2].trim()));
  }

  /**
   * @return the names of the component and its enclosing components, outermost first, joined by
   *         "/", for messages
   */
  public static String getFullName(Component comp) {
    StringBuilder name = new StringBuilder();
    for (Component c = comp; c != null; c = c.getParent())
      if (c instanceof DOOCSComponent && c.getName() != null)
        name.insert(0, name.length() > 0 ? c.getName() + "/" : c.getName());
    return name.toString();
  }

  /**
   * @return the nearest enclosing DOOCSLayeredPane, or null
   */
  public static DOOCSLayeredPane getParentLayeredPane(Component comp) {
    for (Component c = comp.getParent(); c != null; c = c.getParent())
      if (c instanceof DOOCSLayeredPane)
        return (DOOCSLayeredPane) c;
    return null;
  }

  /**
   * Finds the file a component names: a repository file ("/svn/...") through the cache of
   * repository files, whose buf holds the content; any other name as a local file, relative to the
   * working directory, with filepath its path.
   *
   * @return the file, or null when it cannot be read
   */
  public static JSVNFileInfo getDoocsFilePath(String file, Component comp) {
    JSVNFileInfo info;
    if (file.startsWith("/svn/")) {
      info = DoocsCache.getInstance().getFileInfo(file);
      if (info == null) {
        info = new JSVNBrowser().openFile(file);
        DoocsCache.getInstance().addFileInfo(info);
      }
      return info.buf == null ? null : info;
    }
    File f = new File(file);
    if (!f.canRead())
      return null;
    info = new JSVNFileInfo();
    info.filename = file;
    info.filepath = f.getAbsolutePath();
    return info;
  }
}
