/*
 * Compares the player's display tick and wall time, output scale and tempo, last tick, loop end
 * and step value with the copies kept on the owner, storing new values and noting which changed,
 * all while holding the player's lock. After the lock is released it redraws only the fields whose
 * source changed, so an unchanged value causes no text update.
 */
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
    // Each flag covers one group of values copied inside the lock; the flags carry the decision
    // out of the synchronized block so the Swing updates run outside it.
    boolean recentTempoChanged = false;
    boolean rateChanged = false;
    boolean conductingChanged = false;
    boolean afterChanged = false;
    boolean labelChanged = false;
    synchronized(lordeNor.player)
    {
      // Tick and wall time are compared as a pair, so a change in either one refreshes the recent
      // tempo field.
      if ((lordeNor.recentTempoTicks != lordeNor.player.displayTick) || (lordeNor.recentTempoMillis != lordeNor.player.displayWall))
      {
        lordeNor.recentTempoTicks = lordeNor.player.displayTick;
        lordeNor.recentTempoMillis = lordeNor.player.displayWall;
        recentTempoChanged = true;
      }
      if ((lordeNor.nowTempoTicks != lordeNor.player.scaleOut) || (lordeNor.nowTempoMillis != lordeNor.player.tempoOut))
      {
        lordeNor.nowTempoTicks = lordeNor.player.scaleOut;
        lordeNor.nowTempoMillis = lordeNor.player.tempoOut;
        rateChanged = true;
      }
      if (lordeNor.conductingTick != lordeNor.player.lastTick)
      {
        lordeNor.conductingTick = lordeNor.player.lastTick;
        conductingChanged = true;
      }
      if (lordeNor.afterTick != lordeNor.player.loopEnd)
      {
        lordeNor.afterTick = lordeNor.player.loopEnd;
        afterChanged = true;
      }
      if (lordeNor.cond96Value != lordeNor.player.stepValue)
      {
        lordeNor.cond96Value = lordeNor.player.stepValue;
        labelChanged = true;
      }
    }
    if (recentTempoChanged)
      lordeNor.showPerMinute(lordeNor.recentTempoField, lordeNor.recentTempoTicks, lordeNor.recentTempoMillis);
    if (rateChanged)
      lordeNor.showPerMinute(lordeNor.nowTempoField, lordeNor.nowTempoTicks, lordeNor.nowTempoMillis);
    // The conducting tick is written into the five conducting fields through showPosition, the
    // same call used for the after tick below.
    if (conductingChanged)
      lordeNor.showPosition(lordeNor.conductingTick, lordeNor.conductingBarField, lordeNor.conductingTurnField, lordeNor.conductingRunningField, lordeNor.conductingBeatField, lordeNor.conducting96thField);
    if (afterChanged)
    {
      // An after tick of -1 means there is none and blanks all five fields.
      if (lordeNor.afterTick == -1L)
      {
        lordeNor.afterBarField.setText("");
        lordeNor.afterTurnField.setText("");
        lordeNor.afterRunningField.setText("");
        lordeNor.afterBeatField.setText("");
        lordeNor.after96thField.setText("");
      }
      else
        lordeNor.showPosition(lordeNor.afterTick, lordeNor.afterBarField, lordeNor.afterTurnField, lordeNor.afterRunningField, lordeNor.afterBeatField, lordeNor.after96thField);
    }
    // A step value of -1 blanks the field, the same sentinel used for the after tick.
    if (labelChanged)
      lordeNor.cond96Field.setText((lordeNor.cond96Value == -1L) ? "" : String.valueOf(lordeNor.cond96Value));
  }
}
