package lordenor;

import static lordenor.TestSupport.await;
import static lordenor.TestSupport.focusMain;
import static lordenor.TestSupport.get;
import static lordenor.TestSupport.key;
import static lordenor.TestSupport.notes;
import static lordenor.TestSupport.text;
import static lordenor.TestSupport.waitUntil;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.StandInMidiIn;
import stubs.StandInMidiOut;

/**
 * The options dialogs through the program's menu items and buttons: a key assigned in the
 * conducting options then conducts, and its assignments undo and redo; the file specific options
 * renumber the bars shown; the notation options colour the notes; the font sizes preview and stay;
 * the demo items show the full-version message; and the dialogs refuse what their code refuses.
 */
public class OptionsDialogsTest {

  /**
   * One program window and one song serve every test of the class, so each test first brings them
   * into the state it needs.
   */
  static LordeNor frame;
  static File song;

  @BeforeClass
  public static void startProgram() throws Exception {
    frame = TestSupport.start();
    // The song is written to a temporary file that is removed when the JVM exits.
    song = TestSupport.writeSong(File.createTempFile("options", ".mid"));
    song.deleteOnExit();
  }

  /**
   * A minute at most: a dialog that never opens or closes fails the test instead of holding up the
   * run.
   */
  @Test(timeout = 60000)
  public void aKeyAndAMidiKeyAssignedInTheConductingOptionsThenConduct() throws Exception {
    open();
    // Before any assignment neither key conducts, so nothing may reach the MIDI Out.
    key(frame, KeyEvent.VK_A);
    midi(50);
    assertTrue(notes().isEmpty());

    ConductOptionsDialog dialog = open(frame.conductingOptionsItem, ConductOptionsDialog.class);
    // Effect Conduct, a quarter (24 is the value preselected).
    kinds(dialog, 0, 0);
    capture(dialog, "assignButton", KeyEvent.VK_A);
    assertEquals(AppUtil.localize("Assigned_new_key"), message(dialog));
    // A MIDI key pressed is caught from the MIDI In when it is released.
    kinds(dialog, 0, 2);
    // Clicked later rather than through onEdt, since the test has to work the capture dialog while
    // it shows.
    SwingUtilities.invokeLater(((AbstractButton) get(dialog, "assignButton"))::doClick);
    KeyCaptureDialog capture = await(KeyCaptureDialog.class);
    // The capture dialog has to be listening before the note arrives.
    TestSupport.idle();
    midi(50);
    waitUntil(() -> !capture.isShowing());
    TestSupport.idle();
    assertEquals(AppUtil.localize("Assigned_new_key"), message(dialog));
    // A key that a keyboard lets go by a note-on of velocity 0 is caught too.
    SwingUtilities.invokeLater(((AbstractButton) get(dialog, "assignButton"))::doClick);
    KeyCaptureDialog zero = await(KeyCaptureDialog.class);
    TestSupport.idle();
    // A note-on of velocity 0 counts as a release in MIDI, so the capture closes on the second
    // message.
    StandInMidiIn.send(new ShortMessage(ShortMessage.NOTE_ON, 0, 53, 100));
    StandInMidiIn.send(new ShortMessage(ShortMessage.NOTE_ON, 0, 53, 0));
    waitUntil(() -> !zero.isShowing());
    assertEquals(53, zero.midiNote);
    kinds(dialog, 0, 0);
    press(dialog, "okButton");

    focusMain(frame);
    key(frame, KeyEvent.VK_A);
    // The first beat plays the song's first note, 60; the next beat, from the MIDI key, brings 62.
    waitUntil(() -> notes().contains("on 60"));
    Thread.sleep(250);
    midi(50);
    waitUntil(() -> notes().contains("on 62"));
  }

