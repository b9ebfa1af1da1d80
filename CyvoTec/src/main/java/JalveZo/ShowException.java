package JalveZo;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Shows an error to the user in a dialog that does not block the caller, and prints it.
 */
public class ShowException {
  public ShowException(Component parent, String title, String message) {
    System.out.println(title + ": " + message);
    if (GraphicsEnvironment.isHeadless())
      return;
    SwingUtilities.invokeLater(() -> {
      JDialog dialog = new JOptionPane(message, JOptionPane.ERROR_MESSAGE).createDialog(parent, title);
      dialog.setModal(false);
      dialog.setVisible(true);
    });
  }

  public ShowException(Component parent, String title, Exception e) {
    this(parent, title, e.toString());
  }
}
