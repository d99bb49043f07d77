package lordenor;

/**
 * Task that shows the line-in test readouts of the running worker
 */
final class UpdateTask implements Runnable
{
  private GeneralOptionsDialog dialog;

  /**
   * Constructor
   */
  UpdateTask(GeneralOptionsDialog dialog)
  {
    this.dialog = dialog;
  }

  /**
   * Copy the worker's state and counts into the dialog
   */
  public final void run()
  {
    ConductWorker worker = dialog.worker;
    // With a null worker, every field stays as it is.
    if (worker == null)
      return;
    dialog.lineInReady = worker.lineInReady;
    dialog.changeCount = worker.changeCount;
    dialog.hitCountField.setText(String.valueOf(worker.hitCount));
    // Levels are on the 0..127 scale of the threshold, shown as percent like the threshold.
    dialog.maxHitPercentField.setText(worker.hitCount == 0 ? "" : String.valueOf(worker.maxHit * 100 / 127));
    dialog.noisePercentField.setText(String.valueOf(worker.noise * 100 / 127));
    dialog.hitCountDetailField.setText(worker.hitAdvice);
    dialog.maxHitPercentDetailField.setText(worker.maxHitAdvice);
    dialog.noisePercentDetailField.setText(worker.noiseAdvice);
    // This runs after lineInReady and changeCount are copied, so the line-in state is based on the
    // worker's values.
    dialog.updateLineInState();
  }
}
