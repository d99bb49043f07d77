/*
 * Edits a color cell through a borderless button that opens a modal color chooser. The table hands
 * over the current color in getTableCellEditorComponent. A click runs actionPerformed, which shows
 * the dialog, and the dialog's OK listener, this same object, stores the chosen color before
 * editing stops.
 */
package lordenor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public final class ColorCellEditor extends AbstractCellEditor implements
		ActionListener, TableCellEditor {
	private Color color;
	private JButton button;
	private JColorChooser chooser;
	private JDialog dialog;

	public ColorCellEditor() {
		this.button = new JButton();
		this.button.setActionCommand("edit");
		this.button.addActionListener(this);
		this.button.setBorderPainted(false);
		this.chooser = new JColorChooser();
		// Modal, with this object as the OK listener and no cancel listener.
		this.dialog = JColorChooser.createDialog(this.button, "LordeNor - "
				+ AppUtil.localize("Choose_the_main_(darker)_color"), true,
				this.chooser, this, null);
		this.dialog.setIconImage(LordeNor.icons[10].getImage());
	}

	public final void actionPerformed(ActionEvent event) {
		// The button sends "edit"; the only other events come from the dialog's OK listener.
		if ("edit".equals(event.getActionCommand())) {
			this.chooser.setColor(this.color);
			// Blocks until the modal dialog closes; after a cancel the color keeps the value
			// passed in.
			this.dialog.setVisible(true);
			// Lets the table read the result through getCellEditorValue.
			fireEditingStopped();
		} else
			this.color = this.chooser.getColor();
	}

	public final Object getCellEditorValue() {
		return this.color;
	}

	public final Component getTableCellEditorComponent(JTable table,
			Object value, boolean isSelected, int row, int column) {
		this.color = (Color) value;
		return this.button;
	}
}
