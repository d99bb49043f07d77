/*
 * Orders Zip parts by extension with case-sensitive compareTo, which works because extensions are
 * stored lower-cased, and breaks ties with the owning dialog's default order.
 */
package lordenor;

import java.util.Comparator;

final class ExtensionComparator implements Comparator {
    private ZipPartDialog owner;

    ExtensionComparator(ZipPartDialog owner) {
        this.owner = owner;
    }

    public final int compare(Object o1, Object o2) {
        ZipItem item1 = (ZipItem) o1;
        ZipItem item2 = (ZipItem) o2;
        int r;
        if((r = item1.extension.compareTo(item2.extension)) != 0) {
            return r;
        }
        return owner.defaultComparator.compare(item1, item2);
    }
}
