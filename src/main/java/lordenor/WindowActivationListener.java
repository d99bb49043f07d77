package lordenor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowActivationListener extends WindowAdapter{
  private LordeNor lordeNor;

  WindowActivationListener(final LordeNor m){
    lordeNor = m;
  }

  @Override
  public final void windowActivated(final WindowEvent e){
    // The assignments may not exist yet when the window activates.
    if(lordeNor.assignments != null)
      lordeNor.assignments.resetHeldKeys();
  }
}
