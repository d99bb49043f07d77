/*
 * Passes every action event unchanged to the EventDispatcher given at construction.
 */
package lordenor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainActionRelay
implements ActionListener
{
    private EventDispatcher owner;
    
    MainActionRelay( EventDispatcher panel )
    { owner = panel; }
    
    public final void actionPerformed( ActionEvent evt )
    { owner.actionPerformed(evt); }
}
