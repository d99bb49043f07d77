/*
 * Compares OrderedMessage objects by their order field, giving ascending order when used for
 * sorting.
 */
package lordenor;

import java.util.Comparator;

final class OrderedMessageComparator implements Comparator {

    public final int compare(final Object arg1, final Object arg2) {
        OrderedMessage om1 = (OrderedMessage) arg1, om2 = (OrderedMessage) arg2;
        return om1.order - om2.order;
    }
}
