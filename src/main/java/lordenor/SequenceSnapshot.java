package lordenor;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;

//=======================================================================
//SequenceSnapshot: player state saved at a tick position.
//=======================================================================

public final class SequenceSnapshot
{
    TrackMerger channel;
    MidiEvent event;
    byte[][] buffer;
    MidiMessage[] messages;
    long rate;
    long startTime;
    long offset;
    long tick;
    long position;
    
    public SequenceSnapshot()
    { }
    
    public final void copyFrom(
        long tickPos,
        MidiPlayer parent,
        int numChannels)
    {
        channel = parent.restoreCheckpoint(tickPos);
        event = parent.getNextEvent();
        
        for ( int note = 0; note < 128; note++ )
            System.arraycopy(parent.getNoteState()[note], 0,
                    buffer[note], 0, numChannels);

        messages = parent.getMessages().clone();
        rate = parent.getTempo();
        startTime = parent.getLastTempoTick();
        offset = parent.getElapsedMicros();
        
        tick = tickPos;
        
        //-----------------------------------------------------------------------
        // Extrapolate from the last tempo change to the requested tick:
        //-----------------------------------------------------------------------

        position = offset + (tick - startTime) * rate;
    }
}
