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
      if ((hive.lastTickA != hive.player.tickA) || (hive.lastTickB != hive.player.tickB))
      {
        hive.lastTickA = hive.player.tickA;
        hive.lastTickB = hive.player.tickB;
        A = true;
      }
      if ((hive.loopStart != hive.player.loopStart) || (hive.loopStartFraction != hive.player.loopStartFraction))
      {
        hive.loopStart = hive.player.loopStart;
        hive.loopStartFraction = hive.player.loopStartFraction;
        B = true;
      }
      if (hive.rangeEnd != hive.player.rangeEnd)
      {
        hive.rangeEnd = hive.player.rangeEnd;
        C = true;
      }
      if (hive.rangeLength != hive.player.rangeLength)
      {
        hive.rangeLength = hive.player.rangeLength;
        D = true;
      }
      if (hive.labelValue != hive.player.labelValue)
      {
        hive.labelValue = hive.player.labelValue;
        E = true;
      }
    }
    if (A)
      LordeNor.showFraction(hive, hive.recentTempoField, hive.lastTickA, hive.lastTickB);
    if (B)
      LordeNor.showFraction(hive, hive.rateField, hive.loopStart, hive.loopStartFraction);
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
      hive.labelField.setText((hive.labelValue == -1L) ? "" : String.valueOf(hive.labelValue));
  }
}
