package JalveZo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads a text file line by line from its end. Each line read is not kept open: the file is opened
 * for every line.
 */
public class ReverseFileReader {
  private final String path;
  /** the position before the next line to read */
  private long pos;

  public ReverseFileReader(String path) throws IOException {
    this.path = path;
    try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
      pos = f.length();
      // a newline that ends the file does not start an empty last line
      if (pos > 0) {
        f.seek(pos - 1);
        if (f.read() == '\n')
          pos--;
      }
    }
  }

  /**
   * @return the line before the last one read, or null at the start of the file
   */
  public String readLine() throws IOException {
    if (pos < 0)
      return null;
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
      while (--pos >= 0) {
        f.seek(pos);
        int c = f.read();
        if (c == '\n')
          break;
        line.write(c);
      }
    }
    byte[] b = line.toByteArray();
    for (int i = 0; i < b.length / 2; i++) {
      byte t = b[i];
      b[i] = b[b.length - 1 - i];
      b[b.length - 1 - i] = t;
    }
    return new String(b).replace("\r", "");
  }
}
