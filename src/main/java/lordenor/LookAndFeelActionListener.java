package lordenor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Listener that sets a different LookAndFeel.
 *
 */
final class LookAndFeelActionListener implements ActionListener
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
  LookAndFeelActionListener(LordeNor hive)
  {
    this.hive = hive;
  }

  /**
   * Sets a different LookAndFeel to use for the application
   */
  public final void actionPerformed(ActionEvent event)
  {
    // The old status is cleared first, so a failure only shows the error dialog.
    hive.setStatusMessage((String) null);
    try
    {
      final String lookAndFeel = event.getActionCommand();
      UIManager.setLookAndFeel(lookAndFeel);
      // Saved only after setLookAndFeel succeeds, so a rejected class name leaves the setting
      // unchanged.
      LordeNor.settings.lookAndFeel = lookAndFeel;
      hive.updateFrameDecorations();
      SwingUtilities.updateComponentTreeUI(hive);
      // Keeps the position bar's height equal to the width of the new vertical scroll bar.
      hive.positionScrollBar.setSize(hive.positionScrollBar.getWidth(), hive.scoreScrollPane.getVerticalScrollBar().getWidth());
      if (LordeNor.currentFile != null)
      {
        // Popups are outside the window tree, so they need their own UI update once they exist.
        SwingUtilities.updateComponentTreeUI(hive.namedMenu);
        SwingUtilities.updateComponentTreeUI(hive.namedSeriallyMenu);
        SwingUtilities.updateComponentTreeUI(hive.memoryMenu);
      }
      hive.applyFonts(hive.fontSizes, hive.boldFlags, true);
      // The last two menu items are skipped; they are not look-and-feel choices.
      for (int i = 0; i < hive.lookAndFeelMenu.getItemCount() - 2; i++)
      {
        final JMenuItem item = hive.lookAndFeelMenu.getItem(i);
        item.setSelected(LordeNor.settings.lookAndFeel.equals(item.getActionCommand()));
      }
      // The last item is enabled only when the new look supports window decorations.
      hive.lookAndFeelMenu.getItem(hive.lookAndFeelMenu.getItemCount() - 1).setEnabled(UIManager.getLookAndFeel().getSupportsWindowDecorations());
    }
    catch (Throwable ignored)
    {
      ErrorDialog.errorCode = event.toString();
      ErrorDialog.showError(hive, ignored, "LookAndFeel");
    }
  }
}
