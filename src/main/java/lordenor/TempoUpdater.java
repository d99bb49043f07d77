package lordenor;

/**
 * Task that refreshes tempo and time signature displays from the player state
 */
final class TempoUpdater implements Runnable
{
  private LordeNor lordeNor;

  /**
   * Constructor
   */
  TempoUpdater(LordeNor lordeNor)
  {
    this.lordeNor = lordeNor;
  }

  /**
   * Update tempo
   */
  public final void run()
  {
    boolean A = false;
    boolean B = false;
    boolean C = false;
    synchronized(lordeNor.player)
    {
      // The field named playEnd holds microseconds per beat here.
      if (lordeNor.playEnd != lordeNor.player.tempoPlayed)
      {
        lordeNor.playEnd = lordeNor.player.tempoPlayed;
        A = true;
      }
      if ((lordeNor.loopStart != lordeNor.player.scaleOut) || (lordeNor.loopStartFraction != lordeNor.player.tempoOut))
      {
        lordeNor.loopStart = lordeNor.player.scaleOut;
        lordeNor.loopStartFraction = lordeNor.player.tempoOut;
        B = true;
      }
      if ((lordeNor.timeSigNumerator != lordeNor.player.timeSigNum) || (lordeNor.loopEnd != lordeNor.player.timeSigDen))
      {
        lordeNor.timeSigNumerator = lordeNor.player.timeSigNum;
        lordeNor.loopEnd = lordeNor.player.timeSigDen;
        C = true;
      }
    }
    if (A)
      lordeNor.originalTempoField.setText(String.valueOf(60000000L / lordeNor.playEnd));
    if (B)
      lordeNor.showPerMinute(lordeNor.rateField, lordeNor.loopStart, lordeNor.loopStartFraction);
    if (C)
      lordeNor.gainField.setText(String.valueOf(lordeNor.timeSigNumerator) + "/" + String.valueOf(lordeNor.loopEnd));
  }
}
