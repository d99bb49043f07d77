package lordenor;

import static lordenor.AppUtil.localize;

import java.awt.Toolkit;

import javax.swing.table.AbstractTableModel;

/**
  * Table model for the tracks.
  */
final class TrackTableModel2 extends AbstractTableModel{
  private String[] columnNames = { "Track","Channel","Notes","Group","Play","NNote","Transp." };
  /**
   * Boolean columns show as check boxes and Integer columns are right-aligned.
   */
  private Class[] columnClasses = {String.class,String.class,Integer.class,String.class,Boolean.class,Boolean.class,Boolean.class};
  private boolean[] cellEditable = {false,false,false,true,true,true,true};
  private ColumnsDialog score;

  /**
    * Parameterized constructor. Simple.
    * @param s The dialog holding the tracks.
    */
  TrackTableModel2(final ColumnsDialog s){
    score = s;
  }

  /**
    * Gets the row count.
    * @return The track count.
    */
  @Override
  public final int getRowCount(){
    return score.tracks.length;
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
    * Gets the value at the cell. The first column gets quote marks if the
    * track is the same as in the previous row.
    * @param rowIndex Row index.
    * @param columnIndex Column index.
    * @return Value as described above.
    */
  @Override
  public final Object getValueAt(final int rowIndex, final int columnIndex){
    switch(columnIndex){
    case 0:
      // Consecutive rows with the same channel show a ditto mark, so the list depends on sort
      // order.
      if(rowIndex > 0 && score.tracks[rowIndex - 1].channelInfo.track
                == score.tracks[rowIndex].channelInfo.track)
        return "   \"";
      return score.tracks[rowIndex].channelInfo.decodeTrackText(score.encoding);
    case 1:
      return score.tracks[rowIndex].channelInfo.decodeLabel(score.encoding);
    case 2:
      return score.tracks[rowIndex].channelInfo.getNoteCount();
    case 3:
      return score.tracks[rowIndex].group;
    case 4:
      return score.tracks[rowIndex].play;
    case 5:
      return score.tracks[rowIndex].nnote;
    case 6:
      return score.tracks[rowIndex].transpose;
    }
    return null;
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
    return columnClasses[column];
  }

  /**
    * Determines if cell is editable.
    * @return True for the "Group", "Play", "NNote" and "Transp." columns.
    */
  @Override
  public final boolean isCellEditable(final int row, final int column){
    return cellEditable[column];
  }

  /**
    * Sets value at cell. Handles the "Group", "Play", "NNote" and "Transp."
    * columns and updates the dialog if automatic updates are on.
    */
  @Override
  public final void setValueAt(final Object value, final int rowIndex, final int columnIndex){
    // Null values are rejected with a beep and change nothing.
    if(value == null) // unless user cancels
    {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    switch(columnIndex){
    case 3:
      // Group text is trimmed, so "  A " and "A" group together.
      score.tracks[rowIndex].group = ((String) value).trim();
      break;
    case 4:
      score.tracks[rowIndex].play = ((Boolean) value).booleanValue();
      break;
    case 5:
      score.tracks[rowIndex].nnote = ((Boolean) value).booleanValue();
      break;
    case 6:
      score.tracks[rowIndex].transpose = ((Boolean) value).booleanValue();
      break;
    }
    // Without syncTracks, edits are stored but the dialog is not refreshed.
    if(score.syncTracks)
      score.updateTrackButtons();
  }
}
