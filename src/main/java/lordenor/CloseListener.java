/*
 * Hides the response-time test dialog when its OK button fires, using setVisible(false) rather
 * than disposing it.
 */
package lordenor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseListener implements ActionListener {
    private KeyHandler dialog;

    CloseListener(KeyHandler dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent evt) {
        dialog.setVisible(false);
    }
}
