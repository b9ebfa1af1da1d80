package editor.events;

import JalveZo.DOOCSComponent;

/**
 * Tells that parameters of the selected components changed.
 */
public interface DOOCSUpdateEditorEvent {
  void DOOCSComponentPropertiesChanged();
}
