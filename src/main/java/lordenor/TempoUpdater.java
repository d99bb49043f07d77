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
      // The field named playEnd holds microseconds per beat here.
      if (hive.playEnd != hive.player.tempoPlayed)
      {
        hive.playEnd = hive.player.tempoPlayed;
        A = true;
      }
      if ((hive.loopStart != hive.player.scaleOut) || (hive.loopStartFraction != hive.player.tempoOut))
      {
        hive.loopStart = hive.player.scaleOut;
        hive.loopStartFraction = hive.player.tempoOut;
        B = true;
      }
      if ((hive.timeSigNumerator != hive.player.timeSigNum) || (hive.loopEnd != hive.player.timeSigDen))
      {
        hive.timeSigNumerator = hive.player.timeSigNum;
        hive.loopEnd = hive.player.timeSigDen;
        C = true;
      }
    }
    if (A)
      hive.originalTempoField.setText(String.valueOf(60000000L / hive.playEnd));
    if (B)
      hive.showPerMinute(hive.nowTempoField, hive.loopStart, hive.loopStartFraction);
    if (C)
      hive.timeSigField.setText(String.valueOf(hive.timeSigNumerator) + "/" + String.valueOf(hive.loopEnd));
  }
}
