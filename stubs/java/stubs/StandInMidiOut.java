// Stand-in for a MIDI Out device this machine lacks ("LordeNor stand-in MIDI Out"): it only has
// receivers, and records every message sent to them: in memory (received(), clear()) and, if the
// system property stubs.midi.out names a file, as one appended line per message:
// hex bytes, a tab, the timestamp given to send, a tab, System.currentTimeMillis().
package stubs;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Transmitter;

public final class StandInMidiOut implements MidiDevice {

	static final StandInMidiOut DEVICE = new StandInMidiOut();

	private static final List<MidiMessage> RECEIVED = new ArrayList<>();
	private static Writer log;

	private final MidiDevice.Info info = new StandInMidiProvider.Info("LordeNor stand-in MIDI Out",
		"Stand-in for a MIDI Out device this machine lacks; records what it receives");
	private final List<Receiver> receivers = new ArrayList<>();
	private volatile boolean open;

	private StandInMidiOut() { }

	/** A copy of the messages received so far, oldest first (each a copy of what was sent). */
	public static List<MidiMessage> received() {
		synchronized (RECEIVED) {
			return new ArrayList<>(RECEIVED);
		}
	}

	/** Forgets the messages received so far (the file of stubs.midi.out is left as it is). */
	public static void clear() {
		synchronized (RECEIVED) {
			RECEIVED.clear();
		}
	}

	private static void record(MidiMessage message, long timeStamp) {
		synchronized (RECEIVED) {
			RECEIVED.add((MidiMessage) message.clone());
			String file = System.getProperty("stubs.midi.out");
			if (file == null) return;
			StringBuilder line = new StringBuilder();
			byte[] bytes = message.getMessage();
			for (int i = 0; i < message.getLength(); i++)
				line.append(i == 0 ? "" : " ").append(String.format("%02X", bytes[i] & 0xFF));
			line.append('\t').append(timeStamp).append('\t').append(System.currentTimeMillis()).append('\n');
			try {
				if (log == null) log = new FileWriter(file, true);
				log.write(line.toString());
				log.flush();
			} catch (IOException e) {
				System.err.println("StandInMidiOut: cannot write " + file + ": " + e);
			}
		}
	}

	private final class StandInReceiver implements Receiver {
		private boolean closed;

		@Override
		public void send(MidiMessage message, long timeStamp) {
			if (closed || !open) throw new IllegalStateException("receiver or device closed");
			record(message, timeStamp);
		}

		@Override
		public void close() {
			closed = true;
			synchronized (receivers) {
				receivers.remove(this);
			}
		}
	}

	@Override public MidiDevice.Info getDeviceInfo() { return info; }
	@Override public synchronized void open() { open = true; }
	@Override public boolean isOpen() { return open; }
	@Override public long getMicrosecondPosition() { return -1; }
	@Override public int getMaxReceivers() { return -1; }
	@Override public int getMaxTransmitters() { return 0; }

	@Override
	public synchronized void close() {
		open = false;
		for (Receiver receiver : getReceivers()) receiver.close();
	}

	@Override
	public Receiver getReceiver() {
		Receiver receiver = new StandInReceiver();
		synchronized (receivers) {
			receivers.add(receiver);
		}
		return receiver;
	}

	@Override
	public List<Receiver> getReceivers() {
		synchronized (receivers) {
			return Collections.unmodifiableList(new ArrayList<>(receivers));
		}
	}

	@Override
	public Transmitter getTransmitter() throws MidiUnavailableException {
		throw new MidiUnavailableException("the stand-in MIDI Out has no transmitters");
	}

	@Override
	public List<Transmitter> getTransmitters() { return Collections.emptyList(); }
}
