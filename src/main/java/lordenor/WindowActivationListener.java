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
    // The conductor may not exist yet when the window activates.
    if(lordeNor.conductor != null)
      lordeNor.conductor.resetHeldKeys();
  }
}
