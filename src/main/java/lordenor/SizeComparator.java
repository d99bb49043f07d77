/*
 * Orders Zip parts largest first: for sizes 10 and 30, 30 - 10 = 20, so the first item sorts after
 * the second. Equal sizes fall back to the default order.
 */
package lordenor;

import java.util.Comparator;

final class SizeComparator implements Comparator {
    private ZipPartDialog owner;

    SizeComparator(ZipPartDialog owner) {
        this.owner = owner;
    }

    public final int compare(Object o1, Object o2) {
        ZipItem item1 = (ZipItem) o1;
        ZipItem item2 = (ZipItem) o2;
        long r;
        if ((r = item2.size - item1.size) != 0) {
             return r <= 0 ? -1 : 1;
        }
        return owner.defaultComparator.compare(item1, item2);
    }
}
