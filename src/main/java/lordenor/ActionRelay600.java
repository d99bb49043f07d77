package lordenor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the static HelpDialog.onBackButton with the dialog it was built
 * for.
 */
final class ActionRelay600
implements ActionListener
{
    private HelpDialog owner;
    
    ActionRelay600( HelpDialog parent )
    { owner = parent; }
    
    public final void actionPerformed( ActionEvent evt )
    { HelpDialog.onBackButton(owner, evt); }
}
