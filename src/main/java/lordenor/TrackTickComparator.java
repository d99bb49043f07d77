package lordenor;

import java.util.Comparator;

/**
 * Comparator ordering tracks by tick
 */
final class TrackTickComparator implements Comparator
{

  /**
   * Constructor
   */
  TrackTickComparator()
  {
  }

  /**
   * Compare two tracks
   *
   * @param a track
   * @param b track
   * @return negative if a comes before b, positive if after
   */
  public final int compare(Object a,
                             Object b)
  {
    final TrackState first = (TrackState) a;
    final TrackState second = (TrackState) b;
    // Delegates to TrackState.compareTo, so the order is tick first and then priority.
    return first.compareTo(second);
  }
}
