/*
 * Sorts TickOrder values ascending by runningBar, returning the plain int difference.
 */
package lordenor;

import java.util.Comparator;

final class OrderComparator implements Comparator {
    /**
     * Orders ascending by running bar.
     */
    public final int compare(Object o1, Object o2) {
        TickOrder tick1 = (TickOrder) o1;
        TickOrder tick2 = (TickOrder) o2;
        return tick1.runningBar - tick2.runningBar;
    }
}
