package lordenor;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ListSelectionReverse
  implements ListSelectionListener
{

	public final void valueChanged(ListSelectionEvent listselectionevent) {
		// Mirrors the assigned table's selection onto the effect table.
		ConductOptionsDialog.syncFromListener(dialog, dialog.assignedTable, dialog.effectTable, false);
		return;
	}
	
	ListSelectionReverse(ConductOptionsDialog conductoptionsdialog) {
		dialog = conductoptionsdialog;
	}
	
	private ConductOptionsDialog dialog;
}
