package lordenor;

/**
 * Task that refreshes tempo and time signature displays from the player state
 */
final class TempoUpdater implements Runnable
{
  private LordeNor hive;

  /**
   * Constructor
   */
  TempoUpdater(LordeNor hive)
  {
    this.hive = hive;
  }

  /**
   * Update tempo
   */
  public final void run()
  {
    boolean A = false;
    boolean B = false;
    boolean C = false;
    synchronized(hive.player)
    {
      // The field named originalTempoMicros holds microseconds per beat here.
      if (hive.originalTempoMicros != hive.player.tempoPlayed)
      {
        hive.originalTempoMicros = hive.player.tempoPlayed;
        A = true;
      }
      if ((hive.nowTempoTicks != hive.player.scaleOut) || (hive.nowTempoMillis != hive.player.tempoOut))
      {
        hive.nowTempoTicks = hive.player.scaleOut;
        hive.nowTempoMillis = hive.player.tempoOut;
        B = true;
      }
      if ((hive.timeSigNumerator != hive.player.timeSigNum) || (hive.timeSigDenominator != hive.player.timeSigDen))
      {
        hive.timeSigNumerator = hive.player.timeSigNum;
        hive.timeSigDenominator = hive.player.timeSigDen;
        C = true;
      }
    }
    if (A)
      hive.originalTempoField.setText(String.valueOf(60000000L / hive.originalTempoMicros));
    if (B)
      hive.showPerMinute(hive.nowTempoField, hive.nowTempoTicks, hive.nowTempoMillis);
    if (C)
      hive.timeSigField.setText(String.valueOf(hive.timeSigNumerator) + "/" + String.valueOf(hive.timeSigDenominator));
  }
}
