/*
 * Routes each AWT or Swing event it receives to a handler on the owning LordeNor instance, picking
 * the handler by comparing the event source by reference with the owner's component fields.
 * Button, check box, radio and combo actions go to instance methods. Menu items and the resize,
 * show, focus, wheel, window and spinner events go to static methods that take the owner as their
 * first argument. One dispatcher can serve many components because the source test, not where it
 * was registered, chooses the target. Sources that match no field are dropped, and the callbacks
 * with empty bodies do nothing.
 */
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
    // Every dispatch reads its component fields from this owner; a field that is still null when
    // an event arrives can never equal the event's source, so that event finds no handler.
    this.lordeNor = lordeNor;
  }

  /**
   * Dispatch ActionEvent
   *
   * @param event any ActionEvent
   */
  public final void actionPerformed(ActionEvent event)
  {
    // The else-if chain compares by identity (==), so at most one handler runs per event and the
    // first matching field wins; an action from any unlisted source is ignored. From openItem
    // onward the handlers are static and receive the owner explicitly.
    if (event.getSource() == lordeNor.startButton)
      lordeNor.startActionPerformed(event);
    else if (event.getSource() == lordeNor.pauseButton)
      lordeNor.pauseActionPerformed(event);
    else if (event.getSource() == lordeNor.stopButton)
      lordeNor.stopActionPerformed(event);
    else if (event.getSource() == lordeNor.stopStartButton)
      lordeNor.restartActionPerformed(event);
    else if (event.getSource() == lordeNor.sequelButton)
      lordeNor.sequelActionPerformed(event);
    else if (event.getSource() == lordeNor.cueTopButton)
      lordeNor.cueTopActionPerformed(event);
    else if (event.getSource() == lordeNor.cueSideButton)
      lordeNor.cueSideActionPerformed(event);
    else if (event.getSource() == lordeNor.bookmarkButton)
      lordeNor.bookmarkButtonActionPerformed(event);
    else if (event.getSource() == lordeNor.namedButton)
      lordeNor.namedActionPerformed(event);
    else if (event.getSource() == lordeNor.namedSeriallyButton)
      lordeNor.namedSeriallyActionPerformed(event);
    else if (event.getSource() == lordeNor.backButton)
      lordeNor.moveBackActionPerformed(event);
    else if (event.getSource() == lordeNor.fromThereButton)
      lordeNor.moveFromThereActionPerformed(event);
    else if (event.getSource() == lordeNor.behindButton)
      lordeNor.moveForwardActionPerformed(event);
    else if (event.getSource() == lordeNor.nameThisButton)
      lordeNor.nameThisActionPerformed(event);
    else if (event.getSource() == lordeNor.beginButton)
      lordeNor.toStartActionPerformed(event);
    else if (event.getSource() == lordeNor.hereButton)
      lordeNor.toCurrentActionPerformed(event);
    else if (event.getSource() == lordeNor.intervalCombo)
      lordeNor.intervalComboActionPerformed(event);
    else if (event.getSource() == lordeNor.directionCombo)
      lordeNor.directionComboActionPerformed(event);
    else if (event.getSource() == lordeNor.soonButton)
      lordeNor.soonActionPerformed(event);
    else if (event.getSource() == lordeNor.nowButton)
      lordeNor.nowActionPerformed(event);
    else if (event.getSource() == lordeNor.tuttiButton)
      lordeNor.tuttiActionPerformed(event);
    else if (event.getSource() == lordeNor.chooseButton)
      lordeNor.chooseActionPerformed(event);
    else if (event.getSource() == lordeNor.showAllCheck)
      lordeNor.showAllActionPerformed(event);
    else if (event.getSource() == lordeNor.secondsRadio)
      lordeNor.secondsRadioActionPerformed(event);
    else if (event.getSource() == lordeNor.quartersRadio)
      lordeNor.quartersRadioActionPerformed(event);
    else if (event.getSource() == lordeNor.scoreOnCheck)
      lordeNor.scoreOnActionPerformed(event);
    else if (event.getSource() == lordeNor.lyricsCheck)
      lordeNor.lyricsActionPerformed(event);
    else if (event.getSource() == lordeNor.textCheck)
      lordeNor.textActionPerformed(event);
    else if (event.getSource() == lordeNor.horizontalScrollbarCheck)
      lordeNor.horizontalScrollbarActionPerformed(event);
    else if (event.getSource() == lordeNor.transposeCheck)
      lordeNor.transposeCheckActionPerformed(event);
    else if (event.getSource() == lordeNor.openItem)
      LordeNor.openItemActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.saveWithTempiItem)
      LordeNor.saveWithTempiActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.saveTempiItem)
      LordeNor.saveTempiActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.exitItem)
      LordeNor.exitItemActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.generalOptionsItem)
      LordeNor.generalOptionsActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.notationOptionsItem)
      LordeNor.notationOptionsActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.conductingOptionsItem)
      LordeNor.conductingOptionsActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.fileOptionsItem)
      LordeNor.fileOptionsActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.copyFileOptionsItem)
      LordeNor.copyFileOptionsActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.bestWindowSizeItem)
      LordeNor.bestWindowSizeActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.fontSizeItem)
      LordeNor.fontSizeActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.tuneItem)
      LordeNor.tuneActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.reopenDevicesItem)
      LordeNor.reopenDevicesActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.orderItem)
      LordeNor.orderActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.helpItem)
      LordeNor.helpItemActionPerformed(lordeNor, event);
    else if (event.getSource() == lordeNor.aboutItem)
      LordeNor.aboutActionPerformed(lordeNor, event);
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
    // Only resizes of the split pane and of the content panel are handled; a resize event from any
    // other source falls through with no action.
    if (event.getSource() == lordeNor.splitPane)
      LordeNor.splitPaneComponentResized(lordeNor, event);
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
    // The score handler serves two sources, the score scroll pane and the owner frame itself, so
    // showing either runs the same static method; the upper scroll pane is tested first and keeps
    // its own handler.
    if (event.getSource() == lordeNor.upperScrollPane)
      LordeNor.upperScrollPaneComponentShown(lordeNor, event);
    else if (event.getSource() == lordeNor.scoreScrollPane || event.getSource() == lordeNor)
      LordeNor.scoreComponentShown(lordeNor, event);
  }

  /**
   * Dispatch FocusEvent
   *
   * @param event any FocusEvent
   */
  public final void focusGained(FocusEvent event)
  {
    // Focus is forwarded only when the source is the owner itself; focus events from child
    // components, if this listener receives them, match nothing and are ignored.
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
    // Same test as focusGained: only the owner's own focus loss reaches formFocusLost.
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
    // Wheel moves are handled only over the score scroll pane; the event is passed on unchanged,
    // so its rotation is read by the static handler.
    if (event.getSource() == lordeNor.scoreScrollPane)
      LordeNor.scoreMouseWheelMoved(lordeNor, event);
  }

  /**
   * Dispatch WindowEvent
   *
   * @param event any WindowEvent
   */
  public final void windowActivated(WindowEvent event)
  {
    // Activation, deactivation and closing are forwarded only for the owner window; the opened,
    // closed, iconified and deiconified callbacks have empty bodies and exist because
    // WindowListener declares them.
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
    // windowClosing fires when the user asks to close the window, before any windowClosed; the
    // later windowClosed callback does nothing here.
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
    // Mirrors windowActivated: the owner must be the source, and the static handler gets the owner
    // passed explicitly.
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
    // Spinner changes are matched by identity against eleven spinner fields. JSpinner reports
    // itself as the ChangeEvent source, so only listeners added to the spinners, not to their
    // models, can match here.
    if (event.getSource() == lordeNor.barNumberSpinner)
      LordeNor.barNumberSpinnerStateChanged(lordeNor, event);
    else if (event.getSource() == lordeNor.turnSpinner)
      LordeNor.turnSpinnerStateChanged(lordeNor, event);
    else if (event.getSource() == lordeNor.barRunningSpinner)
      LordeNor.barRunningSpinnerStateChanged(lordeNor, event);
    else if (event.getSource() == lordeNor.beatSpinner)
      LordeNor.beatSpinnerStateChanged(lordeNor, event);
    else if (event.getSource() == lordeNor.changeBarsSpinner)
      LordeNor.changeBarsSpinnerStateChanged(lordeNor, event);
    else if (event.getSource() == lordeNor.semitonesSpinner)
      LordeNor.semitonesSpinnerStateChanged(lordeNor, event);
    else if (event.getSource() == lordeNor.octaveSpinner)
      LordeNor.octaveSpinnerStateChanged(lordeNor, event);
    else if (event.getSource() == lordeNor.notesSizeSpinner)
      LordeNor.notesSizeSpinnerStateChanged(lordeNor, event);
    else if (event.getSource() == lordeNor.textSizeSpinner)
      LordeNor.textSizeSpinnerStateChanged(lordeNor, event);
    else if (event.getSource() == lordeNor.secondsScaleSpinner)
      LordeNor.secondsScaleSpinnerStateChanged(lordeNor, event);
    else if (event.getSource() == lordeNor.quartersScaleSpinner)
      LordeNor.quartersScaleSpinnerStateChanged(lordeNor, event);
  }
}
