package lordenor;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ResourceBundle;
import java.util.Vector;
import javax.sound.midi.Sequence;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

public class LordeNor extends JFrame
{
  public static ResourceBundle messages;
  public static MidiConfig settings = null;
  /**
   * verfügbare Programm-Sprachen
   */
  String[][] languages =
  {
    {"de","Deutsch"},
    {"en","English"}
  };

  /**
   * benötigte Intervall-Namen
   */

  private String[] intervalNames = {"prime","minor_second","major_second",
  "minor_third","major_third","fourth","tritone","fifth","minor_sixth",
  "major_sixth","minor_seventh","major_seventh"};

  /**
   * Liste der Icons
   */
  public static ImageIcon[] icons;

  static Color accentColor;


  /**
   * aktuelle Tabelle (Rückgabetabelle aus der Dialogbox)
   */
  public Assignments conductor=null;

  int conductorIndex;

  /**
   * nicht-modale Instanz der Dialogbox zum Stimmen
   */
  CalibrationDialog tuning = null;

  int suppressCount = 0;

  int[] channelCounts = new int[9];

  boolean[] channelEnabled = new boolean[9];

  int gridSize = 10;

  int tempoStep = 100;

  ScrollCanvas lastSelection = null;
  int cursorBar = -1;

  public static MidiRouter checker;
  boolean midiReady;

  Vector history;

  /**
   * aktuelle Datei
   */
  public static SourceFile currentFile = null;
  Sequence sequence = null;
  public long startTick, endTick;
  boolean sequenceLoaded = false;

  int controlCount;

  /**
   * MIDI-Kanäle
   */
  ChannelInfo[] tracks;

  boolean bankSelectUsed;

  MidiPlayer mixer;

  public LimitedList bookmarks;

  JPopupMenu contextMenu;

  /**
   * Datenstruktur für alle Daten der aktuellen Arbeitssitzung.
   */
  Song session = null;

  public TickOrder[] chordTypes;

  Cursor2 primaryTable;
  Cursor2 secondaryTable;


  JPopupMenu popupS;
  JPopupMenu activePopup = null;


  public long clock = 0;


  public int defaultPitch ;
  public int bandCount;
  boolean playing;
  SequenceConductor player; //MIDI-Player

  long loopStart;
  long loopEnd;
  private boolean dirtyFlag = false;
  PlaybackDisplayUpdater playbackUpdater = new PlaybackDisplayUpdater(this);
  PositionUpdater mouseListener = new PositionUpdater(this);
  boolean lowFlagA = false;
  boolean loopEnabled = false;

  private JMenu fileMenu;
  JMenuItem copyItem;
  JTextField changeBarsField;
  JTextField end96thField;
  JTextField endRunningField;
  javax.swing.JSpinner spinnerA;
  JSpinner changeBarsSpinner;
  JTextField endBeatField;
  private JLabel intervalHeaderLabel;
  JSpinner divisionSpinner;
  JPanel contentPanel;
  JScrollPane scrollPane;
  JRadioButton equalRadio;
  JSpinner lowSpinnerA;
  JRadioButton justRadio;
  JSpinner bpmSpinner;
  JSpinner durationSpinner;
  JButton applyButton;
  JTextField focusField;
  javax.swing.JSpinner gainSpinner;
  JTextField beatField2;
  int pendingMode = 0;
  boolean autoScroll;
  boolean hasPendingRefresh = false;
  boolean autoScroll2 = true;

