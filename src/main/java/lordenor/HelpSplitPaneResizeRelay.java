package lordenor;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Forwards resize events to the static HelpDialog.onSplitPaneResized with the dialog it was built
 * for.
 */
final class HelpSplitPaneResizeRelay
extends ComponentAdapter
{
    /**
     * The dialog given at construction; each split pane resize is passed to the handler with it.
     */
    private HelpDialog owner;
    
    HelpSplitPaneResizeRelay( HelpDialog parent )
    { owner = parent; }
    
    public final void componentResized( ComponentEvent evt )
    { HelpDialog.onSplitPaneResized(owner, evt); }
}
