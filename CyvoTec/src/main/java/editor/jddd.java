package editor;

/**
 * The editor application's version, as the About dialog shows it.
 */
public class jddd {
  public static String versionString = "1.0";
  public static String versionDate = "2026-12-17";
}
