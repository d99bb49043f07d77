/*
 * Calls syncTables with trackTable first and colorTable second on each selection change, the
 * reverse of ReverseSyncListener's order.
 */
package lordenor;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class SelectionSyncListener implements ListSelectionListener {
  private FileOptionsDialog owner;

  SelectionSyncListener(FileOptionsDialog dialog) {
    owner = dialog;
  }

  public final void valueChanged(ListSelectionEvent e) {
    FileOptionsDialog.syncTables(owner, owner.trackTable, owner.colorTable);
  }
}
