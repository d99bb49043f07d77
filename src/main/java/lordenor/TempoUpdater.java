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
    boolean tempoChanged = false;
    boolean rateChanged = false;
    boolean timeSignatureChanged = false;
    synchronized(lordeNor.player)
    {
      // The field named playEnd holds microseconds per beat here.
      if (lordeNor.playEnd != lordeNor.player.tempoPlayed)
      {
        lordeNor.playEnd = lordeNor.player.tempoPlayed;
        tempoChanged = true;
      }
      if ((lordeNor.loopStart != lordeNor.player.scaleOut) || (lordeNor.loopStartFraction != lordeNor.player.tempoOut))
      {
        lordeNor.loopStart = lordeNor.player.scaleOut;
        lordeNor.loopStartFraction = lordeNor.player.tempoOut;
        rateChanged = true;
      }
      if ((lordeNor.timeSigNumerator != lordeNor.player.timeSigNum) || (lordeNor.loopEnd != lordeNor.player.timeSigDen))
      {
        lordeNor.timeSigNumerator = lordeNor.player.timeSigNum;
        lordeNor.loopEnd = lordeNor.player.timeSigDen;
        timeSignatureChanged = true;
      }
    }
    if (tempoChanged)
      lordeNor.originalTempoField.setText(String.valueOf(60000000L / lordeNor.playEnd));
    if (rateChanged)
      lordeNor.showPerMinute(lordeNor.rateField, lordeNor.loopStart, lordeNor.loopStartFraction);
    if (timeSignatureChanged)
      lordeNor.gainField.setText(String.valueOf(lordeNor.timeSigNumerator) + "/" + String.valueOf(lordeNor.loopEnd));
  }
}
