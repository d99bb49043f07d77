package lordenor;

/**
 * Task that synchronizes display with playback
 */
final class PlaybackDisplayUpdater implements Runnable
{
  private LordeNor lordeNor;

  /**
   * Constructor
   */
  PlaybackDisplayUpdater(LordeNor lordeNor)
  {
    this.lordeNor = lordeNor;
  }

  /**
   * Run task
   */
  public final void run()
  {
    final long refTick;
    final long refPosition;
    final long tempo;
    synchronized(lordeNor.player)
    {
      // The player's state is copied under its lock, and the rest of the work uses these copies.
      lordeNor.primaryTable.absoluteTick = lordeNor.player.playTick;
      refTick = lordeNor.player.refTick;
      refPosition = lordeNor.player.elapsedMicros;
      tempo = lordeNor.player.tempo;
    }
    // At or past endTick only a dirty selection is finished; the fields are not refreshed.
    if (lordeNor.primaryTable.absoluteTick >= lordeNor.endTick)
    {
      if (lordeNor.dirty)
        lordeNor.lastSelection.refresh();
    }
    else if (lordeNor.primaryTable.fromTick(false))
    {
      // Each field is rewritten only when its value changes, and it shows that value plus one.
      if (lordeNor.primaryTable.barNumber != lordeNor.previewSelection.barNumber)
      {
        lordeNor.beatField.setText(String.valueOf(1 + lordeNor.primaryTable.barNumber));
        lordeNor.previewSelection.barNumber = lordeNor.primaryTable.barNumber;
      }
      if (lordeNor.primaryTable.turn != lordeNor.previewSelection.turn)
      {
        // Turn 0 is shown as empty text.
        lordeNor.chorusField.setText((lordeNor.primaryTable.turn == 0) ? "" : String.valueOf(1 + lordeNor.primaryTable.turn));
        lordeNor.previewSelection.turn = lordeNor.primaryTable.turn;
      }
      if (lordeNor.primaryTable.runningBar != lordeNor.previewSelection.runningBar)
      {
        lordeNor.displayField.setText(String.valueOf(1 + lordeNor.primaryTable.runningBar));
        lordeNor.previewSelection.runningBar = lordeNor.primaryTable.runningBar;
      }
      if (lordeNor.primaryTable.step != lordeNor.previewSelection.step)
      {
        lordeNor.nowBeatField.setText(String.valueOf(1 + lordeNor.primaryTable.step));
        lordeNor.previewSelection.step = lordeNor.primaryTable.step;
      }
      if (lordeNor.primaryTable.subStep != lordeNor.previewSelection.subStep)
      {
        lordeNor.now96thField.setText(String.valueOf(1 + lordeNor.primaryTable.subStep));
        lordeNor.previewSelection.subStep = lordeNor.primaryTable.subStep;
      }
      if (lordeNor.dirty)
        lordeNor.lastSelection.updateScroll(lordeNor.primaryTable.absoluteTick, refTick, refPosition, tempo);
    }
  }
}
