package lordenor;

import static lordenor.TestSupport.find;
import static lordenor.TestSupport.focusMain;
import static lordenor.TestSupport.key;
import static lordenor.TestSupport.notes;
import static lordenor.TestSupport.open;
import static lordenor.TestSupport.press;
import static lordenor.TestSupport.waitUntil;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.StandInMidiOut;

/**
 * Where Start starts: the next-start spinners, changing by bars, Begin and Here, Cue and Memory,
 * named positions; which tracks sound; and how the display options draw the score.
 */
public class StartPositionTest {

  static LordeNor frame;
  static File song;

  @BeforeClass
  public static void startProgram() throws Exception {
    frame = TestSupport.start();
    // Eight bars of four quarters each; the quarter at bar b (from 1), beat k (from 1) has the
    // pitch 36 + 4 b + k, so bar 1 beat 1 is 41, bar 3 beat 2 is 50.
    int[][] notes = new int[32][];
    // Quarters lie 96 ticks apart, so a bar is 384 ticks; each note is 90 ticks long and ends
    // before the next. Bar 3 beat 2 is i = 9, tick 864.
    for (int i = 0; i < 32; i++) notes[i] = new int[] {96 * i, 41 + i, 90};
    song = TestSupport.writeMidi(File.createTempFile("position", ".mid"), notes);
    song.deleteOnExit();
  }

  /** Stops if need be, presses Start and gives one beat: the note-ons that beat plays. */
  static List<String> startAndBeat() throws Exception {
    if (frame.playing) press(frame.stopButton);
    press(frame.startButton);
    assertTrue(frame.playing);
    // Cleared after Start, so only the beat's own notes are returned.
    StandInMidiOut.clear();
    key(frame, KeyEvent.VK_F1);
    List<String> on = new ArrayList<>();
    // Note-offs are left out.
    for (String note : notes()) if (note.startsWith("on")) on.add(note);
    return on;
  }

  /** Beats by F1 at a quarter of a second each. */
  static void beats(int count) throws Exception {
    for (int i = 0; i < count; i++) {
      Thread.sleep(250);
      key(frame, KeyEvent.VK_F1);
    }
  }

  static void set(javax.swing.JSpinner spinner, Object value) throws Exception {
    TestSupport.onEdt(() -> { spinner.setValue(value); return null; });
    // An idle pass lets the spinner's listeners move the next start.
    TestSupport.idle();
  }

  static Object value(javax.swing.JSpinner spinner) throws Exception {
    return TestSupport.onEdt(() -> spinner.getValue());
  }

  /** The texts of a popup's items. */
  static List<String> items(JPopupMenu menu) throws Exception {
    return TestSupport.onEdt(() -> {
      List<String> texts = new ArrayList<>();
      for (int i = 0; i < menu.getComponentCount(); i++) texts.add(((JMenuItem) menu.getComponent(i)).getText());
      return texts;
    });
  }

  @Test(timeout = 60000)
  public void nextStartSpinnersBarStepsBeginAndHereSetWhereStartStarts() throws Exception {
    open(frame, song);
    // bar running 3, beat 2
    set(frame.barRunningSpinner, 3);
    set(frame.beatSpinner, 2);
    assertEquals(Arrays.asList("on 50"), startAndBeat());
    // bar number 5 (turn 1): beat 2 stays
    set(frame.barNumberSpinner, 5);
    assertEquals(5, value(frame.barRunningSpinner));
    assertEquals(Arrays.asList("on 58"), startAndBeat());
    // change by 2 bars: behind (bar 7), before (bar 5), from there (bar 6)
    set(frame.changeBarsSpinner, 2);
    press(frame.behindButton);
    assertEquals(7, value(frame.barNumberSpinner));
    press(frame.backButton);
    assertEquals(5, value(frame.barNumberSpinner));
    press(frame.fromThereButton);
    // Bar 6 beat 2 is quarter 21, pitch 62.
    assertEquals(Arrays.asList("on 62"), startAndBeat());
    // from bar 6 there are not 3 bars more, but 3 before
    set(frame.changeBarsSpinner, 3);
    // 6 + 3 = 9 lies past the last bar, 8; 6 - 3 = 3 lies inside.
    assertFalse(frame.behindButton.isEnabled());
    assertTrue(frame.backButton.isEnabled());
    // Begin
    press(frame.beginButton);
    assertEquals(0L, frame.nextStartTick);
    // At the song's beginning Begin has nothing left to do.
    assertFalse(frame.beginButton.isEnabled());
    assertEquals(Arrays.asList("on 41"), startAndBeat());
    // Here: where the playback is now (bar 1 beat 4 after three more beats)
    beats(3);
    press(frame.hereButton);
    // Beat 4 of bar 1 is 3 × 96 = 288 ticks.
    assertEquals(288L, frame.nextStartTick);
    assertEquals(4, value(frame.beatSpinner));
    assertEquals(Arrays.asList("on 44"), startAndBeat());
  }