  @Test(timeout = 60000)
  public void assignDeleteAndChangeUndoAndRedo() throws Exception {
    ConductOptionsDialog dialog = open(frame.conductingOptionsItem, ConductOptionsDialog.class);
    kinds(dialog, 0, 0);
    JTable table = dialog.assignedTable;
    int rows = table.getRowCount();
    AbstractButton undo = dialog.undoButton;
    AbstractButton redo = dialog.redoButton;
    // A dialog just opened has nothing to undo.
    assertFalse(undo.isEnabled());

    capture(dialog, "assignButton", KeyEvent.VK_B);
    assertEquals(rows + 1, table.getRowCount());
    assertNotNull(effectOf(dialog, KeyEvent.VK_B));
    press(undo);
    assertEquals(rows, table.getRowCount());
    assertNull(effectOf(dialog, KeyEvent.VK_B));
    // Find reports B unassigned after the undo, yet Redo stays enabled: looking a key up leaves
    // the redo history alone.
    capture(dialog, "findButton", KeyEvent.VK_B);
    assertTrue(message(dialog).startsWith(AppUtil.localize("No_assignment_yet_to_")));
    assertTrue(redo.isEnabled());
    press(redo);
    assertEquals(rows + 1, table.getRowCount());
    assertNotNull(effectOf(dialog, KeyEvent.VK_B));

    // Find selects B; Delete removes it, and Undo brings it back.
    capture(dialog, "findButton", KeyEvent.VK_B);
    assertEquals(1, table.getSelectedRowCount());
    press(dialog, "deleteButton");
    assertNull(effectOf(dialog, KeyEvent.VK_B));
    press(undo);
    assertNotNull(effectOf(dialog, KeyEvent.VK_B));

    // Assigning F1 (a quarter) as Stop changes it; undo gives the quarter back, redo the Stop.
    kinds(dialog, 2, 0);
    capture(dialog, "assignButton", KeyEvent.VK_F1);
    assertEquals(AppUtil.localize("Changed_the_assignment_of_key"), message(dialog));
    assertEquals(2, effectOf(dialog, KeyEvent.VK_F1).type);
    press(undo);
    assertEquals(0, effectOf(dialog, KeyEvent.VK_F1).type);
    // Undo restores the value as well as the type, the quarter's 24.
    assertEquals(24, effectOf(dialog, KeyEvent.VK_F1).value);
    press(redo);
    assertEquals(2, effectOf(dialog, KeyEvent.VK_F1).type);

    // Cancel keeps the assignments the program conducts with.
    press(dialog, "cancelButton");
    assertNull(effectOf(frame.assignments, KeyEvent.VK_B));
    assertEquals(0, effectOf(frame.assignments, KeyEvent.VK_F1).type);
  }

  @Test(timeout = 60000)
  public void barNumberingChangesTheNumbersShown() throws Exception {
    open();
    // The song has two bars, so its last bar shows as 2.
    assertEquals("2", text(frame.endBarField));
    // The first part of the numbering starts with bar number 10 instead of 1: Cancel drops it.
    FileOptionsDialog cancelled = open(frame.fileOptionsItem, FileOptionsDialog.class);
    // Column 1 holds the number the first part of the numbering starts with.
    TestSupport.onEdt(() -> { cancelled.barTable.setValueAt(10, 0, 1); return null; });
    press(cancelled, "cancelButton");
    assertEquals("2", text(frame.endBarField));
    FileOptionsDialog dialog = open(frame.fileOptionsItem, FileOptionsDialog.class);
    assertEquals(1, dialog.barTable.getValueAt(0, 1));
    TestSupport.onEdt(() -> { dialog.barTable.setValueAt(10, 0, 1); return null; });
    press(dialog, "okButton");
    // Numbered from 10, the second and last bar shows as 10 + 1 = 11, and the next start at bar 1
    // as 10.
    assertEquals("11", text(frame.endBarField));
    assertEquals(10, TestSupport.onEdt(() -> frame.barNumberSpinner.getValue()));
  }

  @Test(timeout = 60000)
  public void cancellingTheQuestionForTheFileSpecificSetShowsTheSetStillInForce() throws Exception {
    open();
    FileOptionsDialog dialog = open(frame.fileOptionsItem, FileOptionsDialog.class);
    JComboBox sets = get(dialog, "setCombo");
    // The file specific set is made; chosen again after the default set, it asks Reactivate or Copy.
    TestSupport.onEdt(() -> { sets.setSelectedIndex(0); sets.setSelectedIndex(1); return null; });
    // Selected later, as the question it raises holds the selecting call until it is answered.
    SwingUtilities.invokeLater(() -> sets.setSelectedIndex(0));
    JOptionPane pane = await(JOptionPane.class);
    // The third option is the answer that cancels.
    TestSupport.onEdt(() -> { pane.setValue(pane.getOptions()[2]); return null; });
    // Several idle passes let the answer and the combo's return run to their end.
    for (int i = 0; i < 4; i++) TestSupport.idle();
    // The combo shows the set in force again, not the one whose question was cancelled.
    assertEquals(1, (int) TestSupport.onEdt(() -> sets.getSelectedIndex()));
    press(dialog, "okButton");
    assertEquals(0, frame.song.optionSetKind);
  }

