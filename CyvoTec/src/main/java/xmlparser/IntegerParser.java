package xmlparser;

/**
 * Reads the integers of a panel file: decimal, or hexadecimal with "0x".
 */
public class IntegerParser {
  /**
   * @throws NumberFormatException for any other text
   */
  public static int parseInt(String s) {
    String t = s.trim();
    if (t.startsWith("0x") || t.startsWith("0X"))
      return Integer.parseInt(t.substring(2), 16);
    return Integer.parseInt(t);
  }
}
