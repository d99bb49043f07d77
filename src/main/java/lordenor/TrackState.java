package lordenor;

import java.util.Comparator;
import java.util.Vector;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;

/**
 * Playback state for MIDI track
 *
 * Tick - position in file
 * Messages - precompiled MIDI message data
 * ExtraCount - number of system messages kept
 * OrderCounter - next play-order number
 */
final class TrackState
{

  /**
   * Position in file
   */
  long tick;

  /**
   * Merger
   */
  TrackMerger merger;

  /**
   * Messages
   */
  MidiMessage[] messages;

  /**
   * Next or current event from track
   */
  MidiEvent event;

  /**
   * Held notes
   */
  PackedMessage[] heldNotes;

  /**
   * Short messages with deferred scheduling
   */
  PendingMessage[] pendingMessages;

  /**
   * Selected parameter number for every channel
   */
  int[] paramNumbers;

  /**
   * RPN mode for every channel
   */
  int[] rpnModes;

  /**
   * Parameter keys
   */
  int[] paramKeys;

  /**
   * Parameter values
   */
  int[] paramValues;

  /**
   * Parameter orders
   */
  int[] paramOrders;

  /**
   * Number of system messages kept
   */
  int extraCount;

  /**
   * Next order number
   */
  int orderCounter;

  /**
   * Tick comparison priority
   */
  private int priority;

  /**
   * Orders tracks by tick, then by priority
   */
  public static final Comparator tickComparator = new TrackTickComparator();

  /**
   * Orders tracks by extrapolated current time
   */
  public static final Comparator timeComparator = new TrackTimeComparator();

  /**
   * Constructor
   */
  public TrackState(long tick,
                      int priority,
                      MidiEvent event,
                      TrackMerger merger,
                      int heldNoteCount,
                      int pendingSize,
                      int paramCount,
                      int extraCount,
                      long ticksScale,
                      long startTick,
                      long startTime,
                      Vector messages)
  {
    // Fields are copied as given; the tick and priority pair sets this state's place under
    // tickComparator.
    this.tick = tick;
    this.priority = priority;
    this.event = event;
    // Stores a copy of the merger, so later changes to the passed merger do not reach this state.
    this.merger = merger.copy();
    this.heldNotes = new PackedMessage[heldNoteCount];
    this.pendingMessages = new PendingMessage[pendingSize];
    // Sixteen slots, one for each MIDI channel, indexed by channel number.
    this.paramNumbers = new int[16];
    this.rpnModes = new int[16];
    this.paramKeys = new int[paramCount];
    this.paramValues = new int[paramCount];
    this.paramOrders = new int[paramCount];
    this.extraCount = extraCount;
    this.ticksScale = ticksScale;
    this.startTick = startTick;
    this.startTime = startTime;
    // The vector's contents are taken into a fixed array here; later additions to the vector are
    // not seen.
    this.messages = (MidiMessage[]) messages.toArray(new MidiMessage[messages.size()]);
  }

  /**
   * Constructor
   */
  public TrackState(long pos,
                      boolean isTicks)
  {
    // A probe key sets either tick or startTime, so one constructor serves both comparators.
    if (isTicks)
      this.tick = pos;
    else
      this.startTime = pos;
    // Maximum priority makes a probe sort after every real track that has the same tick.
    this.priority = Integer.MAX_VALUE;
  }

  /**
   * Compare
   */
  public final int compareTo(TrackState state)
  {
    // Equal ticks fall back to priority; a subtraction of priorities can overflow when their signs
    // differ widely.
    if (tick == state.tick)
      return priority - state.priority;
    else if (tick < state.tick)
      return -1;
    else
      return 1;
  }

  /**
   * Set held note
   */
  public final void setHeldNote(int i,
                                    int slot,
                                    int note,
                                    int velocity)
  {
    // The three values are packed as status, data1 and data2, so note goes to bits 8 to 15
    // and velocity to the low byte.
    heldNotes[i] = new PackedMessage(slot, note, velocity);
  }

  /**
   * Set PendingMessage
   */
  public final void setPendingMessage(int i,
                                      int key,
                                      MidiMessage message,
                                      int order)
  {
    PendingMessage m = new PendingMessage();
    m.key = key;
    m.message = message;
    m.order = order;
    pendingMessages[i] = m;
  }

  /**
   * Set ParamState
   */
  public final void setParamState(int i,
                                       int key,
                                       int value,
                                       int order)
  {
    paramKeys[i] = key;
    paramValues[i] = value;
    paramOrders[i] = order;
  }

  /**
   * Cached ticks scale
   */
  long ticksScale;

  /**
   * Last tick when scale calculated
   */
  long startTick;

  /**
   * Time when scale calculated
   */
  long startTime;

  /**
   * Return extrapolated current time
   */
  public final long getCurrentTime()
  {
    // Linear extrapolation: with startTime 1000, startTick 10, tick 14 and ticksScale 50, the
    // result is 1000 + 4 * 50 = 1200.
    return (startTime + ((tick - startTick) * ticksScale));
  }
}
