package lordenor;

// Represents duration data for a group of bars with the same time signature
public final class Segment implements Comparable {
    long startTick;
    long length;
    long tickPerStep;
    int divisions;
    int barIndex;
    int firstIndex;

    public Segment(final MeterMap map, final long tick, final long len, final int div) {
        startTick = tick;
        length = len;
        // Zero divisions are treated as 1 so that tickPerStep never divides by zero.
        divisions = div==0 ? 1 : div;
        tickPerStep = length/divisions;
    }

    /**
     * This is a search probe; only barIndex is set.
     */
    public Segment(final MeterMap map, final int index) {
        barIndex = index;
    }

    /**
     * This is a search probe; only firstIndex is set. The byte parameter only tells the
     * constructor apart from the bar one.
     */
    public Segment(final MeterMap map, final int offset, final byte n) {
        firstIndex = offset;
    }

    // Compare by start position
    public final int compareTo(final Object arg) {
        long tt = (Long) arg;
        return startTick==tt ? 0 : (startTick>tt ? 1 : -1);
    }
}