  @Test(timeout = 60000)
  public void cueRemembersAndMemoryPicksAPosition() throws Exception {
    open(frame, song);
    // the side Cue takes the beat conducted (bar 1 beat 2), and with it the start of the run
    beats(2);
    press(frame.cueSideButton);
    // the top Cue takes where the playback is (bar 2 beat 1)
    beats(3);
    press(frame.cueTopButton);
    press(frame.stopButton);
    // Each item reads bar number, turn, running bar and beat, the newest first.
    assertEquals(Arrays.asList("2 1 2 1", "1 1 1 2", "1 1 1 1"), items(frame.memoryMenu));
    press(frame.bookmarkButton);
    assertTrue(frame.memoryMenu.isShowing());
    press((JMenuItem) frame.memoryMenu.getComponent(1));
    // Bar 1 beat 2 is tick 96.
    assertEquals(96L, frame.nextStartTick);
    assertEquals(Arrays.asList("on 42"), startAndBeat());
    // stopping remembers where the run started
    press(frame.stopButton);
    // The run started at "1 1 1 2", which moves to the top rather than being listed twice.
    assertEquals(Arrays.asList("1 1 1 2", "2 1 2 1", "1 1 1 1"), items(frame.memoryMenu));
  }

  /** Sets the next start to a bar, presses Name this and names the position in the dialog. */
  static void nameBar(int bar, String name) throws Exception {
    set(frame.barRunningSpinner, bar);
    set(frame.beatSpinner, 1);
    // Later, so the test can fill in the dialog while it shows.
    SwingUtilities.invokeLater(() -> frame.nameThisButton.doClick());
    FileOptionsDialog dialog = TestSupport.await(FileOptionsDialog.class);
    TestSupport.idle();
    TestSupport.onEdt(() -> {
      // the named positions tab, with the new entry's name being edited
      assertEquals(2, find(dialog, JTabbedPane.class).getSelectedIndex());
      assertTrue(dialog.namedTable.isEditing());
      ((JTextField) dialog.namedTable.getEditorComponent()).setText(name);
      ((AbstractButton) TestSupport.get(dialog, "okButton")).doClick();
      return null;
    });
    waitUntil(() -> !dialog.isShowing());
    focusMain(frame);
  }

  @Test(timeout = 60000)
  public void namedPositionsSortedByNameAndInOrderWithTypeAhead() throws Exception {
    open(frame, song);
    press(frame.stopButton);
    nameBar(2, "Verse");
    // The next start already has a name, so Name this is off.
    assertFalse(frame.nameThisButton.isEnabled());
    nameBar(7, "Coda");
    nameBar(5, "Bridge");
    // The Named menu sorts by name, the serial one by position.
    assertEquals(Arrays.asList("Bridge (5 1 5 1)", "Coda (7 1 7 1)", "Verse (2 1 2 1)"), items(frame.namedMenu));
    assertEquals(Arrays.asList("Verse (2 1 2 1)", "Bridge (5 1 5 1)", "Coda (7 1 7 1)"), items(frame.namedSeriallyMenu));
    // Named: pick Coda
    press(frame.namedButton);
    assertTrue(frame.namedMenu.isShowing());
    press((JMenuItem) frame.namedMenu.getComponent(1));
    // Coda at bar 7 begins at 6 × 384 ticks.
    assertEquals(6L * 384, frame.nextStartTick);
    // Named serially: "x" names none; "xb" neither, so "b" selects Bridge; "bc" names none, so
    // "c" selects Coda, and so on
    press(frame.namedSeriallyButton);
    assertTrue(frame.namedSeriallyMenu.isShowing());
    type('x');
    // With nothing selected the path ends at the popup itself.
    assertSame(frame.namedSeriallyMenu, selectedItem());
    type('b');
    assertSame(frame.namedSeriallyMenu.getComponent(1), selectedItem());
    type('c');
    assertSame(frame.namedSeriallyMenu.getComponent(2), selectedItem());
    type('b');
    assertSame(frame.namedSeriallyMenu.getComponent(1), selectedItem());
    press((JMenuItem) selectedItem());
    // Bridge at bar 5 is 4 × 384 ticks; its first quarter, 16, has pitch 57.
    assertEquals(4L * 384, frame.nextStartTick);
    assertEquals(Arrays.asList("on 57"), startAndBeat());
  }

