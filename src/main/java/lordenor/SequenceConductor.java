package lordenor;

import java.awt.Cursor;
import java.util.Vector;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.swing.SwingUtilities;

/**
 * Drives MIDI playback from audio level triggers: each trigger advances the sequence by a gap, and
 * the ticker thread fills in events between triggers.
 */
public final class SequenceConductor
{
    private LordeNor owner;
    /**
     * Static so the audio thread can read the settings without a conductor reference; each new
     * conductor overwrites it.
     */
    static MidiConfig settings;

    private Receiver receiver;          //The receiver to send events to
    private ChannelInfo[] channels;     //Channel information array
    private int[][] noteMap;            //Map of event source and MIDI channel to control indexes
    private long resolution;            //Sequence PPQ value
    private long startOffset;           //Start offset setting
    private long delayTicks;            //Start delay setting

    //Sequence event positions
    private TrackMerger primaryCursor = null;       //MIDI event cursor
    private TrackMerger secondaryCursor = null;     //MIDI event cursor for ahead-of-time jump handling
    private boolean playing;                        //True if playback is active (run or paused)
    private boolean running;                        //True if playback is running
    private boolean resetPending;               //True if a device reset is pending after the sequence ended
    private long resetDeadline;                      //System time at which the pending device reset is done
    public boolean paused;                                 //True if playback is paused
    private long startTick = 0;                     //Sequence tick count at the start of playback
    private byte[][] noteState;                     //Held note velocities by note and control index
    private MidiMessage[] initialMessages;          //Messages at start position of playback
    private ChannelState[] channelStates;           //Controller states for restoring RPN/NRPN events
    private boolean anyControlSet;                  //True if any channel has an RPN/NRPN selected
    private long tempoBase;                         //Tempo base for advance timing
    private long scaledResolution;                  //Resolution value scaled for advance timing
    private long seekWallTime;                      //PC system time of the last trigger action
    private long currentTick;                       //Tick position of the last trigger action
    private long gapTicks;                          //The gap in ticks since the last primary action
    private MidiEvent currentEvent;                 //Next MidiEvent to play
    private MidiEvent secondaryEvent;               //Next MidiEvent to play from the secondary track cursor
    private LevelDetectorThread audioThread;        //The audio capture thread

    long levelTime;                                 //PC system time of the last audio volume level trigger
    public int requestedTranspose = 0;                           //Requested transpose value

    private int transpose;                          //Non-drum track transpose value to use when playing

    private int drumTranspose;                      //Drum track transpose value to use when playing

    private int currentTranspose = 0;               //Output transposition value for all channels
    private boolean transposePending = false;            //True if a transpose update is deferred to the next trigger
    private boolean rampActive;                     //True if a ramp down to the end point is currently in progress
    private boolean tempoLocked;                    //True if timing follows the sequence tempo
    private boolean jumpPending;                    //True if a jump is pending for the next pump call

    long playTick;                                  //Position in ticks to play through to
    public long elapsedMicros;                             //Time in microseconds
    public long refTick;                                   //MidiEvent tick at the last tempo change
    public long tempo;                                     //Current tempo (microseconds/quarter note)
    private long rampOffset;                        //Microseconds elapsed at the start of a ramp down to the end point
    private long lookaheadTicks;                    //Advance time in ticks (time signature setting)
    /** Piecewise wall time and tick map that is built as the sequence is played and the tempo is changed.
     * <p>It enables conversion between ticks and wall time (ms) for all playback positions played so far.
     * The map is local to the current playback segment. */
    private TimeMap timeMap;

    private TimeMap timeMapResult;
    private boolean completed;                     //True if any played time map had entries
    private long wallRef;                           //PC system time at playback start

    /** The system time in wall time when last paused, used as the offset time when the playback is again resumed. */
    private long pauseWall;

    private long peakTick;                          //Tick of the furthest look-back point since the last segment restart
    private long peakWall;                          //Wall time of the furthest look-back point since the last segment restart
    Action upTrigger;                          //The audio trigger to use when the level rises
    Action downTrigger;                        //The audio trigger to use when the level drops
    long displayTick;                               //Tick value for the current tick label
    long displayWall;                               //Wall time value for the current tick label
    long scaleOut;                                  //Scaled MIDI resolution output value
    long tempoOut;                                  //Tempo base output value
    long lastTick;                                  //Value of currentTick on previous update
    long loopEnd;                                   //Destination tick for the current loop portion
    long stepValue;                                 //The number of quarter-notes of a loop jump

    //Static output messages
    private static ShortMessage[] monoOn = new ShortMessage[16];                  //Note on messages for note 126
    private static ShortMessage[] monoOff = new ShortMessage[16];                 //Note off messages for note 126
    private static ShortMessage[] paramSelectMsb = new ShortMessage[16];            //RPN/NRPN parameter MSB select
    private static ShortMessage[] paramSelectLsb = new ShortMessage[16];            //RPN/NRPN parameter LSB select
    private static ShortMessage[] coarseTuningSelectMsb = new ShortMessage[16];             //RPN MSB select (coarse tuning)
    private static ShortMessage[] coarseTuningSelectLsb = new ShortMessage[16];             //RPN LSB select (coarse tuning)
    private static ShortMessage[] coarseTuningEntry = new ShortMessage[16];          //Data entry for coarse tuning
    private static ShortMessage[] allNotesOff = new ShortMessage[16];             //All notes off (controller 123)
    private static Vector shutdownMessages;      //Messages sent to reset the output device

