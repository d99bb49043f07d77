/*
 * On a double click in the track table, flips the play flag of every track in the selected row's
 * group. The selected row index is used directly into owner.tracks, and rows with an empty group
 * change nothing.
 */
package lordenor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DoubleClickToggleListener extends MouseAdapter {
  private FileOptionsDialog owner;

  DoubleClickToggleListener(FileOptionsDialog dialog) {
    owner = dialog;
  }

  @Override
  public final void mouseClicked(MouseEvent e) {
    if (e.getClickCount() != 2) return;
    int r;
    if ((r = owner.trackTable.getSelectedRow()) < 0) return;
    // The message is cleared before the group check, so even a double click that changes nothing
    // clears it.
    owner.showMessage(null);
    String group = owner.tracks[r].group;
    if (group.length() == 0) return;
    boolean play = !owner.tracks[r].play;
    for (TrackSortKey key : owner.tracks) if (key.group.equals(group)) key.play = play;
    owner.refreshTables();
  }
}
