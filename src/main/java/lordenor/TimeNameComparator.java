/*
 * Orders Markers by position, then by text without regard to case; the long difference is reduced
 * to -1 or 1 rather than cast to int.
 */
package lordenor;

import java.util.Comparator;

final class TimeNameComparator implements Comparator {
  public final int compare(Object o1, Object o2) {
    Marker i1 = (Marker)o1;
    Marker i2 = (Marker)o2;
    long n = i1.position - i2.position;
    if (n == 0L) return i1.text.toUpperCase().compareTo(i2.text.toUpperCase());
    return n < 0L ? -1 : 1;
  }
}
