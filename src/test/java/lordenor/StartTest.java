package lordenor;

import static org.junit.Assert.*;

import java.util.List;
import javax.sound.midi.MidiMessage;
import javax.swing.SwingUtilities;
import org.junit.Test;
import stubs.StandInMidiOut;

/**
 * The program starts as its main method starts it: the main window opens, the MIDI-Out stand-in
 * gets the reset block, and the status says that no file is open yet, also after a one-character
 * argument that names no file.
 */
public class StartTest {

  @Test
  public void mainOpensTheWindow() throws Exception {
    // A one-character argument that names no file must still leave the status at "No file".
    LordeNor window = TestSupport.start("x");
    final LordeNor frame = window;
    final String[] texts = new String[2];
    // Title and status are read on the Swing thread; the array carries them out of the lambda.
    SwingUtilities.invokeAndWait(() -> {
      texts[0] = frame.getTitle();
      texts[1] = frame.stateField.getText();
    });
    assertEquals("LordeNor 1.08 DEMO", texts[0]);
    assertEquals("No file", texts[1]);
    assertTrue(frame.midiReady);
    List<MidiMessage> sent = StandInMidiOut.received();
    assertFalse(sent.isEmpty());
  }
}
