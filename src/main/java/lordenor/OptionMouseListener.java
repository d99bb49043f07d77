package lordenor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class OptionMouseListener extends MouseAdapter {
    private GeneralOptionsDialog owner;

    OptionMouseListener(GeneralOptionsDialog owner) {
        this.owner = owner;
    }

    /**
     * A double-click edits the selected option set, the same as Edit.
     */
    public final void mouseClicked(MouseEvent evt) {
        // Only a count of exactly 2 edits the set; a third click in the same burst reports 3 and
        // does nothing.
        if (evt.getClickCount() == 2) {
            owner.editSelectedOptionSet();
        }
    }
}
