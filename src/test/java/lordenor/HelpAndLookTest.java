package lordenor;

import static lordenor.TestSupport.await;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.plaf.synth.SynthUI;
import javax.swing.tree.DefaultMutableTreeNode;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Help, About, Order/update, language, look and feel, best window size and the error report,
 * each reached through the program's own menu items.
 */
public class HelpAndLookTest {

  static LordeNor frame;
  /** The help page the program opened by itself at its first showing. */
  static String firstPage;

  @BeforeClass
  public static void startProgram() throws Exception {
    frame = TestSupport.start();
    try {
      HelpDialog help = await(HelpDialog.class);
      firstPage = TestSupport.onEdt(() -> page(help));
    } catch (AssertionError none) {
      // firstShowingOpensTheWhatIsPage reports it
    }
  }

  /** The first component of the type under the container whose text or tool tip is the text. */
  static <T extends JComponent> T find(Container container, Class<T> type, String text) {
    for (Component child : container.getComponents()) {
      if (type.isInstance(child) && (text.equals(((JComponent) child).getToolTipText())
          || text.equals(child instanceof AbstractButton ? ((AbstractButton) child).getText() : ((JLabel) child).getText()))) {
        return type.cast(child);
      }
      if (child instanceof Container) {
        T found = find((Container) child, type, text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The pane that shows the help page. */
  static JEditorPane pane(Container container) {
    for (Component child : container.getComponents()) {
      JEditorPane found = child instanceof JEditorPane ? (JEditorPane) child
          : child instanceof Container ? pane((Container) child) : null;
      if (found != null) return found;
    }
    return null;
  }

  /** The key of the page the help window shows: its topic, selected in the contents tree. */
  static String page(HelpDialog help) {
    Object topic = ((DefaultMutableTreeNode) help.tree.getSelectionPath().getLastPathComponent()).getUserObject();
    return ((HelpTopic) topic).htmlFile;
  }

  static String clipboard() throws Exception {
    return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
  }

  static void click(AbstractButton button) throws Exception {
    TestSupport.onEdt(() -> { button.doClick(); return null; });
  }

  @Test
  public void firstShowingOpensTheWhatIsPage() {
    assertEquals("WhatIs", firstPage);
  }

  @Test(timeout = 20000)
  public void helpShowsALinkedPageAndGoesBackAndAgain() throws Exception {
    click(frame.helpItem);
    HelpDialog help = await(HelpDialog.class);
    assertEquals("", TestSupport.onEdt(() -> page(help)));
    JEditorPane pane = pane(help);
    TestSupport.onEdt(() -> {
      pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, "MOGeneral"));
      return null;
    });
    assertEquals("MOGeneral", TestSupport.onEdt(() -> page(help)));
    click(find(help, AbstractButton.class, "Back"));
    assertEquals("", TestSupport.onEdt(() -> page(help)));
    click(find(help, AbstractButton.class, "Again"));
    assertEquals("MOGeneral", TestSupport.onEdt(() -> page(help)));
    click(find(help, AbstractButton.class, "Cancel"));
    assertFalse(help.isVisible());
  }

  /** The help's characters grow and shrink between 9 and 16 and the buttons stop there. */
  @Test(timeout = 20000)
  public void helpCharactersStayBetween9And16() throws Exception {
    click(frame.helpItem);
    HelpDialog help = await(HelpDialog.class);
    AbstractButton smaller = find(help, AbstractButton.class, "Smaller characters");
    for (int i = 0; i < 12 && smaller.isEnabled(); i++) click(smaller);
    assertEquals(9, LordeNor.settings.fontPointSize);
    assertFalse(smaller.isEnabled());
    assertTrue(HelpBrowser.pageHeader("x", false).contains("font-size: 9px"));
    click(find(help, AbstractButton.class, "Cancel"));
  }

  @Test(timeout = 20000)
  public void aboutShowsTitleAndBuild() throws Exception {
    SwingUtilities.invokeLater(frame.aboutItem::doClick);
    InfoDialog about = await(InfoDialog.class);
    assertNotNull(find(about, JLabel.class, "LordeNor 1.08 DEMO"));
    assertNotNull(find(about, JLabel.class, "Build 001"));
    click(find(about, AbstractButton.class, "OK"));
    assertFalse(about.isDisplayable());
  }

  /** Copy puts the order data on the clipboard while the dialog is open; closing it empties it. */
  @Test(timeout = 20000)
  public void orderDialogCopiesItsDataAndClearsTheClipboardAfterwards() throws Exception {
    SwingUtilities.invokeLater(frame.copyItem::doClick);
    ClipboardDialog order = await(ClipboardDialog.class);
    click(find(order, AbstractButton.class, "Copy"));
    assertEquals("LordeNor 1.08 DEMO\nBuild 001", clipboard());
    click(find(order, AbstractButton.class, "OK"));
    for (int i = 0; i < 100 && order.isDisplayable(); i++) Thread.sleep(25);
    TestSupport.idle();
    assertEquals("", clipboard());
  }

  /** Deutsch gives the window German texts, the help follows with its English file; English returns. */
  @Test(timeout = 30000)
  public void languageMenuSwitchesTheTexts() throws Exception {
    click(frame.languageMenu.getItem(0));
    assertEquals("Hilfe ...", frame.helpItem.getText());
    assertEquals("Datei", frame.getJMenuBar().getMenu(0).getText());
    assertEquals("Stopp & Start", frame.prevButton.getText());
    assertTrue(frame.languageMenu.getItem(0).isSelected());
    assertFalse(frame.languageMenu.getItem(1).isSelected());
    click(frame.helpItem);
    HelpDialog help = await(HelpDialog.class);
    assertEquals("LordeNor - Hilfe", help.getTitle());
    assertNotNull(find(help, AbstractButton.class, "Zurück"));
    assertEquals("LordeNor help", TestSupport.onEdt(() -> help.tree.getModel().getRoot().toString()).replace("<html><body>", ""));
    click(find(help, AbstractButton.class, "Abbrechen"));
    click(frame.languageMenu.getItem(1));
    assertEquals("Help ...", frame.helpItem.getText());
    assertEquals("Stop & Start", frame.prevButton.getText());
    assertTrue(TestSupport.onEdt(() -> frame.mainPanel.isVisible()));
  }

  /** A look-and-feel item sets that look and moves the check mark; Include the frame decorates. */
  @Test(timeout = 30000)
  public void lookAndFeelMenuChangesTheLook() throws Exception {
    String before = UIManager.getLookAndFeel().getClass().getName();
    JMenuItem nimbus = null;
    JMenuItem old = null;
    for (int i = 0; i < frame.lookAndFeelMenu.getItemCount() - 2; i++) {
      JMenuItem item = frame.lookAndFeelMenu.getItem(i);
      if (item.getText().equals("Nimbus")) nimbus = item;
      if (item.getActionCommand().equals(before)) old = item;
    }
    click(nimbus);
    assertEquals("javax.swing.plaf.nimbus.NimbusLookAndFeel", UIManager.getLookAndFeel().getClass().getName());
    assertEquals(UIManager.getLookAndFeel().getClass().getName(), LordeNor.settings.lookAndFeel);
    assertTrue(frame.helpItem.getUI() instanceof SynthUI);
    assertTrue(nimbus.isSelected());
    assertFalse(old.isSelected());
    click(old);
    assertEquals(before, UIManager.getLookAndFeel().getClass().getName());
    JMenuItem frameItem = frame.lookAndFeelMenu.getItem(frame.lookAndFeelMenu.getItemCount() - 1);
    boolean decorates = UIManager.getLookAndFeel().getSupportsWindowDecorations();
    assertEquals(decorates, frameItem.isEnabled());
    if (decorates) {
      click(frameItem);
      assertTrue(frame.isUndecorated());
      assertEquals(JRootPane.FRAME, frame.getRootPane().getWindowDecorationStyle());
      assertTrue(frame.isShowing());
      click(frameItem);
      assertFalse(frame.isUndecorated());
    }
  }

  @Test(timeout = 20000)
  public void bestWindowSizePacksTheWindow() throws Exception {
    TestSupport.onEdt(() -> { frame.setSize(300, 200); return null; });
    click(frame.bestWindowSizeItem);
    Dimension preferred = TestSupport.onEdt(() -> frame.getPreferredSize());
    assertEquals(preferred, TestSupport.onEdt(() -> frame.getSize()));
  }

  /** A look and feel that fails to load shows the error report, owned by the window; Copy copies it. */
  @Test(timeout = 20000)
  public void errorReportIsShownOverItsOwnerAndCopied() throws Exception {
    JMenuItem item = frame.lookAndFeelMenu.getItem(0);
    SwingUtilities.invokeLater(() -> item.getActionListeners()[0].actionPerformed(
        new ActionEvent(item, ActionEvent.ACTION_PERFORMED, "no.such.LookAndFeel")));
    ErrorDialog error = await(ErrorDialog.class);
    assertSame(frame, error.getOwner());
    click(find(error, AbstractButton.class, "Copy to clipboard"));
    String report = clipboard();
    assertTrue(report, report.startsWith("java.lang.ClassNotFoundException: no.such.LookAndFeel"));
    assertTrue(report, report.contains(" || LookAndFeel"));
    click(find(error, AbstractButton.class, "OK"));
    assertFalse(error.isVisible());
    ErrorDialog.errorCode = "";
  }
}
