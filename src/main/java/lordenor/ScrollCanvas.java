/*
 * Holds the layout and scroll state of a horizontally scrolling note view and a text strip, and
 * converts between playback time, ticks and pixels. On a forced layout, setPosition recomputes
 * sizes, scales and charset, and it sets the sequence snapshot the view starts from. updateScroll
 * then turns the playback position into a pixel delta and moves the marker, and handleClick maps a
 * click back to a time. Positions are measured in microseconds when secondsScale is set and in
 * ticks otherwise. LOCK_DRAW guards the snapshot and scale, and handleClick reads the painter
 * offsets under LOCK_SCROLL. updateScroll needs a prior forced layout, which sets pageWidth and
 * the per-pixel scales.
 */
package lordenor;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.charset.Charset;

import javax.swing.SwingUtilities;

public final class ScrollCanvas {

  LordeNor lordeNor;
  /**
   * These copies of the settings are compared on each forced layout, and header geometry is
   * recomputed only when one of them differs.
   */
  int zoom = 5;
  int notation = -1;
  private int headerLimit = -1;
  int textsShown = -1;
  String charsetName;
  boolean atariSt;
  int scrollDelta;
  boolean secondsScale = true;
  double ticksPerPixel;
  long timePerPixel;
  private SourceFile lastSource = null;
  SequenceSnapshot snapshot = new SequenceSnapshot();
  public PlayheadScrollPanel notesView;
  public ImageScrollPanel textView;
  /**
   * -3 marks that no marker position has been drawn; reset and a non-playing setPosition restore
   * it.
   */
  int lastPos = -3;
  int visibleWidth = -1;
  int pageWidth;
  int marginEnd;
  int headerWidth;
  boolean playing;
  int marginWidth;
  int centerX;
  int viewHeight;
  boolean repaintNeeded = true;
  public BufferedImage notesImage = null;
  public BufferedImage textImage = null;
  public int screenWidth;
  Tables painter;
  public int endLimit;
  public int startLimit;
  static final Object LOCK_DRAW = new Object();
  static final Object LOCK_SCROLL = new Object();
  boolean secondMarker;

  public ScrollCanvas(LordeNor lordeNor) {
    notesView = new PlayheadScrollPanel(this);
    textView = new ImageScrollPanel(this);
    this.lordeNor = lordeNor;
    screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
    painter = new Tables(this);
  }

