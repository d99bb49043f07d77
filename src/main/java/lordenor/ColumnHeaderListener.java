/*
 * Turns clicks on the track table header into a sort request. It stores the column and direction
 * in FileOptionsDialog's static sortColumn and sortAscending, which SecondaryColumnHeaderListener
 * shares, then redraws through refreshTables.
 */
package lordenor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.TableColumnModel;

final class ColumnHeaderListener extends MouseAdapter {
  private FileOptionsDialog owner;

  ColumnHeaderListener(FileOptionsDialog dialog) {
    owner = dialog;
  }

  @Override
  public final void mouseClicked(MouseEvent e) {
    TableColumnModel model = owner.trackTable.getColumnModel();
    // The x position gives a view column, and getModelIndex maps it back, so columns the user has
    // dragged still sort correctly.
    int c = model.getColumnIndexAtX(e.getX());
    int column;
    // Model columns 1 to 6 keep their own number, and column 0 or any other column maps to 0.
    switch (model.getColumn(c).getModelIndex()) {
    case 1:
      column = 1;
      break;
    case 2:
      column = 2;
      break;
    case 3:
      column = 3;
      break;
    case 4:
      column = 4;
      break;
    case 5:
      column = 5;
      break;
    case 6:
      column = 6;
      break;
    default:
      column = 0;
    }
    // A new column starts ascending, and clicking the same column again reverses the direction.
    if (column != FileOptionsDialog.sortColumn) {
      FileOptionsDialog.sortColumn = column;
      FileOptionsDialog.sortAscending = true;
    } else FileOptionsDialog.sortAscending = !FileOptionsDialog.sortAscending;
    owner.refreshTables();
  }
}
