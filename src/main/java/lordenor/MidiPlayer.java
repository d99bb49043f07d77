/*
 * Rebuilds a MIDI sequence's controller, program, tempo and note state so playback can begin at
 * any tick. buildCheckpoints walks the merged tracks once from the start through collectEvents,
 * saving snapshots at evenly spaced ticks. restoreCheckpoint loads the last snapshot at or before
 * a tick, runs collectEvents forward to it, then builds messages that recreate the state, which
 * nextMessage hands out merged by play order with stored system messages. microsToTicks uses the
 * same snapshots to turn a time into a tick. The note, tempo, selection and counter fields are
 * shared by all of these.
 */
package lordenor;

import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;

public final class MidiPlayer {
    /**
     * First merged event not yet applied; collectEvents stops on it once it lies past the target
     * tick, and sets it to an end-of-track event at lengthTicks when the merger runs dry.
     */
    private MidiEvent nextEvent;
    private Sequence sequence;
    long lengthTicks;
    /**
     * Snapshots in ascending tick order, indexed by checkpoint number; restoreCheckpoint searches
     * them by tick and microsToTicks by time.
     */
    private TrackState[] checkpoints;
    /**
     * Indexed [note][slot]; holds the last note-on velocity of each held note, or 0 once a
     * note-off is seen.
     */
    private byte[][] noteState;
    /**
     * Indexed [track index][channel]; gives the voice slot used in noteState, negative for an
     * unmapped channel.
     */
    private int[][] channelMap;
    /**
     * Text, lyric, marker and cue meta messages found exactly at the restored tick.
     */
    private MidiMessage[] messages;
    private static byte[] endOfTrackData = { (byte) 0xFF, (byte) 0xF2 };
    /**
     * tempo is the last decoded tempo value; elapsedMicros grows by the tick distance times the
     * tempo at each tempo change, and lastTempoTick is where the current tempo began.
     */
    private long tempo, lastTempoTick, elapsedMicros;
    /**
     * orderCounter numbers messages in play order; extraCount counts system messages reached so
     * far; nextIndex and extraIndex are read positions for nextMessage.
     */
    private int slotCount, nextIndex, extraCount, extraIndex, orderCounter;
    /**
     * System messages in play order, each appended once; catch-ups mostly just advance extraCount
     * over it.
     */
    private Vector pending;
        /**
         * Per channel: paramNumbers holds the selected 14-bit parameter number, rpnModes is 0 for
         * none, 1 for NRPN (controllers 99/98) and 2 for RPN (101/100).
         */
        private int[] paramNumbers, rpnModes;
        /**
         * State messages built by restoreCheckpoint, sorted by order.
         */
        private OrderedMessage[] sortedMessages;
        /**
         * Set only when buildCheckpoints receives a timeMap.
         */
        long totalMicros;

    /**
     * checkpoints, noteState and pending exist only after buildCheckpoints, so it must run before
     * restoreCheckpoint or microsToTicks, and nextMessage needs a prior restoreCheckpoint. voices
     * is the slot count of noteState.
     */
    public MidiPlayer(final Sequence mySequence, final long songLength,
                      final int[][] voiceIndex, final int voices) {
        sequence = mySequence;
        lengthTicks = songLength;
        channelMap = voiceIndex;
        slotCount = voices;
        paramNumbers = new int[16];
        rpnModes = new int[16];
    }

