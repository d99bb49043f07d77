/*
 * Forwards every value change of the scroll bar it is attached to, including changes made while
 * dragging, to the owner's positionScrollBarAdjusted, ignoring the event's details.
 */
package lordenor;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

/**
 * Listener updating position slider
 */
final class ScrollListener implements AdjustmentListener
{

  /**
   * Owner
   */
  private LordeNor lordeNor;

  /**
   * Constructor
   */
  ScrollListener(LordeNor lordeNor)
  {
    this.lordeNor = lordeNor;
  }

  /**
   * Wrapper for positionScrollBarAdjusted
   */
  public final void adjustmentValueChanged(AdjustmentEvent event)
  {
    lordeNor.positionScrollBarAdjusted();
  }
}
