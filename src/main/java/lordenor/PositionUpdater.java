package lordenor;

/**
 * Task that refreshes position displays from the player state
 */
final class PositionUpdater implements Runnable
{
  private LordeNor hive;

  /**
   * Constructor
   */
  PositionUpdater(LordeNor hive)
  {
    this.hive = hive;
  }

  /**
   * Update position
   */
  public final void run()
  {
    // Flags record changes under the lock; the widgets are updated after the lock is released to
    // keep it short.
    boolean A = false;
    boolean B = false;
    boolean C = false;
    boolean D = false;
    boolean E = false;
    // Every copy from the player happens under its monitor, so each pair is read consistently.
    synchronized(hive.player)
    {
      if ((hive.lastTickA != hive.player.displayTick) || (hive.lastTickB != hive.player.displayWall))
      {
        hive.lastTickA = hive.player.displayTick;
        hive.lastTickB = hive.player.displayWall;
        A = true;
      }
      if ((hive.loopStart != hive.player.scaleOut) || (hive.loopStartFraction != hive.player.tempoOut))
      {
        hive.loopStart = hive.player.scaleOut;
        hive.loopStartFraction = hive.player.tempoOut;
        B = true;
      }
      if (hive.rangeEnd != hive.player.lastTick)
      {
        hive.rangeEnd = hive.player.lastTick;
        C = true;
      }
      if (hive.rangeLength != hive.player.loopEnd)
      {
        hive.rangeLength = hive.player.loopEnd;
        D = true;
      }
      if (hive.labelValue != hive.player.stepValue)
      {
        hive.labelValue = hive.player.stepValue;
        E = true;
      }
    }
    if (A)
      hive.showPerMinute(hive.recentTempoField, hive.lastTickA, hive.lastTickB);
    if (B)
      hive.showPerMinute(hive.nowTempoField, hive.loopStart, hive.loopStartFraction);
    if (C)
      hive.showPosition(hive.rangeEnd, hive.conductingBarField, hive.conductingTurnField, hive.conductingRunningField, hive.conductingBeatField, hive.conducting96thField);
    if (D)
    {
      // A range length of -1 means there is none and blanks all five fields.
      if (hive.rangeLength == -1L)
      {
        hive.afterBarField.setText("");
        hive.afterTurnField.setText("");
        hive.afterRunningField.setText("");
        hive.afterBeatField.setText("");
        hive.after96thField.setText("");
      }
      else
        hive.showPosition(hive.rangeLength, hive.afterBarField, hive.afterTurnField, hive.afterRunningField, hive.afterBeatField, hive.after96thField);
    }
    if (E)
      hive.cond96Field.setText((hive.labelValue == -1L) ? "" : String.valueOf(hive.labelValue));
  }
}
