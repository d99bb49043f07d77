package lordenor;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Selection changes in the list of conducting option sets update its buttons.
 */
final class OptionSelectionListener implements ListSelectionListener {
  private GeneralOptionsDialog owner;

  OptionSelectionListener(GeneralOptionsDialog dialog) {
    owner = dialog;
  }

  public final void valueChanged(ListSelectionEvent e) {
    // valueIsAdjusting is not checked, so the buttons update on every step of a drag as well.
    owner.updateOptionButtons();
  }
}
