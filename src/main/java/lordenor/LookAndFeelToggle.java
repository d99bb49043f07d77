/*
 * On each action it flips settings.includeFrame, makes that the default decoration for dialogs
 * created later, and asks the main window to update its own frame decorations.
 */
package lordenor;

import static lordenor.LordeNor.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

final class LookAndFeelToggle implements ActionListener{
  private LordeNor lordeNor;

  LookAndFeelToggle(final LordeNor m){
    lordeNor = m;
  }

  public final void actionPerformed(final ActionEvent e){
    lordeNor.setStatusMessage(null);
    settings.includeFrame = !settings.includeFrame;
    JDialog.setDefaultLookAndFeelDecorated(settings.includeFrame);
    lordeNor.updateFrameDecorations();
  }
}
