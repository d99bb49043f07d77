/*
 * Collects per track-and-channel data for a MIDI view: a usage count for each program slot (0 to
 * 127, plus slot 128, labelled as no program), play and display flags, and the colors used to draw
 * the channel. Once counts are filled, rebuildLabel turns them, the channel number, the instrument
 * name and the other names held in namesByChannel for that channel into one text label. It then
 * picks a color slot from the most used program and discards counts. Colors are read from the
 * settings by that slot; updateColor refreshes color and shade when the setting has changed, and
 * brighten derives the lighter shade.
 */
package lordenor;

import java.awt.Color;
import java.util.Arrays;
import java.util.TreeSet;

public final class ChannelInfo {

  int track;
  int channel;
  int noteCount = 0;
  ByteBuilder instrumentName = new ByteBuilder();
  private MidiTrackInfo trackInfo;
  private ByteBuilder label = new ByteBuilder();
  /**
   * Indexed by program number 0..127, with slot 128 reported as no program; rebuildLabel sets it
   * to null after reading it.
   */
  int[] counts;
  boolean play = true;
  String group = "";
  boolean transpose;
  boolean nnote = true;
  boolean show = true;
  boolean drum;
  int priority = 10;
  int subPriority = 10;
  Color color;
  Color shade;
  /**
   * Settings color slot: a program number, 128 when no real program was counted, or 129 for the
   * percussion channel.
   */
  private int colorIndex;
  boolean dirty;
  /**
   * One name set per MIDI channel 0..15, created by initChannels, which must run before
   * rebuildLabel.
   */
  static ChannelSet[] namesByChannel;

  public static String[] PROGRAM_NAMES = {
    "Grand Piano", "Bright Piano", "Electric Grand", "Honky-tonk Piano", "E. Piano 1",
    "E. Piano 2", "Harpsichord", "Clavinet", "Celesta", "Glockenspiel",
    "Music Box", "Vibraphone", "Marimba", "Xylophone", "Tubular Bells",
    "Dulcimer", "Draw Organ", "Perc. Organ", "Rock Organ", "Church Organ 1",
    "Reed Organ", "Accordion", "Harmonica", "Tango Accd.", "Nylonstr. Gt.",
    "Steelstr. Gt.", "Jazz Gt.", "Clean Gt.", "Muted Gt.", "Overdrive Gt.",
    "Distortion Gt.", "Gt. Harmonics", "Acoustic Bass", "Fingered Bass", "Picked Bass",
    "Fretless Bass", "Slap Bass 1", "Slap Bass 2", "Synth Bass 1", "Synth Bass 2",
    "Violin", "Viola", "Cello", "Contrabass", "Tremolo Str.",
    "Pizzicato Str.", "Harp", "Timpani", "Strings", "Slow Strings",
    "Syn. Strings1", "Syn. Strings2", "Choir Aahs", "Voice Oohs", "Syn. Voice",
    "Orchestra Hit", "Trumpet", "Trombone", "Tuba", "Muted Trumpet",
    "French Horn", "Brass 1", "Synth Brass1", "Synth Brass2", "Soprano Sax",
    "Alto Sax", "Tenor Sax", "Baritone Sax", "Oboe", "English Horn",
    "Bassoon", "Clarinet", "Piccolo", "Flute", "Recorder",
    "Pan Flute", "Blown Bottle", "Shakuhachi", "Whistle", "Ocarina",
    "Square Wave", "Saw Wave", "Syn. Calliope", "Chiffer Lead", "Charang",
    "Solo Voice", "5th Saw Wave", "Bass & Lead", "Fantasia", "Warm Pad",
    "Polysynth", "Space voice", "Bowed Glass", "Metal Pad", "Halo Pad",
    "Sweep Pad", "Ice Rain", "Soundtrack", "Crystal", "Atmosphere",
    "Brightness", "Goblin", "Echo Drops", "Star Theme", "Sitar",
    "Banjo", "Shamisen", "Koto", "Kalimba", "Bag Pipe",
    "Fiddle", "Shanai", "Tinkle Bell", "Agogo", "Steel Drums",
    "Woodblock", "Taiko", "Melo Tom", "Synth Drum", "Reverse Cym.",
    "Gt. Fret Noise", "Breath Noise", "Seashore", "Bird Tweet", "Telephone",
    "Helicopter", "Applause", "Gun Shot"
  };

