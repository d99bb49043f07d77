/*
 * Orders Segment objects by firstIndex, their starting step count, for binary search by step
 * offset.
 */
package lordenor;

import java.util.Comparator;

final class OffsetComparator implements Comparator {
    OffsetComparator(MeterMap map) { }

    public final int compare(final Object a, final Object b) {
        Segment s1 = (Segment) a, s2 = (Segment) b;
        return s1.firstIndex - s2.firstIndex;
    }
}