  public final boolean setPosition(int width, int mode, boolean forceLayout, double fraction) {
    // With both limits at the maximum, the scrollDelta >= endLimit test in updateScroll fails
    // until the limits are lowered again.
    startLimit = Integer.MAX_VALUE;
    endLimit = Integer.MAX_VALUE;
    if (LordeNor.currentFile == null || width < 0) {
      return false;
    }
    if (forceLayout) {
      // Images are sized to the screen width. A wider request drops both images and widens to the
      // window's screen bounds, or to the request itself if that is wider still.
      if (width > screenWidth) {
        notesImage = null;
        textImage = null;
        screenWidth = lordeNor.getGraphicsConfiguration().getBounds().width;
        if (width > screenWidth) {
          screenWidth = width;
        }
      }
      // createImage can return null while the component is not displayable; a missing image is
      // tried again at the next forced layout, and the painter skips it until it exists.
      if (notesImage == null) {
        notesImage = (BufferedImage) notesView.createImage(screenWidth, 1200);
      }
      if (textImage == null) {
        textImage = (BufferedImage) textView.createImage(screenWidth, 100);
      }
    }
    synchronized (LOCK_DRAW) {
      if (width >= 0) {
        visibleWidth = width;
      }
      // A new file reallocates the note state as 128 notes by the number of tracks.
      if (LordeNor.currentFile != lastSource) {
        snapshot.noteState = new byte[128][lordeNor.tracks.length];
      }
      // Mode 0 copies the live player state. Modes 1, 2 and 3 compute a target tick and copy the
      // state at that tick. Mode 4 only skips painter.recalc below.
      if (mode == 0) {
        lordeNor.player.saveState(snapshot);
      } else if (mode == 1) {
        // Mode 1 shifts the start by the painter offset; for example, offset 200 at 1.92 ticks per
        // pixel moves it 384 ticks. It is skipped when the offset is zero and the file is
        // unchanged.
        if (painter.offset != 0 || LordeNor.currentFile != lastSource) {
          long target;
          if (secondsScale) {
            target = lordeNor.midiPlayer.microsToTicks(snapshot.position + painter.offset * timePerPixel);
          } else {
            target = (long) (snapshot.tick + painter.offset * ticksPerPixel);
          }
          snapshot.copyFrom(target, lordeNor.midiPlayer, lordeNor.tracks.length);
        }
      } else if (mode == 3) {
        // Mode 3 puts the piece's end near the right edge: with visibleWidth 1000 and header 56,
        // the start lies 939 pixels before the end, clamped to tick 0.
        int shift = visibleWidth - headerWidth - 5;
        long target;
        if (secondsScale) {
          target = lordeNor.midiPlayer.microsToTicks(lordeNor.midiPlayer.totalMicros - shift * timePerPixel);
        } else {
          target = (long) (lordeNor.midiPlayer.lengthTicks - shift * ticksPerPixel);
        }
        if (target < 0) target = 0;
        snapshot.copyFrom(target, lordeNor.midiPlayer, lordeNor.tracks.length);
      } else if (mode == 2) {
        long target;
        if (secondsScale) {
          // Mode 2 jumps to a fraction of the total length, for example 0.5 for the middle.
          target = lordeNor.midiPlayer.microsToTicks((long) (lordeNor.midiPlayer.totalMicros * fraction));
        } else {
          target = (long) (lordeNor.midiPlayer.lengthTicks * fraction);
        }
        snapshot.copyFrom(target, lordeNor.midiPlayer, lordeNor.tracks.length);
      }
      playing = mode == 0;
      repaintNeeded = false;
      if (forceLayout) {
        lastSource = LordeNor.currentFile;
        // Header width is recomputed only when zoom, notation or header limit setting changed.
        if (LordeNor.settings.notesSize != zoom || LordeNor.settings.notation != notation || LordeNor.settings.headerLimit != headerLimit) {
          zoom = LordeNor.settings.notesSize;
          notation = LordeNor.settings.notation;
          headerLimit = LordeNor.settings.headerLimit;
          // Each of the 128 note rows (150 for notation 3) is zoom pixels high.
          viewHeight = zoom * (notation == 3 ? 150 : 128);
          if (headerLimit == 0) {
            headerWidth = 0;
          } else {
            if (notation >= 2) {
              // For example, zoom 5 and notation 2 give 11*5/166.0*169, which truncates to 55,
              // plus 1 for 56; notations below 2 use zoom*10.
              int baseWidth = notation == 3 ? (Tables.staffRows[53] - Tables.staffRows[64]) : 11;
              headerWidth = (int) (baseWidth * zoom / 166.0 * 169) + 1;
            } else {
              headerWidth = zoom * 10;
            }
            if (headerWidth > headerLimit) {
              headerWidth = headerLimit;
            }
            // A header that would leave fewer than 10 pixels is dropped, and only a kept header
            // asks for a repaint.
            if (visibleWidth < headerWidth + 10) {
              headerWidth = 0;
            } else {
              repaintNeeded = true;
            }
          }
        }
        // For example, visibleWidth 1000, header 56 and marginPercent 10 give margin 94, pageWidth
        // 850, marginEnd 150 and centerX 528.
        marginWidth = (int) ((visibleWidth - headerWidth) * LordeNor.settings.marginPercent / 100.0);
        pageWidth = visibleWidth - headerWidth - marginWidth;
        marginEnd = headerWidth + marginWidth;
        centerX = (visibleWidth + headerWidth) / 2;
        secondsScale = lordeNor.song.secondsScale;
        textsShown = lordeNor.song.textsShown;
        charsetName = lordeNor.song.encoding;
        boolean supported = false;
        // isSupported throws for an illegal name. Any unsupported name falls back to the platform
        // default charset, and atariSt is set only for the unsupported name AtariST.
        try {
          supported = Charset.isSupported(charsetName);
        } catch (Exception e) {
        }
        atariSt = !supported && charsetName.equals("AtariST");
        charsetName = (supported ? Charset.forName(charsetName) : Charset.defaultCharset()).name();
        // For example, 4 quarters per 1000 pixels at 480 ticks per quarter gives 1.92 ticks per
        // pixel. timePerPixel is truncated to a whole number and serves as the microsecond step
        // per pixel.
        ticksPerPixel = lordeNor.song.quartersPer1000Pixels * lordeNor.ticksPerQuarter / 1000.0;
        timePerPixel = (long) (lordeNor.song.secondsPer1000Pixels * lordeNor.ticksPerQuarter * 1000.0);
        // Minimum, preferred and maximum sizes are all pinned so the layout cannot resize the
        // views; the text strip's 100 pixels match textImage's height.
        Dimension dim = new Dimension(visibleWidth, viewHeight);
        notesView.setSize(dim);
        notesView.setPreferredSize(dim);
        notesView.setMinimumSize(dim);
        notesView.setMaximumSize(dim);
        dim = new Dimension(visibleWidth, 100);
        textView.setSize(dim);
        textView.setPreferredSize(dim);
        textView.setMinimumSize(dim);
        textView.setMaximumSize(dim);
        lordeNor.relayout();
      }
      scrollDelta = 0;
      // While playing, lastPos equals the position a zero delta gives, so the first updateScroll
      // leaves the marker where it is; otherwise -3 makes the next position differ.
      lastPos = playing ? headerWidth : -3;
      secondMarker = false;
      if (mode != 4) {
        painter.recalc();
      }
    }
    return true;
  }

