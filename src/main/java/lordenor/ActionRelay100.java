package lordenor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the static HelpDialog.onBesideButton with the dialog it was built
 * for.
 */
final class ActionRelay100
implements ActionListener
{
    private HelpDialog owner;
    
    ActionRelay100( HelpDialog parent )
    { owner = parent; }
    
    public final void actionPerformed( ActionEvent evt )
    { HelpDialog.onBesideButton(owner, evt); }    
}
