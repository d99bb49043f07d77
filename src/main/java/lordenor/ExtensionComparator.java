package lordenor;

import java.util.Comparator;

final class ExtensionComparator implements Comparator {
    private ZipPartDialog owner;

    ExtensionComparator(ZipPartDialog owner) {
        this.owner = owner;
    }

    /**
     * Extensions are already lowercase, so a case-sensitive compare suffices. Ties use the default
     * order.
     */
    public final int compare(Object mi1, Object mi2) {
        ZipItem item1 = (ZipItem) mi1;
        ZipItem item2 = (ZipItem) mi2;
        int r;
        if((r = item1.extension.compareTo(item2.extension)) != 0) {
            return r;
        }
        return owner.defaultComparator.compare(item1, item2);
    }
}
