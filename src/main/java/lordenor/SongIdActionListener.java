package lordenor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener that jumps to ticks selected on popup menu
 */
final class SongIdActionListener implements ActionListener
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
  SongIdActionListener(LordeNor lordeNor)
  {
    this.lordeNor = lordeNor;
  }

  /**
   * Set position in song
   */
  public final void actionPerformed(ActionEvent event)
  {
    // Both popups are closed and cleared before the seek, even if the command text fails to parse.
    lordeNor.namedMenu.setVisible(false);
    lordeNor.namedSeriallyMenu.setVisible(false);
    lordeNor.activePopup = null;
    try
    {
      // A command that does not parse as a long throws here and is swallowed, and tick stays
      // unchanged.
      lordeNor.positionCursor.absoluteTick = Long.parseLong(event.getActionCommand());
      if (lordeNor.positionCursor.fromTick(true))
        lordeNor.applySelection(lordeNor.positionCursor);
    }
    catch (Throwable ignored)
    {
    }
  }
}
