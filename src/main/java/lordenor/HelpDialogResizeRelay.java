package lordenor;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Forwards resize events to the static HelpDialog.onDialogResized with the dialog it was built
 * for.
 */
final class HelpDialogResizeRelay
extends ComponentAdapter
{
    /**
     * The dialog given at construction; every resize is passed to the handler with it.
     */
    private HelpDialog owner;

    HelpDialogResizeRelay( HelpDialog parent )
    { owner = parent; }

    public final void componentResized( ComponentEvent evt )
    { HelpDialog.onDialogResized(owner, evt); }
}
