package lordenor;

/**
 * Task that refreshes position displays from the player state
 */
final class PositionUpdater implements Runnable
{
  private LordeNor lordeNor;

  /**
   * Constructor
   */
  PositionUpdater(LordeNor lordeNor)
  {
    this.lordeNor = lordeNor;
  }

  /**
   * Update position
   */
  public final void run()
  {
    // Flags record changes under the lock; the widgets are updated after the lock is released to
    // keep it short.
    boolean recentTempoChanged = false;
    boolean rateChanged = false;
    boolean conductingChanged = false;
    boolean afterChanged = false;
    boolean labelChanged = false;
    // Every copy from the player happens under its monitor, so each pair is read consistently.
    synchronized(lordeNor.player)
    {
      if ((lordeNor.lastTickA != lordeNor.player.displayTick) || (lordeNor.lastTickB != lordeNor.player.displayWall))
      {
        lordeNor.lastTickA = lordeNor.player.displayTick;
        lordeNor.lastTickB = lordeNor.player.displayWall;
        recentTempoChanged = true;
      }
      if ((lordeNor.loopStart != lordeNor.player.scaleOut) || (lordeNor.loopStartFraction != lordeNor.player.tempoOut))
      {
        lordeNor.loopStart = lordeNor.player.scaleOut;
        lordeNor.loopStartFraction = lordeNor.player.tempoOut;
        rateChanged = true;
      }
      if (lordeNor.rangeEnd != lordeNor.player.lastTick)
      {
        lordeNor.rangeEnd = lordeNor.player.lastTick;
        conductingChanged = true;
      }
      if (lordeNor.rangeLength != lordeNor.player.loopEnd)
      {
        lordeNor.rangeLength = lordeNor.player.loopEnd;
        afterChanged = true;
      }
      if (lordeNor.labelValue != lordeNor.player.stepValue)
      {
        lordeNor.labelValue = lordeNor.player.stepValue;
        labelChanged = true;
      }
    }
    if (recentTempoChanged)
      lordeNor.showPerMinute(lordeNor.recentTempoField, lordeNor.lastTickA, lordeNor.lastTickB);
    if (rateChanged)
      lordeNor.showPerMinute(lordeNor.rateField, lordeNor.loopStart, lordeNor.loopStartFraction);
    if (conductingChanged)
      lordeNor.showPosition(lordeNor.rangeEnd, lordeNor.conductingBarField, lordeNor.conductingTurnField, lordeNor.conductingRunningField, lordeNor.conductingBeatField, lordeNor.conducting96thField);
    if (afterChanged)
    {
      // A range length of -1 means there is none and blanks all five fields.
      if (lordeNor.rangeLength == -1L)
      {
        lordeNor.afterBarField.setText("");
        lordeNor.afterTurnField.setText("");
        lordeNor.afterRunningField.setText("");
        lordeNor.afterBeatField.setText("");
        lordeNor.after96thField.setText("");
      }
      else
        lordeNor.showPosition(lordeNor.rangeLength, lordeNor.afterBarField, lordeNor.afterTurnField, lordeNor.afterRunningField, lordeNor.afterBeatField, lordeNor.after96thField);
    }
    if (labelChanged)
      lordeNor.labelField.setText((lordeNor.labelValue == -1L) ? "" : String.valueOf(lordeNor.labelValue));
  }
}
