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
  private LordeNor hive;

  /**
   * Constructor
   *
   * @param hive instance to dispatch events to
   */
  SongIdActionListener(LordeNor hive)
  {
    this.hive = hive;
  }

  /**
   * Set position in song
   */
  public final void actionPerformed(ActionEvent event)
  {
    // Both popups are closed and cleared before the seek, even if the command text fails to parse.
    hive.popupA.setVisible(false);
    hive.popupB.setVisible(false);
    hive.activePopup = null;
    try
    {
      // A command that does not parse as a long throws here and is swallowed, and tick stays
      // unchanged.
      hive.primaryTable.absoluteTick = Long.parseLong(event.getActionCommand());
      if (hive.primaryTable.fromTick(true))
        hive.applySelection(hive.primaryTable);
    }
    catch (Throwable ignored)
    {
    }
  }
}
