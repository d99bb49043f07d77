package lordenor;

/**
 * Task that passes received MIDI data to the active receiver or runs a matching action
 */
final class MidiSender implements Runnable
{

  /**
   * MIDI data
   */
  private byte[] data;

  /**
   * Main instance
   */
  private LordeNor hive;

  /**
   * Time when message is received
   */
  private long time;

  /**
   * Constructor
   *
   * @param hive main instance
   * @param data MIDI bytes for one message
   * @param time time when message is received
   */
  public MidiSender(LordeNor hive,
                      byte[] data,
                      long time)
  {
    this.hive = hive;
    this.data = data;
    this.time = time;
  }

  /**
   * Hand the data to the first available receiver, else run the matching action
   */
  public final void run()
  {
    // Receivers take priority in this order: key dialog, key handler, calibration dialog, and then
    // the action lookup.
    if (MidiInputTargets.keyDialog != null)
      MidiInputTargets.keyDialog.acceptMidi(data);
    else if (MidiInputTargets.keyHandler != null)
      MidiInputTargets.keyHandler.acceptMidi(data);
    else if (hive.calibrationDialog != null)
      hive.calibrationDialog.acceptMidi(data);
    else if (LordeNor.currentFile != null)
    {
      Action action = LordeNor.findAction(hive, data);
      if (action != null)
      {
        hive.setStatusMessage((String) null);
        // The receive time is passed along so the action is timed from when the message arrived,
        // not from when this task runs.
        LordeNor.runAction(hive, action.type, action.value, time);
      }
    }
  }
}
