/*
 * Saves player state at a tick: copyFrom restores the player's checkpoint for that tick, then
 * copies the next event, per-note channel state, messages and tempo data, and derives an absolute
 * position.
 */
package lordenor;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;

//=======================================================================
//SequenceSnapshot: player state saved at a tick position.
//=======================================================================

public final class SequenceSnapshot
{
    TrackMerger merger;
    MidiEvent event;
    /**
     * copyFrom only copies into existing rows, so this must already hold 128 rows of at least
     * numChannels entries each.
     */
    byte[][] noteState;
    MidiMessage[] messages;
    long tempo;
    long lastTempoTick;
    long elapsedMicros;
    long tick;
    long position;
    
    public SequenceSnapshot()
    { }
    
    public final void copyFrom(
        long tickPos,
        MidiPlayer player,
        int numChannels)
    {
        merger = player.restoreCheckpoint(tickPos);
        event = player.getNextEvent();
        
        for ( int note = 0; note < 128; note++ )
            System.arraycopy(player.getNoteState()[note], 0,
                    noteState[note], 0, numChannels);

        // Cloning the array gives the snapshot its own array, though the message objects are
        // shared.
        messages = player.getMessages().clone();
        tempo = player.getTempo();
        lastTempoTick = player.getLastTempoTick();
        elapsedMicros = player.getElapsedMicros();
        
        // position extends elapsedMicros linearly from lastTempoTick: elapsed 1000000,
        // lastTempoTick 100, tick 160 and tempo 500 give 1030000.
        tick = tickPos;
        
        //-----------------------------------------------------------------------
        // Extrapolate from the last tempo change to the requested tick:
        //-----------------------------------------------------------------------

        position = elapsedMicros + (tick - lastTempoTick) * tempo;
    }
}
