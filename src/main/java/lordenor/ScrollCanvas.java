package lordenor;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.charset.Charset;

import javax.swing.SwingUtilities;

public final class ScrollCanvas {

  LordeNor midi;
  int zoom = 5;
  int lastTrackCount = -1;
  private int lastOffset = -1;
  int lastPixels = -1;
  String charsetName;
  boolean ascii;
  int scrollDelta;
  boolean tickMode = true;
  double msPerPixel;
  long tickPerPixel;
  private SourceFile lastSource = null;
  SequenceSnapshot snapshot = new SequenceSnapshot();
  public PlayheadScrollPanel topView;
  public ImageScrollPanel bottomView;
  int lastPos = -3;
  int visibleWidth = -1;
  int leftEdge;
  int rightEdge;
  int headerHeight;
  boolean playing;
  int markerWidth;
  int centerX;
  int viewHeight;
  boolean repaintNeeded = true;
  public BufferedImage topImage = null;
  public BufferedImage bottomImage = null;
  public int screenWidth;
  Tables painter;
  public int endLimit;
  public int startLimit;
  static final Object LOCK_DRAW = new Object();
  static final Object LOCK_SCROLL = new Object();
  boolean finished;

  public ScrollCanvas(LordeNor midi) {
    topView = new PlayheadScrollPanel(this);
    bottomView = new ImageScrollPanel(this);
    this.midi = midi;
    screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
    painter = new Tables(this);
  }

  /**
   * Rebuilds the view state for a new position; returns false when no file is open or width is
   * negative. Mode 0 restores the player's state, 1 rebases on the current scroll offset, 2 jumps
   * to a fraction of the length, 3 to the end, and mode 4 skips the final recalc.
   */
  public final boolean setPosition(int width, int mode, boolean forceLayout, double fraction) {
    // Both limits are reset to the maximum so no advance is triggered until the painter
    // recalculates them.
    startLimit = Integer.MAX_VALUE;
    endLimit = Integer.MAX_VALUE;
    if (LordeNor.currentFile == null || width < 0) {
      return false;
    }
    if (forceLayout) {
      // The off-screen images are sized by screenWidth, so a wider request drops them and grows
      // screenWidth to at least the requested width.
      if (width > screenWidth) {
        topImage = null;
        bottomImage = null;
        screenWidth = midi.getGraphicsConfiguration().getBounds().width;
        if (width > screenWidth) {
          screenWidth = width;
        }
      }
      // createImage can return null while the component is not displayable; a missing image is
      // tried again at the next forced layout, and the painter skips it until it exists.
      if (topImage == null) {
        topImage = (BufferedImage) topView.createImage(screenWidth, 1200);
      }
      if (bottomImage == null) {
        bottomImage = (BufferedImage) bottomView.createImage(screenWidth, 100);
      }
    }
    synchronized (LOCK_DRAW) {
      if (width >= 0) {
        visibleWidth = width;
      }
      if (LordeNor.currentFile != lastSource) {
        // A different source file gets a fresh 128-by-track-count buffer before any state is
        // copied into it.
        snapshot.buffer = new byte[128][midi.tracks.length];
      }
      if (mode == 0) {
        midi.player.saveState(snapshot);
      } else if (mode == 1) {
        if (painter.offset != 0 || LordeNor.currentFile != lastSource) {
          long target;
          if (tickMode) {
            target = midi.mixer.microsToTicks(snapshot.position + painter.offset * tickPerPixel);
          } else {
            target = (long) (snapshot.tick + painter.offset * msPerPixel);
          }
          snapshot.copyFrom(target, midi.mixer, midi.tracks.length);
        }
      } else if (mode == 3) {
        // Mode 3 backs off one visible page (minus header and a 5-pixel gap) from the end, clamped
        // to zero below.
        int shift = visibleWidth - headerHeight - 5;
        long target2;
        if (tickMode) {
          target2 = midi.mixer.microsToTicks(midi.mixer.totalMicros - shift * tickPerPixel);
        } else {
          target2 = (long) (midi.mixer.lengthTicks - shift * msPerPixel);
        }
        if (target2 < 0) target2 = 0;
        snapshot.copyFrom(target2, midi.mixer, midi.tracks.length);
      } else if (mode == 2) {
        long target3;
        if (tickMode) {
          target3 = midi.mixer.microsToTicks((long) (midi.mixer.totalMicros * fraction));
        } else {
          target3 = (long) (midi.mixer.lengthTicks * fraction);
        }
        snapshot.copyFrom(target3, midi.mixer, midi.tracks.length);
      }
      playing = mode == 0;
      repaintNeeded = false;
      if (forceLayout) {
        lastSource = LordeNor.currentFile;
        // Header height is recomputed only when zoom, track count or offset setting changed.
        if (LordeNor.settings.divisions != zoom || LordeNor.settings.ticksPerBeat != lastTrackCount || LordeNor.settings.bpm != lastOffset) {
          zoom = LordeNor.settings.divisions;
          lastTrackCount = LordeNor.settings.ticksPerBeat;
          lastOffset = LordeNor.settings.bpm;
          viewHeight = zoom * (lastTrackCount == 3 ? 150 : 128);
          if (lastOffset == 0) {
            headerHeight = 0;
          } else {
            if (lastTrackCount >= 2) {
              int width2 = lastTrackCount == 3 ? (Tables.widths[53] - Tables.widths[64]) : 11;
              // Scales the table width by zoom times 169/166, plus one pixel; for example width 11
              // at zoom 5 gives 56.
              headerHeight = (int) (width2 * zoom / 166.0 * 169) + 1;
            } else {
              headerHeight = zoom * 10;
            }
            if (headerHeight > lastOffset) {
              headerHeight = lastOffset;
            }
            // A header that would leave fewer than 10 pixels of view is dropped entirely.
            if (visibleWidth < headerHeight + 10) {
              headerHeight = 0;
            } else {
              repaintNeeded = true;
            }
          }
        }
        markerWidth = (int) ((visibleWidth - headerHeight) * LordeNor.settings.gainB / 100.0);
        leftEdge = visibleWidth - headerHeight - markerWidth;
        rightEdge = headerHeight + markerWidth;
        centerX = (visibleWidth + headerHeight) / 2;
        tickMode = midi.session.secondsScale;
        lastPixels = midi.session.textsShown;
        charsetName = midi.session.encoding;
        boolean supported = false;
        try {
          supported = Charset.isSupported(charsetName);
        } catch (Exception e) {
        }
        // Only the name "AtariST" turns on the ascii flag, and only when the JVM does not support
        // it as a charset; unsupported names fall back to the default charset.
        ascii = !supported && charsetName.equals("AtariST");
        charsetName = (supported ? Charset.forName(charsetName) : Charset.defaultCharset()).name();
        msPerPixel = midi.session.quartersPer1000Pixels * midi.startTick / 1000.0;
        tickPerPixel = (long) (midi.session.secondsPer1000Pixels * midi.startTick * 1000.0);
        Dimension dim = new Dimension(visibleWidth, viewHeight);
        topView.setSize(dim);
        topView.setPreferredSize(dim);
        topView.setMinimumSize(dim);
        topView.setMaximumSize(dim);
        dim = new Dimension(visibleWidth, 100);
        bottomView.setSize(dim);
        bottomView.setPreferredSize(dim);
        bottomView.setMinimumSize(dim);
        bottomView.setMaximumSize(dim);
        midi.relayout();
      }
      scrollDelta = 0;
      // While playing the marker starts at the header edge; -3 marks "no marker drawn".
      lastPos = playing ? headerHeight : -3;
      finished = false;
      if (mode != 4) {
        painter.recalc();
      }
    }
    return true;
  }

