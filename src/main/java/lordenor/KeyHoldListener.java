package lordenor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class KeyHoldListener extends KeyAdapter
{
	/**
	 * Any keyboard activity clears the mouse hold state.
	 */
	public final void keyPressed(KeyEvent keyevent) {
		ConductOptionsDialog.selectFromKeyTable(dialog, false);
		return;
	}
	
	public final void keyReleased(KeyEvent keyevent) {
		ConductOptionsDialog.selectFromKeyTable(dialog, false);
		return;
	}
	
	KeyHoldListener(ConductOptionsDialog conductoptionsdialog) {
		dialog = conductoptionsdialog;
	}
	
	private ConductOptionsDialog dialog;
}
