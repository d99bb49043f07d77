package lordenor;

import java.util.TreeSet;

/**
 * Holds the distinct names seen on one of the 16 channels.
 */
public final class ChannelSet {

  TreeSet set;

  public ChannelSet() {
    set = new TreeSet();
  }
}
