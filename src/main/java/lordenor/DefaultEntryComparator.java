/*
 * Orders Zip parts by name, then by path, both ignoring case, then by older time first, then by
 * smaller size; the other Zip comparators fall back to this order.
 */
package lordenor;

import java.util.Comparator;

final class DefaultEntryComparator implements Comparator {
    DefaultEntryComparator(ZipPartDialog dialog) {
    }

    public final int compare(Object o1, Object o2) {
        ZipItem item1 = (ZipItem) o1;
        ZipItem item2 = (ZipItem) o2;
        int r;
        if ((r = item1.name.compareToIgnoreCase(item2.name)) != 0) {
            return r;
        }
        if ((r = item1.path.compareToIgnoreCase(item2.path)) != 0) {
            return r;
        }
        long d1;
        // The long differences are folded to -1 or 1 because compare must return an int, e.g.
        // times 5000 and 2000 give 1.
        if ((d1 = item1.time - item2.time) != 0) {
            return d1 <= 0 ? -1 : 1;
        }
        if ((d1 = item1.size - item2.size) != 0) {
            return d1 <= 0 ? -1 : 1;
        } else {
            return 0;
        }
    }
}
