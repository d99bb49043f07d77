package lordenor;

import java.util.Comparator;
import java.util.Iterator;

/**
 * Sortable key that stores a value into a slot of a table
 */
final class EventKey
{

  /**
   * Constructor
   *
   * @param time time of the key
   * @param track first ordering value after time
   * @param eventIndex second ordering value after time
   * @param index slot to receive data
   * @param data value stored into the slot
   */
  EventKey(long time,
           int track,
           int eventIndex,
           int index,
           int data)
  {
    this.time = time;
    this.track = track;
    this.eventIndex = eventIndex;
    this.index = index;
    this.data = data;
  }

  /**
   * Time of the key
   */
  long time;

  /**
   * First ordering value after time
   */
  int track;

  /**
   * Second ordering value after time
   */
  int eventIndex;

  /**
   * Slot to receive data
   */
  private int index;

  /**
   * Value stored into the slot
   */
  private int data;

  /**
   * Comparison logic for sorting
   */
  static Comparator comparator = new EventKeyComparator();

  /**
   * Store data to output table
   */
  final void storeData(int[] target)
  {
    target[index] = data;
  }

  /**
   * Fetch next key or sentinel
   */
  static EventKey nextOrSentinel(Iterator iter)
  {
    // The sentinel's Long.MAX_VALUE time makes it sort after every real key, ending merge loops.
    if (iter.hasNext())
      return (EventKey) iter.next();
    else
      return new EventKey(Long.MAX_VALUE, 0, 0, 0, 0);
  }

  /**
   * Check whether this key sorts before the given time, track and event index
   */
  final boolean isBefore(long time,
                         int track,
                         int eventIndex)
  {
    // Same order as EventKeyComparator: time, then track, then event index; a fully equal key
    // returns false.
    if (this.time != time)
    {
      if (this.time < time)
        return true;
      else
        return false;
    }
    else if (this.track != track)
    {
      if (this.track < track)
        return true;
      else
        return false;
    }
    else if (this.eventIndex < eventIndex)
      return true;
    else
      return false;
  }
}
