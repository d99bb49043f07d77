package lordenor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainActionRelay
implements ActionListener
{
    private ControlPanel owner;
    
    MainActionRelay( ControlPanel panel )
    { owner = panel; }
    
    public final void actionPerformed( ActionEvent evt )
    { ControlPanel.handleMainAction(owner, evt); }
}
