/*
 * Serves a fixed, read-only grid of 3 rows by 5 columns of icons, fetched once from
 * ConductOptionsDialog.getIcon when the model is built. Every column reports the Icon class so a
 * table draws the cells as images, and every header is blank.
 */
package lordenor;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

final class AssignTableModelView extends AbstractTableModel {
	/**
	 * In each row every argument is half the one before it: 96 to 6, 144 to 9, 64 to 4.
	 */
	private Icon icons[][] = {
			{ ConductOptionsDialog.getIcon(96),
					ConductOptionsDialog.getIcon(48),
					ConductOptionsDialog.getIcon(24),
					ConductOptionsDialog.getIcon(12),
					ConductOptionsDialog.getIcon(6) },
			{ ConductOptionsDialog.getIcon(144),
					ConductOptionsDialog.getIcon(72),
					ConductOptionsDialog.getIcon(36),
					ConductOptionsDialog.getIcon(18),
					ConductOptionsDialog.getIcon(9) },
			{ ConductOptionsDialog.getIcon(64),
					ConductOptionsDialog.getIcon(32),
					ConductOptionsDialog.getIcon(16),
					ConductOptionsDialog.getIcon(8),
					ConductOptionsDialog.getIcon(4) } };

	AssignTableModelView(ConductOptionsDialog host) {
	}

	public final int getRowCount() {
		return 3;
	}

	public final int getColumnCount() {
		return 5;
	}

	public final String getColumnName(int column) {
		return "";
	}

	public final Object getValueAt(int row, int column) {
		// Row and column index straight into the 3 by 5 array; indices past it throw.
		return this.icons[row][column];
	}

	public final Class getColumnClass(int column) {
		return Icon.class;
	}

	public final boolean isCellEditable(int row, int col) {
		return false;
	}
}
