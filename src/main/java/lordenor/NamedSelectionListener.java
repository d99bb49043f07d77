package lordenor;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Selection changes in the named positions table update its buttons.
 */
final class NamedSelectionListener implements ListSelectionListener {
  private FileOptionsDialog owner;

  NamedSelectionListener(FileOptionsDialog dialog) {
    owner = dialog;
  }

  /**
   * Runs on every change, including while the selection is still adjusting, and refreshes the
   * buttons each time.
   */
  public final void valueChanged(ListSelectionEvent e) {
    owner.updateNamedButtons();
  }
}
