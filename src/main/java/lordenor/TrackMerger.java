/*
 * Merges all tracks of a Sequence into one stream of events in tick order, taking equal ticks from
 * the lower track index first. The constructor creates a TrackCursor for each track and inserts
 * each one into the chain through advance. take reads from the chain's head, records that track's
 * index and advances. copy and copyFrom duplicate the reading position so it can resume later from
 * the same place, with the copies sharing the Track objects.
 */
package lordenor;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.Sequence;
import javax.sound.midi.Track;

public final class TrackMerger {

  private TrackCursor[] cursors;
  private TrackCursor current;
  private int trackIndex = 0;
  int count;
  int depth;
  boolean flag;

  private TrackMerger() {
    trackIndex = 0;
    count = 0;
    depth = 0;
    flag = false;
  }

  public TrackMerger(Sequence seq) {
    trackIndex = 0;
    count = 0;
    depth = 0;
    flag = false;
    Track[] tracks = seq.getTracks();
    TrackCursor head = null;
    cursors = new TrackCursor[tracks.length];
    if (tracks.length > 0) {
      cursors[0] = new TrackCursor(this, tracks[0], null, 0);
      head = cursors[0];
      for (int i = 1; i < tracks.length; i++) {
        cursors[i] = new TrackCursor(this, tracks[i], head, i);
        // Cursor i is placed ahead of the existing chain; advance then peeks at its first event
        // and returns whichever cursor now leads.
        head = cursors[i].advance();
      }
    }
    this.current = head;
  }

  public final boolean hasNext() {
    if (current != null) {
      return true;
    }
    return false;
  }

  public final MidiEvent take() {
    // Returns null once every cursor is exhausted.
    if (this.current == null) {
      return null;
    }
    MidiEvent ev = this.current.read();
    // trackIndex reports the track index of the last taken event, not its tick.
    this.trackIndex = current.index;
    current = current.advance();
    return ev;
  }

  public final int getTrackIndex() {
    return this.trackIndex;
  }

  public final TrackMerger copy() {
    // The private constructor leaves cursors null until copyFrom fills it.
    TrackMerger copy = new TrackMerger();
    copy.copyFrom(this);
    return copy;
  }

  public final void copyFrom(TrackMerger other) {
    // The cursors are recreated rather than shared because advance changes their state; only the
    // Track references are carried over.
    cursors = new TrackCursor[other.cursors.length];
    for (int i = 0; i < cursors.length; i++) {
      cursors[i] = new TrackCursor(this);
    }
    for (int i = 0; i < cursors.length; i++) {
      cursors[i].copyFrom(other.cursors[i]);
    }
    if (other.current == null) {
      this.current = null;
    } else {
      // The other merger's chain is reached only from its current cursor, so the copy's head is
      // the cursor with the same index.
      this.current = cursors[other.current.index];
      // rebuild the chain of the other merger on the copied cursors
      TrackCursor following;
      for (TrackCursor source = other.current; (following = source.next) != null; source = following) {
        cursors[source.index].next = cursors[following.index];
      }
    }
    this.trackIndex = other.trackIndex;
    // The counters that advance reads are copied too, so the copy makes the same ordering choices
    // from here on.
    this.count = other.count;
    this.depth = other.depth;
    this.flag = other.flag;
  }
}
