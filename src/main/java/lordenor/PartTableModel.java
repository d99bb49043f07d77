package lordenor;

import static lordenor.AppUtil.localize;

import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.table.AbstractTableModel;

/**
  * Table model listing the named entries of the dialog with their
  * bar number, turn, running bar and beat.
  */
final class PartTableModel extends AbstractTableModel{
  private FileOptionsDialog owner;
  private String[] columnNames = {"Name","Bar_Number","Turn","Bar_running","Beat"};

  PartTableModel(final FileOptionsDialog dialog){
    owner = dialog;
  }

  @Override
  public final int getRowCount(){
    // Rows map one to one onto namedPositions, in list order.
    return owner.namedPositions.size();
  }

  @Override
  public final Object getValueAt(final int rowIndex, final int columnIndex){
    switch(columnIndex){
    case 0:
      return ((TrackEntry)(owner.namedPositions.get(rowIndex))).name;
    case 1:
      // The position holds zero-based fields; the table shows them one-based.
      return (((TrackEntry)(owner.namedPositions.get(rowIndex))).position.barNumber + 1);
    case 2:
      return (((TrackEntry)(owner.namedPositions.get(rowIndex))).position.turn + 1);
    case 3:
      return (((TrackEntry)(owner.namedPositions.get(rowIndex))).position.runningBar + 1);
    case 4:
      return (((TrackEntry)(owner.namedPositions.get(rowIndex))).position.step + 1);
    default:
      return null;
    }
  }

  /**
    * Sets value at cell. Renames the entry or changes its position; invalid
    * numbers are rejected with a beep and the previous value is kept.
    */
  @Override
  public final void setValueAt(final Object value, final int rowIndex, final int columnIndex){
    TrackEntry entry;
    BarBeatCursor cursor;
    // A null value also beeps, even though the cell keeps its value.
    if(value == null) // unless user cancels
    {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    entry = (TrackEntry) owner.namedPositions.get(rowIndex);
    cursor = entry.position;
    // Works on a copy so a rejected edit leaves entry.position unchanged.
    cursor = new BarBeatCursor(cursor.meter, cursor.regions);
    cursor.barNumber = entry.position.barNumber;
    cursor.turn = entry.position.turn;
    cursor.runningBar = entry.position.runningBar;
    cursor.step = entry.position.step;
    cursor.subStep = entry.position.subStep;
    cursor.absoluteTick = entry.position.absoluteTick;
    boolean success = true;
    owner.showMessage(null);
    switch(columnIndex){
    case 0:
      // Skips renames while the table is being rebuilt; setModel below can deliver edits during
      // that time.
      if(owner.suppressEvents != 0)
        return;
      String name;
      if((name = ((String) value).trim()).length() == 0){
        // An all-space name becomes "%" so the name is never empty.
        name = "%";
        owner.showMessage(localize("Empty_name,_changed_to_%")); // if user tries making a name all spaces
      }
      if(name.equals(entry.name))
        return;
      // uniqueName receives entry, so the row is not compared against its own name.
      entry.name = owner.uniqueName(name,0,entry);
      break;
    case 1:
      // The cell holds a one-based number; the position stores it zero-based.
      cursor.barNumber = (Integer) value - 1;
      // Bar number and turn edits recompute the other fields from the bar number; running bar and
      // step edits use fromRunningBar instead.
      success = cursor.fromBarNumber();
      break;
    case 2:
      cursor.turn = (Integer) value - 1;
      success = cursor.fromBarNumber();
      break;
    case 3:
      cursor.runningBar = (Integer) value - 1;
      success = cursor.fromRunningBar(false);
      break;
    case 4:
      cursor.step = (Integer) value - 1;
      success = cursor.fromRunningBar(true);
      break;
    }
    if(success){
      entry.position = cursor;
      int newIndex;
      // A position change can move the row; the table is rebuilt and the moved row is scrolled
      // into view.
      if((newIndex = owner.resortNamed(rowIndex)) != rowIndex){
        owner.namedTable.scrollRectToVisible(new Rectangle(0,newIndex * owner.namedTable.getRowHeight(),0,owner.namedTable.getRowHeight()));
        // The counter makes setValueAt ignore the renames that setModel can trigger.
        owner.suppressEvents++;
        owner.namedTable.setModel(owner.namedModel);
        owner.namedScroll.setViewportView(owner.namedTable);
        owner.suppressEvents--;
      }
      owner.namedTable.clearSelection();
      // Selects the row at its new index, so the edited entry stays selected after sorting.
      owner.namedTable.addRowSelectionInterval(newIndex,newIndex);
      owner.namedTable.requestFocusInWindow();
      owner.updateNamedButtons();
    }
    else{
      Toolkit.getDefaultToolkit().beep();
      owner.showMessage(localize("Invalid_number,_reverted_to_previous_value"));
    }
  }

  /**
    * Gets the column count.
    * @return The number of columns.
    */
  @Override
  public final int getColumnCount(){
    return columnNames.length;
  }

  /**
    * Gets column name. Overridden to localize text.
    * @param column The column index.
    * @return Column label.
    */
  @Override
  public final String getColumnName(final int column){
    return localize(columnNames[column]);
  }

  /**
    * Gets column class. Used to select natural renderer class by Java.
    * @param column Column index.
    */
  @Override
  public final Class getColumnClass(final int column){
      return(column == 0) ? String.class : Integer.class;
  }

  /**
    * Determines if cell is editable.
    * @return True.
    */
  @Override
  public final boolean isCellEditable(final int row, final int column){
    return true;
  }

}
