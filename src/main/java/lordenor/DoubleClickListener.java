package lordenor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DoubleClickListener extends MouseAdapter
{
	public final void mouseClicked(MouseEvent mouseevent) {
		// Only a double click extracts the effect; single clicks are ignored.
		if (mouseevent.getClickCount() == 2) dialog.extractEffect();
		return;
	}
	
	DoubleClickListener(ConductOptionsDialog conductoptionsdialog) {
		dialog = conductoptionsdialog;
	}
	
	private ConductOptionsDialog dialog;
}
