package lordenor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the static HelpDialog.handleAction500 with the dialog it was built
 * for.
 */
final class ActionRelay500
implements ActionListener
{
    private HelpDialog owner;
    
    ActionRelay500( HelpDialog parent )
    { owner = parent; }
    
    public final void actionPerformed( ActionEvent evt )
    { HelpDialog.handleAction500(owner, evt); }
}
