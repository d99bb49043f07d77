/*
 * Keeps up to capacity distinct long values, newest first, in a singly linked chain of ListNode.
 * addValue moves an existing value to the front instead of storing it twice, and cuts the chain so
 * the new value plus the others fit the capacity. rewind and then next walk the values from newest
 * to oldest.
 */
package lordenor;

public final class LimitedList {

  private int capacity;
  private ListNode head;
  private ListNode cursor;

  public LimitedList(int capacity) {
    this.capacity = capacity;
    head = null;
    cursor = null;
  }

  /**
   * For example, with capacity 3 holding [5,7,9], adding 7 unlinks 7 and cuts after 9, giving
   * [7,5,9]; adding 1 then cuts after 5, giving [1,7,5]. Capacity 1 keeps only the newest value,
   * and capacity 0 stores nothing.
   */
  public final void addValue(long value) {
    if (capacity > 1) {
      ListNode prev = null;
      ListNode node = head;
      int count = 1;
      while (node != null) {
        if (node.value == value) {
          if (prev == null) {
            head = node.next;
          } else {
            prev.next = node.next;
          }
        } else {
          count++;
          if (count == capacity) {
            node.next = null;
            break;
          }
        }
        prev = node;
        node = node.next;
      }
    } else {
      if (capacity == 0) {
        return;
      }
      head = null;
    }
    ListNode created = new ListNode();
    created.value = value;
    created.next = head;
    head = created;
  }

  /**
   * Growing only raises the limit; shrinking keeps the first maxSize values, and zero empties the
   * list.
   */
  public final void setCapacity(int maxSize) {
    if (maxSize >= capacity) {
      capacity = maxSize;
      return;
    }
    capacity = maxSize;
    if (maxSize == 0) {
      head = null;
      return;
    }
    ListNode node = head;
    int count = 1;
    while (node != null) {
      if (count++ == capacity) {
        node.next = null;
        break;
      }
      node = node.next;
    }
  }

  public final void rewind() {
    cursor = head;
  }

  /**
   * Returns -1 once the cursor has passed the last value.
   */
  public final long next() {
    if (cursor == null) {
      return -1;
    }
    long v = cursor.value;
    cursor = cursor.next;
    return v;
  }

  /**
   * Reports whether the list holds any value, whatever the cursor's position.
   */
  public final boolean hasNext() {
    if (head != null) {
      return true;
    }
    return false;
  }
}
