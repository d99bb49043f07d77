package lordenor;

import java.util.Comparator;

/**
 * Orders by tick, or by name alone while the song's active flag is set. Ties on tick also fall back to the
 * name.
 */
final class TrackOrderComparator implements Comparator {
  private FileOptionsDialog owner;

  TrackOrderComparator(FileOptionsDialog dialog) {
    owner = dialog;
  }

  public final int compare(Object o1, Object o2) {
    TrackEntry entry1 = (TrackEntry)o1;
    TrackEntry entry2 = (TrackEntry)o2;
    long n = entry1.position.absoluteTick - entry2.position.absoluteTick;
    if ((owner.lordeNor.song.sortByName) || (n == 0L)) return entry1.name.toUpperCase().compareTo(entry2.name.toUpperCase());
    return n < 0L ? -1 : 1;
  }
}
