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
      LordeNor.handleEditButton(hive, event);
    else if (event.getSource() == hive.pauseButton)
      LordeNor.handlePauseButton(hive, event);
    else if (event.getSource() == hive.nextButton)
      LordeNor.handleNextButton(hive, event);
    else if (event.getSource() == hive.prevButton)
      LordeNor.handlePrevButton(hive, event);
    else if (event.getSource() == hive.applyButton)
      LordeNor.handleApplyButton(hive, event);
    else if (event.getSource() == hive.cueTopButton)
      LordeNor.handleCueTopButton(hive, event);
    else if (event.getSource() == hive.cueSideButton)
      LordeNor.handleCueSideButton(hive, event);
    else if (event.getSource() == hive.bookmarkButton)
      LordeNor.handleBookmarkButton(hive, event);
    else if (event.getSource() == hive.buttonA)
      LordeNor.handleButtonA(hive, event);
    else if (event.getSource() == hive.buttonB)
      LordeNor.handleButtonB(hive, event);
    else if (event.getSource() == hive.backButton)
      LordeNor.handleBackButton(hive, event);
    else if (event.getSource() == hive.browseButton)
      LordeNor.handleBrowseButton(hive, event);
    else if (event.getSource() == hive.behindButton)
      LordeNor.handleBehindButton(hive, event);
    else if (event.getSource() == hive.addButton)
      LordeNor.handleAddButton(hive, event);
    else if (event.getSource() == hive.beginButton)
      LordeNor.handleBeginButton(hive, event);
    else if (event.getSource() == hive.addBookmarkButton)
      LordeNor.handleAddBookmarkButton(hive, event);
    else if (event.getSource() == hive.intervalCombo)
      LordeNor.handleIntervalCombo(hive, event);
    else if (event.getSource() == hive.directionCombo)
      LordeNor.handleDirectionCombo(hive, event);
    else if (event.getSource() == hive.applyTransposeButton)
      LordeNor.handleApplyTransposeButton(hive, event);
    else if (event.getSource() == hive.nowButton)
      LordeNor.handleNowButton(hive, event);
    else if (event.getSource() == hive.buttonE)
      LordeNor.handleButtonE(hive, event);
    else if (event.getSource() == hive.chooseButton)
      LordeNor.handleChooseButton(hive, event);
    else if (event.getSource() == hive.checkUndo)
      LordeNor.handleCheckUndo(hive, event);
    else if (event.getSource() == hive.justRadio)
      LordeNor.handleJustRadio(hive, event);
    else if (event.getSource() == hive.equalRadio)
      LordeNor.handleEqualRadio(hive, event);
    else if (event.getSource() == hive.checkPlay)
      LordeNor.handleCheckPlay(hive, event);
    else if (event.getSource() == hive.checkOptionA)
      LordeNor.handleCheckOptionA(hive, event);
    else if (event.getSource() == hive.checkOptionB)
      LordeNor.handleCheckOptionB(hive, event);
    else if (event.getSource() == hive.checkFollow)
      LordeNor.handleCheckFollow(hive, event);
    else if (event.getSource() == hive.checkSyncA)
      LordeNor.handleCheckSyncA(hive, event);
    else if (event.getSource() == hive.openItem)
      LordeNor.handleOpenItem(hive, event);
    else if (event.getSource() == hive.loadItem)
      LordeNor.handleLoadItem(hive, event);
    else if (event.getSource() == hive.recentFileItem)
      LordeNor.handleRecentFileItem(hive, event);
    else if (event.getSource() == hive.exitItem)
      LordeNor.handleExitItem(hive, event);
    else if (event.getSource() == hive.generalOptionsItem)
      LordeNor.handleGeneralOptionsItem(hive, event);
    else if (event.getSource() == hive.aboutItem2)
      LordeNor.handleAboutItem2(hive, event);
    else if (event.getSource() == hive.conductingOptionsItem)
      LordeNor.handleConductingOptionsItem(hive, event);
    else if (event.getSource() == hive.fileOptionsItem)
      LordeNor.handleFileOptionsItem(hive, event);
    else if (event.getSource() == hive.copyFileOptionsItem)
      LordeNor.handleCopyFileOptionsItem(hive, event);
    else if (event.getSource() == hive.bestWindowSizeItem)
      LordeNor.handleBestWindowSizeItem(hive, event);
    else if (event.getSource() == hive.fontSizeItem)
      LordeNor.handleFontSizeItem(hive, event);
    else if (event.getSource() == hive.resetItem)
      LordeNor.handleResetItem(hive, event);
    else if (event.getSource() == hive.bookmarkItem)
      LordeNor.handleBookmarkItem(hive, event);
    else if (event.getSource() == hive.copyItem)
      LordeNor.handleCopyItem(hive, event);
    else if (event.getSource() == hive.helpItem)
      LordeNor.handleHelpItem(hive, event);
    else if (event.getSource() == hive.aboutItem)
      LordeNor.handleAboutItem(hive, event);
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
      LordeNor.handleSplitPaneResized(hive, event);
    else if (event.getSource() == hive.contentPanel)
      LordeNor.handleContentPanelResized(hive, event);
  }

  /**
   * Dispatch ComponentEvent
   *
   * @param event any ComponentEvent
   */
  public final void componentShown(ComponentEvent event)
  {
    if (event.getSource() == hive.lowerScrollPane)
      LordeNor.handleLowerScrollShown(hive, event);
    else if (event.getSource() == hive.scrollPane)
      LordeNor.handleScrollPaneShown(hive, event);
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
      LordeNor.handleFocusGained(hive, event);
  }

  /**
   * Dispatch FocusEvent
   *
   * @param event any FocusEvent
   */
  public final void focusLost(FocusEvent event)
  {
    if (event.getSource() == hive)
      LordeNor.handleFocusLost(hive, event);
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
      LordeNor.handleMouseWheel(hive, event);
  }

  /**
   * Dispatch WindowEvent
   *
   * @param event any WindowEvent
   */
  public final void windowActivated(WindowEvent event)
  {
    if (event.getSource() == hive)
      LordeNor.handleWindowActivated(hive, event);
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
      LordeNor.handleWindowClosing(hive, event);
  }

  /**
   * Dispatch WindowEvent
   *
   * @param event any WindowEvent
   */
  public final void windowDeactivated(WindowEvent event)
  {
    if (event.getSource() == hive)
      LordeNor.handleWindowDeactivated(hive, event);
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
      LordeNor.handleSpinnerA(hive, event);
    else if (event.getSource() == hive.chorusSpinner)
      LordeNor.handleChorusSpinner(hive, event);
    else if (event.getSource() == hive.barSpinner)
      LordeNor.handleBarSpinner(hive, event);
    else if (event.getSource() == hive.beatSpinner)
      LordeNor.handleBeatSpinner(hive, event);
    else if (event.getSource() == hive.changeBarsSpinner)
      LordeNor.handleChangeBarsSpinner(hive, event);
    else if (event.getSource() == hive.durationSpinner)
      LordeNor.handleDurationSpinner(hive, event);
    else if (event.getSource() == hive.octaveSpinner)
      LordeNor.handleOctaveSpinner(hive, event);
    else if (event.getSource() == hive.divisionSpinner)
      LordeNor.handleDivisionSpinner(hive, event);
    else if (event.getSource() == hive.gainSpinner)
      LordeNor.handleGainSpinner(hive, event);
    else if (event.getSource() == hive.bpmSpinner)
      LordeNor.handleBpmSpinner(hive, event);
    else if (event.getSource() == hive.lowSpinnerA)
      LordeNor.handleLowSpinnerA(hive, event);
  }
}
