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
  private LordeNor lordeNor;

  /**
   * Constructor
   *
   * @param lordeNor instance to dispatch events to
   */
  RecentFileActionListener(LordeNor lordeNor)
  {
    this.lordeNor = lordeNor;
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
    SourceFile file = new SourceFile((String) lordeNor.recentFiles.get(index));
    // When canOpen fails, a status message reports it instead of opening the file.
    if (file.canOpen())
    {
      lordeNor.openSong(file, true);
    }
    else
    {
      lordeNor.setStatusMessage(AppUtil.localize("Cannot_open_") + (String) lordeNor.recentFiles.get(index));
    }
  }
}
