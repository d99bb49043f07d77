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
  private ColumnsDialog score;
  private String[] columnNames = {"Name","Bar_Number","Turn","Bar_running","Beat"};

  PartTableModel(final ColumnsDialog s){
    score = s;
  }

  @Override
  public final int getRowCount(){
    // Rows map one to one onto namedPositions, in list order.
    return score.namedPositions.size();
  }

  @Override
  public final Object getValueAt(final int rowIndex, final int columnIndex){
    switch(columnIndex){
    case 0:
      return ((TrackEntry)(score.namedPositions.get(rowIndex))).name;
    case 1:
      // The model holds zero-based fields; the table shows them one-based.
      return (((TrackEntry)(score.namedPositions.get(rowIndex))).model.barNumber + 1);
    case 2:
      return (((TrackEntry)(score.namedPositions.get(rowIndex))).model.turn + 1);
    case 3:
      return (((TrackEntry)(score.namedPositions.get(rowIndex))).model.runningBar + 1);
    case 4:
      return (((TrackEntry)(score.namedPositions.get(rowIndex))).model.step + 1);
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
    TrackEntry seg;
    BarBeatCursor c;
    // A null value also beeps, even though the cell keeps its value.
    if(value == null) // unless user cancels
    {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    c = (seg = (TrackEntry) score.namedPositions.get(rowIndex)).model;
    // Works on a copy so a rejected edit leaves seg.model unchanged.
    c = new BarBeatCursor(c.meter, c.regions);
    c.barNumber = seg.model.barNumber;
    c.turn = seg.model.turn;
    c.runningBar = seg.model.runningBar;
    c.step = seg.model.step;
    c.subStep = seg.model.subStep;
    c.absoluteTick = seg.model.absoluteTick;
    boolean success = true;
    score.showMessage(null);
    switch(columnIndex){
    case 0:
      // Skips renames while the table is being rebuilt; setModel below can deliver edits during
      // that time.
      if(score.suppressEvents != 0)
        return;
      String s;
      if((s = ((String) value).trim()).length() == 0){
        // An all-space name becomes "%" so the name is never empty.
        s = "%";
        score.showMessage(localize("Empty_name,_changed_to_%")); // if user tries making a name all spaces
      }
      if(s.equals(seg.name))
        return;
      // uniqueName receives seg, so the row is not compared against its own name.
      seg.name = score.uniqueName(s,0,seg);
      break;
    case 1:
      // The cell holds a one-based number; the model stores it zero-based.
      c.barNumber = ((Integer) value).intValue() - 1;
      // Bar number and turn edits recompute the other fields from the bar number; running bar and
      // step edits use fromRunningBar instead.
      success = c.fromBarNumber();
      break;
    case 2:
      c.turn = ((Integer) value).intValue() - 1;
      success = c.fromBarNumber();
      break;
    case 3:
      c.runningBar = ((Integer) value).intValue() - 1;
      success = c.fromRunningBar(false);
      break;
    case 4:
      c.step = ((Integer) value).intValue() - 1;
      success = c.fromRunningBar(true);
      break;
    }
    if(success){
      seg.model = c;
      int newIndex;
      // A position change can move the row; the table is rebuilt and the moved row is scrolled
      // into view.
      if((newIndex = score.resortNamed(rowIndex)) != rowIndex){
        score.namedTable.scrollRectToVisible(new Rectangle(0,newIndex * score.namedTable.getRowHeight(),0,score.namedTable.getRowHeight()));
        // The counter makes setValueAt ignore the renames that setModel can trigger.
        score.suppressEvents++;
        score.namedTable.setModel(score.namedModel);
        score.namedScroll.setViewportView(score.namedTable);
        score.suppressEvents--;
      }
      score.namedTable.clearSelection();
      // Selects the row at its new index, so the edited entry stays selected after sorting.
      score.namedTable.addRowSelectionInterval(newIndex,newIndex);
      score.namedTable.requestFocusInWindow();
      score.updateNamedButtons();
    }
    else{
      Toolkit.getDefaultToolkit().beep();
      score.showMessage(localize("Invalid_number,_reverted_to_previous_value"));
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
