/*
 * Opens the page named by an activated hyperlink's description through the owning dialog's
 * controller; entered and exited events do nothing.
 */
package lordenor;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

final class HyperlinkRelay
implements HyperlinkListener
{
    private HelpDialog owner;
    
    HyperlinkRelay( HelpDialog parent )
    { owner = parent; }
    
    public final void hyperlinkUpdate( HyperlinkEvent evt )
    {
        if ( evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED )
        {
            // Any Throwable from the first call leads to a second showPage call with an empty
            // string.
            try
            { owner.controller.showPage(evt.getDescription(), true); }
            catch ( Throwable e )
            { owner.controller.showPage("", true); }
        }
    }    
}
