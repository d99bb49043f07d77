package lordenor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;

/**
 * Score painter of a ScrollCanvas, plus static lookup tables.
 *
 * The view shows pageWidth + marginWidth pixels after the header. Column c of the left strip
 * (c < leftSpan) shows pixel offset + c from the snapshot origin, column c of the right strip
 * shows rightOffset + c. A page is pageWidth pixels long, so its last marginWidth columns show the
 * start of the next page again. When the marker has wrapped, advance first paints the new page
 * over the first pageWidth columns (the margin still shows the same pixels from the old page),
 * then, once the marker has left the margin area, the margin with the start of the page after.
 */
public final class Tables
{
    /**
     * Atari ST character set: byte value to Unicode; 0x00-0x7F are taken as ASCII.
     */
    static final char[] atariStChars = new char[256];
    /**
     * Staff row of each MIDI note in the 150-row layout: two rows per diatonic step, counted from
     * the top, a sharp on the row of the note below. Note 127 is row 0, note 0 row 148.
     */
    static final int[] staffRows = new int[128];
    
    /**
     * The upper 128 entries come from the string and are copied to indexes 128 to 255, so the
     * string needs at least 128 characters.
     */
    static
    {
        for (int i = 0; i < 128; i++)
            atariStChars[i] = (char)i;
        ("\u00c7\u00fc\u00e9\u00e2\u00e4\u00e0\u00e5\u00e7\u00ea\u00eb\u00e8\u00ef\u00ee\u00ec\u00c4\u00c5"
         + "\u00c9\u00e6\u00c6\u00f4\u00f6\u00f2\u00fb\u00f9\u00ff\u00d6\u00dc\u00a2\u00a3\u00a5\u00df\u0192"
         + "\u00e1\u00ed\u00f3\u00fa\u00f1\u00d1\u00aa\u00ba\u00bf\u2310\u00ac\u00bd\u00bc\u00a1\u00ab\u00bb"
         + "\u00e3\u00f5\u00d8\u00f8\u0153\u0152\u00c0\u00c3\u00d5\u00a8\u00b4\u2020\u00b6\u00a9\u00ae\u2122"
         + "\u0133\u0132\u05d0\u05d1\u05d2\u05d3\u05d4\u05d5\u05d6\u05d7\u05d8\u05d9\u05db\u05dc\u05de\u05e0"
         + "\u05e1\u05e2\u05e4\u05e6\u05e7\u05e8\u05e9\u05ea\u05df\u05da\u05dd\u05e3\u05e5\u00a7\u2227\u221e"
         + "\u03b1\u03b2\u0393\u03c0\u03a3\u03c3\u00b5\u03c4\u03a6\u0398\u03a9\u03b4\u222e\u03d5\u2208\u2229"
         + "\u2261\u00b1\u2265\u2264\u2320\u2321\u00f7\u2248\u00b0\u2219\u00b7\u221a\u207f\u00b2\u00b3\u00af")
            .getChars(0, 128, atariStChars, 128);
        // step gives each pitch class its diatonic step in the octave, and a sharp takes the step
        // of the note below. Note 60: 5 * 7 + 0 = 35, so row 148 - 70 = 78, and note 61 is on row
        // 78 too.
        int[] step = { 0, 0, 1, 1, 2, 3, 3, 4, 4, 5, 5, 6 };
        for (int note = 0; note < 128; note++)
            staffRows[note] = 148 - 2 * (note / 12 * 7 + step[note % 12]);
    }
    
    /**
     * Pixel shown at column 0 of the left strip.
     */
    int offset;
    int leftSpan;
    int rightSpan;
    int rightOffset;
    /**
     * Row height of the lower image, which shows the bar numbers and the texts of the song; paint
     * sets it from the text size.
     */
    int rowHeight = 16;
    
    private ScrollCanvas canvas;
    
    public Tables(ScrollCanvas canvas)
    {
        this.canvas = canvas;
    }
    
    /**
     * Paints the whole view, header included, from the snapshot origin on.
     */
    public final void recalc()
    {
        // The four view fields change only together, under LOCK_SCROLL; the painting itself runs
        // outside the lock.
        synchronized (ScrollCanvas.LOCK_SCROLL)
        {
            offset = rightOffset = 0;
            leftSpan = rightSpan = canvas.pageWidth + canvas.marginWidth;
        }
        paintHeader();
        paint(0, leftSpan);
        // With 800-pixel pages and a 100-pixel margin, startLimit is 800 and endLimit is 850.
        setLimits(false);
    }
    
