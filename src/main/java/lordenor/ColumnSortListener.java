/*
 * Clicking the named table's header turns name sorting on through setSortByName(true) when model
 * column 0 is clicked, and turns it off for any other column.
 */
package lordenor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.TableColumnModel;

final class ColumnSortListener extends MouseAdapter {
  private FileOptionsDialog owner;

  ColumnSortListener(FileOptionsDialog dialog) {
    owner = dialog;
  }

  @Override
  public final void mouseClicked(MouseEvent e) {
    TableColumnModel model = owner.namedTable.getColumnModel();
    int c = model.getColumnIndexAtX(e.getX());
    int n;
    if ((n = model.getColumn(c).getModelIndex()) == 0) {
      owner.setSortByName(true);
    } else if (n > 0) owner.setSortByName(false);
  }
}