  private static String[] VARIATION_NAMES = {
    "Standard", "Room", "Power", "Plectronic",
    "Jazz", "Brush", "Orchestra", "SFX"
  };

  public ChannelInfo(int track, int midiChannel, MidiTrackInfo info) {
    this.track = track;
    channel = midiChannel;
    trackInfo = info;
    counts = new int[129];
    Arrays.fill(counts, 0);
    // Channel index 9 is the percussion channel; it starts untransposed and drawn as drums.
    drum = channel == 9;
    transpose = channel != 9;
  }

  public final int getNoteColorRgb() {
    return LordeNor.settings.getNoteColor(colorIndex);
  }

  /**
   * Needs color to be set, as rebuildLabel and updateColor do, and compares it with the current
   * setting for colorIndex.
   */
  public final boolean matchesColor() {
    if (color.getRGB() == getNoteColorRgb()) {
      return true;
    }
    return false;
  }

  /**
   * Reuses the cached color while the setting is unchanged; otherwise returns a new Color without
   * storing it.
   */
  public final Color displayColor() {
    if (matchesColor()) {
      return color;
    }
    return new Color(getNoteColorRgb());
  }

  /**
   * Only this method stores both color and shade.
   */
  public final void updateColor() {
    if (!matchesColor()) {
      color = new Color(getNoteColorRgb());
      shade = brighten(color);
    }
  }

  public final String decodeTrackText(String charset) {
    return trackInfo.description.decode(charset);
  }

  public final String decodeLabel(String charset) {
    return label.decode(charset);
  }

  /**
   * Appends to label. For example, channel index 0 with instrument Piano, other names {Lead,
   * Piano}, counts[0]=5 and counts[128]=2 gives "1 Piano [Lead] (Grand Piano; " followed by the
   * localized no-program text and ")". It must run once, after counts are filled, because counts
   * is discarded at the end.
   */
  public final void rebuildLabel() {
    label.append(String.valueOf(channel + 1));
    if (instrumentName.length != 0) {
      label.append(" ").append(instrumentName);
    }
    int count = 0;
    // Names equal to the instrument name are skipped; the rest follow the TreeSet's sorted order,
    // and the first one opens the bracket.
    for (ByteBuilder name : (TreeSet<ByteBuilder>) namesByChannel[channel].names) {
      if (!name.equals(instrumentName)) {
        label.append(count++ == 0 ? " [" : "; ").append(name);
      }
    }
    if (count != 0) {
      label.append("]");
    }
    label.append(" (");
    if (channel == 9) label.append(AppUtil.localize("Perc.@_"));
    int idx = 0;
    // Boxed indices let a Comparator sort them; Arrays.sort on objects is stable, so programs with
    // equal counts keep ascending order.
    Integer[] programs = new Integer[129];
    for (int p = 0; p < 129; p++) {
      programs[p] = p;
    }
    // most used programs first
    Arrays.sort(programs, new ProgramOrder(this));
    // The loop stops at the first program with a zero count, so only used programs are listed.
    for (int p = 0; p < 129 && counts[programs[p]] != 0; p++) {
      if (idx++ != 0) label.append("; ");
      int prog = programs[p];
      String name;
      if (channel != 9 || prog == 128) {
        if (prog == 128) {
          name = AppUtil.localize("No_program");
        } else {
          name = PROGRAM_NAMES[prog];
        }
      } else if (prog < 64) {
        // Percussion programs below 64 are eight variations of eight entries: program 25 gives
        // variation 3, index 1, named "Plectronic 2"; index 0 leaves out the number.
        int variation = prog / 8;
        int index = prog - variation * 8;
        if (index == 0) {
          name = VARIATION_NAMES[variation];
        } else {
          name = VARIATION_NAMES[variation] + " " + String.valueOf(index + 1);
        }
      } else if (prog < 112) {
        // Program 70 gives "User Set7" and program 115 gives "Option Set4".
        name = "User Set" + String.valueOf(prog - 63);
      } else {
        name = "Option Set" + String.valueOf(prog - 111);
      }
      label.append(name);
    }
    if (idx == 0) label.append(AppUtil.localize("unused"));
    label.append(")");
    if (channel == 9) {
      colorIndex = 129;
    } else {
      // Takes the most used program, passing over slot 128 to the next one; a zero count there
      // falls back to 128. For example, counts only in slot 128 sort it first and program 0
      // second, which gives 128.
      colorIndex = programs[0];
      if (colorIndex == 128) colorIndex = programs[1];
      if (counts[colorIndex] == 0) colorIndex = 128;
    }
    counts = null;
    color = new Color(getNoteColorRgb());
  }

