package lordenor;

import static lordenor.AppUtil.localize;

import java.awt.Toolkit;

import javax.swing.table.AbstractTableModel;

/**
  * Table model for the tracks.
  */
final class TrackPlaybackTableModel extends AbstractTableModel{
  /**
   * columnNames, columnClasses and cellEditable are indexed by the same column, so all three must
   * keep seven entries in the same order.
   */
  private String[] columnNames = { "Track","Channel","Notes","Group","Play","NNote","Transp." };
  /**
   * Boolean columns show as check boxes and Integer columns are right-aligned.
   */
  private Class[] columnClasses = {String.class,String.class,Integer.class,String.class,Boolean.class,Boolean.class,Boolean.class};
  /**
   * Columns 0 to 2 are derived from the channel and can only be read.
   */
  private boolean[] cellEditable = {false,false,false,true,true,true,true};
  private FileOptionsDialog owner;

  /**
    * Parameterized constructor. Simple.
    * @param dialog The dialog holding the tracks.
    */
  TrackPlaybackTableModel(final FileOptionsDialog dialog){
    owner = dialog;
  }

  /**
    * Gets the row count.
    * @return The track count.
    */
  @Override
  public final int getRowCount(){
    return owner.tracks.length;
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
      if(rowIndex > 0 && owner.tracks[rowIndex - 1].channelInfo.track
                == owner.tracks[rowIndex].channelInfo.track)
        return "   \"";
      // The track text and the label are decoded with the dialog's current encoding on every call,
      // so changing it shows at the next repaint.
      return owner.tracks[rowIndex].channelInfo.decodeTrackText(owner.encoding);
    case 1:
      return owner.tracks[rowIndex].channelInfo.decodeLabel(owner.encoding);
    case 2:
      // The count is returned as an Integer to match the Integer class of column 2.
      return owner.tracks[rowIndex].channelInfo.getNoteCount();
    case 3:
      return owner.tracks[rowIndex].group;
    case 4:
      return owner.tracks[rowIndex].play;
    case 5:
      return owner.tracks[rowIndex].nnote;
    case 6:
      return owner.tracks[rowIndex].transpose;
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
    // Only the four editable columns are stored. Any other column changes nothing, but it still
    // triggers the refresh below.
    switch(columnIndex){
    case 3:
      // Group text is trimmed, so "  A " and "A" group together.
      owner.tracks[rowIndex].group = ((String) value).trim();
      break;
    case 4:
      // A checkbox column delivers a Boolean, which is unboxed into the track's flag.
      owner.tracks[rowIndex].play = (Boolean) value;
      break;
    case 5:
      owner.tracks[rowIndex].nnote = (Boolean) value;
      break;
    case 6:
      owner.tracks[rowIndex].transpose = (Boolean) value;
      break;
    }
    // Without syncTracks, edits are stored but the dialog is not refreshed.
    if(owner.syncTracks)
      owner.updateTrackButtons();
  }
}
