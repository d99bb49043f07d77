package lordenor;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Forwards resize events to the static HelpDialog.handleResize000 with the dialog it was built
 * for.
 */
final class ResizeRelay000
extends ComponentAdapter
{
    private HelpDialog owner;

    ResizeRelay000( HelpDialog parent )
    { owner = parent; }

    public final void componentResized( ComponentEvent evt )
    { HelpDialog.handleResize000(owner, evt); }
}
