/*
 * One JLabel renders both list and table cells: each call restyles this same label from an
 * ItemInfo value and returns it for Swing to paint, so the returned component is valid only until
 * the next call.
 */
package lordenor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

public final class ItemCellRenderer
extends JLabel
implements ListCellRenderer, TableCellRenderer
{
    public ItemCellRenderer()
    { super.setOpaque(true); }
    
    private Component configure( Object value, boolean isSelected )
    {
        // Selected cells use AppUtil.getColor(36) and others white; focus, row and column are
        // ignored.
        super.setBackground(
            isSelected ? AppUtil.getColor(36) : Color.white);
        super.setForeground(Color.black);
        // Every cell value must be an ItemInfo; any other type fails this cast.
        ItemInfo info = (ItemInfo) value;
        super.setIcon(info.icon);
        super.setText(info.text);
        super.setToolTipText(info.tooltip);
        return this;
    }
    
    public final Component getTableCellRendererComponent( JTable table, Object obj,
                    boolean isSelected, boolean hasFocus, int row, int col )
    { return configure(obj, isSelected); }
    
    public final Component getListCellRendererComponent( JList list, Object obj,
            int index, boolean isSelected, boolean cellHasFocus )
    { return configure(obj, isSelected); }
}
