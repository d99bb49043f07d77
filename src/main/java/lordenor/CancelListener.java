package lordenor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An action listener to cancel key capture dialog from the "cancel" button
 * when no key or switch is desired.
 */
final class CancelListener implements ActionListener{
  private KeyCaptureDialog dialog;

  /*
  * Parameterized constructor.
  * @param d The owner dialog.
  */
  CancelListener(final KeyCaptureDialog d){
    dialog = d;
  }

  /*
  * Called when action event occurs.
  * @param e The action event.
  */
  public final void actionPerformed(final ActionEvent e){
    // Only hides the dialog; done keeps its false value set by setKeyType, which marks the capture
    // as cancelled.
    dialog.setVisible(false);
  }

}
