package lordenor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the static HelpDialog.onBesideButton with the dialog it was built
 * for.
 */
final class HelpBesideButtonRelay
implements ActionListener
{
    /**
     * The dialog given at construction; every click is passed to the handler with it.
     */
    private HelpDialog owner;
    
    HelpBesideButtonRelay( HelpDialog parent )
    { owner = parent; }
    
    public final void actionPerformed( ActionEvent evt )
    { HelpDialog.onBesideButton(owner, evt); }    
}
