/*
 * Shows the dialog's task rows as a read-only two-column table of key and effect cells, each cell
 * an ItemInfo filled in by Assignments. The keyFirst flag picks both the column order and which of
 * the dialog's row lists supplies the task for a row. Rows are read from the dialog on every call,
 * so the table follows those lists as they change.
 */
package lordenor;

import javax.swing.table.AbstractTableModel;

final class AssignTableModel extends AbstractTableModel {
	private boolean keyFirst;
	private String[] columnNames;
	private ConductOptionsDialog dialog;

	public AssignTableModel(ConductOptionsDialog dialog, boolean keyFirst) {
		this.columnNames = new String[] { AppUtil.localize("Key"),
				AppUtil.localize("Effect") };
		this.dialog = dialog;
		this.keyFirst = keyFirst;
	}

	public final int getRowCount() {
		return this.dialog.assignedRows.size();
	}

	public final int getColumnCount() {
		return 2;
	}

	public final String getColumnName(int column) {
		// With the key second, indices swap (0 becomes 1, 1 becomes 0), so header 0 reads
		// "Effect".
		if (!this.keyFirst)
			column = 1 - column;
		return this.columnNames[column];
	}

	public final Object getValueAt(int row, int column) {
		Task task = (Task) (this.keyFirst ? this.dialog.assignedRows
				.get(row) : this.dialog.effectRows.get(row));
		// True for column 0 when keyFirst, for column 1 otherwise, matching the header swap.
		boolean keyColumn = column == (this.keyFirst ? 0 : 1);
		// A fresh ItemInfo per call keeps cells from sharing state.
		ItemInfo itemInfo = new ItemInfo();
		if (keyColumn)
			Assignments.updateKeyItem(itemInfo, task.type,
					task.key, task.note, false);
		else
			Assignments.updateActionItem(itemInfo,
					task.action, task.action.type);
		return itemInfo;
	}

	public final Class getColumnClass(int column) {
		return ItemInfo.class;
	}

	public final boolean isCellEditable(int row, int col) {
		return false;
	}
}
