package lordenor;

import static lordenor.TestSupport.get;
import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.ShortMessage;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.StandInMidiIn;
import stubs.StandInMidiOut;

/**
 * General options and the devices, each through the program's own menu items and dialogs with
 * the stand-ins: OK applies the options to the settings and the devices (Cancel leaves them), an
 * option set is copied, edited and deleted, the response test times a MIDI press, the switch at
 * line-in turns on and off on a WAV file read by the audio stand-in and, assigned for conducting,
 * gives a beat, Tune sends the master tuning to the MIDI Out, and a device that is gone is
 * reported as inactive.
 */
public class GeneralOptionsTest {

  private static final String STAND_IN_OUT = "LordeNor stand-in MIDI Out";
  private static final String STAND_IN_IN = "LordeNor stand-in MIDI In";
  private static final String STAND_IN_AUDIO = "LordeNor stand-in audio";

  private static LordeNor frame;

  @BeforeClass
  public static void startWithASwitchAtLineIn() throws Exception {
    // The temporary WAV file is removed when the JVM exits, after every test in this class has
    // used it.
    File lineIn = File.createTempFile("line-in", ".wav");
    lineIn.deleteOnExit();
    // 1000 samples a second: quiet, the switch closes at 0.3 s (+100) and opens at 0.7 s (-100).
    byte[] samples = new byte[1000];
    // 100 is about 78 % of the signed 8-bit full scale, which is the "78" expected from the
    // maximum-hit field later.
    for (int i = 300; i < 400; i++) samples[i] = 100;
    for (int i = 700; i < 800; i++) samples[i] = -100;
    // 1000 Hz, 8-bit, mono, signed, little-endian, to match the one-byte samples above.
    AudioFormat format = new AudioFormat(1000f, 8, 1, true, false);
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, samples.length),
        AudioFileFormat.Type.WAVE, lineIn);
    System.setProperty("stubs.audio.in", lineIn.getPath());
    frame = TestSupport.start();
  }

  @Test(timeout = 60000)
  public void okAppliesTheOptionsToTheSettingsAndTheDevicesAndCancelLeavesThem() throws Exception {
    MidiConfig settings = LordeNor.settings;
    DeviceEntry in = settings.inputDevice;
    DeviceEntry out = settings.outputDevice;
    File song = TestSupport.writeSong(File.createTempFile("options", ".mid"));
    song.deleteOnExit();
    TestSupport.onEdt(() -> { frame.openSong(new SourceFile(song.getPath()), true); return null; });
    // The song must be loaded and in the recent list, so the trimmed history and the player's new
    // values can be checked.
    TestSupport.waitUntil(() -> frame.song != null && frame.recentFiles.size() > 0);

    try {
      changeTheOptionsAndCancelAChange();
    } finally {
      settings.inputDevice = in;
      settings.outputDevice = out;
      // Not part of the saved entries, so it is reset by hand before the devices are reopened.
      settings.outputIsMixer = false;
      reopenDevices();
    }
  }

  private void changeTheOptionsAndCancelAChange() throws Exception {
    MidiConfig settings = LordeNor.settings;
    GeneralOptionsDialog dialog = open(frame.generalOptionsItem, GeneralOptionsDialog.class);
    TestSupport.onEdt(() -> {
      ((JSpinner) get(dialog, "minimalVelocitySpinner")).setValue(20);
      ((JSpinner) get(dialog, "historySizeSpinner")).setValue(0);
      ((JSpinner) get(dialog, "waitPercentSpinner")).setValue(5.0);
      ((JSpinner) get(dialog, "minimumNotePercentSpinner")).setValue(10.0);
      ((AbstractButton) get(dialog, "rpnTranspositionCheckBox")).doClick();
      ((JComboBox) get(dialog, "midiInComboBox")).setSelectedIndex(0);
      ((JComboBox) get(dialog, "midiOutComboBox")).setSelectedItem(AppUtil.localize("-_Primitive,_mixer_") + STAND_IN_AUDIO);
      return null;
    });
    press(dialog, "okButton");

    assertEquals(20, settings.minimalVelocity);
    assertEquals(0, settings.historySize);
    assertEquals(5.0, settings.waitPercent, 0);
    assertEquals(10.0, settings.nextNoteMinimum, 0);
    assertFalse(settings.rpnTransposition);
    // The devices are opened again: no MIDI In, and the program's own synthesizer on the mixer.
    assertNull(settings.inputDevice);
    assertTrue(settings.outputIsMixer);
    assertTrue(frame.midiReady);
    assertSame(Synthesizer.getInstance(), MidiRouter.receiver);
    assertEquals(1, standInMixer().getSourceLines().length);
    // Its keys are let go by All Notes Off on any channel, not by other messages on channel 12.
    int[] pressed = get(MidiRouter.receiver, "noteCounts");
    MidiRouter.receiver.send(new ShortMessage(ShortMessage.NOTE_ON, 0, 69, 100), -1);
    // Controller number 123 again, but in a program change on channel 11, which must not release
    // the key.
    MidiRouter.receiver.send(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 11, 123, 0), -1);
    // Status 0xFB has the same low nibble as channel 11, but it is a system message.
    MidiRouter.receiver.send(new ShortMessage(ShortMessage.CONTINUE), -1);
    assertEquals(1, pressed[69]);
    // Controller 123 on channel 0 is All Notes Off and releases the key.
    MidiRouter.receiver.send(new ShortMessage(ShortMessage.CONTROL_CHANGE, 0, 123, 0), -1);
    assertEquals(0, pressed[69]);
    assertFalse(midiDevice(STAND_IN_IN).isOpen());
    // The program takes the new values: the history is trimmed, the player has the new wait and
    // next-note percentages (of a quarter of 96 ticks).
    assertEquals(0, frame.recentFiles.size());
    assertEquals(4L, (long) (Long) get(frame.player, "startOffset"));
    assertEquals(8L, ((Number) get(frame.player, "delayTicks")).longValue());

    // Cancel must change neither the settings nor the receiver.
    GeneralOptionsDialog cancelled = open(frame.generalOptionsItem, GeneralOptionsDialog.class);
    TestSupport.onEdt(() -> {
      ((JSpinner) get(cancelled, "minimalVelocitySpinner")).setValue(50);
      ((JComboBox) get(cancelled, "midiOutComboBox")).setSelectedItem(STAND_IN_OUT);
      return null;
    });
    press(cancelled, "cancelButton");
    assertEquals(20, settings.minimalVelocity);
    assertSame(Synthesizer.getInstance(), MidiRouter.receiver);

    // Back to the stand-ins, chosen in the dialog.
    GeneralOptionsDialog back = open(frame.generalOptionsItem, GeneralOptionsDialog.class);
    TestSupport.onEdt(() -> {
      ((JComboBox) get(back, "midiOutComboBox")).setSelectedItem(STAND_IN_OUT);
      ((JComboBox) get(back, "midiInComboBox")).setSelectedItem(STAND_IN_IN);
      ((JSpinner) get(back, "minimalVelocitySpinner")).setValue(0);
      return null;
    });
    press(back, "okButton");
    assertEquals(STAND_IN_OUT, settings.outputDevice.name);
    assertEquals(STAND_IN_IN, settings.inputDevice.name);
    assertFalse(settings.outputIsMixer);
    assertTrue(frame.midiReady);
    assertNotSame(Synthesizer.getInstance(), MidiRouter.receiver);
    // Leaving the synthesizer gives its source line back to the mixer.
    assertEquals(0, standInMixer().getSourceLines().length);
    assertTrue(midiDevice(STAND_IN_IN).isOpen());
  }

  @Test(timeout = 60000)
  public void anOptionSetIsCopiedEditedAndDeleted() throws Exception {
    MidiConfig settings = LordeNor.settings;
    GeneralOptionsDialog copying = openOptionSets();
    TestSupport.onEdt(() -> {
      ((JList) get(copying, "optionList")).setSelectedIndex(0);
      JTextField name = get(copying, "newNameField");
      name.setText("Choir");
      // setText raises no key event, so the key release the dialog listens to is sent by hand.
      copying.keyReleased(new KeyEvent(name, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_R, 'r'));
      ((AbstractButton) get(copying, "copyButton")).doClick();
      JList list = get(copying, "optionList");
      assertEquals(2, list.getModel().getSize());
      assertEquals("Choir", list.getSelectedValue());
      return null;
    });
    press(copying, "okButton");
    // The list holds two entries, but only the copy is a preset.
    assertArrayEquals(new String[] {"Choir"}, settings.presetNames);
    Assignments copied = settings.presets[0];
    // The preset is its own copy, not the current assignments.
    assertNotSame(settings.assignments, copied);

    GeneralOptionsDialog editing = openOptionSets();
    // Index 1 is "Choir", the only preset.
    TestSupport.onEdt(() -> { ((JList) get(editing, "optionList")).setSelectedIndex(1); return null; });
    ConductOptionsDialog conducting = open((AbstractButton) get(editing, "editButton"), ConductOptionsDialog.class);
    press(conducting, "okButton");
    press(editing, "okButton");
    // OK in the conducting dialog stores a new object for the edited preset.
    assertNotSame(copied, settings.presets[0]);

    GeneralOptionsDialog deleting = openOptionSets();
    TestSupport.onEdt(() -> {
      ((JList) get(deleting, "optionList")).setSelectedIndex(1);
      ((AbstractButton) get(deleting, "deleteButton")).doClick();
      assertEquals(1, ((JList) get(deleting, "optionList")).getModel().getSize());
      return null;
    });
    press(deleting, "okButton");
    assertEquals(0, settings.presetNames.length);
    assertEquals(0, settings.presets.length);
  }

  @Test(timeout = 60000)
  public void theResponseTestTimesAMidiPressAgainstTheA4ItPlays() throws Exception {
    GeneralOptionsDialog dialog = open(frame.generalOptionsItem, GeneralOptionsDialog.class);
    KeyHandler test = open((AbstractButton) get(dialog, "testResponseButton"), KeyHandler.class);
    // The press comes 200 ms after the next A4 the test plays.
    StandInMidiOut.clear();
    TestSupport.waitUntil(() -> hex(StandInMidiOut.received()).contains("90 45 64"));
    Thread.sleep(200);
    // Any key counts; only the time of the press is measured.
    StandInMidiIn.send(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 90));
    JTextField response = get(test, "responseField");
    TestSupport.waitUntil(() -> !TestSupport.text(response).isEmpty());
    int milliseconds = Integer.parseInt(response.getText());
    // The press came at least 150 ms after the note; one taken as early for the next note is
    // negative.
    assertTrue(response.getText(), milliseconds >= 150 && milliseconds < 600 || milliseconds < 0 && milliseconds > -400);
    // After a single press, the average equals that one time.
    assertEquals(response.getText(), ((JTextField) get(test, "averageField")).getText());
    press(test, "okButton");
    press(dialog, "cancelButton");
    // The devices the test opened are closed again, and Reopen MIDI devices still works after it.
    reopenDevices();
    assertTrue(frame.midiReady);
    assertTrue(midiDevice(STAND_IN_IN).isOpen());
  }

  @Test(timeout = 60000)
  public void theDialogOpensNoLineInBeforeItsTabShows() throws Exception {
    // Built as Options › General builds it, and looked at before the Swing thread does anything else.
    assertArrayEquals(new int[] {0, 0}, TestSupport.onEdt(() -> {
      int before = standInMixer().getTargetLines().length;
      GeneralOptionsDialog dialog = new GeneralOptionsDialog(frame);
      int[] opened = {standInMixer().getTargetLines().length - before, dialog.worker == null ? 0 : 1};
      // Shut down here so no worker outlives the dialog if one was started.
      if (dialog.worker != null) dialog.worker.shutdown();
      dialog.dispose();
      return opened;
    }));
  }

  @Test(timeout = 60000)
  public void theSwitchAtLineInTurnsOnAndOff() throws Exception {
    GeneralOptionsDialog dialog = open(frame.generalOptionsItem, GeneralOptionsDialog.class);
    // Tab 1 holds the line-in fields.
    TestSupport.onEdt(() -> { ((JTabbedPane) get(dialog, "tabbedPane")).setSelectedIndex(1); return null; });
    JTextField state = get(dialog, "lineInStateField");
    JTextField changes = get(dialog, "changeCountField");
    List<String> seen = new ArrayList<>();
    // Every distinct state is recorded, because "On" lasts only from 0.3 s to 0.7 s and could fall
    // between two polls.
    TestSupport.waitUntil(() -> {
      String now = TestSupport.text(state) + " " + TestSupport.text(changes);
      if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(now)) seen.add(now);
      return now.equals(AppUtil.localize("Off") + " 2");
    });
    assertTrue(seen.toString(), seen.contains(AppUtil.localize("On") + " 1"));
    assertEquals("2", ((JTextField) get(dialog, "hitCountField")).getText());
    assertEquals("78", ((JTextField) get(dialog, "maxHitPercentField")).getText());
    ConductWorker worker = dialog.worker;
    press(dialog, "cancelButton");
    // Cancel ends the worker thread; 2 s is allowed for it to stop.
    worker.join(2000);
    assertFalse(worker.isAlive());
  }

  @Test(timeout = 60000)
  public void aLineInSwitchAssignedForConductingPlaysTheFirstBeat() throws Exception {
    Assignments conducting = LordeNor.settings.assignments;
    // Assigned on the shared settings; the finally block clears the assignment so later songs play
    // without it.
    conducting.putAssignment(new Action(0, 24), 6, null, 0);
    try {
      File song = TestSupport.writeSong(File.createTempFile("line-in", ".mid"));
      song.deleteOnExit();
      StandInMidiOut.clear();
      TestSupport.onEdt(() -> { frame.openSong(new SourceFile(song.getPath()), true); return null; });
      // The switch closes 0.3 s after the line opens; nothing else gives a beat.
      TestSupport.waitUntil(() -> hex(StandInMidiOut.received()).contains("90 3C 64"));
      // Stop releases the line.
      TestSupport.onEdt(() -> { frame.stop(); return null; });
      assertEquals(0, standInMixer().getTargetLines().length);
    } finally {
      conducting.putAssignment(null, 6, null, 0);
    }
  }

  @Test(timeout = 60000)
  public void tuneSendsTheMasterTuningToTheMidiOut() throws Exception {
    CalibrationDialog tune = open(frame.tuneItem, CalibrationDialog.class);
    // Its colours come from the palette, not from the error path for an index past it.
    assertEquals("", ErrorDialog.errorCode);
    // A key held on the MIDI In is echoed, and started again after the tuning is sent.
    StandInMidiOut.clear();
    // Echoed as 90 40 50: key 64, velocity 80.
    StandInMidiIn.send(new ShortMessage(ShortMessage.NOTE_ON, 0, 64, 80));
    TestSupport.idle();
    TestSupport.onEdt(() -> {
      ((JSpinner) get(tune, "centsSpinner")).setValue(50.0);
      // 440 Hz × 2^(50/1200) = 452.89 Hz.
      assertEquals(452.89, (Double) ((JSpinner) get(tune, "hertzSpinner")).getValue(), 0.001);
      return null;
    });
    // RPN 1 (master fine tuning) gets data 0x60 00, that is 96 × 128 = 12288, 4096 above the
    // middle 8192 for +50 cents; the held key is then restarted at velocity 100.
    assertEquals("[90 40 50, B0 65 00, B0 64 01, B0 06 60, B0 26 00, 80 40 00, 90 40 64]", hex(StandInMidiOut.received()));
    // A note button takes over from the held key.
    StandInMidiOut.clear();
    TestSupport.onEdt(() -> { ((AbstractButton) get(tune, "buttonA")).doClick(); return null; });
    // The held key 64 ends before the button's A, key 69, starts.
    assertEquals("[80 40 00, 90 45 64]", hex(StandInMidiOut.received()));
    press(tune, "buttonOk");
    try {
      assertEquals(12288, LordeNor.settings.masterTuning);
      // Afterwards the note ends and channel 1 is tuned back to the middle.
      String sent = hex(StandInMidiOut.received());
      // 0x40 00 is 64 × 128 = 8192, the middle of the fine tuning.
      assertTrue(sent, sent.contains("80 45 64, C0 00, B0 65 00, B0 64 01, B0 06 40, B0 26 00"));
    } finally {
      // Puts the tuning back at the middle value for the tests that follow.
      LordeNor.settings.masterTuning = 8192;
    }
  }

  @Test(timeout = 60000)
  public void aDeviceThatIsGoneIsReportedAsInactive() throws Exception {
    MidiConfig settings = LordeNor.settings;
    DeviceEntry in = settings.inputDevice;
    DeviceEntry out = settings.outputDevice;
    DeviceEntry lineIn = settings.lineInDevice;
    // MidiDevice.Info's constructor is protected, hence the anonymous subclass; no installed
    // device has this name.
    DeviceEntry gone = new DeviceEntry(new MidiDevice.Info("Unplugged", "nobody", "a device that is gone", "1") { });
    JLabel status = get(frame, "errorLabel");
    try {
      settings.inputDevice = gone;
      reopenDevices();
      assertEquals(AppUtil.localize("MIDI-In_device_not_active"), status.getText());
      assertTrue(frame.midiReady);
      settings.outputDevice = gone;
      reopenDevices();
      assertEquals(AppUtil.localize("Both_MIDI_devices_are_inactive"), status.getText());
      // With neither MIDI device active, the program is no longer ready.
      assertFalse(frame.midiReady);
      settings.inputDevice = in;
      reopenDevices();
      assertEquals(AppUtil.localize("Still_no_MIDI-Out_device"), status.getText());

      GeneralOptionsDialog dialog = open(frame.generalOptionsItem, GeneralOptionsDialog.class);
      assertEquals("Unplugged [" + AppUtil.localize("inactive") + "]",
          ((JComboBox) get(dialog, "midiOutComboBox")).getSelectedItem());
      // With no MIDI Out, the response test opens no window; it only shows the error.
      press(dialog, "testResponseButton");
      assertEquals(AppUtil.localize("No_MIDI-Out_Device"), ((JLabel) get(dialog, "errorLabel")).getText());
      press(dialog, "okButton");
      assertSame(gone, settings.outputDevice);
      assertFalse(frame.midiReady);

      // The same for the line-in device: offered as inactive, and its test says there is no mixer.
      settings.lineInDevice = new DeviceEntry(new Mixer.Info("Unplugged mixer", "nobody", "gone", "1") { });
      GeneralOptionsDialog lineInTab = open(frame.generalOptionsItem, GeneralOptionsDialog.class);
      TestSupport.onEdt(() -> { ((JTabbedPane) get(lineInTab, "tabbedPane")).setSelectedIndex(1); return null; });
      TestSupport.idle();
      assertEquals("Unplugged mixer [" + AppUtil.localize("inactive") + "]",
          ((JComboBox) get(lineInTab, "lineInComboBox")).getSelectedItem());
      assertEquals(AppUtil.localize("No_valid_mixer_chosen"), ((JLabel) get(lineInTab, "errorLabel")).getText());
      press(lineInTab, "okButton");
      // OK on the line-in tab leaves the MIDI devices as they were.
      assertSame(gone, settings.outputDevice);
      assertFalse(frame.midiReady);
    } finally {
      settings.inputDevice = in;
      settings.outputDevice = out;
      settings.lineInDevice = lineIn;
      reopenDevices();
    }
    assertTrue(frame.midiReady);
    // A single space, not an empty text, is shown when no device is reported.
    assertEquals(" ", status.getText());
  }

  /** A failed test leaves no dialog open for the next one. */
  @After
  public void closeTheDialogs() throws Exception {
    TestSupport.closeDialogs();
  }

  /** Actions › Reopen MIDI devices, which is offered when nothing plays. */
  private static void reopenDevices() throws Exception {
    TestSupport.onEdt(() -> {
      // Reopen MIDI devices is only offered when nothing plays.
      if (frame.playing) frame.stop();
      assertTrue(frame.reopenDevicesItem.isEnabled());
      frame.reopenDevicesItem.doClick();
      return null;
    });
  }

  private static GeneralOptionsDialog openOptionSets() throws Exception {
    GeneralOptionsDialog dialog = open(frame.generalOptionsItem, GeneralOptionsDialog.class);
    // Tab 2 is the option sets.
    TestSupport.onEdt(() -> { ((JTabbedPane) get(dialog, "tabbedPane")).setSelectedIndex(2); return null; });
    return dialog;
  }

  /** Clicks the button or menu item later on the Swing thread and returns the modal window it shows. */
  private static <T extends Window> T open(AbstractButton button, Class<T> type) throws Exception {
    // A modal dialog blocks doClick until it closes, so the click is queued rather than run and
    // waited on.
    SwingUtilities.invokeLater(button::doClick);
    return TestSupport.await(type);
  }

  /** Clicks the window's button and waits until the handler that showed the window has ended. */
  private static void press(Object window, String button) throws Exception {
    TestSupport.onEdt(() -> { ((AbstractButton) get(window, button)).doClick(); return null; });
    // Returns only after the handler that showed the window has finished.
    TestSupport.idle();
  }

  private static MidiDevice midiDevice(String name) throws Exception {
    for (MidiDevice.Info info : MidiSystem.getMidiDeviceInfo())
      if (info.getName().equals(name)) return MidiSystem.getMidiDevice(info);
    throw new AssertionError("no " + name);
  }

  private static Mixer standInMixer() {
    for (Mixer.Info info : AudioSystem.getMixerInfo())
      if (info.getName().equals(STAND_IN_AUDIO)) return AudioSystem.getMixer(info);
    throw new AssertionError("no " + STAND_IN_AUDIO);
  }

  /** The messages as hex bytes, e.g. [90 45 64, B0 65 00]. */
  private static String hex(List<MidiMessage> messages) {
    List<String> lines = new ArrayList<>();
    for (MidiMessage message : messages) {
      StringBuilder line = new StringBuilder();
      for (int i = 0; i < message.getLength(); i++)
        line.append(i == 0 ? "" : " ").append(String.format("%02X", message.getMessage()[i] & 0xFF));
      lines.add(line.toString());
    }
    return lines.toString();
  }
}
