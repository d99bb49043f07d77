package lordenor;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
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
    private MidiEvent nextEvent;
    private Sequence sequence;
    long lengthTicks;
    private TrackState[] checkpoints;
    private byte[][] noteState;
    private int[][] channelMap;
    private MidiMessage[] messages;
    private static byte[] endOfTrackData = { (byte) 0xFF, (byte) 0xF2 };
    private long tempo, lastTempoTick, elapsedMicros;
    private int slotCount, nextIndex, extraCount, extraIndex, orderCounter;
    private Vector pending;
        private int[] dataValues, rpnModes;
        private OrderedMessage[] sortedMessages;
        long totalMicros;

    public MidiPlayer(final Sequence mySequence, final long songLength,
                      final int[][] voiceIndex, final int voices) {
        sequence = mySequence;
        lengthTicks = songLength;
        channelMap = voiceIndex;
        slotCount = voices;
        dataValues = new int[16];
        rpnModes = new int[16];
    }

    /**
     * This restores the playback state at targetTick. It starts from the nearest earlier
     * checkpoint, replays events forward, and builds the sorted list of catch-up messages that
     * nextMessage then returns.
     */
    public final TrackMerger restoreCheckpoint(final long targetTick) {
        Comparator comparator;
        Map voiceMap = new Hashtable(),
            controllerMap = new Hashtable();

        int checkpoint;
        comparator = TrackState.tickComparator;
        // An exact hit or -1 leaves the index as is; below -1 it becomes the checkpoint before the
        // insertion point.
        if ((checkpoint=Arrays.binarySearch(checkpoints,
                                new TrackState(targetTick, true), comparator))
                < -1)
            checkpoint = -(checkpoint) - 2;
        TrackState ts = checkpoints[checkpoint];

        // Reset note-state array
        for (int i = 0; i < 128; i++)
            for (int j = 0; j < slotCount; j++)
                noteState[i][j] = (byte)0;

        // Fill the note-state array with the 'on' notes...
        for (PackedMessage w : ts.shortMessages)
            noteState[w.packed>>8&0xff][w.packed>>16] = (byte) w.packed;

        // Load up the voiceMap with eligible notes at checkpoint...
        for (PendingMessage v : ts.pendingMessages)
            voiceMap.put(v.tick, new OrderedMessage(v.message, v.channel));

        // Re-initialize the dataValues and rpnModes arrays
        for (int i = 0; i < 16; i++) {
            dataValues[i] = ts.channelBank[i];
            rpnModes[i] = ts.channelProgram[i];
        }

        // Load up the controllerMap with parameter values at checkpoint...
        for (int i = 0; i < ts.controllerValues.length; i++)
            controllerMap.put(ts.controllerValues[i],
                 new ParamState(ts.controllerTimes[i], ts.controllerNumbers[i]));

        nextEvent = ts.event;
        // The merger is copied so the stored checkpoint cursor is not advanced.
        TrackMerger and = ts.owner.copy();
        orderCounter = ts.index;
        extraCount = ts.size;
        tempo = ts.ticksScale;
        lastTempoTick = ts.startTick;
        elapsedMicros = ts.startTime;

        // Now catch up to where we actually are
        Vector tempList;
        if (targetTick == ts.tick)
            messages = ts.messages;
        else {
            tempList = new Vector();
            collectEvents(targetTick, and, voiceMap, controllerMap, null, tempList);
            messages = (MidiMessage[]) tempList.toArray(
                                       new MidiMessage[tempList.size()]);
        }
        Collection messageList;
        messageList = new Vector(voiceMap.values());

        try {
            // Generate the controller messages for each parameter value
            ShortMessage controlMessage;
            Set controllerKeys = controllerMap.keySet();

            for (Object key : controllerKeys) {
                // This unpacks paramKey: bit 0 is the RPN flag, bits 1-4 the channel, bits 8 and
                // up the parameter number. j is its high 7 bits.
                int i = ((Integer) key).intValue(),
                    j = (i >> 8) >> 7,
                    chan = i >> 1 & 0xf;
                int s = 0xb0 + chan,
                    n = (i & 1) != 0 ? 101 : 99;
                ParamState ss = (ParamState) controllerMap.get(key);
                int d = ss.sequence;

                controlMessage = new ShortMessage();
                controlMessage.setMessage(s, n, j);
                messageList.add(new OrderedMessage(controlMessage, d++));

                controlMessage = new ShortMessage();
                controlMessage.setMessage(s, n-1, (i >> 8) & 0x7f);
                messageList.add(new OrderedMessage(controlMessage, d++));

                // Bit 30 is the data-entry flag, so it is masked off to get the value; without it
                // the value is the net count, which a decrement makes negative.
                int k = ss.hasFlag() ? ss.value & 0x3fffffff : ss.value;

                // With data entry seen, the value is sent as MSB (controller 6) and LSB
                // (controller 38). Otherwise the net count of increments or decrements is replayed
                // with controller 96 or 97.
                if (ss.hasFlag()) {
                    controlMessage = new ShortMessage();
                    controlMessage.setMessage(s, 6, k >> 7);
                    messageList.add(new OrderedMessage(controlMessage, d++));

                    controlMessage = new ShortMessage();
                    controlMessage.setMessage(s, 38, k & 0x7f);
                    messageList.add(new OrderedMessage(controlMessage, d));
                } else if (k != 0) {
                    i = 0x60;
                    if (k < 0) {
                        i++;
                        k = -k;
                    }
                    controlMessage = new ShortMessage();
                    controlMessage.setMessage(s, i, 0);
                    while (k-- > 0)
                        messageList.add(new OrderedMessage(controlMessage, d));
                }
            }
            // If a parameter was selected but has no stored value,
            // re-send the parameter selection to the receiving device.
            for (int i = 0; i < 16; i++) {
                if (rpnModes[i] == 0)
                    continue;
                if (controllerMap.get(paramKey(i, dataValues[i],
                                               rpnModes[i] == 2)) != null)
                    continue;
                int status = i + 0xb0;
                controlMessage = new ShortMessage();
                int param = (rpnModes[i] == 2) ? 0x65 : 0x63;
                int k = dataValues[i];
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
        // Sorting by order replays the messages in the sequence they first occurred.
        Arrays.sort(sortedMessages, OrderedMessage.byOrder);

        extraIndex = nextIndex = 0;
        return and;
    }

    public final MidiEvent getNextEvent() {
        return nextEvent;
    }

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

    public final int getDataValue(final int chan) {
        return dataValues[chan];
    }

    public final MidiMessage nextMessage() {
        OrderedMessage msg;

        // The two ordered streams are merged: pending system messages and the sorted catch-up
        // messages.
        if (nextIndex < sortedMessages.length) {
            msg = sortedMessages[nextIndex];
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
     * This advances nextEvent through the merger up to targetTick and updates tempo, note state,
     * controller and parameter maps. Later messages overwrite earlier ones by key. Only messages
     * of types 1 and 5-7 exactly at targetTick go to out.
     */
    private void collectEvents(final long targetTick, final TrackMerger m1,
                             final Map mm, final Map cv, final TimeMap timeMap,
                             final Vector out)
                             {
        byte[] d;
        MidiMessage qmsg;
        int channelType, slot;

        while (nextEvent != null) {
            qmsg = nextEvent.getMessage();
            if ((channelType=qmsg.getStatus()) == 255) { // Meta message
                d = qmsg.getMessage();
                switch (d[1]) {
                case 88:
                case 81: // Time signature and tempo meta-messages
                    if (nextEvent.getTick() > targetTick)
                        return;
                    if (d[1] == 81) {
                        // Time is added up at the old tempo before switching. tempo is in
                        // microseconds per quarter note, so this is ticks times microseconds, not
                        // yet divided by resolution.
                        elapsedMicros += (nextEvent.getTick() -
                                          lastTempoTick) * tempo;
                        lastTempoTick = nextEvent.getTick();
                        if (timeMap != null)
                            timeMap.add(lastTempoTick, elapsedMicros);
                        // The tempo is the 24-bit big-endian value in data bytes 3-5.
                        tempo = LordeNor.toUnsignedLong(d[5]) +
                                       256L * LordeNor.toUnsignedLong(d[4]) +
                                       65536L * LordeNor.toUnsignedLong(d[3]);
                    } else
                        mm.put((channelType << 8) + d[1],
                               new OrderedMessage(qmsg, orderCounter++));
                    break;
                case 1:
                case 5:
                case 6:
                case 7:
                    if (nextEvent.getTick() > targetTick)
                        return;
                    else if (nextEvent.getTick() == targetTick)
                        out.add(qmsg);
                    break;
                }
            } else if (nextEvent.getTick() > targetTick) { // Any later channel or system event
                return;
            } else if (channelType >= 240) { // System message
                // Keep each system message once, in play order
                if (extraCount++ >= pending.size())
                    pending.add(new OrderedMessage(qmsg, orderCounter));
                orderCounter++;
            } else if (channelType >= 192) { // Program Change
                mm.put(channelType * 256, new OrderedMessage(qmsg, orderCounter++));
            } else if (channelType >= 176) { // Control message
                d = qmsg.getMessage();
                switch (d[1]) {
                case 99:
                case 98:
                case 100:
                case 101:
                    // An RPN/NRPN select that switches type replaces the parameter number; the
                    // same type only updates the 7-bit half named by the odd/even controller.
                    int dataType = (d[1] >= 100) ? 1 : 0,
                        currentType = rpnModes[qmsg.getStatus() & 0xf] == 2 ? 1 : 0,
                        highByte = (d[1] & 1) != 0 ? 1 : 0;
                    if (dataType != currentType)
                        dataValues[qmsg.getStatus() & 0xf] = highByte != 0
                                  ? d[2] << 7 : (int) d[2];
                    else
                        dataValues[qmsg.getStatus() & 0xf] = highByte != 0
                                  ? (dataValues[qmsg.getStatus() & 0xf] & 0x7f) + (d[2] << 7)
                                  : (dataValues[qmsg.getStatus() & 0xf] & 0xff80) + d[2];
                    rpnModes[qmsg.getStatus() & 0xf] = (dataType != 0) ? 2 : 1;
                    break;
                case 6:
                case 38:
                case 96:
                case 97:
                    int rpnMode = rpnModes[qmsg.getStatus() & 0xf];
                    if (rpnMode == 0)
                        break;
                    Integer rpnKey = paramKey(qmsg.getStatus() & 0xf,
                                              dataValues[qmsg.getStatus() & 0xf],
                                              rpnModes[qmsg.getStatus() & 0xf] == 2);
                    int dataValue = 0;
                    boolean dataValueFlag = false;
                    ParamState rpnValue;
                    rpnValue = (ParamState) cv.get(rpnKey);
                    if (rpnValue != null) {
                        dataValue = rpnValue.hasFlag() ? rpnValue.value & 0x3fffffff : rpnValue.value;
                        dataValueFlag = rpnValue.hasFlag();
                    }
                    switch (d[1]) {
                    case 6:
                        dataValue = (dataValueFlag ? dataValue & 0x7f : 0) +
                               (d[2] << 7);
                        dataValueFlag = true;
                        break;
                    case 38:
                        dataValue = (dataValueFlag ? dataValue & 0xff80 : 0) + d[2];
                        dataValueFlag = true;
                        break;
                    case 96:
                        dataValue++;
                        break;
                    case 97:
                        dataValue--;
                    }
                    if (rpnValue != null) {
                        rpnValue.update(dataValue, dataValueFlag, orderCounter);
                    } else
                        cv.put(rpnKey, new ParamState(dataValue, dataValueFlag,
                                                      orderCounter));
                    // Four order numbers are reserved, one for each message the restore may emit
                    // for this parameter.
                    orderCounter += 4;
                    break;
                default:
                    mm.put((channelType << 8) + d[1], new OrderedMessage(qmsg, orderCounter++));
                    break;
                }
            } else if (channelType < 160) { // Note-on and note-off
                d = qmsg.getMessage();
                // The voice slot depends on the current track and channel; a negative slot means
                // it is unmapped.
                slot = channelMap[m1.getTime()][channelType & 0xf];
                if (slot >= 0)
                    noteState[d[1]][slot] = channelType >= 144
                        ? d[2] : (byte) 0;
                else
                    System.out.println(m1.getTime());
            }
            nextEvent = m1.take();
        }
        // At the end of the events, a synthetic end-of-track event at lengthTicks is set so
        // nextEvent is never null afterwards.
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
     * This plays the whole sequence once from the start, saving c evenly spaced snapshots.
     * Snapshot i is at tick lengthTicks*i/c, so checkpoint 0 is at tick 0 and the tick search
     * always finds one.
     */
    public final void buildCheckpoints(final int c, final TimeMap timeMap) {
        long k;
        int slot;
        TrackMerger and;
        Vector mlist;
        Map msetm, msetk;

        // Initialize master playback state
        tempo = 500000L;
        lastTempoTick = 0L;
        elapsedMicros = 0L;
        pending = new Vector();
        orderCounter = 0;
        and = new TrackMerger(sequence);
        checkpoints = new TrackState[c];
        noteState = new byte[128][slotCount];
        for (int i = 0; i < 128; i++)
            for (int j = 0; j < slotCount; j++)
                noteState[i][j] = (byte)0;
        for (int i = 0; i < 16; i++)
            dataValues[i] = rpnModes[i] = 0;

        // Initialize progress tracking maps
        msetm = new Hashtable();
        msetk = new Hashtable();
        OrderedMessage taggedMessage;
        ParamState paramValue;
        nextEvent = and.take();

        mlist = new Vector();
        // Main iteration cycle--create and save playback states
        for (int i = 0; i < c; i++) {
            k = lengthTicks*i/c;
            mlist.removeAllElements();
            collectEvents(k, and, msetm, msetk, timeMap, mlist);

            // This first pass counts the sounding notes so TrackState can size its arrays before
            // they are filled.
            slot = 0;
            for (int ch = 0; ch < 128; ch++)
                for (int j = 0; j < slotCount; j++)
                    if (noteState[ch][j] != 0)
                        slot++;

            TrackState ts = new TrackState(k, i, nextEvent, and, slot,
                                           msetm.size(), msetk.size(),
                                           pending.size(), tempo,
                                           lastTempoTick, elapsedMicros,
                                           mlist);

            slot = 0;
            for (int ch = 0; ch < 128; ch++)
                for (int j = 0; j < slotCount; j++)
                    if (noteState[ch][j] != 0)
                        ts.setShortMessage(slot++, j, ch, noteState[ch][j]);

            slot = 0;
            for (Object chKey : msetm.keySet()) {
                taggedMessage = (OrderedMessage) msetm.get(chKey);
                ts.setPendingMessage(slot++, ((Integer)chKey).intValue(),
                                     taggedMessage.message, taggedMessage.order);
            }

            slot = 0;
            for (Object chKey : msetk.keySet()) {
                paramValue = (ParamState) msetk.get(chKey);
                ts.setControllerEvent(slot++, ((Integer)chKey).intValue(),
                                      paramValue.value, paramValue.sequence);
            }

            for (int j = 0; j < 16; j++) {
                ts.channelBank[j] = dataValues[j];
                ts.channelProgram[j] = rpnModes[j];
            }
            ts.index = orderCounter;
            checkpoints[i] = ts;
        }
        // One more important operation--measure last part of Track
        if (timeMap!=null) {
            // This finishes the pass to the song end so the time map covers the last tempo
            // segment.
            collectEvents(lengthTicks, and, msetm, msetk, timeMap, mlist);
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
     * This converts elapsed time back to ticks, starting from the checkpoint at or before micros
     * and replaying tempo changes after it.
     */
    public final long microsToTicks(final long micros) {
        int i;
        if (micros < 0L)
            return 0L;

        i = Arrays.binarySearch(checkpoints, new TrackState(micros, false),
                                TrackState.timeComparator);
        if (i < -1) {
            i = (-i) - 2;
        } else if (i < 0)
            return 0L;
        TrackState ts = checkpoints[i];

        int msg1;
        MidiEvent nextEvent = ts.event;
        MidiMessage nextMessage;
        TrackMerger and = ts.owner.copy();
        long oldTempo = ts.ticksScale,
             startTick = ts.startTick,
             startTime = ts.startTime;
        ts.getCurrentTime();
        // This is a ceiling division, so the result is the first tick at or after micros under the
        // current tempo.
        long nextTicks = startTick + ((micros - startTime + oldTempo - 1L)
                                                                      /oldTempo);

        // Now catch up to where we actually are
        while (nextEvent!=null) {
            nextMessage = nextEvent.getMessage();
            if (nextEvent.getTick() >= nextTicks)
                return nextTicks;
            msg1 = nextMessage.getStatus();
            if (msg1 == 255) {
                byte[] d = nextMessage.getMessage();
                if (d[1] == 81) {
                    startTime += (nextEvent.getTick() - startTick) * oldTempo;
                    startTick = nextEvent.getTick();
                    oldTempo = LordeNor.toUnsignedLong(d[5]) +
                               256L * LordeNor.toUnsignedLong(d[4]) +
                               65536L * LordeNor.toUnsignedLong(d[3]);
                    nextTicks = startTick +
                                 ((micros - startTime + oldTempo - 1L)
                                   / oldTempo);
                }
            }
            nextEvent = and.take();
        }
        return nextTicks;
    }
}