  @Test(timeout = 60000)
  public void chooseMutesTuttiUnmutesShowAllDrawsTheMuted() throws Exception {
    // a second track on channel 2 plays an octave above the first
    File file = TestSupport.writeMidi(File.createTempFile("tracks", ".mid"), new int[][] {{0, 60, 380}});
    file.deleteOnExit();
    Sequence sequence = MidiSystem.getSequence(file);
    Track second = sequence.createTrack();
    second.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 1, 72, 100), 0));
    second.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 1, 72, 0), 380));
    MidiSystem.write(sequence, 1, file);
    open(frame, file);
    press(frame.stopButton);
    // Choose opens the file-specific options on the tracks tab: channel 2 stops playing there
    SwingUtilities.invokeLater(() -> frame.chooseButton.doClick());
    FileOptionsDialog dialog = TestSupport.await(FileOptionsDialog.class);
    TestSupport.idle();
    int slot = frame.trackIndex[2][1];
    TestSupport.onEdt(() -> {
      // Tab 3 holds the tracks; column 4 says whether a track plays.
      assertEquals(3, find(dialog, JTabbedPane.class).getSelectedIndex());
      for (int row = 0; row < dialog.tracks.length; row++)
        if (dialog.tracks[row].index == slot) dialog.trackTable.setValueAt(false, row, 4);
      ((AbstractButton) TestSupport.get(dialog, "okButton")).doClick();
      return null;
    });
    waitUntil(() -> !dialog.isShowing());
    focusMain(frame);
    // Tutti is enabled while a track is muted.
    assertTrue(frame.tuttiButton.isEnabled());
    assertEquals(Arrays.asList("on 60"), startAndBeat());
    // the muted channel shows, paler, only with Show all
    press(frame.stopButton);
    ScrollCanvas canvas = frame.scoreCanvas;
    int x = canvas.headerWidth + 5;
    assertTrue(frame.showAllCheck.isSelected());
    // Show all draws the muted track in its shade.
    assertEquals(frame.tracks[slot].shade.getRGB(), canvas.notesImage.getRGB(x, (127 - 72) * canvas.zoom));
    press(frame.showAllCheck);
    assertEquals(Color.white.getRGB(), canvas.notesImage.getRGB(x, (127 - 72) * canvas.zoom));
    // Tutti: all sound again, and show
    press(frame.tuttiButton);
    assertFalse(frame.tuttiButton.isEnabled());
    assertEquals(frame.tracks[slot].color.getRGB(), canvas.notesImage.getRGB(x, (127 - 72) * canvas.zoom));
    assertEquals(Arrays.asList("on 60", "on 72"), startAndBeat());
    press(frame.showAllCheck);
  }

  /** Whether the score shows the song's note of this pitch (the first track's colour) at column x. */
  static boolean shows(int x, int pitch) throws Exception {
    ScrollCanvas canvas = frame.scoreCanvas;
    int color = frame.tracks[frame.trackIndex[1][0]].color.getRGB();
    // Pitch 127 lies on row 0, and each pitch takes zoom rows.
    return TestSupport.onEdt(() -> canvas.notesImage.getRGB(canvas.headerWidth + x, (127 - pitch) * canvas.zoom) == color);
  }

  @Test(timeout = 60000)
  public void secondsOrQuartersAndTheirSpinnersSetTheScale() throws Exception {
    open(frame, song);
    press(frame.stopButton);
    // 1000 pixels are 20 seconds: a quarter (half a second) is 25 pixels
    assertTrue(frame.secondsRadio.isSelected());
    // At 25 pixels a quarter, 37 lies in the second quarter, 25 to 50, pitch 42.
    assertTrue(shows(37, 42));
    assertFalse(shows(37, 41));
    // 1000 pixels are 20 quarters: a quarter is 50 pixels, and the quarters scale is chosen
    set(frame.quartersScaleSpinner, 20.0);
    assertTrue(frame.quartersRadio.isSelected());
    // At 50 pixels a quarter, 37 is in the first quarter and 75 in the second.
    assertTrue(shows(37, 41));
    assertTrue(shows(75, 42));
    // 1000 pixels are 40 seconds: 12.5 pixels a quarter
    set(frame.secondsScaleSpinner, 40.0);
    assertTrue(frame.secondsRadio.isSelected());
    // 43 / 12.5 = 3.4 lies in the fourth quarter, pitch 44.
    assertTrue(shows(43, 44));
    // Each scale keeps its own spinner's value when chosen again.
    press(frame.quartersRadio);
    assertTrue(shows(37, 41));
    press(frame.secondsRadio);
    assertTrue(shows(43, 44));
    set(frame.secondsScaleSpinner, 20.0);
  }

  @Test(timeout = 60000)
  public void sizesTextsOnScrollBarAndTransposeRedrawTheScore() throws Exception {
    File file = TestSupport.writeSong(File.createTempFile("texts", ".mid"));
    file.deleteOnExit();
    Sequence sequence = MidiSystem.getSequence(file);
    // A text meta event at tick 192 starts the third quarter, 50 pixels in at the seconds scale.
    sequence.getTracks()[1].add(new MidiEvent(new MetaMessage(1, "Hm".getBytes(), 2), 192));
    MidiSystem.write(sequence, 1, file);
    open(frame, file);
    press(frame.stopButton);
    ScrollCanvas canvas = frame.scoreCanvas;
    // notes size: the rows of the notes
    set(frame.notesSizeSpinner, 6);
    // The notes size is the zoom, the rows each pitch takes.
    assertEquals(6, canvas.zoom);
    assertTrue(shows(12, 60));
    set(frame.notesSizeSpinner, 4);
    // text size: the rows of the texts
    int row = canvas.painter.rowHeight;
    set(frame.textSizeSpinner, 20);
    assertTrue(canvas.painter.rowHeight > row);
    set(frame.textSizeSpinner, 11);
    // Text: the text at the third quarter
    int text = canvas.headerWidth + 50;
    assertTrue(inked(canvas.textImage, text, canvas.painter.rowHeight));
    press(frame.textCheck);
    assertFalse(inked(canvas.textImage, text, canvas.painter.rowHeight));
    press(frame.textCheck);
    // ON: the score is drawn or not
    press(frame.scoreOnCheck);
    assertFalse(shows(12, 60));
    press(frame.scoreOnCheck);
    assertTrue(shows(12, 60));
    // Horizontal scrollbar
    press(frame.horizontalScrollbarCheck);
    // Unchecked, the scroll bar takes no width.
    assertEquals(0, (int) TestSupport.onEdt(() -> frame.positionScrollBar.getWidth()));
    press(frame.horizontalScrollbarCheck);
    assertTrue(TestSupport.onEdt(() -> frame.positionScrollBar.getWidth()) > 0);
    // Transpose: a transposition in force shows in the score while checked
    set(frame.semitonesSpinner, 3);
    // Start puts the transposition into force.
    press(frame.startButton);
    assertTrue(frame.transposeCheck.isSelected());
    // 60 moved up 3 semitones is 63.
    assertTrue(shows(12, 63));
    press(frame.transposeCheck);
    assertTrue(shows(12, 60));
    press(frame.transposeCheck);
    set(frame.semitonesSpinner, 0);
  }

  @Test(timeout = 60000)
  public void positionsOutsideTheSongAndValuesOutOfRangeAreRefused() throws Exception {
    open(frame, song);
    press(frame.stopButton);
    set(frame.barRunningSpinner, 8);
    set(frame.beatSpinner, 4);
    // Bar 8 beat 4 is 7 × 384 + 3 × 96 = 2976 ticks.
    assertEquals(7L * 384 + 288, frame.nextStartTick);
    // past the end, before the start, a turn the song does not have: the position stays
    set(frame.barRunningSpinner, 9);
    set(frame.beatSpinner, 5);
    set(frame.barNumberSpinner, 0);
    set(frame.turnSpinner, 2);
    assertEquals(7L * 384 + 288, frame.nextStartTick);
    // All four spinners go back to the position in force.
    assertEquals(Arrays.asList(8, 1, 8, 4),
        Arrays.asList(value(frame.barNumberSpinner), value(frame.turnSpinner), value(frame.barRunningSpinner), value(frame.beatSpinner)));
    // a beat past the bar goes on into the next one, a beat before it into the one before
    set(frame.barRunningSpinner, 2);
    set(frame.beatSpinner, 5);
    // Bar 2 beat 5 is bar 3 beat 1; beat 0 of bar 3 then gives bar 2 beat 4.
    assertEquals(Arrays.asList(3, 1), Arrays.asList(value(frame.barRunningSpinner), value(frame.beatSpinner)));
    set(frame.beatSpinner, 0);
    assertEquals(Arrays.asList(2, 4), Arrays.asList(value(frame.barRunningSpinner), value(frame.beatSpinner)));
    set(frame.barRunningSpinner, 1);
    set(frame.beatSpinner, 0);
    // Bar 1 beat 0 would fall before the song, so the position stays at bar 1 beat 4, 3 × 96
    // ticks.
    assertEquals(3L * 96, frame.nextStartTick);
    // bars to change by: none before bar 1, none past the end
    set(frame.changeBarsSpinner, 8);
    // From bar 1, 8 bars back lie before the start and 8 on lie past bar 8.
    assertFalse(frame.backButton.isEnabled());
    assertFalse(frame.behindButton.isEnabled());
    assertTrue(frame.fromThereButton.isEnabled());
    // the display spinners keep to their ranges
    set(frame.notesSizeSpinner, 9);
    set(frame.textSizeSpinner, 2);
    set(frame.secondsScaleSpinner, 1.0);
    // Notes size is held at 8 at most, text size at 5 at least, the seconds scale at 2 at least.
    assertEquals(Arrays.asList(8, 5, 2.0),
        Arrays.asList(value(frame.notesSizeSpinner), value(frame.textSizeSpinner), value(frame.secondsScaleSpinner)));
    // from 2 a step up lands on 5
    set(frame.secondsScaleSpinner, 7.0);
    assertEquals(5.0, value(frame.secondsScaleSpinner));
    set(frame.notesSizeSpinner, 4);
    set(frame.textSizeSpinner, 11);
    set(frame.secondsScaleSpinner, 20.0);
    // Bar 1 beat 4 starts on pitch 44.
    assertEquals(Arrays.asList("on 44"), startAndBeat());
  }

  @Test(timeout = 60000)
  public void startSendsTheStateAtItsPositionAndNothingLater() throws Exception {
    // two decrements of RPN 0 with no data entry, and a program change at tick 150, after bar 1 beat 2
    File file = TestSupport.writeSong(File.createTempFile("state", ".mid"));
    file.deleteOnExit();
    Sequence sequence = MidiSystem.getSequence(file);
    // Controllers 101 and 100 at 0 select RPN 0 and controller 97 is data decrement, sent twice;
    // only the program change, 5, lies later, at tick 150.
    for (int[] event : new int[][] {{0xB0, 101, 0}, {0xB0, 100, 0}, {0xB0, 97, 0}, {0xB0, 97, 0}, {0xC0, 5, 0}})
      sequence.getTracks()[1].add(new MidiEvent(new ShortMessage(event[0], event[1], event[2]), event[0] == 0xC0 ? 150 : 0));
    MidiSystem.write(sequence, 1, file);
    open(frame, file);
    press(frame.stopButton);
    set(frame.beatSpinner, 2);
    StandInMidiOut.clear();
    press(frame.startButton);
    // Start sends both decrements, the state up to its position, but not the later program change.
    assertEquals(Arrays.asList(2, 0), Arrays.asList(ConductTest.count(0xB0, 97, 0), ConductTest.count(0xC0, 5)));
    key(frame, KeyEvent.VK_F1);
    // Beating on past tick 150 brings the program change.
    waitUntil(() -> ConductTest.count(0xC0, 5) == 1);
  }

  /** Whether the text rows below the bar numbers hold dark pixels right of x, looked at on the Swing thread. */
  static boolean inked(BufferedImage image, int x, int row) throws Exception {
    return TestSupport.onEdt(() -> TestSupport.inked(image, x, row));
  }

  static Object selectedItem() throws Exception {
    return TestSupport.onEdt(() -> {
      MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
      // Null when no menu item is selected.
      return path.length == 0 ? null : path[path.length - 1];
    });
  }

  static void type(char c) throws Exception {
    TestSupport.onEdt(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(
        new KeyEvent(frame.stateField, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c)));
    TestSupport.idle();
  }

}
