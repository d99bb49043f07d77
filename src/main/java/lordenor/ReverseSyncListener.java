package lordenor;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Mirrors the channel table selection back into the track table.
 */
final class ReverseSyncListener implements ListSelectionListener {
  private ColumnsDialog owner;

  ReverseSyncListener(ColumnsDialog dialog) {
    owner = dialog;
  }

  public final void valueChanged(ListSelectionEvent e) {
    ColumnsDialog.syncTables(owner, owner.colorTable, owner.trackTable);
  }
}