    /**
     * Loads the last snapshot at or before targetTick, catches up to it and builds sortedMessages;
     * the returned merger continues from where collectEvents stopped, and getNextEvent gives the
     * event it stopped on.
     */
    public final TrackMerger restoreCheckpoint(final long targetTick) {
        Map messageMap = new Hashtable(),
            paramMap = new Hashtable();

        // An exact match gives its index; otherwise the result is -(insertion point)-1, and -i-2
        // is the snapshot just before targetTick, so -4 gives checkpoint 2.
        int checkpoint = Arrays.binarySearch(checkpoints,
                                new TrackState(targetTick, true), TrackState.tickComparator);
        if (checkpoint < -1)
            checkpoint = -(checkpoint) - 2;
        TrackState ts = checkpoints[checkpoint];

        // Reset note-state array
        for (int i = 0; i < 128; i++)
            for (int j = 0; j < slotCount; j++)
                noteState[i][j] = (byte)0;

        // Fill the note-state array with the 'on' notes...
        for (PackedMessage w : ts.heldNotes)
            noteState[w.packed>>8&0xff][w.packed>>16] = (byte) w.packed;

        // Load up the messageMap with eligible notes at checkpoint...
        for (PendingMessage v : ts.pendingMessages)
            messageMap.put(v.order, new OrderedMessage(v.message, v.key));

        // Re-initialize the paramNumbers and rpnModes arrays
        for (int i = 0; i < 16; i++) {
            // Restoring the selection lets the loop below re-send a selection that has no stored
            // value, and lets later data entry resolve to the right parameter.
            paramNumbers[i] = ts.paramNumbers[i];
            rpnModes[i] = ts.rpnModes[i];
        }

        // Load up the paramMap with parameter values at checkpoint...
        for (int i = 0; i < ts.paramKeys.length; i++)
            paramMap.put(ts.paramKeys[i],
                 new ParamState(ts.paramValues[i], ts.paramOrders[i]));

        // collectEvents resumes from the snapshot's pending event, with tempo, time and order
        // numbering as they stood when the snapshot was taken.
        nextEvent = ts.event;
        // Catch-up advances the merger returned by copy(), not ts.merger itself.
        TrackMerger merger = ts.merger.copy();
        orderCounter = ts.orderCounter;
        extraCount = ts.extraCount;
        tempo = ts.ticksScale;
        lastTempoTick = ts.startTick;
        elapsedMicros = ts.startTime;

        // Now catch up to where we actually are
        Vector tempList;
        // At a snapshot tick the stored meta messages are reused; otherwise catch-up collects the
        // ones at targetTick.
        if (targetTick == ts.tick)
            messages = ts.messages;
        else {
            tempList = new Vector();
            // No timeMap is passed, so catching up records no time entries; it still updates
            // notes, maps, selections and counters.
            collectEvents(targetTick, merger, messageMap, paramMap, null, tempList);
            messages = (MidiMessage[]) tempList.toArray(
                                       new MidiMessage[tempList.size()]);
        }
        Collection messageList;
        // Starts from the latest message per key held in messageMap, such as each controller's
        // last value and each program change.
        messageList = new Vector(messageMap.values());

        // An exception from any setMessage call ends message generation here; messages added
        // before it are still sorted and replayed.
        try {
            // Generate the controller messages for each parameter value
            ShortMessage controlMessage;
            Set controllerKeys = paramMap.keySet();

            for (Object key : controllerKeys) {
                // This unpacks paramKey: bit 0 is the RPN flag, bits 1-4 the channel, bits 8 and
                // up the parameter number. j is its high 7 bits.
                int i = (Integer) key,
                    j = (i >> 8) >> 7,
                    chan = i >> 1 & 0xf;
                // s is the control change status for the channel; the selection goes out as
                // controller n with the high 7 bits, then n-1 with the low 7 bits. Key 1797 gives
                // channel 2, RPN: controller 101 with 0, then 100 with 7.
                int s = 0xb0 + chan,
                    n = (i & 1) != 0 ? 101 : 99;
                ParamState param = (ParamState) paramMap.get(key);
                // The up to four messages take orders sequence to sequence+3, the block
                // collectEvents reserved with orderCounter += 4, so they sort where the last data
                // entry fell.
                int order = param.sequence;

                controlMessage = new ShortMessage();
                controlMessage.setMessage(s, n, j);
                messageList.add(new OrderedMessage(controlMessage, order++));

                controlMessage = new ShortMessage();
                controlMessage.setMessage(s, n-1, (i >> 8) & 0x7f);
                messageList.add(new OrderedMessage(controlMessage, order++));

                // Bit 30 is the data-entry flag, so it is masked off to get the value; without it
                // the value is the net count, which a decrement makes negative.
                int k = param.hasDataEntry() ? param.value & 0x3fffffff : param.value;

                // A data entry value is split into controller 6 (high 7 bits) and 38 (low 7 bits);
                // 300 gives 2 and 44.
                if (param.hasDataEntry()) {
                    controlMessage = new ShortMessage();
                    controlMessage.setMessage(s, 6, k >> 7);
                    messageList.add(new OrderedMessage(controlMessage, order++));

                    controlMessage = new ShortMessage();
                    controlMessage.setMessage(s, 38, k & 0x7f);
                    messageList.add(new OrderedMessage(controlMessage, order));
                } else if (k != 0) {
                    // Controller 0x60 (96) raises and 0x61 (97) lowers the value by one, so a net
                    // count of -2 goes out as two copies of controller 97 sharing one order.
                    i = 0x60;
                    if (k < 0) {
                        i++;
                        k = -k;
                    }
                    controlMessage = new ShortMessage();
                    controlMessage.setMessage(s, i, 0);
                    while (k-- > 0)
                        messageList.add(new OrderedMessage(controlMessage, order));
                }
            }
            // If a parameter was selected but has no stored value,
            // re-send the parameter selection to the receiving device.
            for (int i = 0; i < 16; i++) {
                // Fresh order numbers above every one used so far place these selections after all
                // other restored messages.
                if (rpnModes[i] == 0)
                    continue;
                if (paramMap.get(paramKey(i, paramNumbers[i],
                                               rpnModes[i] == 2)) != null)
                    continue;
                int status = i + 0xb0;
                controlMessage = new ShortMessage();
                // 0x65 (101) and 0x63 (99) carry the high 7 bits; param-1 carries the low 7 bits.
                int param = (rpnModes[i] == 2) ? 0x65 : 0x63;
                int k = paramNumbers[i];
                controlMessage.setMessage(status, param, k >> 7);
                messageList.add(new OrderedMessage(controlMessage,
                                orderCounter++));

                controlMessage = new ShortMessage();
                controlMessage.setMessage(status, param-1, k & 0x7f);
                messageList.add(new OrderedMessage(controlMessage,
                                orderCounter++));
            }
        } catch (Exception e) { }
        // Now it's time for some serious sorting.
        sortedMessages = (OrderedMessage[]) messageList.toArray(
                                 new OrderedMessage[messageList.size()]);
        // Sorting by order replays the state in the sequence the source messages were played.
        Arrays.sort(sortedMessages, OrderedMessage.byOrder);

        // nextMessage starts at the head of both sortedMessages and pending.
        extraIndex = nextIndex = 0;
        return merger;
    }

