/*
 * Orders Marker objects by text without regard to case, comparing upper-cased copies and ignoring
 * position.
 */
package lordenor;

import java.util.Comparator;

final class NameComparator implements Comparator {
  public final int compare(Object o1, Object o2) {
    Marker i1 = (Marker)o1;
    Marker i2 = (Marker)o2;
    return i1.text.toUpperCase().compareTo(i2.text.toUpperCase());
  }
}
