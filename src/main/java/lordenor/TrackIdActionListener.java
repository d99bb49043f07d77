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
  private LordeNor hive;

  /**
   * Constructor
   *
   * @param hive instance to dispatch events to
   */
  TrackIdActionListener(LordeNor hive)
  {
    this.hive = hive;
  }

  /**
   * Set position in song
   */
  public final void actionPerformed(ActionEvent event)
  {
    // The menu is hidden first; a failed parse or seek is swallowed without feedback.
    hive.contextMenu.setVisible(false);
    try
    {
      // The action command holds the target tick as decimal text.
      hive.primaryTable.absoluteTick = Long.parseLong(event.getActionCommand());
      if (hive.primaryTable.fromTick(true))
        hive.applySelection(hive.primaryTable);
    }
    catch (Throwable ignored)
    {
    }
  }
}
