/*
 * Holds one song's settings and data: window size, column widths, playback options, bar ranges,
 * markers, view scale and layout values. The constructor fills defaults, partly from
 * LordeNor.settings, and looks for a numbered sequel file. load reads a data file and returns its
 * SourceFile only when it is valid. Bar ranges go out as editable copies through barsBefore and
 * come back through setBars. computeSegments turns such a list into sorted TickOrder records.
 * labelAt finds marker text by binary search in entries.
 */
package lordenor;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

public final class Song {
  int windowHeight;
  int windowWidth;

  /**
   * 26 default widths.
   */
  int[] columnWidths
    = { 100, 100, 100, 100,  50,  70, 300,  80,
         40,  90,  50, 150, 150, 100,  70,  70,
         70,  70, 150, 150, 100,  70,  70,  70,
         70,  70 };

  boolean restoreStart;
  boolean restoreTransposition;
  long startTick;
  int offset;
  int rememberedMax;
  int loadingSpeed;
  boolean ownWait;
  double waitPercent;
  boolean ownNextNoteMinimum;
  double nextNoteMinimum;
  /**
   * barsBefore expects these in ascending runningBar order, and both barsBefore and setBars force
   * the first one to start at 0.
   */
  private Bar[] bars;
  /**
   * Must stay sorted by timeOrder, because labelAt binary-searches it with that comparator.
   */
  Marker[] entries;
  boolean sortByName;
  long[] ticks;
  SongTrack[] tracks;
  String optionSetName;
  String sequel;
  boolean secondsScale;
  double secondsPer1000Pixels;
  double quartersPer1000Pixels;
  int textsShown;
  String encoding;
  int scrollY;
  int scrollRange;
  int dividerLocation;
  int optionSetKind;
  String comment;
  Assignments options;
  static Comparator nameOrder = new NameComparator();
  static Comparator timeOrder = new TimeNameComparator();

  public Song(String name) {
    windowWidth = 600;
    windowHeight = 448;
    windowWidth = windowHeight = -1;
    restoreStart = true;
    restoreTransposition = true;
    startTick = 0L;
    offset = 0;
    rememberedMax = 20;
    loadingSpeed = 50;
    ownWait = false;
    waitPercent = 2.0D;
    ownNextNoteMinimum = false;
    nextNoteMinimum = 0.0D;
    // A new song has a single range starting at running bar 0 with bar number 0.
    bars = new Bar[1];
    bars[0] = new Bar( 0, 0, "");
    entries = new Marker[0];
    sortByName = true;
    tracks = new SongTrack[0];
    ticks = new long[0];
    optionSetName = "";
    // name must not be null, because incrementNumber reads its length.
    incrementNumber(name);
    comment = "";
    secondsScale = LordeNor.settings.secondsScale;
    secondsPer1000Pixels = LordeNor.settings.secondsPer1000Pixels;
    quartersPer1000Pixels = LordeNor.settings.quartersPer1000Pixels;
    textsShown = LordeNor.settings.textsShown;
    encoding = "";
    scrollY = 50;
    scrollRange = 100;
    dividerLocation = 40;
  }

  // Sets sequel to the path of the file whose name has the last number in the given name increased by one, if valid.
  private void incrementNumber(String name) {
    sequel = "";
    int num = 0;
    int start = -1;
    int end = -1;
    boolean counting = false;
    int i;
    for (i = 0; i < name.length(); i++) {
      char ch = name.charAt(i);
      int j;
      if ((j = Character.digit(ch, 10)) >= 0) {
        if (!counting) {
          counting = true;
          start = i;
          num = j;
        } else {
          // start is reset at every new digit run, so only the last run counts. Example: "a1b23"
          // gives num 23.
          num *= 10;
          num += j;
        }
      } else if (counting) {
        counting = false;
        end = i;
      }
    }
    if (start < 0) return;
    // A name ending in digits closes its last run at the end of the name.
    if (counting) end = i;
    String next = String.valueOf(num + 1);
    // The next number must fit the old width: "song9" would need two digits for 10, so no sequel
    // is set.
    if (next.length() > end - start) return;
    String base = name.substring(0, start);
    // Leading zeros keep the width: "a007b" becomes "a008b" and "song09.mid" becomes "song10.mid".
    for (int k = start; k < end - next.length(); k++) base = base + String.valueOf('0');
    String nextName = base + next + name.substring(end, name.length());
    SourceFile nextFile = new SourceFile(nextName);
    // sequel stays empty unless the built path is a valid SourceFile.
    if (nextFile.isValid()) sequel = nextFile.getPath();
  }

  public static SourceFile load(File f) {
    String path;
    // A missing, unreadable or malformed file gives null, as does an invalid path in it.
    if ((path = readData(f)) == null) return null;
    SourceFile file = new SourceFile(path);
    if (!file.isValid()) return null;
    return file;
  }

