package lordenor;

import java.util.Comparator;

/**
 * Comparator ordering tracks by time
 */
final class TrackTimeComparator implements Comparator
{

  /**
   * Constructor
   */
  TrackTimeComparator()
  {
  }

  /**
   * Compare two tracks
   *
   * @param a track
   * @param b track
   * @return 1 if the current time of a is after the start time of b, else -1
   */
  public final int compare(Object a,
                             Object b)
  {
    final TrackState first = (TrackState) a;
    final TrackState second = (TrackState) b;
    // This never returns 0, so the order is not symmetric; it fits binary-search probes and not
    // general sorting.
    if (first.getCurrentTime() > second.startTime)
      return 1;
    else
      return -1;
  }
}
