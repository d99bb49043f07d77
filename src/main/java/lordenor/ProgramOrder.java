/*
 * Comparator that orders boxed program indices by descending count in the owning ChannelInfo's
 * counts array.
 */
package lordenor;

import java.util.Comparator;

final class ProgramOrder
  implements Comparator {

  private ChannelInfo owner;

  ProgramOrder(ChannelInfo owner) {
    this.owner = owner;
  }

  public final int compare(Object a, Object b) {
    int idxA = (Integer) a;
    int idxB = (Integer) b;
    return owner.counts[idxB] - owner.counts[idxA];
  }
}
