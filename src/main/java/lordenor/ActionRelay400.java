package lordenor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the static HelpDialog.onSmallerButton with the dialog it was built
 * for.
 */
final class ActionRelay400
implements ActionListener
{
    private HelpDialog owner;
    
    ActionRelay400( HelpDialog parent )
    { owner = parent; }
    
    public final void actionPerformed( ActionEvent evt )
    { HelpDialog.onSmallerButton(owner, evt); }
}