  /**
   * The file must start with the UTF signature "LordeNorFileData", then an int version. Versions
   * below 2 carry no data, and any read error also yields null.
   */
  private static String readData(File file) {
    if ((file == null) || (!file.exists()) || (!file.canRead())) return null;
    FileInputStream input = null;
    String data = null;
    try {
      input = new FileInputStream(file);
      DataInputStream stream = new DataInputStream(input);
      String signature = stream.readUTF();
      if (signature.equals("LordeNorFileData")) {
        int version = stream.readInt();
        if (version >= 2) {
          data = stream.readUTF();
        }
      }
    } catch (Exception e) {}
    // The stream is closed whether or not reading failed, and a failing close is ignored.
    if (input != null) try {
      input.close();
    } catch (IOException e) {}
    return data;
  }

  /**
   * Returns copies of the bars strictly before runningBar plus a sentinel Bar at runningBar, which
   * closes the last range. The file specific options edit the copies; only setBars stores them.
   */
  public final Vector barsBefore(int runningBar) {
    Vector v = new Vector();
    // This resets the stored first Bar itself, not just the copy.
    if (bars[0].runningBar != 0) bars[0].runningBar = 0;
    for (Bar bar : bars) {
      // Stops at the first Bar at or past runningBar, which needs ascending order. Bars at 0, 8
      // and 16 with runningBar 12 give copies at 0 and 8 plus a closing Bar at 12. A runningBar of
      // 0 or less gives only the closing Bar.
      if (bar.runningBar >= runningBar) break;
      v.add(new Bar(bar.runningBar, bar.barNumber, bar.comment));
    }
    v.add(new Bar(runningBar, 0, ""));
    return v;
  }

  public final void setBars(Vector v) {
    // The last element is dropped as the closing Bar, so v needs at least one more Bar or bars[0]
    // throws. The stored Bars are the same objects as in v.
    bars = new Bar[v.size() - 1];
    for (int i = 0; i < v.size() - 1; i++) bars[i] = (Bar)v.get(i);
    if (bars[0].runningBar != 0) bars[0].runningBar = 0;
  }

  public static TickOrder[] computeSegments(Vector bars) {
    // Forces the caller's first Bar to start at 0.
    if (((Bar)bars.get(0)).runningBar != 0) ((Bar)bars.get(0)).runningBar = 0;
    SortedSet timeSet = new TreeSet();
    timeSet.add(((Bar)bars.get(0)).barNumber);
    for (int i = 1; i < bars.size() - 1; i++) {
      // time is the bar number that would follow without a jump. When the actual bar number
      // differs, both values become segment bounds. Example: (0,0), (8,4) and a closing (12,0)
      // give the set {0, 4, 8}.
      int time = ((Bar)bars.get(i - 1)).barNumber + (((Bar)bars.get(i)).runningBar - ((Bar)bars.get(i - 1)).runningBar);
      if (time != ((Bar)bars.get(i)).barNumber) {
        timeSet.add(time);
        timeSet.add(((Bar)bars.get(i)).barNumber);
      }
    }
    Vector v = new Vector();
    for (Iterator itr = timeSet.iterator(); itr.hasNext(); ) {
      int time = (Integer)itr.next();
      int number = 0;
      Bar bar1 = (Bar)bars.get(0);
      // Each range from barNumber up to barNumber plus its length that contains time adds a
      // TickOrder at the matching running bar, and number counts repeats. In the example, 0 gives
      // tick 0; 4 gives tick 4 (number 0) and tick 8 (number 1); 8 falls in no range and adds
      // nothing.
      for (int j = 1; j < bars.size(); j++) {
        Bar bar0 = bar1;
        bar1 = (Bar)bars.get(j);
        int nextTime;
        if ((nextTime = bar0.barNumber + (bar1.runningBar - bar0.runningBar)) > time && bar0.barNumber <= time) {
          int tick = bar0.runningBar + (time - bar0.barNumber);
          v.add(new TickOrder(tick, time, number++));
        }
      }
    }
    Collections.sort(v, TickOrder.comparator);
    return (TickOrder[])v.toArray(new TickOrder[v.size()]);
  }

  public final String labelAt(long time) {
    Marker key = new Marker();
    key.position = time;
    key.text = "";
    int i;
    // The key has empty text, which the case-insensitive tie-break places before any other text at
    // the same position. A miss turns into the insertion point, so i lands on the first Marker at
    // that time, if there is one.
    if ((i = Arrays.binarySearch(entries, key, timeOrder)) < 0) i = -i - 1;
    if (i < entries.length) {
      if (entries[i].position == time) return entries[i].text;
    }
    // No Marker at exactly this time gives an empty string.
    return "";
  }
}
