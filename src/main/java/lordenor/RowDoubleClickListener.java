/*
 * Accepts the selected row when the table is double-clicked; single and triple clicks do nothing
 * here.
 */
package lordenor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class RowDoubleClickListener extends MouseAdapter {
    private ZipPartDialog owner;

    RowDoubleClickListener(ZipPartDialog owner) {
        this.owner = owner;
    }

    public final void mouseClicked(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
            owner.acceptSelection();
        }
    }
}