    private TickerThread ticker;                                //Ticker (timing) thread
    private ShortMessage scratchMessage = new ShortMessage();   //Temporary message that handles transposition

    long tempoPlayed;                 //Tempo value set from playback
    long timeSigNum;
    long timeSigDen;

    public Runnable onNoteOn = new NoteOnTask(this);
    public Runnable onNoteOff = new NoteOffTask(this);

    public SequenceConductor(LordeNor p)
    {
        // The static message arrays are rebuilt by every constructor, so all conductors share the
        // last set built.
        shutdownMessages = new Vector();

        //Set up the static output messages
        try
        {
            ShortMessage msg;

            //System reset message
            msg = new ShortMessage();
            // Status 255 builds the one-byte system reset, sent first by sendResetMessages.
            msg.setMessage(255);
            shutdownMessages.add(msg);

            for (int lp = 0; lp < 16; lp++)
            {
                //Note 126 on/off pair
                msg = new ShortMessage();
                // Note 126 with velocity 1 on each channel, sent on start while settings.softNotes is
                // set.
                msg.setMessage(144 + lp, 126, 1);
                monoOn[lp] = msg;
                msg = new ShortMessage();
                msg.setMessage(128 + lp, 126, 0);
                monoOff[lp] = msg;

                //RPN and data value controls
                msg = new ShortMessage();
                paramSelectMsb[lp] = msg;
                msg = new ShortMessage();
                paramSelectLsb[lp] = msg;
                msg = new ShortMessage();
                // Controllers 101 and 100 with values 0 and 2 select the coarse tuning RPN that
                // applyTranspose writes through data entry.
                msg.setMessage(176 + lp, 101, 0);
                coarseTuningSelectMsb[lp] = msg;
                msg = new ShortMessage();
                msg.setMessage(176 + lp, 100, 2);
                coarseTuningSelectLsb[lp] = msg;
                msg = new ShortMessage();
                coarseTuningEntry[lp] = msg;
                // Sets the same values again as the lines above; harmless, since setMessage
                // overwrites.
                coarseTuningSelectMsb[lp].setMessage(176 + lp, 101, 0);
                coarseTuningSelectLsb[lp].setMessage(176 + lp, 100, 2);

                //All notes off
                msg = new ShortMessage();
                // Controller 123 is All Notes Off; this overload takes the channel as its own
                // argument, so the command stays 176.
                msg.setMessage(176, lp, 123, 0);
                allNotesOff[lp] = msg;

                //Reset all controllers on all channels
                msg = new ShortMessage();
                // Controller 121 resets all controllers; the messages after it set bank 0, program
                // 0, volume 100, pan 64 (centre), reverb 80 and chorus 0.
                msg.setMessage(176, lp, 121, 0);
                shutdownMessages.add(msg);

                //Reset bank, program, volume, pan, reverb and chorus on all channels
                msg = new ShortMessage();
                msg.setMessage(176, lp, 0, 0);
                shutdownMessages.add(msg);
                msg = new ShortMessage();
                msg.setMessage(176, lp, 32, 0);
                shutdownMessages.add(msg);
                msg = new ShortMessage();
                msg.setMessage(192, lp, 0, 0);
                shutdownMessages.add(msg);
                msg = new ShortMessage();
                msg.setMessage(176, lp, 7, 100);
                shutdownMessages.add(msg);
                msg = new ShortMessage();
                msg.setMessage(176, lp, 10, 64);
                shutdownMessages.add(msg);
                msg = new ShortMessage();
                msg.setMessage(176, lp, 91, 80);
                shutdownMessages.add(msg);
                msg = new ShortMessage();
                msg.setMessage(176, lp, 93, 0);
                shutdownMessages.add(msg);
            }
        }
        catch (Exception ex)
        {
            System.out.print(ex);
        }

        owner = p;
        settings = owner.settings;

        //Create all controller states for restoring RPN/NRPN events on transpose
        channelStates = new ChannelState[16];
        for (int i = 0; i < 16; i++)
        {
            channelStates[i] = new ChannelState();
        }

        // The ticker starts at once and calls pump every few milliseconds for the life of the
        // conductor; pump does nothing until running is set.
        ticker = new TickerThread(this);
        ticker.setName("Conductor"); //NON-NLS
        ticker.setPriority(Thread.MAX_PRIORITY);
        ticker.start();
    }

    /**
     * Must be called before startAt, which reads channels, noteMap and resolution.
     */
    public final synchronized void loadSettings()
    {
        channels = owner.tracks;
        noteMap = owner.trackIndex;
        resolution = owner.ticksPerQuarter;
        // Clears the merged time map; completed reports whether any played segment since this call
        // had entries.
        timeMap = null;

        completed = false;

        timeMapResult = new TimeMap(0);
    }

    public final synchronized void setStartOffset(double value)
    {
        // The value is in percent of a quarter note, e.g. 25 at 480 PPQ gives 120 ticks.
        startOffset = (int)(value * resolution / 100);
    }

