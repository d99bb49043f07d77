/*
 * Key press and release events on the watched component both call
 * ConductOptionsDialog.selectFromKeyTable with the owning dialog and false.
 */
package lordenor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class KeyHoldListener extends KeyAdapter
{
	public final void keyPressed(KeyEvent e) {
		ConductOptionsDialog.selectFromKeyTable(dialog, false);
	}
	
	public final void keyReleased(KeyEvent e) {
		ConductOptionsDialog.selectFromKeyTable(dialog, false);
	}
	
	KeyHoldListener(ConductOptionsDialog owner) {
		dialog = owner;
	}
	
	private ConductOptionsDialog dialog;
}
