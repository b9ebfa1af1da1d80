package editor.events;

import JalveZo.DOOCSComponent;

/**
 * Tells that the editor selected these components.
 */
public interface DOOCSSelectEvent {
  void DOOCSObjectSelected(DOOCSComponent[] comp);
}
