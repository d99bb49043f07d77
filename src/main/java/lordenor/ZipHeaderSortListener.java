/*
 * Sorts the Zip part list when a table header is clicked, turning the clicked column into a
 * sort-box index.
 */
package lordenor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.TableColumnModel;

final class ZipHeaderSortListener extends MouseAdapter {
    private ZipPartDialog owner;

    ZipHeaderSortListener(ZipPartDialog owner) {
        this.owner = owner;
    }

    public final void mouseClicked(MouseEvent evt) {
        TableColumnModel cm = owner.table.getColumnModel();
        // getColumnIndexAtX gives -1 outside any column. The view index is then mapped to the
        // model index, so dragged columns still sort by the right field.
        int columnIndex = cm.getColumnIndexAtX(evt.getX());
        int modelColumn;
        if (columnIndex < 0 || (modelColumn = cm.getColumn(columnIndex).getModelIndex()) < 0) {
            return;
        }
        if (modelColumn < 4) {
            // the sort box has "Extention" at index 1, so later columns shift by one
            if (modelColumn != 0) {
                // Example: model columns Name, Path, Size and Creation, at 0 to 3, map to sort
                // indices 0, 2, 3 and 4.
                modelColumn++;
            }
            owner.sortBy(modelColumn);
        }
    }
}
