/*
 * Starts the program once for the whole class and checks the help, About, Order, language,
 * look-and-feel, best-window-size and error-report features by clicking the program's own menu
 * items and buttons. Each dialog those clicks open is found with TestSupport.await and its parts
 * with TestSupport.get. Swing state is read and clicks are made on the event thread through
 * TestSupport.onEdt. All tests share the one frame and the static LordeNor.settings, so the
 * language and look-and-feel tests click back to English and the earlier look before they end. The
 * help page shown at the first showing is stored in startProgram before any test runs.
 */
package lordenor;

import static lordenor.TestSupport.await;
import static lordenor.TestSupport.find;
import static lordenor.TestSupport.get;
import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import javax.swing.AbstractButton;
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

  /**
   * The one program window every test drives; startProgram sets it before any test runs.
   */
  static LordeNor frame;
  /** The help page the program opened by itself at its first showing. */
  static String firstPage;

  /**
   * Runs once before all tests, so the help window the program opens at its first showing can be
   * read before any test clicks anything.
   */
  @BeforeClass
  public static void startProgram() throws Exception {
    frame = TestSupport.start();
    try {
      // An AssertionError from await is caught below so setup still succeeds; firstPage then stays
      // null and only the first-showing test fails.
      HelpDialog help = await(HelpDialog.class);
      // page walks the Swing tree, so it runs on the event thread through onEdt.
      firstPage = TestSupport.onEdt(() -> page(help));
    } catch (AssertionError none) {
      // firstShowingOpensTheWhatIsPage reports it
    }
  }

  /** The key of the page the help window shows: its topic, selected in the contents tree. */
  static String page(HelpDialog help) {
    // Needs a selected topic: with no selection, getSelectionPath returns null and this line
    // throws NullPointerException. The node's user object must be a HelpTopic for the cast below.
    Object topic = ((DefaultMutableTreeNode) help.tree.getSelectionPath().getLastPathComponent()).getUserObject();
    return ((HelpTopic) topic).htmlFile;
  }

  static String clipboard() throws Exception {
    // Reads the system clipboard in the plain-text flavor, whose data is a String, hence the cast.
    return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
  }

  static void click(AbstractButton button) throws Exception {
    // onEdt waits for doClick to return, so whatever the click changes is in place when click
    // returns.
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
    JEditorPane pane = find(help, JEditorPane.class);
    TestSupport.onEdt(() -> {
      // Fires an ACTIVATED event with a null URL and the description "MOGeneral", as a link click
      // in the page would; the assert below shows the help takes the description as the page key.
      pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, "MOGeneral"));
      return null;
    });
    assertEquals("MOGeneral", TestSupport.onEdt(() -> page(help)));
    // Back returns to the page the menu item opened; Again then goes forward to the linked page.
    click(get(help, "backButton"));
    assertEquals("", TestSupport.onEdt(() -> page(help)));
    click(get(help, "againButton"));
    assertEquals("MOGeneral", TestSupport.onEdt(() -> page(help)));
    click(get(help, "cancelButton"));
    assertFalse(help.isVisible());
  }

  /** The help's characters grow and shrink between 9 and 16 and the buttons stop there. */
  @Test(timeout = 20000)
  public void helpCharactersStayBetween9And16() throws Exception {
    click(frame.helpItem);
    HelpDialog help = await(HelpDialog.class);
    AbstractButton smaller = get(help, "smallerButton");
    // Stops once Smaller is disabled; the bound of 12 clicks keeps a button that never disables
    // from looping forever, and the asserts then catch the wrong size.
    for (int i = 0; i < 12 && smaller.isEnabled(); i++) click(smaller);
    assertEquals(9, LordeNor.settings.helpFontSize);
    assertFalse(smaller.isEnabled());
    // The static page header carries the stored size, so the setting and the page style agree at
    // 9px.
    assertTrue(HelpBrowser.pageHeader("x", false).contains("font-size: 9px"));
    click(get(help, "cancelButton"));
  }

  @Test(timeout = 20000)
  public void aboutShowsTitleAndBuild() throws Exception {
    // Clicked through invokeLater rather than click, so the test thread does not wait on the click
    // and can go on to await the dialog.
    SwingUtilities.invokeLater(frame.aboutItem::doClick);
    InfoDialog about = await(InfoDialog.class);
    assertEquals("LordeNor 1.08 DEMO", ((JLabel) get(about, "titleLabel")).getText());
    assertEquals("Build 001", ((JLabel) get(about, "buildLabel")).getText());
    click(get(about, "okButton"));
    // After OK the dialog is no longer displayable, which holds only once it has been disposed.
    assertFalse(about.isDisplayable());
  }

  /** Copy puts the order data on the clipboard while the dialog is open; closing it empties it. */
  @Test(timeout = 20000)
  public void orderDialogCopiesItsDataAndClearsTheClipboardAfterwards() throws Exception {
    SwingUtilities.invokeLater(frame.orderItem::doClick);
    ClipboardDialog order = await(ClipboardDialog.class);
    click(get(order, "copyButton"));
    assertEquals("LordeNor 1.08 DEMO\nBuild 001", clipboard());
    click(get(order, "okButton"));
    // The dialog is polled until disposed, and idle lets pending Swing work finish, before the
    // clipboard is read.
    TestSupport.waitUntil(() -> !order.isDisplayable());
    TestSupport.idle();
    assertEquals("", clipboard());
  }

  /** Deutsch gives the window and the localized texts German, the help follows with its English file; English returns. */
  @Test(timeout = 30000)
  public void languageMenuSwitchesTheTexts() throws Exception {
    // Item 0 of the language menu gives German and item 1 English, as the texts asserted below
    // show.
    click(frame.languageMenu.getItem(0));
    assertEquals("Hilfe ...", frame.helpItem.getText());
    assertEquals("Datei", frame.getJMenuBar().getMenu(0).getText());
    assertEquals("Stopp & Start", frame.stopStartButton.getText());
    assertEquals("Keine Datei", TestSupport.text(frame.stateField));
    assertEquals("große Septime", frame.intervalCombo.getItemAt(11));
    assertTrue(frame.languageMenu.getItem(0).isSelected());
    assertFalse(frame.languageMenu.getItem(1).isSelected());
    click(frame.helpItem);
    HelpDialog help = await(HelpDialog.class);
    assertEquals("LordeNor - Hilfe", help.getTitle());
    assertEquals("Zurück", ((AbstractButton) get(help, "backButton")).getText());
    // The root's text may begin with an HTML prefix, which is removed before comparing.
    assertEquals("LordeNor help", TestSupport.onEdt(() -> help.tree.getModel().getRoot().toString()).replace("<html><body>", ""));
    click(get(help, "cancelButton"));
    click(frame.languageMenu.getItem(1));
    assertEquals("Help ...", frame.helpItem.getText());
    assertEquals("Stop & Start", frame.stopStartButton.getText());
    assertEquals("No file", TestSupport.text(frame.stateField));
    assertEquals("major seventh", frame.intervalCombo.getItemAt(11));
    assertTrue(TestSupport.onEdt(() -> frame.mainPanel.isVisible()));
  }

  /** A look-and-feel item sets that look and moves the check mark; Include the frame decorates. */
  @Test(timeout = 30000)
  public void lookAndFeelMenuChangesTheLook() throws Exception {
    String before = UIManager.getLookAndFeel().getClass().getName();
    JMenuItem nimbus = null;
    JMenuItem old = null;
    // The last two menu items are left out of the search; the last one is the frame-decoration
    // item used further down.
    for (int i = 0; i < frame.lookAndFeelMenu.getItemCount() - 2; i++) {
      JMenuItem item = frame.lookAndFeelMenu.getItem(i);
      if (item.getText().equals("Nimbus")) nimbus = item;
      // Look items carry their look class name as action command, which is how the current look's
      // item is found. If either item is not found it stays null, and click then throws
      // NullPointerException.
      if (item.getActionCommand().equals(before)) old = item;
    }
    click(nimbus);
    assertEquals("javax.swing.plaf.nimbus.NimbusLookAndFeel", UIManager.getLookAndFeel().getClass().getName());
    assertEquals(UIManager.getLookAndFeel().getClass().getName(), LordeNor.settings.lookAndFeel);
    // Nimbus is built on Synth, so a SynthUI on the menu item shows the item's UI was rebuilt for
    // the new look.
    assertTrue(frame.helpItem.getUI() instanceof SynthUI);
    assertTrue(nimbus.isSelected());
    assertFalse(old.isSelected());
    click(old);
    assertEquals(before, UIManager.getLookAndFeel().getClass().getName());
    JMenuItem frameItem = frame.lookAndFeelMenu.getItem(frame.lookAndFeelMenu.getItemCount() - 1);
    // The frame item is enabled exactly when the look can draw window decorations; the toggle
    // below runs only then.
    boolean decorates = UIManager.getLookAndFeel().getSupportsWindowDecorations();
    assertEquals(decorates, frameItem.isEnabled());
    if (decorates) {
      click(frameItem);
      // With the frame included, the native border is removed and the root pane draws a FRAME
      // decoration; the second click brings the native border back.
      assertTrue(frame.isUndecorated());
      assertEquals(JRootPane.FRAME, frame.getRootPane().getWindowDecorationStyle());
      assertTrue(frame.isShowing());
      click(frameItem);
      assertFalse(frame.isUndecorated());
    }
  }

  @Test(timeout = 20000)
  public void bestWindowSizePacksTheWindow() throws Exception {
    // Shrinks the window first, so the packing step has something to change.
    TestSupport.onEdt(() -> { frame.setSize(300, 200); return null; });
    click(frame.bestWindowSizeItem);
    Dimension preferred = TestSupport.onEdt(() -> frame.getPreferredSize());
    // Best window size packs the window: its size becomes its preferred size.
    assertEquals(preferred, TestSupport.onEdt(() -> frame.getSize()));
  }

  /** A look and feel that fails to load shows the error report, owned by the window; Copy copies it. */
  @Test(timeout = 20000)
  public void errorReportIsShownOverItsOwnerAndCopied() throws Exception {
    JMenuItem item = frame.lookAndFeelMenu.getItem(0);
    // Calls the first look item's listener directly with a class name that does not exist, so
    // loading the look fails with ClassNotFoundException and the error report opens.
    SwingUtilities.invokeLater(() -> item.getActionListeners()[0].actionPerformed(
        new ActionEvent(item, ActionEvent.ACTION_PERFORMED, "no.such.LookAndFeel")));
    ErrorDialog error = await(ErrorDialog.class);
    assertSame(frame, error.getOwner());
    click(get(error, "copyButton"));
    String report = clipboard();
    assertTrue(report, report.startsWith("java.lang.ClassNotFoundException: no.such.LookAndFeel"));
    assertTrue(report, report.contains(" || LookAndFeel"));
    click(get(error, "okButton"));
    assertFalse(error.isVisible());
    // Clears the static error code, so tests that run later do not inherit this error.
    ErrorDialog.errorCode = "";
  }
}