    /**
     * Same percent scale as setStartOffset, one tick less when positive; e.g. 50 at 480 PPQ gives
     * 239.
     */
    public final synchronized void setDelay(double value)
    {
        delayTicks = (int)(value * resolution / 100);
        if (delayTicks > 0) delayTicks -= 1;
    }

    /**
     * Channel resets go out when asked, when the output receiver object changed, or when a reset
     * is still pending after the sequence ended.
     */
    public final synchronized void refreshReceiver(boolean sendValues)
    {
        //Refresh the receiver if the MIDI output has changed
        if (receiver == null || !receiver.equals(MidiRouter.receiver))
        {
            //The MIDI output has changed
            receiver = MidiRouter.receiver;

            //Need to reset all channels on the new output
            sendValues = true;
        }

        //A device reset is pending, need to reset all channels
        if (resetPending) sendValues = true;

        if (sendValues) resetChannels();
    }

    /**
     * Prepares playback at newStart but leaves running false; the first trigger in playTo starts
     * the clock.
     */
    public final synchronized boolean startAt(long newStart)
    {
        // Finish a pending end-of-sequence reset now instead of waiting for its deadline.
        if (resetPending) resetChannels();

        playing = true;

        //Put the cursor in wait mode
        Cursor saveCursor = owner.getCursor();
        owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        //Set up the desired sequence start position
        lookaheadTicks = 4 * resolution;
        startTick = newStart;
        playTick = newStart;
        currentTick = newStart;
        timeMap = new TimeMap(newStart);

        MidiPlayer player = owner.midiPlayer;
        // The mixer's checkpoint gives the cursor, held notes and state messages for newStart;
        // these calls must stay in this order.
        primaryCursor = player.restoreCheckpoint(startTick);
        noteState = player.getNoteState();
        currentEvent = player.getNextEvent();
        initialMessages = player.getMessages();

        // The secondary cursor starts as a copy so that jump look-ahead never moves the primary
        // cursor.
        secondaryCursor = primaryCursor.copy();
        secondaryEvent = currentEvent;

        rampActive = false;
        jumpPending = false;
        tempoLocked = true;
        tempoBase = tempo = player.getTempo();
        // tempoBase and scaledResolution form the ratio used to turn wall ms into ticks: ticks =
        // ms * scaledResolution / tempoBase. With tempo in µs per quarter note, resolution*1000
        // makes that ratio follow the sequence tempo.
        scaledResolution = resolution * 1000;
        elapsedMicros = player.getElapsedMicros();
        refTick = player.getLastTempoTick();

        //Apply the configured pitch bend value
        if (settings.masterTuning != 8192) CalibrationDialog.sendMasterTuning(receiver, settings.masterTuning);

        tempoPlayed = tempo;
        scaleOut = scaledResolution;
        tempoOut = tempoBase;
        timeMap.add(refTick, elapsedMicros);

        //Update the GUI tempo value
        SwingUtilities.invokeLater(owner.tempoUpdater);

        //Plays all messages at the start position
        MidiMessage message;
        // Replays the state at the start position; meta messages update tempo and time signature
        // instead of going to the device.
        while ((message = player.nextMessage()) != null)
        {
            if (message.getStatus() == 255)
            {
                handleMeta(message);
            }
            else
            {
                receiver.send(message, -1);
            }
        }

        //Copy the RPN/NRPN states
        anyControlSet = false;
        for (int i = 0; i < 16; i++)
        {
            channelStates[i].active = player.isParamSelected(i);
            anyControlSet |= channelStates[i].active;

            channelStates[i].rpn = player.isRpnSelected(i);
            int value = player.getParamNumber(i);
            // Splits a 14-bit value into 7-bit halves, e.g. 300 gives MSB 2 and LSB 44.
            channelStates[i].paramMsb = value >> 7;
            channelStates[i].paramLsb = value & 0x7F;
        }

        //Send a note 126 on/off pair on all channels
        if (settings.softNotes)
        {
            for (ShortMessage msg : monoOn)
            {
                receiver.send(msg, -1);
            }
            for (ShortMessage msg : monoOff)
            {
                receiver.send(msg, -1);
            }
        }

        owner.setCursor(saveCursor);
        startAudio(true);

        //Update the GUI play state
        SwingUtilities.invokeLater(owner.statusUpdater);
        return true;
    }

    //Sends a block of MIDI messages that "stops" a device as quickly as possible
    public static void sendResetMessages(Receiver dest)
    {
        // Callable before any output is chosen; nothing is sent then.
        if (dest == null) return;

        //Turn off all currently active notes
        for (int i = 0; i < 16; i++)
        {
            dest.send(allNotesOff[i], -1);
        }

        //Reset settings on channels
        for (ShortMessage shutdownMessage : (Vector<ShortMessage>) shutdownMessages)
        {
            dest.send(shutdownMessage, -1);
        }
    }

    public final synchronized void stop()
    {
        running = false;

        // Folds this segment's time map into the result before timeMap is cleared below.
        timeMapResult = timeMapResult.mergeAt(timeMap);

        //Stop the audio input
        if (audioThread != null)
        {
            audioThread.stopCapture();
            audioThread = null;
        }

        //A pending reset is done by the ticker
        if (!resetPending) resetChannels();
        paused = false;
        playing = false;
        completed = completed || timeMap.hasSegments();
        timeMap = null;
    }

