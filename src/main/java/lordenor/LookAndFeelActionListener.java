/*
 * Switches the Swing look and feel to the class name carried as the menu item's action command,
 * stores it in the shared settings, and repaints the owner's component tree so the new look
 * appears. Fonts and the menu's check marks are then redone, and any failure is shown through the
 * error dialog.
 */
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
  private LordeNor lordeNor;

  /**
   * Constructor
   *
   * @param lordeNor instance to dispatch events to
   */
  LookAndFeelActionListener(LordeNor lordeNor)
  {
    this.lordeNor = lordeNor;
  }

  /**
   * Sets a different LookAndFeel to use for the application
   */
  public final void actionPerformed(ActionEvent event)
  {
    lordeNor.setStatusMessage(null);
    try
    {
      final String lookAndFeel = event.getActionCommand();
      // setLookAndFeel throws when the class can't be loaded or isn't supported; because it runs
      // before the settings are written, a failed switch leaves the stored choice as it was.
      UIManager.setLookAndFeel(lookAndFeel);
      LordeNor.settings.lookAndFeel = lookAndFeel;
      lordeNor.updateFrameDecorations();
      // updateComponentTreeUI only reaches components in the frame's tree, so the popup menus are
      // updated separately below, and only while a file is open.
      SwingUtilities.updateComponentTreeUI(lordeNor);
      lordeNor.positionScrollBar.setSize(lordeNor.positionScrollBar.getWidth(), lordeNor.scoreScrollPane.getVerticalScrollBar().getWidth());
      if (LordeNor.currentFile != null)
      {
        SwingUtilities.updateComponentTreeUI(lordeNor.namedMenu);
        SwingUtilities.updateComponentTreeUI(lordeNor.namedSeriallyMenu);
        SwingUtilities.updateComponentTreeUI(lordeNor.memoryMenu);
      }
      lordeNor.applyFonts(lordeNor.fontSizes, lordeNor.boldFlags, true);
      // The last two menu items get no check mark; the very last one is enabled only if the new
      // look can draw window decorations.
      for (int i = 0; i < lordeNor.lookAndFeelMenu.getItemCount() - 2; i++)
      {
        final JMenuItem item = lordeNor.lookAndFeelMenu.getItem(i);
        item.setSelected(LordeNor.settings.lookAndFeel.equals(item.getActionCommand()));
      }
      lordeNor.lookAndFeelMenu.getItem(lordeNor.lookAndFeelMenu.getItemCount() - 1).setEnabled(UIManager.getLookAndFeel().getSupportsWindowDecorations());
    }
    catch (Throwable ignored)
    {
      ErrorDialog.errorCode = event.toString();
      ErrorDialog.showError(lordeNor, ignored, "LookAndFeel");
    }
  }
}