    /**
     * Blanks both images; nothing is advanced until the next recalc.
     */
    public final void clear()
    {
        synchronized (ScrollCanvas.LOCK_SCROLL)
        {
            offset = leftSpan = rightSpan = rightOffset = 0;
        }
        canvas.startLimit = canvas.endLimit = Integer.MAX_VALUE;
        // fill clamps the end to the image width, so this blanks the whole image.
        fill(canvas.notesImage, 0, Integer.MAX_VALUE / 2);
        fill(canvas.textImage, 0, Integer.MAX_VALUE / 2);
        canvas.notesView.repaint();
        canvas.textView.repaint();
    }
    
    /**
     * Called once the scroll reaches endLimit: paints the new page, or the margin after it.
     */
    public final void advance()
    {
        int page = canvas.pageWidth;
        // This guards the division below; with a page width of zero or less, nothing is painted.
        if (page <= 0)
            return;
        // scrollDelta is rounded down to a whole page: with 800-pixel pages, 1650 gives 1600.
        int lap = canvas.scrollDelta / page * page;
        // A swap happens only on a step of exactly one page after a full paint (leftSpan above
        // page). In any other case the margin does not hold the new page's pixels.
        if (lap == offset + page && leftSpan > page)
        {
            // The margin keeps showing the old page, which there shows the same pixels.
            synchronized (ScrollCanvas.LOCK_SCROLL)
            {
                rightOffset = offset;
                offset = lap;
                leftSpan = page;
                rightSpan = page + canvas.marginWidth;
            }
            paint(0, page);
            // endLimit becomes offset + marginWidth. The next advance therefore comes once the
            // marker has left the margin, and it takes the else branch with from = page.
            setLimits(true);
        }
        else
        {
            // Within the same page only the margin is left to paint; after a jump, all of it.
            int from = lap == offset && leftSpan == page ? page : 0;
            synchronized (ScrollCanvas.LOCK_SCROLL)
            {
                offset = rightOffset = lap;
                leftSpan = rightSpan = page + canvas.marginWidth;
            }
            // For example, with page 800 and margin 100, an advance on the same lap after a swap
            // repaints only columns 800 to 899.
            paint(from, leftSpan);
            setLimits(false);
        }
    }
    
    /**
     * Nothing is painted in the background, so the pending update of the main window runs at once.
     */
    public final void stop()
    {
        canvas.lordeNor.requestTask.run();
    }
    
    /**
     * The page swap waits until the marker is half through the margin; the margin is repainted once
     * the marker has left it.
     */
    private void setLimits(boolean marginPending)
    {
        canvas.startLimit = offset + canvas.pageWidth;
        canvas.endLimit = marginPending ? offset + canvas.marginWidth
                                        : offset + canvas.pageWidth + canvas.marginWidth / 2;
    }
    
    private void fill(BufferedImage image, int from, int to)
    {
        if (image == null)
            return;
        Graphics g = image.getGraphics();
        g.setColor(Color.white);
        // If from lies beyond the image width, the width is negative, and fillRect then draws
        // nothing.
        g.fillRect(from, 0, Math.min(to, image.getWidth()) - from, image.getHeight());
        g.dispose();
    }
    
    /**
     * A keyboard with the black keys in grey, or in the staff layout the lines of both staves.
     */
    private void paintHeader()
    {
        // The texts of the lower image start right of it, so a changed width leaves none behind.
        fill(canvas.textImage, 0, canvas.headerWidth);
        BufferedImage image = canvas.notesImage;
        if (image == null)
            return;
        fill(image, 0, canvas.headerWidth);
        Graphics g = image.getGraphics();
        g.setColor(Color.gray);
        // Keyboard rows start with note 127 at the top. A '1' in the pattern marks a pitch class
        // filled grey, two thirds of the header wide.
        for (int note = 0; note < 128; note++)
            if (canvas.notation == 3)
            {
                // Each line runs through the middle of the two-row band that a note on that staff
                // row fills.
                if (note == 43 || note == 47 || note == 50 || note == 53 || note == 57
                    || note == 64 || note == 67 || note == 71 || note == 74 || note == 77)
                    g.drawLine(0, staffRows[note] * canvas.zoom + canvas.zoom, canvas.headerWidth - 1, staffRows[note] * canvas.zoom + canvas.zoom);
            }
            else if ("010100101010".charAt(note % 12) == '1')
                g.fillRect(0, (127 - note) * canvas.zoom, canvas.headerWidth * 2 / 3, canvas.zoom);
        g.dispose();
    }
    
