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
      if ((hive.recentTempoTicks != hive.player.displayTick) || (hive.recentTempoMillis != hive.player.displayWall))
      {
        hive.recentTempoTicks = hive.player.displayTick;
        hive.recentTempoMillis = hive.player.displayWall;
        A = true;
      }
      if ((hive.nowTempoTicks != hive.player.scaleOut) || (hive.nowTempoMillis != hive.player.tempoOut))
      {
        hive.nowTempoTicks = hive.player.scaleOut;
        hive.nowTempoMillis = hive.player.tempoOut;
        B = true;
      }
      if (hive.conductingTick != hive.player.lastTick)
      {
        hive.conductingTick = hive.player.lastTick;
        C = true;
      }
      if (hive.afterTick != hive.player.loopEnd)
      {
        hive.afterTick = hive.player.loopEnd;
        D = true;
      }
      if (hive.cond96Value != hive.player.stepValue)
      {
        hive.cond96Value = hive.player.stepValue;
        E = true;
      }
    }
    if (A)
      hive.showPerMinute(hive.recentTempoField, hive.recentTempoTicks, hive.recentTempoMillis);
    if (B)
      hive.showPerMinute(hive.nowTempoField, hive.nowTempoTicks, hive.nowTempoMillis);
    if (C)
      hive.showPosition(hive.conductingTick, hive.conductingBarField, hive.conductingTurnField, hive.conductingRunningField, hive.conductingBeatField, hive.conducting96thField);
    if (D)
    {
      // An after tick of -1 means there is none and blanks all five fields.
      if (hive.afterTick == -1L)
      {
        hive.afterBarField.setText("");
        hive.afterTurnField.setText("");
        hive.afterRunningField.setText("");
        hive.afterBeatField.setText("");
        hive.after96thField.setText("");
      }
      else
        hive.showPosition(hive.afterTick, hive.afterBarField, hive.afterTurnField, hive.afterRunningField, hive.afterBeatField, hive.after96thField);
    }
    if (E)
      hive.cond96Field.setText((hive.cond96Value == -1L) ? "" : String.valueOf(hive.cond96Value));
  }
}
