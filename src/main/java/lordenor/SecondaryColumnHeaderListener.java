/*
 * Turns clicks on the color table header into the same shared sort numbering as the track header.
 * It maps model columns 1 and 2 to themselves, 3 to 7, 4 to 8, both 5 and 6 to 9, 7 to 10, and any
 * other column to 0. Because sortColumn is static, clicking a column here that maps to the current
 * sort column reverses the direction, just as a click in the track header does.
 */
package lordenor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.TableColumnModel;

final class SecondaryColumnHeaderListener extends MouseAdapter {
  private FileOptionsDialog owner;

  SecondaryColumnHeaderListener(FileOptionsDialog dialog) {
    owner = dialog;
  }

  @Override
  public final void mouseClicked(MouseEvent e) {
    TableColumnModel model = owner.colorTable.getColumnModel();
    int c = model.getColumnIndexAtX(e.getX());
    int column;
    switch (model.getColumn(c).getModelIndex()) {
    case 1:
      column = 1;
      break;
    case 2:
      column = 2;
      break;
    case 3:
      column = 7;
      break;
    case 4:
      column = 8;
      break;
    case 5:
    case 6:
      column = 9;
      break;
    case 7:
      column = 10;
      break;
    default:
      column = 0;
    }
    if (column != FileOptionsDialog.sortColumn) {
      FileOptionsDialog.sortColumn = column;
      FileOptionsDialog.sortAscending = true;
    } else FileOptionsDialog.sortAscending = !FileOptionsDialog.sortAscending;
    owner.refreshTables();
  }
}
