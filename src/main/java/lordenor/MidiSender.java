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
  private LordeNor lordeNor;

  /**
   * Time when message is received
   */
  private long time;

  /**
   * Constructor
   *
   * @param lordeNor main instance
   * @param data MIDI bytes for one message
   * @param time time when message is received
   */
  public MidiSender(LordeNor lordeNor,
                      byte[] data,
                      long time)
  {
    this.lordeNor = lordeNor;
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
    if (KeyDispatcher.keyDialog != null)
      KeyDispatcher.keyDialog.handleMidiMessage(data);
    else if (KeyDispatcher.keyHandler != null)
      KeyDispatcher.keyHandler.onMidiMessage(data);
    else if (lordeNor.calibrationDialog != null)
      lordeNor.calibrationDialog.handleMidi(data);
    else if (LordeNor.currentFile != null)
    {
      Action action = lordeNor.parseMidiMessage(data);
      if (action != null)
      {
        lordeNor.setStatusMessage(null);
        // The receive time is passed along so the action is timed from when the message arrived,
        // not from when this task runs.
        lordeNor.handleCommand(action.type, action.value, time);
      }
    }
  }
}