  public final int getNoteCount() {
    return noteCount;
  }

  public static void initChannels() {
    namesByChannel = new ChannelSet[16];
    for (int i = 0; i < 16; i++) {
      namesByChannel[i] = new ChannelSet();
    }
  }

  /**
   * Returns a lighter color whose component sum lies halfway between the original sum and 765
   * (white). Black maps straight to gray, which also avoids dividing by a zero sum.
   */
  public static Color brighten(Color color) {
    if (color.equals(Color.black)) return Color.gray;
    double[] rgb = new double[3];
    rgb[0] = color.getRed();
    rgb[1] = color.getGreen();
    rgb[2] = color.getBlue();
    // Sorts the component indices into largest, middle and smallest.
    int maxIdx = rgb[0] > rgb[1] ? 0 : 1;
    int midIdx = 1 - maxIdx;
    int minIdx = 2;
    if (rgb[2] > rgb[maxIdx]) {
      minIdx = midIdx;
      midIdx = maxIdx;
      maxIdx = 2;
    } else if (rgb[2] > rgb[midIdx]) {
      minIdx = midIdx;
      midIdx = 2;
    }
    double sum = rgb[0] + rgb[1] + rgb[2];
    // Scaling every component by factor makes the sum (sum + 765) / 2; for example, (100,100,100)
    // gives factor 1.775 and the result (177,177,177).
    double factor = 0.5 + 765.0 / (2.0 * sum);
    if (rgb[maxIdx] * factor <= 255.0) {
      rgb[0] *= factor;
      rgb[1] *= factor;
      rgb[2] *= factor;
    } else {
      // strongest component is capped at 255; the rest of the gain goes to the other two
      double s = 255.0 / rgb[maxIdx];
      rgb[maxIdx] = 255.0;
      rgb[midIdx] *= s;
      rgb[minIdx] *= s;
      // residual is the part of the target sum lost to the cap. shift splits it so that mid and
      // min rise in proportion to their headroom below 255. For example, (100,50,0) gives factor
      // 3.05 and s 2.55, so (255,127.5,0), residual 75, shift 50, and the result (255,152,50).
      double residual = (factor - s) * sum;
      double shift;
      // When min is already at about 255, the whole residual goes to mid.
      if (rgb[minIdx] < 254.5) {
        shift = residual / (1.0 + (255.0 - rgb[midIdx]) / (255.0 - rgb[minIdx]));
      } else {
        shift = 0.0;
      }
      rgb[midIdx] += residual - shift;
      rgb[minIdx] += shift;
    }
    return new Color((int) rgb[0], (int) rgb[1], (int) rgb[2]);
  }
}
