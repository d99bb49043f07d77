package lordenor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Utility listener class that dispatches events for all types and delegates to static methods
 * that are called with the LordeNor instance as first parameter
 */
final class EventDispatcher implements ActionListener,
                                       ComponentListener,
                                       FocusListener,
                                       MouseWheelListener,
                                       WindowListener,
                                       ChangeListener
{

  /**
   * Owner of instance
   */
  private LordeNor hive;

  /**
   * Constructor
   *
   * @param hive instance to dispatch events to
   */
  EventDispatcher(LordeNor hive)
  {
    this.hive = hive;
  }

  /**
   * Dispatch ActionEvent
   *
   * @param event any ActionEvent
   */
  public final void actionPerformed(ActionEvent event)
  {
    // Dispatch is by identity of the event source; a source not listed is ignored.
    if (event.getSource() == hive.startButton)
      hive.startActionPerformed(event);
    else if (event.getSource() == hive.pauseButton)
      hive.pauseActionPerformed(event);
    else if (event.getSource() == hive.stopButton)
      hive.stopActionPerformed(event);
    else if (event.getSource() == hive.stopStartButton)
      hive.restartActionPerformed(event);
    else if (event.getSource() == hive.sequelButton)
      hive.sequelActionPerformed(event);
    else if (event.getSource() == hive.cueTopButton)
      hive.cueTopActionPerformed(event);
    else if (event.getSource() == hive.cueSideButton)
      hive.cueSideActionPerformed(event);
    else if (event.getSource() == hive.bookmarkButton)
      hive.bookmarkButtonActionPerformed(event);
    else if (event.getSource() == hive.namedButton)
      hive.namedActionPerformed(event);
    else if (event.getSource() == hive.namedSeriallyButton)
      hive.namedSeriallyActionPerformed(event);
    else if (event.getSource() == hive.backButton)
      hive.moveBackActionPerformed(event);
    else if (event.getSource() == hive.fromThereButton)
      hive.moveFromThereActionPerformed(event);
    else if (event.getSource() == hive.behindButton)
      hive.moveForwardActionPerformed(event);
    else if (event.getSource() == hive.nameThisButton)
      hive.nameThisActionPerformed(event);
    else if (event.getSource() == hive.beginButton)
      hive.toStartActionPerformed(event);
    else if (event.getSource() == hive.hereButton)
      hive.toCurrentActionPerformed(event);
    else if (event.getSource() == hive.intervalCombo)
      hive.intervalComboActionPerformed(event);
    else if (event.getSource() == hive.directionCombo)
      hive.directionComboActionPerformed(event);
    else if (event.getSource() == hive.soonButton)
      hive.soonActionPerformed(event);
    else if (event.getSource() == hive.nowButton)
      hive.nowActionPerformed(event);
    else if (event.getSource() == hive.tuttiButton)
      hive.tuttiActionPerformed(event);
    else if (event.getSource() == hive.chooseButton)
      hive.chooseActionPerformed(event);
    else if (event.getSource() == hive.showAllCheck)
      hive.showAllActionPerformed(event);
    else if (event.getSource() == hive.secondsRadio)
      hive.secondsRadioActionPerformed(event);
    else if (event.getSource() == hive.quartersRadio)
      hive.quartersRadioActionPerformed(event);
    else if (event.getSource() == hive.scoreOnCheck)
      hive.scoreOnActionPerformed(event);
    else if (event.getSource() == hive.lyricsCheck)
      hive.lyricsActionPerformed(event);
    else if (event.getSource() == hive.textCheck)
      hive.textActionPerformed(event);
    else if (event.getSource() == hive.horizontalScrollbarCheck)
      hive.horizontalScrollbarActionPerformed(event);
    else if (event.getSource() == hive.transposeCheck)
      hive.transposeCheckActionPerformed(event);
    else if (event.getSource() == hive.openItem)
      LordeNor.openItemActionPerformed(hive, event);
    else if (event.getSource() == hive.saveWithTempiItem)
      LordeNor.saveWithTempiActionPerformed(hive, event);
    else if (event.getSource() == hive.saveTempiItem)
      LordeNor.saveTempiActionPerformed(hive, event);
    else if (event.getSource() == hive.exitItem)
      LordeNor.exitItemActionPerformed(hive, event);
    else if (event.getSource() == hive.generalOptionsItem)
      LordeNor.generalOptionsActionPerformed(hive, event);
    else if (event.getSource() == hive.notationOptionsItem)
      LordeNor.notationOptionsActionPerformed(hive, event);
    else if (event.getSource() == hive.conductingOptionsItem)
      LordeNor.conductingOptionsActionPerformed(hive, event);
    else if (event.getSource() == hive.fileOptionsItem)
      LordeNor.fileOptionsActionPerformed(hive, event);
    else if (event.getSource() == hive.copyFileOptionsItem)
      LordeNor.copyFileOptionsActionPerformed(hive, event);
    else if (event.getSource() == hive.bestWindowSizeItem)
      LordeNor.bestWindowSizeActionPerformed(hive, event);
    else if (event.getSource() == hive.fontSizeItem)
      LordeNor.fontSizeActionPerformed(hive, event);
    else if (event.getSource() == hive.tuneItem)
      LordeNor.tuneActionPerformed(hive, event);
    else if (event.getSource() == hive.reopenDevicesItem)
      LordeNor.reopenDevicesActionPerformed(hive, event);
    else if (event.getSource() == hive.orderItem)
      LordeNor.orderActionPerformed(hive, event);
    else if (event.getSource() == hive.helpItem)
      LordeNor.helpItemActionPerformed(hive, event);
    else if (event.getSource() == hive.aboutItem)
      LordeNor.aboutActionPerformed(hive, event);
  }

  /**
   * Dispatch ComponentEvent
   *
   * @param event any ComponentEvent
   */
  public final void componentHidden(ComponentEvent event)
  {
  }

  /**
   * Dispatch ComponentEvent
   *
   * @param event any ComponentEvent
   */
  public final void componentMoved(ComponentEvent event)
  {
  }

  /**
   * Dispatch ComponentEvent
   *
   * @param event any ComponentEvent
   */
  public final void componentResized(ComponentEvent event)
  {
    // Only resizes of the split pane and content panel are handled; other sources do nothing.
    if (event.getSource() == hive.splitPane)
      LordeNor.splitPaneComponentResized(hive, event);
    else if (event.getSource() == hive.contentPanel)
      LordeNor.contentPanelComponentResized(hive, event);
  }

  /**
   * Dispatch ComponentEvent
   *
   * @param event any ComponentEvent
   */
  public final void componentShown(ComponentEvent event)
  {
    if (event.getSource() == hive.upperScrollPane)
      LordeNor.upperScrollPaneComponentShown(hive, event);
    else if (event.getSource() == hive.scoreScrollPane || event.getSource() == hive)
      LordeNor.scoreComponentShown(hive, event);
  }

  /**
   * Dispatch FocusEvent
   *
   * @param event any FocusEvent
   */
  public final void focusGained(FocusEvent event)
  {
    // Focus and window events are handled only when the source is the main window.
    if (event.getSource() == hive)
      LordeNor.formFocusGained(hive, event);
  }

  /**
   * Dispatch FocusEvent
   *
   * @param event any FocusEvent
   */
  public final void focusLost(FocusEvent event)
  {
    if (event.getSource() == hive)
      LordeNor.formFocusLost(hive, event);
  }

  /**
   * Dispatch MouseWheelEvent
   *
   * @param event any MouseWheelEvent
   */
  public final void mouseWheelMoved(MouseWheelEvent event)
  {
    // Wheel events are handled only for the main scroll pane.
    if (event.getSource() == hive.scoreScrollPane)
      LordeNor.scoreMouseWheelMoved(hive, event);
  }

  /**
   * Dispatch WindowEvent
   *
   * @param event any WindowEvent
   */
  public final void windowActivated(WindowEvent event)
  {
    if (event.getSource() == hive)
      LordeNor.formWindowActivated(hive, event);
  }

  /**
   * Dispatch WindowEvent
   *
   * @param event any WindowEvent
   */
  public final void windowClosed(WindowEvent event)
  {
  }

  /**
   * Dispatch WindowEvent
   *
   * @param event any WindowEvent
   */
  public final void windowClosing(WindowEvent event)
  {
    if (event.getSource() == hive)
      LordeNor.formWindowClosing(hive, event);
  }

  /**
   * Dispatch WindowEvent
   *
   * @param event any WindowEvent
   */
  public final void windowDeactivated(WindowEvent event)
  {
    if (event.getSource() == hive)
      LordeNor.formWindowDeactivated(hive, event);
  }

  /**
   * Dispatch WindowEvent
   *
   * @param event any WindowEvent
   */
  public final void windowDeiconified(WindowEvent event)
  {
  }

  /**
   * Dispatch WindowEvent
   *
   * @param event any WindowEvent
   */
  public final void windowIconified(WindowEvent event)
  {
  }

  /**
   * Dispatch WindowEvent
   *
   * @param event any WindowEvent
   */
  public final void windowOpened(WindowEvent event)
  {
  }

  /**
   * Dispatch ChangeEvent
   *
   * @param event any ChangeEvent
   */
  public final void stateChanged(ChangeEvent event)
  {
    // Spinner changes are matched by identity in the same way; an unknown source is ignored.
    if (event.getSource() == hive.barNumberSpinner)
      LordeNor.barNumberSpinnerStateChanged(hive, event);
    else if (event.getSource() == hive.turnSpinner)
      LordeNor.turnSpinnerStateChanged(hive, event);
    else if (event.getSource() == hive.barRunningSpinner)
      LordeNor.barRunningSpinnerStateChanged(hive, event);
    else if (event.getSource() == hive.beatSpinner)
      LordeNor.beatSpinnerStateChanged(hive, event);
    else if (event.getSource() == hive.changeBarsSpinner)
      LordeNor.changeBarsSpinnerStateChanged(hive, event);
    else if (event.getSource() == hive.semitonesSpinner)
      LordeNor.semitonesSpinnerStateChanged(hive, event);
    else if (event.getSource() == hive.octaveSpinner)
      LordeNor.octaveSpinnerStateChanged(hive, event);
    else if (event.getSource() == hive.notesSizeSpinner)
      LordeNor.notesSizeSpinnerStateChanged(hive, event);
    else if (event.getSource() == hive.textSizeSpinner)
      LordeNor.textSizeSpinnerStateChanged(hive, event);
    else if (event.getSource() == hive.secondsScaleSpinner)
      LordeNor.secondsScaleSpinnerStateChanged(hive, event);
    else if (event.getSource() == hive.quartersScaleSpinner)
      LordeNor.quartersScaleSpinnerStateChanged(hive, event);
  }
}
