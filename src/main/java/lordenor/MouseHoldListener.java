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
		dialog.setHeld(true);
		return;
	}
	
	public final void mouseReleased(MouseEvent mouseevent) {
		dialog.setHeld(false);
		return;
	}
	
	public final void mouseEntered(MouseEvent mouseevent) {
		dialog.setHeld(false);
		return;
	}
	
	public final void mouseExited(MouseEvent mouseevent) {
		dialog.setHeld(false);
		return;
	}
	
	MouseHoldListener(ConductOptionsDialog conductoptionsdialog) {
		dialog = conductoptionsdialog;
	}
	
	private ConductOptionsDialog dialog;
}
