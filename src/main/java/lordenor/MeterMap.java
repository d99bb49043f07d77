package lordenor;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.Track;

/**
 * Bars are grouped into segments of equal bar length; lookups binary-search the segments array,
 * which buildIndex fills in ascending start-tick order.
 */
public final class MeterMap {
    private Segment[] segments;
    private long totalTicks, resolutionTicks;
    public int barCount;
    SortedMap segmentMap;

    public MeterMap(final long resolution, final long length) {
        segmentMap = new TreeMap();
        resolutionTicks = resolution;
        totalTicks = length;
        // The default segment starts at tick 0 with a bar of four quarter notes (resolution << 2)
        // split into 4 steps, so every nonnegative tick falls in some segment.
        segmentMap.put(Long.valueOf(0L), new Segment(this, 0L, resolutionTicks << 2,
                                                     4));
    }

    /**
     * Must run once before any lookup, because it sets segmentMap to null and fills segments. The
     * track is changed too: a time-signature event is added before each shortened bar.
     */
    public final void buildIndex(final Track track) {
        Map.Entry currentEntry;
        Iterator entryIter = segmentMap.entrySet().iterator();

        // Insert fictitious sig events to mark off irregular-length bars
        currentEntry = (Map.Entry) entryIter.next();
        // Initialize loop
        SortedMap insertMap = new TreeMap();
        long length, prevLength;
        long start, prevStart = (Long) currentEntry.getKey();
        long period, prevPeriod = ((Segment) currentEntry.getValue()).length;

        while (entryIter.hasNext()) {
            // Set auxiliary variables
            currentEntry = (Map.Entry) entryIter.next();
            start = (Long) currentEntry.getKey();
            period = ((Segment) currentEntry.getValue()).length;
            // This counts ticks left over after the last whole bar of the previous segment.
            // Example: resolution 480, bars of 1920, next start 4800; 4800 % 1920 = 960, so the
            // last bar is half length.
            length = (start - prevStart) % prevPeriod;

            if (length != 0L) { // Irregular-length bar
                // The numerator is in sixteenth notes here. Example: 960 ticks at resolution 480
                // gives 32 sixteenths.
                long numerator = (length << 4) / resolutionTicks, denominator;

                // Ensure the Midi denominator is 4 or greater
                for (denominator = 6L; denominator > 2L &&
                     (numerator%2L==0L || numerator>=128L); denominator--)
                    numerator /= 2L;

                // Create a new event object and insert into the event track
                MetaMessage message = new MetaMessage();
                byte[] sigData = new byte[2];
                sigData[0] = (byte) numerator;
                sigData[1] = (byte) denominator;
                try {
                    message.setMessage(0x58, sigData, sigData.length);
                    // The event goes at the start of the short bar, so it comes before the next
                    // real signature event at start.
                    track.add(new MidiEvent(message, start - length));
                } catch (InvalidMidiDataException ex) { }

                // Bring the sorted map up to date
                insertMap.put(new Long(start - length),
                    new Segment(this, start - length, length, (int) numerator));
            }
            prevStart = start;
            prevPeriod = period;
        }
        segmentMap.putAll(insertMap);

        // Simplify and speed up the event lookup/indexing process
        segments = new Segment[segmentMap.size()];
        entryIter = segmentMap.entrySet().iterator();
        int bar = 0, offset = 0, prevStep = 1, bars;
        int i = 0;
        prevStart = 0L;
        prevLength = 1L;
        Segment currentSegment;

        // Number the first bar and the first step of each segment
        while (entryIter.hasNext()) {
            currentEntry = (Map.Entry) entryIter.next();
            start = (Long) currentEntry.getKey();
            currentSegment = (Segment) currentEntry.getValue();
            // This counts the whole bars of the previous segment. The first entry gets 0 because
            // prevStart is 0 and it starts at 0.
            bars = (int) ((start - prevStart) / prevLength);
            currentSegment.barIndex = bar += bars;
            // firstIndex counts steps across all earlier segments. OffsetComparator relies on it
            // increasing along the array.
            currentSegment.firstIndex = offset += bars * prevStep;
            segments[i++] = currentSegment;
            prevStart = start;
            prevLength = currentSegment.length;
            prevStep = currentSegment.divisions;
        }
        segmentMap = null; // Lookups use the array from here on

        currentSegment = segmentForTick(totalTicks);
        // This rounds up the partial bar reached by totalTicks, so a trailing incomplete bar still
        // counts.
        barCount = currentSegment.barIndex + (int) ((totalTicks +
                                                     currentSegment.length -
                                                     1L - currentSegment.
                                                     startTick) /
                                                    currentSegment.length);
    }

    public final int segmentCount() {
        return segments.length;
    }

    // Start tick of the given segment
    public final long tickAt(final int index) {
        return segments[index].startTick;
    }

    // Describe (as the time signature) the given segment
    public final String describe(final int index) {
        Segment currentSegment = segments[index];
        return currentSegment.divisions + "/" +
               (currentSegment.divisions << 2) * resolutionTicks / currentSegment.length;
    }

    // Return the segment itself (not a copy)
    public final Segment segmentAt(final int index) {
        return segments[index];
    }

    public final int indexOfTick(final long tick) {
        if (tick<0) return -1;
        int i;
        // binarySearch compares array elements against a Long through Segment.compareTo. Without
        // an exact match, -i-2 is the index of the segment starting before the tick.
        return ((i=Arrays.binarySearch(segments, Long.valueOf(tick))) < 0) ? -i-2 : i;
    }

