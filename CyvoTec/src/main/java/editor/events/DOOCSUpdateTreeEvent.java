package editor.events;

/**
 * Tells that the structure of the panel, as the inspector tree shows it, changed.
 */
public interface DOOCSUpdateTreeEvent {
  void DOOCSPanelStructureChanged();
}
