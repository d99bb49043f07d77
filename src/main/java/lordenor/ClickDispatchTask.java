/*
 * Carries a tick position and a mouse event onto the Swing event thread, where run hands both to
 * owner.lordeNor.handleSelectionClick.
 */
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
        long tick,
        MouseEvent evt)
    {
        owner = parent;
        time = tick;
        event = evt;
    }
    
    public final void run()
    { owner.lordeNor.handleSelectionClick(time, event); }
}
