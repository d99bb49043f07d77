/*
 * Walks one javax.sound.midi Track and links into a chain ordered by the tick of each cursor's
 * next event, with ties going to the lower track index, so TrackMerger can read events in merged
 * order. read returns the event at pos and steps past it. advance then peeks at the following
 * event, moves this cursor behind any cursors that come first, and returns the cursor to read
 * next. advance also updates the owner's count, depth and flag fields.
 */
package lordenor;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.Track;

final class TrackCursor {

  private Track track;
  public int index;
  private int size;
  private int pos;
  private long tick;
  private boolean noteOn;
  TrackCursor next;
  private TrackMerger owner;

  public TrackCursor(TrackMerger merger) {
    owner = merger;
  }

  public TrackCursor(TrackMerger merger, Track track, TrackCursor next, int index) {
    owner = merger;
    this.track = track;
    size = track.size();
    pos = 0;
    tick = 0;
    noteOn = false;
    this.next = next;
    this.index = index;
  }

  public final MidiEvent read() {
    return track.get(pos++);
  }

  public final TrackCursor advance() {
    // An exhausted cursor returns its successor, dropping itself from the chain.
    if (pos == size) return next;
    MidiEvent event;
    // A status whose high nibble is 0x90 is a note-on.
    noteOn = ((event = track.get(pos)).getMessage().getStatus() & 240) == 144;
    long prev = tick;
    tick = event.getTick();
    TrackCursor chosen;
    // The successor goes first if its tick is earlier, or if the ticks are equal and its track
    // index is no higher than this one's.
    if (next != null && next.tick <= tick && (next.tick != tick || index >= next.index)) {
      chosen = next;
    } else {
      chosen = this;
    }
    // Each change of tick adds one to the owner's count while ticks are at most 65535; a larger
    // tick sets bit 0x100 instead. The first note-on after a tick change lowers depth.
    if (chosen.tick != prev) {
      if (chosen.tick <= 65535) {
        owner.count++;
      } else {
        owner.count |= '\u0100';
      }
      owner.flag = false;
    }
    if (!owner.flag && chosen.noteOn) {
      owner.flag = true;
      --owner.depth;
    }
    // When count reaches 255 + depth, the chosen cursor moves along the chain past every cursor
    // whose tick is at or after prev.
    if (255 + owner.depth <= owner.count) {
      while (chosen != null && chosen.tick >= prev) {
        chosen = chosen.next;
      }
    }
    if (chosen != this) {
      // move this cursor behind all cursors with an earlier (or same, lower-index) tick
      TrackCursor last = null;
      while (next != null && (next.tick < tick || next.tick == tick && index > next.index)) {
        last = next;
        next = next.next;
      }
      if (last != null) last.next = this;
    }
    return chosen;
  }

  /**
   * The link is cleared; TrackMerger.copyFrom relinks the copies.
   */
  public final void copyFrom(TrackCursor other) {
    track = other.track;
    index = other.index;
    size = other.size;
    pos = other.pos;
    tick = other.tick;
    noteOn = other.noteOn;
    next = null;
  }
}
