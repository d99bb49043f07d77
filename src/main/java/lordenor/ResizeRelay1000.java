package lordenor;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Forwards resize events to the static HelpDialog.onSplitPaneResized with the dialog it was built
 * for.
 */
final class ResizeRelay1000
extends ComponentAdapter
{
    private HelpDialog owner;
    
    ResizeRelay1000( HelpDialog parent )
    { owner = parent; }
    
    public final void componentResized( ComponentEvent evt )
    { HelpDialog.onSplitPaneResized(owner, evt); }
}
