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
    final long beat;
    final long bar;
    final long phrase;
    synchronized(hive.player)
    {
      // The player's state is copied under its lock, and the rest of the work uses these copies.
      hive.positionCursor.absoluteTick = hive.player.playTick;
      beat = hive.player.refTick;
      bar = hive.player.elapsedMicros;
      phrase = hive.player.tempo;
    }
    // At or past endTick only a drawn score is finished; the fields are not refreshed.
    if (hive.positionCursor.absoluteTick >= hive.endTick)
    {
      if (hive.scoreDrawn)
        hive.scoreCanvas.refresh();
    }
    else if (hive.positionCursor.retreat(false))
    {
      // Each field is rewritten only when its value changes, and it shows that value plus one.
      if (hive.positionCursor.tick != hive.nowCursor.tick)
      {
        hive.nowBarField.setText(String.valueOf(1 + hive.positionCursor.tick));
        hive.nowCursor.tick = hive.positionCursor.tick;
      }
      if (hive.positionCursor.layer != hive.nowCursor.layer)
      {
        // Bar 0 is shown as empty text.
        hive.nowTurnField.setText((hive.positionCursor.layer == 0) ? "" : String.valueOf(1 + hive.positionCursor.layer));
        hive.nowCursor.layer = hive.positionCursor.layer;
      }
      if (hive.positionCursor.bar != hive.nowCursor.bar)
      {
        hive.nowRunningField.setText(String.valueOf(1 + hive.positionCursor.bar));
        hive.nowCursor.bar = hive.positionCursor.bar;
      }
      if (hive.positionCursor.step != hive.nowCursor.step)
      {
        hive.nowBeatField.setText(String.valueOf(1 + hive.positionCursor.step));
        hive.nowCursor.step = hive.positionCursor.step;
      }
      if (hive.positionCursor.subStep != hive.nowCursor.subStep)
      {
        hive.now96thField.setText(String.valueOf(1 + hive.positionCursor.subStep));
        hive.nowCursor.subStep = hive.positionCursor.subStep;
      }
      if (hive.scoreDrawn)
        hive.scoreCanvas.updateScroll(hive.positionCursor.absoluteTick, beat, bar, phrase);
    }
  }
}
