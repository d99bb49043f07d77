/*
 * Scrollable panel that draws the owner's notesImage with a playhead bar and, while
 * owner.secondMarker is set, a second bar pageWidth further right. moveMarker updates lastPos and
 * secondMarker on the owner and requests repaints of only the bar strips involved, which paint
 * then redraws from those fields. Scroll steps use 3 * owner.zoom as the period.
 */
package lordenor;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

public final class PlayheadScrollPanel
extends JPanel
implements Scrollable
{
    private ScrollCanvas owner;
    
    public PlayheadScrollPanel( ScrollCanvas parent )
    {
        owner = parent;
        super.setOpaque(true);
    }
    
    /**
     * The second marker, drawn pageWidth further right, appears only while secondMarker is set.
     */
    public final void paint( Graphics g )
    {
        g.drawImage(owner.notesImage, 0, 0, this);
        // Bars are 3 pixels wide, centred on lastPos, and span the view height.
        g.fillRect(owner.lastPos - 1, 0, 3, owner.viewHeight);
        
        if ( owner.secondMarker )
            g.fillRect(owner.lastPos + owner.pageWidth - 1, 0, 3, owner.viewHeight);
    }
    
    // Moves the marker and repaints only the strips it left and entered.
    public final void moveMarker(
        int markerX)
    {
        int oldX = owner.lastPos;
        boolean wasFinished = owner.secondMarker;
        
        // Left of marginEnd the placement depends on how far the owner has scrolled; at or beyond
        // it, the bar sits at markerX alone.
        if ( markerX < owner.marginEnd )
        {
            if ( owner.scrollDelta >= owner.startLimit )
            {
                // Once scrolled past startLimit the marker sits pageWidth to the right of the given
                // centre.
                owner.lastPos = markerX + owner.pageWidth;
                owner.secondMarker = false;
            }
            else
            {
                owner.lastPos = markerX;
                // With centerX 300 and startLimit 500, a scrollDelta of 350 shows bars at markerX
                // and markerX + pageWidth, while 250 shows only the first.
                owner.secondMarker = owner.scrollDelta > owner.centerX;
            }
        }
        else
        {
            owner.lastPos = markerX;
            owner.secondMarker = false;
        }
        
        // Repainting the old strip erases the previous bar; each request may be delayed by up to
        // 200 ms.
        this.repaint(200, oldX - 1, 0, 3, owner.viewHeight);
        this.repaint(200, owner.lastPos - 1, 0, 3, owner.viewHeight);
        
        // Uses the flag saved before the update, since secondMarker already holds the new state.
        if ( wasFinished ) // second marker drawn before
            this.repaint(200, oldX - 1 + owner.pageWidth, 0, 3, owner.viewHeight);
        if ( owner.secondMarker ) // second marker drawn now
            this.repaint(200, owner.lastPos - 1 + owner.pageWidth, 0, 3, owner.viewHeight);
    }
    
    public final boolean imageUpdate(
        Image img,
        int infoflags,
        int x,
        int y,
        int width,
        int height)
    {
        // Repaints each newly delivered region within 1000 ms; returning true keeps the image
        // sending updates.
        if ( (infoflags & SOMEBITS) != 0 )
            repaint(1000, x, y, width, height);
        return true;
    }
    
    public final Dimension getPreferredScrollableViewportSize()
    { return new Dimension(100, 200); };
    
    public final boolean getScrollableTracksViewportWidth()
    { return false; }
    
    public final boolean getScrollableTracksViewportHeight()
    { return false; }
    
    /**
     * A zoom of 4 gives a 12-pixel period for these steps.
     */
    public final int getScrollableUnitIncrement(
        Rectangle visibleRect,
        int orientation,
        int direction)
    { return ScrollCanvas.wrapInPeriod(visibleRect.y, direction > 0, 3 * owner.zoom); }

    public final int getScrollableBlockIncrement(
        Rectangle visibleRect,
        int orientation,
        int direction)
    { return ScrollCanvas.alignToPeriod(visibleRect.y, visibleRect.height, direction > 0, 3 * owner.zoom); }
}
