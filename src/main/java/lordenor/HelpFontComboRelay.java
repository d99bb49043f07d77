package lordenor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the static HelpDialog.onFontSelected with the dialog it was built
 * for.
 */
final class HelpFontComboRelay
implements ActionListener
{
    /**
     * The dialog given at construction; every combo action is passed to the handler with it.
     */
    private HelpDialog owner;
    
    HelpFontComboRelay( HelpDialog parent )
    { owner = parent; }
    
    public final void actionPerformed( ActionEvent evt )
    { HelpDialog.onFontSelected(owner, evt); }
}
