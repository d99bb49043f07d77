package lordenor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the static HelpDialog.onAgainButton with the dialog it was built
 * for.
 */
final class ActionRelay700
implements ActionListener
{
    private HelpDialog owner;
    
    ActionRelay700( HelpDialog parent )
    { owner = parent; }
    
    public final void actionPerformed( ActionEvent evt )
    { HelpDialog.onAgainButton(owner, evt); }
}