  @Test(timeout = 60000)
  public void notationShowPercAndRanksChangeTheScore() throws Exception {
    // A second channel plays the first C of the song's channel with it.
    File duet = TestSupport.writeSong(File.createTempFile("duet", ".mid"));
    duet.deleteOnExit();
    Sequence sequence = MidiSystem.getSequence(duet);
    // Channel 1 plays pitch 60 from tick 0 to 90, over the song's own first note.
    sequence.getTracks()[1].add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 1, 60, 100), 0));
    sequence.getTracks()[1].add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 1, 60, 0), 90));
    MidiSystem.write(sequence, 1, duet);
    TestSupport.open(frame, duet);
    ScrollCanvas canvas = frame.scoreCanvas;
    int quarter = (int) (96L * 500000 / canvas.timePerPixel);
    // x is half a quarter in, inside the first notes; c and d are the rows of pitches 60 and 62,
    // pitch 127 being row 0, so with zoom 4 pitch 60 is row 268.
    int x = canvas.headerWidth + quarter / 2, c = (127 - 60) * canvas.zoom, d = (127 - 62) * canvas.zoom;
    FileOptionsDialog dialog = open(frame.fileOptionsItem, FileOptionsDialog.class);
    // Which track row holds channel 0 is read, not assumed.
    int own = dialog.tracks[0].channelInfo.channel == 0 ? 0 : 1, other = 1 - own;
    Color ownColor = dialog.tracks[own].channelInfo.color, otherColor = dialog.tracks[other].channelInfo.color;
    // The colours must differ for a pixel to tell which channel was drawn on top.
    assertNotEquals(ownColor, otherColor);
    // The smaller Rank1 is drawn on top; between equal Rank1, the smaller Rank2.
    TestSupport.onEdt(() -> { dialog.colorTable.setValueAt(1, other, 5); return null; });
    press(dialog, "okButton");
    assertEquals(otherColor.getRGB(), canvas.notesImage.getRGB(x, c));
    FileOptionsDialog ranks = open(frame.fileOptionsItem, FileOptionsDialog.class);
    TestSupport.onEdt(() -> {
      ranks.colorTable.setValueAt(10, other, 5);
      ranks.colorTable.setValueAt(1, own, 6);
      return null;
    });
    press(ranks, "okButton");
    assertEquals(ownColor.getRGB(), canvas.notesImage.getRGB(x, c));
    // A quarter on, at pitch 62, only the song's channel plays.
    assertEquals(ownColor.getRGB(), canvas.notesImage.getRGB(x + quarter, d));
    // Without Show the song's channel is gone; with Perc. the other shows a mark at the note's start only.
    FileOptionsDialog shown = open(frame.fileOptionsItem, FileOptionsDialog.class);
    TestSupport.onEdt(() -> {
      // Column 3 is Show, column 4 Perc.
      shown.colorTable.setValueAt(false, own, 3);
      shown.colorTable.setValueAt(true, other, 4);
      return null;
    });
    press(shown, "okButton");
    assertEquals(Color.white.getRGB(), canvas.notesImage.getRGB(x + quarter, d));
    assertEquals(Color.white.getRGB(), canvas.notesImage.getRGB(x, c));
    // The other channel's mark sits at the note's start, one pixel right of the header; further
    // right its row stays white, as at x.
    assertEquals(otherColor.getRGB(), canvas.notesImage.getRGB(canvas.headerWidth + 1, c));
  }

  @Test(timeout = 60000)
  public void notationOptionsColourTheNotesOfTheGroup() throws Exception {
    open();
    InstrumentDialog dialog = open(frame.notationOptionsItem, InstrumentDialog.class);
    // Program 1, Grand Piano, the song's instrument: its group (Piano) turns red.
    TestSupport.onEdt(() -> { dialog.table.setValueAt(Color.RED, 0, 3); return null; });
    press(dialog, "okButton");
    assertEquals(Color.RED.getRGB(), frame.tracks[0].color.getRGB());
  }

  @Test(timeout = 60000)
  public void fontSizesPreviewAndStayAfterOkButNotAfterCancel() throws Exception {
    FontSizeDialog dialog = open(frame.fontSizeItem, FontSizeDialog.class);
    TestSupport.onEdt(() -> { ((JSpinner) get(dialog, "positionNowSpinner")).setValue(20); return null; });
    // Bold pressed once leaves the font not bold, so the button toggles a bold font.
    press(dialog, "positionNowBold");
    // the Now row of the position shows the new font at once
    assertEquals(20, frame.nowBarField.getFont().getSize());
    assertFalse(frame.nowBarField.getFont().isBold());
    press(dialog, "okButton");
    assertEquals(20, frame.fontSizes[0]);
    assertEquals(20, frame.nowBarField.getFont().getSize());

    FontSizeDialog cancelled = open(frame.fontSizeItem, FontSizeDialog.class);
    TestSupport.onEdt(() -> { ((JSpinner) get(cancelled, "positionNowSpinner")).setValue(30); return null; });
    // The font follows the spinner at once, before OK.
    assertEquals(30, frame.nowBarField.getFont().getSize());
    press(cancelled, "cancelButton");
    // Cancel goes back to the size the last OK kept, 20, not to the program's starting size.
    assertEquals(20, frame.nowBarField.getFont().getSize());
  }

  @Test(timeout = 60000)
  public void theDemoItemsShowTheFullVersionMessage() throws Exception {
    for (JMenuItem item : new JMenuItem[] {frame.saveWithTempiItem, frame.saveTempiItem, frame.copyFileOptionsItem}) {
      // The two save items are enabled only after a song was conducted to its end, so their
      // action goes to the window's listener directly.
      SwingUtilities.invokeLater(() -> {
        for (ActionListener listener : item.getActionListeners())
          listener.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, ""));
      });
      JOptionPane pane = await(JOptionPane.class);
      assertEquals(AppUtil.localize("This_function_is_available_in_the_full_version_only"), pane.getMessage());
      // The message is hidden rather than answered; the idle pass lets the next item find the
      // window free.
      TestSupport.onEdt(() -> { SwingUtilities.getWindowAncestor(pane).setVisible(false); return null; });
      TestSupport.idle();
    }
  }

  @Test(timeout = 60000)
  public void theDialogsRefuseAKeyAssignedBeforeAnEmptyNameAndABarOutOfTheSong() throws Exception {
    open();
    ConductOptionsDialog keys = open(frame.conductingOptionsItem, ConductOptionsDialog.class);
    kinds(keys, 0, 0);
    int rows = keys.assignedTable.getRowCount();
    // F2 conducts a quarter already.
    capture(keys, "assignButton", KeyEvent.VK_F2);
    // Same key and same effect: refused, with no new row and nothing to undo.
    assertEquals(AppUtil.localize("Same_assignment_was_made_before"), message(keys));
    assertEquals(rows, keys.assignedTable.getRowCount());
    assertFalse(keys.undoButton.isEnabled());
    press(keys, "cancelButton");

    FileOptionsDialog dialog = open(frame.fileOptionsItem, FileOptionsDialog.class);
    TestSupport.onEdt(() -> {
      // The song has two bars: the numbering cannot run to a third, nor start after its end.
      dialog.barTable.setValueAt(3, 0, 2);
      dialog.barTable.setValueAt(3, 0, 0);
      assertEquals(1, dialog.barTable.getRowCount());
      assertEquals(1, dialog.barTable.getValueAt(0, 0));
      assertEquals(2, dialog.barTable.getValueAt(0, 2));
      // Refused edits do not count as a change to the bars.
      assertFalse(dialog.barsChanged);
      return null;
    });
    // A name of spaces becomes "%", a name used before gets a number.
    name(dialog, "  ");
    assertEquals(AppUtil.localize("Empty_name,_changed_to_%"), message(dialog));
    name(dialog, "%");
    assertEquals(AppUtil.localize("Duplicate_name,_changed_to_") + "%_1", message(dialog));
    press(dialog, "okButton");
    // Both names reach the song, in the order they were made.
    assertEquals("%", frame.song.entries[0].text);
    assertEquals("%_1", frame.song.entries[1].text);
  }

  /** A test that failed with a dialog open closes it, so the next one finds the window free. */
  @After
  public void closeDialogsLeftOpen() throws Exception {
    TestSupport.closeDialogs();
  }

  // ---------------------------------------------------------------------------------------------

  /** Opens the song (which arms it), lets the window take the keys and forgets the MIDI Out. */
  static void open() throws Exception {
    // A run still going is stopped before the song is opened again.
    if (frame.playing) TestSupport.onEdt(() -> { frame.stopButton.doClick(); return null; });
    TestSupport.onEdt(() -> { frame.openSong(new SourceFile(song.getPath()), false); return null; });
    // Opening arms the song; no named positions means names made by an earlier test are gone.
    waitUntil(() -> LordeNor.currentFile != null && frame.playing && frame.song.entries.length == 0);
    focusMain(frame);
    // Emptied so that notes() holds only what the test itself conducts.
    StandInMidiOut.clear();
  }

  /** Clicks the item or button on the Swing thread, later, and waits for the dialog it opens. */
  static <T extends Window> T open(AbstractButton opener, Class<T> type) throws Exception {
    // Later rather than through onEdt: a modal dialog would hold doClick, while the test thread
    // has to go on and find it.
    SwingUtilities.invokeLater(opener::doClick);
    T window = await(type);
    // One idle pass lets the dialog finish showing before it is worked.
    TestSupport.idle();
    return window;
  }

  /** Presses the button named so in the dialog; a modal dialog it closes is waited for. */
  static void press(Object dialog, String button) throws Exception {
    press((AbstractButton) get(dialog, button));
  }

  static void press(AbstractButton button) throws Exception {
    SwingUtilities.invokeLater(button::doClick);
    // Idle passes give what the click queues, such as a dialog closing and repaints, time to run.
    for (int i = 0; i < 4; i++) TestSupport.idle();
  }

  /** Presses Assign or Find and the key in the capture dialog that opens. */
  static void capture(ConductOptionsDialog dialog, String button, int code) throws Exception {
    SwingUtilities.invokeLater(((AbstractButton) get(dialog, button))::doClick);
    KeyCaptureDialog capture = await(KeyCaptureDialog.class);
    TestSupport.idle();
    // Dispatched through the focus manager so it reaches the capture dialog as a typed key would.
    TestSupport.onEdt(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(
        keyEvent(capture, KeyEvent.KEY_PRESSED, code)));
    waitUntil(() -> !capture.isShowing());
    TestSupport.idle();
  }

  /** Chooses the effect type and the key type in the conducting options. */
  static void kinds(ConductOptionsDialog dialog, int effect, int key) throws Exception {
    TestSupport.onEdt(() -> {
      ((JComboBox) get(dialog, "typeCombo")).setSelectedIndex(Assignments.getEffectOrderIndex(effect));
      ((JComboBox) get(dialog, "keyTypeCombo")).setSelectedIndex(Assignments.getKeyTypeOrderIndex(key));
      return null;
    });
  }

  /** Presses and releases a key at the MIDI In. */
  static void midi(int note) throws Exception {
    StandInMidiIn.send(new ShortMessage(ShortMessage.NOTE_ON, 0, note, 100));
    StandInMidiIn.send(new ShortMessage(ShortMessage.NOTE_OFF, 0, note, 0));
    for (int i = 0; i < 4; i++) TestSupport.idle();
  }

  /** Adds a named position with New and types its name. */
  static void name(FileOptionsDialog dialog, String name) throws Exception {
    TestSupport.onEdt(() -> {
      ((AbstractButton) get(dialog, "newButton")).doClick();
      ((JTextComponent) dialog.namedTable.getEditorComponent()).setText(name);
      dialog.namedTable.getCellEditor().stopCellEditing();
      return null;
    });
  }

  static KeyEvent keyEvent(Component source, int id, int code) {
    // A key press carries no character, hence CHAR_UNDEFINED, and no modifiers.
    return new KeyEvent(source, id, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED,
        KeyEvent.KEY_LOCATION_STANDARD);
  }

  /** The effect the dialog's assignments give a computer key pressed. */
  static Action effectOf(ConductOptionsDialog dialog, int code) {
    return effectOf(dialog.assignments, code);
  }

  static Action effectOf(Assignments assignments, int code) {
    // Null when the key has no assignment, as the tests check.
    return assignments.getAssignment(0, new KeyBinding(keyEvent(frame, KeyEvent.KEY_PRESSED, code)), 0);
  }

  static String message(Object dialog) throws Exception {
    // The label is read on the Swing thread.
    return TestSupport.onEdt(() -> ((JLabel) get(dialog, "messageLabel")).getText());
  }
}
