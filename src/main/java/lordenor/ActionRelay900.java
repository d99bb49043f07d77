package lordenor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the static HelpDialog.onCancelButton with its owning dialog.
 */
final class ActionRelay900
implements ActionListener
{
    private HelpDialog owner;

    ActionRelay900( HelpDialog parent )
    { owner = parent; }

    public final void actionPerformed( ActionEvent evt )
    { HelpDialog.onCancelButton(owner, evt); }
}
