/*
 * Lets widgets exchange text by drag and drop: dragged out through getDnDText, dropped in through
 * setDnDText.
 */
package JalveZo;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Drags the text of a DOOCSComponent (getDnDText) out as a string, and hands a dropped string to
 * its setDnDText.
 */
public class StringTransferHandler extends TransferHandler {
  @Override
  public int getSourceActions(JComponent c) {
    // Only copying is offered, so dragging never removes the source text.
    return COPY;
  }

  @Override
  protected Transferable createTransferable(JComponent c) {
    String text = ((DOOCSComponent) c).getDnDText();
    // A widget with no text, such as a DOOCSLayeredPane, starts no drag.
    return text == null ? null : new StringSelection(text);
  }

  @Override
  public boolean canImport(TransferSupport support) {
    return support.isDataFlavorSupported(DataFlavor.stringFlavor);
  }

  @Override
  public boolean importData(TransferSupport support) {
    try {
      String text = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
      ((DOOCSComponent) support.getComponent()).setDnDText(text);
      return true;
    } catch (Exception e) {
      // A failed read or cast rejects the drop.
      return false;
    }
  }
}
