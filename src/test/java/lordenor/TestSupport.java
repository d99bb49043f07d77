package lordenor;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import stubs.StandInMidiOut;

/**
 * What the tests share: the program started as its main method starts it, work on the Swing
 * thread, small MIDI files written with javax.sound.midi, a song opened and keys and buttons
 * pressed as the user does, the notes at the MIDI Out, and the windows and components found.
 */
final class TestSupport {

  private TestSupport() {
  }

  /** Starts the program through main and waits until its window shows. */
  static LordeNor start(String... args) throws Exception {
    LordeNor.main(args);
    // Up to 300 tries of 50 ms, so 15 s in all, because main can return before the window shows.
    for (int i = 0; i < 300; i++) {
      for (java.awt.Frame frame : java.awt.Frame.getFrames()) {
        if (frame instanceof LordeNor && frame.isShowing()) {
          // Lets the events queued during start run before the test reads the window.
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
    // Any Exception from the call, checked or not, is rethrown here unwrapped; an Error still
    // comes out of invokeAndWait wrapped in an InvocationTargetException.
    if (failure.get() != null) throw failure.get();
    return result.get();
  }

  /** Waits until the Swing thread has handled what is queued now, twice over. */
  static void idle() throws Exception {
    // Twice, because a task run in the first round may queue another one, which the second round
    // then waits for.
    for (int i = 0; i < 2; i++) SwingUtilities.invokeAndWait(() -> { });
  }

  /**
   * Writes a type 1 MIDI file with 96 ticks a quarter, 4/4 at 120 bpm, and one track of notes on
   * channel 1: each note is {tick, pitch, length in ticks}.
   */
  static File writeMidi(File file, int[][] notes) throws Exception {
    Sequence sequence = new Sequence(Sequence.PPQ, 96);
    Track meta = sequence.createTrack();
    // Time signature: 4 over 2 to the power 2, so 4/4, with 24 MIDI clocks a click and 8 32nd
    // notes a quarter.
    meta.add(new MidiEvent(new MetaMessage(0x58, new byte[] {4, 2, 24, 8}, 4), 0));
    // Tempo 0x07A120 is 500000 µs a quarter: 60000000 / 500000 gives 120 bpm.
    meta.add(new MidiEvent(new MetaMessage(0x51, new byte[] {0x07, (byte) 0xA1, 0x20}, 3), 0));
    Track track = sequence.createTrack();
    track.add(new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 0, 0, 0), 0));
    for (int[] note : notes) {
      track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, note[1], 100), note[0]));
      track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, note[1], 0), note[0] + note[2]));
    }
    // Type 1 keeps the tempo track and the note track apart.
    MidiSystem.write(sequence, 1, file);
    return file;
  }

  /** A bar of four quarter notes, C D E F, then a bar with one whole note G. */
  static File writeSong(File file) throws Exception {
    // The notes last 90 of 96 ticks, leaving 6-tick gaps. G starts bar 2 at 4 × 96 = 384 and ends
    // at 764, before 768.
    return writeMidi(file, new int[][] {{0, 60, 90}, {96, 62, 90}, {192, 64, 90}, {288, 65, 90}, {384, 67, 380}});
  }

  /** A condition for waitUntil. */
  interface Check {
    boolean met() throws Exception;
  }

  /** Waits up to 5 s until the check is met, and fails if it is not. */
  static void waitUntil(Check check) throws Exception {
    // 200 tries of 25 ms. The check runs once more after the loop, so a condition met during the
    // last sleep still passes.
    for (int i = 0; i < 200 && !check.met(); i++) Thread.sleep(25);
    assertTrue("timed out", check.met());
  }

  /**
   * Stops if need be, opens the file (which arms it), waits until it is armed and lets the main
   * window take the keys.
   */
  static void open(LordeNor frame, File file) throws Exception {
    // Stopping first means playing turning true below comes from the new opening, even when the
    // same file is opened again.
    if (frame.playing) press(frame.stopButton);
    onEdt(() -> { frame.openSong(new SourceFile(file.getPath()), false); return null; });
    waitUntil(() -> LordeNor.currentFile != null && LordeNor.currentFile.getPath().equals(file.getPath())
        && frame.playing);
    focusMain(frame);
  }

  /** The user clicks into the main window (the help page or a dialog had the focus): it takes the keys. */
  static void focusMain(LordeNor frame) throws Exception {
    onEdt(() -> { frame.stateField.requestFocus(); return null; });
    // Keys reach this window only once KeyDispatcher.lordeNor points at it.
    waitUntil(() -> KeyDispatcher.lordeNor == frame);
    idle();
  }

  /** Presses and releases a key through the focus manager, where the program's KeyDispatcher sits. */
  static void key(LordeNor frame, int code) throws Exception {
    for (int id : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED}) {
      // Going through the focus manager lets its key event dispatchers see the key as they would a
      // real one.
      onEdt(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(
          new KeyEvent(frame.stateField, id, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED,
              KeyEvent.KEY_LOCATION_STANDARD)));
    }
    idle();
  }

  /** Clicks the button on the Swing thread and waits until the Swing thread is idle. */
  static void press(AbstractButton button) throws Exception {
    onEdt(() -> { button.doClick(); return null; });
    idle();
  }

  /** The notes the MIDI Out got, as "on 60" / "off 60". */
  static List<String> notes() {
    List<String> notes = new ArrayList<>();
    for (MidiMessage m : StandInMidiOut.received()) {
      int command = m.getStatus() & 0xF0;
      // The channel nibble is masked off; a note-on with velocity 0 counts as "off", as MIDI
      // treats it.
      if (command == ShortMessage.NOTE_ON || command == ShortMessage.NOTE_OFF)
        notes.add((command == ShortMessage.NOTE_ON && m.getMessage()[2] != 0 ? "on " : "off ") + m.getMessage()[1]);
    }
    return notes;
  }

  /** The field's text, read on the Swing thread. */
  static String text(JTextComponent field) throws Exception {
    return onEdt(() -> field.getText());
  }

  /** The label's text, read on the Swing thread. */
  static String text(JLabel label) throws Exception {
    return onEdt(() -> label.getText());
  }

  /** Waits up to 5 s for a showing window that is or holds a component of the type and returns that. */
  static <T extends Component> T await(Class<T> type) throws Exception {
    for (int i = 0; i < 200; i++) {
      for (Window window : Window.getWindows()) {
        // Window.getWindows also lists hidden windows, so only showing ones are searched.
        T found = window.isShowing() ? find(window, type) : null;
        if (found != null) return found;
      }
      Thread.sleep(25);
    }
    throw new AssertionError("no " + type.getSimpleName() + " showed");
  }

  /** The component, or the first one of the type below it. */
  static <T extends Component> T find(Component in, Class<T> type) {
    // Depth first, in component order: the first match wins.
    if (type.isInstance(in)) return type.cast(in);
    if (in instanceof Container)
      for (Component child : ((Container) in).getComponents()) {
        T found = find(child, type);
        if (found != null) return found;
      }
    return null;
  }

  /** The value of the owner's field of that name, private or not. */
  @SuppressWarnings("unchecked")
  static <T> T get(Object owner, String name) throws Exception {
    // getDeclaredField sees only fields of the owner's own class, not inherited ones, and throws
    // NoSuchFieldException otherwise.
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return (T) field.get(owner);
  }

  /** Whether the text rows below the bar numbers hold dark pixels right of x. */
  static boolean inked(BufferedImage image, int x, int row) {
    // Scans columns x+1 to x+14 from row to the bottom; a pixel counts as dark when its blue byte
    // is below 128. The image must be at least x+15 wide, or getRGB throws.
    for (int i = x + 1; i < x + 15; i++)
      for (int y = row; y < image.getHeight(); y++)
        if ((image.getRGB(i, y) & 0xff) < 128) return true;
    return false;
  }

  /** Closes the modal dialogs still showing, so that after a failed test the next one finds the window free. */
  static void closeDialogs() throws Exception {
    onEdt(() -> {
      for (Window window : Window.getWindows())
        if (window.isShowing() && window instanceof java.awt.Dialog && ((java.awt.Dialog) window).isModal())
          window.setVisible(false);
      return null;
    });
    idle();
  }
}
