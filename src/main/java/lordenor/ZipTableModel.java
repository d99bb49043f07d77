/*
 * Shows the owning dialog's items as a read-only table of name, path, size and creation time. Rows
 * are read by index, so any re-sort of items changes what the table shows.
 */
package lordenor;

import java.text.DateFormat;

import javax.swing.table.AbstractTableModel;

final class ZipTableModel extends AbstractTableModel {
    private String[] columnNames;
    private ZipPartDialog owner;
    {
        columnNames = new String[]
        {
            "Name", "Path", "Size", "Creation"
        };
    }

    ZipTableModel(ZipPartDialog dialog) {
        owner = dialog;
    }

    public final int getRowCount() {
        return owner.items.size();
    }

    public final Object getValueAt(int row, int col) {
        switch (col) {
            case 0:
                return ((ZipItem) owner.items.get(row)).name;

            case 1:
                return ((ZipItem) owner.items.get(row)).path;

            case 2:
                return Long.valueOf(((ZipItem) owner.items.get(row)).size);

            case 3:
                // Formats the entry time in milliseconds in the default locale's date-time style,
                // creating a new formatter on each call.
                return DateFormat.getDateTimeInstance().
                        format(Long.valueOf(((ZipItem) owner.items.get(row)).time));
        }
        return null;
    }

    public final int getColumnCount() {
        return columnNames.length;
    }

    public final String getColumnName(int col) {
        return AppUtil.localize(columnNames[col]);
    }

    /**
     * Every column reports String, so each value, including the Long size, is shown as plain text
     * through toString.
     */
    public final Class getColumnClass(int col) {
        return String.class;
    }

    public final boolean isCellEditable(int row, int col) {
        return false;
    }
}