    /**
     * Undoes device transposition and pitch bend before the general reset, because the reset
     * messages leave coarse tuning as it is.
     */
    private void resetChannels()
    {
        //Reset transposition
        if (currentTranspose != 0) applyTranspose(0);

        //Reset any temporary pitch bend value
        if (settings.masterTuning != 8192) CalibrationDialog.sendMasterTuning(receiver, 8192);

        //Reset all notes, controls and instruments
        sendResetMessages(receiver);
        resetPending = false;
    }

    private int getNoteIndex(int source, int channel)
    {
        //Map an event source and MIDI channel to a control index to send the resulting note event
        return noteMap[source][channel];
    }

    /**
     * Handles one trigger. Commands used here: 1 holds, 5 and 7 start a ramp to the end, 6 jumps
     * to the next playable note, others step by value. Returns false when the trigger is ignored.
     */
    public final synchronized boolean playTo(int command, int value, long levelTime)
    {

        //Do nothing if neither playing nor about to start playing
        if (!playing) return false;

        //Check if a manual resume has been issued
        if (paused)
        {
            // A hold while paused is ignored; any other command resumes and is then handled as a
            // running trigger.
            if (command == 1)
            {
                //Ignore a hold while paused
                return false;
            }
            //Turn the paused state off
            resumeFrom(levelTime);
        }
        else if (running)
        {
            //Calculate how far to play ahead past the position at the last action
            if (command == 7)
            {
                //Disregard looping while ramping down
                if (rampActive)
                {
                    if (transposePending) transposeNow();
                    return false;
                }

                //Calculate how far to play ahead past the last position (in MIDI ticks)
                long ticksPast = (((levelTime - seekWallTime) * scaledResolution) / tempoBase);

                //Advance by the elapsed ticks, at most to the end of the gap
                if (ticksPast >= gapTicks)
                {
                    currentTick += gapTicks;
                }
                else    //Otherwise play to as late as this position
                {
                    currentTick += ticksPast;
                }
            }
            else if (rampActive)
            {
                //Get the microseconds and tick where the ramp ends
                long ticksPast = (((levelTime - wallRef) * scaledResolution) + rampOffset - elapsedMicros) / tempoBase;
                currentTick = owner.midiPlayer.microsToTicks(refTick + ticksPast);

                //Release the ramp and auto-lock state
                rampActive = false;
                tempoLocked = false;
            }
            else    //Otherwise set the new tick position
            {
                // A normal trigger completes the whole previous gap however early it came.
                currentTick += gapTicks;
                if (jumpPending)
                {
                    if (command == 0)
                    {
                        //Shift the position by the trigger's value
                        currentTick = owner.timeline.quantizeGrid(currentTick, (value * resolution / 24));
                    }
                }
                //Get the change in wall time since the last action
                tempoBase = (levelTime - seekWallTime);
                if (tempoBase == 0) tempoBase = 1; //Prevent divide by zero
                scaledResolution = gapTicks;
            }

            jumpPending = false;
            //Update the time mappings since the potential tempo change
            timeMap.add(currentTick, (levelTime - wallRef) * 1000 * resolution);

            //Update the visual cue at the current position minus the advance time
            long lookbackTick = currentTick - (2 * lookaheadTicks);
            if (lookbackTick <= 0)
            {
                displayTick = currentTick;
                displayWall = (levelTime - wallRef);
            }
            else
            {
                // peakTick only grows, so valueAt runs once for each new look-back point.
                if (lookbackTick > peakTick)
                {
                    long pointWall = timeMap.valueAt(lookbackTick);
                    peakTick = lookbackTick;
                    peakWall = wallRef + (pointWall / (1000 * resolution));
                }
                displayTick = currentTick - peakTick;
                displayWall = (levelTime - peakWall);
            }
        }
        else
        {
            if (command == 1)
            {
                //Ignore additional hold events at the start position
                return false;
            }

            //Commit pending edits before playback
            owner.commitTransposeEdit();

            //Set up the playback environment
            updateTranspose();
            restoreNotes();

            //Set the wall time reference to the trigger time
            wallRef = levelTime;
            peakTick = startTick;
            peakWall = levelTime;
            displayWall = 0;
            running = true;

            //Update the GUI hold state
            SwingUtilities.invokeLater(owner.transposeUpdater);
        }

        //Send events before currentTick
        playTick = currentTick;
        // Events before the new position are always sent, even for a hold, so the hold takes
        // effect at the trigger point.
        while (currentEvent.getTick() < currentTick)
        {
            if (!processNextEvent())
            {
                //Reached the end of the sequence
                finishAt(levelTime);
                return true;
            }
        }

        if (command == 1)
        {
            // The hold pauses with events at currentTick not yet sent.
            holdPlayback(levelTime);
        }
        else
        {
            // A deferred transpose takes effect on this trigger, before the notes at this position
            // sound.
            if (transposePending) transposeNow();

            //Send events at currentTick
            while (currentEvent.getTick() <= currentTick)
            {
                if (!processNextEvent())
                {
                    //Reached the end of the sequence
                    finishAt(levelTime);
                    return true;
                }
            }

            //Update the GUI position
            SwingUtilities.invokeLater(owner.positionUpdater);

            //Set the current reference values
            lastTick = currentTick;
            seekWallTime = levelTime;

            if (command == 5 || command == 7)
            {
                rampActive = true;
                tempoLocked = true;
                // The ramp gap runs to the sequence end plus the start offset, so pump's offset
                // trim still reaches the last event.
                gapTicks = owner.endTick - currentTick + (startOffset) + 1;

                //Set a snapshot of wall time and elapsed time values to maintain tempo behaviour between ramp segments
                tempoBase = tempo;
                scaledResolution = resolution * 1000;
                // Microsecond origin chosen so that the ramp continues from currentTick at
                // seekWallTime with the sequence tempo.
                rampOffset = elapsedMicros + (((currentTick) - refTick) * tempo) - ((seekWallTime - wallRef) * scaledResolution);

                //No loop destination
                loopEnd = -1;
                stepValue = -1;
            }
            else
            {
                tempoLocked = false;
                if (command == 6)
                {
                    jumpPending = true;

                    //This code makes the secondary cursor look ahead in anticipation of a tick shift
                    //Go to the next event after the loop point
                    if (secondaryEvent.getTick() != currentTick)
                    {
                        secondaryCursor.copyFrom(primaryCursor);
                        secondaryEvent = currentEvent;
                    }
                    // Moves past events within delayTicks of the current position, so a jump never
                    // lands on them.
                    while (secondaryEvent.getTick() <= (currentTick + delayTicks) && secondaryCursor.hasNext())
                    {
                        secondaryEvent = secondaryCursor.take();
                    }
                    //Shift past any MIDI events that are going to be ignored
                    boolean skip;
                    do
                    {
                        skip = false;
                        MidiMessage msg;
                        int msgStatus;
                        int channelIndex;

                        // Moves on until a note on with nonzero velocity on a mapped, enabled
                        // control; stops at the cursor end even if that event is not a note.
                        if (secondaryCursor.hasNext() &&
                                //Skip anything that is not a note on
                                ((msgStatus = (msg = secondaryEvent.getMessage()).getStatus()) < 0x90 ||
                                msgStatus >= 0xA0 ||
                                //Skip note events that have velocity set to 0
                                ((msg.getMessage())[2]) == 0x00 ||
                                //Skip notes that are not output as a control
                                (channelIndex = getNoteIndex(secondaryCursor.getTrackIndex(), msgStatus & 0x0F)) < 0 ||
                                //Skip notes on controls that are not enabled
                                !channels[channelIndex].nnote))
                        {
                            skip = true;
                            secondaryEvent = secondaryCursor.take();
                        }
                    }
                    while (skip);

                    //Set the tick destination of the jump
                    gapTicks = secondaryEvent.getTick() - currentTick;
                    // Gap in 24ths of a quarter note, rounded to nearest; e.g. 240 ticks at 480
                    // PPQ gives (11520+480)/960 = 12.
                    stepValue = ((gapTicks * 48) + resolution) / (2 * resolution);
                }
                else
                {
                    gapTicks = ((value * resolution) / 24);
                    stepValue = value;
                }

                //Destination tick of this step
                loopEnd = currentTick + gapTicks;
            }
        }

        //Update the GUI timing values
        scaleOut = scaledResolution;
        tempoOut = tempoBase;
        SwingUtilities.invokeLater(owner.playbackUpdater);

        return true;
    }

