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
  private LordeNor lordeNor;

  /**
   * Constructor
   *
   * @param lordeNor instance to dispatch events to
   */
  EventDispatcher(LordeNor lordeNor)
  {
    this.lordeNor = lordeNor;
  }

  /**
   * Dispatch ActionEvent
   *
   * @param event any ActionEvent
   */
  public final void actionPerformed(ActionEvent event)
  {
    // Dispatch is by identity of the event source; a source not listed is ignored.
    if (event.getSource() == lordeNor.editButton)
      lordeNor.midiOutActionPerformed(event);
    else if (event.getSource() == lordeNor.pauseButton)
      lordeNor.beatActionPerformed(event);
    else if (event.getSource() == lordeNor.nextButton)
      lordeNor.stopActionPerformed(event);
    else if (event.getSource() == lordeNor.prevButton)
      lordeNor.restartActionPerformed(event);
    else if (event.getSource() == lordeNor.applyButton)
      lordeNor.sequelActionPerformed(event);
    else if (event.getSource() == lordeNor.cueTopButton)
      lordeNor.nextSongActionPerformed(event);
    else if (event.getSource() == lordeNor.cueSideButton)
      lordeNor.previousSongActionPerformed(event);
    else if (event.getSource() == lordeNor.bookmarkButton)
      lordeNor.bookmarkButtonActionPerformed(event);
    else if (event.getSource() == lordeNor.buttonA)
      lordeNor.buttonAActionPerformed(event);
    else if (event.getSource() == lordeNor.buttonB)
      lordeNor.buttonBActionPerformed(event);
    else if (event.getSource() == lordeNor.backButton)
      lordeNor.moveBackActionPerformed(event);
    else if (event.getSource() == lordeNor.browseButton)
      lordeNor.moveRepeatActionPerformed(event);
    else if (event.getSource() == lordeNor.behindButton)
      lordeNor.moveForwardActionPerformed(event);
    else if (event.getSource() == lordeNor.addButton)
      lordeNor.trackOptionActionPerformed(event);
    else if (event.getSource() == lordeNor.beginButton)
      lordeNor.toStartActionPerformed(event);
    else if (event.getSource() == lordeNor.addBookmarkButton)
      lordeNor.toCurrentActionPerformed(event);
    else if (event.getSource() == lordeNor.intervalCombo)
      lordeNor.previousMarkActionPerformed(event);
    else if (event.getSource() == lordeNor.directionCombo)
      lordeNor.nextMarkActionPerformed(event);
    else if (event.getSource() == lordeNor.applyTransposeButton)
      lordeNor.repeatBeatActionPerformed(event);
    else if (event.getSource() == lordeNor.nowButton)
      lordeNor.skipBeatActionPerformed(event);
    else if (event.getSource() == lordeNor.buttonE)
      lordeNor.muteAllActionPerformed(event);
    else if (event.getSource() == lordeNor.chooseButton)
      lordeNor.trackResetActionPerformed(event);
    else if (event.getSource() == lordeNor.checkUndo)
      lordeNor.checkUndoActionPerformed(event);
    else if (event.getSource() == lordeNor.justRadio)
      lordeNor.justRadioActionPerformed(event);
    else if (event.getSource() == lordeNor.equalRadio)
      lordeNor.equalRadioActionPerformed(event);
    else if (event.getSource() == lordeNor.checkPlay)
      lordeNor.checkPlayActionPerformed(event);
    else if (event.getSource() == lordeNor.checkOptionA)
      lordeNor.checkOptionAActionPerformed(event);
    else if (event.getSource() == lordeNor.checkOptionB)
      lordeNor.checkOptionBActionPerformed(event);
    else if (event.getSource() == lordeNor.checkFollow)
      lordeNor.checkFollowActionPerformed(event);
    else if (event.getSource() == lordeNor.checkSyncA)
      lordeNor.checkSyncAActionPerformed(event);
    else if (event.getSource() == lordeNor.openItem)
      LordeNor.openItemActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.loadItem)
      LordeNor.fileMenuItemActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.recentFileItem)
      LordeNor.filePopupItemActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.exitItem)
      LordeNor.exitItemActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.generalOptionsItem)
      LordeNor.secondActionItemActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.aboutItem2)
      LordeNor.thirdActionItemActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.conductingOptionsItem)
      LordeNor.assignmentsItemActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.fileOptionsItem)
      LordeNor.playItemActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.copyFileOptionsItem)
      LordeNor.fileButtonActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.bestWindowSizeItem)
      LordeNor.packItemActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.fontSizeItem)
      LordeNor.channelsItemActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.resetItem)
      LordeNor.tuningItemActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.bookmarkItem)
      LordeNor.reconnectItemActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.copyItem)
      LordeNor.clipboardItemActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.helpItem)
      LordeNor.helpItemActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.aboutItem)
      LordeNor.infoItemActionPerformed(lordeNor, event);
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
    if (event.getSource() == lordeNor.splitPane)
      LordeNor.viewComponentResized(lordeNor, event);
    else if (event.getSource() == lordeNor.contentPanel)
      LordeNor.contentPanelComponentResized(lordeNor, event);
  }

  /**
   * Dispatch ComponentEvent
   *
   * @param event any ComponentEvent
   */
  public final void componentShown(ComponentEvent event)
  {
    if (event.getSource() == lordeNor.lowerScrollPane)
      LordeNor.viewComponentMoved(lordeNor, event);
    else if (event.getSource() == lordeNor.scrollPane || event.getSource() == lordeNor)
      LordeNor.contentPanelComponentShown(lordeNor, event);
  }

  /**
   * Dispatch FocusEvent
   *
   * @param event any FocusEvent
   */
  public final void focusGained(FocusEvent event)
  {
    // Focus and window events are handled only when the source is the main window.
    if (event.getSource() == lordeNor)
      LordeNor.formFocusGained(lordeNor, event);
  }

  /**
   * Dispatch FocusEvent
   *
   * @param event any FocusEvent
   */
  public final void focusLost(FocusEvent event)
  {
    if (event.getSource() == lordeNor)
      LordeNor.formFocusLost(lordeNor, event);
  }

  /**
   * Dispatch MouseWheelEvent
   *
   * @param event any MouseWheelEvent
   */
  public final void mouseWheelMoved(MouseWheelEvent event)
  {
    // Wheel events are handled only for the main scroll pane.
    if (event.getSource() == lordeNor.scrollPane)
      LordeNor.contentMouseWheelMoved(lordeNor, event);
  }

  /**
   * Dispatch WindowEvent
   *
   * @param event any WindowEvent
   */
  public final void windowActivated(WindowEvent event)
  {
    if (event.getSource() == lordeNor)
      LordeNor.formWindowActivated(lordeNor, event);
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
    if (event.getSource() == lordeNor)
      LordeNor.formWindowClosing(lordeNor, event);
  }

  /**
   * Dispatch WindowEvent
   *
   * @param event any WindowEvent
   */
  public final void windowDeactivated(WindowEvent event)
  {
    if (event.getSource() == lordeNor)
      LordeNor.formWindowDeactivated(lordeNor, event);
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
    if (event.getSource() == lordeNor.spinnerA)
      LordeNor.positionSpinnerStateChanged(lordeNor, event);
    else if (event.getSource() == lordeNor.chorusSpinner)
      LordeNor.positionSpinner2StateChanged(lordeNor, event);
    else if (event.getSource() == lordeNor.barSpinner)
      LordeNor.rangeStartStateChanged(lordeNor, event);
    else if (event.getSource() == lordeNor.beatSpinner)
      LordeNor.rangeEndStateChanged(lordeNor, event);
    else if (event.getSource() == lordeNor.changeBarsSpinner)
      LordeNor.changeBarsSpinnerStateChanged(lordeNor, event);
    else if (event.getSource() == lordeNor.durationSpinner)
      LordeNor.durationSpinnerStateChanged(lordeNor, event);
    else if (event.getSource() == lordeNor.octaveSpinner)
      LordeNor.shiftSpinnerStateChanged(lordeNor, event);
    else if (event.getSource() == lordeNor.divisionSpinner)
      LordeNor.divisionSpinnerStateChanged(lordeNor, event);
    else if (event.getSource() == lordeNor.gainSpinner)
      LordeNor.gainSpinnerStateChanged(lordeNor, event);
    else if (event.getSource() == lordeNor.bpmSpinner)
      LordeNor.bpmSpinnerStateChanged(lordeNor, event);
    else if (event.getSource() == lordeNor.lowSpinnerA)
      LordeNor.lowSpinnerAStateChanged(lordeNor, event);
  }
}
