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
    if (event.getSource() == hive.editButton)
      hive.midiOutActionPerformed(event);
    else if (event.getSource() == hive.pauseButton)
      hive.beatActionPerformed(event);
    else if (event.getSource() == hive.nextButton)
      hive.stopActionPerformed(event);
    else if (event.getSource() == hive.prevButton)
      hive.restartActionPerformed(event);
    else if (event.getSource() == hive.applyButton)
      hive.sequelActionPerformed(event);
    else if (event.getSource() == hive.cueTopButton)
      hive.nextSongActionPerformed(event);
    else if (event.getSource() == hive.cueSideButton)
      hive.previousSongActionPerformed(event);
    else if (event.getSource() == hive.bookmarkButton)
      hive.bookmarkButtonActionPerformed(event);
    else if (event.getSource() == hive.buttonA)
      hive.buttonAActionPerformed(event);
    else if (event.getSource() == hive.buttonB)
      hive.buttonBActionPerformed(event);
    else if (event.getSource() == hive.backButton)
      hive.moveBackActionPerformed(event);
    else if (event.getSource() == hive.browseButton)
      hive.moveRepeatActionPerformed(event);
    else if (event.getSource() == hive.behindButton)
      hive.moveForwardActionPerformed(event);
    else if (event.getSource() == hive.addButton)
      hive.trackOptionActionPerformed(event);
    else if (event.getSource() == hive.beginButton)
      hive.toStartActionPerformed(event);
    else if (event.getSource() == hive.addBookmarkButton)
      hive.toCurrentActionPerformed(event);
    else if (event.getSource() == hive.intervalCombo)
      hive.previousMarkActionPerformed(event);
    else if (event.getSource() == hive.directionCombo)
      hive.nextMarkActionPerformed(event);
    else if (event.getSource() == hive.applyTransposeButton)
      hive.repeatBeatActionPerformed(event);
    else if (event.getSource() == hive.nowButton)
      hive.skipBeatActionPerformed(event);
    else if (event.getSource() == hive.buttonE)
      hive.muteAllActionPerformed(event);
    else if (event.getSource() == hive.chooseButton)
      hive.trackResetActionPerformed(event);
    else if (event.getSource() == hive.checkUndo)
      hive.checkUndoActionPerformed(event);
    else if (event.getSource() == hive.justRadio)
      hive.justRadioActionPerformed(event);
    else if (event.getSource() == hive.equalRadio)
      hive.equalRadioActionPerformed(event);
    else if (event.getSource() == hive.checkPlay)
      hive.checkPlayActionPerformed(event);
    else if (event.getSource() == hive.checkOptionA)
      hive.checkOptionAActionPerformed(event);
    else if (event.getSource() == hive.checkOptionB)
      hive.checkOptionBActionPerformed(event);
    else if (event.getSource() == hive.checkFollow)
      hive.checkFollowActionPerformed(event);
    else if (event.getSource() == hive.checkSyncA)
      hive.checkSyncAActionPerformed(event);
    else if (event.getSource() == hive.openItem)
      LordeNor.openItemActionPerformed(hive, event);
    else if (event.getSource() == hive.loadItem)
      LordeNor.fileMenuItemActionPerformed(hive, event);
    else if (event.getSource() == hive.recentFileItem)
      LordeNor.filePopupItemActionPerformed(hive, event);
    else if (event.getSource() == hive.exitItem)
      LordeNor.exitItemActionPerformed(hive, event);
    else if (event.getSource() == hive.generalOptionsItem)
      LordeNor.secondActionItemActionPerformed(hive, event);
    else if (event.getSource() == hive.aboutItem2)
      LordeNor.thirdActionItemActionPerformed(hive, event);
    else if (event.getSource() == hive.conductingOptionsItem)
      LordeNor.assignmentsItemActionPerformed(hive, event);
    else if (event.getSource() == hive.fileOptionsItem)
      LordeNor.playItemActionPerformed(hive, event);
    else if (event.getSource() == hive.copyFileOptionsItem)
      LordeNor.fileButtonActionPerformed(hive, event);
    else if (event.getSource() == hive.bestWindowSizeItem)
      LordeNor.packItemActionPerformed(hive, event);
    else if (event.getSource() == hive.fontSizeItem)
      LordeNor.channelsItemActionPerformed(hive, event);
    else if (event.getSource() == hive.resetItem)
      LordeNor.tuningItemActionPerformed(hive, event);
    else if (event.getSource() == hive.bookmarkItem)
      LordeNor.reconnectItemActionPerformed(hive, event);
    else if (event.getSource() == hive.copyItem)
      LordeNor.clipboardItemActionPerformed(hive, event);
    else if (event.getSource() == hive.helpItem)
      LordeNor.helpItemActionPerformed(hive, event);
    else if (event.getSource() == hive.aboutItem)
      LordeNor.infoItemActionPerformed(hive, event);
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
      LordeNor.viewComponentResized(hive, event);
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
    if (event.getSource() == hive.lowerScrollPane)
      LordeNor.viewComponentMoved(hive, event);
    else if (event.getSource() == hive.scrollPane || event.getSource() == hive)
      LordeNor.contentPanelComponentShown(hive, event);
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
    if (event.getSource() == hive.scrollPane)
      LordeNor.contentMouseWheelMoved(hive, event);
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
    if (event.getSource() == hive.spinnerA)
      LordeNor.positionSpinnerStateChanged(hive, event);
    else if (event.getSource() == hive.chorusSpinner)
      LordeNor.positionSpinner2StateChanged(hive, event);
    else if (event.getSource() == hive.barSpinner)
      LordeNor.rangeStartStateChanged(hive, event);
    else if (event.getSource() == hive.beatSpinner)
      LordeNor.rangeEndStateChanged(hive, event);
    else if (event.getSource() == hive.changeBarsSpinner)
      LordeNor.changeBarsSpinnerStateChanged(hive, event);
    else if (event.getSource() == hive.durationSpinner)
      LordeNor.durationSpinnerStateChanged(hive, event);
    else if (event.getSource() == hive.octaveSpinner)
      LordeNor.shiftSpinnerStateChanged(hive, event);
    else if (event.getSource() == hive.divisionSpinner)
      LordeNor.divisionSpinnerStateChanged(hive, event);
    else if (event.getSource() == hive.gainSpinner)
      LordeNor.gainSpinnerStateChanged(hive, event);
    else if (event.getSource() == hive.bpmSpinner)
      LordeNor.bpmSpinnerStateChanged(hive, event);
    else if (event.getSource() == hive.lowSpinnerA)
      LordeNor.lowSpinnerAStateChanged(hive, event);
  }
}
