package lordenor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener that jumps to ticks selected on popup menu
 */
final class TrackIdActionListener implements ActionListener
{

  /**
   * Owner
   */
  private LordeNor lordeNor;

  /**
   * Constructor
   *
   * @param lordeNor instance to dispatch events to
   */
  TrackIdActionListener(LordeNor lordeNor)
  {
    this.lordeNor = lordeNor;
  }

  /**
   * Set position in song
   */
  public final void actionPerformed(ActionEvent event)
  {
    // The menu is hidden first; a failed parse or seek is swallowed without feedback.
    lordeNor.memoryMenu.setVisible(false);
    try
    {
      // The action command holds the target tick as decimal text.
      lordeNor.positionCursor.absoluteTick = Long.parseLong(event.getActionCommand());
      if (lordeNor.positionCursor.fromTick(true))
        lordeNor.applySelection(lordeNor.positionCursor);
    }
    catch (Throwable ignored)
    {
    }
  }
}
