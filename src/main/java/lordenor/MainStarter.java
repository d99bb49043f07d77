package lordenor;

/**
 * Creates the main window with the given arguments when run.
 */
final class MainStarter implements Runnable{
  private String[] args;

  /**
   * Stores the array itself; it is not copied.
   */
  MainStarter(final String[] arguments){
    args = arguments;
  }

  @Override
  public final void run(){
    // Meant to run on the event dispatch thread, for example via invokeLater.
    new LordeNor(args);
  }

}
