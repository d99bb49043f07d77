/*
 * After each key release it parses the text of changeBarsSpinner's editor and passes the number to
 * updateChangeButtons, then marks that spinner as the focused one.
 */
package lordenor;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JSpinner;

final class SpinnerTextListener implements KeyListener{
  private LordeNor lordeNor;

  SpinnerTextListener(final LordeNor m){
    lordeNor = m;
  }

  public final void keyPressed(final KeyEvent e){
  }

  public final void keyTyped(final KeyEvent e){
  }

  public final void keyReleased(final KeyEvent e){
    try{
      String s = ((JSpinner.DefaultEditor) lordeNor.changeBarsSpinner.getEditor()).getTextField().getText();
      int x = Integer.parseInt(s);
      lordeNor.updateChangeButtons(x);
    }
    catch(Exception ex){
      lordeNor.backButton.setEnabled(false);
      lordeNor.fromThereButton.setEnabled(false);
      lordeNor.behindButton.setEnabled(false);
    }
    lordeNor.focusedSpinner = lordeNor.changeBarsSpinner;
  }
}
