package lordenor;

import javax.swing.table.AbstractTableModel;

final class AssignTableModel extends AbstractTableModel {
	private boolean keyFirst;
	private String[] columnNames;
	private ConductOptionsDialog profile;

	public AssignTableModel(ConductOptionsDialog profile, boolean keyFirst) {
		this.columnNames = new String[] { AppUtil.localize("Key"),
				AppUtil.localize("Effect") };
		this.profile = profile;
		this.keyFirst = keyFirst;
	}

	public final int getRowCount() {
		return this.profile.assignedRows.size();
	}

	public final int getColumnCount() {
		return 2;
	}

	public final String getColumnName(int column) {
		// With keyFirst false the columns are mirrored, so column 0 shows Effect and column 1
		// shows Key.
		if (!this.keyFirst)
			column = 1 - column;
		return this.columnNames[column];
	}

	public final Object getValueAt(int row, int column) {
		// Rows come from assignedRows when keyFirst is set, otherwise from effectRows.
		Task task = (Task) (this.keyFirst ? this.profile.assignedRows
				.get(row) : this.profile.effectRows.get(row));
		// The key column is 0 when keyFirst is set, otherwise 1.
		boolean testColumn = column == (this.keyFirst ? 0 : 1);
		// A fresh ItemInfo is built on every call.
		ItemInfo itemInfo = new ItemInfo();
		if (testColumn)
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