    /**
     * Paints the pixels offset + from .. offset + to - 1 into the columns from .. to - 1: the notes
     * of every shown channel in its colour, in the order of its ranks, the bar lines, and the bar
     * numbers and the texts of the song in the lower image.
     */
    private void paint(int from, int to)
    {
        int header = canvas.headerWidth;
        // The columns are blanked before the checks, so they are cleared even when nothing can be
        // drawn.
        fill(canvas.notesImage, header + from, header + to);
        fill(canvas.textImage, header + from, header + to);
        LordeNor lordeNor = canvas.lordeNor;
        // The pixel scale in use must be positive, since pixel divides by it.
        if (canvas.notesImage == null || canvas.textImage == null || lordeNor.sequence == null
            || (canvas.secondsScale ? canvas.timePerPixel <= 0 : canvas.ticksPerPixel <= 0))
            return;
        Graphics notesGraphics = canvas.notesImage.getGraphics();
        Graphics textGraphics = canvas.textImage.getGraphics();
        // Notes that start left of from still reach into the strip, so drawing is clipped to the
        // columns being painted.
        notesGraphics.clipRect(header + from, 0, to - from, canvas.notesImage.getHeight());
        textGraphics.clipRect(header + from, 0, to - from, canvas.textImage.getHeight());
        textGraphics.setColor(Color.black);
        // Row 0 of the lower image holds the bar numbers, the rows below it the texts.
        textGraphics.setFont(textGraphics.getFont().deriveFont((float)LordeNor.settings.textSize));
        rowHeight = textGraphics.getFontMetrics().getHeight();
        int ascent = textGraphics.getFontMetrics().getAscent();
        // There are always at least two rows, so rows - 1 below is never zero, and row 0 stays
        // free for the bar numbers.
        int rows = Math.max(2, canvas.textView.getVisibleRect().height / rowHeight);
        int zoom = canvas.zoom;
        boolean staff = canvas.notation == 3;
        int textRow = 1;
        // This holds the start column for each slot and note. Integer.MIN_VALUE marks "none",
        // because a note that starts left of the page has a negative column.
        int[][] start = new int[lordeNor.tracks.length][128];
        for (int[] s : start)
            Arrays.fill(s, Integer.MIN_VALUE);
        // Each note as {slot, note, from, to}, drawn once all are known.
        List<int[]> notes = new ArrayList<>();
        // 500000 microseconds per quarter, the MIDI default of 120 bpm, applies until the first
        // tempo event.
        long tempo = 500000, tempoTick = 0, tempoPosition = 0;
        BarBeatCursor bar = new BarBeatCursor(lordeNor.timeline, lordeNor.barSegments);
        boolean moreBars = bar.fromRunningBar(false);
        TrackMerger merger = new TrackMerger(lordeNor.sequence);
        MidiEvent event;
        // Every event from the snapshot origin is read, so both the notes begun before the page
        // and the tempo in force are known.
        while ((event = merger.take()) != null)
        {
            long tick = event.getTick();
            // The bars up to this event, in the tempo before it: a line and the bar number.
            for (; moreBars && bar.absoluteTick <= tick; bar.runningBar++, moreBars = bar.fromRunningBar(false))
            {
                int x = pixel(bar.absoluteTick, tempoPosition + (bar.absoluteTick - tempoTick) * tempo);
                notesGraphics.setColor(AppUtil.getColor(34));
                notesGraphics.drawLine(header + x, 0, header + x, canvas.notesImage.getHeight());
                textGraphics.setColor(AppUtil.getColor(34));
                textGraphics.drawLine(header + x, 0, header + x, canvas.textImage.getHeight());
                textGraphics.setColor(Color.black);
                textGraphics.drawString(String.valueOf(1 + bar.barNumber), header + x + 2, ascent);
            }
            // Position adds up ticks times microseconds per quarter and is never divided by the
            // resolution. For example, 192 ticks at 500000 give 96000000, the same unit as
            // snapshot.position and timePerPixel.
            long position = tempoPosition + (tick - tempoTick) * tempo;
            int x = pixel(tick, position);
            // No further events are read once one falls right of the painted columns; notes still
            // open are closed at to below.
            if (x >= to)
                break;
            MidiMessage message = event.getMessage();
            byte[] d = message.getMessage();
            int status = message.getStatus();
            // Meta type 81 is Set Tempo. Its three data bytes from d[3] on give microseconds per
            // quarter, so at least six bytes are needed.
            if (status == 255 && d.length > 5 && d[1] == 81)
            {
                // The new tempo counts from this event's tick and position, which keeps positions
                // continuous across the change.
                tempoPosition = position;
                tempoTick = tick;
                tempo = ((d[3] & 255) << 16) + ((d[4] & 255) << 8) + (d[5] & 255);
            }
            // Lyrics show with display bit 1, other texts with bit 2.
            else if (status == 255 && (d[1] == 5 ? (canvas.textsShown & 1) != 0 : d[1] == 1 && (canvas.textsShown & 2) != 0)
                     && x >= from)
            {
                ByteBuilder text = new ByteBuilder();
                byte[] data = ((MetaMessage)message).getData();
                text.append(data, 0, data.length);
                textGraphics.drawString(text.decode(canvas.atariSt ? "AtariST" : canvas.charsetName),
                                  header + x, rowHeight * textRow + ascent);
                // Texts take the rows the strip shows in turn, so neighbours overlap less.
                textRow = textRow % (rows - 1) + 1;
            }
            else if ((status & 0xe0) == 0x80 && d.length > 2)
            {
                // status & 15 is the channel. A slot outside 0 to tracks.length - 1 is skipped
                // below.
                int slot = lordeNor.trackIndex[merger.getTrackIndex()][status & 15];
                // Muted channels show only with Show all, channels without Show not at all.
                if (slot < 0 || slot >= start.length || !lordeNor.tracks[slot].show
                    || !lordeNor.tracks[slot].play && !LordeNor.settings.showAll)
                    continue;
                int note = d[1];
                // A Note On with velocity 0 ends the note, as in MIDI. A second Note On while the
                // note still sounds keeps the first start.
                if ((status & 0xf0) == 0x90 && d[2] != 0)
                {
                    if (start[slot][note] == Integer.MIN_VALUE)
                        start[slot][note] = x;
                }
                else if (start[slot][note] != Integer.MIN_VALUE)
                {
                    // Only the first off after a start closes the note; any further offs find no
                    // start and are ignored.
                    notes.add(new int[] { slot, note, start[slot][note], x });
                    start[slot][note] = Integer.MIN_VALUE;
                }
            }
        }
        // Notes still sounding at the end of the page run to its end.
        for (int slot = 0; slot < start.length; slot++)
            for (int note = 0; note < 128; note++)
                if (start[slot][note] != Integer.MIN_VALUE)
                    notes.add(new int[] { slot, note, start[slot][note], to });
        // Where notes meet, the smaller Rank1, between equal ones the smaller Rank2, is drawn last, on top.
        notes.sort(Comparator.comparingInt((int[] n) -> -lordeNor.tracks[n[0]].priority).thenComparingInt(n -> -lordeNor.tracks[n[0]].subPriority));
        // List.sort is stable, so notes of equal ranks keep the order in which they ended.
        for (int[] n : notes)
            drawNote(notesGraphics, lordeNor.tracks[n[0]], n[1], n[2], n[3], staff, zoom);
        notesGraphics.dispose();
        textGraphics.dispose();
        canvas.notesView.repaint();
        canvas.textView.repaint();
    }
    