    //Ends playback at the end of the sequence, finishes the time map and schedules a device reset
    private void finishAt(long levelTime)
    {
        //Complete the time map at the end tick
        timeMap.adjustTo(owner.endTick);

        //Silence all notes
        allNotesOff();

        resetPending = true;
        // The device reset runs three seconds after the end, so the last sound can decay.
        resetDeadline = levelTime + 3000;
        // Stops only through the owner; stop() leaves the reset pending since resetPending is
        // set.
        owner.stop();
        SwingUtilities.invokeLater(owner.positionUpdater);
    }

    /**
     * Uses the device coarse tuning when the pitch is within its range and the setting allows it;
     * otherwise it shifts note numbers.
     */
    private void updateTranspose()
    {
        //Check desired transpose value has changed
        boolean changed = false;
        requestedTranspose = owner.transposeThen;
        if (!settings.rpnTransposition || requestedTranspose > settings.maxTransposition || requestedTranspose < settings.minTransposition)
        {
            //Transpose the notes themselves, not the device
            if (currentTranspose != 0)
            {
                applyTranspose(0);
                // Coarse tuning changes are followed by the pitch bend again and by the channel's
                // RPN/NRPN selection below, so later data entry reaches the parameter the sequence
                // chose.
                if (settings.masterTuning != 8192) CalibrationDialog.sendMasterTuning(receiver, settings.masterTuning);
                changed = true;
            }

            transpose = drumTranspose = requestedTranspose;
        }
        else
        {
            //Non-drum tracks are transposed by the device
            transpose = 0;

            //Drum notes are transposed themselves if the drum channel is not transposed by the device
            drumTranspose = settings.excludeChannel10 ? requestedTranspose : 0;

            //Set the device transposition
            if (currentTranspose != requestedTranspose)
            {
                applyTranspose(requestedTranspose);
                if (settings.masterTuning != 8192) CalibrationDialog.sendMasterTuning(receiver, settings.masterTuning);
                changed = true;
            }

        }

        //Transposition has changed, restore the RPN/NRPN selection
        if (changed && anyControlSet)
        {
            for (int channel = 0; channel < 16; channel++)
            {
                ChannelState state = channelStates[channel];
                if (state.active)
                {
                    try
                    {
                        //Restore the channel's selected RPN/NRPN
                        int rpnRoot = state.rpn ? 0x65 : 0x63;
                        paramSelectMsb[channel].setMessage(176 + channel, rpnRoot, state.paramMsb);
                        receiver.send(paramSelectMsb[channel], -1);
                        paramSelectLsb[channel].setMessage(176 + channel, rpnRoot - 1, state.paramLsb);
                        receiver.send(paramSelectLsb[channel], -1);
                    }
                    catch (Exception ee)
                    {
                    }
                }
            }
        }
    }

