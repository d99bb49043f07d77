/*
 * Selection changes call ConductOptionsDialog.syncFromListener with the owning dialog, effectTable
 * as the first table and assignedTable as the second, plus false.
 */
package lordenor;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ListSelectionForward
  implements ListSelectionListener
{

	public final void valueChanged(ListSelectionEvent e) {
		ConductOptionsDialog.syncFromListener(dialog, dialog.effectTable, dialog.assignedTable, false);
	}
	
	ListSelectionForward(ConductOptionsDialog owner) {
		dialog = owner;
	}
	
	private ConductOptionsDialog dialog;
}
