package lordenor;

/**
 * Task that updates playback indicator
 */
final class StatusUpdater implements Runnable
{
  private LordeNor hive;

  /**
   * Constructor
   */
  StatusUpdater(LordeNor hive)
  {
    this.hive = hive;
  }

  /**
   * Update status indicator
   */
  public final void run()
  {
    if (hive.player.paused)
    {
      // The paused branch keeps the current background and only changes the text.
      hive.stateField.setText(AppUtil.localize("Paused"));
      hive.pauseButton.setEnabled(false);
    }
    else
    {
      hive.pauseButton.setEnabled(true);
      hive.stateField.setBackground(AppUtil.getColor(1));
      hive.stateField.setText(AppUtil.localize("Running"));
    }
  }
}
