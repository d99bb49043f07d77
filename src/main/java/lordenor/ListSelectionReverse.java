/*
 * Mirror of ListSelectionForward: selection changes call syncFromListener with assignedTable first
 * and effectTable second, plus false.
 */
package lordenor;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ListSelectionReverse
  implements ListSelectionListener
{

	public final void valueChanged(ListSelectionEvent e) {
		ConductOptionsDialog.syncFromListener(dialog, dialog.assignedTable, dialog.effectTable, false);
	}
	
	ListSelectionReverse(ConductOptionsDialog owner) {
		dialog = owner;
	}
	
	private ConductOptionsDialog dialog;
}
