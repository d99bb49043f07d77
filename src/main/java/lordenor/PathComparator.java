/*
 * Orders Zip parts by path ignoring case, so files in one folder group together, then by the
 * owning dialog's default order.
 */
package lordenor;

import java.util.Comparator;

final class PathComparator implements Comparator {
    private ZipPartDialog owner;

    PathComparator(ZipPartDialog owner) {
        this.owner = owner;
    }

    public final int compare(Object o1, Object o2) {
        ZipItem item1 = (ZipItem) o1;
        ZipItem item2 = (ZipItem) o2;
        int r;
        if ((r = item1.path.compareToIgnoreCase(item2.path)) != 0) {
            return r;
        }
        return owner.defaultComparator.compare(item1, item2);
    }
}
