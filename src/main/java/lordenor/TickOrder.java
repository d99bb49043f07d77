package lordenor;

import java.util.Comparator;

/**
 * Ordering holds tick, index and rank; compareTo compares tick against a boxed Integer, not
 * another TickOrder.
 */
public final class TickOrder implements Comparable {

  int tick;
  int index;
  int rank;
  public static Comparator comparator = new OrderComparator();

  public TickOrder(int tick, int index, int rank) {
    this.tick = tick;
    this.index = index;
    this.rank = rank;
  }

  public final int compareTo(Object other) {
    // Subtraction can overflow for ticks far apart in sign.
    return this.tick - (Integer) other;
  }
}
