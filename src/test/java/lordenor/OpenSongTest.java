/*
 * Writes small MIDI songs into a temporary directory and opens them through each entry point: the
 * command-line argument, the File › Open chooser, Zip parts, link files, drag and drop, the Reopen
 * menu and the sequel button. Each test then waits until the title names its file before checking
 * the path fields, LordeNor.currentFile, the score images or the error label. The program starts
 * once with a file argument. The resulting title and End bar are recorded in @BeforeClass, because
 * later tests replace the song. All tests share one frame and the static current file, so each
 * asserts only on the file it opened itself. Pixel checks on the score read the canvas images at
 * coordinates derived from headerWidth, zoom and timePerPixel.
 */
package lordenor;

import static lordenor.TestSupport.await;
import static lordenor.TestSupport.find;
import static lordenor.TestSupport.inked;
import static lordenor.TestSupport.waitUntil;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each way of opening a song ends with the song loaded, its name in the title and its score
 * drawn: File › Open (a MIDI file, a Zip part, a .LordeNor link), the recent-files menu, drag and
 * drop, the command-line argument and Load sequel; the score view scrolls and a click there sets
 * the next start position; a file that is not MIDI or is missing leaves a message.
 */
public class OpenSongTest {

  /**
   * One temporary directory holds every file the tests write; the tests do not delete it.
   */
  static File dir;
  static LordeNor frame;
  /**
   * Both values are read in startWithAFileArgument, before any test can open another song.
   */
  static String titleAfterStart;
  static String endBarAfterStart;

  @BeforeClass
  public static void startWithAFileArgument() throws Exception {
    dir = Files.createTempDirectory("open").toFile();
    File song = TestSupport.writeSong(new File(dir, "argument.mid"));
    // The song's path is passed as the program's command-line argument.
    frame = TestSupport.start(song.getPath());
    // Lets the queued opening of the argument finish before the title and End bar are read.
    TestSupport.idle();
    titleAfterStart = frame.getTitle();
    endBarAfterStart = TestSupport.onEdt(() -> frame.endBarField.getText());
  }

  @Test
  public void fileArgumentOpensOnceTheWindowIsUp() {
    assertEquals("LordeNor 1.08 DEMO - argument.mid", titleAfterStart);
    // The song has two bars, so the End row shows bar number 2.
    assertEquals("2", endBarAfterStart);
  }

  @Test(timeout = 30000)
  public void fileOpenLoadsTheChosenMidiFile() throws Exception {
    File song = TestSupport.writeSong(new File(dir, "chosen.mid"));
    chooseInFileOpen(song);
    awaitTitle("chosen.mid");
    assertEquals(song.getPath(), TestSupport.onEdt(() -> frame.pathField.getText()));
    assertEquals(song.getPath(), LordeNor.currentFile.getPath());
    // The state field changes from "No file" once a song is loaded.
    assertNotEquals("No file", TestSupport.onEdt(() -> frame.stateField.getText()));
  }

