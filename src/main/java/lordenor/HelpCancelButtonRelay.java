package lordenor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the static HelpDialog.onCancelButton with its owning dialog.
 */
final class HelpCancelButtonRelay
implements ActionListener
{
    /**
     * The dialog given at construction; every click is passed to the handler with it.
     */
    private HelpDialog owner;

    HelpCancelButtonRelay( HelpDialog parent )
    { owner = parent; }

    public final void actionPerformed( ActionEvent evt )
    { HelpDialog.onCancelButton(owner, evt); }
}