    private void applyTranspose(int newTranspose)
    {
        for (int channel = 0; channel < 16; channel++)
        {
            //Skip the drum channel when drum notes are transposed themselves
            try
            {
                // Channel 9 keeps its tuning when drum notes are shifted directly.
                if (channel == 9 && settings.excludeChannel10) continue;

                //Select the coarse tuning RPN
                receiver.send(coarseTuningSelectMsb[channel], -1);
                receiver.send(coarseTuningSelectLsb[channel], -1);
                //Set the coarse tuning to the transpose value
                coarseTuningEntry[channel].setMessage(176 + channel, 6, newTranspose + 64);
                receiver.send(coarseTuningEntry[channel], -1);

            }
            catch (Exception ee)
            {
            }
        }

        currentTranspose = newTranspose;
    }

    private boolean processNextEvent()
    {
        MidiMessage msg = currentEvent.getMessage();
        int status = msg.getStatus();

        // Statuses below 176 are note off, note on and poly pressure; those go through the control
        // map.
        if (status == 255)
        {
            handleMeta(currentEvent.getMessage());
        }
        else if (status < 176)
        {
            //Notes
            int channel = status & 0x0F;
            byte[] message = msg.getMessage();
            int channelIndex = getNoteIndex(primaryCursor.getTrackIndex(), channel);

            //Ignore events on channels that are not used
            if (channelIndex >= 0)
            {
                ChannelInfo targetInfo = channels[channelIndex];

                if (targetInfo.play)
                {
                    //Transpose note
                    int useTranspose = channel == 9 ? drumTranspose : transpose;
                    // Notes are shifted only on controls whose muted flag is set, and only with a
                    // nonzero transpose.
                    if (useTranspose != 0 ? targetInfo.transpose : false)
                    {
                        //Transposable control with a transpose value, need to transpose note events on this channel
                        try
                        {
                            scratchMessage.setMessage(message[0], transposeNote(message[1], true, useTranspose), message[2]);
                            receiver.send(scratchMessage, -1);
                        }
                        catch (Exception ex)
                        {
                        }

                    }
                    else
                    {
                        //Send message unchanged
                        receiver.send(msg, -1);
                    }
                }

                //Update note state
                if (status < 0xA0)
                {
                    // Held velocities are stored by source note number, so transposition changes
                    // can re-send the same notes shifted.
                    noteState[message[1]][channelIndex] = (byte)((status >= 0x90) ? message[2] : 0);
                }
            }
        }
        else if (status < 192)
        {
            byte[] message = msg.getMessage();
            byte eventType = message[1];
            // Controllers 0x62 to 0x65 select NRPN (98, 99) or RPN (100, 101) parameters; odd
            // numbers are the MSB.
            if (eventType <= 0x65 && eventType >= 0x62)
            {
                //RPN/NRPN parameter select
                ChannelState state = channelStates[status & 0x0F];
                state.active = true;
                anyControlSet = true;

                boolean rpnChange = eventType >= 0x64;
                boolean msb = (eventType & 1) != 0;

                // Changing between RPN and NRPN clears the other half of the stored selection.
                if (rpnChange != state.rpn)
                {
                    if (msb)
                    {
                        state.paramLsb = 0;
                        state.paramMsb = message[2];
                    }
                    else
                    {
                        state.paramMsb = 0;
                        state.paramLsb = message[2];
                    }
                    state.rpn = rpnChange;
                }
                else
                {
                    if (msb)
                    {
                        state.paramMsb = message[2];
                    }
                    else
                    {
                        state.paramLsb = message[2];
                    }
                }
            }
            receiver.send(currentEvent.getMessage(), -1L);
        }
        else
        {
            receiver.send(currentEvent.getMessage(), -1L);
        }

        // Moves to the next event; false ends playback.
        if ((currentEvent = primaryCursor.take()) == null)
        {
            //Reached the end of the sequence
            return false;
        }
        else if (currentEvent.getTick() < 32768)
        {
            return true;
        }
        else
        {
            //Events at or beyond tick 32768 end playback
            return false;
        }
    }

    private synchronized void holdPlayback(long levelTime)
    {
        //Pause the playback
        paused = true;

        allNotesOff();

        //Store paused time (for tick change adjustment during pause)
        pauseWall = levelTime;

        //Update the GUI position
        SwingUtilities.invokeLater(owner.positionUpdater);
        SwingUtilities.invokeLater(owner.statusUpdater);
    }

