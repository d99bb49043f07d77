// Stand-in for an audio device this machine lacks ("LordeNor stand-in audio"): a mixer whose lines
// take and give signed little-endian mono PCM at any sampling rate, timed by the wall clock.
// - An input line (TargetDataLine; 8 bits), as for a switch at line-in, gives the samples of the
//   WAV file named by the system property stubs.audio.in, converted to the line's format: from
//   the start of the file at each open, then silence. Without the property it gives silence.
// - An output line (SourceDataLine; 16 bits), as used by the program's own Synthesizer, takes
//   what is written to it and appends it to the WAV file named by the system property
//   stubs.audio.out (made anew by the first open in a run); without the property the samples are
//   dropped.
// Lines open with a format only. The stand-in sends no LineEvents, has no controls, reports no
// positions, and its drain and flush do nothing.
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public final class StandInMixer implements Mixer {

	static final StandInMixer MIXER = new StandInMixer();

	private static final DataLine.Info IN_INFO = new DataLine.Info(TargetDataLine.class,
		new AudioFormat(AudioSystem.NOT_SPECIFIED, 8, 1, true, false));
	private static final DataLine.Info OUT_INFO = new DataLine.Info(SourceDataLine.class,
		new AudioFormat(AudioSystem.NOT_SPECIFIED, 16, 1, true, false));

	private static RandomAccessFile wav;

	private final Mixer.Info info = new StandInMixerProvider.Info("LordeNor stand-in audio",
		"Stand-in for an audio device this machine lacks; line-in from a WAV file, output to a WAV file");
	private final List<Line> lines = new CopyOnWriteArrayList<>();
	private volatile boolean open;

	private StandInMixer() { }

	@Override public Mixer.Info getMixerInfo() { return info; }
	@Override public Line.Info[] getSourceLineInfo() { return new Line.Info[] { OUT_INFO }; }
	@Override public Line.Info[] getTargetLineInfo() { return new Line.Info[] { IN_INFO }; }
	@Override public Line.Info[] getSourceLineInfo(Line.Info info) { return info.matches(OUT_INFO) ? getSourceLineInfo() : new Line.Info[0]; }
	@Override public Line.Info[] getTargetLineInfo(Line.Info info) { return info.matches(IN_INFO) ? getTargetLineInfo() : new Line.Info[0]; }
	@Override public boolean isLineSupported(Line.Info info) { return info.matches(OUT_INFO) || info.matches(IN_INFO); }
	@Override public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }

	/** A new line each time. */
	@Override
	public Line getLine(Line.Info info) throws LineUnavailableException {
		if (info.matches(OUT_INFO)) return new Out();
		if (info.matches(IN_INFO)) return new In();
		throw new IllegalArgumentException("not a line of the stand-in mixer: " + info);
	}

	@Override
	public Line[] getSourceLines() {
		List<Line> found = new ArrayList<>();
		for (Line line : lines) if (line instanceof SourceDataLine) found.add(line);
		return found.toArray(new Line[0]);
	}

	@Override
	public Line[] getTargetLines() {
		List<Line> found = new ArrayList<>();
		for (Line line : lines) if (line instanceof TargetDataLine) found.add(line);
		return found.toArray(new Line[0]);
	}

	@Override public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("no synchronization"); }
	@Override public void unsynchronize(Line[] lines) { throw new IllegalArgumentException("no synchronization"); }
	@Override public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }

	@Override public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
	@Override public void open() { open = true; }
	@Override public void close() { open = false; }
	@Override public boolean isOpen() { return open; }
	@Override public Control[] getControls() { return new Control[0]; }
	@Override public boolean isControlSupported(Control.Type control) { return false; }
	@Override public Control getControl(Control.Type control) { throw new IllegalArgumentException("no controls: " + control); }
	@Override public void addLineListener(LineListener listener) { }
	@Override public void removeLineListener(LineListener listener) { }

	/** Starts the file of stubs.audio.out, unless it is already open. */
	private static synchronized void openWav(AudioFormat format) {
		String file = System.getProperty("stubs.audio.out");
		if (file == null || wav != null) return;
		try {
			wav = new RandomAccessFile(file, "rw");
			wav.setLength(0);
			ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
			header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
				.putInt(16).putShort((short) 1).putShort((short) format.getChannels()).putInt((int) format.getSampleRate())
				.putInt((int) format.getSampleRate() * format.getFrameSize()).putShort((short) format.getFrameSize())
				.putShort((short) format.getSampleSizeInBits()).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(0);
			wav.write(header.array());
		} catch (IOException e) {
			System.err.println("StandInMixer: cannot write " + file + ": " + e);
			wav = null;
		}
	}

	/** Appends the samples to the file of stubs.audio.out and puts the new lengths in its header. */
	private static synchronized void writeWav(byte[] b, int off, int len) {
		if (wav == null) return;
		try {
			long end = wav.length();
			wav.seek(end);
			wav.write(b, off, len);
			int data = (int) (end + len - 44);
			wav.seek(4);
			wav.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(data + 36).array());
			wav.seek(40);
			wav.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(data).array());
		} catch (IOException e) {
			System.err.println("StandInMixer: cannot write " + System.getProperty("stubs.audio.out") + ": " + e);
			wav = null;
		}
	}

	/** What both lines share: the format, the buffer and a clock that runs while the line is started. */
	private abstract static class StandInLine implements DataLine {
		private final DataLine.Info info;
		AudioFormat format;
		int bufferSize;
		volatile boolean open;
		volatile boolean running;
		private long frames;
		private long startNanos;

		StandInLine(DataLine.Info info) { this.info = info; }

		abstract void openData() throws LineUnavailableException;
		abstract void closeData();
		/** Writes or reads bytes that the buffer can take or give now. */
		abstract void move(byte[] b, int off, int len);

		/** Moves whole frames as the buffer allows, until all are moved or the line is stopped or closed. */
		int transfer(byte[] b, int off, int len) {
			int frameSize = format.getFrameSize();
			// A length that is not a whole number of frames is cut down to whole frames here,
			// where javax.sound.sampled lines throw IllegalArgumentException instead.
			len = len / frameSize * frameSize;
			int done = 0;
			while (open && done < len) {
				int n = Math.min(available(), len - done);
				if (n <= 0) {
					if (!running) break;
					pause();
					continue;
				}
				move(b, off + done, n);
				done += n;
			}
			return done;
		}

		/** A buffer size of NOT_SPECIFIED gives half a second. */
		public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
			if (open) return;
			if (!info.isFormatSupported(format) || format.getSampleRate() == AudioSystem.NOT_SPECIFIED)
				throw new IllegalArgumentException("the stand-in mixer does not support " + format);
			this.format = format;
			int frameSize = format.getFrameSize();
			this.bufferSize = bufferSize > 0 ? Math.max(1, bufferSize / frameSize) * frameSize : Math.max(1, (int) format.getFrameRate() / 2) * frameSize;
			frames = 0;
			running = false;
			openData();
			open = true;
			MIXER.lines.add(this);
		}

		public void open(AudioFormat format) throws LineUnavailableException { open(format, AudioSystem.NOT_SPECIFIED); }
		/**
		 * This throws, unlike javax.sound.sampled, where open() takes the line's default format.
		 */
		@Override public void open() { throw new IllegalArgumentException("the stand-in mixer opens lines with a format only"); }

		@Override
		public void close() {
			if (!open) return;
			open = false;
			running = false;
			MIXER.lines.remove(this);
			closeData();
		}

		@Override
		public synchronized void start() {
			if (running) return;
			startNanos = System.nanoTime();
			running = true;
		}

		@Override
		public synchronized void stop() {
			frames = position();
			running = false;
		}

		/** The frames the clock has passed while the line was started. */
		synchronized long position() {
			if (!running) return frames;
			return frames + (long) ((System.nanoTime() - startNanos) * (double) format.getFrameRate() / 1e9);
		}

		synchronized void setPosition(long position) {
			frames = position;
			startNanos = System.nanoTime();
		}

		static void pause() {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		@Override public boolean isOpen() { return open; }
		@Override public boolean isRunning() { return running; }
		@Override public boolean isActive() { return running; }
		@Override public AudioFormat getFormat() { return format; }
		@Override public int getBufferSize() { return bufferSize; }
		/**
		 * These positions are always 0, unlike javax.sound.sampled, where they count the frames
		 * moved since the line was opened.
		 */
		@Override public int getFramePosition() { return 0; }
		@Override public long getLongFramePosition() { return 0; }
		@Override public long getMicrosecondPosition() { return 0; }
		/**
		 * This returns at once, while the library's drain blocks until the queued data has been
		 * played.
		 */
		@Override public void drain() { }
		/**
		 * This keeps the queued frames, while the library's flush discards them.
		 */
		@Override public void flush() { }
		@Override public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
		@Override public Line.Info getLineInfo() { return info; }
		@Override public Control[] getControls() { return new Control[0]; }
		@Override public boolean isControlSupported(Control.Type control) { return false; }
		@Override public Control getControl(Control.Type control) { throw new IllegalArgumentException("no controls: " + control); }
		/**
		 * Listeners are ignored here, so they get none of the OPEN, START, STOP or CLOSE events
		 * that library lines send.
		 */
		@Override public void addLineListener(LineListener listener) { }
		@Override public void removeLineListener(LineListener listener) { }
	}

	/** The output line: its clock plays what was written, and after an underrun waits for more. */
	private static final class Out extends StandInLine implements SourceDataLine {
		private long written;

		Out() { super(OUT_INFO); }

		@Override
		void openData() {
			written = 0;
			openWav(format);
		}

		@Override void closeData() { }

		/** Frames written and not yet played. */
		private synchronized long queued() {
			long played = position();
			if (played > written) {
				setPosition(written);
				played = written;
			}
			return written - played;
		}

		@Override public int available() { return open ? bufferSize - (int) queued() * format.getFrameSize() : 0; }

		/** Blocks until all is written, unless the line is stopped or closed meanwhile. */
		@Override public int write(byte[] b, int off, int len) { return transfer(b, off, len); }

		@Override
		void move(byte[] b, int off, int len) {
			writeWav(b, off, len);
			synchronized (this) {
				written += len / format.getFrameSize();
			}
		}
	}

	/** The input line: its clock captures the file's frames, and what the buffer cannot hold is lost. */
	private static final class In extends StandInLine implements TargetDataLine {
		private AudioInputStream source;
		private long taken;

		In() { super(IN_INFO); }

		@Override
		void openData() throws LineUnavailableException {
			taken = 0;
			source = null;
			String file = System.getProperty("stubs.audio.in");
			if (file == null) return;
			try {
				source = AudioSystem.getAudioInputStream(format, AudioSystem.getAudioInputStream(new File(file)));
			} catch (Exception e) {
				throw new LineUnavailableException("the stand-in mixer cannot read " + file + " as " + format + ": " + e);
			}
		}

		@Override
		void closeData() {
			try {
				if (source != null) source.close();
			} catch (IOException e) {
				// nothing left to read
			}
		}

		/** Frames captured and not yet read, at most a buffer full. */
		private synchronized long captured() {
			long frames = position() - taken;
			long capacity = bufferSize / format.getFrameSize();
			if (frames > capacity) {
				skip(frames - capacity);
				taken += frames - capacity;
				frames = capacity;
			}
			return frames;
		}

		/** The next bytes of the file; silence after its end. */
		private void fill(byte[] b, int off, int len) {
			int n = 0;
			try {
				for (int r; source != null && n < len && (r = source.read(b, off + n, len - n)) >= 0; ) n += r;
			} catch (IOException e) {
				// the rest is silence
			}
			Arrays.fill(b, off + n, off + len, (byte) 0);
		}

		private void skip(long frames) {
			int len = (int) frames * format.getFrameSize();
			fill(new byte[len], 0, len);
		}

		@Override public int available() { return open ? (int) captured() * format.getFrameSize() : 0; }

		/** Blocks until len bytes are read, unless the line is stopped or closed meanwhile. */
		@Override public int read(byte[] b, int off, int len) { return transfer(b, off, len); }

		@Override
		synchronized void move(byte[] b, int off, int len) {
			fill(b, off, len);
			taken += len / format.getFrameSize();
		}
	}
}
