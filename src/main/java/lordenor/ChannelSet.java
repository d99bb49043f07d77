/*
 * Holds the sorted set of names that ChannelInfo lists in one MIDI channel's label.
 */
package lordenor;

import java.util.TreeSet;

public final class ChannelSet {

  TreeSet names;

  public ChannelSet() {
    names = new TreeSet();
  }
}
