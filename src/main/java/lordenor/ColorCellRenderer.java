/*
 * Draws a color cell as an image sized to its column and row: a two-tone backdrop split by a black
 * midline, the selected color framed by its brightened form, and a tooltip with both RGB triples.
 */
package lordenor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders cells of table columns to allow selection of main (darker) color.
 */
public final class ColorCellRenderer extends JLabel implements
		TableCellRenderer {
	public ColorCellRenderer() {
		setOpaque(true);
	}

	public final Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		Color selected = (Color) value;
		// The brightened color shows only as a thin frame edge around the chosen color.
		Color backgroundColor = ChannelInfo.brighten(selected);
		int columnWidth = table.getColumnModel().getColumn(column)
				.getWidth();
		int rowHeight = table.getRowHeight();
		// A zero column width or row height makes the constructor throw.
		BufferedImage bufIcon = new BufferedImage(columnWidth, rowHeight,
				BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D iconGraphics = (Graphics2D) bufIcon.getGraphics();
		iconGraphics.setColor(AppUtil.getColor(37));
		// The right half takes the remainder, so odd widths are covered: width 51 gives 25 and 26.
		iconGraphics.fillRect(0, 0, columnWidth / 2, rowHeight);
		iconGraphics.setColor(AppUtil.getColor(39));
		iconGraphics.fillRect(columnWidth / 2, 0, columnWidth
				- columnWidth / 2, rowHeight);
		iconGraphics.setColor(Color.black);
		// A one-pixel black line at half the row height.
		iconGraphics.fillRect(0, rowHeight / 2, columnWidth, 1);
		iconGraphics.setColor(backgroundColor);
		// Inset 5 px at left and right, 4 px at top and bottom.
		iconGraphics.fillRect(5, 4, columnWidth - 10, rowHeight - 8);
		iconGraphics.setColor(selected);
		// One pixel further in on top and left only; for width 50 and height 20 the outer fill
		// covers x 5–44 and y 4–15, the inner x 6–44 and y 5–15, so the brightened color shows as
		// a strip on the top and left.
		iconGraphics.fillRect(6, 5, columnWidth - 11, rowHeight - 9);
		// A new image is built on every render call.
		setIcon(new ImageIcon(bufIcon));
		setBackground(Color.white);
		setToolTipText("RGB: " + selected.getRed() + ", "
				+ selected.getGreen() + ", " + selected.getBlue() + " ("
				+ backgroundColor.getRed() + ", "
				+ backgroundColor.getGreen() + ", "
				+ backgroundColor.getBlue() + ")");
		return this;
	}
}
