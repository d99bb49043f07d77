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
 * Size - number of messages in file
 * Position - number of messages sent
 */
final class TrackState
{

  /**
   * Position in file
   */
  long tick;

  /**
   * Owner
   */
  TrackMerger owner;

  /**
   * Messages
   */
  MidiMessage[] messages;

  /**
   * Next or current event from track
   */
  MidiEvent event;

  /**
   * Short messages
   */
  PackedMessage[] shortMessages;

  /**
   * Short messages with deferred scheduling
   */
  PendingMessage[] pendingMessages;

  /**
   * Bank for every channel
   */
  int[] channelBank;

  /**
   * Program for every channel
   */
  int[] channelProgram;

  /**
   * Controller values
   */
  int[] controllerValues;

  /**
   * Controller times
   */
  int[] controllerTimes;

  /**
   * Controller numbers
   */
  int[] controllerNumbers;

  /**
   * Number of messages in file
   */
  int size;

  /**
   * Position in file
   */
  int index;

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
                      TrackMerger owner,
                      int packedSize,
                      int pendingSize,
                      int controllerCount,
                      int trackLength,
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
    // Stores a copy of the owner, so later changes to the passed merger do not reach this state.
    this.owner = owner.copy();
    this.shortMessages = new PackedMessage[packedSize];
    this.pendingMessages = new PendingMessage[pendingSize];
    // Sixteen slots, one for each MIDI channel, indexed by channel number.
    this.channelBank = new int[16];
    this.channelProgram = new int[16];
    this.controllerValues = new int[controllerCount];
    this.controllerTimes = new int[controllerCount];
    this.controllerNumbers = new int[controllerCount];
    this.size = trackLength;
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
   * Set ShortMessage
   */
  public final void setShortMessage(int i,
                                    int packed,
                                    int programId,
                                    int bankId)
  {
    // The three values are packed as status, data1 and data2, so programId goes to bits 8 to 15
    // and bankId to the low byte.
    shortMessages[i] = new PackedMessage(packed, programId, bankId);
  }

  /**
   * Set PendingMessage
   */
  public final void setPendingMessage(int i,
                                      int channel,
                                      MidiMessage message,
                                      int offset)
  {
    PendingMessage m = new PendingMessage();
    m.channel = channel;
    m.message = message;
    m.tick = offset;
    pendingMessages[i] = m;
  }

  /**
   * Set ControllerEvent
   */
  public final void setControllerEvent(int i,
                                       int number,
                                       int time,
                                       int value)
  {
    // The number goes into controllerValues and the value into controllerNumbers, the reverse of
    // the array names.
    controllerValues[i] = number;
    controllerTimes[i] = time;
    controllerNumbers[i] = value;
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
