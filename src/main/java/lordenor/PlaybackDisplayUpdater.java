package lordenor;

/**
 * Task that synchronizes display with playback
 */
final class PlaybackDisplayUpdater implements Runnable
{
  private LordeNor hive;

  /**
   * Constructor
   */
  PlaybackDisplayUpdater(LordeNor hive)
  {
    this.hive = hive;
  }

  /**
   * Run task
   */
  public final void run()
  {
    final long refTick;
    final long refPosition;
    final long tempo;
    synchronized(hive.player)
    {
      // The player's state is copied under its lock, and the rest of the work uses these copies.
      hive.primaryTable.absoluteTick = hive.player.playTick;
      refTick = hive.player.refTick;
      refPosition = hive.player.elapsedMicros;
      tempo = hive.player.tempo;
    }
    // At or past endTick only a dirty selection is finished; the fields are not refreshed.
    if (hive.primaryTable.absoluteTick >= hive.endTick)
    {
      if (hive.dirty)
        hive.lastSelection.refresh();
    }
    else if (hive.primaryTable.fromTick(false))
    {
      // Each field is rewritten only when its value changes, and it shows that value plus one.
      if (hive.primaryTable.barNumber != hive.previewSelection.barNumber)
      {
        hive.beatField.setText(String.valueOf(1 + hive.primaryTable.barNumber));
        hive.previewSelection.barNumber = hive.primaryTable.barNumber;
      }
      if (hive.primaryTable.turn != hive.previewSelection.turn)
      {
        // Turn 0 is shown as empty text.
        hive.chorusField.setText((hive.primaryTable.turn == 0) ? "" : String.valueOf(1 + hive.primaryTable.turn));
        hive.previewSelection.turn = hive.primaryTable.turn;
      }
      if (hive.primaryTable.runningBar != hive.previewSelection.runningBar)
      {
        hive.displayField.setText(String.valueOf(1 + hive.primaryTable.runningBar));
        hive.previewSelection.runningBar = hive.primaryTable.runningBar;
      }
      if (hive.primaryTable.step != hive.previewSelection.step)
      {
        hive.nowBeatField.setText(String.valueOf(1 + hive.primaryTable.step));
        hive.previewSelection.step = hive.primaryTable.step;
      }
      if (hive.primaryTable.subStep != hive.previewSelection.subStep)
      {
        hive.now96thField.setText(String.valueOf(1 + hive.primaryTable.subStep));
        hive.previewSelection.subStep = hive.primaryTable.subStep;
      }
      if (hive.dirty)
        hive.lastSelection.updateScroll(hive.primaryTable.absoluteTick, refTick, refPosition, tempo);
    }
  }
}
