/*
 * Records the spinner the user last typed into by storing it in lordeNor.focusedSpinner on every
 * typed character; pressed and released keys are ignored.
 */
package lordenor;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JSpinner;

final class SpinnerFocusListener implements KeyListener{
  private JSpinner spinner;
  private LordeNor lordeNor;

  SpinnerFocusListener(final LordeNor m, final JSpinner s){
    lordeNor = m;
    spinner = s;
  }

  public final void keyPressed(final KeyEvent e){
  }

  public final void keyReleased(final KeyEvent e){
  }

  public final void keyTyped(final KeyEvent e){
    lordeNor.focusedSpinner = spinner;
  }
}
