/*
 * Shows "Paused" or "Running" in the state field from the player's paused flag and disables the
 * pause button while paused; only the running branch sets the field's background colour.
 */
package lordenor;

/**
 * Task that updates playback indicator
 */
final class StatusUpdater implements Runnable
{
  private LordeNor lordeNor;

  /**
   * Constructor
   */
  StatusUpdater(LordeNor lordeNor)
  {
    this.lordeNor = lordeNor;
  }

  /**
   * Update status indicator
   */
  public final void run()
  {
    if (lordeNor.player.paused)
    {
      lordeNor.stateField.setText(AppUtil.localize("Paused"));
      lordeNor.pauseButton.setEnabled(false);
    }
    else
    {
      lordeNor.pauseButton.setEnabled(true);
      lordeNor.stateField.setBackground(AppUtil.getColor(1));
      lordeNor.stateField.setText(AppUtil.localize("Running"));
    }
  }
}
