package lordenor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CommandListener implements ActionListener{
  private LordeNor lordeNor;

  CommandListener(final LordeNor m){
    lordeNor = m;
  }

  public final void actionPerformed(final ActionEvent e){
    // Each language menu item hands its language code to changeLanguage.
    lordeNor.changeLanguage(e.getActionCommand());
  }
}
