package lordenor;

/**
 * Runs the pending play request and then clears the pending mode.
 */
final class MidiCommandTask implements Runnable{
  private LordeNor lordeNor;

  MidiCommandTask(final LordeNor m){
    lordeNor = m;
  }

  @Override
  public final void run(){
    // Mode 0 means nothing is pending, so it returns before the mode is reset.
    switch(lordeNor.pendingMode){
    case 0:
      return;
    case 1:
      lordeNor.loadMidiFile(lordeNor.pendingFile, lordeNor.pendingFlag);
      break;
    case 2:
      LordeNor.editGeneralOptions(lordeNor);
      break;
    case 3:
      LordeNor.editNotationOptions(lordeNor);
      break;
    case 4:
      // Mode 4 passes the current pendingShowNamed value, read when the task runs.
      LordeNor.editFileOptions(lordeNor, lordeNor.pendingFlag, lordeNor.pendingShowNamed);
      break;
    case 5:
      LordeNor.runPlayPositionUpdate(lordeNor);
      break;
    }
    // Clears the pending request after it starts, so the task does not start playback again.
    lordeNor.pendingMode = 0;
  }
}
