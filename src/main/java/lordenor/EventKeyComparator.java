package lordenor;

import java.util.Comparator;

/**
 * Comparator ordering keys by time, track and event index
 */
final class EventKeyComparator implements Comparator
{

  /**
   * Constructor
   */
  EventKeyComparator()
  {
  }

  /**
   * Comparison logic
   */
  public final int compare(Object a,
                             Object b)
  {
    final EventKey ka = (EventKey) a;
    final EventKey kb = (EventKey) b;
    if (ka.time < kb.time)
      return -1;
    else if (ka.time > kb.time)
      return 1;
    else
    {
      final int diff;
      // Subtraction can overflow for values far apart; track and event indices are small.
      if ((diff = ka.track - kb.track) == 0)
        return ka.eventIndex - kb.eventIndex;
      else
        return diff;
    }
  }
}