    public final MidiEvent getNextEvent() {
        return nextEvent;
    }

    /**
     * Returns the live array, which later restores and catch-ups overwrite in place.
     */
    public final byte[][] getNoteState() {
        return noteState;
    }

    public final MidiMessage[] getMessages() {
        return messages;
    }

    public final long getTempo() {
        return tempo;
    }

    public final long getLastTempoTick() {
        return lastTempoTick;
    }

    public final long getElapsedMicros() {
        return elapsedMicros;
    }

    public final boolean isParamSelected(final int chan) {
        return (rpnModes[chan] != 0);
    }

    public final boolean isRpnSelected(final int chan) {
        return (rpnModes[chan] == 2);
    }

    public final int getParamNumber(final int chan) {
        return paramNumbers[chan];
    }

    /**
     * Merges sortedMessages with the first extraCount entries of pending by order, returning null
     * once both are used up.
     */
    public final MidiMessage nextMessage() {
        OrderedMessage msg;

        if (nextIndex < sortedMessages.length) {
            msg = sortedMessages[nextIndex];
            // A system message goes first only when its order is strictly lower; on a tie the
            // state message wins.
            if (extraIndex < extraCount &&
                ((OrderedMessage) pending.get(extraIndex)).order < msg.order)
                return ((OrderedMessage) pending.get(extraIndex++)).message;
            nextIndex++;
            return msg.message;
        }
        if (extraIndex < extraCount)
            return ((OrderedMessage) pending.get(extraIndex++)).message;
        return null;
    }

