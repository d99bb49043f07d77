package lordenor;

import java.util.Comparator;

/**
 * Ordering holds runningBar, barNumber and turn; compareTo compares runningBar against a boxed
 * Integer, not another TickOrder.
 */
public final class TickOrder implements Comparable {

  int runningBar;
  int barNumber;
  int turn;
  public static Comparator comparator = new OrderComparator();

  public TickOrder(int runningBar, int barNumber, int turn) {
    this.runningBar = runningBar;
    this.barNumber = barNumber;
    this.turn = turn;
  }

  public final int compareTo(Object other) {
    // Subtraction can overflow for ticks far apart in sign.
    return this.runningBar - (Integer) other;
  }
}
