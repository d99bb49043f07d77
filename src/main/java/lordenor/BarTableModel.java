/*
 * Shows the owner dialog's bar list as a table of bar ranges. Each row runs from one Bar to the
 * next, so there is one row fewer than Bars, and the last Bar only closes the final range. Cells
 * are built from the two neighbouring Bars. Edits to an end or a length become a new length for
 * moveBarEnd, and edits to a start go to moveBarStart. Both change the shared list in place, and
 * the table is then reset because this model fires no change events.
 */
package lordenor;

import java.awt.Toolkit;

import javax.swing.table.AbstractTableModel;

final class BarTableModel extends AbstractTableModel {
  private String[] columnNames = new String[] { "From_Running_Bar", "Bar_Number", "To_Running_Bar", "To_Bar_Number", "Length", "Comment" };
  private FileOptionsDialog owner;

  BarTableModel(FileOptionsDialog dialog) {
    owner = dialog;
  }

  public final int getRowCount() {
    return owner.bars.size() - 1;
  }

  public final int getColumnCount() {
    return columnNames.length;
  }

  public final Object getValueAt(int row, int column) {
    switch (column) {
    case 0:
      // Running bars and bar numbers are stored 0-based and shown 1-based. The end columns show
      // the next Bar's 0-based start, which equals the 1-based last bar of the range. Example:
      // Bars at 0 and 8 give From 1, To 8 and Length 8.
      return ((Bar)owner.bars.get(row)).runningBar + 1;
    case 1:
      return ((Bar)owner.bars.get(row)).barNumber + 1;
    case 2:
      return ((Bar)owner.bars.get(row + 1)).runningBar;
    case 3:
      // This is the row's bar number plus the range length: bar number 4, start 0 and next start 8
      // give 12.
      return ((Bar)owner.bars.get(row)).barNumber + ((Bar)owner.bars.get(row + 1)).runningBar - ((Bar)owner.bars.get(row)).runningBar;
    case 4:
      return ((Bar)owner.bars.get(row + 1)).runningBar - ((Bar)owner.bars.get(row)).runningBar;
    case 5:
      return ((Bar)owner.bars.get(row)).comment;
    }
    return null;
  }

  @Override
  public final String getColumnName(int column) {
    return AppUtil.localize(columnNames[column]);
  }

  @Override
  public final Class getColumnClass(int column) {
    if (column == 5) return String.class;
    return Integer.class;
  }

  @Override
  public final boolean isCellEditable(int rowIndex, int columnIndex) {
    return true;
  }

  @Override
  public final void setValueAt(Object value, int row, int column) {
    // Edits are ignored while suppressEvents is held. Any rejected edit beeps.
    if (owner.suppressEvents != 0) return;
    if (value == null) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    // Comments are stored unchecked and skip the refresh below.
    if (column == 5) {
      ((Bar)owner.bars.get(row)).comment = ((String)value);
      return;
    }
    int n = (Integer)value;
    boolean accepted;
    switch (column) {
    case 0:
      // Subtracting one turns the typed 1-based start into a 0-based running bar.
      accepted = moveBarStart(n - 1, row);
      break;
    case 1:
      ((Bar)owner.bars.get(row)).barNumber = (n - 1);
      accepted = true;
      break;
    case 2:
      // Each end column is turned into a length. A To of 6 on a range starting at running bar 0
      // gives length 6.
      accepted = moveBarEnd(n - ((Bar)owner.bars.get(row)).runningBar, row);
      break;
    case 3:
      accepted = moveBarEnd(n - ((Bar)owner.bars.get(row)).barNumber, row);
      break;
    case 4:
      accepted = moveBarEnd(n, row);
      break;
    default:
      accepted = false;
    }
    if (accepted) {
      // Resetting the model makes the table re-read its row count, which matters because both move
      // methods can insert a Bar.
      owner.barTable.setModel(owner.barModel);
      owner.barScroll.setViewportView(owner.barTable);
      owner.barsChanged = true;
      owner.updateBarButtons();
    }
    else
      Toolkit.getDefaultToolkit().beep();
  }

  private boolean moveBarStart(int start, int index) {
    if (start < 0) return false;
    // A start must stay strictly above the previous Bar's start, so ranges stay in ascending
    // order.
    if ((index > 0) && (start <= ((Bar)owner.bars.get(index - 1)).runningBar)) return false;
    int offset;
    if (owner.propagateCheck.isSelected()) {
      // This Bar and every later one except the closing Bar shift by the same offset. The move is
      // refused if the last real Bar would reach timeline.barCount: with barCount 100 and the last
      // Bar at 90, an offset of 10 fails.
      if ((offset = start - ((Bar)owner.bars.get(index)).runningBar) >= owner.lordeNor.timeline.barCount - ((Bar)owner.bars.get(owner.bars.size() - 2)).runningBar) return false;
      for (int i = index; i < owner.bars.size() - 1; i++) ((Bar)owner.bars.get(i)).runningBar += offset;
    } else {
      // Only this Bar moves, and it must stay before the next Bar's start.
      if (start >= ((Bar)owner.bars.get(index + 1)).runningBar) return false;
      ((Bar)owner.bars.get(index)).runningBar = start;
    }
    // Moving the first range off bar 0 inserts a new Bar at 0, so some range still starts at
    // running bar 0.
    if ((index == 0) && (start > 0)) owner.bars.add(0, new Bar(0, 0, ""));
    return true;
  }

  private boolean moveBarEnd(int length, int index) {
    if (length <= 0) return false;
    // delta is the change in length: a range from 0 to 8 set to length 5 gives delta -3.
    int delta = length - (((Bar)owner.bars.get(index + 1)).runningBar - ((Bar)owner.bars.get(index)).runningBar);
    // The last real row can only shrink. It inserts a Bar at timeline.barCount + delta that
    // carries this row's bar number, so barCount 100 and delta -10 put it at 90.
    if (index == owner.bars.size() - 2) {
      if (delta >= 0) return false;
      owner.bars.add(index + 1, new Bar(owner.lordeNor.timeline.barCount + delta, ((Bar)owner.bars.get(index)).barNumber, ""));
      return true;
    }
    // The next Bar's start moves by delta through moveBarStart, so the propagate option and its
    // checks apply. The delta -3 above calls moveBarStart(5, 1).
    return moveBarStart(((Bar)owner.bars.get(index + 1)).runningBar + delta, index + 1);
  }
}
