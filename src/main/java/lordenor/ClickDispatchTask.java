package lordenor;

import java.awt.event.MouseEvent;

final class ClickDispatchTask
implements Runnable
{
    private long time;
    private MouseEvent event;
    private ScrollCanvas owner;
    
    ClickDispatchTask(
        ScrollCanvas parent,
        long m,
        MouseEvent evt)
    {
        owner = parent;
        time = m;
        event = evt;
    }
    
    /**
     * Runs on the Swing event thread through invokeLater.
     */
    public final void run()
    { owner.lordeNor.handleSelectionClick(time, event); }
}