  public final void reset() {
    lastPos = -3;
    finished = false;
    painter.clear();
  }

  public final void updateScroll(long tick, long base, long length, long speed) {
    synchronized (LOCK_DRAW) {
      if (tickMode) {
        // Converts elapsed playback into pixels from the snapshot origin; integer division
        // truncates toward zero.
        scrollDelta = (int) ((length - snapshot.position + (tick - base) * speed) / tickPerPixel);
      } else {
        scrollDelta = (int) ((tick - snapshot.tick) / msPerPixel);
      }
    }
    int pos;
    // The marker wraps every leftEdge pixels and is offset past the header; leftEdge must be
    // nonzero here.
    if ((pos = scrollDelta % leftEdge + headerHeight) != lastPos) {
      synchronized (LOCK_SCROLL) {
        topView.moveMarker(pos);
      }
    }
    // Once the scroll reaches endLimit the painter advances to the next page.
    if (scrollDelta >= endLimit) {
      painter.advance();
    }
  }

  public final void refresh() {
    synchronized (LOCK_SCROLL) {
      topView.moveMarker(screenWidth);
    }
  }

  /**
   * Maps a click x to a time; returns false left of the header, past the right span, or outside
   * the piece. Tick mode dispatches on a separate thread, ms mode on the Swing event thread.
   */
  public final boolean handleClick(int x, MidiPlayer data, MouseEvent event) {
    int offset;
    if ((offset = x - headerHeight) < 0) {
      return false;
    }
    synchronized (LOCK_SCROLL) {
      int pos;
      if (offset < painter.leftSpan) {
        pos = painter.offset + offset;
      } else {
        if (offset > painter.rightSpan) {
          return false;
        }
        pos = painter.rightOffset + offset;
      }
      if (tickMode) {
        long delta;
        if ((delta = snapshot.position + tickPerPixel * pos) < 0 || delta >= midi.mixer.totalMicros) {
          return false;
        }
        new DelayedClickThread(this, data, delta, event).start();
      } else {
        long ms;
        if ((ms = snapshot.tick + (long) (pos * msPerPixel)) < 0 || ms >= midi.endTick) {
          return false;
        }
        SwingUtilities.invokeLater(new ClickDispatchTask(this, ms, event));
      }
      return true;
    }
  }

  public final double currentTick() {
    double tick2;
    // Position in pixels: snapshot origin divided by the per-pixel unit, plus the painter's
    // offset.
    return (tick2 = tickMode ? (double) snapshot.position / tickPerPixel : snapshot.tick / msPerPixel) + painter.offset;
  }

  // Position of value within a period, in the range 1..period; counted from the end when reverse is set.
  static int wrapInPeriod(int value, boolean reverse, int period) {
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
   * Snaps value to the period grid anchored at base, counting backward when reverse is set; Java's
   * % keeps the sign of its left operand, so negative inputs can land past base.
   */
  static int alignToPeriod(int value, int base, boolean reverse, int period) {
    if (reverse) {
      return base - (value + base) % period;
    }
    return base - (value - base) % period;
  }
}
