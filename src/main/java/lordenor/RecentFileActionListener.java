package lordenor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener opening recently played files
 */
final class RecentFileActionListener implements ActionListener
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
  RecentFileActionListener(LordeNor hive)
  {
    this.hive = hive;
  }

  /**
   * Reopen file
   *
   * @param event menu reopen event
   */
  public final void actionPerformed(ActionEvent event)
  {
    // The command is the index into recentFiles; the entry is read again in the else branch for the
    // message.
    final int index = Integer.parseInt(event.getActionCommand());
    SourceFile file;
    // When canOpen fails, a status message reports it instead of opening the file.
    if ((file = new SourceFile((String) hive.recentFiles.get(index))).canOpen())
    {
      hive.openSong(file, true);
    }
    else
    {
      hive.setStatusMessage(AppUtil.localize("Cannot_open_") + (String) hive.recentFiles.get(index));
    }
  }
}
