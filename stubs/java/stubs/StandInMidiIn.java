// Stand-in for a MIDI In device this machine lacks ("LordeNor stand-in MIDI In"): it only has
// transmitters, and while it is open they deliver every message fed to it: by send(MidiMessage)
// from tests, and by lines of 1 to 3 hex bytes (such as "90 3C 64") read by a daemon thread from
// the file or FIFO named by the system property stubs.midi.in. A FIFO is opened again after each
// writer closes it; a plain file is read once.
package stubs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Transmitter;

public final class StandInMidiIn implements MidiDevice {

	static final StandInMidiIn DEVICE = new StandInMidiIn();

	private final MidiDevice.Info info = new StandInMidiProvider.Info("LordeNor stand-in MIDI In",
		"Stand-in for a MIDI In device this machine lacks; delivers what it is fed");
	private final List<Transmitter> transmitters = new CopyOnWriteArrayList<>();
	private volatile boolean open;
	private Thread reader;

	private StandInMidiIn() { }

	/** Delivers the message (timestamp -1) to the receivers of all transmitters, if the device is open. */
	public static void send(MidiMessage message) {
		if (!DEVICE.open) return;
		for (Transmitter transmitter : DEVICE.transmitters) {
			Receiver receiver = transmitter.getReceiver();
			if (receiver != null) receiver.send(message, -1);
		}
	}

	/** One line of one to three hex bytes, e.g. "90 3C 64", as a ShortMessage. */
	static MidiMessage parse(String line) throws Exception {
		String[] tokens = line.trim().split("\\s+");
		int[] bytes = new int[3];
		for (int i = 0; i < tokens.length; i++) bytes[i] = Integer.parseInt(tokens[i], 16);
		return new ShortMessage(bytes[0], bytes[1], bytes[2]);
	}

	private static void readLines(String file) {
		do {
			try (BufferedReader in = new BufferedReader(new FileReader(file))) {
				for (String line; (line = in.readLine()) != null; ) {
					if (line.isBlank()) continue;
					try {
						send(parse(line));
					} catch (Exception e) {
						System.err.println("StandInMidiIn: bad line \"" + line + "\": " + e);
					}
				}
			} catch (Exception e) {
				System.err.println("StandInMidiIn: cannot read " + file + ": " + e);
				return;
			}
		} while (!Files.isRegularFile(Paths.get(file)));
	}

	private final class StandInTransmitter implements Transmitter {
		private volatile Receiver receiver;

		@Override public void setReceiver(Receiver receiver) { this.receiver = receiver; }
		@Override public Receiver getReceiver() { return receiver; }
		@Override public void close() { transmitters.remove(this); }
	}

	@Override public MidiDevice.Info getDeviceInfo() { return info; }
	@Override public boolean isOpen() { return open; }
	@Override public long getMicrosecondPosition() { return -1; }
	@Override public int getMaxReceivers() { return 0; }
	@Override public int getMaxTransmitters() { return -1; }

	/** Opens the device; the first open starts the reader of stubs.midi.in, if that property is set. */
	@Override
	public synchronized void open() {
		open = true;
		String file = System.getProperty("stubs.midi.in");
		if (file != null && reader == null) {
			reader = new Thread(() -> readLines(file), "stand-in MIDI In reader");
			reader.setDaemon(true);
			reader.start();
		}
	}

	@Override
	public synchronized void close() {
		open = false;
		for (Transmitter transmitter : transmitters) transmitter.close();
	}

	@Override
	public Receiver getReceiver() throws MidiUnavailableException {
		throw new MidiUnavailableException("the stand-in MIDI In has no receivers");
	}

	@Override
	public List<Receiver> getReceivers() { return Collections.emptyList(); }

	@Override
	public Transmitter getTransmitter() {
		Transmitter transmitter = new StandInTransmitter();
		transmitters.add(transmitter);
		return transmitter;
	}

	@Override
	public List<Transmitter> getTransmitters() { return Collections.unmodifiableList(new ArrayList<>(transmitters)); }
}