  @Test(timeout = 30000)
  public void zipWithTwoPartsAsksWhichOneSortedAndByDoubleClick() throws Exception {
    File zip = new File(dir, "parts.zip");
    File part = TestSupport.writeSong(new File(dir, "part.mid"));
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      // The names make name order and path order differ: by file name "one" sorts before "two", by
      // full path "a/" sorts before "b/".
      for (String name : new String[] {"b/one.mid", "a/two.mid"}) {
        out.putNextEntry(new ZipEntry(name));
        out.write(Files.readAllBytes(part.toPath()));
        out.closeEntry();
      }
    }
    chooseInFileOpen(zip);
    ZipPartDialog dialog = await(ZipPartDialog.class);
    TestSupport.onEdt(() -> {
      // By name "one.mid" comes first and is preselected; by path "a/two.mid" comes first.
      assertEquals(0, dialog.table.getSelectedRow());
      assertEquals("one.mid", dialog.table.getValueAt(0, 0));
      // Index 2 of the dialog's sort combo sorts by path, as the assert after it shows by moving
      // "two.mid" to the top.
      find(dialog, JComboBox.class).setSelectedIndex(2);
      assertEquals("two.mid", dialog.table.getValueAt(0, 0));
      dialog.table.setRowSelectionInterval(0, 0);
      // A BUTTON1 event with a click count of 2 at (5,5), inside row 0, opens the selected part
      // without an OK button.
      dialog.table.dispatchEvent(new MouseEvent(dialog.table, MouseEvent.MOUSE_CLICKED,
          0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
      return null;
    });
    awaitTitle("two.mid");
    // The current file's path joins the Zip's path and the entry name with "?".
    assertEquals(zip.getPath() + "?a/two.mid", LordeNor.currentFile.getPath());
  }

  @Test(timeout = 30000)
  public void lordeNorLinkOpensTheFileItNames() throws Exception {
    File song = TestSupport.writeSong(new File(dir, "linked.mid"));
    File link = new File(dir, "song.LordeNor");
    // The link is written with DataOutputStream as the UTF string "LordeNorFileData", the int 2
    // and the target's path, in the order the test expects the program to read them.
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(link))) {
      out.writeUTF("LordeNorFileData");
      out.writeInt(2);
      out.writeUTF(song.getPath());
    }
    chooseInFileOpen(link);
    awaitTitle("linked.mid");
  }

  @Test(timeout = 30000)
  public void droppedZipWithOnePartOpensAtOnce() throws Exception {
    File zip = new File(dir, "single.zip");
    File part = TestSupport.writeSong(new File(dir, "single.mid"));
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      out.putNextEntry(new ZipEntry("inside.mid"));
      out.write(Files.readAllBytes(part.toPath()));
      out.closeEntry();
    }
    // A minimal Transferable offering only the Java file-list flavor, the same flavor a file
    // dropped from the desktop arrives in.
    Transferable files = new Transferable() {
      public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {DataFlavor.javaFileListFlavor};
      }
      public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.equals(DataFlavor.javaFileListFlavor);
      }
      public Object getTransferData(DataFlavor flavor) {
        return Arrays.asList(zip);
      }
    };
    // Calls importData directly instead of simulating a drag gesture; it returns true when the
    // drop is accepted.
    TransferHandler handler = frame.mainPanel.getTransferHandler();
    assertTrue(TestSupport.onEdt(() -> handler.importData(frame.mainPanel, files)));
    awaitTitle("inside.mid");
    // A Zip with a single part opens that part without showing the part dialog.
    assertEquals(zip.getPath() + "?inside.mid", LordeNor.currentFile.getPath());
  }

  @Test(timeout = 30000)
  public void recentFilesMenuReopensAFile() throws Exception {
    File first = TestSupport.writeSong(new File(dir, "first.mid"));
    File second = TestSupport.writeSong(new File(dir, "second.mid"));
    TestSupport.onEdt(() -> {
      // Opening first and then second puts second at the head of the Reopen list, so index 1 is
      // first.mid.
      frame.openSong(new SourceFile(first.getPath()), false);
      frame.openSong(new SourceFile(second.getPath()), false);
      return null;
    });
    awaitTitle("second.mid");
    TestSupport.onEdt(() -> {
      recentItem(1).doClick();
      return null;
    });
    awaitTitle("first.mid");
  }

  @Test(timeout = 30000)
  public void loadSequelOpensTheNextNumberedFile() throws Exception {
    File sequels = new File(dir, "sequels");
    sequels.mkdir();
    File part1 = TestSupport.writeSong(new File(sequels, "act1.mid"));
    // act2.mid is the next-numbered file beside act1.mid, the one the sequel button is expected to
    // open.
    TestSupport.writeSong(new File(sequels, "act2.mid"));
    TestSupport.onEdt(() -> {
      frame.openSong(new SourceFile(part1.getPath()), false);
      return null;
    });
    awaitTitle("act1.mid");
    assertTrue(TestSupport.onEdt(() -> frame.sequelButton.isEnabled()));
    TestSupport.onEdt(() -> {
      frame.sequelButton.doClick();
      return null;
    });
    awaitTitle("act2.mid");
  }

  @Test(timeout = 30000)
  public void notMidiOrMissingLeavesAMessage() throws Exception {
    File song = TestSupport.writeSong(new File(dir, "kept.mid"));
    File text = new File(dir, "text.mid");
    // Plain text under a .mid name passes the chooser but cannot be read as MIDI.
    Files.write(text.toPath(), "not a MIDI file".getBytes());
    TestSupport.onEdt(() -> {
      frame.openSong(new SourceFile(song.getPath()), false);
      return null;
    });
    awaitTitle("kept.mid");
    chooseInFileOpen(text);
    awaitLabel("Invalid MIDI file");
    // The failed open leaves the previously loaded song in place.
    assertTrue(frame.getTitle().endsWith("kept.mid"));
    // kept.mid heads the recent list; once gone, its entry can no longer open it.
    assertTrue(song.delete());
    TestSupport.onEdt(() -> {
      recentItem(0).doClick();
      return null;
    });
    awaitLabel("Cannot open " + song.getPath());
    // Even a missing file leaves the window up, with only the label reporting it.
    assertTrue(frame.isShowing());
  }

  @Test(timeout = 30000)
  public void scoreShowsNotesBarLinesAndLyrics() throws Exception {
    File song = TestSupport.writeSong(new File(dir, "score.mid"));
    Sequence sequence = MidiSystem.getSequence(song);
    // Meta type 5 is the MIDI Lyric event. It is added at tick 192, the third quarter at the 96
    // ticks per quarter the arithmetic below uses, and the song is then rewritten as a type 1
    // file.
    sequence.getTracks()[1].add(new MidiEvent(new MetaMessage(5, "La".getBytes(), 2), 192));
    MidiSystem.write(sequence, 1, song);
    TestSupport.onEdt(() -> {
      frame.openSong(new SourceFile(song.getPath()), false);
      return null;
    });
    awaitTitle("score.mid");
    ScrollCanvas canvas = frame.scoreCanvas;
    BufferedImage image = canvas.notesImage;
    Color color = frame.tracks[frame.trackIndex[1][0]].color;
    // 4/4 at 120 bpm: a quarter is half a second; 1000 pixels are 20 seconds, so 25 pixels.
    int quarter = (int) (96L * 500000 / canvas.timePerPixel);
    // The middle of the first quarter, measured past the header at the left of the image.
    int x = canvas.headerWidth + quarter / 2;
    // Pitch rows run down from note 127, each zoom pixels high, so C 60 starts at (127 - 60) *
    // zoom. The test song plays C in the first quarter and D 62 in the second.
    assertEquals(color.getRGB(), image.getRGB(x, (127 - 60) * canvas.zoom));
    assertEquals(color.getRGB(), image.getRGB(x + quarter, (127 - 62) * canvas.zoom));
    // In the first quarter only C sounds, so D's row there is not in the track colour.
    assertNotEquals(color.getRGB(), image.getRGB(x, (127 - 62) * canvas.zoom));
    // The second bar starts after four quarters: a bar line crosses rows without notes.
    assertNotEquals(Color.white.getRGB(), image.getRGB(canvas.headerWidth + 4 * quarter, 10));
    // Three pixels left of the bar line the background is white, so the line is narrower than
    // that.
    assertEquals(Color.white.getRGB(), image.getRGB(canvas.headerWidth + 4 * quarter - 3, 10));
    // The lyric at the third quarter shows in the text rows only while Lyrics is checked.
    int lyric = canvas.headerWidth + 2 * quarter;
    // inked checks the text image at the lyric's x, using the painter's row height.
    assertTrue(inked(canvas.textImage, lyric, canvas.painter.rowHeight));
    TestSupport.onEdt(() -> {
      frame.lyricsCheck.doClick();
      return null;
    });
    assertFalse(inked(canvas.textImage, lyric, canvas.painter.rowHeight));
    // The second click checks Lyrics again, so later tests see lyrics as before.
    TestSupport.onEdt(() -> {
      frame.lyricsCheck.doClick();
      return null;
    });
  }

  @Test(timeout = 30000)
  public void scrollBarAndWheelMoveTheStoppedView() throws Exception {
    // Forty bars of one whole note each, a step higher each bar: far longer than the view.
    int[][] notes = new int[40][];
    // Each row holds the start tick, the pitch and the length: bars of 384 ticks, pitches 40 to
    // 79, and a length of 380 so each note ends just before the next bar.
    for (int i = 0; i < 40; i++) notes[i] = new int[] {384 * i, 40 + i, 380};
    File song = TestSupport.writeMidi(new File(dir, "long.mid"), notes);
    TestSupport.onEdt(() -> {
      frame.openSong(new SourceFile(song.getPath()), false);
      // Stops playback so only the scroll bar and the wheel move the view.
      frame.stopButton.doClick();
      return null;
    });
    awaitTitle("long.mid");
    ScrollCanvas canvas = frame.scoreCanvas;
    Color color = frame.tracks[frame.trackIndex[1][0]].color;
    // The row of pitch 79, the last bar's note, which is drawn only once the view reaches the
    // song's end.
    int lastRow = (127 - 79) * canvas.zoom;
    assertFalse(rowHas(canvas.notesImage, lastRow, color));
    TestSupport.onEdt(() -> {
      // Maximum minus visible amount is the largest value a JScrollBar accepts, that is, the end
      // of the song.
      frame.positionScrollBar.setValue(frame.positionScrollBar.getMaximum()
          - frame.positionScrollBar.getVisibleAmount());
      return null;
    });
    assertTrue(rowHas(canvas.notesImage, lastRow, color));
    int y = TestSupport.onEdt(() -> frame.scoreScrollPane.getViewport().getViewPosition().y);
    TestSupport.onEdt(() -> {
      // A unit-scroll wheel event with an amount of 3 and a rotation of 1 turns the wheel
      // downward, so the view's y should grow.
      frame.scoreScrollPane.dispatchEvent(new MouseWheelEvent(frame.scoreScrollPane, MouseEvent.MOUSE_WHEEL,
          0, 0, 50, 50, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
      return null;
    });
    int moved = TestSupport.onEdt(() -> frame.scoreScrollPane.getViewport().getViewPosition().y);
    assertTrue(moved > y);
    // The wheel keeps the new height of the view for the song.
    assertEquals(moved, frame.song.scrollY);
  }

  @Test(timeout = 30000)
  public void clickInTheScoreSetsTheNextStart() throws Exception {
    File song = TestSupport.writeSong(new File(dir, "click.mid"));
    TestSupport.onEdt(() -> {
      frame.openSong(new SourceFile(song.getPath()), false);
      return null;
    });
    awaitTitle("click.mid");
    ScrollCanvas canvas = frame.scoreCanvas;
    // Pixels per 4/4 bar: 384 ticks at 500000 microseconds per quarter, divided the same way as a
    // quarter.
    int bar = (int) (384L * 500000 / canvas.timePerPixel);
    TestSupport.onEdt(() -> {
      // The click lands two pixels into bar 2, in scroll-pane coordinates.
      frame.scoreScrollPane.dispatchEvent(new MouseEvent(frame.scoreScrollPane, MouseEvent.MOUSE_CLICKED,
          0, 0, canvas.headerWidth + bar + 2, 50, 1, false, MouseEvent.BUTTON1));
      return null;
    });
    // The click sets the start to the bar's first tick, 384, rather than the tick under the
    // pointer, and shows bar 2 as running.
    waitUntil(() -> Integer.valueOf(2).equals(TestSupport.onEdt(() -> frame.barRunningSpinner.getValue())));
    assertEquals(384L, frame.nextStartTick);
  }

  /**
   * True as soon as any pixel in row y has exactly the colour's RGB; a colour drawn with blending
   * would not match.
   */
  static boolean rowHas(BufferedImage image, int y, Color color) {
    for (int x = 0; x < image.getWidth(); x++)
      if (image.getRGB(x, y) == color.getRGB()) return true;
    return false;
  }

  /** Opens File › Open and approves file in its chooser. */
  static void chooseInFileOpen(File file) throws Exception {
    // Clicked through invokeLater so the test thread does not wait on the click and can find the
    // chooser with await.
    SwingUtilities.invokeLater(() -> frame.openItem.doClick());
    JFileChooser chooser = await(JFileChooser.class);
    // The chooser is driven on the event thread; approveSelection lets the program handle the file
    // as if it had been picked by hand.
    SwingUtilities.invokeLater(() -> {
      chooser.setSelectedFile(file);
      chooser.approveSelection();
    });
  }

  /**
   * Finds the Reopen submenu by its English text, so the window must be in English; index 0 is the
   * most recently opened file.
   */
  static JMenuItem recentItem(int index) {
    JMenu file = frame.getJMenuBar().getMenu(0);
    for (Component item : file.getMenuComponents())
      if (item instanceof JMenu && ((JMenu) item).getText().equals("Reopen"))
        return ((JMenu) item).getItem(index);
    throw new AssertionError("no Reopen menu");
  }

  static void awaitTitle(String name) throws Exception {
    // waitUntil polls until the title ends with the file name; idle then lets the rest of the
    // opening finish.
    waitUntil(() -> frame.getTitle().equals("LordeNor 1.08 DEMO - " + name));
    TestSupport.idle();
  }

  static void awaitLabel(String text) throws Exception {
    // Polls the window's errorLabel until it shows exactly the given text.
    waitUntil(() -> text.equals(TestSupport.text((JLabel) TestSupport.get(frame, "errorLabel"))));
  }
}
