package lordenor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the static HelpDialog.onMaximizeButton with the dialog it was built
 * for.
 */
final class ActionRelay200
implements ActionListener
{
    private HelpDialog owner;
    
    ActionRelay200( HelpDialog parent )
    { owner = parent; }
    
    public final void actionPerformed( ActionEvent evt )
    { HelpDialog.onMaximizeButton(owner, evt); }
}