    public final long quantize(final long oldTick) {
        // Get the current segment and quantize the given tick to the note division length.
        Segment currentSegment = segmentForTick(oldTick);
        if (currentSegment==null)
            return oldTick;
        // The remainder is the offset within the bar. It rounds to the nearest division and may
        // carry to the next downbeat when rounding up from the last division.
        long remainder = (oldTick - currentSegment.startTick) % currentSegment.length,
             newTick = ((remainder * currentSegment.divisions + (currentSegment.length/2)) /
                         currentSegment.length);

        return oldTick - remainder + (newTick * currentSegment.length / currentSegment.divisions);
    }

    public final long quantizeGrid(final long oldTick, final long ticksPerTab) {
        // Get the current segment and quantize the given tick to the tablature grid
        Segment currentSegment = segmentForTick(oldTick);
        if (currentSegment==null)
            return 0L;
        long remainder = (oldTick - currentSegment.startTick) % currentSegment.length,
             newOffset;

        // A grid no finer than the note division quantizes to the division...
        if (ticksPerTab * currentSegment.divisions >= currentSegment.length)
            return oldTick - remainder + (((remainder * currentSegment.divisions + (currentSegment.length/2)) /
                         currentSegment.length) * currentSegment.length / currentSegment.divisions);
        // ...near the end of the bar, quantize to the next downbeat...
        else if (2L * remainder + ticksPerTab >= 2L * currentSegment.length)
            return oldTick - remainder + currentSegment.length;
        // ...and otherwise to the nearest grid point.
        else if (2L * (newOffset = remainder % ticksPerTab) >= ticksPerTab)
            return oldTick - newOffset + ticksPerTab;
        else
            return oldTick - newOffset;
    }

    /**
     * This resolves cursor.runningBar and cursor.step to an absolute tick. With wrap, a step outside the
     * bar moves across bars and segments; without it, the step is clamped into the bar. It returns
     * false for a negative bar or a tick at or past the end.
     */
    public final boolean resolveTick(final BarBeatCursor cursor, final boolean wrap) {
        Segment currentSegment;
        int i;
        if (cursor.runningBar < 0)
            currentSegment = null;
        else {
            // Only barIndex of the probe is set, for BarComparator.
            i = Arrays.binarySearch(segments, new Segment(this, cursor.runningBar),
                                    new BarComparator(this));
            currentSegment = segments[i < 0 ? -i-2 : i];
        }

        if (currentSegment == null) // Negative bar
            return false;
        if (cursor.step<0 || cursor.step>=currentSegment.divisions) {
            if (wrap) {
                // This gives a global step index, which may be negative when a step walks back
                // from the first bar.
                int offset = currentSegment.firstIndex  +
                             ((cursor.runningBar - currentSegment.barIndex) *
                               currentSegment.divisions) + cursor.step;
                if (offset < 0)
                    currentSegment = null;
                else {
                    i = Arrays.binarySearch(segments, new Segment(this, offset, (byte) 0),
                                            new OffsetComparator(this));
                    currentSegment = segments[i < 0 ? -i-2 : i];
                }
                if (currentSegment == null)
                    return false;
                offset -= currentSegment.firstIndex;
                cursor.runningBar = currentSegment.barIndex + (offset / currentSegment.divisions);
                cursor.step = offset - (cursor.runningBar-currentSegment.barIndex) * currentSegment.divisions;
            } else {
                if (cursor.step < 0)
                    cursor.step = 0;
                else if (cursor.step >= currentSegment.divisions)
                    cursor.step = currentSegment.divisions-1;
            }
        }
        cursor.absoluteTick = currentSegment.startTick + (currentSegment.length *
                                                          (cursor.runningBar - currentSegment.barIndex)) +
                               (currentSegment.tickPerStep * cursor.step) +
                               ((cursor.subStep * resolutionTicks) / 24L);
        return cursor.absoluteTick < totalTicks;
    }

    /**
     * This is the inverse of resolveTick: it splits absoluteTick into runningBar, step and subStep.
     * With align, the tick drops back to the step start.
     */
    public final boolean resolveBar(final BarBeatCursor cursor,
                                final boolean align) {
        Segment currentSegment;
        long remainder;

        if ((currentSegment = segmentForTick(cursor.absoluteTick)) == null)
            return false;

        remainder = cursor.absoluteTick - currentSegment.startTick;
        cursor.runningBar = currentSegment.barIndex +
                                        (int)(remainder / currentSegment.length);
        remainder -= (cursor.runningBar - currentSegment.barIndex) *
                                        currentSegment.length;
        cursor.step = (int)(remainder / currentSegment.tickPerStep);
        remainder -= cursor.step * currentSegment.tickPerStep;
        if (align) {
            cursor.absoluteTick -= remainder;
            cursor.subStep = 0;
        } else {
            cursor.subStep = (int)((remainder * 24L) / resolutionTicks);
        }
        boolean result = (cursor.absoluteTick >= 0L) &&
                      (cursor.absoluteTick <= totalTicks);
        return result;
    }

    private Segment segmentForTick(final long tick) {
        if (tick<0L) return null;
        int i=Arrays.binarySearch(segments, Long.valueOf(tick));
        // For a tick below the first start the result index would be -1, but the first segment
        // always starts at 0.
        return segments[i < 0 ? -i-2 : i];
    }
}
