package lordenor;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.SwingUtilities;

/**
 * What the tests share: the program started as its main method starts it, work on the Swing
 * thread, and small MIDI files written with javax.sound.midi.
 */
final class TestSupport {

  private TestSupport() {
  }

  /** Starts the program through main and waits until its window shows. */
  static LordeNor start(String... args) throws Exception {
    LordeNor.main(args);
    for (int i = 0; i < 300; i++) {
      for (java.awt.Frame frame : java.awt.Frame.getFrames()) {
        if (frame instanceof LordeNor && frame.isShowing()) {
          idle();
          return (LordeNor) frame;
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("the main window did not show");
  }

  /** Runs the call on the Swing thread and returns its result. */
  static <T> T onEdt(Callable<T> call) throws Exception {
    AtomicReference<T> result = new AtomicReference<>();
    AtomicReference<Exception> failure = new AtomicReference<>();
    SwingUtilities.invokeAndWait(() -> {
      try {
        result.set(call.call());
      } catch (Exception e) {
        failure.set(e);
      }
    });
    if (failure.get() != null) throw failure.get();
    return result.get();
  }

  /** Waits until the Swing thread has handled what is queued now, twice over. */
  static void idle() throws Exception {
    for (int i = 0; i < 2; i++) SwingUtilities.invokeAndWait(() -> { });
  }

  /**
   * Writes a type 1 MIDI file with 96 ticks a quarter, 4/4 at 120 bpm, and one track of notes on
   * channel 1: each note is {tick, pitch, length in ticks}.
   */
  static File writeMidi(File file, int[][] notes) throws Exception {
    Sequence sequence = new Sequence(Sequence.PPQ, 96);
    Track meta = sequence.createTrack();
    meta.add(new MidiEvent(new MetaMessage(0x58, new byte[] {4, 2, 24, 8}, 4), 0));
    meta.add(new MidiEvent(new MetaMessage(0x51, new byte[] {0x07, (byte) 0xA1, 0x20}, 3), 0));
    Track track = sequence.createTrack();
    track.add(new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 0, 0, 0), 0));
    for (int[] note : notes) {
      track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, note[1], 100), note[0]));
      track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, note[1], 0), note[0] + note[2]));
    }
    MidiSystem.write(sequence, 1, file);
    return file;
  }

  /** A bar of four quarter notes, C D E F, then a bar with one whole note G. */
  static File writeSong(File file) throws Exception {
    return writeMidi(file, new int[][] {{0, 60, 90}, {96, 62, 90}, {192, 64, 90}, {288, 65, 90}, {384, 67, 380}});
  }
}
