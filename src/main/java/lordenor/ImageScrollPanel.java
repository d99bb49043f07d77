/*
 * Scrollable panel that paints the owner's textImage and hands the painter's row height, as the
 * period, to ScrollCanvas.wrapInPeriod and alignToPeriod for unit and block scroll steps.
 */
package lordenor;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

//===============================================================
//ImageScrollPanel: Scrollable panel showing the lower canvas image.
//===============================================================

public final class ImageScrollPanel
extends JPanel
implements Scrollable
{    
    private ScrollCanvas owner;
    
    public ImageScrollPanel( ScrollCanvas parent )
    {
        super();
        owner = parent;
        super.setOpaque(true);
    }
    
    /**
     * Replaces paint entirely, so no background, border or children are drawn; only the image at
     * the origin appears.
     */
    public final void paint( Graphics g )
    { g.drawImage(owner.textImage, 0, 0, this); }
    
    /**
     * The initial viewport is 100 pixels wide and two rows high; a row height of 14 gives 100 by
     * 28.
     */
    public final Dimension getPreferredScrollableViewportSize()
    { return new Dimension(100, 2 * owner.painter.rowHeight); };
    
    /**
     * Because neither viewport dimension is tracked, the panel keeps its own size and the scroll
     * pane scrolls instead of stretching it.
     */
    public final boolean getScrollableTracksViewportWidth()
    { return false; }
    
    public final boolean getScrollableTracksViewportHeight()
    { return false; }
    
    public final int getScrollableUnitIncrement(
            Rectangle visibleRect,
            int orientation,
            int direction)
    { return ScrollCanvas.wrapInPeriod(visibleRect.y, direction > 0, owner.painter.rowHeight); }

    public final int getScrollableBlockIncrement(
            Rectangle visibleRect,
            int orientation,
            int direction)
    { return ScrollCanvas.alignToPeriod(visibleRect.y, visibleRect.height, direction > 0, owner.painter.rowHeight); }
}
