package lordenor;

import static lordenor.TestSupport.key;
import static lordenor.TestSupport.notes;
import static lordenor.TestSupport.press;
import static lordenor.TestSupport.text;
import static lordenor.TestSupport.waitUntil;
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;
import javax.swing.JMenuItem;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import stubs.StandInMidiIn;
import stubs.StandInMidiOut;

/**
 * Conducting a small song: Start, beats from the computer keys and the MIDI In of the default
 * assignments, the song's notes at the MIDI Out in order and at the tempo of the beats, Pause,
 * Stop, Stop & Start, the end of the song, the running displays and transposition.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConductTest {

  static LordeNor frame;
  static File song;

  /**
   * The tests run in name order, so a_beatsWithoutAFileDoNothing runs first, while no song has
   * been opened yet; every later test opens the song.
   */
  @BeforeClass
  public static void startProgram() throws Exception {
    frame = TestSupport.start();
    song = TestSupport.writeSong(File.createTempFile("conduct", ".mid"));
    song.deleteOnExit();
  }

  /** Opens the song (which starts it), waits until it is armed, and forgets the MIDI Out so far. */
  static void open() throws Exception {
    TestSupport.open(frame, song);
    // Output sent while opening is cleared, so each test's assertions see only what its own beats
    // and buttons send.
    StandInMidiOut.clear();
  }

  static void beats(int pause, int... codes) throws Exception {
    for (int code : codes) {
      key(frame, code);
      // The pause spaces the beats in time, and the tempo is taken from that spacing.
      Thread.sleep(pause);
    }
  }

  /** How many messages the MIDI Out got with these bytes. */
  static int count(int... bytes) {
    int n = 0;
    for (MidiMessage m : StandInMidiOut.received()) {
      // Only the first getLength() bytes are compared. The length must match exactly, so a
      // three-byte pattern never matches a longer message.
      byte[] data = Arrays.copyOf(m.getMessage(), m.getLength());
      boolean same = data.length == bytes.length;
      for (int i = 0; same && i < bytes.length; i++) same = (data[i] & 0xFF) == bytes[i];
      if (same) n++;
    }
    return n;
  }

  /** When the MIDI Out got these bytes (e.g. "90 3C 64"), as the wall-clock time in the file it records to. */
  static long sentAt(File sent, String bytes) throws Exception {
    for (String line : Files.readAllLines(sent.toPath()))
      if (line.startsWith(bytes + "\t")) return Long.parseLong(line.substring(line.lastIndexOf('\t') + 1));
    throw new AssertionError("no " + bytes);
  }

  @Test(timeout = 20000)
  public void a_beatsWithoutAFileDoNothing() throws Exception {
    assertNull(LordeNor.currentFile);
    StandInMidiOut.clear();
    beats(50, KeyEvent.VK_F9, KeyEvent.VK_F1);
    StandInMidiIn.send(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 100));
    TestSupport.idle();
    assertFalse(frame.playing);
    assertTrue(StandInMidiOut.received().isEmpty());
  }

  @Test(timeout = 30000)
  public void keysConductTheSongInOrder() throws Exception {
    open();
    // quarter, quarter, dotted half (three quarters), quarter: the beats fall on ticks 0, 96, 192, 480
    beats(250, KeyEvent.VK_F1, KeyEvent.VK_F2, KeyEvent.VK_F3, KeyEvent.VK_F1);
    assertEquals(Arrays.asList("on 60", "off 60", "on 62", "off 62", "on 64", "off 64", "on 65", "off 65", "on 67"),
        notes());
    // the running displays: conducting at bar 2 beat 2, the next beat after it, a quarter (24/96)
    assertEquals("2", text(frame.conductingBarField));
    assertEquals("2", text(frame.conductingBeatField));
    assertEquals("3", text(frame.afterBeatField));
    assertEquals("24", text(frame.cond96Field));
    assertEquals("120", text(frame.originalTempoField));
    assertEquals("4/4", text(frame.timeSigField));
    assertEquals("Running", text(frame.stateField));
  }

  @Test(timeout = 30000)
  public void betweenBeatsTheNotesFollowTheTempoOfTheBeatsButNeverPassTheNext() throws Exception {
    File sent = File.createTempFile("midi-out", ".txt");
    sent.deleteOnExit();
    // The property is set before open, so this run's output is recorded to the file.
    System.setProperty("stubs.midi.out", sent.getPath());
    open();
    key(frame, KeyEvent.VK_F1);
    Thread.sleep(1000);
    key(frame, KeyEvent.VK_F1);
    StandInMidiOut.clear();
    // the tempo now: a quarter in about a second
    int bpm = Integer.parseInt(text(frame.nowTempoField));
    // One quarter per second is 60 bpm; the range allows for timing jitter of the test machine.
    assertTrue(bpm + " bpm", bpm >= 40 && bpm <= 60);
    // a quarter took 1000 ms, so the note off at 90/96 of the next quarter comes about 940 ms after
    // the note on of the beat (at the song's own 120 bpm it would come after 470 ms)
    waitUntil(() -> notes().contains("off 62"));
    long held = sentAt(sent, "80 3E 00") - sentAt(sent, "90 3E 64");
    // 700 ms is well above the 470 ms of the song's own tempo, so this shows that the beat tempo
    // is in use.
    assertTrue(held + " ms", held >= 700);
    // This waits longer than one quarter at the beat tempo, so the note at tick 192 would already
    // be due if it were not held.
    Thread.sleep(1300);
    // the next note (tick 192) waits for the next beat
    assertEquals(Arrays.asList("off 62"), notes());
    key(frame, KeyEvent.VK_F11);
    assertEquals(Arrays.asList("off 62", "on 64"), notes());
  }

  @Test(timeout = 30000)
  public void pauseHoldsAtTheNextBeatAndTheNextBeatResumesTheHeldNotes() throws Exception {
    open();
    // on to the long G at tick 384, then Pause: it plays up to the next beat (tick 480) and holds
    beats(200, KeyEvent.VK_F1, KeyEvent.VK_F1, KeyEvent.VK_F1, KeyEvent.VK_F1, KeyEvent.VK_F1);
    StandInMidiOut.clear();
    press(frame.pauseButton);
    assertEquals("Paused", text(frame.stateField));
    assertEquals(Arrays.asList(), notes());
    // Controller 123 is All Notes Off; each of the 16 channels gets it exactly once.
    for (int channel = 0; channel < 16; channel++) assertEquals(1, count(0xB0 + channel, 123, 0));
    // Playback holds exactly at the next beat, tick 480.
    assertEquals(480, frame.player.getCurrentTick());
    StandInMidiOut.clear();
    key(frame, KeyEvent.VK_F1);
    // the held note sounds again
    assertEquals(Arrays.asList("on 67"), notes());
    assertEquals("Running", text(frame.stateField));
  }

  @Test(timeout = 30000)
  public void stopAndStartByKeysAndButtons() throws Exception {
    open();
    // the next start at bar 2 beat 3, where the G of bar 2 still sounds
    TestSupport.onEdt(() -> { frame.barRunningSpinner.setValue(2); frame.beatSpinner.setValue(3); return null; });
    press(frame.stopStartButton);
    StandInMidiOut.clear();
    key(frame, KeyEvent.VK_F1);
    assertEquals(Arrays.asList("on 67"), notes());
    StandInMidiOut.clear();
    key(frame, KeyEvent.VK_F10);
    assertFalse(frame.playing);
    assertEquals("Stopped", text(frame.stateField));
    // Stop sends All Notes Off on channel 1, a single System Reset byte 0xFF, and controller 121,
    // Reset All Controllers.
    assertEquals(1, count(0xB0, 123, 0));
    assertEquals(1, count(0xFF));
    assertEquals(1, count(0xB0, 121, 0));
    // the start of the run is bookmarked: bar 2, turn 1, bar running 2, beat 3
    assertEquals("2 1 2 3", ((JMenuItem) frame.memoryMenu.getComponent(0)).getText());
    assertTrue(frame.bookmarkButton.isEnabled());

    key(frame, KeyEvent.VK_F9);
    assertTrue(frame.playing);
    press(frame.stopButton);
    assertFalse(frame.playing);
    press(frame.startButton);
    assertTrue(frame.playing);
    StandInMidiOut.clear();
    key(frame, KeyEvent.VK_F1);
    assertEquals(Arrays.asList("on 67"), notes());
    assertEquals("2", text(frame.nowRunningField));
    assertEquals("3", text(frame.nowBeatField));
  }

  @Test(timeout = 30000)
  public void theEndOfTheSongStopsAndResetsTheDeviceLater() throws Exception {
    open();
    beats(200, KeyEvent.VK_F4, KeyEvent.VK_F4, KeyEvent.VK_F4, KeyEvent.VK_F4);
    waitUntil(() -> !frame.playing);
    TestSupport.idle();
    assertEquals("Stopped", text(frame.stateField));
    assertEquals(Arrays.asList("on 60", "off 60", "on 62", "off 62", "on 64", "off 64", "on 65", "off 65", "on 67",
        "off 67"), notes());
    assertEquals(1, count(0xB0, 123, 0));
    // the device reset follows three seconds later
    assertEquals(0, count(0xFF));
    waitUntil(() -> count(0xFF) == 1);
  }

  @Test(timeout = 30000)
  public void midiInNotesBeatAndUnassignedInputDoesNothing() throws Exception {
    open();
    StandInMidiIn.send(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 100));
    assertEquals(Arrays.asList("on 60"), notes());
    StandInMidiIn.send(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0));
    // This lets the output from the first beat finish before the clear, so only the unassigned
    // inputs are judged.
    Thread.sleep(700);
    StandInMidiOut.clear();
    StandInMidiIn.send(new ShortMessage(ShortMessage.NOTE_ON, 0, 59, 100));
    key(frame, KeyEvent.VK_A);
    key(frame, KeyEvent.VK_F5);
    Thread.sleep(200);
    assertEquals(Arrays.asList(), notes());
    // Neither note 59, key A nor F5 is a beat, so playback has not moved.
    assertEquals(0, frame.player.getCurrentTick());
    StandInMidiIn.send(new ShortMessage(ShortMessage.NOTE_ON, 0, 62, 100));
    assertEquals(Arrays.asList("on 62"), notes());
  }

  @Test(timeout = 30000)
  public void transposeShiftsTheNotesOrTunesTheDevice() throws Exception {
    open();
    try {
      // shifting the notes, as the general options say when transposition by RPN is off
      LordeNor.settings.rpnTransposition = false;
      TestSupport.onEdt(() -> { frame.semitonesSpinner.setValue(3); return null; });
      key(frame, KeyEvent.VK_F1);
      // Shifting by notes: 60 + 3 = 63.
      assertEquals(Arrays.asList("on 63"), notes());
      assertEquals("3", text(frame.semitonesValueLabel));
      // an octave more, soon: at the next beat
      TestSupport.onEdt(() -> { frame.octaveSpinner.setValue(1); return null; });
      assertEquals(15, frame.transposeThen);
      press(frame.soonButton);
      StandInMidiOut.clear();
      key(frame, KeyEvent.VK_F1);
      // 3 + 12 = 15 semitones from the next beat on, so the next note 62 goes out as 77.
      assertEquals("on 77", notes().get(notes().size() - 1));
      assertEquals("15", text(frame.semitonesValueLabel));
      // downwards, now, by RPN coarse tuning: 64 - 15
      LordeNor.settings.rpnTransposition = true;
      TestSupport.onEdt(() -> { frame.directionCombo.setSelectedIndex(2); return null; });
      assertEquals(-15, frame.transposeThen);
      StandInMidiOut.clear();
      press(frame.nowButton);
      // Controllers 101 and 100 select RPN 0 2, coarse tuning, and controller 6 sets it to 64 - 15
      // = 49; the value is checked on channel 10 (0xB9) as well.
      assertEquals(1, count(0xB0, 101, 0));
      assertEquals(1, count(0xB0, 100, 2));
      assertEquals(1, count(0xB0, 6, 49));
      assertEquals(1, count(0xB9, 6, 49));
      assertEquals("-15", text(frame.semitonesValueLabel));
      StandInMidiOut.clear();
      key(frame, KeyEvent.VK_F1);
      // The device is tuned instead of the notes being shifted, so the E goes out unshifted as 64.
      assertEquals("on 64", notes().get(notes().size() - 1));
      // stopping tunes the device back
      key(frame, KeyEvent.VK_F10);
      // 64 is coarse tuning with no shift.
      assertEquals(1, count(0xB0, 6, 64));
    } finally {
      // The settings are static and shared by all tests, so RPN transposition is switched back on
      // even if an assertion fails.
      LordeNor.settings.rpnTransposition = true;
    }
  }

  @Test(timeout = 30000)
  public void doubleClickInTheScoreStarts() throws Exception {
    open();
    press(frame.stopButton);
    assertFalse(frame.playing);
    TestSupport.onEdt(() -> {
      // Click count 2 makes this a double click inside the score area.
      frame.scoreScrollPane.dispatchEvent(new MouseEvent(frame.scoreScrollPane, MouseEvent.MOUSE_CLICKED,
          System.currentTimeMillis(), 0, 150, 30, 2, false, MouseEvent.BUTTON1));
      return null;
    });
    waitUntil(() -> frame.playing);
  }
}
