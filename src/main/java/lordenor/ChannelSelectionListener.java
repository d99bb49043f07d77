/*
 * Refreshes the owning dialog's track buttons through updateTrackButtons whenever the watched
 * selection changes.
 */
package lordenor;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ChannelSelectionListener implements ListSelectionListener {
  private FileOptionsDialog owner;

  ChannelSelectionListener(FileOptionsDialog dialog) {
    owner = dialog;
  }

  public final void valueChanged(ListSelectionEvent e) {
    owner.updateTrackButtons();
  }
}