    /**
     * Applies merged events up to and including targetTick to the shared state and stops on the
     * first later channel, system, tempo or time-signature event, leaving it in nextEvent. Meta
     * types 1, 5, 6 and 7 exactly at targetTick go into out; tempo changes also go into timeMap
     * when it is not null.
     */
    private void collectEvents(final long targetTick, final TrackMerger merger,
                             final Map messageMap, final Map paramMap, final TimeMap timeMap,
                             final Vector out)
                             {
        byte[] data;
        MidiMessage message;
        int status, slot;

        while (nextEvent != null) {
            message = nextEvent.getMessage();
            if ((status=message.getStatus()) == 255) { // Meta message
                data = message.getMessage();
                // data[1] is the meta type; data[2] is the length byte, so the three tempo bytes
                // are data[3] to data[5].
                switch (data[1]) {
                case 88:
                case 81: // Time signature and tempo meta-messages
                    if (nextEvent.getTick() > targetTick)
                        return;
                    // A tempo change updates the running time; a time signature replaces the one
                    // in messageMap under key (255 << 8) + 88, so only the latest is kept.
                    if (data[1] == 81) {
                        // Ticks since the previous tempo change count at that previous tempo
                        // before the new one replaces it.
                        elapsedMicros += (nextEvent.getTick() -
                                          lastTempoTick) * tempo;
                        lastTempoTick = nextEvent.getTick();
                        if (timeMap != null)
                            timeMap.add(lastTempoTick, elapsedMicros);
                        // Bytes 07 A1 20 decode to 7*65536 + 161*256 + 32 = 500000.
                        tempo = LordeNor.toUnsignedLong(data[5]) +
                                       256L * LordeNor.toUnsignedLong(data[4]) +
                                       65536L * LordeNor.toUnsignedLong(data[3]);
                    } else
                        messageMap.put((status << 8) + data[1],
                               new OrderedMessage(message, orderCounter++));
                    break;
                // These types before targetTick are dropped; meta types not listed are consumed
                // whatever their tick.
                case 1:
                case 5:
                case 6:
                case 7:
                    if (nextEvent.getTick() > targetTick)
                        return;
                    else if (nextEvent.getTick() == targetTick)
                        out.add(message);
                    break;
                }
            } else if (nextEvent.getTick() > targetTick) { // Any later channel or system event
                return;
            } else if (status >= 240) { // System message
                // Keep each system message once, in play order
                if (extraCount++ >= pending.size())
                    pending.add(new OrderedMessage(message, orderCounter));
                // The order number is used even when the message is already stored, keeping
                // numbering the same as in the build pass.
                orderCounter++;
            } else if (status >= 192) { // Program Change
                // Statuses 192 to 239 (program change, channel pressure, pitch bend) keep only the
                // latest message per status byte, that is per kind and channel.
                messageMap.put(status * 256, new OrderedMessage(message, orderCounter++));
            } else if (status >= 176) { // Control message
                data = message.getMessage();
                switch (data[1]) {
                case 99:
                case 98:
                case 100:
                case 101:
                    // Controllers 101/100 select RPN and 99/98 NRPN; odd numbers carry the high 7
                    // bits.
                    int dataType = (data[1] >= 100) ? 1 : 0,
                        currentType = rpnModes[message.getStatus() & 0xf] == 2 ? 1 : 0,
                        highByte = (data[1] & 1) != 0 ? 1 : 0;
                    // Switching between RPN and NRPN starts a new number with the other half
                    // zeroed; otherwise the new half replaces its own bits. RPN 101=0 then 100=7
                    // gives 0, then (0 & 0xff80) + 7 = 7.
                    if (dataType != currentType)
                        paramNumbers[message.getStatus() & 0xf] = highByte != 0
                                  ? data[2] << 7 : (int) data[2];
                    else
                        paramNumbers[message.getStatus() & 0xf] = highByte != 0
                                  ? (paramNumbers[message.getStatus() & 0xf] & 0x7f) + (data[2] << 7)
                                  : (paramNumbers[message.getStatus() & 0xf] & 0xff80) + data[2];
                    rpnModes[message.getStatus() & 0xf] = (dataType != 0) ? 2 : 1;
                    break;
                case 6:
                case 38:
                case 96:
                case 97:
                    // Data entry without a selected parameter is ignored.
                    int rpnMode = rpnModes[message.getStatus() & 0xf];
                    if (rpnMode == 0)
                        break;
                    Integer rpnKey = paramKey(message.getStatus() & 0xf,
                                              paramNumbers[message.getStatus() & 0xf],
                                              rpnModes[message.getStatus() & 0xf] == 2);
                    int dataValue = 0;
                    boolean dataValueFlag = false;
                    ParamState rpnValue;
                    rpnValue = (ParamState) paramMap.get(rpnKey);
                    if (rpnValue != null) {
                        // The stored value is unpacked from the bit 30 flag so the halves can be
                        // merged.
                        dataValue = rpnValue.hasDataEntry() ? rpnValue.value & 0x3fffffff : rpnValue.value;
                        dataValueFlag = rpnValue.hasDataEntry();
                    }
                    switch (data[1]) {
                    case 6:
                        // Controller 6 sets the high 7 bits and 38 the low 7 bits, each keeping
                        // the other half only if a data entry value already existed.
                        dataValue = (dataValueFlag ? dataValue & 0x7f : 0) +
                               (data[2] << 7);
                        dataValueFlag = true;
                        break;
                    case 38:
                        dataValue = (dataValueFlag ? dataValue & 0xff80 : 0) + data[2];
                        dataValueFlag = true;
                        break;
                    // Increment and decrement change the net count, or the data value itself once
                    // data entry has set one; the flag stays as it was.
                    case 96:
                        dataValue++;
                        break;
                    case 97:
                        dataValue--;
                    }
                    if (rpnValue != null) {
                        rpnValue.update(dataValue, dataValueFlag, orderCounter);
                    } else
                        paramMap.put(rpnKey, new ParamState(dataValue, dataValueFlag,
                                                      orderCounter));
                    // Four order numbers are reserved because restoreCheckpoint rebuilds up to
                    // four messages, two selection and two data entry, from this one state.
                    orderCounter += 4;
                    break;
                default:
                    // Any other controller keeps only its latest message per channel, keyed by
                    // status and controller number.
                    messageMap.put((status << 8) + data[1], new OrderedMessage(message, orderCounter++));
                    break;
                }
            } else if (status < 160) { // Note-on and note-off
                // Statuses 128 to 159 reach here; 160 to 175 fall through without effect.
                data = message.getMessage();
                slot = channelMap[merger.getTrackIndex()][status & 0xf];
                // A note-on stores its velocity, so velocity 0 also clears the note; a note-off
                // stores 0.
                if (slot >= 0)
                    noteState[data[1]][slot] = status >= 144
                        ? data[2] : (byte) 0;
                else
                    System.out.println(merger.getTrackIndex());
            }
            nextEvent = merger.take();
        }
        // Once the merger runs dry, nextEvent becomes an end-of-track meta event at lengthTicks,
        // so callers still get a next event and its tick.
        if (nextEvent==null) {
            MetaMessage rm = new MetaMessage();
            try {
                rm.setMessage(0x2F, endOfTrackData, 0);
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
            nextEvent = new MidiEvent(rm, lengthTicks);
        }
    }

    /**
     * This plays the whole sequence once from the start, saving count evenly spaced snapshots.
     * Snapshot i is at tick lengthTicks*i/count, so checkpoint 0 is at tick 0 and the tick search
     * always finds one.
     */
    public final void buildCheckpoints(final int count, final TimeMap timeMap) {
        long tick;
        int slot;
        TrackMerger merger;
        Vector tickMessages;
        Map messageMap, paramMap;

        // Initialize master playback state
        tempo = 500000L;
        lastTempoTick = 0L;
        elapsedMicros = 0L;
        // pending restarts empty, so each system message reached is appended once.
        pending = new Vector();
        orderCounter = 0;
        merger = new TrackMerger(sequence);
        checkpoints = new TrackState[count];
        noteState = new byte[128][slotCount];
        for (int i = 0; i < 128; i++)
            for (int j = 0; j < slotCount; j++)
                noteState[i][j] = (byte)0;
        for (int i = 0; i < 16; i++)
            paramNumbers[i] = rpnModes[i] = 0;

        // Initialize progress tracking maps
        messageMap = new Hashtable();
        paramMap = new Hashtable();
        OrderedMessage taggedMessage;
        ParamState paramValue;
        // A fresh merger starts at the beginning of the sequence; take() yields its first event.
        nextEvent = merger.take();

        tickMessages = new Vector();
        // Main iteration cycle--create and save playback states
        for (int i = 0; i < count; i++) {
            // lengthTicks 9600 with count 4 gives snapshots at ticks 0, 2400, 4800 and 7200.
            tick = lengthTicks*i/count;
            tickMessages.removeAllElements();
            // Each pass continues from where the last stopped, so the sequence is walked once in
            // total.
            collectEvents(tick, merger, messageMap, paramMap, timeMap, tickMessages);

            // Held notes are counted first so the snapshot can be sized, then written in a second
            // scan.
            slot = 0;
            for (int note = 0; note < 128; note++)
                for (int j = 0; j < slotCount; j++)
                    if (noteState[note][j] != 0)
                        slot++;

            TrackState ts = new TrackState(tick, i, nextEvent, merger, slot,
                                           messageMap.size(), paramMap.size(),
                                           pending.size(), tempo,
                                           lastTempoTick, elapsedMicros,
                                           tickMessages);

            slot = 0;
            for (int note = 0; note < 128; note++)
                for (int j = 0; j < slotCount; j++)
                    if (noteState[note][j] != 0)
                        ts.setHeldNote(slot++, j, note, noteState[note][j]);

            slot = 0;
            // The running maps are written into the snapshot entry by entry with each message's
            // order, while they keep growing for later snapshots.
            for (Object key : messageMap.keySet()) {
                taggedMessage = (OrderedMessage) messageMap.get(key);
                ts.setPendingMessage(slot++, (Integer)key,
                                     taggedMessage.message, taggedMessage.order);
            }

            slot = 0;
            for (Object key : paramMap.keySet()) {
                paramValue = (ParamState) paramMap.get(key);
                ts.setParamState(slot++, (Integer)key,
                                      paramValue.value, paramValue.sequence);
            }

            // Selections and the order counter are saved so a restore resumes numbering where this
            // pass stood.
            for (int j = 0; j < 16; j++) {
                ts.paramNumbers[j] = paramNumbers[j];
                ts.rpnModes[j] = rpnModes[j];
            }
            ts.orderCounter = orderCounter;
            checkpoints[i] = ts;
        }
        // One more important operation--measure last part of Track
        if (timeMap!=null) {
            // With a timeMap, the walk runs to the end so the final tempo span can be added and
            // the total time recorded.
            collectEvents(lengthTicks, merger, messageMap, paramMap, timeMap, tickMessages);
            // The span after the last tempo change counts at the last tempo.
            elapsedMicros += (lengthTicks - lastTempoTick) * tempo;
            totalMicros = elapsedMicros;
            timeMap.add(lengthTicks, totalMicros);
            timeMap.adjustTo(lengthTicks);
        }
    }

    // Key layout: parameter number in bits 8 and up, channel in bits 1-4, flag in bit 0
    private static int paramKey(final int chan, final int number, final boolean rpn) {
        // Example: channel 2, parameter 7, RPN gives (7<<8)+(2<<1)+1 = 1797.
        return ((number<<8) + (chan<<1)) + (rpn ? 1 : 0);
    }

    /**
     * Converts a time in elapsedMicros units to a tick by starting at the last snapshot at or
     * before it and walking forward through tempo changes; negative times and times before the
     * first snapshot give 0.
     */
    public final long microsToTicks(final long micros) {
        int i;
        if (micros < 0L)
            return 0L;

        i = Arrays.binarySearch(checkpoints, new TrackState(micros, false),
                                TrackState.timeComparator);
        // -i-2 is the snapshot before the time; -1 means there is none.
        if (i < -1) {
            i = (-i) - 2;
        } else if (i < 0)
            return 0L;
        TrackState ts = checkpoints[i];

        int status;
        MidiEvent nextEvent = ts.event;
        MidiMessage nextMessage;
        TrackMerger merger = ts.merger.copy();
        long oldTempo = ts.ticksScale,
             startTick = ts.startTick,
             startTime = ts.startTime;
        // Rounds up: from tick 0, time 0 and tempo 500000, a time of 1200000 gives (1200000 +
        // 499999) / 500000 = 3.
        long nextTicks = startTick + ((micros - startTime + oldTempo - 1L)
                                                                      /oldTempo);

        // Now catch up to where we actually are
        while (nextEvent!=null) {
            nextMessage = nextEvent.getMessage();
            // The first event at or past the candidate tick cannot change the tempo in time, so
            // the candidate is the answer.
            if (nextEvent.getTick() >= nextTicks)
                return nextTicks;
            status = nextMessage.getStatus();
            if (status == 255) {
                byte[] data = nextMessage.getMessage();
                if (data[1] == 81) {
                    // A tempo change before the candidate moves the reference point to its tick
                    // and recomputes the candidate at the new tempo.
                    startTime += (nextEvent.getTick() - startTick) * oldTempo;
                    startTick = nextEvent.getTick();
                    oldTempo = LordeNor.toUnsignedLong(data[5]) +
                               256L * LordeNor.toUnsignedLong(data[4]) +
                               65536L * LordeNor.toUnsignedLong(data[3]);
                    nextTicks = startTick +
                                 ((micros - startTime + oldTempo - 1L)
                                   / oldTempo);
                }
            }
            nextEvent = merger.take();
        }
        // When events run out, the last candidate is returned.
        return nextTicks;
    }
}
