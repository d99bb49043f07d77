/*
 * Calls syncTables with colorTable first and trackTable second on each selection change, the
 * reverse of SelectionSyncListener's order.
 */
package lordenor;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ReverseSyncListener implements ListSelectionListener {
  private FileOptionsDialog owner;

  ReverseSyncListener(FileOptionsDialog dialog) {
    owner = dialog;
  }

  public final void valueChanged(ListSelectionEvent e) {
    FileOptionsDialog.syncTables(owner, owner.colorTable, owner.trackTable);
  }
}
