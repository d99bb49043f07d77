/*
 * Any change in the watched selection makes the owning dialog refresh its bar buttons through
 * updateBarButtons.
 */
package lordenor;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class TrackSelectionListener implements ListSelectionListener {
  private FileOptionsDialog owner;

  TrackSelectionListener(FileOptionsDialog dialog) {
    owner = dialog;
  }

  public final void valueChanged(ListSelectionEvent e) {
    owner.updateBarButtons();
  }
}
