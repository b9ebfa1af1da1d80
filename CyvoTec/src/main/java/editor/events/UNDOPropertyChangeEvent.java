package editor.events;

import editor.undo.SetProperty;

import java.util.Vector;

/**
 * Receives each edit of the property table as one batch of undoable changes.
 */
public interface UNDOPropertyChangeEvent {
  void DOOCSPropertyChanged(Vector<SetProperty> change);
}
