/*
 * Converts a click's microsecond time to a tick position off the event thread, then queues a
 * ClickDispatchTask so the click is handled on the Swing event thread.
 */
package lordenor;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

final class DelayedClickThread
extends Thread
{
    private MidiPlayer player;
    private long time;
    private MouseEvent event;
    private ScrollCanvas owner;
    
    DelayedClickThread( ScrollCanvas parent, MidiPlayer midiPlayer, long micros, MouseEvent evt )
    {
        owner = parent;
        player = midiPlayer;
        time = micros;
        event = evt;
        // Daemon status lets the JVM exit while a conversion is still pending.
        super.setDaemon(true);
        super.setPriority(Thread.MIN_PRIORITY);
    }
    
    public final void run()
    {
        long pos = player.microsToTicks(time);
        SwingUtilities.invokeLater(new ClickDispatchTask(owner, pos, event));
    }
}