  static void openItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatus(null);
    File file = null;
    SourceFile source = currentFile != null ? currentFile : new SourceFile(settings.lastDirectory);
    if (source.exists())
    {
      file = source.getDirectory();
    }
    SourceFile chosen = UiUtil.chooseFile(cond, null, "Open_a_MIDI_file_(or_Zip_part)", "Open_a_MIDI_file_inside", "Open", file);
    if (chosen != null)
    {
      cond.openFile(chosen, false);
    }
  }

  static void fileMenuItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatus(null);
    handleFileAction(cond);
  }

  static void filePopupItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatus(null);
    handleFileAction(cond);
  }

  static void exitItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.exitApplication();
  }

  static void secondActionItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatus(null);
    cond.runAction(2, null, false, false);
  }

  static void thirdActionItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatus(null);
    cond.runAction(3, null, false, false);
  }

  static void assignmentsItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatus(null);
    AssignmentDialog dialog;
    if (currentFile == null)
    {
      dialog = new AssignmentDialog(cond, settings.defaultAssignments, -1, "");
    }
    else
    {
      // With a file open, the dialog title is the name of the selected assignment set, or the file
      // name when no set is selected (index -1).
      dialog = new AssignmentDialog(cond, cond.conductor, cond.conductorIndex,
          cond.conductorIndex >= 0 ? settings.assignmentNames[cond.conductorIndex] : currentFile.getName());
    }
    dialog.setVisible(true);
    settings.assignmentDialogSize = dialog.getSize();
    if (dialog.accepted)
    {
      cond.conductor = dialog.assignments;
      if (currentFile != null)
      {
        // Where the accepted table is stored depends on the session: assignment mode 2 keeps it in
        // the session, a non-negative conductorIndex writes it into that named set, and anything
        // else replaces the default assignments.
        if (cond.session.assignmentMode == 2)
        {
          cond.session.assignments = cond.conductor;
        }
        else if (cond.conductorIndex >= 0)
        {
          settings.assignmentSets[cond.conductorIndex] = cond.conductor;
        }
        else
        {
          settings.defaultAssignments = cond.conductor;
        }
      }
      else
      {
        settings.defaultAssignments = cond.conductor;
      }
      // A running player picks up the new assignments at once.
      if (cond.playing)
      {
        cond.player.updateAssignments(false);
      }
    }
    dialog.dispose();
    // Garbage collection is requested only when it cannot interrupt active playback.
    if (!cond.playing || cond.player.isIdle())
    {
      System.gc();
    }
  }

  static void playItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.togglePlayback(false, false);
  }

  static void fileButtonActionPerformed(LordeNor cond, ActionEvent event)
  {
    handleFileAction(cond);
  }

  static void packItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatus(null);
    cond.pack();
  }

  static void channelsItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    ChannelDialog dialog = new ChannelDialog(cond);
    Rectangle bounds = cond.getBounds();
    dialog.setVisible(true);
    // When the dialog is accepted its counts and flags are kept. Otherwise the earlier values are
    // applied again and the window bounds saved before the dialog are restored.
    if (dialog.accepted)
    {
      cond.channelCounts = dialog.counts;
      cond.channelEnabled = dialog.enabled;
      return;
    }
    cond.applyChannels(cond.channelCounts, cond.channelEnabled, false);
    cond.setBounds(bounds);
  }

  static void tuningItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    boolean resume = false;
    // Tuning needs an open MIDI output. A session that has not yet progressed is stopped without
    // asking and restarted afterwards; otherwise the user must confirm the stop, and declining
    // cancels tuning.
    if (cond.midiReady && MidiRouter.output != null)
    {
      if (cond.playing)
      {
        if (!cond.player.hasProgress())
        {
          resume = true;
        }
        else if (JOptionPane.showConfirmDialog(cond, UiUtil.translate("Stop_the_conducting_session_for_tuning?"),
            "LordeNor", 2) != 0)
        {
          return;
        }
        cond.stopSession();
      }
      // The dialog runs modally. Afterwards it is reset to mode 0 with pitch bend centered before
      // it is released.
      cond.tuning = new CalibrationDialog(cond);
      cond.tuning.setVisible(true);
      cond.tuning.selectChannel(-1);
      cond.tuning.runTuning();
      cond.tuning.setMode(0);
      // 8192: Pitch-Bend-Mittelstellung
      cond.tuning.sendPitchBend(8192);
      cond.tuning.dispose();
      cond.tuning = null;
      if (resume)
      {
        cond.startSession(true, false);
        return;
      }
      System.gc();
    }
  }

  static void reconnectItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatus(null);
    checker.closeDevices();
    // Devices are closed and opened again; midiReady reflects the MIDI-Out device. The status line
    // then reports whichever device is still missing.
    cond.midiReady = checker.openDevices(settings.midiInDevice, settings.midiOutDevice, settings.midiDeviceOptions);
    cond.player.resetDevices(true);
    if (settings.midiInDevice != null && checker.isInputInactive())
    {
      if (!cond.midiReady)
      {
        cond.setStatus(UiUtil.translate("Both_MIDI_devices_are_inactive"));
        return;
      }
      cond.setStatus(UiUtil.translate("MIDI-In_device_not_active"));
      return;
    }
    if (!cond.midiReady)
    {
      cond.setStatus(UiUtil.translate("Still_no_MIDI-Out_device"));
    }
  }

  static void clipboardItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatus(null);
    ClipboardDialog dialog = new ClipboardDialog(cond);
    dialog.setVisible(true);
    if (dialog.clearClipboard)
    {
      // Replacing the contents with an empty string clears the system clipboard.
      StringSelection selection = new StringSelection("");
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }
    dialog.dispose();
  }

  static void helpItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatus(null);
    HelpBrowser.show(cond, null, "");
  }

  static void infoItemActionPerformed(LordeNor cond, ActionEvent event)
  {
    cond.setStatus(null);
    InfoDialog dialog = new InfoDialog(cond);
    dialog.setVisible(true);
  }

  static void contentPanelComponentResized(LordeNor cond, ComponentEvent event)
  {
    // cursorBar holds the usable content width: panel width minus insets minus the vertical scroll
    // bar. A full refresh happens only when this width changes; otherwise a repaint is enough.
    int oldWidth = cond.cursorBar;
    Insets insets = cond.contentInsets();
    cond.cursorBar = cond.contentPanel.getWidth() - insets.left - insets.right - cond.scrollPane.getVerticalScrollBar().getWidth();
    if (currentFile != null)
    {
      // Nothing is redrawn while the panel is hidden, nothing is selected, or the computed width
      // is not positive.
      if (!cond.contentPanel.isShowing() || cond.lastSelection == null || cond.cursorBar <= 0)
      {
        return;
      }
      cond.autoScroll2 = true;
      if (cond.cursorBar != oldWidth)
      {
        cond.refreshView(true);
        return;
      }
      cond.repaintContent();
    }
  }

  static void contentPanelComponentShown(LordeNor cond, ComponentEvent event)
  {
    if (currentFile == null)
    {
      // Hilfe nur beim ersten Anzeigen ohne Datei
      if (!cond.sequenceLoaded)
      {
        cond.sequenceLoaded = true;
        HelpBrowser.show(cond, null, "WhatIs");
      }
    }
    else
    {
      cond.autoScroll2 = true;
      if (cond.hasPendingRefresh)
      {
        cond.refreshView(true);
      }
    }
    // initView runs only when the panel is actually on screen and no programmatic update is in
    // progress.
    if (cond.contentPanel.isShowing() && cond.suppressCount == 0)
    {
      cond.initView();
    }
  }

  static void viewComponentResized(LordeNor cond, ComponentEvent event)
  {
    if (cond.hasPendingRefresh)
    {
      cond.refreshView(true);
    }
  }

  static void viewComponentMoved(LordeNor cond, ComponentEvent event)
  {
    if (cond.hasPendingRefresh)
    {
      cond.refreshView(true);
    }
  }

  static void formFocusGained(LordeNor cond, FocusEvent event)
  {
    FocusState.activeFrame = cond;
    cond.focusField.requestFocusInWindow();
  }

  static void formFocusLost(LordeNor cond, FocusEvent event)
  {
    FocusState.activeFrame = null;
  }

  static void contentMouseWheelMoved(LordeNor cond, MouseWheelEvent event)
  {
    cond.stopScrolling();
  }

  static void formWindowActivated(LordeNor cond, WindowEvent event)
  {
    FocusState.activeFrame = cond;
  }

  static void formWindowClosing(LordeNor cond, WindowEvent event)
  {
    cond.exitApplication();
  }

  static void formWindowDeactivated(LordeNor cond, WindowEvent event)
  {
    cond.setStatus(null);
    FocusState.activeFrame = null;
  }

  static void positionSpinnerStateChanged(LordeNor cond, ChangeEvent event)
  {
    cond.setStatus(null);
    cond.applyPosition();
    cond.focusField.requestFocusInWindow();
  }

  static void positionSpinner2StateChanged(LordeNor cond, ChangeEvent event)
  {
    cond.setStatus(null);
    cond.applyPosition();
    cond.focusField.requestFocusInWindow();
  }

  static void rangeStartStateChanged(LordeNor cond, ChangeEvent event)
  {
    cond.setStatus(null);
    cond.applyRange(false);
    cond.focusField.requestFocusInWindow();
  }

  static void rangeEndStateChanged(LordeNor cond, ChangeEvent event)
  {
    cond.setStatus(null);
    cond.applyRange(true);
    cond.focusField.requestFocusInWindow();
  }

  static void changeBarsSpinnerStateChanged(LordeNor cond, ChangeEvent event)
  {
    cond.applyBarChange(((Integer) cond.changeBarsSpinner.getValue()).intValue());
    cond.focusField.requestFocusInWindow();
  }

  static void durationSpinnerStateChanged(LordeNor cond, ChangeEvent event)
  {
    // Skipped while suppressCount is raised, so setting the spinner from code does not count as a
    // user edit.
    if (cond.suppressCount == 0)
    {
      cond.applyDuration(((Integer) cond.durationSpinner.getValue()).intValue());
    }
    cond.focusField.requestFocusInWindow();
  }

  static void shiftSpinnerStateChanged(LordeNor cond, ChangeEvent event)
  {
    cond.applyShift(false);
    cond.focusField.requestFocusInWindow();
  }

  static void divisionSpinnerStateChanged(LordeNor cond, ChangeEvent event)
  {
    if (cond.suppressCount == 0)
    {
      cond.setStatus(null);
      int value = (Integer) cond.divisionSpinner.getValue();
      // erlaubt sind 1 bis 8
      if (value > 8 || value <= 0)
      {
        value = value <= 0 ? 1 : 8;
        cond.suppressCount++;
        cond.divisionSpinner.setValue(value);
        cond.suppressCount--;
      }
      // Only a real change stops scrolling and redraws the view; a corrected value equal to the
      // stored setting does nothing more.
      if (value != settings.divisions)
      {
        cond.stopScrolling();
        settings.divisions = value;
        cond.autoScroll2 = true;
        if (cond.session != null)
        {
          cond.refreshView(false);
        }
        cond.updateGrid();
      }
      cond.focusField.requestFocusInWindow();
    }
  }

  static void gainSpinnerStateChanged(LordeNor cond, ChangeEvent event)
  {
    if (cond.suppressCount == 0)
    {
      cond.setStatus(null);
      int value = (Integer) cond.gainSpinner.getValue();
      // erlaubt sind 5 bis 24
      if (value > 24 || value < 5)
      {
        value = value < 5 ? 5 : 24;
        cond.suppressCount++;
        cond.gainSpinner.setValue(value);
        cond.suppressCount--;
      }
      if (value != settings.rowHeight)
      {
        cond.autoScroll2 = true;
        settings.rowHeight = value;
        if (cond.session != null)
        {
          cond.refreshView(false);
        }
      }
      cond.focusField.requestFocusInWindow();
    }
  }

  static void bpmSpinnerStateChanged(LordeNor cond, ChangeEvent event)
  {
    if (cond.suppressCount == 0)
    {
      cond.setStatus(null);
      double value = (Double) cond.bpmSpinner.getValue();
      // erlaubt sind 2 bis 4000; der Schritt von 2 aus landet auf 5
      if (value > 4000.0 || value < 2.0
          || cond.loopEnabled && value == 7.0)
      {
        value = value <= 2.0 ? 2.0 : cond.loopEnabled ? 5.0 : 4000.0;
        // suppressCount is raised around setValue so the change event fired by the correction
        // returns early instead of running this handler again.
        cond.suppressCount++;
        cond.bpmSpinner.setValue(value);
        cond.suppressCount--;
      }
      // loopEnabled records whether the spinner now sits on the floor value 2; the next change
      // uses it to tell a step up from 2 (2 to 7) apart from an ordinary entry of 7.
      cond.loopEnabled = value == 2.0;
      // The value is applied when the alternate scale was not yet active or when its value
      // differs, so editing this spinner always switches to the alternate scale.
      if (!settings.useAlternateScale || settings.alternateScale != value)
      {
        // Switching to the alternate scale also flips the radio buttons; suppressCount keeps their
        // listeners from reacting to this programmatic change.
        if (!settings.useAlternateScale)
        {
          cond.suppressCount++;
          cond.equalRadio.setSelected(false);
          cond.justRadio.setSelected(true);
          cond.suppressCount--;
          settings.useAlternateScale = true;
        }
        settings.alternateScale = value;
        cond.autoScroll2 = true;
        if (cond.session != null)
        {
          cond.session.useAlternateScale = true;
          cond.session.alternateScale = value;
          cond.refreshView(true);
        }
      }
      cond.focusField.requestFocusInWindow();
    }
  }

  static void lowSpinnerAStateChanged(LordeNor cond, ChangeEvent event)
  {
    if (cond.suppressCount == 0)
    {
      cond.setStatus(null);
      double value = (Double) cond.lowSpinnerA.getValue();
      // erlaubt sind 2 bis 4000; der Schritt von 2 aus landet auf 5
      if (value > 4000.0 || value < 2.0
          || cond.lowFlagA && value == 7.0)
      {
        value = value <= 2.0 ? 2.0 : cond.lowFlagA ? 5.0 : 4000.0;
        cond.suppressCount++;
        cond.lowSpinnerA.setValue(value);
        cond.suppressCount--;
      }
      cond.lowFlagA = value == 2.0;
      // Editing this spinner always selects the default scale, even when the number itself is
      // unchanged.
      if (settings.useAlternateScale || settings.defaultScale != value)
      {
        if (settings.useAlternateScale)
        {
          cond.suppressCount++;
          cond.equalRadio.setSelected(true);
          cond.justRadio.setSelected(false);
          cond.suppressCount--;
          settings.useAlternateScale = false;
        }
        settings.defaultScale = value;
        cond.autoScroll2 = true;
        if (cond.session != null)
        {
          cond.session.useAlternateScale = false;
          cond.session.defaultScale = value;
          cond.refreshView(true);
        }
      }
      cond.focusField.requestFocusInWindow();
    }
  }

  static void editOptions(LordeNor cond)
  {
    boolean resume = false;
    // Options can change MIDI devices, so playback must end first: it stops without a prompt if it
    // has not progressed and restarts afterwards, otherwise the user confirms.
    if (cond.playing)
    {
      if (!cond.player.hasProgress())
      {
        resume = true;
      }
      else if (JOptionPane.showConfirmDialog(cond,
          UiUtil.translate("Stop_the_conducting_session_to_edit_general_options?"), "LordeNor", 2) != 0)
      {
        return;
      }
      cond.stopSession();
    }
    // Input handling is suspended while the dialog is open. Devices are reopened afterwards
    // whether or not the dialog was accepted, because its preview player may have used them.
    checker.suspend();
    OptionsDialog dialog = new OptionsDialog(cond);
    dialog.setVisible(true);
    settings.optionsDialogSize = dialog.getSize();
    if (dialog.previewPlayer != null)
    {
      dialog.previewPlayer.close();
    }
    cond.midiReady = checker.openDevices(settings.midiInDevice, settings.midiOutDevice, settings.midiDeviceOptions);
    cond.player.resetDevices(true);
    if (dialog.accepted)
    {
      cond.updateChannels();
      if (currentFile != null)
      {
        cond.updateTracks();
      }
      // A smaller history limit from the options takes effect at once by trimming the list.
      if (cond.history.size() > settings.historySize)
      {
        cond.trimHistory();
      }
      cond.autoScroll2 = true;
      if (currentFile != null)
      {
        cond.updateSession();
        cond.refreshView(true);
      }
      cond.updateControls();
    }
    dialog.dispose();
    if (resume)
    {
      cond.startSession(true, false);
      return;
    }
    System.gc();
  }

  static void editInstruments(LordeNor cond)
  {
    // Marked tracks are collected before the dialog opens so exactly those tracks are refreshed if
    // it is accepted.
    Vector<ChannelInfo> marked = new Vector<>();
    if (cond.tracks != null)
    {
      for (ChannelInfo track : cond.tracks)
      {
        if (track.isMarked())
        {
          marked.add(track);
        }
      }
    }
    InstrumentDialog dialog = new InstrumentDialog(cond);
    dialog.setVisible(true);
    settings.instrumentDialogSize = dialog.getSize();
    // Stores the widths of the first four columns; the instrument table is expected to have at
    // least four.
    for (int column = 0; column < 4; column++)
    {
      settings.instrumentColumnWidths[column] = dialog.table.getColumnModel().getColumn(column).getWidth();
    }
    if (dialog.accepted)
    {
      for (ChannelInfo track : marked)
      {
        track.refresh();
      }
      cond.autoScroll2 = true;
      if (currentFile != null)
      {
        cond.refreshView(true);
      }
    }
    dialog.dispose();
    System.gc();
  }

  static void editSession(LordeNor cond, boolean mode, boolean extended)
  {
    cond.setStatus(null);
    if (currentFile != null)
    {
      int oldKey = cond.session.key;
      SessionDialog dialog = new SessionDialog(cond, mode, extended);
      dialog.setVisible(true);
      FocusState.activeDialog = null;
      // Fenstergröße und Spaltenbreiten aller Tabellen merken
      int index = 0;
      cond.session.dialogWidth = dialog.getWidth();
      cond.session.dialogHeight = dialog.getHeight();
      for (int column = 0; column < dialog.voiceTable.getColumnModel().getColumnCount(); column++)
      {
        cond.session.columnWidths[index++] = dialog.voiceTable.getColumnModel().getColumn(column).getWidth();
      }
      for (int column = 0; column < dialog.chordTable.getColumnModel().getColumnCount(); column++)
      {
        cond.session.columnWidths[index++] = dialog.chordTable.getColumnModel().getColumn(column).getWidth();
      }
      for (int column = 0; column < dialog.trackTable.getColumnModel().getColumnCount(); column++)
      {
        cond.session.columnWidths[index++] = dialog.trackTable.getColumnModel().getColumn(column).getWidth();
      }
      for (int column = 0; column < dialog.colorTable.getColumnModel().getColumnCount(); column++)
      {
        cond.session.columnWidths[index++] = dialog.colorTable.getColumnModel().getColumn(column).getWidth();
      }
      if (!dialog.accepted)
      {
        dialog.dispose();
        if (!cond.playing || cond.player.isIdle())
        {
          System.gc();
        }
        cond.refreshView(false);
        return;
      }
      // Chords are rebuilt only when the key actually changed.
      if (cond.session.key != oldKey)
      {
        cond.rebuildChords(false);
      }
      SourceFile sessionFile = new SourceFile(cond.session.filePath);
      cond.applyButton.setEnabled(sessionFile.exists());
      cond.bookmarks.setItems(cond.session.bookmarkList);
      if (dialog.chordTypesChanged)
      {
        cond.chordTypes = dialog.chordTypes;
        cond.primaryTable.setChordTypes(cond.chordTypes, false);
        cond.secondaryTable.setChordTypes(cond.chordTypes, false);
        cond.showPosition(cond.endTick, cond.endRunningField, cond.beatField2, cond.end96thField, cond.endBeatField, cond.changeBarsField);
        cond.primaryTable.position = cond.clock;
        cond.primaryTable.update(true);
        cond.showCursor(cond.primaryTable);
      }
      cond.updateSession();
      int disabled = 0;
      // updateChannel receives the old enabled and audible flags, so it must be called after these
      // two flags are replaced and before the remaining settings are copied.
      for (int track = 0; track < cond.tracks.length; track++)
      {
        boolean oldAudible = cond.tracks[track].audible;
        boolean oldEnabled = cond.tracks[track].enabled;
        boolean enabled = cond.tracks[track].enabled = dialog.trackSettings[track].enabled;
        cond.tracks[track].audible = dialog.trackSettings[track].audible;
        cond.tracks[track].transpose = dialog.trackSettings[track].transpose;
        cond.tracks[track].octave = dialog.trackSettings[track].octave;
        if (!enabled)
        {
          disabled++;
        }
        cond.player.updateChannel(track, oldEnabled, oldAudible);
        cond.tracks[track].program = dialog.trackSettings[track].program;
        cond.tracks[track].bank = dialog.trackSettings[track].bank;
        cond.tracks[track].volume = dialog.trackSettings[track].volume;
        cond.tracks[track].pan = dialog.trackSettings[track].pan;
        cond.tracks[track].colorCode = dialog.trackSettings[track].colorCode;
        cond.tracks[track].color = ChannelInfo.toColor(dialog.trackSettings[track].colorCode);
      }
      // The number of disabled tracks is passed on after the loop has counted them.
      cond.setDisabledCount(disabled);
      cond.updateChannels();
      cond.applyTrackSettings();
      cond.updateTracks();
      cond.updateTrackDisplay();
      cond.updateView();
      dialog.dispose();
      cond.autoScroll2 = true;
      cond.refreshView(true);
      if (!cond.playing || cond.player.isIdle())
      {
        System.gc();
      }
    }
  }

  static void requestMenuUpdate(LordeNor cond)
  {
    cond.updateMenus(true);
  }

}
