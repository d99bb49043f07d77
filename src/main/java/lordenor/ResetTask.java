package lordenor;

/**
 * Task that clears the line-in test readouts
 */
final class ResetTask implements Runnable
{
  private GeneralOptionsDialog dialog;

  /**
   * Constructor
   */
  ResetTask(GeneralOptionsDialog dialog)
  {
    this.dialog = dialog;
  }

  /**
   * Clear the counts and readouts, as startWorker does
   */
  public final void run()
  {
    // The counts and all six readouts are cleared together, so no readout keeps a value from
    // before the reset.
    dialog.changeCount = 0;
    dialog.lineInReady = true;
    dialog.hitCountField.setText("");
    dialog.maxHitPercentField.setText("");
    dialog.noisePercentField.setText("");
    dialog.hitCountDetailField.setText("");
    dialog.maxHitPercentDetailField.setText("");
    dialog.noisePercentDetailField.setText("");
  }
}
