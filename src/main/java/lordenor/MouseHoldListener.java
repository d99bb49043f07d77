package lordenor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class MouseHoldListener extends MouseAdapter
{
	/**
	 * The hold state is true only between a press and a release; entering or exiting also clears
	 * it.
	 */
	public final void mousePressed(MouseEvent mouseevent) {
		ConductOptionsDialog.selectFromKeyTable(dialog, true);
		return;
	}
	
	public final void mouseReleased(MouseEvent mouseevent) {
		ConductOptionsDialog.selectFromKeyTable(dialog, false);
		return;
	}
	
	public final void mouseEntered(MouseEvent mouseevent) {
		ConductOptionsDialog.selectFromKeyTable(dialog, false);
		return;
	}
	
	public final void mouseExited(MouseEvent mouseevent) {
		ConductOptionsDialog.selectFromKeyTable(dialog, false);
		return;
	}
	
	MouseHoldListener(ConductOptionsDialog conductoptionsdialog) {
		dialog = conductoptionsdialog;
	}
	
	private ConductOptionsDialog dialog;
}
