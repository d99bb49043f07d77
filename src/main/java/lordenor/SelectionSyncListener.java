package lordenor;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Mirrors the track table selection into the channel table. ReverseSyncListener does the opposite
 * direction.
 */
final class SelectionSyncListener implements ListSelectionListener {
  private ColumnsDialog owner;

  SelectionSyncListener(ColumnsDialog dialog) {
    owner = dialog;
  }

  public final void valueChanged(ListSelectionEvent e) {
    ColumnsDialog.syncTables(owner, owner.trackTable, owner.colorTable);
  }
}
