package lordenor;

/**
 * Task that drops a line-in worker whose line was lost
 */
final class CloseTask implements Runnable
{
  /**
   * The task runs on the event thread, because ConductWorker queues it with invokeLater.
   */
  private GeneralOptionsDialog dialog;

  /**
   * Constructor
   */
  CloseTask(GeneralOptionsDialog dialog)
  {
    this.dialog = dialog;
  }

  /**
   * Forget the worker once it has ended and clear its readouts
   */
  public final void run()
  {
    // A worker started since then is still alive and stays.
    if (dialog.worker != null && !dialog.worker.isAlive())
    {
      dialog.worker = null;
      dialog.resetTask.run();
    }
  }
}