  public final void reset() {
    lastPos = -3;
    secondMarker = false;
    painter.clear();
  }

  public final void updateScroll(long tick, long refTick, long refPosition, long tempo) {
    synchronized (LOCK_DRAW) {
      if (secondsScale) {
        // Elapsed microseconds since the snapshot are refPosition minus the snapshot position,
        // plus (tick - refTick) * tempo. On the tick scale, for example, 960 ticks at 1.92 ticks
        // per pixel gives a delta of 500.
        scrollDelta = (int) ((refPosition - snapshot.position + (tick - refTick) * tempo) / timePerPixel);
      } else {
        scrollDelta = (int) ((tick - snapshot.tick) / ticksPerPixel);
      }
    }
    int pos;
    // The marker wraps every pageWidth pixels and is offset past the header; pageWidth must be
    // nonzero here.
    if ((pos = scrollDelta % pageWidth + headerWidth) != lastPos) {
      // For example, pageWidth 850, header 56 and delta 900 give pos 106; the marker moves only
      // when the position has changed.
      synchronized (LOCK_SCROLL) {
        notesView.moveMarker(pos);
      }
    }
    // Once the delta reaches endLimit, the painter advances.
    if (scrollDelta >= endLimit) {
      painter.advance();
    }
  }

  public final void refresh() {
    synchronized (LOCK_SCROLL) {
      notesView.moveMarker(screenWidth);
    }
  }

  /**
   * Maps a click x to a time; returns false left of the header, past the right span, or outside
   * the piece. The seconds scale dispatches on a separate thread, the quarters scale on the Swing
   * event thread.
   */
  public final boolean handleClick(int x, MidiPlayer player, MouseEvent event) {
    int offset;
    if ((offset = x - headerWidth) < 0) {
      return false;
    }
    synchronized (LOCK_SCROLL) {
      int pos;
      // Clicks left of leftSpan are measured from painter.offset and those up to rightSpan from
      // rightOffset; clicks further right are rejected. For example, offset 300 with leftSpan 200
      // gives pos rightOffset + 300.
      if (offset < painter.leftSpan) {
        pos = painter.offset + offset;
      } else {
        if (offset > painter.rightSpan) {
          return false;
        }
        pos = painter.rightOffset + offset;
      }
      if (secondsScale) {
        long time;
        // Times before 0, or at or past the total length, are rejected; the tick scale checks
        // against endTick instead.
        if ((time = snapshot.position + timePerPixel * pos) < 0 || time >= lordeNor.midiPlayer.totalMicros) {
          return false;
        }
        new DelayedClickThread(this, player, time, event).start();
      } else {
        long tick;
        if ((tick = snapshot.tick + (long) (pos * ticksPerPixel)) < 0 || tick >= lordeNor.endTick) {
          return false;
        }
        SwingUtilities.invokeLater(new ClickDispatchTask(this, tick, event));
      }
      return true;
    }
  }

  public final double currentPixel() {
    // Pixel of the snapshot start on the current scale, plus the painter offset.
    return (secondsScale ? (double) snapshot.position / timePerPixel : snapshot.tick / ticksPerPixel) + painter.offset;
  }

  // Position of value within a period, in the range 1..period; counted from the end when reverse is set.
  static int wrapInPeriod(int value, boolean reverse, int period) {
    // For example, value 5 with period 4 gives 1, or 3 when reversed, and value 8 gives 4. Java's
    // % keeps the sign, so the 1..period range holds only for a non-negative value.
    int rest;
    if ((rest = value % period) == 0) {
      return period;
    }
    if (reverse) {
      return period - rest;
    }
    return rest;
  }

  /**
   * For example, base 10 and period 4: value 13 gives 10 - 3 = 7, and reversed gives 10 - 23 % 4 =
   * 7 as well.
   */
  static int alignToPeriod(int value, int base, boolean reverse, int period) {
    if (reverse) {
      return base - (value + base) % period;
    }
    return base - (value - base) % period;
  }
}