    /**
     * Column of a tick (quarters scale) or of a position (seconds scale), the same pixel scale as
     * ScrollCanvas.handleClick.
     */
    private int pixel(long tick, long position)
    {
        // The cast comes after the division. Subtracting offset makes the column relative to the
        // left strip, so columns before it are negative.
        return (int)(canvas.secondsScale ? (position - canvas.snapshot.position) / canvas.timePerPixel
                                     : (tick - canvas.snapshot.tick) / canvas.ticksPerPixel) - offset;
    }
    
    /**
     * Fills columns from to to - 1 after the header, one zoom row high, or two rows in the staff
     * layout.
     */
    private void drawNote(Graphics g, ChannelInfo channel, int note, int from, int to, boolean staff, int zoom)
    {
        // A muted channel is drawn in its paler shade.
        g.setColor(!channel.play ? channel.shade : channel.color != null ? channel.color : Color.black);
        // With the Transpose check, the channels the transposition applies to show as they sound.
        if (LordeNor.settings.showTransposed && channel.transpose)
            note = Math.max(0, Math.min(127, note + canvas.lordeNor.transposeNow));
        // After transposing, note stays within 0 to 127, the range covered by staffRows and the
        // keyboard rows.
        int x = canvas.headerWidth + from;
        // Drums show a short mark at the start of each note, not its length.
        if (channel.drum)
            to = from + zoom;
        // Math.max(1, ...) keeps a note whose on and off fall in the same column one pixel wide.
        if (staff)
            g.fillRect(x, staffRows[note] * zoom, Math.max(1, to - from), 2 * zoom);
        else
            g.fillRect(x, (127 - note) * zoom, Math.max(1, to - from), zoom);
    }
}
