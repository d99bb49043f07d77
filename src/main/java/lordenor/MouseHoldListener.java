/*
 * Mouse events on the watched component call ConductOptionsDialog.selectFromKeyTable with the
 * owning dialog: a press passes true, and release, enter and exit pass false.
 */
package lordenor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class MouseHoldListener extends MouseAdapter
{
	public final void mousePressed(MouseEvent e) {
		ConductOptionsDialog.selectFromKeyTable(dialog, true);
	}
	
	public final void mouseReleased(MouseEvent e) {
		ConductOptionsDialog.selectFromKeyTable(dialog, false);
	}
	
	public final void mouseEntered(MouseEvent e) {
		ConductOptionsDialog.selectFromKeyTable(dialog, false);
	}
	
	public final void mouseExited(MouseEvent e) {
		ConductOptionsDialog.selectFromKeyTable(dialog, false);
	}
	
	MouseHoldListener(ConductOptionsDialog owner) {
		dialog = owner;
	}
	
	private ConductOptionsDialog dialog;
}
