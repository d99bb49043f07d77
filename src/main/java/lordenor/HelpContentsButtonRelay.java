package lordenor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the static HelpDialog.onContentsButton with the dialog it was built
 * for.
 */
final class HelpContentsButtonRelay
implements ActionListener
{
    /**
     * The dialog given at construction; every click is passed to the handler with it.
     */
    private HelpDialog owner;
    
    HelpContentsButtonRelay( HelpDialog parent )
    { owner = parent; }
    
    public final void actionPerformed( ActionEvent evt )
    { HelpDialog.onContentsButton(owner, evt); }
}