    private synchronized void resumeFrom(long resumeTime)
    {
        if (!paused) return;

        //Turn pause off
        restoreNotes();
        paused = false;

        //Get the wall time since the pause occurred, and shift the wall time references to compensate
        long wallPause = (resumeTime - pauseWall);
        // Moves every wall reference forward by the pause length so that tick and time maths
        // ignore the pause.
        wallRef += wallPause;
        seekWallTime += wallPause;
        peakWall += wallPause;

        //Update the GUI playing status
        SwingUtilities.invokeLater(owner.statusUpdater);
    }

    private void allNotesOff()
    {
        for (ShortMessage msg : allNotesOff)
        {
            receiver.send(msg, -1L);
        }
    }

    public final synchronized void transposeNow()
    {
        transposePending = false;

        if (running && !paused) allNotesOff();
        updateTranspose();
        if (running && !paused) restoreNotes();

        //Update the GUI hold state
        SwingUtilities.invokeLater(owner.transposeUpdater);
    }

    public final synchronized void requestTranspose()
    {
        //If paused apply immediately
        if (paused)
        {
            transposeNow();
        }
        else
        {
            //Defer the update until the next trigger
            transposePending = true;
        }
    }

    /**
     * Re-sends held notes of one control when its mute or transpose state changes; mute sends note
     * offs with the old mapping, then visible sends note ons with the new one.
     */
    public final synchronized void updateChannelNotes(int channelId, boolean mute, boolean transpose)
    {
        if (!running || paused) return;

        ChannelInfo targetInfo = channels[channelId];

        //Compute the desired and the current transpose differentials
        int useTranspose = targetInfo.channel == 9 ? drumTranspose : this.transpose;
        boolean doTranspose = transpose && useTranspose != 0;
        boolean mutedState = targetInfo.transpose && useTranspose != 0;
        boolean notesState = targetInfo.play;

        if (doTranspose != mutedState || notesState != mute)
        {
            //Update currently held notes on the changed channel
            int channel;
            ShortMessage msg = new ShortMessage();
            channel = targetInfo.channel;
            // Loop ends when note overflows from 127 to -128.
            for (byte note = 0; note >= 0; note++)
            {
                if (noteState[note][channelId] != 0)
                {
                    try
                    {
                        if (mute)
                        {
                            msg.setMessage(channel + 0x80, transposeNote(note, doTranspose, useTranspose), 0);
                            receiver.send(msg, -1);
                        }
                        if (notesState)
                        {
                            msg.setMessage(channel + 0x90, transposeNote(note, mutedState, useTranspose), noteState[note][channelId]);
                            receiver.send(msg, -1);
                        }
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        }
    }

    private void restoreNotes()
    {
        //Find and restore notes currently held in
        for (int channelId = 0; channelId < owner.trackCount; channelId++)
        {
            if (channels[channelId].play)
            {
                int channel = channels[channelId].channel;
                boolean doTranspose = channels[channelId].transpose;
                int tv = channel == 9 ? drumTranspose : transpose;

                for (byte note = 0; note >= 0; note++)
                {
                    if (noteState[note][channelId] != 0)
                    {
                        try
                        {
                            scratchMessage.setMessage(channel + 0x90, transposeNote(note, doTranspose, tv), noteState[note][channelId]);
                        }
                        catch (Exception ex)
                        {
                        }

                        // Sends even if setMessage failed, so the previous note is sent again.
                        receiver.send(scratchMessage, -1);
                    }
                }
            }
        }
    }

    private void handleMeta(MidiMessage message)
    {
        byte[] messageBytes = message.getMessage();
        if (messageBytes[1] == 0x51)
        {
            //Get the elapsed microseconds up to this point
            elapsedMicros += (currentEvent.getTick() - refTick) * tempo;

            //Update the tempo value
            tempo = unsignedByte(messageBytes[5]) + (unsignedByte(messageBytes[4]) * 256) +
                    (unsignedByte(messageBytes[3]) * 65536);
            tempoPlayed = tempo;
            refTick = currentEvent.getTick();

            if (tempoLocked)
            {
                //Timing follows the sequence tempo
                tempoBase = tempo;
                scaledResolution = resolution * 1000;
                scaleOut = scaledResolution;
                tempoOut = tempoBase;

                //Update the time mappings for the adjusted wall time and tick value
                if (rampActive) timeMap.add(refTick, elapsedMicros);
            }

            //Update the GUI tempo value
            SwingUtilities.invokeLater(owner.tempoUpdater);
        }
        else if (messageBytes[1] == (byte)0x58)
        {
            //Set the lookahead value to beats in MIDI ticks
            long num = unsignedByte(messageBytes[3]);
            // The denominator byte is a power of two, e.g. 3 gives 8; look-ahead is one bar, e.g.
            // 6/8 at 480 PPQ gives 1440 ticks.
            long den = 1 << (int)unsignedByte(messageBytes[4]);
            if (num == 0) num = 1;
            lookaheadTicks = ((num * resolution) << 2) / den;

            //Store time signature values
            timeSigNum = num;
            timeSigDen = den;

            //Update GUI time signature value
            SwingUtilities.invokeLater(owner.tempoUpdater);
        }
    }

    /**
     * Results clamp to 0..127; e.g. note 125 shifted +5 gives 127.
     */
    private static byte transposeNote(byte note, boolean doTranspose, int transpose)
    {
        //Makes note transposition using unsigned byte values.
        //Clamp the transposed note to 0..127
        int trackNote = (int)unsignedByte(note);
        byte dstNote;
        if (!doTranspose || (transpose == 0))
        {
            //Don't transpose
            dstNote = (byte)trackNote;
        }
        else if ((trackNote += transpose) > 127)
        {
            //Can not write note value past 127
            dstNote = 127;
        }
        else if (trackNote < 0)
        {
            //Can not write note value below 0
            dstNote = 0;
        }
        else
        {
            //Desired note is in range, apply the transposition value
            dstNote = (byte)trackNote;
        }
        return dstNote;
    }

    /**
     * Called by the ticker with a time slightly ahead; plays all events due by then.
     */
    final synchronized boolean pump(long curTime)
    {
        if (!running)
        {
            //Reset the MIDI device once the reset deadline has passed
            if (resetPending && resetDeadline <= curTime)
            {
                resetChannels();
            }
            return true;
        }

        if (paused) return true;

        //Calculate the tick advance value depending on whether we are ramping or not
        if (rampActive)
        {
            playTick = (((curTime - wallRef) * scaledResolution) + rampOffset - elapsedMicros) / tempoBase;
            playTick += refTick;
        }
        else
        {
            //Not currently ramping, limit the advance to the end of the gap
            long ticksPast = (((curTime - seekWallTime) * scaledResolution) / tempoBase);
            // Playback stops startOffset ticks, and at least one tick, short of the next trigger
            // point, so the events at that point wait for the trigger.
            if (ticksPast + startOffset >= gapTicks)
            {
                playTick = (currentTick + gapTicks) - Math.max(startOffset, 1);
            }
            else
            {
                playTick = currentTick + ticksPast;
            }
        }

        //Play forward to the current time position
        while (currentEvent.getTick() <= playTick)
        {
            if (!processNextEvent())
            {
                //Reached the end of the sequence
                finishAt(curTime);
                return false;
            }
        }

        //Update GUI tick position
        SwingUtilities.invokeLater(owner.positionUpdater);
        return true;
    }

    private static long unsignedByte(byte b)
    {
        if (b >= 0)
        {
            return b;
        }
        return 256 + b;
    }

    public final synchronized boolean isNotPlaying()
    {
        //Return true unless running and not paused
        return !running || paused;
    }

    public final synchronized boolean isActive()
    {
        return running;
    }


    public final synchronized TimeMap getTimeMap()
    {
        return timeMapResult;
    }

    public final synchronized long getStartTick()
    {
        return startTick;
    }

    public final synchronized long getCurrentTick()
    {
        return currentTick;
    }

    public final synchronized boolean isCompleted()
    {
        return completed;
    }

    public final synchronized long getPlayTick()
    {
        return playTick;
    }

    public final synchronized void saveState(SequenceSnapshot state)
    {
        int channelCount = this.channels.length;
        if (playing)
        {
            state.merger = primaryCursor.copy();
            state.event = currentEvent;
            state.tempo = tempo;
            state.lastTempoTick = refTick;
            state.elapsedMicros = elapsedMicros;
            state.tick = playTick;
            // Microsecond position of playTick, counted from the last tempo change.
            state.position = (elapsedMicros + (playTick - refTick) * tempo);

            //Note values
            for (int note = 0; note < 128; note++)
            {
                for (int lp = 0; lp < channelCount; lp++)
                {
                    state.noteState[note][lp] = noteState[note][lp];
                }
            }

            // Start messages are kept only when playback has not moved past the start.
            state.messages = playTick == startTick ? initialMessages.clone() : null;
        }
        else
        {
            state.merger = new TrackMerger(owner.sequence);
            state.event = state.merger.take();
            // 500000 µs per quarter note is the MIDI default of 120 BPM.
            state.tempo = 500000;
            state.elapsedMicros = state.tick = state.lastTempoTick = state.position = 0;

            //Note values
            for (int note = 0; note < 128; note++)
            {
                for (int lp = 0; lp < channelCount; lp++)
                {
                    state.noteState[note][lp] = 0;
                }
            }

            state.messages = null;
        }
    }

    /**
     * The settings' lineInPositive flag decides which trigger belongs to a rising level; without triggers,
     * capture is stopped.
     */
    public final boolean startAudio(boolean forceReload)
    {
        //Get the triggers to use from audio settings
        upTrigger = settings.lineInPositive ? owner.assignments.lineSwitchOn : owner.assignments.lineSwitchOff;
        downTrigger = settings.lineInPositive ? owner.assignments.lineSwitchOff : owner.assignments.lineSwitchOn;

        //Do not start audio input if nothing to do
        if (upTrigger == null && downTrigger == null)
        {
            if (audioThread != null) audioThread.stopCapture();
            audioThread = null;
            return true;
        }

        //Reuse the existing thread unless a reload is forced
        if (forceReload || audioThread == null)
        {
            //Recreate the audio thread to import changed settings
            if (audioThread != null) audioThread.stopCapture();
            try
            {
                audioThread = new LevelDetectorThread(this);
            }
            catch (Exception ex)
            {
                owner.setStatusMessage(ex.getMessage());
                audioThread = null;
                return false;
            }

            audioThread.start();
        }
        return true;
    }
}
