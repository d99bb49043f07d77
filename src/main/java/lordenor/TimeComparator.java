package lordenor;

import java.util.Comparator;

final class TimeComparator implements Comparator {
    private ZipPartDialog owner;

    TimeComparator(ZipPartDialog owner) {
        this.owner = owner;
    }

    /**
     * Newest first, because the operands are reversed. Ties use the default order.
     */
    public final int compare(Object mi1, Object mi2) {
        ZipItem item1 = (ZipItem) mi1;
        ZipItem item2 = (ZipItem) mi2;
        long r;
        if ((r = item2.time - item1.time) != 0) {
             return r <= 0 ? -1 : 1;
        }
        return owner.defaultComparator.compare(item1, item2);
    }
}
