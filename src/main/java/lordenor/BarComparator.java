/*
 * Orders Segment objects by barIndex, so a binary search finds the segment holding a bar.
 */
package lordenor;

import java.util.Comparator;

final class BarComparator implements Comparator {
    BarComparator(MeterMap map) { }

    public final int compare(final Object a, final Object b) {
        Segment s1 = (Segment) a, s2 = (Segment) b;
        return s1.barIndex - s2.barIndex;
    }
}
