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
      hive.primaryTable.tick = hive.player.tick;
      beat = hive.player.beat;
      bar = hive.player.bar;
      phrase = hive.player.ninetySixth;
    }
    // At or past endTick only a dirty selection is finished; the fields are not refreshed.
    if (hive.primaryTable.tick >= hive.endTick)
    {
      if (hive.dirty)
        hive.lastSelection.finish();
    }
    else if (hive.primaryTable.advance(false))
    {
      // Each field is rewritten only when its value changes, and it shows that value plus one.
      if (hive.primaryTable.beat != hive.previewSelection.beat)
      {
        hive.beatField.setText(String.valueOf(1 + hive.primaryTable.beat));
        hive.previewSelection.beat = hive.primaryTable.beat;
      }
      if (hive.primaryTable.bar != hive.previewSelection.bar)
      {
        // Bar 0 is shown as empty text.
        hive.chorusField.setText((hive.primaryTable.bar == 0) ? "" : String.valueOf(1 + hive.primaryTable.bar));
        hive.previewSelection.bar = hive.primaryTable.bar;
      }
      if (hive.primaryTable.phrase != hive.previewSelection.phrase)
      {
        hive.displayField.setText(String.valueOf(1 + hive.primaryTable.phrase));
        hive.previewSelection.phrase = hive.primaryTable.phrase;
      }
      if (hive.primaryTable.nowBeat != hive.previewSelection.nowBeat)
      {
        hive.nowBeatField.setText(String.valueOf(1 + hive.primaryTable.nowBeat));
        hive.previewSelection.nowBeat = hive.primaryTable.nowBeat;
      }
      if (hive.primaryTable.now96th != hive.previewSelection.now96th)
      {
        hive.now96thField.setText(String.valueOf(1 + hive.primaryTable.now96th));
        hive.previewSelection.now96th = hive.primaryTable.now96th;
      }
      if (hive.dirty)
        hive.lastSelection.update(hive.primaryTable.tick, beat, bar, phrase);
    }
  }
}
