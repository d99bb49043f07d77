package lordenor;

import javax.swing.AbstractListModel;

/**
 * Rows of the conducting option sets list: row 0 is the fixed default set, row i the option set
 * at index i - 1. The list is rebuilt on every change, so no change events are fired.
 */
final class OptionListModel extends AbstractListModel {
  private GeneralOptionsDialog owner;

  OptionListModel(GeneralOptionsDialog dialog) {
    owner = dialog;
  }

  public final int getSize() {
    // The extra row is the default set, so an empty option set list still shows one row.
    return 1 + owner.optionSets.size();
  }

  public final Object getElementAt(int index) {
    if (index == 0) return AppUtil.localize("-_Default_set_-");
    // Row index shifts down by one, since row 0 is the default set.
    return owner.optionSets.nameAt(index - 1);
  }
}
