package lordenor;

import java.util.Comparator;

/**
 * Comparator ordering keys by time, value and channel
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
      // Subtraction can overflow for values far apart; channels and MIDI values are small.
      if ((diff = ka.value - kb.value) == 0)
        return ka.channel - kb.channel;
      else
        return diff;
    }
  }
}
