/*
 * Copies the player's played tempo, output rate and time signature onto the owner while holding
 * the player's lock, noting which changed, then updates only those display fields once the lock is
 * released. The rate check matches the one in the position updater, and both write the same
 * now-tempo field.
 */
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
      // The field named originalTempoMicros holds microseconds per beat here.
      if (lordeNor.originalTempoMicros != lordeNor.player.tempoPlayed)
      {
        lordeNor.originalTempoMicros = lordeNor.player.tempoPlayed;
        tempoChanged = true;
      }
      if ((lordeNor.nowTempoTicks != lordeNor.player.scaleOut) || (lordeNor.nowTempoMillis != lordeNor.player.tempoOut))
      {
        lordeNor.nowTempoTicks = lordeNor.player.scaleOut;
        lordeNor.nowTempoMillis = lordeNor.player.tempoOut;
        rateChanged = true;
      }
      if ((lordeNor.timeSigNumerator != lordeNor.player.timeSigNum) || (lordeNor.timeSigDenominator != lordeNor.player.timeSigDen))
      {
        lordeNor.timeSigNumerator = lordeNor.player.timeSigNum;
        lordeNor.timeSigDenominator = lordeNor.player.timeSigDen;
        timeSignatureChanged = true;
      }
    }
    // Dividing 60,000,000 by microseconds per beat gives beats per minute: 500000 yields 120.
    if (tempoChanged)
      lordeNor.originalTempoField.setText(String.valueOf(60000000L / lordeNor.originalTempoMicros));
    if (rateChanged)
      lordeNor.showPerMinute(lordeNor.nowTempoField, lordeNor.nowTempoTicks, lordeNor.nowTempoMillis);
    // Written as numerator, slash, denominator, so 3 and 4 show as "3/4"; the denominator is
    // printed as the player holds it.
    if (timeSignatureChanged)
      lordeNor.timeSigField.setText(String.valueOf(lordeNor.timeSigNumerator) + "/" + String.valueOf(lordeNor.timeSigDenominator));
  }
}
