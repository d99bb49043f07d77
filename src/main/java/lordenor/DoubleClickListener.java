/*
 * On a click event with a count of exactly 2, calls the owning dialog's extractEffect; single and
 * triple clicks are ignored.
 */
package lordenor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DoubleClickListener extends MouseAdapter
{
	public final void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) dialog.extractEffect();
	}
	
	DoubleClickListener(ConductOptionsDialog owner) {
		dialog = owner;
	}
	
	private ConductOptionsDialog dialog;
}
