/*
 * Table model over the owner dialog's tracks array, with one row per element. Track, channel and
 * note count are read-only and come from channelInfo, decoded with the dialog's encoding. The
 * other five columns read and write fields of the track entry directly. Rank edits mark the
 * dialog's rankChanged and focusedTrack.
 */
package lordenor;

import java.awt.Color;
import java.awt.Toolkit;

import javax.swing.table.AbstractTableModel;

final class TrackTableModel extends AbstractTableModel {
  private String[] columnNames = { "Track", "Channel", "Notes", "Show", "Perc.", "Rank1", "Rank2", "Color" };
  private Class[] columnClasses = { String.class, String.class, Integer.class, Boolean.class, Boolean.class, Integer.class, Integer.class, Color.class };
  /**
   * Indexed by model column; only columns 3 to 7 accept edits.
   */
  private boolean[] editable = { false, false, false, true, true, true, true, true };
  private FileOptionsDialog owner;

  TrackTableModel(FileOptionsDialog dialog) {
    owner = dialog;
  }

  public final int getRowCount() {
    // The row count follows owner.tracks, and the model fires no change events, so views must be
    // refreshed by the dialog.
    return owner.tracks.length;
  }

  public final int getColumnCount() {
    return columnNames.length;
  }

  public final Object getValueAt(int row, int column) {
    switch (column) {
    case 0:
      // Ditto mark when the row belongs to the same track as the row above
      if ((row > 0) && (owner.tracks[(row - 1)].channelInfo.track == owner.tracks[row].channelInfo.track)) return "   \"";
      return owner.tracks[row].channelInfo.decodeTrackText(owner.encoding);
    case 1:
      return owner.tracks[row].channelInfo.decodeLabel(owner.encoding);
    case 2:
      return owner.tracks[row].channelInfo.getNoteCount();
    case 3:
      // The column is labelled "Show" and returns show, and column 4 returns drum.
      return owner.tracks[row].show;
    case 4:
      return owner.tracks[row].drum;
    case 5:
      return owner.tracks[row].priority;
    case 6:
      return owner.tracks[row].subPriority;
    case 7:
      return owner.tracks[row].color;
    }
    return null;
  }

  @Override
  public final String getColumnName(int column) {
    return AppUtil.localize(columnNames[column]);
  }

  @Override
  public final Class getColumnClass(int column) {
    return columnClasses[column];
  }

  @Override
  public final boolean isCellEditable(int rowIndex, int columnIndex) {
    return editable[columnIndex];
  }

  @Override
  public final void setValueAt(Object value, int row, int column) {
    // A null value beeps and changes nothing.
    if (value == null) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    switch (column) {
    case 3:
      owner.tracks[row].show = (Boolean)value;
      break;
    case 4:
      owner.tracks[row].drum = (Boolean)value;
      break;
    case 5:
      // Only a different rank sets rankChanged and records the row in focusedTrack; entering the
      // same value leaves both as they were.
      if (owner.tracks[row].priority != (Integer)value) {
        owner.rankChanged = true;
        owner.focusedTrack = row;
        owner.tracks[row].priority = (Integer)value;
      }
      break;
    case 6:
      if (owner.tracks[row].subPriority != (Integer)value) {
        owner.rankChanged = true;
        owner.focusedTrack = row;
        owner.tracks[row].subPriority = (Integer)value;
      }
      break;
    case 7:
      owner.tracks[row].color = ((Color)value);
    }
    // With syncColors set, every edit, including show, perc and color edits, updates the buttons at once.
    if (owner.syncColors) owner.updateTrackButtons();
  }
}
